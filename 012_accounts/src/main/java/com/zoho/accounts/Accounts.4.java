package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for the "accounts" service. Every path starts at Account/<zaid>, and each
 * builder only narrows the types of the base URI operations.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	
	public static class AccountURI extends URI {
		AccountURI(Object zaid)
		{
			// For example, zaid 42 gives the path Account/42 under the "accounts" service. The
			// no-argument form stops at Account.
			super("accounts", combine('/', new Object[]{"Account", zaid}));
		}
		AccountURI()
		{
			super("accounts", combine('/', new Object[]{"Account"}));
		}
		/**
		 * Rewraps a generic URI as an AccountURI, keeping its path, query string and
		 * representation. The auth header is not carried over, so callers that need it set it
		 * afterwards.
		 */
		AccountURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// This goes through the QueryString overload, which reparses the text so the stored
			// query string is an AccountURIQueryString bound to this URI rather than to the source
			// URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AccountURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account GET() throws ResourceException{
			return (AccountsProto.Account)super.GET();
		}
		@Override
		public AccountsProto.Account[] GETS() throws ResourceException{
			return (AccountsProto.Account[])super.GETS();
		}
		@Override
		public AccountsProto.Account[] next() throws ResourceException{
			return (AccountsProto.Account[])super.next();
		}
		@Override
		public AccountsProto.Account[] previous() throws ResourceException{
			return (AccountsProto.Account[])super.previous();
		}

		public AccountURI POST(AccountsProto.Account m) throws ResourceException {
			URI uri = super.POST(m);
			// The base call returns a plain URI. Wrapping it restores the typed GET results, and
			// the auth header is reapplied because the copy constructor does not keep it.
			return new AccountURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountURI PUT(AccountsProto.Account m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AccountURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountURI POSTONPUT(AccountsProto.Account m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountURI(uri).setAuthHeader(getAuthHeader());	}
		/**
		 * Unlike POST, this returns the stored entity itself rather than a URI pointing to it.
		 */
		public AccountsProto.Account POSTnGET(AccountsProto.Account m) throws ResourceException {
			return (AccountsProto.Account)super.POSTnGET(m);	}

		@Override
		public AccountURI setQueryString(String queryStr) {
			return this.setQueryString(new AccountURIQueryString(this,queryStr));
		}
		/**
		 * Round-tripping through toString turns any QueryString into this URI's own subtype. That
		 * keeps the cast in getQueryString valid and ties build() to this instance.
		 */
		@Override
		public AccountURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public AccountURI setQueryString(AccountURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates an empty typed query string on first access. The cast below then always
		 * succeeds, and callers can chain setLimit(...).setCriteria(...).build() without a null
		 * check.
		 */
		@Override
		public AccountURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AccountURIQueryString(this));
			}
			return (AccountURIQueryString) super.getQueryString();
		}
		/**
		 * Resolves a self URL against this URI's REST and remote context. The result has no auth
		 * header set, unlike the POST and PUT results.
		 */
		public AccountURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AccountURI(uri);
		}

		/**
		 * An inner class, so it needs an enclosing AccountURI. The explicit uri field is what
		 * build() attaches to, and in this file it is always the same instance.
		 */
		public class AccountURIQueryString extends QueryString {
			AccountURI uri = null;
			public AccountURIQueryString(AccountURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountURIQueryString(AccountURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			/**
			 * Overridden only to narrow the return type so chained calls keep the subtype.
			 */
			@Override
			public AccountURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public AccountURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			/**
			 * Stores this query string on the owning URI and returns that URI, so a chain ends
			 * back at a typed AccountURI.
			 */
			@Override
			public AccountURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Argument order follows the path order. Passing null for the last id is not the same as the
	 * three-argument overload, which omits that segment entirely.
	 */
	public static Accounts.SAMLParamsURI getSAMLParamsURI(Object zaid, Object domain_name, Object saml, Object param_name) {
		return new Accounts.SAMLParamsURI(zaid, domain_name, saml, param_name);
	}

	public static Accounts.SAMLParamsURI getSAMLParamsURI(Object zaid, Object domain_name, Object saml) {
		return new Accounts.SAMLParamsURI(zaid, domain_name, saml);
	}

	/**
	 * Follows the same pattern as AccountURI: typed GET results, and write results rewrapped with
	 * the auth header reapplied.
	 */
	public static class SAMLParamsURI extends URI {
		SAMLParamsURI(Object zaid, Object domain_name, Object saml, Object param_name)
		{
			// For example, zaid 42, domain d, saml s and param p give
			// Account/42/AuthDomain/d/Saml/s/SAMLParams/p.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml", saml, "SAMLParams", param_name}));
		}
		SAMLParamsURI(Object zaid, Object domain_name, Object saml)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "Saml", saml, "SAMLParams"}));
		}
		SAMLParamsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Reparsed into SAMLParamsURIQueryString through the QueryString overload, as in
			// AccountURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SAMLParamsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams GET() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams[] GETS() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams[] next() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams[] previous() throws ResourceException{
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])super.previous();
		}

		public SAMLParamsURI POST(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor drops it.
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLParamsURI PUT(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLParamsURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLParamsURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountsProto.Account.AuthDomain.Saml.SAMLParams POSTnGET(AccountsProto.Account.AuthDomain.Saml.SAMLParams m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml.SAMLParams)super.POSTnGET(m);	}

		@Override
		public SAMLParamsURI setQueryString(String queryStr) {
			return this.setQueryString(new SAMLParamsURIQueryString(this,queryStr));
		}
		@Override
		public SAMLParamsURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public SAMLParamsURI setQueryString(SAMLParamsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public SAMLParamsURIQueryString getQueryString()
		{
			// Lazily created so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new SAMLParamsURIQueryString(this));
			}
			return (SAMLParamsURIQueryString) super.getQueryString();
		}
		public SAMLParamsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new SAMLParamsURI(uri);
		}

		public class SAMLParamsURIQueryString extends QueryString {
			SAMLParamsURI uri = null;
			public SAMLParamsURIQueryString(SAMLParamsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SAMLParamsURIQueryString(SAMLParamsURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			@Override
			public SAMLParamsURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public SAMLParamsURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			@Override
			public SAMLParamsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static Accounts.SAMLSpAppURI getSAMLSpAppURI(Object zaid, Object zaaid, Object app_id) {
		return new Accounts.SAMLSpAppURI(zaid, zaaid, app_id);
	}

	public static Accounts.SAMLSpAppURI getSAMLSpAppURI(Object zaid, Object zaaid) {
		return new Accounts.SAMLSpAppURI(zaid, zaaid);
	}

	/**
	 * Follows the same pattern as AccountURI, for SAMLSpApp entries under an AppAccount.
	 */
	public static class SAMLSpAppURI extends URI {
		SAMLSpAppURI(Object zaid, Object zaaid, Object app_id)
		{
			// For example, zaid 42, zaaid 7 and app_id a give Account/42/AppAccount/7/SAMLSpApp/a.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id}));
		}
		SAMLSpAppURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp"}));
		}
		SAMLSpAppURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public SAMLSpAppURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp GET() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp)super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp[] GETS() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp[] next() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp[])super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp[] previous() throws ResourceException{
			return (AccountsProto.Account.AppAccount.SAMLSpApp[])super.previous();
		}

		public SAMLSpAppURI POST(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor drops it.
			return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLSpAppURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());	}
		public SAMLSpAppURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLSpAppURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountsProto.Account.AppAccount.SAMLSpApp POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.SAMLSpApp)super.POSTnGET(m);	}

		@Override
		public SAMLSpAppURI setQueryString(String queryStr) {
			return this.setQueryString(new SAMLSpAppURIQueryString(this,queryStr));
		}
		@Override
		public SAMLSpAppURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public SAMLSpAppURI setQueryString(SAMLSpAppURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public SAMLSpAppURIQueryString getQueryString()
		{
			// Lazily created so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new SAMLSpAppURIQueryString(this));
			}
			return (SAMLSpAppURIQueryString) super.getQueryString();
		}
		public SAMLSpAppURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new SAMLSpAppURI(uri);
		}

		public class SAMLSpAppURIQueryString extends QueryString {
			SAMLSpAppURI uri = null;
			public SAMLSpAppURIQueryString(SAMLSpAppURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public SAMLSpAppURIQueryString(SAMLSpAppURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			@Override
			public SAMLSpAppURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public SAMLSpAppURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			@Override
			public SAMLSpAppURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static Accounts.UserServiceDetailsURI getUserServiceDetailsURI(Object zaid, Object zuid, Object app_id) {
		return new Accounts.UserServiceDetailsURI(zaid, zuid, app_id);
	}

	public static Accounts.UserServiceDetailsURI getUserServiceDetailsURI(Object zaid, Object zuid) {
		return new Accounts.UserServiceDetailsURI(zaid, zuid);
	}

	/**
	 * Follows the same pattern as AccountURI, for service details of a single user.
	 */
	public static class UserServiceDetailsURI extends URI {
		UserServiceDetailsURI(Object zaid, Object zuid, Object app_id)
		{
			// For example, zaid 42, zuid 9 and app_id a give
			// Account/42/User/9/UserServiceDetails/a.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails", app_id}));
		}
		UserServiceDetailsURI(Object zaid, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserServiceDetails"}));
		}
		UserServiceDetailsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public UserServiceDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
				return this;
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails GET() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails[] GETS() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails[] next() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserServiceDetails[] previous() throws ResourceException{
			return (AccountsProto.Account.User.UserServiceDetails[])super.previous();
		}

		public UserServiceDetailsURI POST(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor drops it.
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());	}
		public UserServiceDetailsURI PUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());	}
		public UserServiceDetailsURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserServiceDetailsURI(uri).setAuthHeader(getAuthHeader());	}
		public AccountsProto.Account.User.UserServiceDetails POSTnGET(AccountsProto.Account.User.UserServiceDetails m) throws ResourceException {
			return (AccountsProto.Account.User.UserServiceDetails)super.POSTnGET(m);	}

		@Override
		public UserServiceDetailsURI setQueryString(String queryStr) {
			return this.setQueryString(new UserServiceDetailsURIQueryString(this,queryStr));
		}
		@Override
		public UserServiceDetailsURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		public UserServiceDetailsURI setQueryString(UserServiceDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public UserServiceDetailsURIQueryString getQueryString()
		{
			// Lazily created so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new UserServiceDetailsURIQueryString(this));
			}
			return (UserServiceDetailsURIQueryString) super.getQueryString();
		}
		public UserServiceDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new UserServiceDetailsURI(uri);
		}

		public class UserServiceDetailsURIQueryString extends QueryString {
			UserServiceDetailsURI uri = null;
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserServiceDetailsURIQueryString(UserServiceDetailsURI uri,String querystr)
			{
				super(uri,querystr);
				this.uri = uri;
			}
			@Override
			public UserServiceDetailsURIQueryString setLimit(int startIndex, int noOfResults)
			{
			super.setLimit(startIndex, noOfResults);
					return this;
			}
			@Override
			public UserServiceDetailsURIQueryString setCriteria(Criteria criteria)
			{
			super.setCriteria(criteria);
					return this;
			}
			@Override
			public UserServiceDetailsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments are passed to the constructor in the same order they are received.
	 */
	public static Accounts.OpenIdURI getOpenIdURI(Object zaid, Object zuid, Object open_id_apl) {
		return new Accounts.OpenIdURI(zaid, zuid, open_id_apl);
	}

	public static Accounts.OpenIdURI getOpenIdURI(Object zaid, Object zuid) {
		return new Accounts.OpenIdURI(zaid, zuid);
	}
}
