package com.zoho.scheduler;

/**
 * The task engine's client side: runs the jobs that the server dispatches and hands them back.
 */
public interface IClient {

	public void processJobFromServer(QueuedJob job) throws Exception;

	public void submitJobToServer(QueuedJob job) throws Exception;
}
