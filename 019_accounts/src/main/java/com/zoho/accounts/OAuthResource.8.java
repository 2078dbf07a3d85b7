package com.zoho.accounts;

import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class OAuthResource extends Accounts
{

    public static OAuthRefreshTokenURI getOAuthRefreshTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token)
    {
        return new OAuthRefreshTokenURI(oauth_app_group_id, client_id, refresh_token);
    }

    public static OAuthRefreshTokenURI getOAuthRefreshTokenURI(Object oauth_app_group_id, Object client_id)
    {
        return new OAuthRefreshTokenURI(oauth_app_group_id, client_id);
    }

    public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id, Object client_id)
    {
        return new OAuthClientURI(oauth_app_group_id, client_id);
    }

    public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id)
    {
        return new OAuthClientURI(oauth_app_group_id);
    }

    /**
     * Typed URI for OAuthClient records under an OAuthAppGroup in the "accounts" service. Each
     * method returns this type or OAuthClient records, so calls can be chained without casts.
     */
    public static class OAuthClientURI extends URI
    {

        /**
         * With group "g1" and client "c1", the resource name is built from the segments
         * OAuthAppGroup, g1, OAuthClient, c1, in that order, separated by '/'.
         */
        OAuthClientURI(Object oauth_app_group_id, Object client_id)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id));
        }

        /**
         * Ends at the OAuthClient segment, so it names the group's whole client collection rather
         * than one client.
         */
        OAuthClientURI(Object oauth_app_group_id)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient"));
        }

        /**
         * Rewraps a plain URI as this type. Line 51 goes through the QueryString overload, which
         * re-parses the text into a query string owned by this new object instead of sharing the
         * source's.
         */
        OAuthClientURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthClientURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * The cast throws ClassCastException if the record read from this path is not an
         * OAuthClient.
         */
        @Override
        public OAuthAppGroup.OAuthClient GET() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient ) super.GET();
        }

        @Override
        public OAuthAppGroup.OAuthClient[] GETS() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient[])(OAuthAppGroup.OAuthClient[]) super.GETS();
        }

        @Override
        public OAuthAppGroup.OAuthClient[] next() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient[])(OAuthAppGroup.OAuthClient[]) super.next();
        }

        @Override
        public OAuthAppGroup.OAuthClient[] previous() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient[])(OAuthAppGroup.OAuthClient[]) super.previous();
        }

        /**
         * The base call's URI is rewrapped as this type and given this URI's auth header, so
         * follow-up calls on the result carry the same credentials.
         */
        public OAuthClientURI POST(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthClientURI(uri).setAuthHeader(getAuthHeader());
        }


        public OAuthClientURI PUT(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthClientURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthClientURI POSTONPUT(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthClientURI(uri).setAuthHeader(getAuthHeader());
        }

        /**
         * Returns the stored record itself rather than a URI to it.
         */
        public OAuthAppGroup.OAuthClient POSTnGET(OAuthAppGroup.OAuthClient m) throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient)super.POSTnGET(m);
        }

        /**
         * Query text is parsed into the typed subclass so that the downcast in getQueryString
         * holds for strings set here.
         */
        @Override
        public OAuthClientURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthClientURIQueryString(this, queryStr));
        }

        /**
         * Goes through the string form, so a query string taken from another URI is rebound to
         * this one instead of keeping its old owner.
         */
        @Override
        public OAuthClientURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        public OAuthClientURI setQueryString(OAuthClientURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Creates an empty query string bound to this URI on first use. Callers can then chain
         * setLimit or setCriteria and finish with build().
         */
        @Override
        public OAuthClientURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new OAuthClientURIQueryString(this));
            }
            return (OAuthClientURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self URL against this URI's REST context and switched remote context. The
         * rewrapping constructor carries over its query string and representation.
         */
        public OAuthClientURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthClientURI(uri);
        }

        /**
         * Keeps a reference to its owning URI so the fluent setters can end in build().
         */
        public class OAuthClientURIQueryString extends QueryString
        {

            OAuthClientURI uri = null;

            public OAuthClientURIQueryString(OAuthClientURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public OAuthClientURIQueryString(OAuthClientURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public OAuthClientURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public OAuthClientURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Installs this query string on its owner and returns the owner, not a copy.
             */
            public OAuthClientURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value)
    {
        return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key, token_value);
    }

    public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
    {
        return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key);
    }

    /**
     * Same shape as OAuthClientURI, three levels deeper: an internal API token under an API key of
     * a client.
     */
    public static class OAuthInternalApiTokenURI extends URI
    {

        /**
         * For group g1, client c1, key k1 and token t1, the segments are OAuthAppGroup, g1,
         * OAuthClient, c1, OAuthApiToken, k1, OAuthInternalApiToken, t1.
         */
        OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthApiToken",api_key, "OAuthInternalApiToken",token_value));
        }

        /**
         * Without a token value, it names every internal token under that API key.
         */
        OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthApiToken",api_key, "OAuthInternalApiToken"));
        }

        /**
         * Line 207 re-parses the source's query string into one owned by this object, as in
         * OAuthClientURI.
         */
        OAuthInternalApiTokenURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthInternalApiTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Throws ClassCastException if the record at this path is not an OAuthInternalApiToken.
         */
        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken GET() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken ) super.GET();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] GETS() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[])(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.GETS();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] next() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[])(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.next();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] previous() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[])(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.previous();
        }

        /**
         * Rewrapped and given this URI's auth header so the returned URI uses the same
         * credentials; PUT and POSTONPUT do the same.
         */
        public OAuthInternalApiTokenURI POST(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }


        public OAuthInternalApiTokenURI PUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthInternalApiTokenURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken POSTnGET(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken)super.POSTnGET(m);
        }

        @Override
        public OAuthInternalApiTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthInternalApiTokenURIQueryString(this, queryStr));
        }

        /**
         * Re-parsed through text so the stored query string is the typed subclass bound to this
         * URI.
         */
        @Override
        public OAuthInternalApiTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        public OAuthInternalApiTokenURI setQueryString(OAuthInternalApiTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily creates an empty query string bound to this URI, which the cast below depends on.
         */
        @Override
        public OAuthInternalApiTokenURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new OAuthInternalApiTokenURIQueryString(this));
            }
            return (OAuthInternalApiTokenURIQueryString)super.getQueryString();
        }

        public OAuthInternalApiTokenURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthInternalApiTokenURI(uri);
        }

        /**
         * Remembers its owning URI so build() can return it.
         */
        public class OAuthInternalApiTokenURIQueryString extends QueryString
        {

            OAuthInternalApiTokenURI uri = null;

            public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public OAuthInternalApiTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public OAuthInternalApiTokenURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public OAuthInternalApiTokenURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid)
    {
        return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token, zid);
    }

    public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token)
    {
        return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token);
    }

    /**
     * Typed URI for OAuthAccessTokenOrgInfo entries, keyed by zid, under an access token of a
     * client.
     */
    public static class OAuthAccessTokenOrgInfoURI extends URI
    {

        /**
         * For group g1, client c1, access token a1 and zid z1, the segments are OAuthAppGroup, g1,
         * OAuthClient, c1, OAuthAccessToken, a1, OAuthAccessTokenOrgInfo, z1.
         */
        OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthAccessToken",access_token, "OAuthAccessTokenOrgInfo",zid));
        }

        /**
         * Without a zid, it names every org info entry under that access token.
         */
        OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token)
        {
            super("accounts", combine('/',"OAuthAppGroup",oauth_app_group_id, "OAuthClient",client_id, "OAuthAccessToken",access_token, "OAuthAccessTokenOrgInfo"));
        }

        /**
         * Line 363 re-parses the source's query string into one owned by this object.
         */
        OAuthAccessTokenOrgInfoURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        @Override
        public OAuthAccessTokenOrgInfoURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * Throws ClassCastException if the record at this path is not an OAuthAccessTokenOrgInfo.
         */
        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo GET() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo ) super.GET();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] GETS() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[])(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.GETS();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] next() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[])(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.next();
        }

        @Override
        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] previous() throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[])(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.previous();
        }

        /**
         * Rewrapped and given this URI's auth header so the returned URI uses the same
         * credentials; PUT and POSTONPUT do the same.
         */
        public OAuthAccessTokenOrgInfoURI POST(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }


        public OAuthAccessTokenOrgInfoURI PUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthAccessTokenOrgInfoURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
        }

        public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo POSTnGET(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws ResourceException
        {
            return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo)super.POSTnGET(m);
        }

        @Override
        public OAuthAccessTokenOrgInfoURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this, queryStr));
        }

        /**
         * Re-parsed through text so the stored query string is the typed subclass bound to this
         * URI.
         */
        @Override
        public OAuthAccessTokenOrgInfoURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        public OAuthAccessTokenOrgInfoURI setQueryString(OAuthAccessTokenOrgInfoURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        /**
         * Lazily creates an empty query string bound to this URI, which the cast below depends on.
         */
        @Override
        public OAuthAccessTokenOrgInfoURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this));
            }
            return (OAuthAccessTokenOrgInfoURIQueryString)super.getQueryString();
        }

        public OAuthAccessTokenOrgInfoURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthAccessTokenOrgInfoURI(uri);
        }

        /**
         * Remembers its owning URI so build() can return it.
         */
        public class OAuthAccessTokenOrgInfoURIQueryString extends QueryString
        {

            OAuthAccessTokenOrgInfoURI uri = null;

            public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri)
            {
                super(uri);
                this.uri = uri;
            }

            public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri, String queryStr)
            {
                super(uri, queryStr);
                this.uri = uri;
            }

            @Override
            public OAuthAccessTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex, noOfResults);
                return this;
            }

            @Override
            public OAuthAccessTokenOrgInfoURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public OAuthAccessTokenOrgInfoURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

}
