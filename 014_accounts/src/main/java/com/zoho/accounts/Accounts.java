package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;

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

    }

}
