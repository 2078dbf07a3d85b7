/*
 * Builds the close-account page shown from the SSO kit for the signed-in user by filling one tag
 * map and handing it to the CLOSE_ACCOUNT template. doGet reads the current user first. A first
 * guarded block adds org, partner, org-contact and pending close-request details. A second block
 * builds a cancel redirect from the user's SSO kit temp data in cache. Each block catches and logs
 * its own exceptions, so a failure in either still renders the page with whatever tags were
 * already put.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class SSOKitCloseAccount extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(SSOKitCloseAccount.class.getName());

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		User user = IAMUtil.getCurrentUser();

		response.setContentType("text/html; charset=utf-8");
		// Stays -1 unless the org-contact check below assigns it; -1 is also the value that means
		// the org has no contact.
		long cid = -1;
		Map<String, Object> tagMap = new HashMap<String, Object>();

		tagMap.put("temp_token", request.getParameter("temp_token"));
		tagMap.put("zuid", user.getZuid());
		tagMap.put("isMobile", Util.isMobileUserAgent(request));

		// gdpr privacy link
		tagMap.put("gdpr_privacy_link", IAMEncoder.encodeHTML(AccountsConfiguration
				.getConfiguration("gdpr.privacy.doc", "https://www.vendor.example/privacy.html")));

		try {

			tagMap.put("fromSSOKit", true);
			tagMap.put("isPersonalUser", !user.isOrgUser());
			tagMap.put("support_email", Util.getSupportEmailId(user));
			// Local copy of the flow choice. The "new_flow" tag itself is put only as false here
			// or as true when a pending request is found, so it may be absent from the map.
			boolean new_flow = true;
			Org org = IAMProxy.getInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrg(user.getZOID());
			// Stays -1 when the org lookup returns null, which keeps the org-contact branch below
			// from running.
			long usersCount = -1;
			if (org != null) {
				tagMap.put("org_name", org.getDisplayName());
				usersCount = Util.ORGAPI.getOrgUsersCount(org.getZOID());
				// New flow will be displayed only for user-organisation
				if (usersCount > 1) {
					tagMap.put("new_flow", false);
					new_flow = false;
				}
			}
			if (IAMUtil.getPartnerAccount(user.getZaid()) != null) {
				tagMap.put("partner_name", IAMUtil.getPartnerAccount(user.getZaid()).getPartnerName());
			}
			// cid is assigned inside the condition, so the owner check runs only for org users
			// whose org has a contact and more than one user.
			if (user.isOrgUser() && (cid = org.getOrgContact()) != -1 && usersCount > 1) {
				tagMap.put("has_orgcontact", true);
				if (user.getZUID() == cid) {
					String businsesUrl = AccountsConfiguration.getConfiguration("business.url", null);
					if (businsesUrl != null
							&& (businsesUrl.startsWith("http://") || businsesUrl.startsWith("https://"))) {
						int beginIdx = businsesUrl.startsWith("http://") ? 4 : 5;
						businsesUrl = request.getScheme() + businsesUrl.substring(beginIdx);
					} else {
						businsesUrl = "/";
					}
					tagMap.put("business_url", businsesUrl);
				} else {
					// A member who is not the org contact is shown the contact's email instead of
					// the business link.
					User owner = Util.USERAPI.getUser(cid);
					tagMap.put("owner_email", owner.getContactEmail());
				}
			}
			if (new_flow) {
				tagMap.put("closeaccount_help_doc", IAMEncoder
						.encodeHTML(AccountsConfiguration.getConfiguration("close.account.new.flow.help.doc",
								"https://help.vendor.example/portal/en/kb/accounts/manage-your-account/articles/close-your-account-and-organization")));
				// A non-null request id means a close request is already in progress; its current
				// step is passed along so the template can resume there.
				String requestId = CloseAccountInternalUtil.getRequestId(user.getZuid());
				if (requestId != null) {
					tagMap.put("request_id", requestId);
					String step = CloseAccountInternalUtil.getCurrentStep(requestId);
					tagMap.put("step", step);
					tagMap.put("new_flow", true);
				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occured while fetching the Close Accounts details from ssokit", e);

		}
		// for appending redirect url
		try {
			// Reads the per-user SSO kit temp data from the USER_AUX cache; only its
			// "close_account" entry is used.
			JSONObject token_details = Util.convertToJson(
					Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
			if (token_details != null && token_details.has("close_account")) {
				JSONObject details = token_details.getJSONObject("close_account");
				if (details != null && details.has("redirect_uri")) {
					String redirect_uri = details.getString("redirect_uri");

					if (Util.isValid(redirect_uri)) {
						String appender = "&";
						if (!redirect_uri.contains("?")) {
							// setting appender as ? if there is no parameter exists already
							appender = "?";
						}
						redirect_uri += appender + "status=cancel" + "&usecase=close_account";
						tagMap.put("redirect_url", redirect_uri);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while fetching temp token details",e);
		}

		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.CLOSE_ACCOUNT, tagMap,
				response.getWriter());
	}
}
