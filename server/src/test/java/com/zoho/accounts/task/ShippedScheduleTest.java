package com.zoho.accounts.task;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.taskengine.Scheduler;
import com.zoho.accounts.internal.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The schedule shipped as install data is loaded as the install loads it, and the task engine
 * runs a job from its rows when it starts.
 */
public class ShippedScheduleTest {

	@Test
	public void theTaskEngineRunsAShippedJobFromItsRows() throws Exception {
		System.setProperty("taskengine.period.seconds", "1"); //No I18N
		Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler"); //No I18N
		File data = new File(System.getProperty("java.io.tmpdir"), "data-" + System.nanoTime() + "/system"); //No I18N
		data.mkdirs();
		Files.copy(new File("conf/Accounts/data/system/schedules.xml").toPath(), new File(data, "schedules.xml").toPath()); //No I18N
		Util.populateData(data.getParentFile());
		// This test runs the logs cleaner alone: the other shipped instances stay disabled.
		RelationalAPI.getInstance().executeUpdate("UPDATE Task_Input SET ADMIN_STATUS = 4 WHERE TASK_ID <> (SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = ?)", "IAMLogsCleanerSchedule"); //No I18N
		CountDownLatch ran = new CountDownLatch(1);
		Logger logger = Logger.getLogger(IAMLogsCleanerSchedule.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if ("Invoked IAMLogsCleanerSchedule".equals(record.getMessage())) { //No I18N
					ran.countDown();
				}
			}
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		try {
			scheduler.start();
			assertTrue(ran.await(10, TimeUnit.SECONDS));
		} finally {
			logger.removeHandler(handler);
			System.clearProperty("taskengine.period.seconds"); //No I18N
		}
	}
}
