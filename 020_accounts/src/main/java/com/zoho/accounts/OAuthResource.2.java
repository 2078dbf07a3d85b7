package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources under OAuthAppGroup/OAuthClient in the "accounts" service. Each
 * builder casts the generic results of the base URI to the matching OAuthResourceProto type.
 */
public class OAuthResource extends Accounts
{
	public static class OAuthAccessTokenURI extends URI
	{
		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id, Object access_token)
		{
			// Addresses one token. For example, group 5, client 7 and token "abc" give
			// "OAuthAppGroup/5/OAuthClient/7/OAuthAccessToken/abc" under the "accounts" service.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken", access_token));
		}
		OAuthAccessTokenURI(Object oauth_app_group_id, Object client_id)
		{
			// Without the last id, the path names the whole token collection of the client. GETS,
			// next, previous and POST use this form.
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthAccessToken"));
		}
		OAuthAccessTokenURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebuilds the query as an
			// OAuthAccessTokenURIQueryString bound to this URI, so the cast in getQueryString
			// holds. Passing the source object as is would leave a query string owned by the other
			// URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthAccessTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken GET() throws ResourceException
		{
			// The cast assumes the service answers this path with an OAuthAccessToken. Any other
			// type fails with ClassCastException, not ResourceException.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken) super.GET();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.GETS();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.next();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken[]) super.previous();
		}
		public OAuthAccessTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The URI(URI) constructor copies only the resource name, query and representation.
			// The auth header is set again here so that calls on the returned URI authenticate as
			// this one did.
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
		public OAuthAccessTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthAccessTokenURIQueryString(this,queryStr));
		}
		public OAuthAccessTokenURI setQueryString(QueryString qs)
		{
			// The query string is flattened to text and parsed again, so a query string of any
			// type becomes one of this URI's own type.
			return setQueryString(qs.toString());
		}
		public OAuthAccessTokenURI setQueryString(OAuthAccessTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public OAuthAccessTokenURIQueryString getQueryString()
		{
			// When no query string is set, an empty one bound to this URI is created and stored
			// first. Edits made through the returned object then apply to this URI, and the cast
			// below cannot meet a foreign type.
			if(!hasQueryString())
			{
				setQueryString(new OAuthAccessTokenURIQueryString(this));
			}
			return (OAuthAccessTokenURIQueryString) super.getQueryString();
		}
		public OAuthAccessTokenURI getInstance(String selfUrl)
		{
			// Resolves a self link from a response against this URI's REST and remote contexts, so
			// the new URI reaches the same service.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAccessTokenURI(uri);
		}
		/**
		 * An inner class, so each instance belongs to the URI that created it. Its setters return
		 * this so a chain can end in build().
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
				super(uri,queryStr);
				this.uri = uri;
			}
			public OAuthAccessTokenURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public OAuthAccessTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Installs this query string on its owning URI and returns that URI, so a chain
			 * started with getQueryString() returns to the URI.
			 */
			public OAuthAccessTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * The constructors are package-private, so code outside the package gets these URIs only
	 * through the static factories.
	 */
	public static ClientAccessIpURI getClientAccessIpURI(Object oauth_app_group_id, Object client_id, Object from_ip)
	{
		return new ClientAccessIpURI(oauth_app_group_id, client_id, from_ip);
	}
	/**
	 * With no from_ip, the URI addresses all access IP entries of the client.
	 */
	public static ClientAccessIpURI getClientAccessIpURI(Object oauth_app_group_id, Object client_id)
	{
		return new ClientAccessIpURI(oauth_app_group_id, client_id);
	}
	public static class ClientAccessIpURI extends URI
	{
		ClientAccessIpURI(Object oauth_app_group_id, Object client_id, Object from_ip)
		{
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "ClientAccessIp", from_ip));
		}
		ClientAccessIpURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "ClientAccessIp"));
		}
		ClientAccessIpURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The same overload rule as in OAuthAccessTokenURI applies: the query string is
			// rebuilt as a ClientAccessIpURIQueryString.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public ClientAccessIpURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) super.GET();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) super.GETS();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) super.next();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp[]) super.previous();
		}
		public ClientAccessIpURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied again because the URI(URI) constructor leaves it out.
			return new ClientAccessIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClientAccessIpURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new ClientAccessIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public ClientAccessIpURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new ClientAccessIpURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp) super.POSTnGET(m);
		}
		public ClientAccessIpURI setQueryString(String queryStr)
		{
			return setQueryString(new ClientAccessIpURIQueryString(this,queryStr));
		}
		public ClientAccessIpURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public ClientAccessIpURI setQueryString(ClientAccessIpURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public ClientAccessIpURIQueryString getQueryString()
		{
			// An empty query string is created and stored on first access, so the cast below
			// holds.
			if(!hasQueryString())
			{
				setQueryString(new ClientAccessIpURIQueryString(this));
			}
			return (ClientAccessIpURIQueryString) super.getQueryString();
		}
		public ClientAccessIpURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ClientAccessIpURI(uri);
		}
		public class ClientAccessIpURIQueryString extends QueryString
		{
			ClientAccessIpURI uri = null;
			public ClientAccessIpURIQueryString(ClientAccessIpURI uri)
			{
				super(uri);
				this.uri = uri;
			}
			public ClientAccessIpURIQueryString(ClientAccessIpURI uri, String queryStr)
			{
				super(uri,queryStr);
				this.uri = uri;
			}
			public ClientAccessIpURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public ClientAccessIpURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public ClientAccessIpURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id, prop_name);
	}
	/**
	 * With no prop_name, the URI addresses the whole properties collection of the client.
	 */
	public static OAuthClientPropertiesURI getOAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientPropertiesURI(oauth_app_group_id, client_id);
	}
	public static class OAuthClientPropertiesURI extends URI
	{
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id, Object prop_name)
		{
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties", prop_name));
		}
		OAuthClientPropertiesURI(Object oauth_app_group_id, Object client_id)
		{
			super("accounts", combine('/', "OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthClientProperties"));
		}
		OAuthClientPropertiesURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The query string is rebuilt as an OAuthClientPropertiesURIQueryString bound to this
			// URI.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthClientPropertiesURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties) super.GET();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.GETS();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.next();
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[]) super.previous();
		}
		public OAuthClientPropertiesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is carried over to the URI returned by the create call.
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
		public OAuthClientPropertiesURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientPropertiesURIQueryString(this,queryStr));
		}
		public OAuthClientPropertiesURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthClientPropertiesURI setQueryString(OAuthClientPropertiesURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public OAuthClientPropertiesURIQueryString getQueryString()
		{
			if(!hasQueryString())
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
				super(uri,queryStr);
				this.uri = uri;
			}
			public OAuthClientPropertiesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			public OAuthClientPropertiesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public OAuthClientPropertiesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * With scope_id, the URI addresses one scope of the client. The two-argument form below
	 * addresses all of them.
	 */
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id, scope_id);
	}
	public static OAuthClientScopesURI getOAuthClientScopesURI(Object oauth_app_group_id, Object client_id)
	{
		return new OAuthClientScopesURI(oauth_app_group_id, client_id);
	}
}
