package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.URI;

/**
 * Each nested URI class fixes one resource path under the "accounts" context. It narrows the
 * inherited calls to the matching AccountsProto message type, so callers get typed results and
 * chained setters without casts.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{

	/**
	 * Typed URI for the AccountDevice entries of one account.
	 */
	public static class AccountDeviceURI extends URI
	{
		/**
		 * Path parts are joined with '/', so zaid 5 and device_id 7 give
		 * Account/5/AccountDevice/7.
		 */
		AccountDeviceURI(Object zaid , Object device_id )
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "AccountDevice" , device_id}));
		}
		/**
		 * Stops at the AccountDevice segment. Use this form when no single device is named, as for
		 * GETS, paging or POST.
		 */
		AccountDeviceURI(Object zaid)
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "AccountDevice"}));
		}
		/**
		 * Rewraps a URI returned by the base class. Only the resource name, query string and
		 * representation carry over, and the context is always "accounts". The auth header does
		 * not carry over, which is why callers of this constructor set it again.
		 */
		AccountDeviceURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload. That overload rebuilds the query from its
			// string form, so the copy is an AccountDeviceURIQueryString bound to this new URI,
			// not to the source.
			setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AccountDeviceURI setAuthHeader(AuthHeader auth_header)
		{
			super.setAuthHeader(auth_header);
			return this;
		}
		@Override
		public AccountsProto.Account.AccountDevice GET()
		throws com.zoho.resource.ResourceException
		{
			// The casts in these calls rely on the base class decoding this path into
			// AccountDevice messages.
			return (AccountsProto.Account.AccountDevice)super.GET();
		}
		@Override
		public AccountsProto.Account.AccountDevice[] GETS()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountDevice[])super.GETS();
		}
		@Override
		public AccountsProto.Account.AccountDevice[] next()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountDevice[])super.next();
		}
		@Override
		public AccountsProto.Account.AccountDevice[] previous()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountDevice[])super.previous();
		}
		public AccountDeviceURI POST(AccountsProto.Account.AccountDevice accountdevice)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(accountdevice);
			// The base returns a plain URI. Wrapping it keeps the typed API, and the auth header
			// is copied because the URI constructor drops it.
			return new AccountDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountDeviceURI PUT(AccountsProto.Account.AccountDevice accountdevice)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(accountdevice);
			return new AccountDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountDeviceURI POSTONPUT(AccountsProto.Account.AccountDevice accountdevice)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(accountdevice);
			return new AccountDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the stored entity itself rather than a URI to it.
		 */
		public AccountsProto.Account.AccountDevice POSTnGET(AccountsProto.Account.AccountDevice accountdevice)
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.AccountDevice)super.POSTnGET(accountdevice);
		}
		public AccountDeviceURI setQueryString(String queryparams)
		{
			// Every string goes through the typed query-string class, so the cast in
			// getQueryString holds.
			return setQueryString(new AccountDeviceURIQueryString(this,queryparams));
		}
		public AccountDeviceURI setQueryString(QueryString queryparams)
		{
			// Goes through the string form, so a query string built for another URI is rebound to
			// this one with the right type.
			return setQueryString(queryparams.toString());
		}
		public AccountDeviceURI setQueryString(AccountDeviceURIQueryString queryparams)
		{
			super.setQueryString(queryparams);
			return this;
		}
		
		@Override
		public AccountDeviceURIQueryString getQueryString()
		{
			// Created lazily, so this never hands back null and can be chained straight into
			// setLimit or setCriteria.
			if (!hasQueryString())
			{
				setQueryString(new AccountDeviceURIQueryString(this));
			}
			return (AccountDeviceURIQueryString)super.getQueryString();
		}
		/**
		 * Parses an absolute URL in this URI's REST and remote context. The result carries no auth
		 * header, so set one before sending requests.
		 */
		public AccountDeviceURI getInstance(String absoluteUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), absoluteUrl);
			return new AccountDeviceURI(uri);
		}
		
		/**
		 * Query builder tied to one AccountDeviceURI. As an inner class it also holds an enclosing
		 * instance, but build() writes to the uri field given to the constructor.
		 */
		public class AccountDeviceURIQueryString extends QueryString
		{
			AccountDeviceURI uri=null;
			public AccountDeviceURIQueryString(AccountDeviceURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AccountDeviceURIQueryString(AccountDeviceURI uri, String queryparams)
			{
				super(uri,queryparams);
				this.uri = uri;
			}
			/**
			 * These overrides only narrow the return type so calls chain, e.g.
			 * getQueryString().setLimit(0, 10).setCriteria(c).build() for start index 0 and 10
			 * records.
			 */
			@Override
			public AccountDeviceURIQueryString setLimit(int startIndex,int numOfRecord)
			{
				super.setLimit(startIndex,numOfRecord);
				return this;
			}
			@Override
			public AccountDeviceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Installs this query on its URI and returns that URI, ready for GETS or paging.
			 */
			public AccountDeviceURI build()
			{
				return uri.setQueryString(this);
			}		
		}
	}
	/**
	 * With custom_field_id the URI names one entry; without it, the path ends at CustomFields.
	 */
	public static CustomFieldsURI getCustomFieldsURI(Object zaid, Object custom_field_id)
	{
		return new CustomFieldsURI(zaid , custom_field_id);
	}
	public static CustomFieldsURI getCustomFieldsURI(Object zaid)
	{
		return new CustomFieldsURI(zaid );
	}
	
	/**
	 * Same shape as AccountDeviceURI, for Account/{zaid}/CustomFields[/{custom_field_id}] with
	 * CustomFields messages.
	 */
	public static class CustomFieldsURI extends URI
	{
		CustomFieldsURI(Object zaid , Object custom_field_id )
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "CustomFields" , custom_field_id}));
		}
		CustomFieldsURI(Object zaid)
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "CustomFields"}));
		}
		CustomFieldsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// As above, the cast routes through the string overload so the copied query is rebound
			// to this URI.
			setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public CustomFieldsURI setAuthHeader(AuthHeader auth_header)
		{
			super.setAuthHeader(auth_header);
			return this;
		}
		@Override
		public AccountsProto.Account.CustomFields GET()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.CustomFields)super.GET();
		}
		@Override
		public AccountsProto.Account.CustomFields[] GETS()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.CustomFields[])super.GETS();
		}
		@Override
		public AccountsProto.Account.CustomFields[] next()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.CustomFields[])super.next();
		}
		@Override
		public AccountsProto.Account.CustomFields[] previous()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.CustomFields[])super.previous();
		}
		public CustomFieldsURI POST(AccountsProto.Account.CustomFields customfields)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(customfields);
			// Auth header copied because the wrapping constructor does not keep it.
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		public CustomFieldsURI PUT(AccountsProto.Account.CustomFields customfields)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(customfields);
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		public CustomFieldsURI POSTONPUT(AccountsProto.Account.CustomFields customfields)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(customfields);
			return new CustomFieldsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.CustomFields POSTnGET(AccountsProto.Account.CustomFields customfields)
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.CustomFields)super.POSTnGET(customfields);
		}
		public CustomFieldsURI setQueryString(String queryparams)
		{
			return setQueryString(new CustomFieldsURIQueryString(this,queryparams));
		}
		public CustomFieldsURI setQueryString(QueryString queryparams)
		{
			return setQueryString(queryparams.toString());
		}
		public CustomFieldsURI setQueryString(CustomFieldsURIQueryString queryparams)
		{
			super.setQueryString(queryparams);
			return this;
		}
		
		@Override
		public CustomFieldsURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new CustomFieldsURIQueryString(this));
			}
			return (CustomFieldsURIQueryString)super.getQueryString();
		}
		/**
		 * The parsed URI carries no auth header.
		 */
		public CustomFieldsURI getInstance(String absoluteUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), absoluteUrl);
			return new CustomFieldsURI(uri);
		}
		
		public class CustomFieldsURIQueryString extends QueryString
		{
			CustomFieldsURI uri=null;
			public CustomFieldsURIQueryString(CustomFieldsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public CustomFieldsURIQueryString(CustomFieldsURI uri, String queryparams)
			{
				super(uri,queryparams);
				this.uri = uri;
			}
			@Override
			public CustomFieldsURIQueryString setLimit(int startIndex,int numOfRecord)
			{
				super.setLimit(startIndex,numOfRecord);
				return this;
			}
			@Override
			public CustomFieldsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public CustomFieldsURI build()
			{
				return uri.setQueryString(this);
			}		
		}
	}
	/**
	 * With param_name the URI names one parameter; without it, the path ends at JWTReqParam.
	 */
	public static JWTReqParamURI getJWTReqParamURI(Object zaid, Object jwt_id, Object param_name)
	{
		return new JWTReqParamURI(zaid , jwt_id , param_name);
	}
	public static JWTReqParamURI getJWTReqParamURI(Object zaid, Object jwt_id)
	{
		return new JWTReqParamURI(zaid , jwt_id );
	}
	
	/**
	 * Nested two levels: Account/{zaid}/JWTAuthentication/{jwt_id}/JWTReqParam[/{param_name}].
	 * Both parent ids are always required.
	 */
	public static class JWTReqParamURI extends URI
	{
		JWTReqParamURI(Object zaid , Object jwt_id , Object param_name )
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "JWTAuthentication" , jwt_id , "JWTReqParam" , param_name}));
		}
		JWTReqParamURI(Object zaid , Object jwt_id)
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "JWTAuthentication" , jwt_id , "JWTReqParam"}));
		}
		JWTReqParamURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Cast routes through the string overload so the query is rebound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public JWTReqParamURI setAuthHeader(AuthHeader auth_header)
		{
			super.setAuthHeader(auth_header);
			return this;
		}
		@Override
		public AccountsProto.Account.JWTAuthentication.JWTReqParam GET()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.JWTAuthentication.JWTReqParam)super.GET();
		}
		@Override
		public AccountsProto.Account.JWTAuthentication.JWTReqParam[] GETS()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.JWTAuthentication.JWTReqParam[])super.GETS();
		}
		@Override
		public AccountsProto.Account.JWTAuthentication.JWTReqParam[] next()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.JWTAuthentication.JWTReqParam[])super.next();
		}
		@Override
		public AccountsProto.Account.JWTAuthentication.JWTReqParam[] previous()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.JWTAuthentication.JWTReqParam[])super.previous();
		}
		public JWTReqParamURI POST(AccountsProto.Account.JWTAuthentication.JWTReqParam jwtreqparam)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(jwtreqparam);
			// Auth header copied because the wrapping constructor does not keep it.
			return new JWTReqParamURI(uri).setAuthHeader(getAuthHeader());
		}
		public JWTReqParamURI PUT(AccountsProto.Account.JWTAuthentication.JWTReqParam jwtreqparam)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(jwtreqparam);
			return new JWTReqParamURI(uri).setAuthHeader(getAuthHeader());
		}
		public JWTReqParamURI POSTONPUT(AccountsProto.Account.JWTAuthentication.JWTReqParam jwtreqparam)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(jwtreqparam);
			return new JWTReqParamURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.JWTAuthentication.JWTReqParam POSTnGET(AccountsProto.Account.JWTAuthentication.JWTReqParam jwtreqparam)
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.JWTAuthentication.JWTReqParam)super.POSTnGET(jwtreqparam);
		}
		public JWTReqParamURI setQueryString(String queryparams)
		{
			return setQueryString(new JWTReqParamURIQueryString(this,queryparams));
		}
		public JWTReqParamURI setQueryString(QueryString queryparams)
		{
			return setQueryString(queryparams.toString());
		}
		public JWTReqParamURI setQueryString(JWTReqParamURIQueryString queryparams)
		{
			super.setQueryString(queryparams);
			return this;
		}
		
		@Override
		public JWTReqParamURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new JWTReqParamURIQueryString(this));
			}
			return (JWTReqParamURIQueryString)super.getQueryString();
		}
		/**
		 * The parsed URI carries no auth header.
		 */
		public JWTReqParamURI getInstance(String absoluteUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), absoluteUrl);
			return new JWTReqParamURI(uri);
		}
		
		public class JWTReqParamURIQueryString extends QueryString
		{
			JWTReqParamURI uri=null;
			public JWTReqParamURIQueryString(JWTReqParamURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public JWTReqParamURIQueryString(JWTReqParamURI uri, String queryparams)
			{
				super(uri,queryparams);
				this.uri = uri;
			}
			@Override
			public JWTReqParamURIQueryString setLimit(int startIndex,int numOfRecord)
			{
				super.setLimit(startIndex,numOfRecord);
				return this;
			}
			@Override
			public JWTReqParamURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public JWTReqParamURI build()
			{
				return uri.setQueryString(this);
			}		
		}
	}
	/**
	 * With mobile_screen_name the URI names one entry; without it, the path ends at
	 * MobileScreenName.
	 */
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid, Object zuid, Object mobile_screen_name)
	{
		return new MobileScreenNameURI(zaid , zuid , mobile_screen_name);
	}
	public static MobileScreenNameURI getMobileScreenNameURI(Object zaid, Object zuid)
	{
		return new MobileScreenNameURI(zaid , zuid );
	}
	
	/**
	 * Path Account/{zaid}/User/{zuid}/MobileScreenName[/{mobile_screen_name}]. The user id is
	 * always required along with the account id.
	 */
	public static class MobileScreenNameURI extends URI
	{
		MobileScreenNameURI(Object zaid , Object zuid , Object mobile_screen_name )
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "User" , zuid , "MobileScreenName" , mobile_screen_name}));
		}
		MobileScreenNameURI(Object zaid , Object zuid)
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "User" , zuid , "MobileScreenName"}));
		}
		MobileScreenNameURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Cast routes through the string overload so the query is rebound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public MobileScreenNameURI setAuthHeader(AuthHeader auth_header)
		{
			super.setAuthHeader(auth_header);
			return this;
		}
		@Override
		public AccountsProto.Account.User.MobileScreenName GET()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName)super.GET();
		}
		@Override
		public AccountsProto.Account.User.MobileScreenName[] GETS()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.MobileScreenName[] next()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName[])super.next();
		}
		@Override
		public AccountsProto.Account.User.MobileScreenName[] previous()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName[])super.previous();
		}
		public MobileScreenNameURI POST(AccountsProto.Account.User.MobileScreenName mobilescreenname)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(mobilescreenname);
			// Auth header copied because the wrapping constructor does not keep it.
			return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public MobileScreenNameURI PUT(AccountsProto.Account.User.MobileScreenName mobilescreenname)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(mobilescreenname);
			return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public MobileScreenNameURI POSTONPUT(AccountsProto.Account.User.MobileScreenName mobilescreenname)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(mobilescreenname);
			return new MobileScreenNameURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.MobileScreenName POSTnGET(AccountsProto.Account.User.MobileScreenName mobilescreenname)
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.MobileScreenName)super.POSTnGET(mobilescreenname);
		}
		public MobileScreenNameURI setQueryString(String queryparams)
		{
			return setQueryString(new MobileScreenNameURIQueryString(this,queryparams));
		}
		public MobileScreenNameURI setQueryString(QueryString queryparams)
		{
			return setQueryString(queryparams.toString());
		}
		public MobileScreenNameURI setQueryString(MobileScreenNameURIQueryString queryparams)
		{
			super.setQueryString(queryparams);
			return this;
		}
		
		@Override
		public MobileScreenNameURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new MobileScreenNameURIQueryString(this));
			}
			return (MobileScreenNameURIQueryString)super.getQueryString();
		}
		/**
		 * The parsed URI carries no auth header.
		 */
		public MobileScreenNameURI getInstance(String absoluteUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), absoluteUrl);
			return new MobileScreenNameURI(uri);
		}
		
		public class MobileScreenNameURIQueryString extends QueryString
		{
			MobileScreenNameURI uri=null;
			public MobileScreenNameURIQueryString(MobileScreenNameURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MobileScreenNameURIQueryString(MobileScreenNameURI uri, String queryparams)
			{
				super(uri,queryparams);
				this.uri = uri;
			}
			@Override
			public MobileScreenNameURIQueryString setLimit(int startIndex,int numOfRecord)
			{
				super.setLimit(startIndex,numOfRecord);
				return this;
			}
			@Override
			public MobileScreenNameURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public MobileScreenNameURI build()
			{
				return uri.setQueryString(this);
			}		
		}
	}
	/**
	 * With certificate_id the URI names one certificate; without it, the path ends at
	 * UserCertificate.
	 */
	public static UserCertificateURI getUserCertificateURI(Object zaid, Object zuid, Object certificate_id)
	{
		return new UserCertificateURI(zaid , zuid , certificate_id);
	}
	public static UserCertificateURI getUserCertificateURI(Object zaid, Object zuid)
	{
		return new UserCertificateURI(zaid , zuid );
	}
	
	/**
	 * Path Account/{zaid}/User/{zuid}/UserCertificate[/{certificate_id}], typed to UserCertificate
	 * messages.
	 */
	public static class UserCertificateURI extends URI
	{
		UserCertificateURI(Object zaid , Object zuid , Object certificate_id )
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "User" , zuid , "UserCertificate" , certificate_id}));
		}
		UserCertificateURI(Object zaid , Object zuid)
		{
			super( "accounts",combine( '/', new Object[]{"Account", zaid , "User" , zuid , "UserCertificate"}));
		}
		UserCertificateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Cast routes through the string overload so the query is rebound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public UserCertificateURI setAuthHeader(AuthHeader auth_header)
		{
			super.setAuthHeader(auth_header);
			return this;
		}
		@Override
		public AccountsProto.Account.User.UserCertificate GET()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.UserCertificate)super.GET();
		}
		@Override
		public AccountsProto.Account.User.UserCertificate[] GETS()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.UserCertificate[])super.GETS();
		}
		@Override
		public AccountsProto.Account.User.UserCertificate[] next()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.UserCertificate[])super.next();
		}
		@Override
		public AccountsProto.Account.User.UserCertificate[] previous()
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.UserCertificate[])super.previous();
		}
		public UserCertificateURI POST(AccountsProto.Account.User.UserCertificate usercertificate)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POST(usercertificate);
			// Auth header copied because the wrapping constructor does not keep it.
			return new UserCertificateURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserCertificateURI PUT(AccountsProto.Account.User.UserCertificate usercertificate)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.PUT(usercertificate);
			return new UserCertificateURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserCertificateURI POSTONPUT(AccountsProto.Account.User.UserCertificate usercertificate)
		throws com.zoho.resource.ResourceException
		{
			URI uri = super.POSTONPUT(usercertificate);
			return new UserCertificateURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserCertificate POSTnGET(AccountsProto.Account.User.UserCertificate usercertificate)
		throws com.zoho.resource.ResourceException
		{
			return (AccountsProto.Account.User.UserCertificate)super.POSTnGET(usercertificate);
		}
		public UserCertificateURI setQueryString(String queryparams)
		{
			return setQueryString(new UserCertificateURIQueryString(this,queryparams));
		}
		public UserCertificateURI setQueryString(QueryString queryparams)
		{
			return setQueryString(queryparams.toString());
		}
		public UserCertificateURI setQueryString(UserCertificateURIQueryString queryparams)
		{
			super.setQueryString(queryparams);
			return this;
		}
		
		@Override
		public UserCertificateURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new UserCertificateURIQueryString(this));
			}
			return (UserCertificateURIQueryString)super.getQueryString();
		}
		/**
		 * The parsed URI carries no auth header.
		 */
		public UserCertificateURI getInstance(String absoluteUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), absoluteUrl);
			return new UserCertificateURI(uri);
		}
		
		public class UserCertificateURIQueryString extends QueryString
		{
			UserCertificateURI uri=null;
			public UserCertificateURIQueryString(UserCertificateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public UserCertificateURIQueryString(UserCertificateURI uri, String queryparams)
			{
				super(uri,queryparams);
				this.uri = uri;
			}
			@Override
			public UserCertificateURIQueryString setLimit(int startIndex,int numOfRecord)
			{
				super.setLimit(startIndex,numOfRecord);
				return this;
			}
			@Override
			public UserCertificateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public UserCertificateURI build()
			{
				return uri.setQueryString(this);
			}		
		}
	}
	/**
	 * With prop_name the URI names one property of the group; without it, it covers the group's
	 * properties as a whole.
	 */
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid, Object zgid, Object prop_name)
	{
		return new GroupPropertiesURI(zaid , zgid , prop_name);
	}
	public static GroupPropertiesURI getGroupPropertiesURI(Object zaid, Object zgid)
	{
		return new GroupPropertiesURI(zaid , zgid );
	}
}
