/*
 * Starts the message consumer from main: it parses consumerConfig.xml and builds the cluster
 * resource pool. It also sets up optional database log persistence and a daily order-message task.
 * subscribe then looks up the clusters that carry a topic and registers a processor on each one.
 * Config and pool are static and set only in main, so main must finish before subscribe is called.
 */
package com.ai.msgframe.consumer.client;

import com.ai.msgframe.bean.config.ConfigTool;
import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.bean.config.MfConfigXmlParser;
import com.ai.msgframe.consumer.factory.MfConsumerFactory;
import com.ai.msgframe.consumer.resource.ResourceClusterPool;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IConsumerProcessor;
import com.ai.msgframe.persistence.task.AsynContainer;
import com.ai.msgframe.persistence.task.MsgConsumerSendLogTaskImpl;
import com.ai.msgframe.persistence.task.OrderMsgConsumerTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MfConsumerClient {
	private static final Logger LOG = LoggerFactory.getLogger(MfConsumerClient.class);
	/**
	 * Set once in main under the class lock; a non-null value marks the consumer as started.
	 */
	private static MfConsumerClient instance = null;
	private static ResourceClusterPool pool ;
	private static MfConfig config;
	/**
	 * Created only when log persistence is on and the log type is "db"; otherwise it stays null.
	 */
	public static AsynContainer objAsynContainer ;
	/**
	 * A single thread runs the daily order-message task.
	 */
	private static ScheduledExecutorService  newScheduledThreadPool = Executors.newScheduledThreadPool(1);
	/**
	 * 执行方法
	 * @param args
	 */
	public static void main(  String[] args ) {
		// The lock and the check make a second call to main log an error and return instead of
		// initialising again.
		synchronized(MfConsumerClient.class){
			if(MfConsumerClient.instance!=null){
				LOG.error("消息平台消费端已启动，请勿重复启动!");
				return;
			}
			getInstance();
		}
		LOG.info("开始初始化消息平台消费端...");
		try{
			config = new MfConfigXmlParser().initConfigFile("consumerConfig.xml");
			
			if(config.isLogPersistence() && "db".equals(config.getLogType())){
				//初始化消费日志异步持久化容器
				objAsynContainer = new AsynContainer(5,20000,MsgConsumerSendLogTaskImpl.class);
			}
			// Builds each cluster's consumer from the parsed config; subscribe reads
			// pool.consumerMap by cluster name.
			pool = new ResourceClusterPool(config,new MfConsumerFactory());
			if("db".equals(config.getOrderStorage())){
				//顺序消息存储于数据库时启动定时清理任务
				startOrderMsgConsumerTask();
			}
		}catch(MsgFrameClientException e){
			LOG.error("消息平台初始化失败,系统停止运行,失败原因:",e);
			// Any configuration or pool failure stops the JVM.
			System.exit(-1);
		}
		LOG.info("初始化消息平台消费端完成...");
	}
	
	/**
	 * 订阅指定主题的消息
	 * @param icp
	 * @param topicName
	 * @throws MsgFrameClientException
	 */
	public static void subscribe(IConsumerProcessor icp,String topicName) throws MsgFrameClientException{
		List<String> clusterList = ConfigTool.getClusterByTopic(topicName,config);
		if(clusterList!=null){
			for(int i=0;i<clusterList.size();i++){
				String clusterName = clusterList.get(i);
				try{
					// Subscribes on every cluster that carries the topic. The first failure is
					// rethrown, and clusters already done stay subscribed. A null cluster list
					// does nothing.
					pool.consumerMap.get(clusterName).subscribe(icp,topicName);
				}catch(Exception e){
					e.printStackTrace();
					LOG.error("消息订阅失败！",e);
					throw new MsgFrameClientException("消息订阅失败！",e);
				}
			}
		}
	}

	public static MfConsumerClient getInstance(){
		if(instance == null){
			instance = new MfConsumerClient();
		}
		return instance;
	}
	//每天03:00:00执行一次定时任务
	private static void startOrderMsgConsumerTask() {
		// A day is 86,400,000 ms, used both as the period and to push a past start time to
		// tomorrow.
		long oneDay = 24 * 60 * 60 * 1000;
        long initDelay  = getTimeMillis("03:00:00") - System.currentTimeMillis(); //距首次执行定时任务的时间
        // If 03:00 today has passed, the delay is negative and a day is added. At 05:00 the delay
        // is -2 h, so the first run comes 22 h later, at 03:00 tomorrow.
        initDelay = initDelay > 0 ? initDelay : oneDay + initDelay;
		//定时执行定时任务
		newScheduledThreadPool.scheduleAtFixedRate(new OrderMsgConsumerTask(),initDelay, oneDay,  TimeUnit.MILLISECONDS);
	}
	
	private static long getTimeMillis(String time) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
			DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");
			// Today's date in yy-MM-dd plus the given time, parsed in the default time zone, gives
			// today's epoch millis at that clock time.
			Date curDate = dateFormat.parse(dayFormat.format(new Date()) + " " + time);
			return curDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when formatting or parsing throws.
		return 0;
	}
}
