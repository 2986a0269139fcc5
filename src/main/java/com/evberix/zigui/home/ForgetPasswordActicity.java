/*
 * Lets a user reset a forgotten password in two server steps. The send button checks the phone
 * number and posts it to the code endpoint. The confirm button checks the phone, code and both
 * password fields, then posts the encoded new password with the code. Before each post the
 * inherited action field is set to 0 or 1, and getMessage switches on that value to decide how to
 * read the reply. A successful code request starts a 60-second countdown on the send button,
 * driven by a Runnable reposted through the inherited handler, and a successful reset closes the
 * screen.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;
import com.evberix.zigui.utils.TextFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */

public class ForgetPasswordActicity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * URL路径后缀
	 */
	private final String GETCODE_URL = "/loginservice/getCode";
	private final String GETPSW_URL = "/loginservice/getPassword";
	/**
	 * 获取验证码Button
	 */
	private Button fogetpassworld_btn_send;
	/**
	 * 确认Button
	 */
	private Button fogetpassworld_btn_sure;
	/**
	 * 标题Button
	 */
	private Button titleButton;
	/**
	 * 手机号输入框
	 */
	private EditText fogetpassworld_phoneNumber;
	/**
	 * 删除手机的按钮
	 */
	private ImageView fogetpassworld_delete_phoneNumber_icon;
	/**
	 * 验证码输入框
	 */
	private EditText fogetpassworld_et_verify;
	/**
	 * 新密码输入框
	 */
	private EditText fogetpassworld_newpaswworld;
	/**
	 * 清除新密码
	 */
	private ImageView newPassDele;
	/**
	 * 确认新密码输入框
	 */
	private EditText fogetpassworld_renewpaswworld;
	private ImageView repassDelete;
	/**
	 * Seconds left in the resend countdown; runtime sets it to 60 and runnable_time lowers it by
	 * one per tick.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fogetpassword);
		initView();
	}

	private void initView() {
		/**
		 * 手机号输入框
		 */
		fogetpassworld_phoneNumber = (EditText) this
				.findViewById(R.id.fogetpassworld_phoneNumber);
		fogetpassworld_delete_phoneNumber_icon = (ImageView) this
				.findViewById(R.id.fogetpassworld_delete_phoneNumber_icon);
		// Each TextFilter is added as a text watcher and then tied to its clear icon, so that icon
		// acts on that one field; the two password fields repeat the same three steps.
		TextFilter phoneFilter = new TextFilter(fogetpassworld_phoneNumber);
		fogetpassworld_phoneNumber.addTextChangedListener(phoneFilter);
		phoneFilter.setEditeTextClearListener(fogetpassworld_phoneNumber,
				fogetpassworld_delete_phoneNumber_icon);
		/**
		 * 验证码输入框
		 */
		fogetpassworld_et_verify = (EditText) this
				.findViewById(R.id.fogetpassworld_et_verify);
		/**
		 * 新密码输入框
		 */
		fogetpassworld_newpaswworld = (EditText) this
				.findViewById(R.id.fogetpassworld_newpaswworld);
		newPassDele = (ImageView) this
				.findViewById(R.id.updateemail_newpass_delete);
		TextFilter newPwdFilter = new TextFilter(fogetpassworld_newpaswworld);
		fogetpassworld_newpaswworld.addTextChangedListener(newPwdFilter);
		newPwdFilter.setEditeTextClearListener(fogetpassworld_newpaswworld,
				newPassDele);
		/**
		 * 确认新密码输入框
		 */
		fogetpassworld_renewpaswworld = (EditText) this
				.findViewById(R.id.fogetpassworld_renewpaswworld);
		repassDelete = (ImageView) this
				.findViewById(R.id.updateemail_repass_delete);
		TextFilter repwdFilter = new TextFilter(fogetpassworld_renewpaswworld);
		fogetpassworld_renewpaswworld.addTextChangedListener(repwdFilter);
		repwdFilter.setEditeTextClearListener(fogetpassworld_renewpaswworld,
				repassDelete);
		/**
		 * 获取验证码Button
		 */
		fogetpassworld_btn_send = (Button) findViewById(R.id.fogetpassworld_btn_send);
		fogetpassworld_btn_send.setOnClickListener(this);
		/**
		 * 确认Button
		 */
		fogetpassworld_btn_sure = (Button) findViewById(R.id.fogetpassworld_btn_sure);
		fogetpassworld_btn_sure.setOnClickListener(this);
		/**
		 * 标题button
		 */
		titleButton = (Button) findViewById(R.id.title_btn);
		titleButton.setOnClickListener(this);
		titleButton.setText(R.string.fogerpasswordtext);

	}

	@Override
	protected void getMessage(String data) {
		// Both requests get their reply parsed the same way; only action, set just before the
		// matching queryPost, tells which request this reply belongs to.
		BaseBean baseBean = JsonUtils.fromJson(data, BaseBean.class);
		switch (action) {
		case 0:
			if (baseBean.getResultCode() == 200) {
				DataUtil.getToast("验证码已发送至您手机");
				runtime();
			} else {
				// A 402 result puts the cursor back in the phone field before the server's
				// errorInfo is shown; other failure codes only show the text.
				if (baseBean.getResultCode() == 402) {
					fogetpassworld_phoneNumber.requestFocus();
				}
				DataUtil.getToast(baseBean.getErrorInfo());
			}
			break;
		case 1:
			if (baseBean.getResultCode() == 200) {
				DataUtil.getToast("密码修改成功");
				finish();
			} else {
				if (baseBean.getResultCode() == 402) {
					fogetpassworld_phoneNumber.requestFocus();
				}
				DataUtil.getToast(baseBean.getErrorInfo());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码倒计时
	 */
	private void runtime() {
		time = 60;
		// The button stays unclickable until the countdown ends, so no second code request starts
		// while it runs.
		fogetpassworld_btn_send.setClickable(false);
		fogetpassworld_btn_send
				.setBackgroundResource(R.drawable.fogetpassworld_btn_send_shape_gray);
		// Any tick still queued is removed before the first one is posted, so a second call
		// restarts from 60 instead of running two chains that each decrement time.
		handler.removeCallbacks(runnable_time);
		handler.postDelayed(runnable_time, 1000);
	}

	Runnable runnable_time = new Runnable() {

		@Override
		public void run() {
			// The label is drawn before the decrement, so the first tick, one second after
			// runtime, shows 60s; on the tick that shows 1s, time drops to 0 and the else branch
			// replaces the label at once, so the button unlocks about 60 seconds after the code
			// was sent.
			setTimeView();
			time--;
			if (time > 0) {
				handler.postDelayed(this, 1000);
			} else {
				fogetpassworld_btn_send.setText("重新获取");
				fogetpassworld_btn_send.setClickable(true);
				fogetpassworld_btn_send
						.setBackgroundResource(R.drawable.fogetpassworld_btn_send_selector);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fogetpassworld_delete_phoneNumber_icon:
			fogetpassworld_phoneNumber.getEditableText().clear();
			break;
		case R.id.fogetpassworld_btn_send:
			sendVerify();
			break;
		case R.id.fogetpassworld_btn_sure:
			sendNewPwd();
			break;
		case R.id.title_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendVerify() {
		// Ignores the tap while isLoading() is true, so no new request or action value replaces
		// one that is still outstanding.
		if (isLoading()) {
			return;
		}
		String phone = fogetpassworld_phoneNumber.getText().toString();
		if (DataUtil.isNull(phone)) {
			DataUtil.getToast("请输入手机号码");
			fogetpassworld_phoneNumber.requestFocus();
			return;
		} else if (!DataUtil.checkPhone(phone)) {
			DataUtil.getToast("请输入正确的手机号码");
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("userPhone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// action must be set before queryPost so that getMessage takes the code-request branch (0)
		// for this reply.
		action = 0;
		model.queryPost(GETCODE_URL, json);
	}

	/**
	 * 获取新密码
	 */
	private void sendNewPwd() {
		if (isLoading()) {
			return;
		}
		
		String phone = fogetpassworld_phoneNumber.getText().toString();
		String newPwd = fogetpassworld_newpaswworld.getText().toString();
		String confirmPwd = fogetpassworld_renewpaswworld.getText().toString();
		String captcha = fogetpassworld_et_verify.getText().toString();
		
		// The checks run in this order: phone present, code present, phone format, password
		// present, length 6 to 20, no spaces, then both entries match; the first failure shows its
		// toast and stops. For example, "abc 123" passes the length check at 7 characters but
		// stops at the space check.
		if (DataUtil.isNull(phone)) {
			DataUtil.getToast("请输入手机号码");
			fogetpassworld_phoneNumber.requestFocus();
			return;
		}
		
		if (DataUtil.isNull(captcha)) {
			DataUtil.getToast("请输入验证码");
			return;
		}
		
		if (!DataUtil.checkPhone(phone)) {
			DataUtil.getToast("请输入正确的手机号码");
			return;
		}

		if (DataUtil.isNull(newPwd)) {
			DataUtil.getToast("请重新设置密码");
			// An empty password clears both password fields and focuses the first; the mismatch
			// branch below does the same, so the user re-enters the pair together.
			fogetpassworld_newpaswworld.setText("");
			fogetpassworld_renewpaswworld.setText("");
			fogetpassworld_newpaswworld.requestFocus();
			return;
		} else if (!DataUtil.isLength(newPwd, 6, 20)) {
			DataUtil.getToast("请输入6-20位数字、字母、符号");
			return;
		} else if (newPwd.contains(" ")) {
			DataUtil.getToast("密码不能有空格");
			return;
		}
		if (!newPwd.equals(confirmPwd)) {
			fogetpassworld_newpaswworld.setText("");
			fogetpassworld_renewpaswworld.setText("");
			fogetpassworld_newpaswworld.requestFocus();
			DataUtil.getToast("密码输入不一致");
			return;
		}

		JSONObject json = new JSONObject();
		try {
			// Only the value returned by DataUtil.encodeMD5 goes into the request, so the typed
			// text never reaches the JSON.
			newPwd = DataUtil.encodeMD5(newPwd);
			json.put("userPhone", phone);
			json.put("newPassword", newPwd);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// action 1 sends the reply to the reset branch of getMessage, which closes this screen on
		// code 200.
		action = 1;
		model.queryPost(GETPSW_URL, json);
	}

	/**
	 * 设置验证码倒计时
	 */
	private void setTimeView() {
		fogetpassworld_btn_send.setText("重新获取" + time + "s");
	}

}
