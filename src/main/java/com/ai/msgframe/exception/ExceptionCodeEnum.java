/*
 * Error codes with their text. The constant's name serves as the code in MsgFrameClientException
 * messages.
 */
package com.ai.msgframe.exception;

/**
 * 消息框架异常编码
 * 
 */
public enum ExceptionCodeEnum {

	R90000("集群类型配置错误，只支持activemq和rocketmq");

	private final String message;

	ExceptionCodeEnum(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
