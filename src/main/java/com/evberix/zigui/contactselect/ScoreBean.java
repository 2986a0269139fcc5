package com.evberix.zigui.contactselect;

import com.evberix.zigui.bean.BaseBean;

import java.util.List;

public class ScoreBean extends BaseBean{
	
	private List<ScoreChild> childList;

	public List<ScoreChild> getClassChildList() {
		return childList;
	}

	public void setClassChildList(List<ScoreChild> childList) {
		this.childList = childList;
	}

}
