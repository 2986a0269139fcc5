/*
 * Edits the user's email. Tapping the save button copies the field into updateEmail, and Validate
 * checks that value before it is posted with the user id. On a reply with code 200 it reports
 * success, opens a detail screen chosen by the jumpType extra ("2" personal information, "3"
 * teacher detail) and closes. The title button instead chooses the detail screen by the member's
 * user type (2 teacher, 8 personal) and closes. Other codes only toast the server's error text.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMailActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button backButton;
	private ImageView deleetIv;
	private BaseBean ret;
	private EditText updateEmailET;
	private Button button;
	private String updateEmail;
	private String jumpType;
	private MemberBean memberBean;
	/**
	 * Relative service path given to model.queryPost for the update.
	 */
	private final String http_url="/myInfoservice/updateEmail";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updataemail);
        // Assumes the launching intent carries extras, and reads jumpType once here for use in
        // getMessage.
        jumpType=getIntent().getExtras().getString("jumpType");
		// initView must run before initDatas, because initDatas sets text on backButton, which
		// initView looks up.
		initView();
		initDatas();
		initEvents();
	}

	private void initDatas() {
		backButton.setText("修改邮箱");
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		updateEmailET = (EditText) findViewById(R.id.updateemail_et);
		button = (Button) findViewById(R.id.updateemail_btn);
		deleetIv = (ImageView) this.findViewById(R.id.updateemail_et_delete);
		TextFilter filter = new TextFilter();
		updateEmailET.addTextChangedListener(filter);
		// Links the text watcher to the delete icon, which clears the field.
		filter.setEditeTextClearListener(updateEmailET, deleetIv);
	}

	private void initEvents() {
		backButton.setOnClickListener(this);
		button.setOnClickListener(this);
	}

	private boolean Validate() {
		boolean isValid = false;
		// Checks emptiness before format, so only one prompt is shown, and Validate reads the
		// field updateEmail rather than its parameter.
		if (DataUtil.isNull(updateEmail)) {
			DataUtil.getToast("请输入你的邮箱地址");
		} else if (!DataUtil.checkEmail(updateEmail)) {
			DataUtil.getToast("你输入的邮箱格式不正确");
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void httpBusiInerface(String userID, String newMail) {
		if (Validate()) {
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
				json.put("newMail", newMail);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Does not post again while an earlier request is still loading.
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}

		}

	}

	protected void getMessage(String msg) {
		
		ret = JsonUtils.fromJson(msg, BaseBean.class);
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		} else {
			DataUtil.getToast("恭喜您，修改邮箱成功");
			// Any jumpType other than "2" or "3" opens no screen, and the activity just finishes.
			if("2".equals(jumpType)) {
				newActivity(PersonalInformationActivity.class,null);
			}else if("3".equals(jumpType)) {
				newActivity(TeacherMyDetailActivity.class,null);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			memberBean = CCApplication.app.getMemberInfo();
			// User types other than 2 and 8 open no screen, and the activity just finishes.
			if(memberBean.getUserType() == 2) {
					newActivity(TeacherMyDetailActivity.class,null);
			}
		       
			if(memberBean.getUserType() == 8) {
				newActivity(PersonalInformationActivity.class,null);
			}
			finish();
			break;
		case R.id.updateemail_btn:
			// Must set the field before calling httpBusiInerface, because Validate checks
			// updateEmail rather than newMail.
			updateEmail = updateEmailET.getText().toString();
			
		
			httpBusiInerface(getUserID(), updateEmail);
			break;
		default:
			break;
		}
	}


}
