/*
 * Payment-failure screen whose title button and repay button both only finish it, returning to the
 * screen that started it.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evberix.zigui.R;
import com.evberix.zigui.core.TaskBaseActivity;

/**
 * 支付失败
 */
public class PayFailActivity extends TaskBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_fail);
		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText("支付失败");
		backButton.setOnClickListener(this);
		// Shares the title button's listener; onClick never checks which view was tapped.
		findViewById(R.id.bt_repay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 返回和重新支付都回到订单确认页
		finish();
	}
}
