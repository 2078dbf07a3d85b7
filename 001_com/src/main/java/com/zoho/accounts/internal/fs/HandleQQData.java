/*
 * Handles QQ federated sign-in, where fetching user info needs both an access token and an OpenID.
 * getResponseFromProvider gets the token with a GET and asks the QQ me endpoint for the OpenID,
 * which comes wrapped in callback(...) text. It then fetches the user info with the token, the
 * client ID and the OpenID, and adds openid to the result. getDataMap reads openid, nickname and
 * the figureurl_qq_2 picture from that JSON into the common keys. Each step returns null when
 * parsing fails or an exception occurs.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleQQData extends FSConsumerInterface {

    private static final Logger LOGGER = Logger.getLogger(HandleQQData.class.getName());

    @Override
    public Map<String, String> getDataMap(String responseDoc) {

    	JSONObject dataJson = Util.convertToJson(responseDoc);

        try {

        	// A response that is not JSON gives null instead of an empty map.
        	if(dataJson == null){
        		return null;
        	}

            Map<String, String> detailsMap = new HashMap<String, String>();
            detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.QQ.name());

            // openid is required. getString throws when it is absent, and the catch then returns
            // null rather than a partial map.
            String uid = dataJson.getString("openid");
            if (Util.isValid(uid)) {
                detailsMap.put("uid", uid);
            }

            String name = dataJson.optString("nickname");
            if (Util.isValid(name)) {
            	detailsMap.put("name", name);
            }

            String pic_url = dataJson.optString("figureurl_qq_2");
            if(Util.isValid(pic_url)){
            	detailsMap.put("picture_url", pic_url);
            }

            // The same nickname is read again to fill username, so name and username always match
            // when present.
            String userName = dataJson.optString("nickname");
            if (Util.isValid(userName)) {
            	detailsMap.put("username", userName);
            }

            return detailsMap;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Errors while fetching data for qq. Response:" + responseDoc);
        }
        return null;
    }


    @Override
	public AccountsConstants.IdentityProvider getIdentityProvider() {
		return AccountsConstants.IdentityProvider.QQ;
	}


	@Override
	public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {

		/*
		 * To get QQ user info we need to get access token and the OpenID
		 */

		String responseObj = null;
		JSONObject jsonResponse = null;
	    String openID = null;
		try {
			// requestParams becomes the query string, and the token response comes back as
			// form-encoded text, not JSON.
			responseObj =  CSUtil.connectAndGet(accessTokenUrl +"?"+ requestParams);

			// accessToken = access_token=XXXXXX
			String accessToken = responseObj.split("&")[0];//No I18N

			// openIDResponse = callback( OPEN_ID )
			String openIDResponse = CSUtil.connectAndGet("https://graph.qq.com/oauth2.0/me?" + accessToken);//No I18N

			// Get the OPEN_ID from the openIDResponse
			int lpos = openIDResponse.indexOf('(');
			// The text between the parentheses is cut out and parsed as JSON. If there are no
			// parentheses, indexOf gives -1, substring throws, and the catch ends the call with
			// null.
			int rpos = openIDResponse.indexOf(')');
			openIDResponse = openIDResponse.substring(lpos + 1, rpos - 1);
			jsonResponse = Util.convertToJson(openIDResponse);

			if(jsonResponse == null){
				return null;
			}
			// openID is kept in a local so it can be added to the user-info JSON later.
			openID = jsonResponse.getString("openid");
			StringBuilder dataFetchUrl =  new StringBuilder (AccountsInternalConst.OAuth2ProviderConstants.QQ.getDataFetchUrl());
			// The token part is appended still in its access_token=value form, so on its own it
			// forms a complete query parameter.
			dataFetchUrl.append("?").append(accessToken);
			// The app's client ID is sent as oauth_consumer_key next to the openid.
			dataFetchUrl.append("&oauth_consumer_key=").append(AccountsInternalConst.OAuth2ProviderConstants.QQ.getClientID());
			dataFetchUrl.append("&openid=").append(jsonResponse.getString("openid"));
			LOGGER.log(Level.FINE, "@@@@QQ OPEN ID DATA :" + jsonResponse.getString("openid"));//No I18N
			String respString = CSUtil.connectAndGet(dataFetchUrl.toString());
			jsonResponse = Util.convertToJson(respString);
			if(jsonResponse == null){
				return null;
			}
			//Add openid key to json response
			jsonResponse.put("openid", openID);
			return jsonResponse.toString();
		} catch (Exception e) {
			// The raw token response is logged, and it may be null if the first call failed.
			String errorMsg = "Access token response from QQ::" + responseObj;
			LOGGER.log(Level.SEVERE, errorMsg, e);
		}
		return null;
	}

}
