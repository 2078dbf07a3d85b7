package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for the "accounts" service. Each nested class fixes one path under "App" and
 * casts the base class results to the matching AppResourceProto type.
 */
public class AppResource extends com.zoho.accounts.base.Accounts
{
	public static class AppURI extends URI
	{
		/**
		 * The path segments, in order, are "App" and app_name. The no-argument form stops at
		 * "App".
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
		 * Rebuilds the URI from the unique resource name and copies the query string and
		 * representation. The auth header is not copied, so POST, PUT and POSTONPUT set it again
		 * on the result.
		 */
		AppURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			// The copied query string goes through the String overload, so it is rebuilt as an
			// AppURIQueryString bound to this new URI, not the source one.
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Returns the typed URI, so calls chain without a cast, e.g. setAuthHeader(h).GET().
		 */
		public AppURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App GET() throws ResourceException
		{
			return (AppResourceProto.App) super.GET();
		}
		
		public AppResourceProto.App[] GETS() throws ResourceException
		{
			// The cast succeeds only when the base returns an array whose runtime type is
			// AppResourceProto.App[]. An Object[] holding App elements would throw
			// ClassCastException, and the same holds for next and previous.
			return (AppResourceProto.App[]) super.GETS();
		}
		
		public AppResourceProto.App[] next() throws ResourceException
		{
			return (AppResourceProto.App[]) super.next();
		}
		
		public AppResourceProto.App[] previous() throws ResourceException
		{
			return (AppResourceProto.App[]) super.previous();
		}
		
