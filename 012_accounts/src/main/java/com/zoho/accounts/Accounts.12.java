package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Typed URI builders for resources under an Account. Each one fixes the "accounts" service name
 * and the path layout, and narrows the results to the matching AccountsProto message.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	public static class MFAPolicyURI extends URI { 

		MFAPolicyURI(Object zaid,Object domain_name) {
			// Path segments in order, with '/' as the separator: "Account", zaid, "AuthDomain",
			// domain_name, "MFAPolicy". For example, zaid 5 and domain "a.com" give
			// Account/5/AuthDomain/a.com/MFAPolicy.
			super("accounts", combine('/', new Object[]{"Account",zaid,"AuthDomain",domain_name,"MFAPolicy"}));    
		}


		/**
		 * Builds a URI with no resource path. The int only gives this private constructor its own
		 * signature.
		 */
		private MFAPolicyURI(int dummy) {
			super("accounts",null);    
		}

		/**
		 * Copies another URI's resource name, query string and representation into this typed
		 * wrapper. The query string goes through setQueryString(QueryString), so it is rebuilt as
		 * the typed subclass. The auth header is not copied here; callers set it afterwards.
		 */
		MFAPolicyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public MFAPolicyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy GET()
				throws ResourceException {
			// Narrows the base result to this resource's type. Java throws ClassCastException if
			// the response is of another type.
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.GET();
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy[] next()
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.next();
		}

		@Override
		public AccountsProto.Account.AuthDomain.MFAPolicy[] previous()
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.previous();
		}

		public MFAPolicyURI POST(AccountsProto.Account.AuthDomain.MFAPolicy m) throws ResourceException {
			// The URI returned by the base call is rewrapped as this type, and this URI's auth
			// header is carried over so follow-up calls on the result keep the same credentials.
			URI uri = super.POST(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAPolicyURI PUT(AccountsProto.Account.AuthDomain.MFAPolicy m) throws ResourceException {
			URI uri = super.PUT(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		public MFAPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.MFAPolicy m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}

		/**
		 * Unlike POST, returns the stored resource itself rather than a URI pointing to it.
		 */
		public AccountsProto.Account.AuthDomain.MFAPolicy POSTnGET(
				AccountsProto.Account.AuthDomain.MFAPolicy m)
				throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.POSTnGET(m);
		}

		@Override
		public MFAPolicyURI setQueryString(String queryStr) {	return setQueryString(new MFAPolicyURIQueryString(this,queryStr)); }

		/**
		 * The QueryString is flattened to text and rebuilt as the typed subclass bound to this
		 * URI, so one taken from another URI is re-bound here. The typed overload below ends the
		 * chain; without it this call and setQueryString(String) would recurse forever.
		 */
		@Override
		public MFAPolicyURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public MFAPolicyURI setQueryString(MFAPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public MFAPolicyURIQueryString getQueryString() {
			// Creates an empty query string on first access, so callers can chain setLimit or
			// setCriteria without a null check. The cast holds because every setter here stores
			// the typed subclass.
			if(!hasQueryString()) { setQueryString(new MFAPolicyURIQueryString(this)); }
			return (MFAPolicyURIQueryString) super.getQueryString();
		}

		public MFAPolicyURI getInstance(String selfUrl) {
			// Unlike POST and PUT, the result carries no auth header from this URI; callers set it
			// if they need one.
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new MFAPolicyURI(uri);
		};

		/**
		 * Inner, non-static class: each instance is tied to one MFAPolicyURI, and build() writes
		 * back to that one only.
		 */
		public class MFAPolicyURIQueryString extends QueryString {

			MFAPolicyURI uri = null;

			public MFAPolicyURIQueryString(MFAPolicyURI uri) { super(uri);this.uri = uri; }

			public MFAPolicyURIQueryString(MFAPolicyURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public MFAPolicyURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public MFAPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public MFAPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With allowed_client_zid the path names one entry. Without it the path ends at
	 * "OAuthAllowedClients".
	 */
	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid,Object zuid,Object allowed_client_zid) {
		return new OAuthAllowedClientsURI(zaid,zuid,allowed_client_zid);    
	}

	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid,Object zuid) {
		return new OAuthAllowedClientsURI(zaid,zuid);    
	}

	public static class OAuthAllowedClientsURI extends URI { 

		OAuthAllowedClientsURI(Object zaid,Object zuid,Object allowed_client_zid) {
			// Segments: "Account", zaid, "User", zuid, "OAuthAllowedClients", allowed_client_zid.
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"OAuthAllowedClients",allowed_client_zid}));    
		}

		OAuthAllowedClientsURI(Object zaid,Object zuid) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"User",zuid,"OAuthAllowedClients"}));    
		}

		/**
		 * Same copy rules as MFAPolicyURI(URI): the query string is rebuilt as the typed subclass,
		 * and the auth header is not copied.
		 */
		OAuthAllowedClientsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public OAuthAllowedClientsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients GET()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.GET();
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) (AccountsProto.Account.User.OAuthAllowedClients[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients[] next()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) (AccountsProto.Account.User.OAuthAllowedClients[]) super.next();
		}

		@Override
		public AccountsProto.Account.User.OAuthAllowedClients[] previous()
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) (AccountsProto.Account.User.OAuthAllowedClients[]) super.previous();
		}

		public OAuthAllowedClientsURI POST(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException {
			URI uri = super.POST(m);
			// Carries this URI's auth header onto the URI the server returned.
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAllowedClientsURI PUT(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException {
			URI uri = super.PUT(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}

		public OAuthAllowedClientsURI POSTONPUT(AccountsProto.Account.User.OAuthAllowedClients m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.User.OAuthAllowedClients POSTnGET(
				AccountsProto.Account.User.OAuthAllowedClients m)
				throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.POSTnGET(m);
		}

		@Override
		public OAuthAllowedClientsURI setQueryString(String queryStr) {	return setQueryString(new OAuthAllowedClientsURIQueryString(this,queryStr)); }

		/**
		 * Rebinds a foreign QueryString to this URI through its text form, as in MFAPolicyURI.
		 */
		@Override
		public OAuthAllowedClientsURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public OAuthAllowedClientsURI setQueryString(OAuthAllowedClientsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public OAuthAllowedClientsURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so chaining never meets null.
			if(!hasQueryString()) { setQueryString(new OAuthAllowedClientsURIQueryString(this)); }
			return (OAuthAllowedClientsURIQueryString) super.getQueryString();
		}

		public OAuthAllowedClientsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new OAuthAllowedClientsURI(uri);
		};

		public class OAuthAllowedClientsURIQueryString extends QueryString {

			OAuthAllowedClientsURI uri = null;

			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI uri) { super(uri);this.uri = uri; }

			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public OAuthAllowedClientsURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public OAuthAllowedClientsURIQueryString setCriteria(
					Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public OAuthAllowedClientsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * With org_type the path names one org type. Without it the path ends at
	 * "ClientPortalOrgType".
	 */
	public static ClientPortalOrgTypeURI getClientPortalOrgTypeURI(Object zaid,Object org_type) {
		return new ClientPortalOrgTypeURI(zaid,org_type);    
	}

	public static ClientPortalOrgTypeURI getClientPortalOrgTypeURI(Object zaid) {
		return new ClientPortalOrgTypeURI(zaid);    
	}

	public static class ClientPortalOrgTypeURI extends URI { 

		ClientPortalOrgTypeURI(Object zaid,Object org_type) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType",org_type}));    
		}

		ClientPortalOrgTypeURI(Object zaid) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType"}));    
		}

		/**
		 * Same copy rules as the other URI(URI) constructors; the auth header is set separately.
		 */
		ClientPortalOrgTypeURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public ClientPortalOrgTypeURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType GET()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType) super.GET();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType[]) (AccountsProto.Account.ClientPortalOrgType[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType[] next()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType[]) (AccountsProto.Account.ClientPortalOrgType[]) super.next();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType[] previous()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType[]) (AccountsProto.Account.ClientPortalOrgType[]) super.previous();
		}

		public ClientPortalOrgTypeURI POST(AccountsProto.Account.ClientPortalOrgType m) throws ResourceException {
			URI uri = super.POST(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClientPortalOrgTypeURI PUT(AccountsProto.Account.ClientPortalOrgType m) throws ResourceException {
			URI uri = super.PUT(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public ClientPortalOrgTypeURI POSTONPUT(AccountsProto.Account.ClientPortalOrgType m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ClientPortalOrgTypeURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.ClientPortalOrgType POSTnGET(
				AccountsProto.Account.ClientPortalOrgType m)
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType) super.POSTnGET(m);
		}

		@Override
		public ClientPortalOrgTypeURI setQueryString(String queryStr) {	return setQueryString(new ClientPortalOrgTypeURIQueryString(this,queryStr)); }

		/**
		 * Rebinds a foreign QueryString to this URI through its text form.
		 */
		@Override
		public ClientPortalOrgTypeURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public ClientPortalOrgTypeURI setQueryString(ClientPortalOrgTypeURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public ClientPortalOrgTypeURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so chaining never meets null.
			if(!hasQueryString()) { setQueryString(new ClientPortalOrgTypeURIQueryString(this)); }
			return (ClientPortalOrgTypeURIQueryString) super.getQueryString();
		}

		public ClientPortalOrgTypeURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new ClientPortalOrgTypeURI(uri);
		};

		public class ClientPortalOrgTypeURIQueryString extends QueryString {

			ClientPortalOrgTypeURI uri = null;

			public ClientPortalOrgTypeURIQueryString(ClientPortalOrgTypeURI uri) { super(uri);this.uri = uri; }

			public ClientPortalOrgTypeURIQueryString(ClientPortalOrgTypeURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public ClientPortalOrgTypeURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public ClientPortalOrgTypeURIQueryString setCriteria(
					Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public ClientPortalOrgTypeURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * PortalMapping sits under one ClientPortalOrgType, so org_type is always required and only
	 * mapping_key is optional.
	 */
	public static PortalMappingURI getPortalMappingURI(Object zaid,Object org_type,Object mapping_key) {
		return new PortalMappingURI(zaid,org_type,mapping_key);    
	}

	public static PortalMappingURI getPortalMappingURI(Object zaid,Object org_type) {
		return new PortalMappingURI(zaid,org_type);    
	}

	public static class PortalMappingURI extends URI { 

		PortalMappingURI(Object zaid,Object org_type,Object mapping_key) {
			// Segments: "Account", zaid, "ClientPortalOrgType", org_type, "PortalMapping",
			// mapping_key.
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType",org_type,"PortalMapping",mapping_key}));    
		}

		PortalMappingURI(Object zaid,Object org_type) {
			super("accounts", combine('/', new Object[]{"Account",zaid,"ClientPortalOrgType",org_type,"PortalMapping"}));    
		}

		/**
		 * Same copy rules as the other URI(URI) constructors; the auth header is set separately.
		 */
		PortalMappingURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		@Override
		public PortalMappingURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader); return this;
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping GET()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping) super.GET();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] GETS()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) super.GETS();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] next()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) super.next();
		}

		@Override
		public AccountsProto.Account.ClientPortalOrgType.PortalMapping[] previous()
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) super.previous();
		}

		public PortalMappingURI POST(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException {
			URI uri = super.POST(m);
			// Carries this URI's auth header onto the URI the server returned.
			return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
		}

		public PortalMappingURI PUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException {
			URI uri = super.PUT(m);
			return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
		}

		public PortalMappingURI POSTONPUT(AccountsProto.Account.ClientPortalOrgType.PortalMapping m) throws ResourceException {
			URI uri = super.POSTONPUT(m);
			return new PortalMappingURI(uri).setAuthHeader(getAuthHeader());
		}

		public AccountsProto.Account.ClientPortalOrgType.PortalMapping POSTnGET(
				AccountsProto.Account.ClientPortalOrgType.PortalMapping m)
				throws ResourceException {
			return (AccountsProto.Account.ClientPortalOrgType.PortalMapping) super.POSTnGET(m);
		}

		@Override
		public PortalMappingURI setQueryString(String queryStr) {	return setQueryString(new PortalMappingURIQueryString(this,queryStr)); }

		/**
		 * Rebinds a foreign QueryString to this URI through its text form.
		 */
		@Override
		public PortalMappingURI setQueryString(QueryString qs) {	return setQueryString(qs.toString()); }

		public PortalMappingURI setQueryString(PortalMappingURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		@Override
		public PortalMappingURIQueryString getQueryString() {
			// Lazily creates an empty typed query string so chaining never meets null.
			if(!hasQueryString()) { setQueryString(new PortalMappingURIQueryString(this)); }
			return (PortalMappingURIQueryString) super.getQueryString();
		}

		public PortalMappingURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext(), getSwitchedRemoteContext(), selfUrl);
			return new PortalMappingURI(uri);
		};

		public class PortalMappingURIQueryString extends QueryString {

			PortalMappingURI uri = null;

			public PortalMappingURIQueryString(PortalMappingURI uri) { super(uri);this.uri = uri; }

			public PortalMappingURIQueryString(PortalMappingURI uri, String queryStr) { super(uri,queryStr);this.uri = uri; }

			@Override
			public PortalMappingURIQueryString setLimit(int startIndex,
					int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			@Override
			public PortalMappingURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria); return this;
			}

			@Override
			public PortalMappingURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static AuthorizedDevicesURI getAuthorizedDevicesURI(Object zaid,Object domain_name,Object api_token) {
		return new AuthorizedDevicesURI(zaid,domain_name,api_token);    
	}

	public static AuthorizedDevicesURI getAuthorizedDevicesURI(Object zaid,Object domain_name) {
		return new AuthorizedDevicesURI(zaid,domain_name);    
	}
}
