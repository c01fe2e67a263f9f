/*
 * Java serialization helpers that turn objects into bytes and bytes back into MsgFMessage,
 * wrapping failures in MsgFrameClientException.
 */
package com.ai.msgframe.util;

import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.message.MsgFMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 消息序列化工具
 * 
 */
public class MsgUtil {

	/**
	 * 将对象序列化为字节数组
	 * @param obj 对象
	 * @return byte[]
	 * @throws MsgFrameClientException
	 */
	public static byte[] serializeObject(Object obj) throws MsgFrameClientException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray is called, which flushes buffered data into
		// bytes first.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (Exception e) {
			throw new MsgFrameClientException("消息序列化出现异常", e);
		}
		return bytes.toByteArray();
	}

	/**
	 * 将字节数组反序列化为消息
	 * @param bytes 字节数组
	 * @return MsgFMessage
	 * @throws MsgFrameClientException 不是序列化的MsgFMessage
	 */
	public static MsgFMessage deserializeBean(byte[] bytes) throws MsgFrameClientException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// A body that deserializes to any other type fails the cast and is reported as a
			// deserialization error.
			return (MsgFMessage) in.readObject();
		} catch (Exception e) {
			throw new MsgFrameClientException("消息反序列化出现异常", e);
		}
	}
}
