package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Groups the typed URI builders for device, client and sub-client resources under the "accounts"
 * service.
 */
public class OAuthResource extends Accounts{

	/**
	 * Addresses one device when given an id, or the device collection when not; results are cast
	 * to OAuthMobileUserDevice.
	 */
	public static class OAuthMobileUserDeviceURI extends URI
	{
		OAuthMobileUserDeviceURI(Object device_id) //OAuthMobileUserDeviceURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id}));
		} 
		OAuthMobileUserDeviceURI() //OAuthMobileUserDevicesURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice"}));
		} 
		OAuthMobileUserDeviceURI(URI uri)
		{
			// Only the resource name, query string and representation are copied, so callers that
			// need the auth header must set it again.
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the text into a query
			// string bound to this URI.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthMobileUserDeviceURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice[])super.previous();
		}
		public OAuthMobileUserDeviceURI POST(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			URI uri = super.POST(m);
			// The URI returned by the base POST is rewrapped so later calls stay typed, and this
			// URI's auth header is carried over.
			return new OAuthMobileUserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceURI PUT(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceURI(uri).setAuthHeader(getAuthHeader());
		}
		/**
		 * Unlike POST, this returns the stored entity rather than its address.
		 */
		public OAuthResourceProto.OAuthMobileUserDevice POSTnGET(OAuthResourceProto.OAuthMobileUserDevice m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice)super.POSTnGET(m);
		}
		@Override
		public OAuthMobileUserDeviceURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceURIQueryString(this, queryStr));
		}	
		@Override
		public OAuthMobileUserDeviceURI setQueryString(QueryString qs)
		{
			// A query string built for another URI is re-parsed through its text so that build()
			// returns this URI, not the other one.
			return setQueryString(qs.toString());
		}
		public OAuthMobileUserDeviceURI setQueryString(OAuthMobileUserDeviceURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthMobileUserDeviceURIQueryString getQueryString() 
		{
			// An empty typed query string is created on first access so the cast below cannot
			// fail. Callers can then chain setLimit or setCriteria and finish with build().
			if(hasQueryString() == false)
			{
				setQueryString(new OAuthMobileUserDeviceURIQueryString(this));
			}
			return (OAuthMobileUserDeviceURIQueryString)super.getQueryString();
		}
		public OAuthMobileUserDeviceURI getInstance(String selfUrl)
		{
			// The self link is resolved against this URI's REST and remote contexts. No auth
			// header is set on the result.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceURI(uri);
		}
		/**
		 * Overrides exist only to return this subtype, so that chained calls keep the typed
		 * build().
		 */
		public class OAuthMobileUserDeviceURIQueryString extends QueryString
		{
			OAuthMobileUserDeviceURI uri = null;
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri)
			{					
				super(uri);
				this.uri=uri;
			}
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthMobileUserDeviceURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceURI build()
			{
				// Writes this query string back onto the URI it was created for and returns that
				// URI.
				return this.uri.setQueryString(this); 
			}
		}
	}
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid, Object client_zid)
	{
		return new OAuthMobileUserDeviceSubClientsURI(device_id, user_zuid, client_zid);
	}
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid)
	{
		return new OAuthMobileUserDeviceSubClientsURI(device_id, user_zuid);
	}
	/**
	 * Addresses sub-clients under one client of one device.
	 */
	public static class OAuthMobileUserDeviceSubClientsURI extends URI
	{
		OAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid, Object client_zid) //OAuthMobileUserDeviceSubClientURI
		{
			// With device_id "d1", user_zuid 5 and client_zid 7, the path is
			// OAuthMobileUserDevice/d1/OAuthMobileUserDeviceClients/5/OAuthMobileUserDeviceSubClients/7.
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid, "OAuthMobileUserDeviceSubClients", client_zid}));
		} 
		OAuthMobileUserDeviceSubClientsURI(Object device_id, Object user_zuid) //OAuthMobileUserDeviceSubClientsURI
		{
			// Without client_zid the path ends at the sub-client collection. GETS, next and
			// previous then page through it.
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid, "OAuthMobileUserDeviceSubClients"}));
		} 
		OAuthMobileUserDeviceSubClientsURI(URI uri)
		{
			// Only the resource name, query string and representation are copied. The auth header
			// is set again by POST, PUT and POSTONPUT.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthMobileUserDeviceSubClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients GET() throws ResourceException
		{
			// A ClassCastException here means the base call returned another resource type than
			// this path implies.
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[])super.previous();
		}
		public OAuthMobileUserDeviceSubClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			URI uri = super.POST(m);
			return new OAuthMobileUserDeviceSubClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceSubClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			URI uri = super.PUT(m);
			return new OAuthMobileUserDeviceSubClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthMobileUserDeviceSubClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			URI uri = super.POSTONPUT(m);
			return new OAuthMobileUserDeviceSubClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients)super.POSTnGET(m);
		}
		@Override
		public OAuthMobileUserDeviceSubClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this, queryStr));
		}	
		@Override
		public OAuthMobileUserDeviceSubClientsURI setQueryString(QueryString qs)
		{
			// The query string is re-parsed through its text so that it binds to this URI.
			return setQueryString(qs.toString());
		}
		public OAuthMobileUserDeviceSubClientsURI setQueryString(OAuthMobileUserDeviceSubClientsURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthMobileUserDeviceSubClientsURIQueryString getQueryString() 
		{
			// An empty typed query string is created on first access so the cast below succeeds.
			if(hasQueryString() == false)
			{
				setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this));
			}
			return (OAuthMobileUserDeviceSubClientsURIQueryString)super.getQueryString();
		}
		public OAuthMobileUserDeviceSubClientsURI getInstance(String selfUrl)
		{
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceSubClientsURI(uri);
		}
		public class OAuthMobileUserDeviceSubClientsURIQueryString extends QueryString
		{
			OAuthMobileUserDeviceSubClientsURI uri = null;
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri)
			{					
				super(uri);
				this.uri=uri;
			}
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthMobileUserDeviceSubClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceSubClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceSubClientsURI build()
			{
				// Writes this query string back onto the sub-client URI it belongs to.
				return this.uri.setQueryString(this); 
			}
		}
	}

	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(Object device_id, Object user_zuid)
	{
		return new OAuthMobileUserDeviceClientsURI(device_id, user_zuid);
	}
	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(Object device_id)
	{
		return new OAuthMobileUserDeviceClientsURI(device_id);
	}
	/**
	 * Addresses the clients of one device, either a single client by user_zuid or the whole
	 * collection.
	 */
	public static class OAuthMobileUserDeviceClientsURI extends URI
	{
		OAuthMobileUserDeviceClientsURI(Object device_id, Object user_zuid) //OAuthMobileUserDeviceClientURI
		{
			// With device_id "d1" and user_zuid 5, the path is
			// OAuthMobileUserDevice/d1/OAuthMobileUserDeviceClients/5.
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients", user_zuid}));
		} 
		OAuthMobileUserDeviceClientsURI(Object device_id) // OAuthMobileUserDeviceClientsURI
		{
			super("accounts", combine('/', new Object[]{"OAuthMobileUserDevice", device_id, "OAuthMobileUserDeviceClients"}));
		} 
		OAuthMobileUserDeviceClientsURI(URI uri)
		{
			// The auth header is not copied. The write methods below set it again from the URI
			// they were called on.
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthMobileUserDeviceClientsURI setAuthHeader(AuthHeader authHeader)
		{
			super.setAuthHeader(authHeader);
			return this;
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients GET() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.GET();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] GETS() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.GETS();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] next() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.next();
		}
		@Override
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[] previous() throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients[])super.previous();
		}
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
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients m) throws ResourceException
		{
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients)super.POSTnGET(m);
		}
		@Override
		public OAuthMobileUserDeviceClientsURI setQueryString(String queryStr)
		{
			return setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this, queryStr));
		}	
		@Override
		public OAuthMobileUserDeviceClientsURI setQueryString(QueryString qs)
		{
			// The query string is re-parsed through its text so that it binds to this URI.
			return setQueryString(qs.toString());
		}
		public OAuthMobileUserDeviceClientsURI setQueryString(OAuthMobileUserDeviceClientsURIQueryString qs) 
		{
			super.setQueryString(qs);
			return this;
		}
		@Override
		public OAuthMobileUserDeviceClientsURIQueryString getQueryString() 
		{
			// An empty typed query string is created on first access so the cast below succeeds.
			if(hasQueryString() == false)
			{
				setQueryString(new OAuthMobileUserDeviceClientsURIQueryString(this));
			}
			return (OAuthMobileUserDeviceClientsURIQueryString)super.getQueryString();
		}
		public OAuthMobileUserDeviceClientsURI getInstance(String selfUrl)
		{
			// The resolved URI carries no auth header.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthMobileUserDeviceClientsURI(uri);
		}
		public class OAuthMobileUserDeviceClientsURIQueryString extends QueryString
		{
			OAuthMobileUserDeviceClientsURI uri = null;
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri)
			{					
				super(uri);
				this.uri=uri;
			}
			public OAuthMobileUserDeviceClientsURIQueryString(OAuthMobileUserDeviceClientsURI uri, String queryStr)
			{
				super(uri, queryStr);
				this.uri=uri;
			}
			@Override
			public OAuthMobileUserDeviceClientsURIQueryString setLimit(int startIndex, int noOfResults)
			{
				super.setLimit(startIndex, noOfResults);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceClientsURIQueryString setCriteria(Criteria criteria)
			{
				super.setCriteria(criteria);
				return this;
			}
			@Override
			public OAuthMobileUserDeviceClientsURI build()
			{
				// Writes this query string back onto the client URI it belongs to.
				return this.uri.setQueryString(this); 
			}
		}
	}
}
