/*
 * Checks a device integrity token sent by an internal mobile app, on behalf of the client behind
 * the current OAuth token. Requests from other client types get a 404. The verifier is chosen from
 * app_type, with Google Play as the default. The client id comes from the current token's client
 * ZID and is used to load the mobile app details that the verifier needs. The response is JSON
 * with status success or failure, and the HTTP status is left at its default.
 */
package com.zoho.accounts.internal.oauth2.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil.MobileAppStore;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.DefaultIntegrityTokenVerifier;
import com.zoho.accounts.internal.oauth2.GooglePlayIntegrityTokenVerifier;
import com.zoho.accounts.internal.oauth2.IntegrityTokenVerifier;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class VerifyIntegrity extends HttpServlet {

	private static final long serialVersionUID = 1L;
  
	 private static final Logger LOGGER = Logger.getLogger(VerifyIntegrity.class.getName());

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		JSONObject resp = new JSONObject();  
		response.setContentType("application/json");
		
		try {
			
			// Sending 404 to any token that is not from an internal mobile client keeps the
			// endpoint hidden from them.
			if(!OAuthClientType.getClienType(AccountsUtil.getCurrentOAuthToken().getClientType()).isInternalMobileClient()) {
				response.sendError(404);
				return ;
			}
			
			IntegrityTokenVerifier tokenVerifier = null;
			String integrityToken = request.getParameter("integrity_token");
			
			if(!Util.isValid(integrityToken)) {
				throw new OAuthException(OAuthErrorCode.invalid_integrity_token);
			}
			
			// Used when app_type is absent or blank.
			MobileAppStore store = MobileAppStore.GOOGLE_PLAY_INTEGRITY;
			
			String appType = request.getParameter("app_type");
			if(Util.isValid(appType)) {
				// A non-numeric app_type throws NumberFormatException, which neither catch
				// handles, so it propagates out of doPost.
				int storeId = Integer.parseInt(appType);
				store = MobileAppStore.getStore(storeId);
			}
			
			// Only GOOGLE_PLAY_INTEGRITY gets its own verifier; every other store uses the default
			// one.
			switch (store) {
			case GOOGLE_PLAY_INTEGRITY:
				tokenVerifier = new GooglePlayIntegrityTokenVerifier();
				break;

			default:
				tokenVerifier = new DefaultIntegrityTokenVerifier();
				break;
			}
			
			String clientZid = AccountsUtil.getCurrentOAuthToken().getClientZID();
			String clientId = null;
			// clientId stays null when the token has no client ZID or the client is not found; the
			// app details lookup then drives the invalid_client outcome.
			if(Util.isValid(clientZid)) {
				OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
				clientId = client != null ? client.getClientId() : null;
			}
			
			OAuthMobileDetails details = OAuthMobileSSOUtil.getAppDetails(clientId);
			if(details == null) {
				throw new OAuthException(OAuthErrorCode.invalid_client);
			}
			// The success fields are written only if verifyToken returns without throwing.
			tokenVerifier.verifyToken(integrityToken, clientId,details);
			resp.put("status", "success");
			resp.put("message", "trusted_device");
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception while verifying integrity token",e);
			resp.put("status", "failure");
			resp.put("error", e.getErrorCode());
		}
		catch (OAuthException e) {
			LOGGER.log(Level.WARNING,"Exception while verifying integrity token",e);
			resp.put("status", "failure");
			resp.put("error", e.getErrorCode());
		}
		
		// Both the success and the caught-failure paths reach this write.
		response.getWriter().println(resp);
	}

}
