package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * This file is an excerpt of the Accounts class. It holds URI wrapper classes for several
 * account resources, each with typed GET, POST, PUT and query-string helpers, plus the
 * factory methods that create them.
 *
 * Member used here but declared in another part of the class:
 *   public static class SAMLSpUserURI extends URI
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed wrapper for Account/{zaid}/User/{zuid}/YubikeyRegistrationData, optionally followed by
	 * a yubikey_id. Each override narrows the return type, so calls chain without casts at the
	 * call site.
	 */
	public static class YubikeyRegistrationDataURI extends URI
	{
		YubikeyRegistrationDataURI ( Object zaid, Object zuid, Object yubikey_id)
		{
			// With a yubikey_id, the path ends in one entry. The two-argument constructor below
			// stops at the collection, which is the form that GETS and paging read.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "YubikeyRegistrationData", yubikey_id}));
		}


		YubikeyRegistrationDataURI ( Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "YubikeyRegistrationData"}));
		}


		@SuppressWarnings("deprecation")
		YubikeyRegistrationDataURI(URI uri) {
			// Rebuilds a typed URI from the generic one that the base operations return. It copies
			// the resource name, the query string and the representation, but not the auth header,
			// so the callers set that again.
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, which flattens the query to text and
			// re-parses it into a query string bound to this new instance. As a result, build()
			// returns this URI, not the source one.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		

		@Override
		public YubikeyRegistrationDataURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		

		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData GET() throws ResourceException
		{
			// The cast relies on the base class decoding this path into YubikeyRegistrationData. A
			// response of any other type would throw ClassCastException here.
			return (AccountsProto.Account.User.YubikeyRegistrationData) super.GET();
		}

		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] next() throws ResourceException
		{
			// next and previous return each further page as a typed array, cast the same way as
			// GETS.
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.YubikeyRegistrationData[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.YubikeyRegistrationData[]) super.previous();
		}

		public YubikeyRegistrationDataURI POST(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri= super.POST(m);
			// The copy constructor does not carry the auth header, so this instance's header is
			// set again here. Without this step, the returned URI would have no auth header.
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public YubikeyRegistrationDataURI PUT(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public YubikeyRegistrationDataURI POSTONPUT(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new YubikeyRegistrationDataURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resource itself, cast to the typed message, instead of a
		 * URI to it.
		 */
		public AccountsProto.Account.User.YubikeyRegistrationData POSTnGET(AccountsProto.Account.User.YubikeyRegistrationData m) throws ResourceException
		{
			return (AccountsProto.Account.User.YubikeyRegistrationData) super.POSTnGET(m);
		}

		@Override
		public YubikeyRegistrationDataURI setQueryString(String queryStr)
		{
			// Wraps the raw text in a query string tied to this URI, so that its build() comes
			// back to this instance.
			return setQueryString(new YubikeyRegistrationDataURIQueryString(this,queryStr));
		}

		@Override
		public YubikeyRegistrationDataURI setQueryString(QueryString qs)
		{
			// Any QueryString, even one made for another URI, is turned into text and re-parsed.
			// The stored query string is then of the typed class that getQueryString casts to.
			return setQueryString(qs.toString());
		}

		public YubikeyRegistrationDataURI setQueryString(YubikeyRegistrationDataURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public YubikeyRegistrationDataURIQueryString getQueryString()
		{
			// Creates an empty query string on first access so callers can chain setLimit or
			// setCriteria straight away. After this call, hasQueryString() reports true even if
			// nothing was set.
			if (!hasQueryString())
			{
				setQueryString(new YubikeyRegistrationDataURIQueryString(this));
			}
			return (YubikeyRegistrationDataURIQueryString) super.getQueryString();
		}
		public YubikeyRegistrationDataURI getInstance(String selfUrl)
		{
			// The self URL is resolved with this instance's REST and switched remote contexts. The
			// URI built from it does not get this instance's auth header, unlike the results of
			// POST and PUT.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new YubikeyRegistrationDataURI(uri);
		}

		/**
		 * This is an inner, non-static class, so it exists only with an owning URI. It keeps that
		 * URI so build() can attach the query and hand the URI back.
		 */
		public class YubikeyRegistrationDataURIQueryString
			extends QueryString
		{
			YubikeyRegistrationDataURI uri=null;

			public YubikeyRegistrationDataURIQueryString(YubikeyRegistrationDataURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public YubikeyRegistrationDataURIQueryString(YubikeyRegistrationDataURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

		

			/**
			 * The override only narrows the return type, so limit and criteria settings can be
			 * chained before build().
			 */
			@Override
			public YubikeyRegistrationDataURIQueryString setLimit(int startIndex,int no_of_rows)
			{
				super.setLimit(startIndex,no_of_rows);
				return this;
			}

			@Override
			public YubikeyRegistrationDataURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			

			@Override
			public YubikeyRegistrationDataURI build() 
			{
				// Attaches this query string to the owning URI and returns that URI, which ends a
				// builder chain.
				return uri.setQueryString(this);
			}
		}
	}

	public static UserWhiteListedClientURI getUserWhiteListedClientURI(Object zaid, Object zuid, Object client_zid)
	{
 		return new UserWhiteListedClientURI(zaid,zuid,client_zid);
	}

	/**
	 * Private factory for the path-less URI. It can be reached only from within Accounts.
	 */
	private static UserWhiteListedClientURI getUserWhiteListedClientURI(int i)
	{
 		return new UserWhiteListedClientURI(i);
	}

	/**
	 * Follows the same pattern as YubikeyRegistrationDataURI, for
	 * Account/{zaid}/User/{zuid}/OAuthAccessGrant/{client_zid}/UserWhiteListedClient. This path
	 * has no form with a trailing id.
	 */
	public static class UserWhiteListedClientURI extends URI
	{
		UserWhiteListedClientURI ( Object zaid, Object zuid, Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid, "UserWhiteListedClient"}));
		}

		// Builds a URI without a resource path; the int argument only selects this constructor.
		private UserWhiteListedClientURI ( int i)
		{
			super("accounts",null);
		}

		@SuppressWarnings("deprecation")
		UserWhiteListedClientURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		

		@Override
		public UserWhiteListedClientURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient GET() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient) super.GET();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient[]) super.previous();
		}

		public UserWhiteListedClientURI POST(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException
		{
			URI uri= super.POST(m);
			// The auth header is set again because the copy constructor leaves it out.
			return new UserWhiteListedClientURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserWhiteListedClientURI PUT(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new UserWhiteListedClientURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserWhiteListedClientURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new UserWhiteListedClientURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient m) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.UserWhiteListedClient) super.POSTnGET(m);
		}

		@Override
		public UserWhiteListedClientURI setQueryString(String queryStr)
		{
			return setQueryString(new UserWhiteListedClientURIQueryString(this,queryStr));
		}

		@Override
		public UserWhiteListedClientURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserWhiteListedClientURI setQueryString(UserWhiteListedClientURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserWhiteListedClientURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new UserWhiteListedClientURIQueryString(this));
			}
			return (UserWhiteListedClientURIQueryString) super.getQueryString();
		}
		public UserWhiteListedClientURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserWhiteListedClientURI(uri);
		}

		public class UserWhiteListedClientURIQueryString
			extends QueryString
		{
			UserWhiteListedClientURI uri=null;

			public UserWhiteListedClientURIQueryString(UserWhiteListedClientURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public UserWhiteListedClientURIQueryString(UserWhiteListedClientURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

		

			@Override
			public UserWhiteListedClientURIQueryString setLimit(int startIndex,int no_of_rows)
			{
				super.setLimit(startIndex,no_of_rows);
				return this;
			}

			@Override
			public UserWhiteListedClientURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			

			@Override
			public UserWhiteListedClientURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With a rebrand_attribute_key, the path ends in one attribute. The two-argument form below
	 * stops at the Rebrand collection.
	 */
	public static RebrandURI getRebrandURI(Object zaid, Object zaaid, Object rebrand_attribute_key)
	{
 		return new RebrandURI(zaid,zaaid,rebrand_attribute_key);
	}

	public static RebrandURI getRebrandURI(Object zaid, Object zaaid)
	{
 		return new RebrandURI(zaid,zaaid);
	}

	/**
	 * Follows the same pattern for Account/{zaid}/AppAccount/{zaaid}/Rebrand, optionally followed
	 * by a rebrand_attribute_key.
	 */
	public static class RebrandURI extends URI
	{
		RebrandURI ( Object zaid, Object zaaid, Object rebrand_attribute_key)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand", rebrand_attribute_key}));
		}


		RebrandURI ( Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Rebrand"}));
		}


		@SuppressWarnings("deprecation")
		RebrandURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		

		@Override
		public RebrandURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		

		@Override
		public AccountsProto.Account.AppAccount.Rebrand GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Rebrand) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Rebrand[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Rebrand[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Rebrand[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Rebrand[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Rebrand[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Rebrand[]) super.previous();
		}

		public RebrandURI POST(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new RebrandURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public RebrandURI PUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new RebrandURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public RebrandURI POSTONPUT(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new RebrandURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Rebrand POSTnGET(AccountsProto.Account.AppAccount.Rebrand m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Rebrand) super.POSTnGET(m);
		}

		@Override
		public RebrandURI setQueryString(String queryStr)
		{
			return setQueryString(new RebrandURIQueryString(this,queryStr));
		}

		@Override
		public RebrandURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public RebrandURI setQueryString(RebrandURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RebrandURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new RebrandURIQueryString(this));
			}
			return (RebrandURIQueryString) super.getQueryString();
		}
		public RebrandURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new RebrandURI(uri);
		}

		public class RebrandURIQueryString
			extends QueryString
		{
			RebrandURI uri=null;

			public RebrandURIQueryString(RebrandURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public RebrandURIQueryString(RebrandURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

		

			@Override
			public RebrandURIQueryString setLimit(int startIndex,int no_of_rows)
			{
				super.setLimit(startIndex,no_of_rows);
				return this;
			}

			@Override
			public RebrandURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			

			@Override
			public RebrandURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With an integration_name, the path ends in one entry. The one-argument form below stops at
	 * the collection under the account.
	 */
	public static AccountIntegrationDetailsURI getAccountIntegrationDetailsURI(Object zaid, Object integration_name)
	{
 		return new AccountIntegrationDetailsURI(zaid,integration_name);
	}

	public static AccountIntegrationDetailsURI getAccountIntegrationDetailsURI(Object zaid)
	{
 		return new AccountIntegrationDetailsURI(zaid);
	}

	/**
	 * Follows the same pattern for Account/{zaid}/AccountIntegrationDetails, optionally followed
	 * by an integration_name.
	 */
	public static class AccountIntegrationDetailsURI extends URI
	{
		AccountIntegrationDetailsURI ( Object zaid, Object integration_name)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountIntegrationDetails", integration_name}));
		}


		AccountIntegrationDetailsURI ( Object zaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AccountIntegrationDetails"}));
		}


		@SuppressWarnings("deprecation")
		AccountIntegrationDetailsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		

		@Override
		public AccountIntegrationDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		

		@Override
		public AccountsProto.Account.AccountIntegrationDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountIntegrationDetails) super.GET();
		}

		@Override
		public AccountsProto.Account.AccountIntegrationDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountIntegrationDetails[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AccountIntegrationDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountIntegrationDetails[]) super.next();
		}

		@Override
		public AccountsProto.Account.AccountIntegrationDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountIntegrationDetails[]) super.previous();
		}

		public AccountIntegrationDetailsURI POST(AccountsProto.Account.AccountIntegrationDetails m) throws ResourceException
		{
			URI uri= super.POST(m);
			return new AccountIntegrationDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountIntegrationDetailsURI PUT(AccountsProto.Account.AccountIntegrationDetails m) throws ResourceException
		{
			URI uri= super.PUT(m);
			return new AccountIntegrationDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountIntegrationDetailsURI POSTONPUT(AccountsProto.Account.AccountIntegrationDetails m) throws ResourceException
		{
			URI uri= super.POSTONPUT(m);
			return new AccountIntegrationDetailsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AccountIntegrationDetails POSTnGET(AccountsProto.Account.AccountIntegrationDetails m) throws ResourceException
		{
			return (AccountsProto.Account.AccountIntegrationDetails) super.POSTnGET(m);
		}

		@Override
		public AccountIntegrationDetailsURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountIntegrationDetailsURIQueryString(this,queryStr));
		}

		@Override
		public AccountIntegrationDetailsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountIntegrationDetailsURI setQueryString(AccountIntegrationDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountIntegrationDetailsURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new AccountIntegrationDetailsURIQueryString(this));
			}
			return (AccountIntegrationDetailsURIQueryString) super.getQueryString();
		}
		public AccountIntegrationDetailsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountIntegrationDetailsURI(uri);
		}

		public class AccountIntegrationDetailsURIQueryString
			extends QueryString
		{
			AccountIntegrationDetailsURI uri=null;

			public AccountIntegrationDetailsURIQueryString(AccountIntegrationDetailsURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public AccountIntegrationDetailsURIQueryString(AccountIntegrationDetailsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

		

			@Override
			public AccountIntegrationDetailsURIQueryString setLimit(int startIndex,int no_of_rows)
			{
				super.setLimit(startIndex,no_of_rows);
				return this;
			}

			@Override
			public AccountIntegrationDetailsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			

			@Override
			public AccountIntegrationDetailsURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The four-argument form adds a zid to the three-argument one. Both pass their arguments
	 * unchanged to the matching SAMLSpUserURI constructors.
	 */
	public static SAMLSpUserURI getSAMLSpUserURI(Object zaid, Object zaaid, Object app_id, Object zid)
	{
 		return new SAMLSpUserURI(zaid,zaaid,app_id,zid);
	}

	public static SAMLSpUserURI getSAMLSpUserURI(Object zaid, Object zaaid, Object app_id)
	{
 		return new SAMLSpUserURI(zaid,zaaid,app_id);
	}

	
}
