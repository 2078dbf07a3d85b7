package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * Nested URI builder classes for service organisation resources, along with their static factory methods.
 */
public class AccountsInternal extends Accounts
{

/**
 * Typed URI for the restricted access groups of one service org. Path segments are
 * ServiceOrgType/{org_type}/ServiceOrg/{zsoid}/ServiceOrgRestrictedAccessGroup[/{zagid}] in that
 * order.
 */
public static class ServiceOrgRestrictedAccessGroupURI extends URI
{
	/**
	 * Addresses one group by zagid; the two-argument form below leaves the id off and addresses
	 * the whole collection.
	 */
	ServiceOrgRestrictedAccessGroupURI(Object org_type, Object zsoid, Object zagid)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgRestrictedAccessGroup",zagid}));		
	}
	ServiceOrgRestrictedAccessGroupURI(Object org_type, Object zsoid)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgRestrictedAccessGroup"}));		
	}
	/**
	 * Wraps a URI returned by the base class in this typed form, keeping its resource name, query
	 * and representation.
	 */
	ServiceOrgRestrictedAccessGroupURI(URI uri)
	{
		super("accounts",uri.getUniqueResourceName());
		// The cast makes Java pick the QueryString overload, so the source's query is re-parsed
		// into a query string owned by the new URI rather than the old one.
		setQueryString((QueryString)uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	@Override
	public ServiceOrgRestrictedAccessGroupURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup GET() throws ResourceException
	{
		// The cast throws ClassCastException if the response is not a
		// ServiceOrgRestrictedAccessGroup.
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup)super.GET();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[] GETS() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[])super.GETS();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[] next() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[])super.next();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[] previous() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup[])super.previous();
	}
	/**
	 * Wraps the returned URI in this type and copies this URI's auth header onto it, so a
	 * follow-up GET on the result returns the typed resource with the same credentials.
	 */
	public ServiceOrgRestrictedAccessGroupURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		URI uri = super.POST(m);
		return (new ServiceOrgRestrictedAccessGroupURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public ServiceOrgRestrictedAccessGroupURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return (new ServiceOrgRestrictedAccessGroupURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public ServiceOrgRestrictedAccessGroupURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return (new ServiceOrgRestrictedAccessGroupURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup m) throws ResourceException
	{
		return  (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgRestrictedAccessGroup)super.POSTnGET(m);
	}
	@Override
	public ServiceOrgRestrictedAccessGroupURI setQueryString(String queryStr)
	{
		return setQueryString((new ServiceOrgRestrictedAccessGroupURIQueryString(this,queryStr)));
	}
	/**
	 * Turns any QueryString into text and rebuilds it as this class's own type, tied to this URI.
	 * The call to the typed overload below must stay: if it were removed, setQueryString(String)
	 * would pick this overload again and the two would call each other forever.
	 */
	@Override
	public ServiceOrgRestrictedAccessGroupURI setQueryString(QueryString qs)
	{
		return setQueryString((qs).toString());
	}
	/**
	 * Every other setQueryString path ends here, and only this one reaches the base class.
	 */
	public ServiceOrgRestrictedAccessGroupURI setQueryString(ServiceOrgRestrictedAccessGroupURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Creates an empty query string bound to this URI on first access, so chained setLimit or
	 * setCriteria calls on the result change this URI's query.
	 */
	@Override
	public ServiceOrgRestrictedAccessGroupURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new ServiceOrgRestrictedAccessGroupURIQueryString(this));
		}
		return (ServiceOrgRestrictedAccessGroupURIQueryString)super.getQueryString();
	}
	/**
	 * Builds the URI from a self URL using this URI's REST context and switched remote context,
	 * not from path segments.
	 */
	public ServiceOrgRestrictedAccessGroupURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		return new ServiceOrgRestrictedAccessGroupURI(uri);
	}
	/**
	 * Typed query string that holds its owning URI, so build() can return it for chaining.
	 */
	public class ServiceOrgRestrictedAccessGroupURIQueryString extends com.zoho.resource.QueryString
	{
		ServiceOrgRestrictedAccessGroupURI uri = null;
		public ServiceOrgRestrictedAccessGroupURIQueryString(ServiceOrgRestrictedAccessGroupURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		public ServiceOrgRestrictedAccessGroupURIQueryString(ServiceOrgRestrictedAccessGroupURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		@Override
		public ServiceOrgRestrictedAccessGroupURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}
		@Override
		public ServiceOrgRestrictedAccessGroupURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Installs this query string on the owning URI and returns that URI, not a copy.
		 */
		@Override
		public ServiceOrgRestrictedAccessGroupURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
/**
 * With org_id, for example type T and id 5, the path is ServiceOrgType/T/InvitedOrgDetails/5.
 */
public static  InvitedOrgDetailsURI getInvitedOrgDetailsURI(Object org_type, Object org_id)
{
	return new InvitedOrgDetailsURI(org_type,org_id);
}
/**
 * Without org_id the path ends at InvitedOrgDetails and names the collection, which suits GETS or
 * POST.
 */
public static  InvitedOrgDetailsURI getInvitedOrgDetailsURI(Object org_type)
{
	return new InvitedOrgDetailsURI(org_type);
}

/**
 * Same pattern as ServiceOrgRestrictedAccessGroupURI, for InvitedOrgDetails directly under a
 * service org type.
 */
public static class InvitedOrgDetailsURI extends URI
{
	InvitedOrgDetailsURI(Object org_type, Object org_id)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"InvitedOrgDetails",org_id}));		
	}
	InvitedOrgDetailsURI(Object org_type)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"InvitedOrgDetails"}));		
	}
	InvitedOrgDetailsURI(URI uri)
	{
		super("accounts",uri.getUniqueResourceName());
		setQueryString((QueryString)uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	@Override
	public InvitedOrgDetailsURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails GET() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails)super.GET();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] GETS() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[])super.GETS();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] next() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[])super.next();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[] previous() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails[])super.previous();
	}
	/**
	 * As in the other URI classes, the result is rewrapped as this type and keeps this URI's auth
	 * header.
	 */
	public InvitedOrgDetailsURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		URI uri = super.POST(m);
		return (new InvitedOrgDetailsURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public InvitedOrgDetailsURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return (new InvitedOrgDetailsURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public InvitedOrgDetailsURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return (new InvitedOrgDetailsURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails m) throws ResourceException
	{
		return  (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails)super.POSTnGET(m);
	}
	@Override
	public InvitedOrgDetailsURI setQueryString(String queryStr)
	{
		return setQueryString((new InvitedOrgDetailsURIQueryString(this,queryStr)));
	}
	/**
	 * Same re-parse into the typed query string as above; the typed overload below is what breaks
	 * the recursion.
	 */
	@Override
	public InvitedOrgDetailsURI setQueryString(QueryString qs)
	{
		return setQueryString((qs).toString());
	}
	public InvitedOrgDetailsURI setQueryString(InvitedOrgDetailsURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	@Override
	public InvitedOrgDetailsURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new InvitedOrgDetailsURIQueryString(this));
		}
		return (InvitedOrgDetailsURIQueryString)super.getQueryString();
	}
	public InvitedOrgDetailsURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		return new InvitedOrgDetailsURI(uri);
	}
	public class InvitedOrgDetailsURIQueryString extends com.zoho.resource.QueryString
	{
		InvitedOrgDetailsURI uri = null;
		public InvitedOrgDetailsURIQueryString(InvitedOrgDetailsURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		public InvitedOrgDetailsURIQueryString(InvitedOrgDetailsURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		@Override
		public InvitedOrgDetailsURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}
		@Override
		public InvitedOrgDetailsURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		@Override
		public InvitedOrgDetailsURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
/**
 * The four-argument form addresses one contact by email_id, and the three-argument form addresses
 * all contacts under one KYC entry.
 */
public static  ServiceOrgKYCContactURI getServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid, Object email_id)
{
	return new ServiceOrgKYCContactURI(org_type,zsoid,zuid,email_id);
}
public static  ServiceOrgKYCContactURI getServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid)
{
	return new ServiceOrgKYCContactURI(org_type,zsoid,zuid);
}

