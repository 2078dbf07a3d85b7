/*
 * Starts a federated re-authentication: a POST naming a provider is answered with a redirect to
 * the URL that the FEDERATED_REAUTH_ENHANCEMENT flow builds for that provider. Optional service
 * name, service URL, post and action id parameters travel to that flow in a JSON object. Any
 * failure forwards to an error page with that object, the provider name and error code 5.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.actions.fs.FederatedActions;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class FederatedReauthServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(FederatedReauthServlet.class.getName());

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		JSONObject fsDetails = new JSONObject();
		String providerName = request.getParameter("provider");
		
		try
		{		  
			String post = request.getParameter("post");
			String serviceName = request.getParameter("servicename");
			String serviceUrl = request.getParameter("serviceurl");
			String reauthActionID = request.getParameter("actionid");

			// Only non-empty parameters are copied, so absent ones are left out of fsDetails
			// rather than stored as empty values.
			if(Util.isValid(serviceName)) {
				fsDetails.put("servicename", serviceName);
			}
			if(Util.isValid(serviceUrl)) {
				fsDetails.put("serviceurl", serviceUrl);
			}
			if(Util.isValid(post)) {
				fsDetails.put("post", post);
			}
			if(Util.isValid(reauthActionID)) {
				fsDetails.put("actionid", reauthActionID);
			}

			FederatedActions fedIns = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT, request, response, providerName);  
			String url = fedIns.initiateFSRequest(fsDetails);

			response.sendRedirect(url);
		}
		catch (Exception e) 
		{
			// fsDetails is created before the try, so the error page receives whatever was
			// gathered before the failure.
			LOGGER.log(Level.SEVERE, "GENERAL FEDERATED REAUTH EXCEPTION for the provider : ", e);
			request.setAttribute("token_details", fsDetails);
			request.setAttribute("idp", providerName);
			request.setAttribute("ERROR_CODE", 5);
			request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
		}

	}

}
