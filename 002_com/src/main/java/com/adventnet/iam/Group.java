package com.adventnet.iam;

import java.util.List;
import java.util.Map;

import com.zoho.accounts.AccountsConstants;

/**
 * A group of users: personal (in the personal group space) or of an org, with its name, type,
 * owner, exposure and state. It is built from the column map that ProtoToZliteUtil.toGroup fills.
 */
public class Group extends VO {

	private static final long serialVersionUID = 1L;

	private String zgid = null;
	private long ZOID = -1;
	private String zaid = null;
	private String groupName = null;
	private String displayName = null;
	private String description = null;
	private boolean active = false;
	private long createdTime = -1;
	private String createdBy = null;
	private long groupOwner = -1;
	private int type = AccountsConstants.GroupType.IAM.getType();
	private boolean serviceSyncEnabled = false;
	private int exposureStatus = AccountsConstants.GroupExposure.PRIVATE.getExposureCode();
	private List<?> members = null;

	public Group() {
	}

	public Group(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.zgid = getString(map.get("ZGID"));
		this.ZOID = getLong(map, "ZOID", -1);
		this.zaid = getString(map.get("ZAID"));
		this.groupName = getString(map.get("GROUP_NAME"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.description = getString(map.get("GROUP_DESCRIPTION"));
		this.active = getBooleanValue(map, "IS_ACTIVE", false);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.createdBy = getString(map.get("CREATED_BY"));
		this.groupOwner = getLong(map, "GROUPOWNER", -1);
		this.type = getInteger(map, "GROUP_TYPE", AccountsConstants.GroupType.IAM.getType());
		this.serviceSyncEnabled = getBooleanValue(map, "IS_SERVICE_SYNC_ENABLED", false);
		this.exposureStatus = getInteger(map, "EXPOSURE_STATUS", AccountsConstants.GroupExposure.PRIVATE.getExposureCode());
		Object list = map.get("GROUPMEMBERS");
		this.members = list instanceof List ? (List<?>) list : null;
		super.initialize(map);
	}

	public String getZgid() {
		return zgid;
	}

	public long getZGID() {
		return IAMUtil.getLong(zgid);
	}

	public long getZOID() {
		return ZOID;
	}

	public String getZaid() {
		return zaid;
	}

	/**
	 * A group of an org, not of the personal group space.
	 */
	public boolean isOrgGroup() {
		return zaid != null && !AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid);
	}

	/**
	 * True when the ZGID stands in the unified groups (the UnifiedGroup resource), as the unified
	 * group API reads it.
	 */
	public boolean isUnifiedGroup() throws IAMException {
		return IAMProxy._getIAMInstance().getUnifiedGroupAPI().getGroup(zgid) != null;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public boolean isActive() {
		return active;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * The user who owns the group, the one who created it; -1 when unknown.
	 */
	public long getGroupOwnerZUID() {
		return groupOwner;
	}

	/**
	 * The owner as a member of the group; null when the owner is unknown.
	 */
	public GroupMember getOwner() {
		if (groupOwner == -1) {
			return null;
		}
		Map<String, Object> map = new java.util.HashMap<String, Object>(6);
		map.put("ZGID", zgid); //No I18N
		map.put("ZUID", groupOwner); //No I18N
		map.put("ZOID", ZOID); //No I18N
		map.put("IS_OWNER", 1); //No I18N
		map.put("IS_ACTIVE", 1); //No I18N
		map.put("IS_CONFIRMED", 1); //No I18N
		return new GroupMember(map);
	}

	/**
	 * The group type (AccountsConstants.GroupType).
	 */
	public int getType() {
		return type;
	}

	public boolean isServiceSyncEnabled() {
		return serviceSyncEnabled;
	}

	public int getExposureStatus() {
		return exposureStatus;
	}

	/**
	 * The member of the user: among the members loaded with the group, else as the group API
	 * reads it; null when the user is none.
	 */
	public GroupMember getMember(long zuid) throws IAMException {
		if (members != null) {
			for (Object member : members) {
				if (member instanceof GroupMember && ((GroupMember) member).getZUID() == zuid) {
					return (GroupMember) member;
				}
			}
		}
		return IAMProxy._getIAMInstance().getGroupAPI().getGroupMember(IAMUtil.getLong(zgid), zuid);
	}

	/**
	 * The email ids invited to the group that have not joined yet, as the group API reads them.
	 */
	public List<String> getInvitedMembers() throws IAMException {
		return IAMProxy._getIAMInstance().getGroupAPI().getInvitedMemberEmailIDs(IAMUtil.getLong(zgid));
	}

	/**
	 * True when the user moderates the group (as its owner or a moderator).
	 */
	public boolean isGroupAdmin(long zuid) throws IAMException {
		GroupMember member = getMember(zuid);
		return member != null && member.isModerator();
	}

	/**
	 * True when the user is a member of the group.
	 */
	public boolean isGroupMember(long zuid) throws IAMException {
		return getMember(zuid) != null;
	}

	/**
	 * The number of members loaded with the group, else as the group API counts them.
	 */
	public int getMembersSize() throws IAMException {
		return members != null ? members.size() : IAMProxy._getIAMInstance().getGroupAPI().getGroupMemberCount(IAMUtil.getLong(zgid)).intValue();
	}

	public int getMemberCount() throws IAMException {
		return getMembersSize();
	}

	/**
	 * True when every member of the group belongs to the org: among the members loaded with the
	 * group, else as the group API reads them.
	 */
	public boolean isAllMembersFromOrg(long zoid) throws IAMException {
		List<?> groupMembers = members != null ? members : IAMProxy._getIAMInstance().getGroupAPI().getGroupMembers(IAMUtil.getLong(zgid), 0, IAMUtil.getIteratorThreshold());
		if (groupMembers != null) {
			for (Object member : groupMembers) {
				if (member instanceof GroupMember && ((GroupMember) member).getZOID() != zoid) {
					return false;
				}
			}
		}
		return true;
	}
}
