package com.evberix.zigui.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evberix.zigui.asynctask.HttpRequestAsyncTask;
import com.evberix.zigui.listener.HttpRequestAsyncTaskListener;
import com.evberix.zigui.utils.Constants;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.ObjCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 界面基类：网络请求、本地用户信息、启动界面
 */
public abstract class BaseActivity extends Activity {

	// 本地保存的用户ID、孩子ID、班级ID
	private static final String USER_FILE = Constants.CACHE_PATH + "user.obj";
	// 离线显示用的姓名和电话
	private static final String PREF_NAME = "user_info";

	protected HttpModel model = new HttpModel();
	// 请求进行中
	protected boolean isLoading = false;
	// 最近一次请求的类型
	protected int action;
	protected Handler handler = new Handler();
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions = DataUtil.getImageLoaderOptions();

	/**
	 * 收到 model.queryPost 的返回数据
	 */
	protected abstract void getMessage(String data);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CCApplication.getInstance().removeActivity(this);
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 请求服务器，返回数据交给 getMessage
	 */
	protected class HttpModel implements HttpRequestAsyncTaskListener {

		public void queryPost(String url, JSONObject json) {
			isLoading = true;
			new HttpRequestAsyncTask(json, this, BaseActivity.this).execute(url);
		}

		@Override
		public void onRequstComplete(String result) {
			isLoading = false;
			getMessage(result);
		}

		@Override
		public void onRequstCancelled() {
			isLoading = false;
		}
	}

	public void newActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 本地保存用户ID、孩子ID、班级ID
	 * @return 是否保存成功
	 */
	public boolean commitUser(String userID, String childID, String classID) {
		ObjCache.create(new String[] { userID, childID, classID }, USER_FILE);
		return new File(USER_FILE).exists();
	}

	private String getSavedUser(int index) {
		Object obj = ObjCache.get(USER_FILE);
		if (obj instanceof String[]) {
			return ((String[]) obj)[index];
		}
		return null;
	}

	public String getUserID() {
		return getSavedUser(0);
	}

	public String getChildID() {
		return getSavedUser(1);
	}

	public String getTeacherClassID() {
		return getSavedUser(2);
	}

	/**
	 * 保存老师或家长的姓名和电话
	 */
	public void commitUserNameAndPhone(boolean teacher, String name, String phone) {
		String role = teacher ? "teacher" : "parent";
		getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
				.putString(role + "_name", name)
				.putString(role + "_phone", phone).commit();
	}

	public String getUserName(boolean teacher) {
		return getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(
				(teacher ? "teacher" : "parent") + "_name", null);
	}

	public String getUserPhone(boolean teacher) {
		return getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(
				(teacher ? "teacher" : "parent") + "_phone", null);
	}

	/**
	 * 版本号，读取 assets/ver.cfg
	 */
	public String getCurVersion() {
		Properties props = new Properties();
		try {
			InputStream inputStream = getAssets().open("ver.cfg");
			props.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			return "100";
		}
		return props.getProperty("Version", "100");
	}
}
