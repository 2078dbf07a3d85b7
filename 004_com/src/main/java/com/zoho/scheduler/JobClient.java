package com.zoho.scheduler;

/**
 * The IClient of this server: a dispatched job goes to the JobProcessor, a finished one back on the
 * connection that brought its queue.
 */
class JobClient implements IClient {

	public void processJobFromServer(QueuedJob job) throws Exception {
		JobProcessor.getInstance().submitJob(job);
	}

	public void submitJobToServer(QueuedJob job) throws Exception {
		Client.addInClientQueue(job);
	}
}
