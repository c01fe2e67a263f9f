/*
 * JDBC access to MSG_NON_CONSUMPTION keyed by correlation id. It also holds the column list and
 * the positional row mapper that the consumed-table DAO uses. Each call opens and closes its own
 * connection.
 */
package com.ai.msgframe.dao.impl;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.bean.BOMsgNonConsumptionBean;
import com.ai.msgframe.dao.interfaces.INonConsumptionOrderMsgDAO;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 未消费顺序消息表DAO
 * 
 */
public class NonConsumptionOrderMsgDAOImpl implements INonConsumptionOrderMsgDAO {

	/**
	 * 两张顺序消息表共有的列，已消费表另有CONSUMER_DATE
	 */
	static final String COLUMNS = "JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE";

	@Override
	public BOMsgNonConsumptionBean getNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		return query("SELECT MSG_ID, " + COLUMNS + " FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?", jmsCorrelationId,
				new BOMsgNonConsumptionBean());
	}

	@Override
	public void saveNonConsumptionInfo(BOMsgNonConsumptionBean bean) throws MsgFrameClientException {
		// MSG_ID is left out, so its value comes from the database. The five arguments follow the
		// order of COLUMNS.
		DBUtil.update("INSERT INTO MSG_NON_CONSUMPTION (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?)", bean.getJmsCorrelationId(),
				bean.getJmsMessageId(), bean.getMsgContect(), bean.getState(), bean.getCreateDate());
	}

	@Override
	public void deleteNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		// Deletes every row with this correlation id.
		DBUtil.update("DELETE FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?", jmsCorrelationId);
	}

	/**
	 * 查询一条顺序消息：MSG_ID和共有的列，已消费消息再加消费时间；没有时返回null
	 */
	static <T extends BOMsgNonConsumptionBean> T query(String sql, String id, T bean) throws MsgFrameClientException {
		// The SQL must have exactly one placeholder, and id is bound to it as a string.
		try (Connection conn = DBUtil.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read, and any further matches are ignored.
				if (!rs.next()) {
					return null;
				}
				// Positions are fixed: MSG_ID comes first, then the five COLUMNS in order, so
				// every SELECT passed in must list them the same way.
				bean.setMsgId(rs.getLong(1));
				bean.setJmsCorrelationId(rs.getString(2));
				bean.setJmsMessageId(rs.getString(3));
				bean.setMsgContect(rs.getBytes(4));
				bean.setState(rs.getString(5));
				bean.setCreateDate(rs.getTimestamp(6));
				// Only the consumed subclass reads a seventh column, CONSUMER_DATE.
				if (bean instanceof BOMsgConsumptionBean) {
					((BOMsgConsumptionBean) bean).setConsumerDate(rs.getTimestamp(7));
				}
				return bean;
			}
		} catch (Exception e) {
			// Connection, SQL and column-position failures are all wrapped here with a single
			// message.
			throw new MsgFrameClientException("查询顺序消息出现异常", e);
		}
	}
}
