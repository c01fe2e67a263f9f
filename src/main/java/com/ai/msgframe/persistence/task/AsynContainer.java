/*
 * Moves persistence work off the caller's thread. insert queues a job on a fixed-size pool, and
 * each job builds a fresh instance of the task class and hands it the record. Failures inside a
 * job and rejections from a full queue are logged, never thrown to the caller.
 */
package com.ai.msgframe.persistence.task;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步持久化容器：记录入队后由工作线程交给任务类(Consumer)的实例处理，不阻塞消费者；
 * 等待的记录超过容量时丢弃并记错误日志
 * 
 */
public class AsynContainer {
	private static final Logger LOG = LoggerFactory.getLogger(AsynContainer.class);

	private ThreadPoolExecutor executor;

	private Class task;

	/**
	 * @param threads 工作线程数
	 * @param capacity 等待记录的容量
	 * @param task 任务类，实现Consumer，处理一条记录
	 */
	public AsynContainer(int threads, int capacity, Class task) {
		this.task = task;
		// Core and maximum sizes are equal, so the pool keeps threads workers. Once capacity jobs
		// are waiting, execute rejects new ones.
		this.executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(capacity));
	}

	/**
	 * 记录入队
	 * @param key 记录标识
	 * @param value 记录
	 */
	public void insert(final String key, final Object value) {
		try {
			executor.execute(new Runnable() {
				public void run() {
					// The task class needs an accessible no-argument constructor and must
					// implement Consumer. A new instance is created for each record.
					try {
						((Consumer<Object>) task.getDeclaredConstructor().newInstance()).accept(value);
					} catch (Exception e) {
						LOG.error("异步持久化出现异常,key=" + key, e);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			LOG.error("异步持久化容器已满,丢弃记录,key=" + key);
		}
	}
}
