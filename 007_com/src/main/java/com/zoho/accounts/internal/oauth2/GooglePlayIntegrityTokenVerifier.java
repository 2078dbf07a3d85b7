/*
 * Checks a Google Play Integrity token for an OAuth mobile login. verifyToken looks up the app's
 * Play key pair from the mobile details. decryptToken unwraps the token as an AES-keyed JWE whose
 * payload is an EC-signed JWS. verifyKeysInToken then checks the resulting JSON claims. The
 * expected nonce is read from the store entry attached to the refresh token of the current OAuth
 * token, so that entry must have been saved before this runs. Each failed check ends in an
 * OAuthException whose error code names that check.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.servlet.VerifyIntegrity;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.ResourceException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.lang.JoseException;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayIntegrityTokenVerifier implements IntegrityTokenVerifier {
    private static final Logger LOGGER = Logger.getLogger(VerifyIntegrity.class.getName());

    /**
     * Maximum age of the token's request timestamp: 2 × 60 × 1000 = 120000 ms. Only age is
     * bounded, so a timestamp later than now gives a negative difference and passes.
     */
    private static final long ALLOWED_WINDOW_MILLIS = 2 * 60 * 1000; // 2 mins
    private static final String PLAY_RECOGNIZED = "PLAY_RECOGNIZED";
    private static final String MEETS_DEVICE_INTEGRITY = "MEETS_DEVICE_INTEGRITY";
    private static final String LICENSED = "LICENSED";

    /**
     * Field names inside the decrypted payload JSON; getKey returns the exact camel-case name used
     * for each lookup.
     */
    public enum PlayIntegrityTokenKeys {
        REQUESTDETAILS("requestDetails"), REQUESTPACKAGENAME("requestPackageName"), REQUESTHASH("requestHash"),
        TIMESTAMPMILLIS("timestampMillis"), NONCE("nonce"), APPINTEGRITY("appIntegrity"),
        APPRECOGNITIONVERDICT("appRecognitionVerdict"), PACKAGENAME("packageName"),
        CERTIFICATESHA256DIGEST("certificateSha256Digest"), VERSIONCODE("versionCode"),
        DEVICEINTEGRITY("deviceIntegrity"), DEVICERECOGNITIONVERDICT("deviceRecognitionVerdict"),
        ACCOUNTDETAILS("accountDetails"), APPLICENSINGVERDICT("appLicensingVerdict"),
        ENVIRONMENTDETAILS("environmentDetails"), APPACCESSRISKVERDICT("appAccessRiskVerdict"),
        APPSDETECTED("appsDetected");

        private String keyName;

        private PlayIntegrityTokenKeys(String keyName) {
            this.keyName = keyName;
        }

        public String getKey() {
            return this.keyName;
        }
    }

    @Override
    public boolean verifyToken(String integrityToken, String clientId, OAuthMobileDetails details) throws OAuthException {
        // A null key map and a map without a valid entry for the Google Play integrity store id
        // both end as keys_not_configured.
        Map<Integer, String> verificationKeys = details.getVerificationKeys();
        if(verificationKeys == null) {
            throw new OAuthException(OAuthException.OAuthErrorCode.keys_not_configured);
        }
        // The entry is a JSON string holding base64 decryption_key and verification_key values,
        // which decryptToken parses.
        String keys = verificationKeys.get(OAuthMobileSSOUtil.MobileAppStore.GOOGLE_PLAY_INTEGRITY.getStoreId());
        String packageName = details.getDevice().getPackageName();
        try {
            if (!Util.isValid(keys)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.keys_not_configured);
            }
            String payload = decryptToken(integrityToken, keys);
            // The current token must be an OAuthSuperToken, otherwise the cast fails; its refresh
            // token is what locates the stored nonce for this client.
            String refreshToken = ((OAuthSuperToken) AccountsUtil.getCurrentOAuthToken()).getRefreshToken();
            if(!Util.isValid(refreshToken)){
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
            }
            // Reads the NONCE key stored under this refresh token and client. A missing entry
            // gives a null nonce, which later fails the nonce check as invalid_nonce.
            OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey nonceKey = OAuthResource.getOAuthRefreshTokenKeyURI(OAuth2Util.getOAuthGroupForAccessTokenHash(refreshToken), clientId, refreshToken, AccountsInternalConst.OAuthConstants.RefreshTokenKeys.NONCE.getKeyName()).GET();
            String nonce = (nonceKey != null) ? nonceKey.getKeyValue() : null;
            LOGGER.log(Level.INFO, "Payload: {0}", new Object[]{payload});
            boolean verifyStatus = verifyKeysInToken(payload, nonce, packageName);
            return verifyStatus;
        } catch (InvalidKeySpecException | JoseException | NoSuchAlgorithmException | ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while verifying Google play integrity token", e);
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
        }
    }

    /**
     * Returns the JSON claims string. The outer layer is a JWE decrypted with the raw AES key, and
     * its plaintext is a compact JWS checked with the EC public key.
     */
    private String decryptToken(String integrityToken, String keys) throws InvalidKeySpecException, NoSuchAlgorithmException, JoseException {
        JSONObject json = new JSONObject(keys);
        String base64OfEncodedDecryptionKey = json.getString("decryption_key");
        String base64OfEncodedVerificationKey = json.getString("verification_key");
        // Compute the decryption key bytes by Base64-decoding
        // 'base64OfEncodedDecryptionKey'.
        byte[] decryptionKeyBytes = Base64.getDecoder().decode(base64OfEncodedDecryptionKey);

        // Read the decryption key.
        SecretKey decryptionKey
                = new SecretKeySpec(decryptionKeyBytes, 0, decryptionKeyBytes.length, "AES");

        byte[] encodedVerificationKey = Base64.getDecoder().decode(base64OfEncodedVerificationKey);

        // Read the verification key
        KeyFactory decoder = KeyFactory.getInstance("EC");
        // The verification key bytes are an X.509 SubjectPublicKeyInfo encoding, read here as an
        // EC public key.
        X509EncodedKeySpec encodedkeySpec = new X509EncodedKeySpec(encodedVerificationKey);
        PublicKey verificationKey = decoder.generatePublic(encodedkeySpec);

        JsonWebEncryption jwe = (JsonWebEncryption) JsonWebStructure.fromCompactSerialization(integrityToken);
        jwe.setKey(decryptionKey);

        // getPayload decrypts with the AES key set above; jose4j throws JoseException if
        // decryption fails.
        String compactJws = jwe.getPayload();
        JsonWebSignature jws
                = (JsonWebSignature) JsonWebStructure.fromCompactSerialization(compactJws);
        jws.setKey(verificationKey);
        // In jose4j, getPayload on a JWS verifies the signature against verificationKey and throws
        // if it does not verify, so only signed content is returned.
        String payload = jws.getPayload();
        return payload;
    }

    /**
     * Checks run in a fixed order, and the first failure decides the error code. Every path that
     * does not throw returns true, so a false result never occurs.
     */
    private boolean verifyKeysInToken(String payload, String nonceInDB, String packageName) throws OAuthException {
        try {
            JSONObject payloadJson = new JSONObject(payload);
            JSONObject requestDetails = payloadJson.optJSONObject(PlayIntegrityTokenKeys.REQUESTDETAILS.getKey());
            if (requestDetails == null) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
            }
            String requestPackageName = requestDetails.optString(PlayIntegrityTokenKeys.REQUESTPACKAGENAME.getKey());
            // The requested package name must equal the device's reported package exactly, case
            // included.
            if (!Util.isValid(requestPackageName) || !requestPackageName.equals(packageName)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_package_name);
            }
            // A missing timestampMillis reads as 0, so now minus 0 far exceeds 120000 and the
            // token is rejected as time_limit_exceeded. For example, a timestamp 90000 ms ago
            // passes and one 150000 ms ago fails.
            long timestampMillis = requestDetails.optLong(PlayIntegrityTokenKeys.TIMESTAMPMILLIS.getKey());
            long currentTimestampMillis = System.currentTimeMillis();
            if ((currentTimestampMillis - timestampMillis) > ALLOWED_WINDOW_MILLIS) {
                throw new OAuthException(OAuthException.OAuthErrorCode.time_limit_exceeded);
            }
            String nonce = requestDetails.optString(PlayIntegrityTokenKeys.NONCE.getKey());
            // Compared case-insensitively with the stored nonce. A null stored nonce never
            // matches, so it always gives invalid_nonce.
            if (!Util.isValid(nonce) || !nonce.equalsIgnoreCase(nonceInDB)) {
                LOGGER.log(Level.WARNING, "Nonce mismatch. Nonce in DB = {0}, Nonce in Token = {1}", new Object[]{nonceInDB, nonce});
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_nonce);
            }

            JSONObject appIntegrity = payloadJson.optJSONObject(PlayIntegrityTokenKeys.APPINTEGRITY.getKey());
            if (appIntegrity == null) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
            }
            String appRecognitionVerdict = appIntegrity.optString(PlayIntegrityTokenKeys.APPRECOGNITIONVERDICT.getKey());
            // Only the exact verdict PLAY_RECOGNIZED is accepted.
            if (!Util.isValid(appRecognitionVerdict) || !appRecognitionVerdict.equals(PLAY_RECOGNIZED)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.play_unrecognized);
            }

            JSONObject deviceIntegrity = payloadJson.optJSONObject(PlayIntegrityTokenKeys.DEVICEINTEGRITY.getKey());
            if (deviceIntegrity == null) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
            }
            // The verdict array becomes its JSON text and is searched as a substring. For example,
            // ["MEETS_DEVICE_INTEGRITY"] passes, while ["MEETS_BASIC_INTEGRITY"] alone fails. A
            // value that is not an array throws JSONException, which is reported as
            // invalid_integrity_token.
            String deviceRecognitionVerdict = deviceIntegrity.has(PlayIntegrityTokenKeys.DEVICERECOGNITIONVERDICT.getKey()) ? deviceIntegrity.getJSONArray(PlayIntegrityTokenKeys.DEVICERECOGNITIONVERDICT.getKey()).toString() : "";
            if (!Util.isValid(deviceRecognitionVerdict) || !deviceRecognitionVerdict.contains(MEETS_DEVICE_INTEGRITY)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.device_does_not_meet_integrity);
            }

            JSONObject accountDetails = payloadJson.optJSONObject(PlayIntegrityTokenKeys.ACCOUNTDETAILS.getKey());
            if (accountDetails == null) {
                throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
            }
            String appLicensingVerdict = accountDetails.optString(PlayIntegrityTokenKeys.APPLICENSINGVERDICT.getKey());
            // A licensing verdict other than LICENSED is only logged; verification still continues
            // and succeeds.
            if (!Util.isValid(appLicensingVerdict) || !appLicensingVerdict.equals(LICENSED)) {
                LOGGER.log(Level.WARNING, "unlicensed app");
            }
        } catch (JSONException e) {
            // Malformed payload JSON, or a field of the wrong JSON type, maps to
            // invalid_integrity_token.
            throw new OAuthException(OAuthException.OAuthErrorCode.invalid_integrity_token);
        }
        return true;
    }
}
