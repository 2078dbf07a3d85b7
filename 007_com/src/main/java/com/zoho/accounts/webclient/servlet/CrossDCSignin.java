/*
 * Completes a sign-in handed over from another data centre. The request path picks the token type.
 * The federated redirect uses the digest directly as an fs token. The QR redirect unwraps a JWE
 * token to its session id and uses type qrsignin. Any other path fails with Z113. A valid token is
 * removed from cache and its "zuid" resolved to a user. If the browser already holds that user's
 * session, the cookie is extended and the user is redirected through reauth. Otherwise a new
 * sign-in is made and the previous user's session is queued for sign-out.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.QRCodeJWEToken;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CrossDCSignin extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(CrossDCSignin.class.getName());
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException 
	{
		try
		{
			String tmpToken = request.getParameter("digest"); // NO I18N
			String uri = request.getRequestURI();
			String cPath = request.getContextPath();
			AccountsConstants.TokenType tType = null;
			
			if( uri.endsWith( cPath + Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_REDIRECT.getURI() ) )
			{ 
				tType = AccountsConstants.TokenType.fs;
			}
			else if( uri.endsWith( cPath + Util.AccountsUIURLs.CROSSDC_QRSIGNIN_REDIRECT.getURI() ) )
			{
				// An invalid JWE leaves tType null, so no token is looked up and the request ends
				// in Z113.
				QRCodeJWEToken jweToken = JSONWebEncryption.isValidToken(tmpToken) ? QRCodeJWEToken.getQRCodeTokenObj(tmpToken) : null;
				if( jweToken != null )
				{
					tmpToken = jweToken.getSessionId();
					tType = AccountsConstants.TokenType.qrsignin;
				}
			}
			else
			{	
				throw new IAMException(IAMException.IAMErrorCode.Z113.getErrorCode());
			}
		
			JSONObject tempToken = tType != null ? CSPersistenceAPIImpl.validateRedisTempToken(tmpToken,tType.name()) : null;
			
			if (tempToken != null && tempToken.has("details"))
			{
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tmpToken, tType.name()));
			
				JSONObject tokenDetails  = new JSONObject(tempToken.getString("details"));
				
				// An unknown zuid gives a null user, which falls through to the Z113 throw at the
				// end.
				User user = tokenDetails != null ? Util.USERAPI.getUserFromZUID(tokenDetails.optString("zuid")) : null;
				if ( user != null )
				{
					boolean isFederatedRequest = AccountsConstants.TokenType.fs == tType;
					AccountsInternalConst.OAuthProvider oauthProvider = null;
					
					if( isFederatedRequest )
					{
						// getString throws if "provider" is missing, and valueOf throws for an
						// unknown name; both end in the catch.
						oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(tokenDetails.getString("provider").toLowerCase());
					}
					
					User currentUser = IAMUtil.getCurrentUser();
					// Same-user is decided by comparing zuids, not by comparing the objects.
					boolean isCurrentUser = currentUser != null && ( currentUser.getZuid().equals(user.getZuid()) );
					SignInParams params = new SignInParams(request);
					
					if(isCurrentUser) //for current user
					{
						// Federated requests take the service from the stored token; QR requests
						// take it from the request parameters.
						String serviceName = isFederatedRequest ? tokenDetails.optString("servicename") : params.getServiceName();
						String serviceURL = isFederatedRequest ? tokenDetails.optString("serviceurl") : params.getServiceUrl();

						SigninUtil.extendValidityOfCookie(request, response, user, params);
						
						if(isFederatedRequest)
						{
							ReauthUtil.handleReAuthAndRedirectToSession(request, response, user, serviceURL, serviceName, null, false, oauthProvider.getIDP(), AccountsInternalConst.AuthType.primary, true);
						}
						else
						{
							// Marks the QR path for the reauth handler, which gets no identity
							// provider here.
							request.setAttribute("isCrossDCSmartSignin", true);
							ReauthUtil.handleReAuthAndRedirectToSession(request, response, user, serviceURL, serviceName, null, false, null, AccountsInternalConst.AuthType.primary, true);
						}
						// Returns so a successful redirect never reaches the Z113 throw below.
						return;
					}
					else //for other user. we need to do a logout
					{
						if(isFederatedRequest)
						{
							String fsResponse = tokenDetails.getString("fsresponse");
							IAMException.IAMErrorCode errorcode;
							// The blocked-user check runs only when a new session is created for a
							// different user.
							if((errorcode = FSConsumerUtil.isFederatedBlockedUser(user, oauthProvider.getIDP())) != null)
							{
								throw new IAMException(errorcode);
							}
							Map<String, String> userDetails = FSConsumerUtil.getUserDataMap(oauthProvider, fsResponse);
							FSConsumerUtil.handleOIDCSignin(request, response, user, userDetails, oauthProvider.getIDP(), tokenDetails, params);
						}
						else 
						{
							SigninUtil.validateAndRedirectToSession(user, params, request, response, AccountsConstants.UserOperation.SIGNIN, AccountsConstants.SignInPrimaryModes.QR_CODE, false, null);
						}
						
						// The old user is queued for sign-out only after the new sign-in has run.
						// The digest comes from that user's token-pair cookie.
						if(currentUser != null)
						{
							TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, currentUser.getZaid(), DataHandler.getInstance().isClientPortal());
							SignOutQueue.enq((Ticket) currentUser, com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
						}
						
						return;
					}
				}
			}
			// Reached whenever a check fails without an exception: wrong path, bad JWE, invalid
			// token or unknown user.
			throw new IAMException(IAMException.IAMErrorCode.Z113.getErrorCode());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error Occured", e);
			// Only Z113 sets ERROR_CODE 19; other failures forward to the status page without it.
			if(e instanceof IAMException && ((IAMException)e).getErrorCodeObj() == IAMException.IAMErrorCode.Z113)
			{
				request.setAttribute("ERROR_CODE", 19); //No I18N
			}
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response); //No I18N
		}
	}
}
