package com.zoho.accounts.internal.fs;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class HandleIntuitData extends FSConsumerInterface {

  public static final Logger LOGGER = Logger.getLogger(HandleIntuitData.class.getName());

  /**
   * Get data map of signed in authenticated user details from Intuit User Details Response
   *
   * @param responseDoc Intuit User Details JSON Response String
   * @return Respective Fields data map
   */
  @Override
  public Map<String, String> getDataMap(String responseDoc) {
    JSONObject json = Util.convertToJson(responseDoc);
    Map<String, String> dataMap = new HashMap<String, String>();
    try {
      dataMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.INTUIT.name());
      String id = json.getString("sub");
      if (Util.isValid(id)) {
        dataMap.put("uid", id);
      }

      if (json.has("emailVerified")) {
        dataMap.put("verified", String.valueOf(json.getBoolean("emailVerified")));
      }

      String email_address = json.getString("email");
      if (Util.isValid(email_address)) {
        dataMap.put("email", email_address);
      }

      String picture_url = json.optString("picture");
      if (Util.isValid(picture_url)) {
        dataMap.put("picture_url", picture_url);
      }

      String username = json.optString("givenName");
      if (Util.isValid(username)) {
        dataMap.put("name", username);
        dataMap.put("first_name", username);
        dataMap.put("username", username);
      }

      String lastname = json.optString("familyName");
      if (Util.isValid(lastname)) {
        dataMap.put("last_name", lastname);
      }

      String language = json.optString("locale");
      if (Util.isValid(language)) {
        dataMap.put("language", language);
      }

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Unable to get data from Json for the provider :: INTUIT Response :: ", responseDoc);
    }
    return dataMap;
  }

  /**
   * Get Intuit User Details Response by authorizing access token received
   *
   * @param accessTokenUrl Intuit Access Token URL
   * @param requestParams String of params of the user
   * @param response Servlet Response
   * @param fsDetails JSONObject of current federated sign in details
   * @return Response of Intuit User Details
   */
  @Override
  public String getResponseFromProvider(String accessTokenUrl, String requestParams, HttpServletRequest request, HttpServletResponse response, JSONObject fsDetails) {
    String responseObj = null;
    try {
      String contentType = "application/x-www-form-urlencoded";

      AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.INTUIT; // No i18n
      String userCredentials = idpProvider.getClientID(idpProvider.name(), null) + ":" + idpProvider.getClientSecret(idpProvider.name(), null); // added while getting access token.

      // Client credentials are sent in the Basic auth header, so drop them from the request params.
      String[] paramData = requestParams.split("&");
      StringBuilder newParam = new StringBuilder();

      for (String param : paramData) {
        if (!Util.isValid(param) || !param.contains("client_id") && !param.contains("client_secret")) {
          newParam.append("&").append(param);
        }
      }
      requestParams = newParam.toString();

      Map<String, String> header = new HashMap<String, String>();
      header.put("HOST", "oauth.platform.intuit.com");
      header.put("Authorization", "Basic " + CodecUtil.BASE64_ENCODE(userCredentials.getBytes()));
      header.put("Accept", "application/json");
      header.put("Content-Type", contentType);

      responseObj = CSUtil.connectAndPost(accessTokenUrl, requestParams, header);

      JSONObject jsonResponse = Util.convertToJson(responseObj);
      if (jsonResponse == null) {
        return null;
      }

      // Get and send Access Token
      String accessToken = (String) jsonResponse.get("access_token");
      String dataFetchUrl = idpProvider.getDataFetchUrl();
      Map<String, String> headers = new HashMap<String, String>();
      headers.put("Authorization", "Bearer " + accessToken); // send access token
      headers.put("Accept", "application/json");
      return CSUtil.connectAndGet(dataFetchUrl, 3000, headers);
    } catch (Exception e) {
      String errorMsg = "Access token response from Intuit::" + responseObj;
      LOGGER.log(Level.SEVERE, errorMsg, e);
    }
    return null;
  }

}
