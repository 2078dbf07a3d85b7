/*
 * Builds typed client handles for the "accounts" REST resources of an OAuth service. Each nested
 * URI subclass assembles a resource path from fixed segment names and caller ids, and narrows the
 * inherited GET, GETS, next, previous and POSTnGET results to one proto message type. The path
 * constructors are package-private, so code outside this package gets instances from the static
 * factories, from getInstance, or as the result of a write call. POST, PUT and POSTONPUT wrap the
 * URI the base class returns in the same subclass and copy this URI's auth header onto it. Each
 * subclass owns an inner query string type whose setters return itself and whose build()
 * reattaches it to its URI.
 */
package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.AuthTokenDeletion;
import com.zoho.accounts.OAuthResourceProto.AuthtoOAuth;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService;

/**
 * Serves as a namespace: every member is a static factory or a static nested URI type, and none of
 * them keeps instance state in this class.
 */
public class OAuthResource extends Accounts 
{
	/**
	 * Typed handle for the OAuthAppGroup collection or for one group in it; most paths below start
	 * with OAuthAppGroup and a group id and then nest OAuthClient or OAuthKeyPair segments.
	 */
	public static class OAuthAppGroupURI extends URI
	{

		/**
		 * Item form: the fixed segment OAuthAppGroup and the id are combined with the '/'
		 * character, so id 12 gives the pair OAuthAppGroup, 12. The id is an Object, so strings
		 * and numbers both work as long as combine accepts them.
		 */
		OAuthAppGroupURI(Object oauth_app_group_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id}));
		}
		
		/**
		 * Collection form: only the fixed segment, with no id slot.
		 */
		OAuthAppGroupURI() {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup"}));
		}
		
		// Copies resource name, query string and representation of an existing URI
		OAuthAppGroupURI(URI uri) {
			// The auth header is not among the copied fields, which is why POST, PUT and POSTONPUT
			// set it again on the new object.
			super("accounts", uri.getUniqueResourceName());
			// Dispatches to this class's setQueryString(QueryString) override, which round-trips
			// the text into an OAuthAppGroupURIQueryString bound to the new URI instead of reusing
			// the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		/**
		 * Covariant override returning this subclass, so a chain such as
		 * getOAuthAppGroupURI(id).setAuthHeader(h).GET() still reaches the typed GET below.
		 */
		public OAuthAppGroupURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Casts the inherited GET result to OAuthAppGroup; if the base returned another message
		 * type the cast would throw ClassCastException here rather than later at the caller.
		 */
		public OAuthResourceProto.OAuthAppGroup GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup)super.GET();
		}
	
		/**
		 * Narrows the base GETS array to OAuthAppGroup[]; the array's own runtime type must match,
		 * not only its elements, or the cast fails.
		 */
		public OAuthResourceProto.OAuthAppGroup[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup[])(OAuthResourceProto.OAuthAppGroup[])super.GETS();	
		}
	
		/**
		 * Same narrowing for the array from the base next() call, with the same runtime array type
		 * rule.
		 */
		public OAuthResourceProto.OAuthAppGroup[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup[])(OAuthResourceProto.OAuthAppGroup[])super.next();		
		}
	
		/**
		 * Narrows the array from the base previous() call.
		 */
		public OAuthResourceProto.OAuthAppGroup[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup[])(OAuthResourceProto.OAuthAppGroup[])super.previous();		
		}
	
		/**
		 * Sends the group through the base POST, then wraps the returned plain URI in this
		 * subclass; the copy constructor keeps name, query string and representation, and
		 * setAuthHeader adds this URI's header back.
		 */
		public OAuthAppGroupURI POST(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
	         URI uri = super.POST(m);
	         return new OAuthAppGroupURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    /**
	     * Follows the POST pattern: base request first, then a retyped URI carrying the current
	     * auth header.
	     */
	    public OAuthAppGroupURI PUT(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
	         URI uri = super.PUT(m);
	         return new OAuthAppGroupURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    /**
	     * The base POSTONPUT decides which request is made; this override only retypes the
	     * returned URI and carries the header over.
	     */
	    public OAuthAppGroupURI POSTONPUT(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
	         URI uri = super.POSTONPUT(m);
	         return new OAuthAppGroupURI(uri).setAuthHeader(getAuthHeader());
	    }
	
		/**
		 * Unlike POST, hands back the entity the base POSTnGET produces rather than a URI, cast to
		 * OAuthAppGroup.
		 */
		public OAuthResourceProto.OAuthAppGroup POSTnGET(OAuthResourceProto.OAuthAppGroup m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup)super.POSTnGET(m);
	    }
	
	    /**
	     * Parses the raw text into a typed query string bound to this URI and stores it through
	     * the typed overload.
	     */
	    public OAuthAppGroupURI setQueryString(String queryStr)
		{	
				return (OAuthAppGroupURI)setQueryString(new OAuthAppGroupURIQueryString(this,queryStr));
		}
		
		/**
		 * Any QueryString, including one built for a different URI, is turned back into text and
		 * reparsed, so what gets stored is an OAuthAppGroupURIQueryString tied to this URI.
		 */
		public OAuthAppGroupURI setQueryString(QueryString qs)
		{
				return (OAuthAppGroupURI)setQueryString(qs.toString());
		}
		
		/**
		 * Overload that stores the typed query string directly through the base setter; both other
		 * overloads end here.
		 */
		public OAuthAppGroupURI setQueryString(OAuthAppGroupURIQueryString qs)
		{
				super.setQueryString(qs);
				return (OAuthAppGroupURI)this;
		}
		
		/**
		 * Lazily installs an empty typed query string on first use, so
		 * getQueryString().setLimit(...) works on a fresh URI without a null check.
		 */
		public OAuthAppGroupURIQueryString getQueryString()
		{
			if(!hasQueryString())
					setQueryString(new OAuthAppGroupURIQueryString(this));
			// The cast relies on every setter in this class storing the typed subclass.
			return (OAuthAppGroupURIQueryString)super.getQueryString();
		}
	    
	    /**
	     * Builds a URI from a self URL inside this URI's REST context and switched remote context;
	     * unlike POST, the result gets no auth header copied from this one.
	     */
	    public OAuthAppGroupURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return (OAuthAppGroupURI)new OAuthAppGroupURI(uri);
		}
		
		
		/**
		 * Fluent query string for one OAuthAppGroupURI; as a non-static inner class it also keeps
		 * a hidden reference to the URI instance that created it.
		 */
		public class OAuthAppGroupURIQueryString extends QueryString
		{
			/**
			 * The URI that build() attaches this query string to; both constructors set it.
			 */
			OAuthAppGroupURI uri = null;
	
			/**
			 * Empty query string for the given URI; getQueryString uses this form.
			 */
			public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri) 
			{
				super(uri);
				this.uri = uri;
			}
			
			/**
			 * Parses queryStr through the base constructor; setQueryString(String) uses this form.
			 */
			public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri, String queryStr) 
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			
	        /**
	         * Passes start index and result count to the base and returns this typed object, so
	         * setLimit(0, 50).setCriteria(c).build() stays one chain.
	         */
	        public OAuthAppGroupURIQueryString setLimit(int startIndex, int noOfResults)
	        {
        			super.setLimit(startIndex, noOfResults);
        			return this;
	        }
	        
	        /**
	         * Same chaining wrapper for a Criteria, returning the typed query string instead of
	         * the base type.
	         */
	        @Override
	        public OAuthAppGroupURIQueryString setCriteria(Criteria criteria)
	        {
	                super.setCriteria(criteria);
	                return this;
	        }
	        
	        /**
	         * Stores this query string on its URI and returns that URI, which ends a chain begun
	         * with getQueryString().
	         */
	        public OAuthAppGroupURI build()
			{
				// Goes through the typed overload, so no text round trip happens here.
				return (OAuthAppGroupURI)uri.setQueryString(this);
			}
			
		}
	 }
	/**
	 * Factory for one group path; outside this package this is the way to get the item form.
	 */
	public static OAuthAppGroupURI getOAuthAppGroupURI(Object oauth_app_group_id){
		return new OAuthAppGroupURI(oauth_app_group_id);
	}
	
	/**
	 * Factory for the group collection path with no id.
	 */
	public static OAuthAppGroupURI getOAuthAppGroupURI(){
		return new OAuthAppGroupURI();
	}
	
	/**
	 * Handle for OAuthGrantToken entries under one client of one app group; the item path has
	 * three id slots: group, client and grant token.
	 */
	public static class OAuthGrantTokenURI extends URI
	{

		/**
		 * For ids g, c and t the segments run OAuthAppGroup, g, OAuthClient, c, OAuthGrantToken,
		 * t, combined with '/'.
		 */
		OAuthGrantTokenURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token}));
		}
		
		/**
		 * Drops the grant token id and ends at the OAuthGrantToken name, so it addresses the
		 * tokens of one client.
		 */
		OAuthGrantTokenURI(Object oauth_app_group_id, Object client_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken"}));
		}
		
		// Copies resource name, query string and representation of an existing URI
		OAuthGrantTokenURI(URI uri) {
			// Only the resource name comes from the source; the service name stays fixed to
			// "accounts".
			super("accounts", uri.getUniqueResourceName());
			// Routed through the override below, so the query text is re-bound to this new object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		/**
		 * Returns this so the header can be set inside a factory chain without losing the subclass
		 * type.
		 */
		public OAuthGrantTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * GET on this path, narrowed to OAuthGrantToken.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.GET();
		}
	
		/**
		 * Narrows the base array; it must be created as an OAuthGrantToken array for the cast to
		 * succeed.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.GETS();	
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.next();		
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.previous();		
		}
	
		/**
		 * After the base POST, the returned plain URI is rewrapped and given the header of the URI
		 * that sent the request.
		 */
		public OAuthGrantTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
	         URI uri = super.POST(m);
	         return new OAuthGrantTokenURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    /**
	     * PUT counterpart: base request, then a retyped URI with the same header.
	     */
	    public OAuthGrantTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
	         URI uri = super.PUT(m);
	         return new OAuthGrantTokenURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthGrantTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
	         URI uri = super.POSTONPUT(m);
	         return new OAuthGrantTokenURI(uri).setAuthHeader(getAuthHeader());
	    }
	
		/**
		 * One call that posts and returns the resulting grant token entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.POSTnGET(m);
	    }
	
	    public OAuthGrantTokenURI setQueryString(String queryStr)
		{	
				return (OAuthGrantTokenURI)setQueryString(new OAuthGrantTokenURIQueryString(this,queryStr));
		}
		
		/**
		 * Converts a generic query string to text and back so that getQueryString can cast what it
		 * finds.
		 */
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
		 * The first call on a URI without a query string installs an empty typed one.
		 */
		public OAuthGrantTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
					setQueryString(new OAuthGrantTokenURIQueryString(this));
			return (OAuthGrantTokenURIQueryString)super.getQueryString();
		}
	    
	    /**
	     * Resolves selfUrl in the current REST context; the header has to be set again on the
	     * result if it is needed.
	     */
	    public OAuthGrantTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return (OAuthGrantTokenURI)new OAuthGrantTokenURI(uri);
		}
		
		
		/**
		 * Chaining query string for grant token lookups, bound to the URI passed in.
		 */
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
			
	        /**
	         * Returns the typed object so a limit can be followed by setCriteria and build without
	         * casts.
	         */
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
	        
	        /**
	         * Hands this object to its URI's typed setter and returns that URI.
	         */
	        public OAuthGrantTokenURI build()
			{
				return (OAuthGrantTokenURI)uri.setQueryString(this);
			}
			
		}
	 }
	/**
	 * Full item factory: group id, client id and grant token id.
	 */
	public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id, Object client_id, Object grant_token){
		return new OAuthGrantTokenURI(oauth_app_group_id, client_id, grant_token);
	}
	
	/**
	 * Collection factory without the grant token id.
	 */
	public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id, Object client_id){
		return new OAuthGrantTokenURI(oauth_app_group_id, client_id);
	}
	
	/**
	 * Handle for OAuthGrantTokenScopes under one grant token; four id slots deep, the same depth
	 * as OAuthGrantTokenOrgInfoURI.
	 */
	public static class OAuthGrantTokenScopesURI extends URI
	{

		/**
		 * Example: ids 1, 2, 3 and 4 give OAuthAppGroup, 1, OAuthClient, 2, OAuthGrantToken, 3,
		 * OAuthGrantTokenScopes, 4 before they are combined with '/'.
		 */
		OAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object scope_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenScopes", scope_id}));
		}
		
		/**
		 * Without scope_id the last segment is the OAuthGrantTokenScopes name itself.
		 */
		OAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenScopes"}));
		}
		
		// Copies resource name, query string and representation of an existing URI
		OAuthGrantTokenScopesURI(URI uri) {
			// Copy form used by the write calls and by getInstance to retype a plain URI.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		/**
		 * Returns this, keeping the scope-specific type for further calls.
		 */
		public OAuthGrantTokenScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Single scope entry, cast from the base GET.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.GET();
		}
	
		/**
		 * Array of scope entries; the base must create it with this element type.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.GETS();	
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.next();		
		}
	
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.previous();		
		}
	
		/**
		 * Posts a scope entry and returns a new scope URI carrying this URI's header.
		 */
		public OAuthGrantTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
	         URI uri = super.POST(m);
	         return new OAuthGrantTokenScopesURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    /**
	     * Replaces through the base PUT, then retypes the returned URI.
	     */
	    public OAuthGrantTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
	         URI uri = super.PUT(m);
	         return new OAuthGrantTokenScopesURI(uri).setAuthHeader(getAuthHeader());
	    }
	    
	    public OAuthGrantTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
	         URI uri = super.POSTONPUT(m);
	         return new OAuthGrantTokenScopesURI(uri).setAuthHeader(getAuthHeader());
	    }
	
		/**
		 * Posts and fetches in one call, returning the scope entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.POSTnGET(m);
	    }
	
	    /**
	     * Wraps the text in the scope-specific query string.
	     */
	    public OAuthGrantTokenScopesURI setQueryString(String queryStr)
		{	
				return (OAuthGrantTokenScopesURI)setQueryString(new OAuthGrantTokenScopesURIQueryString(this,queryStr));
		}
		
		/**
		 * Round trip through text so only the typed query string is ever stored by this class.
		 */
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
		 * Creates the empty typed query string on demand, then casts the stored one.
		 */
		public OAuthGrantTokenScopesURIQueryString getQueryString()
		{
			if(!hasQueryString())
					setQueryString(new OAuthGrantTokenScopesURIQueryString(this));
			return (OAuthGrantTokenScopesURIQueryString)super.getQueryString();
		}
	    
	    /**
	     * Builds a sibling URI from a self URL; the auth header is not carried over.
	     */
	    public OAuthGrantTokenScopesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfUrl);
			return (OAuthGrantTokenScopesURI)new OAuthGrantTokenScopesURI(uri);
		}
		
		
		/**
		 * Fluent query string for scope listings on one grant token.
		 */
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
			
	        /**
	         * Limit setter returning the typed object for chaining.
	         */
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
	        
	        /**
	         * Attaches this query string to its URI and returns that URI.
	         */
	        public OAuthGrantTokenScopesURI build()
			{
				return (OAuthGrantTokenScopesURI)uri.setQueryString(this);
			}
			
		}
	 }
	/**
	 * Factory for one scope of one grant token.
	 */
	public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object scope_id){
		return new OAuthGrantTokenScopesURI(oauth_app_group_id, client_id, grant_token, scope_id);
	}
	
	/**
	 * Factory for all scopes of one grant token.
	 */
	public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id, Object client_id, Object grant_token){
		return new OAuthGrantTokenScopesURI(oauth_app_group_id, client_id, grant_token);
	}
	
	/**
	 * Factory for one access token of one client; its class follows just below.
	 */
	public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id, Object client_id, Object access_token){
		return new OAuthAccessTokenURI(oauth_app_group_id, client_id, access_token);
	}
	
	/**
	 * Factory for the access token collection of one client.
	 */
	public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id, Object client_id){
		return new OAuthAccessTokenURI(oauth_app_group_id, client_id);
	}
	/**
	 * Handle for OAuthAccessToken entries of one client; here combine gets the segments as
	 * separate arguments rather than an explicit Object[], and both forms compile only because
	 * combine takes a varargs parameter, so they pass the same array.
	 */
	public static class OAuthAccessTokenURI extends URI
	{
		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id, Object access_token)
		{
			// For group g, client c and token t the segments are OAuthAppGroup, g, OAuthClient, c,
			// OAuthAccessToken, t.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken", access_token));
		}
		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id)
		{
			// Collection form ending at the OAuthAccessToken name.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken"));
		}
		OAuthAccessTokenURI(URI uri)
		{
			// Takes the resource name from the given URI; query string and representation follow
			// on the next lines.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthAccessTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Access token entity from the base GET, cast to its proto type.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.GET();
		}
		/**
		 * Access token array; the runtime array type must be OAuthAccessToken[].
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.GETS();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.next();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.previous();
		}
		/**
		 * Rewraps the URI the base POST returns and copies this URI's header onto it.
		 */
		public OAuthAccessTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Lets the base choose between POST and PUT, then retypes the result.
		 */
		public OAuthAccessTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.POSTnGET(m);
		}
		/**
		 * No cast is needed here because the typed overload already returns OAuthAccessTokenURI.
		 */
		public OAuthAccessTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAccessTokenURIQueryString(this,queryStr));
		}
		/**
		 * Text round trip that rebinds a foreign query string to this URI.
		 */
		public OAuthAccessTokenURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthAccessTokenURI setQueryString(OAuthAccessTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Installs an empty typed query string if none is set yet.
		 */
		public OAuthAccessTokenURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthAccessTokenURIQueryString(this));
			}
			return (OAuthAccessTokenURIQueryString) super.getQueryString();
		}
		/**
		 * Resolves a self URL with this URI's contexts; no header is copied.
		 */
		public OAuthAccessTokenURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAccessTokenURI(uri);
		}
		/**
		 * Chaining query string bound to one access token URI.
		 */
		public class OAuthAccessTokenURIQueryString extends QueryString
		{
			OAuthAccessTokenURI uri = null;
			public OAuthAccessTokenURIQueryString(OAuthAccessTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OAuthAccessTokenURIQueryString(OAuthAccessTokenURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public OAuthAccessTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public OAuthAccessTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Ends the chain by storing this object on the URI and returning the URI.
			 */
			public OAuthAccessTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Factory for one ClientAccessIp entry keyed by from_ip.
	 */
	public static ClientAccessIpURI getClientAccessIpURI(Object oauth_app_group_id, Object client_id, Object from_ip)
	{
		return new ClientAccessIpURI(oauth_app_group_id, client_id, from_ip);
	}
	/**
	 * Factory for all ClientAccessIp entries of a client.
	 */
	public static ClientAccessIpURI getClientAccessIpURI(Object oauth_app_group_id, Object client_id)
	{
		return new ClientAccessIpURI(oauth_app_group_id, client_id);
	}
	/**
	 * Handle for ClientAccessIp records under one client; the item form is keyed by from_ip.
	 */
	public static class ClientAccessIpURI extends URI
	{
		ClientAccessIpURI(Object oauth_app_group_id, Object client_id, Object from_ip)
		{
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "ClientAccessIp", from_ip));
		}
		ClientAccessIpURI(Object oauth_app_group_id, Object client_id)
		{
			// Collection form ending at ClientAccessIp.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "ClientAccessIp"));
		}
		ClientAccessIpURI(URI uri)
		{
			// Retypes an existing URI, used after POST, PUT, POSTONPUT and getInstance.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ClientAccessIpURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Single ClientAccessIp, cast from the base result.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) super.GET();
		}
		/**
		 * ClientAccessIp array, cast from the base GETS.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) super.GETS();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) super.next();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) super.previous();
		}
		/**
		 * After posting, returns a typed URI that keeps this URI's auth header.
		 */
		public ClientAccessIpURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new ClientAccessIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClientAccessIpURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ClientAccessIpURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Base POSTONPUT, then a typed URI with the same header.
		 */
		public ClientAccessIpURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ClientAccessIpURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts and returns the stored ClientAccessIp entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) super.POSTnGET(m);
		}
		public ClientAccessIpURI setQueryString(String queryStr)
		{
			return setQueryString(new ClientAccessIpURIQueryString(this,queryStr));
		}
		/**
		 * Converts any QueryString to text and reparses it for this URI.
		 */
		public ClientAccessIpURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public ClientAccessIpURI setQueryString(ClientAccessIpURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string so the following cast holds.
		 */
		public ClientAccessIpURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new ClientAccessIpURIQueryString(this));
			}
			return (ClientAccessIpURIQueryString) super.getQueryString();
		}
		/**
		 * Builds a ClientAccessIpURI from a self URL in the current contexts, without the auth
		 * header.
		 */
		public ClientAccessIpURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ClientAccessIpURI(uri);
		}
		/**
		 * Fluent query string for access ip listings.
		 */
		public class ClientAccessIpURIQueryString extends QueryString
		{
			ClientAccessIpURI uri = null;
			public ClientAccessIpURIQueryString(ClientAccessIpURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ClientAccessIpURIQueryString(ClientAccessIpURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			/**
			 * Records the limit and returns the typed object.
			 */
			public ClientAccessIpURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ClientAccessIpURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Stores this query string on its URI and returns the URI.
			 */
			public ClientAccessIpURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Factory for one client property named prop_name.
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id, prop_name);
	}
	/**
	 * Factory for all properties of a client.
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id);
	}
	/**
	 * Handle for OAuthClientProperties under one client, keyed by prop_name in the item form.
	 */
	public static class OAuthClientPropertiesURI extends URI
	{
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
		{
			// With property name x the last two segments are OAuthClientProperties and x, after
			// the group and client pairs.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties", prop_name));
		}
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
		{
			// Collection form without a property name.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties"));
		}
		OAuthClientPropertiesURI(URI uri)
		{
			// Copy form; the service name is fixed, the resource name is taken from the source.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthClientPropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * One property entry, cast from the base GET.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.GET();
		}
		/**
		 * Array of property entries from the base GETS.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.GETS();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.next();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.previous();
		}
		/**
		 * Posts a property and returns a typed URI with this URI's header.
		 */
		public OAuthClientPropertiesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * PUT of a property, returning a retyped URI with the header.
		 */
		public OAuthClientPropertiesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthClientPropertiesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts and returns the stored property entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.POSTnGET(m);
		}
		public OAuthClientPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientPropertiesURIQueryString(this,queryStr));
		}
		/**
		 * Reparses any QueryString as text into the property query string type.
		 */
		public OAuthClientPropertiesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthClientPropertiesURI setQueryString(OAuthClientPropertiesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates an empty typed query string on first access.
		 */
		public OAuthClientPropertiesURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthClientPropertiesURIQueryString(this));
			}
			return (OAuthClientPropertiesURIQueryString) super.getQueryString();
		}
		/**
		 * New property URI from a self URL; no header carried.
		 */
		public OAuthClientPropertiesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientPropertiesURI(uri);
		}
		/**
		 * Fluent query string bound to one properties URI.
		 */
		public class OAuthClientPropertiesURIQueryString extends QueryString
		{
			OAuthClientPropertiesURI uri = null;
			public OAuthClientPropertiesURIQueryString(OAuthClientPropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public OAuthClientPropertiesURIQueryString(OAuthClientPropertiesURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			/**
			 * Limit setter keeping the typed return for chaining.
			 */
			public OAuthClientPropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public OAuthClientPropertiesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Finishes the chain by attaching to the URI and returning it.
			 */
			public OAuthClientPropertiesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Factory for one scope of a client.
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id, scope_id);
	}
	/**
	 * Factory for all scopes of a client.
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id);
	}
	/**
	 * Handle for OAuthClientScopes under one client, keyed by scope_id in the item form.
	 */
	public static class OAuthClientScopesURI extends URI {
		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id) {
			// Calls URI.combine by its class name with an explicit Object[]; segments are
			// OAuthAppGroup, group, OAuthClient, client, OAuthClientScopes, scope_id.
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthClientScopes", scope_id
			            }
			    )
			);
		}
		
		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id) {
			// Collection form: the same segments without scope_id.
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthClientScopes"
			            }
			    )
			);
		}
		
		OAuthClientScopesURI(URI uri) {
			// Copy form for retyping URIs returned from the base.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthClientScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Narrows GET to OAuthClientScopes.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes)super.GET();
		}

		/**
		 * Narrows GETS to an OAuthClientScopes array.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] previous() throws ResourceException
		{
				return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])super.previous();
		}
		
		/**
		 * Posts a scope, then retypes the returned URI and copies this URI's header.
		 */
		public OAuthClientScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthClientScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Base POSTONPUT, retyped result with the header.
		 */
		public OAuthClientScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Post and fetch in one call, returning the scope entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes)super.POSTnGET(m);
		}
		
		/**
		 * Overrides the base String setter so parsed text lands in the typed query string.
		 */
		@Override
		public OAuthClientScopesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthClientScopesURIQueryString(this, queryStr));
		}
		/**
		 * Converts to text first, so a query string from another URI type is rebuilt for this one.
		 */
		@Override
		public OAuthClientScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
			
		/**
		 * Overload taking the typed query string; the only one that calls the base setter.
		 */
		public OAuthClientScopesURI setQueryString(OAuthClientScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Creates the empty typed query string if missing, then returns it cast.
		 */
		@Override
		public OAuthClientScopesURIQueryString getQueryString()
		{
			if(!(hasQueryString())) {
				setQueryString(new OAuthClientScopesURIQueryString(this));
			}
			return (OAuthClientScopesURIQueryString)super.getQueryString();
		}

		/**
		 * Builds a scopes URI from a self URL; the auth header must be set on it separately.
		 */
		public OAuthClientScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientScopesURI(uri);
		}

		/**
		 * Fluent query string for client scope listings.
		 */
		public class OAuthClientScopesURIQueryString extends QueryString {
			OAuthClientScopesURI uri = null;

			public OAuthClientScopesURIQueryString(OAuthClientScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthClientScopesURIQueryString(OAuthClientScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Returns the typed object after passing the limit to the base.
			 */
			@Override
			public OAuthClientScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthClientScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches to its URI through the typed overload and returns that URI.
			 */
			@Override
			public OAuthClientScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one scope of one api token.
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key, Object scope_id) {
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key, scope_id);
	}
	
	/**
	 * Factory for all scopes of one api token.
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key) {
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key);
	}
	
	/**
	 * Handle for OAuthApiTokenScopes, nested under OAuthApiToken of one client.
	 */
	public static class OAuthApiTokenScopesURI extends URI {
		OAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key, Object scope_id) {
			// Four id slots: group, client, api_key and scope_id, each after its fixed segment
			// name.
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthApiToken", api_key, 
			                "OAuthApiTokenScopes", scope_id
			            }
			    )
			);
		}
		OAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key) {
			// Collection form ending at OAuthApiTokenScopes for one api_key.
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthApiToken", api_key, 
			                "OAuthApiTokenScopes"
			            }
			    )
			);
		}
		OAuthApiTokenScopesURI(URI uri) {
			// Retypes a URI returned by the base while keeping its query string and
			// representation.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthApiTokenScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Scope entry from the base GET, cast.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.GET();
		}

		/**
		 * Scope array from the base GETS, cast; runtime array type must match.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] previous() throws ResourceException
		{
				return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.previous();
		}
		
		/**
		 * Posts a scope entry and returns a typed URI with the same header.
		 */
		public OAuthApiTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthApiTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * PUT, then a typed URI with the same header.
		 */
		public OAuthApiTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthApiTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthApiTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthApiTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts and fetches the api token scope entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.POSTnGET(m);
		}
		
		@Override
		public OAuthApiTokenScopesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthApiTokenScopesURIQueryString(this, queryStr));
		}
		/**
		 * Text round trip into OAuthApiTokenScopesURIQueryString.
		 */
		@Override
		public OAuthApiTokenScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
			
		public OAuthApiTokenScopesURI setQueryString(OAuthApiTokenScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthApiTokenScopesURIQueryString getQueryString()
		{
			if(!(hasQueryString())) {
				setQueryString(new OAuthApiTokenScopesURIQueryString(this));
			}
			return (OAuthApiTokenScopesURIQueryString)super.getQueryString();
		}

		/**
		 * New api token scopes URI from a self URL, without the header.
		 */
		public OAuthApiTokenScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthApiTokenScopesURI(uri);
		}

		/**
		 * Fluent query string for api token scope listings.
		 */
		public class OAuthApiTokenScopesURIQueryString extends QueryString {
			OAuthApiTokenScopesURI uri = null;

			public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Limit setter returning the typed object.
			 */
			@Override
			public OAuthApiTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthApiTokenScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches this query string and returns its URI.
			 */
			@Override
			public OAuthApiTokenScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one scope of one device token.
	 */
	public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token, Object scope_id) {
		return new OAuthDeviceTokenScopesURI(oauth_app_group_id, client_id, device_token, scope_id);
	}
	
	/**
	 * Factory for all scopes of one device token.
	 */
	public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token) {
		return new OAuthDeviceTokenScopesURI(oauth_app_group_id, client_id, device_token);
	}
	
	/**
	 * Handle for OAuthDeviceTokenScopes, nested under OAuthDeviceToken of one client.
	 */
	public static class OAuthDeviceTokenScopesURI extends URI {
		OAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token, Object scope_id) {
			// For device token d and scope s the path ends OAuthDeviceToken, d,
			// OAuthDeviceTokenScopes, s after the group and client pairs.
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthDeviceToken", device_token, 
			                "OAuthDeviceTokenScopes", scope_id
			            }
			    )
			);
		}
		OAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token) {
			// Collection form for one device token.
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthDeviceToken", device_token, 
			                "OAuthDeviceTokenScopes"
			            }
			    )
			);
		}
		OAuthDeviceTokenScopesURI(URI uri) {
			// Copy form used to retype base results.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthDeviceTokenScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		/**
		 * Device token scope entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.GET();
		}

		/**
		 * Array form from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] previous() throws ResourceException
		{
				return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.previous();
		}
		
		/**
		 * After the base POST, wraps the URI and copies the header.
		 */
		public OAuthDeviceTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthDeviceTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthDeviceTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Posts and returns the scope entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.POSTnGET(m);
		}
		
		@Override
		public OAuthDeviceTokenScopesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthDeviceTokenScopesURIQueryString(this, queryStr));
		}
		/**
		 * Reparses any QueryString as this class's typed one.
		 */
		@Override
		public OAuthDeviceTokenScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
			
		public OAuthDeviceTokenScopesURI setQueryString(OAuthDeviceTokenScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Installs an empty typed query string when none is set.
		 */
		@Override
		public OAuthDeviceTokenScopesURIQueryString getQueryString()
		{
			if(!(hasQueryString())) {
				setQueryString(new OAuthDeviceTokenScopesURIQueryString(this));
			}
			return (OAuthDeviceTokenScopesURIQueryString)super.getQueryString();
		}

		/**
		 * Builds from a self URL in this URI's contexts; the header is not copied.
		 */
		public OAuthDeviceTokenScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthDeviceTokenScopesURI(uri);
		}

		/**
		 * Fluent query string bound to a device token scopes URI.
		 */
		public class OAuthDeviceTokenScopesURIQueryString extends QueryString {
			OAuthDeviceTokenScopesURI uri = null;

			public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			/**
			 * Limit setter kept typed for chaining.
			 */
			@Override
			public OAuthDeviceTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthDeviceTokenScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Stores this query string on its URI and returns the URI.
			 */
			@Override
			public OAuthDeviceTokenScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one OAuthDCDigest entry keyed by digest.
	 */
	public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id, Object client_id, Object digest) {
		return new OAuthDCDigestURI(oauth_app_group_id, client_id, digest);
	}
	
	/**
	 * Factory for the OAuthDCDigest collection of one client.
	 */
	public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id, Object client_id) {
		return new OAuthDCDigestURI(oauth_app_group_id, client_id);
	}
  
    /**
     * Handle for OAuthDCDigest entries under one client; the item form is keyed by digest.
     */
    public static class OAuthDCDigestURI extends URI
    {
        OAuthDCDigestURI(Object oauth_app_group_id, Object client_id, Object digest)
        {
            // Segments: OAuthAppGroup, group, OAuthClient, client, OAuthDCDigest, digest.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDCDigest", digest}));
        }

        OAuthDCDigestURI(Object oauth_app_group_id, Object client_id)
        {
            // Collection form ending at the OAuthDCDigest name.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDCDigest"}));
        }
        OAuthDCDigestURI(URI uri)
        {
            // Copy constructor; the explicit this. prefix on the next two calls changes nothing,
            // they still dispatch to this class's overrides.
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        public OAuthDCDigestURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        
        
        /**
         * OAuthDCDigest entity from the base GET.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest GET() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.GET();
        }
        
        /**
         * OAuthDCDigest array from the base GETS.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] GETS() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.GETS();
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] next() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.next();
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] previous() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.previous();
        }
        
                                                                        
        /**
         * Retypes the URI from the base POST and gives it this URI's header.
         */
        public OAuthDCDigestURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        /**
         * PUT counterpart with the same retyping.
         */
        public OAuthDCDigestURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        public OAuthDCDigestURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        
        /**
         * Posts and returns the resulting OAuthDCDigest.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.POSTnGET(m);
        }
        
        public OAuthDCDigestURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthDCDigestURIQueryString(this, queryStr));
        }
        /**
         * Text round trip into the typed query string.
         */
        public OAuthDCDigestURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }               
        public OAuthDCDigestURI setQueryString(OAuthDCDigestURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        /**
         * Creates the typed query string lazily before the cast.
         */
        public OAuthDCDigestURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new OAuthDCDigestURIQueryString(this));
            }
            return (OAuthDCDigestURIQueryString)super.getQueryString();
        }

        /**
         * Builds a new OAuthDCDigestURI from a self URL, without header.
         */
        public OAuthDCDigestURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthDCDigestURI(uri);
        }
        
        
        /**
         * Fluent query string for OAuthDCDigest listings.
         */
        public class OAuthDCDigestURIQueryString  extends QueryString
        {
            OAuthDCDigestURI uri = null;
            public OAuthDCDigestURIQueryString(OAuthDCDigestURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            public OAuthDCDigestURIQueryString(OAuthDCDigestURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }                
            /**
             * Limit setter returning the typed object.
             */
            public OAuthDCDigestURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }                
            public OAuthDCDigestURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Attaches and returns the URI.
             */
            public OAuthDCDigestURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
    /**
     * Factory for one OAuthDeviceTokenOrgInfo entry keyed by zid.
     */
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token, Object zid)
    {
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id, client_id, device_token, zid);
    }
    /**
     * Factory for all OAuthDeviceTokenOrgInfo entries of a device token.
     */
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token)
    {
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id, client_id, device_token);
    }
    /**
     * Handle for OAuthDeviceTokenOrgInfo records under one device token, keyed by zid.
     */
    public static class OAuthDeviceTokenOrgInfoURI extends URI
    {
        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token, Object zid)
        {
            // Four id slots: group, client, device_token, zid.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo", zid}));
        }

        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token)
        {
            // Collection form for one device token.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo"}));
        }
        OAuthDeviceTokenOrgInfoURI(URI uri)
        {
            // Copy constructor retyping a base URI.
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        public OAuthDeviceTokenOrgInfoURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        
        
        /**
         * OrgInfo entity from the base GET.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo GET() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.GET();
        }
        
        /**
         * OrgInfo array from the base GETS.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] GETS() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.GETS();
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] next() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.next();
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] previous() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.previous();
        }
        
                                                                        
        /**
         * Posts, then returns a typed URI carrying this URI's header.
         */
        public OAuthDeviceTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        public OAuthDeviceTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        /**
         * Base POSTONPUT, retyped with the header.
         */
        public OAuthDeviceTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        
        /**
         * Posts and fetches the OrgInfo entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.POSTnGET(m);
        }
        
        public OAuthDeviceTokenOrgInfoURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this, queryStr));
        }
        /**
         * Rebuilds any QueryString as the typed one via its text.
         */
        public OAuthDeviceTokenOrgInfoURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }               
        public OAuthDeviceTokenOrgInfoURI setQueryString(OAuthDeviceTokenOrgInfoURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        /**
         * Lazily creates the typed query string.
         */
        public OAuthDeviceTokenOrgInfoURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this));
            }
            return (OAuthDeviceTokenOrgInfoURIQueryString)super.getQueryString();
        }

        /**
         * New OrgInfo URI from a self URL; header not copied.
         */
        public OAuthDeviceTokenOrgInfoURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthDeviceTokenOrgInfoURI(uri);
        }
        
        
        /**
         * Fluent query string for device token OrgInfo listings.
         */
        public class OAuthDeviceTokenOrgInfoURIQueryString  extends QueryString
        {
            OAuthDeviceTokenOrgInfoURI uri = null;
            public OAuthDeviceTokenOrgInfoURIQueryString(OAuthDeviceTokenOrgInfoURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            public OAuthDeviceTokenOrgInfoURIQueryString(OAuthDeviceTokenOrgInfoURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }                
            /**
             * Limit setter kept typed.
             */
            public OAuthDeviceTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }                
            public OAuthDeviceTokenOrgInfoURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Stores this query string on its URI and returns it.
             */
            public OAuthDeviceTokenOrgInfoURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
    /**
     * Factory for one api token of a client, keyed by api_key.
     */
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
    {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id, api_key);
    }
    /**
     * Factory for all api tokens of a client.
     */
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id)
    {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id);
    }
    /**
     * Handle for OAuthApiToken entries of one client; OAuthApiTokenScopesURI and
     * OAuthInternalApiTokenURI extend this path by one more level.
     */
    public static class OAuthApiTokenURI extends URI
    {
        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
        {
            // Segments: OAuthAppGroup, group, OAuthClient, client, OAuthApiToken, api_key.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken", api_key}));
        }

        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id)
        {
            // Collection form ending at OAuthApiToken.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken"}));
        }
        OAuthApiTokenURI(URI uri)
        {
            // Copy constructor used when retyping base results.
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        public OAuthApiTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        
        
        /**
         * Api token entity from the base GET.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken GET() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.GET();
        }
        
        /**
         * Api token array from the base GETS.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] GETS() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.GETS();
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] next() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.next();
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] previous() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.previous();
        }
        
                                                                        
        /**
         * Posts an api token and returns a typed URI with this URI's header.
         */
        public OAuthApiTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        /**
         * PUT, then a typed URI with the header.
         */
        public OAuthApiTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        public OAuthApiTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        
        /**
         * Posts and returns the api token entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.POSTnGET(m);
        }
        
        public OAuthApiTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthApiTokenURIQueryString(this, queryStr));
        }
        /**
         * Reparses any QueryString into the typed form.
         */
        public OAuthApiTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }               
        public OAuthApiTokenURI setQueryString(OAuthApiTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        /**
         * Creates the empty typed query string on first use.
         */
        public OAuthApiTokenURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new OAuthApiTokenURIQueryString(this));
            }
            return (OAuthApiTokenURIQueryString)super.getQueryString();
        }

        /**
         * Builds from a self URL without copying the header.
         */
        public OAuthApiTokenURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthApiTokenURI(uri);
        }
        
        
        /**
         * Fluent query string for api token listings.
         */
        public class OAuthApiTokenURIQueryString  extends QueryString
        {
            OAuthApiTokenURI uri = null;
            public OAuthApiTokenURIQueryString(OAuthApiTokenURI uri)
            {
                super(uri);
                this.uri = uri;
            }
            public OAuthApiTokenURIQueryString(OAuthApiTokenURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }                
            /**
             * Limit setter returning the typed object.
             */
            public OAuthApiTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }                
            public OAuthApiTokenURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }
            /**
             * Attaches this query string and returns its URI.
             */
            public OAuthApiTokenURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
    /**
     * Factory for one internal token of a refresh token, keyed by token_value.
     */
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value)
    {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token, token_value);
    }
    /**
     * Factory for all internal tokens of a refresh token.
     */
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token)
    {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token);
    }

		/**
		 * Handle for OAuthInternalToken entries under one refresh token; the message type is used
		 * through its import as OAuthInternalToken.
		 */
		public static class OAuthInternalTokenURI extends URI {
			OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value) {
				// Four id slots: group, client, refresh_token, token_value.
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken", token_value}));
			}
			OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
				// Collection form ending at OAuthInternalToken.
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken"}));
			}
			OAuthInternalTokenURI(URI uri) {
				// Copy constructor; retypes a base URI.
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthInternalTokenURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * OAuthInternalToken from the base GET.
			 */
			@Override
			public OAuthInternalToken GET() throws ResourceException {
				return(OAuthInternalToken) super.GET();
			}
			/**
			 * Single cast of the base array; it must be an OAuthInternalToken array at runtime.
			 */
			@Override
			public OAuthInternalToken[] GETS() throws ResourceException {
				return(OAuthInternalToken[]) super.GETS();
			}

			@Override
			public OAuthInternalToken[] next() throws ResourceException {
				return(OAuthInternalToken[]) super.next();
			}

			@Override
			public OAuthInternalToken[] previous() throws ResourceException {
				return(OAuthInternalToken[]) super.previous();
			}
			
			/**
			 * Posts an internal token, then returns a typed URI with the same header.
			 */
			public OAuthInternalTokenURI POST(OAuthInternalToken m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthInternalTokenURI PUT(OAuthInternalToken m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Base POSTONPUT with the result retyped.
			 */
			public OAuthInternalTokenURI POSTONPUT(OAuthInternalToken m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Posts and returns the internal token entity.
			 */
			public OAuthInternalToken POSTnGET(OAuthInternalToken m) throws ResourceException {
				return(OAuthInternalToken) super.POSTnGET(m);
			}
		
			@Override
			public OAuthInternalTokenURI setQueryString(String queryStr) {
				return setQueryString(new OAuthInternalTokenURIQueryString(this, queryStr));
			}
			/**
			 * Text round trip so the stored query string is the typed one.
			 */
			@Override
			public OAuthInternalTokenURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			public OAuthInternalTokenURI setQueryString(OAuthInternalTokenURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Lazy creation of the typed query string.
			 */
			@Override
			public OAuthInternalTokenURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthInternalTokenURIQueryString(this));
				}
				return (OAuthInternalTokenURIQueryString) super.getQueryString();
			}
			/**
			 * New internal token URI from a self URL, without header.
			 */
			public OAuthInternalTokenURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthInternalTokenURI(uri);
			}
			/**
			 * Fluent query string bound to an internal token URI.
			 */
			public class OAuthInternalTokenURIQueryString extends QueryString {
				OAuthInternalTokenURI uri = null;
				public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				/**
				 * Limit setter, typed return.
				 */
				@Override
				public OAuthInternalTokenURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthInternalTokenURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Attaches and returns the URI.
				 */
				@Override
				public OAuthInternalTokenURI build() {
					return uri.setQueryString(this);
				}
			}
		}
	
	
		/**
		 * Factory for one key of a refresh token, keyed by key_name.
		 */
		public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
			return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token, key_name);
		}
		/**
		 * Factory for all keys of a refresh token.
		 */
		public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token);
		}
		/**
		 * Handle for OAuthRefreshTokenKey entries under one refresh token, using the imported
		 * short name for the message type.
		 */
		public static class OAuthRefreshTokenKeyURI extends URI {
			OAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
				// For refresh token r and key name k the path ends OAuthRefreshToken, r,
				// OAuthRefreshTokenKey, k.
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenKey", key_name}));
			}
			OAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
				// Collection form for one refresh token.
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenKey"}));
			}
			OAuthRefreshTokenKeyURI(URI uri) {
				// Copy constructor retyping a base URI.
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthRefreshTokenKeyURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * OAuthRefreshTokenKey from the base GET.
			 */
			@Override
			public OAuthRefreshTokenKey GET() throws ResourceException {
				return(OAuthRefreshTokenKey) super.GET();
			}
			/**
			 * Array from the base GETS; runtime array type must match.
			 */
			@Override
			public OAuthRefreshTokenKey[] GETS() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.GETS();
			}

			@Override
			public OAuthRefreshTokenKey[] next() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.next();
			}

			@Override
			public OAuthRefreshTokenKey[] previous() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.previous();
			}
			
			/**
			 * Posts a key and returns a typed URI with this URI's header.
			 */
			public OAuthRefreshTokenKeyURI POST(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * PUT with the same retyping.
			 */
			public OAuthRefreshTokenKeyURI PUT(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthRefreshTokenKeyURI POSTONPUT(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Posts and returns the key entity.
			 */
			public OAuthRefreshTokenKey POSTnGET(OAuthRefreshTokenKey m) throws ResourceException {
				return(OAuthRefreshTokenKey) super.POSTnGET(m);
			}
		
			@Override
			public OAuthRefreshTokenKeyURI setQueryString(String queryStr) {
				return setQueryString(new OAuthRefreshTokenKeyURIQueryString(this, queryStr));
			}
			/**
			 * Reparses any QueryString into the typed form via its text.
			 */
			@Override
			public OAuthRefreshTokenKeyURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			public OAuthRefreshTokenKeyURI setQueryString(OAuthRefreshTokenKeyURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Creates the typed query string if none is set.
			 */
			@Override
			public OAuthRefreshTokenKeyURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthRefreshTokenKeyURIQueryString(this));
				}
				return (OAuthRefreshTokenKeyURIQueryString) super.getQueryString();
			}
			/**
			 * New key URI from a self URL; header not carried over.
			 */
			public OAuthRefreshTokenKeyURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthRefreshTokenKeyURI(uri);
			}
			/**
			 * Fluent query string for refresh token key listings.
			 */
			public class OAuthRefreshTokenKeyURIQueryString extends QueryString {
				OAuthRefreshTokenKeyURI uri = null;
				public OAuthRefreshTokenKeyURIQueryString(OAuthRefreshTokenKeyURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthRefreshTokenKeyURIQueryString(OAuthRefreshTokenKeyURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				/**
				 * Limit setter returning the typed object.
				 */
				@Override
				public OAuthRefreshTokenKeyURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthRefreshTokenKeyURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Attaches and returns the URI.
				 */
				@Override
				public OAuthRefreshTokenKeyURI build() {
					return uri.setQueryString(this);
				}
			}
		}
	
	
		/**
		 * Factory for one OAuthOpenId entry of a client, keyed by zid.
		 */
		public static OAuthOpenIdURI getOAuthOpenIdURI(Object oauth_app_group_id, Object client_id, Object zid) {
			return new OAuthOpenIdURI(oauth_app_group_id, client_id, zid);
		}
		/**
		 * Factory for all OAuthOpenId entries of a client.
		 */
		public static OAuthOpenIdURI getOAuthOpenIdURI(Object oauth_app_group_id, Object client_id) {
			return new OAuthOpenIdURI(oauth_app_group_id, client_id);
		}
		/**
		 * Handle for OAuthOpenId entries of one client, using the imported short name OAuthOpenId.
		 */
		public static class OAuthOpenIdURI extends URI {
			OAuthOpenIdURI(Object oauth_app_group_id, Object client_id, Object zid) {
				// Segments: OAuthAppGroup, group, OAuthClient, client, OAuthOpenId, zid.
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthOpenId", zid}));
			}
			OAuthOpenIdURI(Object oauth_app_group_id, Object client_id) {
				// Collection form ending at OAuthOpenId.
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthOpenId"}));
			}
			OAuthOpenIdURI(URI uri) {
				// Copy constructor for retyping.
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthOpenIdURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * OAuthOpenId entity from the base GET.
			 */
			@Override
			public OAuthOpenId GET() throws ResourceException {
				return(OAuthOpenId) super.GET();
			}
			/**
			 * OAuthOpenId array from the base GETS.
			 */
			@Override
			public OAuthOpenId[] GETS() throws ResourceException {
				return(OAuthOpenId[]) super.GETS();
			}

			@Override
			public OAuthOpenId[] next() throws ResourceException {
				return(OAuthOpenId[]) super.next();
			}

			@Override
			public OAuthOpenId[] previous() throws ResourceException {
				return(OAuthOpenId[]) super.previous();
			}
			
			/**
			 * Posts and returns a typed URI carrying this URI's header.
			 */
			public OAuthOpenIdURI POST(OAuthOpenId m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthOpenIdURI PUT(OAuthOpenId m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Base POSTONPUT, result retyped with the header.
			 */
			public OAuthOpenIdURI POSTONPUT(OAuthOpenId m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Posts and returns the OAuthOpenId entity.
			 */
			public OAuthOpenId POSTnGET(OAuthOpenId m) throws ResourceException {
				return(OAuthOpenId) super.POSTnGET(m);
			}
		
			@Override
			public OAuthOpenIdURI setQueryString(String queryStr) {
				return setQueryString(new OAuthOpenIdURIQueryString(this, queryStr));
			}
			/**
			 * Text round trip into the typed query string.
			 */
			@Override
			public OAuthOpenIdURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			public OAuthOpenIdURI setQueryString(OAuthOpenIdURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Lazily installs the typed query string.
			 */
			@Override
			public OAuthOpenIdURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthOpenIdURIQueryString(this));
				}
				return (OAuthOpenIdURIQueryString) super.getQueryString();
			}
			/**
			 * Builds from a self URL; the header is not copied.
			 */
			public OAuthOpenIdURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthOpenIdURI(uri);
			}
			/**
			 * Fluent query string for OAuthOpenId listings.
			 */
			public class OAuthOpenIdURIQueryString extends QueryString {
				OAuthOpenIdURI uri = null;
				public OAuthOpenIdURIQueryString(OAuthOpenIdURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthOpenIdURIQueryString(OAuthOpenIdURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				/**
				 * Typed limit setter.
				 */
				@Override
				public OAuthOpenIdURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthOpenIdURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Attaches and returns the URI.
				 */
				@Override
				public OAuthOpenIdURI build() {
					return uri.setQueryString(this);
				}
			}
		}
	
		
		/**
		 * Factory for one scope of a refresh token.
		 */
		public static OAuthRefreshTokenScopesURI getOAuthRefreshTokenScopesURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object scope_id) {
			return new OAuthRefreshTokenScopesURI(oauth_app_group_id, client_id, refresh_token, scope_id);
		}
		/**
		 * Factory for all scopes of a refresh token.
		 */
		public static OAuthRefreshTokenScopesURI getOAuthRefreshTokenScopesURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			return new OAuthRefreshTokenScopesURI(oauth_app_group_id, client_id, refresh_token);
		}

    /**
     * Handle for OAuthRefreshTokenScopes under one refresh token, keyed by scope_id.
     */
    public static class OAuthRefreshTokenScopesURI extends URI {
        
        OAuthRefreshTokenScopesURI (Object oauth_app_group_id, Object client_id, Object refresh_token, Object scope_id) {
            // Four id slots: group, client, refresh_token, scope_id.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenScopes", scope_id}));
        }
        
        OAuthRefreshTokenScopesURI (Object oauth_app_group_id, Object client_id, Object refresh_token) {
            // Collection form for one refresh token.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenScopes"}));
        }
    
        OAuthRefreshTokenScopesURI (URI _uri) {
            // Copy constructor; the parameter name differs from other classes but the steps are
            // the same.
            super("accounts", _uri.getUniqueResourceName());
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthRefreshTokenScopesURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        /**
         * Scope entity from the base GET.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) super.GET();
        }
    
        /**
         * Scope array from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[]) super.previous();
        }
    
        /**
         * Posts a scope and retypes the returned URI, copying this URI's header.
         */
        public OAuthRefreshTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.POST(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * PUT with the same retyping and header copy.
         */
        public OAuthRefreshTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Posts and returns the scope entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthRefreshTokenScopesURI setQueryString(String _qs) {
            return setQueryString(new OAuthRefreshTokenScopesURIQueryString(this, _qs));
        }
    
        /**
         * Reparses any QueryString as this class's typed one.
         */
        @Override
        public OAuthRefreshTokenScopesURI setQueryString(QueryString _qs) {
            return setQueryString(_qs.toString());
        }
    
        public OAuthRefreshTokenScopesURI setQueryString(OAuthRefreshTokenScopesURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        /**
         * Creates the typed query string on first access.
         */
        @Override
        public OAuthRefreshTokenScopesURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRefreshTokenScopesURIQueryString(this));
            }
            return (OAuthRefreshTokenScopesURIQueryString) super.getQueryString();
        }
    
        /**
         * New refresh token scopes URI from a self URL, without header.
         */
        public OAuthRefreshTokenScopesURI getInstance(String _selfUrl) {
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthRefreshTokenScopesURI(_s);
        }
    
        /**
         * Fluent query string bound to one refresh token scopes URI.
         */
        public class OAuthRefreshTokenScopesURIQueryString extends QueryString {
            OAuthRefreshTokenScopesURI uri = null;
        
            public OAuthRefreshTokenScopesURIQueryString(OAuthRefreshTokenScopesURI _uri) {
                super(_uri);
                this.uri = _uri;
            }
        
            public OAuthRefreshTokenScopesURIQueryString(OAuthRefreshTokenScopesURI _uri, String _qs) {
                super(_uri, _qs);
                this.uri = _uri;
            }
        
            /**
             * Forwards both ints to the base setLimit and returns the typed object.
             */
            @Override
            public OAuthRefreshTokenScopesURIQueryString setLimit(int _i, int _n) {
                super.setLimit(_i, _n);
                return this;
            }
        
            @Override
            public OAuthRefreshTokenScopesURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
        
            /**
             * Attaches and returns the URI.
             */
            @Override
            public OAuthRefreshTokenScopesURI build() {
                return uri.setQueryString(this);
            }
        }
    }

	/**
	 * Factory for one device token of a client.
	 */
	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id, Object device_token)
	{
        return new OAuthDeviceTokenURI(oauth_app_group_id, client_id, device_token);
    }
 
	/**
	 * Factory for all device tokens of a client.
	 */
	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id)
	{
        return new OAuthDeviceTokenURI(oauth_app_group_id, client_id);
    }
 
    /**
     * Handle for OAuthDeviceToken entries of one client; the device token scopes and OrgInfo paths
     * extend it.
     */
    public static class OAuthDeviceTokenURI extends URI {
        
        OAuthDeviceTokenURI (Object oauth_app_group_id, Object client_id, Object device_token) {
            // Segments: OAuthAppGroup, group, OAuthClient, client, OAuthDeviceToken, device_token.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token}));
        }
        
        OAuthDeviceTokenURI (Object oauth_app_group_id, Object client_id) {
            // Collection form ending at OAuthDeviceToken.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken"}));
        }
    
        OAuthDeviceTokenURI (URI _uri) {
            // Copy constructor retyping a base URI.
            super("accounts", _uri.getUniqueResourceName());
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthDeviceTokenURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        /**
         * Device token entity from the base GET.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.GET();
        }
    
        /**
         * Device token array from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.previous();
        }
    
        /**
         * Posts a device token and retypes the result with this URI's header.
         */
        public OAuthDeviceTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
            URI _s = super.POST(_c);
            return new OAuthDeviceTokenURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthDeviceTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthDeviceTokenURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Base POSTONPUT, then a typed URI with the header.
         */
        public OAuthDeviceTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthDeviceTokenURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Posts and returns the device token entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthDeviceTokenURI setQueryString(String _qs) {
            return setQueryString(new OAuthDeviceTokenURIQueryString(this, _qs));
        }
    
        /**
         * Text round trip into the typed query string.
         */
        @Override
        public OAuthDeviceTokenURI setQueryString(QueryString _qs) {
            return setQueryString(_qs.toString());
        }
    
        public OAuthDeviceTokenURI setQueryString(OAuthDeviceTokenURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        /**
         * Lazily installs the typed query string.
         */
        @Override
        public OAuthDeviceTokenURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthDeviceTokenURIQueryString(this));
            }
            return (OAuthDeviceTokenURIQueryString) super.getQueryString();
        }
    
        /**
         * Builds from a self URL in this URI's contexts; header not copied.
         */
        public OAuthDeviceTokenURI getInstance(String _selfUrl) {
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthDeviceTokenURI(_s);
        }
    
        /**
         * Fluent query string for device token listings.
         */
        public class OAuthDeviceTokenURIQueryString extends QueryString {
            OAuthDeviceTokenURI uri = null;
        
            public OAuthDeviceTokenURIQueryString(OAuthDeviceTokenURI _uri) {
                super(_uri);
                this.uri = _uri;
            }
        
            public OAuthDeviceTokenURIQueryString(OAuthDeviceTokenURI _uri, String _qs) {
                super(_uri, _qs);
                this.uri = _uri;
            }
        
            /**
             * Forwards both ints to the base and returns the typed object.
             */
            @Override
            public OAuthDeviceTokenURIQueryString setLimit(int _i, int _n) {
                super.setLimit(_i, _n);
                return this;
            }
        
            @Override
            public OAuthDeviceTokenURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
        
            /**
             * Attaches and returns the URI.
             */
            @Override
            public OAuthDeviceTokenURI build() {
                return uri.setQueryString(this);
            }
        }
    }

	/**
	 * Factory for one OAuthDcDetails entry keyed by dc_location.
	 */
	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id, Object dc_location)
	{
        return new OAuthDcDetailsURI(oauth_app_group_id, client_id, dc_location);
    }
 
	/**
	 * Factory for all OAuthDcDetails entries of a client.
	 */
	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id)
	{
        return new OAuthDcDetailsURI(oauth_app_group_id, client_id);
    }
 
    /**
     * Handle for OAuthDcDetails entries of one client; OAuthProjectDcDetailsURI keeps a similar
     * key under projects instead.
     */
    public static class OAuthDcDetailsURI extends URI {
        
        OAuthDcDetailsURI (Object oauth_app_group_id, Object client_id, Object dc_location) {
            // Segments: OAuthAppGroup, group, OAuthClient, client, OAuthDcDetails, dc_location.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails", dc_location}));
        }
        
        OAuthDcDetailsURI (Object oauth_app_group_id, Object client_id) {
            // Collection form ending at OAuthDcDetails.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails"}));
        }
    
        OAuthDcDetailsURI (URI _uri) {
            // Copy constructor for retyping.
            super("accounts", _uri.getUniqueResourceName());
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthDcDetailsURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        /**
         * OAuthDcDetails entity from the base GET.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.GET();
        }
    
        /**
         * OAuthDcDetails array from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.previous();
        }
    
        /**
         * Posts and returns a typed URI with this URI's header.
         */
        public OAuthDcDetailsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
            URI _s = super.POST(_c);
            return new OAuthDcDetailsURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * PUT, then a typed URI with the header.
         */
        public OAuthDcDetailsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthDcDetailsURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthDcDetailsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthDcDetailsURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Posts and returns the OAuthDcDetails entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthDcDetailsURI setQueryString(String _qs) {
            return setQueryString(new OAuthDcDetailsURIQueryString(this, _qs));
        }
    
        /**
         * Rebuilds any QueryString via its text.
         */
        @Override
        public OAuthDcDetailsURI setQueryString(QueryString _qs) {
            return setQueryString(_qs.toString());
        }
    
        public OAuthDcDetailsURI setQueryString(OAuthDcDetailsURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        /**
         * Lazily creates the typed query string.
         */
        @Override
        public OAuthDcDetailsURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthDcDetailsURIQueryString(this));
            }
            return (OAuthDcDetailsURIQueryString) super.getQueryString();
        }
    
        /**
         * New OAuthDcDetailsURI from a self URL, without header.
         */
        public OAuthDcDetailsURI getInstance(String _selfUrl) {
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthDcDetailsURI(_s);
        }
    
        /**
         * Fluent query string for OAuthDcDetails listings.
         */
        public class OAuthDcDetailsURIQueryString extends QueryString {
            OAuthDcDetailsURI uri = null;
        
            public OAuthDcDetailsURIQueryString(OAuthDcDetailsURI _uri) {
                super(_uri);
                this.uri = _uri;
            }
        
            public OAuthDcDetailsURIQueryString(OAuthDcDetailsURI _uri, String _qs) {
                super(_uri, _qs);
                this.uri = _uri;
            }
        
            /**
             * Typed limit setter.
             */
            @Override
            public OAuthDcDetailsURIQueryString setLimit(int _i, int _n) {
                super.setLimit(_i, _n);
                return this;
            }
        
            @Override
            public OAuthDcDetailsURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
        
            /**
             * Attaches and returns the URI.
             */
            @Override
            public OAuthDcDetailsURI build() {
                return uri.setQueryString(this);
            }
        }
    }

	/**
	 * Factory for one OrgInfo entry of a refresh token, keyed by zid.
	 */
	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid)
	{
        return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token, zid);
    }
 
	/**
	 * Factory for all OrgInfo entries of a refresh token.
	 */
	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token)
	{
        return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token);
    }

    /**
     * Handle for OAuthRefreshTokenOrgInfo under one refresh token; the grant token and access
     * token OrgInfo classes follow the same shape.
     */
    public static class OAuthRefreshTokenOrgInfoURI extends URI {
    
        OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid) {
            // Four id slots: group, client, refresh_token, zid.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo", zid}));
        }
    
        OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
            // Collection form for one refresh token.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo"}));
        }
    
        OAuthRefreshTokenOrgInfoURI(URI uri) {
            // Copy constructor retyping a base URI.
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public OAuthRefreshTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        /**
         * OrgInfo entity from the base GET.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) super.GET();
        }
    
        /**
         * Single cast of the base array; its runtime type must be this element's array type.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.previous();
        }
    
        /**
         * Posts and returns a typed URI with this URI's header.
         */
        public OAuthRefreshTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Base POSTONPUT, result retyped with the header.
         */
        public OAuthRefreshTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Posts and returns the OrgInfo entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo)super.POSTnGET(m);
        }
    
        @Override
        public OAuthRefreshTokenOrgInfoURI setQueryString(String queryStr) {
            return setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this, queryStr));
        }
    
        /**
         * Text round trip into the typed query string.
         */
        @Override
        public OAuthRefreshTokenOrgInfoURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
    
        public OAuthRefreshTokenOrgInfoURI setQueryString(OAuthRefreshTokenOrgInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        /**
         * Creates the typed query string if none is set.
         */
        @Override
        public OAuthRefreshTokenOrgInfoURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this));
            }
            return (OAuthRefreshTokenOrgInfoURIQueryString) super.getQueryString();
        }
    
        /**
         * Builds from a self URL; header not copied.
         */
        public OAuthRefreshTokenOrgInfoURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthRefreshTokenOrgInfoURI(uri);
        }
    
        /**
         * Fluent query string for refresh token OrgInfo listings.
         */
        public class OAuthRefreshTokenOrgInfoURIQueryString extends QueryString {
            OAuthRefreshTokenOrgInfoURI uri = null;
    
            public OAuthRefreshTokenOrgInfoURIQueryString(OAuthRefreshTokenOrgInfoURI uri) {
                super(uri);
                this.uri = uri;
            }
    
            public OAuthRefreshTokenOrgInfoURIQueryString(OAuthRefreshTokenOrgInfoURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
    
            /**
             * Typed limit setter.
             */
            @Override
            public OAuthRefreshTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
    
            @Override
            public OAuthRefreshTokenOrgInfoURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
    
            /**
             * Attaches and returns the URI.
             */
            @Override
            public OAuthRefreshTokenOrgInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    
    /**
     * Factory for one OrgInfo entry of a grant token, keyed by zid.
     */
    public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object zid) {
        return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token, zid);
    }

    /**
     * Factory for all OrgInfo entries of a grant token.
     */
    public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
        return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token);
    }

    /**
     * Handle for OAuthGrantTokenOrgInfo under one grant token.
     */
    public static class OAuthGrantTokenOrgInfoURI extends URI {
    
        OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object zid) {
            // Four id slots: group, client, grant_token, zid.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenOrgInfo", zid}));
        }
    
        OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
            // Collection form for one grant token.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenOrgInfo"}));
        }
    
        OAuthGrantTokenOrgInfoURI(URI uri) {
            // Copy constructor for retyping.
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public OAuthGrantTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        /**
         * OrgInfo entity from the base GET.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo) super.GET();
        }
    
        /**
         * OrgInfo array from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[]) super.previous();
        }
    
        /**
         * Posts and returns a typed URI with this URI's header.
         */
        public OAuthGrantTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * PUT, then a typed URI with the header.
         */
        public OAuthGrantTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthGrantTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Posts and returns the OrgInfo entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo)super.POSTnGET(m);
        }
    
        @Override
        public OAuthGrantTokenOrgInfoURI setQueryString(String queryStr) {
            return setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this, queryStr));
        }
    
        /**
         * Rebuilds any QueryString via its text for this URI.
         */
        @Override
        public OAuthGrantTokenOrgInfoURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
    
        public OAuthGrantTokenOrgInfoURI setQueryString(OAuthGrantTokenOrgInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        /**
         * Lazily installs the typed query string.
         */
        @Override
        public OAuthGrantTokenOrgInfoURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this));
            }
            return (OAuthGrantTokenOrgInfoURIQueryString) super.getQueryString();
        }
    
        /**
         * New OrgInfo URI from a self URL, without header.
         */
        public OAuthGrantTokenOrgInfoURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthGrantTokenOrgInfoURI(uri);
        }
    
        /**
         * Fluent query string for grant token OrgInfo listings.
         */
        public class OAuthGrantTokenOrgInfoURIQueryString extends QueryString {
            OAuthGrantTokenOrgInfoURI uri = null;
    
            public OAuthGrantTokenOrgInfoURIQueryString(OAuthGrantTokenOrgInfoURI uri) {
                super(uri);
                this.uri = uri;
            }
    
            public OAuthGrantTokenOrgInfoURIQueryString(OAuthGrantTokenOrgInfoURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
    
            /**
             * Typed limit setter.
             */
            @Override
            public OAuthGrantTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
    
            @Override
            public OAuthGrantTokenOrgInfoURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
    
            /**
             * Attaches and returns the URI.
             */
            @Override
            public OAuthGrantTokenOrgInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    
    /**
     * Factory for one redirect URL entry keyed by redirect_url_apl.
     */
    public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id, Object client_id, Object redirect_url_apl) {
        return new OAuthRedirectURLURI(oauth_app_group_id, client_id, redirect_url_apl);
    }

    /**
     * Factory for all redirect URL entries of a client.
     */
    public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id, Object client_id) {
        return new OAuthRedirectURLURI(oauth_app_group_id, client_id);
    }

    /**
     * Handle for OAuthRedirectURL entries of one client, keyed by redirect_url_apl.
     */
    public static class OAuthRedirectURLURI extends URI {
    
        OAuthRedirectURLURI(Object oauth_app_group_id, Object client_id, Object redirect_url_apl) {
            // Segments: OAuthAppGroup, group, OAuthClient, client, OAuthRedirectURL,
            // redirect_url_apl.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRedirectURL", redirect_url_apl}));
        }
    
        OAuthRedirectURLURI(Object oauth_app_group_id, Object client_id) {
            // Collection form ending at OAuthRedirectURL.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRedirectURL"}));
        }
    
        OAuthRedirectURLURI(URI uri) {
            // Copy constructor retyping a base URI.
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public OAuthRedirectURLURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        /**
         * Redirect URL entity from the base GET.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL) super.GET();
        }
    
        /**
         * Redirect URL array from the base GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[]) super.GETS();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[]) super.previous();
        }
    
        /**
         * Posts and returns a typed URI carrying this URI's header.
         */
        public OAuthRedirectURLURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRedirectURLURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Base POSTONPUT, then the typed URI with the header.
         */
        public OAuthRedirectURLURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Posts and returns the redirect URL entity.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL)super.POSTnGET(m);
        }
    
        @Override
        public OAuthRedirectURLURI setQueryString(String queryStr) {
            return setQueryString(new OAuthRedirectURLURIQueryString(this, queryStr));
        }
    
        /**
         * Text round trip into the typed query string.
         */
        @Override
        public OAuthRedirectURLURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
    
        public OAuthRedirectURLURI setQueryString(OAuthRedirectURLURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        /**
         * Lazily creates the typed query string.
         */
        @Override
        public OAuthRedirectURLURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRedirectURLURIQueryString(this));
            }
            return (OAuthRedirectURLURIQueryString) super.getQueryString();
        }
    
        /**
         * Builds from a self URL; header not copied.
         */
        public OAuthRedirectURLURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthRedirectURLURI(uri);
        }
    
        /**
         * Fluent query string for redirect URL listings.
         */
        public class OAuthRedirectURLURIQueryString extends QueryString {
            OAuthRedirectURLURI uri = null;
    
            public OAuthRedirectURLURIQueryString(OAuthRedirectURLURI uri) {
                super(uri);
                this.uri = uri;
            }
    
            public OAuthRedirectURLURIQueryString(OAuthRedirectURLURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
    
            /**
             * Typed limit setter.
             */
            @Override
            public OAuthRedirectURLURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
    
            @Override
            public OAuthRedirectURLURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
    
            /**
             * Attaches and returns the URI.
             */
            @Override
            public OAuthRedirectURLURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    
    /**
     * Factory for one scope of an access token.
     */
    public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token, Object scope_id) {
        return new OAuthAccessTokenScopesURI(oauth_app_group_id, client_id, access_token, scope_id);
    }

    /**
     * Factory for all scopes of an access token.
     */
    public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token) {
        return new OAuthAccessTokenScopesURI(oauth_app_group_id, client_id, access_token);
    }
		/**
		 * Handle for OAuthAccessTokenScopes; the base class is written with its full package name,
		 * which is the same class as the imported URI, and return types use the imported
		 * OAuthAppGroup prefix.
		 */
		public static class OAuthAccessTokenScopesURI extends com.zoho.resource.URI 	{
			OAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token, Object scope_id) 	{
				// Four id slots: group, client, access_token, scope_id.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenScopes",scope_id }));
			}
			OAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token) 	{
				// Collection form for one access token.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenScopes" }));
			}
			OAuthAccessTokenScopesURI(com.zoho.resource.URI uri)	{
				// Copy constructor; the cast names the same QueryString class as the import.
				super("accounts", uri.getUniqueResourceName());
				setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthAccessTokenScopesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * Scope entity from the base GET.
			 */
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes GET() throws com.zoho.resource.ResourceException	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes) super.GET();
			}
			/**
			 * Scope array from the base GETS; both casts name the same array type.
			 */
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] GETS() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) super.GETS();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] next() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) super.next();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] previous() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) super.previous();
			}
			/**
			 * Posts and returns a typed URI with this URI's header.
			 */
			public OAuthAccessTokenScopesURI POST(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POST(m);
				return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * PUT, then a typed URI with the header.
			 */
			public OAuthAccessTokenScopesURI PUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.PUT(m);
				return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAccessTokenScopesURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POSTONPUT(m);
				return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Posts and returns the scope entity.
			 */
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes POSTnGET(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes) super.POSTnGET(m);
			}
			@Override
			public OAuthAccessTokenScopesURI setQueryString(String queryStr) 	{
				return setQueryString(new OAuthAccessTokenScopesURIQueryString(this, queryStr));
			}
			/**
			 * Rebuilds any QueryString via its text.
			 */
			@Override
			public OAuthAccessTokenScopesURI setQueryString(com.zoho.resource.QueryString qs) 	{
				return setQueryString(qs.toString());
			}
			public OAuthAccessTokenScopesURI setQueryString(OAuthAccessTokenScopesURIQueryString qs) 	{
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Without braces, only the following line belongs to the if; the return below runs
			 * either way.
			 */
			@Override
			public OAuthAccessTokenScopesURIQueryString getQueryString() 	{
				if(! hasQueryString())
					setQueryString(new OAuthAccessTokenScopesURIQueryString(this));
				return (OAuthAccessTokenScopesURIQueryString) super.getQueryString();
			}
			/**
			 * New scopes URI from a self URL; header not copied.
			 */
			public OAuthAccessTokenScopesURI getInstance(String selfUrl) 	{
				com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthAccessTokenScopesURI(uri);
			}
			/**
			 * Fluent query string for access token scope listings.
			 */
			public class OAuthAccessTokenScopesURIQueryString extends com.zoho.resource.QueryString 	{
				OAuthAccessTokenScopesURI uri	=	null;
				public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri)	{
					super(uri);
					this.uri=uri;
				}
				public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri,String qs)	{
					super(uri,qs);
					this.uri=uri;
				}
				/**
				 * Typed limit setter.
				 */
				@Override
				public OAuthAccessTokenScopesURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthAccessTokenScopesURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Attaches and returns the URI.
				 */
				@Override
				public OAuthAccessTokenScopesURI build()	{
					return uri.setQueryString(this);
				}
			}
		}
	/**
	 * Factory for one OrgInfo entry of an access token, keyed by zid.
	 */
	public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid)	{
		return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token, zid);
	}
	/**
	 * Factory for all OrgInfo entries of an access token.
	 */
	public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token)	{
		return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token);
	}
		/**
		 * Handle for OAuthAccessTokenOrgInfo under one access token, written with fully qualified
		 * base types like the class above.
		 */
		public static class OAuthAccessTokenOrgInfoURI extends com.zoho.resource.URI 	{
			OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid) 	{
				// Four id slots: group, client, access_token, zid.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenOrgInfo",zid }));
			}
			OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token) 	{
				// Collection form for one access token.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenOrgInfo" }));
			}
			OAuthAccessTokenOrgInfoURI(com.zoho.resource.URI uri)	{
				// Copy constructor retyping a base URI.
				super("accounts", uri.getUniqueResourceName());
				setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthAccessTokenOrgInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * OrgInfo entity from the base GET.
			 */
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo GET() throws com.zoho.resource.ResourceException	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo) super.GET();
			}
			/**
			 * OrgInfo array from the base GETS.
			 */
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] GETS() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.GETS();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] next() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.next();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] previous() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.previous();
			}
			/**
			 * Posts and returns a typed URI with this URI's header.
			 */
			public OAuthAccessTokenOrgInfoURI POST(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POST(m);
				return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAccessTokenOrgInfoURI PUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.PUT(m);
				return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Base POSTONPUT, result retyped with the header.
			 */
			public OAuthAccessTokenOrgInfoURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POSTONPUT(m);
				return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Posts and returns the OrgInfo entity.
			 */
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo POSTnGET(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo) super.POSTnGET(m);
			}
			@Override
			public OAuthAccessTokenOrgInfoURI setQueryString(String queryStr) 	{
				return setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this, queryStr));
			}
			/**
			 * Text round trip into the typed query string.
			 */
			@Override
			public OAuthAccessTokenOrgInfoURI setQueryString(com.zoho.resource.QueryString qs) 	{
				return setQueryString(qs.toString());
			}
			public OAuthAccessTokenOrgInfoURI setQueryString(OAuthAccessTokenOrgInfoURIQueryString qs) 	{
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Braceless if: only the setQueryString call depends on it.
			 */
			@Override
			public OAuthAccessTokenOrgInfoURIQueryString getQueryString() 	{
				if(! hasQueryString())
					setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this));
				return (OAuthAccessTokenOrgInfoURIQueryString) super.getQueryString();
			}
			/**
			 * Builds from a self URL; header not copied.
			 */
			public OAuthAccessTokenOrgInfoURI getInstance(String selfUrl) 	{
				com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthAccessTokenOrgInfoURI(uri);
			}
			/**
			 * Fluent query string for access token OrgInfo listings.
			 */
			public class OAuthAccessTokenOrgInfoURIQueryString extends com.zoho.resource.QueryString 	{
				OAuthAccessTokenOrgInfoURI uri	=	null;
				public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri)	{
					super(uri);
					this.uri=uri;
				}
				public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri,String qs)	{
					super(uri,qs);
					this.uri=uri;
				}
				/**
				 * Typed limit setter.
				 */
				@Override
				public OAuthAccessTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthAccessTokenOrgInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Attaches and returns the URI.
				 */
				@Override
				public OAuthAccessTokenOrgInfoURI build()	{
					return uri.setQueryString(this);
				}
			}
		}
	/**
	 * Factory for one internal api token, keyed by token_value.
	 */
	public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value)	{
		return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key, token_value);
	}
	/**
	 * Factory for all internal api tokens of an api token.
	 */
	public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)	{
		return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key);
	}
		/**
		 * Handle for OAuthInternalApiToken entries under one api token.
		 */
		public static class OAuthInternalApiTokenURI extends com.zoho.resource.URI 	{
			OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value) 	{
				// Four id slots: group, client, api_key, token_value.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthInternalApiToken",token_value }));
			}
			OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key) 	{
				// Collection form for one api_key.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthInternalApiToken" }));
			}
			OAuthInternalApiTokenURI(com.zoho.resource.URI uri)	{
				// Copy constructor for retyping.
				super("accounts", uri.getUniqueResourceName());
				setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthInternalApiTokenURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
				super.setAuthHeader(authHeader);
				return this;
			}
			/**
			 * Internal api token entity from the base GET.
			 */
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken GET() throws com.zoho.resource.ResourceException	{
				return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) super.GET();
			}
			/**
			 * Internal api token array from the base GETS.
			 */
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] GETS() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.GETS();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] next() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.next();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] previous() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.previous();
			}
			/**
			 * Posts and returns a typed URI with this URI's header.
			 */
			public OAuthInternalApiTokenURI POST(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POST(m);
				return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * PUT, then a typed URI with the header.
			 */
			public OAuthInternalApiTokenURI PUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.PUT(m);
				return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthInternalApiTokenURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POSTONPUT(m);
				return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Posts and returns the internal api token entity.
			 */
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken POSTnGET(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) super.POSTnGET(m);
			}
			@Override
			public OAuthInternalApiTokenURI setQueryString(String queryStr) 	{
				return setQueryString(new OAuthInternalApiTokenURIQueryString(this, queryStr));
			}
			/**
			 * Rebuilds any QueryString via its text.
			 */
			@Override
			public OAuthInternalApiTokenURI setQueryString(com.zoho.resource.QueryString qs) 	{
				return setQueryString(qs.toString());
			}
			public OAuthInternalApiTokenURI setQueryString(OAuthInternalApiTokenURIQueryString qs) 	{
				super.setQueryString(qs);
				return this;
			}
			/**
			 * Lazily installs the typed query string.
			 */
			@Override
			public OAuthInternalApiTokenURIQueryString getQueryString() 	{
				if(! hasQueryString())
					setQueryString(new OAuthInternalApiTokenURIQueryString(this));
				return (OAuthInternalApiTokenURIQueryString) super.getQueryString();
			}
			/**
			 * New internal api token URI from a self URL, without header.
			 */
			public OAuthInternalApiTokenURI getInstance(String selfUrl) 	{
				com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthInternalApiTokenURI(uri);
			}
			/**
			 * Fluent query string for internal api token listings.
			 */
			public class OAuthInternalApiTokenURIQueryString extends com.zoho.resource.QueryString 	{
				OAuthInternalApiTokenURI uri	=	null;
				public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri)	{
					super(uri);
					this.uri=uri;
				}
				public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri,String qs)	{
					super(uri,qs);
					this.uri=uri;
				}
				/**
				 * Typed limit setter.
				 */
				@Override
				public OAuthInternalApiTokenURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthInternalApiTokenURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				/**
				 * Attaches and returns the URI.
				 */
				@Override
				public OAuthInternalApiTokenURI build()	{
					return uri.setQueryString(this);
				}
			}
		}
	/**
	 * Factory for one client of an app group.
	 */
	public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id, Object client_id)	{
		return new OAuthClientURI(oauth_app_group_id, client_id);
	}
	/**
	 * Factory for all clients of an app group.
	 */
	public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id)	{
		return new OAuthClientURI(oauth_app_group_id);
	}


    /**
     * Handle for OAuthClient entries of one app group; nearly every other OAuthAppGroup path in
     * this file extends this one with further segments.
     */
    public static class OAuthClientURI extends URI {

		OAuthClientURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
			// For group 5 and client "web" the segments are OAuthAppGroup, 5, OAuthClient, "web".
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id } ) );
		}

		OAuthClientURI( java.lang.Object oauth_app_group_id ) {
			// Collection form ending at OAuthClient.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient" } ) );
		}

		OAuthClientURI( URI uri ) {
			// Copy constructor retyping a base URI.
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthClientURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Client entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient ) super.GET();
		}

		/**
		 * Client array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient[] ) super.previous();
		}

		/**
		 * Posts a client and returns a typed URI carrying this URI's header.
		 */
		public OAuthClientURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthClientURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthClientURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthClientURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthClientURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthClientURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Posts and returns the client entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthClient m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient ) super.POSTnGET( m );
		}

		@Override
		public OAuthClientURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthClientURIQueryString( this, queryStr ));
		}

		/**
		 * Text round trip into the typed query string.
		 */
		@Override
		public OAuthClientURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString());
		}

		public OAuthClientURI setQueryString( OAuthClientURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthClientURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString( new OAuthClientURIQueryString( this ));
			}
			return ( OAuthClientURIQueryString ) super.getQueryString();
		}

		/**
		 * Builds from a self URL; header not copied.
		 */
		public OAuthClientURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthClientURI( uri );
		}

		/**
		 * Fluent query string for client listings.
		 */
		public class OAuthClientURIQueryString extends QueryString {
			OAuthClientURI uri = null;

			public OAuthClientURIQueryString ( OAuthClientURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthClientURIQueryString ( OAuthClientURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthClientURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthClientURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthClientURI build() {
				return uri.setQueryString( this );
			}
		}
	}

    /**
     * Factory for one key pair of an app group, keyed by key_id.
     */
    public static OAuthKeyPairURI getOAuthKeyPairURI( java.lang.Object oauth_app_group_id, java.lang.Object key_id ) {
		return new OAuthKeyPairURI( oauth_app_group_id, key_id );
	}

	/**
	 * Factory for all key pairs of an app group.
	 */
	public static OAuthKeyPairURI getOAuthKeyPairURI( java.lang.Object oauth_app_group_id ) {
		return new OAuthKeyPairURI( oauth_app_group_id );
	}


    /**
     * Handle for OAuthKeyPair entries, which sit directly under the app group rather than under a
     * client.
     */
    public static class OAuthKeyPairURI extends URI {

		OAuthKeyPairURI( java.lang.Object oauth_app_group_id, java.lang.Object key_id ) {
			// Segments: OAuthAppGroup, group, OAuthKeyPair, key_id.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthKeyPair", key_id } ) );
		}

		OAuthKeyPairURI( java.lang.Object oauth_app_group_id ) {
			// Collection form ending at OAuthKeyPair.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthKeyPair" } ) );
		}

		OAuthKeyPairURI( URI uri ) {
			// Copy constructor for retyping.
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthKeyPairURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Key pair entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair ) super.GET();
		}

		/**
		 * Key pair array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[]) ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair[] ) super.previous();
		}

		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthKeyPairURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * PUT, then a typed URI with the header.
		 */
		public OAuthKeyPairURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthKeyPairURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthKeyPairURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Posts and returns the key pair entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthKeyPair POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthKeyPair ) super.POSTnGET( m );
		}

		@Override
		public OAuthKeyPairURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthKeyPairURIQueryString( this, queryStr ));
		}

		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthKeyPairURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString());
		}

		public OAuthKeyPairURI setQueryString( OAuthKeyPairURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthKeyPairURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString( new OAuthKeyPairURIQueryString( this ));
			}
			return ( OAuthKeyPairURIQueryString ) super.getQueryString();
		}

		/**
		 * New key pair URI from a self URL, without header.
		 */
		public OAuthKeyPairURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthKeyPairURI( uri );
		}

		/**
		 * Fluent query string for key pair listings.
		 */
		public class OAuthKeyPairURIQueryString extends QueryString {
			OAuthKeyPairURI uri = null;

			public OAuthKeyPairURIQueryString ( OAuthKeyPairURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthKeyPairURIQueryString ( OAuthKeyPairURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthKeyPairURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthKeyPairURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthKeyPairURI build() {
				return uri.setQueryString( this );
			}
		}
	}

    /**
     * Factory for one refresh token of a client.
     */
    public static OAuthRefreshTokenURI getOAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id, java.lang.Object refresh_token ) {
		return new OAuthRefreshTokenURI( oauth_app_group_id, client_id, refresh_token );
	}

	/**
	 * Factory for all refresh tokens of a client.
	 */
	public static OAuthRefreshTokenURI getOAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
		return new OAuthRefreshTokenURI( oauth_app_group_id, client_id );
	}


    /**
     * Handle for OAuthRefreshToken entries of one client; the internal token, key, scopes and
     * OrgInfo paths above extend it.
     */
    public static class OAuthRefreshTokenURI extends URI {

		OAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id, java.lang.Object refresh_token ) {
			// Segments: OAuthAppGroup, group, OAuthClient, client, OAuthRefreshToken,
			// refresh_token.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token } ) );
		}

		OAuthRefreshTokenURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
			// Collection form ending at OAuthRefreshToken.
			super( "accounts", combine( '/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken" } ) );
		}

		OAuthRefreshTokenURI( URI uri ) {
			// Copy constructor retyping a base URI.
			super( "accounts", uri.getUniqueResourceName() );
			setQueryString( ( QueryString ) uri.getQueryString() );
			setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthRefreshTokenURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Refresh token entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken GET() throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ) super.GET();
		}

		/**
		 * Refresh token array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] ) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] ) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[]) ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] ) super.previous();
		}

		/**
		 * Posts and returns a typed URI carrying this URI's header.
		 */
		public OAuthRefreshTokenURI POST ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthRefreshTokenURI( uri ).setAuthHeader( getAuthHeader() );
		}

		public OAuthRefreshTokenURI PUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthRefreshTokenURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthRefreshTokenURI POSTONPUT ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			URI uri = super.POSTONPUT( m );
			return new OAuthRefreshTokenURI( uri ).setAuthHeader( getAuthHeader() );
		}

		/**
		 * Posts and returns the refresh token entity.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken POSTnGET ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m ) throws ResourceException {
			return ( OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ) super.POSTnGET( m );
		}

		@Override
		public OAuthRefreshTokenURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthRefreshTokenURIQueryString( this, queryStr ));
		}

		/**
		 * Text round trip into the typed query string.
		 */
		@Override
		public OAuthRefreshTokenURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString());
		}

		public OAuthRefreshTokenURI setQueryString( OAuthRefreshTokenURIQueryString qs ) {
			super.setQueryString( qs );
			return this;
		}

		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthRefreshTokenURIQueryString getQueryString() {
			if( !hasQueryString() ) {
				setQueryString( new OAuthRefreshTokenURIQueryString( this ));
			}
			return ( OAuthRefreshTokenURIQueryString ) super.getQueryString();
		}

		/**
		 * Builds from a self URL; header not copied.
		 */
		public OAuthRefreshTokenURI getInstance( String selfUrl ) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthRefreshTokenURI( uri );
		}

		/**
		 * Fluent query string for refresh token listings.
		 */
		public class OAuthRefreshTokenURIQueryString extends QueryString {
			OAuthRefreshTokenURI uri = null;

			public OAuthRefreshTokenURIQueryString ( OAuthRefreshTokenURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthRefreshTokenURIQueryString ( OAuthRefreshTokenURI uri, String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthRefreshTokenURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthRefreshTokenURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthRefreshTokenURI build() {
				return uri.setQueryString( this );
			}
		}
	}

    /**
     * Factory for one JavaScript domain entry keyed by domain_apl.
     */
    public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id, java.lang.Object domain_apl ) {
		return new OAuthJavaScriptDomainsURI( oauth_app_group_id, client_id, domain_apl );
	}

	/**
	 * Factory for all JavaScript domain entries of a client.
	 */
	public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI( java.lang.Object oauth_app_group_id, java.lang.Object client_id ) {
		return new OAuthJavaScriptDomainsURI( oauth_app_group_id, client_id );
	}

	/**
	 * Handle for OAuthJavaScriptDomains entries of one client, keyed by domain_apl.
	 */
	public static class OAuthJavaScriptDomainsURI extends URI{
	
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id,Object domain_apl) {
			// Segments: OAuthAppGroup, group, OAuthClient, client, OAuthJavaScriptDomains,
			// domain_apl.
			super("accounts", combine('/',new Object[] {"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains",domain_apl}));
		}
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id) {
			// Collection form ending at OAuthJavaScriptDomains.
			super("accounts", combine('/',new Object[] {"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains"}));
		}
		
		OAuthJavaScriptDomainsURI(URI uri) {
			// Copy constructor; the query string is rebound through this class's override.
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public OAuthJavaScriptDomainsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		
		/**
		 * Performs an HTTP GET operation to retrieve the JavaScript domains resource identified by this URI.
		 *@return OAuthJavaScriptDomains
				    The requested OAuthJavaScriptDomains which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains GET() throws ResourceException {
			// The request itself is the base GET's; this line only narrows the type.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.GET();
		}
	
		
		/**
		 * Performs an HTTP GET operation on the URI to retrieve the collection of OAuthJavaScriptDomains matching this URI.<br>
		 * The URI could be optionally formed with a query string with criteria.
		 *@return array of the OAuthJavaScriptDomains matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] GETS() throws ResourceException {
			// Single cast of the base array; the runtime array type must match.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.previous();
		}

		
		/**
		 * Performs an HTTP POST operation to post the given domain to this URI.
		 *@param m The representation of the OAuthJavaScriptDomains which is passed as the request body of the request message.
		 *@return The OAuthJavaScriptDomainsURI of the posted resource, carrying this URI's Authorization header
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthJavaScriptDomainsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			// The result is a new OAuthJavaScriptDomainsURI built by the copy constructor, not
			// this instance.
			URI uri=super.POST(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * Performs an HTTP PUT operation to change the representation of the resource referenced by this URI.
		 *@param m representation of the OAuthJavaScriptDomains which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthJavaScriptDomainsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the OAuthJavaScriptDomains 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthJavaScriptDomainsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			// Only the retyping and header copy happen here; the base decides the request.
			URI uri=super.POSTONPUT(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted OAuthJavaScriptDomains which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException {
			// Cast of the entity the base POSTnGET returns.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.POSTnGET(m);
		}
	
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthJavaScriptDomainsURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public OAuthJavaScriptDomainsURI setQueryString(OAuthJavaScriptDomainsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthJavaScriptDomainsURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthJavaScriptDomainsURIQueryString(this));
			}
			return (OAuthJavaScriptDomainsURIQueryString)super.getQueryString();
		}
		
		/**
		 * New domains URI from a self URL; header not copied.
		 */
		public OAuthJavaScriptDomainsURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new OAuthJavaScriptDomainsURI(uri);	
		}
	
		/**
		 * Fluent query string for JavaScript domain listings.
		 */
		public class OAuthJavaScriptDomainsURIQueryString extends QueryString {
		
			OAuthJavaScriptDomainsURI uri = null;
			
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthJavaScriptDomainsURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthJavaScriptDomainsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthJavaScriptDomainsURI build() {
				return uri.setQueryString(this);
			}
	
		}
	}
	/**
	 * Factory for one OAuthKeys entry keyed by key_id.
	 */
	public static OAuthKeysURI getOAuthKeysURI(Object key_id) {
		return new OAuthKeysURI(key_id);
	}
	
	/**
	 * Factory for the whole OAuthKeys collection.
	 */
	public static OAuthKeysURI getOAuthKeysURI() {
		return new OAuthKeysURI();
	}
	
	/**
	 * Handle for the top-level OAuthKeys collection, which does not sit under an app group.
	 */
	public static class OAuthKeysURI extends URI{
	
		OAuthKeysURI(Object key_id) {
			// Two segments only: OAuthKeys and key_id.
			super("accounts", combine('/',new Object[] {"OAuthKeys",key_id}));
		}
		OAuthKeysURI() {
			// Collection form with the single segment OAuthKeys.
			super("accounts", combine('/',new Object[] {"OAuthKeys"}));
		}
		
		OAuthKeysURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public OAuthKeysURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		
		/**
		 * Performs an HTTP GET operation to retrieve the OAuthKeys resource identified by this URI.
		 *@return OAuthKeys
				    The requested OAuthKeys which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthKeys GET() throws ResourceException {
			// Narrowing cast of the base GET result.
			return (OAuthResourceProto.OAuthKeys)super.GET();
		}
	
		
		/**
		 * Gets the collection of OAuthKeys matching this URI and its query string.
		 *@return array of the OAuthKeys matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthKeys[] GETS() throws ResourceException {
			// Narrowing cast of the base GETS array.
			return (OAuthResourceProto.OAuthKeys[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthKeys[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthKeys[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthKeys[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthKeys[])super.previous();
		}

		
		/**
		 * Performs an HTTP POST operation to post the given key to this URI.
		 *@param m The representation of the OAuthKeys which is passed as the request body of the request message.
		 *@return The OAuthKeysURI of the posted resource, carrying this URI's Authorization header
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthKeysURI POST(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			// The returned object is a new OAuthKeysURI made by the copy constructor.
			URI uri=super.POST(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * Performs an HTTP PUT operation to change the representation of the resource referenced by this URI.
		 *@param m representation of the OAuthKeys which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthKeysURI PUT(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the OAuthKeys 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthKeysURI POSTONPUT(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			// Retypes the base POSTONPUT result and copies the header.
			URI uri=super.POSTONPUT(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted OAuthKeys which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthKeys POSTnGET(OAuthResourceProto.OAuthKeys m) throws ResourceException {
			// Cast of the entity from the base POSTnGET.
			return (OAuthResourceProto.OAuthKeys)super.POSTnGET(m);
		}
	
		@Override
		public OAuthKeysURI setQueryString(String queryStr) {
			return setQueryString(new OAuthKeysURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthKeysURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public OAuthKeysURI setQueryString(OAuthKeysURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthKeysURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthKeysURIQueryString(this));
			}
			return (OAuthKeysURIQueryString)super.getQueryString();
		}
		
		/**
		 * New OAuthKeysURI from a self URL; header not copied.
		 */
		public OAuthKeysURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new OAuthKeysURI(uri);	
		}
	
		/**
		 * Fluent query string for OAuthKeys listings.
		 */
		public class OAuthKeysURIQueryString extends QueryString {
		
			OAuthKeysURI uri = null;
			
			public OAuthKeysURIQueryString(OAuthKeysURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public OAuthKeysURIQueryString(OAuthKeysURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthKeysURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthKeysURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthKeysURI build() {
				return uri.setQueryString(this);
			}
	
		}
	}
	
	/**
	 * Factory for one OAuthZID entry.
	 */
	public static OAuthZIDURI getOAuthZIDURI(Object zid) {
		return new OAuthZIDURI(zid);
	}
	
	/**
	 * Factory for the whole OAuthZID collection.
	 */
	public static OAuthZIDURI getOAuthZIDURI() {
		return new OAuthZIDURI();
	}
	
	/**
	 * Handle for the top-level OAuthZID collection; UserRestrictedScopeURI nests under it.
	 */
	public static class OAuthZIDURI extends URI{
	
		OAuthZIDURI(Object zid) {
			// Two segments: OAuthZID and zid.
			super("accounts", combine('/',new Object[] {"OAuthZID",zid}));
		}
		OAuthZIDURI() {
			// Collection form with the single segment OAuthZID.
			super("accounts", combine('/',new Object[] {"OAuthZID"}));
		}
		
		OAuthZIDURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public OAuthZIDURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		/**
		 * Gets the instance identified by this URI.
		 *@return OAuthZID
				    The requested OAuthZID which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthZID GET() throws ResourceException {
			// Narrowing cast of the base GET result.
			return (OAuthResourceProto.OAuthZID)super.GET();
		}
	
		
		/**
		 * Gets the collection of OAuthZID instances matching this URI and its query string.
		 *@return array of the OAuthZID matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthZID[] GETS() throws ResourceException {
			// Narrowing cast of the base GETS array.
			return (OAuthResourceProto.OAuthZID[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthZID[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthZID[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthZID[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthZID[])super.previous();
		}

		
		/**
		 * Posts a new entity represented by the model class to the URI & returns the URI of the newly created entity.
		 *@return The OAuthZIDURI of the posted resource, carrying this URI's Authorization header
		 *@param m The representation of the OAuthZID which is passed as the request body of the request message.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthZIDURI POST(OAuthResourceProto.OAuthZID m) throws ResourceException {
			// Wraps the base POST result in a new OAuthZIDURI with this header.
			URI uri=super.POST(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * PUTs an existing instance of OAuthZID represented by the model class to the URI.
		 *@param m representation of the OAuthZID which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public OAuthZIDURI PUT(OAuthResourceProto.OAuthZID m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the OAuthZID 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthZIDURI POSTONPUT(OAuthResourceProto.OAuthZID m) throws ResourceException {
			// Retypes the base POSTONPUT result with the header.
			URI uri=super.POSTONPUT(m);
			return new OAuthZIDURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted OAuthZID which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthZID POSTnGET(OAuthResourceProto.OAuthZID m) throws ResourceException {
			// Cast of the entity from the base POSTnGET.
			return (OAuthResourceProto.OAuthZID)super.POSTnGET(m);
		}
	
		@Override
		public OAuthZIDURI setQueryString(String queryStr) {
			return setQueryString(new OAuthZIDURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthZIDURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public OAuthZIDURI setQueryString(OAuthZIDURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthZIDURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthZIDURIQueryString(this));
			}
			return (OAuthZIDURIQueryString)super.getQueryString();
		}
		
		/**
		 * New OAuthZIDURI from a self URL, without header.
		 */
		public OAuthZIDURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new OAuthZIDURI(uri);	
		}
	
		/**
		 * Fluent query string for OAuthZID listings.
		 */
		public class OAuthZIDURIQueryString extends QueryString {
		
			OAuthZIDURI uri = null;
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public OAuthZIDURIQueryString(OAuthZIDURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthZIDURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthZIDURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthZIDURI build() {
				return uri.setQueryString(this);
			}
	
		}
	}
	
	/**
	 * Factory for one restricted scope of a zid.
	 */
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid,Object scope_id) {
		return new UserRestrictedScopeURI(zid,scope_id);
	}
	
	/**
	 * Factory for all restricted scopes of a zid.
	 */
	public static UserRestrictedScopeURI getUserRestrictedScopeURI(Object zid) {
		return new UserRestrictedScopeURI(zid);
	}
	
	/**
	 * Handle for UserRestrictedScope entries under one OAuthZID entry.
	 */
	public static class UserRestrictedScopeURI extends URI{
	
		UserRestrictedScopeURI(Object zid,Object scope_id) {
			// Segments: OAuthZID, zid, UserRestrictedScope, scope_id.
			super("accounts", combine('/',new Object[] {"OAuthZID",zid,"UserRestrictedScope",scope_id}));
		}
		UserRestrictedScopeURI(Object zid) {
			// Collection form for one zid.
			super("accounts", combine('/',new Object[] {"OAuthZID",zid,"UserRestrictedScope"}));
		}
		
		UserRestrictedScopeURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			this.setQueryString((QueryString)uri.getQueryString());
			this.setRepresentation(uri.getRepresentation());
		}
		
		/**
		 * Sets the Authorization header value to be sent to the server for this URI.
		 *@return this URI
		 */
		@Override
		public UserRestrictedScopeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		
		/**
		 * Gets the instance identified by this URI.
		 *@return UserRestrictedScope
				    The requested UserRestrictedScope which is identified by the URI.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope GET() throws ResourceException {
			// Narrowing cast of the base GET result.
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope)super.GET();
		}
	
		
		/**
		 * Gets the collection of UserRestrictedScope instances matching this URI and its query string.
		 *@return array of the UserRestrictedScope matching the given URI. 
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] GETS() throws ResourceException {
			// Narrowing cast of the base GETS array.
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthZID.UserRestrictedScope[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope[])super.previous();
		}

		
		/**
		 * Posts a new entity represented by the model class to the URI & returns the URI of the newly created entity.
		 *@return The UserRestrictedScopeURI of the posted resource, carrying this URI's Authorization header
		 *@param m The representation of the UserRestrictedScope which is passed as the request body of the request message.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public UserRestrictedScopeURI POST(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			// Wraps the base POST result with this URI's header.
			URI uri=super.POST(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		
		/**
		 * PUTs an existing instance of UserRestrictedScope represented by the model class to the URI.
		 *@param m representation of the UserRestrictedScope which is passed as the request body of the request message.
		 *@return The URI returned from the PUT request, carrying this URI's Authorization header.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */	
		public UserRestrictedScopeURI PUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			 URI uri=super.PUT(m);
			 return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST or a PUT operation of the given representation, depending on the URI.
		 *@param m : The posted representation of the UserRestrictedScope 
		 *@return The URI of the posted representation after doing a POST/PUT.
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public UserRestrictedScopeURI POSTONPUT(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			// Retypes the base POSTONPUT result with the header.
			URI uri=super.POSTONPUT(m);
			return new UserRestrictedScopeURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Performs a POST operation and returns the representation of the posted entity.
		 *@param m The representation of the posted UserRestrictedScope which is passed as the request body of the request message.
		 *@return The returned representation from the POST+GET operation .
		 *@exception ResourceException 	Wrapper for the exception thrown by the server
		 */
		public OAuthResourceProto.OAuthZID.UserRestrictedScope POSTnGET(OAuthResourceProto.OAuthZID.UserRestrictedScope m) throws ResourceException {
			// Cast of the entity from the base POSTnGET.
			return (OAuthResourceProto.OAuthZID.UserRestrictedScope)super.POSTnGET(m);
		}
	
		@Override
		public UserRestrictedScopeURI setQueryString(String queryStr) {
			return setQueryString(new UserRestrictedScopeURIQueryString(this, queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public UserRestrictedScopeURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public UserRestrictedScopeURI setQueryString(UserRestrictedScopeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public UserRestrictedScopeURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new UserRestrictedScopeURIQueryString(this));
			}
			return (UserRestrictedScopeURIQueryString)super.getQueryString();
		}
		
		/**
		 * New UserRestrictedScopeURI from a self URL; header not copied.
		 */
		public UserRestrictedScopeURI getInstance(String selfUrl) {
			URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext() ,selfUrl);
			return new UserRestrictedScopeURI(uri);	
		}
	
		/**
		 * Fluent query string for restricted scope listings.
		 */
		public class UserRestrictedScopeURIQueryString extends QueryString {
		
			UserRestrictedScopeURI uri = null;
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri) {
				super(uri);
				this.uri = uri;
			}
			
			public UserRestrictedScopeURIQueryString(UserRestrictedScopeURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			@Override
			public UserRestrictedScopeURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public UserRestrictedScopeURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public UserRestrictedScopeURI build() {
				return uri.setQueryString(this);
			}
	
		}
	}
	
	/**
	 * Factory for one AuthtoOAuth entry keyed by client_id.
	 */
	public static AuthtoOAuthURI getAuthtoOAuthURI(Object client_id) {
		return new AuthtoOAuthURI(client_id);
	}
	
	/**
	 * Factory for the whole AuthtoOAuth collection.
	 */
	public static AuthtoOAuthURI getAuthtoOAuthURI() {
		return new AuthtoOAuthURI();
	}

    /**
     * Handle for the top-level AuthtoOAuth collection, using the imported AuthtoOAuth message
     * type.
     */
    public static class AuthtoOAuthURI extends URI {

        AuthtoOAuthURI(Object client_id) {
            // Two segments: AuthtoOAuth and client_id.
            super("accounts", combine('/', new Object[]{"AuthtoOAuth", client_id}));
        }


		AuthtoOAuthURI() {
			// Collection form with the single segment AuthtoOAuth.
			super("accounts", combine('/', new Object[]{"AuthtoOAuth"}));
		}
		
		AuthtoOAuthURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AuthtoOAuthURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;					
		}
		/**
		 * AuthtoOAuth entity from the base GET.
		 */
		@Override
		public AuthtoOAuth GET() throws ResourceException {
			return (AuthtoOAuth) super.GET();
		}
		/**
		 * AuthtoOAuth array from the base GETS.
		 */
		@Override
		public AuthtoOAuth[] GETS() throws ResourceException {
			return (AuthtoOAuth[]) (AuthtoOAuth[]) super.GETS();
		}
		@Override
		public AuthtoOAuth[] next() throws ResourceException {
			return (AuthtoOAuth[]) (AuthtoOAuth[]) super.next();	
		}
		@Override
		public AuthtoOAuth[] previous() throws ResourceException {
			return (AuthtoOAuth[]) (AuthtoOAuth[]) super.previous();
		}
		
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public AuthtoOAuthURI POST(AuthtoOAuth m) throws ResourceException {
			URI uri = super.POST(m);
			return new AuthtoOAuthURI(uri).setAuthHeader(getAuthHeader());	
		}

		/**
		 * PUT, then a typed URI with the header.
		 */
		public AuthtoOAuthURI PUT(AuthtoOAuth m) throws ResourceException{
			URI uri = super.PUT(m);
			return new AuthtoOAuthURI(uri).setAuthHeader(getAuthHeader());	
		}
		
		public AuthtoOAuthURI POSTONPUT(AuthtoOAuth m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AuthtoOAuthURI(uri).setAuthHeader(getAuthHeader());	
		}		
		
		/**
		 * Posts and returns the AuthtoOAuth entity.
		 */
		public AuthtoOAuth POSTnGET(AuthtoOAuth m) throws ResourceException {
			return (AuthtoOAuth) super.POSTnGET(m);	
		}
		
		@Override
		public AuthtoOAuthURI setQueryString(String queryStr) {
			return setQueryString(new AuthtoOAuthURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public AuthtoOAuthURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public AuthtoOAuthURI setQueryString(AuthtoOAuthURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public AuthtoOAuthURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AuthtoOAuthURIQueryString(this));
			}
			return (AuthtoOAuthURIQueryString) super.getQueryString();
		}
		
		/**
		 * New AuthtoOAuthURI from a self URL, without header.
		 */
		public AuthtoOAuthURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthtoOAuthURI(uri);
		}		

		
                
        /**
         * Fluent query string for AuthtoOAuth listings.
         */
        public	class AuthtoOAuthURIQueryString extends QueryString {

			AuthtoOAuthURI uri = null;
			
			
			public AuthtoOAuthURIQueryString(AuthtoOAuthURI uri) { 
				super(uri);
				this.uri = uri;
			}

			public AuthtoOAuthURIQueryString(AuthtoOAuthURI uri,String queryStr) { 
				super(uri,queryStr);
				this.uri = uri;
			}

			
			/**
			 * Typed limit setter.
			 */
			@Override
			public AuthtoOAuthURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public AuthtoOAuthURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public AuthtoOAuthURI build() {
				return uri.setQueryString(this);
			}

        }
    }
    
    
    /**
     * Factory for one AuthTokenDeletion entry keyed by isc_ticket.
     */
    public static AuthTokenDeletionURI getAuthTokenDeletionURI(Object isc_ticket) {
        return new AuthTokenDeletionURI(isc_ticket);
    }

    /**
     * Factory for the whole AuthTokenDeletion collection.
     */
    public static AuthTokenDeletionURI getAuthTokenDeletionURI() {
        return new AuthTokenDeletionURI();
    }

    /**
     * Handle for the top-level AuthTokenDeletion collection, using the imported AuthTokenDeletion
     * message type.
     */
    public static class AuthTokenDeletionURI extends URI {

        AuthTokenDeletionURI(Object isc_ticket) {
            // Two segments: AuthTokenDeletion and isc_ticket.
            super("accounts", combine('/', new Object[]{"AuthTokenDeletion", isc_ticket}));
        }


		AuthTokenDeletionURI() {
			// Collection form with the single segment AuthTokenDeletion.
			super("accounts", combine('/', new Object[]{"AuthTokenDeletion"}));
		}
		
		AuthTokenDeletionURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AuthTokenDeletionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;					
		}
		/**
		 * AuthTokenDeletion entity from the base GET.
		 */
		@Override
		public AuthTokenDeletion GET() throws ResourceException {
			return (AuthTokenDeletion) super.GET();
		}
		/**
		 * AuthTokenDeletion array from the base GETS.
		 */
		@Override
		public AuthTokenDeletion[] GETS() throws ResourceException {
			return (AuthTokenDeletion[]) (AuthTokenDeletion[]) super.GETS();
		}
		@Override
		public AuthTokenDeletion[] next() throws ResourceException {
			return (AuthTokenDeletion[]) (AuthTokenDeletion[]) super.next();	
		}
		@Override
		public AuthTokenDeletion[] previous() throws ResourceException {
			return (AuthTokenDeletion[]) (AuthTokenDeletion[]) super.previous();
		}
		
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public AuthTokenDeletionURI POST(AuthTokenDeletion m) throws ResourceException {
			URI uri = super.POST(m);
			return new AuthTokenDeletionURI(uri).setAuthHeader(getAuthHeader());	
		}

		public AuthTokenDeletionURI PUT(AuthTokenDeletion m) throws ResourceException{
			URI uri = super.PUT(m);
			return new AuthTokenDeletionURI(uri).setAuthHeader(getAuthHeader());	
		}
		
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public AuthTokenDeletionURI POSTONPUT(AuthTokenDeletion m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AuthTokenDeletionURI(uri).setAuthHeader(getAuthHeader());	
		}		
		
		/**
		 * Posts and returns the AuthTokenDeletion entity.
		 */
		public AuthTokenDeletion POSTnGET(AuthTokenDeletion m) throws ResourceException {
			return (AuthTokenDeletion) super.POSTnGET(m);	
		}
		
		@Override
		public AuthTokenDeletionURI setQueryString(String queryStr) {
			return setQueryString(new AuthTokenDeletionURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public AuthTokenDeletionURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public AuthTokenDeletionURI setQueryString(AuthTokenDeletionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public AuthTokenDeletionURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AuthTokenDeletionURIQueryString(this));
			}
			return (AuthTokenDeletionURIQueryString) super.getQueryString();
		}
		
		/**
		 * New AuthTokenDeletionURI from a self URL; header not copied.
		 */
		public AuthTokenDeletionURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthTokenDeletionURI(uri);
		}		

		
                
        /**
         * Fluent query string for AuthTokenDeletion listings.
         */
        public	class AuthTokenDeletionURIQueryString extends QueryString {

			AuthTokenDeletionURI uri = null;
			
			
			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI uri) { 
				super(uri);
				this.uri = uri;
			}

			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI uri,String queryStr) { 
				super(uri,queryStr);
				this.uri = uri;
			}

			
			/**
			 * Typed limit setter.
			 */
			@Override
			public AuthTokenDeletionURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public AuthTokenDeletionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public AuthTokenDeletionURI build() {
				return uri.setQueryString(this);
			}

        }
    }
    
    
    /**
     * Factory for one mobile app service keyed by service_name.
     */
    public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI(Object service_name) {
        return new OAuthMobileAppServiceURI(service_name);
    }

    /**
     * Factory for the whole OAuthMobileAppService collection.
     */
    public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI() {
        return new OAuthMobileAppServiceURI();
    }

    /**
     * Handle for the top-level OAuthMobileAppService collection; the mobile app name, devices,
     * details and verification key paths nest under it.
     */
    public static class OAuthMobileAppServiceURI extends URI {

        OAuthMobileAppServiceURI(Object service_name) {
            // Two segments: OAuthMobileAppService and service_name.
            super("accounts", combine('/', new Object[]{"OAuthMobileAppService", service_name}));
        }


		OAuthMobileAppServiceURI() {
			// Collection form with the single segment OAuthMobileAppService.
			super("accounts", combine('/', new Object[]{"OAuthMobileAppService"}));
		}
		
		OAuthMobileAppServiceURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthMobileAppServiceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;					
		}
		/**
		 * Mobile app service entity from the base GET.
		 */
		@Override
		public OAuthMobileAppService GET() throws ResourceException {
			return (OAuthMobileAppService) super.GET();
		}
		/**
		 * Mobile app service array from the base GETS.
		 */
		@Override
		public OAuthMobileAppService[] GETS() throws ResourceException {
			return (OAuthMobileAppService[]) (OAuthMobileAppService[]) super.GETS();
		}
		@Override
		public OAuthMobileAppService[] next() throws ResourceException {
			return (OAuthMobileAppService[]) (OAuthMobileAppService[]) super.next();	
		}
		@Override
		public OAuthMobileAppService[] previous() throws ResourceException {
			return (OAuthMobileAppService[]) (OAuthMobileAppService[]) super.previous();
		}
		
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthMobileAppServiceURI POST(OAuthMobileAppService m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthMobileAppServiceURI(uri).setAuthHeader(getAuthHeader());	
		}

		public OAuthMobileAppServiceURI PUT(OAuthMobileAppService m) throws ResourceException{
			URI uri = super.PUT(m);
			return new OAuthMobileAppServiceURI(uri).setAuthHeader(getAuthHeader());	
		}
		
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthMobileAppServiceURI POSTONPUT(OAuthMobileAppService m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileAppServiceURI(uri).setAuthHeader(getAuthHeader());	
		}		
		
		/**
		 * Posts and returns the mobile app service entity.
		 */
		public OAuthMobileAppService POSTnGET(OAuthMobileAppService m) throws ResourceException {
			return (OAuthMobileAppService) super.POSTnGET(m);	
		}
		
		@Override
		public OAuthMobileAppServiceURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileAppServiceURIQueryString(this,queryStr));
		}
		
		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthMobileAppServiceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public OAuthMobileAppServiceURI setQueryString(OAuthMobileAppServiceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthMobileAppServiceURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthMobileAppServiceURIQueryString(this));
			}
			return (OAuthMobileAppServiceURIQueryString) super.getQueryString();
		}
		
		/**
		 * New service URI from a self URL, without header.
		 */
		public OAuthMobileAppServiceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileAppServiceURI(uri);
		}		

		
                
        /**
         * Fluent query string for mobile app service listings.
         */
        public	class OAuthMobileAppServiceURIQueryString extends QueryString {

			OAuthMobileAppServiceURI uri = null;
			
			
			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI uri) { 
				super(uri);
				this.uri = uri;
			}

			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI uri,String queryStr) { 
				super(uri,queryStr);
				this.uri = uri;
			}

			
			/**
			 * Typed limit setter.
			 */
			@Override
			public OAuthMobileAppServiceURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthMobileAppServiceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthMobileAppServiceURI build() {
				return uri.setQueryString(this);
			}

        }
    }
    
    
    /**
     * Factory for one verification key entry, keyed by store_id.
     */
    public static OAuthMobileAppVerificationKeysURI getOAuthMobileAppVerificationKeysURI(Object service_name,Object mobile_app_name,Object oauth_client_id,Object store_id) {
        return new OAuthMobileAppVerificationKeysURI(service_name,mobile_app_name,oauth_client_id,store_id);
    }
    /**
     * Factory for all verification keys of one mobile device entry.
     */
    public static OAuthMobileAppVerificationKeysURI getOAuthMobileAppVerificationKeysURI(Object service_name,Object mobile_app_name,Object oauth_client_id) {
        return new OAuthMobileAppVerificationKeysURI(service_name,mobile_app_name,oauth_client_id);
    }

