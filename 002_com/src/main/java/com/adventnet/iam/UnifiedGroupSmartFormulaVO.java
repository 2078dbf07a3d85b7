package com.adventnet.iam;

import java.util.Map;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula;

/**
 * A smart formula of a unified group: the criteria that pick the group's smart members and the
 * role they get. It is built from the column map that ProtoToZliteUtil.toUnifiedSmartGroupFormulaVO
 * fills.
 */
public class UnifiedGroupSmartFormulaVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String smartFormulaId;
	private SmartGroupFormula smartFormula;
	private String smartFormulaName;
	private int sourceService;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupSmartFormulaVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.smartFormulaId = getString(map.get("ZGSFID"));
		this.smartFormula = (SmartGroupFormula) map.get("SMART_FORMULA");
		this.smartFormulaName = getString(map.get("FORMULA_NAME"));
		this.sourceService = getInteger(map, "SOURCE_SERVICE", -1);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZGSFID() {
		return smartFormulaId;
	}

	public SmartGroupFormula getSmartFormula() {
		return smartFormula;
	}

	public String getSmartFormulaName() {
		return smartFormulaName;
	}

	public int getSourceService() {
		return sourceService;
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
	 * The role number the formula gives its members; -1 when none is set.
	 */
	public int getMemberRole() {
		return getInteger(data, "MEMBER_ROLE", -1);
	}

	public UnifiedGroupMemberRole getMemberRoleEnum() {
		return UnifiedGroupMemberRole.getGroupMemberRoleEnum(getMemberRole());
	}
}
