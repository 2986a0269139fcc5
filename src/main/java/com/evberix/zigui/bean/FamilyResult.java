/*
 * One joined family member: user ID, name, phone, and the state both as a raw value and as the
 * display text stateString.
 */
package com.evberix.zigui.bean;

/**
 * 已加入的亲友
 */
public class FamilyResult {

	private String familyUserID;
	private String name;
	private String cellphone;
	private String state;
	private String stateString;

	public String getFamilyUserID() {
		return familyUserID;
	}

	public String getName() {
		return name;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getState() {
		return state;
	}

	public String getStateString() {
		return stateString;
	}
}
