package com.zoho.accounts;

import com.zoho.accounts.OAuthResourceProto.AuthTokenDeletion;
import com.zoho.accounts.OAuthResourceProto.AuthtoOAuth;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService;
import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Holds the typed URI builders for the "accounts" service. Each nested class fixes one resource
 * name and narrows the generic URI calls to that resource's message type.
 */
public class OAuthResource extends Accounts {

    /**
     * Typed handle for AuthtoOAuth resources. The no-argument form addresses the collection, and
     * the one-argument form addresses a single entry keyed by client_id.
     */
    public static class AuthtoOAuthURI extends URI {

        AuthtoOAuthURI(Object client_id) {
            // The path is the resource name and the key joined with '/', so "AuthtoOAuth" and 1000
            // give "AuthtoOAuth/1000".
            super("accounts", combine('/', new Object[]{"AuthtoOAuth", client_id}));
        }


		AuthtoOAuthURI() {
			super("accounts", combine('/', new Object[]{"AuthtoOAuth"}));
		}
		
		/**
		 * Rewraps a URI returned by the base class so callers keep the typed API. The cast makes
		 * the call below dispatch to the setQueryString(QueryString) override even during
		 * construction, so the query string is rebuilt from its text and bound to this new object
		 * rather than to the source URI.
		 */
		AuthtoOAuthURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AuthtoOAuthURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;					
		}
		@Override
		public AuthtoOAuth GET() throws ResourceException {
			return (AuthtoOAuth) super.GET();
		}
		@Override
		public AuthtoOAuth[] GETS() throws ResourceException {
			return (AuthtoOAuth[]) (AuthtoOAuth[]) super.GETS();
		}
		@Override
		public AuthtoOAuth[] next() throws ResourceException {
			return (AuthtoOAuth[]) (AuthtoOAuth[]) super.next();	
		}
		@Override
		public AuthtoOAuth[] previous() throws ResourceException {
			return (AuthtoOAuth[]) (AuthtoOAuth[]) super.previous();
		}
		
		public AuthtoOAuthURI POST(AuthtoOAuth m) throws ResourceException {
			URI uri = super.POST(m);
			// The base call returns an untyped URI. The auth header is copied here because the
			// rewrapping constructor does not carry it over.
			return new AuthtoOAuthURI(uri).setAuthHeader(getAuthHeader());	
		}

		public AuthtoOAuthURI PUT(AuthtoOAuth m) throws ResourceException{
			URI uri = super.PUT(m);
			return new AuthtoOAuthURI(uri).setAuthHeader(getAuthHeader());	
		}
		
		public AuthtoOAuthURI POSTONPUT(AuthtoOAuth m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AuthtoOAuthURI(uri).setAuthHeader(getAuthHeader());	
		}		
		
		public AuthtoOAuth POSTnGET(AuthtoOAuth m) throws ResourceException {
			return (AuthtoOAuth) super.POSTnGET(m);	
		}
		
		@Override
		public AuthtoOAuthURI setQueryString(String queryStr) {
			// Every query string set on this URI ends up as an AuthtoOAuthURIQueryString bound to
			// this object, which is what lets build() return here and the cast in getQueryString
			// hold.
			return setQueryString(new AuthtoOAuthURIQueryString(this,queryStr));
		}
		
		@Override
		public AuthtoOAuthURI setQueryString(QueryString qs) {
			// Only the text of the given query string survives the conversion. A null argument
			// throws NullPointerException.
			return setQueryString(qs.toString());
		}
		
		public AuthtoOAuthURI setQueryString(AuthtoOAuthURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AuthtoOAuthURIQueryString getQueryString() {
			// Creating the query string lazily lets callers chain
			// getQueryString().setLimit(...).build() without setting one first.
			if (!hasQueryString()) {
				setQueryString(new AuthtoOAuthURIQueryString(this));
			}
			return (AuthtoOAuthURIQueryString) super.getQueryString();
		}
		
		/**
		 * Unlike POST and PUT, the result does not get this URI's auth header.
		 */
		public AuthtoOAuthURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthtoOAuthURI(uri);
		}		

		
                
        /**
         * Fluent query builder. The overrides only narrow the return types so that chained calls
         * stay typed.
         */
        public	class AuthtoOAuthURIQueryString extends QueryString {

