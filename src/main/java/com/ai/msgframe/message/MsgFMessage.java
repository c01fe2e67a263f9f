/*
 * Serializable base of the message variants. MessageCovertUtil overwrites msgId after
 * deserializing the body.
 */
package com.ai.msgframe.message;

import java.io.Serializable;

/**
 * 消息框架通用消息
 * 
 */
public class MsgFMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
