/*
 * Signs a user in through Apple: getClientRequest builds the authorization redirect,
 * getClientAccessToken exchanges the returned code at the token endpoint for an id_token, and
 * getUserFromIDToken decodes and checks that token, then finds the local user by subject or by
 * email. getClientAccessToken stores the raw "user" request parameter, and getUserFromIDToken
 * stores the decoded claims, both in instance fields. So getUserDetails only returns names and
 * email after those calls have run on the same instance.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.fs.HandleAppleData;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleOAuthConsumer extends ClientOpenIDConsumer {
	
	public static final Logger LOGGER = Logger.getLogger(
			AppleOAuthConsumer.class.getName());
	private static final String AUTH_URL= "https://appleid.apple.com/auth/authorize";
	private static final String TOKEN_URL= "https://appleid.apple.com/auth/token";
	private static final String SCOPE= "name email" ;
	
	/**
	 * Raw JSON from the "user" request parameter, which getUserDetails reads for first and last
	 * name; it stays null until getClientAccessToken runs.
	 */
	private String userInfo = null;
	/**
	 * Decoded id_token claims kept for getUserDetails; replaced each time getUserFromIDToken runs.
	 */
	private JSONObject idTokenPayLoad = null;
	
	@Override
	public ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {
		
		// Read before the code check, so the name is kept even when no code is present and null is
		// returned.
		userInfo = request.getParameter("user");
		
		String code = request.getParameter("code");
		// Without a valid code nothing is exchanged, and the method returns null rather than
		// throwing.
		if(Util.isValid(code)) {
			StringBuilder reqParams = new StringBuilder();
			reqParams.append("client_id=").append(getClientID(ClientFederatedDetails.APPLE.getProviderPrefix()));
			reqParams.append("&client_secret=").append(getClientSecret(ClientFederatedDetails.APPLE.getProviderPrefix()));
			reqParams.append("&code=").append(code);
			reqParams.append("&grant_type=authorization_code");
			// The redirect URI is URL-encoded because it carries its own reserved characters.
			reqParams.append("&redirect_uri=").append(Util.encode(getRedirectURL()));
			
			String response = CSUtil.connectAndPost(TOKEN_URL, reqParams.toString()); 
			JSONObject jsonResponse = Util.convertToJson(response); // No I18N
			try {
				String idToken = jsonResponse.getString("id_token"); // No I18N
				ClientFederatedConsumerDetails userDetails = getUserFromIDToken(zaid, idToken);
				userDetails.setIdProviderResponse(jsonResponse);
				return userDetails;
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE, "Exception in access token response from Apple", e); // No I18N
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
		}
		
		return null;
		
	}


	/**
	 * Checks the expiry, issuer and audience claims in that order, each failure throwing
	 * IAMException, then looks the user up by sub and falls back to a lookup by email, in which
	 * case isEmailExists is passed as true.
	 */
	public ClientFederatedConsumerDetails getUserFromIDToken(String zaid, String idToken) throws IAMException {
		idTokenPayLoad = HandleAppleData.getJsonFromJWT(idToken);
		// Validate expiry, issuer and audience of the id_token
		try {
			// exp is in seconds and the clock in milliseconds, hence the division: with exp 1000 a
			// clock of 1000500 ms gives 1000, so the token passes, while 1001000 ms gives 1001 and
			// fails with JWT105. A missing exp yields an empty string, so parseLong throws
			// NumberFormatException.
			Long exp = Long.parseLong(idTokenPayLoad.optString("exp")); // No I18N
			if(exp == null || exp < (System.currentTimeMillis() / 1000)) {
				throw new IAMException(IAMException.IAMErrorCode.JWT105);
			}
			
			String iss = idTokenPayLoad.optString("iss"); // No I18N
			if(iss == null || !iss.equals("https://appleid.apple.com")) { // No I18N
				throw new IAMException(IAMException.IAMErrorCode.JWT101);
			}
			
			String aud = idTokenPayLoad.optString("aud"); // No I18N
			if(aud == null || !aud.equals(getClientID(ClientFederatedDetails.APPLE.getProviderPrefix()))) {
				throw new IAMException(IAMException.IAMErrorCode.JWT101);
			}
			
			ClientFederatedConsumerDetails details = new ClientFederatedConsumerDetails();
			// getString throws JSONException when email or sub is absent, which the catch below
			// logs and rethrows.
			details.setEmailAddress(idTokenPayLoad.getString("email")); // No I18N
			details.setOpenId(idTokenPayLoad.getString("sub")); // No I18N
			
			AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, idTokenPayLoad.getString("sub"));
			boolean isEmailExists = false;
			if(user == null) {
				user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, idTokenPayLoad.getString("email"), true); // No I18N
				isEmailExists = true;
			}
			details.setUser(user,isEmailExists);
			return details;
		}
		catch(JSONException e) {
			LOGGER.log(Level.SEVERE, "Exception while validating id_token", e); // No I18N
			throw e;
		}catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting user", e); // No I18N
			return null;
		}
	}

	@Override
	public String getClientRequest() {
		StringBuilder reqURL = new StringBuilder(AUTH_URL);
		reqURL.append("?client_id=").append(getClientID(ClientFederatedDetails.APPLE.getProviderPrefix()));
		reqURL.append("&response_type=code"); // No I18N
		reqURL.append("&scope=").append(com.zoho.accounts.internal.util.Util.encodeSafe(SCOPE)); // No I18N
		reqURL.append("&state=").append(getState());
		// form_post has the provider return code, state and user as POST form fields, which is
		// where request.getParameter reads them.
		reqURL.append("&response_mode=form_post"); // No I18N
		reqURL.append("&redirect_uri=").append(Util.encode(getRedirectURL())); // No I18N
		return reqURL.toString();
	}

	@Override
	public Map<String, String> getUserDetails() {
		Map<String, String> userMap = new HashMap<>();
		// Both parts are optional: a missing user parameter or name object leaves the name keys
		// out, and optString stores an empty string for a missing firstName or lastName.
		if(Util.isValid(userInfo)) { // No I18N
			JSONObject user = Util.convertToJson(userInfo); 
			JSONObject name = user.optJSONObject("name"); // No I18N
			if(Util.isValid(name)) {
				userMap.put("first_name", name.optString("firstName")); // No I18N
				userMap.put("last_name", name.optString("lastName"));  // No I18N
			}
		}
		
		if(idTokenPayLoad != null) {
			userMap.put("email", idTokenPayLoad.optString("email")); // No I18N
			userMap.put("email_verified", idTokenPayLoad.optString("email_verified")); // No I18N
			userMap.put("uid", idTokenPayLoad.optString("sub")); // No I18N
		}
		
		return userMap;
	}

}
