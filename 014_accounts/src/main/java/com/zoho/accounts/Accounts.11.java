package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

/**
 * Adds typed URI builders for account resources to the base Accounts class.
 */
public class Accounts extends com.zoho.accounts.base.Accounts {

	/**
	 * Typed URI for an auth domain's MFAPolicy. Every method narrows a result of the generic URI
	 * to this type or its entity.
	 */
	public static class MFAPolicyURI extends URI {
		MFAPolicyURI(Object zaid, Object domain_name) {
			// Segments pair a type name with its key. With zaid 5 and domain_name d1 they are
			// Account, 5, AuthDomain, d1, MFAPolicy; MFAPolicy has no key, so there is one per
			// domain.
			super("accounts", combine('/', new Object[]{"Account", zaid, "AuthDomain", domain_name, "MFAPolicy"}));
		}

		/**
		 * Builds the URI with a null resource name; the int argument is never read.
		 */
		private MFAPolicyURI(int dummy) {
			super("accounts", null);
		}

		/**
		 * Wraps a generic URI as this type and copies its resource name, query string and
		 * representation. The auth header is not copied, so callers that need it set it again.
		 */
		MFAPolicyURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			// The cast selects the QueryString overload, which parses the text again into a query
			// string owned by this object.
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public MFAPolicyURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * super.GET returns a generic result; the cast fails with ClassCastException if the stored
		 * entity is not an MFAPolicy.
		 */
		public AccountsProto.Account.AuthDomain.MFAPolicy GET() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.GET();
		}
		/**
		 * GETS, next and previous return arrays of the entity type; next and previous move through
		 * result pages after GETS.
		 */
		public AccountsProto.Account.AuthDomain.MFAPolicy[] GETS() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.GETS();
		}
		public AccountsProto.Account.AuthDomain.MFAPolicy[] next() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.next();
		}
		public AccountsProto.Account.AuthDomain.MFAPolicy[] previous() throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy[]) super.previous();
		}

		/**
		 * Returns a new URI built from what super.POST returns, not this object.
		 */
		public MFAPolicyURI POST(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			URI uri = super.POST(mFAPolicy);
			// The wrapper returned by super.POST does not carry this URI's auth header, so it is
			// set again here; PUT and POSTONPUT do the same.
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public MFAPolicyURI PUT(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			URI uri = super.PUT(mFAPolicy);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public MFAPolicyURI POSTONPUT(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			URI uri = super.POSTONPUT(mFAPolicy);
			return new MFAPolicyURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.AuthDomain.MFAPolicy POSTnGET(AccountsProto.Account.AuthDomain.MFAPolicy mFAPolicy) throws ResourceException {
			return (AccountsProto.Account.AuthDomain.MFAPolicy) super.POSTnGET(mFAPolicy);
		}


		public MFAPolicyURI setQueryString(String queryStr) {
			// The argument's static type picks the typed overload below; declared as a plain
			// QueryString it would go to the QueryString overload, which calls back here and never
			// ends.
			return setQueryString(new MFAPolicyURIQueryString(this, queryStr));
		}

		/**
		 * Any other QueryString is turned back into text and parsed again into this URI's own
		 * type, so the cast in getQueryString always holds and a query string owned by another URI
		 * is never shared.
		 */
		public MFAPolicyURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public MFAPolicyURI setQueryString(MFAPolicyURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Creates an empty typed query string on first use, so callers can chain setLimit or
		 * setCriteria without a null check.
		 */
		public MFAPolicyURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new MFAPolicyURIQueryString(this));
			}
			return ((MFAPolicyURIQueryString) super.getQueryString());
		}


		/**
		 * Resolves selfUrl against this URI's REST context. Unlike POST, the result gets no auth
		 * header.
		 */
		public MFAPolicyURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new MFAPolicyURI(uri);
		}


		/**
		 * Non-static inner class, so every query string belongs to one owner URI, and build writes
		 * it back onto that owner.
		 */
		public class MFAPolicyURIQueryString extends QueryString {
			MFAPolicyURI uri = null;
			public MFAPolicyURIQueryString(MFAPolicyURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public MFAPolicyURIQueryString(MFAPolicyURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
			}

			/**
			 * Returns this typed object so calls can be chained before build.
			 */
			public MFAPolicyURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public MFAPolicyURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			/**
			 * Returns the owner URI, so a chain can end with a URI ready for GET or GETS.
			 */
			public MFAPolicyURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * Factories for the item and collection forms; the constructors are package-private, so
	 * callers outside the package go through these methods.
	 */
	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid, Object zuid, Object allowed_client_zid) {
		return new OAuthAllowedClientsURI(zaid, zuid, allowed_client_zid);
	}

	public static OAuthAllowedClientsURI getOAuthAllowedClientsURI(Object zaid, Object zuid) {
		return new OAuthAllowedClientsURI(zaid, zuid);
	}

	/**
	 * Typed URI for a user's OAuthAllowedClients; it works the same way as MFAPolicyURI.
	 */
	public static class OAuthAllowedClientsURI extends URI {
		OAuthAllowedClientsURI(Object zaid, Object zuid, Object allowed_client_zid) {
			// With zaid 5, zuid 7 and allowed_client_zid 9 the segments are Account, 5, User, 7,
			// OAuthAllowedClients, 9.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAllowedClients", allowed_client_zid}));
		}

		/**
		 * Ends at the collection name, with no item key.
		 */
		OAuthAllowedClientsURI(Object zaid, Object zuid) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "OAuthAllowedClients"}));
		}

		OAuthAllowedClientsURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public OAuthAllowedClientsURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.OAuthAllowedClients GET() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.GET();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.GETS();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] next() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.next();
		}
		public AccountsProto.Account.User.OAuthAllowedClients[] previous() throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients[]) super.previous();
		}

		public OAuthAllowedClientsURI POST(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			URI uri = super.POST(oAuthAllowedClients);
			// The auth header is set again because the copy constructor does not carry it.
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAllowedClientsURI PUT(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			URI uri = super.PUT(oAuthAllowedClients);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public OAuthAllowedClientsURI POSTONPUT(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			URI uri = super.POSTONPUT(oAuthAllowedClients);
			return new OAuthAllowedClientsURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.OAuthAllowedClients POSTnGET(AccountsProto.Account.User.OAuthAllowedClients oAuthAllowedClients) throws ResourceException {
			return (AccountsProto.Account.User.OAuthAllowedClients) super.POSTnGET(oAuthAllowedClients);
		}


		public OAuthAllowedClientsURI setQueryString(String queryStr) {
			return setQueryString(new OAuthAllowedClientsURIQueryString(this, queryStr));
		}

		public OAuthAllowedClientsURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public OAuthAllowedClientsURI setQueryString(OAuthAllowedClientsURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Lazily creates the typed query string so the cast below always holds.
		 */
		public OAuthAllowedClientsURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new OAuthAllowedClientsURIQueryString(this));
			}
			return ((OAuthAllowedClientsURIQueryString) super.getQueryString());
		}


		public OAuthAllowedClientsURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new OAuthAllowedClientsURI(uri);
		}


		public class OAuthAllowedClientsURIQueryString extends QueryString {
			OAuthAllowedClientsURI uri = null;
			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public OAuthAllowedClientsURIQueryString(OAuthAllowedClientsURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
			}

			public OAuthAllowedClientsURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public OAuthAllowedClientsURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public OAuthAllowedClientsURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static ResourceMappingURI getResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id, Object resource_mapping_action_id) {
		return new ResourceMappingURI(zaid, automation_name, resource_action_id, resource_mapping_action_id);
	}

	public static ResourceMappingURI getResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id) {
		return new ResourceMappingURI(zaid, automation_name, resource_action_id);
	}

	/**
	 * Typed URI for a ResourceMapping under an automation's ResourceAction.
	 */
	public static class ResourceMappingURI extends URI {
		ResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id, Object resource_mapping_action_id) {
			// Four keys in order: zaid, automation_name, resource_action_id, then
			// resource_mapping_action_id.
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id, "ResourceMapping", resource_mapping_action_id}));
		}

		/**
		 * Stops at ResourceMapping with no mapping key and addresses the whole collection under
		 * one resource action.
		 */
		ResourceMappingURI(Object zaid, Object automation_name, Object resource_action_id) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "Automation", automation_name, "ResourceAction", resource_action_id, "ResourceMapping"}));
		}

		ResourceMappingURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public ResourceMappingURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping GET() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping) super.GET();
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] GETS() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.GETS();
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] next() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.next();
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping[] previous() throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping[]) super.previous();
		}

		public ResourceMappingURI POST(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			URI uri = super.POST(resourceMapping);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceMappingURI PUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			URI uri = super.PUT(resourceMapping);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
		public ResourceMappingURI POSTONPUT(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			URI uri = super.POSTONPUT(resourceMapping);
			return new ResourceMappingURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.Automation.ResourceAction.ResourceMapping POSTnGET(AccountsProto.Account.Automation.ResourceAction.ResourceMapping resourceMapping) throws ResourceException {
			return (AccountsProto.Account.Automation.ResourceAction.ResourceMapping) super.POSTnGET(resourceMapping);
		}


		public ResourceMappingURI setQueryString(String queryStr) {
			return setQueryString(new ResourceMappingURIQueryString(this, queryStr));
		}

		/**
		 * Parses the text again into the typed query string, as in MFAPolicyURI.
		 */
		public ResourceMappingURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public ResourceMappingURI setQueryString(ResourceMappingURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		public ResourceMappingURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new ResourceMappingURIQueryString(this));
			}
			return ((ResourceMappingURIQueryString) super.getQueryString());
		}


		public ResourceMappingURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new ResourceMappingURI(uri);
		}


		public class ResourceMappingURIQueryString extends QueryString {
			ResourceMappingURI uri = null;
			public ResourceMappingURIQueryString(ResourceMappingURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public ResourceMappingURIQueryString(ResourceMappingURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
			}

			public ResourceMappingURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public ResourceMappingURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public ResourceMappingURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid, Object zuid, Object location, Object user_agent_id) {
		return new UserSigninUserAgentURI(zaid, zuid, location, user_agent_id);
	}

	public static UserSigninUserAgentURI getUserSigninUserAgentURI(Object zaid, Object zuid, Object location) {
		return new UserSigninUserAgentURI(zaid, zuid, location);
	}

	/**
	 * Typed URI for a user agent recorded under a user's sign-in location.
	 */
	public static class UserSigninUserAgentURI extends URI {
		UserSigninUserAgentURI(Object zaid, Object zuid, Object location, Object user_agent_id) {
			// location is a key segment between UserSigninLocation and UserSigninUserAgent, so it
			// is needed even without user_agent_id.
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation", location, "UserSigninUserAgent", user_agent_id}));
		}

		/**
		 * Leaves out user_agent_id and addresses all agents for that location.
		 */
		UserSigninUserAgentURI(Object zaid, Object zuid, Object location) {
			super("accounts", combine('/', new Object[]{"Account", zaid, "User", zuid, "UserSigninLocation", location, "UserSigninUserAgent"}));
		}

		UserSigninUserAgentURI(URI uri) {
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString) uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		public UserSigninUserAgentURI setAuthHeader(AuthHeader authHeader) {
			super.setAuthHeader(authHeader);
			return this;
		}

		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent GET() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent) super.GET();
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] GETS() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) super.GETS();
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] next() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) super.next();
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[] previous() throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent[]) super.previous();
		}

		public UserSigninUserAgentURI POST(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			URI uri = super.POST(userSigninUserAgent);
			return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSigninUserAgentURI PUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			URI uri = super.PUT(userSigninUserAgent);
			return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
		}
		public UserSigninUserAgentURI POSTONPUT(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			URI uri = super.POSTONPUT(userSigninUserAgent);
			return new UserSigninUserAgentURI(uri).setAuthHeader(getAuthHeader());
		}
		public AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent POSTnGET(AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userSigninUserAgent) throws ResourceException {
			return (AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent) super.POSTnGET(userSigninUserAgent);
		}


		public UserSigninUserAgentURI setQueryString(String queryStr) {
			return setQueryString(new UserSigninUserAgentURIQueryString(this, queryStr));
		}

		/**
		 * Parses the text again into the typed query string, as in MFAPolicyURI.
		 */
		public UserSigninUserAgentURI setQueryString(QueryString qs) {
			return setQueryString(qs.toString());
		}

		public UserSigninUserAgentURI setQueryString(UserSigninUserAgentURIQueryString qs) {
			super.setQueryString(qs);
			return this;
		}

		public UserSigninUserAgentURIQueryString getQueryString() {
			if(!hasQueryString()) {
				setQueryString(new UserSigninUserAgentURIQueryString(this));
			}
			return ((UserSigninUserAgentURIQueryString) super.getQueryString());
		}


		public UserSigninUserAgentURI getInstance(String selfUrl) {
			URI uri = URI.getInstance(getRESTContext() , selfUrl);
			return new UserSigninUserAgentURI(uri);
		}


		public class UserSigninUserAgentURIQueryString extends QueryString {
			UserSigninUserAgentURI uri = null;
			public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI ownerUri) {
				super(ownerUri);
				uri = ownerUri;
			}
			public UserSigninUserAgentURIQueryString(UserSigninUserAgentURI ownerUri, java.lang.String queryStr) {
				super(ownerUri, queryStr);
				uri = ownerUri;
			}

			public UserSigninUserAgentURIQueryString setLimit(int startIndex, int noOfResults) {
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			public UserSigninUserAgentURIQueryString setCriteria(Criteria criteria) {
				super.setCriteria(criteria);
				return this;
			}

			public UserSigninUserAgentURI build() {
				return uri.setQueryString(this);
			}
		}
	}

	/**
	 * No key follows PasswordPolicy, so zaid and domain_name alone identify it.
	 */
	public static PasswordPolicyURI getPasswordPolicyURI(Object zaid, Object domain_name) {
		return new PasswordPolicyURI(zaid, domain_name);
	}

	/**
	 * Private and reachable only from this class; it passes its int on to the matching
	 * PasswordPolicyURI constructor.
	 */
	private static PasswordPolicyURI getPasswordPolicyURI(int dummy) {
		return new PasswordPolicyURI(dummy);
	}

}
