/*
 * Each call builds a fixed-window throttler keyed on the caller's IP, parses the token type hint,
 * and checks the throttle before authenticating the client from Basic credentials. Per-category
 * rules run next, then the refresh or access token is deleted through OAuth2Util. The throttle
 * counter is raised only for invalid_request failures, so bad hints and successful revocations do
 * not count against the IP. On success nothing is written and the status is left unset; an
 * unsupported_token_type failure gets a 400 with a small JSON error body, and other OAuthException
 * failures get a bare 400.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.dos.AccountsThrottler;
import com.zoho.accounts.internal.dos.FixedWindowThrottler;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Revokes an OAuth refresh token or access token.
 * <p>
 * The client authenticates with a Basic authorization header; the token type is taken
 * from the "token_type" parameter and defaults to refresh_token when absent.
 * Access tokens of mobile and external installable clients cannot be revoked here.
 * Failed requests are throttled per remote IP address.
 */
public class RevokeOAuthToken extends HttpServlet {

	private static final long serialVersionUID = 1723563366875268862L;

	static final Logger LOGGER = Logger.getLogger(RevokeOAuthToken.class.getName());

	/**
	 * Window length handed to FixedWindowThrottler; the counter kept under the IP key resets once
	 * per window.
	 */
	private static final int WINDOW_SIZE         = 3600;
	/**
	 * Limit passed with each counted failure; once the count reaches it, isRequestAllowed turns
	 * later requests from the same IP away.
	 */
	private static final int MAX_ALLOWED_FAILED_REQUESTS = 20;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String ipAddress= IAMUtil.getRemoteIPAddress(request);
		MemCacheKey ipThrottleKey = MemCacheConstants.getRevokeTokenRemoteIpThrottleKey(ipAddress);
		// Created before the try so the catch block can raise the failure count on the same key.
		AccountsThrottler ipThrottler = new FixedWindowThrottler(ipThrottleKey, WINDOW_SIZE);
		try {
			
			String token 	  = request.getParameter("token");
			String tokenType  = request.getParameter("token_type");
			TokenTypeHint tth = TokenTypeHint.getTokenTypeHint(tokenType);
			
			// A null hint means token_type was given but matched neither constant; this is
			// answered with 400 and is not counted against the IP.
			if(tth == null) {
				throw new OAuthException(OAuthErrorCode.unsupported_token_type);
			}
			
			// Checked after hint parsing, so an unsupported hint is rejected even from a blocked
			// IP; blocked callers get 503 with a Retry-After header.
			if(!ipThrottler.isRequestAllowed()) {
				response.setHeader("Retry-After", String.valueOf(ipThrottler.getResetTime()));
				response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				return;
			}

			String clientId = null;
			String clientSecret = null;
			
			AuthHeader authheader = AuthenticationProviderImpl.getAuthrizationHeader(request);
			// Only the Basic scheme supplies credentials; otherwise clientId stays null and the
			// lookup below is made with null.
			if(authheader != null && (authheader.getScheme() == AuthHeader.Scheme.basic)) {
				clientId = authheader.getUsername();
				clientSecret = authheader.getPassword();
			}
			
			OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
			if(client == null) {
				throw new OAuthException(OAuthErrorCode.invalid_request);
			}
			
			// External confidential clients must present a matching client secret
			OAuthConstants.OAuthClientType clientType = OAuthClientType.getClienType(client.getClientType());
			switch (clientType.getOAuthClientCategory()) {
			case EXTERNAL:
				// With no Basic header, clientSecret is null and equalsIgnoreCase(null) is false,
				// so a confidential external client is then rejected as invalid_request.
				if(clientType.isConfidentialClient() && !client.getClientSecret().equalsIgnoreCase(clientSecret)) {
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				break;
				
			case MOBILE_APP:
			case EXTERNAL_INSTALLABLE:
				// Clients in these two categories may revoke refresh tokens only.
				if(tth == TokenTypeHint.access_token) {
					throw new OAuthException(OAuthErrorCode.unsupported_token_type);
				}
				break;

			default:
				break;
			}
			
			if(tth == TokenTypeHint.refresh_token) {
				// A false result, such as a token not found for this client, is treated as a
				// failed request and counted.
				if(!OAuth2Util.deleteRefreshToken(client,token,false,OAuthTokenRevokeReason.user_revoked,false)) {
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
			}
			else if(tth == TokenTypeHint.access_token) {
				
				try {
					// The access token is found by its hash under the client's app group and
					// client id; any resource error is logged and turned into invalid_request so
					// it counts toward the throttle.
					OAuthAccessToken tok = OAuthResource.getOAuthAccessTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId(), OAuth2Util.getTokenHash(token, false)).GET();
					if(!OAuth2Util.deleteAccessToken(tok, client,OAuthTokenRevokeReason.user_accesstoken_revoked)) {
						throw new OAuthException(OAuthErrorCode.invalid_request);
					}
				}
				catch (ResourceException e) {
					LOGGER.log(Level.SEVERE, "Exception while getting/deleting access token, client {0}, exception {1} ", new Object[] {clientId,e});
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
			
			}
			
		}
		catch (OAuthException e) {
			if(e.getErrorCode() == OAuthErrorCode.unsupported_token_type) {
				JSONObject resp = new JSONObject();
				resp.put("error", e.getErrorCode().name()); 
				response.getWriter().print(resp.toString());
			}
			else if(e.getErrorCode() == OAuthErrorCode.invalid_request) {
				// Counts this failure for the caller's IP; only invalid_request raises the
				// counter.
				ipThrottler.incrementAndSetCount(MAX_ALLOWED_FAILED_REQUESTS);
			}
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
	
	public static enum TokenTypeHint {
		access_token,
		refresh_token;

		/**
		 * A blank or missing hint defaults to refresh_token; otherwise names match
		 * case-insensitively, so "ACCESS_TOKEN" gives access_token and "bearer" gives null.
		 */
		public static TokenTypeHint getTokenTypeHint(String hint) {
			if(IAMUtil.isValid(hint)) {
				for (TokenTypeHint tth : TokenTypeHint.values()) {
					if(tth.name().equalsIgnoreCase(hint)) {
						return tth;
					}
				}
				return null;
			}
			else {
				return TokenTypeHint.refresh_token;
			}
		}
	}
}
