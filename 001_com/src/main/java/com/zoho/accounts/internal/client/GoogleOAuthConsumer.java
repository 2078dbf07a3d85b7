/*
 * Signs a user in through Google: getClientRequest builds the authorization redirect, and
 * getClientAccessToken exchanges the returned code for tokens and passes the id_token to
 * getUserFromIDToken. getUserFromIDToken checks the token's expiry and finds the local user by
 * subject or by email. The access token and its type are kept in instance fields so that
 * getUserDetails can later call the userinfo endpoint for profile data. Until the exchange
 * succeeds those fields are empty, and getUserDetails returns null.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.GoogleOAuthUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleOAuthConsumer extends ClientOpenIDConsumer {
	
	private static String oauthProviderUrl = "https://accounts.google.com/o/oauth2/auth"; //No I18N
	private static String tokenUrl = "https://accounts.google.com/o/oauth2/token"; //No I18N
	private static String infoUrl = "https://www.googleapis.com/oauth2/v3/userinfo"; //No I18N
	/**
	 * Default scopes, replaced entirely when custom scopes are configured for the provider.
	 */
	private static String scope = "email profile"; //No I18N
	/**
	 * tokenType and token stay empty until getClientAccessToken stores token_type and
	 * access_token; getUserDetails sends them as the authorization header.
	 */
	private String tokenType = ""; //No I18N
    private String token = ""; //No I18N
	
	public static final Logger LOGGER = Logger.getLogger(GoogleOAuthConsumer.class.getName());
	
	@Override
	public ClientOpenIDConsumer.ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {
		String code = request.getParameter("code");
		if (Util.isValid(code)) {
			String requestParams = "";
			requestParams += "code=" + code; //No I18N
			requestParams += "&client_id=" + getClientID(ClientFederatedDetails.GOOGLE.getProviderPrefix()); //No I18N
			requestParams += "&client_secret=" + getClientSecret(ClientFederatedDetails.GOOGLE.getProviderPrefix()); //No I18N
			requestParams += "&redirect_uri=" + Util.encode(getRedirectURL()); //No I18N
			requestParams += "&grant_type=authorization_code"; //No I18N
		
			String responseObj = CSUtil.connectAndPost(tokenUrl, requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseObj); 
			try {
				// All three keys are required; any missing one throws JSONException, which is
				// reported as Z101.
				String jwtString = jsonResponse.getString("id_token"); //No i18N
				tokenType = jsonResponse.getString("token_type"); //No i18N
				token = jsonResponse.getString("access_token"); //No i18N
				// No audience check on this path, because authorizedClient is null and
				// clientCheckNeeded is false.
				ClientFederatedConsumerDetails csd = getUserFromIDToken(zaid, jwtString, null, false);
				csd.setIdProviderResponse(jsonResponse);
				return csd;
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting Google id_token from json", e); // No I18N
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			} catch(IAMException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e); //No i18N
				throw e;
			}catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e); //No i18N
				return null;
			}
		}else {
			return null;
		}
	}
	
	@Override
	public ClientFederatedConsumerDetails getUserFromIDToken(String zaid, String idToken, String authorizedClient, boolean clientCheckNeeded) throws ResourceException {
		JSONObject dataJson = GoogleOAuthUtil.getJsonFromJWT(idToken);
		ClientFederatedConsumerDetails csd = new ClientFederatedConsumerDetails();
		String exp = dataJson.optString("exp");
		// A missing exp comes back from optString as an empty string, so parseLong throws
		// NumberFormatException rather than reaching the A101 branch.
		if(exp != null && Long.parseLong(exp) >= (System.currentTimeMillis() / 1000)) {
			if(clientCheckNeeded && !dataJson.getString("aud").equalsIgnoreCase(authorizedClient)) {
				throw new IAMException(IAMException.IAMErrorCode.OA120);
			}
			csd.setEmailAddress(dataJson.getString("email")); //No i18N
			csd.setOpenId(dataJson.getString("sub")); //No i18N
			
			AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, csd.getOpenId());
			boolean isEmailUser = false;
			if(user == null) {
				user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, csd.getEmailAddress(), true);
				isEmailUser = true;
			}
			csd.setUser(user, isEmailUser);
			return csd;
			
		}else {
			throw new IAMException(IAMException.IAMErrorCode.A101);
		}
	}

	@Override
	public String getClientRequest() {
		String oauthRedirectUrl = oauthProviderUrl;
		oauthRedirectUrl += "?response_type=code&client_id=" + getClientID(ClientFederatedDetails.GOOGLE.getProviderPrefix()); //No I18N
		String scopes = scope;
		String customScopes = getScopes(ClientFederatedDetails.GOOGLE.getProviderPrefix());
		// Configured scopes for the provider replace the defaults and also add access_type=offline
		// to the request.
		if(Util.isValid(customScopes)) 
		{
			scopes = customScopes;
			oauthRedirectUrl += "&access_type=offline";	//No I18N
		}
		oauthRedirectUrl += "&scope=" + Util.encode(scopes); //No I18N
		oauthRedirectUrl += "&redirect_uri=" + Util.encode(getRedirectURL()); //No I18N
		oauthRedirectUrl += "&state=" + getState(); //No I18N
		// select_account makes the provider show its account chooser even when a single session is
		// active.
		oauthRedirectUrl += "&prompt=select_account";
		return oauthRedirectUrl;
	}
	

	@Override
	public Map<String, String> getUserDetails() {
		if(Util.isValid(token)) {
			try {
				int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000")); 
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("authorization", tokenType + " " + token); //No I18N
				// Calls the userinfo endpoint with the stored token, using the connection.timeout
				// setting, or 3000 when it is unset.
				String resp = CSUtil.connectAndGet(infoUrl, connectionTimeOut, headerMap);
				JSONObject userInfo = new JSONObject(resp);
				String firstName = userInfo.optString("given_name"); //No I18N
				
				Map<String, String> userDetailsMap = new HashMap<String, String>();
				
				// Each profile field is added only when present and non-empty, so the returned map
				// may be empty.
				if(Util.isValid(firstName)) {
					userDetailsMap.put("first_name", firstName); //No I18N	
				}
				
				String lastName = userInfo.optString("family_name"); //No I18N
				if(Util.isValid(lastName)) {
					userDetailsMap.put("last_name", lastName); //No I18N	
				}
				
				String language = userInfo.optString("locale"); //No I18N
				if(Util.isValid(language)) {
					userDetailsMap.put("language", language); //No I18N	
				}
				
				String displayName = userInfo.optString("name");
				if(Util.isValid(displayName)) {
					userDetailsMap.put("name", displayName); //No I18N	
				}
				
				String pic_url = userInfo.optString("picture"); //No I18N
				if(Util.isValid(pic_url)) {
					userDetailsMap.put("picture_url", pic_url);	 //No I18N
				}
				
				return userDetailsMap;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while obtaining userData for GOOGLE User", e); 
				return null;
			}
		}else {
			return null;
		}
	}

}
