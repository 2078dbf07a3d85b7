package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for the accounts OAuth resources. Each nested URI class narrows the generic
 * URI calls to the matching OAuthResourceProto message type and keeps its own query-string
 * subclass, so calls chain without casts at the call site.
 */
public class OAuthResource extends Accounts
{
    public static class OAuthAppGroupURI extends URI
    {
        /**
         * The segments alternate collection name and id; with an id the path names one group,
         * while the no-argument form ends at the collection name.
         */
        OAuthAppGroupURI(Object oauth_app_group_id)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id})) ;
        }

        OAuthAppGroupURI()
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup"})) ;
        }

        OAuthAppGroupURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            // The cast selects the QueryString overload, which re-parses the string form into this
            // class's typed query string.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public OAuthAppGroupURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        /**
         * The casts in GET, GETS, next and previous rely on the superclass returning the proto
         * type that matches this path; any other type fails with ClassCastException.
         */
        @Override
        public OAuthResourceProto.OAuthAppGroup GET()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup)super.GET();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup[] GETS()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup[])super.GETS();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup[] next()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup[])super.next();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup[] previous()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup[])super.previous();
        }

        public OAuthAppGroupURI POST(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            URI uri = super.POST(m);
            // The copy constructor carries over resource name, query string and representation but
            // not the auth header, so it is copied here to let calls on the returned URI reuse the
            // same credentials.
            return new OAuthAppGroupURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthAppGroupURI PUT(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthAppGroupURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthAppGroupURI POSTONPUT(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthAppGroupURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Unlike POST, this returns the entity itself rather than a URI, so no auth header needs
         * carrying over.
         */
        public OAuthResourceProto.OAuthAppGroup POSTnGET(OAuthResourceProto.OAuthAppGroup m)throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup)super.POSTnGET(m);
        }

        public OAuthAppGroupURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthAppGroupURIQueryString(this,queryStr));
        }

        public OAuthAppGroupURI setQueryString(QueryString qs)
        {
            // Re-parsing through the string form turns any QueryString into this URI's own
            // subclass, so the cast in getQueryString holds whichever overload was used.
            return setQueryString(qs.toString());
        }

        public OAuthAppGroupURI setQueryString(OAuthAppGroupURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public OAuthAppGroupURIQueryString getQueryString()
        {
            // Created on first access so callers can chain setLimit or setCriteria without a null
            // check; the cast below relies on every setter storing the typed subclass.
            if(!hasQueryString()) {
                setQueryString(new OAuthAppGroupURIQueryString(this));
            }
            return (OAuthAppGroupURIQueryString) super.getQueryString();
        }

        public OAuthAppGroupURI getInstance(String selfUrl)
        {
            // The result comes from the copy constructor alone, so no auth header is copied onto
            // it, unlike the URIs returned by POST, PUT and POSTONPUT.
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthAppGroupURI(uri);
        }

        public class OAuthAppGroupURIQueryString extends QueryString
        {
            /**
             * Kept apart from the enclosing instance because the constructors accept any
             * OAuthAppGroupURI; build attaches to this one, not to the enclosing URI.
             */
            OAuthAppGroupURI uri = null;

            public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri)
            {
                super(uri);
                this.uri=uri;
            }

            public OAuthAppGroupURIQueryString(OAuthAppGroupURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri=uri;
            }

            /**
             * Returns this typed query string so setCriteria and build can follow in the same
             * chain.
             */
            public OAuthAppGroupURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }

            public OAuthAppGroupURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            /**
             * Stores this query string on the held URI and returns that URI, so a chain of
             * setLimit or setCriteria can end in a request call.
             */
            public OAuthAppGroupURI build()
            {
                return this.uri.setQueryString(this);
            }
        }
    }

    /**
     * Constructors are package-private, so code outside this package gets grant-token URIs through
     * these factories. With grant_token the path names one token; without it the path ends at the
     * OAuthGrantToken collection.
     */
    public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id,Object client_id,Object grant_token)
    {
        return new OAuthGrantTokenURI(oauth_app_group_id,client_id,grant_token);
    }

    public static OAuthGrantTokenURI getOAuthGrantTokenURI(Object oauth_app_group_id,Object client_id)
    {
        return new OAuthGrantTokenURI(oauth_app_group_id,client_id);
    }

    public static class OAuthGrantTokenURI extends URI
    {
        OAuthGrantTokenURI(Object oauth_app_group_id,Object client_id,Object grant_token)
        {
            // Segments alternate collection name and id down the hierarchy, for example
            // {"OAuthAppGroup", g, "OAuthClient", c, "OAuthGrantToken", t}; every parent id is
            // part of the path.
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken",grant_token})) ;
        }

        OAuthGrantTokenURI(Object oauth_app_group_id,Object client_id)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken"})) ;
        }

        OAuthGrantTokenURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public OAuthGrantTokenURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken GET()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.GET();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] GETS()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.GETS();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] next()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.next();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[] previous()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken[])super.previous();
        }

        public OAuthGrantTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            URI uri = super.POST(m);
            // The auth header is copied because the copy constructor does not carry it over.
            return new OAuthGrantTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthGrantTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthGrantTokenURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken m)throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken)super.POSTnGET(m);
        }

        public OAuthGrantTokenURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthGrantTokenURIQueryString(this,queryStr));
        }

        public OAuthGrantTokenURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        public OAuthGrantTokenURI setQueryString(OAuthGrantTokenURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public OAuthGrantTokenURIQueryString getQueryString()
        {
            // Same lazy creation as in OAuthAppGroupURI; the cast below depends on it.
            if(!hasQueryString()) {
                setQueryString(new OAuthGrantTokenURIQueryString(this));
            }
            return (OAuthGrantTokenURIQueryString) super.getQueryString();
        }

        public OAuthGrantTokenURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthGrantTokenURI(uri);
        }

        public class OAuthGrantTokenURIQueryString extends QueryString
        {
            OAuthGrantTokenURI uri = null;

            public OAuthGrantTokenURIQueryString(OAuthGrantTokenURI uri)
            {
                super(uri);
                this.uri=uri;
            }

            public OAuthGrantTokenURIQueryString(OAuthGrantTokenURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri=uri;
            }

            public OAuthGrantTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }

            public OAuthGrantTokenURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public OAuthGrantTokenURI build()
            {
                return this.uri.setQueryString(this);
            }
        }
    }

    /**
     * The same pattern one level deeper. Pass scope_id to name one scope entry, or omit it to end
     * the path at the OAuthGrantTokenScopes collection of that token.
     */
    public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token,Object scope_id)
    {
        return new OAuthGrantTokenScopesURI(oauth_app_group_id,client_id,grant_token,scope_id);
    }

    public static OAuthGrantTokenScopesURI getOAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token)
    {
        return new OAuthGrantTokenScopesURI(oauth_app_group_id,client_id,grant_token);
    }

    public static class OAuthGrantTokenScopesURI extends URI
    {
        OAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token,Object scope_id)
        {
            // All three parent ids plus scope_id are needed; the segment list is {"OAuthAppGroup",
            // g, "OAuthClient", c, "OAuthGrantToken", t, "OAuthGrantTokenScopes", s}.
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken",grant_token,"OAuthGrantTokenScopes",scope_id})) ;
        }

        OAuthGrantTokenScopesURI(Object oauth_app_group_id,Object client_id,Object grant_token)
        {
            super("accounts", combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthGrantToken",grant_token,"OAuthGrantTokenScopes"})) ;
        }

        OAuthGrantTokenScopesURI(URI uri)
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        public OAuthGrantTokenScopesURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes GET()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.GET();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] GETS()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.GETS();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] next()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.next();
        }

        @Override
        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[] previous()throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes[])super.previous();
        }

        public OAuthGrantTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            URI uri = super.POST(m);
            // The auth header is copied because the copy constructor does not carry it over.
            return new OAuthGrantTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            URI uri = super.PUT(m);
            return new OAuthGrantTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthGrantTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new OAuthGrantTokenScopesURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes m)throws ResourceException
        {
            return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes)super.POSTnGET(m);
        }

        public OAuthGrantTokenScopesURI setQueryString(String queryStr)
        {
            return setQueryString(new OAuthGrantTokenScopesURIQueryString(this,queryStr));
        }

        public OAuthGrantTokenScopesURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }

        public OAuthGrantTokenScopesURI setQueryString(OAuthGrantTokenScopesURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }

        public OAuthGrantTokenScopesURIQueryString getQueryString()
        {
            if(!hasQueryString()) {
                setQueryString(new OAuthGrantTokenScopesURIQueryString(this));
            }
            return (OAuthGrantTokenScopesURIQueryString) super.getQueryString();
        }

        public OAuthGrantTokenScopesURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
            return new OAuthGrantTokenScopesURI(uri);
        }

        public class OAuthGrantTokenScopesURIQueryString extends QueryString
        {
            OAuthGrantTokenScopesURI uri = null;

            public OAuthGrantTokenScopesURIQueryString(OAuthGrantTokenScopesURI uri)
            {
                super(uri);
                this.uri=uri;
            }

            public OAuthGrantTokenScopesURIQueryString(OAuthGrantTokenScopesURI uri,String queryStr)
            {
                super(uri,queryStr);
                this.uri=uri;
            }

            public OAuthGrantTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit(startIndex,noOfResults);
                return this;
            }

            public OAuthGrantTokenScopesURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria);
                return this;
            }

            public OAuthGrantTokenScopesURI build()
            {
                return this.uri.setQueryString(this);
            }
        }
    }

    /**
     * These overloads mirror the grant-token factories, taking the access token id as an optional
     * last argument.
     */
    public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id,Object client_id,Object access_token)
    {
        return new OAuthAccessTokenURI(oauth_app_group_id,client_id,access_token);
    }

    public static OAuthAccessTokenURI getOAuthAccessTokenURI(Object oauth_app_group_id,Object client_id)
    {
        return new OAuthAccessTokenURI(oauth_app_group_id,client_id);
    }

}
