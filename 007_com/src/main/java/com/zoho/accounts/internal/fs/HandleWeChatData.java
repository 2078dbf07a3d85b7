/*
 * Handles WeChat login by exchanging the authorization code for an access token with a GET
 * request. It then fetches the user's profile with that token and openid and maps the profile JSON
 * onto the flat attribute keys shared by the other provider handlers. The app id and secret are
 * appended to the request parameters before the static exchange runs. The JSON string it returns
 * is what getDataMap later parses.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleWeChatData extends FSConsumerInterface{
	
	private static final Logger LOGGER = Logger.getLogger(HandleWeChatData.class.getName());
	
	/**
	 * Returns null, not an empty map, when the document is not JSON or lacks "unionid" or
	 * "openid", since getString throws and the catch falls through to null.
	 */
	@Override
	public Map<String, String> getDataMap(String responseDoc) {		
		
		JSONObject dataJson = Util.convertToJson(responseDoc);
		
		try
		{
			if(dataJson == null)
			{
				return null;
			}
			
			Map<String, String> detailsMap = new HashMap<String, String>();
			detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.WECHAT.name() );
			
			String uid = dataJson.getString("unionid");
			if(Util.isValid(uid))
			{
				detailsMap.put("uid", uid);
			}
			
			String oid = dataJson.getString("openid");
			if(Util.isValid(oid))
			{
				detailsMap.put("oid", oid);
			}
			
			String name = dataJson.optString("nickname");
			if(Util.isValid(name))
			{
				detailsMap.put("name", name);
				// The username is the nickname with all whitespace removed, e.g. "Li Wei" becomes
				// "LiWei".
				detailsMap.put("username", name.replaceAll("\\s", ""));
			}
			
			String pic_url = dataJson.optString("headimgurl");
			if(Util.isValid(pic_url))
			{
				detailsMap.put("picture_url", pic_url);
			}
			
			String gender = dataJson.optString("sex");
			if(Util.isValid(gender))
			{
				// WeChat's numeric sex code is mapped: "1" gives M, "2" gives F, and any other
				// value such as "0" gives N.
				detailsMap.put("gender", gender.equals("1") ? "M" : gender.equals("2") ? "F" : "N");
			}
			String country = dataJson.optString("country");
			if (Util.isValid(country)) {
				detailsMap.put("country", country);
			}
			
			String lang = dataJson.optString("language");
			if (Util.isValid(lang)) {
				detailsMap.put("language", lang);
			}
			
			return detailsMap;
		}
		catch(Exception e)
		{
            LOGGER.log(Level.SEVERE,"Errors while fetching data for WeChat. Response:"+responseDoc);
		}
		
		return null;		
	}
	
	@Override	
	public String getResponseFromProvider( String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails )
	{		
		// Credentials come from the WECHAT provider constants with no service override and are
		// URL-encoded. For example, "code=X" becomes "code=X&appid=...&secret=...".
		requestParams = requestParams + "&appid=" +  Util.encode(AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getClientID(null, null));
		requestParams = requestParams + "&secret=" +  Util.encode(AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getClientSecret(null, null));		
		return getResponseFromProvider( accessTokenUrl,  requestParams);		
	}
	
	/**
	 * Performs two GETs: the token exchange, then the profile fetch. Null is returned if either
	 * response is not JSON or if any step throws, including a token response missing access_token
	 * or openid.
	 */
	public static String getResponseFromProvider( String accessTokenUrl, String requestParams)
	{
		String responseObj=null;

		try
		{
		 responseObj = CSUtil.connectAndGet(accessTokenUrl+"?"+requestParams);
		 JSONObject jsonResponse = Util.convertToJson(responseObj);
		 if(jsonResponse == null)
		 {
				return null;
		 }	
		
		String accessToken = jsonResponse.getString("access_token");	 
		// The profile request needs both the openid and the access token from the exchange
		// response as query parameters.
		StringBuilder dataFetchUrl = new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getDataFetchUrl());
		dataFetchUrl.append("?").append(accessToken);	
		dataFetchUrl.append("&openid=").append(jsonResponse.getString("openid"));
		dataFetchUrl.append("&access_token=").append(accessToken);		
		LOGGER.log(Level.FINE,"@@@@WE_CHAT OPEN ID DATA :"+jsonResponse.getString("openid"));
		
		String respString = CSUtil.connectAndGet(dataFetchUrl.toString());
		jsonResponse = Util.convertToJson(respString);
		if(jsonResponse==null){
				return null;
		}	
		return jsonResponse.toString();	 
		}
		catch (Exception e) 
		{
			String errorMsg = "Error while processing access token response from WeChat";
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}
		return null;
	}
}
