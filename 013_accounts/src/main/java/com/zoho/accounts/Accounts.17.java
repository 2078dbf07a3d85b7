package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed entry points for individual resource paths under the "accounts" service. Each nested URI
 * class only narrows the types returned by its base class's calls, so the request behaviour itself
 * lives in URI.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Resource path for a user's verification codes. The constructors are package-private, so code
	 * outside this package has to obtain instances some other way.
	 */
	public static class UserVerificationCodeURI extends URI {

		/**
		 * Segments alternate type name and id. For example, zaid 1, zuid 2 and vcid 3 give
		 * Account/1/User/2/UserVerificationCode/3. Any argument order other than zaid, zuid, vcid
		 * builds a different path.
		 */
		UserVerificationCodeURI (Object zaid, Object zuid, Object vcid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserVerificationCode", vcid}));
		}
		
		/**
		 * Without vcid the path ends at the type name, so it names the whole set of codes rather
		 * than one code.
		 */
		UserVerificationCodeURI (Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserVerificationCode"}));
		}

		/**
		 * Covariant return, so chained calls such as setAuthHeader(h).GET() keep the typed result.
		 */
		@Override
		public UserVerificationCodeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Rebuilds a typed URI from the unique name, query string and representation of another
		 * URI. The auth header is not copied, which is why POST, PUT and POSTONPUT set it
		 * afterwards. The query string goes through the QueryString overload, so it is re-read and
		 * bound to this instance.
		 */
		UserVerificationCodeURI(URI resourcePath){
			super("accounts", resourcePath.getUniqueResourceName());
			setQueryString((QueryString) resourcePath.getQueryString());
			setRepresentation(resourcePath.getRepresentation());
		}

		/**
		 * The cast throws ClassCastException if the response is not this message type.
		 */
		public AccountsProto.Account.User.UserVerificationCode GET() throws ResourceException {
			return (AccountsProto.Account.User.UserVerificationCode) super.GET();
		}

		public AccountsProto.Account.User.UserVerificationCode[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserVerificationCode[]) super.GETS();
		}

		public AccountsProto.Account.User.UserVerificationCode[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserVerificationCode[]) super.next();
		}

		public AccountsProto.Account.User.UserVerificationCode[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserVerificationCode[]) super.previous();
		}

		/**
		 * The URI that super.POST returns is rewrapped as this type and given the caller's auth
		 * header. Without that, follow-up calls on the result would carry no auth header.
		 */
		public UserVerificationCodeURI POST(AccountsProto.Account.User.UserVerificationCode userverificationcode) throws ResourceException {
			URI resObj =  super.POST(userverificationcode);
			return (new UserVerificationCodeURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public UserVerificationCodeURI PUT(AccountsProto.Account.User.UserVerificationCode userverificationcode) throws ResourceException {
			URI resObj =  super.PUT(userverificationcode);
			return (new UserVerificationCodeURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public UserVerificationCodeURI POSTONPUT(AccountsProto.Account.User.UserVerificationCode userverificationcode) throws ResourceException {
			URI resObj =  super.POSTONPUT(userverificationcode);
			return (new UserVerificationCodeURI(resObj)).setAuthHeader(getAuthHeader());
		}

		/**
		 * Returns the stored entity itself rather than a URI, so no auth header needs to be
		 * carried over.
		 */
		public AccountsProto.Account.User.UserVerificationCode POSTnGET(AccountsProto.Account.User.UserVerificationCode userverificationcode) throws ResourceException {
			return (AccountsProto.Account.User.UserVerificationCode) super.POSTnGET(userverificationcode);
		}

		/**
		 * Parses the text into a query string bound to this URI, so build() on it returns this
		 * same instance.
		 */
		public UserVerificationCodeURI setQueryString(String queryString) {
			return (UserVerificationCodeURI) setQueryString(new UserVerificationCodeURIQueryString(this, queryString));
		}
		
		/**
		 * Any QueryString is flattened to text and rebuilt. A query string taken from another URI
		 * therefore never stays tied to that URI.
		 */
		public UserVerificationCodeURI setQueryString(QueryString queryString) {
			return (UserVerificationCodeURI) setQueryString(queryString.toString());
		}

		public UserVerificationCodeURI setQueryString(final UserVerificationCodeURIQueryString queryString) {
			super.setQueryString(queryString);
			return this;
		}
		
		/**
		 * Creates an empty query string on first access so that
		 * getQueryString().setLimit(...).build() works on a fresh URI. The cast holds because each
		 * setter shown here stores the typed class.
		 */
		@Override
		public UserVerificationCodeURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new UserVerificationCodeURIQueryString(this));
			}
			return (UserVerificationCodeURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI has no auth header set, so set one before making requests with it.
		 */
		public UserVerificationCodeURI getInstance(String uniqueName) {
			URI resObj = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uniqueName);
			return(new UserVerificationCodeURI(resObj));
		}

		/**
		 * Inner class, so each query string belongs to one enclosing URI. The uri field keeps that
		 * URI so build() can hand it back.
		 */
		public class UserVerificationCodeURIQueryString extends QueryString {

			UserVerificationCodeURI uri = null;
			
			public UserVerificationCodeURIQueryString(UserVerificationCodeURI resourcePath) {
				super(resourcePath);
				uri = resourcePath;
			}

			public UserVerificationCodeURIQueryString(UserVerificationCodeURI resourcePath, String queryString) {
				super(resourcePath, queryString);
				uri = resourcePath;
			}

			/**
			 * Returns this so that limit, criteria and build() can be chained.
			 */
			public UserVerificationCodeURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
			
			public UserVerificationCodeURIQueryString setCriteria(Criteria crit) {
				super.setCriteria(crit);
				return this;
			}

			/**
			 * Attaches this query string to the URI it was created for, replacing any earlier one,
			 * and returns that URI.
			 */
			public UserVerificationCodeURI build() {
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * Public factory. The constructors are package-private, so callers outside this package go
	 * through here.
	 */
	public static OrgContactDetailsURI getOrgContactDetailsURI(Object zaid, Object contact_id, Object contact) {
		return new OrgContactDetailsURI(zaid, contact_id, contact);
	}

	public static OrgContactDetailsURI getOrgContactDetailsURI(Object zaid, Object contact_id) {
		return new OrgContactDetailsURI(zaid, contact_id);
	}

	/**
	 * Resource path for the details of one org contact. It behaves exactly like
	 * UserVerificationCodeURI, with OrgContactDetails as the element type.
	 */
	public static class OrgContactDetailsURI extends URI {

		/**
		 * For example, zaid 1, contact_id 5 and contact 9 give
		 * Account/1/OrgContact/5/OrgContactDetails/9.
		 */
		OrgContactDetailsURI (Object zaid, Object contact_id, Object contact) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "OrgContact", contact_id, "OrgContactDetails", contact}));
		}
		
		OrgContactDetailsURI (Object zaid, Object contact_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "OrgContact", contact_id, "OrgContactDetails"}));
		}

		@Override
		public OrgContactDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Copies the name, query string and representation but not the auth header. POST, PUT and
		 * POSTONPUT set the auth header themselves.
		 */
		OrgContactDetailsURI(URI resourcePath){
			super("accounts", resourcePath.getUniqueResourceName());
			setQueryString((QueryString) resourcePath.getQueryString());
			setRepresentation(resourcePath.getRepresentation());
		}

		public AccountsProto.Account.OrgContact.OrgContactDetails GET() throws ResourceException {
			return (AccountsProto.Account.OrgContact.OrgContactDetails) super.GET();
		}

		public AccountsProto.Account.OrgContact.OrgContactDetails[] GETS() throws ResourceException {
			return (AccountsProto.Account.OrgContact.OrgContactDetails[]) super.GETS();
		}

		public AccountsProto.Account.OrgContact.OrgContactDetails[] next() throws ResourceException {
			return (AccountsProto.Account.OrgContact.OrgContactDetails[]) super.next();
		}

		public AccountsProto.Account.OrgContact.OrgContactDetails[] previous() throws ResourceException {
			return (AccountsProto.Account.OrgContact.OrgContactDetails[]) super.previous();
		}

		/**
		 * The result is rewrapped and given this URI's auth header so it can be used for further
		 * requests right away.
		 */
		public OrgContactDetailsURI POST(AccountsProto.Account.OrgContact.OrgContactDetails orgcontactdetails) throws ResourceException {
			URI resObj =  super.POST(orgcontactdetails);
			return (new OrgContactDetailsURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public OrgContactDetailsURI PUT(AccountsProto.Account.OrgContact.OrgContactDetails orgcontactdetails) throws ResourceException {
			URI resObj =  super.PUT(orgcontactdetails);
			return (new OrgContactDetailsURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public OrgContactDetailsURI POSTONPUT(AccountsProto.Account.OrgContact.OrgContactDetails orgcontactdetails) throws ResourceException {
			URI resObj =  super.POSTONPUT(orgcontactdetails);
			return (new OrgContactDetailsURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.OrgContact.OrgContactDetails POSTnGET(AccountsProto.Account.OrgContact.OrgContactDetails orgcontactdetails) throws ResourceException {
			return (AccountsProto.Account.OrgContact.OrgContactDetails) super.POSTnGET(orgcontactdetails);
		}

		public OrgContactDetailsURI setQueryString(String queryString) {
			return (OrgContactDetailsURI) setQueryString(new OrgContactDetailsURIQueryString(this, queryString));
		}
		
		public OrgContactDetailsURI setQueryString(QueryString queryString) {
			return (OrgContactDetailsURI) setQueryString(queryString.toString());
		}

		public OrgContactDetailsURI setQueryString(final OrgContactDetailsURIQueryString queryString) {
			super.setQueryString(queryString);
			return this;
		}
		
		/**
		 * Lazily creates an empty typed query string. The cast relies on the setters always
		 * storing OrgContactDetailsURIQueryString.
		 */
		@Override
		public OrgContactDetailsURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OrgContactDetailsURIQueryString(this));
			}
			return (OrgContactDetailsURIQueryString) super.getQueryString();
		}

		public OrgContactDetailsURI getInstance(String uniqueName) {
			URI resObj = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uniqueName);
			return(new OrgContactDetailsURI(resObj));
		}

		public class OrgContactDetailsURIQueryString extends QueryString {

			OrgContactDetailsURI uri = null;
			
			public OrgContactDetailsURIQueryString(OrgContactDetailsURI resourcePath) {
				super(resourcePath);
				uri = resourcePath;
			}

			public OrgContactDetailsURIQueryString(OrgContactDetailsURI resourcePath, String queryString) {
				super(resourcePath, queryString);
				uri = resourcePath;
			}

			public OrgContactDetailsURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
			
			public OrgContactDetailsURIQueryString setCriteria(Criteria crit) {
				super.setCriteria(crit);
				return this;
			}

			public OrgContactDetailsURI build() {
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * Public factory. Arguments run in path order: account, then user, then geolocation.
	 */
	public static GeoLocationURI getGeoLocationURI(Object zaid, Object zuid, Object geolocation_id) {
		return new GeoLocationURI(zaid, zuid, geolocation_id);
	}

	public static GeoLocationURI getGeoLocationURI(Object zaid, Object zuid) {
		return new GeoLocationURI(zaid, zuid);
	}

	/**
	 * Resource path for a user's geolocations. It follows the same pattern as the other URI
	 * classes, with GeoLocation as the element type.
	 */
	public static class GeoLocationURI extends URI {

		/**
		 * For example, zaid 1, zuid 2 and geolocation_id 7 give Account/1/User/2/GeoLocation/7.
		 */
		GeoLocationURI (Object zaid, Object zuid, Object geolocation_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "GeoLocation", geolocation_id}));
		}
		
		GeoLocationURI (Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "GeoLocation"}));
		}

		@Override
		public GeoLocationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * The auth header is not copied here. Callers that need it set it on the result, as POST,
		 * PUT and POSTONPUT do.
		 */
		GeoLocationURI(URI resourcePath){
			super("accounts", resourcePath.getUniqueResourceName());
			setQueryString((QueryString) resourcePath.getQueryString());
			setRepresentation(resourcePath.getRepresentation());
		}

		public AccountsProto.Account.User.GeoLocation GET() throws ResourceException {
			return (AccountsProto.Account.User.GeoLocation) super.GET();
		}

		public AccountsProto.Account.User.GeoLocation[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.GeoLocation[]) super.GETS();
		}

		public AccountsProto.Account.User.GeoLocation[] next() throws ResourceException {
			return (AccountsProto.Account.User.GeoLocation[]) super.next();
		}

		public AccountsProto.Account.User.GeoLocation[] previous() throws ResourceException {
			return (AccountsProto.Account.User.GeoLocation[]) super.previous();
		}

		/**
		 * Rewraps the result and copies the auth header, so chained calls on the returned URI stay
		 * authorised.
		 */
		public GeoLocationURI POST(AccountsProto.Account.User.GeoLocation geolocation) throws ResourceException {
			URI resObj =  super.POST(geolocation);
			return (new GeoLocationURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public GeoLocationURI PUT(AccountsProto.Account.User.GeoLocation geolocation) throws ResourceException {
			URI resObj =  super.PUT(geolocation);
			return (new GeoLocationURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public GeoLocationURI POSTONPUT(AccountsProto.Account.User.GeoLocation geolocation) throws ResourceException {
			URI resObj =  super.POSTONPUT(geolocation);
			return (new GeoLocationURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.GeoLocation POSTnGET(AccountsProto.Account.User.GeoLocation geolocation) throws ResourceException {
			return (AccountsProto.Account.User.GeoLocation) super.POSTnGET(geolocation);
		}

		public GeoLocationURI setQueryString(String queryString) {
			return (GeoLocationURI) setQueryString(new GeoLocationURIQueryString(this, queryString));
		}
		
		public GeoLocationURI setQueryString(QueryString queryString) {
			return (GeoLocationURI) setQueryString(queryString.toString());
		}

		public GeoLocationURI setQueryString(final GeoLocationURIQueryString queryString) {
			super.setQueryString(queryString);
			return this;
		}
		
		/**
		 * The first call stores an empty GeoLocationURIQueryString. Later calls return whatever
		 * query string is set at that point.
		 */
		@Override
		public GeoLocationURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new GeoLocationURIQueryString(this));
			}
			return (GeoLocationURIQueryString) super.getQueryString();
		}

		public GeoLocationURI getInstance(String uniqueName) {
			URI resObj = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uniqueName);
			return(new GeoLocationURI(resObj));
		}

		public class GeoLocationURIQueryString extends QueryString {

			GeoLocationURI uri = null;
			
			public GeoLocationURIQueryString(GeoLocationURI resourcePath) {
				super(resourcePath);
				uri = resourcePath;
			}

			public GeoLocationURIQueryString(GeoLocationURI resourcePath, String queryString) {
				super(resourcePath, queryString);
				uri = resourcePath;
			}

			public GeoLocationURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
			
			public GeoLocationURIQueryString setCriteria(Criteria crit) {
				super.setCriteria(crit);
				return this;
			}

			public GeoLocationURI build() {
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * Public factory. There are four path ids, in the order account, app account, sub-service
	 * type, then config name.
	 */
	public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type, Object config_name) {
		return new AppAccountConfigurationURI(zaid, zaaid, sub_service_type, config_name);
	}

	public static AppAccountConfigurationURI getAppAccountConfigurationURI(Object zaid, Object zaaid, Object sub_service_type) {
		return new AppAccountConfigurationURI(zaid, zaaid, sub_service_type);
	}

	/**
	 * Resource path that is four levels deep: Account, AppAccount, AppAccountService,
	 * AppAccountConfiguration. Otherwise it follows the same pattern as the other URI classes.
	 */
	public static class AppAccountConfigurationURI extends URI {

		/**
		 * For example, zaid 1, zaaid 4, sub_service_type 2 and config_name 3 give
		 * Account/1/AppAccount/4/AppAccountService/2/AppAccountConfiguration/3.
		 */
		AppAccountConfigurationURI (Object zaid, Object zaaid, Object sub_service_type, Object config_name) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountConfiguration", config_name}));
		}
		
		/**
		 * Without config_name the path ends at AppAccountConfiguration, so it names every
		 * configuration of that sub-service type.
		 */
		AppAccountConfigurationURI (Object zaid, Object zaaid, Object sub_service_type) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountConfiguration"}));
		}

		@Override
		public AppAccountConfigurationURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * The name, query string and representation are carried over, but the auth header is not.
		 */
		AppAccountConfigurationURI(URI resourcePath){
			super("accounts", resourcePath.getUniqueResourceName());
			setQueryString((QueryString) resourcePath.getQueryString());
			setRepresentation(resourcePath.getRepresentation());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration GET() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) super.GET();
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] GETS() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.GETS();
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] next() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.next();
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] previous() throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) super.previous();
		}

		/**
		 * Rewraps the result as this type and gives it the caller's auth header.
		 */
		public AppAccountConfigurationURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appaccountconfiguration) throws ResourceException {
			URI resObj =  super.POST(appaccountconfiguration);
			return (new AppAccountConfigurationURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public AppAccountConfigurationURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appaccountconfiguration) throws ResourceException {
			URI resObj =  super.PUT(appaccountconfiguration);
			return (new AppAccountConfigurationURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public AppAccountConfigurationURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appaccountconfiguration) throws ResourceException {
			URI resObj =  super.POSTONPUT(appaccountconfiguration);
			return (new AppAccountConfigurationURI(resObj)).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appaccountconfiguration) throws ResourceException {
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) super.POSTnGET(appaccountconfiguration);
		}

		public AppAccountConfigurationURI setQueryString(String queryString) {
			return (AppAccountConfigurationURI) setQueryString(new AppAccountConfigurationURIQueryString(this, queryString));
		}
		
		public AppAccountConfigurationURI setQueryString(QueryString queryString) {
			return (AppAccountConfigurationURI) setQueryString(queryString.toString());
		}

		public AppAccountConfigurationURI setQueryString(final AppAccountConfigurationURIQueryString queryString) {
			super.setQueryString(queryString);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string. The cast depends on the setters only ever storing
		 * AppAccountConfigurationURIQueryString.
		 */
		@Override
		public AppAccountConfigurationURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new AppAccountConfigurationURIQueryString(this));
			}
			return (AppAccountConfigurationURIQueryString) super.getQueryString();
		}

		public AppAccountConfigurationURI getInstance(String uniqueName) {
			URI resObj = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), uniqueName);
			return(new AppAccountConfigurationURI(resObj));
		}

		public class AppAccountConfigurationURIQueryString extends QueryString {

			AppAccountConfigurationURI uri = null;
			
			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI resourcePath) {
				super(resourcePath);
				uri = resourcePath;
			}

			public AppAccountConfigurationURIQueryString(AppAccountConfigurationURI resourcePath, String queryString) {
				super(resourcePath, queryString);
				uri = resourcePath;
			}

			public AppAccountConfigurationURIQueryString setLimit(int startIndex, int count) {
				super.setLimit(startIndex, count);
				return this;
			}
			
			public AppAccountConfigurationURIQueryString setCriteria(Criteria crit) {
				super.setCriteria(crit);
				return this;
			}

			public AppAccountConfigurationURI build() {
				return uri.setQueryString(this);
			}
		}
	}


	public static AuthDomainPolicyURI getAuthDomainPolicyURI(Object zaid, Object domain_name, Object policy_key) {
		return new AuthDomainPolicyURI(zaid, domain_name, policy_key);
	}

	public static AuthDomainPolicyURI getAuthDomainPolicyURI(Object zaid, Object domain_name) {
		return new AuthDomainPolicyURI(zaid, domain_name);
	}

}
