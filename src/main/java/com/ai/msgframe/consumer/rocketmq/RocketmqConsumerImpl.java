/*
 * Push-based RocketMQ consumer for one cluster. The constructor creates a processor instance by
 * reflection for each configured subscription. It then builds up to two DefaultMQPushConsumer
 * instances: a broadcasting one for the configured topics and a clustering one for the queues.
 * Each gets all its names subscribed and is started. Delivered messages are routed by topic
 * through processMsg to the matching processor, and a successful message may be logged to the
 * async container. A message that fails conversion is saved raw through the exception store. Later
 * calls to subscribe(icp, topicName) register extra processors and attach the name to the right
 * consumer, creating and starting that consumer if needed.
 */
package com.ai.msgframe.consumer.rocketmq;

import com.ai.msgframe.bean.BOMsgSendLogBean;
import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.bean.config.Queue;
import com.ai.msgframe.bean.config.RqClientParamParser;
import com.ai.msgframe.bean.config.Subscribe;
import com.ai.msgframe.bean.config.Topic;
import com.ai.msgframe.consumer.client.MfConsumerClient;
import com.ai.msgframe.consumer.impl.MsgConsumerExceptionImpl;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IConsumerProcessor;
import com.ai.msgframe.facade.IMsgForConsumer;
import com.ai.msgframe.message.MsgFByteMessage;
import com.ai.msgframe.persistence.IMsgConsumerExceptionInterface;
import com.ai.msgframe.util.MessageCovertUtil;
import com.ai.msgframe.util.RocketMqUtil;
import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketmqConsumerImpl implements IMsgForConsumer {
	private final static Logger log = LoggerFactory.getLogger(RocketmqConsumerImpl.class);

	/**
	 * Keys are the cluster name plus "broadcasting" or "clustering", so each instance holds at
	 * most one consumer of each type.
	 */
	private Map<String, DefaultMQPushConsumer> consumerMap = new HashMap<String, DefaultMQPushConsumer>();

	/**
	 * Maps destination name to processor; listener threads read it while subscribe may write, and
	 * values are cast to IConsumerProcessor in processMsg.
	 */
	private Map<String, Object> consumerImplClassMap = new ConcurrentHashMap<String, Object>();

	private IMsgConsumerExceptionInterface consumerException;

	private Cluster cluster;

	/**
	 * 初始化consumer
	 * 
	 * @param cluster
	 * @return
	 * @throws MsgFrameClientException
	 */
	private DefaultMQPushConsumer init(Cluster cluster, String type) throws MsgFrameClientException {

		// The consumer group is the center name with the type appended, e.g. center "crm" and type
		// "clustering" give group "crmclustering".
		DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(cluster.getParentCfg().getCenterName() + type);
		try {
			// The XML is parsed on every init call, and its PUSHCONSUMER section is copied onto
			// the consumer's properties; any failure here, including a missing section, becomes a
			// MsgFrameClientException.
			Map<String, HashMap<String, String>> paramMap = RqClientParamParser
					.initConfigFile("com/ai/msgframe/consumer/rocketmq/rocketmqConfig.xml");
			Map<String, String> consumerParamMap = paramMap.get("PUSHCONSUMER");
			RocketMqUtil.map2Object(consumerParamMap, consumer);
		} catch (Exception e1) {
			log.error("加载rocketmq消费者失败！", e1);
			throw new MsgFrameClientException("消费者参数设置异常：", e1);
		}

		if ("broadcasting".equals(type)) {
			// 广播消费者
			consumer.setMessageModel(MessageModel.BROADCASTING);
		} else {
			// 单点消费
			consumer.setMessageModel(MessageModel.CLUSTERING);
		}

		// Only the first URL of the cluster is used as the NameServer address.
		consumer.setNamesrvAddr(cluster.getUrlList().get(0));// 设置NameServer地址
		// Appending the type gives the broadcasting and clustering consumers of one cluster
		// distinct instance names.
		consumer.setInstanceName(cluster.getName() + type);// 客户端名称

		return consumer;

	}

	/**
	 * 初始化监听
	 * 
	 * @param cluster
	 */
	public RocketmqConsumerImpl(Cluster cluster) throws MsgFrameClientException {
		this.cluster = cluster;
		this.consumerException = new MsgConsumerExceptionImpl(cluster.getParentCfg());

		List<Subscribe> subscribeList = cluster.getParentCfg().getSubscribeList();
		List<Queue> queueList = cluster.getParentCfg().getDestinations().getQueueList();
		List<Topic> topicList = cluster.getParentCfg().getDestinations().getTopicList();

		// A class that fails to load or instantiate is logged and skipped, leaving that
		// destination without a processor.
		for (int i = 0; i < subscribeList.size(); i++) {
			try {
				consumerImplClassMap.put(subscribeList.get(i).getSubDestination(),
						Class.forName(subscribeList.get(i).getImplclass()).newInstance());
			} catch (Exception e) {
				e.printStackTrace();
				log.error("反射消费实现类失败！", e);
			}
		}

		// Stays null when no topics are configured, which the checks below use to skip the
		// broadcasting consumer.
		String[] topics = null;
        if(topicList != null && topicList.size() > 0) {
            // 订阅话题信息
        	topics = new String[topicList.size()];
            for (int j=0; j<topicList.size(); j++) {
                topics[j] = topicList.get(j).getName();
            }
        }
        
        String[] queues = null;
        if(queueList != null && queueList.size() > 0) {
            // 订阅队列信息
        	queues = new String[queueList.size()];
            for (int j=0; j<queueList.size(); j++) {
                queues[j] = queueList.get(j).getName();
            }
        }

		/**
		 * 默认为广播消费
		 */

		if (subscribeList != null && subscribeList.size() > 0) {
			DefaultMQPushConsumer broadcastingConsumer = null;
			DefaultMQPushConsumer clusteringConsumer = null;
			
			
			try {
				// Topics get a broadcasting consumer and queues a clustering consumer; with
				// neither configured, no consumer is created.
				if(topics != null && queues != null){
					broadcastingConsumer = this.init(cluster, "broadcasting");
					clusteringConsumer = this.init(cluster, "clustering");
				}
				
				if(topics != null && queues == null){
					broadcastingConsumer = this.init(cluster, "broadcasting");
				}
				
				if(topics == null && queues != null){
					clusteringConsumer = this.init(cluster, "clustering");
				}
				
				// Each consumer is stored before being subscribed and started, so a later
				// subscribe(icp, topicName) call finds it and does not create a second one.
				if(broadcastingConsumer != null){
					consumerMap.put(cluster.getName() + "broadcasting", broadcastingConsumer);
					
					this.subscribe(broadcastingConsumer , true, topics);
				}
				if(clusteringConsumer != null){
					consumerMap.put(cluster.getName() + "clustering", clusteringConsumer);
					
					this.subscribe(clusteringConsumer, true, queues);
				}
				
			} catch (Exception e) {
				log.error("加载rocketmq消费者失败！", e);
				throw new MsgFrameClientException("加载rocketmq消费者失败！", e);
			}
		} else {
			// With no subscriptions configured, no consumer is created here; subscribe(icp,
			// topicName) can still create one later.
			log.error("此中心没有配置订阅关系：");
		}
	}
	
	/**
	 * Subscribes every name with tag expression "*" (all tags). With isstart false it stops there,
	 * which suits a consumer that is already running. Otherwise it registers the shared listener
	 * and starts the consumer.
	 */
	public void subscribe(DefaultMQPushConsumer consumer,boolean isstart,  String... topicName) throws Exception {
        for (int i = 0; i < topicName.length; i++) {
            consumer.subscribe(topicName[i], "*");
        }
        
        if(!isstart){
        	return;
        }
        
        consumer.registerMessageListener(new MessageListenerConcurrently() {
            @Override
            public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
                MessageExt msg = null;
                // Messages in a batch are handled one at a time in order, and a failure on one
                // does not stop the rest.
                for (int i = 0; i < msgs.size(); i++) {
                    msg = msgs.get(i);
                    try {
                        processMsg(msg);

                        // Logging happens only when persistence is on and the log type is "db";
                        // the entry is keyed by the application "msgId" user property, not the
                        // broker id.
                        if (cluster.getParentCfg().isLogPersistence() && "db".equals(cluster.getParentCfg().getLogType())) {
                            try {
                                BOMsgSendLogBean bean = new BOMsgSendLogBean();
                                bean.setMfConfig(cluster.getParentCfg());
                                bean.setMsgId(msg.getUserProperty("msgId"));
                                bean.setTopic(msg.getTopic());
                                MfConsumerClient.objAsynContainer.insert(msg.getUserProperty("msgId"), bean);
                            } catch (Exception e) {
                                log.error("消费端消息持久化异常", e);
                            }
                        }
                    } catch (MsgFrameClientException e) {
                        // Only MsgFrameClientException from processMsg is handled here; the body
                        // is kept as raw bytes along with both the "msgId" property and the broker
                        // message id.
                        try {
                            // 消息体无法转换，原样保存
                            MsgFByteMessage body = new MsgFByteMessage();
                            body.setBytearray(msg.getBody());
                            consumerException.saveException(msg.getUserProperty("msgId"), msg.getMsgId(), body,
                                    msg.getTopic(), e.toString());
                        } catch (Exception e1) {
                            log.error("异常消息持久化出错", e1);
                        }
                        log.error("转换消费数据异常！", e);
                    }
                }
                // The whole batch is acknowledged even when messages failed; failed ones survive
                // only through the exception store.
                return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
            }
        });

        // The listener is registered before start so the running consumer has a handler.
        consumer.start();
        log.info("Consumer Started.");
        System.out.println("Consumer Started.");
    }

	/**
	 * Picks the processor by the message's topic and passes it the bean from
	 * MessageCovertUtil.CovertToBean; a MsgFrameClientException is rewrapped for the listener's
	 * catch.
	 */
	private void processMsg(MessageExt msg) throws MsgFrameClientException {

		String topic = msg.getTopic();

		try {
			((IConsumerProcessor) consumerImplClassMap.get(topic)).process(MessageCovertUtil.CovertToBean(msg));
		} catch (MsgFrameClientException e) {
			throw new MsgFrameClientException("转换数据异常", e);
		}
	}

	/**
	 * If the destination already has a processor, the new one replaces it and the method returns
	 * without touching subscriptions. Otherwise the processor is stored and the name is subscribed
	 * on the broadcasting consumer if it is a configured topic, or the clustering one if it is a
	 * configured queue. A name in neither list only gets the processor stored.
	 */
	@Override
	public void subscribe(IConsumerProcessor icp, String topicName) throws Exception {

		if (this.consumerImplClassMap.get(topicName) != null) {
			log.error("destination:" + topicName + "已经在配置文件中配置,覆盖之前的消费实现类!");

			this.consumerImplClassMap.put(topicName, icp);

			return;
		}
		this.consumerImplClassMap.put(topicName, icp);

		List<Queue> queueList = cluster.getParentCfg().getDestinations().getQueueList();
		List<Topic> topicList = cluster.getParentCfg().getDestinations().getTopicList();

		// Set true only when this call creates a consumer, so that the helper registers the
		// listener and starts it; an existing consumer just gains the subscription.
		boolean isStart = false;

		// 一对多的情况订阅
		if (topicList != null && topicList.size() > 0) {
			for (Topic topic : topicList) {
				if (topicName.equals(topic.getName())) {
					// 若此监听已经存在，直接订阅即可
					DefaultMQPushConsumer consumer = consumerMap.get(cluster.getName() + "broadcasting");
					if (consumer != null) {
						// 系统存在，直接进行订阅
					} else {
						// 需要进行初始化处理
						try {
							consumer = this.init(cluster, "broadcasting");
							consumerMap.put(cluster.getName() + "broadcasting", consumer);
							isStart = true;
						} catch (MsgFrameClientException e) {
							throw e;
						}
					}

					this.subscribe(consumer, isStart, topicName);
				}
			}
		}

		// 点对点队列订阅
		if (queueList != null && queueList.size() > 0) {
			for (Queue queue : queueList) {
				if (topicName.equals(queue.getName())) {
					// 若此监听已经存在，直接订阅即可
					DefaultMQPushConsumer consumer = consumerMap.get(cluster.getName() + "clustering");
					if (consumer != null) {
						// 系统存在，直接进行订阅
					} else {
						// 需要进行初始化处理
						try {
							consumer = this.init(cluster, "clustering");
							consumerMap.put(cluster.getName() + "clustering", consumer);
							isStart = true;
						} catch (MsgFrameClientException e) {
							throw e;
						}
					}

					this.subscribe(consumer, isStart, topicName);
				}
			}
		}

	}

}
