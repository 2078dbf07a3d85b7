/*
 * Converts the TQ identity provider's response text into a string map holding the provider name,
 * user id, display name and a fixed language, returning null when the text is not JSON or lacks a
 * uid. The request-based methods return null.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleTQData extends FSConsumerInterface {
	
	public static final Logger LOGGER = Logger.getLogger(HandleBaiduData.class.getName());

	@Override
	public Map<String, String> getDataMap(String responseDoc) {

		JSONObject dataJson = Util.convertToJson(responseDoc);
		try {
			// When conversion yields no JSON object, the result is null rather than an empty map.
			if (dataJson == null) {
				return null;
			}

			Map<String, String> detailsMap = new HashMap<String, String>();

			detailsMap.put("provider", AccountsConstants.IdentityProvider.TQ.name());

			//uid
			String uid = dataJson.getString("uid");
			// getString throws if uid is absent, so that case goes to the catch and returns null.
			if (Util.isValid(uid)) {
				detailsMap.put("uid", uid);
			} 
			
			// name
			String name = dataJson.optString("username");
			// optString gives an empty string for a missing username.
			if (Util.isValid(name)) {
				detailsMap.put("name", name);
			}
			
			// Language is fixed to zh-cn, whatever the response contains.
			detailsMap.put("language", "zh-cn");
			return detailsMap;

		} catch (Exception e) {

			// Any failure while reading fields is logged with the raw response and yields null.
			LOGGER.log(Level.SEVERE, "Errors while fetching data for baidu. Response:" + responseDoc);
			return null;
		}
		
	}

	@Override
	public AccountsConstants.IdentityProvider getIdentityProvider() {
		return AccountsConstants.IdentityProvider.TQ;
	}

	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {
		return null;
	}

	public Map<String, String> getDataMap(HttpServletRequest request, HttpServletResponse response, JSONObject fsJson) throws IAMException {
		return null;
	}
}
