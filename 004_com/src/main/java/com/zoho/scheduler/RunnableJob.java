package com.zoho.scheduler;

/**
 * A task that the task engine runs; it needs a public no-argument constructor.
 */
public interface RunnableJob {

	public void run(long jobID) throws Exception;
}
