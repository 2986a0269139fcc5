/*
 * Settings screen: the title button closes it, and the feedback row opens PutNewAdviceActivity
 * with no extras.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evberix.zigui.R;
import com.evberix.zigui.core.TaskBaseActivity;

/**
 * 我的设置
 */
public class MySetActivity extends TaskBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myset);
		// The title button is both the back control and the label that shows the screen's title.
		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText("设置");
		backButton.setOnClickListener(this);
		findViewById(R.id.myset_opinion).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		// 意见反馈
		case R.id.myset_opinion:
			newActivity(PutNewAdviceActivity.class, null);
			break;
		default:
			break;
		}
	}
}
