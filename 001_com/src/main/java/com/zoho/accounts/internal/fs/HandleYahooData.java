/*
 * Handles Yahoo sign-in through OAuth 2.0 with OpenID Connect-style claims.
 * getResponseFromProvider exchanges the authorization code using HTTP Basic client authentication
 * and then fetches the user info with a Bearer token. getDataMap maps the returned claims such as
 * sub, email, picture and names to the shared field names.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleYahooData extends FSConsumerInterface {
	public static final Logger LOGGER=Logger.getLogger(HandleYahooData.class.getName());
	
	@Override
	public Map<String, String> getDataMap(String responseDoc) {
		JSONObject json=(JSONObject)Util.convertToJson(responseDoc);
		// The map is created before the try, so this method never returns null; on a parse failure
		// it returns whatever was filled so far.
		Map<String, String> dataMap=new HashMap<String,String>();
		try {
			
			dataMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.YAHOO.name());
			
			// getString throws when sub, email or picture is missing, or when the JSON is null;
			// the catch logs it and the fields added before that point are still returned.
			String guid=json.getString("sub");
			if(Util.isValid(guid)){
				dataMap.put("uid", guid);
			}
			
			// The email is marked verified only when the email_verified claim is true; a missing
			// claim counts as false.
			boolean isVerified = json.optBoolean("email_verified", false);
			if(isVerified){
				dataMap.put("email_verified", "true");
				dataMap.put("verified", Boolean.TRUE.toString());
			}
			
			String email_address=json.getString("email");
			if(Util.isValid(email_address)){
				dataMap.put("email", email_address);
			}
	
			String picture_url=json.getString("picture");
			if(Util.isValid(picture_url)){
				dataMap.put("picture_url", picture_url);
			}
	
			String firstName = json.optString("given_name");
			if(Util.isValid(firstName)){
				dataMap.put("first_name", firstName);
			}
			
			String lastname = json.optString("family_name");
			if(Util.isValid(lastname)){
				dataMap.put("last_name", lastname);
			}
			
			String name = json.optString("name");
			if(Util.isValid(name)){
				dataMap.put("name", name);
			}
		
			String language=json.optString("locale");
			if(Util.isValid(language)){
				dataMap.put("language",language);
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Unable to get data from Json for the provider :: YAHOO Response :: "+responseDoc);
		}
		
	return dataMap;
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {
		AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.YAHOO;
		// Client id and secret are joined as "id:secret" and Base64-encoded for the Basic
		// Authorization header of the token request.
		String userCredentials = idpProvider.getClientID(idpProvider.name(), null) + ":" + idpProvider.getClientSecret(idpProvider.name(), null);
		String basicAuth = "Basic " + CodecUtil.BASE64_ENCODE(userCredentials.getBytes() );
		Map<String,String> header = new HashMap<String, String>();
		header.put("Authorization", basicAuth);
		header.put("Content-Type", "application/x-www-form-urlencoded");
		// The code-exchange parameters go in the form-encoded body with the client credentials in
		// the header.
		String responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams,header);
		JSONObject jsonResponse = (JSONObject)Util.convertToJson(responseObj);
		if(jsonResponse != null && jsonResponse.has("access_token")) {
			try {
				String accessToken = (String) jsonResponse.get("access_token");
				String dataFetchUrl = idpProvider.getDataFetchUrl();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				// The user-info endpoint is called with the access token as a Bearer header and
				// its raw body is returned.
				return CSUtil.connectAndGet(dataFetchUrl, headers);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while fetching Yahoo user info::",e);
			}
		}
		// Reached when the token reply has no access_token, and also after a failed user-info
		// fetch, since the catch does not return.
		LOGGER.log(Level.SEVERE,"Invalid access token response from Yahoo");
		return null;
	}

}
