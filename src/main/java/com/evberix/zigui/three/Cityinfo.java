/*
 * Fixed pair of an ID and a display name; the picker looks up child lists by this ID and shows the
 * name.
 */
package com.evberix.zigui.three;

/**
 * 考勤类别选择器里的一项（id 与名称）
 */
public class Cityinfo {

	private String id;
	private String name;

	public Cityinfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
