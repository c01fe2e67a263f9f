/*
 * Declares how a consumer configuration is turned into the store for ordered-message records;
 * creating it may fail with a client exception.
 */
package com.ai.msgframe.consumer.factory;

import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.consumer.interfaces.IConsumerOrderMsgInterface;
import com.ai.msgframe.exception.MsgFrameClientException;

/**
 * 消费者顺序消息持久化类工厂
 * 
 * 
 */
public interface IMsgConsumerOrderFactory {

	public IConsumerOrderMsgInterface createConsumerOrder(MfConfig mfConfig) throws MsgFrameClientException;

}
