package com.adventnet.iam;

import java.util.Map;

/**
 * A realm of a unified group: a named part of its members (the smart members stand in the realm
 * DEFAULTREALM). It is built from the column map that ProtoToZliteUtil.toUnifiedGroupRealmVO fills.
 */
public class UnifiedGroupRealmVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zgrid;
	private String zgid;
	private String realmName;
	private boolean enabled;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupRealmVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zgrid = getString(map.get("ZGRID"));
		this.zgid = getString(map.get("ZGID"));
		this.realmName = getString(map.get("GROUP_REALM_NAME"));
		this.enabled = getBooleanValue(map, "IS_ENABLED", false);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZGRID() {
		return zgrid;
	}

	public String getZGID() {
		return zgid;
	}

	public String getRealmName() {
		return realmName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getAddedBy() {
		return addedBy;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
