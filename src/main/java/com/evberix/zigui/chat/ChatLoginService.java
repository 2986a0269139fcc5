/*
 * Background service that signs the current member in to the Easemob chat server and then
 * downloads the member's class contacts. The contacts are cached in the application object and
 * also replace the local contact table. Each start runs refeshLogin, which logs in and calls
 * queryContacts on a new thread. If a load is already running, the start instead clears canRun so
 * the running pipeline's steps return early, and sets refesh so queryContacts restarts the cycle
 * when it ends. Failed logins and failed contact requests each retry after five seconds.
 */
package com.evberix.zigui.chat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.evberix.zigui.bean.ClassContacts;
import com.evberix.zigui.bean.Classes;
import com.evberix.zigui.bean.MemberBean;
import com.evberix.zigui.bean.User;
import com.evberix.zigui.bean.UserEntity;
import com.evberix.zigui.bean.UserPojo;
import com.evberix.zigui.core.CCApplication;
import com.evberix.zigui.dao.UserDao;
import com.evberix.zigui.utils.DataUtil;
import com.evberix.zigui.utils.HttpHelper;
import com.evberix.zigui.utils.JsonUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatLoginService extends Service {

	private UserPojo userPojo;

	/**
	 * Cleared to abort the contact pipeline, since queryContacts, parseContactData, fillContact
	 * and saveContact each check it before working. It is static, so every instance shares it.
	 */
	public static volatile boolean canRun = true;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// refeshLogin's thread sets isLoading before it logs in, and queryContacts clears it at
		// the end. A start that arrives in that window only flags a refresh.
		if(isLoading){
			canRun = false;
			refesh = true;
		}else{
			refeshLogin();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void login(){
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Set when a start arrives during a load, checked when queryContacts finishes, and cleared by
	 * refeshLogin.
	 */
	private volatile boolean refesh = false;

	/**
	 * Retry for login failures: waits five seconds, then forces a login with the stored member's
	 * credentials. onError starts it again, so a persistent error repeats every five seconds.
	 */
	private Runnable reLoginRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MemberBean memberBean = CCApplication.getInstance().getMemberInfo();
			if (memberBean != null) {
				LoginEmob(memberBean.getHxUseruame(), memberBean.getHxPassword(),true);
			}
		}
	};
	
	/**
	 * Signs in to the chat server. With constraint false, the call returns early once both a user
	 * name and a password are stored in the application. On success the pair is stored. An empty
	 * username or password shows a toast instead of attempting a login.
	 */
	public void LoginEmob(final String username, final String password,boolean constraint) {
		// 非强制登录且已保存登录信息时不再登录
		if (!constraint && null != CCApplication.getInstance().getUserName()
				&& null != CCApplication.getInstance().getPassword()) {
			return;
		}
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
			EMChatManager.getInstance().login(username, password,new EMCallBack() {//回调  
				@Override
				public void onSuccess() {
					CCApplication.getInstance().setUserName(username);
					CCApplication.getInstance().setPassword(password);
				}

				@Override
				public void onProgress(int progress, String status) {
					
				}

				@Override
				public void onError(int code, String message) {
					Log.d("jiang", "onError  " + code + "  " + message);
					// Clearing the password means the next non-forced LoginEmob call logs in again
					// instead of returning early.
					CCApplication.getInstance().setPassword(null);
					new Thread(reLoginRunnable).start();
				}
			});
		}else {
			DataUtil.getToast("账号信息有误，请联系管理员");
		}
	}

	protected volatile boolean isLoading = false;

	private List<User> newContactList;

	/**
	 * Builds newContactList from userPojo. For each class it adds one group entry (group 1) when
	 * the class has a group ID, then one entry per contact (group 0) tagged with the class ID and
	 * name. A contact without a nickname uses its user name as the nick. The same classes also
	 * rebuild the member's class list, and the member is stored back in the application. If
	 * userPojo, its class list or the member info is null, the list is left empty after clear.
	 */
	private void fillContact() {
		if(!canRun) return;
		if (newContactList == null) {
			newContactList = new ArrayList<User>();
		}
		newContactList.clear();
		if (userPojo != null && userPojo.getClassList() != null) {
			MemberBean memberBean = CCApplication.getInstance().getMemberInfo();
			if (memberBean != null) {
				Classes aClass;
				List<Classes> contactClassList = new ArrayList<Classes>();
				for (ClassContacts classContacts : userPojo.getClassList()) {
					aClass = new Classes();
					aClass.setClassID(classContacts.getClassID());
					aClass.setClassName(classContacts.getClassName());
					aClass.setGradeName(classContacts.getGradeName());
					aClass.setIsAdviser(classContacts.getIsAdviser());
					contactClassList.add(aClass);
					if (!DataUtil.isNull(classContacts.getGroupID())) {
						User groupUser = new User();
						groupUser.setUsername(classContacts.getGroupID());
						groupUser.setNick(classContacts.getGroupName());
						groupUser.setClassID(classContacts.getClassID());
						groupUser.setClassName(classContacts.getClassName());
						groupUser.setGroup(1);
						newContactList.add(groupUser);
					}
					for (UserEntity contacts : classContacts.getContactsList()) {
						User user = new User();
						String username = contacts.getUserName();
						user.setUsername(username);
						if(!DataUtil.isNullorEmpty(contacts.getNickName())){
							user.setNick(contacts.getNickName());
						}else{
							user.setNick(username);
						}
						user.setCellphone(contacts.getCellphone());
						user.setAvatar(contacts.getUserIconURL());
						user.setClassID(classContacts.getClassID());
						user.setClassName(classContacts
								.getClassName());
						user.setGroup(0);
						// In classes whose isMain is 0, contacts keep their details but get an
						// empty user name.
						if (classContacts.getIsMain() == 0) {
							user.setUsername("");
						}
						newContactList.add(user);
					}
				}
				if (memberBean != null) {
					memberBean.setContactClassList(contactClassList);
					CCApplication.app.setMember(memberBean);
				}
			}

		}
	}

	/**
	 * Keys the in-memory map by user name, so duplicate names keep only the last entry. For
	 * example, all blanked contacts from non-main classes collapse into one "" entry, while the
	 * database still receives the full list. Old rows are deleted before the save.
	 */
	private void saveContact() {
		if(!canRun) return;
		Map<String, User> userlist = new HashMap<String, User>();
		for (User user : newContactList) {
			userlist.put(user.getUsername(), user);
		}
		// 存入内存
		CCApplication.getInstance().setContactList(userlist);

		UserDao dao = new UserDao(this);
		// 删除数据库旧数据
		dao.deleteAllContact();
		// 存入数据库
		synchronized (newContactList) {
			dao.saveContactList(newContactList);
		}
	}
	
	/**
	 * Posts the user name, user ID and app version as JSON, then hands the reply to
	 * parseContactData. Any HTTP or JSON failure is printed and leaves retjson null, which counts
	 * as a failed request. isLoading is cleared even when canRun skipped the request, and a
	 * pending refresh then restarts the whole login cycle.
	 */
	private void queryContacts(final String userName, final String userID) {
		isLoading = true;
		if(canRun) {
			// 参数
			JSONObject jparm = new JSONObject();
			try {
				jparm.put("userName", userName);
				jparm.put("userID", userID);
				jparm.put("version",getCurVersion());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String retjson = null;
			try {
				retjson = HttpHelper.httpPostJson(
						"http://manager.example:8093/ws/guiyouservice/getAllContacts", jparm);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parseContactData(retjson);
		}
		isLoading = false;
		// 加载期间收到刷新请求时重新登录
		if (refesh) {
			refeshLogin();
		}
	}

	/**
	 * A non-null reply is deserialized into userPojo. Result code 200 fills and saves the
	 * contacts, and any other code shows the server's error text. A null reply schedules a query
	 * retry after five seconds, unless a refresh is pending. That retry is also skipped if another
	 * load has started by then.
	 */
	private void parseContactData(String resp) {
		if(!canRun) return;
		if (resp != null) {
			userPojo = JsonUtils.fromJson(resp, UserPojo.class);
			if (userPojo.getResultCode() != 200) {
				DataUtil.getToast(userPojo.getErrorInfo());
			} else {
				fillContact();
				saveContact();
			}
		}else{
			if(!refesh){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						MemberBean memberBean = CCApplication.getInstance()
								.getMemberInfo();
						if(memberBean!=null && !isLoading){
							queryContacts(memberBean.getHxUseruame(), memberBean.getUserID());
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Resets the abort and refresh flags. It then, on a new thread, makes a non-forced login and
	 * queries contacts for the stored member. Without member info nothing runs and isLoading stays
	 * false.
	 */
	private void refeshLogin(){
		canRun = true;
		refesh = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MemberBean memberBean = CCApplication.getInstance()
						.getMemberInfo();
				if(memberBean!=null){
					isLoading = true;
					LoginEmob(memberBean.getHxUseruame(), memberBean.getHxPassword(),false);
					queryContacts(memberBean.getHxUseruame(), memberBean.getUserID());
				}
			}
		}).start();
	}
	
	/**
	 * Reads the "Version" property from the ver.cfg asset. If the asset cannot be opened or
	 * loaded, it returns "100" instead.
	 */
	public String getCurVersion() {
		Properties props = new Properties();
		String ver = "100";
		try {
			InputStream inputStream = getAssets().open("ver.cfg");
			props.load(inputStream);
			inputStream.close();
		} catch (FileNotFoundException e) {
			return ver;
		} catch (IOException e) {
			return ver;
		} catch (Exception e) {
			return ver;
		}
		ver = props.get("Version").toString();
		System.out.println("ver is :" + ver);
		return ver;

	}
	
}
