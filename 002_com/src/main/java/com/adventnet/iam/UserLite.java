package com.adventnet.iam;

import java.util.Map;

/**
 * A user of an org with its names, primary email id, locale and status only, as the org's user
 * lists hand it over. It is built from the column map that ProtoToZliteUtil.toUserLite fills.
 */
public class UserLite extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zuid;
	private String zaid;
	private long zoid;
	private String firstName;
	private String lastName;
	private String displayName;
	private String primaryEmail;
	private String timezone;
	private String language;
	private String country;
	private int userRole;
	private int userStatus;

	public UserLite(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zuid = getString(map.get("ZUID"));
		this.zaid = getString(map.get("ZAID"));
		this.zoid = getLong(map, "ZOID", -1);
		this.firstName = getString(map.get("FIRST_NAME"));
		this.lastName = getString(map.get("LAST_NAME"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.primaryEmail = getString(map.get("PRIMARY_EMAIL"));
		this.timezone = getString(map.get("TIMEZONE"));
		this.language = getString(map.get("LANGUAGE"));
		this.country = getString(map.get("COUNTRY"));
		this.userRole = getInteger(map, "USER_ROLE", User.ORG_USER);
		this.userStatus = getInteger(map, "USER_STATUS", -1);
	}

	public String getZuid() {
		return zuid;
	}

	public long getZUID() {
		return IAMUtil.getLong(zuid);
	}

	public String getZaid() {
		return zaid;
	}

	public long getZOID() {
		return zoid;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	public int getUserRole() {
		return userRole;
	}

	public int getUserStatus() {
		return userStatus;
	}
}
