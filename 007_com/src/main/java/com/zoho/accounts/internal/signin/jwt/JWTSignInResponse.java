/*
 * Servlet that finishes a JWT sign-in. GET and POST both run handleJWTResponse, which reads the
 * org id and auth domain from the path after "signin/jwt/". It checks that the org exists, reads
 * the token and validates it against the org's JWT configuration. It then finds or auto-provisions
 * the user, checks that the user belongs to that org and is allowed to use that auth domain, and
 * then completes a pending reauth, extends the current session or creates a new one. The
 * ENABLE_ROUTING_POLICY_FLOW setting picks routing-policy or auth-domain lookups at every stage. A
 * non-null status code is the failure reason and sends the request to the error page; null means
 * the sign-in helpers have already handled the response.
 */
package com.zoho.accounts.internal.signin.jwt;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * JWT Login Response Handler
 */
public class JWTSignInResponse extends HttpServlet
{
	private static final long serialVersionUID = -7241575303792354582L;
	private static final Logger LOGGER = Logger.getLogger(JWTSignInResponse.class.getName());
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        // Null means success and nothing more is written here; any non-null code is a failure
        // reason that is shown on the error page.
        StatusCode statusCode = handleJWTResponse(request, response);

		// JWT Response Validation Failure - Error Page
		if(statusCode != null)
		{
            LOGGER.log(Level.INFO, "@@@ Not an valid JWT response @@@ Error : {0}", new Object[]{ statusCode.getMessage() });
	    	request.setAttribute("statuscode", statusCode);
	    	// When a client portal has hit its user limit, the portal admin's email is also set on
	    	// the request for the error page.
	    	if(DataHandler.getInstance().isClientPortal() && statusCode == IAMStatusCode.StatusCode.JWT_MAX_USER_LIMIT_REACHED_IN_PORTAL)
	    	{
	    		String adminEmailId = ClientPortalUtil.getPortalAdminEmail(ClientPortalUtil.getCurrentZAID());
	    		request.setAttribute("admin_email", adminEmailId);
	    	}
	    	request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
		}
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
	{
		// Both verbs share one handler, so the token is accepted as a query or form parameter.
		doGet(req, resp);
	}
	
