/*
 * Turns a WeChat OAuth 2.0 login into a flat map of profile fields and can relink an older open-id
 * record to the unionid. The instance getResponseFromProvider adds the app id and secret to the
 * code-exchange parameters. It then hands off to a static overload, which gets the access token
 * and openid and fetches the user info JSON. getDataMap parses that JSON into the map.
 * handleOpenIdMigration then uses the map's oid and uid entries to update a stored open id and
 * return its owner.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleWeChatData extends FSConsumerInterface {

	private static final Logger LOGGER = Logger.getLogger(HandleWeChatData.class.getName());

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
			detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.WECHAT.name());
			// getString throws when unionid is absent; the catch below then logs and the method
			// returns null, so a profile without unionid yields no map.
			String uid = dataJson.getString("unionid");

			if (Util.isValid(uid))
			{
				detailsMap.put("uid", uid);
			}
			
			String oid = dataJson.getString("openid");
			if (Util.isValid(oid))
			{
				detailsMap.put("oid", oid);
			}
			
			String name = dataJson.optString("nickname");
			if (Util.isValid(name))
			{
				detailsMap.put("name", name);
		        // The username is the nickname with all whitespace removed, e.g. "Li Wei" becomes
		        // "LiWei".
		        detailsMap.put("username", name.replaceAll("\\s", ""));
			}
			String pic_url = dataJson.optString("headimgurl");
			if (Util.isValid(pic_url))
			{
				detailsMap.put("picture_url", pic_url);
			}
			
		
			String gender = dataJson.optString("sex");
			
			if (Util.isValid(gender))
			{
				// sex "1" maps to M, "2" to F, and any other non-empty value such as "0" maps to
				// N.
				detailsMap.put("gender", gender.equals("1") ? "M" : gender.equals("2") ? "F" : "N");
			}
			
			String country = dataJson.optString("country");
			if (Util.isValid(country))
			{
				detailsMap.put("country", country);
			}
			

			String lang = dataJson.optString("language");
			if (Util.isValid(lang))
			{
				detailsMap.put("language", lang);
			}
			return detailsMap;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Errors while fetching data for WeChat. Response:" + responseDoc);
		}
		return null;
	
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {

		// WeChat takes the client credentials as query parameters named appid and secret, both
		// URL-encoded.
		requestParams += "&appid=" + Util.encode(AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getClientID(null, null));
		requestParams += "&secret=" + Util.encode(AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getClientSecret(null, null));
		
		return getResponseFromProvider(accessTokenUrl, requestParams);
		
	}
	
	/**
	 * Static so the token exchange and profile fetch can run without a handler instance, given
	 * full request parameters.
	 */
	public static String getResponseFromProvider(String accessTokenUrl, String requestParams) {
		
		String responseObj = null;
		try
		{
			responseObj = CSUtil.connectAndGet(accessTokenUrl + "?" + requestParams);
			JSONObject jsonResponse = ((JSONObject) Util.convertToJson(responseObj));
			if (jsonResponse == null)
			{
				return null;
			}
			// An error reply without access_token makes getString throw, which ends in the catch
			// and a null return.
			String accessToken = (String) jsonResponse.getString("access_token");
			StringBuilder dataFetchUrl = new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getDataFetchUrl());
			dataFetchUrl.append("?").append(accessToken);
			// openid comes from the token reply; the profile request needs both it and the access
			// token.
			dataFetchUrl.append("&openid=").append(jsonResponse.getString("openid"));

			dataFetchUrl.append("&access_token=").append(accessToken);
			
			LOGGER.log(Level.FINE,"@@@@WE_CHAT OPEN ID DATA :" + jsonResponse.getString("openid"));
			String respString = CSUtil.connectAndGet(dataFetchUrl.toString());
			jsonResponse = ((JSONObject) Util.convertToJson(respString));
			if (jsonResponse == null)
			{
				return null;
			}
			return jsonResponse.toString();
		}
		catch (Exception e)
		{
			String errorMsg = "Exception while processing access token response from WeChat";
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}
		return null;
	
	}

	@Override
	public User handleOpenIdMigration(Map<String, String> userDataMap) throws Exception {

		// Looks up a stored open-id record by the WeChat openid (oid) from the parsed data map.
		AgentResourceProto.ZAID.ZUID.SystemOpenId openId = OpenIDUtil.getOpenId(userDataMap.get("oid"));
		if (openId != null) {
			AccountsConstants.IdentityProvider identityProvider = getIdentityProvider();
			CSPersistenceAPIImpl.updateOpenId(openId.getOpenId(), userDataMap.get("uid"),
					userDataMap.get("uid") + "@" + identityProvider.name() + "openidsuffix" + ".com",
					openId.getParent().getZaid(), openId.getParent().getZuid(), identityProvider.dbValue());

			return Util.USERAPI.getUserFromZUID(openId.getParent().getZuid());
		}
		// No stored record for the openid means nothing to migrate, so null is returned.
		return null;
	
	}
	
}
