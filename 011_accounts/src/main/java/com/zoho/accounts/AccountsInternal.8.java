package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources of the "accounts" service under ServiceOrgType. Each nested URI
 * class narrows the base URI calls to one resource type, so callers get typed results without
 * casting.
 */
@SuppressWarnings({"unchecked","rawtypes","unused"})
public class AccountsInternal extends Accounts
{	

	// Addresses one domain. For org_type A and domain B, the resource name is built from the
	// segments ServiceOrgType, A, ServiceOrgDomain and B, combined on '/'.
	public static ServiceOrgDomainURI getServiceOrgDomainURI(java.lang.Object org_type, java.lang.Object domain)
	{
		return new ServiceOrgDomainURI(org_type, domain);
	}

	// Without a domain, the path ends at the ServiceOrgDomain collection, which is the form to use
	// with GETS.
	public static ServiceOrgDomainURI getServiceOrgDomainURI(java.lang.Object org_type)
	{
		return new ServiceOrgDomainURI(org_type);
	}

	public static class ServiceOrgDomainURI extends URI 
	{

		ServiceOrgDomainURI(java.lang.Object org_type, java.lang.Object domain)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgDomain", domain}));
		}

		ServiceOrgDomainURI(java.lang.Object org_type)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgDomain"}));
		}


		/**
		 * Wraps a base URI as this type, keeping its resource name, query string and
		 * representation. The auth header is not copied, so callers that need it must set it
		 * again, as POST, PUT and POSTONPUT do.
		 */
		ServiceOrgDomainURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the text into this
			// class's own query-string type. Without that, getQueryString's cast could fail.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgDomainURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain GET()throws ResourceException
		{
			// Throws ClassCastException if the base call returns any other type. A null result
			// passes through as null.
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) super.GET();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain[]) super.previous();
		}

		public ServiceOrgDomainURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			URI uri = super.POST(m);
			// The base call returns a plain URI. Wrapping it keeps the typed API, and copying the
			// auth header lets chained calls use the same credentials.
			return new ServiceOrgDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgDomainURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgDomainURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resulting entity rather than a URI.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrgDomain POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgDomain) super.POSTnGET(m);
		}


		@Override
		public ServiceOrgDomainURI setQueryString(String queryStr)
		{
			// Binds the parsed query string to this URI, so its build() returns this same
			// instance.
			return this.setQueryString(new ServiceOrgDomainURIQueryString(this, queryStr));
		}

		public ServiceOrgDomainURI setQueryString(QueryString qs)
		{
			// Goes through the text form, so a query string built for another URI is re-created
			// here, bound to this one.
			return this.setQueryString(qs.toString());
		}

		public ServiceOrgDomainURI setQueryString(ServiceOrgDomainURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgDomainURIQueryString getQueryString()
		{
			// Creates an empty typed query string on first use. Callers can then chain setLimit or
			// setCriteria without a null check, and the cast below always holds.
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgDomainURIQueryString(this));
			}
			return (ServiceOrgDomainURIQueryString) super.getQueryString();
		}

		/**
		 * Uses this URI's REST and switched remote contexts to resolve selfUrl. The wrapper built
		 * here does not get this URI's auth header.
		 */
		public ServiceOrgDomainURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgDomainURI(uri);
		}

	
		/**
		 * Non-static inner class holding the URI it edits. The setter overrides only narrow the
		 * return type so chains keep the subtype.
		 */
		public class ServiceOrgDomainURIQueryString extends QueryString
		{
			ServiceOrgDomainURI uri = null;
			public ServiceOrgDomainURIQueryString(ServiceOrgDomainURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgDomainURIQueryString(ServiceOrgDomainURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			@Override
			public ServiceOrgDomainURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgDomainURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string to its URI and returns that URI, ending a fluent chain.
			 */
			@Override
			public ServiceOrgDomainURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}

	// Addresses the preference of one org. For org_type A and zsoid Z, the segments are
	// ServiceOrgType, A, ServiceOrg, Z and ServiceOrgPreference.
	public static ServiceOrgPreferenceURI getServiceOrgPreferenceURI(java.lang.Object org_type, java.lang.Object zsoid)
	{
		return new ServiceOrgPreferenceURI(org_type, zsoid);
	}

	// Private factory and the only caller of the private constructor below.
	private static ServiceOrgPreferenceURI getServiceOrgPreferenceURI(int dummy)
	{
		return new ServiceOrgPreferenceURI(dummy);
	}

	public static class ServiceOrgPreferenceURI extends URI 
	{

		ServiceOrgPreferenceURI(java.lang.Object org_type, java.lang.Object zsoid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgPreference"}));
		}
		/**
		 * Builds a URI with a null resource name. It is reachable only through the private factory
		 * above.
		 */
		private ServiceOrgPreferenceURI(int dummy)
		{
			super("accounts",null);
		}

		/**
		 * Wraps a base URI, keeping its name, query string and representation but not its auth
		 * header.
		 */
		ServiceOrgPreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the overload that re-parses into
			// ServiceOrgPreferenceURIQueryString.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgPreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference) super.GET();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference[]) super.previous();
		}

		public ServiceOrgPreferenceURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-wraps the returned URI and carries over this URI's auth header.
			return new ServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgPreferenceURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgPreferenceURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference) super.POSTnGET(m);
		}


		@Override
		public ServiceOrgPreferenceURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgPreferenceURIQueryString(this, queryStr));
		}

		public ServiceOrgPreferenceURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public ServiceOrgPreferenceURI setQueryString(ServiceOrgPreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgPreferenceURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string, so the cast below always holds.
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgPreferenceURIQueryString(this));
			}
			return (ServiceOrgPreferenceURIQueryString) super.getQueryString();
		}

		public ServiceOrgPreferenceURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgPreferenceURI(uri);
		}

	
		/**
		 * Inner query string bound to one ServiceOrgPreferenceURI. build() sets it on that URI and
		 * returns the URI.
		 */
		public class ServiceOrgPreferenceURIQueryString extends QueryString
		{
			ServiceOrgPreferenceURI uri = null;
			public ServiceOrgPreferenceURIQueryString(ServiceOrgPreferenceURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgPreferenceURIQueryString(ServiceOrgPreferenceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			@Override
			public ServiceOrgPreferenceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgPreferenceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgPreferenceURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}

	// Addresses one temp-access entry. For org_type A and zsoid Z, the segments are
	// ServiceOrgType, A, ServiceOrgTempAccess and Z.
	public static ServiceOrgTempAccessURI getServiceOrgTempAccessURI(java.lang.Object org_type, java.lang.Object zsoid)
	{
		return new ServiceOrgTempAccessURI(org_type, zsoid);
	}

	// Without zsoid, the path ends at the ServiceOrgTempAccess collection.
	public static ServiceOrgTempAccessURI getServiceOrgTempAccessURI(java.lang.Object org_type)
	{
		return new ServiceOrgTempAccessURI(org_type);
	}

	public static class ServiceOrgTempAccessURI extends URI 
	{

		ServiceOrgTempAccessURI(java.lang.Object org_type, java.lang.Object zsoid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgTempAccess", zsoid}));
		}

		ServiceOrgTempAccessURI(java.lang.Object org_type)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrgTempAccess"}));
		}


		/**
		 * Wraps a base URI, keeping its name, query string and representation but not its auth
		 * header.
		 */
		ServiceOrgTempAccessURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgTempAccessURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) super.GET();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess[]) super.previous();
		}

		public ServiceOrgTempAccessURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-wraps the returned URI and carries over this URI's auth header.
			return new ServiceOrgTempAccessURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgTempAccessURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgTempAccessURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgTempAccessURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgTempAccessURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess) super.POSTnGET(m);
		}


		@Override
		public ServiceOrgTempAccessURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgTempAccessURIQueryString(this, queryStr));
		}

		public ServiceOrgTempAccessURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public ServiceOrgTempAccessURI setQueryString(ServiceOrgTempAccessURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgTempAccessURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string, so the cast below always holds.
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgTempAccessURIQueryString(this));
			}
			return (ServiceOrgTempAccessURIQueryString) super.getQueryString();
		}

		public ServiceOrgTempAccessURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgTempAccessURI(uri);
		}

	
		/**
		 * Inner query string bound to one ServiceOrgTempAccessURI. build() sets it on that URI and
		 * returns the URI.
		 */
		public class ServiceOrgTempAccessURIQueryString extends QueryString
		{
			ServiceOrgTempAccessURI uri = null;
			public ServiceOrgTempAccessURIQueryString(ServiceOrgTempAccessURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgTempAccessURIQueryString(ServiceOrgTempAccessURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			@Override
			public ServiceOrgTempAccessURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgTempAccessURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgTempAccessURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}


	// Constructors are package-private, so code outside com.zoho.accounts cannot build this URI
	// directly. The path nests five levels: type, org, sub-service, member and role.
	public static class ServiceOrgMemberRoleURI extends URI 
	{

		/**
		 * For org_type A, zsoid Z, sub_org_type S, zuid U and zarid R, the segments are
		 * ServiceOrgType/A/ServiceOrg/Z/ServiceOrgSubService/S/ServiceOrgMember/U/ServiceOrgMemberRole/R.
		 */
		ServiceOrgMemberRoleURI(java.lang.Object org_type, java.lang.Object zsoid, java.lang.Object sub_org_type, java.lang.Object zuid, java.lang.Object zarid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember", zuid, "ServiceOrgMemberRole", zarid}));
		}

		/**
		 * Without zarid, the path ends at the member's ServiceOrgMemberRole collection.
		 */
		ServiceOrgMemberRoleURI(java.lang.Object org_type, java.lang.Object zsoid, java.lang.Object sub_org_type, java.lang.Object zuid)
		{
			super("accounts", combine('/', new java.lang.Object[]{"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type, "ServiceOrgMember", zuid, "ServiceOrgMemberRole"}));
		}


		/**
		 * Wraps a base URI, keeping its name, query string and representation but not its auth
		 * header.
		 */
		ServiceOrgMemberRoleURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgMemberRoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole GET()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole) super.GET();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] GETS()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[]) super.GETS();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] next()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[]) super.next();
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[] previous()throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole[]) super.previous();
		}

		public ServiceOrgMemberRoleURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			URI uri = super.POST(m);
			// Re-wraps the returned URI and carries over this URI's auth header.
			return new ServiceOrgMemberRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgMemberRoleURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ServiceOrgMemberRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgMemberRoleURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgMemberRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole m)throws ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole) super.POSTnGET(m);
		}


		@Override
		public ServiceOrgMemberRoleURI setQueryString(String queryStr)
		{
			return this.setQueryString(new ServiceOrgMemberRoleURIQueryString(this, queryStr));
		}

		public ServiceOrgMemberRoleURI setQueryString(QueryString qs)
		{
			return this.setQueryString(qs.toString());
		}

		public ServiceOrgMemberRoleURI setQueryString(ServiceOrgMemberRoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgMemberRoleURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string, so the cast below always holds.
			if(!this.hasQueryString())
			{
				this.setQueryString(new ServiceOrgMemberRoleURIQueryString(this));
			}
			return (ServiceOrgMemberRoleURIQueryString) super.getQueryString();
		}

		public ServiceOrgMemberRoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgMemberRoleURI(uri);
		}

	
		/**
		 * Inner query string bound to one ServiceOrgMemberRoleURI. build() sets it on that URI and
		 * returns the URI.
		 */
		public class ServiceOrgMemberRoleURIQueryString extends QueryString
		{
			ServiceOrgMemberRoleURI uri = null;
			public ServiceOrgMemberRoleURIQueryString(ServiceOrgMemberRoleURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgMemberRoleURIQueryString(ServiceOrgMemberRoleURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}

			@Override
			public ServiceOrgMemberRoleURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgMemberRoleURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgMemberRoleURI build()
			{
				return uri.setQueryString(this);
			}


		}
	}

}
