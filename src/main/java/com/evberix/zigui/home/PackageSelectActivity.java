/*
 * Lets the user order a base package, or a base plus family package, for a child taken from the
 * intent extras. Each onResume fetches the renewal package list through an HttpRequestAsyncTask,
 * and onRequstComplete shows the first two entries as the base and family offers. The select
 * button posts an order through model.queryPost, with products "1" or "1,2" depending on the
 * checkbox. getMessage parses the reply and, on result code 200, opens RenewalConfirmActivity with
 * the child and the order. A static instance, set in onCreate and cleared in finish, exposes the
 * live screen through getInstance.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evberix.zigui.R;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.OrderResult;
import com.evberix.zigui.bean.SelectPackage;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSelectActivity extends BaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener{
	
	/**
	 * Holds the current screen; getInstance returns null before onCreate and after finish.
	 */
	private static PackageSelectActivity instance=null;
	private Button backButton;
	private Button bt_select_package;
	private ChildMember child;
	private CheckBox cb_select_family_package;
	private String base_number;
	private TextView base;
	private TextView family;
	private TextView explain;
	private String family_number;
	private String family_explain;
	/**
	 * The order endpoint goes through model.queryPost, while renew_url below is run by
	 * HttpRequestAsyncTask, so their replies arrive in getMessage and onRequstComplete
	 * respectively.
	 */
	private final String http_url="/rechargeService/order";
	private final String renew_url="/setMealRenewService/findRenew";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		setContentView(R.layout.package_select);
		initView();
		initDatas();
		initEvents();
	}
	public static PackageSelectActivity getInstance(){
		return instance;
	}
	@Override
	public void finish() {
		super.finish();
		instance=null;
	}
	private void initEvents() {
		backButton.setOnClickListener(this);
		bt_select_package.setOnClickListener(this);
	}

	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			child = (ChildMember) bundle.getSerializable("child");
		}
		// The child must arrive under the "child" extra; without it the user is told there is no
		// child info and the screen closes.
		if(child==null){
			DataUtil.getToast("没有小孩信息");
			finish();
		}
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText(R.string.title_package_select);
		
		bt_select_package = (Button) findViewById(R.id.bt_select_package);
		
		cb_select_family_package = (CheckBox) findViewById(R.id.cb_select_family_package);
		
		base = (TextView) findViewById(R.id.base);
		family = (TextView) findViewById(R.id.family);
		explain = (TextView) findViewById(R.id.explain);
	}

	/**
	 * Parses the order reply as an OrderResult; only code 200 moves on, and any other code shows
	 * the server's error text.
	 */
	@Override
	protected void getMessage(String data) {
		OrderResult orderInfo = JsonUtils.fromJson(data, OrderResult.class);
		if(orderInfo.getResultCode()!=200){
			DataUtil.getToast(orderInfo.getErrorInfo());
		}else{
			Bundle bundle = new Bundle();
			bundle.putSerializable("child", child);
			bundle.putSerializable("orderInfo", orderInfo);
			newActivity(RenewalConfirmActivity.class, bundle);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btn:
			finish();
			break;
		case R.id.bt_select_package:
			//续费
			createOrder();
			break;
		}
	}
	private void createOrder() {
		// A checked family box sends "1,2", ordering both products; unchecked sends "1", the base
		// product only.
		if(cb_select_family_package.isChecked()){
			getOrderInfo(CCApplication.app.getMemberInfo().getUserID(), child.getChildID(),"1,2");
		}else{
			getOrderInfo(CCApplication.app.getMemberInfo().getUserID(), child.getChildID(),"1");
		}
	}
	/**
	 * 提交套餐订单
	 */
	private void getOrderInfo(String userID,String childID,String products) {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("childID", childID);
			json.put("products", products);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// While a request is loading, the post is skipped, so repeated taps do not submit a second
		// order.
		if(!isLoading()){
			model.queryPost(http_url, json);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the offers are reloaded when the user comes back from another
		// screen.
		httpRequest();
	}
	private void httpRequest(){
		JSONObject json = new JSONObject();
		HttpRequestAsyncTask mHttpRequestAsyncTask = new HttpRequestAsyncTask(json, this, this);
		mHttpRequestAsyncTask.execute(renew_url);
	}

	@Override
	public void onRequstComplete(String result) {
		System.out.println(result+"++++++++++++");
		try {
			JSONObject jo = new JSONObject(result);
			JSONArray ja = jo.getJSONArray("list");
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type, so Gson builds
			// SelectPackage elements rather than maps.
			Type t = new TypeToken<List<SelectPackage>>() {
			}.getType();
			List<SelectPackage> list = gson.fromJson(ja.toString(), t);
			// Index 0 is the base offer and index 1 is the family offer, so the list needs at
			// least two entries; each line reads name, space, amount, "元/", validity type, e.g.
			// amount 30 and type 月 give "name 30元/月".
			base_number = list.get(0).getAmount();
			base.setText(list.get(0).getProductName()+" "+base_number+"元/"+list.get(0).getValidityDateType());
			family_number = list.get(1).getAmount();
			family.setText(list.get(1).getProductName()+" "+family_number+"元/"+list.get(1).getValidityDateType());
			family_explain = list.get(1).getProductDescription();
			explain.setText(family_explain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onRequstCancelled() {
		finish();
	}
}
