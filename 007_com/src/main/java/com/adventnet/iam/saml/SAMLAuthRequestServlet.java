/*
 * Starts a SAML sign-in by sending the user to the identity provider configured for an
 * organization. processRequest first rejects client portal requests whose service URL fails the
 * trusted-domain check. It then redirects a user who is already signed in, unless the path asks
 * for a relogin, and otherwise calls handleSamlRequest. handleSamlRequest finds the SAML
 * configuration from the signed-in user or the request path and sends a signed portal request, a
 * redirect-binding URL or a POST-binding form. A non-null status code from it is forwarded to the
 * error page. removeParamFromServiceUrl drops one query parameter when another one has a given
 * value.
 */
package com.adventnet.iam.saml;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.factors.SamlAuthFactor;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SAMLAuthRequestServlet extends HttpServlet {

	private static final long serialVersionUID = -341084282967659175L;
    private static final Logger logger = Logger.getLogger(SAMLAuthRequestServlet.class.getName());

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Processes requests for both HTTP
     * <code>GET</code> and
     * <code>POST</code> methods.
     *
     * @param req servlet request
     * @param res servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException      if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        res.setContentType("text/html;charset=UTF-8");

        String serviceUrl = SAMLEngine.getServiceURL(req);
        // Only this exact path counts as a relogin, which forces a new SAML round trip even for a
        // signed-in user.
        boolean relogin = req.getRequestURI().equals("/samlauthrequest/relogin");
		User user = IAMUtil.getCurrentUser();
        SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);

        String serviceName = request.getParameter("servicename");
        boolean isPortalRequest = IAMUtil.getCurrentClientPortal() != null;
        // The trusted-domain check applies only to portal requests and can be turned off by
        // configuration, which defaults to "true".
        if (isPortalRequest
                && "true".equals(AccountsConfiguration.getConfiguration("enable.portal.saml.trusted.domain.validation", "true")) // No I18N
                && !DataHandler.getInstance().isTrustedDomain(req, user, serviceName, serviceUrl)) {
            logger.log(Level.WARNING, "Exception occured during trusted domain check for client portal " // No I18N
                            + " for servicename : {0} , serviceurl : {1} ", // No I18N
                    new Object[]{serviceName, serviceUrl});

			forwardToErrorPage(req, res, IAMStatusCode.StatusCode.UNTRUSTED_REDIRECT_DOMAIN);
            return;
        }
        if(user != null && !relogin){
            if (isPortalRequest) {
                res.sendRedirect(serviceUrl);
            } else {
                String accountsUrl = IAMUtil.getLoginURL();
                // With login URL L, servicename s and serviceurl u, the result is
                // "L?&servicename=s&serviceurl=u". With only u it is "L?&serviceurl=u".
                accountsUrl += Util.isValid(serviceName) ? "?&servicename=" + Util.encode(serviceName) : "";// No I18N
                accountsUrl +=  Util.isValid(serviceUrl) ? (accountsUrl.contains("?") ? "&serviceurl=" + Util.encode(serviceUrl) : "?&serviceurl=" + Util.encode(serviceUrl)) : "";// No I18N
                res.sendRedirect(accountsUrl);
            }
            return;
        }
        // Forward to the error page on SAML failure
        IAMStatusCode.StatusCode statusCode = handleSamlRequest(request, res, user, relogin, serviceUrl);
        // Null means the response was already redirected or forwarded, or that a failure during
        // request framing was only logged.
        if (statusCode != null) {
            forwardToErrorPage(req, res, statusCode);
        }
    }

    private IAMStatusCode.StatusCode handleSamlRequest(SecurityRequestWrapper request, HttpServletResponse res, User user, boolean relogin, String serviceUrl){
        AccountsProto.Account.AuthDomain.Saml saml = null;
        long ZOID = -1;
        try {
            // A relogin for a signed-in user uses that user's SAML domain and ignores the path.
            if (relogin && user != null) {
                saml = Util.getSamlAuthDomainForUser(user);
            } else {
                // For "/samlauthrequest/example/p1", st[1] is "example/p1", which gives orgDomain
                // "example" and auth domain "p1". For "/samlauthrequest/example" only the org is
                // set and the default auth domain stays.
                String[] st = request.getRequestURI().split("/samlauthrequest/");
                String orgDomain = null;
                String requestAuthDomain = "saml";
                if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
                {
                    requestAuthDomain = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
                }
                if (st != null && st.length > 1) {
                    String[] st1 = st[1].split("/");
                    if (st1 != null && st1.length > 1) {
                        requestAuthDomain = st1[1];
                        orgDomain = st1[0];
                    } else {
                        orgDomain = st1[0];
                    }
                    if (IAMUtil.getCurrentClientPortal() != null) {
                        orgDomain = RestProtoUtil.getZAIDFromZAAID(orgDomain);
                    }
                }
                ZOID = SAMLEngine.getZoid(orgDomain);

                // If the org lookup fails, the ZOID request parameter is tried. A value still
                // equal to -1 ends with SAML_NO_SUCH_ORG.
                if (ZOID == -1) {
                    // fall back to the ZOID request parameter
                    ZOID = request.getLongParameter("ZOID");
                    if (ZOID == -1) {
                        return IAMStatusCode.StatusCode.SAML_NO_SUCH_ORG;
                    }
                }
				// The routing-policy flag decides which API supplies the configuration, the same
				// flag that chose the default auth domain above.
				if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
                {
                    saml = ProtoToZliteUtil.toSaml(String.valueOf(ZOID), Util.routingPolicyAPI._getSAMLAuthentication(String.valueOf(ZOID), requestAuthDomain));
                }
                else {
                    saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), requestAuthDomain);
                }
            }
            // A missing configuration and a missing login URL both report SAML_NOT_CONFIGURED.
            if (saml == null) {
                return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
            }
            String url = saml.getSamlLoginUrl();
            if (url == null) {
                return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
            }
            // Failures from here on are logged by the inner catch, and the method then returns
            // null, so no error page is shown for them.
            try {
				if (ZOID == Long.parseLong(AccountsConfiguration.getConfiguration("saml.serviceurl.zoid.remove.scope","-1"))) {
                    // remove scope from service url
					serviceUrl = removeParamFromServiceUrl(serviceUrl, "client_id", AccountsConfiguration.getConfiguration("saml.issue.client.id", "YOUR_CLIENT_ID"),"scope");
				}
				// Client portals sign their requests by default, and the auth factor builds the
				// whole redirect, choosing re-authentication when this is a relogin.
				if (DataHandler.getInstance().isClientPortal() && (boolean) AccountsConfiguration.getConfigurationTyped("sign.saml.login.requests", true)) {
					SamlAuthFactor samlAuthFactor = new SamlAuthFactor(saml, user, null, request);
					JSONObject result = relogin ? samlAuthFactor.generateForReAuthentication() : samlAuthFactor.generateForPrimaryAuthentication();
					res.sendRedirect(result.getString("redirect_uri"));
					return null;
				}
				String samlRequest = SAMLEngine.getSAMLAuthRequest(saml, relogin);
				// Redirect binding is the default, and POST binding is used only when configured.
				// The encoded request is URL-encoded as a query value.
				if(!"true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("saml.enable.postbinding", "false"))){ // No I18N
					samlRequest = SAMLEngine.encodeSAMLRequest(samlRequest, true);
					samlRequest = URLEncoder.encode(samlRequest, "UTF-8");
					StringBuilder params = new StringBuilder("SAMLRequest=").append(samlRequest); // No I18N
					params.append("&RelayState=").append(URLEncoder.encode(SAMLEngine.getRelayState(request, (relogin && user != null)), "UTF-8")); // No I18N

					if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("saml.request.user.email", "true")) && Util.isValid(request.getParameter("uname"))){
						String username = request.getParameter("uname");
						String emaildomain = null;
						String[] splitDomain = username.split("@");
						if(splitDomain!=null && splitDomain.length == 2 ){
							emaildomain = splitDomain[1];
							boolean sendUser = Util.isValid(emaildomain) ? Util.isSamlSigninUsingDomain(emaildomain) : false;
							if(sendUser){
								params.append("&UserName=").append(URLEncoder.encode(username, "UTF-8")); // No I18N
							}
						}
					}
					// The parameters are appended with "?" or "&" depending on whether the login
					// URL already has a query.
					url += (url.indexOf('?') == -1 ? "?" : "&");
					url += params.toString();
					res.sendRedirect(url);
					return null;
				}
				// For POST binding these attributes are read by the JSP that posts the form to the
				// identity provider.
				samlRequest = SAMLEngine.encodeSAMLRequest(samlRequest, false);
				request.setAttribute("url", url);
				request.setAttribute("SAMLRequest", samlRequest);
				request.setAttribute("RelayState", SAMLEngine.getRelayState(request, (relogin && user != null)));
				request.getRequestDispatcher("/internal/postSamlResponse.jsp").forward(request, res);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception occured in SAML request framing and processing", e);
            }
        } catch (Exception e) {
            // Failures while finding the org or its configuration end here as SAML_GENERAL_ERROR.
            logger.log(Level.WARNING, "Exception occured while Posting the SAML Request", e);
            return IAMStatusCode.StatusCode.SAML_GENERAL_ERROR;
        }
        return null;
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * The query is rebuilt without paramNotToSend only when checkParam equals checkParamValue,
     * both compared ignoring case. For example, "h/p?client_id=X&scope=a" with client_id, X and
     * scope gives "h/p?client_id=X". A null URL gives "".
     */
    public static String removeParamFromServiceUrl(String serviceUrl, String checkParam, String checkParamValue,
                                                   String paramNotToSend){
        String output = "";
        boolean parampresent = false;
        Map<String, String> paramAndValues = new HashMap<String, String>();
        try {
            if (serviceUrl == null) {
                return output;
            } else {
                // A URL without "?", or a parameter without "=", raises an index error that the
                // catch turns into the unchanged URL.
                String[] urlAndQueryString = serviceUrl.split("\\?");
                output = urlAndQueryString[0] + "?";
                String queryString = urlAndQueryString[1];
                for (String params : queryString.split("&")) {
                    String[] paramValue = params.split("=");
                    if (paramValue[0].equalsIgnoreCase(checkParam) && paramValue[1].equalsIgnoreCase(checkParamValue)) {
                        parampresent = true;
                    }
                    // A repeated name keeps its last value, and the rebuilt query follows HashMap
                    // order rather than the input order.
                    paramAndValues.put(paramValue[0], paramValue[1]);
                }
                if (parampresent) {
                    for (String paramName : paramAndValues.keySet()) {
                        if (!paramName.equalsIgnoreCase(paramNotToSend)) {
                            output += paramName + "=" + paramAndValues.get(paramName) + "&";
                        }
                    }
                    // This drops the trailing "&" left by the loop.
                    output = output.substring(0, output.length() - 1);
                    return output;
                } else {
                    return serviceUrl;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "exception", e);
            return serviceUrl;
        }
    }

	/**
	 * The status code travels as a request attribute to the error JSP through a server-side
	 * forward.
	 */
	private void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, IAMStatusCode.StatusCode statusCode) throws ServletException, IOException {
		request.setAttribute("statuscode", statusCode);
		request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
	}

}
