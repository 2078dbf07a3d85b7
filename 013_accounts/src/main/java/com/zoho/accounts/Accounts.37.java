package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class is a typed wrapper over the generic URI for one resource, always built
 * with the name "accounts". Calls forward to URI and results are narrowed to the matching
 * AccountsProto type. All five classes follow the rules noted on AppPasswordURI.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	/**
	 * <p>URI of the AppPassword resource.</p>
	 *
	 * @see Accounts
	 */

	public static class AppPasswordURI extends URI
	{

		/**
		 * Creates AppPasswordURI instance
		 * @param zaid Value of Account field
		 * @param zuid Value of User field
		 * @param password_id Value of AppPassword field
		 */

		AppPasswordURI(Object zaid,Object zuid,Object password_id)
		{
			// Path segments alternate a resource name and its key, parent first, joined by '/'.
			// For example, zaid 1, zuid 2 and password_id 3 give Account/1/User/2/AppPassword/3.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AppPassword",password_id}));
		}

		/**
		 * Creates AppPasswordURI instance
		 * @param zaid Value of Account field
		 * @param zuid Value of User field
		 */

		AppPasswordURI(Object zaid,Object zuid)
		{
			// This is the same path without the last key, naming the app passwords of one user.
			// For example, zaid 1 and zuid 2 give Account/1/User/2/AppPassword.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"AppPassword"}));
		}

		/**
		 * This wraps a generic URI, such as the one returned by the base POST or PUT, in the typed
		 * class. The auth header is not copied here.
		 */
		AppPasswordURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast makes Java choose the setQueryString(QueryString) overload. That overload
			// turns the text into a new query string bound to this URI, so the source URI's query
			// string object is not shared, and the cast in getQueryString stays valid.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
	    public  AppPasswordURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public  AccountsProto.Account.User.AppPassword GET() throws ResourceException
		{
			// The result is narrowed to the proto type. A response read into any other type throws
			// ClassCastException.
			return (AccountsProto.Account.User.AppPassword)super.GET();
		}

		@Override
		public  AccountsProto.Account.User.AppPassword[] GETS() throws ResourceException
		{
			// The base call must return an array whose runtime type is AppPassword[]. An Object[]
			// holding AppPassword elements would still throw ClassCastException here.
			return (AccountsProto.Account.User.AppPassword[])super.GETS();
		}

		@Override
		public  AccountsProto.Account.User.AppPassword[] next() throws ResourceException
		{
			// next and previous return another page of a list, and the same array type rule
			// applies.
			return (AccountsProto.Account.User.AppPassword[])super.next();
		}

		@Override
		public  AccountsProto.Account.User.AppPassword[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.AppPassword[])super.previous();
		}

		public  AppPasswordURI POST(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The copy constructor carries over only the resource name, the query string and the
			// representation. This URI's auth header is set again so the returned URI can be used
			// for further calls with the same header.
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AppPasswordURI PUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AppPasswordURI POSTONPUT(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new AppPasswordURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AccountsProto.Account.User.AppPassword POSTnGET(AccountsProto.Account.User.AppPassword m) throws ResourceException
		{
			// Unlike POST, this returns the resource itself rather than a URI to it.
			return(AccountsProto.Account.User.AppPassword)super.POSTnGET(m);
		}

		@Override
		public  AppPasswordURI setQueryString(String queryStr)
		{
			return setQueryString(new AppPasswordURIQueryString(this,queryStr));
		}
		@Override
		public  AppPasswordURI setQueryString(QueryString qs)
		{
			// Any QueryString that is not already of the typed class is reduced to text and
			// rebuilt as an AppPasswordURIQueryString tied to this URI. Every setter here
			// therefore ends in the typed one, so the stored query string is always of that class.
			return setQueryString(qs.toString());
		}

		public  AppPasswordURI setQueryString(AppPasswordURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public  AppPasswordURIQueryString getQueryString()
		{
			// This attaches an empty typed query string on first use. The cast below then cannot
			// fail, and a call like getQueryString().setLimit(0,10).build() works on a URI that
			// had no query string.
			if(!hasQueryString())
			{
				setQueryString(new AppPasswordURIQueryString(this));
			}
			return (AppPasswordURIQueryString)super.getQueryString();
		}

		/**
		 * Query string of an AppPasswordURI
		 */
		
		public class AppPasswordURIQueryString extends QueryString
		{
			/**
			 * This holds the owning URI, which build() writes this query string back into. Because
			 * this is an inner class, an instance made outside its URI needs an enclosing
			 * instance, as in uri.new AppPasswordURIQueryString(uri).
			 */
			AppPasswordURI uri=null;

			public AppPasswordURIQueryString(AppPasswordURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public AppPasswordURIQueryString(AppPasswordURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

			@Override
			public  AppPasswordURIQueryString setLimit(int startIndex,int noOfResults)
			{
				// The typed query string is returned so setCriteria and build can follow in one
				// chain.
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public  AppPasswordURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public  AppPasswordURI build()
			{
				// Inside this class, this has the typed static type, so the typed setter is chosen
				// and the object is stored as is, without a text round trip. The owning URI is
				// returned so the chain can continue.
				return uri.setQueryString(this);
			}
		}

		public  AppPasswordURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			// The URI is resolved with this URI's REST and remote contexts, but it gets no auth
			// header from this one, unlike the URIs returned by POST and PUT.
			return new AppPasswordURI(uri);
		}
	}

	/**
	 * Returns the URI of a UserBaseDomainToken resource
	 */

	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid,Object zuid,Object token,Object base_domain_token)
	{
		// Four keys address one base domain token. The three-key form below addresses all base
		// domain tokens under one token.
		return  new UserBaseDomainTokenURI(zaid,zuid,token,base_domain_token);
	}

	/**
	 * Returns the URI of the UserBaseDomainToken resources of a token
	 */

	public static UserBaseDomainTokenURI getUserBaseDomainTokenURI(Object zaid,Object zuid,Object token)
	{
		return  new UserBaseDomainTokenURI(zaid,zuid,token);
	}

	/**
	 * <p>URI of the UserBaseDomainToken resource.</p>
	 *
	 * @see Accounts
	 */

	public static class UserBaseDomainTokenURI extends URI
	{

		/**
		 * Creates UserBaseDomainTokenURI instance
		 */

		UserBaseDomainTokenURI(Object zaid,Object zuid,Object token,Object base_domain_token)
		{
			// For example, zaid 1, zuid 2, token 3 and base_domain_token 4 give
			// Account/1/User/2/UserAllDomainsToken/3/UserBaseDomainToken/4.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserBaseDomainToken",base_domain_token}));
		}

		/**
		 * Creates UserBaseDomainTokenURI instance
		 */

		UserBaseDomainTokenURI(Object zaid,Object zuid,Object token)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserAllDomainsToken",token,"UserBaseDomainToken"}));
		}

		UserBaseDomainTokenURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The query string is rebound to the new URI by the same overload choice as in
			// AppPasswordURI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
	    public  UserBaseDomainTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public  AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken)super.GET();
		}

		@Override
		public  AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.GETS();
		}

		@Override
		public  AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.next();
		}

		@Override
		public  AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken[])super.previous();
		}

		public  UserBaseDomainTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public  UserBaseDomainTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public  UserBaseDomainTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserBaseDomainTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken m) throws ResourceException
		{
			return(AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken)super.POSTnGET(m);
		}

		@Override
		public  UserBaseDomainTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new UserBaseDomainTokenURIQueryString(this,queryStr));
		}
		@Override
		public  UserBaseDomainTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public  UserBaseDomainTokenURI setQueryString(UserBaseDomainTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public  UserBaseDomainTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserBaseDomainTokenURIQueryString(this));
			}
			return (UserBaseDomainTokenURIQueryString)super.getQueryString();
		}

		/**
		 * Query string of a UserBaseDomainTokenURI
		 */
		
		public class UserBaseDomainTokenURIQueryString extends QueryString
		{
			UserBaseDomainTokenURI uri=null;

			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public UserBaseDomainTokenURIQueryString(UserBaseDomainTokenURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

			@Override
			public  UserBaseDomainTokenURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public  UserBaseDomainTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public  UserBaseDomainTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}

		public  UserBaseDomainTokenURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserBaseDomainTokenURI(uri);
		}
	}

	/**
	 * Returns the URI of a NotifyAction resource
	 */

	public static NotifyActionURI getNotifyActionURI(Object zaid,Object automation_name,Object url_action_id)
	{
		// With all three keys this names one notify action. The two-key form below names all
		// notify actions of one automation.
		return  new NotifyActionURI(zaid,automation_name,url_action_id);
	}

	/**
	 * Returns the URI of the NotifyAction resources of an automation
	 */

	public static NotifyActionURI getNotifyActionURI(Object zaid,Object automation_name)
	{
		return  new NotifyActionURI(zaid,automation_name);
	}

	/**
	 * <p>URI of the NotifyAction resource.</p>
	 *
	 * @see Accounts
	 */

	public static class NotifyActionURI extends URI
	{

		/**
		 * Creates NotifyActionURI instance
		 */

		NotifyActionURI(Object zaid,Object automation_name,Object url_action_id)
		{
			// For example, zaid 1, automation_name a and url_action_id 5 give
			// Account/1/Automation/a/NotifyAction/5.
			super("accounts",combine('/',new Object[]{"Account",zaid,"Automation",automation_name,"NotifyAction",url_action_id}));
		}

		/**
		 * Creates NotifyActionURI instance
		 */

		NotifyActionURI(Object zaid,Object automation_name)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"Automation",automation_name,"NotifyAction"}));
		}

		NotifyActionURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
	    public  NotifyActionURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public  AccountsProto.Account.Automation.NotifyAction GET() throws ResourceException
		{
			return (AccountsProto.Account.Automation.NotifyAction)super.GET();
		}

		@Override
		public  AccountsProto.Account.Automation.NotifyAction[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.Automation.NotifyAction[])super.GETS();
		}

		@Override
		public  AccountsProto.Account.Automation.NotifyAction[] next() throws ResourceException
		{
			return (AccountsProto.Account.Automation.NotifyAction[])super.next();
		}

		@Override
		public  AccountsProto.Account.Automation.NotifyAction[] previous() throws ResourceException
		{
			return (AccountsProto.Account.Automation.NotifyAction[])super.previous();
		}

		public  NotifyActionURI POST(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException
		{
			URI uri=super.POST(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}

		public  NotifyActionURI PUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}

		public  NotifyActionURI POSTONPUT(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new NotifyActionURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AccountsProto.Account.Automation.NotifyAction POSTnGET(AccountsProto.Account.Automation.NotifyAction m) throws ResourceException
		{
			return(AccountsProto.Account.Automation.NotifyAction)super.POSTnGET(m);
		}

		@Override
		public  NotifyActionURI setQueryString(String queryStr)
		{
			return setQueryString(new NotifyActionURIQueryString(this,queryStr));
		}
		@Override
		public  NotifyActionURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public  NotifyActionURI setQueryString(NotifyActionURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public  NotifyActionURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new NotifyActionURIQueryString(this));
			}
			return (NotifyActionURIQueryString)super.getQueryString();
		}

		/**
		 * Query string of a NotifyActionURI
		 */
		
		public class NotifyActionURIQueryString extends QueryString
		{
			NotifyActionURI uri=null;

			public NotifyActionURIQueryString(NotifyActionURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public NotifyActionURIQueryString(NotifyActionURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

			@Override
			public  NotifyActionURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public  NotifyActionURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public  NotifyActionURI build()
			{
				return uri.setQueryString(this);
			}
		}

		public  NotifyActionURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new NotifyActionURI(uri);
		}
	}

	/**
	 * Returns the URI of a UserMobile resource
	 */

	public static UserMobileURI getUserMobileURI(Object zaid,Object zuid,Object mobile)
	{
		return  new UserMobileURI(zaid,zuid,mobile);
	}

	/**
	 * Returns the URI of the UserMobile resources of a user
	 */

	public static UserMobileURI getUserMobileURI(Object zaid,Object zuid)
	{
		return  new UserMobileURI(zaid,zuid);
	}

	/**
	 * <p>URI of the UserMobile resource.</p>
	 *
	 * @see Accounts
	 */

	public static class UserMobileURI extends URI
	{

		/**
		 * Creates UserMobileURI instance
		 * @param zaid Value of ZAID
		 */

		UserMobileURI(Object zaid,Object zuid,Object mobile)
		{
			// For example, zaid 1, zuid 2 and mobile 3 give Account/1/User/2/UserMobile/3.
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMobile",mobile}));
		}

		/**
		 * Creates UserMobileURI instance
		 * @param zaid Value of ZAID
		 */

		UserMobileURI(Object zaid,Object zuid)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserMobile"}));
		}

		UserMobileURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
	    public  UserMobileURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public  AccountsProto.Account.User.UserMobile GET() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMobile)super.GET();
		}

		@Override
		public  AccountsProto.Account.User.UserMobile[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMobile[])super.GETS();
		}

		@Override
		public  AccountsProto.Account.User.UserMobile[] next() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMobile[])super.next();
		}

		@Override
		public  AccountsProto.Account.User.UserMobile[] previous() throws ResourceException
		{
			return (AccountsProto.Account.User.UserMobile[])super.previous();
		}

		public  UserMobileURI POST(AccountsProto.Account.User.UserMobile m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}

		public  UserMobileURI PUT(AccountsProto.Account.User.UserMobile m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}

		public  UserMobileURI POSTONPUT(AccountsProto.Account.User.UserMobile m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new UserMobileURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AccountsProto.Account.User.UserMobile POSTnGET(AccountsProto.Account.User.UserMobile m) throws ResourceException
		{
			return(AccountsProto.Account.User.UserMobile)super.POSTnGET(m);
		}

		@Override
		public  UserMobileURI setQueryString(String queryStr)
		{
			return setQueryString(new UserMobileURIQueryString(this,queryStr));
		}
		@Override
		public  UserMobileURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public  UserMobileURI setQueryString(UserMobileURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public  UserMobileURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserMobileURIQueryString(this));
			}
			return (UserMobileURIQueryString)super.getQueryString();
		}

		/**
		 * Query string of a UserMobileURI
		 */
		
		public class UserMobileURIQueryString extends QueryString
		{
			UserMobileURI uri=null;

			public UserMobileURIQueryString(UserMobileURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public UserMobileURIQueryString(UserMobileURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

			@Override
			public  UserMobileURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public  UserMobileURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public  UserMobileURI build()
			{
				return uri.setQueryString(this);
			}
		}

		public  UserMobileURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserMobileURI(uri);
		}
	}

	/**
	 * Returns the URI of a TemplateImage resource
	 */

	public static TemplateImageURI getTemplateImageURI(Object zaid,Object zaaid,Object template_name,Object image_name_apl)
	{
		return  new TemplateImageURI(zaid,zaaid,template_name,image_name_apl);
	}

	/**
	 * Returns the URI of the TemplateImage resources of a template
	 */

	public static TemplateImageURI getTemplateImageURI(Object zaid,Object zaaid,Object template_name)
	{
		// Without image_name_apl this names all template images of one template.
		return  new TemplateImageURI(zaid,zaaid,template_name);
	}

	/**
	 * <p>URI of the TemplateImage resource.</p>
	 *
	 * @see Accounts
	 */

	public static class TemplateImageURI extends URI
	{

		/**
		 * Creates TemplateImageURI instance
		 */

		TemplateImageURI(Object zaid,Object zaaid,Object template_name,Object image_name_apl)
		{
			// The path runs through four levels. For example, zaid 1, zaaid 2, template_name t and
			// image_name_apl i give Account/1/AppAccount/2/Template/t/TemplateImage/i.
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"Template",template_name,"TemplateImage",image_name_apl}));
		}

		/**
		 * Creates TemplateImageURI instance
		 */

		TemplateImageURI(Object zaid,Object zaaid,Object template_name)
		{
			super("accounts",combine('/',new Object[]{"Account",zaid,"AppAccount",zaaid,"Template",template_name,"TemplateImage"}));
		}

		TemplateImageURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
	    public  TemplateImageURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public  AccountsProto.Account.AppAccount.Template.TemplateImage GET() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage)super.GET();
		}

		@Override
		public  AccountsProto.Account.AppAccount.Template.TemplateImage[] GETS() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])super.GETS();
		}

		@Override
		public  AccountsProto.Account.AppAccount.Template.TemplateImage[] next() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])super.next();
		}

		@Override
		public  AccountsProto.Account.AppAccount.Template.TemplateImage[] previous() throws ResourceException
		{
			return (AccountsProto.Account.AppAccount.Template.TemplateImage[])super.previous();
		}

		public  TemplateImageURI POST(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri=super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new TemplateImageURI(uri).setAuthHeader(getAuthHeader());
		}

		public  TemplateImageURI PUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri=super.PUT(m);
			return new TemplateImageURI(uri).setAuthHeader(getAuthHeader());
		}

		public  TemplateImageURI POSTONPUT(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			URI uri=super.POSTONPUT(m);
			return new TemplateImageURI(uri).setAuthHeader(getAuthHeader());
		}

		public  AccountsProto.Account.AppAccount.Template.TemplateImage POSTnGET(AccountsProto.Account.AppAccount.Template.TemplateImage m) throws ResourceException
		{
			return(AccountsProto.Account.AppAccount.Template.TemplateImage)super.POSTnGET(m);
		}

		@Override
		public  TemplateImageURI setQueryString(String queryStr)
		{
			return setQueryString(new TemplateImageURIQueryString(this,queryStr));
		}
		@Override
		public  TemplateImageURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public  TemplateImageURI setQueryString(TemplateImageURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public  TemplateImageURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new TemplateImageURIQueryString(this));
			}
			return (TemplateImageURIQueryString)super.getQueryString();
		}

		/**
		 * Query string of a TemplateImageURI
		 */
		
		public class TemplateImageURIQueryString extends QueryString
		{
			TemplateImageURI uri=null;

			public TemplateImageURIQueryString(TemplateImageURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public TemplateImageURIQueryString(TemplateImageURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}

			@Override
			public  TemplateImageURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}

			@Override
			public  TemplateImageURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public  TemplateImageURI build()
			{
				return uri.setQueryString(this);
			}
		}

		public  TemplateImageURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new TemplateImageURI(uri);
		}
	}

}
