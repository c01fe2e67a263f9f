/*
 * JDBC access to MSG_CONSUMPTION that reuses the column list and row mapper of
 * NonConsumptionOrderMsgDAOImpl. Each method opens its own connection through DBUtil, so separate
 * calls do not share a transaction.
 */
package com.ai.msgframe.dao.impl;

import static com.ai.msgframe.dao.impl.NonConsumptionOrderMsgDAOImpl.COLUMNS;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.dao.interfaces.IConsumptionOrderMsgDAO;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.sql.Timestamp;

/**
 * 已消费顺序消息表DAO
 * 
 */
public class ConsumptionOrderMsgDAOImpl implements IConsumptionOrderMsgDAO {

	@Override
	public BOMsgConsumptionBean getConsumptionInfo(String jmsMessageId) throws MsgFrameClientException {
		// CONSUMER_DATE must be the seventh selected column, because the shared mapper reads it by
		// position for BOMsgConsumptionBean.
		return NonConsumptionOrderMsgDAOImpl.query("SELECT MSG_ID, " + COLUMNS + ", CONSUMER_DATE FROM MSG_CONSUMPTION WHERE JMS_MESSAGE_ID = ?",
				jmsMessageId, new BOMsgConsumptionBean());
	}

	@Override
	public void saveConsumptionInfo(BOMsgConsumptionBean bean) throws MsgFrameClientException {
		// Six placeholders match the five shared columns plus CONSUMER_DATE, and the arguments
		// follow the same order.
		DBUtil.update("INSERT INTO MSG_CONSUMPTION (" + COLUMNS + ", CONSUMER_DATE) VALUES (?, ?, ?, ?, ?, ?)", bean.getJmsCorrelationId(),
				bean.getJmsMessageId(), bean.getMsgContect(), bean.getState(), bean.getCreateDate(), bean.getConsumerDate());
	}

	@Override
	public void deleteConsumptionInfo(String jmsMessageId) throws MsgFrameClientException {
		DBUtil.update("DELETE FROM MSG_CONSUMPTION WHERE JMS_MESSAGE_ID = ?", jmsMessageId);
	}

	@Override
	public int deleteConsumptionInfoBefore(Timestamp consumerDate) throws MsgFrameClientException {
		// Returns the count of deleted rows, which the cleanup task logs.
		return DBUtil.update("DELETE FROM MSG_CONSUMPTION WHERE CONSUMER_DATE < ?", consumerDate);
	}

	@Override
	public void moveConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		// Copies every matching pending row in one statement and stamps it with the database's
		// CURRENT_TIMESTAMP. The source rows stay in MSG_NON_CONSUMPTION.
		DBUtil.update("INSERT INTO MSG_CONSUMPTION (" + COLUMNS + ", CONSUMER_DATE) SELECT " + COLUMNS + ", CURRENT_TIMESTAMP"
				+ " FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?", jmsCorrelationId);
	}
}
