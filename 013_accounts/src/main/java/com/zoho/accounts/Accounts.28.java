package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * Typed URI for a user's preferences under one UserServiceDetails entry. Every method narrows
	 * a base-class result to the UserServicePreference proto type or to this class.
	 */
	public static class UserServicePreferenceURI extends URI
	{
		/**
		 * Path segments alternate a fixed name and its id: Account, zaid, User, zuid,
		 * UserServiceDetails, app_id, UserServicePreference, preference_key. The next constructor
		 * stops before the key and so names the whole collection.
		 */
		UserServicePreferenceURI(Object zaid, Object zuid,Object app_id, Object preference_key)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"User",zuid,"UserServiceDetails",app_id,"UserServicePreference", preference_key}));
		}		
		UserServicePreferenceURI(Object zaid, Object zuid,Object app_id)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"User",zuid,"UserServiceDetails",app_id,"UserServicePreference"}));
		}		
		/**
		 * Keeps the resource name, query and representation of the given URI, but not its auth
		 * header. POST, PUT and POSTONPUT set the header afterwards.
		 */
		UserServicePreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebuilds the query as a
			// UserServicePreferenceURIQueryString tied to this new instance instead of sharing the
			// source's object.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Overridden only to return the subtype so calls can chain.
		 */
		public UserServicePreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public 	 AccountsProto.Account.User.UserServiceDetails.UserServicePreference GET( ) throws ResourceException
		{
			// Throws ClassCastException if the base class returns anything other than a
			// UserServicePreference.
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) super.GET();
		}
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] GETS() throws ResourceException
		{
			// The array cast needs the base class to return an array of exactly this element type;
			// an Object[] fails even if every element matches.
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[]) super.GETS();
		}
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] next( ) throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[]) super.next();
		}
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] previous( ) throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[]) super.previous();
		}		
		public UserServicePreferenceURI POST(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			// The URI returned by the base call is rewrapped as this typed class and given this
			// instance's auth header, so calls on the result authenticate the same way.
			URI uri = super.POST(m);
			return new UserServicePreferenceURI(uri).setAuthHeader(getAuthHeader());
		}	
		public UserServicePreferenceURI PUT(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserServicePreferenceURI(uri).setAuthHeader(getAuthHeader());
		}	
		public UserServicePreferenceURI POSTONPUT(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserServicePreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored resource itself rather than its URI, unlike POST.
		 */
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference POSTnGET(AccountsProto.Account.User.UserServiceDetails.UserServicePreference m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) super.POSTnGET(m);
		}
		public UserServicePreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserServicePreferenceURIQueryString(this, queryStr));
		}
		public UserServicePreferenceURI setQueryString(QueryString qs)
		{
			// Re-parses the text of any QueryString into this URI's own query-string type, so a
			// query built for another URI ends up bound to this instance. The copy constructor
			// relies on this through its cast to QueryString.
			return setQueryString(qs.toString());
		}
		public UserServicePreferenceURI setQueryString(UserServicePreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public UserServicePreferenceURIQueryString getQueryString()
		{
			// Created lazily so that getQueryString().setLimit(...).build() works on a URI that
			// never had a query string. The next line then reads the stored object back.
			if(!hasQueryString())
			{
				setQueryString(new UserServicePreferenceURIQueryString(this));
			}
			// The setters of this class only ever store the typed query string, which is why this
			// cast holds.
			return (UserServicePreferenceURIQueryString) super.getQueryString(); 
		}
		public UserServicePreferenceURI getInstance(String selfUrl)
		{
			// The returned URI gets no auth header; nothing is copied from this instance except
			// the REST and remote contexts used to resolve selfUrl.
			URI uri = URI.getInstance(this.getRESTContext() , this.getSwitchedRemoteContext() , selfUrl);
			return new UserServicePreferenceURI(uri);
		}
		/**
		 * Non-static inner class, so it needs an enclosing URI instance. It also keeps its own uri
		 * reference, and build() writes back to that one, not to the enclosing instance.
		 */
		public class UserServicePreferenceURIQueryString extends QueryString
		{
			UserServicePreferenceURI uri=null;
			public UserServicePreferenceURIQueryString(UserServicePreferenceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public UserServicePreferenceURIQueryString(UserServicePreferenceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			/**
			 * Returns this so limit, criteria and build() can be chained.
			 */
			public UserServicePreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UserServicePreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Installs this query string on the owning URI and returns that URI.
			 */
			public UserServicePreferenceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Names one captcha by its digest; the single-argument overload names the collection.
	 */
	public static CaptchaURI getCaptchaURI(Object zaid, Object captcha_digest)
	{
		return new CaptchaURI(zaid,captcha_digest);
	}
	public static CaptchaURI getCaptchaURI(Object zaid)
	{
		return new CaptchaURI(zaid);
	}
	/**
	 * Same pattern as UserServicePreferenceURI, for captchas under an account: Account, zaid,
	 * Captcha, then the optional captcha_digest.
	 */
	public static class CaptchaURI extends URI
	{
		CaptchaURI(Object zaid, Object captcha_digest)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"Captcha", captcha_digest}));
		}		
		CaptchaURI(Object zaid)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"Captcha"}));
		}		
		/**
		 * Drops the auth header, like the other copy constructors; POST and PUT restore it.
		 */
		CaptchaURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public CaptchaURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public 	 AccountsProto.Account.Captcha GET( ) throws ResourceException
		{
			return (AccountsProto.Account.Captcha) super.GET();
		}
		public AccountsProto.Account.Captcha[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[]) super.GETS();
		}
		public AccountsProto.Account.Captcha[] next( ) throws ResourceException
		{
			return (AccountsProto.Account.Captcha[]) super.next();
		}
		public AccountsProto.Account.Captcha[] previous( ) throws ResourceException
		{
			return (AccountsProto.Account.Captcha[]) super.previous();
		}		
		public CaptchaURI POST(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new CaptchaURI(uri).setAuthHeader(getAuthHeader());
		}	
		public CaptchaURI PUT(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new CaptchaURI(uri).setAuthHeader(getAuthHeader());
		}	
		public CaptchaURI POSTONPUT(AccountsProto.Account.Captcha m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new CaptchaURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.Captcha POSTnGET(AccountsProto.Account.Captcha m) throws ResourceException
		{
			return (AccountsProto.Account.Captcha) super.POSTnGET(m);
		}
		public CaptchaURI setQueryString(String queryStr)
		{
			return setQueryString(new CaptchaURIQueryString(this, queryStr));
		}
		public CaptchaURI setQueryString(QueryString qs)
		{
			// Rebinds a foreign query string to this CaptchaURI by re-parsing its text.
			return setQueryString(qs.toString());
		}
		public CaptchaURI setQueryString(CaptchaURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public CaptchaURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new CaptchaURIQueryString(this));
			}
			return (CaptchaURIQueryString) super.getQueryString(); 
		}
		public CaptchaURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext() , this.getSwitchedRemoteContext() , selfUrl);
			return new CaptchaURI(uri);
		}
		public class CaptchaURIQueryString extends QueryString
		{
			CaptchaURI uri=null;
			public CaptchaURIQueryString(CaptchaURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public CaptchaURIQueryString(CaptchaURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			public CaptchaURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public CaptchaURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public CaptchaURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * With parent_zgid this names one parent link; without it, all parents of zgid.
	 */
	public static UnifiedParentGroupURI getUnifiedParentGroupURI(Object zaid, Object zgid,Object parent_zgid)
	{
		return new UnifiedParentGroupURI(zaid,zgid,parent_zgid);
	}
	public static UnifiedParentGroupURI getUnifiedParentGroupURI(Object zaid, Object zgid)
	{
		return new UnifiedParentGroupURI(zaid,zgid);
	}
	/**
	 * Same pattern for a group's parents: Account, zaid, UnifiedGroup, zgid, UnifiedParentGroup,
	 * then the optional parent_zgid.
	 */
	public static class UnifiedParentGroupURI extends URI
	{
		UnifiedParentGroupURI(Object zaid, Object zgid,Object parent_zgid)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedParentGroup", parent_zgid}));
		}		
		UnifiedParentGroupURI(Object zaid, Object zgid)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedParentGroup"}));
		}		
		UnifiedParentGroupURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public UnifiedParentGroupURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public 	 AccountsProto.Account.UnifiedGroup.UnifiedParentGroup GET( ) throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup) super.GET();
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[]) super.GETS();
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[] next( ) throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[]) super.next();
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[] previous( ) throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup[]) super.previous();
		}		
		public UnifiedParentGroupURI POST(AccountsProto.Account.UnifiedGroup.UnifiedParentGroup m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new UnifiedParentGroupURI(uri).setAuthHeader(getAuthHeader());
		}	
		public UnifiedParentGroupURI PUT(AccountsProto.Account.UnifiedGroup.UnifiedParentGroup m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UnifiedParentGroupURI(uri).setAuthHeader(getAuthHeader());
		}	
		public UnifiedParentGroupURI POSTONPUT(AccountsProto.Account.UnifiedGroup.UnifiedParentGroup m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UnifiedParentGroupURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedParentGroup POSTnGET(AccountsProto.Account.UnifiedGroup.UnifiedParentGroup m) throws ResourceException
		{
			return (AccountsProto.Account.UnifiedGroup.UnifiedParentGroup) super.POSTnGET(m);
		}
		public UnifiedParentGroupURI setQueryString(String queryStr)
		{
			return setQueryString(new UnifiedParentGroupURIQueryString(this, queryStr));
		}
		public UnifiedParentGroupURI setQueryString(QueryString qs)
		{
			// Rebinds a foreign query string to this URI by re-parsing its text.
			return setQueryString(qs.toString());
		}
		public UnifiedParentGroupURI setQueryString(UnifiedParentGroupURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public UnifiedParentGroupURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UnifiedParentGroupURIQueryString(this));
			}
			return (UnifiedParentGroupURIQueryString) super.getQueryString(); 
		}
		public UnifiedParentGroupURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext() , this.getSwitchedRemoteContext() , selfUrl);
			return new UnifiedParentGroupURI(uri);
		}
		public class UnifiedParentGroupURIQueryString extends QueryString
		{
			UnifiedParentGroupURI uri=null;
			public UnifiedParentGroupURIQueryString(UnifiedParentGroupURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public UnifiedParentGroupURIQueryString(UnifiedParentGroupURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			public UnifiedParentGroupURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UnifiedParentGroupURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public UnifiedParentGroupURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * With allowed_client_zid this names one client entry; without it, the user's whole list.
	 */
	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid, Object zuid,Object allowed_client_zid)
	{
		return new OAuthAllowedClientsURI(zaid,zuid,allowed_client_zid);
	}
	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid, Object zuid)
	{
		return new OAuthAllowedClientsURI(zaid,zuid);
	}
	/**
	 * Same pattern for a user's allowed OAuth clients: Account, zaid, User, zuid,
	 * OAuthAllowedClients, then the optional allowed_client_zid.
	 */
	public static class OAuthAllowedClientsURI extends URI
	{
		OAuthAllowedClientsURI(Object zaid, Object zuid,Object allowed_client_zid)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"User",zuid,"OAuthAllowedClients", allowed_client_zid}));
		}		
		OAuthAllowedClientsURI(Object zaid, Object zuid)
		{
			super( "accounts" , combine('/', new Object[]{"Account",zaid,"User",zuid,"OAuthAllowedClients"}));
		}		
		OAuthAllowedClientsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthAllowedClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public 	 AccountsProto.Account.User.OAuthAllowedClients GET( ) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAllowedClients) super.GET();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.GETS();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] next( ) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.next();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] previous( ) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.previous();
		}		
		public OAuthAllowedClientsURI POST(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}	
		public OAuthAllowedClientsURI PUT(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}	
		public OAuthAllowedClientsURI POSTONPUT(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.OAuthAllowedClients POSTnGET(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException
		{
			return (AccountsProto.Account.User.OAuthAllowedClients) super.POSTnGET(m);
		}
		public OAuthAllowedClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAllowedClientsURIQueryString(this, queryStr));
		}
		public OAuthAllowedClientsURI setQueryString(QueryString qs)
		{
			// Rebinds a foreign query string to this URI by re-parsing its text.
			return setQueryString(qs.toString());
		}
		public OAuthAllowedClientsURI setQueryString(OAuthAllowedClientsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public OAuthAllowedClientsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthAllowedClientsURIQueryString(this));
			}
			return (OAuthAllowedClientsURIQueryString) super.getQueryString(); 
		}
		public OAuthAllowedClientsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext() , this.getSwitchedRemoteContext() , selfUrl);
			return new OAuthAllowedClientsURI(uri);
		}
		public class OAuthAllowedClientsURIQueryString extends QueryString
		{
			OAuthAllowedClientsURI uri=null;
			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			public OAuthAllowedClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public OAuthAllowedClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public OAuthAllowedClientsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments go to the constructor in the same order; app_id comes last.
	 */
	public static OIDCAttributeURI getOIDCAttributeURI(Object zaid, Object oidc_id,Object app_id)
	{
		return new OIDCAttributeURI(zaid,oidc_id,app_id);
	}
	public static OIDCAttributeURI getOIDCAttributeURI(Object zaid, Object oidc_id)
	{
		return new OIDCAttributeURI(zaid,oidc_id);
	}
}
