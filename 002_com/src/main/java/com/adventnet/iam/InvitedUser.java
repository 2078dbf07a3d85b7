package com.adventnet.iam;

import java.util.Map;

/**
 * A user that a service adds to an app account's directory or to a service org
 * (AppAccountVOAPI.addUserToDirectory, ServiceOrgAPI.addUserToAssociatedServiceOrg): the column
 * map the calling service hands over.
 */
public class InvitedUser extends VO {

	private static final long serialVersionUID = 1L;

	public InvitedUser() {
	}

	public InvitedUser(Map<String, Object> map) {
		super(map);
	}

	/**
	 * The ZUID of a user who already has an account; empty for one invited by email alone.
	 */
	public String getZuid() {
		return getProperty("ZUID"); //No I18N
	}

	public String getEmailId() {
		return getProperty("EMAIL_ID"); //No I18N
	}

	/**
	 * The app role (zarid) the user gets in the app account.
	 */
	public String getZarid() {
		return getProperty("ZARID"); //No I18N
	}

	public String getRoleName() {
		return getProperty("ROLE_NAME"); //No I18N
	}

	/**
	 * The user's role in a service org.
	 */
	public int getUserRole() {
		return getInteger(getData(), "USER_ROLE", -1); //No I18N
	}

	public boolean isActiveMember() {
		return getBoolean(getData(), "IS_ACTIVE", true); //No I18N
	}

	public boolean isConfirmed() {
		return getBoolean(getData(), "IS_CONFIRMED", false); //No I18N
	}

	public String getPassword() {
		return getProperty("PASSWORD"); //No I18N
	}

	public boolean isOneTimePassword() {
		return getBoolean(getData(), "IS_ONE_TIME_PASSWORD", false); //No I18N
	}

	/**
	 * Days after which the one-time password expires.
	 */
	public int getExpiryDays() {
		return getInteger(getData(), "EXPIRY_DAYS", -1); //No I18N
	}

	public String getFirstName() {
		return getProperty("FIRST_NAME"); //No I18N
	}

	public String getLastName() {
		return getProperty("LAST_NAME"); //No I18N
	}

	public String getFullName() {
		return getProperty("FULL_NAME"); //No I18N
	}

	public String getDisplayName() {
		return getProperty("DISPLAY_NAME"); //No I18N
	}
}
