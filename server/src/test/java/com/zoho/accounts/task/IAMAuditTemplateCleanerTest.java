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

import org.junit.Test;

/**
 * The audit cleaner deletes the audits older than the months it retains (24 by default): its
 * cutoff is in milliseconds, as the audit times are.
 */
public class IAMAuditTemplateCleanerTest {

	@Test
	public void cutoffIsInMillisecondsAsTheAuditTimes() throws Exception {
		List<LogRecord> records = new ArrayList<LogRecord>();
		Logger logger = Logger.getLogger(IAMAuditTemplateCleaner.class.getName());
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
			logger.removeHandler(handler);
		}
		String cutoff = null;
		for (LogRecord record : records) {
			if (String.valueOf(record.getMessage()).contains("Going to cleanup data before")) { //No I18N
				cutoff = (String) record.getParameters()[1];
			}
		}
		assertNotNull(cutoff);
		assertEquals(LocalDate.now().minusMonths(24).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), Long.parseLong(cutoff));
	}
}
