/*
 * Completes a federated sign-in in two requests. doPost reads the provider response from the
 * "fsjson" header and resolves the matching user. It then stores those details, with the user's
 * zuid, under a temporary Redis token and returns JSON holding a redirect URL carrying that token.
 * doGet takes the token from that URL, validates it, removes its cache entry and finishes OIDC
 * sign-in for the stored zuid. So a successful POST must come before the GET, and both sides share
 * only the token's "details" JSON.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CrossDCFederatedSignin extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(CrossDCFederatedSignin.class.getName());
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// A null result or one without "details" is treated as an invalid or expired token and
			// reported as Z113.
			JSONObject tempToken=CSPersistenceAPIImpl.validateRedisTempToken(request.getParameter("token"), AccountsConstants.TokenType.fs.name());
			if(tempToken == null || !tempToken.has("details")) {
				throw new IAMException(IAMException.IAMErrorCode.Z113.getErrorCode());
			}
			// The token's cache entry is deleted before sign-in proceeds.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempCookieRedisKey(request.getParameter("token"), AccountsConstants.TokenType.fs.name()));
			
			JSONObject fsDetails  = new JSONObject(tempToken.getString("details"));
			String userResponse   = fsDetails.getString("fsresponse");
			// The provider name is lowercased before the enum lookup, so "Google" and "google"
			// resolve the same way.
			AccountsInternalConst.OAuthProvider OAuth = AccountsInternalConst.OAuthProvider.valueOf(fsDetails.getString("provider").toLowerCase());
			
			FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(OAuth);
			Map<String, String> userDetails = impl.getDataMap(userResponse);
			FSConsumerUtil.handleOIDCSignin(request, response, Util.USERAPI.getUserFromZUID(fsDetails.getString("zuid")), userDetails, impl.getIdentityProvider(), fsDetails, new SignInParams());
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Error Occured", e);
			// Only Z113 sets ERROR_CODE to 19 for the error page; any other failure forwards to
			// the same page without it.
			if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.Z113) {
				request.setAttribute("ERROR_CODE", 19);
			}
			request.getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(request, response);
		}
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Header parsing and the provider lookup run before the try block, so failures here
		// propagate to the container rather than producing a JSON error body.
		JSONObject fsDetails  = new JSONObject(request.getHeader("fsjson"));
		request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP"));
		String userResponse   = fsDetails.getString("fsresponse");
		AccountsInternalConst.OAuthProvider OAuth = AccountsInternalConst.OAuthProvider.valueOf(fsDetails.getString("provider").toLowerCase());
		FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(OAuth);
		Map<String, String> userDetails = impl.getDataMap(userResponse);
		JSONObject jsonObject = new JSONObject();
		try {
		User openIdUser = FSConsumerUtil.getFederatedUserDetails(userDetails, OAuth);
		// status_code is 201 even when no user matches; in that case the body carries no code or
		// redirect_url.
		jsonObject.put("status_code", 201);
		if (openIdUser != null) {
			fsDetails.put("zuid", openIdUser.getZuid());
			// The validity setting is in minutes and is converted to milliseconds, so the default
			// of 10 gives 10 × 60 × 1000 = 600000 ms.
			String tmpTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails.toString(), ((Integer) AccountsConfiguration.getConfigurationTyped("fs.token.validity", Integer.valueOf(10))).intValue() * 60 * 1000L); //No I18N
			// The redirect targets this same flow's GET handler, which consumes the token.
			String url = Util.getCurrentIAMServerURL(request) + "/crossdc/fsrequest?token=" + tmpTicket;
			jsonObject.put("code", IAMStatusCode.StatusCode.SIGIN_SUCCESS.getCode());
			jsonObject.put("redirect_url", url);
		}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error occured on cross-dc federated signin", e);
			jsonObject.put("status_code", 500);
			if (e instanceof IAMException) {
				IAMException ex = (IAMException) e;
				jsonObject.put("code", ex.getErrorCode());
				try {
					// The description is JavaScript-encoded before being placed in the JSON; if
					// encoding throws, the message is omitted and only the code is sent.
					jsonObject.put("message", IAMEncoder.safeEncodeJavaScript(ex.getErrorDescription()));
				}catch(Exception e1) {
					LOGGER.log(Level.WARNING, "Error occured on IAMEncoder", e1);
				}
			}
			else {
				// Exceptions that are not IAMException are reported with the generic Z101 code and
				// description.
				jsonObject.put("code", IAMException.IAMErrorCode.Z101.getErrorCode());
				jsonObject.put("message", IAMException.IAMErrorCode.Z101.getDescription());
			}
		}
		response.setContentType("application/json");
		response.getWriter().print(jsonObject.toString());
	}
}
