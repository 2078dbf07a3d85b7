package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Groups typed URI builders for OAuth resources in the "accounts" service. Each nested URI
 * subclass narrows the base REST calls to its own proto type, so callers get typed results without
 * casting.
 */
public class OAuthResource extends Accounts {

    
    //OAuthApiTokenScopes operations
    
    public static class OAuthApiTokenScopesURI extends URI 
    {
        /**
         * Names one scope of one API token. The path alternates type name and id; for example, ids
         * 5, 7, "k", 9 give OAuthAppGroup, 5, OAuthClient, 7, OAuthApiToken, k,
         * OAuthApiTokenScopes, 9.
         */
        OAuthApiTokenScopesURI(Object oauth_app_group_id,Object client_id,Object api_key,Object scope_id)
        {
            //Construtor implementation for fully qualified URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthApiTokenScopes",scope_id}));
        }
        
        /**
         * Same path without a scope id, so it ends at the type name.
         */
        OAuthApiTokenScopesURI(Object oauth_app_group_id,Object client_id,Object api_key)
        {
            //Construtor implementation for URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthApiTokenScopes"}));
        }
        
        /**
         * Rewraps a URI returned by the base class as this subtype. Only the resource name, query
         * string and representation are copied, not the auth header, so POST, PUT and POSTONPUT
         * set the header again.
         */
        OAuthApiTokenScopesURI(URI uri)
        {
            //Casting URI to OAuthApiTokenScopesURI
            super("accounts",uri.getUniqueResourceName());
            // The cast selects the QueryString overload, which re-parses the text into a query
            // string bound to this URI rather than to the source one.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthApiTokenScopesURI setAuthHeader(AuthHeader authHeader)
        {

            super.setAuthHeader(authHeader);

            return this;

        }
        
        
        /**
         * Narrows the base result; a response of another type throws ClassCastException here.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes GET() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.GET();

        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] GETS() throws ResourceException
        {

            // An array cast succeeds only if the runtime array has this component type. An
            // Object[] from the base class would throw ClassCastException even if every element
            // matches.
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.GETS();

        }
        
        /**
         * The same array cast rule as GETS applies here.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] next() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.next();

        }

        /**
         * The same array cast rule as GETS applies here.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] previous() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.previous();

        }
        
        
        /**
         * The base call returns a plain URI for the created resource. It is rewrapped and given
         * this URI's auth header so that calls made on the result send the same credentials.
         */
        public OAuthApiTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            URI uri= super.POST(m);

            return new OAuthApiTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthApiTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            URI uri= super.PUT(m);

            return new OAuthApiTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthApiTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            URI uri= super.POSTONPUT(m);

            return new OAuthApiTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        /**
         * Returns the resource itself, so there is no URI to rewrap and no auth header to carry
         * over.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.POSTnGET(m);

        }

        
        /**
         * Wraps the raw text in the typed query string. Overload resolution sends the new object
         * to the typed setter below, not to the QueryString override, which would lead back here.
         */
        @Override
        public OAuthApiTokenScopesURI setQueryString(String queryStr)
        {

            return this.setQueryString(new OAuthApiTokenScopesURIQueryString(this, queryStr));

        }
        
        /**
         * Turns any foreign QueryString into text and rebuilds it. The stored query string is
         * therefore always the typed class that getQueryString casts to.
         */
        @Override
        public OAuthApiTokenScopesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Every query string setter in this class ends here. Without this overload, the String and
         * QueryString overrides would call each other without end.
         */
        public OAuthApiTokenScopesURI setQueryString(OAuthApiTokenScopesURIQueryString qs)
        {
            super.setQueryString(qs);

            return this;

        }
        
        /**
         * Creates an empty query string on first use so callers can chain setLimit or setCriteria.
         * The cast holds because every setter stores the typed class.
         */
        @Override
        public OAuthApiTokenScopesURIQueryString getQueryString()
        {


            if(!hasQueryString())
             this.setQueryString(new OAuthApiTokenScopesURIQueryString(this));

            return (OAuthApiTokenScopesURIQueryString)super.getQueryString();

        }
        
        
        /**
         * Resolves a self URL within this URI's REST and remote context. Unlike POST, the result
         * carries no auth header, so set one before making calls on it.
         */
        public OAuthApiTokenScopesURI getInstance(String selfUrl)
        {

            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);

            return new OAuthApiTokenScopesURI(uri);

        }
        
        
        
        ///OAuthApiTokenScopesURIQueryString class

