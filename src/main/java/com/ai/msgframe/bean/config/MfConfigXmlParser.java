/*
 * Loads a classpath XML file into an MfConfig. It reads the root attributes first, then clusters,
 * destinations and subscriptions. The load and elements helpers have package access, and
 * RqClientParamParser reuses load. DOM returns an empty string for a missing attribute, so string
 * fields default to empty, and booleans and the timeout default to false and 0.
 */
package com.ai.msgframe.bean.config;

import com.ai.msgframe.exception.MsgFrameClientException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 消费端配置文件解析类
 * 
 */
public class MfConfigXmlParser {

	/**
	 * 从classpath读取并解析消费端配置文件
	 * @param fileName 配置文件名称
	 * @return MfConfig
	 * @throws MsgFrameClientException 文件不存在或格式错误
	 */
	public MfConfig initConfigFile(String fileName) throws MsgFrameClientException {
		Element root = load(fileName).getDocumentElement();
		MfConfig config = new MfConfig();
		config.setCenterName(root.getAttribute("centerName"));
		config.setConsumerType(root.getAttribute("consumerType"));
		config.setOrderStorage(root.getAttribute("orderStorage"));
		config.setLogPersistence(Boolean.parseBoolean(root.getAttribute("logPersistence")));
		config.setLogType(root.getAttribute("logType"));
		config.setRemoteLog(Boolean.parseBoolean(root.getAttribute("remoteLog")));
		config.setLogimplclass(root.getAttribute("logimplclass"));

		Map<String, Cluster> clusterList = new LinkedHashMap<String, Cluster>();
		// getElementsByTagName searches all descendants, not only direct children, so nested
		// cluster elements are picked up too.
		for (Element e : elements(root, "cluster")) {
			Cluster cluster = new Cluster();
			cluster.setName(e.getAttribute("name"));
			cluster.setType(e.getAttribute("type"));
			List<String> urlList = new ArrayList<String>();
			for (Element url : elements(e, "url")) {
				urlList.add(url.getTextContent().trim());
			}
			cluster.setUrlList(urlList);
			// Each cluster refers back to the config object that is still being built.
			cluster.setParentCfg(config);
			// A duplicate cluster name replaces the earlier map entry but keeps its original
			// position.
			clusterList.put(cluster.getName(), cluster);
		}
		config.setClusterList(clusterList);

		Destinations destinations = new Destinations();
		List<Element> destElements = elements(root, "destinations");
		String number = destElements.isEmpty() ? "" : destElements.get(0).getAttribute("number");
		// A missing element or attribute gives 1. Otherwise the value is raised to at least 1, so
		// "0" and "-3" give 1 and "4" stays 4. A non-numeric value throws NumberFormatException,
		// which is not wrapped.
		destinations.setNumber(number.isEmpty() ? 1 : Math.max(1, Integer.parseInt(number)));
		List<Topic> topicList = new ArrayList<Topic>();
		for (Element e : elements(root, "topic")) {
			topicList.add(destination(new Topic(), e));
		}
		// An empty list is stored as null, and ConfigTool checks for that null.
		destinations.setTopicList(topicList.isEmpty() ? null : topicList);
		List<Queue> queueList = new ArrayList<Queue>();
		for (Element e : elements(root, "queue")) {
			queueList.add(destination(new Queue(), e));
		}
		destinations.setQueueList(queueList.isEmpty() ? null : queueList);
		config.setDestinations(destinations);

		List<Subscribe> subscribeList = new ArrayList<Subscribe>();
		for (Element e : elements(root, "subscribe")) {
			Subscribe subscribe = new Subscribe();
			subscribe.setSubDestination(e.getAttribute("destination"));
			subscribe.setImplclass(e.getAttribute("implclass"));
			subscribeList.add(subscribe);
		}
		config.setSubscribeList(subscribeList);
		return config;
	}

	/**
	 * 从classpath读取xml文件
	 * @param fileName 文件名称
	 * @return Document
	 * @throws MsgFrameClientException 文件不存在或格式错误
	 */
	static Document load(String fileName) throws MsgFrameClientException {
		// The resource is resolved relative to the classpath root by this class's loader, and
		// try-with-resources closes the stream.
		try (InputStream in = MfConfigXmlParser.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in == null) {
				throw new MsgFrameClientException("配置文件不存在:" + fileName);
			}
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (MsgFrameClientException e) {
			throw e;
		} catch (Exception e) {
			throw new MsgFrameClientException("解析配置文件出现异常:" + fileName, e);
		}
	}

	/**
	 * Copies a live NodeList into a List of Elements in document order so callers can use
	 * for-each.
	 */
	static List<Element> elements(Element parent, String tagName) {
		NodeList nodes = parent.getElementsByTagName(tagName);
		List<Element> list = new ArrayList<Element>();
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/**
	 * Fills the shared destination fields and returns the same object, so the Topic and Queue
	 * lists keep their element types.
	 */
	private static <T extends MsgFDestination> T destination(T destination, Element e) {
		destination.setName(e.getAttribute("name"));
		String timeout = e.getAttribute("timeout");
		// An absent timeout becomes 0, and a non-numeric one throws NumberFormatException.
		destination.setTimeout(timeout.isEmpty() ? 0 : Integer.parseInt(timeout));
		destination.setOrder(Boolean.parseBoolean(e.getAttribute("order")));
		// Splits on commas without trimming, so "a, b" yields "a" and " b", and a missing
		// attribute yields one empty name. The result is a fixed-size list.
		destination.setClusters(Arrays.asList(e.getAttribute("cluster").split(",")));
		return destination;
	}
}
