package com.evberix.zigui.bean;

/**
 * 支付参数
 */
public class PayParam extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String payParam;

	public String getPayParam() {
		return payParam;
	}
}
