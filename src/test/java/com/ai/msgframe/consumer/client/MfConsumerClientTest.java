/*
 * Checks how the consumer client starts against one embedded ActiveMQ broker that all its tests
 * share. main should subscribe one consumer to each partition, and a session should open over a
 * single plain tcp URL. An unknown cluster type stops the pool with an R90000 error, and a
 * subscribe naming an undeclared cluster throws MsgFrameClientException to the caller.
 */
package com.ai.msgframe.consumer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.msgframe.TestSupport;
import com.ai.msgframe.bean.config.MfConfig;
import com.ai.msgframe.bean.config.MfConfigXmlParser;
import com.ai.msgframe.consumer.activemq.ActiveMQResourcePool;
import com.ai.msgframe.consumer.factory.MfConsumerFactory;
import com.ai.msgframe.consumer.resource.ResourceClusterPool;
import com.ai.msgframe.exception.MsgFrameClientException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start job: main reads the shipped config and consumes every partition of its destinations. */
public class MfConsumerClientTest {

	private static BrokerService broker;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = TestSupport.startActiveMQ();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Test
	public void mainSubscribesEveryPartitionOfTheShippedConfig() throws Exception {
		MfConsumerClient.main(null);
		for (int i = 0; i < 2; i++) {
			// Exactly one consumer on each of partitions _0 and _1; a duplicate subscription on a
			// partition would make the count 2.
			assertEquals(1, broker.getDestination(new ActiveMQTopic("DEMO_TOPIC_" + i)).getConsumers().size());
			assertEquals(1, broker.getDestination(new ActiveMQQueue("DEMO_QUEUE_" + i)).getConsumers().size());
		}
	}

	@Test
	public void unknownClusterTypeStopsTheStartWithR90000() throws Exception {
		MfConfig config = new MfConfigXmlParser().initConfigFile("consumerConfig.xml");
		// Edits only the parsed config object in memory, so the file stays as shipped for the
		// other tests.
		config.getClusterList().get("amq1").setType("kafka");
		try {
			new ResourceClusterPool(config, new MfConsumerFactory());
			fail("an unknown cluster type must stop the start");
		} catch (MsgFrameClientException e) {
			// Checks the code in the message, not just the exception type, so a different start
			// failure cannot pass.
			assertTrue(e.getMessage(), e.getMessage().contains("R90000"));
		}
	}

	@Test
	public void plainTcpUrlWithoutFailoverConnects() throws Exception {
		MfConfig config = new MfConfigXmlParser().initConfigFile("consumerConfig.xml");
		config.getClusterList().get("amq1").setUrlList(Collections.singletonList("tcp://127.0.0.1:61616"));
		// Index 0 and TYPE_CONSUMER ask for a consumer session on amq1's first URL, here the only
		// one.
		assertNotNull(new ActiveMQResourcePool(config.getClusterList().get("amq1")).getNewSession("amq1", ActiveMQResourcePool.TYPE_CONSUMER, 0));
	}

	@Test
	public void subscribeFailureReachesTheCaller() throws Exception {
		MfConsumerClient.main(null);
		// a destination that names a cluster the config does not declare
		Field field = MfConsumerClient.class.getDeclaredField("config");
		field.setAccessible(true);
		((MfConfig) field.get(null)).getDestinations().getTopicList().get(0).setClusters(Arrays.asList("amq1", "amq2"));
		assertThrows(MsgFrameClientException.class, () -> MfConsumerClient.subscribe(new TestSupport.Recorder(), "DEMO_TOPIC"));
	}
}
