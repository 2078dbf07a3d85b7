/*
 * Handles a SAML single-logout request for the app named by the last path segment of the request
 * URI. The SAMLRequest parameter is base64-decoded, inflated and parsed. The user is taken from
 * the request's email NameID, or from the session user when that lookup fails, and that user's
 * zaid locates the service provider. The user's sessions are then removed. Depending on whether
 * the requester is the signed-in user, the code renders a logout-response page, forwards to the
 * logout flow, or redirects. getLogoutRequestId supplies the request's ID to the response builder.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.zoho.accounts.internal.signout.SignOutUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.resource.CodecUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SamlIdpLogoutServlet extends HttpServlet{

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(SamlIdpLogoutServlet.class.getName());

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	protected void processRequest(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("text/html;charset=UTF-8");
			String uri = req.getRequestURI();
			SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);
			// String.split drops trailing empty strings, so both "/a/logout/app1" and
			// "/a/logout/app1/" give "app1" as appid.
			String[] split = uri.split("/");
			String appid = split[split.length-1];
			String samlRequest = req.getParameter("SAMLRequest");
			String relayState = req.getParameter("RelayState");
			if(samlRequest != null)
			{
				// The parameter must hold base64 text of deflated XML; both steps run before
				// parsing.
				samlRequest = new String(SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest)));
				Document samlDocument = SAMLEngine.getAsDocument(samlRequest);
				if(samlDocument == null)
				{
					request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.INVALID_LOGOUT_REQUEST"));
					request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
					return;
				}
				User currentUser = IAMUtil.getCurrentUser();
				Element assertion = samlDocument.getDocumentElement();
				
				String emailAddress = SAMLEngine.getUserName(assertion, SAMLConstants.NameIdentifier.EMAIL_ADDRESS);
				
				// The user is looked up only for a well-formed email address; otherwise
				// samlRespUser stays null and the session user decides the zaid below.
				User samlRespUser = IAMUtil.isValidEmailId(emailAddress) ?  Util.USERAPI.getUser(emailAddress) : null;
				if(samlRespUser == null && currentUser == null)
				{
					logger.log(Level.INFO, "User session not exists");
					request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.INVALID_LOGOUT_REQUEST"));
					request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
					return;
				}
				
				// currentUser cannot be null here when samlRespUser is null, because the check
				// above already returned in that case.
				String zaid = samlRespUser != null ? samlRespUser.getZaid() : currentUser.getZaid();
				SAMLServiceProvider samlSP = SamlProviderUtil.getSAMLServiceProvider(zaid, appid);
			
				if(samlSP == null)
				{
					request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.SAML.APP_DOESNOT_EXIST"));
					request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
					return;
				}
				
				boolean isCurrentUserRequest = false, isRemoteLogoutRequest = false;
				
				if(samlRespUser != null)
				{
					// Even a valid user is refused unless they are assigned to this provider's
					// app.
					if(!SamlProviderUtil.isSamlAppUser(samlSP.getOrgType(), samlSP.getZaaid(), samlSP.getAppId(), samlRespUser.getZuid()))
					{
						request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.SAMLAPP.DISABLED.FOR.USER"));
						request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
						return;
					}
				
					isCurrentUserRequest = (currentUser != null && samlRespUser.getZuid().equals(currentUser.getZuid()));
					if(!isCurrentUserRequest) {
						logger.log(Level.INFO, "Current User {0} and Requested User {1} Not Matched", new Object[] {currentUser != null ? currentUser.getZuid() : "", samlRespUser.getZuid()});
					}
					List<String> sessionIDList = SAMLEngine.getLogoutSessionId(assertion);
					// Sessions named in the request's session indexes are removed for the
					// requested user; the boolean result feeds the status choice below.
					isRemoteLogoutRequest = SignOutUtil.removeUserSession(request, samlRespUser, sessionIDList, true, isCurrentUserRequest);
				}
				else
				{
					logger.log(Level.INFO, "Invalid user received in SAMLResponse, Identifier is {0}", new Object[] {emailAddress});
				}
				
				String spLogoutUrl = samlSP.getLogoutURL();
				if (IAMUtil.isValid(spLogoutUrl)) {
					// Same user gives Success. A different user whose session removal returned
					// true gives PartialLogout. Anything else gives Requester, which includes an
					// unknown email with a session user present.
					String status = isCurrentUserRequest ? "urn:oasis:names:tc:SAML:2.0:status:Success" : isRemoteLogoutRequest ? "urn:oasis:names:tc:SAML:2.0:status:PartialLogout" : "urn:oasis:names:tc:SAML:2.0:status:Requester";
					// A null ID is passed on unchanged when the document has no protocol
					// LogoutRequest element or no ID attribute.
					String logoutResponse = SamlProviderUtil.setLogoutResponse(samlSP, getLogoutRequestId(samlDocument), status);
					Map<String, Object> tagMap = SAMLEngine.converToTemplateMap(spLogoutUrl, "SAMLResponse", logoutResponse, relayState);
					
					// For another user's request the response page is written here and the local
					// session is left intact. For the signed-in user the map is stashed in the
					// request, so the logout flow can send it after ending the session.
					if(!isCurrentUserRequest) {
						response.setContentType( "text/html; charset=utf-8");
						TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.LOGOUT, tagMap, response.getWriter());
						return;
					}
					else {
						request.setAttribute("saml.response.redirection", tagMap);
					}
				}
				
				if(isCurrentUserRequest)
				{
					request.setAttribute("app_id", samlSP.getAppId());
					// A forward rather than a redirect is needed so that the app_id and
					// saml.response.redirection attributes reach the logout handler.
					request.getRequestDispatcher("/logout?servicename=AaaServer").forward(request, response);
				}
				else
				{
					response.sendRedirect(Util.getIAMURL());
				}
			}
			else
			{
				// Without a SAMLRequest, a RelayState value is treated as a base64-encoded
				// redirect target. When RelayState is absent, the user goes to the IAM URL.
				response.sendRedirect(IAMUtil.isValid(relayState) ? new String(IAMUtil.BASE64_DECODE(relayState)) : Util.getIAMURL());
			}
		}
		catch (Exception ex) {
			// Any failure, including bad base64 or inflate input, ends on the generic
			// invalid-request error page, using the unwrapped request.
			logger.log(Level.SEVERE, null, ex);
			req.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"));
			req.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(req, response);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST are handled identically, so both query-string and form-posted SAMLRequest
		// values work.
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}
	
	/**
	 * Only the first LogoutRequest element in the SAML 2.0 protocol namespace is read. Null is
	 * returned at each missing step: no element, no attributes, or no ID attribute.
	 */
	private String getLogoutRequestId(Document logoutReqDocument) {
		NodeList requestElement = logoutReqDocument.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "LogoutRequest");
		if (requestElement == null || requestElement.getLength() == 0) {
			return null;
		}

		NamedNodeMap attributes = requestElement.item(0).getAttributes();
		if (attributes == null || attributes.getLength() == 0) {
			return null;
		}

		Node namedItem = attributes.getNamedItem("ID");
		if (namedItem == null) {
			return null;
		}
		return namedItem.getNodeValue();
	}

}
