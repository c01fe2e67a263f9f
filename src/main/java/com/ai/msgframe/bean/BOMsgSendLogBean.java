/*
 * Input record for MsgConsumerSendLogTaskImpl, which reads the id and topic directly and the
 * center name through mfConfig.
 */
package com.ai.msgframe.bean;

import com.ai.msgframe.bean.config.MfConfig;

/**
 * 消费日志
 * 
 */
public class BOMsgSendLogBean {

	/**
	 * When this is null, the send-log task fails and logs an error instead of inserting a row.
	 */
	private MfConfig mfConfig;

	private String msgId;

	private String topic;

	public MfConfig getMfConfig() {
		return mfConfig;
	}

	public void setMfConfig(MfConfig mfConfig) {
		this.mfConfig = mfConfig;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
}
