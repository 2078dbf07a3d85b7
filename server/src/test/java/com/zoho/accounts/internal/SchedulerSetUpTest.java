/*
 * Stores a Schedule, a Periodic row and a TaskEngine_Task row that names RecordingJob. It then
 * asks the task engine's Scheduler to run that task under that schedule. The job puts the schedule
 * id it receives onto a shared queue, and the test waits for it and compares it with the stored
 * SCHEDULE_ID.
 */
package com.zoho.accounts.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SchedulerSetUpTest {

	/**
	 * The queue is static because the task engine creates RecordingJob by class name, so the test
	 * has no instance to ask. It holds at most 10 entries.
	 */
	private static final BlockingQueue<Long> RUNS = new ArrayBlockingQueue<Long>(10);

	/** A job as the scheduler jobs are: it extends SchedulerSetUp and overrides execute. */
	public static class RecordingJob extends SchedulerSetUp {
		@Override
		protected void execute(long scheduleId) {
			// offer never blocks; once the queue is full, further ids are dropped.
			RUNS.offer(scheduleId);
		}
	}

	@Test
	public void theTaskEngineRunsTheConfiguredJobWithItsScheduleId() throws Exception {
		Persistence p = (Persistence) BeanUtil.lookup("Persistence");
		DataObject data = p.constructDataObject();
		Row schedule = new Row("Schedule");
		schedule.set("SCHEDULE_NAME", "recordingJobSchedule");
		Row periodic = new Row("Periodic");
		// Periodic gets the same first-column value as its Schedule row, which links the two.
		periodic.set(1, schedule.get(1));
		periodic.set("TIME_PERIOD", 1L);
		periodic.set("UNIT_OF_TIME", "hours");
		// Executing immediately means the first run does not wait for the one-hour period.
		periodic.set("EXECUTE_IMMEDIATELY", true);
		data.addRow(schedule);
		data.addRow(periodic);
		Row task = new Row("TaskEngine_Task");
		task.set("TASK_NAME", "recordingJob");
		task.set("CLASS_NAME", RecordingJob.class.getName());
		data.addRow(task);
		p.add(data);

		Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
		DataObject input = p.constructDataObject();
		input.addRow(new Row("Task_Input"));
		// Column 1 of the returned Task_Input row is read as the instance id.
		long instanceId = scheduler.scheduleTask("recordingJobSchedule", "recordingJob", input).getFirstRow("Task_Input").getLong(1);
		// poll returns null after 10 seconds without a run, and the assert below then fails.
		Long scheduleId = RUNS.poll(10, TimeUnit.SECONDS);
		scheduler.setTaskInputAdminStatus(instanceId, 4);
		// SCHEDULE_ID is read after p.add has stored the row.
		assertEquals(schedule.getLong("SCHEDULE_ID"), scheduleId);
		assertTrue(instanceId > 0);
	}
}
