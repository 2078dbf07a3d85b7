/*
 * Signs users in to a client portal with Microsoft Azure through the OAuth authorization-code
 * flow. getClientRequest builds the authorization redirect. getClientAccessToken exchanges the
 * callback code for tokens and picks the ID token, or else the access token. getUserFromIDToken
 * then checks that token's expiry and maps it to an account user. The chosen JWT, its token type
 * and the token itself are kept in instance fields that getUserDetails reads later, so details
 * exist only after a successful exchange on the same instance; getJsonFromJWT decodes the payload
 * segment of a JWT for both.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Azure OAuth Consumer
 */
public class AzureOAuthConsumer extends ClientOpenIDConsumer {
    private static String oauthProviderUrl = "https://login.microsoftonline.com/common/oauth2/authorize";
    private static String tokenUrl = "https://login.microsoftonline.com/common/oauth2/token";
    private static String scope = "User.Read";
    /**
     * tokenType and token are set only after a token response has been turned into user details,
     * and stay empty until then; getUserDetails returns null while token is empty.
     */
    private String tokenType = "";
    private String token = "";
    /**
     * The JWT picked from the last token response, decoded again by getUserDetails.
     */
    private String jwtString = "";


    public static final Logger LOGGER = Logger.getLogger(AzureOAuthConsumer.class.getName());

    @Override
    public ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {

        String code = request.getParameter("code");
        if (Util.isValid(code)) {

            String requestParams = "";
            requestParams = requestParams + "code=" + code;
            requestParams = requestParams + "&client_id=" + getClientID(ClientFederatedDetails.AZURE.getProviderPrefix());
            // The secret and redirect URI are URL-encoded so that reserved characters in them
            // cannot break the form body; the code and client ID are appended as received.
            requestParams = requestParams + "&client_secret=" + Util.encode(getClientSecret(ClientFederatedDetails.AZURE.getProviderPrefix()));
            requestParams = requestParams + "&redirect_uri=" + Util.encode(getRedirectURL());
            requestParams = requestParams + "&grant_type=authorization_code";
            requestParams = requestParams + "&resource="+"https://graph.windows.net"; //No I18N

            String responseObj = CSUtil.connectAndPost(tokenUrl, requestParams);
            JSONObject jsonResponse = Util.convertToJson(responseObj);

            try {
                if (jsonResponse == null) {
                    throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode(), IAMException.IAMErrorCode.API119.getDescription(), "Azure");
                }
                // An error "X" with error_codes [1, 2] gives the info "Azure_err_X, error_codes 1,
                // 2".
                if(jsonResponse.has("error")) {                          //NO I18N
                    StringBuilder info = new StringBuilder("Azure_err_").append(jsonResponse.getString("error"));//NO I18N
                    if(jsonResponse.has("error_codes")) {                //NO I18N
                        info.append(", error_codes ").append(jsonResponse.getJSONArray("error_codes").join(", ")); //NO I18N
                    }
                    throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode(), IAMException.IAMErrorCode.API119.getDescription(), info.toString());
                }
                // The ID token is preferred; the access token is decoded the same way only when no
                // ID token is returned.
                if(jsonResponse.has("id_token")) {                       // NO I18N
                    jwtString = jsonResponse.getString("id_token");      // NO I18N
                } else if(jsonResponse.has("access_token")) {            // NO I18N
                    jwtString = jsonResponse.getString("access_token");  // NO I18N
                }
                ClientFederatedConsumerDetails userDetails = getUserFromIDToken(zaid, jwtString);// NO- I18n

                userDetails.setIdProviderResponse(jsonResponse);
                // These fields are written only after user lookup has succeeded, so a failed
                // exchange does not overwrite values from an earlier one.
                tokenType = jsonResponse.getString("token_type");
                token = jwtString;

                return userDetails;
            } catch (Exception e) {
                // The response may carry tokens, so only its error field is logged
                LOGGER.log(Level.SEVERE, "Exception in access token response from Azure " + (jsonResponse != null ? jsonResponse.optString("error") : null), e);
                // An IAMException from the checks above is rethrown unchanged; any other failure
                // is wrapped as Z101.
                if (e instanceof IAMException) {
                    throw (IAMException) e;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
        }
        return null;
    }
    
