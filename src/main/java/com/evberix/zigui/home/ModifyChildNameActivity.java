/*
 * Shows the parent-message layout with its information view hidden, then at creation posts a JSON
 * body of userID, childID and newName to the service path in http_url. The reply comes back
 * through getMessage, which parses it as a BaseBean and shows the server's error text when the
 * result code is not 200.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyChildNameActivity extends BaseActivity{
	static String TAG = "http ret";
	private BaseBean ret;
	private ListView lv;
	/**
	 * Relative service path given to model.queryPost.
	 */
	private final String http_url = "/myInfoservice/getMyMsg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_message);
	
		initDatas();
		initView();
		Log.d(TAG, "http ret is " + "ParentsMsgActivity ");
		// The arguments are fixed literals, so each creation sends the same user, child and name
		// values.
		httpBusiInerface("3", "003","lkdcom");
	}

	private void initDatas() {
		
	}

	private void initView() {
		// Hides the information block so that only the list view is visible.
		findViewById(R.id.parent_message_information).setVisibility(View.GONE);
		lv=(ListView)findViewById(R.id.parent_message_listview);
	}

	private void initEvents() {

	}

	private boolean Validate() {
		return true;
	}

	private void httpBusiInerface(String userID, String childID,String newName) {
		// Validate always returns true, so only the isLoading check below can stop the post.
		if (Validate()) {
			Log.d(TAG, "userID " + userID);
			Log.d(TAG, "newName "+newName);
			JSONObject json = new JSONObject();
			try {
				json.put("userID", userID);
				json.put("childID", childID);
				json.put("newName", newName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Skips the post while an earlier request is still loading, so the request is not sent
			// twice.
			if (!isLoading()) {
				model.queryPost(http_url, json);
			}

		}

	}

	@Override
	protected void getMessage(String data) {
		Log.d(TAG, "http ret is: " + data);
		ret = JsonUtils.fromJson(data, BaseBean.class);
		Log.d(TAG, "http ret is " + ret.getResultCode());
		// A result code of 200 counts as success and shows nothing; any other code toasts the
		// server's errorInfo.
		if (ret.getResultCode() != 200) {
			DataUtil.getToast(ret.getErrorInfo());
		}
	}
}
