/*
 * Records one failed consumption with its raw content, center, topic and exception text.
 */
package com.ai.msgframe.dao.interfaces;

import com.ai.msgframe.exception.MsgFrameClientException;

/**
 * 消费异常消息表DAO
 * 
 */
public interface IMsgConsumerExceptionDAO {

	public void saveException(String msgId, String jmsMessageId, byte[] msgContent, String centerName, String topic, String excep)
			throws MsgFrameClientException;

}
