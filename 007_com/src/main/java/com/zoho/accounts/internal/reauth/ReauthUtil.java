/*
 * Completes a reauthentication once an auth factor has been checked. verifyAndHandleReauthSession
 * asks the factor for a status. Push rejections become an UNAUTHORIZED error, any other non-null
 * status becomes a sign-in failure, and a null status goes through handleReAuthSessionGeneration
 * to handleReAuthSession. That method stamps the reauth time into a per-user cache entry and
 * refreshes the stored User-Agent when the thread-local session_hijack flag is set. It may also
 * audit, then picks a redirect: a validated SSO kit mobile URL, or else the service's app URL
 * after location transform and trusted-domain check. With session_hijack set, cache keys are
 * scoped to the user plus the session ID of an API ticket that is looked up once and kept as a
 * request attribute.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMSuspiciousValidation.SuspiciousAttributes;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants.SignInFailedRequestType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AuthModes;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * This class contains context specific utility methods
 **/

public class ReauthUtil
{
	private static final Logger LOGGER = Logger.getLogger(ReauthUtil.class.getName());

	/**
	 * Constructs REAuth response
	 *
	 * @param user
	 * @param factor
	 * @param authtype
	 * @param request
	 * @param icrestURI
	 * @return
	 * @throws ICRESTException
	 */
	public static JSONObject verifyAndHandleReauthSession(User user, AuthFactor factor, AuthType authtype, HttpServletRequest request, ICRESTUri icrestURI)
																																	throws ICRESTException
	{
		try
		{
			// Request parameters are captured before verification so the failure path below can
			// pass them on along with the factor.
			SignInParams params = new SignInParams(request);

			// A null status is the success signal here; any non-null status is handled as a
			// failure below.
			StatusCode statuscode = factor.verifyReAuthentication();
			// Push rejection and wrong click get their own UNAUTHORIZED error carrying the status
			// code and message, instead of going through the SigninUtil failure call below.
			if(statuscode == StatusCode.DEVICE_PUSH_REJECTED || statuscode == StatusCode.DEVICE_PUSH_WRONG_CLICK)
			{
				throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
						.setCustomErrorCode(statuscode.getCode())
						.setCustomErrorMessage(statuscode.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			IAMResponse iamResponse = new IAMResponse(icrestURI);
			if (statuscode == null)
			{
				return handleReAuthSessionGeneration(user, params, request, iamResponse, factor, authtype);
			}

			// For any other status the failure is handed to SigninUtil with the status, an i18n
			// key for the policy error, the client-portal flag and the factor, marked as a web
			// relogin failure; the return null below is reached only if this call does not throw.
			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.GENERAL_ERROR, statuscode, SigninUtil.getI18NKeyForPolicyErrors(statuscode, user), false, Util.isClientPortalUser(user), SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, params, IdentityProvider.ZOHO, factor);

			return null;
		}
		catch (ICRESTException ex)
		{
			// ICRESTExceptions, including the one built above, are rethrown unchanged so the
			// generic catch below does not replace them.
			throw ex;
		}
		catch (Exception ex)
		{
			// Any other exception becomes GENERAL_ERROR with the ERROR_IN_PROCESS code; the cause
			// is only logged here because it is not attached to the new exception.
			LOGGER.log(Level.WARNING, "Exception while constructing response ", ex);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
						.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Runs the success path and returns JSON holding only redirect_uri; the REAUTH_SUCCESS code
	 * and message are set on the REST representation only when the response has a REST URI.
	 */
	public static JSONObject handleReAuthSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse, AuthFactor factor, AuthType authtype) throws IAMException
	{
		// The action id is read straight from the request parameter; on this path the identity
		// provider is null and the silent-reauth flag is false.
		String serviceUrl = handleReAuthSession(request, user, params.getServiceUrl(), params.getServiceName(), request.getParameter("actionid"), factor, authtype, null, false);
		JSONObject json = new JSONObject();
		StatusCode code = StatusCode.REAUTH_SUCCESS;
		json.put("redirect_uri", serviceUrl);

		if (iamResponse.getRestUri() != null)
		{
			iamResponse.getRestUri().getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
		}
		return json;
	}

	/***
	 * Handle ReAuthentication session
	 * @param request
	 * @param user
	 * @param serviceurl
	 * @param servicename
	 * @throws IAMException
	 */
	public static String handleReAuthSession(HttpServletRequest request, User user, String serviceurl, String servicename, String actionid, AuthFactor factor, AuthType authtype ,IdentityProvider idp, boolean isSilentReauth) throws IAMException
	{
		// The cache timestamp, User-Agent update and audit all run before the redirect is chosen,
		// so they happen whichever redirect is returned.
		updateUserLastReauthTime(actionid, servicename);
		updateUserAgentDetailsForSessionHijack(request, user);
		doReauthSuccessAudit(user, servicename, request, factor, idp, authtype, isSilentReauth);

		String ssokitURL = getCurrentSSOKitReauthRedirectUrl();

		if(IAMUtil.isValid(ssokitURL))
		{
			return ssokitURL + (ssokitURL.contains("?") ? "&" : "?") + "status=success&usecase=" + AccountsInternalConst.SSOKitAction.REAUTH.getAction();
		}
		// Without an SSO kit URL, the service URL is resolved for the service name, rewritten for
		// the present location, and then passed through the trusted-domain check for this user.
		serviceurl = Util.getAppURL(servicename, serviceurl);
		serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
		return com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(IAMUtil.getLong(user.getZuid()), request, servicename, serviceurl);
	}

	/**
	 * When isPostaction is true the window is closed and the computed URL is not used; the factor
	 * is always null on this path.
	 */
	public static void handleReAuthAndRedirectToSession(HttpServletRequest request, HttpServletResponse response, User user, String serviceurl, String servicename, String actionid, boolean isPostaction, IdentityProvider idp, AuthType authtype, boolean isSilentReauth) throws Exception
	{
		serviceurl = handleReAuthSession(request, user, serviceurl, servicename, actionid, null, authtype, idp, isSilentReauth);
		if(isPostaction)
		{
			Util.closeWindow(response);
			return;
		}

		response.sendRedirect(serviceurl);

	}

	/**
	 * Update user reauth time for userReauthData MemCache Key
	 * @param actionid
	 * @param servicename
	 * @throws IAMException
	 */
	public static void updateUserLastReauthTime(String actionid, String servicename) throws IAMException
	{
		// The key follows session_hijack mode, so the same per-session or per-user record is read
		// here and written back at the end.
		MemCacheKey key = getCurrentUserReauthDataKey();
		String cachevalue = (String) com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, key);
		// A missing entry starts a fresh object; existing keys are kept and only the ones written
		// below are overwritten.
		JSONObject json = cachevalue == null ? new JSONObject() : com.adventnet.iam.internal.Util.convertToJson(cachevalue);
		// lrt holds the last reauth time in epoch milliseconds.
		json.put("lrt", System.currentTimeMillis());

		// An action-specific timestamp is added only when the service name and action id are valid
		// and the service exists; its key comes from IAMUtil.getReauthActionIdHash of the pair.
		if(IAMUtil.isValid(servicename) && com.adventnet.iam.internal.Util.isValid(actionid) && com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename) != null)
		{
			json.put(IAMUtil.getReauthActionIdHash(actionid, servicename), System.currentTimeMillis());
		}
		// The whole JSON is written back as a string, replacing the previous value.
		com.adventnet.iam.internal.Util.cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, key, json.toString());
	}

	/**
	 * Only in session_hijack mode: stores the request's User-Agent as the value for the current
	 * IAM ticket and then clears the cached user. A ResourceException is logged and not rethrown,
	 * so the reauth continues.
	 */
	private static void updateUserAgentDetailsForSessionHijack(HttpServletRequest request, User user)
	{
		if(Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack")))
		{
			String currentUserAgent = request.getHeader("User-Agent");
			String adtToken = IAMUtil.getCurrentIAMTicketValue();
			try
			{
				Authenticator.addOrUpdateAuthenticationParams(user.getZaid(), user.getZuid(), adtToken, SuspiciousAttributes.USER_AGENT.getName(), currentUserAgent);
				
				com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
				LOGGER.log(Level.INFO,"@@@ UserAgent Mismatch and new useragent is now validated for user: {0}", new Object[] { user.getZuid() });
			}
			catch (ResourceException e)
			{
				LOGGER.log(Level.WARNING,"@@@Exception while fetching usertokenpairdetails in UserAgent validation",e);
			}
		}
	}

	/**
	 * With session_hijack set, the key suffix is the user's ZUID, an underscore and the session
	 * unique ID of the reauth API ticket; for example ZUID 42 and session ID s1 give 42_s1.
	 * Otherwise the default current-user key is used.
	 */
	public static MemCacheKey getCurrentUserReauthDataKey()
	{
		if (Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack")))
		{
			String apiTicket = getCurrentAPITicketForReauth();
			User user = IAMUtil.getCurrentUser();

			return MemCacheConstants.getCurrentUserReauthDataKey(user.getZuid() + "_" + Ticket.getSessionUniqueID(apiTicket));
		}

		return MemCacheConstants.getCurrentUserReauthDataKey();
	}


	/**
	 * This method gives current tokenpairAPI ticket for current user.
	 * @return
	 */
	public static String getCurrentAPITicketForReauth()
	{
		// Without session_hijack, or with no current user, the current ticket returned at the end
		// is used instead.
		if(Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack")))
		{
			User user = IAMUtil.getCurrentUser();
			if(user != null)
			{
				// A ticket already stored on the request is reused, so after one successful lookup
				// the remote fetch below is skipped for the rest of the request.
				String apiTicket = (String) IAMUtil.getCurrentRequest().getAttribute("REAUTH_API_TICKET");
				if (IAMUtil.isValid(apiTicket))
				{

					return apiTicket;
				}

				try
				{
					// Selects the API-type token pair auth token created in the API ticket domain
					// for the current IAM ticket.
					Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
					TokenPairAuthToken authToken = RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), IAMUtil.getCurrentIAMTicketValue()).getQueryString().setCriteria(c).build());

					if(authToken != null)
					{
						apiTicket = authToken.getAuthToken();
						// Stored on the request only when a token was found.
						IAMUtil.getCurrentRequest().setAttribute("REAUTH_API_TICKET", apiTicket);
					}
				}
				catch (IAMException e)
				{
					LOGGER.log(Level.WARNING,"Exception while fetching Current Session Key", e);
				}

				// If the fetch fails or finds nothing, the value read from the attribute is
				// returned as it is; the method does not fall back to the current ticket here.
				return apiTicket;
			}
		}

		return IAMUtil.getCurrentTicket();
	}

	/**
	 * Yields a URL only when the request has an OAuth token from an internal mobile client and the
	 * SSO kit temp cache holds a reauth object with IAM_CID and a redirect_uri. The redirect_uri
	 * must also start with one of that client's registered redirect URLs. Every other case,
	 * including a lookup exception, which is logged, gives null.
	 */
	public static String getCurrentSSOKitReauthRedirectUrl()
 	{
 	  if(AccountsUtil.getCurrentOAuthToken() != null)
 		{
 	    JSONObject token_details = com.adventnet.iam.internal.Util.convertToJson(com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
 	    JSONObject details = null;
 	    if(token_details != null && (details = token_details.optJSONObject("reauth")) != null)
 	    {
  	    String oauthClientID = details.optString("IAM_CID", null);
  	    if(IAMUtil.isValid(oauthClientID) && OAuthClientType.getClienType(AccountsUtil.getCurrentOAuthToken().getClientType()).isInternalMobileClient())
  	    {
  	      try
  	      {
  	        OAuthClient mobileClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(oauthClientID), oauthClientID, false);
  	        if(mobileClient != null && mobileClient.getOAuthRedirectURLList() != null )
  	        {
  	          String redirectUrl = details != null ? details.optString("redirect_uri", null) : null;
  	          if(redirectUrl != null)
  	          {
  	            for (OAuthRedirectURL orurl : mobileClient.getOAuthRedirectURLList())
  	            {
  	              if(redirectUrl.startsWith(orurl.getRedirectUrl()))
  	              {
  	                return redirectUrl;
  	              }
  	            }
  	          }
  	        }
  	      }
  	        catch (Exception e)
  	      {
  	        LOGGER.log(Level.WARNING,"Exception occurred while validate mCID and Get App redirect url :: ", e);
  	      }
  	    }
 	    }
 		}
 		return null;
 	}

	/**
	 * Does nothing unless enable.reauth.mode.validation is true. When it is on, the method returns
	 * normally only if the mode's name is in allowed_modes of the user's reauth modes. A null mode
	 * or user, missing modes or no match all fall through to UNSUPPORTED_OPERATION with
	 * INVALID_MODE.
	 */
	public static void validateUserReAuthMode(AuthModes mode, User user) throws ICRESTException
	{
		if((boolean)AccountsConfiguration.getConfigurationTyped("enable.reauth.mode.validation", false))
		{
			try
			{
				if(mode != null && user != null)
				{
					SignInModes modes = new SignInModes(user, IAMUtil.getCurrentRequest(), null, UserOperation.REAUTH);
					JSONObject reauthModes = modes.initReauthModes(null);
					if(reauthModes != null)
					{
						JSONArray arr = reauthModes.optJSONArray("allowed_modes");
						if(arr != null)
						{
							for(int i = 0 ; i < arr.length() ; i++)
							{
								// Plain string equality of the enum name with each element; a
								// non-string element never matches.
								if(mode.name().equals(arr.get(i)))
								{
									return;
								}
							}
						}
					}
				}
			}
			catch (ResourceException e)
			{
				// A ResourceException while loading modes is reported as GENERAL_ERROR rather than
				// INVALID_MODE.
				LOGGER.log(Level.SEVERE, "Exception occurred while validating reauth modes :: ", e);
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
					.setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			catch(ICRESTException e)
			{
				throw e;
			}

			throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION)
				.setCustomErrorCode(StatusCode.INVALID_MODE.getCode())
				.setCustomErrorMessage(StatusCode.INVALID_MODE.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Uses the same scoping as getCurrentUserReauthDataKey for the reauth temp data entry: per
	 * user and API-ticket session when session_hijack is set, and the default key otherwise.
	 */
	public static MemCacheKey getReauthTempDataKey()
	{
		if (Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack")))
		{
			String apiTicket = getCurrentAPITicketForReauth();
			User user = IAMUtil.getCurrentUser();

			return MemCacheConstants.getReauthTempDataKey(user.getZuid() + "_" + Ticket.getSessionUniqueID(apiTicket));
		}

		return MemCacheConstants.getReauthTempDataKey();
	}

	/**
	 * Audits only when enable.reauth.success.audit is true; any exception inside is logged and
	 * swallowed, so a failed audit does not stop the reauth.
	 */
	private static void doReauthSuccessAudit(User user, String servicename, HttpServletRequest request, AuthFactor factor, IdentityProvider idp, AuthType authtype,boolean isSilentReauth)
	{
		if((boolean) AccountsConfiguration.getConfigurationTyped("enable.reauth.success.audit", false))
		{
			try
			{
				String clientZid = null;
				String tokenDigest = null;
				OAuthToken oAuthToken;
				// The digest starts as the OAuth refresh token, but a valid IAM ticket replaces it
				// below; the chosen value is masked before it is sent.
				if(IAMUtil.isValid(oAuthToken = AccountsUtil.getCurrentOAuthToken()))
				{
					clientZid = oAuthToken.getClientZID();
					tokenDigest = ((OAuthSuperToken) oAuthToken).getRefreshToken();
				}

				if (IAMUtil.isValid(IAMUtil.getCurrentIAMTicketValue()))
				{
					tokenDigest = IAMUtil.getCurrentIAMTicketValue();
				}

				long requestId = IAMUtil.getLong(LogsRequestThreadlocal.getRequestID());
				tokenDigest = AuditHandler.maskTokenDigest(user.getZuid(), tokenDigest);
				boolean isClientPortal = Util.isClientPortalUser(user);
				boolean isCrossDCSmartSignIn = "true".equalsIgnoreCase((String) request.getAttribute("isCrossDCSmartSignin"));

				Service service = null;
				// An unknown service name falls back to a fixed default service, so the audit
				// always gets a service ID.
				if((service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename)) == null)
				{
					service = com.adventnet.iam.internal.Util.SERVICEAPI.getService("AaaServer");
				}

				AuditProxy.getAuditAPI().doReauthSuccessAudit(user.getZaid(), user.getZuid(), service.getServiceId(), tokenDigest, requestId, request.getParameter("actionid"), request.getRemoteAddr(), request.getHeader("User-Agent"), request.getHeader("Referer"), isClientPortal, clientZid, request.getParameter("serviceurl"), System.currentTimeMillis(),  factor, idp, authtype, isCrossDCSmartSignIn, isSilentReauth);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception in Auditing", e);
			}
		}
	}
}
