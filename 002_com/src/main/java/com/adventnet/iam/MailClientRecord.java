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

	public String getService() {
		return getProperty("SERVICE_NAME"); //No I18N
	}

	public String getEmailId() {
		return getProperty("EMAIL_ID"); //No I18N
	}

	public String getIpAddress() {
		return getProperty("IP_ADDRESS"); //No I18N
	}

	public String getUserAgent() {
		return getProperty("USER_AGENT"); //No I18N
	}

	/**
	 * When the client signed in, in milliseconds; -1 when the row has no time.
	 */
	public long getTime() {
		return getLong(getData(), "TIME", -1); //No I18N
	}
}
