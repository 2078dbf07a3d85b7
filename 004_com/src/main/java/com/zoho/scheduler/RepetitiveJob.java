package com.zoho.scheduler;

/**
 * A job that the task engine runs again on each firing of its named repetition.
 */
public class RepetitiveJob extends Job {

	public RepetitiveJob(long jobID) {
		super(jobID);
	}

	public RepetitiveJob(long jobID, String className) {
		super(jobID, className);
	}

	public void setRepetition(String repetitionName) {
		valueStore.set("SCHEDULE_NAME", repetitionName);
	}

	public String getRepetition() {
		return (String) valueStore.get("SCHEDULE_NAME");
	}
}
