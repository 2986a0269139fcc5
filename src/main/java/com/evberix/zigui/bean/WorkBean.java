package com.evberix.zigui.bean;

import java.util.ArrayList;

/**
 * 作业详情
 */
public class WorkBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String classID;
	private String courseID;
	private String courseName;
	private String courseIcon;
	private String content;
	private String date;
	private String siteUrl;
	private ArrayList<String> picAdress;
	private ArrayList<String> thumbnailPicAdress;

	public String getClassID() {
		return classID;
	}

	public String getCourseID() {
		return courseID;
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseIcon() {
		return courseIcon;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public ArrayList<String> getPicAdress() {
		return picAdress;
	}

	public ArrayList<String> getThumbnailPicAdress() {
		return thumbnailPicAdress;
	}
}
