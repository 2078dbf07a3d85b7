/*
 * Starts linking a federated identity provider to the signed-in account on a POST to
 * /linkaccount/add. It gets a linked-account FederatedActions instance for the requested provider
 * and redirects the browser to the URL from initiateFSRequest. Failures are forwarded to the
 * /linkedaccounts/status page with status "error".
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.actions.fs.LinkedAccounts;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

@WebServlet("/linkaccount/add")
public class LinkedAccountsServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	/**
	 * Records are logged under the LinkedAccounts class name, not this servlet's.
	 */
	private static final Logger LOGGER = Logger.getLogger(LinkedAccounts.class.getName());

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try 
		{
			// Linked accounts hidden, unconfirmed or federation-blocked users are ignored
			if(!"false".equals(AccountsConfiguration.getConfiguration("hide.linked.accounts", "false"))
					|| !IAMUtil.getCurrentUser().isConfirmed()
					|| FSConsumerUtil.isFederatedBlockedUser(IAMUtil.getCurrentUser()))
			{
				return;
			}
			String providerName = request.getParameter("provider");
			FederatedActions fedIns = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.LINKED_ACCOUNT, request, response, providerName);
			// The empty JSON object carries no extra options into the request that builds the
			// provider redirect URL.
			String url = fedIns.initiateFSRequest(new JSONObject());
			response.sendRedirect(url);
			return;
		} 
		catch (Exception e)
		{
			String provider = request.getParameter("provider");
			LOGGER.log(Level.SEVERE, "Exception while adding linked accounts : "+provider,e);
			request.setAttribute("status", "error");
			request.setAttribute("provider", provider);
			// Errors, including a missing current user or an unknown provider, are shown on the
			// status page, which receives the status and provider attributes.
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
			return;
		}
	}

}
