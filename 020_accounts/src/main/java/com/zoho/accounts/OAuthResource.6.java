package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Holds one typed URI class per OAuth sub-resource. Each class builds its path under an app group
 * and client, and narrows the base URI calls to that resource's proto type.
 */
public class OAuthResource extends Accounts {

    public static class OAuthRefreshTokenScopesURI extends URI {
        
        OAuthRefreshTokenScopesURI (Object oauth_app_group_id, Object client_id, Object refresh_token, Object scope_id) {
            // The parts are combined with '/' as the separator. For example, ids 5, 7, "rt" and 9
            // give OAuthAppGroup/5/OAuthClient/7/OAuthRefreshToken/rt/OAuthRefreshTokenScopes/9.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenScopes", scope_id}));
        }
        
        /**
         * Leaves out the final id, so the path ends at the OAuthRefreshTokenScopes segment instead
         * of naming one entry.
         */
        OAuthRefreshTokenScopesURI (Object oauth_app_group_id, Object client_id, Object refresh_token) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenScopes"}));
        }
    
        /**
         * Re-types a plain URI, such as the one returned by POST or PUT, as this class. Only the
         * resource name, query string and representation are copied; callers that need the auth
         * header must set it again.
         */
        OAuthRefreshTokenScopesURI (URI _uri) {
            super("accounts", _uri.getUniqueResourceName());
            // This goes through setQueryString(QueryString), which calls toString() on the value.
            // A null query string therefore throws NullPointerException here.
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthRefreshTokenScopesURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) super.GET();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes[] GETS() throws ResourceException {
            // An array cast checks the runtime component type. It succeeds only if the base call
            // built an array of this proto type, and throws ClassCastException otherwise.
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
    
        public OAuthRefreshTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.POST(_c);
            // The copy constructor drops the auth header, so this URI's header is put back on the
            // returned URI. Without it, later calls on the result would go out without it.
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthRefreshTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthRefreshTokenScopesURI(_s).setAuthHeader(getAuthHeader());
        }
    
        /**
         * Unlike POST, this returns the resulting entity instead of its URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthRefreshTokenScopesURI setQueryString(String _qs) {
            return setQueryString(new OAuthRefreshTokenScopesURIQueryString(this, _qs));
        }
    
        @Override
        public OAuthRefreshTokenScopesURI setQueryString(QueryString _qs) {
            // Converts a query string of any type to text and re-parses it, so the stored one is
            // always an OAuthRefreshTokenScopesURIQueryString bound to this URI.
            return setQueryString(_qs.toString());
        }
    
        public OAuthRefreshTokenScopesURI setQueryString(OAuthRefreshTokenScopesURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        @Override
        public OAuthRefreshTokenScopesURIQueryString getQueryString() {
            if(!hasQueryString()) {
                setQueryString(new OAuthRefreshTokenScopesURIQueryString(this));
            }
            return (OAuthRefreshTokenScopesURIQueryString) super.getQueryString();
        }
    
        /**
         * The URL is resolved with this URI's REST context and switched remote context. This URI's
         * auth header is not copied onto the result.
         */
        public OAuthRefreshTokenScopesURI getInstance(String _selfUrl) {
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthRefreshTokenScopesURI(_s);
        }
    
