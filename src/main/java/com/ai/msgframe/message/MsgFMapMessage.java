/*
 * Message variant with an untyped Map payload. Its entries must be serializable for the message to
 * serialize.
 */
package com.ai.msgframe.message;

import java.util.Map;

/**
 * Map消息
 * 
 */
public class MsgFMapMessage extends MsgFMessage {

	private static final long serialVersionUID = 1L;

	private Map mapmessage;

	public Map getMapmessage() {
		return mapmessage;
	}

	public void setMapmessage(Map mapmessage) {
		this.mapmessage = mapmessage;
	}
}
