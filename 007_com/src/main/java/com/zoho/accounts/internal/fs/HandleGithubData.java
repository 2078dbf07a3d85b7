/*
 * Handles GitHub sign-in data. getResponseFromProvider posts the token request, then uses the
 * access token to fetch the user profile and the e-mail list. It folds the primary address and its
 * verified flag into the profile JSON and returns that JSON as a string. getDataMap flattens that
 * JSON into provider, uid, email, picture_url, company, email_verified and name entries. A missing
 * token or any failure while fetching is logged and yields null.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandleGithubData extends FSConsumerInterface
{
	public static final Logger LOGGER = Logger.getLogger(HandleGithubData.class.getName());
	
	public Map<String, String> getDataMap(String respDoc) 
	{
		// If the text does not parse and jObj is null, the first jObj.get throws; the catch logs
		// it and the map holds only provider.
		JSONObject jObj = Util.convertToJson(respDoc);
		Map<String, String> dataMap = new HashMap<String, String>();
		try 
		{
			dataMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.GITHUB.name());
			// String.valueOf turns a numeric id such as 42 into "42".
			String id = String.valueOf(jObj.get("id"));
			if(Util.isValid(id))
			{
				dataMap.put("uid", id);
			}
				
			// getString throws when email is absent, so the avatar, company, verified and name
			// steps are skipped and the map returned holds just provider and uid.
			String email = jObj.getString("email");
			if(Util.isValid(email))
			{
				dataMap.put("email", email);
			} 
			
			String picture_url = jObj.optString("avatar_url");
			if(Util.isValid(picture_url))
			{
				dataMap.put("picture_url", picture_url);
			}
			
			String company = jObj.optString("company");
			if(IAMUtil.isValid(company))
			{
				dataMap.put("company", company);
			}
			
			if(IAMUtil.isValid(Boolean.valueOf(jObj.optBoolean("verified"))))
			{
				dataMap.put("email_verified", "true");
			}
			
			String username = jObj.optString("name");
			if(Util.isValid(username)) 
			{
				// GitHub gives one display name, so it fills name, first_name and username alike,
				// and no last name is set.
				dataMap.put("name", username);
				dataMap.put("first_name", username);
				dataMap.put("username", username);
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Unable to get data from Json for the provider :: GitHub Response :: {0}",respDoc);
		}
		return dataMap;
	}

	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest req, HttpServletResponse res, JSONObject fsDetails) throws IAMException
	{
		String jsonResp = null;
		try 
		{
			AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.GITHUB;
			
			//Response Format Should be JSON as getResponseFromProvider should be constructed based on it.
			Map<String, String> accessTokenHeader = new HashMap<String, String>();
			accessTokenHeader.put("Accept", "application/json");
			jsonResp = CSUtil.connectAndPost(accessTokenUrl, requestParams, accessTokenHeader);
			JSONObject jsonResponse = Util.convertToJson(jsonResp);
			// A reply without access_token goes to the else branch, which logs the reply and falls
			// through to return null.
			if(jsonResponse != null && jsonResponse.has("access_token"))
			{
				String accessToken = jsonResponse.getString("access_token");
				String dataFetchUrl = idpProvider.getDataFetchUrl();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+ accessToken);
				headers.put("Accept", "application/json");
				jsonResp = CSUtil.connectAndGet(dataFetchUrl, 3000, headers);
				JSONObject json = Util.convertToJson(jsonResp);
				
				//trying to get a verified email.
				jsonResp = CSUtil.connectAndGet("https://api.github.com/user/emails",headers);
				try
				{
					// The loop stops at the first entry marked primary; if none is primary, the
					// profile keeps the email it came with.
					JSONArray emailJsonArr = new JSONArray(jsonResp);
					if(emailJsonArr != null && emailJsonArr.length() != 0)
					{
						for(int i=0;i<emailJsonArr.length();i++)
						{
							JSONObject emailJson = emailJsonArr.getJSONObject(i);
							if(emailJson.optBoolean("primary"))
							{
								json.put("email",emailJson.getString("email"));
								json.put("verified",emailJson.optBoolean("verified"));
								break;
							}
						}
					}
				}
				catch(Exception e)
				{
					// A failed e-mail lookup is only logged, and the profile fetched above is
					// still returned.
					LOGGER.log(Level.SEVERE,"Exception occurred while parsing email response from Github :: {0}",jsonResp);
				}
				return json.toString();
			}
			else
			{
				LOGGER.log(Level.SEVERE,"Access token response from GitHub :: {0}",jsonResp);
			}
		}
		catch (Exception e) 
		{
			// jsonResp holds whichever response was read last, so the log shows the token, profile
			// or e-mail reply depending on where the failure happened.
			String errorMsg = "Access token response from GitHub::"+jsonResp;
			LOGGER.log(Level.SEVERE, errorMsg, e);
			
		}
		return null;
	}	
}
