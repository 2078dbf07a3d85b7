/*
 * Authenticates each request that arrives wrapped in a SecurityRequestWrapper, following the flags
 * of its AccountsActionRule, before passing it down the filter chain. doFilter resolves a user
 * from an OAuth header, a temporary token cookie or parameter, or a relogin cookie pair. It stores
 * that user and token in the thread locals that later code reads (IAMUtil, LogsThreadLocal,
 * ThreadLocalObjects). It then applies the user-needed, HTTPS, referrer, auth-API and
 * encrypted-path checks, and logs chosen decrypted payload fields through the recursive
 * initLoggableDecryptedDataMap, initJSONObject and initJSONArray helpers. A finally block clears
 * the temp token thread local and, when configured, sets cache headers on public URLs.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.DoSController;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.JSONTemplateRule;
import com.adventnet.iam.security.ParameterRule;
import com.adventnet.iam.security.ResponseHeaderRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.auth.AuthIntegrationManager;
import com.zoho.accounts.internal.auth.AuthRequestHandler;
import com.zoho.accounts.internal.auth.WebIntegration;
import com.zoho.accounts.internal.auth.ZohoMobileAppIntegration;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Transferer;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.Tracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This {@code class} filters incoming requests. Applies action rule and sets the authenticated user
 * to {@link IAMUtil}. 
 * <p>
 * It re initializes threadlocal log variables with current user details.
 *  
 *@see AccountsActionRule
 *
 *@see IAMUtil
 *
 *
 */
public class AccountsFilter implements Filter
{
	/**
	 * Logger shared by every request passing through this filter.
	 */
	private static final Logger LOGGER = Logger.getLogger(AccountsFilter.class.getName());
	/**
	 * Lowercased names of request params that must never be logged. Filled lazily the first time
	 * payload decryption logging runs, and read by isSecretParam during that same pass.
	 */
	private static List<String> globalSecretParams = null;

