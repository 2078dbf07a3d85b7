/*
 * Starts a local server and loads conf data, then adds one portal bulk-user import job. It runs
 * the one-time job runner twice. A log handler counts how often the job logs that it was invoked,
 * and the count must be exactly one, carrying the job's id 4242.
 */
package com.zoho.accounts.internal;

import static org.junit.Assert.assertEquals;

import com.zoho.accounts.internal.tasks.PortalBulkUserImportJob;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.LocalServer;

import java.io.File;
import java.util.ArrayList;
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
		// The rows under conf/Accounts/data are loaded before any job is added.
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
				// String.valueOf turns a null message into "null", so the check cannot throw.
				if (String.valueOf(record.getMessage()).endsWith("invoked at {1}")) { //No I18N
					// Parameter 0 of the log record is the id passed to addClientJob.
					runs.add(record.getParameters()[0]);
				}
			}
			public void flush() { }
			public void close() { }
		};
		// The handler is removed in finally so that it does not keep counting in later tests.
		logger.addHandler(handler);
		try {
			OneTimeJob.addClientJob("PortalBulkUserImportJob", PortalBulkUserImportJob.class, 4242L, "client"); //No I18N
			new OneTimeJob.Runner().run(1L);
			// The second run must find the job already done and log nothing.
			new OneTimeJob.Runner().run(1L);
		} finally {
			logger.removeHandler(handler);
		}
		assertEquals(1, runs.size());
		assertEquals(4242L, runs.get(0));
	}
}
