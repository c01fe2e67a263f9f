/*
 * Callback that receives each consumed message, implemented by the class a subscription is
 * configured with.
 */
package com.ai.msgframe.facade;

import com.ai.msgframe.message.MsgFMessage;

/**
 * 消费者消息处理接口，由订阅配置的implclass实现
 * 
 */
public interface IConsumerProcessor {

	public void process(MsgFMessage msg);

}
