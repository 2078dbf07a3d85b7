/*
 * Handles SAML single logout at URLs under "/samlsp/", for both GET and POST. A request carrying
 * SAMLRequest is an IdP-initiated logout: it is decoded, checked against the stored SAML
 * configuration and the signed-in user, answered with a LogoutResponse when logout is enabled, and
 * on success forwarded to the local logout page. A request without SAMLRequest is treated as the
 * IdP's answer to an earlier logout, which only redirects to the RelayState URL if that URL is
 * trusted. The handler returns null once it has written or forwarded a response, and a status code
 * otherwise, which the servlet renders on an error page.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.portal.ClientPortalDataHandler;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.ZohoDataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Representation;
import com.zoho.resource.Transferer;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class SAMLLogoutRequestServlet extends HttpServlet {

  private static final long serialVersionUID = 5210043302029418756L;
  private static final Logger LOGGER = Logger.getLogger(SAMLLogoutRequestServlet.class.getName());

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Default HTML type; the POST-binding failure path later switches it to "text/html;
    // charset=utf-8" before writing a template.
    response.setContentType(Representation.ContentType.HTML.toString());
    SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
    IAMStatusCode.StatusCode statusCode = handleZohoSPLogoutRequest(securityRequest, response);
    // A null status means a redirect, template or forward has already been produced, so nothing
    // more may be written here.
    if (statusCode != null) {
      LOGGER.log(Level.INFO, "@@@ SAML Logut Failure @@@ Error : {0}", statusCode.getMessage());
      request.setAttribute("statuscode", statusCode);
      request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
    }
  }

  private IAMStatusCode.StatusCode handleZohoSPLogoutRequest(HttpServletRequest request, HttpServletResponse response) {

    try {
      // Splits the path after "/samlsp/": "/samlsp/123/corp" gives org id "123" and auth domain
      // "corp", while "/samlsp/123" gives "123" and the default domain "saml".
      String logoutUri = "/samlsp/";
      String zoidStr = null;
      String responseAuthDomain = null;
      String requestURI = request.getRequestURI();
      requestURI = requestURI.substring(requestURI.indexOf(logoutUri) + logoutUri.length(), requestURI.length());
      int index = requestURI.indexOf("/");
      if (index != -1) {
        zoidStr = requestURI.substring(0, requestURI.indexOf("/"));
        responseAuthDomain = requestURI.substring(requestURI.indexOf("/") + 1, requestURI.length());
      }
      else {
        zoidStr = requestURI;
        responseAuthDomain = "saml";
      }
      // On a client portal the path segment is the portal-side id: the auth domain becomes that id
      // plus "_saml" (for example "abc_saml"), and the id is converted to the org id.
      if (IAMUtil.getCurrentClientPortal() != null) {
        responseAuthDomain = zoidStr + "_saml";
        zoidStr = RestProtoUtil.getZAIDFromZAAID(zoidStr);
      }
      String samlRequest = request.getParameter("SAMLRequest");
      String relaystateURL = request.getParameter("RelayState");
      boolean is_client = ClientPortalUtil.isClientServer();
      // No SAMLRequest means this call carries the IdP's LogoutResponse, or no SAML message at
      // all; the user stays null if SAMLResponse is absent.
      if (samlRequest == null) {
        User user = null;
        String samlResponse = request.getParameter("SAMLResponse"); // SP initiated
        if (samlResponse != null) {
          // Base64 is decoded before inflating, matching the DEFLATE-then-base64 encoding of the
          // redirect binding; a null result means the payload could not be inflated.
          samlResponse = SAMLEngine.inflate(IAMUtil.BASE64_DECODE(samlResponse));
          if (samlResponse == null) {
            return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_RESPONSE;
          }
          Document samlDocument = SAMLEngine.getAsDocument(samlResponse);
          if (samlDocument == null) {
            return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_RESPONSE;
          }
          String responseId = SAMLEngine.getLogoutInResponseToId(samlDocument);
          if (responseId != null) {
            // The user id is taken as the text after the last hyphen of InResponseTo, e.g.
            // "abc-def-4711" gives "4711"; with no hyphen the whole id is used.
            String ZUID = responseId.substring(responseId.lastIndexOf("-") + 1);
            user = Util.USERAPI.getUserFromZUID(ZUID);
          }
        }
        // RelayState is itself base64 encoded; without it the user returns to the IAM base URL.
        if (relaystateURL != null) {
          relaystateURL = new String(IAMUtil.BASE64_DECODE(relaystateURL));
        }
        else {
          relaystateURL = Util.getIAMURL();
        }
        DataHandler dataHandler = is_client ? new ClientPortalDataHandler() : new ZohoDataHandler();
        // Redirection happens only for a domain the handler trusts; an untrusted RelayState falls
        // through to the generic invalid-request status below.
        if (dataHandler.isTrustedDomain(request, user, null, relaystateURL)) {
          response.sendRedirect(relaystateURL);
          return null;
        }
      }
      else { // IdP initiated
        samlRequest = SAMLEngine.inflate(IAMUtil.BASE64_DECODE(samlRequest));
        if (samlRequest == null) {
          return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
        }
        Document samlDocument = SAMLEngine.getAsDocument(samlRequest);
        if (samlDocument == null) {
          return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
        }
        // The configuration is looked up by org id and auth domain from the path; without one no
        // NameID format or logout binding is known.
        AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(zoidStr, responseAuthDomain);
        if (saml == null) {
          return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
        }
        SAMLConstants.NameIdentifier nameIdentifier = SAMLConstants.NameIdentifier.getNameIdentifier(saml.getNameIdentifier());
        String userName = SAMLEngine.getUserName(samlDocument.getDocumentElement(), nameIdentifier);
        boolean isValidRequest = false;
        // Starts as Requester and becomes Success only after every user and signature check
        // passes.
        String status = SAMLConstants.SAML_REQUESTER_STATUS;
        JSONObject parse = nameIdentifier.parseNameIdValue(userName);
        String loginId = parse.optString("loginId");
        User user = null;
        if (!parse.has("status_code")) {
          user = RestProtoUtil.getUser(zoidStr, loginId);
          // The user must exist and have an org id other than -1.
          if (user != null && user.getZOID() != -1L) {
            User currentuser = IAMUtil.getCurrentUser();
            String currentZuid = currentuser != null ? currentuser.getZuid() : null;
            // The NameID user must be the one signed in to this session; a missing session user
            // never matches.
            if (user.getZuid().equals(currentZuid)) {
              // For validation the binding follows the incoming HTTP method, which can differ from
              // the configured logout binding used for the reply.
              SAMLBinding.SAMLBindingImpl bindingImpl = Transferer.Method.POST.name().equals(request.getMethod()) ? SAMLBinding.SAMLBindingImpl.HTTP_POST : SAMLBinding.SAMLBindingImpl.HTTP_REDIRECT;
              SAMLBinding binding = bindingImpl.getInstance(request, saml, user, userName);
              // Both the binding-level check and the assertion conditions must pass.
              boolean validate = binding.validateLogoutRequest() && SAMLEngine.validateConditions(samlDocument.getDocumentElement());
              status = validate ? SAMLConstants.SAML_SUCESS_STATUS : SAMLConstants.SAML_REQUESTER_STATUS;
              isValidRequest = validate;
              if (!validate) {
                LOGGER.log(Level.INFO, "SAML Logout Request validation failed for User {0}", user.getZuid());
              }
            }
            else {
              LOGGER.log(Level.INFO, "Current User {0} and Requested User{1} Not Matched", new Object[] { currentZuid, user.getZuid() });
            }
          }
          else {
            LOGGER.log(Level.INFO, "Invalid User {0}", userName);
          }
        }
        else {
          LOGGER.log(Level.INFO, "Invalid Email Address {0}", userName);
        }
        // A LogoutResponse is built only when logout is enabled, using the configured binding and
        // echoing the request's ID with the chosen status.
        if(saml.getIsSamlLogoutEnabled()) {
          SAMLBinding.SAMLBindingImpl bindingImpl = SAMLBinding.SAMLBindingImpl.getSAMLBindingImpl(saml.getLogoutBinding());
          SAMLBinding binding = bindingImpl.getInstance(request, saml, user, userName);
          Map<String, Object> tagMap = binding.generateLogoutResponse(SAMLEngine.getLogoutRequestId(samlDocument), status);
          // A rejected request still gets a Requester response sent back: POST renders a
          // self-submitting logout page, any other binding redirects to LOGOUT_URL, and neither
          // shows the local error page.
          if (!isValidRequest) {
            if (bindingImpl == SAMLBinding.SAMLBindingImpl.HTTP_POST) {
              response.setContentType("text/html; charset=utf-8");
              TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.LOGOUT, tagMap, response.getWriter());
              return null;
            }
            response.sendRedirect((String) tagMap.get("LOGOUT_URL"));
            return null;
          }
          // On success the response data is kept on the request so the logout page forwarded to
          // below can send it after ending the session.
          request.setAttribute("saml.response.redirection", tagMap);
        }
        // Forwards to the portal-specific logout URL on client servers, else "/logout", passing
        // servicename=AaaServer.
        if (isValidRequest) {
          String url = "/logout";
          if (is_client) {
            url = "/accounts/p/" + IAMUtil.getCurrentClientPortal() + "/logout";
          }
          request.getRequestDispatcher(url + "?servicename=" + "AaaServer").forward(request, response);
          return null;
        }
      }
      // Reached for an untrusted RelayState, or an invalid IdP request when SAML logout is
      // disabled.
      return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
    }
    catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Error while handle IDPLogoutRequest", e);
      return IAMStatusCode.StatusCode.SAML_GENERAL_ERROR;
    }
  }

  /**
   * The POST binding sends the same parameters in the body, so both methods share one path.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doGet(request, response);
  }

}
