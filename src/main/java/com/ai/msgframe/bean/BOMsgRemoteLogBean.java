/*
 * Serializable record passed to IMsgRemoteLogInterface.work. Every field is a String, so message
 * content and exception details must already be text when they are set.
 */
package com.ai.msgframe.bean;

import java.io.Serializable;

/**
 * 统一日志中心消息日志
 * 
 */
public class BOMsgRemoteLogBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Accessor names follow the underscore field names, such as getMsg_id and setMsg_id, and no
	 * mapping is done between them.
	 */
	private String msg_id;

	private String msg_destination;

	private String msg_type;

	/**
	 * Exception text for the logged message. It can stay null when no failure is being reported.
	 */
	private String exception_info;

	private String msg_content;

	private String msg_center;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_destination() {
		return msg_destination;
	}

	public void setMsg_destination(String msg_destination) {
		this.msg_destination = msg_destination;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getException_info() {
		return exception_info;
	}

	public void setException_info(String exception_info) {
		this.exception_info = exception_info;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getMsg_center() {
		return msg_center;
	}

	public void setMsg_center(String msg_center) {
		this.msg_center = msg_center;
	}
}
