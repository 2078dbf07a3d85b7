/*
 * Finishes a re-authentication once an auth factor has been checked. verifyAndHandleReauthSession
 * asks the AuthFactor for a verdict, and on success handleReAuthSessionGeneration and
 * handleReAuthSession do three things: record the reauth time in the USER_AUX cache, refresh the
 * stored User-Agent, and work out the redirect. When the thread-local "session_hijack" value is
 * "true", the cache keys are scoped by the zuid plus the session id of an API ticket that
 * getCurrentAPITicketForReauth keeps in the "REAUTH_API_TICKET" request attribute. The redirect is
 * a registered mobile app URL from SSO-kit temp data if one validates, and otherwise a service URL
 * passed through a trusted-domain check. validateUserReAuthMode separately rejects modes outside
 * the user's allowed reauth modes when a configuration switch is on.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReauthUtil {

	private static final Logger LOGGER = Logger.getLogger(ReauthUtil.class.getName());
	
	/**
	 * A null status means the factor verified and yields the redirect JSON. DEVICE_PUSH_REJECTED
	 * becomes an UNAUTHORIZED error, and any other status goes to
	 * SigninUtil.incrementCaptchaAndThrowError. ICRESTExceptions pass through unchanged, while any
	 * other exception is logged and reported as ERROR_IN_PROCESS.
	 */
	public static JSONObject verifyAndHandleReauthSession(User user, AuthFactor authFactor,HttpServletRequest request,ICRESTUri uri) throws ICRESTException {
		try {
		 	 SignInParams params = new SignInParams(request);
			 StatusCode status = authFactor.verifyReAuthentication(); 
				
			 // Checked before the null test, so a rejected device push fails as UNAUTHORIZED
			 // instead of taking the captcha-counting path below.
			 if(status==IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED) {
			 	throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
						.setCustomErrorCode(status.getCode())
						.setCustomErrorMessage(status.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			 }
			   IAMResponse iamResponse = new IAMResponse(uri);
			   if(status == null) {
				   return handleReAuthSessionGeneration(user,params,request,iamResponse);
			   }
			   else {
				   // Records the failure as a web relogin failure for the user's zaid and zuid;
				   // the null return below is reached only if this call returns instead of
				   // throwing.
				   SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, status, SigninUtil.getI18NKeyForPolicyErrors(status, user), false, Util.isClientPortalUser(user),AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, params,AccountsConstants.IdentityProvider.ZOHO);
				   return null;
			   }	
			}
			catch (ICRESTException e) {
				throw e;
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while constructing response ",e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
	}

	/**
	 * Builds {"redirect_uri": ...} from the service URL, the service name and the "actionid"
	 * request parameter, and sets the REAUTH_SUCCESS code and message on the REST representation
	 * when the response has a URI.
	 */
	public static JSONObject handleReAuthSessionGeneration(User user, SignInParams params,HttpServletRequest request,IAMResponse iamResponse) throws IAMException {
		
		String redirectURL = handleReAuthSession( request,user, params.getServiceUrl(), params.getServiceName(), request.getParameter("actionid"));
		JSONObject json = new JSONObject();
		StatusCode status =  StatusCode.REAUTH_SUCCESS;
		json.put("redirect_uri",redirectURL);
		if (iamResponse.getRestUri() != null) {
			iamResponse.getRestUri().getRESTRepresentation().addCustomProperty("code",status.getCode()).setMessage(status.getMessage());
		}
		return json;
	}
	/**
	 * Acts only when "session_hijack" parses as true. It stores the request's User-Agent as the
	 * USER_AGENT attribute for the current IAM ticket and clears the user's cache. A
	 * ResourceException is only logged, so reauth still completes if this update fails.
	 */
	private static void updateUserAgentDetailsForSessionHijack (HttpServletRequest request,User user) {
		if(Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack"))) {
			String currentUserAgent = request.getHeader("User-Agent");
			String adtToken = IAMUtil.getCurrentIAMTicketValue();
			
			try{
				Authenticator.addOrUpdateAuthenticationParams(user.getZaid(),user.getZuid(), adtToken, IAMSuspiciousValidation.SuspiciousAttributes.USER_AGENT.getName(), currentUserAgent);
				com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
				LOGGER.log(Level.INFO, "@@@ UserAgent Mismatch and new useragent is now validated for user: {0}", new Object[] {user.getZuid()});
			}catch(ResourceException e) {
				LOGGER.log(Level.WARNING, "@@@Exception while fetching usertokenpairdetails in UserAgent validation",e);
			}
		}
	}
	/**
	 * The reauth time is saved and the User-Agent refreshed before any redirect is computed, so
	 * both happen whatever URL results.
	 */
	public static String handleReAuthSession(HttpServletRequest request, User user, String redirectURL, String serviceName, String actionId) throws IAMException {

		updateUserLastReauthTime(actionId, serviceName);
		updateUserAgentDetailsForSessionHijack(request,user);
		redirectURL = Util.getAppURL(serviceName, redirectURL);
		
		// A validated SSO-kit redirect takes priority; only when there is none is the app URL
		// checked against trusted domains for this user.
		String appUrl = getCurrentSSOKitReauthRedirectUrl();
		if (!IAMUtil.isValid(appUrl)) {
			redirectURL = com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(user.getZuid()), request, serviceName, redirectURL);
			
		} else {
			redirectURL = appUrl + (appUrl.contains("?") ? "&" : "?") + "status=success&usecase=" + AccountsInternalConst.SSOKitAction.REAUTH.getAction();
		}
		return redirectURL;
	}
	
	/**
	 * Read-modify-write of the cached reauth JSON: "lrt" is always set to now, and a second entry
	 * keyed by the hash of actionId and serviceName is added only when both are valid and the
	 * service exists. Keys already in the cached value are kept, so per-action times accumulate.
	 */
	private static void updateUserLastReauthTime(String actionId, String serviceName) throws IAMException {
		
		MemCacheKey reauthDataKey = ReauthUtil.getCurrentUserReauthDataKey();
		String reauthData = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthDataKey);
		
		JSONObject reauthJson = reauthData == null ? (new JSONObject()) : com.adventnet.iam.internal.Util.convertToJson(reauthData);
		reauthJson.put("lrt", System.currentTimeMillis());
		if (IAMUtil.isValid(serviceName) && com.adventnet.iam.internal.Util.isValid(actionId) && com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName) != null) {
			reauthJson.put(IAMUtil.getReauthActionIdHash(actionId , serviceName), System.currentTimeMillis());
		}
		com.adventnet.iam.internal.Util.cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, reauthDataKey, reauthJson.toString());
	}
	
	/**
	 * With "session_hijack" on, the key is built as "<zuid>_<session unique id of the API
	 * ticket>", so each session keeps its own reauth data; otherwise the default per-user key is
	 * used.
	 */
	public static MemCacheKey getCurrentUserReauthDataKey() {
		if (Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack"))) {
			String apiTicket = getCurrentAPITicketForReauth();
			User user = IAMUtil.getCurrentUser();
			return MemCacheConstants.getCurrentUserReauthDataKey( user.getZuid() + "_" + Ticket.getSessionUniqueID(apiTicket));
		}
		return MemCacheConstants.getCurrentUserReauthDataKey();
	}
	
	/**
	 * Under "session_hijack" with a current user, the ticket is read first from the
	 * "REAUTH_API_TICKET" request attribute. If it is absent, the method fetches the API-type
	 * token pair auth token created in the API ticket domain for the current IAM ticket and stores
	 * it in that attribute, so a successful lookup runs at most once per request. If nothing is
	 * found, the attribute's value is returned as is. In all other cases the current ticket is
	 * returned.
	 */
	public static String getCurrentAPITicketForReauth() {
		if (Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack"))) {
			User user = IAMUtil.getCurrentUser();
			if (user != null) {
				String apiTicket = (String) IAMUtil.getCurrentRequest().getAttribute("REAUTH_API_TICKET");
				if (!IAMUtil.isValid(apiTicket)) {
					try {
						
						Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(
								Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
						TokenPairAuthToken authToken = (TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), IAMUtil.getCurrentIAMTicketValue()).getQueryString().setCriteria(c).build());
						if (authToken != null) {
							apiTicket = authToken.getAuthToken();
							IAMUtil.getCurrentRequest().setAttribute("REAUTH_API_TICKET", apiTicket);
						} 
					} catch (IAMException e) {
						LOGGER.log(Level.WARNING, "Exception while fetching Current Session Key",e);
					}
				}
				return apiTicket;
			}
		}
		return IAMUtil.getCurrentTicket();
	}
	/**
	 * Returns a URL only when all of these hold: the current OAuth token's client type is an
	 * internal mobile client, the SSO-kit temp data has a "reauth" object with an "IAM_CID" client
	 * id, and its "redirect_uri" starts with one of that client's registered redirect URLs.
	 * Anything else, including an exception, gives null.
	 */
	private static String getCurrentSSOKitReauthRedirectUrl() {

		if (AccountsUtil.getCurrentOAuthToken() != null) {
			
			JSONObject token_details = com.adventnet.iam.internal.Util.convertToJson(com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
			JSONObject details = null;
			
			if (token_details != null && (details = token_details.optJSONObject("reauth")) != null) {
				
				String oauthClientID = details.optString("IAM_CID", null);
				if (IAMUtil.isValid(oauthClientID) && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(AccountsUtil.getCurrentOAuthToken().getClientType()).isInternalMobileClient()) {
					try {
						OAuthClient mobileClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClientID), oauthClientID, false);
						if (mobileClient != null && mobileClient.getOAuthRedirectURLList() != null) {
							String redirectUrl = details != null ? details.optString("redirect_uri", null) : null;
							if (redirectUrl != null) {
								// Accept the redirect only if it starts with one of the client's registered redirect URLs
								for (OAuthRedirectURL orurl : mobileClient.getOAuthRedirectURLList()) {
									if (redirectUrl.startsWith(orurl.getRedirectUrl())) {
										return redirectUrl;
									}
								}
							}
						}
					}
				  catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception occurred while validate mCID and Get App redirect url :: " , e);
				  }
				}
			}	
		}
		return null;
	}

	/**
	 * Applies only when "enable.reauth.mode.validation" is true. The mode's name must equal one
	 * entry of "allowed_modes" from initReauthModes. A null mode or user, or a missing modes
	 * object or array, counts as invalid and throws INVALID_MODE, and a ResourceException becomes
	 * ERROR_IN_PROCESS.
	 */
	public static void validateUserReAuthMode(AuthModes mode, User user) throws ICRESTException {

		if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.reauth.mode.validation", false)) {
			try {
				boolean isModeValid = false;
				if (mode != null && user != null) {
					SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest(), null, UserOperation.REAUTH);
					JSONObject reauthModes = modes.initReauthModes(null);
					if (reauthModes != null) {
						JSONArray arr = reauthModes.optJSONArray("allowed_modes");
						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								if (mode.name().equals(arr.get(i))) {
									isModeValid = true;
									break;
								}
							}
						}
					}
				}
				if (!isModeValid) {
					throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION)
							.setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while validating reauth modes :: ", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));

			} catch (ICRESTException e) {
				throw e;
			}
		}
	}
	
	/**
	 * Scoped per session in the same way as getCurrentUserReauthDataKey, but for the reauth temp
	 * data key.
	 */
	public static MemCacheKey getReauthTempDataKey() {
		if (Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack"))) {
			String apiTicket = getCurrentAPITicketForReauth();
			User user = IAMUtil.getCurrentUser();
			return MemCacheConstants.getReauthTempDataKey(user.getZuid() + "_" + Ticket.getSessionUniqueID(apiTicket));
		}
		return MemCacheConstants.getReauthTempDataKey();
	}
}
