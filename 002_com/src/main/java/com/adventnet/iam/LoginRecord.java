package com.adventnet.iam;

import java.util.Map;

/**
 * One sign-in of a user, as ProtoToZliteUtil.toLoginRecords folds it from the audit rows of one
 * token: SERVICE_NAME, IP_ADDRESS, USER_AGENT, REFERRER, START_TIME, DURATION (sign-out or last
 * seen time less START_TIME; -1 when unknown) and TOKEN_DIGEST.
 */
public class LoginRecord extends VO {

	private static final long serialVersionUID = 1L;

	private String serviceName = null;
	private String ipAddress = null;
	private String userAgent = null;
	private String referrer = null;
	private long startTime = -1;
	private long duration = -1;

	public LoginRecord() {
	}

	public LoginRecord(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.serviceName = getString(map.get("SERVICE_NAME"));
		this.ipAddress = getString(map.get("IP_ADDRESS"));
		this.userAgent = getString(map.get("USER_AGENT"));
		this.referrer = getString(map.get("REFERRER"));
		this.startTime = getLong(map, "START_TIME", -1);
		this.duration = getLong(map, "DURATION", -1);
		super.initialize(map);
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getReferrer() {
		return referrer;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The digest of the sign-in's token, as stored in AUDIT_DIGEST.
	 */
	public String getAuditDigest() {
		return getProperty("AUDIT_DIGEST"); //No I18N
	}
}
