/*
 * Serves the sign-in entry and can turn a temporary token-pair ticket, given as "tptt", into a
 * session. When no user is signed in, the ticket is checked against the request's server name. The
 * second colon-separated field of the result is used to look up the user. A session is then
 * created with the sign-in mode set to signup by password. The browser is redirected when session
 * creation returns a redirect_uri; every other path forwards to /signin.
 */
package com.adventnet.iam.servlet;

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

public class Authorize extends HttpServlet{

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(Authorize.class.getName());
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		
		User user = IAMUtil.getCurrentUser();
		if(user == null) {
			try {
				String token = req.getParameter("tptt");
				String serverName = req.getServerName();
				String tokenPair = Util.AUTHAPI.validateTokenPairTempTicket(token, serverName, null);
	        		if(IAMUtil.isValid(tokenPair)) {
	        			String ids[] = tokenPair.split(":");
	        			// At least three colon-separated parts are required, and index 1 is used
	        			// as the user's ZUID.
	        			if(ids.length > 2) {
	        				user = Util.USERAPI.getUserFromZUID(ids[1]);
	        				if(user != null) {
	        					SignInParams signinParams = new SignInParams(req);
	        					// The same mode string is written to both the current and V1
	        					// mode-of-signin fields.
	        					String mos = SigninUtil.toModeofSigninString(null, AccountsConstants.UserOperation.SIGNUP.getValue(), AccountsConstants.SignInPrimaryModes.PASSWORD.getPrimaryMode());
	        					signinParams.setModeOfSignin(mos);
	        					signinParams.setModeOfSigninV1(mos);
	        					JSONObject json = SigninUtil.handleSessionGeneration(user,signinParams,req,new IAMResponse(res));
	        					// The redirect happens only when the returned JSON has
	        					// redirect_uri. Otherwise control falls through to the /signin
	        					// forward.
	        					if(json != null && json.has("redirect_uri")) {
	        						res.sendRedirect(json.getString("redirect_uri"));
	        						return;
	        					}
	    					}
	    				}
				}
			}
			catch (Exception e) {
				// Validation or session errors are logged, and the request still falls through to
				// /signin.
				LOGGER.log(Level.WARNING, "Exception while validating temp ticket", e);
			}
		}
		// Users who are already signed in, and every case where the ticket was not exchanged, end
		// here.
		req.getRequestDispatcher("/signin").forward(req, res);
	}
}
