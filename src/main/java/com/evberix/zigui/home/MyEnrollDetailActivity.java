/*
 * Fetches and shows one enrollment's details. onCreate picks the request keys from the launching
 * intent, sends them through the inherited model to the enrollment-info endpoint, then looks up
 * the text views. The reply reaches getMessage, which fills those views. Validate always passes,
 * and a request is skipped while isLoading reports one in progress.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.MyOrderEnrollBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的报名详细界面
 */
public class MyEnrollDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button button;
	private final String http_url = "/myInfoservice/getEnrollInfo";
	private TextView courseName, teacherName, courseTime, needPeopleNum,
			curPeopleNum,enroll_detail_id,enroll_detail_date;
	private MyOrderEnrollBean myOrderEnrollBean;
	private String orderID;
	private String state;
	private String courseWareID;
	private String typeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enrolldetail);
		// A non-null "typeID" takes priority: it is sent as the order ID with an empty courseware
		// ID, and the other extras are not read.
		typeID = getIntent().getExtras().getString("typeID");
		if (typeID != null) {
			httpBusiInerface("", typeID);
		} else {
			// Otherwise the courseware ID, order ID and state set by MyEnrollActivity's row click
			// are read, and the first two become the request keys.
			courseWareID = getIntent().getStringExtra("courseWareID");
			orderID = getIntent().getStringExtra("orderID");
			state = getIntent().getStringExtra("state");
			httpBusiInerface(courseWareID, orderID);
		}

		initView();
		initDatas();
		initEvents();

	}


	private void initDatas() {
		button.setText(R.string.enrolldetail);
	}

	private void initView() {
		button = (Button) findViewById(R.id.title_btn);
		findViewById(R.id.title_imgbtn_add).setVisibility(View.GONE);
		courseName = (TextView) findViewById(R.id.enrolldetail_name);
		teacherName = (TextView) findViewById(R.id.enrolldetail_teacher_name);
		teacherName = (TextView) findViewById(R.id.enrolldetail_teacher_name);
		courseTime = (TextView) findViewById(R.id.enrolldetail_time);
		needPeopleNum = (TextView) findViewById(R.id.enrolldetail_count);
		curPeopleNum = (TextView) findViewById(R.id.enrolldetail_now);
		enroll_detail_id = (TextView) findViewById(R.id.enroll_detail_id);
		enroll_detail_date = (TextView) findViewById(R.id.enroll_detail_date);
	}

	private void initEvents() {
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:// 返回按钮事件
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验
	 */
	private boolean Validate() {
		boolean isCurrect = true;
		return isCurrect;
	}

	/**
	 * Builds the body with coursewareID and orderID and posts it only when no load is in progress,
	 * so a call made while a request is pending sends nothing.
	 */
	private void httpBusiInerface(String courseWareID, String orderID) {
		if (Validate()) {
			JSONObject json = new JSONObject();
			try {
				json.put("coursewareID", courseWareID);
				json.put("orderID", orderID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}
		}
	}

	@Override
	protected void getMessage(String result) {
		myOrderEnrollBean = JsonUtils.fromJson(result, MyOrderEnrollBean.class);
		// A result code other than 200 shows the server's error text and leaves the views as laid
		// out.
		if (myOrderEnrollBean.getResultCode() != 200) {
			DataUtil.getToast(myOrderEnrollBean.getErrorInfo());
			return;
		} else {
			courseName.setText(myOrderEnrollBean.getCoursewareName());
			teacherName.setText(myOrderEnrollBean.getCoursewareMaster());
			// Appending an empty string turns the order ID into text whatever its type.
			enroll_detail_id.setText(myOrderEnrollBean.getOrderID()+"");
			// Drops the first five characters of the course time before display, so the string
			// must be at least five characters long or substring throws.
			courseTime.setText(myOrderEnrollBean.getCoursewareTime().substring(5));
			// Shows the required head count followed by "人以上", meaning that many people or more.
			needPeopleNum.setText(myOrderEnrollBean.getNeedPeopleNum() + "人以上");
			curPeopleNum.setText(myOrderEnrollBean.getCurPeopleNum());
			enroll_detail_date.setText(myOrderEnrollBean.getOrderTime());
		}

	}

}