        /**
         * Query string that returns its own type from each setter, so a chain of calls can end in
         * build().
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
        
            @Override
            public OAuthRefreshTokenScopesURI build() {
                // Stores this query string on the owning URI and returns that URI. This ends a
                // fluent chain such as getQueryString().setLimit(i, n).build().
                return uri.setQueryString(this);
            }
        }
    }

	/**
	 * The same layout as OAuthRefreshTokenScopesURI, with one level less. The three-argument form
	 * names a single device token, and the two-argument form ends at the OAuthDeviceToken segment.
	 */
	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id, Object device_token)
	{
        return new OAuthDeviceTokenURI(oauth_app_group_id, client_id, device_token);
    }
 
	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id)
	{
        return new OAuthDeviceTokenURI(oauth_app_group_id, client_id);
    }
 
    public static class OAuthDeviceTokenURI extends URI {
        
        OAuthDeviceTokenURI (Object oauth_app_group_id, Object client_id, Object device_token) {
            // For example, ids 5, 7 and "dt" give
            // OAuthAppGroup/5/OAuthClient/7/OAuthDeviceToken/dt.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token}));
        }
        
        OAuthDeviceTokenURI (Object oauth_app_group_id, Object client_id) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken"}));
        }
    
        /**
         * Copies resource name, query string and representation but not the auth header. POST, PUT
         * and POSTONPUT below re-apply it.
         */
        OAuthDeviceTokenURI (URI _uri) {
            super("accounts", _uri.getUniqueResourceName());
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthDeviceTokenURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.GET();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] GETS() throws ResourceException {
            // Throws ClassCastException unless the base call built an OAuthDeviceToken array.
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
    
        public OAuthDeviceTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
            URI _s = super.POST(_c);
            return new OAuthDeviceTokenURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthDeviceTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthDeviceTokenURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthDeviceTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthDeviceTokenURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthDeviceTokenURI setQueryString(String _qs) {
            return setQueryString(new OAuthDeviceTokenURIQueryString(this, _qs));
        }
    
        @Override
        public OAuthDeviceTokenURI setQueryString(QueryString _qs) {
            // Re-parses the text into a query string bound to this URI. A null argument throws
            // NullPointerException.
            return setQueryString(_qs.toString());
        }
    
        public OAuthDeviceTokenURI setQueryString(OAuthDeviceTokenURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        @Override
        public OAuthDeviceTokenURIQueryString getQueryString() {
            // Lazily creates the typed query string. The cast below holds because every setter
            // routes through the typed overload.
            if(!hasQueryString()) {
                setQueryString(new OAuthDeviceTokenURIQueryString(this));
            }
            return (OAuthDeviceTokenURIQueryString) super.getQueryString();
        }
    
        public OAuthDeviceTokenURI getInstance(String _selfUrl) {
            // No auth header is copied onto the URI built from the self URL.
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthDeviceTokenURI(_s);
        }
    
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
        
            @Override
            public OAuthDeviceTokenURI build() {
                return uri.setQueryString(this);
            }
        }
    }

	/**
	 * The three-argument form names one DC location, and the two-argument form ends at the
	 * OAuthDcDetails segment.
	 */
	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id, Object dc_location)
	{
        return new OAuthDcDetailsURI(oauth_app_group_id, client_id, dc_location);
    }
 
	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id)
	{
        return new OAuthDcDetailsURI(oauth_app_group_id, client_id);
    }
 
    public static class OAuthDcDetailsURI extends URI {
        
        OAuthDcDetailsURI (Object oauth_app_group_id, Object client_id, Object dc_location) {
            // For example, ids 5, 7 and "eu" give OAuthAppGroup/5/OAuthClient/7/OAuthDcDetails/eu.
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails", dc_location}));
        }
        
        OAuthDcDetailsURI (Object oauth_app_group_id, Object client_id) {
            super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails"}));
        }
    
        /**
         * Copies resource name, query string and representation but not the auth header. POST, PUT
         * and POSTONPUT below re-apply it.
         */
        OAuthDcDetailsURI (URI _uri) {
            super("accounts", _uri.getUniqueResourceName());
            setQueryString((QueryString) _uri.getQueryString());
            setRepresentation(_uri.getRepresentation());
        }
        
        @Override
        public OAuthDcDetailsURI setAuthHeader(AuthHeader _authHeader) {
            super.setAuthHeader(_authHeader);
            return this;
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails GET() throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.GET();
        }
    
        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] GETS() throws ResourceException {
            // Throws ClassCastException unless the base call built an OAuthDcDetails array.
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
    
        public OAuthDcDetailsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
            URI _s = super.POST(_c);
            return new OAuthDcDetailsURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthDcDetailsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
            URI _s = super.PUT(_c);
            return new OAuthDcDetailsURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthDcDetailsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
            URI _s = super.POSTONPUT(_c);
            return new OAuthDcDetailsURI(_s).setAuthHeader(getAuthHeader());
        }
    
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails _c) throws ResourceException {
    		return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.POSTnGET(_c);
        }
    
        @Override
        public OAuthDcDetailsURI setQueryString(String _qs) {
            return setQueryString(new OAuthDcDetailsURIQueryString(this, _qs));
        }
    
        @Override
        public OAuthDcDetailsURI setQueryString(QueryString _qs) {
            // Re-parses the text into a query string bound to this URI. A null argument throws
            // NullPointerException.
            return setQueryString(_qs.toString());
        }
    
        public OAuthDcDetailsURI setQueryString(OAuthDcDetailsURIQueryString _qs) {
            super.setQueryString(_qs);
            return this;
        }
    
        @Override
        public OAuthDcDetailsURIQueryString getQueryString() {
            // Lazily creates the typed query string. The cast below holds because every setter
            // routes through the typed overload.
            if(!hasQueryString()) {
                setQueryString(new OAuthDcDetailsURIQueryString(this));
            }
            return (OAuthDcDetailsURIQueryString) super.getQueryString();
        }
    
        public OAuthDcDetailsURI getInstance(String _selfUrl) {
            // No auth header is copied onto the URI built from the self URL.
            URI _s = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), _selfUrl);
            return new OAuthDcDetailsURI(_s);
        }
    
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
        
            @Override
            public OAuthDcDetailsURI build() {
                return uri.setQueryString(this);
            }
        }
    }

	/**
	 * Passes the four parts through unchanged. The three-argument overload below leaves out zid.
	 */
	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid)
	{
        return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token, zid);
    }
 
	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token)
	{
        return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token);
    }

}
