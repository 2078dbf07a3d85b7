package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * This class holds typed URI builders for the "accounts" service; each one pins the GET, POST and
 * PUT results to one AccountsInternalProto message type.
 */
public class AccountsInternal extends Accounts {

	public static class InvitedUserDetailsURI extends URI
	{
	    /**
	     * The constructors are package-private, so outside code gets instances from factories,
	     * getInstance or the results of POST and PUT.
	     */
	    InvitedUserDetailsURI(Object invited_user_autoid)
	    {
	         // The path segments are the resource name then the id, e.g. id 42 gives
	         // "InvitedUserDetails", 42 joined with '/'. The no-arg form addresses the whole
	         // collection.
	         super("accounts",combine('/',new Object[]{"InvitedUserDetails",invited_user_autoid}));
	    }
	    
	    InvitedUserDetailsURI()
	    {
	         super("accounts",combine('/',new Object[]{"InvitedUserDetails"}));
	    }

	    InvitedUserDetailsURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			// This calls this class's own setQueryString override even inside the
	    			// constructor, so the copied query string is rebuilt as an
	    			// InvitedUserDetailsURIQueryString. The auth header is not copied here.
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    public InvitedUserDetailsURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    public AccountsInternalProto.InvitedUserDetails GET() throws ResourceException
	    {
	    		// The cast throws ClassCastException if the base returns any other message type.
	    		return (AccountsInternalProto.InvitedUserDetails)super.GET();
	    }
	    
	  	/**
	  	 * The array cast needs the runtime array to have InvitedUserDetails as its component type;
	  	 * an Object[] holding such elements still fails.
	  	 */
	  	public AccountsInternalProto.InvitedUserDetails[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.InvitedUserDetails[])super.GETS();
		}
	  	public AccountsInternalProto.InvitedUserDetails[] next() throws ResourceException{
		   	return (AccountsInternalProto.InvitedUserDetails[])super.next();
		}
	  	public AccountsInternalProto.InvitedUserDetails[] previous() throws ResourceException{
		   	return (AccountsInternalProto.InvitedUserDetails[])super.previous();
		}
	
