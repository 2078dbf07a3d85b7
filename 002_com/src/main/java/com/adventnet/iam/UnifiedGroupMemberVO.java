package com.adventnet.iam;

import java.util.Map;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberStatus;

/**
 * A member of a unified group's realm: the user (or, for an external member, its account), the
 * member's role, status and type, its names, and whether the group's smart formula added it. It
 * is built from the column map that ProtoToZliteUtil.toUnifiedGroupMemberVO fills.
 */
public class UnifiedGroupMemberVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zuid;
	private String externalZaid;
	private int memberStatus;
	private int memberType;
	private String fullName;
	private String displayName;
	private String zgrid;
	private String zgid;
	private String zaid;
	private boolean smartlyAddedMember;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupMemberVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zuid = getString(map.get("ZUID"));
		this.externalZaid = getString(map.get("EXTERNAL_ZAID"));
		this.memberStatus = getInteger(map, "MEMBER_STATUS", -1);
		this.memberType = getInteger(map, "MEMBER_TYPE", -1);
		this.fullName = getString(map.get("FULL_NAME"));
		this.displayName = getString(map.get("DISPLAY_NAME"));
		this.zgrid = getString(map.get("ZGRID"));
		this.zgid = getString(map.get("ZGID"));
		this.zaid = getString(map.get("ZAID"));
		this.smartlyAddedMember = getBooleanValue(map, "isSmartlyAdded", false);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZuid() {
		return zuid;
	}

	public String getExternalZaid() {
		return externalZaid;
	}

	public int getMemberStatus() {
		return memberStatus;
	}

	public int getMemberType() {
		return memberType;
	}

	public String getFullName() {
		return fullName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getZGRID() {
		return zgrid;
	}

	public String getZGID() {
		return zgid;
	}

	public String getZAID() {
		return zaid;
	}

	public boolean isSmartlyAddedMember() {
		return smartlyAddedMember;
	}

	public String getAddedBy() {
		return addedBy;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
	public UnifiedGroupMemberRole getMemberRole() {
		return UnifiedGroupMemberRole.getGroupMemberRoleEnum(getInteger(data, "MEMBER_ROLE", -1));
	}

	public boolean isActive() {
		return memberStatus == UnifiedGroupMemberStatus.ACTIVE.getValue();
	}

	public boolean isSuperAdmin() {
		return getMemberRole() == UnifiedGroupMemberRole.SUPERADMIN;
	}

	/**
	 * True for an admin of the group, the super admin included.
	 */
	public boolean isAdmin() {
		return isSuperAdmin() || getMemberRole() == UnifiedGroupMemberRole.ADMIN;
	}

	/**
	 * A member from outside the group's org: one that names its own account.
	 */
	public boolean isExternalUser() {
		return IAMUtil.isValidZid(externalZaid);
	}
}
