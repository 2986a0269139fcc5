/*
 * Order row for payment records: OrderResult plus order time and state, where
 * PaymentRecordsAdapter treats "0" as unpaid.
 */
package com.evberix.zigui.bean;

/**
 * 缴费记录里的一条订单
 */
public class OrderInfoResult extends OrderResult {

	private static final long serialVersionUID = 1L;

	private String orderTime;
	private String state;

	public String getOrderTime() {
		return orderTime;
	}

	public String getState() {
		return state;
	}
}
