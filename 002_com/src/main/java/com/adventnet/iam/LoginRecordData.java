package com.adventnet.iam;

import java.util.Map;

/**
 * One entry of a user's login history as AuditAPI.getLoginHistory pages it and UserResource
 * renders it: SIGN_IN_SERVICE_NAME, SIGN_IN_IP_ADDRESS, SIGN_IN_USER_AGENT, SIGN_IN_REFERRER,
 * SIGN_IN_TIME and DURATION (-1 when the session's end is unknown).
 */
public class LoginRecordData extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * Which accesses a login history query covers.
	 */
	public enum AccessType {
		All
	}

	/**
	 * Which operations a login history query covers.
	 */
	public enum OperationType {
		All,
		SignIn
	}

	private String signInService = null;
	private String signInIpAddress = null;
	private String signInUserAgent = null;
	private String signInReferrer = null;
	private long signInTime = -1;
	private long duration = -1;

	public LoginRecordData() {
	}

	public LoginRecordData(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.signInService = getString(map.get("SIGN_IN_SERVICE_NAME"));
		this.signInIpAddress = getString(map.get("SIGN_IN_IP_ADDRESS"));
		this.signInUserAgent = getString(map.get("SIGN_IN_USER_AGENT"));
		this.signInReferrer = getString(map.get("SIGN_IN_REFERRER"));
		this.signInTime = getLong(map, "SIGN_IN_TIME", -1);
		this.duration = getLong(map, "DURATION", -1);
		super.initialize(map);
	}

	/**
	 * The name of the service signed in to.
	 */
	public String getSignInService() {
		return signInService;
	}

	public String getSignInIpAddress() {
		return signInIpAddress;
	}

	public String getSignInUserAgent() {
		return signInUserAgent;
	}

	public String getSignInReferrer() {
		return signInReferrer;
	}

	public long getSignInTime() {
		return signInTime;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * The digest of the sign-in's token, as stored in TOKEN_DIGEST.
	 */
	public String getAuditDigest() {
		return getProperty("TOKEN_DIGEST"); //No I18N
	}

	/**
	 * When the session ended: the sign-in time plus its duration.
	 */
	public long getSignOutTime() {
		return signInTime + duration;
	}
}
