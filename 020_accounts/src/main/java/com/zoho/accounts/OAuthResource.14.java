package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

public class OAuthResource extends Accounts {

	/**
	 * Typed wrapper for a device's client entries under the "accounts" service. Each method
	 * narrows the base result to the matching OAuthResourceProto type.
	 */
	public static class OAuthMobileUserDeviceClientsURI extends URI{
		/**
		 * The path alternates collection name and id, with the client collection nested under its
		 * device. For example, device_id 42 and user_zuid 7 give the parts OAuthMobileUserDevice,
		 * 42, OAuthMobileUserDeviceClients and 7, joined with '/'.
		 */
		OAuthMobileUserDeviceClientsURI(Object device_id, Object user_zuid)
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid}));
		}
		/**
		 * Without a user id the path stops at the client collection, which is the form to use with
		 * GETS or POST.
		 */
		OAuthMobileUserDeviceClientsURI(Object device_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients"}));
		}
		/**
		 * Only the resource name, query string and representation are carried over from the
		 * generic URI. Callers that need the auth header set it again, as POST, PUT and POSTONPUT
		 * do.
		 */
		OAuthMobileUserDeviceClientsURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		/**
		 * Overridden so the call returns this type and can be chained.
		 */
		public OAuthMobileUserDeviceClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.GET();
		}
		/**
		 * These array casts succeed only if the base call builds an array of this exact element
		 * type. An Object[] holding these elements would still throw ClassCastException.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.GETS();
		}
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.next();
		}
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.previous();
		}
		/**
		 * The base call returns a plain URI. It is wrapped back into this type so typed GET and
		 * query methods stay available, and the current auth header is copied onto it so later
		 * calls on the result are sent with the same header.
		 */
		public OAuthMobileUserDeviceClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the stored entity itself rather than a URI to it.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.POSTnGET(m);
		}
		

		public OAuthMobileUserDeviceClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this, queryStr));
		}
		/**
		 * The generic query string is flattened with toString() and parsed again into the typed
		 * class, so the stored value is always bound to this URI and the cast in getQueryString()
		 * holds. For example, the cast in the copy constructor routes a plain QueryString through
		 * here.
		 */
		public OAuthMobileUserDeviceClientsURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		/**
		 * Overload resolution picks this method for a typed argument, so the String and
		 * QueryString overloads end here and do not loop back into each other.
		 */
		public OAuthMobileUserDeviceClientsURI setQueryString(OAuthMobileUserDeviceClientsURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		/**
		 * A missing query string is created empty on first access, so callers can chain setLimit
		 * or setCriteria without a null check. Every query string stored through these overloads
		 * is the typed class, which is what the cast relies on.
		 */
		public OAuthMobileUserDeviceClientsURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this));
			}
			return (OAuthMobileUserDeviceClientsURIQueryString)super.getQueryString();
		}
		/**
		 * The self URL is resolved against this URI's REST context and switched remote context. No
		 * auth header is attached here, so set one on the result before calling it.
		 */
		public OAuthMobileUserDeviceClientsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceClientsURI(uri);
		}
		
		/**
		 * The URI is also held in a field, so build() can put this query string back on that URI
		 * and return it for chaining.
		 */
		public class OAuthMobileUserDeviceClientsURIQueryString extends QueryString
		{
			
			OAuthMobileUserDeviceClientsURI uri = null;
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			/**
			 * Arguments are handed to the base class unchanged, and the result is this object so
			 * calls can be chained before build().
			 */
			public OAuthMobileUserDeviceClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthMobileUserDeviceClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			/**
			 * Sets this object as the URI's query string, replacing any earlier one, and returns
			 * the URI ready for a request.
			 */
			public OAuthMobileUserDeviceClientsURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The constructors are package-private, so code outside this package gets instances through
	 * factories like this one.
	 */
	public static OAuthClientUsageInfoURI getOAuthClientUsageInfoURI(Object client_zid)
	{
		return new OAuthClientUsageInfoURI(client_zid);
	}
	/**
	 * With no id this addresses the whole collection, which is the form to use for listing or for
	 * POST.
	 */
	public static OAuthClientUsageInfoURI getOAuthClientUsageInfoURI()
	{
		return new OAuthClientUsageInfoURI();
	}
	/**
	 * Same pattern as OAuthMobileUserDeviceClientsURI, for top-level client usage records.
	 */
	public static class OAuthClientUsageInfoURI extends URI{
		OAuthClientUsageInfoURI(Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid}));
		}
		OAuthClientUsageInfoURI()
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo"}));
		}
		OAuthClientUsageInfoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthClientUsageInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthClientUsageInfo GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo)super.GET();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.GETS();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.next();
		}
		public OAuthResourceProto.OAuthClientUsageInfo[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo[])super.previous();
		}
		public OAuthClientUsageInfoURI POST(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthClientUsageInfoURI PUT(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthClientUsageInfoURI POSTONPUT(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthClientUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthClientUsageInfo POSTnGET(OAuthResourceProto.OAuthClientUsageInfo m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo)super.POSTnGET(m);
		}
		

		public OAuthClientUsageInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthClientUsageInfoURIQueryString(this, queryStr));
		}
		public OAuthClientUsageInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthClientUsageInfoURI setQueryString(OAuthClientUsageInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public OAuthClientUsageInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthClientUsageInfoURIQueryString(this));
			}
			return (OAuthClientUsageInfoURIQueryString)super.getQueryString();
		}
		public OAuthClientUsageInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthClientUsageInfoURI(uri);
		}
		
		public class OAuthClientUsageInfoURIQueryString extends QueryString
		{
			
			OAuthClientUsageInfoURI uri = null;
			public OAuthClientUsageInfoURIQueryString(OAuthClientUsageInfoURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthClientUsageInfoURIQueryString(OAuthClientUsageInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			public OAuthClientUsageInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthClientUsageInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public OAuthClientUsageInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Both ids select one token usage entry. The single-argument form addresses all entries of
	 * that client.
	 */
	public static OAuthTokenUsageInfoURI getOAuthTokenUsageInfoURI(Object client_zid, Object refresh_token_ref_id)
	{
		return new OAuthTokenUsageInfoURI(client_zid, refresh_token_ref_id);
	}
	public static OAuthTokenUsageInfoURI getOAuthTokenUsageInfoURI(Object client_zid)
	{
		return new OAuthTokenUsageInfoURI(client_zid);
	}
	/**
	 * Same pattern as OAuthMobileUserDeviceClientsURI, for token usage records of one client.
	 */
	public static class OAuthTokenUsageInfoURI extends URI{
		OAuthTokenUsageInfoURI(Object client_zid, Object refresh_token_ref_id)
		{
			// Token usage entries are nested under a client. Client 5 and ref id 9 give
			// OAuthClientUsageInfo/5/OAuthTokenUsageInfo/9.
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid, "OAuthTokenUsageInfo", refresh_token_ref_id}));
		}
		OAuthTokenUsageInfoURI(Object client_zid)
		{
			super("accounts", combine('/', new Object[]{"OAuthClientUsageInfo", client_zid, "OAuthTokenUsageInfo"}));
		}
		OAuthTokenUsageInfoURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthTokenUsageInfoURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo)super.GET();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.GETS();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.next();
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo[])super.previous();
		}
		public OAuthTokenUsageInfoURI POST(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthTokenUsageInfoURI PUT(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthTokenUsageInfoURI POSTONPUT(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthTokenUsageInfoURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo POSTnGET(OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthClientUsageInfo.OAuthTokenUsageInfo)super.POSTnGET(m);
		}
		

		public OAuthTokenUsageInfoURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthTokenUsageInfoURIQueryString(this, queryStr));
		}
		public OAuthTokenUsageInfoURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthTokenUsageInfoURI setQueryString(OAuthTokenUsageInfoURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public OAuthTokenUsageInfoURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthTokenUsageInfoURIQueryString(this));
			}
			return (OAuthTokenUsageInfoURIQueryString)super.getQueryString();
		}
		public OAuthTokenUsageInfoURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthTokenUsageInfoURI(uri);
		}
		
		public class OAuthTokenUsageInfoURIQueryString extends QueryString
		{
			
			OAuthTokenUsageInfoURI uri = null;
			public OAuthTokenUsageInfoURIQueryString(OAuthTokenUsageInfoURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthTokenUsageInfoURIQueryString(OAuthTokenUsageInfoURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			public OAuthTokenUsageInfoURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthTokenUsageInfoURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public OAuthTokenUsageInfoURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The project id addresses one project. The no-argument form addresses the collection.
	 */
	public static OAuthProjectURI getOAuthProjectURI(Object project_id)
	{
		return new OAuthProjectURI(project_id);
	}
	public static OAuthProjectURI getOAuthProjectURI()
	{
		return new OAuthProjectURI();
	}
	/**
	 * Same pattern as OAuthMobileUserDeviceClientsURI, for OAuth projects.
	 */
	public static class OAuthProjectURI extends URI{
		OAuthProjectURI(Object project_id)
		{
			super("accounts", combine('/', new Object[]{"OAuthProject", project_id}));
		}
		OAuthProjectURI()
		{
			super("accounts", combine('/', new Object[]{"OAuthProject"}));
		}
		OAuthProjectURI(URI uri)
		{
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
		public OAuthProjectURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		public OAuthResourceProto.OAuthProject GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject)super.GET();
		}
		public OAuthResourceProto.OAuthProject[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject[])(OAuthResourceProto.OAuthProject[])super.GETS();
		}
		public OAuthResourceProto.OAuthProject[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject[])(OAuthResourceProto.OAuthProject[])super.next();
		}
		public OAuthResourceProto.OAuthProject[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject[])(OAuthResourceProto.OAuthProject[])super.previous();
		}
		public OAuthProjectURI POST(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthProjectURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthProjectURI PUT(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthProjectURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthProjectURI POSTONPUT(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthProjectURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthProject POSTnGET(OAuthResourceProto.OAuthProject m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthProject)super.POSTnGET(m);
		}
		

		public OAuthProjectURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthProjectURIQueryString(this, queryStr));
		}
		public OAuthProjectURI setQueryString(QueryString qs)
		{
			return setQueryString(qs.toString());
		}
		public OAuthProjectURI setQueryString(OAuthProjectURIQueryString qs)
		{
			super.setQueryString(qs);
			return this;
		}
		public OAuthProjectURIQueryString getQueryString()
		{
			if(!hasQueryString())
			{
				setQueryString(new OAuthProjectURIQueryString(this));
			}
			return (OAuthProjectURIQueryString)super.getQueryString();
		}
		public OAuthProjectURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthProjectURI(uri);
		}
		
		public class OAuthProjectURIQueryString extends QueryString
		{
			
			OAuthProjectURI uri = null;
			public OAuthProjectURIQueryString(OAuthProjectURI uri)
			{
				super(uri);
				this.uri = uri;
				
			}
			public OAuthProjectURIQueryString(OAuthProjectURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri = uri;
				
			}
			public OAuthProjectURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex,  noOfResults);
				return this;
			}
			public OAuthProjectURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			public OAuthProjectURI build()
			{
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * The two-argument form addresses one client of one project.
	 */
	public static OAuthProjectClientsURI getOAuthProjectClientsURI(Object project_id, Object client_zid)
	{
		return new OAuthProjectClientsURI(project_id, client_zid);
	}

}