	/**
	 * No setup is needed; the filter keeps no per-instance state.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest servletReq = (HttpServletRequest) req;
		HttpServletResponse servletResp = (HttpServletResponse) resp;
		// The start time is recorded before any branch, so it also covers runs that return early
		// or throw.
		Tracker.setRequestStartTime();
		try
		{
			// Requests that are not a SecurityRequestWrapper skip every check below and go
			// straight to chain.doFilter.
			if(req instanceof SecurityRequestWrapper)
			{
				SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(servletReq);
				if(request!=null)
				{
					// Returning here ends the request without calling the chain; the finally block
					// still runs.
					if(!AccountsSetup.getInstance().isAccountsReadyToServe()) {
						return;
					}
					// Every check that follows is driven by the flags of this rule.
					AccountsActionRule accRule = (AccountsActionRule) request.getURLActionRule();
					// Token types handled completely inside the switch leave this block and skip the temp token validation below
					tempTokenValidation:
					if(accRule.isTempValidateRequired() || accRule.isTempValidateOptional()) {
						// Maps the rule's auth type string to the enum the switch below branches
						// on.
						AccountsConstants.TokenType tType  = AccountsConstants.TokenType.getTokenType(accRule.getAuthType());
						String temporaryTokenCookie = null;
	
						// The oauth, fs, tmpticket and pa cases break out of the labelled block,
						// so they skip the shared validation that begins at the cookie fallback.
						// The mobileLogin, actrefToken and default cases only break the switch and
						// fall into that shared validation.
						switch(tType) {
						case oauth :
							// When a user is already set on this thread, the Authorization header
							// is not read at all.
							if(IAMUtil.getCurrentUser() != null) {
								// User is already authenticated
							}
							else {
								if(!accRule.isAPI()) {
									LOGGER.log(Level.WARNING, "@@@@action rule is not cast as API@@@@");
									throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
								}
								AuthHeader oAuthHeader = AuthenticationProviderImpl.getAuthrizationHeader(servletReq);
								if(oAuthHeader == null) {
									LOGGER.log(Level.WARNING, "@@@@OAuthHeader not received@@@@");
									throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
								}
								// Only the oauthtoken scheme resolves a user here. Any other
								// scheme leaves the user unset, so the isUserNeeded check further
								// down can still reject the request.
								if(oAuthHeader.getScheme() == AuthHeader.Scheme.oauthtoken) {
									String accessToken = oAuthHeader.getAuthtoken();
									try {
										OAuthSuperToken oauthToken = InvokerUtil.getOAuthBasedTokenFromInternalABTManager(accessToken,"AaaServer", servletReq, oAuthHeader.getScheme());
										if(oauthToken == null) {
											throw new IAMSecurityException(IAMException.IAMErrorCode.OA102.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
										}
										// Device details are attached only when the token has a
										// user and checkForDeviceAccess passes for that user's
										// ZOID and zuid. Their device user list is cleared first.
										String mdmToken = servletReq.getHeader("X-MDM-Token");
										ManagedDeviceDetails mdmDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken);
										if(mdmDetails != null && oauthToken.getUser() != null && mdmDetails.checkForDeviceAccess(oauthToken.getUser().getZOID(), oauthToken.getUser().getZuid())) {
											mdmDetails.setDeviceUsers(null);
											oauthToken.setDeviceDetails(mdmDetails);
										}
										// A token without a user still logs the token's user ZID
										// and org type, so log lines carry some identity.
										if(oauthToken.getUser()!=null) {
											IAMUtil.setCurrentUser(oauthToken.getUser());
											LogsThreadLocal.setUserInfo(oAuthHeader.getAuthtoken(), oauthToken.getUser().getZuid(), oauthToken.getUser().getZoid());
										}else {
											LogsThreadLocal.setZUID(oauthToken.getUserZID());
											LogsThreadLocal.setCurrentOrgId(String.valueOf(oauthToken.getOrgType()));
										}
										LogsThreadLocal.setOAuthClientZID(oauthToken.getClientZID());
										IAMUtil.setCurrentTicket(accessToken);
										IAMUtil.setCurrentTokenType(IAMUtil.TokenType.OAUTHTOKEN);
										AccountsUtil.setCurrentOAuthToken(oauthToken);
									}
									catch(IAMException e) {
										LOGGER.log(Level.WARNING, "@@@@Exception while getting oauthtoken ",e);
										throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
									}
								}
							}
							break tempTokenValidation;
						case fs:
							// The fs case validates the _iamtt cookie through the helper. It
							// stores the returned JSON as temp_authtoken and the raw cookie value
							// as audit_token_digest.
							temporaryTokenCookie = IAMUtil.getCookie(servletReq, "_iamtt");
							ThreadLocalObjects.addToThreadLocal("temp_authtoken", authorizeAndGetRedisTempToken(servletReq, servletResp, accRule, tType, temporaryTokenCookie));
							ThreadLocalObjects.addToThreadLocal("audit_token_digest", temporaryTokenCookie);
							break tempTokenValidation;
						case tmpticket: 
							temporaryTokenCookie = IAMUtil.getCookie(servletReq, "_iamtt");
							ThreadLocalObjects.addToThreadLocal("temp_authtoken", authorizeAndGetRedisTempToken(servletReq, servletResp, accRule, tType, temporaryTokenCookie));
							break tempTokenValidation;
						// After validation, the nested "details" string is parsed for the zuid
						// and, on a client portal, for the sign-in params. Failures while doing
						// this are logged and swallowed, so the request continues and the details
						// are still stored.
						case pa: 
							temporaryTokenCookie = IAMUtil.getCookie(servletReq, "_iamtt");
							JSONObject details = authorizeAndGetRedisTempToken(servletReq, servletResp, accRule, tType, temporaryTokenCookie);
							try
							{
								if(details != null) {
									JSONObject tempdetails = new JSONObject(details.optString("details"));
									User user = Util.USERAPI.getUserFromZUID(tempdetails.optString("zuid"));
									if(user != null) 
									{
										LogsThreadLocal.setUserInfo(temporaryTokenCookie, user.getZuid(), user.getZoid());
										IAMUtil.setCurrentUser(user);				
									}
									if(DataHandler.getInstance().isClientPortal()) {
										JSONObject params = tempdetails.optJSONObject("params");
										if(params != null)
										{
											SignInParams signInParams = new SignInParams(params);
											int orgType = signInParams.getOrgType();
											// An org type of -1 means the params carried none, so
											// the current org type is left unchanged.
											if(orgType != -1)
											{
												ClientPortalUtil.setCurrentOrgType(orgType);
											}
											String serviceName = signInParams.getServiceName();
											if(Util.isValid(serviceName))
											{
												servletReq.setAttribute("pa.servicename", serviceName);
											}
										}
									}
								}
							}
							catch(Exception e) {
								LOGGER.log(Level.WARNING, "@@@@Exception while retrieving the user data", e);
							}
							ThreadLocalObjects.addToThreadLocal("temp_authtoken", details);
							break tempTokenValidation;
						// The mobileLogin case takes its token from the access_token parameter and
						// deliberately falls through to actrefToken. That case fills the token
						// from handshakeId, or else inc_token, only when it is still null.
						case mobileLogin: 
							temporaryTokenCookie = servletReq.getParameter("access_token");
						case actrefToken: 
							if(temporaryTokenCookie == null) {
								temporaryTokenCookie = servletReq.getParameter("handshakeId") !=null  ?  servletReq.getParameter("handshakeId") : servletReq.getParameter("inc_token");
							}
							break;
						default:
							break;
						}
	
						// When no token came from a parameter, and in the default case, the token
						// falls back to the _iamtt cookie.
						temporaryTokenCookie = temporaryTokenCookie == null ? IAMUtil.getCookie(servletReq, "_iamtt") : temporaryTokenCookie;
						// A missing or blank token fails here only when validation is required.
						// When it is optional, the request carries on with the token possibly
						// null.
						if(!Util.isValid(temporaryTokenCookie) && accRule.isTempValidateRequired()) {
							LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. Temp Token cookie is null");
							throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
						}
						try {
							// validateTempToken is called only for a non-null token. The
							// customauth flag below is set whether or not a token was found.
							AccountsProto.Account.User.AuthToken at = temporaryTokenCookie!=null ? CSPersistenceAPIImpl.validateTempToken(temporaryTokenCookie, accRule.getAuthType()) : null;
							if(accRule.getAuthType().equals(AccountsConstants.TokenType.customauth.dbValue())) {
								ThreadLocalObjects.addToThreadLocal("custome_auth_mode", "true");
							}
							if(accRule.isTempValidateRequired() && at==null) {
								throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
							}
							if(at != null) 
							{
								User user = Util.USERAPI.getUserFromZUID(at.getParent().getZuid());
								if(user!=null)
								{
									LogsThreadLocal.setUserInfo(at.getToken(), user.getZuid(), user.getZoid());
									IAMUtil.setCurrentUser(user);				
								}
							}
							ThreadLocalObjects.addToThreadLocal("temp_authtoken", at);
						}
						catch(Exception e)
						{
							IAMUtil.removeCookie(servletReq, servletResp, "_iamtt");
							if(accRule.isTempValidateRequired()) 
							{
								LOGGER.log(Level.WARNING, "@@@@FEDERATED SIGNIN EXCEPTION IN FILTER: Exception in Authenticating user. Temp Token is not valid",e);
								throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
							}
						}
					}

					// Relogin runs only when no user was resolved and the thread-local cache value
					// session_hijack parses as true. parseBoolean treats null as false.
					if(accRule.isRelogin() && IAMUtil.getCurrentUser() == null && Boolean.parseBoolean(IAMUtil.getThreadLocalCacheValue("session_hijack")))
					{
						TokenPairManager.TokenPairAuthHeader cookieAuthHeader = TokenPairManager.initTokenPairAuthHeaderFromCookie(servletReq, null, false);
						if(cookieAuthHeader != null)
						{
							try {
								String cookieTicket = cookieAuthHeader.getAuthtoken();
								// If the ticket gives no user, only a warning is logged; the
								// request can still be rejected later by the isUserNeeded check.
								User cookieticketUser = Util.USERAPI.getTicketUser(cookieTicket);;
								if(cookieticketUser!=null)
								{
									IAMUtil.setCurrentUser(cookieticketUser);
									String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(cookieAuthHeader);
									IAMUtil.setCurrentIAMTicketValue(digestAdt);
									LogsThreadLocal.setUserInfo(cookieTicket, cookieticketUser.getZuid(), cookieticketUser.getZoid());
									// DoS control is applied here only when the wrapper reports
									// that the request has not already been throttled.
									if(!request.isThrottled())
									{
										DoSController.controlDoS(servletReq, servletResp, (AccountsActionRule) accRule);
									}
								}
								else
								{
									LOGGER.log(Level.WARNING,"@@@ RELOGIN FILTER: Cookie ticket isnt valid");
								}
							} catch (IAMException e) {
								LOGGER.log(Level.WARNING,"@@@@ RELOGIN FILTER: Exception in Authenticating user. Cookie ticket is not valid",e);
								throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(), servletReq.getRemoteAddr(), servletReq.getHeader("Referer"));
							}
						}
					}

					// A non-AJAX GET to a page that is not an API is redirected to "/" instead of
					// failing. A POST, a request with is_ajax=true, or an API call gets Z113
					// instead.
					if(accRule.isUserNeeded() && IAMUtil.getCurrentUser()==null) {
						boolean isAjax = Boolean.valueOf(servletReq.getParameter("is_ajax"));
						if(Transferer.Method.GET.name().equalsIgnoreCase(servletReq.getMethod()) && !isAjax && !accRule.isAPI()) {
							servletResp.sendRedirect("/");
							return;
						}
						throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(), servletReq.getRemoteAddr(), servletReq.getHeader("Referer"));
					}

					// HTTPS is not enforced for callers coming from a private IP.
					if(accRule.isHttpsRequired() && !IAMUtil.isPrivateIP(servletReq) && !"https".equalsIgnoreCase(request.getScheme()))
					{
						LOGGER.log(Level.SEVERE, "HTTPS only URL \"{0}\" is invoked via HTTP", request.getRequestURI());
						throw new IAMSecurityException("HTTPS_ONLY_URL",request.getRequestURI(),request.getRemoteAddr(),request.getHeader("Referer"));
					}
					
					if(accRule.isReferrerBlockNeeded())
					{
						// With the "origin" policy, browsers send only the origin of this page as
						// the referrer on outgoing navigations.
						servletResp.addHeader("Referrer-Policy", "origin");
					}
					if(DataHandler.getInstance().isClientPortal())
					{
						ClientPortalUtil.initClientPortalThreadLocal(servletReq);
					}
					
					// For partially encrypted input streams, the decrypted fields that may be
					// logged are gathered and attached to the log thread local under
					// _c_decrypted_value.
					if(accRule.isRequestPartialPayloadEncryptionEnabled() && accRule.hasInputStream())
					{
						Object streamObject = request.getDecryptedAndFilteredStreamObject();
						if(Util.isValid(streamObject))
						{
							if(globalSecretParams == null)
							{
								globalSecretParams = SecurityFilterProperties.getInstance(request).getSecretRequestParamsFromProperty();
							}
							Map<String, String> loggableParams = new HashMap<String, String>();
							// The helper fills the map it is given and returns it; a null or empty
							// result logs nothing.
							loggableParams = initLoggableDecryptedDataMap(accRule.getInputStreamRule(), streamObject, streamObject.toString(), loggableParams);
							if(loggableParams != null && !loggableParams.isEmpty())
							{
								LogsThreadLocal.setCustomFields("_c_decrypted_value", loggableParams);        //No I18N
							}
						}
					}
					// The z_request_type parameter picks the integration, and web is used when it
					// is absent. An unknown type, or an integration type with no case below,
					// leaves the manager null and gives API120.
					if (accRule.isAuthAPI()) {
						try {
							AuthIntegrationManager integrationManager = null ;
							String requestType = servletReq.getParameter("z_request_type");
							if(Util.isValid(requestType))
							{
								AuthRequestHandler reqHandler = AuthRequestHandler.AuthRequestHandlerImpl.getType(requestType);
								if(reqHandler != null)
								{
									switch(reqHandler.getIntegrationType())
									{
										case MOBILE_APP:{
											integrationManager = new ZohoMobileAppIntegration(reqHandler);
											break;
										}
										case WEB :{
											integrationManager = new WebIntegration();
											break;
										}
									}
								}
							}
							else
							{
								integrationManager = new WebIntegration();
							}
							if(integrationManager == null || !integrationManager.authenticate(servletReq))
							{
								throw new IAMSecurityException(IAMException.IAMErrorCode.API120.getErrorCode(), servletReq.getRequestURI(), servletReq.getRemoteAddr(), servletReq.getHeader("Referer"));
							}
							
							ThreadLocalObjects.addToThreadLocal("auth_integration", integrationManager);
						}
						catch(IAMSecurityException e){
							throw e;
						}
						catch(Exception e) {
							LOGGER.log(Level.WARNING,"Exception while authenticating signin flow",e);
							throw new IAMSecurityException("UNAUTHORISED", servletReq.getRequestURI(), servletReq.getRemoteAddr(), servletReq.getHeader("Referer"));
						}
					}
					
					// For the listed lookup paths and modes, the URI segment at
					// encrypted-data-index must decrypt. The prefix is used as a regex and
					// stripped, then the rest is split on "/". For example, a path ending
					// "/signin/v2/lookup/abc" with the prefix stripped splits into "", "signin",
					// "v2", "lookup", "abc", so index 4 picks "abc". A bad index or a failed
					// decryption becomes IAMSecurityException.
					if(Util.isValid(accRule.getCustomAttribute("encrypted-data-index")) && Util.isPayloadEncryptionEnabled()) {
						try {
							String path = servletReq.getRequestURI();
							String mode = servletReq.getParameter("mode");
							String actrulePath = accRule.getPath();
							if((actrulePath.equals("/signin/v2/lookup/${ciphertext_or_email}") && "primary".equalsIgnoreCase(mode)) ||
									(actrulePath.equals("/password/v2/lookup/${ciphertext_or_email}") && "primary".equalsIgnoreCase(mode)) ||
									(actrulePath.equals("/resetip/v1/lookup/${ciphertext_or_email}") && "resetip".equalsIgnoreCase(mode)) ||
									(actrulePath.equals("/password/v2/lookup/${ciphertext_or_email}/captcha")) ||
									(actrulePath.equals("/resetip/v1/lookup/${ciphertext_or_email}/captcha"))) {
								String[] uriSplit = path.replaceAll(accRule.getPrefix(), "").split("/");
								String encryptedData = uriSplit[Integer.parseInt(accRule.getCustomAttribute("encrypted-data-index"))];
								Util.getDecryptedValue(encryptedData);
							}
						}catch(Exception e) {
							throw new IAMSecurityException(e.getMessage(), servletReq.getRequestURI(), servletReq.getRemoteAddr(), servletReq.getHeader("Referer"));
						}
					}
				}
			}
			// The wrapped request object and the original response continue down the chain.
			chain.doFilter(servletReq, resp);
		}
		finally
		{
			// The temp token is cleared so that its value does not stay on the thread after this
			// request.
			ThreadLocalObjects.addToThreadLocal("temp_authtoken", null);
			if("true".equals(AccountsConfiguration.getConfiguration("enable.publicurl.cache.control", "false")) && servletReq instanceof SecurityRequestWrapper)
			{
				SecurityRequestWrapper securityReq = SecurityRequestWrapper.getInstance(servletReq);
				if(securityReq.getURLActionRule() != null && securityReq.getURLActionRule().isPublicURL())
				{
					List<String> disabledCacheHeaders = securityReq.getURLActionRule().getDisabledCacheHeaders();
					if(disabledCacheHeaders == null || !disabledCacheHeaders.contains("all"))
					{
						SecurityFilterProperties filter = SecurityFilterProperties.getInstance(servletReq);
						for (ResponseHeaderRule cacheHeaderRule : filter.getSafeResponseHeaderRules("cache-headers"))
						{
							if(disabledCacheHeaders == null || !disabledCacheHeaders.contains(cacheHeaderRule.getHeaderName()))
							{
								servletResp.setHeader(cacheHeaderRule.getHeaderName(), cacheHeaderRule.getHeaderValue());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * There is nothing to release.
	 */
	@Override
	public void destroy() {
	}
	
