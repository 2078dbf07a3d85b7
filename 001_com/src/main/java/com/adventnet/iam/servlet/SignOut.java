package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.signout.SignOutUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-out that a servlet runs for the current user when an identity provider asks for it
 * (the SAML logout request servlet): it closes the session of this browser and clears its cookies.
 */
public class SignOut {

	/**
	 * Deletes the session token that this browser's cookies name for the current user; nothing
	 * without a current user or token.
	 */
	public static void closeTicket(HttpServletRequest request, HttpServletResponse response) {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			return;
		}
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, user.getZaid(), false);
		String digestADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
		if (IAMUtil.isValid(digestADT)) {
			SignOutUtil.deleteAndGetUserAllDomainsToken(request.getParameter("servicename"), request.getHeader("User-Agent"), user, request.getRemoteAddr(), request.getHeader("Referer"), digestADT, AccountsConstants.AuditOperation.SIGN_OUT_SAML, true); //No I18N
		}
	}

	public static void removeIAMCookies(HttpServletRequest request, HttpServletResponse response) {
		SignOutUtil.removeIAMCookies(request, response);
	}
}
