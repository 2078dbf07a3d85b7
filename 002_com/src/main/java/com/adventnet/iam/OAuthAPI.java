/*
 * Declares OAuth operations beyond the token validation inherited from OAuthAPIAgentCache. These
 * issue refresh tokens, access tokens and API keys for users and orgs, create and remove ACS
 * tokens, handle cross-org requests and return scope descriptions. Each method except
 * auditValidate declares IAMException, so callers must handle failures from the implementation.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;

import org.json.JSONObject;

public interface OAuthAPI extends OAuthAPIAgentCache {       
        /**
         * Takes an already validated token plus the calling service, agent and IP; it returns
         * nothing and declares no checked exception.
         */
        void auditValidate(OAuthToken oauth, String serviceName, String userAgent, String remoteIP);
        /**
         * The scopes granted to a scheduler internal client, for the service that asks.
         */
        public java.util.List<OAuthScopeVO> getInternalClientScopes(String clientZid, String serviceName) throws IAMException;
        /**
         * The org form of refresh token issue: the ZID type and org type select the kind of org,
         * and the client is given by ZID and secret.
         */
        public String generateOrgOAuthRefreshToken(String currentUserTicket, final long currentUserZuid, final OAuthToken.ZIDType zidtype, final int orgtype,
             final String[] scopeList, final String serviceName, final String clientZid, final String clientSecret) throws IAMException;
        /**
         * Overloaded further down: this form names the client by ID and redirect URI, while the
         * other takes a ZID type, org type, ZAID and client secret, so the argument list decides
         * which one runs.
         */
        public String generateUserOAuthRefreshTokenbyTicket(String currentUserTicket, final long currentUserZuid, final String[] scopeList, final String serviceName, final String clientId, final String redirectUri) throws IAMException;
        /**
         * Takes its scopes as one string, unlike the array taken by the refresh token and API key
         * methods.
         */
        public String generateInternalOAuthAccessToken(String currentUserTicket, final long currentUserZuid, final String scopeList, final String serviceName, final String clientZid, final String remoteIp) throws IAMException;
         public String generateUserApiKeybyTicket(String currentUserTicket, final long currentUserZuid, final String apiType, final String[] scopeList, final String serviceName, final String clientZid, final String remoteIp) throws IAMException;
         /**
          * The service name comes last here and the scopes come before the API type, unlike in
          * generateUserApiKeybyTicket above.
          */
         public String generateOrgApiKey(String currentUserTicket, final long currentUserZuid, final OAuthToken.ZIDType zidtype, final int orgType, final String[] scopes, final String apiType, final String clientZid, final String remoteIp, final String serviceName) throws IAMException;
        String generateACSToken (String zuid,String fromIP, AccountsConstants.PushDeviceType deviceType, String deviceId, String userAgent, String serviceName) throws IAMException;
        boolean removeACSToken (String zuid,String token, String deviceId, String agent) throws IAMException;  

        public String generateUserOAuthRefreshTokenbyTicket(String currentUserTicket, final long currentUserZuid, final OAuthToken.ZIDType zidtype, final int orgType, final long zaid, final String[] scopeList, final String clientZid, final String fetchFromIP, final String clientSecret) throws IAMException;
		
		/**
		 * The ByOAuthToken methods start from an existing token rather than a ticket, take the
		 * ticket's ZUID as a string and return a VOMap instead of a bare string.
		 */
		public VOMap<String> generateUserOAuthRefreshTokenByOAuthToken(String currentUserTicket, final long currentUserZuid, final String[] scope, final String fetchFromIP, final String accountServiceName, final String clientZid, final String ticketZuid) throws IAMException;
		
		 public VOMap<String> generateUserApiKeyByOAuthToken(String currentUserTicket, final long currentUserZuid, final String apiType, final String[] scopeList, final String fetchFromIP, final String accountServiceName, final String clientZid, final String ticketZuid) throws IAMException;
		
		 public VOMap<String> generateOrgApiKeyByOAuthToken(String currentUserTicket, final long currentUserZuid, final OAuthToken.ZIDType zidtype, final int orgType, final String apiType, final String[] scopes, final String fetchFromIP, final String accountServiceName , final String clientZid, final String ticketZuid) throws IAMException;	
		
		 /**
		  * Unlike the other ByOAuthToken methods, this one takes no current user ZUID.
		  */
		 public VOMap<String> generateOrgOAuthRefreshTokenByOAuthToken(String currentOAuthToken, final OAuthToken.ZIDType zidType, final int orgType, final long zaid, final String[] scope, final String fetchFromIP, final String accountServiceName, final String clientZid, final String ticketZuid) throws IAMException;	
            
        /**
         * Overloaded by the form with a long org ID below; both return a VOMap and take the client
         * IP last.
         */
        public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String currentUserTicket, final long currentUserZuid,final OAuthToken.ZIDType zidtype, final int orgType, final String[] scopeList, final String serviceName, final String clientZid, final String clientSecret, final String clientIp) throws IAMException;
        public VOMap<String> generateCrossUserOAuthRefreshTokenbyTicket(String currentUserTicket, final long currentUserZuid, final String[] scopeList, final String serviceName, final String clientZid, final String clientSecret, final String clientIp) throws IAMException;
        public String generateOEmbedAccessToken(String currentUserTicket, final long currentUserZuid, final String[] scopes, final String serviceName, final String clientZid) throws IAMException;
		public String updateCrossOrgRequest(String crossOrgToken, final String clientZid, final String serviceName, final int orgtype, final OAuthToken.ZIDType zidtype, final String clientSecret, final String clientIp) throws IAMException;
		public VOMap<String> generateCrossOrgOAuthRefreshTokenbyTicket(String currentUserTicket, final long currentUserZuid, final long orgId, final OAuthToken.ZIDType zidtype, final int orgType, final String[] scopeList, final String serviceName, final String clientZid, final String clientSecret, final String clientIp) throws IAMException;
		/**
		 * Returns the descriptions for the given language as a JSON object.
		 */
		public JSONObject getScopeDescriptions(String language) throws IAMException;
}
