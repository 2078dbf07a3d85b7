/*
 * Carries, beside a job's stored values, the schedule, queue, start time and outcome of one run
 * for a ScheduleListener. These extra fields live outside the value store, so Marshaller does not
 * send them.
 */
package com.zoho.scheduler;

/**
 * What a ScheduleListener learns of a running job.
 */
public class ScheduleJob extends Job {

	private long scheduleID;
	private String queueName;
	/**
	 * False until set.
	 */
	private boolean executionStatus;
	/**
	 * Null until set.
	 */
	private Long startTime;

	public ScheduleJob(long jobID, String className) {
		super(jobID, className);
	}

	public void setScheduleID(long scheduleID) {
		this.scheduleID = scheduleID;
	}

	public long getScheduleID() {
		return scheduleID;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setExecutionStatus(boolean executionStatus) {
		this.executionStatus = executionStatus;
	}

	public boolean getExecutionStatus() {
		return executionStatus;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getStartTime() {
		return startTime;
	}
}
