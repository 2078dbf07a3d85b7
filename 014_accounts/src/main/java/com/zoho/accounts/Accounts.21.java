package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Accounts is a class that represents the domain to get URL reference.
 *  This class creates object for all the resources under Accounts resource.
 */
@SuppressWarnings("unchecked") 
public class Accounts extends com.zoho.accounts.base.Accounts
{
    
    /**
     * Typed handle for a user's signin locations under an account. Each request method narrows the
     * base URI result to the UserSigninLocation message type.
     */
    public static class UserSigninLocationURI extends URI
    {
        /**
         * Item path built from the segments Account, zaid, User, zuid, UserSigninLocation,
         * location, combined with '/' separators. The keys go in exactly as given, in this order.
         */
        UserSigninLocationURI(Object zaid,Object zuid, Object location) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation", location}));
        }
        
        /**
         * Collection path without the location key, used to list through GETS or to create through
         * POST.
         */
        UserSigninLocationURI(Object zaid,Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation"}));
        }
        
        /**
         * Rewraps a generic URI. Only the resource name, query string and representation carry
         * over; the auth header does not, so callers copy it themselves.
         */
        UserSigninLocationURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            // The cast picks the QueryString overload, which re-parses the text into this class's
            // own query string type. getQueryString relies on that type for its cast.
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserSigninLocationURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        /**
         * Throws ClassCastException if the base call returns anything other than a
         * UserSigninLocation.
         */
        public AccountsProto.Account.User.UserSigninLocation GET() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation) super.GET();
        }
        /**
         * An array cast succeeds only when the array the base call creates has UserSigninLocation
         * as its runtime component type. An Object[] holding such elements would still throw
         * ClassCastException.
         */
        public AccountsProto.Account.User.UserSigninLocation[] GETS() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation[]) (AccountsProto.Account.User.UserSigninLocation[]) super.GETS();
        }
        
        /**
         * The same array-type rule as GETS applies to the page returned here.
         */
        public AccountsProto.Account.User.UserSigninLocation[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation[]) (AccountsProto.Account.User.UserSigninLocation[]) super.next();
        }
        
        public AccountsProto.Account.User.UserSigninLocation[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation[]) (AccountsProto.Account.User.UserSigninLocation[]) super.previous();
        }
        
        /**
         * The base result is rewrapped and given this URI's auth header, so follow-up calls on it
         * go out with the same credentials.
         */
        public UserSigninLocationURI POST(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserSigninLocationURI PUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserSigninLocationURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserSigninLocationURI(uri).setAuthHeader(getAuthHeader());
        }
        
        /**
         * Returns the stored message, not a URI.
         */
        public AccountsProto.Account.User.UserSigninLocation POSTnGET(AccountsProto.Account.User.UserSigninLocation m) throws ResourceException
        {
            return (AccountsProto.Account.User.UserSigninLocation) super.POSTnGET(m);
        }
        
        /**
         * Every path that sets a query string ends with a UserSigninLocationURIQueryString bound
         * to this URI. The cast in getQueryString depends on this.
         */
        public UserSigninLocationURI setQueryString(String queryStr)
        {
            return setQueryString(new UserSigninLocationURIQueryString(this,queryStr));
        }
        
        /**
         * Goes through toString, so a query string bound to another URI is copied as text rather
         * than shared.
         */
        public UserSigninLocationURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserSigninLocationURI setQueryString(UserSigninLocationURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        /**
         * Creates an empty query string on first use, so callers can chain setLimit or setCriteria
         * directly. Changes made through the returned object already apply to this URI.
         */
        public UserSigninLocationURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserSigninLocationURIQueryString(this));
            }
            return (UserSigninLocationURIQueryString) super.getQueryString();
        }
        
        /**
         * Unlike the results of POST, PUT and POSTONPUT, this URI gets no auth header. Set one
         * before sending requests.
         */
        public UserSigninLocationURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserSigninLocationURI(uri);
        }
        
        /**
         * Non-static inner class, so each instance needs an enclosing URI. build() writes to the
         * uri passed to the constructor.
         */
        public  class  UserSigninLocationURIQueryString extends QueryString {
            
            UserSigninLocationURI uri = null;
            public UserSigninLocationURIQueryString(UserSigninLocationURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserSigninLocationURIQueryString(UserSigninLocationURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            /**
             * Overridden only to return this type, which keeps a chain typed up to build().
             */
            public UserSigninLocationURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserSigninLocationURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Attaches this query string to its URI and returns that URI. For example,
             * getQueryString().setLimit(0, 10).build() yields a URI that is ready to use.
             */
            public UserSigninLocationURI build() {
                return uri.setQueryString(this);
            }  
        }
    }
    
    /**
     * The constructors are package-private, so code outside this package gets these URIs through
     * the static factories. This three-key form addresses one UserDomain.
     */
    public static UserDomainURI getUserDomainURI(Object zaid,Object domain_name, Object zuid)
    {
        return new UserDomainURI(zaid,domain_name, zuid);
    }
    
    /**
     * The two-key form addresses the UserDomain collection of one auth domain.
     */
    public static UserDomainURI getUserDomainURI(Object zaid,Object domain_name)
    {
        return new UserDomainURI(zaid,domain_name);
    }
    
    /**
     * Same pattern as UserSigninLocationURI, typed to AuthDomain.UserDomain. The path runs
     * Account, zaid, AuthDomain, domain_name, UserDomain, then zuid when one is given.
     */
    public static class UserDomainURI extends URI
    {
        UserDomainURI(Object zaid,Object domain_name, Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "UserDomain", zuid}));
        }
        
        UserDomainURI(Object zaid,Object domain_name) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "UserDomain"}));
        }
        
        /**
         * The auth header is not copied here either.
         */
        UserDomainURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserDomainURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain GET() throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain) super.GET();
        }
        public AccountsProto.Account.AuthDomain.UserDomain[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is UserDomain[].
            return (AccountsProto.Account.AuthDomain.UserDomain[]) (AccountsProto.Account.AuthDomain.UserDomain[]) super.GETS();
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain[] next() throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain[]) (AccountsProto.Account.AuthDomain.UserDomain[]) super.next();
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain[] previous() throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain[]) (AccountsProto.Account.AuthDomain.UserDomain[]) super.previous();
        }
        
        /**
         * The result gets this URI's auth header, as in PUT and POSTONPUT.
         */
        public UserDomainURI POST(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserDomainURI PUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserDomainURI POSTONPUT(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserDomainURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.AuthDomain.UserDomain POSTnGET(AccountsProto.Account.AuthDomain.UserDomain m) throws ResourceException
        {
            return (AccountsProto.Account.AuthDomain.UserDomain) super.POSTnGET(m);
        }
        
        public UserDomainURI setQueryString(String queryStr)
        {
            return setQueryString(new UserDomainURIQueryString(this,queryStr));
        }
        
        /**
         * Re-parses the text so the cast to UserDomainURIQueryString in getQueryString holds.
         */
        public UserDomainURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserDomainURI setQueryString(UserDomainURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        /**
         * Lazily creates an empty query string bound to this URI.
         */
        public UserDomainURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserDomainURIQueryString(this));
            }
            return (UserDomainURIQueryString) super.getQueryString();
        }
        
        /**
         * No auth header is set on the returned URI.
         */
        public UserDomainURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserDomainURI(uri);
        }
        
        public  class  UserDomainURIQueryString extends QueryString {
            
            UserDomainURI uri = null;
            public UserDomainURIQueryString(UserDomainURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserDomainURIQueryString(UserDomainURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public UserDomainURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserDomainURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the URI this query string was created for, with this query string attached.
             */
            public UserDomainURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Three-key form that addresses one authorized IP entry of a user.
     */
    public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid,Object zuid, Object from_ip)
    {
        return new UserAuthorizedIpURI(zaid,zuid, from_ip);
    }
    
    /**
     * Two-key form that addresses the user's whole UserAuthorizedIp collection.
     */
    public static UserAuthorizedIpURI getUserAuthorizedIpURI(Object zaid,Object zuid)
    {
        return new UserAuthorizedIpURI(zaid,zuid);
    }
    
    /**
     * Same pattern, typed to User.UserAuthorizedIp. The path runs Account, zaid, User, zuid,
     * UserAuthorizedIp, then from_ip when one is given.
     */
    public static class UserAuthorizedIpURI extends URI
    {
        UserAuthorizedIpURI(Object zaid,Object zuid, Object from_ip) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp", from_ip}));
        }
        
        UserAuthorizedIpURI(Object zaid,Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserAuthorizedIp"}));
        }
        
        /**
         * Carries over the resource name, query string and representation, but not the auth
         * header.
         */
        UserAuthorizedIpURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserAuthorizedIpURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp GET() throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp) super.GET();
        }
        public AccountsProto.Account.User.UserAuthorizedIp[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is UserAuthorizedIp[].
            return (AccountsProto.Account.User.UserAuthorizedIp[]) (AccountsProto.Account.User.UserAuthorizedIp[]) super.GETS();
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp[]) (AccountsProto.Account.User.UserAuthorizedIp[]) super.next();
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp[]) (AccountsProto.Account.User.UserAuthorizedIp[]) super.previous();
        }
        
        /**
         * The rewrapped result gets this URI's auth header.
         */
        public UserAuthorizedIpURI POST(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserAuthorizedIpURI PUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserAuthorizedIpURI POSTONPUT(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserAuthorizedIpURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.User.UserAuthorizedIp POSTnGET(AccountsProto.Account.User.UserAuthorizedIp m) throws ResourceException
        {
            return (AccountsProto.Account.User.UserAuthorizedIp) super.POSTnGET(m);
        }
        
        public UserAuthorizedIpURI setQueryString(String queryStr)
        {
            return setQueryString(new UserAuthorizedIpURIQueryString(this,queryStr));
        }
        
        /**
         * Goes through text so that only UserAuthorizedIpURIQueryString instances are ever stored.
         */
        public UserAuthorizedIpURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserAuthorizedIpURI setQueryString(UserAuthorizedIpURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        public UserAuthorizedIpURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserAuthorizedIpURIQueryString(this));
            }
            return (UserAuthorizedIpURIQueryString) super.getQueryString();
        }
        
        /**
         * The returned URI has no auth header.
         */
        public UserAuthorizedIpURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserAuthorizedIpURI(uri);
        }
        
        public  class  UserAuthorizedIpURIQueryString extends QueryString {
            
            UserAuthorizedIpURI uri = null;
            public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserAuthorizedIpURIQueryString(UserAuthorizedIpURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public UserAuthorizedIpURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserAuthorizedIpURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the bound URI with this query string attached.
             */
            public UserAuthorizedIpURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Three-key form that addresses one device of a user by device_token.
     */
    public static UserDeviceURI getUserDeviceURI(Object zaid,Object zuid, Object device_token)
    {
        return new UserDeviceURI(zaid,zuid, device_token);
    }
    
    /**
     * Two-key form that addresses the user's UserDevice collection.
     */
    public static UserDeviceURI getUserDeviceURI(Object zaid,Object zuid)
    {
        return new UserDeviceURI(zaid,zuid);
    }
    
    /**
     * Same pattern, typed to User.UserDevice. The path runs Account, zaid, User, zuid, UserDevice,
     * then device_token when one is given.
     */
    public static class UserDeviceURI extends URI
    {
        UserDeviceURI(Object zaid,Object zuid, Object device_token) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice", device_token}));
        }
        
        UserDeviceURI(Object zaid,Object zuid) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserDevice"}));
        }
        
        /**
         * The auth header is not carried over by this rewrap.
         */
        UserDeviceURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public UserDeviceURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.User.UserDevice GET() throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice) super.GET();
        }
        public AccountsProto.Account.User.UserDevice[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is UserDevice[].
            return (AccountsProto.Account.User.UserDevice[]) (AccountsProto.Account.User.UserDevice[]) super.GETS();
        }
        
        public AccountsProto.Account.User.UserDevice[] next() throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice[]) (AccountsProto.Account.User.UserDevice[]) super.next();
        }
        
        public AccountsProto.Account.User.UserDevice[] previous() throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice[]) (AccountsProto.Account.User.UserDevice[]) super.previous();
        }
        
        /**
         * The rewrapped result gets this URI's auth header.
         */
        public UserDeviceURI POST(AccountsProto.Account.User.UserDevice m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserDeviceURI PUT(AccountsProto.Account.User.UserDevice m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public UserDeviceURI POSTONPUT(AccountsProto.Account.User.UserDevice m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new UserDeviceURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.User.UserDevice POSTnGET(AccountsProto.Account.User.UserDevice m) throws ResourceException
        {
            return (AccountsProto.Account.User.UserDevice) super.POSTnGET(m);
        }
        
        public UserDeviceURI setQueryString(String queryStr)
        {
            return setQueryString(new UserDeviceURIQueryString(this,queryStr));
        }
        
        /**
         * Re-parses the text so the cast to UserDeviceURIQueryString in getQueryString holds.
         */
        public UserDeviceURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public UserDeviceURI setQueryString(UserDeviceURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        public UserDeviceURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new UserDeviceURIQueryString(this));
            }
            return (UserDeviceURIQueryString) super.getQueryString();
        }
        
        /**
         * The returned URI has no auth header.
         */
        public UserDeviceURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new UserDeviceURI(uri);
        }
        
        public  class  UserDeviceURIQueryString extends QueryString {
            
            UserDeviceURI uri = null;
            public UserDeviceURIQueryString(UserDeviceURI uri) {
                super(uri);
                this.uri = uri;
            }
            public UserDeviceURIQueryString(UserDeviceURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public UserDeviceURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public UserDeviceURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the bound URI with this query string attached.
             */
            public UserDeviceURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Three-key form in which resource_type is the last path key under TagItem.
     */
    public static TagItemURI getTagItemURI(Object zaid,Object tag_name, Object resource_type)
    {
        return new TagItemURI(zaid,tag_name, resource_type);
    }
    
    /**
     * Two-key form that addresses all TagItem entries of one tag.
     */
    public static TagItemURI getTagItemURI(Object zaid,Object tag_name)
    {
        return new TagItemURI(zaid,tag_name);
    }
    
    /**
     * Same pattern, typed to Tag.TagItem. The path runs Account, zaid, Tag, tag_name, TagItem,
     * then resource_type when one is given.
     */
    public static class TagItemURI extends URI
    {
        TagItemURI(Object zaid,Object tag_name, Object resource_type) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem", resource_type}));
        }
        
        TagItemURI(Object zaid,Object tag_name) 
        {
            super("accounts", combine('/', new Object[]{"Account", zaid, "Tag", tag_name, "TagItem"}));
        }
        
        /**
         * The auth header is not carried over by this rewrap.
         */
        TagItemURI(URI uri) 
        {
            super("accounts", uri.getUniqueResourceName());
            setQueryString((QueryString) uri.getQueryString());
            setRepresentation(uri.getRepresentation());
        }
        
        public TagItemURI setAuthHeader(AuthHeader authHeader)
        {
            super.setAuthHeader(authHeader);
            return this;
        }
        
        public AccountsProto.Account.Tag.TagItem GET() throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem) super.GET();
        }
        public AccountsProto.Account.Tag.TagItem[] GETS() throws ResourceException
        {
            // Throws ClassCastException unless the runtime array type is TagItem[].
            return (AccountsProto.Account.Tag.TagItem[]) (AccountsProto.Account.Tag.TagItem[]) super.GETS();
        }
        
        public AccountsProto.Account.Tag.TagItem[] next() throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem[]) (AccountsProto.Account.Tag.TagItem[]) super.next();
        }
        
        public AccountsProto.Account.Tag.TagItem[] previous() throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem[]) (AccountsProto.Account.Tag.TagItem[]) super.previous();
        }
        
        /**
         * The rewrapped result gets this URI's auth header.
         */
        public TagItemURI POST(AccountsProto.Account.Tag.TagItem m) throws ResourceException
        {
            URI uri = super.POST(m);
            return new TagItemURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public TagItemURI PUT(AccountsProto.Account.Tag.TagItem m) throws ResourceException
        {
            URI uri = super.PUT(m);
            return new TagItemURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public TagItemURI POSTONPUT(AccountsProto.Account.Tag.TagItem m) throws ResourceException
        {
            URI uri = super.POSTONPUT(m);
            return new TagItemURI(uri).setAuthHeader(getAuthHeader());
        }
        
        public AccountsProto.Account.Tag.TagItem POSTnGET(AccountsProto.Account.Tag.TagItem m) throws ResourceException
        {
            return (AccountsProto.Account.Tag.TagItem) super.POSTnGET(m);
        }
        
        public TagItemURI setQueryString(String queryStr)
        {
            return setQueryString(new TagItemURIQueryString(this,queryStr));
        }
        
        /**
         * Goes through text so that only TagItemURIQueryString instances are ever stored.
         */
        public TagItemURI setQueryString(QueryString qs) {
            return setQueryString(qs.toString());
        }
        
        public TagItemURI setQueryString(TagItemURIQueryString qs) {
            super.setQueryString((QueryString) qs);
            return this;
        }
        
        public TagItemURIQueryString getQueryString()
        {
            if(!hasQueryString())
            {
                setQueryString(new TagItemURIQueryString(this));
            }
            return (TagItemURIQueryString) super.getQueryString();
        }
        
        /**
         * The returned URI has no auth header.
         */
        public TagItemURI getInstance(String self_url)
        {
            URI uri = URI.getInstance(getRESTContext(),self_url);
            return new TagItemURI(uri);
        }
        
        public  class  TagItemURIQueryString extends QueryString {
            
            TagItemURI uri = null;
            public TagItemURIQueryString(TagItemURI uri) {
                super(uri);
                this.uri = uri;
            }
            public TagItemURIQueryString(TagItemURI uri,String queryStr) {
                super(uri,queryStr);
                this.uri = uri;
            }
            
            public TagItemURIQueryString setLimit(int startIndex, int noOfResults) {
                super.setLimit(startIndex, noOfResults);
                return this;
            }
                
            public TagItemURIQueryString setCriteria(Criteria criteria) {
                super.setCriteria(criteria);
                return this;
            }
               
            /**
             * Returns the bound URI with this query string attached.
             */
            public TagItemURI build() {
                return uri.setQueryString(this);
            }  
        }
    }

    /**
     * Passes the three keys to the constructor in the order given.
     */
    public static DeprecatedAppAccountMemberURI getDeprecatedAppAccountMemberURI(Object zaid,Object zaaid, Object zid)
    {
        return new DeprecatedAppAccountMemberURI(zaid,zaaid, zid);
    }
}
