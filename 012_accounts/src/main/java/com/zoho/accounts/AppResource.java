/*
 * Defines typed client handles for a REST resource tree in the "accounts" context. Each nested URI
 * subclass builds its path by passing '/' and then type segments and keys, in parent-to-child
 * order, to the inherited combine. It then narrows the inherited GET, GETS, next, previous, POST,
 * PUT, POSTONPUT and POSTnGET calls to one AppResourceProto type. POST, PUT and POSTONPUT wrap the
 * plain URI they get back in a new typed handle and put the caller's auth header back on it. Query
 * strings pass through an inner typed class whose build() returns to its owning handle, and the
 * RESOURCE enums name each resource's columns and its logical and SQL tables.
 */
package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Declares no fields of its own, and everything below is static or a static nested class. Callers
 * therefore reach each handle through a factory such as getAppURI and never need an AppResource
 * instance. Every path string built here depends on the inherited combine, and every network call
 * depends on the base URI methods.
 */
public class AppResource extends com.zoho.accounts.base.Accounts
{
    /**
     * Holds one enum per resource. The constants are that resource's column names, and the static
     * table() and sqlname() give its logical and SQL table names, so all three come from a single
     * type. Each table() value is the lower-cased form of the type segment the matching URI class
     * puts in its path. For example, "appsystemrole" goes with the AppSystemRole segment and
     * "noderange" with NodeRange.
     */
    public static  class RESOURCE
    {
        /**
         * Column names for the resource whose URIs start with the "App" segment. values() and
         * ordinal() follow this declaration order, so inserting a constant mid-list shifts the
         * ordinal of every constant after it. APP_ID shares its name with the app_id key that
         * every App-scoped handle below takes first.
         */
        public enum APP
        {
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
            CREATED_TIME,
            SERVICE;

            /**
             * Returns the constant's own Java identifier, so HOME_PAGE.column() gives "HOME_PAGE".
             * The column string is tied to the constant name with no separate mapping, so renaming
             * a constant renames the column it stands for.
             */
            public String column()
            {
                return this.name();
            }

            /**
             * Static, so it belongs to the enum as a whole. APP.table() gives "app" without naming
             * any constant, and the value does not vary by column.
             */
            public static String table()
            {
                return "app";
            }

