package com.adventnet.iam;

import java.util.Map;

/**
 * A policy of a unified group's realm: its name, value and whether it is enabled. It is built from
 * the column map that ProtoToZliteUtil.toUnifiedGroupRealmPolicyVO fills.
 */
public class UnifiedGroupRealmPolicyVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String policyName;
	private String policyValue;
	private boolean enabled;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupRealmPolicyVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.policyName = getString(map.get("REALM_POLICY_NAME"));
		this.policyValue = getString(map.get("REALM_POLICY_VALUE"));
		this.enabled = getBooleanValue(map, "IS_ENABLED", false);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getPolicyName() {
		return policyName;
	}

	public String getPolicyValue() {
		return policyValue;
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
