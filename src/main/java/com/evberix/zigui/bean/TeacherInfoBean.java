package com.evberix.zigui.bean;

/**
 * 教师个人信息
 */
public class TeacherInfoBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String userIconURL;
	private String userJob;
	private String userMail;
	private String userPhone;
	private String bankCard;

	public String getUserName() {
		return userName;
	}

	public String getUserIconURL() {
		return userIconURL;
	}

	public String getUserJob() {
		return userJob;
	}

	public String getUserMail() {
		return userMail;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getBankCard() {
		return bankCard;
	}
}
