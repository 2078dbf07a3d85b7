package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed resource addresses for the "accounts" service. Each nested URI class builds a fixed path
 * of alternating type names and keys, and narrows the base GET, POST and paging calls to one
 * AccountsInternalProto message type.
 */
public class AccountsInternal extends Accounts{

	/**
	 * Addresses OAuth access grants under one sub-service of a service org. The four-key form
	 * names a single grant by client_zid; the three-key form names the collection.
	 */
	public static class ServiceOrgOAuthAccessGrantURI extends URI{
		ServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type,Object client_zid){
			// For example org_type "A", zsoid 7, sub_org_type "B" and client_zid 9 give the
			// segments ServiceOrgType, A, ServiceOrg, 7, ServiceOrgSubService, B,
			// ServiceOrgOAuthAccessGrant, 9, combined with '/'.
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgOAuthAccessGrant",client_zid}));
		}

		ServiceOrgOAuthAccessGrantURI(Object org_type,Object zsoid,Object sub_org_type){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgSubService",sub_org_type,"ServiceOrgOAuthAccessGrant"}));
		}

		/**
		 * Rewraps a URI returned by the base layer. Only the resource name, query string and
		 * representation are taken over here. POST, PUT and POSTONPUT set the auth header on the
		 * result themselves.
		 */
		ServiceOrgOAuthAccessGrantURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload goes through the string
			// form, so the query string is rebuilt as this class's typed query string and bound to
			// this new instance rather than to the source.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgOAuthAccessGrantURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		/**
		 * The cast throws ClassCastException if the base layer returns any other message type for
		 * this path.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant GET()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] GETS()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[])super.GETS();
		}
		/**
		 * next and previous step through result pages of the same type as GETS.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] next()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[] previous()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant[])super.previous();
		}
		/**
		 * The base call returns a plain URI. It is rewrapped so the result keeps this typed API
		 * and this instance's auth header.
		 */
		public ServiceOrgOAuthAccessGrantURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			URI uri = super.POST(m);
			return new ServiceOrgOAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgOAuthAccessGrantURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ServiceOrgOAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgOAuthAccessGrantURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgOAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the stored message instead of its address.
		 */
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant m) throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgOAuthAccessGrant)super.POSTnGET(m);
		}
		public ServiceOrgOAuthAccessGrantURI setQueryString(String queryStr){
			return this.setQueryString(new ServiceOrgOAuthAccessGrantURIQueryString(this,queryStr));
		}
		/**
		 * Goes through the string form so that every stored query string is the typed subclass,
		 * which the cast in getQueryString depends on. An argument whose static type is the typed
		 * subclass binds to the more specific overload below instead.
		 */
		public ServiceOrgOAuthAccessGrantURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		public ServiceOrgOAuthAccessGrantURI setQueryString(ServiceOrgOAuthAccessGrantURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit,
		 * setCriteria and build without checking first.
		 */
		public ServiceOrgOAuthAccessGrantURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgOAuthAccessGrantURIQueryString(this));
			}
			return (ServiceOrgOAuthAccessGrantURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl in this URI's REST and remote context. The auth header is not passed on
		 * here, so set it on the result if calls need it.
		 */
		public ServiceOrgOAuthAccessGrantURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgOAuthAccessGrantURI(uri);
		}

		/**
		 * Fluent query builder bound to one URI. Each setter returns this so calls chain, and
		 * build installs the query on that URI and returns it.
		 */
		public class ServiceOrgOAuthAccessGrantURIQueryString extends QueryString{
			ServiceOrgOAuthAccessGrantURI uri = null;
			public ServiceOrgOAuthAccessGrantURIQueryString(ServiceOrgOAuthAccessGrantURI uri){
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgOAuthAccessGrantURIQueryString(ServiceOrgOAuthAccessGrantURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			/**
			 * startIndex and noOfResults are passed to the base class unchanged, with no range
			 * check at this level.
			 */
			public ServiceOrgOAuthAccessGrantURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ServiceOrgOAuthAccessGrantURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			public ServiceOrgOAuthAccessGrantURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With prop_name the URI names one property. Without it, the URI names the org's whole
	 * properties collection.
	 */
	public static ServiceOrgPropertiesURI getServiceOrgPropertiesURI(Object org_type,Object zsoid,Object prop_name){
		return new ServiceOrgPropertiesURI(org_type,zsoid,prop_name);
	}
	public static ServiceOrgPropertiesURI getServiceOrgPropertiesURI(Object org_type,Object zsoid){
		return new ServiceOrgPropertiesURI(org_type,zsoid);
	}
	/**
	 * Same pattern as ServiceOrgOAuthAccessGrantURI, for the properties of one service org.
	 * Constructors are package-private, so code outside the package goes through the static
	 * factories above.
	 */
	public static class ServiceOrgPropertiesURI extends URI{
		ServiceOrgPropertiesURI(Object org_type,Object zsoid,Object prop_name){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgProperties",prop_name}));
		}

		ServiceOrgPropertiesURI(Object org_type,Object zsoid){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"ServiceOrg",zsoid,"ServiceOrgProperties"}));
		}

		ServiceOrgPropertiesURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgPropertiesURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties GET()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] GETS()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] next()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[] previous()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties[])super.previous();
		}
		public ServiceOrgPropertiesURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			URI uri = super.POST(m);
			return new ServiceOrgPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgPropertiesURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ServiceOrgPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgPropertiesURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgPropertiesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties m) throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties)super.POSTnGET(m);
		}
		public ServiceOrgPropertiesURI setQueryString(String queryStr){
			return this.setQueryString(new ServiceOrgPropertiesURIQueryString(this,queryStr));
		}
		public ServiceOrgPropertiesURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		public ServiceOrgPropertiesURI setQueryString(ServiceOrgPropertiesURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public ServiceOrgPropertiesURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgPropertiesURIQueryString(this));
			}
			return (ServiceOrgPropertiesURIQueryString)super.getQueryString();
		}
		public ServiceOrgPropertiesURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ServiceOrgPropertiesURI(uri);
		}

		public class ServiceOrgPropertiesURIQueryString extends QueryString{
			ServiceOrgPropertiesURI uri = null;
			public ServiceOrgPropertiesURIQueryString(ServiceOrgPropertiesURI uri){
				super(uri);
				this.uri=uri;
			}
			public ServiceOrgPropertiesURIQueryString(ServiceOrgPropertiesURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			public ServiceOrgPropertiesURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ServiceOrgPropertiesURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			public ServiceOrgPropertiesURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * For example getPartnerZAAIDURI("T", 3) gives the segments ServiceOrgType, T, PartnerZAAID,
	 * 3. Without child_zid the path ends at PartnerZAAID.
	 */
	public static PartnerZAAIDURI getPartnerZAAIDURI(Object org_type,Object child_zid){
		return new PartnerZAAIDURI(org_type,child_zid);
	}
	public static PartnerZAAIDURI getPartnerZAAIDURI(Object org_type){
		return new PartnerZAAIDURI(org_type);
	}
	/**
	 * Same pattern, for PartnerZAAID entries directly under a service org type, with no ServiceOrg
	 * key in the path.
	 */
	public static class PartnerZAAIDURI extends URI{
		PartnerZAAIDURI(Object org_type,Object child_zid){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"PartnerZAAID",child_zid}));
		}

		PartnerZAAIDURI(Object org_type){
			super("accounts",combine('/',new Object[]{"ServiceOrgType",org_type,"PartnerZAAID"}));
		}

		PartnerZAAIDURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public PartnerZAAIDURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID GET()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID[] GETS()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID[] next()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID[] previous()throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID[])super.previous();
		}
		public PartnerZAAIDURI POST(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			URI uri = super.POST(m);
			return new PartnerZAAIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public PartnerZAAIDURI PUT(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			URI uri = super.PUT(m);
			return new PartnerZAAIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public PartnerZAAIDURI POSTONPUT(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new PartnerZAAIDURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.PartnerZAAID POSTnGET(AccountsInternalProto.ServiceOrgType.PartnerZAAID m) throws ResourceException{
			return (AccountsInternalProto.ServiceOrgType.PartnerZAAID)super.POSTnGET(m);
		}
		public PartnerZAAIDURI setQueryString(String queryStr){
			return this.setQueryString(new PartnerZAAIDURIQueryString(this,queryStr));
		}
		public PartnerZAAIDURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		public PartnerZAAIDURI setQueryString(PartnerZAAIDURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public PartnerZAAIDURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new PartnerZAAIDURIQueryString(this));
			}
			return (PartnerZAAIDURIQueryString)super.getQueryString();
		}
		public PartnerZAAIDURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new PartnerZAAIDURI(uri);
		}

		public class PartnerZAAIDURIQueryString extends QueryString{
			PartnerZAAIDURI uri = null;
			public PartnerZAAIDURIQueryString(PartnerZAAIDURI uri){
				super(uri);
				this.uri=uri;
			}
			public PartnerZAAIDURIQueryString(PartnerZAAIDURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			public PartnerZAAIDURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public PartnerZAAIDURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			public PartnerZAAIDURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With isc_ticket the URI names one usage record. Without it, the path is the single segment
	 * ISCUserTicketUsage.
	 */
	public static ISCUserTicketUsageURI getISCUserTicketUsageURI(Object isc_ticket){
		return new ISCUserTicketUsageURI(isc_ticket);
	}
	public static ISCUserTicketUsageURI getISCUserTicketUsageURI(){
		return new ISCUserTicketUsageURI();
	}
	/**
	 * Same pattern, at the top level of the service with no ServiceOrgType prefix.
	 */
	public static class ISCUserTicketUsageURI extends URI{
		ISCUserTicketUsageURI(Object isc_ticket){
			super("accounts",combine('/',new Object[]{"ISCUserTicketUsage",isc_ticket}));
		}

		ISCUserTicketUsageURI(){
			super("accounts",combine('/',new Object[]{"ISCUserTicketUsage"}));
		}

		ISCUserTicketUsageURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ISCUserTicketUsageURI setAuthHeader(AuthHeader authHeader){
			 super.setAuthHeader(authHeader);
			 return this;
		}
		public AccountsInternalProto.ISCUserTicketUsage GET()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage)super.GET();
		}
		public AccountsInternalProto.ISCUserTicketUsage[] GETS()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage[])super.GETS();
		}
		public AccountsInternalProto.ISCUserTicketUsage[] next()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage[])super.next();
		}
		public AccountsInternalProto.ISCUserTicketUsage[] previous()throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage[])super.previous();
		}
		public ISCUserTicketUsageURI POST(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			URI uri = super.POST(m);
			return new ISCUserTicketUsageURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ISCUserTicketUsageURI PUT(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			URI uri = super.PUT(m);
			return new ISCUserTicketUsageURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ISCUserTicketUsageURI POSTONPUT(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new ISCUserTicketUsageURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ISCUserTicketUsage POSTnGET(AccountsInternalProto.ISCUserTicketUsage m) throws ResourceException{
			return (AccountsInternalProto.ISCUserTicketUsage)super.POSTnGET(m);
		}
		public ISCUserTicketUsageURI setQueryString(String queryStr){
			return this.setQueryString(new ISCUserTicketUsageURIQueryString(this,queryStr));
		}
		public ISCUserTicketUsageURI setQueryString(QueryString qs){
			return this.setQueryString(qs.toString());
		}
		public ISCUserTicketUsageURI setQueryString(ISCUserTicketUsageURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public ISCUserTicketUsageURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ISCUserTicketUsageURIQueryString(this));
			}
			return (ISCUserTicketUsageURIQueryString)super.getQueryString();
		}
		public ISCUserTicketUsageURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new ISCUserTicketUsageURI(uri);
		}

		public class ISCUserTicketUsageURIQueryString extends QueryString{
			ISCUserTicketUsageURI uri = null;
			public ISCUserTicketUsageURIQueryString(ISCUserTicketUsageURI uri){
				super(uri);
				this.uri=uri;
			}
			public ISCUserTicketUsageURIQueryString(ISCUserTicketUsageURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}

			public ISCUserTicketUsageURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			public ISCUserTicketUsageURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}

			public ISCUserTicketUsageURI build(){
				return uri.setQueryString(this);
			}
		}
	}

	public static InvitedUserDetailsURI getInvitedUserDetailsURI(Object invited_user_autoid){
		return new InvitedUserDetailsURI(invited_user_autoid);
	}
	public static InvitedUserDetailsURI getInvitedUserDetailsURI(){
		return new InvitedUserDetailsURI();
	}
}
