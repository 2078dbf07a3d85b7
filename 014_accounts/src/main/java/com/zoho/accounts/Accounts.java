package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Holds the nested RESOURCE class, whose enums describe each database table by its columns, table name and the
// SQL name resolved through RESTUtil.checkROTable.
public class Accounts extends com.zoho.accounts.base.Accounts {

    /**
     * Every table enum below sits inside RESOURCE, not directly in Accounts, so each is reached as
     * Accounts.RESOURCE.NAME. The shallower indentation from USERSERVICEDETAILS on does not move
     * them out; RESOURCE's closing brace is the one just before the class's own.
     */
    public static class RESOURCE {

        /**
         * Each enum follows one pattern. Its constants are the table's columns, table() returns
         * the enum's name in lower case, and sqlname() passes "accounts", that same lower-case
         * name and an IAM-prefixed string to RESTUtil.checkROTable.
         */
        public enum ACCOUNT{
            ZAID,
            PARENT_ZAID,
            ACCOUNT_NAME,
            DISPLAY_NAME,
            IS_ENABLED,
            ACCOUNT_TYPE,
            CREATED_BY,
            CREATED_TIME,
            /**
             * The semicolon ends the constant list so the methods can follow. A new column goes
             * before it, or the semicolon moves to the new last constant.
             */
            MODIFIED_TIME;
            /**
             * The column string is the constant's own identifier, so renaming a constant renames
             * the column it points at. Because column() equals name(), ACCOUNT.valueOf(col) maps a
             * column string back to its constant. It throws IllegalArgumentException for an
             * unknown string and NullPointerException for null.
             */
            public String column(){
                return this.name();
            }
            /**
             * Static, so it is called on the enum type (ACCOUNT.table()) and needs no constant.
             */
            public static String table(){
                return "account";
            }
            /**
             * The second argument repeats the literal returned by table() rather than calling it.
             * Renaming a table means changing both strings. Nothing is cached here, so every call
             * goes through checkROTable again.
             */
            public static String sqlname(){
                return RESTUtil.checkROTable("accounts","account","IAMAccount");
            }
        }

    /**
     * values() returns constants in declaration order, so reordering them changes any iteration
     * over a table's columns, here APP_ID first and CREATED_TIME last.
     */
    public enum USERSERVICEDETAILS{
        APP_ID,
        IS_ACTIVE,
        DEFAULT_APP_ACCOUNT,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "userservicedetails";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","userservicedetails","IAMUserServiceDetails");
        }
    }

    /**
     * ZUID and EMAIL_ID also appear in other enums. OPENID.ZUID and GROUPMEMBER.ZUID are different
     * constants of different types, but column() gives the same string "ZUID" for both.
     */
    public enum OPENID{
        OPEN_ID_APL,
        OPEN_ID,
        ZUID,
        EMAIL_ID,
        IDP,
        CREATED_TIME,
        MODIFIED_TIME,
        IP_AUDIT_INFO;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "openid";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","openid","IAMAccountAuthUserOpenID");
        }
    }

    public enum TOKENPAIRAUTHTOKEN{
        AUTH_TOKEN,
        CREATED_DOMAIN,
        TYPE,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "tokenpairauthtoken";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","tokenpairauthtoken","IAMUserTokenPairAuthToken");
        }
    }

    /**
     * IS_FILE is declared between the attribute name and value columns, so values() yields it
     * second, not last.
     */
    public enum I18N{
        I18N_ATTRIBUTE_NAME,
        IS_FILE,
        I18N_ATTRIBUTE_VALUE,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "i18n";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","i18n","IAMAppAccountI18n");
        }
    }

    /**
     * Only the two timestamp constants are declared, so column() on this enum can return nothing
     * else.
     */
    public enum SAMLAPPLOGO{
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "samlapplogo";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","samlapplogo","IAMSAMLAppLogo");
        }
    }

    public enum LANG{
        LANGUAGE_CODE,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "lang";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","lang","IAMAppAccountLang");
        }
    }

    public enum OAUTHACCESSGRANT{
        CLIENT_ZID,
        IP_ADDRESS,
        USER_AGENT,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "oauthaccessgrant";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","oauthaccessgrant","IAMOAuthAccessGrant");
        }
    }

    public enum SECRETKEY{
        KEY_LABEL,
        SECRET_KEY,
        PREVIOUS_SECRET_KEY,
        VALIDITY_PERIOD,
        KEY_ALGORITHM,
        KEY_LENGTH,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "secretkey";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","secretkey","IAMAccountSecretKey");
        }
    }

    /**
     * The attribute columns here are REBRAND_ATTRIBUTE_NAME and REBRAND_ATTRIBUTE_VALUE. REBRAND
     * below uses REBRAND_ATTRIBUTE_KEY for its first one, so code shared between the two tables
     * cannot use one column string for both.
     */
    public enum REBRANDL10N{
        REBRAND_ATTRIBUTE_NAME,
        REBRAND_ATTRIBUTE_VALUE,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "rebrandl10n";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","rebrandl10n","IAMAppAccountRebrandL10n");
        }
    }

    public enum RESOURCEACTION{
        RESOURCE_ACTION_ID,
        RESOURCE_URI_TO_UPDATE,
        RESOURCE_OPERATION,
        RESOURCE_CRITERIA,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "resourceaction";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","resourceaction","IAMAutomationResourceAction");
        }
    }

    public enum APPACCOUNTPOLICY{
        POLICY_KEY,
        POLICY_VALUE,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "appaccountpolicy";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","appaccountpolicy","IAMAppAccountPolicy");
        }
    }

    /**
     * The lower-case table name "group" is a reserved word in standard SQL; it is passed unchanged
     * to checkROTable like every other name.
     */
    public enum GROUP{
        ZGID,
        GROUP_NAME,
        GROUP_DESCRIPTION,
        GROUP_TYPE,
        IS_ACTIVE,
        CREATED_BY,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "group";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","group","IAMGroup");
        }
    }

    public enum GROUPMEMBER{
        ZUID,
        IS_ACTIVE,
        IS_MODERATOR,
        FULL_NAME,
        DISPLAY_NAME,
        LOGIN_NAME,
        TYPE,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "groupmember";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","groupmember","IAMGroupMember");
        }
    }

    public enum USERSYSTEMPROPERTIES{
        CAPTCHA_ENTERED_STATUS,
        SPAM_CHECK_STATUS,
        MAILBOX_EXIST,
        SIGNUP_COUNTRY,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "usersystemproperties";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","usersystemproperties","IAMUserSystemProperties");
        }
    }

    /**
     * ZUID plus C_1 to C_30 makes 31 constants, so values().length is 31. The custom columns are
     * numbered from 1, and the number in C_n matches its position in values(); for example, C_1 is
     * at index 1 after ZUID.
     */
    public enum USERCUSTOMFIELD{
        ZUID,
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
        C_30;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "usercustomfield";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","usercustomfield","IAMUserCustomField");
        }
    }

    public enum AUTHSECRET{
        AUTH_SECRET,
        IS_INTERNAL,
        SERVICE_NAME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "authsecret";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","authsecret","IAMAccountAuthSecret");
        }
    }

    /**
     * ZUID, USER_ATTRIBUTE_KEY and USER_ATTRIBUTE_VALUE come first. Like every enum here, column()
     * returns exactly these upper-case identifiers.
     */
    public enum ATTRIBUTE{
        ZUID,
        USER_ATTRIBUTE_KEY,
        USER_ATTRIBUTE_VALUE,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "attribute";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","attribute","IAMAppAccountUserAttribute");
        }
    }

    public enum APPACCOUNTLICENSE{
        LICENSE_ATTRIBUTE_KEY,
        LICENSE_ATTRIBUTE_VALUE,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "appaccountlicense";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","appaccountlicense","IAMAppAccountServiceLicense");
        }
    }

    /**
     * IS_PRIMARY, IS_VERIFIED and VERIFICATION_CODE also appear in DOMAIN. The column strings are
     * equal across the two enums even though the constants are not.
     */
    public enum USEREMAIL{
        EMAIL_ID,
        IS_VERIFIED,
        IS_PRIMARY,
        VERIFICATION_CODE,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "useremail";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","useremail","IAMUserEmail");
        }
    }

    /**
     * ACCOUNTATTRIBUTE uses ATTRIBUTE_KEY and ATTRIBUTE_VALUE without a prefix. ATTRIBUTE uses
     * USER_ATTRIBUTE_KEY and USER_ATTRIBUTE_VALUE, so the two cannot share column strings.
     */
    public enum ACCOUNTATTRIBUTE{
        ATTRIBUTE_KEY,
        ATTRIBUTE_VALUE,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "accountattribute";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","accountattribute","IAMAppAccountAttribute");
        }
    }

    public enum AUTOMATION{
        AUTOMATION_NAME,
        DESCRIPTION,
        TYPE,
        RESOURCE_TO_LISTEN,
        CHILD_RESOURCES_TO_INCLUDE,
        CRITERIA,
        OPERATION,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "automation";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","automation","IAMAutomation");
        }
    }

    public enum ACE{
        ACE_INDEX,
        ACE_TYPE,
        PRIVILEGE,
        ZID,
        ATTRIBUTES,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "ace";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","ace","IAMAccessControlEntry");
        }
    }

    public enum RECOVERYCODE{
        RECOVERY_CODE,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "recoverycode";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","recoverycode","IAMUserRecoveryCode");
        }
    }

    /**
     * The third argument differs from the enum name in more than case. Each enum here passes a
     * string of its own, so it cannot be derived from table().
     */
    public enum APPACCOUNTFINANCIALSETTINGS{
        FISCAL_YEAR_START_MONTH,
        TAX_BASIS,
        CURRENCY_CODE,
        CURRENCY_SYMBOL,
        CURRENCY_FORMAT,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "appaccountfinancialsettings";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","appaccountfinancialsettings","IAMAppAccountFinancialSettings");
        }
    }

    /**
     * DISPLAY_NAME also appears in ACCOUNT and GROUPMEMBER, and yields the same column string in
     * each.
     */
    public enum DESIGNATIONS{
        DESIGNATION_ID,
        DISPLAY_NAME,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "designations";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","designations","IAMDesignations");
        }
    }

    public enum USERALLDOMAINSTOKEN{
        TOKEN,
        IP_ADDRESS,
        VALIDITY_PERIOD,
        USER_AGENT,
        CREATED_TIME,
        IP_AUDIT_INFO;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "useralldomainstoken";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","useralldomainstoken","IAMUserAllDomainsToken");
        }
    }

    public enum ACP{
        ACP_ID,
        RESOURCE_TYPE,
        RESOURCE_ID,
        INHERITANCE_FLAGS,
        OWNER_ZUID,
        OWNER_ZGID,
        ALLOW_ATTRIBUTES,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "acp";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","acp","IAMAccessControlProperties");
        }
    }

    public enum INVITATIONDETAILS{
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
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "invitationdetails";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","invitationdetails","IAMAccountInvitationDetails");
        }
    }

    /**
     * APP_NAME also appears in INVITATIONDETAILS, and ZUID in several other enums. Any map keyed
     * by column() alone would merge these across tables.
     */
    public enum APPACCOUNTSERVICE{
        APP_NAME,
        ZUID,
        RESOURCE_HIERARCHY_ID,
        ROLE_HIERARCHY_ID,
        DESCRIPTION,
        ACCOUNT_STATUS,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "appaccountservice";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","appaccountservice","IAMAppAccountService");
        }
    }

    public enum USERSERVICEPREFERENCE{
        PREFERENCE_KEY,
        PREFERENCE_VALUE,
        MODIFIED_TIME,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "userservicepreference";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","userservicepreference","IAMUserServicePreference");
        }
    }

    public enum CAPTCHA{
        CAPTCHA_DIGEST,
        CAPTCHA_TEXT,
        DIFFICULTY_LEVEL,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "captcha";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","captcha","IAMAccountCaptchaDigest");
        }
    }

    public enum MFAPOLICY{
        ENABLE,
        ALLOWED_MODES,
        RESTRICT_BACKUP,
        RESTRICT_CHANGE_MODE,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "mfapolicy";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","mfapolicy","IAMAuthDomainMFAPolicy");
        }
    }

    public enum OAUTHALLOWEDCLIENTS{
        ALLOWED_CLIENT_ZID,
        CREATED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "oauthallowedclients";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","oauthallowedclients","IAMOAuthAllowedClients");
        }
    }

    public enum RESOURCEMAPPING{
        RESOURCE_MAPPING_ACTION_ID,
        DESTINATION_COLUMN_NAME,
        SRC_COLUMN_NAME,
        DEFAULT_VALUE,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "resourcemapping";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","resourcemapping","IAMAutomationResourceMapping");
        }
    }

    public enum USERSIGNINUSERAGENT{
        USER_AGENT_ID,
        DEVICE,
        BROWSER,
        LAST_ACCESSED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "usersigninuseragent";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","usersigninuseragent","IAMUserSigninUserAgent");
        }
    }

    public enum PASSWORDPOLICY{
        MIN_LEN,
        MAX_LEN,
        MIN_SPECIAL_CHARS,
        MIN_NUMERIC_CHARS,
        MIXED_CASE,
        PASS_EXPIRY,
        PASSWORD_HISTORY,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "passwordpolicy";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","passwordpolicy","IAMAccountPasswordPolicy");
        }
    }

    public enum CPORTALADMIN{
        ZUID,
        ROLE,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "cportaladmin";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","cportaladmin","IAMCPortalAdmin");
        }
    }

    public enum AUTHDOMAINSIGNUP{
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
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "authdomainsignup";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","authdomainsignup","IAMAuthDomainSignup");
        }
    }

    public enum HIERARCHYNODE{
        ZHID,
        NODE_SCREEN_NAME,
        NODE_UNIQUE_ID,
        NODE_TYPE,
        PARENT_NODE_UNIQUE_ID,
        PATH_FROM_ROOT,
        MOVE_WITH_PARENT,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "hierarchynode";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","hierarchynode","IAMHierarchyNode");
        }
    }

    public enum USERACCOUNTSPROPERTIES{
        LAST_LOGIN_TIME,
        PASSWORD_STRENGTH,
        LAST_LOGIN_COUNTRY,
        LAST_PASSWORD_VERIFIED_TIME,
        LAST_API_ACCESS_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "useraccountsproperties";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","useraccountsproperties","IAMUserAccountsProperties");
        }
    }

    public enum REBRAND{
        REBRAND_ATTRIBUTE_KEY,
        REBRAND_ATTRIBUTE_VALUE,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "rebrand";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","rebrand","IAMAppAccountRebrand");
        }
    }

    /**
     * MODIFIED_TIME is declared in the middle of this list, not last, so values() returns it
     * seventh of fifteen.
     */
    public enum SAML{
        SAML_LOGIN_URL,
        SAML_LOGOUT_URL,
        SAML_PASSWORD_URL,
        PUBLIC_KEY,
        ALGORITHM,
        CERT_TYPE,
        MODIFIED_TIME,
        IS_SAML_LOGOUT_ENABLED,
        IS_SAML_ENABLED,
        IS_DOMAINLESS,
        SAML_SERVICE,
        SP_CERTIFICATE,
        SP_PRIVATE_KEY,
        SP_CERTIFICATE_EXPIRY_TIME,
        ISSUER;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "saml";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","saml","IAMAccountAuthSAML");
        }
    }

    public enum RESOURCEPROPERTIES{
        ZRID,
        RESOURCE_PROP_NAME,
        RESOURCE_PROP_VALUE,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "resourceproperties";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","resourceproperties","IAMAppAccountResourceProps");
        }
    }

    /**
     * FROM_IP/TO_IP and FROM_IP_IN_BYTES/TO_IP_IN_BYTES are four separate constants, so each pair
     * names two different columns.
     */
    public enum AUTHORIZEDIP{
        IPID,
        NAME,
        FROM_IP,
        TO_IP,
        FROM_IP_IN_BYTES,
        TO_IP_IN_BYTES,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "authorizedip";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","authorizedip","IAMAccountAuthDomainIP");
        }
    }

    /**
     * The constant DOMAIN has the same name as its enum. It is written DOMAIN.DOMAIN, and
     * DOMAIN.DOMAIN.column() returns "DOMAIN", while DOMAIN.table() returns "domain".
     */
    public enum DOMAIN{
        DOMAIN,
        IS_PRIMARY,
        IS_REGISTERED_BY_ZOHO,
        CREATED_TIME,
        VERIFICATION_CODE,
        VERIFICATION_MODE,
        IS_VERIFIED,
        VERIFICATION_DATE,
        VERIFIED_BY,
        MODIFIED_TIME,
        PARENT_DOMAIN;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "domain";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","domain","IAMAccountDomain");
        }
    }

    public enum ANNOUNCEMENTS{
        ANNOUNCEMENT_ID,
        TITLE,
        EXPIRY_DATE,
        CONTENT,
        ANNOUNCEMENT_OWNER,
        ANNOUNCEMENT_OWNER_RESOURCE,
        ANNOUNCEMENT_STATUS,
        CREATED_BY,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "announcements";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","announcements","IAMAnnouncements");
        }
    }

    /**
     * DETAILS is the only constant, so values() has length 1 and column() can only return
     * "DETAILS".
     */
    public enum USERTOKENPAIRDETAILS{
        DETAILS;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "usertokenpairdetails";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","usertokenpairdetails","IAMUserTokenPairDetails");
        }
    }

    /**
     * ARGS_DATA and STATUS also appear in INVITATIONDETAILS and give the same column strings
     * there.
     */
    public enum ACCOUNTJOINREQUESTS{
        ZUID,
        STATUS,
        IP_ADDRESS,
        ARGS_DATA,
        CREATED_TIME,
        MODIFIED_TIME;
        public String column(){
            return this.name();
        }
        public static String table(){
            return "accountjoinrequests";
        }
        public static String sqlname(){
            return RESTUtil.checkROTable("accounts","accountjoinrequests","IAMAccountJoinRequests");
        }
    }
		/**
		 * Example: TRUSTEDDOMAIN.IP_ADDRESS.column() is "IP_ADDRESS" and TRUSTEDDOMAIN.table() is
		 * "trusteddomain". sqlname() is whatever checkROTable returns for "accounts",
		 * "trusteddomain" and "IAMUserTrustedDomain".
		 */
		public static enum TRUSTEDDOMAIN {
			TRUSTED_DOMAIN,
			IP_ADDRESS,
			CREATED_TIME,
			IP_AUDIT_INFO;
			
			/**
			 * The column name is the constant name exactly as written, so renaming a constant
			 * renames the column it stands for, and spelling and case must match the column.
			 * values() gives constants in declaration order, so inserting one shifts the ordinal()
			 * of every later constant. Names such as CREATED_TIME recur across many enums, and
			 * column() never adds the table, so pair it with table() or sqlname() when more than
			 * one resource is involved.
			 */
			public String column() {
				return name();
			}
			
			/**
			 * This is static, so it is called on the enum type rather than on a constant. The
			 * string must stay identical to the second argument passed in sqlname(). The code does
			 * not tie the two literals together, so change both or neither.
			 */
			public static String table() {
				return "trusteddomain";
			}
			/**
			 * Calls checkROTable on every invocation and keeps no result here, so repeated calls
			 * repeat the lookup. The third argument differs from table(): here it is
			 * "IAMUserTrustedDomain" against "trusteddomain", and both strings are passed.
			 */
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "trusteddomain", "IAMUserTrustedDomain");
			}
		}
		public static enum APPACCOUNT {
			APP_NAME,
			DISPLAY_NAME,
			SCREEN_NAME,
			ZUID,
			ZAAID,
			RESOURCE_HIERARCHY_ID,
			ROLE_HIERARCHY_ID,
			DESCRIPTION,
			ACCOUNT_STATUS,
			PARENT_ZAAID,
			DIRECTORY_ZAAID,
			IS_EXPOSED,
			ENVIRONMENT,
			SERVICE_TYPE,
			PARENT_ORG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccount";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccount", "IAMAppAccount");
			}
		}
		public static enum PROPERTIES {
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "properties";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "properties", "IAMUserProps");
			}
		}
		public static enum SCREENNAME {
			SCREEN_NAME,
			IS_LOGIN_NAME,
			IS_ZOHO_EMAIL_ID,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "screenname";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "screenname", "IAMUserScreenName");
			}
		}
		/**
		 * The constant PASSWORD has the same name as its enum. Inside the enum, a bare PASSWORD in
		 * an expression means the constant, and the type is reached as RESOURCE.PASSWORD.
		 */
		public static enum PASSWORD {
			PASSWORD,
			SALT,
			IS_PASSWORD_EXPIRED,
			IS_ONE_TIME_PASSWORD,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "password";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "password", "IAMUserPassword");
			}
		}
		public static enum GROUPINVITATION {
			INVITE_EMAIL_ID,
			INVITE_ZUID,
			INVITE_STATUS,
			FULL_NAME,
			DISPLAY_NAME,
			LOGIN_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "groupinvitation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "groupinvitation", "IAMGroupInvitation");
			}
		}
		/**
		 * Many constants here repeat names found in ADDRESS and LOCATION. The enums are separate
		 * types, so APPACCOUNTADDRESS.CITY and ADDRESS.CITY are not interchangeable even though
		 * column() returns "CITY" for both.
		 */
		public static enum APPACCOUNTADDRESS {
			ADDRESS_TYPE,
			NAME,
			LOCATION_NAME,
			POST_BOX,
			STREET_ADDRESS,
			CITY,
			STATE,
			COUNTRY,
			POSTAL_CODE,
			LATITUDE,
			LONGITUDE,
			PHONE,
			EXTENSION,
			MOBILE,
			FAX,
			TIMEZONE,
			LANGUAGE,
			WEBSITE_URL,
			BLOG_URL,
			TWITTER_URL,
			LINKEDIN_URL,
			FLICKR_URL,
			DELICIOUS_URL,
			AMAZON_URL,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountaddress";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountaddress", "IAMAppAccountAddress");
			}
		}
		public static enum AUTHTOKENDETAILS {
			DETAILS,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authtokendetails";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authtokendetails", "IAMUserTokenDetails");
			}
		}
		public static enum AUTHTOKEN {
			TOKEN,
			TOKEN_ID,
			TOKEN_TYPE,
			PARENT_TOKEN_ID,
			SERVICE_DOMAIN,
			IP_ADDRESS,
			USER_AGENT,
			CREATED_TIME,
			VALIDITY_PERIOD,
			IDLE_PERIOD,
			IS_ONE_TIME_TOKEN,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authtoken";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authtoken", "IAMUserToken");
			}
		}
		public static enum LOCATION {
			LOCATION_NAME_APL,
			LOCATION_NAME,
			POST_BOX,
			STREET_ADDRESS,
			CITY,
			STATE,
			COUNTRY,
			POSTAL_CODE,
			LATITUDE,
			LONGITUDE,
			PHONE,
			MOBILE,
			FAX,
			TIMEZONE,
			LANGUAGE,
			IS_PRIMARY,
			WEBSITE_URL,
			BLOG_URL,
			TWITTER_URL,
			LINKEDIN_URL,
			FLICKR_URL,
			DELICIOUS_URL,
			AMAZON_URL,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "location";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "location", "IAMLocation");
			}
		}
		public static enum ADDRESS {
			ADDRESS_TYPE,
			COMPANY_NAME,
			JOB_TITLE,
			LOCATION_NAME,
			POST_BOX,
			STREET_ADDRESS,
			CITY,
			STATE,
			COUNTRY,
			POSTAL_CODE,
			LATITUDE,
			LONGITUDE,
			PHONE,
			EXTENSION,
			MOBILE,
			FAX,
			SEATING_LOCATION,
			TIMEZONE,
			LANGUAGE,
			WEBSITE_URL,
			BLOG_URL,
			TWITTER_URL,
			LINKEDIN_URL,
			FLICKR_URL,
			DELICIOUS_URL,
			AMAZON_URL,
			FACEBOOK_URL,
			GOOGLEPLUS_URL,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "address";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "address", "IAMUserAddress");
			}
		}
		public static enum AUTHTOKENSCOPE {
			SCOPE_ID,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authtokenscope";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authtokenscope", "IAMUserTokenScope");
			}
		}
		public static enum LICENSE {
			LICENSE_ATTRIBUTE_KEY,
			LICENSE_ATTRIBUTE_VALUE,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "license";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "license", "IAMAppAccountLicense");
			}
		}
		/**
		 * Shares the PASSWORD, SALT and MODIFIED_TIME names with the PASSWORD enum, yet points at
		 * its own table. A constant taken from the wrong enum gives the same column() string with
		 * a different table().
		 */
		public static enum PASSWORDHISTORY {
			PASSWORD,
			SALT,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "passwordhistory";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "passwordhistory", "IAMUserPwdHistory");
			}
		}
		/**
		 * Has no CREATED_TIME or MODIFIED_TIME constant, so code that walks these enums cannot
		 * assume every resource has time columns.
		 */
		public static enum USERGDPRDETAILS {
			DPA_STATUS,
			EMAIL_ID;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usergdprdetails";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usergdprdetails", "IAMUserGDPRDetails");
			}
		}
		/**
		 * Holds a single constant, so values() here always has length one. As with
		 * USERGDPRDETAILS, there are no time columns.
		 */
		public static enum ACPSECRET {
			SECRET_KEY;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "acpsecret";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "acpsecret", "IAMACPSecretKey");
			}
		}
		public static enum PREFERENCE {
			THEME,
			DATE_FORMAT,
			FONT,
			ALWAYS_SECURE,
			NEWS_LETTER_SUBSCRIPTION,
			NOTIFY_ME_BY,
			USER_TFA_STATUS,
			TFA_PREF_OPTION,
			PASSWORD_EXPIRY_NOTIFICATION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "preference";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "preference", "IAMUserPreference");
			}
		}
		public static enum USERVERIFICATIONCODE {
			VCID,
			MOBILE_NO,
			VERIFICATION_CODE,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userverificationcode";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userverificationcode", "IAMUserVerificationCode");
			}
		}
		public static enum EMAILACTION {
			EMAIL_ACTION_ID,
			EMAIL_IDS,
			EMAIL_TEMPLATE_URI,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "emailaction";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "emailaction", "IAMAutomationEmailAction");
			}
		}
		public static enum APPPASSWORD {
			PASSWORD_ID,
			PASSWORD,
			KEY_LABEL,
			IP_ADDRESS,
			CREATED_TIME,
			IP_AUDIT_INFO;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "apppassword";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "apppassword", "IAMUserAppPassword");
			}
		}
		public static enum USERBASEDOMAINTOKEN {
			BASE_DOMAIN_TOKEN,
			CREATED_DOMAIN,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userbasedomaintoken";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userbasedomaintoken", "IAMUserBaseDomainToken");
			}
		}
		public static enum NOTIFYACTION {
			URL_ACTION_ID,
			URI_TO_NOTIFY,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "notifyaction";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "notifyaction", "IAMAutomationNotifyAction");
			}
		}
		public static enum APPACCOUNTCONFIGURATION {
			CONFIG_NAME,
			CONFIG_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountconfiguration";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountconfiguration", "IAMAppAccountConfiguration");
			}
		}
		public static enum USERMOBILE {
			MOBILE,
			COUNTRY_CODE,
			IS_VERIFIED,
			VERIFICATION_CODE,
			IS_PRIMARY,
			VERIFY_TYPE,
			MODE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usermobile";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usermobile", "IAMUserMobile");
			}
		}
		/**
		 * Like ACPSECRET and USERSIGNINLOCATION, this lists neither CREATED_TIME nor
		 * MODIFIED_TIME. Asking for valueOf("CREATED_TIME") on this type throws
		 * IllegalArgumentException.
		 */
		public static enum TEMPLATEIMAGE {
			IMAGE_NAME_APL,
			DFS_LOCATION,
			TRANSMAIL_ID,
			TRANSMAIL_STATUS;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "templateimage";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "templateimage", "IAMAppAccountTemplateImage");
			}
		}
		public static enum AUTHDOMAINPOLICY {
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authdomainpolicy";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authdomainpolicy", "IAMAuthDomainPolicy");
			}
		}
		public static enum PARENTGROUP {
			PARENT_ZGID,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "parentgroup";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "parentgroup", "IAMParentGroup");
			}
		}
		public static enum APPACCOUNTPREFERENCE {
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
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountpreference";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountpreference", "IAMAppAccountPreference");
			}
		}
		/**
		 * Has three constants and no time columns. LOCATION here is a constant name and is
		 * unrelated to the LOCATION enum type declared earlier in RESOURCE.
		 */
		public static enum USERSIGNINLOCATION {
			LOCATION,
			LATITUDE,
			LONGITUDE;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usersigninlocation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usersigninlocation", "IAMUserSigninLocation");
			}
		}
		public static enum USERDOMAIN {
			ZUID,
			ZID_TYPE,
			IS_EXCLUDED,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userdomain";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userdomain", "IAMAuthUserDomain");
			}
		}
		public static enum USERAUTHORIZEDIP {
			IPID,
			IP_NAME,
			FROM_IP,
			TO_IP,
			FROM_IP_IN_BYTES,
			TO_IP_IN_BYTES,
			CREATED_TIME,
			MODIFIED_TIME,
			IP_AUDIT_INFO;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userauthorizedip";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userauthorizedip", "IAMUserAuthorizedIP");
			}
		}
		/**
		 * LOCATION appears again as a constant here. Inside this enum, a bare LOCATION in an
		 * expression means USERDEVICE.LOCATION, not the LOCATION enum, which must then be named as
		 * RESOURCE.LOCATION.
		 */
		public static enum USERDEVICE {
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
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userdevice";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userdevice", "IAMUserDevice");
			}
		}
		public static enum TAGITEM {
			RESOURCE_ID,
			RESOURCE_TYPE,
			RESOURCE_URL,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "tagitem";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "tagitem", "IAMAccountTagItem");
			}
		}
		public static enum APPACCOUNTMEMBER {
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "appaccountmember";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appaccountmember", "IAMAppAccountMember");
			}
		}
		public static enum AUTHDOMAIN {
			DOMAIN_NAME,
			DISPLAY_NAME,
			ALLOWED_AUTH_TYPES,
			ALLOWED_FAILED_LOGIN_ATTEMPTS,
			LOCK_PERIOD,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "authdomain";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "authdomain", "IAMAuthDomain");
			}
		}
		public static enum TAG {
			TAG_NAME,
			TAG_TYPE,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "tag";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "tag", "IAMAccountTag");
			}
		}
		public static enum USERSECRETKEY {
			SECRET_KEY,
			TOKEN_ID,
			KEY_LABEL,
			TYPE,
			TIME_PERIOD,
			CODE_SIZE,
			IS_VERIFIED,
			IS_PRIMARY,
			HMAC_ALGORITHM,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "usersecretkey";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usersecretkey", "IAMUserSecretKey");
			}
		}
		public static enum POLICY {
			POLICY_KEY,
			POLICY_VALUE,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "policy";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "policy", "IAMAccountPolicy");
			}
		}
		public static enum SAMLAPP {
			APP_NAME,
			DESCRIPTION,
			ACS_URL,
			IDENTIFIER,
			APP_ID,
			NAME_ID_FIELD,
			SIGN_IN_URL,
			DEFAULT_RELAY_STATE,
			PUBLIC_KEY,
			PRIVATE_KEY,
			CERTIFICATE_EXPIRY_TIME,
			IDP_MODE_SUPPORTED,
			ZID,
			ZID_TYPE,
			IS_ENABLED,
			ENABLE_LOGOUT,
			LOGOUT_URL,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "samlapp";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "samlapp", "IAMSAMLApp");
			}
		}
		public static enum OAUTHACCESSGRANTSCOPES {
			SCOPE_ID,
			ALLOWED_OPERATIONS,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "oauthaccessgrantscopes";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "oauthaccessgrantscopes", "IAMOAuthAccessGrantScopes");
			}
		}
		public static enum TEMPLATE {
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
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "template";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "template", "IAMAppAccountTemplate");
			}
		}
		public static enum HIERARCHY {
			ZHID,
			HIERARCHY_SCREEN_NAME,
			HIERARCHY_DISPLAY_NAME,
			RESOURCE_GROUP_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "hierarchy";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "hierarchy", "IAMHierarchy");
			}
		}
		public static enum USEROAUTHAPPS {
			APP_CLIENT_ZID,
			IP_ADDRESS,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "useroauthapps";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "useroauthapps", "IAMUserOAuthApps");
			}
		}
		/**
		 * ZUID also appears in APPACCOUNT and USERDOMAIN. Each is a distinct constant of its own
		 * enum type even though all three column() calls return "ZUID".
		 */
		public static enum USERLOCATION {
			LOCATION_NAME_APL,
			ZUID,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "userlocation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "userlocation", "IAMUserLocation");
			}
		}
		public static enum GROUPLOGO {
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "grouplogo";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "grouplogo", "IAMGroupLogo");
			}
		}
		public static enum INVITATION {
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
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "invitation";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "invitation", "IAMAccountInvitation");
			}
		}
		public static enum CUSTOMFIELDS {
			CUSTOM_FIELD_ID,
			CUSTOM_FIELD_NAME,
			DATA_TYPE,
			NULLABLE,
			DEFAULT_VALUE,
			COLUMN_NUMBER,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column() {
				return name();
			}
			
			public static String table() {
				return "customfields";
			}
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "customfields", "IAMCustomFields");
			}
		}

		/**
		 * Acccount Configuration resource
		 */
		public enum ACCOUNTCONFIGURATION
		{
			CONFIG_NAME,
			CONFIG_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 /**
			  * Must stay equal to the second argument passed to checkROTable in sqlname() below.
			  */
			 public static String table()
			{
				return "accountconfiguration";
			}
			 /**
			  * The lookup is left to RESTUtil.checkROTable, given the service, the lowercase
			  * resource name and a table name. The enums below follow the same shape.
			  */
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","accountconfiguration","IAMAccountConfiguration"));
			}
		}

		/**
		 * Mobile Screen Name resource
		 */
		public enum MOBILESCREENNAME
		{
			MOBILE_SCREEN_NAME,
			USER_MOBILE_STATUS,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "mobilescreenname";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","mobilescreenname","IAMUserMobileScreenName"));
			}
		}

		/**
		 * Group Properties resource
		 */
		public enum GROUPPROPERTIES
		{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "groupproperties";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","groupproperties","IAMGroupProps"));
			}
		}

		/**
		 * IAM User resource
		 */
		public enum USER
		{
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
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "user";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","user","IAMUser"));
			}
		}

		/**
		 * Account Member resource
		 */
		public enum ACCOUNTMEMBER
		{
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			USER_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "accountmember";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","accountmember","IAMAccountMember"));
			}
		}

		/**
		 * SAML Attribute resource
		 */
		public enum SAMLATTRIBUTE
		{
			ATTRIBUTE_NAME,
			ATTRIBUTE_VALUE,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "samlattribute";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","samlattribute","IAMSAMLAppAttribute"));
			}
		}

		/**
		 * User Photo resource
		 */
		public enum USERPHOTO
		{
			VIEW_PERMISSION,
			IS_PHOTO_EXISTS,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "userphoto";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","userphoto","IAMUserPhoto"));
			}
		}

		/**
		 * IAMUserSecurityQA resource
		 */
		public enum SECURITYQA
		{
			QUESTION_APL,
			QUESTION,
			ANSWER,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "securityqa";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","securityqa","IAMUserSecurityQA"));
			}
		}

		/**
		 * IAM APP Account Logo resource
		 */
		public enum APPACCOUNTLOGO
		{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "appaccountlogo";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","appaccountlogo","IAMAppAccountLogo"));
			}
		}

		/**
		 * Account Digest resource
		 */
		public enum DIGEST
		{
			DIGEST,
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
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "digest";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","digest","IAMAccountDigest"));
			}
		}

		/**
		 * SAML User resource
		 */
		public enum SAMLUSER
		{
			ZID,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "samluser";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","samluser","IAMSAMLUser"));
			}
		}

		/**
		 * IAM Logo resource
		 */
		public enum LOGO
		{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "logo";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","logo","IAMAccountLogo"));
			}
		}

		/**
		 * Extended User Info resource
		 */
		public enum USEREXTENDEDINFO
		{
			MANAGER_ZUID,
			EMPLOYEE_ID,
			DESIGNATION_ID,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "userextendedinfo";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","userextendedinfo","IAMUserExtendedInfo"));
			}
		}

		/**
		 * Account Resource Resource
		 */
		public enum ACCOUNTRESOURCE
		{
			ZRID,
			ZAAID,
			RESOURCE_NAME,
			RESOURCE_LABEL,
			PARENT_ZRID,
			PATH_FROM_ROOT,
			MOVE_WITH_PARENT,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "accountresource";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","accountresource","IAMAppAccountResource"));
			}
		}

		/**
		 * Register resource
		 */
		public enum REGISTER
		{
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
			ZAID,
			ZUID,
			AUTHTOKEN,
			TOKEN_TYPE,
			REDIRECT_URI,
			TOKEN_PARAMS,
			OAUTHORIZE_URI,
			MOBILE,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "register";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","register","XXX_Register"));
			}
		}

		/**
		 * Validate resource
		 */
		public enum VALIDATE
		{
			TOKEN,
			ACCOUNT,
			USER,
			TOKEN_DETAILS,
			TOKEN_DOMAIN,
			IS_SCOPED_TOKEN,
			SCOPE,
			IS_INTERNAL_SCOPE,
			DEFAULT_APP_ACCOUNT_ID,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "validate";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","validate","XXX_Validate"));
			}
		}

		/**
		 * User App Account Details resource
		 */
		public enum USERAPPACCOUNTDETAILS
		{
			ZUID,
			ZAID,
			DEFAULT_APP_ACCOUNT,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "userappaccountdetails";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","userappaccountdetails","XXX_UserAppAccountDetails"));
			}
		}

		/**
		 * App Account Steam resource
		 */
		public enum APPACCOUNTSTEAM
		{
			APP_ACCOUNT,
			APP_ACCOUNT_MEMBER,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "appaccountsteam";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","appaccountsteam","XXX_AppAccountSteam"));
			}
		}

		/**
		 * Token Details resource
		 */
		public enum TOKENDETAILS
		{
			TOKEN,
			ZAID,
			ZUID,
			APP_TOKEN_SCOPES_NAME,
			TOKEN_DOMAIN,
			TOKEN_TYPE,
			IS_SCOPED_TOKEN,
			SCOPE,
			IS_INTERNAL_SCOPE,
			IS_ONE_TIME_TOKEN,
			COOKIE_VALUE,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "tokendetails";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","tokendetails","XXX_TokenDetails"));
			}
		}

    }

	/**
	 * Return an AccountURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}
	 *
	 * @param zaid account id
	 * @return AccountURI
	 */
	public static AccountURI getAccountURI(Object zaid){
		// Per the documented pattern, zaid 42 gives the resource Account/42.
		return new AccountURI(zaid);
	}

	/**
	 * Return an AccountURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account
	 *
	 * @return AccountURI
	 */
	public static AccountURI getAccountURI(){
		// With no id the URI names the Account collection, which is the form to use with GETS()
		// and POST().
		return new AccountURI();
	}

	/**
	 * This class provides methods to perform REST operations(GET, POST, PUT) on Account resource 
	 *
	 */
	public static class AccountURI extends URI {
		/**
		 * Joins "Account" and zaid with '/' under the "accounts" service.
		 */
		AccountURI(Object zaid){
			super("accounts", combine('/',"Account",zaid));
		}
		
		AccountURI() {
			super("accounts", combine('/',"Account"));
		}
		
		/**
		 * Rebuilds a typed URI from a generic one, keeping its resource name, query string and
		 * representation. The auth header is not carried over, which is why POST, PUT and
		 * POSTONPUT set it again. The cast to QueryString selects the overload that re-parses the
		 * text, so the copy gets its own AccountURIQueryString bound to this instance.
		 */
		AccountURI(URI uri) 
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
				
		/**
		 * The cast throws ClassCastException if the response is not an AccountsProto.Account.
		 */
		public AccountsProto.Account GET() throws ResourceException {
			return (AccountsProto.Account)super.GET();
		}
		
		/**
		 * An array cast checks the runtime array type. An Object[] holding Accounts would still
		 * fail here, so the base call must build an AccountsProto.Account[].
		 */
		public AccountsProto.Account[] GETS() throws ResourceException {
			return (AccountsProto.Account[])super.GETS();
		}
		
		public AccountsProto.Account[] next() throws ResourceException {
			return (AccountsProto.Account[])super.next();
		}
		
		public AccountsProto.Account[] previous() throws ResourceException {
			return (AccountsProto.Account[])super.previous();
		}
		
		public AccountURI POST(AccountsProto.Account m) throws ResourceException {
			// The base call returns a generic URI for the result. Wrapping it gives back the typed
			// API, and reapplying this instance's auth header lets follow-up calls on the returned
			// object use the same credentials.
			URI uri = super.POST(m);	
			return new AccountURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountURI PUT(AccountsProto.Account m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new AccountURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountURI POSTONPUT(AccountsProto.Account m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new AccountURI(uri).setAuthHeader(getAuthHeader());
		}
		
		 /**
		  * Unlike POST, this returns the entity itself rather than a URI to it.
		  */
		 public AccountsProto.Account POSTnGET(AccountsProto.Account m) throws ResourceException
	     {
	         return (AccountsProto.Account)super.POSTnGET(m);
	     }

		
		/**
		 * The text is parsed into a query string tied to this URI, so build() on it comes back
		 * here.
		 */
		public AccountURI setQueryString(String queryStr){
			return setQueryString(new AccountURIQueryString(this,queryStr));
		}
		
		/**
		 * Goes through toString() so that the stored query string is always an
		 * AccountURIQueryString. The cast in getQueryString() relies on this; storing the foreign
		 * object directly would make that cast fail.
		 */
		public AccountURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * This is the most specific overload, so it is chosen whenever an AccountURIQueryString is
		 * passed, and the object is stored as is without re-parsing.
		 */
		public AccountURI setQueryString(AccountURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public AccountURIQueryString getQueryString()
		{
			// An empty query string is created on first access, so callers can chain setLimit or
			// setCriteria without a null check. The same object is returned on later calls.
			if(!hasQueryString()){ 
				setQueryString(new AccountURIQueryString(this));
			}
			
			return (AccountURIQueryString)super.getQueryString();	
		}
		
		/**
		 * Resolves a self URL in this URI's REST context and wraps it as an AccountURI. As with
		 * the copy constructor, the auth header is not set on the result.
		 */
		public AccountURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AccountURI(uri);
		}
		
		/**
		 * This class holds query parameters for Account resource			  
		 * 
		 */
		public class AccountURIQueryString extends QueryString {
			/**
			 * The builder keeps its target URI so build() can install it there. It is an inner
			 * class, so each instance is also tied to the enclosing AccountURI.
			 */
			AccountURI uri = null;					
			
			public AccountURIQueryString(AccountURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public AccountURIQueryString(AccountURI uri,String queryStr){
				super(uri,queryStr);
				this.uri = uri;
			}
			
			/**
			 * Returns this builder so calls can chain. startIndex and noOfResults are passed to
			 * QueryString unchecked.
			 */
			public AccountURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			} 
			
			
			public AccountURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Installs this object as the URI's query string and returns the URI. Until build() or
			 * setQueryString is called with it, a builder made by the constructors is not
			 * attached.
			 */
			public AccountURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Return an UserServiceDetailsURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/User/{ZUID}/UserServiceDetails/{APP_ID}
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @param app_id application id
	 * @return UserServiceDetailsURI
	 */
	public static UserServiceDetailsURI getUserServiceDetailsURI(Object zaid,Object zuid,Object app_id){
		// Per the documented pattern, zaid 42, zuid 7 and app_id 3 give
		// Account/42/User/7/UserServiceDetails/3.
		return new UserServiceDetailsURI(zaid,zuid,app_id);
	}

	/**
	 * Return an UserServiceDetailsURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/User/{ZUID}/UserServiceDetails
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @return UserServiceDetailsURI
	 */
	public static UserServiceDetailsURI getUserServiceDetailsURI(Object zaid,Object zuid){
		// Without app_id the URI ends at the UserServiceDetails collection of that user.
		return new UserServiceDetailsURI(zaid,zuid);
	}

	/**
	 * This class provides methods to perform REST operations(GET, POST, PUT) on User Service Details resource 
	 *
	 */
	public static class UserServiceDetailsURI extends URI {
		UserServiceDetailsURI(Object zaid,Object zuid,Object app_id){
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserServiceDetails",app_id));
		}
		
		UserServiceDetailsURI(Object zaid,Object zuid) {
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserServiceDetails"));
		}
		
		/**
		 * Same copying as AccountURI(URI). The auth header is not copied, and the query string is
		 * re-parsed into a UserServiceDetailsURIQueryString.
		 */
		UserServiceDetailsURI(URI uri) 
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserServiceDetailsURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
				
		public AccountsProto.Account.User.UserServiceDetails GET() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails)super.GET();
		}
		
		public AccountsProto.Account.User.UserServiceDetails[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserServiceDetails[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails[])super.next();
		}
		
		public AccountsProto.Account.User.UserServiceDetails[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails[])super.previous();
		}
		
		public UserServiceDetailsURI POST(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POST(m);	
			// The caller's auth header is reapplied because the copy constructor drops it.
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserServiceDetailsURI PUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserServiceDetailsURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		 public AccountsProto.Account.User.UserServiceDetails POSTnGET(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException
	     {
	         return (AccountsProto.Account.User.UserServiceDetails)super.POSTnGET(m);
	     }

		
		public UserServiceDetailsURI setQueryString(String queryStr){
			return setQueryString(new UserServiceDetailsURIQueryString(this,queryStr));
		}
		
		public UserServiceDetailsURI setQueryString(QueryString qs) 
		{
			// Re-parsing keeps the stored type a UserServiceDetailsURIQueryString, which
			// getQueryString() casts to.
			return setQueryString(qs.toString());
		}
		
		public UserServiceDetailsURI setQueryString(UserServiceDetailsURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public UserServiceDetailsURIQueryString getQueryString()
		{
			// Created lazily so the cast below never sees a missing query string.
			if(!hasQueryString()){ 
				setQueryString(new UserServiceDetailsURIQueryString(this));
			}
			
			return (UserServiceDetailsURIQueryString)super.getQueryString();	
		}
		
		public UserServiceDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserServiceDetailsURI(uri);
		}
		
		/**
		 * This class holds query parameters for User Service Details resource			  
		 * 
		 */
		public class UserServiceDetailsURIQueryString extends QueryString {
			UserServiceDetailsURI uri = null;					
			
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri,String queryStr){
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public UserServiceDetailsURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			} 
			
			
			public UserServiceDetailsURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public UserServiceDetailsURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Return an OpenIdURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/AuthDomain/{DOMAIN_NAME}/OpenId/{OPEN_ID_APL}
	 *
	 * @param zaid account id
	 * @param domain_name domain name
	 * @param open_id_apl open id
	 * @return OpenIdURI
	 */
	public static OpenIdURI getOpenIdURI(Object zaid,Object domain_name,Object open_id_apl){
		// Per the documented pattern, zaid 42, domain_name d and open_id_apl o give
		// Account/42/AuthDomain/d/OpenId/o.
		return new OpenIdURI(zaid,domain_name,open_id_apl);
	}

	/**
	 * Return an OpenIdURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/AuthDomain/{DOMAIN_NAME}/OpenId
	 *
	 * @param zaid account id
	 * @param domain_name domain name
	 * @return OpenIdURI
	 */
	public static OpenIdURI getOpenIdURI(Object zaid,Object domain_name){
		// Without open_id_apl the URI ends at the OpenId collection of that domain.
		return new OpenIdURI(zaid,domain_name);
	}

	/**
	 * This class provides methods to perform REST operations(GET, POST, PUT) on OpenId resource 
	 *
	 */
	public static class OpenIdURI extends URI {
		OpenIdURI(Object zaid,Object domain_name,Object open_id_apl){
			super("accounts", combine('/',"Account",zaid,"AuthDomain",domain_name,"OpenId",open_id_apl));
		}
		
		OpenIdURI(Object zaid,Object domain_name) {
			super("accounts", combine('/',"Account",zaid,"AuthDomain",domain_name,"OpenId"));
		}
		
		/**
		 * Same copying as AccountURI(URI). The auth header must be set again by the caller.
		 */
		OpenIdURI(URI uri) 
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OpenIdURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
				
		public AccountsProto.Account.AuthDomain.OpenId GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId)super.GET();
		}
		
		public AccountsProto.Account.AuthDomain.OpenId[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId[])super.GETS();
		}
		
		public AccountsProto.Account.AuthDomain.OpenId[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId[])super.next();
		}
		
		public AccountsProto.Account.AuthDomain.OpenId[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId[])super.previous();
		}
		
		public OpenIdURI POST(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException {
			URI uri = super.POST(m);	
			// The caller's auth header is reapplied because the copy constructor drops it.
			return new OpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI PUT(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new OpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI POSTONPUT(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new OpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		
		 public AccountsProto.Account.AuthDomain.OpenId POSTnGET(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException
	     {
	         return (AccountsProto.Account.AuthDomain.OpenId)super.POSTnGET(m);
	     }

		
		public OpenIdURI setQueryString(String queryStr){
			return setQueryString(new OpenIdURIQueryString(this,queryStr));
		}
		
		public OpenIdURI setQueryString(QueryString qs) 
		{
			// Re-parsing keeps the stored type an OpenIdURIQueryString, which getQueryString()
			// casts to.
			return setQueryString(qs.toString());
		}
		
		public OpenIdURI setQueryString(OpenIdURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public OpenIdURIQueryString getQueryString()
		{
			// Created lazily so the cast below never sees a missing query string.
			if(!hasQueryString()){ 
				setQueryString(new OpenIdURIQueryString(this));
			}
			
			return (OpenIdURIQueryString)super.getQueryString();	
		}
		
		public OpenIdURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new OpenIdURI(uri);
		}
		
		/**
		 * This class holds query parameters for OpenId resource			  
		 * 
		 */
		public class OpenIdURIQueryString extends QueryString {
			OpenIdURI uri = null;					
			
			public OpenIdURIQueryString(OpenIdURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public OpenIdURIQueryString(OpenIdURI uri,String queryStr){
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public OpenIdURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			} 
			
			
			public OpenIdURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public OpenIdURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Return a TokenPairAuthTokenURI instance for the given token pair auth token
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @param token token
	 * @param auth_token auth token
	 * @return TokenPairAuthTokenURI
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid,Object zuid,Object token,Object auth_token){
		// Arguments are passed in order zaid, zuid, token, auth_token.
		return new TokenPairAuthTokenURI(zaid,zuid,token,auth_token);
	}

	/**
	 * Return a TokenPairAuthTokenURI instance for the auth tokens of the given token pair
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @param token token
	 * @return TokenPairAuthTokenURI
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid,Object zuid,Object token){
		// The form without auth_token addresses all auth tokens of the given token pair.
		return new TokenPairAuthTokenURI(zaid,zuid,token);
	}
    /**
    *<h3>TokenPairAuthTokenURI is used to do HTTP operation(POST, PUT, GET, GETS) for Account.User.UserAllDomainsToken.TokenPairAuthToken</h3>
    *To set Auth Header use the TokenPairAuthTokenURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class TokenPairAuthTokenURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zuid 
        * @param token 
        * @param auth_token 
        *
        **/
        TokenPairAuthTokenURI( Object zaid , Object zuid , Object token , Object auth_token  )
        {
            // Segment names and ids alternate, and combine joins them with '/' in this order. With
            // ids 1, 2, 3 and 4 the path reads
            // Account/1/User/2/UserAllDomainsToken/3/TokenPairAuthToken/4. Swapping two arguments
            // addresses a different resource without any error.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"User" , zuid ,"UserAllDomainsToken" , token ,"TokenPairAuthToken" , auth_token } ) );
        }
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zuid 
        * @param token 
        *
        **/
        TokenPairAuthTokenURI( Object zaid , Object zuid , Object token  )
        {
            // The last id is left off, so the path ends at TokenPairAuthToken and addresses the
            // whole collection under one UserAllDomainsToken.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"User" , zuid ,"UserAllDomainsToken" , token ,"TokenPairAuthToken" } ) );
        }
        /**
         * Rewraps a URI returned by the base operations or by URI.getInstance so callers get the
         * typed class back. Only the resource name, query string and representation are copied.
         * The auth header is not copied.
         */
        TokenPairAuthTokenURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            // The cast picks the QueryString overload, which rebuilds the query from its text as a
            // TokenPairAuthTokenURIQueryString bound to this URI. getQueryString depends on that
            // type.
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        /**
         * Overridden only to return the subtype, so POST, PUT and POSTONPUT can chain it onto the
         * instance they create.
         */
        @Override
        public TokenPairAuthTokenURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        /**
         * The cast holds only if the base returns a TokenPairAuthToken for this path. Any other
         * type throws ClassCastException.
         */
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken GET() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken )super.GET();
        }
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[]  )super.GETS();
        }
        /**
         * next and previous page through the results of GETS. Their casts follow the same rule as
         * GETS.
         */
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] next() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[]  )super.next();
        }
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return TokenPairAuthTokenURI - TokenPairAuthTokenURI(returns a TokenPairAuthTokenURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public TokenPairAuthTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws com.zoho.resource.ResourceException
        {
            // The URI from the base POST is wrapped and then given this instance's auth header,
            // because the copy constructor does not carry it.
            URI uri =  super.POST( m ) ;
            return new TokenPairAuthTokenURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return TokenPairAuthTokenURI - returns a TokenPairAuthTokenURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public TokenPairAuthTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new TokenPairAuthTokenURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(TokenPairAuthToken)
        * @return TokenPairAuthTokenURI - returns a TokenPairAuthTokenURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public TokenPairAuthTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new TokenPairAuthTokenURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(TokenPairAuthToken)
        * @return TokenPairAuthToken - returns a TokenPairAuthToken instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws com.zoho.resource.ResourceException
        {
            // The result is cast like GET's, so the base must return a TokenPairAuthToken here.
            return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.POSTnGET( m ) ;
        }
        @Override
        public TokenPairAuthTokenURI setQueryString(String queryStr)
        {
            // Every setter in this class ends at the typed overload below, so the stored query
            // string is a TokenPairAuthTokenURIQueryString. The cast in getQueryString relies on
            // this.
            return setQueryString( new TokenPairAuthTokenURIQueryString( this , queryStr ) );
        }
        @Override
        public TokenPairAuthTokenURI setQueryString( QueryString qs )
        {
            // Turning qs into text and back rebinds a query string taken from another URI to this
            // one, even when qs already has the typed class. A null qs throws NullPointerException
            // here.
            return setQueryString ( ( qs ).toString() );
        }
        /**
         * This is the only overload that reaches the base setter. It returns this for chaining.
         */
        public TokenPairAuthTokenURI setQueryString( TokenPairAuthTokenURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public TokenPairAuthTokenURIQueryString getQueryString()
        {
            // An empty typed query string is created on first access. Callers can then chain
            // setLimit or setCriteria and build without a null check.
            if ( ! hasQueryString() )
            {
                setQueryString( new TokenPairAuthTokenURIQueryString( this ) );
            }
            return ( TokenPairAuthTokenURIQueryString )super.getQueryString();
        }
        /**
         * selfUrl is resolved against this URI's REST context. The returned instance has no auth
         * header of its own.
         */
        public TokenPairAuthTokenURI getInstance( String selfUrl )
        {
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new TokenPairAuthTokenURI( uri );
        }
        /**
         * This class is typed to its URI so that setLimit, setCriteria and build chain back to it.
         * build attaches the query string to the uri given at construction, which need not be the
         * enclosing instance.
         */
        public class TokenPairAuthTokenURIQueryString extends QueryString{
            TokenPairAuthTokenURI uri = null;
            public TokenPairAuthTokenURIQueryString( TokenPairAuthTokenURI uri ){
                super( uri );
                this.uri = uri;
            }
            public TokenPairAuthTokenURIQueryString( TokenPairAuthTokenURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            /**
             * Overridden only to narrow the return type. The values pass to the base unchanged.
             */
            @Override
            public TokenPairAuthTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  TokenPairAuthTokenURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public TokenPairAuthTokenURI build()
            {
                // Returns the owning URI, so getQueryString().setLimit(start, count).build() ends
                // on the URI, ready for GETS.
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getI18nURI used to do URI operation for a single I18n</p>
    * @param zaid id
    * @param zaaid zaaid
    * @param language_code lang
    * @param i18n_attribute_name attr name
    * @return I18nURI - I18nURI
    */
    public static I18nURI getI18nURI( Object zaid , Object zaaid , Object language_code , Object i18n_attribute_name )
    {
        // The constructors are package-private, so code outside this package builds an I18nURI
        // through these factories.
        return new I18nURI( zaid , zaaid , language_code , i18n_attribute_name );
    }
    /**
    * To build URI 
    * <p> getI18nURI used to do URI operation for all I18n of a Lang</p>
    * @param zaid id
    * @param zaaid zaaid
    * @param language_code lang
    * @return I18nURI - I18nURI
    */
    public static I18nURI getI18nURI( Object zaid , Object zaaid , Object language_code )
    {
        // Without an attribute name the URI addresses every I18n entry of one Lang.
        return new I18nURI( zaid , zaaid , language_code );
    }
    /**
    *<h3>I18nURI is used to do URI(POST, PUT, GET, GETS) for I18n</h3>
    *To set Auth Header use the I18nURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class I18nURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid
        * @param language_code 
        * @param i18n_attribute_name 
        *
        **/
        I18nURI( Object zaid , Object zaaid , Object language_code , Object i18n_attribute_name  )
        {
            // The path follows the same pattern as TokenPairAuthTokenURI. With zaid 1, zaaid 2,
            // language_code "en" and i18n_attribute_name "title" it reads
            // Account/1/AppAccount/2/Lang/en/I18n/title.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" , language_code ,"I18n" , i18n_attribute_name } ) );
        }
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid 
        * @param language_code 
        *
        **/
        I18nURI( Object zaid , Object zaaid , Object language_code  )
        {
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" , language_code ,"I18n" } ) );
        }
        /**
         * Copies the same three parts as TokenPairAuthTokenURI's copy constructor. The auth header
         * is set again by the callers below.
         */
        I18nURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        @Override
        public I18nURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n GET() throws ResourceException
        {
            // The cast requires the base to return an I18n for this path. Otherwise
            // ClassCastException is thrown.
            return ( AccountsProto.Account.AppAccount.Lang.I18n )super.GET();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang.I18n[]  )super.GETS();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n[] next() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang.I18n[]  )super.next();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang.I18n[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return I18nURI - I18nURI(returns a I18nURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public I18nURI POST(AccountsProto.Account.AppAccount.Lang.I18n m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POST( m ) ;
            // The auth header is reapplied because the copy constructor leaves it out.
            return new I18nURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return I18nURI - returns a I18nURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public I18nURI PUT(AccountsProto.Account.AppAccount.Lang.I18n m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new I18nURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(I18n)
        * @return I18nURI - returns a I18nURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public I18nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.I18n m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new I18nURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(I18n)
        * @return I18n - returns a I18n instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.AppAccount.Lang.I18n POSTnGET(AccountsProto.Account.AppAccount.Lang.I18n m) throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.AppAccount.Lang.I18n)super.POSTnGET( m ) ;
        }
        @Override
        public I18nURI setQueryString(String queryStr)
        {
            // As in TokenPairAuthTokenURI, every setter ends at the typed overload, so
            // getQueryString can cast safely to I18nURIQueryString.
            return setQueryString( new I18nURIQueryString( this , queryStr ) );
        }
        @Override
        public I18nURI setQueryString( QueryString qs )
        {
            // Rebuilding from text binds qs to this URI. A null qs throws NullPointerException.
            return setQueryString ( ( qs ).toString() );
        }
        public I18nURI setQueryString( I18nURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public I18nURIQueryString getQueryString()
        {
            // The empty typed query string is created lazily, so the cast below never sees a
            // missing value from this class's setters.
            if ( ! hasQueryString() )
            {
                setQueryString( new I18nURIQueryString( this ) );
            }
            return ( I18nURIQueryString )super.getQueryString();
        }
        /**
         * The result comes from the copy constructor and carries no auth header.
         */
        public I18nURI getInstance( String selfUrl )
        {
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new I18nURI( uri );
        }
        /**
         * build returns the uri given at construction after attaching this query string to it.
         */
        public class I18nURIQueryString extends QueryString{
            I18nURI uri = null;
            public I18nURIQueryString( I18nURI uri ){
                super( uri );
                this.uri = uri;
            }
            public I18nURIQueryString( I18nURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            @Override
            public I18nURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  I18nURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public I18nURI build()
            {
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getSAMLAppLogoURI used to do URI operation for SAMLAppLogo</p>
    * @param zaid acc
    * @param app_id app id
    * @return SAMLAppLogoURI - SAMLAppLogoURI
    */
    public static SAMLAppLogoURI getSAMLAppLogoURI( Object zaid , Object app_id )
    {
        // The constructors are package-private, so this factory is the public way to reach a
        // SAMLAppLogo path.
        return new SAMLAppLogoURI( zaid , app_id );
    }
    /**
    * Builds a SAMLAppLogoURI without a resource path
    * @return SAMLAppLogoURI - SAMLAppLogoURI
    */
    private static SAMLAppLogoURI getSAMLAppLogoURI( int dummy )
    {
        // The int value is ignored. It only selects the private constructor that passes a null
        // resource name.
        return new SAMLAppLogoURI( dummy );
    }
    /**
    *<h3>SAMLAppLogoURI is used to do URI(POST, PUT, GET, GETS) for SAMLAppLogo</h3>
    *To set Auth Header use the SAMLAppLogoURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class SAMLAppLogoURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param app_id
        *
        **/
        SAMLAppLogoURI( Object zaid , Object app_id  )
        {
            // No id follows SAMLAppLogo, so ids 1 and 2 give Account/1/SAMLApp/2/SAMLAppLogo.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"SAMLApp" , app_id ,"SAMLAppLogo" } ) );
        }
        private SAMLAppLogoURI( int dummy  )
        {
            // dummy is not read. The base gets null instead of a combined path.
            super ( "accounts" , null  );
        }
        /**
         * Only the resource name, query string and representation are copied, as in the other URI
         * classes.
         */
        SAMLAppLogoURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        @Override
        public SAMLAppLogoURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo GET() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo )super.GET();
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo[]  )super.GETS();
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo[] next() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo[]  )super.next();
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return SAMLAppLogoURI - SAMLAppLogoURI(returns a SAMLAppLogoURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public SAMLAppLogoURI POST(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POST( m ) ;
            // The auth header is reapplied because the copy constructor does not carry it.
            return new SAMLAppLogoURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return SAMLAppLogoURI - returns a SAMLAppLogoURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public SAMLAppLogoURI PUT(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new SAMLAppLogoURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(SAMLAppLogo)
        * @return SAMLAppLogoURI - returns a SAMLAppLogoURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public SAMLAppLogoURI POSTONPUT(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new SAMLAppLogoURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(SAMLAppLogo)
        * @return SAMLAppLogo - returns a SAMLAppLogo instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.SAMLApp.SAMLAppLogo POSTnGET(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.SAMLApp.SAMLAppLogo)super.POSTnGET( m ) ;
        }
        @Override
        public SAMLAppLogoURI setQueryString(String queryStr)
        {
            // Every setter ends at the typed overload, which keeps the cast in getQueryString
            // valid.
            return setQueryString( new SAMLAppLogoURIQueryString( this , queryStr ) );
        }
        @Override
        public SAMLAppLogoURI setQueryString( QueryString qs )
        {
            return setQueryString ( ( qs ).toString() );
        }
        public SAMLAppLogoURI setQueryString( SAMLAppLogoURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public SAMLAppLogoURIQueryString getQueryString()
        {
            // An empty typed query string is created on first access so chained setLimit or
            // setCriteria calls work.
            if ( ! hasQueryString() )
            {
                setQueryString( new SAMLAppLogoURIQueryString( this ) );
            }
            return ( SAMLAppLogoURIQueryString )super.getQueryString();
        }
        public SAMLAppLogoURI getInstance( String selfUrl )
        {
            // The returned instance has no auth header of its own.
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new SAMLAppLogoURI( uri );
        }
        /**
         * build attaches this query string to the uri it was constructed with and returns that
         * uri.
         */
        public class SAMLAppLogoURIQueryString extends QueryString{
            SAMLAppLogoURI uri = null;
            public SAMLAppLogoURIQueryString( SAMLAppLogoURI uri ){
                super( uri );
                this.uri = uri;
            }
            public SAMLAppLogoURIQueryString( SAMLAppLogoURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            @Override
            public SAMLAppLogoURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  SAMLAppLogoURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public SAMLAppLogoURI build()
            {
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getLangURI used to do URI operation for a single Lang</p>
    * @param zaid id
    * @param zaaid zaaid
    * @param language_code lang
    * @return LangURI - LangURI
    */
    public static LangURI getLangURI( Object zaid , Object zaaid , Object language_code  )
    {
        // Passing language_code addresses one Lang of the AppAccount.
        return new LangURI( zaid , zaaid , language_code  );
    }
    /**
    * To build URI 
    * <p> getLangURI used to do URI operation for all Lang of an AppAccount</p>
    * @param zaid id
    * @param zaaid zaaid
    * @return LangURI - LangURI
    */
    public static LangURI getLangURI( Object zaid , Object zaaid  )
    {
        // Without language_code the URI addresses every Lang of the AppAccount.
        return new LangURI( zaid , zaaid  );
    }
    /**
    *<h3>LangURI is used to do URI(POST, PUT, GET, GETS) for Lang</h3>
    *To set Auth Header use the LangURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class LangURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid
        * @param language_code 
        *
        **/
        LangURI( Object zaid , Object zaaid , Object language_code  )
        {
            // With zaid 1, zaaid 2 and language_code "en" the path reads
            // Account/1/AppAccount/2/Lang/en.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" , language_code } ) );
        }
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid 
        *
        **/
        LangURI( Object zaid , Object zaaid  )
        {
            // The path ends at Lang, so GETS, next and previous walk the Lang collection.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" } ) );
        }
        /**
         * Copies the resource name, query string and representation. Callers reapply the auth
         * header.
         */
        LangURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        @Override
        public LangURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang GET() throws ResourceException
        {
            // The cast requires the base to return a Lang for this path. Otherwise
            // ClassCastException is thrown.
            return ( AccountsProto.Account.AppAccount.Lang )super.GET();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang[]  )super.GETS();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang[] next() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang[]  )super.next();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return LangURI - LangURI(returns a LangURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public LangURI POST(AccountsProto.Account.AppAccount.Lang m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POST( m ) ;
            // The auth header is reapplied because the copy constructor leaves it out.
            return new LangURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return LangURI - returns a LangURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public LangURI PUT(AccountsProto.Account.AppAccount.Lang m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new LangURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(Lang)
        * @return LangURI - returns a LangURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public LangURI POSTONPUT(AccountsProto.Account.AppAccount.Lang m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new LangURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(Lang)
        * @return Lang - returns a Lang instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.AppAccount.Lang POSTnGET(AccountsProto.Account.AppAccount.Lang m) throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.AppAccount.Lang)super.POSTnGET( m ) ;
        }
        @Override
        public LangURI setQueryString(String queryStr)
        {
            // Every setter ends at the typed overload, which keeps the cast in getQueryString
            // valid.
            return setQueryString( new LangURIQueryString( this , queryStr ) );
        }
        @Override
        public LangURI setQueryString( QueryString qs )
        {
            return setQueryString ( ( qs ).toString() );
        }
        public LangURI setQueryString( LangURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public LangURIQueryString getQueryString()
        {
            // Creates the typed query string lazily so callers can chain on it without a null
            // check.
            if ( ! hasQueryString() )
            {
                setQueryString( new LangURIQueryString( this ) );
            }
            return ( LangURIQueryString )super.getQueryString();
        }
        public LangURI getInstance( String selfUrl )
        {
            // The returned instance has no auth header of its own.
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new LangURI( uri );
        }
        /**
         * build attaches this query string to the uri it was constructed with and returns that
         * uri.
         */
        public class LangURIQueryString extends QueryString{
            LangURI uri = null;
            public LangURIQueryString( LangURI uri ){
                super( uri );
                this.uri = uri;
            }
            public LangURIQueryString( LangURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            @Override
            public LangURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  LangURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public LangURI build()
            {
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getOAuthAccessGrantURI used to do URI operation for a single OAuthAccessGrant</p>
    * @param zaid id
    * @param zuid
    * @param client_zid
    * @return OAuthAccessGrantURI - OAuthAccessGrantURI
    */
    public static OAuthAccessGrantURI getOAuthAccessGrantURI( Object zaid , Object zuid , Object client_zid  )
    {
        // client_zid selects a single grant under the user.
        return new OAuthAccessGrantURI( zaid , zuid , client_zid  );
    }
    /**
    * To build URI 
    * <p> getOAuthAccessGrantURI used to do URI operation for all OAuthAccessGrant of a User</p>
    * @param zaid id
    * @param zuid
    * @return OAuthAccessGrantURI - OAuthAccessGrantURI
    */
    public static OAuthAccessGrantURI getOAuthAccessGrantURI( Object zaid , Object zuid  )
    {
        // Leaving out client_zid addresses every OAuthAccessGrant of the user.
        return new OAuthAccessGrantURI( zaid , zuid  );
    }

	/**
	 * Typed wrapper for one user's OAuth access grants under an account. Each override only
	 * narrows the return type, so callers get grant messages and chainable setters without
	 * casting.
	 */
	public static class OAuthAccessGrantURI extends URI {
		OAuthAccessGrantURI(Object zaid, Object zuid, Object client_zid) {
			// Path for a single grant: zaid 5, zuid 7 and client_zid 9 give
			// Account/5/User/7/OAuthAccessGrant/9 under the "accounts" service.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid}));
		}
		
		OAuthAccessGrantURI(Object zaid, Object zuid) {
			// Without client_zid the path ends at OAuthAccessGrant, so it names all of the user's
			// grants rather than one entry.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant"}));
		}
		
		/**
		 * Rewraps a URI returned by the base class, keeping its resource name, query string and
		 * representation.
		 */
		OAuthAccessGrantURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload re-parses the text into a
			// query string bound to this new wrapper, not to the old URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthAccessGrantURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant GET() throws ResourceException {
			// Narrowing cast: a response of another message type throws ClassCastException here.
			return (AccountsProto.Account.User.OAuthAccessGrant) super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] GETS() throws ResourceException {
			// An array cast checks the runtime array type, so the base must build an array of
			// exactly this element type, not just fill one with these elements.
			return (AccountsProto.Account.User.OAuthAccessGrant[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] next() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAccessGrant[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] previous() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAccessGrant[]) super.previous();
		}
		
		public OAuthAccessGrantURI POST(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			// The base returns a plain URI. It is rewrapped and given this wrapper's auth header
			// so later calls on the result send the same credentials; PUT and POSTONPUT follow the
			// same order.
			URI uri = super.POST(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAccessGrantURI PUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAccessGrantURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.User.OAuthAccessGrant POSTnGET(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			return (AccountsProto.Account.User.OAuthAccessGrant) super.POSTnGET(m);
		}
		
		@Override
		public OAuthAccessGrantURI setQueryString(String queryStr) {
			// Every string becomes a typed query string bound to this wrapper. This is what keeps
			// the cast in getQueryString valid.
			return this.setQueryString(new OAuthAccessGrantURIQueryString(this, queryStr));
		}

		@Override
		public OAuthAccessGrantURI setQueryString(QueryString qs) {
			// Round-trips through text so a query string built for another URI is rebound to this
			// one. A typed query string whose static type is QueryString also takes this path.
			return this.setQueryString(qs.toString());
		}
		
		public OAuthAccessGrantURI setQueryString(OAuthAccessGrantURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessGrantURIQueryString getQueryString() {
			// Creates an empty query string on first access so callers can chain setLimit or
			// setCriteria and then build.
			if(!hasQueryString()) {
				this.setQueryString(new OAuthAccessGrantURIQueryString(this));
			}
			return (OAuthAccessGrantURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves a self URL against this wrapper's REST context. Unlike POST and PUT, this does
		 * not copy the auth header, so set it on the result before sending.
		 */
		public OAuthAccessGrantURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new OAuthAccessGrantURI(uri);
		}

		/**
		 * Keeps a reference to its typed URI so that build returns the typed wrapper and the
		 * setters chain without casts.
		 */
		public class OAuthAccessGrantURIQueryString extends QueryString {
	
			OAuthAccessGrantURI uri = null;
			
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthAccessGrantURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthAccessGrantURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthAccessGrantURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Factories for secret keys. The one-argument form addresses every key of the account.
	 */
	public static SecretKeyURI getSecretKeyURI(Object zaid, Object key_label) {
		return new SecretKeyURI(zaid, key_label);
	}
	public static SecretKeyURI getSecretKeyURI(Object zaid) {
		return new SecretKeyURI(zaid);
	}
	/**
	 * Same wrapper pattern as OAuthAccessGrantURI, typed to account secret keys.
	 */
	public static class SecretKeyURI extends URI {
		SecretKeyURI(Object zaid, Object key_label) {
			// zaid 5 and key_label "k1" give Account/5/SecretKey/k1.
			super("accounts", combine('/', new Object[]{"Account", zaid, "SecretKey", key_label}));
		}
		
		SecretKeyURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "SecretKey"}));
		}
		
		SecretKeyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SecretKeyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.SecretKey GET() throws ResourceException {
			return (AccountsProto.Account.SecretKey) super.GET();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] GETS() throws ResourceException {
			return (AccountsProto.Account.SecretKey[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] next() throws ResourceException {
			return (AccountsProto.Account.SecretKey[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.SecretKey[] previous() throws ResourceException {
			return (AccountsProto.Account.SecretKey[]) super.previous();
		}
		
		public SecretKeyURI POST(AccountsProto.Account.SecretKey m) throws ResourceException {
			URI uri = super.POST(m);
			return new SecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SecretKeyURI PUT(AccountsProto.Account.SecretKey m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SecretKeyURI POSTONPUT(AccountsProto.Account.SecretKey m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.SecretKey POSTnGET(AccountsProto.Account.SecretKey m) throws ResourceException {
			return (AccountsProto.Account.SecretKey) super.POSTnGET(m);
		}
		
		@Override
		public SecretKeyURI setQueryString(String queryStr) {
			return this.setQueryString(new SecretKeyURIQueryString(this, queryStr));
		}

		@Override
		public SecretKeyURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public SecretKeyURI setQueryString(SecretKeyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SecretKeyURIQueryString getQueryString() {
			if(!hasQueryString()) {
				this.setQueryString(new SecretKeyURIQueryString(this));
			}
			return (SecretKeyURIQueryString) super.getQueryString();
		}
		
		public SecretKeyURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new SecretKeyURI(uri);
		}

		public class SecretKeyURIQueryString extends QueryString {
	
			SecretKeyURI uri = null;
			
			public SecretKeyURIQueryString(SecretKeyURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public SecretKeyURIQueryString(SecretKeyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public SecretKeyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public SecretKeyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public SecretKeyURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * With rebrand_attribute_name the URI names one localised attribute. Without it, it names
	 * every rebrand entry for that app account and language.
	 */
	public static RebrandL10nURI getRebrandL10nURI(Object zaid, Object zaaid, Object language_code, Object rebrand_attribute_name) {
		return new RebrandL10nURI(zaid, zaaid, language_code, rebrand_attribute_name);
	}
	public static RebrandL10nURI getRebrandL10nURI(Object zaid, Object zaaid, Object language_code) {
		return new RebrandL10nURI(zaid, zaaid, language_code);
	}
	/**
	 * Same wrapper pattern as OAuthAccessGrantURI, typed to rebrand localisation entries.
	 */
	public static class RebrandL10nURI extends URI {
		RebrandL10nURI(Object zaid, Object zaaid, Object language_code, Object rebrand_attribute_name) {
			// zaid 5, zaaid 3, language_code "en" and attribute "title" give
			// Account/5/AppAccount/3/Lang/en/RebrandL10n/title. Arguments are placed in path
			// order, so swapping zaaid and language_code builds a different path with no error.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n", rebrand_attribute_name}));
		}
		
		RebrandL10nURI(Object zaid, Object zaaid, Object language_code) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n"}));
		}
		
		RebrandL10nURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RebrandL10nURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n) super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[]) super.previous();
		}
		
		public RebrandL10nURI POST(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			URI uri = super.POST(m);
			return new RebrandL10nURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RebrandL10nURI PUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			URI uri = super.PUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RebrandL10nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n POSTnGET(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n) super.POSTnGET(m);
		}
		
		@Override
		public RebrandL10nURI setQueryString(String queryStr) {
			return this.setQueryString(new RebrandL10nURIQueryString(this, queryStr));
		}

		@Override
		public RebrandL10nURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public RebrandL10nURI setQueryString(RebrandL10nURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RebrandL10nURIQueryString getQueryString() {
			if(!hasQueryString()) {
				this.setQueryString(new RebrandL10nURIQueryString(this));
			}
			return (RebrandL10nURIQueryString) super.getQueryString();
		}
		
		public RebrandL10nURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new RebrandL10nURI(uri);
		}

		public class RebrandL10nURIQueryString extends QueryString {
	
			RebrandL10nURI uri = null;
			
			public RebrandL10nURIQueryString(RebrandL10nURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public RebrandL10nURIQueryString(RebrandL10nURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public RebrandL10nURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public RebrandL10nURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public RebrandL10nURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Factories for the resource actions of one automation. Omitting resource_action_id addresses
	 * the whole collection.
	 */
	public static ResourceActionURI getResourceActionURI(Object zaid, Object automation_name, Object resource_action_id) {
		return new ResourceActionURI(zaid, automation_name, resource_action_id);
	}
	public static ResourceActionURI getResourceActionURI(Object zaid, Object automation_name) {
		return new ResourceActionURI(zaid, automation_name);
	}
	/**
	 * Same wrapper pattern as OAuthAccessGrantURI, typed to an automation's resource actions.
	 */
	public static class ResourceActionURI extends URI {
		ResourceActionURI(Object zaid, Object automation_name, Object resource_action_id) {
			// zaid 5, automation_name "sync" and resource_action_id 12 give
			// Account/5/Automation/sync/ResourceAction/12.
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id}));
		}
		
		ResourceActionURI(Object zaid, Object automation_name) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction"}));
		}
		
		ResourceActionURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ResourceActionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction) super.GET();
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) super.GETS();
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.Automation.ResourceAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction[]) super.previous();
		}
		
		public ResourceActionURI POST(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POST(m);
			return new ResourceActionURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceActionURI PUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourceActionURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceActionURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourceActionURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.ResourceAction POSTnGET(AccountsProto.Account.Automation.ResourceAction m) throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction) super.POSTnGET(m);
		}
		
		@Override
		public ResourceActionURI setQueryString(String queryStr) {
			return this.setQueryString(new ResourceActionURIQueryString(this, queryStr));
		}

		@Override
		public ResourceActionURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public ResourceActionURI setQueryString(ResourceActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ResourceActionURIQueryString getQueryString() {
			if(!hasQueryString()) {
				this.setQueryString(new ResourceActionURIQueryString(this));
			}
			return (ResourceActionURIQueryString) super.getQueryString();
		}
		
		public ResourceActionURI getInstance(String selfUrl){
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			return new ResourceActionURI(uri);
		}

		public class ResourceActionURIQueryString extends QueryString {
	
			ResourceActionURI uri = null;
			
			public ResourceActionURIQueryString(ResourceActionURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public ResourceActionURIQueryString(ResourceActionURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public ResourceActionURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public ResourceActionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public ResourceActionURI build() {
				return uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Factories for AppAccountPolicyURI. The two-argument form passes no policy_key.
	 */
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
		return new AppAccountPolicyURI(zaid, zaaid, policy_key);
	}
	public static AppAccountPolicyURI getAppAccountPolicyURI(Object zaid, Object zaaid) {
		return new AppAccountPolicyURI(zaid, zaaid);
	}
 /**
  * Typed handle for app account policies. The constructors are package-private, so code outside
  * the package gets instances from other factories, from POST/PUT results or from getInstance.
  */
 public static class AppAccountPolicyURI extends URI {
  AppAccountPolicyURI(Object zaid, Object zaaid, Object policy_key) {
   // combine joins the parts with '/'. For example, zaid 12, zaaid 34 and policy_key "p" give
   // "Account/12/AppAccount/34/AppAccountPolicy/p".
   super("accounts", combine('/',new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPolicy", policy_key})); 
  }

  /**
   * Without a policy key the path ends at "AppAccountPolicy", naming the collection under one app
   * account rather than a single entry.
   */
  AppAccountPolicyURI(Object zaid, Object zaaid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPolicy"})); 
  }

  /**
   * Rewraps a URI returned by a base call or by getInstance. The query string goes through
   * setQueryString(QueryString), which copies it as text into a new typed instance. The auth
   * header is not copied here.
   */
  AppAccountPolicyURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public AppAccountPolicyURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.AppAccount.AppAccountPolicy GET() throws ResourceException
  {
   // Throws ClassCastException if the base call decodes a different message type.
   return (AccountsProto.Account.AppAccount.AppAccountPolicy)super.GET(); 
  }

  public AccountsProto.Account.AppAccount.AppAccountPolicy[] GETS() throws ResourceException
  {
   // An array cast checks the runtime array type. It only succeeds when the base class builds an
   // array of this message type; a plain Object[] throws ClassCastException.
   return (AccountsProto.Account.AppAccount.AppAccountPolicy[])super.GETS(); 
  } 

   public AccountsProto.Account.AppAccount.AppAccountPolicy[] next() throws ResourceException
  {
   return (AccountsProto.Account.AppAccount.AppAccountPolicy[])super.next(); 
  }

   public AccountsProto.Account.AppAccount.AppAccountPolicy[] previous() throws ResourceException
  {
   return (AccountsProto.Account.AppAccount.AppAccountPolicy[])super.previous(); 
  }

  public AppAccountPolicyURI POST(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   URI uri = super.POST(appAccountPolicy);
   // The new instance starts without an auth header, so this one's header is carried over. That
   // lets the returned URI make further calls directly.
   return new AppAccountPolicyURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AppAccountPolicyURI PUT(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   URI uri = super.PUT(appAccountPolicy);
   // Returns a new URI built from the one the base call returns, with this URI's auth header.
   return new AppAccountPolicyURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AppAccountPolicyURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   URI uri = super.POSTONPUT(appAccountPolicy);
   return new AppAccountPolicyURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  /**
   * Unlike POST, this returns the decoded message rather than a URI.
   */
  public AccountsProto.Account.AppAccount.AppAccountPolicy POSTnGET(AccountsProto.Account.AppAccount.AppAccountPolicy appAccountPolicy) throws ResourceException
  {
   return (AccountsProto.Account.AppAccount.AppAccountPolicy)super.POSTnGET(appAccountPolicy); 
  }
 

  public AppAccountPolicyURI setQueryString(String queryStr) {
      return setQueryString(new AppAccountPolicyURIQueryString(this, queryStr));
  }

  /**
   * Converts the argument to text and parses it again. The stored query string is therefore always
   * this URI's typed subclass, bound to this instance. The cast in getQueryString depends on that,
   * and build() on it returns this URI rather than the one the argument came from.
   */
  public AppAccountPolicyURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public AppAccountPolicyURI setQueryString(AppAccountPolicyURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  /**
   * Lazily attaches an empty typed query string, so callers can chain setLimit or setCriteria
   * without a null check. Later calls return the same stored object.
   */
  public AppAccountPolicyURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new AppAccountPolicyURIQueryString(this));
      return (AppAccountPolicyURIQueryString)super.getQueryString();
  }
  
  /**
   * Resolves the link against this URI's REST context. The result gets no auth header from this
   * method, so set one before calling it.
   */
  public AppAccountPolicyURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new AppAccountPolicyURI(uri);
  } 


  /**
   * Non-static inner class, so each instance also holds the enclosing URI. The uri field records
   * the URI that build() returns, which is the one passed to the constructor.
   */
  public class AppAccountPolicyURIQueryString extends QueryString {
     AppAccountPolicyURI uri = null;

     public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri){
          super(uri); 
          this.uri = uri;
     }

     public AppAccountPolicyURIQueryString(AppAccountPolicyURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     /**
      * Overridden only to narrow the return type, so calls keep chaining on this subclass.
      */
     public AppAccountPolicyURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public AppAccountPolicyURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     /**
      * Stores this query string on its URI, replacing any earlier one, and returns that URI.
      */
     public AppAccountPolicyURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static GroupURI getGroupURI(Object zaid, Object zgid) {
    return new GroupURI(zaid,zgid);
 }

 public static GroupURI getGroupURI(Object zaid) {
    return new GroupURI(zaid);
 }

 /**
  * Follows the same pattern as AppAccountPolicyURI, for the groups of an account. Code outside the
  * package creates it through getGroupURI.
  */
 public static class GroupURI extends URI {
  GroupURI(Object zaid, Object zgid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group", zgid})); 
  }

  GroupURI(Object zaid) {
   // Without zgid the path stops at "Group", e.g. zaid 12 gives "Account/12/Group".
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group"})); 
  }

  GroupURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public GroupURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.Group GET() throws ResourceException
  {
   return (AccountsProto.Account.Group)super.GET(); 
  }

  public AccountsProto.Account.Group[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.Group[])super.GETS(); 
  } 

   public AccountsProto.Account.Group[] next() throws ResourceException
  {
   return (AccountsProto.Account.Group[])super.next(); 
  }

   public AccountsProto.Account.Group[] previous() throws ResourceException
  {
   return (AccountsProto.Account.Group[])super.previous(); 
  }

  public GroupURI POST(AccountsProto.Account.Group group) throws ResourceException
  {
   URI uri = super.POST(group);
   return new GroupURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupURI PUT(AccountsProto.Account.Group group) throws ResourceException
  {
   URI uri = super.PUT(group);
   return new GroupURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupURI POSTONPUT(AccountsProto.Account.Group group) throws ResourceException
  {
   URI uri = super.POSTONPUT(group);
   return new GroupURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.Group POSTnGET(AccountsProto.Account.Group group) throws ResourceException
  {
   return (AccountsProto.Account.Group)super.POSTnGET(group); 
  }
 

  public GroupURI setQueryString(String queryStr) {
      return setQueryString(new GroupURIQueryString(this, queryStr));
  }

  public GroupURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public GroupURI setQueryString(GroupURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public GroupURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new GroupURIQueryString(this));
      return (GroupURIQueryString)super.getQueryString();
  }
  
  public GroupURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new GroupURI(uri);
  } 


  public class GroupURIQueryString extends QueryString {
     GroupURI uri = null;

     public GroupURIQueryString(GroupURI uri){
          super(uri); 
          this.uri = uri;
     }

     public GroupURIQueryString(GroupURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public GroupURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public GroupURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public GroupURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid, Object zuid) {
    return new GroupMemberURI(zaid,zgid,zuid);
 }

 public static GroupMemberURI getGroupMemberURI(Object zaid, Object zgid) {
    return new GroupMemberURI(zaid,zgid);
 }

 /**
  * Follows the same pattern for the members of one group. A group id is always required; only the
  * member id is optional.
  */
 public static class GroupMemberURI extends URI {
  GroupMemberURI(Object zaid, Object zgid, Object zuid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group", zgid, "GroupMember", zuid})); 
  }

  GroupMemberURI(Object zaid, Object zgid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "Group", zgid, "GroupMember"})); 
  }

  GroupMemberURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public GroupMemberURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.Group.GroupMember GET() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember)super.GET(); 
  }

  public AccountsProto.Account.Group.GroupMember[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember[])super.GETS(); 
  } 

   public AccountsProto.Account.Group.GroupMember[] next() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember[])super.next(); 
  }

   public AccountsProto.Account.Group.GroupMember[] previous() throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember[])super.previous(); 
  }

  public GroupMemberURI POST(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   URI uri = super.POST(groupMember);
   return new GroupMemberURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupMemberURI PUT(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   URI uri = super.PUT(groupMember);
   return new GroupMemberURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public GroupMemberURI POSTONPUT(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   URI uri = super.POSTONPUT(groupMember);
   return new GroupMemberURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.Group.GroupMember POSTnGET(AccountsProto.Account.Group.GroupMember groupMember) throws ResourceException
  {
   return (AccountsProto.Account.Group.GroupMember)super.POSTnGET(groupMember); 
  }
 

  public GroupMemberURI setQueryString(String queryStr) {
      return setQueryString(new GroupMemberURIQueryString(this, queryStr));
  }

  public GroupMemberURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public GroupMemberURI setQueryString(GroupMemberURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public GroupMemberURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new GroupMemberURIQueryString(this));
      return (GroupMemberURIQueryString)super.getQueryString();
  }
  
  public GroupMemberURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new GroupMemberURI(uri);
  } 


  public class GroupMemberURIQueryString extends QueryString {
     GroupMemberURI uri = null;

     public GroupMemberURIQueryString(GroupMemberURI uri){
          super(uri); 
          this.uri = uri;
     }

     public GroupMemberURIQueryString(GroupMemberURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public GroupMemberURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public GroupMemberURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public GroupMemberURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static UserSystemPropertiesURI getUserSystemPropertiesURI(Object zaid, Object zuid) {
    return new UserSystemPropertiesURI(zaid,zuid);
 }

 private static UserSystemPropertiesURI getUserSystemPropertiesURI(int dummy) {
    return new UserSystemPropertiesURI(dummy);
 }

 /**
  * Follows the same pattern for the system properties of one user. The public factory always takes
  * both ids, so the path always has the form "Account/<zaid>/User/<zuid>/UserSystemProperties".
  */
 public static class UserSystemPropertiesURI extends URI {
  UserSystemPropertiesURI(Object zaid, Object zuid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserSystemProperties"})); 
  }

  private UserSystemPropertiesURI(int dummy) {
   super("accounts", null);
  }

  UserSystemPropertiesURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public UserSystemPropertiesURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.User.UserSystemProperties GET() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties)super.GET(); 
  }

  public AccountsProto.Account.User.UserSystemProperties[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties[])super.GETS(); 
  } 

   public AccountsProto.Account.User.UserSystemProperties[] next() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties[])super.next(); 
  }

   public AccountsProto.Account.User.UserSystemProperties[] previous() throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties[])super.previous(); 
  }

  public UserSystemPropertiesURI POST(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   URI uri = super.POST(userSystemProperties);
   return new UserSystemPropertiesURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserSystemPropertiesURI PUT(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   URI uri = super.PUT(userSystemProperties);
   return new UserSystemPropertiesURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserSystemPropertiesURI POSTONPUT(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   URI uri = super.POSTONPUT(userSystemProperties);
   return new UserSystemPropertiesURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.User.UserSystemProperties POSTnGET(AccountsProto.Account.User.UserSystemProperties userSystemProperties) throws ResourceException
  {
   return (AccountsProto.Account.User.UserSystemProperties)super.POSTnGET(userSystemProperties); 
  }
 

  public UserSystemPropertiesURI setQueryString(String queryStr) {
      return setQueryString(new UserSystemPropertiesURIQueryString(this, queryStr));
  }

  public UserSystemPropertiesURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public UserSystemPropertiesURI setQueryString(UserSystemPropertiesURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public UserSystemPropertiesURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new UserSystemPropertiesURIQueryString(this));
      return (UserSystemPropertiesURIQueryString)super.getQueryString();
  }
  
  public UserSystemPropertiesURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new UserSystemPropertiesURI(uri);
  } 


  public class UserSystemPropertiesURIQueryString extends QueryString {
     UserSystemPropertiesURI uri = null;

     public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri){
          super(uri); 
          this.uri = uri;
     }

     public UserSystemPropertiesURIQueryString(UserSystemPropertiesURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public UserSystemPropertiesURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public UserSystemPropertiesURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public UserSystemPropertiesURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static UserCustomFieldURI getUserCustomFieldURI(Object zaid, Object zuid) {
    return new UserCustomFieldURI(zaid,zuid);
 }

 public static UserCustomFieldURI getUserCustomFieldURI(Object zaid) {
    return new UserCustomFieldURI(zaid);
 }

 /**
  * Follows the same pattern for user custom fields.
  */
 public static class UserCustomFieldURI extends URI {
  UserCustomFieldURI(Object zaid, Object zuid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserCustomField"})); 
  }

  /**
   * Without a user id, "User" is followed directly by "UserCustomField", e.g. zaid 12 gives
   * "Account/12/User/UserCustomField".
   */
  UserCustomFieldURI(Object zaid) {
   super("accounts", combine('/',new Object[]{"Account", zaid, "User", "UserCustomField"})); 
  }

  UserCustomFieldURI(URI uri) {
   super("accounts", uri.getUniqueResourceName());
   this.setQueryString((QueryString)uri.getQueryString());
   this.setRepresentation(uri.getRepresentation());
  }

  public UserCustomFieldURI setAuthHeader(AuthHeader authHeader) {
     super.setAuthHeader(authHeader);
     return this;
  }

  public AccountsProto.Account.User.UserCustomField GET() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField)super.GET(); 
  }

  public AccountsProto.Account.User.UserCustomField[] GETS() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField[])super.GETS(); 
  } 

   public AccountsProto.Account.User.UserCustomField[] next() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField[])super.next(); 
  }

   public AccountsProto.Account.User.UserCustomField[] previous() throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField[])super.previous(); 
  }

  public UserCustomFieldURI POST(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   URI uri = super.POST(userCustomField);
   return new UserCustomFieldURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserCustomFieldURI PUT(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   URI uri = super.PUT(userCustomField);
   return new UserCustomFieldURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public UserCustomFieldURI POSTONPUT(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   URI uri = super.POSTONPUT(userCustomField);
   return new UserCustomFieldURI(uri).setAuthHeader(this.getAuthHeader()); 
  }

  public AccountsProto.Account.User.UserCustomField POSTnGET(AccountsProto.Account.User.UserCustomField userCustomField) throws ResourceException
  {
   return (AccountsProto.Account.User.UserCustomField)super.POSTnGET(userCustomField); 
  }
 

  public UserCustomFieldURI setQueryString(String queryStr) {
      return setQueryString(new UserCustomFieldURIQueryString(this, queryStr));
  }

  public UserCustomFieldURI setQueryString(QueryString qs){
      return setQueryString(qs.toString());
  }

  public UserCustomFieldURI setQueryString(UserCustomFieldURIQueryString qs){
      super.setQueryString(qs); 
      return this;
  }

  public UserCustomFieldURIQueryString getQueryString() {
      if(!hasQueryString())
       setQueryString(new UserCustomFieldURIQueryString(this));
      return (UserCustomFieldURIQueryString)super.getQueryString();
  }
  
  public UserCustomFieldURI getInstance(String selfUrl) {
     URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
     return new UserCustomFieldURI(uri);
  } 


  public class UserCustomFieldURIQueryString extends QueryString {
     UserCustomFieldURI uri = null;

     public UserCustomFieldURIQueryString(UserCustomFieldURI uri){
          super(uri); 
          this.uri = uri;
     }

     public UserCustomFieldURIQueryString(UserCustomFieldURI uri, String qs){
          super(uri, qs); 
          this.uri = uri;
     }

     public UserCustomFieldURIQueryString setLimit(int fromIndex, int noOfResults)
     {
          super.setLimit(fromIndex, noOfResults);
          return this;
     } 
   
     public UserCustomFieldURIQueryString setCriteria(Criteria criteria)
     { 
          super.setCriteria(criteria);
          return this;
     }

     public UserCustomFieldURI build() {
         return uri.setQueryString(this);
     }
  } 
 } 

 public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name, Object auth_secret) {
    return new AuthSecretURI(zaid,domain_name,auth_secret);
 }

 public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name) {
    return new AuthSecretURI(zaid,domain_name);
 }

    /**
     * Typed handle for one AuthSecret entry, or for all of them, under an account's auth domain.
     * It is built from alternating type and key segments under the "accounts" service, and the
     * typed overrides narrow the inherited results to AccountsProto AuthSecret objects.
     */
    public static class AuthSecretURI extends URI {
        /**
         * The segments alternate type name and key: "Account", zaid, "AuthDomain", domain_name,
         * "AuthSecret", auth_secret. With zaid 5, domain "d" and secret "s", the keys in order are
         * 5, d and s.
         */
        AuthSecretURI(Object zaid, Object domain_name, Object auth_secret) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AuthDomain", domain_name, "AuthSecret", auth_secret }));
        }

        /**
         * This form stops at the "AuthSecret" type segment and names no single entry. It is the
         * form for GETS or for a POST that adds to the set.
         */
        AuthSecretURI(Object zaid, Object domain_name) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AuthDomain", domain_name, "AuthSecret" }));
        }

        /**
         * Rebuilds a typed URI around one the base class returned. The resource name, query and
         * representation are copied, but the auth header is not, so callers have to set it again.
         */
        AuthSecretURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The cast makes this call take the generic QueryString overload. That overload
            // re-parses the query text into an AuthSecretURIQueryString bound to this URI, so
            // getQueryString's cast holds.
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AuthSecretURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * The cast throws ClassCastException if the response model is not an AuthSecret.
         */
        public AccountsProto.Account.AuthDomain.AuthSecret GET() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret) super.GET();
        }

        public AccountsProto.Account.AuthDomain.AuthSecret[] GETS() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.GETS();
        }

        public AccountsProto.Account.AuthDomain.AuthSecret[] next() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.next();
        }

        public AccountsProto.Account.AuthDomain.AuthSecret[] previous() throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.previous();
        }

        /**
         * The base class hands back an untyped URI without an auth header. This method wraps it
         * and copies this URI's header, so calls made on the returned URI authenticate like this
         * one.
         */
        public AuthSecretURI POST(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            URI uri = super.POST(model);
            return new AuthSecretURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AuthSecretURI PUT(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            URI uri = super.PUT(model);
            return new AuthSecretURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AuthSecretURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new AuthSecretURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Unlike POST, this returns the stored model itself rather than a URI to it.
         */
        public AccountsProto.Account.AuthDomain.AuthSecret POSTnGET(AccountsProto.Account.AuthDomain.AuthSecret model) throws ResourceException {
            return (AccountsProto.Account.AuthDomain.AuthSecret) super.POSTnGET(model);
        }

        /**
         * All three overloads end in the typed one. This way the stored query is always an
         * AuthSecretURIQueryString.
         */
        public AuthSecretURI setQueryString(String queryStr) {
            return this.setQueryString(new AuthSecretURIQueryString(this, queryStr));
        }

        /**
         * The query is carried over as text, not as the object. The new query string belongs to
         * this URI, not to whichever URI owned qs.
         */
        public AuthSecretURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public AuthSecretURI setQueryString(AuthSecretURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * A query string is created on first access, so this never returns null. It is safe to
         * call setLimit or setCriteria on it right away and then call build().
         */
        public AuthSecretURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new AuthSecretURIQueryString(this));
            }
            return (AuthSecretURIQueryString) super.getQueryString();
        }

        /**
         * The returned URI carries no auth header from this one. Set it before making requests.
         */
        public AuthSecretURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new AuthSecretURI(uri);
        }

        /**
         * This is an inner class, so each instance belongs to an enclosing URI. The uri field
         * names the URI that build() attaches this query to.
         */
        public class AuthSecretURIQueryString extends QueryString {
            AuthSecretURI uri = null;

            public AuthSecretURIQueryString(AuthSecretURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public AuthSecretURIQueryString(AuthSecretURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            /**
             * The typed return lets calls chain, for example getQueryString().setLimit(0,
             * 50).setCriteria(c).build().
             */
            public AuthSecretURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AuthSecretURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query on the parent URI and returns that URI, ready for GETS or the
             * other typed calls.
             */
            public AuthSecretURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Callers outside the package use this factory because the constructors are package-private.
     * With three keys it names one Attribute; the two-key form below names the whole set.
     */
    public static AttributeURI getAttributeURI(Object zaid, Object zaaid, Object zuid) {
        return new AttributeURI(zaid, zaaid, zuid);
    }

    public static AttributeURI getAttributeURI(Object zaid, Object zaaid) {
        return new AttributeURI(zaid, zaaid);
    }

    /**
     * Typed handle for an Attribute under an account's AppAccount. The path is "Account", zaid,
     * "AppAccount", zaaid, "Attribute", and then zuid when one entry is meant. Copying,
     * auth-header and query-string handling match AuthSecretURI.
     */
    public static class AttributeURI extends URI {
        AttributeURI(Object zaid, Object zaaid, Object zuid) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Attribute", zuid }));
        }

        AttributeURI(Object zaid, Object zaaid) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Attribute" }));
        }

        AttributeURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AttributeURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AccountsProto.Account.AppAccount.Attribute GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute) super.GET();
        }

        public AccountsProto.Account.AppAccount.Attribute[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.GETS();
        }

        public AccountsProto.Account.AppAccount.Attribute[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.next();
        }

        public AccountsProto.Account.AppAccount.Attribute[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.previous();
        }

        /**
         * The returned URI gets this URI's auth header again, because the copy constructor leaves
         * it out.
         */
        public AttributeURI POST(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            URI uri = super.POST(model);
            return new AttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AttributeURI PUT(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            URI uri = super.PUT(model);
            return new AttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AttributeURI POSTONPUT(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new AttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.Attribute POSTnGET(AccountsProto.Account.AppAccount.Attribute model) throws ResourceException {
            return (AccountsProto.Account.AppAccount.Attribute) super.POSTnGET(model);
        }

        public AttributeURI setQueryString(String queryStr) {
            return this.setQueryString(new AttributeURIQueryString(this, queryStr));
        }

        /**
         * The query is re-parsed as text so that the stored query string is always an
         * AttributeURIQueryString.
         */
        public AttributeURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public AttributeURI setQueryString(AttributeURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * A query string is created on first access, so the cast below always sees the typed
         * subclass.
         */
        public AttributeURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new AttributeURIQueryString(this));
            }
            return (AttributeURIQueryString) super.getQueryString();
        }

        /**
         * Like the other getInstance methods, this returns a URI with no auth header.
         */
        public AttributeURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new AttributeURI(uri);
        }

        public class AttributeURIQueryString extends QueryString {
            AttributeURI uri = null;

            public AttributeURIQueryString(AttributeURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public AttributeURIQueryString(AttributeURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            public AttributeURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AttributeURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            public AttributeURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The four-key form names one license by license_attribute_key. The three-key form names every
     * license under that AppAccountService.
     */
    public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object app_name, Object license_attribute_key) {
        return new AppAccountLicenseURI(zaid, zaaid, app_name, license_attribute_key);
    }

    public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object app_name) {
        return new AppAccountLicenseURI(zaid, zaaid, app_name);
    }

    /**
     * Typed handle for an AppAccountLicense. It sits one level deeper than the others, with the
     * path "Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name,
     * "AppAccountLicense", then the optional key.
     */
    public static class AppAccountLicenseURI extends URI {
        AppAccountLicenseURI(Object zaid, Object zaaid, Object app_name, Object license_attribute_key) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name, "AppAccountLicense", license_attribute_key }));
        }

        AppAccountLicenseURI(Object zaid, Object zaaid, Object app_name) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name, "AppAccountLicense" }));
        }

        AppAccountLicenseURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppAccountLicenseURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense GET() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.GET();
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.GETS();
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.next();
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.previous();
        }

        /**
         * The base POST result is rewrapped and this URI's auth header is attached to it again.
         */
        public AppAccountLicenseURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            URI uri = super.POST(model);
            return new AppAccountLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAccountLicenseURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            URI uri = super.PUT(model);
            return new AppAccountLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAccountLicenseURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new AppAccountLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense model) throws ResourceException {
            return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.POSTnGET(model);
        }

        public AppAccountLicenseURI setQueryString(String queryStr) {
            return this.setQueryString(new AppAccountLicenseURIQueryString(this, queryStr));
        }

        /**
         * The query is carried over as text so that it ends up bound to this URI as an
         * AppAccountLicenseURIQueryString.
         */
        public AppAccountLicenseURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public AppAccountLicenseURI setQueryString(AppAccountLicenseURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * This method never returns null. An empty typed query string is stored on first access.
         */
        public AppAccountLicenseURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new AppAccountLicenseURIQueryString(this));
            }
            return (AppAccountLicenseURIQueryString) super.getQueryString();
        }

        public AppAccountLicenseURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new AppAccountLicenseURI(uri);
        }

        public class AppAccountLicenseURIQueryString extends QueryString {
            AppAccountLicenseURI uri = null;

            public AppAccountLicenseURIQueryString(AppAccountLicenseURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public AppAccountLicenseURIQueryString(AppAccountLicenseURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            public AppAccountLicenseURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppAccountLicenseURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            public AppAccountLicenseURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-key form names one email by email_id. The two-key form covers every email of the
     * user.
     */
    public static UserEmailURI getUserEmailURI(Object zaid, Object zuid, Object email_id) {
        return new UserEmailURI(zaid, zuid, email_id);
    }

    public static UserEmailURI getUserEmailURI(Object zaid, Object zuid) {
        return new UserEmailURI(zaid, zuid);
    }

    /**
     * Typed handle for a UserEmail under an account's User. The path is "Account", zaid, "User",
     * zuid, "UserEmail", then email_id when one entry is meant.
     */
    public static class UserEmailURI extends URI {
        UserEmailURI(Object zaid, Object zuid, Object email_id) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "UserEmail", email_id }));
        }

        UserEmailURI(Object zaid, Object zuid) {
            super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "UserEmail" }));
        }

        UserEmailURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public UserEmailURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AccountsProto.Account.User.UserEmail GET() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail) super.GET();
        }

        public AccountsProto.Account.User.UserEmail[] GETS() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail[]) (AccountsProto.Account.User.UserEmail[]) super.GETS();
        }

        public AccountsProto.Account.User.UserEmail[] next() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail[]) (AccountsProto.Account.User.UserEmail[]) super.next();
        }

        public AccountsProto.Account.User.UserEmail[] previous() throws ResourceException {
            return (AccountsProto.Account.User.UserEmail[]) (AccountsProto.Account.User.UserEmail[]) super.previous();
        }

        /**
         * The copy constructor drops the auth header, so it is set again here from this URI.
         */
        public UserEmailURI POST(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            URI uri = super.POST(model);
            return new UserEmailURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserEmailURI PUT(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            URI uri = super.PUT(model);
            return new UserEmailURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserEmailURI POSTONPUT(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            URI uri = super.POSTONPUT(model);
            return new UserEmailURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AccountsProto.Account.User.UserEmail POSTnGET(AccountsProto.Account.User.UserEmail model) throws ResourceException {
            return (AccountsProto.Account.User.UserEmail) super.POSTnGET(model);
        }

        public UserEmailURI setQueryString(String queryStr) {
            return this.setQueryString(new UserEmailURIQueryString(this, queryStr));
        }

        /**
         * The query is re-parsed from its text so that the stored query string is a
         * UserEmailURIQueryString.
         */
        public UserEmailURI setQueryString(com.zoho.resource.QueryString qs) {
            return this.setQueryString(qs.toString());
        }

        public UserEmailURI setQueryString(UserEmailURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        /**
         * A typed query string is created on demand, which keeps the cast below from failing.
         */
        public UserEmailURIQueryString getQueryString() {
            if (hasQueryString() == false) {
                this.setQueryString(new UserEmailURIQueryString(this));
            }
            return (UserEmailURIQueryString) super.getQueryString();
        }

        public UserEmailURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
            return new UserEmailURI(uri);
        }

        public class UserEmailURIQueryString extends QueryString {
            UserEmailURI uri = null;

            public UserEmailURIQueryString(UserEmailURI parentUri) {
                super(parentUri);
                uri = parentUri;
            }

            public UserEmailURIQueryString(UserEmailURI parentUri, String queryStr) {
                super(parentUri, queryStr);
                uri = parentUri;
            }

            public UserEmailURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public UserEmailURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            public UserEmailURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-key form names one attribute by attribute_key. The two-key form names every
     * attribute under the AppAccount.
     */
    public static AccountAttributeURI getAccountAttributeURI(Object zaid, Object zaaid, Object attribute_key) {
        return new AccountAttributeURI(zaid, zaaid, attribute_key);
    }

    public static AccountAttributeURI getAccountAttributeURI(Object zaid, Object zaaid) {
        return new AccountAttributeURI(zaid, zaaid);
    }

    /**
     * This is a typed URI for account attributes nested under an app account. The constructors are
     * package-private, so outside code gets instances through getInstance or the write methods.
     */
    public static class AccountAttributeURI extends URI
    {
        AccountAttributeURI(Object zaid, Object zaaid, Object attribute_key)
        {
            // For zaid 1, zaaid 2 and key k, the segments are Account, 1, AppAccount, 2,
            // AccountAttribute, k, combined with '/'. The ids are passed in as given, with no
            // conversion here.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountAttribute", attribute_key}));
        }
        
        AccountAttributeURI(Object zaid, Object zaaid)
        {
            // Without an attribute key the path stops at the AccountAttribute collection segment.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountAttribute"}));
        }
        
        AccountAttributeURI(URI uri)
        {
            // Only the resource name of the given URI is kept. After a write, the new object
            // addresses whatever resource the server reported, not the path this object was built
            // with.
            super("accounts", uri.getUniqueResourceName());
            // Called from the constructor, this dispatches to the override above. The response's
            // query string is therefore re-parsed into this class's typed query string, not kept
            // as the original object.
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override AccountAttributeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute GET() throws ResourceException
        {
            // The cast is checked at run time. A response of any other type throws
            // ClassCastException, not ResourceException.
            return (AccountsProto.Account.AppAccount.AccountAttribute) super.GET();
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute[] GETS() throws ResourceException
        {
            // The array cast succeeds only if the base call creates the array with this component
            // type. An array created as a plain Object[] would throw ClassCastException here, even
            // if every element were an AccountAttribute.
            return (AccountsProto.Account.AppAccount.AccountAttribute[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute[] next() throws ResourceException
        {
            // Paging returns the same element type as GETS, so the same cast rule applies to next
            // and previous.
            return (AccountsProto.Account.AppAccount.AccountAttribute[]) super.next();
        }
        
        public @Override AccountsProto.Account.AppAccount.AccountAttribute[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.AccountAttribute[]) super.previous();
        }
        
        public AccountAttributeURI POST(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            URI resp = super.POST(accountattribute);
            // The response is rewrapped so the caller gets the typed URI back. The auth header is
            // copied because the URI constructor does not carry it over; without this line,
            // follow-up calls on the result would go out with no header.
            return (new AccountAttributeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountAttributeURI PUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            URI resp = super.PUT(accountattribute);
            return (new AccountAttributeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            URI resp = super.POSTONPUT(accountattribute);
            return (new AccountAttributeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        /**
         * Unlike POST, this returns the entity itself rather than a URI. That means no auth header
         * is copied forward.
         */
        public AccountsProto.Account.AppAccount.AccountAttribute POSTnGET(AccountsProto.Account.AppAccount.AccountAttribute accountattribute) throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.AccountAttribute) super.POSTnGET(accountattribute);
        }
        
        public @Override AccountAttributeURI setQueryString(String queryStr)
        {
            return setQueryString(new AccountAttributeURIQueryString(this, queryStr));
        }
        
        public @Override AccountAttributeURI setQueryString(QueryString qs)
        {
            // Any QueryString, including a plain base one, is rendered to text and re-parsed into
            // an AccountAttributeURIQueryString. That keeps the cast in getQueryString valid
            // whatever kind of query string the caller passed.
            return this.setQueryString(qs.toString());
        }
        
        /**
         * This overload must stay. Because it is the most specific match, the calls in
         * setQueryString(String) and build() resolve here. Without it they would resolve to
         * setQueryString(QueryString), which calls setQueryString(String) again and recurses until
         * the stack overflows.
         */
        public AccountAttributeURI setQueryString(AccountAttributeURIQueryString qs)
        {
            // This goes straight to the base setter, not this.setQueryString. That stops the
            // overloads from bouncing back into each other.
            super.setQueryString(qs);
            return this;
        }
        
        public @Override AccountAttributeURIQueryString getQueryString()
        {
            // An empty typed query string is created on first access. That way a caller can always
            // chain setLimit or setCriteria, and the cast below holds.
            if(! hasQueryString())
            {
                setQueryString(new AccountAttributeURIQueryString(this));
            }
            return (AccountAttributeURIQueryString) super.getQueryString();
        }
        
        public AccountAttributeURI getInstance(String selfUrl)
        {
            // The result gets query string and representation from the parsed URL but no auth
            // header. Call setAuthHeader on it before making requests that need one.
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new AccountAttributeURI(uri);
        }
        
        /**
         * This is an inner class so each query string is tied to one URI instance, the one build()
         * hands back.
         */
        public class AccountAttributeURIQueryString extends QueryString
        {
            AccountAttributeURI uri = null;
            public AccountAttributeURIQueryString(AccountAttributeURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public AccountAttributeURIQueryString(AccountAttributeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            /**
             * The return type is narrowed so fluent chains keep the typed query string and can
             * still reach build().
             */
            public @Override AccountAttributeURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override AccountAttributeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override AccountAttributeURI build()
            {
                // This installs the query string on its owning URI and returns that URI, so a
                // chain can end in a request. For example, getQueryString().setLimit(0,
                // 10).build().GETS() sends start index 0 and a limit of 10 results.
                return uri.setQueryString(this);
            }
            
        }
    }
    
    /**
     * The two factories differ only in whether the path ends at one automation or at the
     * collection.
     */
    public static AutomationURI getAutomationURI(Object zaid, Object automation_name)
    {
        return new AutomationURI(zaid, automation_name);
    }
    
    public static AutomationURI getAutomationURI(Object zaid)
    {
        return new AutomationURI(zaid);
    }
    
    /**
     * Same layout as AccountAttributeURI, with Automation under Account and no app account
     * segment. The overload order and auth-header copying rules above apply here as well.
     */
    public static class AutomationURI extends URI
    {
        AutomationURI(Object zaid, Object automation_name)
        {
            // For zaid 1 and name n, the segments are Account, 1, Automation, n.
            super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name}));
        }
        
        AutomationURI(Object zaid)
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "Automation"}));
        }
        
        AutomationURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override AutomationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.Automation GET() throws ResourceException
        {
            return (AccountsProto.Account.Automation) super.GET();
        }
        
        public @Override AccountsProto.Account.Automation[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.Automation[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.Automation[] next() throws ResourceException
        {
            return (AccountsProto.Account.Automation[]) super.next();
        }
        
        public @Override AccountsProto.Account.Automation[] previous() throws ResourceException
        {
            return (AccountsProto.Account.Automation[]) super.previous();
        }
        
        public AutomationURI POST(AccountsProto.Account.Automation automation) throws ResourceException
        {
            URI resp = super.POST(automation);
            return (new AutomationURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AutomationURI PUT(AccountsProto.Account.Automation automation) throws ResourceException
        {
            URI resp = super.PUT(automation);
            return (new AutomationURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AutomationURI POSTONPUT(AccountsProto.Account.Automation automation) throws ResourceException
        {
            URI resp = super.POSTONPUT(automation);
            return (new AutomationURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountsProto.Account.Automation POSTnGET(AccountsProto.Account.Automation automation) throws ResourceException
        {
            return (AccountsProto.Account.Automation) super.POSTnGET(automation);
        }
        
        public @Override AutomationURI setQueryString(String queryStr)
        {
            return setQueryString(new AutomationURIQueryString(this, queryStr));
        }
        
        public @Override AutomationURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Keep this overload for the same reason as in AccountAttributeURI: without it,
         * setQueryString(String) would recurse.
         */
        public AutomationURI setQueryString(AutomationURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public @Override AutomationURIQueryString getQueryString()
        {
            if(! hasQueryString())
            {
                setQueryString(new AutomationURIQueryString(this));
            }
            return (AutomationURIQueryString) super.getQueryString();
        }
        
        public AutomationURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new AutomationURI(uri);
        }
        
        public class AutomationURIQueryString extends QueryString
        {
            AutomationURI uri = null;
            public AutomationURIQueryString(AutomationURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public AutomationURIQueryString(AutomationURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            public @Override AutomationURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override AutomationURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override AutomationURI build()
            {
                return uri.setQueryString(this);
            }
            
        }
    }
    
    public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index){
        return new ACEURI(zaid,zaaid,acp_id,ace_index);
    }
    
    public static ACEURI getACEURI(Object zaid, Object zaaid, Object acp_id){
        return new ACEURI(zaid,zaaid,acp_id);
    }
    
    
    /**
     * Same layout as AccountAttributeURI, three levels deep: Account, AppAccount, ACP, then ACE.
     */
    public static class ACEURI extends URI
    {
        ACEURI(Object zaid, Object zaaid, Object acp_id, Object ace_index)
        {
            // For ids 1, 2, 3 and index 0, the segments are Account, 1, AppAccount, 2, ACP, 3,
            // ACE, 0.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"ACP", acp_id,"ACE", ace_index}));
        }
        
        ACEURI(Object zaid, Object zaaid, Object acp_id)
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid,"ACP", acp_id,"ACE"}));
        }
        
        ACEURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override ACEURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE GET() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE) super.GET();
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE[] next() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE[]) super.next();
        }
        
        public @Override AccountsProto.Account.AppAccount.ACP.ACE[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE[]) super.previous();
        }
        
        public ACEURI POST(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            URI resp = super.POST(ace);
            return (new ACEURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public ACEURI PUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            URI resp = super.PUT(ace);
            return (new ACEURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public ACEURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            URI resp = super.POSTONPUT(ace);
            return (new ACEURI(resp)).setAuthHeader(this.getAuthHeader());
        }
              
        public AccountsProto.Account.AppAccount.ACP.ACE POSTnGET(AccountsProto.Account.AppAccount.ACP.ACE ace) throws ResourceException
        {
            return (AccountsProto.Account.AppAccount.ACP.ACE) super.POSTnGET(ace);
        }
        
        public @Override ACEURI setQueryString(String queryStr)
        {
            return setQueryString(new ACEURIQueryString(this, queryStr));
        }
        
        public @Override ACEURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Keep this overload so the String and QueryString setters do not call each other
         * endlessly.
         */
        public ACEURI setQueryString(ACEURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public @Override ACEURIQueryString getQueryString()
        {
            if(! hasQueryString())
            {
                setQueryString(new ACEURIQueryString(this));
            }
            return (ACEURIQueryString) super.getQueryString();
        }
        
        public ACEURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new ACEURI(uri);
        }
        
        public class ACEURIQueryString extends QueryString
        {
            ACEURI uri = null;
            public ACEURIQueryString(ACEURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public ACEURIQueryString(ACEURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            public @Override ACEURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override ACEURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override ACEURI build()
            {
                return uri.setQueryString(this);
            }
            
        }
    }
    
    public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid, Object recovery_code)
    {
        return new RecoveryCodeURI(zaid, zuid,recovery_code);
    }
    
    public static RecoveryCodeURI getRecoveryCodeURI(Object zaid, Object zuid)
    {
        return new RecoveryCodeURI(zaid, zuid);
    }
    
    /**
     * Same layout as AccountAttributeURI, but the parent under Account is User, keyed by zuid, not
     * an app account.
     */
    public static class RecoveryCodeURI extends URI
    {
        RecoveryCodeURI(Object zaid, Object zuid, Object recovery_code)
        {
            // For zaid 1, zuid 5 and code c, the segments are Account, 1, User, 5, RecoveryCode,
            // c.
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "RecoveryCode", recovery_code}));
        }
        
        RecoveryCodeURI(Object zaid, Object zuid)
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "RecoveryCode"}));
        }
        
        RecoveryCodeURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        
        public @Override RecoveryCodeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode GET() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode) super.GET();
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode[]) super.GETS();
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode[]) super.next();
        }
        
        public @Override AccountsProto.Account.User.RecoveryCode[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode[]) super.previous();
        }
        
        public RecoveryCodeURI POST(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            URI resp = super.POST(recoverycode);
            return (new RecoveryCodeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public RecoveryCodeURI PUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            URI resp = super.PUT(recoverycode);
            return (new RecoveryCodeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public RecoveryCodeURI POSTONPUT(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            URI resp = super.POSTONPUT(recoverycode);
            return (new RecoveryCodeURI(resp)).setAuthHeader(this.getAuthHeader());
        }
        
        public AccountsProto.Account.User.RecoveryCode POSTnGET(AccountsProto.Account.User.RecoveryCode recoverycode) throws ResourceException
        {
            return (AccountsProto.Account.User.RecoveryCode) super.POSTnGET(recoverycode);
        }
        
        public @Override RecoveryCodeURI setQueryString(String queryStr)
        {
            return setQueryString(new RecoveryCodeURIQueryString(this, queryStr));
        }
        
        public @Override RecoveryCodeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Keep this overload so the String and QueryString setters do not call each other
         * endlessly.
         */
        public RecoveryCodeURI setQueryString(RecoveryCodeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public @Override RecoveryCodeURIQueryString getQueryString()
        {
            if(! hasQueryString())
            {
                setQueryString(new RecoveryCodeURIQueryString(this));
            }
            return (RecoveryCodeURIQueryString) super.getQueryString();
        }
        
        public RecoveryCodeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), selfUrl);
            return new RecoveryCodeURI(uri);
        }
        
        public class RecoveryCodeURIQueryString extends QueryString
        {
            RecoveryCodeURI uri = null;
            public RecoveryCodeURIQueryString(RecoveryCodeURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            
            public RecoveryCodeURIQueryString(RecoveryCodeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
                
            }
            
            public @Override RecoveryCodeURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            public @Override RecoveryCodeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            
            public @Override RecoveryCodeURI build()
            {
                return uri.setQueryString(this);
            }
            
        }
    }
    
    /**
     * This builds the URI from the account id and the app account id only, with no further key.
     */
    public static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(Object zaid, Object zaaid){
        return new AppAccountFinancialSettingsURI(zaid,zaaid);
    }
    
    private static AppAccountFinancialSettingsURI getAppAccountFinancialSettingsURI(int dummy){
        return new AppAccountFinancialSettingsURI(dummy);
    }

	/**
	 * This URI is built from an account id and an app account id. Its methods return typed results
	 * in place of the base class's generic ones.
	 */
	public static class AppAccountFinancialSettingsURI extends URI
	{
		AppAccountFinancialSettingsURI(Object zaid, Object zaaid)
        {
			// Fixed type names and ids alternate along the path, with the account id first and the
			// app account id second.
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountFinancialSettings"}));
        }
		private AppAccountFinancialSettingsURI(int dummy)
		{
            super("accounts", null);
        }
		
		/**
		 * Copies the resource name, query string and representation of a URI returned by the base
		 * class. It sets no auth header, which is why the POST, PUT and POSTONPUT callers set one
		 * on the result.
		 */
		AppAccountFinancialSettingsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast binds this call to the QueryString overload. That overload stringifies the
			// query and rebuilds it as this class's typed query string, so the getQueryString cast
			// further down holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}	
		
		/**
		 * Returns this so the auth header can be set inside a call chain.
		 */
		public AppAccountFinancialSettingsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}	
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.GET();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.GETS();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.next();
		}
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings[])super.previous();
		}
		
		/**
		 * Returns a new URI for the created resource with this URI's auth header copied onto it.
		 * Without that, follow-up calls on the result would go out unauthenticated.
		 */
		public AppAccountFinancialSettingsURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountFinancialSettingsURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		
	
		public AppAccountFinancialSettingsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppAccountFinancialSettingsURI(uri).setAuthHeader(getAuthHeader());
		}
		
	
		/**
		 * Unlike POST, this returns the resource itself rather than a URI to it.
		 */
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings)super.POSTnGET(m);
		}
	
	

	   /**
	    * A raw string is wrapped in the typed query string, so the paging and criteria setters
	    * stay available on it.
	    */
	   public AppAccountFinancialSettingsURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountFinancialSettingsURIQueryString(this, queryStr));
		}
	   
	
		 /**
		  * The text is re-parsed into a query string bound to this URI, so a query string built
		  * for some other URI is never stored as is. The choice of overload is made at compile
		  * time: a typed query string held in a variable of type QueryString also goes through
		  * this text route.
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
		  * Creates an empty typed query string on first use, so callers can chain setLimit or
		  * setCriteria and then build() without a null check. The cast below holds because every
		  * setter in this class stores only this typed class.
		  */
		 public AppAccountFinancialSettingsURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new AppAccountFinancialSettingsURIQueryString(this));
			 }
			 return (AppAccountFinancialSettingsURIQueryString)super.getQueryString();
		 }

		 /**
		  * Resolves the URL in this URI's REST context. The result carries no auth header, so set
		  * one before issuing requests.
		  */
		 public AppAccountFinancialSettingsURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new AppAccountFinancialSettingsURI(uri);
		 }
	
		
		  /**
		   * Each instance keeps the URI it was created for. Calling build() installs the query
		   * string on that URI and returns it, not on whichever URI created the object.
		   */
		  public class AppAccountFinancialSettingsURIQueryString extends QueryString
		  {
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
			   * Overridden only to narrow the return type, so the chain stays on the typed class
			   * and can end in build().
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
			   * Returns the owning URI, so a chain like getQueryString().setLimit(...).build()
			   * yields a URI ready for GETS.
			   */
			  public AppAccountFinancialSettingsURI build()
			  {
				  return uri.setQueryString(this);
			  }
		
		  }
	
	}
	
	public static DesignationsURI getDesignationsURI(Object zaid, Object designation_id)
    {
        return new DesignationsURI(zaid,designation_id);
    }

	public static DesignationsURI getDesignationsURI(Object zaid)
    {
      return new DesignationsURI(zaid);
    }

	/**
	 * This URI is built from an account id and an optional designation id. Its overrides narrow
	 * the base class's return types.
	 */
	public static class DesignationsURI extends URI
	{
		DesignationsURI(Object zaid, Object designation_id)
        {
			// Both arguments must be given. Use the one-argument form to address the path that
			// ends at Designations.
			super("accounts", combine('/', new Object[]{"Account",zaid,"Designations",designation_id}));
        }

		DesignationsURI(Object zaid)
        {
			// Same path as the two-argument form but without the trailing id.
			super("accounts", combine('/', new Object[]{"Account",zaid,"Designations"}));
        }

		/**
		 * Adopts a URI produced by the base class under this typed wrapper. The wrapper starts
		 * with no auth header.
		 */
		DesignationsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public DesignationsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.Designations GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.Designations[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.Designations[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.Designations[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations[])(com.zoho.accounts.AccountsProto.Account.Designations[])super.previous();
		}

		public DesignationsURI POST(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}

		public DesignationsURI PUT(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}


		public DesignationsURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new DesignationsURI(uri).setAuthHeader(getAuthHeader());
		}


		public com.zoho.accounts.AccountsProto.Account.Designations POSTnGET(com.zoho.accounts.AccountsProto.Account.Designations m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.Designations)super.POSTnGET(m);
		}



		/**
		 * The String, QueryString and typed overloads all end in the typed one. That keeps every
		 * stored query string a DesignationsURIQueryString.
		 */
		public DesignationsURI setQueryString(String queryStr)
		 {
			 return setQueryString(new DesignationsURIQueryString(this, queryStr));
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


		 /**
		  * Creates an empty typed query string on first use, so the cast below cannot fail for
		  * values set through this class.
		  */
		 public DesignationsURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new DesignationsURIQueryString(this));
			 }
			 return (DesignationsURIQueryString)super.getQueryString();
		 }

		 public DesignationsURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new DesignationsURI(uri);
		 }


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
	 * The arguments are the account id, then the user id, then the token. Swapping the first two
	 * builds a path under the wrong account.
	 */
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid, Object zuid, Object token)
    {
        return new UserAllDomainsTokenURI(zaid,zuid,token);
    }

	/**
	 * Drops the token, so the path ends at UserAllDomainsToken.
	 */
	public static UserAllDomainsTokenURI getUserAllDomainsTokenURI(Object zaid, Object zuid)
    {
      return new UserAllDomainsTokenURI(zaid,zuid);
    }

	/**
	 * This URI is built from an account id, a user id and an optional token.
	 */
	public static class UserAllDomainsTokenURI extends URI
	{
		UserAllDomainsTokenURI(Object zaid, Object zuid, Object token)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token}));
        }

		UserAllDomainsTokenURI(Object zaid, Object zuid)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken"}));
        }

		/**
		 * Carries over the resource name, query string and representation, but not the auth
		 * header.
		 */
		UserAllDomainsTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserAllDomainsTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken[])super.previous();
		}

		public UserAllDomainsTokenURI POST(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserAllDomainsTokenURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}


		public UserAllDomainsTokenURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserAllDomainsTokenURI(uri).setAuthHeader(getAuthHeader());
		}


		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken)super.POSTnGET(m);
		}



		/**
		 * Wraps the raw text so the typed paging and criteria setters stay usable.
		 */
		public UserAllDomainsTokenURI setQueryString(String queryStr)
		 {
			 return setQueryString(new UserAllDomainsTokenURIQueryString(this, queryStr));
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


		 /**
		  * Lazily creates the typed query string. The cast holds because every setter here stores
		  * that type.
		  */
		 public UserAllDomainsTokenURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new UserAllDomainsTokenURIQueryString(this));
			 }
			 return (UserAllDomainsTokenURIQueryString)super.getQueryString();
		 }

		 public UserAllDomainsTokenURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new UserAllDomainsTokenURI(uri);
		 }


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
	 * The arguments are the account id, then the app account id, then the ACP id.
	 */
	public static ACPURI getACPURI(Object zaid, Object zaaid, Object acp_id)
    {
        return new ACPURI(zaid,zaaid,acp_id);
    }

	/**
	 * Drops the ACP id, so the path ends at ACP.
	 */
	public static ACPURI getACPURI(Object zaid, Object zaaid)
    {
      return new ACPURI(zaid,zaaid);
    }

	/**
	 * This URI is built from an account id, an app account id and an optional ACP id.
	 */
	public static class ACPURI extends URI
	{
		ACPURI(Object zaid, Object zaaid, Object acp_id)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP",acp_id}));
        }

		ACPURI(Object zaid, Object zaaid)
        {
			super("accounts", combine('/', new Object[]{"Account",zaid,"AppAccount",zaaid,"ACP"}));
        }

		/**
		 * Rewraps a base URI. The caller must set the auth header again, as POST and PUT do.
		 */
		ACPURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ACPURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP GET()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.GET();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] GETS()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.GETS();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] next()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.next();
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[] previous()throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP[])super.previous();
		}

		public ACPURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			URI uri=super.POST(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}

		public ACPURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			URI uri=super.PUT(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}


		public ACPURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new ACPURI(uri).setAuthHeader(getAuthHeader());
		}


		public com.zoho.accounts.AccountsProto.Account.AppAccount.ACP POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.ACP m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.ACP)super.POSTnGET(m);
		}



		/**
		 * Routes through the typed overload so that only ACPURIQueryString values are ever stored.
		 */
		public ACPURI setQueryString(String queryStr)
		 {
			 return setQueryString(new ACPURIQueryString(this, queryStr));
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


		 /**
		  * Creates the typed query string on first use, so the cast cannot fail for values set
		  * through this class.
		  */
		 public ACPURIQueryString getQueryString()
		 {
			 if(!hasQueryString())
			 {
				 setQueryString(new ACPURIQueryString(this));
			 }
			 return (ACPURIQueryString)super.getQueryString();
		 }

		 public ACPURI getInstance(String selfUrl)
		 {
			 URI uri= URI.getInstance(this.getRESTContext(), selfUrl);
			 return new ACPURI(uri);
		 }


		  /**
		   * Holds the ACPURI it was created for, and build() returns that same URI with this query
		   * string installed.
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
		 * The email id comes second and the invitation id last. The two-argument form drops the
		 * invitation id.
		 */
		public static InvitationDetailsURI getInvitationDetailsURI(Object zaid, Object email_id, Object appaccount_invitation_id)
    {
        return new InvitationDetailsURI(zaid,email_id,appaccount_invitation_id);
    }

	public static InvitationDetailsURI getInvitationDetailsURI(Object zaid, Object email_id)
     {
        return new InvitationDetailsURI(zaid,email_id);
     }

	/**
	 * Typed REST URI for invitation details below an account, with its own query string type.
	 */
	public static class InvitationDetailsURI extends URI
	{
		/**
		 * Addresses one item, e.g. Account/12/Invitation/<email_id>/InvitationDetails/7. The
		 * two-argument form stops at the collection name and is the target for GETS and POST.
		 */
		InvitationDetailsURI(Object zaid, Object email_id, Object appaccount_invitation_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Invitation", email_id, "InvitationDetails", appaccount_invitation_id}));
		}

		InvitationDetailsURI(Object zaid, Object email_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Invitation", email_id, "InvitationDetails"}));
		}

		/**
		 * Rewraps a URI returned by the base class as this typed class. It copies the resource
		 * name, query string and representation, but not the auth header.
		 */
		InvitationDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast pins this call to the setQueryString(QueryString) overload, which re-parses
			// the text so the new query string is bound to this instance, not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public InvitationDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Narrows the base result to this path's proto type; a body of another type fails here
		 * with a ClassCastException.
		 */
		@Override
		public AccountsProto.Account.Invitation.InvitationDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails)super.GET();
		}

		/**
		 * The same narrowing applies to the array results of GETS, next and previous.
		 */
		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])(AccountsProto.Account.Invitation.InvitationDetails[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])(AccountsProto.Account.Invitation.InvitationDetails[])super.next();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])(AccountsProto.Account.Invitation.InvitationDetails[])super.previous();
		}

		/**
		 * POST, PUT and POSTONPUT return the resulting URI rewrapped; POSTnGET returns the stored
		 * entity instead.
		 */
		public InvitationDetailsURI POST(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new instance starts without an auth header, so this one's is copied over;
			// otherwise further calls on the returned URI would go out unauthenticated.
			return (new InvitationDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}

		public InvitationDetailsURI PUT(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new InvitationDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}

		public InvitationDetailsURI POSTONPUT(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new InvitationDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Invitation.InvitationDetails POSTnGET(AccountsProto.Account.Invitation.InvitationDetails m) throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails)super.POSTnGET(m);
		}

		@Override
		public InvitationDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new InvitationDetailsURIQueryString(this, queryStr));
		}

		/**
		 * Any other QueryString is converted through its text form, so the stored object is always
		 * the typed subclass bound to this URI.
		 */
		@Override
		public InvitationDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public InvitationDetailsURI setQueryString(InvitationDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access. Every setter stores the typed
		 * subclass, so the cast below holds and callers can always chain on the result.
		 */
		@Override
		public InvitationDetailsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new InvitationDetailsURIQueryString(this));
			}
			return (InvitationDetailsURIQueryString)super.getQueryString();
		}

		/**
		 * Parses a self link in this URI's REST context. This method sets no auth header on the
		 * result.
		 */
		public InvitationDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new InvitationDetailsURI(uri);
		}

		/**
		 * An inner, non-static class, so each instance is tied to its URI; it narrows the setLimit
		 * and setCriteria return types for chaining.
		 */
		public class InvitationDetailsURIQueryString extends QueryString
		{
			InvitationDetailsURI uri = null;

			public InvitationDetailsURIQueryString(InvitationDetailsURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public InvitationDetailsURIQueryString(InvitationDetailsURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			/**
			 * Overridden only to return this subtype so the chain can end in build().
			 */
			@Override
			public InvitationDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public InvitationDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this query string on its parent and returns the parent, so
			 * uri.getQueryString().setLimit(0, 10).setCriteria(c).build() yields the configured
			 * URI.
			 */
			@Override
			public InvitationDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid, Object app_name)
	{
		return new AppAccountServiceURI(zaid, zaaid, app_name);
	}
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid)
	{
		return new AppAccountServiceURI(zaid, zaaid);
	}

	/**
	 * Same pattern as InvitationDetailsURI, for AppAccountService below an account's app account.
	 */
	public static class AppAccountServiceURI extends URI
	{
		/**
		 * For example, zaid 12, zaaid 34 and app_name x give
		 * Account/12/AppAccount/34/AppAccountService/x.
		 */
		AppAccountServiceURI(Object zaid, Object zaaid, Object app_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", app_name}));
		}

		/**
		 * Collection form, without app_name.
		 */
		AppAccountServiceURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService"}));
		}

		AppAccountServiceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// As in InvitationDetailsURI, this rebinds the query string to this instance.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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
			return (AccountsProto.Account.AppAccount.AppAccountService)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])(AccountsProto.Account.AppAccount.AppAccountService[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])(AccountsProto.Account.AppAccount.AppAccountService[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])(AccountsProto.Account.AppAccount.AppAccountService[])super.previous();
		}

		public AppAccountServiceURI POST(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is carried over because the rewrapped instance has none.
			return (new AppAccountServiceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AppAccountServiceURI PUT(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new AppAccountServiceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AppAccountServiceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new AppAccountServiceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService POSTnGET(AccountsProto.Account.AppAccount.AppAccountService m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService)super.POSTnGET(m);
		}

		@Override
		public AppAccountServiceURI setQueryString(String queryStr)
		{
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

		/**
		 * Lazily creates an empty typed query string so the cast always holds.
		 */
		@Override
		public AppAccountServiceURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppAccountServiceURIQueryString(this));
			}
			return (AppAccountServiceURIQueryString)super.getQueryString();
		}

		public AppAccountServiceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAccountServiceURI(uri);
		}

		public class AppAccountServiceURIQueryString extends QueryString
		{
			AppAccountServiceURI uri = null;

			public AppAccountServiceURIQueryString(AppAccountServiceURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public AppAccountServiceURIQueryString(AppAccountServiceURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			@Override
			public AppAccountServiceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public AppAccountServiceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query string on its parent and returns that URI.
			 */
			@Override
			public AppAccountServiceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factories for a user's service preference. The key form names one preference; the shorter
	 * form names the collection under app_id.
	 */
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key)
	{
		return new UserServicePreferenceURI(zaid, zuid, app_id, preference_key);
	}
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id)
	{
		return new UserServicePreferenceURI(zaid, zuid, app_id);
	}

	/**
	 * Same pattern, four levels deep: Account, User, UserServiceDetails and UserServicePreference.
	 */
	public static class UserServicePreferenceURI extends URI
	{
		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference", preference_key}));
		}

		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference"}));
		}

		UserServicePreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Rebinds the copied query string to this instance.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference)super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])(AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])(AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])(AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.previous();
		}

		public UserServicePreferenceURI POST(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies the auth header so the rewrapped URI keeps the caller's credentials.
			return (new UserServicePreferenceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public UserServicePreferenceURI PUT(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new UserServicePreferenceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public UserServicePreferenceURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new UserServicePreferenceURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference POSTnGET(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference)super.POSTnGET(m);
		}

		@Override
		public UserServicePreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserServicePreferenceURIQueryString(this, queryStr));
		}

		@Override
		public UserServicePreferenceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserServicePreferenceURI setQueryString(UserServicePreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string so the cast always holds.
		 */
		@Override
		public UserServicePreferenceURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserServicePreferenceURIQueryString(this));
			}
			return (UserServicePreferenceURIQueryString)super.getQueryString();
		}

		public UserServicePreferenceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserServicePreferenceURI(uri);
		}

		public class UserServicePreferenceURIQueryString extends QueryString
		{
			UserServicePreferenceURI uri = null;

			public UserServicePreferenceURIQueryString(UserServicePreferenceURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public UserServicePreferenceURIQueryString(UserServicePreferenceURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			@Override
			public UserServicePreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public UserServicePreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserServicePreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds a URI for one captcha by digest, or for the captcha collection of an account.
	 */
	public static CaptchaURI getCaptchaURI(Object zaid, Object captcha_digest)
	{
		return new CaptchaURI(zaid, captcha_digest);
	}
	public static CaptchaURI getCaptchaURI(Object zaid)
	{
		return new CaptchaURI(zaid);
	}
	/**
	 * Same typed-URI pattern, for Account/<zaid>/Captcha/<captcha_digest>.
	 */
	public static class CaptchaURI extends URI
	{
		CaptchaURI(Object zaid, Object captcha_digest)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Captcha", captcha_digest}));
		}
		CaptchaURI(Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Captcha"}));
		}

		CaptchaURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Rebinds the copied query string to this instance.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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
			return (AccountsProto.Account.Captcha)super.GET();
		}

		@Override
		public AccountsProto.Account.Captcha[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])(AccountsProto.Account.Captcha[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Captcha[] next() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])(AccountsProto.Account.Captcha[])super.next();
		}

		@Override
		public AccountsProto.Account.Captcha[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])(AccountsProto.Account.Captcha[])super.previous();
		}

		public CaptchaURI POST(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies the auth header so the rewrapped URI keeps the caller's credentials.
			return (new CaptchaURI(uri)).setAuthHeader(getAuthHeader());
		}

		public CaptchaURI PUT(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return (new CaptchaURI(uri)).setAuthHeader(getAuthHeader());
		}

		public CaptchaURI POSTONPUT(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return (new CaptchaURI(uri)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Captcha POSTnGET(AccountsProto.Account.Captcha m) throws ResourceException
		{
			return (AccountsProto.Account.Captcha)super.POSTnGET(m);
		}

		@Override
		public CaptchaURI setQueryString(String queryStr)
		{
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

		/**
		 * Lazily creates an empty typed query string so the cast always holds.
		 */
		@Override
		public CaptchaURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CaptchaURIQueryString(this));
			}
			return (CaptchaURIQueryString)super.getQueryString();
		}

		public CaptchaURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new CaptchaURI(uri);
		}

		public class CaptchaURIQueryString extends QueryString
		{
			CaptchaURI uri = null;

			public CaptchaURIQueryString(CaptchaURI parentUri)
			{
				super(parentUri);
				this.uri = parentUri;
			}

			public CaptchaURIQueryString(CaptchaURI parentUri, String queryStr)
			{
				super(parentUri, queryStr);
				this.uri = parentUri;
			}

			@Override
			public CaptchaURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public CaptchaURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query string on its parent and returns that URI.
			 */
			@Override
			public CaptchaURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static MFAPolicyURI getMFAPolicyURI(Object zaid, Object domain_name)
	{
		return new MFAPolicyURI(zaid, domain_name);
	}
	private static MFAPolicyURI getMFAPolicyURI(int dummy)
	{
		return new MFAPolicyURI(dummy);
	}

	/**
	 * Typed URI for an auth domain's MFAPolicy. Every method narrows a result of the generic URI
	 * to this type or its entity.
	 */
	public static class MFAPolicyURI extends URI {
		MFAPolicyURI(Object zaid, Object domain_name) {
			// Segments pair a type name with its key. With zaid 5 and domain_name d1 they are
			// Account, 5, AuthDomain, d1, MFAPolicy; MFAPolicy has no key, so there is one per
			// domain.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "MFAPolicy"}));
		}

		/**
		 * Builds the URI with a null resource name; the int argument is never read.
		 */
		private MFAPolicyURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Wraps a generic URI as this type and copies its resource name, query string and
		 * representation. The auth header is not copied, so callers that need it set it again.
		 */
		MFAPolicyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which parses the text again into a query
			// string owned by this object.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MFAPolicyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * super.GET returns a generic result; the cast fails with ClassCastException if the stored
		 * entity is not an MFAPolicy.
		 */
		public AccountsProto.Account.AuthDomain.MFAPolicy GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.GET();
		}
		/**
		 * GETS, next and previous return arrays of the entity type; next and previous move through
		 * result pages after GETS.
		 */
		public AccountsProto.Account.AuthDomain.MFAPolicy[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.GETS();
		}
		public AccountsProto.Account.AuthDomain.MFAPolicy[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.next();
		}
		public AccountsProto.Account.AuthDomain.MFAPolicy[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.previous();
		}

		/**
		 * Returns a new URI built from what super.POST returns, not this object.
		 */
		public MFAPolicyURI POST(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			URI uri = super.POST(mFAPolicy);
			// The wrapper returned by super.POST does not carry this URI's auth header, so it is
			// set again here; PUT and POSTONPUT do the same.
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public MFAPolicyURI PUT(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			URI uri = super.PUT(mFAPolicy);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public MFAPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			URI uri = super.POSTONPUT(mFAPolicy);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.MFAPolicy POSTnGET(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.POSTnGET(mFAPolicy);
		}


		public MFAPolicyURI setQueryString(String queryStr) {
			// The argument's static type picks the typed overload below; declared as a plain
			// QueryString it would go to the QueryString overload, which calls back here and never
			// ends.
			return setQueryString(new MFAPolicyURIQueryString(this, queryStr));
		}

		/**
		 * Any other QueryString is turned back into text and parsed again into this URI's own
		 * type, so the cast in getQueryString always holds and a query string owned by another URI
		 * is never shared.
		 */
		public MFAPolicyURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public MFAPolicyURI setQueryString(MFAPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check.
		 */
		public MFAPolicyURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new MFAPolicyURIQueryString(this));
			}
			return ((MFAPolicyURIQueryString) super.getQueryString());
		}


		/**
		 * Resolves selfUrl against this URI's REST context. Unlike POST, the result gets no auth
		 * header.
		 */
		public MFAPolicyURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new MFAPolicyURI(uri);
		}


		/**
		 * Non-static inner class, so every query string belongs to one owner URI, and build writes
		 * it back onto that owner.
		 */
		public class MFAPolicyURIQueryString extends QueryString {
			MFAPolicyURI uri = null;
			public MFAPolicyURIQueryString(MFAPolicyURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public MFAPolicyURIQueryString(MFAPolicyURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
			}

			/**
			 * Returns this typed object so calls can be chained before build.
			 */
			public MFAPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public MFAPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Returns the owner URI, so a chain can end with a URI ready for GET or GETS.
			 */
			public MFAPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factories for the item and collection forms; the constructors are package-private, so
	 * callers outside the package go through these methods.
	 */
	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid, Object zuid, Object allowed_client_zid) {
		return new OAuthAllowedClientsURI(zaid, zuid, allowed_client_zid);
	}

	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid, Object zuid) {
		return new OAuthAllowedClientsURI(zaid, zuid);
	}

	/**
	 * Typed URI for a user's OAuthAllowedClients; it works the same way as MFAPolicyURI.
	 */
	public static class OAuthAllowedClientsURI extends URI {
		OAuthAllowedClientsURI(Object zaid, Object zuid, Object allowed_client_zid) {
			// With zaid 5, zuid 7 and allowed_client_zid 9 the segments are Account, 5, User, 7,
			// OAuthAllowedClients, 9.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAllowedClients", allowed_client_zid}));
		}

		/**
		 * Ends at the collection name, with no item key.
		 */
		OAuthAllowedClientsURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAllowedClients"}));
		}

		OAuthAllowedClientsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OAuthAllowedClientsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.OAuthAllowedClients GET() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.GET();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.GETS();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] next() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.next();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] previous() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.previous();
		}

		public OAuthAllowedClientsURI POST(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			URI uri = super.POST(oAuthAllowedClients);
			// The auth header is set again because the copy constructor does not carry it.
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAllowedClientsURI PUT(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			URI uri = super.PUT(oAuthAllowedClients);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAllowedClientsURI POSTONPUT(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			URI uri = super.POSTONPUT(oAuthAllowedClients);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.OAuthAllowedClients POSTnGET(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.POSTnGET(oAuthAllowedClients);
		}


		public OAuthAllowedClientsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthAllowedClientsURIQueryString(this, queryStr));
		}

		public OAuthAllowedClientsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public OAuthAllowedClientsURI setQueryString(OAuthAllowedClientsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates the typed query string so the cast below always holds.
		 */
		public OAuthAllowedClientsURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthAllowedClientsURIQueryString(this));
			}
			return ((OAuthAllowedClientsURIQueryString) super.getQueryString());
		}


		public OAuthAllowedClientsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new OAuthAllowedClientsURI(uri);
		}


		public class OAuthAllowedClientsURIQueryString extends QueryString {
			OAuthAllowedClientsURI uri = null;
			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
			}

			public OAuthAllowedClientsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public OAuthAllowedClientsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public OAuthAllowedClientsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static ResourceMappingURI getResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id, Object resource_mapping_action_id) {
		return new ResourceMappingURI(zaid, automation_name, resource_action_id, resource_mapping_action_id);
	}

	public static ResourceMappingURI getResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id) {
		return new ResourceMappingURI(zaid, automation_name, resource_action_id);
	}

	/**
	 * Typed URI for a ResourceMapping under an automation's ResourceAction.
	 */
	public static class ResourceMappingURI extends URI {
		ResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id, Object resource_mapping_action_id) {
			// Four keys in order: zaid, automation_name, resource_action_id, then
			// resource_mapping_action_id.
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id, "ResourceMapping", resource_mapping_action_id}));
		}

		/**
		 * Stops at ResourceMapping with no mapping key and addresses the whole collection under
		 * one resource action.
		 */
		ResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id, "ResourceMapping"}));
		}

		ResourceMappingURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ResourceMappingURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping GET() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping) super.GET();
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.GETS();
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.next();
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.previous();
		}

		public ResourceMappingURI POST(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			URI uri = super.POST(resourceMapping);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceMappingURI PUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			URI uri = super.PUT(resourceMapping);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceMappingURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			URI uri = super.POSTONPUT(resourceMapping);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping POSTnGET(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping) super.POSTnGET(resourceMapping);
		}


		public ResourceMappingURI setQueryString(String queryStr) {
			return setQueryString(new ResourceMappingURIQueryString(this, queryStr));
		}

		/**
		 * Parses the text again into the typed query string, as in MFAPolicyURI.
		 */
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
			return ((ResourceMappingURIQueryString) super.getQueryString());
		}


		public ResourceMappingURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new ResourceMappingURI(uri);
		}


		public class ResourceMappingURIQueryString extends QueryString {
			ResourceMappingURI uri = null;
			public ResourceMappingURIQueryString(ResourceMappingURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public ResourceMappingURIQueryString(ResourceMappingURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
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
	}

	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid, Object zuid, Object location, Object user_agent_id) {
		return new UserSigninUserAgentURI(zaid, zuid, location, user_agent_id);
	}

	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid, Object zuid, Object location) {
		return new UserSigninUserAgentURI(zaid, zuid, location);
	}

	/**
	 * Typed URI for a user agent recorded under a user's sign-in location.
	 */
	public static class UserSigninUserAgentURI extends URI {
		UserSigninUserAgentURI(Object zaid, Object zuid, Object location, Object user_agent_id) {
			// location is a key segment between UserSigninLocation and UserSigninUserAgent, so it
			// is needed even without user_agent_id.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation", location, "UserSigninUserAgent", user_agent_id}));
		}

		/**
		 * Leaves out user_agent_id and addresses all agents for that location.
		 */
		UserSigninUserAgentURI(Object zaid, Object zuid, Object location) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation", location, "UserSigninUserAgent"}));
		}

		UserSigninUserAgentURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserSigninUserAgentURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent GET() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent) super.GET();
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) super.GETS();
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) super.next();
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) super.previous();
		}

		public UserSigninUserAgentURI POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			URI uri = super.POST(userSigninUserAgent);
			return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSigninUserAgentURI PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			URI uri = super.PUT(userSigninUserAgent);
			return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSigninUserAgentURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			URI uri = super.POSTONPUT(userSigninUserAgent);
			return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent POSTnGET(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent) super.POSTnGET(userSigninUserAgent);
		}


		public UserSigninUserAgentURI setQueryString(String queryStr) {
			return setQueryString(new UserSigninUserAgentURIQueryString(this, queryStr));
		}

		/**
		 * Parses the text again into the typed query string, as in MFAPolicyURI.
		 */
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
			return ((UserSigninUserAgentURIQueryString) super.getQueryString());
		}


		public UserSigninUserAgentURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new UserSigninUserAgentURI(uri);
		}


		public class UserSigninUserAgentURIQueryString extends QueryString {
			UserSigninUserAgentURI uri = null;
			public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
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
	}

	/**
	 * No key follows PasswordPolicy, so zaid and domain_name alone identify it.
	 */
	public static PasswordPolicyURI getPasswordPolicyURI(Object zaid, Object domain_name) {
		return new PasswordPolicyURI(zaid, domain_name);
	}

	/**
	 * Private and reachable only from this class; it passes its int on to the matching
	 * PasswordPolicyURI constructor.
	 */
	private static PasswordPolicyURI getPasswordPolicyURI(int dummy) {
		return new PasswordPolicyURI(dummy);
	}
    
    /************** SUB MODULES **************/

    /**
     * URI of the PasswordPolicy module of an auth domain.
     */
    public static class PasswordPolicyURI extends URI{
        /**
         * Path segments go in this fixed order, type name before each id; for zaid 1001 and
         * domain_name "example.com" the resource name is
         * Account/1001/AuthDomain/example.com/PasswordPolicy. Swapping the two arguments gives a
         * different path, not an error.
         */
        PasswordPolicyURI(Object zaid,Object domain_name){
            super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"PasswordPolicy"}));
        }
    
        private PasswordPolicyURI(int i){
            super("accounts",null);
        }
        
        /* returns an URI instance with new unique rep */
        PasswordPolicyURI(URI uri){
            // Rebuilds a typed URI from the base URI that a request returned, keeping its resource
            // name, query string and representation. The auth header is not copied here, so
            // callers of this constructor set it themselves.
            super("accounts",uri.getUniqueResourceName());
            // The argument's static type is QueryString, so this picks the QueryString overload
            // below, which copies the query as text into a new builder bound to this URI. Sharing
            // the source builder instead would leave its build() pointing at the source URI.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public PasswordPolicyURI setAuthHeader(AuthHeader authHeader){
            // Returns this so the header can be set inside a call chain; POST, PUT and POSTONPUT
            // pass this header on to the URI they return.
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy GET() throws ResourceException{
            // The cast throws ClassCastException if the base call yields anything other than a
            // PasswordPolicy message.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] GETS() throws ResourceException{
            // An array cast only succeeds when the runtime array type is PasswordPolicy[]; an
            // Object[] holding PasswordPolicy items would still throw ClassCastException.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])(AccountsProto.Account.AuthDomain.PasswordPolicy[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] next() throws ResourceException{
            // Moves to the following page of the query set by setLimit; the same array cast rule
            // as GETS applies.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])(AccountsProto.Account.AuthDomain.PasswordPolicy[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] previous() throws ResourceException{
            // Moves to the earlier page of the query set by setLimit; the same array cast rule as
            // GETS applies.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])(AccountsProto.Account.AuthDomain.PasswordPolicy[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public PasswordPolicyURI POST(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // The base call returns a plain URI for the created row.
            URI uri = super.POST(m);
            // Wrapping restores the typed methods, and the header is copied because the copy
            // constructor leaves it unset; without it, follow-up calls on the result would not
            // carry this URI's credentials.
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public PasswordPolicyURI PUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // Same wrapping as POST: the updated row's URI is made typed again and given this
            // URI's auth header.
            URI uri = super.PUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public PasswordPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // Same wrapping as POST, whether the row ended up inserted or updated.
            URI uri = super.POSTONPUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return PasswordPolicy
         * @throws ResourceException
         */
        public AccountsProto.Account.AuthDomain.PasswordPolicy POSTnGET(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // Returns the stored row rather than its URI; the cast fails the same way as GET on a
            // response of another type.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public PasswordPolicyURI setQueryString(String queryStr){
            // Always creates a new builder bound to this URI, replacing any builder handed out
            // earlier by getQueryString. An old builder still works: its build() puts it back as
            // the query string.
            return setQueryString(new PasswordPolicyURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public PasswordPolicyURI setQueryString(com.zoho.resource.QueryString qs){
            // Any QueryString, including one built for another URI, is turned into text and parsed
            // again, so the stored builder is always this class's own type and belongs to this
            // URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs PasswordPolicyURIQueryString
         */        
        public PasswordPolicyURI setQueryString(PasswordPolicyURIQueryString qs){
            // Stores the given builder itself, not a copy, so later setLimit or setCriteria calls
            // on it change this URI's query too.
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public PasswordPolicyURIQueryString getQueryString(){
            // Creates an empty builder on first use so callers can chain
            // getQueryString().setLimit(...).build() without a null check.
            if(!hasQueryString()){
                setQueryString(new PasswordPolicyURIQueryString(this));
            }
            // Safe only because every setQueryString overload in this class ends up storing a
            // PasswordPolicyURIQueryString.
            return (PasswordPolicyURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public PasswordPolicyURI getInstance(String selfUrl){
            // The returned URI has no auth header from this one; set it before sending requests.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new PasswordPolicyURI(uri);
        }
        
        /**
         * Query String Builder for PasswordPolicyURI.
         */
        public class PasswordPolicyURIQueryString extends QueryString{
            /**
             * The URI that build() writes back to; set once by the constructors.
             */
            PasswordPolicyURI uri = null;

            /**
             * constructor for PasswordPolicyURIQueryString with PasswordPolicyURI Instance
             *
             * @param uri PasswordPolicyURI
             */
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri){
                // Binds the new empty builder to uri so build() returns that same instance.
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for PasswordPolicyURIQueryString with PasswordPolicyURI Instance and string query
             *
             * @param uri PasswordPolicyURI
             * @param queryStr String
             */            
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri,String queryStr){
                // Parses queryStr into this builder and binds it to uri.
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return PasswordPolicyURIQueryString
             */            
            @Override
            public PasswordPolicyURIQueryString setLimit(int startIndex, int noOfResults){
                // The values go to the base builder as given, with no range checks here; this only
                // narrows the return type so the chain stays typed.
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return PasswordPolicyURIQueryString
             */            
            @Override
            public PasswordPolicyURIQueryString setCriteria(Criteria criteria){
                // Passes criteria through unchanged and returns this so it can be chained with
                // setLimit.
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return PasswordPolicyURI URI
            */
            @Override
            public PasswordPolicyURI build(){
                // Changes the bound URI in place and returns it, not a copy; two builders made for
                // one URI overwrite each other's query.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    /**
     * Addresses one CPortalAdmin row; each call makes a new URI with no auth header.
     */
    public static CPortalAdminURI getCPortalAdminURI(Object zaid,Object zuid)
    {
        return new CPortalAdminURI(zaid,zuid);
    }
    /**
     * get URI instance of CPortalAdmin module.
     *
     * @param zaid The path parameters which uniquely identifies a row in CPortalAdmin module.
     * @return CPortalAdminURI
     */
    public static CPortalAdminURI getCPortalAdminURI(Object zaid)
    {
        // Addresses the whole CPortalAdmin collection of the account, for GETS and for POST of a
        // new row.
        return new CPortalAdminURI(zaid);
    }
    
    /**
     * URI of the CPortalAdmin module.
     * A REST GET request on this Module returns list of CPortalAdmin(s).
     */
    public static class CPortalAdminURI extends URI{
        CPortalAdminURI(Object zaid,Object zuid){
            // For zaid 1001 and zuid 2002 the resource name is Account/1001/CPortalAdmin/2002.
            super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin",zuid}));
        }
        
        CPortalAdminURI(Object zaid){
            // Without zuid the path stops at the collection, Account/1001/CPortalAdmin for zaid
            // 1001.
            super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin"}));
        }
   
        /* returns an URI instance with new unique rep */
        CPortalAdminURI(URI uri){
            // Same copy rules as the PasswordPolicy copy constructor: the auth header is left
            // unset and the query string is copied as text into a builder bound to this URI.
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public CPortalAdminURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.CPortalAdmin GET() throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.CPortalAdmin[] GETS() throws ResourceException{
            // Throws ClassCastException unless the runtime array type is CPortalAdmin[].
            return (AccountsProto.Account.CPortalAdmin[])(AccountsProto.Account.CPortalAdmin[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.CPortalAdmin[] next() throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin[])(AccountsProto.Account.CPortalAdmin[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.CPortalAdmin[] previous() throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin[])(AccountsProto.Account.CPortalAdmin[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public CPortalAdminURI POST(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            URI uri = super.POST(m);
            // The returned URI names the created row and gets this URI's auth header, which the
            // copy constructor does not carry over.
            return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public CPortalAdminURI PUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            URI uri = super.PUT(m);
            // Same wrapping and header copy as POST.
            return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public CPortalAdminURI POSTONPUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            URI uri = super.POSTONPUT(m);
            // Same wrapping and header copy as POST.
            return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return CPortalAdmin
         * @throws ResourceException
         */
        public AccountsProto.Account.CPortalAdmin POSTnGET(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public CPortalAdminURI setQueryString(String queryStr){
            return setQueryString(new CPortalAdminURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public CPortalAdminURI setQueryString(com.zoho.resource.QueryString qs){
            // Goes through text so the stored builder is always a CPortalAdminURIQueryString bound
            // to this URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs CPortalAdminURIQueryString
         */        
        public CPortalAdminURI setQueryString(CPortalAdminURIQueryString qs){
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public CPortalAdminURIQueryString getQueryString(){
            // Builds an empty builder on first use; the cast below holds because every setter here
            // stores this builder type.
            if(!hasQueryString()){
                setQueryString(new CPortalAdminURIQueryString(this));
            }
            return (CPortalAdminURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public CPortalAdminURI getInstance(String selfUrl){
            // The new URI is built from selfUrl alone; no auth header, so set it before use.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new CPortalAdminURI(uri);
        }
        
        /**
         * Query String Builder for CPortalAdminURI.
         */
        public class CPortalAdminURIQueryString extends QueryString{
            CPortalAdminURI uri = null;

            /**
             * constructor for CPortalAdminURIQueryString with CPortalAdminURI Instance
             *
             * @param uri CPortalAdminURI
             */
            public CPortalAdminURIQueryString(CPortalAdminURI uri){
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for CPortalAdminURIQueryString with CPortalAdminURI Instance and string query
             *
             * @param uri CPortalAdminURI
             * @param queryStr String
             */            
            public CPortalAdminURIQueryString(CPortalAdminURI uri,String queryStr){
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return CPortalAdminURIQueryString
             */            
            @Override
            public CPortalAdminURIQueryString setLimit(int startIndex, int noOfResults){
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return CPortalAdminURIQueryString
             */            
            @Override
            public CPortalAdminURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return CPortalAdminURI URI
            */
            @Override
            public CPortalAdminURI build(){
                // Writes this builder into the bound URI and returns that same URI.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    public static AuthDomainSignupURI getAuthDomainSignupURI(Object zaid,Object domain_name)
    {
        // Addresses the signup module of one auth domain; each call makes a new URI with no auth
        // header.
        return new AuthDomainSignupURI(zaid,domain_name);
    }
    
    private static AuthDomainSignupURI getAuthDomainSignupURI(int i)
    {
        return new AuthDomainSignupURI(i);
    }
    
    /**
     * URI of the AuthDomainSignup module of an auth domain.
     */
    public static class AuthDomainSignupURI extends URI{
        AuthDomainSignupURI(Object zaid,Object domain_name){
            // For zaid 1001 and domain_name "example.com" the resource name is
            // Account/1001/AuthDomain/example.com/AuthDomainSignup.
            super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthDomainSignup"}));
        }
    
        private AuthDomainSignupURI(int i){
            super("accounts",null);
        }
        
        /* returns an URI instance with new unique rep */
        AuthDomainSignupURI(URI uri){
            // Same copy rules as the PasswordPolicy copy constructor: no auth header, and the
            // query string is copied as text.
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public AuthDomainSignupURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup GET() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup[] GETS() throws ResourceException{
            // Throws ClassCastException unless the runtime array type is AuthDomainSignup[].
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(AccountsProto.Account.AuthDomain.AuthDomainSignup[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup[] next() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(AccountsProto.Account.AuthDomain.AuthDomainSignup[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup[] previous() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(AccountsProto.Account.AuthDomain.AuthDomainSignup[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public AuthDomainSignupURI POST(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            URI uri = super.POST(m);
            // Wraps the returned URI and copies this URI's auth header onto it.
            return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public AuthDomainSignupURI PUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            URI uri = super.PUT(m);
            return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public AuthDomainSignupURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            URI uri = super.POSTONPUT(m);
            return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return AuthDomainSignup
         * @throws ResourceException
         */
        public AccountsProto.Account.AuthDomain.AuthDomainSignup POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public AuthDomainSignupURI setQueryString(String queryStr){
            return setQueryString(new AuthDomainSignupURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public AuthDomainSignupURI setQueryString(com.zoho.resource.QueryString qs){
            // Goes through text so the stored builder is always an AuthDomainSignupURIQueryString
            // bound to this URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs AuthDomainSignupURIQueryString
         */        
        public AuthDomainSignupURI setQueryString(AuthDomainSignupURIQueryString qs){
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public AuthDomainSignupURIQueryString getQueryString(){
            // Builds an empty builder on first use so query calls can be chained.
            if(!hasQueryString()){
                setQueryString(new AuthDomainSignupURIQueryString(this));
            }
            return (AuthDomainSignupURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public AuthDomainSignupURI getInstance(String selfUrl){
            // The result carries no auth header from this URI.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new AuthDomainSignupURI(uri);
        }
        
        /**
         * Query String Builder for AuthDomainSignupURI.
         */
        public class AuthDomainSignupURIQueryString extends QueryString{
            AuthDomainSignupURI uri = null;

            /**
             * constructor for AuthDomainSignupURIQueryString with AuthDomainSignupURI Instance
             *
             * @param uri AuthDomainSignupURI
             */
            public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri){
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for AuthDomainSignupURIQueryString with AuthDomainSignupURI Instance and string query
             *
             * @param uri AuthDomainSignupURI
             * @param queryStr String
             */            
            public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri,String queryStr){
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return AuthDomainSignupURIQueryString
             */            
            @Override
            public AuthDomainSignupURIQueryString setLimit(int startIndex, int noOfResults){
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return AuthDomainSignupURIQueryString
             */            
            @Override
            public AuthDomainSignupURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return AuthDomainSignupURI URI
            */
            @Override
            public AuthDomainSignupURI build(){
                // Writes this builder into the bound URI and returns that same URI.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    /**
     * Addresses one node of one hierarchy; zhid picks the hierarchy and node_unique_id the node
     * within it.
     */
    public static HierarchyNodeURI getHierarchyNodeURI(Object zaid,Object zhid,Object node_unique_id)
    {
        return new HierarchyNodeURI(zaid,zhid,node_unique_id);
    }
    /**
     * get URI instance of HierarchyNode module.
     *
     * @param zaid The path parameters which uniquely identifies a row in HierarchyNode module.
     * @return HierarchyNodeURI
     */
    public static HierarchyNodeURI getHierarchyNodeURI(Object zaid,Object zhid)
    {
        // Addresses all nodes of the hierarchy zhid, for GETS and for POST of a new node.
        return new HierarchyNodeURI(zaid,zhid);
    }
    
    /**
     * URI of the HierarchyNode module.
     * A REST GET request on this Module returns list of HierarchyNode(s).
     */
    public static class HierarchyNodeURI extends URI{
        HierarchyNodeURI(Object zaid,Object zhid,Object node_unique_id){
            // For zaid 1001, zhid 7 and node_unique_id 15 the resource name is
            // Account/1001/Hierarchy/7/HierarchyNode/15.
            super("accounts",combine('/',new Object[]{"Account",zaid,"Hierarchy",zhid,"HierarchyNode",node_unique_id}));
        }
    
        HierarchyNodeURI(Object zaid,Object zhid){
            // Without a node id the path ends at the collection,
            // Account/1001/Hierarchy/7/HierarchyNode.
            super("accounts",combine('/',new Object[]{"Account",zaid,"Hierarchy",zhid,"HierarchyNode"}));
        }
        
        /* returns an URI instance with new unique rep */
        HierarchyNodeURI(URI uri){
            // Same copy rules as the other copy constructors: no auth header, and the query string
            // is copied as text.
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public HierarchyNodeURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode GET() throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode[] GETS() throws ResourceException{
            // Throws ClassCastException unless the runtime array type is HierarchyNode[].
            return (AccountsProto.Account.Hierarchy.HierarchyNode[])(AccountsProto.Account.Hierarchy.HierarchyNode[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode[] next() throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode[])(AccountsProto.Account.Hierarchy.HierarchyNode[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode[] previous() throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode[])(AccountsProto.Account.Hierarchy.HierarchyNode[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public HierarchyNodeURI POST(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            URI uri = super.POST(m);
            // Wraps the returned URI and copies this URI's auth header onto it.
            return new HierarchyNodeURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public HierarchyNodeURI PUT(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            URI uri = super.PUT(m);
            return new HierarchyNodeURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public HierarchyNodeURI POSTONPUT(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            URI uri = super.POSTONPUT(m);
            return new HierarchyNodeURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return HierarchyNode
         * @throws ResourceException
         */
        public AccountsProto.Account.Hierarchy.HierarchyNode POSTnGET(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public HierarchyNodeURI setQueryString(String queryStr){
            return setQueryString(new HierarchyNodeURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public HierarchyNodeURI setQueryString(com.zoho.resource.QueryString qs){
            // Goes through text so the stored builder is always a HierarchyNodeURIQueryString
            // bound to this URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs HierarchyNodeURIQueryString
         */        
        public HierarchyNodeURI setQueryString(HierarchyNodeURIQueryString qs){
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public HierarchyNodeURIQueryString getQueryString(){
            // Builds an empty builder on first use so query calls can be chained.
            if(!hasQueryString()){
                setQueryString(new HierarchyNodeURIQueryString(this));
            }
            return (HierarchyNodeURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public HierarchyNodeURI getInstance(String selfUrl){
            // The result carries no auth header from this URI.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new HierarchyNodeURI(uri);
        }
        
        /**
         * Query String Builder for HierarchyNodeURI.
         */
        public class HierarchyNodeURIQueryString extends QueryString{
            HierarchyNodeURI uri = null;

            /**
             * constructor for HierarchyNodeURIQueryString with HierarchyNodeURI Instance
             *
             * @param uri HierarchyNodeURI
             */
            public HierarchyNodeURIQueryString(HierarchyNodeURI uri){
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for HierarchyNodeURIQueryString with HierarchyNodeURI Instance and string query
             *
             * @param uri HierarchyNodeURI
             * @param queryStr String
             */            
            public HierarchyNodeURIQueryString(HierarchyNodeURI uri,String queryStr){
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return HierarchyNodeURIQueryString
             */            
            @Override
            public HierarchyNodeURIQueryString setLimit(int startIndex, int noOfResults){
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return HierarchyNodeURIQueryString
             */            
            @Override
            public HierarchyNodeURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return HierarchyNodeURI URI
            */
            @Override
            public HierarchyNodeURI build(){
                // Writes this builder into the bound URI and returns that same URI.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    public static UserAccountsPropertiesURI getUserAccountsPropertiesURI(Object zaid,Object zuid)
    {
        // Each call makes a new URI with no auth header; set one before sending requests.
        return new UserAccountsPropertiesURI(zaid,zuid);
    }
    
    private static UserAccountsPropertiesURI getUserAccountsPropertiesURI(int i)
    {
        return new UserAccountsPropertiesURI(i);
    }

	// UserAccountsProperties
	public static class UserAccountsPropertiesURI extends URI {
		
		UserAccountsPropertiesURI(Object zaid, Object zuid) {
			// zaid 5 and zuid 7 give the segments Account, 5, User, 7, UserAccountsProperties,
			// joined by '/'. The order must match the resource path.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAccountsProperties"}));
		}
		/**
		 * This builds a URI with no resource name. Because it is private, it can only be reached
		 * from inside this class.
		 */
		private UserAccountsPropertiesURI(int dummy) {
			super("accounts", null);
		}
		/**
		 * This copies only the resource name, the query string and the representation. The auth
		 * header is not copied, so callers that need it must set it again.
		 */
		UserAccountsPropertiesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast makes the QueryString overload handle this, so the copied query is rebuilt
			// with this URI as its owner.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserAccountsPropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties GET() throws ResourceException {
			// The base result is narrowed to this resource's message type. If the response holds
			// another type, the cast throws ClassCastException.
			return (AccountsProto.Account.User.UserAccountsProperties) super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.next();
		}
		@Override
		public AccountsProto.Account.User.UserAccountsProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties[]) super.previous();
		}
		
		public UserAccountsPropertiesURI POST(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			URI uri = super.POST(m);
			// The URI returned by the call is rewrapped as the typed class, and it gets this URI's
			// auth header because the copy constructor drops it.
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAccountsPropertiesURI PUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserAccountsPropertiesURI POSTONPUT(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserAccountsPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserAccountsProperties POSTnGET(AccountsProto.Account.User.UserAccountsProperties m) throws ResourceException {
			return (AccountsProto.Account.User.UserAccountsProperties) super.POSTnGET(m);
		}
		
		@Override
		public UserAccountsPropertiesURI setQueryString(String queryStr) {
			// The typed overload must stay, because this argument's static type picks it. Without
			// it, the call would go to the QueryString overload, which calls toString and comes
			// back here, looping until the stack overflows.
			return setQueryString(new UserAccountsPropertiesURIQueryString(this, queryStr));
		}
		@Override
		public UserAccountsPropertiesURI setQueryString(QueryString qs) {
			// A query string from any owner is turned into text and rebuilt as one owned by this
			// URI. This way the query string stored here always points back to this URI, and
			// build() returns this URI.
			return setQueryString(qs.toString());
		}
		public UserAccountsPropertiesURI setQueryString(UserAccountsPropertiesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public UserAccountsPropertiesURIQueryString getQueryString() {
			// The empty query string is created on first access, so callers can chain
			// getQueryString().setLimit(...).build() without checking for null.
			if(!(this.hasQueryString())) {
				setQueryString(new UserAccountsPropertiesURIQueryString(this));
			}
			// Every setter in this class stores the typed query string, so this cast holds as long
			// as nothing outside calls the base setter with another type.
			return (UserAccountsPropertiesURIQueryString) super.getQueryString();
		}
		
		/**
		 * The URL is resolved in this URI's REST context. Unlike the results of POST and PUT, the
		 * new URI has no auth header.
		 */
		public UserAccountsPropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserAccountsPropertiesURI(uri);
		}
		
		public class UserAccountsPropertiesURIQueryString extends QueryString {
			/**
			 * The explicit owner reference is what build() returns, so a query string always
			 * builds back onto the URI it was made for.
			 */
			UserAccountsPropertiesURI uri = null;
			
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI owner) {
				super(owner);
				this.uri = owner;
			}
			public UserAccountsPropertiesURIQueryString(UserAccountsPropertiesURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public UserAccountsPropertiesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public UserAccountsPropertiesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public UserAccountsPropertiesURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// Rebrand
	public static RebrandURI getRebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key) {
		return new RebrandURI(zaid, zaaid, rebrand_attribute_key);
	}
	
	/**
	 * Without a key, the path stops at Rebrand.
	 */
	public static RebrandURI getRebrandURI(Object zaid, Object zaaid) {
		return new RebrandURI(zaid, zaaid);
	}
	
	public static class RebrandURI extends URI {
		
		RebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand", rebrand_attribute_key}));
		}
		RebrandURI(Object zaid, Object zaaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand"}));
		}
		/**
		 * As with the other copy constructors, the auth header is not carried over.
		 */
		RebrandURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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
		
		public RebrandURI POST(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied onto the returned URI so that follow-up calls stay
			// authorized in the same way.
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
		public RebrandURI setQueryString(String queryStr) {
			return setQueryString(new RebrandURIQueryString(this, queryStr));
		}
		@Override
		public RebrandURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		public RebrandURI setQueryString(RebrandURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public RebrandURIQueryString getQueryString() {
			// A query string is created lazily on first access so that it can be chained.
			if(!(this.hasQueryString())) {
				setQueryString(new RebrandURIQueryString(this));
			}
			return (RebrandURIQueryString) super.getQueryString();
		}
		
		public RebrandURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new RebrandURI(uri);
		}
		
		public class RebrandURIQueryString extends QueryString {
			RebrandURI uri = null;
			
			public RebrandURIQueryString(RebrandURI owner) {
				super(owner);
				this.uri = owner;
			}
			public RebrandURIQueryString(RebrandURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public RebrandURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public RebrandURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public RebrandURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// SAML
	public static SamlURI getSamlURI(Object zaid, Object domain_name) {
		return new SamlURI(zaid, domain_name);
	}
	/**
	 * This factory is private, so the nameless SamlURI it builds is only available inside this
	 * class.
	 */
	private static SamlURI getSamlURI(int dummy) {
		return new SamlURI(dummy);
	}
	public static class SamlURI extends URI {
		
		SamlURI(Object zaid, Object domain_name) {
			// zaid 5 and domain_name d give the segments Account, 5, AuthDomain, d, Saml.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml"}));
		}
		private SamlURI(int dummy) {
			super("accounts", null);
		}
		/**
		 * The auth header is not copied, and callers add it as POST, PUT and POSTONPUT do.
		 */
		SamlURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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
		public AccountsProto.Account.AuthDomain.Saml[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.previous();
		}
		
		public SamlURI POST(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri = super.POST(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		public SamlURI PUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		public SamlURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.Saml POSTnGET(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml) super.POSTnGET(m);
		}
		
		@Override
		public SamlURI setQueryString(String queryStr) {
			return setQueryString(new SamlURIQueryString(this, queryStr));
		}
		@Override
		public SamlURI setQueryString(QueryString qs) {
			// This reparents the query through its text form, and the typed overload below stops
			// the recursion.
			return setQueryString(qs.toString());
		}
		public SamlURI setQueryString(SamlURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public SamlURIQueryString getQueryString() {
			if(!(this.hasQueryString())) {
				setQueryString(new SamlURIQueryString(this));
			}
			return (SamlURIQueryString) super.getQueryString();
		}
		
		public SamlURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new SamlURI(uri);
		}
		
		public class SamlURIQueryString extends QueryString {
			SamlURI uri = null;
			
			public SamlURIQueryString(SamlURI owner) {
				super(owner);
				this.uri = owner;
			}
			public SamlURIQueryString(SamlURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public SamlURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public SamlURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public SamlURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// ResourceProperties
	public static ResourcePropertiesURI getResourcePropertiesURI(Object zaid, Object zaaid, Object zrid, Object resource_prop_name) {
		return new ResourcePropertiesURI(zaid, zaaid, zrid, resource_prop_name);
	}
	
	public static ResourcePropertiesURI getResourcePropertiesURI(Object zaid, Object zaaid, Object zrid) {
		return new ResourcePropertiesURI(zaid, zaaid, zrid);
	}
	
	public static class ResourcePropertiesURI extends URI {
		
		ResourcePropertiesURI(Object zaid, Object zaaid, Object zrid, Object resource_prop_name) {
			// zaid 1, zaaid 2, zrid 3 and name p give Account, 1, AppAccount, 2, AccountResource,
			// 3, ResourceProperties, p.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountResource", zrid, "ResourceProperties", resource_prop_name}));
		}
		ResourcePropertiesURI(Object zaid, Object zaaid, Object zrid) {
			// Without a property name, the path ends at ResourceProperties.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AccountResource", zrid, "ResourceProperties"}));
		}
		ResourcePropertiesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ResourcePropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties) super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[]) super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[]) super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties[]) super.previous();
		}
		
		public ResourcePropertiesURI POST(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied here because the copy constructor does not carry it.
			return new ResourcePropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourcePropertiesURI PUT(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourcePropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourcePropertiesURI POSTONPUT(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourcePropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AccountResource.ResourceProperties POSTnGET(AccountsProto.Account.AppAccount.AccountResource.ResourceProperties m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource.ResourceProperties) super.POSTnGET(m);
		}
		
		@Override
		public ResourcePropertiesURI setQueryString(String queryStr) {
			return setQueryString(new ResourcePropertiesURIQueryString(this, queryStr));
		}
		@Override
		public ResourcePropertiesURI setQueryString(QueryString qs) {
			// Going through text rebuilds the query as one owned by this URI. The typed overload
			// below must stay, or line 419 would recurse.
			return setQueryString(qs.toString());
		}
		public ResourcePropertiesURI setQueryString(ResourcePropertiesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public ResourcePropertiesURIQueryString getQueryString() {
			if(!(this.hasQueryString())) {
				setQueryString(new ResourcePropertiesURIQueryString(this));
			}
			return (ResourcePropertiesURIQueryString) super.getQueryString();
		}
		
		public ResourcePropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ResourcePropertiesURI(uri);
		}
		
		public class ResourcePropertiesURIQueryString extends QueryString {
			ResourcePropertiesURI uri = null;
			
			public ResourcePropertiesURIQueryString(ResourcePropertiesURI owner) {
				super(owner);
				this.uri = owner;
			}
			public ResourcePropertiesURIQueryString(ResourcePropertiesURI owner, String queryStr) {
				super(owner, queryStr);
				this.uri = owner;
			}
			
			@Override
			public ResourcePropertiesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;				
			}
			
			@Override
			public ResourcePropertiesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public ResourcePropertiesURI build() {
				return this.uri.setQueryString(this);
			}	
			
		}
	}
	
	// AuthorizedIP
	public static AuthorizedIpURI getAuthorizedIpURI(Object zaid, Object domain_name, Object from_ip) {
		return new AuthorizedIpURI(zaid, domain_name, from_ip);
	}

	public static AuthorizedIpURI getAuthorizedIpURI(Object zaid, Object domain_name) {
		return new AuthorizedIpURI(zaid, domain_name);
	}
	
//########################################Authorized IP URI Starts ###########################  	//No i18n

	public static class AuthorizedIpURI extends URI
	{
		/**
		 * There is no static factory for this type and its constructors are package-private, so
		 * only code in com.zoho.accounts can create one. The segment order mirrors the nesting of
		 * AccountsProto.Account.AuthDomain.AuthorizedIp.
		 */
		AuthorizedIpURI(Object zaid,Object domain_name,Object from_ip)
		{
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp",from_ip));  //No i18n
		}
		
		/**
		 * This form has no trailing from_ip segment, so the path names the authorized IPs under
		 * the domain as a whole.
		 */
		AuthorizedIpURI(Object zaid,Object domain_name)
		{
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp"));  //No i18n
		}
		
		AuthorizedIpURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());  //No i18n
			// This runs the overridden setQueryString(QueryString), so the source query string is
			// rebuilt from its text into an AuthorizedIpURIQueryString rather than shared as the
			// same object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AuthorizedIpURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp GET() throws ResourceException
		{
			// The cast narrows the untyped result and throws ClassCastException if the response is
			// some other message type.
			return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] GETS() throws ResourceException { return (AccountsProto.Account.AuthDomain.AuthorizedIp[])(AccountsProto.Account.AuthDomain.AuthorizedIp[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] next() throws ResourceException { return (AccountsProto.Account.AuthDomain.AuthorizedIp[])(AccountsProto.Account.AuthDomain.AuthorizedIp[])super.next(); }
		
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] previous() throws ResourceException { return (AccountsProto.Account.AuthDomain.AuthorizedIp[])(AccountsProto.Account.AuthDomain.AuthorizedIp[])super.previous(); }
		
		public AuthorizedIpURI POST(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{
			URI uri=super.POST(m);			
			
				// The copy constructor carries over only the resource name, query string and
				// representation. The auth header must be reapplied here, or the returned URI
				// would have none.
				return new AuthorizedIpURI(uri)
				.setAuthHeader(this.getAuthHeader());
		}
		
		public AuthorizedIpURI PUT(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			// The auth header is reapplied for the same reason as in POST.
			return new AuthorizedIpURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AuthorizedIpURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new AuthorizedIpURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.AuthDomain.AuthorizedIp POSTnGET(AccountsProto.Account.AuthDomain.AuthorizedIp m)throws ResourceException
		{			
			return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.POSTnGET(m);
		}
		
		@Override
		public AuthorizedIpURI setQueryString(String queryStr)
		{
			// This call resolves to the typed overload below, because it is the most specific
			// match. Without that overload, this method and setQueryString(QueryString) would call
			// each other until the stack overflows.
			return setQueryString(new AuthorizedIpURIQueryString(this,queryStr));
		}
		
		@Override
		public AuthorizedIpURI setQueryString(QueryString qs)
		{
			// Any QueryString is flattened to text and rebuilt as the typed subclass bound to this
			// URI. That keeps the downcast in getQueryString valid for every value stored through
			// these setters.
			return setQueryString(qs.toString());
		}
		
		public AuthorizedIpURI setQueryString(AuthorizedIpURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AuthorizedIpURIQueryString getQueryString()
		{
			// On the first call this attaches an empty typed query string, so callers can chain
			// setLimit or setCriteria without a null check. Because of this, even a read changes
			// this URI.
			if(!hasQueryString())
				setQueryString(new AuthorizedIpURIQueryString(this));
			return (AuthorizedIpURIQueryString)super.getQueryString();	
		}
		
		
		
		public AuthorizedIpURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// Unlike POST, PUT and POSTONPUT, this method copies no auth header onto the returned
			// URI.
			return new AuthorizedIpURI(uri);
		}	
		
	
		/**
		 * This is an inner, non-static class, so each instance stays tied to the URI it was
		 * created for. build() writes the query string back to that URI.
		 */
		public class AuthorizedIpURIQueryString extends QueryString
		{
			AuthorizedIpURI uri = null;
			
			public AuthorizedIpURIQueryString(AuthorizedIpURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthorizedIpURIQueryString(AuthorizedIpURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AuthorizedIpURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override
			public AuthorizedIpURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public AuthorizedIpURI build()
			{
				// This returns the owning URI rather than the query string. A chain like
				// getQueryString().setLimit(0, 10).build() therefore ends with the URI ready to
				// send.
				return uri.setQueryString(this);
			}

		}

	} //AuthorizedIpURI
//Authorized IP URI Ends	
	
//########################################Domain URI Starts ###########################
	
	public static DomainURI getDomainURI(Object zaid,Object domain)
	{
		return new DomainURI(zaid,domain);
	}
	
	public static DomainURI getDomainURI(Object zaid)
	{
		return new DomainURI(zaid);
	}

	public static class DomainURI extends URI
	{

		DomainURI(Object zaid,Object domain_name)
		{
			// Domain sits directly under Account, unlike AuthorizedIp, which sits under
			// AuthDomain.
			super("accounts",combine('/',"Account",zaid,"Domain",domain_name)); //No I18N
		}
		
		DomainURI(Object zaid)
		{
			// This form has no trailing domain_name segment, so the path names all domains of the
			// account.
			super("accounts",combine('/',"Account",zaid,"Domain")); //No I18N
		}

		
		DomainURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName()); //No I18N
			// As in AuthorizedIpURI, the overridden setter rebuilds this as a
			// DomainURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public DomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Domain GET() throws ResourceException
		{
			return (AccountsProto.Account.Domain)super.GET();
		}
		@Override
		public AccountsProto.Account.Domain[] GETS() throws ResourceException { return (AccountsProto.Account.Domain[])(AccountsProto.Account.Domain[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.Domain[] next() throws ResourceException { return (AccountsProto.Account.Domain[])(AccountsProto.Account.Domain[])super.next(); }
		
		@Override
		public AccountsProto.Account.Domain[] previous() throws ResourceException { return (AccountsProto.Account.Domain[])(AccountsProto.Account.Domain[])super.previous(); }
		
		public DomainURI POST(AccountsProto.Account.Domain m)throws ResourceException
		{
			URI uri=super.POST(m);		
			
			// The copy constructor drops the auth header, so it is set again on the result.
			return new DomainURI(uri)
			.setAuthHeader(this.getAuthHeader());
		}
		
		public DomainURI PUT(AccountsProto.Account.Domain m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new DomainURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public DomainURI POSTONPUT(AccountsProto.Account.Domain m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new DomainURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.Domain POSTnGET(AccountsProto.Account.Domain m)throws ResourceException
		{			
			return (AccountsProto.Account.Domain)super.POSTnGET(m);
		}
		
		@Override
		public DomainURI setQueryString(String queryStr)
		{
			// This resolves to the DomainURIQueryString overload; removing that overload would
			// make the String and QueryString setters recurse into each other.
			return setQueryString(new DomainURIQueryString(this,queryStr));
		}
		
		@Override
		public DomainURI setQueryString(QueryString qs)
		{
			// Converting through text guarantees the stored query string is a
			// DomainURIQueryString.
			return setQueryString(qs.toString());
		}
		
		public DomainURI setQueryString(DomainURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public DomainURIQueryString getQueryString()
		{
			// Creating the typed query string lazily keeps the cast below from failing on a URI
			// that has none yet.
			if(!hasQueryString())
				setQueryString(new DomainURIQueryString(this));
			return (DomainURIQueryString)super.getQueryString();	
		}
		
		
		
		public DomainURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
			return new DomainURI(uri);
		}	
		
	
		public class DomainURIQueryString extends QueryString
		{
			DomainURI uri = null;
			
			public DomainURIQueryString(DomainURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public DomainURIQueryString(DomainURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public DomainURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override
			public DomainURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			@Override
			public DomainURI build()
			{
				return uri.setQueryString(this);
			}

		}

	} //DomainURI
//Domain URI Ends	
	
//########################################Announcements URI Starts ###########################  	//No i18n

	
	public static AnnouncementsURI getAnnouncementsURI(Object zaid,Object announcement_id)
	{
		return new AnnouncementsURI(zaid,announcement_id);
	}
	
	public static AnnouncementsURI getAnnouncementsURI(Object zaid)
	{
		return new AnnouncementsURI(zaid);
	}
	
	public static class AnnouncementsURI extends URI
	{
		AnnouncementsURI(Object zaid,Object announcement_id)
		{
			super("accounts",combine('/',"Account",zaid,"Announcements",announcement_id));  //No i18n
		}
		
		AnnouncementsURI(Object zaid)
		{
			super("accounts",combine('/',"Account",zaid,"Announcements"));  //No i18n
		}
		
		AnnouncementsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());  //No i18n
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AnnouncementsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.Announcements GET() throws ResourceException
		{
			return (AccountsProto.Account.Announcements)super.GET();
		}
		@Override
		public AccountsProto.Account.Announcements[] GETS() throws ResourceException { return (AccountsProto.Account.Announcements[])(AccountsProto.Account.Announcements[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.Announcements[] next() throws ResourceException { return (AccountsProto.Account.Announcements[])(AccountsProto.Account.Announcements[])super.next(); }
		
		@Override
		public AccountsProto.Account.Announcements[] previous() throws ResourceException { return (AccountsProto.Account.Announcements[])(AccountsProto.Account.Announcements[])super.previous(); }
		
		public AnnouncementsURI POST(AccountsProto.Account.Announcements m)throws ResourceException
		{
			URI uri=super.POST(m);			
			
				// The auth header is reapplied because the copy constructor does not carry it.
				return new AnnouncementsURI(uri)
				.setAuthHeader(this.getAuthHeader());
		}
		
		public AnnouncementsURI PUT(AccountsProto.Account.Announcements m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new AnnouncementsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AnnouncementsURI POSTONPUT(AccountsProto.Account.Announcements m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new AnnouncementsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.Announcements POSTnGET(AccountsProto.Account.Announcements m)throws ResourceException
		{			
			return (AccountsProto.Account.Announcements)super.POSTnGET(m);
		}
		
		@Override
		public AnnouncementsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload; the same recursion rule applies as in
			// DomainURI.
			return setQueryString(new AnnouncementsURIQueryString(this,queryStr));
		}
		
		@Override
		public AnnouncementsURI setQueryString(QueryString qs)
		{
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
			// Creating the typed query string lazily lets the cast below succeed on a URI that has
			// none yet.
			if(!hasQueryString())
				setQueryString(new AnnouncementsURIQueryString(this));
			return (AnnouncementsURIQueryString)super.getQueryString();	
		}
		
		
		
		public AnnouncementsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
			return new AnnouncementsURI(uri);
		}	
		
	
		public class AnnouncementsURIQueryString extends QueryString
		{
			AnnouncementsURI uri = null;
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AnnouncementsURIQueryString(AnnouncementsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AnnouncementsURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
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
				return uri.setQueryString(this);
			}

		}

	} //AnnouncementsURI
//Announcements URI Ends	
	
//########################################User Token Pair Details URI Starts ###########################
	
	public static UserTokenPairDetailsURI getUserTokenPairDetailsURI(Object zaid,Object zuid,Object token)
	{
		return new UserTokenPairDetailsURI(zaid,zuid,token);
	}

		/**
		 * This method is private, so a URI with no resource path cannot be obtained from outside
		 * Accounts.
		 */
		private static UserTokenPairDetailsURI getUserTokenPairDetailsURI(int dummy)
	{
		return new UserTokenPairDetailsURI(dummy);
	}

	public static class UserTokenPairDetailsURI extends URI
	{


		UserTokenPairDetailsURI(Object zaid,Object zuid,Object token)
		{
			// Every path built here ends in UserTokenPairDetails; no public form omits zuid or
			// token.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserTokenPairDetails")); //No I18N
		}

		/**
		 * The int only selects this signature; its value is ignored, and null is passed as the
		 * resource path.
		 */
		private UserTokenPairDetailsURI(int dummy)
		{
			super("accounts",null); //No I18N
		}

		
		UserTokenPairDetailsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName()); //No I18N
			// The overridden setter rebuilds the query string as
			// UserTokenPairDetailsURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserTokenPairDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] GETS() throws ResourceException { return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] next() throws ResourceException { return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.next(); }
		
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[] previous() throws ResourceException { return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails[])super.previous(); }
		
		public UserTokenPairDetailsURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{
			URI uri=super.POST(m);		
			
			// The auth header is reapplied because the copy constructor does not carry it.
			return new UserTokenPairDetailsURI(uri)
			.setAuthHeader(this.getAuthHeader());
		}
		
		public UserTokenPairDetailsURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new UserTokenPairDetailsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public UserTokenPairDetailsURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new UserTokenPairDetailsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails m)throws ResourceException
		{			
			return (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails)super.POSTnGET(m);
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload; without it, the two setters would recurse into
			// each other.
			return setQueryString(new UserTokenPairDetailsURIQueryString(this,queryStr));
		}
		
		@Override
		public UserTokenPairDetailsURI setQueryString(QueryString qs)
		{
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
			if(!hasQueryString())
				setQueryString(new UserTokenPairDetailsURIQueryString(this));
			return (UserTokenPairDetailsURIQueryString)super.getQueryString();	
		}
		
		
		
		public UserTokenPairDetailsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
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
			
			public UserTokenPairDetailsURIQueryString(UserTokenPairDetailsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public UserTokenPairDetailsURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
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

	} //UserTokenPairDetailsURI
//User Token Pair Details URI Ends	
	
//########################################Account Join Requests URI Starts ###########################
	
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid,Object zuid)
	{
		return new AccountJoinRequestsURI(zaid,zuid);
	}
	
	public static AccountJoinRequestsURI getAccountJoinRequestsURI(Object zaid)
	{
		return new AccountJoinRequestsURI(zaid);
	}

	public static class AccountJoinRequestsURI extends URI
	{

		AccountJoinRequestsURI(Object zaid,Object zuid)
		{
			// The zuid is the last segment, so this URI addresses one user's join request within
			// the account.
			super("accounts",combine('/',"Account",zaid,"AccountJoinRequests",zuid)); //No I18N
		}
		
		AccountJoinRequestsURI(Object zaid)
		{
			// This form has no zuid segment, so the path names all join requests of the account.
			super("accounts",combine('/',"Account",zaid,"AccountJoinRequests")); //No I18N
		}

		
		AccountJoinRequestsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName()); //No I18N
			// The overridden setter rebuilds the query string as
			// AccountJoinRequestsURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountJoinRequestsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public AccountsProto.Account.AccountJoinRequests GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountJoinRequests)super.GET();
		}
		@Override
		public AccountsProto.Account.AccountJoinRequests[] GETS() throws ResourceException { return (AccountsProto.Account.AccountJoinRequests[])(AccountsProto.Account.AccountJoinRequests[])super.GETS(); }
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] next() throws ResourceException { return (AccountsProto.Account.AccountJoinRequests[])(AccountsProto.Account.AccountJoinRequests[])super.next(); }
		
		@Override
		public AccountsProto.Account.AccountJoinRequests[] previous() throws ResourceException { return (AccountsProto.Account.AccountJoinRequests[])(AccountsProto.Account.AccountJoinRequests[])super.previous(); }
		
		public AccountJoinRequestsURI POST(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{
			URI uri=super.POST(m);		
			
			// The auth header is reapplied because the copy constructor does not carry it.
			return new AccountJoinRequestsURI(uri)
			.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountJoinRequestsURI PUT(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{
			URI uri=super.PUT(m);			
			return new AccountJoinRequestsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountJoinRequestsURI POSTONPUT(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{
			URI uri=super.POSTONPUT(m);			
			return new AccountJoinRequestsURI(uri)
					.setAuthHeader(this.getAuthHeader());
		}
		
		public AccountsProto.Account.AccountJoinRequests POSTnGET(AccountsProto.Account.AccountJoinRequests m)throws ResourceException
		{			
			return (AccountsProto.Account.AccountJoinRequests)super.POSTnGET(m);
		}
		
		@Override
		public AccountJoinRequestsURI setQueryString(String queryStr)
		{
			// This resolves to the typed overload; without it, the two setters would recurse into
			// each other.
			return setQueryString(new AccountJoinRequestsURIQueryString(this,queryStr));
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
			// Creating the typed query string lazily lets the cast below succeed on a URI that has
			// none yet.
			if(!hasQueryString())
				setQueryString(new AccountJoinRequestsURIQueryString(this));
			return (AccountJoinRequestsURIQueryString)super.getQueryString();	
		}
		
		
		
		public AccountJoinRequestsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),selfUrl);
			// No auth header is carried onto this URI.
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
			
			public AccountJoinRequestsURIQueryString(AccountJoinRequestsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			@Override
			public AccountJoinRequestsURIQueryString setLimit(int startIndex,int noOfResults)					
			{
				super.setLimit(startIndex,noOfResults);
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
				// This returns the owning URI so the chain ends with a URI that can be sent.
				return uri.setQueryString(this);
			}

		}

	} //AccountJoinRequestsURI
	public static TrustedDomainURI getTrustedDomainURI(Object zaid,Object  zuid,Object  trusted_domain)
		{
			return new TrustedDomainURI(zaid,zuid,trusted_domain);
		}
	public static TrustedDomainURI getTrustedDomainURI(Object zaid,Object  zuid)
		{
			return new TrustedDomainURI(zaid,zuid);
		}
	
	public static class TrustedDomainURI extends URI
		{
			TrustedDomainURI(Object zaid,Object zuid,Object trusted_domain)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"TrustedDomain",trusted_domain}));
				}
			TrustedDomainURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"TrustedDomain"}));
				}
			TrustedDomainURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public TrustedDomainURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.TrustedDomain GET() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain) super.GET();
				}
			public AccountsProto.Account.User.TrustedDomain[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain[]) (AccountsProto.Account.User.TrustedDomain[]) super.GETS();
				}
			public AccountsProto.Account.User.TrustedDomain[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain[]) (AccountsProto.Account.User.TrustedDomain[]) super.next();
				}
			public AccountsProto.Account.User.TrustedDomain[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain[]) (AccountsProto.Account.User.TrustedDomain[]) super.previous();
				}
			public TrustedDomainURI POST(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
				}
			public TrustedDomainURI PUT(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
				}
			public TrustedDomainURI POSTONPUT(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new TrustedDomainURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.TrustedDomain POSTnGET(AccountsProto.Account.User.TrustedDomain m) throws ResourceException
				{
					return (AccountsProto.Account.User.TrustedDomain) super.POSTnGET(m);
				}
			 
			public TrustedDomainURI setQueryString(String queryStr)
				{
					return setQueryString(new TrustedDomainURIQueryString(this,queryStr));
				}
			 
			public TrustedDomainURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public TrustedDomainURI setQueryString(TrustedDomainURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public TrustedDomainURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new TrustedDomainURIQueryString(this));
					return (TrustedDomainURIQueryString) super.getQueryString();
				}
			public TrustedDomainURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new TrustedDomainURI(uri);
				}
			public class TrustedDomainURIQueryString extends com.zoho.resource.QueryString
				{
					TrustedDomainURI uri = null;
					public TrustedDomainURIQueryString(TrustedDomainURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public TrustedDomainURIQueryString(TrustedDomainURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public TrustedDomainURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public TrustedDomainURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public TrustedDomainURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static AppAccountURI getAppAccountURI(Object zaid,Object  zaaid)
		{
			return new AppAccountURI(zaid,zaaid);
		}
	public static AppAccountURI getAppAccountURI(Object zaid)
		{
			return new AppAccountURI(zaid);
		}
	
	public static class AppAccountURI extends URI
		{
			AppAccountURI(Object zaid,Object zaaid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid}));
				}
			AppAccountURI(Object zaid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount"}));
				}
			AppAccountURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public AppAccountURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.AppAccount GET() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount) super.GET();
				}
			public AccountsProto.Account.AppAccount[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount[]) (AccountsProto.Account.AppAccount[]) super.GETS();
				}
			public AccountsProto.Account.AppAccount[] next() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount[]) (AccountsProto.Account.AppAccount[]) super.next();
				}
			public AccountsProto.Account.AppAccount[] previous() throws ResourceException
				{
					return (AccountsProto.Account.AppAccount[]) (AccountsProto.Account.AppAccount[]) super.previous();
				}
			public AppAccountURI POST(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
				}
			public AppAccountURI PUT(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
				}
			public AppAccountURI POSTONPUT(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new AppAccountURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.AppAccount POSTnGET(AccountsProto.Account.AppAccount m) throws ResourceException
				{
					return (AccountsProto.Account.AppAccount) super.POSTnGET(m);
				}
			 
			public AppAccountURI setQueryString(String queryStr)
				{
					return setQueryString(new AppAccountURIQueryString(this,queryStr));
				}
			 
			public AppAccountURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public AppAccountURI setQueryString(AppAccountURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public AppAccountURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new AppAccountURIQueryString(this));
					return (AppAccountURIQueryString) super.getQueryString();
				}
			public AppAccountURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new AppAccountURI(uri);
				}
			public class AppAccountURIQueryString extends com.zoho.resource.QueryString
				{
					AppAccountURI uri = null;
					public AppAccountURIQueryString(AppAccountURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public AppAccountURIQueryString(AppAccountURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public AppAccountURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public AppAccountURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public AppAccountURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static PropertiesURI getPropertiesURI(Object zaid,Object  zuid,Object  prop_name)
		{
			return new PropertiesURI(zaid,zuid,prop_name);
		}
	public static PropertiesURI getPropertiesURI(Object zaid,Object  zuid)
		{
			return new PropertiesURI(zaid,zuid);
		}
	
	public static class PropertiesURI extends URI
		{
			PropertiesURI(Object zaid,Object zuid,Object prop_name)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"Properties",prop_name}));
				}
			PropertiesURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"Properties"}));
				}
			PropertiesURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public PropertiesURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.Properties GET() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties) super.GET();
				}
			public AccountsProto.Account.User.Properties[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties[]) (AccountsProto.Account.User.Properties[]) super.GETS();
				}
			public AccountsProto.Account.User.Properties[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties[]) (AccountsProto.Account.User.Properties[]) super.next();
				}
			public AccountsProto.Account.User.Properties[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.Properties[]) (AccountsProto.Account.User.Properties[]) super.previous();
				}
			public PropertiesURI POST(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new PropertiesURI(uri).setAuthHeader(getAuthHeader());
				}
			public PropertiesURI PUT(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new PropertiesURI(uri).setAuthHeader(getAuthHeader());
				}
			public PropertiesURI POSTONPUT(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new PropertiesURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.Properties POSTnGET(AccountsProto.Account.User.Properties m) throws ResourceException
				{
					return (AccountsProto.Account.User.Properties) super.POSTnGET(m);
				}
			 
			public PropertiesURI setQueryString(String queryStr)
				{
					return setQueryString(new PropertiesURIQueryString(this,queryStr));
				}
			 
			public PropertiesURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public PropertiesURI setQueryString(PropertiesURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public PropertiesURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new PropertiesURIQueryString(this));
					return (PropertiesURIQueryString) super.getQueryString();
				}
			public PropertiesURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new PropertiesURI(uri);
				}
			public class PropertiesURIQueryString extends com.zoho.resource.QueryString
				{
					PropertiesURI uri = null;
					public PropertiesURIQueryString(PropertiesURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public PropertiesURIQueryString(PropertiesURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public PropertiesURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public PropertiesURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public PropertiesURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static ScreenNameURI getScreenNameURI(Object zaid,Object  zuid,Object  screen_name)
		{
			return new ScreenNameURI(zaid,zuid,screen_name);
		}
	public static ScreenNameURI getScreenNameURI(Object zaid,Object  zuid)
		{
			return new ScreenNameURI(zaid,zuid);
		}
	
	public static class ScreenNameURI extends URI
		{
			ScreenNameURI(Object zaid,Object zuid,Object screen_name)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"ScreenName",screen_name}));
				}
			ScreenNameURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"ScreenName"}));
				}
			ScreenNameURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public ScreenNameURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.ScreenName GET() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName) super.GET();
				}
			public AccountsProto.Account.User.ScreenName[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName[]) (AccountsProto.Account.User.ScreenName[]) super.GETS();
				}
			public AccountsProto.Account.User.ScreenName[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName[]) (AccountsProto.Account.User.ScreenName[]) super.next();
				}
			public AccountsProto.Account.User.ScreenName[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName[]) (AccountsProto.Account.User.ScreenName[]) super.previous();
				}
			public ScreenNameURI POST(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new ScreenNameURI(uri).setAuthHeader(getAuthHeader());
				}
			public ScreenNameURI PUT(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new ScreenNameURI(uri).setAuthHeader(getAuthHeader());
				}
			public ScreenNameURI POSTONPUT(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new ScreenNameURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.ScreenName POSTnGET(AccountsProto.Account.User.ScreenName m) throws ResourceException
				{
					return (AccountsProto.Account.User.ScreenName) super.POSTnGET(m);
				}
			 
			public ScreenNameURI setQueryString(String queryStr)
				{
					return setQueryString(new ScreenNameURIQueryString(this,queryStr));
				}
			 
			public ScreenNameURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public ScreenNameURI setQueryString(ScreenNameURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public ScreenNameURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new ScreenNameURIQueryString(this));
					return (ScreenNameURIQueryString) super.getQueryString();
				}
			public ScreenNameURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new ScreenNameURI(uri);
				}
			public class ScreenNameURIQueryString extends com.zoho.resource.QueryString
				{
					ScreenNameURI uri = null;
					public ScreenNameURIQueryString(ScreenNameURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public ScreenNameURIQueryString(ScreenNameURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public ScreenNameURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public ScreenNameURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public ScreenNameURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static PasswordURI getPasswordURI(Object zaid,Object  zuid)
		{
			return new PasswordURI(zaid,zuid);
		}
	private static PasswordURI getPasswordURI(int dummy)
		{
			return new PasswordURI(dummy);
		}
	
	public static class PasswordURI extends URI
		{
			PasswordURI(Object zaid,Object zuid)
				{
					super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"Password"}));
				}
			// Instance without a resource path
			private PasswordURI(int dummy)
				{
					super("accounts",null);
				}
			PasswordURI(URI uri)
				{
					super("accounts", uri.getUniqueResourceName());
					setQueryString(uri.getQueryString()); 
					setRepresentation(uri.getRepresentation());
				}
			public PasswordURI setAuthHeader(AuthHeader authHeader)
				{
					super.setAuthHeader(authHeader);
					return this;
				}
			public AccountsProto.Account.User.Password GET() throws ResourceException
				{
					return (AccountsProto.Account.User.Password) super.GET();
				}
			public AccountsProto.Account.User.Password[] GETS() throws ResourceException
				{
					return (AccountsProto.Account.User.Password[]) (AccountsProto.Account.User.Password[]) super.GETS();
				}
			public AccountsProto.Account.User.Password[] next() throws ResourceException
				{
					return (AccountsProto.Account.User.Password[]) (AccountsProto.Account.User.Password[]) super.next();
				}
			public AccountsProto.Account.User.Password[] previous() throws ResourceException
				{
					return (AccountsProto.Account.User.Password[]) (AccountsProto.Account.User.Password[]) super.previous();
				}
			public PasswordURI POST(AccountsProto.Account.User.Password m) throws ResourceException
				{
					URI uri = super.POST(m);
					return new PasswordURI(uri).setAuthHeader(getAuthHeader());
				}
			public PasswordURI PUT(AccountsProto.Account.User.Password m) throws ResourceException
				{
					URI uri = super.PUT(m);
					return new PasswordURI(uri).setAuthHeader(getAuthHeader());
				}
			public PasswordURI POSTONPUT(AccountsProto.Account.User.Password m) throws ResourceException
				{
					URI uri = super.POSTONPUT(m);
					return new PasswordURI(uri).setAuthHeader(getAuthHeader());
				}
			public AccountsProto.Account.User.Password POSTnGET(AccountsProto.Account.User.Password m) throws ResourceException
				{
					return (AccountsProto.Account.User.Password) super.POSTnGET(m);
				}
			 
			public PasswordURI setQueryString(String queryStr)
				{
					return setQueryString(new PasswordURIQueryString(this,queryStr));
				}
			 
			public PasswordURI setQueryString(com.zoho.resource.QueryString qs)
				{
					return setQueryString(qs.toString());
				}
			 
			public PasswordURI setQueryString(PasswordURIQueryString qs)
				{
					super.setQueryString(qs);
					return this;
				}
			 
			public PasswordURIQueryString getQueryString()
				{
					if (!hasQueryString())
						setQueryString(new PasswordURIQueryString(this));
					return (PasswordURIQueryString) super.getQueryString();
				}
			public PasswordURI getInstance(String selfUrl)
				{
					URI uri = URI.getInstance(getRESTContext(), selfUrl);
					return new PasswordURI(uri);
				}
			public class PasswordURIQueryString extends com.zoho.resource.QueryString
				{
					PasswordURI uri = null;
					public PasswordURIQueryString(PasswordURI uri)
						{
							super(uri);
							this.uri = uri;
						}
					public PasswordURIQueryString(PasswordURI uri,String queryStr)
						{
							super(uri,queryStr);
							this.uri = uri;
						}
					public PasswordURIQueryString setLimit(int startIndex,int noOfResults)
						{
							super.setLimit(startIndex,noOfResults);
							return this;
						}
					public PasswordURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
						{
							super.setCriteria(criteria);
							return this;
						}
					public PasswordURI build()
						{
							return uri.setQueryString(this);
						}
				}
		}
	public static GroupInvitationURI getGroupInvitationURI(Object zaid,Object  zgid,Object  invite_email_id)
		{
			return new GroupInvitationURI(zaid,zgid,invite_email_id);
		}
	public static GroupInvitationURI getGroupInvitationURI(Object zaid,Object  zgid)
		{
			return new GroupInvitationURI(zaid,zgid);
		}

	/**
	 * Typed view of the Account/Group/GroupInvitation resource. Reads cast the base results to
	 * GroupInvitation, and writes return a new GroupInvitationURI built from the URI the base
	 * class reports.
	 */
	public static class GroupInvitationURI extends URI
	{
		GroupInvitationURI(Object zaid, Object zgid, Object invite_email_id)
		{
			// Segments alternate between a fixed resource name and its key, so with zaid 12 and
			// zgid 34 the array is Account, 12, Group, 34, GroupInvitation, then invite_email_id.
			// The keys must be passed in this order.
			super("accounts", combine('/', new Object[] {"Account", zaid, "Group", zgid, "GroupInvitation", invite_email_id}));
		}
		GroupInvitationURI(Object zaid, Object zgid)
		{
			// Same path, ending at the GroupInvitation name without a key.
			super("accounts", combine('/', new Object[] {"Account", zaid, "Group", zgid, "GroupInvitation"}));
		}
		GroupInvitationURI(URI uri)
		{
			// Copies the resource name, query string and representation of a URI returned by the
			// base class, but not its auth header; callers that need one set it afterwards, as
			// POST and PUT do.
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public GroupInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.Group.GroupInvitation GET() throws ResourceException
		{
			// The cast throws ClassCastException if the base class returns any other message type.
			return (AccountsProto.Account.Group.GroupInvitation) super.GET();
		}

		public AccountsProto.Account.Group.GroupInvitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[]) (AccountsProto.Account.Group.GroupInvitation[]) super.GETS();
		}

		public AccountsProto.Account.Group.GroupInvitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[]) (AccountsProto.Account.Group.GroupInvitation[]) super.next();
		}

		public AccountsProto.Account.Group.GroupInvitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation[]) (AccountsProto.Account.Group.GroupInvitation[]) super.previous();
		}

		public GroupInvitationURI POST(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The rebuilt URI starts without an auth header, so this instance's header is carried
			// over and follow-up calls on the returned URI send the same one.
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

		/**
		 * Unlike POST, returns the resulting message instead of a URI, so no auth header needs
		 * carrying over.
		 */
		public AccountsProto.Account.Group.GroupInvitation POSTnGET(AccountsProto.Account.Group.GroupInvitation m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupInvitation) super.POSTnGET(m);
		}

		public GroupInvitationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new GroupInvitationURI.GroupInvitationURIQueryString(this, queryStr));
		}
		@Override
		public GroupInvitationURI setQueryString(QueryString qs)
		{
			// Re-parses any generic QueryString through its text into the typed subclass, so the
			// cast in getQueryString() cannot fail on a value stored through the base type. The
			// copy constructor relies on this, because uri.getQueryString() is statically a plain
			// QueryString and lands in this overload. A null argument throws NullPointerException
			// here.
			return this.setQueryString(qs.toString());
		}
		public GroupInvitationURI setQueryString(GroupInvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public GroupInvitationURIQueryString getQueryString()
		{
			// Lazily installs an empty typed query string, so
			// getQueryString().setLimit(...).build() works on a fresh URI. The cast below holds
			// only while every setter stores a GroupInvitationURIQueryString, which the overloads
			// above ensure.
			if(!this.hasQueryString())
			{
				this.setQueryString(new GroupInvitationURI.GroupInvitationURIQueryString(this));
			}
			return (GroupInvitationURIQueryString) super.getQueryString();
		}
		public GroupInvitationURI getInstance(String selfUrl)
		{
			// The result gets no auth header from this instance, unlike the URIs returned by POST
			// and PUT; set one before using it.
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new GroupInvitationURI(uri);
			}
		/**
		 * Non-static inner class, so each instance is also bound to an enclosing
		 * GroupInvitationURI; the uri field holds the owner passed in, and build() writes back to
		 * that owner.
		 */
		public class GroupInvitationURIQueryString extends QueryString
		{
			GroupInvitationURI uri = null;
			public GroupInvitationURIQueryString(GroupInvitationURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public GroupInvitationURIQueryString(GroupInvitationURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
			}
			/**
			 * Returns the typed query string rather than the base type so the chain can continue
			 * into build().
			 */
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
				// Stores this query string on its owner and returns the owner, ending a chain
				// started from getQueryString().
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Builds the path Account, zaid, AppAccount, zaaid, AppAccountAddress, address_type; the
	 * overload below stops before address_type.
	 */
	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
	{
		return new AppAccountAddressURI(zaid, zaaid, address_type);
	}
	public static AppAccountAddressURI getAppAccountAddressURI(Object zaid, Object zaaid)
	{
		return new AppAccountAddressURI(zaid, zaaid);
	}

	/**
	 * Same pattern as GroupInvitationURI for Account/AppAccount/AppAccountAddress; the notes there
	 * on query string typing, copying and auth headers apply here too.
	 */
	public static class AppAccountAddressURI extends URI
	{
		AppAccountAddressURI(Object zaid, Object zaaid, Object address_type)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountAddress", address_type}));
		}
		AppAccountAddressURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountAddress"}));
		}
		AppAccountAddressURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which re-parses the source query string into
			// AppAccountAddressURIQueryString.
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public AppAccountAddressURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AppAccount.AppAccountAddress GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.GET();
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.GETS();
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.next();
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress[]) (AccountsProto.Account.AppAccount.AppAccountAddress[]) super.previous();
		}

		public AppAccountAddressURI POST(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountAddressURI PUT(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountAddressURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountAddress POSTnGET(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountAddress) super.POSTnGET(m);
		}

		public AppAccountAddressURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AppAccountAddressURI.AppAccountAddressURIQueryString(this, queryStr));
		}
		@Override
		public AppAccountAddressURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public AppAccountAddressURI setQueryString(AppAccountAddressURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AppAccountAddressURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppAccountAddressURI.AppAccountAddressURIQueryString(this));
			}
			return (AppAccountAddressURIQueryString) super.getQueryString();
		}
		public AppAccountAddressURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new AppAccountAddressURI(uri);
			}
		public class AppAccountAddressURIQueryString extends QueryString
		{
			AppAccountAddressURI uri = null;
			public AppAccountAddressURIQueryString(AppAccountAddressURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public AppAccountAddressURIQueryString(AppAccountAddressURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
			}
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
			public AppAccountAddressURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory here, and it needs all three keys.
	 */
	public static AuthTokenDetailsURI getAuthTokenDetailsURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenDetailsURI(zaid, zuid, token);
	}

	private static AuthTokenDetailsURI getAuthTokenDetailsURI(int dummy)
	{
		return new AuthTokenDetailsURI(dummy);
	}

	/**
	 * Same pattern as GroupInvitationURI. The path always ends in the fixed AuthTokenDetails
	 * segment with no key after it.
	 */
	public static class AuthTokenDetailsURI extends URI
	{
		AuthTokenDetailsURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenDetails"}));
		}
		/**
		 * Reachable only through the private factory getAuthTokenDetailsURI(int); it passes a null
		 * resource name to the base class.
		 */
		private AuthTokenDetailsURI(int dummy)
		{
			super("accounts", null);
		}
		AuthTokenDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which re-parses the source query string into
			// the typed AuthTokenDetailsURIQueryString.
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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

		public AuthTokenDetailsURI POST(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDetailsURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDetailsURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.AuthToken.AuthTokenDetails POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenDetails) super.POSTnGET(m);
		}

		public AuthTokenDetailsURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AuthTokenDetailsURI.AuthTokenDetailsURIQueryString(this, queryStr));
		}
		@Override
		public AuthTokenDetailsURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public AuthTokenDetailsURI setQueryString(AuthTokenDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AuthTokenDetailsURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AuthTokenDetailsURI.AuthTokenDetailsURIQueryString(this));
			}
			return (AuthTokenDetailsURIQueryString) super.getQueryString();
		}
		public AuthTokenDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new AuthTokenDetailsURI(uri);
			}
		public class AuthTokenDetailsURIQueryString extends QueryString
		{
			AuthTokenDetailsURI uri = null;
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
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
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keys go in path order: zaid, then zuid, then token; the overload below omits token.
	 */
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid, Object token)
	{
		return new AuthTokenURI(zaid, zuid, token);
	}
	public static AuthTokenURI getAuthTokenURI(Object zaid, Object zuid)
	{
		return new AuthTokenURI(zaid, zuid);
	}

	/**
	 * Same pattern as GroupInvitationURI for Account/User/AuthToken; the three-key form addresses
	 * one token and the two-key form ends at the AuthToken name.
	 */
	public static class AuthTokenURI extends URI
	{
		AuthTokenURI(Object zaid, Object zuid, Object token)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "AuthToken", token}));
		}
		AuthTokenURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "AuthToken"}));
		}
		AuthTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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

		public AuthTokenURI POST(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenURI PUT(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenURI POSTONPUT(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.AuthToken POSTnGET(AccountsProto.Account.User.AuthToken m) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken) super.POSTnGET(m);
		}

		public AuthTokenURI setQueryString(String queryStr)
		{
			return this.setQueryString(new AuthTokenURI.AuthTokenURIQueryString(this, queryStr));
		}
		@Override
		public AuthTokenURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public AuthTokenURI setQueryString(AuthTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AuthTokenURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AuthTokenURI.AuthTokenURIQueryString(this));
			}
			return (AuthTokenURIQueryString) super.getQueryString();
		}
		public AuthTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new AuthTokenURI(uri);
			}
		public class AuthTokenURIQueryString extends QueryString
		{
			AuthTokenURI uri = null;
			public AuthTokenURIQueryString(AuthTokenURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public AuthTokenURIQueryString(AuthTokenURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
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
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * The overload below omits location_name_apl and ends at the Location name.
	 */
	public static LocationURI getLocationURI(Object zaid, Object location_name_apl)
	{
		return new LocationURI(zaid, location_name_apl);
	}
	public static LocationURI getLocationURI(Object zaid)
	{
		return new LocationURI(zaid);
	}

	/**
	 * Same pattern as GroupInvitationURI with a single level under Account: Account, zaid,
	 * Location, then location_name_apl if given.
	 */
	public static class LocationURI extends URI
	{
		LocationURI(Object zaid, Object location_name_apl)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "Location", location_name_apl}));
		}
		LocationURI(Object zaid)
		{
			super("accounts", combine('/', new Object[] {"Account", zaid, "Location"}));
		}
		LocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString(uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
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

		public LocationURI POST(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Carries the auth header over, since the copy constructor does not.
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LocationURI PUT(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LocationURI POSTONPUT(AccountsProto.Account.Location m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new LocationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Location POSTnGET(AccountsProto.Account.Location m) throws ResourceException
		{
			return (AccountsProto.Account.Location) super.POSTnGET(m);
		}

		public LocationURI setQueryString(String queryStr)
		{
			return this.setQueryString(new LocationURI.LocationURIQueryString(this, queryStr));
		}
		@Override
		public LocationURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}
		public LocationURI setQueryString(LocationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public LocationURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new LocationURI.LocationURIQueryString(this));
			}
			// The cast holds only while every setter stores a LocationURIQueryString, which the
			// String and QueryString overloads ensure.
			return (LocationURIQueryString) super.getQueryString();
		}
		public LocationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfUrl);
			return new LocationURI(uri);
			}
		public class LocationURIQueryString extends QueryString
		{
			LocationURI uri = null;
			public LocationURIQueryString(LocationURI owner)
			{
				super(owner);
				this.uri = owner;
			}
			public LocationURIQueryString(LocationURI owner, String queryStr)
			{
				super(owner, queryStr);
				this.uri = owner;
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
				return this.uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keys go in the order zaid, zuid, address_type; the overload below omits address_type.
	 */
	public static AddressURI getAddressURI(Object zaid, Object zuid, Object address_type)
	{
		return new AddressURI(zaid, zuid, address_type);
	}
	public static AddressURI getAddressURI(Object zaid, Object zuid)
	{
		return new AddressURI(zaid, zuid);
	}



	 
	/**
	 * Typed URI for the addresses of one user in an account. Each request method narrows the base
	 * URI result to AccountsProto.Account.User.Address or an array of it.
	 */
	public static class AddressURI extends URI
	{
		AddressURI(Object  zaid,Object  zuid,Object  address_type)
		{
			// Segments are joined with '/' in this order. For example, zaid 1, zuid 2 and
			// address_type "home" give "Account/1/User/2/Address/home".
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"Address",address_type}));
		}
	
		/**
		 * Without an address type the path stops at the collection: zaid 1 and zuid 2 give
		 * "Account/1/User/2/Address".
		 */
		AddressURI(Object  zaid,Object  zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"Address"}));
		}
	
		AddressURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The QueryString cast selects the overload that re-wraps the copied query as an
			// AddressURIQueryString. Only the resource name, query and representation are copied
			// here; the auth header is not.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		@Override
		public AddressURI setAuthHeader(AuthHeader  authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
	
	
		@Override
		public AccountsProto.Account.User.Address GET() throws ResourceException
		{
			// Throws ClassCastException if the returned resource is not an Address.
			return (AccountsProto.Account.User.Address)super.GET();
		}
	
	
		@Override
		public AccountsProto.Account.User.Address[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[])(AccountsProto.Account.User.Address[])super.GETS();
		}
	
		@Override
		public AccountsProto.Account.User.Address[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[])(AccountsProto.Account.User.Address[])super.next();
		}
	
		@Override
		public AccountsProto.Account.User.Address[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[])(AccountsProto.Account.User.Address[])super.previous();
		}
	
	
		
		public AddressURI POST(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The base POST returns a plain URI for the created resource. Wrapping it restores the
			// typed methods, and the auth header is set again because the copy constructor does
			// not carry it over.
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
	
	
		public AddressURI PUT(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AddressURI POSTONPUT(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
	
		/**
		 * Returns the resource itself and not a URI, so unlike POST there is no auth header to
		 * carry over.
		 */
		public AccountsProto.Account.User.Address POSTnGET(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			return (AccountsProto.Account.User.Address)super.POSTnGET(resource);
		}
	
		@Override
		public AddressURI setQueryString(String queryStr2) 
		{
			return setQueryString(new AddressURIQueryString(this, queryStr2));
		}
		
		/**
		 * Any plain QueryString is re-parsed through its string form, so the stored query string
		 * is always an AddressURIQueryString. The cast in getQueryString depends on this and would
		 * throw ClassCastException if a base QueryString were stored directly.
		 */
		@Override
		public AddressURI setQueryString(QueryString queryString) {
			return setQueryString(queryString.toString());
		}
		
		public AddressURI setQueryString(AddressURIQueryString queryString) 
		{
			super.setQueryString(queryString);
			return this;
		}
	
		@Override
		public AddressURIQueryString getQueryString() 
		{
			// The first access creates an empty typed query string, so callers can chain setLimit
			// or setCriteria and then build() without checking for null.
			if(!hasQueryString()) {
				setQueryString(new AddressURIQueryString(this));
			}
			return (AddressURIQueryString)super.getQueryString();
		}
	
		public AddressURI getInstance(String url)
		{
			// Unlike the URIs returned by POST, PUT and POSTONPUT, the URI parsed from url gets no
			// auth header; callers must set one before sending requests.
			URI uri =    URI.getInstance(getRESTContext(), url);
			return new AddressURI(uri);
		}
	
		
		/**
		 * Query string tied to one AddressURI. setLimit and setCriteria are overridden only to
		 * return this subtype, so a chain of calls can still end in build() returning AddressURI.
		 */
		public class AddressURIQueryString extends QueryString {
	
			/**
			 * Set by both constructors; build() needs it to return the typed URI.
			 */
			AddressURI uri = null;
	
			public AddressURIQueryString(AddressURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public AddressURIQueryString(AddressURI uri, String queryStr2) {
				super(uri, queryStr2);
				this.uri = uri;
			}
	
			@Override
			public AddressURIQueryString setLimit(int startIndex, int endIndex) {
				super.setLimit(startIndex, endIndex);
				return this;
			}
	
			@Override
			public AddressURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Hands this query string back to the URI it was created for and returns that URI, so
			 * a chain ends on the typed URI and not on the query string.
			 */
			@Override
			public AddressURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	
	/**
	 * With scope_id the URI names one scope; without it, the scope collection of the token.
	 */
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object  zaid,Object  zuid,Object  token,Object  scope_id)
	{
		return new AuthTokenScopeURI(zaid,zuid,token,scope_id);
	}
	
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object  zaid,Object  zuid,Object  token)
	{
		return new AuthTokenScopeURI(zaid,zuid,token);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the scopes of one auth token, with
	 * "AuthToken/{token}/AuthTokenScope" added after the user.
	 */
	public static class AuthTokenScopeURI extends URI
		{
			AuthTokenScopeURI(Object  zaid,Object  zuid,Object  token,Object  scope_id)
			{
				// For example, zaid 1, zuid 2, token "t" and scope_id 3 give
				// "Account/1/User/2/AuthToken/t/AuthTokenScope/3".
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenScope",scope_id}));
			}
		
			AuthTokenScopeURI(Object  zaid,Object  zuid,Object  token)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenScope"}));
			}
		
			AuthTokenScopeURI(URI uri)
			{
				// As in AddressURI, the auth header is not copied; POST, PUT and POSTONPUT set it
				// again on the result.
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public AuthTokenScopeURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope GET() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.next();
			}
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.previous();
			}
		
		
			
			public AuthTokenScopeURI POST(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public AuthTokenScopeURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AuthTokenScopeURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.User.AuthToken.AuthTokenScope POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.POSTnGET(resource);
			}
		
			@Override
			public AuthTokenScopeURI setQueryString(String queryStr2) 
			{
				return setQueryString(new AuthTokenScopeURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to AuthTokenScopeURIQueryString in
			 * getQueryString valid.
			 */
			@Override
			public AuthTokenScopeURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public AuthTokenScopeURI setQueryString(AuthTokenScopeURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public AuthTokenScopeURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new AuthTokenScopeURIQueryString(this));
				}
				return (AuthTokenScopeURIQueryString)super.getQueryString();
			}
		
			public AuthTokenScopeURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new AuthTokenScopeURI(uri);
			}
		
			
			public class AuthTokenScopeURIQueryString extends QueryString {
		
				AuthTokenScopeURI uri = null;
		
				public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public AuthTokenScopeURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public AuthTokenScopeURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public AuthTokenScopeURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * With license_attribute_key the URI names one license entry; without it, the license
	 * collection of the app account.
	 */
	public static LicenseURI getLicenseURI(Object  zaid,Object  zaaid,Object  license_attribute_key)
	{
		return new LicenseURI(zaid,zaaid,license_attribute_key);
	}
	
	public static LicenseURI getLicenseURI(Object  zaid,Object  zaaid)
	{
		return new LicenseURI(zaid,zaaid);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the licenses of an app account. The path goes
	 * through "AppAccount/{zaaid}" and not through a user.
	 */
	public static class LicenseURI extends URI
		{
			LicenseURI(Object  zaid,Object  zaaid,Object  license_attribute_key)
			{
				// For example, zaid 1, zaaid 5 and license_attribute_key "k" give
				// "Account/1/AppAccount/5/License/k".
				super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"License",license_attribute_key}));
			}
		
			LicenseURI(Object  zaid,Object  zaaid)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"License"}));
			}
		
			LicenseURI(URI uri)
			{
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public LicenseURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.AppAccount.License GET() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.AppAccount.License[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.AppAccount.License[] next() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.next();
			}
		
			@Override
			public AccountsProto.Account.AppAccount.License[] previous() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.previous();
			}
		
		
			
			public LicenseURI POST(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new LicenseURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public LicenseURI PUT(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new LicenseURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public LicenseURI POSTONPUT(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new LicenseURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.AppAccount.License POSTnGET(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License)super.POSTnGET(resource);
			}
		
			@Override
			public LicenseURI setQueryString(String queryStr2) 
			{
				return setQueryString(new LicenseURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to LicenseURIQueryString in
			 * getQueryString valid.
			 */
			@Override
			public LicenseURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public LicenseURI setQueryString(LicenseURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public LicenseURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new LicenseURIQueryString(this));
				}
				return (LicenseURIQueryString)super.getQueryString();
			}
		
			public LicenseURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new LicenseURI(uri);
			}
		
			
			public class LicenseURIQueryString extends QueryString {
		
				LicenseURI uri = null;
		
				public LicenseURIQueryString(LicenseURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public LicenseURIQueryString(LicenseURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public LicenseURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public LicenseURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public LicenseURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * With modified_time the URI names one history entry; without it, the whole password history
	 * of the user.
	 */
	public static PasswordHistoryURI getPasswordHistoryURI(Object  zaid,Object  zuid,Object  modified_time)
	{
		return new PasswordHistoryURI(zaid,zuid,modified_time);
	}
	
	public static PasswordHistoryURI getPasswordHistoryURI(Object  zaid,Object  zuid)
	{
		return new PasswordHistoryURI(zaid,zuid);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the password history of one user, keyed by
	 * modified_time.
	 */
	public static class PasswordHistoryURI extends URI
		{
			PasswordHistoryURI(Object  zaid,Object  zuid,Object  modified_time)
			{
				// For example, zaid 1, zuid 2 and modified_time 100 give
				// "Account/1/User/2/PasswordHistory/100".
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"PasswordHistory",modified_time}));
			}
		
			PasswordHistoryURI(Object  zaid,Object  zuid)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"PasswordHistory"}));
			}
		
			PasswordHistoryURI(URI uri)
			{
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public PasswordHistoryURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.User.PasswordHistory GET() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.User.PasswordHistory[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.User.PasswordHistory[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.next();
			}
		
			@Override
			public AccountsProto.Account.User.PasswordHistory[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.previous();
			}
		
		
			
			public PasswordHistoryURI POST(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public PasswordHistoryURI PUT(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public PasswordHistoryURI POSTONPUT(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.User.PasswordHistory POSTnGET(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory)super.POSTnGET(resource);
			}
		
			@Override
			public PasswordHistoryURI setQueryString(String queryStr2) 
			{
				return setQueryString(new PasswordHistoryURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to PasswordHistoryURIQueryString
			 * in getQueryString valid.
			 */
			@Override
			public PasswordHistoryURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public PasswordHistoryURI setQueryString(PasswordHistoryURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public PasswordHistoryURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new PasswordHistoryURIQueryString(this));
				}
				return (PasswordHistoryURIQueryString)super.getQueryString();
			}
		
			public PasswordHistoryURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new PasswordHistoryURI(uri);
			}
		
			
			public class PasswordHistoryURIQueryString extends QueryString {
		
				PasswordHistoryURI uri = null;
		
				public PasswordHistoryURIQueryString(PasswordHistoryURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public PasswordHistoryURIQueryString(PasswordHistoryURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public PasswordHistoryURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public PasswordHistoryURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public PasswordHistoryURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * There is only one form: GDPR details take no key after "UserGDPRDetails".
	 */
	public static UserGDPRDetailsURI getUserGDPRDetailsURI(Object  zaid,Object  zuid)
	{
		return new UserGDPRDetailsURI(zaid,zuid);
	}
	
	/**
	 * Private, so it can only be called inside Accounts. The int is passed on and its value is
	 * ignored.
	 */
	private static UserGDPRDetailsURI getUserGDPRDetailsURI(int fakeVariable)
	{
		return new UserGDPRDetailsURI(fakeVariable);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the GDPR details of one user. The path always
	 * ends at "UserGDPRDetails", for example "Account/1/User/2/UserGDPRDetails" for zaid 1 and
	 * zuid 2.
	 */
	public static class UserGDPRDetailsURI extends URI
		{
			UserGDPRDetailsURI(Object  zaid,Object  zuid)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserGDPRDetails"}));
			}
		
			/**
			 * Passes a null resource name and never reads fakeVariable. It is reachable only
			 * through the private factory in Accounts.
			 */
			private UserGDPRDetailsURI(int fakeVariable)
			{
				super("accounts",null);
			}
		
		
			UserGDPRDetailsURI(URI uri)
			{
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public UserGDPRDetailsURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails GET() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User.UserGDPRDetails[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User.UserGDPRDetails[])super.next();
			}
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User.UserGDPRDetails[])super.previous();
			}
		
		
			
			public UserGDPRDetailsURI POST(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new UserGDPRDetailsURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public UserGDPRDetailsURI PUT(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new UserGDPRDetailsURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public UserGDPRDetailsURI POSTONPUT(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new UserGDPRDetailsURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.User.UserGDPRDetails POSTnGET(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails)super.POSTnGET(resource);
			}
		
			@Override
			public UserGDPRDetailsURI setQueryString(String queryStr2) 
			{
				return setQueryString(new UserGDPRDetailsURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to UserGDPRDetailsURIQueryString
			 * in getQueryString valid.
			 */
			@Override
			public UserGDPRDetailsURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public UserGDPRDetailsURI setQueryString(UserGDPRDetailsURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public UserGDPRDetailsURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new UserGDPRDetailsURIQueryString(this));
				}
				return (UserGDPRDetailsURIQueryString)super.getQueryString();
			}
		
			public UserGDPRDetailsURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new UserGDPRDetailsURI(uri);
			}
		
			
			public class UserGDPRDetailsURIQueryString extends QueryString {
		
				UserGDPRDetailsURI uri = null;
		
				public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public UserGDPRDetailsURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public UserGDPRDetailsURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public UserGDPRDetailsURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * All four keys go to the AcpSecretURI constructor unchanged and in this order.
	 */
	public static AcpSecretURI getAcpSecretURI(Object  zaid,Object  zaaid,Object  acp_id,Object  secret_key)
	{
		return new AcpSecretURI(zaid,zaaid,acp_id,secret_key);
	}
	/**
	 * Builds the collection URI with no secret-key segment, so GETS lists the secrets under one
	 * ACP. The keyed constructor is package-private and no factory here calls it.
	 */
	public static AcpSecretURI getAcpSecretURI(Object zaid, Object zaaid, Object acp_id)
		{
		return new AcpSecretURI(zaid, zaaid, acp_id);
		}
	/**
	 * The path is Account/zaid/AppAccount/zaaid/ACP/acp_id/AcpSecret, with a secret key appended
	 * for one item. The pattern here repeats in every URI class below.
	 */
	public static class AcpSecretURI extends URI
		{
		
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id,  Object secret_key)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "ACP", acp_id, "AcpSecret", secret_key}));
			}
			
			
		AcpSecretURI(Object zaid, Object zaaid, Object acp_id)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "ACP", acp_id, "AcpSecret"}));
			}
			
			
		/**
		 * Rewraps a base URI returned by the REST calls, keeping its resource name, query string
		 * and representation. The auth header is not copied, so callers must set it again.
		 */
		AcpSecretURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which turns the value into text and
			// re-parses it into an AcpSecretURIQueryString. Without that, the cast in
			// getQueryString would fail.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public AcpSecretURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.AppAccount.ACP.AcpSecret GET() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret)super.GET();
			}
		
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[])(AccountsProto.Account.AppAccount.ACP.AcpSecret[])super.GETS();
			}
			
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] next() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[])(AccountsProto.Account.AppAccount.ACP.AcpSecret[])super.next();
			}
		public AccountsProto.Account.AppAccount.ACP.AcpSecret[] previous() throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret[])(AccountsProto.Account.AppAccount.ACP.AcpSecret[])super.previous();
			}
		
			/**
			 * The wrapper built from the returned URI starts without credentials. Copying this
			 * URI's auth header lets the result be used for a follow-up call straight away.
			 */
			public AcpSecretURI POST(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AcpSecretURI PUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AcpSecretURI POSTONPUT(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new AcpSecretURI(uri).setAuthHeader(this.getAuthHeader());
			}
		/**
		 * Unlike POST, this returns the stored message rather than a URI, so no rewrap or auth
		 * copy is needed.
		 */
		public AccountsProto.Account.AppAccount.ACP.AcpSecret POSTnGET(AccountsProto.Account.AppAccount.ACP.AcpSecret m) throws ResourceException
			{
			return (AccountsProto.Account.AppAccount.ACP.AcpSecret)super.POSTnGET(m);
			}

		
		public AcpSecretURI setQueryString(String queryStr)
			{
			return setQueryString(new AcpSecretURIQueryString(this, queryStr));
			}
		
		
		/**
		 * Round-trips any QueryString through its text form. The stored value is then always the
		 * typed subclass, whatever kind was passed in.
		 */
		public AcpSecretURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public AcpSecretURI setQueryString(AcpSecretURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check. The cast holds because the overloads in this class
		 * only store AcpSecretURIQueryString.
		 */
		public AcpSecretURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new AcpSecretURIQueryString(this));
				}
			return (AcpSecretURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The new wrapper does not carry over this URI's auth header. Call setAuthHeader on the
		 * result before any request.
		 */
		public AcpSecretURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new AcpSecretURI( uri);
			}
		/**
		 * Query builder bound to one URI. Its setters return this for chaining, and build()
		 * installs the finished query string on that URI.
		 */
		public class AcpSecretURIQueryString extends QueryString
			{
			AcpSecretURI uri = null;
			public AcpSecretURIQueryString(AcpSecretURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public AcpSecretURIQueryString(AcpSecretURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			/**
			 * Returns this typed builder, not the base QueryString, so the chain can still end in
			 * build().
			 */
			public AcpSecretURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public AcpSecretURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			/**
			 * Installs this object on the URI it was built for, which need not be the enclosing
			 * instance, and returns that URI.
			 */
			public AcpSecretURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Preference has no id segment, so each user has one preference resource at
	 * Account/zaid/User/zuid/Preference.
	 */
	public static PreferenceURI getPreferenceURI(Object zaid, Object zuid)
		{
		return new PreferenceURI(zaid, zuid);
		}
	private static PreferenceURI getPreferenceURI(int dummy)
            {
            return new PreferenceURI(dummy);
            }
	/**
	 * Same wrapper pattern as AcpSecretURI, narrowed to AccountsProto.Account.User.Preference.
	 */
	public static class PreferenceURI extends URI
		{
		
		PreferenceURI(Object zaid, Object zuid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "Preference"}));
			}
		private PreferenceURI(int dummy)
                     {
                     super("accounts",null);
                     }
			
		/**
		 * Auth header is not copied here either; POST, PUT and POSTONPUT set it again from the
		 * calling URI.
		 */
		PreferenceURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public PreferenceURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.User.Preference GET() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference)super.GET();
			}
		
		public AccountsProto.Account.User.Preference[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference[])(AccountsProto.Account.User.Preference[])super.GETS();
			}
			
		public AccountsProto.Account.User.Preference[] next() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference[])(AccountsProto.Account.User.Preference[])super.next();
			}
		public AccountsProto.Account.User.Preference[] previous() throws ResourceException
			{
			return (AccountsProto.Account.User.Preference[])(AccountsProto.Account.User.Preference[])super.previous();
			}
		
			/**
			 * The server-side result is rewrapped, then this URI's credentials are reattached.
			 */
			public PreferenceURI POST(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new PreferenceURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public PreferenceURI PUT(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new PreferenceURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public PreferenceURI POSTONPUT(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new PreferenceURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.User.Preference POSTnGET(AccountsProto.Account.User.Preference m) throws ResourceException
			{
			return (AccountsProto.Account.User.Preference)super.POSTnGET(m);
			}

		
		public PreferenceURI setQueryString(String queryStr)
			{
			return setQueryString(new PreferenceURIQueryString(this, queryStr));
			}
		
		
		public PreferenceURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public PreferenceURI setQueryString(PreferenceURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the PreferenceURIQueryString cast valid on first access.
		 */
		public PreferenceURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new PreferenceURIQueryString(this));
				}
			return (PreferenceURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The result has no auth header until one is set.
		 */
		public PreferenceURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new PreferenceURI( uri);
			}
		public class PreferenceURIQueryString extends QueryString
			{
			PreferenceURI uri = null;
			public PreferenceURIQueryString(PreferenceURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public PreferenceURIQueryString(PreferenceURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public PreferenceURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public PreferenceURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public PreferenceURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Item form with vcid, for one verification code of a user.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
		{
		return new UserVerificationCodeURI(zaid, zuid, vcid);
		}
	/**
	 * Collection form without vcid, for listing or creating a user's verification codes.
	 */
	public static UserVerificationCodeURI getUserVerificationCodeURI(Object zaid, Object zuid)
		{
		return new UserVerificationCodeURI(zaid, zuid);
		}
	/**
	 * Path is Account/zaid/User/zuid/UserVerificationCode, with an optional vcid segment.
	 */
	public static class UserVerificationCodeURI extends URI
		{
		
		UserVerificationCodeURI(Object zaid, Object zuid, Object vcid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserVerificationCode", vcid}));
			}
			
			
		UserVerificationCodeURI(Object zaid, Object zuid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserVerificationCode"}));
			}
			
			
		/**
		 * Auth header is not copied; the POST-family methods below reattach it.
		 */
		UserVerificationCodeURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public UserVerificationCodeURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.User.UserVerificationCode GET() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode)super.GET();
			}
		
		public AccountsProto.Account.User.UserVerificationCode[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode[])(AccountsProto.Account.User.UserVerificationCode[])super.GETS();
			}
			
		public AccountsProto.Account.User.UserVerificationCode[] next() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode[])(AccountsProto.Account.User.UserVerificationCode[])super.next();
			}
		public AccountsProto.Account.User.UserVerificationCode[] previous() throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode[])(AccountsProto.Account.User.UserVerificationCode[])super.previous();
			}
		
			/**
			 * Rewraps the returned URI and copies this URI's auth header onto it.
			 */
			public UserVerificationCodeURI POST(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public UserVerificationCodeURI PUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public UserVerificationCodeURI POSTONPUT(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new UserVerificationCodeURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.User.UserVerificationCode POSTnGET(AccountsProto.Account.User.UserVerificationCode m) throws ResourceException
			{
			return (AccountsProto.Account.User.UserVerificationCode)super.POSTnGET(m);
			}

		
		public UserVerificationCodeURI setQueryString(String queryStr)
			{
			return setQueryString(new UserVerificationCodeURIQueryString(this, queryStr));
			}
		
		
		public UserVerificationCodeURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public UserVerificationCodeURI setQueryString(UserVerificationCodeURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the UserVerificationCodeURIQueryString cast valid.
		 */
		public UserVerificationCodeURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new UserVerificationCodeURIQueryString(this));
				}
			return (UserVerificationCodeURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The returned wrapper starts without credentials.
		 */
		public UserVerificationCodeURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new UserVerificationCodeURI( uri);
			}
		public class UserVerificationCodeURIQueryString extends QueryString
			{
			UserVerificationCodeURI uri = null;
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public UserVerificationCodeURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public UserVerificationCodeURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public UserVerificationCodeURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * The second segment is an automation name, not a numeric id; it is placed in the path as
	 * given.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name, Object email_action_id)
		{
		return new EmailActionURI(zaid, automation_name, email_action_id);
		}
	/**
	 * Collection form for listing or creating the email actions of one automation.
	 */
	public static EmailActionURI getEmailActionURI(Object zaid, Object automation_name)
		{
		return new EmailActionURI(zaid, automation_name);
		}
	/**
	 * Path is Account/zaid/Automation/automation_name/EmailAction, with an optional
	 * email_action_id segment.
	 */
	public static class EmailActionURI extends URI
		{
		
		EmailActionURI(Object zaid, Object automation_name, Object email_action_id)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "EmailAction", email_action_id}));
			}
			
			
		EmailActionURI(Object zaid, Object automation_name)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "EmailAction"}));
			}
			
			
		/**
		 * Auth header is not copied; POST, PUT and POSTONPUT reattach it.
		 */
		EmailActionURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public EmailActionURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.Automation.EmailAction GET() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction)super.GET();
			}
		
		public AccountsProto.Account.Automation.EmailAction[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction[])(AccountsProto.Account.Automation.EmailAction[])super.GETS();
			}
			
		public AccountsProto.Account.Automation.EmailAction[] next() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction[])(AccountsProto.Account.Automation.EmailAction[])super.next();
			}
		public AccountsProto.Account.Automation.EmailAction[] previous() throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction[])(AccountsProto.Account.Automation.EmailAction[])super.previous();
			}
		
			/**
			 * Rewraps the returned URI and copies this URI's auth header onto it.
			 */
			public EmailActionURI POST(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new EmailActionURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public EmailActionURI PUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new EmailActionURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public EmailActionURI POSTONPUT(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new EmailActionURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.Automation.EmailAction POSTnGET(AccountsProto.Account.Automation.EmailAction m) throws ResourceException
			{
			return (AccountsProto.Account.Automation.EmailAction)super.POSTnGET(m);
			}

		
		public EmailActionURI setQueryString(String queryStr)
			{
			return setQueryString(new EmailActionURIQueryString(this, queryStr));
			}
		
		
		public EmailActionURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public EmailActionURI setQueryString(EmailActionURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the EmailActionURIQueryString cast valid.
		 */
		public EmailActionURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new EmailActionURIQueryString(this));
				}
			return (EmailActionURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The returned wrapper starts without credentials.
		 */
		public EmailActionURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new EmailActionURI( uri);
			}
		public class EmailActionURIQueryString extends QueryString
			{
			EmailActionURI uri = null;
			public EmailActionURIQueryString(EmailActionURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public EmailActionURIQueryString(EmailActionURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public EmailActionURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public EmailActionURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public EmailActionURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * Item form with password_id, for one app password of a user.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid, Object password_id)
		{
		return new AppPasswordURI(zaid, zuid, password_id);
		}
	/**
	 * Collection form for listing or creating a user's app passwords.
	 */
	public static AppPasswordURI getAppPasswordURI(Object zaid, Object zuid)
		{
		return new AppPasswordURI(zaid, zuid);
		}
	/**
	 * Path is Account/zaid/User/zuid/AppPassword, with an optional password_id segment.
	 */
	public static class AppPasswordURI extends URI
		{
		
		AppPasswordURI(Object zaid, Object zuid, Object password_id)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "AppPassword", password_id}));
			}
			
			
		AppPasswordURI(Object zaid, Object zuid)
			{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "AppPassword"}));
			}
			
			
		/**
		 * Auth header is not copied; the POST-family methods below reattach it.
		 */
		AppPasswordURI(URI uri)
			{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
			}
		public AppPasswordURI setAuthHeader(AuthHeader authHeader)
			{
			super.setAuthHeader(authHeader);
			return this;
			}
		
		public AccountsProto.Account.User.AppPassword GET() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword)super.GET();
			}
		
		public AccountsProto.Account.User.AppPassword[] GETS() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword[])(AccountsProto.Account.User.AppPassword[])super.GETS();
			}
			
		public AccountsProto.Account.User.AppPassword[] next() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword[])(AccountsProto.Account.User.AppPassword[])super.next();
			}
		public AccountsProto.Account.User.AppPassword[] previous() throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword[])(AccountsProto.Account.User.AppPassword[])super.previous();
			}
		
			/**
			 * Rewraps the returned URI and copies this URI's auth header onto it.
			 */
			public AppPasswordURI POST(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			URI uri = super.POST(m);
			return new AppPasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AppPasswordURI PUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			URI uri = super.PUT(m);
			return new AppPasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		
			public AppPasswordURI POSTONPUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			URI uri = super.POSTONPUT(m);
			return new AppPasswordURI(uri).setAuthHeader(this.getAuthHeader());
			}
		public AccountsProto.Account.User.AppPassword POSTnGET(AccountsProto.Account.User.AppPassword m) throws ResourceException
			{
			return (AccountsProto.Account.User.AppPassword)super.POSTnGET(m);
			}

		
		public AppPasswordURI setQueryString(String queryStr)
			{
			return setQueryString(new AppPasswordURIQueryString(this, queryStr));
			}
		
		
		public AppPasswordURI setQueryString(QueryString qs)
			{
			return setQueryString(qs.toString());
			}
		
		
		public AppPasswordURI setQueryString(AppPasswordURIQueryString qs)
			{
			super.setQueryString(qs);
			return this;
			}
			
		/**
		 * Lazy creation keeps the AppPasswordURIQueryString cast valid.
		 */
		public AppPasswordURIQueryString getQueryString()
			{
			if(!hasQueryString())
				{
				setQueryString(new AppPasswordURIQueryString(this));
				}
			return (AppPasswordURIQueryString)super.getQueryString();
			}
			
		
		/**
		 * The returned wrapper starts without credentials.
		 */
		public AppPasswordURI getInstance(String selfUrl)
			{
			URI uri= URI.getInstance(this.getRESTContext(),selfUrl);
			return new AppPasswordURI( uri);
			}
		public class AppPasswordURIQueryString extends QueryString
			{
			AppPasswordURI uri = null;
			public AppPasswordURIQueryString(AppPasswordURI uri)
				{
				super(uri);
				this.uri = uri;
				}
			public AppPasswordURIQueryString(AppPasswordURI uri, String queryStr)
				{
				super(uri, queryStr);
				this.uri = uri;
				}
			
			public AppPasswordURIQueryString setLimit(int startIndex, int noOfResults)
				{
				super.setLimit(startIndex, noOfResults);
				return this;
				}
				
			public AppPasswordURIQueryString setCriteria(Criteria criteria)
				{
				super.setCriteria(criteria);
				return this;
				}
			public AppPasswordURI build()
				{
				return uri.setQueryString(this);
				}
			}
		}
	
	/**
	 * All four values are passed through to the constructor in this order, with token before
	 * base_domain_token.
	 */
	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token,  Object base_domain_token)
		{
		return new UserBaseDomainTokenURI(zaid, zuid, token,base_domain_token);
		}

    /**
     * Only the three-id form is offered here, so the result addresses the UserBaseDomainToken
     * collection under one token, not a single entry.
     */
    public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token) 
    {
        return new UserBaseDomainTokenURI(zaid, zuid, token);
    }
	
	public static class UserBaseDomainTokenURI extends URI  {

		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token, Object base_domain_token) {
			// The path alternates type names and ids in this order: Account, zaid, User, zuid,
			// UserAllDomainsToken, token, UserBaseDomainToken, base_domain_token. Changing the
			// order changes which resource is addressed.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserBaseDomainToken",base_domain_token}));
		}

		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token) {
			// Same path, but it stops at the type name with no trailing id, so it names the
			// collection rather than one item.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserBaseDomainToken"}));
		}
		
		/**
		 * Rewraps an untyped URI under the same unique resource name. The cast picks the
		 * QueryString overload, so the query text is re-parsed into a query string owned by this
		 * new instance. The auth header is not carried over; callers set it themselves.
		 */
		UserBaseDomainTokenURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public UserBaseDomainTokenURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * The cast assumes the base GET returns this resource's proto type. Any other type throws
		 * ClassCastException here.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken)super.GET();
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.GETS();
		}
		
		/**
		 * next and previous return the neighbouring page of the listing as typed arrays. They use
		 * the same cast rule as GETS.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.next();
		}
		
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.previous();
		}
		
		/**
		 * The base call returns a plain URI. It is rewrapped so chained calls stay typed, and this
		 * URI's auth header is copied on because the rewrapping constructor does not set one.
		 */
		public UserBaseDomainTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserBaseDomainTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserBaseDomainTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the resource itself, cast to the proto type, rather than a
		 * URI.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken)super.POSTnGET(m);
		}
				
		public UserBaseDomainTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new UserBaseDomainTokenURIQueryString(this,queryStr));
		}
		
		/**
		 * Goes through the string form so a query string built for any other URI is rebuilt as
		 * this class's typed query string, bound to this instance. Its build() then returns this
		 * URI.
		 */
		public UserBaseDomainTokenURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public UserBaseDomainTokenURI setQueryString(UserBaseDomainTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check. The cast holds as long as the query string was stored
		 * through this class's setters, which all store the typed subclass.
		 */
		public UserBaseDomainTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserBaseDomainTokenURIQueryString(this));
			}
			return (UserBaseDomainTokenURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl against this URI's REST context. The returned wrapper has no auth
		 * header set.
		 */
		public UserBaseDomainTokenURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new UserBaseDomainTokenURI(uri);
		}
				
				
		/**
		 * Fluent query string tied to one owning URI. The setters return this so calls chain, and
		 * build() writes the result back into the owner.
		 */
		public class UserBaseDomainTokenURIQueryString extends QueryString	{

			UserBaseDomainTokenURI uri = null;

			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI owner) {
				super(owner);
				uri = owner;
			}

			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			/**
			 * startIndex and noOfResults are passed to the base unchanged. No range check happens
			 * here.
			 */
			public UserBaseDomainTokenURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public UserBaseDomainTokenURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			/**
			 * Stores this query string on the owner and returns the owner, ending a chain started
			 * from getQueryString().
			 */
			public UserBaseDomainTokenURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With url_action_id the URI addresses one NotifyAction; without it, the collection under the
     * automation.
     */
    public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name, Object url_action_id) 
    {
        return new NotifyActionURI(zaid, automation_name, url_action_id);
    }
	
    public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name) 
    {
        return new NotifyActionURI(zaid, automation_name);
    }
	
	public static class NotifyActionURI extends URI  {

		NotifyActionURI(Object zaid, Object automation_name, Object url_action_id) {
			// Segment order: Account, zaid, Automation, automation_name, NotifyAction, then the
			// optional id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Automation",automation_name,"NotifyAction",url_action_id}));
		}

		NotifyActionURI(Object zaid, Object automation_name) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"Automation",automation_name,"NotifyAction"}));
		}
		
		/**
		 * The query text is re-parsed into a query string owned by this instance. The auth header
		 * is not copied.
		 */
		NotifyActionURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public NotifyActionURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Automation.NotifyAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction)super.GET();
		}
		
		public AccountsProto.Account.Automation.NotifyAction[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[])(AccountsProto.Account.Automation.NotifyAction[])super.GETS();
		}
		
		public AccountsProto.Account.Automation.NotifyAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[])(AccountsProto.Account.Automation.NotifyAction[])super.next();
		}
		
		public AccountsProto.Account.Automation.NotifyAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[])(AccountsProto.Account.Automation.NotifyAction[])super.previous();
		}
		
		/**
		 * Rewrapped and given this URI's auth header, since the wrapping constructor drops it.
		 */
		public NotifyActionURI POST(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POST(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public NotifyActionURI PUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public NotifyActionURI POSTONPUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Automation.NotifyAction POSTnGET(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction)super.POSTnGET(m);
		}
				
		public NotifyActionURI setQueryString(String queryStr)
		{
			return setQueryString(new NotifyActionURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilt from the string form so build() returns this URI.
		 */
		public NotifyActionURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public NotifyActionURI setQueryString(NotifyActionURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates an empty typed query string so chaining never starts from null.
		 */
		public NotifyActionURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new NotifyActionURIQueryString(this));
			}
			return (NotifyActionURIQueryString)super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public NotifyActionURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new NotifyActionURI(uri);
		}
				
				
		public class NotifyActionURIQueryString extends QueryString	{

			NotifyActionURI uri = null;

			public NotifyActionURIQueryString(NotifyActionURI owner) {
				super(owner);
				uri = owner;
			}

			public NotifyActionURIQueryString(NotifyActionURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			public NotifyActionURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public NotifyActionURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			public NotifyActionURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With config_name the URI addresses one configuration; without it, the service's
     * configuration collection.
     */
    public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name, Object config_name) 
    {
        return new AppAccountConfigurationURI(zaid, zaaid, app_name, config_name);
    }
	
    public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name) 
    {
        return new AppAccountConfigurationURI(zaid, zaaid, app_name);
    }
	
	public static class AppAccountConfigurationURI extends URI  {

		AppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name, Object config_name) {
			// Segment order: Account, zaid, AppAccount, zaaid, AppAccountService, app_name,
			// AppAccountConfiguration, then the optional config_name.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AppAccountConfiguration",config_name}));
		}

		AppAccountConfigurationURI(Object zaid, Object zaaid, Object app_name) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AppAccountConfiguration"}));
		}
		
		/**
		 * The query text is re-parsed into a query string owned by this instance. The auth header
		 * is not copied.
		 */
		AppAccountConfigurationURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public AppAccountConfigurationURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration)super.GET();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])super.GETS();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])super.next();
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[])super.previous();
		}
		
		/**
		 * Rewrapped with this URI's auth header, which the wrapping constructor does not carry
		 * over.
		 */
		public AppAccountConfigurationURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountConfigurationURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountConfigurationURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration)super.POSTnGET(m);
		}
				
		public AppAccountConfigurationURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountConfigurationURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilt from the string form so the typed query string is bound to this URI.
		 */
		public AppAccountConfigurationURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public AppAccountConfigurationURI setQueryString(AppAccountConfigurationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountConfigurationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppAccountConfigurationURIQueryString(this));
			}
			return (AppAccountConfigurationURIQueryString)super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public AppAccountConfigurationURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new AppAccountConfigurationURI(uri);
		}
				
				
		public class AppAccountConfigurationURIQueryString extends QueryString	{

			AppAccountConfigurationURI uri = null;

			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI owner) {
				super(owner);
				uri = owner;
			}

			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			public AppAccountConfigurationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public AppAccountConfigurationURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			public AppAccountConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * With mobile the URI addresses one UserMobile entry; without it, all mobiles of the user.
     */
    public static UserMobileURI getUserMobileURI(Object zaid, Object zuid, Object mobile) 
    {
        return new UserMobileURI(zaid, zuid, mobile);
    }
	
    public static UserMobileURI getUserMobileURI(Object zaid, Object zuid) 
    {
        return new UserMobileURI(zaid, zuid);
    }
	
	public static class UserMobileURI extends URI  {

		UserMobileURI(Object zaid, Object zuid, Object mobile) {
			// Segment order: Account, zaid, User, zuid, UserMobile, then the optional mobile id.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMobile",mobile}));
		}

		UserMobileURI(Object zaid, Object zuid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMobile"}));
		}
		
		/**
		 * The query text is re-parsed into a query string owned by this instance. The auth header
		 * is not copied.
		 */
		UserMobileURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		
		}

		public UserMobileURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserMobile GET() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile)super.GET();
		}
		
		public AccountsProto.Account.User.UserMobile[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[])(AccountsProto.Account.User.UserMobile[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserMobile[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[])(AccountsProto.Account.User.UserMobile[])super.next();
		}
		
		public AccountsProto.Account.User.UserMobile[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[])(AccountsProto.Account.User.UserMobile[])super.previous();
		}
		
		/**
		 * Rewrapped with this URI's auth header, which the wrapping constructor does not carry
		 * over.
		 */
		public UserMobileURI POST(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserMobileURI PUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserMobileURI POSTONPUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserMobile POSTnGET(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			return (AccountsProto.Account.User.UserMobile)super.POSTnGET(m);
		}
				
		public UserMobileURI setQueryString(String queryStr)
		{
			return setQueryString(new UserMobileURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilt from the string form so build() returns this URI.
		 */
		public UserMobileURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		public UserMobileURI setQueryString(UserMobileURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserMobileURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserMobileURIQueryString(this));
			}
			return (UserMobileURIQueryString)super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public UserMobileURI getInstance(String selfUrl) {
			URI uri =  URI.getInstance(getRESTContext(),selfUrl);
			return new UserMobileURI(uri);
		}
				
				
		public class UserMobileURIQueryString extends QueryString	{

			UserMobileURI uri = null;

			public UserMobileURIQueryString(UserMobileURI owner) {
				super(owner);
				uri = owner;
			}

			public UserMobileURIQueryString(UserMobileURI owner, String queryStr) {
				super(owner,queryStr);
				uri = owner;
			}
	        
			public UserMobileURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;	
			}
			
			public UserMobileURIQueryString setCriteria(Criteria criteria)	{
				super.setCriteria(criteria);
				return this;
			}
			

			public UserMobileURI build() {
				return uri.setQueryString(this);
			}
		}
	}

    /**
     * Arguments go to the constructor in the same order. The three-argument form leaves out
     * image_name_apl.
     */
    public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name, Object image_name_apl) 
    {
        return new TemplateImageURI(zaid, zaaid, template_name, image_name_apl);
    }
	
    public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name) 
    {
        return new TemplateImageURI(zaid, zaaid, template_name);
    }

	/**
	 * Typed URI for a template image under an app account; each call returns TemplateImageURI or
	 * TemplateImage so callers need no casts.
	 */
	public static class TemplateImageURI extends URI
	{
		/**
		 * Path segments alternate a type name and its key, outermost first: account, app account,
		 * template, then image.
		 */
		TemplateImageURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object template_name, java.lang.Object image_name_apl)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage", image_name_apl}));
		}

		/**
		 * Same path without the trailing image key, so it ends at the "TemplateImage" segment; use
		 * this form for GETS and for POST of a new image.
		 */
		TemplateImageURI(java.lang.Object zaid, java.lang.Object zaaid, java.lang.Object template_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name, "TemplateImage"}));
		}

		/**
		 * Rewraps a plain URI returned by the base class as this typed URI. It copies only the
		 * resource name, query string and representation, not the auth header, so callers must set
		 * that again.
		 */
		TemplateImageURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which rebuilds the value as
			// TemplateImageURIQueryString so the cast in getQueryString holds.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public TemplateImageURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Throws ClassCastException if the base class returns anything other than a TemplateImage.
		 */
		@Override
		public AccountsProto.Account.AppAccount.Template.TemplateImage GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage)super.GET();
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
		 * @param m object 
		 */
		public TemplateImageURI POST(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			// The copy constructor drops the auth header, so it is put back from this URI before
			// returning. Without it, calls on the returned URI would go out with no authorization.
			URI uri = super.POST(m);
			return new TemplateImageURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public TemplateImageURI PUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TemplateImageURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public TemplateImageURI POSTONPUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new TemplateImageURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.AppAccount.Template.TemplateImage POSTnGET(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage)super.POSTnGET(m);
		}
		/**
		 * Parses the string into the typed query string bound to this URI, so it is never stored
		 * as a plain QueryString.
		 */
		@Override
		public TemplateImageURI setQueryString(String queryStr)
		{
			return setQueryString(new TemplateImageURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public TemplateImageURI setQueryString(QueryString qs)
		{
			// Any QueryString subclass is reduced to its text and reparsed; a null argument throws
			// NullPointerException here.
			return setQueryString(qs.toString());
		}

		public TemplateImageURI setQueryString(TemplateImageURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access, so the result is never null and the
		 * cast below cannot fail. Calling this has the side effect of attaching a query string to
		 * the URI.
		 */
		@Override
		public TemplateImageURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TemplateImageURIQueryString(this));
			}
			return (TemplateImageURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a URL against this URI's REST context. The new URI has no auth header of its
		 * own.
		 */
		public TemplateImageURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new TemplateImageURI(uri);
		}
		/**
		 * Query string tied to one TemplateImageURI; setLimit and setCriteria return this type so
		 * calls chain, and build attaches the result back to that URI.
		 */
		public class TemplateImageURIQueryString extends QueryString
		{
			TemplateImageURI uri = null;

			public TemplateImageURIQueryString(
					TemplateImageURI uri) {
				super(uri);
				this.uri = uri;
			}

			public TemplateImageURIQueryString(
					TemplateImageURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public TemplateImageURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public TemplateImageURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public TemplateImageURI build()
			{
				// Installs this query string on the owning URI and returns that URI, not a copy.
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Points to one policy under an auth domain of an account.
	 */
	public static AuthDomainPolicyURI getAuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name, java.lang.Object policy_key)
	{
		return new AuthDomainPolicyURI(zaid, domain_name, policy_key);
	}

	/**
	 * Omits the policy key, so the path ends at "AuthDomainPolicy".
	 */
	public static AuthDomainPolicyURI getAuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name)
	{
		return new AuthDomainPolicyURI(zaid, domain_name);
	}

	/**
	 * Typed URI for auth domain policies; same rules as TemplateImageURI: the copy constructor
	 * drops the auth header, and query strings are always stored as
	 * AuthDomainPolicyURIQueryString.
	 */
	public static class AuthDomainPolicyURI extends URI
	{
		AuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name, java.lang.Object policy_key)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy", policy_key}));
		}

		AuthDomainPolicyURI(java.lang.Object zaid, java.lang.Object domain_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthDomainPolicy"}));
		}

		AuthDomainPolicyURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public AuthDomainPolicyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy GET() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy)super.GET();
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

		/**
		 * @param m object 
		 */
		public AuthDomainPolicyURI POST(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			// Reattaches this URI's auth header, which the copy constructor does not carry over.
			URI uri = super.POST(m);
			return new AuthDomainPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AuthDomainPolicyURI PUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthDomainPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AuthDomainPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthDomainPolicyURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.AuthDomain.AuthDomainPolicy POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainPolicy m) throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthDomainPolicy)super.POSTnGET(m);
		}
		@Override
		public AuthDomainPolicyURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthDomainPolicyURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public AuthDomainPolicyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AuthDomainPolicyURI setQueryString(AuthDomainPolicyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AuthDomainPolicyURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so the cast below is always valid.
			if(!hasQueryString())
			{
				setQueryString(new AuthDomainPolicyURIQueryString(this));
			}
			return (AuthDomainPolicyURIQueryString)super.getQueryString();
		}

		public AuthDomainPolicyURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AuthDomainPolicyURI(uri);
		}
		/**
		 * build returns the owning AuthDomainPolicyURI with this query string set.
		 */
		public class AuthDomainPolicyURIQueryString extends QueryString
		{
			AuthDomainPolicyURI uri = null;

			public AuthDomainPolicyURIQueryString(
					AuthDomainPolicyURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AuthDomainPolicyURIQueryString(
					AuthDomainPolicyURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public AuthDomainPolicyURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AuthDomainPolicyURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AuthDomainPolicyURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Points to one parent group of a group; parent_zgid is the key of the parent entry.
	 */
	public static ParentGroupURI getParentGroupURI(java.lang.Object zaid, java.lang.Object zgid, java.lang.Object parent_zgid)
	{
		return new ParentGroupURI(zaid, zgid, parent_zgid);
	}

	/**
	 * Omits parent_zgid, so the path ends at "ParentGroup".
	 */
	public static ParentGroupURI getParentGroupURI(java.lang.Object zaid, java.lang.Object zgid)
	{
		return new ParentGroupURI(zaid, zgid);
	}

	/**
	 * Typed URI for parent groups of a group; follows the same header and query string rules as
	 * the other URI types here.
	 */
	public static class ParentGroupURI extends URI
	{
		ParentGroupURI(java.lang.Object zaid, java.lang.Object zgid, java.lang.Object parent_zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup", parent_zgid}));
		}

		ParentGroupURI(java.lang.Object zaid, java.lang.Object zgid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "Group", zgid, "ParentGroup"}));
		}

		ParentGroupURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public ParentGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.ParentGroup GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup)super.GET();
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

		/**
		 * @param m object 
		 */
		public ParentGroupURI POST(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			// Reattaches the auth header lost by the copy constructor.
			URI uri = super.POST(m);
			return new ParentGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public ParentGroupURI PUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ParentGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public ParentGroupURI POSTONPUT(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ParentGroupURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.Group.ParentGroup POSTnGET(AccountsProto.Account.Group.ParentGroup m) throws ResourceException
		{
			return (AccountsProto.Account.Group.ParentGroup)super.POSTnGET(m);
		}
		@Override
		public ParentGroupURI setQueryString(String queryStr)
		{
			return setQueryString(new ParentGroupURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public ParentGroupURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ParentGroupURI setQueryString(ParentGroupURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ParentGroupURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so the cast below is always valid.
			if(!hasQueryString())
			{
				setQueryString(new ParentGroupURIQueryString(this));
			}
			return (ParentGroupURIQueryString)super.getQueryString();
		}

		public ParentGroupURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ParentGroupURI(uri);
		}
		public class ParentGroupURIQueryString extends QueryString
		{
			ParentGroupURI uri = null;

			public ParentGroupURIQueryString(
					ParentGroupURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ParentGroupURIQueryString(
					ParentGroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public ParentGroupURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public ParentGroupURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public ParentGroupURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Only one path form exists here: preferences have no key segment of their own, so the path
	 * always ends at "AppAccountPreference".
	 */
	public static AppAccountPreferenceURI getAppAccountPreferenceURI(java.lang.Object zaid, java.lang.Object zaaid)
	{
		return new AppAccountPreferenceURI(zaid, zaaid);
	}


	/**
	 * Private, and reachable only inside this class; it yields a URI whose resource name is null.
	 */
	private static AppAccountPreferenceURI getAppAccountPreferenceURI(int dummy)
	{
		return new AppAccountPreferenceURI(dummy);
	}

	/**
	 * Typed URI for app account preferences; same header and query string rules as the other URI
	 * types here.
	 */
	public static class AppAccountPreferenceURI extends URI
	{
		AppAccountPreferenceURI(java.lang.Object zaid, java.lang.Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountPreference"}));
		}

		// Builds a URI without a resource path; the argument only selects this overload
		private AppAccountPreferenceURI(int dummy)
		{
			super("accounts",null);
		}

		AppAccountPreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * @param authHeader -- authorization header
		 */
		@Override
		public AppAccountPreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountPreference GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference)super.GET();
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

		/**
		 * @param m object 
		 */
		public AppAccountPreferenceURI POST(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			// Reattaches the auth header lost by the copy constructor.
			URI uri = super.POST(m);
			return new AppAccountPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AppAccountPreferenceURI PUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m object 
		 */
		public AppAccountPreferenceURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * @param m Object
		 */
		public AccountsProto.Account.AppAccount.AppAccountPreference POSTnGET(AccountsProto.Account.AppAccount.AppAccountPreference m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountPreference)super.POSTnGET(m);
		}
		@Override
		public AppAccountPreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountPreferenceURIQueryString(this, queryStr));
		}

		/** 
		 * @param qs
		 * @return this
		 */
		@Override
		public AppAccountPreferenceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountPreferenceURI setQueryString(AppAccountPreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountPreferenceURIQueryString getQueryString()
		{
			// Lazily creates the typed query string so the cast below is always valid.
			if(!hasQueryString())
			{
				setQueryString(new AppAccountPreferenceURIQueryString(this));
			}
			return (AppAccountPreferenceURIQueryString)super.getQueryString();
		}

		public AppAccountPreferenceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAccountPreferenceURI(uri);
		}
		public class AppAccountPreferenceURIQueryString extends QueryString
		{
			AppAccountPreferenceURI uri = null;

			public AppAccountPreferenceURIQueryString(
					AppAccountPreferenceURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppAccountPreferenceURIQueryString(
					AppAccountPreferenceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			@Override
			public AppAccountPreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AppAccountPreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AppAccountPreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}

	}

	/**
	 * Points to one sign-in location of a user within an account.
	 */
	public static UserSigninLocationURI getUserSigninLocationURI(java.lang.Object zaid, java.lang.Object zuid, java.lang.Object location)
	{
		return new UserSigninLocationURI(zaid, zuid, location);
	}

	/**
	 * Omits the location key.
	 */
	public static UserSigninLocationURI getUserSigninLocationURI(java.lang.Object zaid, java.lang.Object zuid)
	{
		return new UserSigninLocationURI(zaid, zuid);
	}
    
    /**
     * Typed handle for a user's signin locations under an account. Each request method narrows the
     * base URI result to the UserSigninLocation message type.
     */
    public static class UserSigninLocationURI extends URI
    {
        /**
         * Item path built from the segments Account, zaid, User, zuid, UserSigninLocation,
         * location, combined with '/' separators. The keys go in exactly as given, in this order.
         */
        UserSigninLocationURI(Object zaid,Object zuid, Object location) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation", location}));
        }
        
        /**
         * Collection path without the location key, used to list through GETS or to create through
         * POST.
         */
        UserSigninLocationURI(Object zaid,Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation"}));
        }
        
        /**
         * Rewraps a generic URI. Only the resource name, query string and representation carry
         * over; the auth header does not, so callers copy it themselves.
         */
        UserSigninLocationURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            // The cast picks the QueryString overload, which re-parses the text into this class's
            // own query string type. getQueryString relies on that type for its cast.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserSigninLocationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * Throws ClassCastException if the base call returns anything other than a
         * UserSigninLocation.
         */
        public AccountsProto.Account.User.UserSigninLocation GET() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation) super.GET();
        }
        /**
         * An array cast succeeds only when the array the base call creates has UserSigninLocation
         * as its runtime component type. An Object[] holding such elements would still throw
         * ClassCastException.
         */
        public AccountsProto.Account.User.UserSigninLocation[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation[]) (AccountsProto.Account.User.UserSigninLocation[]) super.GETS();
        }
        
        /**
         * The same array-type rule as GETS applies to the page returned here.
         */
        public AccountsProto.Account.User.UserSigninLocation[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation[]) (AccountsProto.Account.User.UserSigninLocation[]) super.next();
        }
        
        public AccountsProto.Account.User.UserSigninLocation[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation[]) (AccountsProto.Account.User.UserSigninLocation[]) super.previous();
        }
        
        /**
         * The base result is rewrapped and given this URI's auth header, so follow-up calls on it
         * go out with the same credentials.
         */
        public UserSigninLocationURI POST(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserSigninLocationURI PUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserSigninLocationURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Returns the stored message, not a URI.
         */
        public AccountsProto.Account.User.UserSigninLocation POSTnGET(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation) super.POSTnGET(m);
        }
        
        /**
         * Every path that sets a query string ends with a UserSigninLocationURIQueryString bound
         * to this URI. The cast in getQueryString depends on this.
         */
        public UserSigninLocationURI setQueryString(String queryStr)
        {
            return setQueryString(new UserSigninLocationURIQueryString(this,queryStr));
        }
        
        /**
         * Goes through toString, so a query string bound to another URI is copied as text rather
         * than shared.
         */
        public UserSigninLocationURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserSigninLocationURI setQueryString(UserSigninLocationURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        /**
         * Creates an empty query string on first use, so callers can chain setLimit or setCriteria
         * directly. Changes made through the returned object already apply to this URI.
         */
        public UserSigninLocationURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserSigninLocationURIQueryString(this));
            }
            return (UserSigninLocationURIQueryString) super.getQueryString();
        }
        
        /**
         * Unlike the results of POST, PUT and POSTONPUT, this URI gets no auth header. Set one
         * before sending requests.
         */
        public UserSigninLocationURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserSigninLocationURI(uri);
        }
        
        /**
         * Non-static inner class, so each instance needs an enclosing URI. build() writes to the
         * uri passed to the constructor.
         */
        public  class  UserSigninLocationURIQueryString extends QueryString {
            
            UserSigninLocationURI uri = null;
            public UserSigninLocationURIQueryString(UserSigninLocationURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserSigninLocationURIQueryString(UserSigninLocationURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            /**
             * Overridden only to return this type, which keeps a chain typed up to build().
             */
            public UserSigninLocationURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserSigninLocationURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Attaches this query string to its URI and returns that URI. For example,
             * getQueryString().setLimit(0, 10).build() yields a URI that is ready to use.
             */
            public UserSigninLocationURI build() {
                return uri.setQueryString(this);
            }  
        }
    }
    
    /**
     * The constructors are package-private, so code outside this package gets these URIs through
     * the static factories. This three-key form addresses one UserDomain.
     */
    public static UserDomainURI getUserDomainURI(Object zaid,Object domain_name, Object zuid)
    {
        return new UserDomainURI(zaid,domain_name, zuid);
    }
    
    /**
     * The two-key form addresses the UserDomain collection of one auth domain.
     */
    public static UserDomainURI getUserDomainURI(Object zaid,Object domain_name)
    {
        return new UserDomainURI(zaid,domain_name);
    }
    
    /**
     * Same pattern as UserSigninLocationURI, typed to AuthDomain.UserDomain. The path runs
     * Account, zaid, AuthDomain, domain_name, UserDomain, then zuid when one is given.
     */
    public static class UserDomainURI extends URI
    {
        UserDomainURI(Object zaid,Object domain_name, Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "UserDomain", zuid}));
        }
        
        UserDomainURI(Object zaid,Object domain_name) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "UserDomain"}));
        }
        
        /**
         * The auth header is not copied here either.
         */
        UserDomainURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserDomainURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain GET() throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain) super.GET();
        }
        public AccountsProto.Account.AuthDomain.UserDomain[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is UserDomain[].
            return (AccountsProto.Account.AuthDomain.UserDomain[]) (AccountsProto.Account.AuthDomain.UserDomain[]) super.GETS();
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain[] next() throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain[]) (AccountsProto.Account.AuthDomain.UserDomain[]) super.next();
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain[]) (AccountsProto.Account.AuthDomain.UserDomain[]) super.previous();
        }
        
        /**
         * The result gets this URI's auth header, as in PUT and POSTONPUT.
         */
        public UserDomainURI POST(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserDomainURI PUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserDomainURI POSTONPUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain POSTnGET(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain) super.POSTnGET(m);
        }
        
        public UserDomainURI setQueryString(String queryStr)
        {
            return setQueryString(new UserDomainURIQueryString(this,queryStr));
        }
        
        /**
         * Re-parses the text so the cast to UserDomainURIQueryString in getQueryString holds.
         */
        public UserDomainURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserDomainURI setQueryString(UserDomainURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        /**
         * Lazily creates an empty query string bound to this URI.
         */
        public UserDomainURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserDomainURIQueryString(this));
            }
            return (UserDomainURIQueryString) super.getQueryString();
        }
        
        /**
         * No auth header is set on the returned URI.
         */
        public UserDomainURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserDomainURI(uri);
        }
        
        public  class  UserDomainURIQueryString extends QueryString {
            
            UserDomainURI uri = null;
            public UserDomainURIQueryString(UserDomainURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserDomainURIQueryString(UserDomainURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public UserDomainURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserDomainURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the URI this query string was created for, with this query string attached.
             */
            public UserDomainURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Three-key form that addresses one authorized IP entry of a user.
     */
    public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid,Object zuid, Object from_ip)
    {
        return new UserAuthorizedIpURI(zaid,zuid, from_ip);
    }
    
    /**
     * Two-key form that addresses the user's whole UserAuthorizedIp collection.
     */
    public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid,Object zuid)
    {
        return new UserAuthorizedIpURI(zaid,zuid);
    }
    
    /**
     * Same pattern, typed to User.UserAuthorizedIp. The path runs Account, zaid, User, zuid,
     * UserAuthorizedIp, then from_ip when one is given.
     */
    public static class UserAuthorizedIpURI extends URI
    {
        UserAuthorizedIpURI(Object zaid,Object zuid, Object from_ip) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp", from_ip}));
        }
        
        UserAuthorizedIpURI(Object zaid,Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp"}));
        }
        
        /**
         * Carries over the resource name, query string and representation, but not the auth
         * header.
         */
        UserAuthorizedIpURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserAuthorizedIpURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp GET() throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp) super.GET();
        }
        public AccountsProto.Account.User.UserAuthorizedIp[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is UserAuthorizedIp[].
            return (AccountsProto.Account.User.UserAuthorizedIp[]) (AccountsProto.Account.User.UserAuthorizedIp[]) super.GETS();
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp[]) (AccountsProto.Account.User.UserAuthorizedIp[]) super.next();
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp[]) (AccountsProto.Account.User.UserAuthorizedIp[]) super.previous();
        }
        
        /**
         * The rewrapped result gets this URI's auth header.
         */
        public UserAuthorizedIpURI POST(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
        {
            URI uri = super.POST(m);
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
        
        public AccountsProto.Account.User.UserAuthorizedIp POSTnGET(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp) super.POSTnGET(m);
        }
        
        public UserAuthorizedIpURI setQueryString(String queryStr)
        {
            return setQueryString(new UserAuthorizedIpURIQueryString(this,queryStr));
        }
        
        /**
         * Goes through text so that only UserAuthorizedIpURIQueryString instances are ever stored.
         */
        public UserAuthorizedIpURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserAuthorizedIpURI setQueryString(UserAuthorizedIpURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        public UserAuthorizedIpURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserAuthorizedIpURIQueryString(this));
            }
            return (UserAuthorizedIpURIQueryString) super.getQueryString();
        }
        
        /**
         * The returned URI has no auth header.
         */
        public UserAuthorizedIpURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserAuthorizedIpURI(uri);
        }
        
        public  class  UserAuthorizedIpURIQueryString extends QueryString {
            
            UserAuthorizedIpURI uri = null;
            public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public UserAuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserAuthorizedIpURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the bound URI with this query string attached.
             */
            public UserAuthorizedIpURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Three-key form that addresses one device of a user by device_token.
     */
    public static UserDeviceURI getUserDeviceURI(Object zaid,Object zuid, Object device_token)
    {
        return new UserDeviceURI(zaid,zuid, device_token);
    }
    
    /**
     * Two-key form that addresses the user's UserDevice collection.
     */
    public static UserDeviceURI getUserDeviceURI(Object zaid,Object zuid)
    {
        return new UserDeviceURI(zaid,zuid);
    }
    
    /**
     * Same pattern, typed to User.UserDevice. The path runs Account, zaid, User, zuid, UserDevice,
     * then device_token when one is given.
     */
    public static class UserDeviceURI extends URI
    {
        UserDeviceURI(Object zaid,Object zuid, Object device_token) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice", device_token}));
        }
        
        UserDeviceURI(Object zaid,Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice"}));
        }
        
        /**
         * The auth header is not carried over by this rewrap.
         */
        UserDeviceURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserDeviceURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.User.UserDevice GET() throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice) super.GET();
        }
        public AccountsProto.Account.User.UserDevice[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is UserDevice[].
            return (AccountsProto.Account.User.UserDevice[]) (AccountsProto.Account.User.UserDevice[]) super.GETS();
        }
        
        public AccountsProto.Account.User.UserDevice[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice[]) (AccountsProto.Account.User.UserDevice[]) super.next();
        }
        
        public AccountsProto.Account.User.UserDevice[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice[]) (AccountsProto.Account.User.UserDevice[]) super.previous();
        }
        
        /**
         * The rewrapped result gets this URI's auth header.
         */
        public UserDeviceURI POST(AccountsProto.Account.User.UserDevice m) throws ResourceException
        {
            URI uri = super.POST(m);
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
            return (AccountsProto.Account.User.UserDevice) super.POSTnGET(m);
        }
        
        public UserDeviceURI setQueryString(String queryStr)
        {
            return setQueryString(new UserDeviceURIQueryString(this,queryStr));
        }
        
        /**
         * Re-parses the text so the cast to UserDeviceURIQueryString in getQueryString holds.
         */
        public UserDeviceURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserDeviceURI setQueryString(UserDeviceURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        public UserDeviceURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserDeviceURIQueryString(this));
            }
            return (UserDeviceURIQueryString) super.getQueryString();
        }
        
        /**
         * The returned URI has no auth header.
         */
        public UserDeviceURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserDeviceURI(uri);
        }
        
        public  class  UserDeviceURIQueryString extends QueryString {
            
            UserDeviceURI uri = null;
            public UserDeviceURIQueryString(UserDeviceURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserDeviceURIQueryString(UserDeviceURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public UserDeviceURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserDeviceURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the bound URI with this query string attached.
             */
            public UserDeviceURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Three-key form in which resource_type is the last path key under TagItem.
     */
    public static TagItemURI getTagItemURI(Object zaid,Object tag_name, Object resource_type)
    {
        return new TagItemURI(zaid,tag_name, resource_type);
    }
    
    /**
     * Two-key form that addresses all TagItem entries of one tag.
     */
    public static TagItemURI getTagItemURI(Object zaid,Object tag_name)
    {
        return new TagItemURI(zaid,tag_name);
    }
    
    /**
     * Same pattern, typed to Tag.TagItem. The path runs Account, zaid, Tag, tag_name, TagItem,
     * then resource_type when one is given.
     */
    public static class TagItemURI extends URI
    {
        TagItemURI(Object zaid,Object tag_name, Object resource_type) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem", resource_type}));
        }
        
        TagItemURI(Object zaid,Object tag_name) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem"}));
        }
        
        /**
         * The auth header is not carried over by this rewrap.
         */
        TagItemURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public TagItemURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.Tag.TagItem GET() throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem) super.GET();
        }
        public AccountsProto.Account.Tag.TagItem[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is TagItem[].
            return (AccountsProto.Account.Tag.TagItem[]) (AccountsProto.Account.Tag.TagItem[]) super.GETS();
        }
        
        public AccountsProto.Account.Tag.TagItem[] next() throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem[]) (AccountsProto.Account.Tag.TagItem[]) super.next();
        }
        
        public AccountsProto.Account.Tag.TagItem[] previous() throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem[]) (AccountsProto.Account.Tag.TagItem[]) super.previous();
        }
        
        /**
         * The rewrapped result gets this URI's auth header.
         */
        public TagItemURI POST(AccountsProto.Account.Tag.TagItem m) throws ResourceException
        {
            URI uri = super.POST(m);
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
            return (AccountsProto.Account.Tag.TagItem) super.POSTnGET(m);
        }
        
        public TagItemURI setQueryString(String queryStr)
        {
            return setQueryString(new TagItemURIQueryString(this,queryStr));
        }
        
        /**
         * Goes through text so that only TagItemURIQueryString instances are ever stored.
         */
        public TagItemURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public TagItemURI setQueryString(TagItemURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        public TagItemURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new TagItemURIQueryString(this));
            }
            return (TagItemURIQueryString) super.getQueryString();
        }
        
        /**
         * The returned URI has no auth header.
         */
        public TagItemURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new TagItemURI(uri);
        }
        
        public  class  TagItemURIQueryString extends QueryString {
            
            TagItemURI uri = null;
            public TagItemURIQueryString(TagItemURI uri) {
                super(uri);
                this.uri = uri;
            }
            public TagItemURIQueryString(TagItemURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public TagItemURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public TagItemURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the bound URI with this query string attached.
             */
            public TagItemURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Passes the three keys to the constructor in the order given.
     */
    public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid,Object zaaid, Object zid)
    {
        return new DeprecatedAppAccountMemberURI(zaid,zaaid, zid);
    }

  public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid,Object zaaid)
  {
    return new DeprecatedAppAccountMemberURI(zaid,zaaid);
  }

  /**
   * Typed URI for AppAccountMember records under an account's app account. The other URI classes
   * in this file follow the same pattern and differ only in path and message type.
   */
  public static class DeprecatedAppAccountMemberURI extends URI
  {
    /**
     * Path to one member, with segments in this order:
     * Account/{zaid}/AppAccount/{zaaid}/AppAccountMember/{zid}. This constructor is
     * package-private, and the static factory above exposes only the collection form.
     */
    DeprecatedAppAccountMemberURI(Object zaid,Object zaaid,Object zid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountMember",zid}));
    }
    /**
     * Collection path ending at AppAccountMember, with no member key.
     */
    DeprecatedAppAccountMemberURI(Object zaid,Object zaaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountMember"}));
    }
    DeprecatedAppAccountMemberURI(URI m)
    {
      // The service name is always "accounts", whatever m holds. Only m's resource name, query
      // string and representation are carried over.
      super("accounts", m.getUniqueResourceName());
      // The cast selects the QueryString overload, so the copied query string is re-parsed and
      // bound to the new URI rather than shared with m. When m is itself one of these typed URIs,
      // its getQueryString first attaches an empty query string to m.
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public DeprecatedAppAccountMemberURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember GET() throws ResourceException 
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember)super.GET();
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember[] GETS() throws ResourceException
    {
      // The cast requires the base call to return an array whose runtime element type is
      // AppAccountMember. The repeated cast adds nothing.
      return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember[] next() throws ResourceException
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[]) super.next();
    }
    @Override
    public AccountsProto.Account.AppAccount.AppAccountMember[] previous() throws ResourceException
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember[])(AccountsProto.Account.AppAccount.AppAccountMember[]) super.previous();
    }
    public DeprecatedAppAccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      URI uri  = super.POST(object);
      // The copy built from the base result starts without credentials, so this URI's auth header
      // is set on it. Follow-up calls on the returned URI then use the same header.
      return (new DeprecatedAppAccountMemberURI(uri)).setAuthHeader(getAuthHeader());
    }
    public DeprecatedAppAccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new DeprecatedAppAccountMemberURI(uri)).setAuthHeader(getAuthHeader());
    }
    public DeprecatedAppAccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new DeprecatedAppAccountMemberURI(uri)).setAuthHeader(getAuthHeader());
    }
    /**
     * Returns the base call's result typed as an AppAccountMember, rather than a URI as POST does.
     */
    public AccountsProto.Account.AppAccount.AppAccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountMember object) throws ResourceException
    {
      return (AccountsProto.Account.AppAccount.AppAccountMember)super.POSTnGET(object);
    }

    public DeprecatedAppAccountMemberURI setQueryString(String queryString) 
    {
        // Parses the text into a query string bound to this URI. Because the argument is the typed
        // class, the typed overload below stores it, so there is no recursion.
        return setQueryString((new DeprecatedAppAccountMemberURIQueryString(this,queryString)));
    }
    public DeprecatedAppAccountMemberURI setQueryString(QueryString queryString) 
    {
        // Any QueryString, including one built for another URI, is turned back into text and
        // re-parsed into this class's typed query string, bound to this URI. A typed instance
        // whose static type is QueryString also takes this round trip, because the overload is
        // picked at compile time.
        return setQueryString(queryString.toString());
    }
    public DeprecatedAppAccountMemberURI setQueryString(DeprecatedAppAccountMemberURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public DeprecatedAppAccountMemberURIQueryString getQueryString() 
    {
        // Lazily attaches an empty typed query string so callers can chain setLimit and
        // setCriteria on the result. Calling this getter therefore changes the URI's state.
        if(!hasQueryString())
        {
          setQueryString(new DeprecatedAppAccountMemberURIQueryString(this));
        }
        // Every setQueryString overload in this class ends in the typed one, and this cast relies
        // on that. A query string stored on the base URI by other means would not be of this type.
        return (DeprecatedAppAccountMemberURIQueryString)super.getQueryString();
    }
    public DeprecatedAppAccountMemberURI getInstance(String uniqueurl) {
        // The unique URL is resolved in this URI's REST context. No auth header is carried over
        // here, unlike the URIs returned by POST, PUT and POSTONPUT.
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new DeprecatedAppAccountMemberURI(uri);
    }

    /**
     * This is a non-static inner class, so each instance also keeps a reference to the enclosing
     * URI. The uri field is the one passed to the constructor, and build attaches the query string
     * there.
     */
    public class DeprecatedAppAccountMemberURIQueryString extends QueryString {
      DeprecatedAppAccountMemberURI uri = null;
      public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public DeprecatedAppAccountMemberURIQueryString(DeprecatedAppAccountMemberURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      /**
       * Returns this so that limit and criteria can be chained before build.
       */
      public DeprecatedAppAccountMemberURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public DeprecatedAppAccountMemberURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public DeprecatedAppAccountMemberURI build() {
        // Attaches this query string to the URI it was created for and returns that URI, which
        // ends the builder chain.
        return uri.setQueryString(this);
      }
    }
  }

  public static AuthDomainURI getAuthDomainURI(Object zaid,Object domain_name)
  {
    return new AuthDomainURI(zaid,domain_name);
  }

  /**
   * Collection form, which takes only the account key and no domain name.
   */
  public static AuthDomainURI getAuthDomainURI(Object zaid)
  {
    return new AuthDomainURI(zaid);
  }

  /**
   * Same pattern as DeprecatedAppAccountMemberURI, for Account/{zaid}/AuthDomain/{domain_name}.
   */
  public static class AuthDomainURI extends URI
  {
    AuthDomainURI(Object zaid,Object domain_name)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name}));
    }
    AuthDomainURI(Object zaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"AuthDomain"}));
    }
    AuthDomainURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public AuthDomainURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.AuthDomain GET() throws ResourceException 
    {
      return (AccountsProto.Account.AuthDomain)super.GET();
    }
    @Override
    public AccountsProto.Account.AuthDomain[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.AuthDomain[] next() throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[]) super.next();
    }
    @Override
    public AccountsProto.Account.AuthDomain[] previous() throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[]) super.previous();
    }
    public AuthDomainURI POST(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new AuthDomainURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AuthDomainURI PUT(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new AuthDomainURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AuthDomainURI POSTONPUT(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new AuthDomainURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.AuthDomain POSTnGET(AccountsProto.Account.AuthDomain object) throws ResourceException
    {
      return (AccountsProto.Account.AuthDomain)super.POSTnGET(object);
    }

    public AuthDomainURI setQueryString(String queryString) 
    {
        return setQueryString((new AuthDomainURIQueryString(this,queryString)));
    }
    public AuthDomainURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public AuthDomainURI setQueryString(AuthDomainURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public AuthDomainURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new AuthDomainURIQueryString(this));
        }
        return (AuthDomainURIQueryString)super.getQueryString();
    }
    public AuthDomainURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new AuthDomainURI(uri);
    }

    public class AuthDomainURIQueryString extends QueryString {
      AuthDomainURI uri = null;
      public AuthDomainURIQueryString(AuthDomainURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public AuthDomainURIQueryString(AuthDomainURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public AuthDomainURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public AuthDomainURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public AuthDomainURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  public static TagURI getTagURI(Object zaid,Object tag_name)
  {
    return new TagURI(zaid,tag_name);
  }

  public static TagURI getTagURI(Object zaid)
  {
    return new TagURI(zaid);
  }

  /**
   * Same pattern, for Account/{zaid}/Tag/{tag_name}.
   */
  public static class TagURI extends URI
  {
    TagURI(Object zaid,Object tag_name)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Tag",tag_name}));
    }
    TagURI(Object zaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Tag"}));
    }
    TagURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public TagURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.Tag GET() throws ResourceException 
    {
      return (AccountsProto.Account.Tag)super.GET();
    }
    @Override
    public AccountsProto.Account.Tag[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.Tag[] next() throws ResourceException
    {
      return (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[]) super.next();
    }
    @Override
    public AccountsProto.Account.Tag[] previous() throws ResourceException
    {
      return (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[]) super.previous();
    }
    public TagURI POST(AccountsProto.Account.Tag object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new TagURI(uri)).setAuthHeader(getAuthHeader());
    }
    public TagURI PUT(AccountsProto.Account.Tag object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new TagURI(uri)).setAuthHeader(getAuthHeader());
    }
    public TagURI POSTONPUT(AccountsProto.Account.Tag object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new TagURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.Tag POSTnGET(AccountsProto.Account.Tag object) throws ResourceException
    {
      return (AccountsProto.Account.Tag)super.POSTnGET(object);
    }

    public TagURI setQueryString(String queryString) 
    {
        return setQueryString((new TagURIQueryString(this,queryString)));
    }
    public TagURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public TagURI setQueryString(TagURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public TagURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new TagURIQueryString(this));
        }
        return (TagURIQueryString)super.getQueryString();
    }
    public TagURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new TagURI(uri);
    }

    public class TagURIQueryString extends QueryString {
      TagURI uri = null;
      public TagURIQueryString(TagURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public TagURIQueryString(TagURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public TagURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public TagURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public TagURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  public static UserSecretKeyURI getUserSecretKeyURI(Object zaid,Object zuid,Object token_id)
  {
    return new UserSecretKeyURI(zaid,zuid,token_id);
  }

  /**
   * Without token_id this addresses every key of one user, not of the whole account.
   */
  public static UserSecretKeyURI getUserSecretKeyURI(Object zaid,Object zuid)
  {
    return new UserSecretKeyURI(zaid,zuid);
  }

  /**
   * Same pattern, nested two levels deep: Account/{zaid}/User/{zuid}/UserSecretKey/{token_id}.
   */
  public static class UserSecretKeyURI extends URI
  {
    UserSecretKeyURI(Object zaid,Object zuid,Object token_id)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"UserSecretKey",token_id}));
    }
    UserSecretKeyURI(Object zaid,Object zuid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"UserSecretKey"}));
    }
    UserSecretKeyURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public UserSecretKeyURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey GET() throws ResourceException 
    {
      return (AccountsProto.Account.User.UserSecretKey)super.GET();
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey[] next() throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[]) super.next();
    }
    @Override
    public AccountsProto.Account.User.UserSecretKey[] previous() throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[]) super.previous();
    }
    public UserSecretKeyURI POST(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new UserSecretKeyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public UserSecretKeyURI PUT(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new UserSecretKeyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public UserSecretKeyURI POSTONPUT(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new UserSecretKeyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.User.UserSecretKey POSTnGET(AccountsProto.Account.User.UserSecretKey object) throws ResourceException
    {
      return (AccountsProto.Account.User.UserSecretKey)super.POSTnGET(object);
    }

    public UserSecretKeyURI setQueryString(String queryString) 
    {
        return setQueryString((new UserSecretKeyURIQueryString(this,queryString)));
    }
    public UserSecretKeyURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public UserSecretKeyURI setQueryString(UserSecretKeyURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public UserSecretKeyURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new UserSecretKeyURIQueryString(this));
        }
        return (UserSecretKeyURIQueryString)super.getQueryString();
    }
    public UserSecretKeyURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new UserSecretKeyURI(uri);
    }

    public class UserSecretKeyURIQueryString extends QueryString {
      UserSecretKeyURI uri = null;
      public UserSecretKeyURIQueryString(UserSecretKeyURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public UserSecretKeyURIQueryString(UserSecretKeyURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public UserSecretKeyURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public UserSecretKeyURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public UserSecretKeyURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  public static PolicyURI getPolicyURI(Object zaid,Object policy_key)
  {
    return new PolicyURI(zaid,policy_key);
  }

  public static PolicyURI getPolicyURI(Object zaid)
  {
    return new PolicyURI(zaid);
  }

  /**
   * Same pattern, for Account/{zaid}/Policy/{policy_key}.
   */
  public static class PolicyURI extends URI
  {
    PolicyURI(Object zaid,Object policy_key)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Policy",policy_key}));
    }
    PolicyURI(Object zaid)
    {
        super("accounts", combine('/',new Object[]{"Account",zaid,"Policy"}));
    }
    PolicyURI(URI m)
    {
      super("accounts", m.getUniqueResourceName());
      setQueryString((QueryString)m.getQueryString());
      setRepresentation(m.getRepresentation());
    }

    public PolicyURI setAuthHeader(AuthHeader ah)
    {
      super.setAuthHeader(ah);
      return this;
    }
    @Override
    public AccountsProto.Account.Policy GET() throws ResourceException 
    {
      return (AccountsProto.Account.Policy)super.GET();
    }
    @Override
    public AccountsProto.Account.Policy[] GETS() throws ResourceException
    {
      return (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[]) super.GETS();
    }
    @Override
    public AccountsProto.Account.Policy[] next() throws ResourceException
    {
      return (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[]) super.next();
    }
    @Override
    public AccountsProto.Account.Policy[] previous() throws ResourceException
    {
      return (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[]) super.previous();
    }
    public PolicyURI POST(AccountsProto.Account.Policy object) throws ResourceException
    {
      URI uri  = super.POST(object);
      return (new PolicyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public PolicyURI PUT(AccountsProto.Account.Policy object) throws ResourceException
    {
      URI uri  = super.PUT(object);
      return (new PolicyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public PolicyURI POSTONPUT(AccountsProto.Account.Policy object) throws ResourceException
    {
      URI uri  = super.POSTONPUT(object);
      return (new PolicyURI(uri)).setAuthHeader(getAuthHeader());
    }
    public AccountsProto.Account.Policy POSTnGET(AccountsProto.Account.Policy object) throws ResourceException
    {
      return (AccountsProto.Account.Policy)super.POSTnGET(object);
    }

    public PolicyURI setQueryString(String queryString) 
    {
        return setQueryString((new PolicyURIQueryString(this,queryString)));
    }
    public PolicyURI setQueryString(QueryString queryString) 
    {
        return setQueryString(queryString.toString());
    }
    public PolicyURI setQueryString(PolicyURIQueryString queryString) 
    {
        super.setQueryString(queryString);
        return this;
    }
    public PolicyURIQueryString getQueryString() 
    {
        if(!hasQueryString())
        {
          setQueryString(new PolicyURIQueryString(this));
        }
        return (PolicyURIQueryString)super.getQueryString();
    }
    public PolicyURI getInstance(String uniqueurl) {
        URI uri = URI.getInstance(getRESTContext(), uniqueurl);
        return new PolicyURI(uri);
    }

    public class PolicyURIQueryString extends QueryString {
      PolicyURI uri = null;
      public PolicyURIQueryString(PolicyURI uri) 
      {
        super(uri);
        this.uri = uri;
      }
      public PolicyURIQueryString(PolicyURI uri,String qs) {
        super(uri,qs);
        this.uri = uri;
      }
      public PolicyURIQueryString setLimit(int startindex,int count) 
      {
        super.setLimit(startindex, count);
        return this;
      }
      public PolicyURIQueryString setCriteria(Criteria c) 
      {
        super.setCriteria(c);
        return this;
      }
      public PolicyURI build() {
        return uri.setQueryString(this);
      }
    }
  }

  /**
   * Single-app form keyed by app_id. The one-argument overload below takes only zaid.
   */
  public static SAMLAppURI getSAMLAppURI(Object zaid,Object app_id)
  {
    return new SAMLAppURI(zaid,app_id);
  }

  public static SAMLAppURI getSAMLAppURI(Object zaid)
  {
    return new SAMLAppURI(zaid);
  }

    /**
         * GETURI = Account/{zaid}/SAMLApp/{app_id}
         * GETSURI = Account/{zaid}/SAMLApp
         *
         */
        public static class SAMLAppURI extends URI {
            SAMLAppURI(Object zaid, Object app_id) {
                // With zaid 5 and app_id 7 this gives Account/5/SAMLApp/7, the GETURI form in the
                // class comment.
                super("accounts", combine('/', new Object[] { "Account", zaid, "SAMLApp", app_id}));
            }

            SAMLAppURI(Object zaid) {
                // Without an id the path is the collection, for example Account/5/SAMLApp, the
                // GETSURI form.
                super("accounts", combine('/', new Object[] { "Account", zaid, "SAMLApp"}));
            }

            /**
             * Rewraps a plain URI, such as the one a POST or PUT response yields or one parsed
             * from a self URL, as a SAMLAppURI. The cast picks the QueryString overload, which
             * re-parses the text into a SAMLAppURIQueryString bound to this object, so the cast in
             * getQueryString later holds.
             */
            SAMLAppURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                // The representation is carried over, but the auth header is not.
                setRepresentation(uri.getRepresentation());
            }

            /**
             * Overridden only to narrow the return type so calls chain without casts.
             */
            @Override
            public SAMLAppURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.SAMLApp GET() throws ResourceException {
                // The cast holds only if the base returns a SAMLApp message for this path. Any
                // other type surfaces as ClassCastException, not ResourceException.
                return (AccountsProto.Account.SAMLApp)super.GET();
            }

            @Override
            public AccountsProto.Account.SAMLApp[] GETS() throws ResourceException {
                // An array cast needs the runtime array type to be SAMLApp[]. An Object[] holding
                // SAMLApp elements would still fail here.
                return (AccountsProto.Account.SAMLApp[])super.GETS();
            }

            @Override
            public AccountsProto.Account.SAMLApp[] next() throws ResourceException {
                // The same array-type rule applies to every page.
                return (AccountsProto.Account.SAMLApp[])super.next();
            }

            @Override
            public AccountsProto.Account.SAMLApp[] previous() throws ResourceException {
                return (AccountsProto.Account.SAMLApp[])super.previous();
            }

            /**
             * The result is a new object built from the response URI and starts without an auth
             * header. The header is copied explicitly so follow-up calls on the returned URI carry
             * the same credentials.
             */
            public SAMLAppURI POST(AccountsProto.Account.SAMLApp m) throws ResourceException {
                URI uri = super.POST(m);
                return new SAMLAppURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public SAMLAppURI PUT(AccountsProto.Account.SAMLApp m) throws ResourceException {
                URI uri = super.PUT(m);
                return new SAMLAppURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public SAMLAppURI POSTONPUT(AccountsProto.Account.SAMLApp m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new SAMLAppURI(uri).setAuthHeader(this.getAuthHeader());
            }

            /**
             * Returns the message itself rather than a URI, so there is no header to copy.
             */
            public AccountsProto.Account.SAMLApp POSTnGET(AccountsProto.Account.SAMLApp m) throws ResourceException {
                return (AccountsProto.Account.SAMLApp)super.POSTnGET(m);
            }

            @Override
            public SAMLAppURI setQueryString(String queryStr) {
                // Every string is wrapped in the typed query string bound to this URI, so the
                // stored query string is always a SAMLAppURIQueryString.
                return setQueryString(new SAMLAppURIQueryString(this, queryStr));
            }
            @Override
            public SAMLAppURI setQueryString(QueryString qs) {
                // Round-tripping through text rebinds a query string that belongs to another URI
                // or has an untyped class. Storing it directly would leave a foreign type in
                // place, and getQueryString would then throw ClassCastException.
                return setQueryString(qs.toString());
            }
            /**
             * All the other setQueryString overloads end here, and this is the only one that
             * reaches the base setter.
             */
            public SAMLAppURI setQueryString(SAMLAppURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public SAMLAppURIQueryString getQueryString() {
                // An empty query string is created on first access, so this never returns null.
                // Chains like getQueryString().setLimit(0, 10).build() therefore work on a fresh
                // URI.
                if(!hasQueryString())
                {
                    setQueryString(new SAMLAppURIQueryString(this));
                }
                return (SAMLAppURIQueryString)super.getQueryString();
            }


            /**
             * Parses selfUrl against this URI's REST context. Unlike POST and PUT, the result does
             * not get this object's auth header, so set one before issuing requests with it.
             */
            public SAMLAppURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new SAMLAppURI(uri);
            }

        
            /**
             * Each instance keeps the URI it was made for. build writes this query string back
             * onto that same URI and returns it, so a chain of setters ends as a configured URI.
             */
            public  class SAMLAppURIQueryString extends QueryString {
                SAMLAppURI uri = null;
                public SAMLAppURIQueryString(SAMLAppURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public SAMLAppURIQueryString(SAMLAppURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public SAMLAppURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public SAMLAppURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public SAMLAppURI build() {
                    // Returns the URI this query string was created with, not a copy.
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * The four-argument form addresses one scope. With zaid 1, zuid 2, client_zid 3 and scope_id 4 the
 * path is Account/1/User/2/OAuthAccessGrant/3/OAuthAccessGrantScopes/4.
 */
public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid,Object scope_id)
        {
            return new OAuthAccessGrantScopesURI (zaid, zuid,client_zid, scope_id);
        }

        /**
         * Omitting scope_id gives the collection path, used for listing scopes of one grant.
         */
        public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid)
        {
            return new OAuthAccessGrantScopesURI (zaid, zuid,client_zid);
        }
        /**
         * GETURI = Account/{zaid}/User/{zuid}/OAuthAccessGrant/{client_zid}/OAuthAccessGrantScopes/{scope_id}
         * GETSURI = Account/{zaid}/User/{zuid}/OAuthAccessGrant/{client_zid}/OAuthAccessGrantScopes
         *
         */
        public static class OAuthAccessGrantScopesURI extends URI {
            OAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid,Object scope_id) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "OAuthAccessGrantScopes", scope_id}));
            }

            OAuthAccessGrantScopesURI(Object zaid, Object zuid, Object client_zid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "OAuthAccessGrantScopes"}));
            }

            /**
             * Rewrapping works as in SAMLAppURI: the query string is re-parsed into the typed
             * class bound to this object.
             */
            OAuthAccessGrantScopesURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                setRepresentation(uri.getRepresentation());
            }

            @Override
            public OAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes GET() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.GET();
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] GETS() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.GETS();
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] next() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.next();
            }

            @Override
            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] previous() throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.previous();
            }

            public OAuthAccessGrantScopesURI POST(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                URI uri = super.POST(m);
                // The auth header is copied because the rebuilt URI starts without one.
                return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public OAuthAccessGrantScopesURI PUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                URI uri = super.PUT(m);
                return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public OAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException {
                return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.POSTnGET(m);
            }

            @Override
            public OAuthAccessGrantScopesURI setQueryString(String queryStr) {
                return setQueryString(new OAuthAccessGrantScopesURIQueryString(this, queryStr));
            }
            @Override
            public OAuthAccessGrantScopesURI setQueryString(QueryString qs) {
                // Going through text keeps the stored query string an
                // OAuthAccessGrantScopesURIQueryString, which the cast in getQueryString depends
                // on.
                return setQueryString(qs.toString());
            }
            public OAuthAccessGrantScopesURI setQueryString(OAuthAccessGrantScopesURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public OAuthAccessGrantScopesURIQueryString getQueryString() {
                // Created lazily so callers never get null.
                if(!hasQueryString())
                {
                    setQueryString(new OAuthAccessGrantScopesURIQueryString(this));
                }
                return (OAuthAccessGrantScopesURIQueryString)super.getQueryString();
            }


            /**
             * The auth header is not carried over to the parsed URI.
             */
            public OAuthAccessGrantScopesURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new OAuthAccessGrantScopesURI(uri);
            }

        
            /**
             * build returns the OAuthAccessGrantScopesURI this query string was created for.
             */
            public  class OAuthAccessGrantScopesURIQueryString extends QueryString {
                OAuthAccessGrantScopesURI uri = null;
                public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public OAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public OAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public OAuthAccessGrantScopesURI build() {
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * template_name is a path segment. With zaid 1, zaaid 2 and template_name x the path is
 * Account/1/AppAccount/2/Template/x.
 */
public static TemplateURI getTemplateURI(Object zaid, Object zaaid, Object template_name)
        {
            return new TemplateURI (zaid, zaaid, template_name);
        }

        /**
         * Without template_name the path is the collection of templates under one app account.
         */
        public static TemplateURI getTemplateURI(Object zaid, Object zaaid)
        {
            return new TemplateURI (zaid, zaaid);
        }
        /**
         * GETURI = Account/{zaid}/AppAccount/{zaaid}/Template/{template_name}
         * GETSURI = Account/{zaid}/AppAccount/{zaaid}/Template
         *
         */
        public static class TemplateURI extends URI {
            TemplateURI(Object zaid, Object zaaid, Object template_name) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "Template", template_name}));
            }

            TemplateURI(Object zaid, Object zaaid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "Template"}));
            }

            /**
             * The query string is re-parsed into a TemplateURIQueryString bound to this object.
             * The auth header is not copied here.
             */
            TemplateURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                setRepresentation(uri.getRepresentation());
            }

            @Override
            public TemplateURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.AppAccount.Template GET() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template)super.GET();
            }

            @Override
            public AccountsProto.Account.AppAccount.Template[] GETS() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template[])super.GETS();
            }

            @Override
            public AccountsProto.Account.AppAccount.Template[] next() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template[])super.next();
            }

            @Override
            public AccountsProto.Account.AppAccount.Template[] previous() throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template[])super.previous();
            }

            public TemplateURI POST(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                URI uri = super.POST(m);
                // The auth header is copied onto the rebuilt URI so follow-up calls keep it.
                return new TemplateURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public TemplateURI PUT(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                URI uri = super.PUT(m);
                return new TemplateURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public TemplateURI POSTONPUT(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new TemplateURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public AccountsProto.Account.AppAccount.Template POSTnGET(AccountsProto.Account.AppAccount.Template m) throws ResourceException {
                return (AccountsProto.Account.AppAccount.Template)super.POSTnGET(m);
            }

            @Override
            public TemplateURI setQueryString(String queryStr) {
                return setQueryString(new TemplateURIQueryString(this, queryStr));
            }
            @Override
            public TemplateURI setQueryString(QueryString qs) {
                // Conversion to text rebinds any QueryString to this URI's typed class.
                return setQueryString(qs.toString());
            }
            public TemplateURI setQueryString(TemplateURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public TemplateURIQueryString getQueryString() {
                // Created empty on first access so the cast below always succeeds.
                if(!hasQueryString())
                {
                    setQueryString(new TemplateURIQueryString(this));
                }
                return (TemplateURIQueryString)super.getQueryString();
            }


            /**
             * The result has no auth header from this object.
             */
            public TemplateURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new TemplateURI(uri);
            }

        
            public  class TemplateURIQueryString extends QueryString {
                TemplateURI uri = null;
                public TemplateURIQueryString(TemplateURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public TemplateURIQueryString(TemplateURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public TemplateURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public TemplateURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public TemplateURI build() {
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * zhid selects one hierarchy. With zaid 1 and zhid 9 the path is Account/1/Hierarchy/9.
 */
public static HierarchyURI getHierarchyURI(Object zaid, Object zhid)
        {
            return new HierarchyURI (zaid, zhid);
        }

        /**
         * Without zhid the path is the collection of hierarchies for the account.
         */
        public static HierarchyURI getHierarchyURI(Object zaid)
        {
            return new HierarchyURI (zaid);
        }
        /**
         * GETURI = Account/{zaid}/Hierarchy/{zhid}
         * GETSURI = Account/{zaid}/Hierarchy
         *
         */
        public static class HierarchyURI extends URI {
            HierarchyURI(Object zaid, Object zhid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "Hierarchy", zhid}));
            }

            HierarchyURI(Object zaid) {
                super("accounts", combine('/', new Object[] { "Account", zaid, "Hierarchy"}));
            }

            /**
             * Rewraps a plain URI and rebinds its query string to a HierarchyURIQueryString.
             */
            HierarchyURI(URI uri) {
                super("accounts", uri.getUniqueResourceName());
                setQueryString((QueryString)uri.getQueryString());
                setRepresentation(uri.getRepresentation());
            }

            @Override
            public HierarchyURI setAuthHeader(AuthHeader authHeader) {
                super.setAuthHeader(authHeader);
                return this;
            }

            @Override
            public AccountsProto.Account.Hierarchy GET() throws ResourceException {
                return (AccountsProto.Account.Hierarchy)super.GET();
            }

            @Override
            public AccountsProto.Account.Hierarchy[] GETS() throws ResourceException {
                return (AccountsProto.Account.Hierarchy[])super.GETS();
            }

            @Override
            public AccountsProto.Account.Hierarchy[] next() throws ResourceException {
                return (AccountsProto.Account.Hierarchy[])super.next();
            }

            @Override
            public AccountsProto.Account.Hierarchy[] previous() throws ResourceException {
                return (AccountsProto.Account.Hierarchy[])super.previous();
            }

            public HierarchyURI POST(AccountsProto.Account.Hierarchy m) throws ResourceException {
                URI uri = super.POST(m);
                // The header is copied for the same reason as in the other POST methods.
                return new HierarchyURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public HierarchyURI PUT(AccountsProto.Account.Hierarchy m) throws ResourceException {
                URI uri = super.PUT(m);
                return new HierarchyURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public HierarchyURI POSTONPUT(AccountsProto.Account.Hierarchy m) throws ResourceException {
                URI uri = super.POSTONPUT(m);
                return new HierarchyURI(uri).setAuthHeader(this.getAuthHeader());
            }

            public AccountsProto.Account.Hierarchy POSTnGET(AccountsProto.Account.Hierarchy m) throws ResourceException {
                return (AccountsProto.Account.Hierarchy)super.POSTnGET(m);
            }

            @Override
            public HierarchyURI setQueryString(String queryStr) {
                return setQueryString(new HierarchyURIQueryString(this, queryStr));
            }
            @Override
            public HierarchyURI setQueryString(QueryString qs) {
                // Conversion to text keeps the stored type HierarchyURIQueryString.
                return setQueryString(qs.toString());
            }
            public HierarchyURI setQueryString(HierarchyURIQueryString qs) {
                super.setQueryString(qs);
                return this;
            }

            @Override
            public HierarchyURIQueryString getQueryString() {
                // Created empty on first access so the cast below always succeeds.
                if(!hasQueryString())
                {
                    setQueryString(new HierarchyURIQueryString(this));
                }
                return (HierarchyURIQueryString)super.getQueryString();
            }


            /**
             * The auth header is not copied to the returned URI.
             */
            public HierarchyURI getInstance (String selfUrl){
                URI uri = URI.getInstance(getRESTContext(), selfUrl);
                return new HierarchyURI(uri);
            }

        
            public  class HierarchyURIQueryString extends QueryString {
                HierarchyURI uri = null;
                public HierarchyURIQueryString(HierarchyURI uri) {
                    super(uri);
                    this.uri = uri;
                }

                public HierarchyURIQueryString(HierarchyURI uri, String queryStr) {
                    super(uri, queryStr);
                    this.uri = uri;
                }

                @Override
                public HierarchyURIQueryString setLimit(int startIndex, int noOfResults) {
                    super.setLimit(startIndex, noOfResults);
                    return this;
                }

                @Override
                public HierarchyURIQueryString setCriteria(Criteria criteria) {
                    super.setCriteria(criteria);
                    return this;
                }
        
                @Override
                public HierarchyURI build() {
                    return uri.setQueryString(this);
                }
            }



        }
/**
 * The three-argument form addresses one app by app_client_zid.
 */
public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid, Object zuid, Object app_client_zid)
        {
            return new UserOAuthAppsURI (zaid, zuid, app_client_zid);
        }

        /**
         * Omitting app_client_zid addresses the collection under the user.
         */
        public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid, Object zuid)
        {
            return new UserOAuthAppsURI (zaid, zuid);
        }
	/**
	 * URI handler for the UserOAuthApps resource of one user in one account. Each request method
	 * casts the base result to the matching proto type, so a result of any other type fails with
	 * ClassCastException.
	 */
	public static class UserOAuthAppsURI extends URI
	{
		/**
		 * Path segments, in order: Account, zaid, User, zuid, UserOAuthApps, app_client_zid. This
		 * form names a single app entry.
		 */
		UserOAuthAppsURI(Object zaid,Object zuid, Object app_client_zid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserOAuthApps", app_client_zid));
		}
		
		/**
		 * The same path without the app id, naming the user's UserOAuthApps as a whole.
		 */
		UserOAuthAppsURI(Object zaid,Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserOAuthApps"));
		}
		
		UserOAuthAppsURI(URI uri)
		{
			// Only the resource name, query string and representation come from the source. The
			// auth header does not, so a handler built here has none until one is set.
			super("accounts", uri.getUniqueResourceName());
			// The cast makes Java pick the setQueryString(QueryString) overload. That overload
			// re-parses the text into a UserOAuthAppsURIQueryString bound to this new handler
			// rather than to the source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserOAuthAppsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserOAuthApps GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps)super.GET();
		}
		
		public AccountsProto.Account.User.UserOAuthApps[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserOAuthApps[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.next();
		}
		
		public AccountsProto.Account.User.UserOAuthApps[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.previous();
		}
		
		public UserOAuthAppsURI POST(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The handler for the URI returned by POST is given this handler's auth header,
			// because the copying constructor leaves it unset. PUT and POSTONPUT do the same.
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserOAuthAppsURI PUT(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserOAuthAppsURI POSTONPUT(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserOAuthApps POSTnGET(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException
		{
			// Unlike POST, this returns the resource itself rather than a handler for it.
			return (AccountsProto.Account.User.UserOAuthApps)super.POSTnGET(m);
		}
		
		public UserOAuthAppsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserOAuthAppsURIQueryString(this, queryStr));
		}
	
		public UserOAuthAppsURI setQueryString(QueryString qs)
		{
			// Going through the string form turns any QueryString into the typed subclass, which
			// keeps the cast in getQueryString valid. A null argument fails here with
			// NullPointerException.
			return setQueryString(qs.toString());
		}
		
		public UserOAuthAppsURI setQueryString(UserOAuthAppsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserOAuthAppsURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access. Callers therefore never
			// receive null, and the cast below always sees the typed subclass, since every setter
			// stores one.
			if(!hasQueryString())
			{
				setQueryString(new UserOAuthAppsURIQueryString(this));
			}
			return (UserOAuthAppsURIQueryString)super.getQueryString();
		}
		
		public UserOAuthAppsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			// The handler returned here gets no auth header from this one, unlike the handlers
			// returned by POST and PUT.
			return new UserOAuthAppsURI(uri);
		}
		
		public class UserOAuthAppsURIQueryString extends QueryString
		{
			/**
			 * The handler this query string belongs to; build() writes the query string back into
			 * it.
			 */
			UserOAuthAppsURI uri = null;
			
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI source)
			{
				super(source);
				uri = source;
			}
			
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			/**
			 * Returns this so that limit and criteria can be chained before build().
			 */
			public UserOAuthAppsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public UserOAuthAppsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public UserOAuthAppsURI build()
			{
				// Stores this query string on the handler it was created for and returns that
				// handler. This allows chaining such as getQueryString().setLimit(0, 10).build().
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.UserLocationURI} for the given account and user.
     * @return The {@link Accounts.UserLocationURI} uri handler object
     */
	public static UserLocationURI getUserLocationURI(Object zaid,Object zuid)
	{
		return new UserLocationURI(zaid,zuid);
	}
	
	/**
     * Gets uri handler of {@link Accounts.UserLocationURI} for the given account.
     * @return The {@link Accounts.UserLocationURI} uri handler object
     */
	public static UserLocationURI getUserLocationURI(Object zaid)
	{
		return new UserLocationURI(zaid);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * UserLocation<br>
	 *
	 */
	public static class UserLocationURI extends URI
	{
		/**
		 * Path segments, in order: Account, zaid, User, zuid, UserLocation.
		 */
		UserLocationURI(Object zaid,Object zuid)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserLocation"));
		}
		
		UserLocationURI(Object zaid)
		{
			// Unlike the two-argument form, no user id goes between "User" and "UserLocation".
			// This handler addresses the location resource on the account's user path without
			// naming a user.
			super("accounts", combine('/', "Account", zaid, "User", "UserLocation"));
		}
		
		UserLocationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is a
			// UserLocationURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserLocationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.User.UserLocation GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation)super.GET();
		}
		
		public AccountsProto.Account.User.UserLocation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation[])(AccountsProto.Account.User.UserLocation[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserLocation[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation[])(AccountsProto.Account.User.UserLocation[])super.next();
		}
		
		public AccountsProto.Account.User.UserLocation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation[])(AccountsProto.Account.User.UserLocation[])super.previous();
		}
		
		public UserLocationURI POST(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserLocationURI PUT(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserLocationURI POSTONPUT(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserLocation POSTnGET(AccountsProto.Account.User.UserLocation m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserLocation)super.POSTnGET(m);
		}
		
		public UserLocationURI setQueryString(String queryStr)
		{
			return setQueryString(new UserLocationURIQueryString(this, queryStr));
		}
	
		public UserLocationURI setQueryString(QueryString qs)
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
			// Lazily creating the typed query string keeps the cast below valid.
			if(!hasQueryString())
			{
				setQueryString(new UserLocationURIQueryString(this));
			}
			return (UserLocationURIQueryString)super.getQueryString();
		}
		
		public UserLocationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserLocationURI(uri);
		}
		
		public class UserLocationURIQueryString extends QueryString
		{
			UserLocationURI uri = null;
			
			public UserLocationURIQueryString(UserLocationURI source)
			{
				super(source);
				uri = source;
			}
			
			public UserLocationURIQueryString(UserLocationURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public UserLocationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public UserLocationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public UserLocationURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.GroupLogoURI} for the given account and group.
     * @return The {@link Accounts.GroupLogoURI} uri handler object
     */
	public static GroupLogoURI getGroupLogoURI(Object zaid,Object zgid)
	{
		return new GroupLogoURI(zaid,zgid);
	}
	
	/**
     * Gets a {@link Accounts.GroupLogoURI} uri handler without a resource name.
     * @return The {@link Accounts.GroupLogoURI} uri handler object
     */
	private static GroupLogoURI getGroupLogoURI(int i)
	{
		// The argument is ignored. It only selects the private constructor that builds a handler
		// without a resource name.
		return new GroupLogoURI(i);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * GroupLogo<br>
	 *
	 */
	public static class GroupLogoURI extends URI
	{
		GroupLogoURI(Object zaid,Object zgid)
		{
			// Path segments, in order: Account, zaid, Group, zgid, GroupLogo.
			super("accounts", combine('/', "Account", zaid, "Group", zgid, "GroupLogo"));
		}
	
		private GroupLogoURI(int i)
		{
			// Passes a null resource name, so this handler names no resource. The int argument
			// only selects this overload and is never read.
			super("accounts", null);
		}
		
		GroupLogoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is a
			// GroupLogoURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public GroupLogoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Group.GroupLogo GET() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo)super.GET();
		}
		
		public AccountsProto.Account.Group.GroupLogo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo[])(AccountsProto.Account.Group.GroupLogo[])super.GETS();
		}
		
		public AccountsProto.Account.Group.GroupLogo[] next() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo[])(AccountsProto.Account.Group.GroupLogo[])super.next();
		}
		
		public AccountsProto.Account.Group.GroupLogo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo[])(AccountsProto.Account.Group.GroupLogo[])super.previous();
		}
		
		public GroupLogoURI POST(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new GroupLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupLogoURI PUT(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new GroupLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public GroupLogoURI POSTONPUT(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new GroupLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Group.GroupLogo POSTnGET(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupLogo)super.POSTnGET(m);
		}
		
		public GroupLogoURI setQueryString(String queryStr)
		{
			return setQueryString(new GroupLogoURIQueryString(this, queryStr));
		}
	
		public GroupLogoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public GroupLogoURI setQueryString(GroupLogoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public GroupLogoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupLogoURIQueryString(this));
			}
			return (GroupLogoURIQueryString)super.getQueryString();
		}
		
		public GroupLogoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new GroupLogoURI(uri);
		}
		
		public class GroupLogoURIQueryString extends QueryString
		{
			GroupLogoURI uri = null;
			
			public GroupLogoURIQueryString(GroupLogoURI source)
			{
				super(source);
				uri = source;
			}
			
			public GroupLogoURIQueryString(GroupLogoURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public GroupLogoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public GroupLogoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public GroupLogoURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.InvitationURI} for the given account and email id.
     * @return The {@link Accounts.InvitationURI} uri handler object
     */
	public static InvitationURI getInvitationURI(Object zaid,Object email_id)
	{
		return new InvitationURI(zaid,email_id);
	}
	
	/**
     * Gets uri handler of {@link Accounts.InvitationURI} for the given account.
     * @return The {@link Accounts.InvitationURI} uri handler object
     */
	public static InvitationURI getInvitationURI(Object zaid)
	{
		return new InvitationURI(zaid);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * Invitation<br>
	 *
	 */
	public static class InvitationURI extends URI
	{
		InvitationURI(Object zaid,Object email_id)
		{
			// The email id is used directly as the last path segment after "Invitation".
			super("accounts", combine('/', "Account", zaid, "Invitation", email_id));
		}
		
		InvitationURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "Invitation"));
		}
		
		InvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is an
			// InvitationURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public InvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.Invitation GET() throws ResourceException
		{
			return (AccountsProto.Account.Invitation)super.GET();
		}
		
		public AccountsProto.Account.Invitation[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Invitation[])(AccountsProto.Account.Invitation[])super.GETS();
		}
		
		public AccountsProto.Account.Invitation[] next() throws ResourceException
		{
			return (AccountsProto.Account.Invitation[])(AccountsProto.Account.Invitation[])super.next();
		}
		
		public AccountsProto.Account.Invitation[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Invitation[])(AccountsProto.Account.Invitation[])super.previous();
		}
		
		public InvitationURI POST(AccountsProto.Account.Invitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public InvitationURI PUT(AccountsProto.Account.Invitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public InvitationURI POSTONPUT(AccountsProto.Account.Invitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new InvitationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.Invitation POSTnGET(AccountsProto.Account.Invitation m) throws ResourceException
		{
			return (AccountsProto.Account.Invitation)super.POSTnGET(m);
		}
		
		public InvitationURI setQueryString(String queryStr)
		{
			return setQueryString(new InvitationURIQueryString(this, queryStr));
		}
	
		public InvitationURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public InvitationURI setQueryString(InvitationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public InvitationURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new InvitationURIQueryString(this));
			}
			return (InvitationURIQueryString)super.getQueryString();
		}
		
		public InvitationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new InvitationURI(uri);
		}
		
		public class InvitationURIQueryString extends QueryString
		{
			InvitationURI uri = null;
			
			public InvitationURIQueryString(InvitationURI source)
			{
				super(source);
				uri = source;
			}
			
			public InvitationURIQueryString(InvitationURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public InvitationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public InvitationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public InvitationURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.CustomFieldsURI} for the given account and custom field id.
     * @return The {@link Accounts.CustomFieldsURI} uri handler object
     */
	public static CustomFieldsURI getCustomFieldsURI(Object zaid,Object custom_field_id)
	{
		return new CustomFieldsURI(zaid,custom_field_id);
	}
	
	/**
     * Gets uri handler of {@link Accounts.CustomFieldsURI} for the given account.
     * @return The {@link Accounts.CustomFieldsURI} uri handler object
     */
	public static CustomFieldsURI getCustomFieldsURI(Object zaid)
	{
		return new CustomFieldsURI(zaid);
	}
	
	/**
	 * URI handler of {@link Accounts}.It contains methods to operate following resources:<br>
	 * CustomFields<br>
	 *
	 */
	public static class CustomFieldsURI extends URI
	{
		CustomFieldsURI(Object zaid,Object custom_field_id)
		{
			// The custom field id is used directly as the last path segment after "CustomFields".
			super("accounts", combine('/', "Account", zaid, "CustomFields", custom_field_id));
		}
		
		CustomFieldsURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "CustomFields"));
		}
		
		CustomFieldsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the re-parsing overload, so the stored query string is a
			// CustomFieldsURIQueryString tied to this handler.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public CustomFieldsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Account.CustomFields GET() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields)super.GET();
		}
		
		public AccountsProto.Account.CustomFields[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields[])(AccountsProto.Account.CustomFields[])super.GETS();
		}
		
		public AccountsProto.Account.CustomFields[] next() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields[])(AccountsProto.Account.CustomFields[])super.next();
		}
		
		public AccountsProto.Account.CustomFields[] previous() throws ResourceException
		{
			return (AccountsProto.Account.CustomFields[])(AccountsProto.Account.CustomFields[])super.previous();
		}
		
		public CustomFieldsURI POST(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The new handler inherits this one's auth header, because the copying constructor
			// does not carry it.
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public CustomFieldsURI PUT(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public CustomFieldsURI POSTONPUT(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.CustomFields POSTnGET(AccountsProto.Account.CustomFields m) throws ResourceException
		{
			return (AccountsProto.Account.CustomFields)super.POSTnGET(m);
		}
		
		public CustomFieldsURI setQueryString(String queryStr)
		{
			return setQueryString(new CustomFieldsURIQueryString(this, queryStr));
		}
	
		public CustomFieldsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public CustomFieldsURI setQueryString(CustomFieldsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public CustomFieldsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CustomFieldsURIQueryString(this));
			}
			return (CustomFieldsURIQueryString)super.getQueryString();
		}
		
		public CustomFieldsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new CustomFieldsURI(uri);
		}
		
		public class CustomFieldsURIQueryString extends QueryString
		{
			CustomFieldsURI uri = null;
			
			public CustomFieldsURIQueryString(CustomFieldsURI source)
			{
				super(source);
				uri = source;
			}
			
			public CustomFieldsURIQueryString(CustomFieldsURI source, String queryStr)
			{
				super(source, queryStr);
				uri = source;
			}
			
			public CustomFieldsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public CustomFieldsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public CustomFieldsURI build()
			{
				// Writes this query string back into its handler and returns that handler for
				// further calls.
				return uri.setQueryString(this);
			}
		}
		
	}
	
    /**
     * Gets uri handler of {@link Accounts.AccountConfigurationURI} for the given account and configuration name.
     * @return The {@link Accounts.AccountConfigurationURI} uri handler object
     */
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid,Object config_name)
	{
		return new AccountConfigurationURI(zaid,config_name);
	}
	
	/**
     * Gets uri handler of {@link Accounts.AccountConfigurationURI} for the given account.
     * @return The {@link Accounts.AccountConfigurationURI} uri handler object
     */
	public static AccountConfigurationURI getAccountConfigurationURI(Object zaid)
	{
		return new AccountConfigurationURI(zaid);
	}
	public static class AccountConfigurationURI extends URI
	{
		AccountConfigurationURI(Object zaid,Object config_name)
		{
			// Path segments in order; zaid 42 and config_name "theme" give Account, 42,
			// AccountConfiguration, theme, combined with '/'.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AccountConfiguration",config_name}));
		}

		AccountConfigurationURI(Object zaid)
		{
			// Same path without the trailing config name.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AccountConfiguration"}));
		}

		AccountConfigurationURI(URI uri) {
			// Only the resource name is taken from the source; the service name is always
			// "accounts".
			super("accounts",uri.getUniqueResourceName());
			// The cast to QueryString picks the overload that flattens to text and rewraps it, so
			// the copy gets its own AccountConfigurationURIQueryString whose build() returns this
			// new URI rather than the source.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AccountConfiguration GET() throws ResourceException {
			// The cast narrows the base result; a body of another type fails here with
			// ClassCastException.
			return (AccountsProto.Account.AccountConfiguration)super.GET();
		}

		@Override
		public AccountsProto.Account.AccountConfiguration[] GETS() throws ResourceException {
			// The base array must have this element type at runtime for the cast to succeed. The
			// same rule holds for next and previous.
			return (AccountsProto.Account.AccountConfiguration[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AccountConfiguration[])super.next();
		}

		@Override
		public AccountsProto.Account.AccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AccountConfiguration[])super.previous();
		}

		public AccountConfigurationURI POST(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			URI uri = super.POST(body);
			// The base call yields a plain URI. Wrapping it restores the typed API and copies this
			// URI's auth header, so calls on the returned URI use the same credentials.
			return new AccountConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountConfigurationURI PUT(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new AccountConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountConfigurationURI POSTONPUT(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new AccountConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns a body rather than a URI, so no auth header or query string is carried forward.
		 */
		public AccountsProto.Account.AccountConfiguration POSTnGET(AccountsProto.Account.AccountConfiguration body) throws ResourceException
		{
			return (AccountsProto.Account.AccountConfiguration)super.POSTnGET(body);
		}

		@Override
		public AccountConfigurationURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountConfigurationURIQueryString(this,queryStr));
		}

		@Override
		public AccountConfigurationURI setQueryString(QueryString qs)
		{
			// Any QueryString, including one bound to another URI, is turned into text and
			// reparsed here. Only what survives toString carries over, and the result is always
			// owned by this URI.
			return setQueryString(qs.toString());
		}

		/**
		 * Stores the typed query string without the text round trip. An argument whose static type
		 * is plain QueryString goes to the overload above instead.
		 */
		public AccountConfigurationURI setQueryString(AccountConfigurationURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountConfigurationURIQueryString getQueryString()
		{
			// Created on first access so a chain like
			// getQueryString().setLimit(...).setCriteria(...).build() works on a URI that never
			// had a query string. The empty one stays installed afterwards.
			if(!hasQueryString())
			{
				setQueryString(new AccountConfigurationURIQueryString(this));
			}
			return (AccountConfigurationURIQueryString)super.getQueryString();
		}

		public AccountConfigurationURI getInstance(String selfUrl)
		{
			// The self URL is resolved against this URI's REST context. The new wrapper copies
			// only query string and representation; no auth header is set on it.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new AccountConfigurationURI(uri);
		}

		/**
		 * Non-static inner class, so each instance also holds the enclosing URI that created it.
		 */
		public class AccountConfigurationURIQueryString extends QueryString
		{
			/**
			 * The owner is kept so build() can return it typed as AccountConfigurationURI.
			 */
			AccountConfigurationURI uri = null;
			public AccountConfigurationURIQueryString(AccountConfigurationURI owner)
			{
				super(owner);
				uri=owner;
			}

			public AccountConfigurationURIQueryString(AccountConfigurationURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public AccountConfigurationURIQueryString setLimit(int startIndex,int noOfResults)
			{
				// Returns the typed query string so a chain keeps access to build().
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public AccountConfigurationURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountConfigurationURI build()
			{
				// Installs this query string on the owner given at construction and returns that
				// owner, which ends a builder chain on the URI.
				return uri.setQueryString(this);
			}

		};

	}
	/**
	 * The constructors are package-private, so code outside this package gets instances through
	 * these factories.
	 */
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid,Object zuid,Object mobile_screen_name) {
		return new MobileScreenNameURI(zaid,zuid,mobile_screen_name);
	}

	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid,Object zuid) {
		return new MobileScreenNameURI(zaid,zuid);
	}

	public static class MobileScreenNameURI extends URI
	{
		MobileScreenNameURI(Object zaid,Object zuid,Object mobile_screen_name)
		{
			// Path is Account, zaid, User, zuid, MobileScreenName, mobile_screen_name; the
			// two-argument form stops at MobileScreenName.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"MobileScreenName",mobile_screen_name}));
		}

		MobileScreenNameURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"MobileScreenName"}));
		}

		MobileScreenNameURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// Same rebinding as in AccountConfigurationURI: the cast routes through the text
			// overload so the copied query string is owned by this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public MobileScreenNameURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName GET() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName)super.GET();
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName[] next() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName[])super.next();
		}

		@Override
		public AccountsProto.Account.User.MobileScreenName[] previous() throws ResourceException {
			return (AccountsProto.Account.User.MobileScreenName[])super.previous();
		}

		public MobileScreenNameURI POST(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new MobileScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public MobileScreenNameURI PUT(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new MobileScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public MobileScreenNameURI POSTONPUT(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new MobileScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.MobileScreenName POSTnGET(AccountsProto.Account.User.MobileScreenName body) throws ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName)super.POSTnGET(body);
		}

		@Override
		public MobileScreenNameURI setQueryString(String queryStr)
		{
			return setQueryString(new MobileScreenNameURIQueryString(this,queryStr));
		}

		@Override
		public MobileScreenNameURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public MobileScreenNameURI setQueryString(MobileScreenNameURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public MobileScreenNameURIQueryString getQueryString()
		{
			// Installs an empty query string on first access for builder chains.
			if(!hasQueryString())
			{
				setQueryString(new MobileScreenNameURIQueryString(this));
			}
			return (MobileScreenNameURIQueryString)super.getQueryString();
		}

		public MobileScreenNameURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new MobileScreenNameURI(uri);
		}

		public class MobileScreenNameURIQueryString extends QueryString
		{
			MobileScreenNameURI uri = null;
			public MobileScreenNameURIQueryString(MobileScreenNameURI owner)
			{
				super(owner);
				uri=owner;
			}

			public MobileScreenNameURIQueryString(MobileScreenNameURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public MobileScreenNameURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public MobileScreenNameURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public MobileScreenNameURI build()
			{
				return uri.setQueryString(this);
			}

		};

	}
	/**
	 * The arguments go to the constructor in path order: account, then group, then property name.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid,Object zgid,Object prop_name) {
		return new GroupPropertiesURI(zaid,zgid,prop_name);
	}

	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid,Object zgid) {
		return new GroupPropertiesURI(zaid,zgid);
	}

	public static class GroupPropertiesURI extends URI
	{
		GroupPropertiesURI(Object zaid,Object zgid,Object prop_name)
		{
			// Path is Account, zaid, Group, zgid, GroupProperties, prop_name; the two-argument
			// form stops at GroupProperties.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupProperties",prop_name}));
		}

		GroupPropertiesURI(Object zaid,Object zgid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupProperties"}));
		}

		GroupPropertiesURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast routes through the text overload so the copied query string is owned by
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public GroupPropertiesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties GET() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties)super.GET();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] GETS() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] next() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties[])super.next();
		}

		@Override
		public AccountsProto.Account.Group.GroupProperties[] previous() throws ResourceException {
			return (AccountsProto.Account.Group.GroupProperties[])super.previous();
		}

		public GroupPropertiesURI POST(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new GroupPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupPropertiesURI PUT(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new GroupPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public GroupPropertiesURI POSTONPUT(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new GroupPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Group.GroupProperties POSTnGET(AccountsProto.Account.Group.GroupProperties body) throws ResourceException
		{
			return (AccountsProto.Account.Group.GroupProperties)super.POSTnGET(body);
		}

		@Override
		public GroupPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString(new GroupPropertiesURIQueryString(this,queryStr));
		}

		@Override
		public GroupPropertiesURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public GroupPropertiesURI setQueryString(GroupPropertiesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public GroupPropertiesURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new GroupPropertiesURIQueryString(this));
			}
			return (GroupPropertiesURIQueryString)super.getQueryString();
		}

		public GroupPropertiesURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new GroupPropertiesURI(uri);
		}

		public class GroupPropertiesURIQueryString extends QueryString
		{
			GroupPropertiesURI uri = null;
			public GroupPropertiesURIQueryString(GroupPropertiesURI owner)
			{
				super(owner);
				uri=owner;
			}

			public GroupPropertiesURIQueryString(GroupPropertiesURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public GroupPropertiesURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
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
				return uri.setQueryString(this);
			}

		};

	}
	public static UserURI getUserURI(Object zaid,Object zuid) {
		return new UserURI(zaid,zuid);
	}

	public static UserURI getUserURI(Object zaid) {
		return new UserURI(zaid);
	}

	public static class UserURI extends URI
	{
		UserURI(Object zaid,Object zuid)
		{
			// Path is Account, zaid, User, zuid; with only zaid the path ends at User.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid}));
		}

		UserURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User"}));
		}

		UserURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast routes through the text overload so the copied query string is owned by
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User GET() throws ResourceException {
			return (AccountsProto.Account.User)super.GET();
		}

		@Override
		public AccountsProto.Account.User[] GETS() throws ResourceException {
			return (AccountsProto.Account.User[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User[] next() throws ResourceException {
			return (AccountsProto.Account.User[])super.next();
		}

		@Override
		public AccountsProto.Account.User[] previous() throws ResourceException {
			return (AccountsProto.Account.User[])super.previous();
		}

		public UserURI POST(AccountsProto.Account.User body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new UserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserURI PUT(AccountsProto.Account.User body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new UserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserURI POSTONPUT(AccountsProto.Account.User body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new UserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User POSTnGET(AccountsProto.Account.User body) throws ResourceException
		{
			return (AccountsProto.Account.User)super.POSTnGET(body);
		}

		@Override
		public UserURI setQueryString(String queryStr)
		{
			return setQueryString(new UserURIQueryString(this,queryStr));
		}

		@Override
		public UserURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public UserURI setQueryString(UserURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserURIQueryString(this));
			}
			return (UserURIQueryString)super.getQueryString();
		}

		public UserURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new UserURI(uri);
		}

		public class UserURIQueryString extends QueryString
		{
			UserURI uri = null;
			public UserURIQueryString(UserURI owner)
			{
				super(owner);
				uri=owner;
			}

			public UserURIQueryString(UserURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public UserURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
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

		};

	}
	/**
	 * Argument order follows the path: zaid, zaaid, app_name, then zid.
	 */
	public static AccountMemberURI getAccountMemberURI(Object zaid,Object zaaid,Object app_name,Object zid) {
		return new AccountMemberURI(zaid,zaaid,app_name,zid);
	}

	public static AccountMemberURI getAccountMemberURI(Object zaid,Object zaaid,Object app_name) {
		return new AccountMemberURI(zaid,zaaid,app_name);
	}

	public static class AccountMemberURI extends URI
	{
		AccountMemberURI(Object zaid,Object zaaid,Object app_name,Object zid)
		{
			// Path is Account, zaid, AppAccount, zaaid, AppAccountService, app_name,
			// AccountMember, zid; the three-argument form stops at AccountMember.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AccountMember",zid}));
		}

		AccountMemberURI(Object zaid,Object zaaid,Object app_name)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",app_name,"AccountMember"}));
		}

		AccountMemberURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast routes through the text overload so the copied query string is owned by
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountMemberURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])super.previous();
		}

		public AccountMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			URI uri = super.POST(body);
			// Wraps the plain URI from the base call and keeps this URI's auth header.
			return new AccountMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			URI uri = super.PUT(body);
			return new AccountMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			URI uri = super.POSTONPUT(body);
			return new AccountMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AccountMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountMember body) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountMember)super.POSTnGET(body);
		}

		@Override
		public AccountMemberURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountMemberURIQueryString(this,queryStr));
		}

		@Override
		public AccountMemberURI setQueryString(QueryString qs)
		{
			// Reparses the text so the stored query string is bound to this URI.
			return setQueryString(qs.toString());
		}

		public AccountMemberURI setQueryString(AccountMemberURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountMemberURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountMemberURIQueryString(this));
			}
			return (AccountMemberURIQueryString)super.getQueryString();
		}

		public AccountMemberURI getInstance(String selfUrl)
		{
			// No auth header is copied onto the result.
			URI uri = URI.getInstance(getRESTContext(),selfUrl);  
			return new AccountMemberURI(uri);
		}

		public class AccountMemberURIQueryString extends QueryString
		{
			AccountMemberURI uri = null;
			public AccountMemberURIQueryString(AccountMemberURI owner)
			{
				super(owner);
				uri=owner;
			}

			public AccountMemberURIQueryString(AccountMemberURI owner,String queryStr)
			{
				super(owner,queryStr);
				uri=owner;
			}

			@Override
			public AccountMemberURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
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

		};

	}
	/**
	 * The arguments are passed to the constructor unchanged and in the same order.
	 */
	public static SAMLAttributeURI getSAMLAttributeURI(Object zaid,Object app_id,Object attribute_name) {
		return new SAMLAttributeURI(zaid,app_id,attribute_name);
	}

	public static SAMLAttributeURI getSAMLAttributeURI(Object zaid,Object app_id) {
		return new SAMLAttributeURI(zaid,app_id);
	}
	/**
	 * Its constructors are package-private, so code outside this package cannot build one
	 * directly.
	 */
	public static class SAMLAttributeURI extends URI
	{
		SAMLAttributeURI(Object zaid,Object app_id,Object attribute_name)
		{
			// Path segments are joined with '/'. For example, zaid 12, app_id 7 and attribute_name
			// "mail" give Account/12/SAMLApp/7/SAMLAttribute/mail, which addresses one attribute.
			super("accounts",combine('/',new Object[]{"Account",zaid,"SAMLApp",app_id,"SAMLAttribute",attribute_name}));
		}
	
		SAMLAttributeURI(Object zaid,Object app_id)
		{
			// Without the attribute name the path ends at SAMLAttribute and addresses the
			// collection that GETS and POST work on.
			super("accounts",combine('/',new Object[]{"Account",zaid,"SAMLApp",app_id,"SAMLAttribute"}));	
		}
	
		SAMLAttributeURI(URI uri) 
		{
			// Rewraps the plain URI returned by the base request methods. The resource name, query
			// string and representation are copied, but the auth header is not, so callers set it
			// afterwards.
			super("accounts",uri.getUniqueResourceName());
			// The argument's static type is QueryString, so this goes through the string overload.
			// It is re-parsed into a query string bound to this new URI rather than the old one.
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public SAMLAttributeURI setAuthHeader(AuthHeader authHeader) 
		{
			// Overridden only to return SAMLAttributeURI, so setAuthHeader can sit inside a chain
			// without a cast.
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute GET() throws ResourceException
		{
			// Narrows the generic result to the message type of this path. A response of another
			// type raises ClassCastException here.
			return (AccountsProto.Account.SAMLApp.SAMLAttribute)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute[] GETS() throws ResourceException
		{
			// An array cast checks the array's runtime type, not its elements. It succeeds only if
			// the base returns a SAMLAttribute[] or an array of a subtype; an Object[] holding
			// attributes would throw ClassCastException.
			return (AccountsProto.Account.SAMLApp.SAMLAttribute[]) (AccountsProto.Account.SAMLApp.SAMLAttribute[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute[] next() throws ResourceException
		{
			// Fetches the following page under the current query. The same array-type rule as GETS
			// applies, and likewise in previous().
			return (AccountsProto.Account.SAMLApp.SAMLAttribute[]) (AccountsProto.Account.SAMLApp.SAMLAttribute[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.SAMLApp.SAMLAttribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.SAMLApp.SAMLAttribute[]) (AccountsProto.Account.SAMLApp.SAMLAttribute[]) super.previous();	
		}
	
		public SAMLAttributeURI POST(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The rewrapped URI starts without an auth header, so this URI's header is carried
			// over to keep follow-up calls on the result authenticated.
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SAMLAttributeURI PUT(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SAMLAttributeURI POSTONPUT(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.SAMLApp.SAMLAttribute POSTnGET(AccountsProto.Account.SAMLApp.SAMLAttribute m) throws ResourceException
		{
			// Unlike POST, this returns the stored message rather than a URI to it.
			return (AccountsProto.Account.SAMLApp.SAMLAttribute)super.POSTnGET(m);	
		}
	
		public SAMLAttributeURI setQueryString(String queryStr){
			// The text is parsed into a query string tied to this URI, so its build() applies back
			// here.
			return setQueryString(new SAMLAttributeURIQueryString(this,queryStr));
		}
	
		public SAMLAttributeURI setQueryString(QueryString qs){
			// The typed query string is rebuilt from the text of qs, so the stored query string is
			// always the nested subclass and the cast in getQueryString holds. Overloads resolve
			// on the static type, so a SAMLAttributeURIQueryString held in a QueryString variable
			// also takes this copying route.
			return setQueryString(qs.toString());
		}
					
		public SAMLAttributeURI setQueryString(SAMLAttributeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public SAMLAttributeURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first access. The cast below then sees the
			// subclass, and callers can chain setLimit and setCriteria without a null check.
			if(!hasQueryString()){setQueryString(new SAMLAttributeURIQueryString(this));}
			return (SAMLAttributeURIQueryString) super.getQueryString();
		}
	
		public SAMLAttributeURI getInstance(String selfUrl){
	    		// Resolves selfUrl within this URI's REST context. Unlike POST and PUT, no auth
	    		// header is copied to the result, so set one before sending requests.
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);
	    		return new SAMLAttributeURI(uri);
		}
	
		/**
		 * As an inner class, each instance also holds the enclosing URI. build() uses the explicit
		 * uri field instead, and every construction in this class passes this.
		 */
		public class SAMLAttributeURIQueryString extends QueryString
		{
			SAMLAttributeURI uri=null;
	
			public SAMLAttributeURIQueryString(SAMLAttributeURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public SAMLAttributeURIQueryString(SAMLAttributeURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			/**
			 * Returns the typed query string rather than the base type so further setters and
			 * build() can be chained.
			 */
			public SAMLAttributeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public SAMLAttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public SAMLAttributeURI build()
			{
				// Stores this query string on the URI and returns the URI. This ends a chain such
				// as getQueryString().setLimit(0, 50).build().
				return uri.setQueryString(this);
			}
		}
	}

	
	public static UserPhotoURI getUserPhotoURI(Object zaid, Object zuid){
		return new UserPhotoURI(zaid,zuid);
	}
	
	/**
	 * The int only selects this overload and is never read.
	 */
	private static UserPhotoURI getUserPhotoURI(int dummy){
		return new UserPhotoURI(dummy);
	}

	public static class UserPhotoURI extends URI
	{
		UserPhotoURI(Object zaid, Object zuid){
			// The path ends at UserPhoto with no identifier segment. Unlike SecurityQA, one URI
			// per user is built here, and there is no collection form.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserPhoto"}));
		}
	
		/**
		 * Passes a null resource name, so this URI carries no path. It is called from
		 * getUserPhotoURI(int).
		 */
		private UserPhotoURI(int dummy){
			super("accounts",null);
		}
	
		UserPhotoURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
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
			return (AccountsProto.Account.User.UserPhoto[]) (AccountsProto.Account.User.UserPhoto[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.User.UserPhoto[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[]) (AccountsProto.Account.User.UserPhoto[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.User.UserPhoto[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto[]) (AccountsProto.Account.User.UserPhoto[]) super.previous();	
		}
	
		public UserPhotoURI POST(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public UserPhotoURI PUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public UserPhotoURI POSTONPUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.User.UserPhoto POSTnGET(AccountsProto.Account.User.UserPhoto m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserPhoto)super.POSTnGET(m);	
		}
	
		public UserPhotoURI setQueryString(String queryStr){
			return setQueryString(new UserPhotoURIQueryString(this,queryStr));
		}
	
		public UserPhotoURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public UserPhotoURI setQueryString(UserPhotoURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public UserPhotoURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new UserPhotoURIQueryString(this));}
			return (UserPhotoURIQueryString) super.getQueryString();
		}
	
		public UserPhotoURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new UserPhotoURI(uri);
		}
	
		public class UserPhotoURIQueryString extends QueryString
		{
			UserPhotoURI uri=null;
	
			public UserPhotoURIQueryString(UserPhotoURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public UserPhotoURIQueryString(UserPhotoURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public UserPhotoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public UserPhotoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public UserPhotoURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	/**
	 * The three-argument form addresses one question under the user. The two-argument form below
	 * addresses the user's whole SecurityQA collection.
	 */
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid, Object question_apl){
		return new SecurityQAURI(zaid,zuid,question_apl);
	}
	
	public static SecurityQAURI getSecurityQAURI(Object zaid, Object zuid){
		return new SecurityQAURI(zaid,zuid);
	}

	public static class SecurityQAURI extends URI
	{
		SecurityQAURI(Object zaid,Object zuid,Object question_apl)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"SecurityQA",question_apl}));
		}
	
		SecurityQAURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"SecurityQA"}));
		}
	
		SecurityQAURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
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
			return (AccountsProto.Account.User.SecurityQA[]) (AccountsProto.Account.User.SecurityQA[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.User.SecurityQA[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[]) (AccountsProto.Account.User.SecurityQA[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.User.SecurityQA[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA[]) (AccountsProto.Account.User.SecurityQA[]) super.previous();	
		}
	
		public SecurityQAURI POST(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SecurityQAURI PUT(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public SecurityQAURI POSTONPUT(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new SecurityQAURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.User.SecurityQA POSTnGET(AccountsProto.Account.User.SecurityQA m) throws ResourceException
		{
			return (AccountsProto.Account.User.SecurityQA)super.POSTnGET(m);	
		}
	
		public SecurityQAURI setQueryString(String queryStr){
			return setQueryString(new SecurityQAURIQueryString(this,queryStr));
		}
	
		public SecurityQAURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public SecurityQAURI setQueryString(SecurityQAURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public SecurityQAURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new SecurityQAURIQueryString(this));}
			return (SecurityQAURIQueryString) super.getQueryString();
		}
	
		public SecurityQAURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new SecurityQAURI(uri);
		}
	
		public class SecurityQAURIQueryString extends QueryString
		{
			SecurityQAURI uri=null;
	
			public SecurityQAURIQueryString(SecurityQAURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public SecurityQAURIQueryString(SecurityQAURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public SecurityQAURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public SecurityQAURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public SecurityQAURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	public static AppAccountLogoURI getAppAccountLogoURI(Object zaid, Object zaaid){
		return new AppAccountLogoURI(zaid,zaaid);
	}
	
	private static AppAccountLogoURI getAppAccountLogoURI(int dummy){
		return new AppAccountLogoURI(dummy);
	}

	public static class AppAccountLogoURI extends URI
	{
		AppAccountLogoURI(Object zaid, Object zaaid){
			// As with UserPhotoURI, no identifier follows AppAccountLogo, so each app account maps
			// to a single logo path.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountLogo"}));
		}
	
		/**
		 * The int only selects this overload and is never read. The null resource name leaves the
		 * URI without a path.
		 */
		private AppAccountLogoURI(int dummy){
			super("accounts",null);
		}
	
		AppAccountLogoURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public AppAccountLogoURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo[]) (AccountsProto.Account.AppAccount.AppAccountLogo[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo[]) (AccountsProto.Account.AppAccount.AppAccountLogo[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountLogo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo[]) (AccountsProto.Account.AppAccount.AppAccountLogo[]) super.previous();	
		}
	
		public AppAccountLogoURI POST(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AppAccountLogoURI PUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AppAccountLogoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.AppAccount.AppAccountLogo POSTnGET(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountLogo)super.POSTnGET(m);	
		}
	
		public AppAccountLogoURI setQueryString(String queryStr){
			return setQueryString(new AppAccountLogoURIQueryString(this,queryStr));
		}
	
		public AppAccountLogoURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public AppAccountLogoURI setQueryString(AppAccountLogoURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public AppAccountLogoURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new AppAccountLogoURIQueryString(this));}
			return (AppAccountLogoURIQueryString) super.getQueryString();
		}
	
		public AppAccountLogoURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new AppAccountLogoURI(uri);
		}
	
		public class AppAccountLogoURIQueryString extends QueryString
		{
			AppAccountLogoURI uri=null;
	
			public AppAccountLogoURIQueryString(AppAccountLogoURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public AppAccountLogoURIQueryString(AppAccountLogoURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public AppAccountLogoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public AppAccountLogoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public AppAccountLogoURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	public static DigestURI getDigestURI(Object zaid, Object digest){
		return new DigestURI(zaid,digest);
	}
	
	public static DigestURI getDigestURI(Object zaid){
		return new DigestURI(zaid);
	}

	public static class DigestURI extends URI
	{
		DigestURI(Object zaid,Object digest)
		{
			// With digest the path addresses one item. getDigestURI(zaid) stops at Digest and
			// addresses the collection.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Digest",digest}));
		}
	
		DigestURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Digest"}));
		}
	
		DigestURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString(uri.getQueryString());
			setRepresentation(uri.getRepresentation());	
		}
	
		@Override
		public DigestURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		@Override
		public AccountsProto.Account.Digest GET() throws ResourceException
		{
			return (AccountsProto.Account.Digest)super.GET();	
		}
	
		@Override
		public AccountsProto.Account.Digest[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Digest[]) (AccountsProto.Account.Digest[]) super.GETS();	
		}
	
		@Override
		public AccountsProto.Account.Digest[] next() throws ResourceException
		{
			return (AccountsProto.Account.Digest[]) (AccountsProto.Account.Digest[]) super.next();	
		}
	
		@Override
		public AccountsProto.Account.Digest[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Digest[]) (AccountsProto.Account.Digest[]) super.previous();	
		}
	
		public DigestURI POST(AccountsProto.Account.Digest m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new DigestURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public DigestURI PUT(AccountsProto.Account.Digest m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new DigestURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public DigestURI POSTONPUT(AccountsProto.Account.Digest m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new DigestURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AccountsProto.Account.Digest POSTnGET(AccountsProto.Account.Digest m) throws ResourceException
		{
			return (AccountsProto.Account.Digest)super.POSTnGET(m);	
		}
	
		public DigestURI setQueryString(String queryStr){
			return setQueryString(new DigestURIQueryString(this,queryStr));
		}
	
		public DigestURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
					
		public DigestURI setQueryString(DigestURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
					
		@Override
		public DigestURIQueryString getQueryString(){
			if(!hasQueryString()){setQueryString(new DigestURIQueryString(this));}
			return (DigestURIQueryString) super.getQueryString();
		}
	
		public DigestURI getInstance(String selfUrl){
	    		URI uri=URI.getInstance(getRESTContext(),selfUrl);	    		
	    		return new DigestURI(uri);
		}
	
		public class DigestURIQueryString extends QueryString
		{
			DigestURI uri=null;
	
			public DigestURIQueryString(DigestURI uri){
				super(uri);
				this.uri=uri;
			}
				
			public DigestURIQueryString(DigestURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
	
			public DigestURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}
					
			public DigestURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
					
			@Override
			public DigestURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	
	public static SAMLUserURI getSAMLUserURI(Object zaid,Object app_id,Object zid){
		return new SAMLUserURI(zaid,app_id,zid);
	}
	
	public static SAMLUserURI getSAMLUserURI(Object zaid,Object app_id){
		return new SAMLUserURI(zaid,app_id);
	}

	/**
	 * Addresses SAML users under one SAML app of an account. The constructor arguments fill the
	 * path in order: account id, then app id, then user id.
	 */
	public static class SAMLUserURI extends URI {

		SAMLUserURI(Object zaid, Object app_id, Object zid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"SAMLApp",app_id,(Object)"SAMLUser",zid));
		}
		/**
		 * Without zid the path ends at the SAMLUser segment. It names the users of the app as a
		 * group, for GETS and paging, rather than one user.
		 */
		SAMLUserURI(Object zaid, Object app_id) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"SAMLApp",app_id,(Object)"SAMLUser"));
		}
		/**
		 * Rebinds a URI returned by the base class to this typed class. The resource name, query
		 * string and representation carry over, but the auth header does not, so callers must set
		 * it again.
		 */
		SAMLUserURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload goes through toString, so
			// the new URI gets its own typed query string built from the text instead of sharing
			// the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SAMLUserURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.SAMLApp.SAMLUser GET() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser)super.GET();
		}

		/**
		 * The array casts succeed only if the base class builds an array whose runtime component
		 * type is SAMLUser. An Object[] here would throw ClassCastException even if every element
		 * were a SAMLUser.
		 */
		public AccountsProto.Account.SAMLApp.SAMLUser[] GETS() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser[])(AccountsProto.Account.SAMLApp.SAMLUser[])super.GETS();
		}

		public AccountsProto.Account.SAMLApp.SAMLUser[] next() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser[])(AccountsProto.Account.SAMLApp.SAMLUser[])super.next();
		}
		public AccountsProto.Account.SAMLApp.SAMLUser[] previous() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser[])(AccountsProto.Account.SAMLApp.SAMLUser[])super.previous();
		}

		/**
		 * The base returns an untyped URI. It is wrapped and given this URI's auth header so the
		 * result can be used for a follow-up call straight away. PUT and POSTONPUT below do the
		 * same.
		 */
		public SAMLUserURI POST(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			URI uri = super.POST(m);
			return new SAMLUserURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLUserURI PUT(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLUserURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLUserURI POSTONPUT(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLUserURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the entity itself rather than a URI to it.
		 */
		public AccountsProto.Account.SAMLApp.SAMLUser POSTnGET(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser)super.POSTnGET(m);
		}

		public SAMLUserURI setQueryString(String queryStr) {
			return setQueryString(new SAMLUserURIQueryString(this, queryStr));
		}

		/**
		 * Any QueryString, including one bound to another URI, is reduced to its text and
		 * reparsed. The stored query string is therefore always a SAMLUserURIQueryString owned by
		 * this URI.
		 */
		@Override
		public SAMLUserURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * This more specific overload ends the chain QueryString to String to typed. Removing it
		 * would send setQueryString(new SAMLUserURIQueryString(...)) back into the QueryString
		 * override and recurse forever.
		 */
		public SAMLUserURI setQueryString(SAMLUserURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates and stores an empty typed query string on first use, so
		 * getQueryString().setLimit(...) can be chained. The cast holds because the setters of
		 * this class store only SAMLUserURIQueryString.
		 */
		@Override
		public SAMLUserURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new SAMLUserURIQueryString(this));
			}
			return (SAMLUserURIQueryString)super.getQueryString();
		}

		/**
		 * The new URI takes its REST context from this one. Because it goes through the copy
		 * constructor, it carries no auth header.
		 */
		public SAMLUserURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new SAMLUserURI(uri);
		}
		/**
		 * Inner class whose setters return this type so calls can be chained. build() then hands
		 * back the owning URI.
		 */
		public class SAMLUserURIQueryString  extends QueryString {
			SAMLUserURI uri = null;
			public SAMLUserURIQueryString(SAMLUserURI uri) {
				super(uri);
				this.uri=uri;
			}
			public SAMLUserURIQueryString(SAMLUserURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public SAMLUserURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public SAMLUserURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string to the URI given at construction and returns that URI. A
			 * query string obtained via getQueryString() is already attached, so there build()
			 * only returns the URI.
			 */
			public SAMLUserURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static LogoURI getLogoURI(Object zaid) {
		return new LogoURI(zaid);
	}
	private static LogoURI getLogoURI(int dummy) {
		return new LogoURI(dummy);
	}

	/**
	 * Same pattern as SAMLUserURI for the single logo of an account. The path takes only the
	 * account id.
	 */
	public static class LogoURI extends URI {

		LogoURI(Object zaid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"Logo"));
		}
		private LogoURI(int dummy) {
			super("accounts", null);
		}
		LogoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public LogoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Logo GET() throws ResourceException {
			return (AccountsProto.Account.Logo)super.GET();
		}

		public AccountsProto.Account.Logo[] GETS() throws ResourceException {
			return (AccountsProto.Account.Logo[])(AccountsProto.Account.Logo[])super.GETS();
		}

		public AccountsProto.Account.Logo[] next() throws ResourceException {
			return (AccountsProto.Account.Logo[])(AccountsProto.Account.Logo[])super.next();
		}
		public AccountsProto.Account.Logo[] previous() throws ResourceException {
			return (AccountsProto.Account.Logo[])(AccountsProto.Account.Logo[])super.previous();
		}

		public LogoURI POST(AccountsProto.Account.Logo m) throws ResourceException {
			URI uri = super.POST(m);
			return new LogoURI(uri).setAuthHeader(getAuthHeader());
		}

		public LogoURI PUT(AccountsProto.Account.Logo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new LogoURI(uri).setAuthHeader(getAuthHeader());
		}

		public LogoURI POSTONPUT(AccountsProto.Account.Logo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new LogoURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Logo POSTnGET(AccountsProto.Account.Logo m) throws ResourceException {
			return (AccountsProto.Account.Logo)super.POSTnGET(m);
		}

		public LogoURI setQueryString(String queryStr) {
			return setQueryString(new LogoURIQueryString(this, queryStr));
		}

		@Override
		public LogoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public LogoURI setQueryString(LogoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public LogoURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new LogoURIQueryString(this));
			}
			return (LogoURIQueryString)super.getQueryString();
		}

		public LogoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new LogoURI(uri);
		}
		public class LogoURIQueryString  extends QueryString {
			LogoURI uri = null;
			public LogoURIQueryString(LogoURI uri) {
				super(uri);
				this.uri=uri;
			}
			public LogoURIQueryString(LogoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public LogoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public LogoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public LogoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static UserExtendedInfoURI getUserExtendedInfoURI(Object zaid, Object zuid) {
		return new UserExtendedInfoURI(zaid, zuid);
	}
	private static UserExtendedInfoURI getUserExtendedInfoURI(int dummy) {
		return new UserExtendedInfoURI(dummy);
	}

	/**
	 * Extended info of one user in one account. The path takes account id, then user id. There is
	 * no form without the user id.
	 */
	public static class UserExtendedInfoURI extends URI {

		UserExtendedInfoURI(Object zaid, Object zuid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"User",zuid,(Object)"UserExtendedInfo"));

		}
		private UserExtendedInfoURI(int dummy) {
			super("accounts", null);
		}
		UserExtendedInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserExtendedInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserExtendedInfo GET() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo)super.GET();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.GETS();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.next();
		}
		public AccountsProto.Account.User.UserExtendedInfo[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.previous();
		}

		public UserExtendedInfoURI POST(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserExtendedInfoURI PUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserExtendedInfoURI POSTONPUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserExtendedInfo POSTnGET(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo)super.POSTnGET(m);
		}

		public UserExtendedInfoURI setQueryString(String queryStr) {
			return setQueryString(new UserExtendedInfoURIQueryString(this, queryStr));
		}

		@Override
		public UserExtendedInfoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public UserExtendedInfoURI setQueryString(UserExtendedInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserExtendedInfoURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserExtendedInfoURIQueryString(this));
			}
			return (UserExtendedInfoURIQueryString)super.getQueryString();
		}

		public UserExtendedInfoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserExtendedInfoURI(uri);
		}
		public class UserExtendedInfoURIQueryString  extends QueryString {
			UserExtendedInfoURI uri = null;
			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri) {
				super(uri);
				this.uri=uri;
			}
			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public UserExtendedInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserExtendedInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public UserExtendedInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With zrid the URI names one resource of the app account. Without it, the path ends at
	 * AccountResource.
	 */
	public static AccountResourceURI getAccountResourceURI(Object zaid, Object zaaid,Object zrid) {
		return new AccountResourceURI(zaid, zaaid, zrid);
	}

	public static AccountResourceURI getAccountResourceURI(Object zaid, Object zaaid) {
		return new AccountResourceURI(zaid, zaaid);
	}


	public static class AccountResourceURI extends URI {

		AccountResourceURI(Object zaid, Object zaaid,Object zrid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"AppAccount",zaaid,(Object)"AccountResource",zrid));
		}
		AccountResourceURI(Object zaid, Object zaaid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"AppAccount",zaaid,(Object)"AccountResource"));
		}
		AccountResourceURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountResourceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.AppAccount.AccountResource GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource)super.GET();
		}

		public AccountsProto.Account.AppAccount.AccountResource[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource[])(AccountsProto.Account.AppAccount.AccountResource[])super.GETS();
		}

		public AccountsProto.Account.AppAccount.AccountResource[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource[])(AccountsProto.Account.AppAccount.AccountResource[])super.next();
		}
		public AccountsProto.Account.AppAccount.AccountResource[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource[])(AccountsProto.Account.AppAccount.AccountResource[])super.previous();
		}

		public AccountResourceURI POST(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			URI uri = super.POST(m);
			return new AccountResourceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountResourceURI PUT(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AccountResourceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountResourceURI POSTONPUT(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountResourceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AccountResource POSTnGET(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource)super.POSTnGET(m);
		}

		public AccountResourceURI setQueryString(String queryStr) {
			return setQueryString(new AccountResourceURIQueryString(this, queryStr));
		}

		@Override
		public AccountResourceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AccountResourceURI setQueryString(AccountResourceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountResourceURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AccountResourceURIQueryString(this));
			}
			return (AccountResourceURIQueryString)super.getQueryString();
		}

		public AccountResourceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AccountResourceURI(uri);
		}
		public class AccountResourceURIQueryString  extends QueryString {
			AccountResourceURI uri = null;
			public AccountResourceURIQueryString(AccountResourceURI uri) {
				super(uri);
				this.uri=uri;
			}
			public AccountResourceURIQueryString(AccountResourceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public AccountResourceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AccountResourceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AccountResourceURI build() {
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

	/**
	 * Takes no ids, so every RegisterURI built by getRegisterURI() has the same fixed path.
	 */
	public static class RegisterURI extends URI {

		RegisterURI() {
			super("accounts", combine('/', (Object)"Register"));
		}
		private RegisterURI(int dummy) {
			super("accounts", null);
		}
		RegisterURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RegisterURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Register GET() throws ResourceException {
			return (AccountsProto.Register)super.GET();
		}

		public AccountsProto.Register[] GETS() throws ResourceException {
			return (AccountsProto.Register[])(AccountsProto.Register[])super.GETS();
		}

		public AccountsProto.Register[] next() throws ResourceException {
			return (AccountsProto.Register[])(AccountsProto.Register[])super.next();
		}
		public AccountsProto.Register[] previous() throws ResourceException {
			return (AccountsProto.Register[])(AccountsProto.Register[])super.previous();
		}

		public RegisterURI POST(AccountsProto.Register m) throws ResourceException {
			URI uri = super.POST(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegisterURI PUT(AccountsProto.Register m) throws ResourceException {
			URI uri = super.PUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegisterURI POSTONPUT(AccountsProto.Register m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Register POSTnGET(AccountsProto.Register m) throws ResourceException {
			return (AccountsProto.Register)super.POSTnGET(m);
		}

		public RegisterURI setQueryString(String queryStr) {
			return setQueryString(new RegisterURIQueryString(this, queryStr));
		}

		@Override
		public RegisterURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public RegisterURI setQueryString(RegisterURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RegisterURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new RegisterURIQueryString(this));
			}
			return (RegisterURIQueryString)super.getQueryString();
		}

		public RegisterURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new RegisterURI(uri);
		}
		public class RegisterURIQueryString  extends QueryString {
			RegisterURI uri = null;
			public RegisterURIQueryString(RegisterURI uri) {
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

	public static ValidateURI getValidateURI(Object token) {
		return new ValidateURI( token);
	}
	public static ValidateURI getValidateURI() {
		return new ValidateURI();
	}
	/**
	 * Wrapper class for Validate proto message for REST operations like GET, POST, PUT, Search
	 */
	
	public static class ValidateURI extends URI {
		
		/**
		 * Item form, where token is the path part after "Validate". The constructors are
		 * package-private, so only code in this package creates these URIs directly.
		 */
		ValidateURI(Object token) {
			super("accounts", combine('/', "Validate", token));
		}
		
		/**
		 * Collection form, with no item part in the path.
		 */
		ValidateURI() {
			super("accounts", combine('/', "Validate"));
		}
		
		/**
		 * Rebuilds a typed URI from a generic one returned by the base calls. The query string is
		 * reset through its text, so the copy gets a new query string bound to itself instead of
		 * sharing the source's. The auth header is not copied here; callers set it afterwards.
		 */
		ValidateURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public ValidateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Validate GET() throws ResourceException {
			// The cast holds only if the base call produced a Validate. Any other message type
			// throws ClassCastException here.
			return (AccountsProto.Validate) super.GET();
		}
		
		public AccountsProto.Validate[] GETS() throws ResourceException {
			// An array cast checks the array's own runtime type, so the base call must create a
			// Validate[]. An Object[] holding Validate items would still throw ClassCastException.
			return (AccountsProto.Validate[]) super.GETS();
		}
		
		public AccountsProto.Validate[] next() throws ResourceException {
			// Same array cast rule as GETS.
			return (AccountsProto.Validate[]) super.next();
		}
		
		public AccountsProto.Validate[] previous() throws ResourceException {
			return (AccountsProto.Validate[]) super.previous();
		}
		
		public ValidateURI POST(AccountsProto.Validate m) throws ResourceException {
			// The URI returned by the base call is rewrapped as a ValidateURI and given this URI's
			// auth header, so calls on the result use the same credentials.
			URI uri = super.POST(m);
			return (ValidateURI) new ValidateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ValidateURI PUT(AccountsProto.Validate m) throws ResourceException {
			// Same rewrap and auth header as POST.
			URI uri = super.PUT(m);
			return (ValidateURI) new ValidateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ValidateURI POSTONPUT(AccountsProto.Validate m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (ValidateURI) new ValidateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Validate POSTnGET(AccountsProto.Validate m) throws ResourceException {
			return (AccountsProto.Validate) super.POSTnGET(m);
		}
		
		/**
		 * Wraps the text in a query string bound to this URI, so build() on it returns this URI.
		 */
		public ValidateURI setQueryString(String queryStr) {
			return setQueryString(new ValidateURIQueryString(this, queryStr));
		}
		
		public ValidateURI setQueryString(QueryString qs) {
			// Goes through the text so a query string taken from another URI is never shared. A
			// ValidateURIQueryString argument picks the more specific overload below, so calls
			// never loop back here.
			return setQueryString(qs.toString());
		}
		
		public ValidateURI setQueryString(ValidateURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public ValidateURIQueryString getQueryString() {
			// Creates an empty query string on first use, so callers can chain setLimit or
			// setCriteria and then build().
			if (!hasQueryString()) {
				setQueryString(new ValidateURIQueryString(this));
			}
			// Every setter in this class stores a ValidateURIQueryString, and this cast relies on
			// that.
			return (ValidateURIQueryString) super.getQueryString();
		}
		
		public ValidateURI getInstance(String selfUrl) {
			// Resolves selfUrl against this URI's REST context. Unlike POST and PUT, the result
			// carries no auth header.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ValidateURI(uri);
		}
		
		/**
		 * build() writes to the uri field, not to the enclosing instance. The two are the same
		 * when created through this URI's own methods.
		 */
		public class ValidateURIQueryString extends QueryString {
			ValidateURI uri = null;
			
			public ValidateURIQueryString(ValidateURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public ValidateURIQueryString(ValidateURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			/**
			 * startIndex and noOfResults are passed through unchanged. Returning this keeps the
			 * chain typed.
			 */
			public ValidateURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public ValidateURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public ValidateURI build() {
				// Stores this query string on its URI and returns that URI, ending a chain such as
				// getQueryString().setLimit(0, 20).build().
				return uri.setQueryString(this);
			}		
		}
	}
	
	/**
	 * Item URI for one zuid; the no-argument form below addresses the collection.
	 */
	public static UserAppAccountDetailsURI getUserAppAccountDetailsURI(Object zuid) {
		return new UserAppAccountDetailsURI(zuid);
	}
	
	public static UserAppAccountDetailsURI getUserAppAccountDetailsURI() {
		return new UserAppAccountDetailsURI();
	}
	
	
	/**
	 * Typed URI for UserAppAccountDetails, keyed by zuid; it works the same way as ValidateURI.
	 */
	public static class UserAppAccountDetailsURI extends URI {
		
		UserAppAccountDetailsURI(Object zuid) {
			super("accounts", combine('/', "UserAppAccountDetails", zuid));
		}
		
		UserAppAccountDetailsURI() {
			super("accounts", combine('/', "UserAppAccountDetails"));
		}
		
		UserAppAccountDetailsURI(URI uri) {
			// Same rebuild as ValidateURI(URI): the query string is re-bound through its text, and
			// the caller sets the auth header.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserAppAccountDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.UserAppAccountDetails GET() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails) super.GET();
		}
		
		public AccountsProto.UserAppAccountDetails[] GETS() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails[]) super.GETS();
		}
		
		public AccountsProto.UserAppAccountDetails[] next() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails[]) super.next();
		}
		
		public AccountsProto.UserAppAccountDetails[] previous() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails[]) super.previous();
		}
		
		public UserAppAccountDetailsURI POST(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The result keeps this URI's auth header.
			return (UserAppAccountDetailsURI) new UserAppAccountDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserAppAccountDetailsURI PUT(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return (UserAppAccountDetailsURI) new UserAppAccountDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserAppAccountDetailsURI POSTONPUT(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (UserAppAccountDetailsURI) new UserAppAccountDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.UserAppAccountDetails POSTnGET(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			return (AccountsProto.UserAppAccountDetails) super.POSTnGET(m);
		}
		
		public UserAppAccountDetailsURI setQueryString(String queryStr) {
			return setQueryString(new UserAppAccountDetailsURIQueryString(this, queryStr));
		}
		
		public UserAppAccountDetailsURI setQueryString(QueryString qs) {
			// Goes through the text so the query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public UserAppAccountDetailsURI setQueryString(UserAppAccountDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public UserAppAccountDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserAppAccountDetailsURIQueryString(this));
			}
			return (UserAppAccountDetailsURIQueryString) super.getQueryString();
		}
		
		public UserAppAccountDetailsURI getInstance(String selfUrl) {
			// No auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserAppAccountDetailsURI(uri);
		}
		
		public class UserAppAccountDetailsURIQueryString extends QueryString {
			UserAppAccountDetailsURI uri = null;
			
			public UserAppAccountDetailsURIQueryString(UserAppAccountDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public UserAppAccountDetailsURIQueryString(UserAppAccountDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public UserAppAccountDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public UserAppAccountDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public UserAppAccountDetailsURI build() {
				return uri.setQueryString(this);
			}		
		}
	}
	
	/**
	 * Both levels go into the path. For example, zuid 7 and app_account 9 give the parts
	 * UserAppAccountDetails, 7, AppAccountSteam, 9, in that order.
	 */
	public static AppAccountSteamURI getAppAccountSteamURI(Object zuid, Object app_account) {
		return new AppAccountSteamURI(zuid, app_account);
	}
	
	/**
	 * Without app_account the path stops at AppAccountSteam under that zuid. There is no form
	 * without a zuid.
	 */
	public static AppAccountSteamURI getAppAccountSteamURI(Object zuid) {
		return new AppAccountSteamURI(zuid);
	}
	
	
	/**
	 * Typed URI for the AppAccountSteam messages nested under UserAppAccountDetails; it follows
	 * the ValidateURI pattern.
	 */
	public static class AppAccountSteamURI extends URI {
		
		AppAccountSteamURI(Object zuid, Object app_account) {
			super("accounts", combine('/', "UserAppAccountDetails", zuid, "AppAccountSteam", app_account));
		}
		
		AppAccountSteamURI(Object zuid) {
			super("accounts", combine('/', "UserAppAccountDetails", zuid, "AppAccountSteam"));
		}
		
		AppAccountSteamURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountSteamURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam GET() throws ResourceException {
			// The cast expects the nested message type, not UserAppAccountDetails itself.
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam) super.GET();
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam[] GETS() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam[]) super.GETS();
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam[] next() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam[]) super.next();
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam[] previous() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam[]) super.previous();
		}
		
		public AppAccountSteamURI POST(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			URI uri = super.POST(m);
			// The result keeps this URI's auth header.
			return (AppAccountSteamURI) new AppAccountSteamURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountSteamURI PUT(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			URI uri = super.PUT(m);
			return (AppAccountSteamURI) new AppAccountSteamURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountSteamURI POSTONPUT(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (AppAccountSteamURI) new AppAccountSteamURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam POSTnGET(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam) super.POSTnGET(m);
		}
		
		public AppAccountSteamURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountSteamURIQueryString(this, queryStr));
		}
		
		public AppAccountSteamURI setQueryString(QueryString qs) {
			// Goes through the text so the query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public AppAccountSteamURI setQueryString(AppAccountSteamURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountSteamURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAccountSteamURIQueryString(this));
			}
			return (AppAccountSteamURIQueryString) super.getQueryString();
		}
		
		public AppAccountSteamURI getInstance(String selfUrl) {
			// No auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAccountSteamURI(uri);
		}
		
		public class AppAccountSteamURIQueryString extends QueryString {
			AppAccountSteamURI uri = null;
			
			public AppAccountSteamURIQueryString(AppAccountSteamURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountSteamURIQueryString(AppAccountSteamURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public AppAccountSteamURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AppAccountSteamURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public AppAccountSteamURI build() {
				return uri.setQueryString(this);
			}		
		}
	}
	
	/**
	 * Item URI for one token; the no-argument form below addresses the collection.
	 */
	public static TokenDetailsURI getTokenDetailsURI(Object token) {
		return new TokenDetailsURI(token);
	}
	
	public static TokenDetailsURI getTokenDetailsURI() {
		return new TokenDetailsURI();
	}
	
	
	/**
	 * Typed URI for TokenDetails, keyed by token; it follows the ValidateURI pattern.
	 */
	public static class TokenDetailsURI extends URI {
		
		TokenDetailsURI(Object token) {
			super("accounts", combine('/', "TokenDetails", token));
		}
		
		TokenDetailsURI() {
			super("accounts", combine('/', "TokenDetails"));
		}
		
		TokenDetailsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public TokenDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.TokenDetails GET() throws ResourceException {
			return (AccountsProto.TokenDetails) super.GET();
		}
		
		public AccountsProto.TokenDetails[] GETS() throws ResourceException {
			return (AccountsProto.TokenDetails[]) super.GETS();
		}
		
		public AccountsProto.TokenDetails[] next() throws ResourceException {
			return (AccountsProto.TokenDetails[]) super.next();
		}
		
		public AccountsProto.TokenDetails[] previous() throws ResourceException {
			return (AccountsProto.TokenDetails[]) super.previous();
		}
		
		public TokenDetailsURI POST(AccountsProto.TokenDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The result keeps this URI's auth header.
			return (TokenDetailsURI) new TokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public TokenDetailsURI PUT(AccountsProto.TokenDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return (TokenDetailsURI) new TokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public TokenDetailsURI POSTONPUT(AccountsProto.TokenDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (TokenDetailsURI) new TokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.TokenDetails POSTnGET(AccountsProto.TokenDetails m) throws ResourceException {
			return (AccountsProto.TokenDetails) super.POSTnGET(m);
		}
		
		public TokenDetailsURI setQueryString(String queryStr) {
			return setQueryString(new TokenDetailsURIQueryString(this, queryStr));
		}
		
		public TokenDetailsURI setQueryString(QueryString qs) {
			// Goes through the text so the query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public TokenDetailsURI setQueryString(TokenDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public TokenDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new TokenDetailsURIQueryString(this));
			}
			return (TokenDetailsURIQueryString) super.getQueryString();
		}
		
		public TokenDetailsURI getInstance(String selfUrl) {
			// No auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new TokenDetailsURI(uri);
		}
		
		public class TokenDetailsURIQueryString extends QueryString {
			TokenDetailsURI uri = null;
			
			public TokenDetailsURIQueryString(TokenDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public TokenDetailsURIQueryString(TokenDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public TokenDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public TokenDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public TokenDetailsURI build() {
				return uri.setQueryString(this);
			}		
		}
	}
//Account Join Requests URI Ends	


}
