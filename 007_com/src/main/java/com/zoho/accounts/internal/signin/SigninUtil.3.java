package com.zoho.accounts.internal.signin;
import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.BruteForceController;
import com.adventnet.iam.internal.BruteForceController.Action;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.Util.AccountsUIURLs;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.alert.AlertUtil;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.AuditSubscriber;
import com.zoho.accounts.internal.audit.AuditSubscriber.AuditEvents;
import com.zoho.accounts.internal.signin.factors.AuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AdvanceBruteForceControllerUsecases;
import com.zoho.accounts.internal.util.AccountsInternalConst.ServiceSpecificConfigurations;
import com.zoho.accounts.internal.util.AccountsInternalConst.TokenPairAuthoTokenType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class SigninUtil {

	private static final Logger LOGGER = Logger.getLogger(SigninUtil.class.getName());

	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, Object... i18nParams) throws ICRESTException {

		SignInParams signinParams = new SignInParams(request);
		// The presence of a client id in the params marks the attempt as a mobile login. Without
		// one it counts as a web login.
		AccountsAuditConstants.SignInFailedRequestType type = IAMUtil.isValid(signinParams.getIAM_CID()) ? AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN : AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN;
		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, throwCaptchaError, isClientPortal, type, signinParams, AccountsConstants.IdentityProvider.ZOHO, i18nParams);
	}
	
	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsConstants.IdentityProvider idp) throws ICRESTException {

		SignInParams signinParams = new SignInParams(request);
		AccountsAuditConstants.SignInFailedRequestType type = IAMUtil.isValid(signinParams.getIAM_CID()) ? AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_LOGIN : AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_LOGIN;
		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, true, isClientPortal, type, signinParams, idp, new Object[0]);
	}

	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, SignInParams signinParams, AccountsConstants.IdentityProvider idp, Object... i18nParams) throws ICRESTException {

		incrementCaptchaAndThrowError(loginID, zaid, zuid, request, icrestError, statusCode, i18nKey, throwCaptchaError, isClientPortal, failedType, signinParams, idp, null, i18nParams);
	}
	
	/**
	 * Always ends by throwing an ICRESTException and never returns normally. Before that it audits
	 * the failure, bumps the brute-force counter and may raise the status to HIP_REQUIRED. When
	 * HIP_REQUIRED applies, the thrown error is INVALID_FIELD_VALUE rather than icrestError, and
	 * i18nKey is not used.
	 */
	public static void incrementCaptchaAndThrowError(String loginID, String zaid, String zuid, HttpServletRequest request, ICRESTErrorCode icrestError, StatusCode statusCode, String i18nKey, boolean throwCaptchaError, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, SignInParams signinParams, AccountsConstants.IdentityProvider idp, AuthFactor factor, Object... i18nParams) throws ICRESTException {

		boolean isUnderHip = false;
		if(signinParams == null) {
			signinParams = new SignInParams(request);
		}
		// A pending device push is not treated as a failure. It skips auditing and brute-force
		// counting, and isUnderHip stays false so no captcha is issued.
		if(statusCode != StatusCode.DEVICE_PUSH_PENDING) {
			
			String invalidInput = null;
			SignInPrimaryModes inputType = null;
			if(factor != null) {
				invalidInput = factor.getResourceIdentifier();
				inputType = factor.getPrimarySigninMode();
			}
			doSigninFailedAudit(loginID, zaid, zuid, request, statusCode, isClientPortal, failedType, idp, signinParams, invalidInput, inputType);
			String uri = request.getRequestURI();
			// Per-user failure audits cover only v2 sign-in URIs with a known zuid. The event
			// stays null for a v2 URI that has none of lookup, primary or secondary.
			if(IAMUtil.isValid(zuid) && statusCode != StatusCode.HIP_REQUIRED && uri.contains("/signin/v2/")) {
				
				AuditSubscriber.AuditEvents event = null;
				if(uri.contains("/lookup/") || uri.contains("/primary/")) {
					event = AuditEvents.SignInFailure;
				}
				else if(uri.contains("/secondary/")) {
					event = AuditEvents.TFAFailure;
				}
				AuditSubscriber.pushSignInFailureAudit(statusCode.name(), request, zaid, zuid, event, loginID, invalidInput, inputType);
			}
			// A request already under security HIP is not counted again. The captcha is still
			// demanded through isUnderHip below.
			isUnderHip = DosControllerUtil.isUnderSecurityHIP(request, true);
			if(!isUnderHip) {
				JSONObject actionJson = null;
				// Relogin failures are counted against the current session key. New sign-ins are
				// counted against loginID, remote address and zuid together, so each use case
				// throttles on different keys.
				if(failedType.isRelogin()) {
					
					String[] bruteForceParams = {MemCacheConstants.getCurrentSessionKey(IAMUtil.getCurrentTokenType())};
					actionJson = BruteForceController.increment(AdvanceBruteForceControllerUsecases.reauth.name(),bruteForceParams);
				}
				else
				{
					String[] bruteForceParams = {loginID,request.getRemoteAddr(),zuid};
					actionJson = BruteForceController.increment(AdvanceBruteForceControllerUsecases.newsignin.name(), bruteForceParams);
				}
				// With throwCaptchaError false, the counter still grows but the status is never
				// raised to HIP_REQUIRED.
				if(actionJson != null && throwCaptchaError) {
					BruteForceController.Action action = (Action) actionJson.opt("action");
					if(action == BruteForceController.Action.captcha) {
						isUnderHip = true;
						statusCode = StatusCode.HIP_REQUIRED;
					}
				}
			}
		}

	// Notification errors are only logged, so they can never replace the sign-in error thrown
	// below.
	try {
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			if (user == null) {
				user = Util.USERAPI.getUserFromZUID(zuid);
			}
			com.adventnet.iam.OrgPolicy orgPolicy = null;
			String code = statusCode.getCode();
			// Mail is sent only when the code appears in both the global list and the org policy
			// list. The policy list is split on commas with no trimming, so an entry like "a, b"
			// never matches "b".
			if (user != null && user.isOrgUser() && AccountsConfiguration.SIGNIN_FAILURE_NOTIFIABLE_ERROR_CODES.checkCommaSpearatedList(code, false)) {
				
				orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
				if (orgPolicy != null) {
					
					String signinFailureErrors = orgPolicy .getSigninFailureNotifiableErrorCodes();
					if (IAMUtil.isValid(signinFailureErrors)) {

						List<String> errorCodes = null;
						errorCodes = Arrays.asList(signinFailureErrors.split(","));
						if (errorCodes.contains(code)) {
							
							AlertUtil.notifySigninFailure(user, request, code);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while sending unusual sign in attempt mail", e);
		}
		
		ICRESTException e = new ICRESTException(icrestError).setCustomErrorCode(statusCode.getCode()).setCustomErrorMessage(statusCode.getMessage());
		if(isUnderHip) {
			
			String digest = null;
			try {
				
				// The digest stays null if generation fails, and the null is still sent to the
				// client.
				digest = Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.signin.getLevel());
			}
			catch(IAMException ex) {
				LOGGER.log(Level.SEVERE, "Exception while getting the Captcha Text", ex);
			}
			// Under HIP, INVALID_HIP attaches a fresh digest and keeps going. HIP_REQUIRED throws
			// its own error with the captcha message. Any other code gets no digest.
			if(statusCode == StatusCode.INVALID_HIP) {
				e.addCustomData("cdigest", digest);
			}
			else if(statusCode == StatusCode.HIP_REQUIRED) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.HIP_REQUIRED.getCode()).setCustomErrorMessage(StatusCode.HIP_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED")).addCustomData("cdigest", digest);
			}
		}
		if(IAMUtil.isValid(i18nKey)) {
			e.addCustomData("localized_message", I18NUtil.getMessage(i18nKey, i18nParams));
		}
		if (statusCode == StatusCode.USER_NOT_ALLOWED_IP) {

			e.addCustomData("currentIp", IAMUtil.getRemoteUserIPAddress(request));
		}
		
		throw e;
	}

	public static void doSigninFailedAudit(String loginID, String zaid, String zuid, HttpServletRequest request, StatusCode statusCode, boolean isClientPortal, AccountsAuditConstants.SignInFailedRequestType failedType, AccountsConstants.IdentityProvider idp, SignInParams signinParams, String invalidInput, SignInPrimaryModes inputType) {

		String clientId = null;
		if (signinParams != null) {
			clientId = signinParams.getIAM_CID();
			// An explicit loginID takes priority. Otherwise the identifier from the sign-in params
			// is used.
			loginID = IAMUtil.isValid(loginID) ? loginID : signinParams.getSigninIdentifier();
		}
		OAuthToken oAuthToken;
		// A web relogin made with an OAuth token is recorded as a mobile relogin, and its client
		// id comes from the token.
		if (failedType == AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN && IAMUtil.isValid(oAuthToken = AccountsUtil.getCurrentOAuthToken())) {

			clientId = oAuthToken.getClientZID();
			failedType = AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_MOBILE_RELOGIN;
		}
		else if(IAMUtil.isValid(clientId))
		{
			try
			{
				// If the lookup fails, the raw client id is audited in place of the zid.
				clientId = Util.oauthAPI.getClientZid(clientId);
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.WARNING, "Exception occured while fetching clientzid from client id", e);
			}
		}
		try {
			
			// Audit failures are logged and swallowed so that the caller's error flow goes on.
			AuditProxy.getAuditAPI().doWebSignInFailedAudit(loginID, zuid, zaid, request.getRemoteAddr(), request.getParameter("servicename"), request.getHeader("Referer"), request.getHeader("User-Agent"), System.currentTimeMillis(), statusCode.getAuditCode(), IAMUtil.getCookie(request, "stk"), failedType.getValue(), clientId, isClientPortal, idp, invalidInput, inputType);
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in Auditing", e);
		}
	}

	/**
	 * Each stage runs only while code is still null, so the first stage to set a code and redirect
	 * decides the result. The returned JSON holds redirect_uri and code.
	 */
	public static JSONObject handleTokenPairSessionGeneration(User user, SignInParams params, HttpServletRequest request, IAMResponse iamResponse, boolean isNewSession) throws ResourceException {

		if (params == null) {
			params = new SignInParams();
		}
		String servicename = IAMUtil.isValid(params.getServiceName()) ? params.getServiceName() : "AaaServer";
		String serviceurl = com.zoho.accounts.internal.util.Util.getAppURL(servicename, params.getServiceUrl());
		// Rewrites the service URL for the data centre serving this request.
		serviceurl = DCLUtil.transformUrl(serviceurl, servicename, DCLUtil.getPresentLocation(), false);
		String redirecturl = serviceurl;
		StatusCode code = null;
		DataHandler dataHandler = DataHandler.getInstance();
		if (isNewSession) {
			String domain = dataHandler.getCookieDomain(request);
			getAndSetSessionValidityFromAuthPolicy(user, params);

			params.setIsSecureOnly(IAMUtil.isSecure(user != null ? user.getZOID() : -1, request.getRequestURL().toString()));

			String wmsCookieName = IAMUtil.getWMSCookieName(ClientPortalUtil.getCurrentZAID());
			// Clears the WMS cookie for this server name before the new session cookies are set.
			iamResponse.removeCookie(request.getServerName(), wmsCookieName);
			if (dataHandler.isClientPortal() && "true".equals(AccountsConfiguration.getConfiguration("enable.portal.signin.request.domain.validation", "true"))) {
				
				String accountsDomain = IAMUtil.getDomain(IAMProxy.getClientServerURL());
				boolean isAccountsOwnedDomain = accountsDomain != null && accountsDomain.equalsIgnoreCase(request.getServerName());
				// Requests made on the accounts domain itself skip the trusted-domain check. Any
				// other portal host must be trusted for the service.
				if (!isAccountsOwnedDomain) {

					if (!dataHandler.isTrustedDomain(request, user, servicename, request.getServerName())) {

						redirecturl = new StringBuilder(AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(OAuthErrorCode.untrusted_request_domain.name()).toString();
						code = StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
					}
				}
				else {
					// This branch runs only when the domain is accounts-owned, so the value logged
					// is always true.
					LOGGER.log(Level.INFO, "Request server name not checked against trusted domain due to isAccountsOwnedDomain : {0} ", new Object[] { isAccountsOwnedDomain });
				}
			}
			if (code == null) {

				// Session cookies are issued only when the portal domain check above did not block
				// the request.
				TokenPairManager.TokenPairAuthHeader tokenPairAuth = SigninUtil.setCookieAndReturnTokenPair(request, iamResponse, user, domain, params);
				LOGGER.log(Level.INFO, "New SignIn success zuid {0}", user.getZuid());
				IAMCookie loginIdenCookie = new IAMCookie("_z_identity", "true");
				loginIdenCookie.setSecure(params.getIsSecureOnly());
				loginIdenCookie.setCookiePriority(IAMCookie.CookiePriority.MEDIUM);
				loginIdenCookie.setCurrentBrowserTime(params.getBrowserTime());
				// The configured validity is in hours and is converted to seconds, for example 24
				// becomes 86400.
				loginIdenCookie.setMaxAge(AccountsConfiguration.LOGIN_IDENTITY_COOKIE_VALIDITY.toIntValue() * 60 * 60);
				loginIdenCookie.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
				iamResponse.setCookie(loginIdenCookie);
				if (!params.isSignupRequest() && code == null) {

					// A pending announcement takes over the redirect and the code.
					String ret = Announcement.runPostAnnouncement(request, null, user, params, tokenPairAuth.getAdtToken());
					if (Util.isValid(ret)) {
						redirecturl = ret;
						code = StatusCode.POST_ANNOUCEMENT_REDIRECTION;
					}
				}
			}
			// Runs for every new non-signup session, including one whose portal domain was
			// blocked. The throttle is keyed only by remote address.
			if (!params.isSignupRequest()) {
				String[] parameters = { null, null, null, request.getRemoteAddr() };
				BruteForceController.updateThrottle(AccountsInternalConst.AdvanceBruteForceControllerUsecases.newsignin.name(), parameters, false);
			}
		}
		if (code == null && !params.isSignupRequest() && (Boolean) AccountsConfiguration.getConfigurationTyped("service.available.check.required", false)) {

			// Service missing in this DC but present in another DC
			if (Util.SERVICEAPI.getService(servicename) == null) {
				// Reports SERVICE_NOT_EXISTS only when the service exists in some other DC. A
				// service found nowhere falls through to the checks below.
				boolean isExists = DCLUtil.isServiceAvailableAcrossDCs(servicename.toLowerCase());
				if (isExists) {
					code = StatusCode.SERVICE_NOT_EXISTS;
					redirecturl = Util.getShowErrorPageURL(request, servicename, code);
				}
			}
		}
		String serviceDomain = IAMUtil.getDomain(serviceurl);
		if (code == null) {
			code = verifyCustomDomainAndPrintLogs( dataHandler, servicename, serviceDomain );
			if( code != null ) {
				redirecturl = Util.getShowErrorPageURL(request, servicename, code);
			}			
		}

		if (code == null) {
			
			String rawAdt = (String)request.getAttribute("X_USER_RAW_ADT");
			boolean isNewFlow = Boolean.parseBoolean((String) ServiceSpecificConfigurations.ENABLE_OAUTHORIZE_NEW_FLOW.getValue(servicename));
			boolean isTrustedDomain = dataHandler.isTrustedDomain(request, user, servicename, serviceurl);
			boolean isTempAuthorizedDomain = false;
			// Temporary authorization is looked up only for the new flow and only when the domain
			// is not already trusted. It is read from temp_authorize_details, keyed by the service
			// domain.
			if(!isTrustedDomain && isNewFlow) {
				
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails usrTpDetails = (AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails) RestProtoUtil.GET(Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(), rawAdt));
				JSONObject tempAuthorizeDetails = usrTpDetails != null && usrTpDetails.hasDetails() ? new JSONObject(usrTpDetails.getDetails()).optJSONObject("temp_authorize_details"):null;
				isTempAuthorizedDomain = tempAuthorizeDetails != null && tempAuthorizeDetails.optBoolean(serviceDomain);
			}

			if (isTrustedDomain || isTempAuthorizedDomain) {

				if (dataHandler.isServiceTempAuthNeeded(request, serviceurl)) {
					redirecturl = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(servicename, serviceurl, request.getParameter("context"), dataHandler.isClientPortal() ? user.getZaid() : null);
					// A temporary ticket is appended only with a verify token or on the old flow.
					// It also needs either an oauthorize callback or no existing token for that
					// domain.
					if ((IAMUtil.isValid(params.getOAuthorizeVerifyToken()) || !isNewFlow) && (params.getIsOauthorizeCallBack() || !com.zoho.accounts.internal.Authenticator.isBDTExitsInDB(user.getZaid(), user.getZuid(), serviceDomain,rawAdt,servicename))) {

						String tokenPairTmpTicket = Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(),rawAdt, TokenPairAuthoTokenType.TEMPORARY, serviceurl, true,params.getOAuthorizeVerifyToken());
						redirecturl = IAMUtil.appendParam(redirecturl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
					}
					code = StatusCode.SIGNIN_SUCCESS_OAUTHORIZE;
				}
				else {
					code = StatusCode.SIGIN_SUCCESS;
				}
			}
			else if (Util.isSessionTrustedDomain(user.getZaid(),user.getZuid(),rawAdt,serviceDomain)) {

				// A session-trusted domain is always sent through oauthorize. A ticket is added
				// only on the callback.
				redirecturl = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(servicename, serviceurl, request.getParameter("context"), dataHandler.isClientPortal() ? user.getZaid() : null);
				if ((IAMUtil.isValid(params.getOAuthorizeVerifyToken()) || !isNewFlow) && params.getIsOauthorizeCallBack()) {

					String tokenPairTmpTicket = Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(),rawAdt, TokenPairAuthoTokenType.TEMPORARY, serviceurl, true,params.getOAuthorizeVerifyToken());
					redirecturl = IAMUtil.appendParam(redirecturl, AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket"), tokenPairTmpTicket);
				}
				code = StatusCode.SIGNIN_SUCCESS_OAUTHORIZE;
			}
			else if (dataHandler.isClientPortal()) {
				// Client portals have no fallback authorize flow, so an untrusted domain is
				// blocked outright.
				redirecturl = new StringBuilder(AccountsUIURLs.CLIENTPORTAL_ERROR.getURI()).append("?error=").append(OAuthErrorCode.invalid_redirect_uri.name()).toString();
				code = StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
			} 
			else {
				
				// Services with org trust enabled block user-trusted domains unless the service
				// config sets this to false.
				if(isServiceOrgTrustedEnabled(servicename) && Boolean.parseBoolean(AppConfiguration.getConfiguration(servicename, "block.usertrusted.for.sod", "true"))) {
					
					code = StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
					redirecturl = Util.getShowErrorPageURL(request, servicename, code);
				}
				else {
					redirecturl = Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(user.getZUID()), request, servicename, serviceurl, params.getOAuthorizeVerifyToken());
					code = StatusCode.SIGNIN_SUCCESS_AUTHORIZE;
				}
			}
		}

		// code is never null here, since every branch of the block above assigns one.
		JSONObject json = new JSONObject();
		json.put("redirect_uri", redirecturl);
		json.put("code", code);
		if(iamResponse != null && iamResponse.getRestUri() != null) {
			
			// The REST response reports SIGNUP_SUCCESS for signups, while the returned JSON keeps
			// the original code.
			code = params.isSignupRequest() ? StatusCode.SIGNUP_SUCCESS : code;
			iamResponse.getRestUri().getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
		}
		return json;
	}

}
