package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Groups typed URI classes for resources of the accounts service. Each class builds its path from
 * parent keys and casts base results to the matching AccountsProto type.
 */
public class Accounts extends com.zoho.accounts.base.Accounts
{
	

        /**
         * Typed URI for OIDCAttribute resources under an account's OIDCAuthentication. Its methods
         * narrow base URI results to AccountsProto types. The constructors are package-private, so
         * code outside com.zoho.accounts cannot call them directly.
         */
        public static class OIDCAttributeURI extends URI
        {
            OIDCAttributeURI(Object zaid,Object oidc_id,Object app_id)
            {
                // The path segments alternate a type name and its key. For zaid 7, oidc_id 3 and
                // app_id 9, the segments are Account, 7, OIDCAuthentication, 3, OIDCAttribute, 9,
                // combined with '/'.
                super("accounts",combine('/',new Object[]{"Account",zaid,"OIDCAuthentication",oidc_id,"OIDCAttribute",app_id}));
               
            }
            /**
             * Same segments without the final key, so the path ends at the OIDCAttribute type
             * name.
             */
            OIDCAttributeURI(Object zaid,Object oidc_id)
            {
                super("accounts",combine('/',new Object[]{"Account",zaid,"OIDCAuthentication",oidc_id,"OIDCAttribute"}));
               
            }

            /**
             * Copy constructor that rewraps the base URIs returned by POST, PUT, POSTONPUT and
             * getInstance. It copies the resource name, query string and representation, but not
             * the auth header, so callers must set that separately. The cast to QueryString
             * selects the overload that rebuilds the typed query string.
             */
            OIDCAttributeURI(URI uri)
            {
                super("accounts",uri.getUniqueResourceName());
                this.setQueryString((QueryString)(uri.getQueryString()));
                setRepresentation(uri.getRepresentation());
            }
      
            public OIDCAttributeURI setAuthHeader(AuthHeader authHeader)
            {
                super.setAuthHeader(authHeader);
                return this;
            }

            /**
             * The cast throws ClassCastException if the base call returns another type. A null
             * result passes through unchanged.
             */
            public AccountsProto.Account.OIDCAuthentication.OIDCAttribute GET() throws ResourceException
            {
                return (AccountsProto.Account.OIDCAuthentication.OIDCAttribute)(super.GET());
            }

            /**
             * The array itself must have been created with this element type. An Object[] holding
             * matching elements still throws ClassCastException.
             */
            public AccountsProto.Account.OIDCAuthentication.OIDCAttribute[] GETS() throws ResourceException
            {
                return (AccountsProto.Account.OIDCAuthentication.OIDCAttribute[])(super.GETS());
            }

            /**
             * Applies the same typed array cast as GETS to the page returned by the base class.
             */
            public AccountsProto.Account.OIDCAuthentication.OIDCAttribute[] next() throws ResourceException
            {
                return (AccountsProto.Account.OIDCAuthentication.OIDCAttribute[])(super.next());
            }

            public AccountsProto.Account.OIDCAuthentication.OIDCAttribute[] previous() throws ResourceException
            {
                return (AccountsProto.Account.OIDCAuthentication.OIDCAttribute[])(super.previous());
            }

            public OIDCAttributeURI POST(AccountsProto.Account.OIDCAuthentication.OIDCAttribute m) throws ResourceException
            {
                URI uri= super.POST(m);
                // The copy constructor drops the auth header, so it is re-applied from this URI.
                // Without this, calls on the returned URI would not carry this URI's auth header.
                return new OIDCAttributeURI(uri).setAuthHeader(getAuthHeader());
            }

            public OIDCAttributeURI PUT(AccountsProto.Account.OIDCAuthentication.OIDCAttribute m) throws ResourceException
            {
                URI uri= super.PUT(m);
                return new OIDCAttributeURI(uri).setAuthHeader(getAuthHeader());
            }

            public OIDCAttributeURI POSTONPUT(AccountsProto.Account.OIDCAuthentication.OIDCAttribute m) throws ResourceException
            {
                URI uri= super.POSTONPUT(m);
                return new OIDCAttributeURI(uri).setAuthHeader(getAuthHeader());
            }

