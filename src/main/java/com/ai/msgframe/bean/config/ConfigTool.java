package com.ai.msgframe.bean.config;

import java.util.ArrayList;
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
		if (destinations.getTopicList() != null) {
			for (Topic topic : destinations.getTopicList()) {
				if (topic.getName().equals(topicName)) {
					clusterList.addAll(topic.getClusters());
				}
			}
		}
		if (destinations.getQueueList() != null) {
			for (Queue queue : destinations.getQueueList()) {
				if (queue.getName().equals(topicName)) {
					clusterList.addAll(queue.getClusters());
				}
			}
		}
		return clusterList;
	}
}
