/*
 * Shows whether a child's family package is open and lets the user order one. The child comes in
 * as an extra, and every onResume posts to the family-manage endpoint; setPackageData then
 * switches between the closed and opened layouts. In the closed state the open button shows a
 * dialog built from the fetched data, and confirming it posts an order. A successful order goes to
 * RenewalConfirmActivity with the child and the order. The inherited action field, set just before
 * each post, tells getMessage which parser handles the reply.
 */
package com.evberix.zigui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.FamilyMgrResult;
import com.evberix.zigui.bean.OrderResult;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageManageActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private Button bt_open_package;
	private Dialog dialog;

	private View ll_closed_package;
	private View ll_opened_package;
	private View ll_closed_package_notice;
	private View ll_opened_package_notice;

	private TextView tv_validity_period;

	/**
	 * Holds the last family-manage reply; showOpenPackageDialog reads it, and that dialog can only
	 * be reached after a reply in state "0" has been parsed.
	 */
	private FamilyMgrResult packageData;

	/* 服务器创建订单接口 */
	private final String CREATE_ORDER_URL = "/rechargeService/order";

	/* 服务器获取小孩的家庭包信息接口 */
	private final String PACKAGEMANAGE_URL = "/familyService/familyMgr";

	/* 动作类型：0：获取家庭包管理信息，1：生成订单 */
	private final int ACTION_PACKAGEMANAGE = 0;
	private final int ACTION_CREATE_ORDER = 1;
	private ChildMember child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_manage);

		initView();

		initDatas();
	}

	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			child = (ChildMember)bundle.getSerializable("child");
		}
		// Without a child the screen finishes, since both requests send its childID.
		if (child == null) {
			DataUtil.getToast("没有小孩信息");
			finish();
		}
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText(R.string.title_package_manage);
		backButton.setOnClickListener(this);

		bt_open_package = (Button) findViewById(R.id.bt_open_package);

		/*根据状态显示*/
		ll_closed_package = findViewById(R.id.ll_closed_package);
		ll_opened_package = findViewById(R.id.ll_opened_package);
		ll_closed_package_notice = findViewById(R.id.ll_closed_package_notice);
		ll_opened_package_notice = findViewById(R.id.ll_opened_package_notice);

		tv_validity_period = (TextView) findViewById(R.id.tv_validity_period);
	}

	private void setPackageData(String data) {
		packageData = JsonUtils.fromJson(data,FamilyMgrResult.class);
		// A resultCode other than 200 shows errorInfo and leaves the layouts as they are. State
		// "0" shows the closed views and only then wires bt_open_package, so the button does
		// nothing until a closed state is seen. State "1" shows the opened views with the end
		// date, and any other state shows an error toast.
		if (packageData.getResultCode() != 200) {
			DataUtil.getToast(packageData.getErrorInfo());
		}else if ("0".equals(packageData.getFamilyState())) {
			/*没开通状态*/
			ll_opened_package.setVisibility(View.GONE);
			ll_opened_package_notice.setVisibility(View.GONE);
			ll_closed_package.setVisibility(View.VISIBLE);
			ll_closed_package_notice.setVisibility(View.VISIBLE);
			bt_open_package.setOnClickListener(this);
		}else if ("1".equals(packageData.getFamilyState())) {
			/*开通状态*/
			ll_opened_package.setVisibility(View.VISIBLE);
			ll_opened_package_notice.setVisibility(View.VISIBLE);
			ll_closed_package.setVisibility(View.GONE);
			ll_closed_package_notice.setVisibility(View.GONE);

			tv_validity_period.setText(packageData.getEndDate());//设置有效期
		}else {
			DataUtil.getToast("服务器返回数据错误");
		}
	}

	private void parseOrderData(String data) {
		// On success, the child and the whole order are passed on as serializable extras under
		// "child" and "orderInfo".
		OrderResult orderInfo = JsonUtils.fromJson(data,OrderResult.class);
		if (orderInfo.getResultCode() != 200) {
			DataUtil.getToast(orderInfo.getErrorInfo());
		}else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("child", child);
			bundle.putSerializable("orderInfo", orderInfo);
			newActivity(RenewalConfirmActivity.class, bundle);
		}
	}

	@Override
	protected void getMessage(String data) {
		// action is read when the reply arrives, so the reply is parsed according to the most
		// recent post this screen made.
		switch (action) {
		case ACTION_PACKAGEMANAGE:
			//获取家庭包信息
			setPackageData(data);
			break;
		case ACTION_CREATE_ORDER:
			//生成订单接口
			parseOrderData(data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putSerializable("child", child);
		// The dialog's two buttons use this same listener; confirm dismisses the dialog before
		// creating the order, and cancel only dismisses it.
		switch (v.getId()) {
		case R.id.bt_cancel:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.bt_confirm:
			if (dialog != null) {
				dialog.dismiss();
			}
			//创建订单
			createOrder();
			break;
		case R.id.bt_open_package:
			//打开弹窗
			showOpenPackageDialog();
			break;
		case R.id.title_btn:
			finish();
			break;
		}
	}

	/**
	 * 弹出开通家庭包对话框
	 */
	private void showOpenPackageDialog() {
		// One dialog is kept and reused; setting its content view again rebuilds its views, so the
		// listeners and texts below are set afresh on every show.
		if (dialog == null) {
			dialog = new Dialog(this,R.style.mystyle);
		}
		dialog.setContentView(R.layout.dialog_open_package);
		Button okBtn= (Button) dialog.findViewById(R.id.bt_confirm); 
        Button canclebtn = (Button) dialog.findViewById(R.id.bt_cancel);
		okBtn.setOnClickListener(this);
		canclebtn.setOnClickListener(this);

		//数据
		TextView tv_member_enddate = (TextView) dialog.findViewById(R.id.tv_member_enddate);//到期日
		TextView tv_member_havedate = (TextView) dialog.findViewById(R.id.tv_member_havedate);//剩余天数
		TextView tv_member_rechargeMoney = (TextView) dialog.findViewById(R.id.tv_member_rechargeMoney);//续费金额
		TextView tv_member_description = (TextView) dialog.findViewById(R.id.tv_member_description);//消息描述
		tv_member_enddate.setText(packageData.getEndDate());
		tv_member_havedate.setText(packageData.getHaveDate());
		tv_member_rechargeMoney.setText(packageData.getRechargeMoney());
		tv_member_description.setText(packageData.getDescription());
		
		// Avoids calling show on a dialog that is already visible.
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * 界面显示后初始化数据
	 */
	@Override
	protected void onResume() {
		// Runs after onCreate and each time the screen returns to the foreground, so the package
		// state is refreshed, for example after coming back from RenewalConfirmActivity.
		super.onResume();
		getPackageData();
	}

	/**
	 * 获取家庭包信息
	 */
	private void getPackageData() {
		// Builds and posts nothing while isLoading is true; a skipped refresh is not retried until
		// the next onResume.
		if(isLoading == false) {
			JSONObject json = new JSONObject();
			try {
				json.put("userID", CCApplication.app.getMemberInfo().getUserID());
				json.put("childID", child.getChildID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(isLoading == false) {
				action = ACTION_PACKAGEMANAGE;
				model.queryPost(PACKAGEMANAGE_URL, json);
			}
		}
	}
	
	/**
	 * 创建订单
	 */
	private void createOrder() {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", CCApplication.app.getMemberInfo().getUserID());
			json.put("childID", child.getChildID());
			// products is always sent as the fixed string "2".
			json.put("products", "2");//产品类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When isLoading() is true, the confirm tap is dropped and action is left unchanged, so
		// getMessage keeps parsing with the previous action.
		if(isLoading() == false) {
			action = ACTION_CREATE_ORDER;
			model.queryPost(CREATE_ORDER_URL, json);
		}
	}
}
