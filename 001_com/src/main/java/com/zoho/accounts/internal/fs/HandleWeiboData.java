/*
 * Handles Weibo OAuth 2.0 sign-in in two steps. getResponseFromProvider posts the code exchange
 * and then fetches the user profile with the returned access token and uid. getDataMap parses that
 * profile JSON into a flat map of provider, uid, name, picture, username and language.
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

public class HandleWeiboData extends FSConsumerInterface {

	public static final Logger LOGGER = Logger.getLogger(HandleWeiboData.class.getName());

	@Override
	public Map<String, String> getDataMap(String responseDoc) {
		JSONObject dataJson = ((JSONObject) Util.convertToJson(responseDoc));
		
		try
		{
			if (dataJson == null)
			{
				return null;
			}
			Map<String, String> detailsMap = new HashMap<String, String>();
			detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.WEIBO.name());
			// idstr is read with getString, so a profile without it throws, is logged below and
			// gives null instead of a map.
			String uid = dataJson.getString("idstr");
			if (Util.isValid(uid))
			{
				detailsMap.put("uid", uid);
			}
			String name = dataJson.optString("name");
			if (Util.isValid(name))
			{
				detailsMap.put("name", name);
			}

			String pic_url = dataJson.optString("profile_image_url");
			if (Util.isValid(pic_url))
			{
				detailsMap.put("picture_url", pic_url);
			}
			
			String userName = dataJson.optString("screen_name");
			if (Util.isValid(userName))
			{
				detailsMap.put("username", userName);
			}

			// Language Parsing
			String language = dataJson.optString("lang");
			if (Util.isValid(language))
			{
				detailsMap.put("language", language);
			}
			return detailsMap;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Errors while fetching data for weibo. Response:" + responseDoc);
		}
		return null;
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {
		// The code-exchange reply must be a JSON object with access_token and uid; anything else
		// ends in the catch below and a null return.
		String responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams);
		JSONObject jsonResponse = ((JSONObject) Util.convertToJson(responseObj));

		try
		{
			String accessToken = (String) jsonResponse.get("access_token");
			String uid = (String) jsonResponse.get("uid");

			StringBuilder dataFetchUrl = new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.WEIBO.getDataFetchUrl());
			dataFetchUrl.append("?").append("access_token=").append(accessToken);
			// The client id goes in the source parameter next to the access token and uid on the
			// profile request.
			dataFetchUrl.append("&source=").append(AccountsInternalConst.OAuth2ProviderConstants.WEIBO.getClientID());
			dataFetchUrl.append("&uid=").append(uid);

			// The raw profile body is returned unparsed; getDataMap does the JSON conversion.
			return CSUtil.connectAndGet(dataFetchUrl.toString());
		}
		catch (Exception e)
		{
			String errorMsg = "@@@Exception while getting Weibo access_token from json";
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}
		return null;
	
	}
}
