package com.evberix.zigui.bean;

/**
 * 发布通知 / 作业的返回
 */
public class PutNoticeBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String msgID;
	private String workID;

	public String getMsgID() {
		return msgID;
	}

	public String getWorkID() {
		return workID;
	}
}
