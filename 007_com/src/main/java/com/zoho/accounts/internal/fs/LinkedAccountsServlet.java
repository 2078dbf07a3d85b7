/*
 * Starts linking an external provider account to the signed-in user. The provider parameter picks
 * the identity provider. The request is refused when linked accounts are hidden by configuration,
 * the user is unconfirmed, or the user is blocked for that provider. Otherwise a linked-account
 * federated action builds the provider URL and the browser is redirected there. Any failure is
 * recorded on the request and forwarded to the status page.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.actions.fs.LinkedAccounts;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class LinkedAccountsServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(LinkedAccounts.class.getName());
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String providerName = request.getParameter("provider");
		// The lower-cased name must match an OAuthProvider constant. This runs before the try
		// block, so its exception is not handled by the catch below.
		AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(providerName.toLowerCase());
		try {
		    IAMException.IAMErrorCode errorcode = null;
            // Because of short-circuit evaluation, the blocked-user check runs only when the first
            // two tests pass. errorcode is therefore null for a hidden feature or an unconfirmed
            // user, and U141 is used.
            if ((!"false".equals(AccountsConfiguration.getConfiguration("hide.linked.accounts", "false")))
                    || !IAMUtil.getCurrentUser().isConfirmed()
                    || (errorcode = FSConsumerUtil.isFederatedBlockedUser(IAMUtil.getCurrentUser(), oauthProvider.getIDP())) != null) { // No I18N
                throw new IAMException(errorcode != null ? errorcode	: IAMException.IAMErrorCode.U141);
            }
		    
			FederatedActions fedIns = FederatedActions.getInstance(FederatedActions.FederatedActionsImpls.LINKED_ACCOUNT, request, response, providerName);
			String url = fedIns.initiateFSRequest(new JSONObject());
			response.sendRedirect(url);
		}catch(Exception e) {
		    LOGGER.log(Level.SEVERE, "Exception while adding linked accounts : "+ providerName, e);
		    // Failure details are stored on the request for the status page, which is reached by
		    // forward rather than redirect so those attributes stay available.
		    FSConsumerUtil.setFederatedFailureData(e, request, null, oauthProvider.getIDP());
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
		}
	}

}