		public AppURI POST(AppResourceProto.App resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The returned URI gets this URI's auth header, so calls made on it carry the same
			// header as this one.
			return (new AppURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppURI PUT(AppResourceProto.App resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AppURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppURI POSTONPUT(AppResourceProto.App resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AppURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppResourceProto.App POSTnGET(AppResourceProto.App resource) throws ResourceException
		{
			// Returns the resource object, not a URI, so there is no URI here to pass the auth
			// header on to.
			return (AppResourceProto.App) super.POSTnGET(resource);
		}
		
		public AppURI setQueryString(String queryStr)
		{
			// Passing the typed AppURIQueryString picks the most specific overload, so this call
			// does not come back into the String or QueryString versions and cannot recurse.
			return setQueryString(new AppURIQueryString(this, queryStr));
		}
		
		public AppURI setQueryString(QueryString qs)
		{
			// A plain QueryString is turned into text and parsed again as an AppURIQueryString.
			// Every setter therefore stores the typed subclass, which keeps the cast in
			// getQueryString valid.
			return setQueryString(qs.toString());
		}
		
		public AppURI setQueryString(AppURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppURIQueryString getQueryString()
		{
			// A missing query string is created and attached before the typed cast below, so
			// callers can chain setLimit or setCriteria without a null check.
			if(!hasQueryString())
			{
				setQueryString(new AppURIQueryString(this));
			}
			return (AppURIQueryString) super.getQueryString();
		}
		
		public AppURI getInstance(String selfUrl)
		{
			// The result reuses this URI's REST context and switched remote context. It gets no
			// auth header from this one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppURI(uri);
		}
		
		
		/**
		 * This is an inner (non-static) class, so each instance needs an enclosing AppURI. The uri
		 * field is the URI that build() writes back to, and it can differ from the enclosing
		 * instance if another one is passed in.
		 */
		public class AppURIQueryString extends QueryString
		{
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
			 * Returns this typed query string rather than the base type, so the chain can still
			 * reach build().
			 */
			public AppURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			public AppURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public AppURI build()
			{
				// Attaches this query string to its URI and returns that URI, so a chain such as
				// getQueryString().setLimit(0, 10).build() ends on the URI again.
				return this.uri.setQueryString(this);
			}
			
		}
	}
	public static AppOAuthClientURI getAppOAuthClientURI(Object app_name, Object client_id)
	{
		return new AppOAuthClientURI(app_name, client_id);
	}
	
	public static AppOAuthClientURI getAppOAuthClientURI(Object app_name)
	{
		return new AppOAuthClientURI(app_name);
	}
	
	/**
	 * Follows the same rules as AppURI. The segments are "App", app_name, "AppOAuthClient" and
	 * client_id, and leaving out client_id ends the path at "AppOAuthClient".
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
		
		AppOAuthClientURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		public AppOAuthClientURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.AppOAuthClient GET() throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient) super.GET();
		}
		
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
		
		public AppOAuthClientURI POST(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The auth header is set again because the copy constructor does not carry it over.
			return (new AppOAuthClientURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppOAuthClientURI PUT(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AppOAuthClientURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppOAuthClientURI POSTONPUT(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AppOAuthClientURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppResourceProto.App.AppOAuthClient POSTnGET(AppResourceProto.App.AppOAuthClient resource) throws ResourceException
		{
			return (AppResourceProto.App.AppOAuthClient) super.POSTnGET(resource);
		}
		
		public AppOAuthClientURI setQueryString(String queryStr)
		{
			return setQueryString(new AppOAuthClientURIQueryString(this, queryStr));
		}
		
		public AppOAuthClientURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppOAuthClientURI setQueryString(AppOAuthClientURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppOAuthClientURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppOAuthClientURIQueryString(this));
			}
			// The cast holds because every setter in this class stores an
			// AppOAuthClientURIQueryString.
			return (AppOAuthClientURIQueryString) super.getQueryString();
		}
		
		public AppOAuthClientURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppOAuthClientURI(uri);
		}
		
		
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
			
			public AppOAuthClientURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	public static AuthenticationTokensURI getAuthenticationTokensURI(Object app_name, Object token_name)
	{
		return new AuthenticationTokensURI(app_name, token_name);
	}
	
	public static AuthenticationTokensURI getAuthenticationTokensURI(Object app_name)
	{
		return new AuthenticationTokensURI(app_name);
	}
	
	/**
	 * Follows the same rules as AppURI. The segments are "App", app_name, "AuthenticationTokens"
	 * and token_name, and the one-argument form ends at "AuthenticationTokens".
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
		
		AuthenticationTokensURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		public AuthenticationTokensURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.AuthenticationTokens GET() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens) super.GET();
		}
		
		public AppResourceProto.App.AuthenticationTokens[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens[]) super.GETS();
		}
		
		public AppResourceProto.App.AuthenticationTokens[] next() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens[]) super.next();
		}
		
		public AppResourceProto.App.AuthenticationTokens[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens[]) super.previous();
		}
		
		public AuthenticationTokensURI POST(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The auth header is set again because the copy constructor does not carry it over.
			return (new AuthenticationTokensURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AuthenticationTokensURI PUT(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AuthenticationTokensURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AuthenticationTokensURI POSTONPUT(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AuthenticationTokensURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppResourceProto.App.AuthenticationTokens POSTnGET(AppResourceProto.App.AuthenticationTokens resource) throws ResourceException
		{
			return (AppResourceProto.App.AuthenticationTokens) super.POSTnGET(resource);
		}
		
		public AuthenticationTokensURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthenticationTokensURIQueryString(this, queryStr));
		}
		
		public AuthenticationTokensURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AuthenticationTokensURI setQueryString(AuthenticationTokensURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AuthenticationTokensURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AuthenticationTokensURIQueryString(this));
			}
			// The cast holds because every setter in this class stores an
			// AuthenticationTokensURIQueryString.
			return (AuthenticationTokensURIQueryString) super.getQueryString();
		}
		
		public AuthenticationTokensURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AuthenticationTokensURI(uri);
		}
		
		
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
			
			public AuthenticationTokensURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	public static AppI18nURI getAppI18nURI(Object app_name, Object language_code, Object i18n_attribute_name)
	{
		return new AppI18nURI(app_name, language_code, i18n_attribute_name);
	}
	
	public static AppI18nURI getAppI18nURI(Object app_name, Object language_code)
	{
		return new AppI18nURI(app_name, language_code);
	}
	
	/**
	 * Follows the same rules as AppURI. The segments are "App", app_name, "AppLanguages",
	 * language_code, "AppI18n" and i18n_attribute_name, and the two-argument form ends at
	 * "AppI18n".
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
		
		AppI18nURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		public AppI18nURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.AppLanguages.AppI18n GET() throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n) super.GET();
		}
		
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
		
		public AppI18nURI POST(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The auth header is set again because the copy constructor does not carry it over.
			return (new AppI18nURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppI18nURI PUT(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new AppI18nURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppI18nURI POSTONPUT(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new AppI18nURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppResourceProto.App.AppLanguages.AppI18n POSTnGET(AppResourceProto.App.AppLanguages.AppI18n resource) throws ResourceException
		{
			return (AppResourceProto.App.AppLanguages.AppI18n) super.POSTnGET(resource);
		}
		
		public AppI18nURI setQueryString(String queryStr)
		{
			return setQueryString(new AppI18nURIQueryString(this, queryStr));
		}
		
		public AppI18nURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppI18nURI setQueryString(AppI18nURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppI18nURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppI18nURIQueryString(this));
			}
			// The cast holds because every setter in this class stores an AppI18nURIQueryString.
			return (AppI18nURIQueryString) super.getQueryString();
		}
		
		public AppI18nURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppI18nURI(uri);
		}
		
		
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
		
			
			public AppI18nURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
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
	public static UserSystemRoleDetailsURI getUserSystemRoleDetailsURI(Object app_name, Object system_role_name, Object zuid)
	{
		return new UserSystemRoleDetailsURI(app_name, system_role_name, zuid);
	}
	
	/**
	 * The int parameter only gives this overload its own signature, and its value is never read.
	 */
	private static UserSystemRoleDetailsURI getUserSystemRoleDetailsURI(int dummy)
	{
		return new UserSystemRoleDetailsURI(dummy);
	}
	
	/**
	 * Follows the same rules as AppURI. Unlike the other classes, no constructor here leaves off a
	 * trailing id: the path always runs "App", app_name, "AppSystemRole", system_role_name,
	 * "UserSystemRoles", zuid, "UserSystemRoleDetails".
	 */
	public static class UserSystemRoleDetailsURI extends URI
	{
		UserSystemRoleDetailsURI(Object app_name, Object system_role_name, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"App", app_name, "AppSystemRole", system_role_name, "UserSystemRoles", zuid, "UserSystemRoleDetails"}));
		}
		
		// Builds a URI without a resource name
		private UserSystemRoleDetailsURI(int dummy)
		{
			super("accounts", null);
		}
		
		UserSystemRoleDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
		
			setQueryString((QueryString)uri.getQueryString());
		
			setRepresentation(uri.getRepresentation());
		}
		
		public UserSystemRoleDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails GET() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails) super.GET();
		}
		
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
		
