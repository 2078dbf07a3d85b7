package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI classes, one per resource under the accounts service. Each wraps the generic URI calls
 * and casts results to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed handle to a user's UserMultiDCInfo records. Every method that returns a URI returns
	 * this subclass, so calls can be chained without casts.
	 */
	public static class UserMultiDCInfoURI extends URI{
		/**
		 * Path segments in order are Account, zaid, User, zuid, UserMultiDCInfo, multidc_zuid.
		 * Each id sits right after its resource name.
		 */
		UserMultiDCInfoURI(Object zaid, Object zuid, Object multidc_zuid){
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserMultiDCInfo", multidc_zuid}));
		}
		
		/**
		 * Leaves off the record id, so the path ends at the UserMultiDCInfo collection name.
		 */
		UserMultiDCInfoURI(Object zaid, Object zuid){
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserMultiDCInfo"}));
		}

		/**
		 * Rewraps a generic URI as this type. Only the resource name, query string and
		 * representation are taken over. The auth header is not, so anything built here must have
		 * it set again.
		 */
		UserMultiDCInfoURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			// The static type is QueryString, so this goes through the overload below. That
			// overload rebuilds the query as the typed subclass, so later casts in getQueryString
			// hold.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserMultiDCInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserMultiDCInfo GET() throws ResourceException {
			// The cast holds only when the base call yields a UserMultiDCInfo. Any other message
			// type throws ClassCastException here.
			return (AccountsProto.Account.User.UserMultiDCInfo) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserMultiDCInfo[] GETS() throws ResourceException {
			// Array casts check the array's own runtime type. An Object[] holding only
			// UserMultiDCInfo elements would still throw ClassCastException.
			return (AccountsProto.Account.User.UserMultiDCInfo[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserMultiDCInfo[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserMultiDCInfo[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserMultiDCInfo[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserMultiDCInfo[]) super.previous();
		}

		public UserMultiDCInfoURI POST(AccountsProto.Account.User.UserMultiDCInfo m) throws ResourceException{
			URI uri = super.POST(m);
			// The copy constructor drops the auth header, so this URI's header is put back on the
			// returned one. Without it, follow-up calls on the result would go out
			// unauthenticated.
			return new UserMultiDCInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserMultiDCInfoURI PUT(AccountsProto.Account.User.UserMultiDCInfo m) throws ResourceException{
			URI uri = super.PUT(m);
			return new UserMultiDCInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserMultiDCInfoURI POSTONPUT(AccountsProto.Account.User.UserMultiDCInfo m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new UserMultiDCInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserMultiDCInfo POSTnGET(AccountsProto.Account.User.UserMultiDCInfo m) throws ResourceException{
			// Unlike POST, this returns the message itself rather than a URI to it.
			return (AccountsProto.Account.User.UserMultiDCInfo) super.POSTnGET(m);
		}
		
		public UserMultiDCInfoURI setQueryString(String queryStr) {
			return this.setQueryString(new UserMultiDCInfoURIQueryString(this, queryStr));
		}

		@Override
		public UserMultiDCInfoURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public UserMultiDCInfoURI setQueryString(UserMultiDCInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public UserMultiDCInfoURIQueryString getQueryString() {
			// The query string is created on first use, so callers always get a typed instance and
			// can chain setters on it.
			if( !hasQueryString() )
				this.setQueryString(new UserMultiDCInfoURIQueryString(this));
			return (UserMultiDCInfoURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI has no auth header, because the copy constructor does not copy it.
		 */
		public UserMultiDCInfoURI getInstance( String selfUrl ){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserMultiDCInfoURI(uri);
		}

		/**
		 * This is an inner class, so it needs an enclosing UserMultiDCInfoURI instance. Its
		 * setters return this type so a chain can end in build(). build() stores the query string
		 * on its URI and returns that URI.
		 */
		public class UserMultiDCInfoURIQueryString extends QueryString {
			UserMultiDCInfoURI uri = null;
			
			public UserMultiDCInfoURIQueryString(UserMultiDCInfoURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public UserMultiDCInfoURIQueryString(UserMultiDCInfoURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public UserMultiDCInfoURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public UserMultiDCInfoURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public UserMultiDCInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * With template_name the path ends at one template; without it, at the Template collection
	 * name.
	 */
	public static TemplateURI getTemplateURI(Object zaid, Object zaaid, Object template_name){
		return new TemplateURI(zaid, zaaid, template_name);
	}
	
	public static TemplateURI getTemplateURI(Object zaid, Object zaaid){
		return new TemplateURI(zaid, zaaid);
	}
	
	/**
	 * Follows the same pattern as UserMultiDCInfoURI, for templates under an AppAccount.
	 */
	public static class TemplateURI extends URI{
		TemplateURI(Object zaid, Object zaaid, Object template_name){
			// Path segments in order are Account, zaid, AppAccount, zaaid, Template,
			// template_name.
			super("accounts", combine('/',new Object[]{"Account", zaid, "AppAccount", zaaid, "Template", template_name}));
		}
		
		TemplateURI(Object zaid, Object zaaid){
			super("accounts", combine('/',new Object[]{"Account", zaid, "AppAccount", zaaid, "Template"}));
		}

		/**
		 * Only the resource name, query string and representation are taken over, not the auth
		 * header.
		 */
		TemplateURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public TemplateURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Template GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Template) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Template[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Template[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Template[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.AppAccount.Template[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.Template[]) super.previous();
		}

		public TemplateURI POST(AccountsProto.Account.AppAccount.Template m) throws ResourceException{
			URI uri = super.POST(m);
			// Restores the auth header that the copy constructor drops.
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public TemplateURI PUT(AccountsProto.Account.AppAccount.Template m) throws ResourceException{
			URI uri = super.PUT(m);
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public TemplateURI POSTONPUT(AccountsProto.Account.AppAccount.Template m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new TemplateURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.AppAccount.Template POSTnGET(AccountsProto.Account.AppAccount.Template m) throws ResourceException{
			return (AccountsProto.Account.AppAccount.Template) super.POSTnGET(m);
		}
		
		public TemplateURI setQueryString(String queryStr) {
			return this.setQueryString(new TemplateURIQueryString(this, queryStr));
		}

		@Override
		public TemplateURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public TemplateURI setQueryString(TemplateURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public TemplateURIQueryString getQueryString() {
			if( !hasQueryString() )
				this.setQueryString(new TemplateURIQueryString(this));
			return (TemplateURIQueryString) super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public TemplateURI getInstance( String selfUrl ){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new TemplateURI(uri);
		}

		public class TemplateURIQueryString extends QueryString {
			TemplateURI uri = null;
			
			public TemplateURIQueryString(TemplateURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public TemplateURIQueryString(TemplateURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public TemplateURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public TemplateURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public TemplateURI build() {
				return uri.setQueryString(this);
			}
		}
	}
	
	public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid, Object zuid, Object app_client_zid){
		return new UserOAuthAppsURI(zaid, zuid, app_client_zid);
	}
	
	public static UserOAuthAppsURI getUserOAuthAppsURI(Object zaid, Object zuid){
		return new UserOAuthAppsURI(zaid, zuid);
	}
	
	/**
	 * Follows the same pattern, for a user's UserOAuthApps records.
	 */
	public static class UserOAuthAppsURI extends URI{
		UserOAuthAppsURI(Object zaid, Object zuid, Object app_client_zid){
			// Path segments in order are Account, zaid, User, zuid, UserOAuthApps, app_client_zid.
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserOAuthApps", app_client_zid}));
		}
		
		UserOAuthAppsURI(Object zaid, Object zuid){
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserOAuthApps"}));
		}

		UserOAuthAppsURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserOAuthAppsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps GET() throws ResourceException {
			return (AccountsProto.Account.User.UserOAuthApps) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserOAuthApps[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserOAuthApps[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserOAuthApps[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserOAuthApps[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserOAuthApps[]) super.previous();
		}

		public UserOAuthAppsURI POST(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException{
			URI uri = super.POST(m);
			// Restores the auth header that the copy constructor drops.
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserOAuthAppsURI PUT(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException{
			URI uri = super.PUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserOAuthAppsURI POSTONPUT(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new UserOAuthAppsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserOAuthApps POSTnGET(AccountsProto.Account.User.UserOAuthApps m) throws ResourceException{
			return (AccountsProto.Account.User.UserOAuthApps) super.POSTnGET(m);
		}
		
		public UserOAuthAppsURI setQueryString(String queryStr) {
			return this.setQueryString(new UserOAuthAppsURIQueryString(this, queryStr));
		}

		@Override
		public UserOAuthAppsURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public UserOAuthAppsURI setQueryString(UserOAuthAppsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public UserOAuthAppsURIQueryString getQueryString() {
			if( !hasQueryString() )
				this.setQueryString(new UserOAuthAppsURIQueryString(this));
			return (UserOAuthAppsURIQueryString) super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public UserOAuthAppsURI getInstance( String selfUrl ){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserOAuthAppsURI(uri);
		}

		public class UserOAuthAppsURIQueryString extends QueryString {
			UserOAuthAppsURI uri = null;
			
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public UserOAuthAppsURIQueryString(UserOAuthAppsURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public UserOAuthAppsURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public UserOAuthAppsURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public UserOAuthAppsURI build() {
				return uri.setQueryString(this);
			}
		}
	}
	
	public static UserLocationURI getUserLocationURI(Object zaid, Object zuid){
		return new UserLocationURI(zaid, zuid);
	}
	
	/**
	 * With only zaid, the path has no user id segment.
	 */
	public static UserLocationURI getUserLocationURI(Object zaid){
		return new UserLocationURI(zaid);
	}
	
	/**
	 * Follows the same pattern, for UserLocation. The longest path form already ends at the
	 * UserLocation name, with no id after it.
	 */
	public static class UserLocationURI extends URI{
		UserLocationURI(Object zaid, Object zuid){
			// Path segments in order are Account, zaid, User, zuid, UserLocation.
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "UserLocation"}));
		}
		
		UserLocationURI(Object zaid){
			// Path segments in order are Account, zaid, User, UserLocation, with "User" followed
			// directly by the resource name.
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", "UserLocation"}));
		}

		UserLocationURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserLocationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserLocation GET() throws ResourceException {
			return (AccountsProto.Account.User.UserLocation) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserLocation[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserLocation[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserLocation[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserLocation[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.UserLocation[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserLocation[]) super.previous();
		}

		public UserLocationURI POST(AccountsProto.Account.User.UserLocation m) throws ResourceException{
			URI uri = super.POST(m);
			// Restores the auth header that the copy constructor drops.
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserLocationURI PUT(AccountsProto.Account.User.UserLocation m) throws ResourceException{
			URI uri = super.PUT(m);
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public UserLocationURI POSTONPUT(AccountsProto.Account.User.UserLocation m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new UserLocationURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.UserLocation POSTnGET(AccountsProto.Account.User.UserLocation m) throws ResourceException{
			return (AccountsProto.Account.User.UserLocation) super.POSTnGET(m);
		}
		
		public UserLocationURI setQueryString(String queryStr) {
			return this.setQueryString(new UserLocationURIQueryString(this, queryStr));
		}

		@Override
		public UserLocationURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public UserLocationURI setQueryString(UserLocationURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public UserLocationURIQueryString getQueryString() {
			if( !hasQueryString() )
				this.setQueryString(new UserLocationURIQueryString(this));
			return (UserLocationURIQueryString) super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public UserLocationURI getInstance( String selfUrl ){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new UserLocationURI(uri);
		}

		public class UserLocationURIQueryString extends QueryString {
			UserLocationURI uri = null;
			
			public UserLocationURIQueryString(UserLocationURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public UserLocationURIQueryString(UserLocationURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public UserLocationURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public UserLocationURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public UserLocationURI build() {
				return uri.setQueryString(this);
			}
		}
	}
	
	public static OneAuthPreferenceURI getOneAuthPreferenceURI(Object zaid, Object zuid){
		return new OneAuthPreferenceURI(zaid, zuid);
	}
	
	/**
	 * The int is only passed on to the matching private constructor, which ignores its value.
	 */
	private static OneAuthPreferenceURI getOneAuthPreferenceURI(int dummy){
		return new OneAuthPreferenceURI(dummy);
	}
	
	/**
	 * Follows the same pattern, for a user's OneAuthPreference. Its path always ends at the
	 * OneAuthPreference name.
	 */
	public static class OneAuthPreferenceURI extends URI{
		OneAuthPreferenceURI(Object zaid, Object zuid){
			super("accounts", combine('/',new Object[]{"Account", zaid, "User", zuid, "OneAuthPreference"}));
		}
		
		/**
		 * The int argument is ignored; it only selects this overload. The resource name handed to
		 * URI is null.
		 */
		private OneAuthPreferenceURI(int dummy){
			super("accounts", null);
		}

		/**
		 * Only the resource name, query string and representation are taken over, not the auth
		 * header.
		 */
		OneAuthPreferenceURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OneAuthPreferenceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.OneAuthPreference GET() throws ResourceException {
			return (AccountsProto.Account.User.OneAuthPreference) super.GET();
		}

		@Override
		public AccountsProto.Account.User.OneAuthPreference[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.OneAuthPreference[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OneAuthPreference[] next() throws ResourceException {
			return (AccountsProto.Account.User.OneAuthPreference[]) super.next();
		}
		
		@Override
		public AccountsProto.Account.User.OneAuthPreference[] previous() throws ResourceException {
			return (AccountsProto.Account.User.OneAuthPreference[]) super.previous();
		}

		public OneAuthPreferenceURI POST(AccountsProto.Account.User.OneAuthPreference m) throws ResourceException{
			URI uri = super.POST(m);
			// Restores the auth header that the copy constructor drops.
			return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OneAuthPreferenceURI PUT(AccountsProto.Account.User.OneAuthPreference m) throws ResourceException{
			URI uri = super.PUT(m);
			return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OneAuthPreferenceURI POSTONPUT(AccountsProto.Account.User.OneAuthPreference m) throws ResourceException{
			URI uri = super.POSTONPUT(m);
			return new OneAuthPreferenceURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public AccountsProto.Account.User.OneAuthPreference POSTnGET(AccountsProto.Account.User.OneAuthPreference m) throws ResourceException{
			return (AccountsProto.Account.User.OneAuthPreference) super.POSTnGET(m);
		}
		
		public OneAuthPreferenceURI setQueryString(String queryStr) {
			return this.setQueryString(new OneAuthPreferenceURIQueryString(this, queryStr));
		}

		@Override
		public OneAuthPreferenceURI setQueryString(QueryString qs) {
			return this.setQueryString(qs.toString());
		}
		
		public OneAuthPreferenceURI setQueryString(OneAuthPreferenceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		public OneAuthPreferenceURIQueryString getQueryString() {
			if( !hasQueryString() )
				this.setQueryString(new OneAuthPreferenceURIQueryString(this));
			return (OneAuthPreferenceURIQueryString) super.getQueryString();
		}

		/**
		 * The result carries no auth header.
		 */
		public OneAuthPreferenceURI getInstance( String selfUrl ){
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OneAuthPreferenceURI(uri);
		}

		public class OneAuthPreferenceURIQueryString extends QueryString {
			OneAuthPreferenceURI uri = null;
			
			public OneAuthPreferenceURIQueryString(OneAuthPreferenceURI uri){
				super(uri);
				this.uri = uri;
			}
			
			public OneAuthPreferenceURIQueryString(OneAuthPreferenceURI uri, String queryStr){
				super(uri, queryStr);
				this.uri = uri;
			}
			
			public OneAuthPreferenceURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			public OneAuthPreferenceURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}
			
			public OneAuthPreferenceURI build() {
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * The email id is the key for one entry; the single-argument overload below leaves it off.
	 */
	public static InvitationURI getInvitationURI(Object zaid, Object email_id){
		return new InvitationURI(zaid, email_id);
	}
	
	public static InvitationURI getInvitationURI(Object zaid){
		return new InvitationURI(zaid);
	}

}
