package com.ai.msgframe.dao.impl;

import com.ai.msgframe.dao.interfaces.IMsgConsumerExceptionDAO;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * 消费异常消息表DAO
 * 
 */
public class MsgConsumerExceptionDAOImpl implements IMsgConsumerExceptionDAO {

	@Override
	public void saveException(String msgId, String jmsMessageId, byte[] msgContent, String centerName, String topic, String excep)
			throws MsgFrameClientException {
		try (Connection conn = DBUtil.getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO MSG_CONSUMER_EXCEPTION (MSG_ID, JMS_MESSAGE_ID, MSG_CONTENT, CENTER_NAME, TOPIC, EXCEPTION_INFO, CREATE_DATE)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, msgId);
			ps.setString(2, jmsMessageId);
			ps.setBytes(3, msgContent);
			ps.setString(4, centerName);
			ps.setString(5, topic);
			ps.setString(6, excep);
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} catch (Exception e) {
			throw new MsgFrameClientException("保存消费异常消息出现异常", e);
		}
	}
}
