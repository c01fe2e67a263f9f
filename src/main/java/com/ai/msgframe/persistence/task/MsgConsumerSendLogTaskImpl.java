/*
 * Consumer usable as an AsynContainer task that inserts one consumption-log row per
 * BOMsgSendLogBean.
 */
package com.ai.msgframe.persistence.task;

import com.ai.msgframe.bean.BOMsgSendLogBean;
import com.ai.msgframe.dao.impl.DBUtil;

import java.sql.Timestamp;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消费日志持久化任务：消息标识、目的地、中心名称和消费时间写入消费日志表
 * 
 */
public class MsgConsumerSendLogTaskImpl implements Consumer<BOMsgSendLogBean> {
	private static final Logger LOG = LoggerFactory.getLogger(MsgConsumerSendLogTaskImpl.class);

	@Override
	public void accept(BOMsgSendLogBean bean) {
		try {
			// CONSUMER_DATE is the local time when this runs, not when the bean was filled.
			DBUtil.update("INSERT INTO MSG_CONSUMER_LOG (MSG_ID, TOPIC, CENTER_NAME, CONSUMER_DATE) VALUES (?, ?, ?, ?)", bean.getMsgId(),
					bean.getTopic(), bean.getMfConfig().getCenterName(), new Timestamp(System.currentTimeMillis()));
		} catch (Exception e) {
			// Failures, including a null mfConfig, are logged and not rethrown.
			LOG.error("消费日志持久化出现异常", e);
		}
	}
}
