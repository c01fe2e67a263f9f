/*
 * Converts a RocketMQ MessageExt into a framework message by deserializing its body.
 */
package com.ai.msgframe.util;

import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.message.MsgFMessage;
import com.alibaba.rocketmq.common.message.MessageExt;

/**
 * rocketmq消息转换工具
 * 
 */
public class MessageCovertUtil {

	/**
	 * 将rocketmq消息转换为消息中心消息，消息体为序列化的MsgFMessage，msgId取自用户属性msgId
	 * @param msg MessageExt
	 * @return MsgFMessage
	 * @throws MsgFrameClientException 消息体不是序列化的MsgFMessage
	 */
	public static MsgFMessage CovertToBean(MessageExt msg) throws MsgFrameClientException {
		MsgFMessage message = MsgUtil.deserializeBean(msg.getBody());
		// Replaces any serialized msgId with the msgId user property, which is null when that
		// property is absent.
		message.setMsgId(msg.getUserProperty("msgId"));
		return message;
	}
}