            /**
             * Returns the entity rather than a URI, so no auth header is carried over to a new URI
             * here.
             */
            public AccountsProto.Account.OIDCAuthentication.OIDCAttribute POSTnGET(AccountsProto.Account.OIDCAuthentication.OIDCAttribute m) throws ResourceException
            {
                return (AccountsProto.Account.OIDCAuthentication.OIDCAttribute)(super.POSTnGET(m));
            }
      
            public OIDCAttributeURI setQueryString(String queryStr)
            {
               return setQueryString(new OIDCAttributeURIQueryString(this,queryStr));
            }
            
            /**
             * Re-serialises any QueryString with toString and re-parses it into the typed
             * subclass. This keeps the cast in getQueryString valid. Handing the given object
             * straight to super would store a plain QueryString and break that cast. A null qs
             * throws NullPointerException at toString.
             */
            public OIDCAttributeURI setQueryString(QueryString qs)
            {
                return setQueryString(qs.toString());
            }

            public OIDCAttributeURI setQueryString(OIDCAttributeURIQueryString qs)
            {
               super.setQueryString(qs);
               return this;
            }
            
            public OIDCAttributeURIQueryString getQueryString()
            {
                // Lazily creates an empty typed query string so callers can chain setLimit or
                // setCriteria without a null check. The cast holds because every setQueryString
                // overload here stores the typed subclass.
                if(!hasQueryString())
                    setQueryString(new OIDCAttributeURIQueryString(this));
                return (OIDCAttributeURIQueryString)super.getQueryString();
            }

            /**
             * Resolves selfUrl against this URI's REST and remote contexts. Unlike POST and PUT,
             * this does not copy the auth header, so set it on the result before making calls.
             */
            public OIDCAttributeURI getInstance(String selfUrl)
            {
                URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new OIDCAttributeURI(uri);
            }


           /**
            * A non-static inner class, so each instance is also bound to the enclosing URI. The
            * uri field holds the URI that build() writes to.
            */
           public class OIDCAttributeURIQueryString extends QueryString
           {
              OIDCAttributeURI uri = null;
              public OIDCAttributeURIQueryString(OIDCAttributeURI uri)
              {
                  super(uri);
                  this.uri =uri;

              }
              public OIDCAttributeURIQueryString(OIDCAttributeURI uri,String queryStr)
              {
                  super(uri,queryStr);
                  this.uri =uri;
              }
              /**
               * Overridden only to return the typed builder, so setLimit and setCriteria can be
               * chained before build().
               */
              public OIDCAttributeURIQueryString setLimit(int startIndex, int noOfResults)
              {
                  super.setLimit(startIndex,noOfResults);
                  return this;
              }
              public OIDCAttributeURIQueryString setCriteria(Criteria criteria)
              {
                  super.setCriteria(criteria);
                  return this;
              }
              /**
               * Attaches this query string to the URI passed at construction and returns that URI.
               * This ends a chain such as getQueryString().setLimit(0, 50).build().
               */
              public OIDCAttributeURI build()
              {
                  return uri.setQueryString(this);
              }
           }
        
        }

        /**
         * Public entry points, since the PortalMappingURI constructors are package-private. The
         * two-key form omits mapping_key.
         */
        public static PortalMappingURI getPortalMappingURI(Object zaid,Object org_type,Object mapping_key)
        {
            return new PortalMappingURI(zaid,org_type,mapping_key);
        } 

        public static PortalMappingURI getPortalMappingURI(Object zaid,Object org_type)
        {
            return new PortalMappingURI(zaid,org_type);
        } 

        /**
         * Follows the same pattern as OIDCAttributeURI, for PortalMapping under
         * ClientPortalOrgType. The same query string and auth header rules apply.
         */
        public static class PortalMappingURI extends URI
        {
            PortalMappingURI(Object zaid,Object org_type,Object mapping_key)
            {
                // For zaid 7, org_type 2 and mapping_key 5, the segments are Account, 7,
                // ClientPortalOrgType, 2, PortalMapping, 5.
                super("accounts",combine('/',new Object[]{"Account",zaid,"ClientPortalOrgType",org_type,"PortalMapping",mapping_key}));
               
            }
            PortalMappingURI(Object zaid,Object org_type)
            {
                super("accounts",combine('/',new Object[]{"Account",zaid,"ClientPortalOrgType",org_type,"PortalMapping"}));
               
            }

