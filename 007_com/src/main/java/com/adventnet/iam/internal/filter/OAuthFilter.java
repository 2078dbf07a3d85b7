/*
 * Checks a mobile web OAuth token for actions whose URL rule allows or requires one. The raw token
 * comes from the temp_token parameter, either as a temp token looked up through persistence or as
 * a directly encrypted value, and otherwise from the TMT cookie. A resolved token either signs its
 * user in on the current thread or, when a user is already present, is attached to the request
 * only if it belongs to that user. A token that fails to resolve is handled according to the rule:
 * it is dropped when optional and rejected when required. The finally block clears thread
 * credentials after the chain, whatever the outcome.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.AuthHeader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This filter is used for accounts specific urls.
 * For actions that allow or require mobile web OAuth, it validates the oauth token taken from the
 * temp_token parameter or the TMT cookie, and cleans up the thread credentials after the request.
 */

public class OAuthFilter extends HttpFilter implements Filter {
    /**
     * Three dot-separated parts: digits or the literal closedaccount, then digits, then letters
     * and digits, so "123.456.abc9" matches. A temp_token that does not match is treated as an
     * encrypted token.
     */
    private static final Pattern TEMP_TOKEN_REGEX = Pattern.compile("^([0-9]+|closedaccount)\\.[0-9]+\\.[a-zA-Z0-9]+$");
	private static final long serialVersionUID = -472178088909230181L;
	private static final Logger LOGGER = Logger.getLogger(OAuthFilter.class.getName());

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException,ServletException {

        try {
			// Only wrapped requests carry an action rule, and other requests go straight to the
			// chain. The cast assumes the rule is an AccountsActionRule.
			if(request instanceof SecurityRequestWrapper) {
				SecurityRequestWrapper securityRequestWrapper = SecurityRequestWrapper.getInstance(request);
				AccountsActionRule accountsActionRule = (AccountsActionRule) securityRequestWrapper.getURLActionRule();
				if(accountsActionRule.isMobileWebOAuthOptional() || accountsActionRule.isMobileWebOAuthRequired()) {
					String tt = request.getParameter("temp_token");
					OAuthSuperToken oauthToken = null;
					String rawToken = null;

					// A failed lookup or decryption is only logged and leaves rawToken null, so
					// the cookie is used instead.
					if (IAMUtil.isValid(tt)) {
						try {
							if (isTempToken(tt)) {// For validating Tempoary Token
								// The temp token must be valid as a customauth token, and its
								// details JSON holds the encrypted oauth_token.
								AccountsProto.Account.User.AuthToken at = CSPersistenceAPIImpl.validateTempToken(tt,
										AccountsConstants.TokenType.customauth.name());
								if (at != null) {
									String authDetails = at.getAuthTokenDetails().getDetails();
									JSONObject obj = Util.convertToJson(authDetails);
									if(obj != null && obj.has("oauth_token")){
										rawToken =  CryptoUtil.EARDecrypt("accounts.ear.secret.label", obj.getString("oauth_token"), false);
									}
								}
							} else {// Direct tmt
								rawToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", tt, false);
							}
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Exception occured while decrypting mWebAuth TempToken :: ", e);
						}
					}
					String cookie = IAMUtil.getCookie(request, com.zoho.accounts.internal.util.Util.getTMTCookieName());
					// This is computed before the cookie fallback, so a token taken from the
					// cookie never causes a rewrite. It is true only when the parameter yields a
					// token different from the cookie.
					boolean cookieUpdateRequired = rawToken != null && rawToken.equals(cookie) == false;
					if (rawToken == null) {
						rawToken = cookie;
					}
					try {
						// rawToken is null here when neither source gave a value, and any failure
						// just leaves oauthToken null.
						oauthToken = InvokerUtil.getOAuthBasedTokenFromInternalABTManager(rawToken, "AaaServer", request, AuthHeader.Scheme.oauthtoken);
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception while getting oauth token ", e);
					}
					// A cookie that no longer resolves to a token is removed, so later requests
					// stop sending it.
					if (cookie != null && oauthToken == null) {
						IAMUtil.removeCookie(com.zoho.accounts.internal.util.Util.getTMTCookieName(), request.getServerName(), response);
					}
					User user = null;
					if (oauthToken != null) {
						user = oauthToken.getUser();
						if (user != null) {
							// An already signed-in user keeps the thread state, and the token is
							// attached only when the zuid matches ignoring case. A different user
							// flags the request for logout instead.
							if(IAMUtil.getCurrentUser()!=null)
                            {
                                if(user.getZuid().equalsIgnoreCase(IAMUtil.getCurrentUser().getZuid()))   //User should be same
                                {
                                    IAMUtil.getCurrentRequest().setAttribute("OAUTH_TOKEN", oauthToken);
                                }
								else{
									IAMUtil.getCurrentRequest().setAttribute("isLogoutRequired", "true");
									// User logged out and logged in with another user.
								}
                            }
							else
							{
								//User is not loggedin using webauth
								IAMUtil.setCurrentTicket(rawToken);
								LogsThreadLocal.setUserInfo(oauthToken.getAuthToken(),user.getZuid(),user.getZoid());
								IAMUtil.setCurrentUser(user);
								// setting current usertoken in AccountsUtil
								AccountsUtil.setCurrentOAuthToken(oauthToken);
								IAMUtil.setCurrentTokenType(IAMUtil.TokenType.OAUTHTOKEN);
							}
							
							// The cookie is rewritten whenever the parameter brought a new token,
							// including when the current user did not match.
							if(cookieUpdateRequired){
	                            IAMCookie iamtmt = new IAMCookie("__Secure-iamtmt", rawToken);
	                            // Max age
	                            iamtmt.setMaxAge((int) (oauthToken.getExpiryTime() - System.currentTimeMillis()));
	                            // Secure
	                            iamtmt.setSecure(true);
	                            iamtmt.setSameSiteCookie(IAMCookie.getSameSiteForSecureCookies());
	                            // HttpOnly
	                            iamtmt.setHttpOnly(true);
	                            // CookiePriority
	                            iamtmt.setCookiePriority(IAMCookie.CookiePriority.HIGH);
	                            // Cookie Domain
	                            iamtmt.setDomain(IAMProxy.getIAMCookieDomain());
	                            IAMUtil.addCookie(response, iamtmt);
							}
						}
					} else {
						// Without a token an optional rule lets the request through anonymously,
						// while a required rule throws before the chain runs.
						if (accountsActionRule.isMobileWebOAuthRequired()) {
							throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
						}
					}
				}
			}
            chain.doFilter(request, response);

        } finally {
            // This runs after the chain or on any exception, so credentials set above do not
            // outlast this request on the thread.
            IAMUtil.cleanupThreadCredentials();
        }
	}

	private boolean isTempToken(String token){
        return IAMUtil.isValid(token) && TEMP_TOKEN_REGEX.matcher(token).matches();
    }
}
