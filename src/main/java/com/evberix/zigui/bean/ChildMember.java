/*
 * A Child plus a membership end date, which ChildMyAdapter shows as given.
 */
package com.evberix.zigui.bean;

/**
 * “我的”页面里的孩子及其会员到期日
 */
public class ChildMember extends Child {

	private static final long serialVersionUID = 1L;

	private String endDate;

	public String getEndDate() {
		return endDate;
	}
}
