/*
 * Serializable object with a single field, used as a payload for object messages.
 */
package com.ai.msgframe.test;

import java.io.Serializable;

/**
 * 测试消息对象
 * 
 */
public class TestObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String a;

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}
}
