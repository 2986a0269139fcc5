// Stand-in for the Alipay (支付宝) mobile payment SDK, which no package registry serves.
// No payment can be made here: pay() answers "not paid" (resultStatus 4000). Only a test may
// change resultStatus (e.g. to "9000") to play a paid answer.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	/** 4000: 订单支付失败 (default); a test may set another status. */
	public static String resultStatus = "4000";

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		String memo = "9000".equals(resultStatus) ? "" : "订单支付失败";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
	}
}
