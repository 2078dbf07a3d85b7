package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;

/**
 * Static factories and typed URI wrappers for OAuth resources in the "accounts" service. Each
 * wrapper narrows return types so callers need no casts.
 */
public class OAuthResource extends  Accounts    {
		/**
		 * Typed client URI for the access-token scopes resource in the "accounts" service. Its
		 * methods narrow the base class's results to the scope entity type.
		 */
		public static class OAuthAccessTokenScopesURI extends com.zoho.resource.URI 	{
			OAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token, Object scope_id) 	{
				// Segments are passed as kind-name, id pairs from the app group down to the scope.
				// This form names one scope entry.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenScopes",scope_id }));
			}
			OAuthAccessTokenScopesURI(Object oauth_app_group_id, Object client_id, Object access_token) 	{
				// Without the final id the path ends at the scopes collection, which is the form
				// GETS, next, previous and POST work against.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenScopes" }));
			}
			/**
			 * Rebuilds a typed wrapper around a URI returned by the base class. It keeps the
			 * resource name, query string and representation. The auth header is not copied here,
			 * so callers that need it set it afterwards, as POST, PUT and POSTONPUT do.
			 */
			OAuthAccessTokenScopesURI(com.zoho.resource.URI uri)	{
				super("accounts", uri.getUniqueResourceName());
				// The generic overload below re-parses this query string from its text, so the
				// typed holder ends up bound to this instance rather than to the source URI.
				setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthAccessTokenScopesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
				super.setAuthHeader(authHeader);
				return this;
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes GET() throws com.zoho.resource.ResourceException	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes) super.GET();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] GETS() throws com.zoho.resource.ResourceException	{
				// Casting an array checks its runtime component type. This succeeds only if the
				// base class builds an array of exactly this element type; an Object[] would fail
				// here.
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) super.GETS();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] next() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) super.next();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] previous() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[]) super.previous();
			}
			public OAuthAccessTokenScopesURI POST(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POST(m);
				// The new wrapper starts without this instance's auth header, so it is copied
				// across. Calls made on the returned URI then carry the same header.
				return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAccessTokenScopesURI PUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.PUT(m);
				return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAccessTokenScopesURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POSTONPUT(m);
				return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
			}
			/**
			 * Returns the entity rather than a URI, so no auth header is carried forward here.
			 */
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes POSTnGET(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m) throws com.zoho.resource.ResourceException 	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes) super.POSTnGET(m);
			}
			@Override
			public OAuthAccessTokenScopesURI setQueryString(String queryStr) 	{
				return setQueryString(new OAuthAccessTokenScopesURIQueryString(this, queryStr));
			}
			@Override
			public OAuthAccessTokenScopesURI setQueryString(com.zoho.resource.QueryString qs) 	{
				// Goes through the text form so that the stored query string is always this
				// class's typed subclass. The cast in getQueryString depends on that, and storing
				// the generic object directly would make it throw ClassCastException.
				return setQueryString(qs.toString());
			}
			public OAuthAccessTokenScopesURI setQueryString(OAuthAccessTokenScopesURIQueryString qs) 	{
				super.setQueryString(qs);
				return this;
			}
			@Override
			public OAuthAccessTokenScopesURIQueryString getQueryString() 	{
				// Creates an empty typed query string on first access, so callers can chain
				// setLimit or setCriteria without a null check. It is attached to this URI.
				if(! hasQueryString())
					setQueryString(new OAuthAccessTokenScopesURIQueryString(this));
				return (OAuthAccessTokenScopesURIQueryString) super.getQueryString();
			}
			public OAuthAccessTokenScopesURI getInstance(String selfUrl) 	{
				// The self URL is resolved with this instance's REST and remote contexts. Unlike
				// POST, this path does not copy the auth header, so callers needing one must set
				// it on the result.
				com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthAccessTokenScopesURI(uri);
			}
			public class OAuthAccessTokenScopesURIQueryString extends com.zoho.resource.QueryString 	{
				/**
				 * Holds the owning URI so that build() can hand it back. The class is non-static,
				 * so each instance also belongs to an enclosing URI object.
				 */
				OAuthAccessTokenScopesURI uri	=	null;
				public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri)	{
					super(uri);
					this.uri=uri;
				}
				public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri,String qs)	{
					super(uri,qs);
					this.uri=uri;
				}
				@Override
				public OAuthAccessTokenScopesURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthAccessTokenScopesURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				@Override
				public OAuthAccessTokenScopesURI build()	{
					// Writes this query string back onto its owning URI and returns that URI, so a
					// chain such as getQueryString().setLimit(0, 10).build() ends on the URI.
					return uri.setQueryString(this);
				}
			}
		}
	/**
	 * The four-argument form addresses one org-info record; the three-argument form below
	 * addresses the collection.
	 */
	public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid)	{
		return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token, zid);
	}
	public static OAuthAccessTokenOrgInfoURI getOAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token)	{
		return new OAuthAccessTokenOrgInfoURI(oauth_app_group_id, client_id, access_token);
	}
		/**
		 * Typed client URI for the access-token org-info resource, keyed by zid under an access
		 * token. It follows the same rules as the scopes URI above.
		 */
		public static class OAuthAccessTokenOrgInfoURI extends com.zoho.resource.URI 	{
			OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token, Object zid) 	{
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenOrgInfo",zid }));
			}
			OAuthAccessTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object access_token) 	{
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthAccessToken",access_token,"OAuthAccessTokenOrgInfo" }));
			}
			OAuthAccessTokenOrgInfoURI(com.zoho.resource.URI uri)	{
				super("accounts", uri.getUniqueResourceName());
				// Re-parsed through the text overload so the typed holder binds to this instance.
				setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthAccessTokenOrgInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
				super.setAuthHeader(authHeader);
				return this;
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo GET() throws com.zoho.resource.ResourceException	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo) super.GET();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] GETS() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.GETS();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] next() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.next();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[] previous() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo[]) super.previous();
			}
			public OAuthAccessTokenOrgInfoURI POST(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POST(m);
				// Copies the auth header, since the rebuilt wrapper starts without one.
				return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAccessTokenOrgInfoURI PUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.PUT(m);
				return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAccessTokenOrgInfoURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POSTONPUT(m);
				return new OAuthAccessTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo POSTnGET(OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo m) throws com.zoho.resource.ResourceException 	{
				return (OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo) super.POSTnGET(m);
			}
			@Override
			public OAuthAccessTokenOrgInfoURI setQueryString(String queryStr) 	{
				// The String, generic and typed setQueryString overloads all end in the typed one.
				// The cast in getQueryString relies on this.
				return setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this, queryStr));
			}
			@Override
			public OAuthAccessTokenOrgInfoURI setQueryString(com.zoho.resource.QueryString qs) 	{
				return setQueryString(qs.toString());
			}
			public OAuthAccessTokenOrgInfoURI setQueryString(OAuthAccessTokenOrgInfoURIQueryString qs) 	{
				super.setQueryString(qs);
				return this;
			}
			@Override
			public OAuthAccessTokenOrgInfoURIQueryString getQueryString() 	{
				// Lazily creates an empty typed query string bound to this URI.
				if(! hasQueryString())
					setQueryString(new OAuthAccessTokenOrgInfoURIQueryString(this));
				return (OAuthAccessTokenOrgInfoURIQueryString) super.getQueryString();
			}
			public OAuthAccessTokenOrgInfoURI getInstance(String selfUrl) 	{
				// Resolved with this instance's contexts; the auth header is not copied.
				com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthAccessTokenOrgInfoURI(uri);
			}
			public class OAuthAccessTokenOrgInfoURIQueryString extends com.zoho.resource.QueryString 	{
				OAuthAccessTokenOrgInfoURI uri	=	null;
				public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri)	{
					super(uri);
					this.uri=uri;
				}
				public OAuthAccessTokenOrgInfoURIQueryString(OAuthAccessTokenOrgInfoURI uri,String qs)	{
					super(uri,qs);
					this.uri=uri;
				}
				@Override
				public OAuthAccessTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthAccessTokenOrgInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				@Override
				public OAuthAccessTokenOrgInfoURI build()	{
					// Writes this query string back onto the owning URI and returns it.
					return uri.setQueryString(this);
				}
			}
		}
	/**
	 * With token_value this addresses one internal token; the overload without it addresses the
	 * collection under the API key.
	 */
	public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value)	{
		return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key, token_value);
	}
	public static OAuthInternalApiTokenURI getOAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key)	{
		return new OAuthInternalApiTokenURI(oauth_app_group_id, client_id, api_key);
	}
		/**
		 * Typed client URI for internal API tokens. They sit under an API key, not under an access
		 * token as the two classes above do.
		 */
		public static class OAuthInternalApiTokenURI extends com.zoho.resource.URI 	{
			OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key, Object token_value) 	{
				// Path segments run OAuthApiToken, api_key, OAuthInternalApiToken, token_value.
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthInternalApiToken",token_value }));
			}
			OAuthInternalApiTokenURI(Object oauth_app_group_id, Object client_id, Object api_key) 	{
				super("accounts", com.zoho.resource.URI.combine('/',new Object[] { "OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthApiToken",api_key,"OAuthInternalApiToken" }));
			}
			OAuthInternalApiTokenURI(com.zoho.resource.URI uri)	{
				super("accounts", uri.getUniqueResourceName());
				// Re-parsed through the text overload so the typed holder binds to this instance.
				setQueryString((com.zoho.resource.QueryString) uri.getQueryString());
				setRepresentation(uri.getRepresentation());
			}
			@Override
			public OAuthInternalApiTokenURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)	{
				super.setAuthHeader(authHeader);
				return this;
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken GET() throws com.zoho.resource.ResourceException	{
				return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) super.GET();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] GETS() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.GETS();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] next() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.next();
			}
			@Override
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[] previous() throws com.zoho.resource.ResourceException	{
				return (com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken[]) super.previous();
			}
			public OAuthInternalApiTokenURI POST(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POST(m);
				// Copies the auth header, since the rebuilt wrapper starts without one.
				return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthInternalApiTokenURI PUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.PUT(m);
				return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthInternalApiTokenURI POSTONPUT(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				com.zoho.resource.URI uri = super.POSTONPUT(m);
				return new OAuthInternalApiTokenURI(uri).setAuthHeader(getAuthHeader());
			}
			public OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken POSTnGET(OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken m) throws com.zoho.resource.ResourceException 	{
				return (OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken) super.POSTnGET(m);
			}
			@Override
			public OAuthInternalApiTokenURI setQueryString(String queryStr) 	{
				return setQueryString(new OAuthInternalApiTokenURIQueryString(this, queryStr));
			}
			@Override
			public OAuthInternalApiTokenURI setQueryString(com.zoho.resource.QueryString qs) 	{
				// Converts through the text form so the stored query string stays typed for
				// getQueryString's cast.
				return setQueryString(qs.toString());
			}
			public OAuthInternalApiTokenURI setQueryString(OAuthInternalApiTokenURIQueryString qs) 	{
				super.setQueryString(qs);
				return this;
			}
			@Override
			public OAuthInternalApiTokenURIQueryString getQueryString() 	{
				if(! hasQueryString())
					setQueryString(new OAuthInternalApiTokenURIQueryString(this));
				return (OAuthInternalApiTokenURIQueryString) super.getQueryString();
			}
			public OAuthInternalApiTokenURI getInstance(String selfUrl) 	{
				// Resolved with this instance's contexts; the auth header is not copied.
				com.zoho.resource.URI uri = com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
				return new OAuthInternalApiTokenURI(uri);
			}
			public class OAuthInternalApiTokenURIQueryString extends com.zoho.resource.QueryString 	{
				OAuthInternalApiTokenURI uri	=	null;
				public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri)	{
					super(uri);
					this.uri=uri;
				}
				public OAuthInternalApiTokenURIQueryString(OAuthInternalApiTokenURI uri,String qs)	{
					super(uri,qs);
					this.uri=uri;
				}
				@Override
				public OAuthInternalApiTokenURIQueryString setLimit(int startIndex, int noOfResults) {
					super.setLimit(startIndex, noOfResults);
					return this;
				}
				@Override
				public OAuthInternalApiTokenURIQueryString setCriteria(com.zoho.resource.Criteria criteria) {
					super.setCriteria(criteria);
					return this;
				}
				@Override
				public OAuthInternalApiTokenURI build()	{
					// Writes this query string back onto the owning URI and returns it.
					return uri.setQueryString(this);
				}
			}
		}
	/**
	 * With client_id this addresses one client; the one-argument overload below addresses the app
	 * group's client collection.
	 */
	public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id, Object client_id)	{
		return new OAuthClientURI(oauth_app_group_id, client_id);
	}
	public static OAuthClientURI getOAuthClientURI(Object oauth_app_group_id)	{
		return new OAuthClientURI(oauth_app_group_id);
	}
		}
