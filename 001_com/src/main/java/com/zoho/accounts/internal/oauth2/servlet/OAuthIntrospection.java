/*
 * Answers OAuth token introspection POSTs with a JSON body that describes a token. doPost first
 * authenticates the calling client, either from the OAuth token already bound to the request or
 * from a Basic authorization header. It then reads the token parameter and looks it up as an
 * access or refresh token, depending on token_type_hint, scoped to that client id. A found token
 * becomes a response built from its active state, expiry, client, user email, scopes and org info.
 * Failures are mapped to error or inactive responses, and failed attempts are counted by the
 * INTROSPECTION_CLIENT throttle, which can turn them into 429 responses.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.RefreshTokenKeys.REFRESH_TOKEN_SCOPES;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.OIDCFilter;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OrgInfoBuilder;
import com.zoho.accounts.internal.oauth2.ResponseBuilder;
import com.zoho.accounts.internal.util.SecurityDOSThrottlerImpl;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class OAuthIntrospection to check of OAuth based authorization.
 */
public class OAuthIntrospection extends HttpServlet
{
	private static final long	serialVersionUID	= 1L;
	
	private static final Logger LOGGER = Logger.getLogger(OAuthIntrospection.class.getName());
	
	/**
	 * Default constructor.
	 */
	public OAuthIntrospection()
	{
		super();
	}

	/**
	 * @param request
	 *            {@link HttpServletRequest} object to {@link HttpServletRequest}
	 * @param response
	 *            {@link HttpServletResponse} object to {@link HttpServletResponse}
	 * @throws ServletException
	 *             if the request for the POST could not be handled
	 * @throws IOException
	 *             if an input or output error is detected when the servlet handles the POST request
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException
	{
		String clientId = null;
		// Only the success path reassigns resp, so every error branch below writes into this
		// still-empty object.
		JSONObject resp = new JSONObject();
		response.setContentType("application/json");
		try {
			clientId = authorizeAndGetClientId(request, response);
            String hint = request.getParameter("token_type_hint");
            String token = request.getParameter("token");
            resp = getIntrospectionData(clientId, token, hint);
            // The success path leaves the status at the container default and returns before any
            // error handling.
            response.getWriter().println(resp.toString());        
            return;
		} catch (OAuthException exception) {
			LOGGER.log(Level.WARNING,"Exception while getting token info",exception);
			// access_denied gives 401, user_limit_reached gives 429 with Retry-After, and
			// invalid_grant (a missing or unknown hint) gives invalid_token_type_hint. Every other
			// code, such as invalid_code for a blank or unknown token, gives active:false with the
			// default status.
			switch(exception.getErrorCode()) {
				case access_denied:
					sendUnauthorizedResponse(resp, response);
					break;
				case user_limit_reached:
					sendThrottleLimitReachedResponse(resp, response, exception.getSuperMessage());
					break;
				case invalid_grant:
					sendInvalidHintResponse(resp, response);
					break;
				default:
					sendInactiveResponse(resp, response);
					break;
			}
		} catch(IAMException exception) {
			LOGGER.log(Level.WARNING,"Exception while getting token info",exception);
			sendInactiveResponse(resp, response);
		}
		
	}	
	
	/**
	 * Either returns the authenticated client id or throws. Failed checks only set errorCode, so
	 * every check still runs and one throttle decision covers them all.
	 */
	private String authorizeAndGetClientId(HttpServletRequest request, HttpServletResponse response) throws IAMException, IOException, OAuthException {
		OAuthException.OAuthErrorCode errorCode = null;
		String msg = null;
		String oidcEnabledAccId = OIDCFilter.getAppAccountId();
		// When an app account id is bound but OIDC is not enabled for it, the request fails with
		// general_error, which doPost reports as active:false.
		if(oidcEnabledAccId != null && !OAuth2Util.checkOIDCEnabled(oidcEnabledAccId)) {
			throw new OAuthException(OAuthException.OAuthErrorCode.general_error);
		}
		boolean basicAuth = false;
		String clientId = null;
		String headerClientSecret = null;
		OAuthClient oauthClient = null;
		// A request that already carries an OAuth token takes its client from that token's client
		// ZID, and no secret is checked on this path.
		if (AccountsUtil.getCurrentOAuthToken() != null) {
			String clientZid = AccountsUtil.getCurrentOAuthToken().getClientZID();
			oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
			clientId = oauthClient.getClientId();
		} else {
			AuthHeader authHeader = AuthenticationProviderImpl.getAuthrizationHeader(request);
			//if basic auth header is present then client is being authenticated
			if (authHeader != null && authHeader.getScheme() == AuthHeader.Scheme.basic) {
				basicAuth = true;
				clientId = authHeader.getUsername();
				headerClientSecret = authHeader.getPassword();
			}
		}
		
		// A missing client id is rejected on both paths, including a request with no token and no
		// Basic header.
		if(!Util.isValid(clientId)) {
			errorCode = OAuthException.OAuthErrorCode.access_denied;
        }
				
		if(basicAuth) {
			if (!Util.isValid(headerClientSecret)) {
				errorCode = OAuthException.OAuthErrorCode.access_denied;
			}
			
			// The client is fetched by the id from the header, and its stored secret is then
			// compared with the header password.
			oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
			if (oauthClient == null) {
				errorCode = OAuthException.OAuthErrorCode.access_denied;
			}
			if(oauthClient != null && !secretMatches(oauthClient.getClientSecret(), headerClientSecret)) {
				errorCode=OAuthException.OAuthErrorCode.access_denied;
			}
		}		
		
		// Only failed authentication reaches the throttle. If the client and remote address are
		// over the limit, the error becomes user_limit_reached. The message key is built from
		// clientId, the throttle key and the remote address, and it is later used to compute
		// Retry-After.
		if(errorCode != null) {
			if(!SecurityDOSThrottlerImpl.isRequestAllowed(
	                SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT, -1, clientId, IAMUtil.getCurrentRequest().getRemoteAddr())) {
				errorCode = OAuthException.OAuthErrorCode.user_limit_reached;
				msg = clientId +
						SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT.getKey() +
		                IAMUtil.getCurrentRequest().getRemoteAddr();
			}
			throw new OAuthException(errorCode,msg);
        }
		
		return clientId;
	}
	
