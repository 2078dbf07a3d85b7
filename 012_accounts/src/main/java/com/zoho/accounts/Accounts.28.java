package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/** This class methods are used to manage the methods related to Accounts resource */
public class Accounts extends com.zoho.accounts.base.Accounts {
    
    /**
     * A typed handle on one SAML service provider attribute, or on their collection when no
     * attribute name is given. Every call narrows base results to the SAMLSpAppAttribute proto
     * type.
     */
    public static class SAMLSpAppAttributeURI extends URI {
    /** Constructs an instance with Uniqueid to manage the SAML Service Provider Attribute details
	* @param zaid - Zaid
	* @param zaaid - Zaaid
	* @param app_id - App_id
	* @param attribute_name_apl - Attribute_name_apl
	*/
	/* should not be instantiated directly by calling class by using new operator */
        SAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id,Object attribute_name_apl) {
            // The segments go to URI.combine in a fixed order with '/' as separator. For example,
            // zaid 5, zaaid 6, app_id 7 and name "a" pass Account, 5, AppAccount, 6, SAMLSpApp, 7,
            // SAMLSpAppAttribute, a.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id,"SAMLSpAppAttribute",attribute_name_apl}));
        }
    	/** Constructs an instance with Uniqueid to manage the SAML Service Provider Attribute details
	* @param zaid - Zaid
	* @param zaaid - Zaaid
	* @param app_id - App_id
	*/
	/* should not be instantiated directly by calling class by using new operator */
        SAMLSpAppAttributeURI(Object zaid, Object zaaid, Object app_id) {
            // This is the same path without the trailing attribute name, so it addresses the
            // collection.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AppAccount", zaaid, "SAMLSpApp", app_id,"SAMLSpAppAttribute"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        SAMLSpAppAttributeURI(URI uri){
            // Only the resource name, query string and representation come from the source, never
            // its auth header. That is why POST, PUT and POSTONPUT set the header again on the
            // result.
            super("accounts", uri.getUniqueResourceName());
            // This dispatches to the overridden setQueryString(QueryString), which re-parses the
            // text into a new SAMLSpAppAttributeURIQueryString bound to this instance. As a
            // result, build() on it returns this URI and not the source.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return SAMLSpAppAttributeURI instance 
        */
        @Override
        public SAMLSpAppAttributeURI setAuthHeader(AuthHeader authHeader){
            // Returns the typed instance so POST and PUT can wrap and set the header in one
            // expression.
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return SAMLSpAppAttribute instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute GET() throws ResourceException{
            // Throws ClassCastException if the base returns any other message type.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return SAMLSpAppAttribute[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] GETS() throws ResourceException{
            // An array cast checks the runtime component type, so the base must build the array as
            // SAMLSpAppAttribute[]. An Object[] holding such elements would still throw
            // ClassCastException. The second cast repeats the first.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return SAMLSpAppAttribute[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] next() throws ResourceException{
            // The same array-type rule as GETS applies to the next page.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return SAMLSpAppAttribute[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[] previous() throws ResourceException{
            // The same array-type rule as GETS applies to the previous page.
            return  (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return SAMLSpAppAttributeURI instance
        * @throws ResourceException instance
        */
        public SAMLSpAppAttributeURI POST(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so the one on this instance is set on
            // it before returning.
            return new SAMLSpAppAttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return SAMLSpAppAttributeURI instance
        * @throws ResourceException instance
        */
        public SAMLSpAppAttributeURI PUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new SAMLSpAppAttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }

        /**
         * Wraps the result and carries the auth header the same way as POST and PUT.
         */
        public SAMLSpAppAttributeURI POSTONPUT(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new SAMLSpAppAttributeURI(uri).setAuthHeader(this.getAuthHeader());
        }
        /**
         * Returns the entity, not a URI, so no header is carried over. The cast requires the base
         * to return a SAMLSpAppAttribute.
         */
        public AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute POSTnGET(AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute value)throws ResourceException{
            return (AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return SAMLSpAppAttributeURI instance 
        */
        @Override
        public SAMLSpAppAttributeURI setQueryString(String queryString){
            // The argument's static type is SAMLSpAppAttributeURIQueryString, so this resolves to
            // the typed overload. With a plain QueryString argument it would resolve to
            // setQueryString(QueryString), whose toString() would lead straight back here without
            // end.
            return this.setQueryString(new SAMLSpAppAttributeURIQueryString(this, queryString));
        } 

        /**
         * Any query string, even one built for another URI type, is flattened to text and rebuilt
         * as this type. So the stored object is always a SAMLSpAppAttributeURIQueryString and the
         * cast in getQueryString holds. A null argument throws NullPointerException at toString().
         */
        @Override
        public SAMLSpAppAttributeURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        /**
         * This is the only setter that stores into the base; the String and QueryString overloads
         * both end here.
         */
        public SAMLSpAppAttributeURI setQueryString(SAMLSpAppAttributeURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return SAMLSpAppAttributeURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.SAMLSpAppAttributeURI.SAMLSpAppAttributeURIQueryString getQueryString(){
            // Lazily attaches an empty query string bound to this URI, so
            // getQueryString().setLimit(0, 10).build() works on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new SAMLSpAppAttributeURIQueryString(this));
            }
            return (SAMLSpAppAttributeURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link against this URI's REST context and switched remote context. The
         * result has no auth header until one is set.
         */
        public SAMLSpAppAttributeURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  SAMLSpAppAttributeURI(uri);
        }
    
        /**
         * This is an inner class, so it also holds an implicit enclosing URI. build() uses only
         * the uri field, which can differ when created as a.new
         * SAMLSpAppAttributeURIQueryString(b).
         */
        public class SAMLSpAppAttributeURIQueryString extends QueryString {
            SAMLSpAppAttributeURI uri = null;

            public SAMLSpAppAttributeURIQueryString(SAMLSpAppAttributeURI uri){
                super(uri);
                this.uri = uri;
            }

            public SAMLSpAppAttributeURIQueryString(SAMLSpAppAttributeURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return SAMLSpAppAttributeURIQueryString instance
        	*/
            @Override
            public SAMLSpAppAttributeURIQueryString setLimit(int startIndex, int numberOfResults){
                // Returns this typed builder so setLimit and setCriteria chain into build()
                // without casts.
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return SAMLSpAppAttributeURIQueryString instance
			*/
            @Override
            public SAMLSpAppAttributeURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link SAMLSpAppAttributeURI} and returns that URI.
 			* @return SAMLSpAppAttributeURI instance
 			*/
    
            @Override
            public SAMLSpAppAttributeURI build(){
                // Goes through the typed overload, so this object is stored without being
                // re-parsed.
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * The constructors are package-private, so code outside this package obtains instances here.
     * Passing a domain_name addresses one domain; omitting it addresses the collection.
     */
    public static AuthDomainURI getAuthDomainURI(Object zaid, Object domain_name){
        return new AuthDomainURI(zaid, domain_name);
    }
    public static AuthDomainURI getAuthDomainURI(Object zaid){
        return new AuthDomainURI(zaid);
    }
    /**
     * A typed handle on AuthDomain resources under an Account, following the same query string and
     * header rules as SAMLSpAppAttributeURI.
     */
    public static class AuthDomainURI extends URI {
    /** Constructs an instance with Uniqueid to manage the Auth Domain details
	* @param zaid - Zaid
	* @param domain_name - Domain_name
	*/
	/* should not be instantiated directly by calling class by using new operator */
        AuthDomainURI(Object zaid, Object domain_name) {
            // For example, zaid 5 and domain_name "d" pass Account, 5, AuthDomain, d to
            // URI.combine.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name}));
        }
    	/** Constructs an instance with Uniqueid to manage the Auth Domain details
	* @param zaid - Zaid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        AuthDomainURI(Object zaid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "AuthDomain"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        AuthDomainURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new AuthDomainURIQueryString bound to this
            // instance, so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return AuthDomainURI instance 
        */
        @Override
        public AuthDomainURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return AuthDomain instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain GET() throws ResourceException{
            return  (AccountsProto.Account.AuthDomain)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return AuthDomain[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain[] GETS() throws ResourceException{
            // The base must build the array as AuthDomain[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return AuthDomain[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain[] next() throws ResourceException{
            return  (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return AuthDomain[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.AuthDomain[] previous() throws ResourceException{
            return  (AccountsProto.Account.AuthDomain[])(AccountsProto.Account.AuthDomain[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return AuthDomainURI instance
        * @throws ResourceException instance
        */
        public AuthDomainURI POST(AccountsProto.Account.AuthDomain value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new AuthDomainURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return AuthDomainURI instance
        * @throws ResourceException instance
        */
        public AuthDomainURI PUT(AccountsProto.Account.AuthDomain value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new AuthDomainURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public AuthDomainURI POSTONPUT(AccountsProto.Account.AuthDomain value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new AuthDomainURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.AuthDomain POSTnGET(AccountsProto.Account.AuthDomain value)throws ResourceException{
            return (AccountsProto.Account.AuthDomain)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return AuthDomainURI instance 
        */
        @Override
        public AuthDomainURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new AuthDomainURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as AuthDomainURIQueryString, which
         * keeps the cast in getQueryString valid.
         */
        @Override
        public AuthDomainURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public AuthDomainURI setQueryString(AuthDomainURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return AuthDomainURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.AuthDomainURI.AuthDomainURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new AuthDomainURIQueryString(this));
            }
            return (AuthDomainURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public AuthDomainURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  AuthDomainURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing AuthDomainURI instance.
         */
        public class AuthDomainURIQueryString extends QueryString {
            AuthDomainURI uri = null;

            public AuthDomainURIQueryString(AuthDomainURI uri){
                super(uri);
                this.uri = uri;
            }

            public AuthDomainURIQueryString(AuthDomainURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return AuthDomainURIQueryString instance
        	*/
            @Override
            public AuthDomainURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return AuthDomainURIQueryString instance
			*/
            @Override
            public AuthDomainURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link AuthDomainURI} and returns that URI.
 			* @return AuthDomainURI instance
 			*/
    
            @Override
            public AuthDomainURI build(){
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * Passing a tag_name addresses one tag; omitting it addresses the collection.
     */
    public static TagURI getTagURI(Object zaid, Object tag_name){
        return new TagURI(zaid, tag_name);
    }
    public static TagURI getTagURI(Object zaid){
        return new TagURI(zaid);
    }
    /**
     * A typed handle on Tag resources under an Account, following the same rules as
     * SAMLSpAppAttributeURI.
     */
    public static class TagURI extends URI {
    /** Constructs an instance with Uniqueid to manage the Tag Name details
	* @param zaid - Zaid
	* @param tag_name - Tag_name
	*/
	/* should not be instantiated directly by calling class by using new operator */
        TagURI(Object zaid, Object tag_name) {
            // For example, zaid 5 and tag_name "t" pass Account, 5, Tag, t to URI.combine.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Tag", tag_name}));
        }
    	/** Constructs an instance with Uniqueid to manage the Tag Name details
	* @param zaid - Zaid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        TagURI(Object zaid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Tag"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        TagURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new TagURIQueryString bound to this instance,
            // so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return TagURI instance 
        */
        @Override
        public TagURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return Tag instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag GET() throws ResourceException{
            return  (AccountsProto.Account.Tag)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return Tag[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag[] GETS() throws ResourceException{
            // The base must build the array as Tag[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return Tag[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag[] next() throws ResourceException{
            return  (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return Tag[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Tag[] previous() throws ResourceException{
            return  (AccountsProto.Account.Tag[])(AccountsProto.Account.Tag[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return TagURI instance
        * @throws ResourceException instance
        */
        public TagURI POST(AccountsProto.Account.Tag value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new TagURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return TagURI instance
        * @throws ResourceException instance
        */
        public TagURI PUT(AccountsProto.Account.Tag value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new TagURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public TagURI POSTONPUT(AccountsProto.Account.Tag value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new TagURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.Tag POSTnGET(AccountsProto.Account.Tag value)throws ResourceException{
            return (AccountsProto.Account.Tag)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return TagURI instance 
        */
        @Override
        public TagURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new TagURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as TagURIQueryString, which keeps the
         * cast in getQueryString valid.
         */
        @Override
        public TagURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public TagURI setQueryString(TagURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return TagURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.TagURI.TagURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new TagURIQueryString(this));
            }
            return (TagURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public TagURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  TagURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing TagURI instance.
         */
        public class TagURIQueryString extends QueryString {
            TagURI uri = null;

            public TagURIQueryString(TagURI uri){
                super(uri);
                this.uri = uri;
            }

            public TagURIQueryString(TagURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return TagURIQueryString instance
        	*/
            @Override
            public TagURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return TagURIQueryString instance
			*/
            @Override
            public TagURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link TagURI} and returns that URI.
 			* @return TagURI instance
 			*/
    
            @Override
            public TagURI build(){
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * Passing a token_id addresses one key of user zuid; omitting it addresses that user's
     * collection.
     */
    public static UserSecretKeyURI getUserSecretKeyURI(Object zaid, Object zuid, Object token_id){
        return new UserSecretKeyURI(zaid, zuid, token_id);
    }
    public static UserSecretKeyURI getUserSecretKeyURI(Object zaid, Object zuid){
        return new UserSecretKeyURI(zaid, zuid);
    }
    /**
     * A typed handle on UserSecretKey resources, nested one level deeper under User.
     */
    public static class UserSecretKeyURI extends URI {
    /** Constructs an instance with Uniqueid to manage the User Secret Key details
	* @param zaid - Zaid
	* @param zuid - Zuid
	* @param token_id - Token_id
	*/
	/* should not be instantiated directly by calling class by using new operator */
        UserSecretKeyURI(Object zaid, Object zuid, Object token_id) {
            // For example, zaid 5, zuid 8 and token_id 9 pass Account, 5, User, 8, UserSecretKey,
            // 9.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid,"UserSecretKey",token_id}));
        }
    	/** Constructs an instance with Uniqueid to manage the User Secret Key details
	* @param zaid - Zaid
	* @param zuid - Zuid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        UserSecretKeyURI(Object zaid, Object zuid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "User", zuid,"UserSecretKey"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        UserSecretKeyURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new UserSecretKeyURIQueryString bound to this
            // instance, so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return UserSecretKeyURI instance 
        */
        @Override
        public UserSecretKeyURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return UserSecretKey instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey GET() throws ResourceException{
            return  (AccountsProto.Account.User.UserSecretKey)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return UserSecretKey[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey[] GETS() throws ResourceException{
            // The base must build the array as UserSecretKey[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return UserSecretKey[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey[] next() throws ResourceException{
            return  (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return UserSecretKey[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.User.UserSecretKey[] previous() throws ResourceException{
            return  (AccountsProto.Account.User.UserSecretKey[])(AccountsProto.Account.User.UserSecretKey[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return UserSecretKeyURI instance
        * @throws ResourceException instance
        */
        public UserSecretKeyURI POST(AccountsProto.Account.User.UserSecretKey value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new UserSecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return UserSecretKeyURI instance
        * @throws ResourceException instance
        */
        public UserSecretKeyURI PUT(AccountsProto.Account.User.UserSecretKey value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new UserSecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public UserSecretKeyURI POSTONPUT(AccountsProto.Account.User.UserSecretKey value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new UserSecretKeyURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.User.UserSecretKey POSTnGET(AccountsProto.Account.User.UserSecretKey value)throws ResourceException{
            return (AccountsProto.Account.User.UserSecretKey)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return UserSecretKeyURI instance 
        */
        @Override
        public UserSecretKeyURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new UserSecretKeyURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as UserSecretKeyURIQueryString, which
         * keeps the cast in getQueryString valid.
         */
        @Override
        public UserSecretKeyURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public UserSecretKeyURI setQueryString(UserSecretKeyURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return UserSecretKeyURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.UserSecretKeyURI.UserSecretKeyURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new UserSecretKeyURIQueryString(this));
            }
            return (UserSecretKeyURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public UserSecretKeyURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  UserSecretKeyURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing UserSecretKeyURI instance.
         */
        public class UserSecretKeyURIQueryString extends QueryString {
            UserSecretKeyURI uri = null;

            public UserSecretKeyURIQueryString(UserSecretKeyURI uri){
                super(uri);
                this.uri = uri;
            }

            public UserSecretKeyURIQueryString(UserSecretKeyURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return UserSecretKeyURIQueryString instance
        	*/
            @Override
            public UserSecretKeyURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return UserSecretKeyURIQueryString instance
			*/
            @Override
            public UserSecretKeyURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link UserSecretKeyURI} and returns that URI.
 			* @return UserSecretKeyURI instance
 			*/
    
            @Override
            public UserSecretKeyURI build(){
                return this.uri.setQueryString(this);
            }
    }
}

  
    /**
     * Passing a policy_key addresses one policy; omitting it addresses the collection.
     */
    public static PolicyURI getPolicyURI(Object zaid, Object policy_key){
        return new PolicyURI(zaid, policy_key);
    }
    public static PolicyURI getPolicyURI(Object zaid){
        return new PolicyURI(zaid);
    }
    /**
     * A typed handle on Policy resources under an Account, following the same rules as
     * SAMLSpAppAttributeURI.
     */
    public static class PolicyURI extends URI {
    /** Constructs an instance with Uniqueid to manage the Associating Policy details
	* @param zaid - Zaid
	* @param policy_key - Policy_key
	*/
	/* should not be instantiated directly by calling class by using new operator */
        PolicyURI(Object zaid, Object policy_key) {
            // For example, zaid 5 and policy_key "p" pass Account, 5, Policy, p to URI.combine.
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Policy", policy_key}));
        }
    	/** Constructs an instance with Uniqueid to manage the Associating Policy details
	* @param zaid - Zaid
	*/
	/* should not be instantiated directly by calling class by using new operator */
        PolicyURI(Object zaid) {
            super("accounts", URI.combine('/', new Object[]{"Account", zaid, "Policy"}));
        }
    

        /* should not be instantiated directly by calling class by using new operator */
        PolicyURI(URI uri){
            super("accounts", uri.getUniqueResourceName());
            // The query string is re-parsed into a new PolicyURIQueryString bound to this
            // instance, so it is not shared with the source URI.
            this.setQueryString((QueryString)uri.getQueryString());
            this.setRepresentation(uri.getRepresentation());
        }

        /**
        * set the Authentication Header required to authenticate the HTTP request
        * @param authHeader - Authentication Header
        * @return PolicyURI instance 
        */
        @Override
        public PolicyURI setAuthHeader(AuthHeader authHeader){
            super.setAuthHeader(authHeader);
            return this;
        }

        /** 
        * executes HTTP GET method 
        * @return Policy instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy GET() throws ResourceException{
            return  (AccountsProto.Account.Policy)super.GET(); 
        }

        /** 
        * executes HTTP GET method and gets the list of entries
        * @return Policy[] instance
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy[] GETS() throws ResourceException{
            // The base must build the array as Policy[]; any other component type throws
            // ClassCastException.
            return  (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[])super.GETS(); 
        }
        /** 
        * executes HTTP GET method and get the next set of data 
        * @return Policy[] instance holding the next set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy[] next() throws ResourceException{
            return  (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[])super.next(); 
        }
        /** 
        * executes HTTP GET method and get the previous set of data 
        * @return Policy[] instance holding the previous set of data
        * @throws ResourceException instance
        */
        @Override
        public AccountsProto.Account.Policy[] previous() throws ResourceException{
            return  (AccountsProto.Account.Policy[])(AccountsProto.Account.Policy[])super.previous(); 
        }
        /** 
        * executes HTTP POST method 
        * @return PolicyURI instance
        * @throws ResourceException instance
        */
        public PolicyURI POST(AccountsProto.Account.Policy value) throws ResourceException{
            com.zoho.resource.URI uri = super.POST(value);
            // The wrapped URI starts without an auth header, so this instance's header is set on
            // it.
            return new PolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
    
        /** 
        * executes HTTP PUT method 
        * @return PolicyURI instance
        * @throws ResourceException instance
        */
        public PolicyURI PUT(AccountsProto.Account.Policy value) throws ResourceException{
            com.zoho.resource.URI uri = super.PUT(value);
            return new PolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }

        public PolicyURI POSTONPUT(AccountsProto.Account.Policy value) throws ResourceException{
            com.zoho.resource.URI uri = super.POSTONPUT(value);
            return new PolicyURI(uri).setAuthHeader(this.getAuthHeader());
        }
        public AccountsProto.Account.Policy POSTnGET(AccountsProto.Account.Policy value)throws ResourceException{
            return (AccountsProto.Account.Policy)super.POSTnGET(value);
        }
        /** 
        * set the Query String required to be passed along with HTTP request
        * @param queryString - Query String to be passed with HTTP request
        * @return PolicyURI instance 
        */
        @Override
        public PolicyURI setQueryString(String queryString){
            // The static type picks the typed overload. A plain QueryString here would bounce
            // between the String and QueryString setters without end.
            return this.setQueryString(new PolicyURIQueryString(this, queryString));
        } 

        /**
         * Flattens any query string to text and rebuilds it as PolicyURIQueryString, which keeps
         * the cast in getQueryString valid.
         */
        @Override
        public PolicyURI setQueryString(QueryString queryString){
            return this.setQueryString(queryString.toString());
        }
		
        public PolicyURI setQueryString(PolicyURIQueryString queryString){
            super.setQueryString(queryString);
            return this;
        }

        /**
        * returns Query String object which is used to generate the query string to be passed with HTTP request
        * @return PolicyURIQueryString instance
        */
        @Override
        public com.zoho.accounts.Accounts.PolicyURI.PolicyURIQueryString getQueryString(){
            // Lazily attaches an empty query string so chained setLimit and setCriteria calls work
            // on a fresh instance.
            if(!this.hasQueryString()){
                this.setQueryString(new PolicyURIQueryString(this));
            }
            return (PolicyURIQueryString)super.getQueryString();
        }

        /**
         * Resolves a self link in this URI's contexts; set the auth header on the result before
         * use.
         */
        public PolicyURI getInstance(String selfLink){
            URI uri = URI.getInstance(this.getRESTContext(), this.getSwitchedRemoteContext(), selfLink);
            return new  PolicyURI(uri);
        }
    
        /**
         * build() targets the uri field, not the enclosing PolicyURI instance.
         */
        public class PolicyURIQueryString extends QueryString {
            PolicyURI uri = null;

            public PolicyURIQueryString(PolicyURI uri){
                super(uri);
                this.uri = uri;
            }

            public PolicyURIQueryString(PolicyURI uri, String queryString){
                super(uri, queryString);
                this.uri = uri;
            }            

            /**
        	* Sets limit for the number of rows to be fetched. 
        	* @param startIndex The starting index of the number of results. 
        	* @param numberOfResults The number of results you want to get.
        	* @return PolicyURIQueryString instance
        	*/
            @Override
            public PolicyURIQueryString setLimit(int startIndex, int numberOfResults){
                super.setLimit(startIndex, numberOfResults);
                return this;
            }

            /**
			* used to get the entries matching the specified criteria
			* @param criteria - Criteria to filter the results
			* @return PolicyURIQueryString instance
			*/
            @Override
            public PolicyURIQueryString setCriteria(Criteria criteria){
                super.setCriteria(criteria);
                return this;
            }

            /*
 			* Applies this query string to its {@link PolicyURI} and returns that URI.
 			* @return PolicyURI instance
 			*/
    
            @Override
            public PolicyURI build(){
                return this.uri.setQueryString(this);
            }
    }
}
}
