/*
 * Operations on consumed ordered messages: lookup and delete by message id, bulk delete by age,
 * and copying pending rows in by correlation id.
 */
package com.ai.msgframe.dao.interfaces;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.sql.Timestamp;

/**
 * 已消费顺序消息表DAO
 * 
 */
public interface IConsumptionOrderMsgDAO {

	/**
	 * 获取JMS消息标识为jmsMessageId的已消费消息，没有时返回null
	 */
	public BOMsgConsumptionBean getConsumptionInfo(String jmsMessageId) throws MsgFrameClientException;

	/**
	 * Stores one consumed message together with its consumption time.
	 */
	public void saveConsumptionInfo(BOMsgConsumptionBean bean) throws MsgFrameClientException;

	/**
	 * 删除JMS消息标识为jmsMessageId的已消费消息
	 */
	public void deleteConsumptionInfo(String jmsMessageId) throws MsgFrameClientException;

	/**
	 * 删除消费时间早于consumerDate的已消费消息
	 * @return 删除的记录数
	 */
	public int deleteConsumptionInfoBefore(Timestamp consumerDate) throws MsgFrameClientException;

	/**
	 * 将关联标识为jmsCorrelationId的未消费消息复制到已消费表，消费时间为当前时间
	 */
	public void moveConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException;

}
