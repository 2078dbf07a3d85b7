/*
 * Handles the browser redirect back from an OIDC identity provider. doGet sends a
 * provider-reported error, or any non-null status from handleOIDCResponse, to an error JSP.
 * handleOIDCResponse returns null once it has itself redirected or written the response. It
 * decodes the state, checks it against stored temporary token details, lets an OIDCHandler
 * validate the authentication and fetch user details, and then takes one of two paths. If the IdP
 * user matches the current session, it refreshes or re-authenticates that session. Otherwise it
 * signs the user in, signs them up or associates the account, and queues any previous session for
 * sign-out.
 */
package com.zoho.accounts.internal.oidc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.actions.fs.FederatedActions.FSConstansts;
import com.zoho.accounts.actions.fs.FederatedActions.FederatedActionsImpls;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OIDCAuthResponseServlet extends HttpServlet{

	private static final long serialVersionUID = -3239815771596886439L;

	private static final Logger LOGGER = java.util.logging.Logger.getLogger(OIDCAuthResponseServlet.class.getName());
	/**
	 * The content type is set to HTML before branching, because every exit either forwards to the
	 * error JSP or redirects.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse  response) throws ServletException, IOException{
		response.setContentType(Representation.ContentType.HTML.toString());

		String error = request.getParameter("error");
		IAMStatusCode.StatusCode errorCode = null;
		// Any non-empty error parameter from the provider stops processing and is reported as a
		// permission denial.
		if(IAMUtil.isValid(error)){
			LOGGER.log(Level.SEVERE, "@@@ OIDC User Permission Denied. ErrorMessage : {0}", new Object[]{error});
			errorCode = IAMStatusCode.StatusCode.OIDC_USER_PERMISSION_DENIED;
			forwardToErrorPage(request, response, errorCode);
			return;
		}
		else if((errorCode = handleOIDCResponse(request, response)) != null){
			LOGGER.log(Level.SEVERE, "@@@ Not a valid OIDC Response, ErrorMessage : {0}", new Object[]{errorCode.getMessage()});
			forwardToErrorPage(request, response, errorCode);
			return;
		}
	}

	/**
	 * Returns null once it has produced the response itself, or otherwise the status code to show.
	 * Every exception is mapped to a status, and digest data is cleared.
	 */
	private IAMStatusCode.StatusCode handleOIDCResponse(HttpServletRequest request, HttpServletResponse response){
		try
		{	
			String provider = null;
			FederatedActionsImpls oidcAction = null;
			// When the state is missing, provider stays null and the check below returns
			// INVALID_OIDC_PROVIDER. When the state has no provider, optString gives an empty
			// string with the same result.
			JSONObject jsonState = FSConsumerUtil.getJsonFromState(request);
			if(jsonState != null){
				int classId = jsonState.optInt(FSConstansts.FS_HandlerID.name());
				oidcAction = FederatedActionsImpls.getByClassID(classId);
				provider = jsonState.optString("provider");
			}
			if(!IAMUtil.isValid(provider)){
				return IAMStatusCode.StatusCode.INVALID_OIDC_PROVIDER;
			}
			else if(!(FederatedActionsImpls.SIGNIN == oidcAction || FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT == oidcAction)){
				return IAMStatusCode.StatusCode.OIDC_INVALID_REQUEST;				
			}
			JSONObject oidcDetails = CSPersistenceAPIImpl.getTempTokenDetail();
			// The stored temporary details must match the incoming state; any non-null status
			// rejects the request.
			IAMStatusCode.StatusCode statusCode = OpenIDUtil.validateStateParam(oidcDetails, jsonState);
			if(statusCode != null){
				return statusCode;
			}
			String serviceName = oidcDetails.optString("zservice");
			// The service name comes from "zservice" and falls back to "servicename" when zservice
			// is empty.
			serviceName = Util.getAppName(IAMUtil.isValid(serviceName) ? serviceName : oidcDetails.optString("servicename"));
			OIDCHandler oidcHandler = OIDCHandler.getInstance(request, serviceName, provider);
			statusCode = oidcHandler.validateOIDCAuthentication(request);
			if(statusCode != null){
				return statusCode;
			}
			// Null user details skip straight to OIDC_INVALID_REQUEST at the end of the try block.
			JSONObject userDetails = oidcHandler.getUserResponseFromIDP(request);
			if(userDetails != null){
				Map<String, String> userDataMap =  OpenIDUtil.getUserResponseAsMap(userDetails);
				String inputOpenID = userDataMap.get("uid");
				if(!IAMUtil.isValid(inputOpenID)){
					return IAMStatusCode.StatusCode.OIDC_INVALID_OPENID_RESPONSE;
				}
				String inputEmail = userDataMap.get("email");
				if(!IAMUtil.isValid(inputEmail)){
					return IAMStatusCode.StatusCode.OIDC_NO_SUCH_USER;					
				}
				User inputUser = com.adventnet.iam.internal.Util.USERAPI.getUser(inputEmail);
				// An unknown email is allowed only when JIT provisioning is enabled. openIdUser
				// then stays null, and the signup or associate branch is taken.
				if(inputUser == null && !oidcHandler.isJITProvisioningEnabled()){
					return IAMStatusCode.StatusCode.OIDC_NO_SUCH_USER;
				}
				// The mode check applies only to an existing account.
				statusCode = inputUser != null ? oidcHandler.isCurrentModeAllowedForUser(inputUser) : null;
				if( statusCode != null){
					return statusCode;
				}
				User openIdUser = inputUser != null ? oidcHandler.getOpenIdUserDetails(userDataMap) : null;
				User currentUser = IAMUtil.getCurrentUser();
				String sessionId = userDataMap.get("sid");
				JSONObject oidcSessionData = oidcHandler.getOIDCSessionData(sessionId, inputEmail);
				String serviceURL = Util.getAppURL(serviceName, oidcDetails.optString("serviceurl"));
				// True only when a session user exists and their zuid equals the zuid resolved
				// from the IdP response.
				boolean isCurrentUser = currentUser != null && openIdUser != null && currentUser.getZuid().equals(openIdUser.getZuid());
				if(isCurrentUser){
					boolean isOAuthTokenType = IAMUtil.TokenType.OAUTHTOKEN ==  IAMUtil.getCurrentTokenType();
					String actionID = oidcDetails.optString("actionid");
					// The OIDC session data is merged into the stored token-pair details under
					// "oidc_auth", but only for non-OAuth tokens that already have details.
					if(oidcSessionData != null && !isOAuthTokenType){
						UserTokenPairDetails tokenPairDetails =  CSPersistenceAPIImpl.getUserTokenPairDetails(currentUser);
						if(tokenPairDetails != null && tokenPairDetails.hasDetails())
						{
							JSONObject jsonObject = new JSONObject(tokenPairDetails.getDetails());
							jsonObject.put("oidc_auth", oidcSessionData);
							CSPersistenceAPIImpl.updateUserTokenPairDetails(openIdUser,jsonObject.toString());
						}
					}
					// Re-authentication either closes the window, for a post-action on a non-OAuth
					// token, or redirects to the service URL returned by ReauthUtil.
					if(FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT == oidcAction){
						serviceURL = ReauthUtil.handleReAuthSession(request, currentUser, serviceURL, serviceName,actionID);
						if(oidcDetails.optBoolean("is_postaction") && !isOAuthTokenType){
							Util.closeWindow(response);
						}
						else{
							response.sendRedirect(serviceURL);
						}
						return null;
					}
					// For a plain sign-in by the same user, the cookie validity is extended, and a
					// re-auth session is added when the default re-auth interval requires it.
					SigninUtil.extendValidityOfCookie(request, response,openIdUser,new SignInParams());
					if(com.adventnet.iam.internal.Util.isReauthRequired(AccountsConfiguration.DEFAULT_REAUTH_INTERVAL_SECONDS.toIntValue(), false)){
						serviceURL = ReauthUtil.handleReAuthSession(request, openIdUser, serviceURL, serviceName,actionID);
					}
					response.sendRedirect(serviceURL);
					return null;
				}
				else{
					// Re-authentication requires the IdP user to match the current session; a
					// mismatch or no session gives OIDC_INVALID_SESSION.
					if(FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT == oidcAction){
						return IAMStatusCode.StatusCode.OIDC_INVALID_SESSION;
					}
					SignInParams params = new SignInParams(oidcDetails);
					if(oidcSessionData != null){
						params.setOIDCSession(oidcSessionData);
					}
					if(openIdUser != null){
						FSConsumerUtil.handleOIDCSignin(request, response, openIdUser, userDataMap, oidcHandler.getIdentityProvider(),oidcDetails,params);
					}
					else{
						// The raw IdP response is stored as "fsresponse" for the signup or
						// association handler.
						oidcDetails.put("fsresponse", userDetails.toString());
						oidcHandler.handleOIDCSignupOrAssociate(request, response,userDataMap,oidcDetails,params);
					}

					// Any earlier session belongs to a different user, so after the new sign-in
					// its token pair is queued for sign-out.
					if(currentUser != null){
						TokenPairAuthHeader  tokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request,currentUser.getZaid(),DataHandler.getInstance().isClientPortal());
						SignOutQueue.enq((Ticket) currentUser, Util.getDigestADTFromTokenPair(tokenPairAuth));
					}
					return null;
				}	
			}
			return IAMStatusCode.StatusCode.OIDC_INVALID_REQUEST;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Error while processing OIDCResponse",ex);
			FSConsumerUtil.clearDataFromDigest(request, response);
			if(ex instanceof IAMException)
			{
				IAMException iex = (IAMException) ex;
				// Four IAM error codes map to OIDC_ACCESS_DENIED; every other exception becomes
				// OIDC_GENERAL_ERROR.
				if (IAMException.IAMErrorCode.OA100 == iex.getErrorCodeObj()
						|| IAMException.IAMErrorCode.OA104 == iex.getErrorCodeObj()
						|| IAMException.IAMErrorCode.OA101 == iex.getErrorCodeObj()
						|| IAMException.IAMErrorCode.OA103 == iex.getErrorCodeObj())
				{
					return IAMStatusCode.StatusCode.OIDC_ACCESS_DENIED;
				}

			}
			return IAMStatusCode.StatusCode.OIDC_GENERAL_ERROR;
		}
	}

	private static void forwardToErrorPage(HttpServletRequest request, HttpServletResponse  response, IAMStatusCode.StatusCode errorCode) throws ServletException, IOException {
		// The error JSP reads the status code from the "statuscode" request attribute.
		request.setAttribute("statuscode", errorCode);
		request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
	}

}
