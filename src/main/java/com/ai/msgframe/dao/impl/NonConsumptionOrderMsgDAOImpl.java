package com.ai.msgframe.dao.impl;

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

	@Override
	public BOMsgNonConsumptionBean getNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		try (Connection conn = DBUtil.getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT MSG_ID, JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE"
						+ " FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?")) {
			ps.setString(1, jmsCorrelationId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				BOMsgNonConsumptionBean bean = new BOMsgNonConsumptionBean();
				bean.setMsgId(rs.getLong(1));
				bean.setJmsCorrelationId(rs.getString(2));
				bean.setJmsMessageId(rs.getString(3));
				bean.setMsgContect(rs.getBytes(4));
				bean.setState(rs.getString(5));
				bean.setCreateDate(rs.getTimestamp(6));
				return bean;
			}
		} catch (Exception e) {
			throw new MsgFrameClientException("查询未消费消息出现异常", e);
		}
	}

	@Override
	public void saveNonConsumptionInfo(BOMsgNonConsumptionBean bean) throws MsgFrameClientException {
		try (Connection conn = DBUtil.getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO MSG_NON_CONSUMPTION (JMS_CORRELATION_ID, JMS_MESSAGE_ID, MSG_CONTENT, STATE, CREATE_DATE)"
						+ " VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, bean.getJmsCorrelationId());
			ps.setString(2, bean.getJmsMessageId());
			ps.setBytes(3, bean.getMsgContect());
			ps.setString(4, bean.getState());
			ps.setTimestamp(5, bean.getCreateDate());
			ps.executeUpdate();
		} catch (Exception e) {
			throw new MsgFrameClientException("保存未消费消息出现异常", e);
		}
	}

	@Override
	public void deleteNonConsumptionInfo(String jmsCorrelationId) throws MsgFrameClientException {
		ConsumptionOrderMsgDAOImpl.update("DELETE FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?", jmsCorrelationId);
	}
}
