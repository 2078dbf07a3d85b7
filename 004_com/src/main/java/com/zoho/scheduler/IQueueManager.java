package com.zoho.scheduler;

/**
 * A queue of the task engine server, called remotely.
 */
public interface IQueueManager {

	public int getNOOfThreads() throws Exception;
}