            PortalMappingURI(URI uri)
            {
                super("accounts",uri.getUniqueResourceName());
                this.setQueryString((QueryString)(uri.getQueryString()));
                setRepresentation(uri.getRepresentation());
            }
      
            public PortalMappingURI setAuthHeader(AuthHeader authHeader)
            {
                super.setAuthHeader(authHeader);
                return this;
            }

            public AccountsProto.Account.ClientPortalOrgType.PortalMapping GET() throws ResourceException
            {
                return (AccountsProto.Account.ClientPortalOrgType.PortalMapping)(super.GET());
            }

            public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] GETS() throws ResourceException
            {
                return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[])(super.GETS());
            }

            public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] next() throws ResourceException
            {
                return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[])(super.next());
            }

            public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] previous() throws ResourceException
            {
                return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[])(super.previous());
            }

            public PortalMappingURI POST(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException
            {
                URI uri= super.POST(m);
                // Same rule as the other POST methods: the auth header is re-applied because the
                // copy constructor does not carry it.
                return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
            }

            public PortalMappingURI PUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException
            {
                URI uri= super.PUT(m);
                return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
            }

            public PortalMappingURI POSTONPUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException
            {
                URI uri= super.POSTONPUT(m);
                return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
            }

            public AccountsProto.Account.ClientPortalOrgType.PortalMapping POSTnGET(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException
            {
                return (AccountsProto.Account.ClientPortalOrgType.PortalMapping)(super.POSTnGET(m));
            }
      
            public PortalMappingURI setQueryString(String queryStr)
            {
               return setQueryString(new PortalMappingURIQueryString(this,queryStr));
            }
            
            public PortalMappingURI setQueryString(QueryString qs)
            {
                return setQueryString(qs.toString());
            }

            public PortalMappingURI setQueryString(PortalMappingURIQueryString qs)
            {
               super.setQueryString(qs);
               return this;
            }
            
            public PortalMappingURIQueryString getQueryString()
            {
                if(!hasQueryString())
                    setQueryString(new PortalMappingURIQueryString(this));
                return (PortalMappingURIQueryString)super.getQueryString();
            }

            public PortalMappingURI getInstance(String selfUrl)
            {
                URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new PortalMappingURI(uri);
            }


           public class PortalMappingURIQueryString extends QueryString
           {
              PortalMappingURI uri = null;
              public PortalMappingURIQueryString(PortalMappingURI uri)
              {
                  super(uri);
                  this.uri =uri;

              }
              public PortalMappingURIQueryString(PortalMappingURI uri,String queryStr)
              {
                  super(uri,queryStr);
                  this.uri =uri;
              }
              public PortalMappingURIQueryString setLimit(int startIndex, int noOfResults)
              {
                  super.setLimit(startIndex,noOfResults);
                  return this;
              }
              public PortalMappingURIQueryString setCriteria(Criteria criteria)
              {
                  super.setCriteria(criteria);
                  return this;
              }
              public PortalMappingURI build()
              {
                  return uri.setQueryString(this);
              }
           }
        
        }

        /**
         * The three-key form omits user_agent_id, so the path ends at the UserSigninUserAgent type
         * name.
         */
        public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid,Object zuid,Object location,Object user_agent_id)
        {
            return new UserSigninUserAgentURI(zaid,zuid,location,user_agent_id);
        } 

        public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid,Object zuid,Object location)
        {
            return new UserSigninUserAgentURI(zaid,zuid,location);
        } 

        /**
         * Follows the same pattern as OIDCAttributeURI, nested one level deeper under User and
         * UserSigninLocation.
         */
        public static class UserSigninUserAgentURI extends URI
        {
            UserSigninUserAgentURI(Object zaid,Object zuid,Object location,Object user_agent_id)
            {
                // For zaid 7, zuid 11, location 4 and user_agent_id 8, the segments are Account,
                // 7, User, 11, UserSigninLocation, 4, UserSigninUserAgent, 8.
                super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserSigninLocation",location,"UserSigninUserAgent",user_agent_id}));
               
            }
            UserSigninUserAgentURI(Object zaid,Object zuid,Object location)
            {
                super("accounts",combine('/',new Object[]{"Account",zaid,"User",zuid,"UserSigninLocation",location,"UserSigninUserAgent"}));
               
            }

            UserSigninUserAgentURI(URI uri)
            {
                super("accounts",uri.getUniqueResourceName());
                this.setQueryString((QueryString)(uri.getQueryString()));
                setRepresentation(uri.getRepresentation());
            }
      
            public UserSigninUserAgentURI setAuthHeader(AuthHeader authHeader)
            {
                super.setAuthHeader(authHeader);
                return this;
            }

            public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent GET() throws ResourceException
            {
                return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)(super.GET());
            }

            public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] GETS() throws ResourceException
            {
                return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])(super.GETS());
            }

            public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] next() throws ResourceException
            {
                return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])(super.next());
            }

            public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] previous() throws ResourceException
            {
                return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[])(super.previous());
            }

            public UserSigninUserAgentURI POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException
            {
                URI uri= super.POST(m);
                // The auth header is re-applied here because the copy constructor does not carry
                // it.
                return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
            }

            public UserSigninUserAgentURI PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException
            {
                URI uri= super.PUT(m);
                return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
            }

            public UserSigninUserAgentURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException
            {
                URI uri= super.POSTONPUT(m);
                return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
            }

            public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent POSTnGET(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent m) throws ResourceException
            {
                return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent)(super.POSTnGET(m));
            }
      
            public UserSigninUserAgentURI setQueryString(String queryStr)
            {
               return setQueryString(new UserSigninUserAgentURIQueryString(this,queryStr));
            }
            
            public UserSigninUserAgentURI setQueryString(QueryString qs)
            {
                return setQueryString(qs.toString());
            }

            public UserSigninUserAgentURI setQueryString(UserSigninUserAgentURIQueryString qs)
            {
               super.setQueryString(qs);
               return this;
            }
            
            public UserSigninUserAgentURIQueryString getQueryString()
            {
                if(!hasQueryString())
                    setQueryString(new UserSigninUserAgentURIQueryString(this));
                return (UserSigninUserAgentURIQueryString)super.getQueryString();
            }

            public UserSigninUserAgentURI getInstance(String selfUrl)
            {
                URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new UserSigninUserAgentURI(uri);
            }


           public class UserSigninUserAgentURIQueryString extends QueryString
           {
              UserSigninUserAgentURI uri = null;
              public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI uri)
              {
                  super(uri);
                  this.uri =uri;

              }
              public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI uri,String queryStr)
              {
                  super(uri,queryStr);
                  this.uri =uri;
              }
              public UserSigninUserAgentURIQueryString setLimit(int startIndex, int noOfResults)
              {
                  super.setLimit(startIndex,noOfResults);
                  return this;
              }
              public UserSigninUserAgentURIQueryString setCriteria(Criteria criteria)
              {
                  super.setCriteria(criteria);
                  return this;
              }
              public UserSigninUserAgentURI build()
              {
                  return uri.setQueryString(this);
              }
           }
        
        }

        /**
         * This type has only one public form. Its path always ends at the AuthDomainSignup type
         * name with no trailing key.
         */
        public static AuthDomainSignupURI getAuthDomainSignupURI(Object zaid,Object domain_name)
        {
            return new AuthDomainSignupURI(zaid,domain_name);
        }
	/**
	 * Private, so it is reachable only inside Accounts. The argument is passed through and
	 * ignored.
	 */
	private static AuthDomainSignupURI getAuthDomainSignupURI(int dummy)
	{
	    return new AuthDomainSignupURI(dummy);
	}

        /**
         * Follows the same pattern as OIDCAttributeURI, for AuthDomainSignup under AuthDomain. It
         * has an extra private constructor that builds an instance with no resource name.
         */
        public static class AuthDomainSignupURI extends URI
        {
            AuthDomainSignupURI(Object zaid,Object domain_name)
            {
                // For zaid 7 and domain_name d, the segments are Account, 7, AuthDomain, d,
                // AuthDomainSignup.
                super("accounts",combine('/',new Object[]{"Account",zaid,"AuthDomain",domain_name,"AuthDomainSignup"}));
               
            }
	    /**
	     * The int value is ignored; it only gives this constructor a signature distinct from the
	     * others. The resource name is null, so this instance carries no path built from keys.
	     */
	    private AuthDomainSignupURI(int dummy) 
	    {
		super("accounts", null);
	    }

            AuthDomainSignupURI(URI uri)
            {
                super("accounts",uri.getUniqueResourceName());
                this.setQueryString((QueryString)(uri.getQueryString()));
                setRepresentation(uri.getRepresentation());
            }
      
            public AuthDomainSignupURI setAuthHeader(AuthHeader authHeader)
            {
                super.setAuthHeader(authHeader);
                return this;
            }

            public AccountsProto.Account.AuthDomain.AuthDomainSignup GET() throws ResourceException
            {
                return (AccountsProto.Account.AuthDomain.AuthDomainSignup)(super.GET());
            }

            public AccountsProto.Account.AuthDomain.AuthDomainSignup[] GETS() throws ResourceException
            {
                return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(super.GETS());
            }

            public AccountsProto.Account.AuthDomain.AuthDomainSignup[] next() throws ResourceException
            {
                return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(super.next());
            }

            public AccountsProto.Account.AuthDomain.AuthDomainSignup[] previous() throws ResourceException
            {
                return (AccountsProto.Account.AuthDomain.AuthDomainSignup[])(super.previous());
            }

            public AuthDomainSignupURI POST(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
            {
                URI uri= super.POST(m);
                // The auth header is re-applied here because the copy constructor does not carry
                // it.
                return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
            }

            public AuthDomainSignupURI PUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
            {
                URI uri= super.PUT(m);
                return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
            }

            public AuthDomainSignupURI POSTONPUT(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
            {
                URI uri= super.POSTONPUT(m);
                return new AuthDomainSignupURI(uri).setAuthHeader(getAuthHeader());
            }

            public AccountsProto.Account.AuthDomain.AuthDomainSignup POSTnGET(AccountsProto.Account.AuthDomain.AuthDomainSignup m) throws ResourceException
            {
                return (AccountsProto.Account.AuthDomain.AuthDomainSignup)(super.POSTnGET(m));
            }
      
            public AuthDomainSignupURI setQueryString(String queryStr)
            {
               return setQueryString(new AuthDomainSignupURIQueryString(this,queryStr));
            }
            
            public AuthDomainSignupURI setQueryString(QueryString qs)
            {
                return setQueryString(qs.toString());
            }

            public AuthDomainSignupURI setQueryString(AuthDomainSignupURIQueryString qs)
            {
               super.setQueryString(qs);
               return this;
            }
            
            public AuthDomainSignupURIQueryString getQueryString()
            {
                if(!hasQueryString())
                    setQueryString(new AuthDomainSignupURIQueryString(this));
                return (AuthDomainSignupURIQueryString)super.getQueryString();
            }

            public AuthDomainSignupURI getInstance(String selfUrl)
            {
                URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
                return new AuthDomainSignupURI(uri);
            }


           public class AuthDomainSignupURIQueryString extends QueryString
           {
              AuthDomainSignupURI uri = null;
              public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri)
              {
                  super(uri);
                  this.uri =uri;

              }
              public AuthDomainSignupURIQueryString(AuthDomainSignupURI uri,String queryStr)
              {
                  super(uri,queryStr);
                  this.uri =uri;
              }
              public AuthDomainSignupURIQueryString setLimit(int startIndex, int noOfResults)
              {
                  super.setLimit(startIndex,noOfResults);
                  return this;
              }
              public AuthDomainSignupURIQueryString setCriteria(Criteria criteria)
              {
                  super.setCriteria(criteria);
                  return this;
              }
              public AuthDomainSignupURI build()
              {
                  return uri.setQueryString(this);
              }
           }
        
        }

        /**
         * Mirrors the other factories: the two-key form below passes only zaid and zuid and omits
         * yubikey_id.
         */
        public static YubikeyRegistrationDataURI getYubikeyRegistrationDataURI(Object zaid,Object zuid,Object yubikey_id)
        {
            return new YubikeyRegistrationDataURI(zaid,zuid,yubikey_id);
        } 

        public static YubikeyRegistrationDataURI getYubikeyRegistrationDataURI(Object zaid,Object zuid)
        {
            return new YubikeyRegistrationDataURI(zaid,zuid);
        } 


    
}
