package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Holds static getters and nested typed URI classes for the "accounts" service. Each nested class
 * narrows the generic URI calls to one resource type.
 */
public class AppResource extends  com.zoho.accounts.base.Accounts
{
	///******************************************************************************///
	///**  APIs related to App Grid Information                                     **///
	///**  Uri path - '/GridName/{grid_name}/AppGridInfo'                           **///
	///******************************************************************************///

	/**
	 * 
	 * Get uri referencing the resource - AppGridInfo.
	 * 
	 */
    public static class AppGridInfoURI extends URI
    {
    	/**
    	 * The constructors are package-private, and AppResource has no static getter for this
    	 * type. Instances come from package code, the rewrapping methods or getInstance.
    	 */
    	AppGridInfoURI(Object grid_name,Object app_id)
		{
    		// The segments must alternate literal names and ids in server path order. For
    		// grid_name "us" and app_id 42 they are "GridName", "us", "AppGridInfo", 42, matching
    		// '/GridName/{grid_name}/AppGridInfo/{app_id}'.
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"AppGridInfo",app_id}));
		}
		AppGridInfoURI(Object grid_name)
		{
    		// Without an app id this refers to the whole AppGridInfo collection of the grid, the
    		// form GETS and POST are used with.
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"AppGridInfo"}));
		}
		AppGridInfoURI(URI uri)
		{
			// The service name is always "accounts", whatever service the source uri had. Only the
			// resource name, query string and representation are carried over. The auth header is
			// not, so callers of this constructor must set it themselves.
			super("accounts",uri.getUniqueResourceName());
			// The cast to QueryString selects the QueryString overload, so the source query string
			// is copied as text and rebuilt as a typed query string tied to this URI. A null query
			// string from uri would fail in toString there.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return AppGridInfoURI
		 */
		
		public AppGridInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			// The override narrows the return type so fluent chains keep the AppGridInfoURI type.
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.GridName.AppGridInfo
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo GET() throws ResourceException
		{
			// Throws ClassCastException if the base GET yields an object of any other type. A null
			// result passes the cast unchanged.
			return (AppResourceProto.GridName.AppGridInfo)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.GridName.AppGridInfo[]
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo[] GETS() throws ResourceException
		{
			// An array cast checks the runtime component type, so this needs the base GETS to
			// build an AppGridInfo[], not an Object[]. Otherwise it throws ClassCastException even
			// when every element is an AppGridInfo.
			return (AppResourceProto.GridName.AppGridInfo[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.GridName.AppGridInfo[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo[] next() throws ResourceException
		{
			// Uses the same array-typing rule as GETS.
			return (AppResourceProto.GridName.AppGridInfo[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.GridName.AppGridInfo[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo[] previous() throws ResourceException
		{
			// Uses the same array-typing rule as GETS.
			return (AppResourceProto.GridName.AppGridInfo[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.GridName.AppGridInfo}.
		 * 
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppGridInfoURI POST(AppResourceProto.GridName.AppGridInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The URI returned by the base POST is rewrapped so later calls get the typed
			// GET/GETS. The auth header is copied because the wrapping constructor drops it.
			// Without this, calls made through the returned URI would go out without it.
			return new AppGridInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.AppGridInfo}.
		 * 
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppGridInfoURI PUT(AppResourceProto.GridName.AppGridInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			// Same rewrap as POST. Without the copied auth header, the URI returned from an update
			// would be unauthenticated.
			return new AppGridInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.AppGridInfo}.
		 * 
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppGridInfoURI POSTONPUT(AppResourceProto.GridName.AppGridInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			// Same rewrap and auth header copy as POST.
			return new AppGridInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.GridName.AppGridInfo
		 * @see AppResourceProto.GridName.AppGridInfo
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.AppGridInfo POSTnGET(AppResourceProto.GridName.AppGridInfo m) throws ResourceException 
		{
			// Unlike POST, this returns the resource body rather than a URI, so there is no auth
			// header to carry over.
			return (AppResourceProto.GridName.AppGridInfo)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return AppGridInfoURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public AppGridInfoURI setQueryString(String qs)
		{
			// The string is parsed into a query string bound to this URI, replacing any one set
			// before.
			return setQueryString(new AppGridInfoURIQueryString(this,qs));
		}
		
		public AppGridInfoURI setQueryString(QueryString qs)
		{
			// Passing an AppGridInfoURIQueryString whose static type is QueryString still lands
			// here, not in the typed overload. The text is re-parsed into a new object bound to
			// this URI, and the caller's object is not stored. qs must be non-null, since toString
			// is called on it.
			return setQueryString(qs.toString());
		}
		
		/**
		 * This is the only overload that stores the object itself. The other two both end here
		 * after building a fresh typed instance.
		 */
		public AppGridInfoURI setQueryString(AppGridInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.AppGridInfoURI.AppGridInfoURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public AppGridInfoURIQueryString getQueryString()
		{
			// An empty query string bound to this URI is created on first access, so
			// getQueryString().setLimit(..).build() can be chained on a fresh URI without a null
			// check.
			if(!hasQueryString())
			{		
				setQueryString(new AppGridInfoURIQueryString(this));
			}
			// This cast holds because every setQueryString overload in this class stores an
			// AppGridInfoURIQueryString. A path that stored a plain QueryString would make this
			// line throw ClassCastException.
			return (AppGridInfoURIQueryString)super.getQueryString();
		}
		public AppGridInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			// The new URI reuses this URI's REST context and switched remote context, but no auth
			// header is set on it. Call setAuthHeader on the result before using it.
			return new AppGridInfoURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class AppGridInfoURIQueryString extends QueryString
		{
			/**
			 * This is an inner class, so each instance also holds an enclosing AppGridInfoURI.
			 * Code outside the URI must write uri.new AppGridInfoURIQueryString(uri). build() uses
			 * this field, not the enclosing instance, so the two can differ.
			 */
			AppGridInfoURI uri = null;
			
			public AppGridInfoURIQueryString(AppGridInfoURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public AppGridInfoURIQueryString(AppGridInfoURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return AppGridInfoURIQueryString
			 */
			public AppGridInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				// No range check is made here. Both ints go straight to the base QueryString.
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return AppGridInfoURIQueryString
			 */
			public AppGridInfoURIQueryString setCriteria(Criteria criteria)
			{
				// The criteria object is handed to the base unchanged. Any null handling is done
				// there.
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return AppGridInfoURI
			 */
			public AppGridInfoURI build()
			{
				// Passing this with its own static type picks the typed setQueryString overload,
				// so no string round trip happens. The returned URI is the one given to the
				// constructor.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to Look up ZID                                              **///
	///**  Uri path - '/GridName/{grid_name}/LookupZID'                             **///
	///******************************************************************************///
	
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/GridName/{grid_name}/LookupZID/{zid}' resource. 
	 * @param grid_name Required parameter.
	 * @param zid Required parameter.
	 * @return com.zoho.accounts.AppResource.LookupZIDURI
	 * @see AppResourceProto.GridName.LookupZID
	 */
	public static LookupZIDURI getLookupZIDURI(Object grid_name, Object zid)
	{
		// Refers to a single LookupZID entry. Both arguments become path segments in the order
		// grid_name, zid.
		return new LookupZIDURI(grid_name,zid);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/GridName/{grid_name}/LookupZID' resource. 
	 * @param grid_name Required parameter.
	 * @return com.zoho.accounts.AppResource.LookupZIDURI
	 * @see AppResourceProto.GridName.LookupZID
	 */
	public static LookupZIDURI getLookupZIDURI(Object grid_name)
	{
		// Refers to the LookupZID collection under the grid.
		return new LookupZIDURI(grid_name);
	}

	/**
	 * 
	 * Get uri referencing the resource - LookupZID.
	 * 
	 */
    public static class LookupZIDURI extends URI
    {
    	LookupZIDURI(Object grid_name,Object zid)
		{
    		// Segment order must match '/GridName/{grid_name}/LookupZID/{zid}'.
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"LookupZID",zid}));
		}
		LookupZIDURI(Object grid_name)
		{
    		super("accounts",combine('/',new Object[]{"GridName",grid_name,"LookupZID"}));
		}
		LookupZIDURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload, so the query string is rebuilt as a
			// LookupZIDURIQueryString. A null query string fails there.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return LookupZIDURI
		 */
		
		public LookupZIDURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.GridName.LookupZID
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID GET() throws ResourceException
		{
			return (AppResourceProto.GridName.LookupZID)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.GridName.LookupZID[]
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID[] GETS() throws ResourceException
		{
			return (AppResourceProto.GridName.LookupZID[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.GridName.LookupZID[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID[] next() throws ResourceException
		{
			return (AppResourceProto.GridName.LookupZID[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.GridName.LookupZID[]
		 * @see #GETS()
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID[] previous() throws ResourceException
		{
			return (AppResourceProto.GridName.LookupZID[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.GridName.LookupZID}.
		 * 
		 * @return com.zoho.accounts.AppResource.LookupZIDURI
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public LookupZIDURI POST(AppResourceProto.GridName.LookupZID m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the URI constructor drops it.
			return new LookupZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.LookupZID}.
		 * 
		 * @return com.zoho.accounts.AppResource.LookupZIDURI
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public LookupZIDURI PUT(AppResourceProto.GridName.LookupZID m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new LookupZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.GridName.LookupZID}.
		 * 
		 * @return com.zoho.accounts.AppResource.LookupZIDURI
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public LookupZIDURI POSTONPUT(AppResourceProto.GridName.LookupZID m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new LookupZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.GridName.LookupZID
		 * @see AppResourceProto.GridName.LookupZID
		 * @throws ResourceException
		 */
		public AppResourceProto.GridName.LookupZID POSTnGET(AppResourceProto.GridName.LookupZID m) throws ResourceException 
		{
			return (AppResourceProto.GridName.LookupZID)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return LookupZIDURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public LookupZIDURI setQueryString(String qs)
		{
			// Re-parses the string into a query string bound to this URI.
			return setQueryString(new LookupZIDURIQueryString(this,qs));
		}
		
		public LookupZIDURI setQueryString(QueryString qs)
		{
			// A non-null qs is required. Even a typed instance is re-parsed here when its static
			// type is QueryString.
			return setQueryString(qs.toString());
		}
		
		public LookupZIDURI setQueryString(LookupZIDURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.LookupZIDURI.LookupZIDURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public LookupZIDURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new LookupZIDURIQueryString(this));
			}
			// The cast relies on every setQueryString overload here storing a
			// LookupZIDURIQueryString.
			return (LookupZIDURIQueryString)super.getQueryString();
		}
		public LookupZIDURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			// The result has no auth header set.
			return new LookupZIDURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class LookupZIDURIQueryString extends QueryString
		{
			/**
			 * This is an inner class; outside code needs uri.new LookupZIDURIQueryString(uri).
			 */
			LookupZIDURI uri = null;
			
			public LookupZIDURIQueryString(LookupZIDURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public LookupZIDURIQueryString(LookupZIDURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return LookupZIDURIQueryString
			 */
			public LookupZIDURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return LookupZIDURIQueryString
			 */
			public LookupZIDURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return LookupZIDURI
			 */
			public LookupZIDURI build()
			{
				// Uses the typed overload, so the object is stored as is.
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to API App                                                  **///
	///**  Uri path - '/APIApp/{app_name}'                                          **///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}' resource. <br>
	 * @param app_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIAppURI
	 * @see AppResourceProto.APIApp
	 */
	public static APIAppURI getAPIAppURI(Object app_name)
	{
		// Refers to one API app, with app_name as the only id segment.
		return new APIAppURI(app_name);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp' resource. 
	 * @return com.zoho.accounts.AppResource.APIAppURI
	 * @see AppResourceProto.APIApp
	 */
	public static APIAppURI getAPIAppURI()
	{
		// The no-argument form refers to the '/APIApp' collection.
		return new APIAppURI();
	}

	/**
	 * 
	 * Get uri referencing the resource - APIApp.
	 * 
	 */
    public static class APIAppURI extends URI
    {
    	APIAppURI(Object app_name)
		{
    		super("accounts",combine('/',new Object[]{"APIApp",app_name}));
		}
		APIAppURI()
		{
    		// A single literal segment with no id refers to the collection.
    		super("accounts",combine('/',new Object[]{"APIApp"}));
		}
		APIAppURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Rebuilds the query string as an APIAppURIQueryString from its text. A null query
			// string fails there.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return APIAppURI
		 */
		
		public APIAppURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.APIApp
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp GET() throws ResourceException
		{
			return (AppResourceProto.APIApp)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.APIApp[]
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp[] GETS() throws ResourceException
		{
			return (AppResourceProto.APIApp[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.APIApp[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp[] next() throws ResourceException
		{
			return (AppResourceProto.APIApp[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.APIApp[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp[] previous() throws ResourceException
		{
			return (AppResourceProto.APIApp[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.APIApp}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIAppURI
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public APIAppURI POST(AppResourceProto.APIApp m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the URI constructor drops it.
			return new APIAppURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIAppURI
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public APIAppURI PUT(AppResourceProto.APIApp m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new APIAppURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIAppURI
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public APIAppURI POSTONPUT(AppResourceProto.APIApp m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new APIAppURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.APIApp
		 * @see AppResourceProto.APIApp
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp POSTnGET(AppResourceProto.APIApp m) throws ResourceException 
		{
			return (AppResourceProto.APIApp)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return APIAppURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public APIAppURI setQueryString(String qs)
		{
			return setQueryString(new APIAppURIQueryString(this,qs));
		}
		
		public APIAppURI setQueryString(QueryString qs)
		{
			// A non-null qs is required. It is always re-parsed.
			return setQueryString(qs.toString());
		}
		
		public APIAppURI setQueryString(APIAppURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.APIAppURI.APIAppURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public APIAppURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new APIAppURIQueryString(this));
			}
			// The cast relies on every setQueryString overload here storing an
			// APIAppURIQueryString.
			return (APIAppURIQueryString)super.getQueryString();
		}
		public APIAppURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			// The result has no auth header set.
			return new APIAppURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class APIAppURIQueryString extends QueryString
		{
			APIAppURI uri = null;
			
			public APIAppURIQueryString(APIAppURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public APIAppURIQueryString(APIAppURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return APIAppURIQueryString
			 */
			public APIAppURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return APIAppURIQueryString
			 */
			public APIAppURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return APIAppURI
			 */
			public APIAppURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to API Component                                            **///
	///**  Uri path - '/APIApp/{app_name}/APIModule/{module_name}/APIComponent/{component_name}'**///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIComponent/{component_name}' resource.
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @param component_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIComponentURI
	 * @see AppResourceProto.APIApp.APIModule.APIComponent
	 */
	public static APIComponentURI getAPIComponentURI(Object app_name, Object module_name, Object component_name)
	{
		// All three ids are required, and their order fixes the path: app, module, then component.
		return new APIComponentURI(app_name,module_name,component_name);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIComponent' resource. 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIComponentURI
	 * @see AppResourceProto.APIApp.APIModule.APIComponent
	 */
	public static APIComponentURI getAPIComponentURI(Object app_name, Object module_name)
	{
		return new APIComponentURI(app_name,module_name);
	}

	/**
	 * 
	 * Get uri referencing the resource - APIComponent.
	 * 
	 */
    public static class APIComponentURI extends URI
    {
    	APIComponentURI(Object app_name,Object module_name,Object component_name)
		{
    		// For app "a", module "m" and component "c" the segments are "APIApp", "a",
    		// "APIModule", "m", "APIComponent", "c".
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIComponent",component_name}));
		}
		APIComponentURI(Object app_name,Object module_name)
		{
    		// Without component_name this refers to the APIComponent collection of the module.
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIComponent"}));
		}
		APIComponentURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Rebuilds the query string as an APIComponentURIQueryString. A null query string
			// fails there.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return APIComponentURI
		 */
		
		public APIComponentURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIComponent
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent GET() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIComponent[]
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent[] GETS() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIComponent[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent[] next() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIComponent[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent[] previous() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.APIApp.APIModule.APIComponent}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIComponentURI
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public APIComponentURI POST(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the URI constructor drops it.
			return new APIComponentURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIComponent}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIComponentURI
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public APIComponentURI PUT(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new APIComponentURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIComponent}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIComponentURI
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public APIComponentURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new APIComponentURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIComponent
		 * @see AppResourceProto.APIApp.APIModule.APIComponent
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIComponent POSTnGET(AppResourceProto.APIApp.APIModule.APIComponent m) throws ResourceException 
		{
			return (AppResourceProto.APIApp.APIModule.APIComponent)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return APIComponentURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public APIComponentURI setQueryString(String qs)
		{
			return setQueryString(new APIComponentURIQueryString(this,qs));
		}
		
		public APIComponentURI setQueryString(QueryString qs)
		{
			// A non-null qs is required. It is always re-parsed.
			return setQueryString(qs.toString());
		}
		
		public APIComponentURI setQueryString(APIComponentURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.APIComponentURI.APIComponentURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public APIComponentURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new APIComponentURIQueryString(this));
			}
			// The cast relies on every setQueryString overload here storing an
			// APIComponentURIQueryString.
			return (APIComponentURIQueryString)super.getQueryString();
		}
		public APIComponentURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			// The result has no auth header set.
			return new APIComponentURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class APIComponentURIQueryString extends QueryString
		{
			APIComponentURI uri = null;
			
			public APIComponentURIQueryString(APIComponentURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public APIComponentURIQueryString(APIComponentURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return APIComponentURIQueryString
			 */
			public APIComponentURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return APIComponentURIQueryString
			 */
			public APIComponentURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return APIComponentURI
			 */
			public APIComponentURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to API Module Server                                        **///
	///**  Uri path - '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer/{server_id}'**///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer/{server_id}' resource. <br>
	 * 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @param server_id Required parameter.
	 * @return com.zoho.accounts.AppResource.APIModuleServerURI
	 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
	 */
	public static APIModuleServerURI getAPIModuleServerURI(Object app_name, Object module_name, Object server_id)
	{
		// The argument order fixes the path: app, module, then server_id.
		return new APIModuleServerURI(app_name,module_name,server_id);
	}

	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer' resource. 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @return com.zoho.accounts.AppResource.APIModuleServerURI
	 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
	 */
	public static APIModuleServerURI getAPIModuleServerURI(Object app_name, Object module_name)
	{
		return new APIModuleServerURI(app_name,module_name);
	}

	/**
	 * 
	 * Get uri referencing the resource - APIModuleServer.
	 * 
	 */
    public static class APIModuleServerURI extends URI
    {
    	APIModuleServerURI(Object app_name,Object module_name,Object server_id)
		{
    		// Segment order must match
    		// '/APIApp/{app_name}/APIModule/{module_name}/APIModuleServer/{server_id}'.
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIModuleServer",server_id}));
		}
		APIModuleServerURI(Object app_name,Object module_name)
		{
    		// Without server_id this refers to the APIModuleServer collection of the module.
    		super("accounts",combine('/',new Object[]{"APIApp",app_name,"APIModule",module_name,"APIModuleServer"}));
		}
		APIModuleServerURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// Rebuilds the query string as an APIModuleServerURIQueryString. A null query string
			// fails there.
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * To set the auth header of the uri.
		 * @param authHeader
		 * @return APIModuleServerURI
		 */
		
		public APIModuleServerURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Get Resource Method. <br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer GET() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer)super.GET();
		}
		
		/**
		 * List Resource Method. <br>
		 * For detail see {@link com.zoho.resource.URI#GETS()}
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer[]
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer[] GETS() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer[])super.GETS();
		}
		
		/**
		 * To get the next block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer[] next() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer[])super.next();
		}
		
		/**
		 * To get the previous block of resources.
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer[]
		 * @see #GETS()
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer[] previous() throws ResourceException
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer[])super.previous();
		}
		
		/**
		 * Create Resource Method.<br>
		 * For modification of data on the server, use {@link AppResourceProto.APIApp.APIModule.APIModuleServer}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public APIModuleServerURI POST(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the URI constructor drops it.
			return new APIModuleServerURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Update Resource Method. <br>
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIModuleServer}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public APIModuleServerURI PUT(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new APIModuleServerURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Create or Update Resource Method. <br>
		 * If the resource is not present at the server, a new resource is created or the existing resource will be overwrite.
		 * To overwrite the unique resource, use {@link AppResourceProto.APIApp.APIModule.APIModuleServer}.
		 * 
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public APIModuleServerURI POSTONPUT(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new APIModuleServerURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts the resource and returns it.<br>
		 * 
		 * @return AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @see AppResourceProto.APIApp.APIModule.APIModuleServer
		 * @throws ResourceException
		 */
		public AppResourceProto.APIApp.APIModule.APIModuleServer POSTnGET(AppResourceProto.APIApp.APIModule.APIModuleServer m) throws ResourceException 
		{
			return (AppResourceProto.APIApp.APIModule.APIModuleServer)super.POSTnGET(m);
		}

		/**
		 * To add the query string parameter to the URI.
		 * @param qs
		 * @return APIModuleServerURI
		 * @see QueryString
		 * @see #getQueryString()
		 */
		public APIModuleServerURI setQueryString(String qs)
		{
			return setQueryString(new APIModuleServerURIQueryString(this,qs));
		}
		
		public APIModuleServerURI setQueryString(QueryString qs)
		{
			// A non-null qs is required. It is always re-parsed.
			return setQueryString(qs.toString());
		}
		
		public APIModuleServerURI setQueryString(APIModuleServerURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		/**
		 * To get the query string parameter which to be added with this URI
		 * @return com.zoho.accounts.AppResource.APIModuleServerURI.APIModuleServerURIQueryString
		 * @see #setQueryString(String qs)
		 */
		public APIModuleServerURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{		
				setQueryString(new APIModuleServerURIQueryString(this));
			}
			// The cast relies on every setQueryString overload here storing an
			// APIModuleServerURIQueryString.
			return (APIModuleServerURIQueryString)super.getQueryString();
		}
		public APIModuleServerURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			// The result has no auth header set.
			return new APIModuleServerURI(uri);
		}
		
		/**
		 * 
		 * To add the query string parameter to the URI.
		 * 
		 */
		public class APIModuleServerURIQueryString extends QueryString
		{
			APIModuleServerURI uri = null;
			
			public APIModuleServerURIQueryString(APIModuleServerURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			
			public APIModuleServerURIQueryString(APIModuleServerURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}

			/**
			 * To limit the number of resource. 
			 * @param startIndex
			 * @param noOfResults
			 * @return APIModuleServerURIQueryString
			 */
			public APIModuleServerURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			/**
			 * Criteria is used to filter the resources. 
			 * @param criteria
			 * @return APIModuleServerURIQueryString
			 */
			public APIModuleServerURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * To add the query string/parameter to the uri.
			 * @return APIModuleServerURI
			 */
			public APIModuleServerURI build()
			{
				return this.uri.setQueryString(this);
			}
		}
	}
	
	///******************************************************************************///
	///**  APIs related to App Operation Security                                   **///
	///******************************************************************************///
	/**
	 * Get Description: <br>
	 * Obtain the URI object referencing the operation security resource. <br>
	 * 
	 * @param app_name Required parameter.
	 * @param module_name Required parameter.
	 * @param path_url_apl Required parameter.
	 * @param http_method Required parameter.
	 * @return com.zoho.accounts.AppResource.APIOperationSecurityURI
	 */
	public static APIOperationSecurityURI getAPIOperationSecurityURI(Object app_name, Object module_name, Object path_url_apl, Object http_method)
	{
		// The arguments are passed through in the same order, and all four are required.
		return new APIOperationSecurityURI(app_name,module_name,path_url_apl,http_method);
	}

	/**
	 * Private, so only code inside AppResource can reach this overload.
	 */
	private static APIOperationSecurityURI getAPIOperationSecurityURI(int dummy)
	{
		return new APIOperationSecurityURI(dummy);
	}
}
