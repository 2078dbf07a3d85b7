package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
*<h3> Accounts holds the URI classes used to get/create/update the resources of the "accounts" service through REST API</h3>
* @see com.zoho.accounts.base.Accounts
**/
public class Accounts extends com.zoho.accounts.base.Accounts
{
    /**
    *<h3>TokenPairAuthTokenURI is used to do HTTP operation(POST, PUT, GET, GETS) for Account.User.UserAllDomainsToken.TokenPairAuthToken</h3>
    *To set Auth Header use the TokenPairAuthTokenURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class TokenPairAuthTokenURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zuid 
        * @param token 
        * @param auth_token 
        *
        **/
        TokenPairAuthTokenURI( Object zaid , Object zuid , Object token , Object auth_token  )
        {
            // Segment names and ids alternate, and combine joins them with '/' in this order. With
            // ids 1, 2, 3 and 4 the path reads
            // Account/1/User/2/UserAllDomainsToken/3/TokenPairAuthToken/4. Swapping two arguments
            // addresses a different resource without any error.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"User" , zuid ,"UserAllDomainsToken" , token ,"TokenPairAuthToken" , auth_token } ) );
        }
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zuid 
        * @param token 
        *
        **/
        TokenPairAuthTokenURI( Object zaid , Object zuid , Object token  )
        {
            // The last id is left off, so the path ends at TokenPairAuthToken and addresses the
            // whole collection under one UserAllDomainsToken.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"User" , zuid ,"UserAllDomainsToken" , token ,"TokenPairAuthToken" } ) );
        }
        /**
         * Rewraps a URI returned by the base operations or by URI.getInstance so callers get the
         * typed class back. Only the resource name, query string and representation are copied.
         * The auth header is not copied.
         */
        TokenPairAuthTokenURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            // The cast picks the QueryString overload, which rebuilds the query from its text as a
            // TokenPairAuthTokenURIQueryString bound to this URI. getQueryString depends on that
            // type.
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        /**
         * Overridden only to return the subtype, so POST, PUT and POSTONPUT can chain it onto the
         * instance they create.
         */
        @Override
        public TokenPairAuthTokenURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        /**
         * The cast holds only if the base returns a TokenPairAuthToken for this path. Any other
         * type throws ClassCastException.
         */
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken GET() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken )super.GET();
        }
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[]  )super.GETS();
        }
        /**
         * next and previous page through the results of GETS. Their casts follow the same rule as
         * GETS.
         */
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] next() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[]  )super.next();
        }
        @Override
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return TokenPairAuthTokenURI - TokenPairAuthTokenURI(returns a TokenPairAuthTokenURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public TokenPairAuthTokenURI POST(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws com.zoho.resource.ResourceException
        {
            // The URI from the base POST is wrapped and then given this instance's auth header,
            // because the copy constructor does not carry it.
            URI uri =  super.POST( m ) ;
            return new TokenPairAuthTokenURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return TokenPairAuthTokenURI - returns a TokenPairAuthTokenURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public TokenPairAuthTokenURI PUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new TokenPairAuthTokenURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(TokenPairAuthToken)
        * @return TokenPairAuthTokenURI - returns a TokenPairAuthTokenURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public TokenPairAuthTokenURI POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new TokenPairAuthTokenURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(TokenPairAuthToken)
        * @return TokenPairAuthToken - returns a TokenPairAuthToken instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken POSTnGET(AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken m) throws com.zoho.resource.ResourceException
        {
            // The result is cast like GET's, so the base must return a TokenPairAuthToken here.
            return (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken)super.POSTnGET( m ) ;
        }
        @Override
        public TokenPairAuthTokenURI setQueryString(String queryStr)
        {
            // Every setter in this class ends at the typed overload below, so the stored query
            // string is a TokenPairAuthTokenURIQueryString. The cast in getQueryString relies on
            // this.
            return setQueryString( new TokenPairAuthTokenURIQueryString( this , queryStr ) );
        }
        @Override
        public TokenPairAuthTokenURI setQueryString( QueryString qs )
        {
            // Turning qs into text and back rebinds a query string taken from another URI to this
            // one, even when qs already has the typed class. A null qs throws NullPointerException
            // here.
            return setQueryString ( ( qs ).toString() );
        }
        /**
         * This is the only overload that reaches the base setter. It returns this for chaining.
         */
        public TokenPairAuthTokenURI setQueryString( TokenPairAuthTokenURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public TokenPairAuthTokenURIQueryString getQueryString()
        {
            // An empty typed query string is created on first access. Callers can then chain
            // setLimit or setCriteria and build without a null check.
            if ( ! hasQueryString() )
            {
                setQueryString( new TokenPairAuthTokenURIQueryString( this ) );
            }
            return ( TokenPairAuthTokenURIQueryString )super.getQueryString();
        }
        /**
         * selfUrl is resolved against this URI's REST context. The returned instance has no auth
         * header of its own.
         */
        public TokenPairAuthTokenURI getInstance( String selfUrl )
        {
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new TokenPairAuthTokenURI( uri );
        }
        /**
         * This class is typed to its URI so that setLimit, setCriteria and build chain back to it.
         * build attaches the query string to the uri given at construction, which need not be the
         * enclosing instance.
         */
        public class TokenPairAuthTokenURIQueryString extends QueryString{
            TokenPairAuthTokenURI uri = null;
            public TokenPairAuthTokenURIQueryString( TokenPairAuthTokenURI uri ){
                super( uri );
                this.uri = uri;
            }
            public TokenPairAuthTokenURIQueryString( TokenPairAuthTokenURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            /**
             * Overridden only to narrow the return type. The values pass to the base unchanged.
             */
            @Override
            public TokenPairAuthTokenURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  TokenPairAuthTokenURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public TokenPairAuthTokenURI build()
            {
                // Returns the owning URI, so getQueryString().setLimit(start, count).build() ends
                // on the URI, ready for GETS.
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getI18nURI used to do URI operation for a single I18n</p>
    * @param zaid id
    * @param zaaid zaaid
    * @param language_code lang
    * @param i18n_attribute_name attr name
    * @return I18nURI - I18nURI
    */
    public static I18nURI getI18nURI( Object zaid , Object zaaid , Object language_code , Object i18n_attribute_name )
    {
        // The constructors are package-private, so code outside this package builds an I18nURI
        // through these factories.
        return new I18nURI( zaid , zaaid , language_code , i18n_attribute_name );
    }
    /**
    * To build URI 
    * <p> getI18nURI used to do URI operation for all I18n of a Lang</p>
    * @param zaid id
    * @param zaaid zaaid
    * @param language_code lang
    * @return I18nURI - I18nURI
    */
    public static I18nURI getI18nURI( Object zaid , Object zaaid , Object language_code )
    {
        // Without an attribute name the URI addresses every I18n entry of one Lang.
        return new I18nURI( zaid , zaaid , language_code );
    }
    /**
    *<h3>I18nURI is used to do URI(POST, PUT, GET, GETS) for I18n</h3>
    *To set Auth Header use the I18nURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class I18nURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid
        * @param language_code 
        * @param i18n_attribute_name 
        *
        **/
        I18nURI( Object zaid , Object zaaid , Object language_code , Object i18n_attribute_name  )
        {
            // The path follows the same pattern as TokenPairAuthTokenURI. With zaid 1, zaaid 2,
            // language_code "en" and i18n_attribute_name "title" it reads
            // Account/1/AppAccount/2/Lang/en/I18n/title.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" , language_code ,"I18n" , i18n_attribute_name } ) );
        }
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid 
        * @param language_code 
        *
        **/
        I18nURI( Object zaid , Object zaaid , Object language_code  )
        {
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" , language_code ,"I18n" } ) );
        }
        /**
         * Copies the same three parts as TokenPairAuthTokenURI's copy constructor. The auth header
         * is set again by the callers below.
         */
        I18nURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        @Override
        public I18nURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n GET() throws ResourceException
        {
            // The cast requires the base to return an I18n for this path. Otherwise
            // ClassCastException is thrown.
            return ( AccountsProto.Account.AppAccount.Lang.I18n )super.GET();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang.I18n[]  )super.GETS();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n[] next() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang.I18n[]  )super.next();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang.I18n[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang.I18n[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return I18nURI - I18nURI(returns a I18nURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public I18nURI POST(AccountsProto.Account.AppAccount.Lang.I18n m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POST( m ) ;
            // The auth header is reapplied because the copy constructor leaves it out.
            return new I18nURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return I18nURI - returns a I18nURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public I18nURI PUT(AccountsProto.Account.AppAccount.Lang.I18n m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new I18nURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(I18n)
        * @return I18nURI - returns a I18nURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public I18nURI POSTONPUT(AccountsProto.Account.AppAccount.Lang.I18n m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new I18nURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(I18n)
        * @return I18n - returns a I18n instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.AppAccount.Lang.I18n POSTnGET(AccountsProto.Account.AppAccount.Lang.I18n m) throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.AppAccount.Lang.I18n)super.POSTnGET( m ) ;
        }
        @Override
        public I18nURI setQueryString(String queryStr)
        {
            // As in TokenPairAuthTokenURI, every setter ends at the typed overload, so
            // getQueryString can cast safely to I18nURIQueryString.
            return setQueryString( new I18nURIQueryString( this , queryStr ) );
        }
        @Override
        public I18nURI setQueryString( QueryString qs )
        {
            // Rebuilding from text binds qs to this URI. A null qs throws NullPointerException.
            return setQueryString ( ( qs ).toString() );
        }
        public I18nURI setQueryString( I18nURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public I18nURIQueryString getQueryString()
        {
            // The empty typed query string is created lazily, so the cast below never sees a
            // missing value from this class's setters.
            if ( ! hasQueryString() )
            {
                setQueryString( new I18nURIQueryString( this ) );
            }
            return ( I18nURIQueryString )super.getQueryString();
        }
        /**
         * The result comes from the copy constructor and carries no auth header.
         */
        public I18nURI getInstance( String selfUrl )
        {
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new I18nURI( uri );
        }
        /**
         * build returns the uri given at construction after attaching this query string to it.
         */
        public class I18nURIQueryString extends QueryString{
            I18nURI uri = null;
            public I18nURIQueryString( I18nURI uri ){
                super( uri );
                this.uri = uri;
            }
            public I18nURIQueryString( I18nURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            @Override
            public I18nURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  I18nURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public I18nURI build()
            {
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getSAMLAppLogoURI used to do URI operation for SAMLAppLogo</p>
    * @param zaid acc
    * @param app_id app id
    * @return SAMLAppLogoURI - SAMLAppLogoURI
    */
    public static SAMLAppLogoURI getSAMLAppLogoURI( Object zaid , Object app_id )
    {
        // The constructors are package-private, so this factory is the public way to reach a
        // SAMLAppLogo path.
        return new SAMLAppLogoURI( zaid , app_id );
    }
    /**
    * Builds a SAMLAppLogoURI without a resource path
    * @return SAMLAppLogoURI - SAMLAppLogoURI
    */
    private static SAMLAppLogoURI getSAMLAppLogoURI( int dummy )
    {
        // The int value is ignored. It only selects the private constructor that passes a null
        // resource name.
        return new SAMLAppLogoURI( dummy );
    }
    /**
    *<h3>SAMLAppLogoURI is used to do URI(POST, PUT, GET, GETS) for SAMLAppLogo</h3>
    *To set Auth Header use the SAMLAppLogoURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class SAMLAppLogoURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param app_id
        *
        **/
        SAMLAppLogoURI( Object zaid , Object app_id  )
        {
            // No id follows SAMLAppLogo, so ids 1 and 2 give Account/1/SAMLApp/2/SAMLAppLogo.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"SAMLApp" , app_id ,"SAMLAppLogo" } ) );
        }
        private SAMLAppLogoURI( int dummy  )
        {
            // dummy is not read. The base gets null instead of a combined path.
            super ( "accounts" , null  );
        }
        /**
         * Only the resource name, query string and representation are copied, as in the other URI
         * classes.
         */
        SAMLAppLogoURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        @Override
        public SAMLAppLogoURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo GET() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo )super.GET();
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo[]  )super.GETS();
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo[] next() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo[]  )super.next();
        }
        @Override
        public AccountsProto.Account.SAMLApp.SAMLAppLogo[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.SAMLApp.SAMLAppLogo[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return SAMLAppLogoURI - SAMLAppLogoURI(returns a SAMLAppLogoURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public SAMLAppLogoURI POST(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POST( m ) ;
            // The auth header is reapplied because the copy constructor does not carry it.
            return new SAMLAppLogoURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return SAMLAppLogoURI - returns a SAMLAppLogoURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public SAMLAppLogoURI PUT(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new SAMLAppLogoURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(SAMLAppLogo)
        * @return SAMLAppLogoURI - returns a SAMLAppLogoURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public SAMLAppLogoURI POSTONPUT(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new SAMLAppLogoURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(SAMLAppLogo)
        * @return SAMLAppLogo - returns a SAMLAppLogo instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.SAMLApp.SAMLAppLogo POSTnGET(AccountsProto.Account.SAMLApp.SAMLAppLogo m) throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.SAMLApp.SAMLAppLogo)super.POSTnGET( m ) ;
        }
        @Override
        public SAMLAppLogoURI setQueryString(String queryStr)
        {
            // Every setter ends at the typed overload, which keeps the cast in getQueryString
            // valid.
            return setQueryString( new SAMLAppLogoURIQueryString( this , queryStr ) );
        }
        @Override
        public SAMLAppLogoURI setQueryString( QueryString qs )
        {
            return setQueryString ( ( qs ).toString() );
        }
        public SAMLAppLogoURI setQueryString( SAMLAppLogoURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public SAMLAppLogoURIQueryString getQueryString()
        {
            // An empty typed query string is created on first access so chained setLimit or
            // setCriteria calls work.
            if ( ! hasQueryString() )
            {
                setQueryString( new SAMLAppLogoURIQueryString( this ) );
            }
            return ( SAMLAppLogoURIQueryString )super.getQueryString();
        }
        public SAMLAppLogoURI getInstance( String selfUrl )
        {
            // The returned instance has no auth header of its own.
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new SAMLAppLogoURI( uri );
        }
        /**
         * build attaches this query string to the uri it was constructed with and returns that
         * uri.
         */
        public class SAMLAppLogoURIQueryString extends QueryString{
            SAMLAppLogoURI uri = null;
            public SAMLAppLogoURIQueryString( SAMLAppLogoURI uri ){
                super( uri );
                this.uri = uri;
            }
            public SAMLAppLogoURIQueryString( SAMLAppLogoURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            @Override
            public SAMLAppLogoURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  SAMLAppLogoURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public SAMLAppLogoURI build()
            {
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getLangURI used to do URI operation for a single Lang</p>
    * @param zaid id
    * @param zaaid zaaid
    * @param language_code lang
    * @return LangURI - LangURI
    */
    public static LangURI getLangURI( Object zaid , Object zaaid , Object language_code  )
    {
        // Passing language_code addresses one Lang of the AppAccount.
        return new LangURI( zaid , zaaid , language_code  );
    }
    /**
    * To build URI 
    * <p> getLangURI used to do URI operation for all Lang of an AppAccount</p>
    * @param zaid id
    * @param zaaid zaaid
    * @return LangURI - LangURI
    */
    public static LangURI getLangURI( Object zaid , Object zaaid  )
    {
        // Without language_code the URI addresses every Lang of the AppAccount.
        return new LangURI( zaid , zaaid  );
    }
    /**
    *<h3>LangURI is used to do URI(POST, PUT, GET, GETS) for Lang</h3>
    *To set Auth Header use the LangURI's instance method <code>setAuthHeader({@link com.zoho.resource.AuthHeader Authentication Header})</code><br>
    **/
    public static class LangURI extends URI
    {
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid
        * @param language_code 
        *
        **/
        LangURI( Object zaid , Object zaaid , Object language_code  )
        {
            // With zaid 1, zaaid 2 and language_code "en" the path reads
            // Account/1/AppAccount/2/Lang/en.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" , language_code } ) );
        }
        /**
        * Constructor to create a URI with given inputs as parameters
        * @param zaid 
        * @param zaaid 
        *
        **/
        LangURI( Object zaid , Object zaaid  )
        {
            // The path ends at Lang, so GETS, next and previous walk the Lang collection.
            super ( "accounts" , combine( '/',new Object[]{ "Account" , zaid ,"AppAccount" , zaaid ,"Lang" } ) );
        }
        /**
         * Copies the resource name, query string and representation. Callers reapply the auth
         * header.
         */
        LangURI( URI uri )
        {
            super( "accounts" , uri.getUniqueResourceName() );
            setQueryString( ( QueryString )uri.getQueryString() );
            setRepresentation( uri.getRepresentation() );
        }
        
        @Override
        public LangURI setAuthHeader( AuthHeader authHeader)
        {
            super.setAuthHeader ( authHeader ) ;
            return this;
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang GET() throws ResourceException
        {
            // The cast requires the base to return a Lang for this path. Otherwise
            // ClassCastException is thrown.
            return ( AccountsProto.Account.AppAccount.Lang )super.GET();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang[] GETS() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang[]  )super.GETS();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang[] next() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang[]  )super.next();
        }
        @Override
        public AccountsProto.Account.AppAccount.Lang[] previous() throws ResourceException
        {
            return ( AccountsProto.Account.AppAccount.Lang[]  )super.previous();
        }
        /**
        * use this method to do POST operation for this URI(URI)
        * @return LangURI - LangURI(returns a LangURI instance after POST operation)
        * @throws com.zoho.resource.ResourceException
        **/
        public LangURI POST(AccountsProto.Account.AppAccount.Lang m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POST( m ) ;
            // The auth header is reapplied because the copy constructor leaves it out.
            return new LangURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do PUT operation for this URI(URI)
        * @return LangURI - returns a LangURI instance after PUT operation
        * @throws com.zoho.resource.ResourceException
        **/
        public LangURI PUT(AccountsProto.Account.AppAccount.Lang m) throws ResourceException
        {
            URI uri =  super.PUT( m ) ;
            return new LangURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POSTONPUT operation for this URI(Lang)
        * @return LangURI - returns a LangURI instance after POSTONPUT operation
        * @throws ResourceException
        **/
        public LangURI POSTONPUT(AccountsProto.Account.AppAccount.Lang m) throws com.zoho.resource.ResourceException
        {
            URI uri =  super.POSTONPUT( m ) ;
            return new LangURI( uri ).setAuthHeader(this.getAuthHeader());
        }
        /**
        * use this method to do POST operation and immediate GET for this URI(Lang)
        * @return Lang - returns a Lang instance after POST operation
        * @throws ResourceException
        **/
        public AccountsProto.Account.AppAccount.Lang POSTnGET(AccountsProto.Account.AppAccount.Lang m) throws com.zoho.resource.ResourceException
        {
            return (AccountsProto.Account.AppAccount.Lang)super.POSTnGET( m ) ;
        }
        @Override
        public LangURI setQueryString(String queryStr)
        {
            // Every setter ends at the typed overload, which keeps the cast in getQueryString
            // valid.
            return setQueryString( new LangURIQueryString( this , queryStr ) );
        }
        @Override
        public LangURI setQueryString( QueryString qs )
        {
            return setQueryString ( ( qs ).toString() );
        }
        public LangURI setQueryString( LangURIQueryString qs )
        {
            super.setQueryString ( ( QueryString ) qs );
            return this;
        }
        @Override
        public LangURIQueryString getQueryString()
        {
            // Creates the typed query string lazily so callers can chain on it without a null
            // check.
            if ( ! hasQueryString() )
            {
                setQueryString( new LangURIQueryString( this ) );
            }
            return ( LangURIQueryString )super.getQueryString();
        }
        public LangURI getInstance( String selfUrl )
        {
            // The returned instance has no auth header of its own.
            URI uri  = URI.getInstance( getRESTContext() , selfUrl );
            return new LangURI( uri );
        }
        /**
         * build attaches this query string to the uri it was constructed with and returns that
         * uri.
         */
        public class LangURIQueryString extends QueryString{
            LangURI uri = null;
            public LangURIQueryString( LangURI uri ){
                super( uri );
                this.uri = uri;
            }
            public LangURIQueryString( LangURI uri , String queryStr ){
                super( uri , queryStr );
                this.uri = uri;
            }
            
            @Override
            public LangURIQueryString setLimit(int startIndex, int noOfResults)
            {
                super.setLimit( startIndex , noOfResults );
                return this;
            }

            @Override
            public  LangURIQueryString setCriteria( Criteria criteria )
            {
                super.setCriteria( criteria );
                return this;
            }

            @Override
            public LangURI build()
            {
                return uri.setQueryString( this );
            }
        }
    }
    
    
    /**
    * To build URI 
    * <p> getOAuthAccessGrantURI used to do URI operation for a single OAuthAccessGrant</p>
    * @param zaid id
    * @param zuid
    * @param client_zid
    * @return OAuthAccessGrantURI - OAuthAccessGrantURI
    */
    public static OAuthAccessGrantURI getOAuthAccessGrantURI( Object zaid , Object zuid , Object client_zid  )
    {
        // client_zid selects a single grant under the user.
        return new OAuthAccessGrantURI( zaid , zuid , client_zid  );
    }
    /**
    * To build URI 
    * <p> getOAuthAccessGrantURI used to do URI operation for all OAuthAccessGrant of a User</p>
    * @param zaid id
    * @param zuid
    * @return OAuthAccessGrantURI - OAuthAccessGrantURI
    */
    public static OAuthAccessGrantURI getOAuthAccessGrantURI( Object zaid , Object zuid  )
    {
        // Leaving out client_zid addresses every OAuthAccessGrant of the user.
        return new OAuthAccessGrantURI( zaid , zuid  );
    }
}
