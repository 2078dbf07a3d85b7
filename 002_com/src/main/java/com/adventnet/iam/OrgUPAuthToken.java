package com.adventnet.iam;

import java.util.Map;

/**
 * An auth token that an org user got by name and password for the org's API use, as
 * ProtoToZliteUtil.toOrgUPAuthToken fills it: ZUID, ZOID, AUTH_TOKEN, REGISTERED_TIME,
 * LAST_UPDATED_TIME and VALID_UPTO (-1 when it does not expire).
 */
public class OrgUPAuthToken extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private long zuid;
	private long zoid;
	private String authToken;
	private long registeredTime;
	private long lastUpdatedTime;
	private long validUpto;

	public OrgUPAuthToken(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zuid = getLong(map, "ZUID", -1); //No I18N
		this.zoid = getLong(map, "ZOID", -1); //No I18N
		this.authToken = getString(map.get("AUTH_TOKEN")); //No I18N
		this.registeredTime = getLong(map, "REGISTERED_TIME", -1); //No I18N
		this.lastUpdatedTime = getLong(map, "LAST_UPDATED_TIME", -1); //No I18N
		this.validUpto = getLong(map, "VALID_UPTO", -1); //No I18N
	}

	public long getZUID() {
		return zuid;
	}

	public long getZOID() {
		return zoid;
	}

	public String getAuthToken() {
		return authToken;
	}

	public long getRegisteredTime() {
		return registeredTime;
	}

	public long getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	/**
	 * When the token stops being valid, in milliseconds; -1 when it does not expire.
	 */
	public long getValidUpto() {
		return validUpto;
	}
}
