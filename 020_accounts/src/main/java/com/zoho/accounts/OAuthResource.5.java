package com.zoho.accounts;

import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthOpenId;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Groups typed URI builders for resources nested under an OAuthAppGroup and OAuthClient in the
 * "accounts" service. Each nested URI class narrows the base URI's results to one resource type.
 */
public class OAuthResource extends Accounts {

		/**
		 * URI for OAuthInternalToken entries under one refresh token. Its methods only cast or
		 * rewrap what the base URI returns.
		 */
		public static class OAuthInternalTokenURI extends URI {
			/**
			 * The path alternates resource names and keys, from the app group down to a single
			 * internal token.
			 */
			OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object token_value) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken", token_value}));
			}
			/**
			 * Without the token key, the path names every internal token of the refresh token, the
			 * form used for GETS and POST.
			 */
			OAuthInternalTokenURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthInternalToken"}));
			}
			/**
			 * Copies a URI returned by the base class into this type. The cast picks the
			 * QueryString overload, which reparses the string into the typed query string so
			 * getQueryString's cast holds.
			 */
			OAuthInternalTokenURI(URI uri) {
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthInternalTokenURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			@Override
			public OAuthInternalToken GET() throws ResourceException {
				// A ClassCastException here means the path resolved to a different resource type.
				return(OAuthInternalToken) super.GET();
			}
			@Override
			public OAuthInternalToken[] GETS() throws ResourceException {
				return(OAuthInternalToken[]) super.GETS();
			}

			@Override
			public OAuthInternalToken[] next() throws ResourceException {
				return(OAuthInternalToken[]) super.next();
			}

			@Override
			public OAuthInternalToken[] previous() throws ResourceException {
				return(OAuthInternalToken[]) super.previous();
			}
			
			/**
			 * Rewraps the returned URI and copies this URI's auth header, so calls made on the
			 * result use the same credentials.
			 */
			public OAuthInternalTokenURI POST(OAuthInternalToken m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthInternalTokenURI PUT(OAuthInternalToken m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthInternalTokenURI POSTONPUT(OAuthInternalToken m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthInternalTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Returns the stored entity itself rather than its URI, so no rewrapping or auth
			 * header copy is needed.
			 */
			public OAuthInternalToken POSTnGET(OAuthInternalToken m) throws ResourceException {
				return(OAuthInternalToken) super.POSTnGET(m);
			}
		
			@Override
			public OAuthInternalTokenURI setQueryString(String queryStr) {
				// The new object is of the typed class, so this resolves to the typed overload
				// below, not the QueryString one. Routing it to the QueryString overload would
				// recurse without end.
				return setQueryString(new OAuthInternalTokenURIQueryString(this, queryStr));
			}
			@Override
			public OAuthInternalTokenURI setQueryString(QueryString qs) {
				// Any QueryString, including one built for another URI, is turned into text and
				// parsed again. This keeps the stored object always the typed subclass bound to
				// this URI.
				return setQueryString(qs.toString());
			}
			public OAuthInternalTokenURI setQueryString(OAuthInternalTokenURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			@Override
			public OAuthInternalTokenURIQueryString getQueryString() {
				// Creates an empty typed query string on first use, so the result is never null
				// and setLimit or setCriteria can be chained.
				if(!hasQueryString()) {
					setQueryString(new OAuthInternalTokenURIQueryString(this));
				}
				return (OAuthInternalTokenURIQueryString) super.getQueryString();
			}
			/**
			 * Resolves the self URL within this URI's REST and remote contexts. The new URI gets
			 * no auth header; set one before issuing requests with it.
			 */
			public OAuthInternalTokenURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthInternalTokenURI(uri);
			}
			/**
			 * Chainable query string tied to its owning URI. build() stores it back on that URI
			 * and returns the URI.
			 */
			public class OAuthInternalTokenURIQueryString extends QueryString {
				OAuthInternalTokenURI uri = null;
				public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthInternalTokenURIQueryString(OAuthInternalTokenURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				@Override
				public OAuthInternalTokenURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthInternalTokenURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				@Override
				public OAuthInternalTokenURI build() {
					return uri.setQueryString(this);
				}
			}
		}
	
	
		/**
		 * The constructors are package-private, so callers elsewhere obtain this URI through these
		 * factories.
		 */
		public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
			return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token, key_name);
		}
		public static OAuthRefreshTokenKeyURI getOAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			return new OAuthRefreshTokenKeyURI(oauth_app_group_id, client_id, refresh_token);
		}
		/**
		 * Same shape as OAuthInternalTokenURI, for OAuthRefreshTokenKey entries under one refresh
		 * token, keyed by key_name.
		 */
		public static class OAuthRefreshTokenKeyURI extends URI {
			OAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object key_name) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenKey", key_name}));
			}
			/**
			 * Without key_name, the path names all keys of the refresh token.
			 */
			OAuthRefreshTokenKeyURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenKey"}));
			}
			OAuthRefreshTokenKeyURI(URI uri) {
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthRefreshTokenKeyURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			@Override
			public OAuthRefreshTokenKey GET() throws ResourceException {
				return(OAuthRefreshTokenKey) super.GET();
			}
			@Override
			public OAuthRefreshTokenKey[] GETS() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.GETS();
			}

			@Override
			public OAuthRefreshTokenKey[] next() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.next();
			}

			@Override
			public OAuthRefreshTokenKey[] previous() throws ResourceException {
				return(OAuthRefreshTokenKey[]) super.previous();
			}
			
			public OAuthRefreshTokenKeyURI POST(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.POST(m);
				// The auth header is carried over just as in the other resource URIs.
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthRefreshTokenKeyURI PUT(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthRefreshTokenKeyURI POSTONPUT(OAuthRefreshTokenKey m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthRefreshTokenKeyURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthRefreshTokenKey POSTnGET(OAuthRefreshTokenKey m) throws ResourceException {
				return(OAuthRefreshTokenKey) super.POSTnGET(m);
			}
		
			@Override
			public OAuthRefreshTokenKeyURI setQueryString(String queryStr) {
				return setQueryString(new OAuthRefreshTokenKeyURIQueryString(this, queryStr));
			}
			@Override
			public OAuthRefreshTokenKeyURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			public OAuthRefreshTokenKeyURI setQueryString(OAuthRefreshTokenKeyURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			@Override
			public OAuthRefreshTokenKeyURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthRefreshTokenKeyURIQueryString(this));
				}
				return (OAuthRefreshTokenKeyURIQueryString) super.getQueryString();
			}
			public OAuthRefreshTokenKeyURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthRefreshTokenKeyURI(uri);
			}
			public class OAuthRefreshTokenKeyURIQueryString extends QueryString {
				OAuthRefreshTokenKeyURI uri = null;
				public OAuthRefreshTokenKeyURIQueryString(OAuthRefreshTokenKeyURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthRefreshTokenKeyURIQueryString(OAuthRefreshTokenKeyURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				@Override
				public OAuthRefreshTokenKeyURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthRefreshTokenKeyURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				@Override
				public OAuthRefreshTokenKeyURI build() {
					return uri.setQueryString(this);
				}
			}
		}
	
	
		/**
		 * The two-argument form leaves out zid and addresses every OpenId entry of the client.
		 */
		public static OAuthOpenIdURI getOAuthOpenIdURI(Object oauth_app_group_id, Object client_id, Object zid) {
			return new OAuthOpenIdURI(oauth_app_group_id, client_id, zid);
		}
		public static OAuthOpenIdURI getOAuthOpenIdURI(Object oauth_app_group_id, Object client_id) {
			return new OAuthOpenIdURI(oauth_app_group_id, client_id);
		}
		/**
		 * Same shape as OAuthInternalTokenURI, for OAuthOpenId entries directly under one client
		 * rather than under a refresh token.
		 */
		public static class OAuthOpenIdURI extends URI {
			OAuthOpenIdURI(Object oauth_app_group_id, Object client_id, Object zid) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthOpenId", zid}));
			}
			OAuthOpenIdURI(Object oauth_app_group_id, Object client_id) {
				super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthOpenId"}));
			}
			OAuthOpenIdURI(URI uri) {
				super("accounts", uri.getUniqueResourceName());
				setQueryString((QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthOpenIdURI setAuthHeader(AuthHeader authHeader) {
				super.setAuthHeader(authHeader);
				return this;
			}
			@Override
			public OAuthOpenId GET() throws ResourceException {
				return(OAuthOpenId) super.GET();
			}
			@Override
			public OAuthOpenId[] GETS() throws ResourceException {
				return(OAuthOpenId[]) super.GETS();
			}

			@Override
			public OAuthOpenId[] next() throws ResourceException {
				return(OAuthOpenId[]) super.next();
			}

			@Override
			public OAuthOpenId[] previous() throws ResourceException {
				return(OAuthOpenId[]) super.previous();
			}
			
			public OAuthOpenIdURI POST(OAuthOpenId m) throws ResourceException {
				URI uri = super.POST(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthOpenIdURI PUT(OAuthOpenId m) throws ResourceException {
				URI uri = super.PUT(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthOpenIdURI POSTONPUT(OAuthOpenId m) throws ResourceException {
				URI uri = super.POSTONPUT(m);
				return new OAuthOpenIdURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthOpenId POSTnGET(OAuthOpenId m) throws ResourceException {
				return(OAuthOpenId) super.POSTnGET(m);
			}
		
			@Override
			public OAuthOpenIdURI setQueryString(String queryStr) {
				return setQueryString(new OAuthOpenIdURIQueryString(this, queryStr));
			}
			@Override
			public OAuthOpenIdURI setQueryString(QueryString qs) {
				return setQueryString(qs.toString());
			}
			public OAuthOpenIdURI setQueryString(OAuthOpenIdURIQueryString  qs) {
				super.setQueryString(qs);
				return this;
			}
			@Override
			public OAuthOpenIdURIQueryString getQueryString() {
				if(!hasQueryString()) {
					setQueryString(new OAuthOpenIdURIQueryString(this));
				}
				return (OAuthOpenIdURIQueryString) super.getQueryString();
			}
			public OAuthOpenIdURI getInstance(String selfUrl) {
				URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthOpenIdURI(uri);
			}
			public class OAuthOpenIdURIQueryString extends QueryString {
				OAuthOpenIdURI uri = null;
				public OAuthOpenIdURIQueryString(OAuthOpenIdURI uri) {
					super(uri);
					this.uri=uri;
				}
				public OAuthOpenIdURIQueryString(OAuthOpenIdURI uri, String queryStr) {
					super(uri, queryStr);
					this.uri=uri;
				}
				@Override
				public OAuthOpenIdURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthOpenIdURIQueryString setCriteria(Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				@Override
				public OAuthOpenIdURI build() {
					return uri.setQueryString(this);
				}
			}
		}
	
		
		/**
		 * Scopes of one refresh token. The three-argument form leaves out scope_id to address all
		 * of them.
		 */
		public static OAuthRefreshTokenScopesURI getOAuthRefreshTokenScopesURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object scope_id) {
			return new OAuthRefreshTokenScopesURI(oauth_app_group_id, client_id, refresh_token, scope_id);
		}
		public static OAuthRefreshTokenScopesURI getOAuthRefreshTokenScopesURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			return new OAuthRefreshTokenScopesURI(oauth_app_group_id, client_id, refresh_token);
		}

}
