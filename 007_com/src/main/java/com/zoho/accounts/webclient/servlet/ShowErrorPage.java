/*
 * Shows a sign-in error page chosen by the statuscode request parameter. Code SI509 renders the
 * app-not-available screen directly, from a data map holding the current data-center location, the
 * requested service name, a help link and logout data, and then returns. SI506 and SI507 are
 * mapped to blocked-domain status codes; these and every other value are forwarded to a shared
 * error JSP, with the mapped code as a request attribute.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShowErrorPage extends HttpServlet {
	private static final long serialVersionUID = 5264661834016642361L;
	private static final Logger LOGGER = Logger.getLogger(ShowErrorPage.class.getName());

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType("text/html");
			String code = request.getParameter("statuscode");
			// Stays null for a missing, empty or unrecognised code, and the JSP then receives a
			// null attribute.
			IAMStatusCode.StatusCode statusCode=null;

			if(IAMUtil.isValid(code)) {
				switch (code) {
					case "SI509":
						Map<String, Object> dataMap = new HashMap<>();
						dataMap.put("current_dc", DCLUtil.getLocation());
						dataMap.put("service_name", request.getParameter("servicename"));
						dataMap.put("learn_how_link", AccountsConfiguration.getConfigurationTyped("unavailable.service.help.doc", "https://help.vendor.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-up/articles/app-not-available-in-data-center"));

						User user = IAMUtil.getCurrentUser();
						dataMap.put("is_mobile", Util.isMobileUserAgent(request));
						// Logout data is built from the current signed-in user as resolved for
						// this request.
						dataMap.put("logout_data", WebClientUtil.getLogoutData(request, user));
						TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.APP_NOT_AVAILABLE, dataMap, response.getWriter());
						// Returning here keeps the request from also being forwarded to the shared
						// error JSP after this screen has been written.
						return;
					case "SI506":
						statusCode = IAMStatusCode.StatusCode.SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED;
						break;
					case "SI507":
						statusCode = IAMStatusCode.StatusCode.SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED;
						break;
					default:
						break;
				}
			}
			request.setAttribute("statuscode", statusCode);
			RequestDispatcher rd = request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp");
			rd.forward(request, response);
		} catch (ServletException e) {
			// Only ServletException is logged before being rethrown; an IOException from writing
			// or forwarding propagates without a log entry.
			LOGGER.log(Level.WARNING,"Exception while loading service not available page",e);
			throw e;
		}
	}

}
