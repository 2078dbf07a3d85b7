package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/*
 * URI builders and query-string helpers for the OAuth mobile app devices, the user
 * devices, and the sub-client resources attached to them.
 */
public class OAuthResource extends Accounts {

	/**
	 * Address of the mobile devices under one service and one mobile app. With oauth_client_id it
	 * names a single entry; without it, the collection. Constructors are package-private, so
	 * instances come from this package or from getInstance and the write methods.
	 */
	public static class OAuthMobileDevicesURI extends URI {
		OAuthMobileDevicesURI(java.lang.Object service_name,java.lang.Object mobile_app_name,java.lang.Object oauth_client_id) {
			// Example: service_name "s", mobile_app_name "a", oauth_client_id 7 give
			// "OAuthMobileAppService/s/OAuthMobileAppName/a/OAuthMobileDevices/7".
			super("accounts",combine('/',new Object[]{"OAuthMobileAppService",service_name,"OAuthMobileAppName",mobile_app_name,"OAuthMobileDevices",oauth_client_id}));
		}
	
		OAuthMobileDevicesURI(java.lang.Object service_name,java.lang.Object mobile_app_name) {
			// Ends at the collection segment; GETS, next and previous page through this form.
			super("accounts",combine('/',new Object[]{"OAuthMobileAppService",service_name,"OAuthMobileAppName",mobile_app_name,"OAuthMobileDevices"}));
		}
	
		OAuthMobileDevicesURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which re-parses the source's query text
			// into this class's typed query string, so later getQueryString casts hold.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthMobileDevicesURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		/**
		 * Throws ClassCastException if the response is not this record type.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices GET() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.GET();
		}
	
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.GETS();
		}
	
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.next();
		}
	
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices[]) super.previous();
		}
	
		public OAuthMobileDevicesURI POST(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			// The URI the server returns is wrapped as this type and given this URI's auth header,
			// so calls on the result send the same header. Without setAuthHeader it would not
			// carry it.
			return new OAuthMobileDevicesURI(super.POST(mobileDevices)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileDevicesURI PUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			return new OAuthMobileDevicesURI(super.PUT(mobileDevices)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileDevicesURI POSTONPUT(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			return new OAuthMobileDevicesURI(super.POSTONPUT(mobileDevices)).setAuthHeader(getAuthHeader());
		}
	
		/**
		 * Unlike POST, this returns the stored record instead of its URI.
		 */
		public OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices POSTnGET(OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices mobileDevices) throws ResourceException {
			return (OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices) super.POSTnGET(mobileDevices);
		}
	
		public OAuthMobileDevicesURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileDevicesURIQueryString(this,queryStr));
		}
	
	
		public OAuthMobileDevicesURI setQueryString(QueryString qs) {
			// The typed wrapper is rebuilt from this query string's text, so a query string taken
			// from another URI is rebound to this one. Only what its string form carries is kept.
			return setQueryString(qs.toString());
		}
	
		public OAuthMobileDevicesURI setQueryString(OAuthMobileDevicesURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
	
		public OAuthMobileDevicesURIQueryString getQueryString() {
			// An empty query string is created on first use, so
			// getQueryString().setLimit(...).build() works on a URI that had none.
			if(!hasQueryString()) {
				setQueryString(new OAuthMobileDevicesURIQueryString(this));				
			}
			// This cast holds only because every setQueryString overload here stores the typed
			// subclass. A plain QueryString stored through the base class would make it throw
			// ClassCastException.
			return (OAuthMobileDevicesURIQueryString)super.getQueryString();
		}
		
		public OAuthMobileDevicesURI getInstance(java.lang.String selfUrl)
		{
			// Resolves selfUrl against this URI's REST context and switched remote context. Unlike
			// POST and PUT, the auth header is not copied to the returned URI.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileDevicesURI(uri);
		}
		
	
		
		
		
		/**
		 * The uri field, not the enclosing instance, is what build() writes back to. Both
		 * constructors accept any OAuthMobileDevicesURI.
		 */
		public class OAuthMobileDevicesURIQueryString extends QueryString {
	
			OAuthMobileDevicesURI uri = null;
	
			public OAuthMobileDevicesURIQueryString(OAuthMobileDevicesURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthMobileDevicesURIQueryString(OAuthMobileDevicesURI uri,String queryStr) {
				super(uri,queryStr);
				this.uri = uri;
			}
	
			/**
			 * Returns this subtype rather than the base type so the chain can still reach build().
			 */
			public OAuthMobileDevicesURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
	
			public OAuthMobileDevicesURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			/**
			 * Writes this query string onto the URI it was made for and returns that URI, ending a
			 * chain such as getQueryString().setLimit(0, 50).build().
			 */
			public OAuthMobileDevicesURI build() {
				return uri.setQueryString(this);
			}				
		}
	}

	/**
	 * Passing device_id addresses a single device. The no-argument form addresses the collection.
	 */
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI(java.lang.Object device_id) {
		return new OAuthMobileUserDeviceURI(device_id);
	}
	public static OAuthMobileUserDeviceURI getOAuthMobileUserDeviceURI() {
		return new OAuthMobileUserDeviceURI();
	}
	/**
	 * Address of one user device by device_id, or of all of them with no id. The methods follow
	 * the same rules as OAuthMobileDevicesURI.
	 */
	public static class OAuthMobileUserDeviceURI extends URI {
		OAuthMobileUserDeviceURI(java.lang.Object device_id) {
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice",device_id}));
		}
	
		OAuthMobileUserDeviceURI() {
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice"}));
		}
	
		OAuthMobileUserDeviceURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthMobileUserDeviceURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice GET() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice) super.GET();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice[]) super.GETS();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice[]) super.next();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice[]) super.previous();
		}
	
		public OAuthMobileUserDeviceURI POST(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			// The returned URI keeps this URI's auth header, as in the other write methods.
			return new OAuthMobileUserDeviceURI(super.POST(userDevice)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceURI PUT(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			return new OAuthMobileUserDeviceURI(super.PUT(userDevice)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			return new OAuthMobileUserDeviceURI(super.POSTONPUT(userDevice)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice POSTnGET(OAuthResourceProto.OAuthMobileUserDevice userDevice) throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice) super.POSTnGET(userDevice);
		}
	
		public OAuthMobileUserDeviceURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileUserDeviceURIQueryString(this,queryStr));
		}
	
	
		public OAuthMobileUserDeviceURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
	
		public OAuthMobileUserDeviceURI setQueryString(OAuthMobileUserDeviceURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
	
		public OAuthMobileUserDeviceURIQueryString getQueryString() {
			if(!hasQueryString()) {
				// Created lazily so chaining works when no query string was set. The cast below
				// depends on the overloads storing only this subtype.
				setQueryString(new OAuthMobileUserDeviceURIQueryString(this));				
			}
			return (OAuthMobileUserDeviceURIQueryString)super.getQueryString();
		}
		
		public OAuthMobileUserDeviceURI getInstance(java.lang.String selfUrl)
		{
			// The auth header is not carried over to the returned URI.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileUserDeviceURI(uri);
		}
		
	
		
		
		
		public class OAuthMobileUserDeviceURIQueryString extends QueryString {
	
			OAuthMobileUserDeviceURI uri = null;
	
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthMobileUserDeviceURIQueryString(OAuthMobileUserDeviceURI uri,String queryStr) {
				super(uri,queryStr);
				this.uri = uri;
			}
	
			public OAuthMobileUserDeviceURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
	
			public OAuthMobileUserDeviceURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			public OAuthMobileUserDeviceURI build() {
				return uri.setQueryString(this);
			}				
		}
	}

	/**
	 * Both device_id and user_zuid are required path segments. Only client_zid may be left out, to
	 * address the collection.
	 */
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid,java.lang.Object client_zid) {
		return new OAuthMobileUserDeviceSubClientsURI(device_id,user_zuid,client_zid);
	}
	public static OAuthMobileUserDeviceSubClientsURI getOAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid) {
		return new OAuthMobileUserDeviceSubClientsURI(device_id,user_zuid);
	}
	/**
	 * Address of the sub-clients under one user_zuid entry of OAuthMobileUserDeviceClients, under
	 * one device. With client_zid it names a single sub-client.
	 */
	public static class OAuthMobileUserDeviceSubClientsURI extends URI {
		OAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid,java.lang.Object client_zid) {
			// Example: device_id 1, user_zuid 2, client_zid 3 give
			// "OAuthMobileUserDevice/1/OAuthMobileUserDeviceClients/2/OAuthMobileUserDeviceSubClients/3".
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice",device_id,"OAuthMobileUserDeviceClients",user_zuid,"OAuthMobileUserDeviceSubClients",client_zid}));
		}
	
		OAuthMobileUserDeviceSubClientsURI(java.lang.Object device_id,java.lang.Object user_zuid) {
			super("accounts",combine('/',new Object[]{"OAuthMobileUserDevice",device_id,"OAuthMobileUserDeviceClients",user_zuid,"OAuthMobileUserDeviceSubClients"}));
		}
	
		OAuthMobileUserDeviceSubClientsURI(URI uri) {
			super("accounts",uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}
	
		public OAuthMobileUserDeviceSubClientsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients GET() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients) super.GET();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[]) super.GETS();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[]) super.next();
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients[]) super.previous();
		}
	
		public OAuthMobileUserDeviceSubClientsURI POST(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			// The returned URI keeps this URI's auth header.
			return new OAuthMobileUserDeviceSubClientsURI(super.POST(userDeviceSubClients)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceSubClientsURI PUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			return new OAuthMobileUserDeviceSubClientsURI(super.PUT(userDeviceSubClients)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthMobileUserDeviceSubClientsURI POSTONPUT(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			return new OAuthMobileUserDeviceSubClientsURI(super.POSTONPUT(userDeviceSubClients)).setAuthHeader(getAuthHeader());
		}
	
		public OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients POSTnGET(OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients userDeviceSubClients) throws ResourceException {
			return (OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients) super.POSTnGET(userDeviceSubClients);
		}
	
		public OAuthMobileUserDeviceSubClientsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this,queryStr));
		}
	
	
		public OAuthMobileUserDeviceSubClientsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}
	
		public OAuthMobileUserDeviceSubClientsURI setQueryString(OAuthMobileUserDeviceSubClientsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}
	
		public OAuthMobileUserDeviceSubClientsURIQueryString getQueryString() {
			if(!hasQueryString()) {
				// Lazily created, as in the other URI types. The cast below relies on the typed
				// overloads.
				setQueryString(new OAuthMobileUserDeviceSubClientsURIQueryString(this));				
			}
			return (OAuthMobileUserDeviceSubClientsURIQueryString)super.getQueryString();
		}
		
		public OAuthMobileUserDeviceSubClientsURI getInstance(java.lang.String selfUrl)
		{
			// The auth header is not copied to the result.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(),selfUrl);
			return new OAuthMobileUserDeviceSubClientsURI(uri);
		}
		
	
		
		
		
		public class OAuthMobileUserDeviceSubClientsURIQueryString extends QueryString {
	
			OAuthMobileUserDeviceSubClientsURI uri = null;
	
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri) {
				super(uri);
				this.uri = uri;
			}
	
			public OAuthMobileUserDeviceSubClientsURIQueryString(OAuthMobileUserDeviceSubClientsURI uri,String queryStr) {
				super(uri,queryStr);
				this.uri = uri;
			}
	
			public OAuthMobileUserDeviceSubClientsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex,noOfResults);
				return this;
			}
	
			public OAuthMobileUserDeviceSubClientsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}
	
			public OAuthMobileUserDeviceSubClientsURI build() {
				return uri.setQueryString(this);
			}				
		}
	}

	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(java.lang.Object device_id,java.lang.Object user_zuid) {
		return new OAuthMobileUserDeviceClientsURI(device_id,user_zuid);
	}
	public static OAuthMobileUserDeviceClientsURI getOAuthMobileUserDeviceClientsURI(java.lang.Object device_id) {
		return new OAuthMobileUserDeviceClientsURI(device_id);
	}
}
