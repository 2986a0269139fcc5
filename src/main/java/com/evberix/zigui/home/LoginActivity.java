/*
 * Collects a user name and password, rejects empty fields, and posts both as JSON to the login
 * path through the inherited model, with the password replaced by its MD5 hex. The reply comes
 * back in getMessage, which parses it into a MemberBean, stores it on the application, starts
 * ChatLoginService and routes by user type. Type 8 with several children goes to child selection;
 * type 8 with one child and type 2 go to HomeWebviewActivity with a home URL, after commitUser's
 * result decides whether a storage warning is shown. Any reply with result code 200 closes this
 * screen.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.chat.ChatLoginService;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// 用户名
	private EditText nameEt;
	// 密码
	private EditText passwordEt;
	// 登录按钮
	private Button loginBtn;
	// 忘记密码
	private TextView forgetPassword;

	/**
	 * Relative service path handed to model.queryPost on each login attempt.
	 */
	private final String http_url = "/loginservice/login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initView();
		initEvents();
	}

	private void initView() {
		TextFilter nameFilter = new TextFilter();
		nameEt = (EditText) findViewById(R.id.loginactivity_name_et);
		ImageView nameDele = (ImageView) findViewById(R.id.loginactivity_name_et_delete);
		nameEt.addTextChangedListener(nameFilter);
		// Each field gets its own TextFilter instance that is paired with that field's delete
		// icon.
		nameFilter.setEditeTextClearListener(nameEt, nameDele);

		TextFilter passwordFilter = new TextFilter();
		passwordEt = (EditText) findViewById(R.id.loginactivity_password_et);
		ImageView passwordDele = (ImageView) findViewById(R.id.loginactivity_password_et_delete);
		passwordEt.addTextChangedListener(passwordFilter);
		passwordFilter.setEditeTextClearListener(passwordEt, passwordDele);

		loginBtn = (Button) findViewById(R.id.loginactivity_btn_login);
		forgetPassword = (TextView) findViewById(R.id.loginactivity_tv_forgetpassword);
	}

	private void initEvents() {
		loginBtn.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginactivity_btn_login:
			login();
			break;
		case R.id.loginactivity_tv_forgetpassword:
			newActivity(ForgetPasswordActicity.class, null);
			break;
		default:
			break;
		}
	}

	private void login() {
		String userName = nameEt.getText().toString();
		String password = passwordEt.getText().toString();
		// isNull only rejects null or zero length, so a name made only of spaces passes this
		// check.
		if (DataUtil.isNull(userName)) {
			DataUtil.getToast("请输入用户名");
			return;
		}
		if (DataUtil.isNull(password)) {
			DataUtil.getToast("请输入密码");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userName", userName);
			// The plain password never goes into the JSON; only its lowercase hex MD5 is sent.
			json.put("password", DataUtil.encodeMD5(password));
		} catch (JSONException e) {
			// If a put fails, the trace is printed and the request still goes out with whatever
			// fields were already set.
			e.printStackTrace();
		}
		// While a request is loading, a second tap on the button sends nothing.
		if (!isLoading()) {
			model.queryPost(http_url, json);
		}
	}

	@Override
	protected void getMessage(String data) {
		MemberBean member = JsonUtils.fromJson(data, MemberBean.class);
		// Any code other than 200 shows the server's error text and leaves the screen open for
		// another attempt.
		if (member.getResultCode() != 200) {
			DataUtil.getToast(member.getErrorInfo());
			return;
		}
		CCApplication.app.setMember(member);
		startService(new Intent(this, ChatLoginService.class));
		// User type 8 is routed by its child list and type 2 by its contact class list; any other
		// type opens no home screen and only reaches finish().
		if (member.getUserType() == 8) {
			if (member.getChildList().size() > 1) {
				// 多个孩子：选择孩子
				newActivity(ChooseChildActivity.class, null);
			} else {
				// Exactly one child is expected here; its ID is committed with "0" as the class
				// ID.
				String childID = member.getChildList().get(0).getChildID();
				goHome(commitUser(member.getUserID(), childID, "0"),
						HomeWebviewActivity.parentHomeUrl(member.getUserID(), childID, getCurVersion()));
			}
		} else if (member.getUserType() == 2) {
			// Only the first contact class is used, and the child ID is committed as "0".
			String classID = member.getContactClassList().get(0).getClassID();
			goHome(commitUser(member.getUserID(), "0", classID),
					HomeWebviewActivity.teacherHomeUrl(member.getUserID(), getCurVersion()));
		}
		// Runs for every 200 reply, including the multi-child branch, so going back from
		// ChooseChildActivity does not return to this screen.
		finish();
	}

	/**
	 * A false commit only adds a warning toast; the home screen still opens with the given URL.
	 */
	private void goHome(boolean committed, String url) {
		if (!committed) {
			DataUtil.getToast("本地化用户信息失败，请检查存储空间是否已满！ ");
		}
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		newActivity(HomeWebviewActivity.class, bundle);
	}
}
