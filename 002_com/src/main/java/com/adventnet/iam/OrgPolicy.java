package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The policies of an org: each is a value stored under the policy's key (ProtoToZliteUtil.toOrgPolicy
 * puts the keys upper-cased, with the org's id under ZOID). A role policy holds the lowest user
 * role allowed to do the operation (0 user, 1 admin, 2 super admin), or -1 when no one may.
 */
public class OrgPolicy extends VO {

	private static final long serialVersionUID = 1L;

	private static final String ROLE = "-1|0|1|2|3"; //No I18N
	private static final String FLAG = "(?i)true|false|0|1"; //No I18N
	private static final String NUMBER = "-?[0-9]+"; //No I18N
	private static final String TEXT = "(?s).*"; //No I18N

	/**
	 * The policies an org can set, by their key, with the form their value takes.
	 */
	public enum Policy {
		ACCEPT_SHARING_FROM_NONORGUSERS(FLAG, "true"), //No I18N
		ADD_EXTERNAL_MEMBER_IN_IAMGROUP(ROLE, "0"), //No I18N
		ADD_SECONDARY_EMAIL(ROLE, "0"), //No I18N
		ADD_UNIFIED_SUB_GROUP(ROLE, "0"), //No I18N
		AD_SIGNIN_ENABLED(FLAG, "false"), //No I18N
		AD_SIGNIN_ENFORCED(FLAG, "false"), //No I18N
		AD_SYNC_ENABLED(FLAG, "false"), //No I18N
		ALLOWED_NO_DOMAINS(NUMBER, "-1"), //No I18N
		ALLOW_APP_PASSWORD_USAGE(ROLE, "0"), //No I18N
		ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_CONFIGURE_TFA_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_RECOVERY_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_SMS_OPERATIONS(ROLE, "0"), //No I18N
		ALWAYS_SECURE_ACCESS(FLAG, "false"), //No I18N
		APP_PASSWORD_LEN(NUMBER, "12"), //No I18N
		AUTO_PROVISION_SAML_USERS(FLAG, "false"), //No I18N
		CHANGE_DISPLAY_NAME(ROLE, "0"), //No I18N
		CHANGE_FULL_NAME(ROLE, "0"), //No I18N
		CHANGE_PASSWORD(ROLE, "0"), //No I18N
		CHANGE_PRIMARY_EMAIL(ROLE, "0"), //No I18N
		CHANGE_PROFILE_INFO(ROLE, "0"), //No I18N
		CHANGE_PROFILE_PHOTO(ROLE, "0"), //No I18N
		CHANGE_TIMEZONE(ROLE, "0"), //No I18N
		CREATE_ORG_GROUP(ROLE, "0"), //No I18N
		CREATE_PERSONAL_GROUP(ROLE, "0"), //No I18N
		CREATE_PUBLIC_GROUPS_WITH_NONORGUSERS(ROLE, "0"), //No I18N
		DELETE_ORG_GROUP(ROLE, "0"), //No I18N
		DISABLED_ANNOUNCEMENTS_LIST(TEXT, null),
		ENABLE_DEMO_ORG(FLAG, "false"), //No I18N
		ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS(FLAG, "false"), //No I18N
		ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION(FLAG, "true"), //No I18N
		ENABLE_PASSWORD_RECOVERY(ROLE, "0"), //No I18N
		ENABLE_TFA_PREF_FOR_ORG(FLAG, "false"), //No I18N
		ENFORCED_PHOTO_VIEW_PERMISSION(NUMBER, "-1"), //No I18N
		ENFORCED_TIMEZONE(TEXT, null),
		INHERIT_PARTNER_SAML_CONFIG(FLAG, "false"), //No I18N
		MAX_EMAIL_ALIAS(NUMBER, "-1"), //No I18N
		MAX_USERS(NUMBER, "1000"), //No I18N
		RESTRICTED_USER_INFO(FLAG, "false"), //No I18N
		RESTRICT_PRIVACY_TAB(FLAG, "false"), //No I18N
		SHARE_DOCUMENT_EXTERNALLY(FLAG, "true"), //No I18N
		USER_EXPIRY_NOTIFICATION_INTERVAL(NUMBER, "-1"); //No I18N

		private final Pattern valuePattern;
		private final String defaultValue;

		Policy(String valuePattern, String defaultValue) {
			this.valuePattern = Pattern.compile(valuePattern);
			this.defaultValue = defaultValue;
		}

