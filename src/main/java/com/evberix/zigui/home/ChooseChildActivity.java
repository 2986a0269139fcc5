/*
 * Lists the logged-in member's children and, when the button is pressed, stores the user and
 * selected child locally, then opens the home web view for that child. The adapter is built from
 * the member's child list, and its getSelect() index is read back into that same list.
 */
package com.evberix.zigui.home;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evberix.zigui.R;
import com.evberix.zigui.adapter.ChoiceChileAdapter;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.core.HomeWebviewActivity;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.widget.MyListView;

public class ChooseChildActivity extends BaseActivity implements View.OnClickListener {
	private MyListView choicechile_title_lv;
	private Button	choicechile_btn_login;
	private ChoiceChileAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_choicechile);
		initView();
		initData();
		initEvents();
	}

	private void initView() {
		choicechile_btn_login = (Button) findViewById(R.id.choicechile_btn_login);
		choicechile_title_lv = (MyListView)findViewById(R.id.choicechile_title_lv);
	}


	private void initData() {
		adapter = new ChoiceChileAdapter(this,
				 CCApplication.app.getMemberInfo().getChildList(),mImageLoader,mOptions);
		choicechile_title_lv.setAdapter(adapter);
	}
		
	private void initEvents() {
		choicechile_btn_login.setOnClickListener(this);
	}

	@Override
	protected void getMessage(String data) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.choicechile_btn_login:
			goHome();
			break;

		default:
			break;
		}

	}
	
	
    private void goHome() {
    	// A failed save only shows a warning; navigation to home still goes ahead.
    	boolean saved = commitUser(CCApplication.app.getMemberInfo().getUserID(),
        		CCApplication.app.getMemberInfo().getChildList().get(adapter.getSelect())
        		.getChildID(),"0");
        if (!saved) {
            DataUtil.getToast("本地化用户信息失败，请检查存储空间是否已满！ ");
        }
        Bundle bundle = new Bundle();
    	// The query carries the user id, the selected child's id and the current app version.
    	String url = "http://manager.school.example:8093/mobileframe.do?method=loginsucceed_m&userid="+CCApplication.app.getMemberInfo().getUserID()+
    			"&childid="+CCApplication.app.getMemberInfo().getChildList().get(adapter.getSelect()).getChildID()+"&version="+getCurVersion();
    	bundle.putString("url", url);
        newActivity(HomeWebviewActivity.class, bundle);
        // Finishing removes the chooser, so back does not return to it.
        finish();
    }
	
}
