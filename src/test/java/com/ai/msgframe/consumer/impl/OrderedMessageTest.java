/*
 * Covers ordered consumption kept in the shipped H2 database. A successor message is parked in
 * MSG_NON_CONSUMPTION until its predecessor is consumed, and a daily task removes consumption rows
 * more than a day old. A parked message that cannot be stored must fail its save. Only the first
 * test starts a broker and main; the other two call the DAO, the task and ConsumerOrderMsgImpl
 * directly.
 */
package com.ai.msgframe.consumer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ai.msgframe.TestSupport;
import com.ai.msgframe.bean.BOMsgConsumptionBean;
import com.ai.msgframe.consumer.client.MfConsumerClient;
import com.ai.msgframe.dao.impl.ConsumptionOrderMsgDAOImpl;
import com.ai.msgframe.message.MsgFTextMessage;
import com.ai.msgframe.persistence.task.OrderMsgConsumerTask;

import java.sql.Timestamp;
import java.util.Collections;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ScheduledMessage;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/** Ordered destinations through the shipped config's ordered queue and the shipped H2 database. */
public class OrderedMessageTest {

	@Test
	public void successorWaitsInTheDatabaseUntilItsPredecessorIsConsumed() throws Exception {
		BrokerService broker = TestSupport.startActiveMQ();
		MfConsumerClient.main(null);
		TestSupport.Recorder recorder = new TestSupport.Recorder();
		MfConsumerClient.subscribe(recorder, "DEMO_QUEUE");
		Connection connection = new ActiveMQConnectionFactory("tcp://127.0.0.1:61616").createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Message a = session.createTextMessage("A");
			// The three-second scheduled delay, honoured because startActiveMQ turns on scheduler
			// support, makes A arrive after B even though A is sent first.
			a.setLongProperty(ScheduledMessage.AMQ_SCHEDULED_DELAY, 3000);
			session.createProducer(session.createQueue("DEMO_QUEUE_0")).send(a);
			Message b = session.createTextMessage("B");
			// A's JMS message ID is assigned by the send above, and using it as B's correlation ID
			// marks A as B's predecessor across the two partitions.
			b.setJMSCorrelationID(a.getJMSMessageID());
			session.createProducer(session.createQueue("DEMO_QUEUE_1")).send(b);

			String waiting = "SELECT COUNT(*) FROM MSG_NON_CONSUMPTION WHERE JMS_CORRELATION_ID = ?";
			String aId = a.getJMSMessageID();
			// While A is still delayed, B must be parked under A's ID.
			TestSupport.await(() -> TestSupport.count(waiting, aId) == 1, "B waiting");
			// Receiving A before B proves B was held back until A was processed.
			assertEquals("A", ((MsgFTextMessage) recorder.next()).getText());
			assertEquals("B", ((MsgFTextMessage) recorder.next()).getText());
			String bId = b.getJMSMessageID();
			// After B is processed, its parked row is gone and it has a consumption row with a
			// consumer date.
			TestSupport.await(() -> TestSupport.count(waiting, aId) == 0
					&& TestSupport.count("SELECT COUNT(*) FROM MSG_CONSUMPTION WHERE JMS_MESSAGE_ID = ? AND CONSUMER_DATE IS NOT NULL", bId) == 1,
					"B moved to the consumption table");
		} finally {
			connection.close();
			broker.stop();
		}
	}

	@Test
	public void dailyTaskDeletesRowsConsumedMoreThanADayBefore() throws Exception {
		String old = "old-" + System.nanoTime(), recent = "recent-" + System.nanoTime();
		// 25 and 23 hours before now fall on either side of the one-day cutoff, so only old should
		// be deleted.
		saveConsumed(old, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
		saveConsumed(recent, System.currentTimeMillis() - 23 * 60 * 60 * 1000L);
		// run is called on this thread, so the deletion has finished when it returns.
		new OrderMsgConsumerTask().run();
		ConsumptionOrderMsgDAOImpl dao = new ConsumptionOrderMsgDAOImpl();
		// getConsumptionInfo gives null for a row that was deleted.
		assertEquals(null, dao.getConsumptionInfo(old));
		assertEquals(recent, dao.getConsumptionInfo(recent).getJmsMessageId());
	}

	@Test
	public void waitingMessageThatCannotBeStoredFailsTheSave() {
		MsgFTextMessage message = new MsgFTextMessage();
		message.setText("B");
		// longer than the JMS_CORRELATION_ID column
		String correlationId = String.join("", Collections.nCopies(300, "x"));
		// The storage failure must come back to the caller as a JMSException.
		assertThrows(JMSException.class, () -> new ConsumerOrderMsgImpl().saveNonConsumptionInfo(message, correlationId, "ID:b"));
	}

	/**
	 * Stores a consumption row with only the message id and the consumer date set.
	 */
	private static void saveConsumed(String jmsMessageId, long consumed) throws Exception {
		BOMsgConsumptionBean bean = new BOMsgConsumptionBean();
		bean.setJmsMessageId(jmsMessageId);
		bean.setConsumerDate(new Timestamp(consumed));
		new ConsumptionOrderMsgDAOImpl().saveConsumptionInfo(bean);
	}
}
