package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Groups one URI class per accounts module; each class fixes the path shape of its module and
 * narrows the inherited request methods to that module's message type, so callers get typed
 * results without casting.
 */
public class Accounts extends com.zoho.accounts.base.Accounts{
    
    /************** SUB MODULES **************/

    /**
     * URI of the PasswordPolicy module of an auth domain.
     */
    public static class PasswordPolicyURI extends URI{
        /**
         * Path segments go in this fixed order, type name before each id; for zaid 1001 and
         * domain_name "example.com" the resource name is
         * Account/1001/AuthDomain/example.com/PasswordPolicy. Swapping the two arguments gives a
         * different path, not an error.
         */
        PasswordPolicyURI(Object zaid,Object domain_name){
            super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"PasswordPolicy"}));
        }
    
        private PasswordPolicyURI(int i){
            super("accounts",null);
        }
        
        /* returns an URI instance with new unique rep */
        PasswordPolicyURI(URI uri){
            // Rebuilds a typed URI from the base URI that a request returned, keeping its resource
            // name, query string and representation. The auth header is not copied here, so
            // callers of this constructor set it themselves.
            super("accounts",uri.getUniqueResourceName());
            // The argument's static type is QueryString, so this picks the QueryString overload
            // below, which copies the query as text into a new builder bound to this URI. Sharing
            // the source builder instead would leave its build() pointing at the source URI.
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public PasswordPolicyURI setAuthHeader(AuthHeader authHeader){
            // Returns this so the header can be set inside a call chain; POST, PUT and POSTONPUT
            // pass this header on to the URI they return.
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy GET() throws ResourceException{
            // The cast throws ClassCastException if the base call yields anything other than a
            // PasswordPolicy message.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] GETS() throws ResourceException{
            // An array cast only succeeds when the runtime array type is PasswordPolicy[]; an
            // Object[] holding PasswordPolicy items would still throw ClassCastException.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])(AccountsProto.Account.AuthDomain.PasswordPolicy[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] next() throws ResourceException{
            // Moves to the following page of the query set by setLimit; the same array cast rule
            // as GETS applies.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])(AccountsProto.Account.AuthDomain.PasswordPolicy[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.PasswordPolicy[] previous() throws ResourceException{
            // Moves to the earlier page of the query set by setLimit; the same array cast rule as
            // GETS applies.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy[])(AccountsProto.Account.AuthDomain.PasswordPolicy[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public PasswordPolicyURI POST(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // The base call returns a plain URI for the created row.
            URI uri = super.POST(m);
            // Wrapping restores the typed methods, and the header is copied because the copy
            // constructor leaves it unset; without it, follow-up calls on the result would not
            // carry this URI's credentials.
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public PasswordPolicyURI PUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // Same wrapping as POST: the updated row's URI is made typed again and given this
            // URI's auth header.
            URI uri = super.PUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public PasswordPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // Same wrapping as POST, whether the row ended up inserted or updated.
            URI uri = super.POSTONPUT(m);
            return new PasswordPolicyURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return PasswordPolicy
         * @throws ResourceException
         */
        public AccountsProto.Account.AuthDomain.PasswordPolicy POSTnGET(AccountsProto.Account.AuthDomain.PasswordPolicy m) throws ResourceException{
            // Returns the stored row rather than its URI; the cast fails the same way as GET on a
            // response of another type.
            return (AccountsProto.Account.AuthDomain.PasswordPolicy)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public PasswordPolicyURI setQueryString(String queryStr){
            // Always creates a new builder bound to this URI, replacing any builder handed out
            // earlier by getQueryString. An old builder still works: its build() puts it back as
            // the query string.
            return setQueryString(new PasswordPolicyURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public PasswordPolicyURI setQueryString(com.zoho.resource.QueryString qs){
            // Any QueryString, including one built for another URI, is turned into text and parsed
            // again, so the stored builder is always this class's own type and belongs to this
            // URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs PasswordPolicyURIQueryString
         */        
        public PasswordPolicyURI setQueryString(PasswordPolicyURIQueryString qs){
            // Stores the given builder itself, not a copy, so later setLimit or setCriteria calls
            // on it change this URI's query too.
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public PasswordPolicyURIQueryString getQueryString(){
            // Creates an empty builder on first use so callers can chain
            // getQueryString().setLimit(...).build() without a null check.
            if(!hasQueryString()){
                setQueryString(new PasswordPolicyURIQueryString(this));
            }
            // Safe only because every setQueryString overload in this class ends up storing a
            // PasswordPolicyURIQueryString.
            return (PasswordPolicyURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public PasswordPolicyURI getInstance(String selfUrl){
            // The returned URI has no auth header from this one; set it before sending requests.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new PasswordPolicyURI(uri);
        }
        
        /**
         * Query String Builder for PasswordPolicyURI.
         */
        public class PasswordPolicyURIQueryString extends QueryString{
            /**
             * The URI that build() writes back to; set once by the constructors.
             */
            PasswordPolicyURI uri = null;

            /**
             * constructor for PasswordPolicyURIQueryString with PasswordPolicyURI Instance
             *
             * @param uri PasswordPolicyURI
             */
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri){
                // Binds the new empty builder to uri so build() returns that same instance.
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for PasswordPolicyURIQueryString with PasswordPolicyURI Instance and string query
             *
             * @param uri PasswordPolicyURI
             * @param queryStr String
             */            
            public PasswordPolicyURIQueryString(PasswordPolicyURI uri,String queryStr){
                // Parses queryStr into this builder and binds it to uri.
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return PasswordPolicyURIQueryString
             */            
            @Override
            public PasswordPolicyURIQueryString setLimit(int startIndex, int noOfResults){
                // The values go to the base builder as given, with no range checks here; this only
                // narrows the return type so the chain stays typed.
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return PasswordPolicyURIQueryString
             */            
            @Override
            public PasswordPolicyURIQueryString setCriteria(Criteria criteria){
                // Passes criteria through unchanged and returns this so it can be chained with
                // setLimit.
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return PasswordPolicyURI URI
            */
            @Override
            public PasswordPolicyURI build(){
                // Changes the bound URI in place and returns it, not a copy; two builders made for
                // one URI overwrite each other's query.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    /**
     * Addresses one CPortalAdmin row; each call makes a new URI with no auth header.
     */
    public static CPortalAdminURI getCPortalAdminURI(Object zaid,Object zuid)
    {
        return new CPortalAdminURI(zaid,zuid);
    }
    /**
     * get URI instance of CPortalAdmin module.
     *
     * @param zaid The path parameters which uniquely identifies a row in CPortalAdmin module.
     * @return CPortalAdminURI
     */
    public static CPortalAdminURI getCPortalAdminURI(Object zaid)
    {
        // Addresses the whole CPortalAdmin collection of the account, for GETS and for POST of a
        // new row.
        return new CPortalAdminURI(zaid);
    }
    
    /**
     * URI of the CPortalAdmin module.
     * A REST GET request on this Module returns list of CPortalAdmin(s).
     */
    public static class CPortalAdminURI extends URI{
        CPortalAdminURI(Object zaid,Object zuid){
            // For zaid 1001 and zuid 2002 the resource name is Account/1001/CPortalAdmin/2002.
            super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin",zuid}));
        }
        
        CPortalAdminURI(Object zaid){
            // Without zuid the path stops at the collection, Account/1001/CPortalAdmin for zaid
            // 1001.
            super("accounts",combine('/',new Object[]{"Account",zaid,"CPortalAdmin"}));
        }
   
        /* returns an URI instance with new unique rep */
        CPortalAdminURI(URI uri){
            // Same copy rules as the PasswordPolicy copy constructor: the auth header is left
            // unset and the query string is copied as text into a builder bound to this URI.
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public CPortalAdminURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.CPortalAdmin GET() throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.CPortalAdmin[] GETS() throws ResourceException{
            // Throws ClassCastException unless the runtime array type is CPortalAdmin[].
            return (AccountsProto.Account.CPortalAdmin[])(AccountsProto.Account.CPortalAdmin[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.CPortalAdmin[] next() throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin[])(AccountsProto.Account.CPortalAdmin[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.CPortalAdmin[] previous() throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin[])(AccountsProto.Account.CPortalAdmin[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public CPortalAdminURI POST(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            URI uri = super.POST(m);
            // The returned URI names the created row and gets this URI's auth header, which the
            // copy constructor does not carry over.
            return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public CPortalAdminURI PUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            URI uri = super.PUT(m);
            // Same wrapping and header copy as POST.
            return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public CPortalAdminURI POSTONPUT(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            URI uri = super.POSTONPUT(m);
            // Same wrapping and header copy as POST.
            return new CPortalAdminURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return CPortalAdmin
         * @throws ResourceException
         */
        public AccountsProto.Account.CPortalAdmin POSTnGET(AccountsProto.Account.CPortalAdmin m) throws ResourceException{
            return (AccountsProto.Account.CPortalAdmin)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public CPortalAdminURI setQueryString(String queryStr){
            return setQueryString(new CPortalAdminURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public CPortalAdminURI setQueryString(com.zoho.resource.QueryString qs){
            // Goes through text so the stored builder is always a CPortalAdminURIQueryString bound
            // to this URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs CPortalAdminURIQueryString
         */        
        public CPortalAdminURI setQueryString(CPortalAdminURIQueryString qs){
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public CPortalAdminURIQueryString getQueryString(){
            // Builds an empty builder on first use; the cast below holds because every setter here
            // stores this builder type.
            if(!hasQueryString()){
                setQueryString(new CPortalAdminURIQueryString(this));
            }
            return (CPortalAdminURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public CPortalAdminURI getInstance(String selfUrl){
            // The new URI is built from selfUrl alone; no auth header, so set it before use.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new CPortalAdminURI(uri);
        }
        
        /**
         * Query String Builder for CPortalAdminURI.
         */
        public class CPortalAdminURIQueryString extends QueryString{
            CPortalAdminURI uri = null;

            /**
             * constructor for CPortalAdminURIQueryString with CPortalAdminURI Instance
             *
             * @param uri CPortalAdminURI
             */
            public CPortalAdminURIQueryString(CPortalAdminURI uri){
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for CPortalAdminURIQueryString with CPortalAdminURI Instance and string query
             *
             * @param uri CPortalAdminURI
             * @param queryStr String
             */            
            public CPortalAdminURIQueryString(CPortalAdminURI uri,String queryStr){
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return CPortalAdminURIQueryString
             */            
            @Override
            public CPortalAdminURIQueryString setLimit(int startIndex, int noOfResults){
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return CPortalAdminURIQueryString
             */            
            @Override
            public CPortalAdminURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return CPortalAdminURI URI
            */
            @Override
            public CPortalAdminURI build(){
                // Writes this builder into the bound URI and returns that same URI.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    public static AuthDomainSignupURI getAuthDomainSignupURI(Object zaid,Object domain_name)
    {
        // Addresses the signup module of one auth domain; each call makes a new URI with no auth
        // header.
        return new AuthDomainSignupURI(zaid,domain_name);
    }
    
    private static AuthDomainSignupURI getAuthDomainSignupURI(int i)
    {
        return new AuthDomainSignupURI(i);
    }
    
    /**
     * URI of the AuthDomainSignup module of an auth domain.
     */
    public static class AuthDomainSignupURI extends URI{
        AuthDomainSignupURI(Object zaid,Object domain_name){
            // For zaid 1001 and domain_name "example.com" the resource name is
            // Account/1001/AuthDomain/example.com/AuthDomainSignup.
            super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthDomainSignup"}));
        }
    
        private AuthDomainSignupURI(int i){
            super("accounts",null);
        }
        
        /* returns an URI instance with new unique rep */
        AuthDomainSignupURI(URI uri){
            // Same copy rules as the PasswordPolicy copy constructor: no auth header, and the
            // query string is copied as text.
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public AuthDomainSignupURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup GET() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup[] GETS() throws ResourceException{
            // Throws ClassCastException unless the runtime array type is AuthDomainSignup[].
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(AccountsProto.Account.AuthDomain.AuthDomainSignup[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup[] next() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(AccountsProto.Account.AuthDomain.AuthDomainSignup[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.AuthDomain.AuthDomainSignup[] previous() throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(AccountsProto.Account.AuthDomain.AuthDomainSignup[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public AuthDomainSignupURI POST(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            URI uri = super.POST(m);
            // Wraps the returned URI and copies this URI's auth header onto it.
            return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public AuthDomainSignupURI PUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            URI uri = super.PUT(m);
            return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public AuthDomainSignupURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            URI uri = super.POSTONPUT(m);
            return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return AuthDomainSignup
         * @throws ResourceException
         */
        public AccountsProto.Account.AuthDomain.AuthDomainSignup POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException{
            return (AccountsProto.Account.AuthDomain.AuthDomainSignup)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public AuthDomainSignupURI setQueryString(String queryStr){
            return setQueryString(new AuthDomainSignupURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public AuthDomainSignupURI setQueryString(com.zoho.resource.QueryString qs){
            // Goes through text so the stored builder is always an AuthDomainSignupURIQueryString
            // bound to this URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs AuthDomainSignupURIQueryString
         */        
        public AuthDomainSignupURI setQueryString(AuthDomainSignupURIQueryString qs){
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public AuthDomainSignupURIQueryString getQueryString(){
            // Builds an empty builder on first use so query calls can be chained.
            if(!hasQueryString()){
                setQueryString(new AuthDomainSignupURIQueryString(this));
            }
            return (AuthDomainSignupURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public AuthDomainSignupURI getInstance(String selfUrl){
            // The result carries no auth header from this URI.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new AuthDomainSignupURI(uri);
        }
        
        /**
         * Query String Builder for AuthDomainSignupURI.
         */
        public class AuthDomainSignupURIQueryString extends QueryString{
            AuthDomainSignupURI uri = null;

            /**
             * constructor for AuthDomainSignupURIQueryString with AuthDomainSignupURI Instance
             *
             * @param uri AuthDomainSignupURI
             */
            public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri){
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for AuthDomainSignupURIQueryString with AuthDomainSignupURI Instance and string query
             *
             * @param uri AuthDomainSignupURI
             * @param queryStr String
             */            
            public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri,String queryStr){
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return AuthDomainSignupURIQueryString
             */            
            @Override
            public AuthDomainSignupURIQueryString setLimit(int startIndex, int noOfResults){
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return AuthDomainSignupURIQueryString
             */            
            @Override
            public AuthDomainSignupURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return AuthDomainSignupURI URI
            */
            @Override
            public AuthDomainSignupURI build(){
                // Writes this builder into the bound URI and returns that same URI.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    /**
     * Addresses one node of one hierarchy; zhid picks the hierarchy and node_unique_id the node
     * within it.
     */
    public static HierarchyNodeURI getHierarchyNodeURI(Object zaid,Object zhid,Object node_unique_id)
    {
        return new HierarchyNodeURI(zaid,zhid,node_unique_id);
    }
    /**
     * get URI instance of HierarchyNode module.
     *
     * @param zaid The path parameters which uniquely identifies a row in HierarchyNode module.
     * @return HierarchyNodeURI
     */
    public static HierarchyNodeURI getHierarchyNodeURI(Object zaid,Object zhid)
    {
        // Addresses all nodes of the hierarchy zhid, for GETS and for POST of a new node.
        return new HierarchyNodeURI(zaid,zhid);
    }
    
    /**
     * URI of the HierarchyNode module.
     * A REST GET request on this Module returns list of HierarchyNode(s).
     */
    public static class HierarchyNodeURI extends URI{
        HierarchyNodeURI(Object zaid,Object zhid,Object node_unique_id){
            // For zaid 1001, zhid 7 and node_unique_id 15 the resource name is
            // Account/1001/Hierarchy/7/HierarchyNode/15.
            super("accounts",combine('/',new Object[]{"Account",zaid,"Hierarchy",zhid,"HierarchyNode",node_unique_id}));
        }
    
        HierarchyNodeURI(Object zaid,Object zhid){
            // Without a node id the path ends at the collection,
            // Account/1001/Hierarchy/7/HierarchyNode.
            super("accounts",combine('/',new Object[]{"Account",zaid,"Hierarchy",zhid,"HierarchyNode"}));
        }
        
        /* returns an URI instance with new unique rep */
        HierarchyNodeURI(URI uri){
            // Same copy rules as the other copy constructors: no auth header, and the query string
            // is copied as text.
            super("accounts",uri.getUniqueResourceName());
            setQueryString((QueryString)uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }

        /** 
         * sets authentication credentials to be used during request 
         * @param authHeader AuthHeader
         */
        @Override
        public HierarchyNodeURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * returns the response object
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode GET() throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode)super.GET();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode[] GETS() throws ResourceException{
            // Throws ClassCastException unless the runtime array type is HierarchyNode[].
            return (AccountsProto.Account.Hierarchy.HierarchyNode[])(AccountsProto.Account.Hierarchy.HierarchyNode[])super.GETS();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode[] next() throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode[])(AccountsProto.Account.Hierarchy.HierarchyNode[])super.next();
        }
        
        /**
         * returns the list of resource linked with the requested URI, otherwise null
         *
         * @throws ResourceException
         */        
        @Override
        public AccountsProto.Account.Hierarchy.HierarchyNode[] previous() throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode[])(AccountsProto.Account.Hierarchy.HierarchyNode[])super.previous();
        }
        
        /**
         * Insert a row for this module and returns the inserted result.
         *
         * @return URI
         * @throws ResourceException
         */
        public HierarchyNodeURI POST(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            URI uri = super.POST(m);
            // Wraps the returned URI and copies this URI's auth header onto it.
            return new HierarchyNodeURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Update a row for this module and returns the updated result.
         *
         * @return URI
         * @throws ResourceException
         */
        public HierarchyNodeURI PUT(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            URI uri = super.PUT(m);
            return new HierarchyNodeURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Insert or update a row for this module and returns.
         *
         * @return URI
         * @throws ResourceException
         */
        public HierarchyNodeURI POSTONPUT(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            URI uri = super.POSTONPUT(m);
            return new HierarchyNodeURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Fetch a object for this module after insert of a given object.
         *
         * @return HierarchyNode
         * @throws ResourceException
         */
        public AccountsProto.Account.Hierarchy.HierarchyNode POSTnGET(AccountsProto.Account.Hierarchy.HierarchyNode m) throws ResourceException{
            return (AccountsProto.Account.Hierarchy.HierarchyNode)super.POSTnGET(m);
        }

        /**
         * sets query string with given query parameters
         *
         * @param queryStr String
         */        
        @Override
        public HierarchyNodeURI setQueryString(String queryStr){
            return setQueryString(new HierarchyNodeURIQueryString(this,queryStr));
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs QueryString
         */        
        @Override
        public HierarchyNodeURI setQueryString(com.zoho.resource.QueryString qs){
            // Goes through text so the stored builder is always a HierarchyNodeURIQueryString
            // bound to this URI.
            return setQueryString(qs.toString());
        }

        /**
         * sets query string with given query parameters
         *
         * @param qs HierarchyNodeURIQueryString
         */        
        public HierarchyNodeURI setQueryString(HierarchyNodeURIQueryString qs){
            super.setQueryString((com.zoho.resource.QueryString)qs);
            return this;
        }
        
        /**
         * returns query string with query string builder
         *
         */        
        @Override
        public HierarchyNodeURIQueryString getQueryString(){
            // Builds an empty builder on first use so query calls can be chained.
            if(!hasQueryString()){
                setQueryString(new HierarchyNodeURIQueryString(this));
            }
            return (HierarchyNodeURIQueryString)super.getQueryString();
        }
        
        /**
         * gets URI for the given URI.
         *
         * @return URI
         */        
        public HierarchyNodeURI getInstance(String selfUrl){
            // The result carries no auth header from this URI.
            URI uri = URI.getInstance(getRESTContext(),selfUrl);
            return new HierarchyNodeURI(uri);
        }
        
        /**
         * Query String Builder for HierarchyNodeURI.
         */
        public class HierarchyNodeURIQueryString extends QueryString{
            HierarchyNodeURI uri = null;

            /**
             * constructor for HierarchyNodeURIQueryString with HierarchyNodeURI Instance
             *
             * @param uri HierarchyNodeURI
             */
            public HierarchyNodeURIQueryString(HierarchyNodeURI uri){
                super(uri);
                this.uri = uri;
            }
            
            /**
             * constructor for HierarchyNodeURIQueryString with HierarchyNodeURI Instance and string query
             *
             * @param uri HierarchyNodeURI
             * @param queryStr String
             */            
            public HierarchyNodeURIQueryString(HierarchyNodeURI uri,String queryStr){
                super(uri,queryStr);
                this.uri = uri;
            }


            /**
             * Adds pagination details to the URI.
             *
             * @param startIndex index of the first result.
             * @param noOfResults maximum record count in single page.
             *
             * @return HierarchyNodeURIQueryString
             */            
            @Override
            public HierarchyNodeURIQueryString setLimit(int startIndex, int noOfResults){
                super.setLimit(startIndex,  noOfResults);
                return this;
            }

            /**
             * Adds search criteria to the URI for filtering results. 
             *
             * @param criteria for applying search over the resource.
             *
             * @return HierarchyNodeURIQueryString
             */            
            @Override
            public HierarchyNodeURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }
            
           /** 
            * builds query string and returns uri object with that query string 
            * 
            * @return HierarchyNodeURI URI
            */
            @Override
            public HierarchyNodeURI build(){
                // Writes this builder into the bound URI and returns that same URI.
                return uri.setQueryString(this);
            }
        } 
    }
                       
    public static UserAccountsPropertiesURI getUserAccountsPropertiesURI(Object zaid,Object zuid)
    {
        // Each call makes a new URI with no auth header; set one before sending requests.
        return new UserAccountsPropertiesURI(zaid,zuid);
    }
    
    private static UserAccountsPropertiesURI getUserAccountsPropertiesURI(int i)
    {
        return new UserAccountsPropertiesURI(i);
    }
                       
}
