/*
 * Exercises the RocketMQ pull consumer from rocketmqPullConfig.xml against an in-process name
 * server and broker. Each subscribed destination must reach its own Recorder. A body that cannot
 * be deserialized, and a message on a topic with no processor, must each be saved to
 * MSG_CONSUMER_EXCEPTION. A group name RocketMQ rejects must stop the pool from being built.
 */
package com.ai.msgframe.consumer.rocketmq;

import static com.ai.msgframe.consumer.rocketmq.RocketmqConsumerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ai.msgframe.TestSupport;
import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.bean.config.MfConfigXmlParser;
import com.ai.msgframe.consumer.factory.MfConsumerFactory;
import com.ai.msgframe.consumer.resource.ResourceClusterPool;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.facade.IMsgForConsumer;
import com.ai.msgframe.message.MsgFTextMessage;
import com.ai.msgframe.util.MsgUtil;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;

import org.junit.Test;

/** The pull consumer pulls every configured topic and queue from the start of its queues. */
public class RocketmqConsumerPullTest {

	@Test
	public void topicsAndAQueueReachTheirProcessorsAndFailedMessagesAreSaved() throws Exception {
		// All four topics are created before the pool is built, including RP_NO_PROCESSOR, which
		// no subscribe call below covers.
		DefaultMQProducer producer = TestSupport.startRocketMQ("RP_TOPIC_A", "RP_TOPIC_B", "RP_QUEUE", "RP_NO_PROCESSOR");
		IMsgForConsumer consumer = new ResourceClusterPool(new MfConfigXmlParser().initConfigFile("rocketmqPullConfig.xml"), new MfConsumerFactory())
				.consumerMap.get("rq1");
		String[] destinations = { "RP_TOPIC_A", "RP_TOPIC_B", "RP_QUEUE" };
		TestSupport.Recorder[] recorders = new TestSupport.Recorder[destinations.length];
		String badId = "pull-bad-" + System.nanoTime();
		for (int i = 0; i < destinations.length; i++) {
			recorders[i] = new TestSupport.Recorder();
			consumer.subscribe(recorders[i], destinations[i]);
			// The bad body goes only to RP_TOPIC_A and ahead of its good message, so that message
			// arriving shows the consumer moved past the failure.
			if (i == 0) {
				producer.send(TestSupport.rocketMessage(destinations[i], "not a message".getBytes(), badId));
			}
			// The body is a serialized MsgFTextMessage, and each destination gets its own text, so
			// a processor given the wrong destination fails the equality.
			producer.send(TestSupport.rocketMessage(destinations[i], MsgUtil.serializeObject(text("to " + destinations[i])), "pull-" + i));
		}
		for (int i = 0; i < destinations.length; i++) {
			assertEquals("to " + destinations[i], ((MsgFTextMessage) recorders[i].next()).getText());
		}
		// The saved row must carry the logical topic and the center name RQPULL.
		TestSupport.await(() -> TestSupport.count("SELECT COUNT(*) FROM MSG_CONSUMER_EXCEPTION WHERE MSG_ID = ? AND TOPIC = 'RP_TOPIC_A'"
				+ " AND CENTER_NAME = 'RQPULL'", badId) == 1, "the bad body saved");

		// a declared topic that no subscription gives a processor: saved once and skipped
		String failedId = "pull-failed-" + System.nanoTime();
		producer.send(TestSupport.rocketMessage("RP_NO_PROCESSOR", MsgUtil.serializeObject(text("nobody")), failedId));
		// Matched on a fresh id alone, so == 1 holds only if later pulls do not save the message
		// again.
		TestSupport.await(() -> TestSupport.count("SELECT COUNT(*) FROM MSG_CONSUMER_EXCEPTION WHERE MSG_ID = ?", failedId) == 1,
				"the failed message saved");
	}

	@Test
	public void consumerThatCannotStartStopsTheStart() throws Exception {
		MfConfig config = new MfConfigXmlParser().initConfigFile("rocketmqPullConfig.xml");
		// RocketMQ takes only letters, digits, '_', '-', '%' and '|' in a group name
		config.setCenterName("订单中心");
		// The pool constructor must throw rather than return with a consumer that never started.
		assertThrows(MsgFrameClientException.class, () -> new ResourceClusterPool(config, new MfConsumerFactory()));
	}
}