	private StatusCode handleJWTResponse(HttpServletRequest request,HttpServletResponse response)
	{
		SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
		String zoidStr = null;
		String responseAuthDomain = null;
		
        String requestURI = request.getRequestURI();
        String jwtURI = "signin/jwt/";
        // Keeps only the part after "signin/jwt/". For example, "/signin/jwt/123/corp" becomes
        // "123/corp", which gives zoid "123" and domain "corp". A bare "123" gives zoid "123" and
        // the default domain.
        requestURI = requestURI.substring(requestURI.indexOf(jwtURI) + jwtURI.length(),requestURI.length());
		int index = requestURI.indexOf("/");

		DataHandler handler = DataHandler.getInstance();		
		// Auth domain given in the URI after the org id
		if(index != -1)
		{
			// In a client portal the org comes from the current portal context, and the first path
			// segment is not used as the org.
			zoidStr = handler.isClientPortal() ? ClientPortalUtil.getCurrentZAID() : requestURI.substring(0, requestURI.indexOf("/"));
			responseAuthDomain = requestURI.substring(requestURI.indexOf("/") + 1, requestURI.length());
		}
		else // No auth domain in the URI, use the default one
		{
			zoidStr = handler.isClientPortal() ? ClientPortalUtil.getCurrentZAID() : requestURI;
			// With no domain segment, the default is the default policy id under the
			// routing-policy flow, or "saml" otherwise.
			responseAuthDomain = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ? ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId() : "saml";
		}
		
		try
		{
			if(zoidStr == null || Util.ORGAPI.getOrg(IAMUtil.getLong(zoidStr)) == null)
			{
				return IAMStatusCode.StatusCode.JWT_NO_SUCH_ORG;
			}

			// Get JWT token from the request
			String jwtStr = securityRequest.getParameter("jwt");
			// If there is no "jwt" parameter, the token is read from a custom parameter name
			// configured for this org and domain.
			if(!Util.isValid(jwtStr)) jwtStr = JWTUtil.getCustomJWTParam(request, zoidStr, responseAuthDomain); 
			if(!Util.isValid(jwtStr)) return IAMStatusCode.StatusCode.INVALID_JWT_TOKEN;
				
			SigninJWSToken token;
			try
			{
				// Any parse failure in the token constructor is reported as an invalid token.
				token = new SigninJWSToken(jwtStr);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Invalid JSON Web Token", e);
				return IAMStatusCode.StatusCode.INVALID_JWT_TOKEN;
			}
			
			// Get JWT Authentication and validate the token
			JWTAuthentication jwtAuth = null;
			// The JWT configuration comes from the routing-policy API or from the auth-domain
			// configuration, depending on the flag.
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
			{
				jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zoidStr, responseAuthDomain);
			}
			else
			{
				jwtAuth = ProtoToZliteUtil.toJWTAuthentication(Util.authDomainAPI.getJWTConfiguration(zoidStr, responseAuthDomain));
			}
			
			
			StatusCode statusCode = token.validateToken(jwtAuth);
			if(statusCode != null)
			{
				// The token's email is put on the request before the failure code is returned and
				// the error page is forwarded to.
				securityRequest.setAttribute("email", token.getEmail());
				return statusCode;
			}
			
			// Get User
			User user = handler.getUser(token.getEmail(), securityRequest);
			
			// Add New User if Auto Provisioning is enabled
			if(user == null)
			{
				try
				{
					// Auto-provisions the user. An IAMException with code O116 maps to the portal
					// user limit. Any other IAMException leaves user null, which later returns
					// JWT_NO_SUCH_USER.
					user = handler.validateAndAddUserForJWT(zoidStr, token);
				}
				catch(IAMException e)
				{
					LOGGER.log(Level.SEVERE, "Exception while Adding User in JWT AutoProvisioning", e);
					if(e.getErrorCode().equalsIgnoreCase(IAMException.IAMErrorCode.O116.toString()))
					{
						return StatusCode.JWT_MAX_USER_LIMIT_REACHED_IN_PORTAL;
					}
				}
			}
			else if(handler.isClientPortal())
			{
				// Check user has confirmed email or not. If not, verify it when auto confirmation is enabled

				UserEmail email = user.getEmail(token.getEmail()); 
				// Only an unconfirmed email id is changed, and only when the portal's JWT
				// auto-confirmation setting is true. That setting is looked up by zaaid when it is
				// valid, otherwise by zoid.
				if(email.isEmailId() && !email.isConfirmed())
				{
					String zaaid = ClientPortalUtil.getCurrentZAAID();

					boolean autoConfirm = Boolean.parseBoolean( 
						    			  Util.clientPortalAPI.getClientPortalConfiguration
						    			  (IAMUtil.isValid(zaaid) ? zaaid : zoidStr, AccountsInternalConst.ClientPortalConfiguration.JWT_USER_AUTO_CONFIRMATION.getConfigName()) );
					
					if(autoConfirm)
					{
						// Marks the email as verified through a PUT on the user's email resource.
						RestProtoUtil.PUT( Accounts.getUserEmailURI( user.getZaid(), user.getZuid(), email.getEmailId() ),
			                    		   AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified( true ).build() );
					}
				}
			}
			
			if(user == null)
			{
				return IAMStatusCode.StatusCode.JWT_NO_SUCH_USER;
			}

			// A user found by email must belong to the org named in the URI, or the sign-in is
			// rejected.
			if(!zoidStr.equals(user.getZaid()))
			{
				return IAMStatusCode.StatusCode.INVALID_JWT_USER;
			}
			
			
			// Authorize the Login Response 
			if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
			{
				// Routing-policy flow: the response domain must appear among the JWT auth ids of
				// the user's highest-priority routing policy.
				RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
				if(policy == null || policy.getJWTAuthIds()==null)
				{
					return IAMStatusCode.StatusCode.UNAUTHORIZED_JWT_USER;
				}
				boolean isDomainMatched = false;
				for(String jwtId : policy.getJWTAuthIds()) 
				{
					if(jwtId.equals(responseAuthDomain))
					{
						isDomainMatched = true;
						break;
					}
				}
				if(!isDomainMatched) return IAMStatusCode.StatusCode.UNAUTHORIZED_JWT_USER; 
			}
			else
			{
				// Auth-domain flow: the response domain must equal the domain name of the user's
				// first JWT-enabled auth domain. When there is none, authDomain is null and never
				// matches.
				AccountsProto.Account.AuthDomain.JWTConfiguration highPriorityJWT = JWTUtil.getHighPriorityJWTAuthDomain(user);
				String authDomain = highPriorityJWT != null ? highPriorityJWT.getParent().getDomainName() : null;
				if(!responseAuthDomain.equals(authDomain))
				{
					return IAMStatusCode.StatusCode.UNAUTHORIZED_JWT_USER;
				}
			}
			
			String serviceName = handler.getServiceName(request);
			String serviceUrl = securityRequest.getParameter("return_to"); 
			
			SignInParams params = new SignInParams();
			params.setServiceName(serviceName);
			params.setServiceUrl(serviceUrl);
			params.setOrgType(ClientPortalUtil.getCurrentOrgType());
			
			// Keep the auth domain and org of this JWT sign in with the session
			JSONObject jwtSession = new JSONObject();
			// The auth domain and org of this sign-in are passed into the session parameters
			// through SignInParams.
			jwtSession.put("auth_domain", responseAuthDomain);
			jwtSession.put("zoid", zoidStr);
			params.setJWTSession(jwtSession);
			
			// True when the request already carries a signed-in user with the same zuid as the JWT
			// user.
			boolean isCurrentUser = IAMUtil.getCurrentUser() != null && IAMUtil.getCurrentUser().getZuid().equals(user.getZuid());
			
			// Handle Reauth Session
			statusCode = handleReauthSession(request, response, user, params, serviceName, serviceUrl, isCurrentUser);
			if(statusCode != null)
			{
				return statusCode;
			}
			
			// When the JWT user is already signed in, handleReauthSession has already extended
			// that session, so a new one is created only here.
			if(!isCurrentUser) 
			{
				 // Create new session
				SigninUtil.validateAndRedirectToSession(user, params, securityRequest, response, AccountsConstants.UserOperation.SIGNIN, AccountsConstants.SignInPrimaryModes.JWT, false, AccountsConstants.IdentityProvider.JWT.getDomain());
			
				// If a signed-in user is still attached to the request after the new session is
				// set up, that user's ticket is queued for sign-out. The digest of the token pair
				// read from the cookie is queued with it.
				if(IAMUtil.getCurrentUser() != null) 
				{
					TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(securityRequest, IAMUtil.getCurrentUser().getZaid(), false);
			    	SignOutQueue.enq((Ticket) IAMUtil.getCurrentUser() , com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
				}
			}
		}
		catch(Exception e)
		{
			// Any unexpected exception, including one from the user or policy lookups, becomes
			// JWT_GENERAL_ERROR.
			LOGGER.log(Level.SEVERE, "Error while processing JSON Web Token", e);
			// Error in Getting and Verifying User
			return IAMStatusCode.StatusCode.JWT_GENERAL_ERROR;
		}
		return null;
	}
	
