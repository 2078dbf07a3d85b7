package com.adventnet.iam;

import java.util.Map;

/**
 * An authentication domain of an org, as ProtoToZliteUtil.toAuthDomain fills it: DOMAIN_NAME,
 * DISPLAY_NAME, IS_ENABLED (1 or 0), LOGIN_FAILED_ATTEMPTS, LOCK_PERIOD and DURATION. A value
 * that the map does not hold reads as -1, which the updates take as "leave as it is".
 */
public class AuthDomain extends VO {

	private static final long serialVersionUID = 1L;

	private String domainName = null;
	private String displayName = null;
	private int enabled = -1;
	private int loginFailedAttempts = -1;
	private int lockPeriod = -1;
	private int duration = -1;
	private String nextId = null;

	public AuthDomain() {
	}

	public AuthDomain(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.domainName = getString(map.get("DOMAIN_NAME"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		Object isEnabled = map.get("IS_ENABLED");
		this.enabled = IAMUtil.isValid(isEnabled) ? (getBoolean(isEnabled) ? 1 : 0) : -1;
		this.loginFailedAttempts = getInteger(map, "LOGIN_FAILED_ATTEMPTS", -1);
		this.lockPeriod = getInteger(map, "LOCK_PERIOD", -1);
		this.duration = getInteger(map, "DURATION", -1);
		this.nextId = getString(map.get("NEXT_ID"));
		super.initialize(map);
	}

	public String getDomainName() {
		return domainName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * 1 when the domain is enabled, 0 when it is not, -1 when not set.
	 */
	public int getEnabled() {
		return enabled;
	}

	public boolean isEnabled() {
		return enabled == 1;
	}

	public int getLoginFailedAttempts() {
		return loginFailedAttempts;
	}

	public int getLockPeriod() {
		return lockPeriod;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * The id that the domain's next entry is to take (NEXT_ID); null when not set.
	 */
	public String getNextId() {
		return nextId;
	}
}
