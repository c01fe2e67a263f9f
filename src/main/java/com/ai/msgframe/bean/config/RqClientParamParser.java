/*
 * Reads a two-level XML file into nested maps. Each element under the root becomes a section, and
 * each element inside a section becomes a property whose value is its trimmed text.
 */
package com.ai.msgframe.bean.config;

import com.ai.msgframe.exception.MsgFrameClientException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * rocketmq客户端参数配置文件解析类，根元素下每个元素为一节，节内每个元素为一个属性
 * 
 */
public class RqClientParamParser {

	/**
	 * 从classpath读取rocketmq客户端参数配置
	 * @param fileName 配置文件名称
	 * @return 节名称到(属性名到属性值)
	 * @throws MsgFrameClientException 文件不存在或格式错误
	 */
	public static Map<String, HashMap<String, String>> initConfigFile(String fileName) throws MsgFrameClientException {
		Map<String, HashMap<String, String>> paramMap = new HashMap<String, HashMap<String, String>>();
		// Walks only the root's direct children and skips text and comment nodes through the
		// Element check.
		for (Node section = MfConfigXmlParser.load(fileName).getDocumentElement().getFirstChild(); section != null; section = section.getNextSibling()) {
			if (section instanceof Element) {
				HashMap<String, String> properties = new HashMap<String, String>();
				for (Node property = section.getFirstChild(); property != null; property = property.getNextSibling()) {
					if (property instanceof Element) {
						// getTextContent includes all descendant text, so elements nested below
						// the property level are merged into its value.
						properties.put(property.getNodeName(), property.getTextContent().trim());
					}
				}
				// A repeated section name replaces the earlier section, and a repeated property
				// name keeps its last value.
				paramMap.put(section.getNodeName(), properties);
			}
		}
		return paramMap;
	}
}
