package com.evberix.zigui.core;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.bean.User;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.LocalUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用：保存登录的用户、打开的界面、聊天账号
 */
public class CCApplication extends Application {

	public static CCApplication app;

	private static final String PREF_NAME = "chat_login";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";

	// 登录的用户
	private MemberBean member;
	// 打开的界面
	private List<Activity> activityList = new ArrayList<Activity>();
	// 通讯录
	private Map<String, User> contactList;
	// 头像地址
	private String userIcon;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(DataUtil.getImageLoaderOptions()).build());
	}

	public static CCApplication getInstance() {
		return app;
	}

	public void setMember(MemberBean member) {
		this.member = member;
	}

	public MemberBean getMemberInfo() {
		return member;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有打开的界面
	 */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		member = null;
		LocalUtil.clearData();
		setUserName(null);
		setPassword(null);
	}

	public String getUserName() {
		return getPrefs().getString(PREF_USERNAME, null);
	}

	public void setUserName(String username) {
		savePref(PREF_USERNAME, username);
	}

	public String getPassword() {
		return getPrefs().getString(PREF_PASSWORD, null);
	}

	public void setPassword(String password) {
		savePref(PREF_PASSWORD, password);
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREF_NAME, MODE_PRIVATE);
	}

	private void savePref(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}
}
