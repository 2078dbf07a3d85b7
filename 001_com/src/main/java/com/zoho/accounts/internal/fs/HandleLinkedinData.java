/*
 * Handles LinkedIn federated sign-in in two steps. First, getResponseFromProvider posts the token
 * request and gets an access token. It uses that token to fetch the member profile and the email
 * handles, then merges the first email into the profile JSON. Second, getDataMap maps that merged
 * JSON onto the common keys. Both data calls send the same Bearer token and a Linkedin-Version
 * header taken from configuration. Any failure in the fetch chain ends in null, and getDataMap
 * returns null for blank input, so callers must handle null from both methods.
 */
package com.zoho.accounts.internal.fs;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class HandleLinkedinData extends FSConsumerInterface {

  public static final Logger LOGGER = Logger.getLogger(HandleLinkedinData.class.getName());

  @Override
  public Map<String, String> getDataMap(String responseDoc) {

    // Null or blank input returns null before any parsing takes place.
    if (!Util.isValid(responseDoc)) {
      return null;
    }
    Map<String, String> dataMap = new HashMap<String, String>();
    JSONObject jsonObject = Util.convertToJson(responseDoc);

    dataMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.LINKEDIN.name());
    // verified is always set to true for this provider, whatever the response contains.
    dataMap.put("verified", Boolean.TRUE.toString());

    if (jsonObject.has("id")) {
      dataMap.put("uid", jsonObject.optString("id"));
    }

    if (jsonObject.has("firstName")) {
      // Names are read only from localized.en_US. A name object that lacks that locale yields an
      // empty string.
      dataMap.put("first_name", jsonObject.optJSONObject("firstName").optJSONObject("localized").optString("en_US"));
    }

    if (jsonObject.has("lastName")) {
      dataMap.put("last_name", jsonObject.optJSONObject("lastName").optJSONObject("localized").optString("en_US"));
    }

    // The picture URL is the first identifier of the last element of displayImage~, used only when there is more than one element
    if (jsonObject.has("profilePicture")) {
      JSONObject profilePicture = jsonObject.optJSONObject("profilePicture");
      JSONObject displayImage = profilePicture.optJSONObject("displayImage~");
      if (displayImage != null) {
        JSONArray elements = displayImage.optJSONArray("elements");
        if (elements != null && elements.length() > 1) {
          // For example, with three elements the picture comes from elements[2]; with only one
          // element no picture_url is set.
          JSONObject lastElement = elements.optJSONObject(elements.length() - 1);
          if (lastElement != null) {
            JSONArray identifiers = lastElement.optJSONArray("identifiers");
            if (identifiers != null) {
              JSONObject firstIdentifier = identifiers.optJSONObject(0);
              if (firstIdentifier != null && firstIdentifier.has("identifier")) {
                dataMap.put("picture_url", firstIdentifier.optString("identifier"));
              }
            }
          }
        }
      }
    }
    // The email key exists only when getResponseFromProvider merged it into the profile JSON.
    if (jsonObject.has("email")) {
      dataMap.put("email", jsonObject.optString("email"));
    }
    return dataMap.isEmpty() ? null : dataMap;
  }

  @Override
  public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response,
                                           JSONObject fsDetails) {
    String responseObj = null;
    try {
      // The token request posts requestParams unchanged to the token URL.
      responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams);
      JSONObject jsonResponse = Util.convertToJson(responseObj);
      if (jsonResponse == null) {
        return null;
      }
      // If the response has no access_token, get throws. The catch then logs the raw token
      // response and the method returns null.
      String accessToken = (String) jsonResponse.get("access_token");//No I18N
      String dataFetchUrl = AccountsInternalConst.OAuth2ProviderConstants.LINKEDIN.getDataFetchUrl();
      Map<String, String> header = new HashMap<String, String>();
      header.put("Authorization", "Bearer " + accessToken);
      // The version header value comes from configuration with a built-in default and is sent on
      // both data calls.
      String dateHeader = AccountsConfiguration.getConfiguration("linkedin.oauth2.supported.api.version", "202304"); //No I18N
      header.put("Linkedin-Version", dateHeader); //No I18N
      // The projection asks for the id, the names and the profile picture's display images, which
      // is the shape that getDataMap walks.
      String respString = CSUtil.connectAndGet(dataFetchUrl + "?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))", header); //No I18N
      JSONObject combinedResp = Util.convertToJson(respString);
      if (combinedResp == null) {
        return null;
      }
      // A second call fetches the email handles with the same headers. If either response fails to
      // parse, the method gives up and returns null.
      String emailResp = CSUtil.connectAndGet(AccountsConfiguration.getConfiguration("linkedin.oauth2.email.url", "https://api.linkedin.com/v2/emailAddress") + "?q=members&projection=(elements*(handle~))", header); //No I18N
      JSONObject emailJson = Util.convertToJson(emailResp);
      if (emailJson == null) {
        return null;
      }
      JSONArray elements = emailJson.optJSONArray("elements"); //No I18N
      if (elements != null && elements.length() > 0) {
        JSONObject firstElement = elements.optJSONObject(0);
        if (firstElement != null) {
          JSONObject handle = firstElement.optJSONObject("handle~"); //No I18N
          // Only the first element's handle~.emailAddress is used. putOpt skips a null value, so a
          // missing handle leaves no email key at all.
          combinedResp.putOpt("email", handle != null ? handle.optString("emailAddress") : null); //No I18N
        }
      }
      // This merged profile JSON, with its optional email, is the string that getDataMap parses
      // later.
      return combinedResp.toString();
    } catch (Exception e) {
      String errorMsg = "Access token response from LinkedIn::" + responseObj;
      LOGGER.log(Level.SEVERE, errorMsg, e);
    }
    return null;
  }

}
