/*
 * Order response: order number, recharge time, description, pay money, card and product list.
 * payMoney is a string that PaymentRecordsAdapter shows after a currency sign. OrderInfoResult
 * extends this class for record rows.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * 订单信息
 */
public class OrderResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String orderNo;
	private String rechargeTime;
	private String description;
	private String payMoney;
	private String card;
	private List<ProductResult> productList;

	public String getOrderNo() {
		return orderNo;
	}

	public String getRechargeTime() {
		return rechargeTime;
	}

	public String getDescription() {
		return description;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public String getCard() {
		return card;
	}

	public List<ProductResult> getProductList() {
		return productList;
	}
}
