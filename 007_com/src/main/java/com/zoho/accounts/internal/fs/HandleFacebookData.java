/*
 * Completes Facebook sign-in by calling the token endpoint with a GET that carries the form
 * parameters as a query string. It then calls the data endpoint with a Bearer header, optionally
 * extended by a configured query, and a second endpoint for a large profile photo. The user JSON,
 * with picture_url and the access token (as fs_credentials) added, is returned and later turned by
 * getDataMap into the common user keys.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleFacebookData extends FSConsumerInterface{

	public static final Logger LOGGER = Logger.getLogger(HandleFacebookData.class.getName());
	
	@Override
	public Map<String, String> getDataMap(String responseDoc) {
		
		JSONObject userDetailsJsonResponse = Util.convertToJson(responseDoc);
		// provider and verified are set before parsing, so they are present even when parsing
		// throws; a verified field in the response replaces the default true.
		Map<String,String> userDetailsMap = new HashMap<String,String>();
		userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.FACEBOOK.name());
		userDetailsMap.put("verified",Boolean.TRUE.toString());
		try {
			if(userDetailsJsonResponse.has("id")) {
				userDetailsMap.put("uid",userDetailsJsonResponse.getString("id"));
			}
			if(userDetailsJsonResponse.has("name")) {
				userDetailsMap.put("name",userDetailsJsonResponse.getString("name"));
			}
			if(userDetailsJsonResponse.has("first_name")) {
				userDetailsMap.put("first_name",userDetailsJsonResponse.getString("first_name"));
			}
			if(userDetailsJsonResponse.has("last_name")) {
				userDetailsMap.put("last_name",userDetailsJsonResponse.getString("last_name"));
			}
			if(userDetailsJsonResponse.has("email")) {
				userDetailsMap.put("email",userDetailsJsonResponse.getString("email"));
	    	}
	    	else {
	    		LOGGER.log(Level.SEVERE, "Unable to fetch email for facebook. Response:"+responseDoc);
	    	}
			if(userDetailsJsonResponse.has("picture_url")) {
				userDetailsMap.put("picture_url",userDetailsJsonResponse.getString("picture_url"));
			}
			if(userDetailsJsonResponse.has("verified")) {
				userDetailsMap.put("verified",userDetailsJsonResponse.getString("verified"));
			}
			userDetailsMap.put("fs_data", responseDoc);
		} catch (Exception e) {
	    	LOGGER.log(Level.SEVERE, "Errors while fetching data for facebook. Response:"+responseDoc);  
		}
		return userDetailsMap;
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams,HttpServletRequest request,
			HttpServletResponse response,JSONObject fsDetails) throws IAMException {
		JSONObject userDetailsJsonResponse = null;
		// The parameters travel in the query string rather than a POST body, so requestParams
		// arrives already URL-encoded from handleResponse.
		accessTokenUrl = accessTokenUrl + "?" + requestParams;
		String responseObj = CSUtil.connectAndGet(accessTokenUrl);;
		JSONObject tokenDetails = Util.convertToJson(responseObj);
		if (tokenDetails != null && tokenDetails.has("access_token")){
			
			String accessToken = tokenDetails.getString("access_token");
			StringBuilder dataFetchUrl = new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.FACEBOOK.getDataFetchUrl());

			String param = (String) AccountsConfiguration.FACEBOOK_OAUTH_DATA_PARAM.getValue();
			Map<String,String> headerMap = new HashMap<String, String>();
	        headerMap.put("Authorization","Bearer " + accessToken);
			
			// FACEBOOK_OAUTH_DATA_PARAM, when non-empty, is appended as the query; for example, a
			// value of fields=id,email gives the data URL followed by ?fields=id,email.
			if(IAMUtil.isValid(param)) {
				dataFetchUrl.append("?").append(param);
			}
			
			String res = CSUtil.connectAndGet(dataFetchUrl.toString(), headerMap);
			
			userDetailsJsonResponse = Util.convertToJson(res);
			
			/**
			 * The large profile picture is fetched separately and added to the user details.
			 */
			if(userDetailsJsonResponse!=null)
			{
				// The photo call reuses the same Bearer header. The photo and credentials are
				// added before the error check, but an error member still throws F099 with
				// type:message, so no data is returned.
				String photoUrl = getFBPhotoUrl(headerMap);
				if(IAMUtil.isValid(photoUrl)) {
					userDetailsJsonResponse.put("picture_url", photoUrl);
				}
				userDetailsJsonResponse.put("fs_credentials", accessToken);
				if(userDetailsJsonResponse.has("error")) {
					JSONObject errorJson = (JSONObject)userDetailsJsonResponse.get("error");
					String error = errorJson.getString("type") + ":" + errorJson.getString("message");
					LOGGER.log(Level.SEVERE,"Error in oauth fb while fetching data :: "+error);
					throw new IAMException(IAMException.IAMErrorCode.F099, error);
		        }
				return userDetailsJsonResponse.toString();
			}
		}
		// Reached when the token reply lacks access_token or the data reply did not parse. A
		// missing token is logged, an error member raises F099, and otherwise null is returned.
		if(tokenDetails != null) {
			if(!tokenDetails.has("access_token")) {
				LOGGER.log(Level.SEVERE, "Access token response from Facebook::{0}", responseObj);
			}
			if(tokenDetails.has("error")) {
				throw new IAMException(IAMException.IAMErrorCode.F099, tokenDetails.optString("error"));
			}
		}
		return null;
	}

	private String getFBPhotoUrl(Map<String,String> headerMap)
	{
		StringBuilder photoUrl = new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.FACEBOOK.getDataFetchUrl());
		// With redirect=false the endpoint answers with JSON describing the image, so the URL is
		// read from data.url; any missing piece yields null and the photo is skipped.
		photoUrl.append("/picture?redirect=false&type=large");
		String response = CSUtil.connectAndGet(photoUrl.toString(),headerMap);
		if(response!=null)
		{
			JSONObject jsonObject = Util.convertToJson(response);
			if(jsonObject!=null && jsonObject.has("data") )
			{
				return ((JSONObject)jsonObject.getJSONObject("data")).optString("url");
			}
		}
		return null;
	}
}
