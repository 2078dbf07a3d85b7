package com.zoho.accounts.internal.audit;

import java.util.Map;

/**
 * A subscriber that AuditSubscriber hands audit events to (one instance for each of its servers).
 */
public interface AuditInterface {

	/** Takes one event with its data. */
	void pushAudit(AuditSubscriber.AuditEvents auditEvent, Map<String, Object> alertObj);
}
