/*
 * Shows a child's name, membership end date and icon, taken from the serialized "child" extra, and
 * opens the renewal, pay-card, package, payment-record and invite screens. Every click builds a
 * bundle holding that same child under "child", so each opened screen receives it under one key;
 * the title button only closes this screen.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.core.TaskBaseActivity;

/**
 * 会员中心：孩子的会员信息及续费、充值卡、家庭包、缴费记录、邀请关注入口
 */
public class MemberCenterActivity extends TaskBaseActivity implements View.OnClickListener {

	private ChildMember child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_center);
		// The child extra must be present, because the lines below call its getters directly.
		child = (ChildMember) getIntent().getSerializableExtra("child");

		Button backButton = (Button) findViewById(R.id.title_btn);
		backButton.setText("会员中心");
		backButton.setOnClickListener(this);

		((TextView) findViewById(R.id.tv_child_name)).setText(child.getChildName());
		((TextView) findViewById(R.id.tv_member_time)).setText(child.getEndDate());
		// Uses the image loader and display options inherited from the base activity.
		mImageLoader.displayImage(child.getChildIconURL(),
				(ImageView) findViewById(R.id.riv_child_icon), mOptions);

		findViewById(R.id.bt_renewal_fee).setOnClickListener(this);
		findViewById(R.id.bt_pay_card).setOnClickListener(this);
		findViewById(R.id.rl_package_manage).setOnClickListener(this);
		findViewById(R.id.rl_payment_record).setOnClickListener(this);
		findViewById(R.id.rl_invite_attention).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built on every click, before the switch, so each destination screen gets the child under
		// the same key.
		Bundle bundle = new Bundle();
		bundle.putSerializable("child", child);
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.bt_renewal_fee:
			newActivity(PackageSelectActivity.class, bundle);
			break;
		case R.id.bt_pay_card:
			newActivity(PayCardActivity.class, bundle);
			break;
		case R.id.rl_package_manage:
			newActivity(PackageManageActivity.class, bundle);
			break;
		case R.id.rl_payment_record:
			newActivity(PaymentRecordActivity.class, bundle);
			break;
		case R.id.rl_invite_attention:
			newActivity(InviteAttentionActivity.class, bundle);
			break;
		default:
			break;
		}
	}
}
