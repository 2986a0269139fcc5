/*
 * Serializable child record with ID, name, avatar URL, school, grade and class name. Only the ID
 * and avatar URL have setters, so the other fields keep whatever reflection-based parsing wrote
 * into them. ChildMember extends it.
 */
package com.evberix.zigui.bean;

import java.io.Serializable;

/**
 * 家长的孩子
 */
public class Child implements Serializable {

	private static final long serialVersionUID = 1L;

	private String childID;
	private String childName;
	private String childIconURL;
	private String schoolName;
	private String gradeName;
	private String childClassName;

	public String getChildID() {
		return childID;
	}

	public void setChildID(String childID) {
		this.childID = childID;
	}

	public String getChildName() {
		return childName;
	}

	public String getChildIconURL() {
		return childIconURL;
	}

	public void setChildIconURL(String childIconURL) {
		this.childIconURL = childIconURL;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getChildClassName() {
		return childClassName;
	}
}
