/*
 * Keeps database records for ordered messages through two DAOs: one for consumed messages and one
 * for messages not yet consumed. Each message is serialized to bytes before it is saved. Lookups
 * go by correlation id. A save failure becomes a JMSException, while reads and deletes pass
 * MsgFrameClientException through unchanged. A move asks the consumed-record DAO to move the row
 * and then deletes the unconsumed row with the same message id, in that order.
 */
package com.ai.msgframe.consumer.impl;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.bean.BOMsgNonConsumptionBean;
import com.ai.msgframe.consumer.interfaces.IConsumerOrderMsgInterface;
import com.ai.msgframe.dao.impl.ConsumptionOrderMsgDAOImpl;
import com.ai.msgframe.dao.impl.NonConsumptionOrderMsgDAOImpl;
import com.ai.msgframe.dao.interfaces.IConsumptionOrderMsgDAO;
import com.ai.msgframe.dao.interfaces.INonConsumptionOrderMsgDAO;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.util.MsgUtil;

import java.sql.Timestamp;
import java.util.Date;

import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认消息有序持久化类
 * 
 * 
 */

public class ConsumerOrderMsgImpl implements IConsumerOrderMsgInterface {

	private static final Logger log = LoggerFactory.getLogger(ConsumerOrderMsgImpl.class);

	/**
	 * Each instance builds its own DAO pair when it is constructed; nothing is injected.
	 */
	private IConsumptionOrderMsgDAO consumptionOrderMsgDAO = new ConsumptionOrderMsgDAOImpl();

	private INonConsumptionOrderMsgDAO nonConsumptionOrderMsgDAO = new NonConsumptionOrderMsgDAOImpl();

	/**
	 * 从消息消费表获取消息对象
	 */
	@Override
	public BOMsgConsumptionBean getConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		// Returns whatever the DAO finds for this correlation id; a DAO failure propagates as
		// MsgFrameClientException.
		return consumptionOrderMsgDAO.getConsumptionInfo(jmsCorrelationId);
	}

	/**
	 * 从消息未消费表获取消息对象
	 */
	@Override
	public BOMsgNonConsumptionBean getNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		return nonConsumptionOrderMsgDAO.getNonConsumptionInfo(jmsCorrelationId);
	}

	/**
	 * 将消息对象和属性存入消息消费表
	 * 
	 * @throws JMSException
	 */
	@Override
	public void saveConsumptionInfo(MsgFMessage message, String jmsCorrelationId, String jmsMessageId) throws JMSException {
		try {
			// Any exception thrown while this bean is built, serialized or saved, whether checked
			// or runtime, lands in the catch below.
			BOMsgConsumptionBean msgConsumptionBean = new BOMsgConsumptionBean();
			msgConsumptionBean.setJmsCorrelationId(jmsCorrelationId);
			msgConsumptionBean.setJmsMessageId(jmsMessageId);
			msgConsumptionBean.setMsgContect(MsgUtil.serializeObject(message));
			// Both save methods write the same state value "1" on new rows.
			msgConsumptionBean.setState("1");
			// Creation and consumption times come from two separate clock reads, so they can
			// differ by a millisecond or so.
			msgConsumptionBean.setCreateDate(new Timestamp(new Date().getTime()));
			msgConsumptionBean.setConsumerDate(new Timestamp(new Date().getTime()));
			consumptionOrderMsgDAO.saveConsumptionInfo(msgConsumptionBean);
		} catch (Exception e) {
			// The original exception is not logged here, unlike in saveNonConsumptionInfo; the
			// caller receives only this fixed message.
			throw new JMSException("存储已消费消息出现异常");
		}
	}

	/**
	 * 将消息对象和属性存入消息未消费表
	 * 
	 * @throws JMSException
	 */
	@Override
	public void saveNonConsumptionInfo(MsgFMessage message, String jmsCorrelationId, String jmsMessageId) throws JMSException {
		// Only a creation time is set on this record; the consumed record also sets a consumer
		// date.
		BOMsgNonConsumptionBean nonConsumptionBean = new BOMsgNonConsumptionBean();
		nonConsumptionBean.setJmsCorrelationId(jmsCorrelationId);
		nonConsumptionBean.setJmsMessageId(jmsMessageId);
		nonConsumptionBean.setState("1");
		nonConsumptionBean.setCreateDate(new Timestamp(new Date().getTime()));
		// Serialization and the DAO write failures surface here as MsgFrameClientException; they
		// are logged and rethrown as a JMSException, so the caller does not take the message as saved.
		try {
			nonConsumptionBean.setMsgContect(MsgUtil.serializeObject(message));
			// Only MsgFrameClientException is caught, so a runtime exception from serialization or
			// the DAO reaches the caller unchanged.
			nonConsumptionOrderMsgDAO.saveNonConsumptionInfo(nonConsumptionBean);
		} catch (MsgFrameClientException e) {
			log.error("消息序列化出现异常", e);
			throw new JMSException("消息序列化出现异常");
		}
	}

	/**
	 * 从消息消费表删除消息
	 * 
	 * @throws MsgFrameClientException
	 */
	@Override
	public void deleteConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		// Delegates directly to the DAO; failures propagate as MsgFrameClientException.
		consumptionOrderMsgDAO.deleteConsumptionInfo(jmsCorrelationId);
	}

	/**
	 * 从消息未消费表删除消息
	 * 
	 * @throws MsgFrameClientException
	 */
	@Override
	public void deleteNonConsumptionInfo(String jmsMessageId) throws MsgFrameClientException {
		nonConsumptionOrderMsgDAO.deleteNonConsumptionInfo(jmsMessageId);
	}

	/**
	 * If the move throws, the delete below is skipped, so the unconsumed row stays in place for
	 * that message id.
	 */
	@Override
	public void moveConsumptionInfo(String jmsMessageId) throws MsgFrameClientException {
		consumptionOrderMsgDAO.moveConsumptionInfo(jmsMessageId);
		deleteNonConsumptionInfo(jmsMessageId);
	}

}
