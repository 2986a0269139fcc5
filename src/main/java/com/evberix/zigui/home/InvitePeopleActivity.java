/*
 * Sends an invitation to join the family of the child passed in the intent extras, for a typed
 * phone number and a relation code taken from the spinner. The spinner listener keeps relationID
 * current. The confirm button checks the number and posts userID, childID, relationID and
 * cellphone to the invite endpoint. onRequstComplete closes the screen on result code 200 and
 * otherwise shows the server's error.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.evberix.zigui.R;
import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.bean.ChildMember;
import com.evberix.zigui.core.TaskBaseActivity;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitePeopleActivity extends TaskBaseActivity implements View.OnClickListener,HttpRequestAsyncTaskListener {

	private Button backButton;
	private Spinner invite_people_spinner;
	private EditText et_invite_tel;
	private Button bt_invite_ok;
	private String cellphone,relationID;
	private ChildMember child;
	private String http_url = "/familyService/inviteJoin";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_people);
		initView();
		initDatas();
		initEvents();
	}
	
	private void initEvents() {
		backButton.setOnClickListener(this);
		invite_people_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				//第7项对应关系编号100，其余为00+序号
				if(position!=6){
					relationID = "00"+(position+1);
				}else{
					relationID = "100";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		bt_invite_ok.setOnClickListener(this);
	}
	
	private void initDatas() {
		backButton.setText(R.string.title_invite_people);
		// Matches spinner position 0, so a request sent before any selection callback still
		// carries a relation.
		relationID = "001";
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			child = (ChildMember) bundle.getSerializable("child");
		}
		if(child==null){
			DataUtil.getToast("没有小孩信息");
			finish();
		}
	}

	private void initView() {
		backButton= (Button) findViewById(R.id.title_btn);
		bt_invite_ok = (Button) findViewById(R.id.bt_invite_ok);	
		invite_people_spinner = (Spinner) findViewById(R.id.invite_people_spinner);
		et_invite_tel = (EditText) findViewById(R.id.et_invite_tel);
	}
	
	private void httpRequest() {
		cellphone = et_invite_tel.getText().toString();
		boolean isCellphone = DataUtil.checkPhone(cellphone);
		// An invalid number only shows a toast, and nothing is posted.
		if(isCellphone){
			JSONObject json = new JSONObject();
			try{
				json.put("userID", getUserID());
				json.put("childID", child.getChildID());
				json.put("relationID", relationID);
				json.put("cellphone", cellphone);
			}catch(JSONException e){
				e.printStackTrace();
			}
			new HttpRequestAsyncTask(json, this, this).execute(http_url);
		}else{
			DataUtil.getToast("请输入正确的手机号码");
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("child", child);
		switch (v.getId()) {
		case R.id.title_btn://返回
			this.finish();
			break;
		case R.id.bt_invite_ok:
			httpRequest();
			break;
		}
		
	}

	@Override
	public void onRequstComplete(String result) {
		//通讯成功，并不表示业务处理成功
		try {
			JSONObject json = new JSONObject(result);
			// A code of 200 closes the screen; for any other code, a missing or JSON-null
			// errorInfo falls back to the generic failure text.
			int ret = (Integer) json.get("resultCode");
			if(200==ret){
				DataUtil.getToast("邀请成功");
				finish();
			}else{
				String err = json.isNull("errorInfo") ? null : json.getString("errorInfo");
				if(err!=null){
					DataUtil.getToast(err);
				}else{
					DataUtil.getToast("邀请失败");
				}
			}
		} catch (Exception e) {
			// A reply that cannot be parsed is only logged: no toast is shown and the screen stays
			// open.
			e.printStackTrace();
		}
		}

	@Override
	public void onRequstCancelled() {
		finish();
	}

}
