package com.ai.msgframe.bean;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 已消费顺序消息
 * 
 */
public class BOMsgConsumptionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long msgId;

	private String jmsCorrelationId;

	private String jmsMessageId;

	private byte[] msgContect;

	private String state;

	private Timestamp createDate;

	private Timestamp consumerDate;

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getJmsCorrelationId() {
		return jmsCorrelationId;
	}

	public void setJmsCorrelationId(String jmsCorrelationId) {
		this.jmsCorrelationId = jmsCorrelationId;
	}

	public String getJmsMessageId() {
		return jmsMessageId;
	}

	public void setJmsMessageId(String jmsMessageId) {
		this.jmsMessageId = jmsMessageId;
	}

	public byte[] getMsgContect() {
		return msgContect;
	}

	public void setMsgContect(byte[] msgContect) {
		this.msgContect = msgContect;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Timestamp getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	}

	public Timestamp getConsumerDate() {
		return consumerDate;
	}

	public void setConsumerDate(Timestamp consumerDate) {
		this.consumerDate = consumerDate;
	}
}
