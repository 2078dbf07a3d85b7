/*
 * Completes Feishu sign-in with its own handleResponse, which posts to the token endpoint with
 * every parameter in the query string. Once an access_token comes back, it fetches user info with
 * a Bearer header and returns that body unchanged. getDataMap reads the nested data object of that
 * body and takes union_id as uid. Unlike the base flow there is no protocol branch here, and the
 * provider is handled as OAuth2 throughout.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuth2ProviderConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProvider;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleFeishuData extends FSConsumerInterface {
    
    private static final Logger LOGGER = Logger.getLogger(HandleFeishuData.class.getName());
    
    @Override
    public Map<String, String> getDataMap(String responseDoc) {
        JSONObject respJSON = Util.convertToJson(responseDoc);
        // Bodies without a data object are logged and give null. Inside that object only union_id
        // is read unconditionally, and the map carries no verified key.
        if(respJSON != null && respJSON.has("data")) {
            respJSON = respJSON.getJSONObject("data");
			Map<String,String> response = new HashMap<>();
			response.put("provider", OAuth2ProviderConstants.FEISHU.name());
            if(respJSON.has("avatar_big")) {
                response.put("picture_url", respJSON.optString("avatar_big"));
            }
            if(respJSON.has("name")) {
                response.put("name", respJSON.optString("name"));
            }
            // Email is taken only when enable.feishu.email.fetch is true (it defaults to false)
            // and the value is non-empty.
            if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.feishu.email.fetch", false) &&
                    Util.isValid(respJSON.optString("email"))) {
                response.put("email",respJSON.optString("email"));
            }
            response.put("uid",respJSON.getString("union_id"));
			return response;
        }
        LOGGER.log(Level.SEVERE, "Unable to get user info map::{0}",responseDoc);
		return null;
    }
	@Override
	public String handleResponse(HttpServletRequest request, HttpServletResponse response,
			JSONObject fsDetails) throws IAMException {
		OAuthProvider oauthProvider = OAuthProvider.getByClassName(this.getClass().getName());
		FSConsumerUtil.checkOAuth2Error(request, oauthProvider, fsDetails);
		String code = request.getParameter("code");
		if (Util.isValid(code)) {
			OAuth2ProviderConstants provider = OAuth2ProviderConstants.valueOf(oauthProvider.name().toUpperCase());
			String accessTokenUrl = provider.getAccessTokenUrl();
			// All values go into one query string built here, and only the code passes through
			// Util.encode.
			String params = "grant_type=authorization_code&client_id=" +
					provider.getClientID(fsDetails.optString("zservice"), fsDetails.optString("servicename")) + 
					"&client_secret="+ provider.getClientSecret(fsDetails.optString("zservice"), fsDetails.optString("servicename")) +
					"&code="+ Util.encode(code) + "&redirect_uri="
					+ FSConsumerUtil.getOAuth2CallBackUrl(provider.name(), request);
			return getResponseFromProvider(accessTokenUrl, params, request, response,fsDetails);
		}
		return null;
	}
	
    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams,HttpServletRequest request,
            HttpServletResponse response, JSONObject fsDetails) throws IAMException {
    	try {
	    	Map<String,String> headers = new HashMap<>();
	    	OAuth2ProviderConstants provider = OAuth2ProviderConstants.FEISHU;
	    	headers.put("Content-Type","application/json; charset=utf-8");
	    	// The POST is sent without the header map; the Content-Type and Authorization headers
	    	// go only with the later GET for user info.
	    	String respString = CSUtil.connectAndPost(accessTokenUrl + "?" + requestParams);
	    	JSONObject accessTokenResp = Util.convertToJson(respString);
	    	if(accessTokenResp != null && accessTokenResp.has("access_token")) {
	    		headers.put("Authorization","Bearer "+ accessTokenResp.getString("access_token"));
	    		return CSUtil.connectAndGet(provider.getDataFetchUrl(), headers);
	    	}
	    	// A reply without access_token, or any exception, is logged and gives null, so
	    	// handleResponse returns null too.
	    	LOGGER.log(Level.SEVERE, "Unable to fetch app access token from Feishu::{0}", respString);
    	}
    	catch(Exception e) {
    		LOGGER.log(Level.SEVERE, "Exception while fetching FEISHU access_token", e);
    	}
    	return null;
    	
    }
}
