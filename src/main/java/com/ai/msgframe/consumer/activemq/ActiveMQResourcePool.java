/*
 * Opens and starts one ActiveMQ connection for each broker URL in a Cluster config, and hands out
 * sessions on those connections by cluster name and index. The constructor runs init once, so the
 * pool is ready as soon as it is built. Each connection gets a 60-second failover send timeout and
 * a transport listener. The pool also converts messages between the framework's MsgF types and JMS
 * messages, in both directions.
 */
package com.ai.msgframe.consumer.activemq;

import com.ai.msgframe.bean.config.Cluster;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.message.MsgFMapMessage;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.message.MsgFObjectMessage;
import com.ai.msgframe.message.MsgFTextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.transport.Transport;
import org.apache.activemq.transport.TransportFilter;
import org.apache.activemq.transport.failover.FailoverTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveMQResourcePool {

	private static final Logger LOG = LoggerFactory.getLogger(ActiveMQResourcePool.class);
	/**
	 * Producer类型
	 */
	public static final String TYPE_PRODUCER = "PRODUCER";
	/**
	 * Consumer类型
	 */
	public static final String TYPE_CONSUMER = "CONSUMER";
	
	private List<ConnectionFactory> factoryList;
	/**
	 * Maps a cluster name to its started connections, one per URL and in URL order, so a list
	 * index picks a URL. Only the constructor's cluster name is ever put here.
	 */
	private Map<String, List<ActiveMQConnection>> CONSUMER_CONN = new HashMap<String, List<ActiveMQConnection>>();
	
	public Cluster cfg;
	/**
	 * 初始化ACTIVEMQ资源池
	 * @param cfg
	 * @throws MsgFrameClientException
	 */
	public ActiveMQResourcePool(Cluster cfg) throws MsgFrameClientException {
		this.cfg = cfg;
		try {
			init(cfg);
		} catch (JMSException e) {
			throw new MsgFrameClientException("111","初始化失败"+e.getMessage());
		}
	}
	/**
	 * 获取资源池中Cluster数量
	 * @return int
	 */
	public int getClusterSize(){
		return factoryList.size();
	}
	/**
	 * 获取新的连接会话
	 * @param clusterName String
	 * @param type ActiveMQ 连接类型
	 * @param index int
	 * @return Session
	 * @throws JMSException
	 */
	public Session getNewSession(String clusterName,String type,int index) throws JMSException{
		// The index counts connections in URL order, so it must be below getClusterSize(). An
		// unknown cluster name yields null, and the chained get then throws. The type argument is
		// never read.
		Connection conn = CONSUMER_CONN.get(clusterName).get(index);
		// Each call makes a new non-transacted, auto-acknowledge session on the shared pooled
		// connection.
		return conn.createSession(Boolean.FALSE, Session.AUTO_ACKNOWLEDGE);
	}
	/**
	 * 初始化Activemq
	 * @param cfg
	 * @throws JMSException
	 */
	private void init(Cluster cfg)throws JMSException{
		// Makes init run at most once per pool; the constructor is its only caller.
		if(factoryList!=null)return;
		ConnectionFactory factory = null;
		this.factoryList = new ArrayList<ConnectionFactory>();
		List<String> urlList = cfg.getUrlList();//Cluster中包含的集群
		for(String url:urlList){
			factory = new ActiveMQConnectionFactory(ActiveMQConnection.DEFAULT_USER, 
					   ActiveMQConnection.DEFAULT_PASSWORD,
					   url);
			factoryList.add(factory);
		}
		ActiveMQConnection cConn = null;
		List<ActiveMQConnection> cConnList = new ArrayList<ActiveMQConnection>();
		// The list is registered before any connection exists and is filled as each connection
		// starts.
		CONSUMER_CONN.put(cfg.getName(), cConnList);
		for(ConnectionFactory f:factoryList){
			//连接池
			cConn = (ActiveMQConnection)f.createConnection();
			
			//获取failover
			Transport transport =  cConn.getTransport();
			// Unwraps nested transport filters down to the failover transport, and stops at any
			// transport that is neither; a URL without failover ends the walk with no timeout set.
			while(!(transport instanceof FailoverTransport) && transport instanceof TransportFilter){
				transport = ((TransportFilter)transport).getNext();
			}
			// A 60000 ms timeout makes a send that is blocked while failover reconnects give up
			// after 60 seconds.
			if(transport instanceof FailoverTransport){
				((FailoverTransport)transport).setTimeout(60000);
			}
			try{
				cConn.start();
			}catch(Exception e){
				LOG.error("ConsumerStartingFailure:初始化资源池失败，资源池："+this.cfg.getName()+"所属的集群无法连接,错误原因："+e);
				LOG.error("msg初始化错误，系统停止运行，错误原因",e);
				// If a cluster cannot be reached, the whole JVM stops instead of leaving a partly
				// built pool.
				System.exit(-1);
			}
			// The listener is attached after start, so it only reports interruptions and
			// resumptions from then on.
			cConn.addTransportListener(new MsgConsumerTransportListener(cConn));
			cConnList.add(cConn);
		}
	}
	/**
	 * 将通用消息转换为ActiveMQMessage
	 * @param session ActiveMQSession
	 * @param message MsgFMessage
	 * @return Message ActiveMQMessage
	 * @throws JMSException
	 */
	public Message transMessage(Session session, MsgFMessage message) throws JMSException {
		// Only object and text messages are converted; any other MsgFMessage returns null.
		Message mqMsg = null;
		if(message instanceof MsgFObjectMessage){
			ObjectMessage object = session.createObjectMessage();
			object.setObject(((MsgFObjectMessage) message).getMsg());
			mqMsg = object;
		}else if(message instanceof MsgFTextMessage){
			TextMessage textMessage = session.createTextMessage();
			textMessage.setText(((MsgFTextMessage) message).getText());
			mqMsg = textMessage;
		}
		return mqMsg;
	}
	/**
	 * 将消息队列消息转换为消息中心消息
	 * @param message
	 * @return
	 * @throws JMSException
	 */
	public MsgFMessage transMessage(Message message) throws JMSException {
		MsgFMessage msgFMessage = null;
		// Each JMS kind becomes the matching MsgF kind; any other kind returns null.
		if(message instanceof ObjectMessage) {
			msgFMessage = new MsgFObjectMessage();
			ObjectMessage objMessage = (ObjectMessage)message;
			((MsgFObjectMessage)msgFMessage).setMsg(objMessage.getObject());
		} else if(message instanceof TextMessage) {
			TextMessage textMessage = (TextMessage)message;
			msgFMessage = new MsgFTextMessage();
			((MsgFTextMessage)msgFMessage).setText(textMessage.getText());
		} else if(message instanceof MapMessage) {
			MapMessage mapMessage = (MapMessage)message;
			msgFMessage = new MsgFMapMessage();
			msgFMessage.setMsgId(message.getStringProperty("msgId"));
			// The map body is read from the "mapMsg" entry and set only when it is a Map;
			// otherwise the MsgFMapMessage keeps no map.
			if(mapMessage.getObject("mapMsg") instanceof Map)
			((MsgFMapMessage)msgFMessage).setMapmessage((Map)mapMessage.getObject("mapMsg"));
		}
		if(msgFMessage!=null) {
			// msgId travels as a string property of the JMS message and is null when absent.
			msgFMessage.setMsgId(message.getStringProperty("msgId"));
		}
		return msgFMessage;
	}
}
