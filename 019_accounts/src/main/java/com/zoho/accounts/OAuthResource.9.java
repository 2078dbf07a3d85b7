package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * URI wrappers for refresh tokens, JavaScript domains and keys, plus factory methods for them
 * and for the mobile app details URI.
 */
public class OAuthResource extends Accounts
{
	/**
	 * Typed URI for refresh tokens under a client within an app group. GET, GETS and the paging
	 * calls cast the base results to the matching proto type.
	 */
	public static class OAuthRefreshTokenURI extends URI
	{
		OAuthRefreshTokenURI(Object oauth_app_group_id,Object client_id,Object refresh_token)
		{
			// The path segments run group, client, token, with each id placed right after its
			// literal segment name.
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthRefreshToken",refresh_token}));
		}
		OAuthRefreshTokenURI(Object oauth_app_group_id,Object client_id)
		{
			// Without a token id, the path stops at the refresh token collection segment.
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthRefreshToken"}));
		}
		OAuthRefreshTokenURI(URI uri)
		{
			// Only the resource name, query string and representation are carried over. The auth
			// header is not, so callers must set it again.
			super("accounts",uri.getUniqueResourceName());
			// The cast picks the QueryString overload. That overload re-parses the text into a
			// query string bound to this new URI, not to the source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OAuthRefreshTokenURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])super.previous();
		}
		public OAuthRefreshTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The returned URI is rewrapped so the caller gets the typed class. The auth header is
			// copied because the copy constructor leaves it unset.
			return new OAuthRefreshTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthRefreshTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthRefreshTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthRefreshTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthRefreshTokenURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the resulting object itself rather than a URI.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken)super.POSTnGET(m);
		}
		@Override
		public OAuthRefreshTokenURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthRefreshTokenURIQueryString(this,queryStr));
		}
		@Override
		public OAuthRefreshTokenURI setQueryString(QueryString qs)
		{
			// Going through the string form rebinds a query string taken from another URI to this
			// one. After that, its build() returns this URI.
			return setQueryString(qs.toString());
		}
		public OAuthRefreshTokenURI setQueryString(OAuthRefreshTokenURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthRefreshTokenURIQueryString getQueryString()
		{
			// Reading has a side effect: the first call attaches an empty query string, and
			// hasQueryString() then reports true.
			if(hasQueryString()==false)
			{
				setQueryString(new OAuthRefreshTokenURIQueryString(this));
			}
			return (OAuthRefreshTokenURIQueryString)super.getQueryString();
		}
		/**
		 * Resolves a self URL using this URI's REST context and switched remote context.
		 */
		public OAuthRefreshTokenURI getInstance(String selfUrl)
		{
			// The result does not take this URI's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl); 
			return new OAuthRefreshTokenURI(uri);
		}
		/**
		 * An inner class, so each instance belongs to a URI. build() installs this query string on
		 * that URI and returns the URI.
		 */
		public class OAuthRefreshTokenURIQueryString extends QueryString
		{
			OAuthRefreshTokenURI uri = null;
			public OAuthRefreshTokenURIQueryString(OAuthRefreshTokenURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthRefreshTokenURIQueryString(OAuthRefreshTokenURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthRefreshTokenURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthRefreshTokenURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthRefreshTokenURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The constructors are package-private, so code outside the package goes through these
	 * factories.
	 */
	public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id,Object domain_apl) { return new OAuthJavaScriptDomainsURI(oauth_app_group_id,client_id,domain_apl); }

	public static OAuthJavaScriptDomainsURI getOAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id) { return new OAuthJavaScriptDomainsURI(oauth_app_group_id,client_id); }

	/**
	 * Same pattern as the refresh token URI, applied to JavaScript domains under a client.
	 */
	public static class OAuthJavaScriptDomainsURI extends URI
	{
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id,Object domain_apl)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains",domain_apl}));
		}
		OAuthJavaScriptDomainsURI(Object oauth_app_group_id,Object client_id)
		{
			super("accounts",combine('/',new Object[]{"OAuthAppGroup",oauth_app_group_id,"OAuthClient",client_id,"OAuthJavaScriptDomains"}));
		}
		OAuthJavaScriptDomainsURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast forces the re-parsing overload, so the query string is bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OAuthJavaScriptDomainsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains[])super.previous();
		}
		public OAuthJavaScriptDomainsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied for the same reason as in the refresh token POST.
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthJavaScriptDomainsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthJavaScriptDomainsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthJavaScriptDomainsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains)super.POSTnGET(m);
		}
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthJavaScriptDomainsURIQueryString(this,queryStr));
		}
		@Override
		public OAuthJavaScriptDomainsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthJavaScriptDomainsURI setQueryString(OAuthJavaScriptDomainsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthJavaScriptDomainsURIQueryString getQueryString()
		{
			if(hasQueryString()==false)
			{
				setQueryString(new OAuthJavaScriptDomainsURIQueryString(this));
			}
			return (OAuthJavaScriptDomainsURIQueryString)super.getQueryString();
		}
		public OAuthJavaScriptDomainsURI getInstance(String selfUrl)
		{
			// The auth header is not carried over to the returned URI.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl); 
			return new OAuthJavaScriptDomainsURI(uri);
		}
		public class OAuthJavaScriptDomainsURIQueryString extends QueryString
		{
			OAuthJavaScriptDomainsURI uri = null;
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthJavaScriptDomainsURIQueryString(OAuthJavaScriptDomainsURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthJavaScriptDomainsURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthJavaScriptDomainsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthJavaScriptDomainsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static OAuthKeysURI getOAuthKeysURI(Object key_id) { return new OAuthKeysURI(key_id); }

	public static OAuthKeysURI getOAuthKeysURI() { return new OAuthKeysURI(); }

	/**
	 * Same pattern for keys, which sit at the top level with no group or client segments.
	 */
	public static class OAuthKeysURI extends URI
	{
		OAuthKeysURI(Object key_id)
		{
			// Only one segment pair, so the path depends on key_id alone.
			super("accounts",combine('/',new Object[]{"OAuthKeys",key_id}));
		}
		OAuthKeysURI()
		{
			super("accounts",combine('/',new Object[]{"OAuthKeys"}));
		}
		OAuthKeysURI(URI uri)
		{
			super("accounts",uri.getUniqueResourceName());
			// The cast forces the re-parsing overload, so the query string is bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		@Override
		public OAuthKeysURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthKeys GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthKeys[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys[])(OAuthResourceProto.OAuthKeys[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthKeys[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys[])(OAuthResourceProto.OAuthKeys[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthKeys[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys[])(OAuthResourceProto.OAuthKeys[])super.previous();
		}
		public OAuthKeysURI POST(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The auth header is copied because the copy constructor does not carry it.
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthKeysURI PUT(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthKeysURI POSTONPUT(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthKeysURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthKeys POSTnGET(OAuthResourceProto.OAuthKeys m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthKeys)super.POSTnGET(m);
		}
		@Override
		public OAuthKeysURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthKeysURIQueryString(this,queryStr));
		}
		@Override
		public OAuthKeysURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthKeysURI setQueryString(OAuthKeysURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthKeysURIQueryString getQueryString()
		{
			// The first read attaches an empty query string, so hasQueryString() is true
			// afterwards.
			if(hasQueryString()==false)
			{
				setQueryString(new OAuthKeysURIQueryString(this));
			}
			return (OAuthKeysURIQueryString)super.getQueryString();
		}
		public OAuthKeysURI getInstance(String selfUrl)
		{
			// The auth header is not carried over to the returned URI.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl); 
			return new OAuthKeysURI(uri);
		}
		public class OAuthKeysURIQueryString extends QueryString
		{
			OAuthKeysURI uri = null;
			public OAuthKeysURIQueryString(OAuthKeysURI uri)
			{
				super(uri);
				this.uri=uri;
			}
			public OAuthKeysURIQueryString(OAuthKeysURI uri,String queryStr)
			{
				super(uri,queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthKeysURIQueryString setLimit(int startIndex,int noOfResults)
			{
				super.setLimit(startIndex,noOfResults);
				return this;
			}
			@Override
			public OAuthKeysURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthKeysURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	public static OAuthMobileAppDetailsURI getOAuthMobileAppDetailsURI(Object app_name) { return new OAuthMobileAppDetailsURI(app_name); }

	public static OAuthMobileAppDetailsURI getOAuthMobileAppDetailsURI() { return new OAuthMobileAppDetailsURI(); }

}
