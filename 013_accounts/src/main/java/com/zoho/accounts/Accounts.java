package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;

/*
 * Nested enums that describe database tables: each enum lists its columns,
 * and gives its table name and SQL name.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

        /**
         * Holder for one enum per table. Each enum's constants are its columns, and the three
         * methods repeat in every enum with only the string literals changed. Not every table has
         * the timestamp columns: some lack CREATED_TIME, some lack MODIFIED_TIME and a few have
         * neither, so generic code must not assume either exists.
         */
        public static class RESOURCE
        {
        /**
         * Columns of the account table. Each column string is the constant's name exactly as
         * declared, in upper case, while table() is lower case. For example, DISPLAY_NAME.column()
         * gives "DISPLAY_NAME" and table() gives "account". Renaming a constant therefore renames
         * the column that every caller asks for.
         */
        public enum ACCOUNT
        {
            /**
             * values() and ordinal() follow declaration order, so moving a constant changes both
             * for any caller that iterates or indexes the columns. valueOf is case-sensitive:
             * valueOf("zaid") throws IllegalArgumentException.
             */
            ZAID,
            PARENT_ZAID,
            ACCOUNT_NAME,
            /**
             * Other enums here also declare DISPLAY_NAME (ORGCONTACT, GROUPMEMBER, SAML and
             * others), and each is a distinct constant. If two of these enums are static-imported,
             * an unqualified DISPLAY_NAME is ambiguous and will not compile.
             */
            DISPLAY_NAME,
            IS_ENABLED,
            ACCOUNT_TYPE,
            CREATED_BY,
            CREATED_TIME,
            MODIFIED_TIME;

            /**
             * name() is final in Enum, so the result is always the declared spelling, whatever
             * toString() may be overridden to return.
             */
            public String column()
            {
                return this.name();
            }

            /**
             * Static, so it is called on the enum type, as ACCOUNT.table(), not on a column. This
             * literal must match the second argument passed to checkROTable in sqlname() below.
             */
            public static String table()
            {
                return "account";
            }

            /**
             * Passes "accounts" (the same in every enum of this class), the table() string and a
             * separate IAM-prefixed name to RESTUtil.checkROTable. Which string comes back is
             * decided there. Nothing is cached here, so every call goes through RESTUtil again.
             */
            public static String sqlname()
            {
                // The third name is not derived from the table name and is written out by hand.
                // Here "account" pairs with "IAMAccount", but "openid" pairs with
                // "IAMAccountAuthUserOpenID" and "mfapolicy" with "IAMAuthDomainMFAPolicy".
                return RESTUtil.checkROTable("accounts","account","IAMAccount");
            }
        }

        /**
         * Separate table from SAMLSPAPPINFO, although many column names overlap (ACS_URL,
         * SIGN_IN_URL, DEFAULT_RELAY_STATE, ENABLE_LOGOUT, LOGOUT_URL, CERTIFICATE_EXPIRY_TIME,
         * IDP_ISSUER). The key columns differ: this table uses PUBLIC_KEY and PRIVATE_KEY, and the
         * other uses IDP_PUBLIC_KEY, IDP_PRIVATE_KEY and SP_PUBLIC_KEY. Looking up one table's key
         * column by name in the other enum throws.
         */
        public enum SAMLSPAPP
        {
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
            APP_TYPE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "samlspapp";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","samlspapp","IAMSAMLSpApp");
            }
        }

        public enum UNIFIEDGROUPSYNCSERVICES
        {
            ZGSSID,
            SERVICE_RESOURCE_ID,
            SERVICE_RESOURCE_TYPE,
            APP_ID,
            IS_ENABLED,
            ADDED_BY,
            MODIFIED_BY,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "unifiedgroupsyncservices";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","unifiedgroupsyncservices","IAMUnifiedGroupSyncServices");
            }
        }

        public enum USERSERVICEDETAILS
        {
            APP_ID,
            IS_ACTIVE,
            DEFAULT_APP_ACCOUNT,
            MODIFIED_TIME,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "userservicedetails";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","userservicedetails","IAMUserServiceDetails");
            }
        }

        public enum OPENID
        {
            OPEN_ID_APL,
            OPEN_ID,
            EMAIL_ID,
            IDP,
            CREATED_TIME,
            MODIFIED_TIME,
            USER_AGENT,
            IP_AUDIT_INFO;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "openid";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","openid","IAMAccountAuthUserOpenID");
            }
        }

        public enum UNIFIEDGROUPPRIVATEINVITATION
        {
            INVITE_EMAIL_ID,
            INVITE_ZUID,
            INVITE_STATUS,
            ROLE,
            REINVITE_COUNT,
            REJECTION_COUNT,
            ADDED_BY,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "unifiedgroupprivateinvitation";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","unifiedgroupprivateinvitation","IAMUnifiedGroupPrivateInvitation");
            }
        }

        public enum ORGCONTACT
        {
            TYPE,
            CONTACT_ID,
            DISPLAY_NAME,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "orgcontact";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","orgcontact","IAMAccountContact");
            }
        }

        public enum ACCOUNTMEMBERINFO
        {
            SWITCH_ZUID,
            MODIFIED_TIME,
            CREATED_TIME,
            SWITCH_ACCESS_ID;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "accountmemberinfo";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","accountmemberinfo","IAMAccountMemberInfo");
            }
        }

        /**
         * Has CREATED_TIME but no MODIFIED_TIME. The same holds for OAUTHACCESSGRANT,
         * APPACCOUNTCHILDZID, CLIENTPORTALORGTYPE and TRUSTEDDOMAIN.
         */
        public enum TOKENPAIRAUTHTOKEN
        {
            AUTH_TOKEN,
            CREATED_DOMAIN,
            TYPE,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "tokenpairauthtoken";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","tokenpairauthtoken","IAMUserTokenPairAuthToken");
            }
        }

        public enum OAUTHACCESSGRANT
        {
            CLIENT_ZID,
            IP_ADDRESS,
            USER_AGENT,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "oauthaccessgrant";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","oauthaccessgrant","IAMOAuthAccessGrant");
            }
        }

        public enum OIDCAUTHENTICATION
        {
            OIDC_ID,
            DISPLAY_NAME,
            CLIENT_ID,
            CLIENT_SECRET,
            SCOPES,
            AUTHORIZATION_URL,
            TOKEN_URL,
            TOKEN_AUTH_METHOD,
            USERINFO_URL,
            LOGOUT_URL,
            IS_ENABLED,
            JIT_STATUS,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "oidcauthentication";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","oidcauthentication","IAMOIDCAuthentication");
            }
        }

        public enum APPACCOUNTPOLICY
        {
            POLICY_KEY,
            POLICY_VALUE,
            MODIFIED_TIME,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccountpolicy";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccountpolicy","IAMAppAccountPolicy");
            }
        }

        public enum GROUPMEMBER
        {
            ZUID,
            IS_ACTIVE,
            IS_MODERATOR,
            FULL_NAME,
            DISPLAY_NAME,
            LOGIN_NAME,
            TYPE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "groupmember";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","groupmember","IAMGroupMember");
            }
        }

        /**
         * Thirty custom columns, C_1 through C_30, besides ZUID. Code that builds a name as "C_" +
         * n and looks it up with valueOf finds a constant only for n from 1 to 30. "C_0" or "C_31"
         * makes valueOf throw IllegalArgumentException.
         */
        public enum USERCUSTOMFIELD
        {
            ZUID,
            /**
             * Because ZUID comes first with ordinal 0, C_n has ordinal n; for example,
             * C_5.ordinal() is 5. Inserting a constant before C_1 breaks that match.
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
            C_30;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "usercustomfield";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","usercustomfield","IAMUserCustomField");
            }
        }

        public enum USEREMAIL
        {
            EMAIL_ID,
            IS_VERIFIED,
            IS_PRIMARY,
            VERIFICATION_CODE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "useremail";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","useremail","IAMUserEmail");
            }
        }

        public enum APPACCOUNTCHILDZID
        {
            CHILD_ORG_TYPE,
            CHILD_ZID,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccountchildzid";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccountchildzid","IAMAppAccountChildZID");
            }
        }

        public enum ACCOUNTMEMBERROLE
        {
            ZARID,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "accountmemberrole";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","accountmemberrole","IAMAccountMemberRole");
            }
        }

        public enum UNIFIEDGROUPROLEVSSERVICEROLE
        {
            ZGRSRID,
            SERVICE_ROLE,
            GROUP_ROLE,
            ADDED_BY,
            MODIFIED_BY,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "unifiedgrouprolevsservicerole";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","unifiedgrouprolevsservicerole","IAMUnifiedGroupRoleVsServiceRole");
            }
        }

        public enum ACE
        {
            ACE_INDEX,
            ACE_TYPE,
            PRIVILEGE,
            ZID,
            ATTRIBUTES,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "ace";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","ace","IAMAccessControlEntry");
            }
        }

        public enum APPACCOUNTFINANCIALSETTINGS
        {
            FISCAL_YEAR_START_DATE,
            FISCAL_YEAR_START_MONTH,
            FISCAL_YEAR_DISPLAY_FORMAT,
            TAX_BASIS,
            CURRENCY_CODE,
            CURRENCY_SYMBOL,
            CURRENCY_FORMAT,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccountfinancialsettings";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccountfinancialsettings","IAMAppAccountFinancialSettings");
            }
        }

        public enum APPACCOUNTSERVICEINFO
        {
            BUNDLE_TYPE,
            PRODUCTION_ZID,
            PARTNER_ZID,
            ACCOUNT_TYPE,
            IS_PAYLOAD_ENCRYPTED,
            PAYLOAD_ENCRYPTION_HASH,
            TRACKING_STATUS,
            IS_PREMIUM_ORG,
            PREMIUM_GRID_NAME,
            SWITCH_EXPIRY_TIME,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccountserviceinfo";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccountserviceinfo","IAMAppAccountServiceInfo");
            }
        }

        /**
         * Only two columns and no timestamps, so valueOf("CREATED_TIME") throws on this enum.
         * USERTOKENPAIRDETAILS and USERACCOUNTSPROPERTIES also have neither timestamp column.
         */
        public enum ACCOUNTUNIQUEID
        {
            NAME,
            RESERVED_UPTO;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "accountuniqueid";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","accountuniqueid","IAMAccountUniqueIDGeneration");
            }
        }

        public enum ACP
        {
            ACP_ID,
            RESOURCE_TYPE,
            RESOURCE_ID,
            INHERITANCE_FLAGS,
            OWNER_ZUID,
            OWNER_ZGID,
            ALLOW_ATTRIBUTES,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "acp";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","acp","IAMAccessControlProperties");
            }
        }

        public enum INVITATIONDETAILS
        {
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
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "invitationdetails";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","invitationdetails","IAMAccountInvitationDetails");
            }
        }

        /**
         * Shares most columns with APPACCOUNT but has SUB_SERVICE_TYPE where APPACCOUNT has
         * SERVICE_TYPE. It also has no DISPLAY_NAME, SCREEN_NAME or ZAAID. Converting by name, as
         * in APPACCOUNTSERVICE.valueOf(APPACCOUNT.ZAAID.name()), throws for those columns.
         */
        public enum APPACCOUNTSERVICE
        {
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
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccountservice";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccountservice","IAMAppAccountService");
            }
        }

        /**
         * There is no CREATED_TIME, and MODIFIED_TIME sits in the middle rather than at the end,
         * so neither the position nor the presence of a timestamp column is fixed across these
         * enums.
         */
        public enum MFAPOLICY
        {
            ENABLE,
            ALLOWED_MODES,
            RESTRICT_BACKUP,
            RESTRICT_CHANGE_MODE,
            MODIFIED_TIME,
            RESTRICT_TRUST_MFA_SESSION,
            IS_PASSWORD_LESS_ENABLED,
            TRUST_MFA_SESSION_VALIDITY;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "mfapolicy";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","mfapolicy","IAMAuthDomainMFAPolicy");
            }
        }

        public enum IPADDRESS
        {
            IP_ID,
            IP_NAME,
            FROM_IP,
            TO_IP,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "ipaddress";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","ipaddress","IAMAccountIPAddress");
            }
        }

        public enum CLIENTPORTALORGTYPE
        {
            ORG_TYPE,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "clientportalorgtype";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","clientportalorgtype","IAMClientPortalOrgType");
            }
        }

        public enum RESOURCEMAPPING
        {
            RESOURCE_MAPPING_ACTION_ID,
            DESTINATION_COLUMN_NAME,
            SRC_COLUMN_NAME,
            DEFAULT_VALUE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "resourcemapping";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","resourcemapping","IAMAutomationResourceMapping");
            }
        }

        /**
         * Has MODIFIED_TIME but no CREATED_TIME, like MFAPOLICY, AUTHORIZEDIP, USERINFO and SAML.
         */
        public enum PASSWORDPOLICY
        {
            MIN_LEN,
            MAX_LEN,
            MIN_SPECIAL_CHARS,
            MIN_NUMERIC_CHARS,
            MIXED_CASE,
            PASS_EXPIRY,
            PASSWORD_HISTORY,
            PASSWORD_MINIMUM_AGE,
            DICTIONARY_CHECK_ENABLED,
            MIN_SEQUENCE_LENGTH,
            MIN_CONTINUOUS_CHARS,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "passwordpolicy";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","passwordpolicy","IAMAccountPasswordPolicy");
            }
        }

        public enum CPORTALADMIN
        {
            ZUID,
            ROLE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "cportaladmin";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","cportaladmin","IAMCPortalAdmin");
            }
        }

        public enum USERACCOUNTSPROPERTIES
        {
            LAST_LOGIN_TIME,
            PASSWORD_STRENGTH,
            LAST_LOGIN_COUNTRY,
            LAST_PASSWORD_VERIFIED_TIME,
            LAST_API_ACCESS_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "useraccountsproperties";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","useraccountsproperties","IAMUserAccountsProperties");
            }
        }

        public enum SAMLSPAPPINFO
        {
            IDP_ISSUER,
            IDP_PRIVATE_KEY,
            IDP_PUBLIC_KEY,
            CERTIFICATE_EXPIRY_TIME,
            ACS_URL,
            DEFAULT_RELAY_STATE,
            IDP_INITIATED,
            SIGN_IN_URL,
            ENABLE_LOGOUT,
            LOGOUT_URL,
            SP_ISSUER,
            NAMEID_FORMAT,
            NAMEID_VALUE,
            SAML_RESPONSE_FORMAT,
            SAML_ENCRYPTION_METHOD,
            SP_PUBLIC_KEY,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "samlspappinfo";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","samlspappinfo","IAMSAMLSpAppInfo");
            }
        }

        /**
         * The constant SAML has the same name as its enum, so SAML.SAML.column() returns "SAML".
         * Inside this enum's body, a bare SAML names the constant, because a variable obscures a
         * type of the same name; the enum type must be referred to by a qualified name there.
         */
        public enum SAML
        {
            DISPLAY_NAME,
            SAML,
            SAML_LOGIN_URL,
            LOGIN_BINDING,
            SAML_LOGOUT_URL,
            LOGOUT_BINDING,
            SAML_PASSWORD_URL,
            PUBLIC_KEY,
            ALGORITHM,
            CERT_TYPE,
            NAME_IDENTIFIER,
            MODIFIED_TIME,
            IS_SAML_LOGOUT_ENABLED,
            IS_SAML_ENABLED,
            IS_DOMAINLESS,
            SAML_SERVICE,
            IS_SIGNATURE_ENABLED,
            SP_CERTIFICATE,
            SP_PRIVATE_KEY,
            SP_CERTIFICATE_EXPIRY_TIME,
            ISSUER,
            JIT_ATTRIBUTES,
            IS_NEW_SAML_CONFIG;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "saml";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","saml","IAMAccountAuthSAML");
            }
        }

        public enum APPACCOUNTDEVICES
        {
            DEVICE_ID,
            DISPLAY_NAME,
            IS_ENABLED,
            CREATED_TIME,
            MODIFIED_TIME,
            DEVICE_TYPE,
            TOKEN_IDENTIFIER;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccountdevices";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccountdevices","IAMAppAccountDevices");
            }
        }

        public enum AUTHORIZEDIP
        {
            IPID,
            NAME,
            FROM_IP,
            TO_IP,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "authorizedip";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","authorizedip","IAMAccountAuthDomainIP");
            }
        }

        public enum USERTOKENPAIRDETAILS
        {
            DETAILS,
            IDLE_SESSION_TIMEOUT,
            PROXY_ZUID;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "usertokenpairdetails";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","usertokenpairdetails","IAMUserTokenPairDetails");
            }
        }

        public enum TRUSTEDDOMAIN
        {
            TRUSTED_DOMAIN,
            IP_ADDRESS,
            USER_AGENT,
            CREATED_TIME,
            IP_AUDIT_INFO;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "trusteddomain";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","trusteddomain","IAMUserTrustedDomain");
            }
        }

        public enum USERDEVICEACCOUNT
        {
            ACCOUNT_NAME,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "userdeviceaccount";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","userdeviceaccount","IAMUserDeviceAccount");
            }
        }

        public enum USERINFO
        {
            STATE,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "userinfo";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","userinfo","IAMUserInfo");
            }
        }

        /**
         * APPACCOUNT and APPACCOUNTSERVICE are distinct types, so a constant of one is never equal
         * to the same-named constant of the other, even though both yield the same column string.
         * For example, APPACCOUNT.APP_NAME and APPACCOUNTSERVICE.APP_NAME both give "APP_NAME" but
         * compare unequal.
         */
        public enum APPACCOUNT
        {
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

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appaccount";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","appaccount","IAMAppAccount");
            }
        }

        public enum UNIFIEDGROUPLOGO
        {
            ZGLRID,
            GROUP_LOGO,
            VIEW_PERMISSION,
            CREATED_TIME,
            MODIFIED_TIME,
            ADDED_BY,
            MODIFIED_BY;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "unifiedgrouplogo";
            }

            public static String sqlname()
            {
                return RESTUtil.checkROTable("accounts","unifiedgrouplogo","IAMUnifiedGroupLogo");
            }
        }

        }
}
