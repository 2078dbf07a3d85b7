/*
 * Handles SAML single logout in two directions. When the request URI contains samlLogoutNotify, it
 * builds a logout request for the user named by the EMAIL parameter, signs it when logout is
 * enabled and keys are configured, Base64-encodes it, and renders it through samlpost.jsp. Any
 * other URI is treated as an incoming SAMLRequest: it is decoded, inflated and parsed, and the
 * user is resolved from its email NameID and checked against the signed-in user. The local session
 * is then ended and a logout response is posted back with Success or PartialLogout status. Each
 * failed check renders an error message and returns; any exception is logged and shown through
 * samlerror.jsp.
 */
package com.adventnet.iam.saml;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.servlet.SignOut;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class SAMLLogoutRequestServlet extends HttpServlet {

	private static final long serialVersionUID = 462715300605693159L;
	/**
	 * Shared by all requests and written to only by the catch block of processRequest.
	 */
	private static Logger logger = Logger.getLogger(SAMLLogoutRequestServlet.class.getName());

	protected void processRequest(HttpServletRequest req, HttpServletResponse response)
	        throws ServletException, IOException 
	{
		try {
			// Set before any include, because an included page cannot change the response's
			// content type.
			response.setContentType("text/html;charset=UTF-8");
			String uri = req.getRequestURI();
			// The wrapper supplies parameters and carries the attributes for the JSPs, while
			// message lookups and the catch block still use the raw req.
			SecurityRequestWrapper request = SecurityRequestWrapper.getInstance(req);
			// A substring match on the path selects the outgoing branch; every other URI falls
			// through to the incoming-request handling below.
			if (uri.indexOf("samlLogoutNotify") != -1) {
				String emailAddress = request.getParameter("EMAIL");
				if (emailAddress == null) {
					SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.INVALID_EMAIL_ADDRESS", IAMEncoder.encodeHTML(emailAddress)), request, response);
					return;
				}

				User user = Util.USERAPI.getUser(emailAddress);
				// A ZOID of -1 is handled like a missing user, since the SAML settings are looked
				// up per organisation.
				if (user == null || user.getZOID() == -1) {
					SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.SAML_NOT_CONFIGURED"), request, response);
					return;
				}
				
				String authDomain = Util.getSAMLAuthDomainNameForUser(user);
				AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(user.getZOID()), authDomain);
				// Fails only when the settings or the logout URL are missing and the user is not
				// excluded for this auth domain.
				if ((saml == null || saml.getSamlLogoutUrl() == null) && !Util.isSAMLExcludedUser(user, authDomain)) {
					SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.ORG.SAML_NOT_REGISTERED"), request, response);
					return;
				}

				// The request is addressed to the provider's logout URL and issuer; the null third
				// argument is where the response path passes a status URN.
				String samlLogoutRequest = SAMLEngine.getSamlLogoutXML(emailAddress, saml.getSamlLogoutUrl(), null, saml.getIssuer(), null);
				if (samlLogoutRequest == null) {
					SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"), request, response);
					return;
				}
				
				String relayStateURL = request.getParameter("serviceurl");
				// getBytes uses the platform default charset before Base64 encoding.
				relayStateURL = IAMUtil.BASE64_ENCODE(relayStateURL.getBytes());
				
				String signedLogoutRequest = null;
				// The signature algorithm is taken from the certificate's own signature algorithm,
				// or null when the certificate cannot be parsed.
				if (saml.getIsSamlLogoutEnabled()) {
					String cert = saml.getSpCertificate();
					String key = saml.getSpPrivateKey();
					if (Util.isValid(cert) && Util.isValid(key)) {
						X509Certificate certificate = SamlSignatureUtil.getCertificate(cert);
						String sigAlgName = certificate != null ? certificate.getSigAlgName() : null;
						Document doc = SamlSignatureUtil.signFul(samlLogoutRequest, null, SamlSignatureUtil.getPrivateKey(key), certificate, "samlp:LogoutRequest", sigAlgName);
						signedLogoutRequest = SamlProviderUtil.convertDocToString(doc.getDocumentElement(), true, false);
					}else {
						signedLogoutRequest = samlLogoutRequest;
					}
				}
				// The Base64 form is what samlpost.jsp places in the posted form.
				signedLogoutRequest = IAMUtil.BASE64_ENCODE(signedLogoutRequest.getBytes());

				// ACTION tells samlpost.jsp whether to post a LOGOUT_REQUEST or a LOGOUT_RESPONSE
				// value.
				request.setAttribute("ACTION", "LOGOUT_REQUEST");
				request.setAttribute("LOGOUT_URL", saml.getSamlLogoutUrl());
				request.setAttribute("LOGOUT_REQUEST", signedLogoutRequest);
				request.setAttribute("RELAY_STATE_URL", relayStateURL);
				request.getRequestDispatcher("/ui/unauth/samlpost.jsp").include(request, response);
				// Without this return, control would fall into the incoming-request handling.
				return;
			} 

			String samlRequest = request.getParameter("SAMLRequest");
			String relaystateURL = request.getParameter("RelayState");
			// RelayState arrives Base64-encoded; when it is absent, the IAM URL becomes the return
			// address.
			relaystateURL = IAMUtil.isValid(relaystateURL) ? new String(IAMUtil.BASE64_DECODE(relaystateURL)) : Util.getIAMURL();
			String status = "success";
			if (samlRequest == null) {
				if (relaystateURL != null) {
					// With no SAMLRequest, the call is treated as a return leg: it redirects only
					// to a trusted domain and otherwise shows an error.
					boolean redirectUrl = IAMUtil.isTrustedDomain(relaystateURL);
					if (redirectUrl) {
						response.sendRedirect(relaystateURL);
						return;
					}
				}
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"), request, response);
				return;
			}
			// The data is Base64-decoded and then inflated, matching the deflate encoding of the
			// SAML HTTP-Redirect binding; a null result counts as malformed input.
			samlRequest = SAMLEngine.inflate(IAMUtil.BASE64_DECODE(samlRequest));
			if (samlRequest == null) {
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"), request, response);
				return;
			}

			Document samlDocument = SAMLEngine.getAsDocument(samlRequest);
			if (samlDocument == null) {
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"), request, response);
				return;
			}

			String userName = SAMLEngine.getUserName(samlDocument.getDocumentElement(), SAMLConstants.NameIdentifier.EMAIL_ADDRESS);
			if (userName == null) {
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.INVALID_EMAIL_ADDRESS"), request, response);
				return;
			}

			User user = Util.USERAPI.getUser(userName);
			if (user == null || user.getZOID() == -1) {
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.SAML.SAML_NOT_CONFIGURED"), request, response);
				return;
			}

			String authDomain = Util.getSAMLAuthDomainNameForUser(user);
			AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(user.getZOID()), authDomain);
			if ((saml == null || saml.getSamlLogoutUrl() == null) && !Util.isSAMLExcludedUser(user, authDomain)) {
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.ORG.SAML_NOT_REGISTERED"), request, response);
				return;
			}

			// ZUIDs are compared so that a request naming another user never ends the current
			// session.
			User currentuser = IAMUtil.getCurrentUser();
			if(currentuser.getZUID()!= user.getZUID())
			{
				SAMLEngine.setSamlErrorMessage(Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"), request, response);
				return;
			}

			// A bad signature or failed conditions do not stop the logout; they only lower the
			// status to PartialLogout.
			boolean validate =  SAMLEngine.verifyLogoutRequest(samlDocument,SAMLEngine.getKey(saml)) && SAMLEngine.validateConditions(samlDocument.getDocumentElement());
			if(!validate)
			{
				status = "PartialLogout";
			}

			// The session, ticket and IAM cookies are cleared before the response is built, so the
			// user stays logged out even if a later step fails.
			request.getSession().invalidate();
			SignOut.closeTicket(req, response);
			SignOut.removeIAMCookies(req, response);

			// A status of "success" maps to the Success URN, and anything else to PartialLogout.
			String samlLogoutResponse = SAMLEngine.getSamlLogoutXML(userName, saml.getSamlLogoutUrl(), "success".equals(status) ? "urn:oasis:names:tc:SAML:2.0:status:Success" : "urn:oasis:names:tc:SAML:2.0:status:PartialLogout", saml.getIssuer(), null);
			if (samlLogoutResponse == null) {
				request.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(request, "IAM.INVALID_LOGOUT_REQUEST"));
				request.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(request, response);
				return;
			}
			
			/*
			 * The logout response is signed only when both the SP certificate
			 * and the SP private key are configured.
			 */
			String cert = saml.getSpCertificate();
			String key = saml.getSpPrivateKey();
			String signedLogoutResponse = null;
			if (Util.isValid(cert) && Util.isValid(key)) {
				X509Certificate certificate = SamlSignatureUtil.getCertificate(cert);
				String sigAlgName = certificate != null ? certificate.getSigAlgName() : null;
				// Signed in the same way as the outgoing request, but on the samlp:LogoutResponse
				// element.
				Document doc = SamlSignatureUtil.signFul(samlLogoutResponse, null, SamlSignatureUtil.getPrivateKey(key), certificate, "samlp:LogoutResponse", sigAlgName);
				signedLogoutResponse = SamlProviderUtil.convertDocToString(doc.getDocumentElement(), true, false);
			}else {
				signedLogoutResponse = samlLogoutResponse;
			}
			signedLogoutResponse = IAMUtil.BASE64_ENCODE(signedLogoutResponse.getBytes());
			// Re-encoded so the provider gets back the relay value it sent, or the encoded IAM URL
			// when none was sent.
			relaystateURL = IAMUtil.BASE64_ENCODE(relaystateURL.getBytes());

			request.setAttribute("ACTION", "LOGOUT_RESPONSE");
			request.setAttribute("LOGOUT_URL", saml.getSamlLogoutUrl());
			request.setAttribute("LOGOUT_RESPONSE", signedLogoutResponse);
			request.setAttribute("RELAY_STATE_URL", relaystateURL);
			request.getRequestDispatcher("/ui/unauth/samlpost.jsp").include(request, response);
		} catch (Exception ex) {
			// The stack trace goes to the log, and the user sees only the generic invalid-logout
			// message.
			logger.log(Level.SEVERE, null, ex);
			req.setAttribute("ERROR_MESSAGE", Util.getI18NMsg(req, "IAM.INVALID_LOGOUT_REQUEST"));
			req.getRequestDispatcher("/ui/unauth/samlerror.jsp").include(req, response);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException 
	{
		// GET and POST share one handler, so either binding reaches the same logic.
		processRequest(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException 
	{
		processRequest(request, response);
	}

	@Override
	public String getServletInfo() {
		return "Short description";
	}
}