	/**
	 * Looks for pending reauth data ("jwt_ra_data") in the user-aux cache of the signed-in user.
	 * If there is data, the JWT user must be that same user; the entry is then used to finish the
	 * reauth with its stored service url, service name, action id and post flag. If there is no
	 * data and the user is the same, the cookie validity is extended and the request is
	 * redirected. Otherwise nothing happens and null is returned, and the caller creates a new
	 * session.
	 */
	private StatusCode handleReauthSession(HttpServletRequest request, HttpServletResponse response, User currentUser, SignInParams params, String serviceName, String returnToURL, boolean isCurrentUser) throws Exception
	{
		JSONObject details = null;
		MemCacheKey reauthTempDataKey = null;
		if(IAMUtil.getCurrentUser() != null)
		{
			reauthTempDataKey = ReauthUtil.getReauthTempDataKey();
			String resp = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthTempDataKey);
			JSONObject jsonObject = Util.convertToJson(resp);
			if(jsonObject != null && jsonObject.has("jwt_ra_data"))
			{
				details = jsonObject.getJSONObject("jwt_ra_data");
			}
		}

		if(details != null)
		{	
			if(!isCurrentUser) 
			{
				return StatusCode.JWT_INVALID_SESSION;
			}

			// The cache entry is deleted before the reauth is handled, so the stored data is used
			// only once.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX,reauthTempDataKey);
			ReauthUtil.handleReAuthAndRedirectToSession(request, response, currentUser, details.optString("serviceurl"), details.optString("servicename",null), details.optString("actionid",null), "true".equals(details.optString("isPostAction")), AccountsConstants.IdentityProvider.JWT, AccountsInternalConst.AuthType.primary, false);
		}
		else if(isCurrentUser)
		{
			// Increase session validity
			SigninUtil.extendValidityOfCookie(request, response, currentUser, params);
			ReauthUtil.handleReAuthAndRedirectToSession(request, response, currentUser, returnToURL, serviceName, null, false, AccountsConstants.IdentityProvider.JWT, AccountsInternalConst.AuthType.primary, true);
		}
		return null;
	}
}
