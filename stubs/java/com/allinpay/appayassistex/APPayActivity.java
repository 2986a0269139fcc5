// Part of the stand-in for the Allinpay (通联) payment assistant SDK (see APPayAssistEx).
// No payment can be made here: it returns at once a "result" whose allinpay_pay_res is a
// failure. Only a test may change payRes to play a paid answer.
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class APPayActivity extends Activity {

	/** allinpay_pay_fail (default); a test may set another value. */
	public static String payRes = "allinpay_pay_fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject result = new JSONObject();
		try {
			result.put("allinpay_pay_res", payRes);
			result.put("payAmount", "");
			result.put("payTime", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		data.putExtra("result", result.toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
