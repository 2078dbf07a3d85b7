package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{	
		
		
		
		public static class UserMailFetchLocationURI extends URI
		{
			/**
			 * The path segments in order are Account, zaid, User, zuid, UserMailFetchLocation,
			 * location_id. This form addresses a single location.
			 */
			UserMailFetchLocationURI(Object zaid, Object zuid, Object location_id)
			{
				super("accounts", combine('/',"Account",zaid,"User",zuid,"UserMailFetchLocation",location_id));
			}
			
			/**
			 * Without location_id the path stops at the UserMailFetchLocation segment.
			 */
			UserMailFetchLocationURI(Object zaid, Object zuid)
			{
				super("accounts", combine('/',"Account",zaid,"User",zuid,"UserMailFetchLocation"));
			}
			
			/**
			 * Copies the resource name, query string and representation from a plain URI, such as
			 * one returned by the server, but not its auth header.
			 */
			UserMailFetchLocationURI(URI uri)
			{
				super("accounts", uri.getUniqueResourceName());
				// The cast selects the QueryString overload, so the source's query is rebuilt from
				// its text and bound to this instance rather than shared with the source URI.
				this.setQueryString((QueryString)uri.getQueryString());
				this.setRepresentation(uri.getRepresentation());
			}
			
			@Override
			public UserMailFetchLocationURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
			
			@Override
			public AccountsProto.Account.User.UserMailFetchLocation GET() throws ResourceException
			{
				// The cast assumes the response decodes to this message type. Any other type
				// throws ClassCastException.
				return (AccountsProto.Account.User.UserMailFetchLocation)super.GET();
			}
			
			@Override
			public AccountsProto.Account.User.UserMailFetchLocation[] GETS() throws ResourceException
			{
				// GETS, next and previous return arrays of the same message type. next and
				// previous page through results using the limit in the query string.
				return (AccountsProto.Account.User.UserMailFetchLocation[])super.GETS();
			}
			
			@Override
			public AccountsProto.Account.User.UserMailFetchLocation[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.UserMailFetchLocation[])super.next();
			}
			
			@Override
			public AccountsProto.Account.User.UserMailFetchLocation[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.UserMailFetchLocation[])super.previous();
			}
			
			public UserMailFetchLocationURI POST(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
			{
				URI uri = super.POST(m);
				// The copy constructor does not carry the auth header, so it is set again here;
				// without it, calls on the returned URI would go out with no auth header.
				return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public UserMailFetchLocationURI PUT(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException{
				URI uri = super.PUT(m);
				return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public UserMailFetchLocationURI POSTONPUT(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException{
				URI uri = super.POSTONPUT(m);
				return new UserMailFetchLocationURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			/**
			 * Returns the stored message itself rather than a URI to it, so no follow-up GET is
			 * needed.
			 */
			public AccountsProto.Account.User.UserMailFetchLocation POSTnGET(AccountsProto.Account.User.UserMailFetchLocation m) throws ResourceException
			{
				return (AccountsProto.Account.User.UserMailFetchLocation)super.POSTnGET(m);
			}
			
			public UserMailFetchLocationURI setQueryString(String queryStr)
			{
				return this.setQueryString(new UserMailFetchLocationURIQueryString(this,queryStr));
			}
			
			/**
			 * A generic QueryString is turned into text and parsed again, so whatever is stored
			 * always ends up as the typed subclass tied to this URI. A null argument fails at
			 * toString().
			 */
			public UserMailFetchLocationURI setQueryString(QueryString qs)
			{
				return this.setQueryString(qs.toString());
			}
			
			public UserMailFetchLocationURI setQueryString(UserMailFetchLocationURIQueryString qs)
			{
				super.setQueryString(qs);
		 		return this;	
			}
			
			public UserMailFetchLocationURIQueryString getQueryString()
			{
				// The query string is created empty on first access, so callers can chain setLimit
				// or setCriteria without checking for null.
				if(!this.hasQueryString())
				{
					this.setQueryString(new UserMailFetchLocationURIQueryString(this));
				}
				// This cast holds because every setQueryString overload ends in the typed one.
				return (UserMailFetchLocationURIQueryString)super.getQueryString();
			}
			
			public UserMailFetchLocationURI getInstance(String selfUrl)
			{
				// Unlike POST, PUT and POSTONPUT, the URI returned here gets no auth header, so
				// callers must set one before sending a request.
				URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
				return new UserMailFetchLocationURI(uri);
			}
			
			
			/**
			 * This is an inner class because build() has to hand the finished query back to the
			 * URI it was created for.
			 */
			public class UserMailFetchLocationURIQueryString extends QueryString
			{
				
				UserMailFetchLocationURI uri = null;
				
				public UserMailFetchLocationURIQueryString(UserMailFetchLocationURI uri)
				{
					super(uri);
					this.uri = uri;
				}
				
				public UserMailFetchLocationURIQueryString(UserMailFetchLocationURI uri,String queryStr)
				{
					super(uri,queryStr);
					this.uri = uri;
				}
				
				public UserMailFetchLocationURIQueryString setLimit(int startIndex,int noOfResults)
				{
					super.setLimit(startIndex,noOfResults);
					return this;
				}
				
				public UserMailFetchLocationURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this;
				}
				
				/**
				 * Attaches this query to its owning URI and returns that URI, so a chain such as
				 * getQueryString().setLimit(0, 10).build() ends on the URI and can go on to
				 * GETS().
				 */
				public UserMailFetchLocationURI build()
				{
					return this.uri.setQueryString(this);
				}
				
			}
		}
		
		public static AccountRemoteAuthConfURI getAccountRemoteAuthConfURI(Object zaid,Object remote_auth_name)
		{
			return new AccountRemoteAuthConfURI(zaid,remote_auth_name);
		}
		
		public static AccountRemoteAuthConfURI getAccountRemoteAuthConfURI(Object zaid)
		{
			return new AccountRemoteAuthConfURI(zaid);
		}
		
		public static class  AccountRemoteAuthConfURI extends URI
		{
			AccountRemoteAuthConfURI(Object zaid,Object remote_auth_name)
			{
				super("accounts", combine('/',"Account",zaid,"AccountRemoteAuthConf",remote_auth_name));
			}
			
			AccountRemoteAuthConfURI(Object zaid)
			{
				super("accounts", combine('/',"Account",zaid,"AccountRemoteAuthConf"));
			}
			
			AccountRemoteAuthConfURI(URI uri)
			{
				super("accounts", uri.getUniqueResourceName());
				// The cast selects the QueryString overload, so the query is rebuilt from its text
				// and bound to this instance.
				this.setQueryString((QueryString)uri.getQueryString());
				this.setRepresentation(uri.getRepresentation());
			}
			
			@Override
			public AccountRemoteAuthConfURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
			
			@Override
			public AccountsProto.Account.AccountRemoteAuthConf GET() throws ResourceException
			{
				return (AccountsProto.Account.AccountRemoteAuthConf)super.GET();
			}
			
			@Override
			public AccountsProto.Account.AccountRemoteAuthConf[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.AccountRemoteAuthConf[])super.GETS();
			}
			
			@Override
			public AccountsProto.Account.AccountRemoteAuthConf[] next() throws ResourceException
			{
				return (AccountsProto.Account.AccountRemoteAuthConf[])super.next();
			}
			
			@Override
			public AccountsProto.Account.AccountRemoteAuthConf[] previous() throws ResourceException
			{
				return (AccountsProto.Account.AccountRemoteAuthConf[])super.previous();
			}
			
			public AccountRemoteAuthConfURI POST(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
			{
				URI uri = super.POST(m);
				// The auth header is passed on by hand because the copy constructor drops it.
				return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AccountRemoteAuthConfURI PUT(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException{
				URI uri = super.PUT(m);
				return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AccountRemoteAuthConfURI POSTONPUT(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException{
				URI uri = super.POSTONPUT(m);
				return new AccountRemoteAuthConfURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AccountsProto.Account.AccountRemoteAuthConf POSTnGET(AccountsProto.Account.AccountRemoteAuthConf m) throws ResourceException
			{
				return (AccountsProto.Account.AccountRemoteAuthConf)super.POSTnGET(m);
			}
			
			public AccountRemoteAuthConfURI setQueryString(String queryStr)
			{
				return this.setQueryString(new AccountRemoteAuthConfURIQueryString(this,queryStr));
			}
			
			/**
			 * The query is turned into text and parsed again so the stored object is always the
			 * typed subclass. A null argument fails at toString().
			 */
			public AccountRemoteAuthConfURI setQueryString(QueryString qs)
			{
				return this.setQueryString(qs.toString());
			}
			
			public AccountRemoteAuthConfURI setQueryString(AccountRemoteAuthConfURIQueryString qs)
			{
				super.setQueryString(qs);
		 		return this;	
			}
			
			public AccountRemoteAuthConfURIQueryString getQueryString()
			{
				if(!this.hasQueryString())
				{
					this.setQueryString(new AccountRemoteAuthConfURIQueryString(this));
				}
				// This cast holds because every setQueryString overload stores the typed subclass.
				return (AccountRemoteAuthConfURIQueryString)super.getQueryString();
			}
			
			public AccountRemoteAuthConfURI getInstance(String selfUrl)
			{
				// The returned URI has no auth header.
				URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
				return new AccountRemoteAuthConfURI(uri);
			}
			
			
			public class AccountRemoteAuthConfURIQueryString extends QueryString
			{
				
				AccountRemoteAuthConfURI uri = null;
				
				public AccountRemoteAuthConfURIQueryString(AccountRemoteAuthConfURI uri)
				{
					super(uri);
					this.uri = uri;
				}
				
				public AccountRemoteAuthConfURIQueryString(AccountRemoteAuthConfURI uri,String queryStr)
				{
					super(uri,queryStr);
					this.uri = uri;
				}
				
				public AccountRemoteAuthConfURIQueryString setLimit(int startIndex,int noOfResults)
				{
					super.setLimit(startIndex,noOfResults);
					return this;
				}
				
				public AccountRemoteAuthConfURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this;
				}
				
				/**
				 * Attaches this query to its owning URI and returns that URI so the chain can go
				 * on to a request.
				 */
				public AccountRemoteAuthConfURI build()
				{
					return this.uri.setQueryString(this);
				}
				
			}
		}
		
		/**
		 * The address_type argument picks one address of the AppAccount. The two-argument form
		 * stops at the AppAccountAddress segment.
		 */
		public static AppAccountAddressURI getAppAccountAddressURI(Object zaid,Object zaaid,Object address_type)
		{
			return new AppAccountAddressURI(zaid,zaaid,address_type);
		}
		
		public static AppAccountAddressURI getAppAccountAddressURI(Object zaid,Object zaaid)
		{
			return new AppAccountAddressURI(zaid,zaaid);
		}
		
		public static class  AppAccountAddressURI extends URI
		{
			AppAccountAddressURI(Object zaid,Object zaaid,Object address_type)
			{
				super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountAddress",address_type));
			}
			
			AppAccountAddressURI(Object zaid,Object zaaid)
			{
				super("accounts", combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountAddress"));
			}
			
			AppAccountAddressURI(URI uri)
			{
				super("accounts", uri.getUniqueResourceName());
				// The cast selects the QueryString overload, so the query is rebuilt from its text
				// and bound to this instance.
				this.setQueryString((QueryString)uri.getQueryString());
				this.setRepresentation(uri.getRepresentation());
			}
			
			@Override
			public AppAccountAddressURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
			
			@Override
			public AccountsProto.Account.AppAccount.AppAccountAddress GET() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.AppAccountAddress)super.GET();
			}
			
			@Override
			public AccountsProto.Account.AppAccount.AppAccountAddress[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.AppAccountAddress[])super.GETS();
			}
			
			@Override
			public AccountsProto.Account.AppAccount.AppAccountAddress[] next() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.AppAccountAddress[])super.next();
			}
			
			@Override
			public AccountsProto.Account.AppAccount.AppAccountAddress[] previous() throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.AppAccountAddress[])super.previous();
			}
			
			public AppAccountAddressURI POST(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
			{
				URI uri = super.POST(m);
				// The auth header is passed on by hand because the copy constructor drops it.
				return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AppAccountAddressURI PUT(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException{
				URI uri = super.PUT(m);
				return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AppAccountAddressURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException{
				URI uri = super.POSTONPUT(m);
				return new AppAccountAddressURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AccountsProto.Account.AppAccount.AppAccountAddress POSTnGET(AccountsProto.Account.AppAccount.AppAccountAddress m) throws ResourceException
			{
				return (AccountsProto.Account.AppAccount.AppAccountAddress)super.POSTnGET(m);
			}
			
			public AppAccountAddressURI setQueryString(String queryStr)
			{
				return this.setQueryString(new AppAccountAddressURIQueryString(this,queryStr));
			}
			
			public AppAccountAddressURI setQueryString(QueryString qs)
			{
				// The query is turned into text and parsed again so the stored object is always
				// the typed subclass. A null argument fails at toString().
				return this.setQueryString(qs.toString());
			}
			
			public AppAccountAddressURI setQueryString(AppAccountAddressURIQueryString qs)
			{
				super.setQueryString(qs);
		 		return this;	
			}
			
			public AppAccountAddressURIQueryString getQueryString()
			{
				if(!this.hasQueryString())
				{
					this.setQueryString(new AppAccountAddressURIQueryString(this));
				}
				return (AppAccountAddressURIQueryString)super.getQueryString();
			}
			
			public AppAccountAddressURI getInstance(String selfUrl)
			{
				// The returned URI has no auth header.
				URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
				return new AppAccountAddressURI(uri);
			}
			
			
			public class AppAccountAddressURIQueryString extends QueryString
			{
				
				AppAccountAddressURI uri = null;
				
				public AppAccountAddressURIQueryString(AppAccountAddressURI uri)
				{
					super(uri);
					this.uri = uri;
				}
				
				public AppAccountAddressURIQueryString(AppAccountAddressURI uri,String queryStr)
				{
					super(uri,queryStr);
					this.uri = uri;
				}
				
				public AppAccountAddressURIQueryString setLimit(int startIndex,int noOfResults)
				{
					super.setLimit(startIndex,noOfResults);
					return this;
				}
				
				public AppAccountAddressURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this;
				}
				
				public AppAccountAddressURI build()
				{
					return this.uri.setQueryString(this);
				}
				
			}
		}
		
		/**
		 * This resource has only one public form, and the token segment is placed before the
		 * AuthTokenDetails segment, so all three ids are needed.
		 */
		public static AuthTokenDetailsURI getAuthTokenDetailsURI(Object zaid,Object zuid,Object token)
		{
			return new AuthTokenDetailsURI(zaid,zuid,token);
		}
		
		@SuppressWarnings("unused")
		private static AuthTokenDetailsURI getAuthTokenDetailsURI(int dummy)
		{
			return new AuthTokenDetailsURI(dummy);
		}
		
		public static class  AuthTokenDetailsURI extends URI
		{
			AuthTokenDetailsURI(Object zaid,Object zuid,Object token)
			{
				// The path segments in order are Account, zaid, User, zuid, AuthToken, token,
				// AuthTokenDetails.
				super("accounts", combine('/',"Account",zaid,"User",zuid,"AuthToken",token,"AuthTokenDetails"));
			}
			
			private AuthTokenDetailsURI(int dummy)
			{
				super("accounts", null);
			}
			
			AuthTokenDetailsURI(URI uri)
			{
				super("accounts", uri.getUniqueResourceName());
				// The cast selects the QueryString overload, so the query is rebuilt from its text
				// and bound to this instance.
				this.setQueryString((QueryString)uri.getQueryString());
				this.setRepresentation(uri.getRepresentation());
			}
			
			@Override
			public AuthTokenDetailsURI setAuthHeader(AuthHeader authHeader)
			{
				super.setAuthHeader(authHeader);
				return this;
			}
			
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenDetails GET() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenDetails)super.GET();
			}
			
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] GETS() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[])super.GETS();
			}
			
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] next() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[])super.next();
			}
			
			@Override
			public AccountsProto.Account.User.AuthToken.AuthTokenDetails[] previous() throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenDetails[])super.previous();
			}
			
			public AuthTokenDetailsURI POST(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
			{
				URI uri = super.POST(m);
				// The auth header is passed on by hand because the copy constructor drops it.
				return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AuthTokenDetailsURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException{
				URI uri = super.PUT(m);
				return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AuthTokenDetailsURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException{
				URI uri = super.POSTONPUT(m);
				return new AuthTokenDetailsURI(uri).setAuthHeader(this.getAuthHeader());
			}
			
			public AccountsProto.Account.User.AuthToken.AuthTokenDetails POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenDetails m) throws ResourceException
			{
				return (AccountsProto.Account.User.AuthToken.AuthTokenDetails)super.POSTnGET(m);
			}
			
			public AuthTokenDetailsURI setQueryString(String queryStr)
			{
				return this.setQueryString(new AuthTokenDetailsURIQueryString(this,queryStr));
			}
			
			public AuthTokenDetailsURI setQueryString(QueryString qs)
			{
				// The query is turned into text and parsed again so the stored object is always
				// the typed subclass. A null argument fails at toString().
				return this.setQueryString(qs.toString());
			}
			
			public AuthTokenDetailsURI setQueryString(AuthTokenDetailsURIQueryString qs)
			{
				super.setQueryString(qs);
		 		return this;	
			}
			
			public AuthTokenDetailsURIQueryString getQueryString()
			{
				if(!this.hasQueryString())
				{
					this.setQueryString(new AuthTokenDetailsURIQueryString(this));
				}
				return (AuthTokenDetailsURIQueryString)super.getQueryString();
			}
			
			public AuthTokenDetailsURI getInstance(String selfUrl)
			{
				// The returned URI has no auth header.
				URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
				return new AuthTokenDetailsURI(uri);
			}
			
			
			public class AuthTokenDetailsURIQueryString extends QueryString
			{
				
				AuthTokenDetailsURI uri = null;
				
				public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI uri)
				{
					super(uri);
					this.uri = uri;
				}
				
				public AuthTokenDetailsURIQueryString(AuthTokenDetailsURI uri,String queryStr)
				{
					super(uri,queryStr);
					this.uri = uri;
				}
				
				public AuthTokenDetailsURIQueryString setLimit(int startIndex,int noOfResults)
				{
					super.setLimit(startIndex,noOfResults);
					return this;
				}
				
				public AuthTokenDetailsURIQueryString setCriteria(Criteria criteria)
				{
					super.setCriteria(criteria);
					return this;
				}
				
				public AuthTokenDetailsURI build()
				{
					return this.uri.setQueryString(this);
				}
				
			}
		}
		
		/**
		 * The client_zid argument picks one entry under the app. The three-argument overload
		 * leaves it out.
		 */
		public static OIDCAppURI getOIDCAppURI(Object zaid,Object zaaid,Object app_id,Object client_zid)
		{
			return new OIDCAppURI(zaid,zaaid,app_id,client_zid);
		}
		
		public static OIDCAppURI getOIDCAppURI(Object zaid,Object zaaid,Object app_id)
		{
			return new OIDCAppURI(zaid,zaaid,app_id);
		}
		
	
}
