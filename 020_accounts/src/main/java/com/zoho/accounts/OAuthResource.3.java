package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class OAuthResource extends Accounts {
	public static class OAuthClientScopesURI extends URI {
		/**
		 * Addresses a single scope. With ids 5, 7 and 9 the segments combine to
		 * OAuthAppGroup/5/OAuthClient/7/OAuthClientScopes/9.
		 */
		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id, Object scope_id) {
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthClientScopes", scope_id
			            }
			    )
			);
		}
		
		/**
		 * Same path without the last id, so it addresses the OAuthClientScopes collection of the
		 * client; use GETS, next and previous here.
		 */
		OAuthClientScopesURI(Object oauth_app_group_id, Object client_id) {
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthClientScopes"
			            }
			    )
			);
		}
		
		/**
		 * Copies only the resource name, query string and representation. The auth header is not
		 * carried over, so callers must set it again.
		 */
		OAuthClientScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast picks the QueryString overload, which rebinds the copied query string to
			// this new URI and not to the source URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthClientScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] GETS() throws ResourceException
		{
			// Casting the array only works if the base call built an array with this exact element
			// type. A plain Object[] here would throw ClassCastException.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[] previous() throws ResourceException
		{
				return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes[])super.previous();
		}
		
		public OAuthClientScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			URI uri = super.POST(m);
			// The URI returned by the base POST is wrapped in the typed class, and this instance's
			// auth header is set on it again. Without that, follow-up calls on the result would go
			// out with no auth header.
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthClientScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthClientScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthClientScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		/**
		 * Unlike POST, this returns the resulting entity, not a URI to it.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes)super.POSTnGET(m);
		}
		
		@Override
		public OAuthClientScopesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthClientScopesURIQueryString(this, queryStr));
		}
		@Override
		public OAuthClientScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
			
		/**
		 * This overload must stay. Line 100 relies on it as the more specific match. Without it,
		 * that call would pick setQueryString(QueryString), which calls toString and comes back to
		 * setQueryString(String), recursing until the stack overflows.
		 */
		public OAuthClientScopesURI setQueryString(OAuthClientScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthClientScopesURIQueryString getQueryString()
		{
			if(!(hasQueryString())) {
				setQueryString(new OAuthClientScopesURIQueryString(this));
			}
			// Every setQueryString overload here ends by storing an
			// OAuthClientScopesURIQueryString, and a missing one is created just above. That is
			// what keeps this cast from failing.
			return (OAuthClientScopesURIQueryString)super.getQueryString();
		}

		/**
		 * Resolves selfUrl with this URI's REST and remote context. The result gets no auth
		 * header, because the copy constructor does not take one.
		 */
		public OAuthClientScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientScopesURI(uri);
		}

		/**
		 * Holds the URI it was created for, so build() can hand that same URI back after setting
		 * the query string.
		 */
		public class OAuthClientScopesURIQueryString extends QueryString {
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

			/**
			 * Stores this query string on its URI and returns that URI, so
			 * uri.getQueryString().setLimit(0, 10).build() chains back to the URI.
			 */
			@Override
			public OAuthClientScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Returns a URI for one scope of an API token under a client in an app group.
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key, Object scope_id) {
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key, scope_id);
	}
	
	/**
	 * Without scope_id, the URI names the whole OAuthApiTokenScopes collection of that token.
	 */
	public static OAuthApiTokenScopesURI getOAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key) {
		return new OAuthApiTokenScopesURI(oauth_app_group_id, client_id, api_key);
	}
	
	/**
	 * Same layout and overload rules as OAuthClientScopesURI, with an OAuthApiToken segment
	 * between the client and the scopes. With ids 5, 7, k and 9 the path becomes
	 * OAuthAppGroup/5/OAuthClient/7/OAuthApiToken/k/OAuthApiTokenScopes/9.
	 */
	public static class OAuthApiTokenScopesURI extends URI {
		OAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key, Object scope_id) {
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthApiToken", api_key, 
			                "OAuthApiTokenScopes", scope_id
			            }
			    )
			);
		}
		OAuthApiTokenScopesURI(Object oauth_app_group_id, Object client_id, Object api_key) {
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthApiToken", api_key, 
			                "OAuthApiTokenScopes"
			            }
			    )
			);
		}
		/**
		 * The auth header is not copied here either; POST, PUT and POSTONPUT set it again on the
		 * new URI.
		 */
		OAuthApiTokenScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthApiTokenScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[] previous() throws ResourceException
		{
				return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes[])super.previous();
		}
		
		public OAuthApiTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthApiTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthApiTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthApiTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthApiTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthApiTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes)super.POSTnGET(m);
		}
		
		@Override
		public OAuthApiTokenScopesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthApiTokenScopesURIQueryString(this, queryStr));
		}
		@Override
		public OAuthApiTokenScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
			
		/**
		 * Needed for the same reason as the matching overload in OAuthClientScopesURI: it breaks
		 * the String and QueryString overload cycle.
		 */
		public OAuthApiTokenScopesURI setQueryString(OAuthApiTokenScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthApiTokenScopesURIQueryString getQueryString()
		{
			if(!(hasQueryString())) {
				setQueryString(new OAuthApiTokenScopesURIQueryString(this));
			}
			return (OAuthApiTokenScopesURIQueryString)super.getQueryString();
		}

		public OAuthApiTokenScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthApiTokenScopesURI(uri);
		}

		public class OAuthApiTokenScopesURIQueryString extends QueryString {
			OAuthApiTokenScopesURI uri = null;

			public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthApiTokenScopesURIQueryString(OAuthApiTokenScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthApiTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthApiTokenScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthApiTokenScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Returns a URI for one scope of a device token under a client in an app group.
	 */
	public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token, Object scope_id) {
		return new OAuthDeviceTokenScopesURI(oauth_app_group_id, client_id, device_token, scope_id);
	}
	
	/**
	 * Without scope_id, the URI names the whole OAuthDeviceTokenScopes collection of that device
	 * token.
	 */
	public static OAuthDeviceTokenScopesURI getOAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token) {
		return new OAuthDeviceTokenScopesURI(oauth_app_group_id, client_id, device_token);
	}
	
	/**
	 * Same layout as OAuthClientScopesURI, with an OAuthDeviceToken segment between the client and
	 * the scopes.
	 */
	public static class OAuthDeviceTokenScopesURI extends URI {
		OAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token, Object scope_id) {
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthDeviceToken", device_token, 
			                "OAuthDeviceTokenScopes", scope_id
			            }
			    )
			);
		}
		OAuthDeviceTokenScopesURI(Object oauth_app_group_id, Object client_id, Object device_token) {
			super(
			    "accounts",
			    URI.combine(
			        '/',
			        new Object[]
			            {
			                "OAuthAppGroup", oauth_app_group_id, 
			                "OAuthClient", client_id, 
			                "OAuthDeviceToken", device_token, 
			                "OAuthDeviceTokenScopes"
			            }
			    )
			);
		}
		/**
		 * The auth header is not copied; only the resource name, query string and representation
		 * are carried over.
		 */
		OAuthDeviceTokenScopesURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		
		@Override
		public OAuthDeviceTokenScopesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
		
		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[] previous() throws ResourceException
		{
				return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes[])super.previous();
		}
		
		public OAuthDeviceTokenScopesURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthDeviceTokenScopesURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthDeviceTokenScopesURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthDeviceTokenScopesURI(uri).setAuthHeader(getAuthHeader());
		}
		
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes)super.POSTnGET(m);
		}
		
		@Override
		public OAuthDeviceTokenScopesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthDeviceTokenScopesURIQueryString(this, queryStr));
		}
		@Override
		public OAuthDeviceTokenScopesURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
			
		/**
		 * Needed for the same reason as the matching overload in OAuthClientScopesURI: it breaks
		 * the String and QueryString overload cycle.
		 */
		public OAuthDeviceTokenScopesURI setQueryString(OAuthDeviceTokenScopesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthDeviceTokenScopesURIQueryString getQueryString()
		{
			if(!(hasQueryString())) {
				setQueryString(new OAuthDeviceTokenScopesURIQueryString(this));
			}
			return (OAuthDeviceTokenScopesURIQueryString)super.getQueryString();
		}

		public OAuthDeviceTokenScopesURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthDeviceTokenScopesURI(uri);
		}

		public class OAuthDeviceTokenScopesURIQueryString extends QueryString {
			OAuthDeviceTokenScopesURI uri = null;

			public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri)
			{
				super(uri);
				this.uri = uri;
			}

			public OAuthDeviceTokenScopesURIQueryString(OAuthDeviceTokenScopesURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthDeviceTokenScopesURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthDeviceTokenScopesURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthDeviceTokenScopesURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Passes the ids to the OAuthDCDigestURI constructor in the order group, client, digest.
	 */
	public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id, Object client_id, Object digest) {
		return new OAuthDCDigestURI(oauth_app_group_id, client_id, digest);
	}
	
	/**
	 * The same with no digest argument.
	 */
	public static OAuthDCDigestURI getOAuthDCDigestURI(Object oauth_app_group_id, Object client_id) {
		return new OAuthDCDigestURI(oauth_app_group_id, client_id);
	}

}
