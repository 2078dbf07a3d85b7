/*
 * Exchanges an authorization code from a native mobile sign-in with Google, WeChat or Apple for
 * that provider's token response. getResponseFromProvider loads the OAuth client named by the
 * client id and reads per-provider credentials from its properties, under keys prefixed by the
 * lower-cased provider name. It falls back to server configuration values for some of them, builds
 * a form-encoded request body and hands it to the provider-specific handler.
 * getOAuth2ResponseParam builds the authorization-code body used for Google and Apple.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.fs.HandleAppleData;
import com.zoho.accounts.internal.fs.HandleGoogleData;
import com.zoho.accounts.internal.fs.HandleWeChatData;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.ResourceException;

import java.util.logging.Logger;

import org.json.JSONException;

public class MobileNativeAction {
    public static final Logger LOGGER = Logger.getLogger(MobileNativeAction.class.getName());

    /**
     * Maps the provider names used in requests to IdentityProvider constants.
     */
    public enum Provider {
        GOOGLE(IdentityProvider.GOOGLE), WECHAT(IdentityProvider.WECHAT), APPLE(IdentityProvider.APPLE);

        private IdentityProvider idp;

        Provider(IdentityProvider idP) {
            this.idp = idP;
        }

        public IdentityProvider getIDP() {
            return idp;
        }

        /**
         * Lookup ignores case, so "apple" resolves through APPLE. An unknown name makes valueOf
         * throw IllegalArgumentException, and a null name throws NullPointerException at
         * toUpperCase.
         */
        public static IdentityProvider getProvider(String name) {
            return valueOf(name.toUpperCase()).getIDP();
        }

    }

    public static String getResponseFromProvider(IdentityProvider idProvid, String code, String cid,String custom_info) throws JSONException, IAMException, ResourceException {
        // The app group is derived from the client id itself, so cid alone selects the client
        // whose properties supply the provider credentials.
        OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(cid), cid, false);
        // Forms the property key prefix, e.g. GOOGLE gives "google.client.id". It is fixed here,
        // so a WeChat request that continues into the Apple branch reads wechat.* properties.
        String provid = idProvid.name().toLowerCase();
        switch (idProvid) {
            case GOOGLE:
                String goClientID = OAuth2Util.getClientPropertyValue(client, provid + ".client.id");
                // The client-level value wins; the global Google configuration is used only when
                // the client property is not valid. The secret below follows the same rule.
                if (!IAMUtil.isValid(goClientID)) {
                    goClientID = AccountsConfiguration.getConfigurationValue("google.oauth.clientid");
                }
                String goClientSecret = OAuth2Util.getClientPropertyValue(client, provid + ".client.secret");
                if (!IAMUtil.isValid(goClientSecret)) {
                    goClientSecret = AccountsConfiguration.getConfigurationValue("google.oauth.clientsecret");
                }
                String goRedirectUri = OAuth2Util.getClientPropertyValue(client, provid + ".oauth2.redirecturi");
                // A missing redirect URI becomes an empty string, so getOAuth2ResponseParam still
                // appends a redirect_uri parameter, whereas null would omit it.
                goRedirectUri = goRedirectUri == null ? "" : goRedirectUri;
                String goAccessTokenUrl = AccountsInternalConst.OAuth2ProviderConstants.GOOGLE.getAccessTokenUrl();
                // Is null when code is not valid, and that null body is still passed on to the
                // Google handler.
                String goRequestParams = getOAuth2ResponseParam(code, goRedirectUri, goClientID, goClientSecret);

                HandleGoogleData hgd = new HandleGoogleData();
                return hgd.getResponseFromProvider(goAccessTokenUrl, goRequestParams, IAMUtil.getCurrentRequest(),null,null);
            case WECHAT:
                String accessTokenUrl = AccountsInternalConst.OAuth2ProviderConstants.WECHAT.getAccessTokenUrl();
                // WeChat expects appid and secret rather than client_id and client_secret, so its
                // body is built here instead of through getOAuth2ResponseParam.
                if (Util.isValid(code)) {
                    String requestParams = "";
                    requestParams += "code=" + Util.encode(code);
                    requestParams += "&appid=" + Util.encode(OAuth2Util.getClientPropertyValue(client, provid + ".client.id"));
                    requestParams += "&secret=" + Util.encode(OAuth2Util.getClientPropertyValue(client, provid + ".client.secret"));
                    requestParams += "&grant_type=authorization_code";
                    return HandleWeChatData.getResponseFromProvider(accessTokenUrl, requestParams);
                }
                // without a valid code, continues into the APPLE handling
            case APPLE:
                HandleAppleData apd = new HandleAppleData();
                String clientID = OAuth2Util.getClientPropertyValue(client, provid + ".client.id");
                String clientSecret = OAuth2Util.getClientPropertyValue(client, provid + ".client.secret");
                String kid = OAuth2Util.getClientPropertyValue(client, provid + ".oauth2.kid");
                // Secret and key id are replaced as a pair: when the client has no secret, both
                // come from configuration, even if the client defines its own kid.
                if(!IAMUtil.isValid(clientSecret)){
                	clientSecret = AccountsConfiguration.getConfigurationValue("apple.oauth2.clientsecret");
                	kid = AccountsConfiguration.getConfigurationValue("apple.oauth2.kid");
                }
                String iss = OAuth2Util.getClientPropertyValue(client, provid + ".oauth2.iss");
                if(!IAMUtil.isValid(iss)) {
                	iss = AccountsConfiguration.getConfigurationValue("apple.oauth2.iss");
                }
                // Apple gets no redirect_uri (null), and its client_secret is the value
                // HandleAppleData.getClientSecret derives from client id, secret, key id and
                // issuer, not the stored secret.
                String requestParams = getOAuth2ResponseParam(code,null, clientID,HandleAppleData.getClientSecret(clientID,clientSecret,kid,iss));
                AccountsInternalConst.OAuth2ProviderConstants idpProvider = AccountsInternalConst.OAuth2ProviderConstants.APPLE;
                String accessTokenUrl1 = idpProvider.getAccessTokenUrl();
                return apd.getResponseFromProvider(accessTokenUrl1, requestParams,custom_info);

        }
        // Reached only for an IdentityProvider constant without a case above, because every case
        // returns.
        return null;
    }

    /**
     * Builds code, client_id, client_secret, an optional redirect_uri and
     * grant_type=authorization_code, in that order, with each value passed through Util.encode.
     * For example, with a null redirect URI the result is
     * code=..&client_id=..&client_secret=..&grant_type=authorization_code. Returns null when code
     * is not valid.
     */
    public static String getOAuth2ResponseParam(String code, String oauthRedirectUri, String client_id,String clientSecret) throws IAMException {
        if (IAMUtil.isValid(code)) {
            StringBuilder reqParamsSB = new StringBuilder("code=").append(Util.encode(code));
            reqParamsSB.append("&client_id=").append(Util.encode(client_id)).append("&client_secret=").append(Util.encode(clientSecret));
            if (oauthRedirectUri != null) {
                reqParamsSB.append("&redirect_uri=").append(Util.encode(oauthRedirectUri));
            }
            return reqParamsSB.append("&grant_type=authorization_code").toString();
        }

        return null;
    }
}
