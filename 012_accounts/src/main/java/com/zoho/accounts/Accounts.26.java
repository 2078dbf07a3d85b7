package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class pins one resource path under the "accounts" service and narrows the
 * inherited calls to that resource's message type, so callers need no casts.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	public static class UserSigninLocationURI extends URI {
		/**
		 * Segments go to combine in order, type name then key, ending with the entry key, e.g.
		 * "Account", zaid, "User", zuid, "UserSigninLocation", location.
		 */
		UserSigninLocationURI(Object zaid, Object zuid, Object location) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserSigninLocation", location
			));
		}
		/**
		 * Leaves off the final key so the path ends at the type name, the form used to list
		 * entries with GETS or to create one with POST.
		 */
		UserSigninLocationURI(Object zaid, Object zuid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserSigninLocation"
			));
		}

		/**
		 * Rewraps a URI returned by the base calls. The query string is passed as a plain
		 * QueryString, so the overload below reparses it into this class's own query string type.
		 * The auth header is not copied here; callers set it themselves.
		 */
		UserSigninLocationURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 * Overridden only to narrow the return type so calls can be chained on this class.
		 */
		@Override
		public UserSigninLocationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserSigninLocation GET() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation)super.GET();
		}
		/**
		 * An array cast succeeds only if the base call built an array of exactly this element
		 * type; an Object[] holding these messages would still throw ClassCastException.
		 */
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation[])(AccountsProto.Account.User.UserSigninLocation[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation[])(AccountsProto.Account.User.UserSigninLocation[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserSigninLocation[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation[])(AccountsProto.Account.User.UserSigninLocation[])super.previous();
		}

		/**
		 * The result is built from the URI the base call returns, and this object's auth header is
		 * copied onto it. The new instance starts without one, so a later call on it would
		 * otherwise go out unauthenticated.
		 */
		public UserSigninLocationURI POST(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			URI uri = super.POST(m);
			return (new UserSigninLocationURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserSigninLocationURI PUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new UserSigninLocationURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserSigninLocationURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new UserSigninLocationURI(uri)).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored message rather than its URI, so nothing needs rewrapping.
		 */
		public AccountsProto.Account.User.UserSigninLocation POSTnGET(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation)super.POSTnGET(m);
		}

		/**
		 * Every setter here ends in the typed overload below, so the stored query string is always
		 * UserSigninLocationURIQueryString, which the cast in getQueryString depends on.
		 */
		@Override
		public UserSigninLocationURI setQueryString(String queryStr) {
			return setQueryString(new UserSigninLocationURIQueryString(this, queryStr));
		}

		/**
		 * Goes through toString and reparses rather than storing qs as given, because qs may be a
		 * plain QueryString. A null qs fails at the toString call.
		 */
		@Override
		public UserSigninLocationURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Must stay the most specific overload. If it were removed, the call in
		 * setQueryString(String) would resolve to setQueryString(QueryString), which calls
		 * setQueryString(String) again and recurses without end.
		 */
		public UserSigninLocationURI setQueryString(UserSigninLocationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates and attaches an empty query string on first use, so a call such as
		 * getQueryString().setLimit(0, 10).build() never sees null.
		 */
		@Override
		public UserSigninLocationURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new UserSigninLocationURIQueryString(this));
			}
			return (UserSigninLocationURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves a self URL in this URI's REST and remote contexts. Unlike POST and PUT, the
		 * result does not get this object's auth header.
		 */
		public UserSigninLocationURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserSigninLocationURI(uri);
		}

		/**
		 * Inner, not static, so each instance keeps the URI it was made for, and build can return
		 * that URI.
		 */
		public class UserSigninLocationURIQueryString extends QueryString {

			UserSigninLocationURI uri = null;
			public UserSigninLocationURIQueryString(UserSigninLocationURI uri) { super(uri); this.uri = uri; }
			public UserSigninLocationURIQueryString(UserSigninLocationURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			/**
			 * Overridden only to narrow the return type so limit and criteria calls can be chained
			 * before build.
			 */
			@Override
			public UserSigninLocationURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (UserSigninLocationURIQueryString)this;
			}

			@Override
			public UserSigninLocationURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (UserSigninLocationURIQueryString)this;
			}

			/**
			 * Attaches this query string to its URI and returns the URI, ending a chain started at
			 * getQueryString.
			 */
			@Override
			public UserSigninLocationURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The argument order follows the path: account, app account, service type, then client.
	 */
	public static AccountOAuthAccessGrantURI getAccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type, Object client_zid) {
		return new AccountOAuthAccessGrantURI(zaid, zaaid, sub_service_type, client_zid);
	}
	public static AccountOAuthAccessGrantURI getAccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AccountOAuthAccessGrantURI(zaid, zaaid, sub_service_type);
	}

	public static class AccountOAuthAccessGrantURI extends URI {
		/**
		 * Path form: "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type,
		 * "AccountOAuthAccessGrant", client_zid.
		 */
		AccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type, Object client_zid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AppAccount", zaaid, 
				"AppAccountService", sub_service_type, 
				"AccountOAuthAccessGrant", client_zid
			));
		}
		AccountOAuthAccessGrantURI(Object zaid, Object zaaid, Object sub_service_type) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AppAccount", zaaid, 
				"AppAccountService", sub_service_type, 
				"AccountOAuthAccessGrant"
			));
		}

		/**
		 * The query string is reparsed into AccountOAuthAccessGrantURIQueryString through the
		 * QueryString overload. The auth header is not copied.
		 */
		AccountOAuthAccessGrantURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AccountOAuthAccessGrantURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant)super.GET();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.next();
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant[])super.previous();
		}

		public AccountOAuthAccessGrantURI POST(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			URI uri = super.POST(m);
			return (new AccountOAuthAccessGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new AccountOAuthAccessGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountOAuthAccessGrantURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new AccountOAuthAccessGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AccountOAuthAccessGrant)super.POSTnGET(m);
		}

		@Override
		public AccountOAuthAccessGrantURI setQueryString(String queryStr) {
			return setQueryString(new AccountOAuthAccessGrantURIQueryString(this, queryStr));
		}

		@Override
		public AccountOAuthAccessGrantURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Keep this typed overload. Without it, the String and QueryString setters would call each
		 * other without end.
		 */
		public AccountOAuthAccessGrantURI setQueryString(AccountOAuthAccessGrantURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty typed query string. The cast holds because every setter in this
		 * class stores this type.
		 */
		@Override
		public AccountOAuthAccessGrantURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new AccountOAuthAccessGrantURIQueryString(this));
			}
			return (AccountOAuthAccessGrantURIQueryString)super.getQueryString();
		}
		public AccountOAuthAccessGrantURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AccountOAuthAccessGrantURI(uri);
		}

		public class AccountOAuthAccessGrantURIQueryString extends QueryString {

			AccountOAuthAccessGrantURI uri = null;
			public AccountOAuthAccessGrantURIQueryString(AccountOAuthAccessGrantURI uri) { super(uri); this.uri = uri; }
			public AccountOAuthAccessGrantURIQueryString(AccountOAuthAccessGrantURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			@Override
			public AccountOAuthAccessGrantURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (AccountOAuthAccessGrantURIQueryString)this;
			}

			@Override
			public AccountOAuthAccessGrantURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (AccountOAuthAccessGrantURIQueryString)this;
			}

			@Override
			public AccountOAuthAccessGrantURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The AuthDomain key sits between the account and user keys in the path, so domain_name comes
	 * second.
	 */
	public static UserDomainURI getUserDomainURI(Object zaid, Object domain_name, Object zuid) {
		return new UserDomainURI(zaid, domain_name, zuid);
	}
	public static UserDomainURI getUserDomainURI(Object zaid, Object domain_name) {
		return new UserDomainURI(zaid, domain_name);
	}

	public static class UserDomainURI extends URI {
		/**
		 * Path form: "Account", zaid, "AuthDomain", domain_name, "UserDomain", zuid.
		 */
		UserDomainURI(Object zaid, Object domain_name, Object zuid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AuthDomain", domain_name, 
				"UserDomain", zuid
			));
		}
		UserDomainURI(Object zaid, Object domain_name) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"AuthDomain", domain_name, 
				"UserDomain"
			));
		}

		UserDomainURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserDomainURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.UserDomain GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain)super.GET();
		}
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain[])(AccountsProto.Account.AuthDomain.UserDomain[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain[])(AccountsProto.Account.AuthDomain.UserDomain[])super.next();
		}
		@Override
		public AccountsProto.Account.AuthDomain.UserDomain[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain[])(AccountsProto.Account.AuthDomain.UserDomain[])super.previous();
		}

		public UserDomainURI POST(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			URI uri = super.POST(m);
			return (new UserDomainURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserDomainURI PUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new UserDomainURI(uri)).setAuthHeader(getAuthHeader());
		}
		public UserDomainURI POSTONPUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new UserDomainURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.UserDomain POSTnGET(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.UserDomain)super.POSTnGET(m);
		}

		@Override
		public UserDomainURI setQueryString(String queryStr) {
			return setQueryString(new UserDomainURIQueryString(this, queryStr));
		}

		@Override
		public UserDomainURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Keep this typed overload. Without it, the String and QueryString setters would call each
		 * other without end.
		 */
		public UserDomainURI setQueryString(UserDomainURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserDomainURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new UserDomainURIQueryString(this));
			}
			return (UserDomainURIQueryString)super.getQueryString();
		}
		public UserDomainURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserDomainURI(uri);
		}

		public class UserDomainURIQueryString extends QueryString {

			UserDomainURI uri = null;
			public UserDomainURIQueryString(UserDomainURI uri) { super(uri); this.uri = uri; }
			public UserDomainURIQueryString(UserDomainURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			@Override
			public UserDomainURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (UserDomainURIQueryString)this;
			}

			@Override
			public UserDomainURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (UserDomainURIQueryString)this;
			}

			@Override
			public UserDomainURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The token is the key of the UserAllDomainsToken segment, between the user and the client.
	 */
	public static OAuthSessionGrantURI getOAuthSessionGrantURI(Object zaid, Object zuid, Object token, Object client_zid) {
		return new OAuthSessionGrantURI(zaid, zuid, token, client_zid);
	}
	public static OAuthSessionGrantURI getOAuthSessionGrantURI(Object zaid, Object zuid, Object token) {
		return new OAuthSessionGrantURI(zaid, zuid, token);
	}

	public static class OAuthSessionGrantURI extends URI {
		/**
		 * Path form: "Account", zaid, "User", zuid, "UserAllDomainsToken", token,
		 * "OAuthSessionGrant", client_zid.
		 */
		OAuthSessionGrantURI(Object zaid, Object zuid, Object token, Object client_zid) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserAllDomainsToken", token, 
				"OAuthSessionGrant", client_zid
			));
		}
		OAuthSessionGrantURI(Object zaid, Object zuid, Object token) {
			super( "accounts", combine( '/', 
				"Account", zaid, 
				"User", zuid, 
				"UserAllDomainsToken", token, 
				"OAuthSessionGrant"
			));
		}

		OAuthSessionGrantURI(URI uri) {
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthSessionGrantURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant GET() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant[])super.previous();
		}

		public OAuthSessionGrantURI POST(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			URI uri = super.POST(m);
			return (new OAuthSessionGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public OAuthSessionGrantURI PUT(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			URI uri = super.PUT(m);
			return (new OAuthSessionGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public OAuthSessionGrantURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (new OAuthSessionGrantURI(uri)).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant m) throws ResourceException {
			return (AccountsProto.Account.User.UserAllDomainsToken.OAuthSessionGrant)super.POSTnGET(m);
		}

		@Override
		public OAuthSessionGrantURI setQueryString(String queryStr) {
			return setQueryString(new OAuthSessionGrantURIQueryString(this, queryStr));
		}

		@Override
		public OAuthSessionGrantURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * Keep this typed overload. Without it, the String and QueryString setters would call each
		 * other without end.
		 */
		public OAuthSessionGrantURI setQueryString(OAuthSessionGrantURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthSessionGrantURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString(new OAuthSessionGrantURIQueryString(this));
			}
			return (OAuthSessionGrantURIQueryString)super.getQueryString();
		}
		public OAuthSessionGrantURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthSessionGrantURI(uri);
		}

		public class OAuthSessionGrantURIQueryString extends QueryString {

			OAuthSessionGrantURI uri = null;
			public OAuthSessionGrantURIQueryString(OAuthSessionGrantURI uri) { super(uri); this.uri = uri; }
			public OAuthSessionGrantURIQueryString(OAuthSessionGrantURI uri, String queryStr) { super(uri, queryStr); this.uri = uri;}

			@Override
			public OAuthSessionGrantURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return (OAuthSessionGrantURIQueryString)this;
			}

			@Override
			public OAuthSessionGrantURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return (OAuthSessionGrantURIQueryString)this;
			}

			@Override
			public OAuthSessionGrantURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Arguments follow the path order: account, user, then from_ip as the final key. The
	 * two-argument form omits that key.
	 */
	public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid, Object zuid, Object from_ip) {
		return new UserAuthorizedIpURI(zaid, zuid, from_ip);
	}
	public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid, Object zuid) {
		return new UserAuthorizedIpURI(zaid, zuid);
	}
}
