/*
 * Response wrapping the OrderInfoResult rows that PaymentRecordsAdapter lists.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * 缴费记录
 */
public class OrderListResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private List<OrderInfoResult> orderList;

	public List<OrderInfoResult> getOrderList() {
		return orderList;
	}
}
