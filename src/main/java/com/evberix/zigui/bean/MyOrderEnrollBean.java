/*
 * Enrollment detail response: order ID and time, the courseware's name, master and time, and the
 * needed and current head counts. The counts are strings, so they must be parsed before any
 * arithmetic.
 */
package com.evberix.zigui.bean;

/**
 * 报名详情
 */
public class MyOrderEnrollBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String orderID;
	private String orderTime;
	private String coursewareName;
	private String coursewareMaster;
	private String coursewareTime;
	private String needPeopleNum;
	private String curPeopleNum;

	public String getOrderID() {
		return orderID;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getCoursewareName() {
		return coursewareName;
	}

	public String getCoursewareMaster() {
		return coursewareMaster;
	}

	public String getCoursewareTime() {
		return coursewareTime;
	}

	public String getNeedPeopleNum() {
		return needPeopleNum;
	}

	public String getCurPeopleNum() {
		return curPeopleNum;
	}
}
