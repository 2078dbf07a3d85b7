package com.zoho.scheduler;

/**
 * A job of the task engine: the class to run, for which customer (schema) and user, when, and
 * under which transaction timeout.
 */
public class Job {

	ValueStore valueStore = new ValueStore();

	public Job(long jobID) {
		valueStore.set("JOB_ID", jobID);
	}

	public Job(long jobID, String className) {
		this(jobID);
		valueStore.set("CLASS_NAME", className);
	}

	public Long getJobID() {
		return (Long) valueStore.get("JOB_ID");
	}

	public String getClassName() {
		return (String) valueStore.get("CLASS_NAME");
	}

	public void setClassName(String className) {
		valueStore.set("CLASS_NAME", className);
	}

	public void setTaskID(long taskID) {
		valueStore.set("TASK_ID", taskID);
	}

	public void setSchema(Long schema) {
		valueStore.set("SCHEMA", schema);
	}

	public Long getSchema() {
		return (Long) valueStore.get("SCHEMA");
	}

	public void setUserID(Long userID) {
		valueStore.set("USER_ID", userID);
	}

	public Long getUserID() {
		return (Long) valueStore.get("USER_ID");
	}

	public void setTimeOfExecution(long time) {
		valueStore.set("SCHEDULED_TIME", time);
	}

	public long getTimeOfExecution() {
		Long time = (Long) valueStore.get("SCHEDULED_TIME");
		return time == null ? 0L : time;
	}

	public void setTransactionTimeout(int seconds) {
		valueStore.set("TRANSACTION_TIME", seconds);
	}

	public int getTransactionTimeout() {
		Integer seconds = (Integer) valueStore.get("TRANSACTION_TIME");
		return seconds == null ? 0 : seconds;
	}

	public void setRetryScheduleID(Long retryScheduleID) {
		valueStore.set("RETRY_SCHEDULE_ID", retryScheduleID);
	}

	public void setAuditFlag(boolean auditFlag) {
		valueStore.set("AUDIT_FLAG", auditFlag);
	}

	public boolean getAuditFlag() {
		return Boolean.TRUE.equals(valueStore.get("AUDIT_FLAG"));
	}

	/**
	 * The repetition on which a failed run is tried again.
	 */
	public void setRetryRepetition(String repetitionName) {
		valueStore.set("RETRY_SCHEDULE_NAME", repetitionName);
	}

	public String getRetryRepetition() {
		return (String) valueStore.get("RETRY_SCHEDULE_NAME");
	}

	/**
	 * False when an administrator has disabled the job: the task engine keeps it but does not run it.
	 */
	public void setAdminStatus(boolean status) {
		valueStore.set("ADMIN_STATUS", status);
	}

	public boolean getAdminStatus() {
		return getCommisionStatus();
	}

	/**
	 * False when the job is not to run again, such as when its account is no longer active.
	 */
	public void setCommisionStatus(boolean status) {
		valueStore.set("ADMIN_STATUS", status);
	}

	public boolean getCommisionStatus() {
		Boolean status = (Boolean) valueStore.get("ADMIN_STATUS");
		return status == null || status;
	}
}
