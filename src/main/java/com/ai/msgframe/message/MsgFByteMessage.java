/*
 * Message variant whose payload is a raw byte array, alongside the inherited msgId.
 */
package com.ai.msgframe.message;

/**
 * 字节消息
 * 
 */
public class MsgFByteMessage extends MsgFMessage {

	private static final long serialVersionUID = 1L;

	private byte[] bytearray;

	public byte[] getBytearray() {
		return bytearray;
	}

	public void setBytearray(byte[] bytearray) {
		this.bytearray = bytearray;
	}
}
