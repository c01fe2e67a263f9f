/*
 * Runnable cleanup that deletes consumed ordered messages older than one day and logs how many
 * were removed.
 */
package com.ai.msgframe.persistence.task;

import com.ai.msgframe.dao.impl.ConsumptionOrderMsgDAOImpl;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 顺序消息定时任务：删除消费时间早于一天前的已消费顺序消息，已消费表只保留迟到的子消息还可能查询的记录
 * 
 */
public class OrderMsgConsumerTask implements Runnable {
	private static final Logger LOG = LoggerFactory.getLogger(OrderMsgConsumerTask.class);

	@Override
	public void run() {
		try {
			// 24 * 60 * 60 * 1000L is 86,400,000 ms, so the cutoff is exactly one day before now.
			int count = new ConsumptionOrderMsgDAOImpl().deleteConsumptionInfoBefore(new Timestamp(System.currentTimeMillis() - 24 * 60 * 60 * 1000L));
			LOG.info("顺序消息定时任务完成,删除已消费消息" + count + "条");
		} catch (Exception e) {
			LOG.error("顺序消息定时任务出现异常", e);
		}
	}
}
