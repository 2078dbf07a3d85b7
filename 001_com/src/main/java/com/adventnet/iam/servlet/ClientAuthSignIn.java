/*
 * Redirects the signed-in user to a service URL, adding a client token-pair ticket in the URL
 * fragment. The ticket is added only when the service domain allows client auth or the user trusts
 * that URL. The URL is resolved from the servicename and serviceurl parameters and transformed for
 * the present location. In every other case, including any exception inside the try, the user is
 * sent to the IAM home URL.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet redirects the signed-in user to the service URL with a client ticket
 */
public class ClientAuthSignIn extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(ClientAuthSignIn.class.getName());

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException
	{
		String serviceName = req.getParameter("servicename");
		String serviceurl = req.getParameter("serviceurl");
		// Resolution and transformation run outside the try, so exceptions thrown here are not
		// caught by its catch.
		serviceurl = Util.getBackToURL(serviceName, serviceurl);
		serviceurl = DCLUtil.transformUrl(serviceurl, serviceName, DCLUtil.getPresentLocation(), false);
		try
		{
			User user = IAMUtil.getCurrentUser();
			String serviceDomain = IAMUtil.getDomain(serviceurl); 
			LOGGER.log(Level.FINE, "The servicename is {0} : servicedomain is {1}", new Object[]{serviceName, serviceDomain});
			// Either the per-service domain allowance or the user's own trusted domain is enough
			// to issue a ticket.
			if (CSPersistenceAPIImpl.isClientAuthAllowedForServiceDomain(serviceName, serviceDomain) || IAMUtil.isUserTrustedDomain(user.getZUID(), serviceurl))
			{
				// The pair found for the current ticket supplies its parent token as rawADT (null
				// when none is found), from which a CLIENT-type ticket bound to serviceurl is
				// generated.
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@", IAMUtil.getCurrentTicket()).GET();
				String rawADT = tpat != null ? tpat.getParent().getToken() : null;
				String tokenPairTicket = Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid() , user.getZUID()+"", rawADT, AccountsInternalConst.TokenPairAuthoTokenType.CLIENT,serviceurl);
				serviceurl = IAMUtil.isValid(tokenPairTicket) ? serviceurl + "#ticket="+tokenPairTicket : serviceurl;
				res.sendRedirect(serviceurl);
				return;
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while generating client ticket", e);
		}
		// Reached when the domain is not allowed or after an exception.
		res.sendRedirect(Util.getIAMURL()); //return to IAM home, if there is some error or not allowed
	}
}