            /**
             * Passes the context name "accounts", the logical name and the physical name to
             * RESTUtil.checkROTable, and returns whatever that method picks. table() is not called
             * here, so the logical literal is written twice in this enum and both copies have to
             * change together.
             */
            public static String sqlname()
            {
                String table = "app";
				// The physical table name is listed here rather than derived from the logical one.
				// Each enum in RESOURCE carries its own literal in this position.
				String sqltable = "IAMApp";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for an app's configuration entries, which ConfigurationURI reaches under the App
         * and Configuration segments. CONFIG_NAME shares its name with config_name, the key
         * ConfigurationURI puts last in its entity path.
         */
        public enum CONFIGURATION
        {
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

            public static String sqlname()
            {
                String table = "configuration";
				String sqltable = "IAMAppConfiguration";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for system roles defined per app. The UserSystemRoles resource hangs beneath
         * these roles in the URI tree, with system_role_name as its parent key, which shares its
         * name with SYSTEM_ROLE_NAME here.
         */
        public enum APPSYSTEMROLE
        {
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

            public static String sqlname()
            {
                String table = "appsystemrole";
				String sqltable = "IAMAppSystemRole";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for localised app attributes. Their URI path sits two levels below App, under
         * AppLanguages and a language code, so AppI18nURI needs three keys to address one entry
         * while this enum lists only attribute name, value and timestamps.
         */
        public enum APPI18N
        {
            I18N_ATTRIBUTE_NAME,
            I18N_ATTRIBUTE_VALUE,
            MODIFIED_TIME,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appi18n";
            }

            public static String sqlname()
            {
                String table = "appi18n";
				String sqltable = "IAMAppI18n";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for statements kept per app. The constant STATEMENT shares its name with the
         * enum, so STATEMENT.STATEMENT.column() returns "STATEMENT" while STATEMENT.table()
         * returns "statement".
         */
        public enum STATEMENT
        {
            STATEMENT_ID,
            STATEMENT,
            PARAM_METADATA,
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

            public static String sqlname()
            {
                String table = "statement";
				String sqltable = "IAMAppStatement";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for banner properties attached to an app template. None of these columns shares
         * a name with a key of BannerTemplatePropsURI's path, whose last key is template_name.
         */
        public enum BANNERTEMPLATEPROPS
        {
            PRIORITY,
            REGION,
            EXPIRY_TIME,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "bannertemplateprops";
            }

            public static String sqlname()
            {
                String table = "bannertemplateprops";
				String sqltable = "IAMBannerTemplateProps";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Holds a single column, so values() has length one. OPERATION shares its name with
         * operation, the key that ends AppRoleOperationsURI's entity path.
         */
        public enum APPROLEOPERATIONS
        {
            OPERATION;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "approleoperations";
            }

            public static String sqlname()
            {
                String table = "approleoperations";
				String sqltable = "IAMAppRoleOperations";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns linking users to an app system role. ZUID shares its name with zuid, the key
         * that ends UserSystemRolesURI's entity path, and EXPIRY_TIME sits next to the usual two
         * timestamps.
         */
        public enum USERSYSTEMROLES
        {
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

            public static String sqlname()
            {
                String table = "usersystemroles";
				String sqltable = "IAMUserSystemRoles";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for per-app mail types. MailTypesURI keys an entry by mail_type_name, which
         * matches MAIL_TYPE_NAME here by name, and MailSenderURI reuses that key one level deeper.
         */
        public enum MAILTYPES
        {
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

            public static String sqlname()
            {
                String table = "mailtypes";
				String sqltable = "IAMMailTypes";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for app templates. The template_name key of AppTemplateURI also appears as the
         * parent key in the BannerTemplateProps, MailTemplateProps and TempSupportedLang paths, so
         * those three resources all sit under one template in the URI tree.
         */
        public enum APPTEMPLATE
        {
            TEMPLATE_NAME,
            TEMPLATE_TYPE,
            DESCRIPTION,
            TEMPLATE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "apptemplate";
            }

            public static String sqlname()
            {
                String table = "apptemplate";
				String sqltable = "IAMAppTemplate";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for app roles. The physical name IAMAppRole is not a plain form of the logical
         * "role", which shows that SQL names here are listed one by one and cannot be computed
         * from table().
         */
        public enum ROLE
        {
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

            public static String sqlname()
            {
                String table = "role";
				String sqltable = "IAMAppRole";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for descriptions attached to a scope. OPERATION_TYPE shares its name with
         * operation_type, the last key of ScopeDescriptionsURI's entity path. DESCRIPTION also
         * appears in SCOPE, but the two are distinct enum values.
         */
        public enum SCOPEDESCRIPTIONS
        {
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

            public static String sqlname()
            {
                String table = "scopedescriptions";
				String sqltable = "IAMScopeDescriptions";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Has the same column list as APPI18N but is a separate enum. APPI18N.MODIFIED_TIME and
         * APPTEMPLATEI18N.MODIFIED_TIME are therefore distinct values that compare unequal, even
         * though column() returns the same text for both.
         */
        public enum APPTEMPLATEI18N
        {
            I18N_ATTRIBUTE_NAME,
            I18N_ATTRIBUTE_VALUE,
            MODIFIED_TIME,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "apptemplatei18n";
            }

            public static String sqlname()
            {
                String table = "apptemplatei18n";
				String sqltable = "IAMAppTemplateI18n";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Like STATEMENT, holds a constant named after its own enum, so SCOPE.SCOPE.column() is
         * "SCOPE". SCOPE_ID shares its name with the scope_id key that ScopeURI, SubScopesURI and
         * ScopeDescriptionsURI all take after app_id.
         */
        public enum SCOPE
        {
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

            public static String sqlname()
            {
                String table = "scope";
				String sqltable = "IAMScope";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for languages supported by one template. The logical name "tempsupportedlang" is
         * paired with a physical name worded differently, so neither can be computed from the
         * other when one of them changes.
         */
        public enum TEMPSUPPORTEDLANG
        {
            LANGUAGE_CODE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "tempsupportedlang";
            }

            public static String sqlname()
            {
                String table = "tempsupportedlang";
				String sqltable = "IAMTemplateSupportedLang";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for the sender tied to a mail type. MailSenderURI places this resource after
         * MailTypes and a mail_type_name, with no key of its own in the path.
         */
        public enum MAILSENDER
        {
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

            public static String sqlname()
            {
                String table = "mailsender";
				String sqltable = "IAMMailSender";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Same columns as TEMPSUPPORTEDLANG, but for an app rather than a template. LANGUAGE_CODE
         * shares its name with the language_code key that AppLanguagesURI and AppI18nURI put after
         * the AppLanguages segment.
         */
        public enum APPLANGUAGES
        {
            LANGUAGE_CODE,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "applanguages";
            }

            public static String sqlname()
            {
                String table = "applanguages";
				String sqltable = "IAMAppLanguages";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for license attributes of an app. LICENSE_ATTRIBUTE_KEY shares its name with
         * license_attribute_key, the key that ends AppLicenseURI's entity path.
         */
        public enum APPLICENSE
        {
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

            public static String sqlname()
            {
                String table = "applicense";
				String sqltable = "IAMAppLicense";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Lists only SCOPE_ID and CREATED_TIME, the smallest column set here apart from
         * APPROLEOPERATIONS.
         */
        public enum SUBSCOPES
        {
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

            public static String sqlname()
            {
                String table = "subscopes";
				String sqltable = "IAMSubScopes";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for mail properties of an app template. MailTemplatePropsURI reaches them
         * through a path that ends at the MailTemplateProps segment, after template_name.
         */
        public enum MAILTEMPLATEPROPS
        {
            SUBJECT,
            FROM_ADDRESS,
            REPLY_TO_ADDRESS,
            PLAIN_TEXT,
            MODIFIED_TIME,
            CREATED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "mailtemplateprops";
            }

            public static String sqlname()
            {
                String table = "mailtemplateprops";
				String sqltable = "IAMMailTemplateProps";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for the per-app method list. METHOD_ID shares its name with method_id, the key
         * AppAllowedMethodsURI appends after the AppAllowedMethods segment.
         */
        public enum APPALLOWEDMETHODS
        {
            METHOD_ID,
            METHOD_NAME,
            IS_ALLOWED,
            IS_ACL_ENABLED,
            CREATED_TIME,
            MODIFIED_TIME;

            public String column()
            {
                return this.name();
            }

            public static String table()
            {
                return "appallowedmethods";
            }

            public static String sqlname()
            {
                String table = "appallowedmethods";
				String sqltable = "IAMAppAllowedMethods";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for key entries of an app. AppKeyStoreURI keys an entry by label, which matches
         * LABEL here by name.
         */
        public enum APPKEYSTORE
        {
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

            public static String sqlname()
            {
                String table = "appkeystore";
				String sqltable = "IAMAppKeyStore";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for mail connector settings. CONNECTOR_NAME shares its name with the
         * connector_name key of MailDetailsURI, and MAILSENDER also declares a CONNECTOR_NAME of
         * its own as a separate enum value.
         */
        public enum MAILDETAILS
        {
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

            public static String sqlname()
            {
                String table = "maildetails";
				String sqltable = "IAMMailDetails";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * The widest column list among the resources nested under App. ANNOUNCEMENT_ID shares its
         * name with announcement_id, the key AppAnnouncementURI puts last.
         */
        public enum APPANNOUNCEMENT
        {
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

            public static String sqlname()
            {
                String table = "appannouncement";
				String sqltable = "IAMAppAnnouncement";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for operations, a resource that is not nested under App, since OperationURI's
         * path starts at "Operation". Its physical name IAMSystemOperation has a different stem
         * from the logical "operation".
         */
        public enum OPERATION
        {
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

            public static String sqlname()
            {
                String table = "operation";
				String sqltable = "IAMSystemOperation";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Declares no timestamp columns, unlike most enums here. DeploymentConfigURI keys entries
         * by config_name alone at the top level, while this enum also lists DEPLOYMENT_NAME next
         * to CONFIG_NAME.
         */
        public enum DEPLOYMENTCONFIG
        {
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

            public static String sqlname()
            {
                String table = "deploymentconfig";
				String sqltable = "IAMDeploymentConfig";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * The root of the second resource tree in this file, beside App. CacheClusterURI,
         * ClusterNodeURI and NodeRangeURI all begin their paths with the CacheCluster segment, and
         * the two deeper ones follow it with cluster_name.
         */
        public enum CACHECLUSTER
        {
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

            public static String sqlname()
            {
                String table = "cachecluster";
				String sqltable = "IAMCacheCluster";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * START and END are ordinary constants, so column() returns "START" and "END" for them.
         * The physical name IAMClusterRange differs from the logical "noderange".
         */
        public enum NODERANGE
        {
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

            public static String sqlname()
            {
                String table = "noderange";
				String sqltable = "IAMClusterRange";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

        /**
         * Columns for nodes within a cache cluster. ClusterNodeURI addresses a node under
         * CacheCluster, cluster_name and ClusterNode, and node_name there matches NODE_NAME here
         * by name.
         */
        public enum CLUSTERNODE
        {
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

            public static String sqlname()
            {
                String table = "clusternode";
				String sqltable = "IAMClusterNode";
                return RESTUtil.checkROTable("accounts", table, sqltable);
            }
        }

    }

    /**
     * Returns a handle for one app. app_id is typed Object and passed to combine unchanged, so a
     * numeric or string key is accepted, and combine alone decides how it becomes a path segment.
     */
    public static AppURI getAppURI(Object app_id)
    {
        return new AppURI(app_id);
    }

    /**
     * Returns the handle for the App collection itself, whose only segment is "App". Every
     * App-scoped handle below starts its path with this segment followed by an app_id.
     */
    public static AppURI getAppURI()
    {
        return new AppURI();
    }

    /**
     * Handle for the App resource, typed to AppResourceProto.App. Each HTTP-style method calls the
     * inherited URI method and narrows its result, while the auth header, query string and
     * representation live in the base class. Like every handle in this file, it declares no fields
     * of its own.
     */
    public static class AppURI extends URI
    {
        /**
         * Package-private, so code outside this package goes through getAppURI. "accounts" is the
         * context name given to the base class, and combine receives '/' followed by the segments
         * in path order.
         */
        AppURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id));
        }

        /**
         * Collection form with only the App segment. getAppURI() is its only caller in this file.
         */
        AppURI()
        {
            super("accounts", combine('/', "App"));
        }

        /**
         * Rebuilds a typed handle from any base URI, such as the one the base POST returns, or the
         * one the static URI.getInstance returns in getInstance. It copies the unique resource
         * name, the query string and the representation. The auth header is not among them, so
         * each caller that needs one sets it afterwards.
         */
        AppURI(URI uri)
        {
            // The path comes from the source's unique resource name rather than from keys, since
            // no keys are available in this constructor.
            super("accounts", uri.getUniqueResourceName());
            // The cast makes Java choose the setQueryString(QueryString) overload. That overload
            // turns the source's query string into text and parses it into a new AppURIQueryString
            // bound to this handle, instead of sharing the source's object.
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
         * Overrides only to return AppURI instead of the base type, so calls chain, as in
         * getAppURI(id).setAuthHeader(h).GET().
         */
        public AppURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET result to App. If the base returns any other type, the cast throws
         * ClassCastException, which this signature does not declare.
         */
        public AppResourceProto.App GET() throws ResourceException
        {
            return (AppResourceProto.App) super.GET();
        }

        /**
         * Casts the base array to App[]. The cast checks the array's runtime type, so an Object[]
         * whose elements are all App objects would still fail, while an App[] of length zero
         * passes.
         */
        public AppResourceProto.App[] GETS() throws ResourceException
        {
            return (AppResourceProto.App[]) (AppResourceProto.App[]) super.GETS();
        }

        /**
         * Applies the same narrowing as GETS to the base next() result. The runtime type of the
         * returned array has to be App[] for the cast to hold.
         */
        public AppResourceProto.App[] next() throws ResourceException
        {
            return (AppResourceProto.App[]) (AppResourceProto.App[])super.next();
        }

        /**
         * Narrows the result of the base previous(). Like next(), it returns entities rather than
         * a handle, so no auth header step follows.
         */
        public AppResourceProto.App[] previous() throws ResourceException
        {
            return (AppResourceProto.App[]) (AppResourceProto.App[]) super.previous();
        }

        /**
         * Sends m through the base POST, which returns a plain URI. Wrapping that URI keeps the
         * result typed as AppURI, and the header is set because the copy constructor does not
         * carry it over.
         */
        public AppURI POST(AppResourceProto.App m) throws ResourceException
        {
            URI uri = super.POST(m);
            // getAuthHeader() is read when the call returns, so the returned handle gets whatever
            // header this handle holds at that moment.
            return new AppURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppURI PUT(AppResourceProto.App m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * The third write path, wrapped the same way as POST and PUT. What POSTONPUT does on the
         * wire is decided by the base URI, not here.
         */
        public AppURI POSTONPUT(AppResourceProto.App m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Unlike POST, returns the App object cast from the base POSTnGET result rather than a
         * handle. No new handle is made, so there is no auth header to copy.
         */
        public AppResourceProto.App POSTnGET(AppResourceProto.App m) throws ResourceException
        {
            return (AppResourceProto.App) super.POSTnGET(m);
        }

        /**
         * Parses queryStr into a new AppURIQueryString tied to this handle and stores it through
         * the typed overload. The parsing itself happens in the base QueryString constructor.
         */
        public AppURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppURIQueryString(this,queryStr));
        }

        /**
         * Routes a generic query string through its text form, for example one taken from another
         * handle, so the object stored is always this class's typed subclass. Overload resolution
         * sends an actual AppURIQueryString argument to the typed overload instead, because that
         * overload is more specific.
         */
        public AppURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        /**
         * The end point of the three setters and the only one that calls the base setter. Because
         * every setter in this class ends here, getQueryString can cast what it reads back.
         */
        public AppURI setQueryString(AppURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty typed query string when hasQueryString reports none. A caller can
         * therefore write getAppURI().getQueryString().setLimit(0, 20).build() without setting one
         * first.
         */
        public AppURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                // Calls the typed overload, so the base setter receives an AppURIQueryString and
                // the cast on the return line holds for it.
                this.setQueryString( new AppURIQueryString(this));
            }
            return (AppURIQueryString) super.getQueryString();
        }
        /**
         * Turns a URL string into an AppURI through the static URI.getInstance, then retypes it
         * with the copy constructor. Unlike the write methods, it does not set an auth header on
         * the new handle.
         */
        public AppURI getInstance(String selfUrl)
        {
            // The REST context and the switched remote context are passed from this handle, so the
            // parsed handle is built with the same contexts.
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppURI(uri);
        }

        /**
         * A non-static inner class, so besides its explicit uri field it also holds the enclosing
         * AppURI. Code outside an AppURI has to create it as handle.new AppURIQueryString(handle).
         */
        public class AppURIQueryString extends QueryString
        {
            /**
             * The handle that build() returns to. Both constructors set it after the base
             * constructor has run.
             */
            AppURI uri = null;

            /**
             * Used by getQueryString for an empty query string. The base constructor receives the
             * handle first, and the field is assigned after it returns.
             */
            public AppURIQueryString(AppURI uri)
            {
                super(uri);
                this.uri = (AppURI) uri;
            }

            /**
             * Used by setQueryString(String). queryStr goes to the base QueryString constructor,
             * which does the parsing.
             */
            public AppURIQueryString(AppURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppURI) uri;
            }

            /**
             * Stores the window through the base method and returns this typed object, so the
             * chain can continue into setCriteria or build. The meaning of startIndex and
             * noOfResults is defined by the base QueryString.
             */
            public AppURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            /**
             * Stores the criteria through the base method and returns this same object. The
             * criteria and the limit can therefore be set in either order before build().
             */
            public AppURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Attaches this query string to its handle and returns that handle. A chain started at
             * getQueryString thus ends on an AppURI ready for GETS.
             */
            public AppURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Entity form. combine receives "App", app_id, "Configuration" and config_name in that order,
     * so both keys are needed to address one configuration entry.
     */
    public static ConfigurationURI getConfigurationURI(Object app_id, Object config_name)
    {
        return new ConfigurationURI(app_id, config_name);
    }

    /**
     * Collection form for one app's configuration entries. It stops at the Configuration segment
     * and leaves the entry key out.
     */
    public static ConfigurationURI getConfigurationURI(Object app_id)
    {
        return new ConfigurationURI(app_id);
    }

    /**
     * Handle typed to AppResourceProto.App.Configuration, a type nested in App just as the path is
     * nested under App and app_id. Its method set mirrors AppURI line for line.
     */
    public static class ConfigurationURI extends URI
    {
        ConfigurationURI(Object app_id, Object config_name)
        {
            super("accounts", combine( '/', "App", app_id, "Configuration", config_name));
        }

        ConfigurationURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "Configuration"));
        }

        /**
         * Used by POST, PUT, POSTONPUT and getInstance to retype a base URI. It copies the
         * resource name, query string and representation, in that order, after the base
         * constructor has set the "accounts" context.
         */
        ConfigurationURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public ConfigurationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrows the base GET to Configuration. A ClassCastException is the only sign that the
         * base returned some other message type.
         */
        public AppResourceProto.App.Configuration GET() throws ResourceException
        {
            return (AppResourceProto.App.Configuration) super.GET();
        }

        public AppResourceProto.App.Configuration[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Configuration[]) (AppResourceProto.App.Configuration[]) super.GETS();
        }

        public AppResourceProto.App.Configuration[] next() throws ResourceException
        {
            return (AppResourceProto.App.Configuration[]) (AppResourceProto.App.Configuration[])super.next();
        }

        public AppResourceProto.App.Configuration[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Configuration[]) (AppResourceProto.App.Configuration[]) super.previous();
        }

        /**
         * Returns a new ConfigurationURI built around whatever URI the base POST yields, with this
         * handle's auth header set on it. The path of the returned handle comes from that URI, not
         * from this handle's keys.
         */
        public ConfigurationURI POST(AppResourceProto.App.Configuration m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ConfigurationURI PUT(AppResourceProto.App.Configuration m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ConfigurationURI POSTONPUT(AppResourceProto.App.Configuration m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new ConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the Configuration object from the base POSTnGET directly. Use it when the caller
         * wants the stored entity rather than a handle to it.
         */
        public AppResourceProto.App.Configuration POSTnGET(AppResourceProto.App.Configuration m) throws ResourceException
        {
            return (AppResourceProto.App.Configuration) super.POSTnGET(m);
        }

        public ConfigurationURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ConfigurationURIQueryString(this,queryStr));
        }

        public ConfigurationURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public ConfigurationURI setQueryString(ConfigurationURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Returns ConfigurationURIQueryString, so setLimit and setCriteria chain with the specific
         * type. On a handle with no query string, it installs an empty one first.
         */
        public ConfigurationURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new ConfigurationURIQueryString(this));
            }
            return (ConfigurationURIQueryString) super.getQueryString();
        }
        /**
         * Builds a ConfigurationURI from a URL using this handle's REST context and switched
         * remote context. The new handle has no auth header set by this method.
         */
        public ConfigurationURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new ConfigurationURI(uri);
        }

        /**
         * Query string bound to one ConfigurationURI. Its uri field, not the implicit enclosing
         * instance, is what build() returns, and both refer to the same handle when the object is
         * created through the outer methods.
         */
        public class ConfigurationURIQueryString extends QueryString
        {
            ConfigurationURI uri = null;

            public ConfigurationURIQueryString(ConfigurationURI uri)
            {
                super(uri);
                this.uri = (ConfigurationURI) uri;
            }

            public ConfigurationURIQueryString(ConfigurationURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (ConfigurationURI) uri;
            }

            public ConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public ConfigurationURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Hands this query string back to its handle and returns the handle, so a chain ends
             * on a ConfigurationURI.
             */
            public ConfigurationURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Entity form keyed by app_id and system_role_name. The same pair forms the prefix of
     * UserSystemRolesURI's path, so a role and its user assignments share their first four
     * segments.
     */
    public static AppSystemRoleURI getAppSystemRoleURI(Object app_id, Object system_role_name)
    {
        return new AppSystemRoleURI(app_id, system_role_name);
    }

    /**
     * Collection form, ending at the AppSystemRole segment under one app.
     */
    public static AppSystemRoleURI getAppSystemRoleURI(Object app_id)
    {
        return new AppSystemRoleURI(app_id);
    }

    /**
     * Handle for App.AppSystemRole. It parallels AppURI and differs only in its path and in the
     * proto type that results are cast to.
     */
    public static class AppSystemRoleURI extends URI
    {
        AppSystemRoleURI(Object app_id, Object system_role_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppSystemRole", system_role_name));
        }

        AppSystemRoleURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppSystemRole"));
        }

        AppSystemRoleURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppSystemRoleURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppSystemRole GET() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole) super.GET();
        }

        /**
         * The cast target is AppSystemRole[]. A null result passes any reference cast in Java and
         * reaches the caller as null, so callers check for null as well as for an empty array.
         */
        public AppResourceProto.App.AppSystemRole[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole[]) (AppResourceProto.App.AppSystemRole[]) super.GETS();
        }

        public AppResourceProto.App.AppSystemRole[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole[]) (AppResourceProto.App.AppSystemRole[])super.next();
        }

        public AppResourceProto.App.AppSystemRole[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole[]) (AppResourceProto.App.AppSystemRole[]) super.previous();
        }

        /**
         * The base POST's URI is retyped as AppSystemRoleURI and given this handle's header, so
         * the caller can issue GET on it straight away with the same credentials.
         */
        public AppSystemRoleURI POST(AppResourceProto.App.AppSystemRole m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppSystemRoleURI PUT(AppResourceProto.App.AppSystemRole m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Wraps the base POSTONPUT result the same way as POST and PUT: it becomes an
         * AppSystemRoleURI carrying this handle's auth header.
         */
        public AppSystemRoleURI POSTONPUT(AppResourceProto.App.AppSystemRole m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppSystemRoleURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppSystemRole POSTnGET(AppResourceProto.App.AppSystemRole m) throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole) super.POSTnGET(m);
        }

        public AppSystemRoleURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppSystemRoleURIQueryString(this,queryStr));
        }

        public AppSystemRoleURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppSystemRoleURI setQueryString(AppSystemRoleURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily installs an AppSystemRoleURIQueryString, so the return type's methods are always
         * the typed ones for values set through this class.
         */
        public AppSystemRoleURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppSystemRoleURIQueryString(this));
            }
            return (AppSystemRoleURIQueryString) super.getQueryString();
        }
        /**
         * Accepts a full URL, such as a link returned by the service, and resolves it against this
         * handle's two contexts. The result is retyped through the copy constructor, which does
         * not set an auth header.
         */
        public AppSystemRoleURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppSystemRoleURI(uri);
        }

        /**
         * Typed query string for AppSystemRoleURI. setLimit and setCriteria return this class
         * rather than the base QueryString, which keeps build() reachable in a chain.
         */
        public class AppSystemRoleURIQueryString extends QueryString
        {
            AppSystemRoleURI uri = null;

            public AppSystemRoleURIQueryString(AppSystemRoleURI uri)
            {
                super(uri);
                this.uri = (AppSystemRoleURI) uri;
            }

            public AppSystemRoleURIQueryString(AppSystemRoleURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppSystemRoleURI) uri;
            }

            public AppSystemRoleURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppSystemRoleURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppSystemRoleURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Takes three keys in path order: App, app_id, AppLanguages, language_code, AppI18n,
     * i18n_attribute_name, all handed to combine. All three are plain Objects, so the compiler
     * cannot catch keys passed in the wrong order, and a swapped order builds a different path.
     */
    public static AppI18nURI getAppI18nURI(Object app_id, Object language_code, Object i18n_attribute_name)
    {
        return new AppI18nURI(app_id, language_code, i18n_attribute_name);
    }

    /**
     * Collection form under one language of one app. i18n_attribute_name is left out, so the path
     * ends at the AppI18n segment.
     */
    public static AppI18nURI getAppI18nURI(Object app_id, Object language_code)
    {
        return new AppI18nURI(app_id, language_code);
    }

    /**
     * Handle typed to App.AppLanguages.AppI18n. The proto nesting follows the three-level path.
     */
    public static class AppI18nURI extends URI
    {
        AppI18nURI(Object app_id, Object language_code, Object i18n_attribute_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppLanguages", language_code, "AppI18n", i18n_attribute_name));
        }

        AppI18nURI(Object app_id, Object language_code)
        {
            super("accounts", combine( '/', "App", app_id, "AppLanguages", language_code, "AppI18n"));
        }

        /**
         * Copy constructor shared by the write methods and getInstance. Because it takes the path
         * from the source URI, the handle it returns need not match the keys this handle was built
         * with.
         */
        AppI18nURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppI18nURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET result to AppI18n. The cast checks only the Java type, not which
         * language or attribute the object belongs to.
         */
        public AppResourceProto.App.AppLanguages.AppI18n GET() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages.AppI18n) super.GET();
        }

        public AppResourceProto.App.AppLanguages.AppI18n[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages.AppI18n[]) (AppResourceProto.App.AppLanguages.AppI18n[]) super.GETS();
        }

        public AppResourceProto.App.AppLanguages.AppI18n[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages.AppI18n[]) (AppResourceProto.App.AppLanguages.AppI18n[])super.next();
        }

        public AppResourceProto.App.AppLanguages.AppI18n[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages.AppI18n[]) (AppResourceProto.App.AppLanguages.AppI18n[]) super.previous();
        }

        /**
         * Posts an AppI18n and returns an AppI18nURI around the base result, with the header
         * copied from this handle.
         */
        public AppI18nURI POST(AppResourceProto.App.AppLanguages.AppI18n m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppI18nURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppI18nURI PUT(AppResourceProto.App.AppLanguages.AppI18n m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppI18nURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppI18nURI POSTONPUT(AppResourceProto.App.AppLanguages.AppI18n m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppI18nURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppLanguages.AppI18n POSTnGET(AppResourceProto.App.AppLanguages.AppI18n m) throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages.AppI18n) super.POSTnGET(m);
        }

        public AppI18nURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppI18nURIQueryString(this,queryStr));
        }

        public AppI18nURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        /**
         * Only this overload calls the base setter. The String overload reaches it after parsing,
         * and the QueryString overload reaches it after converting to text and parsing.
         */
        public AppI18nURI setQueryString(AppI18nURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public AppI18nURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppI18nURIQueryString(this));
            }
            return (AppI18nURIQueryString) super.getQueryString();
        }
        public AppI18nURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppI18nURI(uri);
        }

        public class AppI18nURIQueryString extends QueryString
        {
            AppI18nURI uri = null;

            public AppI18nURIQueryString(AppI18nURI uri)
            {
                super(uri);
                this.uri = (AppI18nURI) uri;
            }

            public AppI18nURIQueryString(AppI18nURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppI18nURI) uri;
            }

            public AppI18nURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            /**
             * Adds a Criteria filter to the same query string and returns it, as in
             * getAppI18nURI(a, l).getQueryString().setCriteria(c).setLimit(0, 10).build().GETS().
             */
            public AppI18nURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppI18nURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Entity form, with App, app_id, Statement and statement_id as the segments passed to combine.
     */
    public static StatementURI getStatementURI(Object app_id, Object statement_id)
    {
        return new StatementURI(app_id, statement_id);
    }

    /**
     * Collection form for statements of one app, ending at the Statement segment.
     */
    public static StatementURI getStatementURI(Object app_id)
    {
        return new StatementURI(app_id);
    }

    /**
     * Handle for App.Statement. Like each handle here it has no fields of its own, so path, header
     * and query state all sit in the base URI.
     */
    public static class StatementURI extends URI
    {
        StatementURI(Object app_id, Object statement_id)
        {
            super("accounts", combine( '/', "App", app_id, "Statement", statement_id));
        }

        StatementURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "Statement"));
        }

        StatementURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public StatementURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.Statement GET() throws ResourceException
        {
            return (AppResourceProto.App.Statement) super.GET();
        }

        /**
         * Narrows the base GETS result to Statement[], the array form of the type GET returns.
         */
        public AppResourceProto.App.Statement[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Statement[]) (AppResourceProto.App.Statement[]) super.GETS();
        }

        public AppResourceProto.App.Statement[] next() throws ResourceException
        {
            return (AppResourceProto.App.Statement[]) (AppResourceProto.App.Statement[])super.next();
        }

        public AppResourceProto.App.Statement[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Statement[]) (AppResourceProto.App.Statement[]) super.previous();
        }

        /**
         * The returned handle's path comes from the base POST's result through
         * getUniqueResourceName, not from this handle's statement_id.
         */
        public StatementURI POST(AppResourceProto.App.Statement m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new StatementURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * PUT is wrapped like POST: a fresh StatementURI is made and this handle's header is set
         * on it before it is returned.
         */
        public StatementURI PUT(AppResourceProto.App.Statement m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new StatementURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public StatementURI POSTONPUT(AppResourceProto.App.Statement m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new StatementURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.Statement POSTnGET(AppResourceProto.App.Statement m) throws ResourceException
        {
            return (AppResourceProto.App.Statement) super.POSTnGET(m);
        }

        public StatementURI setQueryString(String queryStr)
        {
            return this.setQueryString(new StatementURIQueryString(this,queryStr));
        }

        public StatementURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public StatementURI setQueryString(StatementURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public StatementURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new StatementURIQueryString(this));
            }
            return (StatementURIQueryString) super.getQueryString();
        }
        /**
         * Makes a StatementURI from a URL string with this handle's REST and switched remote
         * contexts. No auth header is copied here.
         */
        public StatementURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new StatementURI(uri);
        }

        public class StatementURIQueryString extends QueryString
        {
            StatementURI uri = null;

            public StatementURIQueryString(StatementURI uri)
            {
                super(uri);
                this.uri = (StatementURI) uri;
            }

            public StatementURIQueryString(StatementURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (StatementURI) uri;
            }

            public StatementURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public StatementURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Attaches this query string to its StatementURI and hands that handle back. If
             * getQueryString already stored this object, build() stores the same object again.
             */
            public StatementURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Takes app_id and template_name only. The path App, app_id, AppTemplate, template_name,
     * BannerTemplateProps has no key after its type segment, so each template yields one such
     * path.
     */
    public static BannerTemplatePropsURI getBannerTemplatePropsURI(Object app_id, Object template_name)
    {
        return new BannerTemplatePropsURI(app_id, template_name);
    }

    private static BannerTemplatePropsURI getBannerTemplatePropsURI(int app_id)
    {
        return new BannerTemplatePropsURI(app_id);
    }

    /**
     * Handle for App.AppTemplate.BannerTemplateProps, nested in AppTemplate in both the proto type
     * and the path.
     */
    public static class BannerTemplatePropsURI extends URI
    {
        BannerTemplatePropsURI(Object app_id, Object template_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name, "BannerTemplateProps"));
        }

        private BannerTemplatePropsURI(int app_id)
        {
            super("accounts", null);
        }

        /**
         * Copy constructor used by this handle's write methods and by getInstance. It is the only
         * route by which a base URI becomes a BannerTemplatePropsURI.
         */
        BannerTemplatePropsURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public BannerTemplatePropsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppTemplate.BannerTemplateProps GET() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.BannerTemplateProps) super.GET();
        }

        /**
         * Casts the base GETS array to BannerTemplateProps[]. An array of any other runtime type
         * makes the cast throw.
         */
        public AppResourceProto.App.AppTemplate.BannerTemplateProps[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.BannerTemplateProps[]) (AppResourceProto.App.AppTemplate.BannerTemplateProps[]) super.GETS();
        }

        public AppResourceProto.App.AppTemplate.BannerTemplateProps[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.BannerTemplateProps[]) (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.next();
        }

        public AppResourceProto.App.AppTemplate.BannerTemplateProps[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.BannerTemplateProps[]) (AppResourceProto.App.AppTemplate.BannerTemplateProps[]) super.previous();
        }

        /**
         * Returns a BannerTemplatePropsURI around the base POST result and reattaches this
         * handle's auth header to it.
         */
        public BannerTemplatePropsURI POST(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new BannerTemplatePropsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public BannerTemplatePropsURI PUT(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new BannerTemplatePropsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public BannerTemplatePropsURI POSTONPUT(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new BannerTemplatePropsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the posted-and-read BannerTemplateProps itself, cast from the base POSTnGET.
         */
        public AppResourceProto.App.AppTemplate.BannerTemplateProps POSTnGET(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.BannerTemplateProps) super.POSTnGET(m);
        }

        public BannerTemplatePropsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new BannerTemplatePropsURIQueryString(this,queryStr));
        }

        public BannerTemplatePropsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public BannerTemplatePropsURI setQueryString(BannerTemplatePropsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Installs an empty BannerTemplatePropsURIQueryString on first use. That is what makes the
         * cast on the return line hold for a handle whose query string was never set.
         */
        public BannerTemplatePropsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new BannerTemplatePropsURIQueryString(this));
            }
            return (BannerTemplatePropsURIQueryString) super.getQueryString();
        }
        public BannerTemplatePropsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new BannerTemplatePropsURI(uri);
        }

        /**
         * Typed query string for BannerTemplatePropsURI. It keeps the owning handle in its uri
         * field so that build() can return it without a cast.
         */
        public class BannerTemplatePropsURIQueryString extends QueryString
        {
            BannerTemplatePropsURI uri = null;

            public BannerTemplatePropsURIQueryString(BannerTemplatePropsURI uri)
            {
                super(uri);
                this.uri = (BannerTemplatePropsURI) uri;
            }

            public BannerTemplatePropsURIQueryString(BannerTemplatePropsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (BannerTemplatePropsURI) uri;
            }

            public BannerTemplatePropsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public BannerTemplatePropsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public BannerTemplatePropsURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, Role, role_name, AppRoleOperations, operation. The first four parts equal
     * RoleURI's entity path for the same app and role.
     */
    public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_id, Object role_name, Object operation)
    {
        return new AppRoleOperationsURI(app_id, role_name, operation);
    }

    /**
     * Collection form, ending at the AppRoleOperations segment for one role of one app.
     */
    public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_id, Object role_name)
    {
        return new AppRoleOperationsURI(app_id, role_name);
    }

    /**
     * Handle for App.Role.AppRoleOperations. Results are cast to that nested proto type, which
     * mirrors the Role-under-App path.
     */
    public static class AppRoleOperationsURI extends URI
    {
        AppRoleOperationsURI(Object app_id, Object role_name, Object operation)
        {
            super("accounts", combine( '/', "App", app_id, "Role", role_name, "AppRoleOperations", operation));
        }

        AppRoleOperationsURI(Object app_id, Object role_name)
        {
            super("accounts", combine( '/', "App", app_id, "Role", role_name, "AppRoleOperations"));
        }

        AppRoleOperationsURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppRoleOperationsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Narrows the base GET to AppRoleOperations.
         */
        public AppResourceProto.App.Role.AppRoleOperations GET() throws ResourceException
        {
            return (AppResourceProto.App.Role.AppRoleOperations) super.GET();
        }

        public AppResourceProto.App.Role.AppRoleOperations[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Role.AppRoleOperations[]) (AppResourceProto.App.Role.AppRoleOperations[]) super.GETS();
        }

        public AppResourceProto.App.Role.AppRoleOperations[] next() throws ResourceException
        {
            return (AppResourceProto.App.Role.AppRoleOperations[]) (AppResourceProto.App.Role.AppRoleOperations[])super.next();
        }

        public AppResourceProto.App.Role.AppRoleOperations[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Role.AppRoleOperations[]) (AppResourceProto.App.Role.AppRoleOperations[]) super.previous();
        }

        /**
         * Wraps the URI returned by the base POST in an AppRoleOperationsURI carrying this
         * handle's auth header.
         */
        public AppRoleOperationsURI POST(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppRoleOperationsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppRoleOperationsURI PUT(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppRoleOperationsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppRoleOperationsURI POSTONPUT(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppRoleOperationsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.Role.AppRoleOperations POSTnGET(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
        {
            return (AppResourceProto.App.Role.AppRoleOperations) super.POSTnGET(m);
        }

        /**
         * Parses the text into a typed query string owned by this handle, for example a string
         * copied from another handle's query string. The parsing itself happens in the base
         * QueryString constructor.
         */
        public AppRoleOperationsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppRoleOperationsURIQueryString(this,queryStr));
        }

        public AppRoleOperationsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppRoleOperationsURI setQueryString(AppRoleOperationsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public AppRoleOperationsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppRoleOperationsURIQueryString(this));
            }
            return (AppRoleOperationsURIQueryString) super.getQueryString();
        }
        public AppRoleOperationsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppRoleOperationsURI(uri);
        }

        /**
         * Keeps its handle in a field typed AppRoleOperationsURI, so build() returns the specific
         * type without a cast.
         */
        public class AppRoleOperationsURIQueryString extends QueryString
        {
            AppRoleOperationsURI uri = null;

            public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri)
            {
                super(uri);
                this.uri = (AppRoleOperationsURI) uri;
            }

            public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppRoleOperationsURI) uri;
            }

            public AppRoleOperationsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppRoleOperationsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppRoleOperationsURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Takes three keys: App, app_id, AppSystemRole, system_role_name, UserSystemRoles, zuid. The
     * prefix up to system_role_name is AppSystemRoleURI's entity path.
     */
    public static UserSystemRolesURI getUserSystemRolesURI(Object app_id, Object system_role_name, Object zuid)
    {
        return new UserSystemRolesURI(app_id, system_role_name, zuid);
    }

    /**
     * Collection form, ending at UserSystemRoles under one system role of one app.
     */
    public static UserSystemRolesURI getUserSystemRolesURI(Object app_id, Object system_role_name)
    {
        return new UserSystemRolesURI(app_id, system_role_name);
    }

    /**
     * Handle for App.AppSystemRole.UserSystemRoles. Its method set is the same as the other
     * handles, with results narrowed to that nested type.
     */
    public static class UserSystemRolesURI extends URI
    {
        UserSystemRolesURI(Object app_id, Object system_role_name, Object zuid)
        {
            super("accounts", combine( '/', "App", app_id, "AppSystemRole", system_role_name, "UserSystemRoles", zuid));
        }

        UserSystemRolesURI(Object app_id, Object system_role_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppSystemRole", system_role_name, "UserSystemRoles"));
        }

        UserSystemRolesURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public UserSystemRolesURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppSystemRole.UserSystemRoles GET() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole.UserSystemRoles) super.GET();
        }

        /**
         * Casts the base array to UserSystemRoles[]. A null array passes the cast unchanged.
         */
        public AppResourceProto.App.AppSystemRole.UserSystemRoles[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole.UserSystemRoles[]) (AppResourceProto.App.AppSystemRole.UserSystemRoles[]) super.GETS();
        }

        public AppResourceProto.App.AppSystemRole.UserSystemRoles[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole.UserSystemRoles[]) (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.next();
        }

        public AppResourceProto.App.AppSystemRole.UserSystemRoles[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole.UserSystemRoles[]) (AppResourceProto.App.AppSystemRole.UserSystemRoles[]) super.previous();
        }

        /**
         * Returns a UserSystemRolesURI built from the base POST result, with the header this
         * handle holds at the time of return.
         */
        public UserSystemRolesURI POST(AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserSystemRolesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserSystemRolesURI PUT(AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserSystemRolesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserSystemRolesURI POSTONPUT(AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserSystemRolesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the UserSystemRoles object built from the base POSTnGET result. No handle is
         * produced, so there is no auth header to copy.
         */
        public AppResourceProto.App.AppSystemRole.UserSystemRoles POSTnGET(AppResourceProto.App.AppSystemRole.UserSystemRoles m) throws ResourceException
        {
            return (AppResourceProto.App.AppSystemRole.UserSystemRoles) super.POSTnGET(m);
        }

        public UserSystemRolesURI setQueryString(String queryStr)
        {
            return this.setQueryString(new UserSystemRolesURIQueryString(this,queryStr));
        }

        public UserSystemRolesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public UserSystemRolesURI setQueryString(UserSystemRolesURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public UserSystemRolesURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new UserSystemRolesURIQueryString(this));
            }
            return (UserSystemRolesURIQueryString) super.getQueryString();
        }
        /**
         * Resolves a URL string with this handle's two contexts and retypes the result. The new
         * handle has no header set by this method.
         */
        public UserSystemRolesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new UserSystemRolesURI(uri);
        }

        public class UserSystemRolesURIQueryString extends QueryString
        {
            UserSystemRolesURI uri = null;

            public UserSystemRolesURIQueryString(UserSystemRolesURI uri)
            {
                super(uri);
                this.uri = (UserSystemRolesURI) uri;
            }

            public UserSystemRolesURIQueryString(UserSystemRolesURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (UserSystemRolesURI) uri;
            }

            public UserSystemRolesURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public UserSystemRolesURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public UserSystemRolesURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, MailTypes, mail_type_name. MailSenderURI reuses the same two keys and adds
     * its own segment after them.
     */
    public static MailTypesURI getMailTypesURI(Object app_id, Object mail_type_name)
    {
        return new MailTypesURI(app_id, mail_type_name);
    }

    /**
     * Collection form for mail types of one app, ending at the MailTypes segment.
     */
    public static MailTypesURI getMailTypesURI(Object app_id)
    {
        return new MailTypesURI(app_id);
    }

    /**
     * Handle for App.MailTypes. Its results are narrowed to that type, or to arrays of it for
     * GETS, next and previous.
     */
    public static class MailTypesURI extends URI
    {
        MailTypesURI(Object app_id, Object mail_type_name)
        {
            super("accounts", combine( '/', "App", app_id, "MailTypes", mail_type_name));
        }

        MailTypesURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "MailTypes"));
        }

        MailTypesURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public MailTypesURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.MailTypes GET() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes) super.GET();
        }

        public AppResourceProto.App.MailTypes[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes[]) (AppResourceProto.App.MailTypes[]) super.GETS();
        }

