package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// Nested URI classes and their query-string helpers for OAuth device token org info, API tokens
// and internal tokens, plus factory methods for refresh token key URIs.
public class OAuthResource extends Accounts {
    
    public static class OAuthDeviceTokenOrgInfoURI extends URI {
        
        /**
         * Segments alternate a fixed type name and its key, joined with '/'. For keys g1, c1, t1
         * and z1 the name is
         * OAuthAppGroup/g1/OAuthClient/c1/OAuthDeviceToken/t1/OAuthDeviceTokenOrgInfo/z1. All
         * three URI classes here use the service name "accounts".
         */
        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token, Object zid) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo", zid}));
        }
        
        
        /**
         * Same path without the final key, so it names the OAuthDeviceTokenOrgInfo collection
         * under one device token instead of a single entry.
         */
        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo"}));
        }
        
        /**
         * Copies only the resource name, query string and representation; the auth header is not
         * carried over. The query string goes through setQueryString(QueryString), so it is
         * rebound to this instance instead of staying attached to the source URI.
         */
        OAuthDeviceTokenOrgInfoURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString(uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        @Override
        public OAuthDeviceTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * The cast relies on the base returning this resource's proto type; any other type fails
         * here with ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.GET();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.GETS();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.next();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo[])super.previous();
        }
        
        /**
         * The base call returns a plain URI, so it is rewrapped in the typed class. It is given
         * this URI's auth header again, because the copy constructor drops it. PUT and POSTONPUT
         * follow the same rule.
         */
        public OAuthDeviceTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthDeviceTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthDeviceTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Unlike POST, this returns the stored entity rather than its URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.POSTnGET(m);
        }
        
        @Override
        public OAuthDeviceTokenOrgInfoURI setQueryString(String queryStr) {
            return setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this, queryStr));
        }
        
        @Override
        public OAuthDeviceTokenOrgInfoURI setQueryString(QueryString qs) {
            // A generic QueryString, possibly bound to another URI, is flattened to text and
            // rebuilt around this URI. This keeps the stored query string the typed subclass that
            // getQueryString() casts to.
            return setQueryString(qs.toString());
        }
        
        /**
         * This typed overload ends the conversion chain. The String overload and build() both pass
         * a typed query string, and Java picks this most specific overload for it. Without it,
         * those calls would land in the QueryString overload, go back to the String one, and
         * recurse until the stack overflows.
         */
        public OAuthDeviceTokenOrgInfoURI setQueryString(OAuthDeviceTokenOrgInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        
        @Override
        public OAuthDeviceTokenOrgInfoURIQueryString getQueryString() {
            // Created on first access so the cast below never sees a missing query string. Every
            // setter in this class stores the typed subclass, and the cast depends on that.
            if (!hasQueryString()) {
                setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this));
            }
            return (OAuthDeviceTokenOrgInfoURIQueryString) super.getQueryString();
        }
        
        /**
         * Resolves selfUrl against this URI's REST and switched remote contexts. The copy
         * constructor copies no auth header, so the caller sets one on the result if needed.
         */
        public OAuthDeviceTokenOrgInfoURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthDeviceTokenOrgInfoURI(uri);
        }
        
        /**
         * An inner (non-static) class, so creating one needs an enclosing URI instance. The uri
         * field is the URI that build() writes back to, and the constructors set it from their
         * argument.
         */
        public class OAuthDeviceTokenOrgInfoURIQueryString extends QueryString {
            OAuthDeviceTokenOrgInfoURI uri = null;

            public OAuthDeviceTokenOrgInfoURIQueryString(OAuthDeviceTokenOrgInfoURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthDeviceTokenOrgInfoURIQueryString(OAuthDeviceTokenOrgInfoURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
                        
            /**
             * Returns the typed query string so calls can be chained and ended with build().
             */
            @Override
            public OAuthDeviceTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
            	super.setLimit(startIndex, noOfResults);
                return this;
            }
                        
            @Override
            public OAuthDeviceTokenOrgInfoURIQueryString setCriteria(Criteria criteria) {
            	super.setCriteria(criteria);
                return this;
            }
            
            @Override
            public OAuthDeviceTokenOrgInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }
    
    /**
     * The constructors are package-private, so these factories are the way in from other packages.
     * The two-argument form addresses the OAuthApiToken collection.
     */
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key) {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id, api_key);
    }
    
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id) {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id);
    }
    
    public static class OAuthApiTokenURI extends URI {
        
        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key) {
            // Keys g1, c1 and k1 give OAuthAppGroup/g1/OAuthClient/c1/OAuthApiToken/k1. The
            // two-key constructor below ends at the OAuthApiToken collection.
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken", api_key}));
        }
        
        
        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken"}));
        }
        
        /**
         * As in OAuthDeviceTokenOrgInfoURI, the auth header is not copied and the query string is
         * rebound to this instance.
         */
        OAuthApiTokenURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString(uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        @Override
        public OAuthApiTokenURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.GET();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.GETS();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.next();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken[])super.previous();
        }
        
        /**
         * Rewrapped with this URI's auth header, since the copy constructor drops it; PUT and
         * POSTONPUT do the same.
         */
        public OAuthApiTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthApiTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthApiTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.POSTnGET(m);
        }
        
        @Override
        public OAuthApiTokenURI setQueryString(String queryStr) {
            return setQueryString(new OAuthApiTokenURIQueryString(this, queryStr));
        }
        
        @Override
        public OAuthApiTokenURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        /**
         * Ends the String and QueryString conversion chain as in OAuthDeviceTokenOrgInfoURI.
         * Removing it would make build() and setQueryString(String) recurse without end.
         */
        public OAuthApiTokenURI setQueryString(OAuthApiTokenURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        
        @Override
        public OAuthApiTokenURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new OAuthApiTokenURIQueryString(this));
            }
            return (OAuthApiTokenURIQueryString) super.getQueryString();
        }
        
        public OAuthApiTokenURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthApiTokenURI(uri);
        }
        
        public class OAuthApiTokenURIQueryString extends QueryString {
            OAuthApiTokenURI uri = null;

            public OAuthApiTokenURIQueryString(OAuthApiTokenURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthApiTokenURIQueryString(OAuthApiTokenURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
                        
            @Override
            public OAuthApiTokenURIQueryString setLimit(int startIndex, int noOfResults) {
            	super.setLimit(startIndex, noOfResults);
                return this;
            }
                        
            @Override
            public OAuthApiTokenURIQueryString setCriteria(Criteria criteria) {
            	super.setCriteria(criteria);
                return this;
            }
            
            @Override
            public OAuthApiTokenURI build() {
                return uri.setQueryString(this);
            }
        }
    }
    
    /**
     * Package-private constructors make these factories the way in from other packages. The
     * three-argument form addresses the OAuthInternalToken collection under one refresh token.
     */
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value) {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token, token_value);
    }
    
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token);
    }
    
    public static class OAuthInternalTokenURI extends URI {
        
        OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value) {
            // Keys g1, c1, r1 and v1 give
            // OAuthAppGroup/g1/OAuthClient/c1/OAuthRefreshToken/r1/OAuthInternalToken/v1. This
            // path is nested under a refresh token, not a device token.
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken", token_value}));
        }
        
        
        OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
            super("accounts", URI.combine('/', new Object[]{ "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken"}));
        }
        
        /**
         * As in the other URI classes, the auth header is not copied and the query string is
         * rebound to this instance.
         */
        OAuthInternalTokenURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString(uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        @Override
        public OAuthInternalTokenURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken)super.GET();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])super.GETS();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])super.next();
        }
        
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken[])super.previous();
        }
        
        /**
         * Rewrapped with this URI's auth header, since the copy constructor drops it; PUT and
         * POSTONPUT do the same.
         */
        public OAuthInternalTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthInternalTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthInternalTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken)super.POSTnGET(m);
        }
        
        @Override
        public OAuthInternalTokenURI setQueryString(String queryStr) {
            return setQueryString(new OAuthInternalTokenURIQueryString(this, queryStr));
        }
        
        @Override
        public OAuthInternalTokenURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        /**
         * Ends the String and QueryString conversion chain. Removing it would make build() and
         * setQueryString(String) recurse without end.
         */
        public OAuthInternalTokenURI setQueryString(OAuthInternalTokenURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
        
        @Override
        public OAuthInternalTokenURIQueryString getQueryString() {
            if (!hasQueryString()) {
                setQueryString(new OAuthInternalTokenURIQueryString(this));
            }
            return (OAuthInternalTokenURIQueryString) super.getQueryString();
        }
        
        public OAuthInternalTokenURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthInternalTokenURI(uri);
        }
        
        public class OAuthInternalTokenURIQueryString extends QueryString {
            OAuthInternalTokenURI uri = null;

            public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri) {
                super(uri);
                this.uri = uri;
            }

            public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri, String queryStr) {
                super(uri, queryStr);
                this.uri = uri;
            }
                        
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
            
            @Override
            public OAuthInternalTokenURI build() {
                return uri.setQueryString(this);
            }
        }
    }
    
    /**
     * Forwards to the OAuthRefreshTokenKeyURI constructor; the three-argument form leaves out
     * key_name.
     */
    public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
        return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token, key_name);
    }
    
    public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
        return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token);
    }
}