		/**
		 * The key the policy is stored under.
		 */
		public String getName() {
			return name();
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		/**
		 * Whether the value has the form this policy takes (a role, a flag, a number or text).
		 */
		public boolean matches(String value) {
			return value != null && valuePattern.matcher(value.trim()).matches();
		}

		/**
		 * The policy of a key, whatever its case; null for a key that names none.
		 */
		public static Policy getPolicy(String key) {
			if (key == null) {
				return null;
			}
			for (Policy policy : values()) {
				if (policy.name().equalsIgnoreCase(key.trim())) {
					return policy;
				}
			}
			return null;
		}
	}

	private long ZOID = -1;
	private Map<String, Object> policies = new HashMap<String, Object>();

	public OrgPolicy() {
	}

	public OrgPolicy(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.policies = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			this.policies.put(entry.getKey().toUpperCase(), entry.getValue());
		}
		this.ZOID = getLong(map, "ZOID", -1);
		super.initialize(this.policies);
	}

	@Override
	public Map<String, Object> getData() {
		return policies;
	}

	public long getZOID() {
		return ZOID;
	}

	/**
	 * The value the org set for the policy, else the policy's default.
	 */
	private String getValue(Policy policy) {
		Object value = policies.get(policy.getName());
		return IAMUtil.isValid(value) ? value.toString().trim() : policy.getDefaultValue();
	}

	private int getInt(Policy policy) {
		String value = getValue(policy);
		return value == null ? -1 : IAMUtil.getInt(value);
	}

	private boolean getFlag(Policy policy) {
		return getBoolean(getValue(policy));
	}

	private void set(Policy policy, Object value) {
		policies.put(policy.getName(), String.valueOf(value));
	}

	/**
	 * The lowest role allowed to do the operation named by a policy key; -1 when no one may, and
	 * 0 (every user) for a key the org did not set.
	 */
	public int getAllowedUserRole(String policyName) {
		Policy policy = Policy.getPolicy(policyName);
		if (policy != null) {
			return getInt(policy);
		}
		Object value = policyName == null ? null : policies.get(policyName.toUpperCase());
		return IAMUtil.isValid(value) ? IAMUtil.getInt(value) : 0;
	}

	public int getMaxAllowedUsers() {
		return getInt(Policy.MAX_USERS);
	}

	public void setMaxAllowedUsers(int maxAllowedUsers) {
		set(Policy.MAX_USERS, maxAllowedUsers);
	}

	public boolean isPartnerSamlConfigInherited() {
		return getFlag(Policy.INHERIT_PARTNER_SAML_CONFIG);
	}

	public int getAppPasswordAllowedRole() {
		return getInt(Policy.ALLOW_APP_PASSWORD_USAGE);
	}

	public int getChangePasswordAllowedRole() {
		return getInt(Policy.CHANGE_PASSWORD);
	}

	public int getSmsOperationsAllowedRole() {
		return getInt(Policy.ALLOW_SMS_OPERATIONS);
	}

	public int getAllowConfigurePrimaryMobileNumber() {
		return getInt(Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER);
	}

	public boolean isAutoProvisionAllowed() {
		return getFlag(Policy.AUTO_PROVISION_SAML_USERS);
	}

	public int getEnforcedPhotoViewPermission() {
		return getInt(Policy.ENFORCED_PHOTO_VIEW_PERMISSION);
	}

	public String getEnforcedTimeZone() {
		return getValue(Policy.ENFORCED_TIMEZONE);
	}

	public boolean isPasswordExpiryReminderNotificationEnabled() {
		return getFlag(Policy.ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION);
	}

	public boolean isSigninUsingADEnabled() {
		return getFlag(Policy.AD_SIGNIN_ENABLED);
	}

	public boolean isADSyncEnabled() {
		return getFlag(Policy.AD_SYNC_ENABLED);
	}

	public boolean isDomainRestrictionForInviteUsers() {
		return getFlag(Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS);
	}

	public void setPrimaryEmailChange(int role) {
		set(Policy.CHANGE_PRIMARY_EMAIL, role);
	}

	public void setAddSecondaryEmail(int role) {
		set(Policy.ADD_SECONDARY_EMAIL, role);
	}

	public void setChangeFullName(int role) {
		set(Policy.CHANGE_FULL_NAME, role);
	}
}
