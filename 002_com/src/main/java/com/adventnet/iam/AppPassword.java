package com.adventnet.iam;

import java.util.Map;

/**
 * An application-specific password of a user: its id, the app it was made for, the IP and place it
 * was made from and when. It is built from the column map that ProtoToZliteUtil.toAppPassword
 * fills.
 */
public class AppPassword extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String passwordId;
	private String appName;
	private String ipAddress;
	private String location;
	private long createdTime;

	public AppPassword(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.passwordId = getString(map.get("PASSWORD_ID"));
		this.appName = getString(map.get("APP_NAME"));
		this.ipAddress = getString(map.get("IP_ADDRESS"));
		this.location = getString(map.get("LOCATION"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
	}

	public String getPasswordId() {
		return passwordId;
	}

	public String getAppName() {
		return appName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getLocation() {
		return location;
	}

	public long getCreatedTime() {
		return createdTime;
	}
}
