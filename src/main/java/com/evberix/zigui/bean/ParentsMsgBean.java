package com.evberix.zigui.bean;

import java.util.List;

/**
 * 我的消息列表
 */
public class ParentsMsgBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int msgListNum;
	private List<ParentsMsg> msgList;

	public int getMsgListNum() {
		return msgListNum;
	}

	public List<ParentsMsg> getMsgList() {
		return msgList;
	}
}
