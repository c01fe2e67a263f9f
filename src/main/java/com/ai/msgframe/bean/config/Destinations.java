/*
 * Holds the parsed topic and queue definitions plus a count read from the destinations element.
 */
package com.ai.msgframe.bean.config;

import java.util.List;

/**
 * 目的地配置，某类目的地没有配置时为null
 * 
 */
public class Destinations {

	/**
	 * Always at least 1, and 1 when the attribute or the element is absent.
	 */
	private int number;

	/**
	 * Null, not empty, when no topic elements exist. queueList behaves the same way.
	 */
	private List<Topic> topicList;

	private List<Queue> queueList;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<Topic> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<Topic> topicList) {
		this.topicList = topicList;
	}

	public List<Queue> getQueueList() {
		return queueList;
	}

	public void setQueueList(List<Queue> queueList) {
		this.queueList = queueList;
	}
}
