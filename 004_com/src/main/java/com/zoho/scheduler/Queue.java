package com.zoho.scheduler;

/**
 * A queue of the task engine server: its name and how many of its jobs run at once.
 */
public class Queue {

	private final String queueName;
	private final int noOfThreads;

	public Queue(String queueName, int noOfThreads) {
		this.queueName = queueName;
		this.noOfThreads = noOfThreads;
	}

	public String getQueueName() {
		return queueName;
	}

	public int getNOOfThreads() {
		return noOfThreads;
	}
}
