/*
 * Re-authenticates a mobile user with an external identity provider before extra OAuth scopes are
 * added to that user's refresh token. handleRequest wraps the request info under
 * "mobile_scope_details", starts the federated request and redirects to the URL it returns.
 * setTokenDetails saves the details as the details of the auth token found in the
 * "fs.mobile.token" request attribute. On the callback, getTokenDetails reads them back through
 * the "_iamtt" cookie, validated as a customauth temp token. handleFSResponse checks that the
 * stored zuid and the email returned by the provider are the same user before granting the scopes.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileAction;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class MobileScopeEnhancement extends FederatedActions {

	/**
	 * Key under which the mobile request info is nested in the stored token details.
	 */
	private static final String MOBILE_REQUEST_DETAILS = "mobile_scope_details";

	@Override
	public void handleFSResponse(Map<String, String> userDetails) {
		try {
			// Any exception here, including a null result or a missing key, ends in the catch,
			// which writes "Invalid_Verification".
			JSONObject jsonUserTempData = getTokenDetails().getJSONObject(MOBILE_REQUEST_DETAILS);
			if(jsonUserTempData != null){
				/*
				 * Check that the stored zuid and the email returned by the provider
				 * belong to the same user
				 */
				long zuid = jsonUserTempData.optLong("zuid");
				// optLong gives 0 when "zuid" is absent.
				User zuidUser = Util.USERAPI.getUser(zuid);
				User emailUser = Util.USERAPI.getUser(userDetails.get("email"));

				// Both lookups must find a user, and both must be the same ZUID. Otherwise code
				// 103 is written.
				if(zuidUser != null && emailUser != null && zuidUser.getZUID() == emailUser.getZUID()){
					String clientID = jsonUserTempData.getString("client_id");
					String scope = jsonUserTempData.getString("scopes");

					// Registered redirect URLs of the client's OAuth group, passed on so the
					// redirect target can be checked against them.
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL[] url = OAuthResource
							.getOAuthRedirectURLURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID).GETS();

					// The stored "scopes" value is comma-separated: "a,b" becomes ["a","b"].
					OAuthMobileAction.addScopesToRefreshTokenAndRedirect(jsonUserTempData, scope.split(","),
							getRequest(), jsonUserTempData.optString("redirect_uri"), url, getResponse(), false);
					return;
				} else {
					getResponse().getWriter().write("Invalid_Verification Error Code :"+ "103");
					return;
				}
				
			} else {
				getResponse().getWriter().write("Invalid_Verification Error Code :"+ "102");
				return;
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in mobile scope enhancement hanndling response", e);
			try {
				getResponse().getWriter().write("Invalid_Verification");
			} catch (IOException e1) {
				LOGGER.log(Level.WARNING, "IOException in mobile scope enhancement hanndling response", e1);
			}
		}
	}

	/**
	 * Entry point from the mobile OAuth flow. The info must hold the fields handleFSResponse reads
	 * later: "zuid", "client_id", "scopes" and optionally "redirect_uri".
	 */
	public static void handleRequest(JSONObject info, HttpServletRequest request, HttpServletResponse response, String provider) throws Exception{
		JSONObject job = new JSONObject();
		job.put(MOBILE_REQUEST_DETAILS, info);
		FederatedActions fedIns = FederatedActions.getInstance(FederatedActionsImpls.REAUTH_MOBILE_SCOPE_ENHANACEMENT, request, response, provider);
		String url = fedIns.initiateFSRequest(job);
		response.sendRedirect(url);
	}


	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		// With no token in the request, nothing is stored. A failed PUT is logged and not
		// rethrown.
		AccountsProto.Account.User.AuthToken token = (AccountsProto.Account.User.AuthToken) getRequest().getAttribute("fs.mobile.token");
		if(token != null){
			try {
				Accounts.getAuthTokenDetailsURI(token.getParent().getZaid(), token.getParent().getZuid(), token.getToken())
						.PUT(AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(fsDetails.toString()).build());
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Exception while mobile scope enhancement token update ", e);
			}
		}
	}

	@Override
	public JSONObject getTokenDetails() {
		// The temp token travels in the "_iamtt" cookie. A missing or invalid value, a token that
		// fails validation, or an IAMException all give null.
		String authHeaderStr = IAMUtil.getCookie(getRequest(), "_iamtt");
		if (Util.isValid(authHeaderStr)) {
			try {
				AccountsProto.Account.User.AuthToken tok = CSPersistenceAPIImpl.validateTempToken(authHeaderStr,
						AccountsConstants.TokenType.customauth.name());
				if (tok == null) {
					return null;
				}

				JSONObject jsonUserTempData = new JSONObject(tok.getAuthTokenDetails().getDetails());
				return jsonUserTempData;
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while mobile scope enhancement token fetch ", e);
			}

		}
		return null;
	}

	/**
	 * Selects the REAUTH_MOBILE_SCOPE_ENHANACEMENT implementation of FederatedActions.
	 */
	@Override
	public FederatedActionsImpls getFSActionImpl() {
		return FederatedActionsImpls.REAUTH_MOBILE_SCOPE_ENHANACEMENT;
	}


}
