package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * This class is the definition of the URI to operate on SAMLAttribute resource
	 */
	public static class SAMLAttributeURI extends URI {
		SAMLAttributeURI(Object zaid,Object saml_id,Object app_id) {
			// Segments alternate between a type name and an identifier, joined with '/'. For
			// example, zaid 5, saml_id 2 and app_id 9 give
			// Account/5/SAMLAuthentication/2/SAMLAttribute/9.
			super("accounts", combine('/',"Account",zaid,"SAMLAuthentication",saml_id,"SAMLAttribute",app_id));
		}
		SAMLAttributeURI(Object zaid,Object saml_id) {
			// Without app_id the path ends at the SAMLAttribute segment and carries no attribute
			// identifier.
			super("accounts", combine('/',"Account",zaid,"SAMLAuthentication",saml_id,"SAMLAttribute"));
		}
		SAMLAttributeURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast makes this call use the QueryString overload. That overload re-parses the
			// source query text into a new SAMLAttributeURIQueryString bound to this URI, so the
			// copied query string builds back onto this URI and not onto the source.
			setQueryString( (QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public SAMLAttributeURI setAuthHeader (AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.SAMLAuthentication.SAMLAttribute GET() throws ResourceException {
			// The cast is the only typing of the response. A body of another message type throws
			// ClassCastException here, not ResourceException.
			return (AccountsProto.Account.SAMLAuthentication.SAMLAttribute)super.GET();
		}
		public AccountsProto.Account.SAMLAuthentication.SAMLAttribute[] GETS() throws ResourceException {
			return (AccountsProto.Account.SAMLAuthentication.SAMLAttribute[])super.GETS();
		}
		public AccountsProto.Account.SAMLAuthentication.SAMLAttribute[] next() throws ResourceException {
			return (AccountsProto.Account.SAMLAuthentication.SAMLAttribute[])super.next();
		}
		public AccountsProto.Account.SAMLAuthentication.SAMLAttribute[] previous() throws ResourceException {
			return (AccountsProto.Account.SAMLAuthentication.SAMLAttribute[])super.previous();
		}
		public SAMLAttributeURI POST(AccountsProto.Account.SAMLAuthentication.SAMLAttribute m) throws ResourceException {
			URI uri = super.POST(m);
			// The copy constructor carries over the path, query string and representation but not
			// the auth header, so the header is set here. Without it the returned URI would not
			// carry this URI's header.
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public SAMLAttributeURI PUT(AccountsProto.Account.SAMLAuthentication.SAMLAttribute m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public SAMLAttributeURI POSTONPUT(AccountsProto.Account.SAMLAuthentication.SAMLAttribute m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLAttributeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.SAMLAuthentication.SAMLAttribute POSTnGET(AccountsProto.Account.SAMLAuthentication.SAMLAttribute m) throws ResourceException {
			// Returns the resulting SAMLAttribute message instead of a URI. A response of another
			// type makes the cast throw ClassCastException.
			return (AccountsProto.Account.SAMLAuthentication.SAMLAttribute)super.POSTnGET(m);
		}
		public SAMLAttributeURI setQueryString(String queryStr) {
			return setQueryString(new SAMLAttributeURIQueryString(this,queryStr));
		}
		public SAMLAttributeURI setQueryString(QueryString qs) {
			// Going through toString() rebuilds the query as this class's own type, bound to this
			// URI, so getQueryString() can cast it later. Any QueryString subclass is accepted.
			return setQueryString(qs.toString());
		}
		public SAMLAttributeURI setQueryString(SAMLAttributeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public SAMLAttributeURIQueryString getQueryString(){
			if(!hasQueryString()) {
				setQueryString(new SAMLAttributeURIQueryString(this));
			}
			// This cast holds only while the query string was stored through the typed overload.
			// The branch above stores an empty one on first access, so callers can chain setLimit
			// or setCriteria without a null check.
			return (SAMLAttributeURIQueryString)super.getQueryString();
		}
		public SAMLAttributeURI getInstance (String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			// selfUrl is resolved against this URI's REST context and switched remote context. The
			// new URI gets no auth header here.
			return new SAMLAttributeURI(uri);
		}
		/**
		 * This is an inner, non-static class, so it needs an enclosing SAMLAttributeURI. build()
		 * uses the uri field, which the callers in the enclosing class set to that same instance.
		 */
		public class SAMLAttributeURIQueryString extends QueryString { 
			SAMLAttributeURI uri = null;
			public SAMLAttributeURIQueryString(SAMLAttributeURI uri) {
				super(uri); 
				this.uri=uri;
			}
			public SAMLAttributeURIQueryString(SAMLAttributeURI uri,String queryStrs) {
				super(uri,queryStrs);
				this.uri=uri;
			}
			public SAMLAttributeURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public SAMLAttributeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			public SAMLAttributeURI build() {
				// Attaches this query string to the owning URI and returns that URI. A chain such
				// as getQueryString().setLimit(0, 10).build() therefore ends back on the URI.
				// setLimit takes a start index and a number of results.
				return uri.setQueryString(this);
			}
		}
	} 



	/**
	 * This method to get the instance of UserPhoto URI for the given account, user and photo type
	 *
	 * @return instance of UserPhotoURI for the specified parameters
	 *
	 */
	public static UserPhotoURI getUserPhotoURI(Object zaid,Object zuid,Object type)	{
		return new UserPhotoURI(zaid,zuid,type);
	}
	/**
	 * This method to get the instance of UserPhoto URI for the given account and user
	 *
	 * @return instance of UserPhotoURI for the specified parameters
	 *
	 */
	public static UserPhotoURI getUserPhotoURI(Object zaid,Object zuid) {
		return new UserPhotoURI(zaid,zuid);
	}
	/**
	 * This class is the definition of the URI to operate on UserPhoto resource
	 */
	public static class UserPhotoURI extends URI {
		UserPhotoURI(Object zaid,Object zuid,Object type){
			// Example: zaid 5, zuid 7 and type 1 give Account/5/User/7/UserPhoto/1. The
			// two-argument form stops after UserPhoto.
			super("accounts",combine('/',"Account",zaid,"User",zuid,"UserPhoto",type));
		}
		UserPhotoURI(Object zaid,Object zuid){
			super("accounts",combine('/',"Account",zaid,"User",zuid,"UserPhoto"));
		}
		UserPhotoURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebinds the copied query to this URI,
			// as in SAMLAttributeURI.
			setQueryString( (QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public UserPhotoURI setAuthHeader (AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.User.UserPhoto GET() throws ResourceException {
			return (AccountsProto.Account.User.UserPhoto)super.GET();
		}
		public AccountsProto.Account.User.UserPhoto[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserPhoto[])super.GETS();
		}
		public AccountsProto.Account.User.UserPhoto[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserPhoto[])super.next();
		}
		public AccountsProto.Account.User.UserPhoto[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserPhoto[])super.previous();
		}
		public UserPhotoURI POST(AccountsProto.Account.User.UserPhoto m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserPhotoURI PUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserPhotoURI POSTONPUT(AccountsProto.Account.User.UserPhoto m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserPhotoURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserPhoto POSTnGET(AccountsProto.Account.User.UserPhoto m) throws ResourceException {
			return (AccountsProto.Account.User.UserPhoto)super.POSTnGET(m);
		}
		public UserPhotoURI setQueryString(String queryStr) {
			return setQueryString(new UserPhotoURIQueryString(this,queryStr));
		}
		public UserPhotoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		public UserPhotoURI setQueryString(UserPhotoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public UserPhotoURIQueryString getQueryString(){
			if(!hasQueryString()) {
				setQueryString(new UserPhotoURIQueryString(this));
			}
			// This relies on the query string having been stored through the typed overload, as in
			// SAMLAttributeURI.
			return (UserPhotoURIQueryString)super.getQueryString();
		}
		public UserPhotoURI getInstance (String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserPhotoURI(uri);
		}
		public class UserPhotoURIQueryString extends QueryString { 
			UserPhotoURI uri= null;
			public UserPhotoURIQueryString(UserPhotoURI uri) {
				super(uri); 
				this.uri=uri;
			}
			public UserPhotoURIQueryString(UserPhotoURI uri,String queryStrs) {
				super(uri,queryStrs);
				this.uri=uri;
			}
			public UserPhotoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public UserPhotoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			public UserPhotoURI build() {
				return uri.setQueryString(this);
			}
		}
		
	} 


	/**
	 * This method to get the instance of UnifiedGroupRealmPolicy URI for the given policy name
	 *
	 * @return instance of UnifiedGroupRealmPolicyURI for the specified parameters
	 *
	 */
	public static UnifiedGroupRealmPolicyURI getUnifiedGroupRealmPolicyURI(Object zaid,Object zgid,Object zgrid,Object realm_policy_name)	{
		return new UnifiedGroupRealmPolicyURI(zaid,zgid,zgrid,realm_policy_name);
	}
	/**
	 * This method to get the instance of UnifiedGroupRealmPolicy URI for all policies of a unified group realm
	 *
	 * @return instance of UnifiedGroupRealmPolicyURI for the specified parameters
	 *
	 */
	public static UnifiedGroupRealmPolicyURI getUnifiedGroupRealmPolicyURI(Object zaid,Object zgid,Object zgrid) {
		return new UnifiedGroupRealmPolicyURI(zaid,zgid,zgrid);
	}
	/**
	 * This class is the definition of the URI to operate on UnifiedGroupRealmPolicy
	 */
	public static class UnifiedGroupRealmPolicyURI extends URI {
		UnifiedGroupRealmPolicyURI(Object zaid,Object zgid,Object zgrid,Object realm_policy_name) {
			// Example: zaid 5, zgid 3, zgrid 4 and realm_policy_name P give
			// Account/5/UnifiedGroup/3/UnifiedGroupRealm/4/UnifiedGroupRealmPolicy/P. The
			// three-argument form stops after UnifiedGroupRealmPolicy.
			super("accounts",combine('/',"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupRealm",zgrid,"UnifiedGroupRealmPolicy",realm_policy_name));
		}
		UnifiedGroupRealmPolicyURI(Object zaid,Object zgid,Object zgrid) {
			super("accounts",combine('/',"Account",zaid,"UnifiedGroup",zgid,"UnifiedGroupRealm",zgrid,"UnifiedGroupRealmPolicy"));
		}
		UnifiedGroupRealmPolicyURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, so the copied query is rebound to this URI.
			setQueryString( (QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public UnifiedGroupRealmPolicyURI setAuthHeader (AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy GET() throws ResourceException {
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy)super.GET();
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[] GETS() throws ResourceException {
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[])super.GETS();
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[] next() throws ResourceException {
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[])super.next();
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[] previous() throws ResourceException {
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[])super.previous();
		}
		public UnifiedGroupRealmPolicyURI POST(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			return new UnifiedGroupRealmPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public UnifiedGroupRealmPolicyURI PUT(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UnifiedGroupRealmPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public UnifiedGroupRealmPolicyURI POSTONPUT(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UnifiedGroupRealmPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy POSTnGET(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy m) throws ResourceException {
			return (AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy)super.POSTnGET(m);
		}
		public UnifiedGroupRealmPolicyURI setQueryString(String queryStr) {
			return setQueryString(new UnifiedGroupRealmPolicyURIQueryString(this,queryStr));
		}
		public UnifiedGroupRealmPolicyURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		public UnifiedGroupRealmPolicyURI setQueryString(UnifiedGroupRealmPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public UnifiedGroupRealmPolicyURIQueryString getQueryString(){
			if(!hasQueryString()) {
				setQueryString(new UnifiedGroupRealmPolicyURIQueryString(this));
			}
			// This relies on the query string having been stored through the typed overload.
			return (UnifiedGroupRealmPolicyURIQueryString)super.getQueryString();
		}
		public UnifiedGroupRealmPolicyURI getInstance (String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UnifiedGroupRealmPolicyURI(uri);
		}
		public class UnifiedGroupRealmPolicyURIQueryString extends QueryString { 
			UnifiedGroupRealmPolicyURI uri = null;
			public UnifiedGroupRealmPolicyURIQueryString(UnifiedGroupRealmPolicyURI uri) {
				super(uri); 
				this.uri=uri;
			}
			public UnifiedGroupRealmPolicyURIQueryString(UnifiedGroupRealmPolicyURI uri,String queryStrs) {
				super(uri,queryStrs);
				this.uri=uri;
			}
			public UnifiedGroupRealmPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public UnifiedGroupRealmPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			public UnifiedGroupRealmPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	} 

	/**
	 * This method to get the instance of AppAccountLogo URI for the given account and app account
	 *
	 * @return instance of AppAccountLogoURI for the specified parameters
	 *
	 */
	public static AppAccountLogoURI getAppAccountLogoURI(Object zaid,Object zaaid)	{
		return new AppAccountLogoURI(zaid,zaaid);
	}
	/**
	 * The argument is ignored and only selects the private constructor.
	 */
	private static AppAccountLogoURI getAppAccountLogoURI(int dummy) {
		return new AppAccountLogoURI(dummy);
	}
	/**
	 * This class is the definition of the URI to operate on AppAccountLogo resource
	 */
	public static class AppAccountLogoURI extends URI {
		AppAccountLogoURI(Object zaid,Object zaaid){
			// This constructor takes no logo identifier, so the path always ends at
			// AppAccountLogo. For example, zaid 5 and zaaid 8 give
			// Account/5/AppAccount/8/AppAccountLogo.
			super("accounts",combine('/',"Account",zaid,"AppAccount",zaaid,"AppAccountLogo"));
		}
		/**
		 * The int value is never read; it only gives this constructor a distinct signature. The
		 * resource name passed to URI is null.
		 */
		private AppAccountLogoURI(int dummy){
			super("accounts",null);
		}
		AppAccountLogoURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, so the copied query is rebound to this URI.
			setQueryString( (QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AppAccountLogoURI setAuthHeader (AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AppAccount.AppAccountLogo GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountLogo)super.GET();
		}
		public AccountsProto.Account.AppAccount.AppAccountLogo[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountLogo[])super.GETS();
		}
		public AccountsProto.Account.AppAccount.AppAccountLogo[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountLogo[])super.next();
		}
		public AccountsProto.Account.AppAccount.AppAccountLogo[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountLogo[])super.previous();
		}
		public AppAccountLogoURI POST(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountLogoURI PUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountLogoURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AppAccountLogoURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountLogo POSTnGET(AccountsProto.Account.AppAccount.AppAccountLogo m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountLogo)super.POSTnGET(m);
		}
		public AppAccountLogoURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountLogoURIQueryString(this,queryStr));
		}
		public AppAccountLogoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		public AppAccountLogoURI setQueryString(AppAccountLogoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		public AppAccountLogoURIQueryString getQueryString(){
			if(!hasQueryString()) {
				setQueryString(new AppAccountLogoURIQueryString(this));
			}
			// This relies on the query string having been stored through the typed overload.
			return (AppAccountLogoURIQueryString)super.getQueryString();
		}
		public AppAccountLogoURI getInstance (String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppAccountLogoURI(uri);
		}
		public class AppAccountLogoURIQueryString extends QueryString { 
			AppAccountLogoURI uri= null;
			public AppAccountLogoURIQueryString(AppAccountLogoURI uri) {
				super(uri); 
				this.uri=uri;
			}
			public AppAccountLogoURIQueryString(AppAccountLogoURI uri,String queryStrs) {
				super(uri,queryStrs);
				this.uri=uri;
			}
			public AppAccountLogoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public AppAccountLogoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			public AppAccountLogoURI build() {
				return uri.setQueryString(this);
			}
		}
		
	}




	/**
	 * This method to get the instance of JWTParams URI for the given parameter name
	 *
	 * @return instance of JWTParamsURI for the specified parameters
	 *
	 */
	
	public static JWTParamsURI getJWTParamsURI(Object zaid,Object domain_name,Object jwt,Object param_name)	{
		return new JWTParamsURI(zaid,domain_name,jwt,param_name);
	}
	/**
	 * This method to get the instance of JWTParams URI for all parameters of a JWT
	 *
	 * @return instance of JWTParamsURI for the specified parameters
	 *
	 */
	public static JWTParamsURI getJWTParamsURI(Object zaid,Object domain_name,Object jwt) {
		return new JWTParamsURI(zaid,domain_name,jwt);
	}

}
