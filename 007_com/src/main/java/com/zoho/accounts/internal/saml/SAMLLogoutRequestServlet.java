/*
 * Handles SAML single logout at the service-provider endpoint, with POST treated the same as GET.
 * doGet calls handleZohoSPLogoutRequest, which either writes the response itself by redirect,
 * forward or rendered template and returns null, or returns a status code that doGet shows on the
 * error page. The handler first resolves the org id and auth-domain name, either from the client
 * portal or from the path after "/samlsp/". Without a SAMLRequest parameter it finishes an
 * SP-initiated logout by redirecting to the RelayState. Otherwise it validates the IdP's logout
 * request, removes the user's sessions, and answers with a SAML logout response or forwards to the
 * local logout.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signout.SignOutUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Representation;
import com.zoho.resource.Transferer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Logout Servlet for SAML (single and Federated)
 * Both the Provider will send the logout request to this service
 */
public class SAMLLogoutRequestServlet extends HttpServlet {

	private static final long serialVersionUID = 5210043302029418756L;
	private static final Logger LOGGER = Logger.getLogger(SAMLLogoutRequestServlet.class.getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(Representation.ContentType.HTML.toString());
		SecurityRequestWrapper securityRequest = SecurityRequestWrapper.getInstance(request);
		// A null status means the handler has already committed a response; only a non-null code
		// leads to the error page forward.
		IAMStatusCode.StatusCode statusCode = handleZohoSPLogoutRequest(securityRequest, response);
		if(statusCode != null) {
			LOGGER.log(Level.INFO, "@@@ SAML Logut Failure @@@ Error : {0}", statusCode.getMessage());
			request.setAttribute("statuscode",statusCode);
			request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
		}
	}
	/**
	 * Each path that does not write its own response returns a non-null status, and any exception
	 * ends in SAML_GENERAL_ERROR.
	 */
	private IAMStatusCode.StatusCode handleZohoSPLogoutRequest(HttpServletRequest request, HttpServletResponse response) {
		try {
			String zoidStr = null;
			String responseAuthDomain = null;
			DataHandler dataHandler = DataHandler.getInstance();
			if (dataHandler.isClientPortal()) {
				String zaaid = ClientPortalUtil.getCurrentZAAID();
				if (!Util.isValid(zaaid)) {
					return IAMStatusCode.StatusCode.INVALID_PORTAL_ID;
				}
				zoidStr = ClientPortalUtil.getCurrentZAID(); 
				// When routing policy is enabled ("true"), the default auth domain is the default
				// policy's id; otherwise it is the literal "saml". The same flag later chooses
				// where the SAML configuration is read from, so both choices agree.
				if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
					responseAuthDomain = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
				}
				else {
					responseAuthDomain = "saml";
				}
			}
			else {
				String logoutUri = "/samlsp/";
				String requestURI=request.getRequestURI();
				// Keeps the text after "/samlsp/"; for example "/samlsp/12345/corp" gives
				// "12345/corp", which splits at the first slash into org id "12345" and domain
				// "corp".
				requestURI = requestURI.substring(requestURI.indexOf(logoutUri) + logoutUri.length(),requestURI.length());
				int index = requestURI.indexOf("/"); 
				if(index != -1)
				{
					zoidStr = requestURI.substring(0, requestURI.indexOf("/"));
					responseAuthDomain = requestURI.substring(requestURI.indexOf("/") + 1,requestURI.length());
				} 
				else{
	                // With no further slash, the whole remainder is the org id and the default
	                // domain name applies, as in the client-portal branch.
	                zoidStr = requestURI;
	                if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
                    	responseAuthDomain = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
                    }
                    else {
	                responseAuthDomain = "saml";
                    }
	            }
			}
			String samlRequest = request.getParameter("SAMLRequest");
			if(samlRequest == null) {
				// SP Initiated Logout
				// and to non -SAML Provider response saml logout response
				User user = null;
				String samlResponse = request.getParameter("SAMLResponse");
				if(samlResponse != null) {
					// The response is Base64-decoded and inflated, and only its InResponseTo id is
					// used: the text after its last "-" is read as a ZUID, so "a-b-777" looks up
					// user 777.
					samlResponse = SAMLEngine.inflate(IAMUtil.BASE64_DECODE(samlResponse));
					if (samlResponse == null) {
						return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_RESPONSE;
					}
					Document samlDocument = SAMLEngine.getAsDocument(samlResponse);
					if (samlDocument == null) {
						return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_RESPONSE;
					}
					String responseId = SAMLEngine.getLogoutInResponseToId(samlDocument);
					if(responseId != null) {
						String ZUID = responseId.substring(responseId.lastIndexOf("-")+1);
						user = Util.USERAPI.getUserFromZUID(ZUID);
					}
				}
				// RelayState is Base64-decoded into a String with the platform default charset;
				// without it the IAM URL is the target.
				String relaystateURL=request.getParameter("RelayState");
				if ( relaystateURL != null ) { 
					relaystateURL = new String(IAMUtil.BASE64_DECODE(relaystateURL)); 
				}
				else {
					relaystateURL = Util.getIAMURL();
				}
        	
				// The redirect happens only when the target passes isTrustedDomain for the
				// resolved user, which is null if no usable response arrived; otherwise control
				// falls through to INVALID_SAML_LOGOUT_REQUEST.
				if (dataHandler.isTrustedDomain(request, user, null,relaystateURL)) {
					response.sendRedirect(relaystateURL);
					return null;
				}
			}
			else {
				// IdP Initiated Logout
				samlRequest = SAMLEngine.inflate(IAMUtil.BASE64_DECODE(samlRequest));
				if (samlRequest == null) {
					return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
				}
				Document samlDocument = SAMLEngine.getAsDocument(samlRequest);
				if (samlDocument == null) {
					return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
				}
				AccountsProto.Account.AuthDomain.Saml saml = null;
				if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
					saml = ProtoToZliteUtil.toSaml(zoidStr, Util.routingPolicyAPI._getSAMLAuthentication(zoidStr, responseAuthDomain));
				}
				else {
					saml = Util.ORGAPI.getSaml(zoidStr,responseAuthDomain);
				}
				if (saml == null) {
					return IAMStatusCode.StatusCode.SAML_NOT_CONFIGURED;
				}
				// The configured name-identifier format decides how the user name is pulled from
				// the request and parsed; a result containing "status_code" means no login id was
				// obtained and no user is looked up.
				SAMLConstants.NameIdentifier nameIdentifier = SAMLConstants.NameIdentifier
						.getNameIdentifier(saml.getNameIdentifier());
				Element assertion = samlDocument.getDocumentElement();
				String userName = SAMLEngine.getUserName(assertion, nameIdentifier);
				JSONObject parse = nameIdentifier.parseNameIdValue(userName);
				String loginId = parse.optString("loginId");
				User user = null;
				boolean isCurrentUserRequest = false; 
				boolean isRemoteLogoutRequest = false;
				boolean isValidRequest = false;
				if (!parse.has("status_code")) {
					user = RestProtoUtil.getUser(zoidStr, loginId);
					if (user != null && user.isOrgUser()) {
						User currentuser = IAMUtil.getCurrentUser();
						// True only when the logout target is the user signed in on this request;
						// this later decides between replying to the IdP directly and forwarding
						// to the local logout.
						isCurrentUserRequest = currentuser != null && user.getZuid().equals(currentuser.getZuid());
						if (!isCurrentUserRequest) {
							LOGGER.log(Level.INFO, "Current User {0} and Requested User{1} Not Matched",
									new Object[] { (currentuser != null ? currentuser.getZuid() : ""),
											user.getZuid() });
						}
						// Validation uses the binding matching the incoming method (POST,
						// otherwise redirect), while the reply below uses the binding configured
						// for logout.
						SAMLBinding.SAMLBindingImpl reqBindingImpl = Transferer.Method.POST.name().equals(request.getMethod()) ? SAMLBinding.SAMLBindingImpl.HTTP_POST : SAMLBinding.SAMLBindingImpl.HTTP_REDIRECT;
						SAMLBinding reqBinding = reqBindingImpl.getInstance(request, saml, user, userName);
						// Both the binding's own validation and the SAML conditions must pass
						// before any session is removed.
						isValidRequest = reqBinding.validateLogoutRequest() && SAMLEngine.validateConditions(samlDocument.getDocumentElement());
						if (isValidRequest) {
							List<String> sessionIDList = SAMLEngine.getLogoutSessionId(assertion);
							// The boolean result is used only to pick the status sent back to the
							// IdP.
							isRemoteLogoutRequest = SignOutUtil.removeUserSession(request, user,
									sessionIDList, false, isCurrentUserRequest);
						} else {
							LOGGER.log(Level.INFO, "Logout request validation failed for User {0}", user.getZuid());
						}
					} else {
						LOGGER.log(Level.INFO, "Invalid User {0}", userName);
					}
				} else {
					LOGGER.log(Level.INFO, "Invalid Email Address {0}", userName);
				}
				if (saml.getIsSamlLogoutEnabled()) {
					// For another user the status is PartialLogout if sessions were removed, else
					// Requester. For the current user it is Success when the request was valid,
					// else PartialLogout.
					String status = (isRemoteLogoutRequest ? "urn:oasis:names:tc:SAML:2.0:status:PartialLogout" : "urn:oasis:names:tc:SAML:2.0:status:Requester");
					if (isCurrentUserRequest) {
						status = (isValidRequest ? "urn:oasis:names:tc:SAML:2.0:status:Success" : "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
					}
					SAMLBinding.SAMLBindingImpl respBindingImpl = SAMLBinding.SAMLBindingImpl.getSAMLBindingImpl(saml.getLogoutBinding());
					SAMLBinding respBinding = respBindingImpl.getInstance(request, saml, user, userName);
					Map<String, Object> tagMap = respBinding.generateLogoutResponse(SAMLEngine.getLogoutRequestId(samlDocument), status);
					// For another user the reply goes straight to the IdP, either as a rendered
					// HTML page for HTTP_POST or as a redirect to LOGOUT_URL. For the current user
					// the tag map is left as a request attribute for the forwarded logout.
					if (!isCurrentUserRequest) {
						if (SAMLBinding.SAMLBindingImpl.HTTP_POST == respBindingImpl) {
							response.setContentType("text/html; charset=utf-8");
							TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.LOGOUT, tagMap, response.getWriter());
							return null;
						}
						else {
							response.sendRedirect((String) tagMap.get("LOGOUT_URL"));
							return null;
						}
					}
					else {
						request.setAttribute("saml.response.redirection", tagMap);
					}
				}
				// The current user is forwarded to the service's logout URL even when SAML logout
				// responses are disabled; in a client portal "saml.idp.slo" is set first.
				if (isCurrentUserRequest) {
					if(dataHandler.isClientPortal()) {
						request.setAttribute("saml.idp.slo", true);
					}
					String url = dataHandler.getRequestUriPrefix() + "/logout?servicename="+ dataHandler.getServiceName(request);
					request.getRequestDispatcher(url).forward(request, response);
					return null;
				}
			}
			// Reached when the SP-initiated target is not trusted, or when an IdP request names
			// someone other than the current user while SAML logout responses are disabled.
			return IAMStatusCode.StatusCode.INVALID_SAML_LOGOUT_REQUEST;
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while handle IDPLogoutRequest", e);
		}
		return IAMStatusCode.StatusCode.SAML_GENERAL_ERROR;
	}
	
	/**
	 * POST is handled identically; for IdP requests the method then selects the HTTP_POST binding
	 * for validation.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
}
