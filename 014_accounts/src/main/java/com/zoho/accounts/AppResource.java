/*
 * Gives typed client handles for App resources and a few top-level resources of the accounts
 * service, plus column and table names for the entities behind them. RESOURCE holds one enum per
 * entity: its constants name columns, and its static methods give a table name and a name resolved
 * through RESTUtil.checkROTable. Each XxxURI class joins alternating type and key segments under
 * the service name "accounts". It narrows the inherited fetch, paging and write calls to the
 * matching AppResourceProto message type. Write calls wrap the base result in a new typed URI and
 * carry the caller's auth header over to it, and each URI's own query-string class chains back to
 * it through build().
 */
package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * The nested URI classes share one shape: package-private path constructors, a copy constructor
 * from a base URI, covariant overrides that cast base results, and typed query-string overloads.
 * The public static getXxxURI methods beside each class are the way in from outside the package,
 * because the path constructors are not public.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class AppResource extends com.zoho.accounts.base.Accounts
{
	// Holds one enum per stored entity and depends on none of the URI classes below. Each enum
	// name is the upper-case form of a resource name used in the paths, for example APP for App
	// and NODERANGE for NodeRange.
	public static class RESOURCE
	{
		/**
		 * Column list for the app entity. Constants are ordered by declaration, so inserting one
		 * in the middle shifts ordinal() and values() positions for every constant after it.
		 */
		public static enum APP{
			APP_ID,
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
			CREATED_TIME;
			
			/**
			 * Returns the declared constant name unchanged, so APP_ID.column() is "APP_ID" and
			 * renaming a constant renames the column it stands for.
			 */
			public String column()
			{
				return this.name();
			}
			/**
			 * Static, so it is called on the type, as in APP.table(), not on a constant. The
			 * result "app" is the same string sqlname() passes as its table argument.
			 */
			public static String table()
			{
				return "app";
			}
			/**
			 * Passes RESTUtil.checkROTable the service "accounts", the table "app" and the name
			 * "IAMApp", and returns whatever that call yields. Nothing here caches the result, so
			 * each call goes to RESTUtil again.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "app", "IAMApp");
			}
		}
		/**
		 * Columns of configuration rows. ConfigurationURI names its key parameter config_name,
		 * which matches the CONFIG_NAME constant here.
		 */
		public static enum CONFIGURATION{
			CONFIG_NAME,
			CONFIG_VALUE,
			CONFIG_RO_VALUE,
			DATA_TYPE,
			DEFAULT_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "configuration";
			}
			/**
			 * Same three-argument call as APP.sqlname(), with "configuration" and
			 * "IAMAppConfiguration" in place of the app names.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "configuration", "IAMAppConfiguration");
			}
		}
		/**
		 * Columns of system-role rows, addressed through AppSystemRoleURI. Its key parameter is
		 * system_role_name, and this enum lists SYSTEM_ROLE_NAME next to ROLE_ID.
		 */
		public static enum APPSYSTEMROLE{
			ROLE_ID,
			SYSTEM_ROLE_NAME,
			DESCRIPTION,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appsystemrole";
			}
			/**
			 * Pairs the table "appsystemrole" with "IAMAppSystemRole" for RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "appsystemrole", "IAMAppSystemRole");
			}
		}
		/**
		 * Columns of per-app user attributes. NULLABLE and ATTRIBUTE_REGEX are plain column names
		 * here; this file applies no checks based on them.
		 */
		public static enum APPUSERATTRIBUTE{
			ATTRIBUTE_NAME,
			DATA_TYPE,
			ATTRIBUTE_REGEX,
			NULLABLE,
			DEFAULT_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appuserattribute";
			}
			/**
			 * Resolves through RESTUtil.checkROTable with "appuserattribute" and
			 * "IAMAppUserAttribute".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "appuserattribute", "IAMAppUserAttribute");
			}
		}
		/**
		 * Column list whose STATEMENT constant shares its name with the enum itself. The two stay
		 * distinct because one is a type and the other is a constant of that type, so
		 * STATEMENT.STATEMENT.column() is "STATEMENT".
		 */
		public static enum STATEMENT{
			STATEMENT_ID,
			STATEMENT,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "statement";
			}
			/**
			 * Hands "statement" and "IAMAppStatement" to RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "statement", "IAMAppStatement");
			}
		}
		/**
		 * Columns of resource types. PARENT_RESOURCE_TYPE sits beside RESOURCE_TYPE, and the same
		 * RESOURCE_TYPE name appears again in RESOURCEOPERATION.
		 */
		public static enum RESOURCETYPE{
			RESOURCE_TYPE,
			PARENT_RESOURCE_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "resourcetype";
			}
			/**
			 * Resolves "resourcetype" against "IAMAppResourceType".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "resourcetype", "IAMAppResourceType");
			}
		}
		/**
		 * Columns of policy settings. Like APPUSERATTRIBUTE, it pairs a DATA_TYPE and a regex
		 * column with DEFAULT_VALUE.
		 */
		public static enum POLICYCONFIG{
			POLICY_NAME,
			DATA_TYPE,
			POLICY_REGEX,
			DEFAULT_VALUE,
			POLICY_DESCRIPTION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "policyconfig";
			}
			/**
			 * Uses "policyconfig" and "IAMAppPolicyConfig" as the table arguments.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "policyconfig", "IAMAppPolicyConfig");
			}
		}
		/**
		 * Columns of operations under a resource type. ResourceOperationURI addresses these with
		 * both a resource type and an operation name in its path.
		 */
		public static enum RESOURCEOPERATION{
			RESOURCE_TYPE,
			OPERATION_NAME,
			OPERATION_BIT_INDEX,
			OPERATION_DESCRIPTION,
			IS_DEFAULT,
			AUTH_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "resourceoperation";
			}
			/**
			 * Resolves "resourceoperation" against "IAMAppResourceOperation".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "resourceoperation", "IAMAppResourceOperation");
			}
		}
		/**
		 * Columns of user-to-system-role links. Besides the two time stamps every enum here has,
		 * it lists EXPIRY_TIME, and ZUID matches the last key of UserSystemRolesURI.
		 */
		public static enum USERSYSTEMROLES{
			ZUID,
			MODIFIED_TIME,
			CREATED_TIME,
			EXPIRY_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "usersystemroles";
			}
			/**
			 * Passes "usersystemroles" and "IAMUserSystemRoles"; unlike most names in this file,
			 * the third argument has no "App" after "IAM".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "usersystemroles", "IAMUserSystemRoles");
			}
		}
		/**
		 * Columns of mail types, addressed by MailTypesURI with mail_type_name as key.
		 */
		public static enum MAILTYPES{
			MAIL_TYPE_NAME,
			MAIL_TYPE_DESCRIPTION,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "mailtypes";
			}
			/**
			 * Resolves "mailtypes" against "IAMMailTypes".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailtypes", "IAMMailTypes");
			}
		}
		/**
		 * Columns of app roles. CREATED_TIME is declared before MODIFIED_TIME here, the reverse of
		 * most other enums, which matters only to code that relies on ordinal order.
		 */
		public static enum ROLE{
			ZARID,
			ROLE_NAME,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "role";
			}
			/**
			 * Uses "role" and "IAMAppRole".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "role", "IAMAppRole");
			}
		}
		/**
		 * Columns of scope descriptions. OPERATION_TYPE matches the last path key of
		 * ScopeDescriptionsURI.
		 */
		public static enum SCOPEDESCRIPTIONS{
			OPERATION_TYPE,
			DESCRIPTION,
			IS_I18N,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "scopedescriptions";
			}
			/**
			 * Resolves "scopedescriptions" against "IAMScopeDescriptions".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "scopedescriptions", "IAMScopeDescriptions");
			}
		}
		/**
		 * Columns of scopes. PARENT_SCOPE_ID lets a row name another scope, and INTERNAL and
		 * EXPOSED are separate columns.
		 */
		public static enum SCOPE{
			SCOPE_ID,
			SCOPE,
			DESCRIPTION,
			PARENT_SCOPE_ID,
			INTERNAL,
			EXPOSED,
			OPERATION_TYPE,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "scope";
			}
			/**
			 * Passes "scope" and "IAMScope" to RESTUtil.checkROTable.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "scope", "IAMScope");
			}
		}
		/**
		 * Columns of mail sender entries. CONNECTOR_NAME also appears in MAILDETAILS.
		 */
		public static enum MAILSENDER{
			CONNECTOR_NAME,
			MAIL_SENDER,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "mailsender";
			}
			/**
			 * Resolves "mailsender" against "IAMMailSender".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailsender", "IAMMailSender");
			}
		}
		/**
		 * Columns of rebranding attributes. The attribute name matches the key AppRebrandURI
		 * takes.
		 */
		public static enum APPREBRAND{
			REBRAND_ATTRIBUTE_NAME,
			REBRAND_ATTRIBUTE_TYPE,
			REBRAND_ATTRIBUTE_REGEX,
			DEFAULT_VALUE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "apprebrand";
			}
			/**
			 * Uses "apprebrand" and "IAMAppRebrand".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "apprebrand", "IAMAppRebrand");
			}
		}
		/**
		 * Columns of license attributes. LICENSE_ATTRIBUTE_KEY matches the key parameter of
		 * AppLicenseURI.
		 */
		public static enum APPLICENSE{
			LICENSE_ATTRIBUTE_KEY,
			DEFAULT_VALUE,
			DATA_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "applicense";
			}
			/**
			 * Resolves "applicense" against "IAMAppLicense".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "applicense", "IAMAppLicense");
			}
		}
		/**
		 * Only two columns, SCOPE_ID and CREATED_TIME, with no MODIFIED_TIME.
		 */
		public static enum SUBSCOPES{
			SCOPE_ID,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "subscopes";
			}
			/**
			 * Passes "subscopes" and "IAMSubScopes".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "subscopes", "IAMSubScopes");
			}
		}
		/**
		 * Columns of stored keys per label. AppKeyStoreURI takes label as its key.
		 */
		public static enum APPKEYSTORE{
			LABEL,
			PUBLIC_KEY,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appkeystore";
			}
			/**
			 * Resolves "appkeystore" against "IAMAppKeyStore".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "appkeystore", "IAMAppKeyStore");
			}
		}
		/**
		 * Columns of mail connector details. MailDetailsURI uses connector_name as its key.
		 */
		public static enum MAILDETAILS{
			CONNECTOR_NAME,
			CONNECTOR_KEY,
			CONNECTOR_ID,
			DEFAULT_MAIL_FROM,
			MAIL_SENDER_TYPE,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "maildetails";
			}
			/**
			 * Uses "maildetails" and "IAMMailDetails".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "maildetails", "IAMMailDetails");
			}
		}
		/**
		 * Columns of app announcements. This is the longest list after APP, with ANNOUNCEMENT_ID
		 * as the key AppAnnouncementURI takes.
		 */
		public static enum APPANNOUNCEMENT{
			ANNOUNCEMENT_ID,
			NAME,
			CLASS_NAME,
			IS_ENABLED,
			ANNOUNCEMENT_TYPE,
			PRIORITY,
			PERIOD_OF_DAYS,
			SKIP_MOBILE_VERSION,
			URL,
			CREATED_TIME,
			MODIFIED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "appannouncement";
			}
			/**
			 * Resolves "appannouncement" against "IAMAppAnnouncement".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "appannouncement", "IAMAppAnnouncement");
			}
		}
		/**
		 * Only two columns and no time stamps. HierarchyResourceGroupURI keys on resource_name.
		 */
		public static enum HIERARCHYRESOURCEGROUP{
			RESOURCE_GROUP_NAME,
			RESOURCE_NAME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "hierarchyresourcegroup";
			}
			/**
			 * Passes "hierarchyresourcegroup" and "IAMAppHierarchyResourceGroup".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "hierarchyresourcegroup", "IAMAppHierarchyResourceGroup");
			}
		}
		/**
		 * Columns of operations addressed at the top level through OperationURI, not under an app.
		 */
		public static enum OPERATION{
			OPERATION_ID,
			OPERATION_NAME,
			RESOURCE_URI,
			OPERATION_PARAMS,
			OPERATION_STATUS,
			MODIFIED_TIME,
			CREATED_TIME;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "operation";
			}
			/**
			 * Resolves "operation" against "IAMSystemOperation".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "operation", "IAMSystemOperation");
			}
		}
		/**
		 * Three columns and no time stamps. DeploymentConfigURI sits outside the App tree.
		 */
		public static enum DEPLOYMENTCONFIG{
			DEPLOYMENT_NAME,
			CONFIG_NAME,
			CONFIG_VALUE;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "deploymentconfig";
			}
			/**
			 * Uses "deploymentconfig" and "IAMDeploymentConfig".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "deploymentconfig", "IAMDeploymentConfig");
			}
		}
		/**
		 * Columns of cache clusters. CacheClusterURI is the top of the cluster path tree.
		 */
		public static enum CACHECLUSTER{
			CLUSTER_NAME,
			IS_SYNC_ENABLED,
			SYNC_CLUSTER_NAME,
			IS_SYNC_ENABLED_FOR_GET;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "cachecluster";
			}
			/**
			 * Resolves "cachecluster" against "IAMCacheCluster".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "cachecluster", "IAMCacheCluster");
			}
		}
		/**
		 * Three columns, RANGE_NAME, START and END, with no time stamps.
		 */
		public static enum NODERANGE{
			RANGE_NAME,
			START,
			END;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "noderange";
			}
			/**
			 * Passes "noderange" and "IAMClusterRange"; the third argument does not follow the
			 * table name as closely as the others do.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "noderange", "IAMClusterRange");
			}
		}
		/**
		 * Columns of cluster nodes. ClusterNodeURI and NodeRangeURI both key on node_name under a
		 * cluster.
		 */
		public static enum CLUSTERNODE{
			NODE_NAME,
			CACHE_TYPE,
			SERVER_IP_PORT,
			IS_ENABLED,
			CACHE_PROPERTIES;
			
			public String column()
			{
				return this.name();
			}
			public static String table()
			{
				return "clusternode";
			}
			/**
			 * Resolves "clusternode" against "IAMClusterNode".
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "clusternode", "IAMClusterNode");
			}
		}
	}
	// Builds the handle for one app. The segments "App" and app_name go to combine with '/' as
	// separator, so getAppURI("demo") passes {"App","demo"}. The key is typed Object, so no type
	// check happens here.
	public static AppURI getAppURI(Object app_name)
	{
		return new AppURI(app_name);
	}
	// Collection form: combine receives only the single segment "App".
	public static AppURI getAppURI()
	{
		return new AppURI();
	}
	// Typed handle for App messages. Every constructor passes "accounts" as the first argument to
	// the base URI.
	public static class AppURI extends URI
	{
		/**
		 * Package-private, so code outside com.zoho.accounts reaches it only through getAppURI.
		 */
		AppURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name}));
		}
		AppURI()
		{
			super("accounts",combine('/', new Object[]{"App"}));
		}
		/**
		 * Rebuilds a typed AppURI from a base URI. The unique resource name becomes the path, and
		 * the query string and representation are copied. The auth header is not copied here,
		 * which is why the write methods set it afterward.
		 */
		AppURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Dispatches to this class's setQueryString(QueryString) override. The source query
			// string is turned into text and re-parsed into an AppURIQueryString bound to this new
			// URI, not shared with the source.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Covariant override returning this, so a caller can write
		 * getAppURI("demo").setAuthHeader(h).GET().
		 */
		@Override
		public AppURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the base result to the App message. If the base hands back any other type, the
		 * cast throws ClassCastException.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App) super.GET();
		}
		/**
		 * An array cast succeeds only when the runtime array type is App[]. An Object[] holding
		 * App values would still throw ClassCastException.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App[]) super.GETS();
		}
		/**
		 * Same narrowing as GETS, applied to the page the base URI moves to.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App[]) super.next();
		}
		/**
		 * Backward counterpart of next(), with the same App[] cast.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App[]) super.previous();
		}
		/**
		 * The base POST returns a plain URI. Wrapping it keeps the App type for later calls, and
		 * reapplying getAuthHeader() gives the new handle the same credentials as this one.
		 */
		public AppURI POST(com.zoho.accounts.AppResourceProto.App m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same wrap-and-carry-header steps as POST, for the base PUT result.
		 */
		public AppURI PUT(com.zoho.accounts.AppResourceProto.App m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Same steps again for POSTONPUT, so all three write calls return an AppURI with this
		 * handle's auth header.
		 */
		public AppURI POSTONPUT(com.zoho.accounts.AppResourceProto.App m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the App message itself from the base call, so there is no URI
		 * to rewrap and no header to carry.
		 */
		public com.zoho.accounts.AppResourceProto.App POSTnGET(com.zoho.accounts.AppResourceProto.App m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App) super.POSTnGET(m);
		}
		/**
		 * Wraps the text in a new AppURIQueryString bound to this URI, then stores it through the
		 * typed overload below.
		 */
		@Override
		public AppURI setQueryString(String queryStr)
		{
			return setQueryString(new AppURIQueryString(this,queryStr));
		}
		/**
		 * Converts any QueryString, typed or not, to text and back, so the stored object is an
		 * AppURIQueryString. The String overload already returns AppURI, so this cast cannot fail.
		 */
		@Override
		public AppURI setQueryString(QueryString qs)
		{
			return (AppURI)setQueryString(qs.toString());
		}
		/**
		 * Stores the object as given, with no text round trip. Overload resolution picks this
		 * version whenever the argument's static type is AppURIQueryString, as in build().
		 */
		public AppURI setQueryString(AppURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Creates an empty AppURIQueryString on first use, so a chain such as
		 * getQueryString().setLimit(0, 50) needs no null check. The cast relies on the setters in
		 * this class storing the typed subclass.
		 */
		public AppURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppURIQueryString(this));
			}
			return (AppURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl against this handle's REST context through URI.getInstance and rewraps
		 * the result. No auth header is applied, so set one on the returned handle if later calls
		 * need it.
		 */
		public AppURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppURI(uri);
		}
		/**
		 * Non-static inner class, so each instance also holds an implicit reference to the AppURI
		 * that created it. build() uses the explicit uri field, not that implicit reference.
		 */
		public class AppURIQueryString extends QueryString
		{
			/**
			 * Set by both constructors; build() attaches this query string to it.
			 */
			AppURI uri = null;
			public AppURIQueryString(AppURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppURIQueryString(AppURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			/**
			 * Delegates to QueryString.setLimit and returns this typed object so the chain can go
			 * on. For example, setLimit(20, 10) passes start index 20 and 10 results.
			 */
			public AppURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			/**
			 * Same chaining pattern for a Criteria, which the base QueryString records.
			 */
			public AppURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Attaches this query string to its URI and returns that URI. Objects obtained through
			 * getQueryString() are already stored, so build() matters mainly for a query string
			 * created with new.
			 */
			public AppURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Builds the handle for one configuration entry. getConfigurationURI("demo", "timeout") hands
	// combine the segments App, demo, Configuration, timeout.
	public static ConfigurationURI getConfigurationURI(Object app_name,Object config_name)
	{
		return new ConfigurationURI(app_name,config_name);
	}
	// Collection form under one app: App, app_name, Configuration, with no entry key.
	public static ConfigurationURI getConfigurationURI(Object app_name)
	{
		return new ConfigurationURI(app_name);
	}
	// Typed handle for App.Configuration messages. It follows the AppURI pattern, but every result
	// and argument uses the nested Configuration type.
	public static class ConfigurationURI extends URI
	{
		ConfigurationURI(Object app_name,Object config_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Configuration",config_name}));
		}
		ConfigurationURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Configuration"}));
		}
		/**
		 * Copy constructor used by the write calls and getInstance. The query string is re-parsed
		 * into a ConfigurationURIQueryString through the QueryString override, and the auth header
		 * is not copied.
		 */
		ConfigurationURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ConfigurationURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows the base GET result to App.Configuration; any other runtime type makes the cast
		 * throw.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.Configuration GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Configuration) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Configuration[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Configuration[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Configuration[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Configuration[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Configuration[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Configuration[]) super.previous();
		}
		/**
		 * Rewraps the URI from the base POST as a ConfigurationURI and copies this handle's auth
		 * header onto it. PUT and POSTONPUT below repeat these steps.
		 */
		public ConfigurationURI POST(com.zoho.accounts.AppResourceProto.App.Configuration m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		public ConfigurationURI PUT(com.zoho.accounts.AppResourceProto.App.Configuration m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		public ConfigurationURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.Configuration m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the Configuration message produced by the base call instead of a URI.
		 */
		public com.zoho.accounts.AppResourceProto.App.Configuration POSTnGET(com.zoho.accounts.AppResourceProto.App.Configuration m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Configuration) super.POSTnGET(m);
		}
		@Override
		public ConfigurationURI setQueryString(String queryStr)
		{
			return setQueryString(new ConfigurationURIQueryString(this,queryStr));
		}
		/**
		 * Round-trips any QueryString through its text, so only ConfigurationURIQueryString
		 * objects end up stored.
		 */
		@Override
		public ConfigurationURI setQueryString(QueryString qs)
		{
			return (ConfigurationURI)setQueryString(qs.toString());
		}
		public ConfigurationURI setQueryString(ConfigurationURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily installs an empty ConfigurationURIQueryString, so the returned object is never
		 * absent and its downcast matches what the setters store.
		 */
		public ConfigurationURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new ConfigurationURIQueryString(this));
			}
			return (ConfigurationURIQueryString)super.getQueryString();
		}
		/**
		 * Turns a self URL into a ConfigurationURI within the current REST context. The result
		 * carries no auth header.
		 */
		public ConfigurationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ConfigurationURI(uri);
		}
		/**
		 * Typed query string for ConfigurationURI. setLimit and setCriteria return it, and build()
		 * returns the owning URI.
		 */
		public class ConfigurationURIQueryString extends QueryString
		{
			ConfigurationURI uri = null;
			public ConfigurationURIQueryString(ConfigurationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ConfigurationURIQueryString(ConfigurationURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ConfigurationURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Ends a chain by handing this object to the typed setQueryString overload of its uri
			 * field.
			 */
			public ConfigurationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Addresses a single system role of an app with the segments App, app_name, AppSystemRole,
	// system_role_name.
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name,Object system_role_name)
	{
		return new AppSystemRoleURI(app_name,system_role_name);
	}
	// Lists an app's system roles: the same segments without the role name.
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name)
	{
		return new AppSystemRoleURI(app_name);
	}
	// Typed handle for App.AppSystemRole messages. UserSystemRolesURI further down extends this
	// same path with UserSystemRoles.
	public static class AppSystemRoleURI extends URI
	{
		AppSystemRoleURI(Object app_name,Object system_role_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppSystemRole",system_role_name}));
		}
		AppSystemRoleURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppSystemRole"}));
		}
		/**
		 * Rewraps a base URI by its unique resource name. The query string goes through the
		 * QueryString overload and ends up as an AppSystemRoleURIQueryString.
		 */
		AppSystemRoleURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppSystemRoleURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole) super.GET();
		}
		/**
		 * GETS result cast to AppSystemRole[]; the base must have created an array of exactly that
		 * component type.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole[]) super.previous();
		}
		/**
		 * The base POST result is rewrapped and given getAuthHeader() from this handle. Without
		 * that step the new handle would lack the credentials set here.
		 */
		public AppSystemRoleURI POST(com.zoho.accounts.AppResourceProto.App.AppSystemRole m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppSystemRoleURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppSystemRoleURI PUT(com.zoho.accounts.AppResourceProto.App.AppSystemRole m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppSystemRoleURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppSystemRole m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the AppSystemRole message from the base call, not a URI.
		 */
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole POSTnGET(com.zoho.accounts.AppResourceProto.App.AppSystemRole m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole) super.POSTnGET(m);
		}
		@Override
		public AppSystemRoleURI setQueryString(String queryStr)
		{
			return setQueryString(new AppSystemRoleURIQueryString(this,queryStr));
		}
		@Override
		public AppSystemRoleURI setQueryString(QueryString qs)
		{
			return (AppSystemRoleURI)setQueryString(qs.toString());
		}
		public AppSystemRoleURI setQueryString(AppSystemRoleURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Creates and stores an empty typed query string when none is set, then returns the stored
		 * one.
		 */
		public AppSystemRoleURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppSystemRoleURIQueryString(this));
			}
			return (AppSystemRoleURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps the URI that URI.getInstance builds for selfUrl. The auth header is left unset
		 * on the result.
		 */
		public AppSystemRoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppSystemRoleURI(uri);
		}
		/**
		 * Query string bound to an AppSystemRoleURI. Its setters return the subclass so chains
		 * keep the typed build().
		 */
		public class AppSystemRoleURIQueryString extends QueryString
		{
			AppSystemRoleURI uri = null;
			public AppSystemRoleURIQueryString(AppSystemRoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppSystemRoleURIQueryString(AppSystemRoleURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppSystemRoleURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public AppSystemRoleURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Returns the uri field after storing this query string on it through the typed
			 * overload.
			 */
			public AppSystemRoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One user attribute of an app: segments App, app_name, AppUserAttribute, attribute_name.
	public static AppUserAttributeURI getAppUserAttributeURI(Object app_name,Object attribute_name)
	{
		return new AppUserAttributeURI(app_name,attribute_name);
	}
	// All user attributes of an app: App, app_name, AppUserAttribute.
	public static AppUserAttributeURI getAppUserAttributeURI(Object app_name)
	{
		return new AppUserAttributeURI(app_name);
	}
	// Typed handle for App.AppUserAttribute messages; RESOURCE.APPUSERATTRIBUTE lists the columns
	// of the same entity.
	public static class AppUserAttributeURI extends URI
	{
		AppUserAttributeURI(Object app_name,Object attribute_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppUserAttribute",attribute_name}));
		}
		AppUserAttributeURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppUserAttribute"}));
		}
		/**
		 * Copy constructor: path from the unique resource name, query string re-parsed into
		 * AppUserAttributeURIQueryString, representation copied, auth header not copied.
		 */
		AppUserAttributeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppUserAttributeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to AppUserAttribute; any other runtime type throws
		 * ClassCastException.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppUserAttribute GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppUserAttribute) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppUserAttribute[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppUserAttribute[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppUserAttribute[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppUserAttribute[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppUserAttribute[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppUserAttribute[]) super.previous();
		}
		/**
		 * Base POST, then a new AppUserAttributeURI for the returned URI with this handle's auth
		 * header. PUT and POSTONPUT follow the same two steps.
		 */
		public AppUserAttributeURI POST(com.zoho.accounts.AppResourceProto.App.AppUserAttribute m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppUserAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppUserAttributeURI PUT(com.zoho.accounts.AppResourceProto.App.AppUserAttribute m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppUserAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppUserAttributeURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppUserAttribute m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppUserAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public com.zoho.accounts.AppResourceProto.App.AppUserAttribute POSTnGET(com.zoho.accounts.AppResourceProto.App.AppUserAttribute m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppUserAttribute) super.POSTnGET(m);
		}
		@Override
		public AppUserAttributeURI setQueryString(String queryStr)
		{
			return setQueryString(new AppUserAttributeURIQueryString(this,queryStr));
		}
		/**
		 * Any QueryString is turned into text and then into the typed subclass, so the
		 * getQueryString() downcast holds.
		 */
		@Override
		public AppUserAttributeURI setQueryString(QueryString qs)
		{
			return (AppUserAttributeURI)setQueryString(qs.toString());
		}
		public AppUserAttributeURI setQueryString(AppUserAttributeURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * First call installs an empty AppUserAttributeURIQueryString; later calls return the same
		 * stored object, so edits made through it stay attached.
		 */
		public AppUserAttributeURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppUserAttributeURIQueryString(this));
			}
			return (AppUserAttributeURIQueryString)super.getQueryString();
		}
		/**
		 * Builds a typed handle for a self URL through URI.getInstance and the current REST
		 * context, without an auth header.
		 */
		public AppUserAttributeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppUserAttributeURI(uri);
		}
		/**
		 * Typed query string for AppUserAttributeURI, returned by getQueryString() and accepted by
		 * the typed setQueryString overload.
		 */
		public class AppUserAttributeURIQueryString extends QueryString
		{
			AppUserAttributeURI uri = null;
			public AppUserAttributeURIQueryString(AppUserAttributeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppUserAttributeURIQueryString(AppUserAttributeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppUserAttributeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public AppUserAttributeURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores this object on its uri through the typed overload, skipping the text round
			 * trip, and returns that URI.
			 */
			public AppUserAttributeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One statement of an app. getStatementURI("demo", 7) hands combine App, demo, Statement and
	// the boxed 7.
	public static StatementURI getStatementURI(Object app_name,Object statement_id)
	{
		return new StatementURI(app_name,statement_id);
	}
	// All statements of an app, without a statement id segment.
	public static StatementURI getStatementURI(Object app_name)
	{
		return new StatementURI(app_name);
	}
	// Typed handle for App.Statement messages, built like the other App sub-resources.
	public static class StatementURI extends URI
	{
		StatementURI(Object app_name,Object statement_id)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Statement",statement_id}));
		}
		StatementURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Statement"}));
		}
		/**
		 * Rewraps a base URI. The re-parsed query string is bound to this new handle, not to the
		 * source URI.
		 */
		StatementURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public StatementURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to App.Statement.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.Statement GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Statement) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Statement[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Statement[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Statement[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Statement[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Statement[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Statement[]) super.previous();
		}
		/**
		 * Rewraps the POST result and carries this handle's auth header to it; PUT and POSTONPUT
		 * match.
		 */
		public StatementURI POST(com.zoho.accounts.AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		public StatementURI PUT(com.zoho.accounts.AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		public StatementURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the written Statement message as the base call yields it.
		 */
		public com.zoho.accounts.AppResourceProto.App.Statement POSTnGET(com.zoho.accounts.AppResourceProto.App.Statement m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Statement) super.POSTnGET(m);
		}
		@Override
		public StatementURI setQueryString(String queryStr)
		{
			return setQueryString(new StatementURIQueryString(this,queryStr));
		}
		@Override
		public StatementURI setQueryString(QueryString qs)
		{
			return (StatementURI)setQueryString(qs.toString());
		}
		public StatementURI setQueryString(StatementURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Ensures a StatementURIQueryString exists before returning it, so chains on a fresh
		 * handle do not meet null.
		 */
		public StatementURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new StatementURIQueryString(this));
			}
			return (StatementURIQueryString)super.getQueryString();
		}
		/**
		 * Turns selfUrl into a StatementURI in this handle's REST context. The auth header is not
		 * applied.
		 */
		public StatementURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new StatementURI(uri);
		}
		/**
		 * Query string tied to a StatementURI, with setters that return the subclass for chaining.
		 */
		public class StatementURIQueryString extends QueryString
		{
			StatementURI uri = null;
			public StatementURIQueryString(StatementURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public StatementURIQueryString(StatementURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public StatementURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public StatementURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Attaches and returns the owning StatementURI.
			 */
			public StatementURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One resource type of an app: App, app_name, ResourceType, resource_type.
	public static ResourceTypeURI getResourceTypeURI(Object app_name,Object resource_type)
	{
		return new ResourceTypeURI(app_name,resource_type);
	}
	// All resource types of an app. ResourceOperationURI builds on this prefix by adding a type
	// and operations.
	public static ResourceTypeURI getResourceTypeURI(Object app_name)
	{
		return new ResourceTypeURI(app_name);
	}
	// Typed handle for App.ResourceType messages.
	public static class ResourceTypeURI extends URI
	{
		ResourceTypeURI(Object app_name,Object resource_type)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"ResourceType",resource_type}));
		}
		ResourceTypeURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"ResourceType"}));
		}
		/**
		 * Copy constructor with the usual order: base path first, then query string and
		 * representation. The query string can only be bound once the object exists.
		 */
		ResourceTypeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ResourceTypeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType) super.GET();
		}
		/**
		 * GETS narrowed to ResourceType[], which needs an array of that exact runtime type.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType[]) super.previous();
		}
		/**
		 * The POST result becomes a ResourceTypeURI with this handle's auth header; the PUT and
		 * POSTONPUT wrappers do the same.
		 */
		public ResourceTypeURI POST(com.zoho.accounts.AppResourceProto.App.ResourceType m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ResourceTypeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceTypeURI PUT(com.zoho.accounts.AppResourceProto.App.ResourceType m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ResourceTypeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceTypeURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.ResourceType m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ResourceTypeURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the ResourceType message, not a handle.
		 */
		public com.zoho.accounts.AppResourceProto.App.ResourceType POSTnGET(com.zoho.accounts.AppResourceProto.App.ResourceType m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType) super.POSTnGET(m);
		}
		@Override
		public ResourceTypeURI setQueryString(String queryStr)
		{
			return setQueryString(new ResourceTypeURIQueryString(this,queryStr));
		}
		@Override
		public ResourceTypeURI setQueryString(QueryString qs)
		{
			return (ResourceTypeURI)setQueryString(qs.toString());
		}
		public ResourceTypeURI setQueryString(ResourceTypeURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string and returns the stored instance.
		 */
		public ResourceTypeURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new ResourceTypeURIQueryString(this));
			}
			return (ResourceTypeURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps the URI.getInstance result for selfUrl with no auth header.
		 */
		public ResourceTypeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ResourceTypeURI(uri);
		}
		/**
		 * Typed query string for ResourceTypeURI.
		 */
		public class ResourceTypeURIQueryString extends QueryString
		{
			ResourceTypeURI uri = null;
			public ResourceTypeURIQueryString(ResourceTypeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ResourceTypeURIQueryString(ResourceTypeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ResourceTypeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ResourceTypeURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Writes this query string back onto its ResourceTypeURI and returns it.
			 */
			public ResourceTypeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One policy setting: App, app_name, PolicyConfig, policy_name.
	public static PolicyConfigURI getPolicyConfigURI(Object app_name,Object policy_name)
	{
		return new PolicyConfigURI(app_name,policy_name);
	}
	// All policy settings of an app.
	public static PolicyConfigURI getPolicyConfigURI(Object app_name)
	{
		return new PolicyConfigURI(app_name);
	}
	// Typed handle for App.PolicyConfig messages; the columns for this entity are in
	// RESOURCE.POLICYCONFIG.
	public static class PolicyConfigURI extends URI
	{
		PolicyConfigURI(Object app_name,Object policy_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"PolicyConfig",policy_name}));
		}
		PolicyConfigURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"PolicyConfig"}));
		}
		/**
		 * Rebuilds from a base URI; the query string ends up as a PolicyConfigURIQueryString bound
		 * here.
		 */
		PolicyConfigURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public PolicyConfigURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to PolicyConfig.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.PolicyConfig GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.PolicyConfig) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.PolicyConfig[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.PolicyConfig[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.PolicyConfig[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.PolicyConfig[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.PolicyConfig[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.PolicyConfig[]) super.previous();
		}
		/**
		 * Wraps the written resource's URI and copies this handle's credentials to it; PUT and
		 * POSTONPUT use the same pattern.
		 */
		public PolicyConfigURI POST(com.zoho.accounts.AppResourceProto.App.PolicyConfig m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new PolicyConfigURI(uri).setAuthHeader(getAuthHeader());
		}
		public PolicyConfigURI PUT(com.zoho.accounts.AppResourceProto.App.PolicyConfig m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new PolicyConfigURI(uri).setAuthHeader(getAuthHeader());
		}
		public PolicyConfigURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.PolicyConfig m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new PolicyConfigURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the PolicyConfig message from the base call.
		 */
		public com.zoho.accounts.AppResourceProto.App.PolicyConfig POSTnGET(com.zoho.accounts.AppResourceProto.App.PolicyConfig m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.PolicyConfig) super.POSTnGET(m);
		}
		@Override
		public PolicyConfigURI setQueryString(String queryStr)
		{
			return setQueryString(new PolicyConfigURIQueryString(this,queryStr));
		}
		@Override
		public PolicyConfigURI setQueryString(QueryString qs)
		{
			return (PolicyConfigURI)setQueryString(qs.toString());
		}
		public PolicyConfigURI setQueryString(PolicyConfigURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Installs an empty PolicyConfigURIQueryString when none is set, so the cast below matches
		 * the stored type.
		 */
		public PolicyConfigURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new PolicyConfigURIQueryString(this));
			}
			return (PolicyConfigURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps the URI built for selfUrl; the auth header must be set again by the caller.
		 */
		public PolicyConfigURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new PolicyConfigURI(uri);
		}
		/**
		 * Query string bound to a PolicyConfigURI.
		 */
		public class PolicyConfigURIQueryString extends QueryString
		{
			PolicyConfigURI uri = null;
			public PolicyConfigURIQueryString(PolicyConfigURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public PolicyConfigURIQueryString(PolicyConfigURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public PolicyConfigURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public PolicyConfigURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Hands this object to the typed overload of its uri and returns that URI.
			 */
			public PolicyConfigURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One operation of a resource type, three keys deep. getResourceOperationURI("demo", "Lead",
	// "read") passes App, demo, ResourceType, Lead, ResourceOperation, read.
	public static ResourceOperationURI getResourceOperationURI(Object app_name,Object resource_type,Object operation_name)
	{
		return new ResourceOperationURI(app_name,resource_type,operation_name);
	}
	// All operations of one resource type. Both the app and the resource type are required, since
	// the collection sits below a specific type.
	public static ResourceOperationURI getResourceOperationURI(Object app_name,Object resource_type)
	{
		return new ResourceOperationURI(app_name,resource_type);
	}
	// Typed handle for App.ResourceType.ResourceOperation messages, nested one level below
	// ResourceTypeURI's paths.
	public static class ResourceOperationURI extends URI
	{
		ResourceOperationURI(Object app_name,Object resource_type,Object operation_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"ResourceType",resource_type,"ResourceOperation",operation_name}));
		}
		ResourceOperationURI(Object app_name,Object resource_type)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"ResourceType",resource_type,"ResourceOperation"}));
		}
		/**
		 * Copy constructor: the full multi-segment path comes back through getUniqueResourceName,
		 * and the query string is re-parsed into ResourceOperationURIQueryString.
		 */
		ResourceOperationURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ResourceOperationURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to the nested ResourceOperation type.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation[]) super.previous();
		}
		/**
		 * Rewraps the POST result with this handle's auth header; PUT and POSTONPUT repeat it.
		 */
		public ResourceOperationURI POST(com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ResourceOperationURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceOperationURI PUT(com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ResourceOperationURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceOperationURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ResourceOperationURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the ResourceOperation message, not a URI.
		 */
		public com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation POSTnGET(com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation) super.POSTnGET(m);
		}
		@Override
		public ResourceOperationURI setQueryString(String queryStr)
		{
			return setQueryString(new ResourceOperationURIQueryString(this,queryStr));
		}
		@Override
		public ResourceOperationURI setQueryString(QueryString qs)
		{
			return (ResourceOperationURI)setQueryString(qs.toString());
		}
		public ResourceOperationURI setQueryString(ResourceOperationURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates and stores the typed query string.
		 */
		public ResourceOperationURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new ResourceOperationURIQueryString(this));
			}
			return (ResourceOperationURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps a self URL as a ResourceOperationURI without an auth header.
		 */
		public ResourceOperationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ResourceOperationURI(uri);
		}
		/**
		 * Query string for ResourceOperationURI handles.
		 */
		public class ResourceOperationURIQueryString extends QueryString
		{
			ResourceOperationURI uri = null;
			public ResourceOperationURIQueryString(ResourceOperationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ResourceOperationURIQueryString(ResourceOperationURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ResourceOperationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ResourceOperationURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores this query string on its uri and returns it to end the chain.
			 */
			public ResourceOperationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One user's membership in a system role: App, app_name, AppSystemRole, system_role_name,
	// UserSystemRoles, zuid.
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name,Object system_role_name,Object zuid)
	{
		return new UserSystemRolesURI(app_name,system_role_name,zuid);
	}
	// All members of a system role; the collection sits under a specific role, so both app and
	// role are needed.
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name,Object system_role_name)
	{
		return new UserSystemRolesURI(app_name,system_role_name);
	}
	// Typed handle for App.AppSystemRole.UserSystemRoles messages, extending AppSystemRoleURI's
	// path by one more type and key.
	public static class UserSystemRolesURI extends URI
	{
		UserSystemRolesURI(Object app_name,Object system_role_name,Object zuid)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppSystemRole",system_role_name,"UserSystemRoles",zuid}));
		}
		UserSystemRolesURI(Object app_name,Object system_role_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppSystemRole",system_role_name,"UserSystemRoles"}));
		}
		/**
		 * Copy constructor used after writes and by getInstance. It binds a fresh
		 * UserSystemRolesURIQueryString to the new handle.
		 */
		UserSystemRolesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserSystemRolesURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to the nested UserSystemRoles type.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles[]) super.previous();
		}
		/**
		 * Wraps the POST result and reapplies this handle's auth header; PUT and POSTONPUT do
		 * likewise.
		 */
		public UserSystemRolesURI POST(com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new UserSystemRolesURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSystemRolesURI PUT(com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserSystemRolesURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSystemRolesURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserSystemRolesURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the UserSystemRoles message from the base call.
		 */
		public com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles POSTnGET(com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles) super.POSTnGET(m);
		}
		@Override
		public UserSystemRolesURI setQueryString(String queryStr)
		{
			return setQueryString(new UserSystemRolesURIQueryString(this,queryStr));
		}
		@Override
		public UserSystemRolesURI setQueryString(QueryString qs)
		{
			return (UserSystemRolesURI)setQueryString(qs.toString());
		}
		public UserSystemRolesURI setQueryString(UserSystemRolesURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Creates the typed query string on first access so chained setLimit or setCriteria calls
		 * always have a target.
		 */
		public UserSystemRolesURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new UserSystemRolesURIQueryString(this));
			}
			return (UserSystemRolesURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps the URI.getInstance result for selfUrl; no auth header is set.
		 */
		public UserSystemRolesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserSystemRolesURI(uri);
		}
		/**
		 * Typed query string for UserSystemRolesURI.
		 */
		public class UserSystemRolesURIQueryString extends QueryString
		{
			UserSystemRolesURI uri = null;
			public UserSystemRolesURIQueryString(UserSystemRolesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserSystemRolesURIQueryString(UserSystemRolesURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public UserSystemRolesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public UserSystemRolesURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Attaches this object to its uri through the typed overload and returns the URI.
			 */
			public UserSystemRolesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One mail type: App, app_name, MailTypes, mail_type_name. MailSenderURI uses the same prefix
	// plus MailSender.
	public static MailTypesURI getMailTypesURI(Object app_name,Object mail_type_name)
	{
		return new MailTypesURI(app_name,mail_type_name);
	}
	// All mail types of an app.
	public static MailTypesURI getMailTypesURI(Object app_name)
	{
		return new MailTypesURI(app_name);
	}
	// Typed handle for App.MailTypes messages.
	public static class MailTypesURI extends URI
	{
		MailTypesURI(Object app_name,Object mail_type_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"MailTypes",mail_type_name}));
		}
		MailTypesURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"MailTypes"}));
		}
		/**
		 * Rebuilds from a base URI, copying query string and representation but not the auth
		 * header.
		 */
		MailTypesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public MailTypesURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to MailTypes.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes[]) super.previous();
		}
		/**
		 * Rewraps the URI from the base POST and passes this handle's auth header on; PUT and
		 * POSTONPUT follow suit.
		 */
		public MailTypesURI POST(com.zoho.accounts.AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailTypesURI(uri).setAuthHeader(getAuthHeader());
		}
		public MailTypesURI PUT(com.zoho.accounts.AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailTypesURI(uri).setAuthHeader(getAuthHeader());
		}
		public MailTypesURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailTypesURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the MailTypes message.
		 */
		public com.zoho.accounts.AppResourceProto.App.MailTypes POSTnGET(com.zoho.accounts.AppResourceProto.App.MailTypes m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes) super.POSTnGET(m);
		}
		@Override
		public MailTypesURI setQueryString(String queryStr)
		{
			return setQueryString(new MailTypesURIQueryString(this,queryStr));
		}
		@Override
		public MailTypesURI setQueryString(QueryString qs)
		{
			return (MailTypesURI)setQueryString(qs.toString());
		}
		public MailTypesURI setQueryString(MailTypesURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily installs a MailTypesURIQueryString and returns the stored object.
		 */
		public MailTypesURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new MailTypesURIQueryString(this));
			}
			return (MailTypesURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as a MailTypesURI in the current REST context, without an auth header.
		 */
		public MailTypesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new MailTypesURI(uri);
		}
		/**
		 * Query string bound to a MailTypesURI.
		 */
		public class MailTypesURIQueryString extends QueryString
		{
			MailTypesURI uri = null;
			public MailTypesURIQueryString(MailTypesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailTypesURIQueryString(MailTypesURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public MailTypesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public MailTypesURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores this query string on its MailTypesURI and returns the URI.
			 */
			public MailTypesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One role of an app: App, app_name, Role, role_name.
	public static RoleURI getRoleURI(Object app_name,Object role_name)
	{
		return new RoleURI(app_name,role_name);
	}
	// All roles of an app.
	public static RoleURI getRoleURI(Object app_name)
	{
		return new RoleURI(app_name);
	}
	// Typed handle for App.Role messages; the columns are in RESOURCE.ROLE.
	public static class RoleURI extends URI
	{
		RoleURI(Object app_name,Object role_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Role",role_name}));
		}
		RoleURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Role"}));
		}
		/**
		 * Copy constructor; the query string is re-parsed into a RoleURIQueryString bound to this
		 * handle.
		 */
		RoleURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public RoleURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Role GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Role) super.GET();
		}
		/**
		 * GETS narrowed to Role[].
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.Role[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Role[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Role[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Role[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Role[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Role[]) super.previous();
		}
		/**
		 * The POST result is wrapped as a RoleURI carrying this handle's auth header; PUT and
		 * POSTONPUT match.
		 */
		public RoleURI POST(com.zoho.accounts.AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RoleURI(uri).setAuthHeader(getAuthHeader());
		}
		public RoleURI PUT(com.zoho.accounts.AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RoleURI(uri).setAuthHeader(getAuthHeader());
		}
		public RoleURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RoleURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the Role message instead of a URI.
		 */
		public com.zoho.accounts.AppResourceProto.App.Role POSTnGET(com.zoho.accounts.AppResourceProto.App.Role m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Role) super.POSTnGET(m);
		}
		@Override
		public RoleURI setQueryString(String queryStr)
		{
			return setQueryString(new RoleURIQueryString(this,queryStr));
		}
		@Override
		public RoleURI setQueryString(QueryString qs)
		{
			return (RoleURI)setQueryString(qs.toString());
		}
		public RoleURI setQueryString(RoleURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Ensures a typed query string exists before returning it.
		 */
		public RoleURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new RoleURIQueryString(this));
			}
			return (RoleURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps a self URL as a RoleURI; the caller must add the auth header.
		 */
		public RoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new RoleURI(uri);
		}
		/**
		 * Typed query string for RoleURI.
		 */
		public class RoleURIQueryString extends QueryString
		{
			RoleURI uri = null;
			public RoleURIQueryString(RoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RoleURIQueryString(RoleURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public RoleURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public RoleURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Writes itself back to its RoleURI and returns that URI.
			 */
			public RoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One description entry of a scope: App, app_name, Scope, scope_id, ScopeDescriptions,
	// operation_type.
	public static ScopeDescriptionsURI getScopeDescriptionsURI(Object app_name,Object scope_id,Object operation_type)
	{
		return new ScopeDescriptionsURI(app_name,scope_id,operation_type);
	}
	// All descriptions of a scope; the collection needs both app and scope id.
	public static ScopeDescriptionsURI getScopeDescriptionsURI(Object app_name,Object scope_id)
	{
		return new ScopeDescriptionsURI(app_name,scope_id);
	}
	// Typed handle for App.Scope.ScopeDescriptions messages, one level below ScopeURI's paths.
	public static class ScopeDescriptionsURI extends URI
	{
		ScopeDescriptionsURI(Object app_name,Object scope_id,Object operation_type)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Scope",scope_id,"ScopeDescriptions",operation_type}));
		}
		ScopeDescriptionsURI(Object app_name,Object scope_id)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Scope",scope_id,"ScopeDescriptions"}));
		}
		/**
		 * Copy constructor: the unique resource name carries the full nested path, and the query
		 * string becomes a ScopeDescriptionsURIQueryString.
		 */
		ScopeDescriptionsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ScopeDescriptionsURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to the nested ScopeDescriptions type.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions[]) super.previous();
		}
		/**
		 * Wraps the base POST result and reapplies this handle's auth header; PUT and POSTONPUT
		 * share the pattern.
		 */
		public ScopeDescriptionsURI POST(com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ScopeDescriptionsURI(uri).setAuthHeader(getAuthHeader());
		}
		public ScopeDescriptionsURI PUT(com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ScopeDescriptionsURI(uri).setAuthHeader(getAuthHeader());
		}
		public ScopeDescriptionsURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ScopeDescriptionsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the ScopeDescriptions message.
		 */
		public com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions POSTnGET(com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions) super.POSTnGET(m);
		}
		@Override
		public ScopeDescriptionsURI setQueryString(String queryStr)
		{
			return setQueryString(new ScopeDescriptionsURIQueryString(this,queryStr));
		}
		@Override
		public ScopeDescriptionsURI setQueryString(QueryString qs)
		{
			return (ScopeDescriptionsURI)setQueryString(qs.toString());
		}
		public ScopeDescriptionsURI setQueryString(ScopeDescriptionsURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string and returns the stored instance.
		 */
		public ScopeDescriptionsURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new ScopeDescriptionsURIQueryString(this));
			}
			return (ScopeDescriptionsURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as a ScopeDescriptionsURI with no auth header.
		 */
		public ScopeDescriptionsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ScopeDescriptionsURI(uri);
		}
		/**
		 * Query string bound to a ScopeDescriptionsURI.
		 */
		public class ScopeDescriptionsURIQueryString extends QueryString
		{
			ScopeDescriptionsURI uri = null;
			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ScopeDescriptionsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ScopeDescriptionsURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores this query string on its uri and returns the URI.
			 */
			public ScopeDescriptionsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One scope: App, app_name, Scope, scope_id. ScopeDescriptionsURI and SubScopesURI extend this
	// prefix.
	public static ScopeURI getScopeURI(Object app_name,Object scope_id)
	{
		return new ScopeURI(app_name,scope_id);
	}
	// All scopes of an app.
	public static ScopeURI getScopeURI(Object app_name)
	{
		return new ScopeURI(app_name);
	}
	// Typed handle for App.Scope messages.
	public static class ScopeURI extends URI
	{
		ScopeURI(Object app_name,Object scope_id)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Scope",scope_id}));
		}
		ScopeURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Scope"}));
		}
		/**
		 * Rebuilds from a base URI; the auth header is left for the caller or the write methods to
		 * set.
		 */
		ScopeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ScopeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to Scope.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope[]) super.previous();
		}
		/**
		 * The written resource's URI is rewrapped with this handle's auth header; PUT and
		 * POSTONPUT do the same.
		 */
		public ScopeURI POST(com.zoho.accounts.AppResourceProto.App.Scope m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ScopeURI PUT(com.zoho.accounts.AppResourceProto.App.Scope m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ScopeURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.Scope m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the Scope message from the base call.
		 */
		public com.zoho.accounts.AppResourceProto.App.Scope POSTnGET(com.zoho.accounts.AppResourceProto.App.Scope m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope) super.POSTnGET(m);
		}
		@Override
		public ScopeURI setQueryString(String queryStr)
		{
			return setQueryString(new ScopeURIQueryString(this,queryStr));
		}
		@Override
		public ScopeURI setQueryString(QueryString qs)
		{
			return (ScopeURI)setQueryString(qs.toString());
		}
		public ScopeURI setQueryString(ScopeURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Installs an empty ScopeURIQueryString when none is set, so the downcast matches.
		 */
		public ScopeURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new ScopeURIQueryString(this));
			}
			return (ScopeURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps the URI built for selfUrl without an auth header.
		 */
		public ScopeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ScopeURI(uri);
		}
		/**
		 * Typed query string for ScopeURI.
		 */
		public class ScopeURIQueryString extends QueryString
		{
			ScopeURI uri = null;
			public ScopeURIQueryString(ScopeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ScopeURIQueryString(ScopeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ScopeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ScopeURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Writes itself to its ScopeURI and returns it.
			 */
			public ScopeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// The sender of one mail type: App, app_name, MailTypes, mail_type_name, MailSender. No key
	// follows MailSender, so this already addresses a single sender path.
	public static MailSenderURI getMailSenderURI(Object app_name,Object mail_type_name)
	{
		return new MailSenderURI(app_name,mail_type_name);
	}
	// Private factory for the placeholder constructor below; the int value is passed through and
	// ignored there.
	private static MailSenderURI getMailSenderURI(int dummy)
	{
		return new MailSenderURI(dummy);
	}
	// Typed handle for App.MailTypes.MailSender messages. Unlike its neighbours, its public
	// factory takes no collection form.
	public static class MailSenderURI extends URI
	{
		MailSenderURI(Object app_name,Object mail_type_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"MailTypes",mail_type_name,"MailSender"}));
		}
		/**
		 * The int argument is ignored and only gives this constructor its own signature. It passes
		 * null as the resource name to the base constructor.
		 */
		private MailSenderURI(int dummy)
		{
			super("accounts",null);
		}
		/**
		 * Copy constructor with the same steps as the other classes; the query string ends up as a
		 * MailSenderURIQueryString.
		 */
		MailSenderURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public MailSenderURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to MailSender.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender[]) super.previous();
		}
		/**
		 * Rewraps the POST result and copies this handle's auth header; PUT and POSTONPUT repeat
		 * it.
		 */
		public MailSenderURI POST(com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailSenderURI(uri).setAuthHeader(getAuthHeader());
		}
		public MailSenderURI PUT(com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailSenderURI(uri).setAuthHeader(getAuthHeader());
		}
		public MailSenderURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailSenderURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the MailSender message.
		 */
		public com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender POSTnGET(com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender) super.POSTnGET(m);
		}
		@Override
		public MailSenderURI setQueryString(String queryStr)
		{
			return setQueryString(new MailSenderURIQueryString(this,queryStr));
		}
		@Override
		public MailSenderURI setQueryString(QueryString qs)
		{
			return (MailSenderURI)setQueryString(qs.toString());
		}
		public MailSenderURI setQueryString(MailSenderURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string and returns it.
		 */
		public MailSenderURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new MailSenderURIQueryString(this));
			}
			return (MailSenderURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as a MailSenderURI without an auth header.
		 */
		public MailSenderURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new MailSenderURI(uri);
		}
		/**
		 * Query string bound to a MailSenderURI.
		 */
		public class MailSenderURIQueryString extends QueryString
		{
			MailSenderURI uri = null;
			public MailSenderURIQueryString(MailSenderURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailSenderURIQueryString(MailSenderURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public MailSenderURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public MailSenderURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores this object on its uri and returns the URI.
			 */
			public MailSenderURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One rebranding attribute: App, app_name, AppRebrand, rebrand_attribute_name.
	public static AppRebrandURI getAppRebrandURI(Object app_name,Object rebrand_attribute_name)
	{
		return new AppRebrandURI(app_name,rebrand_attribute_name);
	}
	// All rebranding attributes of an app.
	public static AppRebrandURI getAppRebrandURI(Object app_name)
	{
		return new AppRebrandURI(app_name);
	}
	// Typed handle for App.AppRebrand messages.
	public static class AppRebrandURI extends URI
	{
		AppRebrandURI(Object app_name,Object rebrand_attribute_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppRebrand",rebrand_attribute_name}));
		}
		AppRebrandURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppRebrand"}));
		}
		/**
		 * Copy constructor; the query string is re-parsed into AppRebrandURIQueryString for this
		 * handle.
		 */
		AppRebrandURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppRebrandURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppRebrand GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppRebrand) super.GET();
		}
		/**
		 * GETS narrowed to AppRebrand[].
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppRebrand[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppRebrand[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppRebrand[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppRebrand[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppRebrand[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppRebrand[]) super.previous();
		}
		/**
		 * Wraps the base POST result and passes this handle's auth header on; PUT and POSTONPUT
		 * match.
		 */
		public AppRebrandURI POST(com.zoho.accounts.AppResourceProto.App.AppRebrand m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppRebrandURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppRebrandURI PUT(com.zoho.accounts.AppResourceProto.App.AppRebrand m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppRebrandURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppRebrandURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppRebrand m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppRebrandURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the AppRebrand message.
		 */
		public com.zoho.accounts.AppResourceProto.App.AppRebrand POSTnGET(com.zoho.accounts.AppResourceProto.App.AppRebrand m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppRebrand) super.POSTnGET(m);
		}
		@Override
		public AppRebrandURI setQueryString(String queryStr)
		{
			return setQueryString(new AppRebrandURIQueryString(this,queryStr));
		}
		@Override
		public AppRebrandURI setQueryString(QueryString qs)
		{
			return (AppRebrandURI)setQueryString(qs.toString());
		}
		public AppRebrandURI setQueryString(AppRebrandURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Ensures the typed query string exists, then returns it.
		 */
		public AppRebrandURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppRebrandURIQueryString(this));
			}
			return (AppRebrandURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps selfUrl as an AppRebrandURI; the auth header is not set.
		 */
		public AppRebrandURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppRebrandURI(uri);
		}
		/**
		 * Typed query string for AppRebrandURI.
		 */
		public class AppRebrandURIQueryString extends QueryString
		{
			AppRebrandURI uri = null;
			public AppRebrandURIQueryString(AppRebrandURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppRebrandURIQueryString(AppRebrandURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppRebrandURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public AppRebrandURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Attaches itself to its uri and returns that URI.
			 */
			public AppRebrandURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One license attribute: App, app_name, AppLicense, license_attribute_key.
	public static AppLicenseURI getAppLicenseURI(Object app_name,Object license_attribute_key)
	{
		return new AppLicenseURI(app_name,license_attribute_key);
	}
	// All license attributes of an app.
	public static AppLicenseURI getAppLicenseURI(Object app_name)
	{
		return new AppLicenseURI(app_name);
	}
	// Typed handle for App.AppLicense messages.
	public static class AppLicenseURI extends URI
	{
		AppLicenseURI(Object app_name,Object license_attribute_key)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppLicense",license_attribute_key}));
		}
		AppLicenseURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppLicense"}));
		}
		/**
		 * Rebuilds from a base URI, re-parsing its query string into AppLicenseURIQueryString.
		 */
		AppLicenseURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppLicenseURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to AppLicense.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppLicense GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppLicense) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppLicense[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppLicense[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppLicense[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppLicense[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppLicense[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppLicense[]) super.previous();
		}
		/**
		 * Rewraps the POST result with this handle's auth header; PUT and POSTONPUT do likewise.
		 */
		public AppLicenseURI POST(com.zoho.accounts.AppResourceProto.App.AppLicense m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppLicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppLicenseURI PUT(com.zoho.accounts.AppResourceProto.App.AppLicense m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppLicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppLicenseURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppLicense m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppLicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the AppLicense message.
		 */
		public com.zoho.accounts.AppResourceProto.App.AppLicense POSTnGET(com.zoho.accounts.AppResourceProto.App.AppLicense m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppLicense) super.POSTnGET(m);
		}
		@Override
		public AppLicenseURI setQueryString(String queryStr)
		{
			return setQueryString(new AppLicenseURIQueryString(this,queryStr));
		}
		@Override
		public AppLicenseURI setQueryString(QueryString qs)
		{
			return (AppLicenseURI)setQueryString(qs.toString());
		}
		public AppLicenseURI setQueryString(AppLicenseURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily installs the typed query string.
		 */
		public AppLicenseURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppLicenseURIQueryString(this));
			}
			return (AppLicenseURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as an AppLicenseURI without an auth header.
		 */
		public AppLicenseURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppLicenseURI(uri);
		}
		/**
		 * Query string bound to an AppLicenseURI.
		 */
		public class AppLicenseURIQueryString extends QueryString
		{
			AppLicenseURI uri = null;
			public AppLicenseURIQueryString(AppLicenseURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppLicenseURIQueryString(AppLicenseURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppLicenseURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public AppLicenseURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores this object on its uri and returns the URI.
			 */
			public AppLicenseURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Sub-scopes of one scope: App, app_name, Scope, scope_id, SubScopes. No key follows SubScopes
	// in either form.
	public static SubScopesURI getSubScopesURI(Object app_name,Object scope_id)
	{
		return new SubScopesURI(app_name,scope_id);
	}
	// Single-argument form: App, app_name, Scope, SubScopes. No scope id is passed, so Scope is
	// followed directly by SubScopes.
	public static SubScopesURI getSubScopesURI(Object app_name)
	{
		return new SubScopesURI(app_name);
	}
	// Typed handle for App.Scope.SubScopes messages.
	public static class SubScopesURI extends URI
	{
		SubScopesURI(Object app_name,Object scope_id)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Scope",scope_id,"SubScopes"}));
		}
		SubScopesURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"Scope","SubScopes"}));
		}
		/**
		 * Copy constructor; the full path from getUniqueResourceName is reused as is.
		 */
		SubScopesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SubScopesURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to SubScopes.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.SubScopes GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.SubScopes) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.SubScopes[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.SubScopes[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.SubScopes[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.SubScopes[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.Scope.SubScopes[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.SubScopes[]) super.previous();
		}
		/**
		 * Wraps the base POST result and copies this handle's auth header; PUT and POSTONPUT
		 * match.
		 */
		public SubScopesURI POST(com.zoho.accounts.AppResourceProto.App.Scope.SubScopes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new SubScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public SubScopesURI PUT(com.zoho.accounts.AppResourceProto.App.Scope.SubScopes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SubScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public SubScopesURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.Scope.SubScopes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SubScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the SubScopes message.
		 */
		public com.zoho.accounts.AppResourceProto.App.Scope.SubScopes POSTnGET(com.zoho.accounts.AppResourceProto.App.Scope.SubScopes m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.Scope.SubScopes) super.POSTnGET(m);
		}
		@Override
		public SubScopesURI setQueryString(String queryStr)
		{
			return setQueryString(new SubScopesURIQueryString(this,queryStr));
		}
		@Override
		public SubScopesURI setQueryString(QueryString qs)
		{
			return (SubScopesURI)setQueryString(qs.toString());
		}
		public SubScopesURI setQueryString(SubScopesURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Creates the typed query string on first access.
		 */
		public SubScopesURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new SubScopesURIQueryString(this));
			}
			return (SubScopesURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps selfUrl as a SubScopesURI without an auth header.
		 */
		public SubScopesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new SubScopesURI(uri);
		}
		/**
		 * Typed query string for SubScopesURI.
		 */
		public class SubScopesURIQueryString extends QueryString
		{
			SubScopesURI uri = null;
			public SubScopesURIQueryString(SubScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SubScopesURIQueryString(SubScopesURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public SubScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public SubScopesURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Writes itself to its SubScopesURI and returns it.
			 */
			public SubScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One key-store entry: App, app_name, AppKeyStore, label.
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name,Object label)
	{
		return new AppKeyStoreURI(app_name,label);
	}
	// All key-store entries of an app.
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name)
	{
		return new AppKeyStoreURI(app_name);
	}
	// Typed handle for App.AppKeyStore messages.
	public static class AppKeyStoreURI extends URI
	{
		AppKeyStoreURI(Object app_name,Object label)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppKeyStore",label}));
		}
		AppKeyStoreURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppKeyStore"}));
		}
		/**
		 * Copy constructor; the auth header is not copied, so the write wrappers set it afterward.
		 */
		AppKeyStoreURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppKeyStoreURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to AppKeyStore.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppKeyStore GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppKeyStore) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppKeyStore[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppKeyStore[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppKeyStore[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppKeyStore[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppKeyStore[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppKeyStore[]) super.previous();
		}
		/**
		 * Rewraps the POST result and passes this handle's auth header on; PUT and POSTONPUT
		 * follow.
		 */
		public AppKeyStoreURI POST(com.zoho.accounts.AppResourceProto.App.AppKeyStore m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppKeyStoreURI PUT(com.zoho.accounts.AppResourceProto.App.AppKeyStore m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppKeyStoreURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppKeyStore m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the AppKeyStore message.
		 */
		public com.zoho.accounts.AppResourceProto.App.AppKeyStore POSTnGET(com.zoho.accounts.AppResourceProto.App.AppKeyStore m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppKeyStore) super.POSTnGET(m);
		}
		@Override
		public AppKeyStoreURI setQueryString(String queryStr)
		{
			return setQueryString(new AppKeyStoreURIQueryString(this,queryStr));
		}
		@Override
		public AppKeyStoreURI setQueryString(QueryString qs)
		{
			return (AppKeyStoreURI)setQueryString(qs.toString());
		}
		public AppKeyStoreURI setQueryString(AppKeyStoreURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates and stores the typed query string.
		 */
		public AppKeyStoreURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppKeyStoreURIQueryString(this));
			}
			return (AppKeyStoreURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as an AppKeyStoreURI without an auth header.
		 */
		public AppKeyStoreURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppKeyStoreURI(uri);
		}
		/**
		 * Query string bound to an AppKeyStoreURI.
		 */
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
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppKeyStoreURIQueryString setLimit(int startIndex, int noOfResults)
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
			 * Stores itself on its uri and returns that URI.
			 */
			public AppKeyStoreURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One mail connector entry: App, app_name, MailDetails, connector_name.
	public static MailDetailsURI getMailDetailsURI(Object app_name,Object connector_name)
	{
		return new MailDetailsURI(app_name,connector_name);
	}
	// All mail connector entries of an app.
	public static MailDetailsURI getMailDetailsURI(Object app_name)
	{
		return new MailDetailsURI(app_name);
	}
	// Typed handle for App.MailDetails messages.
	public static class MailDetailsURI extends URI
	{
		MailDetailsURI(Object app_name,Object connector_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"MailDetails",connector_name}));
		}
		MailDetailsURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"MailDetails"}));
		}
		/**
		 * Rebuilds from a base URI with its query string re-parsed into MailDetailsURIQueryString.
		 */
		MailDetailsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public MailDetailsURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailDetails GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailDetails) super.GET();
		}
		/**
		 * GETS narrowed to MailDetails[].
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailDetails[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailDetails[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailDetails[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailDetails[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.MailDetails[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailDetails[]) super.previous();
		}
		/**
		 * Wraps the base POST result with this handle's auth header; PUT and POSTONPUT match.
		 */
		public MailDetailsURI POST(com.zoho.accounts.AppResourceProto.App.MailDetails m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		public MailDetailsURI PUT(com.zoho.accounts.AppResourceProto.App.MailDetails m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		public MailDetailsURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.MailDetails m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the MailDetails message.
		 */
		public com.zoho.accounts.AppResourceProto.App.MailDetails POSTnGET(com.zoho.accounts.AppResourceProto.App.MailDetails m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.MailDetails) super.POSTnGET(m);
		}
		@Override
		public MailDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new MailDetailsURIQueryString(this,queryStr));
		}
		@Override
		public MailDetailsURI setQueryString(QueryString qs)
		{
			return (MailDetailsURI)setQueryString(qs.toString());
		}
		public MailDetailsURI setQueryString(MailDetailsURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Ensures the typed query string exists before returning it.
		 */
		public MailDetailsURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new MailDetailsURIQueryString(this));
			}
			return (MailDetailsURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps selfUrl as a MailDetailsURI; no auth header is applied.
		 */
		public MailDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new MailDetailsURI(uri);
		}
		/**
		 * Typed query string for MailDetailsURI.
		 */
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
				super(uri,queryStr);
				this.uri = uri;
			}
			public MailDetailsURIQueryString setLimit(int startIndex, int noOfResults)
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
			 * Attaches itself to its uri and returns the URI.
			 */
			public MailDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One announcement: App, app_name, AppAnnouncement, announcement_id.
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name,Object announcement_id)
	{
		return new AppAnnouncementURI(app_name,announcement_id);
	}
	// All announcements of an app.
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name)
	{
		return new AppAnnouncementURI(app_name);
	}
	// Typed handle for App.AppAnnouncement messages.
	public static class AppAnnouncementURI extends URI
	{
		AppAnnouncementURI(Object app_name,Object announcement_id)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppAnnouncement",announcement_id}));
		}
		AppAnnouncementURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"AppAnnouncement"}));
		}
		/**
		 * Copy constructor; the query string becomes an AppAnnouncementURIQueryString bound to
		 * this handle.
		 */
		AppAnnouncementURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppAnnouncementURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to AppAnnouncement.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppAnnouncement GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppAnnouncement) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppAnnouncement[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppAnnouncement[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppAnnouncement[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppAnnouncement[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.AppAnnouncement[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppAnnouncement[]) super.previous();
		}
		/**
		 * Rewraps the POST result and copies this handle's auth header; PUT and POSTONPUT repeat
		 * it.
		 */
		public AppAnnouncementURI POST(com.zoho.accounts.AppResourceProto.App.AppAnnouncement m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAnnouncementURI PUT(com.zoho.accounts.AppResourceProto.App.AppAnnouncement m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAnnouncementURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.AppAnnouncement m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the AppAnnouncement message.
		 */
		public com.zoho.accounts.AppResourceProto.App.AppAnnouncement POSTnGET(com.zoho.accounts.AppResourceProto.App.AppAnnouncement m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.AppAnnouncement) super.POSTnGET(m);
		}
		@Override
		public AppAnnouncementURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAnnouncementURIQueryString(this,queryStr));
		}
		@Override
		public AppAnnouncementURI setQueryString(QueryString qs)
		{
			return (AppAnnouncementURI)setQueryString(qs.toString());
		}
		public AppAnnouncementURI setQueryString(AppAnnouncementURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily installs the typed query string.
		 */
		public AppAnnouncementURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new AppAnnouncementURIQueryString(this));
			}
			return (AppAnnouncementURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as an AppAnnouncementURI without an auth header.
		 */
		public AppAnnouncementURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAnnouncementURI(uri);
		}
		/**
		 * Query string bound to an AppAnnouncementURI.
		 */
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
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppAnnouncementURIQueryString setLimit(int startIndex, int noOfResults)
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
			 * Stores itself on its uri and returns that URI.
			 */
			public AppAnnouncementURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One resource entry of a hierarchy group: App, app_name, HierarchyResourceGroup,
	// resource_name.
	public static HierarchyResourceGroupURI getHierarchyResourceGroupURI(Object app_name,Object resource_name)
	{
		return new HierarchyResourceGroupURI(app_name,resource_name);
	}
	// All hierarchy resource group entries of an app.
	public static HierarchyResourceGroupURI getHierarchyResourceGroupURI(Object app_name)
	{
		return new HierarchyResourceGroupURI(app_name);
	}
	// Typed handle for App.HierarchyResourceGroup messages.
	public static class HierarchyResourceGroupURI extends URI
	{
		HierarchyResourceGroupURI(Object app_name,Object resource_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"HierarchyResourceGroup",resource_name}));
		}
		HierarchyResourceGroupURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{"App",app_name,"HierarchyResourceGroup"}));
		}
		/**
		 * Copy constructor following the shared steps; the auth header is set by the callers that
		 * need it.
		 */
		HierarchyResourceGroupURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public HierarchyResourceGroupURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to HierarchyResourceGroup.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup[]) super.previous();
		}
		/**
		 * Wraps the base POST result with this handle's auth header; PUT and POSTONPUT do
		 * likewise.
		 */
		public HierarchyResourceGroupURI POST(com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new HierarchyResourceGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		public HierarchyResourceGroupURI PUT(com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new HierarchyResourceGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		public HierarchyResourceGroupURI POSTONPUT(com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new HierarchyResourceGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the HierarchyResourceGroup message.
		 */
		public com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup POSTnGET(com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup) super.POSTnGET(m);
		}
		@Override
		public HierarchyResourceGroupURI setQueryString(String queryStr)
		{
			return setQueryString(new HierarchyResourceGroupURIQueryString(this,queryStr));
		}
		@Override
		public HierarchyResourceGroupURI setQueryString(QueryString qs)
		{
			return (HierarchyResourceGroupURI)setQueryString(qs.toString());
		}
		public HierarchyResourceGroupURI setQueryString(HierarchyResourceGroupURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Creates the typed query string on first access and returns the stored one.
		 */
		public HierarchyResourceGroupURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new HierarchyResourceGroupURIQueryString(this));
			}
			return (HierarchyResourceGroupURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps selfUrl without setting an auth header.
		 */
		public HierarchyResourceGroupURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new HierarchyResourceGroupURI(uri);
		}
		/**
		 * Typed query string for HierarchyResourceGroupURI.
		 */
		public class HierarchyResourceGroupURIQueryString extends QueryString
		{
			HierarchyResourceGroupURI uri = null;
			public HierarchyResourceGroupURIQueryString(HierarchyResourceGroupURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public HierarchyResourceGroupURIQueryString(HierarchyResourceGroupURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public HierarchyResourceGroupURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public HierarchyResourceGroupURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Writes itself to its uri and returns that URI.
			 */
			public HierarchyResourceGroupURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// Top-level operation, not under an app: combine gets Operation and operation_id.
	public static OperationURI getOperationURI(Object operation_id)
	{
		return new OperationURI(operation_id);
	}
	// All operations: the single segment Operation.
	public static OperationURI getOperationURI()
	{
		return new OperationURI();
	}
	// Typed handle for AppResourceProto.Operation, a top-level message type rather than one nested
	// under App.
	public static class OperationURI extends URI
	{
		OperationURI(Object operation_id)
		{
			super("accounts",combine('/', new Object[]{"Operation",operation_id}));
		}
		OperationURI()
		{
			super("accounts",combine('/', new Object[]{"Operation"}));
		}
		/**
		 * Copy constructor; the query string is re-parsed into an OperationURIQueryString bound to
		 * this handle.
		 */
		OperationURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OperationURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to Operation.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.Operation GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.Operation) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.Operation[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.Operation[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.Operation[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.Operation[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.Operation[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.Operation[]) super.previous();
		}
		/**
		 * Rewraps the POST result and copies this handle's auth header; PUT and POSTONPUT match.
		 */
		public OperationURI POST(com.zoho.accounts.AppResourceProto.Operation m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OperationURI(uri).setAuthHeader(getAuthHeader());
		}
		public OperationURI PUT(com.zoho.accounts.AppResourceProto.Operation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OperationURI(uri).setAuthHeader(getAuthHeader());
		}
		public OperationURI POSTONPUT(com.zoho.accounts.AppResourceProto.Operation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OperationURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the Operation message.
		 */
		public com.zoho.accounts.AppResourceProto.Operation POSTnGET(com.zoho.accounts.AppResourceProto.Operation m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.Operation) super.POSTnGET(m);
		}
		@Override
		public OperationURI setQueryString(String queryStr)
		{
			return setQueryString(new OperationURIQueryString(this,queryStr));
		}
		@Override
		public OperationURI setQueryString(QueryString qs)
		{
			return (OperationURI)setQueryString(qs.toString());
		}
		public OperationURI setQueryString(OperationURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily installs the typed query string.
		 */
		public OperationURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new OperationURIQueryString(this));
			}
			return (OperationURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as an OperationURI without an auth header.
		 */
		public OperationURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new OperationURI(uri);
		}
		/**
		 * Query string bound to an OperationURI.
		 */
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
				super(uri,queryStr);
				this.uri = uri;
			}
			public OperationURIQueryString setLimit(int startIndex, int noOfResults)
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
			 * Stores itself on its uri and returns that URI.
			 */
			public OperationURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One deployment setting at the top level: DeploymentConfig, config_name. This differs from
	// ConfigurationURI, which nests under an app.
	public static DeploymentConfigURI getDeploymentConfigURI(Object config_name)
	{
		return new DeploymentConfigURI(config_name);
	}
	// All deployment settings: the single segment DeploymentConfig.
	public static DeploymentConfigURI getDeploymentConfigURI()
	{
		return new DeploymentConfigURI();
	}
	// Typed handle for AppResourceProto.DeploymentConfig messages.
	public static class DeploymentConfigURI extends URI
	{
		DeploymentConfigURI(Object config_name)
		{
			super("accounts",combine('/', new Object[]{"DeploymentConfig",config_name}));
		}
		DeploymentConfigURI()
		{
			super("accounts",combine('/', new Object[]{"DeploymentConfig"}));
		}
		/**
		 * Rebuilds from a base URI, copying query string and representation but not the auth
		 * header.
		 */
		DeploymentConfigURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public DeploymentConfigURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to DeploymentConfig.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.DeploymentConfig GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.DeploymentConfig) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.DeploymentConfig[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.DeploymentConfig[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.DeploymentConfig[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.DeploymentConfig[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.DeploymentConfig[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.DeploymentConfig[]) super.previous();
		}
		/**
		 * Wraps the base POST result with this handle's auth header; PUT and POSTONPUT repeat it.
		 */
		public DeploymentConfigURI POST(com.zoho.accounts.AppResourceProto.DeploymentConfig m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new DeploymentConfigURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeploymentConfigURI PUT(com.zoho.accounts.AppResourceProto.DeploymentConfig m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new DeploymentConfigURI(uri).setAuthHeader(getAuthHeader());
		}
		public DeploymentConfigURI POSTONPUT(com.zoho.accounts.AppResourceProto.DeploymentConfig m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new DeploymentConfigURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the DeploymentConfig message.
		 */
		public com.zoho.accounts.AppResourceProto.DeploymentConfig POSTnGET(com.zoho.accounts.AppResourceProto.DeploymentConfig m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.DeploymentConfig) super.POSTnGET(m);
		}
		@Override
		public DeploymentConfigURI setQueryString(String queryStr)
		{
			return setQueryString(new DeploymentConfigURIQueryString(this,queryStr));
		}
		@Override
		public DeploymentConfigURI setQueryString(QueryString qs)
		{
			return (DeploymentConfigURI)setQueryString(qs.toString());
		}
		public DeploymentConfigURI setQueryString(DeploymentConfigURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Ensures the typed query string exists, then returns it.
		 */
		public DeploymentConfigURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new DeploymentConfigURIQueryString(this));
			}
			return (DeploymentConfigURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps selfUrl as a DeploymentConfigURI; the auth header is not set.
		 */
		public DeploymentConfigURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new DeploymentConfigURI(uri);
		}
		/**
		 * Typed query string for DeploymentConfigURI.
		 */
		public class DeploymentConfigURIQueryString extends QueryString
		{
			DeploymentConfigURI uri = null;
			public DeploymentConfigURIQueryString(DeploymentConfigURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public DeploymentConfigURIQueryString(DeploymentConfigURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public DeploymentConfigURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public DeploymentConfigURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Attaches itself to its uri and returns the URI.
			 */
			public DeploymentConfigURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One cache cluster: CacheCluster, cluster_name. ClusterNodeURI and NodeRangeURI extend this
	// prefix.
	public static CacheClusterURI getCacheClusterURI(Object cluster_name)
	{
		return new CacheClusterURI(cluster_name);
	}
	// All cache clusters: the single segment CacheCluster.
	public static CacheClusterURI getCacheClusterURI()
	{
		return new CacheClusterURI();
	}
	// Typed handle for AppResourceProto.CacheCluster messages.
	public static class CacheClusterURI extends URI
	{
		CacheClusterURI(Object cluster_name)
		{
			super("accounts",combine('/', new Object[]{"CacheCluster",cluster_name}));
		}
		CacheClusterURI()
		{
			super("accounts",combine('/', new Object[]{"CacheCluster"}));
		}
		/**
		 * Copy constructor; the query string becomes a CacheClusterURIQueryString bound here.
		 */
		CacheClusterURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public CacheClusterURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster) super.GET();
		}
		/**
		 * GETS narrowed to CacheCluster[].
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster[]) super.previous();
		}
		/**
		 * Rewraps the POST result and copies this handle's auth header; PUT and POSTONPUT do the
		 * same.
		 */
		public CacheClusterURI POST(com.zoho.accounts.AppResourceProto.CacheCluster m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new CacheClusterURI(uri).setAuthHeader(getAuthHeader());
		}
		public CacheClusterURI PUT(com.zoho.accounts.AppResourceProto.CacheCluster m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new CacheClusterURI(uri).setAuthHeader(getAuthHeader());
		}
		public CacheClusterURI POSTONPUT(com.zoho.accounts.AppResourceProto.CacheCluster m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new CacheClusterURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the CacheCluster message.
		 */
		public com.zoho.accounts.AppResourceProto.CacheCluster POSTnGET(com.zoho.accounts.AppResourceProto.CacheCluster m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster) super.POSTnGET(m);
		}
		@Override
		public CacheClusterURI setQueryString(String queryStr)
		{
			return setQueryString(new CacheClusterURIQueryString(this,queryStr));
		}
		@Override
		public CacheClusterURI setQueryString(QueryString qs)
		{
			return (CacheClusterURI)setQueryString(qs.toString());
		}
		public CacheClusterURI setQueryString(CacheClusterURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates and stores the typed query string.
		 */
		public CacheClusterURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new CacheClusterURIQueryString(this));
			}
			return (CacheClusterURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as a CacheClusterURI without an auth header.
		 */
		public CacheClusterURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new CacheClusterURI(uri);
		}
		/**
		 * Query string bound to a CacheClusterURI.
		 */
		public class CacheClusterURIQueryString extends QueryString
		{
			CacheClusterURI uri = null;
			public CacheClusterURIQueryString(CacheClusterURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public CacheClusterURIQueryString(CacheClusterURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public CacheClusterURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public CacheClusterURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores itself on its uri and returns that URI.
			 */
			public CacheClusterURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One range of a node, three keys deep. getNodeRangeURI("c1", "n1", "r1") passes CacheCluster,
	// c1, ClusterNode, n1, NodeRange, r1.
	public static NodeRangeURI getNodeRangeURI(Object cluster_name,Object node_name,Object range_name)
	{
		return new NodeRangeURI(cluster_name,node_name,range_name);
	}
	// All ranges of one node; both cluster and node names are required.
	public static NodeRangeURI getNodeRangeURI(Object cluster_name,Object node_name)
	{
		return new NodeRangeURI(cluster_name,node_name);
	}
	// Typed handle for CacheCluster.ClusterNode.NodeRange messages, two levels below
	// CacheClusterURI.
	public static class NodeRangeURI extends URI
	{
		NodeRangeURI(Object cluster_name,Object node_name,Object range_name)
		{
			super("accounts",combine('/', new Object[]{"CacheCluster",cluster_name,"ClusterNode",node_name,"NodeRange",range_name}));
		}
		NodeRangeURI(Object cluster_name,Object node_name)
		{
			super("accounts",combine('/', new Object[]{"CacheCluster",cluster_name,"ClusterNode",node_name,"NodeRange"}));
		}
		/**
		 * Copy constructor; the nested path comes back intact through getUniqueResourceName.
		 */
		NodeRangeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public NodeRangeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Casts the fetched object to the doubly nested NodeRange type.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) super.previous();
		}
		/**
		 * Wraps the base POST result with this handle's auth header; PUT and POSTONPUT follow.
		 */
		public NodeRangeURI POST(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new NodeRangeURI(uri).setAuthHeader(getAuthHeader());
		}
		public NodeRangeURI PUT(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new NodeRangeURI(uri).setAuthHeader(getAuthHeader());
		}
		public NodeRangeURI POSTONPUT(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new NodeRangeURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the NodeRange message.
		 */
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange POSTnGET(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange) super.POSTnGET(m);
		}
		@Override
		public NodeRangeURI setQueryString(String queryStr)
		{
			return setQueryString(new NodeRangeURIQueryString(this,queryStr));
		}
		@Override
		public NodeRangeURI setQueryString(QueryString qs)
		{
			return (NodeRangeURI)setQueryString(qs.toString());
		}
		public NodeRangeURI setQueryString(NodeRangeURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Installs an empty NodeRangeURIQueryString on first access.
		 */
		public NodeRangeURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new NodeRangeURIQueryString(this));
			}
			return (NodeRangeURIQueryString)super.getQueryString();
		}
		/**
		 * Rewraps selfUrl as a NodeRangeURI without an auth header.
		 */
		public NodeRangeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new NodeRangeURI(uri);
		}
		/**
		 * Typed query string for NodeRangeURI.
		 */
		public class NodeRangeURIQueryString extends QueryString
		{
			NodeRangeURI uri = null;
			public NodeRangeURIQueryString(NodeRangeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public NodeRangeURIQueryString(NodeRangeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public NodeRangeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public NodeRangeURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Writes itself to its NodeRangeURI and returns it.
			 */
			public NodeRangeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// One node of a cluster: CacheCluster, cluster_name, ClusterNode, node_name. NodeRangeURI adds
	// NodeRange and a range name after this.
	public static ClusterNodeURI getClusterNodeURI(Object cluster_name,Object node_name)
	{
		return new ClusterNodeURI(cluster_name,node_name);
	}
	// All nodes of a cluster.
	public static ClusterNodeURI getClusterNodeURI(Object cluster_name)
	{
		return new ClusterNodeURI(cluster_name);
	}
	// Typed handle for CacheCluster.ClusterNode messages.
	public static class ClusterNodeURI extends URI
	{
		ClusterNodeURI(Object cluster_name,Object node_name)
		{
			super("accounts",combine('/', new Object[]{"CacheCluster",cluster_name,"ClusterNode",node_name}));
		}
		ClusterNodeURI(Object cluster_name)
		{
			super("accounts",combine('/', new Object[]{"CacheCluster",cluster_name,"ClusterNode"}));
		}
		/**
		 * Rebuilds from a base URI and re-parses its query string into a
		 * ClusterNodeURIQueryString.
		 */
		ClusterNodeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public ClusterNodeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Narrows GET to ClusterNode.
		 */
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode GET() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode) super.GET();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode[]) super.GETS();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode[] next() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode[]) super.next();
		}
		@Override
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode[]) super.previous();
		}
		/**
		 * Rewraps the POST result and copies this handle's auth header; PUT and POSTONPUT match.
		 */
		public ClusterNodeURI POST(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ClusterNodeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClusterNodeURI PUT(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ClusterNodeURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClusterNodeURI POSTONPUT(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ClusterNodeURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the ClusterNode message.
		 */
		public com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode POSTnGET(com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
		{
			return (com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode) super.POSTnGET(m);
		}
		@Override
		public ClusterNodeURI setQueryString(String queryStr)
		{
			return setQueryString(new ClusterNodeURIQueryString(this,queryStr));
		}
		@Override
		public ClusterNodeURI setQueryString(QueryString qs)
		{
			return (ClusterNodeURI)setQueryString(qs.toString());
		}
		public ClusterNodeURI setQueryString(ClusterNodeURIQueryString qs)
		{
			super.setQueryString((QueryString)qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string and returns the stored instance.
		 */
		public ClusterNodeURIQueryString getQueryString()
		{
			if(!hasQueryString()){
				setQueryString(new ClusterNodeURIQueryString(this));
			}
			return (ClusterNodeURIQueryString)super.getQueryString();
		}
		/**
		 * Wraps selfUrl as a ClusterNodeURI without an auth header.
		 */
		public ClusterNodeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ClusterNodeURI(uri);
		}
		/**
		 * Query string bound to a ClusterNodeURI.
		 */
		public class ClusterNodeURIQueryString extends QueryString
		{
			ClusterNodeURI uri = null;
			public ClusterNodeURIQueryString(ClusterNodeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ClusterNodeURIQueryString(ClusterNodeURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ClusterNodeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ClusterNodeURIQueryString setCriteria(Criteria criteria)
			{
				 super.setCriteria(criteria);
				 return this;
			}
			/**
			 * Stores itself on its uri and returns that URI, ending the builder chain.
			 */
			public ClusterNodeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
}