			AuthtoOAuthURI uri = null;
			
			
			public AuthtoOAuthURIQueryString(AuthtoOAuthURI uri) { 
				super(uri);
				this.uri = uri;
			}

			public AuthtoOAuthURIQueryString(AuthtoOAuthURI uri,String queryStr) { 
				super(uri,queryStr);
				this.uri = uri;
			}

			
			@Override
			public AuthtoOAuthURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public AuthtoOAuthURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AuthtoOAuthURI build() {
				return uri.setQueryString(this);
			}

        }
    }
    
    
    /**
     * Returns a handle for a single AuthTokenDeletion entry keyed by isc_ticket. The no-argument
     * overload below addresses the collection.
     */
    public static AuthTokenDeletionURI getAuthTokenDeletionURI(Object isc_ticket) {
        return new AuthTokenDeletionURI(isc_ticket);
    }

    public static AuthTokenDeletionURI getAuthTokenDeletionURI() {
        return new AuthTokenDeletionURI();
    }

    /**
     * Follows the same pattern as AuthtoOAuthURI, for AuthTokenDeletion resources.
     */
    public static class AuthTokenDeletionURI extends URI {

        AuthTokenDeletionURI(Object isc_ticket) {
            super("accounts", combine('/', new Object[]{"AuthTokenDeletion", isc_ticket}));
        }


		AuthTokenDeletionURI() {
			super("accounts", combine('/', new Object[]{"AuthTokenDeletion"}));
		}
		
		/**
		 * The copied query string is re-parsed from text and bound to this new object, as in
		 * AuthtoOAuthURI.
		 */
		AuthTokenDeletionURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public AuthTokenDeletionURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;					
		}
		@Override
		public AuthTokenDeletion GET() throws ResourceException {
			return (AuthTokenDeletion) super.GET();
		}
		@Override
		public AuthTokenDeletion[] GETS() throws ResourceException {
			return (AuthTokenDeletion[]) (AuthTokenDeletion[]) super.GETS();
		}
		@Override
		public AuthTokenDeletion[] next() throws ResourceException {
			return (AuthTokenDeletion[]) (AuthTokenDeletion[]) super.next();	
		}
		@Override
		public AuthTokenDeletion[] previous() throws ResourceException {
			return (AuthTokenDeletion[]) (AuthTokenDeletion[]) super.previous();
		}
		
		public AuthTokenDeletionURI POST(AuthTokenDeletion m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header has to be reattached here, since the rewrapping constructor leaves
			// it unset.
			return new AuthTokenDeletionURI(uri).setAuthHeader(getAuthHeader());	
		}

		public AuthTokenDeletionURI PUT(AuthTokenDeletion m) throws ResourceException{
			URI uri = super.PUT(m);
			return new AuthTokenDeletionURI(uri).setAuthHeader(getAuthHeader());	
		}
		
		public AuthTokenDeletionURI POSTONPUT(AuthTokenDeletion m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new AuthTokenDeletionURI(uri).setAuthHeader(getAuthHeader());	
		}		
		
		public AuthTokenDeletion POSTnGET(AuthTokenDeletion m) throws ResourceException {
			return (AuthTokenDeletion) super.POSTnGET(m);	
		}
		
		@Override
		public AuthTokenDeletionURI setQueryString(String queryStr) {
			return setQueryString(new AuthTokenDeletionURIQueryString(this,queryStr));
		}
		
		@Override
		public AuthTokenDeletionURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public AuthTokenDeletionURI setQueryString(AuthTokenDeletionURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public AuthTokenDeletionURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new AuthTokenDeletionURIQueryString(this));
			}
			return (AuthTokenDeletionURIQueryString) super.getQueryString();
		}
		
		/**
		 * The result does not get this URI's auth header.
		 */
		public AuthTokenDeletionURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new AuthTokenDeletionURI(uri);
		}		

		
                
        public	class AuthTokenDeletionURIQueryString extends QueryString {

			AuthTokenDeletionURI uri = null;
			
			
			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI uri) { 
				super(uri);
				this.uri = uri;
			}

			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI uri,String queryStr) { 
				super(uri,queryStr);
				this.uri = uri;
			}

			
			@Override
			public AuthTokenDeletionURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public AuthTokenDeletionURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public AuthTokenDeletionURI build() {
				return uri.setQueryString(this);
			}

        }
    }
    
    
    public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI(Object service_name) {
        return new OAuthMobileAppServiceURI(service_name);
    }

    public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI() {
        return new OAuthMobileAppServiceURI();
    }

    /**
     * Follows the same pattern as AuthtoOAuthURI, for OAuthMobileAppService resources keyed by
     * service_name.
     */
    public static class OAuthMobileAppServiceURI extends URI {

        OAuthMobileAppServiceURI(Object service_name) {
            super("accounts", combine('/', new Object[]{"OAuthMobileAppService", service_name}));
        }


		OAuthMobileAppServiceURI() {
			super("accounts", combine('/', new Object[]{"OAuthMobileAppService"}));
		}
		
		OAuthMobileAppServiceURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthMobileAppServiceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;					
		}
		@Override
		public OAuthMobileAppService GET() throws ResourceException {
			return (OAuthMobileAppService) super.GET();
		}
		@Override
		public OAuthMobileAppService[] GETS() throws ResourceException {
			return (OAuthMobileAppService[]) (OAuthMobileAppService[]) super.GETS();
		}
		@Override
		public OAuthMobileAppService[] next() throws ResourceException {
			return (OAuthMobileAppService[]) (OAuthMobileAppService[]) super.next();	
		}
		@Override
		public OAuthMobileAppService[] previous() throws ResourceException {
			return (OAuthMobileAppService[]) (OAuthMobileAppService[]) super.previous();
		}
		
		public OAuthMobileAppServiceURI POST(OAuthMobileAppService m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header has to be reattached here, since the rewrapping constructor leaves
			// it unset.
			return new OAuthMobileAppServiceURI(uri).setAuthHeader(getAuthHeader());	
		}

		public OAuthMobileAppServiceURI PUT(OAuthMobileAppService m) throws ResourceException{
			URI uri = super.PUT(m);
			return new OAuthMobileAppServiceURI(uri).setAuthHeader(getAuthHeader());	
		}
		
		public OAuthMobileAppServiceURI POSTONPUT(OAuthMobileAppService m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileAppServiceURI(uri).setAuthHeader(getAuthHeader());	
		}		
		
		public OAuthMobileAppService POSTnGET(OAuthMobileAppService m) throws ResourceException {
			return (OAuthMobileAppService) super.POSTnGET(m);	
		}
		
		@Override
		public OAuthMobileAppServiceURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileAppServiceURIQueryString(this,queryStr));
		}
		
		@Override
		public OAuthMobileAppServiceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
		
		public OAuthMobileAppServiceURI setQueryString(OAuthMobileAppServiceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		
		@Override
		public OAuthMobileAppServiceURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthMobileAppServiceURIQueryString(this));
			}
			return (OAuthMobileAppServiceURIQueryString) super.getQueryString();
		}
		
		/**
		 * The result does not get this URI's auth header.
		 */
		public OAuthMobileAppServiceURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileAppServiceURI(uri);
		}		

		
                
        public	class OAuthMobileAppServiceURIQueryString extends QueryString {

			OAuthMobileAppServiceURI uri = null;
			
			
			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI uri) { 
				super(uri);
				this.uri = uri;
			}

			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI uri,String queryStr) { 
				super(uri,queryStr);
				this.uri = uri;
			}

			
			@Override
			public OAuthMobileAppServiceURIQueryString setLimit(int startIndex,int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			
			@Override
			public OAuthMobileAppServiceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthMobileAppServiceURI build() {
				return uri.setQueryString(this);
			}

        }
    }
    
    
    /**
     * Builds a verification-keys URI from four path keys. The three-argument overload below leaves
     * out store_id.
     */
    public static OAuthMobileAppVerificationKeysURI getOAuthMobileAppVerificationKeysURI(Object service_name,Object mobile_app_name,Object oauth_client_id,Object store_id) {
        return new OAuthMobileAppVerificationKeysURI(service_name,mobile_app_name,oauth_client_id,store_id);
    }
    public static OAuthMobileAppVerificationKeysURI getOAuthMobileAppVerificationKeysURI(Object service_name,Object mobile_app_name,Object oauth_client_id) {
        return new OAuthMobileAppVerificationKeysURI(service_name,mobile_app_name,oauth_client_id);
    }
}
