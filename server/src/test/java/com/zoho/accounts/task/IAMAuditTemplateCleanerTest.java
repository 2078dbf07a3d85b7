/*
 * Checks the audit template cleaner against a running server. One test writes an audit dated 25
 * months back and one dated now, runs the cleaner, and expects only the recent one to remain. The
 * other captures the cleaner's log and expects the cutoff it logs to be the UTC start of the day
 * 24 months back, in epoch milliseconds. Both tests share the server booted once for the class and
 * its audit template table, so the count of one left in the first test holds only if no other rows
 * remain in that table.
 */
package com.zoho.accounts.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.zoho.Main;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto.ResourceAuditTemplate;
import com.zoho.resource.util.RESTConstants;

/**
 * The audit cleaner deletes the audits older than the months it retains (24 by default): its
 * cutoff is in milliseconds, as the audit times are, and it cleans the template tables that the
 * audits are written to.
 */
public class IAMAuditTemplateCleanerTest {

	/**
	 * Sets the setup class property and the absolute conf path first, then boots the server once
	 * for every test in the class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup"); //No I18N
		Main.confPath = new java.io.File("conf").getAbsolutePath(); //No I18N
		Main.main();
	}

	@Test
	public void anAuditPastTheRetentionIsDeletedFromTheTableItWasWrittenTo() throws Exception {
		// Twenty-five months back at UTC midnight is one month past the default 24-month
		// retention, so this time falls before the cutoff by a wide margin.
		long old = LocalDate.now().minusMonths(25).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
		// Arid 1 is the old audit and arid 2 the current one; the asserts below tell them apart
		// only by arid.
		AuditResource.getResourceAuditTemplateURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(ResourceAuditTemplate.newBuilder().setArid(1).setResourceType("user").setOperation("PUT").setAuditedTime(old).build()); //No I18N
		AuditResource.getResourceAuditTemplateURI().addHeader(RESTConstants.HTTPHeader.MIGRATION_MODE, "true").POST(ResourceAuditTemplate.newBuilder().setArid(2).setResourceType("user").setOperation("PUT").setAuditedTime(System.currentTimeMillis()).build()); //No I18N
		// The task is run directly with a null input rather than through the scheduler.
		new IAMAuditTemplateCleaner().executeTask(null);
		ResourceAuditTemplate[] left = AuditResource.getResourceAuditTemplateURI().GETS();
		assertEquals(1, left.length);
		assertEquals(2, left[0].getArid());
	}

	@Test
	public void cutoffIsInMillisecondsAsTheAuditTimes() throws Exception {
		List<LogRecord> records = new ArrayList<LogRecord>();
		Logger logger = Logger.getLogger(IAMAuditTemplateCleaner.class.getName());
		// Collects every record published on the cleaner's class-named logger during the run.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		try {
			new IAMAuditTemplateCleaner().executeTask(null);
		} finally {
			// Removing the handler in finally keeps it from collecting records for later tests
			// even when the run throws.
			logger.removeHandler(handler);
		}
		String cutoff = null;
		for (LogRecord record : records) {
			// When several records match, the last one wins; its second parameter is read as the
			// cutoff, and the cast fails if that parameter is not a String.
			if (String.valueOf(record.getMessage()).contains("Going to cleanup data before")) { //No I18N
				cutoff = (String) record.getParameters()[1];
			}
		}
		assertNotNull(cutoff);
		// The expected cutoff is recomputed from today's date, so the assert can fail if a UTC day
		// boundary passes between the run and this line.
		assertEquals(LocalDate.now().minusMonths(24).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), Long.parseLong(cutoff));
	}
}
