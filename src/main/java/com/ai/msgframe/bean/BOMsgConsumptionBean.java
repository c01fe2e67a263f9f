/*
 * Row of the consumed ordered-message table, holding every inherited field plus the time the
 * message was consumed.
 */
package com.ai.msgframe.bean;

import java.sql.Timestamp;

/**
 * 已消费顺序消息：未消费顺序消息加消费时间
 * 
 */
public class BOMsgConsumptionBean extends BOMsgNonConsumptionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Read from CONSUMER_DATE as the seventh result column. It is null on a fresh bean until it is
	 * set.
	 */
	private Timestamp consumerDate;

	public Timestamp getConsumerDate() {
		return consumerDate;
	}

	public void setConsumerDate(Timestamp consumerDate) {
		this.consumerDate = consumerDate;
	}
}
