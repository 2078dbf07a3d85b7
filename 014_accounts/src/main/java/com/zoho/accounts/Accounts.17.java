package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested URI builder classes for the address, auth token scope, license, password history and
// GDPR details resources, along with factory methods for building resource URIs.
public class Accounts extends com.zoho.accounts.base.Accounts{



	 
	/**
	 * Typed URI for the addresses of one user in an account. Each request method narrows the base
	 * URI result to AccountsProto.Account.User.Address or an array of it.
	 */
	public static class AddressURI extends URI
	{
		AddressURI(Object  zaid,Object  zuid,Object  address_type)
		{
			// Segments are joined with '/' in this order. For example, zaid 1, zuid 2 and
			// address_type "home" give "Account/1/User/2/Address/home".
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"Address",address_type}));
		}
	
		/**
		 * Without an address type the path stops at the collection: zaid 1 and zuid 2 give
		 * "Account/1/User/2/Address".
		 */
		AddressURI(Object  zaid,Object  zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"Address"}));
		}
	
		AddressURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The QueryString cast selects the overload that re-wraps the copied query as an
			// AddressURIQueryString. Only the resource name, query and representation are copied
			// here; the auth header is not.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		@Override
		public AddressURI setAuthHeader(AuthHeader  authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
	
	
		@Override
		public AccountsProto.Account.User.Address GET() throws ResourceException
		{
			// Throws ClassCastException if the returned resource is not an Address.
			return (AccountsProto.Account.User.Address)super.GET();
		}
	
	
		@Override
		public AccountsProto.Account.User.Address[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[])(AccountsProto.Account.User.Address[])super.GETS();
		}
	
		@Override
		public AccountsProto.Account.User.Address[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[])(AccountsProto.Account.User.Address[])super.next();
		}
	
		@Override
		public AccountsProto.Account.User.Address[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.Address[])(AccountsProto.Account.User.Address[])super.previous();
		}
	
	
		
		public AddressURI POST(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The base POST returns a plain URI for the created resource. Wrapping it restores the
			// typed methods, and the auth header is set again because the copy constructor does
			// not carry it over.
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
	
	
		public AddressURI PUT(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
	
		public AddressURI POSTONPUT(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return new AddressURI(uri).setAuthHeader(getAuthHeader());
		}
	
		/**
		 * Returns the resource itself and not a URI, so unlike POST there is no auth header to
		 * carry over.
		 */
		public AccountsProto.Account.User.Address POSTnGET(AccountsProto.Account.User.Address resource) throws ResourceException
		{
			return (AccountsProto.Account.User.Address)super.POSTnGET(resource);
		}
	
		@Override
		public AddressURI setQueryString(String queryStr2) 
		{
			return setQueryString(new AddressURIQueryString(this, queryStr2));
		}
		
		/**
		 * Any plain QueryString is re-parsed through its string form, so the stored query string
		 * is always an AddressURIQueryString. The cast in getQueryString depends on this and would
		 * throw ClassCastException if a base QueryString were stored directly.
		 */
		@Override
		public AddressURI setQueryString(QueryString queryString) {
			return setQueryString(queryString.toString());
		}
		
		public AddressURI setQueryString(AddressURIQueryString queryString) 
		{
			super.setQueryString(queryString);
			return this;
		}
	
		@Override
		public AddressURIQueryString getQueryString() 
		{
			// The first access creates an empty typed query string, so callers can chain setLimit
			// or setCriteria and then build() without checking for null.
			if(!hasQueryString()) {
				setQueryString(new AddressURIQueryString(this));
			}
			return (AddressURIQueryString)super.getQueryString();
		}
	
		public AddressURI getInstance(String url)
		{
			// Unlike the URIs returned by POST, PUT and POSTONPUT, the URI parsed from url gets no
			// auth header; callers must set one before sending requests.
			URI uri =    URI.getInstance(getRESTContext(), url);
			return new AddressURI(uri);
		}
	
		
		/**
		 * Query string tied to one AddressURI. setLimit and setCriteria are overridden only to
		 * return this subtype, so a chain of calls can still end in build() returning AddressURI.
		 */
		public class AddressURIQueryString extends QueryString {
	
			/**
			 * Set by both constructors; build() needs it to return the typed URI.
			 */
			AddressURI uri = null;
	
			public AddressURIQueryString(AddressURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public AddressURIQueryString(AddressURI uri, String queryStr2) {
				super(uri, queryStr2);
				this.uri = uri;
			}
	
			@Override
			public AddressURIQueryString setLimit(int startIndex, int endIndex) {
				super.setLimit(startIndex, endIndex);
				return this;
			}
	
			@Override
			public AddressURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Hands this query string back to the URI it was created for and returns that URI, so
			 * a chain ends on the typed URI and not on the query string.
			 */
			@Override
			public AddressURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	
	/**
	 * With scope_id the URI names one scope; without it, the scope collection of the token.
	 */
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object  zaid,Object  zuid,Object  token,Object  scope_id)
	{
		return new AuthTokenScopeURI(zaid,zuid,token,scope_id);
	}
	
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object  zaid,Object  zuid,Object  token)
	{
		return new AuthTokenScopeURI(zaid,zuid,token);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the scopes of one auth token, with
	 * "AuthToken/{token}/AuthTokenScope" added after the user.
	 */
	public static class AuthTokenScopeURI extends URI
		{
			AuthTokenScopeURI(Object  zaid,Object  zuid,Object  token,Object  scope_id)
			{
				// For example, zaid 1, zuid 2, token "t" and scope_id 3 give
				// "Account/1/User/2/AuthToken/t/AuthTokenScope/3".
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenScope",scope_id}));
			}
		
			AuthTokenScopeURI(Object  zaid,Object  zuid,Object  token)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenScope"}));
			}
		
			AuthTokenScopeURI(URI uri)
			{
				// As in AddressURI, the auth header is not copied; POST, PUT and POSTONPUT set it
				// again on the result.
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public AuthTokenScopeURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope GET() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.next();
			}
		
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenScope[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.previous();
			}
		
		
			
			public AuthTokenScopeURI POST(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public AuthTokenScopeURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AuthTokenScopeURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.User.AuthToken.AuthTokenScope POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenScope resource) throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.POSTnGET(resource);
			}
		
			@Override
			public AuthTokenScopeURI setQueryString(String queryStr2) 
			{
				return setQueryString(new AuthTokenScopeURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to AuthTokenScopeURIQueryString in
			 * getQueryString valid.
			 */
			@Override
			public AuthTokenScopeURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public AuthTokenScopeURI setQueryString(AuthTokenScopeURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public AuthTokenScopeURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new AuthTokenScopeURIQueryString(this));
				}
				return (AuthTokenScopeURIQueryString)super.getQueryString();
			}
		
			public AuthTokenScopeURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new AuthTokenScopeURI(uri);
			}
		
			
			public class AuthTokenScopeURIQueryString extends QueryString {
		
				AuthTokenScopeURI uri = null;
		
				public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public AuthTokenScopeURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public AuthTokenScopeURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public AuthTokenScopeURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * With license_attribute_key the URI names one license entry; without it, the license
	 * collection of the app account.
	 */
	public static LicenseURI getLicenseURI(Object  zaid,Object  zaaid,Object  license_attribute_key)
	{
		return new LicenseURI(zaid,zaaid,license_attribute_key);
	}
	
	public static LicenseURI getLicenseURI(Object  zaid,Object  zaaid)
	{
		return new LicenseURI(zaid,zaaid);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the licenses of an app account. The path goes
	 * through "AppAccount/{zaaid}" and not through a user.
	 */
	public static class LicenseURI extends URI
		{
			LicenseURI(Object  zaid,Object  zaaid,Object  license_attribute_key)
			{
				// For example, zaid 1, zaaid 5 and license_attribute_key "k" give
				// "Account/1/AppAccount/5/License/k".
				super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"License",license_attribute_key}));
			}
		
			LicenseURI(Object  zaid,Object  zaaid)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"License"}));
			}
		
			LicenseURI(URI uri)
			{
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public LicenseURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.AppAccount.License GET() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.AppAccount.License[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.AppAccount.License[] next() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.next();
			}
		
			@Override
			public AccountsProto.Account.AppAccount.License[] previous() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.previous();
			}
		
		
			
			public LicenseURI POST(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new LicenseURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public LicenseURI PUT(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new LicenseURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public LicenseURI POSTONPUT(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new LicenseURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.AppAccount.License POSTnGET(AccountsProto.Account.AppAccount.License resource) throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.License)super.POSTnGET(resource);
			}
		
			@Override
			public LicenseURI setQueryString(String queryStr2) 
			{
				return setQueryString(new LicenseURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to LicenseURIQueryString in
			 * getQueryString valid.
			 */
			@Override
			public LicenseURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public LicenseURI setQueryString(LicenseURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public LicenseURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new LicenseURIQueryString(this));
				}
				return (LicenseURIQueryString)super.getQueryString();
			}
		
			public LicenseURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new LicenseURI(uri);
			}
		
			
			public class LicenseURIQueryString extends QueryString {
		
				LicenseURI uri = null;
		
				public LicenseURIQueryString(LicenseURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public LicenseURIQueryString(LicenseURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public LicenseURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public LicenseURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public LicenseURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * With modified_time the URI names one history entry; without it, the whole password history
	 * of the user.
	 */
	public static PasswordHistoryURI getPasswordHistoryURI(Object  zaid,Object  zuid,Object  modified_time)
	{
		return new PasswordHistoryURI(zaid,zuid,modified_time);
	}
	
	public static PasswordHistoryURI getPasswordHistoryURI(Object  zaid,Object  zuid)
	{
		return new PasswordHistoryURI(zaid,zuid);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the password history of one user, keyed by
	 * modified_time.
	 */
	public static class PasswordHistoryURI extends URI
		{
			PasswordHistoryURI(Object  zaid,Object  zuid,Object  modified_time)
			{
				// For example, zaid 1, zuid 2 and modified_time 100 give
				// "Account/1/User/2/PasswordHistory/100".
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"PasswordHistory",modified_time}));
			}
		
			PasswordHistoryURI(Object  zaid,Object  zuid)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"PasswordHistory"}));
			}
		
			PasswordHistoryURI(URI uri)
			{
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public PasswordHistoryURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.User.PasswordHistory GET() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.User.PasswordHistory[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.User.PasswordHistory[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.next();
			}
		
			@Override
			public AccountsProto.Account.User.PasswordHistory[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.previous();
			}
		
		
			
			public PasswordHistoryURI POST(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public PasswordHistoryURI PUT(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public PasswordHistoryURI POSTONPUT(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.User.PasswordHistory POSTnGET(AccountsProto.Account.User.PasswordHistory resource) throws ResourceException
			{
				return (AccountsProto.Account.User.PasswordHistory)super.POSTnGET(resource);
			}
		
			@Override
			public PasswordHistoryURI setQueryString(String queryStr2) 
			{
				return setQueryString(new PasswordHistoryURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to PasswordHistoryURIQueryString
			 * in getQueryString valid.
			 */
			@Override
			public PasswordHistoryURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public PasswordHistoryURI setQueryString(PasswordHistoryURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public PasswordHistoryURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new PasswordHistoryURIQueryString(this));
				}
				return (PasswordHistoryURIQueryString)super.getQueryString();
			}
		
			public PasswordHistoryURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new PasswordHistoryURI(uri);
			}
		
			
			public class PasswordHistoryURIQueryString extends QueryString {
		
				PasswordHistoryURI uri = null;
		
				public PasswordHistoryURIQueryString(PasswordHistoryURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public PasswordHistoryURIQueryString(PasswordHistoryURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public PasswordHistoryURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public PasswordHistoryURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public PasswordHistoryURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * There is only one form: GDPR details take no key after "UserGDPRDetails".
	 */
	public static UserGDPRDetailsURI getUserGDPRDetailsURI(Object  zaid,Object  zuid)
	{
		return new UserGDPRDetailsURI(zaid,zuid);
	}
	
	/**
	 * Private, so it can only be called inside Accounts. The int is passed on and its value is
	 * ignored.
	 */
	private static UserGDPRDetailsURI getUserGDPRDetailsURI(int fakeVariable)
	{
		return new UserGDPRDetailsURI(fakeVariable);
	}
	
	/**
	 * Follows the same pattern as AddressURI for the GDPR details of one user. The path always
	 * ends at "UserGDPRDetails", for example "Account/1/User/2/UserGDPRDetails" for zaid 1 and
	 * zuid 2.
	 */
	public static class UserGDPRDetailsURI extends URI
		{
			UserGDPRDetailsURI(Object  zaid,Object  zuid)
			{
				super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserGDPRDetails"}));
			}
		
			/**
			 * Passes a null resource name and never reads fakeVariable. It is reachable only
			 * through the private factory in Accounts.
			 */
			private UserGDPRDetailsURI(int fakeVariable)
			{
				super("accounts",null);
			}
		
		
			UserGDPRDetailsURI(URI uri)
			{
				super("accounts",uri.getUniqueResourceName());
				setQueryString((QueryString)uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
		
			@Override
			public UserGDPRDetailsURI setAuthHeader(AuthHeader  authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
		
		
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails GET() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails)super.GET();
			}
		
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User.UserGDPRDetails[])super.GETS();
			}
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User.UserGDPRDetails[])super.next();
			}
		
			@Override
			public AccountsProto.Account.User.UserGDPRDetails[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User.UserGDPRDetails[])super.previous();
			}
		
		
			
			public UserGDPRDetailsURI POST(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				URI uri = super.POST(resource);
				return new UserGDPRDetailsURI(uri).setAuthHeader(getAuthHeader());
			}
		
		
			public UserGDPRDetailsURI PUT(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				URI uri = super.PUT(resource);
				return new UserGDPRDetailsURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public UserGDPRDetailsURI POSTONPUT(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				URI uri = super.POSTONPUT(resource);
				return new UserGDPRDetailsURI(uri).setAuthHeader(getAuthHeader());
			}
		
			public AccountsProto.Account.User.UserGDPRDetails POSTnGET(AccountsProto.Account.User.UserGDPRDetails resource) throws ResourceException
			{
				return (AccountsProto.Account.User.UserGDPRDetails)super.POSTnGET(resource);
			}
		
			@Override
			public UserGDPRDetailsURI setQueryString(String queryStr2) 
			{
				return setQueryString(new UserGDPRDetailsURIQueryString(this, queryStr2));
			}
			
			/**
			 * Re-parsing through the string form keeps the cast to UserGDPRDetailsURIQueryString
			 * in getQueryString valid.
			 */
			@Override
			public UserGDPRDetailsURI setQueryString(QueryString queryString) {
				return setQueryString(queryString.toString());
			}
			
			public UserGDPRDetailsURI setQueryString(UserGDPRDetailsURIQueryString queryString) 
			{
				super.setQueryString(queryString);
				return this;
			}
		
			@Override
			public UserGDPRDetailsURIQueryString getQueryString() 
			{
				if(!hasQueryString()) {
					setQueryString(new UserGDPRDetailsURIQueryString(this));
				}
				return (UserGDPRDetailsURIQueryString)super.getQueryString();
			}
		
			public UserGDPRDetailsURI getInstance(String url)
			{
				URI uri =    URI.getInstance(getRESTContext(), url);
				return new UserGDPRDetailsURI(uri);
			}
		
			
			public class UserGDPRDetailsURIQueryString extends QueryString {
		
				UserGDPRDetailsURI uri = null;
		
				public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri) {
					super(uri);
					this.uri = uri;
				}
		
				public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri, String queryStr2) {
					super(uri, queryStr2);
					this.uri = uri;
				}
		
				@Override
				public UserGDPRDetailsURIQueryString setLimit(int startIndex, int endIndex) {
					super.setLimit(startIndex, endIndex);
					return this;
				}
		
				@Override
				public UserGDPRDetailsURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
		
				@Override
				public UserGDPRDetailsURI build() {
					return uri.setQueryString(this);
				}
			}
		}

	
	/**
	 * All four keys go to the AcpSecretURI constructor unchanged and in this order.
	 */
	public static AcpSecretURI getAcpSecretURI(Object  zaid,Object  zaaid,Object  acp_id,Object  secret_key)
	{
		return new AcpSecretURI(zaid,zaaid,acp_id,secret_key);
	}



}
