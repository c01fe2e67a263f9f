package com.ai.msgframe.util;

import com.alibaba.rocketmq.common.MixAll;

import java.util.Map;
import java.util.Properties;

/**
 * rocketmq工具
 * 
 */
public class RocketMqUtil {

	/**
	 * 按属性名设置对象的属性
	 * @param map 属性名到属性值
	 * @param obj 对象
	 */
	public static void map2Object(Map<String, String> map, Object obj) {
		Properties properties = new Properties();
		// Properties rejects null keys and values with a NullPointerException.
		properties.putAll(map);
		MixAll.properties2Object(properties, obj);
	}
}
