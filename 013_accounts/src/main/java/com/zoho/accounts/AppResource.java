/*
 * Typed client-side addresses for a tree of REST resources under the "accounts" service. The
 * RESOURCE enums map each table's fields to column strings and table keys. Each URI subclass
 * builds its path from fixed collection names and caller-supplied keys. A caller gets a URI from a
 * static factory, may set an auth header and a query string (getQueryString, then setLimit or
 * setCriteria, then build), and then calls GET, GETS, next, previous, POST, PUT, POSTONPUT or
 * POSTnGET. Each of these delegates to the base URI and casts the result to the matching
 * AppResourceProto type, and the write calls rewrap the returned URI and copy the caller's auth
 * header onto it.
 */
package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.accounts.AppResourceProto.App.AppAllowedMethods;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.AppResourceProto.App.AppKeyStore;
import com.zoho.accounts.AppResourceProto.App.MailDetails;
import com.zoho.accounts.AppResourceProto.Operation;

/**
 * Declares only static nested types and static factory methods and holds no instance state, so
 * callers use it as a namespace, for example AppResource.getAppURI("app1") or
 * AppResource.RESOURCE.APP.table().
 */
public class AppResource extends com.zoho.accounts.base.Accounts
{
	
	/**
	 * Groups one enum per table. Every enum repeats the same three methods: column returns the
	 * constant's own name, table returns a fixed lowercase key, and sqlname passes "accounts",
	 * that key and a second name to RESTUtil.checkROTable and returns whatever comes back.
	 */
	public static class RESOURCE {
		/**
		 * Columns for the applicense key. column() is name(), so the column string is exactly the
		 * constant's spelling: DEFAULT_VALUE.column() is "DEFAULT_VALUE". Renaming a constant
		 * therefore renames the column that every caller sends.
		 */
		public enum APPLICENSE {
			LICENSE_ATTRIBUTE_KEY,
			DEFAULT_VALUE,
			DATA_TYPE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			/**
			 * Uses Enum.name() rather than toString(), so the value is fixed by the declaration
			 * and cannot drift if toString is later overridden in this enum.
			 */
			public String column(){return this.name();}
			/**
			 * Static, so it is called on the type, as in APPLICENSE.table(), and not on a
			 * constant. It returns the lowercase key, which is also the second argument sqlname
			 * passes along.
			 */
			public static String table(){return "applicense";}
			/**
			 * Nothing is cached here: each call goes to RESTUtil.checkROTable again with the three
			 * fixed strings, and its return value is handed back unchanged, so whatever that call
			 * depends on is read fresh every time.
			 */
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "applicense", "IAMAppLicense");}
		}
		/**
		 * Columns for the mailtemplateprops key, six in declaration order from SUBJECT to
		 * CREATED_TIME. No code in this file links this enum to MailTemplatePropsURI; they share
		 * only naming.
		 */
		public enum MAILTEMPLATEPROPS {
			SUBJECT,
			FROM_ADDRESS,
			REPLY_TO_ADDRESS,
			PLAIN_TEXT,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "mailtemplateprops";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "mailtemplateprops", "IAMMailTemplateProps");}
		}
		/**
		 * Ordinals follow declaration order, METHOD_ID at 0 through THRESHOLD at 7. Inserting a
		 * constant in the middle shifts the ordinal of every later constant for any code that
		 * relies on ordinal() or values() positions.
		 */
		public enum APPALLOWEDMETHODS {
			METHOD_ID,
			METHOD_NAME,
			IS_ALLOWED,
			IS_ACL_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME,
			THROTTLE_DURATION,
			THRESHOLD,
			;

			public String column(){return this.name();}
			public static String table(){return "appallowedmethods";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appallowedmethods", "IAMAppAllowedMethods");}
		}
		/**
		 * Five columns for the appkeystore key. values() returns them in declaration order, LABEL
		 * first and CREATED_TIME last.
		 */
		public enum APPKEYSTORE {
			LABEL,
			PUBLIC_KEY,
			HASHED_PUBLIC_KEY,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "appkeystore";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appkeystore", "IAMAppKeyStore");}
		}
		/**
		 * Seven columns. CONNECTOR_NAME also appears in MAILSENDER, but each enum is its own type,
		 * so the two constants are unequal values even though column() gives the same string for
		 * both.
		 */
		public enum MAILDETAILS {
			CONNECTOR_NAME,
			CONNECTOR_KEY,
			CONNECTOR_ID,
			DEFAULT_MAIL_FROM,
			MAIL_SENDER_TYPE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "maildetails";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "maildetails", "IAMMailDetails");}
		}
		/**
		 * Twelve columns for the appannouncement key, from ANNOUNCEMENT_ID to MODIFIED_TIME.
		 * Unlike most enums here, CREATED_TIME comes before MODIFIED_TIME, which matters only to
		 * code that depends on ordinal order.
		 */
		public enum APPANNOUNCEMENT {
			ANNOUNCEMENT_ID,
			NAME,
			CLASS_NAME,
			IS_ENABLED,
			ANNOUNCEMENT_TYPE,
			PRIORITY,
			PERIOD_OF_DAYS,
			ANNOUNCEMENT_SKIP_TYPE,
			URL,
			REMINDME_PERIOD,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "appannouncement";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appannouncement", "IAMAppAnnouncement");}
		}
		/**
		 * Referred to as RESOURCE.OPERATION. The bare name Operation used later in this file is
		 * the imported AppResourceProto.Operation, a different type whose name also differs in
		 * case.
		 */
		public enum OPERATION {
			OPERATION_ID,
			OPERATION_NAME,
			RESOURCE_URI,
			OPERATION_PARAMS,
			OPERATION_STATUS,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "operation";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "operation", "IAMSystemOperation");}
		}
		/**
		 * Three columns and no timestamp columns, unlike most enums in RESOURCE.
		 */
		public enum DEPLOYMENTCONFIG {
			DEPLOYMENT_NAME,
			CONFIG_NAME,
			CONFIG_VALUE,
			;

			public String column(){return this.name();}
			public static String table(){return "deploymentconfig";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "deploymentconfig", "IAMDeploymentConfig");}
		}
		/**
		 * Four columns, two of them IS_SYNC flags, and no timestamp constants.
		 */
		public enum CACHECLUSTER {
			CLUSTER_NAME,
			IS_SYNC_ENABLED,
			SYNC_CLUSTER_NAME,
			IS_SYNC_ENABLED_FOR_GET,
			;

			public String column(){return this.name();}
			public static String table(){return "cachecluster";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "cachecluster", "IAMCacheCluster");}
		}
		/**
		 * Five columns for the clusternode key. CACHE_PROPERTIES is the last constant, so
		 * values().length is 5.
		 */
		public enum CLUSTERNODE {
			NODE_NAME,
			CACHE_TYPE,
			SERVER_IP_PORT,
			IS_ENABLED,
			CACHE_PROPERTIES,
			;

			public String column(){return this.name();}
			public static String table(){return "clusternode";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "clusternode", "IAMClusterNode");}
		}
		/**
		 * START and END are plain enum constants; their column strings are "START" and "END",
		 * exactly as spelled.
		 */
		public enum NODERANGE {
			RANGE_NAME,
			START,
			END,
			;

			public String column(){return this.name();}
			public static String table(){return "noderange";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "noderange", "IAMClusterRange");}
		}
		/**
		 * Three columns. GRID_NAME is the only constant that is not a timestamp.
		 */
		public enum GRIDNAME {
			GRID_NAME,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "gridname";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "gridname", "IAMGridName");}
		}
		/**
		 * Eight columns for the appgridinfo key, APP_ID first, followed by five domain columns and
		 * then two timestamps.
		 */
		public enum APPGRIDINFO {
			APP_ID,
			EXTERNAL_DOMAIN,
			PORTAL_DOMAIN,
			INTERNAL_DOMAIN,
			API_DOMAIN,
			CUSTOM_DOMAIN,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "appgridinfo";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appgridinfo", "IAMAppGridInfo");}
		}
		/**
		 * Four columns: ORG_TYPE, ZID and two timestamps. The lowercase table key is "lookupzid".
		 */
		public enum LOOKUPZID {
			ORG_TYPE,
			ZID,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "lookupzid";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "lookupzid", "IAMLookupZID");}
		}
		/**
		 * Only two columns, APP_NAME and CREATED_TIME. There is no MODIFIED_TIME constant here.
		 */
		public enum APIAPP {
			APP_NAME,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apiapp";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apiapp", "IAMAPIApp");}
		}
		/**
		 * Four columns and only one timestamp, CREATED_TIME.
		 */
		public enum APICOMPONENT {
			COMPONENT_TYPE,
			COMPONENT_NAME,
			COMPONENT_DEFINITION,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apicomponent";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apicomponent", "IAMAPIComponent");}
		}
		/**
		 * Two columns, SERVER_ID and CREATED_TIME.
		 */
		public enum APIMODULESERVER {
			SERVER_ID,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apimoduleserver";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apimoduleserver", "IAMAPIModuleServer");}
		}
		/**
		 * Three columns and no timestamp. OPERATION_TYPE also appears in SCOPEDESCRIPTIONS and
		 * SCOPE as separate constants of those types.
		 */
		public enum APIOPERATIONSECURITY {
			SECURITY_TYPE,
			AUDIENCE,
			OPERATION_TYPE,
			;

			public String column(){return this.name();}
			public static String table(){return "apioperationsecurity";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apioperationsecurity", "IAMAPIOperationSecurity");}
		}
		/**
		 * Fifteen columns for the apimodule key, from MODULE_NAME to MODIFIED_TIME; the INFO_
		 * constants are grouped together in declaration order.
		 */
		public enum APIMODULE {
			MODULE_NAME,
			FILE_FORMAT,
			OPENAPI_VERSION,
			INFO_TITLE,
			INFO_VERSION,
			INFO_DESCRIPTION,
			INFO_TERMS_OF_SERVICE,
			INFO_CONTACT,
			INFO_LICENSE,
			EXTERNAL_DOCS,
			SECURITY_SCHEMES,
			SECURITY,
			TAGS,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apimodule";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apimodule", "IAMAPIModule");}
		}
		/**
		 * Eight columns. PATH_URL and PATH_URL_APL are distinct constants with distinct column
		 * strings.
		 */
		public enum APIPATH {
			PATH_ID,
			PATH_URL,
			PATH_URL_APL,
			SUMMARY,
			DESCRIPTION,
			PATH_SERVERS,
			PARAMETERS,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apipath";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apipath", "IAMAPIPath");}
		}
		/**
		 * Eleven columns, with DEPRECATED last. TAGS and PARAMETERS repeat names used in other
		 * enums but are separate constants of this type.
		 */
		public enum APIOPERATION {
			OPERATION_ID,
			HTTP_METHOD,
			SUMMARY,
			DESCRIPTION,
			OPERATION_SERVERS,
			TAGS,
			PARAMETERS,
			REQUEST_BODY,
			RESPONSES,
			CALLBACKS,
			DEPRECATED,
			;

			public String column(){return this.name();}
			public static String table(){return "apioperation";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apioperation", "IAMAPIOperation");}
		}
		/**
		 * Five columns for the apiserver key. SERVER_URL and SERVER_URL_APL are separate
		 * constants.
		 */
		public enum APISERVER {
			SERVER_ID,
			SERVER_URL,
			SERVER_URL_APL,
			SERVER_DESCRIPTION,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apiserver";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apiserver", "IAMAPIServer");}
		}
		/**
		 * Twenty-two columns for the app key. APP_ID shares the opening line with the brace, which
		 * is only layout, and SERVICE is the last constant.
		 */
		public enum APP {APP_ID,
			APP_NAME,
			DEFAULT_SUB_DOMAIN,
			DEFAULT_RO_SUB_DOMAIN,
			APP_CODE,
			DISPLAY_NAME,
			ALIAS_NAME,
			DESCRIPTION,
			HOME_PAGE,
			ALLOW_REGISTRATION,
			AUTO_REGISTRATION,
			SERVICE_TYPE,
			LISTING_ENABLED,
			LISTING_ORDER,
			ENABLE_SSTICKET,
			LOGO_URL,
			IS_LOGINNAME_REQUIRED,
			REST_API_PATH,
			REST_SERVER,
			MODIFIED_TIME,
			CREATED_TIME,
			SERVICE,
			;

			public String column(){return this.name();}
			public static String table(){return "app";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "app", "IAMApp");}
		}
		/**
		 * Four columns. The last constant has no trailing comma before the semicolon, which Java
		 * accepts either way.
		 */
		public enum APPOAUTHCLIENT {CLIENT_ID,
			TARGET_APP,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appoauthclient";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appoauthclient", "IAMAppOAuthClient");}
		}
		/**
		 * Nine columns for the authenticationtokens key, with CLIENT_ID and CLIENT_SECRET among
		 * them. Their column strings are the names, not any stored value.
		 */
		public enum AUTHENTICATIONTOKENS {TOKEN_NAME,
			TOKEN_VALUE,
			CREATED_BY,
			ZID,
			CLIENT_ID,
			CLIENT_SECRET,
			DC_INFO,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "authenticationtokens";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "authenticationtokens", "IAMAuthenticationTokens");}
		}
		/**
		 * Four columns. The attribute name and value constants come before the two timestamps.
		 */
		public enum APPI18N {I18N_ATTRIBUTE_NAME,
			I18N_ATTRIBUTE_VALUE,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appi18n";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appi18n", "IAMAppI18n");}
		}
		/**
		 * Only timestamp columns: LAST_ACCESSED_TIME, MODIFIED_TIME and CREATED_TIME.
		 */
		public enum USERSYSTEMROLEDETAILS {
			LAST_ACCESSED_TIME,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "usersystemroledetails";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "usersystemroledetails", "IAMUserSystemRoleDetails");}
		}
		/**
		 * Four columns for the mailtypes key.
		 */
		public enum MAILTYPES {
			MAIL_TYPE_NAME,
			MAIL_TYPE_DESCRIPTION,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "mailtypes";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "mailtypes", "IAMMailTypes");}
		}
		/**
		 * Six columns. TEMPLATE is both a constant here and part of the enum's name, which Java
		 * allows.
		 */
		public enum APPTEMPLATE {TEMPLATE_NAME,
			TEMPLATE_TYPE,
			DESCRIPTION,
			TEMPLATE,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "apptemplate";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apptemplate", "IAMAppTemplate");}
		}
		/**
		 * Five columns. ZARID is the first constant, so its ordinal is 0.
		 */
		public enum ROLE {ZARID,
			ROLE_TYPE,
			ROLE_NAME,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "role";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "role", "IAMAppRole");}
		}
		/**
		 * Four columns. CONNECTOR_NAME here is unrelated to the constant of the same name in
		 * MAILDETAILS.
		 */
		public enum MAILSENDER {
			CONNECTOR_NAME,
			MAIL_SENDER,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "mailsender";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "mailsender", "IAMMailSender");}
		}
		/**
		 * Two columns, CHILD_ROLE_ID and CREATED_TIME.
		 */
		public enum APPSYSTEMSUBROLE {
			CHILD_ROLE_ID,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appsystemsubrole";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appsystemsubrole", "IAMAppSystemSubRole");}
		}
		/**
		 * Three columns for the applanguages key.
		 */
		public enum APPLANGUAGES {
			LANGUAGE_CODE,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "applanguages";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "applanguages", "IAMAppLanguages");}
		}
		/**
		 * Two columns, SCOPE_ID and CREATED_TIME. SCOPE_ID is also a separate constant in SCOPE.
		 */
		public enum SUBSCOPES {
			SCOPE_ID,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "subscopes";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "subscopes", "IAMSubScopes");}
		}
		/**
		 * Two columns, PROJECT_ID and CREATED_TIME.
		 */
		public enum APPPROJECTS {
			PROJECT_ID,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appprojects";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appprojects", "IAMAppProjects");}
		}
		/**
		 * Eight columns. CONFIG_NAME and CONFIG_VALUE also appear in DEPLOYMENTCONFIG as separate
		 * constants.
		 */
		public enum CONFIGURATION {
			CONFIG_NAME,
			CONFIG_VALUE,
			CONFIG_RO_VALUE,
			DATA_TYPE,
			DEFAULT_VALUE,
			MIGRATION_TYPE,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "configuration";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "configuration", "IAMAppConfiguration");}
		}
		/**
		 * Four columns for the appsystemrole key, with only a CREATED_TIME timestamp.
		 */
		public enum APPSYSTEMROLE {
			ROLE_ID,
			SYSTEM_ROLE_NAME,
			DESCRIPTION,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appsystemrole";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appsystemrole", "IAMAppSystemRole");}
		}
		/**
		 * Six columns. APPSYNC_ID keeps its spelling as the column string "APPSYNC_ID".
		 */
		public enum APPSYNCREINITDATA {
			APPSYNC_ID,
			SYNC_TYPE,
			DEPENDENT_APP_DATA,
			SOURCE_APPNAME,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appsyncreinitdata";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appsyncreinitdata", "IAMAppSyncReinitData");}
		}
		/**
		 * Five columns. The constant STATEMENT has the same spelling as its enum;
		 * STATEMENT.STATEMENT.column() is "STATEMENT".
		 */
		public enum STATEMENT {
			STATEMENT_ID,
			STATEMENT,
			PARAM_METADATA,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "statement";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "statement", "IAMAppStatement");}
		}
		/**
		 * Five columns for the bannertemplateprops key, including EXPIRY_TIME.
		 */
		public enum BANNERTEMPLATEPROPS {
			PRIORITY,
			REGION,
			EXPIRY_TIME,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "bannertemplateprops";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "bannertemplateprops", "IAMBannerTemplateProps");}
		}
		/**
		 * A single constant, OPERATION, so values().length is 1 and OPERATION.ordinal() is 0.
		 */
		public enum APPROLEOPERATIONS {
			OPERATION
			;
	
			public String column(){return this.name();}
			public static String table(){return "approleoperations";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "approleoperations", "IAMAppRoleOperations");}
		}
		/**
		 * Four columns. EXPIRY_TIME is declared last, after the two standard timestamps.
		 */
		public enum USERSYSTEMROLES {
			ZUID,
			MODIFIED_TIME,
			CREATED_TIME,
			EXPIRY_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "usersystemroles";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "usersystemroles", "IAMUserSystemRoles");}
		}
		/**
		 * Five columns for the scopedescriptions key. IS_I18N keeps its spelling as the column
		 * string.
		 */
		public enum SCOPEDESCRIPTIONS {
			OPERATION_TYPE,
			DESCRIPTION,
			IS_I18N,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "scopedescriptions";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "scopedescriptions", "IAMScopeDescriptions");}
		}
		/**
		 * Eight columns. The constant SCOPE has the same spelling as its enum, and PARENT_SCOPE_ID
		 * is a plain column with no link to other constants.
		 */
		public enum SCOPE {
			SCOPE_ID,
			SCOPE,
			DESCRIPTION,
			PARENT_SCOPE_ID,
			INTERNAL,
			EXPOSED,
			OPERATION_TYPE,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "scope";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "scope", "IAMScope");}
		}
		
	}
    /**
     * Builds the URI for one app. For app_name "app1" the segments passed to combine are
     * {"App","app1"}. The parameter is Object, so any value is accepted, and combine decides how a
     * non-String becomes a segment.
     */
    public static AppURI getAppURI(Object app_name) {
        return new AppURI(app_name);
    }
    
    /**
     * Form without a key: only the "App" segment is passed to combine.
     */
    public static AppURI getAppURI() {
        return new AppURI();
    }
	/**
	 * Typed handle for App paths. Its setters return AppURI for chaining, and each request method
	 * casts the base result to AppResourceProto.App or an array of it. Query strings are kept as
	 * the inner AppURIQueryString type.
	 */
	public static class AppURI extends URI
	{
		/**
		 * Package-private, like every constructor in this class, so code outside the package
		 * reaches these paths only through getAppURI.
		 */
		AppURI(Object app_name)
		{
			super("accounts", combine('/', new Object[]{"App", app_name}));
		}
		
		AppURI()
		{
			super("accounts", combine('/', new Object[]{"App"}));
		}
		
		/**
		 * Copy constructor used after write calls and by getInstance. It keeps the source's unique
		 * resource name, query string and representation but not its auth header, which callers
		 * copy themselves.
		 */
		AppURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			// The cast routes the source's query string to the QueryString overload, which turns
			// it into text and rebuilds it as an AppURIQueryString bound to this URI, so later
			// getQueryString casts succeed.
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the header on this same object and returns this, not a copy, so anything else
		 * holding this URI sees the new header. The override only narrows the return type so calls
		 * such as setAuthHeader(h).GET() chain.
		 */
		public AppURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast of the base result. An object of another runtime type fails with
		 * ClassCastException, while a null result passes through as null.
		 */
		public AppResourceProto.App GET() throws ResourceException
		{
			return (AppResourceProto.App) super.GET();
		}
		
		/**
		 * An array cast succeeds only if the base returns an array whose runtime component type is
		 * App or a subtype. An Object[] would throw ClassCastException even if every element were
		 * an App.
		 */
		public AppResourceProto.App[] GETS() throws ResourceException
		{
			return (AppResourceProto.App[]) super.GETS();
		}
		
		/**
		 * Same array cast as GETS, applied to the result the base class returns for next.
		 */
		public AppResourceProto.App[] next() throws ResourceException
		{
			return (AppResourceProto.App[]) super.next();
		}
		
		/**
		 * Same array cast again, for the base class's previous result.
		 */
		public AppResourceProto.App[] previous() throws ResourceException
		{
			return (AppResourceProto.App[]) super.previous();
		}
		
		/**
		 * The URI the base returns is rewrapped as AppURI and given this URI's auth header. The
		 * copy constructor does not copy the header, so this second step is what lets the returned
		 * URI carry it.
		 */
		public AppURI POST(AppResourceProto.App resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			return (new AppURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Same rewrap-and-header step as POST, applied to the URI the base PUT returns.
		 */
		public AppURI PUT(AppResourceProto.App resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AppURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Same pattern for POSTONPUT. If the base call throws ResourceException, no URI is built
		 * and nothing here is changed.
		 */
		public AppURI POSTONPUT(AppResourceProto.App resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AppURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the representation itself rather than a URI, so no rewrap or header copy is
		 * needed.
		 */
		public AppResourceProto.App POSTnGET(AppResourceProto.App resource) throws ResourceException
		{
			return (AppResourceProto.App) super.POSTnGET(resource);
		}
		
		/**
		 * Wraps raw text in an AppURIQueryString bound to this URI and stores it through the typed
		 * overload. Parsing the text is left to the QueryString constructor.
		 */
		public AppURI setQueryString(String queryStr)
		{
			return setQueryString(new AppURIQueryString(this, queryStr));
		}
		
		/**
		 * Sends any QueryString through its toString text, so one built for another URI is rebuilt
		 * and bound to this one. Only what toString emits survives the trip.
		 */
		public AppURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * The only overload that actually stores a query string; the other two end here. That is
		 * why a query string set through this class's methods is an AppURIQueryString.
		 */
		public AppURI setQueryString(AppURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates an empty query string the first time none is present, so callers can write
		 * getQueryString().setLimit(0, 10).build() without a null check.
		 */
		public AppURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppURIQueryString(this));
			}
			return (AppURIQueryString) super.getQueryString();
		}
		
		/**
		 * Builds a typed AppURI from a self URL using this URI's REST context and switched remote
		 * context. The auth header is not carried over, so callers set it again if needed.
		 */
		public AppURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppURI(uri);
		}
		
		
		/**
		 * A non-static inner class, so each instance also holds a hidden reference to the
		 * enclosing AppURI. The explicit uri field is the one build writes to, and the two need
		 * not be the same object when created with another URI.
		 */
		public class AppURIQueryString extends QueryString
		{
			/**
			 * Target of build(). Set once by either constructor and not reassigned anywhere in
			 * this class.
			 */
			AppURI uri = null;
			public AppURIQueryString(AppURI uri)
			{
				super(uri);
				this.uri = uri;
			}
		
			public AppURIQueryString(AppURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
		
			
			/**
			 * Passes both numbers unchanged to QueryString.setLimit and returns this, so a chain
			 * such as setLimit(20, 10).setCriteria(c).build() stays typed.
			 */
			public AppURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			/**
			 * Passes the criteria unchanged and narrows the return type so chaining stays on
			 * AppURIQueryString.
			 */
			public AppURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Stores this query string on uri through the typed overload and returns that URI, so
			 * a chain can end directly in a request call such as GETS().
			 */
			public AppURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Item form: ("app1","c1") passes {"App","app1","AppOAuthClient","c1"} to combine, nesting the
	 * client under its app.
	 */
	public static AppOAuthClientURI getAppOAuthClientURI(Object app_name, Object client_id)
	{
		return new AppOAuthClientURI(app_name, client_id);
	}
	
	/**
	 * Collection form under one app: {"App","app1","AppOAuthClient"}, with no client segment.
	 */
	public static AppOAuthClientURI getAppOAuthClientURI(Object app_name)
	{
		return new AppOAuthClientURI(app_name);
	}
	
	/**
	 * Typed handle for OAuth-client records nested under an app. Its results are cast to
	 * AppResourceProto.App.AppOAuthClient, and it follows the same header-copy and query-string
	 * rules as AppURI.
	 */
	public static class AppOAuthClientURI extends URI
	{
		AppOAuthClientURI(Object app_name, Object client_id)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AppOAuthClient", client_id}));
		}
		
		AppOAuthClientURI(Object app_name)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AppOAuthClient"}));
		}
		
		/**
		 * Copies the resource name, query string and representation from a URI that may have come
		 * from the base write calls or from URI.getInstance. The auth header is left unset here.
		 */
		AppOAuthClientURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			// Re-wraps the source's query string as an AppOAuthClientURIQueryString through the
			// QueryString overload, so the typed cast in getQueryString holds for copies too.
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the header on this instance and returns it. A URI shared between callers therefore
		 * shares the header.
		 */
		public AppOAuthClientURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Casts the single base result. A null passes through, and a wrong runtime type throws
		 * ClassCastException.
		 */
		public AppResourceProto.App.AppOAuthClient GET() throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient) super.GET();
		}
		
		/**
		 * The cast requires the runtime array type itself to be AppOAuthClient[]; matching
		 * elements alone are not enough.
		 */
		public AppResourceProto.App.AppOAuthClient[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient[]) super.GETS();
		}
		
		public AppResourceProto.App.AppOAuthClient[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient[]) super.next();
		}
		
		public AppResourceProto.App.AppOAuthClient[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient[]) super.previous();
		}
		
		/**
		 * Rewraps the base result and copies the header. Without setAuthHeader the returned URI
		 * would have no header, because the copy constructor skips it.
		 */
		public AppOAuthClientURI POST(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			return (new AppOAuthClientURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * PUT follows the same rewrap as POST. The returned URI is built from the base result's
		 * resource name, not from this URI's path.
		 */
		public AppOAuthClientURI PUT(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AppOAuthClientURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Same rewrap for POSTONPUT. If the base call throws ResourceException, it propagates
		 * before any URI is created.
		 */
		public AppOAuthClientURI POSTONPUT(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AppOAuthClientURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the representation directly. This is the only write call in the class that does
		 * not return a URI.
		 */
		public AppResourceProto.App.AppOAuthClient POSTnGET(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient) super.POSTnGET(resource);
		}
		
		/**
		 * Parses the text into a query string bound to this URI and stores it.
		 */
		public AppOAuthClientURI setQueryString(String queryStr)
		{
			return setQueryString(new AppOAuthClientURIQueryString(this, queryStr));
		}
		
		/**
		 * Converts any QueryString to text first, so criteria or limits survive only as far as
		 * toString represents them.
		 */
		public AppOAuthClientURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * The only storing overload. The other two setters delegate here, which keeps the stored
		 * type consistent.
		 */
		public AppOAuthClientURI setQueryString(AppOAuthClientURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates and stores an empty typed query string so the returned value is never a
		 * cast of a missing one.
		 */
		public AppOAuthClientURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppOAuthClientURIQueryString(this));
			}
			return (AppOAuthClientURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves a self URL against this URI's REST and switched remote contexts and wraps the
		 * result as an AppOAuthClientURI, without the auth header.
		 */
		public AppOAuthClientURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppOAuthClientURI(uri);
		}
		
		
		/**
		 * Inner query-string type that remembers its target URI so build() can attach itself and
		 * return the URI for chaining.
		 */
		public class AppOAuthClientURIQueryString extends QueryString
		{
			AppOAuthClientURI uri = null;
			public AppOAuthClientURIQueryString(AppOAuthClientURI uri)
			{
				super(uri);
				this.uri = uri;
			}
		
			public AppOAuthClientURIQueryString(AppOAuthClientURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
		
			
			/**
			 * Passes the limit through unchanged, so setLimit(0, 50) asks the base for the same
			 * window it would get from a plain QueryString.
			 */
			public AppOAuthClientURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			public AppOAuthClientURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Attaches this query string to its target through the typed overload and returns that
			 * URI.
			 */
			public AppOAuthClientURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Item form: ("app1","t1") yields segments {"App","app1","AuthenticationTokens","t1"}.
	 */
	public static AuthenticationTokensURI getAuthenticationTokensURI(Object app_name, Object token_name)
	{
		return new AuthenticationTokensURI(app_name, token_name);
	}
	
	/**
	 * Collection form: {"App","app1","AuthenticationTokens"}.
	 */
	public static AuthenticationTokensURI getAuthenticationTokensURI(Object app_name)
	{
		return new AuthenticationTokensURI(app_name);
	}
	
	/**
	 * Typed handle for AuthenticationTokens records under an app. Reads cast to
	 * AppResourceProto.App.AuthenticationTokens, and writes return a new AuthenticationTokensURI
	 * that carries this one's auth header.
	 */
	public static class AuthenticationTokensURI extends URI
	{
		AuthenticationTokensURI(Object app_name, Object token_name)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AuthenticationTokens", token_name}));
		}
		
		AuthenticationTokensURI(Object app_name)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AuthenticationTokens"}));
		}
		
		/**
		 * Copy constructor. Only the resource name, query string and representation are taken from
		 * the source.
		 */
		AuthenticationTokensURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			// The cast chooses the QueryString overload, which rebuilds the text as an
			// AuthenticationTokensURIQueryString bound to this new URI.
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Covariant override, so h can be set and GET called in one expression.
		 */
		public AuthenticationTokensURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Cast of the base result. A null result is returned as null.
		 */
		public AppResourceProto.App.AuthenticationTokens GET() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens) super.GET();
		}
		
		/**
		 * Array cast. It fails with ClassCastException unless the runtime array type is
		 * AuthenticationTokens[].
		 */
		public AppResourceProto.App.AuthenticationTokens[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens[]) super.GETS();
		}
		
		/**
		 * Cast of the next result. It depends on the base keeping the same runtime array type as
		 * GETS.
		 */
		public AppResourceProto.App.AuthenticationTokens[] next() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens[]) super.next();
		}
		
		public AppResourceProto.App.AuthenticationTokens[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens[]) super.previous();
		}
		
		/**
		 * The new URI gets this URI's auth header after construction. Reversing those steps is not
		 * possible here because the header is set on the already built copy.
		 */
		public AuthenticationTokensURI POST(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			return (new AuthenticationTokensURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * PUT: same rewrap; any ResourceException from the base leaves this URI untouched.
		 */
		public AuthenticationTokensURI PUT(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AuthenticationTokensURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Same as PUT and POST, for the base POSTONPUT call.
		 */
		public AuthenticationTokensURI POSTONPUT(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AuthenticationTokensURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the cast representation; no URI object is created.
		 */
		public AppResourceProto.App.AuthenticationTokens POSTnGET(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens) super.POSTnGET(resource);
		}
		
		/**
		 * Wraps text as a typed query string bound to this URI and stores it.
		 */
		public AuthenticationTokensURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthenticationTokensURIQueryString(this, queryStr));
		}
		
		/**
		 * Text round-trip, so a generic QueryString is always replaced by the typed one before
		 * storage.
		 */
		public AuthenticationTokensURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * Stores through the base setter and returns this for chaining.
		 */
		public AuthenticationTokensURI setQueryString(AuthenticationTokensURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Returns the stored typed query string, creating and storing an empty one first if none
		 * is present.
		 */
		public AuthenticationTokensURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AuthenticationTokensURIQueryString(this));
			}
			return (AuthenticationTokensURIQueryString) super.getQueryString();
		}
		
		/**
		 * Builds a typed URI for a self URL in this URI's contexts. The auth header must be set
		 * again on the result.
		 */
		public AuthenticationTokensURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AuthenticationTokensURI(uri);
		}
		
		
		/**
		 * Inner class, so new instances are created from within an AuthenticationTokensURI, as
		 * getQueryString does with this.
		 */
		public class AuthenticationTokensURIQueryString extends QueryString
		{
			AuthenticationTokensURI uri = null;
			public AuthenticationTokensURIQueryString(AuthenticationTokensURI uri)
			{
				super(uri);
				this.uri = uri;
			}
		
			public AuthenticationTokensURIQueryString(AuthenticationTokensURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
		
			
			/**
			 * Returns this rather than the base type so chaining keeps access to build().
			 */
			public AuthenticationTokensURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			public AuthenticationTokensURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Attaches itself to uri and returns it, completing a getQueryString-to-build chain.
			 */
			public AuthenticationTokensURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Three-level path: ("app1","en","title") gives
	 * {"App","app1","AppLanguages","en","AppI18n","title"}. Both the language and the attribute
	 * name are required.
	 */
	public static AppI18nURI getAppI18nURI(Object app_name, Object language_code, Object i18n_attribute_name)
	{
		return new AppI18nURI(app_name, language_code, i18n_attribute_name);
	}
	
	/**
	 * Lists under one language: {"App","app1","AppLanguages","en","AppI18n"}. No factory here
	 * builds the path without a language.
	 */
	public static AppI18nURI getAppI18nURI(Object app_name, Object language_code)
	{
		return new AppI18nURI(app_name, language_code);
	}
	
	/**
	 * Typed handle for per-language AppI18n entries, nested App, then AppLanguages, then AppI18n.
	 * Reads cast to AppResourceProto.App.AppLanguages.AppI18n.
	 */
	public static class AppI18nURI extends URI
	{
		AppI18nURI(Object app_name, Object language_code, Object i18n_attribute_name)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AppLanguages", language_code, "AppI18n", i18n_attribute_name}));
		}
		
		AppI18nURI(Object app_name, Object language_code)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AppLanguages", language_code, "AppI18n"}));
		}
		
		/**
		 * Copy constructor for URIs returned by the base class. Query string and representation
		 * are copied, the auth header is not.
		 */
		AppI18nURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			// Routes the source query string through the QueryString overload, so it is re-created
			// as AppI18nURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Mutates this instance and returns it; there is no defensive copy.
		 */
		public AppI18nURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Cast of the base GET result; null passes through unchanged.
		 */
		public AppResourceProto.App.AppLanguages.AppI18n GET() throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n) super.GET();
		}
		
		/**
		 * The cast checks the runtime array type, not the elements. A generic Object[] fails even
		 * if each element is an AppI18n.
		 */
		public AppResourceProto.App.AppLanguages.AppI18n[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n[]) super.GETS();
		}
		
		public AppResourceProto.App.AppLanguages.AppI18n[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n[]) super.next();
		}
		
		public AppResourceProto.App.AppLanguages.AppI18n[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n[]) super.previous();
		}
		
		/**
		 * Rewraps the returned URI as AppI18nURI and copies this URI's header onto it.
		 */
		public AppI18nURI POST(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			return (new AppI18nURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Same as POST for PUT.
		 */
		public AppI18nURI PUT(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AppI18nURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppI18nURI POSTONPUT(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AppI18nURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the posted-and-read representation directly.
		 */
		public AppResourceProto.App.AppLanguages.AppI18n POSTnGET(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n) super.POSTnGET(resource);
		}
		
		/**
		 * Binds the parsed text to this URI through the inner query-string type.
		 */
		public AppI18nURI setQueryString(String queryStr)
		{
			return setQueryString(new AppI18nURIQueryString(this, queryStr));
		}
		
		/**
		 * Any QueryString is flattened to text and re-parsed, so its binding to another URI is
		 * dropped.
		 */
		public AppI18nURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * Stores the typed query string and returns this.
		 */
		public AppI18nURI setQueryString(AppI18nURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates an empty AppI18nURIQueryString so the cast below has the expected type.
		 */
		public AppI18nURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppI18nURIQueryString(this));
			}
			return (AppI18nURIQueryString) super.getQueryString();
		}
		
		/**
		 * Creates an AppI18nURI for a self URL, reusing this URI's REST context and switched
		 * remote context.
		 */
		public AppI18nURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppI18nURI(uri);
		}
		
		
		/**
		 * Keeps an explicit reference to its URI so build() can return it as an AppI18nURI.
		 */
		public class AppI18nURIQueryString extends QueryString
		{
			AppI18nURI uri = null;
			public AppI18nURIQueryString(AppI18nURI uri)
			{
				super(uri);
				this.uri = uri;
			}
		
			public AppI18nURIQueryString(AppI18nURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
		
			
			/**
			 * Delegates to QueryString.setLimit and returns this.
			 */
			public AppI18nURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			/**
			 * Delegates to QueryString.setCriteria and returns this.
			 */
			public AppI18nURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Sets this query string on uri and returns it.
			 */
			public AppI18nURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Full path for role details of one user: ("app1","r1","u1") gives
	 * {"App","app1","AppSystemRole","r1","UserSystemRoles","u1","UserSystemRoleDetails"}. No key
	 * follows the last segment.
	 */
	public static UserSystemRoleDetailsURI getUserSystemRoleDetailsURI(Object app_name, Object system_role_name, Object zuid)
	{
		return new UserSystemRoleDetailsURI(app_name, system_role_name, zuid);
	}
	
	/**
	 * Private, so only code inside AppResource can call it. The int value is never read; it only
	 * selects this overload, and the URI it builds has a null resource name.
	 */
	private static UserSystemRoleDetailsURI getUserSystemRoleDetailsURI(int dummy)
	{
		return new UserSystemRoleDetailsURI(dummy);
	}
	
	/**
	 * Typed handle for the details record under one user's system role. Its public constructor
	 * always ends the path at the UserSystemRoleDetails segment rather than at a key.
	 */
	public static class UserSystemRoleDetailsURI extends URI
	{
		/**
		 * Package-private. All three keys go into the segment list in the order app, role, user.
		 */
		UserSystemRoleDetailsURI(Object app_name, Object system_role_name, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AppSystemRole", system_role_name, "UserSystemRoles", zuid, "UserSystemRoleDetails"}));
		}
		
		// Builds a URI without a resource name
		private UserSystemRoleDetailsURI(int dummy)
		{
			// Passes null instead of a combined name, and dummy is ignored, so nothing identifies
			// a resource until the name is supplied elsewhere.
			super("accounts", null);
		}
		
		/**
		 * Copy constructor used by the write calls and getInstance. It takes the source's name,
		 * query string and representation.
		 */
		UserSystemRoleDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			// Re-wraps the source's query string into UserSystemRoleDetailsURIQueryString by way
			// of its text.
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the header on this instance and returns this for chaining.
		 */
		public UserSystemRoleDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Casts to the deeply nested UserSystemRoleDetails type. A null result passes through.
		 */
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails GET() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails) super.GET();
		}
		
		/**
		 * The array cast needs a runtime UserSystemRoleDetails[]; any other array type throws
		 * ClassCastException.
		 */
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails[]) super.GETS();
		}
		
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails[]) super.next();
		}
		
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails[]) super.previous();
		}
		
		/**
		 * Wraps the base result as the same typed URI and copies the auth header, since the copy
		 * constructor does not.
		 */
		public UserSystemRoleDetailsURI POST(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			return (new UserSystemRoleDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * PUT returns a rewrapped URI with this URI's header, the same as POST.
		 */
		public UserSystemRoleDetailsURI PUT(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new UserSystemRoleDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * POSTONPUT returns a rewrapped URI with this URI's header, the same as POST.
		 */
		public UserSystemRoleDetailsURI POSTONPUT(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new UserSystemRoleDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Returns the representation directly, without rewrapping.
		 */
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails POSTnGET(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails) super.POSTnGET(resource);
		}
		
		/**
		 * Parses text into the typed query string bound to this URI.
		 */
		public UserSystemRoleDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserSystemRoleDetailsURIQueryString(this, queryStr));
		}
		
		/**
		 * Converts to text and re-parses, so the stored object is always of the inner typed class.
		 */
		public UserSystemRoleDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * Stores and returns this.
		 */
		public UserSystemRoleDetailsURI setQueryString(UserSystemRoleDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates and stores an empty typed query string on first use so the downcast holds.
		 */
		public UserSystemRoleDetailsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserSystemRoleDetailsURIQueryString(this));
			}
			return (UserSystemRoleDetailsURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves a self URL into a UserSystemRoleDetailsURI in this URI's contexts, without the
		 * auth header.
		 */
		public UserSystemRoleDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserSystemRoleDetailsURI(uri);
		}
		
		
		/**
		 * Query string that remembers its owning URI for build().
		 */
		public class UserSystemRoleDetailsURIQueryString extends QueryString
		{
			UserSystemRoleDetailsURI uri = null;
			public UserSystemRoleDetailsURIQueryString(UserSystemRoleDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
		
			public UserSystemRoleDetailsURIQueryString(UserSystemRoleDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
		
			
			/**
			 * Forwards the limit unchanged and returns this typed instance.
			 */
			public UserSystemRoleDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			/**
			 * Forwards the criteria unchanged and returns this typed instance.
			 */
			public UserSystemRoleDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Attaches itself to uri and returns that URI.
			 */
			public UserSystemRoleDetailsURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	/**
	 * Item form: ("app1","en") gives {"App","app1","AppLanguages","en"}; AppI18nURI extends this
	 * same path with "AppI18n".
	 */
	public static AppLanguagesURI getAppLanguagesURI(Object app_name,Object language_code)
	{
		return new AppLanguagesURI(app_name,language_code);
	}
	/**
	 * Collection form: {"App","app1","AppLanguages"}.
	 */
	public static AppLanguagesURI getAppLanguagesURI(Object app_name)
	{
		return new AppLanguagesURI(app_name);
	}
	/**
	 * Item form: ("app1","m1") gives {"App","app1","MailTypes","m1"}.
	 */
	public static MailTypesURI getMailTypesURI(Object app_name,Object mail_type_name)
	{
		return new MailTypesURI(app_name,mail_type_name);
	}
	/**
	 * Collection form: {"App","app1","MailTypes"}.
	 */
	public static MailTypesURI getMailTypesURI(Object app_name)
	{
		return new MailTypesURI(app_name);
	}
	/**
	 * Item form: ("app1","tpl1") gives {"App","app1","AppTemplate","tpl1"}.
	 */
	public static AppTemplateURI getAppTemplateURI(Object app_name,Object template_name)
	{
		return new AppTemplateURI(app_name,template_name);
	}
	/**
	 * Collection form: {"App","app1","AppTemplate"}.
	 */
	public static AppTemplateURI getAppTemplateURI(Object app_name)
	{
		return new AppTemplateURI(app_name);
	}
	/**
	 * Item form: ("app1","r1") gives {"App","app1","Role","r1"}.
	 */
	public static RoleURI getRoleURI(Object app_name,Object role_name)
	{
		return new RoleURI(app_name,role_name);
	}
	/**
	 * Collection form: {"App","app1","Role"}.
	 */
	public static RoleURI getRoleURI(Object app_name)
	{
		return new RoleURI(app_name);
	}
	/**
	 * The parameter named mail_type_name fills the MailTypes key; the path is
	 * {"App","app1","MailTypes","m1","MailSender"}, with no key after MailSender.
	 */
	public static MailSenderURI getMailSenderURI(Object app_name,Object mail_type_name)
	{
		return new MailSenderURI(app_name,mail_type_name);
	}
	/**
	 * Private, and its int value is never read. The URI it builds has a null resource name.
	 */
	private static MailSenderURI getMailSenderURI(int dummy)
	{
		return new MailSenderURI(dummy);
	}
	/**
	 * ("app1","r1","c1") gives {"App","app1","AppSystemRole","r1","AppSystemSubRole","c1"}.
	 */
	public static AppSystemSubRoleURI getAppSystemSubRoleURI(Object app_name,Object system_role_name,Object child_role_id)
	{
		return new AppSystemSubRoleURI(app_name,system_role_name,child_role_id);
	}
	/**
	 * Collection form under one system role:
	 * {"App","app1","AppSystemRole","r1","AppSystemSubRole"}.
	 */
	public static AppSystemSubRoleURI getAppSystemSubRoleURI(Object app_name,Object system_role_name)
	{
		return new AppSystemSubRoleURI(app_name,system_role_name);
	}
	/**
	 * Typed handle for MailTypes records under an app, cast to AppResourceProto.App.MailTypes.
	 * MailSenderURI extends this path by one more segment.
	 */
	public static class MailTypesURI extends URI
	{
		MailTypesURI(Object app_name, Object mail_type_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "MailTypes", mail_type_name }));
		}
		MailTypesURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "MailTypes" }));
		}
		/**
		 * Copy constructor. It keeps the name, query string and representation and leaves the auth
		 * header unset.
		 */
		MailTypesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which converts the source query string
			// into a MailTypesURIQueryString.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Returns this after setting, so the header change is visible to every holder of this URI.
		 */
		@Override
		public MailTypesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * The single result is cast; null passes through unchanged.
		 */
		@Override
		public AppResourceProto.App.MailTypes GET () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes)super.GET();
		}
		/**
		 * The array cast requires a runtime MailTypes[].
		 */
		@Override
		public AppResourceProto.App.MailTypes[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes[])super.GETS();
		}
		/**
		 * Casts the base next result the same way as GETS.
		 */
		@Override
		public AppResourceProto.App.MailTypes[] next() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes[])super.next();
		}
		/**
		 * Casts the base previous result the same way as GETS.
		 */
		@Override
		public AppResourceProto.App.MailTypes[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes[])super.previous();

		}
		/**
		 * Rewraps the base result and copies the auth header onto the new URI.
		 */
		public MailTypesURI POST(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same rewrap as POST for PUT.
		 */
		public MailTypesURI PUT(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same rewrap as POST for POSTONPUT.
		 */
		public MailTypesURI POSTONPUT(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.MailTypes POSTnGET(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			return (AppResourceProto.App.MailTypes)super.POSTnGET(m);
		}
		/**
		 * Wraps text as MailTypesURIQueryString and stores it through the typed overload.
		 */
		@Override
		public MailTypesURI setQueryString(String queryStr)
		{
			return setQueryString(new MailTypesURIQueryString(this,queryStr));
		}
		/**
		 * Flattens any QueryString to text and re-binds it to this URI.
		 */
		@Override
		public MailTypesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * The single storing overload.
		 */
		public MailTypesURI setQueryString(MailTypesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates an empty typed query string before casting.
		 */
		@Override
		public MailTypesURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailTypesURIQueryString(this));
			}
			return (MailTypesURIQueryString)super.getQueryString();
		}
		/**
		 * Rebuilds from a self URL in this URI's contexts. The auth header is not copied.
		 */
		public MailTypesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailTypesURI(uri);
		}
		/**
		 * Inner query-string type whose build() returns a MailTypesURI.
		 */
		public  class MailTypesURIQueryString extends QueryString
		{
			MailTypesURI uri = null;
			public MailTypesURIQueryString(MailTypesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailTypesURIQueryString(MailTypesURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards both numbers unchanged.
			 */
			@Override
			public MailTypesURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			/**
			 * Forwards the criteria unchanged.
			 */
			@Override
			public MailTypesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches itself to uri and returns it.
			 */
			@Override
			public MailTypesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Typed handle for AppTemplate records under an app. BannerTemplatePropsURI and
	 * MailTemplatePropsURI extend this path with one more segment.
	 */
	public static class AppTemplateURI extends URI
	{
		AppTemplateURI(Object app_name, Object template_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppTemplate", template_name }));
		}
		AppTemplateURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppTemplate" }));
		}
		/**
		 * Copy constructor for base results. It takes the name, query string and representation
		 * only.
		 */
		AppTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Routes the source query string through the text-based overload to obtain an
			// AppTemplateURIQueryString.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this object and returns it.
		 */
		@Override
		public AppTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts to AppResourceProto.App.AppTemplate; null passes through unchanged.
		 */
		@Override
		public AppResourceProto.App.AppTemplate GET () throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate)super.GET();
		}
		/**
		 * The runtime array must be AppTemplate[] for the cast to succeed.
		 */
		@Override
		public AppResourceProto.App.AppTemplate[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate[])super.GETS();
		}
		@Override
		public AppResourceProto.App.AppTemplate[] next() throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate[])super.next();
		}
		@Override
		public AppResourceProto.App.AppTemplate[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate[])super.previous();

		}
		/**
		 * Rewraps the base URI and carries this URI's header over.
		 */
		public AppTemplateURI POST(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST.
		 */
		public AppTemplateURI PUT(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same as POST.
		 */
		public AppTemplateURI POSTONPUT(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the representation directly; no URI is built.
		 */
		public AppResourceProto.App.AppTemplate POSTnGET(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate)super.POSTnGET(m);
		}
		/**
		 * Parses text into a query string bound to this URI.
		 */
		@Override
		public AppTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new AppTemplateURIQueryString(this,queryStr));
		}
		/**
		 * Text round-trip so a foreign QueryString becomes this URI's type.
		 */
		@Override
		public AppTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AppTemplateURI setQueryString(AppTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates an empty typed query string when none exists, then casts.
		 */
		@Override
		public AppTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppTemplateURIQueryString(this));
			}
			return (AppTemplateURIQueryString)super.getQueryString();
		}
		/**
		 * Creates an AppTemplateURI from a self URL in this URI's contexts.
		 */
		public AppTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppTemplateURI(uri);
		}
		public  class AppTemplateURIQueryString extends QueryString
		{
			AppTemplateURI uri = null;
			public AppTemplateURIQueryString(AppTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppTemplateURIQueryString(AppTemplateURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			/**
			 * Passes the limit through and keeps the typed return.
			 */
			@Override
			public AppTemplateURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public AppTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on uri and returns it.
			 */
			@Override
			public AppTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Typed handle for Role records under an app. AppRoleOperationsURI extends this path with
	 * "AppRoleOperations".
	 */
	public static class RoleURI extends URI
	{
		RoleURI(Object app_name, Object role_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "Role", role_name }));
		}
		RoleURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "Role" }));
		}
		/**
		 * Copy constructor: name, query string and representation, but no auth header.
		 */
		RoleURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The query string is re-created as a RoleURIQueryString from the source's text.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this instance and returns it for chaining.
		 */
		@Override
		public RoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Cast to AppResourceProto.App.Role. A null result passes through.
		 */
		@Override
		public AppResourceProto.App.Role GET () throws ResourceException
		{
		   return (AppResourceProto.App.Role)super.GET();
		}
		/**
		 * The array cast checks the runtime component type, which must be Role.
		 */
		@Override
		public AppResourceProto.App.Role[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.Role[])super.GETS();
		}
		@Override
		public AppResourceProto.App.Role[] next() throws ResourceException
		{
		   return (AppResourceProto.App.Role[])super.next();
		}
		@Override
		public AppResourceProto.App.Role[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.Role[])super.previous();

		}
		/**
		 * Rewraps and copies the header. Omitting setAuthHeader would leave the returned URI
		 * without one.
		 */
		public RoleURI POST(AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public RoleURI PUT(AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public RoleURI POSTONPUT(AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the representation rather than a URI.
		 */
		public AppResourceProto.App.Role POSTnGET(AppResourceProto.App.Role m) throws ResourceException
		{
			return (AppResourceProto.App.Role)super.POSTnGET(m);
		}
		/**
		 * Wraps text as a RoleURIQueryString bound to this URI.
		 */
		@Override
		public RoleURI setQueryString(String queryStr)
		{
			return setQueryString(new RoleURIQueryString(this,queryStr));
		}
		/**
		 * Flattens any QueryString to text and then re-parses it.
		 */
		@Override
		public RoleURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * The only storing overload.
		 */
		public RoleURI setQueryString(RoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates and stores an empty typed query string.
		 */
		@Override
		public RoleURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RoleURIQueryString(this));
			}
			return (RoleURIQueryString)super.getQueryString();
		}
		/**
		 * Builds a RoleURI from a self URL; the auth header must be set again.
		 */
		public RoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new RoleURI(uri);
		}
		public  class RoleURIQueryString extends QueryString
		{
			RoleURI uri = null;
			public RoleURIQueryString(RoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RoleURIQueryString(RoleURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards the limit unchanged.
			 */
			@Override
			public RoleURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public RoleURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches itself to uri and returns it.
			 */
			@Override
			public RoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Typed handle for the MailSender record under one mail type. The public constructor ends the
	 * path at "MailSender" with no key after it.
	 */
	public static class MailSenderURI extends URI
	{
		MailSenderURI(Object app_name, Object mail_type_name)
		{
			// ("app1","m1") gives {"App","app1","MailTypes","m1","MailSender"}.
			super("accounts",combine('/', new Object[]{ "App", app_name, "MailTypes", mail_type_name, "MailSender" }));
		}
		private MailSenderURI(int dummy)
		{
			// The resource name is null and dummy is ignored, so this instance names no path until
			// one is set elsewhere.
			super("accounts",null);
		}
		/**
		 * Copy constructor used by writes and getInstance.
		 */
		MailSenderURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Converts the source query string into a MailSenderURIQueryString through its text.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this instance and returns this.
		 */
		@Override
		public MailSenderURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Cast to AppResourceProto.App.MailTypes.MailSender. A null result passes through.
		 */
		@Override
		public AppResourceProto.App.MailTypes.MailSender GET () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender)super.GET();
		}
		/**
		 * The array cast requires a runtime MailSender[].
		 */
		@Override
		public AppResourceProto.App.MailTypes.MailSender[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender[])super.GETS();
		}
		@Override
		public AppResourceProto.App.MailTypes.MailSender[] next() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender[])super.next();
		}
		@Override
		public AppResourceProto.App.MailTypes.MailSender[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender[])super.previous();

		}
		/**
		 * Rewraps the base URI and copies this URI's header onto it.
		 */
		public MailSenderURI POST(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public MailSenderURI PUT(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public MailSenderURI POSTONPUT(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.MailTypes.MailSender POSTnGET(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			return (AppResourceProto.App.MailTypes.MailSender)super.POSTnGET(m);
		}
		/**
		 * Parses text into this URI's typed query string.
		 */
		@Override
		public MailSenderURI setQueryString(String queryStr)
		{
			return setQueryString(new MailSenderURIQueryString(this,queryStr));
		}
		/**
		 * Text round-trip into the typed query string.
		 */
		@Override
		public MailSenderURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public MailSenderURI setQueryString(MailSenderURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the query string lazily so the downcast always finds the inner type.
		 */
		@Override
		public MailSenderURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailSenderURIQueryString(this));
			}
			return (MailSenderURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves a self URL in this URI's contexts into a MailSenderURI.
		 */
		public MailSenderURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailSenderURI(uri);
		}
		public  class MailSenderURIQueryString extends QueryString
		{
			MailSenderURI uri = null;
			public MailSenderURIQueryString(MailSenderURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailSenderURIQueryString(MailSenderURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public MailSenderURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public MailSenderURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches itself to uri and returns it.
			 */
			@Override
			public MailSenderURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Typed handle for sub-roles under one system role, nested App, then AppSystemRole, then
	 * AppSystemSubRole.
	 */
	public static class AppSystemSubRoleURI extends URI
	{
		AppSystemSubRoleURI(Object app_name, Object system_role_name, Object child_role_id)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppSystemRole", system_role_name, "AppSystemSubRole", child_role_id }));
		}
		AppSystemSubRoleURI(Object app_name, Object system_role_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppSystemRole", system_role_name, "AppSystemSubRole" }));
		}
		/**
		 * Copy constructor. The auth header is not copied here.
		 */
		AppSystemSubRoleURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Re-wraps the source query string as AppSystemSubRoleURIQueryString.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		/**
		 * Mutates this instance and returns it.
		 */
		@Override
		public AppSystemSubRoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Cast to AppResourceProto.App.AppSystemRole.AppSystemSubRole; null passes through.
		 */
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole GET () throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole)super.GET();
		}
		/**
		 * The array cast requires a runtime AppSystemSubRole[].
		 */
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole[])super.GETS();
		}
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole[] next() throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole[])super.next();
		}
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole[])super.previous();

		}
		/**
		 * Rewraps the base result and copies the header.
		 */
		public AppSystemSubRoleURI POST(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppSystemSubRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public AppSystemSubRoleURI PUT(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppSystemSubRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppSystemSubRoleURI POSTONPUT(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppSystemSubRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole POSTnGET(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.AppSystemSubRole)super.POSTnGET(m);
		}
		/**
		 * Wraps text as the typed query string bound to this URI.
		 */
		@Override
		public AppSystemSubRoleURI setQueryString(String queryStr)
		{
			return setQueryString(new AppSystemSubRoleURIQueryString(this,queryStr));
		}
		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		@Override
		public AppSystemSubRoleURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AppSystemSubRoleURI setQueryString(AppSystemSubRoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override
		public AppSystemSubRoleURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppSystemSubRoleURIQueryString(this));
			}
			return (AppSystemSubRoleURIQueryString)super.getQueryString();
		}
		/**
		 * Builds an AppSystemSubRoleURI from a self URL.
		 */
		public AppSystemSubRoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppSystemSubRoleURI(uri);
		}
		public  class AppSystemSubRoleURIQueryString extends QueryString
		{
			AppSystemSubRoleURI uri = null;
			public AppSystemSubRoleURIQueryString(AppSystemSubRoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppSystemSubRoleURIQueryString(AppSystemSubRoleURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public AppSystemSubRoleURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public AppSystemSubRoleURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores itself on uri and returns that URI.
			 */
			@Override
			public AppSystemSubRoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

/**
 * Typed handle for AppLanguages records under an app, cast to AppResourceProto.App.AppLanguages.
 * AppI18nURI paths start with this path.
 */
public static class AppLanguagesURI extends URI {
		AppLanguagesURI(Object app_name, Object language_code) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppLanguages", language_code}));
		}

		AppLanguagesURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppLanguages"}));
		}

		/**
		 * Copy constructor: it copies the name, query string and representation, not the auth
		 * header.
		 */
		AppLanguagesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which re-creates the source query string as
			// AppLanguagesURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override
		public AppLanguagesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the single result; null passes through unchanged.
		 */
		@Override
		public AppResourceProto.App.AppLanguages GET() throws ResourceException {
			return (AppResourceProto.App.AppLanguages) super.GET();
		}

		/**
		 * The array cast needs a runtime AppLanguages[].
		 */
		@Override
		public AppResourceProto.App.AppLanguages[] GETS() throws ResourceException {
			return (AppResourceProto.App.AppLanguages[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.AppLanguages[] next() throws ResourceException {
			return (AppResourceProto.App.AppLanguages[]) super.next();
		}

		@Override
		public AppResourceProto.App.AppLanguages[] previous() throws ResourceException {
			return (AppResourceProto.App.AppLanguages[]) super.previous();
		}

		/**
		 * Rewraps the base URI and copies this URI's header onto it.
		 */
		public AppLanguagesURI POST(AppResourceProto.App.AppLanguages m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public AppLanguagesURI PUT(AppResourceProto.App.AppLanguages m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppLanguagesURI POSTONPUT(AppResourceProto.App.AppLanguages m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppLanguages POSTnGET(AppResourceProto.App.AppLanguages m) throws ResourceException {
			return (AppResourceProto.App.AppLanguages) super.POSTnGET(m);
		}

		/**
		 * Wraps text as a typed query string bound to this URI.
		 */
		@Override
		public AppLanguagesURI setQueryString(String queryStr) {
			return setQueryString(new AppLanguagesURIQueryString(this, queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		@Override
		public AppLanguagesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * The single storing overload.
		 */
		public AppLanguagesURI setQueryString(AppLanguagesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates the typed query string on first access so the cast holds.
		 */
		@Override
		public AppLanguagesURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new AppLanguagesURIQueryString(this));
			}
			return (AppLanguagesURIQueryString)super.getQueryString();
		}
		
		/**
		 * Makes an AppLanguagesURI from a self URL in this URI's contexts.
		 */
		public AppLanguagesURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppLanguagesURI(uri);
		}
		
		/**
		 * Inner query-string type; its uri field is the URI that build() returns.
		 */
		public class AppLanguagesURIQueryString extends QueryString {
			AppLanguagesURI uri = null;

			public AppLanguagesURIQueryString(AppLanguagesURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppLanguagesURIQueryString(AppLanguagesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards the limit unchanged.
			 */
			@Override
			public AppLanguagesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public AppLanguagesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches itself to uri and returns it.
			 */
			public AppLanguagesURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * ("app1","s1") gives {"App","app1","Scope","s1","SubScopes"}, with no key after "SubScopes".
	 */
	public static SubScopesURI getSubScopesURI(Object app_name, Object scope_id){
		return new SubScopesURI(app_name, scope_id);
	}
	
	public static SubScopesURI getSubScopesURI(Object app_name){
		return new SubScopesURI(app_name);
	}
	/**
	 * Typed handle for SubScopes under a scope, cast to AppResourceProto.App.Scope.SubScopes.
	 */
	public static class SubScopesURI extends URI {
		SubScopesURI(Object app_name, Object scope_id) {
			super("accounts", combine('/', new Object[]{"App", app_name,"Scope", scope_id,"SubScopes"}));
		}

		SubScopesURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"Scope","SubScopes"}));
		}

		/**
		 * Copy constructor for base results; it leaves the auth header unset.
		 */
		SubScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-creates the query string as SubScopesURIQueryString from the source's text.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Returns this after setting the header.
		 */
		@Override
		public SubScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Cast of the single result; null passes through unchanged.
		 */
		@Override
		public AppResourceProto.App.Scope.SubScopes GET() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes) super.GET();
		}

		/**
		 * The array cast needs a runtime SubScopes[].
		 */
		@Override
		public AppResourceProto.App.Scope.SubScopes[] GETS() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.Scope.SubScopes[] next() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes[]) super.next();
		}

		@Override
		public AppResourceProto.App.Scope.SubScopes[] previous() throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes[]) super.previous();
		}

		/**
		 * Rewraps the base URI and copies the header.
		 */
		public SubScopesURI POST(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public SubScopesURI PUT(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same as POST for POSTONPUT.
		 */
		public SubScopesURI POSTONPUT(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.Scope.SubScopes POSTnGET(AppResourceProto.App.Scope.SubScopes m) throws ResourceException {
			return (AppResourceProto.App.Scope.SubScopes) super.POSTnGET(m);
		}

		/**
		 * Parses text into this URI's query-string type.
		 */
		@Override
		public SubScopesURI setQueryString(String queryStr) {
			return setQueryString(new SubScopesURIQueryString(this, queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		@Override
		public SubScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public SubScopesURI setQueryString(SubScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override
		public SubScopesURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new SubScopesURIQueryString(this));
			}
			return (SubScopesURIQueryString)super.getQueryString();
		}
		
		/**
		 * Builds a SubScopesURI from a self URL.
		 */
		public SubScopesURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SubScopesURI(uri);
		}
		
		public class SubScopesURIQueryString extends QueryString {
			SubScopesURI uri = null;

			public SubScopesURIQueryString(SubScopesURI uri) {
				super(uri);
				this.uri = uri;
			}

			public SubScopesURIQueryString(SubScopesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public SubScopesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public SubScopesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches itself to uri and returns it.
			 */
			public SubScopesURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * ("app1","p1") gives {"App","app1","AppProjects","p1"}.
	 */
	public static AppProjectsURI getAppProjectsURI(Object app_name, Object project_id){
		return new AppProjectsURI(app_name, project_id);
	}
	
	/**
	 * Collection form: {"App","app1","AppProjects"}.
	 */
	public static AppProjectsURI getAppProjectsURI(Object app_name){
		return new AppProjectsURI(app_name);
	}
	/**
	 * Typed handle for AppProjects records under an app, cast to AppResourceProto.App.AppProjects.
	 */
	public static class AppProjectsURI extends URI {
		AppProjectsURI(Object app_name, Object project_id) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppProjects", project_id}));
		}

		AppProjectsURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppProjects"}));
		}

		/**
		 * Copy constructor: name, query string and representation only.
		 */
		AppProjectsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The source query string becomes an AppProjectsURIQueryString by way of its text.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this instance and returns it.
		 */
		@Override
		public AppProjectsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Cast of the base GET result; null passes through.
		 */
		@Override
		public AppResourceProto.App.AppProjects GET() throws ResourceException {
			return (AppResourceProto.App.AppProjects) super.GET();
		}

		/**
		 * The array cast needs a runtime AppProjects[].
		 */
		@Override
		public AppResourceProto.App.AppProjects[] GETS() throws ResourceException {
			return (AppResourceProto.App.AppProjects[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.AppProjects[] next() throws ResourceException {
			return (AppResourceProto.App.AppProjects[]) super.next();
		}

		@Override
		public AppResourceProto.App.AppProjects[] previous() throws ResourceException {
			return (AppResourceProto.App.AppProjects[]) super.previous();
		}

		/**
		 * Rewraps the base URI and copies this URI's header.
		 */
		public AppProjectsURI POST(AppResourceProto.App.AppProjects m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppProjectsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public AppProjectsURI PUT(AppResourceProto.App.AppProjects m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppProjectsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppProjectsURI POSTONPUT(AppResourceProto.App.AppProjects m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppProjectsURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppProjects POSTnGET(AppResourceProto.App.AppProjects m) throws ResourceException {
			return (AppResourceProto.App.AppProjects) super.POSTnGET(m);
		}

		/**
		 * Wraps text as the typed query string.
		 */
		@Override
		public AppProjectsURI setQueryString(String queryStr) {
			return setQueryString(new AppProjectsURIQueryString(this, queryStr));
		}

		/**
		 * Text round-trip into the typed query string.
		 */
		@Override
		public AppProjectsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AppProjectsURI setQueryString(AppProjectsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override
		public AppProjectsURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new AppProjectsURIQueryString(this));
			}
			return (AppProjectsURIQueryString)super.getQueryString();
		}
		
		/**
		 * Builds an AppProjectsURI from a self URL.
		 */
		public AppProjectsURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppProjectsURI(uri);
		}
		
		public class AppProjectsURIQueryString extends QueryString {
			AppProjectsURI uri = null;

			public AppProjectsURIQueryString(AppProjectsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppProjectsURIQueryString(AppProjectsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppProjectsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public AppProjectsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Stores itself on uri and returns it.
			 */
			public AppProjectsURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * ("app1","cfg1") gives {"App","app1","Configuration","cfg1"}.
	 */
	public static ConfigurationURI getConfigurationURI(Object app_name, Object config_name){
		return new ConfigurationURI(app_name, config_name);
	}
	
	/**
	 * Collection form: {"App","app1","Configuration"}.
	 */
	public static ConfigurationURI getConfigurationURI(Object app_name){
		return new ConfigurationURI(app_name);
	}
	/**
	 * Typed handle for per-app Configuration records. It is separate from DeploymentConfigURI,
	 * whose path starts at the top level instead of under an app.
	 */
	public static class ConfigurationURI extends URI {
		ConfigurationURI(Object app_name, Object config_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"Configuration", config_name}));
		}

		ConfigurationURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"Configuration"}));
		}

		/**
		 * Copy constructor; the auth header is not copied.
		 */
		ConfigurationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Rebuilds the source's query string as a ConfigurationURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override
		public ConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Cast to AppResourceProto.App.Configuration; null passes through.
		 */
		@Override
		public AppResourceProto.App.Configuration GET() throws ResourceException {
			return (AppResourceProto.App.Configuration) super.GET();
		}

		/**
		 * The array cast needs a runtime Configuration[].
		 */
		@Override
		public AppResourceProto.App.Configuration[] GETS() throws ResourceException {
			return (AppResourceProto.App.Configuration[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.Configuration[] next() throws ResourceException {
			return (AppResourceProto.App.Configuration[]) super.next();
		}

		@Override
		public AppResourceProto.App.Configuration[] previous() throws ResourceException {
			return (AppResourceProto.App.Configuration[]) super.previous();
		}

		/**
		 * Rewraps the base URI and copies the header.
		 */
		public ConfigurationURI POST(AppResourceProto.App.Configuration m) throws ResourceException {
			URI uri = super.POST(m);
			return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public ConfigurationURI PUT(AppResourceProto.App.Configuration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same as POST for POSTONPUT.
		 */
		public ConfigurationURI POSTONPUT(AppResourceProto.App.Configuration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.Configuration POSTnGET(AppResourceProto.App.Configuration m) throws ResourceException {
			return (AppResourceProto.App.Configuration) super.POSTnGET(m);
		}

		/**
		 * Parses text into this URI's query-string type.
		 */
		@Override
		public ConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new ConfigurationURIQueryString(this, queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		@Override
		public ConfigurationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public ConfigurationURI setQueryString(ConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string the first time it is needed.
		 */
		@Override
		public ConfigurationURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new ConfigurationURIQueryString(this));
			}
			return (ConfigurationURIQueryString)super.getQueryString();
		}
		
		/**
		 * Builds a ConfigurationURI from a self URL.
		 */
		public ConfigurationURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ConfigurationURI(uri);
		}
		
		public class ConfigurationURIQueryString extends QueryString {
			ConfigurationURI uri = null;

			public ConfigurationURIQueryString(ConfigurationURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ConfigurationURIQueryString(ConfigurationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ConfigurationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public ConfigurationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches itself to uri and returns it.
			 */
			public ConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * ("app1","r1") gives {"App","app1","AppSystemRole","r1"}. AppSystemSubRoleURI,
	 * UserSystemRolesURI and UserSystemRoleDetailsURI build on this path.
	 */
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name, Object system_role_name){
		return new AppSystemRoleURI(app_name, system_role_name);
	}
	
	/**
	 * Collection form: {"App","app1","AppSystemRole"}.
	 */
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name){
		return new AppSystemRoleURI(app_name);
	}
	/**
	 * Typed handle for AppSystemRole records under an app, cast to
	 * AppResourceProto.App.AppSystemRole.
	 */
	public static class AppSystemRoleURI extends URI {
		AppSystemRoleURI(Object app_name, Object system_role_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppSystemRole", system_role_name}));
		}

		AppSystemRoleURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name,"AppSystemRole"}));
		}

		/**
		 * Copy constructor; the auth header is left unset.
		 */
		AppSystemRoleURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-wraps the source query string as AppSystemRoleURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this instance and returns this.
		 */
		@Override
		public AppSystemRoleURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Cast of the single result; null passes through.
		 */
		@Override
		public AppResourceProto.App.AppSystemRole GET() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole) super.GET();
		}

		/**
		 * The array cast needs a runtime AppSystemRole[].
		 */
		@Override
		public AppResourceProto.App.AppSystemRole[] GETS() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole[]) super.GETS();
		}

		@Override
		public AppResourceProto.App.AppSystemRole[] next() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole[]) super.next();
		}

		@Override
		public AppResourceProto.App.AppSystemRole[] previous() throws ResourceException {
			return (AppResourceProto.App.AppSystemRole[]) super.previous();
		}

		/**
		 * Rewraps the base URI and copies this URI's header.
		 */
		public AppSystemRoleURI POST(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Same as POST for PUT.
		 */
		public AppSystemRoleURI PUT(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppSystemRoleURI POSTONPUT(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppSystemRole POSTnGET(AppResourceProto.App.AppSystemRole m) throws ResourceException {
			return (AppResourceProto.App.AppSystemRole) super.POSTnGET(m);
		}

		/**
		 * Wraps text as the typed query string.
		 */
		@Override
		public AppSystemRoleURI setQueryString(String queryStr) {
			return setQueryString(new AppSystemRoleURIQueryString(this, queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		@Override
		public AppSystemRoleURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AppSystemRoleURI setQueryString(AppSystemRoleURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override
		public AppSystemRoleURIQueryString getQueryString() {
			if(!this.hasQueryString()) {
				this.setQueryString(new AppSystemRoleURIQueryString(this));
			}
			return (AppSystemRoleURIQueryString)super.getQueryString();
		}
		
		/**
		 * Builds an AppSystemRoleURI from a self URL.
		 */
		public AppSystemRoleURI getInstance(String selfUrl){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppSystemRoleURI(uri);
		}
		
		public class AppSystemRoleURIQueryString extends QueryString {
			AppSystemRoleURI uri = null;

			public AppSystemRoleURIQueryString(AppSystemRoleURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppSystemRoleURIQueryString(AppSystemRoleURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppSystemRoleURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public AppSystemRoleURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Stores itself on uri and returns that URI.
			 */
			public AppSystemRoleURI build() {
				return uri.setQueryString(this);
			}
		}
	}	
	/**
	 * ("app1","s1") gives {"App","app1","AppSyncReinitData","s1"}.
	 */
	public static AppSyncReinitDataURI getAppSyncReinitDataURI(Object app_name, Object appsync_id){
		return new AppSyncReinitDataURI(app_name, appsync_id);
	}
	
	/**
	 * Collection form: {"App","app1","AppSyncReinitData"}.
	 */
	public static AppSyncReinitDataURI getAppSyncReinitDataURI(Object app_name){
		return new AppSyncReinitDataURI(app_name);
	}
	/**
	 * Typed handle for AppSyncReinitData records under an app, cast to
	 * AppResourceProto.App.AppSyncReinitData.
	 */
	public static class AppSyncReinitDataURI extends URI
	{
		AppSyncReinitDataURI(Object app_name,Object appsync_id)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"AppSyncReinitData",appsync_id}));
		}
		
		AppSyncReinitDataURI(Object app_name)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"AppSyncReinitData"}));
		}
		
		/**
		 * Copy constructor: name, query string and representation.
		 */
		AppSyncReinitDataURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Converts the source query string to AppSyncReinitDataURIQueryString through its
			// text.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this object and returns it.
		 */
		public AppSyncReinitDataURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Cast of the single result; null passes through.
		 */
		public AppResourceProto.App.AppSyncReinitData GET() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData)super.GET();
		}
		
		/**
		 * The array cast needs a runtime AppSyncReinitData[].
		 */
		public AppResourceProto.App.AppSyncReinitData[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData[])super.GETS();
		}
		
		public AppResourceProto.App.AppSyncReinitData[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData[])super.next();
		}
		
		public AppResourceProto.App.AppSyncReinitData[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData[])super.previous();
		}
		
		
		/**
		 * Rewraps the URI the base returns and copies the auth header onto it.
		 */
		public AppSyncReinitDataURI  POST(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			return new AppSyncReinitDataURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for PUT.
		 */
		public AppSyncReinitDataURI  PUT(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new AppSyncReinitDataURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppSyncReinitDataURI POSTONPUT(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new AppSyncReinitDataURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppSyncReinitData POSTnGET(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData)super.POSTnGET(m);
		}
		
		/**
		 * Parses text into the typed query string.
		 */
		public AppSyncReinitDataURI setQueryString(String queryStr)
		{
			return setQueryString(new AppSyncReinitDataURIQueryString(this,queryStr));
		}
		
		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		public AppSyncReinitDataURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppSyncReinitDataURI setQueryString(AppSyncReinitDataURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates the typed query string on first use.
		 */
		public AppSyncReinitDataURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppSyncReinitDataURIQueryString(this));
			}
			return ((AppSyncReinitDataURIQueryString)super.getQueryString());
		}
		
		/**
		 * Builds an AppSyncReinitDataURI from a self URL in this URI's contexts.
		 */
		public AppSyncReinitDataURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AppSyncReinitDataURI(uri);
		}
		public class AppSyncReinitDataURIQueryString extends QueryString
		{
			AppSyncReinitDataURI uri = null;
			public AppSyncReinitDataURIQueryString(AppSyncReinitDataURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppSyncReinitDataURIQueryString(AppSyncReinitDataURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppSyncReinitDataURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public AppSyncReinitDataURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			/**
			 * Attaches itself to uri and returns it.
			 */
			public AppSyncReinitDataURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * ("app1","st1") gives {"App","app1","Statement","st1"}.
	 */
	public static StatementURI getStatementURI(Object app_name,Object statement_id)
	{
		return new StatementURI(app_name,statement_id);
	}
	/**
	 * Collection form: {"App","app1","Statement"}.
	 */
	public static StatementURI getStatementURI(Object app_name)
	{
		return new StatementURI(app_name);
	}
	/**
	 * Typed handle for Statement records under an app, cast to AppResourceProto.App.Statement.
	 */
	public static class StatementURI extends URI
	{
		StatementURI(Object app_name,Object statement_id)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"Statement",statement_id}));
		}
		
		StatementURI(Object app_name)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"Statement"}));
		}
		
		/**
		 * Copy constructor; the auth header is not copied.
		 */
		StatementURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Re-creates the source query string as a StatementURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this instance and returns it.
		 */
		public StatementURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Cast of the single result; null passes through.
		 */
		public AppResourceProto.App.Statement GET() throws ResourceException
		{
			return (AppResourceProto.App.Statement)super.GET();
		}
		
		/**
		 * The array cast needs a runtime Statement[].
		 */
		public AppResourceProto.App.Statement[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Statement[])super.GETS();
		}
		
		public AppResourceProto.App.Statement[] next() throws ResourceException
		{
			return (AppResourceProto.App.Statement[])super.next();
		}
		
		public AppResourceProto.App.Statement[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Statement[])super.previous();
		}
		
		
		/**
		 * Rewraps the base URI and copies the header.
		 */
		public StatementURI  POST(AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for PUT.
		 */
		public StatementURI  PUT(AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public StatementURI POSTONPUT(AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.Statement POSTnGET(AppResourceProto.App.Statement m) throws ResourceException
		{
			return (AppResourceProto.App.Statement)super.POSTnGET(m);
		}
		
		/**
		 * Wraps text as the typed query string.
		 */
		public StatementURI setQueryString(String queryStr)
		{
			return setQueryString(new StatementURIQueryString(this,queryStr));
		}
		
		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		public StatementURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public StatementURI setQueryString(StatementURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates an empty typed query string.
		 */
		public StatementURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new StatementURIQueryString(this));
			}
			return ((StatementURIQueryString)super.getQueryString());
		}
		
		/**
		 * Builds a StatementURI from a self URL.
		 */
		public StatementURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new StatementURI(uri);
		}
		public class StatementURIQueryString extends QueryString
		{
			StatementURI uri = null;
			public StatementURIQueryString(StatementURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public StatementURIQueryString(StatementURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public StatementURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public StatementURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			/**
			 * Stores itself on uri and returns it.
			 */
			public StatementURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * ("app1","tpl1") gives {"App","app1","AppTemplate","tpl1","BannerTemplateProps"}, with no key
	 * after the last segment.
	 */
	public static BannerTemplatePropsURI getBannerTemplatePropsURI(Object app_name,Object template_name)
	{
		return new BannerTemplatePropsURI(app_name,template_name);
	}
	/**
	 * Private, and its int value is never read. The URI it builds has a null resource name.
	 */
	private static BannerTemplatePropsURI getBannerTemplatePropsURI(int dummy)
	{
		return new BannerTemplatePropsURI(dummy);
	}
	/**
	 * Typed handle for the banner properties record under one template, cast to
	 * AppResourceProto.App.AppTemplate.BannerTemplateProps.
	 */
	public static class BannerTemplatePropsURI extends URI
	{
		BannerTemplatePropsURI(Object app_name,Object template_name)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"AppTemplate",template_name,"BannerTemplateProps"}));
		}
		
		private BannerTemplatePropsURI(int dummy)
		{
			// A null resource name, with dummy ignored.
			super("accounts",null);
		}
		
		/**
		 * Copy constructor used by the write calls and getInstance.
		 */
		BannerTemplatePropsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Re-wraps the source query string as BannerTemplatePropsURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this object and returns it.
		 */
		public BannerTemplatePropsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Cast of the single result; null passes through.
		 */
		public AppResourceProto.App.AppTemplate.BannerTemplateProps GET() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps)super.GET();
		}
		
		/**
		 * The array cast needs a runtime BannerTemplateProps[].
		 */
		public AppResourceProto.App.AppTemplate.BannerTemplateProps[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.GETS();
		}
		
		public AppResourceProto.App.AppTemplate.BannerTemplateProps[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.next();
		}
		
		public AppResourceProto.App.AppTemplate.BannerTemplateProps[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.previous();
		}
		
		
		/**
		 * Rewraps the base URI and copies the header.
		 */
		public BannerTemplatePropsURI  POST(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			return new BannerTemplatePropsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for PUT.
		 */
		public BannerTemplatePropsURI  PUT(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new BannerTemplatePropsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public BannerTemplatePropsURI POSTONPUT(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new BannerTemplatePropsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppTemplate.BannerTemplateProps POSTnGET(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps)super.POSTnGET(m);
		}
		
		/**
		 * Parses text into this URI's query-string type.
		 */
		public BannerTemplatePropsURI setQueryString(String queryStr)
		{
			return setQueryString(new BannerTemplatePropsURIQueryString(this,queryStr));
		}
		
		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		public BannerTemplatePropsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public BannerTemplatePropsURI setQueryString(BannerTemplatePropsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates an empty typed query string.
		 */
		public BannerTemplatePropsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new BannerTemplatePropsURIQueryString(this));
			}
			return ((BannerTemplatePropsURIQueryString)super.getQueryString());
		}
		
		/**
		 * Builds a BannerTemplatePropsURI from a self URL.
		 */
		public BannerTemplatePropsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new BannerTemplatePropsURI(uri);
		}
		public class BannerTemplatePropsURIQueryString extends QueryString
		{
			BannerTemplatePropsURI uri = null;
			public BannerTemplatePropsURIQueryString(BannerTemplatePropsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public BannerTemplatePropsURIQueryString(BannerTemplatePropsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public BannerTemplatePropsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public BannerTemplatePropsURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			/**
			 * Attaches itself to uri and returns it.
			 */
			public BannerTemplatePropsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * ("app1","r1","op1") gives {"App","app1","Role","r1","AppRoleOperations","op1"}.
	 */
	public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_name,Object role_name,Object operation)
	{
		return new AppRoleOperationsURI(app_name,role_name,operation);
	}
	/**
	 * Collection form under one role: {"App","app1","Role","r1","AppRoleOperations"}.
	 */
	public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_name,Object role_name)
	{
		return new AppRoleOperationsURI(app_name,role_name);
	}
	/**
	 * Typed handle for operations under an app role, cast to
	 * AppResourceProto.App.Role.AppRoleOperations.
	 */
	public static class AppRoleOperationsURI extends URI
	{
		AppRoleOperationsURI(Object app_name,Object role_name,Object operation)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"Role",role_name,"AppRoleOperations",operation}));
		}
		
		AppRoleOperationsURI(Object app_name,Object role_name)
		{
			super("accounts",combine('/',new Object[]{"App",app_name,"Role",role_name,"AppRoleOperations"}));
		}
		
		/**
		 * Copy constructor; the auth header is left unset.
		 */
		AppRoleOperationsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Rebuilds the source query string as AppRoleOperationsURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the header on this instance and returns this.
		 */
		public AppRoleOperationsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Cast of the single result; null passes through.
		 */
		public AppResourceProto.App.Role.AppRoleOperations GET() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations)super.GET();
		}
		
		/**
		 * The array cast needs a runtime AppRoleOperations[].
		 */
		public AppResourceProto.App.Role.AppRoleOperations[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations[])super.GETS();
		}
		
		public AppResourceProto.App.Role.AppRoleOperations[] next() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations[])super.next();
		}
		
		public AppResourceProto.App.Role.AppRoleOperations[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations[])super.previous();
		}
		
		
		/**
		 * Rewraps the base URI and copies this URI's header.
		 */
		public AppRoleOperationsURI  POST(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for PUT.
		 */
		public AppRoleOperationsURI  PUT(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppRoleOperationsURI POSTONPUT(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.Role.AppRoleOperations POSTnGET(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations)super.POSTnGET(m);
		}
		
		/**
		 * Wraps text as the typed query string.
		 */
		public AppRoleOperationsURI setQueryString(String queryStr)
		{
			return setQueryString(new AppRoleOperationsURIQueryString(this,queryStr));
		}
		
		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		public AppRoleOperationsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppRoleOperationsURI setQueryString(AppRoleOperationsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Creates the typed query string on first use.
		 */
		public AppRoleOperationsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppRoleOperationsURIQueryString(this));
			}
			return ((AppRoleOperationsURIQueryString)super.getQueryString());
		}
		
		/**
		 * Builds an AppRoleOperationsURI from a self URL.
		 */
		public AppRoleOperationsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AppRoleOperationsURI(uri);
		}
		public class AppRoleOperationsURIQueryString extends QueryString
		{
			AppRoleOperationsURI uri = null;
			public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppRoleOperationsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public AppRoleOperationsURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			/**
			 * Stores itself on uri and returns that URI.
			 */
			public AppRoleOperationsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * ("app1","r1","u1") gives {"App","app1","AppSystemRole","r1","UserSystemRoles","u1"}.
	 * UserSystemRoleDetailsURI appends one more segment to this path.
	 */
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name,Object system_role_name,Object zuid)
	{
		return new UserSystemRolesURI(app_name,system_role_name,zuid);
	}
	/**
	 * Collection form under one system role:
	 * {"App","app1","AppSystemRole","r1","UserSystemRoles"}.
	 */
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name,Object system_role_name)
	{
		return new UserSystemRolesURI(app_name,system_role_name);
	}
	/**
	 * Typed handle for user assignments to a system role, cast to
	 * AppResourceProto.App.AppSystemRole.UserSystemRoles.
	 */
	public static class UserSystemRolesURI extends URI
	{
		UserSystemRolesURI(java.lang.Object app_name,java.lang.Object system_role_name,java.lang.Object zuid)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppSystemRole",system_role_name,"UserSystemRoles",zuid}) );
		}
		
		UserSystemRolesURI(java.lang.Object app_name,java.lang.Object system_role_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppSystemRole",system_role_name,"UserSystemRoles"}) );
		}
		
		/**
		 * Copy constructor: name, query string and representation.
		 */
		UserSystemRolesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			// Re-creates the source query string as UserSystemRolesURIQueryString.
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override public UserSystemRolesURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Cast of the single result; null passes through.
		 */
		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles GET() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles)super.GET();
		}

		/**
		 * The array cast needs a runtime UserSystemRoles[].
		 */
		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.GETS();
		}

		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.next();
		}

		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.previous();
		}

		/**
		 * Rewraps the base URI and copies the header.
		 */
		public UserSystemRolesURI POST( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new UserSystemRolesURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for PUT.
		 */
		public UserSystemRolesURI PUT( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new UserSystemRolesURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for POSTONPUT.
		 */
		public UserSystemRolesURI POSTONPUT( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new UserSystemRolesURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppSystemRole.UserSystemRoles POSTnGET( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles)super.POSTnGET( m );
		}

		/**
		 * Parses text into the typed query string.
		 */
		@Override public UserSystemRolesURI setQueryString(String queryStr)
		{
			return setQueryString(new UserSystemRolesURIQueryString(this,queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		@Override public UserSystemRolesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserSystemRolesURI setQueryString(UserSystemRolesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override public UserSystemRolesURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserSystemRolesURIQueryString(this));
			}
			return (UserSystemRolesURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a UserSystemRolesURI from a self URL.
		 */
		public UserSystemRolesURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserSystemRolesURI( uri );
		}

	/**
	 * Still nested inside UserSystemRolesURI despite its indentation, so it is an inner class of
	 * that URI and its build() returns a UserSystemRolesURI.
	 */
	public class UserSystemRolesURIQueryString extends QueryString
	{
			UserSystemRolesURI uri = null;
			public UserSystemRolesURIQueryString(UserSystemRolesURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public UserSystemRolesURIQueryString(UserSystemRolesURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public UserSystemRolesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public UserSystemRolesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			/**
			 * Attaches itself to uri and returns it.
			 */
			@Override public UserSystemRolesURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * ("app1","s1","read") gives {"App","app1","Scope","s1","ScopeDescriptions","read"}.
	 */
	public static ScopeDescriptionsURI getScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id,java.lang.Object operation_type)
	{
		return new ScopeDescriptionsURI(app_name,scope_id,operation_type);
	}
	
	/**
	 * Collection form under one scope: {"App","app1","Scope","s1","ScopeDescriptions"}.
	 */
	public static ScopeDescriptionsURI getScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id)
	{
		return new ScopeDescriptionsURI(app_name,scope_id);
	}

	/**
	 * Typed handle for ScopeDescriptions under a scope, cast to
	 * AppResourceProto.App.Scope.ScopeDescriptions.
	 */
	public static class ScopeDescriptionsURI extends URI
	{
		ScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id,java.lang.Object operation_type)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope",scope_id,"ScopeDescriptions",operation_type}) );
		}
		
		ScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope",scope_id,"ScopeDescriptions"}) );
		}
		
		/**
		 * Copy constructor; the auth header is not copied.
		 */
		ScopeDescriptionsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			// Re-wraps the source query string as ScopeDescriptionsURIQueryString.
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		/**
		 * Sets the header on this instance and returns it.
		 */
		@Override public ScopeDescriptionsURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Cast of the single result; null passes through.
		 */
		@Override public AppResourceProto.App.Scope.ScopeDescriptions GET() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions)super.GET();
		}

		/**
		 * The array cast needs a runtime ScopeDescriptions[].
		 */
		@Override public AppResourceProto.App.Scope.ScopeDescriptions[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions[])super.GETS();
		}

		@Override public AppResourceProto.App.Scope.ScopeDescriptions[] next() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions[])super.next();
		}

		@Override public AppResourceProto.App.Scope.ScopeDescriptions[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions[])super.previous();
		}

		/**
		 * Rewraps the base URI and copies this URI's header.
		 */
		public ScopeDescriptionsURI POST( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new ScopeDescriptionsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for PUT.
		 */
		public ScopeDescriptionsURI PUT( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new ScopeDescriptionsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for POSTONPUT.
		 */
		public ScopeDescriptionsURI POSTONPUT( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new ScopeDescriptionsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.Scope.ScopeDescriptions POSTnGET( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions)super.POSTnGET( m );
		}

		/**
		 * Wraps text as the typed query string.
		 */
		@Override public ScopeDescriptionsURI setQueryString(String queryStr)
		{
			return setQueryString(new ScopeDescriptionsURIQueryString(this,queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		@Override public ScopeDescriptionsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ScopeDescriptionsURI setQueryString(ScopeDescriptionsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates the typed query string on first use.
		 */
		@Override public ScopeDescriptionsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ScopeDescriptionsURIQueryString(this));
			}
			return (ScopeDescriptionsURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a ScopeDescriptionsURI from a self URL.
		 */
		public ScopeDescriptionsURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ScopeDescriptionsURI( uri );
		}

	/**
	 * An inner class of ScopeDescriptionsURI despite its indentation; build() returns that URI
	 * type.
	 */
	public class ScopeDescriptionsURIQueryString extends QueryString
	{
			ScopeDescriptionsURI uri = null;
			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public ScopeDescriptionsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public ScopeDescriptionsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			/**
			 * Stores itself on uri and returns it.
			 */
			@Override public ScopeDescriptionsURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * ("app1","s1") gives {"App","app1","Scope","s1"}.
	 */
	public static ScopeURI getScopeURI(java.lang.Object app_name,java.lang.Object scope_id)
	{
		return new ScopeURI(app_name,scope_id);
	}
	
	/**
	 * Collection form: {"App","app1","Scope"}.
	 */
	public static ScopeURI getScopeURI(java.lang.Object app_name)
	{
		return new ScopeURI(app_name);
	}

	/**
	 * Typed handle for Scope records under an app, cast to AppResourceProto.App.Scope.
	 */
	public static class ScopeURI extends URI
	{
		ScopeURI(java.lang.Object app_name,java.lang.Object scope_id)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope",scope_id}) );
		}
		
		ScopeURI(java.lang.Object app_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope"}) );
		}
		
		/**
		 * Copy constructor: name, query string and representation.
		 */
		ScopeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			// Rebuilds the source query string as ScopeURIQueryString.
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override public ScopeURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Cast of the single result; null passes through.
		 */
		@Override public AppResourceProto.App.Scope GET() throws ResourceException
		{
			return (AppResourceProto.App.Scope)super.GET();
		}

		/**
		 * The array cast needs a runtime Scope[].
		 */
		@Override public AppResourceProto.App.Scope[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Scope[])super.GETS();
		}

		@Override public AppResourceProto.App.Scope[] next() throws ResourceException
		{
			return (AppResourceProto.App.Scope[])super.next();
		}

		@Override public AppResourceProto.App.Scope[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Scope[])super.previous();
		}

		/**
		 * Rewraps the base URI and copies the header.
		 */
		public ScopeURI POST( AppResourceProto.App.Scope m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new ScopeURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for PUT.
		 */
		public ScopeURI PUT( AppResourceProto.App.Scope m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new ScopeURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for POSTONPUT.
		 */
		public ScopeURI POSTONPUT( AppResourceProto.App.Scope m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new ScopeURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.Scope POSTnGET( AppResourceProto.App.Scope m ) throws ResourceException
		{
			return (AppResourceProto.App.Scope)super.POSTnGET( m );
		}

		/**
		 * Parses text into the typed query string.
		 */
		@Override public ScopeURI setQueryString(String queryStr)
		{
			return setQueryString(new ScopeURIQueryString(this,queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		@Override public ScopeURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ScopeURI setQueryString(ScopeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override public ScopeURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ScopeURIQueryString(this));
			}
			return (ScopeURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a ScopeURI from a self URL.
		 */
		public ScopeURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ScopeURI( uri );
		}

	public class ScopeURIQueryString extends QueryString
	{
			ScopeURI uri = null;
			public ScopeURIQueryString(ScopeURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public ScopeURIQueryString(ScopeURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public ScopeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public ScopeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			/**
			 * Attaches itself to uri and returns it.
			 */
			@Override public ScopeURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * ("app1","k1") gives {"App","app1","AppLicense","k1"}.
	 */
	public static AppLicenseURI getAppLicenseURI(java.lang.Object app_name,java.lang.Object license_attribute_key)
	{
		return new AppLicenseURI(app_name,license_attribute_key);
	}
	
	/**
	 * Collection form: {"App","app1","AppLicense"}.
	 */
	public static AppLicenseURI getAppLicenseURI(java.lang.Object app_name)
	{
		return new AppLicenseURI(app_name);
	}

	/**
	 * Typed handle for AppLicense records under an app, cast to AppResourceProto.App.AppLicense.
	 */
	public static class AppLicenseURI extends URI
	{
		AppLicenseURI(java.lang.Object app_name,java.lang.Object license_attribute_key)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppLicense",license_attribute_key}) );
		}
		
		AppLicenseURI(java.lang.Object app_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppLicense"}) );
		}
		
		/**
		 * Copy constructor; the auth header is left unset.
		 */
		AppLicenseURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			// Re-creates the source query string as AppLicenseURIQueryString.
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		/**
		 * Sets the header on this instance and returns this.
		 */
		@Override public AppLicenseURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Cast of the single result; null passes through.
		 */
		@Override public AppResourceProto.App.AppLicense GET() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense)super.GET();
		}

		/**
		 * The array cast needs a runtime AppLicense[].
		 */
		@Override public AppResourceProto.App.AppLicense[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense[])super.GETS();
		}

		@Override public AppResourceProto.App.AppLicense[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense[])super.next();
		}

		@Override public AppResourceProto.App.AppLicense[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense[])super.previous();
		}

		/**
		 * Rewraps the base URI and copies this URI's header.
		 */
		public AppLicenseURI POST( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new AppLicenseURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for PUT.
		 */
		public AppLicenseURI PUT( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new AppLicenseURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for POSTONPUT.
		 */
		public AppLicenseURI POSTONPUT( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new AppLicenseURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppLicense POSTnGET( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			return (AppResourceProto.App.AppLicense)super.POSTnGET( m );
		}

		/**
		 * Wraps text as the typed query string.
		 */
		@Override public AppLicenseURI setQueryString(String queryStr)
		{
			return setQueryString(new AppLicenseURIQueryString(this,queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-parses it.
		 */
		@Override public AppLicenseURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppLicenseURI setQueryString(AppLicenseURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates the typed query string on first use.
		 */
		@Override public AppLicenseURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppLicenseURIQueryString(this));
			}
			return (AppLicenseURIQueryString)super.getQueryString();
		}

		/**
		 * Builds an AppLicenseURI from a self URL.
		 */
		public AppLicenseURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppLicenseURI( uri );
		}

	public class AppLicenseURIQueryString extends QueryString
	{
			AppLicenseURI uri = null;
			public AppLicenseURIQueryString(AppLicenseURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public AppLicenseURIQueryString(AppLicenseURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public AppLicenseURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public AppLicenseURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			/**
			 * Stores itself on uri and returns that URI.
			 */
			@Override public AppLicenseURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * ("app1","tpl1") gives {"App","app1","AppTemplate","tpl1","MailTemplateProps"}, with no key
	 * after the last segment.
	 */
	public static MailTemplatePropsURI getMailTemplatePropsURI(java.lang.Object app_name,java.lang.Object template_name)
	{
		return new MailTemplatePropsURI(app_name,template_name);
	}
	
	/**
	 * Private, and its int value is never read. The URI it builds has a null resource name.
	 */
	private static MailTemplatePropsURI getMailTemplatePropsURI(int dummy)
	{
		return new MailTemplatePropsURI(dummy);
	}

	/**
	 * Typed handle for the mail properties record under one template, cast to
	 * AppResourceProto.App.AppTemplate.MailTemplateProps.
	 */
	public static class MailTemplatePropsURI extends URI
	{
		MailTemplatePropsURI(java.lang.Object app_name,java.lang.Object template_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppTemplate",template_name,"MailTemplateProps"}) );
		}
		
		private MailTemplatePropsURI(int dummy)
		{
			// A null resource name, with dummy ignored.
			super("accounts",null);
		}
		
		/**
		 * Copy constructor used by the write calls and getInstance.
		 */
		MailTemplatePropsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			// Re-wraps the source query string as MailTemplatePropsURIQueryString.
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override public MailTemplatePropsURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Cast of the single result; null passes through.
		 */
		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps GET() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps)super.GET();
		}

		/**
		 * The array cast needs a runtime MailTemplateProps[].
		 */
		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.GETS();
		}

		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.next();
		}

		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.previous();
		}

		/**
		 * Rewraps the base URI and copies the header.
		 */
		public MailTemplatePropsURI POST( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new MailTemplatePropsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for PUT.
		 */
		public MailTemplatePropsURI PUT( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new MailTemplatePropsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Same as POST for POSTONPUT.
		 */
		public MailTemplatePropsURI POSTONPUT( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new MailTemplatePropsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Returns the representation directly.
		 */
		public AppResourceProto.App.AppTemplate.MailTemplateProps POSTnGET( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps)super.POSTnGET( m );
		}

		/**
		 * Parses text into the typed query string.
		 */
		@Override public MailTemplatePropsURI setQueryString(String queryStr)
		{
			return setQueryString(new MailTemplatePropsURIQueryString(this,queryStr));
		}

		/**
		 * Flattens any QueryString to text and re-binds it.
		 */
		@Override public MailTemplatePropsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MailTemplatePropsURI setQueryString(MailTemplatePropsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty typed query string.
		 */
		@Override public MailTemplatePropsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailTemplatePropsURIQueryString(this));
			}
			return (MailTemplatePropsURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a MailTemplatePropsURI from a self URL.
		 */
		public MailTemplatePropsURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailTemplatePropsURI( uri );
		}

	public class MailTemplatePropsURIQueryString extends QueryString
	{
			MailTemplatePropsURI uri = null;
			public MailTemplatePropsURIQueryString(MailTemplatePropsURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public MailTemplatePropsURIQueryString(MailTemplatePropsURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public MailTemplatePropsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public MailTemplatePropsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			/**
			 * Attaches itself to uri and returns it.
			 */
			@Override public MailTemplatePropsURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * ("app1","m1") gives {"App","app1","AppAllowedMethods","m1"}.
	 */
	public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_name, Object method_id)
	{
		return new AppAllowedMethodsURI(app_name,method_id);
	}
    
	/**
	 * Collection form: {"App","app1","AppAllowedMethods"}.
	 */
	public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_name)
	{
		return new AppAllowedMethodsURI(app_name);
	}
    
    /**
     * Typed handle for AppAllowedMethods under an app. The short type name resolves through the
     * import to AppResourceProto.App.AppAllowedMethods.
     */
    public static class AppAllowedMethodsURI extends URI
    {
        AppAllowedMethodsURI(Object app_name,Object method_id)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAllowedMethods", method_id}));
        }
        AppAllowedMethodsURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAllowedMethods"}));
        }
    	/**
    	 * Copy constructor; the auth header is not copied.
    	 */
    	AppAllowedMethodsURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// Rebuilds the source query string as AppAllowedMethodsURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        /**
         * Sets the header on this instance and returns it.
         */
        public AppAllowedMethodsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * Cast of the single result; null passes through.
         */
        public AppAllowedMethods GET() throws ResourceException
        {
        	return (AppAllowedMethods)super.GET();
        }
        /**
         * The array cast needs a runtime AppAllowedMethods[].
         */
        public AppAllowedMethods[] GETS() throws ResourceException
        {
        	return (AppAllowedMethods[])super.GETS();
        }
        public AppAllowedMethods[] next() throws ResourceException
        {
        	return (AppAllowedMethods[])super.next();
        }
        public AppAllowedMethods[] previous() throws ResourceException
        {
        	return (AppAllowedMethods[])super.previous();
        }
        /**
         * Rewraps the base URI and copies this URI's header.
         */
        public AppAllowedMethodsURI POST (AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for PUT.
         */
        public AppAllowedMethodsURI PUT (AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for POSTONPUT.
         */
        public AppAllowedMethodsURI POSTONPUT (AppAllowedMethods  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the representation directly.
         */
        public AppAllowedMethods POSTnGET(AppAllowedMethods m) throws ResourceException
        {
        	return (AppAllowedMethods)super.POSTnGET(m);
        }
	        /**
	         * Declared before the setters that use it, which Java allows. Its build() returns an
	         * AppAllowedMethodsURI.
	         */
	        public class AppAllowedMethodsURIQueryString extends QueryString
	        {
		        AppAllowedMethodsURI uri = null;
	            public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public AppAllowedMethodsURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public AppAllowedMethodsURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            /**
	             * Stores itself on uri and returns it.
	             */
	            public AppAllowedMethodsURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        /**
	         * Wraps text as the typed query string.
	         */
	        public AppAllowedMethodsURI setQueryString(String queryStr)
	        {
	            return setQueryString(new AppAllowedMethodsURIQueryString(this, queryStr));
	        }
	        /**
	         * Flattens any QueryString to text and re-parses it.
	         */
	        public AppAllowedMethodsURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public AppAllowedMethodsURI setQueryString(AppAllowedMethodsURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        /**
	         * Creates the typed query string on first use.
	         */
	        public AppAllowedMethodsURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new AppAllowedMethodsURIQueryString(this));
	            }
	            return (AppAllowedMethodsURIQueryString)super.getQueryString();
	        }
			/**
			 * Builds an AppAllowedMethodsURI from a self URL.
			 */
			public AppAllowedMethodsURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new AppAllowedMethodsURI(uri);
			}
    }
    
	
	/**
	 * ("app1","l1") gives {"App","app1","AppKeyStore","l1"}; the label is the key segment.
	 */
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name, Object label)
	{
		return new AppKeyStoreURI(app_name,label);
	}
    
	/**
	 * Collection form: {"App","app1","AppKeyStore"}.
	 */
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name)
	{
		return new AppKeyStoreURI(app_name);
	}
    
    /**
     * Typed handle for AppKeyStore entries under an app, with the type imported as AppKeyStore.
     */
    public static class AppKeyStoreURI extends URI
    {
        AppKeyStoreURI(Object app_name,Object label)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppKeyStore", label}));
        }
        AppKeyStoreURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppKeyStore"}));
        }
    	/**
    	 * Copy constructor: name, query string and representation.
    	 */
    	AppKeyStoreURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// Re-creates the source query string as AppKeyStoreURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        /**
         * Sets the header on this object and returns it.
         */
        public AppKeyStoreURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * Cast of the single result; null passes through.
         */
        public AppKeyStore GET() throws ResourceException
        {
        	return (AppKeyStore)super.GET();
        }
        /**
         * The array cast needs a runtime AppKeyStore[].
         */
        public AppKeyStore[] GETS() throws ResourceException
        {
        	return (AppKeyStore[])super.GETS();
        }
        public AppKeyStore[] next() throws ResourceException
        {
        	return (AppKeyStore[])super.next();
        }
        public AppKeyStore[] previous() throws ResourceException
        {
        	return (AppKeyStore[])super.previous();
        }
        /**
         * Rewraps the base URI and copies the header.
         */
        public AppKeyStoreURI POST (AppKeyStore m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for PUT.
         */
        public AppKeyStoreURI PUT (AppKeyStore m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for POSTONPUT.
         */
        public AppKeyStoreURI POSTONPUT (AppKeyStore  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the representation directly.
         */
        public AppKeyStore POSTnGET(AppKeyStore m) throws ResourceException
        {
        	return (AppKeyStore)super.POSTnGET(m);
        }
	        public class AppKeyStoreURIQueryString extends QueryString
	        {
		        AppKeyStoreURI uri = null;
	            public AppKeyStoreURIQueryString(AppKeyStoreURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public AppKeyStoreURIQueryString(AppKeyStoreURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public AppKeyStoreURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public AppKeyStoreURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            /**
	             * Attaches itself to uri and returns it.
	             */
	            public AppKeyStoreURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        /**
	         * Parses text into the typed query string.
	         */
	        public AppKeyStoreURI setQueryString(String queryStr)
	        {
	            return setQueryString(new AppKeyStoreURIQueryString(this, queryStr));
	        }
	        /**
	         * Flattens any QueryString to text and re-binds it.
	         */
	        public AppKeyStoreURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public AppKeyStoreURI setQueryString(AppKeyStoreURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        /**
	         * Lazily creates an empty typed query string.
	         */
	        public AppKeyStoreURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new AppKeyStoreURIQueryString(this));
	            }
	            return (AppKeyStoreURIQueryString)super.getQueryString();
	        }
			/**
			 * Builds an AppKeyStoreURI from a self URL.
			 */
			public AppKeyStoreURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new AppKeyStoreURI(uri);
			}
    }
    
	
	/**
	 * ("app1","conn1") gives {"App","app1","MailDetails","conn1"}.
	 */
	public static MailDetailsURI getMailDetailsURI(Object app_name, Object connector_name)
	{
		return new MailDetailsURI(app_name,connector_name);
	}
    
	/**
	 * Collection form: {"App","app1","MailDetails"}.
	 */
	public static MailDetailsURI getMailDetailsURI(Object app_name)
	{
		return new MailDetailsURI(app_name);
	}
    
    /**
     * Typed handle for MailDetails under an app, with the type imported as MailDetails.
     */
    public static class MailDetailsURI extends URI
    {
        MailDetailsURI(Object app_name,Object connector_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "MailDetails", connector_name}));
        }
        MailDetailsURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "MailDetails"}));
        }
    	/**
    	 * Copy constructor; the auth header is left unset.
    	 */
    	MailDetailsURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// Re-wraps the source query string as MailDetailsURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        /**
         * Sets the header on this instance and returns this.
         */
        public MailDetailsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * Cast of the single result; null passes through.
         */
        public MailDetails GET() throws ResourceException
        {
        	return (MailDetails)super.GET();
        }
        /**
         * The array cast needs a runtime MailDetails[].
         */
        public MailDetails[] GETS() throws ResourceException
        {
        	return (MailDetails[])super.GETS();
        }
        public MailDetails[] next() throws ResourceException
        {
        	return (MailDetails[])super.next();
        }
        public MailDetails[] previous() throws ResourceException
        {
        	return (MailDetails[])super.previous();
        }
        /**
         * Rewraps the base URI and copies this URI's header.
         */
        public MailDetailsURI POST (MailDetails m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for PUT.
         */
        public MailDetailsURI PUT (MailDetails m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for POSTONPUT.
         */
        public MailDetailsURI POSTONPUT (MailDetails  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the representation directly.
         */
        public MailDetails POSTnGET(MailDetails m) throws ResourceException
        {
        	return (MailDetails)super.POSTnGET(m);
        }
	        public class MailDetailsURIQueryString extends QueryString
	        {
		        MailDetailsURI uri = null;
	            public MailDetailsURIQueryString(MailDetailsURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public MailDetailsURIQueryString(MailDetailsURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public MailDetailsURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public MailDetailsURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            /**
	             * Stores itself on uri and returns that URI.
	             */
	            public MailDetailsURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        /**
	         * Wraps text as the typed query string.
	         */
	        public MailDetailsURI setQueryString(String queryStr)
	        {
	            return setQueryString(new MailDetailsURIQueryString(this, queryStr));
	        }
	        /**
	         * Flattens any QueryString to text and re-parses it.
	         */
	        public MailDetailsURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public MailDetailsURI setQueryString(MailDetailsURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        /**
	         * Creates the typed query string on first use.
	         */
	        public MailDetailsURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new MailDetailsURIQueryString(this));
	            }
	            return (MailDetailsURIQueryString)super.getQueryString();
	        }
			/**
			 * Builds a MailDetailsURI from a self URL.
			 */
			public MailDetailsURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new MailDetailsURI(uri);
			}
    }
    
	
	/**
	 * ("app1","a1") gives {"App","app1","AppAnnouncement","a1"}.
	 */
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name, Object announcement_id)
	{
		return new AppAnnouncementURI(app_name,announcement_id);
	}
    
	/**
	 * Collection form: {"App","app1","AppAnnouncement"}.
	 */
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name)
	{
		return new AppAnnouncementURI(app_name);
	}
    
    /**
     * Typed handle for AppAnnouncement records under an app, with the type imported as
     * AppAnnouncement.
     */
    public static class AppAnnouncementURI extends URI
    {
        AppAnnouncementURI(Object app_name,Object announcement_id)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAnnouncement", announcement_id}));
        }
        AppAnnouncementURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAnnouncement"}));
        }
    	/**
    	 * Copy constructor: name, query string and representation.
    	 */
    	AppAnnouncementURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// Rebuilds the source query string as AppAnnouncementURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        /**
         * Sets the header on this object and returns it.
         */
        public AppAnnouncementURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * Cast of the single result; null passes through.
         */
        public AppAnnouncement GET() throws ResourceException
        {
        	return (AppAnnouncement)super.GET();
        }
        /**
         * The array cast needs a runtime AppAnnouncement[].
         */
        public AppAnnouncement[] GETS() throws ResourceException
        {
        	return (AppAnnouncement[])super.GETS();
        }
        public AppAnnouncement[] next() throws ResourceException
        {
        	return (AppAnnouncement[])super.next();
        }
        public AppAnnouncement[] previous() throws ResourceException
        {
        	return (AppAnnouncement[])super.previous();
        }
        /**
         * Rewraps the base URI and copies the header.
         */
        public AppAnnouncementURI POST (AppAnnouncement m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for PUT.
         */
        public AppAnnouncementURI PUT (AppAnnouncement m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for POSTONPUT.
         */
        public AppAnnouncementURI POSTONPUT (AppAnnouncement  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the representation directly.
         */
        public AppAnnouncement POSTnGET(AppAnnouncement m) throws ResourceException
        {
        	return (AppAnnouncement)super.POSTnGET(m);
        }
	        public class AppAnnouncementURIQueryString extends QueryString
	        {
		        AppAnnouncementURI uri = null;
	            public AppAnnouncementURIQueryString(AppAnnouncementURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public AppAnnouncementURIQueryString(AppAnnouncementURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public AppAnnouncementURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public AppAnnouncementURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            /**
	             * Attaches itself to uri and returns it.
	             */
	            public AppAnnouncementURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        /**
	         * Parses text into the typed query string.
	         */
	        public AppAnnouncementURI setQueryString(String queryStr)
	        {
	            return setQueryString(new AppAnnouncementURIQueryString(this, queryStr));
	        }
	        /**
	         * Flattens any QueryString to text and re-binds it.
	         */
	        public AppAnnouncementURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public AppAnnouncementURI setQueryString(AppAnnouncementURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        /**
	         * Lazily creates an empty typed query string.
	         */
	        public AppAnnouncementURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new AppAnnouncementURIQueryString(this));
	            }
	            return (AppAnnouncementURIQueryString)super.getQueryString();
	        }
			/**
			 * Builds an AppAnnouncementURI from a self URL.
			 */
			public AppAnnouncementURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new AppAnnouncementURI(uri);
			}
    }
    
	
	/**
	 * Top-level path with no app: ("op1") gives {"Operation","op1"}.
	 */
	public static OperationURI getOperationURI(Object operation_id)
	{
		return new OperationURI(operation_id);
	}
    
	/**
	 * Collection form with only the "Operation" segment.
	 */
	public static OperationURI getOperationURI()
	{
		return new OperationURI();
	}
    
    /**
     * Typed handle for top-level Operation records; reads cast to the imported
     * AppResourceProto.Operation, not to RESOURCE.OPERATION.
     */
    public static class OperationURI extends URI
    {
        OperationURI(Object operation_id)
        {
            super("accounts", combine('/',new Object[]{"Operation", operation_id}));
        }
        OperationURI()
        {
            super("accounts", combine('/',new Object[]{"Operation"}));
        }
    	/**
    	 * Copy constructor; the auth header is not copied.
    	 */
    	OperationURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// Re-creates the source query string as OperationURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        /**
         * Sets the header on this instance and returns it.
         */
        public OperationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        /**
         * Cast of the single result; null passes through.
         */
        public Operation GET() throws ResourceException
        {
        	return (Operation)super.GET();
        }
        /**
         * The array cast needs a runtime Operation[].
         */
        public Operation[] GETS() throws ResourceException
        {
        	return (Operation[])super.GETS();
        }
        public Operation[] next() throws ResourceException
        {
        	return (Operation[])super.next();
        }
        public Operation[] previous() throws ResourceException
        {
        	return (Operation[])super.previous();
        }
        /**
         * Rewraps the base URI and copies this URI's header.
         */
        public OperationURI POST (Operation m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new OperationURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for PUT.
         */
        public OperationURI PUT (Operation m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new OperationURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Same as POST for POSTONPUT.
         */
        public OperationURI POSTONPUT (Operation  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new OperationURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Returns the representation directly.
         */
        public Operation POSTnGET(Operation m) throws ResourceException
        {
        	return (Operation)super.POSTnGET(m);
        }
	        public class OperationURIQueryString extends QueryString
	        {
		        OperationURI uri = null;
	            public OperationURIQueryString(OperationURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public OperationURIQueryString(OperationURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public OperationURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public OperationURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            /**
	             * Stores itself on uri and returns it.
	             */
	            public OperationURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        /**
	         * Wraps text as the typed query string.
	         */
	        public OperationURI setQueryString(String queryStr)
	        {
	            return setQueryString(new OperationURIQueryString(this, queryStr));
	        }
	        /**
	         * Flattens any QueryString to text and re-parses it.
	         */
	        public OperationURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public OperationURI setQueryString(OperationURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        /**
	         * Creates the typed query string on first use.
	         */
	        public OperationURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new OperationURIQueryString(this));
	            }
	            return (OperationURIQueryString)super.getQueryString();
	        }
			/**
			 * Builds an OperationURI from a self URL.
			 */
			public OperationURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new OperationURI(uri);
			}
    }
    
	
	/**
	 * Top-level path: ("cfg1") gives {"DeploymentConfig","cfg1"}. It is not nested under an app.
	 */
	public static DeploymentConfigURI getDeploymentConfigURI(Object config_name)
	{
		return new DeploymentConfigURI(config_name);
	}
    
	/**
	 * Collection form with only the "DeploymentConfig" segment.
	 */
	public static DeploymentConfigURI getDeploymentConfigURI()
	{
		return new DeploymentConfigURI();
	}
	/**
	 * Typed handle for top-level DeploymentConfig records, cast to
	 * AppResourceProto.DeploymentConfig.
	 */
	public static class DeploymentConfigURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		DeploymentConfigURI(Object config_name){
			// The key is the second segment, after the fixed "DeploymentConfig" name.
			super("accounts",combine('/', new Object[]{"DeploymentConfig", config_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		DeploymentConfigURI(){
			super("accounts",combine('/', new Object[]{"DeploymentConfig"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	DeploymentConfigURI(URI uri){
			// Leaves the auth header unset, which is why the write calls below copy it afterwards.
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which re-binds the text to this URI's typed
			// query string.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public DeploymentConfigURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the DeploymentConfig representation of the URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig GET()throws com.zoho.resource.ResourceException {
			// A null base result passes through this cast unchanged.
			return (AppResourceProto.DeploymentConfig)super.GET();
		}

		/**
		 * Returns DeploymentConfig[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig[] GETS()throws com.zoho.resource.ResourceException {
			// Fails with ClassCastException unless the runtime array type is DeploymentConfig[].
			return (AppResourceProto.DeploymentConfig[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the DeploymentConfig[] from the URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.DeploymentConfig[])super.next();
		}

		/**
		 * Returns the previous set of representations of the DeploymentConfig[] from the URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.DeploymentConfig[])super.previous();
		}

		/**
		 * POSTs the created DeploymentConfig and Returns the corresponding URI instance
		 */
	 	public DeploymentConfigURI POST(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// The header copy here is what gives the new URI credentials; the copy constructor
			// does not.
			return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created DeploymentConfig and Returns the corresponding URI instance
		 */
	 	public DeploymentConfigURI PUT(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			// Same header copy as POST.
			return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the DeploymentConfig through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public DeploymentConfigURI POSTONPUT(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			// Same header copy as POST.
			return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the DeploymentConfig and Returns the corresponding DeploymentConfig representation.
		 */
	 	public AppResourceProto.DeploymentConfig POSTnGET(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.DeploymentConfig)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a DeploymentConfigURIQueryString and sets it to the URI.
		 */
		@Override
		public DeploymentConfigURI setQueryString(String queryStr){
			// Parsing of queryStr is left to the QueryString constructor.
			return setQueryString(new DeploymentConfigURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public DeploymentConfigURI setQueryString(QueryString qs){
			// Only what qs.toString() emits is kept; the object itself is not stored.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given DeploymentConfigURIQueryString to the URI.
		 */
		public DeploymentConfigURI setQueryString(DeploymentConfigURIQueryString qs){
			// This is the only overload that stores a query string.
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the DeploymentConfigURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public DeploymentConfigURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		setQueryString(new DeploymentConfigURIQueryString(this));
		 	}
		  	// The cast holds because every setter in this class stores this inner type.
		  	return (DeploymentConfigURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a DeploymentConfigURI from the given self URL
		 */
		public DeploymentConfigURI getInstance(String selfUrl){
			// The new URI does not inherit this URI's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new DeploymentConfigURI(uri);
		}

		/**
		* Query string bound to a DeploymentConfigURI
		*/
		public  class DeploymentConfigURIQueryString extends QueryString{
			/**
			 * Set by either constructor; build() returns it.
			 */
			DeploymentConfigURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public DeploymentConfigURIQueryString(DeploymentConfigURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public DeploymentConfigURIQueryString(DeploymentConfigURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public DeploymentConfigURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public DeploymentConfigURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the DeploymentConfigURI instance from the corresponding query string
			 */
			@Override
			public DeploymentConfigURI build(){
				// Returns uri so a chain can end in a request call.
				return uri.setQueryString(this);
			}
		}
	}////end of DeploymentConfigURI

	/**
	 * Top-level path: ("c1") gives {"CacheCluster","c1"}.
	 */
	public static CacheClusterURI getCacheClusterURI(Object cluster_name){
		return new CacheClusterURI(cluster_name);
	}

	/**
	 * Collection form with only the "CacheCluster" segment.
	 */
	public static CacheClusterURI getCacheClusterURI(){
		return new CacheClusterURI();
	}

	/**
	 * Typed handle for top-level CacheCluster records. ClusterNodeURI and NodeRangeURI extend this
	 * path.
	 */
	public static class CacheClusterURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		CacheClusterURI(Object cluster_name){
			// The cluster name follows the fixed "CacheCluster" segment.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		CacheClusterURI(){
			super("accounts",combine('/', new Object[]{"CacheCluster"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	CacheClusterURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the copy ends up with a
			// CacheClusterURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public CacheClusterURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the CacheCluster representation of the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster GET()throws com.zoho.resource.ResourceException {
			// A null result passes through; a wrong type throws ClassCastException.
			return (AppResourceProto.CacheCluster)super.GET();
		}

		/**
		 * Returns CacheCluster[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster[] GETS()throws com.zoho.resource.ResourceException {
			// Requires a runtime CacheCluster[].
			return (AppResourceProto.CacheCluster[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the CacheCluster[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster[])super.next();
		}

		/**
		 * Returns the previous set of representations of the CacheCluster[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster[])super.previous();
		}

		/**
		 * POSTs the created CacheCluster and Returns the corresponding URI instance
		 */
	 	public CacheClusterURI POST(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// The copy constructor skips the header, so it is set here.
			return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created CacheCluster and Returns the corresponding URI instance
		 */
	 	public CacheClusterURI PUT(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			// Same as POST.
			return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the CacheCluster through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public CacheClusterURI POSTONPUT(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the CacheCluster and Returns the corresponding CacheCluster representation.
		 */
	 	public AppResourceProto.CacheCluster POSTnGET(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a CacheClusterURIQueryString and sets it to the URI.
		 */
		@Override
		public CacheClusterURI setQueryString(String queryStr){
			return setQueryString(new CacheClusterURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public CacheClusterURI setQueryString(QueryString qs){
			// Any binding of qs to another URI is dropped by the text round-trip.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given CacheClusterURIQueryString to the URI.
		 */
		public CacheClusterURI setQueryString(CacheClusterURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the CacheClusterURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public CacheClusterURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		setQueryString(new CacheClusterURIQueryString(this));
		 	}
		  	// Safe because each setter here stores the inner type.
		  	return (CacheClusterURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a CacheClusterURI from the given self URL
		 */
		public CacheClusterURI getInstance(String selfUrl){
			// The result has no auth header until one is set.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new CacheClusterURI(uri);
		}

		/**
		* Query string bound to a CacheClusterURI
		*/
		public  class CacheClusterURIQueryString extends QueryString{
			CacheClusterURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public CacheClusterURIQueryString(CacheClusterURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public CacheClusterURIQueryString(CacheClusterURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public CacheClusterURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public CacheClusterURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the CacheClusterURI instance from the corresponding query string
			 */
			@Override
			public CacheClusterURI build(){
				// Returns uri for chaining.
				return uri.setQueryString(this);
			}
		}
	}////end of CacheClusterURI

	/**
	 * ("c1","n1") gives {"CacheCluster","c1","ClusterNode","n1"}.
	 */
	public static ClusterNodeURI getClusterNodeURI(Object cluster_name,Object node_name){
		return new ClusterNodeURI(cluster_name,node_name);
	}

	/**
	 * Collection form under one cluster: {"CacheCluster","c1","ClusterNode"}.
	 */
	public static ClusterNodeURI getClusterNodeURI(Object cluster_name){
		return new ClusterNodeURI(cluster_name);
	}

	/**
	 * Typed handle for nodes of a cache cluster, cast to
	 * AppResourceProto.CacheCluster.ClusterNode.
	 */
	public static class ClusterNodeURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		ClusterNodeURI(Object cluster_name,Object node_name){
			// The cluster comes before the node in the segment list.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode", node_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		ClusterNodeURI(Object cluster_name){
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	ClusterNodeURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string through its text.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public ClusterNodeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the ClusterNode representation of the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode GET()throws com.zoho.resource.ResourceException {
			// A null result passes through this cast unchanged.
			return (AppResourceProto.CacheCluster.ClusterNode)super.GET();
		}

		/**
		 * Returns ClusterNode[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode[] GETS()throws com.zoho.resource.ResourceException {
			// Requires a runtime ClusterNode[].
			return (AppResourceProto.CacheCluster.ClusterNode[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the ClusterNode[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode[])super.next();
		}

		/**
		 * Returns the previous set of representations of the ClusterNode[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode[])super.previous();
		}

		/**
		 * POSTs the created ClusterNode and Returns the corresponding URI instance
		 */
	 	public ClusterNodeURI POST(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// Copies the header onto the rewrapped URI.
			return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created ClusterNode and Returns the corresponding URI instance
		 */
	 	public ClusterNodeURI PUT(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			// Same as POST.
			return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the ClusterNode through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public ClusterNodeURI POSTONPUT(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the ClusterNode and Returns the corresponding ClusterNode representation.
		 */
	 	public AppResourceProto.CacheCluster.ClusterNode POSTnGET(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a ClusterNodeURIQueryString and sets it to the URI.
		 */
		@Override
		public ClusterNodeURI setQueryString(String queryStr){
			return setQueryString(new ClusterNodeURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public ClusterNodeURI setQueryString(QueryString qs){
			// Text round-trip into the typed query string.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given ClusterNodeURIQueryString to the URI.
		 */
		public ClusterNodeURI setQueryString(ClusterNodeURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the ClusterNodeURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public ClusterNodeURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		setQueryString(new ClusterNodeURIQueryString(this));
		 	}
		  	// The cast holds because each setter here stores ClusterNodeURIQueryString.
		  	return (ClusterNodeURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a ClusterNodeURI from the given self URL
		 */
		public ClusterNodeURI getInstance(String selfUrl){
			// The result needs its auth header set again.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new ClusterNodeURI(uri);
		}

		/**
		* Query string bound to a ClusterNodeURI
		*/
		public  class ClusterNodeURIQueryString extends QueryString{
			ClusterNodeURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public ClusterNodeURIQueryString(ClusterNodeURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public ClusterNodeURIQueryString(ClusterNodeURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public ClusterNodeURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public ClusterNodeURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the ClusterNodeURI instance from the corresponding query string
			 */
			@Override
			public ClusterNodeURI build(){
				// Returns uri for chaining.
				return uri.setQueryString(this);
			}
		}
	}////end of ClusterNodeURI

	/**
	 * ("c1","n1","r1") gives {"CacheCluster","c1","ClusterNode","n1","NodeRange","r1"}.
	 */
	public static NodeRangeURI getNodeRangeURI(Object cluster_name,Object node_name,Object range_name){
		return new NodeRangeURI(cluster_name,node_name,range_name);
	}

	/**
	 * Collection form under one node: {"CacheCluster","c1","ClusterNode","n1","NodeRange"}.
	 */
	public static NodeRangeURI getNodeRangeURI(Object cluster_name,Object node_name){
		return new NodeRangeURI(cluster_name,node_name);
	}

	/**
	 * Typed handle for ranges of a cluster node, the deepest path under CacheCluster.
	 */
	public static class NodeRangeURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		NodeRangeURI(Object cluster_name,Object node_name,Object range_name){
			// Segments go cluster, node, range.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode", node_name,"NodeRange", range_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		NodeRangeURI(Object cluster_name,Object node_name){
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode", node_name,"NodeRange"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	NodeRangeURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string as NodeRangeURIQueryString.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public NodeRangeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the NodeRange representation of the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange GET()throws com.zoho.resource.ResourceException {
			// A null result passes through this cast unchanged.
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange)super.GET();
		}

		/**
		 * Returns NodeRange[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] GETS()throws com.zoho.resource.ResourceException {
			// Requires a runtime NodeRange[].
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the NodeRange[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.next();
		}

		/**
		 * Returns the previous set of representations of the NodeRange[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.previous();
		}

		/**
		 * POSTs the created NodeRange and Returns the corresponding URI instance
		 */
	 	public NodeRangeURI POST(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// Copies the header onto the rewrapped URI.
			return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created NodeRange and Returns the corresponding URI instance
		 */
	 	public NodeRangeURI PUT(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			// Same as POST.
			return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the NodeRange through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public NodeRangeURI POSTONPUT(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the NodeRange and Returns the corresponding NodeRange representation.
		 */
	 	public AppResourceProto.CacheCluster.ClusterNode.NodeRange POSTnGET(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a NodeRangeURIQueryString and sets it to the URI.
		 */
		@Override
		public NodeRangeURI setQueryString(String queryStr){
			return setQueryString(new NodeRangeURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public NodeRangeURI setQueryString(QueryString qs){
			// Text round-trip into the typed query string.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given NodeRangeURIQueryString to the URI.
		 */
		public NodeRangeURI setQueryString(NodeRangeURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the NodeRangeURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public NodeRangeURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		setQueryString(new NodeRangeURIQueryString(this));
		 	}
		  	// The cast holds because each setter here stores the inner type.
		  	return (NodeRangeURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a NodeRangeURI from the given self URL
		 */
		public NodeRangeURI getInstance(String selfUrl){
			// The result lacks the auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new NodeRangeURI(uri);
		}

		/**
		* Query string bound to a NodeRangeURI
		*/
		public  class NodeRangeURIQueryString extends QueryString{
			NodeRangeURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public NodeRangeURIQueryString(NodeRangeURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public NodeRangeURIQueryString(NodeRangeURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public NodeRangeURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public NodeRangeURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the NodeRangeURI instance from the corresponding query string
			 */
			@Override
			public NodeRangeURI build(){
				// Returns uri for chaining.
				return uri.setQueryString(this);
			}
		}
	}////end of NodeRangeURI

	/**
	 * Top-level path: ("g1") gives {"GridName","g1"}. AppGridInfoURI and LookupZIDURI extend it.
	 */
	public static GridNameURI getGridNameURI(Object grid_name){
		return new GridNameURI(grid_name);
	}

	/**
	 * Collection form with only the "GridName" segment.
	 */
	public static GridNameURI getGridNameURI(){
		return new GridNameURI();
	}

	/**
	 * Typed handle for top-level GridName records, cast to AppResourceProto.GridName.
	 */
	public static class GridNameURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		GridNameURI(Object grid_name){
			// The grid name follows the fixed "GridName" segment.
			super("accounts",combine('/', new Object[]{"GridName", grid_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		GridNameURI(){
			super("accounts",combine('/', new Object[]{"GridName"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	GridNameURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string through its text.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public GridNameURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the GridName representation of the URI instance
		 */
		@Override
		public AppResourceProto.GridName GET()throws com.zoho.resource.ResourceException {
			// A null result passes through this cast unchanged.
			return (AppResourceProto.GridName)super.GET();
		}

		/**
		 * Returns GridName[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.GridName[] GETS()throws com.zoho.resource.ResourceException {
			// Requires a runtime GridName[].
			return (AppResourceProto.GridName[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the GridName[] from the URI instance
		 */
		@Override
		public AppResourceProto.GridName[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName[])super.next();
		}

		/**
		 * Returns the previous set of representations of the GridName[] from the URI instance
		 */
		@Override
		public AppResourceProto.GridName[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName[])super.previous();
		}

		/**
		 * POSTs the created GridName and Returns the corresponding URI instance
		 */
	 	public GridNameURI POST(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// Copies the header onto the rewrapped URI.
			return new GridNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created GridName and Returns the corresponding URI instance
		 */
	 	public GridNameURI PUT(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			// Same as POST.
			return new GridNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the GridName through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public GridNameURI POSTONPUT(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new GridNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the GridName and Returns the corresponding GridName representation.
		 */
	 	public AppResourceProto.GridName POSTnGET(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a GridNameURIQueryString and sets it to the URI.
		 */
		@Override
		public GridNameURI setQueryString(String queryStr){
			return setQueryString(new GridNameURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public GridNameURI setQueryString(QueryString qs){
			// Text round-trip into the typed query string.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given GridNameURIQueryString to the URI.
		 */
		public GridNameURI setQueryString(GridNameURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the GridNameURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public GridNameURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		setQueryString(new GridNameURIQueryString(this));
		 	}
		  	// The cast holds because each setter here stores GridNameURIQueryString.
		  	return (GridNameURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a GridNameURI from the given self URL
		 */
		public GridNameURI getInstance(String selfUrl){
			// The result needs its auth header set again.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new GridNameURI(uri);
		}

		/**
		* Query string bound to a GridNameURI
		*/
		public  class GridNameURIQueryString extends QueryString{
			GridNameURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public GridNameURIQueryString(GridNameURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public GridNameURIQueryString(GridNameURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public GridNameURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public GridNameURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the GridNameURI instance from the corresponding query string
			 */
			@Override
			public GridNameURI build(){
				// Returns uri for chaining.
				return uri.setQueryString(this);
			}
		}
	}////end of GridNameURI

	/**
	 * ("g1","a1") gives {"GridName","g1","AppGridInfo","a1"}; the app id is the key, not an app
	 * name.
	 */
	public static AppGridInfoURI getAppGridInfoURI(Object grid_name,Object app_id){
		return new AppGridInfoURI(grid_name,app_id);
	}

	/**
	 * Collection form under one grid: {"GridName","g1","AppGridInfo"}.
	 */
	public static AppGridInfoURI getAppGridInfoURI(Object grid_name){
		return new AppGridInfoURI(grid_name);
	}
	///******************************************************************************///
	///**  APIs related to App Grid Information                                     **///
	///**  Uri path - '/GridName/{grid_name}/AppGridInfo'                           **///
	///******************************************************************************///

	/**
	 * 
	 * Get uri referencing the resource - AppGridInfo.
	 * 
	 */
    public static class AppGridInfoURI extends URI
    {
    	/**
    	 * Package-private, so outside the package only getAppGridInfoURI builds this path from
    	 * parts.
    	 */
    	AppGridInfoURI(Object grid_name,Object app_id)
		{
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"AppGridInfo",app_id}));
		}
		AppGridInfoURI(Object grid_name)
		{
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"AppGridInfo"}));
		}
		AppGridInfoURI(URI uri)
		{
			// Copy constructor used by writes and getInstance; it does not copy the auth header.
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-binds the text as
			// AppGridInfoURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return AppGridInfoURI
		 */
		
		public AppGridInfoURI setAuthHeader(AuthHeader authHeader)
		{
			// Mutates this instance and returns it, so every holder of this URI sees the header.
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.GridName.AppGridInfo
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo GET() throws ResourceException
		{
			// A null result passes through this cast; a wrong type throws ClassCastException.
			return (AppResourceProto.GridName.AppGridInfo)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.GridName.AppGridInfo[]
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo[] GETS() throws ResourceException
		{
			// Requires the runtime array type AppGridInfo[].
			return (AppResourceProto.GridName.AppGridInfo[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.GridName.AppGridInfo[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo[] next() throws ResourceException
		{
			return (AppResourceProto.GridName.AppGridInfo[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.GridName.AppGridInfo[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo[] previous() throws ResourceException
		{
			return (AppResourceProto.GridName.AppGridInfo[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.GridName.AppGridInfo}.
		 * 
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppGridInfoURI POST(AppResourceProto.GridName.AppGridInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Rewraps the base result and copies this URI's header, which the copy constructor
			// skips.
			return new AppGridInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.AppGridInfo}.
		 * 
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppGridInfoURI PUT(AppResourceProto.GridName.AppGridInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			// Same rewrap and header copy as POST.
			return new AppGridInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.AppGridInfo}.
		 * 
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppGridInfoURI POSTONPUT(AppResourceProto.GridName.AppGridInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			// Same rewrap and header copy as POST.
			return new AppGridInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.GridName.AppGridInfo
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo POSTnGET(AppResourceProto.GridName.AppGridInfo m) throws ResourceException 
		{
			// Returns the representation directly; no URI is built.
			return (AppResourceProto.GridName.AppGridInfo)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return AppGridInfoURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public AppGridInfoURI setQueryString(String qs)
		{
			// Wraps text as the typed query string bound to this URI.
			return setQueryString(new AppGridInfoURIQueryString(this,qs));
		}
		
		public AppGridInfoURI setQueryString(QueryString qs)
		{
			// Flattens any QueryString to text and re-parses it, so it is re-bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public AppGridInfoURI setQueryString(AppGridInfoURIQueryString qs)
		{
			// The only storing overload.
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI.AppGridInfoURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public AppGridInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new AppGridInfoURIQueryString(this));
			}
			// The cast holds because each setter here stores the inner type.
			return (AppGridInfoURIQueryString)super.getQueryString();
		}
		public AppGridInfoURI getInstance(String selfUrl)
		{
			// The result needs its auth header set again.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppGridInfoURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class AppGridInfoURIQueryString extends QueryString
		{
			/**
			 * Set by both constructors; build() returns it.
			 */
			AppGridInfoURI uri = null;
			
			public AppGridInfoURIQueryString(AppGridInfoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppGridInfoURIQueryString(AppGridInfoURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return AppGridInfoURIQueryString
			 */
			public AppGridInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return AppGridInfoURIQueryString
			 */
			public AppGridInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return AppGridInfoURI
			 */
			public AppGridInfoURI build()
			{
				// Stores itself on uri and returns that URI.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to Look up ZID                                              **///
	///**  Uri path - '/GridName/{grid_name}/LookupZID'                             **///
	///******************************************************************************///
	
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/GridName/{grid_name}/LookupZID/{zid}' resource. 
	 * @param grid_name Required parameter.
	 * @param zid Required parameter.
	 * @return com.zoho.accounts.AppResource.LookupZIDURI
	 * @see AppResourceProto.GridName.LookupZID
	 */
	public static LookupZIDURI getLookupZIDURI(Object grid_name, Object zid)
	{
		// ("g1","z1") gives {"GridName","g1","LookupZID","z1"}.
		return new LookupZIDURI(grid_name,zid);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/GridName/{grid_name}/LookupZID' resource. 
	 * @param grid_name Required parameter.
	 * @return com.zoho.accounts.AppResource.LookupZIDURI
	 * @see AppResourceProto.GridName.LookupZID
	 */
	public static LookupZIDURI getLookupZIDURI(Object grid_name)
	{
		// Collection form under one grid: {"GridName","g1","LookupZID"}.
		return new LookupZIDURI(grid_name);
	}

	/**
	 * 
	 * Get uri referencing the resource - LookupZID.
	 * 
	 */
    public static class LookupZIDURI extends URI
    {
    	/**
    	 * Package-private; code outside the package uses getLookupZIDURI instead.
    	 */
    	LookupZIDURI(Object grid_name,Object zid)
		{
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"LookupZID",zid}));
		}
		LookupZIDURI(Object grid_name)
		{
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"LookupZID"}));
		}
		LookupZIDURI(URI uri)
		{
			// Copy constructor; the auth header is not copied.
			super("accounts",uri.getUniqueResourceName());
			// Re-binds the source query string through its text as LookupZIDURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return LookupZIDURI
		 */
		
		public LookupZIDURI setAuthHeader(AuthHeader authHeader)
		{
			// Sets the header on this object and returns it.
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.GridName.LookupZID
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID GET() throws ResourceException
		{
			// A null result passes through this cast unchanged.
			return (AppResourceProto.GridName.LookupZID)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.GridName.LookupZID[]
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID[] GETS() throws ResourceException
		{
			// Requires a runtime LookupZID[].
			return (AppResourceProto.GridName.LookupZID[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.GridName.LookupZID[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID[] next() throws ResourceException
		{
			return (AppResourceProto.GridName.LookupZID[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.GridName.LookupZID[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID[] previous() throws ResourceException
		{
			return (AppResourceProto.GridName.LookupZID[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.GridName.LookupZID}.
		 * 
		 * @return com.zoho.accounts.AppResource.LookupZIDURI
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public LookupZIDURI POST(AppResourceProto.GridName.LookupZID m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies this URI's header onto the rewrapped result.
			return new LookupZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.LookupZID}.
		 * 
		 * @return com.zoho.accounts.AppResource.LookupZIDURI
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public LookupZIDURI PUT(AppResourceProto.GridName.LookupZID m) throws ResourceException
		{
			URI uri = super.PUT(m);
			// Same as POST.
			return new LookupZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.LookupZID}.
		 * 
		 * @return com.zoho.accounts.AppResource.LookupZIDURI
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public LookupZIDURI POSTONPUT(AppResourceProto.GridName.LookupZID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new LookupZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.GridName.LookupZID
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID POSTnGET(AppResourceProto.GridName.LookupZID m) throws ResourceException 
		{
			// Returns the representation directly.
			return (AppResourceProto.GridName.LookupZID)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return LookupZIDURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public LookupZIDURI setQueryString(String qs)
		{
			// Parses text into the typed query string.
			return setQueryString(new LookupZIDURIQueryString(this,qs));
		}
		
		public LookupZIDURI setQueryString(QueryString qs)
		{
			// Text round-trip so any QueryString becomes this URI's type.
			return setQueryString(qs.toString());
		}
		
		public LookupZIDURI setQueryString(LookupZIDURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.LookupZIDURI.LookupZIDURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public LookupZIDURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new LookupZIDURIQueryString(this));
			}
			// The cast holds because each setter here stores LookupZIDURIQueryString.
			return (LookupZIDURIQueryString)super.getQueryString();
		}
		public LookupZIDURI getInstance(String selfUrl)
		{
			// The result lacks the auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new LookupZIDURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class LookupZIDURIQueryString extends QueryString
		{
			LookupZIDURI uri = null;
			
			public LookupZIDURIQueryString(LookupZIDURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public LookupZIDURIQueryString(LookupZIDURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return LookupZIDURIQueryString
			 */
			public LookupZIDURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return LookupZIDURIQueryString
			 */
			public LookupZIDURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return LookupZIDURI
			 */
			public LookupZIDURI build()
			{
				// Returns uri for chaining.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to API App                                                  **///
	///**  Uri path - '/APIApp/{app_name}'                                          **///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}' resource. <br>
	 * @param app_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIAppURI
	 * @see AppResourceProto.APIApp
	 */
	public static APIAppURI getAPIAppURI(Object app_name)
	{
		// Top-level path: ("api1") gives {"APIApp","api1"}. It is separate from the App tree used
		// by getAppURI.
		return new APIAppURI(app_name);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp' resource. 
	 * @return com.zoho.accounts.AppResource.APIAppURI
	 * @see AppResourceProto.APIApp
	 */
	public static APIAppURI getAPIAppURI()
	{
		// Collection form with only the "APIApp" segment.
		return new APIAppURI();
	}

	/**
	 * 
	 * Get uri referencing the resource - APIApp.
	 * 
	 */
    public static class APIAppURI extends URI
    {
    	/**
    	 * Package-private; the static factories are the public way to build this path.
    	 */
    	APIAppURI(Object app_name)
		{
    		super("accounts",combine('/',new Object[]{"APIApp",app_name}));
		}
		APIAppURI()
		{
    		super("accounts",combine('/',new Object[]{"APIApp"}));
		}
		APIAppURI(URI uri)
		{
			// Copy constructor; the auth header is left unset.
			super("accounts",uri.getUniqueResourceName());
			// Re-binds the source query string as APIAppURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return APIAppURI
		 */
		
		public APIAppURI setAuthHeader(AuthHeader authHeader)
		{
			// Sets the header on this instance and returns it.
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.APIApp
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp GET() throws ResourceException
		{
			// A null result passes through this cast unchanged.
			return (AppResourceProto.APIApp)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.APIApp[]
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp[] GETS() throws ResourceException
		{
			// Requires a runtime APIApp[].
			return (AppResourceProto.APIApp[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.APIApp[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp[] next() throws ResourceException
		{
			return (AppResourceProto.APIApp[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.APIApp[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp[] previous() throws ResourceException
		{
			return (AppResourceProto.APIApp[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.APIApp}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIAppURI
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public APIAppURI POST(AppResourceProto.APIApp m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies this URI's header onto the rewrapped URI.
			return new APIAppURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIAppURI
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public APIAppURI PUT(AppResourceProto.APIApp m) throws ResourceException
		{
			URI uri = super.PUT(m);
			// Same as POST.
			return new APIAppURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIAppURI
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public APIAppURI POSTONPUT(AppResourceProto.APIApp m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new APIAppURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.APIApp
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp POSTnGET(AppResourceProto.APIApp m) throws ResourceException 
		{
			// Returns the representation directly.
			return (AppResourceProto.APIApp)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return APIAppURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public APIAppURI setQueryString(String qs)
		{
			// Parses text into the typed query string.
			return setQueryString(new APIAppURIQueryString(this,qs));
		}
		
		public APIAppURI setQueryString(QueryString qs)
		{
			// Text round-trip so any QueryString becomes this URI's type.
			return setQueryString(qs.toString());
		}
		
		public APIAppURI setQueryString(APIAppURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.APIAppURI.APIAppURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public APIAppURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new APIAppURIQueryString(this));
			}
			// The cast holds because each setter here stores the inner type.
			return (APIAppURIQueryString)super.getQueryString();
		}
		public APIAppURI getInstance(String selfUrl)
		{
			// The result needs its auth header set again.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new APIAppURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class APIAppURIQueryString extends QueryString
		{
			APIAppURI uri = null;
			
			public APIAppURIQueryString(APIAppURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public APIAppURIQueryString(APIAppURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return APIAppURIQueryString
			 */
			public APIAppURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return APIAppURIQueryString
			 */
			public APIAppURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return APIAppURI
			 */
			public APIAppURI build()
			{
				// Returns uri for chaining.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to API Component                                            **///
	///**  Uri path - '/APIApp/{app_name}/APIModule/{module_name}/APIComponent/{component_name}'**///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIComponent/{component_name}' resource.
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @param component_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIComponentURI
	 * @see AppResourceProto.APIApp.APIModule.APIComponent
	 */
	public static APIComponentURI getAPIComponentURI(Object app_name, Object module_name, Object component_name)
	{
		// ("api1","mod1","comp1") gives
		// {"APIApp","api1","APIModule","mod1","APIComponent","comp1"}.
		return new APIComponentURI(app_name,module_name,component_name);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIComponent' resource. 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIComponentURI
	 * @see AppResourceProto.APIApp.APIModule.APIComponent
	 */
	public static APIComponentURI getAPIComponentURI(Object app_name, Object module_name)
	{
		// Collection form under one module: {"APIApp","api1","APIModule","mod1","APIComponent"}.
		return new APIComponentURI(app_name,module_name);
	}

	/**
	 * 
	 * Get uri referencing the resource - APIComponent.
	 * 
	 */
    public static class APIComponentURI extends URI
    {
    	/**
    	 * Segments go app, module, component; all three keys are required for this form.
    	 */
    	APIComponentURI(Object app_name,Object module_name,Object component_name)
		{
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIComponent",component_name}));
		}
		APIComponentURI(Object app_name,Object module_name)
		{
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIComponent"}));
		}
		APIComponentURI(URI uri)
		{
			// Copy constructor; the auth header is not copied.
			super("accounts",uri.getUniqueResourceName());
			// Re-binds the source query string as APIComponentURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return APIComponentURI
		 */
		
		public APIComponentURI setAuthHeader(AuthHeader authHeader)
		{
			// Sets the header on this object and returns it.
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIComponent
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent GET() throws ResourceException
		{
			// A null result passes through this cast unchanged.
			return (AppResourceProto.APIApp.APIModule.APIComponent)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIComponent[]
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent[] GETS() throws ResourceException
		{
			// Requires a runtime APIComponent[].
			return (AppResourceProto.APIApp.APIModule.APIComponent[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIComponent[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent[] next() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIComponent[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent[] previous() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.APIApp.APIModule.APIComponent}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIComponentURI
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public APIComponentURI POST(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies this URI's header onto the rewrapped URI.
			return new APIComponentURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIComponent}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIComponentURI
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public APIComponentURI PUT(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException
		{
			URI uri = super.PUT(m);
			// Same as POST.
			return new APIComponentURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIComponent}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIComponentURI
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public APIComponentURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new APIComponentURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIComponent
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent POSTnGET(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException 
		{
			// Returns the representation directly.
			return (AppResourceProto.APIApp.APIModule.APIComponent)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return APIComponentURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public APIComponentURI setQueryString(String qs)
		{
			// Parses text into the typed query string.
			return setQueryString(new APIComponentURIQueryString(this,qs));
		}
		
		public APIComponentURI setQueryString(QueryString qs)
		{
			// Text round-trip so any QueryString becomes this URI's type.
			return setQueryString(qs.toString());
		}
		
		public APIComponentURI setQueryString(APIComponentURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.APIComponentURI.APIComponentURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public APIComponentURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new APIComponentURIQueryString(this));
			}
			// The cast holds because each setter here stores APIComponentURIQueryString.
			return (APIComponentURIQueryString)super.getQueryString();
		}
		public APIComponentURI getInstance(String selfUrl)
		{
			// The result lacks the auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new APIComponentURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class APIComponentURIQueryString extends QueryString
		{
			APIComponentURI uri = null;
			
			public APIComponentURIQueryString(APIComponentURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public APIComponentURIQueryString(APIComponentURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return APIComponentURIQueryString
			 */
			public APIComponentURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return APIComponentURIQueryString
			 */
			public APIComponentURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return APIComponentURI
			 */
			public APIComponentURI build()
			{
				// Returns uri for chaining.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to API Module Server                                        **///
	///**  Uri path - '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer/{server_id}'**///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer/{server_id}' resource. <br>
	 * 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @param server_id Required parameter.
	 * @return com.zoho.accounts.AppResource.APIModuleServerURI
	 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
	 */
	public static APIModuleServerURI getAPIModuleServerURI(Object app_name, Object module_name, Object server_id)
	{
		// ("api1","mod1","srv1") gives
		// {"APIApp","api1","APIModule","mod1","APIModuleServer","srv1"}.
		return new APIModuleServerURI(app_name,module_name,server_id);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer' resource. 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIModuleServerURI
	 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
	 */
	public static APIModuleServerURI getAPIModuleServerURI(Object app_name, Object module_name)
	{
		// Collection form under one module:
		// {"APIApp","api1","APIModule","mod1","APIModuleServer"}.
		return new APIModuleServerURI(app_name,module_name);
	}

	/**
	 * 
	 * Get uri referencing the resource - APIModuleServer.
	 * 
	 */
    public static class APIModuleServerURI extends URI
    {
    	/**
    	 * Segments go app, module, server id.
    	 */
    	APIModuleServerURI(Object app_name,Object module_name,Object server_id)
		{
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIModuleServer",server_id}));
		}
		APIModuleServerURI(Object app_name,Object module_name)
		{
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIModuleServer"}));
		}
		APIModuleServerURI(URI uri)
		{
			// Copy constructor; the auth header is left unset.
			super("accounts",uri.getUniqueResourceName());
			// Re-binds the source query string as APIModuleServerURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return APIModuleServerURI
		 */
		
		public APIModuleServerURI setAuthHeader(AuthHeader authHeader)
		{
			// Sets the header on this instance and returns it.
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer GET() throws ResourceException
		{
			// A null result passes through this cast unchanged.
			return (AppResourceProto.APIApp.APIModule.APIModuleServer)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer[]
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer[] GETS() throws ResourceException
		{
			// Requires a runtime APIModuleServer[].
			return (AppResourceProto.APIApp.APIModule.APIModuleServer[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer[] next() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer[] previous() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.APIApp.APIModule.APIModuleServer}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public APIModuleServerURI POST(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Copies this URI's header onto the rewrapped URI.
			return new APIModuleServerURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIModuleServer}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public APIModuleServerURI PUT(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException
		{
			URI uri = super.PUT(m);
			// Same as POST.
			return new APIModuleServerURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIModuleServer}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public APIModuleServerURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			// Same as POST.
			return new APIModuleServerURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer POSTnGET(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException 
		{
			// Returns the representation directly.
			return (AppResourceProto.APIApp.APIModule.APIModuleServer)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return APIModuleServerURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public APIModuleServerURI setQueryString(String qs)
		{
			// Parses text into the typed query string.
			return setQueryString(new APIModuleServerURIQueryString(this,qs));
		}
		
		public APIModuleServerURI setQueryString(QueryString qs)
		{
			// Text round-trip so any QueryString becomes this URI's type.
			return setQueryString(qs.toString());
		}
		
		public APIModuleServerURI setQueryString(APIModuleServerURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI.APIModuleServerURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public APIModuleServerURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new APIModuleServerURIQueryString(this));
			}
			// The cast holds because each setter here stores the inner type.
			return (APIModuleServerURIQueryString)super.getQueryString();
		}
		public APIModuleServerURI getInstance(String selfUrl)
		{
			// The result needs its auth header set again.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new APIModuleServerURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class APIModuleServerURIQueryString extends QueryString
		{
			APIModuleServerURI uri = null;
			
			public APIModuleServerURIQueryString(APIModuleServerURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public APIModuleServerURIQueryString(APIModuleServerURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return APIModuleServerURIQueryString
			 */
			public APIModuleServerURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return APIModuleServerURIQueryString
			 */
			public APIModuleServerURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return APIModuleServerURI
			 */
			public APIModuleServerURI build()
			{
				// Returns uri for chaining.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to App Operation Security                                   **///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the operation security resource. <br>
	 * 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @param path_url_apl Required parameter.
	 * @param http_method Required parameter.
	 * @return com.zoho.accounts.AppResource.APIOperationSecurityURI
	 */
	public static APIOperationSecurityURI getAPIOperationSecurityURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
	{
		// Four keys build a nine-segment path: ("api1","mod1","p1","GET") gives
		// {"APIApp","api1","APIModule","mod1","APIPath","p1","APIOperation","GET","APIOperationSecurity"},
		// with no key after the last segment.
		return new APIOperationSecurityURI(app_name,module_name,path_url_apl,http_method);
	}

	/**
	 * Private, and its int value is never read. The URI it builds has a null resource name.
	 */
	private static APIOperationSecurityURI getAPIOperationSecurityURI(int dummy)
	{
		return new APIOperationSecurityURI(dummy);
	}

	/**
	 * Typed handle for the security record of one API operation. Its members are indented unevenly
	 * but all belong to this class up to its closing brace.
	 */
	public static class APIOperationSecurityURI extends URI
	{
		APIOperationSecurityURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl, "APIOperation", http_method, "APIOperationSecurity"}));
		}

		/**
		 * A null resource name, with dummy ignored.
		 */
		private APIOperationSecurityURI(int dummy)
		{
			super("accounts", null);
		}

		/**
		 * Copy constructor; the auth header is not copied.
		 */
		APIOperationSecurityURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string as APIOperationSecurityURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this instance and returns it.
		 */
		@Override
		public APIOperationSecurityURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	/**
	 * A null result passes through this cast unchanged.
	 */
	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity) super.GET();
	}

	/**
	 * Requires a runtime APIOperationSecurity[].
	 */
	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[]) super.previous();
	}

	/**
	 * Rewraps the base result and copies this URI's header.
	 */
	public APIOperationSecurityURI POST(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new APIOperationSecurityURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIOperationSecurityURI PUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIOperationSecurityURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIOperationSecurityURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIOperationSecurityURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Returns the representation directly.
	 */
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity POSTnGET(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity) super.POSTnGET(m);
	}

	/**
	 * Parses text into the typed query string.
	 */
	@Override
	public APIOperationSecurityURI setQueryString(String queryStr)
	{
		return setQueryString(new APIOperationSecurityURIQueryString(this, queryStr));
	}

	/**
	 * Text round-trip so any QueryString becomes this URI's type.
	 */
	@Override
	public APIOperationSecurityURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	/**
	 * The only storing overload.
	 */
	public APIOperationSecurityURI setQueryString(APIOperationSecurityURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	/**
	 * Lazily creates the typed query string so the cast holds.
	 */
	@Override
	public APIOperationSecurityURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIOperationSecurityURIQueryString(this));
		}
		return (APIOperationSecurityURIQueryString) super.getQueryString();
	}

	/**
	 * The result needs its auth header set again.
	 */
	public APIOperationSecurityURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIOperationSecurityURI(uri);
	}

	/**
	 * Inner class of APIOperationSecurityURI; build() returns that type.
	 */
	public class APIOperationSecurityURIQueryString extends QueryString
	{
		APIOperationSecurityURI uri = null;

		public APIOperationSecurityURIQueryString(APIOperationSecurityURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIOperationSecurityURIQueryString(APIOperationSecurityURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		/**
		 * idx and count are passed through unchanged, in the same order as setLimit(startIndex,
		 * noOfResults) elsewhere.
		 */
		@Override
		public APIOperationSecurityURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIOperationSecurityURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		/**
		 * Stores itself on uri and returns it.
		 */
		@Override
		public APIOperationSecurityURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * ("api1","mod1") gives {"APIApp","api1","APIModule","mod1"}.
	 */
	public static APIModuleURI getAPIModuleURI(Object app_name, Object module_name)
	{
		return new APIModuleURI(app_name, module_name);
	}

	/**
	 * Collection form: {"APIApp","api1","APIModule"}.
	 */
	public static APIModuleURI getAPIModuleURI(Object app_name)
	{
		return new APIModuleURI(app_name);
	}

	/**
	 * Typed handle for APIModule records under an API app. APIPathURI, APIComponentURI and
	 * APIModuleServerURI build on this path.
	 */
	public static class APIModuleURI extends URI
	{
		APIModuleURI(Object app_name, Object module_name)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name}));
		}

		APIModuleURI(Object app_name)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule"}));
		}

		/**
		 * Copy constructor; the auth header is left unset.
		 */
		APIModuleURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string as APIModuleURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override
		public APIModuleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	/**
	 * A null result passes through this cast unchanged.
	 */
	@Override
	public AppResourceProto.APIApp.APIModule GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule) super.GET();
	}

	/**
	 * Requires a runtime APIModule[].
	 */
	@Override
	public AppResourceProto.APIApp.APIModule[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule[]) super.previous();
	}

	/**
	 * Rewraps the base result and copies this URI's header.
	 */
	public APIModuleURI POST(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new APIModuleURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIModuleURI PUT(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIModuleURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIModuleURI POSTONPUT(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIModuleURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Returns the representation directly.
	 */
	public AppResourceProto.APIApp.APIModule POSTnGET(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule) super.POSTnGET(m);
	}

	/**
	 * Parses text into the typed query string.
	 */
	@Override
	public APIModuleURI setQueryString(String queryStr)
	{
		return setQueryString(new APIModuleURIQueryString(this, queryStr));
	}

	/**
	 * Text round-trip so any QueryString becomes this URI's type.
	 */
	@Override
	public APIModuleURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	public APIModuleURI setQueryString(APIModuleURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	/**
	 * Lazily creates the typed query string so the cast holds.
	 */
	@Override
	public APIModuleURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIModuleURIQueryString(this));
		}
		return (APIModuleURIQueryString) super.getQueryString();
	}

	/**
	 * The result lacks the auth header.
	 */
	public APIModuleURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIModuleURI(uri);
	}

	public class APIModuleURIQueryString extends QueryString
	{
		APIModuleURI uri = null;

		public APIModuleURIQueryString(APIModuleURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIModuleURIQueryString(APIModuleURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		/**
		 * Passes idx and count through unchanged.
		 */
		@Override
		public APIModuleURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIModuleURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		/**
		 * Stores itself on uri and returns it.
		 */
		@Override
		public APIModuleURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * ("api1","mod1","p1") gives {"APIApp","api1","APIModule","mod1","APIPath","p1"}; the key is
	 * named path_url_apl.
	 */
	public static APIPathURI getAPIPathURI(Object app_name, Object module_name, Object path_url_apl)
	{
		return new APIPathURI(app_name, module_name, path_url_apl);
	}

	/**
	 * Collection form under one module: {"APIApp","api1","APIModule","mod1","APIPath"}.
	 */
	public static APIPathURI getAPIPathURI(Object app_name, Object module_name)
	{
		return new APIPathURI(app_name, module_name);
	}

	/**
	 * Typed handle for APIPath records under a module. APIOperationURI extends this path.
	 */
	public static class APIPathURI extends URI
	{
		APIPathURI(Object app_name, Object module_name, Object path_url_apl)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl}));
		}

		APIPathURI(Object app_name, Object module_name)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath"}));
		}

		/**
		 * Copy constructor; the auth header is not copied.
		 */
		APIPathURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string as APIPathURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this instance and returns it.
		 */
		@Override
		public APIPathURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	/**
	 * A null result passes through this cast unchanged.
	 */
	@Override
	public AppResourceProto.APIApp.APIModule.APIPath GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath) super.GET();
	}

	/**
	 * Requires a runtime APIPath[].
	 */
	@Override
	public AppResourceProto.APIApp.APIModule.APIPath[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath[]) super.previous();
	}

	/**
	 * Rewraps the base result and copies this URI's header.
	 */
	public APIPathURI POST(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new APIPathURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIPathURI PUT(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIPathURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIPathURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIPathURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Returns the representation directly.
	 */
	public AppResourceProto.APIApp.APIModule.APIPath POSTnGET(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath) super.POSTnGET(m);
	}

	/**
	 * Parses text into the typed query string.
	 */
	@Override
	public APIPathURI setQueryString(String queryStr)
	{
		return setQueryString(new APIPathURIQueryString(this, queryStr));
	}

	/**
	 * Text round-trip so any QueryString becomes this URI's type.
	 */
	@Override
	public APIPathURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	public APIPathURI setQueryString(APIPathURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	/**
	 * Lazily creates the typed query string so the cast holds.
	 */
	@Override
	public APIPathURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIPathURIQueryString(this));
		}
		return (APIPathURIQueryString) super.getQueryString();
	}

	/**
	 * The result needs its auth header set again.
	 */
	public APIPathURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIPathURI(uri);
	}

	public class APIPathURIQueryString extends QueryString
	{
		APIPathURI uri = null;

		public APIPathURIQueryString(APIPathURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIPathURIQueryString(APIPathURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		/**
		 * Passes idx and count through unchanged.
		 */
		@Override
		public APIPathURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIPathURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		/**
		 * Stores itself on uri and returns it.
		 */
		@Override
		public APIPathURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * ("api1","mod1","p1","GET") gives
	 * {"APIApp","api1","APIModule","mod1","APIPath","p1","APIOperation","GET"}; the HTTP method is
	 * the key.
	 */
	public static APIOperationURI getAPIOperationURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
	{
		return new APIOperationURI(app_name, module_name, path_url_apl, http_method);
	}

	/**
	 * Collection form under one path: the same segments without the trailing method.
	 */
	public static APIOperationURI getAPIOperationURI(Object app_name, Object module_name, Object path_url_apl)
	{
		return new APIOperationURI(app_name, module_name, path_url_apl);
	}

	/**
	 * Typed handle for APIOperation records under an API path. APIOperationSecurityURI appends one
	 * more segment to this path.
	 */
	public static class APIOperationURI extends URI
	{
		APIOperationURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl, "APIOperation", http_method}));
		}

		APIOperationURI(Object app_name, Object module_name, Object path_url_apl)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl, "APIOperation"}));
		}

		/**
		 * Copy constructor; the auth header is left unset.
		 */
		APIOperationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string as APIOperationURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this object and returns it.
		 */
		@Override
		public APIOperationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	/**
	 * A null result passes through this cast unchanged.
	 */
	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation) super.GET();
	}

	/**
	 * Requires a runtime APIOperation[].
	 */
	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation[]) super.previous();
	}

	/**
	 * Rewraps the base result and copies this URI's header.
	 */
	public APIOperationURI POST(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new APIOperationURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIOperationURI PUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIOperationURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIOperationURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIOperationURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Returns the representation directly.
	 */
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation POSTnGET(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation) super.POSTnGET(m);
	}

	/**
	 * Parses text into the typed query string.
	 */
	@Override
	public APIOperationURI setQueryString(String queryStr)
	{
		return setQueryString(new APIOperationURIQueryString(this, queryStr));
	}

	/**
	 * Text round-trip so any QueryString becomes this URI's type.
	 */
	@Override
	public APIOperationURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	public APIOperationURI setQueryString(APIOperationURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	/**
	 * Lazily creates the typed query string so the cast holds.
	 */
	@Override
	public APIOperationURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIOperationURIQueryString(this));
		}
		return (APIOperationURIQueryString) super.getQueryString();
	}

	/**
	 * The result lacks the auth header.
	 */
	public APIOperationURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIOperationURI(uri);
	}

	public class APIOperationURIQueryString extends QueryString
	{
		APIOperationURI uri = null;

		public APIOperationURIQueryString(APIOperationURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIOperationURIQueryString(APIOperationURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		/**
		 * Passes idx and count through unchanged.
		 */
		@Override
		public APIOperationURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIOperationURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		/**
		 * Stores itself on uri and returns it.
		 */
		@Override
		public APIOperationURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * Top-level path: ("s1") gives {"APIServer","s1"}. It is not nested under an API app.
	 */
	public static APIServerURI getAPIServerURI(Object server_url_apl)
	{
		return new APIServerURI(server_url_apl);
	}

	/**
	 * Collection form with only the "APIServer" segment.
	 */
	public static APIServerURI getAPIServerURI()
	{
		return new APIServerURI();
	}

	/**
	 * Typed handle for top-level APIServer records, cast to AppResourceProto.APIServer.
	 */
	public static class APIServerURI extends URI
	{
		APIServerURI(Object server_url_apl)
		{
			super("accounts", combine('/', new Object[] {"APIServer", server_url_apl}));
		}

		APIServerURI()
		{
			super("accounts", combine('/', new Object[] {"APIServer"}));
		}

		/**
		 * Copy constructor; the auth header is not copied.
		 */
		APIServerURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Re-binds the source query string as APIServerURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Sets the header on this instance and returns it.
		 */
		@Override
		public APIServerURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	/**
	 * A null result passes through this cast unchanged.
	 */
	@Override
	public AppResourceProto.APIServer GET() throws ResourceException
	{
		return (AppResourceProto.APIServer) super.GET();
	}

	/**
	 * Requires a runtime APIServer[].
	 */
	@Override
	public AppResourceProto.APIServer[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIServer[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIServer[] next() throws ResourceException
	{
		return (AppResourceProto.APIServer[]) super.next();
	}

	@Override
	public AppResourceProto.APIServer[] previous() throws ResourceException
	{
		return (AppResourceProto.APIServer[]) super.previous();
	}

	/**
	 * Rewraps the base result and copies this URI's header.
	 */
	public APIServerURI POST(AppResourceProto.APIServer m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new APIServerURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIServerURI PUT(AppResourceProto.APIServer m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIServerURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Same as POST.
	 */
	public APIServerURI POSTONPUT(AppResourceProto.APIServer m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIServerURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Returns the representation directly.
	 */
	public AppResourceProto.APIServer POSTnGET(AppResourceProto.APIServer m) throws ResourceException
	{
		return (AppResourceProto.APIServer) super.POSTnGET(m);
	}

	/**
	 * Parses text into the typed query string.
	 */
	@Override
	public APIServerURI setQueryString(String queryStr)
	{
		return setQueryString(new APIServerURIQueryString(this, queryStr));
	}

	/**
	 * Text round-trip so any QueryString becomes this URI's type.
	 */
	@Override
	public APIServerURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	public APIServerURI setQueryString(APIServerURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	/**
	 * Lazily creates the typed query string so the cast holds.
	 */
	@Override
	public APIServerURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIServerURIQueryString(this));
		}
		return (APIServerURIQueryString) super.getQueryString();
	}

	/**
	 * The result needs its auth header set again.
	 */
	public APIServerURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIServerURI(uri);
	}

	public class APIServerURIQueryString extends QueryString
	{
		APIServerURI uri = null;

		public APIServerURIQueryString(APIServerURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIServerURIQueryString(APIServerURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		/**
		 * Passes idx and count through unchanged.
		 */
		@Override
		public APIServerURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIServerURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		/**
		 * Stores itself on uri and returns it, ending the chain at the URI.
		 */
		@Override
		public APIServerURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}
}
