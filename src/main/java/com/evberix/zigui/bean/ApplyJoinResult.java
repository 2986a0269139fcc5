/*
 * Read-only record of one join request: apply ID, name and phone. With no setters or constructor,
 * its fields can only be filled by reflection, such as a JSON mapper.
 */
package com.evberix.zigui.bean;

/**
 * 申请加入的亲友
 */
public class ApplyJoinResult {

	private String applyID;
	private String name;
	private String cellphone;

	public String getApplyID() {
		return applyID;
	}

	public String getName() {
		return name;
	}

	public String getCellphone() {
		return cellphone;
	}
}
