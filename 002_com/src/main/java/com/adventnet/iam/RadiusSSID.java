package com.adventnet.iam;

import java.util.Map;

/**
 * A Wi-Fi network (SSID) of an app account that RADIUS authentication may be limited to: its id,
 * name, state and whom it applies to. It is built from the column map that
 * ProtoToZliteUtil.toRadiusSSID fills.
 */
public class RadiusSSID extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String sSIDUniqueId;
	private String sSID;
	private int status;
	private long createdTime;
	private long modifiedTime;

	public RadiusSSID(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.sSIDUniqueId = getString(map.get("SSID_ID"));
		this.sSID = getString(map.get("SSID"));
		this.status = getInteger(map, "STATUS", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getSSIDUniqueId() {
		return sSIDUniqueId;
	}

	public String getSSID() {
		return sSID;
	}

	public int getStatus() {
		return status;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
	public RadiusUtil.AppliesTo getAppliesTo() {
		return RadiusUtil.AppliesTo.getAppliesTo(data.get("APPLIES_TO"));
	}
}
