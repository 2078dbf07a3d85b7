package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested class below is a typed wrapper over the generic URI for one resource path under
 * "accounts". It narrows return types so callers need no casts and can chain calls.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Three identifiers address a single sign-in location. The two-argument overload stops one
	 * level higher.
	 */
	public static UserSigninLocationURI getUserSigninLocationURI(Object zaid,Object zuid,Object location){
		return new UserSigninLocationURI(zaid,zuid,location);
	}

	public static UserSigninLocationURI getUserSigninLocationURI(Object zaid,Object zuid){
		return new UserSigninLocationURI(zaid,zuid);
	}

	/**
	 * Methods here only delegate to URI and cast or rewrap the result. Request behaviour comes
	 * from the base class.
	 */
	public static class UserSigninLocationURI extends URI{

		UserSigninLocationURI(Object zaid,Object zuid,Object location){
			// Segments are joined with '/' in this fixed order. For example, zaid 7, zuid 42 and
			// location "x" give the parts Account, 7, User, 42, UserSigninLocation, x.
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "UserSigninLocation", location}));
		}

		UserSigninLocationURI(Object zaid,Object zuid){
			// Same path without the trailing location segment.
			super("accounts", combine('/', new Object[] {"Account", zaid, "User", zuid, "UserSigninLocation"}));
		}

		/**
		 * Rewraps a URI returned by the base class as this type. Only the resource name, query
		 * string and representation are carried over. The auth header is not copied, so callers
		 * set it afterwards.
		 */
		UserSigninLocationURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which converts the query to text and
			// reparses it into this class's typed query string. That keeps the cast in
			// getQueryString valid.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *
		 * @param header auth header
		 * @return {@link UserSigninLocationURI}
		 */
		@Override
		public UserSigninLocationURI setAuthHeader(AuthHeader header){
			super.setAuthHeader(header);
			return this;
		}

		/**
		 *
		 * @return {@link AccountsProto.Account.User.UserSigninLocation}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserSigninLocation GET() throws ResourceException{
			// The cast throws ClassCastException if the base call returns any other message type.
			return(AccountsProto.Account.User.UserSigninLocation)super.GET();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.User.UserSigninLocation}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] GETS() throws ResourceException{
			return(AccountsProto.Account.User.UserSigninLocation[])super.GETS();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.User.UserSigninLocation}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] next() throws ResourceException{
			return(AccountsProto.Account.User.UserSigninLocation[])super.next();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.User.UserSigninLocation}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] previous() throws ResourceException{
			return(AccountsProto.Account.User.UserSigninLocation[])super.previous();
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.User.UserSigninLocation}
		 * @return {@link UserSigninLocationURI}
		 * @throws ResourceException
		 */
		public UserSigninLocationURI POST(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException{
			// The new URI gets this URI's auth header, so calls on the returned URI use the same
			// credentials.
			URI uri= super.POST(m);
			return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.User.UserSigninLocation}
		 * @return {@link UserSigninLocationURI}
		 * @throws ResourceException
		 */
		public UserSigninLocationURI PUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException{
			URI uri= super.PUT(m);
			return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.User.UserSigninLocation}
		 * @return {@link UserSigninLocationURI}
		 * @throws ResourceException
		 */
		public UserSigninLocationURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException{
			URI uri= super.POSTONPUT(m);
			return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.User.UserSigninLocation}
		 * @return {@link AccountsProto.Account.User.UserSigninLocation}
		 * @throws ResourceException
		 */
		public AccountsProto.Account.User.UserSigninLocation POSTnGET(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException{
			// Unlike POST, this returns the message itself rather than a URI, so there is nothing
			// to attach an auth header to.
			return(AccountsProto.Account.User.UserSigninLocation)super.POSTnGET(m);
		}

		/**
		 *
		 * @param str queryString String
		 * @return {@link UserSigninLocationURI}
		 */
		@Override
		public UserSigninLocationURI setQueryString(String str){
			// A new UserSigninLocationURIQueryString matches the typed overload, not the
			// QueryString one. That avoids looping back through toString.
			return setQueryString(new UserSigninLocationURIQueryString(this,str));
		}

		/**
		 *
		 * @param qs {@link QueryString}
		 * @return {@link UserSigninLocationURI}
		 */
		@Override
		public UserSigninLocationURI setQueryString(QueryString qs){
			// Any QueryString, including another resource's, is reduced to text and rebuilt as
			// this resource's type. qs must not be null, because toString is called on it.
			return setQueryString(qs.toString());
		}

		/**
		 *
		 * @param qs {@link UserSigninLocationURIQueryString}
		 * @return {@link UserSigninLocationURI}
		 */
		public UserSigninLocationURI setQueryString(UserSigninLocationURIQueryString qs){
			// This is the only overload that stores the query string. The other two funnel into
			// it.
			super.setQueryString(qs);
			return this;
		}

		/**
		 *
		 * @return {@link UserSigninLocationURIQueryString}
		 */
		@Override
		public UserSigninLocationURIQueryString getQueryString(){
			// An empty typed query string is created on first access, so callers can chain
			// setLimit or setCriteria without checking. The cast below then always holds.
			if(!hasQueryString())setQueryString(new UserSigninLocationURIQueryString(this));
			return(UserSigninLocationURIQueryString)super.getQueryString();
		}

		/**
		 *
		 * @param url self url
		 * @return {@link UserSigninLocationURI}
		 */
		public UserSigninLocationURI getInstance(String url){
			// The result shares this URI's REST context and switched remote context but has no
			// auth header set.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
			return new UserSigninLocationURI(uri);
		}

		/**
		 * Each query string keeps a reference to the URI that made it, so build can attach it back
		 * and return the typed URI.
		 */
		public class UserSigninLocationURIQueryString extends QueryString{
			UserSigninLocationURI uri = null;
			public UserSigninLocationURIQueryString(UserSigninLocationURI uri){
				super(uri);
				this.uri = uri;
			}

			public UserSigninLocationURIQueryString(UserSigninLocationURI uri,String str){
				super(uri,str);
				this.uri = uri;
			}

			/**
			 *
			 * @param key startIndex
			 * @param val noOfResults
			 * @return {@link UserSigninLocationURIQueryString}
			 */
			@Override
			public UserSigninLocationURIQueryString setLimit(int key, int val){
				super.setLimit(key, val);
				return this;
			}

			/**
			 *
			 * @param c criteria
			 * @return {@link UserSigninLocationURIQueryString}
			 */
			@Override
			public UserSigninLocationURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}

			/**
			 *
			 * @return {@link UserSigninLocationURI}
			 */
			@Override
			public UserSigninLocationURI build(){
				// The query string is stored on the owning URI, not on a copy. Building from the
				// same instance twice changes that one URI.
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Four identifiers address one grant for a client. The three-argument overload stops one level
	 * higher.
	 */
	public static AccountOAuthAccessGrantURI getAccountOAuthAccessGrantURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid){
		return new AccountOAuthAccessGrantURI(zaid,zaaid,sub_service_type,client_zid);
	}

	public static AccountOAuthAccessGrantURI getAccountOAuthAccessGrantURI(Object zaid,Object zaaid,Object sub_service_type){
		return new AccountOAuthAccessGrantURI(zaid,zaaid,sub_service_type);
	}

	/**
	 * Same wrapper pattern as UserSigninLocationURI, for the grant path.
	 */
	public static class AccountOAuthAccessGrantURI extends URI{

		AccountOAuthAccessGrantURI(Object zaid,Object zaaid,Object sub_service_type,Object client_zid){
			// Order is Account, zaid, AppAccount, zaaid, AppAccountService, sub_service_type,
			// AccountOAuthAccessGrant, client_zid. For example, 7, 9, "s" and 3 give 7, 9, s and 3
			// in those slots.
			super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountOAuthAccessGrant", client_zid}));
		}

		AccountOAuthAccessGrantURI(Object zaid,Object zaaid,Object sub_service_type){
			super("accounts", combine('/', new Object[] {"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AccountOAuthAccessGrant"}));
		}

		/**
		 * Only the name, query string and representation are carried over. The auth header is set
		 * separately by the callers.
		 */
		AccountOAuthAccessGrantURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *
		 * @param header auth header
		 * @return {@link AccountOAuthAccessGrantURI}
		 */
		@Override
		public AccountOAuthAccessGrantURI setAuthHeader(AuthHeader header){
			super.setAuthHeader(header);
			return this;
		}

		/**
		 *
		 * @return {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant GET() throws ResourceException{
			return(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant)super.GET();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] GETS() throws ResourceException{
			return(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.GETS();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] next() throws ResourceException{
			return(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.next();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] previous() throws ResourceException{
			return(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.previous();
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @return {@link AccountOAuthAccessGrantURI}
		 * @throws ResourceException
		 */
		public AccountOAuthAccessGrantURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException{
			URI uri= super.POST(m);
			// The auth header is passed on so the returned URI keeps this URI's credentials.
			return new AccountOAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @return {@link AccountOAuthAccessGrantURI}
		 * @throws ResourceException
		 */
		public AccountOAuthAccessGrantURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException{
			URI uri= super.PUT(m);
			return new AccountOAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @return {@link AccountOAuthAccessGrantURI}
		 * @throws ResourceException
		 */
		public AccountOAuthAccessGrantURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException{
			URI uri= super.POSTONPUT(m);
			return new AccountOAuthAccessGrantURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @return {@link AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant}
		 * @throws ResourceException
		 */
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException{
			return(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant)super.POSTnGET(m);
		}

		/**
		 *
		 * @param str queryString String
		 * @return {@link AccountOAuthAccessGrantURI}
		 */
		@Override
		public AccountOAuthAccessGrantURI setQueryString(String str){
			// This resolves to the typed overload, not the QueryString one, so there is no
			// recursion.
			return setQueryString(new AccountOAuthAccessGrantURIQueryString(this,str));
		}

		/**
		 *
		 * @param qs {@link QueryString}
		 * @return {@link AccountOAuthAccessGrantURI}
		 */
		@Override
		public AccountOAuthAccessGrantURI setQueryString(QueryString qs){
			// The query is reparsed as text into this resource's query string type. qs must not be
			// null.
			return setQueryString(qs.toString());
		}

		/**
		 *
		 * @param qs {@link AccountOAuthAccessGrantURIQueryString}
		 * @return {@link AccountOAuthAccessGrantURI}
		 */
		public AccountOAuthAccessGrantURI setQueryString(AccountOAuthAccessGrantURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 *
		 * @return {@link AccountOAuthAccessGrantURIQueryString}
		 */
		@Override
		public AccountOAuthAccessGrantURIQueryString getQueryString(){
			// The query string is created lazily so the cast below cannot fail.
			if(!hasQueryString())setQueryString(new AccountOAuthAccessGrantURIQueryString(this));
			return(AccountOAuthAccessGrantURIQueryString)super.getQueryString();
		}

		/**
		 *
		 * @param url self url
		 * @return {@link AccountOAuthAccessGrantURI}
		 */
		public AccountOAuthAccessGrantURI getInstance(String url){
			// The result has no auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
			return new AccountOAuthAccessGrantURI(uri);
		}

		public class AccountOAuthAccessGrantURIQueryString extends QueryString{
			AccountOAuthAccessGrantURI uri = null;
			public AccountOAuthAccessGrantURIQueryString(AccountOAuthAccessGrantURI uri){
				super(uri);
				this.uri = uri;
			}

			public AccountOAuthAccessGrantURIQueryString(AccountOAuthAccessGrantURI uri,String str){
				super(uri,str);
				this.uri = uri;
			}

			/**
			 *
			 * @param key startIndex
			 * @param val noOfResults
			 * @return {@link AccountOAuthAccessGrantURIQueryString}
			 */
			@Override
			public AccountOAuthAccessGrantURIQueryString setLimit(int key, int val){
				super.setLimit(key, val);
				return this;
			}

			/**
			 *
			 * @param c criteria
			 * @return {@link AccountOAuthAccessGrantURIQueryString}
			 */
			@Override
			public AccountOAuthAccessGrantURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}

			/**
			 *
			 * @return {@link AccountOAuthAccessGrantURI}
			 */
			@Override
			public AccountOAuthAccessGrantURI build(){
				// This mutates the owning URI and returns it.
				return uri.setQueryString(this);
			}
		}
	}

	public static UserDomainURI getUserDomainURI(Object zaid,Object domain_name,Object zuid){
		return new UserDomainURI(zaid,domain_name,zuid);
	}

	public static UserDomainURI getUserDomainURI(Object zaid,Object domain_name){
		return new UserDomainURI(zaid,domain_name);
	}

	/**
	 * Same wrapper pattern, for users under an auth domain.
	 */
	public static class UserDomainURI extends URI{

		UserDomainURI(Object zaid,Object domain_name,Object zuid){
			// Order is Account, zaid, AuthDomain, domain_name, UserDomain, zuid. domain_name is
			// placed as given, between the AuthDomain and UserDomain segments.
			super("accounts", combine('/', new Object[] {"Account", zaid, "AuthDomain", domain_name, "UserDomain", zuid}));
		}

		UserDomainURI(Object zaid,Object domain_name){
			super("accounts", combine('/', new Object[] {"Account", zaid, "AuthDomain", domain_name, "UserDomain"}));
		}

		/**
		 * The auth header is not copied here.
		 */
		UserDomainURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *
		 * @param header auth header
		 * @return {@link UserDomainURI}
		 */
		@Override
		public UserDomainURI setAuthHeader(AuthHeader header){
			super.setAuthHeader(header);
			return this;
		}

		/**
		 *
		 * @return {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain GET() throws ResourceException{
			return(AccountsProto.Account.AuthDomain.UserDomain)super.GET();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] GETS() throws ResourceException{
			return(AccountsProto.Account.AuthDomain.UserDomain[])super.GETS();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] next() throws ResourceException{
			return(AccountsProto.Account.AuthDomain.UserDomain[])super.next();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] previous() throws ResourceException{
			return(AccountsProto.Account.AuthDomain.UserDomain[])super.previous();
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @return {@link UserDomainURI}
		 * @throws ResourceException
		 */
		public UserDomainURI POST(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException{
			URI uri= super.POST(m);
			// The auth header is passed on to the returned URI.
			return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @return {@link UserDomainURI}
		 * @throws ResourceException
		 */
		public UserDomainURI PUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException{
			URI uri= super.PUT(m);
			return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @return {@link UserDomainURI}
		 * @throws ResourceException
		 */
		public UserDomainURI POSTONPUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException{
			URI uri= super.POSTONPUT(m);
			return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @return {@link AccountsProto.Account.AuthDomain.UserDomain}
		 * @throws ResourceException
		 */
		public AccountsProto.Account.AuthDomain.UserDomain POSTnGET(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException{
			return(AccountsProto.Account.AuthDomain.UserDomain)super.POSTnGET(m);
		}

		/**
		 *
		 * @param str queryString String
		 * @return {@link UserDomainURI}
		 */
		@Override
		public UserDomainURI setQueryString(String str){
			// This resolves to the typed overload, which stores the query string.
			return setQueryString(new UserDomainURIQueryString(this,str));
		}

		/**
		 *
		 * @param qs {@link QueryString}
		 * @return {@link UserDomainURI}
		 */
		@Override
		public UserDomainURI setQueryString(QueryString qs){
			// The query is rebuilt from its text form. qs must not be null.
			return setQueryString(qs.toString());
		}

		/**
		 *
		 * @param qs {@link UserDomainURIQueryString}
		 * @return {@link UserDomainURI}
		 */
		public UserDomainURI setQueryString(UserDomainURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 *
		 * @return {@link UserDomainURIQueryString}
		 */
		@Override
		public UserDomainURIQueryString getQueryString(){
			// The query string is created lazily so the cast below holds.
			if(!hasQueryString())setQueryString(new UserDomainURIQueryString(this));
			return(UserDomainURIQueryString)super.getQueryString();
		}

		/**
		 *
		 * @param url self url
		 * @return {@link UserDomainURI}
		 */
		public UserDomainURI getInstance(String url){
			// The result has no auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
			return new UserDomainURI(uri);
		}

		public class UserDomainURIQueryString extends QueryString{
			UserDomainURI uri = null;
			public UserDomainURIQueryString(UserDomainURI uri){
				super(uri);
				this.uri = uri;
			}

			public UserDomainURIQueryString(UserDomainURI uri,String str){
				super(uri,str);
				this.uri = uri;
			}

			/**
			 *
			 * @param key startIndex
			 * @param val noOfResults
			 * @return {@link UserDomainURIQueryString}
			 */
			@Override
			public UserDomainURIQueryString setLimit(int key, int val){
				super.setLimit(key, val);
				return this;
			}

			/**
			 *
			 * @param c criteria
			 * @return {@link UserDomainURIQueryString}
			 */
			@Override
			public UserDomainURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}

			/**
			 *
			 * @return {@link UserDomainURI}
			 */
			@Override
			public UserDomainURI build(){
				// This attaches the query string to the owning URI and returns that URI.
				return uri.setQueryString(this);
			}
		}
	}

	public static SAMLReqParamURI getSAMLReqParamURI(Object zaid,Object saml_id,Object param_name){
		return new SAMLReqParamURI(zaid,saml_id,param_name);
	}

	public static SAMLReqParamURI getSAMLReqParamURI(Object zaid,Object saml_id){
		return new SAMLReqParamURI(zaid,saml_id);
	}

	/**
	 * Same wrapper pattern, for request parameters of one SAML authentication.
	 */
	public static class SAMLReqParamURI extends URI{

		SAMLReqParamURI(Object zaid,Object saml_id,Object param_name){
			// Order is Account, zaid, SAMLAuthentication, saml_id, SAMLReqParam, param_name. For
			// example, 7, 5 and "p" give 7, 5 and p in those slots.
			super("accounts", combine('/', new Object[] {"Account", zaid, "SAMLAuthentication", saml_id, "SAMLReqParam", param_name}));
		}

		SAMLReqParamURI(Object zaid,Object saml_id){
			super("accounts", combine('/', new Object[] {"Account", zaid, "SAMLAuthentication", saml_id, "SAMLReqParam"}));
		}

		/**
		 * The auth header is not copied here.
		 */
		SAMLReqParamURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *
		 * @param header auth header
		 * @return {@link SAMLReqParamURI}
		 */
		@Override
		public SAMLReqParamURI setAuthHeader(AuthHeader header){
			super.setAuthHeader(header);
			return this;
		}

		/**
		 *
		 * @return {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.SAMLAuthentication.SAMLReqParam GET() throws ResourceException{
			return(AccountsProto.Account.SAMLAuthentication.SAMLReqParam)super.GET();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.SAMLAuthentication.SAMLReqParam[] GETS() throws ResourceException{
			return(AccountsProto.Account.SAMLAuthentication.SAMLReqParam[])super.GETS();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.SAMLAuthentication.SAMLReqParam[] next() throws ResourceException{
			return(AccountsProto.Account.SAMLAuthentication.SAMLReqParam[])super.next();
		}

		/**
		 *
		 * @return Array of {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @throws ResourceException
		 */
		@Override
		public AccountsProto.Account.SAMLAuthentication.SAMLReqParam[] previous() throws ResourceException{
			return(AccountsProto.Account.SAMLAuthentication.SAMLReqParam[])super.previous();
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @return {@link SAMLReqParamURI}
		 * @throws ResourceException
		 */
		public SAMLReqParamURI POST(AccountsProto.Account.SAMLAuthentication.SAMLReqParam m) throws ResourceException{
			URI uri= super.POST(m);
			// The auth header is passed on to the returned URI.
			return new SAMLReqParamURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @return {@link SAMLReqParamURI}
		 * @throws ResourceException
		 */
		public SAMLReqParamURI PUT(AccountsProto.Account.SAMLAuthentication.SAMLReqParam m) throws ResourceException{
			URI uri= super.PUT(m);
			return new SAMLReqParamURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @return {@link SAMLReqParamURI}
		 * @throws ResourceException
		 */
		public SAMLReqParamURI POSTONPUT(AccountsProto.Account.SAMLAuthentication.SAMLReqParam m) throws ResourceException{
			URI uri= super.POSTONPUT(m);
			return new SAMLReqParamURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 *
		 * @param m {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @return {@link AccountsProto.Account.SAMLAuthentication.SAMLReqParam}
		 * @throws ResourceException
		 */
		public AccountsProto.Account.SAMLAuthentication.SAMLReqParam POSTnGET(AccountsProto.Account.SAMLAuthentication.SAMLReqParam m) throws ResourceException{
			return(AccountsProto.Account.SAMLAuthentication.SAMLReqParam)super.POSTnGET(m);
		}

		/**
		 *
		 * @param str queryString String
		 * @return {@link SAMLReqParamURI}
		 */
		@Override
		public SAMLReqParamURI setQueryString(String str){
			// This resolves to the typed overload, avoiding recursion through toString.
			return setQueryString(new SAMLReqParamURIQueryString(this,str));
		}

		/**
		 *
		 * @param qs {@link QueryString}
		 * @return {@link SAMLReqParamURI}
		 */
		@Override
		public SAMLReqParamURI setQueryString(QueryString qs){
			// The query is rebuilt from its text form. qs must not be null.
			return setQueryString(qs.toString());
		}

		/**
		 *
		 * @param qs {@link SAMLReqParamURIQueryString}
		 * @return {@link SAMLReqParamURI}
		 */
		public SAMLReqParamURI setQueryString(SAMLReqParamURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 *
		 * @return {@link SAMLReqParamURIQueryString}
		 */
		@Override
		public SAMLReqParamURIQueryString getQueryString(){
			// The query string is created lazily so the cast below holds.
			if(!hasQueryString())setQueryString(new SAMLReqParamURIQueryString(this));
			return(SAMLReqParamURIQueryString)super.getQueryString();
		}

		/**
		 *
		 * @param url self url
		 * @return {@link SAMLReqParamURI}
		 */
		public SAMLReqParamURI getInstance(String url){
			// The result has no auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), url);
			return new SAMLReqParamURI(uri);
		}

		public class SAMLReqParamURIQueryString extends QueryString{
			SAMLReqParamURI uri = null;
			public SAMLReqParamURIQueryString(SAMLReqParamURI uri){
				super(uri);
				this.uri = uri;
			}

			public SAMLReqParamURIQueryString(SAMLReqParamURI uri,String str){
				super(uri,str);
				this.uri = uri;
			}

			/**
			 *
			 * @param key startIndex
			 * @param val noOfResults
			 * @return {@link SAMLReqParamURIQueryString}
			 */
			@Override
			public SAMLReqParamURIQueryString setLimit(int key, int val){
				super.setLimit(key, val);
				return this;
			}

			/**
			 *
			 * @param c criteria
			 * @return {@link SAMLReqParamURIQueryString}
			 */
			@Override
			public SAMLReqParamURIQueryString setCriteria(Criteria c){
				super.setCriteria(c);
				return this;
			}

			/**
			 *
			 * @return {@link SAMLReqParamURI}
			 */
			@Override
			public SAMLReqParamURI build(){
				// This attaches the query string to the owning URI and returns that URI.
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Three identifiers give the full path. The two-argument overload omits resource_type.
	 */
	public static TagItemURI getTagItemURI(Object zaid,Object tag_name,Object resource_type){
		return new TagItemURI(zaid,tag_name,resource_type);
	}

	public static TagItemURI getTagItemURI(Object zaid,Object tag_name){
		return new TagItemURI(zaid,tag_name);
	}
}
