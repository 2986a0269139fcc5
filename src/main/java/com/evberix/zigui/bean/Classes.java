/*
 * Serializable class record holding ID, name, grade name and adviser flag. Every field has a
 * setter, so instances can also be built in code. SpinnerPopAdapter shows gradeName followed by
 * className.
 */
package com.evberix.zigui.bean;

import java.io.Serializable;

/**
 * 老师的班级
 */
public class Classes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classID;
	private String className;
	private String gradeName;
	private String isAdviser;

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getIsAdviser() {
		return isAdviser;
	}

	public void setIsAdviser(String isAdviser) {
		this.isAdviser = isAdviser;
	}
}
