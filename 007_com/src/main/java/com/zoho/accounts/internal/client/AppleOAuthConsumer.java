/*
 * Signs users in to a client portal with Apple through the OAuth authorization-code flow.
 * getClientRequest builds the authorization redirect. On the form-posted callback,
 * getClientAccessToken exchanges the code at the token endpoint, and getUserFromIDToken checks the
 * returned ID token's expiry and audience and maps it to an account user. The decoded token
 * payload and the raw "user" parameter are kept in instance fields. As a result, getUserDetails
 * returns data only after getClientAccessToken has run on the same instance.
 */
package com.zoho.accounts.internal.client;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.fs.HandleAppleData;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apple OAuth Consumer
 */
public class AppleOAuthConsumer extends ClientOpenIDConsumer {
    public static final Logger LOGGER = Logger.getLogger(AppleOAuthConsumer.class.getName());

    private static final String AUTH_URL = "https://appleid.apple.com/auth/authorize";

    private static final String TOKEN_URL = "https://appleid.apple.com/auth/token"; //No I18N
    
    private static final String SCOPE = "name email"; //No I18N

    /**
     * Raw JSON from the callback's "user" parameter; it is overwritten on every
     * getClientAccessToken call, even when no code is present.
     */
    private String userInfo = null;
    /**
     * Payload of the last ID token handled, read again by getUserDetails.
     */
    private JSONObject idTokenPayLoad = null;
    

    @Override
    public ClientFederatedConsumerDetails getClientAccessToken(String zaid) throws IAMException {
        userInfo = request.getParameter("user");
        String code = request.getParameter("code");
        if (Util.isValid(code)) {
            StringBuilder reqParams = new StringBuilder();

            reqParams.append("client_id=").append(getClientID(ClientFederatedDetails.APPLE.getProviderPrefix()));
            reqParams.append("&client_secret=").append(getClientSecret(ClientFederatedDetails.APPLE.getProviderPrefix()));
            reqParams.append("&code=").append(code);
            reqParams.append("&grant_type=authorization_code");
            // The redirect URI is built the same way as in getClientRequest, because OAuth
            // requires the token request to repeat the URI used for authorization.
            reqParams.append("&redirect_uri=").append(Util.encode(ClientPortalUtil.getIDPCallBackURL(ClientPortalUtil.getCurrentZAID(), ClientPortalUtil.getCurrentZAAID(), request)));

            String response = CSUtil.connectAndPost(TOKEN_URL, reqParams.toString());

            JSONObject jsonResponse = Util.convertToJson(response);

            try {
                // A missing or unparsable body and an error reply both become API119; when the
                // reply has an error code, it is appended after "Apple_err_" as extra info.
                if (jsonResponse == null || jsonResponse.has("error")) {
                    String info = jsonResponse != null ? ("Apple_err_" + jsonResponse.getString("error")) : "Apple"; //No I18N
                    throw new IAMException(IAMException.IAMErrorCode.API119.getErrorCode(), IAMException.IAMErrorCode.API119.getDescription(), info);
                }

                String idToken = jsonResponse.getString("id_token");

                ClientFederatedConsumerDetails userDetails = getUserFromIDToken(zaid, idToken);

                userDetails.setIdProviderResponse(jsonResponse);

                return userDetails;

            } catch (Exception e) {
                // The response may carry tokens, so only its error field is logged
                LOGGER.log(Level.SEVERE, "Exception in access token response from Apple " + (jsonResponse != null ? jsonResponse.optString("error") : null), e);
                // An IAMException raised above also lands in this catch and is rethrown unchanged,
                // while any other failure is wrapped as Z101.
                if(e instanceof IAMException ) {
                    throw (IAMException) e;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
        }
        // Without a code there is nothing to exchange, so null is returned and only userInfo has
        // changed.
        return null;
    }

    public ClientFederatedConsumerDetails getUserFromIDToken(String zaid, String idToken) throws IAMException {
        idTokenPayLoad = HandleAppleData.getJsonFromJWT(idToken);
        try {
            // exp is in seconds, so the current time is divided down before comparing. At
            // 1,000,999 ms the current time is 1000 seconds, so an exp of 1000 passes and 999 is
            // rejected with JWT105.
            Long exp = Long.parseLong(idTokenPayLoad.optString("exp"));
            if (exp == null || exp < (System.currentTimeMillis() / 1000)) {
                throw new IAMException(IAMException.IAMErrorCode.JWT105);
            }

            String aud = idTokenPayLoad.optString("aud");
            // The audience must equal this portal's Apple client ID; a token issued for any other
            // client is rejected with JWT101.
            if (aud == null || !aud.equals(getClientID(ClientFederatedDetails.APPLE.getProviderPrefix()))) {
                throw new IAMException(IAMException.IAMErrorCode.JWT101);
            }

            ClientFederatedConsumerDetails details = new ClientFederatedConsumerDetails();

            details.setEmailAddress(idTokenPayLoad.getString("email"));
            details.setOpenId(idTokenPayLoad.getString("sub"));//No- I18n

            // A user already linked to the Apple subject is preferred. Otherwise the lookup falls
            // back to the token's email, and the flag passed to setUser records that the email
            // path was taken, whether or not it found a user.
            AccountsProto.Account.User user = AuthenticationUtil.getOpenIdUser(zaid, idTokenPayLoad.getString("sub"));
            boolean isEmailExists = false;
            if (user == null) {
                user = AuthenticationUtil.getUserWithSubResourceForClient(zaid, idTokenPayLoad.getString("email"), true);
                isEmailExists = true;
            }
            details.setUser(user, isEmailExists);
            return details;
        } catch (JSONException e) {
            LOGGER.log(Level.SEVERE, "Exception while validating id_token", e);
            throw e;
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting user", e);
            return null;
        }
    }

    @Override
    public String getClientRequest() {
        StringBuilder reqURL = new StringBuilder(AUTH_URL);
        reqURL.append("?client_id=").append(getClientID(ClientFederatedDetails.APPLE.getProviderPrefix()));
        reqURL.append("&response_type=code");
        // The scope contains a space and so is encoded.
        reqURL.append("&scope=").append(com.zoho.accounts.internal.util.Util.encodeSafe(SCOPE));
        reqURL.append("&state=").append(getState());
        // form_post makes Apple send the code and user data as POST form fields, which
        // getClientAccessToken reads as request parameters.
        reqURL.append("&response_mode=form_post");
        reqURL.append("&redirect_uri=").append(Util.encode(ClientPortalUtil.getIDPCallBackURL(ClientPortalUtil.getCurrentZAID(), ClientPortalUtil.getCurrentZAAID(), request)));
        return reqURL.toString();
    }

    @Override
    public Map<String, String> getUserDetails() {
        Map<String, String> userMap = new HashMap<>();

        // Names come only from the callback's user JSON, under name.firstName and name.lastName.
        // Email, verification flag and uid come from the stored ID token and are left out when no
        // token has been handled.
        if(Util.isValid(userInfo)) {
            JSONObject user = Util.convertToJson(userInfo);
            JSONObject name = user.optJSONObject("name");
            if(Util.isValid(name)) {
                userMap.put("first_name", name.optString("firstName"));
                userMap.put("last_name", name.optString("lastName"));
            }
        }

        if (idTokenPayLoad != null) {
            userMap.put("email", idTokenPayLoad.optString("email"));//No I18N
            userMap.put("email_verified", idTokenPayLoad.optString("email_verified"));
            userMap.put("uid", idTokenPayLoad.optString("sub"));//No I18N
        }
        return userMap;
    }


}
