/*
 * Pairs a destination name with a processor class name from one subscribe element. Missing
 * attributes become empty strings.
 */
package com.ai.msgframe.bean.config;

/**
 * 订阅关系
 * 
 */
public class Subscribe {

	private String subDestination;

	private String implclass;

	public String getSubDestination() {
		return subDestination;
	}

	public void setSubDestination(String subDestination) {
		this.subDestination = subDestination;
	}

	public String getImplclass() {
		return implclass;
	}

	public void setImplclass(String implclass) {
		this.implclass = implclass;
	}
}
