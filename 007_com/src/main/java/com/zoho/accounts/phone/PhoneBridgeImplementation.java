/*
 * Sends single SMS messages for one portal through an external SMS bridge and reads delivery
 * information, authenticating with an OAuth access token derived from an encrypted refresh token
 * stored in the integration details. The OAuth client ID, client secret and bridge base URL are
 * static: they are loaded lazily on first need and shared by all instances until
 * clearClientIDCache resets them. Call, status and identity operations return null, anomaly score
 * and WhatsApp throw UnsupportedOperationException, bulk sending goes through sendSMS, and push
 * always returns false. Methods that read the integration details need the two-argument
 * constructor.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class PhoneBridgeImplementation extends MobileTransactionApi {
    private static final Logger LOGGER = Logger.getLogger(PhoneBridgeImplementation.class.getName());
    private String zaid = null;
    private JSONObject phoneBridgeIntegrationDetails = null;
    /**
     * Static and shared across portals; loaded together in getOrgOauthToken whenever either is
     * null.
     */
    private static String clientId = null;
    private static String clientSecret = null;
    /**
     * Bridge base URL with any trailing slash removed; resolved by sendSMS on first use.
     */
    private static String url = null;

    /**
     * Leaves zaid and the integration details null, so sendSMS and the delivery-info methods
     * cannot be used on such an instance.
     */
    public PhoneBridgeImplementation() {

    }

    public PhoneBridgeImplementation(String zaid, JSONObject phoneBridgeIntegrationDetails) {
        this.zaid = zaid;
        this.phoneBridgeIntegrationDetails = phoneBridgeIntegrationDetails;
    }

    public String getzaid() {
        return zaid;
    }

    @Override
    public String sendSMS(SMSData smsData) throws IAMException {
        String phoneBridgeZsoid = phoneBridgeIntegrationDetails.getString("phoneBridgeZsoid");

        String response = null;

        // A token is fetched before the number is checked, so token failures surface as OA107 even
        // for a bad number.
        String accessToken = getOrgOauthToken(zaid, phoneBridgeIntegrationDetails.getString("phoneBridgeIntegrationToken"));
        StringBuilder params = new StringBuilder();

        String phoneNo = smsData.getPhoneNo();

        // An invalid number is rejected with PH105 before any request is built.
        if(!IAMUtil.isValidPhoneNumber(phoneNo)) {
            throw new IAMException(IAMException.IAMErrorCode.PH105);
        }

        // Query string starts with "?" because it is appended directly to the send path below.
        params.append("?to=").append(phoneNo).append("&portal_id=").append(zaid);
        String message = smsData.getMessage();
        if(Util.isValid(message))
        {
            String verifyCode = smsData.getVerifyCode();
            if(Util.isValid(verifyCode))
            {
                // "Your code is $$CODE$$" with code "123456" becomes "Your code is 123456" before
                // encoding; without a message, no message_content is sent.
                message = message.replace("$$CODE$$", verifyCode);
            }
            params.append("&message_content=").append(Util.encode(message));
        }


        // Template type is added only for parent use cases that map to a client-portal SMS entry.
        AccountsInternalConst.ClientPortalSMS sms = AccountsInternalConst.ClientPortalSMS.getClientPortalSMS(smsData.getUseCase().getParentUseCase());
       if(sms != null)
       {
           params.append("&portal_template_type=").append(sms.getTemplateType());
       }

       // Looked up once and stripped of one trailing slash ("base/" becomes "base"); a null lookup
       // leaves it null, so the next call tries again.
       if (url == null) {
           url = Util.SERVICEAPI.getSwitchServiceURL("AaaServer", "phonebridge", Boolean.toString(true));
           url = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
       }
        final String conUrl =  url + "/smsbridge/v3/transactional/send" + params.toString();

        HashMap<String, String> headers = new HashMap<String, String>();
        // The token authorizes the call and the org header selects the bridge organization from
        // the integration details.
        headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
        headers.put("X-PB-ORG", phoneBridgeZsoid);
        // Everything is sent in the query string, so the body is null; the raw response is logged
        // and returned.
        response = CSUtil.connectAndPost(conUrl, null, headers);
        LOGGER.log(Level.INFO, "Phonebridge SMS API response for ZAID-{0}, phoneNo- {1} and resp-{2}", new Object[]{zaid, phoneNo, response});

        return response;
    }

    /**
     * Reuses a cached token generator keyed by "phonebridge_" plus this instance's zaid. If none
     * is cached, it loads the client credentials when needed, decrypts the refresh token, and
     * loads a generator under that key so later calls reuse it. Any failure is logged and rethrown
     * as OA107.
     */
    private String getOrgOauthToken(String zaid, String encRefreshToken) throws IAMException {
        try {
            String cacheKey = "phonebridge_" + this.zaid;
            final AccessTokenGenerator actObj = AccessTokenGenerator.getTokenGenerator(cacheKey);
            String accessToken = null;
            if (IAMUtil.isValid(actObj)) {
                accessToken = actObj.getAccessToken();
            } else {
                if (clientId == null || clientSecret == null) {
                    // Client ID defaults to an empty string when unconfigured; the secret then
                    // comes from that client's OAuth record.
                    clientId = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
                    OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
                    clientSecret = oauthClient.getClientSecret();
                }

                final String refreshToken = CryptoUtil.EARDecrypt("iamsecret", encRefreshToken, true);
                final AccessTokenGenerator tokenGen = AccessTokenGenerator.loadTokenGenerator(clientId, clientSecret, refreshToken, cacheKey, null);
                accessToken = tokenGen.getAccessToken();
            }
            return accessToken;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while getting access token", e);
            LOGGER.log(Level.INFO, "Exception zaid :: {0}", new Object[]{zaid});
            throw new IAMException(IAMException.IAMErrorCode.OA107);
        }
    }

    public JSONObject getMessageDetailsbyID(String messageID) throws IAMException {

        // Message ID is placed in the query unencoded; delivery info uses the configured SMS URL,
        // not the base URL that sendSMS looks up.
        final String url_params = "?messageid=" + messageID;
        final String url = AccountsConfiguration.PHONEBRIDGE_SMS_URL.getValue() + "/inbuilt/deliveryinfo" + url_params;
        HashMap<String, String> headers = new HashMap<String, String>();

        final String accessToken = getOrgOauthToken(zaid, phoneBridgeIntegrationDetails.getString("phoneBridgeIntegrationToken"));
        headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
        String response = CSUtil.connectAndGet(url, headers);
        // A response that is not JSON makes the JSONObject constructor throw.
        return new JSONObject(response);
    }

    /**
     * Same request as getMessageDetailsbyID, but filters by tag instead of message ID.
     */
    public JSONObject getMessageDetailsbytag(String tag) throws IAMException {
        final String url_params = "?tag=" + tag;
        final String url = AccountsConfiguration.PHONEBRIDGE_SMS_URL.getValue() + "/inbuilt/deliveryinfo" + url_params;
        HashMap<String, String> headers = new HashMap<String, String>();

        final String accessToken = getOrgOauthToken(zaid, phoneBridgeIntegrationDetails.getString("phoneBridgeIntegrationToken"));
        headers.put("Authorization", "Zoho-oauthtoken " + accessToken);
        String response = CSUtil.connectAndGet(url, headers);
        return new JSONObject(response);
    }

    @Override
    String sendCall(SMSData sms) throws ResourceException, Exception {
        return null;
    }

    @Override
    String requestStatus(String trackID) throws ResourceException {
        return null;
    }

    @Override
    String getPhoneIdentity(SMSData smsData) throws ResourceException {
        return null;
    }

    @Override
    String getAnomalyScore(SMSData smsData) throws ResourceException {
        throw new UnsupportedOperationException("Anomaly Score operation is not supported for PhoenBridge");
    }

    @Override
    SMSUtil.SMSProviders getProvider() {
        return SMSUtil.SMSProviders.phonebridge;
    }

    @Override
    String sendBulkSMS(SMSData data) throws Exception {
        // Bulk sends go through sendSMS one message at a time, with the same validation and
        // template handling.
        return sendSMS(data);
    }

    @Override
    public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
        return false;
    }

    /**
     * Forces the next send or token fetch to reload the client credentials and base URL; cached
     * token generators are not cleared and are still reused.
     */
    public static void clearClientIDCache() {
        clientId = null;
        clientSecret = null;
        url = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
        throw new UnsupportedOperationException("OTP via Whatsapp operation is not supported for PhoneBridge");
    }

}
