/*
 * Renders an HTML page on which the signed-in user confirms their identity for an OAuth client.
 * doGet reads the client id, and an optional code, from fixed positions in the request path using
 * the two private helpers. It then checks that the client's mapping exists and is of the
 * app-verify-user type. It fills a template map with HTML-encoded user and client details, logout,
 * submit and profile-picture URLs, and the CSRF parameter and cookie names. Finally it streams the
 * INSTALL_APP_VERIFY screen to the response writer. Failures are logged and rethrown: OAuth and
 * IAM errors as ServletException, anything else as IOException.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet used to get the ui of verify user page for oauth app.
 */
public class OAuthAppUserVerify extends HttpServlet{

    private static final long serialVersionUID = -4319610186752141642L;

    private static final Logger LOGGER = Logger.getLogger(OAuthAppUserVerify.class.getName());

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 
        String clientId = getClientFromRequest(request);
        String code = getCodeFromRequest(request);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        User user = IAMUtil.getCurrentUser();
        response.setContentType("text/html");
        try {
            OAuthMetaDataClient clientMetaData = OAuthVerifyInstallUtil.getClientMapping(clientId);
            // A missing mapping or any other client type is rejected as invalid_client, which the
            // first catch below wraps in a ServletException.
            if(clientMetaData == null || clientMetaData.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_USER.getType()) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
            }
            String serviceName = clientMetaData.getOrgType().getServiceName();
            // verify_code is added only when the path carried a valid code, so the template sees
            // no such key otherwise.
            if(Util.isValid(code)) {
                dataMap.put("verify_code", code);
            }
            dataMap.put("user_name", IAMEncoder.encodeHTML(user.getDisplayName()));
            dataMap.put("user_email", IAMEncoder.encodeHTML(user.getPrimaryEmail()));
            // The service name is lower-cased but not HTML-encoded, unlike the user and client
            // values around it.
            dataMap.put("app_name", serviceName.toLowerCase());
            dataMap.put("client_name", IAMEncoder.encodeHTML(OAuth2Util.getClientFromClientID(clientId).getClientName()));
            dataMap.put("logout_url", IAMUtil.getLogoutURL(com.zoho.accounts.internal.util.Util.getAppName(request.getParameter("servicename")), request.getRequestURL().toString()));
            dataMap.put("connected_apps_url", Util.AccountsUIURLs.CONNECTED_APPS_PAGE.getURL());
            dataMap.put("submit_url", "/oauthapp/v1/verify/"+clientId+"/userverify");
            // The scheme decides the flag passed to the contacts server lookup: an https request
            // passes true, anything else false.
            dataMap.put("profile_pic", IAMProxy.getContactsServerURL(request.getScheme().equalsIgnoreCase("https"))+"/file?fs=thumb&ID="+user.getZuid());
            dataMap.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
            dataMap.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
            TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.INSTALL_APP_VERIFY, dataMap, response.getWriter());
        } catch (OAuthException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting client", e);
            throw new ServletException(e);
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting logout url", e);
            throw new ServletException(e);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting install app user verify ui", e);
            throw new IOException(e);
        }
    }

    private String getClientFromRequest(HttpServletRequest request) {
        // Stripping the context path first keeps segment positions fixed wherever the app is
        // deployed. For example "/oauthapp/v1/verify/C1/userverify/X9" splits into ["",
        // "oauthapp", "v1", "verify", "C1", "userverify", "X9"], and the leading empty element
        // puts the client id at index 4.
        String uri = request.getRequestURI().substring(request.getContextPath().length());
        String[] splited = uri.split("/");
        if(splited.length > 4) {
            return splited[4];
        }
        return null;
    }
    
    private String getCodeFromRequest(HttpServletRequest request) {
        String uri = request.getRequestURI().substring(request.getContextPath().length());
        String[] splited = uri.split("/");
        // Only an exact seven-segment path yields a code. Because String.split drops trailing
        // empty strings, ".../userverify/" gives six segments, and the result is null.
        if(splited.length == 7) {
            return splited[6];
        }
        return null;
    }
}
