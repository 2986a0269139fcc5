package com.evberix.zigui.bean;

import java.util.List;

/**
 * 通讯录：各班级的联系人
 */
public class UserPojo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private List<ClassContacts> classList;

	public List<ClassContacts> getClassList() {
		return classList;
	}
}
