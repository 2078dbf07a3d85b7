/*
 * Renders the close-account screen for the signed-in user reached through the SSO kit flow. doGet
 * builds one tag map in stages: user and token fields, then organization details that choose
 * between the new self-service flow and the organization-contact path, then any pending close
 * request, and finally a cancel URL read from the user's cached SSO kit temp data. Each lookup
 * stage sits in its own try block that only logs failures, so the template is still rendered with
 * whatever tags were gathered.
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
import com.zoho.accounts.internal.util.CloseAccountInfo;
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

/**
 * This servlet is used to render close account page for ssokit.
 */
public class SSOKitCloseAccount extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(SSOKitCloseAccount.class.getName());

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		User user = IAMUtil.getCurrentUser();
		response.setContentType("text/html; charset=utf-8");
		long cid = -1;
		Map<String, Object> tagMap = new HashMap<>();
		// The temp_token parameter goes to the template as given, and is null when the request
		// does not carry it.
		tagMap.put("temp_token", request.getParameter("temp_token"));
		tagMap.put("zuid", user.getZuid());
		tagMap.put("isMobile", Util.isMobileUserAgent(request));
		tagMap.put("gdpr_privacy_link", IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("gdpr.privacy.doc",
				"https://www.vendor.example/privacy.html")));

		// Checking if request is given and get details if available.
		try {
			tagMap.put("fromSSOKit", true);
			tagMap.put("isPersonalUser", !user.isOrgUser());
			tagMap.put("userZohoID", user.getZohoID());
			tagMap.put("support_email", Util.getSupportEmailId(user));

			// Starts true and turns false only when the organization has more than one user, so a
			// missing organization or a one-user organization keeps the new flow.
			boolean new_flow = true;

			Org org = IAMProxy.getInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrg(user.getZOID());
			long usersCount = -1;
			if (org != null) {
				tagMap.put("org_name", org.getDisplayName());
				usersCount = Util.ORGAPI.getOrgUsersCount(org.getZOID());
				// For a one-user organization the new_flow key is not put here; it is added as
				// true further down only when a pending close request exists.
				if (usersCount > 1) {
					tagMap.put("new_flow", false);
					new_flow = false;
				}
			}
			// cid is assigned inside the condition, so it stays -1 when the user is not an
			// organization user; the contact branch needs a set contact (not -1) and at least two
			// users.
			if (user.isOrgUser() && (cid = org.getOrgContact()) != -1 && usersCount > 1) {
				tagMap.put("has_orgcontact", true);
				// The organization contact gets a business URL to go to, while any other member is
				// shown the contact's email.
				if (user.getZUID() == cid) {
					String businessUrl = AccountsConfiguration.getConfiguration("business.url", null);
					if (businessUrl != null && (businessUrl.startsWith("http://") || businessUrl.startsWith("https://"))) {
						int beginIdx = businessUrl.startsWith("http://") ? 4 : 5;
						businessUrl = request.getScheme() + businessUrl.substring(beginIdx);
					} else {
						// A missing value or one without an http or https scheme falls back to the
						// site root.
						businessUrl = "/";
					}
					tagMap.put("business_url", businessUrl);
				} else {
					User owner = Util.USERAPI.getUser(cid);
					tagMap.put("owner_email", owner.getContactEmail());
				}
			}
			if (new_flow) {
				String closeAccountDoc = IAMEncoder.encodeHTML(AccountsConfiguration.getConfiguration("close.account.new.flow.help.doc",
						"https://help.vendor.example/portal/en/kb/accounts/manage-your-account/articles/close-your-account-and-organization"));
				tagMap.put("closeaccount_help_doc", closeAccountDoc);

				// Looks up a close request already started for this user, so the page can resume
				// at its recorded step.
				CloseAccountInfo caInfo = CloseAccountInternalUtil.getRequest(user.getZuid());
				if (caInfo != null) {
					tagMap.put("request_id", caInfo.getRequestID());
					tagMap.put("step", caInfo.getCurrentStep());
					tagMap.put("new_flow", true);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occured while fetching the Close Accounts details from ssokit", e);
		}

		// Fetching redirect URL from Cache.
		try {
			// The cached temp data is JSON keyed by SSO kit action; only the close-account entry
			// is read.
			JSONObject token_details = Util.convertToJson(Util.cacheInternalAPI
					.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
			if (token_details != null && token_details.has(AccountsInternalConst.SSOKitAction.CLOSE_ACCOUNT.getAction())) {
				token_details = token_details
						.getJSONObject(AccountsInternalConst.SSOKitAction.CLOSE_ACCOUNT.getAction());
				if (token_details != null && token_details.has("redirect_uri")) {
					String redirect_uri = token_details.getString("redirect_uri");
					if (Util.isValid(redirect_uri)) {
						String appender = redirect_uri.contains("?") ? "&" : "?";
						String url_to_redirect = redirect_uri + appender + "status=cancel" + "&usecase="
								+ AccountsInternalConst.SSOKitAction.CLOSE_ACCOUNT.getAction();
						tagMap.put("redirect_url", url_to_redirect);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while fetching temp token details", e);
		}
		// Runs after both try blocks, so a failed lookup or cache read only leaves out the tags it
		// would have added.
		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.CLOSE_ACCOUNT, tagMap, response.getWriter());
	}

}
