/*
 * Handles Slack federated sign-in by sending the code with a GET to the token URL and reading the
 * user access token from authed_user. If authed_user already holds a user field, that object is
 * returned as it is. Otherwise the token is used to fetch user info from the Slack data URL.
 * Either way, the token is stored under fs_credentials in the returned JSON. getDataMap reads the
 * user object from that JSON into the common keys and also keeps the whole response under fs_data.
 * Provider errors become an IAMException with code F101, and other exceptions are logged and give
 * null.
 */
package com.zoho.accounts.internal.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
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
  public Map<String, String> getDataMap(String responseDoc) {
    JSONObject jObj = Util.convertToJson(responseDoc);
    // The user fields must sit under a user object. If it is missing, the has call below throws,
    // the catch logs the error, and the map keeps only provider.
    JSONObject userDetailsJsonResponse = jObj.optJSONObject("user");
    Map<String, String> userDetailsMap = new HashMap<String, String>();
    userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.SLACK.name());
    try {
      if (userDetailsJsonResponse.has("id")) {
        userDetailsMap.put("uid", userDetailsJsonResponse.getString("id"));
      }
      if (userDetailsJsonResponse.has("name")) {
        // name fills both name and first_name; no last name is set.
        userDetailsMap.put("name", userDetailsJsonResponse.getString("name"));
        userDetailsMap.put("first_name", userDetailsJsonResponse.getString("name"));
      }
      if (userDetailsJsonResponse.has("email")) {
        String email = userDetailsJsonResponse.getString("email");
        userDetailsMap.put("email", email);
      } else {
        // A missing email is logged but does not stop the mapping.
        LOGGER.log(Level.SEVERE, "Unable to fetch email for slack. Response:" + responseDoc);
      }
      if (userDetailsJsonResponse.has("image_512")) {
        userDetailsMap.put("picture_url", userDetailsJsonResponse.getString("image_512"));
      }
      // verified is set to true regardless of the response, and the full response is kept under
      // fs_data. Both are skipped if an earlier step threw.
      userDetailsMap.put("verified", "true");
      userDetailsMap.put("fs_data", responseDoc);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Errors while fetching data for slack. Response:" + responseDoc);
    }
    return userDetailsMap;
  }

  @Override
  public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails)
      throws IAMException {

    try {
      // requestParams becomes the query string of a GET to the token URL.
      accessTokenUrl = accessTokenUrl + "?" + requestParams;
      String responseObj = CSUtil.connectAndGet(accessTokenUrl);
      JSONObject tokenDetails = Util.convertToJson(responseObj);
      String accessToken = null;
      // The user token sits under authed_user. A response without authed_user falls through to the
      // error handling below.
      if (tokenDetails != null && tokenDetails.has("authed_user")) {
        tokenDetails = tokenDetails.getJSONObject("authed_user");
        if (tokenDetails.has("access_token")) {
          accessToken = tokenDetails.getString("access_token");
          // When authed_user already contains user, no extra call is made.
          if (tokenDetails.has("user")) {
            tokenDetails.put("fs_credentials", accessToken); // access token
            return tokenDetails.toString();
          }
          String dataFetchUrl = AccountsInternalConst.OAuth2ProviderConstants.SLACK.getDataFetchUrl();
          // The access token is passed as a token query parameter.
          dataFetchUrl = dataFetchUrl + "?token=" + accessToken;
          String userInfo = CSUtil.connectAndGet(dataFetchUrl);
          JSONObject userDetailsJsonResponse = Util.convertToJson(userInfo);
          if (userDetailsJsonResponse != null) {
            userDetailsJsonResponse.put("fs_credentials", accessToken); // access token
            // The error key is read as an object with type and message; for example, type x and
            // message y become the F101 message x:y.
            if (userDetailsJsonResponse.has("error")) {
              JSONObject errorJson = (JSONObject) userDetailsJsonResponse.get("error");
              String error = errorJson.getString("type") + ":" + errorJson.getString("message");
              LOGGER.log(Level.SEVERE, "Error in oauth slack while fetching data :: {0}", error);
              throw new IAMException(IAMException.IAMErrorCode.F101, error);
            }
            return userDetailsJsonResponse.toString();
          }
        }
      }
      // Reached when no usable token or user info was found. tokenDetails is then either the whole
      // response or its authed_user object. If it has error text, that text becomes an F101
      // IAMException; otherwise the method logs and returns null.
      if (tokenDetails != null) {
        String errors = tokenDetails.optString("error");
        LOGGER.log(Level.SEVERE, "Errors while fetching Acess Token for slack :: {0}", responseObj);
        if (Util.isValid(errors)) {
          throw new IAMException(IAMException.IAMErrorCode.F101, errors);
        }
      }
    } catch (Exception e) {
      // IAMException is rethrown so that callers see F101 errors. Any other exception is logged,
      // and the method returns null.
      if (e instanceof IAMException) {
        throw e;
      }
      LOGGER.log(Level.SEVERE, "Exception occured while getting response from Slack::", e);
    }
    return null;
  }

}
