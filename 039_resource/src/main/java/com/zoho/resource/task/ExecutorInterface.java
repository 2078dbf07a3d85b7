package com.zoho.resource.task;

import java.util.concurrent.RejectedExecutionHandler;

/**
 * The settings of a named task pool: its core and maximum thread counts, its queue size, the
 * queue length at which threads are added and at which a warning is logged, whether a task
 * already queued is queued again, and what runs a task the full queue rejects.
 */
public interface ExecutorInterface {

	String name();

	int getCorePoolSize();

	int getThreadPoolSize();

	int getQueueSize();

	int getExtendedThreadSize();

	int getWarningThreadSize();

	RejectedExecutionHandler getExecutionHandler();

	boolean getIsUniqueQueue();
}
