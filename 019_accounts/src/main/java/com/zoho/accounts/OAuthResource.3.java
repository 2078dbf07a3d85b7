package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

// URI wrapper classes and factory methods for OAuth access tokens, client properties,
// client scopes and API token scopes.
public class OAuthResource extends Accounts
{

	/**
	 * Typed URI for OAuthAppGroup/<id>/OAuthClient/<id>/OAuthAccessToken[/<token>]. Each override
	 * narrows the base return type, so callers get access-token messages and this class back
	 * without casting.
	 */
	public static class OAuthAccessTokenURI extends URI
	{
		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id, Object access_token)
		{
			// The segments are joined with '/'. Group 5, client 7 and token 9 give
			// OAuthAppGroup/5/OAuthClient/7/OAuthAccessToken/9.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken", access_token}));
		}

		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id)
		{
			// Without the token segment the path ends at OAuthAccessToken. This is the form to use
			// with GETS, next and previous.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken"}));
		}

		/**
		 * Re-wraps a URI returned by the base class. Only the resource name, query string and
		 * representation are copied, so the caller must set the auth header again.
		 */
		OAuthAccessTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the text into a query
			// string bound to this new URI. Passing the old object through would leave build()
			// pointing at the source URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAccessTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken GET() throws ResourceException
		{
			// The cast holds only if the base GET decodes this path into an access-token message.
			// Any other type fails here with ClassCastException.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.previous();
		}

		public OAuthAccessTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The base call hands back a plain URI. The current auth header is copied onto the
			// wrapper so later calls on the result stay authenticated.
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAccessTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAccessTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthAccessTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.POSTnGET(m);
		}

		@Override
		public OAuthAccessTokenURI setQueryString(String queryStr)
		{
			// A raw string always ends up as the typed query string, so the cast in getQueryString
			// holds.
			return setQueryString(new OAuthAccessTokenURIQueryString(this, queryStr));
		}
		
		@Override
		public OAuthAccessTokenURI setQueryString(QueryString qs)
		{
			// Any QueryString, even one bound to another URI, is flattened to text and rebuilt
			// against this URI. A typed argument with that static type takes the overload below
			// instead.
			return setQueryString(qs.toString());
		}

		public OAuthAccessTokenURI setQueryString(OAuthAccessTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAccessTokenURIQueryString getQueryString()
		{
			// An empty query string is created on demand, so chains like
			// getQueryString().setLimit(0, 10).build() never start from null.
			if (! hasQueryString())
			{
				setQueryString(new OAuthAccessTokenURIQueryString(this));
			}
			return (OAuthAccessTokenURIQueryString) super.getQueryString();
		}

		public OAuthAccessTokenURI getInstance(String selfUrl)
		{
			// Resolves a self URL in the current REST and switched remote contexts. The result
			// gets no auth header here.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAccessTokenURI(uri);
		}
		
		
		/**
		 * Fluent query string whose setters return this type. build() installs it on the owning
		 * URI and returns that URI, ending a chain with the typed URI.
		 */
		public class OAuthAccessTokenURIQueryString extends QueryString
		{
			OAuthAccessTokenURI uri = null;
	
			public OAuthAccessTokenURIQueryString(OAuthAccessTokenURI uri)
			{
				super(uri);
				this.uri = uri;
			}
	
			public OAuthAccessTokenURIQueryString(OAuthAccessTokenURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthAccessTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthAccessTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public OAuthAccessTokenURI build()
			{
				// Installs this object on the URI it was created for. Building the same instance
				// twice installs it twice.
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientProperties/<prop_name>
	 * 
	 * @see OAuthClientPropertiesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param prop_name Name of OAuth Client Property
	 * @return OAuthClientPropertiesURI
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id, prop_name);
	}

	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientProperties
	 * 
	 * @see OAuthClientPropertiesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @return OAuthClientPropertiesURI
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id);
	}


	/**
	 * Typed URI for client properties. It follows the same rules as the access-token URI: typed
	 * casts, re-wrapping with the auth header copied, and query strings rebound to this URI.
	 */
	public static class OAuthClientPropertiesURI extends URI
	{
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
		{
			// Group 5, client 7 and property "x" give
			// OAuthAppGroup/5/OAuthClient/7/OAuthClientProperties/x.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties", prop_name}));
		}

		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties"}));
		}

		OAuthClientPropertiesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Goes through the QueryString overload, so the copy is re-parsed and bound to this
			// URI rather than the source.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthClientPropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.previous();
		}

		public OAuthClientPropertiesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POST(m);
			// Keeps the caller's auth header on the URI returned by the base class.
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthClientPropertiesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthClientPropertiesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientPropertiesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.POSTnGET(m);
		}

		@Override
		public OAuthClientPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientPropertiesURIQueryString(this, queryStr));
		}
		
		@Override
		public OAuthClientPropertiesURI setQueryString(QueryString qs)
		{
			// Rebuilds a foreign QueryString from its text so the cast in getQueryString holds.
			return setQueryString(qs.toString());
		}

		public OAuthClientPropertiesURI setQueryString(OAuthClientPropertiesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthClientPropertiesURIQueryString getQueryString()
		{
			// Lazily creates an empty typed query string for fluent use.
			if (! hasQueryString())
			{
				setQueryString(new OAuthClientPropertiesURIQueryString(this));
			}
			return (OAuthClientPropertiesURIQueryString) super.getQueryString();
		}

		public OAuthClientPropertiesURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientPropertiesURI(uri);
		}
		
		
		public class OAuthClientPropertiesURIQueryString extends QueryString
		{
			OAuthClientPropertiesURI uri = null;
	
			public OAuthClientPropertiesURIQueryString(OAuthClientPropertiesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
	
			public OAuthClientPropertiesURIQueryString(OAuthClientPropertiesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthClientPropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthClientPropertiesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public OAuthClientPropertiesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientScopes/<scope_id>
	 * 
	 * @see OAuthClientScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param scope_id Scope of OAuth Client
	 * @return OAuthClientScopesURI
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id, scope_id);
	}

	/**
	 * This method gives the instance of the URI for the following resource path
	 * 
	 * OAuthAppGroup/<oauth_app_group_id>/OAuthClient/<client_id>/OAuthClientScopes
	 * 
	 * @see OAuthClientScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @return OAuthClientScopesURI
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id);
	}


	/**
	 * Typed URI for client scopes, with the same conventions as the two classes above.
	 */
	public static class OAuthClientScopesURI extends URI
	{
		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id)
		{
			// Group 5, client 7 and scope 3 give
			// OAuthAppGroup/5/OAuthClient/7/OAuthClientScopes/3.
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientScopes", scope_id}));
		}

		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientScopes"}));
		}

		OAuthClientScopesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// Re-parses the source query string so it is bound to this URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthClientScopesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[]) super.previous();
		}

		public OAuthClientScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is carried onto the returned URI because the copy constructor does
			// not copy it.
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthClientScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthClientScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes) super.POSTnGET(m);
		}

		@Override
		public OAuthClientScopesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientScopesURIQueryString(this, queryStr));
		}
		
		@Override
		public OAuthClientScopesURI setQueryString(QueryString qs)
		{
			// Flattening to text makes every stored query string the typed subclass.
			return setQueryString(qs.toString());
		}

		public OAuthClientScopesURI setQueryString(OAuthClientScopesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthClientScopesURIQueryString getQueryString()
		{
			// Created on demand so the cast below never sees an unset query string.
			if (! hasQueryString())
			{
				setQueryString(new OAuthClientScopesURIQueryString(this));
			}
			return (OAuthClientScopesURIQueryString) super.getQueryString();
		}

		public OAuthClientScopesURI getInstance(String selfUrl)
		{
			// No auth header is set on the URI built from the self URL.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientScopesURI(uri);
		}
		
		
		public class OAuthClientScopesURIQueryString extends QueryString
		{
			OAuthClientScopesURI uri = null;
	
			public OAuthClientScopesURIQueryString(OAuthClientScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}
	
			public OAuthClientScopesURIQueryString(OAuthClientScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}
	
			@Override
			public OAuthClientScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
	
			@Override
			public OAuthClientScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
	
			@Override
			public OAuthClientScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	/**
	 * This method gives the instance of the URI for OAuth API token scopes
	 * 
	 * @see OAuthApiTokenScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param api_key Identifier of API Key
	 * @param scope_id Identifier of OAuth Scope
	 * @return OAuthApiTokenScopesURI
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key, Object scope_id)
	{
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key, scope_id);
	}

	/**
	 * This method gives the instance of the URI for OAuth API token scopes
	 * 
	 * @see OAuthApiTokenScopesURI
	 * @param oauth_app_group_id Identifier of OAuth App Group
	 * @param client_id Identifier of OAuth Client
	 * @param api_key Identifier of API Key
	 * @return OAuthApiTokenScopesURI
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key)
	{
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key);
	}
}
