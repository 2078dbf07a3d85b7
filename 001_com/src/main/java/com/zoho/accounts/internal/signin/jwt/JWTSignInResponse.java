/*
 * Handles the sign-in step where an external identity provider posts back a signed JWT for an
 * organisation's authentication domain. The request path supplies the org id and domain, and the
 * token comes from the "jwt" parameter or a per-domain custom parameter. The token is parsed into
 * a SigninJWSToken and validated against the domain's JWT configuration. The user is then checked
 * against the org and its highest-priority JWT domain before SigninUtil creates the session.
 * Afterwards the token ID is cached until expiry and any previously signed-in user is queued for
 * sign-out. Every failure becomes a StatusCode that doGet forwards to the error page.
 */
package com.zoho.accounts.internal.signin.jwt;

import static com.zoho.accounts.cache.MemCacheConstants.getOptionalPool;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsConstants.UserOperation;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JWTSignInResponse extends HttpServlet {

	private static final long serialVersionUID = -7241575303792354582L;
	private static final Logger LOGGER = Logger.getLogger(JWTSignInResponse.class.getName());

	/**
	 * A null status means handleJWTResponse has already committed a redirect. Any other status is
	 * put in the "statuscode" request attribute and the request is forwarded to the error JSP.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		StatusCode statusCode = handleJWTResponse(request, response);
		if(statusCode != null) {
			LOGGER.log(Level.INFO, "@@@ Not an valid JWT response @@@ Error : {0}", new Object[] {statusCode.getMessage()});
			request.setAttribute("statuscode", statusCode);
			request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
			return;
		}
	}

	/**
	 * POST runs the same flow as GET, so the token is accepted either as a query parameter or as a
	 * form field.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doGet(req,resp);
	}
	
	/**
	 * Returns null on success, once the response has been redirected, or else the first failing
	 * check's StatusCode. Any exception after the URI is parsed is logged and mapped to
	 * JWT_GENERAL_ERROR.
	 */
	private StatusCode handleJWTResponse(HttpServletRequest request, HttpServletResponse response) {
		SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
		
		String zoid = null;
		String domainName = null;
		
		String requestURI = request.getRequestURI();
		String jwtURI = "signin/jwt/";
		// Keeps only the path after "signin/jwt/"; for example "/x/signin/jwt/123/corp" becomes
		// "123/corp".
		requestURI = requestURI.substring(requestURI.indexOf(jwtURI) + jwtURI.length(), requestURI.length());
		
		int index = requestURI.indexOf("/");
		DataHandler handler = DataHandler.getInstance();
		// With a slash, "123/corp" gives zoid "123" and domain "corp", but in client-portal mode
		// the org id comes from ClientPortalUtil instead of the path. Without a slash, the whole
		// remainder is the org id and the domain defaults to "saml".
		if(index != -1) {
			zoid = handler.isClientPortal() ? ClientPortalUtil.getCurrentZAID() : requestURI.substring(0, requestURI.indexOf("/"));
			domainName = requestURI.substring(requestURI.indexOf("/")+1, requestURI.length());
		}
		else {
			zoid = requestURI;
			domainName = "saml";
		}
		
		try {
			if(zoid == null || Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)) == null) {
				return StatusCode.JWT_NO_SUCH_ORG;
			}
			
			String jwtStr = securityRequest.getParameter("jwt");
			// Falls back to a request parameter whose name is configured for this org and domain.
			if(!Util.isValid(jwtStr)) {
				jwtStr = JWTUtil.getCustomJWTParam(request, zoid, domainName);
			}
			
			if(!Util.isValid(jwtStr)) {
				return StatusCode.INVALID_JWT_TOKEN;
			}
			
			SigninJWSToken token = null;
			try {
				// A token that cannot be parsed maps to INVALID_JWT_TOKEN rather than the general
				// error.
				token = new SigninJWSToken(jwtStr);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Invalid JSON Web Token", e);
				return StatusCode.INVALID_JWT_TOKEN;
			}
			
			// get the JWT configuration of the authencation domain
			JWTConfiguration jwtConfig = Util.authDomainAPI.getJWTConfiguration(zoid, domainName);
			if(jwtConfig == null || !jwtConfig.getIsEnabled()) {
				return StatusCode.JWT_NOT_ENABLED;
			}
			
			// Current time used for the expiry of the SSO unique ID in cache
			long currentTime = System.currentTimeMillis();
			
			// Validate the JWT using its signature, time criteria and email 
			StatusCode statusCode = token.validateToken(jwtConfig);
			if(statusCode != null) {
				// Exposes the token's email to the forwarded error page.
				securityRequest.setAttribute("email", token.getEmail());
				return statusCode;
			}
			
			// Get the user using the email id obtained from JWT
			User user = handler.getUser(token.getEmail(), securityRequest);
			if(user == null) {
				return StatusCode.JWT_NO_SUCH_USER;
			}
			
			// compare the zoid with the org of the actual obtained user
			if(!zoid.equals(user.getZaid())) {
				return StatusCode.INVALID_JWT_USER;
			}
			
			// Checks whether a JWT is configured for the same authentication domain or the JWT configuration with the high priority is what we intended.
			if(handler.isClientPortal()) {
				// In portal mode this runs before the priority lookup below.
				JWTUtil.checkAndAddPortalUser(user, domainName);
			}
			JWTConfiguration highPriorityJWT = JWTUtil.getHighPriorityJWTAuthDomain(user);
			String highPriorityJWTAuthDomain = highPriorityJWT != null ? highPriorityJWT.getParent().getDomainName() : null;
			// Only the user's highest-priority JWT-enabled domain is accepted. When there is none,
			// null never equals domainName, so the sign-in is rejected.
			if(!domainName.equals(highPriorityJWTAuthDomain)) {
				return StatusCode.UNAUTHORIZED_JWT_USER;
			}
			
			String serviceName = "AaaServer";
			String serviceUrl = Util.getBackToURL(serviceName, securityRequest.getParameter("return_to"));
			
			SignInParams params = new SignInParams();
			params.setServiceName(serviceName);
			params.setServiceUrl(serviceUrl);
			
			boolean isCurrentUser = ((IAMUtil.getCurrentUser() != null) && IAMUtil.getCurrentUser().getZuid().equals(user.getZuid())) ? true : false;
			
			// The requester is already signed in as this user, so they are only redirected.
			// Session creation, the token-ID record and the sign-out step are all skipped.
			if(isCurrentUser) {
				response.sendRedirect(serviceUrl);
				return null;
			}
					
			SigninUtil.validateAndRedirectToSession(user, params, securityRequest, response, UserOperation.SIGNIN, SignInPrimaryModes.JWT ,false, IdentityProvider.JWT.getDomain());
			
			// Insert the SSO unique id into cache for avoiding the replay attack 
			long expirytime = token.getExpiryTime();
			// exp is in seconds; if it is 0, expiry becomes iat plus the drift in minutes times
			// 60. Example: iat 1,000,000 with a drift of 5 gives 1,000,300 s, which becomes
			// 1,000,300,000 ms. The cache entry lives for that minus currentTime.
			if(expirytime == 0) {
				expirytime = token.getIssuedAt() + (AccountsConfiguration.JWT_MAX_CLOCK_DRIFT.toIntValue() * 60);
			}
			expirytime = expirytime * 1000;
			// validateToken rejects any token ID whose key holds a value, so this entry blocks
			// reuse of the same token until it expires.
			Util.cacheInternalAPI.upsertWithExpiry(getOptionalPool(), MemCacheConstants.getSSOUniqueIdKey(token.getJTI()), expirytime+"", (expirytime - currentTime));
			
			// Sign out the previously signed in user, if any
			if(IAMUtil.getCurrentUser() != null) {
				TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(securityRequest, IAMUtil.getCurrentUser().getZaid(), false);
				SignOutQueue.enq((Ticket) IAMUtil.getCurrentUser(), com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Error while processing JSON Web Token", e);
			return StatusCode.JWT_GENERAL_ERROR;
		}
		return null;	
	
	}

}
