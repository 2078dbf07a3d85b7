package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class fixes the path segments for one resource and narrows the inherited calls
 * to that resource's AccountsProto type. All of them use "accounts" as the first constructor
 * argument.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Entry URI
	 * 
	 */
	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token, Object base_domain_token) {
		// Addresses a single UserBaseDomainToken by its id.
		return new UserBaseDomainTokenURI(zaid, zuid, token, base_domain_token);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid, Object zuid, Object token) {
		// Leaves out base_domain_token, so the URI addresses the collection.
		return new UserBaseDomainTokenURI(zaid, zuid, token);
	}
	
	
	/**
	 * URI class for the UserBaseDomainToken resource under Account/User/UserAllDomainsToken.
	 *
	 */
	public static class UserBaseDomainTokenURI extends URI {

		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token, Object base_domain_token) {
			// Segments alternate between a fixed resource name and its id. For example, zaid 10,
			// zuid 20, token 30 and base_domain_token 40 give
			// Account/10/User/20/UserAllDomainsToken/30/UserBaseDomainToken/40.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserBaseDomainToken", base_domain_token }));
		}
		
		UserBaseDomainTokenURI(Object zaid, Object zuid, Object token) {
			// Without the last id the path ends at the UserBaseDomainToken name, so it addresses
			// the collection rather than one entry.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserBaseDomainToken" }));
		}
		
		UserBaseDomainTokenURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Going through the QueryString overload turns the source's query into text and parses
			// it again into this class's own query string, whose uri field is this new object.
			// build() on it then returns this URI, not the source. A null query string here throws
			// NullPointerException inside setQueryString(QueryString).
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return UserBaseDomainTokenURI URLObject with AuthHeader set
		 */
		@Override
		public UserBaseDomainTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserBaseDomainToken</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserBaseDomainToken[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] GETS() throws ResourceException {
			// The cast needs the base call to return an array created with this element type. A
			// plain Object[] would throw ClassCastException.
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>UserBaseDomainToken[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>UserBaseDomainToken[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m UserBaseDomainToken object
		 * @return UserBaseDomainTokenURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public UserBaseDomainTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header over, so it is copied here.
			// Calls on the returned URI then use the same credentials as this one.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m UserBaseDomainToken object
		 * @return UserBaseDomainTokenURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public UserBaseDomainTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.PUT(m);
			// As with POST, the auth header is copied onto the wrapper built from the returned
			// URI.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m UserBaseDomainToken object 
		 * @return UserBaseDomainTokenURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public UserBaseDomainTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			// The auth header is copied for the same reason as in POST.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m UserBaseDomainToken object
		 * @return UserBaseDomainToken newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException {
			// Unlike POST, this returns the resulting resource itself, not a URI for it.
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return UserBaseDomainTokenURI this object with the query string set
		 */
		@Override
		public UserBaseDomainTokenURI setQueryString(String queryStr) {
			// Parses the text into a query string bound to this URI, then stores it through the
			// typed overload.
			return setQueryString(new UserBaseDomainTokenURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return UserBaseDomainTokenURI this object with the query string set
		 */
		@Override
		public UserBaseDomainTokenURI setQueryString(QueryString qs) {
			// Converting to text and parsing again means the stored query string is always a
			// UserBaseDomainTokenURIQueryString bound to this URI. The cast in getQueryString
			// depends on that. A null qs throws NullPointerException.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given UserBaseDomainTokenURIQueryString
		 * @param qs UserBaseDomainTokenURIQueryString Object
		 * @return UserBaseDomainTokenURI this object with the query string set
		 */
		public UserBaseDomainTokenURI setQueryString(UserBaseDomainTokenURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current UserBaseDomainTokenURI object, creating an empty one if none is set
		 * @return UserBaseDomainTokenURIQueryString UserBaseDomainTokenURIQueryString object set to the UserBaseDomainTokenURI object 
		 */
		@Override
		public UserBaseDomainTokenURIQueryString getQueryString() {
			// Lazily attaches an empty typed query string, so callers can chain setters on the
			// result without a null check.
			if (!hasQueryString()) {
				setQueryString(new UserBaseDomainTokenURIQueryString(this));
			}
			// This cast cannot fail for values set through this class. Every setQueryString
			// overload ends in the typed one, and the branch above stores a typed instance.
			return (UserBaseDomainTokenURIQueryString) super.getQueryString();
		}
		
		// Creates a UserBaseDomainTokenURI from a self URL
		public UserBaseDomainTokenURI getInstance(String selfUrl) {	
			// The new object shares this object's REST context and switched remote context. Unlike
			// the results of POST and PUT, it gets no auth header here.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new UserBaseDomainTokenURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class UserBaseDomainTokenURIQueryString extends QueryString {
			/**
			 * This is the URI that build() attaches the query string to and returns. It need not
			 * be the enclosing instance. Inside this class it is always created with this, so the
			 * two match.
			 */
			UserBaseDomainTokenURI uri = null;
			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return UserBaseDomainTokenURIQueryString UserBaseDomainTokenURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public UserBaseDomainTokenURIQueryString setLimit(int startIndex, int count) {
				// Returns this typed object instead of the base type so setLimit can be chained
				// with setCriteria and build.
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return UserBaseDomainTokenURIQueryString Object with Criteria
			 */
			@Override
			public UserBaseDomainTokenURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the UserBaseDomainTokenURI Object 
			 * @return UserBaseDomainTokenURI Object with URI and QueryString set
			 */
			@Override
			public UserBaseDomainTokenURI build() {
				// The static type of this is the typed query string, so the typed overload is
				// chosen and this object is stored as it is, without the text round trip. It
				// returns the URI given to the constructor, which allows chains such as
				// getQueryString().setLimit(0, 20).build().GETS().
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name, Object url_action_id) {
		return new NotifyActionURI(zaid, automation_name, url_action_id);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static NotifyActionURI getNotifyActionURI(Object zaid, Object automation_name) {
		return new NotifyActionURI(zaid, automation_name);
	}
	
	
	/**
	 * URI class for the NotifyAction resource under Account/Automation.
	 *
	 */
	public static class NotifyActionURI extends URI {

		NotifyActionURI(Object zaid, Object automation_name, Object url_action_id) {
			// For example, zaid 10, automation_name 20 and url_action_id 30 give
			// Account/10/Automation/20/NotifyAction/30.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "NotifyAction", url_action_id }));
		}
		
		NotifyActionURI(Object zaid, Object automation_name) {
			// Without url_action_id the path ends at NotifyAction and addresses the collection.
			super("accounts", combine('/', new Object[] { "Account", zaid, "Automation", automation_name, "NotifyAction" }));
		}
		
		NotifyActionURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-parses the source's query into a NotifyActionURIQueryString bound to this object,
			// so build() returns this URI. A null query string throws NullPointerException.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return NotifyActionURI URLObject with AuthHeader set
		 */
		@Override
		public NotifyActionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>NotifyAction</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction GET() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>NotifyAction[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[]) (AccountsProto.Account.Automation.NotifyAction[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>NotifyAction[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[]) (AccountsProto.Account.Automation.NotifyAction[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>NotifyAction[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.Automation.NotifyAction[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction[]) (AccountsProto.Account.Automation.NotifyAction[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m NotifyAction object
		 * @return NotifyActionURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public NotifyActionURI POST(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor does not carry the auth header, so it is copied from this
			// object.
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m NotifyAction object
		 * @return NotifyActionURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public NotifyActionURI PUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.PUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m NotifyAction object 
		 * @return NotifyActionURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public NotifyActionURI POSTONPUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m NotifyAction object
		 * @return NotifyAction newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.Automation.NotifyAction POSTnGET(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException {
			return (AccountsProto.Account.Automation.NotifyAction) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return NotifyActionURI this object with the query string set
		 */
		@Override
		public NotifyActionURI setQueryString(String queryStr) {
			return setQueryString(new NotifyActionURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return NotifyActionURI this object with the query string set
		 */
		@Override
		public NotifyActionURI setQueryString(QueryString qs) {
			// The text round trip keeps the stored query string of the typed subclass that
			// getQueryString casts to.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given NotifyActionURIQueryString
		 * @param qs NotifyActionURIQueryString Object
		 * @return NotifyActionURI this object with the query string set
		 */
		public NotifyActionURI setQueryString(NotifyActionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current NotifyActionURI object, creating an empty one if none is set
		 * @return NotifyActionURIQueryString NotifyActionURIQueryString object set to the NotifyActionURI object 
		 */
		@Override
		public NotifyActionURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new NotifyActionURIQueryString(this));
			}
			// This cast holds because every setter here stores a NotifyActionURIQueryString.
			return (NotifyActionURIQueryString) super.getQueryString();
		}
		
		// Creates a NotifyActionURI from a self URL
		public NotifyActionURI getInstance(String selfUrl) {	
			// Shares this object's contexts, but no auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new NotifyActionURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class NotifyActionURIQueryString extends QueryString {
			NotifyActionURI uri = null;
			public NotifyActionURIQueryString(NotifyActionURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public NotifyActionURIQueryString(NotifyActionURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return NotifyActionURIQueryString NotifyActionURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public NotifyActionURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return NotifyActionURIQueryString Object with Criteria
			 */
			@Override
			public NotifyActionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the NotifyActionURI Object 
			 * @return NotifyActionURI Object with URI and QueryString set
			 */
			@Override
			public NotifyActionURI build() {
				// Resolves to the typed overload and returns the URI this query string was built
				// with.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type, Object config_name) {
		return new AppAccountConfigurationURI(zaid, zaaid, sub_service_type, config_name);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AppAccountConfigurationURI(zaid, zaaid, sub_service_type);
	}
	
	
	/**
	 * URI class for the AppAccountConfiguration resource under Account/AppAccount/AppAccountService.
	 *
	 */
	public static class AppAccountConfigurationURI extends URI {

		AppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type, Object config_name) {
			// For example, zaid 10, zaaid 20, sub_service_type 30 and config_name 40 give
			// Account/10/AppAccount/20/AppAccountService/30/AppAccountConfiguration/40.
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountConfiguration", config_name }));
		}
		
		AppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type) {
			// Without config_name the path ends at AppAccountConfiguration and addresses the
			// collection.
			super("accounts", combine('/', new Object[] { "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountConfiguration" }));
		}
		
		AppAccountConfigurationURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-parses into an AppAccountConfigurationURIQueryString owned by this object. A null
			// query string throws NullPointerException.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return AppAccountConfigurationURI URLObject with AuthHeader set
		 */
		@Override
		public AppAccountConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>AppAccountConfiguration</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>AppAccountConfiguration[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>AppAccountConfiguration[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>AppAccountConfiguration[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m AppAccountConfiguration object
		 * @return AppAccountConfigurationURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public AppAccountConfigurationURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor leaves it unset.
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m AppAccountConfiguration object
		 * @return AppAccountConfigurationURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public AppAccountConfigurationURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m AppAccountConfiguration object 
		 * @return AppAccountConfigurationURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public AppAccountConfigurationURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountConfigurationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m AppAccountConfiguration object
		 * @return AppAccountConfiguration newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return AppAccountConfigurationURI this object with the query string set
		 */
		@Override
		public AppAccountConfigurationURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountConfigurationURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return AppAccountConfigurationURI this object with the query string set
		 */
		@Override
		public AppAccountConfigurationURI setQueryString(QueryString qs) {
			// The round trip through text keeps the stored query string of the typed subclass.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given AppAccountConfigurationURIQueryString
		 * @param qs AppAccountConfigurationURIQueryString Object
		 * @return AppAccountConfigurationURI this object with the query string set
		 */
		public AppAccountConfigurationURI setQueryString(AppAccountConfigurationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current AppAccountConfigurationURI object, creating an empty one if none is set
		 * @return AppAccountConfigurationURIQueryString AppAccountConfigurationURIQueryString object set to the AppAccountConfigurationURI object 
		 */
		@Override
		public AppAccountConfigurationURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAccountConfigurationURIQueryString(this));
			}
			// This cast holds because all setters here store the typed query string.
			return (AppAccountConfigurationURIQueryString) super.getQueryString();
		}
		
		// Creates an AppAccountConfigurationURI from a self URL
		public AppAccountConfigurationURI getInstance(String selfUrl) {	
			// Contexts are shared with this object, but no auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new AppAccountConfigurationURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class AppAccountConfigurationURIQueryString extends QueryString {
			AppAccountConfigurationURI uri = null;
			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return AppAccountConfigurationURIQueryString AppAccountConfigurationURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public AppAccountConfigurationURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return AppAccountConfigurationURIQueryString Object with Criteria
			 */
			@Override
			public AppAccountConfigurationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the AppAccountConfigurationURI Object 
			 * @return AppAccountConfigurationURI Object with URI and QueryString set
			 */
			@Override
			public AppAccountConfigurationURI build() {
				// Returns the URI passed to this query string's constructor, with this query
				// string stored on it.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static UserMobileURI getUserMobileURI(Object zaid, Object zuid, Object mobile) {
		return new UserMobileURI(zaid, zuid, mobile);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static UserMobileURI getUserMobileURI(Object zaid, Object zuid) {
		return new UserMobileURI(zaid, zuid);
	}
	
	
	/**
	 * URI class for the UserMobile resource under Account/User.
	 *
	 */
	public static class UserMobileURI extends URI {

		UserMobileURI(Object zaid, Object zuid, Object mobile) {
			// For example, zaid 10, zuid 20 and mobile 30 give Account/10/User/20/UserMobile/30.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserMobile", mobile }));
		}
		
		UserMobileURI(Object zaid, Object zuid) {
			// Without mobile the path ends at UserMobile and addresses the collection.
			super("accounts", combine('/', new Object[] { "Account", zaid, "User", zuid, "UserMobile" }));
		}
		
		UserMobileURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// Re-parses into a UserMobileURIQueryString bound to this object, so build() returns
			// this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets AuthHeader to the URI object
		 * @param authHeader AuthHeader Object
		 * @return UserMobileURI URLObject with AuthHeader set
		 */
		@Override
		public UserMobileURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserMobile</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile GET() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile) super.GET();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code>
		 * @return <code>UserMobile[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[]) (AccountsProto.Account.User.UserMobile[]) super.GETS();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with next page index and returns the next page details.
		 * @return <code>UserMobile[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[]) (AccountsProto.Account.User.UserMobile[]) super.next();
		}
		
		/**
		 * Invokes HTTP Method <code><b>GET</b></code> with previous page index and returns the previous page details.
		 * @return <code>UserMobile[]</code> object with info retrieved from the server
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserMobile[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserMobile[]) (AccountsProto.Account.User.UserMobile[]) super.previous();
		}
		
		/**
		 * Invokes <code><b>POST</b></code> method and returns the URI of the posted object 
		 * @param m UserMobile object
		 * @return UserMobileURI object with the location set to the URI of the posted Object
		 * @throws ResourceException
		 */
		public UserMobileURI POST(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied so the returned URI uses the same credentials.
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>PUT</b></code> method 
		 * @param m UserMobile object
		 * @return UserMobileURI object with the location set to the URI of the putted Object
		 * @throws ResourceException
		 */
		public UserMobileURI PUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POSTONPUT</b></code> and returns the URI of the resulting Object
		 * @param m UserMobile object 
		 * @return UserMobileURI object with location set to the URI of the resulting Object
		 * @throws ResourceException
		 */
		public UserMobileURI POSTONPUT(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Invokes <code><b>POST</b></code> operation and retrieves the posted data.
		 * @param m UserMobile object
		 * @return UserMobile newly posted object
		 * @throws ResourceException
		 */
		public AccountsProto.Account.User.UserMobile POSTnGET(AccountsProto.Account.User.UserMobile m) throws ResourceException {
			return (AccountsProto.Account.User.UserMobile) super.POSTnGET(m);
		}
		
		/**
		 * Sets a query string parsed from the given string
		 * @param queryStr query string
		 * @return UserMobileURI this object with the query string set
		 */
		@Override
		public UserMobileURI setQueryString(String queryStr) {
			return setQueryString(new UserMobileURIQueryString(this, queryStr));
		}
		
		/**
		 * Sets a query string built from the string form of the given QueryString
		 * @param qs QueryString Object
		 * @return UserMobileURI this object with the query string set
		 */
		@Override
		public UserMobileURI setQueryString(QueryString qs) {
			// The round trip through text keeps the stored query string of the typed subclass that
			// getQueryString casts to.
			return setQueryString(qs.toString());
		}
		
		/**
		 * Sets the given UserMobileURIQueryString
		 * @param qs UserMobileURIQueryString Object
		 * @return UserMobileURI this object with the query string set
		 */
		public UserMobileURI setQueryString(UserMobileURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Retrieves the Query String Object set to the current UserMobileURI object, creating an empty one if none is set
		 * @return UserMobileURIQueryString UserMobileURIQueryString object set to the UserMobileURI object 
		 */
		@Override
		public UserMobileURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserMobileURIQueryString(this));
			}
			// This cast holds because all setters here store a UserMobileURIQueryString.
			return (UserMobileURIQueryString) super.getQueryString();
		}
		
		// Creates a UserMobileURI from a self URL
		public UserMobileURI getInstance(String selfUrl) {	
			// Contexts are shared with this object, but no auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(),
					getSwitchedRemoteContext(), selfUrl);
			return new UserMobileURI(uri);
		}
		
		/**
		 * Construct and set the query string used for the URI of this class
		 *
		 */
		public class UserMobileURIQueryString extends QueryString {
			UserMobileURI uri = null;
			public UserMobileURIQueryString(UserMobileURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public UserMobileURIQueryString(UserMobileURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
		
			/**
			 * Limits the record count while retreiving the list of resources
			 * @param startIndex start index
			 * @param count limit of records to be retrieved
			 * @return UserMobileURIQueryString UserMobileURIQueryString Object with limit of resources to be retrieved set
			 */
			@Override
			public UserMobileURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
	
			/**
			 * Sets filter for retrieving list of resources
			 * @param criteria Criteria Object
			 * @return UserMobileURIQueryString Object with Criteria
			 */
			@Override
			public UserMobileURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			/**
			 * Builds the query string and returns the UserMobileURI Object 
			 * @return UserMobileURI Object with URI and QueryString set
			 */
			@Override
			public UserMobileURI build() {
				// Resolves to the typed overload and returns the URI given to the constructor.
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Entry URI
	 * 
	 */
	public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name, Object image_name_apl) {
		// Passes image_name_apl as the last id.
		return new TemplateImageURI(zaid, zaaid, template_name, image_name_apl);
	}
	
	/**
	 * Entry URI
	 * 
	 */
	public static TemplateImageURI getTemplateImageURI(Object zaid, Object zaaid, Object template_name) {
		// Leaves out image_name_apl.
		return new TemplateImageURI(zaid, zaaid, template_name);
	}
}
