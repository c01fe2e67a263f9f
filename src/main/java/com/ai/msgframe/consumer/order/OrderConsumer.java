package com.ai.msgframe.consumer.order;

import com.ai.msgframe.consumer.listener.MessageListener;

/**
 * Lifecycle contract for an ordered consumer: start, shutdown, and subscribing or unsubscribing a
 * destination with a listener.
 */
public interface OrderConsumer {
	/**
	 * 消息队列启动
	 * 
	 */
	public void start();

	/**
	 * 关闭
	 * 
	 */
	public void shutdown();

	/**
	 * 订阅
	 * 
	 * @param destination
	 * @param listener
	 */
	public void subscribe(String destination, MessageListener listener);

	/**
	 * 取消订阅
	 * 
	 * @param destination
	 */
	public void unsubscribe(String destination);
}
