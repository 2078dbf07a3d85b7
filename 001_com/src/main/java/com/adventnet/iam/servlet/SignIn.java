package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-in that a servlet hands a user to once an identity provider has authenticated the user
 * (the SAML response servlet): it opens the user's session through the session sign-in, which
 * sends the browser on to the service.
 */
public class SignIn {

	private static final Logger LOGGER = Logger.getLogger(SignIn.class.getName());

	/**
	 * Signs the user in; null on success, else the cause, the key of its message under IAM.ERROR.
	 * The request's zoho.idp attribute names the identity provider that authenticated the user and
	 * is.signup marks a user created by this sign-in. params may be null; the context is the
	 * calling servlet's.
	 */
	public static String authenticateUser(HttpServletRequest request, HttpServletResponse response, User user, SignInParams params, boolean isAjax, String serviceName, String serviceUrl, ServletContext context) {
		try {
			params = params != null ? params : new SignInParams();
			params.setServiceName(serviceName);
			params.setServiceUrl(serviceUrl);
			AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfDomain((String) request.getAttribute("zoho.idp")); //No I18N
			AccountsConstants.UserOperation operation = "true".equals(request.getAttribute("is.signup")) ? AccountsConstants.UserOperation.SIGNUP : AccountsConstants.UserOperation.SIGNIN; //No I18N
			SigninUtil.validateAndRedirectToSession(user, params, request, response, operation, AccountsConstants.SignInPrimaryModes.valueOf(idp.name()), false, idp.getDomain(), isAjax);
			return null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to sign the user in", e); //No I18N
			return "GENERAL"; //No I18N
		}
	}

	/**
	 * Opens the session of a user whose sign-in ends on a page of its own (the second factor set
	 * up at sign-in): the IAM ticket's cookie, when the ticket model gives one, and the session
	 * sign-in's token pair with its cookies. remember is the seconds to keep them, -1 for the
	 * browser session.
	 */
	public static TokenPairManager.TokenPairAuthHeader setCookieAndReturnTokenPair(HttpServletRequest request, HttpServletResponse response, User user, String iamTicket, int remember, boolean isSecure) throws IAMException {
		if (IAMUtil.isValid(iamTicket)) {
			IAMUtil.addCookie(response, IAMProxy.getIAMCookieName(), iamTicket, null, remember, isSecure, true, true);
		}
		SignInParams params = new SignInParams(request);
		params.setRemeberSignin(remember != -1);
		params.setRememberInSec(remember);
		params.setIsSecureOnly(isSecure);
		return SigninUtil.setCookieAndReturnTokenPair(request, new IAMResponse(response), user, DataHandler.getInstance().getCookieDomain(request), params);
	}
}
