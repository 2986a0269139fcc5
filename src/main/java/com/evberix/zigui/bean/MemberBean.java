/*
 * Login response: user ID, numeric user type, the hxUseruame and hxPassword pair, and the user's
 * children, rights and contact classes. Only contactClassList has a setter, so it is the one list
 * callers can replace after parsing.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * 登录后的会员信息
 */
public class MemberBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String userID;
	private int userType;
	private String hxUseruame;
	private String hxPassword;
	private List<Child> childList;
	private List<Rights> rights;
	private List<Classes> contactClassList;

	public String getUserID() {
		return userID;
	}

	public int getUserType() {
		return userType;
	}

	public String getHxUseruame() {
		return hxUseruame;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public List<Child> getChildList() {
		return childList;
	}

	public List<Rights> getRights() {
		return rights;
	}

	public List<Classes> getContactClassList() {
		return contactClassList;
	}

	public void setContactClassList(List<Classes> contactClassList) {
		this.contactClassList = contactClassList;
	}
}
