package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed clients for the "accounts" service. Each nested URI class fixes the path layout and
 * narrows the base URI's untyped results to the matching AccountsInternalProto type.
 */
public class AccountsInternal extends Accounts {
	/**
	 * Passing org_type addresses one service org type. The no-argument overload addresses the
	 * whole ServiceOrgType collection.
	 */
	public static ServiceOrgTypeURI getServiceOrgTypeURI(Object org_type)
	{
		return new ServiceOrgTypeURI(org_type);
	}
	public static ServiceOrgTypeURI getServiceOrgTypeURI()
	{
		return new ServiceOrgTypeURI();
	}
	/**
	 * A cast in this class throws ClassCastException if the service returns a different message
	 * type. The GET, GETS, next and previous methods then fail rather than hand back a mistyped
	 * object.
	 */
	public static class ServiceOrgTypeURI extends URI {
		ServiceOrgTypeURI(Object org_type)
		{
			// For org_type 3, the segments given to combine are "ServiceOrgType" and 3, in that
			// order. The literal segment always comes before its key.
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type}));
		}	
		ServiceOrgTypeURI()
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType"}));
		}	
		/**
		 * Rebuilds a typed URI from an untyped one, keeping its resource name, query string and
		 * representation. The super call takes only strings, so no auth header comes across here.
		 * Callers that need one must set it again.
		 */
		ServiceOrgTypeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which round-trips through text. The
			// copied query string is therefore rebound to this URI, not to the source.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgTypeURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType[])super.previous();
		}
		public ServiceOrgTypeURI POST(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			URI uri = super.POST(m);
			// POST returns the created resource's URI as a plain URI. It is rewrapped so callers
			// keep the typed methods, and this URI's auth header is reapplied because the copy
			// constructor drops it.
			return new ServiceOrgTypeURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgTypeURI PUT(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgTypeURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgTypeURI POSTONPUT(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgTypeURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Returns the created object in one call. Unlike POST, this skips building a URI for it.
		 */
		public AccountsInternalProto.ServiceOrgType POSTnGET(AccountsInternalProto.ServiceOrgType m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType)super.POSTnGET(m);
		}
	public ServiceOrgTypeURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgTypeURIQueryString(this,queryStr));
	}
	/**
	 * A query string bound to another URI is flattened to text and parsed again against this one.
	 * Its build() will then return this URI, not the original.
	 */
	public ServiceOrgTypeURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	public ServiceOrgTypeURI setQueryString(ServiceOrgTypeURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Creates an empty typed query string on first use. Callers can therefore chain setLimit or
	 * setCriteria without checking for null. The cast relies on every setter on this class storing
	 * the typed subclass.
	 */
	public ServiceOrgTypeURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgTypeURIQueryString(this));
		}
		return (ServiceOrgTypeURIQueryString)super.getQueryString();
	}
	/**
	 * Resolves a self URL using this URI's REST context and switched remote context. Any auth
	 * header on this URI is not carried over.
	 */
	public ServiceOrgTypeURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgTypeURI(uri);
	}
	/**
	 * An inner, non-static class, so each instance is tied to the URI it was created for. setLimit
	 * and setCriteria return this query string so calls can be chained.
	 */
	public class ServiceOrgTypeURIQueryString  extends QueryString {
		ServiceOrgTypeURI uri = null;
		public ServiceOrgTypeURIQueryString(ServiceOrgTypeURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgTypeURIQueryString(ServiceOrgTypeURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		/**
		 * Takes a start index and a result count. For example, (0, 50) requests the first 50
		 * entries, which next() and previous() can then page through.
		 */
		public ServiceOrgTypeURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ServiceOrgTypeURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		/**
		 * Stores this query string on the owning URI and returns that URI. The query only takes
		 * effect once build() or a setQueryString call has run.
		 */
		public ServiceOrgTypeURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * The two-argument form addresses one org by zsoid inside org_type. The one-argument form
	 * addresses the ServiceOrg collection of that type.
	 */
	public static ServiceOrgURI getServiceOrgURI(Object org_type, Object zsoid)
	{
		return new ServiceOrgURI(org_type,zsoid);
	}
	public static ServiceOrgURI getServiceOrgURI(Object org_type)
	{
		return new ServiceOrgURI(org_type);
	}
	/**
	 * The same pattern as ServiceOrgTypeURI, one level deeper. Results are
	 * ServiceOrgType.ServiceOrg messages.
	 */
	public static class ServiceOrgURI extends URI {
		ServiceOrgURI(Object org_type, Object zsoid)
		{
			// For org_type 3 and zsoid 42, the segments are "ServiceOrgType", 3, "ServiceOrg", 42.
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid}));
		}	
		ServiceOrgURI(Object org_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg"}));
		}	
		ServiceOrgURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg[])super.previous();
		}
		public ServiceOrgURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor does not carry it.
			return new ServiceOrgURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg)super.POSTnGET(m);
		}
	public ServiceOrgURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgURIQueryString(this,queryStr));
	}
	public ServiceOrgURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	public ServiceOrgURI setQueryString(ServiceOrgURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	/**
	 * Lazily creates the typed query string, as in ServiceOrgTypeURI.
	 */
	public ServiceOrgURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgURIQueryString(this));
		}
		return (ServiceOrgURIQueryString)super.getQueryString();
	}
	public ServiceOrgURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgURI(uri);
	}
	public class ServiceOrgURIQueryString  extends QueryString {
		ServiceOrgURI uri = null;
		public ServiceOrgURIQueryString(ServiceOrgURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgURIQueryString(ServiceOrgURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		public ServiceOrgURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ServiceOrgURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		public ServiceOrgURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * With address_type, this addresses a single address. Without it, the call addresses all
	 * addresses of the org.
	 */
	public static ServiceOrgAddressURI getServiceOrgAddressURI(Object org_type, Object zsoid, Object address_type)
	{
		return new ServiceOrgAddressURI(org_type,zsoid,address_type);
	}
	public static ServiceOrgAddressURI getServiceOrgAddressURI(Object org_type, Object zsoid)
	{
		return new ServiceOrgAddressURI(org_type,zsoid);
	}
	/**
	 * Addresses are nested under a specific org, so both org_type and zsoid are always required.
	 */
	public static class ServiceOrgAddressURI extends URI {
		ServiceOrgAddressURI(Object org_type, Object zsoid, Object address_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgAddress",address_type}));
		}	
		ServiceOrgAddressURI(Object org_type, Object zsoid)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgAddress"}));
		}	
		ServiceOrgAddressURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgAddressURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress[])super.previous();
		}
		public ServiceOrgAddressURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor does not carry it.
			return new ServiceOrgAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgAddressURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgAddressURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgAddressURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress)super.POSTnGET(m);
		}
	public ServiceOrgAddressURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgAddressURIQueryString(this,queryStr));
	}
	public ServiceOrgAddressURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	public ServiceOrgAddressURI setQueryString(ServiceOrgAddressURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	public ServiceOrgAddressURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgAddressURIQueryString(this));
		}
		return (ServiceOrgAddressURIQueryString)super.getQueryString();
	}
	public ServiceOrgAddressURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgAddressURI(uri);
	}
	public class ServiceOrgAddressURIQueryString  extends QueryString {
		ServiceOrgAddressURI uri = null;
		public ServiceOrgAddressURIQueryString(ServiceOrgAddressURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgAddressURIQueryString(ServiceOrgAddressURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		public ServiceOrgAddressURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ServiceOrgAddressURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		public ServiceOrgAddressURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * Producers sit under a sub-service of an org. Leaving out zid addresses every producer of
	 * that sub_org_type.
	 */
	public static ServiceOrgProducerURI getServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type, Object zid)
	{
		return new ServiceOrgProducerURI(org_type,zsoid,sub_org_type,zid);
	}
	public static ServiceOrgProducerURI getServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type)
	{
		return new ServiceOrgProducerURI(org_type,zsoid,sub_org_type);
	}
	public static class ServiceOrgProducerURI extends URI {
		ServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type, Object zid)
		{
			// There are four keyed levels. The sub-service segment is keyed by sub_org_type, not
			// by an id.
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgSubService",sub_org_type ,"ServiceOrgProducer",zid}));
		}	
		ServiceOrgProducerURI(Object org_type, Object zsoid, Object sub_org_type)
		{
			super("accounts",combine('/', new Object[]{"ServiceOrgType",org_type ,"ServiceOrg",zsoid ,"ServiceOrgSubService",sub_org_type ,"ServiceOrgProducer"}));
		}	
		ServiceOrgProducerURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		public ServiceOrgProducerURI setAuthHeader(AuthHeader authHeader) 
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer GET() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer)super.GET();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[] GETS() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[])super.GETS();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[] next() throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[])super.next();
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[] previous() throws ResourceException {			
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer[])super.previous();
		}
		public ServiceOrgProducerURI POST(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is reapplied because the copy constructor does not carry it.
			return new ServiceOrgProducerURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgProducerURI PUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ServiceOrgProducerURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public ServiceOrgProducerURI POSTONPUT(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ServiceOrgProducerURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer POSTnGET(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer m) throws ResourceException {
			return (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgProducer)super.POSTnGET(m);
		}
	public ServiceOrgProducerURI setQueryString(String queryStr) {
		return setQueryString(new ServiceOrgProducerURIQueryString(this,queryStr));
	}
	public ServiceOrgProducerURI setQueryString(QueryString qs) {
		return setQueryString(qs.toString());
	}
	public ServiceOrgProducerURI setQueryString(ServiceOrgProducerURIQueryString qs) {
		super.setQueryString(qs);
		return this;
	}
	public ServiceOrgProducerURIQueryString getQueryString() {
		if(!hasQueryString()){
			setQueryString(new ServiceOrgProducerURIQueryString(this));
		}
		return (ServiceOrgProducerURIQueryString)super.getQueryString();
	}
	public ServiceOrgProducerURI getInstance(String selfUrl){
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new ServiceOrgProducerURI(uri);
	}
	public class ServiceOrgProducerURIQueryString  extends QueryString {
		ServiceOrgProducerURI uri = null;
		public ServiceOrgProducerURIQueryString(ServiceOrgProducerURI uri){
			super(uri);
			this.uri = uri;
		}
		public ServiceOrgProducerURIQueryString(ServiceOrgProducerURI uri, String queryStr){
			super(uri, queryStr);
			this.uri = uri;
		}
		public ServiceOrgProducerURIQueryString setLimit(int startIndex, int noOfResults) {
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		public ServiceOrgProducerURIQueryString setCriteria(Criteria criteria) {
			super.setCriteria(criteria);
			return this;
		}
		public ServiceOrgProducerURI build() {
			return uri.setQueryString(this);
		}
	}
	}
	/**
	 * Leaving out account_id addresses the collection under the given org. The arguments are
	 * passed through unchanged.
	 */
	public static ServiceOrgAccountMappingURI getServiceOrgAccountMappingURI(Object org_type, Object zsoid, Object account_id)
	{
		return new ServiceOrgAccountMappingURI(org_type,zsoid,account_id);
	}
	public static ServiceOrgAccountMappingURI getServiceOrgAccountMappingURI(Object org_type, Object zsoid)
	{
		return new ServiceOrgAccountMappingURI(org_type,zsoid);
	}
}
