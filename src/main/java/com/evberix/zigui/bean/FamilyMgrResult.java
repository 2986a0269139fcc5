/*
 * Family package response: state, end date, haveDate, recharge amount and description, all kept as
 * strings exactly as received. The result code and error text come from BaseBean.
 */
package com.evberix.zigui.bean;

/**
 * 家庭包信息
 */
public class FamilyMgrResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String familyState;
	private String endDate;
	private String haveDate;
	private String rechargeMoney;
	private String description;

	public String getFamilyState() {
		return familyState;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getHaveDate() {
		return haveDate;
	}

	public String getRechargeMoney() {
		return rechargeMoney;
	}

	public String getDescription() {
		return description;
	}
}
