/*
 * Builds one consumer per configured cluster as soon as it is constructed, using the injected
 * factory. The results go into the public consumerMap, keyed by each cluster's name. Any exception
 * from the factory escapes the constructor, so no pool is returned.
 */
package com.ai.msgframe.consumer.resource;

import com.ai.msgframe.adapt.IMsgConsumerFactory;
import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IMsgForConsumer;

import java.util.HashMap;
import java.util.Map;

public class ResourceClusterPool {
	private MfConfig config;
	private IMsgConsumerFactory consumerFactory;
	public Map<String, IMsgForConsumer> consumerMap = new HashMap<String, IMsgForConsumer>();

	public ResourceClusterPool(MfConfig config, IMsgConsumerFactory consumerFactory) throws MsgFrameClientException {
		this.config = config;
		this.consumerFactory = consumerFactory;

		this.init();
	}

	private void init() throws MsgFrameClientException {
		for (Map.Entry<String, Cluster> entry : this.config.getClusterList().entrySet()) {
			// The key is the Cluster's own name, not the config map's key, so two clusters with
			// the same name leave only the last one created.
			this.consumerMap.put(entry.getValue().getName(),
					this.consumerFactory.createConsumer(entry.getValue()));
		}

	}

}
