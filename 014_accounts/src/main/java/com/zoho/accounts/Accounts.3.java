package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTUtil;

/**
 * Adds the column descriptors for the accounts resources and a typed URI builder per resource.
 * Every URI built here uses the service name "accounts".
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Each nested enum lists the columns of one resource. column() returns the constant's name
	 * unchanged, so the spelling of a constant is the column name, and renaming one changes the
	 * column that is referred to.
	 */
	public static class RESOURCE {

		/**
		 * Acccount Configuration resource
		 */
		public enum ACCOUNTCONFIGURATION
		{
			CONFIG_NAME,
			CONFIG_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 /**
			  * Must stay equal to the second argument passed to checkROTable in sqlname() below.
			  */
			 public static String table()
			{
				return "accountconfiguration";
			}
			 /**
			  * The lookup is left to RESTUtil.checkROTable, given the service, the lowercase
			  * resource name and a table name. The enums below follow the same shape.
			  */
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","accountconfiguration","IAMAccountConfiguration"));
			}
		}

		/**
		 * Mobile Screen Name resource
		 */
		public enum MOBILESCREENNAME
		{
			MOBILE_SCREEN_NAME,
			USER_MOBILE_STATUS,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "mobilescreenname";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","mobilescreenname","IAMUserMobileScreenName"));
			}
		}

		/**
		 * Group Properties resource
		 */
		public enum GROUPPROPERTIES
		{
			PROP_NAME,
			PROP_VALUE,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "groupproperties";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","groupproperties","IAMGroupProps"));
			}
		}

		/**
		 * IAM User resource
		 */
		public enum USER
		{
			ZUID,
			FIRST_NAME,
			LAST_NAME,
			DISPLAY_NAME,
			USER_STATUS,
			USER_ROLE,
			USER_TYPE,
			GENDER,
			COUNTRY_CODE,
			LANGUAGE_CODE,
			LANGUAGE_VARIANT,
			TIMEZONE,
			DATE_OF_BIRTH,
			DATE_OF_JOINING,
			ABOUT_ME,
			IDP,
			REGISTRATION_IP_ADDRESS,
			REFERRER,
			SKYPE_ID,
			AUTH_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "user";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","user","IAMUser"));
			}
		}

		/**
		 * Account Member resource
		 */
		public enum ACCOUNTMEMBER
		{
			ZID,
			ZID_TYPE,
			ZARID,
			IS_ACTIVE,
			USER_TYPE,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "accountmember";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","accountmember","IAMAccountMember"));
			}
		}

		/**
		 * SAML Attribute resource
		 */
		public enum SAMLATTRIBUTE
		{
			ATTRIBUTE_NAME,
			ATTRIBUTE_VALUE,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "samlattribute";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","samlattribute","IAMSAMLAppAttribute"));
			}
		}

		/**
		 * User Photo resource
		 */
		public enum USERPHOTO
		{
			VIEW_PERMISSION,
			IS_PHOTO_EXISTS,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "userphoto";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","userphoto","IAMUserPhoto"));
			}
		}

		/**
		 * IAMUserSecurityQA resource
		 */
		public enum SECURITYQA
		{
			QUESTION_APL,
			QUESTION,
			ANSWER,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "securityqa";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","securityqa","IAMUserSecurityQA"));
			}
		}

		/**
		 * IAM APP Account Logo resource
		 */
		public enum APPACCOUNTLOGO
		{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "appaccountlogo";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","appaccountlogo","IAMAppAccountLogo"));
			}
		}

		/**
		 * Account Digest resource
		 */
		public enum DIGEST
		{
			DIGEST,
			URI,
			ZID,
			DIGEST_TYPE,
			SERVICE_URL,
			ARGS_DATA,
			APP_NAME,
			ZID_TYPE,
			EMAIL_ID,
			IS_VALIDATED,
			EXPIRY_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "digest";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","digest","IAMAccountDigest"));
			}
		}

		/**
		 * SAML User resource
		 */
		public enum SAMLUSER
		{
			ZID,
			IS_ENABLED,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "samluser";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","samluser","IAMSAMLUser"));
			}
		}

		/**
		 * IAM Logo resource
		 */
		public enum LOGO
		{
			VIEW_PERMISSION,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "logo";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","logo","IAMAccountLogo"));
			}
		}

		/**
		 * Extended User Info resource
		 */
		public enum USEREXTENDEDINFO
		{
			MANAGER_ZUID,
			EMPLOYEE_ID,
			DESIGNATION_ID,
			MODIFIED_TIME,
			CREATED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "userextendedinfo";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","userextendedinfo","IAMUserExtendedInfo"));
			}
		}

		/**
		 * Account Resource Resource
		 */
		public enum ACCOUNTRESOURCE
		{
			ZRID,
			ZAAID,
			RESOURCE_NAME,
			RESOURCE_LABEL,
			PARENT_ZRID,
			PATH_FROM_ROOT,
			MOVE_WITH_PARENT,
			CREATED_TIME,
			MODIFIED_TIME,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "accountresource";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","accountresource","IAMAppAccountResource"));
			}
		}

		/**
		 * Register resource
		 */
		public enum REGISTER
		{
			PORTAL,
			ACCOUNT_TYPE,
			FIRST_NAME,
			LAST_NAME,
			USERNAME,
			EMAIL,
			PASSWORD,
			COUNTRY,
			LANGUAGE,
			TIMEZONE,
			ACCEPT_TOS,
			NEWSLETTER,
			RESOURCE_PARAMS,
			ZAID,
			ZUID,
			AUTHTOKEN,
			TOKEN_TYPE,
			REDIRECT_URI,
			TOKEN_PARAMS,
			OAUTHORIZE_URI,
			MOBILE,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "register";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","register","XXX_Register"));
			}
		}

		/**
		 * Validate resource
		 */
		public enum VALIDATE
		{
			TOKEN,
			ACCOUNT,
			USER,
			TOKEN_DETAILS,
			TOKEN_DOMAIN,
			IS_SCOPED_TOKEN,
			SCOPE,
			IS_INTERNAL_SCOPE,
			DEFAULT_APP_ACCOUNT_ID,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "validate";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","validate","XXX_Validate"));
			}
		}

		/**
		 * User App Account Details resource
		 */
		public enum USERAPPACCOUNTDETAILS
		{
			ZUID,
			ZAID,
			DEFAULT_APP_ACCOUNT,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "userappaccountdetails";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","userappaccountdetails","XXX_UserAppAccountDetails"));
			}
		}

		/**
		 * App Account Steam resource
		 */
		public enum APPACCOUNTSTEAM
		{
			APP_ACCOUNT,
			APP_ACCOUNT_MEMBER,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "appaccountsteam";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","appaccountsteam","XXX_AppAccountSteam"));
			}
		}

		/**
		 * Token Details resource
		 */
		public enum TOKENDETAILS
		{
			TOKEN,
			ZAID,
			ZUID,
			APP_TOKEN_SCOPES_NAME,
			TOKEN_DOMAIN,
			TOKEN_TYPE,
			IS_SCOPED_TOKEN,
			SCOPE,
			IS_INTERNAL_SCOPE,
			IS_ONE_TIME_TOKEN,
			COOKIE_VALUE,
			;
			
			public String column()
			{
				return this.name();
			}
			 public static String table()
			{
				return "tokendetails";
			}
			 public static String sqlname()
			{
				return (RESTUtil.checkROTable("accounts","tokendetails","XXX_TokenDetails"));
			}
		}

	}

	/**
	 * Return an AccountURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}
	 *
	 * @param zaid account id
	 * @return AccountURI
	 */
	public static AccountURI getAccountURI(Object zaid){
		// Per the documented pattern, zaid 42 gives the resource Account/42.
		return new AccountURI(zaid);
	}

	/**
	 * Return an AccountURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account
	 *
	 * @return AccountURI
	 */
	public static AccountURI getAccountURI(){
		// With no id the URI names the Account collection, which is the form to use with GETS()
		// and POST().
		return new AccountURI();
	}

	/**
	 * This class provides methods to perform REST operations(GET, POST, PUT) on Account resource 
	 *
	 */
	public static class AccountURI extends URI {
		/**
		 * Joins "Account" and zaid with '/' under the "accounts" service.
		 */
		AccountURI(Object zaid){
			super("accounts", combine('/',"Account",zaid));
		}
		
		AccountURI() {
			super("accounts", combine('/',"Account"));
		}
		
		/**
		 * Rebuilds a typed URI from a generic one, keeping its resource name, query string and
		 * representation. The auth header is not carried over, which is why POST, PUT and
		 * POSTONPUT set it again. The cast to QueryString selects the overload that re-parses the
		 * text, so the copy gets its own AccountURIQueryString bound to this instance.
		 */
		AccountURI(URI uri) 
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
				
		/**
		 * The cast throws ClassCastException if the response is not an AccountsProto.Account.
		 */
		public AccountsProto.Account GET() throws ResourceException {
			return (AccountsProto.Account)super.GET();
		}
		
		/**
		 * An array cast checks the runtime array type. An Object[] holding Accounts would still
		 * fail here, so the base call must build an AccountsProto.Account[].
		 */
		public AccountsProto.Account[] GETS() throws ResourceException {
			return (AccountsProto.Account[])super.GETS();
		}
		
		public AccountsProto.Account[] next() throws ResourceException {
			return (AccountsProto.Account[])super.next();
		}
		
		public AccountsProto.Account[] previous() throws ResourceException {
			return (AccountsProto.Account[])super.previous();
		}
		
		public AccountURI POST(AccountsProto.Account m) throws ResourceException {
			// The base call returns a generic URI for the result. Wrapping it gives back the typed
			// API, and reapplying this instance's auth header lets follow-up calls on the returned
			// object use the same credentials.
			URI uri = super.POST(m);	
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
		
		 /**
		  * Unlike POST, this returns the entity itself rather than a URI to it.
		  */
		 public AccountsProto.Account POSTnGET(AccountsProto.Account m) throws ResourceException
	     {
	         return (AccountsProto.Account)super.POSTnGET(m);
	     }

		
		/**
		 * The text is parsed into a query string tied to this URI, so build() on it comes back
		 * here.
		 */
		public AccountURI setQueryString(String queryStr){
			return setQueryString(new AccountURIQueryString(this,queryStr));
		}
		
		/**
		 * Goes through toString() so that the stored query string is always an
		 * AccountURIQueryString. The cast in getQueryString() relies on this; storing the foreign
		 * object directly would make that cast fail.
		 */
		public AccountURI setQueryString(QueryString qs) 
		{
			return setQueryString(qs.toString());
		}
		
		/**
		 * This is the most specific overload, so it is chosen whenever an AccountURIQueryString is
		 * passed, and the object is stored as is without re-parsing.
		 */
		public AccountURI setQueryString(AccountURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public AccountURIQueryString getQueryString()
		{
			// An empty query string is created on first access, so callers can chain setLimit or
			// setCriteria without a null check. The same object is returned on later calls.
			if(!hasQueryString()){ 
				setQueryString(new AccountURIQueryString(this));
			}
			
			return (AccountURIQueryString)super.getQueryString();	
		}
		
		/**
		 * Resolves a self URL in this URI's REST context and wraps it as an AccountURI. As with
		 * the copy constructor, the auth header is not set on the result.
		 */
		public AccountURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AccountURI(uri);
		}
		
		/**
		 * This class holds query parameters for Account resource			  
		 * 
		 */
		public class AccountURIQueryString extends QueryString {
			/**
			 * The builder keeps its target URI so build() can install it there. It is an inner
			 * class, so each instance is also tied to the enclosing AccountURI.
			 */
			AccountURI uri = null;					
			
			public AccountURIQueryString(AccountURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public AccountURIQueryString(AccountURI uri,String queryStr){
				super(uri,queryStr);
				this.uri = uri;
			}
			
			/**
			 * Returns this builder so calls can chain. startIndex and noOfResults are passed to
			 * QueryString unchecked.
			 */
			public AccountURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			} 
			
			
			public AccountURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Installs this object as the URI's query string and returns the URI. Until build() or
			 * setQueryString is called with it, a builder made by the constructors is not
			 * attached.
			 */
			public AccountURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Return an UserServiceDetailsURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/User/{ZUID}/UserServiceDetails/{APP_ID}
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @param app_id application id
	 * @return UserServiceDetailsURI
	 */
	public static UserServiceDetailsURI getUserServiceDetailsURI(Object zaid,Object zuid,Object app_id){
		// Per the documented pattern, zaid 42, zuid 7 and app_id 3 give
		// Account/42/User/7/UserServiceDetails/3.
		return new UserServiceDetailsURI(zaid,zuid,app_id);
	}

	/**
	 * Return an UserServiceDetailsURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/User/{ZUID}/UserServiceDetails
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @return UserServiceDetailsURI
	 */
	public static UserServiceDetailsURI getUserServiceDetailsURI(Object zaid,Object zuid){
		// Without app_id the URI ends at the UserServiceDetails collection of that user.
		return new UserServiceDetailsURI(zaid,zuid);
	}

	/**
	 * This class provides methods to perform REST operations(GET, POST, PUT) on User Service Details resource 
	 *
	 */
	public static class UserServiceDetailsURI extends URI {
		UserServiceDetailsURI(Object zaid,Object zuid,Object app_id){
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserServiceDetails",app_id));
		}
		
		UserServiceDetailsURI(Object zaid,Object zuid) {
			super("accounts", combine('/',"Account",zaid,"User",zuid,"UserServiceDetails"));
		}
		
		/**
		 * Same copying as AccountURI(URI). The auth header is not copied, and the query string is
		 * re-parsed into a UserServiceDetailsURIQueryString.
		 */
		UserServiceDetailsURI(URI uri) 
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserServiceDetailsURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
				
		public AccountsProto.Account.User.UserServiceDetails GET() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails)super.GET();
		}
		
		public AccountsProto.Account.User.UserServiceDetails[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails[])super.GETS();
		}
		
		public AccountsProto.Account.User.UserServiceDetails[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails[])super.next();
		}
		
		public AccountsProto.Account.User.UserServiceDetails[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails[])super.previous();
		}
		
		public UserServiceDetailsURI POST(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POST(m);	
			// The caller's auth header is reapplied because the copy constructor drops it.
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserServiceDetailsURI PUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserServiceDetailsURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		 public AccountsProto.Account.User.UserServiceDetails POSTnGET(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException
	     {
	         return (AccountsProto.Account.User.UserServiceDetails)super.POSTnGET(m);
	     }

		
		public UserServiceDetailsURI setQueryString(String queryStr){
			return setQueryString(new UserServiceDetailsURIQueryString(this,queryStr));
		}
		
		public UserServiceDetailsURI setQueryString(QueryString qs) 
		{
			// Re-parsing keeps the stored type a UserServiceDetailsURIQueryString, which
			// getQueryString() casts to.
			return setQueryString(qs.toString());
		}
		
		public UserServiceDetailsURI setQueryString(UserServiceDetailsURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public UserServiceDetailsURIQueryString getQueryString()
		{
			// Created lazily so the cast below never sees a missing query string.
			if(!hasQueryString()){ 
				setQueryString(new UserServiceDetailsURIQueryString(this));
			}
			
			return (UserServiceDetailsURIQueryString)super.getQueryString();	
		}
		
		public UserServiceDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserServiceDetailsURI(uri);
		}
		
		/**
		 * This class holds query parameters for User Service Details resource			  
		 * 
		 */
		public class UserServiceDetailsURIQueryString extends QueryString {
			UserServiceDetailsURI uri = null;					
			
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri,String queryStr){
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public UserServiceDetailsURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			} 
			
			
			public UserServiceDetailsURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public UserServiceDetailsURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Return an OpenIdURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/AuthDomain/{DOMAIN_NAME}/OpenId/{OPEN_ID_APL}
	 *
	 * @param zaid account id
	 * @param domain_name domain name
	 * @param open_id_apl open id
	 * @return OpenIdURI
	 */
	public static OpenIdURI getOpenIdURI(Object zaid,Object domain_name,Object open_id_apl){
		// Per the documented pattern, zaid 42, domain_name d and open_id_apl o give
		// Account/42/AuthDomain/d/OpenId/o.
		return new OpenIdURI(zaid,domain_name,open_id_apl);
	}

	/**
	 * Return an OpenIdURI instance for the given uri<br><br><b>URI Pattern</b> <br>/Account/{ZAID}/AuthDomain/{DOMAIN_NAME}/OpenId
	 *
	 * @param zaid account id
	 * @param domain_name domain name
	 * @return OpenIdURI
	 */
	public static OpenIdURI getOpenIdURI(Object zaid,Object domain_name){
		// Without open_id_apl the URI ends at the OpenId collection of that domain.
		return new OpenIdURI(zaid,domain_name);
	}

	/**
	 * This class provides methods to perform REST operations(GET, POST, PUT) on OpenId resource 
	 *
	 */
	public static class OpenIdURI extends URI {
		OpenIdURI(Object zaid,Object domain_name,Object open_id_apl){
			super("accounts", combine('/',"Account",zaid,"AuthDomain",domain_name,"OpenId",open_id_apl));
		}
		
		OpenIdURI(Object zaid,Object domain_name) {
			super("accounts", combine('/',"Account",zaid,"AuthDomain",domain_name,"OpenId"));
		}
		
		/**
		 * Same copying as AccountURI(URI). The auth header must be set again by the caller.
		 */
		OpenIdURI(URI uri) 
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OpenIdURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
				
		public AccountsProto.Account.AuthDomain.OpenId GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId)super.GET();
		}
		
		public AccountsProto.Account.AuthDomain.OpenId[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId[])super.GETS();
		}
		
		public AccountsProto.Account.AuthDomain.OpenId[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId[])super.next();
		}
		
		public AccountsProto.Account.AuthDomain.OpenId[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.OpenId[])super.previous();
		}
		
		public OpenIdURI POST(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException {
			URI uri = super.POST(m);	
			// The caller's auth header is reapplied because the copy constructor drops it.
			return new OpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI PUT(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new OpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OpenIdURI POSTONPUT(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new OpenIdURI(uri).setAuthHeader(getAuthHeader());
		}
		
		 public AccountsProto.Account.AuthDomain.OpenId POSTnGET(AccountsProto.Account.AuthDomain.OpenId m) throws ResourceException
	     {
	         return (AccountsProto.Account.AuthDomain.OpenId)super.POSTnGET(m);
	     }

		
		public OpenIdURI setQueryString(String queryStr){
			return setQueryString(new OpenIdURIQueryString(this,queryStr));
		}
		
		public OpenIdURI setQueryString(QueryString qs) 
		{
			// Re-parsing keeps the stored type an OpenIdURIQueryString, which getQueryString()
			// casts to.
			return setQueryString(qs.toString());
		}
		
		public OpenIdURI setQueryString(OpenIdURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public OpenIdURIQueryString getQueryString()
		{
			// Created lazily so the cast below never sees a missing query string.
			if(!hasQueryString()){ 
				setQueryString(new OpenIdURIQueryString(this));
			}
			
			return (OpenIdURIQueryString)super.getQueryString();	
		}
		
		public OpenIdURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new OpenIdURI(uri);
		}
		
		/**
		 * This class holds query parameters for OpenId resource			  
		 * 
		 */
		public class OpenIdURIQueryString extends QueryString {
			OpenIdURI uri = null;					
			
			public OpenIdURIQueryString(OpenIdURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public OpenIdURIQueryString(OpenIdURI uri,String queryStr){
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public OpenIdURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			} 
			
			
			public OpenIdURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public OpenIdURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Return a TokenPairAuthTokenURI instance for the given token pair auth token
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @param token token
	 * @param auth_token auth token
	 * @return TokenPairAuthTokenURI
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid,Object zuid,Object token,Object auth_token){
		// Arguments are passed in order zaid, zuid, token, auth_token.
		return new TokenPairAuthTokenURI(zaid,zuid,token,auth_token);
	}

	/**
	 * Return a TokenPairAuthTokenURI instance for the auth tokens of the given token pair
	 *
	 * @param zaid account id
	 * @param zuid iam user id
	 * @param token token
	 * @return TokenPairAuthTokenURI
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid,Object zuid,Object token){
		// The form without auth_token addresses all auth tokens of the given token pair.
		return new TokenPairAuthTokenURI(zaid,zuid,token);
	}

}
