package com.adventnet.iam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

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
		ADD_LOGINID_IN_SCREENNAME(FLAG, "false"), //No I18N
		ADD_SECONDARY_EMAIL(ROLE, "0"), //No I18N
		ADD_USER_TO_ORG_ON_SIGNUP(FLAG, "false"), //No I18N
		ADD_EMAIL_ONLY_WITH_VERIFIED_ORG_DOMAINS(FLAG, "false"), //No I18N
		ADD_MULTIDC_USER_AS_EXTERNAL(FLAG, "false"), //No I18N
		ADD_RECOVERY_MOBILE_API_ALLOWED(FLAG, "false"), //No I18N
		ALLOW_DUPLICATE_DEPARTMENT_NAMES(FLAG, "true"), //No I18N
		ALLOW_PLUS_SYMBOL_IN_USER_EMAIL(FLAG, "false"), //No I18N
		ADD_UNIFIED_SUB_GROUP(ROLE, "0"), //No I18N
		CLOSED_CENTRAL_ORG(FLAG, "false"), //No I18N
		ALLOW_GROUP_MAIL_ADDITION_FOR_ALL_ORG_MEMBERS(FLAG, "false"), //No I18N
		AD_SIGNIN_ENABLED(FLAG, "false"), //No I18N
		AD_SIGNIN_ENFORCED(FLAG, "false"), //No I18N
		AD_SYNC_ENABLED(FLAG, "false"), //No I18N
		AMFA_EXCLUDED(FLAG, "false"), //No I18N
		ALLOWED_NO_DOMAINS(NUMBER, "-1"), //No I18N
		ALLOW_APP_PASSWORD_USAGE(ROLE, "0"), //No I18N
		ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_CONFIGURE_TFA_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_RECOVERY_MOBILE_NUMBER(ROLE, "0"), //No I18N
		ALLOW_SMS_OPERATIONS(ROLE, "0"), //No I18N
		ALLOWED_SERVICES(TEXT, null),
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
		CUSTOM_TOS_ENABLED(NUMBER, "-1"), //No I18N
		DELETE_ORG_GROUP(ROLE, "0"), //No I18N
		DISABLED_ANNOUNCEMENTS_LIST(TEXT, null),
		ENABLE_DEMO_ORG(FLAG, "false"), //No I18N
		ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS(FLAG, "false"), //No I18N
		ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP(FLAG, "false"), //No I18N
		ENABLE_PASSWORD_EXPIRY_REMINDER_NOTIFICATION(FLAG, "true"), //No I18N
		ENABLE_PASSWORD_RECOVERY(ROLE, "0"), //No I18N
		ENABLE_TFA_PREF_FOR_ORG(FLAG, "false"), //No I18N
		ENFORCED_PHOTO_VIEW_PERMISSION(NUMBER, "-1"), //No I18N
		ENFORCED_TIMEZONE(TEXT, null),
		HIDE_FEDERATED_OPTION_IN_SIGNIN(FLAG, "false"), //No I18N
		GEOFENCING_ENABLED_ROLE(ROLE, "-1"), //No I18N
		GEO_RESTRICTION_DISABLED(FLAG, "false"), //No I18N
		INHERIT_PARTNER_SAML_CONFIG(FLAG, "false"), //No I18N
		MAIL_CLIENT_PWD_VERIFY_ONLY_USING_APP_PWD(FLAG, "false"), //No I18N
		MAX_ATTRIBUTES_FOR_A_SMART_FORMULA(NUMBER, "10"), //No I18N
		MAX_DEPARTMENTS_IN_HIERARCHY(NUMBER, "10"), //No I18N
		MAX_EMAIL_ALIAS(NUMBER, "-1"), //No I18N
		MAX_GROUPS(NUMBER, "1000"), //No I18N
		MAX_GROUPS_IN_HIERARCHY(NUMBER, "10"), //No I18N
		MAX_PARENT_DEPARTMENTS_PER_LEVEL(NUMBER, "1"), //No I18N
		MAX_PARENT_GROUPS_PER_LEVEL(NUMBER, "10"), //No I18N
		MAX_REGULATED_GROUPS_IN_HIERARCHY(NUMBER, "10"), //No I18N
		MAX_SUB_DEPARTMENTS(NUMBER, "100"), //No I18N
		MAX_SUB_GROUPS(NUMBER, "100"), //No I18N
		MAX_SMART_FORMULAE_IN_A_SMART_GROUP(NUMBER, "10"), //No I18N
		MAX_UNIFIED_SUB_DEPARTMENTS_PER_LEVEL(NUMBER, "100"), //No I18N
		MAX_UNIFIED_SUB_GROUPS_PER_LEVEL(NUMBER, "100"), //No I18N
		MAX_USERS(NUMBER, "1000"), //No I18N
		MULTI_AUTH_ENABLED(FLAG, "false"), //No I18N
		MULTIDC_ALLOWED_CLONES(TEXT, null),
		MULTIDC_ALLOWED_ORIGINS(TEXT, null),
		NOTIFY_ORG_ROLE_CHANGE(NUMBER, "0"), //No I18N
		OPTIONAL_SIGNOUT_ENABLED(FLAG, "false"), //No I18N
		ORG_DOMAIN_ALLOWED_TO_CHILD(FLAG, "false"), //No I18N
		REBRAND_SUPPORT_NEEDED(FLAG, "false"), //No I18N
		RESTRICTED_USER_INFO(FLAG, "false"), //No I18N
		RESTRICT_ADMIN_ROLE_UPDATE(FLAG, "false"), //No I18N
		RESTRICT_ADD_USER_TO_ORG(FLAG, "false"), //No I18N
		RESTRICT_APP_LAUNCHER(FLAG, "false"), //No I18N
		RESTRICT_ORG_DOMAIN(FLAG, "false"), //No I18N
		RESTRICT_PRIVACY_TAB(FLAG, "false"), //No I18N
		SESSION_COOKIES_ENABLED(FLAG, "false"), //No I18N
		SESSION_LAT_UPDATE_IN_MINS(NUMBER, "5"), //No I18N
		SHARE_DOCUMENT_EXTERNALLY(FLAG, "true"), //No I18N
		SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES(TEXT, null),
		SKIP_SIGNIN_POLICY(FLAG, "false"), //No I18N
		TFA_EXO_PREF(FLAG, "false"), //No I18N
		USER_GEO_LOCATION_ENFORCED(FLAG, "false"), //No I18N
		USER_EXPIRY_NOTIFICATION_INTERVAL(NUMBER, "-1"), //No I18N
		USER_IP_RESTRICTION_DISABLED(FLAG, "false"); //No I18N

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
		 * The id the policy's value is cached under: its key.
		 */
		public String getPolicyID() {
			return name();
		}

		/**
		 * A stored value in the policy's type: Boolean for a flag, Integer for a role or a number,
		 * else the text; null for null.
		 */
		public Object getValue(String value) {
			if (value == null) {
				return null;
			}
			String pattern = valuePattern.pattern();
			if (FLAG.equals(pattern)) {
				return getBoolean(value.trim());
			}
			if (ROLE.equals(pattern) || NUMBER.equals(pattern)) {
				return IAMUtil.getInt(value.trim());
			}
			return value;
		}

		/**
		 * The policy's default in its type.
		 */
		public Object getDefaultVal() {
			return getValue(defaultValue);
		}

		/**
		 * Whether the value has the form this policy takes (a role, a flag, a number or text).
		 */
		public boolean matches(String value) {
			return value != null && valuePattern.matcher(value.trim()).matches();
		}

		/**
		 * Whether the policy is read without checking that the org is active: when org validation
		 * is turned off ("enable.org.validation" of AaaServer), as Util.getValidatedOrg reads the
		 * policies through the API.
		 */
		public boolean isOrgValidationSkipped() {
			return !"true".equals(com.zoho.accounts.internal.util.AppConfiguration.getConfiguration("AaaServer", "enable.org.validation", "true")); //No I18N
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

	public int getMaxAllowedGroups() {
		return getInt(Policy.MAX_GROUPS);
	}

	public boolean getAllowGroupMailAdditionForAllOrgMembers() {
		return getFlag(Policy.ALLOW_GROUP_MAIL_ADDITION_FOR_ALL_ORG_MEMBERS);
	}

	public int getMaxAllowedSmartFormulaeInASmartGroup() {
		return getInt(Policy.MAX_SMART_FORMULAE_IN_A_SMART_GROUP);
	}

	public int getMaxAllowedAttributesForASmartFormula() {
		return getInt(Policy.MAX_ATTRIBUTES_FOR_A_SMART_FORMULA);
	}

	public int getMaxAllowedParentGroupsPerLevel() {
		return getInt(Policy.MAX_PARENT_GROUPS_PER_LEVEL);
	}

	public int getMaxAllowedParentDepartmentsGroupsPerLevel() {
		return getInt(Policy.MAX_PARENT_DEPARTMENTS_PER_LEVEL);
	}

	public int getMaxAllowedUnifiedSubGroupsPerLevel() {
		return getInt(Policy.MAX_UNIFIED_SUB_GROUPS_PER_LEVEL);
	}

	public int getMaxAllowedUnifiedSubDepartmentsPerLevel() {
		return getInt(Policy.MAX_UNIFIED_SUB_DEPARTMENTS_PER_LEVEL);
	}

	public int getMaxAllowedGroupsInHierarchy() {
		return getInt(Policy.MAX_GROUPS_IN_HIERARCHY);
	}

	public int getMaxAllowedRegulatedGroupsInHierarchy() {
		return getInt(Policy.MAX_REGULATED_GROUPS_IN_HIERARCHY);
	}

	public int getMaxAllowedDepartmentsInHierarchy() {
		return getInt(Policy.MAX_DEPARTMENTS_IN_HIERARCHY);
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

	/**
	 * Whether the org's users may sign in through the SAML configs of all its auth domains.
	 */
	public boolean isMultiAuthEnabled() {
		return getFlag(Policy.MULTI_AUTH_ENABLED);
	}

	/**
	 * Whether the org shows its own logo on the sign-in screens.
	 */
	public boolean isRebrandSupportNeeded() {
		return getFlag(Policy.REBRAND_SUPPORT_NEEDED);
	}

	/**
	 * Every how many minutes a session's last access time is written, for orgs with short idle
	 * timeouts; 0 or less writes it never.
	 */
	public int getSessionLATUpdateInMins() {
		return getInt(Policy.SESSION_LAT_UPDATE_IN_MINS);
	}

	/**
	 * Whether a SAML user's login id becomes the screen name, rather than the email address.
	 */
	public boolean isAddLoginIDInScreenName() {
		return getFlag(Policy.ADD_LOGINID_IN_SCREENNAME);
	}

	/**
	 * Whether a signup with an email of the org's verified domain must join the org.
	 */
	public boolean allowAddUserToOrgOnSignup() {
		return getFlag(Policy.ADD_USER_TO_ORG_ON_SIGNUP);
	}

	/**
	 * Who is told of a user's role change: 0 no one, 1 the admins and super admins, 2 the super
	 * admins, another value the configured group address.
	 */
	public int getNotifyOrgRoleChange() {
		return getInt(Policy.NOTIFY_ORG_ROLE_CHANGE);
	}

	/**
	 * Whether the org's sign-ins keep their cookies for the browser session only (no "remember me").
	 */
	public boolean isSessionCookiesEnabled() {
		return getFlag(Policy.SESSION_COOKIES_ENABLED);
	}

	/**
	 * The comma separated error codes of failed sign-ins that the org is told of; null for none.
	 */
	public String getSigninFailureNotifiableErrorCodes() {
		return getValue(Policy.SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES);
	}

	/**
	 * Whether the org's users are left out of the check for suspicious sign-ins from new places.
	 */
	public boolean isAMFAExcluded() {
		return getFlag(Policy.AMFA_EXCLUDED);
	}

	/**
	 * How the org shows its custom terms of service: the value of a CustomTOSEnabled (-1 none).
	 */
	public int getCustomTOSEnabled() {
		return getInt(Policy.CUSTOM_TOS_ENABLED);
	}

	/**
	 * The lowest user role whose access is fenced to the org's locations; -1 when fencing is off.
	 */
	public int getGeoFencingEnabledRole() {
		return getInt(Policy.GEOFENCING_ENABLED_ROLE);
	}

	/**
	 * Whether the org's users may use the external (EXO) second factor.
	 */
	public boolean isTFAExoPref() {
		return getFlag(Policy.TFA_EXO_PREF);
	}

	/**
	 * Whether the org lifts the per-user IP restriction of its users' devices.
	 */
	public boolean isUserIPRestrictionDisabled() {
		return getFlag(Policy.USER_IP_RESTRICTION_DISABLED);
	}

	/**
	 * Whether only this org may sign up users with emails of its verified domains.
	 */
	public boolean isDomainRestrictionAllowedforsignup() {
		return getFlag(Policy.ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP);
	}

	/**
	 * Whether no user may be added to the org.
	 */
	public boolean isAddUserToOrgRestrcited() {
		return getFlag(Policy.RESTRICT_ADD_USER_TO_ORG);
	}

	/**
	 * Whether the org hides the list of apps from its users' home page.
	 */
	public boolean isAppLauncherRestricted() {
		return getFlag(Policy.RESTRICT_APP_LAUNCHER);
	}

	/**
	 * Whether the org's users skip the org's sign-in policy on password recovery.
	 */
	public boolean isZohoSigninPolicySkipped() {
		return getFlag(Policy.SKIP_SIGNIN_POLICY);
	}

	/**
	 * Whether the org's child orgs may use the org's verified domains.
	 */
	public boolean isOrgDomainAllowedToChild() {
		return getFlag(Policy.ORG_DOMAIN_ALLOWED_TO_CHILD);
	}

	public boolean hideFederatedOptionInSignin() {
		return getFlag(Policy.HIDE_FEDERATED_OPTION_IN_SIGNIN);
	}

	/**
	 * Whether the org was a central org that has been closed.
	 */
	public boolean isClosedCentralOrg() {
		return getFlag(Policy.CLOSED_CENTRAL_ORG);
	}

	/**
	 * Whether the org's users may add only emails of the org's verified domains.
	 */
	public boolean addEmailOnlyWithVerifiedOrgDomains() {
		return getFlag(Policy.ADD_EMAIL_ONLY_WITH_VERIFIED_ORG_DOMAINS);
	}

	public boolean isPlusSymbolAllowedInUserEmail() {
		return getFlag(Policy.ALLOW_PLUS_SYMBOL_IN_USER_EMAIL);
	}

	public boolean areDuplicateDepartmentNamesAllowed() {
		return getFlag(Policy.ALLOW_DUPLICATE_DEPARTMENT_NAMES);
	}

	/**
	 * Whether a user of another data centre joins the org as an external member.
	 */
	public boolean isAddMultiDcUserAsExternal() {
		return getFlag(Policy.ADD_MULTIDC_USER_AS_EXTERNAL);
	}

	public int getMaxAllowedSubGroups() {
		return getInt(Policy.MAX_SUB_GROUPS);
	}

	public int getMaxAllowedSubDepartments() {
		return getInt(Policy.MAX_SUB_DEPARTMENTS);
	}

	/**
	 * The value stored under a policy key, as the org set it; null when it set none.
	 */
	public Object getCustomPolicy(String policyName) {
		return policyName == null ? null : policies.get(policyName.toUpperCase());
	}

	/**
	 * The orgs of other data centres that the org's users may come from: data centre to ZOIDs.
	 */
	public Map<String, List<String>> getMultiDcAllowedOrigins() {
		return getDcZoids(Policy.MULTIDC_ALLOWED_ORIGINS);
	}

	/**
	 * The orgs of other data centres that the org's users may be cloned to: data centre to ZOIDs.
	 */
	public Map<String, List<String>> getMultiDcAllowedClones() {
		return getDcZoids(Policy.MULTIDC_ALLOWED_CLONES);
	}

	/**
	 * A policy kept as JSON, {"dc": ["zoid", ...]}; null when unset.
	 */
	private Map<String, List<String>> getDcZoids(Policy policy) {
		String value = getValue(policy);
		if (value == null) {
			return null;
		}
		JSONObject json = new JSONObject(value);
		Map<String, List<String>> dcZoids = new HashMap<String, List<String>>();
		for (String dc : json.keySet()) {
			JSONArray zoids = json.getJSONArray(dc);
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < zoids.length(); i++) {
				list.add(zoids.get(i).toString());
			}
			dcZoids.put(dc, list);
		}
		return dcZoids;
	}

	/**
	 * Whether the org's users choose, on signing out, which of their sessions end.
	 */
	public boolean isOptionalSignoutEnabled() {
		return getFlag(Policy.OPTIONAL_SIGNOUT_ENABLED);
	}

	public void setDomainRestrictionforSignup(boolean restricted) {
		set(Policy.ENABLE_DOMAIN_RESTRICTION_FOR_SIGNUP, restricted);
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

	/**
	 * Whether a mail client's password is verified against the user's app passwords alone.
	 */
	public boolean isMailClientPwdVerifyOnlyUsingAppPwd() {
		return getFlag(Policy.MAIL_CLIENT_PWD_VERIFY_ONLY_USING_APP_PWD);
	}

	/**
	 * The services (or app account org types) the org's users may use, kept comma separated; null
	 * when the org set none.
	 */
	public List<String> getAllowedServices() {
		String value = getValue(Policy.ALLOWED_SERVICES);
		if (value == null) {
			return null;
		}
		List<String> services = new ArrayList<String>();
		for (String service : value.split(",")) {
			if (!service.trim().isEmpty()) {
				services.add(service.trim());
			}
		}
		return services;
	}

	/**
	 * Whether the org's verified domains are kept for the org alone.
	 */
	public boolean isRestricteOrgDomain() {
		return getFlag(Policy.RESTRICT_ORG_DOMAIN);
	}

	public boolean isAdminRoleUpdateRestricted() {
		return getFlag(Policy.RESTRICT_ADMIN_ROLE_UPDATE);
	}

	public boolean isAddRecoveryMobileApiAllowed() {
		return getFlag(Policy.ADD_RECOVERY_MOBILE_API_ALLOWED);
	}

	/**
	 * Whether the org's users must share their location on signing in.
	 */
	public boolean isUserGeoLocationEnforced() {
		return getFlag(Policy.USER_GEO_LOCATION_ENFORCED);
	}

	/**
	 * Whether the org turned off the given kind of location restriction for its users.
	 */
	public boolean isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType type) {
		return type == ConditionalPolicy.GeoRestrictionType.IP ? isUserIPRestrictionDisabled() : getFlag(Policy.GEO_RESTRICTION_DISABLED);
	}
}
