package com.adventnet.iam;

import java.util.Map;

/**
 * An invitation to a private unified group: whom it invites (email id and, once known, user), its
 * state, the role offered, how often it was sent again or turned down, and who sent it. It is
 * built from the invitation record's column map.
 */
public class UnifiedGroupPrivateInvitationVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zgid;
	private String inviteEmailId;
	private String inviteZuid;
	private int inviteStatus;
	private String role;
	private int reinviteCount;
	private int rejectionCount;
	private String addedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupPrivateInvitationVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zgid = getString(map.get("ZGID"));
		this.inviteEmailId = getString(map.get("INVITE_EMAIL_ID"));
		this.inviteZuid = getString(map.get("INVITE_ZUID"));
		this.inviteStatus = getInteger(map, "INVITE_STATUS", -1);
		this.role = getString(map.get("ROLE"));
		this.reinviteCount = getInteger(map, "REINVITE_COUNT", -1);
		this.rejectionCount = getInteger(map, "REJECTION_COUNT", -1);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZGID() {
		return zgid;
	}

	public String getInviteEmailId() {
		return inviteEmailId;
	}

	public String getInviteZuid() {
		return inviteZuid;
	}

	public int getInviteStatus() {
		return inviteStatus;
	}

	public String getRole() {
		return role;
	}

	public int getReinviteCount() {
		return reinviteCount;
	}

	public int getRejectionCount() {
		return rejectionCount;
	}

	public String getAddedBy() {
		return addedBy;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
