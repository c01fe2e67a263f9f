package com.ai.msgframe.dao.impl;

import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.dao.interfaces.IConsumptionOrderMsgDAO;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * 已消费顺序消息表DAO
 * 
 */
public class ConsumptionOrderMsgDAOImpl implements IConsumptionOrderMsgDAO {

	@Override
	public BOMsgConsumptionBean getConsumptionInfo(String jmsMessageId) throws MsgFrameClientException {
		try (Connection conn = DBUtil.getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT MSG_ID, JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE, CONSUMER_DATE"
						+ " FROM MSG_CONSUMPTION WHERE JMS_MESSAGE_ID = ?")) {
			ps.setString(1, jmsMessageId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				BOMsgConsumptionBean bean = new BOMsgConsumptionBean();
				bean.setMsgId(rs.getLong(1));
				bean.setJmsCorrelationId(rs.getString(2));
				bean.setJmsMessageId(rs.getString(3));
				bean.setMsgContect(rs.getBytes(4));
				bean.setState(rs.getString(5));
				bean.setCreateDate(rs.getTimestamp(6));
				bean.setConsumerDate(rs.getTimestamp(7));
				return bean;
			}
		} catch (Exception e) {
			throw new MsgFrameClientException("查询已消费消息出现异常", e);
		}
	}

	@Override
	public void saveConsumptionInfo(BOMsgConsumptionBean bean) throws MsgFrameClientException {
		try (Connection conn = DBUtil.getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO MSG_CONSUMPTION (JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE, CONSUMER_DATE)"
						+ " VALUES (?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, bean.getJmsCorrelationId());
			ps.setString(2, bean.getJmsMessageId());
			ps.setBytes(3, bean.getMsgContect());
			ps.setString(4, bean.getState());
			ps.setTimestamp(5, bean.getCreateDate());
			ps.setTimestamp(6, bean.getConsumerDate());
			ps.executeUpdate();
		} catch (Exception e) {
			throw new MsgFrameClientException("保存已消费消息出现异常", e);
		}
	}

	@Override
	public void deleteConsumptionInfo(String jmsMessageId) throws MsgFrameClientException {
		update("DELETE FROM MSG_CONSUMPTION WHERE JMS_MESSAGE_ID = ?", jmsMessageId);
	}

	@Override
	public int deleteConsumptionInfoBefore(Timestamp consumerDate) throws MsgFrameClientException {
		return update("DELETE FROM MSG_CONSUMPTION WHERE CONSUMER_DATE < ?", consumerDate);
	}

	@Override
	public void moveConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		update("INSERT INTO MSG_CONSUMPTION (JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE, CONSUMER_DATE)"
				+ " SELECT JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE, CURRENT_TIMESTAMP"
				+ " FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?", jmsCorrelationId);
	}

	/**
	 * 执行带一个参数的更新语句
	 * @return 更新的记录数
	 */
	static int update(String sql, Object param) throws MsgFrameClientException {
		try (Connection conn = DBUtil.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setObject(1, param);
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new MsgFrameClientException("更新顺序消息表出现异常:" + sql, e);
		}
	}
}
