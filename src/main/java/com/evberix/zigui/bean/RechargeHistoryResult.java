package com.evberix.zigui.bean;

import java.util.List;

/**
 * 关注家庭：亲友与申请
 */
public class RechargeHistoryResult extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String familyState;
	private int familyNum;
	private List<FamilyResult> familyList;
	private List<ApplyJoinResult> applyJoinList;

	public String getFamilyState() {
		return familyState;
	}

	public int getFamilyNum() {
		return familyNum;
	}

	public void setFamilyNum(int familyNum) {
		this.familyNum = familyNum;
	}

	public List<FamilyResult> getFamilyList() {
		return familyList;
	}

	public List<ApplyJoinResult> getApplyJoinList() {
		return applyJoinList;
	}
}
