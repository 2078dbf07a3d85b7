/*
 * Signs a user in through Azure: getClientRequest builds the authorization redirect, and
 * getClientAccessToken exchanges the returned code. It then decodes the payload of the id_token,
 * or of the access_token when no id_token is present, and finds the local user by subject, falling
 * back to email. The chosen token and its type are kept in instance fields, and getUserDetails
 * decodes that same token again into a profile map, so it returns null until getClientAccessToken
 * has stored a token. getJsonFromJWT reads a token's claims without contacting the provider.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AzureOAuthConsumer extends ClientOpenIDConsumer {
	private static String oauthProviderUrl = "https://login.microsoftonline.com/common/oauth2/authorize";//No I18N
	private static String tokenUrl = "https://login.microsoftonline.com/common/oauth2/token"; //No i18N
	private static String scope = "User.Read"; //No i18N
	/**
	 * Set from token_type by getClientAccessToken and empty until then.
	 */
	private String tokenType = "";
    private String token = "";
    /**
     * The raw token whose payload both getClientAccessToken and getUserDetails decode.
     */
    private String jwtString = "";
	
	public static final Logger LOGGER = Logger.getLogger(AzureOAuthConsumer.class.getName());

	@Override
	public ClientOpenIDConsumer.ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {
		String code = request.getParameter("code");
		if (Util.isValid(code)) {
			String requestParams = "";
			requestParams += "code=" + code; //No i18N
			requestParams += "&client_id=" + getClientID(ClientFederatedDetails.AZURE.getProviderPrefix()); //No i18N
			requestParams += "&client_secret=" + Util.encode(getClientSecret(ClientFederatedDetails.AZURE.getProviderPrefix())); //No i18N
			requestParams += "&redirect_uri=" + Util.encode(getRedirectURL()); //No i18N
			requestParams += "&grant_type=authorization_code"; //No i18N
			// Requests a token for the graph.windows.net resource as part of the code exchange.
			requestParams += "&resource=https://graph.windows.net"; //No i18N
		
			String responseObj = CSUtil.connectAndPost(tokenUrl, requestParams);
			JSONObject jsonResponse = Util.convertToJson(responseObj); 
			try {
				// id_token is preferred; if neither key exists, jwtString keeps its earlier value,
				// which is empty on a fresh instance, and getJsonFromJWT then returns null.
				if (jsonResponse.has("id_token")) {
					jwtString = jsonResponse.getString("id_token");
				} else if (jsonResponse.has("access_token")) {
					jwtString = jsonResponse.getString("access_token");
				}
				
				JSONObject dataJson = getJsonFromJWT(jwtString);
				
				ClientFederatedConsumerDetails csd = new ClientFederatedConsumerDetails();
				
				// upn takes priority over email as the address; with neither present, getString
				// throws JSONException, which is reported as Z101.
				csd.setEmailAddress(dataJson.has("upn")? dataJson.getString("upn") : dataJson.getString("email")); //No i18N
				csd.setOpenId(dataJson.getString("sub")); //No i18N
				
				tokenType = jsonResponse.getString("token_type"); //No i18N
				// token is the same string as jwtString, and its being non-empty is what
				// getUserDetails checks before decoding.
				token = jwtString;
				
				AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, csd.getOpenId());
				boolean isEmailUser = false;
				// No user is linked to this subject, so the lookup goes by email and setUser is
				// told the match came from email.
				if(user == null) {
					user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, csd.getEmailAddress(), true);
					isEmailUser = true;
				}
				csd.setUser(user, isEmailUser);	
				
				return csd;
			} catch (JSONException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting Azure id_token from json", e); //No i18N
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while getting JSON from JWT", e); //No i18N
				return null;
			}
		}else {
			return null;
		}

	}

	@Override
	public String getClientRequest() {
		String oauthRedirectUrl = oauthProviderUrl;
		oauthRedirectUrl += "?response_type=code&client_id=" + getClientID(ClientFederatedDetails.AZURE.getProviderPrefix());//No i18N
		oauthRedirectUrl += "&scope=" + Util.encode(scope);//No i18N
		oauthRedirectUrl += "&redirect_uri=" + Util.encode(getRedirectURL());//No i18N
		oauthRedirectUrl += "&state=" + getState();//No i18N
		return oauthRedirectUrl;
	}

	@Override
	public Map<String, String> getUserDetails() {
		// An empty token means getClientAccessToken has not stored one on this instance, so null
		// is returned.
		if(Util.isValid(token)) {
			try {
				int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000")); 
				Map<String, String> headerMap = new HashMap<String, String>();
				headerMap.put("authorization", tokenType + " " + token); 
				
				JSONObject userInfo = getJsonFromJWT(jwtString);
				
				Map<String, String> userDetailsMap = new HashMap<String, String>();
				userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.AZURE.name()); //No i18N
				
				// oid is the preferred uid and tid is used when it is absent; when both are
				// missing, the uid key is left out and a warning is logged.
				String uid = userInfo.has("oid") ? userInfo.getString("oid") : userInfo.optString("tid"); //No i18N
				String tid = userInfo.has("tid") ? userInfo.optString("tid") : null; //No i18N
				if(Util.isValid(uid)) {
					userDetailsMap.put("uid", uid);//No i18N	
				}else {
					LOGGER.log(Level.WARNING, "responseDoc format changed");
				}
				
				if(Util.isValid(tid)) {
					userDetailsMap.put("tid", tid);//No i18N
				}
				
				String name = userInfo.optString("name"); //No i18N
				if(Util.isValid(name)) {
					userDetailsMap.put("name", name);
				}
				
				String firstName = userInfo.optString("given_name"); ////No i18N
				if(Util.isValid(firstName)) {
					userDetailsMap.put("first_name", firstName); //No i18N	
				}
				
				// Uses the same upn-before-email rule as getClientAccessToken, so the reported
				// email matches the one used for the lookup.
				String email = userInfo.has("upn")? userInfo.getString("upn") : userInfo.optString("email"); //No i18N
				if(Util.isValid(email)) {
					userDetailsMap.put("email", email);//No i18N
				}
				
				return userDetailsMap;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Errors while fetching data for Azure. Response:", e);
				return null;
			}
		}else {
			return null;
		}
	}
	
	/**
	 * Returns the claims of a compact JWT by Base64-decoding the second dot-separated segment as
	 * UTF-8 JSON; for "h.p.s" only "p" is decoded. Any failure, including fewer than two segments
	 * or bad Base64 or JSON, is logged and returns null instead of throwing.
	 */
	public static JSONObject getJsonFromJWT(String jwtString) throws ResourceException {
		try {
			// String.split takes a regex, so the dot is quoted; an unquoted dot would match every
			// character and leave no segments.
			String[] pieces = jwtString.split(Pattern.quote("."));
		    if(pieces.length < 2) {
		    	throw new Exception("Invalid JWT String Length : " + pieces.length);
		    }
		    byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
		    String jsonPayloadStr = new String (decodedJsonPayLoad,"UTF-8"); //No i18N
		    JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
		    return jsonPayLoad;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Federated Signin Exception while getting data from JWT", e);
			return null;
		}
	}
}
