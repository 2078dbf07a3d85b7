/*
 * Issues, resolves, revokes and activates API tokens that belong to internal-API-token OAuth
 * clients, reading and writing them through the OAuthResource URIs. generateApiKey builds a token
 * from the client's default scopes or the requested scopes and POSTs it. It can store it inactive
 * with a handshake id, which is recorded as an internal token entry and as a cache mapping from
 * the handshake id to the token. activateapiToken later either switches such a token on or deletes
 * it, then reports the outcome to a callback URL. The getOAuthApiClientDetails overloads resolve a
 * token hash back to its client with the token attached, and check that a user-owned token still
 * has its access grant.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.OAuthTokenManager.OAuthScopeOperation;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthApiTokenURI;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthApiTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthApiToken.OAuthInternalApiToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.AccountsInternalConst.ScopeType;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class OAuthKeyUtil {

	private static final Logger LOGGER = Logger.getLogger(OAuthKeyUtil.class.getName());

	/**
	 * Only exposed through getApiTokenLimit; no method in this class compares a token count with
	 * it.
	 */
	private static final int APITOKENLIMIT = 20;

	/**
	 * Token name of the internal-token entry whose value is the client-prefixed handshake id.
	 */
	public static final String HANDSHAKE_ID = "handshake.id";
	
	public static int getApiTokenLimit() {
		return APITOKENLIMIT;
	}
	
	/**
	 * Convenience overload that resolves the client from the client id's app group and then
	 * creates an active token (status 1) with no handshake id.
	 */
	public static String generateApiKey(String clientID, User user, String zid, OAuthToken.ZIDType zidType, int soidtype, String scopes[], String remoteIP, String userAgent, String description) throws ResourceException, OAuthException, IAMException {

		if (!Util.isValid(clientID)) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}

		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
		return generateApiKey(client, user, zid, zidType, soidtype, scopes, remoteIP, userAgent, description, null, 1);
	}

	/**
	 * Validates the client and user, resolves scopes, builds the token, records approved scopes
	 * for active user tokens, persists the token, caches the handshake mapping and audits. All
	 * checks that can throw with invalid_client or invalid_scope run before anything is written.
	 */
	public static String generateApiKey(OAuthClient client, User user, String zid, OAuthToken.ZIDType zidType, int soidtype, String scopes[], String remoteIP, String userAgent, String description, String handshakeId, int status) throws ResourceException, OAuthException {

		// Only clients of type INTERNAL_API_TOKEN may hold these tokens, and a null client is
		// rejected the same way.
		if (client == null || (client.getClientType() != OAuthClientType.INTERNAL_API_TOKEN.getType())) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}

		boolean isClientPortal = false;
		// A client-portal user needs a client or shared-client server. The client's app group must
		// also be either the user's own zaid or the CLIENT account type name.
		if (ClientPortalUtil.isClientAccount(user.getZaid())) {
			if (!ClientPortalUtil.isClientServer() && !ClientPortalUtil.isSharedClientServer()) {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_request);
			} else if (!(client.getParent().getOauthAppGroupId().equalsIgnoreCase(user.getZaid()) || client.getParent().getOauthAppGroupId().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()))) {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
			}
			isClientPortal = true;
		}

		// When a live request exists, its IP and user agent replace the values passed in, so the
		// parameters only matter for calls made without a request.
		if (IAMUtil.getCurrentRequest() != null) {
			remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			userAgent = IAMUtil.getUserAgent(IAMUtil.getCurrentRequest());
		} else {
			OAuth2Util.isValidIPforOAuthAudit(remoteIP);
		}

		List<ScopeDetails> scps = null;

		// Scopes configured on the client take precedence, and the scopes argument is then
		// ignored. The requested scopes are used only when the client has none configured.
		if (client.getOAuthClientScopesList() != null && !client.getOAuthClientScopesList().isEmpty()) {
			scps = OAuthScope.getOAuthDefaultScope(zid,client.getOAuthClientScopesList(), OAuthRequestType.EXTERNAL);
		} else {
			scps = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(scopes, true));
		}

		if (scps == null || scps.isEmpty()) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
		}

		OAuthApiToken.Builder apiBuild = OAuthApiToken.newBuilder().setZid(zid).setZidType(zidType.getZidTypeAsInt()).setIsActive(status);

		if (Util.isValid(description)) {
			apiBuild.setDescription(description);
		}

		// Every scope must have the APIKEY internal type. One scope of another type fails the
		// whole call with invalid_scope.
		for (ScopeDetails scope : scps) {
			if (scope.getScopeObject().getInternal() != ScopeType.APIKEY.getScopeAsInt()) {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
			}
			OAuthApiTokenScopes.Builder tokenScope = OAuthApiTokenScopes.newBuilder().setScopeId(scope.getScopeID());
			// Allowed operations are read from the scope's bit set. If the NONE bit is set, no
			// operations are written at all. ALL expands to every operation, WRITE expands to
			// every write operation, and any other combination is stored as its raw int.
			if (!scope.getOperationsAsBitSet().get(OAuthScopeOperation.NONE.getValue())) {
				if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.ALL.getValue())) {
					tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
				} else if (scope.getOperationsAsBitSet().get(OAuthScopeOperation.WRITE.getValue())) {
					tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
				} else {
					tokenScope.setAllowedOperations(scope.getOperationsAsInt());
				}
			}

			apiBuild.addOAuthApiTokenScopes(tokenScope);
		}

		if (Util.isValid(handshakeId)) {
			// Prefixes the client ZID, so client "C1" with handshake "h9" stores "C1_h9". This
			// prefixed value is also the cache key used below.
			handshakeId = client.getClientZid() + "_" + handshakeId;
			OAuthInternalApiToken internalapitoken = OAuthInternalApiToken.newBuilder().setTokenName(HANDSHAKE_ID).setTokenValue(handshakeId).build();
			apiBuild.addOAuthInternalApiToken(internalapitoken);
		}

		// The org type is stored only for org ZID types, so soidtype is ignored for user tokens.
		if (zidType.isOrgZidType()) {
			apiBuild.setOrgType(soidtype);
		}
		String spaceID = OAuth2Util.getOAuthGroupForClientID(client.getClientId());
		OAuthApiTokenURI accessURI = OAuthResource.getOAuthApiTokenURI(spaceID, client.getClientId());

		// Only an active user token records approved scopes here. A token created inactive gets
		// them in activateapiToken, when its client type requires a user grant.
		if (OAuthToken.ZIDType.USER == zidType && status == 1) {

			try {
				OAuth2Util.addApprovedScopeToUser(user, client.getClientZid(), scps, remoteIP, userAgent);
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "error adding client", e);
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_user);
			}
		}

		OAuthApiTokenURI resp = accessURI.POST(apiBuild.build());

		// Maps the prefixed handshake id to the new resource instance in the optional pool.
		// getInternalApiTokenMappedToHandshakeId reads this mapping first.
		if (handshakeId != null && BeanProxy.isCacheEnabled()) {
			MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handshakeId);
			MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, key, resp.getResourceInstance());
		}

		// Puts the client ZID on the logging thread-local for the rest of this request's log
		// lines.
		LogsThreadLocal.setOAuthClientZID(client.getClientZid());

		OAuth2Util.auditOAuth("AaaServer", client.getClientZid(), client.getClientType(), zid, user.getZaid(), remoteIP, resp.getResourceInstance(), null, userAgent, OAuthAuditOpeation.GENERATE_API_TOKEN, System.currentTimeMillis(), null, isClientPortal, -1, zidType.isOrgZidType());

		// Returns the value that the access URI exposes as its "Token" attribute after the POST.
		return (String) accessURI.getAttribute("Token");
	}

	public static OAuthClient getOAuthApiClientDetails(String oauthTokenHash, String serviceName) throws OAuthException {
		return getOAuthApiClientDetails(null, oauthTokenHash, serviceName);
	}

	/**
	 * Finds an active token by hash, with its scopes limited to the given service's API scopes,
	 * and returns the client with that token added. Without clientZid, the client is found by the
	 * token criteria. With clientZid, it is loaded directly from the space derived from the hash.
	 */
	public static OAuthClient getOAuthApiClientDetails(String clientZid, String oauthTokenHash, String serviceName) throws OAuthException {

		if (!Util.isValid(oauthTokenHash)) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		List<String> scpLIst = OAuthScope.getAllAPIScope(serviceName);

		// A null scope list means the service is unknown. An empty list still proceeds and is then
		// caught by the zero-scope check.
		if (null == scpLIst) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
		}

		Criteria scpCrt = new Criteria(RESOURCE.OAUTHAPITOKENSCOPES.SCOPE_ID, Criteria.Comparator.IN, scpLIst);

		// IS_ACTIVE = 1 excludes tokens still waiting for activation through a handshake.
		Criteria crt = new Criteria(RESOURCE.OAUTHAPITOKEN.API_KEY, oauthTokenHash).and(RESOURCE.OAUTHAPITOKEN.IS_ACTIVE, 1);

		String spaceID = getOAuthGroupForApiTokenHash(oauthTokenHash);

		OAuthClient client = null;
		try {

			if (clientZid == null) {

				client = OAuthResource.getOAuthClientURI(spaceID).getQueryString().setCriteria(crt).build().GET();
			} else {
				client = Util.oAuthInternalAPI.getOAuthClient(spaceID, clientZid, true);
			}

			if (client != null) {
				OAuthApiToken accToken = OAuthResource.getOAuthApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), oauthTokenHash).addSubResource(RESOURCE.OAUTHAPITOKENSCOPES.table(), scpCrt).GET();

				if (accToken != null) {

					// A user-owned token is valid only while the user still holds an access grant
					// for this client. Revoking the grant therefore disables the token here.
					if (OAuthToken.ZIDType.USER.getZidTypeAsInt() == accToken.getZidType()) {
						String zaid = CSUtil.getZAIDFromZuid(accToken.getZid());
						if (Accounts.getOAuthAccessGrantURI(zaid, accToken.getZid(), client.getClientZid()).GET() == null) {
							throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
						}
					}

					// A token with none of the service's scopes is rejected as invalid_scope, not
					// invalid_code.
					if (accToken.getOAuthApiTokenScopesCount() == 0) {
						throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
					}
					return client.toBuilder().addOAuthApiToken(accToken).build();
				}
			}

		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "exception while getting access token", e);
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		// Reached only when no token was attached above. It checks the client as fetched, so an
		// unknown hash normally ends in invalid_code.
		if (client == null) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		else if (client.getOAuthApiTokenList().isEmpty()) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		else if (client.getOAuthApiToken(0).getOAuthApiTokenScopesCount() == 0) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_scope);
		}

		return client;
	}

	/**
	 * Resolves an API key hash to its client with only that token attached. Unlike the overload
	 * above, it applies no IS_ACTIVE or service-scope filter, but it still checks the user grant.
	 */
	public static OAuthClient getOAuthApiClientDetails(String apiKey) throws OAuthException {
		Criteria crt = new Criteria(RESOURCE.OAUTHAPITOKEN.API_KEY, apiKey);
		OAuthClient client = null;
		try {
			String spaceID = OAuth2Util.getOAuthGroupForAccessTokenHash(apiKey);
			// Looks the token up by hash alone within the hash's group, only to learn the owning
			// client's id.
			OAuthApiToken toktmp = OAuthResource.getOAuthApiTokenURI(spaceID, "_@DOUBLE_SLASH@").getQueryString().setCriteria(crt).build().GET();
			if (toktmp != null) {
				client = OAuthResource.getOAuthClientURI(spaceID, toktmp.getParent().getClientId()).getQueryString().setCriteria(crt).addSubResource(RESOURCE.OAUTHAPITOKEN.table(), new Criteria(RESOURCE.OAUTHAPITOKEN.API_KEY, apiKey)).build().GET();
			}
			if (client != null) {
				// The sub-resource criteria limits the attached token list to the one matching
				// this key, so index 0 is that token.
				OAuthApiToken apiToken = client.getOAuthApiTokenList().get(0);
				if (OAuthToken.ZIDType.USER.getZidTypeAsInt() == apiToken.getZidType()) {
					String zaid = CSUtil.getZAIDFromZuid(apiToken.getZid());
					if (Accounts.getOAuthAccessGrantURI(zaid, apiToken.getZid(), client.getClientZid()).GET() == null) {
						throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
					}
				}
			}

		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "exception while getting access token", e);
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		if (client == null) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		return client;
	}

	/**
	 * Takes the app group from a hash of the form group.rest. For example, "g1.abc" gives "g1",
	 * while "abc" or "a.b.c" falls back to the default OAuth space.
	 */
	private static String getOAuthGroupForApiTokenHash(String tokenhash) {
		String splited[] = tokenhash.split("\\.");
		if (splited.length == 2) {
			return splited[0];
		}
		return OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID();
	}

	/**
	 * Stores the current time in milliseconds under a key built from the token and service name in
	 * the OAUTH pool, so each service keeps its own audited time.
	 */
	public static void updateTokenAuditedTime(String apiToken, String serviceName) {
		MemCacheKey auditForService = MemCacheConstants.getApiTokenAuditKey(apiToken, serviceName);
		MemCacheInternalUtil.putString(MemCacheConstants.OAUTH, auditForService, String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Hashes a raw token first when ishashed is false. It returns true only if the delete
	 * succeeded, and the deletion is audited only then.
	 */
	public static boolean deleteOAuthApiKey(String token, boolean ishashed) throws ResourceException {

		boolean result = false;

		if (!ishashed) {
			token = OAuth2Util.getTokenHash(token, true);
		}

		if (Util.isValid(token)) {

			// The token is read before the DELETE because the audit needs its parent client, zid
			// and zid type, which can no longer be read afterwards.
			OAuthApiToken oat = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(token), "_@DOUBLE_SLASH@", token).GET();

			result = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(token), "_@DOUBLE_SLASH@", token).DELETE();
			if (result) {
				OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(oat.getParent().getOauthAppGroupId(), oat.getParent().getClientId(), false);
				// Without a current request, the audit records "local" as the IP and "UNKNOWN" as
				// the user agent.
				String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()) : "local";
				String uAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : "UNKNOWN";

				boolean isOrgOAuth = ZIDType.getzidType(oat.getZidType()).isOrgZidType();
				// Client portal applies only when the group id is not a known app group and names
				// a client account.
				boolean isClientPortal = OAuthAppGroup.valueByGroupID(oat.getParent().getOauthAppGroupId(), true) == null ? ClientPortalUtil.isClientAccount(oat.getParent().getOauthAppGroupId()) : false;
				// For the audited zaid, a client portal uses its group id, a user token uses the
				// user's zaid, and an org token uses null.
				String zaid = isClientPortal ? oat.getParent().getOauthAppGroupId() : !isOrgOAuth ? CSUtil.getZAIDFromZuid(oat.getZid()) : null;

				OAuth2Util.auditOAuth("AaaServer", oauthclient.getClientZid(), oauthclient.getClientType(), oat.getZid(), zaid, ipAddress, token, OAuthTokenRevokeReason.user_revoked.getReason(), uAgent, OAuthAuditOpeation.DELETE_API_TOKEN, System.currentTimeMillis(), null, isClientPortal, -1, isOrgOAuth);
			}
		}

		return result;
	}

	/**
	 * Finishes a pending handshake token. The token must exist and still be inactive. Its
	 * handshake entry is removed in either outcome. Declining deletes the token, and accepting
	 * sets it active. Both paths post a status to callBackUrl when one is given.
	 */
	public static boolean activateapiToken(HttpServletRequest request, String apiTokenHash, String handshakeid, String mappedhid, String callBackUrl, boolean isActivated) throws Exception {

		if (apiTokenHash == null) {
			LOGGER.log(Level.INFO, "invalid api token ", apiTokenHash);
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		OAuthApiToken token = OAuthResource.getOAuthApiTokenURI(OAuth2Util.getOAuthGroupForAccessTokenHash(apiTokenHash), "_@DOUBLE_SLASH@", apiTokenHash).addSubResource(RESOURCE.OAUTHAPITOKENSCOPES.table()).GET();

		// An already active token (isActive 1) is rejected, so a token can be activated only once.
		if (token == null || token.getIsActive() == 1) {
			LOGGER.log(Level.INFO, "invalid api token ", apiTokenHash);
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
		}

		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), false);

		// Removes the internal token entry named by mappedhid before branching, so a declined
		// handshake cannot be replayed either.
		OAuthResource.getOAuthInternalApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), apiTokenHash, mappedhid).DELETE();

		// On decline, callback errors are only logged and the method returns false whatever the
		// callback result.
		if (!isActivated) {
			deleteOAuthApiKey(apiTokenHash, true);
			if (callBackUrl != null) {
				try {
					// The callback body is form data,
					// details={"action":1,"status":0,"handshakeid":...}, where status 0 means
					// declined and 1 means activated.
					JSONObject jobj = new JSONObject();
					jobj.put("action", 1);
					jobj.put("status", 0);
					jobj.put("handshakeid", handshakeid);
					Map<String, String> headers = new HashMap<>();
					headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
					headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
					headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
					headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
					CSUtil.connectAndPost(callBackUrl, "details=" + jobj.toString(), request.getRemoteAddr(), headers);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while sending the token status", e);
				}
			}

			return false;
		}

		// Activation PUTs only isActive = 1 and leaves the stored scopes and description as they
		// are.
		OAuthResource.getOAuthApiTokenURI(token.getParent().getOauthAppGroupId(), token.getParent().getClientId(), apiTokenHash).PUT(OAuthApiToken.newBuilder().setIsActive(1).build());

		String userAgent = request.getHeader("User-Agent");

		// The approved scopes are rebuilt from the token's stored scopes and allowed operations,
		// and granted to the current user. The client type decides whether this grant is required.
		if (OAuthConstants.OAuthClientType.isUserGrantAccessRequired(client.getClientType())) {

			List<ScopeDetails> scopeDetails = new ArrayList<>();
			for (OAuthApiTokenScopes sc : token.getOAuthApiTokenScopesList()) {
				OAuthScope scope = OAuthScope.getOAuthScope(sc.getScopeId());
				ScopeDetails scDetails = new ScopeDetails(scope, sc.getAllowedOperations());
				scopeDetails.add(scDetails);
			}
			OAuth2Util.addApprovedScopeToUser(IAMUtil.getCurrentUser(), client.getClientZid(), scopeDetails, request.getRemoteAddr(), userAgent);

		}

		OAuth2Util.auditOAuth("AaaServer", client.getClientZid(), client.getClientType(), token.getZid(), IAMUtil.getCurrentUser().getZaid(), request.getRemoteAddr(), token.getApiKey(), null, userAgent, OAuthAuditOpeation.PROMPT_ACTIVATE_INTERNAL_TOKEN, System.currentTimeMillis(), null, false, -1, ZIDType.getzidType(token.getZidType()).isOrgZidType());
		if (callBackUrl != null) {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put("action", 1);
				jobj.put("status", 1);
				jobj.put("handshakeid", handshakeid);
				Map<String, String> headers = new HashMap<>();
				headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());
				headers.put("Authorization", "Zoho-Ticket " + IAMUtil.getCurrentTicket());
				headers.put("Z-SIGNED_REMOTE_USER_IP", IAMUtil.generateRemoteUserIPSignature(request));
				headers.put("Z-UserAgent", IAMUtil.getUserAgent(request));
				CSUtil.connectAndPost(callBackUrl, "details=" + jobj.toString(), request.getRemoteAddr(), headers);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while sending the token status", e);
				// The token is already active at this point, so false here means only that the
				// callback could not be delivered.
				return false;
			}
		}
		return true;
	}


	/**
	 * Returns the API token mapped to a handshake id. It tries the cache mapping written by
	 * generateApiKey first, keyed by the client-prefixed id, then falls back to the client's
	 * internal token entry. A database hit does not repopulate the cache.
	 */
	public static String getInternalApiTokenMappedToHandshakeId(String handShakeId, OAuthClient client) throws OAuthException, ResourceException {

        // Reading from cache
        MemCacheKey key = MemCacheInternalUtil.getHandShakeToTokenMapping(handShakeId);
        String apiToken = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, key);

        // Reading from data base
        if (apiToken == null) {
            OAuthInternalApiToken oiat = OAuthResource.getOAuthInternalApiTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), "_@DOUBLE_SLASH@", handShakeId).GET();
            if (oiat != null) {
                return oiat.getParent().getApiKey();
            }
            // Neither the cache nor the database knows the handshake, so it is reported as
            // invalid_code.
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
        } else {
            return apiToken;
        }
    }
}
