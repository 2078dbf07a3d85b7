package com.zoho.accounts;

import com.zoho.accounts.AppResourceProto.App.AppAllowedMethods;
import com.zoho.accounts.AppResourceProto.App.AppAnnouncement;
import com.zoho.accounts.AppResourceProto.App.AppKeyStore;
import com.zoho.accounts.AppResourceProto.App.MailDetails;
import com.zoho.accounts.AppResourceProto.Operation;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// URI factories and typed URI wrappers for app-related resources (allowed methods, key store,
// mail details, announcements) and for operations.
public class AppResource extends com.zoho.accounts.base.Accounts {
		
	public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_name, Object method_id)
	{
		return new AppAllowedMethodsURI(app_name,method_id);
	}
    
	public static AppAllowedMethodsURI getAppAllowedMethodsURI(Object app_name)
	{
		return new AppAllowedMethodsURI(app_name);
	}
    
    /**
     * Typed wrapper over URI for AppAllowedMethods. Every read narrows the base result to
     * AppAllowedMethods, and every write returns a wrapper of this class.
     */
    public static class AppAllowedMethodsURI extends URI
    {
        AppAllowedMethodsURI(Object app_name,Object method_id)
        {
            // Segments go in the order App, app name, collection name, id. The one-argument
            // constructor leaves out the id.
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAllowedMethods", method_id}));
        }
        AppAllowedMethodsURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAllowedMethods"}));
        }
    	/**
    	 * Copies the resource name, query string and representation from a generic URI, but no
    	 * auth header. Callers that need one set it on the result, as POST, PUT and POSTONPUT do.
    	 */
    	AppAllowedMethodsURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// The cast picks the setQueryString(QueryString) overload. That overload re-parses the
    		// string form into a query string bound to this new wrapper rather than keeping the
    		// source URI's object, so getQueryString can later cast it to the typed subclass.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        public AppAllowedMethodsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AppAllowedMethods GET() throws ResourceException
        {
        	return (AppAllowedMethods)super.GET();
        }
        public AppAllowedMethods[] GETS() throws ResourceException
        {
        	// An array cast checks the runtime component type. It succeeds only if the base
        	// returns an array created as AppAllowedMethods[]; an array of a supertype throws
        	// ClassCastException even when every element fits.
        	return (AppAllowedMethods[])super.GETS();
        }
        public AppAllowedMethods[] next() throws ResourceException
        {
        	return (AppAllowedMethods[])super.next();
        }
        public AppAllowedMethods[] previous() throws ResourceException
        {
        	return (AppAllowedMethods[])super.previous();
        }
        public AppAllowedMethodsURI POST (AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.POST(m);
    		// The wrapper built from the returned URI copies only the resource name, query string
    		// and representation. The auth header must be copied again here, or the next call on
    		// the result would go out without it.
    		return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppAllowedMethodsURI PUT (AppAllowedMethods m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppAllowedMethodsURI POSTONPUT (AppAllowedMethods  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new AppAllowedMethodsURI(uri).setAuthHeader(getAuthHeader());
        }
        /**
         * Unlike POST, this returns the resource object itself rather than a URI wrapper.
         */
        public AppAllowedMethods POSTnGET(AppAllowedMethods m) throws ResourceException
        {
        	return (AppAllowedMethods)super.POSTnGET(m);
        }
	        /**
	         * The query string is a non-static inner class. It keeps the URI it was made for, so
	         * build() can attach it back to that URI and return it for chaining.
	         */
	        public class AppAllowedMethodsURIQueryString extends QueryString
	        {
		        AppAllowedMethodsURI uri = null;
	            public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public AppAllowedMethodsURIQueryString(AppAllowedMethodsURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public AppAllowedMethodsURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public AppAllowedMethodsURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            /**
	             * Stores this query string on the URI it was created for and returns that URI. A
	             * query string built for one URI and then set on another still points back to the
	             * first.
	             */
	            public AppAllowedMethodsURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        /**
	         * Parses queryStr into a typed query string bound to this URI, replacing any query
	         * string already set.
	         */
	        public AppAllowedMethodsURI setQueryString(String queryStr)
	        {
	            return setQueryString(new AppAllowedMethodsURIQueryString(this, queryStr));
	        }
	        /**
	         * A generic QueryString is turned into its string form and re-parsed into a typed one.
	         * After that, the query string stored on this URI is always the typed subclass,
	         * whichever setter is called.
	         */
	        public AppAllowedMethodsURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public AppAllowedMethodsURI setQueryString(AppAllowedMethodsURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        /**
	         * The query string is created lazily and bound to this URI, so callers can chain
	         * getQueryString().setLimit(...).build() without a null check. The cast on return
	         * holds only while every setter here stores the typed subclass.
	         */
	        public AppAllowedMethodsURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new AppAllowedMethodsURIQueryString(this));
	            }
	            return (AppAllowedMethodsURIQueryString)super.getQueryString();
	        }
			/**
			 * Resolves selfUrl against this URI's REST context and switched remote context, then
			 * rewraps it. The result carries no auth header from this instance, so set one before
			 * using it.
			 */
			public AppAllowedMethodsURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new AppAllowedMethodsURI(uri);
			}
    }
    
	
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name, Object label)
	{
		return new AppKeyStoreURI(app_name,label);
	}
    
	public static AppKeyStoreURI getAppKeyStoreURI(Object app_name)
	{
		return new AppKeyStoreURI(app_name);
	}
    
    /**
     * Same layout as AppAllowedMethodsURI, keyed by label. The same rules apply: writes recopy the
     * auth header, array casts need a correctly typed array, and the query string is always the
     * typed subclass.
     */
    public static class AppKeyStoreURI extends URI
    {
        AppKeyStoreURI(Object app_name,Object label)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppKeyStore", label}));
        }
        AppKeyStoreURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppKeyStore"}));
        }
    	AppKeyStoreURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// The cast selects the QueryString overload, which re-parses into an
    		// AppKeyStoreURIQueryString bound to this wrapper.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        public AppKeyStoreURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AppKeyStore GET() throws ResourceException
        {
        	return (AppKeyStore)super.GET();
        }
        public AppKeyStore[] GETS() throws ResourceException
        {
        	return (AppKeyStore[])super.GETS();
        }
        public AppKeyStore[] next() throws ResourceException
        {
        	return (AppKeyStore[])super.next();
        }
        public AppKeyStore[] previous() throws ResourceException
        {
        	return (AppKeyStore[])super.previous();
        }
        public AppKeyStoreURI POST (AppKeyStore m) throws ResourceException
        {
            URI uri = super.POST(m);
    		// The auth header is recopied because the URI-copy constructor does not carry it over.
    		return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppKeyStoreURI PUT (AppKeyStore m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppKeyStoreURI POSTONPUT (AppKeyStore  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new AppKeyStoreURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppKeyStore POSTnGET(AppKeyStore m) throws ResourceException
        {
        	return (AppKeyStore)super.POSTnGET(m);
        }
	        public class AppKeyStoreURIQueryString extends QueryString
	        {
		        AppKeyStoreURI uri = null;
	            public AppKeyStoreURIQueryString(AppKeyStoreURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public AppKeyStoreURIQueryString(AppKeyStoreURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public AppKeyStoreURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public AppKeyStoreURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            public AppKeyStoreURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        public AppKeyStoreURI setQueryString(String queryStr)
	        {
	            return setQueryString(new AppKeyStoreURIQueryString(this, queryStr));
	        }
	        public AppKeyStoreURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public AppKeyStoreURI setQueryString(AppKeyStoreURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        public AppKeyStoreURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new AppKeyStoreURIQueryString(this));
	            }
	            return (AppKeyStoreURIQueryString)super.getQueryString();
	        }
			public AppKeyStoreURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new AppKeyStoreURI(uri);
			}
    }
    
	
	public static MailDetailsURI getMailDetailsURI(Object app_name, Object connector_name)
	{
		return new MailDetailsURI(app_name,connector_name);
	}
    
	public static MailDetailsURI getMailDetailsURI(Object app_name)
	{
		return new MailDetailsURI(app_name);
	}
    
    /**
     * Same layout as AppAllowedMethodsURI, keyed by connector_name. Writes recopy the auth header
     * onto the returned wrapper.
     */
    public static class MailDetailsURI extends URI
    {
        MailDetailsURI(Object app_name,Object connector_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "MailDetails", connector_name}));
        }
        MailDetailsURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "MailDetails"}));
        }
    	MailDetailsURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// The cast selects the re-parsing overload, so the stored query string is a
    		// MailDetailsURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        public MailDetailsURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        public MailDetails GET() throws ResourceException
        {
        	return (MailDetails)super.GET();
        }
        public MailDetails[] GETS() throws ResourceException
        {
        	return (MailDetails[])super.GETS();
        }
        public MailDetails[] next() throws ResourceException
        {
        	return (MailDetails[])super.next();
        }
        public MailDetails[] previous() throws ResourceException
        {
        	return (MailDetails[])super.previous();
        }
        public MailDetailsURI POST (MailDetails m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
        }
        public MailDetailsURI PUT (MailDetails m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
        }
        public MailDetailsURI POSTONPUT (MailDetails  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new MailDetailsURI(uri).setAuthHeader(getAuthHeader());
        }
        public MailDetails POSTnGET(MailDetails m) throws ResourceException
        {
        	return (MailDetails)super.POSTnGET(m);
        }
	        public class MailDetailsURIQueryString extends QueryString
	        {
		        MailDetailsURI uri = null;
	            public MailDetailsURIQueryString(MailDetailsURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public MailDetailsURIQueryString(MailDetailsURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public MailDetailsURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public MailDetailsURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            public MailDetailsURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        public MailDetailsURI setQueryString(String queryStr)
	        {
	            return setQueryString(new MailDetailsURIQueryString(this, queryStr));
	        }
	        public MailDetailsURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public MailDetailsURI setQueryString(MailDetailsURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        public MailDetailsURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new MailDetailsURIQueryString(this));
	            }
	            return (MailDetailsURIQueryString)super.getQueryString();
	        }
			public MailDetailsURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new MailDetailsURI(uri);
			}
    }
    
	
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name, Object announcement_id)
	{
		return new AppAnnouncementURI(app_name,announcement_id);
	}
    
	public static AppAnnouncementURI getAppAnnouncementURI(Object app_name)
	{
		return new AppAnnouncementURI(app_name);
	}
    
    /**
     * Same layout as AppAllowedMethodsURI, keyed by announcement_id.
     */
    public static class AppAnnouncementURI extends URI
    {
        AppAnnouncementURI(Object app_name,Object announcement_id)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAnnouncement", announcement_id}));
        }
        AppAnnouncementURI(Object app_name)
        {
            super("accounts", combine('/',new Object[]{"App", app_name, "AppAnnouncement"}));
        }
    	AppAnnouncementURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// The cast selects the re-parsing overload, so the stored query string is an
    		// AppAnnouncementURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        public AppAnnouncementURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        public AppAnnouncement GET() throws ResourceException
        {
        	return (AppAnnouncement)super.GET();
        }
        public AppAnnouncement[] GETS() throws ResourceException
        {
        	return (AppAnnouncement[])super.GETS();
        }
        public AppAnnouncement[] next() throws ResourceException
        {
        	return (AppAnnouncement[])super.next();
        }
        public AppAnnouncement[] previous() throws ResourceException
        {
        	return (AppAnnouncement[])super.previous();
        }
        public AppAnnouncementURI POST (AppAnnouncement m) throws ResourceException
        {
            URI uri = super.POST(m);
    		return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppAnnouncementURI PUT (AppAnnouncement m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppAnnouncementURI POSTONPUT (AppAnnouncement  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new AppAnnouncementURI(uri).setAuthHeader(getAuthHeader());
        }
        public AppAnnouncement POSTnGET(AppAnnouncement m) throws ResourceException
        {
        	return (AppAnnouncement)super.POSTnGET(m);
        }
	        public class AppAnnouncementURIQueryString extends QueryString
	        {
		        AppAnnouncementURI uri = null;
	            public AppAnnouncementURIQueryString(AppAnnouncementURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public AppAnnouncementURIQueryString(AppAnnouncementURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public AppAnnouncementURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public AppAnnouncementURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            public AppAnnouncementURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        public AppAnnouncementURI setQueryString(String queryStr)
	        {
	            return setQueryString(new AppAnnouncementURIQueryString(this, queryStr));
	        }
	        public AppAnnouncementURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public AppAnnouncementURI setQueryString(AppAnnouncementURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        public AppAnnouncementURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new AppAnnouncementURIQueryString(this));
	            }
	            return (AppAnnouncementURIQueryString)super.getQueryString();
	        }
			public AppAnnouncementURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new AppAnnouncementURI(uri);
			}
    }
    
	
	public static OperationURI getOperationURI(Object operation_id)
	{
		return new OperationURI(operation_id);
	}
    
	public static OperationURI getOperationURI()
	{
		return new OperationURI();
	}
    
    /**
     * Same layout as the app wrappers, but the path has no app segment. It starts at Operation,
     * followed by the id when one is given.
     */
    public static class OperationURI extends URI
    {
        OperationURI(Object operation_id)
        {
            super("accounts", combine('/',new Object[]{"Operation", operation_id}));
        }
        OperationURI()
        {
            super("accounts", combine('/',new Object[]{"Operation"}));
        }
    	OperationURI(URI uri)
    	{
    		super("accounts", uri.getUniqueResourceName());
    		// The cast selects the re-parsing overload, so the stored query string is an
    		// OperationURIQueryString.
    		setQueryString((QueryString)uri.getQueryString());
    		setRepresentation(uri.getRepresentation());
    	}
        public OperationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        public Operation GET() throws ResourceException
        {
        	return (Operation)super.GET();
        }
        public Operation[] GETS() throws ResourceException
        {
        	return (Operation[])super.GETS();
        }
        public Operation[] next() throws ResourceException
        {
        	return (Operation[])super.next();
        }
        public Operation[] previous() throws ResourceException
        {
        	return (Operation[])super.previous();
        }
        public OperationURI POST (Operation m) throws ResourceException
        {
            URI uri = super.POST(m);
    		// The auth header is recopied because the URI-copy constructor does not carry it over.
    		return new OperationURI(uri).setAuthHeader(getAuthHeader());
        }
        public OperationURI PUT (Operation m) throws ResourceException
        {
            URI uri = super.PUT(m);
    		return new OperationURI(uri).setAuthHeader(getAuthHeader());
        }
        public OperationURI POSTONPUT (Operation  m) throws ResourceException
        {
        	URI uri = super.POSTONPUT(m);
    		return new OperationURI(uri).setAuthHeader(getAuthHeader());
        }
        public Operation POSTnGET(Operation m) throws ResourceException
        {
        	return (Operation)super.POSTnGET(m);
        }
	        public class OperationURIQueryString extends QueryString
	        {
		        OperationURI uri = null;
	            public OperationURIQueryString(OperationURI uri)
	            {
	            	super(uri);
	            	this.uri = uri;
	            }
	            public OperationURIQueryString(OperationURI uri, String queryStr)
	            {
	            	super(uri, queryStr);
	            	this.uri = uri;
	            }
	            public OperationURIQueryString setLimit(int startIndex,int noOfResults)
	            {
	            	super.setLimit(startIndex,noOfResults);
	                return this;
	            }
	            public OperationURIQueryString setCriteria(Criteria criteria)
	            {
	            	super.setCriteria(criteria);
	                return this;
	            }
	            public OperationURI build()
	            {
	                return uri.setQueryString(this);
	            }
	        }
	        public OperationURI setQueryString(String queryStr)
	        {
	            return setQueryString(new OperationURIQueryString(this, queryStr));
	        }
	        public OperationURI setQueryString(QueryString qs)
	        {
	            return setQueryString(qs.toString());
	        }
	        public OperationURI setQueryString(OperationURIQueryString qs)
	        {
	            super.setQueryString(qs);
	            return this;
	        }
	        public OperationURIQueryString getQueryString()
	        {
	            if(!hasQueryString())
	            {
	            	setQueryString(new OperationURIQueryString(this));
	            }
	            return (OperationURIQueryString)super.getQueryString();
	        }
			public OperationURI getInstance(String selfUrl)
			{
				URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
				return new OperationURI(uri);
			}
    }
    
	
	public static DeploymentConfigURI getDeploymentConfigURI(Object config_name)
	{
		return new DeploymentConfigURI(config_name);
	}
    
	public static DeploymentConfigURI getDeploymentConfigURI()
	{
		return new DeploymentConfigURI();
	}

}
