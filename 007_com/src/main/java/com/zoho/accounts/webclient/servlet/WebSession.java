/*
 * Turns the caller's current sign-in into a browser web session and redirects to a URI held in a
 * per-user temporary cache entry. The request passes a configuration gate and an optional logout
 * redirect. The handler then reads the WEBSESSION entry from the USER_AUX cache and checks its IP
 * address, redirect URI and client id. A request on a non-OAuth ticket only drops the TMT cookie
 * and redirects. A request on an OAuth super token issues new session cookies, stores
 * re-authentication data and a client-keyed record under the refresh token, then redirects; both
 * paths delete the cache entry only after a successful redirect.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.OAuthSuperToken;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class WebSession extends HttpServlet {
	private static final java.util.logging.Logger LOGGER = Logger.getLogger(WebSession.class.getName());
	
	/**
	 * Every exception, including the IAMExceptions thrown below, is logged and rethrown as an
	 * IAMSecurityException that carries only the original message.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException{
		try {
			// The default is "false", so the API stays off unless the setting holds some other
			// value.
			if("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("websession.api.enable", "false"))){
				throw new IAMException("This API Not enabled");
			}
			Ticket ticket = null;
			User user = IAMUtil.getCurrentUser();
			String redirect_url = null;
			String clientID = null;
			// When the request is flagged for logout, the logout URL's return target is this same
			// URL plus its query string, so the browser comes back here after signing out.
			if(IAMUtil.getCurrentRequest().getAttribute("isLogoutRequired") != null && IAMUtil.getCurrentRequest().getAttribute("isLogoutRequired").equals("true")) {
				LOGGER.log(Level.WARNING, "User logging out ZUID :", user.getZuid());
				response.sendRedirect(IAMUtil.getLogoutURL("AaaServer",IAMUtil.getCurrentRequest().getRequestURL()+"?"+IAMUtil.getCurrentRequest().getQueryString()));
				return;
			}
			
			MemCacheKey tempTokenKey=MemCacheConstants.getCurrentUserSSOKitTempDataKeyForWebsession();

			// The temporary data is a JSON object read from the USER_AUX cache under the current
			// user's key; a missing entry fails with AT105.
			JSONObject token_details=Util.convertToJson(Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,tempTokenKey));
			
			if(token_details == null) {
				throw new IAMException(IAMException.IAMErrorCode.AT105);
			}
			
			// Only the WEBSESSION action's sub-object is consulted; if it is absent, redirect_url
			// stays null and the check below fails with WSA1.
			if(token_details.has(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction())) {
				JSONObject details = token_details.getJSONObject(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction());
				if(null != details) {
					// If an IP address was recorded, the remote address must match it; a mismatch
					// fails with U137.
					if(details.has("ip_address") && !request.getRemoteAddr().equalsIgnoreCase(details.getString("ip_address"))) {
						throw new IAMException(IAMException.IAMErrorCode.U137);
					}
					
					// Both keys must be present, and the client id is taken only when the redirect
					// URI is valid, so the two values are set together or not at all.
					if(details.has("redirect_uri") && details.has("IAM_CID")) {
						if(Util.isValid(details.getString("redirect_uri"))) {
							redirect_url = details.getString("redirect_uri");
							clientID = details.getString("IAM_CID");
						}
					}
				}
			}
			
			// The request is rejected when either value is missing or the redirect URL fails the
			// DCLUtil domain check.
			if(!IAMUtil.isValid(redirect_url) || !IAMUtil.isValid(clientID) || !DCLUtil.isCurrentDCZohoDomain(redirect_url)) {
				throw new IAMException(IAMException.IAMErrorCode.WSA1);
			}

			// The prefixed id is the key name used to look up, delete and write the refresh-token
			// key entry below.
			clientID = "rawadt-"+clientID;
			String cookieDomain = IAMUtil.getCookieDomain(request.getRequestURL().toString());

			// A current ticket that is not an OAuth token needs no new session: the TMT cookie is
			// removed, the browser is redirected and the single-use cache entry is deleted.
			if(IAMUtil.getCurrentTicket() != null && IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN) {
				IAMUtil.removeCookie(request,response,com.zoho.accounts.internal.util.Util.getTMTCookieName());
				response.sendRedirect(redirect_url);
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX,tempTokenKey);
				return;
			}
			else {
				
				// The cast requires the current OAuth token to be an OAuthSuperToken; any other
				// type throws and is wrapped by the catch.
				OAuthSuperToken authtoken = (OAuthSuperToken) AccountsUtil.getCurrentOAuthToken();
				String aToken = OAuth2Util.getTokenHash(authtoken.getAuthToken(), true);
				String groupid = OAuth2Util.getOAuthGroupForAccessTokenHash(aToken);
				
				// An existing entry for this client under the refresh token is deleted first, so
				// the write at the end stores a fresh value.
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey tokenDetails = OAuthResource.getOAuthRefreshTokenKeyURI( groupid, "_@DOUBLE_SLASH@",authtoken.getRefreshToken(),clientID).GET();

				SignInParams signinParams = new SignInParams(request);
				String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNIN.getValue(), AccountsConstants.SignInPrimaryModes.ACCESSTOKEN.getPrimaryMode());
				signinParams.setModeOfSigninV1(mos);
				signinParams.setModeOfSignin(mos);
				if(tokenDetails != null) {
					OAuthResource.getOAuthRefreshTokenKeyURI(groupid, "_@DOUBLE_SLASH@",authtoken.getRefreshToken(),clientID).DELETE();
				}
				
				// The session lifetime is the smaller of the configured days in seconds and the
				// org policy value, and -1 means no policy. Example: 30 days gives 2592000 s, and
				// a policy of 86400 gives 86400.
				int expiryTime = AccountsConfiguration.ACESSTOKEN_WEBSESSION_TICKET_EXPIRY_DAYS.daysToSeconds();
				int orgPolicyExpiryTime = SigninUtil.getAndSetSessionValidityFromAuthPolicy(user, signinParams);
				if(orgPolicyExpiryTime != -1 && orgPolicyExpiryTime < expiryTime){
					expiryTime = orgPolicyExpiryTime;
				}
				signinParams.setRememberInSec(expiryTime);
				IAMUtil.getCurrentRequest().setAttribute("skipSigninNotification","true");
				// Sets the session cookies on the response; a null token pair fails with AT100.
				TokenPairManager.TokenPairAuthHeader token = SigninUtil.setCookieAndReturnTokenPair(request, new IAMResponse(response), user, cookieDomain, signinParams);
				if(token == null) {
					throw new IAMException(IAMException.IAMErrorCode.AT100);
				}
				IAMUtil.removeCookie(request,response,com.zoho.accounts.internal.util.Util.getTMTCookieName());
				
				// The last re-auth time comes from the cached value if one exists, otherwise from
				// the refresh token's creation time.
				String LRT=Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKey());	
				JSONObject reauthJson=new JSONObject();
				if(IAMUtil.isValid(LRT)){
					reauthJson.put("lrt", LRT);
				}else{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken ref = OAuthResource.getOAuthRefreshTokenURI( groupid, "_@DOUBLE_SLASH@",authtoken.getRefreshToken()).GET();
					if(ref!=null){
						reauthJson.put("lrt", ref.getCreatedTime());
					}
				}
				// Re-auth data is copied under a key built from a new Ticket. The API_TICKET
				// request attribute must be present, or toString throws and the catch wraps the
				// error.
				if(reauthJson.length()>0) {
					ticket =new Ticket(user.getData());
					ticket.setAPIServiceTicket(IAMUtil.getCurrentRequest().getAttribute("API_TICKET").toString());
					Util.cacheInternalAPI.upsert(MemCacheConstants.USER_AUX,MemCacheConstants.getCurrentUserReauthDataKeyWithTicket(ticket), reauthJson.toString());
				}
				JSONObject json = new JSONObject();
				// The X_USER_RAW_ADT request attribute must be set by this point, since toString
				// on a missing attribute throws.
				json.put("adt", request.getAttribute("X_USER_RAW_ADT").toString());
				json.put("zuid", user.getZuid());
				json.put("zaid", user.getZaid());
				OAuthResource.getOAuthRefreshTokenKeyURI(groupid, "_@DOUBLE_SLASH@",authtoken.getRefreshToken(),clientID).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder().setKeyName(clientID).setKeyValue(json.toString()).build());

				// The cache entry is deleted only after the redirect is sent, so a failure earlier
				// in this path leaves it in place.
				response.sendRedirect(redirect_url);
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX,tempTokenKey);
				return;
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@Error while generating new session ", e);
			throw new IAMSecurityException(e.getMessage());
		}
	}

}
