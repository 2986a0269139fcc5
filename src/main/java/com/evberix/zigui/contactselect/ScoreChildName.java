package com.evberix.zigui.contactselect;

/**
 * 一门学科
 */
public class ScoreChildName {

	private String courseId;
	private String courseName;

	public String getCourseId() {
		return courseId;
	}

	public String getCourseName() {
		return courseName;
	}
}
