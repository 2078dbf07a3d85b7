/*
 * Signs a user in with Baidu in two calls. getResponseFromProvider exchanges the authorization
 * request for an access token and fetches the profile with it. getDataMap maps that profile onto
 * the shared field names. A failure in either step is logged and returns null.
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

public class HandleBaiduData extends FSConsumerInterface {
	public static final Logger LOGGER = Logger.getLogger(HandleBaiduData.class.getName());

	@Override
	public Map<String,String> getDataMap(String responseDoc) {
		JSONObject dataJson = Util.convertToJson(responseDoc);
		try{
			// Unparseable input gives null.
			if(dataJson == null) return null;
			Map<String,String> detailsMap = new HashMap<String,String>();
			detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.BAIDU.name());
			// getString throws when userid is missing, and the catch turns that into a null map.
			String uid = dataJson.getString("userid");
			if(Util.isValid(uid))
				detailsMap.put("uid", uid);
			// The same username value fills both "name" and, below, "username".
			String name = dataJson.optString("username");
			if(Util.isValid(name))
				detailsMap.put("name", name);
			String pic_url =dataJson.optString("portrait");
			if(Util.isValid(pic_url))
			{
				// The portrait value is placed into a fixed image URL; for example "abc" becomes
				// .../item/abc.jpg.
				String url="http://himg.bdimg.com/sys/portrait/item/"+pic_url+".jpg";
				detailsMap.put("picture_url",url );

			}
			String userName = dataJson.optString("username");
			if(Util.isValid(userName))
				detailsMap.put("username", userName);
			String trade=dataJson.optString("trade");
			// A value of "0" is skipped for both trade and job, as is an invalid one.
			if(Util.isValid(trade) && !trade.equals("0"))
				detailsMap.put("skills", trade);
			String job=dataJson.optString("job");
			if(Util.isValid(job) && !job.equals("0"))
				detailsMap.put("company", job);
			return detailsMap;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Errors while fetching data for baidu. Response:{0}",responseDoc);
			return null;
		}
	}
	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {
		String accessTokenResponse = null;
		try {
			// grant_type is appended to the caller's parameters before posting.
			requestParams += "&grant_type=authorization_code";
			accessTokenResponse = CSUtil.connectAndPost(accessTokenUrl, requestParams);
			JSONObject jsonResponse = Util.convertToJson(accessTokenResponse);
			if(jsonResponse==null)
				return null;

			// A missing access_token throws, and a non-string value fails the cast; both are
			// caught and give null.
			String accessToken= (String) jsonResponse.get("access_token");
			StringBuilder dataFetchUrl=new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.BAIDU.getDataFetchUrl());
			dataFetchUrl.append("?access_token=").append(accessToken);
			// The raw profile body is returned for getDataMap to parse.
			return CSUtil.connectAndGet(dataFetchUrl.toString());
		} catch (Exception e) {
			// The raw token response is logged so a failed exchange can be inspected.
			String errorMsg = "access token response from Baidu::"+accessTokenResponse;
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}

		return null;
	}



}
