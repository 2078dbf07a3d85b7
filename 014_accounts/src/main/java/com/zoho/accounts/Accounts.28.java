package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Holds one typed URI class per accounts resource. Each narrows the base library's generic URI
 * calls to its own proto message type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {
	/**
	 * Wrapper class for Validate proto message for REST operations like GET, POST, PUT, Search
	 */
	
	public static class ValidateURI extends URI {
		
		/**
		 * Item form, where token is the path part after "Validate". The constructors are
		 * package-private, so only code in this package creates these URIs directly.
		 */
		ValidateURI(Object token) {
			super("accounts", combine('/', "Validate", token));
		}
		
		/**
		 * Collection form, with no item part in the path.
		 */
		ValidateURI() {
			super("accounts", combine('/', "Validate"));
		}
		
		/**
		 * Rebuilds a typed URI from a generic one returned by the base calls. The query string is
		 * reset through its text, so the copy gets a new query string bound to itself instead of
		 * sharing the source's. The auth header is not copied here; callers set it afterwards.
		 */
		ValidateURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public ValidateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.Validate GET() throws ResourceException {
			// The cast holds only if the base call produced a Validate. Any other message type
			// throws ClassCastException here.
			return (AccountsProto.Validate) super.GET();
		}
		
		public AccountsProto.Validate[] GETS() throws ResourceException {
			// An array cast checks the array's own runtime type, so the base call must create a
			// Validate[]. An Object[] holding Validate items would still throw ClassCastException.
			return (AccountsProto.Validate[]) super.GETS();
		}
		
		public AccountsProto.Validate[] next() throws ResourceException {
			// Same array cast rule as GETS.
			return (AccountsProto.Validate[]) super.next();
		}
		
		public AccountsProto.Validate[] previous() throws ResourceException {
			return (AccountsProto.Validate[]) super.previous();
		}
		
		public ValidateURI POST(AccountsProto.Validate m) throws ResourceException {
			// The URI returned by the base call is rewrapped as a ValidateURI and given this URI's
			// auth header, so calls on the result use the same credentials.
			URI uri = super.POST(m);
			return (ValidateURI) new ValidateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ValidateURI PUT(AccountsProto.Validate m) throws ResourceException {
			// Same rewrap and auth header as POST.
			URI uri = super.PUT(m);
			return (ValidateURI) new ValidateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public ValidateURI POSTONPUT(AccountsProto.Validate m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (ValidateURI) new ValidateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Validate POSTnGET(AccountsProto.Validate m) throws ResourceException {
			return (AccountsProto.Validate) super.POSTnGET(m);
		}
		
		/**
		 * Wraps the text in a query string bound to this URI, so build() on it returns this URI.
		 */
		public ValidateURI setQueryString(String queryStr) {
			return setQueryString(new ValidateURIQueryString(this, queryStr));
		}
		
		public ValidateURI setQueryString(QueryString qs) {
			// Goes through the text so a query string taken from another URI is never shared. A
			// ValidateURIQueryString argument picks the more specific overload below, so calls
			// never loop back here.
			return setQueryString(qs.toString());
		}
		
		public ValidateURI setQueryString(ValidateURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public ValidateURIQueryString getQueryString() {
			// Creates an empty query string on first use, so callers can chain setLimit or
			// setCriteria and then build().
			if (!hasQueryString()) {
				setQueryString(new ValidateURIQueryString(this));
			}
			// Every setter in this class stores a ValidateURIQueryString, and this cast relies on
			// that.
			return (ValidateURIQueryString) super.getQueryString();
		}
		
		public ValidateURI getInstance(String selfUrl) {
			// Resolves selfUrl against this URI's REST context. Unlike POST and PUT, the result
			// carries no auth header.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new ValidateURI(uri);
		}
		
		/**
		 * build() writes to the uri field, not to the enclosing instance. The two are the same
		 * when created through this URI's own methods.
		 */
		public class ValidateURIQueryString extends QueryString {
			ValidateURI uri = null;
			
			public ValidateURIQueryString(ValidateURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public ValidateURIQueryString(ValidateURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			/**
			 * startIndex and noOfResults are passed through unchanged. Returning this keeps the
			 * chain typed.
			 */
			public ValidateURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public ValidateURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public ValidateURI build() {
				// Stores this query string on its URI and returns that URI, ending a chain such as
				// getQueryString().setLimit(0, 20).build().
				return uri.setQueryString(this);
			}		
		}
	}
	
	/**
	 * Item URI for one zuid; the no-argument form below addresses the collection.
	 */
	public static UserAppAccountDetailsURI getUserAppAccountDetailsURI(Object zuid) {
		return new UserAppAccountDetailsURI(zuid);
	}
	
	public static UserAppAccountDetailsURI getUserAppAccountDetailsURI() {
		return new UserAppAccountDetailsURI();
	}
	
	
	/**
	 * Typed URI for UserAppAccountDetails, keyed by zuid; it works the same way as ValidateURI.
	 */
	public static class UserAppAccountDetailsURI extends URI {
		
		UserAppAccountDetailsURI(Object zuid) {
			super("accounts", combine('/', "UserAppAccountDetails", zuid));
		}
		
		UserAppAccountDetailsURI() {
			super("accounts", combine('/', "UserAppAccountDetails"));
		}
		
		UserAppAccountDetailsURI(URI uri) {
			// Same rebuild as ValidateURI(URI): the query string is re-bound through its text, and
			// the caller sets the auth header.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public UserAppAccountDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.UserAppAccountDetails GET() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails) super.GET();
		}
		
		public AccountsProto.UserAppAccountDetails[] GETS() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails[]) super.GETS();
		}
		
		public AccountsProto.UserAppAccountDetails[] next() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails[]) super.next();
		}
		
		public AccountsProto.UserAppAccountDetails[] previous() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails[]) super.previous();
		}
		
		public UserAppAccountDetailsURI POST(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The result keeps this URI's auth header.
			return (UserAppAccountDetailsURI) new UserAppAccountDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserAppAccountDetailsURI PUT(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return (UserAppAccountDetailsURI) new UserAppAccountDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserAppAccountDetailsURI POSTONPUT(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (UserAppAccountDetailsURI) new UserAppAccountDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.UserAppAccountDetails POSTnGET(AccountsProto.UserAppAccountDetails m) throws ResourceException {
			return (AccountsProto.UserAppAccountDetails) super.POSTnGET(m);
		}
		
		public UserAppAccountDetailsURI setQueryString(String queryStr) {
			return setQueryString(new UserAppAccountDetailsURIQueryString(this, queryStr));
		}
		
		public UserAppAccountDetailsURI setQueryString(QueryString qs) {
			// Goes through the text so the query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public UserAppAccountDetailsURI setQueryString(UserAppAccountDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public UserAppAccountDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new UserAppAccountDetailsURIQueryString(this));
			}
			return (UserAppAccountDetailsURIQueryString) super.getQueryString();
		}
		
		public UserAppAccountDetailsURI getInstance(String selfUrl) {
			// No auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new UserAppAccountDetailsURI(uri);
		}
		
		public class UserAppAccountDetailsURIQueryString extends QueryString {
			UserAppAccountDetailsURI uri = null;
			
			public UserAppAccountDetailsURIQueryString(UserAppAccountDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public UserAppAccountDetailsURIQueryString(UserAppAccountDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public UserAppAccountDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public UserAppAccountDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public UserAppAccountDetailsURI build() {
				return uri.setQueryString(this);
			}		
		}
	}
	
	/**
	 * Both levels go into the path. For example, zuid 7 and app_account 9 give the parts
	 * UserAppAccountDetails, 7, AppAccountSteam, 9, in that order.
	 */
	public static AppAccountSteamURI getAppAccountSteamURI(Object zuid, Object app_account) {
		return new AppAccountSteamURI(zuid, app_account);
	}
	
	/**
	 * Without app_account the path stops at AppAccountSteam under that zuid. There is no form
	 * without a zuid.
	 */
	public static AppAccountSteamURI getAppAccountSteamURI(Object zuid) {
		return new AppAccountSteamURI(zuid);
	}
	
	
	/**
	 * Typed URI for the AppAccountSteam messages nested under UserAppAccountDetails; it follows
	 * the ValidateURI pattern.
	 */
	public static class AppAccountSteamURI extends URI {
		
		AppAccountSteamURI(Object zuid, Object app_account) {
			super("accounts", combine('/', "UserAppAccountDetails", zuid, "AppAccountSteam", app_account));
		}
		
		AppAccountSteamURI(Object zuid) {
			super("accounts", combine('/', "UserAppAccountDetails", zuid, "AppAccountSteam"));
		}
		
		AppAccountSteamURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public AppAccountSteamURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam GET() throws ResourceException {
			// The cast expects the nested message type, not UserAppAccountDetails itself.
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam) super.GET();
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam[] GETS() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam[]) super.GETS();
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam[] next() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam[]) super.next();
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam[] previous() throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam[]) super.previous();
		}
		
		public AppAccountSteamURI POST(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			URI uri = super.POST(m);
			// The result keeps this URI's auth header.
			return (AppAccountSteamURI) new AppAccountSteamURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountSteamURI PUT(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			URI uri = super.PUT(m);
			return (AppAccountSteamURI) new AppAccountSteamURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AppAccountSteamURI POSTONPUT(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (AppAccountSteamURI) new AppAccountSteamURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.UserAppAccountDetails.AppAccountSteam POSTnGET(AccountsProto.UserAppAccountDetails.AppAccountSteam m) throws ResourceException {
			return (AccountsProto.UserAppAccountDetails.AppAccountSteam) super.POSTnGET(m);
		}
		
		public AppAccountSteamURI setQueryString(String queryStr) {
			return setQueryString(new AppAccountSteamURIQueryString(this, queryStr));
		}
		
		public AppAccountSteamURI setQueryString(QueryString qs) {
			// Goes through the text so the query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public AppAccountSteamURI setQueryString(AppAccountSteamURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public AppAccountSteamURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AppAccountSteamURIQueryString(this));
			}
			return (AppAccountSteamURIQueryString) super.getQueryString();
		}
		
		public AppAccountSteamURI getInstance(String selfUrl) {
			// No auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new AppAccountSteamURI(uri);
		}
		
		public class AppAccountSteamURIQueryString extends QueryString {
			AppAccountSteamURI uri = null;
			
			public AppAccountSteamURIQueryString(AppAccountSteamURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountSteamURIQueryString(AppAccountSteamURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public AppAccountSteamURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public AppAccountSteamURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public AppAccountSteamURI build() {
				return uri.setQueryString(this);
			}		
		}
	}
	
	/**
	 * Item URI for one token; the no-argument form below addresses the collection.
	 */
	public static TokenDetailsURI getTokenDetailsURI(Object token) {
		return new TokenDetailsURI(token);
	}
	
	public static TokenDetailsURI getTokenDetailsURI() {
		return new TokenDetailsURI();
	}
	
	
	/**
	 * Typed URI for TokenDetails, keyed by token; it follows the ValidateURI pattern.
	 */
	public static class TokenDetailsURI extends URI {
		
		TokenDetailsURI(Object token) {
			super("accounts", combine('/', "TokenDetails", token));
		}
		
		TokenDetailsURI() {
			super("accounts", combine('/', "TokenDetails"));
		}
		
		TokenDetailsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		public TokenDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AccountsProto.TokenDetails GET() throws ResourceException {
			return (AccountsProto.TokenDetails) super.GET();
		}
		
		public AccountsProto.TokenDetails[] GETS() throws ResourceException {
			return (AccountsProto.TokenDetails[]) super.GETS();
		}
		
		public AccountsProto.TokenDetails[] next() throws ResourceException {
			return (AccountsProto.TokenDetails[]) super.next();
		}
		
		public AccountsProto.TokenDetails[] previous() throws ResourceException {
			return (AccountsProto.TokenDetails[]) super.previous();
		}
		
		public TokenDetailsURI POST(AccountsProto.TokenDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The result keeps this URI's auth header.
			return (TokenDetailsURI) new TokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public TokenDetailsURI PUT(AccountsProto.TokenDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return (TokenDetailsURI) new TokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public TokenDetailsURI POSTONPUT(AccountsProto.TokenDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return (TokenDetailsURI) new TokenDetailsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.TokenDetails POSTnGET(AccountsProto.TokenDetails m) throws ResourceException {
			return (AccountsProto.TokenDetails) super.POSTnGET(m);
		}
		
		public TokenDetailsURI setQueryString(String queryStr) {
			return setQueryString(new TokenDetailsURIQueryString(this, queryStr));
		}
		
		public TokenDetailsURI setQueryString(QueryString qs) {
			// Goes through the text so the query string is bound to this URI.
			return setQueryString(qs.toString());
		}
		
		public TokenDetailsURI setQueryString(TokenDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public TokenDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new TokenDetailsURIQueryString(this));
			}
			return (TokenDetailsURIQueryString) super.getQueryString();
		}
		
		public TokenDetailsURI getInstance(String selfUrl) {
			// No auth header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), selfUrl);
			return new TokenDetailsURI(uri);
		}
		
		public class TokenDetailsURIQueryString extends QueryString {
			TokenDetailsURI uri = null;
			
			public TokenDetailsURIQueryString(TokenDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public TokenDetailsURIQueryString(TokenDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public TokenDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public TokenDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
			
			public TokenDetailsURI build() {
				return uri.setQueryString(this);
			}		
		}
	}
}
