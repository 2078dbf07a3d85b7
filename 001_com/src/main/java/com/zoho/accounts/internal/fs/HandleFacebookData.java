/*
 * Signs a user in with Facebook and turns the profile into a flat map. getResponseFromProvider
 * exchanges the authorization parameters for an access token with a GET. It then fetches the /me
 * profile with that token, adds a large picture URL from getFBPhotoUrl and the token itself, and
 * returns the JSON as a string. getDataMap later reads that string, so the keys added here
 * (picture_url, fs_credentials) are the ones it sees. Facebook errors surface as IAMException
 * F099, while a missing token with no error yields null.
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

public class HandleFacebookData extends FSConsumerInterface {
    public static final Logger LOGGER = Logger.getLogger(HandleFacebookData.class.getName());

    @Override
    public Map<String,String> getDataMap(String responseDoc) {
        JSONObject userDetailsJsonResponse = Util.convertToJson(responseDoc);
        Map<String,String> userDetailsMap = new HashMap<String,String>();
        userDetailsMap.put("provider",AccountsInternalConst.OAuth2ProviderConstants.FACEBOOK.name());
        // verified defaults to "true" and is replaced only when the profile itself carries a
        // verified key.
        userDetailsMap.put("verified", Boolean.TRUE.toString());
        try{
            if(userDetailsJsonResponse.has("id")) {
                userDetailsMap.put("uid",userDetailsJsonResponse.getString("id"));
            }
            if(userDetailsJsonResponse.has("name")){
                userDetailsMap.put("name",userDetailsJsonResponse.getString("name"));
            }
            if(userDetailsJsonResponse.has("first_name")){
                userDetailsMap.put("first_name",userDetailsJsonResponse.getString("first_name"));
            }
            if(userDetailsJsonResponse.has("last_name")){
                userDetailsMap.put("last_name",userDetailsJsonResponse.getString("last_name"));
            }
            if(userDetailsJsonResponse.has("email")){
                userDetailsMap.put("email",userDetailsJsonResponse.getString("email"));
            }else{
                LOGGER.log(Level.SEVERE,"Unable to fetch email for facebook. Response:"+responseDoc);
            }
            if(userDetailsJsonResponse.has("picture_url")){
                userDetailsMap.put("picture_url",userDetailsJsonResponse.getString("picture_url"));
            }
            if(userDetailsJsonResponse.has("verified")){
                userDetailsMap.put("verified",userDetailsJsonResponse.getString("verified"));
            }

            // The raw document, token included, is stored only when every read above succeeded; on
            // an exception the map keeps just the keys added before the failure.
            userDetailsMap.put("fs_data", responseDoc);
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Errors while fetching data for facebook. Response:"+responseDoc);
        }
        return userDetailsMap;
    }

    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {
    	//need to convert request params to query params
    	accessTokenUrl=accessTokenUrl+"?"+requestParams;
    	// The request parameters are carried on the query string because the token endpoint is
    	// called with GET.
    	String responseObj = CSUtil.connectAndGet(accessTokenUrl);
    	JSONObject tokenDetails=Util.convertToJson(responseObj);
    	if(tokenDetails != null && tokenDetails.has("access_token")){
    		 String accessToken = tokenDetails.getString("access_token");
			 String dataFetchUrl = AccountsInternalConst.OAuth2ProviderConstants.FACEBOOK.getDataFetchUrl();
			 String param=(String) AccountsConfiguration.FACEBOOK_OAUTH_DATA_PARAM.getValue();
			 // With a configured param p the URL becomes base/me?p&access_token=T; without one it
			 // is base/me?access_token=T.
			 dataFetchUrl=dataFetchUrl+"/me?"+((IAMUtil.isValid(param)?(param+"&"):""))+"access_token="+accessToken;
			 JSONObject userDetailsJsonResponse = Util.convertToJson(CSUtil.connectAndGet(dataFetchUrl));
			 if(userDetailsJsonResponse != null ) {
				 // picture_url comes from a second call made with the same token, and getDataMap
				 // copies it into the map.
				 userDetailsJsonResponse.put("picture_url",getFBPhotoUrl(accessToken));
				 userDetailsJsonResponse.put("fs_credentials",accessToken);
				 if(userDetailsJsonResponse.has("error")){
					 JSONObject errorJson=(JSONObject) userDetailsJsonResponse.get("error");
					 // The exception message is the error type and message joined by a colon, as
					 // type:message.
					 String error=errorJson.getString("type")+":"+errorJson.getString("message");
					 LOGGER.log(Level.SEVERE,"Error in oauth fb while fetching data :: "+error);
					 throw new IAMException(IAMException.IAMErrorCode.F099,error);
				 }
				 return userDetailsJsonResponse.toString();
			 }
    	}
    	// Reached when the token reply lacked access_token or the profile could not be parsed; the
    	// raw token reply is logged, and only an explicit error key becomes an exception,
    	// otherwise null is returned.
    	if(tokenDetails!=null)
    	{
    		LOGGER.log(Level.SEVERE,"Access token response from Facebook::{0}",responseObj);
    		if(tokenDetails.has("error"))
			{
				throw new IAMException(IAMException.IAMErrorCode.F099,tokenDetails.optString("error"));
			}
    	}
        return null;
    }

    /**
     * Asks the picture endpoint for a large image with redirect=false, so the reply is JSON whose
     * data.url holds the image address rather than the image itself.
     */
    public String getFBPhotoUrl(String accessToken){
       String photoUrl = AccountsInternalConst.OAuth2ProviderConstants.FACEBOOK.getDataFetchUrl();
        if(photoUrl != null){
            photoUrl = photoUrl+"/me/picture?access_token="+accessToken;
            photoUrl = photoUrl+"&type=large&redirect=false";
            String response = CSUtil.connectAndGet(photoUrl);
            if(response != null) {
                JSONObject jsonObject = Util.convertToJson(response);
                if (jsonObject.has("data")) {
                    return jsonObject.getJSONObject("data").optString("url");
                }
            }
        }
        // Returned when no data object came back: null if the base URL is not configured,
        // otherwise the request URL that was built.
        return photoUrl;
    }

}
