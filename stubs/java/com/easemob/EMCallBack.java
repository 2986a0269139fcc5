// Stand-in for the callback interface of the Easemob (环信) chat SDK, which no package registry serves.
// Only the members the app calls.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
