/*
 * Builds a consumer for one configured cluster, and throws MsgFrameClientException when it cannot
 * be built.
 */
package com.ai.msgframe.adapt;

import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IMsgForConsumer;

/**
 * 消费者工厂接口
 * 
 */
public interface IMsgConsumerFactory {

	public IMsgForConsumer createConsumer(Cluster config) throws MsgFrameClientException;

}
