package com.zoho.accounts;

import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

/**
 * Groups typed URI builders for resources of the accounts service. Each nested class fixes a
 * resource path and narrows the return types of the generic URI methods.
 */
public class Accounts extends com.zoho.accounts.base.Accounts{

	public static class OAuthAccessGrantScopesURI extends com.zoho.resource.URI
{
	OAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid,Object scope_id )
	{
		// The path alternates a type name and its key, from Account down to one scope. The
		// three-argument form below stops at the collection name and so addresses every scope of
		// the grant.
		super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"OAuthAccessGrant",client_zid,"OAuthAccessGrantScopes",scope_id}));
	}

	OAuthAccessGrantScopesURI(Object zaid,Object zuid,Object client_zid)
	{
		super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"OAuthAccessGrant",client_zid,"OAuthAccessGrantScopes"}));
	}

	/**
	 * Copies the path, query string and representation from a URI returned by the base layer. The
	 * auth header is not copied, which is why POST, PUT and POSTONPUT set it again on the result.
	 */
	OAuthAccessGrantScopesURI(com.zoho.resource.URI uri)
	{
		super("accounts", uri.getUniqueResourceName());
		this.setQueryString(uri.getQueryString());
		this.setRepresentation(uri.getRepresentation());
	}
	
	@Override
	public OAuthAccessGrantScopesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	@Override
	public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes GET() throws ResourceException
	{
		// The cast throws ClassCastException if the base layer returns any other message type.
		return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes) super.GET();
	}
		
	@Override
	public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] GETS() throws ResourceException
	{
		// The same cast rule holds for the arrays returned by listing and by next and previous
		// paging.
		return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[]) super.GETS();
	}
	
	@Override
	public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] next() throws ResourceException
	{
		return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[]) super.next();
	}
	
	@Override
	public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[] previous() throws ResourceException
	{
		return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes[]) super.previous();
	}
	
	/**
	 * Returns the URI the base layer reports for the created resource, not this one.
	 */
	public OAuthAccessGrantScopesURI POST(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POST(m);
		return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public OAuthAccessGrantScopesURI PUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.PUT(m);
		return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
	}
 
	public OAuthAccessGrantScopesURI POSTONPUT(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POSTONPUT(m);
		return new OAuthAccessGrantScopesURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	/**
	 * Unlike POST, this returns the resource as read back rather than its URI.
	 */
	public AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes POSTnGET(AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes m) throws ResourceException
	{
		return (AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes) super.POSTnGET(m);
	}
	
	@Override
	public OAuthAccessGrantScopesURI setQueryString(String queryStr)
	{
		// The argument's static type selects the typed overload below, so this does not loop back
		// through the QueryString overload. The text is parsed into a query string bound to this
		// URI.
		return setQueryString(new OAuthAccessGrantScopesURIQueryString(this, queryStr));
	}

	@Override
	public OAuthAccessGrantScopesURI setQueryString(com.zoho.resource.QueryString qs)
	{
		// A generic QueryString is turned into text and parsed again, so a new typed object is
		// always stored. Later changes to qs do not reach this URI.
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
		// Created lazily so callers always get a typed query string to chain setLimit or
		// setCriteria on. The cast below relies on every setter in this class storing the typed
		// subclass.
		if(!hasQueryString())
		{
			this.setQueryString(new OAuthAccessGrantScopesURIQueryString(this)); 
		}
		return (OAuthAccessGrantScopesURIQueryString) super.getQueryString();
	}

	/**
	 * The URI built here carries no auth header from this instance.
	 */
	public OAuthAccessGrantScopesURI getInstance(String selfUrl)
	{
		com.zoho.resource.URI uri =  com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new OAuthAccessGrantScopesURI(uri);
	}
	
	public  class OAuthAccessGrantScopesURIQueryString  extends com.zoho.resource.QueryString
	{
		/**
		 * The owning URI that build() writes back into.
		 */
		OAuthAccessGrantScopesURI uri = null;

		public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri)
		{
			super(uri);
			this.uri = uri;
		}

   		public OAuthAccessGrantScopesURIQueryString(OAuthAccessGrantScopesURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}

		@Override
		public OAuthAccessGrantScopesURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		@Override
		public OAuthAccessGrantScopesURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		@Override
		public OAuthAccessGrantScopesURI build()
		{
			return uri.setQueryString(this);
		}
	}

}

	public static WhiteListedClientsURI getWhiteListedClientsURI(Object zaid,Object domain_name,Object client_zid )
	{
		return new WhiteListedClientsURI(zaid,domain_name,client_zid );
	}
	
	public static WhiteListedClientsURI getWhiteListedClientsURI(Object zaid,Object domain_name)
	{
		return new WhiteListedClientsURI(zaid,domain_name);
	}

	public static class WhiteListedClientsURI extends com.zoho.resource.URI
{
	WhiteListedClientsURI(Object zaid,Object domain_name,Object client_zid )
	{
		// Keyed by account, then auth domain name, then client. The two-argument form addresses
		// the whole list for the domain.
		super("accounts", combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"WhiteListedClients",client_zid}));
	}

	WhiteListedClientsURI(Object zaid,Object domain_name)
	{
		super("accounts", combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"WhiteListedClients"}));
	}

	WhiteListedClientsURI(com.zoho.resource.URI uri)
	{
		super("accounts", uri.getUniqueResourceName());
		this.setQueryString(uri.getQueryString());
		this.setRepresentation(uri.getRepresentation());
	}
	
	@Override
	public WhiteListedClientsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	@Override
	public AccountsProto.Account.AuthDomain.WhiteListedClients GET() throws ResourceException
	{
		return (AccountsProto.Account.AuthDomain.WhiteListedClients) super.GET();
	}
		
	@Override
	public AccountsProto.Account.AuthDomain.WhiteListedClients[] GETS() throws ResourceException
	{
		return (AccountsProto.Account.AuthDomain.WhiteListedClients[]) super.GETS();
	}
	
	@Override
	public AccountsProto.Account.AuthDomain.WhiteListedClients[] next() throws ResourceException
	{
		return (AccountsProto.Account.AuthDomain.WhiteListedClients[]) super.next();
	}
	
	@Override
	public AccountsProto.Account.AuthDomain.WhiteListedClients[] previous() throws ResourceException
	{
		return (AccountsProto.Account.AuthDomain.WhiteListedClients[]) super.previous();
	}
	
	public WhiteListedClientsURI POST(AccountsProto.Account.AuthDomain.WhiteListedClients m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POST(m);
		return new WhiteListedClientsURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public WhiteListedClientsURI PUT(AccountsProto.Account.AuthDomain.WhiteListedClients m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.PUT(m);
		return new WhiteListedClientsURI(uri).setAuthHeader(this.getAuthHeader());
	}
 
	public WhiteListedClientsURI POSTONPUT(AccountsProto.Account.AuthDomain.WhiteListedClients m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POSTONPUT(m);
		return new WhiteListedClientsURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public AccountsProto.Account.AuthDomain.WhiteListedClients POSTnGET(AccountsProto.Account.AuthDomain.WhiteListedClients m) throws ResourceException
	{
		return (AccountsProto.Account.AuthDomain.WhiteListedClients) super.POSTnGET(m);
	}
	
	@Override
	public WhiteListedClientsURI setQueryString(String queryStr)
	{
		// Uses the typed overload, so the string is parsed into a query string bound to this URI.
		return setQueryString(new WhiteListedClientsURIQueryString(this, queryStr));
	}

	@Override
	public WhiteListedClientsURI setQueryString(com.zoho.resource.QueryString qs)
	{
		// Flattens and parses again, so the stored query string is always a new typed object.
		return setQueryString(qs.toString());
	}
	
	public WhiteListedClientsURI setQueryString(WhiteListedClientsURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	@Override
	public WhiteListedClientsURIQueryString getQueryString()
	{
		// Created lazily so the cast below always finds the typed subclass.
		if(!hasQueryString())
		{
			this.setQueryString(new WhiteListedClientsURIQueryString(this)); 
		}
		return (WhiteListedClientsURIQueryString) super.getQueryString();
	}

	public WhiteListedClientsURI getInstance(String selfUrl)
	{
		com.zoho.resource.URI uri =  com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new WhiteListedClientsURI(uri);
	}
	
	public  class WhiteListedClientsURIQueryString  extends com.zoho.resource.QueryString
	{
		WhiteListedClientsURI uri = null;

		public WhiteListedClientsURIQueryString(WhiteListedClientsURI uri)
		{
			super(uri);
			this.uri = uri;
		}

   		public WhiteListedClientsURIQueryString(WhiteListedClientsURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}

		@Override
		public WhiteListedClientsURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		@Override
		public WhiteListedClientsURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		@Override
		public WhiteListedClientsURI build()
		{
			return uri.setQueryString(this);
		}
	}

}

	public static SAMLSpAppLogoURI getSAMLSpAppLogoURI(Object zaid,Object zaaid,Object app_id )
	{
		return new SAMLSpAppLogoURI(zaid,zaaid,app_id );
	}
	
	/**
	 * The int argument is ignored; it only selects this private overload.
	 */
	private static SAMLSpAppLogoURI getSAMLSpAppLogoURI(int dummy){
		return new SAMLSpAppLogoURI(dummy);
	}

	public static class SAMLSpAppLogoURI extends com.zoho.resource.URI
{
	SAMLSpAppLogoURI(Object zaid,Object zaaid,Object app_id )
	{
		// The path ends at SAMLSpAppLogo with no key of its own, so the logo is addressed only
		// through its app.
		super("accounts", combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpAppLogo"}));
	}

	private SAMLSpAppLogoURI(int dummy)
	{
		super("accounts", null);
	}

	SAMLSpAppLogoURI(com.zoho.resource.URI uri)
	{
		super("accounts", uri.getUniqueResourceName());
		this.setQueryString(uri.getQueryString());
		this.setRepresentation(uri.getRepresentation());
	}
	
	@Override
	public SAMLSpAppLogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	@Override
	public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo GET() throws ResourceException
	{
		return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo) super.GET();
	}
		
	@Override
	public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] GETS() throws ResourceException
	{
		return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[]) super.GETS();
	}
	
	@Override
	public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] next() throws ResourceException
	{
		return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[]) super.next();
	}
	
	@Override
	public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[] previous() throws ResourceException
	{
		return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo[]) super.previous();
	}
	
	public SAMLSpAppLogoURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POST(m);
		return new SAMLSpAppLogoURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public SAMLSpAppLogoURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.PUT(m);
		return new SAMLSpAppLogoURI(uri).setAuthHeader(this.getAuthHeader());
	}
 
	public SAMLSpAppLogoURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POSTONPUT(m);
		return new SAMLSpAppLogoURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo m) throws ResourceException
	{
		return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo) super.POSTnGET(m);
	}
	
	@Override
	public SAMLSpAppLogoURI setQueryString(String queryStr)
	{
		// Uses the typed overload, so the string is parsed into a query string bound to this URI.
		return setQueryString(new SAMLSpAppLogoURIQueryString(this, queryStr));
	}

	@Override
	public SAMLSpAppLogoURI setQueryString(com.zoho.resource.QueryString qs)
	{
		// Flattens and parses again, so the stored query string is always a new typed object.
		return setQueryString(qs.toString());
	}
	
	public SAMLSpAppLogoURI setQueryString(SAMLSpAppLogoURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	@Override
	public SAMLSpAppLogoURIQueryString getQueryString()
	{
		// Created lazily so the cast below always finds the typed subclass.
		if(!hasQueryString())
		{
			this.setQueryString(new SAMLSpAppLogoURIQueryString(this)); 
		}
		return (SAMLSpAppLogoURIQueryString) super.getQueryString();
	}

	public SAMLSpAppLogoURI getInstance(String selfUrl)
	{
		com.zoho.resource.URI uri =  com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new SAMLSpAppLogoURI(uri);
	}
	
	public  class SAMLSpAppLogoURIQueryString  extends com.zoho.resource.QueryString
	{
		SAMLSpAppLogoURI uri = null;

		public SAMLSpAppLogoURIQueryString(SAMLSpAppLogoURI uri)
		{
			super(uri);
			this.uri = uri;
		}

   		public SAMLSpAppLogoURIQueryString(SAMLSpAppLogoURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}

		@Override
		public SAMLSpAppLogoURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		@Override
		public SAMLSpAppLogoURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		@Override
		public SAMLSpAppLogoURI build()
		{
			return uri.setQueryString(this);
		}
	}

}

	public static GroupLogoURI getGroupLogoURI(Object zaid,Object zgid )
	{
		return new GroupLogoURI(zaid,zgid );
	}
	
	/**
	 * The int argument is ignored; it only selects this private overload.
	 */
	private static GroupLogoURI getGroupLogoURI(int dummy){
		return new GroupLogoURI(dummy);
	}

	public static class GroupLogoURI extends com.zoho.resource.URI
{
	GroupLogoURI(Object zaid,Object zgid )
	{
		// Like the SAML app logo, the group logo has no key of its own and is addressed through
		// its group.
		super("accounts", combine('/',new Object[]{"Account",zaid,"Group",zgid,"GroupLogo"}));
	}

