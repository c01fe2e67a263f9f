package com.ai.msgframe.facade;

/**
 * 消费者接口
 * 
 */
public interface IMsgForConsumer {

	/**
	 * 订阅指定目的地的消息
	 * @param icp 消息处理类
	 * @param topicName 目的地名称
	 * @throws Exception
	 */
	public void subscribe(IConsumerProcessor icp, String topicName) throws Exception;

}
