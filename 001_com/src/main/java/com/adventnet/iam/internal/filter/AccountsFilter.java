/*
 * Servlet filter that applies the matched AccountsActionRule to each request wrapped in a
 * SecurityRequestWrapper before passing it down the chain. It first tries to find the current
 * user. Depending on the rule's auth type, it reads an OAuth header, a Redis-backed temp token
 * (through authorizeAndGetRedisTempToken), or a temp token taken from a cookie or request
 * parameter. It then enforces the user-needed, HTTPS, referrer and client-portal rules. Results
 * are shared through thread locals (IAMUtil current user, LogsThreadLocal, ThreadLocalObjects),
 * and the finally block resets "temp_authtoken" after the chain returns.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;
import com.zoho.resource.util.logs.Tracker;

import java.io.IOException;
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

import org.json.JSONObject;

public class AccountsFilter implements Filter {

	private static final Logger LOGGER = Logger.getLogger(AccountsFilter.class.getName());


	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
			throws IOException, ServletException 
	{
		HttpServletRequest req = (HttpServletRequest) servletRequest;

		HttpServletResponse res = (HttpServletResponse) servletResponse;
		
		// The start time is recorded before any check, so time spent in rule handling and token
		// validation is tracked as well.
		Tracker.setRequestStartTime();
		
		try 
		{
			// Requests that are not SecurityRequestWrapper instances, or whose wrapper lookup
			// gives null, skip every rule check below and go straight to the chain.
			if(servletRequest instanceof SecurityRequestWrapper)
			{
				SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);
				if(request != null)
				{
					// When setup is not ready, the method returns without calling the chain; the
					// finally block still runs.
					if(!AccountsSetup.getInstance().isAccountsReadyToServe()) 
					{
						return;
					}
					// The cast requires the wrapper's rule to be an AccountsActionRule, or a
					// ClassCastException is thrown.
					AccountsActionRule rule = (AccountsActionRule) request.getURLActionRule();

					// The label lets a case leave the whole temp-token section and skip the
					// generic validation after the switch. A plain break only leaves the switch,
					// so the token then goes through the shared fallback validation at the end of
					// this block.
					tempTokenCheck:
					if (rule.isTempValidateRequired() || rule.isTempValidateOptional())
					{
						TokenType tType = TokenType.getTokenType(rule.getAuthType());
						String tempToken = null;
						switch(tType) 
						{
							case oauth: {
								// A user already set on this thread, for example by an earlier
								// filter, means no OAuth validation is done here.
								if(IAMUtil.getCurrentUser() != null) {
									break tempTokenCheck;
								}
								if(!rule.isAPI()) {
									LOGGER.log(Level.WARNING,"@@@@action rule is not cast as API@@@@");
									throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
											req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
								}
								com.zoho.resource.AuthHeader oauthHeader = AuthenticationProviderImpl.getAuthrizationHeader(req);
								if(oauthHeader == null) {
									LOGGER.log(Level.WARNING,"@@@@OAuthHeader not received@@@@");
									throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
											req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
								}
								// A header with any other scheme falls through to the labelled
								// break with no user set, so a rule that needs a user then
								// redirects below.
								if(oauthHeader.getScheme() == com.zoho.resource.AuthHeader.Scheme.oauthtoken) {
									String oauthToken = oauthHeader.getAuthtoken();
									try {
										OAuthToken oathTok = Util.oAuthInternalAPI.validate(oauthToken,"AaaServer",req.getRemoteAddr(),req.getHeader("User-Agent"));
										if(oathTok != null) {
											// Integration-based client types are rejected with
											// Z113. For other types, the thread locals are set
											// only when the token carries a user.
											if(!AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(oathTok.getClientType()).isIntegrationBasedClient()) {
												if(oathTok.getUser() != null) {
													IAMUtil.setCurrentUser(oathTok.getUser());
													LogsThreadLocal.setUserInfo(oauthHeader.getAuthtoken(), oathTok.getUser().getZuid(),(oathTok.getUser().getZoid()));
													IAMUtil.setCurrentTokenType(IAMUtil.TokenType.OAUTHTOKEN);
													AccountsUtil.setCurrentOAuthToken(oathTok);
												}
											}
											else {
												LOGGER.log(Level.WARNING,"@@@@Access using internal client type@@@@");
												throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
														req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
											}	
										}
										else {
											throw new IAMSecurityException(IAMException.IAMErrorCode.OA102.getErrorCode(),
													req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer") );
										}
									} catch (IAMException e) {
										// IAMExceptions from validation are logged and reported to
										// the caller as Z101 rather than the original code.
										LOGGER.log(Level.WARNING, "@@@@Exception while getting oauthtoken ", e);
										throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(),
												req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
									}

								}
								break tempTokenCheck;
							}
							case fs: {
								tempToken = IAMUtil.getCookie(req, "_iamtt");
								// Only the Redis store is consulted for fs. The raw _iamtt cookie
								// value is also stored under "audit_token_digest".
								ThreadLocalObjects.addToThreadLocal("temp_authtoken", authorizeAndGetRedisTempToken(req, res, rule, tType, tempToken));
								ThreadLocalObjects.addToThreadLocal("audit_token_digest", tempToken);
								break tempTokenCheck;
							}
							case pa: {
								// With the Redis store enabled, the token's "details" value is
								// parsed as a JSON string for "zuid" and "params". Parse or lookup
								// errors are only logged, so the token is still stored even if no
								// user was set.
								if(Announcement.isPreAnnouncementRedisEnabled()) {
									tempToken = IAMUtil.getCookie(req, "_iamtt");
									JSONObject tempAuthToken = authorizeAndGetRedisTempToken(req, res, rule, tType, tempToken);
									
									try {
										if(tempAuthToken != null) {
											JSONObject tempUserDetails = new JSONObject(tempAuthToken.optString("details"));
											User user = Util.USERAPI.getUserFromZUID(tempUserDetails.optString("zuid"));
											if(user != null) {
												LogsThreadLocal.setUserInfo(tempToken, user.getZuid(), user.getZoid());
												IAMUtil.setCurrentUser(user);
											}
											if(DataHandler.getInstance().isClientPortal()) {
												JSONObject paramObj = tempUserDetails.optJSONObject("params");
												if( paramObj != null) {
													SignInParams params = new SignInParams(paramObj);
													int orgType = params.getOrgType();
													// An org type of -1 is treated as absent and leaves
													// the client-portal org type unchanged.
													if( orgType != -1 ) {
														ClientPortalUtil.setCurrentOrgType(orgType);
													}
													String serviceName = params.getServiceName();
													if(Util.isValid(serviceName)) {
														req.setAttribute("pa.servicename", serviceName);
													}
												}
											}
										}
									} catch(Exception e) {
										LOGGER.log(Level.WARNING, "@@@@Exception while retrieving the user data", e);
									}
									ThreadLocalObjects.addToThreadLocal("temp_authtoken", tempAuthToken);
									break tempTokenCheck;
								}
							}
							// Without the pre-announcement redis store, pa is handled like mobileLogin
							case mobileLogin: {
								// There is no break here, so mobileLogin falls into actrefToken
								// with access_token already chosen.
								tempToken = req.getParameter("access_token");
							}
							case actrefToken: {
								// Order of precedence: a token found earlier, then handshakeId,
								// then inc_token. Example: mobileLogin with no access_token but
								// handshakeId=h1 gives tempToken h1, even if inc_token is also
								// present.
								tempToken = tempToken == null ? (req.getParameter("handshakeId") != null ? req.getParameter("handshakeId") : req.getParameter("inc_token")) : tempToken;
								break;
							}
							default:
								break;
						}
						// Every type that reaches this point, including default, finally falls
						// back to the _iamtt cookie.
						tempToken = tempToken == null  ? IAMUtil.getCookie(req, "_iamtt") : tempToken;
						if( (!Util.isValid(tempToken) && rule.isTempValidateRequired())) {
							LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. Temp Token cookie is null" );
							throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
									req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
						}
						try {
							AuthToken tempAuthToken = null;
							if(tempToken != null) {
								// With no token, tempAuthToken stays null and an optional rule
								// continues without a user.
								tempAuthToken = CSPersistenceAPIImpl.validateTempToken(tempToken, rule.getAuthType());
							}
							// The customauth flag is set only after validateTempToken returns
							// without throwing.
							if((rule.getAuthType()).equals(AccountsConstants.TokenType.customauth.dbValue())) {
								ThreadLocalObjects.addToThreadLocal("custome_auth_mode","true");
							}
							// This throw is caught by the catch below, which clears the cookie and
							// throws a fresh Z113.
							if (rule.isTempValidateRequired() && tempAuthToken == null) {
								throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
										req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
							}
							if (tempAuthToken != null) {
								User user = Util.USERAPI.getUserFromZUID(tempAuthToken.getParent().getZuid());
								if (user != null) {
									LogsThreadLocal.setUserInfo(tempAuthToken.getToken(), user.getZuid(), (user.getZoid()));
									IAMUtil.setCurrentUser(user);
								}
							}
							ThreadLocalObjects.addToThreadLocal("temp_authtoken", tempAuthToken);
						} catch (Exception e) {
							IAMUtil.removeCookie(req, res, "_iamtt");
							if( rule.isTempValidateRequired() ) {
								LOGGER.log(Level.WARNING, "@@@@FEDERATED SIGNIN EXCEPTION IN FILTER: Exception in Authenticating user. Temp Token is not valid", e);
								throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
										req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));	
							}
						}
					}
					// The redirect ends the request without calling the chain when the rule needs
					// a user and none was found by this or an earlier filter.
					if( rule.isUserNeeded() && IAMUtil.getCurrentUser() == null ) {
						res.sendRedirect("/");
						return;
					}
					
					// Requests judged to come from a private IP are exempt from the HTTPS-only
					// rule.
					if(rule.isHttpsRequired() && !IAMUtil.isPrivateIP(req) && !"https".equalsIgnoreCase(request.getScheme()))
					{ 
						/*
						 * https Check
						 */
						LOGGER.log(Level.SEVERE, "HTTPS only URL \"{0}\" is invoked via HTTP",
								new Object[]{request.getRequestURI()});
						throw new IAMSecurityException("HTTPS_ONLY_URL",request.getRequestURI(),request.getRemoteAddr(),request.getHeader("Referer"));
					}
					if(rule.isReferrerBlockNeeded()) {
						// With "origin", the Referer header sent to other pages carries only the
						// scheme, host and port, never the path or query.
						res.addHeader("Referrer-Policy","origin"); // No I18N
					}

					/* 
					 * Handling Client Portal specific threadlocal*/
					if(DataHandler.getInstance().isClientPortal()) {
						ClientPortalUtil.initClientPortalThreadLocal(req);
					}

				}
			}
			filterChain.doFilter(req, res);
		} finally {
			// Resetting in finally also covers early returns and exceptions. This keeps a temp
			// token from outliving the request on a reused thread.
			ThreadLocalObjects.addToThreadLocal("temp_authtoken", null);
		}
	}

	@Override
	public void destroy() 
	{

	}
	/**
	 * Validates tempToken against the Redis store for fs and pa. Because the IAMSecurityExceptions
	 * thrown inside the try are caught by the catch, every failure clears the _iamtt cookie. A
	 * required rule then always gets Z113, while an optional rule gets null.
	 */
	private static JSONObject authorizeAndGetRedisTempToken(HttpServletRequest req, HttpServletResponse res, AccountsActionRule rule, TokenType tType, String tempToken) throws IAMSecurityException {
		try {
			if( (!Util.isValid(tempToken) && rule.isTempValidateRequired())) {
				LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. Temp Token cookie is null for {0}", new Object[] {tType.name()} );
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
						req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
			}
			// For optional rules, a missing or invalid token still reaches this lookup. Whether it
			// returns null or throws, the caller receives null.
			JSONObject tempAuthToken = CSPersistenceAPIImpl.validateRedisTempToken(tempToken,rule.getAuthType());
			if (rule.isTempValidateRequired() && tempAuthToken == null) {
				LOGGER.log(Level.WARNING, "@@@@Exception in Authenticating user. Temp Token is null for {0}", new Object[] {tType.name()} );
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
						req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));
			}
			return tempAuthToken;
		} catch(Exception e) {
			IAMUtil.removeCookie(req, res, "_iamtt");
			if( rule.isTempValidateRequired() ) {
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(),
						req.getRequestURI(),req.getRemoteAddr(),req.getHeader("Referer"));	
			}
			return null;
		}
	}
}
