/*
 * One cluster read from a cluster element. Its name keys MfConfig's cluster map, and destinations
 * refer to it by that name.
 */
package com.ai.msgframe.bean.config;

import java.util.List;

/**
 * 消息集群
 * 
 */
public class Cluster {

	private String name;

	private String type;

	/**
	 * Trimmed text of each url descendant element, in document order.
	 */
	private List<String> urlList;

	/**
	 * Back-reference to the MfConfig that contains this cluster, set by the parser.
	 */
	private MfConfig parentCfg;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(List<String> urlList) {
		this.urlList = urlList;
	}

	public MfConfig getParentCfg() {
		return parentCfg;
	}

	public void setParentCfg(MfConfig parentCfg) {
		this.parentCfg = parentCfg;
	}
}
