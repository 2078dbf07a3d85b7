package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * The GET, GETS, next and previous overrides all down-cast untyped base results, which would
 * otherwise raise these warnings.
 */
@SuppressWarnings(value={"cast", "unchecked"})
public class AppResource extends com.zoho.accounts.base.Accounts
{
	public static class AppSyncReinitDataURI extends URI
	{
		AppSyncReinitDataURI(Object app_name,Object appsync_id)
		{
			// Path segments in this order: App, app name, AppSyncReinitData, id.
			super("accounts",combine('/',new Object[]{"App",app_name,"AppSyncReinitData",appsync_id}));
		}
		
		AppSyncReinitDataURI(Object app_name)
		{
			// Without an id the path ends at the AppSyncReinitData segment.
			super("accounts",combine('/',new Object[]{"App",app_name,"AppSyncReinitData"}));
		}
		
		AppSyncReinitDataURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which re-wraps the copied query string in
			// this class's typed subclass instead of storing the source URI's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AppSyncReinitDataURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.AppSyncReinitData GET() throws ResourceException
		{
			// The base result is down-cast, so a payload of another type fails here with a
			// ClassCastException.
			return (AppResourceProto.App.AppSyncReinitData)super.GET();
		}
		
		public AppResourceProto.App.AppSyncReinitData[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData[])super.GETS();
		}
		
