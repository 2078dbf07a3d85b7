package com.zoho.accounts;

import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.URI;

/**
 * Nested URI builder classes for several account resources, with their factory methods
 * and typed query strings.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
    /**
     * Typed URI for UserTPSecretGroup under an account user. Each request method casts the base
     * result to the matching AccountsProto type.
     */
    public static class UserTPSecretGroupURI extends URI
    {
        UserTPSecretGroupURI(Object zaid,Object zuid,Object group_id)
        {
            // Path segments go in a fixed order: account, user, the UserTPSecretGroup name, then
            // the group id. The two-argument constructor below drops only the group id.
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup",group_id}));
        }
        UserTPSecretGroupURI(Object zaid,Object zuid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserTPSecretGroup"}));
        }
        UserTPSecretGroupURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            // The cast selects the QueryString overload, so the other URI's query string is
            // rebuilt from its text as this class's type. The auth header of the given URI is not
            // carried over by this constructor.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserTPSecretGroupURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserTPSecretGroup GET() throws com.zoho.resource.ResourceException
        {
            // Throws ClassCastException if the response is not a UserTPSecretGroup message.
            return (AccountsProto.Account.User.UserTPSecretGroup)super.GET();
        }
        public AccountsProto.Account.User.UserTPSecretGroup[] GETS() throws com.zoho.resource.ResourceException
        {
            // Java checks array casts against the runtime component type. This throws
            // ClassCastException unless the base returns an array created as UserTPSecretGroup[],
            // not just an Object[] that holds such elements.
            return (AccountsProto.Account.User.UserTPSecretGroup[])(AccountsProto.Account.User.UserTPSecretGroup[])super.GETS();
        }
        public AccountsProto.Account.User.UserTPSecretGroup[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserTPSecretGroup[])(AccountsProto.Account.User.UserTPSecretGroup[])super.next();
        }
        public AccountsProto.Account.User.UserTPSecretGroup[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserTPSecretGroup[])(AccountsProto.Account.User.UserTPSecretGroup[])super.previous();
        }
        public UserTPSecretGroupURI POST(AccountsProto.Account.User.UserTPSecretGroup m) throws com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            // The base POST returns an untyped URI. It is wrapped again as this type and given
            // this URI's auth header, because the copy constructor does not take one.
            return (new UserTPSecretGroupURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public UserTPSecretGroupURI PUT(AccountsProto.Account.User.UserTPSecretGroup m) throws com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new UserTPSecretGroupURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public UserTPSecretGroupURI POSTONPUT(AccountsProto.Account.User.UserTPSecretGroup m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new UserTPSecretGroupURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        /**
         * Unlike POST, this returns the message itself rather than a URI, so there is no auth
         * header to copy.
         */
        public AccountsProto.Account.User.UserTPSecretGroup POSTnGET(AccountsProto.Account.User.UserTPSecretGroup m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.User.UserTPSecretGroup m1 = (AccountsProto.Account.User.UserTPSecretGroup)super.POSTnGET(m);
            return m1;
        }

        public UserTPSecretGroupURI setQueryString(String queryStr)
        {
            return setQueryString(new UserTPSecretGroupURIQueryString(this,queryStr));
        }
        /**
         * A query string of any other class is turned into text and parsed again, so only its
         * string form survives. This keeps every stored query string of the nested type that
         * getQueryString casts to.
         */
        public UserTPSecretGroupURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        /**
         * This overload must stay the most specific match for the typed query string. Without it,
         * the call in setQueryString(String) would resolve to the QueryString overload, which
         * turns it back into a String and recurses until the stack overflows.
         */
        public UserTPSecretGroupURI setQueryString(UserTPSecretGroupURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public UserTPSecretGroupURIQueryString getQueryString()
        {
            // Creates an empty typed query string on first access so the cast below has something
            // to cast. Within this class the base setter only ever receives the nested type.
            if(!hasQueryString()) { setQueryString(new UserTPSecretGroupURIQueryString(this)); }
            return(UserTPSecretGroupURIQueryString)super.getQueryString();
        }
        /**
         * Resolves selfUrl using this URI's REST and switched remote contexts, then wraps the
         * result as this type. This method sets no auth header on the result.
         */
        public UserTPSecretGroupURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(UserTPSecretGroupURI)(new UserTPSecretGroupURI((URI)uri));
        }

        public class UserTPSecretGroupURIQueryString extends QueryString
        {
            /**
             * build() sets the query string on this URI, not on the enclosing instance. The two
             * are the same when the query string is created through the enclosing URI's own
             * methods.
             */
            UserTPSecretGroupURI uri=null;
            public UserTPSecretGroupURIQueryString(UserTPSecretGroupURI uri)
            {
                super(uri); this.uri=uri;
            }
            public UserTPSecretGroupURIQueryString(UserTPSecretGroupURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            /**
             * Returns this so the setters chain into build(), e.g.
             * uri.getQueryString().setLimit(0, 10).setCriteria(c).build().
             */
            public UserTPSecretGroupURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public UserTPSecretGroupURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            /**
             * Passes this object as the typed query string, so the direct overload is used and
             * nothing is parsed again.
             */
            public UserTPSecretGroupURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * Takes zid as the last path segment. The two-argument overload below leaves it out.
     */
    public static ManagedDeviceUsersURI getManagedDeviceUsersURI(Object zaid,Object api_token,Object zid)
    {
        return new ManagedDeviceUsersURI(zaid,api_token,zid);
    }
    public static ManagedDeviceUsersURI getManagedDeviceUsersURI(Object zaid,Object api_token)
    {
        return new ManagedDeviceUsersURI(zaid,api_token);
    }
    /**
     * Same pattern for ManagedDeviceUsers, with api_token as a path segment under ManagedDevice
     * and zid as the optional last segment.
     */
    public static class ManagedDeviceUsersURI extends URI
    {
        ManagedDeviceUsersURI(Object zaid,Object api_token,Object zid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"ManagedDevice",api_token,"ManagedDeviceUsers",
            zid}));
        }
        ManagedDeviceUsersURI(Object zaid,Object api_token)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"ManagedDevice",api_token,"ManagedDeviceUsers"}
            ));
        }
        ManagedDeviceUsersURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public ManagedDeviceUsersURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers GET() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers)super.GET();
        }
        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] GETS() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[])(AccountsProto.Account
            .ManagedDevice.ManagedDeviceUsers[])super.GETS();
        }
        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[])(AccountsProto.Account
            .ManagedDevice.ManagedDeviceUsers[])super.next();
        }
        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers[])(AccountsProto.Account
            .ManagedDevice.ManagedDeviceUsers[])super.previous();
        }
        public ManagedDeviceUsersURI POST(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            return (new ManagedDeviceUsersURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public ManagedDeviceUsersURI PUT(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new ManagedDeviceUsersURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public ManagedDeviceUsersURI POSTONPUT(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new ManagedDeviceUsersURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.ManagedDevice.ManagedDeviceUsers POSTnGET(AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.ManagedDevice.ManagedDeviceUsers m1 = (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers)super.POSTnGET(m);
            return m1;
        }

        public ManagedDeviceUsersURI setQueryString(String queryStr)
        {
            return setQueryString(new ManagedDeviceUsersURIQueryString(this,queryStr));
        }
        /**
         * Same text round trip as in UserTPSecretGroupURI: only the string form of a foreign query
         * string is kept.
         */
        public ManagedDeviceUsersURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public ManagedDeviceUsersURI setQueryString(ManagedDeviceUsersURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public ManagedDeviceUsersURIQueryString getQueryString()
        {
            if(!hasQueryString()) { setQueryString(new ManagedDeviceUsersURIQueryString(this)); }
            return(ManagedDeviceUsersURIQueryString)super.getQueryString();
        }
        public ManagedDeviceUsersURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(ManagedDeviceUsersURI)(new ManagedDeviceUsersURI((URI)uri));
        }

        public class ManagedDeviceUsersURIQueryString extends QueryString
        {
            ManagedDeviceUsersURI uri=null;
            public ManagedDeviceUsersURIQueryString(ManagedDeviceUsersURI uri)
            {
                super(uri); this.uri=uri;
            }
            public ManagedDeviceUsersURIQueryString(ManagedDeviceUsersURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            public ManagedDeviceUsersURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public ManagedDeviceUsersURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            public ManagedDeviceUsersURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    public static UserGDPRDetailsURI getUserGDPRDetailsURI(Object zaid,Object zuid)
    {
        return new UserGDPRDetailsURI(zaid,zuid);
    }
    /**
     * Private. Passes its ignored int on to the constructor that sets no resource name.
     */
    private static UserGDPRDetailsURI getUserGDPRDetailsURI(int dummy)
    {
        return new UserGDPRDetailsURI(dummy);
    }
    /**
     * UserGDPRDetails has only an account-and-user path. No constructor takes a further id
     * segment.
     */
    public static class UserGDPRDetailsURI extends URI
    {
        UserGDPRDetailsURI(Object zaid,Object zuid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserGDPRDetails"}));
        }
        /**
         * The int value is ignored. It only selects this overload, which passes a null resource
         * name.
         */
        private UserGDPRDetailsURI(int dummy)
        {
            super("accounts",null);
        }
        UserGDPRDetailsURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserGDPRDetailsURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserGDPRDetails GET() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails)super.GET();
        }
        public AccountsProto.Account.User.UserGDPRDetails[] GETS() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User
            .UserGDPRDetails[])super.GETS();
        }
        public AccountsProto.Account.User.UserGDPRDetails[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User
            .UserGDPRDetails[])super.next();
        }
        public AccountsProto.Account.User.UserGDPRDetails[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserGDPRDetails[])(AccountsProto.Account.User
            .UserGDPRDetails[])super.previous();
        }
        public UserGDPRDetailsURI POST(AccountsProto.Account.User.UserGDPRDetails m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            return (new UserGDPRDetailsURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public UserGDPRDetailsURI PUT(AccountsProto.Account.User.UserGDPRDetails m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new UserGDPRDetailsURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public UserGDPRDetailsURI POSTONPUT(AccountsProto.Account.User.UserGDPRDetails m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new UserGDPRDetailsURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserGDPRDetails POSTnGET(AccountsProto.Account.User.UserGDPRDetails m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.User.UserGDPRDetails m1 = (AccountsProto.Account.User.UserGDPRDetails)super.POSTnGET(m);
            return m1;
        }

        public UserGDPRDetailsURI setQueryString(String queryStr)
        {
            return setQueryString(new UserGDPRDetailsURIQueryString(this,queryStr));
        }
        public UserGDPRDetailsURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public UserGDPRDetailsURI setQueryString(UserGDPRDetailsURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public UserGDPRDetailsURIQueryString getQueryString()
        {
            if(!hasQueryString()) { setQueryString(new UserGDPRDetailsURIQueryString(this)); }
            return(UserGDPRDetailsURIQueryString)super.getQueryString();
        }
        public UserGDPRDetailsURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(UserGDPRDetailsURI)(new UserGDPRDetailsURI((URI)uri));
        }

        public class UserGDPRDetailsURIQueryString extends QueryString
        {
            UserGDPRDetailsURI uri=null;
            public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri)
            {
                super(uri); this.uri=uri;
            }
            public UserGDPRDetailsURIQueryString(UserGDPRDetailsURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            public UserGDPRDetailsURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public UserGDPRDetailsURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            public UserGDPRDetailsURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    public static UserThirdPartySecretKeysURI getUserThirdPartySecretKeysURI(Object zaid,Object zuid,Object
     app_secret)
    {
        return new UserThirdPartySecretKeysURI(zaid,zuid,app_secret);
    }
    public static UserThirdPartySecretKeysURI getUserThirdPartySecretKeysURI(Object zaid,Object zuid)
    {
        return new UserThirdPartySecretKeysURI(zaid,zuid);
    }
    /**
     * Same pattern as UserTPSecretGroupURI, with app_secret as the optional last path segment.
     */
    public static class UserThirdPartySecretKeysURI extends URI
    {
        UserThirdPartySecretKeysURI(Object zaid,Object zuid,Object app_secret)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserThirdPartySecretKeys",
            app_secret}));
        }
        UserThirdPartySecretKeysURI(Object zaid,Object zuid)
        {
            super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserThirdPartySecretKeys"}));
        }
        /**
         * Copies only the resource name, query string and representation. Callers such as POST add
         * the auth header afterwards.
         */
        UserThirdPartySecretKeysURI(URI uri)
        {
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        public UserThirdPartySecretKeysURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }

        public AccountsProto.Account.User.UserThirdPartySecretKeys GET() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys)super.GET();
        }
        public AccountsProto.Account.User.UserThirdPartySecretKeys[] GETS() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys[])(AccountsProto.Account
            .User.UserThirdPartySecretKeys[])super.GETS();
        }
        public AccountsProto.Account.User.UserThirdPartySecretKeys[] next() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys[])(AccountsProto.Account
            .User.UserThirdPartySecretKeys[])super.next();
        }
        public AccountsProto.Account.User.UserThirdPartySecretKeys[] previous() throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.User.UserThirdPartySecretKeys[])(AccountsProto.Account
            .User.UserThirdPartySecretKeys[])super.previous();
        }
        public UserThirdPartySecretKeysURI POST(AccountsProto.Account.User.UserThirdPartySecretKeys m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POST(m);
            return (new UserThirdPartySecretKeysURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public UserThirdPartySecretKeysURI PUT(AccountsProto.Account.User.UserThirdPartySecretKeys m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.PUT(m);
            return (new UserThirdPartySecretKeysURI((URI)uri)).setAuthHeader(getAuthHeader());
        }
        public UserThirdPartySecretKeysURI POSTONPUT(AccountsProto.Account.User.UserThirdPartySecretKeys m) throws
        com.zoho.resource.ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return (new UserThirdPartySecretKeysURI((URI)uri)).setAuthHeader(getAuthHeader());
        }

        public AccountsProto.Account.User.UserThirdPartySecretKeys POSTnGET(AccountsProto.Account.User.UserThirdPartySecretKeys m)
         throws
        com.zoho.resource.ResourceException
        {
            AccountsProto.Account.User.UserThirdPartySecretKeys m1 = (AccountsProto.Account.User.UserThirdPartySecretKeys)super.POSTnGET(m);
            return m1;
        }

        public UserThirdPartySecretKeysURI setQueryString(String queryStr)
        {
            return setQueryString(new UserThirdPartySecretKeysURIQueryString(this,queryStr));
        }
        public UserThirdPartySecretKeysURI setQueryString(QueryString qs)
        {
            return setQueryString(qs.toString());
        }
        public UserThirdPartySecretKeysURI setQueryString(UserThirdPartySecretKeysURIQueryString qs)
        {
            super.setQueryString(qs);
            return this;
        }
        public UserThirdPartySecretKeysURIQueryString getQueryString()
        {
            if(!hasQueryString()) { setQueryString(new UserThirdPartySecretKeysURIQueryString(this)); }
            return(UserThirdPartySecretKeysURIQueryString)super.getQueryString();
        }
        public UserThirdPartySecretKeysURI getInstance(String selfUrl)
        {
            URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
            return(UserThirdPartySecretKeysURI)(new UserThirdPartySecretKeysURI((URI)uri));
        }

        public class UserThirdPartySecretKeysURIQueryString extends QueryString
        {
            UserThirdPartySecretKeysURI uri=null;
            public UserThirdPartySecretKeysURIQueryString(UserThirdPartySecretKeysURI uri)
            {
                super(uri); this.uri=uri;
            }
            public UserThirdPartySecretKeysURIQueryString(UserThirdPartySecretKeysURI uri,String queryStr)
            {
                super(uri,queryStr); this.uri=uri;
            }
            public UserThirdPartySecretKeysURIQueryString setLimit(int startIndex,int noOfResults)
            {
                super.setLimit(startIndex,noOfResults); return this;
            }
            public UserThirdPartySecretKeysURIQueryString setCriteria(Criteria criteria)
            {
                super.setCriteria(criteria); return this;
            }
            public UserThirdPartySecretKeysURI build()
            {
                return uri.setQueryString(this);
            }
        }
    }

    /**
     * The three-argument overload below leaves out secret_key.
     */
    public static AcpSecretURI getAcpSecretURI(Object zaid,Object zaaid,Object acp_id,Object secret_key)
    {
        return new AcpSecretURI(zaid,zaaid,acp_id,secret_key);
    }
    public static AcpSecretURI getAcpSecretURI(Object zaid,Object zaaid,Object acp_id)
    {
        return new AcpSecretURI(zaid,zaaid,acp_id);
    }
}
