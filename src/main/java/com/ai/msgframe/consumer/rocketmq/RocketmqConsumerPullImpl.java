/*
 * Pull-based RocketMQ consumer for one cluster, driven by MQPullConsumerScheduleService. The
 * constructor creates processors by reflection. It joins the configured topic names and queue
 * names into comma-separated lists and starts one schedule service per list: broadcasting for
 * topics, clustering for queues. Each service calls a shared callback per message queue. The
 * callback reads the stored offset, pulls up to 32 messages and hands each to processMsg. It then
 * logs successes or saves failures raw, advances the offset and sets the delay before the next
 * pull. subscribe only records processors and adds no subscriptions.
 */
package com.ai.msgframe.consumer.rocketmq;

import com.ai.msgframe.bean.BOMsgSendLogBean;
import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.bean.config.Queue;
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
import com.alibaba.rocketmq.client.consumer.MQPullConsumer;
import com.alibaba.rocketmq.client.consumer.MQPullConsumerScheduleService;
import com.alibaba.rocketmq.client.consumer.PullResult;
import com.alibaba.rocketmq.client.consumer.PullTaskCallback;
import com.alibaba.rocketmq.client.consumer.PullTaskContext;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.message.MessageExt;
import com.alibaba.rocketmq.common.message.MessageQueue;
import com.alibaba.rocketmq.common.protocol.heartbeat.MessageModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RocketmqConsumerPullImpl implements IMsgForConsumer {

    private final static Logger log = LoggerFactory.getLogger(RocketmqConsumerPullImpl.class);

    /**
     * Maps destination name to processor; pull callback threads read it concurrently with
     * subscribe.
     */
    private Map<String, IConsumerProcessor> consumerImplClassMap = new ConcurrentHashMap<>();
    
    private Cluster cluster;

    private IMsgConsumerExceptionInterface consumerException;

    /**
     * 初始化监听
     *
     * @param cluster
     */
    public RocketmqConsumerPullImpl(Cluster cluster) throws MsgFrameClientException {
        this.cluster = cluster;
        this.consumerException = new MsgConsumerExceptionImpl(cluster.getParentCfg());

        List<Subscribe> subscribeList = cluster.getParentCfg().getSubscribeList();
        List<Queue> queueList = cluster.getParentCfg().getDestinations().getQueueList();
        List<Topic> topicList = cluster.getParentCfg().getDestinations().getTopicList();
        // 初始化订阅实现类
        for (int i = 0; i < subscribeList.size(); i++) {
            try {
                // A class that does not implement IConsumerProcessor fails the cast and is logged
                // and skipped like any other reflection failure.
                consumerImplClassMap.put(subscribeList.get(i).getSubDestination(), (IConsumerProcessor) Class.forName(subscribeList.get(i).getImplclass()).newInstance());
            } catch (Exception e) {
                e.printStackTrace();
                log.error("反射消费实现类失败！", e);
            }
        }
        
        /**
         *         默认为广播消费
         */

        if (topicList != null && topicList.size() > 0) {
        	// Builds a comma-joined name list, e.g. topics A, B give "A,B".
        	String topics = "";
       		// 订阅话题信息
        	for (Topic topic : topicList) {
        		// The first name is assigned without a comma so the list has no leading separator.
        		if ("".equals(topics)) {
					topics = topic.getName();
				} else {
					topics = topics + "," + topic.getName(); 
				}
        	}
        	try {
        		// Topics go to a broadcasting service; a start failure is wrapped so the
        		// constructor fails.
        		initMQPullConsumer(cluster, topics, "broadcasting");
        	} catch (MQClientException e) {
        		log.error("消费者初始化失败", e);
        		throw new MsgFrameClientException("消费者初始化失败", e);
        	}
        }
        if (queueList != null && queueList.size() > 0) {
            // 订阅队列信息
        	String queues = "";
            for (Queue queue : queueList) {
        		if ("".equals(queues)) {
        			queues = queue.getName();
				} else {
					queues = queues + "," + queue.getName();
				}
            }
            try {
            	// Queues go to a separate clustering service, whose group name differs from the
            	// topic service only by the type suffix.
            	initMQPullConsumer(cluster, queues, "clustering");
            } catch (MQClientException e) {
            	// The message is logged without the cause; the cause is kept only in the thrown
            	// exception.
            	log.error("启动定时任务取消息失败！");
            	throw new MsgFrameClientException("启动定时任务取消息失败！", e);
            }
        }
    }
    
    /**
     * Starts a schedule service that pulls from each queue of every topic in the comma-separated
     * list, using the center name plus type as its group.
     */
    public void initMQPullConsumer(Cluster cluster, String topics, String type) throws MQClientException {
        // 实例化拉取消费调度服务
        MQPullConsumerScheduleService scheduleService = new MQPullConsumerScheduleService(cluster.getParentCfg().getCenterName() + type);

        // Any type other than "broadcasting" gives clustering consumption.
        if ("broadcasting".equals(type)) {
            // 广播消费者
        	scheduleService.setMessageModel(MessageModel.BROADCASTING);
        } else {
            // 单点消费
        	scheduleService.setMessageModel(MessageModel.CLUSTERING);
        }
        
        // Only the first cluster URL is used as the NameServer address, and no instance name is
        // set here.
        scheduleService.getDefaultMQPullConsumer().setNamesrvAddr(cluster.getUrlList().get(0));// 设置NameServer地址

        // 订阅目的地数量，用于计算拉取间隔
        final int n = topics.split(",").length;
        
        // One callback instance serves every queue of every name in the list, all sharing the same
        // n.
        PullTaskCallback callback = new PullTaskCallback() {
            @Override
            public void doPullTask(MessageQueue mq, PullTaskContext context) {
            	MQPullConsumer consumer = context.getPullConsumer();
                try {
                    // 获取从服务器拉取某一消息队列的上次消费的偏移
                    long offset = consumer.fetchConsumeOffset(mq, false);
                    if (offset < 0)
                        offset = 0;
                    // Pulls at most 32 messages matching any tag, starting at the offset.
                    PullResult pullResult = consumer.pull(mq, "*", offset, 32);
                    // 从返回的PullResult中获取消息列表，并逐条处理
                    List<MessageExt> list = pullResult.getMsgFoundList();
                    // The found list is null when the pull returned no messages, so the loop is
                    // skipped.
                    if(list != null){
                    	for (MessageExt msg : list) {
                			try {
                				processMsg(msg);
                				
                				// Unlike the push consumer, this checks only isLogPersistence, and
                				// entries are keyed by the broker message id.
                				if(cluster.getParentCfg().isLogPersistence()){
                                    try {

                                        BOMsgSendLogBean bean = new BOMsgSendLogBean();
                                        bean.setMfConfig(cluster.getParentCfg());
                                        bean.setMsgId(msg.getMsgId());
                                        bean.setTopic(msg.getTopic());
                                        MfConsumerClient.objAsynContainer.insert(msg.getMsgId(), bean);
                                    } catch (Exception e) {
                                        log.error("消费端消息持久化",e);
                                    }
                                }
                				
                			} catch(Exception e) {
                				// Any exception, including a missing processor, is caught per
                				// message so the rest of the batch still runs; the raw body is
                				// saved with both ids.
                				try {
                					// 消息体无法转换或处理出错，原样保存
                					MsgFByteMessage body = new MsgFByteMessage();
                					body.setBytearray(msg.getBody());
                					consumerException.saveException(msg.getUserProperty("msgId"),msg.getMsgId(), body,msg.getTopic(),e.toString());
                				} catch (Exception e1) {
                					log.error("异常消息持久化出错",e1);
                				}
                				log.error("转换消费数据异常！", e);
                				
                			}
                		}
                    }
                    
                    // Every status leaves the flow unchanged. The offset is then advanced to
                    // nextBeginOffset even if some messages failed. The next pull waits 200/n ms,
                    // with integer division done before Math.ceil: n=3 gives 200/3=66, so 66 ms.
                    switch (pullResult.getPullStatus()) {
                        case FOUND:
                            break;
                        case NO_MATCHED_MSG:
                            break;
                        case NO_NEW_MSG:
                            break;
                        case OFFSET_ILLEGAL:
                            break;
                        default:
                            break;
                    }
                    // 更新消息队列的消费进度
                    consumer.updateConsumeOffset(mq, pullResult.getNextBeginOffset());
                    // 设置再过(200/n)毫秒后重新拉取
                    context.setPullNextDelayTimeMillis((int) Math.ceil(200 / n));
                } catch (Exception e) {
                    // If fetch or pull fails, the offset update and the delay setting after it are
                    // skipped and the error is only logged.
                    log.error("拉取消息失败", e);
                }
            }
        };
        // Splits the same list used to compute n, so each name gets the shared callback.
        for (String topic : topics.split(",")) {
            scheduleService.registerPullTaskCallback(topic, callback);
        }
        // Started only after every callback is registered.
        scheduleService.start();
    }

    /**
     * Only records or replaces the processor. A name receives messages only if it was in the
     * configured topic or queue lists when the services were built.
     */
    @Override
    public void subscribe(IConsumerProcessor icp, String topicName) throws Exception {

        if (this.consumerImplClassMap.get(topicName) != null) {
            log.error("destination:" + topicName + "已经在配置文件中配置,覆盖之前的消费实现类!");

            this.consumerImplClassMap.put(topicName, icp);

            return;
        }

        this.consumerImplClassMap.put(topicName, icp);
    }

    /**
     * With no processor for the topic, get returns null. The resulting NullPointerException is not
     * a MsgFrameClientException, so it passes through unwrapped to the callback's catch-all.
     */
    private void processMsg(MessageExt msg) throws MsgFrameClientException {

        String topic = msg.getTopic();

        try {
            consumerImplClassMap.get(topic).process(MessageCovertUtil.CovertToBean(msg));
        } catch (MsgFrameClientException e) {
            throw new MsgFrameClientException("转换数据异常", e);
        }
    }

}
