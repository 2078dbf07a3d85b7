/*
 * Describes the accounts service's app-related REST resources in two forms: per-resource enums
 * that give column and table names, and typed URI classes that address each resource and expose
 * its HTTP verbs. Each URI class builds its path from fixed segment names and caller-supplied
 * identifiers, passes it to the base URI with the service name "accounts", and narrows the base
 * class's untyped results to the matching AppResourceProto message by casting. Calls that return a
 * new address (POST, PUT, POSTONPUT) are wrapped again in the same typed class and given the
 * caller's auth header, so chained calls send the same credentials. Filtering and paging go
 * through a typed query string nested in each URI class, created lazily on first access and
 * attached back with build().
 */
package com.zoho.accounts;

import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.AppResourceProto.App.AppAllowedMethods;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.AppResourceProto.App.AppKeyStore;
import com.zoho.accounts.AppResourceProto.App.AppLicense;
import com.zoho.accounts.AppResourceProto.App.AppOperations;
import com.zoho.accounts.AppResourceProto.App.AppRebrand;
import com.zoho.accounts.AppResourceProto.App.AppSystemRole;
import com.zoho.accounts.AppResourceProto.App.AppSystemRole.UserSystemRoles;
import com.zoho.accounts.AppResourceProto.App.AppUserAttribute;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.AppResourceProto.App.HierarchyResourceGroup;
import com.zoho.accounts.AppResourceProto.App.MailDetails;
import com.zoho.accounts.AppResourceProto.App.MailTypes;
import com.zoho.accounts.AppResourceProto.App.MailTypes.MailSender;
import com.zoho.accounts.AppResourceProto.App.PolicyConfig;
import com.zoho.accounts.AppResourceProto.App.ResourceType;
import com.zoho.accounts.AppResourceProto.App.ResourceType.ResourceOperation;
import com.zoho.accounts.AppResourceProto.App.Role;
import com.zoho.accounts.AppResourceProto.App.Role.AppRoleOperations;
import com.zoho.accounts.AppResourceProto.App.Scope;
import com.zoho.accounts.AppResourceProto.App.Scope.ScopeDescriptions;
import com.zoho.accounts.AppResourceProto.App.Scope.SubScopes;
import com.zoho.accounts.AppResourceProto.App.Statement;
import com.zoho.accounts.AppResourceProto.CacheCluster;
import com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode;
import com.zoho.accounts.AppResourceProto.CacheCluster.ClusterNode.NodeRange;
import com.zoho.accounts.AppResourceProto.DeploymentConfig;
import com.zoho.accounts.AppResourceProto.Operation;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Only static members and nested types are declared here, so callers go through the static
 * getXxxURI factories and the RESOURCE enums rather than creating an AppResource.
 */
public class AppResource extends com.zoho.accounts.base.Accounts {
	/**
	 * Holds one enum per resource. Each constant's name() is used unchanged as the column name, so
	 * renaming a constant changes the string that column() returns.
	 */
	public static class RESOURCE {

		/**
		 * Columns of the top-level app record. AppURI addresses it with the app name alone and no
		 * parent segment, and every other app-scoped URI in this file starts with the same "App"
		 * and app name segments.
		 */
		public enum APP {
			APP_ID, APP_NAME, DEFAULT_SUB_DOMAIN, DEFAULT_RO_SUB_DOMAIN, APP_CODE, DISPLAY_NAME, ALIAS_NAME, DESCRIPTION, HOME_PAGE, ALLOW_REGISTRATION, AUTO_REGISTRATION, SERVICE_TYPE, LISTING_ENABLED, LISTING_ORDER, ENABLE_SSTICKET, LOGO_URL, IS_LOGINNAME_REQUIRED, REST_API_PATH, REST_SERVER, MODIFIED_TIME, CREATED_TIME, SERVICE;

			/**
			 * Returns the constant's own identifier, so APP_NAME.column() yields "APP_NAME" with
			 * no lookup or case change.
			 */
			public String column() {
				return name();
			}

			/**
			 * Static because the table belongs to the enum, not to each constant. Every table() in
			 * RESOURCE returns its enum's name in lower case, as "app" does here.
			 */
			public static String table() {
				return ("app");
			}

