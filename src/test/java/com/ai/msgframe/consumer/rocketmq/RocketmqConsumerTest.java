/*
 * Tests the RocketMQ push consumer from rocketmqPushConfig.xml, using one pool, producer and
 * output capture shared by all tests. Every delivery check goes through sendUntil, which resends
 * the given messages until a condition holds on captured output, a Recorder or database rows.
 * Because copies may arrive more than once, the conditions use contains, > 0 or peek rather than
 * exact counts.
 */
package com.ai.msgframe.consumer.rocketmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ai.msgframe.TestSupport;
import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.bean.config.MfConfigXmlParser;
import com.ai.msgframe.consumer.client.MfConsumerClient;
import com.ai.msgframe.consumer.factory.MfConsumerFactory;
import com.ai.msgframe.consumer.resource.ResourceClusterPool;
import com.ai.msgframe.exception.MsgFrameClientException;
import com.ai.msgframe.message.MsgFByteMessage;
import com.ai.msgframe.message.MsgFMessage;
import com.ai.msgframe.message.MsgFTextMessage;
import com.ai.msgframe.persistence.task.AsynContainer;
import com.ai.msgframe.persistence.task.MsgConsumerSendLogTaskImpl;
import com.ai.msgframe.util.MsgUtil;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.common.message.Message;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The push consumer against an in-process name server and broker. A new push consumer starts at
 * the queues' last offset once it is given them, so a message is sent again until it is seen.
 */
public class RocketmqConsumerTest {

	private static DefaultMQProducer producer;
	private static ByteArrayOutputStream out;
	private static ResourceClusterPool pool;

	@BeforeClass
	public static void start() throws Exception {
		// Capture starts first, so anything printed while the pool starts is also kept.
		out = TestSupport.captureOut();
		producer = TestSupport.startRocketMQ("RQ_TOPIC", "RQ_LATE", "RQ_QUEUE");
		// as main builds it when logPersistence is true and logType is db
		MfConsumerClient.objAsynContainer = new AsynContainer(5, 20000, MsgConsumerSendLogTaskImpl.class);
		pool = new ResourceClusterPool(new MfConfigXmlParser().initConfigFile("rocketmqPushConfig.xml"), new MfConsumerFactory());
	}

	static Message message(String topic, MsgFMessage body, String msgId) throws Exception {
		return TestSupport.rocketMessage(topic, MsgUtil.serializeObject(body), msgId);
	}

	/**
	 * Package-private and static because RocketmqConsumerPullTest imports it.
	 */
	static MsgFTextMessage text(String text) {
		MsgFTextMessage message = new MsgFTextMessage();
		message.setText(text);
		return message;
	}

	/**
	 * Up to 20 rounds, each resending every message and then checking the condition every 100 ms
	 * for 2 seconds, about 40 seconds at most before the AssertionError.
	 */
	static void sendUntil(BooleanSupplier seen, Message... messages) throws Exception {
		for (int i = 0; i < 20; i++) {
			for (Message message : messages) {
				producer.send(message);
			}
			long end = System.currentTimeMillis() + 2000;
			while (System.currentTimeMillis() < end) {
				if (seen.getAsBoolean()) {
					return;
				}
				Thread.sleep(100);
			}
		}
		throw new AssertionError("the consumer never got the message");
	}

	private static BooleanSupplier printed(String line) {
		// Searches all output since start(), so a line from another test also counts; each test
		// prints text unique to it.
		return () -> out.toString().contains(line);
	}

	@Test
	public void topicsAndQueuesAreBothConsumed() throws Exception {
		sendUntil(printed(">>>>>>text>>to-topic"), message("RQ_TOPIC", text("to-topic"), "p1"));
		sendUntil(printed(">>>>>>text>>to-queue"), message("RQ_QUEUE", text("to-queue"), "p2"));
	}

	@Test
	public void subscribeSetsTheProcessorOfARunningConsumer() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		pool.consumerMap.get("rq1").subscribe(recorder, "RQ_LATE");
		sendUntil(() -> !recorder.messages.isEmpty(), message("RQ_LATE", text("late"), "p3"));
		// peek rather than next, since resent copies may also be queued; the first one must carry
		// the msgId property p3.
		assertEquals("p3", recorder.messages.peek().getMsgId());
	}

	@Test
	public void unconvertibleBodyIsSavedAndTheConsumerGoesOn() throws Exception {
		String msgId = "bad-" + System.nanoTime();
		// Both conditions must hold: the error row, carrying a JMS message id and the
		// conversion-failure text, and the good message sent after the bad one being printed,
		// which proves the consumer went on.
		sendUntil(() -> TestSupport.count("SELECT COUNT(*) FROM MSG_CONSUMER_EXCEPTION WHERE MSG_ID = ? AND TOPIC = 'RQ_QUEUE'"
				+ " AND CENTER_NAME = 'RQPUSH' AND JMS_MESSAGE_ID IS NOT NULL AND EXCEPTION_INFO LIKE '%转换数据异常%'", msgId) > 0
				&& out.toString().contains(">>>>>>text>>after-" + msgId),
				TestSupport.rocketMessage("RQ_QUEUE", "not a message".getBytes(), msgId), message("RQ_QUEUE", text("after-" + msgId), "p4"));
	}

	@Test
	public void consumeLogRowForEachConsumedMessage() throws Exception {
		String msgId = "rqlog-" + System.nanoTime();
		sendUntil(() -> TestSupport.count("SELECT COUNT(*) FROM MSG_CONSUMER_LOG WHERE MSG_ID = ? AND TOPIC = 'RQ_TOPIC' AND CENTER_NAME = 'RQPUSH'", msgId) > 0,
				message("RQ_TOPIC", text("logged"), msgId));
	}

	@Test
	public void byteMessagePrintsItsContents() throws Exception {
		MsgFByteMessage bytes = new MsgFByteMessage();
		bytes.setBytearray(new byte[] { 7, 8, 9 });
		// The expected [7, 8, 9] is the three bytes in Arrays.toString form.
		sendUntil(printed(">>>>>>byte>>[7, 8, 9]"), message("RQ_TOPIC", bytes, "p5"));
	}

	@Test
	public void consumerThatCannotStartStopsTheStart() throws Exception {
		MfConfig config = new MfConfigXmlParser().initConfigFile("rocketmqPushConfig.xml");
		// RocketMQ takes only letters, digits, '_', '-', '%' and '|' in a group name
		config.setCenterName("订单中心");
		// As in the pull test, the constructor must throw rather than return a pool whose consumer
		// never started.
		assertThrows(MsgFrameClientException.class, () -> new ResourceClusterPool(config, new MfConsumerFactory()));
	}
}
