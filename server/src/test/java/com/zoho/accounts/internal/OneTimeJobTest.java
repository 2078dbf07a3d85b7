package com.zoho.accounts.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zoho.accounts.internal.tasks.PortalBulkUserImportJob;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.LocalServer;
import com.zoho.accounts.scheduler.OrgMergeSchedulerJob;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A portal bulk-user job that the portal API adds is stored as a one time job row, and the
 * scheduled runner runs it once.
 */
public class OneTimeJobTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
		Util.populateData(new File("conf/Accounts/data")); //No I18N
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void aStoredOneTimeJobRunsOnce() throws Exception {
		List<Object> runs = new ArrayList<Object>();
		Logger logger = Logger.getLogger(PortalBulkUserImportJob.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (String.valueOf(record.getMessage()).endsWith("invoked at {1}")) { //No I18N
					runs.add(record.getParameters()[0]);
				}
			}
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		try {
			OneTimeJob.addClientJob("PortalBulkUserImportJob", PortalBulkUserImportJob.class, 4242L, "client"); //No I18N
			new OneTimeJob.Runner().run(1L);
			new OneTimeJob.Runner().run(1L);
		} finally {
			logger.removeHandler(handler);
		}
		assertEquals(1, runs.size());
		assertEquals(4242L, runs.get(0));
	}

	/**
	 * A job that runs for a request (the org merge that an admin asks for) is added as a one time
	 * job with the request's id, not run by a timer, and the runner runs it with that id.
	 */
	@Test
	public void aRequestJobRunsOnceWithItsRequestId() throws Exception {
		List<Object> runs = new ArrayList<Object>();
		Logger logger = Logger.getLogger(OrgMergeSchedulerJob.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (String.valueOf(record.getMessage()).startsWith("@@@@ Job :: Org Merge Schedular Job started")) { //No I18N
					runs.add(record.getParameters()[0]);
				}
			}
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		try {
			OneTimeJob.add("OrgMergeSchedulerJob", OrgMergeSchedulerJob.class, 4343L, null); //No I18N
			new OneTimeJob.Runner().run(1L);
		} finally {
			logger.removeHandler(handler);
		}
		assertEquals(Collections.singletonList(4343L), runs);
		assertFalse(new String(Files.readAllBytes(new File("conf/Accounts/data/system/schedules.xml").toPath()), "UTF-8").contains("TASK_NAME=\"OrgMergeSchedulerJob\"")); //No I18N
	}
}