	/**
	 * Returns false if either side is null. Otherwise it compares the UTF-8 bytes with
	 * MessageDigest.isEqual, which does not stop at the first differing byte.
	 */
	private static boolean secretMatches(String expected, String provided) {
		if (expected == null || provided == null) {
			return false;
		}
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), provided.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * The error helpers reuse the caller's object, or a new one if it is null, and write it as one
	 * line of JSON.
	 */
	private void sendUnauthorizedResponse(JSONObject resp, HttpServletResponse response) throws IOException {
		resp = resp == null ? (new JSONObject()):(resp);
		resp.put("error", "access_denied");
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.getWriter().println(resp.toString());
	}
	
	/**
	 * Leaves the status at the default and reports only active:false, so the caller learns nothing
	 * more about why the token failed.
	 */
	private void sendInactiveResponse(JSONObject resp, HttpServletResponse response) throws IOException {
		resp = resp == null ? (new JSONObject()):(resp);
		resp.put("active", false);
		response.getWriter().println(resp.toString());
	}
	
	private void sendInvalidHintResponse(JSONObject resp, HttpServletResponse response) throws IOException {
		resp = resp == null ? (new JSONObject()):(resp);
		resp.put("error", "invalid_token_type_hint");
		response.getWriter().println(resp.toString());
	}
	
	private void sendThrottleLimitReachedResponse(JSONObject resp, HttpServletResponse response, String key) throws IOException {
		resp = resp == null ? (new JSONObject()):(resp);
		resp.put("error", "access_denied");
		// 429 marks the throttled case, and Retry-After is given in seconds.
		response.setStatus(429);
		response.addHeader("Retry-After", String.valueOf(getRetryAfterDuration(key,true)));
		response.getWriter().println(resp.toString());
	}
	
