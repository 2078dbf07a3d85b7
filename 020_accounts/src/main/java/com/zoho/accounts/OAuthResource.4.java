package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Holds typed URI builders for OAuth resources nested under an app group and a client. Every URI
 * here is built with the "accounts" name and a path that starts with OAuthAppGroup.
 */
public class OAuthResource extends Accounts
{
  
    /**
     * Typed URI for digests nested under an app group and a client. Each call casts the base
     * result to the digest type, so a response of any other type fails with ClassCastException.
     */
    public static class OAuthDCDigestURI extends URI
    {
        OAuthDCDigestURI(Object oauth_app_group_id, Object client_id, Object digest)
        {
            // The path alternates fixed resource names with ids in this order. With group 5,
            // client 7 and digest "d" the segments are OAuthAppGroup, 5, OAuthClient, 7,
            // OAuthDCDigest, d, combined with '/'.
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDCDigest", digest}));
        }

        /**
         * Without a digest id this names the digest collection under the client. It is the form
         * used for listing and paging.
         */
        OAuthDCDigestURI(Object oauth_app_group_id, Object client_id)
        {
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDCDigest"}));
        }
        OAuthDCDigestURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            // The cast picks the QueryString overload, so the source query is turned into text and
            // re-parsed into a query string bound to this new URI rather than to the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        public OAuthDCDigestURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest GET() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.GET();
        }
        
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
        
                                                                        
        public OAuthDCDigestURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {
            URI uri = super.POST(m);
            // The base call returns a plain URI. It is wrapped again so the result has the typed
            // methods, and this URI's auth header is copied so follow-up calls on the result send
            // the same header.
            return new OAuthDCDigestURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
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
         * Returns the entity cast to the digest type, where POST returns a URI.
         */
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest m) throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDCDigest)super.POSTnGET(m);
        }
        
        /**
         * The text is parsed into a typed query string bound to this URI.
         */
        public OAuthDCDigestURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthDCDigestURIQueryString(this, queryStr));
        }
        public OAuthDCDigestURI setQueryString(QueryString qs)
        {
            // A query string that is not of the typed class is rebuilt from its text, so what gets
            // stored is the typed class and the cast in getQueryString holds.
            return setQueryString(qs.toString());
        }               
        public OAuthDCDigestURI setQueryString(OAuthDCDigestURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public OAuthDCDigestURIQueryString getQueryString()
        {
            // On first access an empty typed query string is created and stored, so callers can
            // chain setLimit or setCriteria straight away and the cast below only ever sees the
            // typed class.
            if(!this.hasQueryString())
            {
                setQueryString(new OAuthDCDigestURIQueryString(this));
            }
            return (OAuthDCDigestURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self URL against this URI's REST context and switched remote context. Unlike
         * POST, PUT and POSTONPUT, no auth header is copied onto the result, so set one before
         * making calls on it.
         */
        public OAuthDCDigestURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthDCDigestURI(uri);
        }
        
        
        /**
         * This is an inner class, so creating one needs an enclosing URI instance. build() writes
         * to the uri field passed to the constructor, which need not be the enclosing instance.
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
             * Both values go straight to the base setLimit. This returns the same instance so
             * calls can chain into build().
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
             * A query string taken from getQueryString was already set on its URI when it was
             * created there, so here it is only set again and the URI returned for chaining. One
             * made directly with its constructor is set on the URI by this call.
             */
            public OAuthDCDigestURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
    /**
     * With four ids the URI names one org info entry by zid. With three it names the org info
     * collection under the device token.
     */
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token, Object zid)
    {
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id, client_id, device_token, zid);
    }
    public static OAuthDeviceTokenOrgInfoURI getOAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token)
    {
        return new OAuthDeviceTokenOrgInfoURI(oauth_app_group_id, client_id, device_token);
    }
    /**
     * Follows the same rules as OAuthDCDigestURI, one level deeper. The path runs from group to
     * client to device token, then to org info.
     */
    public static class OAuthDeviceTokenOrgInfoURI extends URI
    {
        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token, Object zid)
        {
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo", zid}));
        }

        OAuthDeviceTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object device_token)
        {
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token, "OAuthDeviceTokenOrgInfo"}));
        }
        /**
         * Same copy rules as the digest URI: the query is re-parsed into this class's query
         * string, and no auth header is carried over.
         */
        OAuthDeviceTokenOrgInfoURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        public OAuthDeviceTokenOrgInfoURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo GET() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.GET();
        }
        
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
        
        public OAuthDeviceTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthDeviceTokenOrgInfoURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo m) throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo)super.POSTnGET(m);
        }
        
        public OAuthDeviceTokenOrgInfoURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this, queryStr));
        }
        public OAuthDeviceTokenOrgInfoURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }               
        public OAuthDeviceTokenOrgInfoURI setQueryString(OAuthDeviceTokenOrgInfoURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public OAuthDeviceTokenOrgInfoURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new OAuthDeviceTokenOrgInfoURIQueryString(this));
            }
            return (OAuthDeviceTokenOrgInfoURIQueryString)super.getQueryString();
        }

        public OAuthDeviceTokenOrgInfoURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthDeviceTokenOrgInfoURI(uri);
        }
        
        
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
            public OAuthDeviceTokenOrgInfoURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
    /**
     * With api_key the URI names one API token. Without it, the URI names the API token collection
     * for the client.
     */
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
    {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id, api_key);
    }
    public static OAuthApiTokenURI getOAuthApiTokenURI(Object oauth_app_group_id, Object client_id)
    {
        return new OAuthApiTokenURI(oauth_app_group_id, client_id);
    }
    /**
     * Follows the same rules as OAuthDCDigestURI, for API tokens under a client.
     */
    public static class OAuthApiTokenURI extends URI
    {
        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
        {
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken", api_key}));
        }

        OAuthApiTokenURI(Object oauth_app_group_id, Object client_id)
        {
            super("accounts", combine('/', new Object[] { "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthApiToken"}));
        }
        /**
         * The query is re-parsed into this class's query string. The auth header is set only by
         * the callers that copy it.
         */
        OAuthApiTokenURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }
        public OAuthApiTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken GET() throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.GET();
        }
        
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
        
                                                                        
        public OAuthApiTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthApiTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }
        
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
        
        
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken m) throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken)super.POSTnGET(m);
        }
        
        public OAuthApiTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthApiTokenURIQueryString(this, queryStr));
        }
        public OAuthApiTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }               
        public OAuthApiTokenURI setQueryString(OAuthApiTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        
        public OAuthApiTokenURIQueryString getQueryString()
        {
            if(!this.hasQueryString())
            {
                setQueryString(new OAuthApiTokenURIQueryString(this));
            }
            return (OAuthApiTokenURIQueryString)super.getQueryString();
        }

        public OAuthApiTokenURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthApiTokenURI(uri);
        }
        
        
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
            public OAuthApiTokenURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }
    /**
     * Ids are passed on in the order group, client, refresh token, token value. The three-argument
     * form leaves out the token value.
     */
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value)
    {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token, token_value);
    }
    public static OAuthInternalTokenURI getOAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token)
    {
        return new OAuthInternalTokenURI(oauth_app_group_id, client_id, refresh_token);
    }
    
}
