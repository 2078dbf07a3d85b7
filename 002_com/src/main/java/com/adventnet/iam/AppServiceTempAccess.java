package com.adventnet.iam;

import java.util.Map;

/**
 * Temporary access that an admin of the product gives to a service org (or app account) of a
 * service until an expiry time: the org, its type, who enabled it and when it ends. It is built
 * from the column map that ProtoToZliteUtil.toAppSerivceTempAccess fills.
 */
public class AppServiceTempAccess extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zID;
	private int orgType;
	private String enabledBy;
	private long expiryTime;
	private long createdTime;
	private long modifiedTime;

	public AppServiceTempAccess(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zID = getString(map.get("ZID"));
		this.orgType = getInteger(map, "ORG_TYPE", -1);
		this.enabledBy = getString(map.get("ENABLED_BY"));
		this.expiryTime = getLong(map, "EXPIRY_TIME", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZID() {
		return zID;
	}

	public int getOrgType() {
		return orgType;
	}

	public String getEnabledBy() {
		return enabledBy;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
	/**
	 * Enabled while the expiry time lies ahead.
	 */
	public boolean isEnabled() {
		return expiryTime > System.currentTimeMillis();
	}
}
