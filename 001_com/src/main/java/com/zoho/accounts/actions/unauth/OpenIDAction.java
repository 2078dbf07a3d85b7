/*
 * Handles cross-data-center sign-in in two steps. handleCrossDCValidation asks the digest's home
 * DC to confirm a signed digest; on success it sets DC cookies, authenticates the user named by
 * the returned email and forwards to a login URL. validateCrossDCDigest runs on that home DC: it
 * checks the signature and the stored digest, marks the digest validated and answers in JSON. The
 * fields filled by validate() feed the authentication call.
 */
package com.zoho.accounts.actions.unauth;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.json.JSONObject;

public class OpenIDAction extends ZohoActionSupport {

	private static final long serialVersionUID = -245933869845495576L;

	public static final Logger LOGGER = Logger.getLogger(OpenIDAction.class.getName());

	/**
	 * Read from the "account", "servicename" and "serviceurl" request parameters in validate();
	 * they stay null if it has not run.
	 */
	String zaid = null;
	String servicename = null;
	String serviceurl = null;

	public void validate() {

		zaid = request.getParameter("account");
		servicename = request.getParameter("servicename");
		serviceurl = request.getParameter("serviceurl");
	}

	public void handleCrossDCValidation() throws ServletException {

		String location = request.getParameter("location");
		String digest = request.getParameter("digest");
		String domain = request.getParameter("domain");
		String mobileScopes = request.getParameter("mobscopes");
		try {
			if (location == null || digest == null) {
				throw new Exception("Invalid validation request");
			}
			SystemResourceProto.DCLocation dcLoc = DCLUtil.getDCLocation(location);
			if (dcLoc == null) {
				throw new Exception("Invalid validation request");
			}
			// The POST carries this DC's own location plus a signature over the digest, which the
			// remote validateCrossDCDigest checks with Util.validateDCSignature against the
			// location it receives.
			String URL = dcLoc.getServerUrl().concat("/accounts/validatedigest.dc");
			String data = "location=" + DCLUtil.getLocation() + "&digest=" + digest + "&signature="
					+ Util.getDCSignature(digest);
			String status = CSUtil.connectAndPost(URL, GeoDCHandler.getDLServerTimeout(), data, null, false);
			if (status != null) {
				JSONObject dcToken = new JSONObject(status);
				// optBoolean yields false when "status" is missing, so an error reply or an empty
				// "{}" answer sends the user to signin.
				if (dcToken.optBoolean("status")) {
					if (IAMUtil.isValid(mobileScopes)) {
						// Mobile auth params are available
						DCLHandshakeAction.setInState("scope-cookie", mobileScopes);
					}
					// Setting DC cookies
					DCLUtil.setDCLCookies(response, DCLUtil.getPresentLocation());
					String domain_name = AccountsConstants.IdentityProvider.valueOfString(domain).getDomain();
					AgentResourceProto.ZAID.ZUID.Email addr = OpenIDUtil.getEmail(dcToken.getString("email"));
					AccountsProto.Account.User u = Accounts.getUserURI(addr.getParent().getZaid(), addr.getZuid()).GET();
					String loginparam = OpenIDUtil.authenticateAndGetLoginURL(request, response, u, servicename,
							serviceurl, domain_name, null, true);
					if (loginparam != null) {
						String redirectURL = com.adventnet.iam.internal.Util.setValuesToLoginUrl(request, loginparam);
						// Drops the query string so the dispatcher gets a bare path, e.g.
						// "/signin.ac?x=1" becomes "/signin.ac".
						redirectURL = redirectURL.substring(0, redirectURL.indexOf('?'));
						request.getServletContext().getRequestDispatcher(redirectURL).forward(request, response);
						return;
					} else {
						String url = (String) request.getAttribute("X-URL");
						// Turns X-URL into a context-relative path: both "accounts/home" and
						// "/accounts/home" end up as "/home".
						if (url.startsWith("accounts/")) {
							url = url.replace("accounts/", "/");
						} else if (url.startsWith("/accounts/")) {
							url = url.replace("/accounts", "");
						}
						request.getServletContext().getRequestDispatcher(url).forward(request, response);
						return;
					}
				} else {
					response.sendRedirect(DCLUtil.getPresentLocation().getServerUrl() + "/signin");
					return;
				}
			}
			// Reached when connectAndPost returns null.
			response.sendRedirect(DCLUtil.getPresentLocation().getServerUrl() + "/signin");
			return;
		} catch (Exception e) {
			// Every failure, including bad parameters and forwarding errors, surfaces as a
			// ServletException.
			throw new ServletException(e);
		}
	}

	public void validateCrossDCDigest() throws ServletException, IOException {
		String location = request.getParameter("location");
		String digest = request.getParameter("digest");
		String signature = request.getParameter("signature");
		try {
			JSONObject resp = new JSONObject();
			// With location or digest absent nothing is added, so an empty JSON object is printed.
			if (location != null && digest != null) {
				SystemResourceProto.DCLocation dcLoc = DCLUtil.getDCLocation(location);
				if (dcLoc != null && Util.validateDCSignature(digest, dcLoc, signature)) {
					SystemResource.DCDigestURI digestURI = SystemResource.getDCDigestURI(location, digest);
					// Restricts the lookup to a digest recorded for the location whose signature
					// was just checked.
					digestURI.getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.DCDIGEST.LOCATION,
							Criteria.Comparator.EQUALS, dcLoc.getLocation()));
					SystemResourceProto.DCLocation.DCDigest digestObj = digestURI.GET();
					// A digest is accepted once and only before validUpto; the PUT marks it
					// validated, so a second request with the same digest gets "invalid digest".
					if (digestObj != null && !digestObj.getIsValidated()
							&& digestObj.getValidUpto() > Util.getDCStandardTimeStamp()) {
						digestURI.PUT(SystemResourceProto.DCLocation.DCDigest.newBuilder().setIsValidated(true).build());
						resp.put("email", digestObj.getEmailId());
						resp.put("status", true);
					} else {
						resp.put("status", false);
						resp.put("error", "invalid digest");
					}
				} else {
					resp.put("status", false);
					resp.put("error", "invalid location");
				}
			}
			response.getWriter().print(resp.toString());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
