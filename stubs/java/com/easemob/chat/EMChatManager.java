// Stand-in for the chat manager of the Easemob (环信) chat SDK, which no package registry serves.
// There is no chat service here: a login with a non-empty user name and password succeeds, and
// no message can arrive, so the unread count it holds stays 0.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	public static final int ERROR_INVALID_USER = 1;

	private static EMChatManager instance;

	private int unreadMsgsCount = 0;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(String username, String password, EMCallBack callback) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			callback.onError(ERROR_INVALID_USER, "empty user name or password");
			return;
		}
		callback.onSuccess();
	}

	public int getUnreadMsgsCount() {
		return unreadMsgsCount;
	}
}
