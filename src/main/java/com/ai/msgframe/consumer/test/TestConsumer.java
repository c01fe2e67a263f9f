/*
 * Starts a demo message consumer: an anonymous processor prints each received message according to
 * its type, the client is started through its own main with null arguments, and the processor is
 * then subscribed to the DEMO_TOPIC topic.
 */
package com.ai.msgframe.consumer.test;

import com.ai.msgframe.consumer.client.MfConsumerClient;
import com.ai.msgframe.facade.IConsumerProcessor;
import com.ai.msgframe.message.MsgFMapMessage;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.message.MsgFObjectMessage;
import com.ai.msgframe.message.MsgFTextMessage;
import com.ai.msgframe.test.TestObject;

import java.io.Serializable;

public class TestConsumer {

	public static void main(String[] args) throws Exception {
		
		IConsumerProcessor ip = new IConsumerProcessor(){

			public Serializable processNeedReturn(MsgFMessage msg) {
				return null;
			}

			@Override
			public void process(MsgFMessage msg) {
				// Messages of any other type match no branch and are ignored.
				if(msg instanceof MsgFTextMessage){
					MsgFTextMessage mfm=(MsgFTextMessage)msg;
					System.out.println(">>>>>>dddd>>"+mfm.getText());
				}else if(msg instanceof MsgFObjectMessage){
					MsgFObjectMessage mfm=(MsgFObjectMessage)msg;
					System.out.println(mfm.toString());
					// The object payload is assumed to be a TestObject; any other payload makes
					// this cast throw ClassCastException.
					TestObject msgcontent = (TestObject)mfm.getMsg();
					System.out.println(">>>>>>dddd>>"+msgcontent.getA());
				}else if(msg instanceof MsgFMapMessage){
					MsgFMapMessage mfm=(MsgFMapMessage)msg;
					System.out.println(">>>>>>dddd>>"+mfm.getMapmessage().get("aa"));
				}
			}
		
		};

		MfConsumerClient.main(null);
		MfConsumerClient.subscribe(ip, "DEMO_TOPIC");

	}

	
	
}
