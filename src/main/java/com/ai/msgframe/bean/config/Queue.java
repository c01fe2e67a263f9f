package com.ai.msgframe.bean.config;

import java.util.List;

/**
 * 集群目的地
 * 
 */
public class Queue {

	private String name;

	private int timeout;

	private boolean order;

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
