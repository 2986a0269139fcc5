/*
 * Response for the "my" page: total message, enroll and collect counts, new-message count, the
 * user's name, phone and avatar URL, and a ChildMember list of the kind ChildMyAdapter displays.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * “我的”页面信息
 */
public class MyInfoBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int allMsgNum;
	private int allEnrollNum;
	private int allCollectNum;
	private int newMsgNum;
	private String userName;
	private String userPhone;
	private String userIconURL;
	private List<ChildMember> childList;

	public int getAllMsgNum() {
		return allMsgNum;
	}

	public int getAllEnrollNum() {
		return allEnrollNum;
	}

	public int getAllCollectNum() {
		return allCollectNum;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserIconURL() {
		return userIconURL;
	}

	public List<ChildMember> getChildList() {
		return childList;
	}
}
