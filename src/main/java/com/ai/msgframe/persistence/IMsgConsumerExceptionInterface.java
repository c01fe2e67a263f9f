/*
 * Persists a message whose consumption failed, together with both ids, its topic and the exception
 * text.
 */
package com.ai.msgframe.persistence;

import com.ai.msgframe.message.MsgFMessage;

/**
 * 消息消费异常持久化接口
 * 
 */
public interface IMsgConsumerExceptionInterface {

	public void saveException(String msgId, String jmsMessageId, MsgFMessage message, String topic, String excep) throws Exception;

}