			/**
			 * Passes the service name, the same literal that table() returns, and a separate
			 * storage name to RESTUtil.checkROTable, and that helper decides which string comes
			 * back. The "app" literal appears in both methods with nothing linking them, so a
			 * rename has to change both.
			 */
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "app", "IAMApp");
			}
		}

		/**
		 * Per-app configuration entries. CONFIG_VALUE and CONFIG_RO_VALUE are separate columns, so
		 * code that reads one does not see the other.
		 */
		public enum CONFIGURATION {
			CONFIG_NAME, CONFIG_VALUE, CONFIG_RO_VALUE, DATA_TYPE, DEFAULT_VALUE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "configuration";
			}

			/**
			 * The storage name IAMAppConfiguration cannot be derived from table(), so it has to be
			 * kept in step by hand when the table changes.
			 */
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "configuration", "IAMAppConfiguration");
			}
		}

		/**
		 * System roles defined per app. ROLE_ID and SYSTEM_ROLE_NAME are separate columns, while
		 * AppSystemRoleURI puts the value passed as system_role_name into its path.
		 */
		public enum APPSYSTEMROLE {
			ROLE_ID, SYSTEM_ROLE_NAME, DESCRIPTION, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "appsystemrole";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appsystemrole", "IAMAppSystemRole");
			}
		}

		/**
		 * Attribute definitions an app declares: DATA_TYPE, ATTRIBUTE_REGEX, a NULLABLE column and
		 * DEFAULT_VALUE, plus the usual pair of timestamps.
		 */
		public enum APPUSERATTRIBUTE {
			ATTRIBUTE_NAME, DATA_TYPE, ATTRIBUTE_REGEX, NULLABLE, DEFAULT_VALUE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "appuserattribute";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appuserattribute", "IAMAppUserAttribute");
			}
		}

		/**
		 * STATEMENT is both the enum's name and one of its constants. Inside the enum the bare
		 * name means the constant, so RESOURCE.STATEMENT.STATEMENT.column() returns "STATEMENT".
		 */
		public enum STATEMENT {
			STATEMENT_ID, STATEMENT, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "statement";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "statement", "IAMAppStatement");
			}
		}

		/**
		 * PARENT_RESOURCE_TYPE lets one resource type name another. The paths of
		 * ResourceOperationURI nest under a resource-type segment.
		 */
		public enum RESOURCETYPE {
			RESOURCE_TYPE, PARENT_RESOURCE_TYPE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "resourcetype";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "resourcetype", "IAMAppResourceType");
			}
		}

		/**
		 * The only column listed is OPERATION_ID. The app and role that own a row appear in the
		 * path of AppRoleOperationsURI, not as constants here.
		 */
		public enum APPROLEOPERATIONS {
			OPERATION_ID;

			public String column() {
				return name();
			}

			public static String table() {
				return "approleoperations";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "approleoperations", "IAMAppRoleOperations");
			}
		}

		/**
		 * Policy definitions with a POLICY_REGEX, a DEFAULT_VALUE and a POLICY_DESCRIPTION column
		 * next to DATA_TYPE.
		 */
		public enum POLICYCONFIG {
			POLICY_NAME, DATA_TYPE, POLICY_REGEX, DEFAULT_VALUE, POLICY_DESCRIPTION, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "policyconfig";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "policyconfig", "IAMAppPolicyConfig");
			}
		}

		/**
		 * Operations per resource type. OPERATION_BIT_INDEX, IS_DEFAULT and AUTH_TYPE are only
		 * column names here, and this file does no bit arithmetic or type checks on them.
		 */
		public enum RESOURCEOPERATION {
			RESOURCE_TYPE, OPERATION_NAME, OPERATION_BIT_INDEX, OPERATION_DESCRIPTION, IS_DEFAULT, AUTH_TYPE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "resourceoperation";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "resourceoperation", "IAMAppResourceOperation");
			}

		}

		/**
		 * Assignment rows addressed in UserSystemRolesURI by app, system role and ZUID.
		 * EXPIRY_TIME sits beside MODIFIED_TIME and CREATED_TIME as a fourth column.
		 */
		public enum USERSYSTEMROLES {
			ZUID, MODIFIED_TIME, CREATED_TIME, EXPIRY_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "usersystemroles";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "usersystemroles", "IAMUserSystemRoles");
			}
		}

		/**
		 * Mail type names and descriptions per app. MailSenderURI builds its path beneath a mail
		 * type segment.
		 */
		public enum MAILTYPES {
			MAIL_TYPE_NAME, MAIL_TYPE_DESCRIPTION, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "mailtypes";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "mailtypes", "IAMMailTypes");
			}
		}

		/**
		 * Role rows carry ZARID and ROLE_NAME. RoleURI addresses a role through its role_name
		 * segment, and the path of AppRoleOperationsURI begins with the same segments.
		 */
		public enum ROLE {
			ZARID, ROLE_NAME, CREATED_TIME, MODIFIED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "role";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "role", "IAMAppRole");
			}
		}

		/**
		 * Two columns only, OPERATION_ID and OPERATION_NAME, with no CREATED_TIME or
		 * MODIFIED_TIME, unlike most enums here.
		 */
		public enum APPOPERATIONS {
			OPERATION_ID, OPERATION_NAME;

			public String column() {
				return name();
			}

			public static String table() {
				return "appoperations";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appoperations", "IAMAppOperations");
			}
		}

		/**
		 * Descriptions keyed by OPERATION_TYPE within a scope. IS_I18N is its own column next to
		 * DESCRIPTION.
		 */
		public enum SCOPEDESCRIPTIONS {
			OPERATION_TYPE, DESCRIPTION, IS_I18N, CREATED_TIME, MODIFIED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "scopedescriptions";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "scopedescriptions", "IAMScopeDescriptions");
			}
		}

		/**
		 * Scopes point to a parent through PARENT_SCOPE_ID and carry INTERNAL and EXPOSED columns.
		 * The SCOPE constant shares the enum's name, as in STATEMENT.
		 */
		public enum SCOPE {
			SCOPE_ID, SCOPE, DESCRIPTION, PARENT_SCOPE_ID, INTERNAL, EXPOSED, OPERATION_TYPE, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "scope";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "scope", "IAMScope");
			}
		}

		/**
		 * Sender rows pair a CONNECTOR_NAME with a MAIL_SENDER value. MAILDETAILS also has a
		 * CONNECTOR_NAME column.
		 */
		public enum MAILSENDER {
			CONNECTOR_NAME, MAIL_SENDER, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "mailsender";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "mailsender", "IAMMailSender");
			}
		}

		/**
		 * Rebrand attribute definitions. The REBRAND_ATTRIBUTE_ prefix is part of each column
		 * string because column() returns name() unchanged.
		 */
		public enum APPREBRAND {
			REBRAND_ATTRIBUTE_NAME, REBRAND_ATTRIBUTE_TYPE, REBRAND_ATTRIBUTE_REGEX, DEFAULT_VALUE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "apprebrand";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "apprebrand", "IAMAppRebrand");
			}
		}

		/**
		 * License attributes keyed by LICENSE_ATTRIBUTE_KEY, each with a DEFAULT_VALUE and a
		 * DATA_TYPE.
		 */
		public enum APPLICENSE {
			LICENSE_ATTRIBUTE_KEY, DEFAULT_VALUE, DATA_TYPE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "applicense";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "applicense", "IAMAppLicense");
			}
		}

		/**
		 * Only SCOPE_ID and CREATED_TIME are listed. The owning app and scope appear in the path
		 * of SubScopesURI instead.
		 */
		public enum SUBSCOPES {
			SCOPE_ID, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "subscopes";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "subscopes", "IAMSubScopes");
			}
		}

		/**
		 * CLASS_NAME and METHOD_NAME pairs with no timestamp columns. AppAllowedMethodsURI puts
		 * only the method name into its path.
		 */
		public enum APPALLOWEDMETHODS {
			CLASS_NAME, METHOD_NAME;

			public String column() {
				return name();
			}

			public static String table() {
				return "appallowedmethods";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appallowedmethods", "IAMAppAllowedMethods");
			}
		}

		/**
		 * Key entries identified by LABEL, each with a PUBLIC_KEY column and the two timestamps.
		 */
		public enum APPKEYSTORE {
			LABEL, PUBLIC_KEY, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "appkeystore";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appkeystore", "IAMAppKeyStore");
			}
		}

		/**
		 * Connector settings per app: CONNECTOR_NAME, CONNECTOR_KEY, CONNECTOR_ID,
		 * DEFAULT_MAIL_FROM and MAIL_SENDER_TYPE. MailDetailsURI addresses a row by connector
		 * name.
		 */
		public enum MAILDETAILS {
			CONNECTOR_NAME, CONNECTOR_KEY, CONNECTOR_ID, DEFAULT_MAIL_FROM, MAIL_SENDER_TYPE, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "maildetails";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "maildetails", "IAMMailDetails");
			}
		}

		/**
		 * Eleven columns. PRIORITY, PERIOD_OF_DAYS and SKIP_MOBILE_VERSION are only names here,
		 * and this file applies no ordering or range logic to them.
		 */
		public enum APPANNOUNCEMENT {
			ANNOUNCEMENT_ID, NAME, CLASS_NAME, IS_ENABLED, ANNOUNCEMENT_TYPE, PRIORITY, PERIOD_OF_DAYS, SKIP_MOBILE_VERSION, URL, CREATED_TIME, MODIFIED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "appannouncement";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "appannouncement", "IAMAppAnnouncement");
			}
		}

		/**
		 * Pairs RESOURCE_GROUP_NAME with RESOURCE_NAME. HierarchyResourceGroupURI addresses an
		 * entry by resource name.
		 */
		public enum HIERARCHYRESOURCEGROUP {
			RESOURCE_GROUP_NAME, RESOURCE_NAME;

			public String column() {
				return name();
			}

			public static String table() {
				return "hierarchyresourcegroup";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "hierarchyresourcegroup", "IAMAppHierarchyResourceGroup");
			}
		}

		/**
		 * Backs a path that starts at an "Operation" segment with no app in front. RESOURCE_URI,
		 * OPERATION_PARAMS and OPERATION_STATUS are stored next to the id and name.
		 */
		public enum OPERATION {
			OPERATION_ID, OPERATION_NAME, RESOURCE_URI, OPERATION_PARAMS, OPERATION_STATUS, MODIFIED_TIME, CREATED_TIME;

			public String column() {
				return name();
			}

			public static String table() {
				return "operation";
			}

			/**
			 * The storage name IAMSystemOperation has a different root from "operation", so it
			 * cannot be inferred from table().
			 */
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "operation", "IAMSystemOperation");
			}
		}

		/**
		 * Rows pair DEPLOYMENT_NAME with CONFIG_NAME and CONFIG_VALUE, while DeploymentConfigURI
		 * addresses them by config name alone, with no deployment segment.
		 */
		public enum DEPLOYMENTCONFIG {
			DEPLOYMENT_NAME, CONFIG_NAME, CONFIG_VALUE;

			public String column() {
				return name();
			}

			public static String table() {
				return "deploymentconfig";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "deploymentconfig", "IAMDeploymentConfig");
			}
		}

		/**
		 * Clusters carry IS_SYNC_ENABLED, IS_SYNC_ENABLED_FOR_GET and a SYNC_CLUSTER_NAME.
		 * ClusterNodeURI and NodeRangeURI build their paths beneath a cluster.
		 */
		public enum CACHECLUSTER {
			CLUSTER_NAME, IS_SYNC_ENABLED, SYNC_CLUSTER_NAME, IS_SYNC_ENABLED_FOR_GET;

			public String column() {
				return name();
			}

			public static String table() {
				return "cachecluster";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "cachecluster", "IAMCacheCluster");
			}
		}

		/**
		 * RANGE_NAME with START and END columns. Nothing here checks how START and END relate.
		 */
		public enum NODERANGE {
			RANGE_NAME, START, END;

			public String column() {
				return name();
			}

			public static String table() {
				return "noderange";
			}

			/**
			 * Maps to IAMClusterRange, a storage name built on a different root from the enum name
			 * NODERANGE.
			 */
			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "noderange", "IAMClusterRange");
			}
		}

		/**
		 * Nodes hold CACHE_TYPE, SERVER_IP_PORT, IS_ENABLED and CACHE_PROPERTIES. Each is a single
		 * column name here, with no parsing of its value.
		 */
		public enum CLUSTERNODE {
			NODE_NAME, CACHE_TYPE, SERVER_IP_PORT, IS_ENABLED, CACHE_PROPERTIES;

			public String column() {
				return name();
			}

			public static String table() {
				return "clusternode";
			}

			public static String sqlname() {
				return RESTUtil.checkROTable("accounts", "clusternode", "IAMClusterNode");
			}
		}

	}

	/**
	 * Gives combine the segments "App" and app_name with '/' as separator, so getAppURI("crm")
	 * addresses the app from {"App", "crm"}. app_name is an Object, so no type check happens at
	 * this point.
	 */
	public static AppURI getAppURI(Object app_name) {
		return new AppURI(app_name);

	}

	/**
	 * Collection form: only the "App" segment is passed, so no single app is named.
	 */
	public static AppURI getAppURI() {
		return new AppURI();

	}

	/**
	 * Typed wrapper over the base URI for app records. GET, GETS, next and previous return App
	 * types, and every method that yields another address returns an AppURI, so chains stay typed.
	 */
	public static class AppURI extends URI {
		/**
		 * Package-private, so code outside com.zoho.accounts must use getAppURI. The first super
		 * argument fixes "accounts" as the service for every call made through this object.
		 */
		AppURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name}));
		}

		AppURI() {
			super("accounts", combine('/', new Object[]{"App"}));
		}

		/**
		 * Rebuilds a typed URI from the plain one returned by the base class. It keeps the
		 * resource name, query string and representation but not the auth header, which is why
		 * POST, PUT and POSTONPUT set the header again afterwards.
		 */
		AppURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the setQueryString(QueryString) overload, which turns the source
			// query string into text and parses it into an AppURIQueryString bound to this new
			// object.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Overridden only to narrow the return type, so a chain such as
		 * getAppURI(n).setAuthHeader(h).GET() compiles without casts.
		 */
		public AppURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Casts the base result. If the base class returns anything other than an App, a
		 * ClassCastException is thrown here.
		 */
		public App GET() throws ResourceException {
			return (App) super.GET();
		}

		/**
		 * The array cast succeeds only when the base call produced an array whose runtime type is
		 * App[]. An Object[] holding App elements would still fail.
		 */
		public App[] GETS() throws ResourceException {
			return (App[]) super.GETS();
		}

		/**
		 * Cast the same way as GETS, so the same runtime-array rule applies to next and previous.
		 */
		public App[] next() throws ResourceException {
			return (App[]) super.next();
		}

		public App[] previous() throws ResourceException {
			return (App[]) super.previous();
		}

		/**
		 * The base POST returns a plain URI. It is wrapped as an AppURI and given this object's
		 * auth header, so a following GET on the result sends the same credentials.
		 */
		public AppURI POST(App m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppURI PUT(App m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Same wrapping as POST and PUT. Without setAuthHeader the returned AppURI would carry no
		 * header, because the copy constructor does not copy it.
		 */
		public AppURI POSTONPUT(App m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the App model itself rather than an address, so no wrapping or header copy is
		 * needed.
		 */
		public App POSTnGET(App m) throws ResourceException {
			return (App) super.POSTnGET(m);
		}

		/**
		 * Parses raw text into an AppURIQueryString tied to this URI, then stores it through the
		 * typed overload below.
		 */
		public AppURI setQueryString(String queryStr) {
			return setQueryString(new AppURIQueryString(this, queryStr));
		}

		/**
		 * Accepts any QueryString but uses only its toString() text. Other state is dropped, and
		 * the stored object is always a fresh AppURIQueryString.
		 */
		public AppURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		/**
		 * All three overloads reach the base class through this one. Because of that, every query
		 * string stored by this class is an AppURIQueryString.
		 */
		public AppURI setQueryString(AppURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppURIQueryString getQueryString() {
			// Attaches an empty typed query string when none exists, so callers can chain setLimit
			// and setCriteria on the result without checking for null.
			if (!hasQueryString()) {
				setQueryString(new AppURIQueryString(this));
			}
			// The cast depends on the setters in this class, since each of them stores an
			// AppURIQueryString.
			return (AppURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves a self link against this URI's REST context and wraps it as an AppURI. Unlike
		 * POST, it copies no auth header, so the caller must set one when it is needed.
		 */
		public AppURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppURI(uri);
		}

		/**
		 * A non-static inner class, so each instance also holds an implicit reference to an
		 * enclosing AppURI. build() uses the explicit uri field, not that enclosing reference.
		 */
		public class AppURIQueryString extends QueryString {
			/**
			 * The URI that build() attaches this query string to. Both constructors set it.
			 */
			AppURI uri = null;

			public AppURIQueryString(AppURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppURIQueryString(AppURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Forwards the start index and result count to the base class and returns this, so
			 * limit and criteria can be set in either order.
			 */
			public AppURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Returns the typed subclass rather than QueryString, which keeps build() reachable at
			 * the end of the chain.
			 */
			public AppURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Ends the chain by storing this object on its URI and returning that URI, for example
			 * uri.getQueryString().setLimit(0, 20).build().GETS().
			 */
			public AppURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes the segments "App", app_name, "Configuration" and config_name, so
	 * getConfigurationURI("crm", "timeout") addresses one entry of one app.
	 */
	public static ConfigurationURI getConfigurationURI(Object app_name, Object config_name) {
		return new ConfigurationURI(app_name, config_name);

	}

	/**
	 * Leaves out config_name, so the path ends at the app's "Configuration" segment and no single
	 * entry is named.
	 */
	public static ConfigurationURI getConfigurationURI(Object app_name) {
		return new ConfigurationURI(app_name);

	}

	/**
	 * Same members as AppURI, narrowed to Configuration. GET returns one entry, while GETS, next
	 * and previous return Configuration[].
	 */
	public static class ConfigurationURI extends URI {
		ConfigurationURI(Object app_name, Object config_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Configuration", config_name}));
		}

		ConfigurationURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Configuration"}));
		}

		/**
		 * Takes its path from the URI returned by a base call rather than from app_name and
		 * config_name, so the result points wherever that call said.
		 */
		ConfigurationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public Configuration GET() throws ResourceException {
			return (Configuration) super.GET();
		}

		public Configuration[] GETS() throws ResourceException {
			return (Configuration[]) super.GETS();
		}

		public Configuration[] next() throws ResourceException {
			return (Configuration[]) super.next();
		}

		public Configuration[] previous() throws ResourceException {
			return (Configuration[]) super.previous();
		}

		/**
		 * The created address comes back as a plain URI. Wrapping it keeps the ConfigurationURI
		 * methods available and restores the auth header that the copy constructor leaves unset.
		 */
		public ConfigurationURI POST(Configuration m) throws ResourceException {
			URI uri = super.POST(m);
			return new ConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ConfigurationURI PUT(Configuration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ConfigurationURI POSTONPUT(Configuration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}

		public Configuration POSTnGET(Configuration m) throws ResourceException {
			return (Configuration) super.POSTnGET(m);
		}

		public ConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new ConfigurationURIQueryString(this, queryStr));
		}

		public ConfigurationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public ConfigurationURI setQueryString(ConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public ConfigurationURIQueryString getQueryString() {
			// The first call allocates an empty ConfigurationURIQueryString. Later calls skip this
			// branch and return whatever the base class holds.
			if (!hasQueryString()) {
				setQueryString(new ConfigurationURIQueryString(this));
			}
			return (ConfigurationURIQueryString) super.getQueryString();
		}

		/**
		 * The returned ConfigurationURI has no auth header of its own, even though this object may
		 * have one.
		 */
		public ConfigurationURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ConfigurationURI(uri);
		}

		/**
		 * Builder for this URI's filters. setLimit and setCriteria return this type, so build()
		 * can close the chain with a ConfigurationURI.
		 */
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

			public ConfigurationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ConfigurationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppSystemRole" and system_role_name. UserSystemRolesURI extends
	 * this same prefix with "UserSystemRoles" and a ZUID.
	 */
	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name, Object system_role_name) {
		return new AppSystemRoleURI(app_name, system_role_name);

	}

	public static AppSystemRoleURI getAppSystemRoleURI(Object app_name) {
		return new AppSystemRoleURI(app_name);

	}

	/**
	 * Typed access to AppSystemRole records. Each verb casts the base result, so a payload of
	 * another type fails at the cast rather than later in caller code.
	 */
	public static class AppSystemRoleURI extends URI {
		AppSystemRoleURI(Object app_name, Object system_role_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppSystemRole", system_role_name}));
		}

		AppSystemRoleURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppSystemRole"}));
		}

		/**
		 * Rebuilds from a base URI. Its query string is parsed again through text into an
		 * AppSystemRoleURIQueryString, so this object does not share the source's query string
		 * instance.
		 */
		AppSystemRoleURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppSystemRoleURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppSystemRole GET() throws ResourceException {
			return (AppSystemRole) super.GET();
		}

		public AppSystemRole[] GETS() throws ResourceException {
			return (AppSystemRole[]) super.GETS();
		}

		public AppSystemRole[] next() throws ResourceException {
			return (AppSystemRole[]) super.next();
		}

		public AppSystemRole[] previous() throws ResourceException {
			return (AppSystemRole[]) super.previous();
		}

		/**
		 * Returns a new AppSystemRoleURI rather than this one, so later query string changes on
		 * the result leave the original untouched. The auth header is copied explicitly.
		 */
		public AppSystemRoleURI POST(AppSystemRole m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppSystemRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppSystemRoleURI PUT(AppSystemRole m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppSystemRoleURI POSTONPUT(AppSystemRole m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppSystemRoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppSystemRole POSTnGET(AppSystemRole m) throws ResourceException {
			return (AppSystemRole) super.POSTnGET(m);
		}

		/**
		 * The text is parsed by the QueryString(uri, queryStr) constructor, and the new object is
		 * bound to this URI, which build() later returns.
		 */
		public AppSystemRoleURI setQueryString(String queryStr) {
			return setQueryString(new AppSystemRoleURIQueryString(this, queryStr));
		}

		public AppSystemRoleURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppSystemRoleURI setQueryString(AppSystemRoleURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppSystemRoleURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppSystemRoleURIQueryString(this));
			}
			return (AppSystemRoleURIQueryString) super.getQueryString();
		}

		/**
		 * Turns a self link into an AppSystemRoleURI using this URI's REST context. The result
		 * carries no auth header.
		 */
		public AppSystemRoleURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppSystemRoleURI(uri);
		}

		/**
		 * Builder bound to one AppSystemRoleURI. Each instance belongs to the URI passed to its
		 * constructor.
		 */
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

			public AppSystemRoleURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppSystemRoleURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppSystemRoleURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppUserAttribute" and attribute_name to address one declared
	 * attribute. The one-argument form below leaves the name out.
	 */
	public static AppUserAttributeURI getAppUserAttributeURI(Object app_name, Object attribute_name) {
		return new AppUserAttributeURI(app_name, attribute_name);

	}

	public static AppUserAttributeURI getAppUserAttributeURI(Object app_name) {
		return new AppUserAttributeURI(app_name);

	}

	/**
	 * Narrowed to AppUserAttribute. Apart from the segment name and the model type, its members
	 * match AppURI's one for one.
	 */
	public static class AppUserAttributeURI extends URI {
		AppUserAttributeURI(Object app_name, Object attribute_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppUserAttribute", attribute_name}));
		}

		AppUserAttributeURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppUserAttribute"}));
		}

		/**
		 * Keeps the source's representation setting as well as its resource name and query string.
		 */
		AppUserAttributeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppUserAttributeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppUserAttribute GET() throws ResourceException {
			return (AppUserAttribute) super.GET();
		}

		public AppUserAttribute[] GETS() throws ResourceException {
			return (AppUserAttribute[]) super.GETS();
		}

		public AppUserAttribute[] next() throws ResourceException {
			return (AppUserAttribute[]) super.next();
		}

		public AppUserAttribute[] previous() throws ResourceException {
			return (AppUserAttribute[]) super.previous();
		}

		public AppUserAttributeURI POST(AppUserAttribute m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppUserAttributeURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppUserAttributeURI PUT(AppUserAttribute m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppUserAttributeURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppUserAttributeURI POSTONPUT(AppUserAttribute m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppUserAttributeURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the model from one call, while POST returns only an AppUserAttributeURI that
		 * needs a separate GET to read.
		 */
		public AppUserAttribute POSTnGET(AppUserAttribute m) throws ResourceException {
			return (AppUserAttribute) super.POSTnGET(m);
		}

		public AppUserAttributeURI setQueryString(String queryStr) {
			return setQueryString(new AppUserAttributeURIQueryString(this, queryStr));
		}

		/**
		 * Goes through toString(), so a QueryString taken from another URI class can be reused
		 * here. It ends up bound to this URI.
		 */
		public AppUserAttributeURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppUserAttributeURI setQueryString(AppUserAttributeURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppUserAttributeURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppUserAttributeURIQueryString(this));
			}
			return (AppUserAttributeURIQueryString) super.getQueryString();
		}

		public AppUserAttributeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppUserAttributeURI(uri);
		}

		/**
		 * Nested builder for attribute queries. Its build() returns the AppUserAttributeURI passed
		 * in at construction.
		 */
		public class AppUserAttributeURIQueryString extends QueryString {
			AppUserAttributeURI uri = null;

			public AppUserAttributeURIQueryString(AppUserAttributeURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppUserAttributeURIQueryString(AppUserAttributeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppUserAttributeURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppUserAttributeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppUserAttributeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Statements are addressed by an id: the segments are "App", app_name, "Statement" and
	 * statement_id.
	 */
	public static StatementURI getStatementURI(Object app_name, Object statement_id) {
		return new StatementURI(app_name, statement_id);

	}

	public static StatementURI getStatementURI(Object app_name) {
		return new StatementURI(app_name);

	}

	/**
	 * Statement-typed URI. As in the other classes, the constructors are package-private, so the
	 * static factories are the public way to create one.
	 */
	public static class StatementURI extends URI {
		StatementURI(Object app_name, Object statement_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Statement", statement_id}));
		}

		StatementURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Statement"}));
		}

		StatementURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public StatementURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public Statement GET() throws ResourceException {
			return (Statement) super.GET();
		}

		public Statement[] GETS() throws ResourceException {
			return (Statement[]) super.GETS();
		}

		public Statement[] next() throws ResourceException {
			return (Statement[]) super.next();
		}

		public Statement[] previous() throws ResourceException {
			return (Statement[]) super.previous();
		}

		/**
		 * Wraps the returned plain URI as a StatementURI carrying this object's auth header, so
		 * the result can be used at once for GET or PUT.
		 */
		public StatementURI POST(Statement m) throws ResourceException {
			URI uri = super.POST(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}

		public StatementURI PUT(Statement m) throws ResourceException {
			URI uri = super.PUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}

		public StatementURI POSTONPUT(Statement m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}

		public Statement POSTnGET(Statement m) throws ResourceException {
			return (Statement) super.POSTnGET(m);
		}

		public StatementURI setQueryString(String queryStr) {
			return setQueryString(new StatementURIQueryString(this, queryStr));
		}

		public StatementURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public StatementURI setQueryString(StatementURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public StatementURIQueryString getQueryString() {
			// Creates a StatementURIQueryString with no limit or criteria on first access, so this
			// method does not return null.
			if (!hasQueryString()) {
				setQueryString(new StatementURIQueryString(this));
			}
			return (StatementURIQueryString) super.getQueryString();
		}

		public StatementURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new StatementURI(uri);
		}

		/**
		 * Builder for statement queries, held by its StatementURI.
		 */
		public class StatementURIQueryString extends QueryString {
			StatementURI uri = null;

			public StatementURIQueryString(StatementURI uri) {
				super(uri);
				this.uri = uri;
			}

			public StatementURIQueryString(StatementURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public StatementURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public StatementURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Returns the StatementURI this builder was created for, not a copy, so the caller
			 * keeps working on the same address.
			 */
			public StatementURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "ResourceType" and resource_type. ResourceOperationURI appends
	 * "ResourceOperation" to this same prefix.
	 */
	public static ResourceTypeURI getResourceTypeURI(Object app_name, Object resource_type) {
		return new ResourceTypeURI(app_name, resource_type);

	}

	public static ResourceTypeURI getResourceTypeURI(Object app_name) {
		return new ResourceTypeURI(app_name);

	}

	/**
	 * ResourceType-typed wrapper. Its GETS cast needs an array whose runtime type is
	 * ResourceType[].
	 */
	public static class ResourceTypeURI extends URI {
		ResourceTypeURI(Object app_name, Object resource_type) {
			super("accounts", combine('/', new Object[]{"App", app_name, "ResourceType", resource_type}));
		}

		ResourceTypeURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "ResourceType"}));
		}

		ResourceTypeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ResourceTypeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public ResourceType GET() throws ResourceException {
			return (ResourceType) super.GET();
		}

		public ResourceType[] GETS() throws ResourceException {
			return (ResourceType[]) super.GETS();
		}

		public ResourceType[] next() throws ResourceException {
			return (ResourceType[]) super.next();
		}

		public ResourceType[] previous() throws ResourceException {
			return (ResourceType[]) super.previous();
		}

		/**
		 * The auth header is copied onto the wrapped result because the copy constructor does not
		 * carry it.
		 */
		public ResourceTypeURI POST(ResourceType m) throws ResourceException {
			URI uri = super.POST(m);
			return new ResourceTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceTypeURI PUT(ResourceType m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourceTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceTypeURI POSTONPUT(ResourceType m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourceTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceType POSTnGET(ResourceType m) throws ResourceException {
			return (ResourceType) super.POSTnGET(m);
		}

		public ResourceTypeURI setQueryString(String queryStr) {
			return setQueryString(new ResourceTypeURIQueryString(this, queryStr));
		}

		public ResourceTypeURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public ResourceTypeURI setQueryString(ResourceTypeURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public ResourceTypeURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new ResourceTypeURIQueryString(this));
			}
			return (ResourceTypeURIQueryString) super.getQueryString();
		}

		/**
		 * The self link is resolved through this URI's REST context. The caller sets the auth
		 * header on the returned ResourceTypeURI if it needs one.
		 */
		public ResourceTypeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ResourceTypeURI(uri);
		}

		/**
		 * Builder whose setLimit and setCriteria return ResourceTypeURIQueryString, keeping
		 * build() at hand.
		 */
		public class ResourceTypeURIQueryString extends QueryString {
			ResourceTypeURI uri = null;

			public ResourceTypeURIQueryString(ResourceTypeURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ResourceTypeURIQueryString(ResourceTypeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public ResourceTypeURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ResourceTypeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ResourceTypeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Three identifiers deep: "App", app_name, "Role", role_name, "AppRoleOperations",
	 * operation_id, so each entry sits under both an app and a role.
	 */
	public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_name, Object role_name, Object operation_id) {
		return new AppRoleOperationsURI(app_name, role_name, operation_id);

	}

	/**
	 * Without operation_id the path stops at the role's "AppRoleOperations" segment. No factory
	 * here leaves out role_name.
	 */
	public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_name, Object role_name) {
		return new AppRoleOperationsURI(app_name, role_name);

	}

	/**
	 * Typed wrapper for role-operation entries. Its path always includes a role segment.
	 */
	public static class AppRoleOperationsURI extends URI {
		AppRoleOperationsURI(Object app_name, Object role_name, Object operation_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Role", role_name, "AppRoleOperations", operation_id}));
		}

		AppRoleOperationsURI(Object app_name, Object role_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Role", role_name, "AppRoleOperations"}));
		}

		AppRoleOperationsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppRoleOperationsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppRoleOperations GET() throws ResourceException {
			return (AppRoleOperations) super.GET();
		}

		/**
		 * A list read at role level must produce an AppRoleOperations[] at runtime, or the cast
		 * fails.
		 */
		public AppRoleOperations[] GETS() throws ResourceException {
			return (AppRoleOperations[]) super.GETS();
		}

		public AppRoleOperations[] next() throws ResourceException {
			return (AppRoleOperations[]) super.next();
		}

		public AppRoleOperations[] previous() throws ResourceException {
			return (AppRoleOperations[]) super.previous();
		}

		public AppRoleOperationsURI POST(AppRoleOperations m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppRoleOperationsURI PUT(AppRoleOperations m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT also returns an address. It is wrapped and given the same auth header as POST
		 * and PUT.
		 */
		public AppRoleOperationsURI POSTONPUT(AppRoleOperations m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppRoleOperations POSTnGET(AppRoleOperations m) throws ResourceException {
			return (AppRoleOperations) super.POSTnGET(m);
		}

		public AppRoleOperationsURI setQueryString(String queryStr) {
			return setQueryString(new AppRoleOperationsURIQueryString(this, queryStr));
		}

		public AppRoleOperationsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppRoleOperationsURI setQueryString(AppRoleOperationsURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppRoleOperationsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppRoleOperationsURIQueryString(this));
			}
			return (AppRoleOperationsURIQueryString) super.getQueryString();
		}

		public AppRoleOperationsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppRoleOperationsURI(uri);
		}

		/**
		 * Query builder for role operations, tied to the AppRoleOperationsURI given to its
		 * constructor.
		 */
		public class AppRoleOperationsURIQueryString extends QueryString {
			AppRoleOperationsURI uri = null;

			public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppRoleOperationsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppRoleOperationsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppRoleOperationsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "PolicyConfig" and policy_name to address one policy definition of
	 * an app.
	 */
	public static PolicyConfigURI getPolicyConfigURI(Object app_name, Object policy_name) {
		return new PolicyConfigURI(app_name, policy_name);

	}

	/**
	 * Collection form ending at the "PolicyConfig" segment.
	 */
	public static PolicyConfigURI getPolicyConfigURI(Object app_name) {
		return new PolicyConfigURI(app_name);

	}

	/**
	 * PolicyConfig-typed wrapper. Results from GET, GETS, next and previous are cast to
	 * PolicyConfig or PolicyConfig[].
	 */
	public static class PolicyConfigURI extends URI {
		PolicyConfigURI(Object app_name, Object policy_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "PolicyConfig", policy_name}));
		}

		PolicyConfigURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "PolicyConfig"}));
		}

		PolicyConfigURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the overload that parses the text into a PolicyConfigURIQueryString
			// tied to the new object.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public PolicyConfigURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public PolicyConfig GET() throws ResourceException {
			return (PolicyConfig) super.GET();
		}

		public PolicyConfig[] GETS() throws ResourceException {
			return (PolicyConfig[]) super.GETS();
		}

		public PolicyConfig[] next() throws ResourceException {
			return (PolicyConfig[]) super.next();
		}

		public PolicyConfig[] previous() throws ResourceException {
			return (PolicyConfig[]) super.previous();
		}

		public PolicyConfigURI POST(PolicyConfig m) throws ResourceException {
			URI uri = super.POST(m);
			return new PolicyConfigURI(uri).setAuthHeader(getAuthHeader());
		}

		public PolicyConfigURI PUT(PolicyConfig m) throws ResourceException {
			URI uri = super.PUT(m);
			return new PolicyConfigURI(uri).setAuthHeader(getAuthHeader());
		}

		public PolicyConfigURI POSTONPUT(PolicyConfig m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new PolicyConfigURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Sends the model and returns the resulting PolicyConfig in one call, with no typed URI in
		 * between.
		 */
		public PolicyConfig POSTnGET(PolicyConfig m) throws ResourceException {
			return (PolicyConfig) super.POSTnGET(m);
		}

		public PolicyConfigURI setQueryString(String queryStr) {
			return setQueryString(new PolicyConfigURIQueryString(this, queryStr));
		}

		public PolicyConfigURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public PolicyConfigURI setQueryString(PolicyConfigURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public PolicyConfigURIQueryString getQueryString() {
			// Lazily installs an empty PolicyConfigURIQueryString so the cast on the next line
			// holds.
			if (!hasQueryString()) {
				setQueryString(new PolicyConfigURIQueryString(this));
			}
			return (PolicyConfigURIQueryString) super.getQueryString();
		}

		public PolicyConfigURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new PolicyConfigURI(uri);
		}

		/**
		 * Filter builder for policy lists. build() stores it on the owning PolicyConfigURI and
		 * returns that URI.
		 */
		public class PolicyConfigURIQueryString extends QueryString {
			PolicyConfigURI uri = null;

			public PolicyConfigURIQueryString(PolicyConfigURI uri) {
				super(uri);
				this.uri = uri;
			}

			public PolicyConfigURIQueryString(PolicyConfigURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public PolicyConfigURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public PolicyConfigURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public PolicyConfigURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "ResourceType", resource_type, "ResourceOperation" and
	 * operation_name. For example ("crm", "Record", "read") names one operation of one resource
	 * type.
	 */
	public static ResourceOperationURI getResourceOperationURI(Object app_name, Object resource_type, Object operation_name) {
		return new ResourceOperationURI(app_name, resource_type, operation_name);

	}

	/**
	 * Leaving out operation_name ends the path at the resource type's "ResourceOperation" segment.
	 */
	public static ResourceOperationURI getResourceOperationURI(Object app_name, Object resource_type) {
		return new ResourceOperationURI(app_name, resource_type);

	}

	/**
	 * Typed access to ResourceOperation records nested under a resource type.
	 */
	public static class ResourceOperationURI extends URI {
		ResourceOperationURI(Object app_name, Object resource_type, Object operation_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "ResourceType", resource_type, "ResourceOperation", operation_name}));
		}

		ResourceOperationURI(Object app_name, Object resource_type) {
			super("accounts", combine('/', new Object[]{"App", app_name, "ResourceType", resource_type, "ResourceOperation"}));
		}

		ResourceOperationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ResourceOperationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public ResourceOperation GET() throws ResourceException {
			return (ResourceOperation) super.GET();
		}

		public ResourceOperation[] GETS() throws ResourceException {
			return (ResourceOperation[]) super.GETS();
		}

		public ResourceOperation[] next() throws ResourceException {
			return (ResourceOperation[]) super.next();
		}

		public ResourceOperation[] previous() throws ResourceException {
			return (ResourceOperation[]) super.previous();
		}

		/**
		 * Wraps the plain result as a ResourceOperationURI and copies the auth header, which the
		 * copy constructor leaves unset.
		 */
		public ResourceOperationURI POST(ResourceOperation m) throws ResourceException {
			URI uri = super.POST(m);
			return new ResourceOperationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceOperationURI PUT(ResourceOperation m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ResourceOperationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceOperationURI POSTONPUT(ResourceOperation m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ResourceOperationURI(uri).setAuthHeader(getAuthHeader());
		}

		public ResourceOperation POSTnGET(ResourceOperation m) throws ResourceException {
			return (ResourceOperation) super.POSTnGET(m);
		}

		public ResourceOperationURI setQueryString(String queryStr) {
			return setQueryString(new ResourceOperationURIQueryString(this, queryStr));
		}

		/**
		 * Only the text form of the argument is used. It is parsed again into a
		 * ResourceOperationURIQueryString.
		 */
		public ResourceOperationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public ResourceOperationURI setQueryString(ResourceOperationURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public ResourceOperationURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new ResourceOperationURIQueryString(this));
			}
			return (ResourceOperationURIQueryString) super.getQueryString();
		}

		/**
		 * The wrapped self link carries no auth header.
		 */
		public ResourceOperationURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ResourceOperationURI(uri);
		}

		/**
		 * Builder that closes with a ResourceOperationURI.
		 */
		public class ResourceOperationURIQueryString extends QueryString {
			ResourceOperationURI uri = null;

			public ResourceOperationURIQueryString(ResourceOperationURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ResourceOperationURIQueryString(ResourceOperationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public ResourceOperationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ResourceOperationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ResourceOperationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The deepest app-scoped path here: "App", app_name, "AppSystemRole", system_role_name,
	 * "UserSystemRoles", zuid.
	 */
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name, Object system_role_name, Object zuid) {
		return new UserSystemRolesURI(app_name, system_role_name, zuid);

	}

	/**
	 * Omitting zuid ends the path at the role's "UserSystemRoles" segment.
	 */
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name, Object system_role_name) {
		return new UserSystemRolesURI(app_name, system_role_name);

	}

	/**
	 * Typed wrapper for UserSystemRoles rows. Its path always names both an app and a system role.
	 */
	public static class UserSystemRolesURI extends URI {
		UserSystemRolesURI(Object app_name, Object system_role_name, Object zuid) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppSystemRole", system_role_name, "UserSystemRoles", zuid}));
		}

		UserSystemRolesURI(Object app_name, Object system_role_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppSystemRole", system_role_name, "UserSystemRoles"}));
		}

		UserSystemRolesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserSystemRolesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public UserSystemRoles GET() throws ResourceException {
			return (UserSystemRoles) super.GET();
		}

		public UserSystemRoles[] GETS() throws ResourceException {
			return (UserSystemRoles[]) super.GETS();
		}

		public UserSystemRoles[] next() throws ResourceException {
			return (UserSystemRoles[]) super.next();
		}

		/**
		 * previous uses the same cast rule as GETS: the runtime array type must be
		 * UserSystemRoles[].
		 */
		public UserSystemRoles[] previous() throws ResourceException {
			return (UserSystemRoles[]) super.previous();
		}

		public UserSystemRolesURI POST(UserSystemRoles m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserSystemRolesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * PUT returns an address too. It is wrapped as a UserSystemRolesURI with this object's
		 * auth header.
		 */
		public UserSystemRolesURI PUT(UserSystemRoles m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserSystemRolesURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserSystemRolesURI POSTONPUT(UserSystemRoles m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserSystemRolesURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserSystemRoles POSTnGET(UserSystemRoles m) throws ResourceException {
			return (UserSystemRoles) super.POSTnGET(m);
		}

		public UserSystemRolesURI setQueryString(String queryStr) {
			return setQueryString(new UserSystemRolesURIQueryString(this, queryStr));
		}

		public UserSystemRolesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public UserSystemRolesURI setQueryString(UserSystemRolesURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public UserSystemRolesURIQueryString getQueryString() {
			// An empty UserSystemRolesURIQueryString is attached on first access, so chained
			// setLimit calls never start from null.
			if (!hasQueryString()) {
				setQueryString(new UserSystemRolesURIQueryString(this));
			}
			return (UserSystemRolesURIQueryString) super.getQueryString();
		}

		public UserSystemRolesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserSystemRolesURI(uri);
		}

		/**
		 * Builder for assignment queries, bound to one UserSystemRolesURI.
		 */
		public class UserSystemRolesURIQueryString extends QueryString {
			UserSystemRolesURI uri = null;

			public UserSystemRolesURIQueryString(UserSystemRolesURI uri) {
				super(uri);
				this.uri = uri;
			}

			public UserSystemRolesURIQueryString(UserSystemRolesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public UserSystemRolesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserSystemRolesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public UserSystemRolesURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "MailTypes" and mail_type_name to name one mail type of one app.
	 */
	public static MailTypesURI getMailTypesURI(Object app_name, Object mail_type_name) {
		return new MailTypesURI(app_name, mail_type_name);

	}

	public static MailTypesURI getMailTypesURI(Object app_name) {
		return new MailTypesURI(app_name);

	}

	/**
	 * MailTypes-typed wrapper. MailSenderURI continues from the same prefix with a "MailSender"
	 * segment.
	 */
	public static class MailTypesURI extends URI {
		MailTypesURI(Object app_name, Object mail_type_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "MailTypes", mail_type_name}));
		}

		MailTypesURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "MailTypes"}));
		}

		/**
		 * Copies the resource name, query string and representation from a base URI. The auth
		 * header is set by the caller of this constructor.
		 */
		MailTypesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MailTypesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public MailTypes GET() throws ResourceException {
			return (MailTypes) super.GET();
		}

		public MailTypes[] GETS() throws ResourceException {
			return (MailTypes[]) super.GETS();
		}

		public MailTypes[] next() throws ResourceException {
			return (MailTypes[]) super.next();
		}

		public MailTypes[] previous() throws ResourceException {
			return (MailTypes[]) super.previous();
		}

		/**
		 * The created address is wrapped as a MailTypesURI and given this object's auth header.
		 */
		public MailTypesURI POST(MailTypes m) throws ResourceException {
			URI uri = super.POST(m);
			return new MailTypesURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailTypesURI PUT(MailTypes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new MailTypesURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailTypesURI POSTONPUT(MailTypes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new MailTypesURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailTypes POSTnGET(MailTypes m) throws ResourceException {
			return (MailTypes) super.POSTnGET(m);
		}

		public MailTypesURI setQueryString(String queryStr) {
			return setQueryString(new MailTypesURIQueryString(this, queryStr));
		}

		public MailTypesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public MailTypesURI setQueryString(MailTypesURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public MailTypesURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new MailTypesURIQueryString(this));
			}
			return (MailTypesURIQueryString) super.getQueryString();
		}

		/**
		 * Builds a MailTypesURI from a self link through this URI's REST context, leaving the auth
		 * header unset.
		 */
		public MailTypesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new MailTypesURI(uri);
		}

		/**
		 * Builder whose build() returns the MailTypesURI it was created with.
		 */
		public class MailTypesURIQueryString extends QueryString {
			MailTypesURI uri = null;

			public MailTypesURIQueryString(MailTypesURI uri) {
				super(uri);
				this.uri = uri;
			}

			public MailTypesURIQueryString(MailTypesURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public MailTypesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public MailTypesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public MailTypesURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "Role" and role_name. The path of AppRoleOperationsURI starts with
	 * the same four segments.
	 */
	public static RoleURI getRoleURI(Object app_name, Object role_name) {
		return new RoleURI(app_name, role_name);

	}

	public static RoleURI getRoleURI(Object app_name) {
		return new RoleURI(app_name);

	}

	/**
	 * Role-typed wrapper. Each verb narrows the base result to Role or Role[].
	 */
	public static class RoleURI extends URI {
		RoleURI(Object app_name, Object role_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Role", role_name}));
		}

		RoleURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Role"}));
		}

		RoleURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RoleURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public Role GET() throws ResourceException {
			return (Role) super.GET();
		}

		public Role[] GETS() throws ResourceException {
			return (Role[]) super.GETS();
		}

		public Role[] next() throws ResourceException {
			return (Role[]) super.next();
		}

		public Role[] previous() throws ResourceException {
			return (Role[]) super.previous();
		}

		public RoleURI POST(Role m) throws ResourceException {
			URI uri = super.POST(m);
			return new RoleURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * After PUT the returned address is wrapped and given the same auth header as this
		 * RoleURI.
		 */
		public RoleURI PUT(Role m) throws ResourceException {
			URI uri = super.PUT(m);
			return new RoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public RoleURI POSTONPUT(Role m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new RoleURI(uri).setAuthHeader(getAuthHeader());
		}

		public Role POSTnGET(Role m) throws ResourceException {
			return (Role) super.POSTnGET(m);
		}

		public RoleURI setQueryString(String queryStr) {
			return setQueryString(new RoleURIQueryString(this, queryStr));
		}

		/**
		 * A QueryString from elsewhere is reduced to its text and parsed into a
		 * RoleURIQueryString.
		 */
		public RoleURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public RoleURI setQueryString(RoleURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public RoleURIQueryString getQueryString() {
			// Installs an empty RoleURIQueryString when none is set, which keeps the following
			// cast valid.
			if (!hasQueryString()) {
				setQueryString(new RoleURIQueryString(this));
			}
			return (RoleURIQueryString) super.getQueryString();
		}

		public RoleURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new RoleURI(uri);
		}

		/**
		 * Builder for role queries, closing with build() on the owning RoleURI.
		 */
		public class RoleURIQueryString extends QueryString {
			RoleURI uri = null;

			public RoleURIQueryString(RoleURI uri) {
				super(uri);
				this.uri = uri;
			}

			public RoleURIQueryString(RoleURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public RoleURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public RoleURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public RoleURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppOperations" and operation_id. This path is separate from
	 * OperationURI, whose path has no app segment.
	 */
	public static AppOperationsURI getAppOperationsURI(Object app_name, Object operation_id) {
		return new AppOperationsURI(app_name, operation_id);

	}

	public static AppOperationsURI getAppOperationsURI(Object app_name) {
		return new AppOperationsURI(app_name);

	}

	/**
	 * AppOperations-typed wrapper scoped to one app.
	 */
	public static class AppOperationsURI extends URI {
		AppOperationsURI(Object app_name, Object operation_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppOperations", operation_id}));
		}

		AppOperationsURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppOperations"}));
		}

		AppOperationsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppOperationsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppOperations GET() throws ResourceException {
			return (AppOperations) super.GET();
		}

		public AppOperations[] GETS() throws ResourceException {
			return (AppOperations[]) super.GETS();
		}

		public AppOperations[] next() throws ResourceException {
			return (AppOperations[]) super.next();
		}

		public AppOperations[] previous() throws ResourceException {
			return (AppOperations[]) super.previous();
		}

		/**
		 * The plain URI from POST is wrapped and given this object's auth header.
		 */
		public AppOperationsURI POST(AppOperations m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppOperationsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppOperationsURI PUT(AppOperations m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppOperationsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppOperationsURI POSTONPUT(AppOperations m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppOperationsURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the AppOperations model rather than an address.
		 */
		public AppOperations POSTnGET(AppOperations m) throws ResourceException {
			return (AppOperations) super.POSTnGET(m);
		}

		public AppOperationsURI setQueryString(String queryStr) {
			return setQueryString(new AppOperationsURIQueryString(this, queryStr));
		}

		public AppOperationsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppOperationsURI setQueryString(AppOperationsURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppOperationsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppOperationsURIQueryString(this));
			}
			return (AppOperationsURIQueryString) super.getQueryString();
		}

		/**
		 * The self link becomes an AppOperationsURI without this object's auth header.
		 */
		public AppOperationsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppOperationsURI(uri);
		}

		/**
		 * Builder that returns its AppOperationsURI from build().
		 */
		public class AppOperationsURIQueryString extends QueryString {
			AppOperationsURI uri = null;

			public AppOperationsURIQueryString(AppOperationsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppOperationsURIQueryString(AppOperationsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppOperationsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppOperationsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppOperationsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "Scope", scope_id, "ScopeDescriptions" and operation_type, so
	 * descriptions are keyed by operation type within one scope.
	 */
	public static ScopeDescriptionsURI getScopeDescriptionsURI(Object app_name, Object scope_id, Object operation_type) {
		return new ScopeDescriptionsURI(app_name, scope_id, operation_type);

	}

	/**
	 * Leaving out operation_type ends the path at the scope's "ScopeDescriptions" segment.
	 */
	public static ScopeDescriptionsURI getScopeDescriptionsURI(Object app_name, Object scope_id) {
		return new ScopeDescriptionsURI(app_name, scope_id);

	}

	/**
	 * ScopeDescriptions-typed wrapper nested under a scope.
	 */
	public static class ScopeDescriptionsURI extends URI {
		ScopeDescriptionsURI(Object app_name, Object scope_id, Object operation_type) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Scope", scope_id, "ScopeDescriptions", operation_type}));
		}

		ScopeDescriptionsURI(Object app_name, Object scope_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Scope", scope_id, "ScopeDescriptions"}));
		}

		ScopeDescriptionsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ScopeDescriptionsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * A payload of any other type fails at this cast.
		 */
		public ScopeDescriptions GET() throws ResourceException {
			return (ScopeDescriptions) super.GET();
		}

		public ScopeDescriptions[] GETS() throws ResourceException {
			return (ScopeDescriptions[]) super.GETS();
		}

		public ScopeDescriptions[] next() throws ResourceException {
			return (ScopeDescriptions[]) super.next();
		}

		public ScopeDescriptions[] previous() throws ResourceException {
			return (ScopeDescriptions[]) super.previous();
		}

		public ScopeDescriptionsURI POST(ScopeDescriptions m) throws ResourceException {
			URI uri = super.POST(m);
			return new ScopeDescriptionsURI(uri).setAuthHeader(getAuthHeader());
		}

		public ScopeDescriptionsURI PUT(ScopeDescriptions m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ScopeDescriptionsURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT also wraps its result and copies the auth header, matching POST and PUT.
		 */
		public ScopeDescriptionsURI POSTONPUT(ScopeDescriptions m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ScopeDescriptionsURI(uri).setAuthHeader(getAuthHeader());
		}

		public ScopeDescriptions POSTnGET(ScopeDescriptions m) throws ResourceException {
			return (ScopeDescriptions) super.POSTnGET(m);
		}

		public ScopeDescriptionsURI setQueryString(String queryStr) {
			return setQueryString(new ScopeDescriptionsURIQueryString(this, queryStr));
		}

		public ScopeDescriptionsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public ScopeDescriptionsURI setQueryString(ScopeDescriptionsURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public ScopeDescriptionsURIQueryString getQueryString() {
			// The first access allocates an empty ScopeDescriptionsURIQueryString.
			if (!hasQueryString()) {
				setQueryString(new ScopeDescriptionsURIQueryString(this));
			}
			return (ScopeDescriptionsURIQueryString) super.getQueryString();
		}

		public ScopeDescriptionsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ScopeDescriptionsURI(uri);
		}

		/**
		 * Builder for description queries, bound to one ScopeDescriptionsURI.
		 */
		public class ScopeDescriptionsURIQueryString extends QueryString {
			ScopeDescriptionsURI uri = null;

			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public ScopeDescriptionsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ScopeDescriptionsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ScopeDescriptionsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "Scope" and scope_id. ScopeDescriptionsURI and the two-argument
	 * SubScopesURI build on this prefix.
	 */
	public static ScopeURI getScopeURI(Object app_name, Object scope_id) {
		return new ScopeURI(app_name, scope_id);

	}

	public static ScopeURI getScopeURI(Object app_name) {
		return new ScopeURI(app_name);

	}

	/**
	 * Scope-typed wrapper. Scopes are addressed by scope_id, not by the SCOPE column.
	 */
	public static class ScopeURI extends URI {
		ScopeURI(Object app_name, Object scope_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Scope", scope_id}));
		}

		ScopeURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Scope"}));
		}

		ScopeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ScopeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public Scope GET() throws ResourceException {
			return (Scope) super.GET();
		}

		public Scope[] GETS() throws ResourceException {
			return (Scope[]) super.GETS();
		}

		public Scope[] next() throws ResourceException {
			return (Scope[]) super.next();
		}

		public Scope[] previous() throws ResourceException {
			return (Scope[]) super.previous();
		}

		/**
		 * The new address is wrapped as a ScopeURI, and this object's auth header is applied to
		 * it.
		 */
		public ScopeURI POST(Scope m) throws ResourceException {
			URI uri = super.POST(m);
			return new ScopeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ScopeURI PUT(Scope m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ScopeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ScopeURI POSTONPUT(Scope m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ScopeURI(uri).setAuthHeader(getAuthHeader());
		}

		public Scope POSTnGET(Scope m) throws ResourceException {
			return (Scope) super.POSTnGET(m);
		}

		public ScopeURI setQueryString(String queryStr) {
			return setQueryString(new ScopeURIQueryString(this, queryStr));
		}

		/**
		 * Only the text of the argument survives. It is parsed into a ScopeURIQueryString bound to
		 * this URI.
		 */
		public ScopeURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public ScopeURI setQueryString(ScopeURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public ScopeURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new ScopeURIQueryString(this));
			}
			return (ScopeURIQueryString) super.getQueryString();
		}

		/**
		 * Returns a ScopeURI for a self link. No auth header is copied onto it.
		 */
		public ScopeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ScopeURI(uri);
		}

		/**
		 * Scope query builder. Its build() returns the owning ScopeURI.
		 */
		public class ScopeURIQueryString extends QueryString {
			ScopeURI uri = null;

			public ScopeURIQueryString(ScopeURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ScopeURIQueryString(ScopeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public ScopeURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ScopeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ScopeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public factory here: it passes "App", app_name, "MailTypes", mail_type_name,
	 * "MailSender", with no identifier after "MailSender", so the mail type alone selects the
	 * sender entry.
	 */
	public static MailSenderURI getMailSenderURI(Object app_name, Object mail_type_name) {
		return new MailSenderURI(app_name, mail_type_name);

	}

	private static MailSenderURI getMailSenderURI(int dummy) {
		return new MailSenderURI(dummy);
	}

	/**
	 * MailSender-typed wrapper with the same verbs and query string handling as the other classes.
	 */
	public static class MailSenderURI extends URI {
		MailSenderURI(Object app_name, Object mail_type_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "MailTypes", mail_type_name, "MailSender"}));
		}

		private MailSenderURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Rebuilds from a base URI. Like the other copy constructors, it leaves the auth header to
		 * its caller.
		 */
		MailSenderURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MailSenderURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public MailSender GET() throws ResourceException {
			return (MailSender) super.GET();
		}

		public MailSender[] GETS() throws ResourceException {
			return (MailSender[]) super.GETS();
		}

		public MailSender[] next() throws ResourceException {
			return (MailSender[]) super.next();
		}

		public MailSender[] previous() throws ResourceException {
			return (MailSender[]) super.previous();
		}

		/**
		 * Wraps the returned URI as a MailSenderURI and reapplies this object's auth header.
		 */
		public MailSenderURI POST(MailSender m) throws ResourceException {
			URI uri = super.POST(m);
			return new MailSenderURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailSenderURI PUT(MailSender m) throws ResourceException {
			URI uri = super.PUT(m);
			return new MailSenderURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailSenderURI POSTONPUT(MailSender m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new MailSenderURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the MailSender model directly after sending it.
		 */
		public MailSender POSTnGET(MailSender m) throws ResourceException {
			return (MailSender) super.POSTnGET(m);
		}

		public MailSenderURI setQueryString(String queryStr) {
			return setQueryString(new MailSenderURIQueryString(this, queryStr));
		}

		public MailSenderURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public MailSenderURI setQueryString(MailSenderURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public MailSenderURIQueryString getQueryString() {
			// Installs an empty MailSenderURIQueryString on first access.
			if (!hasQueryString()) {
				setQueryString(new MailSenderURIQueryString(this));
			}
			return (MailSenderURIQueryString) super.getQueryString();
		}

		public MailSenderURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new MailSenderURI(uri);
		}

		/**
		 * Builder for sender queries, closing on its MailSenderURI.
		 */
		public class MailSenderURIQueryString extends QueryString {
			MailSenderURI uri = null;

			public MailSenderURIQueryString(MailSenderURI uri) {
				super(uri);
				this.uri = uri;
			}

			public MailSenderURIQueryString(MailSenderURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public MailSenderURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public MailSenderURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public MailSenderURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppRebrand" and rebrand_attribute_name to address one rebrand
	 * attribute.
	 */
	public static AppRebrandURI getAppRebrandURI(Object app_name, Object rebrand_attribute_name) {
		return new AppRebrandURI(app_name, rebrand_attribute_name);

	}

	/**
	 * Collection form ending at the "AppRebrand" segment.
	 */
	public static AppRebrandURI getAppRebrandURI(Object app_name) {
		return new AppRebrandURI(app_name);

	}

	/**
	 * AppRebrand-typed wrapper. The array casts require a runtime type of AppRebrand[].
	 */
	public static class AppRebrandURI extends URI {
		AppRebrandURI(Object app_name, Object rebrand_attribute_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppRebrand", rebrand_attribute_name}));
		}

		AppRebrandURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppRebrand"}));
		}

		AppRebrandURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppRebrandURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppRebrand GET() throws ResourceException {
			return (AppRebrand) super.GET();
		}

		public AppRebrand[] GETS() throws ResourceException {
			return (AppRebrand[]) super.GETS();
		}

		public AppRebrand[] next() throws ResourceException {
			return (AppRebrand[]) super.next();
		}

		public AppRebrand[] previous() throws ResourceException {
			return (AppRebrand[]) super.previous();
		}

		/**
		 * The plain POST result is wrapped as an AppRebrandURI and given this object's auth
		 * header.
		 */
		public AppRebrandURI POST(AppRebrand m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppRebrandURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppRebrandURI PUT(AppRebrand m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppRebrandURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppRebrandURI POSTONPUT(AppRebrand m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppRebrandURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppRebrand POSTnGET(AppRebrand m) throws ResourceException {
			return (AppRebrand) super.POSTnGET(m);
		}

		public AppRebrandURI setQueryString(String queryStr) {
			return setQueryString(new AppRebrandURIQueryString(this, queryStr));
		}

		public AppRebrandURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppRebrandURI setQueryString(AppRebrandURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppRebrandURIQueryString getQueryString() {
			// An empty AppRebrandURIQueryString is created on first access, so the following cast
			// holds.
			if (!hasQueryString()) {
				setQueryString(new AppRebrandURIQueryString(this));
			}
			return (AppRebrandURIQueryString) super.getQueryString();
		}

		public AppRebrandURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppRebrandURI(uri);
		}

		/**
		 * Builder for rebrand queries, returning its AppRebrandURI from build().
		 */
		public class AppRebrandURIQueryString extends QueryString {
			AppRebrandURI uri = null;

			public AppRebrandURIQueryString(AppRebrandURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppRebrandURIQueryString(AppRebrandURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppRebrandURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppRebrandURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppRebrandURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppLicense" and license_attribute_key to address one license
	 * attribute.
	 */
	public static AppLicenseURI getAppLicenseURI(Object app_name, Object license_attribute_key) {
		return new AppLicenseURI(app_name, license_attribute_key);

	}

	public static AppLicenseURI getAppLicenseURI(Object app_name) {
		return new AppLicenseURI(app_name);

	}

	/**
	 * AppLicense-typed wrapper scoped to one app.
	 */
	public static class AppLicenseURI extends URI {
		AppLicenseURI(Object app_name, Object license_attribute_key) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppLicense", license_attribute_key}));
		}

		AppLicenseURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppLicense"}));
		}

		AppLicenseURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppLicenseURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppLicense GET() throws ResourceException {
			return (AppLicense) super.GET();
		}

		public AppLicense[] GETS() throws ResourceException {
			return (AppLicense[]) super.GETS();
		}

		public AppLicense[] next() throws ResourceException {
			return (AppLicense[]) super.next();
		}

		public AppLicense[] previous() throws ResourceException {
			return (AppLicense[]) super.previous();
		}

		public AppLicenseURI POST(AppLicense m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppLicenseURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * PUT's result becomes an AppLicenseURI with this object's auth header.
		 */
		public AppLicenseURI PUT(AppLicense m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppLicenseURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppLicenseURI POSTONPUT(AppLicense m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppLicenseURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppLicense POSTnGET(AppLicense m) throws ResourceException {
			return (AppLicense) super.POSTnGET(m);
		}

		public AppLicenseURI setQueryString(String queryStr) {
			return setQueryString(new AppLicenseURIQueryString(this, queryStr));
		}

		/**
		 * Parses the text of any QueryString into an AppLicenseURIQueryString.
		 */
		public AppLicenseURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppLicenseURI setQueryString(AppLicenseURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppLicenseURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppLicenseURIQueryString(this));
			}
			return (AppLicenseURIQueryString) super.getQueryString();
		}

		/**
		 * The self link is wrapped without an auth header.
		 */
		public AppLicenseURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppLicenseURI(uri);
		}

		/**
		 * Builder for license queries, tied to one AppLicenseURI.
		 */
		public class AppLicenseURIQueryString extends QueryString {
			AppLicenseURI uri = null;

			public AppLicenseURIQueryString(AppLicenseURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppLicenseURIQueryString(AppLicenseURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppLicenseURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppLicenseURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppLicenseURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "Scope", scope_id and "SubScopes", so sub-scopes are listed under
	 * one parent scope.
	 */
	public static SubScopesURI getSubScopesURI(Object app_name, Object scope_id) {
		return new SubScopesURI(app_name, scope_id);

	}

	public static SubScopesURI getSubScopesURI(Object app_name) {
		return new SubScopesURI(app_name);

	}

	/**
	 * SubScopes-typed wrapper.
	 */
	public static class SubScopesURI extends URI {
		SubScopesURI(Object app_name, Object scope_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Scope", scope_id, "SubScopes"}));
		}

		SubScopesURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "Scope", "SubScopes"}));
		}

		SubScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SubScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public SubScopes GET() throws ResourceException {
			return (SubScopes) super.GET();
		}

		public SubScopes[] GETS() throws ResourceException {
			return (SubScopes[]) super.GETS();
		}

		public SubScopes[] next() throws ResourceException {
			return (SubScopes[]) super.next();
		}

		public SubScopes[] previous() throws ResourceException {
			return (SubScopes[]) super.previous();
		}

		/**
		 * Wraps the returned URI as a SubScopesURI and copies this object's auth header.
		 */
		public SubScopesURI POST(SubScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new SubScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public SubScopesURI PUT(SubScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SubScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public SubScopesURI POSTONPUT(SubScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SubScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public SubScopes POSTnGET(SubScopes m) throws ResourceException {
			return (SubScopes) super.POSTnGET(m);
		}

		public SubScopesURI setQueryString(String queryStr) {
			return setQueryString(new SubScopesURIQueryString(this, queryStr));
		}

		public SubScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public SubScopesURI setQueryString(SubScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public SubScopesURIQueryString getQueryString() {
			// Lazily attaches an empty SubScopesURIQueryString.
			if (!hasQueryString()) {
				setQueryString(new SubScopesURIQueryString(this));
			}
			return (SubScopesURIQueryString) super.getQueryString();
		}

		public SubScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new SubScopesURI(uri);
		}

		/**
		 * Builder whose build() returns its SubScopesURI.
		 */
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

			public SubScopesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public SubScopesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public SubScopesURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppAllowedMethods" and method_name. The CLASS_NAME column has no
	 * segment in this path.
	 */
	public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_name, Object method_name) {
		return new AppAllowedMethodsURI(app_name, method_name);

	}

	/**
	 * Collection form ending at the "AppAllowedMethods" segment.
	 */
	public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_name) {
		return new AppAllowedMethodsURI(app_name);

	}

	/**
	 * AppAllowedMethods-typed wrapper.
	 */
	public static class AppAllowedMethodsURI extends URI {
		AppAllowedMethodsURI(Object app_name, Object method_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppAllowedMethods", method_name}));
		}

		AppAllowedMethodsURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppAllowedMethods"}));
		}

		AppAllowedMethodsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppAllowedMethodsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppAllowedMethods GET() throws ResourceException {
			return (AppAllowedMethods) super.GET();
		}

		public AppAllowedMethods[] GETS() throws ResourceException {
			return (AppAllowedMethods[]) super.GETS();
		}

		public AppAllowedMethods[] next() throws ResourceException {
			return (AppAllowedMethods[]) super.next();
		}

		public AppAllowedMethods[] previous() throws ResourceException {
			return (AppAllowedMethods[]) super.previous();
		}

		/**
		 * The created address is wrapped and given this object's auth header.
		 */
		public AppAllowedMethodsURI POST(AppAllowedMethods m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAllowedMethodsURI PUT(AppAllowedMethods m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAllowedMethodsURI POSTONPUT(AppAllowedMethods m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAllowedMethods POSTnGET(AppAllowedMethods m) throws ResourceException {
			return (AppAllowedMethods) super.POSTnGET(m);
		}

		public AppAllowedMethodsURI setQueryString(String queryStr) {
			return setQueryString(new AppAllowedMethodsURIQueryString(this, queryStr));
		}

		public AppAllowedMethodsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppAllowedMethodsURI setQueryString(AppAllowedMethodsURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppAllowedMethodsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAllowedMethodsURIQueryString(this));
			}
			return (AppAllowedMethodsURIQueryString) super.getQueryString();
		}

		/**
		 * The returned AppAllowedMethodsURI carries no auth header.
		 */
		public AppAllowedMethodsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAllowedMethodsURI(uri);
		}

		/**
		 * Query builder bound to one AppAllowedMethodsURI.
		 */
		public class AppAllowedMethodsURIQueryString extends QueryString {
			AppAllowedMethodsURI uri = null;

			public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppAllowedMethodsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppAllowedMethodsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppAllowedMethodsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppKeyStore" and label, so key entries are addressed by their
	 * label.
	 */
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name, Object label) {
		return new AppKeyStoreURI(app_name, label);

	}

	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name) {
		return new AppKeyStoreURI(app_name);

	}

	/**
	 * AppKeyStore-typed wrapper. GET casts to AppKeyStore.
	 */
	public static class AppKeyStoreURI extends URI {
		AppKeyStoreURI(Object app_name, Object label) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppKeyStore", label}));
		}

		AppKeyStoreURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppKeyStore"}));
		}

		AppKeyStoreURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppKeyStoreURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppKeyStore GET() throws ResourceException {
			return (AppKeyStore) super.GET();
		}

		public AppKeyStore[] GETS() throws ResourceException {
			return (AppKeyStore[]) super.GETS();
		}

		public AppKeyStore[] next() throws ResourceException {
			return (AppKeyStore[]) super.next();
		}

		public AppKeyStore[] previous() throws ResourceException {
			return (AppKeyStore[]) super.previous();
		}

		/**
		 * Wraps the plain URI as an AppKeyStoreURI with this object's auth header.
		 */
		public AppKeyStoreURI POST(AppKeyStore m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppKeyStoreURI PUT(AppKeyStore m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppKeyStoreURI POSTONPUT(AppKeyStore m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppKeyStore POSTnGET(AppKeyStore m) throws ResourceException {
			return (AppKeyStore) super.POSTnGET(m);
		}

		public AppKeyStoreURI setQueryString(String queryStr) {
			return setQueryString(new AppKeyStoreURIQueryString(this, queryStr));
		}

		public AppKeyStoreURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppKeyStoreURI setQueryString(AppKeyStoreURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppKeyStoreURIQueryString getQueryString() {
			// The first access creates an empty AppKeyStoreURIQueryString.
			if (!hasQueryString()) {
				setQueryString(new AppKeyStoreURIQueryString(this));
			}
			return (AppKeyStoreURIQueryString) super.getQueryString();
		}

		public AppKeyStoreURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppKeyStoreURI(uri);
		}

		/**
		 * Builder for key store queries, ending with build().
		 */
		public class AppKeyStoreURIQueryString extends QueryString {
			AppKeyStoreURI uri = null;

			public AppKeyStoreURIQueryString(AppKeyStoreURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppKeyStoreURIQueryString(AppKeyStoreURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppKeyStoreURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppKeyStoreURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppKeyStoreURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "MailDetails" and connector_name, so each row is addressed by its
	 * connector.
	 */
	public static MailDetailsURI getMailDetailsURI(Object app_name, Object connector_name) {
		return new MailDetailsURI(app_name, connector_name);

	}

	public static MailDetailsURI getMailDetailsURI(Object app_name) {
		return new MailDetailsURI(app_name);

	}

	/**
	 * MailDetails-typed wrapper.
	 */
	public static class MailDetailsURI extends URI {
		MailDetailsURI(Object app_name, Object connector_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "MailDetails", connector_name}));
		}

		MailDetailsURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "MailDetails"}));
		}

		MailDetailsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MailDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public MailDetails GET() throws ResourceException {
			return (MailDetails) super.GET();
		}

		public MailDetails[] GETS() throws ResourceException {
			return (MailDetails[]) super.GETS();
		}

		public MailDetails[] next() throws ResourceException {
			return (MailDetails[]) super.next();
		}

		public MailDetails[] previous() throws ResourceException {
			return (MailDetails[]) super.previous();
		}

		public MailDetailsURI POST(MailDetails m) throws ResourceException {
			URI uri = super.POST(m);
			return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailDetailsURI PUT(MailDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * POSTONPUT wraps its result and copies the auth header in the same way as POST and PUT.
		 */
		public MailDetailsURI POSTONPUT(MailDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		public MailDetails POSTnGET(MailDetails m) throws ResourceException {
			return (MailDetails) super.POSTnGET(m);
		}

		public MailDetailsURI setQueryString(String queryStr) {
			return setQueryString(new MailDetailsURIQueryString(this, queryStr));
		}

		public MailDetailsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public MailDetailsURI setQueryString(MailDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public MailDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new MailDetailsURIQueryString(this));
			}
			return (MailDetailsURIQueryString) super.getQueryString();
		}

		/**
		 * The self link becomes a MailDetailsURI without an auth header.
		 */
		public MailDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new MailDetailsURI(uri);
		}

		/**
		 * Builder tied to one MailDetailsURI.
		 */
		public class MailDetailsURIQueryString extends QueryString {
			MailDetailsURI uri = null;

			public MailDetailsURIQueryString(MailDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public MailDetailsURIQueryString(MailDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public MailDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public MailDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public MailDetailsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "AppAnnouncement" and announcement_id to address one announcement.
	 */
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name, Object announcement_id) {
		return new AppAnnouncementURI(app_name, announcement_id);

	}

	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name) {
		return new AppAnnouncementURI(app_name);

	}

	/**
	 * AppAnnouncement-typed wrapper. Arrays from GETS, next and previous must have a runtime type
	 * of AppAnnouncement[].
	 */
	public static class AppAnnouncementURI extends URI {
		AppAnnouncementURI(Object app_name, Object announcement_id) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppAnnouncement", announcement_id}));
		}

		AppAnnouncementURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "AppAnnouncement"}));
		}

		AppAnnouncementURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AppAnnouncementURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AppAnnouncement GET() throws ResourceException {
			return (AppAnnouncement) super.GET();
		}

		public AppAnnouncement[] GETS() throws ResourceException {
			return (AppAnnouncement[]) super.GETS();
		}

		public AppAnnouncement[] next() throws ResourceException {
			return (AppAnnouncement[]) super.next();
		}

		public AppAnnouncement[] previous() throws ResourceException {
			return (AppAnnouncement[]) super.previous();
		}

		/**
		 * The result of POST is wrapped and given this object's auth header.
		 */
		public AppAnnouncementURI POST(AppAnnouncement m) throws ResourceException {
			URI uri = super.POST(m);
			return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAnnouncementURI PUT(AppAnnouncement m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAnnouncementURI POSTONPUT(AppAnnouncement m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
		}

		public AppAnnouncement POSTnGET(AppAnnouncement m) throws ResourceException {
			return (AppAnnouncement) super.POSTnGET(m);
		}

		public AppAnnouncementURI setQueryString(String queryStr) {
			return setQueryString(new AppAnnouncementURIQueryString(this, queryStr));
		}

		/**
		 * Converts any QueryString to text and parses it into an AppAnnouncementURIQueryString.
		 */
		public AppAnnouncementURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public AppAnnouncementURI setQueryString(AppAnnouncementURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public AppAnnouncementURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAnnouncementURIQueryString(this));
			}
			return (AppAnnouncementURIQueryString) super.getQueryString();
		}

		public AppAnnouncementURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAnnouncementURI(uri);
		}

		/**
		 * Announcement query builder, returning its URI from build().
		 */
		public class AppAnnouncementURIQueryString extends QueryString {
			AppAnnouncementURI uri = null;

			public AppAnnouncementURIQueryString(AppAnnouncementURI uri) {
				super(uri);
				this.uri = uri;
			}

			public AppAnnouncementURIQueryString(AppAnnouncementURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public AppAnnouncementURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AppAnnouncementURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AppAnnouncementURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "App", app_name, "HierarchyResourceGroup" and resource_name. The group name column
	 * has no segment here.
	 */
	public static HierarchyResourceGroupURI getHierarchyResourceGroupURI(Object app_name, Object resource_name) {
		return new HierarchyResourceGroupURI(app_name, resource_name);

	}

	public static HierarchyResourceGroupURI getHierarchyResourceGroupURI(Object app_name) {
		return new HierarchyResourceGroupURI(app_name);

	}

	/**
	 * HierarchyResourceGroup-typed wrapper.
	 */
	public static class HierarchyResourceGroupURI extends URI {
		HierarchyResourceGroupURI(Object app_name, Object resource_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "HierarchyResourceGroup", resource_name}));
		}

		HierarchyResourceGroupURI(Object app_name) {
			super("accounts", combine('/', new Object[]{"App", app_name, "HierarchyResourceGroup"}));
		}

		HierarchyResourceGroupURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public HierarchyResourceGroupURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public HierarchyResourceGroup GET() throws ResourceException {
			return (HierarchyResourceGroup) super.GET();
		}

		public HierarchyResourceGroup[] GETS() throws ResourceException {
			return (HierarchyResourceGroup[]) super.GETS();
		}

		public HierarchyResourceGroup[] next() throws ResourceException {
			return (HierarchyResourceGroup[]) super.next();
		}

		public HierarchyResourceGroup[] previous() throws ResourceException {
			return (HierarchyResourceGroup[]) super.previous();
		}

		/**
		 * Wraps the returned URI and copies this object's auth header.
		 */
		public HierarchyResourceGroupURI POST(HierarchyResourceGroup m) throws ResourceException {
			URI uri = super.POST(m);
			return new HierarchyResourceGroupURI(uri).setAuthHeader(getAuthHeader());
		}

		public HierarchyResourceGroupURI PUT(HierarchyResourceGroup m) throws ResourceException {
			URI uri = super.PUT(m);
			return new HierarchyResourceGroupURI(uri).setAuthHeader(getAuthHeader());
		}

		public HierarchyResourceGroupURI POSTONPUT(HierarchyResourceGroup m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new HierarchyResourceGroupURI(uri).setAuthHeader(getAuthHeader());
		}

		public HierarchyResourceGroup POSTnGET(HierarchyResourceGroup m) throws ResourceException {
			return (HierarchyResourceGroup) super.POSTnGET(m);
		}

		public HierarchyResourceGroupURI setQueryString(String queryStr) {
			return setQueryString(new HierarchyResourceGroupURIQueryString(this, queryStr));
		}

		public HierarchyResourceGroupURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public HierarchyResourceGroupURI setQueryString(HierarchyResourceGroupURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public HierarchyResourceGroupURIQueryString getQueryString() {
			// An empty HierarchyResourceGroupURIQueryString is attached on first access.
			if (!hasQueryString()) {
				setQueryString(new HierarchyResourceGroupURIQueryString(this));
			}
			return (HierarchyResourceGroupURIQueryString) super.getQueryString();
		}

		public HierarchyResourceGroupURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new HierarchyResourceGroupURI(uri);
		}

		/**
		 * Builder for group queries, bound to one HierarchyResourceGroupURI.
		 */
		public class HierarchyResourceGroupURIQueryString extends QueryString {
			HierarchyResourceGroupURI uri = null;

			public HierarchyResourceGroupURIQueryString(HierarchyResourceGroupURI uri) {
				super(uri);
				this.uri = uri;
			}

			public HierarchyResourceGroupURIQueryString(HierarchyResourceGroupURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public HierarchyResourceGroupURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public HierarchyResourceGroupURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public HierarchyResourceGroupURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * A top-level path: "Operation" and operation_id, with no app segment in front.
	 */
	public static OperationURI getOperationURI(Object operation_id) {
		return new OperationURI(operation_id);

	}

	/**
	 * Collection form holding only the "Operation" segment.
	 */
	public static OperationURI getOperationURI() {
		return new OperationURI();

	}

	/**
	 * Operation-typed wrapper for the top-level operation records.
	 */
	public static class OperationURI extends URI {
		OperationURI(Object operation_id) {
			super("accounts", combine('/', new Object[]{"Operation", operation_id}));
		}

		OperationURI() {
			super("accounts", combine('/', new Object[]{"Operation"}));
		}

		OperationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OperationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public Operation GET() throws ResourceException {
			return (Operation) super.GET();
		}

		public Operation[] GETS() throws ResourceException {
			return (Operation[]) super.GETS();
		}

		public Operation[] next() throws ResourceException {
			return (Operation[]) super.next();
		}

		public Operation[] previous() throws ResourceException {
			return (Operation[]) super.previous();
		}

		/**
		 * The new address is wrapped as an OperationURI and given this object's auth header.
		 */
		public OperationURI POST(Operation m) throws ResourceException {
			URI uri = super.POST(m);
			return new OperationURI(uri).setAuthHeader(getAuthHeader());
		}

		public OperationURI PUT(Operation m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OperationURI(uri).setAuthHeader(getAuthHeader());
		}

		public OperationURI POSTONPUT(Operation m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OperationURI(uri).setAuthHeader(getAuthHeader());
		}

		public Operation POSTnGET(Operation m) throws ResourceException {
			return (Operation) super.POSTnGET(m);
		}

		public OperationURI setQueryString(String queryStr) {
			return setQueryString(new OperationURIQueryString(this, queryStr));
		}

		public OperationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public OperationURI setQueryString(OperationURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public OperationURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OperationURIQueryString(this));
			}
			return (OperationURIQueryString) super.getQueryString();
		}

		/**
		 * Returns an OperationURI for a self link, with no auth header copied.
		 */
		public OperationURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new OperationURI(uri);
		}

		/**
		 * Operation query builder.
		 */
		public class OperationURIQueryString extends QueryString {
			OperationURI uri = null;

			public OperationURIQueryString(OperationURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OperationURIQueryString(OperationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public OperationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public OperationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public OperationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * A top-level path: "DeploymentConfig" and config_name. No deployment name segment is added.
	 */
	public static DeploymentConfigURI getDeploymentConfigURI(Object config_name) {
		return new DeploymentConfigURI(config_name);

	}

	/**
	 * Collection form holding only the "DeploymentConfig" segment.
	 */
	public static DeploymentConfigURI getDeploymentConfigURI() {
		return new DeploymentConfigURI();

	}

	/**
	 * DeploymentConfig-typed wrapper.
	 */
	public static class DeploymentConfigURI extends URI {
		DeploymentConfigURI(Object config_name) {
			super("accounts", combine('/', new Object[]{"DeploymentConfig", config_name}));
		}

		DeploymentConfigURI() {
			super("accounts", combine('/', new Object[]{"DeploymentConfig"}));
		}

		DeploymentConfigURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public DeploymentConfigURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public DeploymentConfig GET() throws ResourceException {
			return (DeploymentConfig) super.GET();
		}

		public DeploymentConfig[] GETS() throws ResourceException {
			return (DeploymentConfig[]) super.GETS();
		}

		public DeploymentConfig[] next() throws ResourceException {
			return (DeploymentConfig[]) super.next();
		}

		public DeploymentConfig[] previous() throws ResourceException {
			return (DeploymentConfig[]) super.previous();
		}

		public DeploymentConfigURI POST(DeploymentConfig m) throws ResourceException {
			URI uri = super.POST(m);
			return new DeploymentConfigURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * PUT's result is wrapped and given this object's auth header.
		 */
		public DeploymentConfigURI PUT(DeploymentConfig m) throws ResourceException {
			URI uri = super.PUT(m);
			return new DeploymentConfigURI(uri).setAuthHeader(getAuthHeader());
		}

		public DeploymentConfigURI POSTONPUT(DeploymentConfig m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new DeploymentConfigURI(uri).setAuthHeader(getAuthHeader());
		}

		public DeploymentConfig POSTnGET(DeploymentConfig m) throws ResourceException {
			return (DeploymentConfig) super.POSTnGET(m);
		}

		public DeploymentConfigURI setQueryString(String queryStr) {
			return setQueryString(new DeploymentConfigURIQueryString(this, queryStr));
		}

		public DeploymentConfigURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public DeploymentConfigURI setQueryString(DeploymentConfigURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public DeploymentConfigURIQueryString getQueryString() {
			// The first access creates an empty DeploymentConfigURIQueryString.
			if (!hasQueryString()) {
				setQueryString(new DeploymentConfigURIQueryString(this));
			}
			return (DeploymentConfigURIQueryString) super.getQueryString();
		}

		public DeploymentConfigURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new DeploymentConfigURI(uri);
		}

		/**
		 * Builder whose build() returns its DeploymentConfigURI.
		 */
		public class DeploymentConfigURIQueryString extends QueryString {
			DeploymentConfigURI uri = null;

			public DeploymentConfigURIQueryString(DeploymentConfigURI uri) {
				super(uri);
				this.uri = uri;
			}

			public DeploymentConfigURIQueryString(DeploymentConfigURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public DeploymentConfigURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public DeploymentConfigURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public DeploymentConfigURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * A top-level path: "CacheCluster" and cluster_name. ClusterNodeURI and NodeRangeURI extend
	 * it.
	 */
	public static CacheClusterURI getCacheClusterURI(Object cluster_name) {
		return new CacheClusterURI(cluster_name);

	}

	/**
	 * Collection form holding only the "CacheCluster" segment.
	 */
	public static CacheClusterURI getCacheClusterURI() {
		return new CacheClusterURI();

	}

	/**
	 * CacheCluster-typed wrapper.
	 */
	public static class CacheClusterURI extends URI {
		CacheClusterURI(Object cluster_name) {
			super("accounts", combine('/', new Object[]{"CacheCluster", cluster_name}));
		}

		CacheClusterURI() {
			super("accounts", combine('/', new Object[]{"CacheCluster"}));
		}

		CacheClusterURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public CacheClusterURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public CacheCluster GET() throws ResourceException {
			return (CacheCluster) super.GET();
		}

		public CacheCluster[] GETS() throws ResourceException {
			return (CacheCluster[]) super.GETS();
		}

		public CacheCluster[] next() throws ResourceException {
			return (CacheCluster[]) super.next();
		}

		public CacheCluster[] previous() throws ResourceException {
			return (CacheCluster[]) super.previous();
		}

		/**
		 * Wraps the returned URI as a CacheClusterURI carrying this object's auth header.
		 */
		public CacheClusterURI POST(CacheCluster m) throws ResourceException {
			URI uri = super.POST(m);
			return new CacheClusterURI(uri).setAuthHeader(getAuthHeader());
		}

		public CacheClusterURI PUT(CacheCluster m) throws ResourceException {
			URI uri = super.PUT(m);
			return new CacheClusterURI(uri).setAuthHeader(getAuthHeader());
		}

		public CacheClusterURI POSTONPUT(CacheCluster m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new CacheClusterURI(uri).setAuthHeader(getAuthHeader());
		}

		public CacheCluster POSTnGET(CacheCluster m) throws ResourceException {
			return (CacheCluster) super.POSTnGET(m);
		}

		public CacheClusterURI setQueryString(String queryStr) {
			return setQueryString(new CacheClusterURIQueryString(this, queryStr));
		}

		public CacheClusterURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public CacheClusterURI setQueryString(CacheClusterURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public CacheClusterURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new CacheClusterURIQueryString(this));
			}
			return (CacheClusterURIQueryString) super.getQueryString();
		}

		/**
		 * The self link is wrapped without an auth header.
		 */
		public CacheClusterURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new CacheClusterURI(uri);
		}

		/**
		 * Builder for cluster queries.
		 */
		public class CacheClusterURIQueryString extends QueryString {
			CacheClusterURI uri = null;

			public CacheClusterURIQueryString(CacheClusterURI uri) {
				super(uri);
				this.uri = uri;
			}

			public CacheClusterURIQueryString(CacheClusterURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public CacheClusterURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public CacheClusterURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public CacheClusterURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "CacheCluster", cluster_name, "ClusterNode", node_name, "NodeRange" and range_name,
	 * so each range sits under one node of one cluster.
	 */
	public static NodeRangeURI getNodeRangeURI(Object cluster_name, Object node_name, Object range_name) {
		return new NodeRangeURI(cluster_name, node_name, range_name);

	}

	/**
	 * Omitting range_name ends the path at the node's "NodeRange" segment.
	 */
	public static NodeRangeURI getNodeRangeURI(Object cluster_name, Object node_name) {
		return new NodeRangeURI(cluster_name, node_name);

	}

	/**
	 * NodeRange-typed wrapper.
	 */
	public static class NodeRangeURI extends URI {
		NodeRangeURI(Object cluster_name, Object node_name, Object range_name) {
			super("accounts", combine('/', new Object[]{"CacheCluster", cluster_name, "ClusterNode", node_name, "NodeRange", range_name}));
		}

		NodeRangeURI(Object cluster_name, Object node_name) {
			super("accounts", combine('/', new Object[]{"CacheCluster", cluster_name, "ClusterNode", node_name, "NodeRange"}));
		}

		NodeRangeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public NodeRangeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public NodeRange GET() throws ResourceException {
			return (NodeRange) super.GET();
		}

		public NodeRange[] GETS() throws ResourceException {
			return (NodeRange[]) super.GETS();
		}

		public NodeRange[] next() throws ResourceException {
			return (NodeRange[]) super.next();
		}

		public NodeRange[] previous() throws ResourceException {
			return (NodeRange[]) super.previous();
		}

		/**
		 * Wraps the plain result and copies this object's auth header.
		 */
		public NodeRangeURI POST(NodeRange m) throws ResourceException {
			URI uri = super.POST(m);
			return new NodeRangeURI(uri).setAuthHeader(getAuthHeader());
		}

		public NodeRangeURI PUT(NodeRange m) throws ResourceException {
			URI uri = super.PUT(m);
			return new NodeRangeURI(uri).setAuthHeader(getAuthHeader());
		}

		public NodeRangeURI POSTONPUT(NodeRange m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new NodeRangeURI(uri).setAuthHeader(getAuthHeader());
		}

		public NodeRange POSTnGET(NodeRange m) throws ResourceException {
			return (NodeRange) super.POSTnGET(m);
		}

		public NodeRangeURI setQueryString(String queryStr) {
			return setQueryString(new NodeRangeURIQueryString(this, queryStr));
		}

		public NodeRangeURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public NodeRangeURI setQueryString(NodeRangeURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public NodeRangeURIQueryString getQueryString() {
			// Lazily attaches an empty NodeRangeURIQueryString so the cast holds.
			if (!hasQueryString()) {
				setQueryString(new NodeRangeURIQueryString(this));
			}
			return (NodeRangeURIQueryString) super.getQueryString();
		}

		public NodeRangeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new NodeRangeURI(uri);
		}

		/**
		 * Builder tied to one NodeRangeURI.
		 */
		public class NodeRangeURIQueryString extends QueryString {
			NodeRangeURI uri = null;

			public NodeRangeURIQueryString(NodeRangeURI uri) {
				super(uri);
				this.uri = uri;
			}

			public NodeRangeURIQueryString(NodeRangeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public NodeRangeURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public NodeRangeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public NodeRangeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes "CacheCluster", cluster_name, "ClusterNode" and node_name. NodeRangeURI continues
	 * from this prefix.
	 */
	public static ClusterNodeURI getClusterNodeURI(Object cluster_name, Object node_name) {
		return new ClusterNodeURI(cluster_name, node_name);

	}

	/**
	 * Collection form ending at the cluster's "ClusterNode" segment.
	 */
	public static ClusterNodeURI getClusterNodeURI(Object cluster_name) {
		return new ClusterNodeURI(cluster_name);

	}

	/**
	 * ClusterNode-typed wrapper.
	 */
	public static class ClusterNodeURI extends URI {
		ClusterNodeURI(Object cluster_name, Object node_name) {
			super("accounts", combine('/', new Object[]{"CacheCluster", cluster_name, "ClusterNode", node_name}));
		}

		ClusterNodeURI(Object cluster_name) {
			super("accounts", combine('/', new Object[]{"CacheCluster", cluster_name, "ClusterNode"}));
		}

		ClusterNodeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ClusterNodeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public ClusterNode GET() throws ResourceException {
			return (ClusterNode) super.GET();
		}

		public ClusterNode[] GETS() throws ResourceException {
			return (ClusterNode[]) super.GETS();
		}

		public ClusterNode[] next() throws ResourceException {
			return (ClusterNode[]) super.next();
		}

		public ClusterNode[] previous() throws ResourceException {
			return (ClusterNode[]) super.previous();
		}

		/**
		 * The created address is wrapped as a ClusterNodeURI and given this object's auth header.
		 */
		public ClusterNodeURI POST(ClusterNode m) throws ResourceException {
			URI uri = super.POST(m);
			return new ClusterNodeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClusterNodeURI PUT(ClusterNode m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ClusterNodeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClusterNodeURI POSTONPUT(ClusterNode m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ClusterNodeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClusterNode POSTnGET(ClusterNode m) throws ResourceException {
			return (ClusterNode) super.POSTnGET(m);
		}

		public ClusterNodeURI setQueryString(String queryStr) {
			return setQueryString(new ClusterNodeURIQueryString(this, queryStr));
		}

		public ClusterNodeURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());

		}

		public ClusterNodeURI setQueryString(ClusterNodeURIQueryString qs) {
			super.setQueryString(qs);
			return this;

		}

		@Override
		public ClusterNodeURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new ClusterNodeURIQueryString(this));
			}
			return (ClusterNodeURIQueryString) super.getQueryString();
		}

		/**
		 * Returns a ClusterNodeURI for a self link, with no auth header copied.
		 */
		public ClusterNodeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ClusterNodeURI(uri);
		}

		/**
		 * Builder whose build() stores it on its ClusterNodeURI and returns that URI.
		 */
		public class ClusterNodeURIQueryString extends QueryString {
			ClusterNodeURI uri = null;

			public ClusterNodeURIQueryString(ClusterNodeURI uri) {
				super(uri);
				this.uri = uri;
			}

			public ClusterNodeURIQueryString(ClusterNodeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			public ClusterNodeURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ClusterNodeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ClusterNodeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

}
