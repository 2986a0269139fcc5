package com.evberix.zigui.bean;

/**
 * 可选套餐
 */
public class SelectPackage {

	private String productName;
	private String productDescription;
	private String amount;
	private String validityDateType;

	public String getProductName() {
		return productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getAmount() {
		return amount;
	}

	public String getValidityDateType() {
		return validityDateType;
	}
}
