/*
 * Checked exception for the framework. The coded constructors build the message as the code, a
 * colon, and then the text.
 */
package com.ai.msgframe.exception;

/**
 * 消息框架客户端异常，给出编码时消息中带有编码
 * 
 */
public class MsgFrameClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public MsgFrameClientException(String msg) {
		super(msg);
	}

	public MsgFrameClientException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public MsgFrameClientException(String code, String msg) {
		super(code + ":" + msg);
	}

	public MsgFrameClientException(ExceptionCodeEnum code) {
		// For R90000, the message becomes "R90000:" followed by that constant's text.
		this(code.name(), code.getMessage());
	}
}
