/*
 * Operations on ordered messages that are not yet consumed. All of them are keyed by correlation
 * id except the insert.
 */
package com.ai.msgframe.dao.interfaces;

import com.ai.msgframe.bean.BOMsgNonConsumptionBean;
import com.ai.msgframe.exception.MsgFrameClientException;

/**
 * 未消费顺序消息表DAO
 * 
 */
public interface INonConsumptionOrderMsgDAO {

	/**
	 * 获取关联标识为jmsCorrelationId的未消费消息，没有时返回null
	 */
	public BOMsgNonConsumptionBean getNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException;

	/**
	 * Stores one pending ordered message built from the bean's fields.
	 */
	public void saveNonConsumptionInfo(BOMsgNonConsumptionBean bean) throws MsgFrameClientException;

	/**
	 * 删除关联标识为jmsCorrelationId的未消费消息
	 */
	public void deleteNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException;

}
