/*
 * Writes one row per failed consumption into MSG_CONSUMER_EXCEPTION through DBUtil.
 */
package com.ai.msgframe.dao.impl;

import com.ai.msgframe.dao.interfaces.IMsgConsumerExceptionDAO;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.sql.Timestamp;

/**
 * 消费异常消息表DAO
 * 
 */
public class MsgConsumerExceptionDAOImpl implements IMsgConsumerExceptionDAO {

	@Override
	public void saveException(String msgId, String jmsMessageId, byte[] msgContent, String centerName, String topic, String excep)
			throws MsgFrameClientException {
		// CREATE_DATE comes from the local clock at insert time, not from the message.
		DBUtil.update("INSERT INTO MSG_CONSUMER_EXCEPTION (MSG_ID, JMS_MESSAGE_ID, MSG_CONTENT, CENTER_NAME, TOPIC, EXCEPTION_INFO, CREATE_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", msgId, jmsMessageId, msgContent, centerName, topic, excep, new Timestamp(System.currentTimeMillis()));
	}
}
