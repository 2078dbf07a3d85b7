package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested URI wrapper types for user info, app accounts, properties, screen names and JWT
// configuration, plus their factory methods.
public class Accounts extends com.zoho.accounts.base.Accounts
{
	public static class UserInfoURI extends URI
	{		
		/**
		 * Addresses one UserInfo. With zaid 10 and zuid 20, the parts passed to combine are
		 * Account, 10, User, 20, UserInfo, with '/' as the separator.
		 */
		UserInfoURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',"Account",zaid,"User",zuid,"UserInfo"));
		}
		
		/**
		 * Builds a URI with a null resource name. The int argument is never read.
		 */
		private UserInfoURI(int dummy)
		{
			super("accounts",(String)null);
		}
		
		/**
		 * Copy constructor used to re-type a URI from the base class. The auth header is not
		 * copied.
		 */
		UserInfoURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds the query from its text, so
			// the copy gets a query string bound to this new URI, not one still pointing at the
			// source. If the source is one of these typed URIs, calling getQueryString on it also
			// attaches an empty query string to the source when it had none.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public UserInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo GET() throws ResourceException
		{
			// Throws ClassCastException if the response is not a UserInfo message.
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo[] GETS() throws ResourceException
		{
			// The array cast succeeds only if the runtime array type is UserInfo[]. An Object[]
			// holding UserInfo elements still fails.
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo[])(com.zoho.accounts.AccountsProto.Account.User.UserInfo[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo[])(com.zoho.accounts.AccountsProto.Account.User.UserInfo[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo[])(com.zoho.accounts.AccountsProto.Account.User.UserInfo[])super.previous();
		}

	   
		public UserInfoURI POST(com.zoho.accounts.AccountsProto.Account.User.UserInfo m) throws ResourceException 
		{
			// The server call yields a plain URI. It is wrapped again so callers keep the typed
			// API. The auth header is passed on because the copy constructor copies only the
			// resource name, query string and representation.
			URI uri = super.POST(m);
			return new UserInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public UserInfoURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserInfo m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new UserInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public UserInfoURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserInfo m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new UserInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		/**
		 * Unlike POST, this returns the stored resource instead of a URI.
		 */
		public com.zoho.accounts.AccountsProto.Account.User.UserInfo POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserInfo m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.UserInfo)super.POSTnGET(m);
		}
			
		@Override
	   	public UserInfoURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new UserInfoURIQueryString(this, queryStr));
	       }

		@Override
	   	public UserInfoURI setQueryString(QueryString qs)
	       {
	       	// Any foreign QueryString is rebuilt from its text as the typed subclass, so that
	       	// getQueryString can cast without failing.
	       	return setQueryString(qs.toString());
	       }
		
		public UserInfoURI setQueryString(UserInfoURIQueryString qs)
	     	{
			// All the overloads here end in this one, so a query string set through them is always
			// a UserInfoURIQueryString.
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public UserInfoURIQueryString getQueryString()
		{
			// The first call attaches an empty typed query string, so this never returns null. A
			// plain read therefore changes hasQueryString() to true.
			if (!hasQueryString()) 
				this.setQueryString(new UserInfoURIQueryString(this));

			return (UserInfoURIQueryString) super.getQueryString();
		}
		
		/**
		 * Resolves selfUrl against this URI's REST and remote contexts. The result has no auth
		 * header, because the copy constructor does not carry one over.
		 */
		public UserInfoURI getInstance(String selfUrl)		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new UserInfoURI(uri);
		}
		
		/**
		 * Inner class, so each instance is tied to an enclosing URI. It also keeps the URI passed
		 * in, which build() returns.
		 */
		public class UserInfoURIQueryString extends QueryString
		{
			UserInfoURI uri = null;
				
			public UserInfoURIQueryString(UserInfoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public UserInfoURIQueryString(UserInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public UserInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public UserInfoURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public UserInfoURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * With zaaid this addresses one AppAccount. Without it, the overload below addresses the
	 * AppAccount collection under the account.
	 */
	public static AppAccountURI getAppAccountURI( Object zaid ,Object zaaid)
	{
		return new AppAccountURI(zaid,zaaid);
	}
	public static AppAccountURI getAppAccountURI( Object zaid)
	{
		return new AppAccountURI(zaid);
	}
	public static class AppAccountURI extends URI
	{		
		AppAccountURI(Object zaid,Object zaaid)
	    {
			// With zaid 10 and zaaid 20, the parts are Account, 10, AppAccount, 20, joined with
			// '/'.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid));
	    }

		AppAccountURI(Object zaid)
	    {
			super("accounts",combine('/',"Account",zaid,"AppAccount"));
	    }
		
		AppAccountURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// Same rebinding as in UserInfoURI: the query is rebuilt so that it belongs to this
			// copy.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public AppAccountURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount[])(com.zoho.accounts.AccountsProto.Account.AppAccount[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount[])(com.zoho.accounts.AccountsProto.Account.AppAccount[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount[])(com.zoho.accounts.AccountsProto.Account.AppAccount[])super.previous();
		}

	   
		public AppAccountURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new AppAccountURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppAccountURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new AppAccountURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public AppAccountURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new AppAccountURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.AppAccount POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount)super.POSTnGET(m);
		}
			
		@Override
	   	public AppAccountURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new AppAccountURIQueryString(this, queryStr));
	       }

		@Override
	   	public AppAccountURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as AppAccountURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public AppAccountURI setQueryString(AppAccountURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public AppAccountURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new AppAccountURIQueryString(this));

			return (AppAccountURIQueryString) super.getQueryString();
		}
		
		public AppAccountURI getInstance(String selfUrl)		{
			// The returned URI carries no auth header.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AppAccountURI(uri);
		}
		
		public class AppAccountURIQueryString extends QueryString
		{
			AppAccountURI uri = null;
				
			public AppAccountURIQueryString(AppAccountURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountURIQueryString(AppAccountURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public AppAccountURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public AppAccountURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public AppAccountURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * With prop_name this addresses one property. Without it, the overload below addresses all
	 * properties of the user.
	 */
	public static PropertiesURI getPropertiesURI( Object zaid ,Object zuid,Object prop_name)
	{
		return new PropertiesURI(zaid,zuid,prop_name);
	}
	public static PropertiesURI getPropertiesURI( Object zaid ,Object zuid)
	{
		return new PropertiesURI(zaid,zuid);
	}
	public static class PropertiesURI extends URI
	{		
		PropertiesURI(Object zaid,Object zuid,Object prop_name)
	    {
			// With zaid 10, zuid 20 and prop_name "x", the parts are Account, 10, User, 20,
			// Properties, x, joined with '/'.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"Properties",prop_name));
	    }

		PropertiesURI(Object zaid,Object zuid)
	    {
			super("accounts",combine('/',"Account",zaid,"User",zuid,"Properties"));
	    }
		
		PropertiesURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The query is rebuilt so that it belongs to this copy and not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public PropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties[])(com.zoho.accounts.AccountsProto.Account.User.Properties[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties[])(com.zoho.accounts.AccountsProto.Account.User.Properties[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.Properties[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties[])(com.zoho.accounts.AccountsProto.Account.User.Properties[])super.previous();
		}

	   
		public PropertiesURI POST(com.zoho.accounts.AccountsProto.Account.User.Properties m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new PropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public PropertiesURI PUT(com.zoho.accounts.AccountsProto.Account.User.Properties m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new PropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public PropertiesURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.Properties m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new PropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.User.Properties POSTnGET(com.zoho.accounts.AccountsProto.Account.User.Properties m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.Properties)super.POSTnGET(m);
		}
			
		@Override
	   	public PropertiesURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new PropertiesURIQueryString(this, queryStr));
	       }

		@Override
	   	public PropertiesURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as PropertiesURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public PropertiesURI setQueryString(PropertiesURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public PropertiesURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new PropertiesURIQueryString(this));

			return (PropertiesURIQueryString) super.getQueryString();
		}
		
		public PropertiesURI getInstance(String selfUrl)		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new PropertiesURI(uri);
		}
		
		public class PropertiesURIQueryString extends QueryString
		{
			PropertiesURI uri = null;
				
			public PropertiesURIQueryString(PropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public PropertiesURIQueryString(PropertiesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public PropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public PropertiesURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public PropertiesURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * With screen_name this addresses one screen name. Without it, the overload below addresses
	 * the collection.
	 */
	public static ScreenNameURI getScreenNameURI( Object zaid ,Object zuid,Object screen_name)
	{
		return new ScreenNameURI(zaid,zuid,screen_name);
	}
	public static ScreenNameURI getScreenNameURI( Object zaid ,Object zuid)
	{
		return new ScreenNameURI(zaid,zuid);
	}
	public static class ScreenNameURI extends URI
	{		
		ScreenNameURI(Object zaid,Object zuid,Object screen_name)
	    {
			// The path runs Account, zaid, User, zuid, ScreenName, screen_name, joined with '/'.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"ScreenName",screen_name));
	    }

		ScreenNameURI(Object zaid,Object zuid)
	    {
			super("accounts",combine('/',"Account",zaid,"User",zuid,"ScreenName"));
	    }
		
		ScreenNameURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The query is rebuilt so that it belongs to this copy and not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public ScreenNameURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName[])(com.zoho.accounts.AccountsProto.Account.User.ScreenName[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName[])(com.zoho.accounts.AccountsProto.Account.User.ScreenName[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName[])(com.zoho.accounts.AccountsProto.Account.User.ScreenName[])super.previous();
		}

	   
		public ScreenNameURI POST(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ScreenNameURI PUT(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public ScreenNameURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.User.ScreenName POSTnGET(com.zoho.accounts.AccountsProto.Account.User.ScreenName m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.User.ScreenName)super.POSTnGET(m);
		}
			
		@Override
	   	public ScreenNameURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new ScreenNameURIQueryString(this, queryStr));
	       }

		@Override
	   	public ScreenNameURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as ScreenNameURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public ScreenNameURI setQueryString(ScreenNameURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public ScreenNameURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new ScreenNameURIQueryString(this));

			return (ScreenNameURIQueryString) super.getQueryString();
		}
		
		public ScreenNameURI getInstance(String selfUrl)		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ScreenNameURI(uri);
		}
		
		public class ScreenNameURIQueryString extends QueryString
		{
			ScreenNameURI uri = null;
				
			public ScreenNameURIQueryString(ScreenNameURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public ScreenNameURIQueryString(ScreenNameURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public ScreenNameURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public ScreenNameURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public ScreenNameURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	/**
	 * Nested under an AuthDomain rather than a User. With jwt this addresses one configuration.
	 * Without it, the overload below addresses the collection for the domain.
	 */
	public static JWTConfigurationURI getJWTConfigurationURI( Object zaid ,Object domain_name,Object jwt)
	{
		return new JWTConfigurationURI(zaid,domain_name,jwt);
	}
	public static JWTConfigurationURI getJWTConfigurationURI( Object zaid ,Object domain_name)
	{
		return new JWTConfigurationURI(zaid,domain_name);
	}
	public static class JWTConfigurationURI extends URI
	{		
		JWTConfigurationURI(Object zaid,Object domain_name,Object jwt)
	    {
			// The path runs Account, zaid, AuthDomain, domain_name, JWTConfiguration, jwt, joined
			// with '/'.
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"JWTConfiguration",jwt));
	    }

		JWTConfigurationURI(Object zaid,Object domain_name)
	    {
			super("accounts",combine('/',"Account",zaid,"AuthDomain",domain_name,"JWTConfiguration"));
	    }
		
		JWTConfigurationURI(URI uri) 
		{
			super("accounts",uri.getUniqueResourceName());
			// The query is rebuilt so that it belongs to this copy and not to the source URI.
			this.setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
			
		@Override
		public JWTConfigurationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration GET() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration)super.GET();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[] GETS() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])super.GETS();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[] next() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])super.next();
		}
		
		@Override
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[] previous() throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration[])super.previous();
		}

	   
		public JWTConfigurationURI POST(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m) throws ResourceException 
		{
			URI uri = super.POST(m);
			// The auth header is carried over by hand because the copy constructor does not copy
			// it.
			return new JWTConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public JWTConfigurationURI PUT(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m) throws ResourceException 
		{
			URI uri = super.PUT(m);
			return new JWTConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		
		public JWTConfigurationURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m) throws ResourceException 
		{
			URI uri = super.POSTONPUT(m);
			return new JWTConfigurationURI(uri).setAuthHeader(this.getAuthHeader());
		}	
		
		public com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration POSTnGET(com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration m)throws ResourceException
		{
			return (com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration)super.POSTnGET(m);
		}
			
		@Override
	   	public JWTConfigurationURI setQueryString(String queryStr)
	       {
	       	return setQueryString(new JWTConfigurationURIQueryString(this, queryStr));
	       }

		@Override
	   	public JWTConfigurationURI setQueryString(QueryString qs)
	       {
	       	// Rebuilt as JWTConfigurationURIQueryString so the cast in getQueryString holds.
	       	return setQueryString(qs.toString());
	       }
		
		public JWTConfigurationURI setQueryString(JWTConfigurationURIQueryString qs)
	     	{
			super.setQueryString(qs);
			return this;
	     	}	
			
		@Override
		public JWTConfigurationURIQueryString getQueryString()
		{
			// Lazily attaches an empty query string, so the result is never null.
			if (!hasQueryString()) 
				this.setQueryString(new JWTConfigurationURIQueryString(this));

			return (JWTConfigurationURIQueryString) super.getQueryString();
		}
		
		public JWTConfigurationURI getInstance(String selfUrl)		{
			// The returned URI carries no auth header.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new JWTConfigurationURI(uri);
		}
		
		public class JWTConfigurationURIQueryString extends QueryString
		{
			JWTConfigurationURI uri = null;
				
			public JWTConfigurationURIQueryString(JWTConfigurationURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public JWTConfigurationURIQueryString(JWTConfigurationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
			
			@Override
			public JWTConfigurationURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public JWTConfigurationURIQueryString setCriteria(Criteria criteria)
			{
			    super.setCriteria(criteria);
			    return this;
			}
			
			
			@Override
			public JWTConfigurationURI build()
			{
				return uri.setQueryString(this);
			}
			
			  
		}
	}
	
	
	public static PasswordURI getPasswordURI( Object zaid ,Object zuid)
	{
		return new PasswordURI(zaid,zuid);
	}
	/**
	 * Private, so it can be called only from inside Accounts.
	 */
	private static PasswordURI getPasswordURI( int dummy_arg)
	{
		return new PasswordURI(dummy_arg);
	}
}
