package com.adventnet.iam;

import java.util.Map;

/**
 * One failed sign-in of a user, as AuditAPI.getFailedLogins pages it: the audit row's columns.
 */
public class FailedLoginRecord extends VO {

	private static final long serialVersionUID = 1L;

	public FailedLoginRecord() {
	}

	public FailedLoginRecord(Map<String, Object> map) {
		super(map);
	}
}
