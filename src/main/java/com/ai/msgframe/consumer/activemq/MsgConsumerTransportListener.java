/*
 * Logs the local host address whenever an ActiveMQ consumer connection is interrupted or resumed,
 * and ignores commands and exceptions. The resource pool creates one listener per connection.
 */
package com.ai.msgframe.consumer.activemq;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.transport.TransportListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MsgConsumerTransportListener implements TransportListener{

	private static transient Logger log = LoggerFactory.getLogger(MsgConsumerTransportListener.class);
	private String url;
	/**
	 * 构造方法
	 * @param cConn
	 */
	MsgConsumerTransportListener(ActiveMQConnection cConn){
		// Keeps the transport's description from creation time; the log lines never use it.
		this.url = cConn.getTransport().toString();
	}
	/**
	 * onCommand
	 */
	public void onCommand(Object command) {
		
	}
	/**
	 * onException
	 */
	public void onException(IOException error) {
		
	}
	/**
	 * transportInterupted
	 */
	public void transportInterupted() {
		try{
			// The local host lookup can fail; the catch logs that failure so the transport
			// callback does not throw.
			InetAddress localIP = InetAddress.getLocalHost();
			log.error("activemq&transportInterupted,消费者IP:"+localIP.getHostAddress()+",消费端与服务器连接发生中断......");
		}catch(Exception e){
			log.error("获取当前服务器ip异常",e);
		}
	}
	/**
	 * transportResumed
	 */
	public void transportResumed() {
		try{
			InetAddress localIP = InetAddress.getLocalHost();
			log.error("activemq&transportResumed,消费者IP:"+localIP.getHostAddress()+",消费端与服务器重新连接成功");
		}catch(Exception e){
			log.error("获取当前服务器ip异常",e);
		}
	}
}
