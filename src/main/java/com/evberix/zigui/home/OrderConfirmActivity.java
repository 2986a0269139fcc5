/*
 * Confirms a recharge order for a child and pays it through one of four channels. The child and
 * order arrive as intent extras and fill the summary views. Tapping a payment row sets payPosition
 * and the check boxes, and the confirm button posts the user, child, order and payType to the
 * pay-parameter endpoint. The reply reaches getMessage, which uses the same payPosition to launch
 * the matching SDK: AliPay results come back through payHandler into dealAliPay, APPayAssistEx
 * results come back through onActivityResult, and the WeChat request is only sent. Outcomes open
 * MyInformationActivity or PayFailActivity, and AliPay outcomes are also reported to the server by
 * PayResultAsyncTask.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.allinpay.appayassistex.APPayAssistEx;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evberix.zigui.R;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.bean.OrderResult;
import com.evberix.zigui.bean.PayParam;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.HttpHelper;
import com.evberix.zigui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backButton;
	private Button bt_order_ok;

	private TextView tv_order_num;
	private TextView tv_order_duration;
	private TextView tv_order_pay_sum;

	private TextView time, month, card;
	private View rl_pay_1, rl_pay_2, rl_pay_3, rl_pay_4;

	/**
	 * Indexed 0 to 3 in the order initCheckBox adds them; that index is the payPosition numbering
	 * shared by modifyPayType, getPayType and getMessage, so reordering one of them breaks the
	 * others.
	 */
	private List<CheckBox> cbPayments = new ArrayList<CheckBox>();

	/**
	 * These are the payType strings sent to the server; getPayType maps payPosition 0 to 3 onto
	 * these four in declaration order.
	 */
	public final static String MOBILEWXPAYSECURE = "WEIXINPAY";
	public final static String MOBILEALIPAYSECURE = "ALIPAY";
	public final static String MOBILCXETLPAYSECURE = "TLIANCXPAY";
	public final static String MOBILXYETLPAYSECURE = "TLIANXYPAY";

	// 通联支付服务器模式
	String serverMode = "00";

	/* 服务器返回支付参数的接口 */
	private final String get_pay_param_url = "/rechargeService/pay";

	/* 支付请求 */
	private final int RQF_PAY = 0;

	/* 支付类型 */
	private int payPosition = 0;

	/**
	 * Both child and orderInfo are set once in initDatas, and the activity finishes when either is
	 * missing; getPayParam and dealAliPay rely on both being non-null.
	 */
	private ChildMember child;
	private OrderResult orderInfo;// 订单详细信息

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);

		// initView must run first, because initDatas writes into the TextViews it looks up.
		initView();

		initDatas();
	}

	private void initDatas() {
		Bundle bundle =getIntent().getExtras();
		if (bundle != null) {
			child = (ChildMember)bundle.getSerializable("child");
			orderInfo = (OrderResult)bundle.getSerializable("orderInfo"); 
		}
		// A missing bundle or a missing extra shows a toast and closes the screen instead of
		// rendering it.
		if (child == null || orderInfo == null) {
			DataUtil.getToast("数据错误，没有小孩信息或者订单信息");
			finish();
        }else {
        	tv_order_num.setText(orderInfo.getOrderNo());
    		tv_order_duration.setText(orderInfo.getRechargeTime() + "个月");
    		tv_order_pay_sum.setText("￥" + orderInfo.getPayMoney());
    		
			time.setText(orderInfo.getDescription());
			card.setText(orderInfo.getCard());
			// Shows the first product's price per month, so the order must carry at least one
			// product.
			month.setText(orderInfo.getProductList().get(0).getPrice() + "元/月");
		}

	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText(R.string.title_order_confirm);
		backButton.setOnClickListener(this);

		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_order_duration = (TextView) findViewById(R.id.tv_order_duration);
		tv_order_pay_sum = (TextView) findViewById(R.id.tv_order_pay_sum);

		time = (TextView) findViewById(R.id.time);
		month = (TextView) findViewById(R.id.month);
		card = (TextView) findViewById(R.id.card);
		initCheckBox();

		bt_order_ok = (Button) findViewById(R.id.bt_order_ok);
		bt_order_ok.setOnClickListener(this);
	}

	/**
	 * The boxes are added in payment order so that their list index matches payPosition; the rows,
	 * not the boxes, get the click listener, and onClick maps each row id to that index.
	 */
	private void initCheckBox() {
		cbPayments.add((CheckBox) findViewById(R.id.cb_pay_1));// 微信支付
		cbPayments.add((CheckBox) findViewById(R.id.cb_pay_2));// 支付宝
		cbPayments.add((CheckBox) findViewById(R.id.cb_pay_3));// 通联移动支付
		cbPayments.add((CheckBox) findViewById(R.id.cb_pay_4));// 通联XY支付

		rl_pay_1 = findViewById(R.id.rl_pay_1);
		rl_pay_2 = findViewById(R.id.rl_pay_2);
		rl_pay_3 = findViewById(R.id.rl_pay_3);
		rl_pay_4 = findViewById(R.id.rl_pay_4);
		rl_pay_1.setOnClickListener(this);
		rl_pay_2.setOnClickListener(this);
		rl_pay_3.setOnClickListener(this);
		rl_pay_4.setOnClickListener(this);
	}

	@Override
	protected void getMessage(String data) {
		// Picks the parser and SDK by the payPosition current when the reply arrives, using the
		// same 0 to 3 numbering as getPayType.
		switch (payPosition) {// 微信支付
		case 0:
			getWxSecure(data);
			break;
		// 支付宝支付
		case 1:
			getParaSecure(data);
			break;
		// 通联手机移动支付
		case 2:
			getTlSecure(data);
			break;
		case 3:
			getTlXYSecure(data);
			break;
		}
	}

	/**
	 * 支付宝支付
	 * 
	 * @param data
	 */
	private void getParaSecure(String data) {
		// All four handlers parse the same PayParam shape; any resultCode other than 200 shows the
		// server's errorInfo and launches nothing.
		PayParam payParam = JsonUtils.fromJson(data, PayParam.class);
		if (payParam.getResultCode() != 200) {
			DataUtil.getToast(payParam.getErrorInfo());
		} else {
			goAliApp(payParam.getPayParam());
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param data
	 */
	private void getWxSecure(String data) {
		PayParam payParam = JsonUtils.fromJson(data, PayParam.class);
		if (payParam.getResultCode() != 200) {
			DataUtil.getToast(payParam.getErrorInfo());
		} else {
			goWxApp(payParam.getPayParam());
		}
	}

	/**
	 * 获取通联支付参数
	 * 
	 * @param data
	 */
	private void getTlSecure(String data) {
		PayParam payParam = JsonUtils.fromJson(data, PayParam.class);
		if (payParam.getResultCode() != 200) {
			DataUtil.getToast(payParam.getErrorInfo());
		} else {
			goTlApp(payParam.getPayParam());
		}
	}

	/**
	 * 获取通联支付参数
	 *
	 * @param data
	 */
	private void getTlXYSecure(String data) {
		PayParam payParam = JsonUtils.fromJson(data, PayParam.class);
		if (payParam.getResultCode() != 200) {
			DataUtil.getToast(payParam.getErrorInfo());
		} else {
			goTlXYApp(payParam.getPayParam());
		}
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putSerializable("child", child);
		switch (v.getId()) {
		case R.id.rl_pay_1:// 微信支付
			modifyPayType(0);
			break;
		case R.id.rl_pay_2:// 支付宝支付
			modifyPayType(1);
			break;
		case R.id.rl_pay_3:// 通联支付
			modifyPayType(2);
			break;
		case R.id.rl_pay_4:// XY通联支付
			modifyPayType(3);
			break;
		case R.id.bt_order_ok:// 确定按钮
			// 得到服务器参数，然后进入支付
			getPayParam();
			break;
		case R.id.title_btn:
			finish();
			break;
		}
	}

	/**
	 * Makes the choice exclusive: position 2 checks box 2 and unchecks boxes 0, 1 and 3. A value
	 * outside 0 to 3 unchecks every box while payPosition keeps that value.
	 */
	private void modifyPayType(int position) {
		payPosition = position;
		for (int i = 0; i < cbPayments.size(); i++) {
			if (position == i) {
				cbPayments.get(i).setChecked(true);
			} else {
				cbPayments.get(i).setChecked(false);
			}
		}
	}

	/**
	 * For example, payPosition 1 gives ALIPAY and 3 gives TLIANXYPAY; any value outside 0 to 3
	 * falls back to WEIXINPAY.
	 */
	private String getPayType() {
		String payType = MOBILEWXPAYSECURE;
		switch (payPosition) {
		case 0:// 微信支付
			payType = MOBILEWXPAYSECURE;
			break;
		// 支付宝支付
		case 1:
			payType = MOBILEALIPAYSECURE;
			break;
		// 通联银联支付
		case 2:
			payType = MOBILCXETLPAYSECURE;
			break;
		case 3:
			payType = MOBILXYETLPAYSECURE;
			break;
		default:
			payType = MOBILEWXPAYSECURE;
			break;
		}
		return payType;
	}

	/**
	 * 得到对应支付走的参数
	 */
	private void getPayParam() {
		// A JSONException is only printed, so the request still goes out with whatever fields were
		// put before the failure.
		JSONObject json = new JSONObject();
		try {
			json.put("userID", CCApplication.app.getMemberInfo().getUserID());
			json.put("childID", child.getChildID());
			json.put("orderNo", orderInfo.getOrderNo());
			json.put("system", "ANDROID");
			json.put("payType", getPayType());// 支付类型：WEIXINPAY-微信支付，ALIPAY-支付宝支付，TLIANCXPAY-通联移动支付
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posts only when isLoading() is false; otherwise the tap is dropped and the user has to
		// tap again.
		if (isLoading() == false) {
			model.queryPost( get_pay_param_url, json);
		}
	}

	/**
	 * 使用支付宝App进入支付
	 * 
	 * @param para
	 */
	private void goAliApp(final String para) {
		// alipay.pay returns its result string directly, so it runs on a new thread and hands that
		// string to payHandler as an RQF_PAY message; dealAliPay then runs on payHandler's thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造AliPay对象
				AliPay alipay = new AliPay(OrderConfirmActivity.this, payHandler);
				// 调用支付接口
				String result = alipay.pay(para);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void goWxApp(final String payParam) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// payParam must be a JSON object holding all seven keys; a missing key throws,
					// is caught below, and no request is sent.
					JSONObject json = new JSONObject(payParam);
					String appid = json.getString("appid");
					String noncestr = json.getString("noncestr");
					String packagevalue = json.getString("package");
					String partnerid = json.getString("partnerid");
					String prepayid = json.getString("prepayid");
					String sign = json.getString("sign");
					String timestamp = json.getString("timestamp");
					// The API object is created and registered with the first appid seen, then
					// reused for later payments from this screen.
					if (api == null) {
						api = WXAPIFactory.createWXAPI(OrderConfirmActivity.this, appid);
						api.registerApp(appid);
					}

					PayReq request = new PayReq();
					request.appId = appid;
					request.partnerId = partnerid;
					request.prepayId = prepayid;
					request.packageValue = packagevalue;
					request.nonceStr = noncestr;
					request.timeStamp = timestamp;
					request.sign = sign;
					boolean isSendSucces = api.sendReq(request);
					// A false return from sendReq only shows a toast asking the user to install
					// the latest WeChat.
					if (!isSendSucces) {
						DataUtil.getToast("请安装最新版微信");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 通联支付接口 -- 只支持服务端注入参数
	 */
	private void goTlApp(String para) {
		// Both Allinpay channels pass the server's parameter string to APPayAssistEx unchanged,
		// together with serverMode; they differ only in the payType the server was given earlier.
		APPayAssistEx.startPay(this, para.toString(), serverMode);
	}

	private void goTlXYApp(String para) {
		APPayAssistEx.startPay(this, para.toString(), serverMode);
	}


	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the thread that
	 * constructs the activity, normally the main thread, which is where dealAliPay runs.
	 */
	public Handler payHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

				case RQF_PAY:
					// 根据支付宝返回结果判断支付结果
					dealAliPay((String)msg.obj);
					break;

				default:
					break;
			}
		};
	};

	/**
	 * 通过支付宝返回结果解析成MAP这便于判断
	 */
	private void dealAliPay(String resultInfo) {
		// Results that DataUtil.isNull flags are ignored without any message.
		if (!DataUtil.isNull(resultInfo)) {
			// Splits the result into ';'-separated pieces and each piece at its first '=':
			// "k={a=b}" gives key "k" and value "{a=b}". Pieces without '=' are skipped, and a
			// repeated key keeps its last value.
			String temps[] = resultInfo.split(";");
			Map<String,String> map = new HashMap<String, String>();
			for (String s : temps) {
				if (s.indexOf("=") >= 0) {
					map.put(s.substring(0, s.indexOf("=")), s.substring(s.indexOf("=") + 1, s.length()));
				}
			}
			// A result with no resultStatus key is ignored.
			if (map.get("resultStatus") == null) {
				return;
			}
			// Status values are compared with their braces. "{9000}" reports state "1", clears
			// every activity and opens MyInformationActivity. "{4000}" reports state "0" and opens
			// PayFailActivity while this screen stays. "{8000}" and "{6001}" do nothing, "{6002}"
			// and "{4001}" toast the memo with braces removed, and any other value is ignored.
			if (map.get("resultStatus").equals("{9000}")) {
				new PayResultAsyncTask(CCApplication.app.getMemberInfo().getUserID(), child.getChildID(), orderInfo.getOrderNo(), getPayType(), "1").execute();
				CCApplication.app.finishAllActivity();
				newActivity(MyInformationActivity.class, null);
			}else if (map.get("resultStatus").equals("{4000}")) {
				new PayResultAsyncTask(CCApplication.app.getMemberInfo().getUserID(), child.getChildID(), orderInfo.getOrderNo(), getPayType(), "0").execute();
				newActivity(PayFailActivity.class, null);
			}else if (map.get("resultStatus").equals("{8000}") || map.get("resultStatus").equals("{6001}")) {

			}else if (map.get("resultStatus").equals("{6002}")) {
				DataUtil.getToast(map.get("memo").replace("{", "").replace("}", ""));
			}else if (map.get("resultStatus").equals("{4001}")) {
				DataUtil.getToast(map.get("memo").replace("{", "").replace("}", ""));
			}
		}else{
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		//通联支付返回结果
		if(1356 == requestCode && data != null)
		{
			//获取交易状态码
			String payRes = null;
			try {
				// Any JSON failure leaves payRes null, which counts as failure. payRes is assigned
				// before payAmount and payTime are read, so a missing one of those does not undo a
				// success status; their values are not kept.
				JSONObject resultJson = new  JSONObject(data.getExtras().getString("result"));
				payRes = resultJson.getString("allinpay_pay_res");
				resultJson.getString("payAmount");
				resultJson.getString("payTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success clears the activity stack before opening MyInformationActivity; failure
			// opens PayFailActivity and closes only this screen. Neither branch reports to
			// payDone, unlike the AliPay path.
			if(payRes!=null&&payRes.equals("allinpay_pay_success"))
			{
				DataUtil.getToast("支付成功");
				CCApplication.app.finishAllActivity();
				newActivity(MyInformationActivity.class, null);
			}else
			{
				DataUtil.getToast("支付失败");
				newActivity(PayFailActivity.class, null);
				finish();
			}

		}
		// Called for every request code, so the base class still sees results that are not handled
		// here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reports an AliPay outcome to the payDone endpoint on a background thread; state is "1" or
	 * "0", as passed in by dealAliPay.
	 */
	class PayResultAsyncTask extends AsyncTask<String, String, String> {
		String userID;
		String childID;
		String orderNo;
		String payType;
		String state;

		public PayResultAsyncTask(String userID, String childID, String orderNo,
				String payType, String state) {
			super();
			this.userID = userID;
			this.childID = childID;
			this.orderNo = orderNo;
			this.payType = payType;
			this.state = state;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null when building or posting fails; onPostExecute only logs the reply, so the
			// outcome never changes the screen.
			String result = null;
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
				json.put("childID", childID);
				json.put("orderNo", orderNo);
				json.put("payType", payType);
				json.put("state", state);
				String url ="http://service.example:8093/ws" + "/rechargeService/payDone";
				result = HttpHelper.httpPostJson(url, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("PayResultTask", "onPostExecute " + result);
		}
	}
}