		public AppResourceProto.App.AppSyncReinitData[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData[])super.next();
		}
		
		public AppResourceProto.App.AppSyncReinitData[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData[])super.previous();
		}
		
		
		public AppSyncReinitDataURI  POST(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			// The copy constructor carries over only the resource name, query string and
			// representation, so this URI's auth header is set again on the returned URI.
			return new AppSyncReinitDataURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppSyncReinitDataURI  PUT(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new AppSyncReinitDataURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppSyncReinitDataURI POSTONPUT(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new AppSyncReinitDataURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Returns the body as the typed message, not a URI as POST does.
		 */
		public AppResourceProto.App.AppSyncReinitData POSTnGET(AppResourceProto.App.AppSyncReinitData m) throws ResourceException
		{
			return (AppResourceProto.App.AppSyncReinitData)super.POSTnGET(m);
		}
		
		public AppSyncReinitDataURI setQueryString(String queryStr)
		{
			return setQueryString(new AppSyncReinitDataURIQueryString(this,queryStr));
		}
		
		public AppSyncReinitDataURI setQueryString(QueryString qs)
		{
			// The incoming query string is rendered to text and reparsed into this URI's own
			// query-string type, so the stored value is always an AppSyncReinitDataURIQueryString;
			// getQueryString relies on that when it casts.
			return setQueryString(qs.toString());
		}
		
		public AppSyncReinitDataURI setQueryString(AppSyncReinitDataURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppSyncReinitDataURIQueryString getQueryString()
		{
			// A URI with no query string gets an empty typed one here, so callers can chain
			// setLimit or setCriteria and then build() without a null check.
			if(!hasQueryString())
			{
				setQueryString(new AppSyncReinitDataURIQueryString(this));
			}
			return ((AppSyncReinitDataURIQueryString)super.getQueryString());
		}
		
		public AppSyncReinitDataURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			// The new instance is resolved against this URI's REST and remote contexts, but unlike
			// POST and PUT no auth header is copied onto it.
			return new AppSyncReinitDataURI(uri);
		}
		public class AppSyncReinitDataURIQueryString extends QueryString
		{
			/**
			 * Kept separately from the enclosing instance because build() applies the query string
			 * to this URI.
			 */
			AppSyncReinitDataURI uri = null;
			public AppSyncReinitDataURIQueryString(AppSyncReinitDataURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppSyncReinitDataURIQueryString(AppSyncReinitDataURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppSyncReinitDataURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public AppSyncReinitDataURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			public AppSyncReinitDataURI build()
			{
				// The query string is attached to the URI it was created with, and that URI is
				// returned so the chain can go on to GET or GETS.
				return uri.setQueryString(this);
			}
		}
	}
	public static StatementURI getStatementURI(Object app_name,Object statement_id)
	{
		return new StatementURI(app_name,statement_id);
	}
	public static StatementURI getStatementURI(Object app_name)
	{
		return new StatementURI(app_name);
	}
	public static class StatementURI extends URI
	{
		StatementURI(Object app_name,Object statement_id)
		{
			// Path segments in this order: App, app name, Statement, statement id.
			super("accounts",combine('/',new Object[]{"App",app_name,"Statement",statement_id}));
		}
		
		StatementURI(Object app_name)
		{
			// Without a statement id the path ends at the Statement segment.
			super("accounts",combine('/',new Object[]{"App",app_name,"Statement"}));
		}
		
		StatementURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public StatementURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.Statement GET() throws ResourceException
		{
			return (AppResourceProto.App.Statement)super.GET();
		}
		
		public AppResourceProto.App.Statement[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Statement[])super.GETS();
		}
		
		public AppResourceProto.App.Statement[] next() throws ResourceException
		{
			return (AppResourceProto.App.Statement[])super.next();
		}
		
		public AppResourceProto.App.Statement[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Statement[])super.previous();
		}
		
		
		public StatementURI  POST(AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			// The auth header is set again because the URI returned by the base call is rebuilt
			// through the copy constructor.
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		public StatementURI  PUT(AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		public StatementURI POSTONPUT(AppResourceProto.App.Statement m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new StatementURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppResourceProto.App.Statement POSTnGET(AppResourceProto.App.Statement m) throws ResourceException
		{
			return (AppResourceProto.App.Statement)super.POSTnGET(m);
		}
		
		public StatementURI setQueryString(String queryStr)
		{
			return setQueryString(new StatementURIQueryString(this,queryStr));
		}
		
		public StatementURI setQueryString(QueryString qs)
		{
			// The same reparse as in AppSyncReinitDataURI, so the cast in getQueryString below
			// always holds.
			return setQueryString(qs.toString());
		}
		
		public StatementURI setQueryString(StatementURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public StatementURIQueryString getQueryString()
		{
			// A missing query string is replaced by an empty StatementURIQueryString before the
			// cast.
			if(!hasQueryString())
			{
				setQueryString(new StatementURIQueryString(this));
			}
			return ((StatementURIQueryString)super.getQueryString());
		}
		
		public StatementURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new StatementURI(uri);
		}
		public class StatementURIQueryString extends QueryString
		{
			StatementURI uri = null;
			public StatementURIQueryString(StatementURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public StatementURIQueryString(StatementURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public StatementURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public StatementURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			public StatementURI build()
			{
				// Attaches this query string to its StatementURI and returns that URI for
				// chaining.
				return uri.setQueryString(this);
			}
		}
	}
	public static BannerTemplatePropsURI getBannerTemplatePropsURI(Object app_name,Object template_name)
	{
		return new BannerTemplatePropsURI(app_name,template_name);
	}
	// Private, so the null-path constructor below can be reached only from inside AppResource.
	private static BannerTemplatePropsURI getBannerTemplatePropsURI(int dummy)
	{
		return new BannerTemplatePropsURI(dummy);
	}
	public static class BannerTemplatePropsURI extends URI
	{
		BannerTemplatePropsURI(Object app_name,Object template_name)
		{
			// The template segment is named AppTemplate, and BannerTemplateProps comes after the
			// template name, so both names are needed.
			super("accounts",combine('/',new Object[]{"App",app_name,"AppTemplate",template_name,"BannerTemplateProps"}));
		}
		
		private BannerTemplatePropsURI(int dummy)
		{
			// The resource name is null here; this instance carries no App or template path
			// segments.
			super("accounts",null);
		}
		
		BannerTemplatePropsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public BannerTemplatePropsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.AppTemplate.BannerTemplateProps GET() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps)super.GET();
		}
		
		public AppResourceProto.App.AppTemplate.BannerTemplateProps[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.GETS();
		}
		
		public AppResourceProto.App.AppTemplate.BannerTemplateProps[] next() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.next();
		}
		
		public AppResourceProto.App.AppTemplate.BannerTemplateProps[] previous() throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps[])super.previous();
		}
		
		
		public BannerTemplatePropsURI  POST(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			// The auth header is set again on the rebuilt URI, as in the other resource classes.
			return new BannerTemplatePropsURI(uri).setAuthHeader(getAuthHeader());
		}
		public BannerTemplatePropsURI  PUT(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new BannerTemplatePropsURI(uri).setAuthHeader(getAuthHeader());
		}
		public BannerTemplatePropsURI POSTONPUT(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new BannerTemplatePropsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppResourceProto.App.AppTemplate.BannerTemplateProps POSTnGET(AppResourceProto.App.AppTemplate.BannerTemplateProps m) throws ResourceException
		{
			return (AppResourceProto.App.AppTemplate.BannerTemplateProps)super.POSTnGET(m);
		}
		
		public BannerTemplatePropsURI setQueryString(String queryStr)
		{
			return setQueryString(new BannerTemplatePropsURIQueryString(this,queryStr));
		}
		
		public BannerTemplatePropsURI setQueryString(QueryString qs)
		{
			// Reparsed into a BannerTemplatePropsURIQueryString so the cast in getQueryString
			// holds.
			return setQueryString(qs.toString());
		}
		
		public BannerTemplatePropsURI setQueryString(BannerTemplatePropsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public BannerTemplatePropsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new BannerTemplatePropsURIQueryString(this));
			}
			return ((BannerTemplatePropsURIQueryString)super.getQueryString());
		}
		
		public BannerTemplatePropsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new BannerTemplatePropsURI(uri);
		}
		public class BannerTemplatePropsURIQueryString extends QueryString
		{
			BannerTemplatePropsURI uri = null;
			public BannerTemplatePropsURIQueryString(BannerTemplatePropsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public BannerTemplatePropsURIQueryString(BannerTemplatePropsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public BannerTemplatePropsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public BannerTemplatePropsURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			public BannerTemplatePropsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_name,Object role_name,Object operation)
	{
		return new AppRoleOperationsURI(app_name,role_name,operation);
	}
	public static AppRoleOperationsURI getAppRoleOperationsURI(Object app_name,Object role_name)
	{
		return new AppRoleOperationsURI(app_name,role_name);
	}
	public static class AppRoleOperationsURI extends URI
	{
		AppRoleOperationsURI(Object app_name,Object role_name,Object operation)
		{
			// Path segments in this order: App, app name, Role, role name, AppRoleOperations,
			// operation.
			super("accounts",combine('/',new Object[]{"App",app_name,"Role",role_name,"AppRoleOperations",operation}));
		}
		
		AppRoleOperationsURI(Object app_name,Object role_name)
		{
			// Without an operation the path ends at the AppRoleOperations segment.
			super("accounts",combine('/',new Object[]{"App",app_name,"Role",role_name,"AppRoleOperations"}));
		}
		
		AppRoleOperationsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public AppRoleOperationsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public AppResourceProto.App.Role.AppRoleOperations GET() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations)super.GET();
		}
		
		public AppResourceProto.App.Role.AppRoleOperations[] GETS() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations[])super.GETS();
		}
		
		public AppResourceProto.App.Role.AppRoleOperations[] next() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations[])super.next();
		}
		
		public AppResourceProto.App.Role.AppRoleOperations[] previous() throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations[])super.previous();
		}
		
		
		public AppRoleOperationsURI  POST(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			URI uri=(URI)super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppRoleOperationsURI  PUT(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			URI uri=(URI)super.PUT(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppRoleOperationsURI POSTONPUT(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			URI uri=(URI)super.POSTONPUT(m);
			return new AppRoleOperationsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AppResourceProto.App.Role.AppRoleOperations POSTnGET(AppResourceProto.App.Role.AppRoleOperations m) throws ResourceException
		{
			return (AppResourceProto.App.Role.AppRoleOperations)super.POSTnGET(m);
		}
		
		public AppRoleOperationsURI setQueryString(String queryStr)
		{
			return setQueryString(new AppRoleOperationsURIQueryString(this,queryStr));
		}
		
		public AppRoleOperationsURI setQueryString(QueryString qs)
		{
			// Reparsed into an AppRoleOperationsURIQueryString so the cast in getQueryString
			// holds.
			return setQueryString(qs.toString());
		}
		
		public AppRoleOperationsURI setQueryString(AppRoleOperationsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		
		public AppRoleOperationsURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access so the chained builder always
			// has a target.
			if(!hasQueryString())
			{
				setQueryString(new AppRoleOperationsURIQueryString(this));
			}
			return ((AppRoleOperationsURIQueryString)super.getQueryString());
		}
		
		public AppRoleOperationsURI getInstance(String selfUrl)
		{
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);
			return new AppRoleOperationsURI(uri);
		}
		public class AppRoleOperationsURIQueryString extends QueryString
		{
			AppRoleOperationsURI uri = null;
			public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public AppRoleOperationsURIQueryString(AppRoleOperationsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public AppRoleOperationsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			
			public AppRoleOperationsURIQueryString setCriteria(Criteria c)
			{
				super.setCriteria(c);
				return this;
			}
			public AppRoleOperationsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	// The three arguments are passed to the constructor in this order: app name, system role name,
	// zuid.
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name,Object system_role_name,Object zuid)
	{
		return new UserSystemRolesURI(app_name,system_role_name,zuid);
	}
	public static UserSystemRolesURI getUserSystemRolesURI(Object app_name,Object system_role_name)
	{
		return new UserSystemRolesURI(app_name,system_role_name);
	}
	
}
