/*
 * Serves a web sign-in page, first trying to turn an existing ticket into a token-pair session.
 * With a ticket, it fetches the user's token-pair auth token over REST and puts the parent token
 * on the request as "X_USER_RAW_ADT". It then asks SigninUtil to generate the session and
 * redirects when the result carries "redirect_uri". Otherwise, or after a logged exception, it
 * renders the WEB_SIGNIN template with the service name, resolved service URL and sign-in path.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class WebLogin extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(WebLogin.class.getName());
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String apiToken = IAMUtil.getCurrentTicket();
			if(apiToken != null) {
				User user = IAMUtil.getCurrentUser();
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tpat = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", apiToken));
				if(tpat != null){
					String adt = tpat.getParent().getToken();
					// Set here so the token is already on the request when SignInParams is built
					// and the session call runs.
					request.setAttribute("X_USER_RAW_ADT", adt);
					SignInParams params = new SignInParams(request);
					IAMResponse iamResponse = new IAMResponse(response);
					JSONObject json = SigninUtil.handleTokenPairSessionGeneration(user, params, request, iamResponse, false);
					// A null result or one without "redirect_uri" falls through to rendering the
					// page.
					if (json != null && json.has("redirect_uri")) {
						response.sendRedirect(json.getString("redirect_uri"));
						return;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while loading qr login page", e);
		}
		
		response.setContentType("text/html");
		Map<String, Object> dataMap = new HashMap<String, Object>();
		String serviceName = request.getParameter("servicename");
		// Falls back to the IAM service name when the parameter is missing or invalid.
		serviceName = Util.isValid(serviceName) ? serviceName : Util.getIAMServiceName();
		
		String serviceurl = request.getParameter("serviceurl");
		if(serviceurl != null) {
			// Resolved against the chosen service name; when the parameter is absent the template
			// gets null.
			serviceurl = com.zoho.accounts.internal.util.Util.getAppURL(serviceName, serviceurl);
		}
		
		dataMap.put("context_path", request.getContextPath());
		dataMap.put("isMobile", Util.isMobileUserAgent(request));
		dataMap.put("servicename", serviceName);
		dataMap.put("serviceurl", serviceurl);
		
		// The page's sign-in link is always the fixed "/signin" path.
		dataMap.put("signinURL", "/signin");
		
		TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.WEB_SIGNIN, dataMap, response.getWriter());
	}
}
