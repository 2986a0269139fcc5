package com.evberix.zigui.bean;

import java.io.Serializable;

/**
 * 订单里的产品
 */
public class ProductResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String price;

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
