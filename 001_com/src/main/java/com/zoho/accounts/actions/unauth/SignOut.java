/*
 * Signs users out of a client portal and manages client-portal auth tokens. logOutAndRedirect
 * requires a zaid, clears the IAM and token-pair cookies, and checks the redirect URI against the
 * portal's trusted domains. It then either hands off to SAML logout or redirects to the supplied
 * redirect URI. deleteClientAuthToken deletes one authtoken of a CLIENT account and reports the
 * result as JSON; removeClientPortalUserCookies clears only the portal's token-pair cookies.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AuthHeaderManager;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignOut extends ZohoActionSupport {

	private static final long serialVersionUID = -3080248166588994213L;

	private static final Logger LOGGER = Logger.getLogger(SignOut.class.getName());

	public void logOutAndRedirect() throws ServletException {
		try {
			OAuthParams params = new OAuthParams(request);
			String zaid = request.getParameter("zaid");
			if(!Util.isValid(zaid)) {
				// A missing zaid ends at the client error page with invalid_portal.
				response.sendRedirect("/accounts/clienterror?error=" + OAuthErrorCode.invalid_portal.name());
				return;
			}
			zaid = ClientPortalUtil.isClientServer() ? ClientPortalUtil.getPortalZaid(zaid) : zaid;
			// The email is captured before cookies are cleared because the SAML logout forward
			// below needs it.
			String email = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser().getPrimaryEmail() : null;
			String domain = !Util.isValid(zaid) ? IAMProxy.getIAMCookieDomain() : request.getServerName();
			// Users who are not client users also lose the main IAM cookie.
			if (!params.isClientUser()) {
				AuthHeaderManager manager = AuthHeaderManager.initFromCookie(request, AuthHeaderManager.getIAMCookieName());
				manager.setCookieDomain(domain);
				AuthHeaderManager.removeAuthHeaderForAuthHeaderManager(request, response, manager, zaid);
			}
			AuthHeaderManager manager = TokenPairManager.initFromCookie(request, zaid, params.isClientUser());
			manager.setCookieDomain(domain);

			User u = null;
			try {
				// With a token, the redirect URI is checked against the portal of the token's
				// user; without one, it is checked against the zaid alone.
				if (manager.getAuthHeaders() != null && !manager.getAuthHeaders().isEmpty()) {
					u = IAMProxy.getInstance().getUserAPI().getTicketUser(((AuthHeader) manager.getAuthHeaders().get(0)).getAuthtoken());
					if (u != null) {
						ClientPortalUtil.validatePortalTrustedDomain(request, Accounts.getUserURI(zaid, u.getZuid()).GET(), params.getRedirectUri());
					}
				} else {
					ClientPortalUtil.validatePortalTrustedDomainWithZAID(request, zaid, params.getRedirectUri());
				}
			}catch(OAuthException e) {
				// Only an invalid redirect URI goes to the error page; other OAuth errors are
				// rethrown and end as a ServletException.
				if(OAuthErrorCode.invalid_redirect_uri.equals(e.getErrorCode())) {
					response.sendRedirect("/accounts/clienterror?error="+e.getErrorCode().name());
					return;
				}
				throw e;
			}
			Saml saml = null;
			// The SAML lookup stores the user's token-pair details as a request attribute for the
			// SAML logout handler; any error is logged and logout continues.
			if (zaid != null) {
				try {
					saml = Util.ORGAPI.getSaml(zaid, "saml");
					if (saml != null && saml.getIsSamlEnabled()) {
						if(!manager.getAuthHeaders().isEmpty()) {
							String digestADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair((TokenPairAuthHeader)manager.getAuthHeaders().get(0));
							User user = IAMUtil.getCurrentUser();
							if(digestADT!=null && user!=null) {
								UserAllDomainsToken uadt = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZUID(), digestADT).getQueryString()
								.addSubResource(Accounts.RESOURCE.USERTOKENPAIRDETAILS.table()).build().GET();
								if(uadt!=null) {
									request.setAttribute("user.tokenpair.details", uadt.getUserTokenPairDetails());
								}
							}
					}
				}
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while geting saml logout :: {0}", e);
				}

			}

			AuthHeaderManager.removeAuthHeaderForAuthHeaderManager(request, response, manager, zaid);
			// The WMS cookie for this portal is removed on the request's host name as well.
			IAMUtil.removeCookie(TokenPairAuthHeader.getWmsCookieName(zaid), request.getServerName(), response);
			try {
				// With SAML enabled and a logout URL set, the request is forwarded to the SP
				// logout when SAML logout is enabled and an email is known; otherwise it redirects
				// to the SAML logout URL. Without SAML, it goes to the redirect URI.
				if (saml != null && saml.getIsSamlEnabled() && saml.getSamlLogoutUrl() != null) {
					if(saml.getIsSamlLogoutEnabled() && email != null) {
						request.setAttribute("user.email", email);
						request.getRequestDispatcher("/accounts/csamlsp/logout/sp/" + zaid).forward(request, response);
						return;
					}else {
						response.sendRedirect(saml.getSamlLogoutUrl());
						return;
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while geting saml logout :: {0}", e);
			}
				
			response.sendRedirect(params.getRedirectUri());
		}catch(IOException ex) {
			LOGGER.log(Level.WARNING, "Exception while signing out :: {0}", ex);
			throw new ServletException(ex.getMessage(),ex);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception in signout serviceurl validation :: {0}", ex);
			throw new ServletException(ex.getMessage(),ex);
		}
	}
	
	/**
	 * Accepts the token as authtoken or AUTHTOKEN, deletes it only for CLIENT accounts, and
	 * returns the DELETE result or an error reason as JSON.
	 */
	public void deleteClientAuthToken() throws IOException {
		String zaid = request.getParameter("portal");
		String authToken = request.getParameter("authtoken");
		authToken = authToken==null? request.getParameter("AUTHTOKEN") : authToken;
		AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(this.response);
		try {
			Account acc = Accounts.getAccountURI(zaid).GET();
			if (acc != null && acc.getAccountType().equals(AccountsConstants.AccountType.CLIENT.name())) {
				boolean isDeleted = Accounts.getAuthTokenURI(zaid, "_@DOUBLE_SLASH@", authToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.authtoken.dbValue())).build().DELETE();
				ar.addToData("response", Boolean.valueOf(isDeleted));
			} else {
				ar.addError("reason", OAuthException.OAuthErrorCode.invalid_account.name());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while deleting Client authtoken", e);
			ar.addError("reason", OAuthException.OAuthErrorCode.internal_error_occured.name());
		}
		response.getWriter().print(ar.toString());
	}

	/**
	 * Clears only the portal's token-pair cookies on the request's host; it does no redirect or
	 * domain validation.
	 */
	static public void removeClientPortalUserCookies(HttpServletRequest request, HttpServletResponse response, String zaid) {
		AuthHeaderManager manager = TokenPairManager.initFromCookie(request, zaid, true);
		manager.setCookieDomain(request.getServerName());
		AuthHeaderManager.removeAuthHeaderForAuthHeaderManager(request, response, manager, zaid);
	}
}
