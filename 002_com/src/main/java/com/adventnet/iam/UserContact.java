package com.adventnet.iam;

import java.util.Map;

/**
 * A saved contact of a user, as the contacts service sends it: its name, primary email, photo URL
 * and the ZUID of its own account (-1 when the contact has none).
 */
public class UserContact extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String fullName;
	private String primaryEmail;
	private String photoUrl;
	private long zohoID;

	public UserContact(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.fullName = getString(map.get("FULL_NAME"));//No I18N
		this.primaryEmail = getString(map.get("PRIMARY_EMAIL"));//No I18N
		this.photoUrl = getString(map.get("PHOTO_URL"));//No I18N
		this.zohoID = getLong(map, "ZUID", -1L);//No I18N
	}

	public String getFullName() {
		return fullName;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public long getZohoID() {
		return zohoID;
	}
}
