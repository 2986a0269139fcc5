package com.evberix.zigui.core;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.evberix.zigui.R;
import com.evberix.zigui.chat.MainActivity;
import com.evberix.zigui.home.MyInformationActivity;
import com.evberix.zigui.home.TeacherMyActivity;

/**
 * 首页：网页加底部栏（首页、通讯录、我）
 */
public class HomeWebviewActivity extends BaseWebviewActivity implements View.OnClickListener {

	private TextView unreadLabel;

	/**
	 * 家长首页地址
	 */
	public static String parentHomeUrl(String userID, String childID, String version) {
		return "http://manager.school.example:8093/mobileframe.do?method=loginsucceed_m&userid=" + userID
				+ "&childid=" + childID + "&version=" + version;
	}

	/**
	 * 老师首页地址
	 */
	public static String teacherHomeUrl(String userID, String version) {
		return "http://service.example:8093/mobileframe.do?method=teacher_loginsucceed_m&userid=" + userID
				+ "&version=" + version;
	}

	/**
	 * 当前用户的"我"页：家长(8) MyInformationActivity，老师(2) TeacherMyActivity
	 */
	public static Class<?> getMyPageClass() {
		if (CCApplication.app.getMemberInfo().getUserType() == 2) {
			return TeacherMyActivity.class;
		}
		return MyInformationActivity.class;
	}

	/**
	 * 显示聊天未读消息数
	 */
	public static void updateUnreadLabel(TextView unreadLabel) {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			if (count > 99) {
				unreadLabel.setText("99+");
			} else {
				unreadLabel.setText(String.valueOf(count));
			}
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.home_web;
	}

	@Override
	protected void initView() {
		Button firstPage = (Button) findViewById(R.id.first_pager);
		Button friendPager = (Button) findViewById(R.id.friend_pager);
		Button myPager = (Button) findViewById(R.id.my_pager);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		firstPage.setSelected(true);
		friendPager.setOnClickListener(this);
		myPager.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel(unreadLabel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_pager:
			newActivity(MainActivity.class, null);
			finish();
			break;
		case R.id.my_pager:
			newActivity(getMyPageClass(), null);
			finish();
			break;
		default:
			break;
		}
	}
}
