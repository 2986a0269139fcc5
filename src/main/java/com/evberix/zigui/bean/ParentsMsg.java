package com.evberix.zigui.bean;

/**
 * 一条消息或通知
 */
public class ParentsMsg {

	private String msgID;
	private String msgType;
	private String typeID;
	private String msgTitle;
	private String msgText;
	private String msgDate;
	private String read;
	private String studentName;

	public String getMsgID() {
		return msgID;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getTypeID() {
		return typeID;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgText() {
		return msgText;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public String getRead() {
		return read;
	}

	public String getStudentName() {
		return studentName;
	}
}
