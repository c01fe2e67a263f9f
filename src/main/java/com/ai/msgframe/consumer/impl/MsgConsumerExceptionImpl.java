/*
 * Records a consumer failure in the database. The message is serialized, the error text is
 * trimmed, and the row is written with the center name taken from the configuration. Any exception
 * raised while saving is logged and swallowed, so saveException never throws an exception despite
 * its signature.
 */
package com.ai.msgframe.consumer.impl;

import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.dao.impl.MsgConsumerExceptionDAOImpl;
import com.ai.msgframe.dao.interfaces.IMsgConsumerExceptionDAO;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.persistence.IMsgConsumerExceptionInterface;
import com.ai.msgframe.util.MsgUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息消费异常持久化类
 * 
 * 
 */
public class MsgConsumerExceptionImpl implements IMsgConsumerExceptionInterface {
	private static final Logger log = LoggerFactory.getLogger(MsgConsumerExceptionImpl.class);

	private IMsgConsumerExceptionDAO consumerExcepDao = new MsgConsumerExceptionDAOImpl();

	String centerName;

	public MsgConsumerExceptionImpl(MfConfig mfConfig) {
		// The center name is read once here and reused for every saved exception.
		centerName = mfConfig.getCenterName();
	}

	@Override
	public void saveException(String msgId, String jmsMessageId, MsgFMessage message, String topic, String excep) throws Exception {
		try {
			if (msgId == null) msgId = "";
			byte[] msg_content = MsgUtil.serializeObject(message);
			// Caps the stored error text at 3000 characters; for example, a 4500-character trace
			// keeps characters 0 to 2999, and null passes through unchanged.
			if (excep != null && excep.length() > 3000) excep = excep.substring(0, 3000);
			consumerExcepDao.saveException(msgId, jmsMessageId, msg_content, centerName, topic, excep);
		} catch (Exception e) {
			log.error("发送异常消息持久化到数据库出现错误", e);
		}
	}
}
