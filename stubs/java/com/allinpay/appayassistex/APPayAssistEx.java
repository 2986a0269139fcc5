// Stand-in for the Allinpay (通联) payment assistant SDK, which no package registry serves.
// startPay opens the stand-in's own APPayActivity for request code 1356; it answers at once
// that nothing was paid.
package com.allinpay.appayassistex;

import android.app.Activity;
import android.content.Intent;

public class APPayAssistEx {

	public static final int REQUESTCODE = 1356;

	public static void startPay(Activity activity, String payData, String serverMode) {
		Intent intent = new Intent(activity, APPayActivity.class);
		activity.startActivityForResult(intent, REQUESTCODE);
	}
}
