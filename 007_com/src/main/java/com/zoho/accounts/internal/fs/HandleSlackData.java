/*
 * Handles Slack sign-in data. getResponseFromProvider requests the token with a GET. If a verified
 * id_token is present, it returns that token's payload as the user data. Otherwise it calls the
 * user-info endpoint with the access token, adds the token as fs_credentials and returns that
 * JSON. getDataMap maps the claims in either response into account fields and keeps the raw text
 * as fs_data. Errors reported by Slack become an IAMException with code F101, and other failures
 * are logged and give null.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWT;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleSlackData extends FSConsumerInterface {
    private static final Logger LOGGER = Logger.getLogger(HandleSlackData.class.getName());
    @Override
    public Map<String, String> getDataMap(String respDoc)
    {
        JSONObject jObj =Util.convertToJson(respDoc);
        Map<String, String> userDetailsMap = new HashMap<String, String>();
        // Put before the try, so provider is in the map even when the response cannot be read; a
        // null jObj makes the first has() throw and leaves only this entry.
        userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.SLACK.name());
        try
        {
            if(jObj.has("sub"))
            {
                userDetailsMap.put("uid", jObj.optString("sub"));
            }
            if(jObj.has("given_name"))
            {
                userDetailsMap.put("first_name", jObj.optString("given_name"));
            }
            if(jObj.has("family_name"))
            {
                userDetailsMap.put("last_name", jObj.optString("family_name"));
            }
            if(jObj.has("email"))
            {
                userDetailsMap.put("email", jObj.optString("email"));
            }
            if(jObj.has("picture"))
            {
                userDetailsMap.put("picture_url", jObj.optString("picture"));
            }
            if(jObj.has("email_verified"))
            {
                // The claim is stored under verified as text, so a boolean true becomes "true".
                userDetailsMap.put("verified", jObj.optString("email_verified"));
            }
            if(jObj.has("locale"))
            {
                userDetailsMap.put("language", jObj.optString("locale"));
            }
            if(jObj.has("name"))
            {
                userDetailsMap.put("name", jObj.optString("name"));
            }
            // Added last, so any earlier failure leaves the raw response out of the map.
            userDetailsMap.put("fs_data", respDoc);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Errors while fetching data for slack. Response:"+respDoc);
        }
        return userDetailsMap;
    }

    @Override
    public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest req, HttpServletResponse res, JSONObject fsDetails) throws IAMException
    {
        try
        {
            // The parameters are appended as a query string, so the token request is a GET
            // carrying them in the URL exactly as passed.
            accessTokenUrl = accessTokenUrl+"?"+requestParams;
            String responseObj = CSUtil.connectAndGet(accessTokenUrl);
            JSONObject tokenDetails = Util.convertToJson(responseObj);
            String accessToken=null;
            if(tokenDetails != null && tokenDetails.has("access_token"))
            {
                accessToken = tokenDetails.getString("access_token");

                if(tokenDetails.has("id_token")){//id_token is present only when an OpenID Connect scope was requested
                    try 
                    {
                        String idToken = tokenDetails.optString("id_token");
                        DecodedJWT decodedJWT = new DecodedJWT(idToken);
                        // The payload is returned only when verification passes and is non-empty;
                        // otherwise the code falls through to the user-info call below.
                        if (JWT.verify(new DefaultJWTVerifier(), decodedJWT,null)) 
                        {
                            String userDetails = decodedJWT.getPayload().toString();
                            if (IAMUtil.isValid(userDetails))
                            {
                                return userDetails;
                            }
                        }
                        
                    } catch (IAMException e) {
                        LOGGER.log(Level.SEVERE,"Exception while Fetching JSON from JWT",e);
                    }
                }
                
                String dataFetchUrl = AccountsInternalConst.OAuth2ProviderConstants.SLACK.getDataFetchUrl();
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Authorization", "Bearer "+accessToken);
                String userInfo = CSUtil.connectAndGet(dataFetchUrl,headerMap);
                JSONObject userDetailsJsonResponse = Util.convertToJson(userInfo);
                if(userDetailsJsonResponse != null)
                {
                    // The access token is added before the error check, so it is present on every
                    // JSON that gets returned.
                    userDetailsJsonResponse.put("fs_credentials",accessToken);
                    if(userDetailsJsonResponse.has("error"))
                    {
                        JSONObject errorJson =  (JSONObject)userDetailsJsonResponse.get("error");
                        // An error with type X and message Y is reported as "X:Y" in both the log
                        // and the F101 exception.
                        String error = errorJson.getString("type")+":"+errorJson.getString("message");
                        LOGGER.log(Level.SEVERE,"Error in oauth slack while fetching data :: {0}",error);
                        throw new IAMException(IAMException.IAMErrorCode.F101,error);
                    }
                    return  userDetailsJsonResponse.toString();
                }

            }
            // Reached when there was no access token or the user-info reply did not parse; F101 is
            // thrown only if the token reply has a non-empty error, otherwise the method returns
            // null.
            if(tokenDetails != null)
            {
                String errors = tokenDetails.optString("error");
                LOGGER.log(Level.SEVERE,"Errors while fetching Acess Token for slack :: {0}",errors);
                if(Util.isValid(errors))
                {
                    throw new IAMException(IAMException.IAMErrorCode.F101,errors);
                }
            }
        }
        catch(Exception e)
        {
            // IAMExceptions raised above are rethrown unchanged so callers still get F101; every
            // other exception is logged, and the method returns null.
            if(e instanceof IAMException)
            {
                throw (IAMException) e;
            }
            LOGGER.log(Level.SEVERE,"Exception occured while getting response from Slack::",e);
        }
        return null;
    }
}
