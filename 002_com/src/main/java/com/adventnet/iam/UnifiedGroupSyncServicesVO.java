package com.adventnet.iam;

import java.util.Map;

/**
 * A service resource that a unified group is synced with: the resource's id and type, the app,
 * and whether the sync is enabled. It is built from the column map that
 * ProtoToZliteUtil.toUnifiedGroupSyncServiceVO fills.
 */
public class UnifiedGroupSyncServicesVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String serviceResourceId;
	private int serviceResourceType;
	private String appId;
	private boolean enabled;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupSyncServicesVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.serviceResourceId = getString(map.get("SERVICE_RESOURCE_ID"));
		this.serviceResourceType = getInteger(map, "SERVICE_RESOURCE_TYPE", -1);
		this.appId = getString(map.get("APP_ID"));
		this.enabled = getBooleanValue(map, "IS_ENABLED", false);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getServiceResourceId() {
		return serviceResourceId;
	}

	public int getServiceResourceType() {
		return serviceResourceType;
	}

	public String getAppId() {
		return appId;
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
