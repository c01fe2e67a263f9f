/*
 * Picks the consumer implementation for a cluster configuration. The cluster type chooses the
 * broker family, and for RocketMQ the parent configuration's consumer type then chooses between
 * the pull consumer and the default one.
 */
package com.ai.msgframe.consumer.factory;

import com.ai.msgframe.adapt.IMsgConsumerFactory;
import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.consumer.activemq.ActiveMQConsumerImpl;
import com.ai.msgframe.consumer.rocketmq.RocketmqConsumerImpl;
import com.ai.msgframe.consumer.rocketmq.RocketmqConsumerPullImpl;
import com.ai.msgframe.exception.ExceptionCodeEnum;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IMsgForConsumer;

/**
 * 消息框架客户端
 * 消费者工厂 <br>
 * 
 */

public class MfConsumerFactory implements IMsgConsumerFactory {

	@Override
	public IMsgForConsumer createConsumer(Cluster config) throws MsgFrameClientException {
		if ("rocketmq".equals(config.getType())) {
			// Any consumer type other than exactly "pull", including null, falls through to the
			// default RocketMQ consumer.
			if ("pull".equals(config.getParentCfg().getConsumerType())) {
				return new RocketmqConsumerPullImpl(config);
			} else {
				return new RocketmqConsumerImpl(config);
			}
		} else if ("activemq".equals(config.getType())) {
			return new ActiveMQConsumerImpl(config);
		}else{
			// Cluster types other than the two exact, case-sensitive strings, including a null
			// type, are rejected with code R90000.
			throw new MsgFrameClientException(ExceptionCodeEnum.R90000);
		}
	}

}
