/*
 * Verifies requests from registered mobile apps and unpacks the device data they send. A lazily
 * built static map from OAuth client id to OAuthMobileDetails backs the lookups. It is loaded from
 * mobile app, device, device-details and verification-key records; readers call initTokenVerifier
 * when it is null, and clearMobileAudienceCache drops it so the next reader reloads. Incoming
 * tokens or app identifiers are base64-decoded and AES-decrypted with the device's stored
 * signature as key, then checked against a 30-minute timestamp window before their fields are
 * returned or a user device is recorded through OAuthDBUtil. Instance-id tokens are checked
 * instead by calling an external service, and a fixed pre-shared key encrypts and decrypts MDM
 * tokens.
 */
package com.zoho.accounts.actions.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileAppVerificationKeys;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppService.OAuthMobileAppName.OAuthMobileDevices.OAuthMobileDevicesDetails;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class OAuthMobileSSOUtil {
    private static final Logger LOGGER = Logger.getLogger(OAuthMobileSSOUtil.class.getName());
    /**
     * Allowed clock skew for mobile timestamps: 30*60*1000 = 1,800,000 ms, applied both before and
     * after the current time.
     */
    private static final long IOS_THRESHOLD = 30 * 60 * 1000l;
    /**
     * Keyed by the device's OAuth client id, with null meaning not loaded. It is assigned only by
     * initTokenVerifier, under the class lock, and by clearMobileAudienceCache. Readers access it
     * without locking. Android lookups also try the id with a "_migration" suffix.
     */
    private static Map<String, OAuthMobileDetails> oauthClientIDvsMobileDetails = null;
    public static final String IOS_PROJECT_ID = "YOUR_IOS_PROJECT_ID";
    public static final String IOS_AUDIENCE_ID = "1";
    public static final String APNS_MODE = "PRD";
    /**
     * 24 hours in milliseconds: 24*60*60*1000 = 86,400,000, small enough for the int arithmetic
     * before widening to long.
     */
    public final static long MOBILE_DEVICE_VERIFY_EXPIRY = 24 * 60 * 60 * 1000;
    /**
     * The bytes of this string, in the platform default charset, are the AES key shared by
     * encryptWithAESForMDMToken and decryptWithAESForToken, so both directions depend on the same
     * value.
     */
    public static final String PRE_SHARED_KEY="CHANGE_ME_16BYTE";

    /**
     * JSON keys expected in a decrypted app identifier payload; TIME_STAMP and MDM_TOKEN are the
     * ones read below.
     */
    public enum MobileDeviceDetails {
        DEVICE_NAME("deviceName"), DEVICE_ID("deviceId"), DEVICE_MODEL("deviceModel"), MDM_TOKEN("mdm_token"), TIME_STAMP("timestamp"), PACKAGE_NAME("packageName");

        private String jsonName;

        MobileDeviceDetails(String jsonName) {
            this.jsonName = jsonName;
        }

        public String getJsonKey() {
            return this.jsonName;
        }
    }

    public enum MobileAppStore {
        GOOGLE_PLAY_INTEGRITY(1), GOOGLE_INSTANCE_ID(2);
        int storeId;

        private MobileAppStore(int storeId) {
            this.storeId = storeId;
        }

        public int getStoreId() {
            return this.storeId;
        }

        /**
         * Unknown ids fall back to GOOGLE_PLAY_INTEGRITY rather than null, e.g. getStore(7)
         * returns GOOGLE_PLAY_INTEGRITY.
         */
        public static MobileAppStore getStore(int storeId) {
            for (MobileAppStore store : values()) {
                if (store.getStoreId() == storeId) {
                    return store;
                }
            }

            return MobileAppStore.GOOGLE_PLAY_INTEGRITY;
        }
    }

    /**
     * Being synchronized and re-checking null means concurrent first callers build the map only
     * once. The map is filled in a local variable and published in one assignment, so readers
     * never see it half filled. On a ResourceException the error is only logged and the field
     * stays null, so the next lookup calls this method again.
     */
    public static synchronized void initTokenVerifier() {
        try {
            if (oauthClientIDvsMobileDetails == null) {
                Map<String, OAuthMobileDetails> oauthCIDvsMobileDetails = new HashMap<>();
                // A single GETS call fetches all mobile app names together with their devices,
                // device details and verification keys as sub-resources.
                OAuthMobileAppName[] apps = (OAuthMobileAppName[]) OAuthResource.getOAuthMobileAppNameURI("_@DOUBLE_SLASH@")
                                                                    .addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEDEVICES.table())
                                                    .addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEDEVICESDETAILS.table())
                                                    .addSubResource(OAuthResource.RESOURCE.OAUTHMOBILEAPPVERIFICATIONKEYS.table())
                                                                                    .GETS();
                if (apps != null) {
                    for (OAuthMobileAppName app : apps) {
                        List<OAuthMobileDevices> devices = app.getOAuthMobileDevicesList();
                        for (OAuthMobileDevices device : devices) {
                            // Only the first details record is used; a device without details or
                            // keys stores null for them.
                            OAuthMobileDevicesDetails deviceDetails = device.getOAuthMobileDevicesDetailsCount() > 0 ? device.getOAuthMobileDevicesDetails(0) : null;
                            List<OAuthMobileAppVerificationKeys> verificationKeys = device.getOAuthMobileAppVerificationKeysCount() > 0 ? device.getOAuthMobileAppVerificationKeysList() : null;
                            OAuthMobileDetails details = new OAuthMobileDetails(app, device, deviceDetails, verificationKeys);
                            // If two devices share an OAuth client id, the one loaded later
                            // replaces the earlier entry.
                            oauthCIDvsMobileDetails.put(device.getOauthClientId(), details);
                        }
                    }
                }

                oauthClientIDvsMobileDetails = oauthCIDvsMobileDetails;
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in loading static cache for google id token verification", e);
        }
    }

    /**
     * Takes no lock; the next lookup rebuilds the map from the store.
     */
    public static void clearMobileAudienceCache() {
        oauthClientIDvsMobileDetails = null;
    }

    private static final String INSTANCEIDSERVICEURL = "https://iid.googleapis.com/iid/info/";//No I18N
    public static final String ANDROID_PROJECT_ID = "<ANDROID_PROJECT_ID>";//No I18N

    /**
     * Verifies an app instance token (base64) with the instance id service, using the audience id
     * configured for the client's mobile app: true when the package, signature and project match.
     */
    public static boolean verifyToken(String instanceToken, String clientId) throws OAuthException {
        // The cache is loaded before the token is checked, so even an invalid token triggers the
        // load.
        if (oauthClientIDvsMobileDetails == null) {
            initTokenVerifier();
        }
        OAuthMobileDetails mobileDetails = oauthClientIDvsMobileDetails.get(clientId);
        if (!Util.isValid(instanceToken)) {
            return false;
        }
        // The token is base64-decoded and the decoded text is appended to the instance id service
        // URL as the lookup path.
        String url = INSTANCEIDSERVICEURL + new String(CodecUtil.BASE64_DECODE(instanceToken));
        Map<String, String> headers = new HashMap<String, String>();
        JSONObject token;
        try {
            // Missing mobile details or device details raise unauthorized_client, but the catch
            // below turns that, like any connection or JSON error, into a false return.
            if (!Util.isValid(mobileDetails) || !Util.isValid(mobileDetails.getDeviceDetails())) {
                throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
            }
            String audienceId = mobileDetails.getDeviceDetails().getAudienceId();
            if (audienceId == null) {
                LOGGER.log(Level.INFO, "Noting configured for the client");
                return false;
            }
            // The audience id from the device details is sent as the Authorization key of the
            // request.
            headers.put("Authorization", "Key=" + audienceId);//No I18N
            token = new JSONObject(com.zoho.accounts.internal.util.CSUtil.connectAndGet(url, headers));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while verifying mobile app ", e);
            return false;
        }
        LOGGER.log(Level.INFO, "Instance Id token {0} for client_id {1}", new String[]{token.toString(), clientId});
        // Reached only when the service answered with JSON; matching its fields against the cached
        // app is delegated.
        return verifyAppInstance(token, mobileDetails);
    }

    /**
     * Returns true when the response's application equals the device package name, and appSigner
     * matches the device signature or the configured build signature, and authorizedEntity equals
     * the device project id or ANDROID_PROJECT_ID. A mismatch with a non-empty signer throws
     * unauthorized_client, and a mismatch without a signer returns false. Missing required fields
     * throw JSONException, which also becomes unauthorized_client.
     */
    private static boolean verifyAppInstance(JSONObject tokenResponse, OAuthMobileDetails mobileAppDetails) throws OAuthException {
        try {
            String packName = tokenResponse.getString("application");
            String projectNumber = tokenResponse.getString("authorizedEntity");
            String signature = tokenResponse.optString("appSigner");
            // Colons are removed so a colon-separated fingerprint compares equal to its plain
            // form, e.g. "AB:CD" becomes "ABCD"; the comparison below also ignores case.
            String buildMachSign = mobileAppDetails.getDevice().getSignature().replaceAll(":", "");
            String buildSignature = com.zoho.accounts.AccountsConfiguration.getConfiguration("cmtools.build.signature", "").replaceAll(":", "");
            if (mobileAppDetails.getDevice().getPackageName().equals(packName) && (buildMachSign.equalsIgnoreCase(signature) || buildSignature.equalsIgnoreCase(signature))
                    && (mobileAppDetails.getDeviceDetails().getProjectId().equals(projectNumber) || projectNumber.equals(ANDROID_PROJECT_ID))) {
                return true;
            } else if (Util.isValid(signature)) {
                throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
            }
        } catch (Exception e) {
            throw new OAuthException(OAuthException.OAuthErrorCode.unauthorized_client);
        }
        return false;
    }

    /**
     * Decrypts a base64 AES token with the client's device signature as key and parses the text
     * with the "__i__" separator. Returns null for a null token, an unknown client or any
     * non-OAuth failure such as bad padding. An OAuthException from parsing (invalid_timestamp)
     * propagates.
     */
    public static JSONObject getTokenForIOS(String signedToken, String clientID, boolean is_android, boolean is_new_encr) throws OAuthException {
        try {
            if (signedToken != null) {
                if (oauthClientIDvsMobileDetails == null) {
                    initTokenVerifier();
                }
                // Android callers prefer a "_migration" entry when one exists, e.g. client "abc"
                // is looked up as "abc_migration"; the suffixed id is then also the IV source
                // below.
                if (is_android && oauthClientIDvsMobileDetails.containsKey(clientID + "_migration")) {
                    clientID += "_migration";
                }
                String key = null;

                OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientID);
                if (details != null) {
                    key = details.getDevice().getSignature();
                }

                if (key == null) {
                    return null;
                }

                // The signature string's bytes are the AES key, so their length selects AES-128,
                // 192 or 256; any other length fails at init and ends in the catch.
                SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher;

                // New-format Android tokens use CBC with the first 16 characters of the client id
                // as IV, and everything else uses ECB. A client id shorter than 16 characters
                // throws StringIndexOutOfBoundsException, which the catch logs, returning null.
                if (details.getDevice().getAppType() == OAuthAgentConstants.MobileDevicesType.ANDROID.getDeviceOrdinal() && is_new_encr) {
                    IvParameterSpec iv = new IvParameterSpec(clientID.substring(0, 16).getBytes());
                    cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                    cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
                } else {
                    cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, aesKey);
                }

                byte[] decordedValue = CodecUtil.BASE64_DECODE(signedToken);
                String decrypted = new String(cipher.doFinal(decordedValue));

                return getTokenForMobile(decrypted, "__i__");
            }
        } catch (Exception e) {
            if (e instanceof OAuthException) {
                throw (OAuthException) e;
            }

            LOGGER.log(Level.WARNING, "Exception in validating IOS key", e);
        }

        return null;
    }

    /**
     * Interprets the decrypted text by its number of parts after splitting on the separator; the
     * separator is used as a regex. Two parts return mdmToken; three, four, five, seven or eight
     * parts need a timestamp at index 2. For example "model__i__x__i__<now>__i__name" gives
     * deviceModel "model" and deviceName "name". Other counts and a null input return null.
     */
    public static JSONObject getTokenForMobile(String decrypted, String sepeartor) throws OAuthException {
        try {
            if (decrypted == null) {
                return null;
            }
            String splited[] = decrypted.split(sepeartor);
            JSONObject job = new JSONObject();

            // With three parts, a timestamp outside the window does not throw; it falls through
            // the later checks and the method returns null.
            if (splited.length == 3) { //with expiry params
                long genTime = Long.parseLong(splited[2]);

                if ((genTime < (System.currentTimeMillis() + IOS_THRESHOLD) && genTime > (System.currentTimeMillis() - IOS_THRESHOLD))) {
                    job.put("deviceModel", splited[0]);
                    return job;
                }
            }

            // Two parts carry no timestamp, so the first part is returned as mdmToken without any
            // time check.
            if (splited.length == 2) {
                job.put("mdmToken", splited[0]);
                return job;
            }

            // Index 1 is never read; for eight parts, indexes 4 to 6 are skipped as well. Outside
            // the window these counts throw invalid_timestamp rather than returning null.
            if (splited.length == 4 || splited.length == 7 || splited.length == 5 || splited.length == 8) { //with expiry params

                long genTime = Long.parseLong(splited[2]);

                if ((genTime < (System.currentTimeMillis() + IOS_THRESHOLD) && genTime > (System.currentTimeMillis() - IOS_THRESHOLD))) {
                    job.put("deviceModel", splited[0]);
                    job.put("deviceName", splited[3]);

                    // Optional fields by count: seven parts add clientID, app_name and authtoken
                    // from indexes 4 to 6; five parts take deviceToken from index 4, eight parts
                    // from index 7.
                    if (splited.length == 7) {
                        job.put("clientID", splited[4]);
                        job.put("app_name", splited[5]);
                        job.put("authtoken", splited[6]);
                    }

                    if (splited.length == 5) {
                        job.put("deviceToken", splited[4]);
                    }

                    if (splited.length == 8) {
                        job.put("deviceToken", splited[7]);
                    }

                    return job;
                } else {
                    throw new OAuthException(OAuthErrorCode.invalid_timestamp);
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in validating IOS key", e);
            if (e instanceof OAuthException) {
                throw (OAuthException) e;
            }
        }

        return null;
    }

    /**
     * Compares the cached app client id of this OAuth client with the given Google client id,
     * ignoring case; an invalid clientId returns false.
     */
    public static boolean verifyAppClientId(String clientId, String googleClientId) {
        if (Util.isValid(clientId)) {
            if (oauthClientIDvsMobileDetails == null) {
                initTokenVerifier();
            }

            OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientId);
            if (details.getDeviceDetails().getAppClientId().equalsIgnoreCase(googleClientId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Android tokens are only base64-encoded, not encrypted, and use the "__and__" separator;
     * decode errors are logged and give null.
     */
    public static JSONObject getTokenForAndroid(String token) throws OAuthException {
        try {
            byte[] decordedValue = CodecUtil.BASE64_DECODE(token);
            String decrypted = new String(decordedValue);

            return getTokenForMobile(decrypted, "__and__");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in validating Android key", e);

            if (e instanceof OAuthException) {
                throw (OAuthException) e;
            }

            return null;
        }
    }

    /**
     * Returns null for an invalid client id or a client with no cached entry.
     */
    public static OAuthMobileDetails getAppDetails(String clientId) {
        if (Util.isValid(clientId)) {
            if (oauthClientIDvsMobileDetails == null) {
                initTokenVerifier();
            }

            OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientId);
            return details;
        }

        return null;
    }

    /**
     * Collects cached entries for production clients whose device app type equals deviceType;
     * appType -1 matches any app type, otherwise the entry's app type must equal it. The order
     * follows HashMap iteration and is unspecified; no match gives an empty list.
     */
    public static List<OAuthMobileDetails> getMobileDetails(int appType, int deviceType) {
        List<OAuthMobileDetails> appDetals = new ArrayList<>();

        if (oauthClientIDvsMobileDetails == null) {
            initTokenVerifier();
        }

        for (Map.Entry<String, OAuthMobileDetails> entry : oauthClientIDvsMobileDetails.entrySet()) {
            OAuthMobileDetails detail = oauthClientIDvsMobileDetails.get(entry.getKey());
            if ((appType == -1 || detail.getAppType().getType() == appType) && detail.getDevice().getClientType() == AccountsInternalConst.MobileClientTypes.PRODUCTION.getType() && detail.getDevice().getAppType() == deviceType) {
                appDetals.add(detail);
            }
        }

        return appDetals;
    }

    /**
     * Resolves the client through its group and delegates with is_android false, so "_migration"
     * entries are never used on this path.
     */
    public static JSONObject verifyMobileAppRequest(String appIdentifier, String clientID, boolean isClientPortal, boolean is_new_encr) throws Exception {
        OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
        return verifyMobileAppRequest(appIdentifier, client, isClientPortal, false, is_new_encr);
    }
    
    /**
     * Decrypts the base64 app identifier with the device signature as key, using CBC with a
     * client-id IV for new-format Android and ECB otherwise, then parses the JSON and checks its
     * timestamp. Returns the JSON with appType added, or null when no details are cached or
     * decryption or parsing fails; invalid_timestamp propagates.
     */
    public static JSONObject validateMobileAppRequest(String appIdentifier, OAuthClient client, boolean is_android, boolean is_new_encr) throws Exception {
        OAuthMobileDetails details = getSignature(client.getClientId(), is_android);
        if (details != null) {
            try {
                SecretKeySpec aesKey = new SecretKeySpec(details.getDevice().getSignature().getBytes(), "AES");

                Cipher cipher;
                if (details.getDevice().getAppType() == OAuthAgentConstants.MobileDevicesType.ANDROID.getDeviceOrdinal() && is_new_encr) {
                    IvParameterSpec iv = new IvParameterSpec(client.getClientId().substring(0, 16).getBytes());
                    cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                    cipher.init(Cipher.DECRYPT_MODE, aesKey, iv);
                
                } 
                else {
                	cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                	cipher.init(Cipher.DECRYPT_MODE, aesKey);
                }

                byte[] decordedValue = CodecUtil.BASE64_DECODE(appIdentifier);
                String decrypted = new String(cipher.doFinal(decordedValue));

                JSONObject appDetails = new JSONObject(decrypted);
                long genTime = appDetails.getLong(MobileDeviceDetails.TIME_STAMP.getJsonKey());

                // The timestamp must lie strictly within 30 minutes either side of now unless the
                // client type is SSO_MOBILEAPP, which skips the window; e.g. a payload 31 minutes
                // old fails for other client types. A missing timestamp key throws JSONException
                // and ends in the null return.
                if (genTime < (System.currentTimeMillis() + IOS_THRESHOLD) && genTime > (System.currentTimeMillis() - IOS_THRESHOLD) || client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {

                } else {
                    throw new OAuthException(OAuthErrorCode.invalid_timestamp);
                }

                // Added so verifyMobileAppRequest can pass the app type to addOrModifyUserDevice.
                appDetails.put("appType", details.getAppType().getType());
                return appDetails;
            } catch (Exception e) {
                if (e instanceof OAuthException) {
                    throw (OAuthException) e;
                }

                LOGGER.log(Level.INFO, "@@@ App Identifier : {0}", appIdentifier);
                LOGGER.log(Level.SEVERE, "Exception while decrypting the app Identifier ", e);
            }
        }

        return null;
    }

    /**
     * For non-portal requests, copies the payload's mdm_token as deviceToken, an empty string when
     * absent, then stores or updates the user device and returns its id. Portal requests get an
     * empty JSON object, and a failed validation gives null.
     */
    public static JSONObject verifyMobileAppRequest(String appIdentifier, OAuthClient client, boolean isClientPortal, boolean is_android, boolean is_new_encr) throws Exception {
    	JSONObject appDetails=validateMobileAppRequest(appIdentifier, client, is_android, is_new_encr);
    	if (appDetails!=null) {
    		JSONObject output= new JSONObject();
    		if (!isClientPortal) {

                output.put("deviceToken", appDetails.optString(MobileDeviceDetails.MDM_TOKEN.getJsonKey()));

                String deviceId = OAuthDBUtil.addOrModifyUserDevice(appDetails, appDetails.optInt("appType"));
                output.put("deviceId", deviceId);
            }

    		return output;
    	}
    	
    	return null;
    }
    /**
     * Returns the cached details, preferring the "_migration" entry for Android callers; null when
     * the client is not cached.
     */
    public static OAuthMobileDetails getSignature(String clientID, boolean is_android) {
        if (oauthClientIDvsMobileDetails == null) {
            initTokenVerifier();
        }

        if (is_android && oauthClientIDvsMobileDetails.containsKey(clientID + "_migration")) {
            clientID += "_migration";
        }

        OAuthMobileDetails details = oauthClientIDvsMobileDetails.get(clientID);
        return details;
    }

    /**
     * Encrypts the UTF-8 bytes of the text with AES/ECB under the pre-shared key and returns
     * URL-safe base64; any failure, including null input, is logged and gives null.
     */
    public static String encryptWithAESForMDMToken(String plainText) {
        try {
            SecretKeySpec aesKey = new SecretKeySpec(PRE_SHARED_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encryptedValue = plainText.getBytes("UTF-8");
            return CodecUtil.BASE64_URL_ENCODE(cipher.doFinal(encryptedValue));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while creating aes encrypted token ", e);
            return null;
        }
    }

    /**
     * Counterpart of encryptWithAESForMDMToken: decodes URL-safe base64 and decrypts under the
     * same key; any failure is logged and gives null.
     */
    public static String decryptWithAESForToken(String token) {
        try {
            SecretKeySpec aesKey = new SecretKeySpec(PRE_SHARED_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            byte[] decordedValue = CodecUtil.BASE64_URL_DECODE(token);
            return new String(cipher.doFinal(decordedValue));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting token", e);
            return null;
        }
    }
    
    
    /**
     * GCM variant of app identifier verification. When parentClientId is given, the parent's
     * client replaces the passed one, both for the key lookup and for the SSO_MOBILEAPP timestamp
     * exemption. It records the device like verifyMobileAppRequest and returns null when no
     * details are cached or decryption fails.
     */
    public static JSONObject decryptAppIdentifier(String appIdentifier, OAuthClient client, String parentClientId, boolean clientPortal, boolean android) throws OAuthException, IAMException {
 	   
		if (parentClientId != null) {
			client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(parentClientId), parentClientId, false);
		}

        OAuthMobileDetails details = getSignature(client.getClientId(), android);
        if (details != null) {
            try {
                SecretKeySpec aesKey = new SecretKeySpec(details.getDevice().getSignature().getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                byte[] cipherArray = CodecUtil.BASE64_DECODE(appIdentifier);
                
                // the first 12 bytes of the payload are the GCM IV
                ByteBuffer bb = ByteBuffer.wrap(cipherArray);
                byte[] ivBytes = new byte[12];
                bb.get(ivBytes, 0, ivBytes.length);
                
                // The tag is 128 bits; a tampered payload fails in doFinal with
                // AEADBadTagException. A payload under 12 bytes throws BufferUnderflowException
                // earlier. Both end in the logged null return.
                GCMParameterSpec parameterSpec = new GCMParameterSpec(128, ivBytes);
                cipher.init(Cipher.DECRYPT_MODE, aesKey, parameterSpec);

                
                byte[] decordedValue = CodecUtil.BASE64_DECODE(appIdentifier);
                // The string is decoded again and decryption starts at offset 12 to skip the IV,
                // e.g. a 60-byte payload passes 48 bytes, whose last 16 are the tag.
                String decrypted = new String(cipher.doFinal(decordedValue, 12, decordedValue.length-12 ));

                JSONObject appDetails = new JSONObject(decrypted);
                
                long genTime = appDetails.getLong(MobileDeviceDetails.TIME_STAMP.getJsonKey());

                // Same window rule as validateMobileAppRequest: within 30 minutes either side of
                // now, or any time for SSO_MOBILEAPP clients.
                if (genTime < (System.currentTimeMillis() + IOS_THRESHOLD) && genTime > (System.currentTimeMillis() - IOS_THRESHOLD) || client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()) {

                } else {
                    throw new OAuthException(OAuthErrorCode.invalid_timestamp);
                }

                appDetails.put("appType", details.getAppType().getType());
                JSONObject output= new JSONObject();

                // Portal requests get an empty object; others receive deviceToken and the id of
                // the stored or updated user device.
                if (!clientPortal) {

                    output.put("deviceToken", appDetails.optString(MobileDeviceDetails.MDM_TOKEN.getJsonKey()));

                    String deviceId = OAuthDBUtil.addOrModifyUserDevice(appDetails, appDetails.optInt("appType"));
                    output.put("deviceId", deviceId);
                }

           
                return output;

            } catch (Exception e) {
                if (e instanceof OAuthException) {
                    throw (OAuthException) e;
                }

                LOGGER.log(Level.INFO, "@@@ App Identifier : {0}", appIdentifier);
                LOGGER.log(Level.SEVERE, "Exception while decrypting the app Identifier ", e);
            }
        }

        return null;
    }
}
