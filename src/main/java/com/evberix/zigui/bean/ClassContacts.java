/*
 * One class with its grade, adviser flag, group ID and name, and its contact users. isAdviser is a
 * String while isMain is an int, so checks against them must use the matching type.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * 一个班级的联系人
 */
public class ClassContacts {

	private String classID;
	private String className;
	private String gradeName;
	private String isAdviser;
	private int isMain;
	private String groupID;
	private String groupName;
	private List<UserEntity> contactsList;

	public String getClassID() {
		return classID;
	}

	public String getClassName() {
		return className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getIsAdviser() {
		return isAdviser;
	}

	public int getIsMain() {
		return isMain;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<UserEntity> getContactsList() {
		return contactsList;
	}
}
