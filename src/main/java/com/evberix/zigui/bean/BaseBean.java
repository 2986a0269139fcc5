/*
 * Common base for server responses, holding the result code and the error text. Several beans here
 * extend it, and its fields are filled only by reflection.
 */
package com.evberix.zigui.bean;

import java.io.Serializable;

/**
 * 服务器返回的基础结果：resultCode 为 200 表示成功，否则 errorInfo 为错误信息
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int resultCode;
	private String errorInfo;

	public int getResultCode() {
		return resultCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
