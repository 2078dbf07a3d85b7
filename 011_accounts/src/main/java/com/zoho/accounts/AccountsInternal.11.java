package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;

/**
 * Static factories here build typed URIs for resources of the "accounts" service. Each factory
 * passes its keys straight through in path order.
 */
public class AccountsInternal extends Accounts
{
	public static ServiceOrgConsumerURI getServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type,Object zid)
	{
		return new ServiceOrgConsumerURI(org_type,zsoid,sub_org_type,zid);
	}

	public static ServiceOrgConsumerURI getServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type)
	{
		return new ServiceOrgConsumerURI(org_type,zsoid,sub_org_type);
	}

	public static class ServiceOrgConsumerURI extends com.zoho.resource.URI
	{
		ServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type,Object zid)
		{
			// Fixed resource names alternate with the caller's keys, in the order ServiceOrgType,
			// org_type, ServiceOrg, zsoid, ServiceOrgSubService, sub_org_type, ServiceOrgConsumer,
			// zid, joined with '/'.
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConsumer",zid}));
		}

		ServiceOrgConsumerURI(Object org_type,Object zsoid,Object sub_org_type)
		{
			// This is the same path with no zid, so it stops at the ServiceOrgConsumer name.
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgConsumer"}));
		}

		ServiceOrgConsumerURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, so the copied query is re-parsed and bound
			// to this new URI instead of the old one.
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgConsumerURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer GET()throws com.zoho.resource.ResourceException
		{
			// The base result is cast to the consumer message type. A response of any other type
			// throws ClassCastException here.
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer)super.GET();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[] GETS()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[])super.GETS();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[] next()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[])super.next();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[] previous()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer[])super.previous();
		}

		public ServiceOrgConsumerURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The copy constructor carries over only the resource name, query string and
			// representation. The auth header is set here so follow-up calls on the returned URI
			// still send it.
			return new ServiceOrgConsumerURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgConsumerURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new ServiceOrgConsumerURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgConsumerURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new ServiceOrgConsumerURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the message itself, not a URI for it.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer m)	throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConsumer)super.POSTnGET(m);
		}

		@Override
		public ServiceOrgConsumerURI setQueryString(String queryStr)
		{
			return setQueryString(new ServiceOrgConsumerURIQueryString(this, queryStr));
		}

		@Override
		public ServiceOrgConsumerURI setQueryString(com.zoho.resource.QueryString qs)
		{
			// A plain QueryString is turned into its text and parsed again, so the stored one is
			// always the typed subclass tied to this URI. That is what keeps the cast in
			// getQueryString from failing.
			return setQueryString(qs.toString());
		}

		public ServiceOrgConsumerURI setQueryString(ServiceOrgConsumerURI.ServiceOrgConsumerURIQueryString qs)
		{
			// This must call super: the base setter stores the object as is, while this class's
			// QueryString override would turn it back into a string and rebuild it, looping
			// forever.
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgConsumerURI.ServiceOrgConsumerURIQueryString getQueryString()
		{
			// A missing query string is created empty here, so callers can always chain, e.g.
			// getQueryString().setLimit(0, 50).build(), without a null check.
			if(hasQueryString() == false)
			{
				this.setQueryString(new ServiceOrgConsumerURIQueryString(this));
			}
			// This cast relies on every setter path storing a ServiceOrgConsumerURIQueryString.
			return (ServiceOrgConsumerURI.ServiceOrgConsumerURIQueryString)super.getQueryString();
		}

		public ServiceOrgConsumerURI getInstance(String selfUrl)
		{
			// The new URI is resolved with this URI's REST and remote contexts. This step does not
			// copy this URI's auth header.
			com.zoho.resource.URI _uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgConsumerURI(_uri);
		}

		/**
		 * This is an inner, non-static class, so each instance belongs to one URI. Its setters
		 * return this type so a chain can end in build().
		 */
		public class ServiceOrgConsumerURIQueryString extends com.zoho.resource.QueryString
		{
			ServiceOrgConsumerURI uri = null;

			public ServiceOrgConsumerURIQueryString(ServiceOrgConsumerURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ServiceOrgConsumerURIQueryString(ServiceOrgConsumerURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ServiceOrgConsumerURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgConsumerURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgConsumerURI build()
			{
				// Attaches this query to its owning URI and returns that URI, so a chain ends back
				// at the resource.
				return uri.setQueryString(this);
			}
		}
	}

	public static ServiceOrgFinancialSettingsURI getServiceOrgFinancialSettingsURI(Object org_type,Object zsoid)
	{
		return new ServiceOrgFinancialSettingsURI(org_type,zsoid);
	}

	private static ServiceOrgFinancialSettingsURI getServiceOrgFinancialSettingsURI(int dummy)
	{
		return new ServiceOrgFinancialSettingsURI(dummy);
	}

	public static class ServiceOrgFinancialSettingsURI extends com.zoho.resource.URI
	{
		ServiceOrgFinancialSettingsURI(Object org_type,Object zsoid)
		{
			// The path is ServiceOrgType, org_type, ServiceOrg, zsoid,
			// ServiceOrgFinancialSettings, with no trailing key.
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgFinancialSettings"}));
		}

		private ServiceOrgFinancialSettingsURI(int dummy)
		{
			// The int only selects this overload and its value is ignored. The resource name is
			// null, so no path is set by this constructor.
			super("accounts",null);
		}

		ServiceOrgFinancialSettingsURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgFinancialSettingsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings GET()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings)super.GET();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[] GETS()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[])super.GETS();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[] next()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[])super.next();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[] previous()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings[])super.previous();
		}

		public ServiceOrgFinancialSettingsURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The auth header is copied for the same reason as in ServiceOrgConsumerURI.POST.
			return new ServiceOrgFinancialSettingsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgFinancialSettingsURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new ServiceOrgFinancialSettingsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgFinancialSettingsURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new ServiceOrgFinancialSettingsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings m)	throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings)super.POSTnGET(m);
		}

		@Override
		public ServiceOrgFinancialSettingsURI setQueryString(String queryStr)
		{
			return setQueryString(new ServiceOrgFinancialSettingsURIQueryString(this, queryStr));
		}

		@Override
		public ServiceOrgFinancialSettingsURI setQueryString(com.zoho.resource.QueryString qs)
		{
			// As with the consumer URI, the query is re-parsed into the typed subclass.
			return setQueryString(qs.toString());
		}

		public ServiceOrgFinancialSettingsURI setQueryString(ServiceOrgFinancialSettingsURI.ServiceOrgFinancialSettingsURIQueryString qs)
		{
			// This must stay a super call to avoid recursing through the QueryString override.
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgFinancialSettingsURI.ServiceOrgFinancialSettingsURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access, so the cast below holds.
			if(hasQueryString() == false)
			{
				this.setQueryString(new ServiceOrgFinancialSettingsURIQueryString(this));
			}
			return (ServiceOrgFinancialSettingsURI.ServiceOrgFinancialSettingsURIQueryString)super.getQueryString();
		}

		public ServiceOrgFinancialSettingsURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI _uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgFinancialSettingsURI(_uri);
		}

		public class ServiceOrgFinancialSettingsURIQueryString extends com.zoho.resource.QueryString
		{
			ServiceOrgFinancialSettingsURI uri = null;

			public ServiceOrgFinancialSettingsURIQueryString(ServiceOrgFinancialSettingsURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ServiceOrgFinancialSettingsURIQueryString(ServiceOrgFinancialSettingsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ServiceOrgFinancialSettingsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgFinancialSettingsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgFinancialSettingsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static ServiceOrgDevicesURI getServiceOrgDevicesURI(Object org_type,Object zsoid,Object device_id)
	{
		return new ServiceOrgDevicesURI(org_type,zsoid,device_id);
	}

	public static ServiceOrgDevicesURI getServiceOrgDevicesURI(Object org_type,Object zsoid)
	{
		return new ServiceOrgDevicesURI(org_type,zsoid);
	}

	public static class ServiceOrgDevicesURI extends com.zoho.resource.URI
	{
		ServiceOrgDevicesURI(Object org_type,Object zsoid,Object device_id)
		{
			// The path is ServiceOrgType, org_type, ServiceOrg, zsoid, ServiceOrgDevices,
			// device_id. The two-key form drops device_id.
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgDevices",device_id}));
		}

		ServiceOrgDevicesURI(Object org_type,Object zsoid)
		{
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgDevices"}));
		}

		ServiceOrgDevicesURI(com.zoho.resource.URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ServiceOrgDevicesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices GET()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices)super.GET();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[] GETS()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[])super.GETS();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[] next()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[])super.next();
		}

		@Override
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[] previous()throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices[])super.previous();
		}

		public ServiceOrgDevicesURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			// The auth header is copied onto the new URI, because the copy constructor does not
			// carry it.
			return new ServiceOrgDevicesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgDevicesURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new ServiceOrgDevicesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public ServiceOrgDevicesURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new ServiceOrgDevicesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices m)	throws com.zoho.resource.ResourceException
		{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgDevices)super.POSTnGET(m);
		}

		@Override
		public ServiceOrgDevicesURI setQueryString(String queryStr)
		{
			return setQueryString(new ServiceOrgDevicesURIQueryString(this, queryStr));
		}

		@Override
		public ServiceOrgDevicesURI setQueryString(com.zoho.resource.QueryString qs)
		{
			// The query is re-parsed into the typed subclass, so getQueryString can cast safely.
			return setQueryString(qs.toString());
		}

		public ServiceOrgDevicesURI setQueryString(ServiceOrgDevicesURI.ServiceOrgDevicesURIQueryString qs)
		{
			// This must stay a super call to avoid recursing through the QueryString override.
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ServiceOrgDevicesURI.ServiceOrgDevicesURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access, so callers can chain
			// setLimit or setCriteria.
			if(hasQueryString() == false)
			{
				this.setQueryString(new ServiceOrgDevicesURIQueryString(this));
			}
			return (ServiceOrgDevicesURI.ServiceOrgDevicesURIQueryString)super.getQueryString();
		}

		public ServiceOrgDevicesURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI _uri = com.zoho.resource.URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgDevicesURI(_uri);
		}

		public class ServiceOrgDevicesURIQueryString extends com.zoho.resource.QueryString
		{
			ServiceOrgDevicesURI uri = null;

			public ServiceOrgDevicesURIQueryString(ServiceOrgDevicesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public ServiceOrgDevicesURIQueryString(ServiceOrgDevicesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public ServiceOrgDevicesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ServiceOrgDevicesURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public ServiceOrgDevicesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static ServiceOrgOAuthAccessGrantURI getServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type,Object client_zid)
	{
		return new ServiceOrgOAuthAccessGrantURI(org_type,zsoid,sub_org_type,client_zid);
	}

	public static ServiceOrgOAuthAccessGrantURI getServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type)
	{
		return new ServiceOrgOAuthAccessGrantURI(org_type,zsoid,sub_org_type);
	}
}
