package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class OAuthResource extends Accounts {

    /**
     * Typed URI for refresh-token org info records under an app group, client and refresh token.
     * Each override narrows a base-class return type, so callers avoid casts and can chain calls.
     */
    public static class OAuthRefreshTokenOrgInfoURI extends URI {
    
        /**
         * Addresses one record. For example, group 5, client 7, token abc and zid 9 give the path
         * OAuthAppGroup/5/OAuthClient/7/OAuthRefreshToken/abc/OAuthRefreshTokenOrgInfo/9.
         */
        OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo", zid}));
        }
    
        /**
         * Without zid the path ends at the collection name, which GETS and POST work on.
         */
        OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo"}));
        }
    
        /**
         * Copies the resource path, query string and representation from a URI returned by the
         * base class, but not its auth header. Callers that need one set it afterwards, as POST,
         * PUT and POSTONPUT do.
         */
        OAuthRefreshTokenOrgInfoURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            // Goes through the QueryString overload, so the copied query is parsed again into this
            // class's typed query string.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        /**
         * Overridden only to return this class for chaining.
         */
        @Override
        public OAuthRefreshTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        /**
         * The cast assumes the base class returns this resource's type for this path.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) super.GET();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] GETS() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.GETS();
        }
    
        /**
         * next and previous return neighbouring pages of a GETS result, with the same casts as
         * GETS.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] next() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.next();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] previous() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.previous();
        }
    
        /**
         * The base class returns a plain URI for the created record. It is rewrapped in this class
         * and given the current auth header so follow-up calls stay typed and authenticated.
         */
        public OAuthRefreshTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Returns the stored record itself rather than its URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo)super.POSTnGET(m);
        }
    
        /**
         * A raw string is parsed into the typed query string, which keeps it valid for the typed
         * setters.
         */
        @Override
        public OAuthRefreshTokenOrgInfoURI setQueryString(String queryStr) {
            return setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this, queryStr));
        }
    
        /**
         * The incoming query string is turned back into text and parsed into this resource's own
         * query-string type. That keeps the stored object always of that type, so the cast in
         * getQueryString cannot fail. Storing qs directly would break that.
         */
        @Override
        public OAuthRefreshTokenOrgInfoURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
    
        /**
         * Most specific overload: the typed instance is stored without conversion.
         */
        public OAuthRefreshTokenOrgInfoURI setQueryString(OAuthRefreshTokenOrgInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        /**
         * Creates an empty typed query string on first use, so callers can always chain setLimit
         * or setCriteria without a null check.
         */
        @Override
        public OAuthRefreshTokenOrgInfoURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this));
            }
            // This cast holds only because every setter in this class stores an
            // OAuthRefreshTokenOrgInfoURIQueryString.
            return (OAuthRefreshTokenOrgInfoURIQueryString) super.getQueryString();
        }
    
        /**
         * Builds a URI from a self link. Unlike POST and PUT, it does not copy this URI's auth
         * header onto the result.
         */
        public OAuthRefreshTokenOrgInfoURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthRefreshTokenOrgInfoURI(uri);
        }
    
        /**
         * Inner class tied to the URI it was made for. build installs it on that URI and returns
         * the URI for chaining.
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
             * startIndex and noOfResults go to the base class unchanged. This override only
             * narrows the return type.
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
    
            @Override
            public OAuthRefreshTokenOrgInfoURI build() {
                // The static type of this is the typed query string, so the typed overload runs
                // and stores it as-is. The string round trip in the generic overload is skipped.
                return uri.setQueryString(this);
            }
        }
    }

    
    /**
     * The four-argument form addresses one grant-token org info record, and the three-argument
     * form addresses the collection.
     */
    public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object zid) {
        return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token, zid);
    }

    public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
        return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token);
    }

    /**
     * Same structure and rules as OAuthRefreshTokenOrgInfoURI, under a grant token instead of a
     * refresh token.
     */
    public static class OAuthGrantTokenOrgInfoURI extends URI {
    
        OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object zid) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenOrgInfo", zid}));
        }
    
        OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthGrantToken", grant_token, "OAuthGrantTokenOrgInfo"}));
        }
    
        /**
         * Does not copy the auth header. POST, PUT and POSTONPUT reapply it.
         */
        OAuthGrantTokenOrgInfoURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public OAuthGrantTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo) super.GET();
        }
    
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
    
        public OAuthGrantTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthGrantTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthGrantTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo)super.POSTnGET(m);
        }
    
        @Override
        public OAuthGrantTokenOrgInfoURI setQueryString(String queryStr) {
            return setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this, queryStr));
        }
    
        /**
         * Round-trips through text so the stored query string is always
         * OAuthGrantTokenOrgInfoURIQueryString, which getQueryString casts to.
         */
        @Override
        public OAuthGrantTokenOrgInfoURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
    
        public OAuthGrantTokenOrgInfoURI setQueryString(OAuthGrantTokenOrgInfoURIQueryString qs) {
            super.setQueryString(qs);
            return this;
        }
    
        @Override
        public OAuthGrantTokenOrgInfoURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this));
            }
            return (OAuthGrantTokenOrgInfoURIQueryString) super.getQueryString();
        }
    
        /**
         * The result carries no auth header from this URI.
         */
        public OAuthGrantTokenOrgInfoURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthGrantTokenOrgInfoURI(uri);
        }
    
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
             * Picks the typed overload, so no string round trip happens.
             */
            @Override
            public OAuthGrantTokenOrgInfoURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    
    /**
     * With redirect_url_apl the URI addresses one redirect URL, and without it the collection
     * under the client.
     */
    public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id, Object client_id, Object redirect_url_apl) {
        return new OAuthRedirectURLURI(oauth_app_group_id, client_id, redirect_url_apl);
    }

    public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id, Object client_id) {
        return new OAuthRedirectURLURI(oauth_app_group_id, client_id);
    }

    /**
     * Same structure and rules as the other typed URIs here. The path ends at OAuthRedirectURL
     * under a client.
     */
    public static class OAuthRedirectURLURI extends URI {
    
        OAuthRedirectURLURI(Object oauth_app_group_id, Object client_id, Object redirect_url_apl) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRedirectURL", redirect_url_apl}));
        }
    
        OAuthRedirectURLURI(Object oauth_app_group_id, Object client_id) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRedirectURL"}));
        }
    
        /**
         * Does not copy the auth header. POST, PUT and POSTONPUT reapply it.
         */
        OAuthRedirectURLURI(URI uri) {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
    
        @Override
        public OAuthRedirectURLURI setAuthHeader(AuthHeader authHeader) {
            super.setAuthHeader(authHeader);
            return this;
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL GET() throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL) super.GET();
        }
    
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
    
        public OAuthRedirectURLURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            URI uri = super.POST(m);
            return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRedirectURLURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            URI uri = super.PUT(m);
            return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRedirectURLURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            URI uri = super.POSTONPUT(m);
            return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
        }
    
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m) throws ResourceException {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL)super.POSTnGET(m);
        }
    
        @Override
        public OAuthRedirectURLURI setQueryString(String queryStr) {
            return setQueryString(new OAuthRedirectURLURIQueryString(this, queryStr));
        }
    
        /**
         * Round-trips through text so getQueryString's cast to OAuthRedirectURLURIQueryString
         * always holds.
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
         * Creates an empty typed query string when none is set yet.
         */
        @Override
        public OAuthRedirectURLURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRedirectURLURIQueryString(this));
            }
            return (OAuthRedirectURLURIQueryString) super.getQueryString();
        }
    
        /**
         * The result carries no auth header from this URI.
         */
        public OAuthRedirectURLURI getInstance(String selfUrl) {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthRedirectURLURI(uri);
        }
    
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
    
            @Override
            public OAuthRedirectURLURI build() {
                return uri.setQueryString(this);
            }
        }
    }

    
    /**
     * The four-argument form includes scope_id, and the three-argument form leaves it out.
     */
    public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token, Object scope_id) {
        return new OAuthAccessTokenScopesURI(oauth_app_group_id, client_id, access_token, scope_id);
    }

    public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token) {
        return new OAuthAccessTokenScopesURI(oauth_app_group_id, client_id, access_token);
    }

}
