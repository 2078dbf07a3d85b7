package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources nested under ServiceOrgType in the "accounts" service. Each
 * keyed resource has a URI class plus static factories, and every result is cast to its
 * AccountsInternalProto type.
 */
public class AccountsInternal extends Accounts
{


	public static class ServiceOrgInvitationURI extends URI
	{
		ServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type, Object email_id)
		{
			// The array alternates fixed resource names with keys, joined by '/'. For example,
			// org_type "t", zsoid 7, sub_org_type "s" and email_id "e" give
			// ServiceOrgType/t/ServiceOrg/7/ServiceOrgSubService/s/ServiceOrgInvitation/e.
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgInvitation", email_id}));
		}
		ServiceOrgInvitationURI(Object org_type, Object zsoid, Object sub_org_type)
		{
			// Same path without the trailing email_id, so it ends at ServiceOrgInvitation.
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgInvitation"}));
		}
		/**
		 * Wraps a base URI returned by the framework. It keeps the resource name, query string and
		 * representation, but not the auth header.
		 */
		ServiceOrgInvitationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the setQueryString(QueryString) overload. That overload re-parses the
			// text, so the copied query string is bound to this new URI rather than the source
			// one.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());		
		}
		public ServiceOrgInvitationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * These casts assume the base call returned this resource's proto type. Any other type
		 * fails with ClassCastException.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation GET() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation)super.GET(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] GETS() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[])super.GETS(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] next() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[])super.next(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[] previous() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation[])super.previous(); }
		public ServiceOrgInvitationURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The base URI has none of this URI's auth header, so it is copied onto the wrapper to
			// keep follow-up calls authenticated.
			return new ServiceOrgInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgInvitationURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgInvitationURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgInvitationURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the resulting message instead of a URI.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation m) throws ResourceException{ return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation)super.POSTnGET(m);}

		/**
		 * Every query string stored by these setters passes through here, so it is always the
		 * typed class bound to this URI. The cast in getQueryString depends on that.
		 */
		public ServiceOrgInvitationURI setQueryString(String queryStr) { return setQueryString(new ServiceOrgInvitationURIQueryString(this, queryStr)); }
		/**
		 * Turning the query string into text and back rebinds one built for another URI.
		 */
		public ServiceOrgInvitationURI setQueryString(QueryString qs) { return setQueryString(qs.toString()); }

		public ServiceOrgInvitationURI setQueryString(ServiceOrgInvitationURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this; 
		}
		public ServiceOrgInvitationURIQueryString getQueryString()
		{
			// Created on first access, so setLimit or setCriteria can be chained and closed with
			// build() even when no query was set.
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgInvitationURIQueryString(this));
			}	
			return (ServiceOrgInvitationURIQueryString)super.getQueryString();
		}	
		public ServiceOrgInvitationURI getInstance(String selfUrl)
		{
			// The new URI gets this URI's REST and remote contexts but no auth header; set one
			// with setAuthHeader if needed.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgInvitationURI(uri);
		}

		/**
		 * A non-static inner class, so each instance belongs to an enclosing URI. The uri field is
		 * the one build() writes back to.
		 */
		public class ServiceOrgInvitationURIQueryString extends QueryString 
		{
			ServiceOrgInvitationURI uri = null;
			public ServiceOrgInvitationURIQueryString(ServiceOrgInvitationURI uri)
			{
				super(uri);
				this.uri = uri;    
			}
			public ServiceOrgInvitationURIQueryString(ServiceOrgInvitationURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;    
			}
			//Overriden for the sake of method navigation using build()
			@Override
			public ServiceOrgInvitationURIQueryString setLimit(int startIndex, int noOfResults) { super.setLimit(startIndex, noOfResults); return this; }
			@Override
			public ServiceOrgInvitationURIQueryString setCriteria(Criteria criteria) { super.setCriteria(criteria); return this; }
			/**
			 * Ends a chain by storing this query string on uri and returning that uri.
			 */
			@Override
			public ServiceOrgInvitationURI build() { return this.uri.setQueryString(this); }
		}

	}


	/**
	 * Four keys address one member by zuid. The three-key overload ends at ServiceOrgMember.
	 */
	public static ServiceOrgMemberURI getServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid)
	{
		return new ServiceOrgMemberURI(org_type, zsoid, sub_org_type, zuid);
	}
	public static ServiceOrgMemberURI getServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type)
	{
		return new ServiceOrgMemberURI(org_type, zsoid, sub_org_type);
	}

	/**
	 * Same shape as ServiceOrgInvitationURI, keyed by zuid instead of email_id.
	 */
	public static class ServiceOrgMemberURI extends URI
	{
		ServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember", zuid}));
		}
		ServiceOrgMemberURI(Object org_type, Object zsoid, Object sub_org_type)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember"}));
		}
		/**
		 * Keeps name, query string and representation but not the auth header, which POST, PUT and
		 * POSTONPUT reattach.
		 */
		ServiceOrgMemberURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload so the query is rebound to this URI.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());		
		}
		public ServiceOrgMemberURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember GET() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)super.GET(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] GETS() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])super.GETS(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] next() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])super.next(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] previous() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[])super.previous(); }
		public ServiceOrgMemberURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ServiceOrgMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgMemberURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgMemberURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgMemberURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember m) throws ResourceException{ return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember)super.POSTnGET(m);}

		public ServiceOrgMemberURI setQueryString(String queryStr) { return setQueryString(new ServiceOrgMemberURIQueryString(this, queryStr)); }
		public ServiceOrgMemberURI setQueryString(QueryString qs) { return setQueryString(qs.toString()); }

		public ServiceOrgMemberURI setQueryString(ServiceOrgMemberURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this; 
		}
		public ServiceOrgMemberURIQueryString getQueryString()
		{
			// Lazily creates a typed query string; the cast below holds because the setters only
			// store ServiceOrgMemberURIQueryString.
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgMemberURIQueryString(this));
			}	
			return (ServiceOrgMemberURIQueryString)super.getQueryString();
		}	
		public ServiceOrgMemberURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgMemberURI(uri);
		}

		public class ServiceOrgMemberURIQueryString extends QueryString 
		{
			ServiceOrgMemberURI uri = null;
			public ServiceOrgMemberURIQueryString(ServiceOrgMemberURI uri)
			{
				super(uri);
				this.uri = uri;    
			}
			public ServiceOrgMemberURIQueryString(ServiceOrgMemberURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;    
			}
			//Overriden for the sake of method navigation using build()
			@Override
			public ServiceOrgMemberURIQueryString setLimit(int startIndex, int noOfResults) { super.setLimit(startIndex, noOfResults); return this; }
			@Override
			public ServiceOrgMemberURIQueryString setCriteria(Criteria criteria) { super.setCriteria(criteria); return this; }
			@Override
			public ServiceOrgMemberURI build() { return this.uri.setQueryString(this); }
		}

	}


	/**
	 * AppServiceDomain sits directly under ServiceOrg, so there is no sub_org_type key. The
	 * two-key overload ends at AppServiceDomain.
	 */
	public static AppServiceDomainURI getAppServiceDomainURI(Object org_type, Object zsoid, Object domain)
	{
		return new AppServiceDomainURI(org_type, zsoid, domain);
	}
	public static AppServiceDomainURI getAppServiceDomainURI(Object org_type, Object zsoid)
	{
		return new AppServiceDomainURI(org_type, zsoid);
	}

	/**
	 * Same pattern as ServiceOrgMemberURI, with the path
	 * ServiceOrgType/{org_type}/ServiceOrg/{zsoid}/AppServiceDomain/{domain}.
	 */
	public static class AppServiceDomainURI extends URI
	{
		AppServiceDomainURI(Object org_type, Object zsoid, Object domain)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "AppServiceDomain", domain}));
		}
		AppServiceDomainURI(Object org_type, Object zsoid)
		{
			super("accounts", combine('/', new Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "AppServiceDomain"}));
		}
		AppServiceDomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Rebinds the copied query string to this URI through the QueryString overload.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());		
		}
		public AppServiceDomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain GET() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain)super.GET(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[] GETS() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[])super.GETS(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[] next() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[])super.next(); }
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[] previous() throws ResourceException { return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain[])super.previous(); }
		public AppServiceDomainURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Reattaches the auth header, which the base URI does not carry.
			return new AppServiceDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppServiceDomainURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppServiceDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppServiceDomainURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppServiceDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain m) throws ResourceException{ return (AccountsInternalProto.ServiceOrgType.ServiceOrg.AppServiceDomain)super.POSTnGET(m);}

		public AppServiceDomainURI setQueryString(String queryStr) { return setQueryString(new AppServiceDomainURIQueryString(this, queryStr)); }
		public AppServiceDomainURI setQueryString(QueryString qs) { return setQueryString(qs.toString()); }

		public AppServiceDomainURI setQueryString(AppServiceDomainURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this; 
		}
		public AppServiceDomainURIQueryString getQueryString()
		{
			if(!this.hasQueryString())
			{
				this.setQueryString(new AppServiceDomainURIQueryString(this));
			}	
			return (AppServiceDomainURIQueryString)super.getQueryString();
		}	
		public AppServiceDomainURI getInstance(String selfUrl)
		{
			// The result has no auth header from this URI.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new AppServiceDomainURI(uri);
		}

		public class AppServiceDomainURIQueryString extends QueryString 
		{
			AppServiceDomainURI uri = null;
			public AppServiceDomainURIQueryString(AppServiceDomainURI uri)
			{
				super(uri);
				this.uri = uri;    
			}
			public AppServiceDomainURIQueryString(AppServiceDomainURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;    
			}
			//Overriden for the sake of method navigation using build()
			@Override
			public AppServiceDomainURIQueryString setLimit(int startIndex, int noOfResults) { super.setLimit(startIndex, noOfResults); return this; }
			@Override
			public AppServiceDomainURIQueryString setCriteria(Criteria criteria) { super.setCriteria(criteria); return this; }
			@Override
			public AppServiceDomainURI build() { return this.uri.setQueryString(this); }
		}

	}


	/**
	 * Keys are passed through in order. The five-key form includes zarid; the four-key form stops
	 * after zuid.
	 */
	public static ServiceOrgMemberRoleURI getServiceOrgMemberRoleURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid, Object zarid)
	{
		return new ServiceOrgMemberRoleURI(org_type, zsoid, sub_org_type, zuid, zarid);
	}
	public static ServiceOrgMemberRoleURI getServiceOrgMemberRoleURI(Object org_type, Object zsoid, Object sub_org_type, Object zuid)
	{
		return new ServiceOrgMemberRoleURI(org_type, zsoid, sub_org_type, zuid);
	}

}
