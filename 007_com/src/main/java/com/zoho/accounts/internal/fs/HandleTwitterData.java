/*
 * Exchanges a Twitter OAuth2 authorization code for an access token, fetches the user's profile,
 * and flattens that profile into a string map. getResponseFromProvider posts the code to the token
 * endpoint with HTTP Basic client credentials. It then uses the returned bearer token to GET the
 * user endpoint and returns that response as a JSON string. getDataMap reads a response whose
 * profile sits under a "data" object. Both methods log and return null on failure rather than
 * throwing.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleTwitterData extends FSConsumerInterface
{
	private static final Logger LOGGER = Logger.getLogger(HandleTwitterData.class.getName());

    @Override
    public Map<String, String> getDataMap(String userInfoResp)
    {
    	JSONObject dataJson = Util.convertToJson(userInfoResp);
    	try
    	{
    		// A missing or unparsable response, or one without the "data" wrapper, yields null
    		// instead of a partial map.
    		if(dataJson == null || !dataJson.has("data"))
    		{
    			return null;
    		}
    		
    		dataJson = dataJson.getJSONObject("data");
    		
    		Map<String, String> detailsMap = new HashMap<String, String>();
    		// Provider and verified are set for every parsed response, so even a "data" object
    		// with no usable fields returns a map holding these two entries plus fs_data.
    		detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.TWITTER.name());
    		detailsMap.put("verified", Boolean.TRUE.toString());
    		
			String uid = dataJson.optString("id");
    		if (Util.isValid(uid)) 
    		{
    			detailsMap.put("uid", uid);
    		}

			
    		String name = dataJson.optString("name");
    		if (Util.isValid(name)) 
    		{
    			detailsMap.put("first_name", name);
    		}

			String email =  dataJson.optString("confirmed_email");
			if (Util.isValid(email))
			{
				detailsMap.put("email", email);
			}
			
			// optString returns an empty string for an absent key, and parseBoolean treats that as
			// false, so a missing flag still lets the picture through; only an explicit true skips
			// it.
			boolean isDefaultProfileImage = Boolean.parseBoolean(dataJson.optString("default_profile_image"));
			if(!isDefaultProfileImage)
			{
				String pic_url = dataJson.optString("profile_image_url");
				if (Util.isValid(pic_url)) 
				{
					// Drop the "_normal" size suffix to get the larger image
					pic_url = pic_url.replace("_normal","");
					detailsMap.put("picture_url", pic_url);
				}
			}

			String userName = dataJson.optString("username");
			if (Util.isValid(userName)) 
			{
				detailsMap.put("username", userName);
			}
			
			String language = dataJson.optString("lang");
			if (Util.isValid(language)) 
			{
				detailsMap.put("language", language);
			}
		
			
			// The whole raw response, not just its "data" part, is kept under fs_data.
			detailsMap.put("fs_data",userInfoResp);
			return detailsMap;
    	}
    	catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Errors while fetching data for Twitter. Response: {0}", userInfoResp);
		}
		return null;
    }

	@Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails)
    {
		JSONObject userInfoObj = null;
		String oauthToken = null;
		String userInfoResp = null;
		String accessTokenResp = null;
 		
    	try 
    	{
    		// The token endpoint requires a code_verifier; a fixed value is sent
    		requestParams =  requestParams + "&code_verifier=challenge";
    		AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.TWITTER;
    		// Client ID and secret are looked up per zservice and servicename from fsDetails; for
    		// an ID "abc" and secret "xyz" the header becomes "Basic " followed by the Base64 of
    		// "abc:xyz".
    		String userCredentials = idpProvider.getClientID(fsDetails.optString("zservice"), fsDetails.optString("servicename")) + ":" + idpProvider.getClientSecret(fsDetails.optString("zservice"), fsDetails.optString("servicename"));
    		String basicAuth = "Basic " + CodecUtil.BASE64_ENCODE(userCredentials.getBytes(StandardCharsets.UTF_8));
    		Map<String, String> header = new HashMap<String, String>();
    		header.put("Authorization", basicAuth);
    		header.put("Content-Type", "application/x-www-form-urlencoded");

    		String responseObj1 = CSUtil.connectAndPost(accessTokenUrl, requestParams,header);
        	
        	JSONObject jsonResponse =  Util.convertToJson(responseObj1);

        	// Without an access_token in the token response there is nothing to call the user
        	// endpoint with, so null is returned.
        	if(jsonResponse == null || !jsonResponse.has("access_token"))
    		{
    			return null;
    		}
    		try
        	{

    			String accessToken = (String) jsonResponse.get("access_token");
        	    
        		// Fields come from the twitter.oauth2.fields setting. The default asks for id,
        		// name, profile_image_url, username, verified and confirmed_email, while the lang
        		// and default_profile_image keys that getDataMap reads are not in it.
        		String dataFetchUrl = idpProvider.getDataFetchUrl() + "?"+ AccountsConfiguration.getConfiguration("twitter.oauth2.fields", "user.fields=id,name,profile_image_url,username,verified,confirmed_email");

        		Map<String, String> headers = new HashMap<String, String>();
        		headers.put("Authorization", "Bearer " + accessToken );
        		userInfoResp = CSUtil.connectAndGet(dataFetchUrl,headers);

        		userInfoObj = Util.convertToJson(userInfoResp);
        		
        		if(userInfoObj == null)
        		{
        			return null;
        		}
        		userInfoObj.put("fs_credentials",oauthToken);

        		return userInfoObj.toString();
        	} 
        	catch (Exception e)
    		{
    			LOGGER.log(Level.SEVERE, "Exception while fetching UserInfo from Twitter::", e);
    		}
		} 
		catch (Exception e)
		{
			String errorMsg = "Access token response from Twitter::" + accessTokenResp;
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}
		return null;
	}

}
