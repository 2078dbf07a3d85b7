package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class maps one resource path under the "accounts" service and narrows the base
 * URI calls to the matching AccountsInternalProto message type.
 */
public class AccountsInternal extends Accounts {
	/**
	 * No static factory is declared for this type and its constructors are package-private. New
	 * instances therefore come from code in this package, or from getInstance, POST, PUT or
	 * POSTONPUT on an existing instance.
	 */
	public static class UserServiceOrgPreferenceURI extends URI{
		/**
		 * Addresses one preference. With org_type 3 and zuid 42, the parts joined by '/' are
		 * ServiceOrgType/3/UserServiceOrgPreference/42.
		 */
		UserServiceOrgPreferenceURI( Object org_type, Object zuid ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "UserServiceOrgPreference", zuid																																		));
		}
		/**
		 * Without a zuid the path stops at the collection, which is what GETS, next, previous and
		 * POST act on.
		 */
		UserServiceOrgPreferenceURI( Object org_type ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "UserServiceOrgPreference"																																		));
		}
		/**
		 * Wraps an untyped URI, such as the one a request returns, in this type under the same
		 * "accounts" service.
		 */
		UserServiceOrgPreferenceURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			// The cast makes this call the QueryString overload. That overload rebuilds the query
			// from its string form, so the copy is typed for this URI and bound to it rather than
			// shared with the source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public UserServiceOrgPreferenceURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference)super.GET(); 
		}
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[] GETS() throws ResourceException { 
			// The array cast assumes the response holds only UserServiceOrgPreference messages. An
			// array of any other runtime type throws ClassCastException.
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference[])super.previous(); 
		}
		public UserServiceOrgPreferenceURI POST(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			URI uri = super.POST(m);
			// The copy constructor carries over the resource name, query string and representation
			// but not the auth header, so the header is set again here. Without it the returned
			// URI has no credentials.
			return new UserServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public UserServiceOrgPreferenceURI PUT(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new UserServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public UserServiceOrgPreferenceURI POSTONPUT(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new UserServiceOrgPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the created message itself rather than its URI, so there is no auth header to
		 * copy.
		 */
		public AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference POSTnGET(AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.UserServiceOrgPreference)super.POSTnGET(m); 
		}
		public UserServiceOrgPreferenceURI setQueryString(String queryStr){
			return setQueryString(new UserServiceOrgPreferenceURIQueryString(this, queryStr));
		}
		public UserServiceOrgPreferenceURI setQueryString(QueryString qs){
			// Goes through toString so that any QueryString, even one bound to another URI,
			// becomes a UserServiceOrgPreferenceURIQueryString owned by this URI. The cast in
			// getQueryString relies on this.
			return setQueryString(qs.toString());
		}
		public UserServiceOrgPreferenceURI setQueryString(UserServiceOrgPreferenceURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public UserServiceOrgPreferenceURIQueryString getQueryString(){
			// Created lazily so callers can chain getQueryString().setLimit(...).build() without
			// setting a query string first.
			if(!hasQueryString()){
				setQueryString(new UserServiceOrgPreferenceURIQueryString(this));
			}
			// The cast holds only because every setQueryString overload in this class ends up
			// storing the typed subclass.
			return (UserServiceOrgPreferenceURIQueryString)super.getQueryString();
		}
		public UserServiceOrgPreferenceURI getInstance(String selfUrl){
			// The URI built from selfUrl gets no auth header here. Callers set one with
			// setAuthHeader before making requests.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserServiceOrgPreferenceURI(uri);
		}
		/**
		 * Non-static, so it always belongs to an enclosing UserServiceOrgPreferenceURI. The uri
		 * field is kept for build().
		 */
		public class UserServiceOrgPreferenceURIQueryString extends QueryString{
			UserServiceOrgPreferenceURI uri = null;
			public UserServiceOrgPreferenceURIQueryString(UserServiceOrgPreferenceURI uri){
				super(uri);
				this.uri = uri;
			}
			public UserServiceOrgPreferenceURIQueryString(UserServiceOrgPreferenceURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			/**
			 * startIndex and noOfResults are passed through unchecked, so the base QueryString
			 * decides what they mean.
			 */
			public UserServiceOrgPreferenceURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public UserServiceOrgPreferenceURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on the owning URI and returns that URI, which ends a
			 * chained query.
			 */
			public UserServiceOrgPreferenceURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	public static ServiceOrgKYCURI getServiceOrgKYCURI(Object org_type, Object zsoid, Object zuid){
		return new ServiceOrgKYCURI(org_type, zsoid, zuid);
	}
	/**
	 * Without a zuid the URI names the ServiceOrgKYC collection of one service org.
	 */
	public static ServiceOrgKYCURI getServiceOrgKYCURI(Object org_type, Object zsoid){
		return new ServiceOrgKYCURI(org_type, zsoid);
	}
	/**
	 * Same pattern as UserServiceOrgPreferenceURI, one level deeper under a single ServiceOrg.
	 */
	public static class ServiceOrgKYCURI extends URI{
		/**
		 * With org_type 3, zsoid 7 and zuid 42 the path is
		 * ServiceOrgType/3/ServiceOrg/7/ServiceOrgKYC/42.
		 */
		ServiceOrgKYCURI( Object org_type, Object zsoid, Object zuid ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC", zuid																																		));
		}
		ServiceOrgKYCURI( Object org_type, Object zsoid ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgKYC"																																		));
		}
		ServiceOrgKYCURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebinds the copied query string to
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgKYCURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC)super.GET(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC[])super.previous(); 
		}
		public ServiceOrgKYCURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new ServiceOrgKYCURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgKYCURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new ServiceOrgKYCURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgKYCURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgKYCURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC)super.POSTnGET(m); 
		}
		public ServiceOrgKYCURI setQueryString(String queryStr){
			return setQueryString(new ServiceOrgKYCURIQueryString(this, queryStr));
		}
		public ServiceOrgKYCURI setQueryString(QueryString qs){
			// Re-parsing the string form keeps the stored query string typed, which the cast in
			// getQueryString needs.
			return setQueryString(qs.toString());
		}
		public ServiceOrgKYCURI setQueryString(ServiceOrgKYCURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public ServiceOrgKYCURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgKYCURIQueryString(this));
			}
			return (ServiceOrgKYCURIQueryString)super.getQueryString();
		}
		public ServiceOrgKYCURI getInstance(String selfUrl){
			// The URI built from selfUrl gets no auth header from this method.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgKYCURI(uri);
		}
		public class ServiceOrgKYCURIQueryString extends QueryString{
			ServiceOrgKYCURI uri = null;
			public ServiceOrgKYCURIQueryString(ServiceOrgKYCURI uri){
				super(uri);
				this.uri = uri;
			}
			public ServiceOrgKYCURIQueryString(ServiceOrgKYCURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			public ServiceOrgKYCURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ServiceOrgKYCURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public ServiceOrgKYCURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	public static ServiceOrgSubServiceURI getServiceOrgSubServiceURI(Object org_type, Object zsoid, Object sub_org_type){
		return new ServiceOrgSubServiceURI(org_type, zsoid, sub_org_type);
	}
	/**
	 * Without sub_org_type the URI names the ServiceOrgSubService collection of one service org.
	 */
	public static ServiceOrgSubServiceURI getServiceOrgSubServiceURI(Object org_type, Object zsoid){
		return new ServiceOrgSubServiceURI(org_type, zsoid);
	}
	public static class ServiceOrgSubServiceURI extends URI{
		/**
		 * With org_type 3, zsoid 7 and sub_org_type 5 the path is
		 * ServiceOrgType/3/ServiceOrg/7/ServiceOrgSubService/5.
		 */
		ServiceOrgSubServiceURI( Object org_type, Object zsoid, Object sub_org_type ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService", sub_org_type																																		));
		}
		ServiceOrgSubServiceURI( Object org_type, Object zsoid ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSubService"																																		));
		}
		ServiceOrgSubServiceURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebinds the copied query string to
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgSubServiceURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService)super.GET(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService[])super.previous(); 
		}
		public ServiceOrgSubServiceURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new ServiceOrgSubServiceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgSubServiceURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new ServiceOrgSubServiceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgSubServiceURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgSubServiceURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService)super.POSTnGET(m); 
		}
		public ServiceOrgSubServiceURI setQueryString(String queryStr){
			return setQueryString(new ServiceOrgSubServiceURIQueryString(this, queryStr));
		}
		public ServiceOrgSubServiceURI setQueryString(QueryString qs){
			// Re-parsing the string form keeps the stored query string typed, which the cast in
			// getQueryString needs.
			return setQueryString(qs.toString());
		}
		public ServiceOrgSubServiceURI setQueryString(ServiceOrgSubServiceURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public ServiceOrgSubServiceURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgSubServiceURIQueryString(this));
			}
			return (ServiceOrgSubServiceURIQueryString)super.getQueryString();
		}
		public ServiceOrgSubServiceURI getInstance(String selfUrl){
			// The URI built from selfUrl gets no auth header from this method.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgSubServiceURI(uri);
		}
		public class ServiceOrgSubServiceURIQueryString extends QueryString{
			ServiceOrgSubServiceURI uri = null;
			public ServiceOrgSubServiceURIQueryString(ServiceOrgSubServiceURI uri){
				super(uri);
				this.uri = uri;
			}
			public ServiceOrgSubServiceURIQueryString(ServiceOrgSubServiceURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			public ServiceOrgSubServiceURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ServiceOrgSubServiceURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public ServiceOrgSubServiceURI build(){
				return uri.setQueryString(this);
			}
		}
	}
	public static ServiceOrgSharedDomainURI getServiceOrgSharedDomainURI(Object org_type, Object zsoid, Object domain){
		return new ServiceOrgSharedDomainURI(org_type, zsoid, domain);
	}
	/**
	 * Without a domain the URI names the ServiceOrgSharedDomain collection of one service org.
	 */
	public static ServiceOrgSharedDomainURI getServiceOrgSharedDomainURI(Object org_type, Object zsoid){
		return new ServiceOrgSharedDomainURI(org_type, zsoid);
	}
	public static class ServiceOrgSharedDomainURI extends URI{
		/**
		 * The domain value becomes the last path part. With org_type 3, zsoid 7 and domain d, the
		 * path is ServiceOrgType/3/ServiceOrg/7/ServiceOrgSharedDomain/d.
		 */
		ServiceOrgSharedDomainURI( Object org_type, Object zsoid, Object domain ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSharedDomain", domain																																		));
		}
		ServiceOrgSharedDomainURI( Object org_type, Object zsoid ){
			super(	"accounts", 
					combine(	'/',
								"ServiceOrgType", org_type, "ServiceOrg", zsoid, "ServiceOrgSharedDomain"																																		));
		}
		ServiceOrgSharedDomainURI( URI uri ){
			super(	"accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which rebinds the copied query string to
			// this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgSharedDomainURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain GET() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain)super.GET(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[] GETS() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[])super.GETS(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[] next() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[])super.next(); 
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[] previous() throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain[])super.previous(); 
		}
		public ServiceOrgSharedDomainURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new ServiceOrgSharedDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgSharedDomainURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			URI uri = super.PUT(m);
			return new ServiceOrgSharedDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgSharedDomainURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgSharedDomainURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain m) throws ResourceException { 
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSharedDomain)super.POSTnGET(m); 
		}
		public ServiceOrgSharedDomainURI setQueryString(String queryStr){
			return setQueryString(new ServiceOrgSharedDomainURIQueryString(this, queryStr));
		}
		public ServiceOrgSharedDomainURI setQueryString(QueryString qs){
			// Re-parsing the string form keeps the stored query string typed, which the cast in
			// getQueryString needs.
			return setQueryString(qs.toString());
		}
		public ServiceOrgSharedDomainURI setQueryString(ServiceOrgSharedDomainURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public ServiceOrgSharedDomainURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new ServiceOrgSharedDomainURIQueryString(this));
			}
			return (ServiceOrgSharedDomainURIQueryString)super.getQueryString();
		}
		public ServiceOrgSharedDomainURI getInstance(String selfUrl){
			// The URI built from selfUrl gets no auth header from this method.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ServiceOrgSharedDomainURI(uri);
		}
		public class ServiceOrgSharedDomainURIQueryString extends QueryString{
			ServiceOrgSharedDomainURI uri = null;
			public ServiceOrgSharedDomainURIQueryString(ServiceOrgSharedDomainURI uri){
				super(uri);
				this.uri = uri;
			}
			public ServiceOrgSharedDomainURIQueryString(ServiceOrgSharedDomainURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			public ServiceOrgSharedDomainURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public ServiceOrgSharedDomainURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public ServiceOrgSharedDomainURI build(){
				return uri.setQueryString(this);
			}
		}
	}
}
