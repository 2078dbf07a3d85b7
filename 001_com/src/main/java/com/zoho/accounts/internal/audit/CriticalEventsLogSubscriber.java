/*
 * Forwards each audit event's alert map to the logs API under "criticalevents", ignoring the event
 * type and logging any failure instead of throwing it.
 */
package com.zoho.accounts.internal.audit;

import com.zoho.accounts.internal.AccountsSetup;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CriticalEventsLogSubscriber implements AuditInterface{

    private static final Logger LOGGER = Logger.getLogger(CriticalEventsLogSubscriber.class.getName());

	@Override
	public void pushAudit(AuditSubscriber.AuditEvents auditEvent, Map<String, Object> alertObj) {
		try {
			AccountsSetup.getInstance().pushToLogsApi("criticalevents",alertObj);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while logging a critical event - {0}, exception - {1}", new Object[]{alertObj, e});
		}
	}

}
