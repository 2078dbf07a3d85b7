package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Each nested URI class below follows one pattern: it narrows the base URI calls to one
 * OAuthResourceProto type, and every setter returns the subclass so chained calls stay typed.
 */
public class OAuthResource extends Accounts
{
	/**
	 * Typed URI for AuthtoOAuth. Each typed call casts the base result, so a response of another
	 * type fails with ClassCastException at the call site.
	 */
	public static class AuthtoOAuthURI extends URI
	{
		/**
		 * Path segments in order: "AuthtoOAuth", then client_id. The no-argument form below omits
		 * the id segment.
		 */
		AuthtoOAuthURI(Object client_id)
		{
			super("accounts", URI.combine('/', new Object[]{"AuthtoOAuth", client_id}));
		}
		AuthtoOAuthURI()
		{
			super("accounts", URI.combine('/', new Object[]{"AuthtoOAuth"}));
		}
		/**
		 * Rebuilds a typed URI from a plain one. It copies name, query string and representation,
		 * but not the auth header; callers needing it must set it afterwards.
		 */
		AuthtoOAuthURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the text into this
			// class's own query-string type.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AuthtoOAuthURI setAuthHeader(AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}

		public OAuthResourceProto.AuthtoOAuth GET() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth) super.GET();
		}

		public OAuthResourceProto.AuthtoOAuth[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth[]) super.GETS();
		}

		public OAuthResourceProto.AuthtoOAuth[] next() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth[]) super.next();
		}

		public OAuthResourceProto.AuthtoOAuth[] previous() throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth[]) super.previous();
		}

		public AuthtoOAuthURI POST(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			URI saveres = super.POST(m);
			// The result is a new object, so the auth header is copied explicitly for follow-up
			// calls on it.
			return new AuthtoOAuthURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthtoOAuthURI PUT(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			URI saveres = super.PUT(m);
			return new AuthtoOAuthURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthtoOAuthURI POSTONPUT(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			URI saveres = super.POSTONPUT(m);
			return new AuthtoOAuthURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * Unlike POST, this returns the saved entity rather than its URI.
		 */
		public OAuthResourceProto.AuthtoOAuth POSTnGET(OAuthResourceProto.AuthtoOAuth m) throws ResourceException
		{
			return (OAuthResourceProto.AuthtoOAuth) super.POSTnGET(m);
		}

		public AuthtoOAuthURI setQueryString(String queryString)
		{
			return setQueryString(new AuthtoOAuthURIQueryString(this, queryString));
		}

		public AuthtoOAuthURI setQueryString(QueryString queryString)
		{
			// Any QueryString is reduced to its text and re-parsed, so the stored value is always
			// the typed subclass.
			return setQueryString(queryString.toString());
		}

		public AuthtoOAuthURI setQueryString(AuthtoOAuthURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public AuthtoOAuthURIQueryString getQueryString()
		{
			// Created on first access, so this getter does not return null after this point, and
			// the cast below matches what was stored.
			if (!hasQueryString())
			{
				setQueryString(new AuthtoOAuthURIQueryString(this));
			}
			return (AuthtoOAuthURIQueryString) super.getQueryString();
		}

		public AuthtoOAuthURI getInstance(String id)
		{
			// The returned URI does not receive this URI's auth header here; set it before making
			// calls on it.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),id);
			return new AuthtoOAuthURI(uri);
		}

		/**
		 * Inner (non-static) class bound to the URI it was made for; build() writes the query back
		 * to that URI.
		 */
		public class AuthtoOAuthURIQueryString extends QueryString
		{
			AuthtoOAuthURI uri = null;

			public AuthtoOAuthURIQueryString(AuthtoOAuthURI u)
			{
				super(u);
				this.uri = u;
			}

			public AuthtoOAuthURIQueryString(AuthtoOAuthURI u, String qs)
			{
				super(u, qs);
				this.uri = u;
			}

			public AuthtoOAuthURIQueryString setLimit(int start, int range)
			{
				super.setLimit(start, range);
				return this;
			}

			public AuthtoOAuthURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Installs this query on its URI and returns the URI, ending a chain such as
			 * getQueryString().setLimit(0, 10).build().
			 */
			public AuthtoOAuthURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Path segments in order: "AuthTokenDeletion", then isc_ticket.
	 */
	public static AuthTokenDeletionURI getAuthTokenDeletionURI(Object isc_ticket)
	{
		return new AuthTokenDeletionURI(isc_ticket);
	}

	public static AuthTokenDeletionURI getAuthTokenDeletionURI()
	{
		return new AuthTokenDeletionURI();
	}

	/**
	 * Same shape as AuthtoOAuthURI, typed to AuthTokenDeletion. Its package-private constructors
	 * are reached through the factories above.
	 */
	public static class AuthTokenDeletionURI extends URI
	{
		AuthTokenDeletionURI(Object isc_ticket)
		{
			super("accounts", URI.combine('/', new Object[]{"AuthTokenDeletion", isc_ticket}));
		}
		AuthTokenDeletionURI()
		{
			super("accounts", URI.combine('/', new Object[]{"AuthTokenDeletion"}));
		}
		/**
		 * Copies name, query string and representation only; the auth header is set separately by
		 * the callers.
		 */
		AuthTokenDeletionURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public AuthTokenDeletionURI setAuthHeader(AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}

		public OAuthResourceProto.AuthTokenDeletion GET() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion) super.GET();
		}

		public OAuthResourceProto.AuthTokenDeletion[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion[]) super.GETS();
		}

		public OAuthResourceProto.AuthTokenDeletion[] next() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion[]) super.next();
		}

		public OAuthResourceProto.AuthTokenDeletion[] previous() throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion[]) super.previous();
		}

		public AuthTokenDeletionURI POST(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			URI saveres = super.POST(m);
			return new AuthTokenDeletionURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDeletionURI PUT(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			URI saveres = super.PUT(m);
			return new AuthTokenDeletionURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public AuthTokenDeletionURI POSTONPUT(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			URI saveres = super.POSTONPUT(m);
			return new AuthTokenDeletionURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public OAuthResourceProto.AuthTokenDeletion POSTnGET(OAuthResourceProto.AuthTokenDeletion m) throws ResourceException
		{
			return (OAuthResourceProto.AuthTokenDeletion) super.POSTnGET(m);
		}

		public AuthTokenDeletionURI setQueryString(String queryString)
		{
			return setQueryString(new AuthTokenDeletionURIQueryString(this, queryString));
		}

		public AuthTokenDeletionURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		public AuthTokenDeletionURI setQueryString(AuthTokenDeletionURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public AuthTokenDeletionURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new AuthTokenDeletionURIQueryString(this));
			}
			return (AuthTokenDeletionURIQueryString) super.getQueryString();
		}

		public AuthTokenDeletionURI getInstance(String id)
		{
			// The auth header is not carried over to the new URI.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),id);
			return new AuthTokenDeletionURI(uri);
		}

		public class AuthTokenDeletionURIQueryString extends QueryString
		{
			AuthTokenDeletionURI uri = null;

			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI u)
			{
				super(u);
				this.uri = u;
			}

			public AuthTokenDeletionURIQueryString(AuthTokenDeletionURI u, String qs)
			{
				super(u, qs);
				this.uri = u;
			}

			public AuthTokenDeletionURIQueryString setLimit(int start, int range)
			{
				super.setLimit(start, range);
				return this;
			}

			public AuthTokenDeletionURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public AuthTokenDeletionURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Path segments in order: "OAuthMobileAppService", then service_name.
	 */
	public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI(Object service_name)
	{
		return new OAuthMobileAppServiceURI(service_name);
	}

	public static OAuthMobileAppServiceURI getOAuthMobileAppServiceURI()
	{
		return new OAuthMobileAppServiceURI();
	}

	/**
	 * Same shape as AuthtoOAuthURI, typed to OAuthMobileAppService.
	 */
	public static class OAuthMobileAppServiceURI extends URI
	{
		OAuthMobileAppServiceURI(Object service_name)
		{
			super("accounts", URI.combine('/', new Object[]{"OAuthMobileAppService", service_name}));
		}
		OAuthMobileAppServiceURI()
		{
			super("accounts", URI.combine('/', new Object[]{"OAuthMobileAppService"}));
		}
		/**
		 * Copies name, query string and representation only; the auth header is set separately by
		 * the callers.
		 */
		OAuthMobileAppServiceURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OAuthMobileAppServiceURI setAuthHeader(AuthHeader auth)
		{
			super.setAuthHeader(auth);
			return this;
		}

		public OAuthResourceProto.OAuthMobileAppService GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService) super.GET();
		}

		public OAuthResourceProto.OAuthMobileAppService[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService[]) super.GETS();
		}

		public OAuthResourceProto.OAuthMobileAppService[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService[]) super.next();
		}

		public OAuthResourceProto.OAuthMobileAppService[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService[]) super.previous();
		}

		public OAuthMobileAppServiceURI POST(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			URI saveres = super.POST(m);
			return new OAuthMobileAppServiceURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public OAuthMobileAppServiceURI PUT(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			URI saveres = super.PUT(m);
			return new OAuthMobileAppServiceURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public OAuthMobileAppServiceURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			URI saveres = super.POSTONPUT(m);
			return new OAuthMobileAppServiceURI(saveres).setAuthHeader(this.getAuthHeader());
		}

		public OAuthResourceProto.OAuthMobileAppService POSTnGET(OAuthResourceProto.OAuthMobileAppService m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileAppService) super.POSTnGET(m);
		}

		public OAuthMobileAppServiceURI setQueryString(String queryString)
		{
			return setQueryString(new OAuthMobileAppServiceURIQueryString(this, queryString));
		}

		public OAuthMobileAppServiceURI setQueryString(QueryString queryString)
		{
			return setQueryString(queryString.toString());
		}

		public OAuthMobileAppServiceURI setQueryString(OAuthMobileAppServiceURIQueryString queryString)
		{
			super.setQueryString(queryString);
			return this;
		}

		public OAuthMobileAppServiceURIQueryString getQueryString()
		{
			if (!hasQueryString())
			{
				setQueryString(new OAuthMobileAppServiceURIQueryString(this));
			}
			return (OAuthMobileAppServiceURIQueryString) super.getQueryString();
		}

		public OAuthMobileAppServiceURI getInstance(String id)
		{
			// The auth header is not carried over to the new URI.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),id);
			return new OAuthMobileAppServiceURI(uri);
		}

		public class OAuthMobileAppServiceURIQueryString extends QueryString
		{
			OAuthMobileAppServiceURI uri = null;

			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI u)
			{
				super(u);
				this.uri = u;
			}

			public OAuthMobileAppServiceURIQueryString(OAuthMobileAppServiceURI u, String qs)
			{
				super(u, qs);
				this.uri = u;
			}

			public OAuthMobileAppServiceURIQueryString setLimit(int start, int range)
			{
				super.setLimit(start, range);
				return this;
			}

			public OAuthMobileAppServiceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}

			public OAuthMobileAppServiceURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}
	/**
	 * Arguments are passed in path order: service_name, mobile_app_name, oauth_client_id. Swapping
	 * them addresses a different resource.
	 */
	public static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(Object service_name, Object mobile_app_name, Object oauth_client_id)
	{
		return new OAuthMobileDevicesDetailsURI(service_name, mobile_app_name, oauth_client_id);
	}

	private static OAuthMobileDevicesDetailsURI getOAuthMobileDevicesDetailsURI(int i)
	{
		return new OAuthMobileDevicesDetailsURI(i);
	}
}
