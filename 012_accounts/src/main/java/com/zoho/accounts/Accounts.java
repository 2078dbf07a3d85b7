package com.zoho.accounts;

import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.URI;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;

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
        public static enum YUBIKEYREGISTRATIONDATA{
         /**
          * The declaration order fixes ordinal() and the order of values(). Adding a constant in
          * the middle shifts the ordinal of every later one, so append at the end if any code
          * stores or compares ordinals. A repeated constant in one enum will not compile, but the
          * same column, such as CREATED_TIME, may appear in many enums. Those are separate
          * constants, one per resource.
          */
         YUBIKEY_ID,CLIENT_DATA,PUBLIC_KEY,KEYHANDLE,COUNTER,IS_PRIMARY,CREATED_TIME;
            /**
             * column() returns the constant's name() exactly, so the Java spelling of each
             * constant is the column string. Renaming a constant renames the column it maps to,
             * and case counts: YUBIKEY_ID and yubikey_id are different strings.
             */
            public String column() { return this.name(); }
            /**
             * table() is the enum's own simple name in lower case, so YUBIKEYREGISTRATIONDATA
             * becomes "yubikeyregistrationdata". It is static, so it describes the resource as a
             * whole, not one column. Renaming the enum without changing this string breaks that
             * match.
             */
            public static String table() { return "yubikeyregistrationdata"; }
            /**
             * Computed on every call: the result of RESTUtil.checkROTable is not cached here, and
             * the same holds for every sqlname() in this class. The three arguments are the module
             * "accounts", the same lowercase resource name that table() returns, and the
             * IAM-prefixed table name. Keep the second argument equal to table() when editing
             * either one.
             */
            public static String sqlname() { return RESTUtil.checkROTable("accounts","yubikeyregistrationdata", "IAMYubikeyRegistrationData");}
        }
        public static enum USERACCOUNTSPROPERTIES{
         LAST_LOGIN_TIME,PASSWORD_STRENGTH,LAST_LOGIN_COUNTRY,LAST_PASSWORD_VERIFIED_TIME,LAST_API_ACCESS_TIME;
            public String column() { return this.name(); }
            public static String table() { return "useraccountsproperties"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","useraccountsproperties", "IAMUserAccountsProperties");}
        }
        public static enum USERWHITELISTEDCLIENT{
         IS_WHITELISTED,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "userwhitelistedclient"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","userwhitelistedclient", "IAMUserWhiteListedClient");}
        }
        public static enum REBRAND{
         REBRAND_ATTRIBUTE_KEY,REBRAND_ATTRIBUTE_VALUE,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "rebrand"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","rebrand", "IAMAppAccountRebrand");}
        }
        public static enum SAMLSPAPPINFO{
         IDP_ISSUER,IDP_PRIVATE_KEY,IDP_PUBLIC_KEY,CERTIFICATE_EXPIRY_TIME,ACS_URL,DEFAULT_RELAY_STATE,IDP_INITIATED,SIGN_IN_URL,ENABLE_LOGOUT,LOGOUT_URL,SP_ISSUER,NAMEID_FORMAT,NAMEID_VALUE,SAML_RESPONSE_FORMAT,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "samlspappinfo"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","samlspappinfo", "IAMSAMLSpAppInfo");}
        }
        public static enum SAML{
         /**
          * One constant here has the same name as its enum. It must be written RESOURCE.SAML.SAML,
          * and column() returns "SAML" for it, not the table name.
          */
         DISPLAY_NAME,SAML,SAML_LOGIN_URL,LOGIN_BINDING,SAML_LOGOUT_URL,LOGOUT_BINDING,SAML_PASSWORD_URL,PUBLIC_KEY,ALGORITHM,CERT_TYPE,NAME_IDENTIFIER,MODIFIED_TIME,IS_SAML_LOGOUT_ENABLED,IS_SAML_ENABLED,IS_DOMAINLESS,SAML_SERVICE,IS_SIGNATURE_ENABLED,SP_CERTIFICATE,SP_PRIVATE_KEY,SP_CERTIFICATE_EXPIRY_TIME,ISSUER,JIT_ATTRIBUTES,IS_NEW_SAML_CONFIG;
            public String column() { return this.name(); }
            public static String table() { return "saml"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","saml", "IAMAccountAuthSAML");}
        }
        public static enum SAMLSPUSER{
         /**
          * ZID and ZID_TYPE also appear in MANAGEDDEVICEUSERS with the same spelling. Changing one
          * does not change the other.
          */
         ZID,ZID_TYPE,IS_ENABLED,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "samlspuser"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","samlspuser", "IAMSAMLSpUser");}
        }
        public static enum AUTHORIZEDIP{
         IPID,NAME,FROM_IP,TO_IP,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "authorizedip"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","authorizedip", "IAMAccountAuthDomainIP");}
        }
        public static enum PORTALACCOUNTMAPPING{
         ACCOUNT_ID,ACCOUNT_TYPE,ACCOUNT_NAME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "portalaccountmapping"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","portalaccountmapping", "IAMPortalAccountMapping");}
        }
        public static enum DOMAIN{
         /**
          * The DOMAIN constant shares its enum's name, as SAML does.
          * RESOURCE.DOMAIN.DOMAIN.column() is "DOMAIN", while table() is "domain".
          */
         DOMAIN,IS_PRIMARY,IS_REGISTERED_BY_ZOHO,CREATED_TIME,VERIFICATION_CODE,VERIFICATION_MODE,IS_VERIFIED,VERIFICATION_DATE,VERIFIED_BY,MODIFIED_TIME,PARENT_DOMAIN;
            public String column() { return this.name(); }
            public static String table() { return "domain"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","domain", "IAMAccountDomain");}
        }
        public static enum ANNOUNCEMENTS{
         ANNOUNCEMENT_ID,TITLE,EXPIRY_DATE,CONTENT,ANNOUNCEMENT_OWNER,ANNOUNCEMENT_OWNER_RESOURCE,ANNOUNCEMENT_STATUS,CREATED_BY,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "announcements"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","announcements", "IAMAnnouncements");}
        }
        public static enum USERTOKENPAIRDETAILS{
         DETAILS,IDLE_SESSION_TIMEOUT;
            public String column() { return this.name(); }
            public static String table() { return "usertokenpairdetails"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","usertokenpairdetails", "IAMUserTokenPairDetails");}
        }
        public static enum ACCOUNTJOINREQUESTS{
         ZUID,STATUS,IP_ADDRESS,ARGS_DATA,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "accountjoinrequests"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","accountjoinrequests", "IAMAccountJoinRequests");}
        }
        public static enum TRUSTEDDOMAIN{
         TRUSTED_DOMAIN,IP_ADDRESS,USER_AGENT,CREATED_TIME,IP_AUDIT_INFO;
            public String column() { return this.name(); }
            public static String table() { return "trusteddomain"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","trusteddomain", "IAMUserTrustedDomain");}
        }
        public static enum USERINFO{
         STATE,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "userinfo"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","userinfo", "IAMUserInfo");}
        }
        public static enum APPACCOUNT{
         APP_NAME,DISPLAY_NAME,SCREEN_NAME,ZUID,ZAAID,RESOURCE_HIERARCHY_ID,ROLE_HIERARCHY_ID,DESCRIPTION,ACCOUNT_STATUS,PARENT_ZAAID,DIRECTORY_ZAAID,IS_EXPOSED,ENVIRONMENT,SERVICE_TYPE,PARENT_ORG_TYPE,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "appaccount"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","appaccount", "IAMAppAccount");}
        }
        public static enum PROPERTIES{
         PROP_NAME,PROP_VALUE,MODIFIED_TIME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "properties"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","properties", "IAMUserProps");}
        }
        public static enum SCREENNAME{
         SCREEN_NAME,IS_LOGIN_NAME,IS_ZOHO_EMAIL_ID,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "screenname"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","screenname", "IAMUserScreenName");}
        }
        public static enum JWTCONFIGURATION{
         JWT,IS_ENABLED,LOGIN_URL,LOGOUT_URL,ALGORITHM,KEY,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "jwtconfiguration"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","jwtconfiguration", "IAMJWTConfiguration");}
        }
        public static enum PASSWORD{
         /**
          * PASSWORD is both the enum and one of its constants. PASSWORDHISTORY also has PASSWORD,
          * SALT and MODIFIED_TIME, but those are separate constants. A value from one enum is
          * never equal to the like-named value from the other.
          */
         PASSWORD,SALT,IS_PASSWORD_EXPIRED,IS_ONE_TIME_PASSWORD,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "password"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","password", "IAMUserPassword");}
        }
        public static enum GROUPINVITATION{
         INVITE_EMAIL_ID,INVITE_ZUID,INVITE_STATUS,FULL_NAME,DISPLAY_NAME,LOGIN_NAME,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "groupinvitation"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","groupinvitation", "IAMGroupInvitation");}
        }
        public static enum USERMAILFETCHLOCATION{
         LOCATION_ID,LOCATION,LATITUDE,LONGITUDE,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "usermailfetchlocation"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","usermailfetchlocation", "IAMUserMailFetchLocation");}
        }
        public static enum ACCOUNTREMOTEAUTHCONF{
         REMOTE_AUTH_NAME,REMOTE_AUTH_TYPE,SECRET_KEY,VERIFICATION_URL,DEFAULT_SERVICE_NAME,MODIFIED_TIME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "accountremoteauthconf"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","accountremoteauthconf", "IAMAccountRemoteAuthConf");}
        }
        public static enum APPACCOUNTADDRESS{
         ADDRESS_TYPE,NAME,LOCATION_NAME,POST_BOX,STREET_ADDRESS,CITY,STATE,COUNTRY,POSTAL_CODE,LATITUDE,LONGITUDE,PHONE,EXTENSION,MOBILE,FAX,TIMEZONE,LANGUAGE,WEBSITE_URL,BLOG_URL,TWITTER_URL,LINKEDIN_URL,FLICKR_URL,DELICIOUS_URL,AMAZON_URL,MODIFIED_TIME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "appaccountaddress"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","appaccountaddress", "IAMAppAccountAddress");}
        }
        public static enum AUTHTOKENDETAILS{
         DETAILS,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "authtokendetails"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","authtokendetails", "IAMUserTokenDetails");}
        }
        public static enum AUTHTOKEN{
         TOKEN,TOKEN_ID,TOKEN_TYPE,PARENT_TOKEN_ID,SERVICE_DOMAIN,IP_ADDRESS,USER_AGENT,CREATED_TIME,VALIDITY_PERIOD,IDLE_PERIOD,IS_ONE_TIME_TOKEN,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "authtoken"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","authtoken", "IAMUserToken");}
        }
        public static enum LOCATION{
         LOCATION_NAME_APL,ADDRESS_TYPE,LOCATION_NAME,POST_BOX,STREET_ADDRESS,CITY,STATE,COUNTRY,POSTAL_CODE,LATITUDE,LONGITUDE,PHONE,MOBILE,FAX,TIMEZONE,LANGUAGE,IS_PRIMARY,WEBSITE_URL,BLOG_URL,TWITTER_URL,LINKEDIN_URL,FLICKR_URL,DELICIOUS_URL,AMAZON_URL,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "location"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","location", "IAMLocation");}
        }
        public static enum ADDRESS{
         ADDRESS_TYPE,COMPANY_NAME,JOB_TITLE,LOCATION_NAME,POST_BOX,STREET_ADDRESS,CITY,STATE,COUNTRY,POSTAL_CODE,LATITUDE,LONGITUDE,PHONE,EXTENSION,MOBILE,FAX,SEATING_LOCATION,TIMEZONE,LANGUAGE,WEBSITE_URL,BLOG_URL,TWITTER_URL,LINKEDIN_URL,FLICKR_URL,DELICIOUS_URL,AMAZON_URL,FACEBOOK_URL,GOOGLEPLUS_URL,MODIFIED_TIME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "address"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","address", "IAMUserAddress");}
        }
        public static enum AUTHTOKENSCOPE{
         SCOPE_ID,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "authtokenscope"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","authtokenscope", "IAMUserTokenScope");}
        }
        public static enum LICENSE{
         LICENSE_ATTRIBUTE_KEY,LICENSE_ATTRIBUTE_VALUE,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "license"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","license", "IAMAppAccountLicense");}
        }
        public static enum ACCOUNTKYCCONTACT{
         EMAIL_ID,FIRST_NAME,LAST_NAME,DATA_PROTECTION_OFFICER,PRIVACY_REPRESENTATIVE,ACCOUNT_DISPUTE_RESOLUTION,BREACH_NOTIFICATION,SUBPROCESSOR_NOTIFICATION;
            public String column() { return this.name(); }
            public static String table() { return "accountkyccontact"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","accountkyccontact", "IAMAccountKYCContact");}
        }
        public static enum PASSWORDHISTORY{
         PASSWORD,SALT,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "passwordhistory"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","passwordhistory", "IAMUserPwdHistory");}
        }
        public static enum USERTPSECRETGROUP{
         GROUP_ID,GROUP_NAME,NEXT_ID,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "usertpsecretgroup"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","usertpsecretgroup", "IAMUserTPSecretGroup");}
        }
        public static enum MANAGEDDEVICEUSERS{
         ZID,ZID_TYPE,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "manageddeviceusers"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","manageddeviceusers", "IAMManagedDeviceUsers");}
        }
        public static enum USERGDPRDETAILS{
         DPA_STATUS,EMAIL_ID;
            public String column() { return this.name(); }
            public static String table() { return "usergdprdetails"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","usergdprdetails", "IAMUserGDPRDetails");}
        }
        public static enum USERTHIRDPARTYSECRETKEYS{
         GROUP_AUTO_ID,APP_ID,APP_NAME,LABEL,APP_SECRET,DURATIONS,APP_DETAILS,APP_LOGO,NEXT_ID,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "userthirdpartysecretkeys"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","userthirdpartysecretkeys", "IAMUserThirdPartySecretKeys");}
        }
        public static enum ACPSECRET{
         /**
          * ACPSECRET has a single column, so values() always has length 1 and ordinal() of
          * SECRET_KEY is 0.
          */
         SECRET_KEY;
            public String column() { return this.name(); }
            public static String table() { return "acpsecret"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","acpsecret", "IAMACPSecretKey");}
        }
        public static enum PREFERENCE{
         THEME,DATE_FORMAT,FONT,ALWAYS_SECURE,NEWS_LETTER_SUBSCRIPTION,NOTIFY_ME_BY,USER_TFA_STATUS,TFA_PREF_OPTION,PASSWORD_EXPIRY_NOTIFICATION,MODIFIED_TIME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "preference"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","preference", "IAMUserPreference");}
        }
        public static enum USERVERIFICATIONCODE{
         VCID,MOBILE_NO,VERIFICATION_CODE,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "userverificationcode"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","userverificationcode", "IAMUserVerificationCode");}
        }
        public static enum EMAILACTION{
         EMAIL_ACTION_ID,EMAIL_IDS,EMAIL_TEMPLATE_URI,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "emailaction"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","emailaction", "IAMAutomationEmailAction");}
        }
        public static enum APPPASSWORD{
         PASSWORD_ID,PASSWORD,KEY_LABEL,IP_ADDRESS,USER_AGENT,CREATED_TIME,IP_AUDIT_INFO;
            public String column() { return this.name(); }
            public static String table() { return "apppassword"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","apppassword", "IAMUserAppPassword");}
        }
        public static enum USERBASEDOMAINTOKEN{
         BASE_DOMAIN_TOKEN,CREATED_DOMAIN,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "userbasedomaintoken"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","userbasedomaintoken", "IAMUserBaseDomainToken");}
        }
        public static enum NOTIFYACTION{
         URL_ACTION_ID,URI_TO_NOTIFY,CREATED_TIME,MODIFIED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "notifyaction"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","notifyaction", "IAMAutomationNotifyAction");}
        }
        public static enum APPACCOUNTCONFIGURATION{
         CONFIG_NAME,CONFIG_VALUE,MODIFIED_TIME,CREATED_TIME;
            public String column() { return this.name(); }
            public static String table() { return "appaccountconfiguration"; }
            public static String sqlname() { return RESTUtil.checkROTable("accounts","appaccountconfiguration", "IAMAppAccountConfiguration");}
        }

		/**
		*<p> Table Name: usermobile </p>
		*<p>Columns<br>
		*MOBILE<br>
		*COUNTRY_CODE<br>
		*IS_VERIFIED<br>
		*VERIFICATION_CODE<br>
		*IS_PRIMARY<br>
		*VERIFY_TYPE<br>
		*MODE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum USERMOBILE{
			/**
			 * Each constant's spelling is the column name column() hands out. The list here and
			 * the Javadoc list above are kept by hand and must agree.
			 */
			MOBILE,
			COUNTRY_CODE,
			IS_VERIFIED,
			VERIFICATION_CODE,
			IS_PRIMARY,
			VERIFY_TYPE,
			MODE,
			CREATED_TIME,
			MODIFIED_TIME,
			/**
			 * The semicolon is required because the enum body goes on to declare methods. The
			 * comma before it is legal after the last constant.
			 */
			;

			/**
			 * Enum.name() is final and returns the constant exactly as declared, case included.
			 * USERMOBILE.IS_VERIFIED.column() returns "IS_VERIFIED", so renaming a constant
			 * renames the column it refers to.
			 */
			public String column () {
				return this.name();
			}

			/**
			 * Static, so it returns the same value for every constant of the enum. It matches the
			 * lower-case name in the Javadoc above, not the SQL name.
			 */
			public static String table () {
				return "usermobile";
			}

			/**
			 * Passes the service name, the resource table name and the SQL table name to
			 * RESTUtil.checkROTable on every call, with nothing cached here. The result depends
			 * entirely on that method.
			 */
			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "usermobile", "IAMUserMobile");
			}

		}

		/**
		*<p> Table Name: templateimage </p>
		*<p>Columns<br>
		*IMAGE_NAME_APL<br>
		*DFS_LOCATION<br>
		*TRANSMAIL_ID<br>
		*TRANSMAIL_STATUS<br>
		**/
		public enum TEMPLATEIMAGE{
			IMAGE_NAME_APL,
			DFS_LOCATION,
			TRANSMAIL_ID,
			TRANSMAIL_STATUS,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "templateimage";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "templateimage", "IAMAppAccountTemplateImage");
			}

		}

		/**
		*<p> Table Name: authdomainpolicy </p>
		*<p>Columns<br>
		*POLICY_KEY<br>
		*POLICY_VALUE<br>
		*MODIFIED_TIME<br>
		**/
		public enum AUTHDOMAINPOLICY{
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "authdomainpolicy";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "authdomainpolicy", "IAMAuthDomainPolicy");
			}

		}

		/**
		*<p> Table Name: parentgroup </p>
		*<p>Columns<br>
		*PARENT_ZGID<br>
		*CREATED_TIME<br>
		**/
		public enum PARENTGROUP{
			PARENT_ZGID,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "parentgroup";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "parentgroup", "IAMParentGroup");
			}

		}

		/**
		*<p> Table Name: appaccountpreference </p>
		*<p>Columns<br>
		*DAYLIGHT_SAVING_ENABLED<br>
		*WEEK_STARTS_ON<br>
		*NAME_FORMAT<br>
		*SHORT_DATE_FORMAT<br>
		*MEDIUM_DATE_FORMAT<br>
		*LONG_DATE_FORMAT<br>
		*SHORT_TIME_FORMAT<br>
		*MEDIUM_TIME_FORMAT<br>
		*LONG_TIME_FORMAT<br>
		*USE_24HR_TIME<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum APPACCOUNTPREFERENCE{
			DAYLIGHT_SAVING_ENABLED,
			WEEK_STARTS_ON,
			NAME_FORMAT,
			SHORT_DATE_FORMAT,
			MEDIUM_DATE_FORMAT,
			LONG_DATE_FORMAT,
			SHORT_TIME_FORMAT,
			MEDIUM_TIME_FORMAT,
			LONG_TIME_FORMAT,
			USE_24HR_TIME,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "appaccountpreference";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "appaccountpreference", "IAMAppAccountPreference");
			}

		}

		/**
		*<p> Table Name: usersigninlocation </p>
		*<p>Columns<br>
		*LOCATION<br>
		*LATITUDE<br>
		*LONGITUDE<br>
		**/
		public enum USERSIGNINLOCATION{
			LOCATION,
			LATITUDE,
			LONGITUDE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "usersigninlocation";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "usersigninlocation", "IAMUserSigninLocation");
			}

		}

		/**
		*<p> Table Name: accountoauthaccessgrant </p>
		*<p>Columns<br>
		*CLIENT_ZID<br>
		*IP_ADDRESS<br>
		*USER_AGENT<br>
		*CREATED_TIME<br>
		**/
		public enum ACCOUNTOAUTHACCESSGRANT{
			CLIENT_ZID,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountoauthaccessgrant";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountoauthaccessgrant", "IAMAccountOAuthAccessGrant");
			}

		}

		/**
		*<p> Table Name: userdomain </p>
		*<p>Columns<br>
		*ZUID<br>
		*ZID_TYPE<br>
		*IS_EXCLUDED<br>
		*MODIFIED_TIME<br>
		**/
		public enum USERDOMAIN{
			ZUID,
			ZID_TYPE,
			IS_EXCLUDED,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userdomain";
			}

			public static String sqlname () {
				// The SQL name cannot be derived from the table name. "userdomain" maps to
				// "IAMAuthUserDomain", so keep both strings in step by hand when either changes.
				return RESTUtil.checkROTable("accounts", "userdomain", "IAMAuthUserDomain");
			}

		}

		/**
		*<p> Table Name: oauthsessiongrant </p>
		*<p>Columns<br>
		*CLIENT_ZID<br>
		*TYPE<br>
		*ORG_INFO<br>
		**/
		public enum OAUTHSESSIONGRANT{
			CLIENT_ZID,
			TYPE,
			ORG_INFO,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "oauthsessiongrant";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "oauthsessiongrant", "IAMOAuthSessionGrant");
			}

		}

		/**
		*<p> Table Name: userauthorizedip </p>
		*<p>Columns<br>
		*IPID<br>
		*IP_NAME<br>
		*FROM_IP<br>
		*TO_IP<br>
		*USER_AGENT<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		*IP_AUDIT_INFO<br>
		**/
		public enum USERAUTHORIZEDIP{
			IPID,
			IP_NAME,
			FROM_IP,
			TO_IP,
			USER_AGENT,
			CREATED_TIME,
			MODIFIED_TIME,
			IP_AUDIT_INFO,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userauthorizedip";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userauthorizedip", "IAMUserAuthorizedIP");
			}

		}

		/**
		*<p> Table Name: userdevice </p>
		*<p>Columns<br>
		*DEVICE_TOKEN_APL<br>
		*DEVICE_TOKEN<br>
		*DEVICE_NAME<br>
		*APP_ID<br>
		*APNS_MODE<br>
		*DEVICE_TYPE<br>
		*DEVICE_OS_VERSION<br>
		*DEVICE_INFO<br>
		*SETUP_MODE<br>
		*IS_PRIMARY<br>
		*IS_VERIFIED<br>
		*IS_LOCKED<br>
		*PUBLIC_KEY<br>
		*LOCATION<br>
		*REFRESH_TOKEN<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		*APP_VERSION<br>
		*MODE<br>
		*PREF_OPTION<br>
		*SECRET_KEY<br>
		*BIO_TYPE<br>
		**/
		public enum USERDEVICE{
			DEVICE_TOKEN_APL,
			DEVICE_TOKEN,
			DEVICE_NAME,
			APP_ID,
			APNS_MODE,
			DEVICE_TYPE,
			DEVICE_OS_VERSION,
			DEVICE_INFO,
			SETUP_MODE,
			IS_PRIMARY,
			IS_VERIFIED,
			IS_LOCKED,
			PUBLIC_KEY,
			LOCATION,
			REFRESH_TOKEN,
			CREATED_TIME,
			MODIFIED_TIME,
			APP_VERSION,
			MODE,
			PREF_OPTION,
			SECRET_KEY,
			BIO_TYPE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userdevice";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userdevice", "IAMUserDevice");
			}

		}

		/**
		*<p> Table Name: tagitem </p>
		*<p>Columns<br>
		*RESOURCE_ID<br>
		*RESOURCE_TYPE<br>
		*RESOURCE_URL<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum TAGITEM{
			RESOURCE_ID,
			RESOURCE_TYPE,
			RESOURCE_URL,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "tagitem";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "tagitem", "IAMAccountTagItem");
			}

		}

		/**
		*<p> Table Name: appaccountmember </p>
		*<p>Columns<br>
		*ZID<br>
		*ZID_TYPE<br>
		*ZARID<br>
		*IS_ACTIVE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum APPACCOUNTMEMBER{
			/**
			 * ZID and ZID_TYPE appear together here, in ACCOUNTMEMBER and in DIGEST. USERDOMAIN
			 * has ZID_TYPE alongside ZUID instead.
			 */
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "appaccountmember";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "appaccountmember", "IAMAppAccountMember");
			}

		}

		/**
		*<p> Table Name: samlspappattribute </p>
		*<p>Columns<br>
		*ATTRIBUTE_NAME_APL<br>
		*ATTRIBUTE_NAME<br>
		*ATTRIBUTE_VALUE<br>
		*CUSTOM_ATTRIBUTE_VALUE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum SAMLSPAPPATTRIBUTE{
			ATTRIBUTE_NAME_APL,
			ATTRIBUTE_NAME,
			ATTRIBUTE_VALUE,
			CUSTOM_ATTRIBUTE_VALUE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "samlspappattribute";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "samlspappattribute", "IAMSAMLSpAppAttribute");
			}

		}

		/**
		*<p> Table Name: authdomain </p>
		*<p>Columns<br>
		*DOMAIN_NAME<br>
		*DISPLAY_NAME<br>
		*ALLOWED_AUTH_TYPES<br>
		*CONFIGURED_AUTH_TYPES<br>
		*ALLOWED_FAILED_LOGIN_ATTEMPTS<br>
		*LOCK_PERIOD<br>
		*DURATION<br>
		*IS_ENABLED<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum AUTHDOMAIN{
			DOMAIN_NAME,
			DISPLAY_NAME,
			ALLOWED_AUTH_TYPES,
			CONFIGURED_AUTH_TYPES,
			ALLOWED_FAILED_LOGIN_ATTEMPTS,
			LOCK_PERIOD,
			DURATION,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "authdomain";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "authdomain", "IAMAuthDomain");
			}

		}

		/**
		*<p> Table Name: tag </p>
		*<p>Columns<br>
		*TAG_NAME<br>
		*TAG_TYPE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum TAG{
			TAG_NAME,
			TAG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "tag";
			}

			public static String sqlname () {
				// "tag" maps to "IAMAccountTag" and "tagitem" maps to "IAMAccountTagItem". The SQL
				// names carry "Account" even though the resource names do not.
				return RESTUtil.checkROTable("accounts", "tag", "IAMAccountTag");
			}

		}

		/**
		*<p> Table Name: usersecretkey </p>
		*<p>Columns<br>
		*SECRET_KEY<br>
		*TOKEN_ID<br>
		*KEY_LABEL<br>
		*TYPE<br>
		*TIME_PERIOD<br>
		*CODE_SIZE<br>
		*IS_VERIFIED<br>
		*IS_PRIMARY<br>
		*KEY_TYPE<br>
		*HMAC_ALGORITHM<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum USERSECRETKEY{
			SECRET_KEY,
			TOKEN_ID,
			KEY_LABEL,
			TYPE,
			TIME_PERIOD,
			CODE_SIZE,
			IS_VERIFIED,
			IS_PRIMARY,
			KEY_TYPE,
			HMAC_ALGORITHM,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "usersecretkey";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "usersecretkey", "IAMUserSecretKey");
			}

		}

		/**
		*<p> Table Name: policy </p>
		*<p>Columns<br>
		*POLICY_KEY<br>
		*POLICY_VALUE<br>
		*MODIFIED_TIME<br>
		**/
		public enum POLICY{
			/**
			 * These are the same three columns as AUTHDOMAINPOLICY, but sqlname() gives a
			 * different table ("IAMAccountPolicy" versus "IAMAuthDomainPolicy"). The two enums
			 * cannot be swapped for one another.
			 */
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "policy";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "policy", "IAMAccountPolicy");
			}

		}

		/**
		*<p> Table Name: oauthaccessgrantscopes </p>
		*<p>Columns<br>
		*SCOPE_ID<br>
		*ALLOWED_OPERATIONS<br>
		*CREATED_TIME<br>
		**/
		public enum OAUTHACCESSGRANTSCOPES{
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "oauthaccessgrantscopes";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "oauthaccessgrantscopes", "IAMOAuthAccessGrantScopes");
			}

		}

		/**
		*<p> Table Name: accountkyc </p>
		*<p>Columns<br>
		*ZUID<br>
		*ORGANISATION_NAME<br>
		*INDUSTRY<br>
		*EMPLOYEE_COUNT<br>
		*ORG_CONTACT_EMAILID<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*MOBILE_NUMBER<br>
		*DESIGNATION<br>
		**/
		public enum ACCOUNTKYC{
			ZUID,
			ORGANISATION_NAME,
			INDUSTRY,
			EMPLOYEE_COUNT,
			ORG_CONTACT_EMAILID,
			FIRST_NAME,
			LAST_NAME,
			MOBILE_NUMBER,
			DESIGNATION,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountkyc";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountkyc", "IAMAccountKYC");
			}

		}

		/**
		*<p> Table Name: template </p>
		*<p>Columns<br>
		*TEMPLATE_NAME<br>
		*DESCRIPTION<br>
		*SUBJECT<br>
		*FROM_ADDRESS<br>
		*REPLY_TO_ADDRESS<br>
		*TEMPLATE_HTML<br>
		*PLAIN_TEXT<br>
		*OVERRIDABLE<br>
		*TEMPLATE_TYPE<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum TEMPLATE{
			TEMPLATE_NAME,
			DESCRIPTION,
			SUBJECT,
			FROM_ADDRESS,
			REPLY_TO_ADDRESS,
			TEMPLATE_HTML,
			PLAIN_TEXT,
			OVERRIDABLE,
			TEMPLATE_TYPE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "template";
			}

			public static String sqlname () {
				// "template" maps to "IAMAppAccountTemplate", while TEMPLATEIMAGE maps to
				// "IAMAppAccountTemplateImage". Code that builds one SQL name from another would
				// have to add "Image" rather than rely on the resource names.
				return RESTUtil.checkROTable("accounts", "template", "IAMAppAccountTemplate");
			}

		}

		/**
		*<p> Table Name: useroauthapps </p>
		*<p>Columns<br>
		*APP_CLIENT_ZID<br>
		*IP_ADDRESS<br>
		*CREATED_TIME<br>
		**/
		public enum USEROAUTHAPPS{
			APP_CLIENT_ZID,
			IP_ADDRESS,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "useroauthapps";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "useroauthapps", "IAMUserOAuthApps");
			}

		}

		/**
		*<p> Table Name: whitelistedclients </p>
		*<p>Columns<br>
		*CLIENT_ZID<br>
		*IS_WHITELISTED<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum WHITELISTEDCLIENTS{
			CLIENT_ZID,
			IS_WHITELISTED,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "whitelistedclients";
			}

			public static String sqlname () {
				// "whitelistedclients" maps to "IAMAuthDomainWhiteListedClients", which includes a
				// prefix the resource name lacks. Any change to one string does not carry over to
				// the other.
				return RESTUtil.checkROTable("accounts", "whitelistedclients", "IAMAuthDomainWhiteListedClients");
			}

		}

		/**
		*<p> Table Name: userlocation </p>
		*<p>Columns<br>
		*LOCATION_NAME_APL<br>
		*ZUID<br>
		*CREATED_TIME<br>
		**/
		public enum USERLOCATION{
			LOCATION_NAME_APL,
			ZUID,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userlocation";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userlocation", "IAMUserLocation");
			}

		}

		/**
		*<p> Table Name: oneauthpreference </p>
		*<p>Columns<br>
		*PRIVATE_KEY<br>
		*PUBLIC_KEY<br>
		*SECRET_KEY<br>
		*PASS_PHRASE<br>
		*PASS_PHRASE_TIME<br>
		*RESTRICT_SIGNIN<br>
		*TP_SECRET_SYNC<br>
		*ENC_PROVIDER<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum ONEAUTHPREFERENCE{
			PRIVATE_KEY,
			PUBLIC_KEY,
			SECRET_KEY,
			PASS_PHRASE,
			PASS_PHRASE_TIME,
			RESTRICT_SIGNIN,
			TP_SECRET_SYNC,
			ENC_PROVIDER,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "oneauthpreference";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "oneauthpreference", "IAMOneAuthPreference");
			}

		}

		/**
		*<p> Table Name: samlspapplogo </p>
		*<p>Columns<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum SAMLSPAPPLOGO{
			/**
			 * This table declares only the two time columns, with no data column among the
			 * constants.
			 */
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "samlspapplogo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "samlspapplogo", "IAMSAMLSpAppLogo");
			}

		}

		/**
		*<p> Table Name: grouplogo </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum GROUPLOGO{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "grouplogo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "grouplogo", "IAMGroupLogo");
			}

		}

		/**
		*<p> Table Name: invitation </p>
		*<p>Columns<br>
		*EMAIL_ID<br>
		*INVITE_STATUS<br>
		*SEND_MAIL<br>
		*RESEND_LIMIT<br>
		*FROM_URL<br>
		*IP_ADDRESS<br>
		*IDP<br>
		*ARGS_DATA<br>
		*INVITED_BY<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum INVITATION{
			EMAIL_ID,
			INVITE_STATUS,
			SEND_MAIL,
			RESEND_LIMIT,
			FROM_URL,
			IP_ADDRESS,
			IDP,
			ARGS_DATA,
			INVITED_BY,
			FIRST_NAME,
			LAST_NAME,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "invitation";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "invitation", "IAMAccountInvitation");
			}

		}

		/**
		*<p> Table Name: customfields </p>
		*<p>Columns<br>
		*CUSTOM_FIELD_ID<br>
		*CUSTOM_FIELD_NAME<br>
		*DATA_TYPE<br>
		*NULLABLE<br>
		*DEFAULT_VALUE<br>
		*COLUMN_NUMBER<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum CUSTOMFIELDS{
			CUSTOM_FIELD_ID,
			CUSTOM_FIELD_NAME,
			DATA_TYPE,
			NULLABLE,
			DEFAULT_VALUE,
			COLUMN_NUMBER,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "customfields";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "customfields", "IAMCustomFields");
			}

		}

		/**
		*<p> Table Name: accountconfiguration </p>
		*<p>Columns<br>
		*CONFIG_NAME<br>
		*CONFIG_VALUE<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum ACCOUNTCONFIGURATION{
			/**
			 * CONFIG_NAME and CONFIG_VALUE are paired name-value columns, the same shape as
			 * PROP_NAME and PROP_VALUE in GROUPPROPERTIES and PARAM_NAME and PARAM_VALUE in
			 * JWTPARAMS.
			 */
			CONFIG_NAME,
			CONFIG_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountconfiguration";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountconfiguration", "IAMAccountConfiguration");
			}

		}

		/**
		*<p> Table Name: mobilescreenname </p>
		*<p>Columns<br>
		*MOBILE_SCREEN_NAME<br>
		*USER_MOBILE_STATUS<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum MOBILESCREENNAME{
			MOBILE_SCREEN_NAME,
			USER_MOBILE_STATUS,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "mobilescreenname";
			}

			public static String sqlname () {
				// "mobilescreenname" maps to "IAMUserMobileScreenName", adding "User" that the
				// resource name leaves out.
				return RESTUtil.checkROTable("accounts", "mobilescreenname", "IAMUserMobileScreenName");
			}

		}

		/**
		*<p> Table Name: groupproperties </p>
		*<p>Columns<br>
		*PROP_NAME<br>
		*PROP_VALUE<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum GROUPPROPERTIES{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "groupproperties";
			}

			public static String sqlname () {
				// The SQL name is shortened to "Props" while the resource name spells out
				// "properties". A name built from table() would not match.
				return RESTUtil.checkROTable("accounts", "groupproperties", "IAMGroupProps");
			}

		}

		/**
		*<p> Table Name: user </p>
		*<p>Columns<br>
		*ZUID<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*DISPLAY_NAME<br>
		*USER_STATUS<br>
		*USER_ROLE<br>
		*USER_TYPE<br>
		*GENDER<br>
		*COUNTRY_CODE<br>
		*LANGUAGE_CODE<br>
		*LANGUAGE_VARIANT<br>
		*TIMEZONE<br>
		*DATE_OF_BIRTH<br>
		*DATE_OF_JOINING<br>
		*ABOUT_ME<br>
		*IDP<br>
		*REGISTRATION_IP_ADDRESS<br>
		*REFERRER<br>
		*SKYPE_ID<br>
		*AUTH_TYPE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum USER{
			/**
			 * USER is the only enum here whose table() returns "user". Its SQL name is "IAMUser",
			 * the shortest mapping in the class.
			 */
			ZUID,
			FIRST_NAME,
			LAST_NAME,
			DISPLAY_NAME,
			USER_STATUS,
			USER_ROLE,
			USER_TYPE,
			GENDER,
			COUNTRY_CODE,
			LANGUAGE_CODE,
			LANGUAGE_VARIANT,
			TIMEZONE,
			DATE_OF_BIRTH,
			DATE_OF_JOINING,
			ABOUT_ME,
			IDP,
			REGISTRATION_IP_ADDRESS,
			REFERRER,
			SKYPE_ID,
			AUTH_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "user";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "user", "IAMUser");
			}

		}

		/**
		*<p> Table Name: accountmember </p>
		*<p>Columns<br>
		*ZID<br>
		*ZID_TYPE<br>
		*ZARID<br>
		*IS_ACTIVE<br>
		*USER_TYPE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum ACCOUNTMEMBER{
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			/**
			 * This column sits only in ACCOUNTMEMBER; APPACCOUNTMEMBER has the other six columns
			 * without it. Code shared between the two must not assume USER_TYPE is present.
			 */
			USER_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountmember";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountmember", "IAMAccountMember");
			}

		}

		/**
		*<p> Table Name: userphoto </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*IS_PHOTO_EXISTS<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum USERPHOTO{
			VIEW_PERMISSION,
			IS_PHOTO_EXISTS,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userphoto";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userphoto", "IAMUserPhoto");
			}

		}

		/**
		*<p> Table Name: securityqa </p>
		*<p>Columns<br>
		*QUESTION_APL<br>
		*QUESTION<br>
		*ANSWER<br>
		*MODIFIED_TIME<br>
		**/
		public enum SECURITYQA{
			QUESTION_APL,
			QUESTION,
			ANSWER,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "securityqa";
			}

			public static String sqlname () {
				// "securityqa" maps to "IAMUserSecurityQA", adding "User" that the resource name
				// leaves out.
				return RESTUtil.checkROTable("accounts", "securityqa", "IAMUserSecurityQA");
			}

		}

		/**
		*<p> Table Name: appaccountlogo </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum APPACCOUNTLOGO{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "appaccountlogo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "appaccountlogo", "IAMAppAccountLogo");
			}

		}

		/**
		*<p> Table Name: jwtparams </p>
		*<p>Columns<br>
		*REQUEST_TYPE<br>
		*PARAM_NAME<br>
		*PARAM_VALUE<br>
		**/
		public enum JWTPARAMS{
			REQUEST_TYPE,
			PARAM_NAME,
			PARAM_VALUE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "jwtparams";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "jwtparams", "IAMJWTParams");
			}

		}

		/**
		*<p> Table Name: accountscheduledetails </p>
		*<p>Columns<br>
		*JOBID<br>
		*OPERATION_DATA<br>
		*SCHEDULER_TYPE<br>
		*STATUS<br>
		*EXPIRY_TIME<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum ACCOUNTSCHEDULEDETAILS{
			JOBID,
			OPERATION_DATA,
			SCHEDULER_TYPE,
			STATUS,
			EXPIRY_TIME,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "accountscheduledetails";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "accountscheduledetails", "IAMAccountScheduleDetails");
			}

		}

		/**
		*<p> Table Name: digest </p>
		*<p>Columns<br>
		*DIGEST<br>
		*URI<br>
		*ZID<br>
		*DIGEST_TYPE<br>
		*SERVICE_URL<br>
		*ARGS_DATA<br>
		*APP_NAME<br>
		*ZID_TYPE<br>
		*EMAIL_ID<br>
		*IS_VALIDATED<br>
		*EXPIRY_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum DIGEST{
			/**
			 * A constant may share its enum's name, so DIGEST.DIGEST is legal and its column() is
			 * "DIGEST".
			 */
			DIGEST,
			/**
			 * Inside this enum body, a bare URI used as an expression resolves to this constant.
			 * Java prefers a variable over a type of the same simple name, so the imported
			 * com.zoho.resource.URI class cannot be reached there by its simple name.
			 */
			URI,
			ZID,
			DIGEST_TYPE,
			SERVICE_URL,
			ARGS_DATA,
			APP_NAME,
			ZID_TYPE,
			EMAIL_ID,
			IS_VALIDATED,
			EXPIRY_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "digest";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "digest", "IAMAccountDigest");
			}

		}

		/**
		*<p> Table Name: logo </p>
		*<p>Columns<br>
		*VIEW_PERMISSION<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum LOGO{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "logo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "logo", "IAMAccountLogo");
			}

		}

		/**
		*<p> Table Name: userextendedinfo </p>
		*<p>Columns<br>
		*MANAGER_ZUID<br>
		*EMPLOYEE_ID<br>
		*DESIGNATION_ID<br>
		*LOCKED_UNTIL<br>
		*MODIFIED_TIME<br>
		*CREATED_TIME<br>
		**/
		public enum USEREXTENDEDINFO{
			MANAGER_ZUID,
			EMPLOYEE_ID,
			DESIGNATION_ID,
			LOCKED_UNTIL,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "userextendedinfo";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "userextendedinfo", "IAMUserExtendedInfo");
			}

		}

		/**
		*<p> Table Name: signinpreference </p>
		*<p>Columns<br>
		*DEFAULT_PREFERENCE<br>
		*CREATED_TIME<br>
		*MODIFIED_TIME<br>
		**/
		public enum SIGNINPREFERENCE{
			DEFAULT_PREFERENCE,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "signinpreference";
			}

			public static String sqlname () {
				return RESTUtil.checkROTable("accounts", "signinpreference", "IAMUserSigninPreference");
			}

		}

		/**
		*<p> Table Name: register </p>
		*<p>Columns<br>
		*PORTAL<br>
		*ACCOUNT_TYPE<br>
		*FIRST_NAME<br>
		*LAST_NAME<br>
		*USERNAME<br>
		*EMAIL<br>
		*PASSWORD<br>
		*COUNTRY<br>
		*LANGUAGE<br>
		*TIMEZONE<br>
		*ACCEPT_TOS<br>
		*NEWSLETTER<br>
		*RESOURCE_PARAMS<br>
		*IDP<br>
		*ZAID<br>
		*ZUID<br>
		*AUTHTOKEN<br>
		*TOKEN_TYPE<br>
		*REDIRECT_URI<br>
		*TOKEN_PARAMS<br>
		*OAUTHORIZE_URI<br>
		*MOBILE<br>
		*RECOVERY_MOBILE<br>
		*SHOWCONFIRMPAGE<br>
		*COUNTRY_STATE<br>
		**/
		public enum REGISTER{
			/**
			 * REGISTER has the most constants of any enum here. FIRST_NAME, LAST_NAME, IDP, ZUID
			 * and TIMEZONE also appear in other enums, and each is looked up through its own enum
			 * type.
			 */
			PORTAL,
			ACCOUNT_TYPE,
			FIRST_NAME,
			LAST_NAME,
			USERNAME,
			EMAIL,
			PASSWORD,
			COUNTRY,
			LANGUAGE,
			TIMEZONE,
			ACCEPT_TOS,
			NEWSLETTER,
			RESOURCE_PARAMS,
			IDP,
			ZAID,
			ZUID,
			AUTHTOKEN,
			TOKEN_TYPE,
			REDIRECT_URI,
			TOKEN_PARAMS,
			OAUTHORIZE_URI,
			MOBILE,
			RECOVERY_MOBILE,
			SHOWCONFIRMPAGE,
			COUNTRY_STATE,
			;

			public String column () {
				return this.name();
			}

			public static String table () {
				return "register";
			}

			public static String sqlname () {
				// This SQL name does not share the "IAM" prefix that every other table here uses,
				// so no naming rule can derive it from table(). Look it up here rather than
				// building it.
				return RESTUtil.checkROTable("accounts", "register", "XXX_Register");
			}

		}

	}

	/**
	 * The argument is typed Object and passed to the AccountURI constructor unchecked. Any value,
	 * null included, reaches it as given.
	 */
	public static AccountURI getAccountURI ( Object zaid ) {
		
		AccountURI obj = new AccountURI( zaid );
		return obj;
	}

	/**
	 * Each call builds a new AccountURI, with nothing shared between calls.
	 */
	public static AccountURI getAccountURI ( ) {
		
		AccountURI obj = new AccountURI( );
		return obj;
	}
	
	public static class AccountURI extends URI {
		AccountURI(Object zaid)
		{
			// For example, zaid 42 gives the path Account/42 under the "accounts" service. The
			// no-argument form stops at Account.
			super("accounts", combine('/', new Object[]{"Account", zaid}));
		}
		AccountURI()
		{
			super("accounts", combine('/', new Object[]{"Account"}));
		}
		/**
		 * Rewraps a generic URI as an AccountURI, keeping its path, query string and
		 * representation. The auth header is not carried over, so callers that need it set it
		 * afterwards.
		 */
		AccountURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// This goes through the QueryString overload, which reparses the text so the stored
			// query string is an AccountURIQueryString bound to this URI rather than to the source
			// URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AccountURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account GET() throws ResourceException{
			return (AccountsProto.Account)super.GET();
		}
		@Override
		public AccountsProto.Account[] GETS() throws ResourceException{
			return (AccountsProto.Account[])super.GETS();
		}
		@Override
		public AccountsProto.Account[] next() throws ResourceException{
			return (AccountsProto.Account[])super.next();
		}
		@Override
		public AccountsProto.Account[] previous() throws ResourceException{
			return (AccountsProto.Account[])super.previous();
		}

		public AccountURI POST(AccountsProto.Account m) throws ResourceException {
			URI uri = super.POST(m);
			// The base call returns a plain URI. Wrapping it restores the typed GET results, and
			// the auth header is reapplied because the copy constructor does not keep it.
			return new AccountURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountURI PUT(AccountsProto.Account m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AccountURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountURI POSTONPUT(AccountsProto.Account m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountURI(uri).setAuthHeader(getAuthHeader());	}
		/**
		 * Unlike POST, this returns the stored entity itself rather than a URI pointing to it.
		 */
		public AccountsProto.Account POSTnGET(AccountsProto.Account m) throws ResourceException {
			return (AccountsProto.Account)super.POSTnGET(m);	}

		@Override
		public AccountURI setQueryString(String queryStr) {
			return this.setQueryString(new AccountURIQueryString(this,queryStr));
		}
		/**
		 * Round-tripping through toString turns any QueryString into this URI's own subtype. That
		 * keeps the cast in getQueryString valid and ties build() to this instance.
		 */
		@Override
		public AccountURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public AccountURI setQueryString(AccountURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates an empty typed query string on first access. The cast below then always
		 * succeeds, and callers can chain setLimit(...).setCriteria(...).build() without a null
		 * check.
		 */
		@Override
		public AccountURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountURIQueryString(this));
			}
			return (AccountURIQueryString) super.getQueryString();
		}
		/**
		 * Resolves a self URL against this URI's REST and remote context. The result has no auth
		 * header set, unlike the POST and PUT results.
		 */
		public AccountURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AccountURI(uri);
		}

		/**
		 * An inner class, so it needs an enclosing AccountURI. The explicit uri field is what
		 * build() attaches to, and in this file it is always the same instance.
		 */
		public class AccountURIQueryString extends QueryString {
			AccountURI uri = null;
			public AccountURIQueryString(AccountURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountURIQueryString(AccountURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			/**
			 * Overridden only to narrow the return type so chained calls keep the subtype.
			 */
			@Override
			public AccountURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public AccountURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			/**
			 * Stores this query string on the owning URI and returns that URI, so a chain ends
			 * back at a typed AccountURI.
			 */
			@Override
			public AccountURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Argument order follows the path order. Passing null for the last id is not the same as the
	 * three-argument overload, which omits that segment entirely.
	 */
	public static Accounts.SAMLParamsURI getSAMLParamsURI(Object zaid, Object domain_name, Object saml, Object param_name) {
		return new Accounts.SAMLParamsURI(zaid, domain_name, saml, param_name);
	}

	public static Accounts.SAMLParamsURI getSAMLParamsURI(Object zaid, Object domain_name, Object saml) {
		return new Accounts.SAMLParamsURI(zaid, domain_name, saml);
	}

	/**
	 * Follows the same pattern as AccountURI: typed GET results, and write results rewrapped with
	 * the auth header reapplied.
	 */
	public static class SAMLParamsURI extends URI {
		SAMLParamsURI(Object zaid, Object domain_name, Object saml, Object param_name)
		{
			// For example, zaid 42, domain d, saml s and param p give
			// Account/42/AuthDomain/d/Saml/s/SAMLParams/p.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml", saml, "SAMLParams", param_name}));
		}
		SAMLParamsURI(Object zaid, Object domain_name, Object saml)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml", saml, "SAMLParams"}));
		}
		SAMLParamsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Reparsed into SAMLParamsURIQueryString through the QueryString overload, as in
			// AccountURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SAMLParamsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams GET() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams[] GETS() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams[] next() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams[] previous() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.previous();
		}

		public SAMLParamsURI POST(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor drops it.
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLParamsURI PUT(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLParamsURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams POSTnGET(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams)super.POSTnGET(m);	}

		@Override
		public SAMLParamsURI setQueryString(String queryStr) {
			return this.setQueryString(new SAMLParamsURIQueryString(this,queryStr));
		}
		@Override
		public SAMLParamsURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public SAMLParamsURI setQueryString(SAMLParamsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public SAMLParamsURIQueryString getQueryString()
		{
			// Lazily created so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new SAMLParamsURIQueryString(this));
			}
			return (SAMLParamsURIQueryString) super.getQueryString();
		}
		public SAMLParamsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new SAMLParamsURI(uri);
		}

		public class SAMLParamsURIQueryString extends QueryString {
			SAMLParamsURI uri = null;
			public SAMLParamsURIQueryString(SAMLParamsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SAMLParamsURIQueryString(SAMLParamsURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			@Override
			public SAMLParamsURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public SAMLParamsURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			@Override
			public SAMLParamsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static Accounts.SAMLSpAppURI getSAMLSpAppURI(Object zaid, Object zaaid, Object app_id) {
		return new Accounts.SAMLSpAppURI(zaid, zaaid, app_id);
	}

	public static Accounts.SAMLSpAppURI getSAMLSpAppURI(Object zaid, Object zaaid) {
		return new Accounts.SAMLSpAppURI(zaid, zaaid);
	}

	/**
	 * Follows the same pattern as AccountURI, for SAMLSpApp entries under an AppAccount.
	 */
	public static class SAMLSpAppURI extends URI {
		SAMLSpAppURI(Object zaid, Object zaaid, Object app_id)
		{
			// For example, zaid 42, zaaid 7 and app_id a give Account/42/AppAccount/7/SAMLSpApp/a.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id}));
		}
		SAMLSpAppURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp"}));
		}
		SAMLSpAppURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SAMLSpAppURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp GET() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp)super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp[] GETS() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp[] next() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp[])super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp[] previous() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp[])super.previous();
		}

		public SAMLSpAppURI POST(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor drops it.
			return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLSpAppURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLSpAppURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountsProto.Account.AppAccount.SAMLSpApp POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.SAMLSpApp)super.POSTnGET(m);	}

		@Override
		public SAMLSpAppURI setQueryString(String queryStr) {
			return this.setQueryString(new SAMLSpAppURIQueryString(this,queryStr));
		}
		@Override
		public SAMLSpAppURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public SAMLSpAppURI setQueryString(SAMLSpAppURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public SAMLSpAppURIQueryString getQueryString()
		{
			// Lazily created so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new SAMLSpAppURIQueryString(this));
			}
			return (SAMLSpAppURIQueryString) super.getQueryString();
		}
		public SAMLSpAppURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new SAMLSpAppURI(uri);
		}

		public class SAMLSpAppURIQueryString extends QueryString {
			SAMLSpAppURI uri = null;
			public SAMLSpAppURIQueryString(SAMLSpAppURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SAMLSpAppURIQueryString(SAMLSpAppURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			@Override
			public SAMLSpAppURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public SAMLSpAppURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			@Override
			public SAMLSpAppURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static Accounts.UserServiceDetailsURI getUserServiceDetailsURI(Object zaid, Object zuid, Object app_id) {
		return new Accounts.UserServiceDetailsURI(zaid, zuid, app_id);
	}

	public static Accounts.UserServiceDetailsURI getUserServiceDetailsURI(Object zaid, Object zuid) {
		return new Accounts.UserServiceDetailsURI(zaid, zuid);
	}

	/**
	 * Follows the same pattern as AccountURI, for service details of a single user.
	 */
	public static class UserServiceDetailsURI extends URI {
		UserServiceDetailsURI(Object zaid, Object zuid, Object app_id)
		{
			// For example, zaid 42, zuid 9 and app_id a give
			// Account/42/User/9/UserServiceDetails/a.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails", app_id}));
		}
		UserServiceDetailsURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails"}));
		}
		UserServiceDetailsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserServiceDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails GET() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails[] GETS() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails[] next() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails[] previous() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails[])super.previous();
		}

		public UserServiceDetailsURI POST(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor drops it.
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());	}
		public UserServiceDetailsURI PUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());	}
		public UserServiceDetailsURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountsProto.Account.User.UserServiceDetails POSTnGET(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails)super.POSTnGET(m);	}

		@Override
		public UserServiceDetailsURI setQueryString(String queryStr) {
			return this.setQueryString(new UserServiceDetailsURIQueryString(this,queryStr));
		}
		@Override
		public UserServiceDetailsURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public UserServiceDetailsURI setQueryString(UserServiceDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public UserServiceDetailsURIQueryString getQueryString()
		{
			// Lazily created so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new UserServiceDetailsURIQueryString(this));
			}
			return (UserServiceDetailsURIQueryString) super.getQueryString();
		}
		public UserServiceDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new UserServiceDetailsURI(uri);
		}

		public class UserServiceDetailsURIQueryString extends QueryString {
			UserServiceDetailsURI uri = null;
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			@Override
			public UserServiceDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public UserServiceDetailsURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			@Override
			public UserServiceDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments are passed to the constructor in the same order they are received.
	 */
	public static Accounts.OpenIdURI getOpenIdURI(Object zaid, Object zuid, Object open_id_apl) {
		return new Accounts.OpenIdURI(zaid, zuid, open_id_apl);
	}

	public static Accounts.OpenIdURI getOpenIdURI(Object zaid, Object zuid) {
		return new Accounts.OpenIdURI(zaid, zuid);
	}
	/**
	 * Typed handle for the OpenId resource under Account/User in the "accounts" context. Results
	 * come back as OpenId messages instead of untyped objects.
	 */
	public static class OpenIdURI extends URI
	{
		/**
		 * Addresses a single OpenId. For example, zaid 1, zuid 2 and open_id_apl 3 give the path
		 * segments Account/1/User/2/OpenId/3, joined with '/'.
		 */
		OpenIdURI(Object zaid, Object zuid, Object open_id_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"OpenId", open_id_apl}) );
		}
		
		/**
		 * Addresses a user's OpenId collection, with no trailing id. This is the form used for
		 * GETS and POST.
		 */
		OpenIdURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"OpenId"}) );
		}
		
		/**
		 * Rewraps a generic URI returned by the framework. Only the resource name, query string
		 * and representation are copied. The auth header is not copied, so callers set it
		 * afterwards.
		 */
		OpenIdURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			// This calls the overridden setQueryString(QueryString). That override re-parses the
			// text into an OpenIdURIQueryString bound to this new instance, not to the source URI.
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public OpenIdURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.OpenId GET() throws ResourceException
		{
			// The cast throws ClassCastException if the response is not an OpenId message. The
			// same applies to GETS, next, previous and POSTnGET.
			return (AccountsProto.Account.User.OpenId)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.OpenId[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OpenId[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId[])super.next();
		}

		@Override
		public AccountsProto.Account.User.OpenId[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId[])super.previous();
		}

		/**
		 * The server-side result is rewrapped as a typed URI. This URI's auth header is copied
		 * onto it so it can be used for a follow-up request right away. PUT and POSTONPUT do the
		 * same.
		 */
		public OpenIdURI POST(AccountsProto.Account.User.OpenId instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new OpenIdURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI PUT(AccountsProto.Account.User.OpenId instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new OpenIdURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI POSTONPUT(AccountsProto.Account.User.OpenId instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new OpenIdURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.OpenId POSTnGET(AccountsProto.Account.User.OpenId instance) throws ResourceException
		{
			return (AccountsProto.Account.User.OpenId)super.POSTnGET(instance);
		}

		/**
		 * The argument must be the typed query string so that setQueryString(OpenIdURIQueryString)
		 * is chosen. A plain QueryString would call back into the overload below, and the two
		 * would recurse without end.
		 */
		@Override
		public OpenIdURI setQueryString(String queryString)
		{
			return ((OpenIdURI)setQueryString(new OpenIdURIQueryString(this, queryString)));
		}
		
		/**
		 * Goes through the text form so that a query string built for another URI is rebound to
		 * this one. Criteria and limits carry over only as far as toString renders them.
		 */
		@Override
		public OpenIdURI setQueryString(QueryString queryString)
		{
			return ((OpenIdURI)setQueryString(queryString.toString()));
		}
		public OpenIdURI setQueryString(OpenIdURIQueryString openIdURIQueryString)
		{
			super.setQueryString(openIdURIQueryString);
			return this;
		}
		
		@Override
		public OpenIdURIQueryString getQueryString()
		{
			// Created lazily and empty, so getQueryString().setLimit(...).build() can be chained
			// on a URI that has no query string yet.
			if(!hasQueryString())
				setQueryString(new OpenIdURIQueryString(this));
			return (OpenIdURIQueryString)super.getQueryString();
		}

		/**
		 * Parses a URI string in this URI's REST context and switched remote context. The auth
		 * header of this URI is not carried over to the result.
		 */
		public OpenIdURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new OpenIdURI(generalizedURI);
		}
		
		/**
		 * Inner class so that each query string stays tied to the URI it will be applied to.
		 * build() writes it back to that URI.
		 */
		public class OpenIdURIQueryString extends QueryString
		{
			OpenIdURI uri = null;
			public OpenIdURIQueryString(OpenIdURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OpenIdURIQueryString(OpenIdURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			/**
			 * Overridden only to narrow the return type, so that setLimit and setCriteria chain
			 * without casts.
			 */
			@Override
			public OpenIdURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OpenIdURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Installs this query string on the bound URI and returns that URI for further calls.
			 */
			@Override
			public OpenIdURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Four ids address one TokenPairAuthToken. The three-id overload below addresses the
	 * collection under the given UserAllDomainsToken.
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token, Object token_pair_auth_token)
	{
		return new TokenPairAuthTokenURI(zaid, zuid, user_all_domains_token, token_pair_auth_token);
	}
	
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token)
	{
		return new TokenPairAuthTokenURI(zaid, zuid, user_all_domains_token);
	}
	
	/**
	 * Follows the same pattern as OpenIdURI, for TokenPairAuthToken nested under
	 * Account/User/UserAllDomainsToken.
	 */
	public static class TokenPairAuthTokenURI extends URI
	{
		TokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token, Object token_pair_auth_token)
		{
			// For example, ids 1, 2, 3 and 4 give
			// Account/1/User/2/UserAllDomainsToken/3/TokenPairAuthToken/4.
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"UserAllDomainsToken", user_all_domains_token,"TokenPairAuthToken", token_pair_auth_token}) );
		}
		
		TokenPairAuthTokenURI(Object zaid, Object zuid, Object user_all_domains_token)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"User", zuid,"UserAllDomainsToken", user_all_domains_token,"TokenPairAuthToken"}) );
		}
		
		/**
		 * As with OpenIdURI, the auth header is not copied here. POST, PUT and POSTONPUT add it
		 * afterwards.
		 */
		TokenPairAuthTokenURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public TokenPairAuthTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.previous();
		}

		public TokenPairAuthTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new TokenPairAuthTokenURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public TokenPairAuthTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new TokenPairAuthTokenURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public TokenPairAuthTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new TokenPairAuthTokenURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken instance) throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.POSTnGET(instance);
		}

		/**
		 * As in OpenIdURI, passing the typed query string is what stops this from recursing
		 * through the QueryString overload.
		 */
		@Override
		public TokenPairAuthTokenURI setQueryString(String queryString)
		{
			return ((TokenPairAuthTokenURI)setQueryString(new TokenPairAuthTokenURIQueryString(this, queryString)));
		}
		
		@Override
		public TokenPairAuthTokenURI setQueryString(QueryString queryString)
		{
			return ((TokenPairAuthTokenURI)setQueryString(queryString.toString()));
		}
		public TokenPairAuthTokenURI setQueryString(TokenPairAuthTokenURIQueryString tokenPairAuthTokenURIQueryString)
		{
			super.setQueryString(tokenPairAuthTokenURIQueryString);
			return this;
		}
		
		@Override
		public TokenPairAuthTokenURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string so that chained calls never start from a
			// missing one.
			if(!hasQueryString())
				setQueryString(new TokenPairAuthTokenURIQueryString(this));
			return (TokenPairAuthTokenURIQueryString)super.getQueryString();
		}

		public TokenPairAuthTokenURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new TokenPairAuthTokenURI(generalizedURI);
		}
		
		public class TokenPairAuthTokenURIQueryString extends QueryString
		{
			TokenPairAuthTokenURI uri = null;
			public TokenPairAuthTokenURIQueryString(TokenPairAuthTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public TokenPairAuthTokenURIQueryString(TokenPairAuthTokenURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			@Override
			public TokenPairAuthTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public TokenPairAuthTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public TokenPairAuthTokenURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Four ids address one I18n entry of a Lang. Omitting i18n addresses all entries of that Lang.
	 */
	public static I18nURI getI18nURI(Object zaid, Object zaaid, Object lang, Object i18n)
	{
		return new I18nURI(zaid, zaaid, lang, i18n);
	}
	
	public static I18nURI getI18nURI(Object zaid, Object zaaid, Object lang)
	{
		return new I18nURI(zaid, zaaid, lang);
	}
	
	/**
	 * Same pattern as OpenIdURI, for I18n entries under a Lang of an AppAccount. The path begins
	 * Account/zaid/AppAccount/zaaid rather than Account/zaid/User/zuid.
	 */
	public static class I18nURI extends URI
	{
		I18nURI(Object zaid, Object zaaid, Object lang, Object i18n)
		{
			// For example, ids 1, 2, "en" and 5 give Account/1/AppAccount/2/Lang/en/I18n/5.
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang", lang,"I18n", i18n}) );
		}
		
		I18nURI(Object zaid, Object zaaid, Object lang)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang", lang,"I18n"}) );
		}
		
		I18nURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public I18nURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang.I18n[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n[])super.previous();
		}

		public I18nURI POST(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new I18nURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public I18nURI PUT(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new I18nURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public I18nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new I18nURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Lang.I18n POSTnGET(AccountsProto.Account.AppAccount.Lang.I18n instance) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.I18n)super.POSTnGET(instance);
		}

		/**
		 * Passing the typed query string keeps this from recursing through the QueryString
		 * overload.
		 */
		@Override
		public I18nURI setQueryString(String queryString)
		{
			return ((I18nURI)setQueryString(new I18nURIQueryString(this, queryString)));
		}
		
		@Override
		public I18nURI setQueryString(QueryString queryString)
		{
			return ((I18nURI)setQueryString(queryString.toString()));
		}
		public I18nURI setQueryString(I18nURIQueryString i18nURIQueryString)
		{
			super.setQueryString(i18nURIQueryString);
			return this;
		}
		
		@Override
		public I18nURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new I18nURIQueryString(this));
			return (I18nURIQueryString)super.getQueryString();
		}

		public I18nURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new I18nURI(generalizedURI);
		}
		
		public class I18nURIQueryString extends QueryString
		{
			I18nURI uri = null;
			public I18nURIQueryString(I18nURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public I18nURIQueryString(I18nURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			@Override
			public I18nURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public I18nURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public I18nURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Three ids address one Lang. The two-id overload below addresses every Lang of the
	 * AppAccount.
	 */
	public static LangURI getLangURI(Object zaid, Object zaaid, Object lang)
	{
		return new LangURI(zaid, zaaid, lang);
	}
	
	public static LangURI getLangURI(Object zaid, Object zaaid)
	{
		return new LangURI(zaid, zaaid);
	}
	
	/**
	 * Same pattern as OpenIdURI, for Lang under Account/AppAccount. It has no id beyond lang, so
	 * it is one level above I18nURI.
	 */
	public static class LangURI extends URI
	{
		LangURI(Object zaid, Object zaaid, Object lang)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang", lang}) );
		}
		
		LangURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid,"AppAccount", zaaid,"Lang"}) );
		}
		
		LangURI(URI generalisedURI){
			super("accounts", generalisedURI.getUniqueResourceName());
			setQueryString( (QueryString)generalisedURI.getQueryString() );
			setRepresentation( generalisedURI.getRepresentation() );
		}
		
		@Override
		public LangURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.previous();
		}

		public LangURI POST(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException{
			URI generalisedURI = super.POST(instance);
			return new LangURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public LangURI PUT(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException
		{
			URI generalisedURI = super.PUT(instance);
			return new LangURI(generalisedURI).setAuthHeader(getAuthHeader());
		}
		
		public LangURI POSTONPUT(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException
		{
			URI generalisedURI = super.POSTONPUT(instance);
			return new LangURI(generalisedURI).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Lang POSTnGET(AccountsProto.Account.AppAccount.Lang instance) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang)super.POSTnGET(instance);
		}

		/**
		 * Passing the typed query string keeps this from recursing through the QueryString
		 * overload.
		 */
		@Override
		public LangURI setQueryString(String queryString)
		{
			return ((LangURI)setQueryString(new LangURIQueryString(this, queryString)));
		}
		
		@Override
		public LangURI setQueryString(QueryString queryString)
		{
			return ((LangURI)setQueryString(queryString.toString()));
		}
		public LangURI setQueryString(LangURIQueryString langURIQueryString)
		{
			super.setQueryString(langURIQueryString);
			return this;
		}
		
		@Override
		public LangURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string so that the cast below always succeeds
			// for a query string set through these overloads.
			if(!hasQueryString())
				setQueryString(new LangURIQueryString(this));
			return (LangURIQueryString)super.getQueryString();
		}

		public LangURI getInstance(String uri)
		{
			URI generalizedURI = URI.getInstance(getRESTContext(),  getSwitchedRemoteContext(), uri);
			return new LangURI(generalizedURI);
		}
		
		public class LangURIQueryString extends QueryString
		{
			LangURI uri = null;
			public LangURIQueryString(LangURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public LangURIQueryString(LangURI uri, String queryString)
			{
				super(uri, queryString);
				this.uri = uri;
			}
			
			@Override
			public LangURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public LangURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public LangURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	public static OAuthAccessGrantURI getOAuthAccessGrantURI(Object zaid, Object zuid, Object client_zid)
	{
		return new OAuthAccessGrantURI(zaid, zuid, client_zid);
	}
	
	public static OAuthAccessGrantURI getOAuthAccessGrantURI(Object zaid, Object zuid)
	{
		return new OAuthAccessGrantURI(zaid, zuid);
	}
	/**
	 * Typed handle for a user's OAuth access grants under an account. Each read narrows the base
	 * result to the grant proto type, and each write returns another OAuthAccessGrantURI.
	 */
	public static class OAuthAccessGrantURI extends URI
	{
		/**
		 * Segments alternate a type name and its key. For example, zaid 5, zuid 7 and client_zid 9
		 * give "Account", 5, "User", 7, "OAuthAccessGrant", 9, combined with '/'.
		 */
		OAuthAccessGrantURI(Object zaid, Object zuid, Object client_zid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid})); 
		}

		/**
		 * Omits the grant key, so the URI names the whole grant collection of that user.
		 */
		OAuthAccessGrantURI(Object zaid, Object zuid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "User", zuid, "OAuthAccessGrant"})); 
		}
		
		/**
		 * Rewraps a URI returned by the base calls. The auth header is not carried over here;
		 * POST, PUT and POSTONPUT set it on the result afterwards.
		 */
		OAuthAccessGrantURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the source's query text is re-parsed
			// into a new object owned by this URI rather than sharing the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthAccessGrantURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant GET() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant[])super.previous();
		}

		/**
		 * The base returns a plain URI. It is rewrapped as this type and given this URI's auth
		 * header, so calls on the result use the same credentials.
		 */
		public OAuthAccessGrantURI POST(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthAccessGrantURI PUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessGrantURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the narrowed entity itself rather than a URI, unlike POST.
		 */
		public AccountsProto.Account.User.OAuthAccessGrant POSTnGET(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant) super.POSTnGET(m);
		}

		@Override
		public OAuthAccessGrantURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAccessGrantURIQueryString(this,queryStr));
		}

		/**
		 * Any QueryString is flattened to text and rebuilt as a typed query string bound to this
		 * URI. This includes a typed one held in a QueryString variable. As a result the stored
		 * query string always belongs to this instance.
		 */
		@Override
		public OAuthAccessGrantURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());		
		}

		/**
		 * Only this overload passes the object to the base unchanged; the String and QueryString
		 * setters both end here.
		 */
		public OAuthAccessGrantURI setQueryString(OAuthAccessGrantURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessGrantURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string, so callers can chain setLimit or
			// setCriteria without a null check. The cast holds because every setter path here ends
			// in the typed overload.
			if(!hasQueryString())
				setQueryString(new OAuthAccessGrantURIQueryString(this));
			return (OAuthAccessGrantURIQueryString) super.getQueryString();
		}

		/**
		 * Builds from a self URL using this URI's REST and switched remote contexts. The returned
		 * URI has no auth header set.
		 */
		public OAuthAccessGrantURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAccessGrantURI(uri);
		}

		
		/**
		 * A non-static inner class, so each query string keeps the URI that owns it. Its setters
		 * return this for chaining, and build() installs it back on that URI.
		 */
		public class OAuthAccessGrantURIQueryString extends QueryString
		{	
			OAuthAccessGrantURI uri=null;
			
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public OAuthAccessGrantURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public OAuthAccessGrantURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			/**
			 * Installs this object directly through the typed overload, without re-parsing, and
			 * returns the owning URI.
			 */
			@Override
			public OAuthAccessGrantURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * The two-argument form addresses one key; the one-argument form below addresses all keys of
	 * the account.
	 */
	public static SecretKeyURI getSecretKeyURI(Object zaid,Object key_label)
	{
		return new SecretKeyURI(zaid,key_label);
	}
	public static SecretKeyURI getSecretKeyURI(Object zaid)
	{
		return new SecretKeyURI(zaid);
	}

	/**
	 * Same shape as OAuthAccessGrantURI: narrowing casts, query strings bound to this URI, and
	 * rewrapped write results that keep the auth header.
	 */
	public static class SecretKeyURI extends URI 
	{
		SecretKeyURI(Object zaid,Object key_label)
		{
			// For example, zaid 5 and key_label "k" give "Account", 5, "SecretKey", "k".
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "SecretKey", key_label})); 
		}

		SecretKeyURI(Object zaid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "SecretKey"})); 
		}

		SecretKeyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Goes through the string path, as in OAuthAccessGrantURI, so the query string is
			// rebound to this instance.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SecretKeyURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
		}
		
		@Override
		public AccountsProto.Account.SecretKey GET() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey)super.GET();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] next() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey[])super.next();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] previous() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey[])super.previous();
		}

		public SecretKeyURI POST(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new SecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public SecretKeyURI PUT(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		public SecretKeyURI POSTONPUT(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.SecretKey POSTnGET(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			return (AccountsProto.Account.SecretKey) super.POSTnGET(m);
		}

		@Override
		public SecretKeyURI setQueryString(String queryStr)
		{
			return setQueryString(new SecretKeyURIQueryString(this,queryStr));
		}

		@Override
		public SecretKeyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());		
		}

		public SecretKeyURI setQueryString(SecretKeyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SecretKeyURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new SecretKeyURIQueryString(this));
			return (SecretKeyURIQueryString) super.getQueryString();
		}

		public SecretKeyURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SecretKeyURI(uri);
		}

		
		public class SecretKeyURIQueryString extends QueryString
		{	
			SecretKeyURI uri=null;
			
			public SecretKeyURIQueryString(SecretKeyURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public SecretKeyURIQueryString(SecretKeyURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public SecretKeyURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public SecretKeyURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			@Override
			public SecretKeyURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * Five keys address one scope; without scope_id the URI names every scope of that grant.
	 */
	public static AccountOAuthAccessGrantScopesURI getAccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid,Object scope_id)
	{
		return new AccountOAuthAccessGrantScopesURI(zaid,zaaid,sub_service_type,client_zid,scope_id);
	}
	public static AccountOAuthAccessGrantScopesURI getAccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid)
	{
		return new AccountOAuthAccessGrantScopesURI(zaid,zaaid,sub_service_type,client_zid);
	}

	/**
	 * Same pattern as OAuthAccessGrantURI, for grant scopes nested under an app account service.
	 */
	public static class AccountOAuthAccessGrantScopesURI extends URI 
	{
		AccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid,Object scope_id)
		{
			// The path runs account, app account, service keyed by sub_service_type, grant keyed
			// by client_zid, then scope keyed by scope_id.
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountOAuthAccessGrant", client_zid, "AccountOAuthAccessGrantScopes", scope_id})); 
		}

		AccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountOAuthAccessGrant", client_zid, "AccountOAuthAccessGrantScopes"})); 
		}

		AccountOAuthAccessGrantScopesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountOAuthAccessGrantScopesURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[])super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[])super.previous();
		}

		public AccountOAuthAccessGrantScopesURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AccountOAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountOAuthAccessGrantScopesURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountOAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountOAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes) super.POSTnGET(m);
		}

		@Override
		public AccountOAuthAccessGrantScopesURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountOAuthAccessGrantScopesURIQueryString(this,queryStr));
		}

		@Override
		public AccountOAuthAccessGrantScopesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());		
		}

		public AccountOAuthAccessGrantScopesURI setQueryString(AccountOAuthAccessGrantScopesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountOAuthAccessGrantScopesURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new AccountOAuthAccessGrantScopesURIQueryString(this));
			return (AccountOAuthAccessGrantScopesURIQueryString) super.getQueryString();
		}

		public AccountOAuthAccessGrantScopesURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountOAuthAccessGrantScopesURI(uri);
		}

		
		public class AccountOAuthAccessGrantScopesURIQueryString extends QueryString
		{	
			AccountOAuthAccessGrantScopesURI uri=null;
			
			public AccountOAuthAccessGrantScopesURIQueryString(AccountOAuthAccessGrantScopesURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public AccountOAuthAccessGrantScopesURIQueryString(AccountOAuthAccessGrantScopesURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public AccountOAuthAccessGrantScopesURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public AccountOAuthAccessGrantScopesURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			@Override
			public AccountOAuthAccessGrantScopesURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * Four keys address one attribute in one language; without rebrand_attribute_name the URI
	 * names every attribute for that language.
	 */
	public static RebrandL10nURI getRebrandL10nURI(Object zaid,Object zaaid,Object language_code,Object rebrand_attribute_name)
	{
		return new RebrandL10nURI(zaid,zaaid,language_code,rebrand_attribute_name);
	}
	public static RebrandL10nURI getRebrandL10nURI(Object zaid,Object zaaid,Object language_code)
	{
		return new RebrandL10nURI(zaid,zaaid,language_code);
	}

	/**
	 * Same pattern as OAuthAccessGrantURI, for localized values under an app account.
	 */
	public static class RebrandL10nURI extends URI 
	{
		RebrandL10nURI(Object zaid,Object zaaid,Object language_code,Object rebrand_attribute_name)
		{
			// Lang is keyed by language_code and RebrandL10n by rebrand_attribute_name.
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n", rebrand_attribute_name})); 
		}

		RebrandL10nURI(Object zaid,Object zaaid,Object language_code)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n"})); 
		}

		RebrandL10nURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RebrandL10nURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[])super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[])super.previous();
		}

		public RebrandL10nURI POST(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RebrandL10nURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public RebrandL10nURI PUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(getAuthHeader());
		}
		public RebrandL10nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Lang.RebrandL10n POSTnGET(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n) super.POSTnGET(m);
		}

		@Override
		public RebrandL10nURI setQueryString(String queryStr)
		{
			return setQueryString(new RebrandL10nURIQueryString(this,queryStr));
		}

		@Override
		public RebrandL10nURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());		
		}

		public RebrandL10nURI setQueryString(RebrandL10nURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RebrandL10nURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new RebrandL10nURIQueryString(this));
			return (RebrandL10nURIQueryString) super.getQueryString();
		}

		public RebrandL10nURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new RebrandL10nURI(uri);
		}

		
		public class RebrandL10nURIQueryString extends QueryString
		{	
			RebrandL10nURI uri=null;
			
			public RebrandL10nURIQueryString(RebrandL10nURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public RebrandL10nURIQueryString(RebrandL10nURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public RebrandL10nURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public RebrandL10nURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			@Override
			public RebrandL10nURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * With resource_action_id this addresses one action; the two-argument form below addresses all
	 * actions under automation_name.
	 */
	public static ResourceActionURI getResourceActionURI(Object zaid,Object automation_name,Object resource_action_id)
	{
		return new ResourceActionURI(zaid,automation_name,resource_action_id);
	}
	public static ResourceActionURI getResourceActionURI(Object zaid,Object automation_name)
	{
		return new ResourceActionURI(zaid,automation_name);
	}

	public static class ResourceActionURI extends URI {
		ResourceActionURI(Object zaid, Object automation_name, Object resource_action_id) {
			// Segments go in the order given, with each id following the type name it belongs to.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id }));
		}
		
		ResourceActionURI(Object zaid, Object automation_name) {
			// Leaves off the trailing id, so the path stops at the ResourceAction level instead of
			// naming one entry.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "ResourceAction" }));
		}
		
		ResourceActionURI(URI uri) {
			// Copies only the resource path, query string and representation. The auth header is
			// not carried over, which is why POST, PUT and POSTONPUT set it again on the result.
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. The copied query string is reparsed into
			// a new typed instance owned by this URI, not shared with the source.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public ResourceActionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Automation.ResourceAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction) super.GET();
		}
		
		public AccountsProto.Account.Automation.ResourceAction[] GETS() throws ResourceException {
			// An array cast checks the runtime array type. This succeeds only if the base builds a
			// ResourceAction[]; an Object[] holding ResourceAction elements would throw
			// ClassCastException. The doubled cast adds nothing.
			return (AccountsProto.Account.Automation.ResourceAction[]) (AccountsProto.Account.Automation.ResourceAction[]) super.GETS();
		}
		
		public AccountsProto.Account.Automation.ResourceAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) (AccountsProto.Account.Automation.ResourceAction[]) super.next();
		}
		
		public AccountsProto.Account.Automation.ResourceAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) (AccountsProto.Account.Automation.ResourceAction[]) super.previous();
		}
		
		public ResourceActionURI POST(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POST(m);
			// Wraps the URI the base returned for the write and reuses this URI's auth header, so
			// the result can be requested straight away.
			return new ResourceActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ResourceActionURI PUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourceActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ResourceActionURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourceActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.ResourceAction POSTnGET(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			// Unlike POST, this returns the entity itself rather than a URI to it.
			return (AccountsProto.Account.Automation.ResourceAction) super.POSTnGET(m);
		}
		
		public ResourceActionURI setQueryString(String queryStr) {
			return setQueryString(new ResourceActionURIQueryString(this, queryStr));
		}
		
		public ResourceActionURI setQueryString(QueryString qs) {
			// Rebuilds qs from its string form as a ResourceActionURIQueryString bound to this
			// URI, so a query string taken from another URI can be attached here. This depends on
			// overload resolution. The String overload passes a ResourceActionURIQueryString,
			// which picks the more specific typed overload. Removing that overload would route the
			// call back here and recurse without end.
			return setQueryString(qs.toString());
		}
		
		public ResourceActionURI setQueryString(ResourceActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public ResourceActionURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new ResourceActionURIQueryString(this));
			}
			// Installs an empty typed query string on first use, so setLimit or setCriteria can be
			// chained on a URI that had none. The cast holds as long as every query string reaches
			// the base through this class's setters, all of which store a
			// ResourceActionURIQueryString.
			return (ResourceActionURIQueryString) super.getQueryString();
		}

		
		public ResourceActionURI getInstance(String selfUrl) {
			// The result carries no auth header, unlike the URIs returned by POST, PUT and
			// POSTONPUT.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ResourceActionURI(uri);
		}
		public class ResourceActionURIQueryString extends QueryString {
			/**
			 * Kept so build() can return the typed URI. It is set from the constructor argument,
			 * which need not be the enclosing instance.
			 */
			ResourceActionURI uri = null;
			public ResourceActionURIQueryString(ResourceActionURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public ResourceActionURIQueryString(ResourceActionURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Returns this query string rather than the URI, so limit and criteria can be chained
			 * before build().
			 */
			public ResourceActionURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public ResourceActionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			/**
			 * Installs this query string on its URI and returns that URI, ending a chain such as
			 * getQueryString().setLimit(0, 10).build().
			 */
			public ResourceActionURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
		return new AppAccountPolicyURI(zaid, zaaid, policy_key);
	}
	
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid) {
		return new AppAccountPolicyURI(zaid, zaaid);
	}
	
	/**
	 * Same pattern as ResourceActionURI. Writes rewrap the result with the current auth header,
	 * and getQueryString never hands back a query string of another type.
	 */
	public static class AppAccountPolicyURI extends URI {
		AppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountPolicy", policy_key }));
		}
		
		AppAccountPolicyURI(Object zaid, Object zaaid) {
			// Without policy_key the path ends at AppAccountPolicy and names no single policy.
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountPolicy" }));
		}
		
		AppAccountPolicyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast routes through the QueryString overload, reparsing into an
			// AppAccountPolicyURIQueryString owned by this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountPolicyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy) super.GET();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.GETS();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.next();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy[]) (AccountsProto.Account.AppAccount.AppAccountPolicy[]) super.previous();
		}
		
		public AppAccountPolicyURI POST(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountPolicyURI PUT(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountPolicyURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.AppAccountPolicy POSTnGET(AccountsProto.Account.AppAccount.AppAccountPolicy m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountPolicy) super.POSTnGET(m);
		}
		
		public AppAccountPolicyURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountPolicyURIQueryString(this, queryStr));
		}
		
		public AppAccountPolicyURI setQueryString(QueryString qs) {
			// Relies on the typed overload below being the most specific match for the String
			// overload's argument; without it this call recurses.
			return setQueryString(qs.toString());
		}
		
		public AppAccountPolicyURI setQueryString(AppAccountPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountPolicyURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAccountPolicyURIQueryString(this));
			}
			return (AppAccountPolicyURIQueryString) super.getQueryString();
		}

		
		public AppAccountPolicyURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountPolicyURI(uri);
		}
		public class AppAccountPolicyURIQueryString extends QueryString {
			AppAccountPolicyURI uri = null;
			public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public AppAccountPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AppAccountPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public AppAccountPolicyURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static GroupURI getGroupURI(Object zaid, Object zgid) {
		return new GroupURI(zaid, zgid);
	}
	
	public static GroupURI getGroupURI(Object zaid) {
		return new GroupURI(zaid);
	}
	
	/**
	 * Same pattern as ResourceActionURI, for groups directly under an account.
	 */
	public static class GroupURI extends URI {
		GroupURI(Object zaid, Object zgid) {
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group", zgid }));
		}
		
		GroupURI(Object zaid) {
			// Without zgid the path ends at Group and names no single group.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group" }));
		}
		
		GroupURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public GroupURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Group GET() throws ResourceException {
			return (AccountsProto.Account.Group) super.GET();
		}
		
		public AccountsProto.Account.Group[] GETS() throws ResourceException {
			return (AccountsProto.Account.Group[]) (AccountsProto.Account.Group[]) super.GETS();
		}
		
		public AccountsProto.Account.Group[] next() throws ResourceException {
			return (AccountsProto.Account.Group[]) (AccountsProto.Account.Group[]) super.next();
		}
		
		public AccountsProto.Account.Group[] previous() throws ResourceException {
			return (AccountsProto.Account.Group[]) (AccountsProto.Account.Group[]) super.previous();
		}
		
		public GroupURI POST(AccountsProto.Account.Group m) throws ResourceException {
			URI uri = super.POST(m);
			return new GroupURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupURI PUT(AccountsProto.Account.Group m) throws ResourceException {
			URI uri = super.PUT(m);
			return new GroupURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupURI POSTONPUT(AccountsProto.Account.Group m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new GroupURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Group POSTnGET(AccountsProto.Account.Group m) throws ResourceException {
			return (AccountsProto.Account.Group) super.POSTnGET(m);
		}
		
		public GroupURI setQueryString(String queryStr) {
			return setQueryString(new GroupURIQueryString(this, queryStr));
		}
		
		public GroupURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public GroupURI setQueryString(GroupURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public GroupURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new GroupURIQueryString(this));
			}
			return (GroupURIQueryString) super.getQueryString();
		}

		
		public GroupURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupURI(uri);
		}
		public class GroupURIQueryString extends QueryString {
			GroupURI uri = null;
			public GroupURIQueryString(GroupURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public GroupURIQueryString(GroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public GroupURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public GroupURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public GroupURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid, Object zuid) {
		return new GroupMemberURI(zaid, zgid, zuid);
	}
	
	public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid) {
		return new GroupMemberURI(zaid, zgid);
	}
	
	/**
	 * Same pattern as ResourceActionURI. Members sit under a group, so both zaid and zgid are
	 * always required.
	 */
	public static class GroupMemberURI extends URI {
		GroupMemberURI(Object zaid, Object zgid, Object zuid) {
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group", zgid, "GroupMember", zuid }));
		}
		
		GroupMemberURI(Object zaid, Object zgid) {
			// Without zuid the path ends at GroupMember and names no single member.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Group", zgid, "GroupMember" }));
		}
		
		GroupMemberURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public GroupMemberURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Group.GroupMember GET() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember) super.GET();
		}
		
		public AccountsProto.Account.Group.GroupMember[] GETS() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember[]) (AccountsProto.Account.Group.GroupMember[]) super.GETS();
		}
		
		public AccountsProto.Account.Group.GroupMember[] next() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember[]) (AccountsProto.Account.Group.GroupMember[]) super.next();
		}
		
		public AccountsProto.Account.Group.GroupMember[] previous() throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember[]) (AccountsProto.Account.Group.GroupMember[]) super.previous();
		}
		
		public GroupMemberURI POST(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			URI uri = super.POST(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupMemberURI PUT(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			URI uri = super.PUT(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupMemberURI POSTONPUT(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new GroupMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Group.GroupMember POSTnGET(AccountsProto.Account.Group.GroupMember m) throws ResourceException {
			return (AccountsProto.Account.Group.GroupMember) super.POSTnGET(m);
		}
		
		public GroupMemberURI setQueryString(String queryStr) {
			return setQueryString(new GroupMemberURIQueryString(this, queryStr));
		}
		
		public GroupMemberURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public GroupMemberURI setQueryString(GroupMemberURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public GroupMemberURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new GroupMemberURIQueryString(this));
			}
			return (GroupMemberURIQueryString) super.getQueryString();
		}

		
		public GroupMemberURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupMemberURI(uri);
		}
		public class GroupMemberURIQueryString extends QueryString {
			GroupMemberURI uri = null;
			public GroupMemberURIQueryString(GroupMemberURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public GroupMemberURIQueryString(GroupMemberURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public GroupMemberURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public GroupMemberURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public GroupMemberURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	
	public static UserSystemPropertiesURI getUserSystemPropertiesURI(Object zaid, Object zuid) {
		return new UserSystemPropertiesURI(zaid, zuid);
	}
	
	/**
	 * Private, so only code inside Accounts can obtain the path-less UserSystemPropertiesURI.
	 */
	private static UserSystemPropertiesURI getUserSystemPropertiesURI(int dummy) {
		return new UserSystemPropertiesURI(dummy);
	}
	
	/**
	 * Same pattern as ResourceActionURI, except there is no form without the user id, since the
	 * path always ends at UserSystemProperties.
	 */
	public static class UserSystemPropertiesURI extends URI {
		UserSystemPropertiesURI(Object zaid, Object zuid) {
			// No trailing id follows UserSystemProperties, so each user has exactly one such path.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserSystemProperties" }));
		}
		
		/**
		 * The int value is never read. It only gives this constructor a signature distinct from
		 * the others. The resource name passed up is null, so no path is built.
		 */
		private UserSystemPropertiesURI(int dummy) {
			super("accounts",  null);
		}
		
		UserSystemPropertiesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// As in the other copy constructors, the auth header is not copied; callers that need
			// it must set it again.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserSystemPropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserSystemProperties GET() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties) super.GET();
		}
		
		public AccountsProto.Account.User.UserSystemProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties[]) (AccountsProto.Account.User.UserSystemProperties[]) super.GETS();
		}
		
		public AccountsProto.Account.User.UserSystemProperties[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties[]) (AccountsProto.Account.User.UserSystemProperties[]) super.next();
		}
		
		public AccountsProto.Account.User.UserSystemProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties[]) (AccountsProto.Account.User.UserSystemProperties[]) super.previous();
		}
		
		public UserSystemPropertiesURI POST(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserSystemPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserSystemPropertiesURI PUT(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserSystemPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserSystemPropertiesURI POSTONPUT(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserSystemPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserSystemProperties POSTnGET(AccountsProto.Account.User.UserSystemProperties m) throws ResourceException {
			return (AccountsProto.Account.User.UserSystemProperties) super.POSTnGET(m);
		}
		
		public UserSystemPropertiesURI setQueryString(String queryStr) {
			return setQueryString(new UserSystemPropertiesURIQueryString(this, queryStr));
		}
		
		public UserSystemPropertiesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public UserSystemPropertiesURI setQueryString(UserSystemPropertiesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * The lazy empty query string lets callers chain setLimit without checking hasQueryString
		 * first.
		 */
		public UserSystemPropertiesURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserSystemPropertiesURIQueryString(this));
			}
			return (UserSystemPropertiesURIQueryString) super.getQueryString();
		}

		
		public UserSystemPropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserSystemPropertiesURI(uri);
		}
		public class UserSystemPropertiesURIQueryString extends QueryString {
			UserSystemPropertiesURI uri = null;
			public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri) {
				super(uri);
				this.uri = uri;
			}
		
			public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			public UserSystemPropertiesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public UserSystemPropertiesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
		
			public UserSystemPropertiesURI build() {
				return uri.setQueryString(this);
			}
		
		}
	}
	/**
	 * The path segments in order are Account, zaid, User, zuid, UserCustomField.
	 */
	public static UserCustomFieldURI getUserCustomFieldURI(Object zaid, Object zuid)
	{
		return new UserCustomFieldURI(zaid, zuid);
	}
	public static UserCustomFieldURI getUserCustomFieldURI(Object zaid)
	{
		return new UserCustomFieldURI(zaid);
	}

	/**
	 * Typed handle on UserCustomField resources of an account user. The constructors are
	 * package-private, so callers go through getUserCustomFieldURI.
	 */
	public static class UserCustomFieldURI extends URI
	{
		UserCustomFieldURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserCustomField"}));
		}

		UserCustomFieldURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", "UserCustomField"}));
		}

		UserCustomFieldURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which parses the string form again into
			// this class's typed query string.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserCustomFieldURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserCustomField GET() throws ResourceException
		{
			// A ClassCastException here means the response was not a UserCustomField message.
			return (AccountsProto.Account.User.UserCustomField) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) (AccountsProto.Account.User.UserCustomField[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) (AccountsProto.Account.User.UserCustomField[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) (AccountsProto.Account.User.UserCustomField[]) super.previous();
		}

		public UserCustomFieldURI POST(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The new URI takes only the resource name, query string and representation of the
				// returned URI. The auth header is copied onto it so later calls on the result
				// send the same header.
				return (new UserCustomFieldURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public UserCustomFieldURI PUT(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new UserCustomFieldURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public UserCustomFieldURI POSTONPUT(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new UserCustomFieldURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.UserCustomField POSTnGET(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
			// Unlike POST, this returns the resource message itself rather than a URI to it.
			return (AccountsProto.Account.User.UserCustomField) super.POSTnGET(m);
		}

		@Override
		public UserCustomFieldURI setQueryString(String queryStr)
		{
			return setQueryString(new UserCustomFieldURIQueryString(this, queryStr));
		}

		@Override
		public UserCustomFieldURI setQueryString(QueryString qs)
		{
			// Any QueryString that is not already the typed subclass is turned into its string
			// form and parsed again, so the stored query string is always the typed subclass bound
			// to this URI. A null argument fails here with a NullPointerException.
			return setQueryString(qs.toString());
		}

		public UserCustomFieldURI setQueryString(UserCustomFieldURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserCustomFieldURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new UserCustomFieldURIQueryString(this));
			}
			// This cast holds because the setQueryString overloads in this class only pass the
			// typed subclass to the superclass. The first call creates an empty one, so callers
			// can chain setLimit or setCriteria without a null check.
			return (UserCustomFieldURIQueryString) super.getQueryString();
		}

		public UserCustomFieldURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// Unlike POST, PUT and POSTONPUT, this does not copy the auth header, so the returned
			// URI has none until setAuthHeader is called.
			return (new UserCustomFieldURI(uri));
		}

		public class UserCustomFieldURIQueryString extends QueryString
		{
			/**
			 * Both constructors set this field, and build() uses it rather than the enclosing
			 * instance.
			 */
			UserCustomFieldURI uri = null;

			public UserCustomFieldURIQueryString(UserCustomFieldURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public UserCustomFieldURIQueryString(UserCustomFieldURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public UserCustomFieldURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public UserCustomFieldURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserCustomFieldURI build()
			{
				// This attaches the query string to the URI it was built for and returns that URI,
				// ending a chain such as getQueryString().setLimit(0, 10).build().
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The path segments are Account, zaid, AuthDomain, domain_name, AuthSecret, auth_secret. For
	 * example, zaid 7, domain "d" and secret "s" give Account, 7, AuthDomain, d, AuthSecret, s.
	 */
	public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name, Object auth_secret)
	{
		return new AuthSecretURI(zaid, domain_name, auth_secret);
	}
	/**
	 * Without auth_secret, the path stops at the AuthSecret segment.
	 */
	public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name)
	{
		return new AuthSecretURI(zaid, domain_name);
	}

	/**
	 * Same pattern as UserCustomFieldURI, for AuthSecret entries under an AuthDomain of an
	 * account.
	 */
	public static class AuthSecretURI extends URI
	{
		AuthSecretURI(Object zaid, Object domain_name, Object auth_secret) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthSecret", auth_secret}));
		}

		AuthSecretURI(Object zaid, Object domain_name) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthSecret"}));
		}

		AuthSecretURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AuthSecretURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret GET() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret) super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret[] next() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.previous();
		}

		public AuthSecretURI POST(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
				URI uri = super.POST(m);
				// Copies the auth header for the same reason as in UserCustomFieldURI.POST.
				return (new AuthSecretURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AuthSecretURI PUT(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new AuthSecretURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AuthSecretURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new AuthSecretURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AuthDomain.AuthSecret POSTnGET(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret) super.POSTnGET(m);
		}

		@Override
		public AuthSecretURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthSecretURIQueryString(this, queryStr));
		}

		@Override
		public AuthSecretURI setQueryString(QueryString qs)
		{
			// Parses the string form again into AuthSecretURIQueryString, as in
			// UserCustomFieldURI.
			return setQueryString(qs.toString());
		}

		public AuthSecretURI setQueryString(AuthSecretURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AuthSecretURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AuthSecretURIQueryString(this));
			}
			// The cast holds only because every setter here stores AuthSecretURIQueryString.
			return (AuthSecretURIQueryString) super.getQueryString();
		}

		public AuthSecretURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// No auth header is carried over to the returned URI.
			return (new AuthSecretURI(uri));
		}

		public class AuthSecretURIQueryString extends QueryString
		{
			AuthSecretURI uri = null;

			public AuthSecretURIQueryString(AuthSecretURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public AuthSecretURIQueryString(AuthSecretURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public AuthSecretURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public AuthSecretURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AuthSecretURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Here zuid is the segment after Attribute, so the path is Account, zaid, AppAccount, zaaid,
	 * Attribute, zuid.
	 */
	public static AttributeURI getAttributeURI(Object zaid, Object zaaid, Object zuid)
	{
		return new AttributeURI(zaid, zaaid, zuid);
	}
	/**
	 * Without zuid, the path stops at the Attribute segment.
	 */
	public static AttributeURI getAttributeURI(Object zaid, Object zaaid)
	{
		return new AttributeURI(zaid, zaaid);
	}

	/**
	 * Same pattern as UserCustomFieldURI, for Attribute entries under an AppAccount.
	 */
	public static class AttributeURI extends URI
	{
		AttributeURI(Object zaid, Object zaaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Attribute", zuid}));
		}

		AttributeURI(Object zaid, Object zaaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Attribute"}));
		}

		AttributeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AttributeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.previous();
		}

		public AttributeURI POST(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
				URI uri = super.POST(m);
				// Keeps the auth header on the returned URI, which would otherwise have none.
				return (new AttributeURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AttributeURI PUT(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new AttributeURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AttributeURI POSTONPUT(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new AttributeURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Attribute POSTnGET(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute) super.POSTnGET(m);
		}

		@Override
		public AttributeURI setQueryString(String queryStr)
		{
			return setQueryString(new AttributeURIQueryString(this, queryStr));
		}

		@Override
		public AttributeURI setQueryString(QueryString qs)
		{
			// Parses the string form again into AttributeURIQueryString, so the cast in
			// getQueryString holds.
			return setQueryString(qs.toString());
		}

		public AttributeURI setQueryString(AttributeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AttributeURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AttributeURIQueryString(this));
			}
			return (AttributeURIQueryString) super.getQueryString();
		}

		public AttributeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// No auth header is carried over to the returned URI.
			return (new AttributeURI(uri));
		}

		public class AttributeURIQueryString extends QueryString
		{
			AttributeURI uri = null;

			public AttributeURIQueryString(AttributeURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public AttributeURIQueryString(AttributeURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public AttributeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public AttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AttributeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This path is four levels deep: Account, zaid, AppAccount, zaaid, AppAccountService,
	 * sub_service_type, AppAccountLicense, license_attribute_key.
	 */
	public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type, Object license_attribute_key)
	{
		return new AppAccountLicenseURI(zaid, zaaid, sub_service_type, license_attribute_key);
	}
	/**
	 * Without license_attribute_key, the path stops at the AppAccountLicense segment.
	 */
	public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type)
	{
		return new AppAccountLicenseURI(zaid, zaaid, sub_service_type);
	}

	/**
	 * Same pattern as UserCustomFieldURI, for AppAccountLicense entries under one
	 * AppAccountService of an AppAccount.
	 */
	public static class AppAccountLicenseURI extends URI
	{
		AppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type, Object license_attribute_key) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountLicense", license_attribute_key}));
		}

		AppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountLicense"}));
		}

		AppAccountLicenseURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountLicenseURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.previous();
		}

		public AppAccountLicenseURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
				URI uri = super.POST(m);
				// Keeps the auth header on the returned URI, which would otherwise have none.
				return (new AppAccountLicenseURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountLicenseURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new AppAccountLicenseURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountLicenseURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new AppAccountLicenseURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.POSTnGET(m);
		}

		@Override
		public AppAccountLicenseURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountLicenseURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountLicenseURI setQueryString(QueryString qs)
		{
			// Parses the string form again into AppAccountLicenseURIQueryString, so the cast in
			// getQueryString holds.
			return setQueryString(qs.toString());
		}

		public AppAccountLicenseURI setQueryString(AppAccountLicenseURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountLicenseURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AppAccountLicenseURIQueryString(this));
			}
			return (AppAccountLicenseURIQueryString) super.getQueryString();
		}

		public AppAccountLicenseURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// No auth header is carried over to the returned URI.
			return (new AppAccountLicenseURI(uri));
		}

		public class AppAccountLicenseURIQueryString extends QueryString
		{
			AppAccountLicenseURI uri = null;

			public AppAccountLicenseURIQueryString(AppAccountLicenseURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public AppAccountLicenseURIQueryString(AppAccountLicenseURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public AppAccountLicenseURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public AppAccountLicenseURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AppAccountLicenseURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * email_id is optional; the two-argument overload leaves it out.
	 */
	public static UserEmailURI getUserEmailURI(Object zaid, Object zuid, Object email_id)
	{
		return new UserEmailURI(zaid, zuid, email_id);
	}
	public static UserEmailURI getUserEmailURI(Object zaid, Object zuid)
	{
		return new UserEmailURI(zaid, zuid);
	}
	public static class AccountAttributeURI extends URI
	{
		AccountAttributeURI(Object zaid, Object zaaid, Object attribute_key) // NO I18N
		{
			// With a key, the path addresses one attribute. The two-argument form below stops at
			// the AccountAttribute collection under the app account.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"AccountAttribute",attribute_key));// NO I18N
		}
		AccountAttributeURI(Object zaid, Object zaaid) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"AccountAttribute"));// NO I18N
		}
		/**
		 * Rewraps a generic URI from the base class as this typed class, keeping its resource
		 * name, query string and representation. The auth header is not copied here; callers
		 * attach it.
		 */
		AccountAttributeURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			// This binds to the QueryString overload, which re-parses the text into an
			// AccountAttributeURIQueryString tied to this URI. The cast in getQueryString relies
			// on the stored query string always being of that typed class.
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		/**
		 * Overridden only to return this subtype, so calls chain without casts.
		 */
		public AccountAttributeURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.AppAccount.AccountAttribute GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute)super.GET();
		}
		public AccountsProto.Account.AppAccount.AccountAttribute[] GETS() throws ResourceException
		{
			// The cast succeeds only if the base class returns an array created with this element
			// type. A plain Object[] would raise ClassCastException.
			return (AccountsProto.Account.AppAccount.AccountAttribute[])(AccountsProto.Account.AppAccount.AccountAttribute[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.AccountAttribute[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute[])(AccountsProto.Account.AppAccount.AccountAttribute[]) super.next();
		}
		public AccountsProto.Account.AppAccount.AccountAttribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute[])(AccountsProto.Account.AppAccount.AccountAttribute[]) super.previous();
		}
		public AccountAttributeURI POST(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			URI uridetails = super.POST(accountattribute);
			// The URI rebuilt from the base result does not carry the auth header, so it is copied
			// from this instance. Without this line, follow-up calls on the returned URI would
			// have no auth header set.
			return new AccountAttributeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountAttributeURI PUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			URI uridetails = super.PUT(accountattribute);
			return new AccountAttributeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(accountattribute);
			return new AccountAttributeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the created resource itself rather than a URI for it.
		 */
		public AccountsProto.Account.AppAccount.AccountAttribute POSTnGET(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AccountAttribute)super.POSTnGET(accountattribute);
		}
		public AccountAttributeURI setQueryString(String querystr)
		{
			return setQueryString(new AccountAttributeURIQueryString(this,querystr));
		}
		public AccountAttributeURI setQueryString(QueryString qs)
		{
			// The query string goes through its text form, so a plain QueryString is replaced by a
			// new typed one bound to this URI. Changes made to qs afterwards do not reach this
			// URI.
			return setQueryString(qs.toString());
		}
		public AccountAttributeURI setQueryString(AccountAttributeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public AccountAttributeURIQueryString getQueryString()
		{
			// An empty typed query string is attached on first access. This never returns null,
			// and edits to the returned object apply to this URI.
			if(!hasQueryString())
			{
				setQueryString(new AccountAttributeURIQueryString(this));
			}
			// This cast holds because the setters in this class store only
			// AccountAttributeURIQueryString instances.
			return (AccountAttributeURIQueryString)super.getQueryString();
		}
		public AccountAttributeURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			// Unlike POST and PUT, the result gets no auth header; set one before making calls
			// with it. The REST and remote contexts come from this instance, not from selflink.
			return new AccountAttributeURI(uridetails);
		}
		/**
		 * This is an inner class, so each instance needs an enclosing AccountAttributeURI. build()
		 * writes the query string into uri, which need not be the enclosing instance.
		 */
		public class AccountAttributeURIQueryString extends QueryString
		{
			AccountAttributeURI uri = null;
			public AccountAttributeURIQueryString(AccountAttributeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountAttributeURIQueryString(AccountAttributeURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public AccountAttributeURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public AccountAttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AccountAttributeURI build()
			{
				// Returns the URI so query edits chain back to a call, as in
				// getQueryString().setCriteria(c).build().GETS().
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The public way to build an AutomationURI, since its constructors are package-private. The
	 * one-argument form addresses the Automation collection of the account.
	 */
	public static AutomationURI getAutomationURI(Object zaid, Object automation_name) // NO I18N
	{
		return new AutomationURI(zaid,automation_name);
	}public static AutomationURI getAutomationURI(Object zaid) // NO I18N
	{
		return new AutomationURI(zaid);
	}
	/**
	 * Same wrapper pattern as AccountAttributeURI: typed results, auth header carried onto
	 * returned URIs, and a lazily created typed query string.
	 */
	public static class AutomationURI extends URI
	{
		AutomationURI(Object zaid, Object automation_name) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"Automation",automation_name));// NO I18N
		}
		AutomationURI(Object zaid) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"Automation"));// NO I18N
		}
		AutomationURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		public AutomationURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.Automation GET() throws ResourceException
		{
			return (AccountsProto.Account.Automation)super.GET();
		}
		public AccountsProto.Account.Automation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Automation[])(AccountsProto.Account.Automation[])super.GETS();
		}
		public AccountsProto.Account.Automation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Automation[])(AccountsProto.Account.Automation[]) super.next();
		}
		public AccountsProto.Account.Automation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Automation[])(AccountsProto.Account.Automation[]) super.previous();
		}
		public AutomationURI POST(AccountsProto.Account.Automation automation) throws ResourceException
		{
			URI uridetails = super.POST(automation);
			// The auth header is re-attached for the same reason as in AccountAttributeURI.POST.
			return new AutomationURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AutomationURI PUT(AccountsProto.Account.Automation automation) throws ResourceException
		{
			URI uridetails = super.PUT(automation);
			return new AutomationURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AutomationURI POSTONPUT(AccountsProto.Account.Automation automation) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(automation);
			return new AutomationURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.Automation POSTnGET(AccountsProto.Account.Automation automation) throws ResourceException
		{
			return (AccountsProto.Account.Automation)super.POSTnGET(automation);
		}
		public AutomationURI setQueryString(String querystr)
		{
			return setQueryString(new AutomationURIQueryString(this,querystr));
		}
		public AutomationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AutomationURI setQueryString(AutomationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public AutomationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AutomationURIQueryString(this));
			}
			return (AutomationURIQueryString)super.getQueryString();
		}
		public AutomationURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			// As with AccountAttributeURI.getInstance, the returned URI has no auth header.
			return new AutomationURI(uridetails);
		}
		public class AutomationURIQueryString extends QueryString
		{
			AutomationURI uri = null;
			public AutomationURIQueryString(AutomationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AutomationURIQueryString(AutomationURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public AutomationURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public AutomationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AutomationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The three-argument form addresses every ACE under one ACP. The four-argument form picks one
	 * entry by ace_index.
	 */
	public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index) // NO I18N
	{
		return new ACEURI(zaid,zaaid,acp_id,ace_index);
	}public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id) // NO I18N
	{
		return new ACEURI(zaid,zaaid,acp_id);
	}
	/**
	 * Same wrapper pattern as AccountAttributeURI, for access control entries.
	 */
	public static class ACEURI extends URI
	{
		ACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index) // NO I18N
		{
			// The path nests four levels: account, app account, ACP, then the ACE index.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"ACE",ace_index));// NO I18N
		}
		ACEURI(Object zaid, Object zaaid, Object acp_id) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"ACE"));// NO I18N
		}
		ACEURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		public ACEURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.AppAccount.ACP.ACE GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE)super.GET();
		}
		public AccountsProto.Account.AppAccount.ACP.ACE[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE[])(AccountsProto.Account.AppAccount.ACP.ACE[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.ACP.ACE[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE[])(AccountsProto.Account.AppAccount.ACP.ACE[]) super.next();
		}
		public AccountsProto.Account.AppAccount.ACP.ACE[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE[])(AccountsProto.Account.AppAccount.ACP.ACE[]) super.previous();
		}
		public ACEURI POST(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			URI uridetails = super.POST(ace);
			return new ACEURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public ACEURI PUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			URI uridetails = super.PUT(ace);
			return new ACEURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public ACEURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(ace);
			return new ACEURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.ACP.ACE POSTnGET(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.ACE)super.POSTnGET(ace);
		}
		public ACEURI setQueryString(String querystr)
		{
			return setQueryString(new ACEURIQueryString(this,querystr));
		}
		public ACEURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public ACEURI setQueryString(ACEURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public ACEURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ACEURIQueryString(this));
			}
			return (ACEURIQueryString)super.getQueryString();
		}
		public ACEURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			return new ACEURI(uridetails);
		}
		public class ACEURIQueryString extends QueryString
		{
			ACEURI uri = null;
			public ACEURIQueryString(ACEURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ACEURIQueryString(ACEURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public ACEURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public ACEURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ACEURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Both forms need the user as well as the account. The two-argument form addresses the user's
	 * RecoveryCode collection.
	 */
	public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid, Object recovery_code) // NO I18N
	{
		return new RecoveryCodeURI(zaid,zuid,recovery_code);
	}public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid) // NO I18N
	{
		return new RecoveryCodeURI(zaid,zuid);
	}
	/**
	 * Same wrapper pattern as AccountAttributeURI, returning RecoveryCode protos.
	 */
	public static class RecoveryCodeURI extends URI
	{
		RecoveryCodeURI(Object zaid, Object zuid, Object recovery_code) // NO I18N
		{
			// Recovery codes hang off a User under the account, not off an AppAccount.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"RecoveryCode",recovery_code));// NO I18N
		}
		RecoveryCodeURI(Object zaid, Object zuid) // NO I18N
		{
			super("accounts",combine('/',"Account",zaid,"User",zuid,"RecoveryCode"));// NO I18N
		}
		RecoveryCodeURI(URI uridetails)
		{
			super("accounts",uridetails.getUniqueResourceName());// NO I18N
			setQueryString((com.zoho.resource.QueryString)uridetails.getQueryString());
			setRepresentation(uridetails.getRepresentation());
		}
		public RecoveryCodeURI setAuthHeader(AuthHeader authheader)
		{
			super.setAuthHeader(authheader);
			return this;
		}
		public AccountsProto.Account.User.RecoveryCode GET() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode)super.GET();
		}
		public AccountsProto.Account.User.RecoveryCode[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode[])(AccountsProto.Account.User.RecoveryCode[])super.GETS();
		}
		public AccountsProto.Account.User.RecoveryCode[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode[])(AccountsProto.Account.User.RecoveryCode[]) super.next();
		}
		public AccountsProto.Account.User.RecoveryCode[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode[])(AccountsProto.Account.User.RecoveryCode[]) super.previous();
		}
		public RecoveryCodeURI POST(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			URI uridetails = super.POST(recoverycode);
			return new RecoveryCodeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public RecoveryCodeURI PUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			URI uridetails = super.PUT(recoverycode);
			return new RecoveryCodeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public RecoveryCodeURI POSTONPUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			URI uridetails = super.POSTONPUT(recoverycode);
			return new RecoveryCodeURI(uridetails).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.User.RecoveryCode POSTnGET(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
		{
			return (AccountsProto.Account.User.RecoveryCode)super.POSTnGET(recoverycode);
		}
		public RecoveryCodeURI setQueryString(String querystr)
		{
			return setQueryString(new RecoveryCodeURIQueryString(this,querystr));
		}
		public RecoveryCodeURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public RecoveryCodeURI setQueryString(RecoveryCodeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public RecoveryCodeURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RecoveryCodeURIQueryString(this));
			}
			return (RecoveryCodeURIQueryString)super.getQueryString();
		}
		public RecoveryCodeURI getInstance(String selflink)
		{
			URI uridetails = getInstance(getRESTContext(),getSwitchedRemoteContext(),selflink);
			return new RecoveryCodeURI(uridetails);
		}
		public class RecoveryCodeURIQueryString extends QueryString
		{
			RecoveryCodeURI uri = null;
			public RecoveryCodeURIQueryString(RecoveryCodeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RecoveryCodeURIQueryString(RecoveryCodeURI uri,String querystring)
			{
				super(uri,querystring);
				this.uri = uri;
			}
			public RecoveryCodeURIQueryString setLimit(int start,int end)
			{
				super.setLimit(start,end);
				return this;
			}
			public RecoveryCodeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public RecoveryCodeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Unlike the other factories here, this one has a single form, and both zaid and zaaid are
	 * required.
	 */
	public static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(Object zaid, Object zaaid)//NO I18N
	{
		return new AppAccountFinancialSettingsURI(zaid,zaaid);
	}
	private static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(int dummy)
	{
		return new AppAccountFinancialSettingsURI(dummy);
	}
	/**
	 * Typed URI for the financial settings of one app account. The path has no id segment, so it
	 * names a single resource under the given zaid and zaaid.
	 */
	public static class AppAccountFinancialSettingsURI extends URI
	{
		AppAccountFinancialSettingsURI(Object zaid, Object zaaid)
		{
		  	// The segments are joined with '/'. For zaid 5 and zaaid 7 they are Account, 5,
		  	// AppAccount, 7, AppAccountFinancialSettings.
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "AppAccount" , zaaid , "AppAccountFinancialSettings"}))));
		}
		/**
		 * Passes a null resource name. The int only selects this overload, and its value is
		 * ignored.
		 */
		private AppAccountFinancialSettingsURI(int dummy)
		{
		  	super("accounts",null);
		}
		/**
		 * Rebuilds a typed URI from the generic URI the base class returns. It copies the resource
		 * name, query string and representation, but not the auth header.
		 */
		AppAccountFinancialSettingsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the setQueryString(QueryString) overload, which goes through
			// toString() and rebuilds a typed query string bound to this URI rather than to the
			// source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public AppAccountFinancialSettingsURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.previous();
		}
		public AppAccountFinancialSettingsURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The copy constructor does not carry the auth header over, so the returned URI is
				// given this URI's header to keep later calls authenticated.
				return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountFinancialSettingsURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountFinancialSettingsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the entity itself rather than a URI for it.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.POSTnGET(m);
		}

		public AppAccountFinancialSettingsURI setQueryString(String queryStr)
		{
			// Every string form ends up as a typed query string whose build() returns this URI.
			return setQueryString(new AppAccountFinancialSettingsURIQueryString(this,queryStr));
		}		
		/**
		 * Any other QueryString is flattened to text and re-parsed, so the stored instance is
		 * always the typed class and is bound to this URI.
		 */
		public AppAccountFinancialSettingsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AppAccountFinancialSettingsURI setQueryString(AppAccountFinancialSettingsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates and stores an empty typed query string on first use, so callers can chain
		 * setLimit or setCriteria without a null check. This call therefore changes the URI.
		 */
		public AppAccountFinancialSettingsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AppAccountFinancialSettingsURIQueryString(this));
			}
			// Every setQueryString overload in this class stores an
			// AppAccountFinancialSettingsURIQueryString, and this cast relies on that.
			return (AppAccountFinancialSettingsURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl within this URI's REST context and switched remote context. Unlike POST
		 * and PUT, the result is given no auth header here.
		 */
		public AppAccountFinancialSettingsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AppAccountFinancialSettingsURI(uri);
		}
		/**
		* This is QueryString of AppAccountFinancialSettingsURI.
		*/
		public class AppAccountFinancialSettingsURIQueryString extends QueryString 
		{
			/**
			 * Back-reference used by build() to attach this query string to its URI.
			 */
			AppAccountFinancialSettingsURI uri=null;
			public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public AppAccountFinancialSettingsURIQueryString(AppAccountFinancialSettingsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			/**
			 * Delegates to the base class and returns this so calls can be chained.
			 */
			public AppAccountFinancialSettingsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AppAccountFinancialSettingsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on its URI and returns that URI. A query string obtained
			 * from getQueryString() is already stored, so build() then returns the same URI.
			 */
			public AppAccountFinancialSettingsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The form with designation_id addresses one designation, and the form without it addresses
	 * the collection. For zaid 5 and designation_id 9 the segments are Account, 5, Designations,
	 * 9.
	 */
	public static DesignationsURI getDesignationsURI(Object zaid,Object designation_id)
	{
	  return new DesignationsURI(zaid,designation_id);
	}
	public static DesignationsURI getDesignationsURI(Object zaid)
	{
	  return new DesignationsURI(zaid);
	}
	/**
	 * Typed URI for designations under an account. It follows the same pattern as
	 * AppAccountFinancialSettingsURI: a copy constructor without the auth header, re-applied
	 * headers on POST and PUT, and a lazily created typed query string.
	 */
	public static class DesignationsURI extends URI
	{
		DesignationsURI(Object zaid,Object designation_id)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "Designations" , designation_id}))));
		}
		DesignationsURI(Object zaid)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "Designations"}))));
		}
		/**
		 * Copies the resource name, query string and representation, but not the auth header.
		 * Callers that return a new instance set the header again.
		 */
		DesignationsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public DesignationsURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.Designations GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.Designations)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.Designations[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.Designations[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.Designations[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.previous();
		}
		public DesignationsURI POST(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The header is set again because the copy constructor drops it.
				return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public DesignationsURI PUT(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public DesignationsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.Designations POSTnGET(com.zoho.accounts.AccountsProto.Account.Designations m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.Designations)super.POSTnGET(m);
		}

		public DesignationsURI setQueryString(String queryStr)
		{
			return setQueryString(new DesignationsURIQueryString(this,queryStr));
		}		
		public DesignationsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public DesignationsURI setQueryString(DesignationsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public DesignationsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Creates the empty typed query string on first access, which also stores it on
				// this URI.
				this.setQueryString(new DesignationsURIQueryString(this));
			}
			return (DesignationsURIQueryString)super.getQueryString();
		}
		public DesignationsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new DesignationsURI(uri);
		}
		/**
		* This is QueryString of DesignationsURI.
		*/
		public class DesignationsURIQueryString extends QueryString 
		{
			DesignationsURI uri=null;
			public DesignationsURIQueryString(DesignationsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public DesignationsURIQueryString(DesignationsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			public DesignationsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public DesignationsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public DesignationsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The form with token addresses one token, and the form without it addresses the user's token
	 * collection. For zaid 5, zuid 8 and token t, the segments are Account, 5, User, 8,
	 * UserAllDomainsToken, t.
	 */
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid,Object zuid,Object token)
	{
	  return new UserAllDomainsTokenURI(zaid,zuid,token);
	}
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid,Object zuid)
	{
	  return new UserAllDomainsTokenURI(zaid,zuid);
	}
	/**
	 * Typed URI for a user's all-domains tokens. It has the same structure as DesignationsURI,
	 * with the user segment added.
	 */
	public static class UserAllDomainsTokenURI extends URI
	{
		UserAllDomainsTokenURI(Object zaid,Object zuid,Object token)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "User" , zuid , "UserAllDomainsToken" , token}))));
		}
		UserAllDomainsTokenURI(Object zaid,Object zuid)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "User" , zuid , "UserAllDomainsToken"}))));
		}
		UserAllDomainsTokenURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public UserAllDomainsTokenURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.previous();
		}
		public UserAllDomainsTokenURI POST(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The header is set again because the copy constructor drops it.
				return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAllDomainsTokenURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAllDomainsTokenURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.POSTnGET(m);
		}

		public UserAllDomainsTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new UserAllDomainsTokenURIQueryString(this,queryStr));
		}		
		public UserAllDomainsTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public UserAllDomainsTokenURI setQueryString(UserAllDomainsTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public UserAllDomainsTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Creates the empty typed query string on first access, which also stores it on
				// this URI.
				this.setQueryString(new UserAllDomainsTokenURIQueryString(this));
			}
			return (UserAllDomainsTokenURIQueryString)super.getQueryString();
		}
		public UserAllDomainsTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new UserAllDomainsTokenURI(uri);
		}
		/**
		* This is QueryString of UserAllDomainsTokenURI.
		*/
		public class UserAllDomainsTokenURIQueryString extends QueryString 
		{
			UserAllDomainsTokenURI uri=null;
			public UserAllDomainsTokenURIQueryString(UserAllDomainsTokenURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public UserAllDomainsTokenURIQueryString(UserAllDomainsTokenURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			public UserAllDomainsTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UserAllDomainsTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public UserAllDomainsTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The form with acp_id addresses one ACP entry, and the form without it addresses the
	 * collection under the app account. For zaid 5, zaaid 7 and acp_id 3, the segments are
	 * Account, 5, AppAccount, 7, ACP, 3.
	 */
	public static ACPURI getACPURI(Object zaid,Object zaaid,Object acp_id)
	{
	  return new ACPURI(zaid,zaaid,acp_id);
	}
	public static ACPURI getACPURI(Object zaid,Object zaaid)
	{
	  return new ACPURI(zaid,zaaid);
	}
	/**
	 * Typed URI for ACP entries of an app account. It has the same structure as the other URI
	 * classes here.
	 */
	public static class ACPURI extends URI
	{
		ACPURI(Object zaid,Object zaaid,Object acp_id)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "AppAccount" , zaaid , "ACP" , acp_id}))));
		}
		ACPURI(Object zaid,Object zaaid)
		{
		  	super("accounts",((URI.combine('/', new Object[]{"Account" , zaid , "AppAccount" , zaaid , "ACP"}))));
		}
		ACPURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		public ACPURI setAuthHeader(com.zoho.resource.AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP GET() throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.GET();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] GETS() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.GETS();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] next() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.next();
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] previous() throws ResourceException
		{
				return  (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.previous();
		}
		public ACPURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The header is set again because the copy constructor drops it.
				return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public ACPURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public ACPURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m) throws ResourceException
		{
				return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.POSTnGET(m);
		}

		public ACPURI setQueryString(String queryStr)
		{
			return setQueryString(new ACPURIQueryString(this,queryStr));
		}		
		public ACPURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public ACPURI setQueryString(ACPURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public ACPURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Creates the empty typed query string on first access, which also stores it on
				// this URI.
				this.setQueryString(new ACPURIQueryString(this));
			}
			return (ACPURIQueryString)super.getQueryString();
		}
		public ACPURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ACPURI(uri);
		}
		/**
		* This is QueryString of ACPURI.
		*/
		public class ACPURIQueryString extends QueryString 
		{
			ACPURI uri=null;
			public ACPURIQueryString(ACPURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ACPURIQueryString(ACPURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			public ACPURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ACPURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ACPURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The two-argument form below omits appaccount_invitation_id. The three arguments are passed
	 * through in this order.
	 */
	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid,Object email_id,Object appaccount_invitation_id)
	{
	  return new InvitationDetailsURI(zaid,email_id,appaccount_invitation_id);
	}
	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid,Object email_id)
	{
	  return new InvitationDetailsURI(zaid,email_id);
	}

	/**
	 * Typed client for one invitation-details resource. Each method wraps the base call and
	 * narrows its result to AccountsProto.Account.Invitation.InvitationDetails. A payload of
	 * another type fails with ClassCastException here rather than later.
	 */
	public static class InvitationDetailsURI extends URI
	{
		/**
		 * The path segments are passed in this order, each id after its type name. The
		 * two-argument form ends at "InvitationDetails" without the trailing id.
		 */
		InvitationDetailsURI(Object zaid, Object emailId, Object appaccountInvitationId)
		{
			super("accounts", combine('/', "Account", zaid, "Invitation", emailId, "InvitationDetails", appaccountInvitationId ));
		}

		InvitationDetailsURI(Object zaid, Object emailId)
		{
			super("accounts", combine('/', "Account", zaid, "Invitation", emailId, "InvitationDetails" ));
		}

		/**
		 * Rebuilds a typed URI from a plain one by copying its resource name, query string and
		 * representation. The auth header is not copied, so every caller that needs it sets it on
		 * the result.
		 */
		InvitationDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which re-parses the text into this class's
			// own query-string type.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public InvitationDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails) super.GET();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])super.next();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])super.previous();
		}
		
		public InvitationDetailsURI POST( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException
		{
			URI u = super.POST(m);
			// The URI from the base POST is untyped and has no auth header. Wrapping it and
			// reattaching this URI's header lets the caller chain further calls with the same
			// credentials.
			return new InvitationDetailsURI(u).setAuthHeader(getAuthHeader());
		}

		public InvitationDetailsURI PUT( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new InvitationDetailsURI( u ).setAuthHeader( getAuthHeader() );
		}

		public InvitationDetailsURI POSTONPUT( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new InvitationDetailsURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.Invitation.InvitationDetails POSTnGET( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException {
			return ( AccountsProto.Account.Invitation.InvitationDetails )super.POSTnGET( m );
		}

		@Override
		public InvitationDetailsURI setQueryString(String queryStr)
		{
			// Every setter in this class ends in the typed overload. That is what keeps the cast
			// in getQueryString valid.
			return setQueryString(new InvitationDetailsURIQueryString(this, queryStr));
		}

		@Override
		public InvitationDetailsURI setQueryString(QueryString qs)
		{
			// Only the text is kept. The query string is rebuilt and bound to this URI, so one
			// created for another URI is not shared with it.
			return setQueryString(qs.toString());
		}

		public InvitationDetailsURI setQueryString(InvitationDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public InvitationDetailsURIQueryString getQueryString() {
			// Creates an empty query string on first access, so callers can chain setLimit or
			// setCriteria without a null check.
			if (!hasQueryString())
			{
				setQueryString(new InvitationDetailsURIQueryString(this));
			}
			return (InvitationDetailsURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves a self link through this URI's REST and remote contexts. The result has no auth
		 * header, so callers set it before issuing requests.
		 */
		public InvitationDetailsURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new InvitationDetailsURI(u);
		}
	
		/**
		 * Holds a back-reference to its URI, so build() can attach itself and return the typed URI
		 * for the next call.
		 */
		public class InvitationDetailsURIQueryString extends QueryString {

			InvitationDetailsURI uri = null;

			public InvitationDetailsURIQueryString(InvitationDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public InvitationDetailsURIQueryString(InvitationDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public InvitationDetailsURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public InvitationDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public InvitationDetailsURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Three ids address a single service entry. The two-argument overload stops at
	 * "AppAccountService".
	 */
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AppAccountServiceURI(zaid, zaaid, sub_service_type);
	}
	
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid) {
		return new AppAccountServiceURI(zaid, zaaid);
	}
	
	/**
	 * Same shape as InvitationDetailsURI, typed to
	 * AccountsProto.Account.AppAccount.AppAccountService.
	 */
	public static class AppAccountServiceURI extends URI
	{
		AppAccountServiceURI(Object zaid, Object zaaid, Object sub_service_type)
		{
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type ));
		}

		AppAccountServiceURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountService" ));
		}

		/**
		 * The auth header is not carried over. POST, PUT and POSTONPUT set it again after
		 * wrapping.
		 */
		AppAccountServiceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountServiceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])super.previous();
		}
		
		public AppAccountServiceURI POST( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException
		{
			URI u = super.POST(m);
			return new AppAccountServiceURI(u).setAuthHeader(getAuthHeader());
		}

		public AppAccountServiceURI PUT( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new AppAccountServiceURI( u ).setAuthHeader( getAuthHeader() );
		}

		public AppAccountServiceURI POSTONPUT( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new AppAccountServiceURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService POSTnGET( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException {
			return ( AccountsProto.Account.AppAccount.AppAccountService )super.POSTnGET( m );
		}

		@Override
		public AppAccountServiceURI setQueryString(String queryStr)
		{
			// String and QueryString input both end up as an AppAccountServiceURIQueryString,
			// which the cast in getQueryString relies on.
			return setQueryString(new AppAccountServiceURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountServiceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountServiceURI setQueryString(AppAccountServiceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountServiceURIQueryString getQueryString() {
			if (!hasQueryString())
			{
				setQueryString(new AppAccountServiceURIQueryString(this));
			}
			return (AppAccountServiceURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI has no auth header and needs setAuthHeader before use.
		 */
		public AppAccountServiceURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountServiceURI(u);
		}
	
		public class AppAccountServiceURIQueryString extends QueryString {

			AppAccountServiceURI uri = null;

			public AppAccountServiceURIQueryString(AppAccountServiceURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountServiceURIQueryString(AppAccountServiceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppAccountServiceURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public AppAccountServiceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AppAccountServiceURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * preference_key selects one preference under the user's service details for app_id. The
	 * three-argument overload leaves it off.
	 */
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key) {
		return new UserServicePreferenceURI(zaid, zuid, app_id, preference_key);
	}
	
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id) {
		return new UserServicePreferenceURI(zaid, zuid, app_id);
	}
	
	/**
	 * Same shape as the other URI types, typed to
	 * AccountsProto.Account.User.UserServiceDetails.UserServicePreference.
	 */
	public static class UserServicePreferenceURI extends URI
	{
		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference", preference_key ));
		}

		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference" ));
		}

		/**
		 * Copies the resource name, query string and representation but not the auth header.
		 */
		UserServicePreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserServicePreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.previous();
		}
		
		public UserServicePreferenceURI POST( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException
		{
			URI u = super.POST(m);
			return new UserServicePreferenceURI(u).setAuthHeader(getAuthHeader());
		}

		public UserServicePreferenceURI PUT( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new UserServicePreferenceURI( u ).setAuthHeader( getAuthHeader() );
		}

		public UserServicePreferenceURI POSTONPUT( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new UserServicePreferenceURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		/**
		 * Returns the entity rather than a URI, so no auth header is reattached.
		 */
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference POSTnGET( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException {
			return ( AccountsProto.Account.User.UserServiceDetails.UserServicePreference )super.POSTnGET( m );
		}

		@Override
		public UserServicePreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserServicePreferenceURIQueryString(this, queryStr));
		}

		@Override
		public UserServicePreferenceURI setQueryString(QueryString qs)
		{
			// Reduces the argument to text, then builds a typed query string bound to this URI.
			return setQueryString(qs.toString());
		}

		public UserServicePreferenceURI setQueryString(UserServicePreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserServicePreferenceURIQueryString getQueryString() {
			if (!hasQueryString())
			{
				setQueryString(new UserServicePreferenceURIQueryString(this));
			}
			return (UserServicePreferenceURIQueryString) super.getQueryString();
		}

		public UserServicePreferenceURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserServicePreferenceURI(u);
		}
	
		public class UserServicePreferenceURIQueryString extends QueryString {

			UserServicePreferenceURI uri = null;

			public UserServicePreferenceURIQueryString(UserServicePreferenceURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public UserServicePreferenceURIQueryString(UserServicePreferenceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public UserServicePreferenceURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public UserServicePreferenceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserServicePreferenceURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * captchaDigest picks one captcha under the account. getCaptchaURI(zaid) stops at "Captcha".
	 */
	public static CaptchaURI getCaptchaURI(Object zaid, Object captchaDigest) {
		return new CaptchaURI(zaid, captchaDigest);
	}
	
	public static CaptchaURI getCaptchaURI(Object zaid) {
		return new CaptchaURI(zaid);
	}
	
	/**
	 * Same shape as the other URI types, typed to AccountsProto.Account.Captcha.
	 */
	public static class CaptchaURI extends URI
	{
		CaptchaURI(Object zaid, Object captchaDigest)
		{
			super("accounts", combine('/', "Account", zaid, "Captcha", captchaDigest ));
		}

		CaptchaURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "Captcha" ));
		}

		/**
		 * The auth header is not copied, and the write methods reattach it.
		 */
		CaptchaURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public CaptchaURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Captcha GET() throws ResourceException
		{
			return (AccountsProto.Account.Captcha) super.GET();
		}

		@Override
		public AccountsProto.Account.Captcha[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Captcha[] next() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])super.next();
		}

		@Override
		public AccountsProto.Account.Captcha[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])super.previous();
		}
		
		public CaptchaURI POST( AccountsProto.Account.Captcha m ) throws ResourceException
		{
			URI u = super.POST(m);
			return new CaptchaURI(u).setAuthHeader(getAuthHeader());
		}

		public CaptchaURI PUT( AccountsProto.Account.Captcha m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new CaptchaURI( u ).setAuthHeader( getAuthHeader() );
		}

		public CaptchaURI POSTONPUT( AccountsProto.Account.Captcha m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new CaptchaURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.Captcha POSTnGET( AccountsProto.Account.Captcha m ) throws ResourceException {
			return ( AccountsProto.Account.Captcha )super.POSTnGET( m );
		}

		@Override
		public CaptchaURI setQueryString(String queryStr)
		{
			// Every query string stored here is a CaptchaURIQueryString, which keeps the cast in
			// getQueryString valid.
			return setQueryString(new CaptchaURIQueryString(this, queryStr));
		}

		@Override
		public CaptchaURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public CaptchaURI setQueryString(CaptchaURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public CaptchaURIQueryString getQueryString() {
			if (!hasQueryString())
			{
				setQueryString(new CaptchaURIQueryString(this));
			}
			return (CaptchaURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI has no auth header and needs setAuthHeader before use.
		 */
		public CaptchaURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new CaptchaURI(u);
		}
	
		public class CaptchaURIQueryString extends QueryString {

			CaptchaURI uri = null;

			public CaptchaURIQueryString(CaptchaURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public CaptchaURIQueryString(CaptchaURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public CaptchaURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public CaptchaURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public CaptchaURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Builds the URI from zaid and domain_name, in that order.
	 */
	public static MFAPolicyURI getMFAPolicyURI(Object zaid, Object domain_name) {
		return new MFAPolicyURI(zaid, domain_name);
	}
	
	private static MFAPolicyURI getMFAPolicyURI(int n) {
		return new MFAPolicyURI(n);
	}

	public static class MFAPolicyURI extends URI { 

		MFAPolicyURI(Object zaid,Object domain_name) {
			// Path segments in order, with '/' as the separator: "Account", zaid, "AuthDomain",
			// domain_name, "MFAPolicy". For example, zaid 5 and domain "a.com" give
			// Account/5/AuthDomain/a.com/MFAPolicy.
			super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"MFAPolicy"}));    
		}


		/**
		 * Builds a URI with no resource path. The int only gives this private constructor its own
		 * signature.
		 */
		private MFAPolicyURI(int dummy) {
			super("accounts",null);    
		}

		/**
		 * Copies another URI's resource name, query string and representation into this typed
		 * wrapper. The query string goes through setQueryString(QueryString), so it is rebuilt as
		 * the typed subclass. The auth header is not copied here; callers set it afterwards.
		 */
		MFAPolicyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public MFAPolicyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy GET()
				throws ResourceException {
			// Narrows the base result to this resource's type. Java throws ClassCastException if
			// the response is of another type.
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy[] next()
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy[] previous()
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.previous();
		}

		public MFAPolicyURI POST(AccountsProto.Account.AuthDomain.MFAPolicy m) throws ResourceException {
			// The URI returned by the base call is rewrapped as this type, and this URI's auth
			// header is carried over so follow-up calls on the result keep the same credentials.
			URI uri = super.POST(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAPolicyURI PUT(AccountsProto.Account.AuthDomain.MFAPolicy m) throws ResourceException {
			URI uri = super.PUT(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.MFAPolicy m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, returns the stored resource itself rather than a URI pointing to it.
		 */
		public AccountsProto.Account.AuthDomain.MFAPolicy POSTnGET(
				AccountsProto.Account.AuthDomain.MFAPolicy m)
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.POSTnGET(m);
		}

		@Override
		public MFAPolicyURI setQueryString(String queryStr) {	return setQueryString(new MFAPolicyURIQueryString(this,queryStr)); }

		/**
		 * The QueryString is flattened to text and rebuilt as the typed subclass bound to this
		 * URI, so one taken from another URI is re-bound here. The typed overload below ends the
		 * chain; without it this call and setQueryString(String) would recurse forever.
		 */
		@Override
		public MFAPolicyURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public MFAPolicyURI setQueryString(MFAPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public MFAPolicyURIQueryString getQueryString() {
			// Creates an empty query string on first access, so callers can chain setLimit or
			// setCriteria without a null check. The cast holds because every setter here stores
			// the typed subclass.
			if(!hasQueryString()) { setQueryString(new MFAPolicyURIQueryString(this)); }
			return (MFAPolicyURIQueryString) super.getQueryString();
		}

		public MFAPolicyURI getInstance(String selfUrl) {
			// Unlike POST and PUT, the result carries no auth header from this URI; callers set it
			// if they need one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new MFAPolicyURI(uri);
		};

		/**
		 * Inner, non-static class: each instance is tied to one MFAPolicyURI, and build() writes
		 * back to that one only.
		 */
		public class MFAPolicyURIQueryString extends QueryString {

			MFAPolicyURI uri = null;

			public MFAPolicyURIQueryString(MFAPolicyURI uri) { super(uri);this.uri = uri; }

			public MFAPolicyURIQueryString(MFAPolicyURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public MFAPolicyURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public MFAPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public MFAPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With allowed_client_zid the path names one entry. Without it the path ends at
	 * "OAuthAllowedClients".
	 */
	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid,Object zuid,Object allowed_client_zid) {
		return new OAuthAllowedClientsURI(zaid,zuid,allowed_client_zid);    
	}

	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid,Object zuid) {
		return new OAuthAllowedClientsURI(zaid,zuid);    
	}

	public static class OAuthAllowedClientsURI extends URI { 

		OAuthAllowedClientsURI(Object zaid,Object zuid,Object allowed_client_zid) {
			// Segments: "Account", zaid, "User", zuid, "OAuthAllowedClients", allowed_client_zid.
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"OAuthAllowedClients",allowed_client_zid}));    
		}

		OAuthAllowedClientsURI(Object zaid,Object zuid) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"OAuthAllowedClients"}));    
		}

		/**
		 * Same copy rules as MFAPolicyURI(URI): the query string is rebuilt as the typed subclass,
		 * and the auth header is not copied.
		 */
		OAuthAllowedClientsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAllowedClientsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients GET()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.GET();
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) (AccountsProto.Account.User.OAuthAllowedClients[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients[] next()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) (AccountsProto.Account.User.OAuthAllowedClients[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients[] previous()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) (AccountsProto.Account.User.OAuthAllowedClients[]) super.previous();
		}

		public OAuthAllowedClientsURI POST(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException {
			URI uri = super.POST(m);
			// Carries this URI's auth header onto the URI the server returned.
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAllowedClientsURI PUT(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAllowedClientsURI POSTONPUT(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.OAuthAllowedClients POSTnGET(
				AccountsProto.Account.User.OAuthAllowedClients m)
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.POSTnGET(m);
		}

		@Override
		public OAuthAllowedClientsURI setQueryString(String queryStr) {	return setQueryString(new OAuthAllowedClientsURIQueryString(this,queryStr)); }

		/**
		 * Rebinds a foreign QueryString to this URI through its text form, as in MFAPolicyURI.
		 */
		@Override
		public OAuthAllowedClientsURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public OAuthAllowedClientsURI setQueryString(OAuthAllowedClientsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAllowedClientsURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so chaining never meets null.
			if(!hasQueryString()) { setQueryString(new OAuthAllowedClientsURIQueryString(this)); }
			return (OAuthAllowedClientsURIQueryString) super.getQueryString();
		}

		public OAuthAllowedClientsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAllowedClientsURI(uri);
		};

		public class OAuthAllowedClientsURIQueryString extends QueryString {

			OAuthAllowedClientsURI uri = null;

			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI uri) { super(uri);this.uri = uri; }

			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public OAuthAllowedClientsURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthAllowedClientsURIQueryString setCriteria(
					Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public OAuthAllowedClientsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With org_type the path names one org type. Without it the path ends at
	 * "ClientPortalOrgType".
	 */
	public static ClientPortalOrgTypeURI getClientPortalOrgTypeURI(Object zaid,Object org_type) {
		return new ClientPortalOrgTypeURI(zaid,org_type);    
	}

	public static ClientPortalOrgTypeURI getClientPortalOrgTypeURI(Object zaid) {
		return new ClientPortalOrgTypeURI(zaid);    
	}

	public static class ClientPortalOrgTypeURI extends URI { 

		ClientPortalOrgTypeURI(Object zaid,Object org_type) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType",org_type}));    
		}

		ClientPortalOrgTypeURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType"}));    
		}

		/**
		 * Same copy rules as the other URI(URI) constructors; the auth header is set separately.
		 */
		ClientPortalOrgTypeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ClientPortalOrgTypeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType GET()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType) super.GET();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType[]) (AccountsProto.Account.ClientPortalOrgType[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType[] next()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType[]) (AccountsProto.Account.ClientPortalOrgType[]) super.next();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType[] previous()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType[]) (AccountsProto.Account.ClientPortalOrgType[]) super.previous();
		}

		public ClientPortalOrgTypeURI POST(AccountsProto.Account.ClientPortalOrgType m) throws ResourceException {
			URI uri = super.POST(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClientPortalOrgTypeURI PUT(AccountsProto.Account.ClientPortalOrgType m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClientPortalOrgTypeURI POSTONPUT(AccountsProto.Account.ClientPortalOrgType m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.ClientPortalOrgType POSTnGET(
				AccountsProto.Account.ClientPortalOrgType m)
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType) super.POSTnGET(m);
		}

		@Override
		public ClientPortalOrgTypeURI setQueryString(String queryStr) {	return setQueryString(new ClientPortalOrgTypeURIQueryString(this,queryStr)); }

		/**
		 * Rebinds a foreign QueryString to this URI through its text form.
		 */
		@Override
		public ClientPortalOrgTypeURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public ClientPortalOrgTypeURI setQueryString(ClientPortalOrgTypeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ClientPortalOrgTypeURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so chaining never meets null.
			if(!hasQueryString()) { setQueryString(new ClientPortalOrgTypeURIQueryString(this)); }
			return (ClientPortalOrgTypeURIQueryString) super.getQueryString();
		}

		public ClientPortalOrgTypeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ClientPortalOrgTypeURI(uri);
		};

		public class ClientPortalOrgTypeURIQueryString extends QueryString {

			ClientPortalOrgTypeURI uri = null;

			public ClientPortalOrgTypeURIQueryString(ClientPortalOrgTypeURI uri) { super(uri);this.uri = uri; }

			public ClientPortalOrgTypeURIQueryString(ClientPortalOrgTypeURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public ClientPortalOrgTypeURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ClientPortalOrgTypeURIQueryString setCriteria(
					Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public ClientPortalOrgTypeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * PortalMapping sits under one ClientPortalOrgType, so org_type is always required and only
	 * mapping_key is optional.
	 */
	public static PortalMappingURI getPortalMappingURI(Object zaid,Object org_type,Object mapping_key) {
		return new PortalMappingURI(zaid,org_type,mapping_key);    
	}

	public static PortalMappingURI getPortalMappingURI(Object zaid,Object org_type) {
		return new PortalMappingURI(zaid,org_type);    
	}

	public static class PortalMappingURI extends URI { 

		PortalMappingURI(Object zaid,Object org_type,Object mapping_key) {
			// Segments: "Account", zaid, "ClientPortalOrgType", org_type, "PortalMapping",
			// mapping_key.
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType",org_type,"PortalMapping",mapping_key}));    
		}

		PortalMappingURI(Object zaid,Object org_type) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType",org_type,"PortalMapping"}));    
		}

		/**
		 * Same copy rules as the other URI(URI) constructors; the auth header is set separately.
		 */
		PortalMappingURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public PortalMappingURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping GET()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping) super.GET();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] next()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) super.next();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] previous()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) super.previous();
		}

		public PortalMappingURI POST(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException {
			URI uri = super.POST(m);
			// Carries this URI's auth header onto the URI the server returned.
			return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
		}

		public PortalMappingURI PUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException {
			URI uri = super.PUT(m);
			return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
		}

		public PortalMappingURI POSTONPUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.ClientPortalOrgType.PortalMapping POSTnGET(
				AccountsProto.Account.ClientPortalOrgType.PortalMapping m)
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping) super.POSTnGET(m);
		}

		@Override
		public PortalMappingURI setQueryString(String queryStr) {	return setQueryString(new PortalMappingURIQueryString(this,queryStr)); }

		/**
		 * Rebinds a foreign QueryString to this URI through its text form.
		 */
		@Override
		public PortalMappingURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public PortalMappingURI setQueryString(PortalMappingURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public PortalMappingURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so chaining never meets null.
			if(!hasQueryString()) { setQueryString(new PortalMappingURIQueryString(this)); }
			return (PortalMappingURIQueryString) super.getQueryString();
		}

		public PortalMappingURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new PortalMappingURI(uri);
		};

		public class PortalMappingURIQueryString extends QueryString {

			PortalMappingURI uri = null;

			public PortalMappingURIQueryString(PortalMappingURI uri) { super(uri);this.uri = uri; }

			public PortalMappingURIQueryString(PortalMappingURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public PortalMappingURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public PortalMappingURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public PortalMappingURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static AuthorizedDevicesURI getAuthorizedDevicesURI(Object zaid,Object domain_name,Object api_token) {
		return new AuthorizedDevicesURI(zaid,domain_name,api_token);    
	}

	public static AuthorizedDevicesURI getAuthorizedDevicesURI(Object zaid,Object domain_name) {
		return new AuthorizedDevicesURI(zaid,domain_name);    
	}

    public static class AuthorizedDevicesURI extends URI {

        /**
         * Addresses one device. The path segments, in order, are Account, zaid, AuthDomain,
         * domain_name, AuthorizedDevices and api_token, combined with '/'.
         */
        AuthorizedDevicesURI(Object zaid,Object domain_name,Object api_token) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedDevices",api_token}));
        }

          /**
           * Without api_token the path ends at AuthorizedDevices, so it addresses the whole device
           * collection of that domain.
           */
          AuthorizedDevicesURI(Object zaid,Object domain_name) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedDevices"}));
        }

        AuthorizedDevicesURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The cast to QueryString picks the overload that rebuilds the query string as this
            // class's own type, so later typed getQueryString calls keep working. This constructor
            // sets no auth header itself; POST, PUT and POSTONPUT set it afterwards.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public AuthorizedDevicesURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.AuthDomain.AuthorizedDevices GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices)super.GET();
        }
        
        /**
         * The array cast succeeds only if the base returns an array whose runtime component type
         * is this message type. An Object[] holding such messages still throws ClassCastException.
         */
        public AccountsProto.Account.AuthDomain.AuthorizedDevices[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices[])super.GETS();
        }
 
        /**
         * next and previous follow the same array cast rule as GETS.
         */
        public AccountsProto.Account.AuthDomain.AuthorizedDevices[] next() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices[])super.next();
        }
        
        public AccountsProto.Account.AuthDomain.AuthorizedDevices[] previous() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices[])super.previous();
        }

        /**
         * Wraps the URI returned by the base call in this typed class and copies the current auth
         * header, so calls on the returned URI use the same credentials.
         */
        public AuthorizedDevicesURI POST(AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            URI uri = super.POST(m);
            return new AuthorizedDevicesURI(uri).setAuthHeader(getAuthHeader());
        }
        public AuthorizedDevicesURI PUT(AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            URI uri = super.PUT(m);
            return new AuthorizedDevicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AuthorizedDevicesURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new AuthorizedDevicesURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Unlike POST, this returns the message itself rather than a URI, so no auth header is
         * carried over.
         */
        public AccountsProto.Account.AuthDomain.AuthorizedDevices POSTnGET( AccountsProto.Account.AuthDomain.AuthorizedDevices m) throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthorizedDevices)super.POSTnGET(m);
        }
        
        public AuthorizedDevicesURI setQueryString(String queryStr) {
            // The argument's static type selects the typed overload below, not the QueryString
            // one. If it resolved to the QueryString overload, the two methods would call each
            // other without end.
            return setQueryString(new AuthorizedDevicesURIQueryString(this, queryStr));
        }
        
        public AuthorizedDevicesURI setQueryString(QueryString qs) {
            // The typed overload does not accept a plain QueryString, so this one rebuilds it from
            // its text as this class's own query-string type. getQueryString casts to that type
            // and would throw ClassCastException if a plain QueryString were stored.
            return setQueryString(qs.toString());
        }
        
        public AuthorizedDevicesURI setQueryString(AuthorizedDevicesURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public AuthorizedDevicesURIQueryString getQueryString() {
            // Created on first access so callers can chain setLimit or setCriteria straight away.
            // The cast below holds because every setter in this class stores this query-string
            // type.
            if(!hasQueryString()) {
                setQueryString(new AuthorizedDevicesURIQueryString(this));
            }
            return (AuthorizedDevicesURIQueryString) super.getQueryString();
        }

        /**
         * An inner, non-static class, so it can only be created through an AuthorizedDevicesURI
         * instance.
         */
        public class AuthorizedDevicesURIQueryString extends QueryString {
            AuthorizedDevicesURI uri = null;
            
            public AuthorizedDevicesURIQueryString(AuthorizedDevicesURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public AuthorizedDevicesURIQueryString(AuthorizedDevicesURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            /**
             * Overridden only to return this subtype so calls can chain; the limit itself is
             * handled by QueryString.
             */
            public AuthorizedDevicesURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AuthorizedDevicesURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Attaches this query string to the URI it was constructed with, which need not be the
             * enclosing instance, and returns that URI for chaining.
             */
            public AuthorizedDevicesURI build() {
                return uri.setQueryString(this);
            }
        }
        /**
         * Resolves a self URL against this URI's REST and remote contexts. Unlike POST, the result
         * does not receive this URI's auth header.
         */
        public AuthorizedDevicesURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new AuthorizedDevicesURI(uri));
        }
    }
    
	/**
	 * The four-argument form addresses one mapping; the three-argument form stops at the
	 * ResourceMapping collection.
	 */
	public static ResourceMappingURI getResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id,Object resource_mapping_action_id) {
	    return new ResourceMappingURI(zaid,automation_name,resource_action_id,resource_mapping_action_id);
	}
	public static ResourceMappingURI getResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id) {
	    return new ResourceMappingURI(zaid,automation_name,resource_action_id);
	}

    /**
     * Same structure as AuthorizedDevicesURI, typed for ResourceMapping messages. The same
     * overload and cast rules apply to its query-string methods.
     */
    public static class ResourceMappingURI extends URI {

        /**
         * The path segments, in order, are Account, zaid, Automation, automation_name,
         * ResourceAction, resource_action_id, ResourceMapping and resource_mapping_action_id.
         */
        ResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id,Object resource_mapping_action_id) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"ResourceAction",resource_action_id,"ResourceMapping",resource_mapping_action_id}));
        }

          ResourceMappingURI(Object zaid,Object automation_name,Object resource_action_id) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"ResourceAction",resource_action_id,"ResourceMapping"}));
        }

        ResourceMappingURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The QueryString cast rebuilds the typed query string, as in AuthorizedDevicesURI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public ResourceMappingURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping GET() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping)super.GET();
        }
        
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] GETS() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[])super.GETS();
        }
 
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] next() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[])super.next();
        }
        
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] previous() throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[])super.previous();
        }

        public ResourceMappingURI POST(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            URI uri = super.POST(m);
            return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        public ResourceMappingURI PUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            URI uri = super.PUT(m);
            return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public ResourceMappingURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.Automation.ResourceAction.ResourceMapping POSTnGET( AccountsProto.Account.Automation.ResourceAction.ResourceMapping m) throws ResourceException {
            return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping)super.POSTnGET(m);
        }
        
        public ResourceMappingURI setQueryString(String queryStr) {
            // The typed argument selects the ResourceMappingURIQueryString overload; resolving to
            // the QueryString overload would recurse without end.
            return setQueryString(new ResourceMappingURIQueryString(this, queryStr));
        }
        
        public ResourceMappingURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public ResourceMappingURI setQueryString(ResourceMappingURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public ResourceMappingURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new ResourceMappingURIQueryString(this));
            }
            return (ResourceMappingURIQueryString) super.getQueryString();
        }

        public class ResourceMappingURIQueryString extends QueryString {
            ResourceMappingURI uri = null;
            
            public ResourceMappingURIQueryString(ResourceMappingURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public ResourceMappingURIQueryString(ResourceMappingURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            public ResourceMappingURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public ResourceMappingURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            public ResourceMappingURI build() {
                return uri.setQueryString(this);
            }
        }
        public ResourceMappingURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new ResourceMappingURI(uri));
        }
    }
    
	/**
	 * The four-argument form addresses one user agent; the three-argument form stops at the
	 * UserSigninUserAgent collection under that location.
	 */
	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid,Object zuid,Object location,Object user_agent_id) {
	    return new UserSigninUserAgentURI(zaid,zuid,location,user_agent_id);
	}
	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid,Object zuid,Object location) {
	    return new UserSigninUserAgentURI(zaid,zuid,location);
	}

    /**
     * Same structure as AuthorizedDevicesURI, typed for UserSigninUserAgent messages under a
     * user's sign-in location.
     */
    public static class UserSigninUserAgentURI extends URI {

        /**
         * The path segments, in order, are Account, zaid, User, zuid, UserSigninLocation,
         * location, UserSigninUserAgent and user_agent_id.
         */
        UserSigninUserAgentURI(Object zaid,Object zuid,Object location,Object user_agent_id) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserSigninLocation",location,"UserSigninUserAgent",user_agent_id}));
        }

          UserSigninUserAgentURI(Object zaid,Object zuid,Object location) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserSigninLocation",location,"UserSigninUserAgent"}));
        }

        UserSigninUserAgentURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The QueryString cast rebuilds the typed query string, as in AuthorizedDevicesURI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public UserSigninUserAgentURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent GET() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)super.GET();
        }
        
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])super.GETS();
        }
 
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] next() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])super.next();
        }
        
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] previous() throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])super.previous();
        }

        public UserSigninUserAgentURI POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            URI uri = super.POST(m);
            return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
        }
        public UserSigninUserAgentURI PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            URI uri = super.PUT(m);
            return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserSigninUserAgentURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent POSTnGET( AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException {
            return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)super.POSTnGET(m);
        }
        
        public UserSigninUserAgentURI setQueryString(String queryStr) {
            return setQueryString(new UserSigninUserAgentURIQueryString(this, queryStr));
        }
        
        public UserSigninUserAgentURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserSigninUserAgentURI setQueryString(UserSigninUserAgentURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public UserSigninUserAgentURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new UserSigninUserAgentURIQueryString(this));
            }
            return (UserSigninUserAgentURIQueryString) super.getQueryString();
        }

        public class UserSigninUserAgentURIQueryString extends QueryString {
            UserSigninUserAgentURI uri = null;
            
            public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            public UserSigninUserAgentURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public UserSigninUserAgentURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            public UserSigninUserAgentURI build() {
                return uri.setQueryString(this);
            }
        }
        public UserSigninUserAgentURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new UserSigninUserAgentURI(uri));
        }
    }
    
	/**
	 * The path has no per-item identifier, so the domain name alone selects the password policy.
	 */
	public static PasswordPolicyURI getPasswordPolicyURI(Object zaid,Object domain_name) {
	    return new PasswordPolicyURI(zaid,domain_name);
	}
	private static PasswordPolicyURI getPasswordPolicyURI(int i) {
	    return new PasswordPolicyURI(i);
	}

    /**
     * Same structure as AuthorizedDevicesURI, typed for PasswordPolicy messages. The path always
     * ends at PasswordPolicy, with no trailing identifier.
     */
    public static class PasswordPolicyURI extends URI {

        PasswordPolicyURI(Object zaid,Object domain_name) {
            super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"PasswordPolicy"}));
        }

        private PasswordPolicyURI(int i) {
            super("accounts", null);
        }

        PasswordPolicyURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The QueryString cast rebuilds the typed query string, as in AuthorizedDevicesURI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public PasswordPolicyURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.AuthDomain.PasswordPolicy GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.GET();
        }
        
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])super.GETS();
        }
 
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] next() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])super.next();
        }
        
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] previous() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])super.previous();
        }

        public PasswordPolicyURI POST(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            URI uri = super.POST(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        public PasswordPolicyURI PUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            URI uri = super.PUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public PasswordPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.AuthDomain.PasswordPolicy POSTnGET( AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException {
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.POSTnGET(m);
        }
        
        public PasswordPolicyURI setQueryString(String queryStr) {
            return setQueryString(new PasswordPolicyURIQueryString(this, queryStr));
        }
        
        public PasswordPolicyURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public PasswordPolicyURI setQueryString(PasswordPolicyURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public PasswordPolicyURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new PasswordPolicyURIQueryString(this));
            }
            return (PasswordPolicyURIQueryString) super.getQueryString();
        }

        public class PasswordPolicyURIQueryString extends QueryString {
            PasswordPolicyURI uri = null;
            
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri) {
                super(uri);
                this.uri = uri;
            }
            
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
            
            public PasswordPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public PasswordPolicyURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
            
            public PasswordPolicyURI build() {
                return uri.setQueryString(this);
            }
        }
        public PasswordPolicyURI getInstance(String selfUrl){
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return (new PasswordPolicyURI(uri));
        }
    }

	public static CPortalAdminURI getCPortalAdminURI(Object zaid) {
	    return new CPortalAdminURI(zaid);
	}
	public static CPortalAdminURI getCPortalAdminURI(Object zaid,Object zuid) {
	    return new CPortalAdminURI(zaid,zuid);
	}

	/**
	 * Typed URI for CPortalAdmin resources under an account in the "accounts" service. It narrows
	 * the base URI's return types so callers need no casts.
	 */
	public static class CPortalAdminURI extends URI
	{
	
		
		/**
		 * The path segments are, in order, "Account", zaid and "CPortalAdmin". Without a zuid, the
		 * path ends at the CPortalAdmin segment.
		 */
		CPortalAdminURI(Object zaid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin"}));
		}
		/**
		 * Adding zuid as the last segment selects a single CPortalAdmin.
		 */
		CPortalAdminURI(Object zaid,Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin",zuid}));
		}
		
		CPortalAdminURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			// This goes through setQueryString(QueryString), so the source's query string is
			// copied as text and rebuilt bound to this new URI rather than shared with the source.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public CPortalAdminURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.CPortalAdmin GET() throws ResourceException {
			// The cast holds only while the resource name points at a CPortalAdmin resource. Any
			// other payload type raises ClassCastException here.
			return (AccountsProto.Account.CPortalAdmin) super.GET();
		}
		@Override
		public AccountsProto.Account.CPortalAdmin[] GETS() throws ResourceException {
			// Paging methods share the cast rule of GET, but on arrays of CPortalAdmin.
			return (AccountsProto.Account.CPortalAdmin[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.CPortalAdmin[] next() throws ResourceException{
			return (AccountsProto.Account.CPortalAdmin[]) super.next();
		}
		@Override
		public AccountsProto.Account.CPortalAdmin[] previous() throws ResourceException{
			return (AccountsProto.Account.CPortalAdmin[]) super.previous();
		}
		public CPortalAdminURI POST(AccountsProto.Account.CPortalAdmin m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// The base POST returns a plain URI. It is wrapped again so callers keep the typed GET
			// and paging methods. The auth header is copied because the wrapping constructor
			// carries over only the resource name, query string and representation.
			return new CPortalAdminURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public CPortalAdminURI PUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			// Rewrapped for the same reasons as POST, so the result keeps typed methods and this
			// URI's auth header.
			return new CPortalAdminURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public CPortalAdminURI POSTONPUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			// Rewrapped for the same reasons as POST.
			return new CPortalAdminURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the message itself rather than a URI, so no auth header needs
		 * copying.
		 */
		public AccountsProto.Account.CPortalAdmin POSTnGET(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
			return (AccountsProto.Account.CPortalAdmin) super.POSTnGET(m);
		}
		@Override
		public CPortalAdminURI setQueryString(String qstr){
			return setQueryString(new CPortalAdminURIQueryString(this,qstr));
		}
		@Override
		public CPortalAdminURI setQueryString(QueryString q){
			// Any QueryString, even one built for another URI, goes through its text form and is
			// parsed again into this class's own typed query string, bound to this URI.
			// getQueryString casts whatever is stored, so storing a foreign QueryString object
			// directly would make that cast fail.
			return setQueryString(q.toString());
		}
		public CPortalAdminURI setQueryString(CPortalAdminURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public CPortalAdminURIQueryString getQueryString(){
			// A typed, empty query string is created on first read, so this never returns null and
			// the cast below always sees this class's own query string type.
			if(!hasQueryString()){
				setQueryString(new CPortalAdminURIQueryString(this));
			}
			return (CPortalAdminURIQueryString)super.getQueryString();
		}
		/**
		 * Query string tied to one CPortalAdminURI. It overrides the setters only so chained calls
		 * keep this type.
		 */
		public class CPortalAdminURIQueryString extends QueryString{
			CPortalAdminURI uri = null;
			public CPortalAdminURIQueryString(CPortalAdminURI uri) {
				super(uri);
		this.uri = uri;
			}
			public CPortalAdminURIQueryString(CPortalAdminURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public CPortalAdminURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public CPortalAdminURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public CPortalAdminURI build(){
				// This installs this query string on its owning URI and returns that URI, so a
				// chain such as getQueryString().setLimit(...).build() ends back on the typed URI.
				return uri.setQueryString(this);
			}
		}
		public CPortalAdminURI getInstance(String path)
		{
			// The new URI reuses this URI's REST context and switched remote context, so only the
			// path changes.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new CPortalAdminURI(uri);
		}
	}
	public static AuthDomainSignupURI getAuthDomainSignupURI(Object zaid,Object domain_name)
	{
		return new AuthDomainSignupURI(zaid,domain_name);
	}

	private static AuthDomainSignupURI getAuthDomainSignupURI(int num)
	{
		return new AuthDomainSignupURI(num);
	}

	/**
	 * Typed URI for an AuthDomainSignup, addressed through an account and one of its auth domains.
	 * It follows the same wrapping and casting rules as CPortalAdminURI.
	 */
	public static class AuthDomainSignupURI extends URI
	{
	
		
		AuthDomainSignupURI(Object zaid,Object domain_name) {
			// The path segments are, in order, "Account", zaid, "AuthDomain", domain_name and
			// "AuthDomainSignup". There is no trailing id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthDomainSignup"}));
		}
		
		private AuthDomainSignupURI(int num) {
			super("accounts",null);
		}
		
		AuthDomainSignupURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AuthDomainSignupURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup) super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup[] next() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup[]) super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainSignup[] previous() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup[]) super.previous();
		}
		public AuthDomainSignupURI POST(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// Rewrapped so callers keep typed methods and this URI's auth header.
			return new AuthDomainSignupURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AuthDomainSignupURI PUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			return new AuthDomainSignupURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AuthDomainSignupURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			return new AuthDomainSignupURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.AuthDomainSignup POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
			return (AccountsProto.Account.AuthDomain.AuthDomainSignup) super.POSTnGET(m);
		}
		@Override
		public AuthDomainSignupURI setQueryString(String qstr){
			return setQueryString(new AuthDomainSignupURIQueryString(this,qstr));
		}
		@Override
		public AuthDomainSignupURI setQueryString(QueryString q){
			// Same text round trip as CPortalAdminURI, so the cast in getQueryString holds.
			return setQueryString(q.toString());
		}
		public AuthDomainSignupURI setQueryString(AuthDomainSignupURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public AuthDomainSignupURIQueryString getQueryString(){
			// Lazily created so the cast below always holds.
			if(!hasQueryString()){
				setQueryString(new AuthDomainSignupURIQueryString(this));
			}
			return (AuthDomainSignupURIQueryString)super.getQueryString();
		}
		public class AuthDomainSignupURIQueryString extends QueryString{
			AuthDomainSignupURI uri = null;
			public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri) {
				super(uri);
		this.uri = uri;
			}
			public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public AuthDomainSignupURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public AuthDomainSignupURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public AuthDomainSignupURI build(){
				return uri.setQueryString(this);
			}
		}
		public AuthDomainSignupURI getInstance(String path)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new AuthDomainSignupURI(uri);
		}
	}
	/**
	 * Builds a path ending in yubikey_id, which addresses a single registration entry.
	 */
	public static YubikeyRegistrationDataURI getYubikeyRegistrationDataURI(Object zaid,Object zuid,Object yubikey_id)
	{
		return new YubikeyRegistrationDataURI(zaid,zuid,yubikey_id);
	}
	/**
	 * Builds a path without an id, which addresses the user's whole YubikeyRegistrationData path.
	 */
	public static YubikeyRegistrationDataURI getYubikeyRegistrationDataURI(Object zaid,Object zuid)
	{
		return new YubikeyRegistrationDataURI(zaid,zuid);
	}

	/**
	 * Typed URI for YubikeyRegistrationData belonging to one user of an account.
	 */
	public static class YubikeyRegistrationDataURI extends URI
	{
	
		
		/**
		 * Passing yubikey_id adds a last path segment that selects one entry. The two-argument
		 * form stops at "YubikeyRegistrationData".
		 */
		YubikeyRegistrationDataURI(Object zaid,Object zuid,Object yubikey_id) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"YubikeyRegistrationData",yubikey_id}));
		}
		YubikeyRegistrationDataURI(Object zaid,Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"YubikeyRegistrationData"}));
		}
		
		YubikeyRegistrationDataURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public YubikeyRegistrationDataURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData GET() throws ResourceException {
			return (AccountsProto.Account.User.YubikeyRegistrationData) super.GET();
		}
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] next() throws ResourceException{
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] previous() throws ResourceException{
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.previous();
		}
		public YubikeyRegistrationDataURI POST(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// Rewrapped so callers keep typed methods and this URI's auth header.
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public YubikeyRegistrationDataURI PUT(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public YubikeyRegistrationDataURI POSTONPUT(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.User.YubikeyRegistrationData POSTnGET(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException{
			return (AccountsProto.Account.User.YubikeyRegistrationData) super.POSTnGET(m);
		}
		@Override
		public YubikeyRegistrationDataURI setQueryString(String qstr){
			return setQueryString(new YubikeyRegistrationDataURIQueryString(this,qstr));
		}
		@Override
		public YubikeyRegistrationDataURI setQueryString(QueryString q){
			// Same text round trip as CPortalAdminURI, so the cast in getQueryString holds.
			return setQueryString(q.toString());
		}
		public YubikeyRegistrationDataURI setQueryString(YubikeyRegistrationDataURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public YubikeyRegistrationDataURIQueryString getQueryString(){
			// Lazily created so the cast below always holds.
			if(!hasQueryString()){
				setQueryString(new YubikeyRegistrationDataURIQueryString(this));
			}
			return (YubikeyRegistrationDataURIQueryString)super.getQueryString();
		}
		public class YubikeyRegistrationDataURIQueryString extends QueryString{
			YubikeyRegistrationDataURI uri = null;
			public YubikeyRegistrationDataURIQueryString(YubikeyRegistrationDataURI uri) {
				super(uri);
		this.uri = uri;
			}
			public YubikeyRegistrationDataURIQueryString(YubikeyRegistrationDataURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public YubikeyRegistrationDataURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public YubikeyRegistrationDataURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public YubikeyRegistrationDataURI build(){
				return uri.setQueryString(this);
			}
		}
		public YubikeyRegistrationDataURI getInstance(String path)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new YubikeyRegistrationDataURI(uri);
		}
	}
	public static UserAccountsPropertiesURI getUserAccountsPropertiesURI(Object zaid,Object zuid)
	{
		return new UserAccountsPropertiesURI(zaid,zuid);
	}

	private static UserAccountsPropertiesURI getUserAccountsPropertiesURI(int num)
	{
		return new UserAccountsPropertiesURI(num);
	}

	/**
	 * Typed URI for the UserAccountsProperties of one user in an account. It has no per-item id
	 * segment.
	 */
	public static class UserAccountsPropertiesURI extends URI
	{
	
		
		UserAccountsPropertiesURI(Object zaid,Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAccountsProperties"}));
		}
		
		private UserAccountsPropertiesURI(int num) {
			super("accounts",null);
		}
		
		UserAccountsPropertiesURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserAccountsPropertiesURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		
			
		@Override
		public AccountsProto.Account.User.UserAccountsProperties GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties) super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] next() throws ResourceException{
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] previous() throws ResourceException{
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.previous();
		}
		public UserAccountsPropertiesURI POST(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException
		{
			URI uri =  super.POST(m);
			// Rewrapped so callers keep typed methods and this URI's auth header.
			return new UserAccountsPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public UserAccountsPropertiesURI PUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException
		{
			URI uri =  super.PUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public UserAccountsPropertiesURI POSTONPUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException{
			URI uri =  super.POSTONPUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsProto.Account.User.UserAccountsProperties POSTnGET(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException{
			return (AccountsProto.Account.User.UserAccountsProperties) super.POSTnGET(m);
		}
		@Override
		public UserAccountsPropertiesURI setQueryString(String qstr){
			return setQueryString(new UserAccountsPropertiesURIQueryString(this,qstr));
		}
		@Override
		public UserAccountsPropertiesURI setQueryString(QueryString q){
			// Same text round trip as CPortalAdminURI, so the cast in getQueryString holds.
			return setQueryString(q.toString());
		}
		public UserAccountsPropertiesURI setQueryString(UserAccountsPropertiesURIQueryString q){
			super.setQueryString(q);
			return this;
		}
		@Override
		public UserAccountsPropertiesURIQueryString getQueryString(){
			// Lazily created so the cast below always holds.
			if(!hasQueryString()){
				setQueryString(new UserAccountsPropertiesURIQueryString(this));
			}
			return (UserAccountsPropertiesURIQueryString)super.getQueryString();
		}
		public class UserAccountsPropertiesURIQueryString extends QueryString{
			UserAccountsPropertiesURI uri = null;
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI uri) {
				super(uri);
		this.uri = uri;
			}
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI uri,String qstr) {
				super(uri,qstr);
				this.uri = uri;
			}	
			
			
			
			@Override
			public UserAccountsPropertiesURIQueryString setLimit(int sindex, int len){
				super.setLimit(sindex, len);
				return this;
			}
			@Override
			public UserAccountsPropertiesURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}				
			
			
			@Override
			public UserAccountsPropertiesURI build(){
				return uri.setQueryString(this);
			}
		}
		public UserAccountsPropertiesURI getInstance(String path)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),path);
			return new UserAccountsPropertiesURI(uri);
		}
	}
	/**
	 * The path is built from zaid, zuid and client_zid.
	 */
	public static UserWhiteListedClientURI getUserWhiteListedClientURI(Object zaid,Object zuid,Object client_zid)
	{
		return new UserWhiteListedClientURI(zaid,zuid,client_zid);
	}

	private static UserWhiteListedClientURI getUserWhiteListedClientURI(int num)
	{
		return new UserWhiteListedClientURI(num);
	}
    /**
     * Addresses the UserWhiteListedClient list under one user's OAuth access grant.
     */
    public static class UserWhiteListedClientURI extends URI {
        UserWhiteListedClientURI(
                Object zaid,
                Object zuid,
                Object client_zid) {
            // Path segments alternate fixed names and ids. For zaid 1, zuid 2 and client_zid 3 the
            // segments are Account/1/User/2/OAuthAccessGrant/3/UserWhiteListedClient.
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "UserWhiteListedClient"}));
        }

        private UserWhiteListedClientURI(int dummy) {
            super("accounts", null);
        }

        /**
         * Rewraps a URI returned by the base class as this type, keeping its resource name, query
         * string and representation. The auth header is not carried over here, so callers that
         * need it set it afterwards.
         */
        UserWhiteListedClientURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // This goes through the overridden setQueryString(QueryString), so the source's query
            // string is rebuilt as the typed subclass that getQueryString() casts to.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /**
         * Returns this type so calls can be chained without a cast.
         */
        @Override
        public UserWhiteListedClientURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        /**
         * The cast only narrows the base result. A body of another type surfaces as
         * ClassCastException, not ResourceException.
         */
        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient GET() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient) super.GET();
        }

        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] next() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.next();
        }

        @Override
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] previous() throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.previous();
        }

        /**
         * The base call yields a plain URI. It is rewrapped and given this instance's auth header
         * so follow-up calls on it send the same header.
         */
        public UserWhiteListedClientURI POST(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            URI uri = super.POST(m);
            return new UserWhiteListedClientURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserWhiteListedClientURI PUT(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            URI uri = super.PUT(m);
            return new UserWhiteListedClientURI(uri).setAuthHeader(getAuthHeader());
        }

        public UserWhiteListedClientURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new UserWhiteListedClientURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the resulting entity instead of its URI, so nothing is rewrapped and no header
         * is copied.
         */
        public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException {
            return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient) super.POSTnGET(m);
        }

        /**
         * Parses the string into a query string bound to this URI. The typed overload is chosen at
         * compile time, so this does not loop back through the QueryString overload.
         */
        @Override
        public UserWhiteListedClientURI setQueryString(String s) {
            return setQueryString(new UserWhiteListedClientURIQueryString(this, s));
        }

        /**
         * Round-trips any QueryString through its text so the stored one is always the typed
         * subclass. q must not be null, since toString() is called on it.
         */
        @Override
        public UserWhiteListedClientURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        /**
         * The only overload that stores the value directly; the other two funnel into it.
         */
        public UserWhiteListedClientURI setQueryString(UserWhiteListedClientURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        /**
         * Creates an empty query string on first access so callers can chain setLimit or
         * setCriteria and then build(). The cast holds because every setter on this class stores
         * the typed subclass.
         */
        @Override
        public UserWhiteListedClientURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new UserWhiteListedClientURIQueryString(this));
            }

            return (UserWhiteListedClientURIQueryString)super.getQueryString();
        }

        /**
         * Resolves url against this URI's REST and switched remote contexts. Unlike POST and PUT,
         * the result gets no auth header from this instance.
         */
        public UserWhiteListedClientURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new UserWhiteListedClientURI(u);
        }

        /**
         * Inner, not static. It keeps the owning URI so build() can return the typed URI rather
         * than the base type.
         */
        public class UserWhiteListedClientURIQueryString extends QueryString {
            UserWhiteListedClientURI uri = null;

            public UserWhiteListedClientURIQueryString(UserWhiteListedClientURI uri) {
                super(uri);
                this.uri = uri;
            }

            public UserWhiteListedClientURIQueryString(UserWhiteListedClientURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            /**
             * Overridden only to narrow the return type for chaining; from and limit pass to the
             * base unchanged.
             */
            @Override
            public UserWhiteListedClientURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public UserWhiteListedClientURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            /**
             * Attaches this query string to the owning URI and returns that URI. Calling it again
             * stores the same object again.
             */
            @Override
            public UserWhiteListedClientURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Addresses one Rebrand entry by its attribute key.
     */
    public static RebrandURI getRebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key) {
        return new RebrandURI(zaid, zaaid, rebrand_attribute_key);
    }

    /**
     * Without a key the path stops at Rebrand, one segment shorter, for calls on the Rebrand level
     * rather than a single key.
     */
    public static RebrandURI getRebrandURI(Object zaid, Object zaaid) {
        return new RebrandURI(zaid, zaaid);
    }

    /**
     * Same pattern as UserWhiteListedClientURI, typed to AccountsProto.Account.AppAccount.Rebrand.
     */
    public static class RebrandURI extends URI {
        RebrandURI(
                Object zaid,
                Object zaaid,
                Object rebrand_attribute_key) {
            // For zaid 1, zaaid 2 and key k the segments are Account/1/AppAccount/2/Rebrand/k.
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand", rebrand_attribute_key}));
        }
        RebrandURI(
                Object zaid,
                Object zaaid) {
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand"}));
        }

        /**
         * Keeps the resource name, query string and representation. The auth header is reapplied
         * by POST, PUT and POSTONPUT.
         */
        RebrandURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public RebrandURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand) super.GET();
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand[]) super.next();
        }

        @Override
        public AccountsProto.Account.AppAccount.Rebrand[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand[]) super.previous();
        }

        /**
         * Rewrapped with this instance's auth header, as in the other write calls.
         */
        public RebrandURI POST(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            URI uri = super.POST(m);
            return new RebrandURI(uri).setAuthHeader(getAuthHeader());
        }

        public RebrandURI PUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            URI uri = super.PUT(m);
            return new RebrandURI(uri).setAuthHeader(getAuthHeader());
        }

        public RebrandURI POSTONPUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new RebrandURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.Rebrand POSTnGET(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
            return (AccountsProto.Account.AppAccount.Rebrand) super.POSTnGET(m);
        }

        @Override
        public RebrandURI setQueryString(String s) {
            return setQueryString(new RebrandURIQueryString(this, s));
        }

        /**
         * Converts through the text form so the stored query string is a RebrandURIQueryString.
         */
        @Override
        public RebrandURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        public RebrandURI setQueryString(RebrandURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        /**
         * Created lazily. This class's setters only ever store a RebrandURIQueryString, so the
         * cast below holds.
         */
        @Override
        public RebrandURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new RebrandURIQueryString(this));
            }

            return (RebrandURIQueryString)super.getQueryString();
        }

        public RebrandURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new RebrandURI(u);
        }

        /**
         * Keeps the owning RebrandURI so build() returns it typed.
         */
        public class RebrandURIQueryString extends QueryString {
            RebrandURI uri = null;

            public RebrandURIQueryString(RebrandURI uri) {
                super(uri);
                this.uri = uri;
            }

            public RebrandURIQueryString(RebrandURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            @Override
            public RebrandURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public RebrandURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            @Override
            public RebrandURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Entry point for one SAML service-provider app's info under an app account.
     */
    public static SAMLSpAppInfoURI getSAMLSpAppInfoURI(Object zaid, Object zaaid, Object app_id) {
        return new SAMLSpAppInfoURI(zaid, zaaid, app_id);
    }

    private static SAMLSpAppInfoURI getSAMLSpAppInfoURI(int dummy) {
        return new SAMLSpAppInfoURI(dummy);
    }

    /**
     * The path runs Account/zaid/AppAccount/zaaid/SAMLSpApp/app_id/SAMLSpAppInfo.
     */
    public static class SAMLSpAppInfoURI extends URI {
        SAMLSpAppInfoURI(
                Object zaid,
                Object zaaid,
                Object app_id) {
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id, "SAMLSpAppInfo"}));
        }

        private SAMLSpAppInfoURI(int dummy) {
            super("accounts", null);
        }

        SAMLSpAppInfoURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public SAMLSpAppInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) super.GET();
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.next();
        }

        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.previous();
        }

        /**
         * Write calls rewrap the returned URI and reapply this instance's auth header.
         */
        public SAMLSpAppInfoURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public SAMLSpAppInfoURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public SAMLSpAppInfoURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) super.POSTnGET(m);
        }

        @Override
        public SAMLSpAppInfoURI setQueryString(String s) {
            return setQueryString(new SAMLSpAppInfoURIQueryString(this, s));
        }

        /**
         * Converts through the text form so getQueryString() can cast without failing.
         */
        @Override
        public SAMLSpAppInfoURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        public SAMLSpAppInfoURI setQueryString(SAMLSpAppInfoURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        @Override
        public SAMLSpAppInfoURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new SAMLSpAppInfoURIQueryString(this));
            }

            return (SAMLSpAppInfoURIQueryString)super.getQueryString();
        }

        /**
         * No auth header is copied onto the parsed URI.
         */
        public SAMLSpAppInfoURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new SAMLSpAppInfoURI(u);
        }

        public class SAMLSpAppInfoURIQueryString extends QueryString {
            SAMLSpAppInfoURI uri = null;

            public SAMLSpAppInfoURIQueryString(SAMLSpAppInfoURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SAMLSpAppInfoURIQueryString(SAMLSpAppInfoURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            @Override
            public SAMLSpAppInfoURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public SAMLSpAppInfoURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            @Override
            public SAMLSpAppInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * With saml, the path ends at that Saml entry. Without it, the path ends at Saml under the
     * auth domain.
     */
    public static SamlURI getSamlURI(Object zaid, Object domain_name, Object saml) {
        return new SamlURI(zaid, domain_name, saml);
    }

    public static SamlURI getSamlURI(Object zaid, Object domain_name) {
        return new SamlURI(zaid, domain_name);
    }

    /**
     * Keyed by auth domain name rather than by an app account id.
     */
    public static class SamlURI extends URI {
        SamlURI(
                Object zaid,
                Object domain_name,
                Object saml) {
            // For zaid 1, domain_name d and saml s the segments are Account/1/AuthDomain/d/Saml/s.
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml" , saml}));
        }
        SamlURI(Object zaid,
                Object domain_name){
            super("accounts",
                    combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml"}));
        }

        SamlURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        @Override
        public SamlURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);

            return this;
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.Saml) super.GET();
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.Saml[]) super.GETS();
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml[] next() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.Saml[]) super.next();
        }

        @Override
        public AccountsProto.Account.AuthDomain.Saml[] previous() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.Saml[]) super.previous();
        }

        /**
         * Rewraps the returned URI with this instance's auth header.
         */
        public SamlURI POST(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException{
            URI uri = super.POST(m);
            return new SamlURI(uri).setAuthHeader(getAuthHeader());
        }

        public SamlURI PUT(AccountsProto.Account.AuthDomain.Saml m)throws ResourceException {
            URI uri = super.PUT(m);
            return new SamlURI(uri).setAuthHeader(getAuthHeader());
        }

        public SamlURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new SamlURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AuthDomain.Saml POSTnGET(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException{
            return (AccountsProto.Account.AuthDomain.Saml) super.POSTnGET(m);
        }

        @Override
        public SamlURI setQueryString(String s) {
            return setQueryString(new SamlURIQueryString(this, s));
        }

        @Override
        public SamlURI setQueryString(QueryString q) {
            return setQueryString(q.toString());
        }

        public SamlURI setQueryString(SamlURIQueryString q) {
            super.setQueryString(q);

            return this;
        }

        /**
         * Created on first access. The setters keep it a SamlURIQueryString, so the cast holds.
         */
        @Override
        public SamlURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new SamlURIQueryString(this));
            }

            return (SamlURIQueryString)super.getQueryString();
        }

        public SamlURI getInstance(String url)  {
            URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
            return new SamlURI(u);
        }

        /**
         * Keeps the owning SamlURI so build() returns it typed.
         */
        public class SamlURIQueryString extends QueryString {
            SamlURI uri = null;

            public SamlURIQueryString(SamlURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SamlURIQueryString(SamlURI uri, String s) {
                super(uri, s);
                this.uri = uri;
            }

            @Override
            public SamlURIQueryString setLimit(int from , int limit) {
                super.setLimit(from, limit);

                return this;
            }

            @Override
            public SamlURIQueryString setCriteria(Criteria c) {
                super.setCriteria(c);

                return this;
            }

            @Override
            public SamlURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The four-argument form names one zid under the SAML SP app. The three-argument form stops
     * before it.
     */
    public static SAMLSpUserURI getSAMLSpUserURI(Object zaid, Object zaaid, Object app_id, Object zid) {
        return new SAMLSpUserURI(zaid, zaaid, app_id, zid);
    }

    public static SAMLSpUserURI getSAMLSpUserURI(Object zaid, Object zaaid, Object app_id) {
        return new SAMLSpUserURI(zaid, zaaid, app_id);
    }

public static AuthorizedIpURI getAuthorizedIpURI(java.lang.Object zaid, java.lang.Object domain_name, java.lang.Object from_ip){
return new AuthorizedIpURI( zaid, domain_name, from_ip);
}
public static AuthorizedIpURI getAuthorizedIpURI(java.lang.Object zaid, java.lang.Object domain_name){
return new AuthorizedIpURI( zaid, domain_name);
}
/**
 * This is the URI for AuthorizedIp entries under an Account's AuthDomain. Each override only
 * narrows the base return type so callers can chain without casting.
 */
public static class AuthorizedIpURI extends com.zoho.resource.URI{
AuthorizedIpURI(Object zaid, Object domain_name, Object from_ip){
// The path alternates a fixed type name with its key: Account, zaid, AuthDomain, domain_name,
// AuthorizedIp, from_ip. Keys must be given in this order, outermost first.
super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp",from_ip}));
}
AuthorizedIpURI(Object zaid, Object domain_name){
// This has the same path without a from_ip key, so it stops at the AuthorizedIp type name.
super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp"}));
}
/**
 * Whatever the source URI was built with, the copy is always re-rooted under "accounts".
 */
AuthorizedIpURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
// The cast picks the setQueryString(QueryString) overload. That overload rebuilds the source URI's
// query string as this class's own type instead of storing the foreign object.
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
/**
 * This overload returns the typed URI so setters can be chained.
 */
public AuthorizedIpURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
/**
 * The cast holds only while the base returns an AuthorizedIp for this resource path. Any other
 * type throws ClassCastException here.
 */
public AccountsProto.Account.AuthDomain.AuthorizedIp GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.GET();
}
/**
 * GETS, next and previous return arrays that are cast the same way. next and previous page from
 * the limit set on the query string.
 */
public AccountsProto.Account.AuthDomain.AuthorizedIp[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.GETS();
}
public AccountsProto.Account.AuthDomain.AuthorizedIp[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.next();
}
public AccountsProto.Account.AuthDomain.AuthorizedIp[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.previous();
}
/**
 * POST, PUT and POSTONPUT all wrap the URI the base returns in this typed class.
 */
public AuthorizedIpURI  POST(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
// The copy constructor brings over only the resource name, query string and representation. The
// auth header must be set again here, or later calls on the returned URI would go out without it.
return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
}
public AuthorizedIpURI  PUT(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
}
public AuthorizedIpURI  POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
}
/**
 * Unlike POST, this returns the message itself rather than a URI.
 */
public AccountsProto.Account.AuthDomain.AuthorizedIp POSTnGET(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException{
return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.POSTnGET(m);
}
/**
 * A raw string is parsed into a query string owned by this URI.
 */
public AuthorizedIpURI setQueryString(String queryStr){
return setQueryString(new AuthorizedIpURIQueryString(this,queryStr));
}
/**
 * The string round trip rebinds the query string to this URI. A plain QueryString, or one taken
 * from another URI, becomes an AuthorizedIpURIQueryString owned by this URI, so the cast in
 * getQueryString holds.
 */
public AuthorizedIpURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public AuthorizedIpURI setQueryString(AuthorizedIpURIQueryString qs){
super.setQueryString(qs);
return this;
}
/**
 * Every stored query string is an AuthorizedIpURIQueryString, because all three setters end in
 * that overload. The cast below relies on this.
 */
public AuthorizedIpURIQueryString getQueryString(){
if(!hasQueryString()){
// If no query string is set yet, an empty one is attached. Callers can then chain setLimit or
// setCriteria and build without a null check.
setQueryString(new AuthorizedIpURIQueryString(this));
}
return (AuthorizedIpURIQueryString)super.getQueryString();
}

public AuthorizedIpURI getInstance(String selfUrl)
{
	// The new URI uses this URI's REST context and switched remote context, so it targets the same
	// remote as the current one. The auth header is not carried over.
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new AuthorizedIpURI(uri);
}

/**
 * This is an inner, non-static class, so each instance belongs to one enclosing URI. Its uri field
 * records which URI build attaches it to.
 */
public class AuthorizedIpURIQueryString extends QueryString{
AuthorizedIpURI uri=null;
public AuthorizedIpURIQueryString(AuthorizedIpURI uri){
super(uri);
this.uri=uri;
}
public AuthorizedIpURIQueryString (AuthorizedIpURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
/**
 * This returns the typed query string so setCriteria and build can follow in one chain.
 */
public AuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public AuthorizedIpURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
/**
 * This stores the query string on its owning URI and returns that URI. A chain like
 * getQueryString().setLimit(0, 50).build() ends back on the URI, ready for GETS.
 */
public AuthorizedIpURI build(){
return uri.setQueryString(this);
}
}
}
/**
 * This follows the same pattern as AuthorizedIpURI. Its path is Account, zaid, AppAccount, zaaid,
 * SAMLSpApp, app_id, SAMLSpUser, then zid.
 */
public static class SAMLSpUserURI extends com.zoho.resource.URI{
SAMLSpUserURI(Object zaid, Object zaaid, Object app_id, Object zid){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpUser",zid}));
}
SAMLSpUserURI(Object zaid, Object zaaid, Object app_id){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpUser"}));
}
SAMLSpUserURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
public SAMLSpUserURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser)super.GET();
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[])super.GETS();
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[])super.next();
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser[])super.previous();
}
public SAMLSpUserURI  POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
// As with POST above, the auth header is copied because the copy constructor drops it.
return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
}
public SAMLSpUserURI  PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
}
public SAMLSpUserURI  POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new SAMLSpUserURI(uri).setAuthHeader(getAuthHeader());
}
public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser m) throws ResourceException{
return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser)super.POSTnGET(m);
}
public SAMLSpUserURI setQueryString(String queryStr){
return setQueryString(new SAMLSpUserURIQueryString(this,queryStr));
}
public SAMLSpUserURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public SAMLSpUserURI setQueryString(SAMLSpUserURIQueryString qs){
super.setQueryString(qs);
return this;
}
public SAMLSpUserURIQueryString getQueryString(){
if(!hasQueryString()){
setQueryString(new SAMLSpUserURIQueryString(this));
}
return (SAMLSpUserURIQueryString)super.getQueryString();
}

public SAMLSpUserURI getInstance(String selfUrl)
{
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new SAMLSpUserURI(uri);
}

public class SAMLSpUserURIQueryString extends QueryString{
SAMLSpUserURI uri=null;
public SAMLSpUserURIQueryString(SAMLSpUserURI uri){
super(uri);
this.uri=uri;
}
public SAMLSpUserURIQueryString (SAMLSpUserURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
public SAMLSpUserURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public SAMLSpUserURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
public SAMLSpUserURI build(){
return uri.setQueryString(this);
}
}
}
/**
 * The four-key form addresses one mapping. The three-key form ends at the PortalAccountMapping
 * type name.
 */
public static PortalAccountMappingURI getPortalAccountMappingURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object sub_service_type, java.lang.Object account_id){
return new PortalAccountMappingURI( zaid, zaaid, sub_service_type, account_id);
}
public static PortalAccountMappingURI getPortalAccountMappingURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object sub_service_type){
return new PortalAccountMappingURI( zaid, zaaid, sub_service_type);
}
/**
 * This follows the same pattern, keyed by zaid, zaaid, sub_service_type and account_id in that
 * order.
 */
public static class PortalAccountMappingURI extends com.zoho.resource.URI{
PortalAccountMappingURI(Object zaid, Object zaaid, Object sub_service_type, Object account_id){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"PortalAccountMapping",account_id}));
}
PortalAccountMappingURI(Object zaid, Object zaaid, Object sub_service_type){
super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"PortalAccountMapping"}));
}
PortalAccountMappingURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
public PortalAccountMappingURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping)super.GET();
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[])super.GETS();
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[])super.next();
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[])super.previous();
}
public PortalAccountMappingURI  POST(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
}
public PortalAccountMappingURI  PUT(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
}
public PortalAccountMappingURI  POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new PortalAccountMappingURI(uri).setAuthHeader(getAuthHeader());
}
public AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping m) throws ResourceException{
return (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping)super.POSTnGET(m);
}
public PortalAccountMappingURI setQueryString(String queryStr){
return setQueryString(new PortalAccountMappingURIQueryString(this,queryStr));
}
public PortalAccountMappingURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public PortalAccountMappingURI setQueryString(PortalAccountMappingURIQueryString qs){
super.setQueryString(qs);
return this;
}
public PortalAccountMappingURIQueryString getQueryString(){
if(!hasQueryString()){
setQueryString(new PortalAccountMappingURIQueryString(this));
}
return (PortalAccountMappingURIQueryString)super.getQueryString();
}

public PortalAccountMappingURI getInstance(String selfUrl)
{
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new PortalAccountMappingURI(uri);
}

public class PortalAccountMappingURIQueryString extends QueryString{
PortalAccountMappingURI uri=null;
public PortalAccountMappingURIQueryString(PortalAccountMappingURI uri){
super(uri);
this.uri=uri;
}
public PortalAccountMappingURIQueryString (PortalAccountMappingURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
public PortalAccountMappingURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public PortalAccountMappingURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
public PortalAccountMappingURI build(){
return uri.setQueryString(this);
}
}
}
public static DomainURI getDomainURI(java.lang.Object zaid, java.lang.Object domain){
return new DomainURI( zaid, domain);
}
public static DomainURI getDomainURI(java.lang.Object zaid){
return new DomainURI( zaid);
}
/**
 * This is the Domain URI under an Account. Its path has only two levels, so there are one- and
 * two-key forms.
 */
public static class DomainURI extends com.zoho.resource.URI{
DomainURI(Object zaid, Object domain){
super("accounts",combine('/',new Object[]{"Account",zaid,"Domain",domain}));
}
DomainURI(Object zaid){
super("accounts",combine('/',new Object[]{"Account",zaid,"Domain"}));
}
DomainURI(com.zoho.resource.URI uri){
super("accounts",uri.getUniqueResourceName());
setQueryString((QueryString)uri.getQueryString());
setRepresentation(uri.getRepresentation());
}
public DomainURI setAuthHeader(com.zoho.resource.AuthHeader authHeader){
super.setAuthHeader(authHeader);
return this;
}
public AccountsProto.Account.Domain GET() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain)super.GET();
}
public AccountsProto.Account.Domain[] GETS() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain[])super.GETS();
}
public AccountsProto.Account.Domain[] next() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain[])super.next();
}
public AccountsProto.Account.Domain[] previous() throws com.zoho.resource.ResourceException{
return (AccountsProto.Account.Domain[])super.previous();
}
public DomainURI  POST(AccountsProto.Account.Domain m) throws ResourceException{
com.zoho.resource.URI  uri=super.POST(m);
return new DomainURI(uri).setAuthHeader(getAuthHeader());
}
public DomainURI  PUT(AccountsProto.Account.Domain m) throws ResourceException{
com.zoho.resource.URI  uri=super.PUT(m);
return new DomainURI(uri).setAuthHeader(getAuthHeader());
}
public DomainURI  POSTONPUT(AccountsProto.Account.Domain m) throws ResourceException{
com.zoho.resource.URI  uri=super.POSTONPUT(m);
return new DomainURI(uri).setAuthHeader(getAuthHeader());
}
public AccountsProto.Account.Domain POSTnGET(AccountsProto.Account.Domain m) throws ResourceException{
return (AccountsProto.Account.Domain)super.POSTnGET(m);
}
public DomainURI setQueryString(String queryStr){
return setQueryString(new DomainURIQueryString(this,queryStr));
}
public DomainURI setQueryString(QueryString qs){
return setQueryString(qs.toString());
}
public DomainURI setQueryString(DomainURIQueryString qs){
super.setQueryString(qs);
return this;
}
public DomainURIQueryString getQueryString(){
if(!hasQueryString()){
setQueryString(new DomainURIQueryString(this));
}
return (DomainURIQueryString)super.getQueryString();
}

public DomainURI getInstance(String selfUrl)
{
	com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	return new DomainURI(uri);
}

public class DomainURIQueryString extends QueryString{
DomainURI uri=null;
public DomainURIQueryString(DomainURI uri){
super(uri);
this.uri=uri;
}
public DomainURIQueryString (DomainURI uri,String queryStr){
super(uri,queryStr);
this.uri=uri;
}
public DomainURIQueryString setLimit(int startIndex, int noOfResults){
super.setLimit(startIndex,noOfResults);
return this;
}
public DomainURIQueryString setCriteria(Criteria criteria){
super.setCriteria(criteria);
return this;
}
public DomainURI build(){
return uri.setQueryString(this);
}
}
}
/**
 * The two-key form includes announcement_id. The one-key form passes only zaid.
 */
public static AnnouncementsURI getAnnouncementsURI(java.lang.Object zaid, java.lang.Object announcement_id){
return new AnnouncementsURI( zaid, announcement_id);
}
public static AnnouncementsURI getAnnouncementsURI(java.lang.Object zaid){
return new AnnouncementsURI( zaid);
}
	/**
	 * URI for an account's announcements. With announcement_id it names one announcement; without
	 * it, the whole collection under the account.
	 */
	public static class AnnouncementsURI extends URI
	{
		AnnouncementsURI(Object zaid, Object announcement_id)
		{
			// Path segments in this order: Account, zaid, Announcements, announcement_id, combined
			// with '/'.
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "Announcements", announcement_id }));
		}

		AnnouncementsURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "Announcements" }));
		}
		
		/**
		 * Rewraps a URI returned by the base class. It keeps the resource name, query string and
		 * representation but sets no auth header. Callers that need one must apply it afterwards,
		 * as POST, PUT and POSTONPUT do.
		 */
		AnnouncementsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebuilds the query from its text as
			// an AnnouncementsURIQueryString. getQueryString depends on that when it casts.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AnnouncementsURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.Announcements GET() throws ResourceException
		{
			// Throws ClassCastException if the base returns any other message type.
			return (AccountsProto.Account.Announcements)super.GET();
		}
		
		@Override
		public AccountsProto.Account.Announcements[] GETS() throws ResourceException
		{
			// An array cast succeeds only when the runtime array was created with this element
			// type. An Object[] holding these messages would still fail.
			return (AccountsProto.Account.Announcements[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.Announcements[] next() throws ResourceException
		{
			return (AccountsProto.Account.Announcements[])super.next();
		}
		
		@Override
		public AccountsProto.Account.Announcements[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Announcements[])super.previous();
		}

		/**
		 * The base returns a plain URI for the result. It is rewrapped as this type and given this
		 * URI's auth header, so follow-up calls on it carry the same header.
		 */
		public AnnouncementsURI POST(AccountsProto.Account.Announcements toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			return (new AnnouncementsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AnnouncementsURI PUT(AccountsProto.Account.Announcements toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new AnnouncementsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AnnouncementsURI POSTONPUT(AccountsProto.Account.Announcements toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new AnnouncementsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the message itself rather than a URI.
		 */
		public AccountsProto.Account.Announcements POSTnGET(AccountsProto.Account.Announcements toGet) throws ResourceException
		{
			return (AccountsProto.Account.Announcements)super.POSTnGET(toGet);
		}
		
		@Override
		public AnnouncementsURI setQueryString(String queryStr)
		{
			return setQueryString(new AnnouncementsURIQueryString(this, queryStr));
		}
		
		@Override
		public AnnouncementsURI setQueryString(QueryString qs)
		{
			// Goes through the text form, so a QueryString of any class ends up stored as an
			// AnnouncementsURIQueryString.
			return setQueryString(qs.toString());
		}
		
		public AnnouncementsURI setQueryString(AnnouncementsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AnnouncementsURIQueryString getQueryString()
		{
			// Creates an empty query string on first use. This lets callers chain
			// getQueryString().setLimit(...).build() without a null check.
			if(!hasQueryString())
			{
				setQueryString(new AnnouncementsURIQueryString(this));
			}

			return (AnnouncementsURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a self URL in this URI's REST and remote context. Unlike POST, the result is
		 * not given this URI's auth header.
		 */
		public AnnouncementsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AnnouncementsURI(uri);
		}
		
		/**
		 * Non-static inner class. build() writes back to the uri field, which need not be the
		 * enclosing instance.
		 */
		public class AnnouncementsURIQueryString extends QueryString
		{
			AnnouncementsURI uri = null;
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Overridden only to return this subtype, so a chain can still end in build().
			 */
			@Override
			public AnnouncementsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public AnnouncementsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public AnnouncementsURI build()
			{
				// Stores this query string on its URI and returns that URI for further calls.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns UserTokenPairDetailsURI object 
	 */	
	public static UserTokenPairDetailsURI getUserTokenPairDetailsURI(Object zaid, Object zuid, Object token)
	{
		return new UserTokenPairDetailsURI(zaid, zuid, token);
	}

	/**
	 * Reachable only inside Accounts. It yields a URI with no resource name.
	 */
	private static UserTokenPairDetailsURI getUserTokenPairDetailsURI(int dummy)
	{
		return new UserTokenPairDetailsURI(dummy);
	}

	/**
	 * URI for the token pair details under Account, zaid, User, zuid, UserAllDomainsToken, token.
	 * It follows the AnnouncementsURI pattern but has no collection form.
	 */
	public static class UserTokenPairDetailsURI extends URI
	{
		UserTokenPairDetailsURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "User", zuid, "UserAllDomainsToken", token, "UserTokenPairDetails" }));
		}
		
		private UserTokenPairDetailsURI(int dummy)
		{
			// Passes null as the resource name. Only the private factory
			// getUserTokenPairDetailsURI(int) calls this constructor.
			super("accounts", null);
		}
		
		UserTokenPairDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the stored query string becomes a
			// UserTokenPairDetailsURIQueryString, as getQueryString expects.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserTokenPairDetailsURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.previous();
		}

		public UserTokenPairDetailsURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			// The rewrapped URI gets no auth header from its constructor, so it is reapplied here.
			return (new UserTokenPairDetailsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public UserTokenPairDetailsURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new UserTokenPairDetailsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public UserTokenPairDetailsURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new UserTokenPairDetailsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails toGet) throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.POSTnGET(toGet);
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserTokenPairDetailsURIQueryString(this, queryStr));
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(QueryString qs)
		{
			// Rebuilt from text, so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public UserTokenPairDetailsURI setQueryString(UserTokenPairDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public UserTokenPairDetailsURIQueryString getQueryString()
		{
			// Lazily creates an empty query string so chained calls never start from null.
			if(!hasQueryString())
			{
				setQueryString(new UserTokenPairDetailsURIQueryString(this));
			}

			return (UserTokenPairDetailsURIQueryString)super.getQueryString();
		}

		public UserTokenPairDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserTokenPairDetailsURI(uri);
		}
		
		public class UserTokenPairDetailsURIQueryString extends QueryString
		{
			UserTokenPairDetailsURI uri = null;
			
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public UserTokenPairDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public UserTokenPairDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public UserTokenPairDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns AccountJoinRequestsURI object 
	 */	
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid, Object zuid)
	{
		return new AccountJoinRequestsURI(zaid, zuid);
	}

	/**
	 * Without zuid, names the account's whole AccountJoinRequests collection.
	 */
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid)
	{
		return new AccountJoinRequestsURI(zaid);
	}

	/**
	 * URI for join requests under an account. It follows the AnnouncementsURI pattern.
	 */
	public static class AccountJoinRequestsURI extends URI
	{
		AccountJoinRequestsURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "AccountJoinRequests", zuid }));
		}

		AccountJoinRequestsURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "AccountJoinRequests" }));
		}
		
		AccountJoinRequestsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so getQueryString's cast to
			// AccountJoinRequestsURIQueryString holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountJoinRequestsURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.AccountJoinRequests GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests[])super.next();
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests[])super.previous();
		}

		public AccountJoinRequestsURI POST(AccountsProto.Account.AccountJoinRequests toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			// Reapplies the auth header, which the rewrapping constructor does not set.
			return (new AccountJoinRequestsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountJoinRequestsURI PUT(AccountsProto.Account.AccountJoinRequests toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new AccountJoinRequestsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountJoinRequestsURI POSTONPUT(AccountsProto.Account.AccountJoinRequests toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new AccountJoinRequestsURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AccountJoinRequests POSTnGET(AccountsProto.Account.AccountJoinRequests toGet) throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests)super.POSTnGET(toGet);
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountJoinRequestsURIQueryString(this, queryStr));
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AccountJoinRequestsURI setQueryString(AccountJoinRequestsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AccountJoinRequestsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountJoinRequestsURIQueryString(this));
			}

			return (AccountJoinRequestsURIQueryString)super.getQueryString();
		}

		public AccountJoinRequestsURI getInstance(String selfUrl)
		{
			// The returned URI carries no auth header from this one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountJoinRequestsURI(uri);
		}
		
		public class AccountJoinRequestsURIQueryString extends QueryString
		{
			AccountJoinRequestsURI uri = null;
			
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AccountJoinRequestsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public AccountJoinRequestsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public AccountJoinRequestsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns TrustedDomainURI object 
	 */	
	public static TrustedDomainURI getTrustedDomainURI(Object zaid, Object zuid, Object trusted_domain)
	{
		return new TrustedDomainURI(zaid, zuid, trusted_domain);
	}

	public static TrustedDomainURI getTrustedDomainURI(Object zaid, Object zuid)
	{
		return new TrustedDomainURI(zaid, zuid);
	}

	/**
	 * URI for a user's trusted domains under Account, zaid, User, zuid. It follows the
	 * AnnouncementsURI pattern.
	 */
	public static class TrustedDomainURI extends URI
	{
		TrustedDomainURI(Object zaid, Object zuid, Object trusted_domain)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "User", zuid, "TrustedDomain", trusted_domain }));
		}

		TrustedDomainURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{ "Account",
			zaid, "User", zuid, "TrustedDomain" }));
		}
		
		TrustedDomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so getQueryString's cast to
			// TrustedDomainURIQueryString holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TrustedDomainURI setAuthHeader(AuthHeader anAuthHeader)
		{
        	super.setAuthHeader(anAuthHeader);
        	return this;
		}	
		
		@Override
		public AccountsProto.Account.User.TrustedDomain GET() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.TrustedDomain[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.TrustedDomain[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.TrustedDomain[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain[])super.previous();
		}

		public TrustedDomainURI POST(AccountsProto.Account.User.TrustedDomain toPost) throws ResourceException
		{
			URI postURI = super.POST(toPost);
			// Reapplies the auth header, which the rewrapping constructor does not set.
			return (new TrustedDomainURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public TrustedDomainURI PUT(AccountsProto.Account.User.TrustedDomain toPost) throws ResourceException
		{
			URI postURI = super.PUT(toPost);
			return (new TrustedDomainURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public TrustedDomainURI POSTONPUT(AccountsProto.Account.User.TrustedDomain toPost) throws ResourceException
		{
			URI postURI = super.POSTONPUT(toPost);
			return (new TrustedDomainURI(postURI)).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.TrustedDomain POSTnGET(AccountsProto.Account.User.TrustedDomain toGet) throws ResourceException
		{
			return (AccountsProto.Account.User.TrustedDomain)super.POSTnGET(toGet);
		}
		
		@Override
		public TrustedDomainURI setQueryString(String queryStr)
		{
			return setQueryString(new TrustedDomainURIQueryString(this, queryStr));
		}
		
		@Override
		public TrustedDomainURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public TrustedDomainURI setQueryString(TrustedDomainURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public TrustedDomainURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TrustedDomainURIQueryString(this));
			}

			return (TrustedDomainURIQueryString)super.getQueryString();
		}

		public TrustedDomainURI getInstance(String selfUrl)
		{
			// The returned URI carries no auth header from this one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TrustedDomainURI(uri);
		}
		
		public class TrustedDomainURIQueryString extends QueryString
		{
			TrustedDomainURI uri = null;
			
			public TrustedDomainURIQueryString(TrustedDomainURI uri) 
			{
    			super(uri);
    			this.uri = uri;
			}
			
			public TrustedDomainURIQueryString(TrustedDomainURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public TrustedDomainURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}		
			
			@Override
			public TrustedDomainURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}		

			@Override
			public TrustedDomainURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This method returns UserInfoURI object 
	 */	
	public static UserInfoURI getUserInfoURI(Object zaid, Object zuid)
	{
		return new UserInfoURI(zaid, zuid);
	}

	/**
	 * Reachable only inside Accounts.
	 */
	private static UserInfoURI getUserInfoURI(int dummy)
	{
		return new UserInfoURI(dummy);
	}
	public static class UserInfoURI extends URI
	{		
		/**
		 * Addresses one UserInfo. With zaid 10 and zuid 20, the parts passed to combine are
		 * Account, 10, User, 20, UserInfo, with '/' as the separator.
		 */
		UserInfoURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',"Account",zaid,"User",zuid,"UserInfo"));
		}
		
		/**
		 * Builds a URI with a null resource name. The int argument is never read.
		 */
		private UserInfoURI(int dummy)
		{
			super("accounts",(String)null);
		}
		
		/**
		 * Copy constructor used to re-type a URI from the base class. The auth header is not
		 * copied.
		 */
		UserInfoURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds the query from its text, so
			// the copy gets a query string bound to this new URI, not one still pointing at the
			// source. If the source is one of these typed URIs, calling getQueryString on it also
			// attaches an empty query string to the source when it had none.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public UserInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo GET() throws ResourceException
		{
			// Throws ClassCastException if the response is not a UserInfo message.
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo[] GETS() throws ResourceException
		{
			// The array cast succeeds only if the runtime array type is UserInfo[]. An Object[]
			// holding UserInfo elements still fails.
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo[])(com.zoho.accounts.AccountsProto.Account.User.UserInfo[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo[])(com.zoho.accounts.AccountsProto.Account.User.UserInfo[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo[])(com.zoho.accounts.AccountsProto.Account.User.UserInfo[])super.previous();
		}

	   
		public UserInfoURI POST(com.zoho.accounts.AccountsProto.Account.User.UserInfo m) throws ResourceException 
		{
			// The server call yields a plain URI. It is wrapped again so callers keep the typed
			// API. The auth header is passed on because the copy constructor copies only the
			// resource name, query string and representation.
			URI uri = super.POST(m);
			return new UserInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public UserInfoURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserInfo m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new UserInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public UserInfoURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserInfo m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new UserInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		/**
		 * Unlike POST, this returns the stored resource instead of a URI.
		 */
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserInfo m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo)super.POSTnGET(m);
		}
			
		@Override
	   	public UserInfoURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new UserInfoURIQueryString(this, queryStr));
	       }

		@Override
	   	public UserInfoURI setQueryString(QueryString qs)
	       {
	       	// Any foreign QueryString is rebuilt from its text as the typed subclass, so that
	       	// getQueryString can cast without failing.
	       	return setQueryString(qs.toString());
	       }
		
		public UserInfoURI setQueryString(UserInfoURIQueryString qs)
	     	{
			// All the overloads here end in this one, so a query string set through them is always
			// a UserInfoURIQueryString.
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public UserInfoURIQueryString getQueryString()
		{
			// The first call attaches an empty typed query string, so this never returns null. A
			// plain read therefore changes hasQueryString() to true.
			if (!hasQueryString()) 
				this.setQueryString(new UserInfoURIQueryString(this));

			return (UserInfoURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves selfUrl against this URI's REST and remote contexts. The result has no auth
		 * header, because the copy constructor does not carry one over.
		 */
		public UserInfoURI getInstance(String selfUrl)		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new UserInfoURI(uri);
		}
		
		/**
		 * Inner class, so each instance is tied to an enclosing URI. It also keeps the URI passed
		 * in, which build() returns.
		 */
		public class UserInfoURIQueryString extends QueryString
		{
			UserInfoURI uri = null;
				
			public UserInfoURIQueryString(UserInfoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public UserInfoURIQueryString(UserInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public UserInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public UserInfoURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public UserInfoURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * With zaaid this addresses one AppAccount. Without it, the overload below addresses the
	 * AppAccount collection under the account.
	 */
	public static AppAccountURI getAppAccountURI( Object zaid ,Object zaaid)
	{
		return new AppAccountURI(zaid,zaaid);
	}
	public static AppAccountURI getAppAccountURI( Object zaid)
	{
		return new AppAccountURI(zaid);
	}
	public static class AppAccountURI extends URI
	{		
		AppAccountURI(Object zaid,Object zaaid)
	    {
			// With zaid 10 and zaaid 20, the parts are Account, 10, AppAccount, 20, joined with
			// '/'.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid));
	    }

		AppAccountURI(Object zaid)
	    {
			super("accounts",combine('/',"Account",zaid,"AppAccount"));
	    }
		
		AppAccountURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// Same rebinding as in UserInfoURI: the query is rebuilt so that it belongs to this
			// copy.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public AppAccountURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount[])(com.zoho.accounts.AccountsProto.Account.AppAccount[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount[])(com.zoho.accounts.AccountsProto.Account.AppAccount[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount[])(com.zoho.accounts.AccountsProto.Account.AppAccount[])super.previous();
		}

	   
		public AppAccountURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new AppAccountURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppAccountURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new AppAccountURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppAccountURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount)super.POSTnGET(m);
		}
			
		@Override
	   	public AppAccountURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new AppAccountURIQueryString(this, queryStr));
	       }

		@Override
	   	public AppAccountURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as AppAccountURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public AppAccountURI setQueryString(AppAccountURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public AppAccountURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new AppAccountURIQueryString(this));

			return (AppAccountURIQueryString) super.getQueryString();
		}
		
		public AppAccountURI getInstance(String selfUrl)		{
			// The returned URI carries no auth header.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AppAccountURI(uri);
		}
		
		public class AppAccountURIQueryString extends QueryString
		{
			AppAccountURI uri = null;
				
			public AppAccountURIQueryString(AppAccountURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountURIQueryString(AppAccountURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public AppAccountURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public AppAccountURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public AppAccountURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * With prop_name this addresses one property. Without it, the overload below addresses all
	 * properties of the user.
	 */
	public static PropertiesURI getPropertiesURI( Object zaid ,Object zuid,Object prop_name)
	{
		return new PropertiesURI(zaid,zuid,prop_name);
	}
	public static PropertiesURI getPropertiesURI( Object zaid ,Object zuid)
	{
		return new PropertiesURI(zaid,zuid);
	}
	public static class PropertiesURI extends URI
	{		
		PropertiesURI(Object zaid,Object zuid,Object prop_name)
	    {
			// With zaid 10, zuid 20 and prop_name "x", the parts are Account, 10, User, 20,
			// Properties, x, joined with '/'.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"Properties",prop_name));
	    }

		PropertiesURI(Object zaid,Object zuid)
	    {
			super("accounts",combine('/',"Account",zaid,"User",zuid,"Properties"));
	    }
		
		PropertiesURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The query is rebuilt so that it belongs to this copy and not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public PropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties[])(com.zoho.accounts.AccountsProto.Account.User.Properties[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties[])(com.zoho.accounts.AccountsProto.Account.User.Properties[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties[])(com.zoho.accounts.AccountsProto.Account.User.Properties[])super.previous();
		}

	   
		public PropertiesURI POST(com.zoho.accounts.AccountsProto.Account.User.Properties m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new PropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public PropertiesURI PUT(com.zoho.accounts.AccountsProto.Account.User.Properties m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new PropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public PropertiesURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.Properties m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new PropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.User.Properties POSTnGET(com.zoho.accounts.AccountsProto.Account.User.Properties m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties)super.POSTnGET(m);
		}
			
		@Override
	   	public PropertiesURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new PropertiesURIQueryString(this, queryStr));
	       }

		@Override
	   	public PropertiesURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as PropertiesURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public PropertiesURI setQueryString(PropertiesURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public PropertiesURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new PropertiesURIQueryString(this));

			return (PropertiesURIQueryString) super.getQueryString();
		}
		
		public PropertiesURI getInstance(String selfUrl)		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new PropertiesURI(uri);
		}
		
		public class PropertiesURIQueryString extends QueryString
		{
			PropertiesURI uri = null;
				
			public PropertiesURIQueryString(PropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public PropertiesURIQueryString(PropertiesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public PropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public PropertiesURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public PropertiesURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * With screen_name this addresses one screen name. Without it, the overload below addresses
	 * the collection.
	 */
	public static ScreenNameURI getScreenNameURI( Object zaid ,Object zuid,Object screen_name)
	{
		return new ScreenNameURI(zaid,zuid,screen_name);
	}
	public static ScreenNameURI getScreenNameURI( Object zaid ,Object zuid)
	{
		return new ScreenNameURI(zaid,zuid);
	}
	public static class ScreenNameURI extends URI
	{		
		ScreenNameURI(Object zaid,Object zuid,Object screen_name)
	    {
			// The path runs Account, zaid, User, zuid, ScreenName, screen_name, joined with '/'.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"ScreenName",screen_name));
	    }

		ScreenNameURI(Object zaid,Object zuid)
	    {
			super("accounts",combine('/',"Account",zaid,"User",zuid,"ScreenName"));
	    }
		
		ScreenNameURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The query is rebuilt so that it belongs to this copy and not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public ScreenNameURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName[])(com.zoho.accounts.AccountsProto.Account.User.ScreenName[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName[])(com.zoho.accounts.AccountsProto.Account.User.ScreenName[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName[])(com.zoho.accounts.AccountsProto.Account.User.ScreenName[])super.previous();
		}

	   
		public ScreenNameURI POST(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ScreenNameURI PUT(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ScreenNameURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName POSTnGET(com.zoho.accounts.AccountsProto.Account.User.ScreenName m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName)super.POSTnGET(m);
		}
			
		@Override
	   	public ScreenNameURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new ScreenNameURIQueryString(this, queryStr));
	       }

		@Override
	   	public ScreenNameURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as ScreenNameURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public ScreenNameURI setQueryString(ScreenNameURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public ScreenNameURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new ScreenNameURIQueryString(this));

			return (ScreenNameURIQueryString) super.getQueryString();
		}
		
		public ScreenNameURI getInstance(String selfUrl)		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ScreenNameURI(uri);
		}
		
		public class ScreenNameURIQueryString extends QueryString
		{
			ScreenNameURI uri = null;
				
			public ScreenNameURIQueryString(ScreenNameURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public ScreenNameURIQueryString(ScreenNameURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public ScreenNameURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public ScreenNameURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public ScreenNameURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * Nested under an AuthDomain rather than a User. With jwt this addresses one configuration.
	 * Without it, the overload below addresses the collection for the domain.
	 */
	public static JWTConfigurationURI getJWTConfigurationURI( Object zaid ,Object domain_name,Object jwt)
	{
		return new JWTConfigurationURI(zaid,domain_name,jwt);
	}
	public static JWTConfigurationURI getJWTConfigurationURI( Object zaid ,Object domain_name)
	{
		return new JWTConfigurationURI(zaid,domain_name);
	}
	public static class JWTConfigurationURI extends URI
	{		
		JWTConfigurationURI(Object zaid,Object domain_name,Object jwt)
	    {
			// The path runs Account, zaid, AuthDomain, domain_name, JWTConfiguration, jwt, joined
			// with '/'.
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"JWTConfiguration",jwt));
	    }

		JWTConfigurationURI(Object zaid,Object domain_name)
	    {
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"JWTConfiguration"));
	    }
		
		JWTConfigurationURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The query is rebuilt so that it belongs to this copy and not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public JWTConfigurationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])super.previous();
		}

	   
		public JWTConfigurationURI POST(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new JWTConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public JWTConfigurationURI PUT(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new JWTConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public JWTConfigurationURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new JWTConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration POSTnGET(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration)super.POSTnGET(m);
		}
			
		@Override
	   	public JWTConfigurationURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new JWTConfigurationURIQueryString(this, queryStr));
	       }

		@Override
	   	public JWTConfigurationURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as JWTConfigurationURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public JWTConfigurationURI setQueryString(JWTConfigurationURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public JWTConfigurationURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new JWTConfigurationURIQueryString(this));

			return (JWTConfigurationURIQueryString) super.getQueryString();
		}
		
		public JWTConfigurationURI getInstance(String selfUrl)		{
			// The returned URI carries no auth header.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new JWTConfigurationURI(uri);
		}
		
		public class JWTConfigurationURIQueryString extends QueryString
		{
			JWTConfigurationURI uri = null;
				
			public JWTConfigurationURIQueryString(JWTConfigurationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public JWTConfigurationURIQueryString(JWTConfigurationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public JWTConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public JWTConfigurationURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public JWTConfigurationURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	public static PasswordURI getPasswordURI( Object zaid ,Object zuid)
	{
		return new PasswordURI(zaid,zuid);
	}
	/**
	 * Private, so it can be called only from inside Accounts.
	 */
	private static PasswordURI getPasswordURI( int dummy_arg)
	{
		return new PasswordURI(dummy_arg);
	}
	//PasswordURI Starts
	public static class PasswordURI extends URI
	{
		PasswordURI(Object zaid, Object zuid)
		{
			// Path parts are joined with '/'. With zaid 10 and zuid 20 this gives
			// Account/10/User/20/Password. There is no form taking an id; the path always ends at
			// Password.
			super("accounts", combine('/', "Account", zaid, "User", zuid, "Password"));
		}

		private PasswordURI(int dummy)
		{
			super("accounts", null);
		}

		PasswordURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds the copied query string as a
			// PasswordURIQueryString tied to this new URI instead of sharing the source URI's
			// object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public PasswordURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.Password GET() throws ResourceException
		{
			// Casts the generic result. A resource of any other type fails with
			// ClassCastException.
			return (AccountsProto.Account.User.Password)super.GET();
		}

		public AccountsProto.Account.User.Password[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.GETS();
		}

		public AccountsProto.Account.User.Password[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.next();
		}

		public AccountsProto.Account.User.Password[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Password[])super.previous();
		}

		public PasswordURI POST(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The copy constructor carries over the name, query string and representation but not
			// the auth header, so the header is set here. Without it the returned URI would have
			// no auth header.
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public PasswordURI PUT(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public PasswordURI POSTONPUT(AccountsProto.Account.User.Password m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new PasswordURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resource object itself rather than a URI.
		 */
		public AccountsProto.Account.User.Password POSTnGET(AccountsProto.Account.User.Password m) throws ResourceException
		{
			return (AccountsProto.Account.User.Password)super.POSTnGET(m);
		}

		public PasswordURI setQueryString(String queryString)
		{
			PasswordURIQueryString qs = new PasswordURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public PasswordURI setQueryString(QueryString queryString)
		{
			// The query string is turned back into text and reparsed, so the stored query string
			// is always this class's own subclass bound to this URI. The cast in getQueryString
			// depends on that.
			return setQueryString(queryString.toString());
		}

		public PasswordURI setQueryString(PasswordURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public PasswordURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				// Created lazily so callers can chain on a URI that had no query string, e.g.
				// getQueryString().setLimit(0, 10).build().
				setQueryString(new PasswordURIQueryString(this));
			}
			// This cast holds only because every setter above stores a PasswordURIQueryString.
			return (PasswordURIQueryString)super.getQueryString();
		}

		public PasswordURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			// The new URI has no auth header, because the copy constructor does not take one.
			// Callers must set it again.
			return new PasswordURI(u);
		}

		/**
		 * This is a non-static inner class, so it can only be created through a PasswordURI
		 * instance. uri is the URI that build() returns.
		 */
		public class PasswordURIQueryString extends QueryString
		{
			PasswordURI uri=null;

			public PasswordURIQueryString(PasswordURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public PasswordURIQueryString(PasswordURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public PasswordURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public PasswordURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public PasswordURI build()
			{
				// Attaches this query string to its URI and returns that URI, which ends a builder
				// chain.
				return uri.setQueryString(this);
			}

		}

	}
	//PasswordURI Ends

	//GroupInvitationURI Starts
	public static GroupInvitationURI getGroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
	{
		return new GroupInvitationURI(zaid, zgid, invite_email_id);
	}

	public static GroupInvitationURI getGroupInvitationURI(Object zaid, Object zgid)
	{
		return new GroupInvitationURI(zaid, zgid);
	}

	/**
	 * Same pattern as PasswordURI, for group invitations. The two-argument form leaves off
	 * invite_email_id and names the whole GroupInvitation collection of the group.
	 */
	public static class GroupInvitationURI extends URI
	{
		GroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
		{
			// With zaid 1, zgid 2 and invite_email_id e this gives
			// Account/1/Group/2/GroupInvitation/e.
			super("accounts", combine('/', "Account", zaid, "Group", zgid, "GroupInvitation", invite_email_id));
		}

		GroupInvitationURI(Object zaid, Object zgid)
		{
			super("accounts", combine('/', "Account", zaid, "Group", zgid, "GroupInvitation"));
		}

		GroupInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public GroupInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Group.GroupInvitation GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation)super.GET();
		}

		public AccountsProto.Account.Group.GroupInvitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.GETS();
		}

		public AccountsProto.Account.Group.GroupInvitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.next();
		}

		public AccountsProto.Account.Group.GroupInvitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[])super.previous();
		}

		public GroupInvitationURI POST(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied for the same reason as in PasswordURI.POST.
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupInvitationURI PUT(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupInvitationURI POSTONPUT(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Group.GroupInvitation POSTnGET(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation)super.POSTnGET(m);
		}

		public GroupInvitationURI setQueryString(String queryString)
		{
			GroupInvitationURIQueryString qs = new GroupInvitationURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public GroupInvitationURI setQueryString(QueryString queryString)
		{
			// The query string is reparsed so the stored one is always a
			// GroupInvitationURIQueryString.
			return setQueryString(queryString.toString());
		}

		public GroupInvitationURI setQueryString(GroupInvitationURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public GroupInvitationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupInvitationURIQueryString(this));
			}
			return (GroupInvitationURIQueryString)super.getQueryString();
		}

		public GroupInvitationURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			return new GroupInvitationURI(u);
		}

		public class GroupInvitationURIQueryString extends QueryString
		{
			GroupInvitationURI uri=null;

			public GroupInvitationURIQueryString(GroupInvitationURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public GroupInvitationURIQueryString(GroupInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public GroupInvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public GroupInvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public GroupInvitationURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}
	//GroupInvitationURI Ends

	//UserMailFetchLocationURI Starts
	public static UserMailFetchLocationURI getUserMailFetchLocationURI(Object zaid, Object zuid, Object location_id)
	{
		return new UserMailFetchLocationURI(zaid, zuid, location_id);
	}

	public static UserMailFetchLocationURI getUserMailFetchLocationURI(Object zaid, Object zuid)
	{
		return new UserMailFetchLocationURI(zaid, zuid);
	}

	/**
	 * Same pattern, for a user's mail fetch locations. Without location_id the path stops at
	 * UserMailFetchLocation.
	 */
	public static class UserMailFetchLocationURI extends URI
	{
		UserMailFetchLocationURI(Object zaid, Object zuid, Object location_id)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserMailFetchLocation", location_id));
		}

		UserMailFetchLocationURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserMailFetchLocation"));
		}

		UserMailFetchLocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the overload that rebuilds the query string for this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserMailFetchLocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserMailFetchLocation GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation)super.GET();
		}

		public AccountsProto.Account.User.UserMailFetchLocation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation[])super.GETS();
		}

		public AccountsProto.Account.User.UserMailFetchLocation[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation[])super.next();
		}

		public AccountsProto.Account.User.UserMailFetchLocation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation[])super.previous();
		}

		public UserMailFetchLocationURI POST(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it over.
			return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserMailFetchLocationURI PUT(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserMailFetchLocationURI POSTONPUT(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.UserMailFetchLocation POSTnGET(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserMailFetchLocation)super.POSTnGET(m);
		}

		public UserMailFetchLocationURI setQueryString(String queryString)
		{
			UserMailFetchLocationURIQueryString qs = new UserMailFetchLocationURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public UserMailFetchLocationURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		public UserMailFetchLocationURI setQueryString(UserMailFetchLocationURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public UserMailFetchLocationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserMailFetchLocationURIQueryString(this));
			}
			return (UserMailFetchLocationURIQueryString)super.getQueryString();
		}

		public UserMailFetchLocationURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			return new UserMailFetchLocationURI(u);
		}

		public class UserMailFetchLocationURIQueryString extends QueryString
		{
			UserMailFetchLocationURI uri=null;

			public UserMailFetchLocationURIQueryString(UserMailFetchLocationURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public UserMailFetchLocationURIQueryString(UserMailFetchLocationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public UserMailFetchLocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserMailFetchLocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public UserMailFetchLocationURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}
	//UserMailFetchLocationURI Ends

	//AccountRemoteAuthConfURI Starts
	public static AccountRemoteAuthConfURI getAccountRemoteAuthConfURI(Object zaid, Object remote_auth_name)
	{
		return new AccountRemoteAuthConfURI(zaid, remote_auth_name);
	}

	public static AccountRemoteAuthConfURI getAccountRemoteAuthConfURI(Object zaid)
	{
		return new AccountRemoteAuthConfURI(zaid);
	}

	/**
	 * Same pattern, for an account's remote auth configurations, keyed by remote_auth_name.
	 */
	public static class AccountRemoteAuthConfURI extends URI
	{
		AccountRemoteAuthConfURI(Object zaid, Object remote_auth_name)
		{
			// With zaid 3 and remote_auth_name r this gives Account/3/AccountRemoteAuthConf/r.
			super("accounts", combine('/', "Account", zaid, "AccountRemoteAuthConf", remote_auth_name));
		}

		AccountRemoteAuthConfURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "AccountRemoteAuthConf"));
		}

		AccountRemoteAuthConfURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountRemoteAuthConfURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.AccountRemoteAuthConf GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf)super.GET();
		}

		public AccountsProto.Account.AccountRemoteAuthConf[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf[])super.GETS();
		}

		public AccountsProto.Account.AccountRemoteAuthConf[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf[])super.next();
		}

		public AccountsProto.Account.AccountRemoteAuthConf[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf[])super.previous();
		}

		public AccountRemoteAuthConfURI POST(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it over.
			return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountRemoteAuthConfURI PUT(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountRemoteAuthConfURI POSTONPUT(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AccountRemoteAuthConf POSTnGET(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
		{
			return (AccountsProto.Account.AccountRemoteAuthConf)super.POSTnGET(m);
		}

		public AccountRemoteAuthConfURI setQueryString(String queryString)
		{
			AccountRemoteAuthConfURIQueryString qs = new AccountRemoteAuthConfURIQueryString(this, queryString);
			return setQueryString(qs);
		}

		public AccountRemoteAuthConfURI setQueryString(QueryString queryString)
		{
			// The query string is reparsed so the stored one is always an
			// AccountRemoteAuthConfURIQueryString.
			return setQueryString(queryString.toString());
		}

		public AccountRemoteAuthConfURI setQueryString(AccountRemoteAuthConfURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public AccountRemoteAuthConfURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountRemoteAuthConfURIQueryString(this));
			}
			return (AccountRemoteAuthConfURIQueryString)super.getQueryString();
		}

		public AccountRemoteAuthConfURI getInstance(String uri)
		{
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uri);
			return new AccountRemoteAuthConfURI(u);
		}

		public class AccountRemoteAuthConfURIQueryString extends QueryString
		{
			AccountRemoteAuthConfURI uri=null;

			public AccountRemoteAuthConfURIQueryString(AccountRemoteAuthConfURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public AccountRemoteAuthConfURIQueryString(AccountRemoteAuthConfURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			public AccountRemoteAuthConfURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AccountRemoteAuthConfURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AccountRemoteAuthConfURI build()
			{
				return uri.setQueryString(this);
			}

		}

	}
	//AccountRemoteAuthConfURI Ends

	//AppAccountAddressURI Starts
	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
	{
		// The path parts are zaid, zaaid and address_type. The two-argument form below leaves off
		// address_type.
		return new AppAccountAddressURI(zaid, zaaid, address_type);
	}

	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid)
	{
		return new AppAccountAddressURI(zaid, zaaid);
	}

	public static class AppAccountAddressURI extends URI
	{

		AppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
		{
			// Path segments follow in this fixed order. For example, zaid 1, zaaid 2 and
			// address_type "home" combine with '/' into Account, 1, AppAccount, 2,
			// AppAccountAddress, home.
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountAddress", address_type));
		}
		
		AppAccountAddressURI(Object zaid, Object zaaid)
		{
			// Without address_type the path stops at the AppAccountAddress segment.
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountAddress"));
		}
		
		/**
		 * Rewraps a URI returned by the base class in this typed form. It keeps the resource name,
		 * query string and representation but not the auth header, which is why POST, PUT and
		 * POSTONPUT set the header again on the result.
		 */
		AppAccountAddressURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload parses the text again into
			// an AppAccountAddressURIQueryString, so the cast in getQueryString holds.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountAddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.AppAccount.AppAccountAddress GET() throws ResourceException
		{
			// Throws ClassCastException if the base returns any other message type for this path.
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.GET();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountAddress[] GETS() throws ResourceException
		{
			// The array cast succeeds only if the base class built an array of exactly this
			// element type. An Object[] holding the right elements would still throw
			// ClassCastException.
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.GETS();
		}
		
		/**
		 * Carries the same array cast rule as GETS.
		 */
		public AccountsProto.Account.AppAccount.AppAccountAddress[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.next();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountAddress[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.previous();
		}
		
		public AppAccountAddressURI POST(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			URI uri = super.POST(appaccountaddress);
			// Returns a new typed URI for whatever the base call returned, with this object's auth
			// header applied again, so follow-up calls on it send the same header.
			return new AppAccountAddressURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AppAccountAddressURI PUT(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			URI uri = super.PUT(appaccountaddress);
			return new AppAccountAddressURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AppAccountAddressURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			URI uri = super.POSTONPUT(appaccountaddress);
			return new AppAccountAddressURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		/**
		 * Unlike POST, this returns the message object itself rather than a URI.
		 */
		public AccountsProto.Account.AppAccount.AppAccountAddress POSTnGET(AccountsProto.Account.AppAccount.AppAccountAddress appaccountaddress) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.POSTnGET(appaccountaddress);
		}

		public AppAccountAddressURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountAddressURIQueryString(this, queryStr));
		}

		/**
		 * Any QueryString is turned into text and parsed again, so what gets stored is the typed
		 * subclass and never the plain base type.
		 */
		public AppAccountAddressURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppAccountAddressURI setQueryString(AppAccountAddressURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountAddressURIQueryString getQueryString()
		{
			// The query string is created on first access, so callers can chain setLimit or
			// setCriteria without setting one first. The cast below relies on this class storing
			// only the typed subclass.
			if(!hasQueryString())
			{
				setQueryString(new AppAccountAddressURIQueryString(this));
			}
			return (AppAccountAddressURIQueryString) super.getQueryString();
		}
		
		/**
		 * This is an inner, non-static class, so it can only be created through an
		 * AppAccountAddressURI instance. It also keeps the uri it was built for so that build can
		 * return it.
		 */
		public class AppAccountAddressURIQueryString extends QueryString
		{
			AppAccountAddressURI uri = null;
			public AppAccountAddressURIQueryString(AppAccountAddressURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountAddressURIQueryString(AppAccountAddressURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			/**
			 * Returns this query string rather than the base type, so calls can chain on to build.
			 */
			public AppAccountAddressURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AppAccountAddressURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Attaches this query string to its URI and returns that URI, ending a chain such as
			 * getQueryString().setLimit(0, 10).build().
			 */
			public AppAccountAddressURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * Resolves href against this URI's REST context and switched remote context. Unlike the
		 * write methods, the result gets no auth header from this object.
		 */
		public AppAccountAddressURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AppAccountAddressURI(uri);
		}
		
	}
	
	public static AuthTokenDetailsURI getAuthTokenDetailsURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenDetailsURI(zaid, zuid, token);
	}
	
	/**
	 * Builds a URI with a null resource name through the private constructor below, and can only
	 * be reached from within this class.
	 */
	private static AuthTokenDetailsURI getAuthTokenDetailsURI(int dummy)
	{
		return new AuthTokenDetailsURI(dummy);
	}
	/**
	 * Same pattern as AppAccountAddressURI: a typed wrapper whose methods narrow the base class
	 * results, with a query string class that must stay the typed subclass.
	 */
	public static class AuthTokenDetailsURI extends URI
	{
		AuthTokenDetailsURI(Object zaid, Object zuid, Object token)
		{
			// There is no shorter public form, so token and the trailing AuthTokenDetails segment
			// are always part of the path.
			super("accounts", combine('/', "Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenDetails"));
		}
		
		/**
		 * The int argument only separates this signature from the others, and the resource name is
		 * left null.
		 */
		private AuthTokenDetailsURI(int dummy)
		{
			super("accounts", null);
		}	

		AuthTokenDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// AuthTokenDetailsURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AuthTokenDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails) super.GET();
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] GETS() throws ResourceException
		{
			// The array cast succeeds only if the base class built an array of exactly this
			// element type.
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) super.GETS();
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) super.next();
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) (AccountsProto.Account.User.AuthToken.AuthTokenDetails[]) super.previous();
		}
		
		public AuthTokenDetailsURI POST(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			URI uri = super.POST(authtokendetails);
			// The auth header is not kept by the rewrapping constructor, so it is set again here.
			return new AuthTokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AuthTokenDetailsURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			URI uri = super.PUT(authtokendetails);
			return new AuthTokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AuthTokenDetailsURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			URI uri = super.POSTONPUT(authtokendetails);
			return new AuthTokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.User.AuthToken.AuthTokenDetails POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails) super.POSTnGET(authtokendetails);
		}

		public AuthTokenDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthTokenDetailsURIQueryString(this, queryStr));
		}

		public AuthTokenDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AuthTokenDetailsURI setQueryString(AuthTokenDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AuthTokenDetailsURIQueryString getQueryString()
		{
			// Created on first access so the cast below always sees the typed subclass.
			if(!hasQueryString())
			{
				setQueryString(new AuthTokenDetailsURIQueryString(this));
			}
			return (AuthTokenDetailsURIQueryString) super.getQueryString();
		}
		
		public class AuthTokenDetailsURIQueryString extends QueryString
		{
			AuthTokenDetailsURI uri = null;
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public AuthTokenDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AuthTokenDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AuthTokenDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public AuthTokenDetailsURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AuthTokenDetailsURI(uri);
		}
		
	}
	
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenURI(zaid, zuid, token);
	}
	
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid)
	{
		return new AuthTokenURI(zaid, zuid);
	}
	/**
	 * Same pattern, and the two-argument constructor stops at the AuthToken segment with no token.
	 */
	public static class AuthTokenURI extends URI
	{

		AuthTokenURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "AuthToken", token));
		}
		
		AuthTokenURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "AuthToken"));
		}
		
		AuthTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// AuthTokenURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AuthTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.User.AuthToken GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken) super.GET();
		}
		
		public AccountsProto.Account.User.AuthToken[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken[]) (AccountsProto.Account.User.AuthToken[]) super.GETS();
		}
		
		public AccountsProto.Account.User.AuthToken[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken[]) (AccountsProto.Account.User.AuthToken[]) super.next();
		}
		
		public AccountsProto.Account.User.AuthToken[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken[]) (AccountsProto.Account.User.AuthToken[]) super.previous();
		}
		
		public AuthTokenURI POST(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			URI uri = super.POST(authtoken);
			// The auth header is set again because the rewrapping constructor does not keep it.
			return new AuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AuthTokenURI PUT(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			URI uri = super.PUT(authtoken);
			return new AuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AuthTokenURI POSTONPUT(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			URI uri = super.POSTONPUT(authtoken);
			return new AuthTokenURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.User.AuthToken POSTnGET(AccountsProto.Account.User.AuthToken authtoken) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken) super.POSTnGET(authtoken);
		}

		public AuthTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthTokenURIQueryString(this, queryStr));
		}

		public AuthTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AuthTokenURI setQueryString(AuthTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AuthTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AuthTokenURIQueryString(this));
			}
			return (AuthTokenURIQueryString) super.getQueryString();
		}
		
		public class AuthTokenURIQueryString extends QueryString
		{
			AuthTokenURI uri = null;
			public AuthTokenURIQueryString(AuthTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthTokenURIQueryString(AuthTokenURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public AuthTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AuthTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AuthTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public AuthTokenURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AuthTokenURI(uri);
		}
		
	}
	
	public static LocationURI getLocationURI(Object zaid, Object location_name_apl)
	{
		return new LocationURI(zaid, location_name_apl);
	}
	
	public static LocationURI getLocationURI(Object zaid)
	{
		return new LocationURI(zaid);
	}
	/**
	 * Same pattern, and the one-argument form stops at the Location segment.
	 */
	public static class LocationURI extends URI
	{

		LocationURI(Object zaid, Object location_name_apl)
		{
			super("accounts", combine('/', "Account", zaid, "Location", location_name_apl));
		}
		
		LocationURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "Location"));
		}
		
		LocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// LocationURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public LocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.Location GET() throws ResourceException
		{
			return (AccountsProto.Account.Location) super.GET();
		}
		
		public AccountsProto.Account.Location[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) (AccountsProto.Account.Location[]) super.GETS();
		}
		
		public AccountsProto.Account.Location[] next() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) (AccountsProto.Account.Location[]) super.next();
		}
		
		public AccountsProto.Account.Location[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Location[]) (AccountsProto.Account.Location[]) super.previous();
		}
		
		public LocationURI POST(AccountsProto.Account.Location location) throws ResourceException
		{
			URI uri = super.POST(location);
			// The auth header is set again because the rewrapping constructor does not keep it.
			return new LocationURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public LocationURI PUT(AccountsProto.Account.Location location) throws ResourceException
		{
			URI uri = super.PUT(location);
			return new LocationURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public LocationURI POSTONPUT(AccountsProto.Account.Location location) throws ResourceException
		{
			URI uri = super.POSTONPUT(location);
			return new LocationURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.Location POSTnGET(AccountsProto.Account.Location location) throws ResourceException
		{
			return (AccountsProto.Account.Location) super.POSTnGET(location);
		}

		public LocationURI setQueryString(String queryStr)
		{
			return setQueryString(new LocationURIQueryString(this, queryStr));
		}

		public LocationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public LocationURI setQueryString(LocationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public LocationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new LocationURIQueryString(this));
			}
			return (LocationURIQueryString) super.getQueryString();
		}
		
		public class LocationURIQueryString extends QueryString
		{
			LocationURI uri = null;
			public LocationURIQueryString(LocationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public LocationURIQueryString(LocationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public LocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public LocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public LocationURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public LocationURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new LocationURI(uri);
		}
		
	}
	
	public static AddressURI getAddressURI(Object zaid, Object zuid, Object address_type)
	{
		return new AddressURI(zaid, zuid, address_type);
	}
	
	public static AddressURI getAddressURI(Object zaid, Object zuid)
	{
		return new AddressURI(zaid, zuid);
	}
	/**
	 * Same pattern for a user's Address, where address_type is the last segment and can be left
	 * out.
	 */
	public static class AddressURI extends URI
	{

		AddressURI(Object zaid, Object zuid, Object address_type)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "Address", address_type));
		}
		
		AddressURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "Address"));
		}
		
		AddressURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the stored query string becomes
			// AddressURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}		
		
		public AccountsProto.Account.User.Address GET() throws ResourceException
		{
			return (AccountsProto.Account.User.Address) super.GET();
		}
		
		public AccountsProto.Account.User.Address[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[]) (AccountsProto.Account.User.Address[]) super.GETS();
		}
		
		public AccountsProto.Account.User.Address[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[]) (AccountsProto.Account.User.Address[]) super.next();
		}
		
		public AccountsProto.Account.User.Address[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[]) (AccountsProto.Account.User.Address[]) super.previous();
		}
		
		public AddressURI POST(AccountsProto.Account.User.Address address) throws ResourceException
		{
			URI uri = super.POST(address);
			// The auth header is set again because the rewrapping constructor does not keep it.
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
											
		public AddressURI PUT(AccountsProto.Account.User.Address address) throws ResourceException
		{
			URI uri = super.PUT(address);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}	
		
		public AddressURI POSTONPUT(AccountsProto.Account.User.Address address) throws ResourceException
		{
			URI uri = super.POSTONPUT(address);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}	
				
		public AccountsProto.Account.User.Address POSTnGET(AccountsProto.Account.User.Address address) throws ResourceException
		{
			return (AccountsProto.Account.User.Address) super.POSTnGET(address);
		}

		public AddressURI setQueryString(String queryStr)
		{
			return setQueryString(new AddressURIQueryString(this, queryStr));
		}

		public AddressURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AddressURI setQueryString(AddressURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AddressURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AddressURIQueryString(this));
			}
			return (AddressURIQueryString) super.getQueryString();
		}
		
		public class AddressURIQueryString extends QueryString
		{
			AddressURI uri = null;
			public AddressURIQueryString(AddressURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AddressURIQueryString(AddressURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			public AddressURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			public AddressURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AddressURI build()
			{
				return uri.setQueryString(this);
			}
		}
		
		/**
		 * The result gets no auth header from this object.
		 */
		public AddressURI getInstance(String href)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), href);
			return new AddressURI(uri);
		}
		
	}
	/**
	 * The four ids select one scope under one token of one user.
	 */
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object zaid, Object zuid, Object token, Object scope_id)
	{
		return new AuthTokenScopeURI(zaid, zuid, token, scope_id);
	}
	
	/**
	 * The same as the four-argument form but without scope_id.
	 */
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenScopeURI(zaid, zuid, token);
	}

	/**
	 * URI for the scopes of one auth token. The constructors are package-private, and no factory
	 * for this class appears in this file.
	 */
	public static  class AuthTokenScopeURI extends URI{
		AuthTokenScopeURI(Object zaid,Object zuid,Object token, Object scope_id){
			// Path arguments alternate between a fixed resource name and its key, running from
			// Account down to AuthTokenScope. The last key, scope_id, picks out a single scope.
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenScope", scope_id}));
		}
		AuthTokenScopeURI(Object zaid,Object zuid,Object token){
			// Leaves out the scope key, so this URI names the whole scope collection of the token.
			// Use it with GETS and POST.
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenScope"}));
		}
		/**
		 * Copies only the resource name, query string and representation. The auth header is not
		 * carried over, which is why POST, PUT and POSTONPUT set it again on the copy.
		 */
		AuthTokenScopeURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload. That overload rebuilds the query as this
			// class's typed query string, bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AuthTokenScopeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope GET() throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.GET();	
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] GETS() throws ResourceException{
			// An array cast checks the runtime array type. If the base returns a plain Object[]
			// rather than a scope array, this throws ClassCastException.
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.GETS();	
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] next() throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.next();	
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] previous() throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.previous();	
		}
		public AuthTokenScopeURI POST(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			URI uri=super.POST(m);
			// The URI returned by the base holds no auth header. Copying this URI's header lets
			// calls chained on the result use the same credentials.
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AuthTokenScopeURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			URI uri=super.PUT(m);
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AuthTokenScopeURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored message rather than its URI, unlike POST.
		 */
		public AccountsProto.Account.User.AuthToken.AuthTokenScope POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.POSTnGET(m);
		}
		public AuthTokenScopeURI setQueryString(String queryStr){
			// The argument's static type is the typed query string, so this resolves to the typed
			// overload. It does not call itself again.
			return setQueryString(new AuthTokenScopeURIQueryString(this,queryStr));
		}
		public AuthTokenScopeURI setQueryString(QueryString qs){
			// Goes through the text form so that any QueryString becomes this class's typed query
			// string. The cast in getQueryString depends on that.
			return setQueryString(qs.toString());
		}
		public AuthTokenScopeURI setQueryString(AuthTokenScopeURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public AuthTokenScopeURIQueryString getQueryString(){
			// Lazily attaches an empty typed query string, so callers can chain setLimit or
			// setCriteria without setting one first.
			if(!hasQueryString()){
				setQueryString(new AuthTokenScopeURIQueryString(this));
			}
			return (AuthTokenScopeURIQueryString)super.getQueryString();
		}
		/**
		 * The new URI gets no auth header here, unlike the URIs that POST and PUT return.
		 */
		public AuthTokenScopeURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthTokenScopeURI(uri);
		}
		/**
		 * Typed builder over the query string. It keeps its own reference to the URI it writes
		 * back to in build().
		 */
		public class AuthTokenScopeURIQueryString extends QueryString{
			AuthTokenScopeURI uri=null;
			public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri){
				super(uri);
				this.uri=uri;
			}
			public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public AuthTokenScopeURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AuthTokenScopeURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on its URI and returns that URI. Chains like
			 * getQueryString().setLimit(...).build() end back on the URI.
			 */
			public AuthTokenScopeURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * Factory for a single license entry. The constructors are package-private, so code outside
	 * the package has to use these methods.
	 */
	public static LicenseURI getLicenseURI(Object zaid,Object zaaid,Object license_attribute_key){
		return new LicenseURI(zaid, zaaid, license_attribute_key);
	}
	/**
	 * Leaves out the license key, so the URI names all licenses under the AppAccount zaaid.
	 */
	public static LicenseURI getLicenseURI(Object zaid,Object zaaid){
		return new LicenseURI(zaid, zaaid);
	}
	/**
	 * URI for licenses under Account zaid and AppAccount zaaid. Copying, auth-header handling and
	 * query-string typing work as in AuthTokenScopeURI.
	 */
	public static  class LicenseURI extends URI{
		LicenseURI(Object zaid,Object zaaid,Object license_attribute_key){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AppAccount", zaaid, "License", license_attribute_key}));
		}
		LicenseURI(Object zaid,Object zaaid){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AppAccount", zaaid, "License"}));
		}
		/**
		 * Carries no auth header. POST, PUT and POSTONPUT set it again after wrapping.
		 */
		LicenseURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public LicenseURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AppAccount.License GET() throws ResourceException{
			return (AccountsProto.Account.AppAccount.License)super.GET();	
		}
		public AccountsProto.Account.AppAccount.License[] GETS() throws ResourceException{
			// Fails with ClassCastException unless the base result is really a License array.
			return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.GETS();	
		}
		public AccountsProto.Account.AppAccount.License[] next() throws ResourceException{
			return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.next();	
		}
		public AccountsProto.Account.AppAccount.License[] previous() throws ResourceException{
			return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.previous();	
		}
		public LicenseURI POST(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			URI uri=super.POST(m);
			return new LicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public LicenseURI PUT(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			URI uri=super.PUT(m);
			return new LicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public LicenseURI POSTONPUT(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new LicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.License POSTnGET(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			return (AccountsProto.Account.AppAccount.License)super.POSTnGET(m);
		}
		public LicenseURI setQueryString(String queryStr){
			return setQueryString(new LicenseURIQueryString(this,queryStr));
		}
		/**
		 * Turns the text back into a LicenseURIQueryString, so the cast in getQueryString holds.
		 */
		public LicenseURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public LicenseURI setQueryString(LicenseURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public LicenseURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new LicenseURIQueryString(this));
			}
			return (LicenseURIQueryString)super.getQueryString();
		}
		public LicenseURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new LicenseURI(uri);
		}
		public class LicenseURIQueryString extends QueryString{
			LicenseURI uri=null;
			public LicenseURIQueryString(LicenseURI uri){
				super(uri);
				this.uri=uri;
			}
			public LicenseURIQueryString(LicenseURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public LicenseURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public LicenseURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public LicenseURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * email_id is the key of one contact. The two-argument form names every contact under the
	 * AccountKYC entry.
	 */
	public static AccountKYCContactURI getAccountKYCContactURI(Object zaid,Object zuid,Object email_id){
		return new AccountKYCContactURI(zaid, zuid, email_id);
	}
	public static AccountKYCContactURI getAccountKYCContactURI(Object zaid,Object zuid){
		return new AccountKYCContactURI(zaid, zuid);
	}
	/**
	 * URI for KYC contacts. Here zuid is the key of the AccountKYC segment, not of a User segment.
	 */
	public static  class AccountKYCContactURI extends URI{
		AccountKYCContactURI(Object zaid,Object zuid,Object email_id){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AccountKYC", zuid, "AccountKYCContact", email_id}));
		}
		AccountKYCContactURI(Object zaid,Object zuid){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AccountKYC", zuid, "AccountKYCContact"}));
		}
		/**
		 * Carries no auth header. The write methods set it again after wrapping.
		 */
		AccountKYCContactURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AccountKYCContactURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact GET() throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact)super.GET();	
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact[] GETS() throws ResourceException{
			// Fails with ClassCastException unless the base result is really an AccountKYCContact
			// array.
			return (AccountsProto.Account.AccountKYC.AccountKYCContact[])(AccountsProto.Account.AccountKYC.AccountKYCContact[])super.GETS();	
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact[] next() throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact[])(AccountsProto.Account.AccountKYC.AccountKYCContact[])super.next();	
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact[] previous() throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact[])(AccountsProto.Account.AccountKYC.AccountKYCContact[])super.previous();	
		}
		public AccountKYCContactURI POST(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			URI uri=super.POST(m);
			return new AccountKYCContactURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountKYCContactURI PUT(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			URI uri=super.PUT(m);
			return new AccountKYCContactURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountKYCContactURI POSTONPUT(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new AccountKYCContactURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact POSTnGET(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact)super.POSTnGET(m);
		}
		public AccountKYCContactURI setQueryString(String queryStr){
			return setQueryString(new AccountKYCContactURIQueryString(this,queryStr));
		}
		/**
		 * Turns the text back into this class's typed query string, so the cast in getQueryString
		 * holds.
		 */
		public AccountKYCContactURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public AccountKYCContactURI setQueryString(AccountKYCContactURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public AccountKYCContactURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new AccountKYCContactURIQueryString(this));
			}
			return (AccountKYCContactURIQueryString)super.getQueryString();
		}
		public AccountKYCContactURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountKYCContactURI(uri);
		}
		public class AccountKYCContactURIQueryString extends QueryString{
			AccountKYCContactURI uri=null;
			public AccountKYCContactURIQueryString(AccountKYCContactURI uri){
				super(uri);
				this.uri=uri;
			}
			public AccountKYCContactURIQueryString(AccountKYCContactURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public AccountKYCContactURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AccountKYCContactURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public AccountKYCContactURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * modified_time is the key of a single history entry. The two-argument form names the user's
	 * whole password history.
	 */
	public static PasswordHistoryURI getPasswordHistoryURI(Object zaid,Object zuid,Object modified_time){
		return new PasswordHistoryURI(zaid, zuid, modified_time);
	}
	public static PasswordHistoryURI getPasswordHistoryURI(Object zaid,Object zuid){
		return new PasswordHistoryURI(zaid, zuid);
	}
	/**
	 * URI for a user's password history. Copying and query-string typing work as in the other
	 * wrappers in this file.
	 */
	public static  class PasswordHistoryURI extends URI{
		PasswordHistoryURI(Object zaid,Object zuid,Object modified_time){
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "PasswordHistory", modified_time}));
		}
		PasswordHistoryURI(Object zaid,Object zuid){
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "PasswordHistory"}));
		}
		/**
		 * Carries no auth header. The write methods set it again after wrapping.
		 */
		PasswordHistoryURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public PasswordHistoryURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.User.PasswordHistory GET() throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory)super.GET();	
		}
		public AccountsProto.Account.User.PasswordHistory[] GETS() throws ResourceException{
			// Fails with ClassCastException unless the base result is really a PasswordHistory
			// array.
			return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.GETS();	
		}
		public AccountsProto.Account.User.PasswordHistory[] next() throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.next();	
		}
		public AccountsProto.Account.User.PasswordHistory[] previous() throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.previous();	
		}
		public PasswordHistoryURI POST(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			URI uri=super.POST(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		public PasswordHistoryURI PUT(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			URI uri=super.PUT(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		public PasswordHistoryURI POSTONPUT(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.PasswordHistory POSTnGET(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory)super.POSTnGET(m);
		}
		public PasswordHistoryURI setQueryString(String queryStr){
			return setQueryString(new PasswordHistoryURIQueryString(this,queryStr));
		}
		/**
		 * Turns the text back into a PasswordHistoryURIQueryString, so the cast in getQueryString
		 * holds.
		 */
		public PasswordHistoryURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public PasswordHistoryURI setQueryString(PasswordHistoryURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public PasswordHistoryURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new PasswordHistoryURIQueryString(this));
			}
			return (PasswordHistoryURIQueryString)super.getQueryString();
		}
		public PasswordHistoryURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new PasswordHistoryURI(uri);
		}
		public class PasswordHistoryURIQueryString extends QueryString{
			PasswordHistoryURI uri=null;
			public PasswordHistoryURIQueryString(PasswordHistoryURI uri){
				super(uri);
				this.uri=uri;
			}
			public PasswordHistoryURIQueryString(PasswordHistoryURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public PasswordHistoryURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public PasswordHistoryURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public PasswordHistoryURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * Three-argument form takes the group key group_id. The two-argument form leaves it out.
	 */
	public static UserTPSecretGroupURI getUserTPSecretGroupURI(Object zaid,Object zuid,Object group_id){
		return new UserTPSecretGroupURI(zaid, zuid, group_id);
	}
	public static UserTPSecretGroupURI getUserTPSecretGroupURI(Object zaid,Object zuid){
		return new UserTPSecretGroupURI(zaid, zuid);
	}
    /**
     * Typed URI for UserTPSecretGroup under an account user. Each request method casts the base
     * result to the matching AccountsProto type.
     */
    public static class UserTPSecretGroupURI extends URI
    {
        UserTPSecretGroupURI(Object zaid,Object zuid,Object group_id)
        {
            // Path segments go in a fixed order: account, user, the UserTPSecretGroup name, then
            // the group id. The two-argument constructor below drops only the group id.
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup",group_id}));
        }
        UserTPSecretGroupURI(Object zaid,Object zuid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup"}));
        }
        UserTPSecretGroupURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            // The cast selects the QueryString overload, so the other URI's query string is
            // rebuilt from its text as this class's type. The auth header of the given URI is not
            // carried over by this constructor.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserTPSecretGroupURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserTPSecretGroup GET() throws com.zoho.resource.ResourceException
        {
            // Throws ClassCastException if the response is not a UserTPSecretGroup message.
            return (AccountsProto.Account.User.UserTPSecretGroup)super.GET();
        }
        public AccountsProto.Account.User.UserTPSecretGroup[] GETS() throws com.zoho.resource.ResourceException
        {
            // Java checks array casts against the runtime component type. This throws
            // ClassCastException unless the base returns an array created as UserTPSecretGroup[],
            // not just an Object[] that holds such elements.
            return (AccountsProto.Account.User.UserTPSecretGroup[])(AccountsProto.Account.User.UserTPSecretGroup[])super.GETS();
        }
        public AccountsProto.Account.User.UserTPSecretGroup[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserTPSecretGroup[])(AccountsProto.Account.User.UserTPSecretGroup[])super.next();
        }
        public AccountsProto.Account.User.UserTPSecretGroup[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserTPSecretGroup[])(AccountsProto.Account.User.UserTPSecretGroup[])super.previous();
        }
        public UserTPSecretGroupURI POST(AccountsProto.Account.User.UserTPSecretGroup m) throws com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            // The base POST returns an untyped URI. It is wrapped again as this type and given
            // this URI's auth header, because the copy constructor does not take one.
            return (new UserTPSecretGroupURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public UserTPSecretGroupURI PUT(AccountsProto.Account.User.UserTPSecretGroup m) throws com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new UserTPSecretGroupURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public UserTPSecretGroupURI POSTONPUT(AccountsProto.Account.User.UserTPSecretGroup m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new UserTPSecretGroupURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        /**
         * Unlike POST, this returns the message itself rather than a URI, so there is no auth
         * header to copy.
         */
        public AccountsProto.Account.User.UserTPSecretGroup POSTnGET(AccountsProto.Account.User.UserTPSecretGroup m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.User.UserTPSecretGroup m1 = (AccountsProto.Account.User.UserTPSecretGroup)super.POSTnGET(m);
            return m1;
        }

        public UserTPSecretGroupURI setQueryString(String queryStr)
        {
            return setQueryString(new UserTPSecretGroupURIQueryString(this,queryStr));
        }
        /**
         * A query string of any other class is turned into text and parsed again, so only its
         * string form survives. This keeps every stored query string of the nested type that
         * getQueryString casts to.
         */
        public UserTPSecretGroupURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        /**
         * This overload must stay the most specific match for the typed query string. Without it,
         * the call in setQueryString(String) would resolve to the QueryString overload, which
         * turns it back into a String and recurses until the stack overflows.
         */
        public UserTPSecretGroupURI setQueryString(UserTPSecretGroupURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public UserTPSecretGroupURIQueryString getQueryString()
        {
            // Creates an empty typed query string on first access so the cast below has something
            // to cast. Within this class the base setter only ever receives the nested type.
            if(!hasQueryString()) { setQueryString(new UserTPSecretGroupURIQueryString(this)); }
            return(UserTPSecretGroupURIQueryString)super.getQueryString();
        }
        /**
         * Resolves selfUrl using this URI's REST and switched remote contexts, then wraps the
         * result as this type. This method sets no auth header on the result.
         */
        public UserTPSecretGroupURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(UserTPSecretGroupURI)(new UserTPSecretGroupURI((URI)uri));
        }

        public class UserTPSecretGroupURIQueryString extends QueryString
        {
            /**
             * build() sets the query string on this URI, not on the enclosing instance. The two
             * are the same when the query string is created through the enclosing URI's own
             * methods.
             */
            UserTPSecretGroupURI uri=null;
            public UserTPSecretGroupURIQueryString(UserTPSecretGroupURI uri)
            {
                super(uri); this.uri=uri;
            }
            public UserTPSecretGroupURIQueryString(UserTPSecretGroupURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            /**
             * Returns this so the setters chain into build(), e.g.
             * uri.getQueryString().setLimit(0, 10).setCriteria(c).build().
             */
            public UserTPSecretGroupURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public UserTPSecretGroupURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            /**
             * Passes this object as the typed query string, so the direct overload is used and
             * nothing is parsed again.
             */
            public UserTPSecretGroupURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Takes zid as the last path segment. The two-argument overload below leaves it out.
     */
    public static ManagedDeviceUsersURI getManagedDeviceUsersURI(Object zaid,Object api_token,Object zid)
    {
        return new ManagedDeviceUsersURI(zaid,api_token,zid);
    }
    public static ManagedDeviceUsersURI getManagedDeviceUsersURI(Object zaid,Object api_token)
    {
        return new ManagedDeviceUsersURI(zaid,api_token);
    }
    /**
     * Same pattern for ManagedDeviceUsers, with api_token as a path segment under ManagedDevice
     * and zid as the optional last segment.
     */
    public static class ManagedDeviceUsersURI extends URI
    {
        ManagedDeviceUsersURI(Object zaid,Object api_token,Object zid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"ManagedDevice",api_token,"ManagedDeviceUsers",
            zid}));
        }
        ManagedDeviceUsersURI(Object zaid,Object api_token)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"ManagedDevice",api_token,"ManagedDeviceUsers"}
            ));
        }
        ManagedDeviceUsersURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public ManagedDeviceUsersURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers GET() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers)super.GET();
        }
        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] GETS() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[])(AccountsProto.Account
            .ManagedDevice.ManagedDeviceUsers[])super.GETS();
        }
        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[])(AccountsProto.Account
            .ManagedDevice.ManagedDeviceUsers[])super.next();
        }
        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[])(AccountsProto.Account
            .ManagedDevice.ManagedDeviceUsers[])super.previous();
        }
        public ManagedDeviceUsersURI POST(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            return (new ManagedDeviceUsersURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public ManagedDeviceUsersURI PUT(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new ManagedDeviceUsersURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public ManagedDeviceUsersURI POSTONPUT(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new ManagedDeviceUsersURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers POSTnGET(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m1 = (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers)super.POSTnGET(m);
            return m1;
        }

        public ManagedDeviceUsersURI setQueryString(String queryStr)
        {
            return setQueryString(new ManagedDeviceUsersURIQueryString(this,queryStr));
        }
        /**
         * Same text round trip as in UserTPSecretGroupURI: only the string form of a foreign query
         * string is kept.
         */
        public ManagedDeviceUsersURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public ManagedDeviceUsersURI setQueryString(ManagedDeviceUsersURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public ManagedDeviceUsersURIQueryString getQueryString()
        {
            if(!hasQueryString()) { setQueryString(new ManagedDeviceUsersURIQueryString(this)); }
            return(ManagedDeviceUsersURIQueryString)super.getQueryString();
        }
        public ManagedDeviceUsersURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(ManagedDeviceUsersURI)(new ManagedDeviceUsersURI((URI)uri));
        }

        public class ManagedDeviceUsersURIQueryString extends QueryString
        {
            ManagedDeviceUsersURI uri=null;
            public ManagedDeviceUsersURIQueryString(ManagedDeviceUsersURI uri)
            {
                super(uri); this.uri=uri;
            }
            public ManagedDeviceUsersURIQueryString(ManagedDeviceUsersURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            public ManagedDeviceUsersURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public ManagedDeviceUsersURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            public ManagedDeviceUsersURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    public static UserGDPRDetailsURI getUserGDPRDetailsURI(Object zaid,Object zuid)
    {
        return new UserGDPRDetailsURI(zaid,zuid);
    }
    /**
     * Private. Passes its ignored int on to the constructor that sets no resource name.
     */
    private static UserGDPRDetailsURI getUserGDPRDetailsURI(int dummy)
    {
        return new UserGDPRDetailsURI(dummy);
    }
    /**
     * UserGDPRDetails has only an account-and-user path. No constructor takes a further id
     * segment.
     */
    public static class UserGDPRDetailsURI extends URI
    {
        UserGDPRDetailsURI(Object zaid,Object zuid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserGDPRDetails"}));
        }
        /**
         * The int value is ignored. It only selects this overload, which passes a null resource
         * name.
         */
        private UserGDPRDetailsURI(int dummy)
        {
            super("accounts",null);
        }
        UserGDPRDetailsURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserGDPRDetailsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserGDPRDetails GET() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails)super.GET();
        }
        public AccountsProto.Account.User.UserGDPRDetails[] GETS() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User
            .UserGDPRDetails[])super.GETS();
        }
        public AccountsProto.Account.User.UserGDPRDetails[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User
            .UserGDPRDetails[])super.next();
        }
        public AccountsProto.Account.User.UserGDPRDetails[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User
            .UserGDPRDetails[])super.previous();
        }
        public UserGDPRDetailsURI POST(AccountsProto.Account.User.UserGDPRDetails m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            return (new UserGDPRDetailsURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public UserGDPRDetailsURI PUT(AccountsProto.Account.User.UserGDPRDetails m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new UserGDPRDetailsURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public UserGDPRDetailsURI POSTONPUT(AccountsProto.Account.User.UserGDPRDetails m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new UserGDPRDetailsURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserGDPRDetails POSTnGET(AccountsProto.Account.User.UserGDPRDetails m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.User.UserGDPRDetails m1 = (AccountsProto.Account.User.UserGDPRDetails)super.POSTnGET(m);
            return m1;
        }

        public UserGDPRDetailsURI setQueryString(String queryStr)
        {
            return setQueryString(new UserGDPRDetailsURIQueryString(this,queryStr));
        }
        public UserGDPRDetailsURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public UserGDPRDetailsURI setQueryString(UserGDPRDetailsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public UserGDPRDetailsURIQueryString getQueryString()
        {
            if(!hasQueryString()) { setQueryString(new UserGDPRDetailsURIQueryString(this)); }
            return(UserGDPRDetailsURIQueryString)super.getQueryString();
        }
        public UserGDPRDetailsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(UserGDPRDetailsURI)(new UserGDPRDetailsURI((URI)uri));
        }

        public class UserGDPRDetailsURIQueryString extends QueryString
        {
            UserGDPRDetailsURI uri=null;
            public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri)
            {
                super(uri); this.uri=uri;
            }
            public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            public UserGDPRDetailsURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public UserGDPRDetailsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            public UserGDPRDetailsURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    public static UserThirdPartySecretKeysURI getUserThirdPartySecretKeysURI(Object zaid,Object zuid,Object
     app_secret)
    {
        return new UserThirdPartySecretKeysURI(zaid,zuid,app_secret);
    }
    public static UserThirdPartySecretKeysURI getUserThirdPartySecretKeysURI(Object zaid,Object zuid)
    {
        return new UserThirdPartySecretKeysURI(zaid,zuid);
    }
    /**
     * Same pattern as UserTPSecretGroupURI, with app_secret as the optional last path segment.
     */
    public static class UserThirdPartySecretKeysURI extends URI
    {
        UserThirdPartySecretKeysURI(Object zaid,Object zuid,Object app_secret)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserThirdPartySecretKeys",
            app_secret}));
        }
        UserThirdPartySecretKeysURI(Object zaid,Object zuid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserThirdPartySecretKeys"}));
        }
        /**
         * Copies only the resource name, query string and representation. Callers such as POST add
         * the auth header afterwards.
         */
        UserThirdPartySecretKeysURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserThirdPartySecretKeysURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserThirdPartySecretKeys GET() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys)super.GET();
        }
        public AccountsProto.Account.User.UserThirdPartySecretKeys[] GETS() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys[])(AccountsProto.Account
            .User.UserThirdPartySecretKeys[])super.GETS();
        }
        public AccountsProto.Account.User.UserThirdPartySecretKeys[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys[])(AccountsProto.Account
            .User.UserThirdPartySecretKeys[])super.next();
        }
        public AccountsProto.Account.User.UserThirdPartySecretKeys[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys[])(AccountsProto.Account
            .User.UserThirdPartySecretKeys[])super.previous();
        }
        public UserThirdPartySecretKeysURI POST(AccountsProto.Account.User.UserThirdPartySecretKeys m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            return (new UserThirdPartySecretKeysURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public UserThirdPartySecretKeysURI PUT(AccountsProto.Account.User.UserThirdPartySecretKeys m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new UserThirdPartySecretKeysURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public UserThirdPartySecretKeysURI POSTONPUT(AccountsProto.Account.User.UserThirdPartySecretKeys m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new UserThirdPartySecretKeysURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserThirdPartySecretKeys POSTnGET(AccountsProto.Account.User.UserThirdPartySecretKeys m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.User.UserThirdPartySecretKeys m1 = (AccountsProto.Account.User.UserThirdPartySecretKeys)super.POSTnGET(m);
            return m1;
        }

        public UserThirdPartySecretKeysURI setQueryString(String queryStr)
        {
            return setQueryString(new UserThirdPartySecretKeysURIQueryString(this,queryStr));
        }
        public UserThirdPartySecretKeysURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public UserThirdPartySecretKeysURI setQueryString(UserThirdPartySecretKeysURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public UserThirdPartySecretKeysURIQueryString getQueryString()
        {
            if(!hasQueryString()) { setQueryString(new UserThirdPartySecretKeysURIQueryString(this)); }
            return(UserThirdPartySecretKeysURIQueryString)super.getQueryString();
        }
        public UserThirdPartySecretKeysURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(UserThirdPartySecretKeysURI)(new UserThirdPartySecretKeysURI((URI)uri));
        }

        public class UserThirdPartySecretKeysURIQueryString extends QueryString
        {
            UserThirdPartySecretKeysURI uri=null;
            public UserThirdPartySecretKeysURIQueryString(UserThirdPartySecretKeysURI uri)
            {
                super(uri); this.uri=uri;
            }
            public UserThirdPartySecretKeysURIQueryString(UserThirdPartySecretKeysURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            public UserThirdPartySecretKeysURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public UserThirdPartySecretKeysURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            public UserThirdPartySecretKeysURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-argument overload below leaves out secret_key.
     */
    public static AcpSecretURI getAcpSecretURI(Object zaid,Object zaaid,Object acp_id,Object secret_key)
    {
        return new AcpSecretURI(zaid,zaaid,acp_id,secret_key);
    }
    public static AcpSecretURI getAcpSecretURI(Object zaid,Object zaaid,Object acp_id)
    {
        return new AcpSecretURI(zaid,zaaid,acp_id);
    }

	/**
	 * This is a typed URI for AcpSecret resources under the "accounts" service. Each override
	 * narrows the return type, so results need no casts and calls can be chained.
	 */
	public static class AcpSecretURI extends URI
	{
		
		
		
		/**
		 * The path points to one secret; zaid 5, zaaid 7, acp_id 9 and secret_key k give
		 * Account/5/AppAccount/7/ACP/9/AcpSecret/k.
		 */
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id, Object secret_key)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"AcpSecret",secret_key}));
		}
		
		/**
		 * With no key the path names the AcpSecret collection, e.g.
		 * Account/5/AppAccount/7/ACP/9/AcpSecret. Use this form for GETS, next, previous and POST.
		 */
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id,"AcpSecret"}));
		}		
		
		/**
		 * This rewraps a URI returned by the base operations. The auth header is not copied here.
		 */
		AcpSecretURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// This goes through the setQueryString(QueryString) overload, so the source's query
			// string is rebuilt from its text as a new object bound to this URI. The source URI's
			// query string object is not attached here.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AcpSecretURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret) super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] GETS() throws ResourceException
		{
			// The cast succeeds only if the base returns an array whose runtime type is
			// AcpSecret[]. An Object[] would throw ClassCastException even if every element
			// matched.
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) (AccountsProto.Account.AppAccount.ACP.AcpSecret[]) super.previous();
		}
		
		public AcpSecretURI POST(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The wrapping constructor copies only the name, query string and representation, so
			// the auth header is set again here. Otherwise the returned URI would carry no
			// credentials for follow-up calls.
			return new AcpSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AcpSecretURI PUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AcpSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AcpSecretURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AcpSecretURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the stored entity itself instead of a URI pointing to it.
		 */
		public AccountsProto.Account.AppAccount.ACP.AcpSecret POSTnGET(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret) super.POSTnGET(m);
		}
		
		@Override
		public AcpSecretURI setQueryString(String qs) {
			return setQueryString(new AcpSecretURIQueryString(this,qs));
		}
		
		@Override
		public AcpSecretURI setQueryString(QueryString qs) {
			// Rewrapping through the string form makes every stored query string an
			// AcpSecretURIQueryString bound to this URI. The cast in getQueryString relies on
			// that, so a setter that stored a plain QueryString would make it throw
			// ClassCastException.
			return setQueryString(qs.toString());
		}
		
		public AcpSecretURI setQueryString(AcpSecretURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AcpSecretURIQueryString getQueryString()
		{
			// A query string is created on first access, so getQueryString().setLimit(...).build()
			// works on a fresh URI. Calling it for a read also attaches an empty query string to
			// the URI.
			if(!hasQueryString()) {
				setQueryString(new AcpSecretURIQueryString(this));
			}
			return (AcpSecretURIQueryString) super.getQueryString();
		}
		
		public AcpSecretURI getInstance(String path)
		{
			// The base result is rewrapped to keep the typed return values. Unlike POST and PUT,
			// no auth header is set on the returned URI, so callers must set one before using it.
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new AcpSecretURI(uri);
		}
		
		/**
		 * This is an inner class, so each instance is tied to an enclosing AcpSecretURI as well as
		 * the one passed in.
		 */
		public class AcpSecretURIQueryString extends QueryString
		{
			/**
			 * This is the URI build() attaches to. Both constructors set it, so it is only null if
			 * reassigned.
			 */
			AcpSecretURI uri=null;
			
			public  AcpSecretURIQueryString(AcpSecretURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public AcpSecretURIQueryString(AcpSecretURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public AcpSecretURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public AcpSecretURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public AcpSecretURI build()
			{
				// This attaches this query string to the owning URI and returns that URI, closing
				// a chain that starts at getQueryString(). A query string made with the
				// constructor has no effect until build() is called.
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * This builds Account/<zaid>/User/<zuid>/Preference, e.g. zaid 5 and zuid 8 give
	 * Account/5/User/8/Preference. There is no per-item id.
	 */
	public static PreferenceURI getPreferenceURI(Object zaid, Object zuid)
	{
		return new PreferenceURI(zaid, zuid);
	}
	
	/**
	 * This gives a PreferenceURI with a null resource name; the int only selects the constructor.
	 */
	private static PreferenceURI getPreferenceURI(int dummy) 
	{
		return new PreferenceURI(dummy);
	}

	/**
	 * This is the typed URI for a user's Preference resource. It follows the same chaining and
	 * rewrapping rules as AcpSecretURI.
	 */
	public static class PreferenceURI extends URI
	{
		
		
		
		PreferenceURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"Preference"}));
		}
		
		// Placeholder instance without a resource name; the argument is ignored
		private PreferenceURI(int dummy) 
		{
			super("accounts", null);
		}
		
		/**
		 * The auth header is not copied; POST, PUT and POSTONPUT set it again after wrapping.
		 */
		PreferenceURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public PreferenceURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.Preference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.Preference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference[]) (AccountsProto.Account.User.Preference[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.Preference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference[]) (AccountsProto.Account.User.Preference[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.Preference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Preference[]) (AccountsProto.Account.User.Preference[]) super.previous();
		}
		
		public PreferenceURI POST(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new PreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public PreferenceURI PUT(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new PreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public PreferenceURI POSTONPUT(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new PreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.Preference POSTnGET(AccountsProto.Account.User.Preference m) throws ResourceException
		{
			return (AccountsProto.Account.User.Preference) super.POSTnGET(m);
		}
		
		@Override
		public PreferenceURI setQueryString(String qs) {
			return setQueryString(new PreferenceURIQueryString(this,qs));
		}
		
		@Override
		public PreferenceURI setQueryString(QueryString qs) {
			// Going through the string keeps the stored query string a PreferenceURIQueryString,
			// which getQueryString casts to.
			return setQueryString(qs.toString());
		}
		
		public PreferenceURI setQueryString(PreferenceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public PreferenceURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new PreferenceURIQueryString(this));
			}
			return (PreferenceURIQueryString) super.getQueryString();
		}
		
		public PreferenceURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new PreferenceURI(uri);
		}
		
		public class PreferenceURIQueryString extends QueryString
		{
			PreferenceURI uri=null;
			
			public  PreferenceURIQueryString(PreferenceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public PreferenceURIQueryString(PreferenceURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public PreferenceURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public PreferenceURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public PreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * This addresses a single code: zaid 5, zuid 8 and vcid 3 give
	 * Account/5/User/8/UserVerificationCode/3.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
	{
		return new UserVerificationCodeURI(zaid, zuid, vcid);
	}
	
	/**
	 * Without vcid the URI names the user's UserVerificationCode collection.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid)
	{
		return new UserVerificationCodeURI(zaid, zuid);
	}

	/**
	 * This is the typed URI for a user's verification codes, with the same auth-header and
	 * query-string rules as AcpSecretURI.
	 */
	public static class UserVerificationCodeURI extends URI
	{
		
		
		
		UserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserVerificationCode",vcid}));
		}
		
		UserVerificationCodeURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserVerificationCode"}));
		}		
		
		UserVerificationCodeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserVerificationCodeURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode[]) (AccountsProto.Account.User.UserVerificationCode[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode[]) (AccountsProto.Account.User.UserVerificationCode[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserVerificationCode[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode[]) (AccountsProto.Account.User.UserVerificationCode[]) super.previous();
		}
		
		public UserVerificationCodeURI POST(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserVerificationCodeURI PUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserVerificationCodeURI POSTONPUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserVerificationCode POSTnGET(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserVerificationCode) super.POSTnGET(m);
		}
		
		@Override
		public UserVerificationCodeURI setQueryString(String qs) {
			return setQueryString(new UserVerificationCodeURIQueryString(this,qs));
		}
		
		@Override
		public UserVerificationCodeURI setQueryString(QueryString qs) {
			// Text round-trip so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public UserVerificationCodeURI setQueryString(UserVerificationCodeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public UserVerificationCodeURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new UserVerificationCodeURIQueryString(this));
			}
			return (UserVerificationCodeURIQueryString) super.getQueryString();
		}
		
		public UserVerificationCodeURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new UserVerificationCodeURI(uri);
		}
		
		public class UserVerificationCodeURIQueryString extends QueryString
		{
			UserVerificationCodeURI uri=null;
			
			public  UserVerificationCodeURIQueryString(UserVerificationCodeURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public UserVerificationCodeURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public UserVerificationCodeURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public UserVerificationCodeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * The automation segment takes automation_name as given, e.g.
	 * Account/5/Automation/welcome/EmailAction/2.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name, Object email_action_id)
	{
		return new EmailActionURI(zaid, automation_name, email_action_id);
	}
	
	/**
	 * The collection form ends at EmailAction and is used for listing and POST.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name)
	{
		return new EmailActionURI(zaid, automation_name);
	}

	/**
	 * This is the typed URI for email actions of an automation, with the same rules as
	 * AcpSecretURI.
	 */
	public static class EmailActionURI extends URI
	{
		
		
		
		EmailActionURI(Object zaid, Object automation_name, Object email_action_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"EmailAction",email_action_id}));
		}
		
		EmailActionURI(Object zaid, Object automation_name)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"Automation",automation_name,"EmailAction"}));
		}		
		
		EmailActionURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public EmailActionURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction GET() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction) super.GET();
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction[]) (AccountsProto.Account.Automation.EmailAction[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction[] next() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction[]) (AccountsProto.Account.Automation.EmailAction[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.Automation.EmailAction[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction[]) (AccountsProto.Account.Automation.EmailAction[]) super.previous();
		}
		
		public EmailActionURI POST(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new EmailActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public EmailActionURI PUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new EmailActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public EmailActionURI POSTONPUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new EmailActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.EmailAction POSTnGET(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
		{
			return (AccountsProto.Account.Automation.EmailAction) super.POSTnGET(m);
		}
		
		@Override
		public EmailActionURI setQueryString(String qs) {
			return setQueryString(new EmailActionURIQueryString(this,qs));
		}
		
		@Override
		public EmailActionURI setQueryString(QueryString qs) {
			// Text round-trip so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public EmailActionURI setQueryString(EmailActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public EmailActionURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new EmailActionURIQueryString(this));
			}
			return (EmailActionURIQueryString) super.getQueryString();
		}
		
		public EmailActionURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new EmailActionURI(uri);
		}
		
		public class EmailActionURIQueryString extends QueryString
		{
			EmailActionURI uri=null;
			
			public  EmailActionURIQueryString(EmailActionURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public EmailActionURIQueryString(EmailActionURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public EmailActionURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public EmailActionURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public EmailActionURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	
	
	
	/**
	 * This addresses one app password: Account/5/User/8/AppPassword/4 for password_id 4.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid, Object password_id)
	{
		return new AppPasswordURI(zaid, zuid, password_id);
	}
	
	/**
	 * The collection form ends at AppPassword and is used for listing and POST.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid)
	{
		return new AppPasswordURI(zaid, zuid);
	}

	/**
	 * This is the typed URI for a user's app passwords, with the same auth-header and query-string
	 * rules as AcpSecretURI.
	 */
	public static class AppPasswordURI extends URI
	{
		
		
		
		AppPasswordURI(Object zaid, Object zuid, Object password_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"AppPassword",password_id}));
		}
		
		AppPasswordURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"AppPassword"}));
		}		
		
		AppPasswordURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AppPasswordURI setAuthHeader(AuthHeader authHeader) {
			
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[]) (AccountsProto.Account.User.AppPassword[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[]) (AccountsProto.Account.User.AppPassword[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.AppPassword[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[]) (AccountsProto.Account.User.AppPassword[]) super.previous();
		}
		
		public AppPasswordURI POST(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The auth header is set again because the wrapping constructor does not copy it.
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppPasswordURI PUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppPasswordURI POSTONPUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.AppPassword POSTnGET(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword) super.POSTnGET(m);
		}
		
		@Override
		public AppPasswordURI setQueryString(String qs) {
			return setQueryString(new AppPasswordURIQueryString(this,qs));
		}
		
		@Override
		public AppPasswordURI setQueryString(QueryString qs) {
			// Text round-trip so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}
		
		public AppPasswordURI setQueryString(AppPasswordURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AppPasswordURIQueryString getQueryString()
		{
			if(!hasQueryString()) {
				setQueryString(new AppPasswordURIQueryString(this));
			}
			return (AppPasswordURIQueryString) super.getQueryString();
		}
		
		public AppPasswordURI getInstance(String path)
		{
			URI uri=getInstance(getRESTContext(), getSwitchedRemoteContext(), path);
			return new AppPasswordURI(uri);
		}
		
		public class AppPasswordURIQueryString extends QueryString
		{
			AppPasswordURI uri=null;
			
			public  AppPasswordURIQueryString(AppPasswordURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			
			public AppPasswordURIQueryString(AppPasswordURI uri, String qs) 
			{
				super(uri, qs);
				this.uri=uri;
			}
			
			@Override
			public AppPasswordURIQueryString setLimit(int startindex, int range)
			{
				super.setLimit(startindex, range);
				return this;
			}
			
			@Override
			public AppPasswordURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			
			@Override
			public AppPasswordURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Entry URI
	 * 
	 */
	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token, Object base_domain_token) {
		// Addresses a single UserBaseDomainToken by its id.
		return new UserBaseDomainTokenURI(zaid, zuid, token, base_domain_token);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token) {
		// Leaves out base_domain_token, so the URI addresses the collection.
		return new UserBaseDomainTokenURI(zaid, zuid, token);
	}
	
	
	/**
	 * URI class for the UserBaseDomainToken resource under Account/User/UserAllDomainsToken.
	 *
	 */
	public static class UserBaseDomainTokenURI extends URI {

		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token, Object base_domain_token) {
			// Segments alternate between a fixed resource name and its id. For example, zaid 10,
			// zuid 20, token 30 and base_domain_token 40 give
			// Account/10/User/20/UserAllDomainsToken/30/UserBaseDomainToken/40.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserBaseDomainToken", base_domain_token }));
		}
		
		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token) {
			// Without the last id the path ends at the UserBaseDomainToken name, so it addresses
			// the collection rather than one entry.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserBaseDomainToken" }));
		}
		
		UserBaseDomainTokenURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Going through the QueryString overload turns the source's query into text and parses
			// it again into this class's own query string, whose uri field is this new object.
			// build() on it then returns this URI, not the source. A null query string here throws
			// NullPointerException inside setQueryString(QueryString).
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return UserBaseDomainTokenURI URLObject with AuthHeader set
		 */
		@Override
		public UserBaseDomainTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserBaseDomainToken</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserBaseDomainToken[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] GETS() throws ResourceException {
			// The cast needs the base call to return an array created with this element type. A
			// plain Object[] would throw ClassCastException.
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>UserBaseDomainToken[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>UserBaseDomainToken[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m UserBaseDomainToken object
		 * @return UserBaseDomainTokenURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public UserBaseDomainTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header over, so it is copied here.
			// Calls on the returned URI then use the same credentials as this one.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m UserBaseDomainToken object
		 * @return UserBaseDomainTokenURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public UserBaseDomainTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.PUT(m);
			// As with POST, the auth header is copied onto the wrapper built from the returned
			// URI.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m UserBaseDomainToken object 
		 * @return UserBaseDomainTokenURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public UserBaseDomainTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			// The auth header is copied for the same reason as in POST.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m UserBaseDomainToken object
		 * @return UserBaseDomainToken newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			// Unlike POST, this returns the resulting resource itself, not a URI for it.
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return UserBaseDomainTokenURI this object with the query string set
		 */
		@Override
		public UserBaseDomainTokenURI setQueryString(String queryStr) {
			// Parses the text into a query string bound to this URI, then stores it through the
			// typed overload.
			return setQueryString(new UserBaseDomainTokenURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return UserBaseDomainTokenURI this object with the query string set
		 */
		@Override
		public UserBaseDomainTokenURI setQueryString(QueryString qs) {
			// Converting to text and parsing again means the stored query string is always a
			// UserBaseDomainTokenURIQueryString bound to this URI. The cast in getQueryString
			// depends on that. A null qs throws NullPointerException.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given UserBaseDomainTokenURIQueryString
		 * @param qs UserBaseDomainTokenURIQueryString Object
		 * @return UserBaseDomainTokenURI this object with the query string set
		 */
		public UserBaseDomainTokenURI setQueryString(UserBaseDomainTokenURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current UserBaseDomainTokenURI object, creating an empty one if none is set
		 * @return UserBaseDomainTokenURIQueryString UserBaseDomainTokenURIQueryString object set to the UserBaseDomainTokenURI object 
		 */
		@Override
		public UserBaseDomainTokenURIQueryString getQueryString() {
			// Lazily attaches an empty typed query string, so callers can chain setters on the
			// result without a null check.
			if (!hasQueryString()) {
				setQueryString(new UserBaseDomainTokenURIQueryString(this));
			}
			// This cast cannot fail for values set through this class. Every setQueryString
			// overload ends in the typed one, and the branch above stores a typed instance.
			return (UserBaseDomainTokenURIQueryString) super.getQueryString();
		}
		
		// Creates a UserBaseDomainTokenURI from a self URL
		public UserBaseDomainTokenURI getInstance(String selfUrl) {	
			// The new object shares this object's REST context and switched remote context. Unlike
			// the results of POST and PUT, it gets no auth header here.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new UserBaseDomainTokenURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class UserBaseDomainTokenURIQueryString extends QueryString {
			/**
			 * This is the URI that build() attaches the query string to and returns. It need not
			 * be the enclosing instance. Inside this class it is always created with this, so the
			 * two match.
			 */
			UserBaseDomainTokenURI uri = null;
			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return UserBaseDomainTokenURIQueryString UserBaseDomainTokenURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public UserBaseDomainTokenURIQueryString setLimit(int startIndex, int count) {
				// Returns this typed object instead of the base type so setLimit can be chained
				// with setCriteria and build.
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return UserBaseDomainTokenURIQueryString Object with Criteria
			 */
			@Override
			public UserBaseDomainTokenURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the UserBaseDomainTokenURI Object 
			 * @return UserBaseDomainTokenURI Object with URI and QueryString set
			 */
			@Override
			public UserBaseDomainTokenURI build() {
				// The static type of this is the typed query string, so the typed overload is
				// chosen and this object is stored as it is, without the text round trip. It
				// returns the URI given to the constructor, which allows chains such as
				// getQueryString().setLimit(0, 20).build().GETS().
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name, Object url_action_id) {
		return new NotifyActionURI(zaid, automation_name, url_action_id);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name) {
		return new NotifyActionURI(zaid, automation_name);
	}
	
	
	/**
	 * URI class for the NotifyAction resource under Account/Automation.
	 *
	 */
	public static class NotifyActionURI extends URI {

		NotifyActionURI(Object zaid, Object automation_name, Object url_action_id) {
			// For example, zaid 10, automation_name 20 and url_action_id 30 give
			// Account/10/Automation/20/NotifyAction/30.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "NotifyAction", url_action_id }));
		}
		
		NotifyActionURI(Object zaid, Object automation_name) {
			// Without url_action_id the path ends at NotifyAction and addresses the collection.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "NotifyAction" }));
		}
		
		NotifyActionURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-parses the source's query into a NotifyActionURIQueryString bound to this object,
			// so build() returns this URI. A null query string throws NullPointerException.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return NotifyActionURI URLObject with AuthHeader set
		 */
		@Override
		public NotifyActionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>NotifyAction</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>NotifyAction[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[]) (AccountsProto.Account.Automation.NotifyAction[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>NotifyAction[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[]) (AccountsProto.Account.Automation.NotifyAction[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>NotifyAction[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[]) (AccountsProto.Account.Automation.NotifyAction[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m NotifyAction object
		 * @return NotifyActionURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public NotifyActionURI POST(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header, so it is copied from this
			// object.
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m NotifyAction object
		 * @return NotifyActionURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public NotifyActionURI PUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m NotifyAction object 
		 * @return NotifyActionURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public NotifyActionURI POSTONPUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m NotifyAction object
		 * @return NotifyAction newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.Automation.NotifyAction POSTnGET(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return NotifyActionURI this object with the query string set
		 */
		@Override
		public NotifyActionURI setQueryString(String queryStr) {
			return setQueryString(new NotifyActionURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return NotifyActionURI this object with the query string set
		 */
		@Override
		public NotifyActionURI setQueryString(QueryString qs) {
			// The text round trip keeps the stored query string of the typed subclass that
			// getQueryString casts to.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given NotifyActionURIQueryString
		 * @param qs NotifyActionURIQueryString Object
		 * @return NotifyActionURI this object with the query string set
		 */
		public NotifyActionURI setQueryString(NotifyActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current NotifyActionURI object, creating an empty one if none is set
		 * @return NotifyActionURIQueryString NotifyActionURIQueryString object set to the NotifyActionURI object 
		 */
		@Override
		public NotifyActionURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new NotifyActionURIQueryString(this));
			}
			// This cast holds because every setter here stores a NotifyActionURIQueryString.
			return (NotifyActionURIQueryString) super.getQueryString();
		}
		
		// Creates a NotifyActionURI from a self URL
		public NotifyActionURI getInstance(String selfUrl) {	
			// Shares this object's contexts, but no auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new NotifyActionURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class NotifyActionURIQueryString extends QueryString {
			NotifyActionURI uri = null;
			public NotifyActionURIQueryString(NotifyActionURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public NotifyActionURIQueryString(NotifyActionURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return NotifyActionURIQueryString NotifyActionURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public NotifyActionURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return NotifyActionURIQueryString Object with Criteria
			 */
			@Override
			public NotifyActionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the NotifyActionURI Object 
			 * @return NotifyActionURI Object with URI and QueryString set
			 */
			@Override
			public NotifyActionURI build() {
				// Resolves to the typed overload and returns the URI this query string was built
				// with.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type, Object config_name) {
		return new AppAccountConfigurationURI(zaid, zaaid, sub_service_type, config_name);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AppAccountConfigurationURI(zaid, zaaid, sub_service_type);
	}
	
	
	/**
	 * URI class for the AppAccountConfiguration resource under Account/AppAccount/AppAccountService.
	 *
	 */
	public static class AppAccountConfigurationURI extends URI {

		AppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type, Object config_name) {
			// For example, zaid 10, zaaid 20, sub_service_type 30 and config_name 40 give
			// Account/10/AppAccount/20/AppAccountService/30/AppAccountConfiguration/40.
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountConfiguration", config_name }));
		}
		
		AppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type) {
			// Without config_name the path ends at AppAccountConfiguration and addresses the
			// collection.
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountConfiguration" }));
		}
		
		AppAccountConfigurationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-parses into an AppAccountConfigurationURIQueryString owned by this object. A null
			// query string throws NullPointerException.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return AppAccountConfigurationURI URLObject with AuthHeader set
		 */
		@Override
		public AppAccountConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>AppAccountConfiguration</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>AppAccountConfiguration[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>AppAccountConfiguration[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>AppAccountConfiguration[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m AppAccountConfiguration object
		 * @return AppAccountConfigurationURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public AppAccountConfigurationURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor leaves it unset.
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m AppAccountConfiguration object
		 * @return AppAccountConfigurationURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public AppAccountConfigurationURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m AppAccountConfiguration object 
		 * @return AppAccountConfigurationURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public AppAccountConfigurationURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m AppAccountConfiguration object
		 * @return AppAccountConfiguration newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return AppAccountConfigurationURI this object with the query string set
		 */
		@Override
		public AppAccountConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountConfigurationURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return AppAccountConfigurationURI this object with the query string set
		 */
		@Override
		public AppAccountConfigurationURI setQueryString(QueryString qs) {
			// The round trip through text keeps the stored query string of the typed subclass.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given AppAccountConfigurationURIQueryString
		 * @param qs AppAccountConfigurationURIQueryString Object
		 * @return AppAccountConfigurationURI this object with the query string set
		 */
		public AppAccountConfigurationURI setQueryString(AppAccountConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current AppAccountConfigurationURI object, creating an empty one if none is set
		 * @return AppAccountConfigurationURIQueryString AppAccountConfigurationURIQueryString object set to the AppAccountConfigurationURI object 
		 */
		@Override
		public AppAccountConfigurationURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAccountConfigurationURIQueryString(this));
			}
			// This cast holds because all setters here store the typed query string.
			return (AppAccountConfigurationURIQueryString) super.getQueryString();
		}
		
		// Creates an AppAccountConfigurationURI from a self URL
		public AppAccountConfigurationURI getInstance(String selfUrl) {	
			// Contexts are shared with this object, but no auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new AppAccountConfigurationURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class AppAccountConfigurationURIQueryString extends QueryString {
			AppAccountConfigurationURI uri = null;
			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return AppAccountConfigurationURIQueryString AppAccountConfigurationURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public AppAccountConfigurationURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return AppAccountConfigurationURIQueryString Object with Criteria
			 */
			@Override
			public AppAccountConfigurationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the AppAccountConfigurationURI Object 
			 * @return AppAccountConfigurationURI Object with URI and QueryString set
			 */
			@Override
			public AppAccountConfigurationURI build() {
				// Returns the URI passed to this query string's constructor, with this query
				// string stored on it.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static UserMobileURI getUserMobileURI(Object zaid, Object zuid, Object mobile) {
		return new UserMobileURI(zaid, zuid, mobile);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static UserMobileURI getUserMobileURI(Object zaid, Object zuid) {
		return new UserMobileURI(zaid, zuid);
	}
	
	
	/**
	 * URI class for the UserMobile resource under Account/User.
	 *
	 */
	public static class UserMobileURI extends URI {

		UserMobileURI(Object zaid, Object zuid, Object mobile) {
			// For example, zaid 10, zuid 20 and mobile 30 give Account/10/User/20/UserMobile/30.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserMobile", mobile }));
		}
		
		UserMobileURI(Object zaid, Object zuid) {
			// Without mobile the path ends at UserMobile and addresses the collection.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserMobile" }));
		}
		
		UserMobileURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-parses into a UserMobileURIQueryString bound to this object, so build() returns
			// this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return UserMobileURI URLObject with AuthHeader set
		 */
		@Override
		public UserMobileURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserMobile</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile GET() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserMobile[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[]) (AccountsProto.Account.User.UserMobile[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>UserMobile[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[]) (AccountsProto.Account.User.UserMobile[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>UserMobile[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[]) (AccountsProto.Account.User.UserMobile[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m UserMobile object
		 * @return UserMobileURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public UserMobileURI POST(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied so the returned URI uses the same credentials.
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m UserMobile object
		 * @return UserMobileURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public UserMobileURI PUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m UserMobile object 
		 * @return UserMobileURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public UserMobileURI POSTONPUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m UserMobile object
		 * @return UserMobile newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.User.UserMobile POSTnGET(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			return (AccountsProto.Account.User.UserMobile) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return UserMobileURI this object with the query string set
		 */
		@Override
		public UserMobileURI setQueryString(String queryStr) {
			return setQueryString(new UserMobileURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return UserMobileURI this object with the query string set
		 */
		@Override
		public UserMobileURI setQueryString(QueryString qs) {
			// The round trip through text keeps the stored query string of the typed subclass that
			// getQueryString casts to.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given UserMobileURIQueryString
		 * @param qs UserMobileURIQueryString Object
		 * @return UserMobileURI this object with the query string set
		 */
		public UserMobileURI setQueryString(UserMobileURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current UserMobileURI object, creating an empty one if none is set
		 * @return UserMobileURIQueryString UserMobileURIQueryString object set to the UserMobileURI object 
		 */
		@Override
		public UserMobileURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserMobileURIQueryString(this));
			}
			// This cast holds because all setters here store a UserMobileURIQueryString.
			return (UserMobileURIQueryString) super.getQueryString();
		}
		
		// Creates a UserMobileURI from a self URL
		public UserMobileURI getInstance(String selfUrl) {	
			// Contexts are shared with this object, but no auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new UserMobileURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class UserMobileURIQueryString extends QueryString {
			UserMobileURI uri = null;
			public UserMobileURIQueryString(UserMobileURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public UserMobileURIQueryString(UserMobileURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return UserMobileURIQueryString UserMobileURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public UserMobileURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return UserMobileURIQueryString Object with Criteria
			 */
			@Override
			public UserMobileURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the UserMobileURI Object 
			 * @return UserMobileURI Object with URI and QueryString set
			 */
			@Override
			public UserMobileURI build() {
				// Resolves to the typed overload and returns the URI given to the constructor.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name, Object image_name_apl) {
		// Passes image_name_apl as the last id.
		return new TemplateImageURI(zaid, zaaid, template_name, image_name_apl);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name) {
		// Leaves out image_name_apl.
		return new TemplateImageURI(zaid, zaaid, template_name);
	}
	/**
	 * Typed client for one template image, or for the list of images under a template. Its methods
	 * narrow the base URI results to TemplateImage, so callers need no casts.
	 */
	public static class TemplateImageURI extends URI
	{
		/**
		 * Path segments go in this fixed order:
		 * Account/zaid/AppAccount/zaaid/Template/template_name/TemplateImage/image_name_apl.
		 * Reordering them addresses a different resource.
		 */
		TemplateImageURI(Object zaid, Object zaaid, Object template_name, Object image_name_apl)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage", image_name_apl}));
		}

		/**
		 * Same path as above, but it stops at "TemplateImage" with no image key.
		 */
		TemplateImageURI(Object zaid, Object zaaid, Object template_name)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage"}));
		}

		/**
		 * Rewraps a plain URI, such as one returned by a write call, as this typed class. Only the
		 * resource name, query string and representation are copied. The auth header is not, so
		 * callers must set it again.
		 */
		TemplateImageURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// This goes through the QueryString overload below. It turns the source query string
			// into text and rebuilds it as a TemplateImageURIQueryString bound to this instance,
			// not to the source URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TemplateImageURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])(AccountsProto.Account.AppAccount.Template.TemplateImage[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])(AccountsProto.Account.AppAccount.Template.TemplateImage[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])(AccountsProto.Account.AppAccount.Template.TemplateImage[]) super.previous();
		}

		/**
		 * The base call returns an untyped URI. It is rewrapped, and this instance's auth header
		 * is copied onto it, because the copy constructor drops the header. A follow-up call on
		 * the result would otherwise go out without one.
		 */
		public TemplateImageURI POST(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new TemplateImageURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public TemplateImageURI PUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TemplateImageURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public TemplateImageURI POSTONPUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new TemplateImageURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the decoded entity rather than a URI, so no auth header needs
		 * to be carried over.
		 */
		public AccountsProto.Account.AppAccount.Template.TemplateImage POSTnGET(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage) super.POSTnGET(m);
		}

		/**
		 * Every string query goes through the typed overload. The stored value is then always a
		 * TemplateImageURIQueryString, which getQueryString relies on when it casts.
		 */
		@Override
		public TemplateImageURI setQueryString(String queryStr)	{
			return setQueryString(new TemplateImageURIQueryString(this, queryStr));
		}

		/**
		 * Only the text of the given query string is kept. Any binding to another URI is dropped,
		 * and the text is parsed again against this one.
		 */
		@Override
		public TemplateImageURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public TemplateImageURI setQueryString(TemplateImageURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public TemplateImageURIQueryString getQueryString()
		{
			// A typed query string is created the first time it is asked for. Callers can then
			// chain setLimit or setCriteria straight away without a null check. Every setter in
			// this class stores the typed form, so the cast below holds for values set here.
			if(!hasQueryString())
				setQueryString(new TemplateImageURIQueryString(this));
			return (TemplateImageURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a typed URI from a self URL, using this instance's REST context and switched
		 * remote context. The auth header is not copied onto the result.
		 */
		public TemplateImageURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TemplateImageURI(uri);
		}

		/**
		 * Inner, non-static class tied to the URI that created it. Each setter returns this same
		 * type, so calls can be chained and then closed with build().
		 */
		public class TemplateImageURIQueryString extends com.zoho.resource.QueryString
		{
			TemplateImageURI uri = null;

			public TemplateImageURIQueryString(TemplateImageURI uri) {
				super(uri);
				this.uri = uri;
			}

			public TemplateImageURIQueryString(TemplateImageURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public TemplateImageURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public TemplateImageURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this query string on the owning URI and returns that URI, so a chain ends
			 * back on the typed client.
			 */
			@Override
			public TemplateImageURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Pass policy_key to address one policy, or leave it out to address the AuthDomainPolicy
	 * collection of the domain.
	 */
	public static AuthDomainPolicyURI getAuthDomainPolicyURI(Object zaid, Object domain_name, Object policy_key)
	{
		return new AuthDomainPolicyURI(zaid, domain_name, policy_key);
	}

	public static AuthDomainPolicyURI getAuthDomainPolicyURI(Object zaid, Object domain_name)
	{
		return new AuthDomainPolicyURI(zaid, domain_name);
	}

	/**
	 * Typed client for the policies of one auth domain. It has the same structure and the same
	 * auth-header rules as TemplateImageURI.
	 */
	public static class AuthDomainPolicyURI extends URI
	{
		AuthDomainPolicyURI(Object zaid, Object domain_name, Object policy_key)
		{
			// Path order: Account/zaid/AuthDomain/domain_name/AuthDomainPolicy/policy_key.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy", policy_key}));
		}

		AuthDomainPolicyURI(Object zaid, Object domain_name)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy"}));
		}

		AuthDomainPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AuthDomainPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy GET() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy) super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[])(AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] next() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[])(AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy[])(AccountsProto.Account.AuthDomain.AuthDomainPolicy[]) super.previous();
		}

		public AuthDomainPolicyURI POST(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AuthDomainPolicyURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AuthDomainPolicyURI PUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthDomainPolicyURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AuthDomainPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthDomainPolicyURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AuthDomain.AuthDomainPolicy POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy) super.POSTnGET(m);
		}

		@Override
		public AuthDomainPolicyURI setQueryString(String queryStr)	{
			return setQueryString(new AuthDomainPolicyURIQueryString(this, queryStr));
		}

		@Override
		public AuthDomainPolicyURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public AuthDomainPolicyURI setQueryString(AuthDomainPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AuthDomainPolicyURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new AuthDomainPolicyURIQueryString(this));
			return (AuthDomainPolicyURIQueryString)super.getQueryString();
		}

		public AuthDomainPolicyURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AuthDomainPolicyURI(uri);
		}

		public class AuthDomainPolicyURIQueryString extends com.zoho.resource.QueryString
		{
			AuthDomainPolicyURI uri = null;

			public AuthDomainPolicyURIQueryString(AuthDomainPolicyURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AuthDomainPolicyURIQueryString(AuthDomainPolicyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AuthDomainPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public AuthDomainPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AuthDomainPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Pass parent_zgid to address one parent group of zgid, or leave it out to address all parent
	 * groups of zgid.
	 */
	public static ParentGroupURI getParentGroupURI(Object zaid, Object zgid, Object parent_zgid)
	{
		return new ParentGroupURI(zaid, zgid, parent_zgid);
	}

	public static ParentGroupURI getParentGroupURI(Object zaid, Object zgid)
	{
		return new ParentGroupURI(zaid, zgid);
	}

	/**
	 * Typed client for the parent groups of a group. Its query string and write calls follow the
	 * same rules as TemplateImageURI.
	 */
	public static class ParentGroupURI extends URI
	{
		ParentGroupURI(Object zaid, Object zgid, Object parent_zgid)
		{
			// Path order: Account/zaid/Group/zgid/ParentGroup/parent_zgid.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup", parent_zgid}));
		}

		ParentGroupURI(Object zaid, Object zgid)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup"}));
		}

		ParentGroupURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ParentGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup) super.GET();
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup[])(AccountsProto.Account.Group.ParentGroup[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup[])(AccountsProto.Account.Group.ParentGroup[]) super.next();
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup[])(AccountsProto.Account.Group.ParentGroup[]) super.previous();
		}

		public ParentGroupURI POST(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ParentGroupURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public ParentGroupURI PUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ParentGroupURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public ParentGroupURI POSTONPUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ParentGroupURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Group.ParentGroup POSTnGET(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup) super.POSTnGET(m);
		}

		@Override
		public ParentGroupURI setQueryString(String queryStr)	{
			return setQueryString(new ParentGroupURIQueryString(this, queryStr));
		}

		@Override
		public ParentGroupURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public ParentGroupURI setQueryString(ParentGroupURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ParentGroupURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new ParentGroupURIQueryString(this));
			return (ParentGroupURIQueryString)super.getQueryString();
		}

		public ParentGroupURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ParentGroupURI(uri);
		}

		public class ParentGroupURIQueryString extends com.zoho.resource.QueryString
		{
			ParentGroupURI uri = null;

			public ParentGroupURIQueryString(ParentGroupURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ParentGroupURIQueryString(ParentGroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ParentGroupURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ParentGroupURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ParentGroupURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * There is only one public form, and it has no key after AppAccountPreference.
	 */
	public static AppAccountPreferenceURI getAppAccountPreferenceURI(Object zaid, Object zaaid)
	{
		return new AppAccountPreferenceURI(zaid, zaaid);
	}

	/**
	 * Reaches the private constructor that takes an int. The value passed in is ignored.
	 */
	private static AppAccountPreferenceURI getAppAccountPreferenceURI(int dummy)
	{
		return new AppAccountPreferenceURI(dummy);
	}

	/**
	 * Typed client for the preference of one app account. Both the constructors and the write
	 * results follow the same rules as TemplateImageURI.
	 */
	public static class AppAccountPreferenceURI extends URI
	{
		AppAccountPreferenceURI(Object zaid, Object zaaid)
		{
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPreference"}));
		}

		/**
		 * The int only sets this signature apart from the other constructors. Its value is never
		 * read.
		 */
		private AppAccountPreferenceURI(int dummy)
		{
			// Passes a null resource name, unlike every other constructor here, which builds a
			// path.
			super("accounts", null);
		}

		AppAccountPreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountPreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference[])(AccountsProto.Account.AppAccount.AppAccountPreference[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference[])(AccountsProto.Account.AppAccount.AppAccountPreference[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference[])(AccountsProto.Account.AppAccount.AppAccountPreference[]) super.previous();
		}

		public AppAccountPreferenceURI POST(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppAccountPreferenceURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AppAccountPreferenceURI PUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountPreferenceURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AppAccountPreferenceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountPreferenceURI(uri)
				.setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountPreference POSTnGET(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference) super.POSTnGET(m);
		}

		@Override
		public AppAccountPreferenceURI setQueryString(String queryStr)	{
			return setQueryString(new AppAccountPreferenceURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountPreferenceURI setQueryString(QueryString qs)	{
			return setQueryString(qs.toString());
		}

		public AppAccountPreferenceURI setQueryString(AppAccountPreferenceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountPreferenceURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new AppAccountPreferenceURIQueryString(this));
			return (AppAccountPreferenceURIQueryString)super.getQueryString();
		}

		public AppAccountPreferenceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountPreferenceURI(uri);
		}

		public class AppAccountPreferenceURIQueryString extends com.zoho.resource.QueryString
		{
			AppAccountPreferenceURI uri = null;

			public AppAccountPreferenceURIQueryString(AppAccountPreferenceURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppAccountPreferenceURIQueryString(AppAccountPreferenceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppAccountPreferenceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public AppAccountPreferenceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AppAccountPreferenceURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static UserSigninLocationURI getUserSigninLocationURI(Object zaid, Object zuid, Object location)
	{
		return new UserSigninLocationURI(zaid, zuid, location);
	}

	public static UserSigninLocationURI getUserSigninLocationURI(Object zaid, Object zuid)
	{
		return new UserSigninLocationURI(zaid, zuid);
	}

	public static class UserSigninLocationURI extends URI {
		/**
		 * Segments go to combine in order, type name then key, ending with the entry key, e.g.
		 * "Account", zaid, "User", zuid, "UserSigninLocation", location.
		 */
		UserSigninLocationURI(Object zaid, Object zuid, Object location) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserSigninLocation", location
			));
		}
		/**
		 * Leaves off the final key so the path ends at the type name, the form used to list
		 * entries with GETS or to create one with POST.
		 */
		UserSigninLocationURI(Object zaid, Object zuid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserSigninLocation"
			));
		}

		/**
		 * Rewraps a URI returned by the base calls. The query string is passed as a plain
		 * QueryString, so the overload below reparses it into this class's own query string type.
		 * The auth header is not copied here; callers set it themselves.
		 */
		UserSigninLocationURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Overridden only to narrow the return type so calls can be chained on this class.
		 */
		@Override
		public UserSigninLocationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserSigninLocation GET() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation)super.GET();
		}
		/**
		 * An array cast succeeds only if the base call built an array of exactly this element
		 * type; an Object[] holding these messages would still throw ClassCastException.
		 */
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation[])(AccountsProto.Account.User.UserSigninLocation[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation[])(AccountsProto.Account.User.UserSigninLocation[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation[])(AccountsProto.Account.User.UserSigninLocation[])super.previous();
		}

		/**
		 * The result is built from the URI the base call returns, and this object's auth header is
		 * copied onto it. The new instance starts without one, so a later call on it would
		 * otherwise go out unauthenticated.
		 */
		public UserSigninLocationURI POST(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			URI uri = super.POST(m);
			return (new UserSigninLocationURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserSigninLocationURI PUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new UserSigninLocationURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserSigninLocationURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new UserSigninLocationURI(uri)).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored message rather than its URI, so nothing needs rewrapping.
		 */
		public AccountsProto.Account.User.UserSigninLocation POSTnGET(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation)super.POSTnGET(m);
		}

		/**
		 * Every setter here ends in the typed overload below, so the stored query string is always
		 * UserSigninLocationURIQueryString, which the cast in getQueryString depends on.
		 */
		@Override
		public UserSigninLocationURI setQueryString(String queryStr) {
			return setQueryString(new UserSigninLocationURIQueryString(this, queryStr));
		}

		/**
		 * Goes through toString and reparses rather than storing qs as given, because qs may be a
		 * plain QueryString. A null qs fails at the toString call.
		 */
		@Override
		public UserSigninLocationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Must stay the most specific overload. If it were removed, the call in
		 * setQueryString(String) would resolve to setQueryString(QueryString), which calls
		 * setQueryString(String) again and recurses without end.
		 */
		public UserSigninLocationURI setQueryString(UserSigninLocationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates and attaches an empty query string on first use, so a call such as
		 * getQueryString().setLimit(0, 10).build() never sees null.
		 */
		@Override
		public UserSigninLocationURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new UserSigninLocationURIQueryString(this));
			}
			return (UserSigninLocationURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves a self URL in this URI's REST and remote contexts. Unlike POST and PUT, the
		 * result does not get this object's auth header.
		 */
		public UserSigninLocationURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserSigninLocationURI(uri);
		}

		/**
		 * Inner, not static, so each instance keeps the URI it was made for, and build can return
		 * that URI.
		 */
		public class UserSigninLocationURIQueryString extends QueryString {

			UserSigninLocationURI uri = null;
			public UserSigninLocationURIQueryString(UserSigninLocationURI uri) { super(uri); this.uri = uri; }
			public UserSigninLocationURIQueryString(UserSigninLocationURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			/**
			 * Overridden only to narrow the return type so limit and criteria calls can be chained
			 * before build.
			 */
			@Override
			public UserSigninLocationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (UserSigninLocationURIQueryString)this;
			}

			@Override
			public UserSigninLocationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (UserSigninLocationURIQueryString)this;
			}

			/**
			 * Attaches this query string to its URI and returns the URI, ending a chain started at
			 * getQueryString.
			 */
			@Override
			public UserSigninLocationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The argument order follows the path: account, app account, service type, then client.
	 */
	public static AccountOAuthAccessGrantURI getAccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type, Object client_zid) {
		return new AccountOAuthAccessGrantURI(zaid, zaaid, sub_service_type, client_zid);
	}
	public static AccountOAuthAccessGrantURI getAccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AccountOAuthAccessGrantURI(zaid, zaaid, sub_service_type);
	}

	public static class AccountOAuthAccessGrantURI extends URI {
		/**
		 * Path form: "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type,
		 * "AccountOAuthAccessGrant", client_zid.
		 */
		AccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type, Object client_zid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AppAccount", zaaid, 
				"AppAccountService", sub_service_type, 
				"AccountOAuthAccessGrant", client_zid
			));
		}
		AccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AppAccount", zaaid, 
				"AppAccountService", sub_service_type, 
				"AccountOAuthAccessGrant"
			));
		}

		/**
		 * The query string is reparsed into AccountOAuthAccessGrantURIQueryString through the
		 * QueryString overload. The auth header is not copied.
		 */
		AccountOAuthAccessGrantURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountOAuthAccessGrantURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant)super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.previous();
		}

		public AccountOAuthAccessGrantURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			URI uri = super.POST(m);
			return (new AccountOAuthAccessGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new AccountOAuthAccessGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new AccountOAuthAccessGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant)super.POSTnGET(m);
		}

		@Override
		public AccountOAuthAccessGrantURI setQueryString(String queryStr) {
			return setQueryString(new AccountOAuthAccessGrantURIQueryString(this, queryStr));
		}

		@Override
		public AccountOAuthAccessGrantURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Keep this typed overload. Without it, the String and QueryString setters would call each
		 * other without end.
		 */
		public AccountOAuthAccessGrantURI setQueryString(AccountOAuthAccessGrantURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string. The cast holds because every setter in this
		 * class stores this type.
		 */
		@Override
		public AccountOAuthAccessGrantURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new AccountOAuthAccessGrantURIQueryString(this));
			}
			return (AccountOAuthAccessGrantURIQueryString)super.getQueryString();
		}
		public AccountOAuthAccessGrantURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountOAuthAccessGrantURI(uri);
		}

		public class AccountOAuthAccessGrantURIQueryString extends QueryString {

			AccountOAuthAccessGrantURI uri = null;
			public AccountOAuthAccessGrantURIQueryString(AccountOAuthAccessGrantURI uri) { super(uri); this.uri = uri; }
			public AccountOAuthAccessGrantURIQueryString(AccountOAuthAccessGrantURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			@Override
			public AccountOAuthAccessGrantURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (AccountOAuthAccessGrantURIQueryString)this;
			}

			@Override
			public AccountOAuthAccessGrantURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (AccountOAuthAccessGrantURIQueryString)this;
			}

			@Override
			public AccountOAuthAccessGrantURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The AuthDomain key sits between the account and user keys in the path, so domain_name comes
	 * second.
	 */
	public static UserDomainURI getUserDomainURI(Object zaid, Object domain_name, Object zuid) {
		return new UserDomainURI(zaid, domain_name, zuid);
	}
	public static UserDomainURI getUserDomainURI(Object zaid, Object domain_name) {
		return new UserDomainURI(zaid, domain_name);
	}

	public static class UserDomainURI extends URI {
		/**
		 * Path form: "Account", zaid, "AuthDomain", domain_name, "UserDomain", zuid.
		 */
		UserDomainURI(Object zaid, Object domain_name, Object zuid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AuthDomain", domain_name, 
				"UserDomain", zuid
			));
		}
		UserDomainURI(Object zaid, Object domain_name) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AuthDomain", domain_name, 
				"UserDomain"
			));
		}

		UserDomainURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserDomainURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.UserDomain GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain[])(AccountsProto.Account.AuthDomain.UserDomain[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain[])(AccountsProto.Account.AuthDomain.UserDomain[])super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain[])(AccountsProto.Account.AuthDomain.UserDomain[])super.previous();
		}

		public UserDomainURI POST(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			URI uri = super.POST(m);
			return (new UserDomainURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserDomainURI PUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new UserDomainURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserDomainURI POSTONPUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new UserDomainURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.UserDomain POSTnGET(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain)super.POSTnGET(m);
		}

		@Override
		public UserDomainURI setQueryString(String queryStr) {
			return setQueryString(new UserDomainURIQueryString(this, queryStr));
		}

		@Override
		public UserDomainURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Keep this typed overload. Without it, the String and QueryString setters would call each
		 * other without end.
		 */
		public UserDomainURI setQueryString(UserDomainURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserDomainURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new UserDomainURIQueryString(this));
			}
			return (UserDomainURIQueryString)super.getQueryString();
		}
		public UserDomainURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserDomainURI(uri);
		}

		public class UserDomainURIQueryString extends QueryString {

			UserDomainURI uri = null;
			public UserDomainURIQueryString(UserDomainURI uri) { super(uri); this.uri = uri; }
			public UserDomainURIQueryString(UserDomainURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			@Override
			public UserDomainURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (UserDomainURIQueryString)this;
			}

			@Override
			public UserDomainURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (UserDomainURIQueryString)this;
			}

			@Override
			public UserDomainURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The token is the key of the UserAllDomainsToken segment, between the user and the client.
	 */
	public static OAuthSessionGrantURI getOAuthSessionGrantURI(Object zaid, Object zuid, Object token, Object client_zid) {
		return new OAuthSessionGrantURI(zaid, zuid, token, client_zid);
	}
	public static OAuthSessionGrantURI getOAuthSessionGrantURI(Object zaid, Object zuid, Object token) {
		return new OAuthSessionGrantURI(zaid, zuid, token);
	}

	public static class OAuthSessionGrantURI extends URI {
		/**
		 * Path form: "Account", zaid, "User", zuid, "UserAllDomainsToken", token,
		 * "OAuthSessionGrant", client_zid.
		 */
		OAuthSessionGrantURI(Object zaid, Object zuid, Object token, Object client_zid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserAllDomainsToken", token, 
				"OAuthSessionGrant", client_zid
			));
		}
		OAuthSessionGrantURI(Object zaid, Object zuid, Object token) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserAllDomainsToken", token, 
				"OAuthSessionGrant"
			));
		}

		OAuthSessionGrantURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthSessionGrantURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.previous();
		}

		public OAuthSessionGrantURI POST(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			URI uri = super.POST(m);
			return (new OAuthSessionGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public OAuthSessionGrantURI PUT(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new OAuthSessionGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public OAuthSessionGrantURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new OAuthSessionGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant)super.POSTnGET(m);
		}

		@Override
		public OAuthSessionGrantURI setQueryString(String queryStr) {
			return setQueryString(new OAuthSessionGrantURIQueryString(this, queryStr));
		}

		@Override
		public OAuthSessionGrantURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Keep this typed overload. Without it, the String and QueryString setters would call each
		 * other without end.
		 */
		public OAuthSessionGrantURI setQueryString(OAuthSessionGrantURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthSessionGrantURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new OAuthSessionGrantURIQueryString(this));
			}
			return (OAuthSessionGrantURIQueryString)super.getQueryString();
		}
		public OAuthSessionGrantURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthSessionGrantURI(uri);
		}

		public class OAuthSessionGrantURIQueryString extends QueryString {

			OAuthSessionGrantURI uri = null;
			public OAuthSessionGrantURIQueryString(OAuthSessionGrantURI uri) { super(uri); this.uri = uri; }
			public OAuthSessionGrantURIQueryString(OAuthSessionGrantURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			@Override
			public OAuthSessionGrantURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (OAuthSessionGrantURIQueryString)this;
			}

			@Override
			public OAuthSessionGrantURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (OAuthSessionGrantURIQueryString)this;
			}

			@Override
			public OAuthSessionGrantURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Arguments follow the path order: account, user, then from_ip as the final key. The
	 * two-argument form omits that key.
	 */
	public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid, Object zuid, Object from_ip) {
		return new UserAuthorizedIpURI(zaid, zuid, from_ip);
	}
	public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid, Object zuid) {
		return new UserAuthorizedIpURI(zaid, zuid);
	}

////////// UserAuthorizedIp ///////////

	public static class UserAuthorizedIpURI extends URI
	{
		UserAuthorizedIpURI(Object zaid, Object zuid, Object from_ip)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp", from_ip}));
		}
		/**
		 * Without the last key the path ends at the UserAuthorizedIp collection. GETS, POST and
		 * paging are aimed at this form.
		 */
		UserAuthorizedIpURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp"}));
		}
		/**
		 * Re-wraps a generic URI, such as one returned by the base POST/PUT, as this typed class.
		 * The service stays "accounts" and the resource name, query string and representation are
		 * copied. The auth header is not copied.
		 */
		UserAuthorizedIpURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the source's string form
			// into a query string bound to this new URI, so the two URIs never share one query
			// object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserAuthorizedIpURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserAuthorizedIp GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp)super.GET();
		}
		public AccountsProto.Account.User.UserAuthorizedIp[] GETS() throws ResourceException
		{
			// An array cast succeeds only if the runtime array type is UserAuthorizedIp[]. A plain
			// Object[] from the base would throw ClassCastException here.
			return (AccountsProto.Account.User.UserAuthorizedIp[])(AccountsProto.Account.User.UserAuthorizedIp[])super.GETS();
		}
		public AccountsProto.Account.User.UserAuthorizedIp[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp[])(AccountsProto.Account.User.UserAuthorizedIp[])super.next();
		}
		public AccountsProto.Account.User.UserAuthorizedIp[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp[])(AccountsProto.Account.User.UserAuthorizedIp[])super.previous();
		}
		
		
		public UserAuthorizedIpURI POST(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			// The base returns a plain URI. It is wrapped so callers keep the typed methods.
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header, so it is set again here.
			// Without this, calls on the returned URI would go out without it.
			return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAuthorizedIpURI PUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAuthorizedIpURI POSTONPUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * Posts and reads back in one call, returning the message instead of a URI.
		 */
		public AccountsProto.Account.User.UserAuthorizedIp POSTnGET(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserAuthorizedIp)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public UserAuthorizedIpURI setQueryString(String queryStr)
		{
			// The raw string is wrapped in a typed query string bound to this URI before it is
			// stored.
			return setQueryString(new UserAuthorizedIpURIQueryString(this, queryStr));
		}
		public UserAuthorizedIpURI setQueryString(QueryString qs)
		{
			// Any QueryString, even one bound to another URI, is rebuilt from its string form. The
			// stored query string is then always the typed subclass, which the cast in
			// getQueryString() relies on.
			return setQueryString(qs.toString());
		}
		public UserAuthorizedIpURI setQueryString(UserAuthorizedIpURIQueryString qs)
		{
			super.setQueryString(qs);
			// Same object as this. The qualified form names the outer URI, not a query string.
			return UserAuthorizedIpURI.this;
		}
		public UserAuthorizedIpURIQueryString getQueryString()
		{
			// The first call installs an empty typed query string, so a read changes the URI.
			// After it the cast below cannot fail and setLimit/setCriteria can be chained straight
			// away.
			if(!hasQueryString())
				setQueryString(new UserAuthorizedIpURIQueryString(this));
			return (UserAuthorizedIpURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public UserAuthorizedIpURI getInstance(String selfUrl)
		{
			// The result is built through the copy constructor, so it uses this URI's REST and
			// remote context but does not get this URI's auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserAuthorizedIpURI(uri);
		}
		
		
		
		
		/**
		 * An inner class, so each instance also keeps a reference to the enclosing URI. The uri
		 * field is the one build() writes back into.
		 */
		public class UserAuthorizedIpURIQueryString extends QueryString
		{
			UserAuthorizedIpURI uri = null;
			
			public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			/**
			 * Returns the typed builder so criteria and limit can be chained before build().
			 */
			public UserAuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserAuthorizedIpURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public UserAuthorizedIpURI build()
			{
				// Installs this query string on the bound URI, replacing any earlier one, and
				// returns that URI for the request call.
				return uri.setQueryString(this);
			}	
		}
	}

////////// UserDevice ///////////
	public static UserDeviceURI getUserDeviceURI(Object zaid, Object zuid, Object device_token_apl)
	{
		// The key-less overload below gives the collection URI.
		return new UserDeviceURI(zaid, zuid, device_token_apl);
	}
	public static UserDeviceURI getUserDeviceURI(Object zaid, Object zuid)
	{
		return new UserDeviceURI(zaid, zuid);
	}

	/**
	 * Same shape as UserAuthorizedIpURI, addressing Account/zaid/User/zuid/UserDevice with
	 * device_token_apl as the optional last key.
	 */
	public static class UserDeviceURI extends URI
	{
		UserDeviceURI(Object zaid, Object zuid, Object device_token_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice", device_token_apl}));
		}
		UserDeviceURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice"}));
		}
		UserDeviceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserDeviceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserDevice GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice)super.GET();
		}
		public AccountsProto.Account.User.UserDevice[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])(AccountsProto.Account.User.UserDevice[])super.GETS();
		}
		public AccountsProto.Account.User.UserDevice[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])(AccountsProto.Account.User.UserDevice[])super.next();
		}
		public AccountsProto.Account.User.UserDevice[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice[])(AccountsProto.Account.User.UserDevice[])super.previous();
		}
		
		
		public UserDeviceURI POST(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor drops it.
			return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserDeviceURI PUT(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserDeviceURI POSTONPUT(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		public AccountsProto.Account.User.UserDevice POSTnGET(AccountsProto.Account.User.UserDevice m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserDevice)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public UserDeviceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserDeviceURIQueryString(this, queryStr));
		}
		public UserDeviceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public UserDeviceURI setQueryString(UserDeviceURIQueryString qs)
		{
			super.setQueryString(qs);
			return UserDeviceURI.this;
		}
		public UserDeviceURIQueryString getQueryString()
		{
			// This read installs an empty typed query string when none is present.
			if(!hasQueryString())
				setQueryString(new UserDeviceURIQueryString(this));
			return (UserDeviceURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public UserDeviceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserDeviceURI(uri);
		}
		
		
		
		
		public class UserDeviceURIQueryString extends QueryString
		{
			UserDeviceURI uri = null;
			
			public UserDeviceURIQueryString(UserDeviceURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserDeviceURIQueryString(UserDeviceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public UserDeviceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserDeviceURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public UserDeviceURI build()
			{
				return uri.setQueryString(this);
			}	
		}
	}

////////// TagItem ///////////
	public static TagItemURI getTagItemURI(Object zaid, Object tag_name, Object resource_type)
	{
		return new TagItemURI(zaid, tag_name, resource_type);
	}
	public static TagItemURI getTagItemURI(Object zaid, Object tag_name)
	{
		return new TagItemURI(zaid, tag_name);
	}

	/**
	 * Same shape as UserAuthorizedIpURI under Account/zaid/Tag/tag_name/TagItem, with
	 * resource_type as the optional last key.
	 */
	public static class TagItemURI extends URI
	{
		TagItemURI(Object zaid, Object tag_name, Object resource_type)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem", resource_type}));
		}
		TagItemURI(Object zaid, Object tag_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem"}));
		}
		TagItemURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public TagItemURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Tag.TagItem GET() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem)super.GET();
		}
		public AccountsProto.Account.Tag.TagItem[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem[])(AccountsProto.Account.Tag.TagItem[])super.GETS();
		}
		public AccountsProto.Account.Tag.TagItem[] next() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem[])(AccountsProto.Account.Tag.TagItem[])super.next();
		}
		public AccountsProto.Account.Tag.TagItem[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem[])(AccountsProto.Account.Tag.TagItem[])super.previous();
		}
		
		
		public TagItemURI POST(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor drops it.
			return new TagItemURI(uri).setAuthHeader(getAuthHeader());
		}
		public TagItemURI PUT(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TagItemURI(uri).setAuthHeader(getAuthHeader());
		}
		public TagItemURI POSTONPUT(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new TagItemURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		public AccountsProto.Account.Tag.TagItem POSTnGET(AccountsProto.Account.Tag.TagItem m) throws ResourceException
		{
			return (AccountsProto.Account.Tag.TagItem)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public TagItemURI setQueryString(String queryStr)
		{
			return setQueryString(new TagItemURIQueryString(this, queryStr));
		}
		public TagItemURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public TagItemURI setQueryString(TagItemURIQueryString qs)
		{
			super.setQueryString(qs);
			return TagItemURI.this;
		}
		public TagItemURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new TagItemURIQueryString(this));
			return (TagItemURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public TagItemURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TagItemURI(uri);
		}
		
		
		
		
		public class TagItemURIQueryString extends QueryString
		{
			TagItemURI uri = null;
			
			public TagItemURIQueryString(TagItemURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public TagItemURIQueryString(TagItemURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public TagItemURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public TagItemURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public TagItemURI build()
			{
				return uri.setQueryString(this);
			}	
		}
	}

////////// DeprecatedAppAccountMember ///////////
	public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid, Object zaaid, Object zid)
	{
		return new DeprecatedAppAccountMemberURI(zaid, zaaid, zid);
	}
	public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid, Object zaaid)
	{
		return new DeprecatedAppAccountMemberURI(zaid, zaaid);
	}

	public static class DeprecatedAppAccountMemberURI extends URI
	{
		DeprecatedAppAccountMemberURI(Object zaid, Object zaaid, Object zid)
		{
			// The class name has a Deprecated prefix, but the path segment is AppAccountMember and
			// results are AppAccount.AppAccountMember messages.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountMember", zid}));
		}
		DeprecatedAppAccountMemberURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountMember"}));
		}
		DeprecatedAppAccountMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public DeprecatedAppAccountMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AppAccount.AppAccountMember GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember)super.GET();
		}
		public AccountsProto.Account.AppAccount.AppAccountMember[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.AppAccountMember[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[])super.next();
		}
		public AccountsProto.Account.AppAccount.AppAccountMember[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[])super.previous();
		}
		
		
		public DeprecatedAppAccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor drops it.
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeprecatedAppAccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeprecatedAppAccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new DeprecatedAppAccountMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		public AccountsProto.Account.AppAccount.AppAccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountMember m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountMember)super.POSTnGET(m);
		}
		
		
		
		
		
		/// Query String ///
		public DeprecatedAppAccountMemberURI setQueryString(String queryStr)
		{
			return setQueryString(new DeprecatedAppAccountMemberURIQueryString(this, queryStr));
		}
		public DeprecatedAppAccountMemberURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public DeprecatedAppAccountMemberURI setQueryString(DeprecatedAppAccountMemberURIQueryString qs)
		{
			super.setQueryString(qs);
			return DeprecatedAppAccountMemberURI.this;
		}
		public DeprecatedAppAccountMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new DeprecatedAppAccountMemberURIQueryString(this));
			return (DeprecatedAppAccountMemberURIQueryString)super.getQueryString();
		}
		
		/// Instance ///
		public DeprecatedAppAccountMemberURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new DeprecatedAppAccountMemberURI(uri);
		}
		

		public class DeprecatedAppAccountMemberURIQueryString extends QueryString
		{
			DeprecatedAppAccountMemberURI uri = null;
			
			public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public DeprecatedAppAccountMemberURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public DeprecatedAppAccountMemberURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public DeprecatedAppAccountMemberURI build()
			{
				return uri.setQueryString(this);
			}	
		}
	}

////////// SAMLSpAppAttribute ///////////
	public static SAMLSpAppAttributeURI getSAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id, Object attribute_name_apl)
	{
		// Four keys address one attribute. The three-argument overload below omits
		// attribute_name_apl.
		return new SAMLSpAppAttributeURI(zaid, zaaid, app_id, attribute_name_apl);
	}
	public static SAMLSpAppAttributeURI getSAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id)
	{
		return new SAMLSpAppAttributeURI(zaid, zaaid, app_id);
	}
    
    /**
     * A typed handle on one SAML service provider attribute, or on their collection when no
     * attribute name is given. Every call narrows base results to the SAMLSpAppAttribute proto
     * type.
     */
    public static class SAMLSpAppAttributeURI extends URI {
    /** Constructs an instance with Uniqueid to manage the SAML Service Provider Attribute details
	* @param zaid - Zaid
	* @param zaaid - Zaaid
	* @param app_id - App_id
	* @param attribute_name_apl - Attribute_name_apl
	*/
	/* should not be instantiated directly by calling class by using new operator */
        SAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id,Object attribute_name_apl) {
            // The segments go to URI.combine in a fixed order with '/' as separator. For example,
            // zaid 5, zaaid 6, app_id 7 and name "a" pass Account, 5, AppAccount, 6, SAMLSpApp, 7,
            // SAMLSpAppAttribute, a.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id,"SAMLSpAppAttribute",attribute_name_apl}));
        }
    	/** Constructs an instance with Uniqueid to manage the SAML Service Provider Attribute details
	* @param zaid - Zaid
	* @param zaaid - Zaaid
	* @param app_id - App_id
	*/
	/* should not be instantiated directly by calling class by using new operator */
        SAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id) {
            // This is the same path without the trailing attribute name, so it addresses the
            // collection.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id,"SAMLSpAppAttribute"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        SAMLSpAppAttributeURI(URI uri){
            // Only the resource name, query string and representation come from the source, never
            // its auth header. That is why POST, PUT and POSTONPUT set the header again on the
            // result.
            super("accounts", uri.getUniqueResourceName());
            // This dispatches to the overridden setQueryString(QueryString), which re-parses the
            // text into a new SAMLSpAppAttributeURIQueryString bound to this instance. As a
            // result, build() on it returns this URI and not the source.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return SAMLSpAppAttributeURI instance 
        */
        @Override
        public SAMLSpAppAttributeURI setAuthHeader(AuthHeader authHeader){
            // Returns the typed instance so POST and PUT can wrap and set the header in one
            // expression.
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return SAMLSpAppAttribute instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute GET() throws ResourceException{
            // Throws ClassCastException if the base returns any other message type.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return SAMLSpAppAttribute[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] GETS() throws ResourceException{
            // An array cast checks the runtime component type, so the base must build the array as
            // SAMLSpAppAttribute[]. An Object[] holding such elements would still throw
            // ClassCastException. The second cast repeats the first.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return SAMLSpAppAttribute[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] next() throws ResourceException{
            // The same array-type rule as GETS applies to the next page.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return SAMLSpAppAttribute[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] previous() throws ResourceException{
            // The same array-type rule as GETS applies to the previous page.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return SAMLSpAppAttributeURI instance
        * @throws ResourceException instance
        */
        public SAMLSpAppAttributeURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so the one on this instance is set on
            // it before returning.
            return new SAMLSpAppAttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return SAMLSpAppAttributeURI instance
        * @throws ResourceException instance
        */
        public SAMLSpAppAttributeURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new SAMLSpAppAttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Wraps the result and carries the auth header the same way as POST and PUT.
         */
        public SAMLSpAppAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new SAMLSpAppAttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }
        /**
         * Returns the entity, not a URI, so no header is carried over. The cast requires the base
         * to return a SAMLSpAppAttribute.
         */
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value)throws ResourceException{
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return SAMLSpAppAttributeURI instance 
        */
        @Override
        public SAMLSpAppAttributeURI setQueryString(String queryString){
            // The argument's static type is SAMLSpAppAttributeURIQueryString, so this resolves to
            // the typed overload. With a plain QueryString argument it would resolve to
            // setQueryString(QueryString), whose toString() would lead straight back here without
            // end.
            return this.setQueryString(new SAMLSpAppAttributeURIQueryString(this, queryString));
        } 

        /**
         * Any query string, even one built for another URI type, is flattened to text and rebuilt
         * as this type. So the stored object is always a SAMLSpAppAttributeURIQueryString and the
         * cast in getQueryString holds. A null argument throws NullPointerException at toString().
         */
        @Override
        public SAMLSpAppAttributeURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        /**
         * This is the only setter that stores into the base; the String and QueryString overloads
         * both end here.
         */
        public SAMLSpAppAttributeURI setQueryString(SAMLSpAppAttributeURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return SAMLSpAppAttributeURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.SAMLSpAppAttributeURI.SAMLSpAppAttributeURIQueryString getQueryString(){
            // Lazily attaches an empty query string bound to this URI, so
            // getQueryString().setLimit(0, 10).build() works on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new SAMLSpAppAttributeURIQueryString(this));
            }
            return (SAMLSpAppAttributeURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link against this URI's REST context and switched remote context. The
         * result has no auth header until one is set.
         */
        public SAMLSpAppAttributeURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  SAMLSpAppAttributeURI(uri);
        }
    
        /**
         * This is an inner class, so it also holds an implicit enclosing URI. build() uses only
         * the uri field, which can differ when created as a.new
         * SAMLSpAppAttributeURIQueryString(b).
         */
        public class SAMLSpAppAttributeURIQueryString extends QueryString {
            SAMLSpAppAttributeURI uri = null;

            public SAMLSpAppAttributeURIQueryString(SAMLSpAppAttributeURI uri){
                super(uri);
                this.uri = uri;
            }

            public SAMLSpAppAttributeURIQueryString(SAMLSpAppAttributeURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return SAMLSpAppAttributeURIQueryString instance
        	*/
            @Override
            public SAMLSpAppAttributeURIQueryString setLimit(int startIndex, int numberOfResults){
                // Returns this typed builder so setLimit and setCriteria chain into build()
                // without casts.
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return SAMLSpAppAttributeURIQueryString instance
			*/
            @Override
            public SAMLSpAppAttributeURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link SAMLSpAppAttributeURI} and returns that URI.
 			* @return SAMLSpAppAttributeURI instance
 			*/
    
            @Override
            public SAMLSpAppAttributeURI build(){
                // Goes through the typed overload, so this object is stored without being
                // re-parsed.
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * The constructors are package-private, so code outside this package obtains instances here.
     * Passing a domain_name addresses one domain; omitting it addresses the collection.
     */
    public static AuthDomainURI getAuthDomainURI(Object zaid, Object domain_name){
        return new AuthDomainURI(zaid, domain_name);
    }
    public static AuthDomainURI getAuthDomainURI(Object zaid){
        return new AuthDomainURI(zaid);
    }
    /**
     * A typed handle on AuthDomain resources under an Account, following the same query string and
     * header rules as SAMLSpAppAttributeURI.
     */
    public static class AuthDomainURI extends URI {
    /** Constructs an instance with Uniqueid to manage the Auth Domain details
	* @param zaid - Zaid
	* @param domain_name - Domain_name
	*/
	/* should not be instantiated directly by calling class by using new operator */
        AuthDomainURI(Object zaid, Object domain_name) {
            // For example, zaid 5 and domain_name "d" pass Account, 5, AuthDomain, d to
            // URI.combine.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name}));
        }
    	/** Constructs an instance with Uniqueid to manage the Auth Domain details
	* @param zaid - Zaid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        AuthDomainURI(Object zaid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        AuthDomainURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new AuthDomainURIQueryString bound to this
            // instance, so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return AuthDomainURI instance 
        */
        @Override
        public AuthDomainURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return AuthDomain instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain GET() throws ResourceException{
            return  (AccountsProto.Account.AuthDomain)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return AuthDomain[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain[] GETS() throws ResourceException{
            // The base must build the array as AuthDomain[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return AuthDomain[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain[] next() throws ResourceException{
            return  (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return AuthDomain[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain[] previous() throws ResourceException{
            return  (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return AuthDomainURI instance
        * @throws ResourceException instance
        */
        public AuthDomainURI POST(AccountsProto.Account.AuthDomain value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new AuthDomainURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return AuthDomainURI instance
        * @throws ResourceException instance
        */
        public AuthDomainURI PUT(AccountsProto.Account.AuthDomain value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new AuthDomainURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AuthDomainURI POSTONPUT(AccountsProto.Account.AuthDomain value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new AuthDomainURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.AuthDomain POSTnGET(AccountsProto.Account.AuthDomain value)throws ResourceException{
            return (AccountsProto.Account.AuthDomain)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return AuthDomainURI instance 
        */
        @Override
        public AuthDomainURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new AuthDomainURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as AuthDomainURIQueryString, which
         * keeps the cast in getQueryString valid.
         */
        @Override
        public AuthDomainURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public AuthDomainURI setQueryString(AuthDomainURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return AuthDomainURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.AuthDomainURI.AuthDomainURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new AuthDomainURIQueryString(this));
            }
            return (AuthDomainURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public AuthDomainURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  AuthDomainURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing AuthDomainURI instance.
         */
        public class AuthDomainURIQueryString extends QueryString {
            AuthDomainURI uri = null;

            public AuthDomainURIQueryString(AuthDomainURI uri){
                super(uri);
                this.uri = uri;
            }

            public AuthDomainURIQueryString(AuthDomainURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return AuthDomainURIQueryString instance
        	*/
            @Override
            public AuthDomainURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return AuthDomainURIQueryString instance
			*/
            @Override
            public AuthDomainURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link AuthDomainURI} and returns that URI.
 			* @return AuthDomainURI instance
 			*/
    
            @Override
            public AuthDomainURI build(){
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * Passing a tag_name addresses one tag; omitting it addresses the collection.
     */
    public static TagURI getTagURI(Object zaid, Object tag_name){
        return new TagURI(zaid, tag_name);
    }
    public static TagURI getTagURI(Object zaid){
        return new TagURI(zaid);
    }
    /**
     * A typed handle on Tag resources under an Account, following the same rules as
     * SAMLSpAppAttributeURI.
     */
    public static class TagURI extends URI {
    /** Constructs an instance with Uniqueid to manage the Tag Name details
	* @param zaid - Zaid
	* @param tag_name - Tag_name
	*/
	/* should not be instantiated directly by calling class by using new operator */
        TagURI(Object zaid, Object tag_name) {
            // For example, zaid 5 and tag_name "t" pass Account, 5, Tag, t to URI.combine.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Tag", tag_name}));
        }
    	/** Constructs an instance with Uniqueid to manage the Tag Name details
	* @param zaid - Zaid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        TagURI(Object zaid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Tag"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        TagURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new TagURIQueryString bound to this instance,
            // so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return TagURI instance 
        */
        @Override
        public TagURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return Tag instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag GET() throws ResourceException{
            return  (AccountsProto.Account.Tag)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return Tag[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag[] GETS() throws ResourceException{
            // The base must build the array as Tag[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return Tag[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag[] next() throws ResourceException{
            return  (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return Tag[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag[] previous() throws ResourceException{
            return  (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return TagURI instance
        * @throws ResourceException instance
        */
        public TagURI POST(AccountsProto.Account.Tag value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new TagURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return TagURI instance
        * @throws ResourceException instance
        */
        public TagURI PUT(AccountsProto.Account.Tag value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new TagURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public TagURI POSTONPUT(AccountsProto.Account.Tag value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new TagURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.Tag POSTnGET(AccountsProto.Account.Tag value)throws ResourceException{
            return (AccountsProto.Account.Tag)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return TagURI instance 
        */
        @Override
        public TagURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new TagURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as TagURIQueryString, which keeps the
         * cast in getQueryString valid.
         */
        @Override
        public TagURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public TagURI setQueryString(TagURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return TagURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.TagURI.TagURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new TagURIQueryString(this));
            }
            return (TagURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public TagURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  TagURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing TagURI instance.
         */
        public class TagURIQueryString extends QueryString {
            TagURI uri = null;

            public TagURIQueryString(TagURI uri){
                super(uri);
                this.uri = uri;
            }

            public TagURIQueryString(TagURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return TagURIQueryString instance
        	*/
            @Override
            public TagURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return TagURIQueryString instance
			*/
            @Override
            public TagURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link TagURI} and returns that URI.
 			* @return TagURI instance
 			*/
    
            @Override
            public TagURI build(){
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * Passing a token_id addresses one key of user zuid; omitting it addresses that user's
     * collection.
     */
    public static UserSecretKeyURI getUserSecretKeyURI(Object zaid, Object zuid, Object token_id){
        return new UserSecretKeyURI(zaid, zuid, token_id);
    }
    public static UserSecretKeyURI getUserSecretKeyURI(Object zaid, Object zuid){
        return new UserSecretKeyURI(zaid, zuid);
    }
    /**
     * A typed handle on UserSecretKey resources, nested one level deeper under User.
     */
    public static class UserSecretKeyURI extends URI {
    /** Constructs an instance with Uniqueid to manage the User Secret Key details
	* @param zaid - Zaid
	* @param zuid - Zuid
	* @param token_id - Token_id
	*/
	/* should not be instantiated directly by calling class by using new operator */
        UserSecretKeyURI(Object zaid, Object zuid, Object token_id) {
            // For example, zaid 5, zuid 8 and token_id 9 pass Account, 5, User, 8, UserSecretKey,
            // 9.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid,"UserSecretKey",token_id}));
        }
    	/** Constructs an instance with Uniqueid to manage the User Secret Key details
	* @param zaid - Zaid
	* @param zuid - Zuid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        UserSecretKeyURI(Object zaid, Object zuid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid,"UserSecretKey"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        UserSecretKeyURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new UserSecretKeyURIQueryString bound to this
            // instance, so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return UserSecretKeyURI instance 
        */
        @Override
        public UserSecretKeyURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return UserSecretKey instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey GET() throws ResourceException{
            return  (AccountsProto.Account.User.UserSecretKey)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return UserSecretKey[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey[] GETS() throws ResourceException{
            // The base must build the array as UserSecretKey[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return UserSecretKey[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey[] next() throws ResourceException{
            return  (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return UserSecretKey[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey[] previous() throws ResourceException{
            return  (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return UserSecretKeyURI instance
        * @throws ResourceException instance
        */
        public UserSecretKeyURI POST(AccountsProto.Account.User.UserSecretKey value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new UserSecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return UserSecretKeyURI instance
        * @throws ResourceException instance
        */
        public UserSecretKeyURI PUT(AccountsProto.Account.User.UserSecretKey value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new UserSecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserSecretKeyURI POSTONPUT(AccountsProto.Account.User.UserSecretKey value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new UserSecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.User.UserSecretKey POSTnGET(AccountsProto.Account.User.UserSecretKey value)throws ResourceException{
            return (AccountsProto.Account.User.UserSecretKey)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return UserSecretKeyURI instance 
        */
        @Override
        public UserSecretKeyURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new UserSecretKeyURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as UserSecretKeyURIQueryString, which
         * keeps the cast in getQueryString valid.
         */
        @Override
        public UserSecretKeyURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public UserSecretKeyURI setQueryString(UserSecretKeyURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return UserSecretKeyURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.UserSecretKeyURI.UserSecretKeyURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new UserSecretKeyURIQueryString(this));
            }
            return (UserSecretKeyURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public UserSecretKeyURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  UserSecretKeyURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing UserSecretKeyURI instance.
         */
        public class UserSecretKeyURIQueryString extends QueryString {
            UserSecretKeyURI uri = null;

            public UserSecretKeyURIQueryString(UserSecretKeyURI uri){
                super(uri);
                this.uri = uri;
            }

            public UserSecretKeyURIQueryString(UserSecretKeyURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return UserSecretKeyURIQueryString instance
        	*/
            @Override
            public UserSecretKeyURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return UserSecretKeyURIQueryString instance
			*/
            @Override
            public UserSecretKeyURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link UserSecretKeyURI} and returns that URI.
 			* @return UserSecretKeyURI instance
 			*/
    
            @Override
            public UserSecretKeyURI build(){
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * Passing a policy_key addresses one policy; omitting it addresses the collection.
     */
    public static PolicyURI getPolicyURI(Object zaid, Object policy_key){
        return new PolicyURI(zaid, policy_key);
    }
    public static PolicyURI getPolicyURI(Object zaid){
        return new PolicyURI(zaid);
    }
    /**
     * A typed handle on Policy resources under an Account, following the same rules as
     * SAMLSpAppAttributeURI.
     */
    public static class PolicyURI extends URI {
    /** Constructs an instance with Uniqueid to manage the Associating Policy details
	* @param zaid - Zaid
	* @param policy_key - Policy_key
	*/
	/* should not be instantiated directly by calling class by using new operator */
        PolicyURI(Object zaid, Object policy_key) {
            // For example, zaid 5 and policy_key "p" pass Account, 5, Policy, p to URI.combine.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Policy", policy_key}));
        }
    	/** Constructs an instance with Uniqueid to manage the Associating Policy details
	* @param zaid - Zaid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        PolicyURI(Object zaid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Policy"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        PolicyURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new PolicyURIQueryString bound to this
            // instance, so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return PolicyURI instance 
        */
        @Override
        public PolicyURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return Policy instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy GET() throws ResourceException{
            return  (AccountsProto.Account.Policy)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return Policy[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy[] GETS() throws ResourceException{
            // The base must build the array as Policy[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return Policy[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy[] next() throws ResourceException{
            return  (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return Policy[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy[] previous() throws ResourceException{
            return  (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return PolicyURI instance
        * @throws ResourceException instance
        */
        public PolicyURI POST(AccountsProto.Account.Policy value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new PolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return PolicyURI instance
        * @throws ResourceException instance
        */
        public PolicyURI PUT(AccountsProto.Account.Policy value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new PolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public PolicyURI POSTONPUT(AccountsProto.Account.Policy value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new PolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.Policy POSTnGET(AccountsProto.Account.Policy value)throws ResourceException{
            return (AccountsProto.Account.Policy)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return PolicyURI instance 
        */
        @Override
        public PolicyURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new PolicyURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as PolicyURIQueryString, which keeps
         * the cast in getQueryString valid.
         */
        @Override
        public PolicyURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public PolicyURI setQueryString(PolicyURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return PolicyURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.PolicyURI.PolicyURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new PolicyURIQueryString(this));
            }
            return (PolicyURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public PolicyURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  PolicyURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing PolicyURI instance.
         */
        public class PolicyURIQueryString extends QueryString {
            PolicyURI uri = null;

            public PolicyURIQueryString(PolicyURI uri){
                super(uri);
                this.uri = uri;
            }

            public PolicyURIQueryString(PolicyURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return PolicyURIQueryString instance
        	*/
            @Override
            public PolicyURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return PolicyURIQueryString instance
			*/
            @Override
            public PolicyURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link PolicyURI} and returns that URI.
 			* @return PolicyURI instance
 			*/
    
            @Override
            public PolicyURI build(){
                return this.uri.setQueryString(this);
            }
    }
}
	public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid,Object scope_id)
	{
		return new OAuthAccessGrantScopesURI(zaid,zuid,client_zid,scope_id);
	}
	public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid)
	{
		return new OAuthAccessGrantScopesURI(zaid,zuid,client_zid);
	}

	/**
	 * Builder for the OAuth access grant scopes of one user's grant. The other builders below
	 * follow the same pattern for their own resource types.
	 */
	public static class OAuthAccessGrantScopesURI
			extends URI
	{
		/**
		 * Item form: the path is built from type and id pairs, so zaid 1, zuid 2, client_zid 3 and
		 * scope_id 4 give Account/1/User/2/OAuthAccessGrant/3/OAuthAccessGrantScopes/4.
		 */
		OAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid,Object scope_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "OAuthAccessGrant",client_zid, "OAuthAccessGrantScopes",scope_id}));
		}
		/**
		 * Collection form: it ends at the type name with no id, so it addresses every scope under
		 * the grant. Use it for GETS and paging.
		 */
		OAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "OAuthAccessGrant",client_zid, "OAuthAccessGrantScopes"}));
		}
		/**
		 * Rewraps a URI from the base class as this typed builder. The auth header is not copied
		 * here, so callers that need it must set it again.
		 */
		OAuthAccessGrantScopesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload re-parses the text into a
			// new query string owned by this builder. If the source object were kept, its build()
			// would go back to the old URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes GET() throws ResourceException
		{
			// Narrows the base result. If the response is of another message type, this throws
			// ClassCastException.
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.GET();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] GETS() throws ResourceException
		{
			// Returns one page of the collection, typed to this resource.
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] next() throws ResourceException
		{
			// next and previous page through the same collection as GETS, typed to this resource.
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.next();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.previous();
		}

		public OAuthAccessGrantScopesURI POST(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException
		{
			// The base call returns an untyped URI for the written resource. It is rewrapped so
			// the caller keeps the typed API.
			URI uri = super.POST(m);
			// The rewrapped builder has no auth header until it is copied from this one. Without
			// it, later calls on the result would go out unauthenticated.
			return new OAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAccessGrantScopesURI PUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Same rewrapping as POST and PUT, so the returned builder keeps this builder's auth
		 * header.
		 */
		public OAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the resource as read back after the write, not a URI.
		 */
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException
		{
			return  (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.POSTnGET(m);
		}

		@Override
		public OAuthAccessGrantScopesURI setQueryString(String queryStr)
		{
			// Every string query is parsed into the typed query string bound to this builder. This
			// keeps getQueryString's cast valid.
			return setQueryString(new OAuthAccessGrantScopesURIQueryString(this, queryStr));
		}

		@Override
		public OAuthAccessGrantScopesURI setQueryString(QueryString qs)
		{
			// Round-trips through text, so a query string from any URI is rebound to this one
			// instead of being shared.
			return setQueryString(qs.toString());
		}

		public OAuthAccessGrantScopesURI setQueryString(OAuthAccessGrantScopesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessGrantScopesURIQueryString getQueryString()
		{
			// The query string is created on first use, so callers can chain setLimit or
			// setCriteria without a null check. The overrides here only ever store the typed
			// subclass, which the cast relies on.
			if(!hasQueryString())
				setQueryString(new OAuthAccessGrantScopesURIQueryString(this));
			return (OAuthAccessGrantScopesURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a self link against this builder's REST context and switched remote context.
		 * The auth header is not carried over.
		 */
		public OAuthAccessGrantScopesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthAccessGrantScopesURI(uri);
		}

		/**
		 * This is an inner class, so it is tied to an enclosing builder instance. setLimit and
		 * setCriteria return this type so calls can be chained before build().
		 */
		public class OAuthAccessGrantScopesURIQueryString
				extends QueryString
		{
			OAuthAccessGrantScopesURI uri=null;
			public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public OAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public OAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthAccessGrantScopesURI build()
			{
				// Attaches this query string to its owning builder and returns that builder, ready
				// for GET or GETS.
				return uri.setQueryString(this);
			}
		}
	}

	public static AccountKYCURI getAccountKYCURI(Object zaid,Object zuid)
	{
		return new AccountKYCURI(zaid,zuid);
	}
	public static AccountKYCURI getAccountKYCURI(Object zaid)
	{
		return new AccountKYCURI(zaid);
	}

	/**
	 * Builder for account KYC records. The item path is Account/{zaid}/AccountKYC/{zuid}.
	 */
	public static class AccountKYCURI
			extends URI
	{
		AccountKYCURI(Object zaid,Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "AccountKYC",zuid}));
		}
		AccountKYCURI(Object zaid)
		{
			// Collection form, with no zuid segment.
			super("accounts", combine('/', new Object[]{"Account",zaid, "AccountKYC"}));
		}
		AccountKYCURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// As above, the cast forces a re-parse so the query string is owned by the new
			// builder.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountKYCURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AccountKYC GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC)super.GET();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC[])(AccountsProto.Account.AccountKYC[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC[])(AccountsProto.Account.AccountKYC[])super.next();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC[])(AccountsProto.Account.AccountKYC[])super.previous();
		}

		public AccountKYCURI POST(AccountsProto.Account.AccountKYC m)
				throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied onto the new typed builder. The URI-wrapping constructor
			// does not carry it.
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountKYCURI PUT(AccountsProto.Account.AccountKYC m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountKYCURI POSTONPUT(AccountsProto.Account.AccountKYC m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AccountKYC POSTnGET(AccountsProto.Account.AccountKYC m)
				throws ResourceException
		{
			return  (AccountsProto.Account.AccountKYC)super.POSTnGET(m);
		}

		@Override
		public AccountKYCURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountKYCURIQueryString(this, queryStr));
		}

		@Override
		public AccountKYCURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountKYCURI setQueryString(AccountKYCURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountKYCURIQueryString getQueryString()
		{
			// Lazy creation as in the other builders. The cast holds because only the typed
			// subclass is ever stored.
			if(!hasQueryString())
				setQueryString(new AccountKYCURIQueryString(this));
			return (AccountKYCURIQueryString)super.getQueryString();
		}

		public AccountKYCURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountKYCURI(uri);
		}

		public class AccountKYCURIQueryString
				extends QueryString
		{
			AccountKYCURI uri=null;
			public AccountKYCURIQueryString(AccountKYCURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public AccountKYCURIQueryString(AccountKYCURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public AccountKYCURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public AccountKYCURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountKYCURI build()
			{
				// Returns the owning KYC builder with this query string attached.
				return uri.setQueryString(this);
			}
		}
	}

	public static TemplateURI getTemplateURI(Object zaid,Object zaaid,Object template_name)
	{
		return new TemplateURI(zaid,zaaid,template_name);
	}
	public static TemplateURI getTemplateURI(Object zaid,Object zaaid)
	{
		return new TemplateURI(zaid,zaaid);
	}

	/**
	 * Builder for templates under an app account. The item path is
	 * Account/{zaid}/AppAccount/{zaaid}/Template/{template_name}.
	 */
	public static class TemplateURI
			extends URI
	{
		TemplateURI(Object zaid,Object zaaid,Object template_name)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "AppAccount",zaaid, "Template",template_name}));
		}
		TemplateURI(Object zaid,Object zaaid)
		{
			// Collection form: all templates of the app account.
			super("accounts", combine('/', new Object[]{"Account",zaid, "AppAccount",zaaid, "Template"}));
		}
		TemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the re-parsing overload, so the new builder owns its query string.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Template GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template[])(AccountsProto.Account.AppAccount.Template[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template[])(AccountsProto.Account.AppAccount.Template[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template[])(AccountsProto.Account.AppAccount.Template[])super.previous();
		}

		public TemplateURI POST(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the rewrapped builder starts without one.
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public TemplateURI PUT(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public TemplateURI POSTONPUT(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Template POSTnGET(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException
		{
			return  (AccountsProto.Account.AppAccount.Template)super.POSTnGET(m);
		}

		@Override
		public TemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new TemplateURIQueryString(this, queryStr));
		}

		@Override
		public TemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public TemplateURI setQueryString(TemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public TemplateURIQueryString getQueryString()
		{
			// Created on first use so the typed cast below always holds.
			if(!hasQueryString())
				setQueryString(new TemplateURIQueryString(this));
			return (TemplateURIQueryString)super.getQueryString();
		}

		public TemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TemplateURI(uri);
		}

		public class TemplateURIQueryString
				extends QueryString
		{
			TemplateURI uri=null;
			public TemplateURIQueryString(TemplateURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public TemplateURIQueryString(TemplateURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public TemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public TemplateURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public TemplateURI build()
			{
				// Returns the owning template builder with this query string attached.
				return uri.setQueryString(this);
			}
		}
	}

	public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid,Object zuid,Object app_client_zid)
	{
		return new UserOAuthAppsURI(zaid,zuid,app_client_zid);
	}
	public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid,Object zuid)
	{
		return new UserOAuthAppsURI(zaid,zuid);
	}

	/**
	 * Builder for a user's OAuth apps. The item path is
	 * Account/{zaid}/User/{zuid}/UserOAuthApps/{app_client_zid}.
	 */
	public static class UserOAuthAppsURI
			extends URI
	{
		UserOAuthAppsURI(Object zaid,Object zuid,Object app_client_zid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "UserOAuthApps",app_client_zid}));
		}
		UserOAuthAppsURI(Object zaid,Object zuid)
		{
			// Collection form: all OAuth apps of the user.
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "UserOAuthApps"}));
		}
		UserOAuthAppsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the re-parsing overload, so the new builder owns its query string.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserOAuthAppsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps)super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.previous();
		}

		public UserOAuthAppsURI POST(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the rewrapped builder starts without one.
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserOAuthAppsURI PUT(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserOAuthAppsURI POSTONPUT(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserOAuthApps POSTnGET(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException
		{
			return  (AccountsProto.Account.User.UserOAuthApps)super.POSTnGET(m);
		}

		@Override
		public UserOAuthAppsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserOAuthAppsURIQueryString(this, queryStr));
		}

		@Override
		public UserOAuthAppsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserOAuthAppsURI setQueryString(UserOAuthAppsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserOAuthAppsURIQueryString getQueryString()
		{
			// Created on first use so the typed cast below always holds.
			if(!hasQueryString())
				setQueryString(new UserOAuthAppsURIQueryString(this));
			return (UserOAuthAppsURIQueryString)super.getQueryString();
		}

		public UserOAuthAppsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserOAuthAppsURI(uri);
		}

		public class UserOAuthAppsURIQueryString
				extends QueryString
		{
			UserOAuthAppsURI uri=null;
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public UserOAuthAppsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public UserOAuthAppsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserOAuthAppsURI build()
			{
				// Returns the owning builder with this query string attached.
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Item form, keyed by domain name and client id.
	 */
	public static WhiteListedClientsURI getWhiteListedClientsURI(Object zaid,Object domain_name,Object client_zid)
	{
		return new WhiteListedClientsURI(zaid,domain_name,client_zid);
	}
	/**
	 * Collection form, with no client id.
	 */
	public static WhiteListedClientsURI getWhiteListedClientsURI(Object zaid,Object domain_name)
	{
		return new WhiteListedClientsURI(zaid,domain_name);
	}
  /**
   * Typed wrapper whose overrides return this class or the WhiteListedClients message type, so
   * calls chain and results need no cast at the call site.
   */
  public static class WhiteListedClientsURI extends com.zoho.resource.URI
  {
    /**
     * Package-private, so code outside this package obtains instances through the other
     * constructors' callers or getInstance.
     */
    WhiteListedClientsURI(java.lang.Object zaid,java.lang.Object domain_name,java.lang.Object client_zid)
    {
      // Segments are passed to combine in this fixed order. For zaid 5, domain_name "x" and
      // client_zid 7 they are Account, 5, AuthDomain, x, WhiteListedClients, 7.
      super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"WhiteListedClients",client_zid}));
    }

    /**
     * Ends at the WhiteListedClients segment with no client id, so it addresses the collection
     * rather than one entry.
     */
    WhiteListedClientsURI(java.lang.Object zaid,java.lang.Object domain_name)
    {
      super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"WhiteListedClients"}));
    }

    WhiteListedClientsURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // The explicit cast picks the generic QueryString overload at compile time. That overload
      // rebuilds the query as a WhiteListedClientsURIQueryString bound to this new instance,
      // rather than reusing the one bound to the source URI.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    /**
     * Overridden only to narrow the return type so it can be chained.
     */
    public WhiteListedClientsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients GET() throws com.zoho.resource.ResourceException
    {
      // Throws ClassCastException if the response is not a WhiteListedClients message.
      return (AccountsProto.Account.AuthDomain.WhiteListedClients)super.GET();
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients[] GETS() throws com.zoho.resource.ResourceException
    {
      // The same typed cast as GET, applied to the array of results.
      return (AccountsProto.Account.AuthDomain.WhiteListedClients[])super.GETS();
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients[] next() throws com.zoho.resource.ResourceException
    {
      // Returns the array cast to the typed element, the same way GETS does.
      return (AccountsProto.Account.AuthDomain.WhiteListedClients[])super.next();
    }

    public AccountsProto.Account.AuthDomain.WhiteListedClients[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AuthDomain.WhiteListedClients[])super.previous();
    }

    public WhiteListedClientsURI POST(final AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The copy constructor takes only the resource name, query string and representation, so the
      // auth header is set again here. Without it, later calls on the returned URI would carry no
      // auth header.
      return new WhiteListedClientsURI(uri).setAuthHeader(getAuthHeader());
    }
    public WhiteListedClientsURI PUT(final AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new WhiteListedClientsURI(uri).setAuthHeader(getAuthHeader());
    }

    public WhiteListedClientsURI POSTONPUT(final AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new WhiteListedClientsURI(uri).setAuthHeader(getAuthHeader());
    }

    /**
     * Unlike POST, this returns the message cast to its type instead of a URI wrapper.
     */
    public AccountsProto.Account.AuthDomain.WhiteListedClients POSTnGET(AccountsProto.Account.AuthDomain.WhiteListedClients m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AuthDomain.WhiteListedClients)super.POSTnGET(m);
    }

    public WhiteListedClientsURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  WhiteListedClientsURIQueryString(this,queryStr));
    }

    public WhiteListedClientsURI setQueryString(com.zoho.resource.QueryString qs)
    {
      // The generic query string is turned into text and reparsed through the String overload. The
      // stored object is therefore always the typed subclass bound to this URI, which is what
      // keeps the cast in getQueryString from failing.
      return setQueryString(qs.toString());
    }

    public WhiteListedClientsURI setQueryString(WhiteListedClientsURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public WhiteListedClientsURIQueryString getQueryString()
    {
      // An empty typed query string is created on first access, so callers can chain
      // getQueryString().setLimit(0, 25).build() without setting one first.
      if(!hasQueryString())
      {
        setQueryString(new  WhiteListedClientsURIQueryString(this));
      }
      return (WhiteListedClientsURIQueryString)super.getQueryString();
    }

    /**
     * Resolves selfUrl against this URI's REST context and switched remote context.
     */
    public WhiteListedClientsURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      // Unlike POST, PUT and POSTONPUT, this does not copy the auth header onto the result, so
      // callers set one before issuing requests.
      return new  WhiteListedClientsURI(uri);
    }

    /**
     * Each instance holds the URI it was created for, and build() writes back to that URI rather
     * than to any other.
     */
    public class WhiteListedClientsURIQueryString extends com.zoho.resource.QueryString
    {
      WhiteListedClientsURI uri = null;

      public WhiteListedClientsURIQueryString(WhiteListedClientsURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public WhiteListedClientsURIQueryString(WhiteListedClientsURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      /**
       * Returns this query string, not the URI, so more settings can follow before build().
       */
      public WhiteListedClientsURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public WhiteListedClientsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public WhiteListedClientsURI build()
      {
        // Installs this query string on the owning URI and returns that URI, ending a chain such
        // as setLimit(...).setCriteria(...).build().
        return uri.setQueryString(this);
      }

    }

  }

  /**
   * Both user id and account id are included in the path. The one-argument form leaves the user id
   * out.
   */
  public static  UserLocationURI getUserLocationURI(java.lang.Object zaid,java.lang.Object zuid)
  {
    return new  UserLocationURI(zaid,zuid);
  }

  public static  UserLocationURI getUserLocationURI(java.lang.Object zaid)
  {
    return new  UserLocationURI(zaid);
  }

  public static class UserLocationURI extends com.zoho.resource.URI
  {
    UserLocationURI(java.lang.Object zaid,java.lang.Object zuid)
    {
      // For zaid 5 and zuid 9 the segments are Account, 5, User, 9, UserLocation.
      super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserLocation"}));
    }

    UserLocationURI(java.lang.Object zaid)
    {
      // Unlike the two-argument form, no user id segment sits between User and UserLocation.
      super("accounts",combine('/',new Object[]{"Account",zaid,"User","UserLocation"}));
    }

    UserLocationURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // Cast for the same overload choice as in WhiteListedClientsURI, so the query is rebound to
      // this instance.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    public UserLocationURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.User.UserLocation GET() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation)super.GET();
    }

    public AccountsProto.Account.User.UserLocation[] GETS() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation[])super.GETS();
    }

    public AccountsProto.Account.User.UserLocation[] next() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation[])super.next();
    }

    public AccountsProto.Account.User.UserLocation[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation[])super.previous();
    }

    public UserLocationURI POST(final AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The auth header is reapplied because the copy constructor does not carry it over.
      return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
    }
    public UserLocationURI PUT(final AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
    }

    public UserLocationURI POSTONPUT(final AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.User.UserLocation POSTnGET(AccountsProto.Account.User.UserLocation m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.UserLocation)super.POSTnGET(m);
    }

    public UserLocationURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  UserLocationURIQueryString(this,queryStr));
    }

    public UserLocationURI setQueryString(com.zoho.resource.QueryString qs)
    {
      return setQueryString(qs.toString());
    }

    public UserLocationURI setQueryString(UserLocationURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public UserLocationURIQueryString getQueryString()
    {
      if(!hasQueryString())
      {
        setQueryString(new  UserLocationURIQueryString(this));
      }
      return (UserLocationURIQueryString)super.getQueryString();
    }

    public UserLocationURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      return new  UserLocationURI(uri);
    }

    public class UserLocationURIQueryString extends com.zoho.resource.QueryString
    {
      UserLocationURI uri = null;

      public UserLocationURIQueryString(UserLocationURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public UserLocationURIQueryString(UserLocationURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      public UserLocationURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public UserLocationURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public UserLocationURI build()
      {
        return uri.setQueryString(this);
      }

    }

  }

  /**
   * Both ids are required; no public form without a user id exists here.
   */
  public static  OneAuthPreferenceURI getOneAuthPreferenceURI(java.lang.Object zaid,java.lang.Object zuid)
  {
    return new  OneAuthPreferenceURI(zaid,zuid);
  }


  /**
   * The only way to reach the private constructor; its argument has no effect on the result.
   */
  private static  OneAuthPreferenceURI getOneAuthPreferenceURI(int dummy)
  {
    return new  OneAuthPreferenceURI(dummy);
  }

  public static class OneAuthPreferenceURI extends com.zoho.resource.URI
  {
    OneAuthPreferenceURI(java.lang.Object zaid,java.lang.Object zuid)
    {
      super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"OneAuthPreference"}));
    }

    
    /**
     * Private, so only the private factory getOneAuthPreferenceURI(int) can create it. The int is
     * ignored and the URI is given no resource name.
     */
    private OneAuthPreferenceURI(int dummy)
    {
      super("accounts",null);
    }

    OneAuthPreferenceURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // Cast for the same overload choice as in WhiteListedClientsURI, so the query is rebound to
      // this instance.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    public OneAuthPreferenceURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.User.OneAuthPreference GET() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference)super.GET();
    }

    public AccountsProto.Account.User.OneAuthPreference[] GETS() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference[])super.GETS();
    }

    public AccountsProto.Account.User.OneAuthPreference[] next() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference[])super.next();
    }

    public AccountsProto.Account.User.OneAuthPreference[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference[])super.previous();
    }

    public OneAuthPreferenceURI POST(final AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The auth header is reapplied because the copy constructor does not carry it over.
      return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }
    public OneAuthPreferenceURI PUT(final AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public OneAuthPreferenceURI POSTONPUT(final AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.User.OneAuthPreference POSTnGET(AccountsProto.Account.User.OneAuthPreference m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.User.OneAuthPreference)super.POSTnGET(m);
    }

    public OneAuthPreferenceURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  OneAuthPreferenceURIQueryString(this,queryStr));
    }

    public OneAuthPreferenceURI setQueryString(com.zoho.resource.QueryString qs)
    {
      return setQueryString(qs.toString());
    }

    public OneAuthPreferenceURI setQueryString(OneAuthPreferenceURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public OneAuthPreferenceURIQueryString getQueryString()
    {
      if(!hasQueryString())
      {
        setQueryString(new  OneAuthPreferenceURIQueryString(this));
      }
      return (OneAuthPreferenceURIQueryString)super.getQueryString();
    }

    public OneAuthPreferenceURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      return new  OneAuthPreferenceURI(uri);
    }

    public class OneAuthPreferenceURIQueryString extends com.zoho.resource.QueryString
    {
      OneAuthPreferenceURI uri = null;

      public OneAuthPreferenceURIQueryString(OneAuthPreferenceURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public OneAuthPreferenceURIQueryString(OneAuthPreferenceURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      public OneAuthPreferenceURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public OneAuthPreferenceURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public OneAuthPreferenceURI build()
      {
        return uri.setQueryString(this);
      }

    }

  }

  /**
   * All three ids are required to reach the logo resource.
   */
  public static  SAMLSpAppLogoURI getSAMLSpAppLogoURI(java.lang.Object zaid,java.lang.Object zaaid,java.lang.Object app_id)
  {
    return new  SAMLSpAppLogoURI(zaid,zaaid,app_id);
  }


  /**
   * The only way to reach the private constructor; its argument has no effect on the result.
   */
  private static  SAMLSpAppLogoURI getSAMLSpAppLogoURI(int dummy)
  {
    return new  SAMLSpAppLogoURI(dummy);
  }

  public static class SAMLSpAppLogoURI extends com.zoho.resource.URI
  {
    SAMLSpAppLogoURI(java.lang.Object zaid,java.lang.Object zaaid,java.lang.Object app_id)
    {
      // For zaid 1, zaaid 2 and app_id 3 the segments are Account, 1, AppAccount, 2, SAMLSpApp, 3,
      // SAMLSpAppLogo.
      super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpAppLogo"}));
    }

    
    /**
     * Private, so only the private factory getSAMLSpAppLogoURI(int) can create it. The int is
     * ignored and the URI is given no resource name.
     */
    private SAMLSpAppLogoURI(int dummy)
    {
      super("accounts",null);
    }

    SAMLSpAppLogoURI(com.zoho.resource.URI uri)
    {
      super("accounts",uri.getUniqueResourceName());
      // Cast for the same overload choice as in WhiteListedClientsURI, so the query is rebound to
      // this instance.
      setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
      setRepresentation(uri.getRepresentation());
    }

    public SAMLSpAppLogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
    {
      super.setAuthHeader(authHeader);
      return this;
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo GET() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo)super.GET();
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] GETS() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[])super.GETS();
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] next() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[])super.next();
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] previous() throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[])super.previous();
    }

    public SAMLSpAppLogoURI POST(final AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POST(m);
      // The auth header is reapplied because the copy constructor does not carry it over.
      return new SAMLSpAppLogoURI(uri).setAuthHeader(getAuthHeader());
    }
    public SAMLSpAppLogoURI PUT(final AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.PUT(m);
      return new SAMLSpAppLogoURI(uri).setAuthHeader(getAuthHeader());
    }

    public SAMLSpAppLogoURI POSTONPUT(final AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      com.zoho.resource.URI uri =  super.POSTONPUT(m);
      return new SAMLSpAppLogoURI(uri).setAuthHeader(getAuthHeader());
    }

    public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws com.zoho.resource.ResourceException
    {
      return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo)super.POSTnGET(m);
    }

    public SAMLSpAppLogoURI setQueryString(java.lang.String queryStr)
    {
      return setQueryString(new  SAMLSpAppLogoURIQueryString(this,queryStr));
    }

    public SAMLSpAppLogoURI setQueryString(com.zoho.resource.QueryString qs)
    {
      return setQueryString(qs.toString());
    }

    public SAMLSpAppLogoURI setQueryString(SAMLSpAppLogoURIQueryString qs)
    {
      super.setQueryString(qs);
      return this;
    }

    public SAMLSpAppLogoURIQueryString getQueryString()
    {
      if(!hasQueryString())
      {
        setQueryString(new  SAMLSpAppLogoURIQueryString(this));
      }
      return (SAMLSpAppLogoURIQueryString)super.getQueryString();
    }

    public SAMLSpAppLogoURI getInstance(java.lang.String selfUrl)
    {
      com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
      return new  SAMLSpAppLogoURI(uri);
    }

    public class SAMLSpAppLogoURIQueryString extends com.zoho.resource.QueryString
    {
      SAMLSpAppLogoURI uri = null;

      public SAMLSpAppLogoURIQueryString(SAMLSpAppLogoURI uri)
      {
        super(uri);
        this.uri=uri;
      }
      public SAMLSpAppLogoURIQueryString(SAMLSpAppLogoURI uri,java.lang.String queryStr)
      {
        super(uri,queryStr);
        this.uri=uri;
      }

      public SAMLSpAppLogoURIQueryString setLimit(int startIndex, int noOfResults)
      {
        super.setLimit(startIndex,noOfResults);
        return this;
      }

      public SAMLSpAppLogoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
      {
        super.setCriteria(criteria);
        return this;
      }

      public SAMLSpAppLogoURI build()
      {
        return uri.setQueryString(this);
      }

    }

  }

  public static  GroupLogoURI getGroupLogoURI(java.lang.Object zaid,java.lang.Object zgid)
  {
    return new  GroupLogoURI(zaid,zgid);
  }


  private static  GroupLogoURI getGroupLogoURI(int dummy)
  {
    return new  GroupLogoURI(dummy);
  }
	
	/**
	 * Typed URI for a group's logo. Reads return GroupLogo messages and writes return a
	 * GroupLogoURI, so callers need no casts of their own.
	 */
	public static class GroupLogoURI extends URI
	{
		GroupLogoURI(Object zaid, Object zgid)
		{
			// The path segments are "Account", zaid, "Group", zgid, "GroupLogo" in that order,
			// with '/' passed as the separator.
			super("accounts", combine('/',new Object[] {"Account",zaid,"Group",zgid,"GroupLogo"}));
		}
		private GroupLogoURI(int dummy)
		{
			super("accounts", null);
		}
		GroupLogoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast to QueryString selects the generic overload. The source's query string is
			// therefore parsed again into a new object owned by this URI, not stored as the same
			// instance.
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public GroupLogoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.Group.GroupLogo GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo)super.GET(); }
		@Override public AccountsProto.Account.Group.GroupLogo[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo[])super.GETS(); }
		@Override public AccountsProto.Account.Group.GroupLogo[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo[])super.next(); }
		@Override public AccountsProto.Account.Group.GroupLogo[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo[])super.previous(); }
		public GroupLogoURI POST(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new GroupLogoURI(uri).setAuthHeader(getAuthHeader()); }
		public GroupLogoURI PUT(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new GroupLogoURI(uri).setAuthHeader(getAuthHeader()); }
		public GroupLogoURI POSTONPUT(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new GroupLogoURI(uri).setAuthHeader(getAuthHeader()); }
		/**
		 * Unlike POST, this returns the message itself rather than a URI, so no auth header is
		 * carried to a follow-up object.
		 */
		public AccountsProto.Account.Group.GroupLogo POSTnGET(AccountsProto.Account.Group.GroupLogo m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Group.GroupLogo)super.POSTnGET(m); }
		
		@Override public GroupLogoURI setQueryString(String queryStr)
		{ return setQueryString(new GroupLogoURIQueryString(this,queryStr)); }
		/**
		 * Any QueryString, whatever its class, is turned into text and parsed again as a
		 * GroupLogoURIQueryString bound to this URI. This keeps the cast in getQueryString from
		 * failing. It does not recurse, because setQueryString(String) passes a
		 * GroupLogoURIQueryString, which selects the more specific overload.
		 */
		@Override public GroupLogoURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public GroupLogoURI setQueryString(GroupLogoURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public GroupLogoURIQueryString getQueryString()
		{
			// The query string is created lazily and empty, so a caller always gets a typed object
			// to chain setLimit or setCriteria on before build().
			if(!hasQueryString())
			{
				setQueryString(new GroupLogoURIQueryString(this));
			}
			return (GroupLogoURIQueryString)super.getQueryString();
		}
		public GroupLogoURI getInstance(String selfUrl)
		{
			// The self URL is resolved against this URI's REST context and switched remote
			// context. The result gets the parsed query string and representation but not this
			// URI's auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new GroupLogoURI(uri);
		}

		/**
		 * This is a non-static inner class, so each instance also needs an enclosing GroupLogoURI.
		 * The uri field is the URI that build() writes back to.
		 */
		public  class GroupLogoURIQueryString extends QueryString
		{
			GroupLogoURI uri = null;
			public GroupLogoURIQueryString(GroupLogoURI uri)
			{
				super(uri); this.uri = uri;
			}
			public GroupLogoURIQueryString(GroupLogoURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			/**
			 * Returns this subclass instead of QueryString, so limit and criteria can be chained
			 * and closed with build().
			 */
			@Override public GroupLogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public GroupLogoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public GroupLogoURI build()
			{
				// Attaches this query string to the URI given to the constructor and returns that
				// URI. This ends a chain such as getQueryString().setLimit(0, 10).build(), which
				// asks for 10 results starting at index 0.
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Arguments follow path order: zaid first, then email_id.
	 */
	public static InvitationURI getInvitationURI(Object zaid, Object email_id)
	{
		return new InvitationURI(zaid, email_id);
	}
	
	public static InvitationURI getInvitationURI(Object zaid)
	{
		return new InvitationURI(zaid);
	}
	
	/**
	 * Same rules as GroupLogoURI, for invitations under one account. Writes return an
	 * InvitationURI that carries this URI's auth header.
	 */
	public static class InvitationURI extends URI
	{
		InvitationURI(Object zaid, Object email_id)
		{
			// The segments are "Account", zaid, "Invitation", email_id; email_id is placed as
			// given.
			super("accounts", combine('/',new Object[] {"Account",zaid,"Invitation",email_id}));
		}
		
		InvitationURI(Object zaid)
		{
			// The path ends at "Invitation" with no email_id segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"Invitation"}));
		}
		InvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public InvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.Invitation GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation)super.GET(); }
		@Override public AccountsProto.Account.Invitation[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation[])super.GETS(); }
		@Override public AccountsProto.Account.Invitation[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation[])super.next(); }
		@Override public AccountsProto.Account.Invitation[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation[])super.previous(); }
		public InvitationURI POST(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new InvitationURI(uri).setAuthHeader(getAuthHeader()); }
		public InvitationURI PUT(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new InvitationURI(uri).setAuthHeader(getAuthHeader()); }
		public InvitationURI POSTONPUT(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new InvitationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.Invitation POSTnGET(AccountsProto.Account.Invitation m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.Invitation)super.POSTnGET(m); }
		
		@Override public InvitationURI setQueryString(String queryStr)
		{ return setQueryString(new InvitationURIQueryString(this,queryStr)); }
		@Override public InvitationURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public InvitationURI setQueryString(InvitationURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public InvitationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new InvitationURIQueryString(this));
			}
			return (InvitationURIQueryString)super.getQueryString();
		}
		public InvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new InvitationURI(uri);
		}

		public  class InvitationURIQueryString extends QueryString
		{
			InvitationURI uri = null;
			public InvitationURIQueryString(InvitationURI uri)
			{
				super(uri); this.uri = uri;
			}
			public InvitationURIQueryString(InvitationURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public InvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public InvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public InvitationURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	public static CustomFieldsURI getCustomFieldsURI(Object zaid, Object custom_field_id)
	{
		return new CustomFieldsURI(zaid, custom_field_id);
	}
	
	public static CustomFieldsURI getCustomFieldsURI(Object zaid)
	{
		return new CustomFieldsURI(zaid);
	}
	
	/**
	 * Same rules as GroupLogoURI, for custom fields of one account.
	 */
	public static class CustomFieldsURI extends URI 
	{
		CustomFieldsURI(Object zaid, Object custom_field_id)
		{
			// The segments are "Account", zaid, "CustomFields", custom_field_id.
			super("accounts", combine('/',new Object[] {"Account",zaid,"CustomFields",custom_field_id}));
		}
		CustomFieldsURI(Object zaid)
		{
			// The path ends at "CustomFields" with no custom_field_id segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"CustomFields"}));
		}
		CustomFieldsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public CustomFieldsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.CustomFields GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields)super.GET(); }
		@Override public AccountsProto.Account.CustomFields[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields[])super.GETS(); }
		@Override public AccountsProto.Account.CustomFields[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields[])super.next(); }
		@Override public AccountsProto.Account.CustomFields[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields[])super.previous(); }
		public CustomFieldsURI POST(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader()); }
		public CustomFieldsURI PUT(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader()); }
		public CustomFieldsURI POSTONPUT(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.CustomFields POSTnGET(AccountsProto.Account.CustomFields m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.CustomFields)super.POSTnGET(m); }
		
		@Override public CustomFieldsURI setQueryString(String queryStr)
		{ return setQueryString(new CustomFieldsURIQueryString(this,queryStr)); }
		@Override public CustomFieldsURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public CustomFieldsURI setQueryString(CustomFieldsURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public CustomFieldsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CustomFieldsURIQueryString(this));
			}
			return (CustomFieldsURIQueryString)super.getQueryString();
		}
		public CustomFieldsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new CustomFieldsURI(uri);
		}

		public  class CustomFieldsURIQueryString extends QueryString
		{
			CustomFieldsURI uri = null;
			public CustomFieldsURIQueryString(CustomFieldsURI uri)
			{
				super(uri); this.uri = uri;
			}
			public CustomFieldsURIQueryString(CustomFieldsURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public CustomFieldsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public CustomFieldsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public CustomFieldsURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid, Object config_name)
	{
		return new AccountConfigurationURI(zaid, config_name);
	}
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid)
	{
		return new AccountConfigurationURI(zaid);
	}
	
	/**
	 * Same rules as GroupLogoURI, for configuration entries of one account, keyed by config_name.
	 */
	public static class AccountConfigurationURI extends URI 
	{
		AccountConfigurationURI(Object zaid, Object config_name)
		{
			// The segments are "Account", zaid, "AccountConfiguration", config_name.
			super("accounts", combine('/',new Object[] {"Account",zaid,"AccountConfiguration",config_name}));
		}
		AccountConfigurationURI(Object zaid)
		{
			// The path ends at "AccountConfiguration" with no config_name segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"AccountConfiguration"}));
		}
		AccountConfigurationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public AccountConfigurationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.AccountConfiguration GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration)super.GET(); }
		@Override public AccountsProto.Account.AccountConfiguration[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration[])super.GETS(); }
		@Override public AccountsProto.Account.AccountConfiguration[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration[])super.next(); }
		@Override public AccountsProto.Account.AccountConfiguration[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration[])super.previous(); }
		public AccountConfigurationURI POST(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountConfigurationURI PUT(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountConfigurationURI POSTONPUT(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new AccountConfigurationURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.AccountConfiguration POSTnGET(AccountsProto.Account.AccountConfiguration m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.AccountConfiguration)super.POSTnGET(m); }
		
		@Override public AccountConfigurationURI setQueryString(String queryStr)
		{ return setQueryString(new AccountConfigurationURIQueryString(this,queryStr)); }
		@Override public AccountConfigurationURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public AccountConfigurationURI setQueryString(AccountConfigurationURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public AccountConfigurationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountConfigurationURIQueryString(this));
			}
			return (AccountConfigurationURIQueryString)super.getQueryString();
		}
		public AccountConfigurationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountConfigurationURI(uri);
		}

		public  class AccountConfigurationURIQueryString extends QueryString
		{
			AccountConfigurationURI uri = null;
			public AccountConfigurationURIQueryString(AccountConfigurationURI uri)
			{
				super(uri); this.uri = uri;
			}
			public AccountConfigurationURIQueryString(AccountConfigurationURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public AccountConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public AccountConfigurationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public AccountConfigurationURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}
	
	/**
	 * Arguments follow path order: zaid, then zuid, then mobile_screen_name.
	 */
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid, Object zuid, Object mobile_screen_name)
	{
		return new MobileScreenNameURI(zaid, zuid, mobile_screen_name);
	}
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid, Object zuid)
	{
		return new MobileScreenNameURI(zaid, zuid);
	}
	
	/**
	 * Same rules as GroupLogoURI, one level deeper: account, then user, then mobile screen name.
	 */
	public static class MobileScreenNameURI extends URI 
	{
		MobileScreenNameURI(Object zaid, Object zuid, Object mobile_screen_name)
		{
			// The segments are "Account", zaid, "User", zuid, "MobileScreenName",
			// mobile_screen_name. Swapping zaid and zuid builds a different path.
			super("accounts", combine('/',new Object[] {"Account",zaid,"User",zuid,"MobileScreenName",mobile_screen_name}));
		}
		MobileScreenNameURI(Object zaid, Object zuid)
		{
			// The path ends at "MobileScreenName" with no mobile_screen_name segment.
			super("accounts", combine('/',new Object[] {"Account",zaid,"User",zuid,"MobileScreenName"}));
		}
		MobileScreenNameURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)((URI)uri).getQueryString());
			setRepresentation(((URI)uri).getRepresentation()); 
		}
		@Override public MobileScreenNameURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);  return this;
		}
		@Override public AccountsProto.Account.User.MobileScreenName GET() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName)super.GET(); }
		@Override public AccountsProto.Account.User.MobileScreenName[] GETS() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName[])super.GETS(); }
		@Override public AccountsProto.Account.User.MobileScreenName[] next() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName[])super.next(); }
		@Override public AccountsProto.Account.User.MobileScreenName[] previous() throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName[])super.previous(); }
		public MobileScreenNameURI POST(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POST(m); return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader()); }
		public MobileScreenNameURI PUT(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ URI uri = super.PUT(m); return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader()); }
		public MobileScreenNameURI POSTONPUT(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ URI uri = super.POSTONPUT(m); return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader()); }
		public AccountsProto.Account.User.MobileScreenName POSTnGET(AccountsProto.Account.User.MobileScreenName m) throws com.zoho.resource.ResourceException
		{ return (AccountsProto.Account.User.MobileScreenName)super.POSTnGET(m); }
		
		@Override public MobileScreenNameURI setQueryString(String queryStr)
		{ return setQueryString(new MobileScreenNameURIQueryString(this,queryStr)); }
		@Override public MobileScreenNameURI setQueryString(QueryString qs)
		{ return setQueryString(qs.toString()); }
		public MobileScreenNameURI setQueryString(MobileScreenNameURIQueryString qs)
		{ super.setQueryString(qs); return this; }
		
		@Override public MobileScreenNameURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MobileScreenNameURIQueryString(this));
			}
			return (MobileScreenNameURIQueryString)super.getQueryString();
		}
		public MobileScreenNameURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new MobileScreenNameURI(uri);
		}

		public  class MobileScreenNameURIQueryString extends QueryString
		{
			MobileScreenNameURI uri = null;
			public MobileScreenNameURIQueryString(MobileScreenNameURI uri)
			{
				super(uri); this.uri = uri;
			}
			public MobileScreenNameURIQueryString(MobileScreenNameURI uri, String queryStr)
			{
				super(uri, queryStr); this.uri = uri;
			}
			@Override public MobileScreenNameURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults); return this;
			}
			@Override public MobileScreenNameURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); return this;
			}
			@Override public MobileScreenNameURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}
	
	/**
	 * Arguments follow path order: zaid, then zgid, then prop_name.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid, Object zgid, Object prop_name)
	{
		return new GroupPropertiesURI(zaid, zgid, prop_name); 
	}
	
	/**
	 * Omitting prop_name gives a URI that stops at the group's properties rather than at one named
	 * property.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid, Object zgid)
	{
		return new GroupPropertiesURI(zaid, zgid);
	}
	/**
	 * Typed URI for group properties under an account. GET, GETS and the write methods are
	 * narrowed to GroupProperties types.
	 */
	public static class GroupPropertiesURI extends URI
	{
		GroupPropertiesURI(Object zaid, Object zgid, Object prop_name)
		{
			// Segments are joined by '/', so zaid 5, zgid 7 and prop_name "x" give
			// Account/5/Group/7/GroupProperties/x.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "GroupProperties", prop_name}));
		}
		GroupPropertiesURI(Object zaid, Object zgid)
		{
			// Without prop_name the path stops at GroupProperties, naming all properties of the
			// group instead of a single one.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Group", zgid, "GroupProperties"}));
		}
	
		/**
		 * Rebuilds a typed wrapper from a generic URI by copying its resource name, query string
		 * and representation. The auth header is not copied, so callers that need it must set it
		 * again, as POST and PUT do.
		 */
		GroupPropertiesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The cast selects the setQueryString(QueryString) overload. That overload goes
			// through toString and re-parses the text into a GroupPropertiesURIQueryString bound
			// to this new URI, not to the source URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public GroupPropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties)super.GET();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] GETS() throws ResourceException
		{
			// The base returns an untyped array. If its element type is not GroupProperties, this
			// cast throws ClassCastException.
			return (AccountsProto.Account.Group.GroupProperties[])(AccountsProto.Account.Group.GroupProperties[])super.GETS();
		}
		@Override
		public AccountsProto.Account.Group.GroupProperties[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties[])(AccountsProto.Account.Group.GroupProperties[])super.next();
		}
		@Override
		public AccountsProto.Account.Group.GroupProperties[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties[])(AccountsProto.Account.Group.GroupProperties[])super.previous();
		}
		public GroupPropertiesURI POST(AccountsProto.Account.Group.GroupProperties m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new wrapper starts without an auth header, so the caller's header is copied onto
			// it and follow-up calls on the result use the same credentials.
			return new GroupPropertiesURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public GroupPropertiesURI PUT(AccountsProto.Account.Group.GroupProperties m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupPropertiesURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public GroupPropertiesURI POSTONPUT(AccountsProto.Account.Group.GroupProperties m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupPropertiesURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.Group.GroupProperties POSTnGET(AccountsProto.Account.Group.GroupProperties m) throws ResourceException
		{
			// Unlike POST, this returns the entity itself rather than a URI to it.
			return (AccountsProto.Account.Group.GroupProperties)super.POSTnGET(m);
		}
		@Override
		public GroupPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString (new GroupPropertiesURIQueryString(this, queryStr));
		}
		
		@Override
		public GroupPropertiesURI setQueryString(QueryString qs)
		{
			// Round-tripping through the string form lets any QueryString, even one built for
			// another URI, be stored as this class's own subclass. The cast in getQueryString
			// relies on that.
			return setQueryString(qs.toString());
		}

		public GroupPropertiesURI setQueryString (GroupPropertiesURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public GroupPropertiesURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first access, so callers can chain setLimit
			// or setCriteria and then build without checking for null.
			if ( !hasQueryString())
			{
				setQueryString(new GroupPropertiesURIQueryString(this));
			}
			// Holds because every setter in this class stores a GroupPropertiesURIQueryString. A
			// plain QueryString stored any other way would throw ClassCastException here.
			return (GroupPropertiesURIQueryString)super.getQueryString();
		}
		public GroupPropertiesURI getInstance(String selfUrl) 
		{
	        // Resolves a self link using this URI's REST context and switched remote context.
	        // Unlike POST and PUT, the result gets no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new GroupPropertiesURI(uri);
		}
		/**
		 * Query string tied to one GroupPropertiesURI. Its setters return this subtype so limits
		 * and criteria can be chained before build.
		 */
		public class GroupPropertiesURIQueryString extends QueryString
		{
			/**
			 * Both constructors set this, and build depends on it.
			 */
			GroupPropertiesURI uri = null;
			
			public GroupPropertiesURIQueryString(GroupPropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public GroupPropertiesURIQueryString(GroupPropertiesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public GroupPropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public GroupPropertiesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public GroupPropertiesURI build()
			{
				// Ends a builder chain by storing this query string on its owning URI and
				// returning that URI.
				return uri.setQueryString(this);
			}
		}
	}
	public static UserURI getUserURI(Object zaid, Object zuid)
	{
		return new UserURI(zaid, zuid);
	}
	public static UserURI getUserURI(Object zaid)
	{
		return new UserURI(zaid);
	}
	/**
	 * Typed URI for users of an account. It follows the same pattern as GroupPropertiesURI.
	 */
	public static class UserURI extends URI
	{
		UserURI(Object zaid, Object zuid)
		{
			// zaid 5 and zuid 9 give Account/5/User/9.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid}));
		}
		UserURI(Object zaid)
		{
			// Without zuid the path ends at User.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User"}));
		}
	
		/**
		 * Same rebuild as GroupPropertiesURI(URI); the auth header is not carried over.
		 */
		UserURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// Goes through the QueryString overload so the copy is bound to this UserURI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User GET() throws ResourceException
		{
			return (AccountsProto.Account.User)super.GET();
		}

		@Override
		public AccountsProto.Account.User[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User[])(AccountsProto.Account.User[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User[] next() throws ResourceException
		{
			return (AccountsProto.Account.User[])(AccountsProto.Account.User[])super.next();
		}
		@Override
		public AccountsProto.Account.User[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User[])(AccountsProto.Account.User[])super.previous();
		}
		public UserURI POST(AccountsProto.Account.User m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-applies the caller's auth header to the wrapper around the returned URI.
			return new UserURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserURI PUT(AccountsProto.Account.User m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserURI POSTONPUT(AccountsProto.Account.User m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.User POSTnGET(AccountsProto.Account.User m) throws ResourceException
		{
			return (AccountsProto.Account.User)super.POSTnGET(m);
		}
		@Override
		public UserURI setQueryString(String queryStr)
		{
			return setQueryString (new UserURIQueryString(this, queryStr));
		}
		
		@Override
		public UserURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserURI setQueryString (UserURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public UserURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new UserURIQueryString(this));
			}
			// Safe only while every setter stores a UserURIQueryString.
			return (UserURIQueryString)super.getQueryString();
		}
		public UserURI getInstance(String selfUrl) 
		{
	        // The returned URI has no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new UserURI(uri);
		}
		public class UserURIQueryString extends QueryString
		{
			UserURI uri = null;
			
			public UserURIQueryString(UserURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserURIQueryString(UserURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public UserURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public UserURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public UserURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static AccountMemberURI getAccountMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object zid)
	{
		return new AccountMemberURI(zaid, zaaid, sub_service_type, zid);
	}
	public static AccountMemberURI getAccountMemberURI(Object zaid, Object zaaid, Object sub_service_type)
	{
		return new AccountMemberURI(zaid, zaaid, sub_service_type);
	}
	/**
	 * Typed URI for account members, nested three levels below the account.
	 */
	public static class AccountMemberURI extends URI
	{
		AccountMemberURI(Object zaid, Object zaaid, Object sub_service_type, Object zid)
		{
			// zaid 1, zaaid 2, sub_service_type 3 and zid 4 give
			// Account/1/AppAccount/2/AppAccountService/3/AccountMember/4.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountMember", zid}));
		}
		AccountMemberURI(Object zaid, Object zaaid, Object sub_service_type)
		{
			// Without zid the path ends at AccountMember.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountMember"}));
		}
	
		AccountMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The QueryString overload rebinds the copied query string to this URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AccountMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.previous();
		}
		public AccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AccountMemberURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountMemberURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountMemberURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountMember m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.POSTnGET(m);
		}
		@Override
		public AccountMemberURI setQueryString(String queryStr)
		{
			return setQueryString (new AccountMemberURIQueryString(this, queryStr));
		}
		
		@Override
		public AccountMemberURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountMemberURI setQueryString (AccountMemberURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public AccountMemberURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new AccountMemberURIQueryString(this));
			}
			// Safe only while every setter stores an AccountMemberURIQueryString.
			return (AccountMemberURIQueryString)super.getQueryString();
		}
		public AccountMemberURI getInstance(String selfUrl) 
		{
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new AccountMemberURI(uri);
		}
		public class AccountMemberURIQueryString extends QueryString
		{
			AccountMemberURI uri = null;
			
			public AccountMemberURIQueryString(AccountMemberURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountMemberURIQueryString(AccountMemberURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public AccountMemberURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AccountMemberURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AccountMemberURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static UserPhotoURI getUserPhotoURI(Object zaid, Object zuid)
	{
		return new UserPhotoURI(zaid, zuid);
	}
	/**
	 * Private, so code outside Accounts can only get a UserPhotoURI by passing both ids.
	 */
	private static UserPhotoURI getUserPhotoURI(int dummy)
	{
		return new UserPhotoURI(dummy);
	}
	/**
	 * Typed URI for a user's photo. The only public factory needs both zaid and zuid, and there is
	 * no form without zuid.
	 */
	public static class UserPhotoURI extends URI
	{
		UserPhotoURI(Object zaid, Object zuid)
		{
			// zaid 5 and zuid 9 give Account/5/User/9/UserPhoto.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid, "UserPhoto"}));
		}
		/**
		 * The argument is never read. This builds a URI with a null resource name and is called
		 * only from getUserPhotoURI(int).
		 */
		private UserPhotoURI(int dummy)
		{
			super("accounts",  null);
		}
		UserPhotoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The QueryString overload rebinds the copied query string to this URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserPhotoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserPhoto GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserPhoto[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[])(AccountsProto.Account.User.UserPhoto[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserPhoto[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[])(AccountsProto.Account.User.UserPhoto[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserPhoto[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[])(AccountsProto.Account.User.UserPhoto[])super.previous();
		}
		public UserPhotoURI POST(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new UserPhotoURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserPhotoURI PUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserPhotoURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public UserPhotoURI POSTONPUT(AccountsProto.Account.User.UserPhoto m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserPhotoURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.User.UserPhoto POSTnGET(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.POSTnGET(m);
		}
		@Override
		public UserPhotoURI setQueryString(String queryStr)
		{
			return setQueryString (new UserPhotoURIQueryString(this, queryStr));
		}
		
		@Override
		public UserPhotoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserPhotoURI setQueryString (UserPhotoURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public UserPhotoURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new UserPhotoURIQueryString(this));
			}
			// Safe only while every setter stores a UserPhotoURIQueryString.
			return (UserPhotoURIQueryString)super.getQueryString();
		}
		public UserPhotoURI getInstance(String selfUrl) 
		{
	        // The returned URI has no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new UserPhotoURI(uri);
		}
		public class UserPhotoURIQueryString extends QueryString
		{
			UserPhotoURI uri = null;
			
			public UserPhotoURIQueryString(UserPhotoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserPhotoURIQueryString(UserPhotoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public UserPhotoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public UserPhotoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public UserPhotoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid, Object question_apl)
	{
		return new SecurityQAURI(zaid, zuid, question_apl);
	}
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid)
	{
		return new SecurityQAURI(zaid, zuid);
	}
	/**
	 * Typed URI for a user's security questions and answers.
	 */
	public static class SecurityQAURI extends URI
	{
		SecurityQAURI(Object zaid, Object zuid, Object question_apl)
		{
			// zaid 5, zuid 9 and question_apl "q" give Account/5/User/9/SecurityQA/q.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid, "SecurityQA", question_apl}));
		}
		SecurityQAURI(Object zaid, Object zuid)
		{
			// Without question_apl the path ends at SecurityQA.
			super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid, "SecurityQA"}));
		}
	
		SecurityQAURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());

			// The QueryString overload rebinds the copied query string to this URI.
			setQueryString( (QueryString) uri.getQueryString() );
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SecurityQAURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.SecurityQA GET() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.GET();
		}

		@Override
		public AccountsProto.Account.User.SecurityQA[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])(AccountsProto.Account.User.SecurityQA[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.SecurityQA[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])(AccountsProto.Account.User.SecurityQA[])super.next();
		}
		@Override
		public AccountsProto.Account.User.SecurityQA[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[])(AccountsProto.Account.User.SecurityQA[])super.previous();
		}
		public SecurityQAURI POST(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-applies the caller's auth header to the returned wrapper.
			return new SecurityQAURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public SecurityQAURI PUT(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SecurityQAURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public SecurityQAURI POSTONPUT(AccountsProto.Account.User.SecurityQA m ) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SecurityQAURI(uri).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.User.SecurityQA POSTnGET(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.POSTnGET(m);
		}
		@Override
		public SecurityQAURI setQueryString(String queryStr)
		{
			return setQueryString (new SecurityQAURIQueryString(this, queryStr));
		}
		
		@Override
		public SecurityQAURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public SecurityQAURI setQueryString (SecurityQAURIQueryString qs)
		{
			 super.setQueryString(qs);
			 return this;
		}
		@Override
		public SecurityQAURIQueryString getQueryString()
		{
			if ( !hasQueryString())
			{
				setQueryString(new SecurityQAURIQueryString(this));
			}
			// Safe only while every setter stores a SecurityQAURIQueryString.
			return (SecurityQAURIQueryString)super.getQueryString();
		}
		public SecurityQAURI getInstance(String selfUrl) 
		{
	        // The returned URI has no auth header.
	        URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
	        return new SecurityQAURI(uri);
		}
		public class SecurityQAURIQueryString extends QueryString
		{
			SecurityQAURI uri = null;
			
			public SecurityQAURIQueryString(SecurityQAURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SecurityQAURIQueryString(SecurityQAURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public SecurityQAURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public SecurityQAURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public SecurityQAURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Both zaid and zaaid are required; there is no public form with fewer ids.
	 */
	public static AppAccountLogoURI getAppAccountLogoURI(Object zaid, Object zaaid)
	{
		return new AppAccountLogoURI(zaid, zaaid);
	}
	/**
	 * Private and takes no ids; the argument is only passed on.
	 */
	private static AppAccountLogoURI getAppAccountLogoURI(int dummy)
	{
		return new AppAccountLogoURI(dummy);
	}

        /**
         * Typed URI for one app account's logo under the "accounts" service. Its path holds two
         * keys: zaid for the account and zaaid for the app account.
         */
        public static class AppAccountLogoURI extends com.zoho.resource.URI
        {

               AppAccountLogoURI(Object zaid, Object zaaid) 
                {
                         // Segments alternate a type name and its key in a fixed order. Both keys
                         // are required, since the only other way in is the no-path constructor.
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountLogo"}));;
                }
		// Instance without a resource path
		private AppAccountLogoURI(int dummy)
		{
			super("accounts", (String) null);

		}
                /**
                 * Copies the resource name, the query string and the representation, but not the
                 * auth header. Callers that need the header must set it again, as POST and PUT do.
                 */
                AppAccountLogoURI(com.zoho.resource.URI uri) 
                {
		        super("accounts", uri.getUniqueResourceName());
        		// The cast makes the call bind to the QueryString overload. That overload
        		// re-parses the text into this class's own query-string type, bound to the new
        		// URI, so the two URIs never share one query-string object.
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public AppAccountLogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		/**
		 * The cast throws ClassCastException if the base result is not an AppAccountLogo message.
		 */
		public AccountsProto.Account.AppAccount.AppAccountLogo GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo)super.GET();
		}

	    /**
	     * The same narrowing as GET, for array results. next and previous narrow the same way.
	     */
	    public AccountsProto.Account.AppAccount.AppAccountLogo[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])super.GETS();
	    }

	    public AccountsProto.Account.AppAccount.AppAccountLogo[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])super.next();
		}

	    public AccountsProto.Account.AppAccount.AppAccountLogo[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo[])super.previous();
		}

		public AppAccountLogoURI POST(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
                	// The URI returned by the base call does not get this URI's auth header, so it
                	// is copied over. Without this, a follow-up call on the result would go out
                	// without the header.
                	com.zoho.resource.URI res = super.POST(m);
                	return new AppAccountLogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AppAccountLogoURI PUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new AppAccountLogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AppAccountLogoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
			// Same wrapping as POST: a new typed URI carrying this URI's auth header.
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new AppAccountLogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountLogo POSTnGET(AccountsProto.Account.AppAccount.AppAccountLogo m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo)super.POSTnGET(m);
		}

		public AppAccountLogoURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new AppAccountLogoURIQueryString(this, queryStr));	
        	}

		/**
		 * Goes through the text form so that any QueryString, whatever its class, is rebuilt as an
		 * AppAccountLogoURIQueryString tied to this URI. An argument whose declared type is the
		 * subtype binds to the next overload, so this method never calls itself.
		 */
		public AppAccountLogoURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public AppAccountLogoURI setQueryString(AppAccountLogoURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		/**
		 * Creates an empty typed query string on first access, so setLimit or setCriteria can be
		 * chained and closed with build(). The cast relies on the setters in this class storing
		 * only the typed class.
		 */
		public AppAccountLogoURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppAccountLogoURIQueryString(this));
			}
			return (AppAccountLogoURIQueryString)super.getQueryString();
		}



		/**
		 * Resolves a self URL under this URI's REST context and switched remote context. Unlike
		 * POST and PUT, the result does not inherit this URI's auth header.
		 */
		public AppAccountLogoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountLogoURI(uri);
		}

		/**
		 * Inner class, so every instance needs an enclosing URI. The uri field, not the enclosing
		 * instance, decides where build() installs the query.
		 */
		public class AppAccountLogoURIQueryString extends com.zoho.resource.QueryString
		{
			AppAccountLogoURI uri =  null;

			public AppAccountLogoURIQueryString(AppAccountLogoURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public AppAccountLogoURIQueryString(AppAccountLogoURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	/**
	        	 * Returns this so that setCriteria and build() can follow in one chain.
	        	 */
	        	public AppAccountLogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public AppAccountLogoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			/**
			 * Installs this query string on the URI passed to the constructor and returns that
			 * URI. This ends a chain such as getQueryString().setLimit(0, 50).build().
			 */
			public AppAccountLogoURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    /**
     * Path to a single parameter: all four keys are used, in the order given.
     */
    public static JWTParamsURI getJWTParamsURI(Object zaid, Object domain_name, Object jwt, Object param_name)
    {
        return new JWTParamsURI(zaid, domain_name, jwt, param_name);
    }

    /**
     * Without param_name the path stops at JWTParams, one level above a single entry.
     */
    public static JWTParamsURI getJWTParamsURI(Object zaid, Object domain_name, Object jwt)
    {
        return new JWTParamsURI(zaid, domain_name, jwt);
    }

        /**
         * Typed URI for JWT parameters nested under an account, an auth domain and a JWT
         * configuration. The copy, query-string and auth-header rules match AppAccountLogoURI.
         */
        public static class JWTParamsURI extends com.zoho.resource.URI
        {

               JWTParamsURI(Object zaid, Object domain_name, Object jwt, Object param_name) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "JWTConfiguration", jwt, "JWTParams", param_name}));;
                }
               /**
                * Omits the trailing key; otherwise the same as the four-key constructor.
                */
               JWTParamsURI(Object zaid, Object domain_name, Object jwt) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "JWTConfiguration", jwt, "JWTParams"}));;
                }
                JWTParamsURI(com.zoho.resource.URI uri) 
                {
        	        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public JWTParamsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams)super.GET();
		}

	    public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.GETS();
	    }

	    public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.next();
		}

	    public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams[])super.previous();
		}

		public JWTParamsURI POST(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// Copies this URI's auth header onto the returned URI, as in
                	// AppAccountLogoURI.
                	return new JWTParamsURI(res).setAuthHeader(getAuthHeader());
		}

		public JWTParamsURI PUT(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new JWTParamsURI(res).setAuthHeader(getAuthHeader());
		}

		public JWTParamsURI POSTONPUT(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new JWTParamsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams POSTnGET(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams)super.POSTnGET(m);
		}

		public JWTParamsURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new JWTParamsURIQueryString(this, queryStr));	
        	}

		public JWTParamsURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public JWTParamsURI setQueryString(JWTParamsURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public JWTParamsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new JWTParamsURIQueryString(this));
			}
			return (JWTParamsURIQueryString)super.getQueryString();
		}



		/**
		 * Does not carry this URI's auth header over to the result.
		 */
		public JWTParamsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new JWTParamsURI(uri);
		}

		public class JWTParamsURIQueryString extends com.zoho.resource.QueryString
		{
			JWTParamsURI uri =  null;

			public JWTParamsURIQueryString(JWTParamsURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public JWTParamsURIQueryString(JWTParamsURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public JWTParamsURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public JWTParamsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public JWTParamsURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    public static AccountScheduleDetailsURI getAccountScheduleDetailsURI(Object zaid, Object jobid)
    {
        return new AccountScheduleDetailsURI(zaid, jobid);
    }

    /**
     * Without jobid the path ends at AccountScheduleDetails with no key.
     */
    public static AccountScheduleDetailsURI getAccountScheduleDetailsURI(Object zaid)
    {
        return new AccountScheduleDetailsURI(zaid);
    }

        /**
         * Typed URI for schedule details of one account, keyed by jobid. The copy, query-string
         * and auth-header rules match AppAccountLogoURI.
         */
        public static class AccountScheduleDetailsURI extends com.zoho.resource.URI
        {

               AccountScheduleDetailsURI(Object zaid, Object jobid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AccountScheduleDetails", jobid}));;
                }
               AccountScheduleDetailsURI(Object zaid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "AccountScheduleDetails"}));;
                }
                AccountScheduleDetailsURI(com.zoho.resource.URI uri) 
                {
        	        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public AccountScheduleDetailsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.AccountScheduleDetails GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails)super.GET();
		}

	    public AccountsProto.Account.AccountScheduleDetails[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])(com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])super.GETS();
	    }

	    public AccountsProto.Account.AccountScheduleDetails[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])(com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])super.next();
		}

	    public AccountsProto.Account.AccountScheduleDetails[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])(com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails[])super.previous();
		}

		public AccountScheduleDetailsURI POST(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// The auth header is copied because the wrapped result does not carry it.
                	return new AccountScheduleDetailsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountScheduleDetailsURI PUT(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new AccountScheduleDetailsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountScheduleDetailsURI POSTONPUT(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new AccountScheduleDetailsURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AccountScheduleDetails POSTnGET(AccountsProto.Account.AccountScheduleDetails m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AccountScheduleDetails)super.POSTnGET(m);
		}

		public AccountScheduleDetailsURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new AccountScheduleDetailsURIQueryString(this, queryStr));	
        	}

		public AccountScheduleDetailsURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public AccountScheduleDetailsURI setQueryString(AccountScheduleDetailsURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public AccountScheduleDetailsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AccountScheduleDetailsURIQueryString(this));
			}
			return (AccountScheduleDetailsURIQueryString)super.getQueryString();
		}



		/**
		 * The result has no auth header until one is set.
		 */
		public AccountScheduleDetailsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountScheduleDetailsURI(uri);
		}

		public class AccountScheduleDetailsURIQueryString extends com.zoho.resource.QueryString
		{
			AccountScheduleDetailsURI uri =  null;

			public AccountScheduleDetailsURIQueryString(AccountScheduleDetailsURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public AccountScheduleDetailsURIQueryString(AccountScheduleDetailsURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public AccountScheduleDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public AccountScheduleDetailsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public AccountScheduleDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    public static DigestURI getDigestURI(Object zaid, Object digest)
    {
        return new DigestURI(zaid, digest);
    }

    /**
     * Without digest the path ends at Digest with no key.
     */
    public static DigestURI getDigestURI(Object zaid)
    {
        return new DigestURI(zaid);
    }

        /**
         * Typed URI for an account's digests, keyed by digest. The rules match AppAccountLogoURI.
         */
        public static class DigestURI extends com.zoho.resource.URI
        {

               DigestURI(Object zaid, Object digest) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "Digest", digest}));;
                }
               DigestURI(Object zaid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "Digest"}));;
                }
                DigestURI(com.zoho.resource.URI uri) 
                {
        	        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public DigestURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.Digest GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest)super.GET();
		}

	    public AccountsProto.Account.Digest[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.Digest[])(com.zoho.accounts.AccountsProto.Account.Digest[])super.GETS();
	    }

	    public AccountsProto.Account.Digest[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest[])(com.zoho.accounts.AccountsProto.Account.Digest[])super.next();
		}

	    public AccountsProto.Account.Digest[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest[])(com.zoho.accounts.AccountsProto.Account.Digest[])super.previous();
		}

		public DigestURI POST(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// The auth header is copied because the wrapped result does not carry it.
                	return new DigestURI(res).setAuthHeader(getAuthHeader());
		}

		public DigestURI PUT(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new DigestURI(res).setAuthHeader(getAuthHeader());
		}

		public DigestURI POSTONPUT(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new DigestURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Digest POSTnGET(AccountsProto.Account.Digest m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Digest)super.POSTnGET(m);
		}

		public DigestURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new DigestURIQueryString(this, queryStr));	
        	}

		public DigestURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public DigestURI setQueryString(DigestURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public DigestURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new DigestURIQueryString(this));
			}
			return (DigestURIQueryString)super.getQueryString();
		}



		/**
		 * The result has no auth header until one is set.
		 */
		public DigestURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new DigestURI(uri);
		}

		public class DigestURIQueryString extends com.zoho.resource.QueryString
		{
			DigestURI uri =  null;

			public DigestURIQueryString(DigestURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public DigestURIQueryString(DigestURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public DigestURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public DigestURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public DigestURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    /**
     * Public entry point. Only this overload is visible outside Accounts, whatever type zaid has.
     */
    public static LogoURI getLogoURI(Object zaid)
    {
        return new LogoURI(zaid);
    }

    /**
     * An int argument matches this overload exactly, so inside Accounts an int goes here and
     * yields the no-path instance instead of being boxed as an account key. This method is
     * private, so outside callers calling getLogoURI with an int reach the Object overload and get
     * the keyed path.
     */
    private static LogoURI getLogoURI(int dummy)
    {
        return new LogoURI(dummy);
    }

        /**
         * Typed URI for an account's logo. Its path has only the account key, plus a private
         * no-path form reachable from Accounts.
         */
        public static class LogoURI extends com.zoho.resource.URI
        {

               LogoURI(Object zaid) 
                {
                         super("accounts", combine('/', new Object[]{"Account", zaid, "Logo"}));;
                }
		// Instance without a resource path
		private LogoURI(int dummy)
		{
			super("accounts", (String) null);

		}
                LogoURI(com.zoho.resource.URI uri) 
                {
		        super("accounts", uri.getUniqueResourceName());
        		this.setQueryString((com.zoho.resource.QueryString) (uri.getQueryString()));
        		setRepresentation(uri.getRepresentation());
                }

		public LogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
		        super.setAuthHeader(authHeader);
        		return this;
		}

		public AccountsProto.Account.Logo GET() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo)super.GET();
		}

	    public AccountsProto.Account.Logo[] GETS() throws com.zoho.resource.ResourceException
	    {
	    	return (com.zoho.accounts.AccountsProto.Account.Logo[])(com.zoho.accounts.AccountsProto.Account.Logo[])super.GETS();
	    }

	    public AccountsProto.Account.Logo[] next() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo[])(com.zoho.accounts.AccountsProto.Account.Logo[])super.next();
		}

	    public AccountsProto.Account.Logo[] previous() throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo[])(com.zoho.accounts.AccountsProto.Account.Logo[])super.previous();
		}

		public LogoURI POST(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.POST(m);
                	// The auth header is copied because the wrapped result does not carry it.
                	return new LogoURI(res).setAuthHeader(getAuthHeader());
		}

		public LogoURI PUT(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
                	com.zoho.resource.URI res = super.PUT(m);
                	return new LogoURI(res).setAuthHeader(getAuthHeader());
		}

		public LogoURI POSTONPUT(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI res = super.POSTONPUT(m);
	                return new LogoURI(res).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Logo POSTnGET(AccountsProto.Account.Logo m) throws com.zoho.resource.ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Logo)super.POSTnGET(m);
		}

		public LogoURI setQueryString(String queryStr) 
		{
     		        return setQueryString(new LogoURIQueryString(this, queryStr));	
        	}

		public LogoURI setQueryString(com.zoho.resource.QueryString qs) 
		{
     		        return setQueryString(qs.toString());
        	}

		public LogoURI setQueryString(LogoURIQueryString qs) 
		{
     		        super.setQueryString(qs);
     		        return this;
        	}

		public LogoURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new LogoURIQueryString(this));
			}
			return (LogoURIQueryString)super.getQueryString();
		}



		/**
		 * The result has no auth header until one is set.
		 */
		public LogoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new LogoURI(uri);
		}

		public class LogoURIQueryString extends com.zoho.resource.QueryString
		{
			LogoURI uri =  null;

			public LogoURIQueryString(LogoURI uri) 
			{
	       		        super(uri);
				this.uri = uri;
	       		 }
       		
       		        public LogoURIQueryString(LogoURI uri, String queryStr) 
				{
                			super(uri, queryStr);
				this.uri = uri;
                		}

	        	public LogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
        	        	super.setLimit(startIndex, noOfResults);
        	        	return this;
        		}

		        public LogoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
        	        	super.setCriteria(criteria);
        	        	return this;
        		}

			public LogoURI build()
			{
				return uri.setQueryString(this);
			}
		}
        }

    /**
     * Passes the account key and the user key in that order. The constructor's parameters are
     * positional, so swapping them changes the path.
     */
    public static UserExtendedInfoURI getUserExtendedInfoURI(Object zaid, Object zuid)
    {
        return new UserExtendedInfoURI(zaid, zuid);
    }

	private static UserExtendedInfoURI getUserExtendedInfoURI(int dummy) {
		return new UserExtendedInfoURI(dummy);
	}

	public static class UserExtendedInfoURI extends URI {

		/**
		 * Path segments run in this fixed order, joined by '/'. For example, zaid 5 and zuid 7
		 * give Account/5/User/7/UserExtendedInfo.
		 */
		UserExtendedInfoURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserExtendedInfo"}));
		}

		/**
		 * Builds an instance with no resource name; only the private int factory reaches it.
		 */
		private UserExtendedInfoURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Rewraps a generic URI, as returned by the base POST/PUT calls or getInstance, in this
		 * typed class. Only the resource name, query string and representation are copied. The
		 * auth header is not copied, so callers that need it must set it again.
		 */
		UserExtendedInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the source's query is re-parsed and
			// rebound to this URI rather than shared.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserExtendedInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserExtendedInfo GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo)super.GET();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.GETS();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.next();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.previous();
		}

		public UserExtendedInfoURI POST(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			// The base call returns an untyped URI; the auth header of this URI is put back onto
			// the typed copy so follow-up calls on the result stay authenticated.
			URI uri = super.POST(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserExtendedInfoURI PUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader()); 
		}

		public UserExtendedInfoURI POSTONPUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserExtendedInfo POSTnGET(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo)super.POSTnGET(m);
		}

		public UserExtendedInfoURI setQueryString(String queryStr)
		{
			// The argument's static type is the typed query string, so this resolves to the typed
			// overload, not the QueryString one; if it resolved to the QueryString overload, the
			// two would call each other through toString() without end.
			return setQueryString(new UserExtendedInfoURIQueryString(this, queryStr));
		}

		/**
		 * Any QueryString, even one bound to another URI, is flattened to text and re-parsed into
		 * a query string bound to this URI. That way build() and getQueryString() always see this
		 * class's own type.
		 */
		public UserExtendedInfoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		} 

		public UserExtendedInfoURI setQueryString(UserExtendedInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access so the cast below cannot meet an
		 * absent value. It also means reading the query string attaches one to this URI.
		 */
		public UserExtendedInfoURIQueryString getQueryString() {
			if(!hasQueryString())
				setQueryString(new UserExtendedInfoURIQueryString(this));
			return (UserExtendedInfoURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves a self URL within this URI's REST and remote context. The result carries no
		 * auth header.
		 */
		public UserExtendedInfoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserExtendedInfoURI(uri);
		}

		/**
		 * Inner class, so it needs an enclosing URI; the explicit uri field is what build()
		 * returns to.
		 */
		public class UserExtendedInfoURIQueryString extends QueryString
		{
			UserExtendedInfoURI uri=null;

			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri){
				super(uri);
				this.uri=uri;
			}

			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Chainable wrappers that narrow the return type so calls can end in build().
			 */
			public UserExtendedInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserExtendedInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string to its URI through the typed overload and returns that
			 * URI for the request call.
			 */
			public UserExtendedInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static SigninPreferenceURI getSigninPreferenceURI(Object zaid, Object zuid) {
		return new SigninPreferenceURI(zaid, zuid);
	}

	private static SigninPreferenceURI getSigninPreferenceURI(int dummy) {
		return new SigninPreferenceURI(dummy);
	}

	public static class SigninPreferenceURI extends URI {

		SigninPreferenceURI(Object zaid, Object zuid) {
			// For example, zaid 5 and zuid 7 give Account/5/User/7/SigninPreference.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "SigninPreference"}));
		}

		private SigninPreferenceURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Copies resource name, query string and representation but not the auth header; POST, PUT
		 * and POSTONPUT set it again.
		 */
		SigninPreferenceURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SigninPreferenceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.SigninPreference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference)super.GET();
		}

		public AccountsProto.Account.User.SigninPreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference[])(AccountsProto.Account.User.SigninPreference[])super.GETS();
		}

		public AccountsProto.Account.User.SigninPreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference[])(AccountsProto.Account.User.SigninPreference[])super.next();
		}

		public AccountsProto.Account.User.SigninPreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference[])(AccountsProto.Account.User.SigninPreference[])super.previous();
		}

		public SigninPreferenceURI POST(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new SigninPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}

		public SigninPreferenceURI PUT(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SigninPreferenceURI(uri).setAuthHeader(getAuthHeader()); 
		}

		public SigninPreferenceURI POSTONPUT(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SigninPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.SigninPreference POSTnGET(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference)super.POSTnGET(m);
		}

		public SigninPreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new SigninPreferenceURIQueryString(this, queryStr));
		}

		/**
		 * Re-parses the text so the query string is always bound to this URI and of this class's
		 * type.
		 */
		public SigninPreferenceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		} 

		public SigninPreferenceURI setQueryString(SigninPreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty query string so the cast holds.
		 */
		public SigninPreferenceURIQueryString getQueryString() {
			if(!hasQueryString())
				setQueryString(new SigninPreferenceURIQueryString(this));
			return (SigninPreferenceURIQueryString)super.getQueryString();
		}
		public SigninPreferenceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SigninPreferenceURI(uri);
		}

		public class SigninPreferenceURIQueryString extends QueryString
		{
			SigninPreferenceURI uri=null;

			public SigninPreferenceURIQueryString(SigninPreferenceURI uri){
				super(uri);
				this.uri=uri;
			}

			public SigninPreferenceURIQueryString(SigninPreferenceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public SigninPreferenceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public SigninPreferenceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public SigninPreferenceURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static RegisterURI getRegisterURI() {
		return new RegisterURI();
	}

	private static RegisterURI getRegisterURI(int dummy) {
		return new RegisterURI(dummy);
	}

	public static class RegisterURI extends URI {

		RegisterURI() {
			// A single fixed segment with no id, giving the path Register.
			super("accounts", combine('/', new Object[]{"Register"}));
		}

		private RegisterURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Copies everything but the auth header, which POST, PUT and POSTONPUT set again.
		 */
		RegisterURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RegisterURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Register GET() throws ResourceException
		{
			return (AccountsProto.Register)super.GET();
		}

		public AccountsProto.Register[] GETS() throws ResourceException
		{
			return (AccountsProto.Register[])(AccountsProto.Register[])super.GETS();
		}

		public AccountsProto.Register[] next() throws ResourceException
		{
			return (AccountsProto.Register[])(AccountsProto.Register[])super.next();
		}

		public AccountsProto.Register[] previous() throws ResourceException
		{
			return (AccountsProto.Register[])(AccountsProto.Register[])super.previous();
		}

		public RegisterURI POST(AccountsProto.Register m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegisterURI PUT(AccountsProto.Register m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader()); 
		}

		public RegisterURI POSTONPUT(AccountsProto.Register m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Register POSTnGET(AccountsProto.Register m) throws ResourceException
		{
			return (AccountsProto.Register)super.POSTnGET(m);
		}

		public RegisterURI setQueryString(String queryStr)
		{
			return setQueryString(new RegisterURIQueryString(this, queryStr));
		}

		/**
		 * Flattens to text so the typed overload rebinds the query to this URI.
		 */
		public RegisterURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		} 

		public RegisterURI setQueryString(RegisterURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty query string so the cast holds.
		 */
		public RegisterURIQueryString getQueryString() {
			if(!hasQueryString())
				setQueryString(new RegisterURIQueryString(this));
			return (RegisterURIQueryString)super.getQueryString();
		}
		public RegisterURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new RegisterURI(uri);
		}

		public class RegisterURIQueryString extends QueryString
		{
			RegisterURI uri=null;

			public RegisterURIQueryString(RegisterURI uri){
				super(uri);
				this.uri=uri;
			}

			public RegisterURIQueryString(RegisterURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public RegisterURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public RegisterURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public RegisterURI build() {
				return uri.setQueryString(this);
			}
		}
	}
}
