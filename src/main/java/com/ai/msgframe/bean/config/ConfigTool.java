/*
 * Finds which clusters carry a destination by scanning the parsed topic and queue lists of an
 * MfConfig.
 */
package com.ai.msgframe.bean.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 配置查询工具
 * 
 */
public class ConfigTool {

	/**
	 * 获取承载指定目的地的集群名称，没有集群承载时返回空列表
	 * @param topicName 目的地名称
	 * @param config 消费端配置
	 * @return List<String> 集群名称
	 */
	public static List<String> getClusterByTopic(String topicName, MfConfig config) {
		List<String> clusterList = new ArrayList<String>();
		Destinations destinations = config.getDestinations();
		// Topics are searched before queues. Either list is null when none were configured, which
		// is why it is checked first.
		for (List<? extends MsgFDestination> list : Arrays.asList(destinations.getTopicList(), destinations.getQueueList())) {
			if (list != null) {
				for (MsgFDestination destination : list) {
					if (destination.getName().equals(topicName)) {
						// Names are appended without removing duplicates, so a topic and a queue
						// with the same name both contribute.
						clusterList.addAll(destination.getClusters());
					}
				}
			}
		}
		return clusterList;
	}
}
