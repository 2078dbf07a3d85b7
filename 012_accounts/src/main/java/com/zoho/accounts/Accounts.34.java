package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts{

	private static UserExtendedInfoURI getUserExtendedInfoURI(int dummy) {
		return new UserExtendedInfoURI(dummy);
	}

	public static class UserExtendedInfoURI extends URI {

		/**
		 * Path segments run in this fixed order, joined by '/'. For example, zaid 5 and zuid 7
		 * give Account/5/User/7/UserExtendedInfo.
		 */
		UserExtendedInfoURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserExtendedInfo"}));
		}

		/**
		 * Builds an instance with no resource name; only the private int factory reaches it.
		 */
		private UserExtendedInfoURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Rewraps a generic URI, as returned by the base POST/PUT calls or getInstance, in this
		 * typed class. Only the resource name, query string and representation are copied. The
		 * auth header is not copied, so callers that need it must set it again.
		 */
		UserExtendedInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, so the source's query is re-parsed and
			// rebound to this URI rather than shared.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserExtendedInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserExtendedInfo GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo)super.GET();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.GETS();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.next();
		}

		public AccountsProto.Account.User.UserExtendedInfo[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo[])(AccountsProto.Account.User.UserExtendedInfo[])super.previous();
		}

		public UserExtendedInfoURI POST(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			// The base call returns an untyped URI; the auth header of this URI is put back onto
			// the typed copy so follow-up calls on the result stay authenticated.
			URI uri = super.POST(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public UserExtendedInfoURI PUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader()); 
		}

		public UserExtendedInfoURI POSTONPUT(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new UserExtendedInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.UserExtendedInfo POSTnGET(AccountsProto.Account.User.UserExtendedInfo m) throws ResourceException
		{
			return (AccountsProto.Account.User.UserExtendedInfo)super.POSTnGET(m);
		}

		public UserExtendedInfoURI setQueryString(String queryStr)
		{
			// The argument's static type is the typed query string, so this resolves to the typed
			// overload, not the QueryString one; if it resolved to the QueryString overload, the
			// two would call each other through toString() without end.
			return setQueryString(new UserExtendedInfoURIQueryString(this, queryStr));
		}

		/**
		 * Any QueryString, even one bound to another URI, is flattened to text and re-parsed into
		 * a query string bound to this URI. That way build() and getQueryString() always see this
		 * class's own type.
		 */
		public UserExtendedInfoURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		} 

		public UserExtendedInfoURI setQueryString(UserExtendedInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first access so the cast below cannot meet an
		 * absent value. It also means reading the query string attaches one to this URI.
		 */
		public UserExtendedInfoURIQueryString getQueryString() {
			if(!hasQueryString())
				setQueryString(new UserExtendedInfoURIQueryString(this));
			return (UserExtendedInfoURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves a self URL within this URI's REST and remote context. The result carries no
		 * auth header.
		 */
		public UserExtendedInfoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserExtendedInfoURI(uri);
		}

		/**
		 * Inner class, so it needs an enclosing URI; the explicit uri field is what build()
		 * returns to.
		 */
		public class UserExtendedInfoURIQueryString extends QueryString
		{
			UserExtendedInfoURI uri=null;

			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri){
				super(uri);
				this.uri=uri;
			}

			public UserExtendedInfoURIQueryString(UserExtendedInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Chainable wrappers that narrow the return type so calls can end in build().
			 */
			public UserExtendedInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserExtendedInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string to its URI through the typed overload and returns that
			 * URI for the request call.
			 */
			public UserExtendedInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static SigninPreferenceURI getSigninPreferenceURI(Object zaid, Object zuid) {
		return new SigninPreferenceURI(zaid, zuid);
	}

	private static SigninPreferenceURI getSigninPreferenceURI(int dummy) {
		return new SigninPreferenceURI(dummy);
	}

	public static class SigninPreferenceURI extends URI {

		SigninPreferenceURI(Object zaid, Object zuid) {
			// For example, zaid 5 and zuid 7 give Account/5/User/7/SigninPreference.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "SigninPreference"}));
		}

		private SigninPreferenceURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Copies resource name, query string and representation but not the auth header; POST, PUT
		 * and POSTONPUT set it again.
		 */
		SigninPreferenceURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public SigninPreferenceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.SigninPreference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference)super.GET();
		}

		public AccountsProto.Account.User.SigninPreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference[])(AccountsProto.Account.User.SigninPreference[])super.GETS();
		}

		public AccountsProto.Account.User.SigninPreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference[])(AccountsProto.Account.User.SigninPreference[])super.next();
		}

		public AccountsProto.Account.User.SigninPreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference[])(AccountsProto.Account.User.SigninPreference[])super.previous();
		}

		public SigninPreferenceURI POST(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new SigninPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}

		public SigninPreferenceURI PUT(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new SigninPreferenceURI(uri).setAuthHeader(getAuthHeader()); 
		}

		public SigninPreferenceURI POSTONPUT(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new SigninPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.SigninPreference POSTnGET(AccountsProto.Account.User.SigninPreference m) throws ResourceException
		{
			return (AccountsProto.Account.User.SigninPreference)super.POSTnGET(m);
		}

		public SigninPreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new SigninPreferenceURIQueryString(this, queryStr));
		}

		/**
		 * Re-parses the text so the query string is always bound to this URI and of this class's
		 * type.
		 */
		public SigninPreferenceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		} 

		public SigninPreferenceURI setQueryString(SigninPreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates an empty query string so the cast holds.
		 */
		public SigninPreferenceURIQueryString getQueryString() {
			if(!hasQueryString())
				setQueryString(new SigninPreferenceURIQueryString(this));
			return (SigninPreferenceURIQueryString)super.getQueryString();
		}
		public SigninPreferenceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new SigninPreferenceURI(uri);
		}

		public class SigninPreferenceURIQueryString extends QueryString
		{
			SigninPreferenceURI uri=null;

			public SigninPreferenceURIQueryString(SigninPreferenceURI uri){
				super(uri);
				this.uri=uri;
			}

			public SigninPreferenceURIQueryString(SigninPreferenceURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri=uri;
			}

			public SigninPreferenceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public SigninPreferenceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public SigninPreferenceURI build() {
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

	public static class RegisterURI extends URI {

		RegisterURI() {
			// A single fixed segment with no id, giving the path Register.
			super("accounts", combine('/', new Object[]{"Register"}));
		}

		private RegisterURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Copies everything but the auth header, which POST, PUT and POSTONPUT set again.
		 */
		RegisterURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public RegisterURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Register GET() throws ResourceException
		{
			return (AccountsProto.Register)super.GET();
		}

		public AccountsProto.Register[] GETS() throws ResourceException
		{
			return (AccountsProto.Register[])(AccountsProto.Register[])super.GETS();
		}

		public AccountsProto.Register[] next() throws ResourceException
		{
			return (AccountsProto.Register[])(AccountsProto.Register[])super.next();
		}

		public AccountsProto.Register[] previous() throws ResourceException
		{
			return (AccountsProto.Register[])(AccountsProto.Register[])super.previous();
		}

		public RegisterURI POST(AccountsProto.Register m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public RegisterURI PUT(AccountsProto.Register m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader()); 
		}

		public RegisterURI POSTONPUT(AccountsProto.Register m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RegisterURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Register POSTnGET(AccountsProto.Register m) throws ResourceException
		{
			return (AccountsProto.Register)super.POSTnGET(m);
		}

		public RegisterURI setQueryString(String queryStr)
		{
			return setQueryString(new RegisterURIQueryString(this, queryStr));
		}

		/**
		 * Flattens to text so the typed overload rebinds the query to this URI.
		 */
		public RegisterURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		} 

		public RegisterURI setQueryString(RegisterURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily attaches an empty query string so the cast holds.
		 */
		public RegisterURIQueryString getQueryString() {
			if(!hasQueryString())
				setQueryString(new RegisterURIQueryString(this));
			return (RegisterURIQueryString)super.getQueryString();
		}
		public RegisterURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new RegisterURI(uri);
		}

		public class RegisterURIQueryString extends QueryString
		{
			RegisterURI uri=null;

			public RegisterURIQueryString(RegisterURI uri){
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

}
