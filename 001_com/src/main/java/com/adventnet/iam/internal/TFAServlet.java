package com.adventnet.iam.internal;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;

/**
 * The second factor of a sign-in (TFA): the details of the sign-in that waits for it, kept with
 * the temporary auth token of the request, and its end once the factor is verified.
 */
public class TFAServlet {

	private static final Logger LOGGER = Logger.getLogger(TFAServlet.class.getName());

	/**
	 * The TFA details of the current request's temporary auth token; null when the request has
	 * none.
	 */
	public static TFAUserDetails getCurrentTFAUserDetails() {
		AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
		JSONObject details = Util.getTempAuthTokenDataFromThreadLocal();
		return at == null || details == null ? null : new TFAUserDetails(details.toString(), at.getToken());
	}

	/**
	 * How long, in seconds, a device stays trusted for TFA once the user chose to remember it.
	 */
	public static int getTFATicketValidity() {
		return SigninUtil.getTFATicketValidity();
	}

	/**
	 * Ends the sign-in whose second factor was verified: the user gets the ticket's cookie (for
	 * the ticket's days when the sign-in is to be remembered, else for the browser session) and is
	 * sent on to the service's URL.
	 */
	public static void callSuccess(HttpServletRequest request, HttpServletResponse response, TFAUserDetails userDetails, String ticket) throws IOException {
		boolean secureOnly = IAMUtil.isSecure(userDetails.getUser().getZOID(), userDetails.getServiceUrl());
		long maxAge = userDetails.getRememberSignIn() != -1 ? AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds() : -1;
		IAMUtil.addCookie(response, IAMProxy.getIAMCookieName(), ticket, null, maxAge, secureOnly, true, true);
		String serviceUrl = userDetails.getServiceUrl();
		LOGGER.log(Level.FINE, "TFA complete for {0}, going to {1}", new Object[] {userDetails.getZuid(), serviceUrl}); //No I18N
		response.sendRedirect(IAMUtil.isValid(serviceUrl) ? serviceUrl : Util.getIAMURL());
	}
}
