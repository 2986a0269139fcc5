package com.evberix.zigui.bean;

/**
 * 服务器返回的联系人
 */
public class UserEntity {

	private String userName;
	private String nickName;
	private String cellphone;
	private String userIconURL;

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getUserIconURL() {
		return userIconURL;
	}
}
