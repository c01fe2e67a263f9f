/*
 * Consumes messages for one configured cluster and hands each one to a per-destination
 * IConsumerProcessor kept in a concurrent map. The constructor builds the resource pool, and init
 * then creates the exception and ordered-consumption helpers. When remote logging is on, init also
 * loads the remote log class by reflection and registers a processor for each subscription routed
 * to this cluster. subscribe looks up the destination name among the configured topics or queues
 * and attaches listeners on numbered physical destinations for each pool index. Ordered
 * destinations park a message in a store until the message its correlation ID refers to has been
 * consumed, then drain its chained children. After a message is processed, it is logged locally or
 * through the async container and, when enabled, to the remote log.
 */
package com.ai.msgframe.consumer.activemq;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.bean.BOMsgNonConsumptionBean;
import com.ai.msgframe.bean.BOMsgRemoteLogBean;
import com.ai.msgframe.bean.BOMsgSendLogBean;
import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.bean.config.ConfigTool;
import com.ai.msgframe.bean.config.Destinations;
import com.ai.msgframe.bean.config.MsgFDestination;
import com.ai.msgframe.bean.config.Queue;
import com.ai.msgframe.bean.config.Subscribe;
import com.ai.msgframe.bean.config.Topic;
import com.ai.msgframe.consumer.client.MfConsumerClient;
import com.ai.msgframe.consumer.impl.MsgConsumerExceptionImpl;
import com.ai.msgframe.consumer.impl.MsgConsumerOrderFactoryImpl;
import com.ai.msgframe.consumer.interfaces.IConsumerOrderMsgInterface;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IConsumerProcessor;
import com.ai.msgframe.facade.IMsgForConsumer;
import com.ai.msgframe.facade.IMsgRemoteLogInterface;
import com.ai.msgframe.message.MsgFMapMessage;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.message.MsgFObjectMessage;
import com.ai.msgframe.message.MsgFTextMessage;
import com.ai.msgframe.persistence.IMsgConsumerExceptionInterface;
import com.ai.msgframe.util.MsgUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveMQConsumerImpl implements IMsgForConsumer {
    private static final Logger LOG = LoggerFactory.getLogger(ActiveMQConsumerImpl.class);

    /**
     * Maps each destination name to its processor. Listeners read this map on every delivery
     * rather than capturing the processor, so replacing an entry changes who handles later
     * messages on listeners that are already attached.
     */
    private Map<String, Object> consumerImplClassMap = new ConcurrentHashMap<String, Object>();

    private IConsumerOrderMsgInterface consumerDbMsg;

    private ActiveMQResourcePool resourcePool;

    private IMsgRemoteLogInterface remoteLog;

    private Cluster cluster;

    private IMsgConsumerExceptionInterface consumerException;

    /**
     * resourcePool and cluster must be set before init runs, because init and the subscribe calls
     * it makes read both fields.
     */
    public ActiveMQConsumerImpl(Cluster cfg) throws MsgFrameClientException {

        this.resourcePool = new ActiveMQResourcePool(cfg);

        this.cluster = cfg;

        this.init(cfg);
    }

    private void init(Cluster cfg) throws MsgFrameClientException {

        this.consumerException = new MsgConsumerExceptionImpl(cfg.getParentCfg());

        this.consumerDbMsg = new MsgConsumerOrderFactoryImpl().createConsumerOrder(cfg.getParentCfg());

        List<Subscribe> subscribeList = this.cluster.getParentCfg().getSubscribeList();

        // The remote log implementation is loaded only when remote logging is enabled; if loading
        // fails, construction is aborted with MsgFrameClientException.
        if (this.cluster.getParentCfg().isRemoteLog()) {
            try {
                remoteLog = (IMsgRemoteLogInterface) Class.forName(cluster.getParentCfg().getLogimplclass()).newInstance();
            } catch (Exception e) {
                throw new MsgFrameClientException("初始化统一日志中心实现类异常", e);
            }
        }

        if (subscribeList != null && subscribeList.size() > 0) {
            for (Subscribe scribe : subscribeList) {
                String scribeTopic = scribe.getSubDestination();

                List<String> clusterList = ConfigTool.getClusterByTopic(scribeTopic, cluster.getParentCfg());

                // Only subscriptions whose destination is routed to this cluster's name are
                // registered; the rest are skipped.
                if (clusterList.contains(cfg.getName())) {

                    try {
                        IConsumerProcessor icp = (IConsumerProcessor) Class.forName(scribe.getImplclass()).newInstance();

                        // The map entry is stored before subscribing so the new listeners can find
                        // the processor; a later call to the public subscribe with the same name
                        // then just swaps the processor.
                        this.consumerImplClassMap.put(scribe.getSubDestination(), icp);

                        // Any exception, including a failed class load, aborts init, but listeners
                        // attached for earlier subscriptions stay in place.
                        this.subscribe(icp, scribeTopic, true);
                    } catch (Exception e) {
                        throw new MsgFrameClientException("初始化消费者订阅出现异常", e);
                    }

                }
            }
        }
    }

    /**
     * 
     * 此方法描述的是： 订阅需要数据的主题(比如TESTTOPIC_00)
     * 
     * @param icp
     *            订阅数据的类对象
     * @param topicName
     *            队列名称
     * @throws Exception
     *             抛出Exception异常
     */
    @Override
    public void subscribe(IConsumerProcessor icp, String topicName) throws Exception {
        // For a name that is already registered, only the processor is replaced and no new
        // listeners are created, so the destination is not consumed twice; existing listeners pick
        // up the new processor at their next delivery.
        if (this.consumerImplClassMap.get(topicName) != null) {
            LOG.error(new StringBuilder("destination:").append(topicName).append("已经在配置文件中配置,覆盖之前的消费实现类!").toString());
            this.consumerImplClassMap.put(topicName, icp);
            return;
        }
        this.consumerImplClassMap.put(topicName, icp);
        this.subscribe(icp, topicName, true);
    }

    /**
     * 订阅消息
     * 
     * @param icp
     * @param topicName
     * @param isStarted
     * @throws Exception
     */
    public void subscribe(IConsumerProcessor icp, String topicName, boolean isStarted) throws Exception {
        // The isStarted flag is not read; the destination settings come from the parent
        // configuration of the pool's cluster.
        Destinations destinations = resourcePool.cfg.getParentCfg().getDestinations();
        String type = null;
        // When no topic or queue name matches, type stays null and the loop below throws
        // MsgFrameClientException as soon as its body runs.
        MsgFDestination msgFDestination = new MsgFDestination();
        List<Topic> topicList = destinations.getTopicList();
        List<Queue> queueList = destinations.getQueueList();
        // 广播方式
        if (topicList != null && topicList.size() > 0) {
            for (Topic topic : destinations.getTopicList()) {
                if (topicName.equals(topic.getName())) {
                    msgFDestination.setName(topic.getName());
                    msgFDestination.setTimeout(topic.getTimeout());
                    // The partition count comes from the shared Destinations setting, not from the
                    // individual topic or queue.
                    msgFDestination.setNumber(destinations.getNumber());
                    msgFDestination.setOrder(topic.isOrder());
                    type = "broadcasting";
                }
            }
        }
        // 集群方式
        if (queueList != null && queueList.size() > 0) {
            for (Queue queue : destinations.getQueueList()) {
                if (topicName.equals(queue.getName())) {
                    msgFDestination.setName(queue.getName());
                    msgFDestination.setTimeout(queue.getTimeout());
                    msgFDestination.setNumber(destinations.getNumber());
                    msgFDestination.setOrder(queue.isOrder());
                    type = "clustering";
                }
            }
        }

        Destination dest = null;
        Session session = null;
        // One listener is attached per pool index and partition, each on a physical destination
        // named name_i. For example, ORDER with number 3 and cluster size 2 gives six sessions,
        // listening on ORDER_0, ORDER_1 and ORDER_2 for each of the two pool indexes.
        for (int j = 0; j < resourcePool.getClusterSize(); j++) {
            for (int i = 0; i < msgFDestination.getNumber(); i++) {
                // A JMS session delivers to its listeners one at a time, so a new session per
                // consumer keeps the partitions from waiting on each other.
                session = resourcePool.getNewSession(cluster.getName(), ActiveMQResourcePool.TYPE_CONSUMER, j);
                if ("broadcasting".equalsIgnoreCase(type)) {
                    dest = session.createTopic(msgFDestination.getName() + "_" + i);
                } else if ("clustering".equalsIgnoreCase(type)) {
                    dest = session.createQueue(msgFDestination.getName() + "_" + i);
                } else {
                    throw new MsgFrameClientException(new StringBuilder("主题类型配置数据错误，").append(msgFDestination).toString());
                }
                if (msgFDestination.isOrder()) {
                    addMessageListener(topicName, session, dest, true);
                } else {
                    addMessageListener(topicName, session, dest);
                }
            }
        }
    }

    /**
     * Handles unordered delivery: process the converted message, then write the local log using
     * the msgId string property, then the remote log. Only JMSException is caught; it is logged
     * with the host address and recorded remotely as a failure.
     */
    private void addMessageListener(final String topicName, Session session, Destination destination) throws JMSException {

        MessageConsumer consumer = session.createConsumer(destination);
        consumer.setMessageListener(new MessageListener() {
            public void onMessage(Message message) {

                try {
                    ((IConsumerProcessor) consumerImplClassMap.get(topicName)).process(resourcePool.transMessage(message));
                    saveMessageLog(topicName, message.getStringProperty("msgId"));
                    saveRemoteLog(topicName, message, null);
                } catch (JMSException e) {
                    try {
                        // If the local host lookup fails, the remote failure record is skipped as
                        // well, and only the lookup error is logged.
                        InetAddress localIP = InetAddress.getLocalHost();
                        LOG.error(new StringBuilder("activemq&MessageConsumerException,服务器IP:").append(localIP.getHostAddress()).append("消费者消费消息出现异常，异常消息持久化到日志中心").toString());
                        saveRemoteLog(topicName, message, e.toString());
                    } catch (Exception e2) {
                        LOG.error("获取当前服务器ip异常", e2);
                    }
                }
            }

        });
    }

    /**
     * Handles ordered delivery, using the database-backed consumerDbMsg to hold a message until
     * the message it depends on has been consumed.
     */
    private void addMessageListener(final String topicName, Session session, Destination destination, boolean isorder) throws JMSException {

        MessageConsumer consumer = session.createConsumer(destination);
        consumer.setMessageListener(new MessageListener() {
            public void onMessage(Message message) {
                try {
                    // A correlation ID that is null, empty or the literal text "null" means there
                    // is no ordering key, so the message is processed directly; any other value
                    // makes processing depend on checkConsumption.
                    String jmsCorrelationId = message.getJMSCorrelationID();
                    // 判断是否为顺序消息，是否是正常的顺序消息
                    if (jmsCorrelationId != null && !"null".equals(jmsCorrelationId) && !"".equals(jmsCorrelationId)) {

                        // 查询该业务标识对应的消息是否已消费，已消费则处理本消息，否则暂存为未消费
                        if (checkConsumption(jmsCorrelationId)) {
                            // 业务方进行处理
                            ((IConsumerProcessor) consumerImplClassMap.get(topicName)).process(resourcePool.transMessage(message));
                            saveMessageLog(topicName, message.getStringProperty("msgId"));
                            saveRemoteLog(topicName, message, null);
                            // 保存本次DB消费信息
                            saveConsumerInfo(resourcePool.transMessage(message), message.getJMSCorrelationID(), message.getJMSMessageID());
                            // 查询子消息并消费
                            consumeThisChildMsg(message.getJMSMessageID());
                        } else {
                            // The message is not passed to the processor here; it waits in the
                            // non-consumption store until consumeThisChildMsg finds it after the
                            // message it depends on is consumed.
                            saveNonConsumerInfo(resourcePool.transMessage(message), message.getJMSCorrelationID(), message.getJMSMessageID());
                        }
                    } else {
                        // 没有设置业务流水标识，业务方收到直接处理
                        ((IConsumerProcessor) consumerImplClassMap.get(topicName)).process(resourcePool.transMessage(message));
                        saveMessageLog(topicName, message.getStringProperty("msgId"));
                        saveRemoteLog(topicName, message, null);
                        // 保存DB消息信息
                        saveConsumerInfo(resourcePool.transMessage(message), message.getJMSCorrelationID(), message.getJMSMessageID());
                        // 查询并消费子消息
                        consumeThisChildMsg(message.getJMSMessageID());
                    }
                } catch (JMSException e) {
                    // An error while recording the remote failure is printed to standard error,
                    // and the original exception is then logged.
                    try {
                        saveRemoteLog(topicName, message, e.toString());
                    } catch (JMSException e1) {
                        e1.printStackTrace();
                    }
                    LOG.error("顺序消息消费异常", e);
                }
            }

            // 校验该业务标识对应的消息是否已经消费过
            private boolean checkConsumption(String jmsCorrelationId) throws JMSException {
                // A record counts as consumed only if it exists and has a non-zero msgId. A
                // database error is rethrown as JMSException, so the message is then neither
                // processed nor parked.
                boolean isConsumed = false;
                try {
                    BOMsgConsumptionBean msgConsumptionBean = consumerDbMsg.getConsumptionInfo(jmsCorrelationId);
                    if (msgConsumptionBean != null && 0 != msgConsumptionBean.getMsgId()) {
                        isConsumed = true;
                    }
                } catch (MsgFrameClientException e) {
                    LOG.error("校验顺序消息是否已消费时出现异常", e);
                    throw new JMSException("校验顺序消息是否已消费时出现异常");
                }
                return isConsumed;
            }

            // 存储消费信息
            private void saveConsumerInfo(MsgFMessage message, String jmsCorrelationId, String jmsMessageId) throws JMSException {
                try {
                    // The rethrown JMSException carries only a message text, so the error details
                    // appear only in the log line above it.
                    consumerDbMsg.saveConsumptionInfo(message, jmsCorrelationId, jmsMessageId);
                } catch (JMSException e) {
                    LOG.error("保存未消费时出现异常", e);
                    throw new JMSException("保存未消费时出现异常");
                }
            }

            // 存储非消费信息
            private void saveNonConsumerInfo(MsgFMessage message, String jmsCorrelationId, String jmsMessageId) throws JMSException {
                try {
                    consumerDbMsg.saveNonConsumptionInfo(message, jmsCorrelationId, jmsMessageId);
                } catch (JMSException e) {
                    LOG.error("保存未消费时出现异常", e);
                    throw new JMSException("保存未消费时出现异常");
                }
            }

            // 查询并消费此条消息的子消息
            private void consumeThisChildMsg(String jmsMessageId) throws JMSException {

                // Walks a chain of parked messages. For example, after A is consumed, a parked B
                // whose child id equals A's JMS ID is processed and moved, then the search repeats
                // with B's JMS ID to find C. Any exception ends the walk and is only logged, so
                // the rest of the chain stays parked.
                try {
                    // 查询顺序消息表中其ChildMsgId等于其jmsMessageId的记录，有记录则为其子消息
                    BOMsgNonConsumptionBean nonConsumptionBean = consumerDbMsg.getNonConsumptionInfo(jmsMessageId);
                    if (null != nonConsumptionBean && 0 != nonConsumptionBean.getMsgId()) {
                        if (nonConsumptionBean != null && 0 != nonConsumptionBean.getMsgId()) {
                            // The child is rebuilt from its stored serialized content, so it is
                            // processed from the database copy, and it is logged through the
                            // MsgFMessage overloads using its own msgId.
                            MsgFMessage message = MsgUtil.deserializeBean(nonConsumptionBean.getMsgContect());
                            ((IConsumerProcessor) consumerImplClassMap.get(topicName)).process(message);
                            saveMessageLog(topicName, message.getMsgId());
                            saveRemoteLog(topicName, message, null);

                            // 将消息从顺序消息表中删除并加入到已消费的消息表中
                            consumerDbMsg.moveConsumptionInfo(jmsMessageId);

                            // 递归查找子消息
                            consumeThisChildMsg(nonConsumptionBean.getJmsMessageId());
                        }
                    }
                } catch (Exception e) {
                    LOG.error("消费顺序消息时出现异常", e);
                }

            }
        });
    }

    /**
     * With persistence on and log type "db", a send-log bean is queued on the shared async
     * container keyed by the message ID. Otherwise an info line such as
     * 已消费成功:center=C|topic=T|messageId=M is written.
     */
    private void saveMessageLog(String topic, String messageId) {
        if (resourcePool.cfg.getParentCfg().isLogPersistence() && "db".equals(resourcePool.cfg.getParentCfg().getLogType())) {
            BOMsgSendLogBean bean = new BOMsgSendLogBean();
            bean.setMfConfig(this.cluster.getParentCfg());
            bean.setMsgId(messageId);
            bean.setTopic(topic);
            MfConsumerClient.objAsynContainer.insert(messageId, bean);
        } else {
            LOG.info(new StringBuilder("已消费成功:").append("center=").append(this.resourcePool.cfg.getParentCfg().getCenterName()).append("|topic=").append(topic).append("|messageId=").append(messageId).toString());
        }
    }

    /**
     * Returns at once when remote logging is off or no implementation was loaded. Every other
     * exception is caught and logged with the host address, so remote logging never interrupts
     * consumption. The type is always recorded as "2".
     */
    private void saveRemoteLog(String topic, Message message, String excep) throws JMSException {
        
        try {
            if (!cluster.getParentCfg().isRemoteLog()||null==remoteLog) {
                return;
            }
            if (null!=remoteLog&&cluster.getParentCfg().isRemoteLog()) {
                BOMsgRemoteLogBean logBean = new BOMsgRemoteLogBean();
                logBean.setMsg_id(message.getStringProperty("msgId"));
                logBean.setMsg_destination(topic);
                logBean.setMsg_type("2");
                if (excep != null) {
                    logBean.setException_info(excep);
                    // 转换失败时消息体无法读取，记录消息描述
                    logBean.setMsg_content(message.toString());
                } else {
                    logBean.setMsg_content(getMessageInfo(message));
                }
                logBean.setMsg_center(cluster.getParentCfg().getCenterName());
                remoteLog.work(logBean);
            }
        } catch (Exception e) {
            try {
                InetAddress localIP = InetAddress.getLocalHost();
                LOG.error(new StringBuilder("activemq&saveRemoteException:消息入统一日志中心异常,IP:").append(localIP.getHostAddress()).toString(), e);
            } catch (UnknownHostException e1) {
                LOG.error("获取当前服务器ip异常", e1);
            }
        }

    }

    /**
     * Used for children rebuilt from the database. Unlike the JMS variant, it records the body
     * content even when an exception text is given.
     */
    private void saveRemoteLog(String topic, MsgFMessage message, String excep) throws JMSException {
        try {

            if (!cluster.getParentCfg().isRemoteLog()||null==remoteLog) {
                return;
            }

            if (null!=remoteLog&&cluster.getParentCfg().isRemoteLog()) {
                BOMsgRemoteLogBean logBean = new BOMsgRemoteLogBean();
                logBean.setMsg_id(message.getMsgId());
                logBean.setMsg_destination(topic);
                logBean.setMsg_type("2");
                if (excep != null) {
                    logBean.setException_info(excep);
                }
                logBean.setMsg_content(getMessageInfo(message));
                logBean.setMsg_center(cluster.getParentCfg().getCenterName());
                remoteLog.work(logBean);
            }
        } catch (Exception e) {
            LOG.error("消息入统一日志中心异常", e);
        }
    }

    /**
     * The body text depends on the JMS message type. A map message is read through the single
     * object stored under the key "mapMsg", and any other message type yields an empty string.
     */
    private String getMessageInfo(Message message) throws JMSException {
        String msgBody = "";
        if (message instanceof ObjectMessage) {
            msgBody = ((ObjectMessage) message).getObject().toString();
        } else if (message instanceof TextMessage) {
            msgBody = ((TextMessage) message).getText();
        } else if (message instanceof MapMessage) {
            Map map = (Map) ((MapMessage) message).getObject("mapMsg");
            msgBody = map.toString();
        }
        return msgBody;
    }

    /**
     * Text goes through String.valueOf, so a null text is recorded as "null"; a subclass not
     * listed here yields an empty string.
     */
    private String getMessageInfo(MsgFMessage message) {
        String msgBody = "";
        if (message instanceof MsgFTextMessage) {
            msgBody = String.valueOf(((MsgFTextMessage) message).getText());
        } else if (message instanceof MsgFObjectMessage) {
            MsgFObjectMessage msg = (MsgFObjectMessage) message;
            msgBody = msg.getMsg().toString();
        } else if (message instanceof MsgFMapMessage) {
            msgBody = ((MsgFMapMessage) message).getMapmessage().toString();
        }
        return msgBody;
    }
}
