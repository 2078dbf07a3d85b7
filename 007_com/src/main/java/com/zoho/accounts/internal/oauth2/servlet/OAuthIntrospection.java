/*
 * Answers token introspection requests, in which a client proves who it is and then asks whether
 * an access or refresh token is active and what it covers. doPost may first throttle by token
 * hash. It then calls authorize to identify the caller, and getIntrospectionData to pick the
 * access or refresh lookup from token_type_hint. authorize stores the client, and whether the URI
 * is an org endpoint, in per-thread fields that the lookups and response builders read, so it must
 * run first; doPost clears both fields in its finally block. Failures travel as OAuthException
 * codes, which doPost maps to a 401, a 429, a hint error or a plain {"active":false} body.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.IntrospectionResponseHandler;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OrgBasedIntrospectionResponseHandler;
import com.zoho.accounts.internal.oauth2.ResponseBuilder;
import com.zoho.accounts.internal.oauth2.UserBasedIntrospectionResponseHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OAuthIntrospection extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(OAuthIntrospection.class.getName());
    /**
     * Client authenticated by authorize for the request on this thread. Every token lookup reads
     * it through currentClient, and doPost clears it in its finally block because servlet threads
     * are reused across requests.
     */
    private final transient ThreadLocal<OAuthClient> clientObject = new ThreadLocal<OAuthClient>();
    /**
     * True when the request URI contains "/org". Set by authorize and read by the response
     * builders, which use it to choose org-based or user-based handling and to reject tokens of
     * the other kind.
     */
    private final transient ThreadLocal<Boolean> orgOAuth = new ThreadLocal<Boolean>();

    private OAuthClient currentClient() {
        return clientObject.get();
    }

    private boolean isOrgOAuth() {
        // Boolean.TRUE.equals treats an unset (null) value as false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(orgOAuth.get());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Shared with the error helpers, which each add their single field to this object; on
        // success it is replaced by the lookup result.
        JSONObject json = new JSONObject();
        response.setContentType("application/json");

        if (!Boolean.parseBoolean(AccountsConfiguration.getConfigurationValue("oauth.security.throttle.enable"))) {
            try {
                // This throttle is keyed by the token hash rather than the raw token, so repeated
                // requests for one token are counted together.
                if (!SecurityDOSThrottlerImpl.isRequestAllowed(SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_TOKEN, -1, OAuth2Util.getTokenHash(request.getParameter("token"), false))) {
                    sendThrottleLimitReachedResponse(json, response);
                    return;
                }
            } catch (IAMException e) {
                // A throttling failure is logged and answered as an inactive token rather than
                // with an error status.
                LOGGER.log(Level.WARNING, "Exception in custom throttling", e);
                sendInactiveResponse(json, response);
                return;
            }
        }

        try {

            // Throws before any token lookup when the caller cannot be identified, and fills the
            // per-thread client and org flag that getIntrospectionData depends on.
            authorize(request, response);

            String hint = request.getParameter("token_type_hint");
            String token = request.getParameter("token");
            String childCID = request.getHeader("X-Client-Id");
            json = getIntrospectionData(token, hint, childCID);
            response.getWriter().println(json.toString());
        } catch (OAuthException exception) {
            LOGGER.log(Level.WARNING, "Exception while getting token info", exception);

            // access_denied gives 401. user_limit_reached gives 429, with Retry-After computed
            // from the exception's message key. invalid_grant (a missing or unknown hint) gives
            // invalid_token_type_hint. Anything else, such as invalid_code for an unknown token,
            // gives {"active":false}.
            switch (exception.getErrorCode()) {
                case access_denied:
                    sendUnauthorizedResponse(json, response);
                    break;
                case user_limit_reached:
                    sendThrottleLimitReachedResponse(json, response, exception.getSuperMessage());
                    break;
                case invalid_grant:
                    sendInvalidHintResponse(json, response);
                    break;
                default:
                    sendInactiveResponse(json, response);
                    break;
            }
        } catch (IAMException exception) {
            LOGGER.log(Level.WARNING, "Exception while getting token info", exception);
            sendInactiveResponse(json, response);
        } finally {
            // Removing both values stops the next request served by this pooled thread from
            // inheriting this caller's client or org flag.
            clientObject.remove();
            orgOAuth.remove();
        }
    }

    /**
     * Identifies the calling client either from the OAuth token already on the request or from an
     * HTTP Basic header, and throws OAuthException when it cannot. A token caller is known by its
     * token's client ZID. A Basic caller must name a known client and, unless that client is
     * installable or internal, give its secret. Each rejected attempt is counted per client ID and
     * remote address, and once that limit is passed the error becomes user_limit_reached.
     */
    private void authorize(HttpServletRequest request, HttpServletResponse response) throws IAMException, IOException, OAuthException {

        OAuthErrorCode code = null;
        String message = null;
        String appAccountId = OIDCFilter.getAppAccountId();
        // A request for an OIDC app account is refused outright when OIDC is not enabled for that
        // account.
        if (appAccountId != null && !OAuth2Util.checkOIDCEnabled(appAccountId)) {
            throw new OAuthException(OAuthErrorCode.general_error);
        }

        boolean basicAuth = false;
        String clientId = null, clientSecret = null;

        OAuthClient client = null;

        // When a token is already on the request, the client comes from the token's client ZID and
        // no secret is checked.
        if (AccountsUtil.getCurrentOAuthToken() != null) {
            String clientZid = AccountsUtil.getCurrentOAuthToken().getClientZID();
            client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
            clientId = client.getClientId();
        } else {
            AuthHeader authHeader = AuthenticationProviderImpl.getAuthrizationHeader(request);
            if (authHeader != null && authHeader.getScheme() == AuthHeader.Scheme.basic) {
                basicAuth = true;
                clientId = authHeader.getUsername();
                clientSecret = authHeader.getPassword();
            }
        }

        // Covers both a missing or non-Basic Authorization header and a Basic header without a
        // username.
        if (!Util.isValid(clientId)) {
            code = OAuthErrorCode.access_denied;
        }

        if (basicAuth) {
            client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);

            if (client == null) {
                code = OAuthErrorCode.access_denied;
            }

            // Installable clients skip the check here because their secret is verified later
            // against the key stored with each refresh token; internal client types skip it
            // entirely.
            boolean clientSecretCheckNeeded = true;
            if (client == null || AccountsInternalConst.OAuthConstants.OAuthClientType.isInstallableClient(client.getClientType())) {
                clientSecretCheckNeeded = false;
            } else if (AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).getIsInternal()) {
                clientSecretCheckNeeded = false;
            }

            if ((client != null) && clientSecretCheckNeeded) {
                if (!Util.isValid(clientSecret) || !client.getClientSecret().equalsIgnoreCase(clientSecret)) {
                    code = OAuthErrorCode.access_denied;
                }
            }

        }

        // The error is decided first so that each rejected attempt counts toward the
        // INTROSPECTION_CLIENT limit. The message built when that limit is exceeded is passed back
        // as the key for getRetryAfterDuration.
        if (code != null) {
            if (!SecurityDOSThrottlerImpl.isRequestAllowed(SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT, -1, clientId, IAMUtil.getCurrentRequest().getRemoteAddr())) {
                code = OAuthErrorCode.user_limit_reached;
                message = clientId + SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT.getKey() + IAMUtil.getCurrentRequest().getRemoteAddr();
            }
            throw new OAuthException(code, message);
        }

        // Set only after every check has passed, so a thrown failure leaves both per-thread values
        // unset.
        clientObject.set(client);

        // Any URI containing "/org" selects org-based introspection.
        orgOAuth.set(IAMUtil.getCurrentRequest().getRequestURI().contains("/org"));
    }

    private void sendUnauthorizedResponse(JSONObject json, HttpServletResponse response) throws IOException {
        json.put("error", "access_denied");
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.getWriter().println(json.toString());
    }

    /**
     * Keeps the default status, so the caller gets a normal reply saying the token is not active.
     */
    private void sendInactiveResponse(JSONObject json, HttpServletResponse response) throws IOException {
        json.put("active", false);
        response.getWriter().println(json.toString());
    }

    private void sendInvalidHintResponse(JSONObject json, HttpServletResponse response) throws IOException {
        json.put("error", "invalid_token_type_hint");
        response.getWriter().println(json.toString());
    }

    /**
     * Used by the token-hash throttle in doPost, which has no key from which to compute a
     * Retry-After.
     */
    private void sendThrottleLimitReachedResponse(JSONObject json, HttpServletResponse response) throws IOException {

        json.put("error", "access_denied");
        response.setStatus(429);
        response.getWriter().println(json.toString());
    }

    private void sendThrottleLimitReachedResponse(JSONObject json, HttpServletResponse response, String key) throws IOException {

        json.put("error", "access_denied");
        response.setStatus(429);
        response.addHeader("Retry-After", String.valueOf(getRetryAfterDuration(key, true)));
        response.getWriter().println(json.toString());
    }

    /**
     * Returns what is left of a one-hour lock, measured from when the limit was violated, in
     * seconds if seconds is true. For example, a violation 20 minutes ago leaves 3,600,000 -
     * 1,200,000 = 2,400,000 ms, returned as 2400 seconds.
     */
    private long getRetryAfterDuration(String key, boolean seconds) {
        long lockDuration = 1 * 60 * 60 * 1000;
        long violatedTime = SecurityDOSThrottlerImpl.getViolatedTime(SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT, SecurityDOSThrottlerImpl.ScopeOfThrottle.SERVICE,
            10, key);
        long remainingTime = lockDuration - (System.currentTimeMillis() - violatedTime);
        return seconds ? remainingTime / 1000 : remainingTime;
    }

    /**
     * Dispatches on token_type_hint and turns a failed lookup into an exception. It uses
     * currentClient, so authorize must already have run on this thread. An empty token raises
     * invalid_code; a missing hint, or any hint other than access_token or refresh_token, raises
     * invalid_grant.
     */
    public JSONObject getIntrospectionData(String token, String hint, String childCID) throws OAuthException, IAMException {

        JSONObject json = null;
        if (!Util.isValid(token)) {
            throw new OAuthException(OAuthErrorCode.invalid_code);
        }

        if (Util.isValid(hint)) {
            switch (hint) {
                case "access_token":
                    json = getDetailsFromAccessToken(token, childCID);
                    break;
                case "refresh_token":
                    json = getDetailsFromRefreshToken(token, childCID);
                    break;
                default:
                    throw new OAuthException(OAuthErrorCode.invalid_grant);
            }

            // Null covers a token that was not found, a ResourceException during lookup, and a
            // token whose org or user kind does not match the endpoint. Each of these counts
            // against the client's throttle before being reported as invalid_code, so repeated
            // unknown tokens eventually yield 429.
            if (json == null) {
                if (!SecurityDOSThrottlerImpl.isRequestAllowed(SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT, -1, currentClient().getClientId(), IAMUtil.getCurrentRequest().getRemoteAddr())) {
                    throw new OAuthException(OAuthErrorCode.user_limit_reached, currentClient().getClientId() + SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT.getKey() + IAMUtil.getCurrentRequest().getRemoteAddr());
                } else {
                    throw new OAuthException(OAuthErrorCode.invalid_code);
                }
            }
        } else {
            throw new OAuthException(OAuthErrorCode.invalid_grant);
        }
        return json;
    }

    private JSONObject getDetailsFromRefreshToken(String token, String childCID) throws OAuthException {

        try {

            // The app group is derived from the token itself, and the calling client's ID is
            // passed to the lookup as well.
            String appGroup = OAuth2Util.getOAuthGroupForRefreshToken(token);

            OAuthRefreshToken refreshToken = Util.oAuthInternalAPI.getRefreshToken(appGroup, currentClient().getClientId(), token, false);

            if (refreshToken == null) {
                return null;
            }

            // May throw unauthorized_client, which doPost reports as an inactive token.
            validateClientSecretForEncryptedClients(refreshToken);

            JSONObject json = constructIntrospectionResponse(refreshToken, childCID);

            return json;
        } catch (ResourceException exception) {
            LOGGER.log(Level.WARNING, "Exception while fetching refresh token", exception);
        }
        return null;
    }

    /**
     * For installable clients the Basic password is taken as encrypted. It is decrypted with the
     * refresh token's stored encryption key and must match the client's stored secret. If several
     * keys carry that name, the last one wins. Callers without a Basic header, such as those
     * authenticated by token, are not checked here.
     */
    private void validateClientSecretForEncryptedClients(OAuthRefreshToken refreshToken) throws OAuthException {
        if (AccountsInternalConst.OAuthConstants.OAuthClientType.isInstallableClient(currentClient().getClientType())) {

            List<OAuthRefreshTokenKey> keys = refreshToken.getOAuthRefreshTokenKeyList();
            String privateKey = null;
            for (OAuthRefreshTokenKey key : keys) {
                if (key.getKeyName().equalsIgnoreCase(AccountsInternalConst.OAuthConstants.RefreshTokenKeys.ENCRYPTION_KEY_NAME.getKeyName())) {
                    privateKey = key.getKeyValue();
                }
            }
            AuthHeader authHeader = AuthenticationProviderImpl.getAuthrizationHeader(IAMUtil.getCurrentRequest());
            if (authHeader != null && authHeader.getScheme() == AuthHeader.Scheme.basic) {
                String clientSecret = authHeader.getPassword();
                String actualSecret = OAuth2Util.decrypt(clientSecret, privateKey);
                if (!actualSecret.equalsIgnoreCase(currentClient().getClientSecret())) {
                    throw new OAuthException(OAuthErrorCode.unauthorized_client);
                }
            }

        }
    }
    
    /**
     * Same check as the refresh-token version, except that the encryption key comes from the
     * refresh token this access token references.
     */
    private void validateClientSecretForEncryptedClients(OAuthAccessToken accessToken) throws IAMException, OAuthException {
        if (AccountsInternalConst.OAuthConstants.OAuthClientType.isInstallableClient(currentClient().getClientType())) {

            OAuthRefreshToken refreshToken = Util.oAuthInternalAPI.getRefreshToken(accessToken.getRefreshToken(), false);
            List<OAuthRefreshTokenKey> keys = null;
            if(refreshToken != null){
                keys = refreshToken.getOAuthRefreshTokenKeyList();
            }
            String privateKey = null;
            for (OAuthRefreshTokenKey key : keys) {
                if (key.getKeyName().equalsIgnoreCase(AccountsInternalConst.OAuthConstants.RefreshTokenKeys.ENCRYPTION_KEY_NAME.getKeyName())) {
                    privateKey = key.getKeyValue();
                }
            }
            AuthHeader authHeader = AuthenticationProviderImpl.getAuthrizationHeader(IAMUtil.getCurrentRequest());
            if (authHeader != null && authHeader.getScheme() == AuthHeader.Scheme.basic) {
                String clientSecret = authHeader.getPassword();
                String actualSecret = OAuth2Util.decrypt(clientSecret, privateKey);
                if (!actualSecret.equalsIgnoreCase(currentClient().getClientSecret())) {
                    throw new OAuthException(OAuthErrorCode.unauthorized_client);
                }
            }

        }
    }

    private JSONObject getDetailsFromAccessToken(String token, String childCID) throws OAuthException {
        JSONObject json = new JSONObject();
        try {
            // Access tokens are looked up by their hash, so the query receives the hash rather
            // than the raw token.
            String tokenHash = OAuth2Util.getTokenHash(token, true);
            String appGroup = OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash);
            // Scopes and org info are fetched as sub-resources in the same request as the token.
            OAuthAccessToken accessToken = OAuthResource.getOAuthAccessTokenURI(appGroup, currentClient().getClientId(), tokenHash).getQueryString().
                    addSubResource(RESOURCE.OAUTHACCESSTOKENSCOPES.table()).
                    addSubResource(RESOURCE.OAUTHACCESSTOKENORGINFO.table()).
                    build().
                    GET();

            if (accessToken == null) {
                return null;
            }

            validateClientSecretForEncryptedClients(accessToken);

            json = constructIntrospectionResponse(accessToken, childCID);

            return json;

        } catch (ResourceException exception) {
            LOGGER.log(Level.WARNING, "Exception while fetching access token", exception);
        }
        return null;
    }

    /**
     * Builds the reply for an access token. It returns null, which is handled as not found, when
     * an org token is introspected on a user endpoint or the reverse. An expired token gives only
     * active=false. Otherwise expiry is converted from milliseconds to seconds (90,500 becomes
     * 90), and the handler chosen by the org flag adds the subject, scopes and other fields.
     */
    private JSONObject constructIntrospectionResponse(OAuthAccessToken accessToken, String childCID) throws ResourceException {
        boolean orgOAuth = isOrgOAuth();
        OAuthClient clientObject = currentClient();
        if ((ZIDType.getzidType(accessToken.getZidType()).isOrgZidType() && !orgOAuth) || (!ZIDType.getzidType(accessToken.getZidType()).isOrgZidType() && orgOAuth)) {
            return null;
        }
        IntrospectionResponseHandler responseHandler = orgOAuth ? new OrgBasedIntrospectionResponseHandler() : new UserBasedIntrospectionResponseHandler();
        ResponseBuilder builder = new ResponseBuilder();

        long expiryTime = accessToken.getExpiryTime();
        if (expiryTime < System.currentTimeMillis()) {
            builder.setActive(false);
            return builder.build();
        }
        builder.setActive(true);
        builder.setExpiry(expiryTime / 1000);
        builder.setClientId(accessToken.getParent().getClientId());

        responseHandler.setSubject(builder, accessToken);
        responseHandler.setScopes(builder, accessToken, clientObject);
        responseHandler.setAdditionalInfo(builder, accessToken, clientObject);

        return builder.build();
    }

    /**
     * Refresh-token replies carry no expiry: activity comes from the stored flag, where only the
     * value 1 means active. The same org-or-user kind match as for access tokens applies.
     */
    private JSONObject constructIntrospectionResponse(OAuthRefreshToken refreshToken, String childCID) throws ResourceException {
        boolean orgOAuth = isOrgOAuth();
        OAuthClient clientObject = currentClient();
        if ((ZIDType.getzidType(refreshToken.getZidType()).isOrgZidType() && !orgOAuth) || (!ZIDType.getzidType(refreshToken.getZidType()).isOrgZidType() && orgOAuth)) {
            return null;
        }
        IntrospectionResponseHandler responseHandler = orgOAuth ? new OrgBasedIntrospectionResponseHandler() : new UserBasedIntrospectionResponseHandler();
        ResponseBuilder builder = new ResponseBuilder();

        builder.setClientId(refreshToken.getParent().getClientId());
        builder.setActive(refreshToken.getIsActive() == 1);

        responseHandler.setSubject(builder, refreshToken);
        responseHandler.setScopes(builder, refreshToken, clientObject);
        responseHandler.setAdditionalInfo(builder, refreshToken, clientObject);
        return builder.build();
    }
}
