package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * All three keys are written into the path in the order given. A null key is passed to combine
	 * unchanged.
	 */
	public static LangURI getLangURI(Object zaid , Object zaaid , Object language_code)
	{
		return new LangURI(zaid ,zaaid ,language_code);
	}

	public static LangURI getLangURI(Object zaid , Object zaaid)
	{
		return new LangURI(zaid ,zaaid);
	}

	/**
	 * Typed URI for one app account's Lang entries. Every accessor returns Lang or LangURI instead
	 * of the base types.
	 */
	public static class LangURI extends URI
	{

		LangURI(Object zaid , Object zaaid , Object language_code)
		{
			// Segments alternate a resource name with its key, from parent to child. For zaid=1,
			// zaaid=2 and language_code "en" the array is
			// {"Account",1,"AppAccount",2,"Lang","en"}.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"Lang",language_code}));
		}

		LangURI(Object zaid , Object zaaid)
		{
			// Without language_code, the path ends at "Lang" with no key after it.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"Lang"}));
		}

		LangURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, so the copied query string is re-parsed and
			// bound to this LangURI rather than to the source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public LangURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang GET() throws ResourceException
		{
			// Narrows the base result to a Lang. This throws ClassCastException if the response
			// holds another message type.
			return (AccountsProto.Account.AppAccount.Lang)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] GETS() throws ResourceException
		{
			// The same narrowing applies to an array. An array whose runtime type is not Lang[]
			// fails the cast even when every element is a Lang.
			return (AccountsProto.Account.AppAccount.Lang[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Lang[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang[])super.previous();
		}
		/**
		 * The base POST returns a plain URI. It is rewrapped as a LangURI carrying this URI's auth
		 * header, so calls on the returned URI are sent with the same credentials.
		 */
		public LangURI POST(AccountsProto.Account.AppAccount.Lang m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new LangURI(uri).setAuthHeader(getAuthHeader());
		}
		public LangURI PUT(AccountsProto.Account.AppAccount.Lang m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new LangURI(uri).setAuthHeader(getAuthHeader());
		}
		public LangURI POSTONPUT(AccountsProto.Account.AppAccount.Lang m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new LangURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the Lang entity itself instead of a URI to it.
		 */
		public AccountsProto.Account.AppAccount.Lang POSTnGET(AccountsProto.Account.AppAccount.Lang m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang)super.POSTnGET(m);
		}
		@Override
		public LangURI setQueryString(String queryStr)
		{			return setQueryString(new LangURIQueryString(this,queryStr));
		}

		@Override
		public LangURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public LangURI setQueryString(LangURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public LangURIQueryString getQueryString()
		{
			// With no query string yet, an empty typed one is attached first. Callers can then
			// chain setLimit or setCriteria without a null check, and those edits go to this URI's
			// query string.
			if(!this.hasQueryString())
			{
				setQueryString(new LangURIQueryString(this));
			}
			// Throws ClassCastException if the base class holds a query string of another type.
			// The setters here always store a LangURIQueryString.
			return (LangURIQueryString)super.getQueryString();
		}

		/**
		 * The result is built through the copy constructor, so it gets no auth header from this
		 * URI. Set one before sending.
		 */
		public LangURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new LangURI(uri);
		}

		/**
		 * Keeps the owning URI so that build() can hand the finished query string back to it. The
		 * overrides only narrow the return type so calls can be chained.
		 */
		public class LangURIQueryString extends QueryString
		{
			LangURI uri = null;
			public LangURIQueryString(LangURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public LangURIQueryString(LangURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
						public LangURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
						public LangURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public LangURI build()
			{
				// Attaches this query string to its URI and returns that URI. Until then, a query
				// string made with new has no effect on the URI.
				return uri.setQueryString(this);
			}
		}
	}

	public static RadiusPolicyMemberURI getRadiusPolicyMemberURI(Object zaid , Object zaaid , Object sub_service_type , Object radius_policy_id , Object zid)
	{
		return new RadiusPolicyMemberURI(zaid ,zaaid ,sub_service_type ,radius_policy_id ,zid);
	}

	public static RadiusPolicyMemberURI getRadiusPolicyMemberURI(Object zaid , Object zaaid , Object sub_service_type , Object radius_policy_id)
	{
		return new RadiusPolicyMemberURI(zaid ,zaaid ,sub_service_type ,radius_policy_id);
	}

	/**
	 * Typed URI for RadiusPolicyMember under Account, AppAccount, AppAccountService and
	 * RadiusPolicy. It follows the same rules as LangURI.
	 */
	public static class RadiusPolicyMemberURI extends URI
	{

		RadiusPolicyMemberURI(Object zaid , Object zaaid , Object sub_service_type , Object radius_policy_id , Object zid)
		{
			// For zaid=1, zaaid=2, sub_service_type=3, radius_policy_id=4 and zid=5, the array is
			// {"Account",1,"AppAccount",2,"AppAccountService",3,"RadiusPolicy",4,"RadiusPolicyMember",5}.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusPolicy",radius_policy_id,"RadiusPolicyMember",zid}));
		}

		RadiusPolicyMemberURI(Object zaid , Object zaaid , Object sub_service_type , Object radius_policy_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"RadiusPolicy",radius_policy_id,"RadiusPolicyMember"}));
		}

		RadiusPolicyMemberURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public RadiusPolicyMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember[])super.previous();
		}
		public RadiusPolicyMemberURI POST(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RadiusPolicyMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public RadiusPolicyMemberURI PUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RadiusPolicyMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public RadiusPolicyMemberURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RadiusPolicyMemberURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember)super.POSTnGET(m);
		}
		@Override
		public RadiusPolicyMemberURI setQueryString(String queryStr)
		{			return setQueryString(new RadiusPolicyMemberURIQueryString(this,queryStr));
		}

		@Override
		public RadiusPolicyMemberURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public RadiusPolicyMemberURI setQueryString(RadiusPolicyMemberURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RadiusPolicyMemberURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				setQueryString(new RadiusPolicyMemberURIQueryString(this));
			}
			return (RadiusPolicyMemberURIQueryString)super.getQueryString();
		}

		/**
		 * No auth header is carried over to the result.
		 */
		public RadiusPolicyMemberURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new RadiusPolicyMemberURI(uri);
		}

		public class RadiusPolicyMemberURIQueryString extends QueryString
		{
			RadiusPolicyMemberURI uri = null;
			public RadiusPolicyMemberURIQueryString(RadiusPolicyMemberURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public RadiusPolicyMemberURIQueryString(RadiusPolicyMemberURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
						public RadiusPolicyMemberURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
						public RadiusPolicyMemberURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public RadiusPolicyMemberURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static SecretKeyURI getSecretKeyURI(Object zaid , Object key_label)
	{
		return new SecretKeyURI(zaid ,key_label);
	}

	public static SecretKeyURI getSecretKeyURI(Object zaid)
	{
		return new SecretKeyURI(zaid);
	}

	/**
	 * Typed URI for SecretKey, which sits directly under Account with no AppAccount segment. For
	 * zaid=1 and key_label "k" the array is {"Account",1,"SecretKey","k"}.
	 */
	public static class SecretKeyURI extends URI
	{

		SecretKeyURI(Object zaid , Object key_label)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"SecretKey",key_label}));
		}

		SecretKeyURI(Object zaid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"SecretKey"}));
		}

		SecretKeyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public SecretKeyURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.SecretKey GET() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey)super.GET();
		}

		@Override
		public AccountsProto.Account.SecretKey[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey[])super.GETS();
		}

		@Override
		public AccountsProto.Account.SecretKey[] next() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey[])super.next();
		}

		@Override
		public AccountsProto.Account.SecretKey[] previous() throws ResourceException
		{
			return (AccountsProto.Account.SecretKey[])super.previous();
		}
		public SecretKeyURI POST(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new SecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		public SecretKeyURI PUT(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		public SecretKeyURI POSTONPUT(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SecretKeyURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.SecretKey POSTnGET(AccountsProto.Account.SecretKey m) throws ResourceException
		{
			return (AccountsProto.Account.SecretKey)super.POSTnGET(m);
		}
		@Override
		public SecretKeyURI setQueryString(String queryStr)
		{			return setQueryString(new SecretKeyURIQueryString(this,queryStr));
		}

		@Override
		public SecretKeyURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public SecretKeyURI setQueryString(SecretKeyURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SecretKeyURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				setQueryString(new SecretKeyURIQueryString(this));
			}
			return (SecretKeyURIQueryString)super.getQueryString();
		}

		/**
		 * No auth header is carried over to the result.
		 */
		public SecretKeyURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SecretKeyURI(uri);
		}

		public class SecretKeyURIQueryString extends QueryString
		{
			SecretKeyURI uri = null;
			public SecretKeyURIQueryString(SecretKeyURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public SecretKeyURIQueryString(SecretKeyURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
						public SecretKeyURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
						public SecretKeyURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public SecretKeyURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static AccountOAuthAccessGrantScopesURI getAccountOAuthAccessGrantScopesURI(Object zaid , Object zaaid , Object sub_service_type , Object client_zid , Object scope_id)
	{
		return new AccountOAuthAccessGrantScopesURI(zaid ,zaaid ,sub_service_type ,client_zid ,scope_id);
	}

	public static AccountOAuthAccessGrantScopesURI getAccountOAuthAccessGrantScopesURI(Object zaid , Object zaaid , Object sub_service_type , Object client_zid)
	{
		return new AccountOAuthAccessGrantScopesURI(zaid ,zaaid ,sub_service_type ,client_zid);
	}

	/**
	 * Typed URI for the scopes of one client's AccountOAuthAccessGrant. The key of the grant
	 * segment is client_zid, and the key of the last segment is scope_id.
	 */
	public static class AccountOAuthAccessGrantScopesURI extends URI
	{

		AccountOAuthAccessGrantScopesURI(Object zaid , Object zaaid , Object sub_service_type , Object client_zid , Object scope_id)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AccountOAuthAccessGrant",client_zid,"AccountOAuthAccessGrantScopes",scope_id}));
		}

		AccountOAuthAccessGrantScopesURI(Object zaid , Object zaaid , Object sub_service_type , Object client_zid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountService",sub_service_type,"AccountOAuthAccessGrant",client_zid,"AccountOAuthAccessGrantScopes"}));
		}

		AccountOAuthAccessGrantScopesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountOAuthAccessGrantScopesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes)super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes[])super.previous();
		}
		public AccountOAuthAccessGrantScopesURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AccountOAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantScopesURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AccountOAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AccountOAuthAccessGrantScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes)super.POSTnGET(m);
		}
		@Override
		public AccountOAuthAccessGrantScopesURI setQueryString(String queryStr)
		{			return setQueryString(new AccountOAuthAccessGrantScopesURIQueryString(this,queryStr));
		}

		@Override
		public AccountOAuthAccessGrantScopesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AccountOAuthAccessGrantScopesURI setQueryString(AccountOAuthAccessGrantScopesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountOAuthAccessGrantScopesURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				setQueryString(new AccountOAuthAccessGrantScopesURIQueryString(this));
			}
			return (AccountOAuthAccessGrantScopesURIQueryString)super.getQueryString();
		}

		/**
		 * No auth header is carried over to the result.
		 */
		public AccountOAuthAccessGrantScopesURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountOAuthAccessGrantScopesURI(uri);
		}

		public class AccountOAuthAccessGrantScopesURIQueryString extends QueryString
		{
			AccountOAuthAccessGrantScopesURI uri = null;
			public AccountOAuthAccessGrantScopesURIQueryString(AccountOAuthAccessGrantScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public AccountOAuthAccessGrantScopesURIQueryString(AccountOAuthAccessGrantScopesURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			@Override
						public AccountOAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
						public AccountOAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AccountOAuthAccessGrantScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static RebrandL10nURI getRebrandL10nURI(Object zaid , Object zaaid , Object language_code , Object rebrand_attribute_name)
	{
		return new RebrandL10nURI(zaid ,zaaid ,language_code ,rebrand_attribute_name);
	}

	public static RebrandL10nURI getRebrandL10nURI(Object zaid , Object zaaid , Object language_code)
	{
		return new RebrandL10nURI(zaid ,zaaid ,language_code);
	}

}
