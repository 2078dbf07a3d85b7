/*
 * Renders the SSO kit screen for adding a secondary email for the current user. doGet reads the
 * action and email parameters and looks up that email's record. When the record is confirmed, it
 * takes a redirect target from the current user's cached temporary JSON, keyed by action. All
 * collected values go into one tag map that the template loader writes as the page, and any
 * exception is logged, not rethrown.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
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
 * Loads the Add Secondary Email Page in SSOKIT
 */
public class SSOKitAddEmail extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(SSOKitAddEmail.class.getName());

	/**
	 * Loads the Add Secondary Email Page in SSOKIT
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			User user = IAMUtil.getCurrentUser();
			response.setContentType("text/html; charset=utf-8");
			Map<String, Object> tagMap = new HashMap<String, Object>();

			// The key is set only when a verified primary email exists, so otherwise the template
			// sees no value at all rather than false.
			if (user.getVerifiedPrimaryEmail() != null) {
				tagMap.put("hasPrimaryEmail", true);
			}

			String action = request.getParameter("action");
			tagMap.put("action", action);

			String email = request.getParameter("email");
			UserEmail userEmail = Util.USERAPI.getUserEmail(email);
			// With no record for the email, neither isVerified nor redirect_uri is put in the map.
			if (userEmail != null) {
				boolean isVerified = userEmail.isConfirmed();
				tagMap.put("isVerified", isVerified);
				if (isVerified) {
					JSONObject json = Util.convertToJson(
							Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey()));
					if (json != null) {
						// The cached JSON holds one object per action name; when no action
						// parameter is sent, the secondary email action's key is read instead.
						JSONObject emailDetails = json.optJSONObject(action != null ? action : AccountsInternalConst.SSOKitAction.SECONDARY_EMAIL.getAction());
						if (emailDetails != null) {
							tagMap.put("redirect_uri", (emailDetails.getString("redirect_uri") + (emailDetails.getString("redirect_uri").contains("?") ? "&" : "?")) + "usecase=" + (action != null ? action : "add_secondary_email"));
						}
					}
				}
			}
			
			tagMap.put("email", email);
			// Only the exact string "true" turns dark mode on.
			tagMap.put("darkmode", "true".equals(request.getParameter("darkmode")));
			TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.ADD_SECONDARY_EMAIL, tagMap, response.getWriter());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while loading SSOKit Secondary Email Page", e);
		}

	}
}
