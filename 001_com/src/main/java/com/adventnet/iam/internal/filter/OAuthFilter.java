/*
 * Restores an OAuth identity for requests whose action rule allows or requires mobile web OAuth,
 * taking the token from a temp_token parameter or the _iamtmt cookie. A parameter value is either
 * a temp token, which is validated and unwrapped to a stored encrypted OAuth token, or an
 * encrypted OAuth token itself; in both cases the token is decrypted and then validated. A valid
 * token with a user sets the thread's ticket, user, token and token type, and the cookie is
 * rewritten when the parameter supplied a different token. Thread credentials are cleared after
 * the chain returns, whatever the outcome.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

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

public class OAuthFilter extends HttpFilter implements Filter {
	
	
	
	/**
	 * Accepts "<digits or closedaccount>.<digits>.<letters and digits>", e.g. "12.34.ab9" matches
	 * while "ab.1.c" does not; matching values are handled as temp tokens instead of encrypted
	 * tokens.
	 */
	private static final Pattern TEMP_TOKEN_REGEX = Pattern.compile("^([0-9]+|closedaccount)\\.[0-9]+\\.[a-zA-Z0-9]+$");
	private static final long serialVersionUID = -472178088909230181L;
	private static final Logger LOGGER = Logger.getLogger(OAuthFilter.class.getName());
	
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
			try {
                // Requests not wrapped by the security filter, or whose rule allows no mobile web
                // OAuth, go straight down the chain; the cast assumes an AccountsActionRule.
                if(request instanceof SecurityRequestWrapper) {
                        SecurityRequestWrapper securityRequestWrapper  = SecurityRequestWrapper.getInstance(request);
                        AccountsActionRule accountsActionRule = (AccountsActionRule) securityRequestWrapper.getURLActionRule();
                        if(accountsActionRule.isMobileWebOAuthOptional() || accountsActionRule.isMobileWebOAuthRequired()) {
                                String tt = request.getParameter("temp_token");
                                OAuthToken oauthToken = null;
                                String rawToken = null;
            					// Failures here are only logged; rawToken then stays null and the
            					// cookie is used instead.
            					if(IAMUtil.isValid(tt)) {
                                	try {
                                		if(isTempToken(tt)) { 
                                			// The temp token must be of the customauth type; its
                                			// stored details carry the encrypted OAuth token under
                                			// "oauth_token".
                                			AccountsProto.Account.User.AuthToken at = CSPersistenceAPIImpl.validateTempToken(tt, AccountsConstants.TokenType.customauth.name());
                    						if(at != null) {
                    							 String authDetails = at.getAuthTokenDetails().getDetails();
                                                 JSONObject obj = Util.convertToJson(authDetails);
                                                 if(obj != null && obj.has("oauth_token")) {
                                            	     rawToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", obj.getString("oauth_token"), false);
                                            	  }
                    						}
                    		            } else {
                    		            	rawToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label",tt, false);
                    		            }
                                	} catch(Exception e) {
                                		LOGGER.log(Level.WARNING,"Exception occured while decrypting mWebAuth TempToken :: ",e);                                		
                                	}
                                }
                                
                                String cookie = IAMUtil.getCookie(request,"_iamtmt");
                                // The parameter token wins over the cookie, and the cookie is
                                // rewritten only when the two differ.
                                boolean cookieUpdateRequired = (rawToken != null && !rawToken.equals(cookie));
                                rawToken = rawToken == null ? cookie : rawToken;
                                oauthToken = getOauthToken(rawToken, securityRequestWrapper);
                                User user = null;
        						if(oauthToken != null) {
                                    user = oauthToken.getUser();
                                    // A token without a user leaves the thread unauthenticated and
                                    // raises nothing, even on required rules.
                                    if(user != null)
                                    {
                                            IAMUtil.setCurrentTicket(rawToken);
                                            LogsThreadLocal.setUserInfo(oauthToken.getAuthToken(), user.getZuid(), user.getZoid());
                                            IAMUtil.setCurrentUser(user);
                                            AccountsUtil.setCurrentOAuthToken(oauthToken);
											IAMUtil.setCurrentTokenType(IAMUtil.TokenType.OAUTHTOKEN);
											if (cookieUpdateRequired) {
												IAMCookie iamtmt = new IAMCookie("_iamtmt", rawToken);
												// The lifetime is the token's expiry time minus the
												// current time in milliseconds, narrowed to int; the
												// cookie is secure, HttpOnly, SameSite=None and
												// scoped to the IAM cookie domain.
												iamtmt.setMaxAge((int) (oauthToken.getExpiryTime() - System.currentTimeMillis()));
								                iamtmt.setSecure(true);
								            	iamtmt.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
												iamtmt.setHttpOnly(true);
												iamtmt.setCookiePriority(IAMCookie.CookiePriority.HIGH);
												iamtmt.setDomain(IAMProxy.getIAMCookieDomain());
							                    IAMUtil.addCookie(response, iamtmt);
									 		}
                                    }
        						}
        						else if(accountsActionRule.isMobileWebOAuthRequired()) {
        								throw new IAMSecurityException(IAMException.IAMErrorCode.Z113.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
        						}
                        }
                }
               chain.doFilter(request, response);
			}
	        finally {
	        	// Runs even when the chain or validation throws, so the ticket and user set above
	        	// do not stay on the thread after this request.
	        	IAMUtil.cleanupThreadCredentials();
	        }
	}
	
	private boolean isTempToken(String token)
    {
        return IAMUtil.isValid(token) && TEMP_TOKEN_REGEX.matcher(token).matches();
    }

	/**
	 * Returns null for an empty token or a null request. An IAMException from validation is logged
	 * and turned into a Z101 security exception, which stops the request even on optional rules.
	 */
	private OAuthToken getOauthToken(String oauthToken, HttpServletRequest request) {
		try {
	        if(!IAMUtil.isValid(oauthToken) || request == null) {
			return null;
	        }
	        return Util.oAuthInternalAPI.validate(oauthToken,"AaaServer",request.getRemoteAddr(),request.getHeader("User-Agent"));
		}
		catch (IAMException e) {
				LOGGER.log(Level.WARNING,"Exception occured while validating oauth token :: ",e);
				throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), request.getRequestURI(), request.getRemoteAddr(), request.getHeader("Referer"));
		}
	}
	

}