        public class OAuthApiTokenScopesURIQueryString extends QueryString
        {

            /**
             * The URI that build() returns. It is kept as its own typed field so build() can hand
             * back this subtype.
             */
            OAuthApiTokenScopesURI uri=null;

            public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri)
            {
                super(uri);
                this.uri = uri;
            } 

            public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri = uri;
            }
            /**
             * Returns this subtype so a chain can end in build().
             */
            @Override
            public OAuthApiTokenScopesURIQueryString setLimit(int startIndex, int noOfResults) 
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            /**
             * Returns this subtype so a chain can end in build().
             */
            @Override
            public OAuthApiTokenScopesURIQueryString setCriteria(Criteria criteria) 
            {
                super.setCriteria(criteria);
                return this;
            }
            
            /**
             * Stores this query string on its URI, replacing any earlier one, and returns that URI
             * for the next call.
             */
            @Override
            public OAuthApiTokenScopesURI build() 
            {
                return uri.setQueryString(this);
            }
        }
        
    }
    
    //OAuthDeviceTokenScopes operations
    
    public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token,Object scope_id)
    {
        // Names one scope of a device token. The path follows the API token layout, with
        // OAuthDeviceToken and OAuthDeviceTokenScopes in place of the API token names.
        return new OAuthDeviceTokenScopesURI(oauth_app_group_id,client_id,device_token,scope_id);
    }
    
    /**
     * Same path without the scope id.
     */
    public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token)
    {
        return new OAuthDeviceTokenScopesURI(oauth_app_group_id,client_id,device_token);
    }
    
    /**
     * Mirrors OAuthApiTokenScopesURI; the rules there on rewrapping, auth headers, casts and query
     * string setters hold here unchanged.
     */
    public static class OAuthDeviceTokenScopesURI extends URI 
    {
        OAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token,Object scope_id)
        {
            //Construtor implementation for fully qualified URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDeviceToken",device_token,"OAuthDeviceTokenScopes",scope_id}));
        }
        
        OAuthDeviceTokenScopesURI(Object oauth_app_group_id,Object client_id,Object device_token)
        {
            //Construtor implementation for URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDeviceToken",device_token,"OAuthDeviceTokenScopes"}));
        }
        
        /**
         * Copies name, query string and representation but not the auth header, which callers must
         * set again.
         */
        OAuthDeviceTokenScopesURI(URI uri)
        {
            //Casting URI to OAuthDeviceTokenScopesURI
            super("accounts",uri.getUniqueResourceName());
            // The cast re-parses the copied query string into one bound to this URI.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthDeviceTokenScopesURI setAuthHeader(AuthHeader authHeader)
        {

            super.setAuthHeader(authHeader);

            return this;

        }
        
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes GET() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.GET();

        }
        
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
        
        
        public OAuthDeviceTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            URI uri= super.POST(m);

            // Carries this URI's auth header over, since the rewrapping constructor drops it.
            return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDeviceTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            URI uri= super.PUT(m);

            return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDeviceTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            URI uri= super.POSTONPUT(m);

            return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());

        }
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.POSTnGET(m);

        }

        
        @Override
        public OAuthDeviceTokenScopesURI setQueryString(String queryStr)
        {

            return this.setQueryString(new OAuthDeviceTokenScopesURIQueryString(this, queryStr));

        }
        
        @Override
        public OAuthDeviceTokenScopesURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Every setter ends here; without it the String and QueryString overrides would recurse
         * without end.
         */
        public OAuthDeviceTokenScopesURI setQueryString(OAuthDeviceTokenScopesURIQueryString qs)
        {
            super.setQueryString(qs);

            return this;

        }
        
        @Override
        public OAuthDeviceTokenScopesURIQueryString getQueryString()
        {


            // Lazily creates the typed query string; the cast below relies on every setter storing
            // this class.
            if(!hasQueryString())
             this.setQueryString(new OAuthDeviceTokenScopesURIQueryString(this));

            return (OAuthDeviceTokenScopesURIQueryString)super.getQueryString();

        }
        
        
        /**
         * The result carries no auth header.
         */
        public OAuthDeviceTokenScopesURI getInstance(String selfUrl)
        {

            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);

            return new OAuthDeviceTokenScopesURI(uri);

        }
        
        
        
        ///OAuthDeviceTokenScopesURIQueryString class

        public class OAuthDeviceTokenScopesURIQueryString extends QueryString
        {

            OAuthDeviceTokenScopesURI uri=null;

            public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri)
            {
                super(uri);
                this.uri = uri;
            } 

            public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri = uri;
            }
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
            
            @Override
            public OAuthDeviceTokenScopesURI build() 
            {
                return uri.setQueryString(this);
            }
        }
        
    }
    
    //OAuthDCDigest operations
    
    public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id,Object client_id,Object digest)
    {
        // One level shallower than the token paths: for example, ids 5, 7, "d" give OAuthAppGroup,
        // 5, OAuthClient, 7, OAuthDCDigest, d.
        return new OAuthDCDigestURI(oauth_app_group_id,client_id,digest);
    }
    
    /**
     * Same path without the digest.
     */
    public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id,Object client_id)
    {
        return new OAuthDCDigestURI(oauth_app_group_id,client_id);
    }
    
    /**
     * Mirrors OAuthApiTokenScopesURI; the same rewrapping, auth header and query string rules
     * apply.
     */
    public static class OAuthDCDigestURI extends URI 
    {
        OAuthDCDigestURI(Object oauth_app_group_id,Object client_id,Object digest)
        {
            //Construtor implementation for fully qualified URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDCDigest",digest}));
        }
        
        OAuthDCDigestURI(Object oauth_app_group_id,Object client_id)
        {
            //Construtor implementation for URI
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthDCDigest"}));
        }
        
        /**
         * Copies name, query string and representation but not the auth header.
         */
        OAuthDCDigestURI(URI uri)
        {
            //Casting URI to OAuthDCDigestURI
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthDCDigestURI setAuthHeader(AuthHeader authHeader)
        {

            super.setAuthHeader(authHeader);

            return this;

        }
        
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest GET() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.GET();

        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] GETS() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.GETS();

        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] next() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.next();

        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[] previous() throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest[])super.previous();

        }
        
        
        public OAuthDCDigestURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            URI uri= super.POST(m);

            // Carries this URI's auth header over, since the rewrapping constructor drops it.
            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDCDigestURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            URI uri= super.PUT(m);

            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());

        }
        
        public OAuthDCDigestURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            URI uri= super.POSTONPUT(m);

            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());

        }
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {

            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.POSTnGET(m);

        }

        
        @Override
        public OAuthDCDigestURI setQueryString(String queryStr)
        {

            return this.setQueryString(new OAuthDCDigestURIQueryString(this, queryStr));

        }
        
        @Override
        public OAuthDCDigestURI setQueryString(QueryString qs)
        {
            return this.setQueryString(qs.toString());
        }
        
        /**
         * Every setter ends here; without it the String and QueryString overrides would recurse
         * without end.
         */
        public OAuthDCDigestURI setQueryString(OAuthDCDigestURIQueryString qs)
        {
            super.setQueryString(qs);

            return this;

        }
        
        @Override
        public OAuthDCDigestURIQueryString getQueryString()
        {


            // Lazily creates the typed query string so the cast below holds.
            if(!hasQueryString())
             this.setQueryString(new OAuthDCDigestURIQueryString(this));

            return (OAuthDCDigestURIQueryString)super.getQueryString();

        }
        
        
        /**
         * The result carries no auth header.
         */
        public OAuthDCDigestURI getInstance(String selfUrl)
        {

            URI uri=URI.getInstance(this.getRESTContext(),this.getSwitchedRemoteContext(),selfUrl);

            return new OAuthDCDigestURI(uri);

        }
        
        
        
        ///OAuthDCDigestURIQueryString class

        public class OAuthDCDigestURIQueryString extends QueryString
        {

            OAuthDCDigestURI uri=null;

            public OAuthDCDigestURIQueryString(OAuthDCDigestURI uri)
            {
                super(uri);
                this.uri = uri;
            } 

            public OAuthDCDigestURIQueryString(OAuthDCDigestURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri = uri;
            }
            @Override
            public OAuthDCDigestURIQueryString setLimit(int startIndex, int noOfResults) 
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
            
            @Override
            public OAuthDCDigestURIQueryString setCriteria(Criteria criteria) 
            {
                super.setCriteria(criteria);
                return this;
            }
            
            @Override
            public OAuthDCDigestURI build() 
            {
                return uri.setQueryString(this);
            }
        }
        
    }
    
    //OAuthDeviceTokenOrgInfo operations
    
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object device_token,Object zid)
    {
        // Addresses the entry for zid under one device token.
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id,client_id,device_token,zid);
    }
    
    /**
     * Same path without zid.
     */
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object device_token)
    {
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id,client_id,device_token);
    }
    
}
