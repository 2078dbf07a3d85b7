package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds one typed URI class per resource on top of the base Accounts class. Each class keeps its
 * own typed query string.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	 
	/**
	 * Typed URI for a UnifiedGroupLogo under an account's unified group, in the accounts service.
	 * Each request method casts the base result to the matching AccountsProto type.
	 */
	public static class UnifiedGroupLogoURI extends URI{
		UnifiedGroupLogoURI (Object zaid,Object zgid,Object zglrid){
			// The resource name lists its segments in this fixed order. With zaid 12, zgid 34 and
			// zglrid 56 they are Account, 12, UnifiedGroup, 34, UnifiedGroupLogo, 56, with '/' as
			// the separator.
			super("accounts", combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupLogo",zglrid}));
		}
		UnifiedGroupLogoURI (Object zaid,Object zgid){
			// Without the logo id, the name stops at the UnifiedGroupLogo segment and addresses
			// the group's logos as a whole.
			super("accounts", combine('/',new Object[]{"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupLogo"}));
		}
		/**
		 * Copies only the resource name, query string and representation from another URI. The
		 * auth header is not carried over.
		 */
		UnifiedGroupLogoURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which parses the copied query again into
			// this resource's typed query string.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the authorization header.
		 * @param authHeader the authorization header.
		 * @return the same URI instance.
		 */
		@Override
		public UnifiedGroupLogoURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
		    return this;
		}
		
		/**
		 * GET method for each resource.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo GET() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo)super.GET();
		 }
		
		/**
		 * GET method for each resource with pagination information.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo [] GETS() throws com.zoho.resource.ResourceException {
		 	// The array cast works only if the base returns an array of exactly this element type.
		 	// A plain Object[] would throw ClassCastException.
		 	return (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo[])super.GETS();
		 }
		
		/**
		 * GETS for next page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo [] next() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo[])super.next();
		 }
		
		/**
		 * GETS for previous page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo [] previous() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo[])super.previous();
		 }
		
		 /**
		 * POST method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public UnifiedGroupLogoURI POST(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.POST(m);
		 	// The result of super.POST is wrapped again as the typed URI. The auth header is set
		 	// again because the copy constructor leaves it out, so later calls on the returned URI
		 	// use the same credentials.
		 	return new UnifiedGroupLogoURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * PUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public UnifiedGroupLogoURI PUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.PUT(m);
		 	// This wraps the result the same way as POST: a typed URI that carries this URI's auth
		 	// header.
		 	return new UnifiedGroupLogoURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * POSTONPUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public UnifiedGroupLogoURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo m) throws com.zoho.resource.ResourceException {
			 URI uri=super.POSTONPUT(m);
			 // This wraps the result the same way as POST: a typed URI that carries this URI's
			 // auth header.
			 return new UnifiedGroupLogoURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		/**
		 * POST and GET result in one single call.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo} instance.
		 * @throws  com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo POSTnGET(com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo m) throws com.zoho.resource.ResourceException {
		 	return (com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupLogo ) super.POSTnGET(m);
		 }
		/**
		 * Instantiates from resource uri.
		 * @param selfUrl self link of UnifiedGroupLogo.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 */
		public UnifiedGroupLogoURI getInstance(String selfUrl){
			// The self link is resolved against this URI's REST context and switched remote
			// context, so the new URI points to the same place as this one.
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() , selfUrl);
			// Unlike POST and PUT, no auth header is copied here. Set one on the result before
			// calling it.
			return new UnifiedGroupLogoURI(uri);
		}
	
		/**
		 * Sets query params to UnifiedGroupLogo.
		 * @param queryStr raw query string.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 */
	
		@Override
		public UnifiedGroupLogoURI setQueryString(String queryStr){
		    // The argument's static type is UnifiedGroupLogoURIQueryString, so Java picks the
		    // typed overload below. If that overload were removed, this call would resolve to the
		    // QueryString overload, which calls back here and recurses without end.
		    return this.setQueryString(new UnifiedGroupLogoURIQueryString(this,queryStr));
		}
		/**
		 * Sets query params to UnifiedGroupLogo.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 */
		@Override
		public UnifiedGroupLogoURI setQueryString(QueryString qs){
			// Any QueryString, even one built for another resource, is turned into text and parsed
			// again. This means the stored query string is always a UnifiedGroupLogoURIQueryString
			// bound to this URI, which is what keeps the cast in getQueryString valid.
			return this.setQueryString(qs.toString());
		}
		/**
		 * Sets query params to UnifiedGroupLogo.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI} instance.
		 */
		public UnifiedGroupLogoURI setQueryString(UnifiedGroupLogoURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
	
		
		/**
		 * Gets query objects from UnifiedGroupLogo.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI.UnifiedGroupLogoURIQueryString} instance.
		 */
		@Override
		public UnifiedGroupLogoURIQueryString getQueryString(){
			// On first access this creates an empty typed query string, so callers can chain
			// setLimit or setCriteria and then call build().
			if(!this.hasQueryString())
				this.setQueryString(new UnifiedGroupLogoURIQueryString(this));
			// This cast holds as long as every setter in this class stores the typed subclass.
			return (UnifiedGroupLogoURIQueryString)super.getQueryString();
		}
	
	/**
	 * This class is not static, so an instance needs an enclosing UnifiedGroupLogoURI. The uri
	 * field holds the URI that build() writes back to.
	 */
	public class UnifiedGroupLogoURIQueryString extends QueryString {
		UnifiedGroupLogoURI uri=null;
		@SuppressWarnings("unused")
		public UnifiedGroupLogoURIQueryString(UnifiedGroupLogoURI uri){
		    super(uri);
		    this.uri=uri;
		}
		@SuppressWarnings("unused")
		public UnifiedGroupLogoURIQueryString (UnifiedGroupLogoURI uri,String queryStr){
			super(uri,queryStr);
			this.uri=uri;
		}
	
		/**
		 * Sets the limit for UnifiedGroupLogo in UnifiedGroupLogoURIQueryString.
		 * @param startIndex start index.
		 * @param noOfResults number of results.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI.UnifiedGroupLogoURIQueryString} instance.
		 */
	
		public UnifiedGroupLogoURIQueryString setLimit(int startIndex,int noOfResults){
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		
		/**
		 * Sets the criteria for UnifiedGroupLogo in UnifiedGroupLogoURIQueryString.
		 * @param criteria criteria.
		 * @return the {@link com.zoho.accounts.Accounts.UnifiedGroupLogoURI.UnifiedGroupLogoURIQueryString} instance.
		 */
	
		public UnifiedGroupLogoURIQueryString setCriteria(Criteria criteria){
			super.setCriteria(criteria);
			return this;
		}
	
		@Override
		public UnifiedGroupLogoURI build(){
			// Attaches this query string to its URI through the typed overload and returns that
			// URI, so a chain can end directly in a GET call.
			return this.uri.setQueryString(this);
		}
	
		
	}
	
	}
	/**
	 * The constructors are package-private, so code outside com.zoho.accounts gets a
	 * UserMultiDCAccessRequestURI only through these factories.
	 */
	public static UserMultiDCAccessRequestURI getUserMultiDCAccessRequestURI(Object zaid, Object zuid, Object target_dc) {
	return new UserMultiDCAccessRequestURI(zaid, zuid, target_dc);
	}
	/**
	 * Without target_dc, the URI stops at the UserMultiDCAccessRequest segment and addresses the
	 * user's requests as a whole.
	 */
	public static UserMultiDCAccessRequestURI getUserMultiDCAccessRequestURI(Object zaid, Object zuid) {
	return new UserMultiDCAccessRequestURI(zaid, zuid);
	}
	/**
	 * Typed URI for a UserMultiDCAccessRequest under an account's user. It follows the same rules
	 * as UnifiedGroupLogoURI for query strings and auth headers.
	 */
	public static class UserMultiDCAccessRequestURI extends URI{
		UserMultiDCAccessRequestURI (Object zaid,Object zuid,Object target_dc){
			// The segments come in the order Account, zaid, User, zuid, UserMultiDCAccessRequest,
			// target_dc.
			super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMultiDCAccessRequest",target_dc}));
		}
		UserMultiDCAccessRequestURI (Object zaid,Object zuid){
			super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMultiDCAccessRequest"}));
		}
		/**
		 * Like the other copy constructors, this leaves out the auth header.
		 */
		UserMultiDCAccessRequestURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the authorization header.
		 * @param authHeader the authorization header.
		 * @return the same URI instance.
		 */
		@Override
		public UserMultiDCAccessRequestURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
		    return this;
		}
		
		/**
		 * GET method for each resource.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.UserMultiDCAccessRequest GET() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.UserMultiDCAccessRequest)super.GET();
		 }
		
		/**
		 * GET method for each resource with pagination information.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.UserMultiDCAccessRequest [] GETS() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.UserMultiDCAccessRequest[])super.GETS();
		 }
		
		/**
		 * GETS for next page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.UserMultiDCAccessRequest [] next() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.UserMultiDCAccessRequest[])super.next();
		 }
		
		/**
		 * GETS for previous page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.UserMultiDCAccessRequest [] previous() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.UserMultiDCAccessRequest[])super.previous();
		 }
		
		 /**
		 * POST method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public UserMultiDCAccessRequestURI POST(com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.POST(m);
		 	// The auth header is set again here because the copy constructor does not copy it.
		 	return new UserMultiDCAccessRequestURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * PUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public UserMultiDCAccessRequestURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.PUT(m);
		 	return new UserMultiDCAccessRequestURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * POSTONPUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public UserMultiDCAccessRequestURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest m) throws com.zoho.resource.ResourceException {
			 URI uri=super.POSTONPUT(m);
			 return new UserMultiDCAccessRequestURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		/**
		 * POST and GET result in one single call.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest} instance.
		 * @throws  com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.UserMultiDCAccessRequest POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest m) throws com.zoho.resource.ResourceException {
		 	return (com.zoho.accounts.AccountsProto.Account.User.UserMultiDCAccessRequest ) super.POSTnGET(m);
		 }
		/**
		 * Instantiates from resource uri.
		 * @param selfUrl self link of UserMultiDCAccessRequest.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 */
		public UserMultiDCAccessRequestURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() , selfUrl);
			// No auth header is copied to the result.
			return new UserMultiDCAccessRequestURI(uri);
		}
	
		/**
		 * Sets query params to UserMultiDCAccessRequest.
		 * @param queryStr raw query string.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 */
	
		@Override
		public UserMultiDCAccessRequestURI setQueryString(String queryStr){
		    // This resolves to the typed overload. Removing that overload would make this call and
		    // the QueryString overload call each other without end.
		    return this.setQueryString(new UserMultiDCAccessRequestURIQueryString(this,queryStr));
		}
		/**
		 * Sets query params to UserMultiDCAccessRequest.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 */
		@Override
		public UserMultiDCAccessRequestURI setQueryString(QueryString qs){
			// The query is parsed again as text, so only the typed subclass is ever stored.
			return this.setQueryString(qs.toString());
		}
		/**
		 * Sets query params to UserMultiDCAccessRequest.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI} instance.
		 */
		public UserMultiDCAccessRequestURI setQueryString(UserMultiDCAccessRequestURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
	
		
		/**
		 * Gets query objects from UserMultiDCAccessRequest.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI.UserMultiDCAccessRequestURIQueryString} instance.
		 */
		@Override
		public UserMultiDCAccessRequestURIQueryString getQueryString(){
			// An empty typed query string is created on first access.
			if(!this.hasQueryString())
				this.setQueryString(new UserMultiDCAccessRequestURIQueryString(this));
			return (UserMultiDCAccessRequestURIQueryString)super.getQueryString();
		}
	
	public class UserMultiDCAccessRequestURIQueryString extends QueryString {
		UserMultiDCAccessRequestURI uri=null;
		@SuppressWarnings("unused")
		public UserMultiDCAccessRequestURIQueryString(UserMultiDCAccessRequestURI uri){
		    super(uri);
		    this.uri=uri;
		}
		@SuppressWarnings("unused")
		public UserMultiDCAccessRequestURIQueryString (UserMultiDCAccessRequestURI uri,String queryStr){
			super(uri,queryStr);
			this.uri=uri;
		}
	
		/**
		 * Sets the limit for UserMultiDCAccessRequest in UserMultiDCAccessRequestURIQueryString.
		 * @param startIndex start index.
		 * @param noOfResults number of results.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI.UserMultiDCAccessRequestURIQueryString} instance.
		 */
	
		public UserMultiDCAccessRequestURIQueryString setLimit(int startIndex,int noOfResults){
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		
		/**
		 * Sets the criteria for UserMultiDCAccessRequest in UserMultiDCAccessRequestURIQueryString.
		 * @param criteria criteria.
		 * @return the {@link com.zoho.accounts.Accounts.UserMultiDCAccessRequestURI.UserMultiDCAccessRequestURIQueryString} instance.
		 */
	
		public UserMultiDCAccessRequestURIQueryString setCriteria(Criteria criteria){
			super.setCriteria(criteria);
			return this;
		}
	
		@Override
		public UserMultiDCAccessRequestURI build(){
			// Returns the enclosing URI with this query string attached.
			return this.uri.setQueryString(this);
		}
	
		
	}
	
	}
	/**
	 * The constructors are package-private, so outside callers build an AccountDeviceInfoURI
	 * through these factories.
	 */
	public static AccountDeviceInfoURI getAccountDeviceInfoURI(Object zaid, Object device_id, Object device_info_id) {
	return new AccountDeviceInfoURI(zaid, device_id, device_info_id);
	}
	/**
	 * Without device_info_id, the URI stops at the AccountDeviceInfo segment of that device.
	 */
	public static AccountDeviceInfoURI getAccountDeviceInfoURI(Object zaid, Object device_id) {
	return new AccountDeviceInfoURI(zaid, device_id);
	}
	/**
	 * Typed URI for AccountDeviceInfo under an account's device. It has the same query string and
	 * auth header rules as the other URI classes in this file.
	 */
	public static class AccountDeviceInfoURI extends URI{
		AccountDeviceInfoURI (Object zaid,Object device_id,Object device_info_id){
			// The segments come in the order Account, zaid, AccountDevice, device_id,
			// AccountDeviceInfo, device_info_id.
			super("accounts", combine('/',new Object[]{"Account",zaid,"AccountDevice",device_id,"AccountDeviceInfo",device_info_id}));
		}
		AccountDeviceInfoURI (Object zaid,Object device_id){
			super("accounts", combine('/',new Object[]{"Account",zaid,"AccountDevice",device_id,"AccountDeviceInfo"}));
		}
		AccountDeviceInfoURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the authorization header.
		 * @param authHeader the authorization header.
		 * @return the same URI instance.
		 */
		@Override
		public AccountDeviceInfoURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
		    return this;
		}
		
		/**
		 * GET method for each resource.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.AccountDevice.AccountDeviceInfo GET() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.AccountDevice.AccountDeviceInfo)super.GET();
		 }
		
		/**
		 * GET method for each resource with pagination information.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.AccountDevice.AccountDeviceInfo [] GETS() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.AccountDevice.AccountDeviceInfo[])super.GETS();
		 }
		
		/**
		 * GETS for next page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.AccountDevice.AccountDeviceInfo [] next() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.AccountDevice.AccountDeviceInfo[])super.next();
		 }
		
		/**
		 * GETS for previous page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.AccountDevice.AccountDeviceInfo [] previous() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.AccountDevice.AccountDeviceInfo[])super.previous();
		 }
		
		 /**
		 * POST method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountDeviceInfoURI POST(com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.POST(m);
		 	// The auth header is set again because the copy constructor does not copy it.
		 	return new AccountDeviceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * PUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountDeviceInfoURI PUT(com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.PUT(m);
		 	return new AccountDeviceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * POSTONPUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountDeviceInfoURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo m) throws com.zoho.resource.ResourceException {
			 URI uri=super.POSTONPUT(m);
			 return new AccountDeviceInfoURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		/**
		 * POST and GET result in one single call.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo} instance.
		 * @throws  com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.AccountDevice.AccountDeviceInfo POSTnGET(com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo m) throws com.zoho.resource.ResourceException {
		 	return (com.zoho.accounts.AccountsProto.Account.AccountDevice.AccountDeviceInfo ) super.POSTnGET(m);
		 }
		/**
		 * Instantiates from resource uri.
		 * @param selfUrl self link of AccountDeviceInfo.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 */
		public AccountDeviceInfoURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() , selfUrl);
			// No auth header is copied to the result.
			return new AccountDeviceInfoURI(uri);
		}
	
		/**
		 * Sets query params to AccountDeviceInfo.
		 * @param queryStr raw query string.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 */
	
		@Override
		public AccountDeviceInfoURI setQueryString(String queryStr){
		    // The typed overload is chosen here. Without it, this call would recurse through the
		    // QueryString overload.
		    return this.setQueryString(new AccountDeviceInfoURIQueryString(this,queryStr));
		}
		/**
		 * Sets query params to AccountDeviceInfo.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 */
		@Override
		public AccountDeviceInfoURI setQueryString(QueryString qs){
			// The query is parsed again so that the stored query string is always an
			// AccountDeviceInfoURIQueryString.
			return this.setQueryString(qs.toString());
		}
		/**
		 * Sets query params to AccountDeviceInfo.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI} instance.
		 */
		public AccountDeviceInfoURI setQueryString(AccountDeviceInfoURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
	
		
		/**
		 * Gets query objects from AccountDeviceInfo.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI.AccountDeviceInfoURIQueryString} instance.
		 */
		@Override
		public AccountDeviceInfoURIQueryString getQueryString(){
			if(!this.hasQueryString())
				this.setQueryString(new AccountDeviceInfoURIQueryString(this));
			return (AccountDeviceInfoURIQueryString)super.getQueryString();
		}
	
	public class AccountDeviceInfoURIQueryString extends QueryString {
		AccountDeviceInfoURI uri=null;
		@SuppressWarnings("unused")
		public AccountDeviceInfoURIQueryString(AccountDeviceInfoURI uri){
		    super(uri);
		    this.uri=uri;
		}
		@SuppressWarnings("unused")
		public AccountDeviceInfoURIQueryString (AccountDeviceInfoURI uri,String queryStr){
			super(uri,queryStr);
			this.uri=uri;
		}
	
		/**
		 * Sets the limit for AccountDeviceInfo in AccountDeviceInfoURIQueryString.
		 * @param startIndex start index.
		 * @param noOfResults number of results.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI.AccountDeviceInfoURIQueryString} instance.
		 */
	
		public AccountDeviceInfoURIQueryString setLimit(int startIndex,int noOfResults){
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		
		/**
		 * Sets the criteria for AccountDeviceInfo in AccountDeviceInfoURIQueryString.
		 * @param criteria criteria.
		 * @return the {@link com.zoho.accounts.Accounts.AccountDeviceInfoURI.AccountDeviceInfoURIQueryString} instance.
		 */
	
		public AccountDeviceInfoURIQueryString setCriteria(Criteria criteria){
			super.setCriteria(criteria);
			return this;
		}
	
		@Override
		public AccountDeviceInfoURI build(){
			// Returns the enclosing URI with this query string attached.
			return this.uri.setQueryString(this);
		}
	
		
	}
	
	}
	/**
	 * The constructors are package-private, so outside callers build a ScreenNameURI through these
	 * factories.
	 */
	public static ScreenNameURI getScreenNameURI(Object zaid, Object zuid, Object screen_name) {
	return new ScreenNameURI(zaid, zuid, screen_name);
	}
	/**
	 * Without screen_name, the URI stops at the ScreenName segment of that user.
	 */
	public static ScreenNameURI getScreenNameURI(Object zaid, Object zuid) {
	return new ScreenNameURI(zaid, zuid);
	}
	/**
	 * Typed URI for a ScreenName under an account's user. It has the same query string and auth
	 * header rules as the other URI classes in this file.
	 */
	public static class ScreenNameURI extends URI{
		ScreenNameURI (Object zaid,Object zuid,Object screen_name){
			// The segments come in the order Account, zaid, User, zuid, ScreenName, screen_name.
			super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"ScreenName",screen_name}));
		}
		ScreenNameURI (Object zaid,Object zuid){
			super("accounts", combine('/',new Object[]{"Account",zaid,"User",zuid,"ScreenName"}));
		}
		ScreenNameURI(URI uri){
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Sets the authorization header.
		 * @param authHeader the authorization header.
		 * @return the same URI instance.
		 */
		@Override
		public ScreenNameURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
		    return this;
		}
		
		/**
		 * GET method for each resource.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.User.ScreenName} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.ScreenName GET() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.ScreenName)super.GET();
		 }
		
		/**
		 * GET method for each resource with pagination information.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.User.ScreenName} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.ScreenName [] GETS() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.ScreenName[])super.GETS();
		 }
		
		/**
		 * GETS for next page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.User.ScreenName} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.ScreenName [] next() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.ScreenName[])super.next();
		 }
		
		/**
		 * GETS for previous page of results.
		 * @return the array of {@link com.zoho.accounts.AccountsProto.Account.User.ScreenName} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.ScreenName [] previous() throws com.zoho.resource.ResourceException {
		 	return (AccountsProto.Account.User.ScreenName[])super.previous();
		 }
		
		 /**
		 * POST method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public ScreenNameURI POST(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.POST(m);
		 	// The auth header is set again because the copy constructor does not copy it.
		 	return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * PUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public ScreenNameURI PUT(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws com.zoho.resource.ResourceException {
		 	URI uri=super.PUT(m);
		 	return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		 /**
		 * POSTONPUT method for each resource.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 * @throws com.zoho.resource.ResourceException
		 */
		 public ScreenNameURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws com.zoho.resource.ResourceException {
			 URI uri=super.POSTONPUT(m);
			 return new ScreenNameURI(uri).setAuthHeader(this.getAuthHeader());
		 }
		
		/**
		 * POST and GET result in one single call.
		 * @return the {@link com.zoho.accounts.AccountsProto.Account.User.ScreenName} instance.
		 * @throws  com.zoho.resource.ResourceException
		 */
		 public AccountsProto.Account.User.ScreenName POSTnGET(com.zoho.accounts.AccountsProto.Account.User.ScreenName m) throws com.zoho.resource.ResourceException {
		 	return (com.zoho.accounts.AccountsProto.Account.User.ScreenName ) super.POSTnGET(m);
		 }
		/**
		 * Instantiates from resource uri.
		 * @param selfUrl self link of ScreenName.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 */
		public ScreenNameURI getInstance(String selfUrl){
			URI uri = URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() , selfUrl);
			// No auth header is copied to the result.
			return new ScreenNameURI(uri);
		}
	
		/**
		 * Sets query params to ScreenName.
		 * @param queryStr raw query string.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 */
	
		@Override
		public ScreenNameURI setQueryString(String queryStr){
		    // The typed overload is chosen here. Without it, this call would recurse through the
		    // QueryString overload.
		    return this.setQueryString(new ScreenNameURIQueryString(this,queryStr));
		}
		/**
		 * Sets query params to ScreenName.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 */
		@Override
		public ScreenNameURI setQueryString(QueryString qs){
			// The query is parsed again so that the stored query string is always a
			// ScreenNameURIQueryString.
			return this.setQueryString(qs.toString());
		}
		/**
		 * Sets query params to ScreenName.
		 * @param qs query object.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI} instance.
		 */
		public ScreenNameURI setQueryString(ScreenNameURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
	
		
		/**
		 * Gets query objects from ScreenName.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI.ScreenNameURIQueryString} instance.
		 */
		@Override
		public ScreenNameURIQueryString getQueryString(){
			if(!this.hasQueryString())
				this.setQueryString(new ScreenNameURIQueryString(this));
			return (ScreenNameURIQueryString)super.getQueryString();
		}
	
	public class ScreenNameURIQueryString extends QueryString {
		ScreenNameURI uri=null;
		@SuppressWarnings("unused")
		public ScreenNameURIQueryString(ScreenNameURI uri){
		    super(uri);
		    this.uri=uri;
		}
		@SuppressWarnings("unused")
		public ScreenNameURIQueryString (ScreenNameURI uri,String queryStr){
			super(uri,queryStr);
			this.uri=uri;
		}
	
		/**
		 * Sets the limit for ScreenName in ScreenNameURIQueryString.
		 * @param startIndex start index.
		 * @param noOfResults number of results.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI.ScreenNameURIQueryString} instance.
		 */
	
		public ScreenNameURIQueryString setLimit(int startIndex,int noOfResults){
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		
		/**
		 * Sets the criteria for ScreenName in ScreenNameURIQueryString.
		 * @param criteria criteria.
		 * @return the {@link com.zoho.accounts.Accounts.ScreenNameURI.ScreenNameURIQueryString} instance.
		 */
	
		public ScreenNameURIQueryString setCriteria(Criteria criteria){
			super.setCriteria(criteria);
			return this;
		}
	
		@Override
		public ScreenNameURI build(){
			// Returns the enclosing URI with this query string attached.
			return this.uri.setQueryString(this);
		}
	
		
	}
	
	}
	/**
	 * Builds a UserMailFetchLocationURI for one location of a user in an account.
	 */
	public static UserMailFetchLocationURI getUserMailFetchLocationURI(Object zaid, Object zuid, Object location_id) {
	return new UserMailFetchLocationURI(zaid, zuid, location_id);
	}
	/**
	 * Without location_id, the URI addresses the user's mail fetch locations as a whole.
	 */
	public static UserMailFetchLocationURI getUserMailFetchLocationURI(Object zaid, Object zuid) {
	return new UserMailFetchLocationURI(zaid, zuid);
	}
}
