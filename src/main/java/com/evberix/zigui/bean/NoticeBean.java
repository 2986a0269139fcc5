/*
 * Notice list response: the notice count, the teacher's classes and the messages as ParentsMsg
 * entries.
 */
package com.evberix.zigui.bean;

import java.util.List;

/**
 * 班级通知列表及老师的班级
 */
public class NoticeBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int noticeNum;
	private List<Classes> classList;
	private List<ParentsMsg> msgList;

	public int getNoticeNum() {
		return noticeNum;
	}

	public List<Classes> getClassList() {
		return classList;
	}

	public List<ParentsMsg> getMsgList() {
		return msgList;
	}
}
