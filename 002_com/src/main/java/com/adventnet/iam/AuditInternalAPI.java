package com.adventnet.iam;

/**
 * The audit API as the server binds it (AuditAPIMySQLImpl, Util.auditAPI): the calls of AuditAPI.
 * The audit records that the server writes go through
 * com.zoho.accounts.internal.audit.AuditInternalAPI, another interface.
 */
public interface AuditInternalAPI extends AuditAPI {
}
