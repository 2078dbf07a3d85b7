package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * Factory methods and nested URI builder classes for several account resources: OAuth access grant
 * scopes, account KYC, templates and user OAuth apps, plus factory methods for white-listed clients
 * URIs. Each builder wraps a URI and offers typed GET, POST, PUT and query-string operations.
 */
public class Accounts  extends com.zoho.accounts.base.Accounts
{
	public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid,Object scope_id)
	{
		return new OAuthAccessGrantScopesURI(zaid,zuid,client_zid,scope_id);
	}
	public static OAuthAccessGrantScopesURI getOAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid)
	{
		return new OAuthAccessGrantScopesURI(zaid,zuid,client_zid);
	}

	/**
	 * Builder for the OAuth access grant scopes of one user's grant. The other builders below
	 * follow the same pattern for their own resource types.
	 */
	public static class OAuthAccessGrantScopesURI
			extends URI
	{
		/**
		 * Item form: the path is built from type and id pairs, so zaid 1, zuid 2, client_zid 3 and
		 * scope_id 4 give Account/1/User/2/OAuthAccessGrant/3/OAuthAccessGrantScopes/4.
		 */
		OAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid,Object scope_id)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "OAuthAccessGrant",client_zid, "OAuthAccessGrantScopes",scope_id}));
		}
		/**
		 * Collection form: it ends at the type name with no id, so it addresses every scope under
		 * the grant. Use it for GETS and paging.
		 */
		OAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "OAuthAccessGrant",client_zid, "OAuthAccessGrantScopes"}));
		}
		/**
		 * Rewraps a URI from the base class as this typed builder. The auth header is not copied
		 * here, so callers that need it must set it again.
		 */
		OAuthAccessGrantScopesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload re-parses the text into a
			// new query string owned by this builder. If the source object were kept, its build()
			// would go back to the old URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes GET() throws ResourceException
		{
			// Narrows the base result. If the response is of another message type, this throws
			// ClassCastException.
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.GET();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] GETS() throws ResourceException
		{
			// Returns one page of the collection, typed to this resource.
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] next() throws ResourceException
		{
			// next and previous page through the same collection as GETS, typed to this resource.
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.next();
		}

		@Override
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[])super.previous();
		}

		public OAuthAccessGrantScopesURI POST(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException
		{
			// The base call returns an untyped URI for the written resource. It is rewrapped so
			// the caller keeps the typed API.
			URI uri = super.POST(m);
			// The rewrapped builder has no auth header until it is copied from this one. Without
			// it, later calls on the result would go out unauthenticated.
			return new OAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAccessGrantScopesURI PUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Same rewrapping as POST and PUT, so the returned builder keeps this builder's auth
		 * header.
		 */
		public OAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the resource as read back after the write, not a URI.
		 */
		public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m)
				throws ResourceException
		{
			return  (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes)super.POSTnGET(m);
		}

		@Override
		public OAuthAccessGrantScopesURI setQueryString(String queryStr)
		{
			// Every string query is parsed into the typed query string bound to this builder. This
			// keeps getQueryString's cast valid.
			return setQueryString(new OAuthAccessGrantScopesURIQueryString(this, queryStr));
		}

		@Override
		public OAuthAccessGrantScopesURI setQueryString(QueryString qs)
		{
			// Round-trips through text, so a query string from any URI is rebound to this one
			// instead of being shared.
			return setQueryString(qs.toString());
		}

		public OAuthAccessGrantScopesURI setQueryString(OAuthAccessGrantScopesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessGrantScopesURIQueryString getQueryString()
		{
			// The query string is created on first use, so callers can chain setLimit or
			// setCriteria without a null check. The overrides here only ever store the typed
			// subclass, which the cast relies on.
			if(!hasQueryString())
				setQueryString(new OAuthAccessGrantScopesURIQueryString(this));
			return (OAuthAccessGrantScopesURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a self link against this builder's REST context and switched remote context.
		 * The auth header is not carried over.
		 */
		public OAuthAccessGrantScopesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthAccessGrantScopesURI(uri);
		}

		/**
		 * This is an inner class, so it is tied to an enclosing builder instance. setLimit and
		 * setCriteria return this type so calls can be chained before build().
		 */
		public class OAuthAccessGrantScopesURIQueryString
				extends QueryString
		{
			OAuthAccessGrantScopesURI uri=null;
			public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public OAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public OAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthAccessGrantScopesURI build()
			{
				// Attaches this query string to its owning builder and returns that builder, ready
				// for GET or GETS.
				return uri.setQueryString(this);
			}
		}
	}

	public static AccountKYCURI getAccountKYCURI(Object zaid,Object zuid)
	{
		return new AccountKYCURI(zaid,zuid);
	}
	public static AccountKYCURI getAccountKYCURI(Object zaid)
	{
		return new AccountKYCURI(zaid);
	}

	/**
	 * Builder for account KYC records. The item path is Account/{zaid}/AccountKYC/{zuid}.
	 */
	public static class AccountKYCURI
			extends URI
	{
		AccountKYCURI(Object zaid,Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "AccountKYC",zuid}));
		}
		AccountKYCURI(Object zaid)
		{
			// Collection form, with no zuid segment.
			super("accounts", combine('/', new Object[]{"Account",zaid, "AccountKYC"}));
		}
		AccountKYCURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// As above, the cast forces a re-parse so the query string is owned by the new
			// builder.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountKYCURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AccountKYC GET() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC)super.GET();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC[])(AccountsProto.Account.AccountKYC[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] next() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC[])(AccountsProto.Account.AccountKYC[])super.next();
		}

		@Override
		public AccountsProto.Account.AccountKYC[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AccountKYC[])(AccountsProto.Account.AccountKYC[])super.previous();
		}

		public AccountKYCURI POST(AccountsProto.Account.AccountKYC m)
				throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied onto the new typed builder. The URI-wrapping constructor
			// does not carry it.
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountKYCURI PUT(AccountsProto.Account.AccountKYC m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountKYCURI POSTONPUT(AccountsProto.Account.AccountKYC m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountKYCURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AccountKYC POSTnGET(AccountsProto.Account.AccountKYC m)
				throws ResourceException
		{
			return  (AccountsProto.Account.AccountKYC)super.POSTnGET(m);
		}

		@Override
		public AccountKYCURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountKYCURIQueryString(this, queryStr));
		}

		@Override
		public AccountKYCURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountKYCURI setQueryString(AccountKYCURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountKYCURIQueryString getQueryString()
		{
			// Lazy creation as in the other builders. The cast holds because only the typed
			// subclass is ever stored.
			if(!hasQueryString())
				setQueryString(new AccountKYCURIQueryString(this));
			return (AccountKYCURIQueryString)super.getQueryString();
		}

		public AccountKYCURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountKYCURI(uri);
		}

		public class AccountKYCURIQueryString
				extends QueryString
		{
			AccountKYCURI uri=null;
			public AccountKYCURIQueryString(AccountKYCURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public AccountKYCURIQueryString(AccountKYCURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public AccountKYCURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public AccountKYCURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountKYCURI build()
			{
				// Returns the owning KYC builder with this query string attached.
				return uri.setQueryString(this);
			}
		}
	}

	public static TemplateURI getTemplateURI(Object zaid,Object zaaid,Object template_name)
	{
		return new TemplateURI(zaid,zaaid,template_name);
	}
	public static TemplateURI getTemplateURI(Object zaid,Object zaaid)
	{
		return new TemplateURI(zaid,zaaid);
	}

	/**
	 * Builder for templates under an app account. The item path is
	 * Account/{zaid}/AppAccount/{zaaid}/Template/{template_name}.
	 */
	public static class TemplateURI
			extends URI
	{
		TemplateURI(Object zaid,Object zaaid,Object template_name)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "AppAccount",zaaid, "Template",template_name}));
		}
		TemplateURI(Object zaid,Object zaaid)
		{
			// Collection form: all templates of the app account.
			super("accounts", combine('/', new Object[]{"Account",zaid, "AppAccount",zaaid, "Template"}));
		}
		TemplateURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the re-parsing overload, so the new builder owns its query string.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public TemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Template GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template[])(AccountsProto.Account.AppAccount.Template[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template[])(AccountsProto.Account.AppAccount.Template[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template[])(AccountsProto.Account.AppAccount.Template[])super.previous();
		}

		public TemplateURI POST(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the rewrapped builder starts without one.
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public TemplateURI PUT(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public TemplateURI POSTONPUT(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Template POSTnGET(AccountsProto.Account.AppAccount.Template m)
				throws ResourceException
		{
			return  (AccountsProto.Account.AppAccount.Template)super.POSTnGET(m);
		}

		@Override
		public TemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new TemplateURIQueryString(this, queryStr));
		}

		@Override
		public TemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public TemplateURI setQueryString(TemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public TemplateURIQueryString getQueryString()
		{
			// Created on first use so the typed cast below always holds.
			if(!hasQueryString())
				setQueryString(new TemplateURIQueryString(this));
			return (TemplateURIQueryString)super.getQueryString();
		}

		public TemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TemplateURI(uri);
		}

		public class TemplateURIQueryString
				extends QueryString
		{
			TemplateURI uri=null;
			public TemplateURIQueryString(TemplateURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public TemplateURIQueryString(TemplateURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public TemplateURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public TemplateURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public TemplateURI build()
			{
				// Returns the owning template builder with this query string attached.
				return uri.setQueryString(this);
			}
		}
	}

	public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid,Object zuid,Object app_client_zid)
	{
		return new UserOAuthAppsURI(zaid,zuid,app_client_zid);
	}
	public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid,Object zuid)
	{
		return new UserOAuthAppsURI(zaid,zuid);
	}

	/**
	 * Builder for a user's OAuth apps. The item path is
	 * Account/{zaid}/User/{zuid}/UserOAuthApps/{app_client_zid}.
	 */
	public static class UserOAuthAppsURI
			extends URI
	{
		UserOAuthAppsURI(Object zaid,Object zuid,Object app_client_zid)
		{
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "UserOAuthApps",app_client_zid}));
		}
		UserOAuthAppsURI(Object zaid,Object zuid)
		{
			// Collection form: all OAuth apps of the user.
			super("accounts", combine('/', new Object[]{"Account",zaid, "User",zuid, "UserOAuthApps"}));
		}
		UserOAuthAppsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the re-parsing overload, so the new builder owns its query string.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserOAuthAppsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps)super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserOAuthApps[])(AccountsProto.Account.User.UserOAuthApps[])super.previous();
		}

		public UserOAuthAppsURI POST(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the rewrapped builder starts without one.
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserOAuthAppsURI PUT(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserOAuthAppsURI POSTONPUT(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserOAuthApps POSTnGET(AccountsProto.Account.User.UserOAuthApps m)
				throws ResourceException
		{
			return  (AccountsProto.Account.User.UserOAuthApps)super.POSTnGET(m);
		}

		@Override
		public UserOAuthAppsURI setQueryString(String queryStr)
		{
			return setQueryString(new UserOAuthAppsURIQueryString(this, queryStr));
		}

		@Override
		public UserOAuthAppsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserOAuthAppsURI setQueryString(UserOAuthAppsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserOAuthAppsURIQueryString getQueryString()
		{
			// Created on first use so the typed cast below always holds.
			if(!hasQueryString())
				setQueryString(new UserOAuthAppsURIQueryString(this));
			return (UserOAuthAppsURIQueryString)super.getQueryString();
		}

		public UserOAuthAppsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserOAuthAppsURI(uri);
		}

		public class UserOAuthAppsURIQueryString
				extends QueryString
		{
			UserOAuthAppsURI uri=null;
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI uri)
			{
				super((URI)uri);
				this.uri = uri;
			}
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI uri, String queryStr)
			{
				super((URI)uri,queryStr);
				this.uri = uri;
			}
			@Override
			public UserOAuthAppsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public UserOAuthAppsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserOAuthAppsURI build()
			{
				// Returns the owning builder with this query string attached.
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Item form, keyed by domain name and client id.
	 */
	public static WhiteListedClientsURI getWhiteListedClientsURI(Object zaid,Object domain_name,Object client_zid)
	{
		return new WhiteListedClientsURI(zaid,domain_name,client_zid);
	}
	/**
	 * Collection form, with no client id.
	 */
	public static WhiteListedClientsURI getWhiteListedClientsURI(Object zaid,Object domain_name)
	{
		return new WhiteListedClientsURI(zaid,domain_name);
	}

}
