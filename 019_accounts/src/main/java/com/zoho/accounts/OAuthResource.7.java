package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;

public class OAuthResource extends Accounts
{

	/**
	 * Typed address of an OAuthGrantTokenOrgInfo under an app group, client and grant token. Path
	 * segments alternate type name and id. For example, ids 1, 2, "t", 3 give
	 * OAuthAppGroup/1/OAuthClient/2/OAuthGrantToken/t/OAuthGrantTokenOrgInfo/3.
	 */
	public static class OAuthGrantTokenOrgInfoURI extends com.zoho.resource.URI
	{
		@SuppressWarnings("unused")
		OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object grant_token,Object zid)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthGrantToken", grant_token,"OAuthGrantTokenOrgInfo", zid}));
		}

		/**
		 * Without zid the path ends at the type name and addresses the whole collection under that
		 * grant token, for use with GETS, next and previous.
		 */
		@SuppressWarnings("unused")
		OAuthGrantTokenOrgInfoURI(Object oauth_app_group_id,Object client_id,Object grant_token)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthGrantToken", grant_token,"OAuthGrantTokenOrgInfo"}));
		}
		/**
		 * Rewraps a URI returned by the framework, copying its resource name, query and
		 * representation. The cast picks the generic overload, so the query is re-parsed into a
		 * new query string owned by this URI rather than shared with the source. No auth header is
		 * copied here.
		 */
		OAuthGrantTokenOrgInfoURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthGrantTokenOrgInfoURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo GET() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] GETS() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] next()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[] previous()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo[])super.previous();
		}
		/**
		 * The framework returns an untyped URI. It is rewrapped and given this URI's auth header
		 * so requests on the result carry the same credentials. PUT and POSTONPUT follow the same
		 * rule.
		 */
		public OAuthGrantTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthGrantTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthGrantTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new OAuthGrantTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Posts m and returns the resulting entity instead of its URI.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo m)throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo)super.POSTnGET(m);
		}
		@Override
		public OAuthGrantTokenOrgInfoURI setQueryString(String queryStr)
		{
			// The argument's static type is the typed subclass, so this call resolves to the typed
			// overload below. Declared as the generic QueryString, it would bounce between the two
			// overloads until the stack overflows.
			return setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this,queryStr));
		}
		/**
		 * A generic query string is turned back into text and re-parsed through the String
		 * overload. This way the stored query string is always the typed subclass bound to this
		 * URI, which the cast in getQueryString depends on. A null qs throws NullPointerException
		 * from toString.
		 */
		@Override
		public OAuthGrantTokenOrgInfoURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthGrantTokenOrgInfoURI setQueryString(OAuthGrantTokenOrgInfoURIQueryString qs)
		{
			super.setQueryString((OAuthGrantTokenOrgInfoURIQueryString)qs);
			return this;
		}
		/**
		 * Never returns null. On first access an empty typed query string is created and stored,
		 * so setLimit(...).setCriteria(...).build() can be chained straight off a fresh URI.
		 */
		@Override
		public OAuthGrantTokenOrgInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new OAuthGrantTokenOrgInfoURIQueryString(this));
			return (OAuthGrantTokenOrgInfoURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl against this URI's REST context and switched remote context. Unlike
		 * POST, the result gets no auth header from this URI.
		 */
		public OAuthGrantTokenOrgInfoURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(),selfUrl);
			return new OAuthGrantTokenOrgInfoURI(uri);
	   }
		/**
		 * This is a non-static inner class, so each instance also holds an enclosing URI. The URIs
		 * in this file pass themselves both as the enclosing instance and as the uri field.
		 */
		public class OAuthGrantTokenOrgInfoURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthGrantTokenOrgInfoURI uri=null;
			public OAuthGrantTokenOrgInfoURIQueryString(OAuthGrantTokenOrgInfoURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public OAuthGrantTokenOrgInfoURIQueryString(OAuthGrantTokenOrgInfoURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			/**
			 * Overridden only to narrow the return type, so the chain stays typed up to build.
			 */
			@Override
			public OAuthGrantTokenOrgInfoURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthGrantTokenOrgInfoURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Installs this query string on its URI and returns that URI, ending a fluent chain.
			 */
			@Override
			public OAuthGrantTokenOrgInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id,Object client_id,Object redirect_url_apl)
	{
		return new OAuthRedirectURLURI(oauth_app_group_id,client_id,redirect_url_apl);
	}

	public static OAuthRedirectURLURI getOAuthRedirectURLURI(Object oauth_app_group_id,Object client_id)
	{
		return new OAuthRedirectURLURI(oauth_app_group_id,client_id);
	}

	/**
	 * Same layout as OAuthGrantTokenOrgInfoURI for an OAuthRedirectURL under a client. Omitting
	 * redirect_url_apl addresses the collection.
	 */
	public static class OAuthRedirectURLURI extends com.zoho.resource.URI
	{
		@SuppressWarnings("unused")
		OAuthRedirectURLURI(Object oauth_app_group_id,Object client_id,Object redirect_url_apl)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthRedirectURL", redirect_url_apl}));
		}

		@SuppressWarnings("unused")
		OAuthRedirectURLURI(Object oauth_app_group_id,Object client_id)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthRedirectURL"}));
		}
		/**
		 * No auth header is copied; the query is re-parsed into one owned by this URI.
		 */
		OAuthRedirectURLURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthRedirectURLURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL GET() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] GETS() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] next()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] previous()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[])super.previous();
		}
		/**
		 * Rewrapped with this URI's auth header, as are PUT and POSTONPUT.
		 */
		public OAuthRedirectURLURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthRedirectURLURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthRedirectURLURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new OAuthRedirectURLURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL m)throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL)super.POSTnGET(m);
		}
		@Override
		public OAuthRedirectURLURI setQueryString(String queryStr)
		{
			// Must stay typed as OAuthRedirectURLURIQueryString to reach the overload below rather
			// than loop.
			return setQueryString(new OAuthRedirectURLURIQueryString(this,queryStr));
		}
		/**
		 * Re-parses any generic query string so the stored one is always the typed subclass.
		 */
		@Override
		public OAuthRedirectURLURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthRedirectURLURI setQueryString(OAuthRedirectURLURIQueryString qs)
		{
			super.setQueryString((OAuthRedirectURLURIQueryString)qs);
			return this;
		}
		/**
		 * Lazily stores an empty typed query string, so this never returns null.
		 */
		@Override
		public OAuthRedirectURLURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new OAuthRedirectURLURIQueryString(this));
			return (OAuthRedirectURLURIQueryString)super.getQueryString();
		}

		/**
		 * The resolved URI carries no auth header from this one.
		 */
		public OAuthRedirectURLURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(),selfUrl);
			return new OAuthRedirectURLURI(uri);
	   }
		public class OAuthRedirectURLURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthRedirectURLURI uri=null;
			public OAuthRedirectURLURIQueryString(OAuthRedirectURLURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public OAuthRedirectURLURIQueryString(OAuthRedirectURLURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthRedirectURLURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthRedirectURLURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthRedirectURLURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}


	public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token,Object scope_id)
	{
		return new OAuthAccessTokenScopesURI(oauth_app_group_id,client_id,access_token,scope_id);
	}

	public static OAuthAccessTokenScopesURI getOAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token)
	{
		return new OAuthAccessTokenScopesURI(oauth_app_group_id,client_id,access_token);
	}

	/**
	 * Same layout for the scopes of one access token. Ids 1, 2, "a", 5 give
	 * OAuthAppGroup/1/OAuthClient/2/OAuthAccessToken/a/OAuthAccessTokenScopes/5, and omitting
	 * scope_id addresses the collection.
	 */
	public static class OAuthAccessTokenScopesURI extends com.zoho.resource.URI
	{
		@SuppressWarnings("unused")
		OAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token,Object scope_id)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthAccessToken", access_token,"OAuthAccessTokenScopes", scope_id}));
		}

		@SuppressWarnings("unused")
		OAuthAccessTokenScopesURI(Object oauth_app_group_id,Object client_id,Object access_token)
		{
			super("accounts", combine('/',new Object[]{"OAuthAppGroup", oauth_app_group_id,"OAuthClient", client_id,"OAuthAccessToken", access_token,"OAuthAccessTokenScopes"}));
		}
		/**
		 * No auth header is copied; the query is re-parsed into one owned by this URI.
		 */
		OAuthAccessTokenScopesURI(com.zoho.resource.URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((com.zoho.resource.QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAccessTokenScopesURI setAuthHeader(com.zoho.resource.AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes GET() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] GETS() throws com.zoho.resource.ResourceException 
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] next()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[] previous()throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes[])super.previous();
		}
		/**
		 * Rewrapped with this URI's auth header, as are PUT and POSTONPUT.
		 */
		public OAuthAccessTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POST(m);
			return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.PUT(m);
			return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAccessTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			com.zoho.resource.URI uri = super.POSTONPUT(m);
			return new OAuthAccessTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes m)throws com.zoho.resource.ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes)super.POSTnGET(m);
		}
		@Override
		public OAuthAccessTokenScopesURI setQueryString(String queryStr)
		{
			// Must stay typed as OAuthAccessTokenScopesURIQueryString to reach the overload below
			// rather than loop.
			return setQueryString(new OAuthAccessTokenScopesURIQueryString(this,queryStr));
		}
		/**
		 * Re-parses any generic query string so the stored one is always the typed subclass.
		 */
		@Override
		public OAuthAccessTokenScopesURI setQueryString(com.zoho.resource.QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthAccessTokenScopesURI setQueryString(OAuthAccessTokenScopesURIQueryString qs)
		{
			super.setQueryString((OAuthAccessTokenScopesURIQueryString)qs);
			return this;
		}
		/**
		 * Lazily stores an empty typed query string, so this never returns null.
		 */
		@Override
		public OAuthAccessTokenScopesURIQueryString getQueryString()
		{
			if(!hasQueryString())
				setQueryString(new OAuthAccessTokenScopesURIQueryString(this));
			return (OAuthAccessTokenScopesURIQueryString)super.getQueryString();
		}

		/**
		 * The resolved URI carries no auth header from this one.
		 */
		public OAuthAccessTokenScopesURI getInstance(String selfUrl)
		{
			com.zoho.resource.URI uri=com.zoho.resource.URI.getInstance(getRESTContext(), getSwitchedRemoteContext(),selfUrl);
			return new OAuthAccessTokenScopesURI(uri);
	   }
		public class OAuthAccessTokenScopesURIQueryString extends com.zoho.resource.QueryString
		{
			OAuthAccessTokenScopesURI uri=null;
			public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri)
			{
				super(uri);
				this.uri=uri;
			}

			public OAuthAccessTokenScopesURIQueryString(OAuthAccessTokenScopesURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthAccessTokenScopesURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthAccessTokenScopesURIQueryString setCriteria(com.zoho.resource.Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthAccessTokenScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

}
