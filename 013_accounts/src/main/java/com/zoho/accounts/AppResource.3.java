package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// URI factory methods and nested URI classes for mail types, app templates, roles, mail senders
// and app system sub-roles of an app.
public class AppResource extends com.zoho.accounts.base.Accounts
{
	/**
	 * Each factory pair returns the single-item form when the key is given and the collection form
	 * without it; the arguments go into the path unchanged.
	 */
	public static AppLanguagesURI getAppLanguagesURI(Object app_name,Object language_code)
	{
		return new AppLanguagesURI(app_name,language_code);
	}
	public static AppLanguagesURI getAppLanguagesURI(Object app_name)
	{
		return new AppLanguagesURI(app_name);
	}
	public static MailTypesURI getMailTypesURI(Object app_name,Object mail_type_name)
	{
		return new MailTypesURI(app_name,mail_type_name);
	}
	public static MailTypesURI getMailTypesURI(Object app_name)
	{
		return new MailTypesURI(app_name);
	}
	public static AppTemplateURI getAppTemplateURI(Object app_name,Object template_name)
	{
		return new AppTemplateURI(app_name,template_name);
	}
	public static AppTemplateURI getAppTemplateURI(Object app_name)
	{
		return new AppTemplateURI(app_name);
	}
	public static RoleURI getRoleURI(Object app_name,Object role_name)
	{
		return new RoleURI(app_name,role_name);
	}
	public static RoleURI getRoleURI(Object app_name)
	{
		return new RoleURI(app_name);
	}
	public static MailSenderURI getMailSenderURI(Object app_name,Object mail_type_name)
	{
		return new MailSenderURI(app_name,mail_type_name);
	}
	/**
	 * The int only selects this overload; its value is never read, and the URI it returns has a
	 * null resource name.
	 */
	private static MailSenderURI getMailSenderURI(int dummy)
	{
		return new MailSenderURI(dummy);
	}
	public static AppSystemSubRoleURI getAppSystemSubRoleURI(Object app_name,Object system_role_name,Object child_role_id)
	{
		return new AppSystemSubRoleURI(app_name,system_role_name,child_role_id);
	}
	public static AppSystemSubRoleURI getAppSystemSubRoleURI(Object app_name,Object system_role_name)
	{
		return new AppSystemSubRoleURI(app_name,system_role_name);
	}
	/**
	 * Typed URI for App/<app>/MailTypes, optionally narrowed to one mail type name. Every read
	 * casts the base result to AppResourceProto.App.MailTypes, so a response of another type fails
	 * with ClassCastException at the cast, not later in the caller.
	 */
	public static class MailTypesURI extends URI
	{
		MailTypesURI(Object app_name, Object mail_type_name)
		{
			// Example: ("crm", "welcome") gives the segments App, crm, MailTypes, welcome, passed
			// to combine with '/' as the separator.
			super("accounts",combine('/', new Object[]{ "App", app_name, "MailTypes", mail_type_name }));
		}
		MailTypesURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "MailTypes" }));
		}
		/**
		 * Rebuilds a typed URI from any URI. The resource name, query string and representation
		 * are copied; the auth header is not.
		 */
		MailTypesURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which turns the text into this class's own
			// query string type.
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
		public MailTypesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AppResourceProto.App.MailTypes GET () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes)super.GET();
		}
		@Override
		public AppResourceProto.App.MailTypes[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes[])super.GETS();
		}
		@Override
		public AppResourceProto.App.MailTypes[] next() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes[])super.next();
		}
		@Override
		public AppResourceProto.App.MailTypes[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes[])super.previous();

		}
		/**
		 * The base call returns a plain URI, so it is wrapped again to keep the typed methods. The
		 * auth header is set explicitly because the copy constructor leaves it out.
		 */
		public MailTypesURI POST(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public MailTypesURI PUT(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public MailTypesURI POSTONPUT(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailTypesURI(uri).setAuthHeader(this.getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the entity rather than a URI for it.
		 */
		public AppResourceProto.App.MailTypes POSTnGET(AppResourceProto.App.MailTypes m) throws ResourceException
		{
			return (AppResourceProto.App.MailTypes)super.POSTnGET(m);
		}
		@Override
		public MailTypesURI setQueryString(String queryStr)
		{
			// The typed argument binds the MailTypesURIQueryString overload below, not the
			// QueryString one. Without that overload, this method and the next would call each
			// other without end.
			return setQueryString(new MailTypesURIQueryString(this,queryStr));
		}
		@Override
		public MailTypesURI setQueryString(QueryString qs)
		{
			// Any QueryString, even one built for another URI, is turned into text and re-parsed.
			// The stored query string is then always of the typed class and bound to this URI. A
			// null argument throws NullPointerException here.
			return setQueryString(qs.toString());
		}
		public MailTypesURI setQueryString(MailTypesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public MailTypesURIQueryString getQueryString()
		{
			// Attaches an empty query string on first use, so this never returns null and the cast
			// below holds.
			if(!hasQueryString())
			{
				setQueryString(new MailTypesURIQueryString(this));
			}
			return (MailTypesURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl against this URI's REST and switched remote contexts. The result
		 * carries no auth header, so set one before calling it.
		 */
		public MailTypesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailTypesURI(uri);
		}
		/**
		 * Non-static inner class: outside this URI it needs an enclosing instance, as in uri.new
		 * MailTypesURIQueryString(uri). The overrides only narrow return types so that setLimit
		 * and setCriteria can chain into build().
		 */
		public  class MailTypesURIQueryString extends QueryString
		{
			MailTypesURI uri = null;
			public MailTypesURIQueryString(MailTypesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailTypesURIQueryString(MailTypesURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public MailTypesURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public MailTypesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public MailTypesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Same pattern as MailTypesURI, for App/<app>/AppTemplate, optionally narrowed to one template
	 * name. Reads cast to AppResourceProto.App.AppTemplate.
	 */
	public static class AppTemplateURI extends URI
	{
		AppTemplateURI(Object app_name, Object template_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppTemplate", template_name }));
		}
		AppTemplateURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppTemplate" }));
		}
		/**
		 * Copies the resource name, query string and representation but not the auth header. POST,
		 * PUT and POSTONPUT set the header again themselves.
		 */
		AppTemplateURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppTemplateURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AppResourceProto.App.AppTemplate GET () throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate)super.GET();
		}
		@Override
		public AppResourceProto.App.AppTemplate[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate[])super.GETS();
		}
		@Override
		public AppResourceProto.App.AppTemplate[] next() throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate[])super.next();
		}
		@Override
		public AppResourceProto.App.AppTemplate[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.AppTemplate[])super.previous();

		}
		public AppTemplateURI POST(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppTemplateURI PUT(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppTemplateURI POSTONPUT(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppTemplateURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppResourceProto.App.AppTemplate POSTnGET(AppResourceProto.App.AppTemplate m) throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate)super.POSTnGET(m);
		}
		@Override
		public AppTemplateURI setQueryString(String queryStr)
		{
			return setQueryString(new AppTemplateURIQueryString(this,queryStr));
		}
		@Override
		public AppTemplateURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AppTemplateURI setQueryString(AppTemplateURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AppTemplateURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new AppTemplateURIQueryString(this));
			}
			return (AppTemplateURIQueryString)super.getQueryString();
		}
		public AppTemplateURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppTemplateURI(uri);
		}
		public  class AppTemplateURIQueryString extends QueryString
		{
			AppTemplateURI uri = null;
			public AppTemplateURIQueryString(AppTemplateURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppTemplateURIQueryString(AppTemplateURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public AppTemplateURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public AppTemplateURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AppTemplateURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Same pattern as MailTypesURI, for App/<app>/Role, optionally narrowed to one role name.
	 * Reads cast to AppResourceProto.App.Role.
	 */
	public static class RoleURI extends URI
	{
		RoleURI(Object app_name, Object role_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "Role", role_name }));
		}
		RoleURI(Object app_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "Role" }));
		}
		RoleURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
		public RoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AppResourceProto.App.Role GET () throws ResourceException
		{
		   return (AppResourceProto.App.Role)super.GET();
		}
		@Override
		public AppResourceProto.App.Role[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.Role[])super.GETS();
		}
		@Override
		public AppResourceProto.App.Role[] next() throws ResourceException
		{
		   return (AppResourceProto.App.Role[])super.next();
		}
		@Override
		public AppResourceProto.App.Role[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.Role[])super.previous();

		}
		public RoleURI POST(AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public RoleURI PUT(AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public RoleURI POSTONPUT(AppResourceProto.App.Role m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new RoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppResourceProto.App.Role POSTnGET(AppResourceProto.App.Role m) throws ResourceException
		{
			return (AppResourceProto.App.Role)super.POSTnGET(m);
		}
		@Override
		public RoleURI setQueryString(String queryStr)
		{
			return setQueryString(new RoleURIQueryString(this,queryStr));
		}
		/**
		 * Re-parses through text so the stored query string is always a RoleURIQueryString. A null
		 * argument throws NullPointerException.
		 */
		@Override
		public RoleURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public RoleURI setQueryString(RoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public RoleURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new RoleURIQueryString(this));
			}
			return (RoleURIQueryString)super.getQueryString();
		}
		public RoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new RoleURI(uri);
		}
		public  class RoleURIQueryString extends QueryString
		{
			RoleURI uri = null;
			public RoleURIQueryString(RoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public RoleURIQueryString(RoleURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public RoleURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public RoleURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public RoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The path App/<app>/MailTypes/<mail type>/MailSender ends without a sender key. Every
	 * instance built from names therefore addresses the sender under one mail type, and no
	 * app-only constructor exists.
	 */
	public static class MailSenderURI extends URI
	{
		MailSenderURI(Object app_name, Object mail_type_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "MailTypes", mail_type_name, "MailSender" }));
		}
		/**
		 * The int value is ignored and the resource name is null. Only the private factory above
		 * reaches this constructor.
		 */
		private MailSenderURI(int dummy)
		{
			super("accounts",null);
		}
		MailSenderURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
		public MailSenderURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AppResourceProto.App.MailTypes.MailSender GET () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender)super.GET();
		}
		@Override
		public AppResourceProto.App.MailTypes.MailSender[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender[])super.GETS();
		}
		@Override
		public AppResourceProto.App.MailTypes.MailSender[] next() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender[])super.next();
		}
		@Override
		public AppResourceProto.App.MailTypes.MailSender[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.MailTypes.MailSender[])super.previous();

		}
		public MailSenderURI POST(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public MailSenderURI PUT(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public MailSenderURI POSTONPUT(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new MailSenderURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppResourceProto.App.MailTypes.MailSender POSTnGET(AppResourceProto.App.MailTypes.MailSender m) throws ResourceException
		{
			return (AppResourceProto.App.MailTypes.MailSender)super.POSTnGET(m);
		}
		@Override
		public MailSenderURI setQueryString(String queryStr)
		{
			return setQueryString(new MailSenderURIQueryString(this,queryStr));
		}
		@Override
		public MailSenderURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public MailSenderURI setQueryString(MailSenderURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public MailSenderURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new MailSenderURIQueryString(this));
			}
			return (MailSenderURIQueryString)super.getQueryString();
		}
		public MailSenderURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new MailSenderURI(uri);
		}
		public  class MailSenderURIQueryString extends QueryString
		{
			MailSenderURI uri = null;
			public MailSenderURIQueryString(MailSenderURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public MailSenderURIQueryString(MailSenderURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public MailSenderURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public MailSenderURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public MailSenderURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Nests below a system role: App/<app>/AppSystemRole/<system role>/AppSystemSubRole,
	 * optionally followed by a child role id. The two-argument form covers all sub-roles of one
	 * system role. Reads cast to AppResourceProto.App.AppSystemRole.AppSystemSubRole.
	 */
	public static class AppSystemSubRoleURI extends URI
	{
		AppSystemSubRoleURI(Object app_name, Object system_role_name, Object child_role_id)
		{
			// Example: ("crm", "admin", 42) gives the segments App, crm, AppSystemRole, admin,
			// AppSystemSubRole, 42.
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppSystemRole", system_role_name, "AppSystemSubRole", child_role_id }));
		}
		AppSystemSubRoleURI(Object app_name, Object system_role_name)
		{
			super("accounts",combine('/', new Object[]{ "App", app_name, "AppSystemRole", system_role_name, "AppSystemSubRole" }));
		}
		/**
		 * Copies the resource name, query string and representation but not the auth header.
		 */
		AppSystemSubRoleURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			this.setQueryString((QueryString) uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		@Override
		public AppSystemSubRoleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole GET () throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole)super.GET();
		}
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole[] GETS () throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole[])super.GETS();
		}
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole[] next() throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole[])super.next();
		}
		@Override
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole[] previous() throws ResourceException
		{
		   return (AppResourceProto.App.AppSystemRole.AppSystemSubRole[])super.previous();

		}
		public AppSystemSubRoleURI POST(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new AppSystemSubRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AppSystemSubRoleURI PUT(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new AppSystemSubRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppSystemSubRoleURI POSTONPUT(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new AppSystemSubRoleURI(uri).setAuthHeader(this.getAuthHeader());
		}
		public AppResourceProto.App.AppSystemRole.AppSystemSubRole POSTnGET(AppResourceProto.App.AppSystemRole.AppSystemSubRole m) throws ResourceException
		{
			return (AppResourceProto.App.AppSystemRole.AppSystemSubRole)super.POSTnGET(m);
		}
		@Override
		public AppSystemSubRoleURI setQueryString(String queryStr)
		{
			return setQueryString(new AppSystemSubRoleURIQueryString(this,queryStr));
		}
		@Override
		public AppSystemSubRoleURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public AppSystemSubRoleURI setQueryString(AppSystemSubRoleURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public AppSystemSubRoleURIQueryString getQueryString()
		{
			// Lazily attaches an empty typed query string, so the cast below cannot fail.
			if(!hasQueryString())
			{
				setQueryString(new AppSystemSubRoleURIQueryString(this));
			}
			return (AppSystemSubRoleURIQueryString)super.getQueryString();
		}
		public AppSystemSubRoleURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AppSystemSubRoleURI(uri);
		}
		public  class AppSystemSubRoleURIQueryString extends QueryString
		{
			AppSystemSubRoleURI uri = null;
			public AppSystemSubRoleURIQueryString(AppSystemSubRoleURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppSystemSubRoleURIQueryString(AppSystemSubRoleURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			@Override
			public AppSystemSubRoleURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public AppSystemSubRoleURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public AppSystemSubRoleURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
}
