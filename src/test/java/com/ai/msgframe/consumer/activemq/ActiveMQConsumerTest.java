/*
 * Runs the ActiveMQ consumer end to end with one embedded broker, one System.out capture and one
 * JMS session, all set up once in start(). The shipped config is started through
 * MfConsumerClient.main, and a second pool is built from amqRemoteLogConfig.xml. Each test sends
 * to a partition name, which is the logical destination plus an _0 or _1 suffix, and tags the
 * message with a msgId property. It then waits for a printed line, a consume-log row, a remote-log
 * bean or a Recorder. The static fields are shared, so every test depends on start() having run
 * and on the name order the class annotation fixes.
 */
package com.ai.msgframe.consumer.activemq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ai.msgframe.TestSupport;
import com.ai.msgframe.bean.BOMsgRemoteLogBean;
import com.ai.msgframe.bean.config.MfConfigXmlParser;
import com.ai.msgframe.consumer.client.MfConsumerClient;
import com.ai.msgframe.consumer.factory.MfConsumerFactory;
import com.ai.msgframe.consumer.resource.ResourceClusterPool;
import com.ai.msgframe.consumer.test.TestConsumer;
import com.ai.msgframe.facade.IMsgRemoteLogInterface;
import com.ai.msgframe.message.MsgFTextMessage;
import com.ai.msgframe.test.TestObject;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * ActiveMQ jobs, run as main joins them: the shipped config through MfConsumerClient, and a pool of
 * a second config with the remote log on. TestConsumer replaces DEMO_TOPIC's processor, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActiveMQConsumerTest {

	/** The remote log class a user supplies. */
	public static class RecordingRemoteLog implements IMsgRemoteLogInterface {
		/**
		 * Static because the test never holds an instance of this class: whatever instance the
		 * remote log config creates adds its beans here, and the tests read the same queue.
		 */
		static final BlockingQueue<BOMsgRemoteLogBean> BEANS = new LinkedBlockingQueue<BOMsgRemoteLogBean>();

		public void work(BOMsgRemoteLogBean bean) {
			BEANS.add(bean);
		}
	}

	private static BrokerService broker;
	private static Connection connection;
	private static Session session;
	private static ByteArrayOutputStream out;
	private static ResourceClusterPool remoteLogPool;

	@BeforeClass
	public static void start() throws Exception {
		// The broker must be listening on 61616 before main runs, since main's consumers attach to
		// it at start. Capture begins before main, so everything printed from then on lands in
		// out.
		broker = TestSupport.startActiveMQ();
		out = TestSupport.captureOut();
		MfConsumerClient.main(null);
		// A separate pool over its own config. Test c relies on its remote log, and test d relies
		// on its amq1 consumer.
		remoteLogPool = new ResourceClusterPool(new MfConfigXmlParser().initConfigFile("amqRemoteLogConfig.xml"), new MfConsumerFactory());
		connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterClass
	public static void stop() throws Exception {
		connection.close();
		broker.stop();
	}

	/**
	 * msgId is set before sending because the framework's records are matched on it: test b finds
	 * its row by MSG_ID, and test c reads it back through getMsg_id.
	 */
	private static void send(boolean topic, String name, Message message, String msgId) throws Exception {
		message.setStringProperty("msgId", msgId);
		session.createProducer(topic ? session.createTopic(name) : session.createQueue(name)).send(message);
	}

	private static MapMessage mapMessage(String value) throws Exception {
		MapMessage message = session.createMapMessage();
		// The expected output {aa=mapvalue} is this one-entry map as printed, stored under the
		// mapMsg key.
		message.setObject("mapMsg", Collections.singletonMap("aa", value));
		return message;
	}

	private static TestObject testObject(String a) {
		TestObject object = new TestObject();
		object.setA(a);
		return object;
	}

	/**
	 * Searches everything printed since start(), so a line printed by an earlier test also
	 * satisfies it; each test uses text unique to it.
	 */
	private static void awaitOutput(String line) throws InterruptedException {
		TestSupport.await(() -> out.toString().contains(line), line);
	}

	@Test
	public void a_configuredSubscriptionsConvertTextObjectAndMapOnEveryPartition() throws Exception {
		// Three payload kinds on three partitions, one topic and two queue, so a consumer from
		// main must be live on each of them.
		send(true, "DEMO_TOPIC_1", session.createTextMessage("hello"), "c1");
		send(false, "DEMO_QUEUE_0", session.createObjectMessage(testObject("obj")), "c2");
		send(false, "DEMO_QUEUE_1", mapMessage("mapvalue"), "c3");
		awaitOutput(">>>>>>text>>hello");
		awaitOutput("<<<<<<_________<" + TestObject.class.getName());
		awaitOutput(">>>>>>map>>{aa=mapvalue}");
	}

	@Test
	public void b_consumeLogRowForEachConsumedMessage() throws Exception {
		// nanoTime makes the id unique, so a row left in the database by an earlier run cannot
		// match, and == 1 also fails if the message is logged twice.
		String msgId = "log-" + System.nanoTime();
		send(true, "DEMO_TOPIC_0", session.createTextMessage("logged"), msgId);
		// The row must name the logical topic DEMO_TOPIC, not the partition DEMO_TOPIC_0, along
		// with the center DEMO.
		TestSupport.await(() -> TestSupport.count("SELECT COUNT(*) FROM MSG_CONSUMER_LOG WHERE MSG_ID = ? AND TOPIC = 'DEMO_TOPIC' AND CENTER_NAME = 'DEMO'", msgId) == 1,
				"a consume-log row");
	}

	@Test
	public void c_remoteLogGetsConsumedAndUnconvertibleMessages() throws Exception {
		send(true, "T_REMOTE_0", session.createTextMessage("remote"), "r1");
		// poll gives null after 30 seconds, so a missing bean fails on the next line with a
		// NullPointerException instead of hanging.
		BOMsgRemoteLogBean bean = RecordingRemoteLog.BEANS.poll(30, TimeUnit.SECONDS);
		assertEquals("r1", bean.getMsg_id());
		assertEquals("2", bean.getMsg_type());
		// The destination is recorded as T_REMOTE, without the _0 the message was sent to.
		assertEquals("T_REMOTE", bean.getMsg_destination());
		assertEquals("remote", bean.getMsg_content());
		assertEquals("REMOTE", bean.getMsg_center());
		assertNull(bean.getException_info());

		// java.time is not a trusted package, so the payload cannot be converted
		send(true, "T_REMOTE_0", session.createObjectMessage(java.time.LocalDate.of(2026, 1, 1)), "r2");
		bean = RecordingRemoteLog.BEANS.poll(30, TimeUnit.SECONDS);
		// The same remote log receives a bean for the failed conversion, matched here by its own
		// msgId.
		assertEquals("r2", bean.getMsg_id());
		assertNotNull(bean.getException_info());
	}

	@Test
	public void d_subscribeStartsADestinationWithoutSubscription() throws Exception {
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		// Q_LATE has no subscription at start. The message on Q_LATE_0 reaching the recorder shows
		// that subscribe both set the processor and started consuming.
		remoteLogPool.consumerMap.get("amq1").subscribe(recorder, "Q_LATE");
		send(false, "Q_LATE_0", session.createTextMessage("late"), "l1");
		assertEquals("late", ((MsgFTextMessage) recorder.next()).getText());
	}

	@Test
	public void e_testConsumerReplacesTheTopicProcessor() throws Exception {
		// Re-subscribes DEMO_TOPIC, after which all three payload kinds on either partition print
		// in the one >>>>>>dddd>> form, which earlier tests would not expect.
		TestConsumer.main(null);
		send(true, "DEMO_TOPIC_0", session.createTextMessage("tc-text"), "t1");
		send(true, "DEMO_TOPIC_1", session.createObjectMessage(testObject("tc-object")), "t2");
		send(true, "DEMO_TOPIC_0", mapMessage("tc-map"), "t3");
		awaitOutput(">>>>>>dddd>>tc-text");
		awaitOutput(">>>>>>dddd>>tc-object");
		awaitOutput(">>>>>>dddd>>tc-map");
	}
}
