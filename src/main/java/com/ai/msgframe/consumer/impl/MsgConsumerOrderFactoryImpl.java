/*
 * Chooses the ordered-message store from the configured order storage. "db" gives the
 * database-backed store, "cache" gives null, and any other value, including null, throws.
 */
package com.ai.msgframe.consumer.impl;

import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.consumer.factory.IMsgConsumerOrderFactory;
import com.ai.msgframe.consumer.interfaces.IConsumerOrderMsgInterface;
import com.ai.msgframe.exception.MsgFrameClientException;

/**
 * 消费者顺序消息持久化类工厂
 * 
 * 
 */
public class MsgConsumerOrderFactoryImpl implements IMsgConsumerOrderFactory {

	@Override
	public IConsumerOrderMsgInterface createConsumerOrder(MfConfig mfConfig) throws MsgFrameClientException {
		if ("db".equals(mfConfig.getOrderStorage())) {
			return new ConsumerOrderMsgImpl();
		} else if ("cache".equals(mfConfig.getOrderStorage())) {
			// Callers must handle a null store when the setting is "cache".
			return null;
		} else {
			throw new MsgFrameClientException("初始化消费端的顺序消息持久化类异常");
		}
	}

}
