/*
 * Handles an OIDC authentication request that starts at the identity provider and arrives as a
 * GET. The request is validated, the handler turns it into redirect data, and the browser is then
 * either sent straight to the redirect URI or shown a consent page for an untrusted redirect. A
 * validation failure, a missing redirect, or a thrown exception becomes a status code. doGet logs
 * that code and forwards to a shared error page.
 */
package com.zoho.accounts.internal.oidc;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.resource.Representation;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This servlet is to handle OIDC Authentication Request when it is initiated from IDP
 */
public class OIDCAuthRequestServlet extends HttpServlet {
    private static final long serialVersionUID = 4877370697251605247L;
    private static final Logger LOGGER = Logger.getLogger(OIDCAuthRequestServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        resp.setContentType(Representation.ContentType.HTML.toString());

        // A null status means a redirect or consent page has already been sent, so nothing more is
        // written here.
        IAMStatusCode.StatusCode statusCode = handleOIDCRequest(req, resp);
        if(statusCode != null) {
            LOGGER.log(Level.SEVERE, "@@@ Not a valid OIDC Request, ErrorMessage : {0}", new Object[] { statusCode.getMessage() });
            forwardToErrorPage(req, resp, statusCode);
        }
    }

    /**
     * Returns null once a response has been sent; otherwise it returns the status to report, and
     * any exception maps to OIDC_GENERAL_ERROR.
     */
    private IAMStatusCode.StatusCode handleOIDCRequest(HttpServletRequest req, HttpServletResponse resp) {
        try {
        	OIDCHandler oidcHandler = OIDCHandler.getInstance(req, "AaaServer", null);
            IAMStatusCode.StatusCode statusCode = oidcHandler.validateOIDCAuthentication(req);
            if(statusCode != null) {
                return statusCode;
            }
            JSONObject redirectData = oidcHandler.handleIDPInitedRequest(req, resp);
            if(redirectData != null && redirectData.has("redirect_uri")) {
            	String redirectUrl = redirectData.getString("redirect_uri");
            	// Only a CustomOIDCHandler supplies an organisation id; every other handler passes
            	// -1 to the redirect checks.
            	long zoid = (oidcHandler instanceof CustomOIDCHandler) ? IAMUtil.getLong(((CustomOIDCHandler) oidcHandler).getZAID()) : -1;
            	String serviceName = req.getParameter("servicename");
                if(SigninUtil.canRedirectWithoutUserConsent(zoid, serviceName, req.getHeader("Referer"))) {
					resp.sendRedirect(redirectUrl);
					return null;
				}
				SigninUtil.handleUntrustedRedirectConsentPage(req, resp, zoid, redirectData);
                return null;
            }
            // Reached when the redirect data is null or has no redirect_uri entry.
            return IAMStatusCode.StatusCode.OIDC_INVALID_REQUEST;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Error while processing OIDCRequest", e);
            return IAMStatusCode.StatusCode.OIDC_GENERAL_ERROR;
        }
    }

    /**
     * The status is stored under the statuscode request attribute before forwarding, so the error
     * page receives it.
     */
    private static void forwardToErrorPage(HttpServletRequest req, HttpServletResponse resp, IAMStatusCode.StatusCode statusCode) throws ServletException, IOException {
        req.setAttribute("statuscode", statusCode);
        req.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(req, resp);
    }
}
