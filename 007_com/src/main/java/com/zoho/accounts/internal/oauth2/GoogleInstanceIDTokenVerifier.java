package com.zoho.accounts.internal.oauth2;

import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Verifies a Google Instance ID token of an Android app: Google's Instance ID service
 * ("google.instanceid.info.url") tells which application the token was issued to, with the app's
 * server key (its verification key for the GOOGLE_INSTANCE_ID store); the token is valid when that
 * application is the app's package.
 */
public class GoogleInstanceIDTokenVerifier implements IntegrityTokenVerifier {

    private static final Logger LOGGER = Logger.getLogger(GoogleInstanceIDTokenVerifier.class.getName());

    @Override
    public boolean verifyToken(String integrityToken, String clientId, OAuthMobileDetails details) throws OAuthException {
        Map<Integer, String> verificationKeys = details != null ? details.getVerificationKeys() : null;
        String serverKey = verificationKeys != null ? verificationKeys.get(OAuthMobileSSOUtil.MobileAppStore.GOOGLE_INSTANCE_ID.getStoreId()) : null;
        if (serverKey == null || serverKey.isEmpty()) {
            throw new OAuthException(OAuthException.OAuthErrorCode.keys_not_configured);
        }
        try {
            String infoUrl = com.zoho.accounts.AccountsConfiguration.getConfiguration("google.instanceid.info.url", "https://iid.googleapis.com/iid/info/"); //No I18N
            HttpURLConnection connection = (HttpURLConnection) new URL(infoUrl + URLEncoder.encode(integrityToken, "UTF-8")).openConnection(); //No I18N
            connection.setRequestProperty("Authorization", "key=" + serverKey); //No I18N
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOGGER.log(Level.INFO, "Instance ID token of client {0} not valid: {1}", new Object[] { clientId, connection.getResponseCode() }); //No I18N
                return false;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String application = new JSONObject(body).optString("application", null); //No I18N
            return application != null && application.equals(details.getDevice().getPackageName());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifying the Instance ID token of client " + clientId, e); //No I18N
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
        }
    }
}
