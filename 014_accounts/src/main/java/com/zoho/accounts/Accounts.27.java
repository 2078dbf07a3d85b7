package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed entry points for the accounts resources. Each nested URI class fixes the "accounts"
 * service name and casts the generic base results to its own proto type, so callers need no casts.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Addresses SAML users under one SAML app of an account. The constructor arguments fill the
	 * path in order: account id, then app id, then user id.
	 */
	public static class SAMLUserURI extends URI {

		SAMLUserURI(Object zaid, Object app_id, Object zid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"SAMLApp",app_id,(Object)"SAMLUser",zid));
		}
		/**
		 * Without zid the path ends at the SAMLUser segment. It names the users of the app as a
		 * group, for GETS and paging, rather than one user.
		 */
		SAMLUserURI(Object zaid, Object app_id) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"SAMLApp",app_id,(Object)"SAMLUser"));
		}
		/**
		 * Rebinds a URI returned by the base class to this typed class. The resource name, query
		 * string and representation carry over, but the auth header does not, so callers must set
		 * it again.
		 */
		SAMLUserURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload goes through toString, so
			// the new URI gets its own typed query string built from the text instead of sharing
			// the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SAMLUserURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.SAMLApp.SAMLUser GET() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser)super.GET();
		}

		/**
		 * The array casts succeed only if the base class builds an array whose runtime component
		 * type is SAMLUser. An Object[] here would throw ClassCastException even if every element
		 * were a SAMLUser.
		 */
		public AccountsProto.Account.SAMLApp.SAMLUser[] GETS() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser[])(AccountsProto.Account.SAMLApp.SAMLUser[])super.GETS();
		}

		public AccountsProto.Account.SAMLApp.SAMLUser[] next() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser[])(AccountsProto.Account.SAMLApp.SAMLUser[])super.next();
		}
		public AccountsProto.Account.SAMLApp.SAMLUser[] previous() throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser[])(AccountsProto.Account.SAMLApp.SAMLUser[])super.previous();
		}

		/**
		 * The base returns an untyped URI. It is wrapped and given this URI's auth header so the
		 * result can be used for a follow-up call straight away. PUT and POSTONPUT below do the
		 * same.
		 */
		public SAMLUserURI POST(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			URI uri = super.POST(m);
			return new SAMLUserURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLUserURI PUT(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			URI uri = super.PUT(m);
			return new SAMLUserURI(uri).setAuthHeader(getAuthHeader());
		}

		public SAMLUserURI POSTONPUT(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new SAMLUserURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the entity itself rather than a URI to it.
		 */
		public AccountsProto.Account.SAMLApp.SAMLUser POSTnGET(AccountsProto.Account.SAMLApp.SAMLUser m) throws ResourceException {
			return (AccountsProto.Account.SAMLApp.SAMLUser)super.POSTnGET(m);
		}

		public SAMLUserURI setQueryString(String queryStr) {
			return setQueryString(new SAMLUserURIQueryString(this, queryStr));
		}

		/**
		 * Any QueryString, including one bound to another URI, is reduced to its text and
		 * reparsed. The stored query string is therefore always a SAMLUserURIQueryString owned by
		 * this URI.
		 */
		@Override
		public SAMLUserURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		/**
		 * This more specific overload ends the chain QueryString to String to typed. Removing it
		 * would send setQueryString(new SAMLUserURIQueryString(...)) back into the QueryString
		 * override and recurse forever.
		 */
		public SAMLUserURI setQueryString(SAMLUserURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates and stores an empty typed query string on first use, so
		 * getQueryString().setLimit(...) can be chained. The cast holds because the setters of
		 * this class store only SAMLUserURIQueryString.
		 */
		@Override
		public SAMLUserURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new SAMLUserURIQueryString(this));
			}
			return (SAMLUserURIQueryString)super.getQueryString();
		}

		/**
		 * The new URI takes its REST context from this one. Because it goes through the copy
		 * constructor, it carries no auth header.
		 */
		public SAMLUserURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new SAMLUserURI(uri);
		}
		/**
		 * Inner class whose setters return this type so calls can be chained. build() then hands
		 * back the owning URI.
		 */
		public class SAMLUserURIQueryString  extends QueryString {
			SAMLUserURI uri = null;
			public SAMLUserURIQueryString(SAMLUserURI uri) {
				super(uri);
				this.uri=uri;
			}
			public SAMLUserURIQueryString(SAMLUserURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public SAMLUserURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public SAMLUserURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string to the URI given at construction and returns that URI. A
			 * query string obtained via getQueryString() is already attached, so there build()
			 * only returns the URI.
			 */
			public SAMLUserURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static LogoURI getLogoURI(Object zaid) {
		return new LogoURI(zaid);
	}
	private static LogoURI getLogoURI(int dummy) {
		return new LogoURI(dummy);
	}

	/**
	 * Same pattern as SAMLUserURI for the single logo of an account. The path takes only the
	 * account id.
	 */
	public static class LogoURI extends URI {

		LogoURI(Object zaid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"Logo"));
		}
		private LogoURI(int dummy) {
			super("accounts", null);
		}
		LogoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public LogoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Logo GET() throws ResourceException {
			return (AccountsProto.Account.Logo)super.GET();
		}

		public AccountsProto.Account.Logo[] GETS() throws ResourceException {
			return (AccountsProto.Account.Logo[])(AccountsProto.Account.Logo[])super.GETS();
		}

		public AccountsProto.Account.Logo[] next() throws ResourceException {
			return (AccountsProto.Account.Logo[])(AccountsProto.Account.Logo[])super.next();
		}
		public AccountsProto.Account.Logo[] previous() throws ResourceException {
			return (AccountsProto.Account.Logo[])(AccountsProto.Account.Logo[])super.previous();
		}

		public LogoURI POST(AccountsProto.Account.Logo m) throws ResourceException {
			URI uri = super.POST(m);
			return new LogoURI(uri).setAuthHeader(getAuthHeader());
		}

		public LogoURI PUT(AccountsProto.Account.Logo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new LogoURI(uri).setAuthHeader(getAuthHeader());
		}

		public LogoURI POSTONPUT(AccountsProto.Account.Logo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new LogoURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.Logo POSTnGET(AccountsProto.Account.Logo m) throws ResourceException {
			return (AccountsProto.Account.Logo)super.POSTnGET(m);
		}

		public LogoURI setQueryString(String queryStr) {
			return setQueryString(new LogoURIQueryString(this, queryStr));
		}

		@Override
		public LogoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public LogoURI setQueryString(LogoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public LogoURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new LogoURIQueryString(this));
			}
			return (LogoURIQueryString)super.getQueryString();
		}

		public LogoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new LogoURI(uri);
		}
		public class LogoURIQueryString  extends QueryString {
			LogoURI uri = null;
			public LogoURIQueryString(LogoURI uri) {
				super(uri);
				this.uri=uri;
			}
			public LogoURIQueryString(LogoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public LogoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public LogoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public LogoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static UserExtendedInfoURI getUserExtendedInfoURI(Object zaid, Object zuid) {
		return new UserExtendedInfoURI(zaid, zuid);
	}
	private static UserExtendedInfoURI getUserExtendedInfoURI(int dummy) {
		return new UserExtendedInfoURI(dummy);
	}

	/**
	 * Extended info of one user in one account. The path takes account id, then user id. There is
	 * no form without the user id.
	 */
	public static class UserExtendedInfoURI extends URI {

		UserExtendedInfoURI(Object zaid, Object zuid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"User",zuid,(Object)"UserExtendedInfo"));

		}
		private UserExtendedInfoURI(int dummy) {
			super("accounts", null);
		}
		UserExtendedInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserExtendedInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserExtendedInfo GET() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo)super.GET();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.GETS();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.next();
		}
		public AccountsProto.Account.User.UserExtendedInfo[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.previous();
		}

		public UserExtendedInfoURI POST(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			URI uri = super.POST(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserExtendedInfoURI PUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserExtendedInfoURI POSTONPUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserExtendedInfo POSTnGET(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException {
			return (AccountsProto.Account.User.UserExtendedInfo)super.POSTnGET(m);
		}

		public UserExtendedInfoURI setQueryString(String queryStr) {
			return setQueryString(new UserExtendedInfoURIQueryString(this, queryStr));
		}

		@Override
		public UserExtendedInfoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public UserExtendedInfoURI setQueryString(UserExtendedInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserExtendedInfoURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserExtendedInfoURIQueryString(this));
			}
			return (UserExtendedInfoURIQueryString)super.getQueryString();
		}

		public UserExtendedInfoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserExtendedInfoURI(uri);
		}
		public class UserExtendedInfoURIQueryString  extends QueryString {
			UserExtendedInfoURI uri = null;
			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri) {
				super(uri);
				this.uri=uri;
			}
			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public UserExtendedInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserExtendedInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public UserExtendedInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With zrid the URI names one resource of the app account. Without it, the path ends at
	 * AccountResource.
	 */
	public static AccountResourceURI getAccountResourceURI(Object zaid, Object zaaid,Object zrid) {
		return new AccountResourceURI(zaid, zaaid, zrid);
	}

	public static AccountResourceURI getAccountResourceURI(Object zaid, Object zaaid) {
		return new AccountResourceURI(zaid, zaaid);
	}


	public static class AccountResourceURI extends URI {

		AccountResourceURI(Object zaid, Object zaaid,Object zrid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"AppAccount",zaaid,(Object)"AccountResource",zrid));
		}
		AccountResourceURI(Object zaid, Object zaaid) {
			super("accounts", combine('/', (Object)"Account", zaid,(Object)"AppAccount",zaaid,(Object)"AccountResource"));
		}
		AccountResourceURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AccountResourceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.AppAccount.AccountResource GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource)super.GET();
		}

		public AccountsProto.Account.AppAccount.AccountResource[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource[])(AccountsProto.Account.AppAccount.AccountResource[])super.GETS();
		}

		public AccountsProto.Account.AppAccount.AccountResource[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource[])(AccountsProto.Account.AppAccount.AccountResource[])super.next();
		}
		public AccountsProto.Account.AppAccount.AccountResource[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource[])(AccountsProto.Account.AppAccount.AccountResource[])super.previous();
		}

		public AccountResourceURI POST(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			URI uri = super.POST(m);
			return new AccountResourceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountResourceURI PUT(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			URI uri = super.PUT(m);
			return new AccountResourceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountResourceURI POSTONPUT(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AccountResourceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AccountResource POSTnGET(AccountsProto.Account.AppAccount.AccountResource m) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AccountResource)super.POSTnGET(m);
		}

		public AccountResourceURI setQueryString(String queryStr) {
			return setQueryString(new AccountResourceURIQueryString(this, queryStr));
		}

		@Override
		public AccountResourceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public AccountResourceURI setQueryString(AccountResourceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AccountResourceURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AccountResourceURIQueryString(this));
			}
			return (AccountResourceURIQueryString)super.getQueryString();
		}

		public AccountResourceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AccountResourceURI(uri);
		}
		public class AccountResourceURIQueryString  extends QueryString {
			AccountResourceURI uri = null;
			public AccountResourceURIQueryString(AccountResourceURI uri) {
				super(uri);
				this.uri=uri;
			}
			public AccountResourceURIQueryString(AccountResourceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public AccountResourceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public AccountResourceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public AccountResourceURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static RegisterURI getRegisterURI() {
		return new RegisterURI();
	}
	private static RegisterURI getRegisterURI(int dummy) {
		return new RegisterURI(dummy);
	}

	/**
	 * Takes no ids, so every RegisterURI built by getRegisterURI() has the same fixed path.
	 */
	public static class RegisterURI extends URI {

		RegisterURI() {
			super("accounts", combine('/', (Object)"Register"));
		}
		private RegisterURI(int dummy) {
			super("accounts", null);
		}
		RegisterURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RegisterURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Register GET() throws ResourceException {
			return (AccountsProto.Register)super.GET();
		}

		public AccountsProto.Register[] GETS() throws ResourceException {
			return (AccountsProto.Register[])(AccountsProto.Register[])super.GETS();
		}

		public AccountsProto.Register[] next() throws ResourceException {
			return (AccountsProto.Register[])(AccountsProto.Register[])super.next();
		}
		public AccountsProto.Register[] previous() throws ResourceException {
			return (AccountsProto.Register[])(AccountsProto.Register[])super.previous();
		}

		public RegisterURI POST(AccountsProto.Register m) throws ResourceException {
			URI uri = super.POST(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegisterURI PUT(AccountsProto.Register m) throws ResourceException {
			URI uri = super.PUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegisterURI POSTONPUT(AccountsProto.Register m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Register POSTnGET(AccountsProto.Register m) throws ResourceException {
			return (AccountsProto.Register)super.POSTnGET(m);
		}

		public RegisterURI setQueryString(String queryStr) {
			return setQueryString(new RegisterURIQueryString(this, queryStr));
		}

		@Override
		public RegisterURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public RegisterURI setQueryString(RegisterURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public RegisterURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new RegisterURIQueryString(this));
			}
			return (RegisterURIQueryString)super.getQueryString();
		}

		public RegisterURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new RegisterURI(uri);
		}
		public class RegisterURIQueryString  extends QueryString {
			RegisterURI uri = null;
			public RegisterURIQueryString(RegisterURI uri) {
				super(uri);
				this.uri=uri;
			}
			public RegisterURIQueryString(RegisterURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public RegisterURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public RegisterURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public RegisterURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static ValidateURI getValidateURI(Object token) {
		return new ValidateURI( token);
	}
	public static ValidateURI getValidateURI() {
		return new ValidateURI();
	}
}
