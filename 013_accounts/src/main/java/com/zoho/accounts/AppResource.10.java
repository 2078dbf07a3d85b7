package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// URI wrapper classes for the API app module, path, operation, operation-security and server resources,
// with their query string helpers.
public class AppResource extends com.zoho.accounts.base.Accounts {

	/**
	 * Addresses the security settings of one operation in the "accounts" service. It nests the
	 * APIApp, APIModule, APIPath and APIOperation keys. The typed overrides narrow the base
	 * results to this resource's proto type.
	 */
	public static class APIOperationSecurityURI extends URI
	{
		/**
		 * Segments alternate collection names and keys. For example, app "a", module "m", path "p"
		 * and method "GET" give APIApp, a, APIModule, m, APIPath, p, APIOperation, GET,
		 * APIOperationSecurity.
		 */
		APIOperationSecurityURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
		{
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl, "APIOperation", http_method, "APIOperationSecurity"}));
		}

		/**
		 * Builds an instance with a null resource name. The int argument only selects this
		 * overload.
		 */
		private APIOperationSecurityURI(int dummy)
		{
			super("accounts", null);
		}

		/**
		 * Rewraps a base URI returned by the service. Only the resource name, query string and
		 * representation are copied, so the auth header is lost. Callers that need it must set it
		 * again.
		 */
		APIOperationSecurityURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast to QueryString picks the overload that re-parses the text. The copy becomes
			// a typed query string bound to this instance, not to the source URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public APIOperationSecurityURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity GET() throws ResourceException
	{
		// The base result must already be this proto type, or the cast throws ClassCastException.
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity) super.GET();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[] GETS() throws ResourceException
	{
		// An array cast needs the runtime array type itself to match. An Object[] holding these
		// messages would still throw ClassCastException.
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity[]) super.previous();
	}

	/**
	 * Returns the URI the service reports for the created resource, rewrapped as this type.
	 */
	public APIOperationSecurityURI POST(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		URI uri = super.POST(m);
		// The auth header is copied from this URI because the copy constructor drops it. Later
		// calls on the result then authenticate the same way.
		return new APIOperationSecurityURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIOperationSecurityURI PUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIOperationSecurityURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIOperationSecurityURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIOperationSecurityURI(uri).setAuthHeader(getAuthHeader());
	}

	/**
	 * Unlike POST, this returns the stored entity rather than its URI.
	 */
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity POSTnGET(AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation.APIOperationSecurity) super.POSTnGET(m);
	}

	@Override
	public APIOperationSecurityURI setQueryString(String queryStr)
	{
		// Wrapping the raw text in the typed query string keeps the cast in getQueryString valid.
		return setQueryString(new APIOperationSecurityURIQueryString(this, queryStr));
	}

	@Override
	public APIOperationSecurityURI setQueryString(QueryString qs)
	{
		// Round-trips through text so that any QueryString, including one built for another URI,
		// is replaced by a typed one owned by this URI.
		return setQueryString(qs.toString());
	}

	public APIOperationSecurityURI setQueryString(APIOperationSecurityURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	@Override
	public APIOperationSecurityURIQueryString getQueryString()
	{
		// Creates an empty typed query string on first access, so callers can chain setLimit or
		// setCriteria without a null check.
		if(!hasQueryString())
		{
			setQueryString(new APIOperationSecurityURIQueryString(this));
		}
		return (APIOperationSecurityURIQueryString) super.getQueryString();
	}

	public APIOperationSecurityURI getInstance(String selfUrl)
	{
		// The new URI reuses this URI's REST context and switched remote context, so it resolves
		// against the same endpoint. It carries no auth header.
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIOperationSecurityURI(uri);
	}

	/**
	 * A non-static inner class, so each instance also has an enclosing URI. The uri field is a
	 * typed back-reference that lets build() return the concrete URI type.
	 */
	public class APIOperationSecurityURIQueryString extends QueryString
	{
		APIOperationSecurityURI uri = null;

		public APIOperationSecurityURIQueryString(APIOperationSecurityURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIOperationSecurityURIQueryString(APIOperationSecurityURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		@Override
		public APIOperationSecurityURIQueryString setLimit(int idx, int count)
		{
			// Overridden only to narrow the return type, so chained calls keep the typed builder.
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIOperationSecurityURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		@Override
		public APIOperationSecurityURI build()
		{
			// Attaches this query string to its owning URI and returns that URI. This ends a
			// fluent chain started from getQueryString().
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * Addresses a single module of an app.
	 */
	public static APIModuleURI getAPIModuleURI(Object app_name, Object module_name)
	{
		return new APIModuleURI(app_name, module_name);
	}

	/**
	 * Addresses the module collection of an app, with no module key.
	 */
	public static APIModuleURI getAPIModuleURI(Object app_name)
	{
		return new APIModuleURI(app_name);
	}

	/**
	 * Same wrapper pattern as APIOperationSecurityURI, typed to APIModule.
	 */
	public static class APIModuleURI extends URI
	{
		APIModuleURI(Object app_name, Object module_name)
		{
			// For example, app "a" and module "m" give the segments APIApp, a, APIModule, m.
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name}));
		}

		APIModuleURI(Object app_name)
		{
			// Ends at the APIModule collection name, for use with GETS, next and previous.
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule"}));
		}

		APIModuleURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public APIModuleURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	@Override
	public AppResourceProto.APIApp.APIModule GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule) super.GET();
	}

	@Override
	public AppResourceProto.APIApp.APIModule[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule[]) super.previous();
	}

	public APIModuleURI POST(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		URI uri = super.POST(m);
		// The auth header is reapplied because the copy constructor does not carry it.
		return new APIModuleURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIModuleURI PUT(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIModuleURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIModuleURI POSTONPUT(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIModuleURI(uri).setAuthHeader(getAuthHeader());
	}

	public AppResourceProto.APIApp.APIModule POSTnGET(AppResourceProto.APIApp.APIModule m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule) super.POSTnGET(m);
	}

	@Override
	public APIModuleURI setQueryString(String queryStr)
	{
		return setQueryString(new APIModuleURIQueryString(this, queryStr));
	}

	@Override
	public APIModuleURI setQueryString(QueryString qs)
	{
		// Re-parsed from text so that the stored query string is always the typed subclass.
		return setQueryString(qs.toString());
	}

	public APIModuleURI setQueryString(APIModuleURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	@Override
	public APIModuleURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIModuleURIQueryString(this));
		}
		return (APIModuleURIQueryString) super.getQueryString();
	}

	public APIModuleURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIModuleURI(uri);
	}

	public class APIModuleURIQueryString extends QueryString
	{
		APIModuleURI uri = null;

		public APIModuleURIQueryString(APIModuleURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIModuleURIQueryString(APIModuleURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		@Override
		public APIModuleURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIModuleURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		@Override
		public APIModuleURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * Addresses a single path of a module.
	 */
	public static APIPathURI getAPIPathURI(Object app_name, Object module_name, Object path_url_apl)
	{
		return new APIPathURI(app_name, module_name, path_url_apl);
	}

	/**
	 * Addresses the path collection of a module, with no path key.
	 */
	public static APIPathURI getAPIPathURI(Object app_name, Object module_name)
	{
		return new APIPathURI(app_name, module_name);
	}

	/**
	 * Same wrapper pattern, typed to APIPath.
	 */
	public static class APIPathURI extends URI
	{
		APIPathURI(Object app_name, Object module_name, Object path_url_apl)
		{
			// For example, "a", "m" and "p" give APIApp, a, APIModule, m, APIPath, p.
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl}));
		}

		APIPathURI(Object app_name, Object module_name)
		{
			// Ends at the APIPath collection name, with no path key.
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath"}));
		}

		APIPathURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public APIPathURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	@Override
	public AppResourceProto.APIApp.APIModule.APIPath GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath) super.GET();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath[]) super.previous();
	}

	public APIPathURI POST(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		URI uri = super.POST(m);
		// The auth header is reapplied because the copy constructor does not carry it.
		return new APIPathURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIPathURI PUT(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIPathURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIPathURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIPathURI(uri).setAuthHeader(getAuthHeader());
	}

	public AppResourceProto.APIApp.APIModule.APIPath POSTnGET(AppResourceProto.APIApp.APIModule.APIPath m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath) super.POSTnGET(m);
	}

	@Override
	public APIPathURI setQueryString(String queryStr)
	{
		return setQueryString(new APIPathURIQueryString(this, queryStr));
	}

	@Override
	public APIPathURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	public APIPathURI setQueryString(APIPathURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	@Override
	public APIPathURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIPathURIQueryString(this));
		}
		return (APIPathURIQueryString) super.getQueryString();
	}

	public APIPathURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIPathURI(uri);
	}

	public class APIPathURIQueryString extends QueryString
	{
		APIPathURI uri = null;

		public APIPathURIQueryString(APIPathURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIPathURIQueryString(APIPathURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		@Override
		public APIPathURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIPathURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		@Override
		public APIPathURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * Addresses a single operation on a path.
	 */
	public static APIOperationURI getAPIOperationURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
	{
		return new APIOperationURI(app_name, module_name, path_url_apl, http_method);
	}

	/**
	 * Addresses the operation collection of a path, with no http_method key.
	 */
	public static APIOperationURI getAPIOperationURI(Object app_name, Object module_name, Object path_url_apl)
	{
		return new APIOperationURI(app_name, module_name, path_url_apl);
	}

	/**
	 * Same wrapper pattern, typed to APIOperation.
	 */
	public static class APIOperationURI extends URI
	{
		APIOperationURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
		{
			// The http_method value is the last key. For example, "GET" ends the segments with
			// APIOperation, GET.
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl, "APIOperation", http_method}));
		}

		APIOperationURI(Object app_name, Object module_name, Object path_url_apl)
		{
			// Ends at the APIOperation collection name.
			super("accounts", combine('/', new Object[] {"APIApp", app_name, "APIModule", module_name, "APIPath", path_url_apl, "APIOperation"}));
		}

		APIOperationURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public APIOperationURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation GET() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation) super.GET();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation[] next() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation[]) super.next();
	}

	@Override
	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation[] previous() throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation[]) super.previous();
	}

	public APIOperationURI POST(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		URI uri = super.POST(m);
		// The auth header is reapplied because the copy constructor does not carry it.
		return new APIOperationURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIOperationURI PUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIOperationURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIOperationURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIOperationURI(uri).setAuthHeader(getAuthHeader());
	}

	public AppResourceProto.APIApp.APIModule.APIPath.APIOperation POSTnGET(AppResourceProto.APIApp.APIModule.APIPath.APIOperation m) throws ResourceException
	{
		return (AppResourceProto.APIApp.APIModule.APIPath.APIOperation) super.POSTnGET(m);
	}

	@Override
	public APIOperationURI setQueryString(String queryStr)
	{
		return setQueryString(new APIOperationURIQueryString(this, queryStr));
	}

	@Override
	public APIOperationURI setQueryString(QueryString qs)
	{
		return setQueryString(qs.toString());
	}

	public APIOperationURI setQueryString(APIOperationURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	@Override
	public APIOperationURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIOperationURIQueryString(this));
		}
		return (APIOperationURIQueryString) super.getQueryString();
	}

	public APIOperationURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIOperationURI(uri);
	}

	public class APIOperationURIQueryString extends QueryString
	{
		APIOperationURI uri = null;

		public APIOperationURIQueryString(APIOperationURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIOperationURIQueryString(APIOperationURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		@Override
		public APIOperationURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIOperationURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		@Override
		public APIOperationURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

	/**
	 * Addresses one server entry. Unlike the other resources, it is not nested under an app.
	 */
	public static APIServerURI getAPIServerURI(Object server_url_apl)
	{
		return new APIServerURI(server_url_apl);
	}

	/**
	 * Addresses the whole server collection.
	 */
	public static APIServerURI getAPIServerURI()
	{
		return new APIServerURI();
	}

	/**
	 * Same wrapper pattern, typed to APIServer, with a top-level path.
	 */
	public static class APIServerURI extends URI
	{
		APIServerURI(Object server_url_apl)
		{
			// For example, server_url_apl "s" gives the two segments APIServer and s.
			super("accounts", combine('/', new Object[] {"APIServer", server_url_apl}));
		}

		APIServerURI()
		{
			// A single segment, so only the APIServer collection is addressed.
			super("accounts", combine('/', new Object[] {"APIServer"}));
		}

		APIServerURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public APIServerURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}


	@Override
	public AppResourceProto.APIServer GET() throws ResourceException
	{
		return (AppResourceProto.APIServer) super.GET();
	}

	@Override
	public AppResourceProto.APIServer[] GETS() throws ResourceException
	{
		return (AppResourceProto.APIServer[]) super.GETS();
	}

	@Override
	public AppResourceProto.APIServer[] next() throws ResourceException
	{
		return (AppResourceProto.APIServer[]) super.next();
	}

	@Override
	public AppResourceProto.APIServer[] previous() throws ResourceException
	{
		return (AppResourceProto.APIServer[]) super.previous();
	}

	public APIServerURI POST(AppResourceProto.APIServer m) throws ResourceException
	{
		URI uri = super.POST(m);
		// The auth header is reapplied because the copy constructor does not carry it.
		return new APIServerURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIServerURI PUT(AppResourceProto.APIServer m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new APIServerURI(uri).setAuthHeader(getAuthHeader());
	}

	public APIServerURI POSTONPUT(AppResourceProto.APIServer m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new APIServerURI(uri).setAuthHeader(getAuthHeader());
	}

	public AppResourceProto.APIServer POSTnGET(AppResourceProto.APIServer m) throws ResourceException
	{
		return (AppResourceProto.APIServer) super.POSTnGET(m);
	}

	@Override
	public APIServerURI setQueryString(String queryStr)
	{
		return setQueryString(new APIServerURIQueryString(this, queryStr));
	}

	@Override
	public APIServerURI setQueryString(QueryString qs)
	{
		// Re-parsed from text so that the stored query string is always an
		// APIServerURIQueryString.
		return setQueryString(qs.toString());
	}

	public APIServerURI setQueryString(APIServerURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}

	@Override
	public APIServerURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new APIServerURIQueryString(this));
		}
		return (APIServerURIQueryString) super.getQueryString();
	}

	public APIServerURI getInstance(String selfUrl)
	{
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new APIServerURI(uri);
	}

	public class APIServerURIQueryString extends QueryString
	{
		APIServerURI uri = null;

		public APIServerURIQueryString(APIServerURI uri)
		{
			super(uri);
			this.uri = uri;
		}

		public APIServerURIQueryString(APIServerURI uri, String qs)
		{
			super(uri, qs);
			this.uri = uri;
		}

		@Override
		public APIServerURIQueryString setLimit(int idx, int count)
		{
			super.setLimit(idx, count);
			return this;
		}

		@Override
		public APIServerURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}

		@Override
		public APIServerURI build()
		{
			return uri.setQueryString(this);
		}
	}

	}

}
