/*
 * Holds a list of ScoreChild entries alongside whatever BaseBean carries, exposed through a plain
 * getter and setter.
 */
package com.evberix.zigui.contactselect;

import com.evberix.zigui.bean.BaseBean;

import java.util.List;

public class ScoreBean extends BaseBean{
	
	private List<ScoreChild> childList;

	public List<ScoreChild> getChildList() {
		return childList;
	}

	public void setChildList(List<ScoreChild> childList) {
		this.childList = childList;
	}

}