        public AppResourceProto.App.MailTypes[] next() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes[]) (AppResourceProto.App.MailTypes[])super.next();
        }

        public AppResourceProto.App.MailTypes[] previous() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes[]) (AppResourceProto.App.MailTypes[]) super.previous();
        }

        public MailTypesURI POST(AppResourceProto.App.MailTypes m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * PUT also returns a handle, wrapped like POST. The header is read from this handle when
         * the call returns.
         */
        public MailTypesURI PUT(AppResourceProto.App.MailTypes m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailTypesURI POSTONPUT(AppResourceProto.App.MailTypes m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the MailTypes entity from the base POSTnGET rather than a handle.
         */
        public AppResourceProto.App.MailTypes POSTnGET(AppResourceProto.App.MailTypes m) throws ResourceException
        {
            return (AppResourceProto.App.MailTypes) super.POSTnGET(m);
        }

        public MailTypesURI setQueryString(String queryStr)
        {
            return this.setQueryString(new MailTypesURIQueryString(this,queryStr));
        }

        public MailTypesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public MailTypesURI setQueryString(MailTypesURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Returns the typed query string, creating an empty one first if hasQueryString reports
         * none.
         */
        public MailTypesURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new MailTypesURIQueryString(this));
            }
            return (MailTypesURIQueryString) super.getQueryString();
        }
        public MailTypesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new MailTypesURI(uri);
        }

        /**
         * Typed query string for MailTypesURI. build() stores it on that handle and returns the
         * handle.
         */
        public class MailTypesURIQueryString extends QueryString
        {
            MailTypesURI uri = null;

            public MailTypesURIQueryString(MailTypesURI uri)
            {
                super(uri);
                this.uri = (MailTypesURI) uri;
            }

            public MailTypesURIQueryString(MailTypesURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (MailTypesURI) uri;
            }

            public MailTypesURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public MailTypesURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public MailTypesURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppTemplate, template_name. This pair is the prefix for the
     * BannerTemplateProps, MailTemplateProps, TempSupportedLang and AppTemplateI18n paths.
     */
    public static AppTemplateURI getAppTemplateURI(Object app_id, Object template_name)
    {
        return new AppTemplateURI(app_id, template_name);
    }

    /**
     * Collection form for templates of one app, ending at the AppTemplate segment.
     */
    public static AppTemplateURI getAppTemplateURI(Object app_id)
    {
        return new AppTemplateURI(app_id);
    }

    /**
     * Handle for App.AppTemplate. The proto types for banner props, mail props and supported
     * languages are nested inside this one.
     */
    public static class AppTemplateURI extends URI
    {
        AppTemplateURI(Object app_id, Object template_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name));
        }

        AppTemplateURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate"));
        }

        AppTemplateURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppTemplateURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppTemplate GET() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate) super.GET();
        }

        public AppResourceProto.App.AppTemplate[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate[]) (AppResourceProto.App.AppTemplate[]) super.GETS();
        }

        public AppResourceProto.App.AppTemplate[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate[]) (AppResourceProto.App.AppTemplate[])super.next();
        }

        public AppResourceProto.App.AppTemplate[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate[]) (AppResourceProto.App.AppTemplate[]) super.previous();
        }

        /**
         * Posts an AppTemplate and returns an AppTemplateURI around the base result, with this
         * handle's header reattached.
         */
        public AppTemplateURI POST(AppResourceProto.App.AppTemplate m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppTemplateURI PUT(AppResourceProto.App.AppTemplate m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppTemplateURI POSTONPUT(AppResourceProto.App.AppTemplate m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppTemplate POSTnGET(AppResourceProto.App.AppTemplate m) throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate) super.POSTnGET(m);
        }

        /**
         * Builds an AppTemplateURIQueryString from text and stores it. Calling it with a new
         * string replaces the stored object with a freshly parsed one.
         */
        public AppTemplateURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppTemplateURIQueryString(this,queryStr));
        }

        public AppTemplateURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppTemplateURI setQueryString(AppTemplateURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Installs an empty typed query string when none exists, so the cast on the return line
         * holds.
         */
        public AppTemplateURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppTemplateURIQueryString(this));
            }
            return (AppTemplateURIQueryString) super.getQueryString();
        }
        public AppTemplateURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppTemplateURI(uri);
        }

        public class AppTemplateURIQueryString extends QueryString
        {
            AppTemplateURI uri = null;

            public AppTemplateURIQueryString(AppTemplateURI uri)
            {
                super(uri);
                this.uri = (AppTemplateURI) uri;
            }

            public AppTemplateURIQueryString(AppTemplateURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppTemplateURI) uri;
            }

            /**
             * Forwards the paging window to the base QueryString and returns this typed object for
             * further chaining.
             */
            public AppTemplateURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppTemplateURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppTemplateURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, Role, role_name. AppRoleOperationsURI extends this path with its own
     * segment and key.
     */
    public static RoleURI getRoleURI(Object app_id, Object role_name)
    {
        return new RoleURI(app_id, role_name);
    }

    /**
     * Collection form for roles of one app, ending at the Role segment.
     */
    public static RoleURI getRoleURI(Object app_id)
    {
        return new RoleURI(app_id);
    }

    /**
     * Handle for App.Role. It shares its structure with the other handles and differs in path and
     * proto type only.
     */
    public static class RoleURI extends URI
    {
        RoleURI(Object app_id, Object role_name)
        {
            super("accounts", combine( '/', "App", app_id, "Role", role_name));
        }

        RoleURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "Role"));
        }

        RoleURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public RoleURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET to Role. The cast does not check that the role belongs to the app in
         * this handle's path.
         */
        public AppResourceProto.App.Role GET() throws ResourceException
        {
            return (AppResourceProto.App.Role) super.GET();
        }

        public AppResourceProto.App.Role[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Role[]) (AppResourceProto.App.Role[]) super.GETS();
        }

        public AppResourceProto.App.Role[] next() throws ResourceException
        {
            return (AppResourceProto.App.Role[]) (AppResourceProto.App.Role[])super.next();
        }

        public AppResourceProto.App.Role[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Role[]) (AppResourceProto.App.Role[]) super.previous();
        }

        /**
         * Retypes the base POST result as a RoleURI and sets this handle's auth header on it.
         */
        public RoleURI POST(AppResourceProto.App.Role m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public RoleURI PUT(AppResourceProto.App.Role m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public RoleURI POSTONPUT(AppResourceProto.App.Role m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.Role POSTnGET(AppResourceProto.App.Role m) throws ResourceException
        {
            return (AppResourceProto.App.Role) super.POSTnGET(m);
        }

        public RoleURI setQueryString(String queryStr)
        {
            return this.setQueryString(new RoleURIQueryString(this,queryStr));
        }

        public RoleURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public RoleURI setQueryString(RoleURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public RoleURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new RoleURIQueryString(this));
            }
            return (RoleURIQueryString) super.getQueryString();
        }
        /**
         * Creates a RoleURI from a URL using this handle's REST and switched remote contexts. No
         * header is set by this method.
         */
        public RoleURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new RoleURI(uri);
        }

        /**
         * Typed query string for RoleURI, holding the owning handle in its uri field.
         */
        public class RoleURIQueryString extends QueryString
        {
            RoleURI uri = null;

            public RoleURIQueryString(RoleURI uri)
            {
                super(uri);
                this.uri = (RoleURI) uri;
            }

            public RoleURIQueryString(RoleURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (RoleURI) uri;
            }

            public RoleURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public RoleURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public RoleURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, Scope, scope_id, ScopeDescriptions, operation_type. The first four parts
     * equal ScopeURI's entity path.
     */
    public static ScopeDescriptionsURI getScopeDescriptionsURI(Object app_id, Object scope_id, Object operation_type)
    {
        return new ScopeDescriptionsURI(app_id, scope_id, operation_type);
    }

    /**
     * Collection form, ending at ScopeDescriptions for one scope of one app.
     */
    public static ScopeDescriptionsURI getScopeDescriptionsURI(Object app_id, Object scope_id)
    {
        return new ScopeDescriptionsURI(app_id, scope_id);
    }

    /**
     * Handle for App.Scope.ScopeDescriptions, a type nested in Scope as its path is nested under a
     * scope_id.
     */
    public static class ScopeDescriptionsURI extends URI
    {
        ScopeDescriptionsURI(Object app_id, Object scope_id, Object operation_type)
        {
            super("accounts", combine( '/', "App", app_id, "Scope", scope_id, "ScopeDescriptions", operation_type));
        }

        ScopeDescriptionsURI(Object app_id, Object scope_id)
        {
            super("accounts", combine( '/', "App", app_id, "Scope", scope_id, "ScopeDescriptions"));
        }

        ScopeDescriptionsURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public ScopeDescriptionsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.Scope.ScopeDescriptions GET() throws ResourceException
        {
            return (AppResourceProto.App.Scope.ScopeDescriptions) super.GET();
        }

        public AppResourceProto.App.Scope.ScopeDescriptions[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Scope.ScopeDescriptions[]) (AppResourceProto.App.Scope.ScopeDescriptions[]) super.GETS();
        }

        public AppResourceProto.App.Scope.ScopeDescriptions[] next() throws ResourceException
        {
            return (AppResourceProto.App.Scope.ScopeDescriptions[]) (AppResourceProto.App.Scope.ScopeDescriptions[])super.next();
        }

        public AppResourceProto.App.Scope.ScopeDescriptions[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Scope.ScopeDescriptions[]) (AppResourceProto.App.Scope.ScopeDescriptions[]) super.previous();
        }

        /**
         * Returns a ScopeDescriptionsURI around the base POST result, with this handle's header
         * set on it.
         */
        public ScopeDescriptionsURI POST(AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new ScopeDescriptionsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ScopeDescriptionsURI PUT(AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new ScopeDescriptionsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ScopeDescriptionsURI POSTONPUT(AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new ScopeDescriptionsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the ScopeDescriptions object from the base POSTnGET rather than a handle.
         */
        public AppResourceProto.App.Scope.ScopeDescriptions POSTnGET(AppResourceProto.App.Scope.ScopeDescriptions m) throws ResourceException
        {
            return (AppResourceProto.App.Scope.ScopeDescriptions) super.POSTnGET(m);
        }

        public ScopeDescriptionsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ScopeDescriptionsURIQueryString(this,queryStr));
        }

        public ScopeDescriptionsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public ScopeDescriptionsURI setQueryString(ScopeDescriptionsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public ScopeDescriptionsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new ScopeDescriptionsURIQueryString(this));
            }
            return (ScopeDescriptionsURIQueryString) super.getQueryString();
        }
        public ScopeDescriptionsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new ScopeDescriptionsURI(uri);
        }

        /**
         * Typed query string for ScopeDescriptionsURI. setLimit and setCriteria return it, so
         * build() stays reachable in a chain.
         */
        public class ScopeDescriptionsURIQueryString extends QueryString
        {
            ScopeDescriptionsURI uri = null;

            public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri)
            {
                super(uri);
                this.uri = (ScopeDescriptionsURI) uri;
            }

            public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (ScopeDescriptionsURI) uri;
            }

            public ScopeDescriptionsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public ScopeDescriptionsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public ScopeDescriptionsURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * The deepest path in this file, taking four keys: App, app_id, AppTemplate, template_name,
     * TempSupportedLang, language_code, AppTemplateI18n, i18n_attribute_name. The first six
     * segments equal TempSupportedLangURI's entity path.
     */
    public static AppTemplateI18nURI getAppTemplateI18nURI(Object app_id, Object template_name, Object language_code, Object i18n_attribute_name)
    {
        return new AppTemplateI18nURI(app_id, template_name, language_code, i18n_attribute_name);
    }

    /**
     * Collection form, ending at AppTemplateI18n under one language of one template of one app.
     */
    public static AppTemplateI18nURI getAppTemplateI18nURI(Object app_id, Object template_name, Object language_code)
    {
        return new AppTemplateI18nURI(app_id, template_name, language_code);
    }

    /**
     * Handle for App.AppTemplate.TempSupportedLang.AppTemplateI18n, the most deeply nested proto
     * type used here.
     */
    public static class AppTemplateI18nURI extends URI
    {
        AppTemplateI18nURI(Object app_id, Object template_name, Object language_code, Object i18n_attribute_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name, "TempSupportedLang", language_code, "AppTemplateI18n", i18n_attribute_name));
        }

        AppTemplateI18nURI(Object app_id, Object template_name, Object language_code)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name, "TempSupportedLang", language_code, "AppTemplateI18n"));
        }

        AppTemplateI18nURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppTemplateI18nURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Casts the base GET to AppTemplateI18n. The cast checks only the Java type, not which
         * template or language the entry belongs to.
         */
        public AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n GET() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n) super.GET();
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[]) (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[]) super.GETS();
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[]) (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[])super.next();
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[]) (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n[]) super.previous();
        }

        /**
         * Retypes the base POST result as an AppTemplateI18nURI, with this handle's auth header
         * reattached.
         */
        public AppTemplateI18nURI POST(AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppTemplateI18nURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppTemplateI18nURI PUT(AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppTemplateI18nURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppTemplateI18nURI POSTONPUT(AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppTemplateI18nURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n POSTnGET(AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n m) throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang.AppTemplateI18n) super.POSTnGET(m);
        }

        public AppTemplateI18nURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppTemplateI18nURIQueryString(this,queryStr));
        }

        public AppTemplateI18nURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppTemplateI18nURI setQueryString(AppTemplateI18nURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Returns the typed query string, installing an empty one first when hasQueryString
         * reports none.
         */
        public AppTemplateI18nURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppTemplateI18nURIQueryString(this));
            }
            return (AppTemplateI18nURIQueryString) super.getQueryString();
        }
        public AppTemplateI18nURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppTemplateI18nURI(uri);
        }

        /**
         * Typed query string for AppTemplateI18nURI. build() hands it back to that handle.
         */
        public class AppTemplateI18nURIQueryString extends QueryString
        {
            AppTemplateI18nURI uri = null;

            public AppTemplateI18nURIQueryString(AppTemplateI18nURI uri)
            {
                super(uri);
                this.uri = (AppTemplateI18nURI) uri;
            }

            public AppTemplateI18nURIQueryString(AppTemplateI18nURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppTemplateI18nURI) uri;
            }

            public AppTemplateI18nURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppTemplateI18nURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppTemplateI18nURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, Scope, scope_id. SubScopesURI and ScopeDescriptionsURI both extend this
     * path for the same app and scope.
     */
    public static ScopeURI getScopeURI(Object app_id, Object scope_id)
    {
        return new ScopeURI(app_id, scope_id);
    }

    /**
     * Collection form for scopes of one app, ending at the Scope segment.
     */
    public static ScopeURI getScopeURI(Object app_id)
    {
        return new ScopeURI(app_id);
    }

    /**
     * Handle for App.Scope. The proto types for sub-scopes and scope descriptions are nested
     * inside this one.
     */
    public static class ScopeURI extends URI
    {
        ScopeURI(Object app_id, Object scope_id)
        {
            super("accounts", combine( '/', "App", app_id, "Scope", scope_id));
        }

        ScopeURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "Scope"));
        }

        ScopeURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public ScopeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.Scope GET() throws ResourceException
        {
            return (AppResourceProto.App.Scope) super.GET();
        }

        public AppResourceProto.App.Scope[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Scope[]) (AppResourceProto.App.Scope[]) super.GETS();
        }

        public AppResourceProto.App.Scope[] next() throws ResourceException
        {
            return (AppResourceProto.App.Scope[]) (AppResourceProto.App.Scope[])super.next();
        }

        public AppResourceProto.App.Scope[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Scope[]) (AppResourceProto.App.Scope[]) super.previous();
        }

        /**
         * Wraps the base POST result in a ScopeURI and sets this handle's header on it.
         */
        public ScopeURI POST(AppResourceProto.App.Scope m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new ScopeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ScopeURI PUT(AppResourceProto.App.Scope m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new ScopeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ScopeURI POSTONPUT(AppResourceProto.App.Scope m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new ScopeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.Scope POSTnGET(AppResourceProto.App.Scope m) throws ResourceException
        {
            return (AppResourceProto.App.Scope) super.POSTnGET(m);
        }

        public ScopeURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ScopeURIQueryString(this,queryStr));
        }

        public ScopeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public ScopeURI setQueryString(ScopeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty ScopeURIQueryString on first use, so the cast on the return line holds.
         */
        public ScopeURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new ScopeURIQueryString(this));
            }
            return (ScopeURIQueryString) super.getQueryString();
        }
        public ScopeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new ScopeURI(uri);
        }

        public class ScopeURIQueryString extends QueryString
        {
            ScopeURI uri = null;

            public ScopeURIQueryString(ScopeURI uri)
            {
                super(uri);
                this.uri = (ScopeURI) uri;
            }

            public ScopeURIQueryString(ScopeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (ScopeURI) uri;
            }

            public ScopeURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public ScopeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public ScopeURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppTemplate, template_name, TempSupportedLang, language_code.
     * AppTemplateI18nURI continues from here.
     */
    public static TempSupportedLangURI getTempSupportedLangURI(Object app_id, Object template_name, Object language_code)
    {
        return new TempSupportedLangURI(app_id, template_name, language_code);
    }

    /**
     * Collection form for the languages of one template, ending at the TempSupportedLang segment.
     */
    public static TempSupportedLangURI getTempSupportedLangURI(Object app_id, Object template_name)
    {
        return new TempSupportedLangURI(app_id, template_name);
    }

    /**
     * Handle for App.AppTemplate.TempSupportedLang. Its results are narrowed to that nested type.
     */
    public static class TempSupportedLangURI extends URI
    {
        TempSupportedLangURI(Object app_id, Object template_name, Object language_code)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name, "TempSupportedLang", language_code));
        }

        TempSupportedLangURI(Object app_id, Object template_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name, "TempSupportedLang"));
        }

        TempSupportedLangURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public TempSupportedLangURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang GET() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang) super.GET();
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang[]) (AppResourceProto.App.AppTemplate.TempSupportedLang[]) super.GETS();
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang[]) (AppResourceProto.App.AppTemplate.TempSupportedLang[])super.next();
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang[]) (AppResourceProto.App.AppTemplate.TempSupportedLang[]) super.previous();
        }

        /**
         * Returns a TempSupportedLangURI around the base POST result, with the header this handle
         * holds when the call returns.
         */
        public TempSupportedLangURI POST(AppResourceProto.App.AppTemplate.TempSupportedLang m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new TempSupportedLangURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public TempSupportedLangURI PUT(AppResourceProto.App.AppTemplate.TempSupportedLang m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new TempSupportedLangURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public TempSupportedLangURI POSTONPUT(AppResourceProto.App.AppTemplate.TempSupportedLang m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new TempSupportedLangURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppTemplate.TempSupportedLang POSTnGET(AppResourceProto.App.AppTemplate.TempSupportedLang m) throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.TempSupportedLang) super.POSTnGET(m);
        }

        public TempSupportedLangURI setQueryString(String queryStr)
        {
            return this.setQueryString(new TempSupportedLangURIQueryString(this,queryStr));
        }

        public TempSupportedLangURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public TempSupportedLangURI setQueryString(TempSupportedLangURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public TempSupportedLangURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new TempSupportedLangURIQueryString(this));
            }
            return (TempSupportedLangURIQueryString) super.getQueryString();
        }
        /**
         * Resolves a URL string with this handle's two contexts and retypes it as
         * TempSupportedLangURI, without setting a header.
         */
        public TempSupportedLangURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new TempSupportedLangURI(uri);
        }

        public class TempSupportedLangURIQueryString extends QueryString
        {
            TempSupportedLangURI uri = null;

            public TempSupportedLangURIQueryString(TempSupportedLangURI uri)
            {
                super(uri);
                this.uri = (TempSupportedLangURI) uri;
            }

            public TempSupportedLangURIQueryString(TempSupportedLangURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (TempSupportedLangURI) uri;
            }

            public TempSupportedLangURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public TempSupportedLangURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public TempSupportedLangURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Keyed by app_id and mail_type_name. The path App, app_id, MailTypes, mail_type_name,
     * MailSender ends at its type segment.
     */
    public static MailSenderURI getMailSenderURI(Object app_id, Object mail_type_name)
    {
        return new MailSenderURI(app_id, mail_type_name);
    }

    private static MailSenderURI getMailSenderURI(int app_id)
    {
        return new MailSenderURI(app_id);
    }

    /**
     * Handle for App.MailTypes.MailSender, nested in MailTypes in both the proto type and the
     * path.
     */
    public static class MailSenderURI extends URI
    {
        MailSenderURI(Object app_id, Object mail_type_name)
        {
            super("accounts", combine( '/', "App", app_id, "MailTypes", mail_type_name, "MailSender"));
        }

        private MailSenderURI(int app_id)
        {
            super("accounts", null);
        }

        MailSenderURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public MailSenderURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.MailTypes.MailSender GET() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes.MailSender) super.GET();
        }

        public AppResourceProto.App.MailTypes.MailSender[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes.MailSender[]) (AppResourceProto.App.MailTypes.MailSender[]) super.GETS();
        }

        public AppResourceProto.App.MailTypes.MailSender[] next() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes.MailSender[]) (AppResourceProto.App.MailTypes.MailSender[])super.next();
        }

        public AppResourceProto.App.MailTypes.MailSender[] previous() throws ResourceException
        {
            return (AppResourceProto.App.MailTypes.MailSender[]) (AppResourceProto.App.MailTypes.MailSender[]) super.previous();
        }

        /**
         * Retypes the base POST result as a MailSenderURI, with this handle's auth header
         * reattached.
         */
        public MailSenderURI POST(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailSenderURI PUT(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailSenderURI POSTONPUT(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Returns the MailSender object from the base POSTnGET.
         */
        public AppResourceProto.App.MailTypes.MailSender POSTnGET(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
        {
            return (AppResourceProto.App.MailTypes.MailSender) super.POSTnGET(m);
        }

        public MailSenderURI setQueryString(String queryStr)
        {
            return this.setQueryString(new MailSenderURIQueryString(this,queryStr));
        }

        public MailSenderURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public MailSenderURI setQueryString(MailSenderURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public MailSenderURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new MailSenderURIQueryString(this));
            }
            return (MailSenderURIQueryString) super.getQueryString();
        }
        public MailSenderURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new MailSenderURI(uri);
        }

        /**
         * Typed query string for MailSenderURI, holding the owning handle in its uri field.
         */
        public class MailSenderURIQueryString extends QueryString
        {
            MailSenderURI uri = null;

            public MailSenderURIQueryString(MailSenderURI uri)
            {
                super(uri);
                this.uri = (MailSenderURI) uri;
            }

            public MailSenderURIQueryString(MailSenderURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (MailSenderURI) uri;
            }

            public MailSenderURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public MailSenderURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public MailSenderURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppLanguages, language_code. AppI18nURI extends this path with its AppI18n
     * segment.
     */
    public static AppLanguagesURI getAppLanguagesURI(Object app_id, Object language_code)
    {
        return new AppLanguagesURI(app_id, language_code);
    }

    /**
     * Collection form for the languages of one app, ending at the AppLanguages segment.
     */
    public static AppLanguagesURI getAppLanguagesURI(Object app_id)
    {
        return new AppLanguagesURI(app_id);
    }

    /**
     * Handle for App.AppLanguages. The AppI18n proto type is nested inside it.
     */
    public static class AppLanguagesURI extends URI
    {
        AppLanguagesURI(Object app_id, Object language_code)
        {
            super("accounts", combine( '/', "App", app_id, "AppLanguages", language_code));
        }

        AppLanguagesURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppLanguages"));
        }

        AppLanguagesURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppLanguagesURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppLanguages GET() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages) super.GET();
        }

        public AppResourceProto.App.AppLanguages[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages[]) (AppResourceProto.App.AppLanguages[]) super.GETS();
        }

        public AppResourceProto.App.AppLanguages[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages[]) (AppResourceProto.App.AppLanguages[])super.next();
        }

        public AppResourceProto.App.AppLanguages[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages[]) (AppResourceProto.App.AppLanguages[]) super.previous();
        }

        /**
         * Wraps the base POST result in an AppLanguagesURI and sets this handle's header on it.
         */
        public AppLanguagesURI POST(AppResourceProto.App.AppLanguages m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppLanguagesURI PUT(AppResourceProto.App.AppLanguages m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppLanguagesURI POSTONPUT(AppResourceProto.App.AppLanguages m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppLanguagesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppLanguages POSTnGET(AppResourceProto.App.AppLanguages m) throws ResourceException
        {
            return (AppResourceProto.App.AppLanguages) super.POSTnGET(m);
        }

        public AppLanguagesURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppLanguagesURIQueryString(this,queryStr));
        }

        public AppLanguagesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppLanguagesURI setQueryString(AppLanguagesURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily installs an AppLanguagesURIQueryString, so the typed return holds.
         */
        public AppLanguagesURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppLanguagesURIQueryString(this));
            }
            return (AppLanguagesURIQueryString) super.getQueryString();
        }
        public AppLanguagesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppLanguagesURI(uri);
        }

        public class AppLanguagesURIQueryString extends QueryString
        {
            AppLanguagesURI uri = null;

            public AppLanguagesURIQueryString(AppLanguagesURI uri)
            {
                super(uri);
                this.uri = (AppLanguagesURI) uri;
            }

            public AppLanguagesURIQueryString(AppLanguagesURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppLanguagesURI) uri;
            }

            public AppLanguagesURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppLanguagesURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppLanguagesURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppLicense, license_attribute_key.
     */
    public static AppLicenseURI getAppLicenseURI(Object app_id, Object license_attribute_key)
    {
        return new AppLicenseURI(app_id, license_attribute_key);
    }

    /**
     * Collection form for license attributes of one app, ending at the AppLicense segment.
     */
    public static AppLicenseURI getAppLicenseURI(Object app_id)
    {
        return new AppLicenseURI(app_id);
    }

    /**
     * Handle for App.AppLicense, with results narrowed to that type.
     */
    public static class AppLicenseURI extends URI
    {
        AppLicenseURI(Object app_id, Object license_attribute_key)
        {
            super("accounts", combine( '/', "App", app_id, "AppLicense", license_attribute_key));
        }

        AppLicenseURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppLicense"));
        }

        AppLicenseURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppLicenseURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppLicense GET() throws ResourceException
        {
            return (AppResourceProto.App.AppLicense) super.GET();
        }

        public AppResourceProto.App.AppLicense[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppLicense[]) (AppResourceProto.App.AppLicense[]) super.GETS();
        }

        public AppResourceProto.App.AppLicense[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppLicense[]) (AppResourceProto.App.AppLicense[])super.next();
        }

        public AppResourceProto.App.AppLicense[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppLicense[]) (AppResourceProto.App.AppLicense[]) super.previous();
        }

        /**
         * Returns an AppLicenseURI built from the base POST result, with the header copied from
         * this handle.
         */
        public AppLicenseURI POST(AppResourceProto.App.AppLicense m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppLicenseURI PUT(AppResourceProto.App.AppLicense m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppLicenseURI POSTONPUT(AppResourceProto.App.AppLicense m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppLicenseURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppLicense POSTnGET(AppResourceProto.App.AppLicense m) throws ResourceException
        {
            return (AppResourceProto.App.AppLicense) super.POSTnGET(m);
        }

        public AppLicenseURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppLicenseURIQueryString(this,queryStr));
        }

        public AppLicenseURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppLicenseURI setQueryString(AppLicenseURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public AppLicenseURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppLicenseURIQueryString(this));
            }
            return (AppLicenseURIQueryString) super.getQueryString();
        }
        /**
         * Builds an AppLicenseURI from a URL with this handle's REST and switched remote contexts.
         * No header is set by this method.
         */
        public AppLicenseURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppLicenseURI(uri);
        }

        public class AppLicenseURIQueryString extends QueryString
        {
            AppLicenseURI uri = null;

            public AppLicenseURIQueryString(AppLicenseURI uri)
            {
                super(uri);
                this.uri = (AppLicenseURI) uri;
            }

            public AppLicenseURIQueryString(AppLicenseURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppLicenseURI) uri;
            }

            public AppLicenseURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppLicenseURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppLicenseURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, Scope, scope_id, SubScopes, which ends at the type segment with no key
     * after it.
     */
    public static SubScopesURI getSubScopesURI(Object app_id, Object scope_id)
    {
        return new SubScopesURI(app_id, scope_id);
    }

    public static SubScopesURI getSubScopesURI(Object app_id)
    {
        return new SubScopesURI(app_id);
    }

    /**
     * Handle for App.Scope.SubScopes, nested in Scope in both the proto type and the path.
     */
    public static class SubScopesURI extends URI
    {
        SubScopesURI(Object app_id, Object scope_id)
        {
            super("accounts", combine( '/', "App", app_id, "Scope", scope_id, "SubScopes"));
        }

        SubScopesURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "Scope", "SubScopes"));
        }

        SubScopesURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public SubScopesURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.Scope.SubScopes GET() throws ResourceException
        {
            return (AppResourceProto.App.Scope.SubScopes) super.GET();
        }

        public AppResourceProto.App.Scope.SubScopes[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.Scope.SubScopes[]) (AppResourceProto.App.Scope.SubScopes[]) super.GETS();
        }

        public AppResourceProto.App.Scope.SubScopes[] next() throws ResourceException
        {
            return (AppResourceProto.App.Scope.SubScopes[]) (AppResourceProto.App.Scope.SubScopes[])super.next();
        }

        public AppResourceProto.App.Scope.SubScopes[] previous() throws ResourceException
        {
            return (AppResourceProto.App.Scope.SubScopes[]) (AppResourceProto.App.Scope.SubScopes[]) super.previous();
        }

        /**
         * Retypes the base POST result as a SubScopesURI and reattaches this handle's auth header.
         */
        public SubScopesURI POST(AppResourceProto.App.Scope.SubScopes m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public SubScopesURI PUT(AppResourceProto.App.Scope.SubScopes m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public SubScopesURI POSTONPUT(AppResourceProto.App.Scope.SubScopes m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new SubScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.Scope.SubScopes POSTnGET(AppResourceProto.App.Scope.SubScopes m) throws ResourceException
        {
            return (AppResourceProto.App.Scope.SubScopes) super.POSTnGET(m);
        }

        public SubScopesURI setQueryString(String queryStr)
        {
            return this.setQueryString(new SubScopesURIQueryString(this,queryStr));
        }

        public SubScopesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public SubScopesURI setQueryString(SubScopesURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Returns the typed query string, installing an empty one first if none is set.
         */
        public SubScopesURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new SubScopesURIQueryString(this));
            }
            return (SubScopesURIQueryString) super.getQueryString();
        }
        public SubScopesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new SubScopesURI(uri);
        }

        public class SubScopesURIQueryString extends QueryString
        {
            SubScopesURI uri = null;

            public SubScopesURIQueryString(SubScopesURI uri)
            {
                super(uri);
                this.uri = (SubScopesURI) uri;
            }

            public SubScopesURIQueryString(SubScopesURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (SubScopesURI) uri;
            }

            public SubScopesURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public SubScopesURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public SubScopesURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Keyed by app_id and template_name. The path App, app_id, AppTemplate, template_name,
     * MailTemplateProps ends at its type segment, like the BannerTemplateProps path.
     */
    public static MailTemplatePropsURI getMailTemplatePropsURI(Object app_id, Object template_name)
    {
        return new MailTemplatePropsURI(app_id, template_name);
    }

    private static MailTemplatePropsURI getMailTemplatePropsURI(int app_id)
    {
        return new MailTemplatePropsURI(app_id);
    }

    /**
     * Handle for App.AppTemplate.MailTemplateProps, a sibling of BannerTemplateProps under the
     * same template.
     */
    public static class MailTemplatePropsURI extends URI
    {
        MailTemplatePropsURI(Object app_id, Object template_name)
        {
            super("accounts", combine( '/', "App", app_id, "AppTemplate", template_name, "MailTemplateProps"));
        }

        private MailTemplatePropsURI(int app_id)
        {
            super("accounts", null);
        }

        MailTemplatePropsURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public MailTemplatePropsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppTemplate.MailTemplateProps GET() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.MailTemplateProps) super.GET();
        }

        public AppResourceProto.App.AppTemplate.MailTemplateProps[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.MailTemplateProps[]) (AppResourceProto.App.AppTemplate.MailTemplateProps[]) super.GETS();
        }

        public AppResourceProto.App.AppTemplate.MailTemplateProps[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.MailTemplateProps[]) (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.next();
        }

        public AppResourceProto.App.AppTemplate.MailTemplateProps[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.MailTemplateProps[]) (AppResourceProto.App.AppTemplate.MailTemplateProps[]) super.previous();
        }

        /**
         * Wraps the base POST result in a MailTemplatePropsURI with this handle's header.
         */
        public MailTemplatePropsURI POST(AppResourceProto.App.AppTemplate.MailTemplateProps m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new MailTemplatePropsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailTemplatePropsURI PUT(AppResourceProto.App.AppTemplate.MailTemplateProps m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new MailTemplatePropsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailTemplatePropsURI POSTONPUT(AppResourceProto.App.AppTemplate.MailTemplateProps m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new MailTemplatePropsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppTemplate.MailTemplateProps POSTnGET(AppResourceProto.App.AppTemplate.MailTemplateProps m) throws ResourceException
        {
            return (AppResourceProto.App.AppTemplate.MailTemplateProps) super.POSTnGET(m);
        }

        public MailTemplatePropsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new MailTemplatePropsURIQueryString(this,queryStr));
        }

        public MailTemplatePropsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public MailTemplatePropsURI setQueryString(MailTemplatePropsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public MailTemplatePropsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new MailTemplatePropsURIQueryString(this));
            }
            return (MailTemplatePropsURIQueryString) super.getQueryString();
        }
        public MailTemplatePropsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new MailTemplatePropsURI(uri);
        }

        /**
         * Typed query string for MailTemplatePropsURI. build() stores it on that handle and
         * returns the handle.
         */
        public class MailTemplatePropsURIQueryString extends QueryString
        {
            MailTemplatePropsURI uri = null;

            public MailTemplatePropsURIQueryString(MailTemplatePropsURI uri)
            {
                super(uri);
                this.uri = (MailTemplatePropsURI) uri;
            }

            public MailTemplatePropsURIQueryString(MailTemplatePropsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (MailTemplatePropsURI) uri;
            }

            public MailTemplatePropsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public MailTemplatePropsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public MailTemplatePropsURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppAllowedMethods, method_id.
     */
    public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_id, Object method_id)
    {
        return new AppAllowedMethodsURI(app_id, method_id);
    }

    /**
     * Collection form for the method list of one app, ending at the AppAllowedMethods segment.
     */
    public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_id)
    {
        return new AppAllowedMethodsURI(app_id);
    }

    /**
     * Handle for App.AppAllowedMethods, with results narrowed to that type.
     */
    public static class AppAllowedMethodsURI extends URI
    {
        AppAllowedMethodsURI(Object app_id, Object method_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppAllowedMethods", method_id));
        }

        AppAllowedMethodsURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppAllowedMethods"));
        }

        AppAllowedMethodsURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppAllowedMethodsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppAllowedMethods GET() throws ResourceException
        {
            return (AppResourceProto.App.AppAllowedMethods) super.GET();
        }

        public AppResourceProto.App.AppAllowedMethods[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppAllowedMethods[]) (AppResourceProto.App.AppAllowedMethods[]) super.GETS();
        }

        public AppResourceProto.App.AppAllowedMethods[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppAllowedMethods[]) (AppResourceProto.App.AppAllowedMethods[])super.next();
        }

        public AppResourceProto.App.AppAllowedMethods[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppAllowedMethods[]) (AppResourceProto.App.AppAllowedMethods[]) super.previous();
        }

        /**
         * Returns an AppAllowedMethodsURI around the base POST result, with this handle's auth
         * header set on it.
         */
        public AppAllowedMethodsURI POST(AppResourceProto.App.AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppAllowedMethodsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAllowedMethodsURI PUT(AppResourceProto.App.AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppAllowedMethodsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAllowedMethodsURI POSTONPUT(AppResourceProto.App.AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppAllowedMethodsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppAllowedMethods POSTnGET(AppResourceProto.App.AppAllowedMethods m) throws ResourceException
        {
            return (AppResourceProto.App.AppAllowedMethods) super.POSTnGET(m);
        }

        public AppAllowedMethodsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppAllowedMethodsURIQueryString(this,queryStr));
        }

        public AppAllowedMethodsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppAllowedMethodsURI setQueryString(AppAllowedMethodsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public AppAllowedMethodsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppAllowedMethodsURIQueryString(this));
            }
            return (AppAllowedMethodsURIQueryString) super.getQueryString();
        }
        /**
         * Resolves a URL string into an AppAllowedMethodsURI with this handle's two contexts,
         * without setting a header.
         */
        public AppAllowedMethodsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppAllowedMethodsURI(uri);
        }

        public class AppAllowedMethodsURIQueryString extends QueryString
        {
            AppAllowedMethodsURI uri = null;

            public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri)
            {
                super(uri);
                this.uri = (AppAllowedMethodsURI) uri;
            }

            public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppAllowedMethodsURI) uri;
            }

            public AppAllowedMethodsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppAllowedMethodsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppAllowedMethodsURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppKeyStore, label.
     */
    public static AppKeyStoreURI getAppKeyStoreURI(Object app_id, Object label)
    {
        return new AppKeyStoreURI(app_id, label);
    }

    /**
     * Collection form for key entries of one app, ending at the AppKeyStore segment.
     */
    public static AppKeyStoreURI getAppKeyStoreURI(Object app_id)
    {
        return new AppKeyStoreURI(app_id);
    }

    /**
     * Handle for App.AppKeyStore, with GET results cast to that type.
     */
    public static class AppKeyStoreURI extends URI
    {
        AppKeyStoreURI(Object app_id, Object label)
        {
            super("accounts", combine( '/', "App", app_id, "AppKeyStore", label));
        }

        AppKeyStoreURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppKeyStore"));
        }

        AppKeyStoreURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppKeyStoreURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppKeyStore GET() throws ResourceException
        {
            return (AppResourceProto.App.AppKeyStore) super.GET();
        }

        public AppResourceProto.App.AppKeyStore[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppKeyStore[]) (AppResourceProto.App.AppKeyStore[]) super.GETS();
        }

        public AppResourceProto.App.AppKeyStore[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppKeyStore[]) (AppResourceProto.App.AppKeyStore[])super.next();
        }

        public AppResourceProto.App.AppKeyStore[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppKeyStore[]) (AppResourceProto.App.AppKeyStore[]) super.previous();
        }

        /**
         * Retypes the base POST result as an AppKeyStoreURI and sets this handle's header on it.
         */
        public AppKeyStoreURI POST(AppResourceProto.App.AppKeyStore m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppKeyStoreURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppKeyStoreURI PUT(AppResourceProto.App.AppKeyStore m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppKeyStoreURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppKeyStoreURI POSTONPUT(AppResourceProto.App.AppKeyStore m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppKeyStoreURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppKeyStore POSTnGET(AppResourceProto.App.AppKeyStore m) throws ResourceException
        {
            return (AppResourceProto.App.AppKeyStore) super.POSTnGET(m);
        }

        public AppKeyStoreURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppKeyStoreURIQueryString(this,queryStr));
        }

        public AppKeyStoreURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppKeyStoreURI setQueryString(AppKeyStoreURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty AppKeyStoreURIQueryString on first use, so the cast on the return line
         * holds.
         */
        public AppKeyStoreURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppKeyStoreURIQueryString(this));
            }
            return (AppKeyStoreURIQueryString) super.getQueryString();
        }
        public AppKeyStoreURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppKeyStoreURI(uri);
        }

        public class AppKeyStoreURIQueryString extends QueryString
        {
            AppKeyStoreURI uri = null;

            public AppKeyStoreURIQueryString(AppKeyStoreURI uri)
            {
                super(uri);
                this.uri = (AppKeyStoreURI) uri;
            }

            public AppKeyStoreURIQueryString(AppKeyStoreURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppKeyStoreURI) uri;
            }

            public AppKeyStoreURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppKeyStoreURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppKeyStoreURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, MailDetails, connector_name.
     */
    public static MailDetailsURI getMailDetailsURI(Object app_id, Object connector_name)
    {
        return new MailDetailsURI(app_id, connector_name);
    }

    /**
     * Collection form for connector settings of one app, ending at the MailDetails segment.
     */
    public static MailDetailsURI getMailDetailsURI(Object app_id)
    {
        return new MailDetailsURI(app_id);
    }

    /**
     * Handle for App.MailDetails, with results narrowed to that type.
     */
    public static class MailDetailsURI extends URI
    {
        MailDetailsURI(Object app_id, Object connector_name)
        {
            super("accounts", combine( '/', "App", app_id, "MailDetails", connector_name));
        }

        MailDetailsURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "MailDetails"));
        }

        MailDetailsURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public MailDetailsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.MailDetails GET() throws ResourceException
        {
            return (AppResourceProto.App.MailDetails) super.GET();
        }

        public AppResourceProto.App.MailDetails[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.MailDetails[]) (AppResourceProto.App.MailDetails[]) super.GETS();
        }

        public AppResourceProto.App.MailDetails[] next() throws ResourceException
        {
            return (AppResourceProto.App.MailDetails[]) (AppResourceProto.App.MailDetails[])super.next();
        }

        public AppResourceProto.App.MailDetails[] previous() throws ResourceException
        {
            return (AppResourceProto.App.MailDetails[]) (AppResourceProto.App.MailDetails[]) super.previous();
        }

        /**
         * Wraps the base POST result in a MailDetailsURI with the header this handle holds when
         * the call returns.
         */
        public MailDetailsURI POST(AppResourceProto.App.MailDetails m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new MailDetailsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailDetailsURI PUT(AppResourceProto.App.MailDetails m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new MailDetailsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public MailDetailsURI POSTONPUT(AppResourceProto.App.MailDetails m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new MailDetailsURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.MailDetails POSTnGET(AppResourceProto.App.MailDetails m) throws ResourceException
        {
            return (AppResourceProto.App.MailDetails) super.POSTnGET(m);
        }

        public MailDetailsURI setQueryString(String queryStr)
        {
            return this.setQueryString(new MailDetailsURIQueryString(this,queryStr));
        }

        public MailDetailsURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public MailDetailsURI setQueryString(MailDetailsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public MailDetailsURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new MailDetailsURIQueryString(this));
            }
            return (MailDetailsURIQueryString) super.getQueryString();
        }
        public MailDetailsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new MailDetailsURI(uri);
        }

        /**
         * Typed query string for MailDetailsURI, keeping the owning handle in its uri field.
         */
        public class MailDetailsURIQueryString extends QueryString
        {
            MailDetailsURI uri = null;

            public MailDetailsURIQueryString(MailDetailsURI uri)
            {
                super(uri);
                this.uri = (MailDetailsURI) uri;
            }

            public MailDetailsURIQueryString(MailDetailsURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (MailDetailsURI) uri;
            }

            public MailDetailsURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public MailDetailsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public MailDetailsURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path App, app_id, AppAnnouncement, announcement_id.
     */
    public static AppAnnouncementURI getAppAnnouncementURI(Object app_id, Object announcement_id)
    {
        return new AppAnnouncementURI(app_id, announcement_id);
    }

    /**
     * Collection form for announcements of one app, ending at the AppAnnouncement segment.
     */
    public static AppAnnouncementURI getAppAnnouncementURI(Object app_id)
    {
        return new AppAnnouncementURI(app_id);
    }

    /**
     * Handle for App.AppAnnouncement, with results narrowed to that type.
     */
    public static class AppAnnouncementURI extends URI
    {
        AppAnnouncementURI(Object app_id, Object announcement_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppAnnouncement", announcement_id));
        }

        AppAnnouncementURI(Object app_id)
        {
            super("accounts", combine( '/', "App", app_id, "AppAnnouncement"));
        }

        AppAnnouncementURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public AppAnnouncementURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.App.AppAnnouncement GET() throws ResourceException
        {
            return (AppResourceProto.App.AppAnnouncement) super.GET();
        }

        public AppResourceProto.App.AppAnnouncement[] GETS() throws ResourceException
        {
            return (AppResourceProto.App.AppAnnouncement[]) (AppResourceProto.App.AppAnnouncement[]) super.GETS();
        }

        public AppResourceProto.App.AppAnnouncement[] next() throws ResourceException
        {
            return (AppResourceProto.App.AppAnnouncement[]) (AppResourceProto.App.AppAnnouncement[])super.next();
        }

        public AppResourceProto.App.AppAnnouncement[] previous() throws ResourceException
        {
            return (AppResourceProto.App.AppAnnouncement[]) (AppResourceProto.App.AppAnnouncement[]) super.previous();
        }

        /**
         * Returns an AppAnnouncementURI around the base POST result, with this handle's header
         * reattached.
         */
        public AppAnnouncementURI POST(AppResourceProto.App.AppAnnouncement m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new AppAnnouncementURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAnnouncementURI PUT(AppResourceProto.App.AppAnnouncement m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new AppAnnouncementURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppAnnouncementURI POSTONPUT(AppResourceProto.App.AppAnnouncement m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new AppAnnouncementURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.App.AppAnnouncement POSTnGET(AppResourceProto.App.AppAnnouncement m) throws ResourceException
        {
            return (AppResourceProto.App.AppAnnouncement) super.POSTnGET(m);
        }

        public AppAnnouncementURI setQueryString(String queryStr)
        {
            return this.setQueryString(new AppAnnouncementURIQueryString(this,queryStr));
        }

        public AppAnnouncementURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public AppAnnouncementURI setQueryString(AppAnnouncementURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public AppAnnouncementURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new AppAnnouncementURIQueryString(this));
            }
            return (AppAnnouncementURIQueryString) super.getQueryString();
        }
        /**
         * Builds an AppAnnouncementURI from a URL using this handle's REST and switched remote
         * contexts. No header is set by this method.
         */
        public AppAnnouncementURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new AppAnnouncementURI(uri);
        }

        public class AppAnnouncementURIQueryString extends QueryString
        {
            AppAnnouncementURI uri = null;

            public AppAnnouncementURIQueryString(AppAnnouncementURI uri)
            {
                super(uri);
                this.uri = (AppAnnouncementURI) uri;
            }

            public AppAnnouncementURIQueryString(AppAnnouncementURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (AppAnnouncementURI) uri;
            }

            public AppAnnouncementURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public AppAnnouncementURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public AppAnnouncementURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Top-level path Operation, operation_id, with no App prefix, so no app_id is needed.
     */
    public static OperationURI getOperationURI(Object operation_id)
    {
        return new OperationURI(operation_id);
    }

    /**
     * Collection form made of the Operation segment alone, like the no-argument AppURI.
     */
    public static OperationURI getOperationURI()
    {
        return new OperationURI();
    }

    /**
     * Handle for AppResourceProto.Operation, a top-level proto type rather than one nested in App.
     */
    public static class OperationURI extends URI
    {
        OperationURI(Object operation_id)
        {
            super("accounts", combine( '/', "Operation", operation_id));
        }

        OperationURI()
        {
            super("accounts", combine('/', "Operation"));
        }

        OperationURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public OperationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.Operation GET() throws ResourceException
        {
            return (AppResourceProto.Operation) super.GET();
        }

        public AppResourceProto.Operation[] GETS() throws ResourceException
        {
            return (AppResourceProto.Operation[]) (AppResourceProto.Operation[]) super.GETS();
        }

        public AppResourceProto.Operation[] next() throws ResourceException
        {
            return (AppResourceProto.Operation[]) (AppResourceProto.Operation[])super.next();
        }

        public AppResourceProto.Operation[] previous() throws ResourceException
        {
            return (AppResourceProto.Operation[]) (AppResourceProto.Operation[]) super.previous();
        }

        /**
         * Retypes the base POST result as an OperationURI and sets this handle's auth header on
         * it.
         */
        public OperationURI POST(AppResourceProto.Operation m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OperationURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OperationURI PUT(AppResourceProto.Operation m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OperationURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OperationURI POSTONPUT(AppResourceProto.Operation m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OperationURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.Operation POSTnGET(AppResourceProto.Operation m) throws ResourceException
        {
            return (AppResourceProto.Operation) super.POSTnGET(m);
        }

        public OperationURI setQueryString(String queryStr)
        {
            return this.setQueryString(new OperationURIQueryString(this,queryStr));
        }

        public OperationURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public OperationURI setQueryString(OperationURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Returns the typed query string, installing an empty one first when none exists.
         */
        public OperationURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new OperationURIQueryString(this));
            }
            return (OperationURIQueryString) super.getQueryString();
        }
        public OperationURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new OperationURI(uri);
        }

        public class OperationURIQueryString extends QueryString
        {
            OperationURI uri = null;

            public OperationURIQueryString(OperationURI uri)
            {
                super(uri);
                this.uri = (OperationURI) uri;
            }

            public OperationURIQueryString(OperationURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (OperationURI) uri;
            }

            public OperationURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public OperationURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public OperationURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Top-level path DeploymentConfig, config_name. The DEPLOYMENT_NAME column of the matching
     * enum does not appear in this path.
     */
    public static DeploymentConfigURI getDeploymentConfigURI(Object config_name)
    {
        return new DeploymentConfigURI(config_name);
    }

    /**
     * Collection form made of the DeploymentConfig segment alone.
     */
    public static DeploymentConfigURI getDeploymentConfigURI()
    {
        return new DeploymentConfigURI();
    }

    /**
     * Handle for AppResourceProto.DeploymentConfig, another top-level type.
     */
    public static class DeploymentConfigURI extends URI
    {
        DeploymentConfigURI(Object config_name)
        {
            super("accounts", combine( '/', "DeploymentConfig", config_name));
        }

        DeploymentConfigURI()
        {
            super("accounts", combine('/', "DeploymentConfig"));
        }

        DeploymentConfigURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public DeploymentConfigURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.DeploymentConfig GET() throws ResourceException
        {
            return (AppResourceProto.DeploymentConfig) super.GET();
        }

        public AppResourceProto.DeploymentConfig[] GETS() throws ResourceException
        {
            return (AppResourceProto.DeploymentConfig[]) (AppResourceProto.DeploymentConfig[]) super.GETS();
        }

        public AppResourceProto.DeploymentConfig[] next() throws ResourceException
        {
            return (AppResourceProto.DeploymentConfig[]) (AppResourceProto.DeploymentConfig[])super.next();
        }

        public AppResourceProto.DeploymentConfig[] previous() throws ResourceException
        {
            return (AppResourceProto.DeploymentConfig[]) (AppResourceProto.DeploymentConfig[]) super.previous();
        }

        /**
         * Wraps the base POST result in a DeploymentConfigURI with this handle's header.
         */
        public DeploymentConfigURI POST(AppResourceProto.DeploymentConfig m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public DeploymentConfigURI PUT(AppResourceProto.DeploymentConfig m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public DeploymentConfigURI POSTONPUT(AppResourceProto.DeploymentConfig m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.DeploymentConfig POSTnGET(AppResourceProto.DeploymentConfig m) throws ResourceException
        {
            return (AppResourceProto.DeploymentConfig) super.POSTnGET(m);
        }

        public DeploymentConfigURI setQueryString(String queryStr)
        {
            return this.setQueryString(new DeploymentConfigURIQueryString(this,queryStr));
        }

        public DeploymentConfigURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public DeploymentConfigURI setQueryString(DeploymentConfigURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public DeploymentConfigURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new DeploymentConfigURIQueryString(this));
            }
            return (DeploymentConfigURIQueryString) super.getQueryString();
        }
        public DeploymentConfigURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new DeploymentConfigURI(uri);
        }

        /**
         * Typed query string for DeploymentConfigURI. build() hands it back to that handle.
         */
        public class DeploymentConfigURIQueryString extends QueryString
        {
            DeploymentConfigURI uri = null;

            public DeploymentConfigURIQueryString(DeploymentConfigURI uri)
            {
                super(uri);
                this.uri = (DeploymentConfigURI) uri;
            }

            public DeploymentConfigURIQueryString(DeploymentConfigURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (DeploymentConfigURI) uri;
            }

            public DeploymentConfigURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public DeploymentConfigURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public DeploymentConfigURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Top-level path CacheCluster, cluster_name. ClusterNodeURI and NodeRangeURI extend this path.
     */
    public static CacheClusterURI getCacheClusterURI(Object cluster_name)
    {
        return new CacheClusterURI(cluster_name);
    }

    /**
     * Collection form made of the CacheCluster segment alone.
     */
    public static CacheClusterURI getCacheClusterURI()
    {
        return new CacheClusterURI();
    }

    /**
     * Handle for AppResourceProto.CacheCluster. The ClusterNode and NodeRange proto types are
     * nested inside it.
     */
    public static class CacheClusterURI extends URI
    {
        CacheClusterURI(Object cluster_name)
        {
            super("accounts", combine( '/', "CacheCluster", cluster_name));
        }

        CacheClusterURI()
        {
            super("accounts", combine('/', "CacheCluster"));
        }

        CacheClusterURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public CacheClusterURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.CacheCluster GET() throws ResourceException
        {
            return (AppResourceProto.CacheCluster) super.GET();
        }

        public AppResourceProto.CacheCluster[] GETS() throws ResourceException
        {
            return (AppResourceProto.CacheCluster[]) (AppResourceProto.CacheCluster[]) super.GETS();
        }

        public AppResourceProto.CacheCluster[] next() throws ResourceException
        {
            return (AppResourceProto.CacheCluster[]) (AppResourceProto.CacheCluster[])super.next();
        }

        public AppResourceProto.CacheCluster[] previous() throws ResourceException
        {
            return (AppResourceProto.CacheCluster[]) (AppResourceProto.CacheCluster[]) super.previous();
        }

        /**
         * Returns a CacheClusterURI around the base POST result, with this handle's auth header
         * set on it.
         */
        public CacheClusterURI POST(AppResourceProto.CacheCluster m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public CacheClusterURI PUT(AppResourceProto.CacheCluster m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public CacheClusterURI POSTONPUT(AppResourceProto.CacheCluster m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.CacheCluster POSTnGET(AppResourceProto.CacheCluster m) throws ResourceException
        {
            return (AppResourceProto.CacheCluster) super.POSTnGET(m);
        }

        public CacheClusterURI setQueryString(String queryStr)
        {
            return this.setQueryString(new CacheClusterURIQueryString(this,queryStr));
        }

        public CacheClusterURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public CacheClusterURI setQueryString(CacheClusterURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public CacheClusterURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new CacheClusterURIQueryString(this));
            }
            return (CacheClusterURIQueryString) super.getQueryString();
        }
        /**
         * Resolves a URL string into a CacheClusterURI with this handle's two contexts, without
         * setting a header.
         */
        public CacheClusterURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new CacheClusterURI(uri);
        }

        public class CacheClusterURIQueryString extends QueryString
        {
            CacheClusterURI uri = null;

            public CacheClusterURIQueryString(CacheClusterURI uri)
            {
                super(uri);
                this.uri = (CacheClusterURI) uri;
            }

            public CacheClusterURIQueryString(CacheClusterURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (CacheClusterURI) uri;
            }

            public CacheClusterURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public CacheClusterURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public CacheClusterURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Takes three keys: CacheCluster, cluster_name, ClusterNode, node_name, NodeRange, range_name.
     * The first four parts equal ClusterNodeURI's entity path.
     */
    public static NodeRangeURI getNodeRangeURI(Object cluster_name, Object node_name, Object range_name)
    {
        return new NodeRangeURI(cluster_name, node_name, range_name);
    }

    /**
     * Collection form for the ranges of one node, ending at the NodeRange segment.
     */
    public static NodeRangeURI getNodeRangeURI(Object cluster_name, Object node_name)
    {
        return new NodeRangeURI(cluster_name, node_name);
    }

    /**
     * Handle for CacheCluster.ClusterNode.NodeRange, the deepest type in the cache tree.
     */
    public static class NodeRangeURI extends URI
    {
        NodeRangeURI(Object cluster_name, Object node_name, Object range_name)
        {
            super("accounts", combine( '/', "CacheCluster", cluster_name, "ClusterNode", node_name, "NodeRange", range_name));
        }

        NodeRangeURI(Object cluster_name, Object node_name)
        {
            super("accounts", combine( '/', "CacheCluster", cluster_name, "ClusterNode", node_name, "NodeRange"));
        }

        NodeRangeURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public NodeRangeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.CacheCluster.ClusterNode.NodeRange GET() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode.NodeRange) super.GET();
        }

        public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] GETS() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) (AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) super.GETS();
        }

        public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] next() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.next();
        }

        public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] previous() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) (AppResourceProto.CacheCluster.ClusterNode.NodeRange[]) super.previous();
        }

        /**
         * Retypes the base POST result as a NodeRangeURI and reattaches this handle's auth header.
         */
        public NodeRangeURI POST(AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public NodeRangeURI PUT(AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public NodeRangeURI POSTONPUT(AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.CacheCluster.ClusterNode.NodeRange POSTnGET(AppResourceProto.CacheCluster.ClusterNode.NodeRange m) throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode.NodeRange) super.POSTnGET(m);
        }

        public NodeRangeURI setQueryString(String queryStr)
        {
            return this.setQueryString(new NodeRangeURIQueryString(this,queryStr));
        }

        public NodeRangeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public NodeRangeURI setQueryString(NodeRangeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily installs a NodeRangeURIQueryString, so the typed return holds.
         */
        public NodeRangeURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new NodeRangeURIQueryString(this));
            }
            return (NodeRangeURIQueryString) super.getQueryString();
        }
        public NodeRangeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new NodeRangeURI(uri);
        }

        public class NodeRangeURIQueryString extends QueryString
        {
            NodeRangeURI uri = null;

            public NodeRangeURIQueryString(NodeRangeURI uri)
            {
                super(uri);
                this.uri = (NodeRangeURI) uri;
            }

            public NodeRangeURIQueryString(NodeRangeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (NodeRangeURI) uri;
            }

            public NodeRangeURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public NodeRangeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public NodeRangeURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }

    /**
     * Path CacheCluster, cluster_name, ClusterNode, node_name. NodeRangeURI continues from this
     * path.
     */
    public static ClusterNodeURI getClusterNodeURI(Object cluster_name, Object node_name)
    {
        return new ClusterNodeURI(cluster_name, node_name);
    }

    /**
     * Collection form for the nodes of one cluster, ending at the ClusterNode segment.
     */
    public static ClusterNodeURI getClusterNodeURI(Object cluster_name)
    {
        return new ClusterNodeURI(cluster_name);
    }

    /**
     * Handle for CacheCluster.ClusterNode. Its results are narrowed to that nested type.
     */
    public static class ClusterNodeURI extends URI
    {
        ClusterNodeURI(Object cluster_name, Object node_name)
        {
            super("accounts", combine( '/', "CacheCluster", cluster_name, "ClusterNode", node_name));
        }

        ClusterNodeURI(Object cluster_name)
        {
            super("accounts", combine( '/', "CacheCluster", cluster_name, "ClusterNode"));
        }

        ClusterNodeURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString) uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        public ClusterNodeURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AppResourceProto.CacheCluster.ClusterNode GET() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode) super.GET();
        }

        public AppResourceProto.CacheCluster.ClusterNode[] GETS() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode[]) (AppResourceProto.CacheCluster.ClusterNode[]) super.GETS();
        }

        public AppResourceProto.CacheCluster.ClusterNode[] next() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode[]) (AppResourceProto.CacheCluster.ClusterNode[])super.next();
        }

        public AppResourceProto.CacheCluster.ClusterNode[] previous() throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode[]) (AppResourceProto.CacheCluster.ClusterNode[]) super.previous();
        }

        /**
         * Wraps the base POST result in a ClusterNodeURI with the header this handle holds when
         * the call returns.
         */
        public ClusterNodeURI POST(AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ClusterNodeURI PUT(AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public ClusterNodeURI POSTONPUT(AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AppResourceProto.CacheCluster.ClusterNode POSTnGET(AppResourceProto.CacheCluster.ClusterNode m) throws ResourceException
        {
            return (AppResourceProto.CacheCluster.ClusterNode) super.POSTnGET(m);
        }

        public ClusterNodeURI setQueryString(String queryStr)
        {
            return this.setQueryString(new ClusterNodeURIQueryString(this,queryStr));
        }

        public ClusterNodeURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }

        public ClusterNodeURI setQueryString(ClusterNodeURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public ClusterNodeURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                this.setQueryString( new ClusterNodeURIQueryString(this));
            }
            return (ClusterNodeURIQueryString) super.getQueryString();
        }
        public ClusterNodeURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
            return new ClusterNodeURI(uri);
        }

        /**
         * Typed query string for ClusterNodeURI. setLimit and setCriteria return it, and build()
         * returns the owning handle.
         */
        public class ClusterNodeURIQueryString extends QueryString
        {
            ClusterNodeURI uri = null;

            public ClusterNodeURIQueryString(ClusterNodeURI uri)
            {
                super(uri);
                this.uri = (ClusterNodeURI) uri;
            }

            public ClusterNodeURIQueryString(ClusterNodeURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = (ClusterNodeURI) uri;
            }

            public ClusterNodeURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            public ClusterNodeURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public ClusterNodeURI build()
            {
                return this.uri.setQueryString(this);
            }


        }
    }
}
