/*
 * Signs a user in with Feishu in three HTTP steps and maps the resulting profile. handleResponse
 * checks the callback for an OAuth2 error, stores the authorization code as a request attribute
 * and calls getResponseFromProvider. That method reads the code back from the attribute rather
 * than from requestParams, which is passed as null. It first obtains an app access token with the
 * app id and secret, uses it as a bearer to exchange the code for a user token, then fetches user
 * info with the user token. getDataMap expects the returned info document and reads its data
 * object.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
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

public class HandleFeishuData extends FSConsumerInterface {
    private static final Logger LOGGER = Logger.getLogger(HandleFeishuData.class.getName());

    @Override
    public Map<String, String> getDataMap(String responseDoc) {
        JSONObject respJSON = Util.convertToJson(responseDoc);
        // Anything without a data object, including a document that does not parse, yields null
        // rather than a partial map.
        if (respJSON != null && respJSON.has("data")) {
            respJSON = respJSON.getJSONObject("data");

            Map<String, String> response = new HashMap<>();
            response.put("provider", AccountsInternalConst.OAuth2ProviderConstants.FEISHU.name());
            if (respJSON.has("avatar_big")) {
                response.put("picture_url", respJSON.optString("avatar_big"));
            }
            if (respJSON.has("name")) {
                response.put("name", respJSON.optString("name"));
            }
            if (respJSON.has("email")) {
                response.put("email", respJSON.optString("email"));
            }
            // open_id is required, since getString throws if it is missing, and it serves as both
            // uid and oid.
            response.put("uid", respJSON.getString("open_id"));
            response.put("oid", respJSON.getString("open_id"));
            return response;
        } else {
            LOGGER.log(Level.SEVERE, "Exception occured while get user info map::{0}", responseDoc);
            return null;
        }
    }

    @Override
    public String handleResponse(HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {
        AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
        FSConsumerUtil.checkOAuth2Error(request, oauthProvider, fsDetails);
        String code = request.getParameter("code");
        if (Util.isValid(code)) {
            // The enum constant is found by upper-casing the provider name, so the two enums must
            // share names.
            AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.valueOf(oauthProvider.name().toUpperCase());
            String accessTokenUrl = idpProvider.getAccessTokenUrl();
            request.setAttribute("code", code);
            return getResponseFromProvider(accessTokenUrl, null, request, response, fsDetails);
        }
        return null;
    }

    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams,
            HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {
        try {
            AccountsInternalConst.OAuth2ProviderConstants providerConst = AccountsInternalConst.OAuth2ProviderConstants.FEISHU;
            // get app access_token
            JSONObject params = new JSONObject();
            // Client id and secret are looked up by the zservice and servicename in fsDetails;
            // absent keys become empty strings through optString.
            params.put("app_id", providerConst.getClientID(fsDetails.optString("zservice"), fsDetails.optString("servicename")));
            params.put("app_secret", providerConst.getClientSecret(fsDetails.optString("zservice"), fsDetails.optString("servicename")));
            // The app token URL is configurable under feishu.app.access.token.url, with the public
            // internal endpoint as default.
            String respString = CSUtil.connectAndPost(AccountsConfiguration.getConfiguration("feishu.app.access.token.url", "https://open.feishu.cn/open-apis/auth/v3/app_access_token/internal"),
                    params.toString(), null, "application/json; charset=utf-8");
            JSONObject obj = Util.convertToJson(respString);
            if (obj != null && obj.has("app_access_token")) {
                // get user access_token
                JSONObject urlParams = new JSONObject();
                urlParams.put("grant_type", "authorization_code");
                urlParams.put("code", request.getAttribute("code"));

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + obj.getString("app_access_token"));
                respString = CSUtil.connectAndPost(accessTokenUrl, urlParams.toString(),  headers, "application/json; charset=utf-8");
                JSONObject accessTokenResp = Util.convertToJson(respString);
                // The user token sits under data in the reply; a missing data object falls through
                // to the log below.
                if (accessTokenResp != null && (accessTokenResp = accessTokenResp.optJSONObject("data")) != null) {
                    // get user info
                    headers.put("Authorization", "Bearer " + accessTokenResp.getString("access_token"));
                    return CSUtil.connectAndGet(providerConst.getDataFetchUrl(), headers);
                }
            }
            // Reached when either token step fails; the last response received is logged and null
            // returned.
            LOGGER.log(Level.SEVERE, "Unable to fetch app access token from Feishu::{0}", respString);
        } catch (Exception e) {
            // Exceptions are logged and also end in null, so this method reports every failure as
            // null.
            LOGGER.log(Level.SEVERE, "Exception while fetching FEISHU access_token", e);
        }
        return null;
    }
}
