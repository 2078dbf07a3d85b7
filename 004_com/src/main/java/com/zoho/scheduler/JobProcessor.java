/*
 * Sends each queued job to a thread pool kept for the job's queue ID. submitJob wraps the job in a
 * runnable, using the instrumented subclass when the "com.zoho.instrument" flag is set, and hands
 * it to the executor for that queue. The executor is built the first time its queue is seen. Pool
 * size comes from the queue's IQueueManager. The pools live in one static map, so every instance
 * from getInstance shares them. The own-sequence flag is read once at class load and exposed to
 * JobWrapper.
 */
package com.zoho.scheduler;

import com.zoho.conf.Configuration;
import com.zoho.scheduler.instrument.WrappedJobWrapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class JobProcessor {

	/**
	 * Read once in the static block below; JobWrapper checks it to choose how to scope the thread
	 * before running a job.
	 */
	private static boolean isOwnSeqGeneration = false;

	private static ConcurrentHashMap<Long, ThreadPoolExecutor> queueIdVsExecutorMap = new ConcurrentHashMap<Long, ThreadPoolExecutor>();
	private static final Logger LOGGER = Logger.getLogger(JobProcessor.class.getName());

	static {
		isOwnSeqGeneration = Configuration.getBoolean("com.zoho.taskengine.own.sequence.generation");
	}

	public static JobProcessor getInstance() throws Exception {
		return new JobProcessor();
	}

	public void submitJob(QueuedJob job) throws Exception {
		JobWrapper wrapper = createJobWrapper(job);
		getThreadPoolExecutor(job.getQueueID()).submit(wrapper);
	}

	/**
	 * Core and maximum sizes are both noOfThreads, and the work queue holds noOfThreads entries.
	 * Once both are full, CallerRunsPolicy runs the job on the submitting thread, so submitJob
	 * blocks. With 4 threads, 4 jobs run, 4 wait, and a ninth runs in the caller. Idle threads,
	 * core ones included, exit after one minute.
	 */
	private ThreadPoolExecutor getThreadPoolExecutor(Long queueID) throws Exception {

		ThreadPoolExecutor executor = queueIdVsExecutorMap.get(queueID);
		if (executor == null) {
			final ThreadFactory tf = new ThreadFactory() {
				private AtomicLong counter = new AtomicLong(1);

				@Override
				public Thread newThread(Runnable run) {
					// Threads are named "<queueID>-<n>", with n counting from 1 within each pool.
					return new Thread(run, queueID + "-" + counter.getAndIncrement());
				}
			};

			int noOfThreads = getNOOfThreads(queueID);
			BlockingQueue queue = new LinkedBlockingQueue<Runnable>(noOfThreads);

			executor = new ThreadPoolExecutor(noOfThreads, noOfThreads, 1, TimeUnit.MINUTES, queue, tf,
					new ThreadPoolExecutor.CallerRunsPolicy());
			executor.allowCoreThreadTimeOut(true);
			queueIdVsExecutorMap.putIfAbsent(queueID, executor);
		}
		return executor;

	}

	private int getNOOfThreads(Long queueID) throws Exception {
		IQueueManager helper = ProxyFactory.getInstance().getIQueueManager(queueID);
		return helper.getNOOfThreads();

	}

	private JobWrapper createJobWrapper(QueuedJob job) {
		if (Configuration.getBoolean("com.zoho.instrument")) {
			return new WrappedJobWrapper(job);
		} else {
			return new JobWrapper(job);

		}
	}

	/**
	 * The thread pools of the queues, by queue ID.
	 */
	static ConcurrentHashMap<Long, ThreadPoolExecutor> getExecutors() {
		return queueIdVsExecutorMap;
	}

	static boolean isOwnSeqGeneration() {
		return isOwnSeqGeneration;
	}
}
