package com.adventnet.iam;

import java.util.Map;

/**
 * A device that a user signed in to the product's mobile apps with: its name, details, app version,
 * type, OS, how it was set up, whether it is the primary device, the user's preferred option on it
 * and its (encrypted) token. It is built from the column map that ProtoToZliteUtil.toUserDevice
 * fills.
 */
public class UserDevice extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String deviceName;
	private String deviceInfo;
	private String deviceToken;
	private String appVersion;
	private int deviceType;
	private String deviceOsVersion;
	private int setupMode;
	private boolean primary;
	private int prefOption;
	private long createdTime;

	public UserDevice(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.deviceName = getString(map.get("DEVICE_NAME"));
		this.deviceInfo = getString(map.get("DEVICE_INFO"));
		this.deviceToken = getString(map.get("DEVICE_TOKEN"));
		this.appVersion = getString(map.get("APP_VERSION"));
		this.deviceType = getInteger(map, "DEVICE_TYPE", -1);
		this.deviceOsVersion = getString(map.get("DEVICE_OS_VERSION"));
		this.setupMode = getInteger(map, "SETUP_MODE", -1);
		this.primary = getBooleanValue(map, "IS_PRIMARY", false);
		this.prefOption = getInteger(map, "PREF_OPTION", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getDeviceOsVersion() {
		return deviceOsVersion;
	}

	public int getSetupMode() {
		return setupMode;
	}

	public boolean isPrimary() {
		return primary;
	}

	public int getPrefOption() {
		return prefOption;
	}

	public long getCreatedTime() {
		return createdTime;
	}
}
