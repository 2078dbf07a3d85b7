package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources under an App in the "accounts" service; each nested URI class
 * casts the base results to its matching AppResourceProto type and pairs with its own query string
 * class.
 */
public class AppResource extends com.zoho.accounts.base.Accounts
{
	/**
	 * URI for the UserSystemRoles of one system role of an app.
	 */
	public static class UserSystemRolesURI extends URI
	{
		/**
		 * Segments are joined with '/'. For example, app "a1", role "r1" and zuid 42 give
		 * App/a1/AppSystemRole/r1/UserSystemRoles/42.
		 */
		UserSystemRolesURI(java.lang.Object app_name,java.lang.Object system_role_name,java.lang.Object zuid)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppSystemRole",system_role_name,"UserSystemRoles",zuid}) );
		}
		
		/**
		 * Without a zuid the path stops at the UserSystemRoles segment and addresses the
		 * collection rather than one member.
		 */
		UserSystemRolesURI(java.lang.Object app_name,java.lang.Object system_role_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppSystemRole",system_role_name,"UserSystemRoles"}) );
		}
		
		/**
		 * Copy constructor for a URI returned by the base calls. It keeps the resource name, the
		 * query string (re-parsed through its string form) and the representation, but not the
		 * auth header.
		 */
		UserSystemRolesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override public UserSystemRolesURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * These casts depend on the base returning the proto type that matches this path; any
		 * mismatch surfaces as a ClassCastException.
		 */
		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles GET() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles)super.GET();
		}

		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.GETS();
		}

		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.next();
		}

		@Override public AppResourceProto.App.AppSystemRole.UserSystemRoles[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles[])super.previous();
		}

		/**
		 * The base call returns an untyped URI. Wrapping it and reapplying this URI's auth header
		 * lets the result be used for further calls, since the copy constructor does not carry the
		 * header over.
		 */
		public UserSystemRolesURI POST( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new UserSystemRolesURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public UserSystemRolesURI PUT( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new UserSystemRolesURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public UserSystemRolesURI POSTONPUT( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new UserSystemRolesURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Unlike POST, this returns the entity read back rather than a URI.
		 */
		public AppResourceProto.App.AppSystemRole.UserSystemRoles POSTnGET( AppResourceProto.App.AppSystemRole.UserSystemRoles m ) throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.UserSystemRoles)super.POSTnGET( m );
		}

		@Override public UserSystemRolesURI setQueryString(String queryStr)
		{
			return setQueryString(new UserSystemRolesURIQueryString(this,queryStr));
		}

		/**
		 * Rebuilding from the string form wraps any QueryString in a new typed query string owned
		 * by this URI, so the cast in getQueryString cannot fail on a plain or foreign
		 * QueryString.
		 */
		@Override public UserSystemRolesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public UserSystemRolesURI setQueryString(UserSystemRolesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily installs an empty typed query string so callers can chain setLimit or setCriteria
		 * and then build(). The cast holds because every setQueryString overload stores the typed
		 * class.
		 */
		@Override public UserSystemRolesURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new UserSystemRolesURIQueryString(this));
			}
			return (UserSystemRolesURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves a self link using this URI's REST context and switched remote context. The
		 * returned URI gets no auth header here, so callers must set one if they need it.
		 */
		public UserSystemRolesURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new UserSystemRolesURI( uri );
		}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing UserSystemRolesURI. Code
	 * outside must write uri.new UserSystemRolesURIQueryString(uri). The enclosing instance and
	 * the uri field are set separately and need not be the same object.
	 */
	public class UserSystemRolesURIQueryString extends QueryString
	{
			UserSystemRolesURI uri = null;
			public UserSystemRolesURIQueryString(UserSystemRolesURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public UserSystemRolesURIQueryString(UserSystemRolesURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			/**
			 * Overridden only to narrow the return type, so chained calls keep the typed query
			 * string.
			 */
			@Override public UserSystemRolesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public UserSystemRolesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			/**
			 * Installs this query string on its URI and returns that URI, which closes a fluent
			 * chain started from getQueryString().
			 */
			@Override public UserSystemRolesURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * With operation_type the URI names one ScopeDescriptions entry; without it, the path ends at
	 * the collection.
	 */
	public static ScopeDescriptionsURI getScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id,java.lang.Object operation_type)
	{
		return new ScopeDescriptionsURI(app_name,scope_id,operation_type);
	}
	
	public static ScopeDescriptionsURI getScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id)
	{
		return new ScopeDescriptionsURI(app_name,scope_id);
	}

	/**
	 * URI for the ScopeDescriptions of one scope of an app; its structure matches
	 * UserSystemRolesURI.
	 */
	public static class ScopeDescriptionsURI extends URI
	{
		ScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id,java.lang.Object operation_type)
		{
			// For example, app "a1", scope 7 and operation type "read" give
			// App/a1/Scope/7/ScopeDescriptions/read.
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope",scope_id,"ScopeDescriptions",operation_type}) );
		}
		
		ScopeDescriptionsURI(java.lang.Object app_name,java.lang.Object scope_id)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope",scope_id,"ScopeDescriptions"}) );
		}
		
		ScopeDescriptionsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override public ScopeDescriptionsURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override public AppResourceProto.App.Scope.ScopeDescriptions GET() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions)super.GET();
		}

		@Override public AppResourceProto.App.Scope.ScopeDescriptions[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions[])super.GETS();
		}

		@Override public AppResourceProto.App.Scope.ScopeDescriptions[] next() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions[])super.next();
		}

		@Override public AppResourceProto.App.Scope.ScopeDescriptions[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions[])super.previous();
		}

		public ScopeDescriptionsURI POST( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new ScopeDescriptionsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public ScopeDescriptionsURI PUT( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new ScopeDescriptionsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public ScopeDescriptionsURI POSTONPUT( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new ScopeDescriptionsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public AppResourceProto.App.Scope.ScopeDescriptions POSTnGET( AppResourceProto.App.Scope.ScopeDescriptions m ) throws ResourceException
		{
			return (AppResourceProto.App.Scope.ScopeDescriptions)super.POSTnGET( m );
		}

		@Override public ScopeDescriptionsURI setQueryString(String queryStr)
		{
			return setQueryString(new ScopeDescriptionsURIQueryString(this,queryStr));
		}

		@Override public ScopeDescriptionsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ScopeDescriptionsURI setQueryString(ScopeDescriptionsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * The cast holds only because every setQueryString overload here stores a
		 * ScopeDescriptionsURIQueryString.
		 */
		@Override public ScopeDescriptionsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ScopeDescriptionsURIQueryString(this));
			}
			return (ScopeDescriptionsURIQueryString)super.getQueryString();
		}

		public ScopeDescriptionsURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ScopeDescriptionsURI( uri );
		}

	/**
	 * Its enclosing instance must be a ScopeDescriptionsURI, the same rule as for the other query
	 * string classes.
	 */
	public class ScopeDescriptionsURIQueryString extends QueryString
	{
			ScopeDescriptionsURI uri = null;
			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public ScopeDescriptionsURIQueryString(ScopeDescriptionsURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public ScopeDescriptionsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public ScopeDescriptionsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			@Override public ScopeDescriptionsURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Passing scope_id names one Scope; leaving it out addresses all scopes of the app.
	 */
	public static ScopeURI getScopeURI(java.lang.Object app_name,java.lang.Object scope_id)
	{
		return new ScopeURI(app_name,scope_id);
	}
	
	public static ScopeURI getScopeURI(java.lang.Object app_name)
	{
		return new ScopeURI(app_name);
	}

	/**
	 * URI for the scopes of an app; its structure matches the other nested URI classes.
	 */
	public static class ScopeURI extends URI
	{
		ScopeURI(java.lang.Object app_name,java.lang.Object scope_id)
		{
			// For example, app "a1" and scope 7 give App/a1/Scope/7.
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope",scope_id}) );
		}
		
		ScopeURI(java.lang.Object app_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"Scope"}) );
		}
		
		ScopeURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override public ScopeURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override public AppResourceProto.App.Scope GET() throws ResourceException
		{
			return (AppResourceProto.App.Scope)super.GET();
		}

		@Override public AppResourceProto.App.Scope[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Scope[])super.GETS();
		}

		@Override public AppResourceProto.App.Scope[] next() throws ResourceException
		{
			return (AppResourceProto.App.Scope[])super.next();
		}

		@Override public AppResourceProto.App.Scope[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Scope[])super.previous();
		}

		/**
		 * Auth header is reapplied for the same reason as in the other POST, PUT and POSTONPUT
		 * wrappers.
		 */
		public ScopeURI POST( AppResourceProto.App.Scope m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new ScopeURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public ScopeURI PUT( AppResourceProto.App.Scope m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new ScopeURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public ScopeURI POSTONPUT( AppResourceProto.App.Scope m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new ScopeURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public AppResourceProto.App.Scope POSTnGET( AppResourceProto.App.Scope m ) throws ResourceException
		{
			return (AppResourceProto.App.Scope)super.POSTnGET( m );
		}

		@Override public ScopeURI setQueryString(String queryStr)
		{
			return setQueryString(new ScopeURIQueryString(this,queryStr));
		}

		@Override public ScopeURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public ScopeURI setQueryString(ScopeURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override public ScopeURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ScopeURIQueryString(this));
			}
			return (ScopeURIQueryString)super.getQueryString();
		}

		public ScopeURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new ScopeURI( uri );
		}

	public class ScopeURIQueryString extends QueryString
	{
			ScopeURI uri = null;
			public ScopeURIQueryString(ScopeURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public ScopeURIQueryString(ScopeURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public ScopeURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public ScopeURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			@Override public ScopeURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * Passing license_attribute_key names one AppLicense entry; leaving it out addresses the whole
	 * AppLicense collection of the app.
	 */
	public static AppLicenseURI getAppLicenseURI(java.lang.Object app_name,java.lang.Object license_attribute_key)
	{
		return new AppLicenseURI(app_name,license_attribute_key);
	}
	
	public static AppLicenseURI getAppLicenseURI(java.lang.Object app_name)
	{
		return new AppLicenseURI(app_name);
	}

	/**
	 * URI for the license attributes of an app; its structure matches the other nested URI
	 * classes.
	 */
	public static class AppLicenseURI extends URI
	{
		AppLicenseURI(java.lang.Object app_name,java.lang.Object license_attribute_key)
		{
			// For example, app "a1" and key "k1" give App/a1/AppLicense/k1.
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppLicense",license_attribute_key}) );
		}
		
		AppLicenseURI(java.lang.Object app_name)
		{
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppLicense"}) );
		}
		
		AppLicenseURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override public AppLicenseURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override public AppResourceProto.App.AppLicense GET() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense)super.GET();
		}

		@Override public AppResourceProto.App.AppLicense[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense[])super.GETS();
		}

		@Override public AppResourceProto.App.AppLicense[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense[])super.next();
		}

		@Override public AppResourceProto.App.AppLicense[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppLicense[])super.previous();
		}

		public AppLicenseURI POST( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new AppLicenseURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public AppLicenseURI PUT( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new AppLicenseURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public AppLicenseURI POSTONPUT( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new AppLicenseURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public AppResourceProto.App.AppLicense POSTnGET( AppResourceProto.App.AppLicense m ) throws ResourceException
		{
			return (AppResourceProto.App.AppLicense)super.POSTnGET( m );
		}

		@Override public AppLicenseURI setQueryString(String queryStr)
		{
			return setQueryString(new AppLicenseURIQueryString(this,queryStr));
		}

		@Override public AppLicenseURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public AppLicenseURI setQueryString(AppLicenseURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * The cast holds only because every setQueryString overload here stores an
		 * AppLicenseURIQueryString.
		 */
		@Override public AppLicenseURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppLicenseURIQueryString(this));
			}
			return (AppLicenseURIQueryString)super.getQueryString();
		}

		public AppLicenseURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppLicenseURI( uri );
		}

	public class AppLicenseURIQueryString extends QueryString
	{
			AppLicenseURI uri = null;
			public AppLicenseURIQueryString(AppLicenseURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public AppLicenseURIQueryString(AppLicenseURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public AppLicenseURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public AppLicenseURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			@Override public AppLicenseURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
	/**
	 * template_name is required. MailTemplateProps has no per-entry key, so the path always ends
	 * at MailTemplateProps.
	 */
	public static MailTemplatePropsURI getMailTemplatePropsURI(java.lang.Object app_name,java.lang.Object template_name)
	{
		return new MailTemplatePropsURI(app_name,template_name);
	}
	
	/**
	 * Private, so it is reachable only inside AppResource; it hands the int straight to the
	 * constructor that takes no path.
	 */
	private static MailTemplatePropsURI getMailTemplatePropsURI(int dummy)
	{
		return new MailTemplatePropsURI(dummy);
	}

	/**
	 * URI for the mail template properties of one app template; its structure matches the other
	 * nested URI classes.
	 */
	public static class MailTemplatePropsURI extends URI
	{
		MailTemplatePropsURI(java.lang.Object app_name,java.lang.Object template_name)
		{
			// For example, app "a1" and template "t1" give
			// App/a1/AppTemplate/t1/MailTemplateProps.
			super("accounts",combine('/',new java.lang.Object[]{"App",app_name,"AppTemplate",template_name,"MailTemplateProps"}) );
		}
		
		/**
		 * The int only selects this overload and its value is ignored. The resource name passed to
		 * the base is null.
		 */
		private MailTemplatePropsURI(int dummy)
		{
			super("accounts",null);
		}
		
		/**
		 * Like the other copy constructors, this one does not copy the auth header; the POST, PUT
		 * and POSTONPUT wrappers reapply it.
		 */
		MailTemplatePropsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName() );
			setQueryString( (QueryString)uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override public MailTemplatePropsURI setAuthHeader( AuthHeader authHeader )
		{
			super.setAuthHeader( authHeader );
			return this;
		}

		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps GET() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps)super.GET();
		}

		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.GETS();
		}

		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.next();
		}

		@Override public AppResourceProto.App.AppTemplate.MailTemplateProps[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps[])super.previous();
		}

		public MailTemplatePropsURI POST( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			URI uri = super.POST( m );
			return new MailTemplatePropsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public MailTemplatePropsURI PUT( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			URI uri = super.PUT( m );
			return new MailTemplatePropsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public MailTemplatePropsURI POSTONPUT( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			URI uri = super.POSTONPUT( m );
			return new MailTemplatePropsURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public AppResourceProto.App.AppTemplate.MailTemplateProps POSTnGET( AppResourceProto.App.AppTemplate.MailTemplateProps m ) throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.MailTemplateProps)super.POSTnGET( m );
		}

		@Override public MailTemplatePropsURI setQueryString(String queryStr)
		{
			return setQueryString(new MailTemplatePropsURIQueryString(this,queryStr));
		}

		@Override public MailTemplatePropsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}

		public MailTemplatePropsURI setQueryString(MailTemplatePropsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * The cast holds only because every setQueryString overload here stores a
		 * MailTemplatePropsURIQueryString.
		 */
		@Override public MailTemplatePropsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailTemplatePropsURIQueryString(this));
			}
			return (MailTemplatePropsURIQueryString)super.getQueryString();
		}

		public MailTemplatePropsURI getInstance( String selfUrl )
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailTemplatePropsURI( uri );
		}

	public class MailTemplatePropsURIQueryString extends QueryString
	{
			MailTemplatePropsURI uri = null;
			public MailTemplatePropsURIQueryString(MailTemplatePropsURI uri)
			{
				super(uri); this.uri = uri;
			}
			
			public MailTemplatePropsURIQueryString(MailTemplatePropsURI uri, String queryStr)
			{
				super(uri,queryStr); this.uri = uri;
			}
			
			@Override public MailTemplatePropsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			@Override public MailTemplatePropsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria); 	
				return this;
			}
			
			@Override public MailTemplatePropsURI build() 
			{
				return uri.setQueryString(this);
			}
		}
	}
	
}