/**
 * KYC contacts sit two levels under a service org, so the path is
 * ServiceOrgType/{org_type}/ServiceOrg/{zsoid}/ServiceOrgKYC/{zuid}/ServiceOrgKYCContact[/{email_id}].
 */
public static class ServiceOrgKYCContactURI extends URI
{
	/**
	 * Arguments are placed as path segments in the order given, so swapping zsoid and zuid builds
	 * a different, valid-looking path.
	 */
	ServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid, Object email_id)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgKYC",zuid,"ServiceOrgKYCContact",email_id}));		
	}
	ServiceOrgKYCContactURI(Object org_type, Object zsoid, Object zuid)
	{
		super("accounts", URI.combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgKYC",zuid,"ServiceOrgKYCContact"}));		
	}
	ServiceOrgKYCContactURI(URI uri)
	{
		super("accounts",uri.getUniqueResourceName());
		setQueryString((QueryString)uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	@Override
	public ServiceOrgKYCContactURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact GET() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact)super.GET();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[] GETS() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[])super.GETS();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[] next() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[])super.next();
	}
	@Override
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[] previous() throws ResourceException
	{
		return 	(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact[])super.previous();
	}
	/**
	 * As in the other URI classes, the result is rewrapped as this type and keeps this URI's auth
	 * header.
	 */
	public ServiceOrgKYCContactURI POST(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		URI uri = super.POST(m);
		return (new ServiceOrgKYCContactURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public ServiceOrgKYCContactURI PUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return (new ServiceOrgKYCContactURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public ServiceOrgKYCContactURI POSTONPUT(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return (new ServiceOrgKYCContactURI(uri)).setAuthHeader(this.getAuthHeader());
	}
	public com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact POSTnGET(com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact m) throws ResourceException
	{
		return  (com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact)super.POSTnGET(m);
	}
	@Override
	public ServiceOrgKYCContactURI setQueryString(String queryStr)
	{
		return setQueryString((new ServiceOrgKYCContactURIQueryString(this,queryStr)));
	}
	/**
	 * Same re-parse into the typed query string as above; the typed overload below is what breaks
	 * the recursion.
	 */
	@Override
	public ServiceOrgKYCContactURI setQueryString(QueryString qs)
	{
		return setQueryString((qs).toString());
	}
	public ServiceOrgKYCContactURI setQueryString(ServiceOrgKYCContactURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	@Override
	public ServiceOrgKYCContactURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new ServiceOrgKYCContactURIQueryString(this));
		}
		return (ServiceOrgKYCContactURIQueryString)super.getQueryString();
	}
	public ServiceOrgKYCContactURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
		return new ServiceOrgKYCContactURI(uri);
	}
	public class ServiceOrgKYCContactURIQueryString extends com.zoho.resource.QueryString
	{
		ServiceOrgKYCContactURI uri = null;
		public ServiceOrgKYCContactURIQueryString(ServiceOrgKYCContactURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		public ServiceOrgKYCContactURIQueryString(ServiceOrgKYCContactURI uri,String queryStr)
		{
			super(uri,queryStr);
			this.uri = uri;
		}
		@Override
		public ServiceOrgKYCContactURIQueryString setLimit(int startIndex, int noOfResults)
		{
			super.setLimit(startIndex, noOfResults);
			return this;
		}
		@Override
		public ServiceOrgKYCContactURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		@Override
		public ServiceOrgKYCContactURI build()
		{
			return uri.setQueryString(this);
		}
	}
}
/**
 * The three-argument form addresses one ZAID entry of a service org, and the two-argument form
 * addresses all of them.
 */
public static  ServiceOrgZAIDURI getServiceOrgZAIDURI(Object org_type, Object zsoid, Object zaid)
{
	return new ServiceOrgZAIDURI(org_type,zsoid,zaid);
}
/**
 * Without zaid the path names the collection, which suits GETS or POST.
 */
public static  ServiceOrgZAIDURI getServiceOrgZAIDURI(Object org_type, Object zsoid)
{
	return new ServiceOrgZAIDURI(org_type,zsoid);
}

}
