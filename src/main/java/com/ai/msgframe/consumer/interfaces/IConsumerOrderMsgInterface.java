/*
 * Contract for keeping ordered-message consumption state in two kinds of record: consumed and not
 * yet consumed. Reads, deletes and moves report MsgFrameClientException, while both save methods
 * report JMSException.
 */
package com.ai.msgframe.consumer.interfaces;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.bean.BOMsgNonConsumptionBean;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.message.MsgFMessage;

import javax.jms.JMSException;

/**
 * 消息消费接口，消息消费者处理消息持久化的接口
 * 
 * 
 */
public interface IConsumerOrderMsgInterface {

	public BOMsgConsumptionBean getConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException;

	public BOMsgNonConsumptionBean getNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException;

	public void saveConsumptionInfo(MsgFMessage msgFMessage, String jmsCorrelationId, String jmsMessageId) throws JMSException;

	public void saveNonConsumptionInfo(MsgFMessage msgFMessage, String jmsCorrelationId, String jmsMessageId) throws JMSException;

	public void deleteConsumptionInfo(String jmsMessageId) throws MsgFrameClientException;

	public void deleteNonConsumptionInfo(String jmsMessageId) throws MsgFrameClientException;

	/**
	 * In the database implementation, this moves the consumed record and then deletes the
	 * unconsumed row with the same message id.
	 */
	public void moveConsumptionInfo(String jmsMessageId) throws MsgFrameClientException;

}