public static class OAuthMobileAppVerificationKeysURI extends URI
{
	
	OAuthMobileAppVerificationKeysURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id, Object  store_id)
	{
		
		// Segments: OAuthMobileAppService, service_name, OAuthMobileAppName, mobile_app_name,
		// OAuthMobileDevices, oauth_client_id, OAuthMobileAppVerificationKeys, store_id, passed to
		// the varargs combine.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileAppVerificationKeys", store_id));
		
	}
	
		/* OPTIONAL CONSTRUCTOR*/
	OAuthMobileAppVerificationKeysURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
	{
		
		// Same path without store_id, ending at OAuthMobileAppVerificationKeys.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileAppVerificationKeys"));
		
	}

	OAuthMobileAppVerificationKeysURI(URI uri)
	{
		// Copy constructor retyping a base URI.
		super("accounts" ,uri.getUniqueResourceName());
		setQueryString((QueryString) uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	
	public OAuthMobileAppVerificationKeysURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	/**
	 * Verification key entity from the base GET.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys GET() throws ResourceException
	{
		return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys) super.GET();
	}
	
	/**
	 * Verification key array from the base GETS.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[] GETS() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[]) super.GETS());
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[] next() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[]) super.next());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[] previous() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys[]) super.previous());
	}
	
	/**
	 * Posts and returns a typed URI carrying this URI's header.
	 */
	public OAuthMobileAppVerificationKeysURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new OAuthMobileAppVerificationKeysURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileAppVerificationKeysURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new OAuthMobileAppVerificationKeysURI(uri).setAuthHeader(getAuthHeader());
	}
	
	/**
	 * Base POSTONPUT, then the typed URI with the header.
	 */
	public OAuthMobileAppVerificationKeysURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new OAuthMobileAppVerificationKeysURI(uri).setAuthHeader(getAuthHeader());
	}
	
	
	/**
	 * Posts and returns the verification key entity.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys m) throws ResourceException
	{
		return  (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys) super.POSTnGET(m);
	}
	
	/**
	* Returns specific Resource object.
	*
	* @param selfUrl self url of the Resource
	* @return Resource
	*/
	public OAuthMobileAppVerificationKeysURI getInstance(String selfUrl)
	{
		// Resolves selfUrl in this URI's REST and switched remote contexts; the header is not
		// copied.
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new OAuthMobileAppVerificationKeysURI(uri);
	}
	//Override query string
	public OAuthMobileAppVerificationKeysURI setQueryString(String queryStr)
	{
		// Wraps the text in the typed query string and stores it.
		return setQueryString(new OAuthMobileAppVerificationKeysURIQueryString(this, queryStr));
	}
	
	public OAuthMobileAppVerificationKeysURI setQueryString(QueryString qs)
	{
		// Rebuilds any QueryString via its text for this URI.
		return setQueryString(qs.toString());
	}
	
	public OAuthMobileAppVerificationKeysURI setQueryString(OAuthMobileAppVerificationKeysURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	/**
	 * Lazily installs the typed query string before the cast.
	 */
	public OAuthMobileAppVerificationKeysURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new OAuthMobileAppVerificationKeysURIQueryString(this));
		}
		return (OAuthMobileAppVerificationKeysURIQueryString) super.getQueryString();
	}
	/*Query string for URI class*/
	public class OAuthMobileAppVerificationKeysURIQueryString extends QueryString
	{
		/**
		 * The URI that build() returns; set by both constructors.
		 */
		OAuthMobileAppVerificationKeysURI uri = null;
		public OAuthMobileAppVerificationKeysURIQueryString(OAuthMobileAppVerificationKeysURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		
		public OAuthMobileAppVerificationKeysURIQueryString(OAuthMobileAppVerificationKeysURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri=uri;
		}
			
		/**
		 * Typed limit setter.
		 */
		public OAuthMobileAppVerificationKeysURIQueryString setLimit(int startIndex, int  noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		public OAuthMobileAppVerificationKeysURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		/**
		 * Attaches and returns the URI.
		 */
		public OAuthMobileAppVerificationKeysURI build()
		{
			return uri.setQueryString(this);
		}
		
	}
	
}

/**
 * The public factory for the device details path; it needs all three ids.
 */
public static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
{
			return new OAuthMobileDevicesDetailsURI(service_name, mobile_app_name, oauth_client_id);
}

/**
 * Private factory for the placeholder form, reachable only from code inside OAuthResource.
 */
private static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(int dummybit)
{
		return new OAuthMobileDevicesDetailsURI(dummybit);
}
	
/**
 * Handle for OAuthMobileDevicesDetails of one mobile device entry; the path has no id after its
 * last segment, so there is no collection form.
 */
public static class OAuthMobileDevicesDetailsURI extends URI
{
	
	OAuthMobileDevicesDetailsURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
	{
		
		// Segments: OAuthMobileAppService, service_name, OAuthMobileAppName, mobile_app_name,
		// OAuthMobileDevices, oauth_client_id, OAuthMobileDevicesDetails.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name, "OAuthMobileDevices", oauth_client_id, "OAuthMobileDevicesDetails"));
		
	}
		
	/* Placeholder instance without a resource name */
	private OAuthMobileDevicesDetailsURI(int dummybit)
	{
			// Passes null as the resource name; the int parameter only selects this overload and
			// is never read.
			super("accounts", null);
	}

	OAuthMobileDevicesDetailsURI(URI uri)
	{
		// Copy constructor retyping a base URI.
		super("accounts" ,uri.getUniqueResourceName());
		setQueryString((QueryString) uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	
	public OAuthMobileDevicesDetailsURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	/**
	 * Details entity from the base GET.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails GET() throws ResourceException
	{
		return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.GET();
	}
	
	/**
	 * Details array from the base GETS.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] GETS() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.GETS());
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] next() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.next());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[] previous() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails[]) super.previous());
	}
	
	/**
	 * Posts and returns a typed URI carrying this URI's header.
	 */
	public OAuthMobileDevicesDetailsURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new OAuthMobileDevicesDetailsURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileDevicesDetailsURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new OAuthMobileDevicesDetailsURI(uri).setAuthHeader(getAuthHeader());
	}
	
	/**
	 * Base POSTONPUT, then the typed URI with the header.
	 */
	public OAuthMobileDevicesDetailsURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new OAuthMobileDevicesDetailsURI(uri).setAuthHeader(getAuthHeader());
	}
	
	
	/**
	 * Posts and returns the details entity.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails m) throws ResourceException
	{
		return  (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails) super.POSTnGET(m);
	}
	
	/**
	* Returns specific Resource object.
	*
	* @param selfUrl self url of the Resource
	* @return Resource
	*/
	public OAuthMobileDevicesDetailsURI getInstance(String selfUrl)
	{
		// Resolves selfUrl in this URI's contexts; the header is not copied.
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new OAuthMobileDevicesDetailsURI(uri);
	}
	//Override query string
	public OAuthMobileDevicesDetailsURI setQueryString(String queryStr)
	{
		// Wraps the text in the typed query string and stores it.
		return setQueryString(new OAuthMobileDevicesDetailsURIQueryString(this, queryStr));
	}
	
	public OAuthMobileDevicesDetailsURI setQueryString(QueryString qs)
	{
		// Rebuilds any QueryString via its text.
		return setQueryString(qs.toString());
	}
	
	public OAuthMobileDevicesDetailsURI setQueryString(OAuthMobileDevicesDetailsURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	/**
	 * Lazily creates the typed query string.
	 */
	public OAuthMobileDevicesDetailsURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new OAuthMobileDevicesDetailsURIQueryString(this));
		}
		return (OAuthMobileDevicesDetailsURIQueryString) super.getQueryString();
	}
	/*Query string for URI class*/
	public class OAuthMobileDevicesDetailsURIQueryString extends QueryString
	{
		/**
		 * The URI that build() returns.
		 */
		OAuthMobileDevicesDetailsURI uri = null;
		public OAuthMobileDevicesDetailsURIQueryString(OAuthMobileDevicesDetailsURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		
		public OAuthMobileDevicesDetailsURIQueryString(OAuthMobileDevicesDetailsURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri=uri;
		}
			
		/**
		 * Typed limit setter.
		 */
		public OAuthMobileDevicesDetailsURIQueryString setLimit(int startIndex, int  noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		public OAuthMobileDevicesDetailsURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		/**
		 * Attaches and returns the URI.
		 */
		public OAuthMobileDevicesDetailsURI build()
		{
			return uri.setQueryString(this);
		}
		
	}
	
}

/**
 * Factory for one app name under a service.
 */
public static OAuthMobileAppNameURI getOAuthMobileAppNameURI(Object  service_name, Object  mobile_app_name)
{
			return new OAuthMobileAppNameURI(service_name, mobile_app_name);
}
	/**
	 * Factory for all app names of a service.
	 */
	public static OAuthMobileAppNameURI getOAuthMobileAppNameURI(Object  service_name)
{
			return new OAuthMobileAppNameURI(service_name);
}
	
/**
 * Handle for OAuthMobileAppName entries under one mobile app service.
 */
public static class OAuthMobileAppNameURI extends URI
{
	
	OAuthMobileAppNameURI(Object  service_name, Object  mobile_app_name)
	{
		
		// Segments: OAuthMobileAppService, service_name, OAuthMobileAppName, mobile_app_name.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName", mobile_app_name));
		
	}
	
		/* OPTIONAL CONSTRUCTOR*/
	OAuthMobileAppNameURI(Object  service_name)
	{
		
		// Collection form for one service.
		super("accounts" ,combine('/', "OAuthMobileAppService", service_name, "OAuthMobileAppName"));
		
	}

	OAuthMobileAppNameURI(URI uri)
	{
		// Copy constructor retyping a base URI.
		super("accounts" ,uri.getUniqueResourceName());
		setQueryString((QueryString) uri.getQueryString());
		setRepresentation(uri.getRepresentation());
	}
	
	public OAuthMobileAppNameURI setAuthHeader(AuthHeader authHeader)
	{
		super.setAuthHeader(authHeader);
		return this;
	}
	
	/**
	 * App name entity from the base GET.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName GET() throws ResourceException
	{
		return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.GET();
	}
	
	/**
	 * App name array from the base GETS.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] GETS() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.GETS());
	}
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] next() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.next());
	}
	
	
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[] previous() throws ResourceException
	{
		return ((OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName[]) super.previous());
	}
	
	/**
	 * Posts and returns a typed URI carrying this URI's header.
	 */
	public OAuthMobileAppNameURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		URI uri = super.POST(m);
		return new OAuthMobileAppNameURI(uri).setAuthHeader(getAuthHeader());
	}
	
	public OAuthMobileAppNameURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		URI uri = super.PUT(m);
		return new OAuthMobileAppNameURI(uri).setAuthHeader(getAuthHeader());
	}
	
	/**
	 * Base POSTONPUT, then the typed URI with the header.
	 */
	public OAuthMobileAppNameURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		URI uri = super.POSTONPUT(m);
		return new OAuthMobileAppNameURI(uri).setAuthHeader(getAuthHeader());
	}
	
	
	/**
	 * Posts and returns the app name entity.
	 */
	public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName m) throws ResourceException
	{
		return  (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName) super.POSTnGET(m);
	}
	
	/**
	* Returns specific Resource object.
	*
	* @param selfUrl self url of the Resource
	* @return Resource
	*/
	public OAuthMobileAppNameURI getInstance(String selfUrl)
	{
		// Resolves selfUrl in this URI's contexts; header not copied.
		URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
		return new OAuthMobileAppNameURI(uri);
	}
	//Override query string
	public OAuthMobileAppNameURI setQueryString(String queryStr)
	{
		// Wraps the text in the typed query string.
		return setQueryString(new OAuthMobileAppNameURIQueryString(this, queryStr));
	}
	
	public OAuthMobileAppNameURI setQueryString(QueryString qs)
	{
		// Rebuilds any QueryString via its text.
		return setQueryString(qs.toString());
	}
	
	public OAuthMobileAppNameURI setQueryString(OAuthMobileAppNameURIQueryString qs)
	{
		super.setQueryString(qs);
		return this;
	}
	
	/**
	 * Lazily installs the typed query string.
	 */
	public OAuthMobileAppNameURIQueryString getQueryString()
	{
		if(!hasQueryString())
		{
			setQueryString(new OAuthMobileAppNameURIQueryString(this));
		}
		return (OAuthMobileAppNameURIQueryString) super.getQueryString();
	}
	/*Query string for URI class*/
	public class OAuthMobileAppNameURIQueryString extends QueryString
	{
		/**
		 * The URI that build() returns.
		 */
		OAuthMobileAppNameURI uri = null;
		public OAuthMobileAppNameURIQueryString(OAuthMobileAppNameURI uri)
		{
			super(uri);
			this.uri=uri;
		}
		
		public OAuthMobileAppNameURIQueryString(OAuthMobileAppNameURI uri, String queryStr)
		{
			super(uri, queryStr);
			this.uri=uri;
		}
			
		/**
		 * Typed limit setter.
		 */
		public OAuthMobileAppNameURIQueryString setLimit(int startIndex, int  noOfResults)
		{
			super.setLimit(startIndex,noOfResults);
			return this;
		}
		
		public OAuthMobileAppNameURIQueryString setCriteria(Criteria criteria)
		{
			super.setCriteria(criteria);
			return this;
		}
		
		/**
		 * Attaches and returns the URI.
		 */
		public OAuthMobileAppNameURI build()
		{
			return uri.setQueryString(this);
		}
		
	}
	
}
/**
 * Factory for one mobile device entry keyed by oauth_client_id.
 */
