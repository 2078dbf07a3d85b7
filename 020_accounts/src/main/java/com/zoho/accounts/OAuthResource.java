package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * These are typed URI builders for app groups, their grant tokens and those tokens' scopes. Each
 * resource path nests under the one before it.
 */
public class OAuthResource extends Accounts 
{
	public static class OAuthAppGroupURI extends URI
	{

		OAuthAppGroupURI(Object oauth_app_group_id) {
			// The path segments are combined with '/'. Giving id 42 yields the address of one
			// group, OAuthAppGroup/42.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id}));
		}
		
		OAuthAppGroupURI() {
			// Without an id the URI names the whole group collection, the form used by GETS and
			// POST.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup"}));
		}
		
		// Copies resource name, query string and representation of an existing URI
		OAuthAppGroupURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, so the copied query is re-parsed and bound
			// to the new URI rather than shared with the source URI. The auth header is not copied
			// here; callers set it themselves.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		/**
		 * This is overridden only to return the subclass type, so calls can be chained.
		 */
		public OAuthAppGroupURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public OAuthResourceProto.OAuthAppGroup GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup)super.GET();
		}
	
		public OAuthResourceProto.OAuthAppGroup[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup[])(OAuthResourceProto.OAuthAppGroup[])super.GETS();	
		}
	
		public OAuthResourceProto.OAuthAppGroup[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup[])(OAuthResourceProto.OAuthAppGroup[])super.next();		
		}
	
		public OAuthResourceProto.OAuthAppGroup[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup[])(OAuthResourceProto.OAuthAppGroup[])super.previous();		
		}
	
		public OAuthAppGroupURI POST(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
	         URI uri = super.POST(m);
	         // The server's URI is rewrapped as an OAuthAppGroupURI so callers keep the typed
	         // methods. This URI's auth header is carried over because the copy constructor does
	         // not copy it.
	         return new OAuthAppGroupURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthAppGroupURI PUT(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
	         URI uri = super.PUT(m);
	         return new OAuthAppGroupURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthAppGroupURI POSTONPUT(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
	         URI uri = super.POSTONPUT(m);
	         return new OAuthAppGroupURI(uri).setAuthHeader(getAuthHeader());
	    }
	
		public OAuthResourceProto.OAuthAppGroup POSTnGET(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup)super.POSTnGET(m);
	    }
	
	    public OAuthAppGroupURI setQueryString(String queryStr)
		{	
				// The argument's static type is the typed query string, so this call goes to the
				// overload that stores it directly rather than back to the QueryString overload.
				return (OAuthAppGroupURI)setQueryString(new OAuthAppGroupURIQueryString(this,queryStr));
		}
		
		/**
		 * A query string of any other type is flattened with toString and re-parsed through the
		 * String overload, so what gets stored is always an OAuthAppGroupURIQueryString bound to
		 * this URI. That keeps the cast in getQueryString valid.
		 */
		public OAuthAppGroupURI setQueryString(QueryString qs)
		{
				return (OAuthAppGroupURI)setQueryString(qs.toString());
		}
		
		public OAuthAppGroupURI setQueryString(OAuthAppGroupURIQueryString qs)
		{
				super.setQueryString(qs);
				return (OAuthAppGroupURI)this;
		}
		
		public OAuthAppGroupURIQueryString getQueryString()
		{
			// An empty typed query string is created on first access, so setLimit, setCriteria and
			// build can be chained without a null check.
			if(!hasQueryString())
					setQueryString(new OAuthAppGroupURIQueryString(this));
			return (OAuthAppGroupURIQueryString)super.getQueryString();
		}
	    
	    public OAuthAppGroupURI getInstance(String selfUrl)
		{
			// This takes the REST context and switched remote context of this URI. The result has
			// no auth header until one is set on it.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return (OAuthAppGroupURI)new OAuthAppGroupURI(uri);
		}
		
		
		/**
		 * This holds the query of its owning URI. Every setter returns this query string, so a
		 * chain can end in build().
		 */
		public class OAuthAppGroupURIQueryString extends QueryString
		{
			OAuthAppGroupURI uri = null;
	
			public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			
			public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri, String queryStr) 
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
	        public OAuthAppGroupURIQueryString setLimit(int startIndex, int noOfResults)
	        {
        			super.setLimit(startIndex, noOfResults);
        			return this;
	        }
	        
	        @Override
	        public OAuthAppGroupURIQueryString setCriteria(Criteria criteria)
	        {
	                super.setCriteria(criteria);
	                return this;
	        }
	        
	        /**
	         * Attaches this query string to its URI and returns that URI, so a chain like
	         * getQueryString().setLimit(0, 20).build() ends back at the URI.
	         */
	        public OAuthAppGroupURI build()
			{
				return (OAuthAppGroupURI)uri.setQueryString(this);
			}
			
		}
	 }
	public static OAuthAppGroupURI getOAuthAppGroupURI(Object oauth_app_group_id){
		return new OAuthAppGroupURI(oauth_app_group_id);
	}
	
	public static OAuthAppGroupURI getOAuthAppGroupURI(){
		return new OAuthAppGroupURI();
	}
	
	public static class OAuthGrantTokenURI extends URI
	{

		OAuthGrantTokenURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
			// One grant token sits under its client and app group, as in
			// OAuthAppGroup/g1/OAuthClient/c1/OAuthGrantToken/t1.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token}));
		}
		
		OAuthGrantTokenURI(Object oauth_app_group_id, Object client_id) {
			// Leaving out the token gives the collection of grant tokens for one client.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken"}));
		}
		
		// Copies resource name, query string and representation of an existing URI
		OAuthGrantTokenURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// As in the app group URI, the cast re-parses the query into this class's own query
			// string type, and the auth header is left unset.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthGrantTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.GET();
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.GETS();	
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.next();		
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.previous();		
		}
	
		public OAuthGrantTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
	         URI uri = super.POST(m);
	         // The auth header is carried over because the copy constructor does not copy it.
	         return new OAuthGrantTokenURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthGrantTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
	         URI uri = super.PUT(m);
	         return new OAuthGrantTokenURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthGrantTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
	         URI uri = super.POSTONPUT(m);
	         return new OAuthGrantTokenURI(uri).setAuthHeader(getAuthHeader());
	    }
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.POSTnGET(m);
	    }
	
	    public OAuthGrantTokenURI setQueryString(String queryStr)
		{	
				return (OAuthGrantTokenURI)setQueryString(new OAuthGrantTokenURIQueryString(this,queryStr));
		}
		
		public OAuthGrantTokenURI setQueryString(QueryString qs)
		{
				return (OAuthGrantTokenURI)setQueryString(qs.toString());
		}
		
		public OAuthGrantTokenURI setQueryString(OAuthGrantTokenURIQueryString qs)
		{
				super.setQueryString(qs);
				return (OAuthGrantTokenURI)this;
		}
		
		/**
		 * This lazily creates an empty query string so that the cast below holds and chaining
		 * works.
		 */
		public OAuthGrantTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
					setQueryString(new OAuthGrantTokenURIQueryString(this));
			return (OAuthGrantTokenURIQueryString)super.getQueryString();
		}
	    
	    public OAuthGrantTokenURI getInstance(String selfUrl)
		{
			// The returned URI carries no auth header until one is set on it.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return (OAuthGrantTokenURI)new OAuthGrantTokenURI(uri);
		}
		
		
		public class OAuthGrantTokenURIQueryString extends QueryString
		{
			OAuthGrantTokenURI uri = null;
	
			public OAuthGrantTokenURIQueryString(OAuthGrantTokenURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			
			public OAuthGrantTokenURIQueryString(OAuthGrantTokenURI uri, String queryStr) 
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
	        public OAuthGrantTokenURIQueryString setLimit(int startIndex, int noOfResults)
	        {
        			super.setLimit(startIndex, noOfResults);
        			return this;
	        }
	        
	        @Override
	        public OAuthGrantTokenURIQueryString setCriteria(Criteria criteria)
	        {
	                super.setCriteria(criteria);
	                return this;
	        }
	        
	        public OAuthGrantTokenURI build()
			{
				return (OAuthGrantTokenURI)uri.setQueryString(this);
			}
			
		}
	 }
	public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id, Object client_id, Object grant_token){
		return new OAuthGrantTokenURI(oauth_app_group_id, client_id, grant_token);
	}
	
	public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id, Object client_id){
		return new OAuthGrantTokenURI(oauth_app_group_id, client_id);
	}
	
	public static class OAuthGrantTokenScopesURI extends URI
	{

		OAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object scope_id) {
			// Scopes nest one level below a grant token, so all four ids are needed to address a
			// single scope.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenScopes", scope_id}));
		}
		
		OAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
			// Leaving out the scope id gives the list of scopes for one grant token.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenScopes"}));
		}
		
		// Copies resource name, query string and representation of an existing URI
		OAuthGrantTokenScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast re-parses the query into this class's query string type. The auth header is
			// not copied.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthGrantTokenScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.GET();
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.GETS();	
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.next();		
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.previous();		
		}
	
		public OAuthGrantTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
	         URI uri = super.POST(m);
	         // This keeps the caller's auth header on the returned URI, since the copy does not
	         // include it.
	         return new OAuthGrantTokenScopesURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthGrantTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
	         URI uri = super.PUT(m);
	         return new OAuthGrantTokenScopesURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthGrantTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
	         URI uri = super.POSTONPUT(m);
	         return new OAuthGrantTokenScopesURI(uri).setAuthHeader(getAuthHeader());
	    }
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.POSTnGET(m);
	    }
	
	    public OAuthGrantTokenScopesURI setQueryString(String queryStr)
		{	
				return (OAuthGrantTokenScopesURI)setQueryString(new OAuthGrantTokenScopesURIQueryString(this,queryStr));
		}
		
		public OAuthGrantTokenScopesURI setQueryString(QueryString qs)
		{
				return (OAuthGrantTokenScopesURI)setQueryString(qs.toString());
		}
		
		public OAuthGrantTokenScopesURI setQueryString(OAuthGrantTokenScopesURIQueryString qs)
		{
				super.setQueryString(qs);
				return (OAuthGrantTokenScopesURI)this;
		}
		
		/**
		 * This creates an empty query string on first access so the cast below holds.
		 */
		public OAuthGrantTokenScopesURIQueryString getQueryString()
		{
			if(!hasQueryString())
					setQueryString(new OAuthGrantTokenScopesURIQueryString(this));
			return (OAuthGrantTokenScopesURIQueryString)super.getQueryString();
		}
	    
	    public OAuthGrantTokenScopesURI getInstance(String selfUrl)
		{
			// The resulting URI has no auth header until one is set on it.
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return (OAuthGrantTokenScopesURI)new OAuthGrantTokenScopesURI(uri);
		}
		
		
		public class OAuthGrantTokenScopesURIQueryString extends QueryString
		{
			OAuthGrantTokenScopesURI uri = null;
	
			public OAuthGrantTokenScopesURIQueryString(OAuthGrantTokenScopesURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			
			public OAuthGrantTokenScopesURIQueryString(OAuthGrantTokenScopesURI uri, String queryStr) 
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
	        public OAuthGrantTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
	        {
        			super.setLimit(startIndex, noOfResults);
        			return this;
	        }
	        
	        @Override
	        public OAuthGrantTokenScopesURIQueryString setCriteria(Criteria criteria)
	        {
	                super.setCriteria(criteria);
	                return this;
	        }
	        
	        public OAuthGrantTokenScopesURI build()
			{
				return (OAuthGrantTokenScopesURI)uri.setQueryString(this);
			}
			
		}
	 }
	public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object scope_id){
		return new OAuthGrantTokenScopesURI(oauth_app_group_id, client_id, grant_token, scope_id);
	}
	
	public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token){
		return new OAuthGrantTokenScopesURI(oauth_app_group_id, client_id, grant_token);
	}
	
	public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id, Object client_id, Object access_token){
		return new OAuthAccessTokenURI(oauth_app_group_id, client_id, access_token);
	}
	
	public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id, Object client_id){
		return new OAuthAccessTokenURI(oauth_app_group_id, client_id);
	}
}
