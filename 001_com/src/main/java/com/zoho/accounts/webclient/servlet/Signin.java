/*
 * Serves the sign-in page for GET and POST alike. A caller with a valid ticket is first sent to
 * the redirect computed for the existing session; if no redirect comes back, or an exception is
 * logged, the page is prepared instead. Preparation sets the sign-in track cookie and drops the
 * _z_identity cookie. When "remove.signin.page.cookies" is on (default true), it also drops stale
 * token-pair and WMS cookies. It then either redirects to a SAML URL or renders the SIGNIN
 * template with the loaded sign-in data.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;

import freemarker.template.SimpleHash;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

public class Signin extends HttpServlet {
	private static final Logger LOGGER = Logger.getLogger(Signin.class.getName());

	/**
	 * Names of request parameters that updateParameters can copy into the sign-in hash.
	 */
	public static final String SIGNIN_SCRIPT_PARAMS[] = new String[] { "context", "appname", "servicename", "idp",
			"hide_signup", "portal_domain", "portal_id", "service_language", "IAM_CID" };

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// POST gets exactly the same handling as GET.
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		try {
			String ticket = IAMUtil.getCurrentTicket();
			if (IAMUtil.isValid(ticket)) {
				SignInParams params = new SignInParams(request);
				// Only a valid redirect URL ends the request here; otherwise the sign-in page is
				// rendered even though a session exists.
				String redirectUrl = SigninUtil.getRedirectUrlForExistSession(IAMUtil.getCurrentUser(), params,
						request, response);
				if (IAMUtil.isValid(redirectUrl)) {
					response.sendRedirect(redirectUrl);
					return;
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while loading sign-in page", e);
		}
		response.setContentType("text/html; charset=utf-8");
		SigninUtil.setSignInTrackCookie(request, response);
		String loginId = IAMUtil.getCookie(request, "_z_identity");
		if (loginId != null) {
			IAMUtil.removeCookie("_z_identity", request.getServerName(), response);
		}
		DataHandler dataHandler = DataHandler.getInstance();
		if (((Boolean) AccountsConfiguration.getConfigurationTyped("remove.signin.page.cookies", true)).booleanValue()) {
			// Client portals scope the cookie names by the current portal id; other domains pass
			// null.
			String portalID = dataHandler.isClientPortal() ? ClientPortalUtil.getCurrentZAID() : null;
			TokenPairManager.TokenPairAuthHeader cookieTokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request,
					portalID, dataHandler.isClientPortal());
			// Null when the request carries no token-pair cookies, so there is nothing to clear.
			if (cookieTokenPairAuth != null) {
				IAMUtil.removeCookie(cookieTokenPairAuth.getAdtCookieName(), request.getServerName(), response);
				IAMUtil.removeCookie(cookieTokenPairAuth.getBdtCookieName(), request.getServerName(), response);
			}
			String wmsCookieName = TokenPairManager.TokenPairAuthHeader.getWmsCookieName(portalID);
			if (IAMUtil.getCookie(request, wmsCookieName) != null) {
				IAMUtil.removeCookie(wmsCookieName, request.getServerName(), response);
			}
		}
		String samlRedirectionURL = dataHandler.getSAMLRedirectionURL(request);
		// A SAML redirection URL takes priority over rendering the page.
		if (samlRedirectionURL != null) {
			response.sendRedirect(samlRedirectionURL);
			return;
		}
		SimpleHash signinHash = dataHandler.loadSigninParams(request);
		Map<String, Object> signinResp = new HashMap<>();
		signinResp.put("signin", signinHash);
		// The preview path is matched against the context-path-prefixed URI. Outside a client
		// portal it is refused with an IAMSecurityException before any output is written.
		if (uri.endsWith(cPath + Util.AccountsUIURLs.PREVIEW_SIGNIN.getURI())) {
			if (!dataHandler.isClientPortal()) {
				LOGGER.log(Level.WARNING, "Page not accessible in current domain");
				throw new IAMSecurityException("URL_RULE_NOT_CONFIGURED");
			}
			signinResp.put("isPreviewSignin", true);
		}
		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.SIGNIN, signinResp,
				response.getWriter());
	}

	/**
	 * Copies each named parameter present on the request into signinHash under the same name.
	 * Absent parameters leave existing entries untouched, and a repeated name just overwrites the
	 * entry with the same value.
	 */
	public static void updateParameters(HttpServletRequest request, SimpleHash signinHash, String[] parameters)
			throws JSONException {
		for (String parameterName : parameters) {
			String paramValue = request.getParameter(parameterName);
			if (paramValue != null) {
				signinHash.put(parameterName, paramValue);
			}
		}
	}

}
