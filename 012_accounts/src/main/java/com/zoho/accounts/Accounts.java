package com.zoho.accounts;

import com.zoho.resource.util.RESTUtil;

/*
 * The nested enums under RESOURCE describe database tables:
 * each enum lists its columns and provides the table name and the SQL name for that table.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	/**
	 * RESOURCE holds no state of its own and only groups the enums, so lookups read like
	 * Accounts.RESOURCE.ACCOUNT.sqlname().
	 */
	public static class RESOURCE {
		/**
		 * values() and ordinal() follow declaration order in every enum here. Inserting or moving
		 * a constant shifts the ordinals of every constant after it.
		 */
		public enum ACCOUNT {
			ZAID,
			PARENT_ZAID,
			ACCOUNT_NAME,
			DISPLAY_NAME,
			IS_ENABLED,
			ACCOUNT_TYPE,
			CREATED_BY,
			CREATED_TIME,
			MODIFIED_TIME
			;
			/**
			 * column() returns the constant's exact name, so each constant must be spelled and
			 * upper-cased exactly like the column it stands for. Renaming a constant changes the
			 * column string every caller gets. Every enum below repeats this rule.
			 */
			public String column(){ return this.name(); }
			/**
			 * table() is static, so it is asked of the enum type, never of one constant. Its value
			 * is the enum name in lower case, for example ACCOUNT gives "account". It must stay
			 * equal to the second argument of sqlname().
			 */
			public static String table(){ return "account"; }
			/**
			 * sqlname() calls RESTUtil.checkROTable on every call and keeps no result here. It
			 * passes "accounts", the resource name and a table name. The table name does not
			 * follow from the enum name. For example, ACCOUNT maps to "IAMAccount" but
			 * AUTHORIZEDDEVICES maps to "IAMAccountAuthDomainDevices", so each new enum needs its
			 * own string here.
			 */
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","account","IAMAccount"); }
		}

		public enum SAMLPARAMS {
			REQUEST_TYPE,
			PARAM_NAME,
			PARAM_VALUE
			;
			public String column(){ return this.name(); }
			public static String table(){ return "samlparams"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","samlparams","IAMAuthSAMLParams"); }
		}

		public enum SAMLSPAPP {
			APP_NAME,
			DESCRIPTION,
			ACS_URL,
			IDENTIFIER,
			APP_ID,
			NAME_ID_FIELD,
			NAME_ID,
			SIGN_IN_URL,
			DEFAULT_RELAY_STATE,
			PUBLIC_KEY,
			PRIVATE_KEY,
			CERTIFICATE_EXPIRY_TIME,
			IDP_MODE_SUPPORTED,
			IS_ENABLED,
			ENABLE_LOGOUT,
			LOGOUT_URL,
			IDP_ISSUER,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "samlspapp"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","samlspapp","IAMSAMLSpApp"); }
		}

		public enum USERSERVICEDETAILS {
			APP_ID,
			IS_ACTIVE,
			DEFAULT_APP_ACCOUNT,
			/**
			 * Here MODIFIED_TIME comes before CREATED_TIME, the reverse of ACCOUNT. Code that
			 * walks values() cannot assume one timestamp layout across enums.
			 */
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "userservicedetails"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","userservicedetails","IAMUserServiceDetails"); }
		}

		public enum OPENID {
			OPEN_ID_APL,
			OPEN_ID,
			EMAIL_ID,
			IDP,
			CREATED_TIME,
			MODIFIED_TIME,
			USER_AGENT,
			IP_AUDIT_INFO
			;
			public String column(){ return this.name(); }
			public static String table(){ return "openid"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","openid","IAMAccountAuthUserOpenID"); }
		}

		public enum TOKENPAIRAUTHTOKEN {
			AUTH_TOKEN,
			CREATED_DOMAIN,
			TYPE,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "tokenpairauthtoken"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","tokenpairauthtoken","IAMUserTokenPairAuthToken"); }
		}

		public enum I18N {
			I18N_ATTRIBUTE_NAME,
			IS_FILE,
			I18N_ATTRIBUTE_VALUE,
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "i18n"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","i18n","IAMAppAccountI18n"); }
		}

		public enum LANG {
			LANGUAGE_CODE,
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "lang"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","lang","IAMAppAccountLang"); }
		}

		public enum OAUTHACCESSGRANT {
			CLIENT_ZID,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "oauthaccessgrant"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","oauthaccessgrant","IAMOAuthAccessGrant"); }
		}

		public enum SECRETKEY {
			KEY_LABEL,
			SECRET_KEY,
			PREVIOUS_SECRET_KEY,
			VALIDITY_PERIOD,
			KEY_ALGORITHM,
			KEY_LENGTH,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "secretkey"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","secretkey","IAMAccountSecretKey"); }
		}

		public enum ACCOUNTOAUTHACCESSGRANTSCOPES {
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "accountoauthaccessgrantscopes"; }
			/**
			 * The resource name is the whole enum name lower-cased with nothing dropped. The same
			 * rule gives "usercustomfield" and "appaccountfinancialsettings".
			 */
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","accountoauthaccessgrantscopes","IAMAccountOAuthAccessGrantScopes"); }
		}

		public enum REBRANDL10N {
			REBRAND_ATTRIBUTE_NAME,
			REBRAND_ATTRIBUTE_VALUE,
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "rebrandl10n"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","rebrandl10n","IAMAppAccountRebrandL10n"); }
		}

		public enum RESOURCEACTION {
			RESOURCE_ACTION_ID,
			RESOURCE_URI_TO_UPDATE,
			RESOURCE_OPERATION,
			RESOURCE_CRITERIA,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "resourceaction"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","resourceaction","IAMAutomationResourceAction"); }
		}

		public enum APPACCOUNTPOLICY {
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "appaccountpolicy"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","appaccountpolicy","IAMAppAccountPolicy"); }
		}

		public enum GROUP {
			ZGID,
			GROUP_NAME,
			GROUP_DESCRIPTION,
			GROUP_TYPE,
			IS_ACTIVE,
			CREATED_BY,
			CREATED_TIME,
			MODIFIED_TIME,
			DEPARTMENT_HEAD
			;
			public String column(){ return this.name(); }
			/**
			 * The resource name "group" is also an SQL keyword. The table name passed with it to
			 * checkROTable is "IAMGroup".
			 */
			public static String table(){ return "group"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","group","IAMGroup"); }
		}

		public enum GROUPMEMBER {
			/**
			 * ZUID is also a constant in USERCUSTOMFIELD, ATTRIBUTE, APPACCOUNTSERVICE,
			 * AUTHORIZEDDEVICES and CPORTALADMIN. column() returns "ZUID" for all of them, so the
			 * string alone does not say which table is meant. Constants of different enum types
			 * are never equal, so compare the constants themselves when the table matters.
			 */
			ZUID,
			IS_ACTIVE,
			IS_MODERATOR,
			FULL_NAME,
			DISPLAY_NAME,
			LOGIN_NAME,
			TYPE,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "groupmember"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","groupmember","IAMGroupMember"); }
		}

		public enum USERSYSTEMPROPERTIES {
			CAPTCHA_ENTERED_STATUS,
			SPAM_CHECK_STATUS,
			MAILBOX_EXIST,
			SIGNUP_COUNTRY,
			IP_INFO,
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "usersystemproperties"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","usersystemproperties","IAMUserSystemProperties"); }
		}

		public enum USERCUSTOMFIELD {
			ZUID,
			/**
			 * C_1 to C_30 plus ZUID make 31 constants, and values() lists them in numeric order.
			 * Sorting the column strings instead would put "C_10" before "C_2". A new C_31 needs a
			 * column spelled exactly that way.
			 */
			C_1,
			C_2,
			C_3,
			C_4,
			C_5,
			C_6,
			C_7,
			C_8,
			C_9,
			C_10,
			C_11,
			C_12,
			C_13,
			C_14,
			C_15,
			C_16,
			C_17,
			C_18,
			C_19,
			C_20,
			C_21,
			C_22,
			C_23,
			C_24,
			C_25,
			C_26,
			C_27,
			C_28,
			C_29,
			C_30
			;
			public String column(){ return this.name(); }
			public static String table(){ return "usercustomfield"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","usercustomfield","IAMUserCustomField"); }
		}

		/**
		 * This enum has MODIFIED_TIME but no CREATED_TIME, as do ATTRIBUTE, APPACCOUNTLICENSE,
		 * ACCOUNTATTRIBUTE, PASSWORDPOLICY and MFAPOLICY. Generic code must not expect both
		 * timestamps on every enum.
		 */
		public enum AUTHSECRET {
			AUTH_SECRET,
			IS_INTERNAL,
			SERVICE_NAME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "authsecret"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","authsecret","IAMAccountAuthSecret"); }
		}

		public enum ATTRIBUTE {
			ZUID,
			USER_ATTRIBUTE_KEY,
			USER_ATTRIBUTE_VALUE,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "attribute"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","attribute","IAMAppAccountUserAttribute"); }
		}

		public enum APPACCOUNTLICENSE {
			LICENSE_ATTRIBUTE_KEY,
			LICENSE_ATTRIBUTE_VALUE,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "appaccountlicense"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","appaccountlicense","IAMAppAccountServiceLicense"); }
		}

		public enum USEREMAIL {
			EMAIL_ID,
			IS_VERIFIED,
			IS_PRIMARY,
			VERIFICATION_CODE,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "useremail"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","useremail","IAMUserEmail"); }
		}

		public enum SAMLAPPSESSIONINDEX {
			APP_ID,
			SESSION_INDEX,
			APP_TYPE
			;
			public String column(){ return this.name(); }
			public static String table(){ return "samlappsessionindex"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","samlappsessionindex","IAMSamlAppSessionIndex"); }
		}

		public enum MANAGEDDEVICE {
			MDM_TOKEN,
			API_TOKEN,
			STATUS,
			RESTRICTED_TYPE,
			TOKEN_SALT,
			DISPLAY_ID,
			DEVICE_ID,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "manageddevice"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","manageddevice","IAMManagedDevice"); }
		}

		public enum ACCOUNTMEMBERROLE {
			ZARID,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "accountmemberrole"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","accountmemberrole","IAMAccountMemberRole"); }
		}

		public enum ACCOUNTATTRIBUTE {
			ATTRIBUTE_KEY,
			ATTRIBUTE_VALUE,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "accountattribute"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","accountattribute","IAMAppAccountAttribute"); }
		}

		public enum AUTOMATION {
			AUTOMATION_NAME,
			DESCRIPTION,
			TYPE,
			RESOURCE_TO_LISTEN,
			CHILD_RESOURCES_TO_INCLUDE,
			CRITERIA,
			OPERATION,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "automation"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","automation","IAMAutomation"); }
		}

		public enum ACE {
			ACE_INDEX,
			ACE_TYPE,
			PRIVILEGE,
			ZID,
			ATTRIBUTES,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "ace"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","ace","IAMAccessControlEntry"); }
		}

		/**
		 * This enum has CREATED_TIME but no MODIFIED_TIME, like TOKENPAIRAUTHTOKEN,
		 * OAUTHACCESSGRANT, OAUTHALLOWEDCLIENTS and CLIENTPORTALORGTYPE.
		 */
		public enum RECOVERYCODE {
			RECOVERY_CODE,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "recoverycode"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","recoverycode","IAMUserRecoveryCode"); }
		}

		public enum APPACCOUNTFINANCIALSETTINGS {
			FISCAL_YEAR_START_MONTH,
			TAX_BASIS,
			CURRENCY_CODE,
			CURRENCY_SYMBOL,
			CURRENCY_FORMAT,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "appaccountfinancialsettings"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","appaccountfinancialsettings","IAMAppAccountFinancialSettings"); }
		}

		public enum DESIGNATIONS {
			DESIGNATION_ID,
			DISPLAY_NAME,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "designations"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","designations","IAMDesignations"); }
		}

		public enum USERALLDOMAINSTOKEN {
			TOKEN,
			IP_ADDRESS,
			VALIDITY_PERIOD,
			USER_AGENT,
			CREATED_TIME,
			IP_AUDIT_INFO,
			SIGNIN_INFO
			;
			public String column(){ return this.name(); }
			public static String table(){ return "useralldomainstoken"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","useralldomainstoken","IAMUserAllDomainsToken"); }
		}

		public enum ACP {
			ACP_ID,
			RESOURCE_TYPE,
			RESOURCE_ID,
			INHERITANCE_FLAGS,
			OWNER_ZUID,
			OWNER_ZGID,
			ALLOW_ATTRIBUTES,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "acp"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","acp","IAMAccessControlProperties"); }
		}

		public enum INVITATIONDETAILS {
			APPACCOUNT_INVITATION_ID,
			ZAAID,
			APP_NAME,
			ROLE_NAME,
			INVITED_BY,
			ACCEPT_URL,
			REJECT_URL,
			ARGS_DATA,
			STATUS,
			ORG_ROLE,
			RESEND_LIMIT,
			REJECT_STATUS,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "invitationdetails"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","invitationdetails","IAMAccountInvitationDetails"); }
		}

		public enum APPACCOUNTSERVICE {
			APP_NAME,
			SUB_SERVICE_TYPE,
			ZUID,
			RESOURCE_HIERARCHY_ID,
			ROLE_HIERARCHY_ID,
			DESCRIPTION,
			ACCOUNT_STATUS,
			PARENT_ZAAID,
			DIRECTORY_ZAAID,
			IS_EXPOSED,
			ENVIRONMENT,
			PARENT_ORG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "appaccountservice"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","appaccountservice","IAMAppAccountService"); }
		}

		public enum USERSERVICEPREFERENCE {
			PREFERENCE_KEY,
			PREFERENCE_VALUE,
			MODIFIED_TIME,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "userservicepreference"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","userservicepreference","IAMUserServicePreference"); }
		}

		public enum CAPTCHA {
			CAPTCHA_DIGEST,
			CAPTCHA_TEXT,
			DIFFICULTY_LEVEL,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "captcha"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","captcha","IAMAccountCaptchaDigest"); }
		}

		public enum MFAPOLICY {
			ENABLE,
			ALLOWED_MODES,
			RESTRICT_BACKUP,
			RESTRICT_CHANGE_MODE,
			/**
			 * MODIFIED_TIME sits between two RESTRICT_ constants rather than at the end. Moving it
			 * would shift the ordinals of RESTRICT_TRUST_MFA_SESSION, IS_PASSWORD_LESS_ENABLED and
			 * TRUST_MFA_SESSION_VALIDITY.
			 */
			MODIFIED_TIME,
			RESTRICT_TRUST_MFA_SESSION,
			IS_PASSWORD_LESS_ENABLED,
			TRUST_MFA_SESSION_VALIDITY
			;
			public String column(){ return this.name(); }
			public static String table(){ return "mfapolicy"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","mfapolicy","IAMAuthDomainMFAPolicy"); }
		}

		public enum OAUTHALLOWEDCLIENTS {
			ALLOWED_CLIENT_ZID,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "oauthallowedclients"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","oauthallowedclients","IAMOAuthAllowedClients"); }
		}

		public enum CLIENTPORTALORGTYPE {
			ORG_TYPE,
			CREATED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "clientportalorgtype"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","clientportalorgtype","IAMClientPortalOrgType"); }
		}

		public enum PORTALMAPPING {
			ZAAID,
			MAPPING_TYPE,
			MAPPING_KEY,
			MAPPING_VALUE,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "portalmapping"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","portalmapping","IAMPortalMapping"); }
		}

		/**
		 * API_TOKEN and MDM_TOKEN appear in the opposite order from MANAGEDDEVICE. The same column
		 * name therefore has a different ordinal in each of these two enums.
		 */
		public enum AUTHORIZEDDEVICES {
			API_TOKEN,
			MDM_TOKEN,
			ZUID,
			STATUS,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "authorizeddevices"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","authorizeddevices","IAMAccountAuthDomainDevices"); }
		}

		public enum RESOURCEMAPPING {
			RESOURCE_MAPPING_ACTION_ID,
			DESTINATION_COLUMN_NAME,
			SRC_COLUMN_NAME,
			DEFAULT_VALUE,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "resourcemapping"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","resourcemapping","IAMAutomationResourceMapping"); }
		}

		/**
		 * This enum has neither CREATED_TIME nor MODIFIED_TIME. LAST_ACCESSED_TIME is its only
		 * time column.
		 */
		public enum USERSIGNINUSERAGENT {
			USER_AGENT_ID,
			DEVICE,
			BROWSER,
			USER_AGENT,
			LAST_ACCESSED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "usersigninuseragent"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","usersigninuseragent","IAMUserSigninUserAgent"); }
		}

		public enum PASSWORDPOLICY {
			MIN_LEN,
			MAX_LEN,
			MIN_SPECIAL_CHARS,
			MIN_NUMERIC_CHARS,
			MIXED_CASE,
			PASS_EXPIRY,
			PASSWORD_HISTORY,
			PASSWORD_MINIMUM_AGE,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "passwordpolicy"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","passwordpolicy","IAMAccountPasswordPolicy"); }
		}

		public enum CPORTALADMIN {
			ZUID,
			ROLE,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "cportaladmin"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","cportaladmin","IAMCPortalAdmin"); }
		}

		public enum AUTHDOMAINSIGNUP {
			PROVISION_TYPE,
			SEND_WELCOME_MAIL,
			EMAIL,
			MOBILE,
			FIRST_NAME,
			LAST_NAME,
			LOCALE,
			FORGOT_PASSWORD,
			TERMS_OF_SERVICE,
			PRIVACY_POLICY,
			CREATED_TIME,
			MODIFIED_TIME
			;
			public String column(){ return this.name(); }
			public static String table(){ return "authdomainsignup"; }
			public static String sqlname(){ return RESTUtil.checkROTable("accounts","authdomainsignup","IAMAuthDomainSignup"); }
		}

	}
}
