/*
 * Handles the Google OAuth callback for sign-in, and POST requests run the same logic as GET.
 * Unless a setting forwards the whole request elsewhere, it recovers the state JSON, passes it
 * with this servlet's callback URI to GoogleOAuthUtil.handleResponse, and, if a user comes back,
 * forwards to the login URL built for that user. A ResourceException from any of these steps
 * clears the digest data and picks an error page and message by error code. The servlet context
 * stored by init is what every forward goes through.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.unauth.DCLHandshakeAction;
import com.zoho.accounts.internal.GoogleOAuthUtil;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GOAuthResponse extends HttpServlet {
	
	private static final long serialVersionUID = -821028495100675756L;
	static final Logger LOGGER = Logger.getLogger(GOAuthResponse.class.getName());	
/**
 * Set in init and used for every forward in doGet, so init must have run before a request arrives.
 */
ServletContext context = null;
	
	
	@Override
	public void init( ServletConfig config) throws ServletException
	{
	    try
	    {
	        // Calling super.init keeps getServletConfig working, and any failure here is rethrown
	        // wrapped in a ServletException.
	        super.init(config);
	        this.context = config.getServletContext();
	    }
	    catch(Exception e)
	    {
	        throw new ServletException("Exception while initializing UserServlet",e);
	    }
	}

	public void doGet( HttpServletRequest request , HttpServletResponse response )throws ServletException, IOException {
		try
		{
			// When this setting is on (its default is true), the whole callback is forwarded to
			// /oauthcallback with a marker attribute, and the return keeps the rest of
			// this method from touching the forwarded response.
			if((Boolean)AccountsConfiguration.getConfigurationTyped("google.commonfs.response.redirect",true))
			{
				request.setAttribute("google.commonfs.response.redirect","true");
				request.getRequestDispatcher("/oauthcallback").forward(request, response);
				return;
			}
			
			// State comes from the thread-local first, and otherwise from the handshake "state"
			// value parsed as JSON. A parse failure is only logged and leaves the map null.
			JSONObject statePramMap = Util.getTempAuthTokenDataFromThreadLocal();
			if(statePramMap == null)
			{
				String stateStr =  DCLHandshakeAction.getFromState("state");
				
				if(Util.isValid(stateStr))
				{
					try 
					{
						statePramMap = new JSONObject(stateStr) ;
					} 
					catch (JSONException e) 
					{
						LOGGER.log(Level.WARNING,"Exception while initing from state", e);
					}
				}
			}
			AccountsProto.Account.User user = null;
			
			// The callback URI given to handleResponse is this servlet's own path under the IAM
			// URL.
			String redirect_uri = Util.getIAMURL() + "/goauthresponse";
			user = GoogleOAuthUtil.handleResponse(request, response,statePramMap,redirect_uri);
			
			// A null user means nothing is forwarded or written here.
			if( user != null)
			{
				
				String serviceName = statePramMap.optString("servicename");
				String domain_name = AccountsConstants.IdentityProvider.GAPPS.getDomain();
				
				String serviceUrl = statePramMap.optString("serviceurl");
				
				// The fsuser value is appended only when the state asks for it and the attribute
				// is present; for example, serviceurl gains an fsuser=value parameter through
				// IAMUtil.appendParam.
				if(statePramMap.has("isNewUserParamNeeded") && statePramMap.optBoolean("isNewUserParamNeeded") && request.getAttribute("fsuser") != null) {
					
					serviceUrl = IAMUtil.appendParam(serviceUrl, "fsuser", request.getAttribute("fsuser").toString());
				}

				String loginParam = OpenIDUtil.authenticateAndGetLoginURL(request, response, user, serviceName, serviceUrl, domain_name, null, true);
				// A null login URL ends the request without any forward.
				if(loginParam != null)
				{
					// Digest data is cleared and the federated flag is set before forwarding to
					// the login URL.
					FSConsumerUtil.clearDataFromDigest(request, response);
					request.setAttribute("X--FEDERATED-SIGNIN", true);
					this.context.getRequestDispatcher(loginParam).forward(request, response); 
				}
			}
		} 
		catch(ResourceException e) {
			// Clearing the digest and setting the IDP happen for every error code, before the
			// error page is chosen.
			FSConsumerUtil.clearDataFromDigest(request, response);
			request.setAttribute("IDP", AccountsConstants.IdentityProvider.GAPPS.getDomain());
			// These three codes get message kind 2 on the error page.
			if( e.getErrorCodeObj() == IAMException.IAMErrorCode.OA104 ||
				e.getErrorCodeObj() == IAMException.IAMErrorCode.OA100 ||
				e.getErrorCodeObj() == IAMException.IAMErrorCode.Z117 
			){
				request.setAttribute("ERROR_MESSAGE", FSConsumerUtil.getErrorMessage(2, request, AccountsConstants.IdentityProvider.GAPPS.getDomain()));
				this.context.getRequestDispatcher("/ui/unauth/openiderror.jsp").forward(request, response);
			}
			else if(e.getErrorCodeObj() == IAMException.IAMErrorCode.U144)
			{
				if(e.getMessage() != null)
				{
					// A conflict message such as "a@x__CONFLICT__b@y" yields OLD_EMAIL a@x and
					// NEW_EMAIL b@y. Any other split count sets only the conflict flag.
					String[] emails = e.getErrorMessage().split("__CONFLICT__");
					if(emails.length == 2)
					{
						request.setAttribute("OLD_EMAIL", emails[0]);
						request.setAttribute("NEW_EMAIL", emails[1]);				
					}
				}
				request.setAttribute("IS_CONFLICTERROR", true);
				request.setAttribute("ERROR_MESSAGE", FSConsumerUtil.getErrorMessage(2,request, AccountsConstants.IdentityProvider.GAPPS.getDomain()));
				this.context.getRequestDispatcher("/ui/unauth/openiderror.jsp").forward(request, response); 
			}
			else if( e.getErrorCodeObj() != IAMException.IAMErrorCode.Z112 && e.getErrorCodeObj() != IAMException.IAMErrorCode.Z116 )
			{
				// All remaining codes except Z112 and Z116 get message kind 1, while those two are
				// only logged.
				request.setAttribute("ERROR_MESSAGE", FSConsumerUtil.getErrorMessage(1, request, AccountsConstants.IdentityProvider.GAPPS.getDomain()));
				this.context.getRequestDispatcher("/ui/unauth/openiderror.jsp").forward(request, response); 
			}
			// OA100 logs just its code without a stack trace, and every other code is logged with
			// the exception.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.OA100)
			{
				LOGGER.log(Level.WARNING,"Google OAuth Exception :  "+ e.getErrorCodeObj().getErrorCode());
			}
			else
			{
				LOGGER.log(Level.WARNING,null,e);
			}
			
		}
	}
	
	public void doPost( HttpServletRequest request, HttpServletResponse response )throws ServletException, IOException {
		// Delegating lets the callback arrive by either GET or POST.
		doGet(request, response);
	}	
	
	
	
}
