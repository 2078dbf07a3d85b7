package com.zoho.accounts;

import com.zoho.accounts.base.Accounts;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Static factories here build typed URIs under the "accounts" service for the OAuthAppGroup,
 * OAuthClient path tree.
 */
public class OAuthResource extends Accounts {

	public static OAuthDeviceTokenURI getOAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id) {
		return new OAuthDeviceTokenURI(oauth_app_group_id, client_id);
	}

	public static class OAuthDeviceTokenURI extends URI {
		OAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id, Object device_token) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken", device_token}));
		}

		/**
		 * Without a device token id, this URI names the whole OAuthDeviceToken collection of the
		 * client, which is what GETS, next and previous page through.
		 */
		OAuthDeviceTokenURI(Object oauth_app_group_id, Object client_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDeviceToken"}));
		}

		/**
		 * This constructor re-wraps a generic URI, such as one returned by POST or PUT, as this
		 * typed class. It keeps the resource name, query string and representation, but not the
		 * auth header. The cast picks the QueryString overload, which re-binds the query string to
		 * this instance.
		 */
		OAuthDeviceTokenURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthDeviceTokenURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken GET() throws ResourceException {
			// The narrowing cast throws ClassCastException if the response was parsed into any
			// other message type.
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken[]) super.previous();
		}

		public OAuthDeviceTokenURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			URI uri = super.POST(m);
			// The re-wrapped URI gets no auth header from its constructor, so this one is copied
			// to let follow-up calls on the result authenticate the same way.
			return new OAuthDeviceTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthDeviceTokenURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthDeviceTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthDeviceTokenURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthDeviceTokenURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * This returns the stored message itself, unlike POST, which returns a URI to it.
		 */
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken) super.POSTnGET(m);
		}

		@Override
		public OAuthDeviceTokenURI setQueryString(String queryStr) {
			return setQueryString(new OAuthDeviceTokenURIQueryString(this, queryStr));
		}

		@Override
		public OAuthDeviceTokenURI setQueryString(QueryString qs) {
			// The query string is rebuilt from its text so that it becomes this URI's typed
			// subclass bound to this instance; build() on the result then returns this URI, not
			// the one the query string came from. qs must be non-null, since toString() is called
			// on it.
			return setQueryString(qs.toString());
		}

		public OAuthDeviceTokenURI setQueryString(OAuthDeviceTokenURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthDeviceTokenURIQueryString getQueryString() {
			// The query string is created lazily, so the first call stores an empty one and later
			// calls return that same object for chained edits.
			if (!hasQueryString()) {
				setQueryString(new OAuthDeviceTokenURIQueryString(this));
			}
			// The cast holds because every setter in this class stores an
			// OAuthDeviceTokenURIQueryString, including the String and plain QueryString
			// overloads.
			return (OAuthDeviceTokenURIQueryString) super.getQueryString();
		}

		/**
		 * The returned URI carries no auth header from this instance, so the caller has to set one
		 * before using it for requests.
		 */
		public OAuthDeviceTokenURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthDeviceTokenURI(uri);
		}

		/**
		 * This is an inner class, so each instance belongs to one OAuthDeviceTokenURI. build()
		 * writes onto the uri field, which every constructor call in this class sets to that same
		 * enclosing URI.
		 */
		public class OAuthDeviceTokenURIQueryString extends QueryString {
			OAuthDeviceTokenURI uri = null;

			public OAuthDeviceTokenURIQueryString(OAuthDeviceTokenURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OAuthDeviceTokenURIQueryString(OAuthDeviceTokenURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthDeviceTokenURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthDeviceTokenURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthDeviceTokenURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id, Object dc_location) {
		return new OAuthDcDetailsURI(oauth_app_group_id, client_id, dc_location);
	}

	public static OAuthDcDetailsURI getOAuthDcDetailsURI(Object oauth_app_group_id, Object client_id) {
		return new OAuthDcDetailsURI(oauth_app_group_id, client_id);
	}

	public static class OAuthDcDetailsURI extends URI {
		OAuthDcDetailsURI(Object oauth_app_group_id, Object client_id, Object dc_location) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails", dc_location}));
		}

		/**
		 * Without dc_location, this URI names the OAuthDcDetails collection of the client.
		 */
		OAuthDcDetailsURI(Object oauth_app_group_id, Object client_id) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthDcDetails"}));
		}

		/**
		 * This re-wraps a generic URI as an OAuthDcDetailsURI. The auth header is not carried
		 * over, so callers such as POST and PUT set it again.
		 */
		OAuthDcDetailsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthDcDetailsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails[]) super.previous();
		}

		public OAuthDcDetailsURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			URI uri = super.POST(m);
			// The auth header is copied because the re-wrapping constructor does not keep it.
			return new OAuthDcDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthDcDetailsURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthDcDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthDcDetailsURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthDcDetailsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails) super.POSTnGET(m);
		}

		@Override
		public OAuthDcDetailsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthDcDetailsURIQueryString(this, queryStr));
		}

		@Override
		public OAuthDcDetailsURI setQueryString(QueryString qs) {
			// The query string is rebuilt from its text so that it becomes this URI's typed
			// subclass; qs must be non-null.
			return setQueryString(qs.toString());
		}

		public OAuthDcDetailsURI setQueryString(OAuthDcDetailsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthDcDetailsURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthDcDetailsURIQueryString(this));
			}
			// The cast holds because every setter in this class stores an
			// OAuthDcDetailsURIQueryString.
			return (OAuthDcDetailsURIQueryString) super.getQueryString();
		}

		/**
		 * The result has no auth header from this instance.
		 */
		public OAuthDcDetailsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthDcDetailsURI(uri);
		}

		public class OAuthDcDetailsURIQueryString extends QueryString {
			OAuthDcDetailsURI uri = null;

			public OAuthDcDetailsURIQueryString(OAuthDcDetailsURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OAuthDcDetailsURIQueryString(OAuthDcDetailsURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthDcDetailsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthDcDetailsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthDcDetailsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid) {
		return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token, zid);
	}

	public static OAuthRefreshTokenOrgInfoURI getOAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
		return new OAuthRefreshTokenOrgInfoURI(oauth_app_group_id, client_id, refresh_token);
	}

	public static class OAuthRefreshTokenOrgInfoURI extends URI {
		OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token, Object zid) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo", zid}));
		}

		/**
		 * Without zid, this URI names every org info entry under one refresh token.
		 */
		OAuthRefreshTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object refresh_token) {
			super("accounts", combine('/', new Object[]{"OAuthAppGroup", oauth_app_group_id, "OAuthClient", client_id, "OAuthRefreshToken", refresh_token, "OAuthRefreshTokenOrgInfo"}));
		}

		/**
		 * This re-wraps a generic URI as an OAuthRefreshTokenOrgInfoURI. The auth header is not
		 * carried over, so POST, PUT and POSTONPUT set it again.
		 */
		OAuthRefreshTokenOrgInfoURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthRefreshTokenOrgInfoURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo GET() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) super.GET();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] GETS() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.GETS();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] next() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.next();
		}

		@Override
		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[] previous() throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo[]) super.previous();
		}

		public OAuthRefreshTokenOrgInfoURI POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			URI uri = super.POST(m);
			return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthRefreshTokenOrgInfoURI PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthRefreshTokenOrgInfoURI POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthRefreshTokenOrgInfoURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo POSTnGET(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo m) throws ResourceException {
			return (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo) super.POSTnGET(m);
		}

		@Override
		public OAuthRefreshTokenOrgInfoURI setQueryString(String queryStr) {
			return setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this, queryStr));
		}

		@Override
		public OAuthRefreshTokenOrgInfoURI setQueryString(QueryString qs) {
			// The query string is rebuilt from its text so that it becomes this URI's typed
			// subclass; qs must be non-null.
			return setQueryString(qs.toString());
		}

		public OAuthRefreshTokenOrgInfoURI setQueryString(OAuthRefreshTokenOrgInfoURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthRefreshTokenOrgInfoURIQueryString getQueryString() {
			if (!hasQueryString()) {
				setQueryString(new OAuthRefreshTokenOrgInfoURIQueryString(this));
			}
			// The cast holds because every setter in this class stores an
			// OAuthRefreshTokenOrgInfoURIQueryString.
			return (OAuthRefreshTokenOrgInfoURIQueryString) super.getQueryString();
		}

		/**
		 * The result has no auth header from this instance.
		 */
		public OAuthRefreshTokenOrgInfoURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthRefreshTokenOrgInfoURI(uri);
		}

		public class OAuthRefreshTokenOrgInfoURIQueryString extends QueryString {
			OAuthRefreshTokenOrgInfoURI uri = null;

			public OAuthRefreshTokenOrgInfoURIQueryString(OAuthRefreshTokenOrgInfoURI uri) {
				super(uri);
				this.uri = uri;
			}

			public OAuthRefreshTokenOrgInfoURIQueryString(OAuthRefreshTokenOrgInfoURI uri, String queryStr) {
				super(uri, queryStr);
				this.uri = uri;
			}

			@Override
			public OAuthRefreshTokenOrgInfoURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthRefreshTokenOrgInfoURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			@Override
			public OAuthRefreshTokenOrgInfoURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token, Object zid) {
		return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token, zid);
	}

	/**
	 * Without zid, this addresses every org info entry under one grant token.
	 */
	public static OAuthGrantTokenOrgInfoURI getOAuthGrantTokenOrgInfoURI(Object oauth_app_group_id, Object client_id, Object grant_token) {
		return new OAuthGrantTokenOrgInfoURI(oauth_app_group_id, client_id, grant_token);
	}
}