	    public  InvitedUserDetailsURI POST(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		// The plain URI returned by the base POST is wrapped again so callers get the
	    		// typed methods. The auth header is set again because the copying constructor does
	    		// not carry it.
	    		return new InvitedUserDetailsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    public  InvitedUserDetailsURI PUT(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new InvitedUserDetailsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    public  InvitedUserDetailsURI POSTONPUT(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  // The result is wrapped like the POST result, so it keeps the caller's auth
	    		  // header.
	    		  return new InvitedUserDetailsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     public AccountsInternalProto.InvitedUserDetails POSTnGET(AccountsInternalProto.InvitedUserDetails m) throws ResourceException
	     {
	    			// This returns the stored message itself rather than a URI, so no auth header
	    			// is involved.
	    			return (AccountsInternalProto.InvitedUserDetails)super.POSTnGET(m);
	    }
	    @Override
	    public InvitedUserDetailsURI setQueryString(String queryStr) {
	        return setQueryString(new InvitedUserDetailsURIQueryString(this, queryStr));
	    }
	     @Override
	     public InvitedUserDetailsURI setQueryString(QueryString qs) {
	        // Any QueryString, including one of another URI's subclass, is turned into its string
	        // form and parsed again into this class's typed query string bound to this URI. That
	        // keeps the cast in getQueryString from failing whatever kind of query string a caller
	        // passes.
	        return this.setQueryString(qs.toString());
	    }
	    public InvitedUserDetailsURI setQueryString(InvitedUserDetailsURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    @Override
	    public InvitedUserDetailsURIQueryString getQueryString() {
	        // An empty typed query string is created on first use, so
	        // getQueryString().setLimit(...).build() works on a URI that never had one.
	        if (!this.hasQueryString()) {
	            this.setQueryString(new InvitedUserDetailsURIQueryString(this));
	        }
	        return (InvitedUserDetailsURIQueryString) super.getQueryString();
	    }
	
	    public InvitedUserDetailsURI getInstance(String selfUrl){
	    	   // The URI is resolved against this URI's REST context and switched remote context.
	    	   // Unlike POST and PUT, no auth header is set on the result.
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new InvitedUserDetailsURI(uri);
	    }
	    
	     /**
	      * This is a non-static inner class. Every construction here passes the enclosing URI as
	      * uri, and build() installs this query string on that URI and returns it.
	      */
	     public class InvitedUserDetailsURIQueryString extends QueryString
	     {
	    	 InvitedUserDetailsURI uri = null;
	         public InvitedUserDetailsURIQueryString(InvitedUserDetailsURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public InvitedUserDetailsURIQueryString(InvitedUserDetailsURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        @Override
	        public InvitedUserDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        @Override
	        public InvitedUserDetailsURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        @Override
	    	public InvitedUserDetailsURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	public static OAuthTokenUsageURI getOAuthTokenUsageURI(Object  user_id)
	{
	    return new OAuthTokenUsageURI(user_id);
	}
	
	public static OAuthTokenUsageURI getOAuthTokenUsageURI()
	{
	    return new OAuthTokenUsageURI();
	}
	
	
	/**
	 * This class is laid out like InvitedUserDetailsURI, keyed by user_id under "OAuthTokenUsage".
	 */
	public static class OAuthTokenUsageURI extends URI
	{
	    OAuthTokenUsageURI(Object  user_id)
	    {
	         super("accounts",combine('/',new Object[]{"OAuthTokenUsage",user_id}));
	    }
	    
	    OAuthTokenUsageURI()
	    {
	         super("accounts",combine('/',new Object[]{"OAuthTokenUsage"}));
	    }
	
	    OAuthTokenUsageURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			// As in InvitedUserDetailsURI, the query string is rebuilt as the typed
	    			// subclass, and the auth header is not copied.
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    public OAuthTokenUsageURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    public AccountsInternalProto.OAuthTokenUsage GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.OAuthTokenUsage)super.GET();
	    }
	    
	  	public AccountsInternalProto.OAuthTokenUsage[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.OAuthTokenUsage[])super.GETS();
		}
	  	public AccountsInternalProto.OAuthTokenUsage[] next() throws ResourceException{
		   	return (AccountsInternalProto.OAuthTokenUsage[])super.next();
		}
	  	public AccountsInternalProto.OAuthTokenUsage[] previous() throws ResourceException{
		   	return (AccountsInternalProto.OAuthTokenUsage[])super.previous();
		}
	
	    public  OAuthTokenUsageURI POST(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		// The auth header is applied again because the copying constructor drops it.
	    		return new OAuthTokenUsageURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    public  OAuthTokenUsageURI PUT(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new OAuthTokenUsageURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    public  OAuthTokenUsageURI POSTONPUT(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new OAuthTokenUsageURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     public AccountsInternalProto.OAuthTokenUsage POSTnGET(AccountsInternalProto.OAuthTokenUsage m) throws ResourceException
	     {
	    			return (AccountsInternalProto.OAuthTokenUsage)super.POSTnGET(m);
	    }
	    @Override
	    public OAuthTokenUsageURI setQueryString(String queryStr) {
	        return setQueryString(new OAuthTokenUsageURIQueryString(this, queryStr));
	    }
	     @Override
	     public OAuthTokenUsageURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    public OAuthTokenUsageURI setQueryString(OAuthTokenUsageURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    @Override
	    public OAuthTokenUsageURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new OAuthTokenUsageURIQueryString(this));
	        }
	        return (OAuthTokenUsageURIQueryString) super.getQueryString();
	    }
	
	    public OAuthTokenUsageURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new OAuthTokenUsageURI(uri);
	    }
	    
	     public class OAuthTokenUsageURIQueryString extends QueryString
	     {
	    	 OAuthTokenUsageURI uri = null;
	         public OAuthTokenUsageURIQueryString(OAuthTokenUsageURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public OAuthTokenUsageURIQueryString(OAuthTokenUsageURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        @Override
	        public OAuthTokenUsageURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        @Override
	        public OAuthTokenUsageURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        @Override
	    	public OAuthTokenUsageURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	public static RoleAccessCheckURI getRoleAccessCheckURI(Object  role)
	{
	    return new RoleAccessCheckURI(role);
	}
	
	public static RoleAccessCheckURI getRoleAccessCheckURI()
	{
	    return new RoleAccessCheckURI();
	}
	
	
	/**
	 * This class is laid out like InvitedUserDetailsURI, keyed by role under "RoleAccessCheck".
	 */
	public static class RoleAccessCheckURI extends URI
	{
	    RoleAccessCheckURI(Object  role)
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck",role}));
	    }
	    
	    RoleAccessCheckURI()
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck"}));
	    }
	
	    RoleAccessCheckURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			// The query string is rebuilt as RoleAccessCheckURIQueryString through the
	    			// override; the auth header is not copied.
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    public RoleAccessCheckURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    public AccountsInternalProto.RoleAccessCheck GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.RoleAccessCheck)super.GET();
	    }
	    
	  	public AccountsInternalProto.RoleAccessCheck[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck[])super.GETS();
		}
	  	public AccountsInternalProto.RoleAccessCheck[] next() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck[])super.next();
		}
	  	public AccountsInternalProto.RoleAccessCheck[] previous() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck[])super.previous();
		}
	
