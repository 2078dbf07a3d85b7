/*
 * Serves the sign-in page for GET and POST alike. doGet first redirects hosts named "accounts-sac"
 * and validates client portals. On a client server, a magic-link digest that no longer resolves
 * may send a visitor without a session to the portal's own login. If a valid ticket exists,
 * SigninUtil supplies a redirect for the existing session. Otherwise a SAML redirection URL or the
 * full sign-in parameters fill the hash, and in the second case stale sign-in cookies are cleared.
 * The hash is placed under "signin" in the chosen template, and updateParameters copies named
 * request parameters into such a hash.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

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

/**
 * This is signin servlet which handles signin page.
 */
public class Signin extends HttpServlet {

	private static final long serialVersionUID = -4921150870725299077L;
	private static final Logger LOGGER = Logger.getLogger(Signin.class.getName());
	/**
	 * Request parameter names, in the form the parameters argument of updateParameters takes.
	 */
	public static final String SIGNIN_SCRIPT_PARAMS[] = { "context", "appname", "servicename", "idp",
			"hide_signup", "portal_domain", "portal_id", "service_language", "IAM_CID", "iam_ovtt" };
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		// POST is routed through doGet, so both methods produce the same page.
		doGet(req, resp);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Checked before anything else, so these hosts never reach portal validation or rendering.
		if(request.getServerName().startsWith("accounts-sac")){
			response.sendRedirect(Util.getAccountsRedirectUrlForSAC(request, true));
			return;
		}
		DataHandler dataHandler = DataHandler.getInstance();
		boolean isClientPortal = dataHandler.isClientPortal();
		if (isClientPortal) {
			// This sits outside the try block, so anything it throws reaches the container instead
			// of being logged here.
			ClientPortalUtil.validatePortal();
		}
		String redirectUrl = null;
		try {
			//for non-agent flow redirection for client portal
			if(ClientPortalUtil.isClientServer()) {
				String digest = request.getParameter("digest");
				// Only digests carrying the magic-link prefix are examined; any other digest skips
				// the block.
				if(Util.isValid(digest) && digest.startsWith(AccountsConstants.DigestType.MAGIC_LINK.getDigestPrefix())) {
					Accounts.DigestURI digestUri = com.zoho.accounts.internal.util.Util.getDigestUri(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.MAGIC_LINK));
					AccountsProto.Account.Digest digestObj = digestUri != null ? (AccountsProto.Account.Digest) RestProtoUtil.GET(digestUri) : null;
					// The digest counts as gone when its URI can't be built or the GET returns
					// nothing. A visitor is then redirected only if they have no valid ticket and
					// the portal's agent-redirection setting equals "true" in any case. The ZAAID
					// is preferred over the ZAID, and serviceurl is passed only when valid.
					if(digestObj == null ) {
						boolean isAgentFlowRedirectionEnabled = "true".equalsIgnoreCase(Util.clientPortalAPI.getClientPortalConfiguration(ClientPortalUtil.getCurrentZAID(), AccountsInternalConst.ClientPortalConfiguration.PORTAL_LOGIN_AGENT_REDIRECTION.getConfigName()));
						if (!IAMUtil.isValid(IAMUtil.getCurrentTicket()) && isAgentFlowRedirectionEnabled) {
							String portalId = (ClientPortalUtil.getCurrentZAAID() != null) ? ClientPortalUtil.getCurrentZAAID() : ClientPortalUtil.getCurrentZAID();
							ClientPortalUtil.redirectToPortalLogin(response, portalId, null, Util.isValid(request.getParameter("serviceurl")) ? request.getParameter("serviceurl") : null);
							return;
						}
					}
				}
			}
			if (IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
				SignInParams params = new SignInParams(request);
				redirectUrl = SigninUtil.getRedirectUrlForExistSession(IAMUtil.getCurrentUser(), params, request, response);
				if( IAMUtil.isValid(redirectUrl)) {
					// A client portal request that carries load_iframe is not redirected;
					// redirectUrl stays set, so the else branch below puts it in the hash for the
					// template to handle.
					if (!isClientPortal || !Util.isValid(request.getParameter("load_iframe"))) {
						response.sendRedirect(redirectUrl);
						return;
					}
				}
			}
		}
		catch(Exception e) {
			// Failures are only logged, and redirectUrl keeps any value set before the failure, so
			// a page is still rendered.
			LOGGER.log(Level.WARNING, "Exception while loading sign-in page for Existing Session ", e);
		}
		SimpleHash signinHash = null;

		if(!Util.isValid(redirectUrl)) {
			String samlRedirectionURL = dataHandler.getSAMLRedirectionURL(request);
			// The SAML redirect is used only when no explicit idp parameter is sent; the page then
			// gets only redirectURL and no cookies are touched.
			if(Util.isValid(samlRedirectionURL) && !Util.isValid(request.getParameter("idp"))) {
				// signinHash is still null here, so a fresh hash is always created.
				if(signinHash == null){
					signinHash = new SimpleHash();
				}
				signinHash.put("redirectURL", samlRedirectionURL);
			}
			else {
				// The full sign-in path is the only one that clears old sign-in cookies and sets
				// the tracking cookie.
				signinHash = dataHandler.loadSigninParams(request);
				removeSigninCookies(request, response);
				
				SigninUtil.setSignInTrackCookie(request, response);
			}
		}
		else {
			if(signinHash == null){
				signinHash = new SimpleHash();
			}
			signinHash.put("redirectURL", redirectUrl);
		}
		// Unlike the redirect check above, which accepts any valid value, this flag is 1 only for
		// the exact string "true".
		int loadIframe = "true".equals(request.getParameter("load_iframe")) ? 1 : 0;
		signinHash.put("load_iframe",loadIframe);

		response.setContentType("text/html; charset=utf-8");
		Map<String, Object> signinResp = new HashMap<>();
		signinResp.put("signin", signinHash);
		String portalid = request.getParameter("portal_id");
		// Smart sign-in needs QRLogin to parse as true (case-insensitive, so "TRUE" works) plus
		// either an allowed client IP or an allowed portal. When portal_id is absent, "-1" is
		// checked as the org.
		boolean isSmartSignin = (Util.isIPAllowedForFeature("enable.smartsignin", request.getRemoteAddr()) || Util.isUserAllowedForFeature("enable.smartsignin.for.allowedorgs", "smart.signin.allowed.orgs", IAMUtil.isValid(portalid) ? portalid : "-1", null)) && Boolean.parseBoolean(request.getParameter("QRLogin"));
		// Smart sign-in requests get the web sign-in template instead when Util's deployment check
		// returns true; all others get the plain sign-in template.
		AccountsInternalConst.ScreenFileTemplate template = isSmartSignin ? (Util.isArattai() ? AccountsInternalConst.ScreenFileTemplate.WEB_SIGNIN : AccountsInternalConst.ScreenFileTemplate.SMART_SIGNIN) : AccountsInternalConst.ScreenFileTemplate.SIGNIN;
		TemplateLoader.loadScreenContent(request, template, signinResp, response.getWriter());
	}
	
	/**
	 * The identity cookie is removed whenever it is present. When "remove.signin.page.cookies" is
	 * true (the default), the token-pair cookies and the WMS cookie for the current portal ID are
	 * removed too.
	 */
	private static void removeSigninCookies(HttpServletRequest request, HttpServletResponse response) {
		if (IAMUtil.isValid(IAMUtil.getCookie(request, "_z_identity"))) {
			IAMUtil.removeCookie("_z_identity", request.getServerName(), response);
		}
		if ((Boolean) AccountsConfiguration.getConfigurationTyped("remove.signin.page.cookies", true)) {
			String portalID = ClientPortalUtil.getCurrentZAID();
			TokenPairManager.TokenPairAuthHeader cookieTokenPairAuth = TokenPairManager.initTokenPairAuthHeaderFromCookie(request, portalID, DataHandler.getInstance().isClientPortal());
			// A null token pair means no such cookies were found, so nothing is removed.
			if (cookieTokenPairAuth != null) {
				IAMUtil.removeCookie(cookieTokenPairAuth.getAdtCookieName(), request.getServerName(), response);
				IAMUtil.removeCookie(cookieTokenPairAuth.getBdtCookieName(), request.getServerName(), response);
			}
			String wmsCookieName = IAMUtil.getWMSCookieName(portalID);
			if (IAMUtil.isValid(IAMUtil.getCookie(request, wmsCookieName))) {
				IAMUtil.removeCookie(wmsCookieName, request.getServerName(), response);
			}
		}
	}
	
	/**
	 * Only parameters present on the request are copied, empty strings included; absent names
	 * leave any existing hash entries as they are.
	 */
	public static void updateParameters(HttpServletRequest request, SimpleHash signinHash, String[] parameters) throws JSONException {
		for (String parameterName : parameters) {
			String paramValue = request.getParameter(parameterName);
			if (paramValue != null) {
				signinHash.put(parameterName, paramValue);
			}
		}
	}
}