public static OAuthMobileDevicesURI getOAuthMobileDevicesURI(Object  service_name, Object  mobile_app_name, Object  oauth_client_id)
{
			return new OAuthMobileDevicesURI(service_name, mobile_app_name, oauth_client_id);
}
	/**
	 * Factory for all mobile device entries of an app name.
	 */
	public static OAuthMobileDevicesURI getOAuthMobileDevicesURI(Object  service_name, Object  mobile_app_name)
{
			return new OAuthMobileDevicesURI(service_name, mobile_app_name);
}

	/**
	 * Handle for OAuthMobileDevices entries under one app name; the details and verification key
	 * paths extend it.
	 */
	public static class OAuthMobileDevicesURI extends URI {
		OAuthMobileDevicesURI(java.lang.Object service_name,java.lang.Object mobile_app_name,java.lang.Object oauth_client_id) {
			// Segments: OAuthMobileAppService, service_name, OAuthMobileAppName, mobile_app_name,
			// OAuthMobileDevices, oauth_client_id.
			super("accounts",combine('/',new Object[]{"OAuthMobileAppService",service_name,"OAuthMobileAppName",mobile_app_name,"OAuthMobileDevices",oauth_client_id}));
		}
	
		OAuthMobileDevicesURI(java.lang.Object service_name,java.lang.Object mobile_app_name) {
			// Collection form for one app name.
			super("accounts",combine('/',new Object[]{"OAuthMobileAppService",service_name,"OAuthMobileAppName",mobile_app_name,"OAuthMobileDevices"}));
		}
	
		OAuthMobileDevicesURI(URI uri) {
			// Copy constructor retyping a base URI.
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthMobileDevicesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		/**
		 * Mobile devices entity from the base GET.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices GET() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.GET();
		}
	
		/**
		 * Mobile devices array from the base GETS.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.GETS();
		}
	
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.next();
		}
	
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.previous();
		}
	
		public OAuthMobileDevicesURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			// Same steps as the other POSTs, written inline: base POST, retype, copy header.
			return new OAuthMobileDevicesURI(super.POST(mobileDevices)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileDevicesURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			return new OAuthMobileDevicesURI(super.PUT(mobileDevices)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileDevicesURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			// Inline base POSTONPUT with retyping and header copy.
			return new OAuthMobileDevicesURI(super.POSTONPUT(mobileDevices)).setAuthHeader(getAuthHeader());
		}
	
		/**
		 * Posts and returns the mobile devices entity.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.POSTnGET(mobileDevices);
		}
	
		public OAuthMobileDevicesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileDevicesURIQueryString(this,queryStr));
		}
	
	
		public OAuthMobileDevicesURI setQueryString(QueryString qs) {
			// Rebuilds any QueryString via its text.
			return setQueryString(qs.toString());
		}
	
		public OAuthMobileDevicesURI setQueryString(OAuthMobileDevicesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
	
		/**
		 * Lazily creates the typed query string.
		 */
		public OAuthMobileDevicesURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthMobileDevicesURIQueryString(this));				
			}
			return (OAuthMobileDevicesURIQueryString)super.getQueryString();
		}
		
		/**
		 * Resolves selfUrl in this URI's contexts; header not copied.
		 */
		public OAuthMobileDevicesURI getInstance(java.lang.String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileDevicesURI(uri);
		}
		
	
		
		
		
		/**
		 * Fluent query string for mobile device listings.
		 */
		public class OAuthMobileDevicesURIQueryString extends QueryString {
	
			OAuthMobileDevicesURI uri = null;
	
			public OAuthMobileDevicesURIQueryString(OAuthMobileDevicesURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthMobileDevicesURIQueryString(OAuthMobileDevicesURI uri,String queryStr) {
				super(uri,queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			public OAuthMobileDevicesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
	
			public OAuthMobileDevicesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthMobileDevicesURI build() {
				return uri.setQueryString(this);
			}				
		}
	}

	/**
	 * Factory for one user device keyed by device_id.
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI(java.lang.Object device_id) {
		return new OAuthMobileUserDeviceURI(device_id);
	}
	/**
	 * Factory for the whole OAuthMobileUserDevice collection.
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI() {
		return new OAuthMobileUserDeviceURI();
	}
	/**
	 * Handle for the top-level OAuthMobileUserDevice collection; the device clients and sub
	 * clients paths nest under it.
	 */
	public static class OAuthMobileUserDeviceURI extends URI {
		OAuthMobileUserDeviceURI(java.lang.Object device_id) {
			// Two segments: OAuthMobileUserDevice and device_id.
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice",device_id}));
		}
	
		OAuthMobileUserDeviceURI() {
			// Collection form with the single segment OAuthMobileUserDevice.
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice"}));
		}
	
		OAuthMobileUserDeviceURI(URI uri) {
			// Copy constructor for retyping.
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthMobileUserDeviceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		/**
		 * User device entity from the base GET.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice GET() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice) super.GET();
		}
	
		/**
		 * User device array from the base GETS.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice[]) super.GETS();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice[]) super.next();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice[]) super.previous();
		}
	
		public OAuthMobileUserDeviceURI POST(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			// Inline base POST, retype, and header copy.
			return new OAuthMobileUserDeviceURI(super.POST(userDevice)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceURI PUT(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			return new OAuthMobileUserDeviceURI(super.PUT(userDevice)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			// Inline base POSTONPUT with retyping and header copy.
			return new OAuthMobileUserDeviceURI(super.POSTONPUT(userDevice)).setAuthHeader(getAuthHeader());
		}
	
		/**
		 * Posts and returns the user device entity.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice POSTnGET(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice) super.POSTnGET(userDevice);
		}
	
		public OAuthMobileUserDeviceURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileUserDeviceURIQueryString(this,queryStr));
		}
	
	
		/**
		 * Rebuilds any QueryString via its text.
		 */
		public OAuthMobileUserDeviceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
	
		public OAuthMobileUserDeviceURI setQueryString(OAuthMobileUserDeviceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
	
		/**
		 * Lazily installs the typed query string.
		 */
		public OAuthMobileUserDeviceURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthMobileUserDeviceURIQueryString(this));				
			}
			return (OAuthMobileUserDeviceURIQueryString)super.getQueryString();
		}
		
		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthMobileUserDeviceURI getInstance(java.lang.String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileUserDeviceURI(uri);
		}
		
	
		
		
		
		/**
		 * Fluent query string for user device listings.
		 */
		public class OAuthMobileUserDeviceURIQueryString extends QueryString {
	
			OAuthMobileUserDeviceURI uri = null;
	
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri,String queryStr) {
				super(uri,queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			public OAuthMobileUserDeviceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
	
			public OAuthMobileUserDeviceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthMobileUserDeviceURI build() {
				return uri.setQueryString(this);
			}				
		}
	}

	/**
	 * Factory for one sub client of a user device client, keyed by client_zid.
	 */
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid,java.lang.Object client_zid) {
		return new OAuthMobileUserDeviceSubClientsURI(device_id,user_zuid,client_zid);
	}
	/**
	 * Factory for all sub clients of a user device client.
	 */
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid) {
		return new OAuthMobileUserDeviceSubClientsURI(device_id,user_zuid);
	}
	/**
	 * Handle for OAuthMobileUserDeviceSubClients, three levels under OAuthMobileUserDevice.
	 */
	public static class OAuthMobileUserDeviceSubClientsURI extends URI {
		OAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid,java.lang.Object client_zid) {
			// Segments: OAuthMobileUserDevice, device_id, OAuthMobileUserDeviceClients, user_zuid,
			// OAuthMobileUserDeviceSubClients, client_zid.
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice",device_id,"OAuthMobileUserDeviceClients",user_zuid,"OAuthMobileUserDeviceSubClients",client_zid}));
		}
	
		OAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid) {
			// Collection form for one device and user_zuid.
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice",device_id,"OAuthMobileUserDeviceClients",user_zuid,"OAuthMobileUserDeviceSubClients"}));
		}
	
		OAuthMobileUserDeviceSubClientsURI(URI uri) {
			// Copy constructor retyping a base URI.
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthMobileUserDeviceSubClientsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		/**
		 * Sub client entity from the base GET.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients GET() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients) super.GET();
		}
	
		/**
		 * Sub client array from the base GETS.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[]) super.GETS();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[]) super.next();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[]) super.previous();
		}
	
		public OAuthMobileUserDeviceSubClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			// Inline base POST, retype, and header copy.
			return new OAuthMobileUserDeviceSubClientsURI(super.POST(userDeviceSubClients)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceSubClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			return new OAuthMobileUserDeviceSubClientsURI(super.PUT(userDeviceSubClients)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceSubClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			// Inline base POSTONPUT with retyping and header copy.
			return new OAuthMobileUserDeviceSubClientsURI(super.POSTONPUT(userDeviceSubClients)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			// Posts and returns the sub client entity.
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients) super.POSTnGET(userDeviceSubClients);
		}
	
		public OAuthMobileUserDeviceSubClientsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this,queryStr));
		}
	
	
		/**
		 * Rebuilds any QueryString via its text.
		 */
		public OAuthMobileUserDeviceSubClientsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
	
		public OAuthMobileUserDeviceSubClientsURI setQueryString(OAuthMobileUserDeviceSubClientsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
	
		/**
		 * Lazily creates the typed query string.
		 */
		public OAuthMobileUserDeviceSubClientsURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this));				
			}
			return (OAuthMobileUserDeviceSubClientsURIQueryString)super.getQueryString();
		}
		
		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthMobileUserDeviceSubClientsURI getInstance(java.lang.String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileUserDeviceSubClientsURI(uri);
		}
		
	
		
		
		
		/**
		 * Fluent query string for sub client listings.
		 */
		public class OAuthMobileUserDeviceSubClientsURIQueryString extends QueryString {
	
			OAuthMobileUserDeviceSubClientsURI uri = null;
	
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri,String queryStr) {
				super(uri,queryStr);
				this.uri = uri;
			}
	
			/**
			 * Typed limit setter.
			 */
			public OAuthMobileUserDeviceSubClientsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
	
			public OAuthMobileUserDeviceSubClientsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthMobileUserDeviceSubClientsURI build() {
				return uri.setQueryString(this);
			}				
		}
	}

	/**
	 * Factory for one client of a user device, keyed by user_zuid.
	 */
	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(java.lang.Object device_id,java.lang.Object user_zuid) {
		return new OAuthMobileUserDeviceClientsURI(device_id,user_zuid);
	}
	/**
	 * Factory for all clients of a user device.
	 */
	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(java.lang.Object device_id) {
		return new OAuthMobileUserDeviceClientsURI(device_id);
	}

	/**
	 * Handle for OAuthMobileUserDeviceClients under one user device; the sub clients path extends
	 * it.
	 */
	public static class OAuthMobileUserDeviceClientsURI extends URI{
		OAuthMobileUserDeviceClientsURI(Object device_id, Object user_zuid)
		{
			// Segments: OAuthMobileUserDevice, device_id, OAuthMobileUserDeviceClients, user_zuid.
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid}));
		}
		OAuthMobileUserDeviceClientsURI(Object device_id)
		{
			// Collection form for one device.
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients"}));
		}
		OAuthMobileUserDeviceClientsURI(URI uri)
		{
			// Copy constructor retyping a base URI.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthMobileUserDeviceClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Device client entity from the base GET.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.GET();
		}
		/**
		 * Device client array from the base GETS.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.GETS();
		}
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.next();
		}
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.previous();
		}
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthMobileUserDeviceClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthMobileUserDeviceClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts and returns the device client entity.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.POSTnGET(m);
		}
		

		public OAuthMobileUserDeviceClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this, queryStr));
		}
		/**
		 * Rebuilds any QueryString via its text.
		 */
		public OAuthMobileUserDeviceClientsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthMobileUserDeviceClientsURI setQueryString(OAuthMobileUserDeviceClientsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily installs the typed query string.
		 */
		public OAuthMobileUserDeviceClientsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this));
			}
			return (OAuthMobileUserDeviceClientsURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthMobileUserDeviceClientsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceClientsURI(uri);
		}
		
		/**
		 * Fluent query string for device client listings.
		 */
		public class OAuthMobileUserDeviceClientsURIQueryString extends QueryString
		{
			
			OAuthMobileUserDeviceClientsURI uri = null;
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			/**
			 * Typed limit setter.
			 */
			public OAuthMobileUserDeviceClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthMobileUserDeviceClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthMobileUserDeviceClientsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one usage info entry keyed by client_zid.
	 */
	public static OAuthClientUsageInfoURI getOAuthClientUsageInfoURI(Object client_zid)
	{
		return new OAuthClientUsageInfoURI(client_zid);
	}
	/**
	 * Factory for the whole OAuthClientUsageInfo collection.
	 */
	public static OAuthClientUsageInfoURI getOAuthClientUsageInfoURI()
	{
		return new OAuthClientUsageInfoURI();
	}
	/**
	 * Handle for the top-level OAuthClientUsageInfo collection; OAuthTokenUsageInfoURI nests under
	 * it.
	 */
	public static class OAuthClientUsageInfoURI extends URI{
		OAuthClientUsageInfoURI(Object client_zid)
		{
			// Two segments: OAuthClientUsageInfo and client_zid.
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid}));
		}
		OAuthClientUsageInfoURI()
		{
			// Collection form with the single segment OAuthClientUsageInfo.
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo"}));
		}
		OAuthClientUsageInfoURI(URI uri)
		{
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthClientUsageInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Usage info entity from the base GET.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo)super.GET();
		}
		/**
		 * Usage info array from the base GETS.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.GETS();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.next();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.previous();
		}
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthClientUsageInfoURI POST(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthClientUsageInfoURI PUT(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthClientUsageInfoURI POSTONPUT(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts and returns the usage info entity.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo POSTnGET(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo)super.POSTnGET(m);
		}
		

		public OAuthClientUsageInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientUsageInfoURIQueryString(this, queryStr));
		}
		/**
		 * Rebuilds any QueryString via its text.
		 */
		public OAuthClientUsageInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthClientUsageInfoURI setQueryString(OAuthClientUsageInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string.
		 */
		public OAuthClientUsageInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthClientUsageInfoURIQueryString(this));
			}
			return (OAuthClientUsageInfoURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthClientUsageInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientUsageInfoURI(uri);
		}
		
		/**
		 * Fluent query string for usage info listings.
		 */
		public class OAuthClientUsageInfoURIQueryString extends QueryString
		{
			
			OAuthClientUsageInfoURI uri = null;
			public OAuthClientUsageInfoURIQueryString(OAuthClientUsageInfoURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthClientUsageInfoURIQueryString(OAuthClientUsageInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			/**
			 * Typed limit setter.
			 */
			public OAuthClientUsageInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthClientUsageInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthClientUsageInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one token usage entry keyed by refresh_token_ref_id.
	 */
	public static OAuthTokenUsageInfoURI getOAuthTokenUsageInfoURI(Object client_zid, Object refresh_token_ref_id)
	{
		return new OAuthTokenUsageInfoURI(client_zid, refresh_token_ref_id);
	}
	/**
	 * Factory for all token usage entries of a client_zid.
	 */
	public static OAuthTokenUsageInfoURI getOAuthTokenUsageInfoURI(Object client_zid)
	{
		return new OAuthTokenUsageInfoURI(client_zid);
	}
	/**
	 * Handle for OAuthTokenUsageInfo under one OAuthClientUsageInfo entry.
	 */
	public static class OAuthTokenUsageInfoURI extends URI{
		OAuthTokenUsageInfoURI(Object client_zid, Object refresh_token_ref_id)
		{
			// Segments: OAuthClientUsageInfo, client_zid, OAuthTokenUsageInfo,
			// refresh_token_ref_id.
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid, "OAuthTokenUsageInfo", refresh_token_ref_id}));
		}
		OAuthTokenUsageInfoURI(Object client_zid)
		{
			// Collection form for one client_zid.
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid, "OAuthTokenUsageInfo"}));
		}
		OAuthTokenUsageInfoURI(URI uri)
		{
			// Copy constructor retyping a base URI.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthTokenUsageInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Token usage entity from the base GET.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo)super.GET();
		}
		/**
		 * Token usage array from the base GETS.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.GETS();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.next();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.previous();
		}
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthTokenUsageInfoURI POST(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthTokenUsageInfoURI PUT(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthTokenUsageInfoURI POSTONPUT(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts and returns the token usage entity.
		 */
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo POSTnGET(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo)super.POSTnGET(m);
		}
		

		public OAuthTokenUsageInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthTokenUsageInfoURIQueryString(this, queryStr));
		}
		/**
		 * Rebuilds any QueryString via its text.
		 */
		public OAuthTokenUsageInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthTokenUsageInfoURI setQueryString(OAuthTokenUsageInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily installs the typed query string.
		 */
		public OAuthTokenUsageInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthTokenUsageInfoURIQueryString(this));
			}
			return (OAuthTokenUsageInfoURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthTokenUsageInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthTokenUsageInfoURI(uri);
		}
		
		/**
		 * Fluent query string for token usage listings.
		 */
		public class OAuthTokenUsageInfoURIQueryString extends QueryString
		{
			
			OAuthTokenUsageInfoURI uri = null;
			public OAuthTokenUsageInfoURIQueryString(OAuthTokenUsageInfoURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthTokenUsageInfoURIQueryString(OAuthTokenUsageInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			/**
			 * Typed limit setter.
			 */
			public OAuthTokenUsageInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthTokenUsageInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthTokenUsageInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one project keyed by project_id.
	 */
	public static OAuthProjectURI getOAuthProjectURI(Object project_id)
	{
		return new OAuthProjectURI(project_id);
	}
	/**
	 * Factory for the whole OAuthProject collection.
	 */
	public static OAuthProjectURI getOAuthProjectURI()
	{
		return new OAuthProjectURI();
	}
	/**
	 * Handle for the top-level OAuthProject collection; the project clients, properties, DcDetails
	 * and OpenID paths nest under it.
	 */
	public static class OAuthProjectURI extends URI{
		OAuthProjectURI(Object project_id)
		{
			// Two segments: OAuthProject and project_id.
			super("accounts", combine('/', new Object[]{"OAuthProject", project_id}));
		}
		OAuthProjectURI()
		{
			// Collection form with the single segment OAuthProject.
			super("accounts", combine('/', new Object[]{"OAuthProject"}));
		}
		OAuthProjectURI(URI uri)
		{
			// Copy constructor for retyping.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthProjectURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		/**
		 * Project entity from the base GET.
		 */
		public OAuthResourceProto.OAuthProject GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject)super.GET();
		}
		/**
		 * Project array from the base GETS.
		 */
		public OAuthResourceProto.OAuthProject[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject[])(OAuthResourceProto.OAuthProject[])super.GETS();
		}
		public OAuthResourceProto.OAuthProject[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject[])(OAuthResourceProto.OAuthProject[])super.next();
		}
		public OAuthResourceProto.OAuthProject[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject[])(OAuthResourceProto.OAuthProject[])super.previous();
		}
		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthProjectURI POST(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthProjectURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthProjectURI PUT(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthProjectURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Base POSTONPUT, then the typed URI with the header.
		 */
		public OAuthProjectURI POSTONPUT(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthProjectURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts and returns the project entity.
		 */
		public OAuthResourceProto.OAuthProject POSTnGET(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject)super.POSTnGET(m);
		}
		

		public OAuthProjectURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthProjectURIQueryString(this, queryStr));
		}
		/**
		 * Rebuilds any QueryString via its text.
		 */
		public OAuthProjectURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthProjectURI setQueryString(OAuthProjectURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * Lazily creates the typed query string.
		 */
		public OAuthProjectURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthProjectURIQueryString(this));
			}
			return (OAuthProjectURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthProjectURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthProjectURI(uri);
		}
		
		/**
		 * Fluent query string for project listings.
		 */
		public class OAuthProjectURIQueryString extends QueryString
		{
			
			OAuthProjectURI uri = null;
			public OAuthProjectURIQueryString(OAuthProjectURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthProjectURIQueryString(OAuthProjectURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			/**
			 * Typed limit setter.
			 */
			public OAuthProjectURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthProjectURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Attaches and returns the URI.
			 */
			public OAuthProjectURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factory for one client of a project, keyed by client_zid.
	 */
	public static OAuthProjectClientsURI getOAuthProjectClientsURI(Object project_id, Object client_zid)
	{
		return new OAuthProjectClientsURI(project_id, client_zid);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectClients</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectClientsURI</code>
	 */

	public static OAuthProjectClientsURI  getOAuthProjectClientsURI(Object project_id) {
		// Collection form: segments OAuthProject, project_id, OAuthProjectClients.
		return new OAuthProjectClientsURI(project_id);
	}
	/**
	 * Handle for OAuthProjectClients entries under one project.
	 */
	public static class OAuthProjectClientsURI extends URI {
	
		OAuthProjectClientsURI(Object project_id,Object client_zid) {
			// Segments: OAuthProject, project_id, OAuthProjectClients, client_zid.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectClients",client_zid } ) );
		}

		OAuthProjectClientsURI(Object project_id) {
			// Collection form for one project.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectClients" } ) );
		}

		OAuthProjectClientsURI(URI uri) {
			// Copy constructor retyping a base URI.
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectClientsURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Project client entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients)super.GET();
		}

		/**
		 * Project client array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients[])(OAuthResourceProto.OAuthProject.OAuthProjectClients[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients[])(OAuthResourceProto.OAuthProject.OAuthProjectClients[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectClients[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients[])(OAuthResourceProto.OAuthProject.OAuthProjectClients[]) super.previous();
		}

		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthProjectClientsURI POST( OAuthResourceProto.OAuthProject.OAuthProjectClients m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectClientsURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectClientsURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectClients m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectClientsURI( uri ).setAuthHeader( getAuthHeader() );
		}

        /**
         * Base POSTONPUT, then the typed URI with the header.
         */
        public OAuthProjectClientsURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectClients m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectClientsURI( uri ).setAuthHeader( getAuthHeader() );
        }

		/**
		 * Posts and returns the project client entity.
		 */
		public OAuthResourceProto.OAuthProject.OAuthProjectClients POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectClients m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectClients)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectClientsURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectClientsURIQueryString( this, queryStr ) );
		}

		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthProjectClientsURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString() );
		}

		public OAuthProjectClientsURI  setQueryString( OAuthProjectClientsURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthProjectClientsURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectClientsURIQueryString( this ) );
			}

			return ( OAuthProjectClientsURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthProjectClientsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectClientsURI(uri);
		}

		/**
		 * Fluent query string for project client listings.
		 */
		public class OAuthProjectClientsURIQueryString extends QueryString {
			OAuthProjectClientsURI uri = null;

			public OAuthProjectClientsURIQueryString( OAuthProjectClientsURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectClientsURIQueryString( OAuthProjectClientsURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override 
			public  OAuthProjectClientsURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectClientsURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches through the stored URI field and returns that URI.
			 */
			@Override
			public OAuthProjectClientsURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectProperties</code>
	 * @param project_id resource id
	 * @param prop_name resource id
	 * @return <code>OAuthProjectPropertiesURI</code>
	 */

	public static OAuthProjectPropertiesURI  getOAuthProjectPropertiesURI(Object project_id,Object prop_name) {
		// Item form: OAuthProject, project_id, OAuthProjectProperties, prop_name.
		return new OAuthProjectPropertiesURI(project_id,prop_name);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectProperties</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectPropertiesURI</code>
	 */

	public static OAuthProjectPropertiesURI  getOAuthProjectPropertiesURI(Object project_id) {
		// Collection form ending at OAuthProjectProperties.
		return new OAuthProjectPropertiesURI(project_id);
	}
	/**
	 * Handle for OAuthProjectProperties entries under one project.
	 */
	public static class OAuthProjectPropertiesURI extends URI {
	
		OAuthProjectPropertiesURI(Object project_id,Object prop_name) {
			// Segments for a property named p in project 9: OAuthProject, 9,
			// OAuthProjectProperties, p.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectProperties",prop_name } ) );
		}

		OAuthProjectPropertiesURI(Object project_id) {
			// Collection form for one project.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectProperties" } ) );
		}

		OAuthProjectPropertiesURI(URI uri) {
			// Copy constructor retyping a base URI.
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectPropertiesURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * Property entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties)super.GET();
		}

		/**
		 * Property array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties[])(OAuthResourceProto.OAuthProject.OAuthProjectProperties[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties[])(OAuthResourceProto.OAuthProject.OAuthProjectProperties[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties[])(OAuthResourceProto.OAuthProject.OAuthProjectProperties[]) super.previous();
		}

		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthProjectPropertiesURI POST( OAuthResourceProto.OAuthProject.OAuthProjectProperties m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectPropertiesURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectPropertiesURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectProperties m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectPropertiesURI( uri ).setAuthHeader( getAuthHeader() );
		}

        /**
         * Base POSTONPUT, then the typed URI with the header.
         */
        public OAuthProjectPropertiesURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectProperties m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectPropertiesURI( uri ).setAuthHeader( getAuthHeader() );
        }

		/**
		 * Posts and returns the property entity.
		 */
		public OAuthResourceProto.OAuthProject.OAuthProjectProperties POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectProperties m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectProperties)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectPropertiesURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectPropertiesURIQueryString( this, queryStr ) );
		}

		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthProjectPropertiesURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString() );
		}

		public OAuthProjectPropertiesURI  setQueryString( OAuthProjectPropertiesURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthProjectPropertiesURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectPropertiesURIQueryString( this ) );
			}

			return ( OAuthProjectPropertiesURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthProjectPropertiesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectPropertiesURI(uri);
		}

		/**
		 * Fluent query string for project property listings.
		 */
		public class OAuthProjectPropertiesURIQueryString extends QueryString {
			OAuthProjectPropertiesURI uri = null;

			public OAuthProjectPropertiesURIQueryString( OAuthProjectPropertiesURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectPropertiesURIQueryString( OAuthProjectPropertiesURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override 
			public  OAuthProjectPropertiesURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectPropertiesURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthProjectPropertiesURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectDcDetails</code>
	 * @param project_id resource id
	 * @param dc_location resource id
	 * @return <code>OAuthProjectDcDetailsURI</code>
	 */

	public static OAuthProjectDcDetailsURI  getOAuthProjectDcDetailsURI(Object project_id,Object dc_location) {
		// Item form: OAuthProject, project_id, OAuthProjectDcDetails, dc_location.
		return new OAuthProjectDcDetailsURI(project_id,dc_location);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectDcDetails</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectDcDetailsURI</code>
	 */

	public static OAuthProjectDcDetailsURI  getOAuthProjectDcDetailsURI(Object project_id) {
		// Collection form ending at OAuthProjectDcDetails.
		return new OAuthProjectDcDetailsURI(project_id);
	}
	/**
	 * Handle for OAuthProjectDcDetails entries under one project.
	 */
	public static class OAuthProjectDcDetailsURI extends URI {
	
		OAuthProjectDcDetailsURI(Object project_id,Object dc_location) {
			// Segments: OAuthProject, project_id, OAuthProjectDcDetails, dc_location.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectDcDetails",dc_location } ) );
		}

		OAuthProjectDcDetailsURI(Object project_id) {
			// Collection form for one project.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectDcDetails" } ) );
		}

		OAuthProjectDcDetailsURI(URI uri) {
			// Copy constructor retyping a base URI.
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectDcDetailsURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * DcDetails entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails)super.GET();
		}

		/**
		 * DcDetails array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[])(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[])(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[])(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails[]) super.previous();
		}

		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthProjectDcDetailsURI POST( OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectDcDetailsURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectDcDetailsURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectDcDetailsURI( uri ).setAuthHeader( getAuthHeader() );
		}

        /**
         * Base POSTONPUT, then the typed URI with the header.
         */
        public OAuthProjectDcDetailsURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectDcDetailsURI( uri ).setAuthHeader( getAuthHeader() );
        }

		/**
		 * Posts and returns the DcDetails entity.
		 */
		public OAuthResourceProto.OAuthProject.OAuthProjectDcDetails POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectDcDetails m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectDcDetails)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectDcDetailsURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectDcDetailsURIQueryString( this, queryStr ) );
		}

		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthProjectDcDetailsURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString() );
		}

		public OAuthProjectDcDetailsURI  setQueryString( OAuthProjectDcDetailsURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		/**
		 * Lazily installs the typed query string.
		 */
		@Override
		public OAuthProjectDcDetailsURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectDcDetailsURIQueryString( this ) );
			}

			return ( OAuthProjectDcDetailsURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthProjectDcDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectDcDetailsURI(uri);
		}

		/**
		 * Fluent query string for project DcDetails listings.
		 */
		public class OAuthProjectDcDetailsURIQueryString extends QueryString {
			OAuthProjectDcDetailsURI uri = null;

			public OAuthProjectDcDetailsURIQueryString( OAuthProjectDcDetailsURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectDcDetailsURIQueryString( OAuthProjectDcDetailsURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override 
			public  OAuthProjectDcDetailsURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectDcDetailsURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthProjectDcDetailsURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectOpenID</code>
	 * @param project_id resource id
	 * @param open_id resource id
	 * @return <code>OAuthProjectOpenIDURI</code>
	 */

	public static OAuthProjectOpenIDURI  getOAuthProjectOpenIDURI(Object project_id,Object open_id) {
		// Item form: OAuthProject, project_id, OAuthProjectOpenID, open_id.
		return new OAuthProjectOpenIDURI(project_id,open_id);
	}

	/**
	 * Returns a <code>URI</code> for the specified <code>OAuthResourceProto.OAuthProject.OAuthProjectOpenID</code>
	 * @param project_id resource id
	 * @return <code>OAuthProjectOpenIDURI</code>
	 */

	public static OAuthProjectOpenIDURI  getOAuthProjectOpenIDURI(Object project_id) {
		// Collection form ending at OAuthProjectOpenID.
		return new OAuthProjectOpenIDURI(project_id);
	}
	/**
	 * Handle for OAuthProjectOpenID entries under one project.
	 */
	public static class OAuthProjectOpenIDURI extends URI {
	
		OAuthProjectOpenIDURI(Object project_id,Object open_id) {
			// Segments: OAuthProject, project_id, OAuthProjectOpenID, open_id.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectOpenID",open_id } ) );
		}

		OAuthProjectOpenIDURI(Object project_id) {
			// Collection form for one project.
			super( "accounts", combine( '/', new Object[]{ "OAuthProject", project_id,"OAuthProjectOpenID" } ) );
		}

		OAuthProjectOpenIDURI(URI uri) {
			// Copy constructor retyping a base URI.
			super( "accounts", uri.getUniqueResourceName() );
			this.setQueryString( (QueryString) uri.getQueryString() );
			this.setRepresentation( uri.getRepresentation() );
		}

		@Override
		public OAuthProjectOpenIDURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}

		/**
		 * OpenID entity from the base GET.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID  GET() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID)super.GET();
		}

		/**
		 * OpenID array from the base GETS.
		 */
		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID[])(OAuthResourceProto.OAuthProject.OAuthProjectOpenID[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID[])(OAuthResourceProto.OAuthProject.OAuthProjectOpenID[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID[])(OAuthResourceProto.OAuthProject.OAuthProjectOpenID[]) super.previous();
		}

		/**
		 * Posts and returns a typed URI with this URI's header.
		 */
		public OAuthProjectOpenIDURI POST( OAuthResourceProto.OAuthProject.OAuthProjectOpenID m ) throws ResourceException {
			URI uri = super.POST( m );
			return new OAuthProjectOpenIDURI( uri ).setAuthHeader( getAuthHeader() );
		}


		public OAuthProjectOpenIDURI PUT( OAuthResourceProto.OAuthProject.OAuthProjectOpenID m ) throws ResourceException {
			URI uri = super.PUT( m );
			return new OAuthProjectOpenIDURI( uri ).setAuthHeader( getAuthHeader() );
		}

        /**
         * Base POSTONPUT, then the typed URI with the header.
         */
        public OAuthProjectOpenIDURI  POSTONPUT(OAuthResourceProto.OAuthProject.OAuthProjectOpenID m) throws ResourceException{
			URI uri = super.POSTONPUT( m );
			return new OAuthProjectOpenIDURI( uri ).setAuthHeader( getAuthHeader() );
        }

		/**
		 * Posts and returns the OpenID entity.
		 */
		public OAuthResourceProto.OAuthProject.OAuthProjectOpenID POSTnGET( OAuthResourceProto.OAuthProject.OAuthProjectOpenID m ) throws ResourceException {
			return (OAuthResourceProto.OAuthProject.OAuthProjectOpenID)super.POSTnGET( m );
		}

		@Override
		public OAuthProjectOpenIDURI setQueryString( String queryStr ) {
			return setQueryString( new OAuthProjectOpenIDURIQueryString( this, queryStr ) );
		}

		/**
		 * Rebuilds any QueryString via its text.
		 */
		@Override
		public OAuthProjectOpenIDURI setQueryString( QueryString qs ) {
			return setQueryString( qs.toString() );
		}

		public OAuthProjectOpenIDURI  setQueryString( OAuthProjectOpenIDURIQueryString qs ) {
			super.setQueryString( qs );
			return  this;
		}

		/**
		 * Lazily creates the typed query string.
		 */
		@Override
		public OAuthProjectOpenIDURIQueryString getQueryString() {
			if(!hasQueryString() ) {
				setQueryString( new OAuthProjectOpenIDURIQueryString( this ) );
			}

			return ( OAuthProjectOpenIDURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl; header not copied.
		 */
		public OAuthProjectOpenIDURI getInstance(String selfUrl) {
			URI uri = URI.getInstance( getRESTContext(), getSwitchedRemoteContext(), selfUrl );
			return new OAuthProjectOpenIDURI(uri);
		}

		/**
		 * Fluent query string for project OpenID listings.
		 */
		public class OAuthProjectOpenIDURIQueryString extends QueryString {
			OAuthProjectOpenIDURI uri = null;

			public OAuthProjectOpenIDURIQueryString( OAuthProjectOpenIDURI uri ) {
				super( uri );
				this.uri = uri;
			}

			public OAuthProjectOpenIDURIQueryString( OAuthProjectOpenIDURI uri , String queryStr ) {
				super( uri, queryStr );
				this.uri = uri;
			}

			/**
			 * Typed limit setter.
			 */
			@Override 
			public  OAuthProjectOpenIDURIQueryString setLimit( int startIndex, int noOfResults ) {
				super.setLimit( startIndex, noOfResults );
				return this;
			}

			@Override
			public OAuthProjectOpenIDURIQueryString setCriteria( Criteria criteria ) {
				super.setCriteria( criteria );
				return this;
			}

			/**
			 * Attaches and returns the URI.
			 */
			@Override
			public OAuthProjectOpenIDURI build() {
				return this.uri.setQueryString( this );
			}
		}
	}
}
