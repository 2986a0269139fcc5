package com.evberix.zigui.bean;

import java.util.List;

/**
 * 家长个人信息
 */
public class PersonalInfoBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String userIconURL;
	private String userPhone;
	private String userMail;
	private List<Child> childList;

	public String getUserIconURL() {
		return userIconURL;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserMail() {
		return userMail;
	}

	public List<Child> getChildList() {
		return childList;
	}
}