	private GroupLogoURI(int dummy)
	{
		super("accounts", null);
	}

	GroupLogoURI(com.zoho.resource.URI uri)
	{
		super("accounts", uri.getUniqueResourceName());
		this.setQueryString(uri.getQueryString());
		this.setRepresentation(uri.getRepresentation());
	}
	
	@Override
	public GroupLogoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	@Override
	public AccountsProto.Account.Group.GroupLogo GET() throws ResourceException
	{
		return (AccountsProto.Account.Group.GroupLogo) super.GET();
	}
		
	@Override
	public AccountsProto.Account.Group.GroupLogo[] GETS() throws ResourceException
	{
		return (AccountsProto.Account.Group.GroupLogo[]) super.GETS();
	}
	
	@Override
	public AccountsProto.Account.Group.GroupLogo[] next() throws ResourceException
	{
		return (AccountsProto.Account.Group.GroupLogo[]) super.next();
	}
	
	@Override
	public AccountsProto.Account.Group.GroupLogo[] previous() throws ResourceException
	{
		return (AccountsProto.Account.Group.GroupLogo[]) super.previous();
	}
	
	public GroupLogoURI POST(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POST(m);
		return new GroupLogoURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public GroupLogoURI PUT(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.PUT(m);
		return new GroupLogoURI(uri).setAuthHeader(this.getAuthHeader());
	}
 
	public GroupLogoURI POSTONPUT(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
	{
		com.zoho.resource.URI uri =  super.POSTONPUT(m);
		return new GroupLogoURI(uri).setAuthHeader(this.getAuthHeader());
	}
	
	public AccountsProto.Account.Group.GroupLogo POSTnGET(AccountsProto.Account.Group.GroupLogo m) throws ResourceException
	{
		return (AccountsProto.Account.Group.GroupLogo) super.POSTnGET(m);
	}
	
	@Override
	public GroupLogoURI setQueryString(String queryStr)
	{
		// Uses the typed overload, so the string is parsed into a query string bound to this URI.
		return setQueryString(new GroupLogoURIQueryString(this, queryStr));
	}

	@Override
	public GroupLogoURI setQueryString(com.zoho.resource.QueryString qs)
	{
		// Flattens and parses again, so the stored query string is always a new typed object.
		return setQueryString(qs.toString());
	}
	
	public GroupLogoURI setQueryString(GroupLogoURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	@Override
	public GroupLogoURIQueryString getQueryString()
	{
		// Created lazily so the cast below always finds the typed subclass.
		if(!hasQueryString())
		{
			this.setQueryString(new GroupLogoURIQueryString(this)); 
		}
		return (GroupLogoURIQueryString) super.getQueryString();
	}

	public GroupLogoURI getInstance(String selfUrl)
	{
		com.zoho.resource.URI uri =  com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new GroupLogoURI(uri);
	}
	
	public  class GroupLogoURIQueryString  extends com.zoho.resource.QueryString
	{
		GroupLogoURI uri = null;

		public GroupLogoURIQueryString(GroupLogoURI uri)
		{
			super(uri);
			this.uri = uri;
		}

   		public GroupLogoURIQueryString(GroupLogoURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}

		@Override
		public GroupLogoURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		@Override
		public GroupLogoURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		@Override
		public GroupLogoURI build()
		{
			return uri.setQueryString(this);
		}
	}

}

	public static AccountDeviceURI getAccountDeviceURI(Object zaid,Object device_id )
	{
		return new AccountDeviceURI(zaid,device_id );
	}
	
	public static AccountDeviceURI getAccountDeviceURI(Object zaid)
	{
		return new AccountDeviceURI(zaid);
	}

}
