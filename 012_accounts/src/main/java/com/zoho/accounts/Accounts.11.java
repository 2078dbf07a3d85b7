package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed client for one invitation-details resource. Each method wraps the base call and
	 * narrows its result to AccountsProto.Account.Invitation.InvitationDetails. A payload of
	 * another type fails with ClassCastException here rather than later.
	 */
	public static class InvitationDetailsURI extends URI
	{
		/**
		 * The path segments are passed in this order, each id after its type name. The
		 * two-argument form ends at "InvitationDetails" without the trailing id.
		 */
		InvitationDetailsURI(Object zaid, Object emailId, Object appaccountInvitationId)
		{
			super("accounts", combine('/', "Account", zaid, "Invitation", emailId, "InvitationDetails", appaccountInvitationId ));
		}

		InvitationDetailsURI(Object zaid, Object emailId)
		{
			super("accounts", combine('/', "Account", zaid, "Invitation", emailId, "InvitationDetails" ));
		}

		/**
		 * Rebuilds a typed URI from a plain one by copying its resource name, query string and
		 * representation. The auth header is not copied, so every caller that needs it sets it on
		 * the result.
		 */
		InvitationDetailsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which re-parses the text into this class's
			// own query-string type.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public InvitationDetailsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails GET() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails) super.GET();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] next() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])super.next();
		}

		@Override
		public AccountsProto.Account.Invitation.InvitationDetails[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Invitation.InvitationDetails[])super.previous();
		}
		
		public InvitationDetailsURI POST( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException
		{
			URI u = super.POST(m);
			// The URI from the base POST is untyped and has no auth header. Wrapping it and
			// reattaching this URI's header lets the caller chain further calls with the same
			// credentials.
			return new InvitationDetailsURI(u).setAuthHeader(getAuthHeader());
		}

		public InvitationDetailsURI PUT( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new InvitationDetailsURI( u ).setAuthHeader( getAuthHeader() );
		}

		public InvitationDetailsURI POSTONPUT( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new InvitationDetailsURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.Invitation.InvitationDetails POSTnGET( AccountsProto.Account.Invitation.InvitationDetails m ) throws ResourceException {
			return ( AccountsProto.Account.Invitation.InvitationDetails )super.POSTnGET( m );
		}

		@Override
		public InvitationDetailsURI setQueryString(String queryStr)
		{
			// Every setter in this class ends in the typed overload. That is what keeps the cast
			// in getQueryString valid.
			return setQueryString(new InvitationDetailsURIQueryString(this, queryStr));
		}

		@Override
		public InvitationDetailsURI setQueryString(QueryString qs)
		{
			// Only the text is kept. The query string is rebuilt and bound to this URI, so one
			// created for another URI is not shared with it.
			return setQueryString(qs.toString());
		}

		public InvitationDetailsURI setQueryString(InvitationDetailsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public InvitationDetailsURIQueryString getQueryString() {
			// Creates an empty query string on first access, so callers can chain setLimit or
			// setCriteria without a null check.
			if (!hasQueryString())
			{
				setQueryString(new InvitationDetailsURIQueryString(this));
			}
			return (InvitationDetailsURIQueryString) super.getQueryString();
		}

		/**
		 * Resolves a self link through this URI's REST and remote contexts. The result has no auth
		 * header, so callers set it before issuing requests.
		 */
		public InvitationDetailsURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new InvitationDetailsURI(u);
		}
	
		/**
		 * Holds a back-reference to its URI, so build() can attach itself and return the typed URI
		 * for the next call.
		 */
		public class InvitationDetailsURIQueryString extends QueryString {

			InvitationDetailsURI uri = null;

			public InvitationDetailsURIQueryString(InvitationDetailsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public InvitationDetailsURIQueryString(InvitationDetailsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public InvitationDetailsURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public InvitationDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public InvitationDetailsURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Three ids address a single service entry. The two-argument overload stops at
	 * "AppAccountService".
	 */
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AppAccountServiceURI(zaid, zaaid, sub_service_type);
	}
	
	public static AppAccountServiceURI getAppAccountServiceURI(Object zaid, Object zaaid) {
		return new AppAccountServiceURI(zaid, zaaid);
	}
	
	/**
	 * Same shape as InvitationDetailsURI, typed to
	 * AccountsProto.Account.AppAccount.AppAccountService.
	 */
	public static class AppAccountServiceURI extends URI
	{
		AppAccountServiceURI(Object zaid, Object zaaid, Object sub_service_type)
		{
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type ));
		}

		AppAccountServiceURI(Object zaid, Object zaaid)
		{
			super("accounts", combine('/', "Account", zaid, "AppAccount", zaaid, "AppAccountService" ));
		}

		/**
		 * The auth header is not carried over. POST, PUT and POSTONPUT set it again after
		 * wrapping.
		 */
		AppAccountServiceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountServiceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService[])super.previous();
		}
		
		public AppAccountServiceURI POST( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException
		{
			URI u = super.POST(m);
			return new AppAccountServiceURI(u).setAuthHeader(getAuthHeader());
		}

		public AppAccountServiceURI PUT( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new AppAccountServiceURI( u ).setAuthHeader( getAuthHeader() );
		}

		public AppAccountServiceURI POSTONPUT( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new AppAccountServiceURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.AppAccount.AppAccountService POSTnGET( AccountsProto.Account.AppAccount.AppAccountService m ) throws ResourceException {
			return ( AccountsProto.Account.AppAccount.AppAccountService )super.POSTnGET( m );
		}

		@Override
		public AppAccountServiceURI setQueryString(String queryStr)
		{
			// String and QueryString input both end up as an AppAccountServiceURIQueryString,
			// which the cast in getQueryString relies on.
			return setQueryString(new AppAccountServiceURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountServiceURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppAccountServiceURI setQueryString(AppAccountServiceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountServiceURIQueryString getQueryString() {
			if (!hasQueryString())
			{
				setQueryString(new AppAccountServiceURIQueryString(this));
			}
			return (AppAccountServiceURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI has no auth header and needs setAuthHeader before use.
		 */
		public AppAccountServiceURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new AppAccountServiceURI(u);
		}
	
		public class AppAccountServiceURIQueryString extends QueryString {

			AppAccountServiceURI uri = null;

			public AppAccountServiceURIQueryString(AppAccountServiceURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppAccountServiceURIQueryString(AppAccountServiceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public AppAccountServiceURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public AppAccountServiceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AppAccountServiceURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * preference_key selects one preference under the user's service details for app_id. The
	 * three-argument overload leaves it off.
	 */
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key) {
		return new UserServicePreferenceURI(zaid, zuid, app_id, preference_key);
	}
	
	public static UserServicePreferenceURI getUserServicePreferenceURI(Object zaid, Object zuid, Object app_id) {
		return new UserServicePreferenceURI(zaid, zuid, app_id);
	}
	
	/**
	 * Same shape as the other URI types, typed to
	 * AccountsProto.Account.User.UserServiceDetails.UserServicePreference.
	 */
	public static class UserServicePreferenceURI extends URI
	{
		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id, Object preference_key)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference", preference_key ));
		}

		UserServicePreferenceURI(Object zaid, Object zuid, Object app_id)
		{
			super("accounts", combine('/', "Account", zaid, "User", zuid, "UserServiceDetails", app_id, "UserServicePreference" ));
		}

		/**
		 * Copies the resource name, query string and representation but not the auth header.
		 */
		UserServicePreferenceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserServicePreferenceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserServiceDetails.UserServicePreference[])super.previous();
		}
		
		public UserServicePreferenceURI POST( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException
		{
			URI u = super.POST(m);
			return new UserServicePreferenceURI(u).setAuthHeader(getAuthHeader());
		}

		public UserServicePreferenceURI PUT( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new UserServicePreferenceURI( u ).setAuthHeader( getAuthHeader() );
		}

		public UserServicePreferenceURI POSTONPUT( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new UserServicePreferenceURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		/**
		 * Returns the entity rather than a URI, so no auth header is reattached.
		 */
		public AccountsProto.Account.User.UserServiceDetails.UserServicePreference POSTnGET( AccountsProto.Account.User.UserServiceDetails.UserServicePreference m ) throws ResourceException {
			return ( AccountsProto.Account.User.UserServiceDetails.UserServicePreference )super.POSTnGET( m );
		}

		@Override
		public UserServicePreferenceURI setQueryString(String queryStr)
		{
			return setQueryString(new UserServicePreferenceURIQueryString(this, queryStr));
		}

		@Override
		public UserServicePreferenceURI setQueryString(QueryString qs)
		{
			// Reduces the argument to text, then builds a typed query string bound to this URI.
			return setQueryString(qs.toString());
		}

		public UserServicePreferenceURI setQueryString(UserServicePreferenceURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserServicePreferenceURIQueryString getQueryString() {
			if (!hasQueryString())
			{
				setQueryString(new UserServicePreferenceURIQueryString(this));
			}
			return (UserServicePreferenceURIQueryString) super.getQueryString();
		}

		public UserServicePreferenceURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserServicePreferenceURI(u);
		}
	
		public class UserServicePreferenceURIQueryString extends QueryString {

			UserServicePreferenceURI uri = null;

			public UserServicePreferenceURIQueryString(UserServicePreferenceURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public UserServicePreferenceURIQueryString(UserServicePreferenceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public UserServicePreferenceURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public UserServicePreferenceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserServicePreferenceURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * captchaDigest picks one captcha under the account. getCaptchaURI(zaid) stops at "Captcha".
	 */
	public static CaptchaURI getCaptchaURI(Object zaid, Object captchaDigest) {
		return new CaptchaURI(zaid, captchaDigest);
	}
	
	public static CaptchaURI getCaptchaURI(Object zaid) {
		return new CaptchaURI(zaid);
	}
	
	/**
	 * Same shape as the other URI types, typed to AccountsProto.Account.Captcha.
	 */
	public static class CaptchaURI extends URI
	{
		CaptchaURI(Object zaid, Object captchaDigest)
		{
			super("accounts", combine('/', "Account", zaid, "Captcha", captchaDigest ));
		}

		CaptchaURI(Object zaid)
		{
			super("accounts", combine('/', "Account", zaid, "Captcha" ));
		}

		/**
		 * The auth header is not copied, and the write methods reattach it.
		 */
		CaptchaURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public CaptchaURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.Captcha GET() throws ResourceException
		{
			return (AccountsProto.Account.Captcha) super.GET();
		}

		@Override
		public AccountsProto.Account.Captcha[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Captcha[] next() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])super.next();
		}

		@Override
		public AccountsProto.Account.Captcha[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Captcha[])super.previous();
		}
		
		public CaptchaURI POST( AccountsProto.Account.Captcha m ) throws ResourceException
		{
			URI u = super.POST(m);
			return new CaptchaURI(u).setAuthHeader(getAuthHeader());
		}

		public CaptchaURI PUT( AccountsProto.Account.Captcha m ) throws ResourceException
		{
			URI u = super.PUT( m );
			return new CaptchaURI( u ).setAuthHeader( getAuthHeader() );
		}

		public CaptchaURI POSTONPUT( AccountsProto.Account.Captcha m ) throws ResourceException
		{
			URI u = super.POSTONPUT( m );
			return new CaptchaURI( u ).setAuthHeader( getAuthHeader() );
		}
		
		public AccountsProto.Account.Captcha POSTnGET( AccountsProto.Account.Captcha m ) throws ResourceException {
			return ( AccountsProto.Account.Captcha )super.POSTnGET( m );
		}

		@Override
		public CaptchaURI setQueryString(String queryStr)
		{
			// Every query string stored here is a CaptchaURIQueryString, which keeps the cast in
			// getQueryString valid.
			return setQueryString(new CaptchaURIQueryString(this, queryStr));
		}

		@Override
		public CaptchaURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public CaptchaURI setQueryString(CaptchaURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public CaptchaURIQueryString getQueryString() {
			if (!hasQueryString())
			{
				setQueryString(new CaptchaURIQueryString(this));
			}
			return (CaptchaURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI has no auth header and needs setAuthHeader before use.
		 */
		public CaptchaURI getInstance(String selfUrl) {
			URI u = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new CaptchaURI(u);
		}
	
		public class CaptchaURIQueryString extends QueryString {

			CaptchaURI uri = null;

			public CaptchaURIQueryString(CaptchaURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public CaptchaURIQueryString(CaptchaURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public CaptchaURIQueryString setLimit(int start_index, int no_of_results)
			{
				super.setLimit(start_index, no_of_results);
				return this;
			}

			@Override
			public CaptchaURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public CaptchaURI build() {
				return uri.setQueryString(this);
			}

		}

	}

	/**
	 * Builds the URI from zaid and domain_name, in that order.
	 */
	public static MFAPolicyURI getMFAPolicyURI(Object zaid, Object domain_name) {
		return new MFAPolicyURI(zaid, domain_name);
	}
	
	private static MFAPolicyURI getMFAPolicyURI(int n) {
		return new MFAPolicyURI(n);
	}

}