    private ClientFederatedConsumerDetails getUserFromIDToken(String zaid, String jwtString) throws ResourceException {
        JSONObject dataJson = getJsonFromJWT(jwtString);
        String exp = dataJson.optString("exp");                                // No I18N
        // exp counts seconds while currentTimeMillis counts milliseconds, hence the division. A
        // token whose exp equals the current second is still accepted, while an earlier one gets
        // JWT105.
        if((exp != null) && (Long.parseLong(exp) >= System.currentTimeMillis()/1000)) {
            ClientFederatedConsumerDetails csd = new ClientFederatedConsumerDetails();
            // upn is preferred over email when both claims exist.
            csd.setEmailAddress(dataJson.has("upn") ? dataJson.getString("upn") : dataJson.getString("email"));           // NO I18N
            csd.setOpenId(dataJson.getString("sub"));// No- I18n

            // A user linked to the subject is looked up first. On a miss the email lookup runs,
            // and the flag records that path whether or not it found a user.
            AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, csd.getOpenId());
            boolean isEmailUser = false;
            if(user == null) {
                user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, csd.getEmailAddress(), true);
                isEmailUser = true;
            }
            csd.setUser(user, isEmailUser);

            return csd;
        } else{
            throw new IAMException(IAMException.IAMErrorCode.JWT105);
        }
    }

    @Override
    public String getClientRequest() {
        String oauthRedirectUrl = oauthProviderUrl;
        oauthRedirectUrl += "?response_type=code&client_id=" + getClientID(ClientFederatedDetails.AZURE.getProviderPrefix());
        oauthRedirectUrl += "&scope=" + Util.encode(scope);
        oauthRedirectUrl += "&redirect_uri=" + Util.encode(getRedirectURL());
        oauthRedirectUrl += "&state=" + getState();
        return oauthRedirectUrl;
    }

    @Override
    public Map<String, String> getUserDetails() {
        // Nothing is returned until getClientAccessToken has stored a token.
        if (Util.isValid(token)) {
            try {
                int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("connection.timeout", "3000"));

                HashMap<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("authorization", tokenType + " " + token);

                JSONObject userInfo = getJsonFromJWT(jwtString);

                Map<String, String> userDetailsMap = new HashMap<>();

                userDetailsMap.put("provider", AccountsInternalConst.OAuth2ProviderConstants.AZURE.name()); //No I18N

                // The object ID is used as uid; without it the tenant ID stands in, and a blank
                // result is only logged, not treated as an error.
                String uid = userInfo.has("oid") ? userInfo.getString("oid"): userInfo.optString("tid");
                String tid = userInfo.has("tid") ? userInfo.optString("tid"): null;
                
                if (Util.isValid(uid)) {
                    userDetailsMap.put("uid", uid); //No I18N
                } else {
                    LOGGER.log(Level.WARNING, "responseDoc format changed");
                }
                if (Util.isValid(tid)) {
                    userDetailsMap.put("tid", tid);  //No I18N
                }
                String name = userInfo.optString("name");
                if(Util.isValid(name)) {
                    userDetailsMap.put("name", name);     //No I18N
                }
                String firstName = userInfo.optString("given_name");
                if(Util.isValid(firstName)) {
                    userDetailsMap.put("first_name", firstName);     //No I18N
                }
                String lastName = userInfo.optString("family_name");
                if(Util.isValid(lastName)) {
                    userDetailsMap.put("last_name", lastName);
                }
                // As at sign-in, upn is preferred over email.
                String email = userInfo.has("upn") ? userInfo.getString("upn") : userInfo.optString("email");
                if(Util.isValid(email)) {
                    userDetailsMap.put("email", email);
                }
                return userDetailsMap;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Errors while fetching data for Azure. Response:", e);
                return null;
            }
        }
        return null;
    }

    public static JSONObject getJsonFromJWT(String jwtString) {
        try {
            // split takes a regex, so the dot is quoted; an unquoted "." would match every
            // character and leave no pieces. For example, "a.b.c" splits into three parts, and
            // "b", the payload, is decoded.
            String[] pieces = jwtString.split(Pattern.quote("."));
            if(pieces.length <2) {
                // Fewer than two parts means there is no payload segment; the exception is caught
                // just below.
                throw new Exception("Invalid JWT String Length : "+pieces.length+" jwt : "+jwtString);
            }
            byte[] decodedJsonPayLoad = CodecUtil.BASE64_DECODE(pieces[1]);
            String jsonPayloadStr = new String(decodedJsonPayLoad, "UTF-8");
            JSONObject jsonPayLoad = new JSONObject(jsonPayloadStr);
            return jsonPayLoad;
        } catch (Exception e) {
            // Decoding or parsing failures are logged and give null, so callers receive null
            // rather than an exception.
            LOGGER.log(Level.SEVERE, "Federated Signin Exception while getting data from JWT", e);
            return null;
        }
    }
}
