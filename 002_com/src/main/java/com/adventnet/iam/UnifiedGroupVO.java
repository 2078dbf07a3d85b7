package com.adventnet.iam;

import java.util.Map;

import com.zoho.accounts.AccountsConstants.UnifiedGroupExposure;
import com.zoho.accounts.AccountsConstants.UnifiedGroupStatus;
import com.zoho.accounts.AccountsConstants.UnifiedGroupType;
import com.zoho.accounts.AccountsConstants.UnifiedSmartGroup;

/**
 * A unified group of an org: its name, description, type, exposure, status, super admin and
 * department head, and whether it is a smart group whose members a formula picks. It is built
 * from the column map that ProtoToZliteUtil.toUnifiedGroupVO fills.
 */
public class UnifiedGroupVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zgid;
	private String zaid;
	private int groupStatus;
	private String superAdmin;
	private String departmentHead;
	private String groupName;
	private String description;
	private int groupType;
	private int groupExposure;
	private int sourceService;
	private int isServiceSyncEnabled;
	private int smartGroupType;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zgid = getString(map.get("ZGID"));
		this.zaid = getString(map.get("ZAID"));
		this.groupStatus = getInteger(map, "GROUP_STATUS", -1);
		this.superAdmin = getString(map.get("SUPER_ADMIN_ZUID"));
		this.departmentHead = getString(map.get("DEPARTMENT_HEAD"));
		this.groupName = getString(map.get("GROUP_NAME"));
		this.description = getString(map.get("GROUP_DESCRIPTION"));
		this.groupType = getInteger(map, "GROUP_TYPE", -1);
		this.groupExposure = getInteger(map, "GROUP_EXPOSURE", -1);
		this.sourceService = getInteger(map, "SOURCE_SERVICE", -1);
		this.isServiceSyncEnabled = getInteger(map, "IS_SERVICE_SYNC_ENABLED", -1);
		this.smartGroupType = getInteger(map, "SMART_GROUP_TYPE", -1);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZGID() {
		return zgid;
	}

	public String getZAID() {
		return zaid;
	}

	public int getGroupStatus() {
		return groupStatus;
	}

	public String getSuperAdmin() {
		return superAdmin;
	}

	public String getDepartmentHead() {
		return departmentHead;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The group's type; null for a number that names no type.
	 */
	public UnifiedGroupType getGroupType() {
		for (UnifiedGroupType type : UnifiedGroupType.values()) {
			if (type.getValue() == groupType) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The group's exposure; null for a number that names none.
	 */
	public UnifiedGroupExposure getGroupExposure() {
		for (UnifiedGroupExposure exposure : UnifiedGroupExposure.values()) {
			if (exposure.getValue() == groupExposure) {
				return exposure;
			}
		}
		return null;
	}

	public int getSourceService() {
		return sourceService;
	}

	public int getIsServiceSyncEnabled() {
		return isServiceSyncEnabled;
	}

	public int getSmartGroupType() {
		return smartGroupType;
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
	/**
	 * A smart group has a smart group type; 0 and -1 stand for none.
	 */
	public boolean isSmartGroup() {
		return smartGroupType > 0;
	}

	/**
	 * A department: a group of the DEPARTMENT type, headed by its department head.
	 */
	public boolean isDept() {
		return groupType == UnifiedGroupType.DEPARTMENT.getValue();
	}

	public boolean isRegulatedIAMGroup() {
		return groupType == UnifiedGroupType.REGULATED_IAMGROUP.getValue();
	}

	/**
	 * A smart IAM group: one whose members its smart formulae pick.
	 */
	public boolean isSmartIAMGroup() {
		return smartGroupType == UnifiedSmartGroup.SMART_IAM_GROUP.getSmartGroupStatus();
	}

	public boolean isPrivateGroup() {
		return groupExposure == UnifiedGroupExposure.PRIVATE.getValue();
	}

	public boolean isActive() {
		return groupStatus == UnifiedGroupStatus.ACTIVE.getValue();
	}
}
