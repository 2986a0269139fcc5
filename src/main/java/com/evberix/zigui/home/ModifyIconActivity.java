/*
 * Opens the image picker as soon as the screen is created, with checkboxes hidden. When the picker
 * returns successfully, it uploads the first chosen path with HttpMultipartPost for the current
 * user. getMessage is left empty, so replies through the shared model are ignored.
 */
package com.evberix.zigui.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evberix.zigui.R;
import com.evberix.zigui.bean.BaseBean;
import com.evberix.zigui.core.BaseActivity;
import com.evberix.zigui.imageselect.SelectImageActivity;

import java.util.ArrayList;

import putFileby.HttpMultipartPost;

public class ModifyIconActivity extends BaseActivity {
	static String TAG = "http ret";
	private BaseBean ret;
	
	private final String http_url = "/myInfoservice/updatePicture";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	
		initDatas();
		initView();
		Log.d(TAG, "http ret is " + "ModifyIconActivity ");
Intent intent = new Intent(this, SelectImageActivity.class);
		
		intent.putExtra("is_show_checkbox", false);
		// Request code 200 must match the case in onActivityResult, or the picked image is never
		// uploaded.
		startActivityForResult(intent, 200);
	 
	}
	
	/**
	 * 得到上传到服务器的图片
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, or any result other than RESULT_OK, is ignored and nothing is
		// uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				getPhotos(data);
				break;
			default:
				break;
			}
		}
	}
	
	private void getPhotos(Intent data){
		// Expects the picker to return its paths under the "pic_paths" extra, and only the first
		// path is used.
		ArrayList<String> list = data.getExtras().getStringArrayList("pic_paths");
		
		// Passes "1", the current user id and the first path to the upload task, which runs
		// through execute().
		HttpMultipartPost imagepost = new HttpMultipartPost(this, 
				"1", getUserID(), list.get(0), "http://manager.school-portal.example:8093/ws/upload/uploadFile");
		imagepost.execute();
	}

	private void initDatas() {
		
	}

	private void initView() {
	}

	private void initEvents() {

	}

	private boolean Validate() {
		return true;
	}

	@Override
	protected void getMessage(String msg) {
		
	}
}
