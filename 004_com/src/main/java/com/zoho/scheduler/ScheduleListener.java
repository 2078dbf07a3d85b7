package com.zoho.scheduler;

/**
 * Told when each job starts and completes.
 */
public interface ScheduleListener {

	public void start(ScheduleJob job);

	public void complete(ScheduleJob job);
}
