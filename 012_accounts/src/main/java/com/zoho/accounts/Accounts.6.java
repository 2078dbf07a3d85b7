package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed handle for a user's OAuth access grants under an account. Each read narrows the base
	 * result to the grant proto type, and each write returns another OAuthAccessGrantURI.
	 */
	public static class OAuthAccessGrantURI extends URI
	{
		/**
		 * Segments alternate a type name and its key. For example, zaid 5, zuid 7 and client_zid 9
		 * give "Account", 5, "User", 7, "OAuthAccessGrant", 9, combined with '/'.
		 */
		OAuthAccessGrantURI(Object zaid, Object zuid, Object client_zid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "User", zuid, "OAuthAccessGrant", client_zid})); 
		}

		/**
		 * Omits the grant key, so the URI names the whole grant collection of that user.
		 */
		OAuthAccessGrantURI(Object zaid, Object zuid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "User", zuid, "OAuthAccessGrant"})); 
		}
		
		/**
		 * Rewraps a URI returned by the base calls. The auth header is not carried over here;
		 * POST, PUT and POSTONPUT set it on the result afterwards.
		 */
		OAuthAccessGrantURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the source's query text is re-parsed
			// into a new object owned by this URI rather than sharing the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthAccessGrantURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant GET() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant)super.GET();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant[])super.next();
		}
		
		@Override
		public AccountsProto.Account.User.OAuthAccessGrant[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant[])super.previous();
		}

		/**
		 * The base returns a plain URI. It is rewrapped as this type and given this URI's auth
		 * header, so calls on the result use the same credentials.
		 */
		public OAuthAccessGrantURI POST(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthAccessGrantURI PUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessGrantURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the narrowed entity itself rather than a URI, unlike POST.
		 */
		public AccountsProto.Account.User.OAuthAccessGrant POSTnGET(AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAccessGrant) super.POSTnGET(m);
		}

		@Override
		public OAuthAccessGrantURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAccessGrantURIQueryString(this,queryStr));
		}

		/**
		 * Any QueryString is flattened to text and rebuilt as a typed query string bound to this
		 * URI. This includes a typed one held in a QueryString variable. As a result the stored
		 * query string always belongs to this instance.
		 */
		@Override
		public OAuthAccessGrantURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());		
		}

		/**
		 * Only this overload passes the object to the base unchanged; the String and QueryString
		 * setters both end here.
		 */
		public OAuthAccessGrantURI setQueryString(OAuthAccessGrantURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessGrantURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string, so callers can chain setLimit or
			// setCriteria without a null check. The cast holds because every setter path here ends
			// in the typed overload.
			if(!hasQueryString())
				setQueryString(new OAuthAccessGrantURIQueryString(this));
			return (OAuthAccessGrantURIQueryString) super.getQueryString();
		}

		/**
		 * Builds from a self URL using this URI's REST and switched remote contexts. The returned
		 * URI has no auth header set.
		 */
		public OAuthAccessGrantURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAccessGrantURI(uri);
		}

		
		/**
		 * A non-static inner class, so each query string keeps the URI that owns it. Its setters
		 * return this for chaining, and build() installs it back on that URI.
		 */
		public class OAuthAccessGrantURIQueryString extends QueryString
		{	
			OAuthAccessGrantURI uri=null;
			
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public OAuthAccessGrantURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public OAuthAccessGrantURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			/**
			 * Installs this object directly through the typed overload, without re-parsing, and
			 * returns the owning URI.
			 */
			@Override
			public OAuthAccessGrantURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * The two-argument form addresses one key; the one-argument form below addresses all keys of
	 * the account.
	 */
	public static SecretKeyURI getSecretKeyURI(Object zaid,Object key_label)
	{
		return new SecretKeyURI(zaid,key_label);
	}
	public static SecretKeyURI getSecretKeyURI(Object zaid)
	{
		return new SecretKeyURI(zaid);
	}

	/**
	 * Same shape as OAuthAccessGrantURI: narrowing casts, query strings bound to this URI, and
	 * rewrapped write results that keep the auth header.
	 */
	public static class SecretKeyURI extends URI 
	{
		SecretKeyURI(Object zaid,Object key_label)
		{
			// For example, zaid 5 and key_label "k" give "Account", 5, "SecretKey", "k".
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "SecretKey", key_label})); 
		}

		SecretKeyURI(Object zaid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "SecretKey"})); 
		}

		SecretKeyURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Goes through the string path, as in OAuthAccessGrantURI, so the query string is
			// rebound to this instance.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public SecretKeyURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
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
			return (AccountsProto.Account.SecretKey) super.POSTnGET(m);
		}

		@Override
		public SecretKeyURI setQueryString(String queryStr)
		{
			return setQueryString(new SecretKeyURIQueryString(this,queryStr));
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
			if(!hasQueryString())
				setQueryString(new SecretKeyURIQueryString(this));
			return (SecretKeyURIQueryString) super.getQueryString();
		}

		public SecretKeyURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SecretKeyURI(uri);
		}

		
		public class SecretKeyURIQueryString extends QueryString
		{	
			SecretKeyURI uri=null;
			
			public SecretKeyURIQueryString(SecretKeyURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public SecretKeyURIQueryString(SecretKeyURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public SecretKeyURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public SecretKeyURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			@Override
			public SecretKeyURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * Five keys address one scope; without scope_id the URI names every scope of that grant.
	 */
	public static AccountOAuthAccessGrantScopesURI getAccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid,Object scope_id)
	{
		return new AccountOAuthAccessGrantScopesURI(zaid,zaaid,sub_service_type,client_zid,scope_id);
	}
	public static AccountOAuthAccessGrantScopesURI getAccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid)
	{
		return new AccountOAuthAccessGrantScopesURI(zaid,zaaid,sub_service_type,client_zid);
	}

	/**
	 * Same pattern as OAuthAccessGrantURI, for grant scopes nested under an app account service.
	 */
	public static class AccountOAuthAccessGrantScopesURI extends URI 
	{
		AccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid,Object scope_id)
		{
			// The path runs account, app account, service keyed by sub_service_type, grant keyed
			// by client_zid, then scope keyed by scope_id.
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountOAuthAccessGrant", client_zid, "AccountOAuthAccessGrantScopes", scope_id})); 
		}

		AccountOAuthAccessGrantScopesURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountOAuthAccessGrant", client_zid, "AccountOAuthAccessGrantScopes"})); 
		}

		AccountOAuthAccessGrantScopesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountOAuthAccessGrantScopesURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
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
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant.AccountOAuthAccessGrantScopes) super.POSTnGET(m);
		}

		@Override
		public AccountOAuthAccessGrantScopesURI setQueryString(String queryStr)
		{
			return setQueryString(new AccountOAuthAccessGrantScopesURIQueryString(this,queryStr));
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
			if(!hasQueryString())
				setQueryString(new AccountOAuthAccessGrantScopesURIQueryString(this));
			return (AccountOAuthAccessGrantScopesURIQueryString) super.getQueryString();
		}

		public AccountOAuthAccessGrantScopesURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountOAuthAccessGrantScopesURI(uri);
		}

		
		public class AccountOAuthAccessGrantScopesURIQueryString extends QueryString
		{	
			AccountOAuthAccessGrantScopesURI uri=null;
			
			public AccountOAuthAccessGrantScopesURIQueryString(AccountOAuthAccessGrantScopesURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public AccountOAuthAccessGrantScopesURIQueryString(AccountOAuthAccessGrantScopesURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public AccountOAuthAccessGrantScopesURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public AccountOAuthAccessGrantScopesURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			@Override
			public AccountOAuthAccessGrantScopesURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * Four keys address one attribute in one language; without rebrand_attribute_name the URI
	 * names every attribute for that language.
	 */
	public static RebrandL10nURI getRebrandL10nURI(Object zaid,Object zaaid,Object language_code,Object rebrand_attribute_name)
	{
		return new RebrandL10nURI(zaid,zaaid,language_code,rebrand_attribute_name);
	}
	public static RebrandL10nURI getRebrandL10nURI(Object zaid,Object zaaid,Object language_code)
	{
		return new RebrandL10nURI(zaid,zaaid,language_code);
	}

	/**
	 * Same pattern as OAuthAccessGrantURI, for localized values under an app account.
	 */
	public static class RebrandL10nURI extends URI 
	{
		RebrandL10nURI(Object zaid,Object zaaid,Object language_code,Object rebrand_attribute_name)
		{
			// Lang is keyed by language_code and RebrandL10n by rebrand_attribute_name.
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n", rebrand_attribute_name})); 
		}

		RebrandL10nURI(Object zaid,Object zaaid,Object language_code)
		{
			super("accounts", URI.combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "Lang", language_code, "RebrandL10n"})); 
		}

		RebrandL10nURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public RebrandL10nURI setAuthHeader(AuthHeader ah)
		{
			super.setAuthHeader(ah); return this;
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n)super.GET();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[])super.GETS();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[])super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Lang.RebrandL10n[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n[])super.previous();
		}

		public RebrandL10nURI POST(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RebrandL10nURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public RebrandL10nURI PUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(getAuthHeader());
		}
		public RebrandL10nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RebrandL10nURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Lang.RebrandL10n POSTnGET(AccountsProto.Account.AppAccount.Lang.RebrandL10n m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Lang.RebrandL10n) super.POSTnGET(m);
		}

		@Override
		public RebrandL10nURI setQueryString(String queryStr)
		{
			return setQueryString(new RebrandL10nURIQueryString(this,queryStr));
		}

		@Override
		public RebrandL10nURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());		
		}

		public RebrandL10nURI setQueryString(RebrandL10nURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RebrandL10nURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new RebrandL10nURIQueryString(this));
			return (RebrandL10nURIQueryString) super.getQueryString();
		}

		public RebrandL10nURI getInstance(String selfUrl)
		{
			URI uri =  URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new RebrandL10nURI(uri);
		}

		
		public class RebrandL10nURIQueryString extends QueryString
		{	
			RebrandL10nURI uri=null;
			
			public RebrandL10nURIQueryString(RebrandL10nURI _uri)
			{
				super(_uri);
				this.uri = _uri;
			}
			
			public RebrandL10nURIQueryString(RebrandL10nURI _uri,String qs)
			{
				super(_uri,qs);
				this.uri = _uri;
			}
			 
			@Override
			public RebrandL10nURIQueryString setLimit(int from,int limit)
			{ 
				super.setLimit(from,limit);
				return this;
			}
			
			 
			@Override
			public RebrandL10nURIQueryString setCriteria(Criteria cri) {
			   super.setCriteria(cri);
			   return this;
			}


			@Override
			public RebrandL10nURI build()
			{
				return uri.setQueryString(this);
			}
		
		}

		
	}

	/**
	 * With resource_action_id this addresses one action; the two-argument form below addresses all
	 * actions under automation_name.
	 */
	public static ResourceActionURI getResourceActionURI(Object zaid,Object automation_name,Object resource_action_id)
	{
		return new ResourceActionURI(zaid,automation_name,resource_action_id);
	}
	public static ResourceActionURI getResourceActionURI(Object zaid,Object automation_name)
	{
		return new ResourceActionURI(zaid,automation_name);
	}

}