	/**
	 * Validates a temp token against the rule's auth type and returns its JSON details, or null.
	 * The Z113 errors thrown inside the try are caught by its own catch, which removes the _iamtt
	 * cookie and throws Z113 again. When validation is optional, a failure returns null.
	 */
	private static JSONObject authorizeAndGetRedisTempToken(HttpServletRequest servletReq, HttpServletResponse servletResp, AccountsActionRule accRule, AccountsConstants.TokenType tType, String temporaryTokenCookie) throws IAMSecurityException{
		JSONObject details = null;
		try {
			if(!Util.isValid(temporaryTokenCookie) && accRule.isTempValidateRequired()) {
				LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. Temp Token cookie is null for {0}",new Object[] {tType.name()});
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
			}
			details = CSPersistenceAPIImpl.validateRedisTempToken(temporaryTokenCookie, accRule.getAuthType());
			if(accRule.isTempValidateRequired() && details==null) {
				LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. Temp Token is null for {0}",new Object[] {tType.name()});
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
			}
		}
		catch(Exception e) {
			IAMUtil.removeCookie(servletReq, servletResp, "_iamtt");
			if(accRule.isTempValidateRequired()) 
			{
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), servletReq.getRequestURI(),servletReq.getRemoteAddr(),servletReq.getHeader("Referer"));
			}
		}
		return details;
	}
	
	/**
	 * Validates the _iamtt cookie as a pa token for callers outside the filter. It returns the
	 * inner details JSON, or null when the cookie is missing or the token yields nothing. Only
	 * when a cookie is present does it set the user and store the outer details as temp_authtoken.
	 * Exceptions from validation propagate to the caller.
	 */
	public static JSONObject validatePreAnnouncementCookie(HttpServletRequest servletReq) throws IAMException {
		JSONObject details = null;
		JSONObject json = null;
		String temporaryTokenCookie = IAMUtil.getCookie(servletReq, "_iamtt");
		if(IAMUtil.isValid(temporaryTokenCookie))
		{
			details = CSPersistenceAPIImpl.validateRedisTempToken(temporaryTokenCookie, AccountsConstants.TokenType.pa.name());
			if(details != null && !details.isEmpty()) 
			{
				json = new JSONObject(details.optString("details"));
				if(json != null && !json.isEmpty()) 
				{
					User user = Util.USERAPI.getUserFromZUID(json.optString("zuid"));
					if(user != null) 
					{
						LogsThreadLocal.setUserInfo(temporaryTokenCookie, user.getZuid(), user.getZoid());
						IAMUtil.setCurrentUser(user);				
					}
				}
			}
			ThreadLocalObjects.addToThreadLocal("temp_authtoken", details);
		}
		return json;
	}	
	
	/**
	 * Walks one param rule. An encrypted param that is not secret is recorded as its raw string; a
	 * param with a JSON template is recursed into by data type; anything else adds nothing.
	 * Exceptions, such as a cast that fails, are logged at INFO and the map is returned as filled
	 * so far.
	 */
	private Map<String, String> initLoggableDecryptedDataMap(ParameterRule parameterRule, Object streamObject, String streamValueAsString, Map<String, String> loggableParams)
	{
		try
		{
			if(parameterRule.isEncryptedParam() && !isSecretParam(parameterRule))
			{
				loggableParams.put(parameterRule.getParamName(), streamValueAsString);
			}
			else if(Util.isValid(parameterRule.getJSONTemplate()))
			{
				String dataType = parameterRule.getDataType();
				// For the dual data type, the leading character decides the shape: "{" means an
				// object, anything else is treated as an array.
				if("JSONObject|JSONArray".equals(dataType))             //No I18N
				{
					dataType = streamValueAsString.trim().startsWith("{") ? "JSONObject" : "JSONArray";            //No I18N
				}
				if("JSONObject".equals(dataType)) {
					JSONObject inputJSONObj = (JSONObject)streamObject;
					loggableParams = initJSONObject(parameterRule, inputJSONObj, streamValueAsString, loggableParams);
				}
				else
				{
					JSONArray inputJSONArray = (JSONArray)streamObject;
					loggableParams = initJSONArray(parameterRule, inputJSONArray, streamValueAsString, loggableParams);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO,"Exception while getting decrypted data",e);              //No I18N
		}
		return loggableParams;
	}
	
	/**
	 * Applies the template's key rules to the keys present in the object and nests the results
	 * under the parent param name. For example, template keys a (encrypted) and b (secret) with
	 * input {"a":"x","b":"y"} record only a=x, so the parent gets "{a=x}". Nothing is added when
	 * no key qualifies.
	 */
	private Map<String, String> initJSONObject(ParameterRule parameterRule, JSONObject streamObject, String streamValueAsString, Map<String, String> loggableParams)
	{
		Map<String, String> loggableJsonParams = new HashMap<String, String>();
		Collection<ParameterRule> jsonParamRules = JSONTemplateRule.getKeyRule(parameterRule.getJSONTemplate()).getKeyValueRule().values();
		for (ParameterRule paramRule : jsonParamRules)                  
		{
			if(streamObject.has(paramRule.getParamName())) 
			{
				Object obj = streamObject.opt(paramRule.getParamName());
				loggableJsonParams = initLoggableDecryptedDataMap(paramRule, obj, obj.toString(), loggableJsonParams);
			}
		}
		if(loggableJsonParams != null && !loggableJsonParams.isEmpty())
		{
			loggableParams.put(parameterRule.getParamName(), loggableJsonParams.toString());
		}
		return loggableParams;
	}
	
	/**
	 * Each element is processed with the parent rule, and the entry stored under the parent name
	 * is taken from it. Elements yielding nothing add null, so a three-element array with no
	 * loggable fields still records "[null, null, null]". An empty array adds nothing.
	 */
	private Map<String, String> initJSONArray(ParameterRule parameterRule, JSONArray streamObject, String streamValueAsString, Map<String, String> loggableParams)
	{
		List<String> loggableJsonArray = new ArrayList<String>();
		for(int i=0; i<streamObject.length(); i++)
		{
			Map<String, String> loggableJsonParams = new HashMap<String, String>();
			Object obj = streamObject.get(i);
			if(obj instanceof JSONObject)
			{
				loggableJsonParams = initJSONObject(parameterRule, (JSONObject)obj, ((JSONObject)obj).toString(), loggableJsonParams);
			}
			else if(obj instanceof JSONArray)
			{
				loggableJsonParams = initJSONArray(parameterRule, (JSONArray)obj, ((JSONArray)obj).toString(), loggableJsonParams);
			}
			else
			{
				loggableJsonParams = initLoggableDecryptedDataMap(parameterRule, obj, obj.toString(), loggableJsonParams);
			}
			loggableJsonArray.add(loggableJsonParams.get(parameterRule.getParamName()));
		}
		if(loggableJsonArray != null && !loggableJsonArray.isEmpty())
		{
			loggableParams.put(parameterRule.getParamName(), loggableJsonArray.toString());
		}
		return loggableParams;
	}
	
	/**
	 * A param is secret if its lowercased name is in the global list or its own rule marks it
	 * secret.
	 */
	private boolean isSecretParam(ParameterRule parameterRule) {
		if(globalSecretParams.contains(parameterRule.getParamName().toLowerCase()) || parameterRule.isSecret()) 
		{
			return true;
		}
		return false;
	}
}
