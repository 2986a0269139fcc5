package com.evberix.zigui.bean;

import java.io.Serializable;

/**
 * 会员的功能权限
 */
public class Rights implements Serializable {

	private static final long serialVersionUID = 1L;

	private String funcKey;

	public String getFuncKey() {
		return funcKey;
	}
}
