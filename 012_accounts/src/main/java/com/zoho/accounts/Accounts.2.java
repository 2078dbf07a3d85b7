package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;

/**
 * Holds only nested column and table mappings. It adds no instance state or behaviour of its own
 * to the class it extends.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
    /**
     * Each nested enum stands for one resource of the "accounts" module. Its constants are that
     * resource's columns, and its static methods give the REST resource name and the SQL table
     * name. Every enum follows the same three-method pattern, so a new resource should copy it in
     * full.
     */
    public static class RESOURCE {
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
    }
}
