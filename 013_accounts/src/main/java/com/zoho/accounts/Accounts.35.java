package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * This is a typed handle for the RadiusClient resource. Its constructors are package-private,
	 * so only code in this package creates instances.
	 */
	public static class RadiusClientURI extends URI
	{
		RadiusClientURI(Object zaid,Object zaaid,Object sub_service_type,Object radius_id)
		{
			// With zaid=1, zaaid=2, sub_service_type=3 and radius_id=4, the parts joined with '/'
			// give Account/1/AppAccount/2/AppAccountService/3/RadiusClient/4.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusClient",radius_id}));
		}
		
		/**
		 * Without radius_id the path ends at the RadiusClient collection, which is what GETS, next
		 * and previous page through.
		 */
		RadiusClientURI(Object zaid,Object zaaid,Object sub_service_type)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusClient"}));
		}
		
		RadiusClientURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebinds the copied query string to
			// this new URI instead of the source one.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public RadiusClientURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		/**
		 * The cast fails with ClassCastException if the response is not a RadiusClient message.
		 */
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient)super.GET();
			
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient[])super.GETS();
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient[])super.next();
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient[])super.previous();
		}
		
		public RadiusClientURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The copy constructor keeps only the resource name, query string and representation.
			// The auth header has to be reapplied here, or follow-up calls on the returned URI
			// would go out without it.
			return new RadiusClientURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public RadiusClientURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RadiusClientURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public RadiusClientURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RadiusClientURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusClient POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient)super.POSTnGET(m);
		}
		
		public RadiusClientURI setQueryString(String queryStr)
		{
			return setQueryString(new RadiusClientURIQueryString(this,queryStr));
		}
		
		/**
		 * The generic query string is flattened to text and parsed again into this class's own
		 * type. A plain QueryString stays bound to whatever URI created it, so its build() would
		 * not return this URI.
		 */
		public RadiusClientURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public RadiusClientURI setQueryString(RadiusClientURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public RadiusClientURIQueryString getQueryString()
		{
			// The empty typed query string is created and stored on first access, so callers never
			// get null. Every setter in this class stores a RadiusClientURIQueryString, which
			// keeps the cast below valid.
			if(!hasQueryString())
			{
				setQueryString(new RadiusClientURIQueryString(this));
			}
			
			return (RadiusClientURIQueryString)super.getQueryString();
		}
		
		public RadiusClientURI getInstance(String selfUrl)
		{
			// Unlike POST and PUT, the returned URI carries no auth header from this one. The
			// caller must set it before making requests.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new RadiusClientURI(uri);
		}
		
		/**
		 * The nested class is non-static, so each query string belongs to one RadiusClientURI
		 * instance. The uri field is the instance that build() writes back into.
		 */
		public class RadiusClientURIQueryString extends QueryString
		{
			RadiusClientURI uri = null;
			
			public RadiusClientURIQueryString(RadiusClientURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public RadiusClientURIQueryString(RadiusClientURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			/**
			 * This returns the typed query string so that setLimit, setCriteria and build can be
			 * chained.
			 */
			public RadiusClientURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public RadiusClientURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
		
			
			/**
			 * This stores the query string on its URI and returns that URI, replacing any query
			 * string it had.
			 */
			public RadiusClientURI build()
			{
				return uri.setQueryString(this);
			}
		
			
		}
	}
	
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object zaid,Object zuid,Object token,Object scope_id)
	{
		return new AuthTokenScopeURI(zaid,zuid,token,scope_id);
	}
	
	public static AuthTokenScopeURI getAuthTokenScopeURI(Object zaid,Object zuid,Object token)
	{
		return new AuthTokenScopeURI(zaid,zuid,token);
	}
	
	/**
	 * This is a typed handle for a single AuthTokenScope or for the scope collection under one
	 * user's auth token.
	 */
	public static class AuthTokenScopeURI extends URI
	{
		AuthTokenScopeURI(Object zaid,Object zuid,Object token,Object scope_id)
		{
			// With zaid=1, zuid=2, token=3 and scope_id=4, the path is
			// Account/1/User/2/AuthToken/3/AuthTokenScope/4.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenScope",scope_id}));
		}
		
		AuthTokenScopeURI(Object zaid,Object zuid,Object token)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenScope"}));
		}
		
		AuthTokenScopeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the generic overload, so the copied query string is reparsed and
			// bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AuthTokenScopeURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		public AccountsProto.Account.User.AuthToken.AuthTokenScope GET() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.GET();
			
		}
	
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.GETS();
		}
	
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.next();
		}
	
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.previous();
		}
		
		public AuthTokenScopeURI POST(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor does not carry it over.
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AuthTokenScopeURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AuthTokenScopeURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.AuthToken.AuthTokenScope POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException
		{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.POSTnGET(m);
		}
		
		public AuthTokenScopeURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthTokenScopeURIQueryString(this,queryStr));
		}
		
		/**
		 * The query string is reparsed as text so that it becomes an AuthTokenScopeURIQueryString
		 * tied to this URI.
		 */
		public AuthTokenScopeURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AuthTokenScopeURI setQueryString(AuthTokenScopeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AuthTokenScopeURIQueryString getQueryString()
		{
			// This creates the query string lazily, so the cast below always sees the typed class.
			if(!hasQueryString())
			{
				setQueryString(new AuthTokenScopeURIQueryString(this));
			}
			
			return (AuthTokenScopeURIQueryString)super.getQueryString();
		}
		
		public AuthTokenScopeURI getInstance(String selfUrl)
		{
			// The auth header is not copied. Set it on the result before issuing requests.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthTokenScopeURI(uri);
		}
		
		public class AuthTokenScopeURIQueryString extends QueryString
		{
			AuthTokenScopeURI uri = null;
			
			public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public AuthTokenScopeURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public AuthTokenScopeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
		
			
			public AuthTokenScopeURI build()
			{
				return uri.setQueryString(this);
			}
		
			
		}
	}
	
	public static AppAccountDeviceInfoURI getAppAccountDeviceInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object device_id,Object device_info_id)
	{
		return new AppAccountDeviceInfoURI(zaid,zaaid,sub_service_type,device_id,device_info_id);
	}
	
	public static AppAccountDeviceInfoURI getAppAccountDeviceInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object device_id)
	{
		return new AppAccountDeviceInfoURI(zaid,zaaid,sub_service_type,device_id);
	}
	
	/**
	 * This is a typed handle for device info records, nested one level below
	 * AppAccountDeviceEntity.
	 */
	public static class AppAccountDeviceInfoURI extends URI
	{
		AppAccountDeviceInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object device_id,Object device_info_id)
		{
			// With zaid=1, zaaid=2, sub_service_type=3, device_id=4 and device_info_id=5, the path
			// is
			// Account/1/AppAccount/2/AppAccountService/3/AppAccountDeviceEntity/4/AppAccountDeviceInfo/5.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AppAccountDeviceEntity",device_id,"AppAccountDeviceInfo",device_info_id}));
		}
		
		AppAccountDeviceInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object device_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AppAccountDeviceEntity",device_id,"AppAccountDeviceInfo"}));
		}
		
		AppAccountDeviceInfoURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountDeviceInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo)super.GET();
			
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo[])super.GETS();
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo[])super.next();
		}
	
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo[])super.previous();
		}
		
		public AppAccountDeviceInfoURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is reapplied here because the copy constructor drops it.
			return new AppAccountDeviceInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountDeviceInfoURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppAccountDeviceInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountDeviceInfoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountDeviceInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountDeviceEntity.AppAccountDeviceInfo)super.POSTnGET(m);
		}
		
		public AppAccountDeviceInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountDeviceInfoURIQueryString(this,queryStr));
		}
		
		/**
		 * The text round-trip rebinds the query string to this URI and its typed subclass.
		 */
		public AppAccountDeviceInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public AppAccountDeviceInfoURI setQueryString(AppAccountDeviceInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountDeviceInfoURIQueryString getQueryString()
		{
			// If no query string exists, an empty typed one is stored first, so neither the cast
			// nor the return value can fail on absence.
			if(!hasQueryString())
			{
				setQueryString(new AppAccountDeviceInfoURIQueryString(this));
			}
			
			return (AppAccountDeviceInfoURIQueryString)super.getQueryString();
		}
		
		public AppAccountDeviceInfoURI getInstance(String selfUrl)
		{
			// The returned URI has no auth header set.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppAccountDeviceInfoURI(uri);
		}
		
		public class AppAccountDeviceInfoURIQueryString extends QueryString
		{
			AppAccountDeviceInfoURI uri = null;
			
			public AppAccountDeviceInfoURIQueryString(AppAccountDeviceInfoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountDeviceInfoURIQueryString(AppAccountDeviceInfoURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public AppAccountDeviceInfoURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public AppAccountDeviceInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
		
			
			public AppAccountDeviceInfoURI build()
			{
				return uri.setQueryString(this);
			}
		
			
		}
	}
	
	public static PasswordHistoryURI getPasswordHistoryURI(Object zaid,Object zuid,Object modified_time)
	{
		return new PasswordHistoryURI(zaid,zuid,modified_time);
	}
	
	public static PasswordHistoryURI getPasswordHistoryURI(Object zaid,Object zuid)
	{
		return new PasswordHistoryURI(zaid,zuid);
	}
	
	/**
	 * This is a typed handle for password history entries of one user. Entries are keyed by
	 * modified_time in the path.
	 */
	public static class PasswordHistoryURI extends URI
	{
		PasswordHistoryURI(Object zaid,Object zuid,Object modified_time)
		{
			// With zaid=1, zuid=2 and modified_time=3, the path is
			// Account/1/User/2/PasswordHistory/3.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"PasswordHistory",modified_time}));
		}
		
		PasswordHistoryURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"PasswordHistory"}));
		}
		
		PasswordHistoryURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public PasswordHistoryURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
	
		public AccountsProto.Account.User.PasswordHistory GET() throws ResourceException
		{
			return (AccountsProto.Account.User.PasswordHistory)super.GET();
			
		}
	
		public AccountsProto.Account.User.PasswordHistory[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.PasswordHistory[])super.GETS();
		}
	
		public AccountsProto.Account.User.PasswordHistory[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.PasswordHistory[])super.next();
		}
	
		public AccountsProto.Account.User.PasswordHistory[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.PasswordHistory[])super.previous();
		}
		
		public PasswordHistoryURI POST(AccountsProto.Account.User.PasswordHistory m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is carried over explicitly, since new PasswordHistoryURI(uri) does
			// not copy it.
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public PasswordHistoryURI PUT(AccountsProto.Account.User.PasswordHistory m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public PasswordHistoryURI POSTONPUT(AccountsProto.Account.User.PasswordHistory m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.PasswordHistory POSTnGET(AccountsProto.Account.User.PasswordHistory m) throws ResourceException
		{
			return (AccountsProto.Account.User.PasswordHistory)super.POSTnGET(m);
		}
		
		public PasswordHistoryURI setQueryString(String queryStr)
		{
			return setQueryString(new PasswordHistoryURIQueryString(this,queryStr));
		}
		
		/**
		 * The query string is reparsed from its text form so that build() on it returns this
		 * PasswordHistoryURI.
		 */
		public PasswordHistoryURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		
		public PasswordHistoryURI setQueryString(PasswordHistoryURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public PasswordHistoryURIQueryString getQueryString()
		{
			// This creates an empty typed query string on first use, so the cast holds and null is
			// never returned.
			if(!hasQueryString())
			{
				setQueryString(new PasswordHistoryURIQueryString(this));
			}
			
			return (PasswordHistoryURIQueryString)super.getQueryString();
		}
		
		public PasswordHistoryURI getInstance(String selfUrl)
		{
			// The result does not inherit this URI's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new PasswordHistoryURI(uri);
		}
		
		public class PasswordHistoryURIQueryString extends QueryString
		{
			PasswordHistoryURI uri = null;
			
			public PasswordHistoryURIQueryString(PasswordHistoryURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public PasswordHistoryURIQueryString(PasswordHistoryURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
			public PasswordHistoryURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public PasswordHistoryURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
		
			
			public PasswordHistoryURI build()
			{
				return uri.setQueryString(this);
			}
		
			
		}
	}
	
	/**
	 * When group_id is passed, the URI addresses one group. When it is omitted, the URI addresses
	 * the user's collection.
	 */
	public static UserTPSecretGroupURI getUserTPSecretGroupURI(Object zaid,Object zuid,Object group_id)
	{
		return new UserTPSecretGroupURI(zaid,zuid,group_id);
	}
	
	public static UserTPSecretGroupURI getUserTPSecretGroupURI(Object zaid,Object zuid)
	{
		return new UserTPSecretGroupURI(zaid,zuid);
	}
	
}
