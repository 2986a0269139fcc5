/*
 * Recharges a child's account with a prepaid card number and password. On submit, both fields must
 * be non-empty; they are posted as JSON, with the child ID and user ID, through
 * HttpHelper.httpPostJson. The returned string's resultCode is mapped to a toast. Code "1" also
 * closes the open activities and opens MyInformationActivity.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.HttpHelper;

import org.json.JSONObject;

public class PayCardActivity extends BaseActivity implements View.OnClickListener{
	private Button backButton;
	private ChildMember child;
	private Button commit_paycard;
	private final String pay_card="/cardService/goPayCard";
	private EditText card_number;
	private EditText card_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_card_activity);
		initView();
		initDatas();
		initEvents();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.title_btn);
		commit_paycard=(Button) findViewById(R.id.commit_paycard);
		card_number=(EditText) findViewById(R.id.card_number);
		card_password=(EditText) findViewById(R.id.card_password);
	}

	private void initDatas() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			child = (ChildMember) bundle.getSerializable("child");
		}
	}

	private void initEvents() {
		backButton.setOnClickListener(this);
		commit_paycard.setOnClickListener(this);
	}

	@Override
	protected void getMessage(String data) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btn:
			finish();
			break;
		case R.id.commit_paycard:
			getCardMessage();
			break;
		}
	}

	private void getCardMessage() {
		String number=card_number.getText().toString();
		String password=card_password.getText().toString();
		String result=null;
		// Only empty strings are rejected here; whitespace-only input is still sent.
		if(!"".equals(number)&&!"".equals(password)){
			JSONObject json = new JSONObject();
			try {
				json.put("number", number);
				json.put("password", password);
				json.put("child", child.getChildID());
				json.put("userid", CCApplication.app.getMemberInfo().getUserID());
				// The full URL is the fixed base joined with the pay_card path.
				String url= "http://server.example:8093/ws"+pay_card;
				result=HttpHelper.httpPostJson(url, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// result stays null if building or sending the request threw, and then no message is
			// shown.
			if(result!=null){
				try {
					JSONObject resultJson = new JSONObject(result);
					// resultCode is compared as a string: "2", "3" and "4" give specific errors
					// and any other value gives a system error. A reply without that key throws
					// inside the try and shows nothing.
					if("1".equals(resultJson.getString("resultCode"))){
						// The open activities are closed first, then the information screen is
						// opened, and then success is shown.
						CCApplication.app.finishAllActivity();
						newActivity(MyInformationActivity.class, null);
						DataUtil.getToast("充值成功");
					}else if("2".equals(resultJson.getString("resultCode"))){
						DataUtil.getToast("卡号不正确");
					}else if("3".equals(resultJson.getString("resultCode"))){
						DataUtil.getToast("充值密码不正确");
					}else if("4".equals(resultJson.getString("resultCode"))){
						DataUtil.getToast("此卡已失效");
					}else{
						DataUtil.getToast("系统异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			DataUtil.getToast("卡号或充值密码不能为空");
		}
	}
}
