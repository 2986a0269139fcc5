/*
 * One entry in the enroll or collect list: order ID and state, student and child identity, and the
 * courseware's ID, name, master, time and icon URL. MyEnrollBean holds these in enrollList.
 */
package com.evberix.zigui.bean;

/**
 * 一条报名或收藏
 */
public class MyEnroll {

	private String orderID;
	private String state;
	private String studentName;
	private String childID;
	private String childName;
	private String coursewareID;
	private String coursewareName;
	private String coursewareMaster;
	private String coursewareTime;
	private String coursewareIconURL;

	public String getOrderID() {
		return orderID;
	}

	public String getState() {
		return state;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getChildID() {
		return childID;
	}

	public String getChildName() {
		return childName;
	}

	public String getCoursewareID() {
		return coursewareID;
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

	public String getCoursewareIconURL() {
		return coursewareIconURL;
	}
}