		public UserSystemRoleDetailsURI POST(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			URI uri = super.POST(resource);
			// The auth header is set again because the copy constructor does not carry it over.
			return (new UserSystemRoleDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public UserSystemRoleDetailsURI PUT(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			URI uri = super.PUT(resource);
			return (new UserSystemRoleDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public UserSystemRoleDetailsURI POSTONPUT(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			URI uri = super.POSTONPUT(resource);
			return (new UserSystemRoleDetailsURI(uri)).setAuthHeader(getAuthHeader());
		}
		
		public AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails POSTnGET(AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails resource) throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles.UserSystemRoleDetails) super.POSTnGET(resource);
		}
		
		public UserSystemRoleDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserSystemRoleDetailsURIQueryString(this, queryStr));
		}
		
		public UserSystemRoleDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public UserSystemRoleDetailsURI setQueryString(UserSystemRoleDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public UserSystemRoleDetailsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserSystemRoleDetailsURIQueryString(this));
			}
			// The cast holds because every setter in this class stores a
			// UserSystemRoleDetailsURIQueryString.
			return (UserSystemRoleDetailsURIQueryString) super.getQueryString();
		}
		
		public UserSystemRoleDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			// As in the other classes, the instance built from selfUrl gets no auth header from
			// this one.
			return new UserSystemRoleDetailsURI(uri);
		}
		
		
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
		
			
			public UserSystemRoleDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
		
			
			public UserSystemRoleDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			
			public UserSystemRoleDetailsURI build()
			{
				return this.uri.setQueryString(this);
			}
			
		}
	}
	
}
