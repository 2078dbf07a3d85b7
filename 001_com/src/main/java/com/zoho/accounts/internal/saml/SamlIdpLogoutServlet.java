/*
 * Handles SAML single-logout requests for GET and POST. The last path segment of the request URI
 * is the service-provider app id. The SAMLRequest parameter is Base64-decoded, inflated and
 * parsed, and its NameID is resolved to a user. The app is then looked up under the signed-in
 * user's account. If the NameID user differs from the signed-in user, the logout page is shown
 * without signing anyone out; otherwise session, ticket and cookies are cleared first. A missing
 * SAMLRequest only redirects, and any failure is logged and shown as an invalid-logout error page.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.servlet.SignOut;
import com.zoho.accounts.actions.saml.SamlSpDetails;
import com.zoho.resource.CodecUtil;

import java.io.IOException;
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

/**
 * Servlet to handle Single LogoutAction.
 */
public class SamlIdpLogoutServlet extends HttpServlet
{

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(SamlIdpLogoutServlet.class.getName());

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	protected void processRequest(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
		try
		{

			response.setContentType("text/html;charset=UTF-8");
			String uri = req.getRequestURI();
			SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);
			String[] split = uri.split("/");
			// For a URI such as /saml/logout/abc the last element is "abc"; String.split drops
			// trailing empty strings, so /saml/logout/abc/ also yields "abc".
			String appid = split[split.length - 1];
			String samlRequest = req.getParameter("SAMLRequest");
			String relayState = req.getParameter("RelayState");
			// An empty or invalid RelayState becomes null, so the fallback checks below treat it
			// as absent; a valid one is decoded only when it looks like Base64.
			if (IAMUtil.isValid(relayState))
			{
				if (IAMUtil.checkIfBase64Encoded(relayState))
				{
					relayState = new String(IAMUtil.BASE64_DECODE(relayState));
				}
			}
			else
			{
				relayState = null;
			}
			if (samlRequest != null)
			{
				// Base64 is decoded first and the bytes then inflated, matching a
				// deflate-compressed, Base64-encoded request.
				samlRequest = new String(SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest)));
				Document samlDocument = SAMLEngine.getAsDocument(samlRequest);
				if (samlDocument == null)
				{
					request.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(request, "IAM.INVALID_LOGOUT_REQUEST"));
					request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
					return;
				}
				Element as = samlDocument.getDocumentElement();
				String emailAddress = SAMLEngine.getUserName(as);
				if (!Util.isValid(emailAddress))
				{
					request.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(request, "IAM.SAML.INVALID_NAMEID_FORMAT"));
					request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
					return;
				}
				User user = Util.USERAPI.getUser(emailAddress);
				// -1 stands for an email with no matching user and is what gets compared with the
				// signed-in user's ZUID below.
				Long zuid = user != null ? user.getZUID() : -1L;
				User currentuser = IAMUtil.getCurrentUser();
				String id = getLogoutRequestId(samlDocument);
				SamlSpDetails spApp = SamlProviderUtil.getSamlSpApp(currentuser.getZaid(), appid);
				if (spApp == null)
				{
					request.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(request, "IAM.SAML.APP_DOESNOT_EXIST"));
					request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
					return;
				}
				String logoutUrl = spApp.getLogoutUrl();
				// Redirect target precedence: the app's logout URL, then the incoming RelayState,
				// then the app's configured relay state.
				String redirectUrl = IAMUtil.isValid(logoutUrl) ? logoutUrl : IAMUtil.isValid(relayState) ? relayState : spApp.getRelayState();
				// When the request names a different user than the one signed in, nothing is
				// invalidated, and serviceurl falls back to the IAM URL if no redirect target was
				// found.
				if (currentuser.getZUID() != zuid.longValue())
				{
					req.setAttribute("email", emailAddress);
					req.setAttribute("id", id);
					req.setAttribute("serviceurl",  IAMUtil.isValid(redirectUrl) ? redirectUrl : Util.getIAMURL());
					req.getRequestDispatcher("/ui/unauth/logout.jsp").forward(req, response);
					return;
				}
				req.setAttribute("email", emailAddress);
				req.setAttribute("id", id);
				req.setAttribute("serviceurl", redirectUrl);
				// Session, ticket and cookies are cleared before the forward, so the logout page
				// is rendered and its response sent with the user already signed out.
				req.getSession().invalidate();
				SignOut.closeTicket(req, response);
				SignOut.removeIAMCookies(req, response);
				req.getRequestDispatcher("/ui/unauth/logout.jsp").forward(req, response);
			}
			else
			{
				// Without a SAMLRequest there is nothing to log out, so the client is only
				// redirected.
				response.sendRedirect(IAMUtil.isValid(relayState) ? relayState : Util.getIAMURL());
			}

		}
		catch (Exception ex)
		{
			// The error page is included through the raw request, not the security wrapper used on
			// the other error paths.
			logger.log(Level.SEVERE, null, ex);
			req.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(req,"IAM.INVALID_LOGOUT_REQUEST"));
			req.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(req, response);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// GET and POST share one code path, so the SAMLRequest and RelayState parameters are read
		// the same way for either method.
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		processRequest(request, response);
	}

	/**
	 * Returns the ID attribute of the first LogoutRequest element in the SAML 2.0 protocol
	 * namespace, or null when that element, its attributes or the ID are absent; the result only
	 * fills the page's id attribute.
	 */
	private String getLogoutRequestId(Document logoutReqDocument)
	{

		NodeList requestElement = logoutReqDocument.getElementsByTagNameNS(SAMLConstants.SAML20P_NS, "LogoutRequest");
		if (requestElement == null || requestElement.getLength() == 0)
		{
			return null;
		}
		NamedNodeMap attributes = requestElement.item(0).getAttributes();
		if (attributes == null || attributes.getLength() == 0)
		{
			return null;
		}
		Node namedItem = attributes.getNamedItem("ID");
		if (namedItem == null)
		{
			return null;
		}
		return namedItem.getNodeValue();
	}
}
