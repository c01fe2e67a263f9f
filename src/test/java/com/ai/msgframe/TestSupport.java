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

import org.apache.activemq.broker.BrokerService;

/**
 * Shared test helpers: an embedded ActiveMQ broker on the shipped config's address, waiting for
 * an asynchronous result, counting database rows, recording and capturing what processors get.
 */
public class TestSupport {

	/** A processor as a user writes one: it keeps what it gets. */
	public static class Recorder implements IConsumerProcessor {
		private final BlockingQueue<MsgFMessage> messages = new LinkedBlockingQueue<MsgFMessage>();

		public void process(MsgFMessage msg) {
			messages.add(msg);
		}

		public MsgFMessage next() throws InterruptedException {
			MsgFMessage msg = messages.poll(30, TimeUnit.SECONDS);
			if (msg == null) {
				throw new AssertionError("no message reached the processor");
			}
			return msg;
		}
	}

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

	public static void await(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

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
		System.setOut(new PrintStream(new java.io.OutputStream() {
			public synchronized void write(int b) {
				original.write(b);
				buffer.write(b);
			}
		}, true));
		return buffer;
	}
}
