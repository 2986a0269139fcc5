/*
 * Lets a signed-in user change their password. Three input fields are checked when the submit
 * button is tapped. The old and new values are MD5-hashed and posted to the update path, and the
 * server reply arrives in getMessage. onCreate must run initView before initDatas and initEvents,
 * because both use the views it looks up. A successful reply ends the session and opens the login
 * screen; a failed one shows the server's error text.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 修改密码
 * 
 */
@SuppressWarnings("unused")
public class ModifyPassWordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText oldPasswordEt;
	private ImageView oldPasswordEtDele;
	private EditText newPasswordET;
	private ImageView newPasswordEtDele;
	private EditText reNewPasswordET;
	private ImageView reNewPasswordEtDele;
	private String oldPsw;
	private String newPsw;
	private Button backButton;
	private Button button;
	private MemberBean memberBean;
	private BaseBean ret;
	/**
	 * Relative path handed to model.queryPost for the password update request.
	 */
	private final String http_url = "/myInfoservice/updatePassword";
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatapassword);
		initView();
		initDatas();
		initEvents();
	}

	private void initDatas(){
		// The title button also works as the back control (see onClick), so its text doubles as
		// the screen title.
		backButton.setText("修改密码");
	}
	
	private void initView() {
		// Each password field gets its own TextFilter, used both as its text watcher and to wire
		// its delete icon through setEditeTextClearListener, so the three fields share no filter
		// state.
		TextFilter oldPasswordFilter = new TextFilter();
		backButton = (Button) findViewById(R.id.title_btn);
		oldPasswordEt = (EditText) findViewById(R.id.updatapassword_old);
		oldPasswordEtDele = (ImageView) findViewById(R.id.updatapassword_old_delete);
		// 添加监听
		oldPasswordEt.addTextChangedListener(oldPasswordFilter);
		// 给删除按钮添加按钮监听
		oldPasswordFilter.setEditeTextClearListener(oldPasswordEt, oldPasswordEtDele);

		TextFilter newPasswordFilter = new TextFilter();
		newPasswordET = (EditText) findViewById(R.id.updatapassword_new);
		newPasswordEtDele = (ImageView) findViewById(R.id.updatapassword_new_delete);
		// 添加监听
		newPasswordET.addTextChangedListener(newPasswordFilter);
		// 给删除按钮添加按钮监听
		newPasswordFilter.setEditeTextClearListener(newPasswordET, newPasswordEtDele);

		TextFilter reNewPasswordFilter = new TextFilter();
		reNewPasswordET = (EditText) findViewById(R.id.updatapassword_renew);
		reNewPasswordEtDele = (ImageView) findViewById(R.id.updatapassword_renew_delete);
		// 添加监听
		reNewPasswordET.addTextChangedListener(reNewPasswordFilter);
		// 给删除按钮添加按钮监听
		reNewPasswordFilter.setEditeTextClearListener(reNewPasswordET, reNewPasswordEtDele);
		
		button = (Button) findViewById(R.id.update_password_btn);
	}
	private void initEvents(){
		button.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void httpBusiInerface(String userID,String oldPassword,String newPassword) {
		// Both passwords go into the request only as DataUtil.encodeMD5 digests; the typed text
		// itself is never put in the JSON body.
		String oldpwdMd5 = DataUtil.encodeMD5(oldPassword);
		String newpwdMd5 = DataUtil.encodeMD5(newPassword);
		JSONObject json = new JSONObject();
		try {
			json.put("userID", userID);
			json.put("oldPassword", oldpwdMd5);
			json.put("newPassword", newpwdMd5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a request is already loading, the call is dropped with no message, so a second tap
		// during loading sends nothing.
		if (!isLoading()) {
			model.queryPost(http_url, json);
		}
	}
	
	@Override
	protected void getMessage(String data) {
		
		// Every reply is parsed as a BaseBean. resultCode 200 means success; any other code shows
		// the server's errorInfo and moves focus back to the old-password field.
		ret = JsonUtils.fromJson(data, BaseBean.class);
		if(ret.getResultCode() != 200){
			DataUtil.getToast(ret.getErrorInfo());
			oldPasswordEt.requestFocus();
		}else{
			DataUtil.getToast("恭喜您，密码修改成功");
			// Logout and finishAllActivity run before LoginActivity starts, so the login screen
			// opens only after the session and the open screens are closed.
			CCApplication.app.logout();
			CCApplication.app.finishAllActivity();
			newActivity(LoginActivity.class, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn:
			finish();
			break;
		case R.id.update_password_btn:
			oldPsw = oldPasswordEt.getText().toString();
			newPsw = newPasswordET.getText().toString();
			String reNewPsw = reNewPasswordET.getText().toString();
			// Checks run in this order and stop at the first failure, focusing the field at fault:
			// empty old, empty new, empty confirmation, a space in the new password, then the
			// lengths. Example: old "abc123" with new "abc 1234" fails on the space before any
			// length check runs.
			if (DataUtil.isNull(oldPsw)) {
				DataUtil.getToast("请输入旧密码");
				oldPasswordEt.requestFocus();
			} else if (DataUtil.isNull(newPsw)) {
				DataUtil.getToast("请重新设置密码");
				newPasswordET.requestFocus();
			} else if (DataUtil.isNull(reNewPsw)) {
				reNewPasswordET.requestFocus();
				DataUtil.getToast("确认密码为空，请输入确认密码");
			} else if (newPsw.contains(" ")) {
				newPasswordET.requestFocus();
				DataUtil.getToast("新密码不能有空格");
			} else if (!DataUtil.isLength(oldPsw, 6, 20)) {
				oldPasswordEt.requestFocus();
				DataUtil.getToast("原始密码长度不符合要求");
			} else if (!DataUtil.isLength(newPsw, 6, 20)) {
				newPasswordET.requestFocus();
				DataUtil.getToast("新密码长度不符合要求");
			} 
			else if (!newPsw.equals(reNewPsw)) {
				newPasswordET.requestFocus();
				
				reNewPasswordET.setText("");
				newPasswordET.setText("");
				DataUtil.getToast("密码输入不一致");
			} else {
				httpBusiInerface(getUserID(),oldPsw,newPsw);
			}

			break;

		}

	}
}
