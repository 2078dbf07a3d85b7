package com.zoho.accounts;
import com.zoho.resource.util.RESTUtil;

/**
 * Maps each resource of the "accounts" service to its table and column names, and gives the entry
 * points for building an AppURI.
 */
public class AppResource extends com.zoho.accounts.base.Accounts
{
	
	/**
	 * Holds one enum per resource. Every enum follows the same pattern: constants name the
	 * columns, and the static methods give the resource and table names. The constants are not in
	 * the same order in every enum; MODIFIED_TIME and CREATED_TIME swap places between enums.
	 * Anything that relies on ordinal() therefore differs per enum, and inserting or reordering
	 * constants shifts the ordinals that follow.
	 */
	public static class RESOURCE {
		public enum APPLICENSE {
			LICENSE_ATTRIBUTE_KEY,
			DEFAULT_VALUE,
			DATA_TYPE,
			MODIFIED_TIME,
			CREATED_TIME,
			;

			/**
			 * The column name is the constant's identifier exactly as written, so renaming a
			 * constant renames the column it refers to. For example, RESOURCE.APP.APP_ID.column()
			 * is "APP_ID".
			 */
			public String column(){return this.name();}
			/**
			 * This method is static, so it is called on the enum type: RESOURCE.APPLICENSE.table()
			 * is "applicense". The resource names are lower case, while the column names above are
			 * upper case.
			 */
			public static String table(){return "applicense";}
			/**
			 * The second argument must match table() and the first must be "accounts". The value
			 * returned is whatever RESTUtil.checkROTable gives, not the third literal itself.
			 */
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "applicense", "IAMAppLicense");}
		}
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
		 * The enum APPROLEOPERATIONS below has a constant named OPERATION. Inside that enum, a
		 * bare OPERATION in an expression means that constant rather than this enum. Use
		 * RESOURCE.OPERATION to reach this type from there.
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
			/**
			 * The third argument cannot be derived from the resource name. "operation" pairs with
			 * "IAMSystemOperation", "noderange" with "IAMClusterRange", and "role" with
			 * "IAMAppRole". Copy each pairing as it stands when adding an enum.
			 */
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "operation", "IAMSystemOperation");}
		}
		public enum DEPLOYMENTCONFIG {
			DEPLOYMENT_NAME,
			CONFIG_NAME,
			CONFIG_VALUE,
			;

			public String column(){return this.name();}
			public static String table(){return "deploymentconfig";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "deploymentconfig", "IAMDeploymentConfig");}
		}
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
		public enum NODERANGE {
			RANGE_NAME,
			START,
			END,
			;

			public String column(){return this.name();}
			public static String table(){return "noderange";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "noderange", "IAMClusterRange");}
		}
		public enum GRIDNAME {
			GRID_NAME,
			CREATED_TIME,
			MODIFIED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "gridname";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "gridname", "IAMGridName");}
		}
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
		public enum APIAPP {
			APP_NAME,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apiapp";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apiapp", "IAMAPIApp");}
		}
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
		public enum APIMODULESERVER {
			SERVER_ID,
			CREATED_TIME,
			;

			public String column(){return this.name();}
			public static String table(){return "apimoduleserver";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apimoduleserver", "IAMAPIModuleServer");}
		}
		public enum APIOPERATIONSECURITY {
			SECURITY_TYPE,
			AUDIENCE,
			OPERATION_TYPE,
			;

			public String column(){return this.name();}
			public static String table(){return "apioperationsecurity";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "apioperationsecurity", "IAMAPIOperationSecurity");}
		}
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
		public enum APPOAUTHCLIENT {CLIENT_ID,
			TARGET_APP,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appoauthclient";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appoauthclient", "IAMAppOAuthClient");}
		}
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
		public enum APPI18N {I18N_ATTRIBUTE_NAME,
			I18N_ATTRIBUTE_VALUE,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appi18n";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appi18n", "IAMAppI18n");}
		}
		public enum USERSYSTEMROLEDETAILS {
			LAST_ACCESSED_TIME,
			MODIFIED_TIME,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "usersystemroledetails";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "usersystemroledetails", "IAMUserSystemRoleDetails");}
		}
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
		public enum APPSYSTEMSUBROLE {
			CHILD_ROLE_ID,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appsystemsubrole";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appsystemsubrole", "IAMAppSystemSubRole");}
		}
		public enum APPLANGUAGES {
			LANGUAGE_CODE,
			CREATED_TIME,
			MODIFIED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "applanguages";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "applanguages", "IAMAppLanguages");}
		}
		public enum SUBSCOPES {
			SCOPE_ID,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "subscopes";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "subscopes", "IAMSubScopes");}
		}
		public enum APPPROJECTS {
			PROJECT_ID,
			CREATED_TIME
			;
	
			public String column(){return this.name();}
			public static String table(){return "appprojects";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "appprojects", "IAMAppProjects");}
		}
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
		 * The constant STATEMENT has the same name as its enum. Inside the enum, STATEMENT in an
		 * expression means the constant, as Java prefers a variable over a type with the same
		 * simple name.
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
		 * This enum has a single constant. Its simple name is the same as the sibling enum
		 * OPERATION, so code that refers to both must qualify one of them.
		 */
		public enum APPROLEOPERATIONS {
			OPERATION
			;
	
			public String column(){return this.name();}
			public static String table(){return "approleoperations";}
			public static String sqlname(){return RESTUtil.checkROTable("accounts", "approleoperations", "IAMAppRoleOperations");}
		}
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
		 * The constant SCOPE has the same name as its enum. RESOURCE.SCOPE.SCOPE.column() is
		 * "SCOPE", and RESOURCE.SCOPE.table() is "scope".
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
     * Every call creates a new AppURI, so nothing is shared or cached between calls. app_name is
     * not checked here and is passed to the constructor unchanged, including null.
     */
    public static AppURI getAppURI(Object app_name) {
        return new AppURI(app_name);
    }
    
    /**
     * Every call creates a new AppURI through the no-argument constructor, with no app name given.
     */
    public static AppURI getAppURI() {
        return new AppURI();
    }
}
