package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for the accounts service. Each nested class fixes one resource path and
 * narrows the generic URI methods to that resource's message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts{

	/**
	 * Every override here narrows its return type, so calls chain without casts on the caller's
	 * side.
	 */
	public static class OrgContactURI extends URI{


		/**
		 * Path segments are joined with '/'. For example, zaid 12 and contact_id 7 give
		 * Account/12/OrgContact/7.
		 */
		OrgContactURI(Object zaid,Object contact_id){	
			super("accounts", combine('/',("Account"),(zaid),("OrgContact"),(contact_id)));
		}

		/**
		 * Leaving out contact_id ends the path at OrgContact, naming the contact list under the
		 * account rather than one entry.
		 */
		OrgContactURI(Object zaid){	
			super("accounts", combine('/',("Account"),(zaid),("OrgContact")));
		}

		/**
		 * Rebuilds a typed URI from a generic one by copying only the resource name, query string
		 * and representation. The auth header is not copied, so callers must set it again.
		 */
		OrgContactURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// This call goes through the QueryString override below, so the copied query is
			// re-parsed into an OrgContactURIQueryString bound to this new URI, not to the source.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}


		@Override
		public OrgContactURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * The cast holds only while the base class returns an OrgContact for this resource name.
		 * Any other type fails here with ClassCastException.
		 */
		@Override
		public com.zoho.accounts.AccountsProto.Account.OrgContact GET() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.OrgContact)super.GET();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.OrgContact[] GETS() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.OrgContact[])super.GETS();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.OrgContact[] next() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.OrgContact[])super.next();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.OrgContact[] previous() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.OrgContact[])super.previous();
		}


		/**
		 * Wraps the URI returned by the base POST and copies this URI's auth header onto it, so
		 * follow-up calls on the result carry the same credentials.
		 */
		public OrgContactURI POST(com.zoho.accounts.AccountsProto.Account.OrgContact m) throws ResourceException {
			URI uri = super.POST(m);	
			return new OrgContactURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public OrgContactURI PUT(com.zoho.accounts.AccountsProto.Account.OrgContact m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new OrgContactURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public OrgContactURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.OrgContact m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new OrgContactURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the resulting message rather than a URI to it.
		 */
		public com.zoho.accounts.AccountsProto.Account.OrgContact POSTnGET(com.zoho.accounts.AccountsProto.Account.OrgContact m) throws ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.OrgContact)super.POSTnGET(m);	
		}

		/**
		 * Every query string set on this URI ends up as the typed subclass. The cast in
		 * getQueryString depends on that.
		 */
		@Override
		public OrgContactURI setQueryString (String queryStr){
			return setQueryString(new OrgContactURIQueryString(this, queryStr));
		}
		/**
		 * Goes through the string form, so a query string built for some other URI is rebuilt
		 * against this one before it is stored.
		 */
		@Override
		public OrgContactURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public OrgContactURI setQueryString(OrgContactURIQueryString qs){
			super.setQueryString(qs);			
			return this;
		}

		/**
		 * Creates an empty typed query string on first use, so this never returns null.
		 */
		@Override
		public OrgContactURIQueryString getQueryString(){
			if (!hasQueryString())
				setQueryString(new OrgContactURIQueryString(this));
			return (OrgContactURIQueryString)super.getQueryString();
		}

		/**
		 * Builds the URI from a self link in this URI's REST context. No auth header is set on the
		 * result, unlike the POST and PUT wrappers.
		 */
		public OrgContactURI getInstance(String selfUrl){
			URI uri =  URI.getInstance(this.getRESTContext(),getSwitchedRemoteContext(),selfUrl);		
			return new OrgContactURI(uri);
		}

		/**
		 * Keeps its own typed reference to the owning URI so that build can return an
		 * OrgContactURI without a cast.
		 */
		public class OrgContactURIQueryString extends QueryString{

			OrgContactURI uri = null;
			public OrgContactURIQueryString(OrgContactURI uri){
				super(uri);			
				this.uri = uri;
			}
			public OrgContactURIQueryString(OrgContactURI uri,String queryStr){
				super(uri, queryStr);			
				this.uri = uri;
			}
			/**
			 * Overridden only to return this type, which keeps chained calls typed.
			 */
			@Override
			public OrgContactURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OrgContactURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Installs this query string on the owning URI and returns that URI. For example,
			 * uri.getQueryString().setLimit(0, 20).build().GETS() reads one page.
			 */
			@Override
			public OrgContactURI build(){
				return uri.setQueryString(this);
			}
		}			
	}

	/**
	 * All four ids are needed because the path has no shorter form here.
	 */
	public static AccountMemberInfoURI getAccountMemberInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object zid){	
		return new AccountMemberInfoURI(zaid,zaaid,sub_service_type,zid);
	}

	/**
	 * Private, so the nameless placeholder URI can only be made from inside Accounts.
	 */
	private static AccountMemberInfoURI getAccountMemberInfoURI(int zero){	
		return new AccountMemberInfoURI(zero);
	}
	/**
	 * Same typed-wrapper pattern as OrgContactURI, for a path nested four levels under the
	 * account.
	 */
	public static class AccountMemberInfoURI extends URI{


		AccountMemberInfoURI(Object zaid,Object zaaid,Object sub_service_type,Object zid){	
			// For example, ids 1, 2, 3 and 4 give
			// Account/1/AppAccount/2/AppAccountService/3/AccountMember/4/AccountMemberInfo.
			super("accounts", combine('/',("Account"),(zaid),("AppAccount"),(zaaid),("AppAccountService"),(sub_service_type),("AccountMember"),(zid),("AccountMemberInfo")));
		}

		// Placeholder URI without a resource name.
		private AccountMemberInfoURI(int zero){	
			super("accounts", null);
		}

		/**
		 * Copies the resource name, query string and representation, but not the auth header.
		 */
		AccountMemberInfoURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}


		@Override
		public AccountMemberInfoURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo GET() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo)super.GET();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo[] GETS() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo[])super.GETS();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo[] next() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo[])super.next();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo[] previous() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo[])super.previous();
		}


		/**
		 * Copies the auth header onto the returned URI, as OrgContactURI.POST does.
		 */
		public AccountMemberInfoURI POST(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo m) throws ResourceException {
			URI uri = super.POST(m);	
			return new AccountMemberInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountMemberInfoURI PUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new AccountMemberInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountMemberInfoURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new AccountMemberInfoURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo POSTnGET(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo m) throws ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberInfo)super.POSTnGET(m);	
		}

		@Override
		public AccountMemberInfoURI setQueryString (String queryStr){
			return setQueryString(new AccountMemberInfoURIQueryString(this, queryStr));
		}
		@Override
		public AccountMemberInfoURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public AccountMemberInfoURI setQueryString(AccountMemberInfoURIQueryString qs){
			super.setQueryString(qs);			
			return this;
		}

		@Override
		public AccountMemberInfoURIQueryString getQueryString(){
			if (!hasQueryString())
				setQueryString(new AccountMemberInfoURIQueryString(this));
			return (AccountMemberInfoURIQueryString)super.getQueryString();
		}

		/**
		 * The result has no auth header until the caller sets one.
		 */
		public AccountMemberInfoURI getInstance(String selfUrl){
			URI uri =  URI.getInstance(this.getRESTContext(),getSwitchedRemoteContext(),selfUrl);		
			return new AccountMemberInfoURI(uri);
		}

		public class AccountMemberInfoURIQueryString extends QueryString{

			AccountMemberInfoURI uri = null;
			public AccountMemberInfoURIQueryString(AccountMemberInfoURI uri){
				super(uri);			
				this.uri = uri;
			}
			public AccountMemberInfoURIQueryString(AccountMemberInfoURI uri,String queryStr){
				super(uri, queryStr);			
				this.uri = uri;
			}
			@Override
			public AccountMemberInfoURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public AccountMemberInfoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AccountMemberInfoURI build(){
				return uri.setQueryString(this);
			}
		}			
	}

	/**
	 * The four-argument form names one TokenPairAuthToken. The three-argument form below stops at
	 * the TokenPairAuthToken list under that token.
	 */
	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid,Object zuid,Object token,Object auth_token){	
		return new TokenPairAuthTokenURI(zaid,zuid,token,auth_token);
	}

	public static TokenPairAuthTokenURI getTokenPairAuthTokenURI(Object zaid,Object zuid,Object token){	
		return new TokenPairAuthTokenURI(zaid,zuid,token);
	}
	/**
	 * Same typed-wrapper pattern as OrgContactURI, for tokens under a user's UserAllDomainsToken
	 * entry.
	 */
	public static class TokenPairAuthTokenURI extends URI{


		TokenPairAuthTokenURI(Object zaid,Object zuid,Object token,Object auth_token){	
			// For example, ids 1, 2, 3 and 4 give
			// Account/1/User/2/UserAllDomainsToken/3/TokenPairAuthToken/4.
			super("accounts", combine('/',("Account"),(zaid),("User"),(zuid),("UserAllDomainsToken"),(token),("TokenPairAuthToken"),(auth_token)));
		}

		TokenPairAuthTokenURI(Object zaid,Object zuid,Object token){	
			super("accounts", combine('/',("Account"),(zaid),("User"),(zuid),("UserAllDomainsToken"),(token),("TokenPairAuthToken")));
		}

		/**
		 * Copies the resource name, query string and representation, but not the auth header.
		 */
		TokenPairAuthTokenURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}


		@Override
		public TokenPairAuthTokenURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken GET() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.GET();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] GETS() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.GETS();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] next() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.next();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] previous() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[])super.previous();
		}


		/**
		 * Copies the auth header onto the returned URI, as OrgContactURI.POST does.
		 */
		public TokenPairAuthTokenURI POST(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws ResourceException {
			URI uri = super.POST(m);	
			return new TokenPairAuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public TokenPairAuthTokenURI PUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new TokenPairAuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public TokenPairAuthTokenURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new TokenPairAuthTokenURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken POSTnGET(com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.POSTnGET(m);	
		}

		@Override
		public TokenPairAuthTokenURI setQueryString (String queryStr){
			return setQueryString(new TokenPairAuthTokenURIQueryString(this, queryStr));
		}
		@Override
		public TokenPairAuthTokenURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public TokenPairAuthTokenURI setQueryString(TokenPairAuthTokenURIQueryString qs){
			super.setQueryString(qs);			
			return this;
		}

		@Override
		public TokenPairAuthTokenURIQueryString getQueryString(){
			if (!hasQueryString())
				setQueryString(new TokenPairAuthTokenURIQueryString(this));
			return (TokenPairAuthTokenURIQueryString)super.getQueryString();
		}

		/**
		 * The result has no auth header until the caller sets one.
		 */
		public TokenPairAuthTokenURI getInstance(String selfUrl){
			URI uri =  URI.getInstance(this.getRESTContext(),getSwitchedRemoteContext(),selfUrl);		
			return new TokenPairAuthTokenURI(uri);
		}

		public class TokenPairAuthTokenURIQueryString extends QueryString{

			TokenPairAuthTokenURI uri = null;
			public TokenPairAuthTokenURIQueryString(TokenPairAuthTokenURI uri){
				super(uri);			
				this.uri = uri;
			}
			public TokenPairAuthTokenURIQueryString(TokenPairAuthTokenURI uri,String queryStr){
				super(uri, queryStr);			
				this.uri = uri;
			}
			@Override
			public TokenPairAuthTokenURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public TokenPairAuthTokenURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public TokenPairAuthTokenURI build(){
				return uri.setQueryString(this);
			}
		}			
	}

	/**
	 * With client_zid the URI names one grant. Without it, the path ends at the user's
	 * OAuthAccessGrant list.
	 */
	public static OAuthAccessGrantURI getOAuthAccessGrantURI(Object zaid,Object zuid,Object client_zid){	
		return new OAuthAccessGrantURI(zaid,zuid,client_zid);
	}

	public static OAuthAccessGrantURI getOAuthAccessGrantURI(Object zaid,Object zuid){	
		return new OAuthAccessGrantURI(zaid,zuid);
	}
	/**
	 * Same typed-wrapper pattern as OrgContactURI, for OAuth grants under a user.
	 */
	public static class OAuthAccessGrantURI extends URI{


		OAuthAccessGrantURI(Object zaid,Object zuid,Object client_zid){	
			// For example, ids 1, 2 and 3 give Account/1/User/2/OAuthAccessGrant/3.
			super("accounts", combine('/',("Account"),(zaid),("User"),(zuid),("OAuthAccessGrant"),(client_zid)));
		}

		OAuthAccessGrantURI(Object zaid,Object zuid){	
			super("accounts", combine('/',("Account"),(zaid),("User"),(zuid),("OAuthAccessGrant")));
		}

		/**
		 * Copies the resource name, query string and representation, but not the auth header.
		 */
		OAuthAccessGrantURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}


		@Override
		public OAuthAccessGrantURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant GET() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant)super.GET();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant[] GETS() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant[])super.GETS();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant[] next() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant[])super.next();
		}
		@Override
		public com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant[] previous() throws ResourceException{
			return (com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant[])super.previous();
		}


		/**
		 * Copies the auth header onto the returned URI, as OrgContactURI.POST does.
		 */
		public OAuthAccessGrantURI POST(com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.POST(m);	
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public OAuthAccessGrantURI PUT(com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.PUT(m);	
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public OAuthAccessGrantURI POSTONPUT(com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);	
			return new OAuthAccessGrantURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant POSTnGET(com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant m) throws ResourceException {
			return (com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant)super.POSTnGET(m);	
		}

		@Override
		public OAuthAccessGrantURI setQueryString (String queryStr){
			return setQueryString(new OAuthAccessGrantURIQueryString(this, queryStr));
		}
		@Override
		public OAuthAccessGrantURI setQueryString(QueryString qs){
			return setQueryString(qs.toString());
		}
		public OAuthAccessGrantURI setQueryString(OAuthAccessGrantURIQueryString qs){
			super.setQueryString(qs);			
			return this;
		}

		@Override
		public OAuthAccessGrantURIQueryString getQueryString(){
			if (!hasQueryString())
				setQueryString(new OAuthAccessGrantURIQueryString(this));
			return (OAuthAccessGrantURIQueryString)super.getQueryString();
		}

		/**
		 * The result has no auth header until the caller sets one.
		 */
		public OAuthAccessGrantURI getInstance(String selfUrl){
			URI uri =  URI.getInstance(this.getRESTContext(),getSwitchedRemoteContext(),selfUrl);		
			return new OAuthAccessGrantURI(uri);
		}

		public class OAuthAccessGrantURIQueryString extends QueryString{

			OAuthAccessGrantURI uri = null;
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI uri){
				super(uri);			
				this.uri = uri;
			}
			public OAuthAccessGrantURIQueryString(OAuthAccessGrantURI uri,String queryStr){
				super(uri, queryStr);			
				this.uri = uri;
			}
			@Override
			public OAuthAccessGrantURIQueryString setLimit(int startIndex,int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthAccessGrantURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthAccessGrantURI build(){
				return uri.setQueryString(this);
			}
		}			
	}

	/**
	 * Passing oidc_id names one entry. The one-argument overload below builds the URI from zaid
	 * alone.
	 */
	public static OIDCAuthenticationURI getOIDCAuthenticationURI(Object zaid,Object oidc_id){	
		return new OIDCAuthenticationURI(zaid,oidc_id);
	}

	public static OIDCAuthenticationURI getOIDCAuthenticationURI(Object zaid){	
		return new OIDCAuthenticationURI(zaid);
	}
}
