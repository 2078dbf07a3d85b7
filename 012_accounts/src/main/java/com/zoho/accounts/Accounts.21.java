package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * Nested URI wrapper classes for several account resources (auth token scopes, licenses,
 * KYC contacts, password history) and the factory methods that create them.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * URI for the scopes of one auth token. The constructors are package-private, and no factory
	 * for this class appears in this file.
	 */
	public static  class AuthTokenScopeURI extends URI{
		AuthTokenScopeURI(Object zaid,Object zuid,Object token, Object scope_id){
			// Path arguments alternate between a fixed resource name and its key, running from
			// Account down to AuthTokenScope. The last key, scope_id, picks out a single scope.
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenScope", scope_id}));
		}
		AuthTokenScopeURI(Object zaid,Object zuid,Object token){
			// Leaves out the scope key, so this URI names the whole scope collection of the token.
			// Use it with GETS and POST.
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "AuthToken", token, "AuthTokenScope"}));
		}
		/**
		 * Copies only the resource name, query string and representation. The auth header is not
		 * carried over, which is why POST, PUT and POSTONPUT set it again on the copy.
		 */
		AuthTokenScopeURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload. That overload rebuilds the query as this
			// class's typed query string, bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AuthTokenScopeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope GET() throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.GET();	
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] GETS() throws ResourceException{
			// An array cast checks the runtime array type. If the base returns a plain Object[]
			// rather than a scope array, this throws ClassCastException.
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.GETS();	
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] next() throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.next();	
		}
		public AccountsProto.Account.User.AuthToken.AuthTokenScope[] previous() throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope[])(AccountsProto.Account.User.AuthToken.AuthTokenScope[])super.previous();	
		}
		public AuthTokenScopeURI POST(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			URI uri=super.POST(m);
			// The URI returned by the base holds no auth header. Copying this URI's header lets
			// calls chained on the result use the same credentials.
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AuthTokenScopeURI PUT(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			URI uri=super.PUT(m);
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		public AuthTokenScopeURI POSTONPUT(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new AuthTokenScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored message rather than its URI, unlike POST.
		 */
		public AccountsProto.Account.User.AuthToken.AuthTokenScope POSTnGET(AccountsProto.Account.User.AuthToken.AuthTokenScope m) throws ResourceException{
			return (AccountsProto.Account.User.AuthToken.AuthTokenScope)super.POSTnGET(m);
		}
		public AuthTokenScopeURI setQueryString(String queryStr){
			// The argument's static type is the typed query string, so this resolves to the typed
			// overload. It does not call itself again.
			return setQueryString(new AuthTokenScopeURIQueryString(this,queryStr));
		}
		public AuthTokenScopeURI setQueryString(QueryString qs){
			// Goes through the text form so that any QueryString becomes this class's typed query
			// string. The cast in getQueryString depends on that.
			return setQueryString(qs.toString());
		}
		public AuthTokenScopeURI setQueryString(AuthTokenScopeURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public AuthTokenScopeURIQueryString getQueryString(){
			// Lazily attaches an empty typed query string, so callers can chain setLimit or
			// setCriteria without setting one first.
			if(!hasQueryString()){
				setQueryString(new AuthTokenScopeURIQueryString(this));
			}
			return (AuthTokenScopeURIQueryString)super.getQueryString();
		}
		/**
		 * The new URI gets no auth header here, unlike the URIs that POST and PUT return.
		 */
		public AuthTokenScopeURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthTokenScopeURI(uri);
		}
		/**
		 * Typed builder over the query string. It keeps its own reference to the URI it writes
		 * back to in build().
		 */
		public class AuthTokenScopeURIQueryString extends QueryString{
			AuthTokenScopeURI uri=null;
			public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri){
				super(uri);
				this.uri=uri;
			}
			public AuthTokenScopeURIQueryString(AuthTokenScopeURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public AuthTokenScopeURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AuthTokenScopeURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on its URI and returns that URI. Chains like
			 * getQueryString().setLimit(...).build() end back on the URI.
			 */
			public AuthTokenScopeURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * Factory for a single license entry. The constructors are package-private, so code outside
	 * the package has to use these methods.
	 */
	public static LicenseURI getLicenseURI(Object zaid,Object zaaid,Object license_attribute_key){
		return new LicenseURI(zaid, zaaid, license_attribute_key);
	}
	/**
	 * Leaves out the license key, so the URI names all licenses under the AppAccount zaaid.
	 */
	public static LicenseURI getLicenseURI(Object zaid,Object zaaid){
		return new LicenseURI(zaid, zaaid);
	}
	/**
	 * URI for licenses under Account zaid and AppAccount zaaid. Copying, auth-header handling and
	 * query-string typing work as in AuthTokenScopeURI.
	 */
	public static  class LicenseURI extends URI{
		LicenseURI(Object zaid,Object zaaid,Object license_attribute_key){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AppAccount", zaaid, "License", license_attribute_key}));
		}
		LicenseURI(Object zaid,Object zaaid){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AppAccount", zaaid, "License"}));
		}
		/**
		 * Carries no auth header. POST, PUT and POSTONPUT set it again after wrapping.
		 */
		LicenseURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public LicenseURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AppAccount.License GET() throws ResourceException{
			return (AccountsProto.Account.AppAccount.License)super.GET();	
		}
		public AccountsProto.Account.AppAccount.License[] GETS() throws ResourceException{
			// Fails with ClassCastException unless the base result is really a License array.
			return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.GETS();	
		}
		public AccountsProto.Account.AppAccount.License[] next() throws ResourceException{
			return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.next();	
		}
		public AccountsProto.Account.AppAccount.License[] previous() throws ResourceException{
			return (AccountsProto.Account.AppAccount.License[])(AccountsProto.Account.AppAccount.License[])super.previous();	
		}
		public LicenseURI POST(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			URI uri=super.POST(m);
			return new LicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public LicenseURI PUT(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			URI uri=super.PUT(m);
			return new LicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public LicenseURI POSTONPUT(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new LicenseURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.License POSTnGET(AccountsProto.Account.AppAccount.License m) throws ResourceException{
			return (AccountsProto.Account.AppAccount.License)super.POSTnGET(m);
		}
		public LicenseURI setQueryString(String queryStr){
			return setQueryString(new LicenseURIQueryString(this,queryStr));
		}
		/**
		 * Turns the text back into a LicenseURIQueryString, so the cast in getQueryString holds.
		 */
		public LicenseURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public LicenseURI setQueryString(LicenseURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public LicenseURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new LicenseURIQueryString(this));
			}
			return (LicenseURIQueryString)super.getQueryString();
		}
		public LicenseURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new LicenseURI(uri);
		}
		public class LicenseURIQueryString extends QueryString{
			LicenseURI uri=null;
			public LicenseURIQueryString(LicenseURI uri){
				super(uri);
				this.uri=uri;
			}
			public LicenseURIQueryString(LicenseURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public LicenseURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public LicenseURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public LicenseURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * email_id is the key of one contact. The two-argument form names every contact under the
	 * AccountKYC entry.
	 */
	public static AccountKYCContactURI getAccountKYCContactURI(Object zaid,Object zuid,Object email_id){
		return new AccountKYCContactURI(zaid, zuid, email_id);
	}
	public static AccountKYCContactURI getAccountKYCContactURI(Object zaid,Object zuid){
		return new AccountKYCContactURI(zaid, zuid);
	}
	/**
	 * URI for KYC contacts. Here zuid is the key of the AccountKYC segment, not of a User segment.
	 */
	public static  class AccountKYCContactURI extends URI{
		AccountKYCContactURI(Object zaid,Object zuid,Object email_id){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AccountKYC", zuid, "AccountKYCContact", email_id}));
		}
		AccountKYCContactURI(Object zaid,Object zuid){
			super("accounts", combine('/',new Object[] {"Account", zaid, "AccountKYC", zuid, "AccountKYCContact"}));
		}
		/**
		 * Carries no auth header. The write methods set it again after wrapping.
		 */
		AccountKYCContactURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AccountKYCContactURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact GET() throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact)super.GET();	
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact[] GETS() throws ResourceException{
			// Fails with ClassCastException unless the base result is really an AccountKYCContact
			// array.
			return (AccountsProto.Account.AccountKYC.AccountKYCContact[])(AccountsProto.Account.AccountKYC.AccountKYCContact[])super.GETS();	
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact[] next() throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact[])(AccountsProto.Account.AccountKYC.AccountKYCContact[])super.next();	
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact[] previous() throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact[])(AccountsProto.Account.AccountKYC.AccountKYCContact[])super.previous();	
		}
		public AccountKYCContactURI POST(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			URI uri=super.POST(m);
			return new AccountKYCContactURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountKYCContactURI PUT(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			URI uri=super.PUT(m);
			return new AccountKYCContactURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountKYCContactURI POSTONPUT(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new AccountKYCContactURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AccountKYC.AccountKYCContact POSTnGET(AccountsProto.Account.AccountKYC.AccountKYCContact m) throws ResourceException{
			return (AccountsProto.Account.AccountKYC.AccountKYCContact)super.POSTnGET(m);
		}
		public AccountKYCContactURI setQueryString(String queryStr){
			return setQueryString(new AccountKYCContactURIQueryString(this,queryStr));
		}
		/**
		 * Turns the text back into this class's typed query string, so the cast in getQueryString
		 * holds.
		 */
		public AccountKYCContactURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public AccountKYCContactURI setQueryString(AccountKYCContactURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public AccountKYCContactURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new AccountKYCContactURIQueryString(this));
			}
			return (AccountKYCContactURIQueryString)super.getQueryString();
		}
		public AccountKYCContactURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AccountKYCContactURI(uri);
		}
		public class AccountKYCContactURIQueryString extends QueryString{
			AccountKYCContactURI uri=null;
			public AccountKYCContactURIQueryString(AccountKYCContactURI uri){
				super(uri);
				this.uri=uri;
			}
			public AccountKYCContactURIQueryString(AccountKYCContactURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public AccountKYCContactURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public AccountKYCContactURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public AccountKYCContactURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * modified_time is the key of a single history entry. The two-argument form names the user's
	 * whole password history.
	 */
	public static PasswordHistoryURI getPasswordHistoryURI(Object zaid,Object zuid,Object modified_time){
		return new PasswordHistoryURI(zaid, zuid, modified_time);
	}
	public static PasswordHistoryURI getPasswordHistoryURI(Object zaid,Object zuid){
		return new PasswordHistoryURI(zaid, zuid);
	}
	/**
	 * URI for a user's password history. Copying and query-string typing work as in the other
	 * wrappers in this file.
	 */
	public static  class PasswordHistoryURI extends URI{
		PasswordHistoryURI(Object zaid,Object zuid,Object modified_time){
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "PasswordHistory", modified_time}));
		}
		PasswordHistoryURI(Object zaid,Object zuid){
			super("accounts", combine('/',new Object[] {"Account", zaid, "User", zuid, "PasswordHistory"}));
		}
		/**
		 * Carries no auth header. The write methods set it again after wrapping.
		 */
		PasswordHistoryURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public PasswordHistoryURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}
		public AccountsProto.Account.User.PasswordHistory GET() throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory)super.GET();	
		}
		public AccountsProto.Account.User.PasswordHistory[] GETS() throws ResourceException{
			// Fails with ClassCastException unless the base result is really a PasswordHistory
			// array.
			return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.GETS();	
		}
		public AccountsProto.Account.User.PasswordHistory[] next() throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.next();	
		}
		public AccountsProto.Account.User.PasswordHistory[] previous() throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory[])(AccountsProto.Account.User.PasswordHistory[])super.previous();	
		}
		public PasswordHistoryURI POST(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			URI uri=super.POST(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		public PasswordHistoryURI PUT(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			URI uri=super.PUT(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		public PasswordHistoryURI POSTONPUT(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			URI uri=super.POSTONPUT(m);
			return new PasswordHistoryURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.PasswordHistory POSTnGET(AccountsProto.Account.User.PasswordHistory m) throws ResourceException{
			return (AccountsProto.Account.User.PasswordHistory)super.POSTnGET(m);
		}
		public PasswordHistoryURI setQueryString(String queryStr){
			return setQueryString(new PasswordHistoryURIQueryString(this,queryStr));
		}
		/**
		 * Turns the text back into a PasswordHistoryURIQueryString, so the cast in getQueryString
		 * holds.
		 */
		public PasswordHistoryURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public PasswordHistoryURI setQueryString(PasswordHistoryURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}
		public PasswordHistoryURIQueryString getQueryString(){
			if(!hasQueryString()){
				setQueryString(new PasswordHistoryURIQueryString(this));
			}
			return (PasswordHistoryURIQueryString)super.getQueryString();
		}
		public PasswordHistoryURI getInstance(String selfUrl){
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new PasswordHistoryURI(uri);
		}
		public class PasswordHistoryURIQueryString extends QueryString{
			PasswordHistoryURI uri=null;
			public PasswordHistoryURIQueryString(PasswordHistoryURI uri){
				super(uri);
				this.uri=uri;
			}
			public PasswordHistoryURIQueryString(PasswordHistoryURI uri,String queryStr){
				super(uri,queryStr);
				this.uri=uri;
			}
			public PasswordHistoryURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			public PasswordHistoryURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			public PasswordHistoryURI build(){
				return uri.setQueryString(this);
			}
		}
	}
		
	/**
	 * Three-argument form takes the group key group_id. The two-argument form leaves it out.
	 */
	public static UserTPSecretGroupURI getUserTPSecretGroupURI(Object zaid,Object zuid,Object group_id){
		return new UserTPSecretGroupURI(zaid, zuid, group_id);
	}
	public static UserTPSecretGroupURI getUserTPSecretGroupURI(Object zaid,Object zuid){
		return new UserTPSecretGroupURI(zaid, zuid);
	}
		
}
