/*
 * Registers a one-hour periodic schedule under a unique name, attaches IAMLogsCleanerSchedule as
 * its task and starts it. It then waits up to 10 s for a handler on the cleaner's logger to see a
 * run.
 */
package com.zoho.accounts.onprem.util;

import static org.junit.Assert.assertTrue;

import com.zoho.accounts.onprem.AccountsOnpremiseConstants.UnitOfTime;
import com.zoho.accounts.task.IAMLogsCleanerSchedule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * A periodic schedule and a task made through SchedulerUtil run the program's own log cleaner.
 */
public class SchedulerUtilTest {

	@Test
	public void aPeriodicScheduleRunsTheLogsCleaner() throws Exception {
		String name = "logs-cleaner-" + System.nanoTime(); //No I18N
		CountDownLatch ran = new CountDownLatch(1);
		Logger logger = Logger.getLogger(IAMLogsCleanerSchedule.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				// Either message shows that the cleaner ran, whether or not the test environment
				// has a logs directory.
				if ("IAMLogsCleanerSchedule Completed".equals(record.getMessage()) || String.valueOf(record.getMessage()).startsWith("Logs directory does not exist")) { //No I18N
					ran.countDown();
				}
			}
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		try {
			// The period is far longer than the 10 s wait, so only a run that starts without
			// waiting a full period can pass.
			SchedulerUtil.addPeriodicSchedule(name, 1, UnitOfTime.HOURS, null, null, true);
			SchedulerUtil.addTask(name, IAMLogsCleanerSchedule.class.getName());
			SchedulerUtil.startScheduledTask(name);
			assertTrue(ran.await(10, TimeUnit.SECONDS));
		} finally {
			logger.removeHandler(handler);
		}
	}
}
