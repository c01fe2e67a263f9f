package com.ai.msgframe;

import com.ai.msgframe.dao.impl.DBUtil;
import com.ai.msgframe.facade.IConsumerProcessor;
import com.ai.msgframe.message.MsgFMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.alibaba.rocketmq.broker.BrokerController;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.common.BrokerConfig;
import com.alibaba.rocketmq.common.MQVersion;
import com.alibaba.rocketmq.common.TopicConfig;
import com.alibaba.rocketmq.common.constant.PermName;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.common.namesrv.NamesrvConfig;
import com.alibaba.rocketmq.namesrv.NamesrvController;
import com.alibaba.rocketmq.remoting.netty.NettyClientConfig;
import com.alibaba.rocketmq.remoting.netty.NettyServerConfig;
import com.alibaba.rocketmq.remoting.protocol.RemotingCommand;
import com.alibaba.rocketmq.store.config.MessageStoreConfig;

import org.apache.activemq.broker.BrokerService;

/**
 * Shared test helpers: an embedded ActiveMQ broker on the shipped config's address, waiting for
 * an asynchronous result, counting database rows, recording and capturing what processors get.
 */
public class TestSupport {

	/** A processor as a user writes one: it keeps what it gets. */
	public static class Recorder implements IConsumerProcessor {
		/**
		 * Unbounded, so add from the consumer's thread never blocks or throws, and the test thread
		 * can wait on it without racing that thread.
		 */
		public final BlockingQueue<MsgFMessage> messages = new LinkedBlockingQueue<MsgFMessage>();

		public void process(MsgFMessage msg) {
			messages.add(msg);
		}

		/**
		 * Returns the oldest message not yet taken. Waits up to 30 s, then throws AssertionError
		 * so a test fails instead of hanging.
		 */
		public MsgFMessage next() throws InterruptedException {
			MsgFMessage msg = messages.poll(30, TimeUnit.SECONDS);
			if (msg == null) {
				throw new AssertionError("no message reached the processor");
			}
			return msg;
		}
	}

	/**
	 * Nothing is persisted, so no message outlives the broker. Scheduler support lets a message's
	 * scheduled-delay property hold it back. The port is fixed, so each started broker must be
	 * stopped before another starts.
	 */
	public static BrokerService startActiveMQ() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setSchedulerSupport(true);
		broker.addConnector("tcp://127.0.0.1:61616");
		broker.start();
		broker.waitUntilStarted();
		return broker;
	}

	/**
	 * Starts a RocketMQ name server on 127.0.0.1:19876 and a broker that registers there as
	 * 127.0.0.1, stored under a new folder of target/, with the given topics created; returns a
	 * started producer.
	 */
	public static DefaultMQProducer startRocketMQ(String... topics) throws Exception {
		// A new folder per start, with client offsets kept under it, so no store or offset carries
		// over from an earlier start.
		String dir = new java.io.File("target/rocketmq-" + System.nanoTime()).getAbsolutePath();
		System.setProperty("rocketmq.client.localOffsetStoreDir", dir + "/offsets");
		// the broker's own start-up sets the protocol version; without it the name server reads an
		// old-style registration and learns no topics
		System.setProperty(RemotingCommand.RemotingVersionKey, Integer.toString(MQVersion.CurrentVersion));
		NamesrvConfig namesrvConfig = new NamesrvConfig();
		namesrvConfig.setKvConfigPath(dir + "/kvConfig.json");
		NettyServerConfig namesrvNetty = new NettyServerConfig();
		namesrvNetty.setListenPort(19876);
		NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
		namesrv.initialize();
		namesrv.start();

		BrokerConfig brokerConfig = new BrokerConfig();
		brokerConfig.setBrokerName("test-broker");
		brokerConfig.setBrokerIP1("127.0.0.1");
		brokerConfig.setBrokerIP2("127.0.0.1");
		brokerConfig.setNamesrvAddr("127.0.0.1:19876");
		NettyServerConfig brokerNetty = new NettyServerConfig();
		brokerNetty.setListenPort(20911);
		MessageStoreConfig store = new MessageStoreConfig();
		store.setStorePathRootDir(dir);
		store.setStorePathCommitLog(dir + "/commitlog");
		// Small mapped files (4 MiB commit log, 20,000-byte consume queue files) keep each start's
		// disk use low.
		store.setMapedFileSizeCommitLog(4 * 1024 * 1024);
		store.setMapedFileSizeConsumeQueue(20 * 1000);
		store.setHaListenPort(20912);
		BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
		broker.initialize();
		broker.start();
		for (String topic : topics) {
			// Four read and four write queues per topic, both readable and writable.
			broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(topic, 4, 4, PermName.PERM_READ | PermName.PERM_WRITE));
		}
		// Registers now, with the topics just created, so the producer can route to them without
		// waiting for a later registration.
		broker.registerBrokerAll(true, false);

		DefaultMQProducer producer = new DefaultMQProducer("test-producer");
		producer.setNamesrvAddr("127.0.0.1:19876");
		producer.start();
		return producer;
	}

	/** A RocketMQ message as the framework's producers send one: a body and its "msgId". */
	public static Message rocketMessage(String topic, byte[] body, String msgId) {
		Message message = new Message(topic, body);
		message.putUserProperty("msgId", msgId);
		return message;
	}

	/**
	 * Checks the condition at least once, then every 100 ms for about 30 s; on timeout it fails
	 * with "timed out waiting for" plus what.
	 */
	public static void await(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Binds params to the 1-based placeholders in order and returns the first column of the first
	 * row, so the SQL must return a row, such as a COUNT(*). Any failure, including no row, comes
	 * back as IllegalStateException.
	 */
	public static int count(String sql, Object... params) {
		try (Connection conn = DBUtil.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies System.out into the returned buffer as well. */
	public static ByteArrayOutputStream captureOut() {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final PrintStream original = System.out;
		// Every byte goes to the old stream and the buffer, in the same order, since writes are
		// synchronized. System.out is never put back, so the buffer keeps growing for the rest of
		// the JVM.
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public synchronized void write(int b) {
				original.write(b);
				buffer.write(b);
			}
		}, true));
		return buffer;
	}
}
