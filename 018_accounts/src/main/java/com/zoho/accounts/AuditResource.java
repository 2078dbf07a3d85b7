/*
 * Client-side access layer for the audit record types of the "accounts" service. The nested
 * RESOURCE enums list each record type's columns; column() returns the constant's own name,
 * table() returns a lower-case logical table name, and sqlname() returns whatever
 * RESTUtil.checkROTable gives for that table. For every record type there is a URI subclass,
 * reached through static factories that put an optional id into the resource path. Each subclass
 * narrows the generic results of GET, GETS, next, previous and POSTnGET to the matching
 * AuditResourceProto type. URIs returned by POST, PUT and POSTONPUT are rewrapped as the same
 * subclass and given the caller's auth header. Query strings are built through a typed inner class
 * that keeps a reference to its URI, so a chain such as
 * getQueryString().setLimit(...).setCriteria(...).build() ends back on that URI, ready for a verb
 * call.
 */
package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Declares no instance fields or instance methods of its own: everything here is a static factory,
 * the RESOURCE column catalogue, or a nested URI class, so callers never need an AuditResource
 * instance.
 */
public class AuditResource extends Accounts{
	
	
	
	
	/**
	 * Groups the column catalogues. Every nested enum has its columns as constants and offers the
	 * same three lookups, so query-building code can treat any audit table the same way.
	 */
	public static class RESOURCE{
		/**
		 * Column list of the account-audit table. ARID comes first and matches the arid parameter
		 * name that getAccountAuditURI takes.
		 */
		public static enum ACCOUNTAUDIT{
			ARID, ZAID, ZUID, IP_ADDRESS, REFERRER, TOKEN_DIGEST, USER_AGENT, CREATED_TIME, APP_ID, OPERATION_ID;
			/**
			 * Returns the constant's own name, so the Java constant and the column name must be
			 * spelled the same; renaming a constant silently renames the column it maps to.
			 */
			public String column()
			{
				return name();
			}
			/**
			 * Static, so it is called on the enum type (ACCOUNTAUDIT.table()), not on a constant.
			 * The same lower-case string is passed as the second argument of sqlname.
			 */
			public static String table()
			{
				return "accountaudit";
			}
			/**
			 * Nothing is cached: each call asks RESTUtil.checkROTable with the service name
			 * "accounts", the logical table name and the IAM-prefixed name, and returns its answer
			 * unchanged.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountaudit", "IAMAccountAudit");
			}
		}
		/**
		 * Columns for a parsed client: device, browser and OS, with browser and OS versions each
		 * split into major and minor columns. It has no ARID or ZUID column, and its time column
		 * is CREATED_DATE rather than CREATED_TIME.
		 */
		public static enum USERAGENTAUDIT{
			DEVICE_TYPE, DEVICE_NAME, BROWSER, BROWSER_MAJOR_VERSION, BROWSER_MINOR_VERSION, OS, OS_MAJOR_VERSION, OS_MINOR_VERSION, PRODUCT, PRODUCT_VERSION, CREATED_DATE;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "useragentaudit";
			}
			/**
			 * The physical name passed here is IAMUserAgentAudit; the logical name stays
			 * "useragentaudit", the same string table() returns.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "useragentaudit", "IAMUserAgentAudit");
			}
		}
		/**
		 * Holds OLD_DATA and NEW_DATA side by side, plus both APP_IP and REMOTE_IP. Its time
		 * column is AUDITED_TIME, so a filter written for tables that use CREATED_TIME will not
		 * match here.
		 */
		public static enum RESOURCEAUDIT{
			ARID, ZAID, ZUID, OWNER_ZUID, APP_NAME, REQUEST_ID, RESOURCE_TYPE, OPERATION, OLD_DATA, NEW_DATA, REST_URL, TOKEN_DIGEST, THREAD_ID, APP_IP, REMOTE_IP, USER_AGENT, AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "resourceaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "resourceaudit", "IAMResourceAudit");
			}
		}
		/**
		 * Keyed by ARID and also carries a separate REG_ID. It keeps two user ids, ZUID_AFTER_REG
		 * and CURRENT_ZUID, and a CREATED_TIME / END_TIME pair.
		 */
		public static enum REGISTRATIONAUDIT{
			ARID, ZAID, REG_ID, APP_IP, REMOTE_IP, USER_AGENT, REFERRER, APP_NAME, STATUS, ERRORS, ZUID_AFTER_REG, CURRENT_ZUID, GET_COUNT, EMAIL_ID, IDP, CREATED_TIME, END_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "registrationaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "registrationaudit", "IAMAccountRegistrationAudit");
			}
		}
		/**
		 * Has no ARID column. Its URI factory takes a zuid as the path id instead, matching the
		 * ZUID column here.
		 */
		public static enum ACCOUNTCLOSEAUDIT{
			ZAID, ZUID, USED_SERVICES, COMMENTS, USERNAME, REASON, REGISTERED_TIME, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountcloseaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountcloseaudit", "IAMAccountCloseAudit");
			}
		}
		/**
		 * Stores the control query string and RESPONSE_STATUS of an update.
		 * ACCOUNTUPDATEAUDITTEMPLATE declares the same six constants in the same order.
		 */
		public static enum ACCOUNTUPDATEAUDIT{
			ARID, ZAID, ZUID, CONTROL_QUERY_STRING, RESPONSE_STATUS, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountupdateaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountupdateaudit", "IAMAccountUpdateAudit");
			}
		}
		/**
		 * Uses APP_NAME and OPERATION. APIAUDITTEMPLATE puts APP_ID and OPERATION_ID in the same
		 * slots, so column() returns different names for those two positions in the two tables.
		 */
		public static enum APIAUDIT{
			ARID, ZAID, ZUID, APP_NAME, SCREEN_NAME, OPERATION, IP_ADDRESS, REFERRER, TOKEN_DIGEST, USER_AGENT, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "apiaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "apiaudit", "IAMAPIAudit");
			}
		}
		/**
		 * Keyed by QUEUE_ID, the same name as the getMailStatusQueueURI parameter. It has
		 * FAIL_COUNT and STATUS, and MODIFIED_TIME next to CREATED_TIME.
		 */
		public static enum MAILSTATUSQUEUE{
			QUEUE_ID, ZAID, TYPE, SEND_BY, APP_NAME, EMAIL_ID, MOBILE, FAIL_COUNT, STATUS, DATA, LANGUAGE_CODE, CREATED_TIME, MODIFIED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mailstatusqueue";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailstatusqueue", "IAMAccountMailStatusQueue");
			}
		}
		/**
		 * Shares ERROR_CODE, COUNTRY and SIGNIN_ID with WEBSIGNINFAILEDAUDIT. It also carries
		 * APP_NAME, REFERRER and REQUEST_TYPE, which the web variant does not have.
		 */
		public static enum SIGNINFAILEDAUDIT{
			ARID, LOGIN_ID, ZUID, IP_ADDRESS, APP_NAME, REFERRER, USER_AGENT, CREATED_TIME, ERROR_CODE, COUNTRY, REQUEST_TYPE, SIGNIN_ID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "signinfailedaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "signinfailedaudit", "IAMSignInFailedAudit");
			}
		}
		/**
		 * Holds a subset of SIGNINFAILEDAUDIT's columns in a different order: ERROR_CODE is fourth
		 * here, not after CREATED_TIME. Code that relies on ordinal() would therefore see
		 * different positions for the same name.
		 */
		public static enum WEBSIGNINFAILEDAUDIT{
			ARID, LOGIN_ID, ZUID, ERROR_CODE, IP_ADDRESS, USER_AGENT, COUNTRY, SIGNIN_ID, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "websigninfailedaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "websigninfailedaudit", "IAMWebSignInFailedAudit");
			}
		}
		/**
		 * Uses ZID and CLIENT_ZID rather than ZUID, keeps a TOKEN_DIGEST and PARENT_TOKEN_DIGEST
		 * pair, and stamps rows with ADDED_TIME.
		 */
		public static enum OAUTHAUDIT{
			ARID, ZAID, ZID, APP_NAME, CLIENT_ZID, OPERATION, IP_ADDRESS, TOKEN_DIGEST, PARENT_TOKEN_DIGEST, USER_AGENT, ADDED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oauthaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthaudit", "IAMOAuthAudit");
			}
		}
		/**
		 * Keyed by MFAAUDIT_ID, with ZUID but no ZAID. Timing is split into STARTED_TIME and
		 * ALTERED_TIME. DEVICE_TOKEN and LOCATION appear in no other catalogue except
		 * MFAAUDITTEMPLATE.
		 */
		public static enum MFAAUDIT{
			MFAAUDIT_ID, ZUID, OPERATION, STATUS, ERRORS, USER_AGENT, DEVICE_TOKEN, DEVICE_NAME, LOCATION, REFERRER, STARTED_TIME, ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mfaaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mfaaudit", "IAMMFAAudit");
			}
		}
		/**
		 * Smallest catalogue, with three columns. Its URI factory takes the zid itself as the path
		 * id.
		 */
		public static enum ZIDAUDIT{
			ZID, TYPE, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zidaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "zidaudit", "IAMZIDAudit");
			}
		}
		/**
		 * Has no ARID or other per-row id constant, and the public getZAIDSMSAuditURI takes no id
		 * either.
		 */
		public static enum ZAIDSMSAUDIT{
			ZAID, ZID, MOBILE_NO, TYPE, USECASE, LANGUAGE_CODE, RESPONSE, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zaidsmsaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "zaidsmsaudit", "IAMZAIDSMSAudit");
			}
		}
		/**
		 * Uses the same STARTED_TIME / ALTERED_TIME pair as MFAAUDIT, but is keyed by TFAAUDIT_ID,
		 * uses ZAID and ZID instead of ZUID, and adds APP_NAME.
		 */
		public static enum TFAAUDIT{
			TFAAUDIT_ID, ZAID, ZID, APP_NAME, OPERATION, STATUS, ERRORS, USER_AGENT, REFERRER, STARTED_TIME, ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "tfaaudit";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "tfaaudit", "IAMTFAAudit");
			}
		}
		/**
		 * Has no ARID. MAILCLIENTAUDITTEMPLATE adds ARID in front of an otherwise identical column
		 * list.
		 */
		public static enum MAILCLIENTAUDIT{
			ZUID, EMAIL_ID, APP_NAME, IP_ADDRESS, USER_AGENT, AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mailclientaudit";
			}
			/**
			 * Each call hands "mailclientaudit" and IAMMailClientAudit to RESTUtil.checkROTable
			 * and passes its result straight back.
			 */
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailclientaudit", "IAMMailClientAudit");
			}
		}
		/**
		 * Same columns as MAILCLIENTAUDIT with ARID in front, which matches the arid parameter
		 * that getMailClientAuditTemplateURI takes.
		 */
		public static enum MAILCLIENTAUDITTEMPLATE{
			ARID, ZUID, EMAIL_ID, APP_NAME, IP_ADDRESS, USER_AGENT, AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mailclientaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mailclientaudittemplate", "IAMMailClientAuditTemplate");
			}
		}
		/**
		 * Same ten column names as ACCOUNTAUDIT, but APP_ID and OPERATION_ID move to the fourth
		 * and fifth positions. column() is name-based, so the reordering only matters to code that
		 * uses ordinal().
		 */
		public static enum ACCOUNTAUDITTEMPLATE{
			ARID, ZAID, ZUID, APP_ID, OPERATION_ID, IP_ADDRESS, REFERRER, TOKEN_DIGEST, USER_AGENT, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountaudittemplate", "IAMAccountAuditTemplate");
			}
		}
		/**
		 * Mirrors RESOURCEAUDIT except that APP_ID takes the slot of APP_NAME.
		 */
		public static enum RESOURCEAUDITTEMPLATE{
			ARID, ZAID, ZUID, OWNER_ZUID, APP_ID, REQUEST_ID, RESOURCE_TYPE, OPERATION, OLD_DATA, NEW_DATA, REST_URL, TOKEN_DIGEST, THREAD_ID, APP_IP, REMOTE_IP, USER_AGENT, AUDITED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "resourceaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "resourceaudittemplate", "IAMResourceAuditTemplate");
			}
		}
		/**
		 * Mirrors REGISTRATIONAUDIT except that APP_ID takes the slot of APP_NAME.
		 */
		public static enum REGISTRATIONAUDITTEMPLATE{
			ARID, ZAID, REG_ID, APP_IP, REMOTE_IP, USER_AGENT, REFERRER, APP_ID, STATUS, ERRORS, ZUID_AFTER_REG, CURRENT_ZUID, GET_COUNT, EMAIL_ID, IDP, CREATED_TIME, END_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "registrationaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "registrationaudittemplate", "IAMAccountRegistrationAuditTemplate");
			}
		}
		/**
		 * Same constants in the same order as ACCOUNTUPDATEAUDIT; only table() and sqlname()
		 * differ.
		 */
		public static enum ACCOUNTUPDATEAUDITTEMPLATE{
			ARID, ZAID, ZUID, CONTROL_QUERY_STRING, RESPONSE_STATUS, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "accountupdateaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "accountupdateaudittemplate", "IAMAccountUpdateAuditTemplate");
			}
		}
		/**
		 * APP_ID and OPERATION_ID sit where APIAUDIT has APP_NAME and OPERATION; all other columns
		 * match by position.
		 */
		public static enum APIAUDITTEMPLATE{
			ARID, ZAID, ZUID, APP_ID, SCREEN_NAME, OPERATION_ID, IP_ADDRESS, REFERRER, TOKEN_DIGEST, USER_AGENT, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "apiaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "apiaudittemplate", "IAMAPIAuditTemplate");
			}
		}
		/**
		 * Identical constant list to ZAIDSMSAUDIT, so the two enums differ only in table and
		 * physical names.
		 */
		public static enum ZAIDSMSAUDITTEMPLATE{
			ZAID, ZID, MOBILE_NO, TYPE, USECASE, LANGUAGE_CODE, RESPONSE, CREATED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "zaidsmsaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "zaidsmsaudittemplate", "IAMZAIDSMSAuditTemplate");
			}
		}
		/**
		 * APP_ID and OPERATION_ID replace APP_NAME and OPERATION in the same slots as in TFAAUDIT.
		 */
		public static enum TFAAUDITTEMPLATE{
			TFAAUDIT_ID, ZAID, ZID, APP_ID, OPERATION_ID, STATUS, ERRORS, USER_AGENT, REFERRER, STARTED_TIME, ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "tfaaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "tfaaudittemplate", "IAMTFAAuditTemplate");
			}
		}
		/**
		 * Only OPERATION becomes OPERATION_ID. MFAAUDIT has no application column, so none is
		 * added here.
		 */
		public static enum MFAAUDITTEMPLATE{
			MFAAUDIT_ID, ZUID, OPERATION_ID, STATUS, ERRORS, USER_AGENT, DEVICE_TOKEN, DEVICE_NAME, LOCATION, REFERRER, STARTED_TIME, ALTERED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "mfaaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "mfaaudittemplate", "IAMMFAAuditTemplate");
			}
		}
		/**
		 * APP_ID replaces APP_NAME in the fifth slot; the other columns match SIGNINFAILEDAUDIT in
		 * order.
		 */
		public static enum SIGNINFAILEDAUDITTEMPLATE{
			ARID, LOGIN_ID, ZUID, IP_ADDRESS, APP_ID, REFERRER, USER_AGENT, CREATED_TIME, ERROR_CODE, COUNTRY, REQUEST_TYPE, SIGNIN_ID;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "signinfailedaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "signinfailedaudittemplate", "IAMSignInFailedAuditTemplate");
			}
		}
		/**
		 * APP_ID and OPERATION_ID replace APP_NAME and OPERATION in the same slots; the two token
		 * digests and ADDED_TIME are unchanged.
		 */
		public static enum OAUTHAUDITTEMPLATE{
			ARID, ZAID, ZID, APP_ID, CLIENT_ZID, OPERATION_ID, IP_ADDRESS, TOKEN_DIGEST, PARENT_TOKEN_DIGEST, USER_AGENT, ADDED_TIME;
			public String column()
			{
				return name();
			}
			public static String table()
			{
				return "oauthaudittemplate";
			}
			public static String sqlname()
			{
				return RESTUtil.checkROTable("accounts", "oauthaudittemplate", "IAMOAuthAuditTemplate");
			}
		}
	}
	
	/**
	 * Factory for one account-audit record. The id is typed Object, so numeric or string ids can
	 * be passed, and it is handed to combine unchanged as the segment after "AccountAudit".
	 */
	public static AccountAuditURI getAccountAuditURI(Object arid)
	{
		return new AccountAuditURI(arid);
	}
	
	/**
	 * Id-less form: the path holds only the "AccountAudit" segment. It is the form to pair with
	 * GETS, paging or a query-string filter when no single record is meant.
	 */
	public static AccountAuditURI getAccountAuditURI()
	{
		return new AccountAuditURI();
	}
	
	/**
	 * Typed wrapper over the generic URI for account-audit records. Its constructors are
	 * package-private, so outside code gets one only from the static factories or from URIs
	 * returned by its own methods.
	 */
	public static class AccountAuditURI extends URI{
		/**
		 * Passes the service name "accounts" first; the resource name comes from combine with '/'
		 * as the separator, the type segment and the id.
		 */
		AccountAuditURI(Object arid)
		{
			super("accounts", combine('/',"AccountAudit", arid));
		}
		AccountAuditURI()
		{
			super("accounts", combine('/',"AccountAudit"));
		}
		
		/**
		 * Rebuilds a typed URI from a generic one returned by the base class. It keeps the unique
		 * resource name and the representation, and turns the query string into this class's typed
		 * form. The auth header is not copied here; POST, PUT and POSTONPUT set it right after
		 * construction.
		 */
		AccountAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast to QueryString selects this class's QueryString overload. That overload
			// serialises with toString and parses the text into a new AccountAuditURIQueryString
			// bound to this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Overridden only to narrow the return type so calls can chain, as in
		 * getAccountAuditURI(id).setAuthHeader(h).GET(); the base class stores the header.
		 */
		@Override
		public AccountAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrows the base result to one AccountAudit. If the base returns any other type, the
		 * cast throws ClassCastException instead of handing back a wrong object.
		 */
		public AuditResourceProto.AccountAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit) super.GET();
		}
		
		/**
		 * An array cast checks the runtime array type, not the elements. The base must return an
		 * actual AccountAudit[]; an Object[] that holds AccountAudit values still fails the cast.
		 */
		public AuditResourceProto.AccountAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit[]) super.GETS();
		}
		
		/**
		 * The paging is done by the base class; this method only narrows the array type, under the
		 * same rule as GETS.
		 */
		public AuditResourceProto.AccountAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit[]) super.next();
		}
		
		public AuditResourceProto.AccountAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit[]) super.previous();
		}
		
		/**
		 * The base returns a plain URI for the created record. Wrapping it keeps the typed verbs
		 * available, and copying this URI's auth header lets the caller fetch the new record with
		 * the same credentials, e.g. uri.POST(model).GET().
		 */
		public AccountAuditURI POST(AuditResourceProto.AccountAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new AccountAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same wrap-and-copy-header step as POST, applied to the URI that the base PUT returns.
		 */
		public AccountAuditURI PUT(AuditResourceProto.AccountAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new AccountAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Also rewraps the result. Whatever getAuthHeader returns here, null included, is passed
		 * unchanged to setAuthHeader on the new URI.
		 */
		public AccountAuditURI POSTONPUT(AuditResourceProto.AccountAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new AccountAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Unlike POST, returns the model rather than a URI, so there is nothing to wrap and no
		 * header to copy; only the cast narrows the type.
		 */
		public AuditResourceProto.AccountAudit POSTnGET(AuditResourceProto.AccountAudit model) throws ResourceException
		{
			return (AuditResourceProto.AccountAudit) super.POSTnGET(model);
		}
		
		/**
		 * Parses a raw query string into an AccountAuditURIQueryString bound to this URI, then
		 * stores it through the typed overload so the cast in getQueryString holds.
		 */
		public AccountAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new AccountAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Does not keep the passed object: it serialises and reparses it, so later changes to the
		 * argument do not reach this URI. A null argument throws NullPointerException at toString.
		 */
		public AccountAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		/**
		 * Every setQueryString overload here and build() end in this method; it returns this so
		 * the chain can go on.
		 */
		public AccountAuditURI setQueryString(AccountAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * On first use it creates and stores an empty typed query string, so callers can chain
		 * getQueryString().setLimit(...) without a null check. The cast relies on the setters in
		 * this class having stored the typed form.
		 */
		public AccountAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountAuditURIQueryString(this));
			}
			return (AccountAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves a self link against this URI's REST context and wraps the result as
		 * AccountAuditURI. Unlike POST, it makes no setAuthHeader call on the new URI.
		 */
		public AccountAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new AccountAuditURI(uri);
		}
		
		/**
		 * Non-static inner class, so creating one needs an enclosing AccountAuditURI. Every
		 * constructor call in this class passes this, so the enclosing URI and the uri field are
		 * the same object.
		 */
		public class AccountAuditURIQueryString extends QueryString{
			/**
			 * The URI that build() hands the configured query back to; both constructors set it.
			 */
			AccountAuditURI uri = null;
			public AccountAuditURIQueryString(AccountAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountAuditURIQueryString(AccountAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Returns the typed instance instead of the base type so limit and criteria calls
			 * chain before build(). For example, setLimit(0, 25) passes start index 0 and a result
			 * count of 25 to the base.
			 */
			public AccountAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			/**
			 * Narrows the return type the same way as setLimit; the criteria object goes to the
			 * base unchanged.
			 */
			public AccountAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on uri and returns that URI, ending a chain such as
			 * uri.getQueryString().setLimit(0, 25).setCriteria(c).build().GETS().
			 */
			public AccountAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The only public static factory for user-agent audits. The account-audit id picks the parent
	 * record, and the path then continues with "UserAgentAudit".
	 */
	public static UserAgentAuditURI getUserAgentAuditURI(Object arid)
	{
		return new UserAgentAuditURI(arid);
	}
	
	private static UserAgentAuditURI getUserAgentAuditURI(int arid)
	{
		return new UserAgentAuditURI(arid);
	}
	
	/**
	 * Same pattern as AccountAuditURI, but it addresses records nested under one account audit.
	 * The verbs therefore cast to the nested AuditResourceProto.AccountAudit.UserAgentAudit type.
	 */
	public static class UserAgentAuditURI extends URI{
		/**
		 * Three segments go to combine: "AccountAudit", the parent id, then "UserAgentAudit". For
		 * id 42 the segments are "AccountAudit", 42, "UserAgentAudit", naming entries under
		 * account audit 42.
		 */
		UserAgentAuditURI(Object arid)
		{
			super("accounts", combine('/',"AccountAudit", arid,"UserAgentAudit"));
		}
		private UserAgentAuditURI(int arid)
		{
			super("accounts", null);
		}
		/**
		 * Copies the resource name and representation from a generic URI and retypes its query
		 * string through the QueryString overload; the caller sets the auth header afterwards.
		 */
		UserAgentAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Covariant override so that a chain started with getUserAgentAuditURI(id) keeps the
		 * UserAgentAuditURI type after the header is set.
		 */
		@Override
		public UserAgentAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * The cast target is the nested message type, which matches the way the path nests under
		 * an account audit.
		 */
		public AuditResourceProto.AccountAudit.UserAgentAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit) super.GET();
		}
		
		/**
		 * The base must produce an array whose runtime component type is the nested
		 * UserAgentAudit; otherwise the cast throws ClassCastException.
		 */
		public AuditResourceProto.AccountAudit.UserAgentAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit[]) super.GETS();
		}
		
		public AuditResourceProto.AccountAudit.UserAgentAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit[]) super.next();
		}
		
		public AuditResourceProto.AccountAudit.UserAgentAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit[]) super.previous();
		}
		
		/**
		 * Wraps the created record's URI as UserAgentAuditURI so the nested-type casts apply to
		 * follow-up calls, and copies this URI's auth header onto it.
		 */
		public UserAgentAuditURI POST(AuditResourceProto.AccountAudit.UserAgentAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new UserAgentAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public UserAgentAuditURI PUT(AuditResourceProto.AccountAudit.UserAgentAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new UserAgentAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public UserAgentAuditURI POSTONPUT(AuditResourceProto.AccountAudit.UserAgentAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new UserAgentAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the stored model directly; no URI wrapping takes place.
		 */
		public AuditResourceProto.AccountAudit.UserAgentAudit POSTnGET(AuditResourceProto.AccountAudit.UserAgentAudit model) throws ResourceException
		{
			return (AuditResourceProto.AccountAudit.UserAgentAudit) super.POSTnGET(model);
		}
		
		public UserAgentAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new UserAgentAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds from text, so the UserAgentAuditURIQueryString that ends up stored is a new
		 * object, not the argument.
		 */
		public UserAgentAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public UserAgentAuditURI setQueryString(UserAgentAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily installs an empty UserAgentAuditURIQueryString the first time, so the cast that
		 * follows finds the typed form.
		 */
		public UserAgentAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserAgentAuditURIQueryString(this));
			}
			return (UserAgentAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * The self link is resolved in this URI's REST context; the wrapped result has no auth
		 * header set by this method.
		 */
		public UserAgentAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new UserAgentAuditURI(uri);
		}
		
		/**
		 * Inner query-string type for user-agent audits. build() returns the UserAgentAuditURI
		 * held in uri, not the base type.
		 */
		public class UserAgentAuditURIQueryString extends QueryString{
			UserAgentAuditURI uri = null;
			public UserAgentAuditURIQueryString(UserAgentAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserAgentAuditURIQueryString(UserAgentAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public UserAgentAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UserAgentAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Reattaches this query string to uri and returns it, so a chain ends on a URI whose
			 * GETS yields UserAgentAudit arrays.
			 */
			public UserAgentAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Path segments "ResourceAudit" and the given id; the id is passed to combine as an Object
	 * without conversion.
	 */
	public static ResourceAuditURI getResourceAuditURI(Object arid)
	{
		return new ResourceAuditURI(arid);
	}
	
	/**
	 * Path holds only "ResourceAudit", with no record id.
	 */
	public static ResourceAuditURI getResourceAuditURI()
	{
		return new ResourceAuditURI();
	}
	
	/**
	 * Typed URI for resource-audit records. Verbs cast to AuditResourceProto.ResourceAudit, and
	 * URIs from POST, PUT and POSTONPUT come back as ResourceAuditURI with the same auth header.
	 */
	public static class ResourceAuditURI extends URI{
		ResourceAuditURI(Object arid)
		{
			super("accounts", combine('/',"ResourceAudit", arid));
		}
		ResourceAuditURI()
		{
			super("accounts", combine('/',"ResourceAudit"));
		}
		
		/**
		 * Retypes a generic URI: same unique resource name and representation, query string
		 * reparsed into ResourceAuditURIQueryString.
		 */
		ResourceAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ResourceAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Throws ClassCastException if the base yields something other than a ResourceAudit.
		 */
		public AuditResourceProto.ResourceAudit GET() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit) super.GET();
		}
		
		/**
		 * The array the base returns must really be a ResourceAudit[]; a cast never converts
		 * element by element.
		 */
		public AuditResourceProto.ResourceAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit[]) super.GETS();
		}
		
		public AuditResourceProto.ResourceAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit[]) super.next();
		}
		
		public AuditResourceProto.ResourceAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit[]) super.previous();
		}
		
		/**
		 * Without this wrap the caller would get a plain URI with no typed verbs and no auth
		 * header carried over from this URI.
		 */
		public ResourceAuditURI POST(AuditResourceProto.ResourceAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new ResourceAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceAuditURI PUT(AuditResourceProto.ResourceAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new ResourceAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceAuditURI POSTONPUT(AuditResourceProto.ResourceAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new ResourceAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.ResourceAudit POSTnGET(AuditResourceProto.ResourceAudit model) throws ResourceException
		{
			return (AuditResourceProto.ResourceAudit) super.POSTnGET(model);
		}
		
		public ResourceAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new ResourceAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Serialises the argument and reparses it, so this URI stores its own typed copy; a null
		 * argument fails at toString.
		 */
		public ResourceAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public ResourceAuditURI setQueryString(ResourceAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Creates an empty typed query string on first access so chained configuration always has
		 * an object to work on.
		 */
		public ResourceAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ResourceAuditURIQueryString(this));
			}
			return (ResourceAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Builds a ResourceAuditURI for a self link from this URI's REST context; no auth header
		 * is set on it here.
		 */
		public ResourceAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new ResourceAuditURI(uri);
		}
		
		/**
		 * Typed query builder for resource audits. The uri field ties it to the URI that build()
		 * returns.
		 */
		public class ResourceAuditURIQueryString extends QueryString{
			ResourceAuditURI uri = null;
			public ResourceAuditURIQueryString(ResourceAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ResourceAuditURIQueryString(ResourceAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * Forwards the start index and result count to the base and returns this, so
			 * setCriteria can follow in the same chain.
			 */
			public ResourceAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ResourceAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ResourceAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Puts the id after a "RegistrationAudit" segment; the REGISTRATIONAUDIT catalogue keys its
	 * rows by ARID, the same name as this parameter.
	 */
	public static RegistrationAuditURI getRegistrationAuditURI(Object arid)
	{
		return new RegistrationAuditURI(arid);
	}
	
	/**
	 * Id-less registration-audit URI; only the type segment is in the path.
	 */
	public static RegistrationAuditURI getRegistrationAuditURI()
	{
		return new RegistrationAuditURI();
	}
	
	/**
	 * Typed URI for registration-audit records. Results are cast to
	 * AuditResourceProto.RegistrationAudit, and URIs from writes are rewrapped with the caller's
	 * auth header.
	 */
	public static class RegistrationAuditURI extends URI{
		RegistrationAuditURI(Object arid)
		{
			super("accounts", combine('/',"RegistrationAudit", arid));
		}
		RegistrationAuditURI()
		{
			super("accounts", combine('/',"RegistrationAudit"));
		}
		
		/**
		 * Copies the generic URI's unique resource name and representation; the query string goes
		 * through the QueryString overload and becomes RegistrationAuditURIQueryString.
		 */
		RegistrationAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RegistrationAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * A base result of any other type makes this cast throw ClassCastException.
		 */
		public AuditResourceProto.RegistrationAudit GET() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit) super.GET();
		}
		
		/**
		 * Succeeds only if the runtime array type is RegistrationAudit[].
		 */
		public AuditResourceProto.RegistrationAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit[]) super.GETS();
		}
		
		public AuditResourceProto.RegistrationAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit[]) super.next();
		}
		
		public AuditResourceProto.RegistrationAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit[]) super.previous();
		}
		
		/**
		 * The new record's URI is retyped and given this URI's auth header, so a call such as
		 * POST(model).GET() runs with the same credentials.
		 */
		public RegistrationAuditURI POST(AuditResourceProto.RegistrationAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new RegistrationAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RegistrationAuditURI PUT(AuditResourceProto.RegistrationAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new RegistrationAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Same rewrap as POST and PUT; the header value is copied as-is, null included.
		 */
		public RegistrationAuditURI POSTONPUT(AuditResourceProto.RegistrationAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new RegistrationAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.RegistrationAudit POSTnGET(AuditResourceProto.RegistrationAudit model) throws ResourceException
		{
			return (AuditResourceProto.RegistrationAudit) super.POSTnGET(model);
		}
		
		public RegistrationAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new RegistrationAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Round-trips the argument through toString, so the stored query is a fresh
		 * RegistrationAuditURIQueryString, not the caller's object.
		 */
		public RegistrationAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public RegistrationAuditURI setQueryString(RegistrationAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first call; afterwards it returns the stored one.
		 */
		public RegistrationAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RegistrationAuditURIQueryString(this));
			}
			return (RegistrationAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Wraps the URI that URI.getInstance resolves for the self link; this method sets no auth
		 * header on it.
		 */
		public RegistrationAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new RegistrationAuditURI(uri);
		}
		
		/**
		 * Query builder bound to a RegistrationAuditURI; build() gives control back to that URI.
		 */
		public class RegistrationAuditURIQueryString extends QueryString{
			RegistrationAuditURI uri = null;
			public RegistrationAuditURIQueryString(RegistrationAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RegistrationAuditURIQueryString(RegistrationAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public RegistrationAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public RegistrationAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Ends the chain by storing this query on uri and returning it for a verb call such as
			 * GETS().
			 */
			public RegistrationAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Unlike most factories here, this one takes a zuid as the path id after "AccountCloseAudit",
	 * matching the ZUID column of ACCOUNTCLOSEAUDIT.
	 */
	public static AccountCloseAuditURI getAccountCloseAuditURI(Object zuid)
	{
		return new AccountCloseAuditURI(zuid);
	}
	
	/**
	 * Path holds only the "AccountCloseAudit" segment, with no zuid.
	 */
	public static AccountCloseAuditURI getAccountCloseAuditURI()
	{
		return new AccountCloseAuditURI();
	}
	
	/**
	 * Typed URI for account-close audit records, addressed by zuid rather than by an audit-row id.
	 */
	public static class AccountCloseAuditURI extends URI{
		/**
		 * The zuid is passed to combine unchanged as the second segment.
		 */
		AccountCloseAuditURI(Object zuid)
		{
			super("accounts", combine('/',"AccountCloseAudit", zuid));
		}
		AccountCloseAuditURI()
		{
			super("accounts", combine('/',"AccountCloseAudit"));
		}
		
		/**
		 * Copies the resource name and representation; the query string is reparsed into
		 * AccountCloseAuditURIQueryString.
		 */
		AccountCloseAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountCloseAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrows to AccountCloseAudit; any other runtime type throws ClassCastException.
		 */
		public AuditResourceProto.AccountCloseAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit) super.GET();
		}
		
		/**
		 * The runtime array must be AccountCloseAudit[]; an array of a wider type fails even if
		 * every element fits.
		 */
		public AuditResourceProto.AccountCloseAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit[]) super.GETS();
		}
		
		public AuditResourceProto.AccountCloseAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit[]) super.next();
		}
		
		public AuditResourceProto.AccountCloseAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit[]) super.previous();
		}
		
		/**
		 * Returns a typed URI for the created record with this URI's auth header, so follow-up
		 * calls keep the AccountCloseAudit casts.
		 */
		public AccountCloseAuditURI POST(AuditResourceProto.AccountCloseAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new AccountCloseAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountCloseAuditURI PUT(AuditResourceProto.AccountCloseAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new AccountCloseAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountCloseAuditURI POSTONPUT(AuditResourceProto.AccountCloseAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new AccountCloseAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the model itself, so no header needs copying.
		 */
		public AuditResourceProto.AccountCloseAudit POSTnGET(AuditResourceProto.AccountCloseAudit model) throws ResourceException
		{
			return (AuditResourceProto.AccountCloseAudit) super.POSTnGET(model);
		}
		
		public AccountCloseAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new AccountCloseAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a reparsed typed copy rather than the argument; changing the argument afterwards
		 * has no effect on this URI.
		 */
		public AccountCloseAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public AccountCloseAuditURI setQueryString(AccountCloseAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string, which makes the following cast hold for queries
		 * set through this class.
		 */
		public AccountCloseAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountCloseAuditURIQueryString(this));
			}
			return (AccountCloseAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the URI built from the self link.
		 */
		public AccountCloseAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new AccountCloseAuditURI(uri);
		}
		
		/**
		 * Query builder whose build() returns the owning AccountCloseAuditURI.
		 */
		public class AccountCloseAuditURIQueryString extends QueryString{
			AccountCloseAuditURI uri = null;
			public AccountCloseAuditURIQueryString(AccountCloseAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountCloseAuditURIQueryString(AccountCloseAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public AccountCloseAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AccountCloseAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AccountCloseAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows an "AccountUpdateAudit" segment and is passed to combine as an Object.
	 */
	public static AccountUpdateAuditURI getAccountUpdateAuditURI(Object arid)
	{
		return new AccountUpdateAuditURI(arid);
	}
	
	/**
	 * Path holds only the "AccountUpdateAudit" segment.
	 */
	public static AccountUpdateAuditURI getAccountUpdateAuditURI()
	{
		return new AccountUpdateAuditURI();
	}
	
	/**
	 * Typed URI for account-update audit records. Results cast to
	 * AuditResourceProto.AccountUpdateAudit, and write results are rewrapped as
	 * AccountUpdateAuditURI.
	 */
	public static class AccountUpdateAuditURI extends URI{
		AccountUpdateAuditURI(Object arid)
		{
			super("accounts", combine('/',"AccountUpdateAudit", arid));
		}
		AccountUpdateAuditURI()
		{
			super("accounts", combine('/',"AccountUpdateAudit"));
		}
		
		/**
		 * Keeps the generic URI's resource name and representation, and retypes its query string
		 * via the QueryString overload.
		 */
		AccountUpdateAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountUpdateAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base returns another type.
		 */
		public AuditResourceProto.AccountUpdateAudit GET() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be AccountUpdateAudit[] for this cast to pass.
		 */
		public AuditResourceProto.AccountUpdateAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit[]) super.GETS();
		}
		
		public AuditResourceProto.AccountUpdateAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit[]) super.next();
		}
		
		public AuditResourceProto.AccountUpdateAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit[]) super.previous();
		}
		
		/**
		 * Wraps the created record's URI and copies the auth header, so typed follow-up calls use
		 * the same credentials.
		 */
		public AccountUpdateAuditURI POST(AuditResourceProto.AccountUpdateAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new AccountUpdateAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountUpdateAuditURI PUT(AuditResourceProto.AccountUpdateAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new AccountUpdateAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountUpdateAuditURI POSTONPUT(AuditResourceProto.AccountUpdateAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new AccountUpdateAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Returns the created model directly, cast to AccountUpdateAudit.
		 */
		public AuditResourceProto.AccountUpdateAudit POSTnGET(AuditResourceProto.AccountUpdateAudit model) throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAudit) super.POSTnGET(model);
		}
		
		public AccountUpdateAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new AccountUpdateAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Serialises and reparses the argument, so a typed copy bound to this URI is stored.
		 */
		public AccountUpdateAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public AccountUpdateAuditURI setQueryString(AccountUpdateAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * First call installs an empty typed query; later calls return the stored one.
		 */
		public AccountUpdateAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountUpdateAuditURIQueryString(this));
			}
			return (AccountUpdateAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves the self link in this URI's REST context; the returned URI gets no auth header
		 * here.
		 */
		public AccountUpdateAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new AccountUpdateAuditURI(uri);
		}
		
		/**
		 * Query builder for account-update audits, tied to its URI through the uri field.
		 */
		public class AccountUpdateAuditURIQueryString extends QueryString{
			AccountUpdateAuditURI uri = null;
			public AccountUpdateAuditURIQueryString(AccountUpdateAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountUpdateAuditURIQueryString(AccountUpdateAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public AccountUpdateAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AccountUpdateAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AccountUpdateAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id is placed after an "APIAudit" segment.
	 */
	public static APIAuditURI getAPIAuditURI(Object arid)
	{
		return new APIAuditURI(arid);
	}
	
	/**
	 * Id-less API-audit URI.
	 */
	public static APIAuditURI getAPIAuditURI()
	{
		return new APIAuditURI();
	}
	
	/**
	 * Typed URI for API-audit records; the verbs cast to AuditResourceProto.APIAudit.
	 */
	public static class APIAuditURI extends URI{
		APIAuditURI(Object arid)
		{
			super("accounts", combine('/',"APIAudit", arid));
		}
		APIAuditURI()
		{
			super("accounts", combine('/',"APIAudit"));
		}
		
		/**
		 * Retypes a generic URI returned by the base class, keeping its resource name and
		 * representation and reparsing the query string.
		 */
		APIAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public APIAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast; a different runtime type throws ClassCastException.
		 */
		public AuditResourceProto.APIAudit GET() throws ResourceException
		{
			return (AuditResourceProto.APIAudit) super.GET();
		}
		
		/**
		 * The array must already be APIAudit[] at runtime; Java does not convert it element by
		 * element.
		 */
		public AuditResourceProto.APIAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.APIAudit[]) super.GETS();
		}
		
		public AuditResourceProto.APIAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.APIAudit[]) super.next();
		}
		
		public AuditResourceProto.APIAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.APIAudit[]) super.previous();
		}
		
		/**
		 * Rewraps the created record's URI as APIAuditURI and gives it this URI's auth header.
		 */
		public APIAuditURI POST(AuditResourceProto.APIAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new APIAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public APIAuditURI PUT(AuditResourceProto.APIAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new APIAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * The header is copied the same way as in POST; a null header on this URI is passed on as
		 * null.
		 */
		public APIAuditURI POSTONPUT(AuditResourceProto.APIAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new APIAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.APIAudit POSTnGET(AuditResourceProto.APIAudit model) throws ResourceException
		{
			return (AuditResourceProto.APIAudit) super.POSTnGET(model);
		}
		
		public APIAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new APIAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy built from the argument's text, not the argument itself.
		 */
		public APIAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public APIAuditURI setQueryString(APIAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty APIAuditURIQueryString on first use so the chain has something to
		 * configure.
		 */
		public APIAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new APIAuditURIQueryString(this));
			}
			return (APIAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * No setAuthHeader call is made on the URI built from the self link.
		 */
		public APIAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new APIAuditURI(uri);
		}
		
		/**
		 * Query builder for API audits; build() returns the owning APIAuditURI.
		 */
		public class APIAuditURIQueryString extends QueryString{
			APIAuditURI uri = null;
			public APIAuditURIQueryString(APIAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public APIAuditURIQueryString(APIAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public APIAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public APIAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public APIAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by queue_id, the same name as the QUEUE_ID column of MAILSTATUSQUEUE; the id follows a
	 * "MailStatusQueue" segment.
	 */
	public static MailStatusQueueURI getMailStatusQueueURI(Object queue_id)
	{
		return new MailStatusQueueURI(queue_id);
	}
	
	/**
	 * Path holds only the "MailStatusQueue" segment.
	 */
	public static MailStatusQueueURI getMailStatusQueueURI()
	{
		return new MailStatusQueueURI();
	}
	
	/**
	 * Typed URI for mail-status-queue entries. Results cast to AuditResourceProto.MailStatusQueue,
	 * and write results are rewrapped with the caller's auth header.
	 */
	public static class MailStatusQueueURI extends URI{
		/**
		 * The queue id goes to combine unchanged as the second segment.
		 */
		MailStatusQueueURI(Object queue_id)
		{
			super("accounts", combine('/',"MailStatusQueue", queue_id));
		}
		MailStatusQueueURI()
		{
			super("accounts", combine('/',"MailStatusQueue"));
		}
		
		/**
		 * Copies the resource name and representation, and turns the query string into
		 * MailStatusQueueURIQueryString.
		 */
		MailStatusQueueURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public MailStatusQueueURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if anything other than a MailStatusQueue comes back.
		 */
		public AuditResourceProto.MailStatusQueue GET() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue) super.GET();
		}
		
		/**
		 * The runtime array type must be MailStatusQueue[].
		 */
		public AuditResourceProto.MailStatusQueue[] GETS() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue[]) super.GETS();
		}
		
		public AuditResourceProto.MailStatusQueue[] next() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue[]) super.next();
		}
		
		public AuditResourceProto.MailStatusQueue[] previous() throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue[]) super.previous();
		}
		
		public MailStatusQueueURI POST(AuditResourceProto.MailStatusQueue model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new MailStatusQueueURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the URI from the base PUT and copies the auth header, as POST does.
		 */
		public MailStatusQueueURI PUT(AuditResourceProto.MailStatusQueue model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new MailStatusQueueURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MailStatusQueueURI POSTONPUT(AuditResourceProto.MailStatusQueue model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new MailStatusQueueURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.MailStatusQueue POSTnGET(AuditResourceProto.MailStatusQueue model) throws ResourceException
		{
			return (AuditResourceProto.MailStatusQueue) super.POSTnGET(model);
		}
		
		public MailStatusQueueURI setQueryString(String queryStr) 
		{
			return setQueryString(new MailStatusQueueURIQueryString(this, queryStr));
		}
		
		/**
		 * Reparses the argument's text into a typed query bound to this URI.
		 */
		public MailStatusQueueURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public MailStatusQueueURI setQueryString(MailStatusQueueURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string before casting.
		 */
		public MailStatusQueueURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailStatusQueueURIQueryString(this));
			}
			return (MailStatusQueueURIQueryString) super.getQueryString();
		}
		
		/**
		 * Wraps the resolved self link; no auth header is set by this method.
		 */
		public MailStatusQueueURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new MailStatusQueueURI(uri);
		}
		
		/**
		 * Query builder for mail-status-queue entries, returning to its MailStatusQueueURI on
		 * build().
		 */
		public class MailStatusQueueURIQueryString extends QueryString{
			MailStatusQueueURI uri = null;
			public MailStatusQueueURIQueryString(MailStatusQueueURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailStatusQueueURIQueryString(MailStatusQueueURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public MailStatusQueueURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public MailStatusQueueURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public MailStatusQueueURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows a "SignInFailedAudit" segment; SIGNINFAILEDAUDIT keys rows by ARID, the same
	 * name as this parameter.
	 */
	public static SignInFailedAuditURI getSignInFailedAuditURI(Object arid)
	{
		return new SignInFailedAuditURI(arid);
	}
	
	/**
	 * Path holds only the "SignInFailedAudit" segment.
	 */
	public static SignInFailedAuditURI getSignInFailedAuditURI()
	{
		return new SignInFailedAuditURI();
	}
	
	/**
	 * Typed URI for failed sign-in audits. WebSignInFailedAuditURI is a separate type with its own
	 * path segment and proto type.
	 */
	public static class SignInFailedAuditURI extends URI{
		SignInFailedAuditURI(Object arid)
		{
			super("accounts", combine('/',"SignInFailedAudit", arid));
		}
		SignInFailedAuditURI()
		{
			super("accounts", combine('/',"SignInFailedAudit"));
		}
		
		/**
		 * Keeps resource name and representation from the generic URI and retypes its query
		 * string.
		 */
		SignInFailedAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SignInFailedAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrows to SignInFailedAudit; other runtime types throw ClassCastException.
		 */
		public AuditResourceProto.SignInFailedAudit GET() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit) super.GET();
		}
		
		/**
		 * The array must be SignInFailedAudit[] at runtime.
		 */
		public AuditResourceProto.SignInFailedAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit[]) super.GETS();
		}
		
		public AuditResourceProto.SignInFailedAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit[]) super.next();
		}
		
		public AuditResourceProto.SignInFailedAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit[]) super.previous();
		}
		
		/**
		 * The new record's URI comes back typed and with the same auth header as this URI.
		 */
		public SignInFailedAuditURI POST(AuditResourceProto.SignInFailedAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new SignInFailedAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SignInFailedAuditURI PUT(AuditResourceProto.SignInFailedAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new SignInFailedAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SignInFailedAuditURI POSTONPUT(AuditResourceProto.SignInFailedAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new SignInFailedAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.SignInFailedAudit POSTnGET(AuditResourceProto.SignInFailedAudit model) throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAudit) super.POSTnGET(model);
		}
		
		public SignInFailedAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new SignInFailedAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Converts through toString, so the stored query is independent of the argument object.
		 */
		public SignInFailedAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public SignInFailedAuditURI setQueryString(SignInFailedAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first access.
		 */
		public SignInFailedAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new SignInFailedAuditURIQueryString(this));
			}
			return (SignInFailedAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Self-link resolution uses this URI's REST context; the result carries no header set
		 * here.
		 */
		public SignInFailedAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new SignInFailedAuditURI(uri);
		}
		
		/**
		 * Query builder for failed sign-in audits, bound to its SignInFailedAuditURI.
		 */
		public class SignInFailedAuditURIQueryString extends QueryString{
			SignInFailedAuditURI uri = null;
			public SignInFailedAuditURIQueryString(SignInFailedAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SignInFailedAuditURIQueryString(SignInFailedAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public SignInFailedAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public SignInFailedAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public SignInFailedAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Puts the id after a "WebSignInFailedAudit" segment, so it addresses a different table from
	 * getSignInFailedAuditURI.
	 */
	public static WebSignInFailedAuditURI getWebSignInFailedAuditURI(Object arid)
	{
		return new WebSignInFailedAuditURI(arid);
	}
	
	/**
	 * Path holds only the "WebSignInFailedAudit" segment.
	 */
	public static WebSignInFailedAuditURI getWebSignInFailedAuditURI()
	{
		return new WebSignInFailedAuditURI();
	}
	
	/**
	 * Typed URI for web failed sign-in audits; the verbs cast to
	 * AuditResourceProto.WebSignInFailedAudit.
	 */
	public static class WebSignInFailedAuditURI extends URI{
		WebSignInFailedAuditURI(Object arid)
		{
			super("accounts", combine('/',"WebSignInFailedAudit", arid));
		}
		WebSignInFailedAuditURI()
		{
			super("accounts", combine('/',"WebSignInFailedAudit"));
		}
		
		/**
		 * Copies the generic URI's resource name and representation, and reparses its query string
		 * into the typed form.
		 */
		WebSignInFailedAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public WebSignInFailedAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not a WebSignInFailedAudit.
		 */
		public AuditResourceProto.WebSignInFailedAudit GET() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be WebSignInFailedAudit[].
		 */
		public AuditResourceProto.WebSignInFailedAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit[]) super.GETS();
		}
		
		public AuditResourceProto.WebSignInFailedAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit[]) super.next();
		}
		
		public AuditResourceProto.WebSignInFailedAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit[]) super.previous();
		}
		
		/**
		 * Rewraps the result and copies the auth header, so typed follow-up calls use the same
		 * credentials.
		 */
		public WebSignInFailedAuditURI POST(AuditResourceProto.WebSignInFailedAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new WebSignInFailedAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public WebSignInFailedAuditURI PUT(AuditResourceProto.WebSignInFailedAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new WebSignInFailedAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public WebSignInFailedAuditURI POSTONPUT(AuditResourceProto.WebSignInFailedAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new WebSignInFailedAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.WebSignInFailedAudit POSTnGET(AuditResourceProto.WebSignInFailedAudit model) throws ResourceException
		{
			return (AuditResourceProto.WebSignInFailedAudit) super.POSTnGET(model);
		}
		
		public WebSignInFailedAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new WebSignInFailedAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Builds a fresh typed query from the argument's text.
		 */
		public WebSignInFailedAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public WebSignInFailedAuditURI setQueryString(WebSignInFailedAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string so the cast that follows holds.
		 */
		public WebSignInFailedAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new WebSignInFailedAuditURIQueryString(this));
			}
			return (WebSignInFailedAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * The URI built from the self link gets no auth header here.
		 */
		public WebSignInFailedAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new WebSignInFailedAuditURI(uri);
		}
		
		/**
		 * Query builder tied to a WebSignInFailedAuditURI through the uri field.
		 */
		public class WebSignInFailedAuditURIQueryString extends QueryString{
			WebSignInFailedAuditURI uri = null;
			public WebSignInFailedAuditURIQueryString(WebSignInFailedAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public WebSignInFailedAuditURIQueryString(WebSignInFailedAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public WebSignInFailedAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public WebSignInFailedAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public WebSignInFailedAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows an "OAuthAudit" segment and is passed to combine as given.
	 */
	public static OAuthAuditURI getOAuthAuditURI(Object arid)
	{
		return new OAuthAuditURI(arid);
	}
	
	/**
	 * Path holds only the "OAuthAudit" segment.
	 */
	public static OAuthAuditURI getOAuthAuditURI()
	{
		return new OAuthAuditURI();
	}
	
	/**
	 * Typed URI for OAuth audit records. Results cast to AuditResourceProto.OAuthAudit, and write
	 * results are rewrapped as OAuthAuditURI.
	 */
	public static class OAuthAuditURI extends URI{
		OAuthAuditURI(Object arid)
		{
			super("accounts", combine('/',"OAuthAudit", arid));
		}
		OAuthAuditURI()
		{
			super("accounts", combine('/',"OAuthAudit"));
		}
		
		/**
		 * Retypes a generic URI, keeping its resource name and representation.
		 */
		OAuthAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast; a mismatch throws ClassCastException.
		 */
		public AuditResourceProto.OAuthAudit GET() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit) super.GET();
		}
		
		/**
		 * The array must be OAuthAudit[] at runtime; element types alone do not satisfy the cast.
		 */
		public AuditResourceProto.OAuthAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit[]) super.GETS();
		}
		
		public AuditResourceProto.OAuthAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit[]) super.next();
		}
		
		public AuditResourceProto.OAuthAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit[]) super.previous();
		}
		
		/**
		 * The created record's URI keeps this URI's auth header, so it can be read right away with
		 * the same credentials.
		 */
		public OAuthAuditURI POST(AuditResourceProto.OAuthAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new OAuthAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAuditURI PUT(AuditResourceProto.OAuthAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new OAuthAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAuditURI POSTONPUT(AuditResourceProto.OAuthAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new OAuthAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.OAuthAudit POSTnGET(AuditResourceProto.OAuthAudit model) throws ResourceException
		{
			return (AuditResourceProto.OAuthAudit) super.POSTnGET(model);
		}
		
		public OAuthAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new OAuthAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy reparsed from the argument's text.
		 */
		public OAuthAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public OAuthAuditURI setQueryString(OAuthAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * First call installs an empty typed query; later calls reuse it.
		 */
		public OAuthAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthAuditURIQueryString(this));
			}
			return (OAuthAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is copied onto the URI resolved from the self link.
		 */
		public OAuthAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new OAuthAuditURI(uri);
		}
		
		/**
		 * Query builder for OAuth audits; build() returns to its OAuthAuditURI.
		 */
		public class OAuthAuditURIQueryString extends QueryString{
			OAuthAuditURI uri = null;
			public OAuthAuditURIQueryString(OAuthAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OAuthAuditURIQueryString(OAuthAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public OAuthAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public OAuthAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public OAuthAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by mfaaudit_id, the same name as the MFAAUDIT_ID column; the id follows an "MFAAudit"
	 * segment.
	 */
	public static MFAAuditURI getMFAAuditURI(Object mfaaudit_id)
	{
		return new MFAAuditURI(mfaaudit_id);
	}
	
	/**
	 * Path holds only the "MFAAudit" segment.
	 */
	public static MFAAuditURI getMFAAuditURI()
	{
		return new MFAAuditURI();
	}
	
	/**
	 * Typed URI for MFA audit records; the verbs cast to AuditResourceProto.MFAAudit.
	 */
	public static class MFAAuditURI extends URI{
		MFAAuditURI(Object mfaaudit_id)
		{
			super("accounts", combine('/',"MFAAudit", mfaaudit_id));
		}
		MFAAuditURI()
		{
			super("accounts", combine('/',"MFAAudit"));
		}
		
		/**
		 * Copies resource name and representation, and retypes the query string through the
		 * QueryString overload.
		 */
		MFAAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public MFAAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base returns anything but an MFAAudit.
		 */
		public AuditResourceProto.MFAAudit GET() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be MFAAudit[].
		 */
		public AuditResourceProto.MFAAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit[]) super.GETS();
		}
		
		public AuditResourceProto.MFAAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit[]) super.next();
		}
		
		public AuditResourceProto.MFAAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.MFAAudit[]) super.previous();
		}
		
		public MFAAuditURI POST(AuditResourceProto.MFAAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new MFAAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MFAAuditURI PUT(AuditResourceProto.MFAAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new MFAAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the URI from POSTONPUT and carries over this URI's auth header unchanged.
		 */
		public MFAAuditURI POSTONPUT(AuditResourceProto.MFAAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new MFAAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.MFAAudit POSTnGET(AuditResourceProto.MFAAudit model) throws ResourceException
		{
			return (AuditResourceProto.MFAAudit) super.POSTnGET(model);
		}
		
		public MFAAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new MFAAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Reparses the argument's text, so later edits to the argument are not seen.
		 */
		public MFAAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public MFAAuditURI setQueryString(MFAAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Creates an empty typed query on first use before casting.
		 */
		public MFAAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MFAAuditURIQueryString(this));
			}
			return (MFAAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the URI built from the self link.
		 */
		public MFAAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new MFAAuditURI(uri);
		}
		
		/**
		 * Query builder bound to an MFAAuditURI.
		 */
		public class MFAAuditURIQueryString extends QueryString{
			MFAAuditURI uri = null;
			public MFAAuditURIQueryString(MFAAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MFAAuditURIQueryString(MFAAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public MFAAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public MFAAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public MFAAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by zid, the first column of ZIDAUDIT; the value follows a "ZIDAudit" segment.
	 */
	public static ZIDAuditURI getZIDAuditURI(Object zid)
	{
		return new ZIDAuditURI(zid);
	}
	
	/**
	 * Path holds only the "ZIDAudit" segment.
	 */
	public static ZIDAuditURI getZIDAuditURI()
	{
		return new ZIDAuditURI();
	}
	
	/**
	 * Typed URI for ZID audit records. Results cast to AuditResourceProto.ZIDAudit, and write
	 * results are rewrapped as ZIDAuditURI with the caller's header.
	 */
	public static class ZIDAuditURI extends URI{
		ZIDAuditURI(Object zid)
		{
			super("accounts", combine('/',"ZIDAudit", zid));
		}
		ZIDAuditURI()
		{
			super("accounts", combine('/',"ZIDAudit"));
		}
		
		/**
		 * Retypes a generic URI, keeping its resource name and representation and reparsing the
		 * query string.
		 */
		ZIDAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ZIDAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast to ZIDAudit; a mismatch throws ClassCastException.
		 */
		public AuditResourceProto.ZIDAudit GET() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be ZIDAudit[].
		 */
		public AuditResourceProto.ZIDAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit[]) super.GETS();
		}
		
		public AuditResourceProto.ZIDAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit[]) super.next();
		}
		
		public AuditResourceProto.ZIDAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit[]) super.previous();
		}
		
		/**
		 * Returns the created record's URI typed and with this URI's auth header.
		 */
		public ZIDAuditURI POST(AuditResourceProto.ZIDAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new ZIDAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ZIDAuditURI PUT(AuditResourceProto.ZIDAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new ZIDAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ZIDAuditURI POSTONPUT(AuditResourceProto.ZIDAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new ZIDAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.ZIDAudit POSTnGET(AuditResourceProto.ZIDAudit model) throws ResourceException
		{
			return (AuditResourceProto.ZIDAudit) super.POSTnGET(model);
		}
		
		public ZIDAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new ZIDAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy rebuilt from the argument's text.
		 */
		public ZIDAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public ZIDAuditURI setQueryString(ZIDAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily installs the typed query string.
		 */
		public ZIDAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ZIDAuditURIQueryString(this));
			}
			return (ZIDAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * The URI resolved from the self link carries no header set here.
		 */
		public ZIDAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new ZIDAuditURI(uri);
		}
		
		/**
		 * Query builder for ZID audits; build() returns the owning ZIDAuditURI.
		 */
		public class ZIDAuditURIQueryString extends QueryString{
			ZIDAuditURI uri = null;
			public ZIDAuditURIQueryString(ZIDAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ZIDAuditURIQueryString(ZIDAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public ZIDAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ZIDAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ZIDAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Public factory with no id: the path holds only "ZAIDSMSAudit", so specific rows are reached
	 * through a query string or through URIs that POST, PUT or getInstance return.
	 */
	public static ZAIDSMSAuditURI getZAIDSMSAuditURI()
	{
		return new ZAIDSMSAuditURI();
	}
	
	private static ZAIDSMSAuditURI getZAIDSMSAuditURI(int zaid)
	{
		return new ZAIDSMSAuditURI(zaid);
	}
	
	/**
	 * Typed URI for ZAID SMS audit records. Its only public factory takes no id, so selection
	 * relies on query strings, or on URIs returned by writes and getInstance.
	 */
	public static class ZAIDSMSAuditURI extends URI{
		ZAIDSMSAuditURI()
		{
			super("accounts", combine('/',"ZAIDSMSAudit"));
		}
		private ZAIDSMSAuditURI(int zaid)
		{
			super("accounts", null);
		}
		/**
		 * The usual way to get an id-bearing URI of this type: the resource name of a generic URI
		 * is kept together with its representation and query string.
		 */
		ZAIDSMSAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ZAIDSMSAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast to ZAIDSMSAudit; a mismatch throws ClassCastException.
		 */
		public AuditResourceProto.ZAIDSMSAudit GET() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be ZAIDSMSAudit[].
		 */
		public AuditResourceProto.ZAIDSMSAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit[]) super.GETS();
		}
		
		public AuditResourceProto.ZAIDSMSAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit[]) super.next();
		}
		
		public AuditResourceProto.ZAIDSMSAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit[]) super.previous();
		}
		
		/**
		 * The returned URI carries whatever resource name the base POST gave it, typed and with
		 * this URI's auth header.
		 */
		public ZAIDSMSAuditURI POST(AuditResourceProto.ZAIDSMSAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new ZAIDSMSAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ZAIDSMSAuditURI PUT(AuditResourceProto.ZAIDSMSAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new ZAIDSMSAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ZAIDSMSAuditURI POSTONPUT(AuditResourceProto.ZAIDSMSAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new ZAIDSMSAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.ZAIDSMSAudit POSTnGET(AuditResourceProto.ZAIDSMSAudit model) throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAudit) super.POSTnGET(model);
		}
		
		public ZAIDSMSAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new ZAIDSMSAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy rebuilt from the argument's text.
		 */
		public ZAIDSMSAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public ZAIDSMSAuditURI setQueryString(ZAIDSMSAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Creates an empty typed query on first access, which is the usual entry point for
		 * filtering this id-less type.
		 */
		public ZAIDSMSAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ZAIDSMSAuditURIQueryString(this));
			}
			return (ZAIDSMSAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Wraps a self link as ZAIDSMSAuditURI, another way to address one row; no auth header is
		 * set here.
		 */
		public ZAIDSMSAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new ZAIDSMSAuditURI(uri);
		}
		
		/**
		 * Query builder for ZAID SMS audits; setCriteria followed by build() is how the collection
		 * URI gets narrowed.
		 */
		public class ZAIDSMSAuditURIQueryString extends QueryString{
			ZAIDSMSAuditURI uri = null;
			public ZAIDSMSAuditURIQueryString(ZAIDSMSAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ZAIDSMSAuditURIQueryString(ZAIDSMSAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public ZAIDSMSAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ZAIDSMSAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ZAIDSMSAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by tfaaudit_id, the same name as the TFAAUDIT_ID column; the value follows a
	 * "TFAAudit" segment.
	 */
	public static TFAAuditURI getTFAAuditURI(Object tfaaudit_id)
	{
		return new TFAAuditURI(tfaaudit_id);
	}
	
	/**
	 * Path holds only the "TFAAudit" segment.
	 */
	public static TFAAuditURI getTFAAuditURI()
	{
		return new TFAAuditURI();
	}
	
	/**
	 * Typed URI for TFA audit records; the verbs cast to AuditResourceProto.TFAAudit.
	 */
	public static class TFAAuditURI extends URI{
		TFAAuditURI(Object tfaaudit_id)
		{
			super("accounts", combine('/',"TFAAudit", tfaaudit_id));
		}
		TFAAuditURI()
		{
			super("accounts", combine('/',"TFAAudit"));
		}
		
		/**
		 * Copies resource name and representation from a generic URI and reparses its query string
		 * into the typed form.
		 */
		TFAAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public TFAAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not a TFAAudit.
		 */
		public AuditResourceProto.TFAAudit GET() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be TFAAudit[].
		 */
		public AuditResourceProto.TFAAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit[]) super.GETS();
		}
		
		public AuditResourceProto.TFAAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit[]) super.next();
		}
		
		public AuditResourceProto.TFAAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.TFAAudit[]) super.previous();
		}
		
		public TFAAuditURI POST(AuditResourceProto.TFAAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new TFAAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the URI from the base PUT and copies the auth header.
		 */
		public TFAAuditURI PUT(AuditResourceProto.TFAAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new TFAAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public TFAAuditURI POSTONPUT(AuditResourceProto.TFAAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new TFAAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.TFAAudit POSTnGET(AuditResourceProto.TFAAudit model) throws ResourceException
		{
			return (AuditResourceProto.TFAAudit) super.POSTnGET(model);
		}
		
		public TFAAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new TFAAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a fresh typed query rebuilt from text; the argument object is not kept.
		 */
		public TFAAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public TFAAuditURI setQueryString(TFAAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first use.
		 */
		public TFAAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TFAAuditURIQueryString(this));
			}
			return (TFAAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the URI built from the self link.
		 */
		public TFAAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new TFAAuditURI(uri);
		}
		
		/**
		 * Query builder bound to a TFAAuditURI.
		 */
		public class TFAAuditURIQueryString extends QueryString{
			TFAAuditURI uri = null;
			public TFAAuditURIQueryString(TFAAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public TFAAuditURIQueryString(TFAAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public TFAAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public TFAAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public TFAAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Public factory with no id: the path holds only "MailClientAudit". MAILCLIENTAUDIT has no
	 * ARID column, and this factory takes no id.
	 */
	public static MailClientAuditURI getMailClientAuditURI()
	{
		return new MailClientAuditURI();
	}
	
	private static MailClientAuditURI getMailClientAuditURI(int zuid)
	{
		return new MailClientAuditURI(zuid);
	}
	
	/**
	 * Typed URI for mail-client audit records, reached publicly only in id-less form, or through
	 * URIs returned by its own write methods and getInstance.
	 */
	public static class MailClientAuditURI extends URI{
		MailClientAuditURI()
		{
			super("accounts", combine('/',"MailClientAudit"));
		}
		private MailClientAuditURI(int zuid)
		{
			super("accounts", null);
		}
		/**
		 * Retypes a generic URI; this is how an id-bearing MailClientAuditURI gets built, e.g.
		 * after POST.
		 */
		MailClientAuditURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public MailClientAuditURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrowing cast to MailClientAudit; a mismatch throws ClassCastException.
		 */
		public AuditResourceProto.MailClientAudit GET() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit) super.GET();
		}
		
		/**
		 * The runtime array type must be MailClientAudit[].
		 */
		public AuditResourceProto.MailClientAudit[] GETS() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit[]) super.GETS();
		}
		
		public AuditResourceProto.MailClientAudit[] next() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit[]) super.next();
		}
		
		public AuditResourceProto.MailClientAudit[] previous() throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit[]) super.previous();
		}
		
		/**
		 * Wraps the created record's URI and copies this URI's auth header onto it.
		 */
		public MailClientAuditURI POST(AuditResourceProto.MailClientAudit model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new MailClientAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MailClientAuditURI PUT(AuditResourceProto.MailClientAudit model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new MailClientAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MailClientAuditURI POSTONPUT(AuditResourceProto.MailClientAudit model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new MailClientAuditURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.MailClientAudit POSTnGET(AuditResourceProto.MailClientAudit model) throws ResourceException
		{
			return (AuditResourceProto.MailClientAudit) super.POSTnGET(model);
		}
		
		public MailClientAuditURI setQueryString(String queryStr) 
		{
			return setQueryString(new MailClientAuditURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy rebuilt from the argument's text.
		 */
		public MailClientAuditURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public MailClientAuditURI setQueryString(MailClientAuditURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * First call installs an empty typed query string.
		 */
		public MailClientAuditURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailClientAuditURIQueryString(this));
			}
			return (MailClientAuditURIQueryString) super.getQueryString();
		}
		
		/**
		 * Another route to a single record for this id-less type; the result gets no auth header
		 * here.
		 */
		public MailClientAuditURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new MailClientAuditURI(uri);
		}
		
		/**
		 * Query builder for mail-client audits; criteria set here are how the id-less URI gets
		 * narrowed.
		 */
		public class MailClientAuditURIQueryString extends QueryString{
			MailClientAuditURI uri = null;
			public MailClientAuditURIQueryString(MailClientAuditURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailClientAuditURIQueryString(MailClientAuditURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public MailClientAuditURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public MailClientAuditURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public MailClientAuditURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Unlike MailClientAudit, the template type has an ARID and an id-taking factory; the id
	 * follows a "MailClientAuditTemplate" segment.
	 */
	public static MailClientAuditTemplateURI getMailClientAuditTemplateURI(Object arid)
	{
		return new MailClientAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "MailClientAuditTemplate" segment.
	 */
	public static MailClientAuditTemplateURI getMailClientAuditTemplateURI()
	{
		return new MailClientAuditTemplateURI();
	}
	
	/**
	 * Typed URI for mail-client audit template records; the verbs cast to
	 * AuditResourceProto.MailClientAuditTemplate.
	 */
	public static class MailClientAuditTemplateURI extends URI{
		MailClientAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"MailClientAuditTemplate", arid));
		}
		MailClientAuditTemplateURI()
		{
			super("accounts", combine('/',"MailClientAuditTemplate"));
		}
		
		/**
		 * Keeps the generic URI's resource name and representation and retypes its query string.
		 */
		MailClientAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public MailClientAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base returns another type.
		 */
		public AuditResourceProto.MailClientAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be MailClientAuditTemplate[].
		 */
		public AuditResourceProto.MailClientAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.MailClientAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.MailClientAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate[]) super.previous();
		}
		
		/**
		 * Returns the new record's URI typed and with the same auth header.
		 */
		public MailClientAuditTemplateURI POST(AuditResourceProto.MailClientAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new MailClientAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MailClientAuditTemplateURI PUT(AuditResourceProto.MailClientAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new MailClientAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MailClientAuditTemplateURI POSTONPUT(AuditResourceProto.MailClientAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new MailClientAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.MailClientAuditTemplate POSTnGET(AuditResourceProto.MailClientAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.MailClientAuditTemplate) super.POSTnGET(model);
		}
		
		public MailClientAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new MailClientAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds the query from the argument's text into a typed copy.
		 */
		public MailClientAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public MailClientAuditTemplateURI setQueryString(MailClientAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		public MailClientAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailClientAuditTemplateURIQueryString(this));
			}
			return (MailClientAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * The resolved self link gets no auth header from this method.
		 */
		public MailClientAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new MailClientAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to a MailClientAuditTemplateURI.
		 */
		public class MailClientAuditTemplateURIQueryString extends QueryString{
			MailClientAuditTemplateURI uri = null;
			public MailClientAuditTemplateURIQueryString(MailClientAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailClientAuditTemplateURIQueryString(MailClientAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public MailClientAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public MailClientAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public MailClientAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows an "AccountAuditTemplate" segment, so it addresses a different path from
	 * getAccountAuditURI for the same id value.
	 */
	public static AccountAuditTemplateURI getAccountAuditTemplateURI(Object arid)
	{
		return new AccountAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "AccountAuditTemplate" segment.
	 */
	public static AccountAuditTemplateURI getAccountAuditTemplateURI()
	{
		return new AccountAuditTemplateURI();
	}
	
	/**
	 * Typed URI for account-audit template records. Results cast to
	 * AuditResourceProto.AccountAuditTemplate, not AccountAudit.
	 */
	public static class AccountAuditTemplateURI extends URI{
		AccountAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"AccountAuditTemplate", arid));
		}
		AccountAuditTemplateURI()
		{
			super("accounts", combine('/',"AccountAuditTemplate"));
		}
		
		/**
		 * Retypes a generic URI, copying resource name, representation and a reparsed query
		 * string.
		 */
		AccountAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * A plain AccountAudit returned by the base would fail this cast with ClassCastException.
		 */
		public AuditResourceProto.AccountAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be AccountAuditTemplate[].
		 */
		public AuditResourceProto.AccountAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.AccountAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.AccountAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate[]) super.previous();
		}
		
		/**
		 * Wraps the created record's URI and copies this URI's auth header.
		 */
		public AccountAuditTemplateURI POST(AuditResourceProto.AccountAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new AccountAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountAuditTemplateURI PUT(AuditResourceProto.AccountAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new AccountAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountAuditTemplateURI POSTONPUT(AuditResourceProto.AccountAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new AccountAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.AccountAuditTemplate POSTnGET(AuditResourceProto.AccountAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.AccountAuditTemplate) super.POSTnGET(model);
		}
		
		public AccountAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new AccountAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy parsed from the argument's text.
		 */
		public AccountAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public AccountAuditTemplateURI setQueryString(AccountAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first access.
		 */
		public AccountAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountAuditTemplateURIQueryString(this));
			}
			return (AccountAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the URI built from the self link.
		 */
		public AccountAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new AccountAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder for account-audit templates; build() returns the owning URI.
		 */
		public class AccountAuditTemplateURIQueryString extends QueryString{
			AccountAuditTemplateURI uri = null;
			public AccountAuditTemplateURIQueryString(AccountAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountAuditTemplateURIQueryString(AccountAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public AccountAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AccountAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AccountAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows a "ResourceAuditTemplate" segment.
	 */
	public static ResourceAuditTemplateURI getResourceAuditTemplateURI(Object arid)
	{
		return new ResourceAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "ResourceAuditTemplate" segment.
	 */
	public static ResourceAuditTemplateURI getResourceAuditTemplateURI()
	{
		return new ResourceAuditTemplateURI();
	}
	
	/**
	 * Typed URI for resource-audit template records; the verbs cast to
	 * AuditResourceProto.ResourceAuditTemplate.
	 */
	public static class ResourceAuditTemplateURI extends URI{
		ResourceAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"ResourceAuditTemplate", arid));
		}
		ResourceAuditTemplateURI()
		{
			super("accounts", combine('/',"ResourceAuditTemplate"));
		}
		
		/**
		 * Copies resource name and representation, and reparses the query string into
		 * ResourceAuditTemplateURIQueryString.
		 */
		ResourceAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ResourceAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not a ResourceAuditTemplate.
		 */
		public AuditResourceProto.ResourceAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be ResourceAuditTemplate[].
		 */
		public AuditResourceProto.ResourceAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.ResourceAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.ResourceAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate[]) super.previous();
		}
		
		public ResourceAuditTemplateURI POST(AuditResourceProto.ResourceAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new ResourceAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ResourceAuditTemplateURI PUT(AuditResourceProto.ResourceAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new ResourceAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the result of POSTONPUT and copies the auth header unchanged.
		 */
		public ResourceAuditTemplateURI POSTONPUT(AuditResourceProto.ResourceAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new ResourceAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.ResourceAuditTemplate POSTnGET(AuditResourceProto.ResourceAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.ResourceAuditTemplate) super.POSTnGET(model);
		}
		
		public ResourceAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new ResourceAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy rebuilt from text rather than the argument.
		 */
		public ResourceAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public ResourceAuditTemplateURI setQueryString(ResourceAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		public ResourceAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ResourceAuditTemplateURIQueryString(this));
			}
			return (ResourceAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * Self-link result has no auth header set here.
		 */
		public ResourceAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new ResourceAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to a ResourceAuditTemplateURI.
		 */
		public class ResourceAuditTemplateURIQueryString extends QueryString{
			ResourceAuditTemplateURI uri = null;
			public ResourceAuditTemplateURIQueryString(ResourceAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ResourceAuditTemplateURIQueryString(ResourceAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public ResourceAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ResourceAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ResourceAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows a "RegistrationAuditTemplate" segment.
	 */
	public static RegistrationAuditTemplateURI getRegistrationAuditTemplateURI(Object arid)
	{
		return new RegistrationAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "RegistrationAuditTemplate" segment.
	 */
	public static RegistrationAuditTemplateURI getRegistrationAuditTemplateURI()
	{
		return new RegistrationAuditTemplateURI();
	}
	
	/**
	 * Typed URI for registration-audit template records; results cast to
	 * AuditResourceProto.RegistrationAuditTemplate.
	 */
	public static class RegistrationAuditTemplateURI extends URI{
		RegistrationAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"RegistrationAuditTemplate", arid));
		}
		RegistrationAuditTemplateURI()
		{
			super("accounts", combine('/',"RegistrationAuditTemplate"));
		}
		
		/**
		 * Retypes a generic URI, keeping resource name and representation.
		 */
		RegistrationAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RegistrationAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base returns another type.
		 */
		public AuditResourceProto.RegistrationAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be RegistrationAuditTemplate[].
		 */
		public AuditResourceProto.RegistrationAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.RegistrationAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.RegistrationAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate[]) super.previous();
		}
		
		/**
		 * Returns the created record's URI typed and carrying this URI's auth header.
		 */
		public RegistrationAuditTemplateURI POST(AuditResourceProto.RegistrationAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new RegistrationAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RegistrationAuditTemplateURI PUT(AuditResourceProto.RegistrationAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new RegistrationAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public RegistrationAuditTemplateURI POSTONPUT(AuditResourceProto.RegistrationAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new RegistrationAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.RegistrationAuditTemplate POSTnGET(AuditResourceProto.RegistrationAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.RegistrationAuditTemplate) super.POSTnGET(model);
		}
		
		public RegistrationAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new RegistrationAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds a typed query from the argument's text.
		 */
		public RegistrationAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public RegistrationAuditTemplateURI setQueryString(RegistrationAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first use.
		 */
		public RegistrationAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RegistrationAuditTemplateURIQueryString(this));
			}
			return (RegistrationAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the resolved self link.
		 */
		public RegistrationAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new RegistrationAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to a RegistrationAuditTemplateURI.
		 */
		public class RegistrationAuditTemplateURIQueryString extends QueryString{
			RegistrationAuditTemplateURI uri = null;
			public RegistrationAuditTemplateURIQueryString(RegistrationAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RegistrationAuditTemplateURIQueryString(RegistrationAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public RegistrationAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public RegistrationAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public RegistrationAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows an "AccountUpdateAuditTemplate" segment.
	 */
	public static AccountUpdateAuditTemplateURI getAccountUpdateAuditTemplateURI(Object arid)
	{
		return new AccountUpdateAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "AccountUpdateAuditTemplate" segment.
	 */
	public static AccountUpdateAuditTemplateURI getAccountUpdateAuditTemplateURI()
	{
		return new AccountUpdateAuditTemplateURI();
	}
	
	/**
	 * Typed URI for account-update audit template records; the verbs cast to
	 * AuditResourceProto.AccountUpdateAuditTemplate.
	 */
	public static class AccountUpdateAuditTemplateURI extends URI{
		AccountUpdateAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"AccountUpdateAuditTemplate", arid));
		}
		AccountUpdateAuditTemplateURI()
		{
			super("accounts", combine('/',"AccountUpdateAuditTemplate"));
		}
		
		/**
		 * Copies resource name and representation, and retypes the query string.
		 */
		AccountUpdateAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountUpdateAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not an AccountUpdateAuditTemplate.
		 */
		public AuditResourceProto.AccountUpdateAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be AccountUpdateAuditTemplate[].
		 */
		public AuditResourceProto.AccountUpdateAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.AccountUpdateAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.AccountUpdateAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate[]) super.previous();
		}
		
		public AccountUpdateAuditTemplateURI POST(AuditResourceProto.AccountUpdateAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new AccountUpdateAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the URI from PUT and copies the auth header.
		 */
		public AccountUpdateAuditTemplateURI PUT(AuditResourceProto.AccountUpdateAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new AccountUpdateAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AccountUpdateAuditTemplateURI POSTONPUT(AuditResourceProto.AccountUpdateAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new AccountUpdateAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.AccountUpdateAuditTemplate POSTnGET(AuditResourceProto.AccountUpdateAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.AccountUpdateAuditTemplate) super.POSTnGET(model);
		}
		
		public AccountUpdateAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new AccountUpdateAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy parsed from text.
		 */
		public AccountUpdateAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public AccountUpdateAuditTemplateURI setQueryString(AccountUpdateAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		public AccountUpdateAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountUpdateAuditTemplateURIQueryString(this));
			}
			return (AccountUpdateAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * The self-link URI gets no auth header here.
		 */
		public AccountUpdateAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new AccountUpdateAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to an AccountUpdateAuditTemplateURI.
		 */
		public class AccountUpdateAuditTemplateURIQueryString extends QueryString{
			AccountUpdateAuditTemplateURI uri = null;
			public AccountUpdateAuditTemplateURIQueryString(AccountUpdateAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountUpdateAuditTemplateURIQueryString(AccountUpdateAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public AccountUpdateAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AccountUpdateAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public AccountUpdateAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows an "APIAuditTemplate" segment.
	 */
	public static APIAuditTemplateURI getAPIAuditTemplateURI(Object arid)
	{
		return new APIAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "APIAuditTemplate" segment.
	 */
	public static APIAuditTemplateURI getAPIAuditTemplateURI()
	{
		return new APIAuditTemplateURI();
	}
	
	/**
	 * Typed URI for API-audit template records; results cast to
	 * AuditResourceProto.APIAuditTemplate.
	 */
	public static class APIAuditTemplateURI extends URI{
		APIAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"APIAuditTemplate", arid));
		}
		APIAuditTemplateURI()
		{
			super("accounts", combine('/',"APIAuditTemplate"));
		}
		
		/**
		 * Retypes a generic URI, keeping resource name, representation and a reparsed query
		 * string.
		 */
		APIAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public APIAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not an APIAuditTemplate.
		 */
		public AuditResourceProto.APIAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be APIAuditTemplate[].
		 */
		public AuditResourceProto.APIAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.APIAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.APIAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate[]) super.previous();
		}
		
		/**
		 * Returns the created record's URI typed and with the same auth header.
		 */
		public APIAuditTemplateURI POST(AuditResourceProto.APIAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new APIAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public APIAuditTemplateURI PUT(AuditResourceProto.APIAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new APIAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public APIAuditTemplateURI POSTONPUT(AuditResourceProto.APIAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new APIAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.APIAuditTemplate POSTnGET(AuditResourceProto.APIAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.APIAuditTemplate) super.POSTnGET(model);
		}
		
		public APIAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new APIAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds the query from the argument's text into a typed copy.
		 */
		public APIAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public APIAuditTemplateURI setQueryString(APIAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first access.
		 */
		public APIAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new APIAuditTemplateURIQueryString(this));
			}
			return (APIAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the resolved URI.
		 */
		public APIAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new APIAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to an APIAuditTemplateURI.
		 */
		public class APIAuditTemplateURIQueryString extends QueryString{
			APIAuditTemplateURI uri = null;
			public APIAuditTemplateURIQueryString(APIAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public APIAuditTemplateURIQueryString(APIAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public APIAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public APIAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public APIAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Public factory with no id, like getZAIDSMSAuditURI; the path holds only
	 * "ZAIDSMSAuditTemplate".
	 */
	public static ZAIDSMSAuditTemplateURI getZAIDSMSAuditTemplateURI()
	{
		return new ZAIDSMSAuditTemplateURI();
	}
	
	private static ZAIDSMSAuditTemplateURI getZAIDSMSAuditTemplateURI(int zaid)
	{
		return new ZAIDSMSAuditTemplateURI(zaid);
	}
	
	/**
	 * Typed URI for ZAID SMS audit template records. As with ZAIDSMSAuditURI, the only public
	 * factory is id-less, so rows are reached by query string or via returned URIs.
	 */
	public static class ZAIDSMSAuditTemplateURI extends URI{
		ZAIDSMSAuditTemplateURI()
		{
			super("accounts", combine('/',"ZAIDSMSAuditTemplate"));
		}
		private ZAIDSMSAuditTemplateURI(int zaid)
		{
			super("accounts", null);
		}
		/**
		 * Retypes a generic URI, which is how an id-bearing instance of this type gets built.
		 */
		ZAIDSMSAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public ZAIDSMSAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not a ZAIDSMSAuditTemplate.
		 */
		public AuditResourceProto.ZAIDSMSAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be ZAIDSMSAuditTemplate[].
		 */
		public AuditResourceProto.ZAIDSMSAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.ZAIDSMSAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.ZAIDSMSAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate[]) super.previous();
		}
		
		/**
		 * Wraps the created record's URI and copies this URI's auth header.
		 */
		public ZAIDSMSAuditTemplateURI POST(AuditResourceProto.ZAIDSMSAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new ZAIDSMSAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ZAIDSMSAuditTemplateURI PUT(AuditResourceProto.ZAIDSMSAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new ZAIDSMSAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ZAIDSMSAuditTemplateURI POSTONPUT(AuditResourceProto.ZAIDSMSAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new ZAIDSMSAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.ZAIDSMSAuditTemplate POSTnGET(AuditResourceProto.ZAIDSMSAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.ZAIDSMSAuditTemplate) super.POSTnGET(model);
		}
		
		public ZAIDSMSAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new ZAIDSMSAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy rebuilt from the argument's text.
		 */
		public ZAIDSMSAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public ZAIDSMSAuditTemplateURI setQueryString(ZAIDSMSAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily installs the typed query string used to filter this id-less type.
		 */
		public ZAIDSMSAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ZAIDSMSAuditTemplateURIQueryString(this));
			}
			return (ZAIDSMSAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * Wraps a self link as a single-record URI; no auth header is set here.
		 */
		public ZAIDSMSAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new ZAIDSMSAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to a ZAIDSMSAuditTemplateURI.
		 */
		public class ZAIDSMSAuditTemplateURIQueryString extends QueryString{
			ZAIDSMSAuditTemplateURI uri = null;
			public ZAIDSMSAuditTemplateURIQueryString(ZAIDSMSAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ZAIDSMSAuditTemplateURIQueryString(ZAIDSMSAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public ZAIDSMSAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ZAIDSMSAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ZAIDSMSAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by tfaaudit_id; the value follows a "TFAAuditTemplate" segment.
	 */
	public static TFAAuditTemplateURI getTFAAuditTemplateURI(Object tfaaudit_id)
	{
		return new TFAAuditTemplateURI(tfaaudit_id);
	}
	
	/**
	 * Path holds only the "TFAAuditTemplate" segment.
	 */
	public static TFAAuditTemplateURI getTFAAuditTemplateURI()
	{
		return new TFAAuditTemplateURI();
	}
	
	/**
	 * Typed URI for TFA audit template records; the verbs cast to
	 * AuditResourceProto.TFAAuditTemplate.
	 */
	public static class TFAAuditTemplateURI extends URI{
		TFAAuditTemplateURI(Object tfaaudit_id)
		{
			super("accounts", combine('/',"TFAAuditTemplate", tfaaudit_id));
		}
		TFAAuditTemplateURI()
		{
			super("accounts", combine('/',"TFAAuditTemplate"));
		}
		
		/**
		 * Copies resource name and representation from a generic URI and retypes its query string.
		 */
		TFAAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public TFAAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not a TFAAuditTemplate.
		 */
		public AuditResourceProto.TFAAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be TFAAuditTemplate[].
		 */
		public AuditResourceProto.TFAAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.TFAAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.TFAAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate[]) super.previous();
		}
		
		public TFAAuditTemplateURI POST(AuditResourceProto.TFAAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new TFAAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public TFAAuditTemplateURI PUT(AuditResourceProto.TFAAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new TFAAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the result of POSTONPUT with this URI's auth header.
		 */
		public TFAAuditTemplateURI POSTONPUT(AuditResourceProto.TFAAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new TFAAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.TFAAuditTemplate POSTnGET(AuditResourceProto.TFAAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.TFAAuditTemplate) super.POSTnGET(model);
		}
		
		public TFAAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new TFAAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy parsed from the argument's text.
		 */
		public TFAAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public TFAAuditTemplateURI setQueryString(TFAAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first use.
		 */
		public TFAAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TFAAuditTemplateURIQueryString(this));
			}
			return (TFAAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the resolved self link.
		 */
		public TFAAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new TFAAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to a TFAAuditTemplateURI.
		 */
		public class TFAAuditTemplateURIQueryString extends QueryString{
			TFAAuditTemplateURI uri = null;
			public TFAAuditTemplateURIQueryString(TFAAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public TFAAuditTemplateURIQueryString(TFAAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public TFAAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public TFAAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public TFAAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Keyed by mfaaudit_id; the value follows an "MFAAuditTemplate" segment.
	 */
	public static MFAAuditTemplateURI getMFAAuditTemplateURI(Object mfaaudit_id)
	{
		return new MFAAuditTemplateURI(mfaaudit_id);
	}
	
	/**
	 * Path holds only the "MFAAuditTemplate" segment.
	 */
	public static MFAAuditTemplateURI getMFAAuditTemplateURI()
	{
		return new MFAAuditTemplateURI();
	}
	
	/**
	 * Typed URI for MFA audit template records; results cast to
	 * AuditResourceProto.MFAAuditTemplate.
	 */
	public static class MFAAuditTemplateURI extends URI{
		MFAAuditTemplateURI(Object mfaaudit_id)
		{
			super("accounts", combine('/',"MFAAuditTemplate", mfaaudit_id));
		}
		MFAAuditTemplateURI()
		{
			super("accounts", combine('/',"MFAAuditTemplate"));
		}
		
		/**
		 * Retypes a generic URI, keeping its resource name and representation.
		 */
		MFAAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public MFAAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base returns another type.
		 */
		public AuditResourceProto.MFAAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be MFAAuditTemplate[].
		 */
		public AuditResourceProto.MFAAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.MFAAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.MFAAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate[]) super.previous();
		}
		
		/**
		 * Returns the created record's URI typed and with the same auth header.
		 */
		public MFAAuditTemplateURI POST(AuditResourceProto.MFAAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new MFAAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MFAAuditTemplateURI PUT(AuditResourceProto.MFAAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new MFAAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public MFAAuditTemplateURI POSTONPUT(AuditResourceProto.MFAAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new MFAAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.MFAAuditTemplate POSTnGET(AuditResourceProto.MFAAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.MFAAuditTemplate) super.POSTnGET(model);
		}
		
		public MFAAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new MFAAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds a typed query from the argument's text.
		 */
		public MFAAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public MFAAuditTemplateURI setQueryString(MFAAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		public MFAAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MFAAuditTemplateURIQueryString(this));
			}
			return (MFAAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * The self-link URI gets no auth header from this method.
		 */
		public MFAAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new MFAAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to an MFAAuditTemplateURI.
		 */
		public class MFAAuditTemplateURIQueryString extends QueryString{
			MFAAuditTemplateURI uri = null;
			public MFAAuditTemplateURIQueryString(MFAAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MFAAuditTemplateURIQueryString(MFAAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public MFAAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public MFAAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public MFAAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows a "SignInFailedAuditTemplate" segment.
	 */
	public static SignInFailedAuditTemplateURI getSignInFailedAuditTemplateURI(Object arid)
	{
		return new SignInFailedAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "SignInFailedAuditTemplate" segment.
	 */
	public static SignInFailedAuditTemplateURI getSignInFailedAuditTemplateURI()
	{
		return new SignInFailedAuditTemplateURI();
	}
	
	/**
	 * Typed URI for failed sign-in audit template records; the verbs cast to
	 * AuditResourceProto.SignInFailedAuditTemplate.
	 */
	public static class SignInFailedAuditTemplateURI extends URI{
		SignInFailedAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"SignInFailedAuditTemplate", arid));
		}
		SignInFailedAuditTemplateURI()
		{
			super("accounts", combine('/',"SignInFailedAuditTemplate"));
		}
		
		/**
		 * Copies resource name and representation, and reparses the query string into the typed
		 * form.
		 */
		SignInFailedAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SignInFailedAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not a SignInFailedAuditTemplate.
		 */
		public AuditResourceProto.SignInFailedAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be SignInFailedAuditTemplate[].
		 */
		public AuditResourceProto.SignInFailedAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.SignInFailedAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.SignInFailedAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate[]) super.previous();
		}
		
		public SignInFailedAuditTemplateURI POST(AuditResourceProto.SignInFailedAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new SignInFailedAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		/**
		 * Rewraps the URI from PUT and copies this URI's auth header.
		 */
		public SignInFailedAuditTemplateURI PUT(AuditResourceProto.SignInFailedAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new SignInFailedAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public SignInFailedAuditTemplateURI POSTONPUT(AuditResourceProto.SignInFailedAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new SignInFailedAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.SignInFailedAuditTemplate POSTnGET(AuditResourceProto.SignInFailedAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.SignInFailedAuditTemplate) super.POSTnGET(model);
		}
		
		public SignInFailedAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new SignInFailedAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy rebuilt from text.
		 */
		public SignInFailedAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public SignInFailedAuditTemplateURI setQueryString(SignInFailedAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Installs an empty typed query on first access.
		 */
		public SignInFailedAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new SignInFailedAuditTemplateURIQueryString(this));
			}
			return (SignInFailedAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the resolved URI.
		 */
		public SignInFailedAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new SignInFailedAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to a SignInFailedAuditTemplateURI.
		 */
		public class SignInFailedAuditTemplateURIQueryString extends QueryString{
			SignInFailedAuditTemplateURI uri = null;
			public SignInFailedAuditTemplateURIQueryString(SignInFailedAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SignInFailedAuditTemplateURIQueryString(SignInFailedAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public SignInFailedAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public SignInFailedAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public SignInFailedAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The id follows an "OAuthAuditTemplate" segment.
	 */
	public static OAuthAuditTemplateURI getOAuthAuditTemplateURI(Object arid)
	{
		return new OAuthAuditTemplateURI(arid);
	}
	
	/**
	 * Path holds only the "OAuthAuditTemplate" segment.
	 */
	public static OAuthAuditTemplateURI getOAuthAuditTemplateURI()
	{
		return new OAuthAuditTemplateURI();
	}
	
	/**
	 * Typed URI for OAuth audit template records; results cast to
	 * AuditResourceProto.OAuthAuditTemplate.
	 */
	public static class OAuthAuditTemplateURI extends URI{
		OAuthAuditTemplateURI(Object arid)
		{
			super("accounts", combine('/',"OAuthAuditTemplate", arid));
		}
		OAuthAuditTemplateURI()
		{
			super("accounts", combine('/',"OAuthAuditTemplate"));
		}
		
		/**
		 * Retypes a generic URI, keeping resource name, representation and a reparsed query
		 * string.
		 */
		OAuthAuditTemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthAuditTemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * ClassCastException if the base result is not an OAuthAuditTemplate.
		 */
		public AuditResourceProto.OAuthAuditTemplate GET() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate) super.GET();
		}
		
		/**
		 * The runtime array type must be OAuthAuditTemplate[].
		 */
		public AuditResourceProto.OAuthAuditTemplate[] GETS() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate[]) super.GETS();
		}
		
		public AuditResourceProto.OAuthAuditTemplate[] next() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate[]) super.next();
		}
		
		public AuditResourceProto.OAuthAuditTemplate[] previous() throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate[]) super.previous();
		}
		
		/**
		 * Wraps the created record's URI and copies this URI's auth header onto it.
		 */
		public OAuthAuditTemplateURI POST(AuditResourceProto.OAuthAuditTemplate model) throws ResourceException
		{
			URI uri = super.POST(model);
			return new OAuthAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAuditTemplateURI PUT(AuditResourceProto.OAuthAuditTemplate model) throws ResourceException
		{
			URI uri = super.PUT(model);
			return new OAuthAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public OAuthAuditTemplateURI POSTONPUT(AuditResourceProto.OAuthAuditTemplate model) throws ResourceException
		{
			URI uri = super.POSTONPUT(model);
			return new OAuthAuditTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AuditResourceProto.OAuthAuditTemplate POSTnGET(AuditResourceProto.OAuthAuditTemplate model) throws ResourceException
		{
			return (AuditResourceProto.OAuthAuditTemplate) super.POSTnGET(model);
		}
		
		public OAuthAuditTemplateURI setQueryString(String queryStr) 
		{
			return setQueryString(new OAuthAuditTemplateURIQueryString(this, queryStr));
		}
		
		/**
		 * Stores a typed copy parsed from the argument's text.
		 */
		public OAuthAuditTemplateURI setQueryString(QueryString queryStr) 
		{
			return setQueryString(queryStr.toString());
		}
		
		public OAuthAuditTemplateURI setQueryString(OAuthAuditTemplateURIQueryString queryStr)
		{
			super.setQueryString(queryStr);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		public OAuthAuditTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthAuditTemplateURIQueryString(this));
			}
			return (OAuthAuditTemplateURIQueryString) super.getQueryString();
		}
		
		/**
		 * No auth header is set on the URI built from the self link.
		 */
		public OAuthAuditTemplateURI getInstance(String selfLink)
		{
			URI uri = URI.getInstance(this.getRESTContext(), selfLink);
			return new OAuthAuditTemplateURI(uri);
		}
		
		/**
		 * Query builder bound to an OAuthAuditTemplateURI.
		 */
		public class OAuthAuditTemplateURIQueryString extends QueryString{
			OAuthAuditTemplateURI uri = null;
			public OAuthAuditTemplateURIQueryString(OAuthAuditTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OAuthAuditTemplateURIQueryString(OAuthAuditTemplateURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			public OAuthAuditTemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public OAuthAuditTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query on uri and returns it, so a chain ends on a typed
			 * OAuthAuditTemplateURI ready for GETS().
			 */
			public OAuthAuditTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

}
