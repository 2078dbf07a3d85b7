package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Typed access to the accounts service. RESOURCE lists the columns of each entity, and each URI
 * class wraps a resource path with casts to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

    /**
     * Each enum's constant names are the strings column() returns, so renaming a constant renames
     * the column used. table() gives the lower-case entity name, and sqlname() passes "accounts",
     * that name and a table name to RESTUtil.checkROTable.
     */
    public static class RESOURCE {
        /**
         * Specifies the DB columns of Entity GROUPLOGO
         */
        public enum GROUPLOGO {
            VIEW_PERMISSION, MODIFIED_TIME, CREATED_TIME;

            /**
             * column() is name(), so the constant spelling must match the column name exactly; the
             * same holds in every enum below.
             */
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

        /**
         * Specifies the DB columns of Entity ACCOUNTDEVICE
         */
        public enum ACCOUNTDEVICE {
            DEVICE_ID, DEVICE_NAME, DEVICE_TYPE, PLATFORM, OS, OS_VERSION, HOST_NAME, SERIAL_NUMBER, HARDWARE_MODEL, HARDWARE_IDENTIFIER, CPU_BRAND, CPU_TYPE, CPU_PHYSICAL_CORES, CPU_LOGICAL_CORES, CREATED_BY, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "accountdevice";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "accountdevice", "IAMAccountDevice");
            }
        }

        /**
         * Specifies the DB columns of Entity CUSTOMFIELDS
         */
        public enum CUSTOMFIELDS {
            CUSTOM_FIELD_ID, CUSTOM_FIELD_NAME, DATA_TYPE, NULLABLE, DEFAULT_VALUE, COLUMN_NUMBER, CREATED_TIME, MODIFIED_TIME;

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
         * Specifies the DB columns of Entity JWTREQPARAM
         */
        public enum JWTREQPARAM {
            REQUEST_TYPE, PARAM_NAME, PARAM_VALUE, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "jwtreqparam";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "jwtreqparam", "IAMJWTReqParam");
            }
        }

        /**
         * Specifies the DB columns of Entity MOBILESCREENNAME
         */
        public enum MOBILESCREENNAME {
            MOBILE_SCREEN_NAME, USER_MOBILE_STATUS, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "mobilescreenname";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "mobilescreenname", "IAMUserMobileScreenName");
            }
        }

        /**
         * Specifies the DB columns of Entity USERCERTIFICATE
         */
        public enum USERCERTIFICATE {
            CERTIFICATE_ID, CERTIFICATE_HASH, CERTIFICATE, PRIVATE_KEY, CHAIN_CERTIFICATE_HASH, CERTIFICATE_TYPE, ISSUER_TYPE, USER_AGENT, VALIDITY_PERIOD, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "usercertificate";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "usercertificate", "IAMUserCertificate");
            }
        }

        /**
         * Specifies the DB columns of Entity GROUPPROPERTIES
         */
        public enum GROUPPROPERTIES {
            PROP_NAME, PROP_VALUE, MODIFIED_TIME, CREATED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "groupproperties";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "groupproperties", "IAMGroupProps");
            }
        }

        /**
         * Specifies the DB columns of Entity USER
         */
        public enum USER {
            ZUID, FIRST_NAME, LAST_NAME, DISPLAY_NAME, USER_STATUS, USER_ROLE, USER_TYPE, GENDER, COUNTRY_CODE, LANGUAGE_CODE, LANGUAGE_VARIANT, TIMEZONE, DATE_OF_BIRTH, DATE_OF_JOINING, ABOUT_ME, IDP, REGISTRATION_IP_ADDRESS, REFERRER, SKYPE_ID, AUTH_TYPE, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "user";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "user", "IAMUser");
            }
        }

        /**
         * Specifies the DB columns of Entity ACCESSIBILITY
         */
        public enum ACCESSIBILITY {
            APP_ID, UNDERLINE_LINKS, FOCUS_RING, SWITCH_LABELS, STRIKE_THROUGH_DISABLED_BUTTONS, ANIMATION_CONTROL, ZOOM_LEVEL, CONTRAST_LEVEL, ACTIVITY_TIMEOUT, CUSTOM_SCROLLBAR, HIGHLIGHT_CRITICAL_INFO, KEYBOARD_SHORTCUTS, FLASH_SCREEN_FOR_NOTIFICATION, FONT_STYLE, DISPLAY_STYLE, ERROR_STYLE, ALERT_STYLE, UI_STYLE, READING_MASK, TOAST_NOTIFICATION, CUSTOM_CURSOR, ARIA_LANDMARK, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "accessibility";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "accessibility", "IAMUserAccessibility");
            }
        }

        /**
         * Specifies the DB columns of Entity ACCOUNTMEMBER
         */
        public enum ACCOUNTMEMBER {
            ZID, ZID_TYPE, ZARID, IS_ACTIVE, USER_TYPE, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "accountmember";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "accountmember", "IAMAccountMember");
            }
        }

        /**
         * Specifies the DB columns of Entity RADIUSCLIENTINFO
         */
        public enum RADIUSCLIENTINFO {
            LAST_ACCESSED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "radiusclientinfo";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "radiusclientinfo", "IAMRadiusClientInfo");
            }
        }

        /**
         * Specifies the DB columns of Entity SAMLATTRIBUTE
         */
        public enum SAMLATTRIBUTE {
            APP_ID, FIELD_NAME, ATTRIBUTE_NAME, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "samlattribute";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "samlattribute", "IAMSAMLAttribute");
            }
        }

        /**
         * Specifies the DB columns of Entity USERPHOTO
         */
        public enum USERPHOTO {
            VIEW_PERMISSION, TYPE, IS_PHOTO_EXISTS, MODIFIED_TIME, CREATED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "userphoto";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "userphoto", "IAMUserPhoto");
            }
        }

        /**
         * Specifies the DB columns of Entity UNIFIEDGROUPREALMPOLICY
         */
        public enum UNIFIEDGROUPREALMPOLICY {
            REALM_POLICY_NAME, REALM_POLICY_VALUE, IS_ENABLED, ADDED_BY, MODIFIED_BY, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "unifiedgrouprealmpolicy";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "unifiedgrouprealmpolicy", "IAMUnifiedGroupRealmPolicy");
            }
        }

        /**
         * Specifies the DB columns of Entity APPACCOUNTLOGO
         */
        public enum APPACCOUNTLOGO {
            VIEW_PERMISSION, MODIFIED_TIME, CREATED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "appaccountlogo";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "appaccountlogo", "IAMAppAccountLogo");
            }
        }

        /**
         * Specifies the DB columns of Entity JWTPARAMS
         */
        public enum JWTPARAMS {
            REQUEST_TYPE, PARAM_NAME, PARAM_VALUE;

            public String column() {
                return name();
            }

            public static String table() {
                return "jwtparams";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "jwtparams", "IAMJWTParams");
            }
        }

        /**
         * Specifies the DB columns of Entity ACCOUNTSCHEDULEDETAILS
         */
        public enum ACCOUNTSCHEDULEDETAILS {
            JOBID, OPERATION_DATA, RESULT_DATA, SCHEDULER_TYPE, STATUS, EXPIRY_TIME, CREATED_TIME, MODIFIED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "accountscheduledetails";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "accountscheduledetails", "IAMAccountScheduleDetails");
            }
        }

        /**
         * Specifies the DB columns of Entity DIGEST
         */
        public enum DIGEST {
            /**
             * Inside this enum, a bare URI in expression context names this constant, not the
             * imported com.zoho.resource.URI type.
             */
            DIGEST, URI, ZID, DIGEST_TYPE, SERVICE_URL, ARGS_DATA, APP_NAME, ZID_TYPE, EMAIL_ID, IS_VALIDATED, EXPIRY_TIME, CREATED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "digest";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "digest", "IAMAccountDigest");
            }
        }

        /**
         * Specifies the DB columns of Entity USEREXTENDEDINFO
         */
        public enum USEREXTENDEDINFO {
            MANAGER_ZUID, EMPLOYEE_ID, DESIGNATION_ID, LOCKED_UNTIL, EXPIRY_TIME, DEPT_ID, MODIFIED_TIME, CREATED_TIME;

            public String column() {
                return name();
            }

            public static String table() {
                return "userextendedinfo";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "userextendedinfo", "IAMUserExtendedInfo");
            }
        }

        /**
         * Specifies the DB columns of Entity REGISTER
         */
        public enum REGISTER {
            PORTAL, ACCOUNT_TYPE, FIRST_NAME, LAST_NAME, USERNAME, EMAIL, PASSWORD, COUNTRY, LANGUAGE, TIMEZONE, ACCEPT_TOS, NEWSLETTER, RESOURCE_PARAMS, IDP, ZAID, ZUID, AUTHTOKEN, TOKEN_TYPE, REDIRECT_URI, TOKEN_PARAMS, OAUTHORIZE_URI, MOBILE, RECOVERY_MOBILE, SHOWCONFIRMPAGE, COUNTRY_STATE;

            public String column() {
                return name();
            }

            public static String table() {
                return "register";
            }

            public static String sqlname() {
                return RESTUtil.checkROTable("accounts", "register", "XXX_Register");
            }
        }

    }

    public static AccountURI getAccountURI(Object zaid) {
        return new AccountURI(zaid);
    }

    public static AccountURI getAccountURI() {
        return new AccountURI();
    }

    public static class AccountURI extends URI {
        AccountURI(Object zaid) {
            // The path segments are "Account" then zaid, joined with '/'. zaid is taken as an
            // Object and is not checked for null here.
            super("accounts", combine('/', new Object[]{"Account", zaid}));
        }

        /**
         * Without an id the path names only the Account level.
         */
        AccountURI() {
            super("accounts", combine('/', new Object[]{"Account"}));
        }

        /**
         * Copy constructor. It keeps the service name "accounts", takes the resource path from
         * uri, and rebuilds uri's query string and representation on this instance.
         */
        AccountURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // The cast picks the QueryString overload, which rereads the source query string
            // through toString and builds a new AccountURIQueryString bound to this URI. Later
            // edits to it do not touch the source URI's query object.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public AccountURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account GET() throws ResourceException {
            // The cast throws ClassCastException if the response is not an Account.
            return (AccountsProto.Account) super.GET();
        }

        public AccountsProto.Account[] GETS() throws ResourceException {
            return (AccountsProto.Account[]) super.GETS();
        }

        /**
         * next() and previous() return pages as arrays with the same cast as GETS().
         */
        public AccountsProto.Account[] next() throws ResourceException {
            return (AccountsProto.Account[]) super.next();
        }

        public AccountsProto.Account[] previous() throws ResourceException {
            return (AccountsProto.Account[]) super.previous();
        }

        public AccountURI POST(AccountsProto.Account m) throws ResourceException {
            URI uri = super.POST(m);
            // The base call returns a plain URI. Wrapping it keeps the typed GET and PUT methods,
            // and the auth header is copied because the copy constructor does not carry it over.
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

        public AccountsProto.Account POSTnGET(AccountsProto.Account m) throws ResourceException {
            // Returns the created Account itself, not a URI, so no auth header is carried over.
            return (AccountsProto.Account) super.POSTnGET(m);
        }

        public AccountURI setQueryString(String queryStr) {
            return setQueryString(new AccountURIQueryString(this, queryStr));
        }

        public AccountURI setQueryString(QueryString qs) {
            // qs must not be null, since its text is read with toString. Rebuilding it from text
            // means the stored query string is an AccountURIQueryString tied to this URI, whatever
            // subclass qs was.
            return setQueryString(qs.toString());
        }

        public AccountURI setQueryString(AccountURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public AccountURIQueryString getQueryString() {
            // Creates an empty query string on first access, so callers can chain setLimit and
            // setCriteria without a null check. The cast below holds for query strings set through
            // the overloads of this class, which all end in the typed setter.
            if (!hasQueryString()) {
                setQueryString(new AccountURIQueryString(this));
            }
            return (AccountURIQueryString) super.getQueryString();
        }

        public AccountURI getInstance(String selfUrl) {
            // Parses selfUrl with this URI's REST context and switched remote context, then
            // rewraps it so the result is typed as an AccountURI. The auth header is not copied
            // here.
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new AccountURI(uri);
        }

        /**
         * QueryString for URI Account<br>
         * <p>
         * It is used to specify the <b>criteria</b> and <b>limit</b> of the Request.
         */
        public class AccountURIQueryString extends QueryString {
            /**
             * This is an inner class, so each instance also belongs to an enclosing AccountURI.
             * The explicit uri field is the one build() writes to, and the constructors in
             * AccountURI pass this, so both name the same URI.
             */
            AccountURI uri = null;

            public AccountURIQueryString(AccountURI uri) {
                super(uri);
                this.uri = uri;
            }

            public AccountURIQueryString(AccountURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }

            /**
             * Returns this so the call can be chained before build().
             */
            public AccountURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AccountURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Installs this query string on its URI and returns that URI. This ends a chain such
             * as getQueryString().setLimit(...).setCriteria(...).build().
             */
            public AccountURI build() {
                return uri.setQueryString(this);
            }

        }
    }

    public static SAMLSpAppURI getSAMLSpAppURI(Object zaid, Object zaaid, Object app_id) {
        return new SAMLSpAppURI(zaid, zaaid, app_id);
    }

    public static SAMLSpAppURI getSAMLSpAppURI(Object zaid, Object zaaid) {
        return new SAMLSpAppURI(zaid, zaaid);
    }

    public static class SAMLSpAppURI extends URI {
        /**
         * Segments run in this order, joined with '/': "Account", zaid, "AppAccount", zaaid,
         * "SAMLSpApp", app_id. With zaid 1, zaaid 2 and app_id 3 they are Account, 1, AppAccount,
         * 2, SAMLSpApp, 3.
         */
        SAMLSpAppURI(Object zaid, Object zaaid, Object app_id) {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id}));
        }

        SAMLSpAppURI(Object zaid, Object zaaid) {
            // Same path without the trailing app_id, so it names the SAMLSpApp level of one app
            // account.
            super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp"}));
        }

        SAMLSpAppURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // As in AccountURI, the cast selects the QueryString overload, so the query string is
            // rebuilt from text and bound to this URI.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public SAMLSpAppURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp GET() throws ResourceException {
            // The cast throws ClassCastException if the response is not a SAMLSpApp.
            return (AccountsProto.Account.AppAccount.SAMLSpApp) super.GET();
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp[] GETS() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp[]) super.GETS();
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp[] next() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp[]) super.next();
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp[] previous() throws ResourceException {
            return (AccountsProto.Account.AppAccount.SAMLSpApp[]) super.previous();
        }

        public SAMLSpAppURI POST(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
            URI uri = super.POST(m);
            // The auth header is copied onto the new SAMLSpAppURI, because the copy constructor
            // does not carry it over.
            return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());
        }

        public SAMLSpAppURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
            URI uri = super.PUT(m);
            return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());
        }

        public SAMLSpAppURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.AppAccount.SAMLSpApp POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
            // Returns the created SAMLSpApp itself rather than a URI.
            return (AccountsProto.Account.AppAccount.SAMLSpApp) super.POSTnGET(m);
        }

        public SAMLSpAppURI setQueryString(String queryStr) {
            return setQueryString(new SAMLSpAppURIQueryString(this, queryStr));
        }

        public SAMLSpAppURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }

        public SAMLSpAppURI setQueryString(SAMLSpAppURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }

        public SAMLSpAppURIQueryString getQueryString() {
            // Creates an empty query string on first access, so chained calls never start from
            // null. The cast relies on the setters here always storing a SAMLSpAppURIQueryString.
            if (!hasQueryString()) {
                setQueryString(new SAMLSpAppURIQueryString(this));
            }
            return (SAMLSpAppURIQueryString) super.getQueryString();
        }

        public SAMLSpAppURI getInstance(String selfUrl) {
            // Parses selfUrl with this URI's contexts and rewraps it as a SAMLSpAppURI, without
            // the auth header.
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new SAMLSpAppURI(uri);
        }

        /**
         * QueryString for URI SAMLSpApp<br>
         * <p>
         * It is used to specify the <b>criteria</b> and <b>limit</b> of the Request.
         */
        public class SAMLSpAppURIQueryString extends QueryString {
            /**
             * The constructors in SAMLSpAppURI pass this, so this field and the enclosing instance
             * name the same URI.
             */
            SAMLSpAppURI uri = null;

            public SAMLSpAppURIQueryString(SAMLSpAppURI uri) {
                super(uri);
                this.uri = uri;
            }

            public SAMLSpAppURIQueryString(SAMLSpAppURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }

            public SAMLSpAppURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public SAMLSpAppURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Installs this query string on its URI and returns that URI to end a chain.
             */
            public SAMLSpAppURI build() {
                return uri.setQueryString(this);
            }

        }
    }

    /**
     * The three-argument form places zgssid after zaid and zgid, and the two-argument form stops
     * before it.
     */
    public static UnifiedGroupSyncServicesURI getUnifiedGroupSyncServicesURI(Object zaid, Object zgid, Object zgssid) {
        return new UnifiedGroupSyncServicesURI(zaid, zgid, zgssid);
    }

    public static UnifiedGroupSyncServicesURI getUnifiedGroupSyncServicesURI(Object zaid, Object zgid) {
        return new UnifiedGroupSyncServicesURI(zaid, zgid);
    }

}