	    public  RoleAccessCheckURI POST(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		// The auth header is applied again because the copying constructor drops it.
	    		return new RoleAccessCheckURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    public  RoleAccessCheckURI PUT(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new RoleAccessCheckURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    public  RoleAccessCheckURI POSTONPUT(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new RoleAccessCheckURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     public AccountsInternalProto.RoleAccessCheck POSTnGET(AccountsInternalProto.RoleAccessCheck m) throws ResourceException
	     {
	    			return (AccountsInternalProto.RoleAccessCheck)super.POSTnGET(m);
	    }
	    @Override
	    public RoleAccessCheckURI setQueryString(String queryStr) {
	        return setQueryString(new RoleAccessCheckURIQueryString(this, queryStr));
	    }
	     @Override
	     public RoleAccessCheckURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    public RoleAccessCheckURI setQueryString(RoleAccessCheckURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    @Override
	    public RoleAccessCheckURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new RoleAccessCheckURIQueryString(this));
	        }
	        return (RoleAccessCheckURIQueryString) super.getQueryString();
	    }
	
	    public RoleAccessCheckURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new RoleAccessCheckURI(uri);
	    }
	    
	     public class RoleAccessCheckURIQueryString extends QueryString
	     {
	    	 RoleAccessCheckURI uri = null;
	         public RoleAccessCheckURIQueryString(RoleAccessCheckURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public RoleAccessCheckURIQueryString(RoleAccessCheckURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        @Override
	        public RoleAccessCheckURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        @Override
	        public RoleAccessCheckURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        @Override
	    	public RoleAccessCheckURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	public static RoleResourceMappingsURI getRoleResourceMappingsURI(Object  role,Object  resource)
	{
	    return new RoleResourceMappingsURI(role,resource);
	}
	
	/**
	 * Without a resource, this addresses all mappings of the given role.
	 */
	public static RoleResourceMappingsURI getRoleResourceMappingsURI(Object  role)
	{
	    return new RoleResourceMappingsURI(role);
	}
	
	
	/**
	 * Mappings are nested under a role, so every path starts with "RoleAccessCheck" and the role.
	 * No constructor exists without a role.
	 */
	public static class RoleResourceMappingsURI extends URI
	{
	    RoleResourceMappingsURI(Object  role,Object  resource)
	    {
	         // For example, role "admin" and resource "r1" give the segments RoleAccessCheck,
	         // admin, RoleResourceMappings, r1.
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck",role,"RoleResourceMappings",resource}));
	    }
	    
	    RoleResourceMappingsURI(Object  role)
	    {
	         super("accounts",combine('/',new Object[]{"RoleAccessCheck",role,"RoleResourceMappings"}));
	    }
	
	    RoleResourceMappingsURI(URI uri)
	    {
	         super("accounts",uri.getUniqueResourceName());
	    			// The query string is rebuilt as RoleResourceMappingsURIQueryString; the auth
	    			// header is not copied.
	    			this.setQueryString((QueryString)uri.getQueryString());
	    			this.setRepresentation(uri.getRepresentation());
	    }
	    
	    public RoleResourceMappingsURI setAuthHeader( AuthHeader auth)
	    {
	    			super.setAuthHeader(auth);
	    			return this;
	    }
	
	    /**
	     * The cast targets the nested RoleAccessCheck.RoleResourceMappings type, not
	     * RoleAccessCheck.
	     */
	    public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings GET() throws ResourceException
	    {
	    		return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings)super.GET();
	    }
	    
	  	public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[] GETS() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[])super.GETS();
		}
	  	public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[] next() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[])super.next();
		}
	  	public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[] previous() throws ResourceException{
		   	return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings[])super.previous();
		}
	
	    public  RoleResourceMappingsURI POST(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	    {
	    		URI uri = super.POST(m); 
	    		// The auth header is applied again because the copying constructor drops it.
	    		return new RoleResourceMappingsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    public  RoleResourceMappingsURI PUT(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	    {
	    		URI uri = super.PUT(m); 
	    		return new RoleResourceMappingsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	    
	
	    public  RoleResourceMappingsURI POSTONPUT(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	    {
	    		  URI uri = super.POSTONPUT(m); 
	    		  return new RoleResourceMappingsURI(uri).setAuthHeader(this.getAuthHeader());
	    }
	
	     public AccountsInternalProto.RoleAccessCheck.RoleResourceMappings POSTnGET(AccountsInternalProto.RoleAccessCheck.RoleResourceMappings m) throws ResourceException
	     {
	    			return (AccountsInternalProto.RoleAccessCheck.RoleResourceMappings)super.POSTnGET(m);
	    }
	    @Override
	    public RoleResourceMappingsURI setQueryString(String queryStr) {
	        return setQueryString(new RoleResourceMappingsURIQueryString(this, queryStr));
	    }
	     @Override
	     public RoleResourceMappingsURI setQueryString(QueryString qs) {
	        return this.setQueryString(qs.toString());
	    }
	    public RoleResourceMappingsURI setQueryString(RoleResourceMappingsURIQueryString qs) {
	        super.setQueryString(qs);
	        return this;
	    }
	
	    @Override
	    public RoleResourceMappingsURIQueryString getQueryString() {
	        if (!this.hasQueryString()) {
	            this.setQueryString(new RoleResourceMappingsURIQueryString(this));
	        }
	        return (RoleResourceMappingsURIQueryString) super.getQueryString();
	    }
	
	    public RoleResourceMappingsURI getInstance(String selfUrl){
	    	   URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
	        return new RoleResourceMappingsURI(uri);
	    }
	    
	     public class RoleResourceMappingsURIQueryString extends QueryString
	     {
	    	 RoleResourceMappingsURI uri = null;
	         public RoleResourceMappingsURIQueryString(RoleResourceMappingsURI uri) {
	            super(uri);
	            this.uri = uri;
	        }
	
	        public RoleResourceMappingsURIQueryString(RoleResourceMappingsURI uri, String queryStr) {
	            super(uri, queryStr);
	            this.uri = uri;
	        }
	
	        @Override
	        public RoleResourceMappingsURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	
	        @Override
	        public RoleResourceMappingsURIQueryString setCriteria(Criteria criteria) {
	            super.setCriteria(criteria);
	            return this;
	        }
	        
	        @Override
	    	public RoleResourceMappingsURI build()
	    	{
	    		return this.uri.setQueryString(this);
	    	}
	    }
	}
	
	
	public static CacheDataStoreURI getCacheDataStoreURI(Object  key)
	{
	    return new CacheDataStoreURI(key);
	}
	
	public static CacheDataStoreURI getCacheDataStoreURI()
	{
	    return new CacheDataStoreURI();
	}
	
}
