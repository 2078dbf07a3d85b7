package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

@SuppressWarnings({ "all", "removal" })
public class Accounts extends com.zoho.accounts.base.Accounts
{




	// Typed handle on UserSessionAllowedApps under a user's UserAllDomainsToken. Each request
	// method narrows the base URI result to the matching AccountsProto type, and each URI it
	// returns is of this class.
	public static class UserSessionAllowedAppsURI extends URI
	{
		/**
		 * The key array alternates resource name and key, for example "Account", zaid, "User",
		 * zuid, and so on. The trailing allowed_zid addresses one entry, and the next constructor
		 * leaves it out to address the whole collection.
		 */
		UserSessionAllowedAppsURI( Object zaid, Object zuid, Object token, Object allowed_zid ) {
			super( "accounts", combine( '/', new Object[]{ "Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserSessionAllowedApps", allowed_zid }));
		}
		UserSessionAllowedAppsURI( Object zaid, Object zuid, Object token ) {
			super( "accounts", combine( '/', new Object[]{ "Account", zaid, "User", zuid, "UserAllDomainsToken", token, "UserSessionAllowedApps" }));
		}
		UserSessionAllowedAppsURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName());
			// This calls the overriding setQueryString(QueryString), which builds a new typed
			// query string for this instance instead of reusing the source URI's object.
			setQueryString(( QueryString ) uri.getQueryString());
			setRepresentation( uri.getRepresentation());
		}
		@Override
		public UserSessionAllowedAppsURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps GET() throws ResourceException
		{	return (AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps)super.GET();
		}
    
		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps[] GETS() throws ResourceException
		{	return (AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps[] next() throws ResourceException
		{	return (AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps[])super.next();
		}

		@Override
		public AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps[] previous() throws ResourceException
		{	return (AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps[])super.previous();
		}

		/**
		 * The base result is rewrapped so callers get the typed URI, including its typed query
		 * string.
		 */
		public UserSessionAllowedAppsURI POST( AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps m )  throws ResourceException
		{	URI uri = super.POST( m );
			// The URI-copying constructor carries over only the resource name, query string and
			// representation. The auth header must be set again here, or the returned URI would
			// have none.
			return new UserSessionAllowedAppsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserSessionAllowedAppsURI PUT( AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps m )  throws ResourceException
		{	URI uri = super.PUT( m );
			return new UserSessionAllowedAppsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public UserSessionAllowedAppsURI POSTONPUT( AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps m ) throws ResourceException
		{	URI uri = super.POSTONPUT( m );
			return new UserSessionAllowedAppsURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Returns the entity instead of a URI, so there is no auth header to carry over.
		 */
		public AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps POSTnGET( AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps m )  throws ResourceException
		{	return (AccountsProto.Account.User.UserAllDomainsToken.UserSessionAllowedApps)super.POSTnGET( m );
		}

		@Override
        public UserSessionAllowedAppsURI setQueryString(String queryStr) {
        	return setQueryString( new UserSessionAllowedAppsURIQueryString(this, queryStr));
        }
        
        @Override
        public UserSessionAllowedAppsURI setQueryString( QueryString qs ) {
        	// Re-parses through the string form so the stored query string is always a
        	// UserSessionAllowedAppsURIQueryString tied to this URI. getQueryString casts to that
        	// type, so storing a plain QueryString here would make that cast fail.
        	return setQueryString( qs.toString());
        }
        
        public UserSessionAllowedAppsURI setQueryString( UserSessionAllowedAppsURIQueryString qs ) {
            super.setQueryString( qs );
            return this;
        }
		
		@Override
		public UserSessionAllowedAppsURIQueryString getQueryString() {
            // Created on first use so this never returns null and can be chained straight into
            // setLimit or setCriteria.
            if( !hasQueryString())
                setQueryString( new UserSessionAllowedAppsURIQueryString(this));
            return ( UserSessionAllowedAppsURIQueryString ) super.getQueryString();
        }
		
		public UserSessionAllowedAppsURI getInstance(String selfUrl){
			 URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	         // Unlike POST, PUT and POSTONPUT, this does not copy the auth header, so callers must
	         // set it on the result themselves.
	         return new UserSessionAllowedAppsURI(uri);
			
		}
		
		public class UserSessionAllowedAppsURIQueryString extends QueryString { 
        
	       /**
	        * Kept with its concrete type so build() can return UserSessionAllowedAppsURI without a
	        * cast.
	        */
	       UserSessionAllowedAppsURI uri = null;
	       public UserSessionAllowedAppsURIQueryString(UserSessionAllowedAppsURI uri)
	       {
	           super(uri);
	           this.uri = uri;
	       }
	       public UserSessionAllowedAppsURIQueryString(UserSessionAllowedAppsURI uri, String queryStr)
	       {
	           super(uri, queryStr);
	           this.uri = uri;
	       }
	        @Override
	        public UserSessionAllowedAppsURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	 
	        @Override
	        public UserSessionAllowedAppsURIQueryString setCriteria( Criteria criteria ) {
	            super.setCriteria( criteria );
	            return this;
	        }
        
	       @Override
	       public UserSessionAllowedAppsURI build() {
	           // Stores this query string on its owning URI and returns that URI, which ends a
	           // chain such as getQueryString().setLimit(0, 10).build().
	           return uri.setQueryString(this);
	       }
	    }
	
	}
	// Public entry point for a Logo URI. Only the account key is needed.
	public static LogoURI getLogoURI( Object zaid )
    {
	   return new LogoURI(zaid);
    }
	// The int only selects the private constructor that leaves the resource name null. Its value
	// is never read.
	private static LogoURI getLogoURI(int dummy )
    {
	   return new LogoURI(dummy);
    }
	
	// Typed handle on an account's Logo, built on the same pattern as UserSessionAllowedAppsURI.
	// The path has one key, zaid, and no trailing key after Logo.
	public static  class LogoURI extends URI
	{
		LogoURI( Object zaid ) {
			super( "accounts", combine( '/', new Object[]{ "Account", zaid, "Logo" }));
		}
		private LogoURI(int dummy)
		{
			// Unlike the keyed constructors, this instance has no resource name and so addresses
			// no path.
			super( "accounts", null );
		}
		/**
		 * Copies only the resource name, query string and representation. The auth header is not
		 * carried over.
		 */
		LogoURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName());
			setQueryString(( QueryString ) uri.getQueryString());
			setRepresentation( uri.getRepresentation());
		}
		@Override
		public LogoURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public AccountsProto.Account.Logo GET() throws ResourceException
		{	return (AccountsProto.Account.Logo)super.GET();
		}
    
		@Override
		public AccountsProto.Account.Logo[] GETS() throws ResourceException
		{	return (AccountsProto.Account.Logo[])super.GETS();
		}

		@Override
		public AccountsProto.Account.Logo[] next() throws ResourceException
		{	return (AccountsProto.Account.Logo[])super.next();
		}

		@Override
		public AccountsProto.Account.Logo[] previous() throws ResourceException
		{	return (AccountsProto.Account.Logo[])super.previous();
		}

		public LogoURI POST( AccountsProto.Account.Logo m )  throws ResourceException
		{	URI uri = super.POST( m );
			// The auth header is reapplied because the copying constructor drops it.
			return new LogoURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LogoURI PUT( AccountsProto.Account.Logo m )  throws ResourceException
		{	URI uri = super.PUT( m );
			return new LogoURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LogoURI POSTONPUT( AccountsProto.Account.Logo m ) throws ResourceException
		{	URI uri = super.POSTONPUT( m );
			return new LogoURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.Logo POSTnGET( AccountsProto.Account.Logo m )  throws ResourceException
		{	return (AccountsProto.Account.Logo)super.POSTnGET( m );
		}

		/**
		 * Every query string entering a LogoURI goes through here, so it is always a
		 * LogoURIQueryString tied to this instance.
		 */
		@Override
        public LogoURI setQueryString(String queryStr) {
        	return setQueryString( new LogoURIQueryString(this, queryStr));
        }
        
        @Override
        public LogoURI setQueryString( QueryString qs ) {
        	return setQueryString( qs.toString());
        }
        
        public LogoURI setQueryString( LogoURIQueryString qs ) {
            super.setQueryString( qs );
            return this;
        }
		
		@Override
		public LogoURIQueryString getQueryString() {
            if( !hasQueryString())
                setQueryString( new LogoURIQueryString(this));
            return ( LogoURIQueryString ) super.getQueryString();
        }
		
		/**
		 * The result carries no auth header from this URI.
		 */
		public LogoURI getInstance(String selfUrl){
			 URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	         return new LogoURI(uri);
			
		}
		
		public class LogoURIQueryString extends QueryString { 
        
	       LogoURI uri = null;
	       public LogoURIQueryString(LogoURI uri)
	       {
	           super(uri);
	           this.uri = uri;
	       }
	       public LogoURIQueryString(LogoURI uri, String queryStr)
	       {
	           super(uri, queryStr);
	           this.uri = uri;
	       }
	        @Override
	        public LogoURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	 
	        @Override
	        public LogoURIQueryString setCriteria( Criteria criteria ) {
	            super.setCriteria( criteria );
	            return this;
	        }
        
	       @Override
	       public LogoURI build() {
	           return uri.setQueryString(this);
	       }
	    }
	
	}
	// With zid this addresses one LDAP client user. The four-key overload below addresses every
	// user of that LDAP client.
	public static LDAPClientUserURI getLDAPClientUserURI( Object zaid, Object zaaid, Object sub_service_type, Object ldap_client_id, Object zid )
    {
	   return new LDAPClientUserURI(zaid, zaaid, sub_service_type, ldap_client_id, zid);
    }

	public static LDAPClientUserURI getLDAPClientUserURI( Object zaid, Object zaaid, Object sub_service_type, Object ldap_client_id )
    {
	   return new LDAPClientUserURI(zaid, zaaid, sub_service_type, ldap_client_id);
    }

	
	// Typed handle on LDAPClientUser, five levels deep: Account, AppAccount, AppAccountService,
	// LDAPClient, LDAPClientUser. All four parent keys are needed to address anything.
	public static class LDAPClientUserURI extends URI
	{
		/**
		 * The key order must match the path order: zaid, zaaid, sub_service_type, ldap_client_id,
		 * then zid.
		 */
		LDAPClientUserURI( Object zaid, Object zaaid, Object sub_service_type, Object ldap_client_id, Object zid ) {
			super( "accounts", combine( '/', new Object[]{ "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "LDAPClient", ldap_client_id, "LDAPClientUser", zid }));
		}
		LDAPClientUserURI( Object zaid, Object zaaid, Object sub_service_type, Object ldap_client_id ) {
			super( "accounts", combine( '/', new Object[]{ "Account", zaid, "AppAccount", zaaid, "AppAccountService", sub_service_type, "LDAPClient", ldap_client_id, "LDAPClientUser" }));
		}
		LDAPClientUserURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName());
			setQueryString(( QueryString ) uri.getQueryString());
			setRepresentation( uri.getRepresentation());
		}
		@Override
		public LDAPClientUserURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser GET() throws ResourceException
		{	return (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser)super.GET();
		}
    
		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[] GETS() throws ResourceException
		{	return (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[])super.GETS();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[] next() throws ResourceException
		{	return (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[])super.next();
		}

		@Override
		public AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[] previous() throws ResourceException
		{	return (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser[])super.previous();
		}

		public LDAPClientUserURI POST( AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser m )  throws ResourceException
		{	URI uri = super.POST( m );
			// The auth header is reapplied because the copying constructor drops it.
			return new LDAPClientUserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LDAPClientUserURI PUT( AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser m )  throws ResourceException
		{	URI uri = super.PUT( m );
			return new LDAPClientUserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public LDAPClientUserURI POSTONPUT( AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser m ) throws ResourceException
		{	URI uri = super.POSTONPUT( m );
			return new LDAPClientUserURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser POSTnGET( AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser m )  throws ResourceException
		{	return (AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser)super.POSTnGET( m );
		}

		@Override
        public LDAPClientUserURI setQueryString(String queryStr) {
        	return setQueryString( new LDAPClientUserURIQueryString(this, queryStr));
        }
        
        @Override
        public LDAPClientUserURI setQueryString( QueryString qs ) {
        	// Goes through the string form so getQueryString can always cast to
        	// LDAPClientUserURIQueryString.
        	return setQueryString( qs.toString());
        }
        
        public LDAPClientUserURI setQueryString( LDAPClientUserURIQueryString qs ) {
            super.setQueryString( qs );
            return this;
        }
		
		@Override
		public LDAPClientUserURIQueryString getQueryString() {
            if( !hasQueryString())
                setQueryString( new LDAPClientUserURIQueryString(this));
            return ( LDAPClientUserURIQueryString ) super.getQueryString();
        }
		
		public LDAPClientUserURI getInstance(String selfUrl){
			 URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	         return new LDAPClientUserURI(uri);
			
		}
		
		public class LDAPClientUserURIQueryString extends QueryString { 
        
	       LDAPClientUserURI uri = null;
	       public LDAPClientUserURIQueryString(LDAPClientUserURI uri)
	       {
	           super(uri);
	           this.uri = uri;
	       }
	       public LDAPClientUserURIQueryString(LDAPClientUserURI uri, String queryStr)
	       {
	           super(uri, queryStr);
	           this.uri = uri;
	       }
	        @Override
	        public LDAPClientUserURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	 
	        @Override
	        public LDAPClientUserURIQueryString setCriteria( Criteria criteria ) {
	            super.setCriteria( criteria );
	            return this;
	        }
        
	       @Override
	       public LDAPClientUserURI build() {
	           return uri.setQueryString(this);
	       }
	    }
	
	}
	// Public entry point for a SigninPreference URI. There is no collection form, because the path
	// takes no key after SigninPreference.
	public static SigninPreferenceURI getSigninPreferenceURI( Object zaid, Object zuid )
    {
	   return new SigninPreferenceURI(zaid, zuid);
    }
	// The int only selects the private constructor with a null resource name. Its value is never
	// read.
	private static SigninPreferenceURI getSigninPreferenceURI(int dummy )
    {
	   return new SigninPreferenceURI(dummy);
    }
	
	// Typed handle on a user's SigninPreference. The path ends at SigninPreference with no key of
	// its own, so zaid and zuid alone identify it.
	public static  class SigninPreferenceURI extends URI
	{
		SigninPreferenceURI( Object zaid, Object zuid ) {
			super( "accounts", combine( '/', new Object[]{ "Account", zaid, "User", zuid, "SigninPreference" }));
		}
		private SigninPreferenceURI(int dummy)
		{
			super( "accounts", null );
		}
		SigninPreferenceURI( URI uri ) {
			super( "accounts", uri.getUniqueResourceName());
			setQueryString(( QueryString ) uri.getQueryString());
			setRepresentation( uri.getRepresentation());
		}
		@Override
		public SigninPreferenceURI setAuthHeader( AuthHeader authHeader ) {
			super.setAuthHeader( authHeader );
			return this;
		}
		@Override
		public AccountsProto.Account.User.SigninPreference GET() throws ResourceException
		{	return (AccountsProto.Account.User.SigninPreference)super.GET();
		}
    
		@Override
		public AccountsProto.Account.User.SigninPreference[] GETS() throws ResourceException
		{	return (AccountsProto.Account.User.SigninPreference[])super.GETS();
		}

		@Override
		public AccountsProto.Account.User.SigninPreference[] next() throws ResourceException
		{	return (AccountsProto.Account.User.SigninPreference[])super.next();
		}

		@Override
		public AccountsProto.Account.User.SigninPreference[] previous() throws ResourceException
		{	return (AccountsProto.Account.User.SigninPreference[])super.previous();
		}

		public SigninPreferenceURI POST( AccountsProto.Account.User.SigninPreference m )  throws ResourceException
		{	URI uri = super.POST( m );
			// The auth header is reapplied because the copying constructor drops it.
			return new SigninPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public SigninPreferenceURI PUT( AccountsProto.Account.User.SigninPreference m )  throws ResourceException
		{	URI uri = super.PUT( m );
			return new SigninPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public SigninPreferenceURI POSTONPUT( AccountsProto.Account.User.SigninPreference m ) throws ResourceException
		{	URI uri = super.POSTONPUT( m );
			return new SigninPreferenceURI(uri).setAuthHeader(this.getAuthHeader());
		}

		public AccountsProto.Account.User.SigninPreference POSTnGET( AccountsProto.Account.User.SigninPreference m )  throws ResourceException
		{	return (AccountsProto.Account.User.SigninPreference)super.POSTnGET( m );
		}

		@Override
        public SigninPreferenceURI setQueryString(String queryStr) {
        	return setQueryString( new SigninPreferenceURIQueryString(this, queryStr));
        }
        
        @Override
        public SigninPreferenceURI setQueryString( QueryString qs ) {
        	// Goes through the string form so the stored query string is always a
        	// SigninPreferenceURIQueryString.
        	return setQueryString( qs.toString());
        }
        
        public SigninPreferenceURI setQueryString( SigninPreferenceURIQueryString qs ) {
            super.setQueryString( qs );
            return this;
        }
		
		@Override
		public SigninPreferenceURIQueryString getQueryString() {
            // Created on first use so callers can chain onto the result without a null check.
            if( !hasQueryString())
                setQueryString( new SigninPreferenceURIQueryString(this));
            return ( SigninPreferenceURIQueryString ) super.getQueryString();
        }
		
		public SigninPreferenceURI getInstance(String selfUrl){
			 URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
	         return new SigninPreferenceURI(uri);
			
		}
		
		public class SigninPreferenceURIQueryString extends QueryString { 
        
	       SigninPreferenceURI uri = null;
	       public SigninPreferenceURIQueryString(SigninPreferenceURI uri)
	       {
	           super(uri);
	           this.uri = uri;
	       }
	       public SigninPreferenceURIQueryString(SigninPreferenceURI uri, String queryStr)
	       {
	           super(uri, queryStr);
	           this.uri = uri;
	       }
	        @Override
	        public SigninPreferenceURIQueryString setLimit(int startIndex, int noOfResults) {
	            super.setLimit(startIndex, noOfResults);
	            return this;
	        }
	 
	        @Override
	        public SigninPreferenceURIQueryString setCriteria( Criteria criteria ) {
	            super.setCriteria( criteria );
	            return this;
	        }
        
	       @Override
	       public SigninPreferenceURI build() {
	           return uri.setQueryString(this);
	       }
	    }
	
	}
	// With param_name this addresses one SAML parameter. The three-argument overload below
	// addresses all parameters under that SAML entry.
	public static SAMLParamsURI getSAMLParamsURI( Object zaid, Object domain_name, Object saml, Object param_name )
    {
	   return new SAMLParamsURI(zaid, domain_name, saml, param_name);
    }

	public static SAMLParamsURI getSAMLParamsURI( Object zaid, Object domain_name, Object saml )
    {
	   return new SAMLParamsURI(zaid, domain_name, saml);
    }

}
