package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * Nested URI builder classes for several account resources, their query string helpers,
 * and factory methods that create them.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	public static class SAMLSpAppInfoURI extends URI {

		SAMLSpAppInfoURI(Object zaid,Object zaaid,Object app_id) {
			// Path segments are joined with '/'. For example zaid 12, zaaid 3 and app_id 7 give
			// "Account/12/AppAccount/3/SAMLSpApp/7/SAMLSpAppInfo".
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"SAMLSpApp",app_id,"SAMLSpAppInfo"}));
		}

		/**
		 * Builds a URI with a null resource name. Being private, it can only be called from code
		 * inside Accounts.
		 */
		private SAMLSpAppInfoURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Rewraps a generic URI as this type. It keeps the resource name, query string and
		 * representation, but not the auth header.
		 */
		SAMLSpAppInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public SAMLSpAppInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo GET() throws ResourceException {
			// Narrows the base result to the typed message. If the base returns any other type, a
			// ClassCastException is thrown.
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo[]) super.previous();
		}

		public SAMLSpAppInfoURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
			URI uri=super.POST(m);
			// The copy constructor does not carry the auth header over, so it is set again here.
			// Without this, later calls on the returned URI would go out with no header.
			return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLSpAppInfoURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
			URI uri=super.PUT(m);
			return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLSpAppInfoURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new SAMLSpAppInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resulting message and not a URI.
		 */
		public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo)super.POSTnGET(m);
		}

		@Override
		public SAMLSpAppInfoURI setQueryString(String queryStr) {
			return this.setQueryString(new SAMLSpAppInfoURIQueryString(this, queryStr));
		}

		@Override
		public SAMLSpAppInfoURI setQueryString(QueryString qs) {
			// A foreign QueryString is turned back into text and re-parsed into the typed query
			// string bound to this URI. Storing it as is would make the cast in getQueryString
			// fail.
			return this.setQueryString(qs.toString());
		}

		public SAMLSpAppInfoURI setQueryString(SAMLSpAppInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SAMLSpAppInfoURIQueryString getQueryString() {
			// An empty typed query string is created on first access so callers can chain setLimit
			// or setCriteria and then build. The cast below holds only while every setter stores a
			// SAMLSpAppInfoURIQueryString.
			if (!this.hasQueryString()) {
				this.setQueryString(new SAMLSpAppInfoURIQueryString(this));
			}
			return (SAMLSpAppInfoURIQueryString) super.getQueryString();
		}

		public SAMLSpAppInfoURI getInstance(String selfUrl) {
			// The self URL is resolved with this URI's REST context and switched remote context,
			// so the result targets the same remote. The auth header is not copied.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SAMLSpAppInfoURI(uri);

		}

		/**
		 * The query string keeps a reference to its URI so that build can store itself back into
		 * it.
		 */
		public class SAMLSpAppInfoURIQueryString extends QueryString {

			SAMLSpAppInfoURI uri = null;

			public SAMLSpAppInfoURIQueryString(SAMLSpAppInfoURI uri) {
				super(uri);
				this.uri = uri;
			}

			public SAMLSpAppInfoURIQueryString(SAMLSpAppInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public SAMLSpAppInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public SAMLSpAppInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public SAMLSpAppInfoURI build() {
				// Writes this query string into the owning URI and returns that URI, so a chain of
				// setters ends with a ready URI.
				return this.uri.setQueryString(this);
			}
		}
	}
	public static SamlURI getSamlURI(Object zaid, Object domain_name, Object saml){
		return new SamlURI(zaid,domain_name,saml);
	}
	public static SamlURI getSamlURI(Object zaid, Object domain_name){
		return new SamlURI(zaid,domain_name);
	}
	public static class SamlURI extends URI {

		SamlURI(Object zaid,Object domain_name,Object saml) {
			// This form ends in a single Saml id. The two-argument form below ends at "Saml" and
			// addresses the whole collection.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"Saml",saml}));
		}

		SamlURI(Object zaid,Object domain_name) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"Saml"}));
		}

		SamlURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public SamlURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.Saml GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml) super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.Saml[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.Saml[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.Saml[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml[]) super.previous();
		}
		
		public SamlURI POST(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri=super.POST(m);
			// The auth header is set again because the copy constructor drops it.
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public SamlURI PUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri=super.PUT(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public SamlURI POSTONPUT(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new SamlURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AuthDomain.Saml POSTnGET(AccountsProto.Account.AuthDomain.Saml m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.Saml)super.POSTnGET(m);
		}
		

		@Override
		public SamlURI setQueryString(String queryStr) {
			// Every string query is parsed into a SamlURIQueryString, which keeps the cast in
			// getQueryString valid.
			return this.setQueryString(new SamlURIQueryString(this, queryStr));
		}

		@Override
		public SamlURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}

		public SamlURI setQueryString(SamlURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public SamlURIQueryString getQueryString() {
			// The first call creates and stores an empty typed query string. Later calls return
			// the same one.
			if (!this.hasQueryString()) {
				this.setQueryString(new SamlURIQueryString(this));
			}
			return (SamlURIQueryString) super.getQueryString();
		}

		public SamlURI getInstance(String selfUrl) {
			// The new URI shares this URI's REST and remote contexts but not its auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SamlURI(uri);

		}

		public class SamlURIQueryString extends QueryString {

			SamlURI uri = null;

			public SamlURIQueryString(SamlURI uri) {
				super(uri);
				this.uri = uri;
			}

			public SamlURIQueryString(SamlURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public SamlURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public SamlURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public SamlURI build() {
				return this.uri.setQueryString(this);
			}
		}
	}
	public static AppAccountDevicesURI getAppAccountDevicesURI(Object zaid,Object zaaid,Object device_id){
		return new AppAccountDevicesURI(zaid,zaaid,device_id);
	}
	public static AppAccountDevicesURI getAppAccountDevicesURI(Object zaid,Object zaaid){
		return new AppAccountDevicesURI(zaid,zaaid);
	}
	public static class AppAccountDevicesURI extends URI {
	
		AppAccountDevicesURI(Object zaid,Object zaaid,Object device_id) {
			// Segments are joined with '/'. For example zaid 12, zaaid 3 and device_id 9 give
			// "Account/12/AppAccount/3/AppAccountDevices/9".
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountDevices",device_id}));
		}
		/**
		 * Without a device_id the path stops at the collection,
		 * "Account/12/AppAccount/3/AppAccountDevices".
		 */
		AppAccountDevicesURI(Object zaid,Object zaaid) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"AppAccountDevices"}));
		}
	
		AppAccountDevicesURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppAccountDevicesURI setAuthHeader(AuthHeader authHeader) {
			 super.setAuthHeader(authHeader);
			 return this;
		}	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountDevices GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountDevices)super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountDevices[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountDevices[])super.GETS();
		}
	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountDevices[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountDevices[])super.next();
		}	
		@Override
		public AccountsProto.Account.AppAccount.AppAccountDevices[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountDevices[])super.previous();
		}
		
		public AppAccountDevicesURI POST(AccountsProto.Account.AppAccount.AppAccountDevices m) throws ResourceException {
			URI uri=super.POST(m);
			// The auth header is copied onto the wrapped result because the URI constructor does
			// not keep it.
			return new AppAccountDevicesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountDevicesURI PUT(AccountsProto.Account.AppAccount.AppAccountDevices m) throws ResourceException {
			URI uri=super.PUT(m);
			return new AppAccountDevicesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppAccountDevicesURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountDevices m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new AppAccountDevicesURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountDevices POSTnGET(AccountsProto.Account.AppAccount.AppAccountDevices m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountDevices)super.POSTnGET(m);
		}
		@Override
		public AppAccountDevicesURI setQueryString(String queryStr) {
			return this.setQueryString(new AppAccountDevicesURIQueryString(this,queryStr));
		}
		@Override
		public AppAccountDevicesURI setQueryString(QueryString qs) {
			// Any QueryString is re-parsed from its text into the typed form tied to this URI.
			return this.setQueryString(qs.toString());
		}
		public AppAccountDevicesURI setQueryString(AppAccountDevicesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AppAccountDevicesURIQueryString getQueryString() {
			 // Lazily creates an empty typed query string so the cast below always succeeds.
			 if (!this.hasQueryString()) {
				 this.setQueryString(new AppAccountDevicesURIQueryString(this));
			}
			return (AppAccountDevicesURIQueryString)super.getQueryString();
		}
		public AppAccountDevicesURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),this.getSwitchedRemoteContext(), selfUrl);
			return new AppAccountDevicesURI(uri);
	
		}
	
		public class AppAccountDevicesURIQueryString extends QueryString {
			AppAccountDevicesURI uri = null;
			public AppAccountDevicesURIQueryString(AppAccountDevicesURI uri) {
				super(uri);
				this.uri = uri;
			}
			public AppAccountDevicesURIQueryString(AppAccountDevicesURI uri,String queryStr) {
				 super(uri,queryStr);
				 this.uri = uri;
			}
			@Override
			public AppAccountDevicesURIQueryString setLimit(int startIndex,int noOfResults){
				 super.setLimit(startIndex,noOfResults);
				 return this;
			}
			@Override
			public AppAccountDevicesURIQueryString setCriteria(Criteria criteria){
				 super.setCriteria(criteria);
				 return this;
			}
			@Override
			public AppAccountDevicesURI build() {
				return this.uri.setQueryString(this);
			}
		}
	}
	public static AuthorizedIpURI getAuthorizedIpURI(Object zaid,Object domain_name,Object from_ip){
		return new AuthorizedIpURI(zaid,domain_name,from_ip);
	}
	public static AuthorizedIpURI getAuthorizedIpURI(Object zaid,Object domain_name){
		return new AuthorizedIpURI(zaid,domain_name);
	}
	public static class AuthorizedIpURI extends URI {
	
		AuthorizedIpURI(Object zaid,Object domain_name,Object from_ip) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp",from_ip}));
		}
		AuthorizedIpURI(Object zaid,Object domain_name) {
			super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthorizedIp"}));
		}
	
		AuthorizedIpURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public AuthorizedIpURI setAuthHeader(AuthHeader authHeader) {
			 super.setAuthHeader(authHeader);
			 return this;
		}	
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.GETS();
		}
	
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.next();
		}	
		@Override
		public AccountsProto.Account.AuthDomain.AuthorizedIp[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthorizedIp[])super.previous();
		}
		
		public AuthorizedIpURI POST(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException {
			URI uri=super.POST(m);
			// The auth header is reapplied to the new URI because the URI copy drops it.
			return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AuthorizedIpURI PUT(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException {
			URI uri=super.PUT(m);
			return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AuthorizedIpURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException {
			URI uri=super.POSTONPUT(m);
			return new AuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AuthDomain.AuthorizedIp POSTnGET(AccountsProto.Account.AuthDomain.AuthorizedIp m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.AuthorizedIp)super.POSTnGET(m);
		}
		
		@Override
		public AuthorizedIpURI setQueryString(String queryStr) {
			return this.setQueryString(new AuthorizedIpURIQueryString(this,queryStr));
		}
		@Override
		public AuthorizedIpURI setQueryString(QueryString qs) {
			// Re-parses the foreign query string into an AuthorizedIpURIQueryString so the cast in
			// getQueryString holds.
			return this.setQueryString(qs.toString());
		}
		public AuthorizedIpURI setQueryString(AuthorizedIpURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AuthorizedIpURIQueryString getQueryString() {
			 // The first access stores an empty typed query string. After that the same instance
			 // is returned.
			 if (!this.hasQueryString()) {
				 this.setQueryString(new AuthorizedIpURIQueryString(this));
			}
			return (AuthorizedIpURIQueryString)super.getQueryString();
		}
		public AuthorizedIpURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),this.getSwitchedRemoteContext(), selfUrl);
			return new AuthorizedIpURI(uri);
	
		}
	
		public class AuthorizedIpURIQueryString extends QueryString {
			AuthorizedIpURI uri = null;
			public AuthorizedIpURIQueryString(AuthorizedIpURI uri) {
				super(uri);
				this.uri = uri;
			}
			public AuthorizedIpURIQueryString(AuthorizedIpURI uri,String queryStr) {
				 super(uri,queryStr);
				 this.uri = uri;
			}
			@Override
			public AuthorizedIpURIQueryString setLimit(int startIndex,int noOfResults){
				 super.setLimit(startIndex,noOfResults);
				 return this;
			}
			@Override
			public AuthorizedIpURIQueryString setCriteria(Criteria criteria){
				 super.setCriteria(criteria);
				 return this;
			}
			@Override
			public AuthorizedIpURI build() {
				// Stores this query string in its URI and returns that URI to end the chain.
				return this.uri.setQueryString(this);
			}
		}
	}
	static public UserTokenPairDetailsURI getUserTokenPairDetailsURI(Object zaid, Object zuid, Object token) {
		return new UserTokenPairDetailsURI(zaid, zuid, token);
	}

	/**
	 * This overload is private, so only code inside Accounts can reach it.
	 */
	private static UserTokenPairDetailsURI getUserTokenPairDetailsURI(int dummy) {
		return new UserTokenPairDetailsURI(dummy);
	}

}
