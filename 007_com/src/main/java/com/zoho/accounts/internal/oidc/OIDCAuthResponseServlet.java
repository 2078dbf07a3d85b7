/*
 * Handles the browser's return from an OpenID Connect identity provider and turns it into a
 * sign-in or linking step, or into an error page. doGet rejects a provider-reported error first,
 * then runs handleOIDCResponse, which goes through these steps in order: it reads the action and
 * provider from the state value, gets token details from the federated action, checks the state,
 * picks an OIDCHandler, fetches and verifies the user's identity, and resolves the account. It
 * then hands everything to the action's own handleOIDCResponse. Any non-null StatusCode from that
 * chain is rendered through forwardToErrorPage.
 */
package com.zoho.accounts.internal.oidc;

import static com.adventnet.iam.internal.Util.USERAPI;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.SystemOpenId;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.actions.fs.FederatedActions.FSConstansts;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Representation.ContentType;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class OIDCAuthResponseServlet extends HttpServlet
{
    private static final long serialVersionUID = -3239815771596886439L;
	private static final Logger LOGGER = Logger.getLogger(OIDCAuthResponseServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
		response.setContentType(ContentType.HTML.toString());
		
		// Any non-empty error parameter ends the request before the state or token is read, and
		// always shows the permission-denied status.
		String error = request.getParameter("error");
		if(IAMUtil.isValid(error)) {
		    LOGGER.log(Level.SEVERE, "@@@ OIDC User Permission Denied. ErrorMessage : {0}", new Object[] {error});
		    forwardToErrorPage(request, response, StatusCode.OIDC_USER_PERMISSION_DENIED);
		    return;
        }

		// A null result ends the request here without further output; only a non-null status goes
		// to the error page.
		StatusCode statusCode = handleOIDCResponse(request, response);
		if(statusCode != null) {
		    LOGGER.log(Level.SEVERE, "@@@ Not a valid OIDC Response, ErrorMessage : {0}", new Object[] {statusCode.getMessage()});
            forwardToErrorPage(request, response, statusCode);
        }
    }
    
    /**
     * Returns null when processing finished without an error status to show, otherwise the first
     * failing check's status; exceptions are mapped in the catch block instead of escaping.
     */
    private StatusCode handleOIDCResponse(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        OIDCHandler oidcHandler = null;
		Map<String, String> userDataMap = null;

		try
        {
			JSONObject jsonState = FSConsumerUtil.getJsonFromState(request);
			FederatedActions.FederatedActionsImpls oidcAction = null;

			String provider = null;
			if(jsonState != null){    
        		// An unknown or missing handler ID maps to SIGNIN: a state without the
        		// FS_HandlerID key reads as -1, getByClassID yields null, and the next line
        		// substitutes SIGNIN.
        		oidcAction = FederatedActions.FederatedActionsImpls.getByClassID(jsonState.optInt(FSConstansts.FS_HandlerID.name(), -1));
        		oidcAction = oidcAction == null ? FederatedActions.FederatedActionsImpls.SIGNIN : oidcAction;
			    provider = jsonState.optString("provider");
			}
			// The provider comes only from the state, so a missing or unreadable state also ends
			// here with INVALID_OIDC_PROVIDER.
			if(!IAMUtil.isValid(provider)){
				return StatusCode.INVALID_OIDC_PROVIDER;
			}

			if(oidcAction == null){
				return StatusCode.OIDC_INVALID_REQUEST;
			}
			
			FederatedActions oidcActionHandler = FederatedActions.getInstance(oidcAction, request, response, provider);
			
			JSONObject oidcDetails = oidcActionHandler.getTokenDetails();
			// The token details read by the action are compared with the decoded state; a mismatch
			// stops processing before any call to the identity provider.
			StatusCode statusCode = OpenIDUtil.validateStateParam(oidcDetails, jsonState);
			if(statusCode != null){
			    return statusCode;
			}

			String serviceName = oidcDetails.optString("zservice");
			// "zservice" wins over "servicename": with zservice absent and servicename "mail",
			// getAppName receives "mail".
			serviceName = Util.getAppName(IAMUtil.isValid(serviceName) ? serviceName : oidcDetails.optString("servicename"));
		
			// The concrete handler depends on the request URI, so this servlet must be mapped
			// under the paths OIDCHandler.getInstance recognises.
			oidcHandler = OIDCHandler.getInstance(request, serviceName, provider);	
            statusCode = oidcHandler.validateOIDCAuthentication(request);
            if(statusCode != null){
                return statusCode;
            }

			JSONObject userDetails = oidcHandler.getUserResponseFromIDP(request);
			if( userDetails != null )
			{
				userDataMap = OpenIDUtil.getUserResponseAsMap(userDetails);
                String inputOpenID = userDataMap.get("uid");
                if(!IAMUtil.isValid(inputOpenID)){
                    return StatusCode.OIDC_INVALID_OPENID_RESPONSE;
                }

                User inputUser = null;
                User openIdUser = null;
                SystemOpenId systemOpenId = DataHandler.getInstance().getOpenId(inputOpenID);
                // An existing OpenID link is tried first; its parent ZUID identifies the linked
                // account.
                inputUser = openIdUser = systemOpenId != null ? USERAPI.getUserFromZUID(systemOpenId.getParent().getZuid()) : null;
				if(openIdUser == null )
				{
					// With no linked account and JIT provisioning off, the account must already
					// exist under the returned email; with JIT on, inputUser stays null and the
					// mode check below is skipped.
					if(!oidcHandler.isJITProvisioningEnabled()){
					    inputUser = DataHandler.getInstance().getUserByEmail(userDataMap.get("email"));
					    if(inputUser == null) {
					        return StatusCode.OIDC_NO_SUCH_USER;
                        }
                    }
				}
				statusCode = inputUser != null ? oidcHandler.isCurrentModeAllowedForUser(inputUser) : null;
				if(statusCode != null){
					return statusCode;
				}
				// The raw token response is dropped before the details are stored as fsresponse;
				// userDataMap was built earlier and is not affected.
				if(userDetails.has("payload_response"))
                {
					userDetails.remove("payload_response");
				}
				oidcDetails.put("fsresponse", userDetails.toString());
				oidcDetails.put("servicename", serviceName);
				return oidcActionHandler.handleOIDCResponse(userDataMap, oidcDetails, oidcHandler, systemOpenId);
			}
			else
            {
				return StatusCode.OIDC_INVALID_REQUEST;
			}
        }
		catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Error while processing OIDCResponse", e);
            // Federated data kept in the digest is cleared on every failure, so a retry starts
            // without it.
            FSConsumerUtil.clearDataFromDigest(request, response);
            // On a client server, an IAMException whose code is not listed below falls through to
            // OIDC_GENERAL_ERROR and is never forwarded to the linked-accounts status page.
            if(ClientPortalUtil.isClientServer() && e instanceof IAMException)
            {
                IAMException ex = (IAMException)e;
                if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.O101)
                {
                    return StatusCode.INVALID_PORTAL;
                }
                else if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.O123)
                {
                    return StatusCode.INACTIVE_PORTAL;
                }
                else if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.O116)
                {
                    // The portal admin's email is placed on the request so the error page can show
                    // it for this limit error.
                    String adminEmailId = ClientPortalUtil.getPortalAdminEmail(ClientPortalUtil.getCurrentZAID());
                    request.setAttribute("admin_email", adminEmailId);
                    return StatusCode.OIDC_MAX_USER_LIMIT_REACHED_IN_PORTAL;
                }
                else if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.O140)
                {
                    String adminEmailId = ClientPortalUtil.getPortalAdminEmail(ClientPortalUtil.getCurrentZAID());
                    request.setAttribute("admin_email", adminEmailId);
                    return StatusCode.UNAPPROVED_USERS_LIMIT_EXCEEDED;
                }
            }
            else if(e instanceof IAMException && oidcHandler != null)
            {
                FSConsumerUtil.setFederatedFailureData(e, request, userDataMap, oidcHandler.getIdentityProvider());
                request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
                return null;
            }
		    return StatusCode.OIDC_GENERAL_ERROR;
		}
    }

    private static void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, StatusCode statusCode) throws ServletException, IOException
	{
	    // The status travels as a request attribute named "statuscode" for the error JSP to read.
	    request.setAttribute("statuscode", statusCode);
	    request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
	}
}
