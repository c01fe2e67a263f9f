/*
 * Root of the parsed consumer configuration, built by MfConfigXmlParser.initConfigFile from the
 * root element's attributes and its cluster, destination and subscribe descendants. Each Cluster
 * points back to this object. ConfigTool reads the destinations to turn a destination name into
 * cluster names. Attributes that are absent become empty strings, and flags become false.
 */
package com.ai.msgframe.bean.config;

import java.util.List;
import java.util.Map;

/**
 * 消费端配置(consumerConfig.xml)
 * 
 */
public class MfConfig {

	private String centerName;

	private String consumerType;

	private String orderStorage;

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
	 * misspelled attribute gives false.
	 */
	private boolean logPersistence;

	private String logType;

	private boolean remoteLog;

	/**
	 * Implementation class name for the remote log interface, taken from the logimplclass
	 * attribute.
	 */
	private String logimplclass;

	private List<Subscribe> subscribeList;

	private Destinations destinations;

	/**
	 * Despite its name, a map from cluster name to Cluster. The parser uses a LinkedHashMap, so
	 * iteration follows document order and a repeated name keeps the last definition.
	 */
	private Map<String, Cluster> clusterList;

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public String getConsumerType() {
		return consumerType;
	}

	public void setConsumerType(String consumerType) {
		this.consumerType = consumerType;
	}

	public String getOrderStorage() {
		return orderStorage;
	}

	public void setOrderStorage(String orderStorage) {
		this.orderStorage = orderStorage;
	}

	public boolean isLogPersistence() {
		return logPersistence;
	}

	public void setLogPersistence(boolean logPersistence) {
		this.logPersistence = logPersistence;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public boolean isRemoteLog() {
		return remoteLog;
	}

	public void setRemoteLog(boolean remoteLog) {
		this.remoteLog = remoteLog;
	}

	public String getLogimplclass() {
		return logimplclass;
	}

	public void setLogimplclass(String logimplclass) {
		this.logimplclass = logimplclass;
	}

	public List<Subscribe> getSubscribeList() {
		return subscribeList;
	}

	public void setSubscribeList(List<Subscribe> subscribeList) {
		this.subscribeList = subscribeList;
	}

	public Destinations getDestinations() {
		return destinations;
	}

	public void setDestinations(Destinations destinations) {
		this.destinations = destinations;
	}

	public Map<String, Cluster> getClusterList() {
		return clusterList;
	}

	public void setClusterList(Map<String, Cluster> clusterList) {
		this.clusterList = clusterList;
	}
}
