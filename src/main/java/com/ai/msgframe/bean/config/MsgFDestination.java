/*
 * Settings shared by topics and queues: name, timeout, ordering flag, and the names of the
 * clusters that carry the destination.
 */
package com.ai.msgframe.bean.config;

import java.util.List;

/**
 * 消费目的地，clusters为承载它的集群名称
 * 
 */
public class MsgFDestination {

	private String name;

	private int timeout;

	/**
	 * The parser never sets this field, so it stays 0 on parsed destinations.
	 */
	private int number;

	private boolean order;

	/**
	 * Cluster names split from the comma list, returned by ConfigTool when the name matches.
	 */
	private List<String> clusters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean isOrder() {
		return order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public List<String> getClusters() {
		return clusters;
	}

	public void setClusters(List<String> clusters) {
		this.clusters = clusters;
	}
}
