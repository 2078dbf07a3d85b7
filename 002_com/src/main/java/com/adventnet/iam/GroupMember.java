package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

import com.zoho.accounts.AccountsConstants;

/**
 * A member of a group: the user (or, for an invitation not yet tied to a user, the invited email
 * id), the group, the member's role, whether it owns and is active in the group, and its names.
 * It is built from the column map that ProtoToZliteUtil.toGroupMember and toGroupMembers fill.
 */
public class GroupMember extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private long zgid;
	private String zuid;
	private long zoid;
	private long createdTime;
	private int memberRole;
	private boolean active;
	private boolean confirmed;
	private boolean owner;
	private String emailId;
	private String displayName;
	private String fullName;
	private int type;

	public GroupMember(Map<String, Object> map) {
		super(map);
	}

	/**
	 * A member invited by email id alone: it has no user and is not confirmed yet.
	 */
	public GroupMember(long zgid, String emailId, long createdTime) {
		this(invitation(zgid, emailId, createdTime));
	}

	private static Map<String, Object> invitation(long zgid, String emailId, long createdTime) {
		Map<String, Object> map = new HashMap<String, Object>(4);
		map.put("ZGID", zgid);
		map.put("EMAIL_ID", emailId);
		map.put("CREATED_TIME", createdTime);
		map.put("IS_CONFIRMED", 0);
		return map;
	}

	/**
	 * ZOID comes as -1 for the personal group space, else as the zaid's text or number.
	 */
	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zgid = getLong(map, "ZGID", -1);
		this.zuid = getString(map.get("ZUID"));
		this.zoid = getLong(map, "ZOID", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.memberRole = getInteger(map, "IS_MODERATOR", AccountsConstants.GroupMemberRole.NONE.getValue());
		this.active = getBooleanValue(map, "IS_ACTIVE", false);
		this.confirmed = getBooleanValue(map, "IS_CONFIRMED", false);
		this.owner = getBooleanValue(map, "IS_OWNER", false);
		this.emailId = getString(map.get("EMAIL_ID"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.fullName = getString(map.get("FULL_NAME"));
		this.type = getInteger(map, "TYPE", -1);
	}

	public long getZGID() {
		return zgid;
	}

	public String getZuid() {
		return zuid;
	}

	/**
	 * -1 for a member invited by email id alone.
	 */
	public Long getZUID() {
		return IAMUtil.getLong(zuid);
	}

	public long getZOID() {
		return zoid;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	/**
	 * IS_MODERATOR holds the member's GroupMemberRole value.
	 */
	public int getMemberRole() {
		return memberRole;
	}

	/**
	 * An owner and a moderator both moderate the group.
	 */
	public boolean isModerator() {
		return memberRole == AccountsConstants.GroupMemberRole.OWNER.getValue() || memberRole == AccountsConstants.GroupMemberRole.MODERATOR.getValue();
	}

	public boolean isActive() {
		return active;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public boolean isOwner() {
		return owner;
	}

	/**
	 * The member's email id (login name), the only id of a member invited by email.
	 */
	public String getUserName() {
		return emailId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFullName() {
		return fullName;
	}

	public int getType() {
		return type;
	}
}
