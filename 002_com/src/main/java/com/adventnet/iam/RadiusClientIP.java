package com.adventnet.iam;

import java.util.Map;

/**
 * An IP address of a RADIUS client. It is built from the column map that
 * ProtoToZliteUtil.toRadiusClientIP fills.
 */
public class RadiusClientIP extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String iPAddress;
	private long createdTime;
	private long modifiedTime;

	public RadiusClientIP(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.iPAddress = getString(map.get("IP_ADDRESS"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getIPAddress() {
		return iPAddress;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
