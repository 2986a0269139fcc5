/*
 * Lists payment records for a child passed in the intent extras. onCreate wires the views, builds
 * the adapter over list and, when a child is present, runs an HttpRequestAsyncTask against
 * queryOrderPay with the user and child IDs. onRequstComplete parses an OrderListResult, appends
 * the orders or shows the empty-state layout, and refreshes the adapter. goOrderConfirmActivity
 * bundles the child and a given order into OrderConfirmActivity.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.PaymentRecordsAdapter;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.OrderInfoResult;
import com.evberix.zigui.bean.OrderListResult;
import com.evberix.zigui.bean.OrderResult;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRecordActivity extends TaskBaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener {
	private Button backButton;
	private ListView lv_payment_records;
	private ChildMember child;
	private PaymentRecordsAdapter mPaymentRecordsAdapter;
	private final String http_url = "/rechargeService/queryOrderPay";
	/**
	 * Replaced in initDatas before the adapter is built; the adapter and onRequstComplete share
	 * that replacing list.
	 */
	private ArrayList<OrderInfoResult> list = new ArrayList<OrderInfoResult>();
	private OrderListResult mOrderListResult;
	private LinearLayout payment_record_ll_null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_record);
		initView();
		initDatas();
		initEvents();
		// 没有小孩信息时界面已关闭，不再请求
		if(child!=null){
			httpRequest();
		}
	}
	private void httpRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", getUserID());
			// child is non-null here because onCreate only calls this after checking it.
			json.put("childID", child.getChildID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestAsyncTask mHttpRequestAsyncTask = new HttpRequestAsyncTask(json, PaymentRecordActivity.this, PaymentRecordActivity.this);
		mHttpRequestAsyncTask.execute(http_url);
	}
	private void initEvents() {
		backButton.setOnClickListener(this);
	}
	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			child = (ChildMember) bundle.getSerializable("child");
		}
		// finish does not stop the remaining setup below, so the adapter is still attached when
		// the screen is closing.
		if(child==null){
			DataUtil.getToast("没有小孩信息");
			finish();
		}
		backButton.setText(R.string.payment_record);
		list = new ArrayList<OrderInfoResult>();
		mPaymentRecordsAdapter = new PaymentRecordsAdapter(this,list);
		lv_payment_records.setAdapter(mPaymentRecordsAdapter);
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		lv_payment_records = (ListView) findViewById(R.id.lv_payment_records);
		payment_record_ll_null = (LinearLayout)findViewById(R.id.payment_record_ll_null);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btn:
			finish();
			break;
		}
	}
	/**
	 * Public, so callers outside the activity can open order confirmation for this screen's child.
	 */
	public void goOrderConfirmActivity(OrderResult orderInfo){
		Bundle bundle = new Bundle();
		bundle.putSerializable("child", child);
		bundle.putSerializable("orderInfo", orderInfo);
		newActivity(OrderConfirmActivity.class, bundle);
	}
	@Override
	public void onRequstComplete(String data) {
		mOrderListResult = JsonUtils.fromJson(data, OrderListResult.class);
		// Any code other than 200 shows the server's error text and leaves the list unchanged.
		if(mOrderListResult.getResultCode()!=200){
			DataUtil.getToast(mOrderListResult.getErrorInfo());
		}else{
			List<OrderInfoResult> myOrderResultList = mOrderListResult.getOrderList();
			// A non-empty list is appended and hides the empty layout; a null or empty list clears
			// the rows and shows it.
			if(myOrderResultList!=null&&myOrderResultList.size()>0){
				payment_record_ll_null.setVisibility(View.GONE);
				list.addAll(myOrderResultList);
			}else{
				list.clear();
				payment_record_ll_null.setVisibility(View.VISIBLE);
			}
			mPaymentRecordsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequstCancelled() {
		finish();
	}
}
