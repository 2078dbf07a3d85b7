/*
 * Completes Azure sign-in by posting the authorization-code form to the token endpoint, taking the
 * access token (or id token) from the reply, and reading its claims by base64-decoding the middle
 * segment of the JWT. The claims JSON, with the raw token reply added as fs_credentials, is what
 * handleResponse returns. getDataMap then maps claims such as oid, tid, given_name and upn to the
 * common user keys. Certain error descriptions in the token reply forward the request to the
 * linked-accounts status page instead.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleAzureData extends FSConsumerInterface {
    
    public static final Logger LOGGER = Logger.getLogger(HandleAzureData.class.getName());
    
    @Override
    public Map<String, String> getDataMap(String responseDoc) {
        // Returns null when the text is not JSON or when reading it throws. getString on oid
        // throws when the claim is absent, so a missing oid ends in the catch, while an empty one
        // only logs a warning and leaves uid out.
        JSONObject dataJson = Util.convertToJson(responseDoc);
        try {
            if (dataJson == null) {
                return null;
            }
            Map<String, String> detailsMap = new HashMap<String, String>();
            detailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.AZURE.name());
            detailsMap.put("verified", Boolean.TRUE.toString());
            String uid = dataJson.getString("oid");
            String tid = dataJson.optString("tid");
            if (Util.isValid(uid)) {
                detailsMap.put("uid", uid);
            } else {
                LOGGER.log(Level.WARNING, "responseDoc format changed");
            }
            if (Util.isValid(tid)) {
                detailsMap.put("tid", tid);
            }
            
            String name = dataJson.optString("name");
            if (Util.isValid(name)) {
                detailsMap.put("name", name);
            }
            
            String firstName = dataJson.optString("given_name");
            if (Util.isValid(firstName)) {
                detailsMap.put("first_name", firstName);
            }
            
            String lastName = dataJson.optString("family_name");
            if (Util.isValid(lastName)) {
                detailsMap.put("last_name", lastName);
            }
            
            // upn is preferred over email whenever it is present, even if email is also set.
            String email = dataJson.has("upn") ? dataJson.getString("upn") : dataJson.optString("email");
            if (Util.isValid(email)) {
                detailsMap.put("email", email);
            }
            
            // The whole claims text is kept under fs_data alongside the extracted fields.
            detailsMap.put("fs_data", responseDoc);
            return detailsMap;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Errors while fetching data for Azure. Response:" + responseDoc);
        }
        return null;
    }
    
    private String getResponseFromJWT(String tokenId) {
        try {
            // A JWT is header.payload.signature, and only the payload at index 1 is decoded. A
            // token with fewer than two segments, or any failure while decoding, is logged and
            // yields null.
            String[] pieces = tokenId.split(Pattern.quote("."));
            byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
            return new String(decodedJsonPayLoad, "UTF-8");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Federated Signin Exception while getting data from JWT", e);
        }
        return null;
    }
    
    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams,HttpServletRequest request,
                                HttpServletResponse response, JSONObject fsJson)
            {
        String responseFromAzure = null;
        try {
            // A fixed scope is appended to the form body built by handleResponse before it is
            // posted to the token endpoint.
            requestParams += "&scope=https://graph.microsoft.com/.default"; // No I18N
            responseFromAzure = CSUtil.connectAndPost(accessTokenUrl, requestParams);
            JSONObject jsonResponse = Util.convertToJson(responseFromAzure);
            if (jsonResponse == null) {
                return null;
            }
            String accessToken = null;
            // access_token is preferred and id_token is the fallback; both are read as JWTs below.
            // With neither present, the error handler runs, and it always yields null.
            if (jsonResponse.has("access_token")) {
                accessToken = jsonResponse.getString("access_token");
            } else if (jsonResponse.has("id_token")) {
                accessToken = jsonResponse.getString("id_token");
            } else {
                LOGGER.log(Level.WARNING,"Accesstoken Response from Azure::{0}",jsonResponse);
                accessToken=handleAzureErrorResponse(accessTokenUrl, jsonResponse, requestParams, response,request);
            }
            // If getResponseFromJWT returns null, new JSONObject(null) throws and the exception is
            // logged, so the caller also gets null.
            return accessToken != null ? new JSONObject(getResponseFromJWT(accessToken)).
                    put("fs_credentials", responseFromAzure.toString()).toString() : null; // No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting access token::",e);
        }
        return null;
    }
    
    private String handleAzureErrorResponse(String accessTokenURL, JSONObject jsonResponse,String requestParams,
        HttpServletResponse response,HttpServletRequest request) throws JSONException, IOException, ServletException
    {
        // Only descriptions starting with one of the two listed codes forward to
        // /linkedaccounts/status, with error code 15 and the description as data. Other errors
        // just return null after the earlier warning log.
        if (jsonResponse.has("error_description")) {
            String errorDescription = jsonResponse.getString("error_description");
            if(errorDescription.startsWith("AADSTS53000") || errorDescription.startsWith("AADSTS50076")) {
                request.setAttribute("idp", AccountsConstants.IdentityProvider.AZURE.name());
                request.setAttribute("ERROR_CODE", 15);
                request.setAttribute("data", jsonResponse.get("error_description"));
                request.setAttribute("data_split_not_needed", "true");
                request.getRequestDispatcher("/linkedaccounts/status").forward(request, response);
            }
        }
        
        return null; 
    }
}
