/*
 * Declares the validation side of the OAuth API: checking access tokens, API keys, ACS tokens and
 * notification tokens, either on their own or for a named service. Results come back as an
 * OAuthToken or as a service-specific OAuthTokenForService. The deprecated methods take one scope
 * list with component names and a scope operation, while the V1 methods split user and org scopes
 * and add an auditValidate flag. OAuthAPI extends this interface, so its implementations must
 * provide these methods too.
 */
package com.adventnet.iam;

import com.zoho.accounts.OAuthScopeProto;
import com.zoho.accounts.AccountsConstants;

import java.util.List;

public interface OAuthAPIAgentCache {
        /**
         * Deprecated; validateV1 below takes a token, service, IP and agent with separate user and
         * org scope lists, an MDM token and an audit flag.
         */
        @Deprecated
        public OAuthToken validate(String ticket, String remoteIp, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, 
        String serviceName, String userAgent) throws IAMException;
        @Deprecated
        public OAuthToken validateApiToken(String apiKey, String remoteIp, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, 
        String serviceName) throws IAMException;
        /**
         * The only method here that carries the ProxyThreadLocalStore annotation; it turns a
         * client ID into a client ZID.
         */
        @IAMProxy.ProxyThreadLocalStore
        public String getClientZid(String client_id) throws IAMException;
        /**
         * Takes the token and ZUID along with a push device type, a secret and the caller's IP.
         */
        public OAuthToken validateAcsToken (String token, String zuid,AccountsConstants.PushDeviceType iosAccessKey,String iosSecretKey, String fromIP) throws IAMException;
        @Deprecated
        public OAuthTokenForService validateOAuthTokenForService (String ticket, String clientZid, String ticketServiceName, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, String serviceName) throws IAMException;
        public String validateTokenForOrgInfo(String token, String apiType) throws IAMException;
        @Deprecated
        public OAuthTokenForService validateApiTokenForService (String apiKey, String clientZid, String ticketServiceName, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, 
        String serviceName) throws IAMException;
        @Deprecated
        public String validateRequestForAccess(String remoteIp, String serviceName, String remoteIP, String deviceId) throws IAMException;
        @Deprecated
        public OAuthToken validateOAuthTokenForCustomService(String ticket, String serviceName, List<String> scopes, List<String> componentNames, OAuthTokenManager.OAuthScopeOperation scopeOperation, String clientId, 
        String fromIP, String userAgent, String serviceZid) throws IAMException;
        OAuthTokenForService getChildServiceScopes(String ticket, String token, String serviceName, String clientId) throws IAMException;
        JWPublicKey getPublicKey(String kid,String serviceName) throws IAMException;
        /**
         * NormalOAuthTokenManager.loadTicketObj calls this with the ticket alone.
         */
        OAuthToken validateOAuthToken(String ticket) throws IAMException;
        /**
         * NormalOAuthTokenManager.loadServiceBasedInfo passes, in order, the ticket, the token's
         * client ZID, the service name, the remote IP, the User-Agent header, the verification
         * mode and the device ID, so the last parameter receives that device ID.
         */
        OAuthTokenForService validateOAuthTokenForService(String ticket, String get, String val, String fromIP, String userAgent, AccountsConstants.DeviceVerificationMode vMode, String serviceName) throws IAMException;
        OAuthToken validateAPIKey(String apiKey) throws IAMException;
        /**
         * Has the same parameter order as the token method above, for API keys.
         */
        OAuthTokenForService validateAPIKeyForService(String apiKey, String get, String val, String fromIP, String userAgent, AccountsConstants.DeviceVerificationMode vMode, String serviceName) throws IAMException;  
        /**
         * Answers with a boolean for the given JTI ID and service.
         */
        boolean isJTIIDValid(String jtiId, String serviceName) throws IAMException;
		void auditServerLessValidates(String ticket, String clientZid, int validatedOrgType, String ticketServiceName, String fromIP, AccountsConstants.OAuthAgentAuditType type, String userAgent, String deviceId, int scopesLength, AccountsConstants.DeviceVerificationMode vMode, String serviceName) throws IAMException;   

	public OAuthToken validateV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, boolean auditValidate) throws IAMException;

	/**
	 * Overloaded by the V1 method further down, which takes the token before the client ZID; both
	 * are Strings, so swapping them still compiles, and only the argument count picks the
	 * overload.
	 */
	public OAuthTokenForService validateOAuthTokenForServiceV1(String clientZid, String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException;

	public OAuthToken validateOAuthTokenForCustomServiceV1(String oauthToken, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, String mdmToken, String customScopeData, boolean auditValidate) throws IAMException;

	public OAuthToken validateApiTokenV1(String apiKey, String serviceName, List<String> userScope, List<String> orgScope, OAuthTokenManager.OAuthScopeOperation ops, String ipaddress, String userAgent, boolean auditValidate) throws IAMException;

	public OAuthToken validateNotificationTok(String zuid, String encTok, String ipAddress, String userAgent) throws IAMException;

	/**
	 * One method serves both tokens and API keys, selected by the isApiKey flag.
	 */
	public OAuthOrgVO getTokenOrgInfoForService(String oauthToken, String serviceName, boolean isApiKey, String ipaddress, String userAgent) throws IAMException;

	public OAuthTokenForService validateOAuthTokenForServiceV1(String oauthToken, String clientZid, String serviceName, String ipaddress, String userAgent, AccountsConstants.DeviceVerificationMode verificationMode, String deviceId, boolean needScopeVO, boolean isProtoNeeded) throws IAMException;

	/**
	 * The API key counterpart of the second validateOAuthTokenForServiceV1, with the same
	 * parameter order.
	 */
	public OAuthTokenForService validateAPIKeyForServiceV1(String apiKey, String clientZid, String serviceName, String ipAddress, String userAgent, AccountsConstants.DeviceVerificationMode vMode, String deviceId, boolean needScopeVO, boolean needProto) throws IAMException;

	/**
	 * Returns the proto form of what getInternalClientScopes in OAuthAPI returns.
	 */
	public List<OAuthScopeProto.OAuthScopePro> getInternalClientScopesProto(String clientZid, String serviceName) throws IAMException;
}
