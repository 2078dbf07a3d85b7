/*
 * Signs a user in from a token-pair temporary ticket (tptt) when nobody is signed in yet. The
 * ticket is validated against the request's server name. When the result splits on ':' into more
 * than two parts, the second part is looked up as a ZUID and a session is created with a password,
 * signup mode of signin. A redirect_uri in the session result ends the request with a redirect.
 * Every other outcome forwards to /signin, including exceptions, which are only logged.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Authorize extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(Authorize.class.getName());
	
	@SuppressWarnings("deprecation") // No I18N
	public void doGet(HttpServletRequest req , HttpServletResponse res) throws ServletException, IOException  {
		
		User user =IAMUtil.getCurrentUser();
		if(user == null) {
			try {
			String tptt = req.getParameter("tptt");
			String domain = req.getServerName();
			String tpt = IAMProxy._getIAMInstance().getAuthAPI().validateTokenPairTempTicket(tptt, domain);
			if(IAMUtil.isValid(tpt)) {
				String[] data = tpt.split(":");
				// Example: a value "x:y:z" yields three parts and uses "y" as the ZUID; "x:y" has
				// only two, so sign-in is skipped.
				if(data.length > 2) {
					user = Util.USERAPI.getUserFromZUID(data[1]);
					if(user!=null) {
						SignInParams signinParams = new SignInParams(req);
						String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNUP.getValue(), AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode());
						// The same mode string is set for both the current and the V1 mode of
						// signin.
						signinParams.setModeOfSignin(mos);
						signinParams.setModeOfSigninV1(mos);
						JSONObject json = SigninUtil.handleSessionGeneration(user, signinParams, req, new IAMResponse(res));
						if(json != null && json.has("redirect_uri")){
							res.sendRedirect(json.getString("redirect_uri"));
							return;
						}
					}
				}
			}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING,"Exception while validating temp ticket", e);
			}
		}
		req.getRequestDispatcher("/signin").forward(req, res);
	}
}