	/**
	 * Returns the time left in a one-hour window that starts when the throttle was violated. For
	 * example, a violation 600000 ms ago gives 3600000 - 600000 = 3000000 ms, which is returned as
	 * 3000 when isSecond is true.
	 */
	private long getRetryAfterDuration(String key, boolean isSecond) {
		long throttleTime=3600000l;
		long tViolatedTime = SecurityDOSThrottlerImpl.getViolatedTime(SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT,
				SecurityDOSThrottlerImpl.ScopeOfThrottle.SERVICE, 10,key);
		long retryMillis = throttleTime - (System.currentTimeMillis()-tViolatedTime);
		return isSecond ? (retryMillis/1000): retryMillis;
	}
	
	/**
	 * A blank token throws invalid_code and a blank or unrecognised hint throws invalid_grant, so
	 * neither reaches a lookup. Both lookups pass clientId along with the token.
	 */
	public JSONObject getIntrospectionData(String clientId, String token, String hint) throws OAuthException, IAMException{
		JSONObject json = null;
		//invalid code checks
        if(!Util.isValid(token)) {
        	throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
    	}
        
        if(!Util.isValid(hint)){
        	throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
        }
    	switch(hint) {
    		case "access_token":
    			json = getDetailsFromAccessToken(token, clientId);
    			break;
    		case "refresh_token":
    			json = getDetailsFromRefreshToken(token, clientId);
    			break;
    		default:
    			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_grant);
    	}
		// A null result means the token was not found or the lookup failed.
		if(json != null) {
		    return json;
		}
		// Every failed lookup is counted against the same throttle used for client authentication.
		// Once the limit is reached, the caller gets user_limit_reached with the same key format.
		// Below the limit, the result is invalid_code, which doPost reports as active:false.
		if(!SecurityDOSThrottlerImpl.isRequestAllowed(
                SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT, -1, clientId, IAMUtil.getCurrentRequest().getRemoteAddr())) {
		    throw new OAuthException(
		                    OAuthException.OAuthErrorCode.user_limit_reached,
		                    clientId +
		                            SecurityDOSThrottlerImpl.ThrottleRequestName.INTROSPECTION_CLIENT.getKey() +
		                            IAMUtil.getCurrentRequest().getRemoteAddr());
		}
		throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
	}
	
	private JSONObject getDetailsFromRefreshToken(String token, String clientId) throws OAuthException{
		try {
			// The app group is derived from the raw refresh token before the fetch.
			String appGroup = OAuth2Util.getOAuthGroupForRefreshToken(token);
			OAuthRefreshToken refreshToken = Util.oAuthInternalAPI.getRefreshToken(
					appGroup, clientId, token, false);

			if (refreshToken == null) return null;
			JSONObject json = constructIntrospectionResponse(refreshToken);
			return json;
		} catch(ResourceException exception) {
			// Resource errors are logged and reported as not found, so the caller cannot tell them
			// apart from an unknown token.
			LOGGER.log(Level.WARNING,"Exception while fetching refresh token",exception);
			return null;
		}
	}
	
	private JSONObject getDetailsFromAccessToken(String token, String clientId) throws OAuthException {
		JSONObject json = new JSONObject();
		try {
			// Access tokens are looked up by hash. The app group is derived from that hash, not
			// from the raw token.
			String tokenHash = OAuth2Util.getTokenHash(token, true);
			String appGroup = OAuth2Util.getOAuthGroupForAccessTokenHash(tokenHash);
			// The scope and org-info sub-resources are requested together with the token, so the
			// response builder can read both lists from this object without another fetch.
			OAuthAccessToken accessToken = (OAuthAccessToken) OAuthResource.getOAuthAccessTokenURI(
					appGroup, clientId, tokenHash)
					.getQueryString()
					.addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENSCOPES.table())
					.addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKENORGINFO.table())
					.build().GET();
			
			if(accessToken == null) return null;
			json = constructIntrospectionResponse(accessToken);
			return json;
		} catch(ResourceException exception) {
			LOGGER.log(Level.WARNING,"Exception while fetching access token",exception);
			return null;
		}
	}
	
	/**
	 * Joins each scope's full name, followed by one space. For example, two scope rows give "first
	 * second ", with a trailing space. Returns null only when the list is null.
	 */
	private String getScopesFromToken(OAuthAccessToken accessToken) {
		List<OAuthAccessTokenScopes> tokenScopes = accessToken.getOAuthAccessTokenScopesList();
		StringBuilder scopeStringBuilder= null;
		if(tokenScopes != null) {
			scopeStringBuilder = new StringBuilder();
			for (OAuthAccessTokenScopes tokenScope : tokenScopes) {
				OAuthScope scope = OAuthScope.getOAuthScope(tokenScope.getScopeId());
				scopeStringBuilder.append(OAuth2Util.getFullScopeNameFromScopeObject(scope, tokenScope.getAllowedOperations())).append(" ");
			}
		}

		return scopeStringBuilder == null ? null : scopeStringBuilder.toString();
	}
	
	private String getScopesFromToken(OAuthRefreshToken refreshToken) {
		List<OAuthRefreshTokenKey> keys = refreshToken.getOAuthRefreshTokenKeyList();
		if (keys != null) {
			for (OAuthRefreshTokenKey key : keys) {
				// A stored key matching the REFRESH_TOKEN_SCOPES name, compared
				// case-insensitively, wins over the scope rows and is returned verbatim.
				if (key.getKeyName().equalsIgnoreCase(REFRESH_TOKEN_SCOPES.getKeyName())) {
					return key.getKeyValue();
				}
			}
		}

		// Without that key, the scope string is built from the scope rows in the same space-joined
		// form as for access tokens.
		List<OAuthRefreshTokenScopes> tokenScopes = refreshToken.getOAuthRefreshTokenScopesList();
		StringBuilder scopeStringBuilder = null;
		if(tokenScopes != null) {
			scopeStringBuilder = new StringBuilder();
			for (OAuthRefreshTokenScopes tokenScope : tokenScopes) {
				OAuthScope scope = OAuthScope.getOAuthScope(tokenScope.getScopeId());
				scopeStringBuilder.append(OAuth2Util.getFullScopeNameFromScopeObject(scope, tokenScope.getAllowedOperations())).append(" ");
			}
		}

		return scopeStringBuilder == null ? null : scopeStringBuilder.toString();
	}
	
	/**
	 * Entries whose service has no org type, or whose service org cannot be found, are skipped. An
	 * IAMException on one entry is logged and skipped without failing the whole response. Returns
	 * null only when the token has no org-info list.
	 */
	private JSONArray getOrgInfoFromToken(OAuthRefreshToken refreshToken) {
		List<OAuthRefreshTokenOrgInfo> orgInfoList = refreshToken.getOAuthRefreshTokenOrgInfoList();
		if (orgInfoList == null) {
			return null;
		}

		OrgInfoBuilder builder = new OrgInfoBuilder();
		for (OAuthRefreshTokenOrgInfo orgInfo : orgInfoList) {
			OrgType orgType = OrgType.getServiceOrgType(orgInfo.getServiceName());
			if (orgType == null) {
				continue;
			}
			
			int orgTypeInt = OrgType.getServiceOrgType(orgInfo.getServiceName()).getType();
			try {
				ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgTypeInt, Long.parseLong(orgInfo.getZid()));
				if (sorg == null) {
					continue;
				}

				builder.addOrgInfo(orgInfo.getServiceName(), sorg.getOrgName());
			} catch(IAMException exception) {
				LOGGER.log(Level.WARNING,"Exception while setting org info for zsoid {0}",new Object[] {orgInfo.getZid()});
			}
		}
		return builder.build();
	}

	/**
	 * Follows the same rules as the refresh-token variant, applied to the access token's org-info
	 * rows.
	 */
	private JSONArray getOrgInfoFromToken(OAuthAccessToken accessToken) {
		List<OAuthAccessTokenOrgInfo> orgInfoList = accessToken.getOAuthAccessTokenOrgInfoList();
		if (orgInfoList == null) {
			return null;
		}

		OrgInfoBuilder builder = new OrgInfoBuilder();
		for (OAuthAccessTokenOrgInfo orgInfo : orgInfoList) {
			OrgType orgType = OrgType.getServiceOrgType(orgInfo.getServiceName());
			if (orgType == null) {
				continue;
			}
			
			int orgTypeInt = OrgType.getServiceOrgType(orgInfo.getServiceName()).getType();
			try {
				ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgTypeInt, Long.parseLong(orgInfo.getZid()));
				if (sorg == null) {
					continue;
				}

				builder.addOrgInfo(orgInfo.getServiceName(), sorg.getOrgName());
			} catch(IAMException exception) {
				LOGGER.log(Level.WARNING,"Exception while setting org info for zsoid {0}",new Object[] {orgInfo.getZid()});
			}
		}
		return builder.build();
	}
	
	/**
	 * Activity depends only on the expiry time being later than now. An expired token yields a
	 * response with active:false and no other fields.
	 */
	private JSONObject constructIntrospectionResponse(final OAuthAccessToken accessToken) throws IAMException {
		ResponseBuilder builder = new ResponseBuilder();
		
		long expiryTime = accessToken.getExpiryTime();
		boolean active = accessToken.getExpiryTime() > System.currentTimeMillis();
		if(!active) {
			builder.setActive(active);
			return builder.build();
		}

		builder.setActive(active);
		// The stored expiry is in milliseconds and is reported in whole seconds, so 90500 becomes
		// 90.
		builder.setExpiry(expiryTime/1000);
		builder.setClientId(accessToken.getParent().getClientId());
		User user = Util.USERAPI.getUserFromZUID(accessToken.getUserZid());
		String emailId = user.getPrimaryEmail();
		builder.setUserName(emailId);			
		String scopes = getScopesFromToken(accessToken);
		// Scope and org info are added only when present, so the JSON omits them rather than
		// showing empty values.
		if(Util.isValid(scopes)) {
			builder.setScope(scopes);
		}
		
		JSONArray orgInfoArray = getOrgInfoFromToken(accessToken);
		if(orgInfoArray != null && !orgInfoArray.isEmpty()) {
			builder.setOrgInfo(orgInfoArray);
		}
		return builder.build();
	}
	
	/**
	 * Refresh tokens are active only when the isActive flag equals 1, and they report no expiry.
	 * Unlike access tokens, an inactive refresh token still gets client, user, scope and org
	 * fields.
	 */
	private JSONObject constructIntrospectionResponse(final OAuthRefreshToken refreshToken) throws IAMException {
		ResponseBuilder builder = new ResponseBuilder();
		
		boolean active = refreshToken.getIsActive() == 1;
		builder.setActive(active);
		builder.setClientId(refreshToken.getParent().getClientId());
		// The username field holds the primary email of the user the token belongs to.
		User user = Util.USERAPI.getUserFromZUID(refreshToken.getUserZid());
		String emailId = user.getPrimaryEmail();
		builder.setUserName(emailId);
		String scopes = getScopesFromToken(refreshToken);
		if(Util.isValid(scopes)) {
			builder.setScope(scopes);
		}
		
		JSONArray orgInfoArray = getOrgInfoFromToken(refreshToken);
		if(orgInfoArray != null && !orgInfoArray.isEmpty()) {
			builder.setOrgInfo(orgInfoArray);
		}
		
		return builder.build();
	}
}
