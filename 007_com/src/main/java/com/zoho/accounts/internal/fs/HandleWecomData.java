/*
 * Resolves a WeCom user from an authorization code, using a suite access token held in the shared
 * cache rather than a per-request token exchange. handleResponse checks the callback for an OAuth2
 * error and, only when a code is present, calls getResponseFromProvider. That method posts the
 * code with the cached suite token and returns the JSON that carries open_userid. getDataMap then
 * maps avatar, gender and open_userid from that JSON into a string map.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleWecomData extends FSConsumerInterface
{
    public static final Logger LOGGER = Logger.getLogger(HandleWecomData.class.getName());
    /**
     * A single key for the WeCom suite data, built from the lowercased provider name;
     * getSuiteToken reads one entry of that cached map per app name.
     */
    private static MemCacheKey wecomCacheKey = MemCacheConstants.getIDPSuiteTokenKey(AccountsInternalConst.OAuth2ProviderConstants.WECOM.name().toLowerCase());

    private static String getSuiteToken(String appName) {
        // An invalid name falls back to the "AaaServer" entry.
        if(!IAMUtil.isValid(appName)) {
            appName = "AaaServer";
        }
        String data = Util.cacheInternalAPI.getStringFromMap(MemCacheConstants.OPTIONAL_POOL, getWeComSuiteTicketCacheKey(), appName);
        JSONObject json = Util.convertToJson(data);
        // The cached value is a JSON object; null is returned when the entry is absent or
        // unparsable, and an empty string when it lacks suite_access_token.
        return json != null ? json.optString("suite_access_token") : null;
    }
    public static MemCacheKey getWeComSuiteTicketCacheKey() {
        return wecomCacheKey;
    }

    @Override
    public Map<String, String> getDataMap(String responseDoc) {
        Map<String, String> userDetailsMap = new HashMap<String, String>();
        JSONObject userInfo = Util.convertToJson(responseDoc);
        userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.WECOM.name());


        try {
            if (userInfo != null) {
                String pic_url = userInfo.optString("avatar");
                if (Util.isValid(pic_url)) {
                    userDetailsMap.put("picture_url", pic_url);
                }
                String gender = userInfo.optString("gender");
                if (Util.isValid(gender)) {
                    // WeCom codes gender as numbers: "1" maps to M, "2" to F, and any other value,
                    // such as "0", to N.
                    userDetailsMap.put("gender", gender.equals("1") ? "M" : gender.equals("2") ? "F" : "N");
                }
                // getString throws when open_userid is absent; the catch logs it, and the map is
                // still returned with whatever was added before, but without uid.
                String oid = userInfo.getString("open_userid");
                if (Util.isValid(oid)) {
                    userDetailsMap.put("uid", oid);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Errors while fetching data for Wecom", e);
        }
        return userDetailsMap;
    }

    @Override
    public String handleResponse(HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException {
        AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.getByClassName(this.getClass().getName());
        FSConsumerUtil.checkOAuth2Error(request, oauthProvider, fsDetails);
        String code = request.getParameter("code");
        if (Util.isValid(code)) {
            // The URL and parameters are passed as null because getResponseFromProvider builds the
            // request URL itself.
            return getResponseFromProvider(null, null, request, response, fsDetails);
        }
        return null;
    }
    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) throws IAMException
    {
        String code = request.getParameter("code");
        StringBuilder sb = new StringBuilder(AccountsInternalConst.OAuth2ProviderConstants.WECOM.getAccessTokenUrl());
        String suiteAccessToken = getSuiteToken(fsDetails.optString("servicename"));
        // Without a cached suite token no call is made, and the failure surfaces as an
        // IAMException naming the service.
        if(!IAMUtil.isValid(suiteAccessToken)) {
            throw new IAMException("Suite access token is missed for the service name" + fsDetails.optString("servicename"));
        }
        sb.append("?suite_access_token=").append(suiteAccessToken);
        sb.append("&code=").append(code);
        String responseObj = CSUtil.connectAndPost(sb.toString());
        JSONObject ticketJson = Util.convertToJson(responseObj);
        try
        {
           // Only a response carrying open_userid counts as success; any other body is logged and
           // null is returned.
           if(ticketJson !=null && ticketJson.has("open_userid")) {
              return ticketJson.toString();
           }
           else{
               LOGGER.log(Level.SEVERE,"Exception while fetching the data from wecom :: {0}", responseObj);
           }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while getting Data from Wecom", e);
            if(e instanceof IAMException){
                throw (IAMException)e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        return null;
    }
}
