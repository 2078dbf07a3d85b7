package com.adventnet.iam;

import java.util.Map;

/**
 * One sign-in of a mail client, passed or failed, as AuditAPI.getMailClientSuccessRecord and
 * getMailClientFailureRecord page them: the audit row's columns.
 */
public class MailClientRecord extends VO {

	private static final long serialVersionUID = 1L;

	public MailClientRecord() {
	}

	public MailClientRecord(Map<String, Object> map) {
		super(map);
	}
}
