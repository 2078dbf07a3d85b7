package com.adventnet.iam;

import java.util.Map;
import com.zoho.accounts.AccountsConstants.UnifiedGroupMemberRole;

/**
 * A policy of a unified group: its name, value and whether it is enabled. It is built from the
 * column map that ProtoToZliteUtil.toUnifiedGroupPolicyVO fills.
 */
public class UnifiedGroupPolicyVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String policyName;
	private String policyValue;
	private boolean enabled;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupPolicyVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.policyName = getString(map.get(columnPrefix() + "POLICY_NAME"));
		this.policyValue = getString(map.get(columnPrefix() + "POLICY_VALUE"));
		this.enabled = getBooleanValue(map, "IS_ENABLED", false);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	/**
	 * What the name and value columns start with; a realm's policy overrides it.
	 */
	protected String columnPrefix() {
		return "";
	}

	public String getPolicyName() {
		return policyName;
	}

	public String getPolicyValue() {
		return policyValue;
	}

	public boolean isEnabled() {
		return enabled;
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
	 * The policies a unified group can hold: the name each is stored under, the class and default
	 * of its value, and whether the value is a member role or applies only to smart groups.
	 * DEFAULT_POLICY stands for no policy and is never stored.
	 */
	public enum UnifiedGroupPolicies {
		DEFAULT_POLICY("default_policy", String.class, "", false, false), //No I18N
		ADD_UNIFIED_SUB_GROUP("add_unified_sub_group", Integer.class, String.valueOf(UnifiedGroupMemberRole.ADMIN.getValue()), true, false), //No I18N
		MANUAL_MEMBERS_ALLOWED_IN_SMART_GROUP("manual_members_allowed_in_smart_group", Boolean.class, "true", false, true); //No I18N

		private final String policyName;
		private final Class<?> javaClassOfTheValue;
		private final String value;
		private final boolean roleBasedPolicy;
		private final boolean smartGroupPolicy;

		UnifiedGroupPolicies(String policyName, Class<?> javaClassOfTheValue, String value, boolean roleBasedPolicy, boolean smartGroupPolicy) {
			this.policyName = policyName;
			this.javaClassOfTheValue = javaClassOfTheValue;
			this.value = value;
			this.roleBasedPolicy = roleBasedPolicy;
			this.smartGroupPolicy = smartGroupPolicy;
		}

		public String getPolicyName() {
			return policyName;
		}

		public Class<?> getJavaClassOfTheValue() {
			return javaClassOfTheValue;
		}

		/**
		 * The value that holds while the group stores none.
		 */
		public String getValue() {
			return value;
		}

		public boolean isRoleBasedPolicy() {
			return roleBasedPolicy;
		}

		public boolean isSmartGroupPolicy() {
			return smartGroupPolicy;
		}
	}
}
