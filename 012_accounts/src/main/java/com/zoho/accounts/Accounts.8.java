package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * The path segments in order are Account, zaid, User, zuid, UserCustomField.
	 */
	public static UserCustomFieldURI getUserCustomFieldURI(Object zaid, Object zuid)
	{
		return new UserCustomFieldURI(zaid, zuid);
	}
	public static UserCustomFieldURI getUserCustomFieldURI(Object zaid)
	{
		return new UserCustomFieldURI(zaid);
	}

	/**
	 * Typed handle on UserCustomField resources of an account user. The constructors are
	 * package-private, so callers go through getUserCustomFieldURI.
	 */
	public static class UserCustomFieldURI extends URI
	{
		UserCustomFieldURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserCustomField"}));
		}

		UserCustomFieldURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", "UserCustomField"}));
		}

		UserCustomFieldURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which parses the string form again into
			// this class's typed query string.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public UserCustomFieldURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.User.UserCustomField GET() throws ResourceException
		{
			// A ClassCastException here means the response was not a UserCustomField message.
			return (AccountsProto.Account.User.UserCustomField) super.GET();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) (AccountsProto.Account.User.UserCustomField[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) (AccountsProto.Account.User.UserCustomField[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.UserCustomField[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserCustomField[]) (AccountsProto.Account.User.UserCustomField[]) super.previous();
		}

		public UserCustomFieldURI POST(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
				URI uri = super.POST(m);
				// The new URI takes only the resource name, query string and representation of the
				// returned URI. The auth header is copied onto it so later calls on the result
				// send the same header.
				return (new UserCustomFieldURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public UserCustomFieldURI PUT(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new UserCustomFieldURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public UserCustomFieldURI POSTONPUT(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new UserCustomFieldURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.UserCustomField POSTnGET(AccountsProto.Account.User.UserCustomField m) throws ResourceException
		{
			// Unlike POST, this returns the resource message itself rather than a URI to it.
			return (AccountsProto.Account.User.UserCustomField) super.POSTnGET(m);
		}

		@Override
		public UserCustomFieldURI setQueryString(String queryStr)
		{
			return setQueryString(new UserCustomFieldURIQueryString(this, queryStr));
		}

		@Override
		public UserCustomFieldURI setQueryString(QueryString qs)
		{
			// Any QueryString that is not already the typed subclass is turned into its string
			// form and parsed again, so the stored query string is always the typed subclass bound
			// to this URI. A null argument fails here with a NullPointerException.
			return setQueryString(qs.toString());
		}

		public UserCustomFieldURI setQueryString(UserCustomFieldURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public UserCustomFieldURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new UserCustomFieldURIQueryString(this));
			}
			// This cast holds because the setQueryString overloads in this class only pass the
			// typed subclass to the superclass. The first call creates an empty one, so callers
			// can chain setLimit or setCriteria without a null check.
			return (UserCustomFieldURIQueryString) super.getQueryString();
		}

		public UserCustomFieldURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// Unlike POST, PUT and POSTONPUT, this does not copy the auth header, so the returned
			// URI has none until setAuthHeader is called.
			return (new UserCustomFieldURI(uri));
		}

		public class UserCustomFieldURIQueryString extends QueryString
		{
			/**
			 * Both constructors set this field, and build() uses it rather than the enclosing
			 * instance.
			 */
			UserCustomFieldURI uri = null;

			public UserCustomFieldURIQueryString(UserCustomFieldURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public UserCustomFieldURIQueryString(UserCustomFieldURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public UserCustomFieldURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public UserCustomFieldURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public UserCustomFieldURI build()
			{
				// This attaches the query string to the URI it was built for and returns that URI,
				// ending a chain such as getQueryString().setLimit(0, 10).build().
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The path segments are Account, zaid, AuthDomain, domain_name, AuthSecret, auth_secret. For
	 * example, zaid 7, domain "d" and secret "s" give Account, 7, AuthDomain, d, AuthSecret, s.
	 */
	public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name, Object auth_secret)
	{
		return new AuthSecretURI(zaid, domain_name, auth_secret);
	}
	/**
	 * Without auth_secret, the path stops at the AuthSecret segment.
	 */
	public static AuthSecretURI getAuthSecretURI(Object zaid, Object domain_name)
	{
		return new AuthSecretURI(zaid, domain_name);
	}

	/**
	 * Same pattern as UserCustomFieldURI, for AuthSecret entries under an AuthDomain of an
	 * account.
	 */
	public static class AuthSecretURI extends URI
	{
		AuthSecretURI(Object zaid, Object domain_name, Object auth_secret) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthSecret", auth_secret}));
		}

		AuthSecretURI(Object zaid, Object domain_name) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "AuthSecret"}));
		}

		AuthSecretURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AuthSecretURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret GET() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret) super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret[] next() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.AuthSecret[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret[]) (AccountsProto.Account.AuthDomain.AuthSecret[]) super.previous();
		}

		public AuthSecretURI POST(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
				URI uri = super.POST(m);
				// Copies the auth header for the same reason as in UserCustomFieldURI.POST.
				return (new AuthSecretURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AuthSecretURI PUT(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new AuthSecretURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AuthSecretURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new AuthSecretURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AuthDomain.AuthSecret POSTnGET(AccountsProto.Account.AuthDomain.AuthSecret m) throws ResourceException
		{
			return (AccountsProto.Account.AuthDomain.AuthSecret) super.POSTnGET(m);
		}

		@Override
		public AuthSecretURI setQueryString(String queryStr)
		{
			return setQueryString(new AuthSecretURIQueryString(this, queryStr));
		}

		@Override
		public AuthSecretURI setQueryString(QueryString qs)
		{
			// Parses the string form again into AuthSecretURIQueryString, as in
			// UserCustomFieldURI.
			return setQueryString(qs.toString());
		}

		public AuthSecretURI setQueryString(AuthSecretURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AuthSecretURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AuthSecretURIQueryString(this));
			}
			// The cast holds only because every setter here stores AuthSecretURIQueryString.
			return (AuthSecretURIQueryString) super.getQueryString();
		}

		public AuthSecretURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// No auth header is carried over to the returned URI.
			return (new AuthSecretURI(uri));
		}

		public class AuthSecretURIQueryString extends QueryString
		{
			AuthSecretURI uri = null;

			public AuthSecretURIQueryString(AuthSecretURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public AuthSecretURIQueryString(AuthSecretURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public AuthSecretURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public AuthSecretURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AuthSecretURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Here zuid is the segment after Attribute, so the path is Account, zaid, AppAccount, zaaid,
	 * Attribute, zuid.
	 */
	public static AttributeURI getAttributeURI(Object zaid, Object zaaid, Object zuid)
	{
		return new AttributeURI(zaid, zaaid, zuid);
	}
	/**
	 * Without zuid, the path stops at the Attribute segment.
	 */
	public static AttributeURI getAttributeURI(Object zaid, Object zaaid)
	{
		return new AttributeURI(zaid, zaaid);
	}

	/**
	 * Same pattern as UserCustomFieldURI, for Attribute entries under an AppAccount.
	 */
	public static class AttributeURI extends URI
	{
		AttributeURI(Object zaid, Object zaaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Attribute", zuid}));
		}

		AttributeURI(Object zaid, Object zaaid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "Attribute"}));
		}

		AttributeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AttributeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.Attribute[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute[]) (AccountsProto.Account.AppAccount.Attribute[]) super.previous();
		}

		public AttributeURI POST(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
				URI uri = super.POST(m);
				// Keeps the auth header on the returned URI, which would otherwise have none.
				return (new AttributeURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AttributeURI PUT(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new AttributeURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AttributeURI POSTONPUT(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new AttributeURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.Attribute POSTnGET(AccountsProto.Account.AppAccount.Attribute m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Attribute) super.POSTnGET(m);
		}

		@Override
		public AttributeURI setQueryString(String queryStr)
		{
			return setQueryString(new AttributeURIQueryString(this, queryStr));
		}

		@Override
		public AttributeURI setQueryString(QueryString qs)
		{
			// Parses the string form again into AttributeURIQueryString, so the cast in
			// getQueryString holds.
			return setQueryString(qs.toString());
		}

		public AttributeURI setQueryString(AttributeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AttributeURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AttributeURIQueryString(this));
			}
			return (AttributeURIQueryString) super.getQueryString();
		}

		public AttributeURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// No auth header is carried over to the returned URI.
			return (new AttributeURI(uri));
		}

		public class AttributeURIQueryString extends QueryString
		{
			AttributeURI uri = null;

			public AttributeURIQueryString(AttributeURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public AttributeURIQueryString(AttributeURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public AttributeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public AttributeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AttributeURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * This path is four levels deep: Account, zaid, AppAccount, zaaid, AppAccountService,
	 * sub_service_type, AppAccountLicense, license_attribute_key.
	 */
	public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type, Object license_attribute_key)
	{
		return new AppAccountLicenseURI(zaid, zaaid, sub_service_type, license_attribute_key);
	}
	/**
	 * Without license_attribute_key, the path stops at the AppAccountLicense segment.
	 */
	public static AppAccountLicenseURI getAppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type)
	{
		return new AppAccountLicenseURI(zaid, zaaid, sub_service_type);
	}

	/**
	 * Same pattern as UserCustomFieldURI, for AppAccountLicense entries under one
	 * AppAccountService of an AppAccount.
	 */
	public static class AppAccountLicenseURI extends URI
	{
		AppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type, Object license_attribute_key) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountLicense", license_attribute_key}));
		}

		AppAccountLicenseURI(Object zaid, Object zaaid, Object sub_service_type) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "AppAccountLicense"}));
		}

		AppAccountLicenseURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}

		@Override
		public AppAccountLicenseURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.GET();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense[]) super.previous();
		}

		public AppAccountLicenseURI POST(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
				URI uri = super.POST(m);
				// Keeps the auth header on the returned URI, which would otherwise have none.
				return (new AppAccountLicenseURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountLicenseURI PUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
				URI uri = super.PUT(m);
				return (new AppAccountLicenseURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AppAccountLicenseURI POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
				URI uri = super.POSTONPUT(m);
				return (new AppAccountLicenseURI(uri)).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense POSTnGET(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense m) throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense) super.POSTnGET(m);
		}

		@Override
		public AppAccountLicenseURI setQueryString(String queryStr)
		{
			return setQueryString(new AppAccountLicenseURIQueryString(this, queryStr));
		}

		@Override
		public AppAccountLicenseURI setQueryString(QueryString qs)
		{
			// Parses the string form again into AppAccountLicenseURIQueryString, so the cast in
			// getQueryString holds.
			return setQueryString(qs.toString());
		}

		public AppAccountLicenseURI setQueryString(AppAccountLicenseURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public AppAccountLicenseURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				this.setQueryString(new AppAccountLicenseURIQueryString(this));
			}
			return (AppAccountLicenseURIQueryString) super.getQueryString();
		}

		public AppAccountLicenseURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			// No auth header is carried over to the returned URI.
			return (new AppAccountLicenseURI(uri));
		}

		public class AppAccountLicenseURIQueryString extends QueryString
		{
			AppAccountLicenseURI uri = null;

			public AppAccountLicenseURIQueryString(AppAccountLicenseURI uri)
			{
				super(uri);
				this.uri =  uri;
			}

			public AppAccountLicenseURIQueryString(AppAccountLicenseURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri =  uri;
			}

			@Override
			public AppAccountLicenseURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this; 
			}			

			@Override
			public AppAccountLicenseURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AppAccountLicenseURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * email_id is optional; the two-argument overload leaves it out.
	 */
	public static UserEmailURI getUserEmailURI(Object zaid, Object zuid, Object email_id)
	{
		return new UserEmailURI(zaid, zuid, email_id);
	}
	public static UserEmailURI getUserEmailURI(Object zaid, Object zuid)
	{
		return new UserEmailURI(zaid, zuid);
	}

}
