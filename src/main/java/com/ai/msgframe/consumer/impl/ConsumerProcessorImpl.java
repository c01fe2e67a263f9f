/*
 * Sample processor that prints each received message to standard output according to its concrete
 * type. For calls that expect a reply, it returns no value.
 */
package com.ai.msgframe.consumer.impl;

import com.ai.msgframe.facade.IConsumerProcessor;
import com.ai.msgframe.message.MsgFByteMessage;
import com.ai.msgframe.message.MsgFMapMessage;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.message.MsgFObjectMessage;
import com.ai.msgframe.message.MsgFTextMessage;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 简单消息消费者消息处理类
 * 
 * 
 */
public class ConsumerProcessorImpl implements IConsumerProcessor {

	@Override
	public void process(MsgFMessage msg) {
		// The checks run in order and the first match wins; a null message, or one of another
		// type, prints nothing because instanceof is false for null.
		if (msg instanceof MsgFTextMessage) {
			
			System.out.println(">>>>>>text>>" + ((MsgFTextMessage) msg).getText());
		} else if (msg instanceof MsgFObjectMessage) {
			MsgFObjectMessage obj = (MsgFObjectMessage) msg;
		
			// If the object message carries a null payload, the toString call throws
			// NullPointerException.
			System.out.println("<<<<<<_________<" + obj.getMsg().toString());
		} else if (msg instanceof MsgFMapMessage) {
			
			System.out.println(">>>>>>map>>" + ((MsgFMapMessage) msg).getMapmessage().toString());
		} else if (msg instanceof MsgFByteMessage) {
			
			// Arrays.toString prints bytes as signed decimals, for example [1, -1], and prints
			// "null" for a null array.
			System.out.println(">>>>>>byte>>" + Arrays.toString(((MsgFByteMessage) msg).getBytearray()));
		}
	}

	public Serializable processNeedReturn(MsgFMessage msg) {
		// Returns null for every message.
		return null;
	}
}
