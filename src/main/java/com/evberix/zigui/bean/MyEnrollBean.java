/*
 * Response holding enrollList and enrollListNum, a count sent separately that is not derived from
 * the list size.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * 我的报名 / 我的收藏列表
 */
public class MyEnrollBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int enrollListNum;
	private List<MyEnroll> enrollList;

	public int getEnrollListNum() {
		return enrollListNum;
	}

	public List<MyEnroll> getEnrollList() {
		return enrollList;
	}
}
