/*
 * Copies the column map into typed fields: the map constructor hands the map to VO, then runs
 * initialize, and the getters return those fields. The org id stays as the map's text and is
 * parsed only when a number is asked for.
 */
package com.adventnet.iam;

import java.util.Map;

/**
 * An invitation of a user to a service org, as ProtoToZliteUtil.toInvitationDetails fills it:
 * EMAIL_ID, CREATED_TIME, INVITE_STATUS, ZID (the service org's id), IS_ACTIVE and ARGS_DATA.
 */
public class InvitationDetails extends VO {

	private static final long serialVersionUID = 1L;

	private String emailId = null;
	private String zid = null;
	private long createdTime = -1;
	private int status = -1;
	/**
	 * Read with default false, so a map without IS_ACTIVE yields an inactive invitation.
	 */
	private boolean active = false;
	private String argsData = null;

	public InvitationDetails() {
	}

	public InvitationDetails(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.emailId = getString(map.get("EMAIL_ID"));
		this.zid = getString(map.get("ZID"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.status = getInteger(map, "INVITE_STATUS", -1);
		this.active = getBooleanValue(map, "IS_ACTIVE", false);
		this.argsData = getString(map.get("ARGS_DATA"));
		super.initialize(map);
	}

	public String getEmailId() {
		return emailId;
	}

	public String getZIDStr() {
		return zid;
	}

	/**
	 * Parses the stored text through IAMUtil.getLong on each call, so getZIDStr and getZID always
	 * come from the same value.
	 */
	public long getZID() {
		return IAMUtil.getLong(zid);
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public int getStatus() {
		return status;
	}

	public boolean isActive() {
		return active;
	}

	public String getArgsData() {
		return argsData;
	}
}
