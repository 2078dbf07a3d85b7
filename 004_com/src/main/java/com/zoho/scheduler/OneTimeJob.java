package com.zoho.scheduler;

/**
 * A job that the task engine runs once, at its time of execution.
 */
public class OneTimeJob extends Job {

	public OneTimeJob(long jobID) {
		super(jobID);
	}

	public OneTimeJob(long jobID, String className) {
		super(jobID, className);
	}
}
