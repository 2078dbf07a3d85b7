/*
 * Handles visits to account confirmation links. Outside a client portal server it defers to
 * Confirmation.showAccountConfirmationPage. On a client portal it resolves the digest parameter
 * through getSignupConfirmationDetails and checks the digest's service URL against trusted
 * domains, sending an error redirect and stopping when it fails. It then renders the client signup
 * confirmation template with validity, confirmation state, password-setup data and CSRF names.
 * Errors are logged, not rethrown.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupConfirmation extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(SignupConfirmation.class.getName());


	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType("text/html");
		
		String digest = null;
		String zaid = null;
		String zuid = null;
		String emailid = null;
		String serviceUrl = null;
		boolean isValidRequest = false;
		boolean isAlreadyConfirmed = false;
		// This one flag decides both whether digest details are fetched and which page is shown.
		boolean isClientPortal = ClientPortalUtil.isClientServer();
		
			try {
				// The details are null off-portal or when the digest is missing, unknown or has no
				// args data; the defaults then stay, so the portal page renders as an invalid
				// request.
				JSONObject signupDetailsJSON = isClientPortal ? getSignupConfirmationDetails(request,response) : null;
				if (signupDetailsJSON != null) {
					AccountsProto.Account.Digest digestObj = (AccountsProto.Account.Digest) signupDetailsJSON.get("digestObj");
					zaid = signupDetailsJSON.getString("zaid");
					zuid = signupDetailsJSON.getString("zuid");
					emailid = signupDetailsJSON.getString("emailId");
					// optBoolean yields false when the key is absent, and isValidRequest is stored
					// only when true.
					isValidRequest = signupDetailsJSON.optBoolean("isValidRequest");
					isAlreadyConfirmed = signupDetailsJSON.optBoolean("isAlreadyConfirmed");

					if (digestObj.hasServiceUrl() && Util.isValid(digestObj.getServiceUrl())) {
						// An untrusted service URL redirects to the client error page with
						// invalid_redirect_uri; returning right away keeps anything else from
						// being written.
						if (!isTrustedDomain(response, digestObj.getAppName(), digestObj.getServiceUrl())) {
							return;
						}
						serviceUrl = digestObj.getServiceUrl();
					}
				}

				if (!isClientPortal) {
					Confirmation.showAccountConfirmationPage(request, response, false, true);
				} else {
					Map<String, Object> tagMap = new HashMap<>();
                    String css_url = "";
                    // css_url stays "" when absent. A value whose domain is trusted is kept as is,
                    // and any other value becomes "/404".
                    if(request.getParameter("css_url") != null) {
                    	String tmpcss_url = request.getParameter("css_url");
    					String domain = ClientPortalUtil.getDomain(tmpcss_url, request);
    					if (Util.isValid(domain) && DataHandler.getInstance().isTrustedDomain(request, null, null, domain)) {
    						css_url = tmpcss_url;
    					}
    					else {
    						css_url = "/404";
    					}
                    }
                    
                    tagMap.put("isValidRequest", isValidRequest);
					tagMap.put("uri_prefix", DataHandler.getInstance().getRequestUriPrefix());
					 tagMap.put("isAlreadyConfirmed", isAlreadyConfirmed);
                    // An invalid request shows only the org's support email, with no email,
                    // password or CSRF data.
                    if(!isValidRequest) {
                    	String adminEmail = DataHandler.getInstance().getOrgContactSupportEmail(null);
                        tagMap.put("adminEmailId", adminEmail);
                    }
                    else {
                    	tagMap.put("email", emailid);
                    	tagMap.put("digest", digest);
                    	tagMap.put("css_url", css_url);
                    	// A user without a stored password is asked to set one, and only then is
                    	// the portal's password policy added.
                    	boolean hasPassword = Accounts.getPasswordURI(zaid, zuid).GET() != null;
                    	tagMap.put("is_set_password", !hasPassword);
						JSONArray passwordInfo = new JSONArray();
						if (!hasPassword) {
							passwordInfo = ClientPortalUtil.getPasswordPolicyJSONArray(zaid);
							tagMap.put("pwdpolicy", passwordInfo);
						}
						tagMap.put("redirectUrl", serviceUrl);
						// The CSRF cookie and parameter names let the page's form post back with
						// its token.
						tagMap.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
						tagMap.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
                    }
					tagMap.put("is_mobile", com.adventnet.iam.internal.Util.isMobileUserAgent(request));
					
					TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.CLIENT_SIGNUP_CONFIRMATION, tagMap, response.getWriter());
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error while accepting account confirmation. Portal = " + isClientPortal ,e);
			}
	}

	/**
	 * Returns null when the digest parameter is invalid, no ACCOUNT_CONFIRMATION digest matches,
	 * or the digest has no args data. Otherwise it returns the digest plus the zaid, zuid, email
	 * and app read from its args JSON, along with the confirmation flags.
	 */
	private JSONObject getSignupConfirmationDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject resultInfo = null;
		AccountsProto.Account.Digest digestObj = null;
		String digest = request.getParameter("digest");
		if (Util.isValid(digest)) {
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,
					AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
			digestObj = Util.getDigest(digest, criteria);

			if (digestObj != null && digestObj.hasArgsData() && Util.isValid(digestObj.getArgsData())) {

				resultInfo = new JSONObject();
				resultInfo.put("digestObj", digestObj);
				JSONObject jobj = new JSONObject(digestObj.getArgsData());
				String zaid = jobj.optString(AccountsConstants.DigestParams.ZAID.dbValue());
				String zuid = jobj.optString(AccountsConstants.DigestParams.ZUID.dbValue());
				// When the args lack a ZUID, the digest's own zid is used.
				zuid = IAMUtil.isValid(zuid) ? zuid : digestObj.getZid();
				String app = jobj.optString(AccountsConstants.DigestParams.APP_NAME.dbValue());
				String emailId = jobj.optString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
				AccountsProto.Account.User.UserEmail userEmail = Accounts.getUserEmailURI(zaid, zuid, emailId).GET();
				boolean isAlreadyConfirmed = userEmail.getIsVerified();
				resultInfo.put("zaid", zaid);
				resultInfo.put("zuid", zuid);
				resultInfo.put("emailId", emailId);
				resultInfo.put("app", app);
				// A request is valid only if the digest hasn't expired, hasn't been validated and
				// the email isn't verified yet. For example, an expired link leaves the key
				// absent, so the caller reads false.
				if (digestObj.getExpiryTime() > System.currentTimeMillis() && !digestObj.getIsValidated() && !isAlreadyConfirmed) {
					resultInfo.put("isValidRequest", true);
				}
				resultInfo.put("isAlreadyConfirmed", isAlreadyConfirmed);
			}
		}
		return resultInfo;
	}

	/**
	 * Returns false after the error redirect has been sent, so callers must stop writing to the
	 * response.
	 */
	private boolean isTrustedDomain(HttpServletResponse response, String appName, String serviceUrl)
			throws IOException {
		if (!DataHandler.getInstance().isTrustedDomain(appName, serviceUrl)) {
				LOGGER.log(Level.WARNING, "Exception occured during trusted domain check for client portal");
				response.sendRedirect(ClientPortalUtil.getClientErrorUrl(OAuthException.OAuthErrorCode.invalid_redirect_uri.name(), null, false));
			return false;
		}
		return true;
	}
}
