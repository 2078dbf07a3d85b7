/*
 * Sends verification codes for one portal through the MTS service, either as an SMS or as a
 * WhatsApp message depending on a flag fixed at construction. The constructor reads the app ID and
 * secret from the integration JSON. Each send builds a JSON body with the details nested under one
 * payload key. It also builds a query string that starts with those credentials and adds request
 * metadata, then posts with a system-signed authorization header and returns the raw response.
 * getBatchSMSJSON only describes a batch-SMS request and sends nothing.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MTSPortalImplementation extends MTSImplementation {
    private static final Logger LOGGER = Logger.getLogger(MTSPortalImplementation.class.getName());
    /**
     * Set only by the constructor and placed at the head of every query string; both stay null
     * when the integration JSON lacks either key.
     */
    private String appID = null;
    private String appSecret = null;
    /**
     * When true, sendSMS hands every call to sendOTPViaWhatsApp, so one instance never sends both
     * kinds.
     */
    private boolean isWhatsApp = false;

    public MTSPortalImplementation(String zaid, JSONObject mtsIntegrationDetails, boolean isWhatsApp) {
        // getString throws on a missing key, and the exception is only logged. If mtsAppID is
        // missing, both credentials stay null; either missing key skips the flag assignment, so
        // isWhatsApp stays false even when true was passed.
        try {
            this.appID = mtsIntegrationDetails.getString("mtsAppID");
            this.appSecret = mtsIntegrationDetails.getString("mtsAppSecret");
            this.isWhatsApp = isWhatsApp;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception when fetching MTSAppParams for portal-{0}", zaid);
        }
    }
    
    /**
     * Builds the credential prefix of the query string, leaving out any invalid value: ("a1",
     * "s1") gives "app_id=a1&app_secret=s1", and two invalid values give an empty string. Callers
     * append further "&name=value" pairs after it.
     */
    public static String getMTSAppParams(String appID, String appSecret) throws Exception {
        StringBuilder params = new StringBuilder();
        
        if(Util.isValid(appID)) {
            params.append("app_id=").append(appID);
        }
        
        if(Util.isValid(appSecret)) {
            params.append("&app_secret=").append(appSecret);
        }
        
        return params.toString();
    }

    /* (non-Javadoc)
     * @see com.zoho.accounts.phone.MobileTransactionApi#sendSMS(com.zoho.accounts.phone.SMSData)
     */
    @Override
    public String sendSMS(SMSData smsData) throws Exception {
        if(isWhatsApp) {
            return sendOTPViaWhatsApp(smsData);
        }
        
        // jo is the request body; ijo holds the code details and is nested under
        // "clientverifycode" before posting.
        JSONObject jo = new JSONObject();
        JSONObject ijo = new JSONObject();
        
        ijo.put("mobile_no", smsData.getPhoneNo());
        ijo.put("transaction_type", SMS.MobileTransactionTypes.sms.getIntegerValue());
        ijo.put("country_code", smsData.getCountryCode());
        
        // Code, message and validity are optional and added only when valid, so the payload has no
        // empty fields.
        if(Util.isValid(smsData.getVerifyCode())) {
            ijo.put("code", smsData.getVerifyCode());
        }
        
        if(Util.isValid(smsData.getMessage())) {
            ijo.put("message", smsData.getMessage());
        }
        
        if(Util.isValid(smsData.getValidity())) {
            ijo.put("valid_upto", smsData.getValidity());
        }
        
        final String zuid = smsData.getUserZuid();
        // Language code "en" with variant "GB" gives "en_GB", code alone gives "en", and with no
        // valid code the default language is used and any variant is ignored.
        String language = IAMUtil.isValid(smsData.getLangCode()) ? 
        		IAMUtil.isValid(smsData.getLangVariant()) ? smsData.getLangCode() + "_" + smsData.getLangVariant() : smsData.getLangCode() : 
            		I18NUtil.getDefaultLanguage();
            
      	// The mapped language, not the requested one, goes into the payload; the mismatch is
      	// logged only while the config flag is on, and it defaults to true.
      	String supportedLang = SMSUtil.getSMSSupportedLanguage(language);
      	
      	if((Boolean) AccountsConfiguration.getConfigurationTyped("enable.sms.unsupported.language.log", true)) {
      		if (!supportedLang.equals(language)) {
				LOGGER.log(Level.INFO, "Unsupported language for SMS: {0}. Using supported language: {1}. ZUID: {2}.", 
						new Object[] { language, supportedLang, zuid });
			}
      	}              
        ijo.put("lang_code", supportedLang);
        ijo.put("label", smsData.getUseCase().getParentUseCase().toString());
        ijo.put("use_case", smsData.getUseCaseType());
        
        jo.put("clientverifycode", ijo);
        
        StringBuilder params = new StringBuilder();
        
        params.append(getMTSAppParams(this.appID, this.appSecret));
        
        if(IAMUtil.isIP4(smsData.getIpAddress())) {
            params.append("&ip_address=").append(smsData.getIpAddress());
        }
        
        params.append("&service_name=").append(Util.getIAMServiceName());
        
        params.append("&created_time=").append(smsData.getCreatedTime());
        
        if(IAMUtil.isValid(zuid)) {
            params.append("&zuid=").append(zuid);
        }
        String zoid = smsData.getUserZoid();
        if (IAMUtil.isValid(zoid)) {
        	params.append("&zoid=").append(zoid);
        }
        // Retry number is sent only when positive, so both 0 and -1 are omitted; the WhatsApp path
        // differs and omits only -1.
        if (smsData.getRetryNumber() > 0) {
        	params.append("&retry_number=").append(smsData.getRetryNumber());
        }
        String userCountry = smsData.getUserSignUpCountryOrCurrent();
        if(IAMUtil.isValid(userCountry)) {
            params.append("&user_country=").append(userCountry);
        }
        if(IAMUtil.isValid(smsData.getRequestID())) {
            params.append("&rsreq=").append(smsData.getRequestID());
        }
        
        params.append("&terms_version=").append(smsData.getTermsVersion());
        
        // A fresh signature is made for each request and sent as the "SystemAuth" header value.
        String iscSignature = SecurityUtil.sign();
        
        Map<String, String> headers = new HashMap<>();
        headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
        
        final String url = (String) AccountsConfiguration.MTS_URL.getValue();
        // URL is the configured MTS base + "/api/v1/client" + "/verifycode?" + query. The timeout
        // argument is -1, unlike the configured SMS timeout used for WhatsApp.
        final String respJson =  CSUtil.connectAndPostwithException(url + getMTSPrefixURL() + "/verifycode?"+params, jo.toString(), headers, -1, smsData.getIpAddress(), "application/json");
        
        return respJson;
    }
    
    /**
     * Get MTS' prefix URL
     * 
     * @return - prefix URL for MTS
     */
    @Override
    public String getMTSPrefixURL() {
    	// Shared by the verifycode URL in sendSMS and the batchsms URL in getBatchSMSJSON.
    	return "/api/v1/client";
    }
    
    /*
     * Get MTS Batch JSON for Portal
     */
    @Override
    public JSONObject getBatchSMSJSON(SMSData smsData) {
    	// Returns a descriptor with the payload key, the full batch URL and a one-element number
    	// list; the message and code are not included.
    	JSONObject batchSMSJSON = new JSONObject();
    	
    	batchSMSJSON.put("payloadKey", "clientbatchsms");
    	batchSMSJSON.put("url", AccountsConfiguration.MTS_URL.getValue() + getMTSPrefixURL() + "/batchsms");
    	batchSMSJSON.put("mobile_no", new JSONArray().put(smsData.getPhoneNo()));
    	
    	return batchSMSJSON;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
        JSONObject jo = new JSONObject();
        JSONObject ijo = new JSONObject();
        // Holds template variables; filled only when a verify code exists, so it is empty
        // otherwise.
        JSONArray variables = new JSONArray();

        ijo.put("mobile_no", smsData.getPhoneNo());
        ijo.put("transaction_type", SMS.MobileTransactionTypes.whatsapp.getIntegerValue());
        ijo.put("country_code", smsData.getCountryCode());
        String verifyCode = smsData.getVerifyCode();

        if(IAMUtil.isValid(verifyCode)) {
            ijo.put("code", verifyCode);
            // The code is sent twice: as a plain field and as a {"type":"code","content":code}
            // template variable.
            variables.put(new JSONObject().put("type", "code").put("content", verifyCode));
        }

        // "TemplateID-42" gives template_id "42"; because split takes only index 1,
        // "TemplateID-4-2" gives "4".
        if(IAMUtil.isValid(smsData.getMessage()) && smsData.getMessage().startsWith("TemplateID-")) {
            ijo.put("template_id", smsData.getMessage().split("-")[1]);
        }

        String language = IAMUtil.isValid(smsData.getLangCode()) ?
        		IAMUtil.isValid(smsData.getLangVariant()) ? smsData.getLangCode() + "_" + smsData.getLangVariant() : smsData.getLangCode() : 
            		I18NUtil.getDefaultLanguage();
        // Same language derivation as sendSMS, but here an unsupported language is never logged.
        String supportedLang = SMSUtil.getSMSSupportedLanguage(language);

        ijo.put("lang_code", supportedLang);
        ijo.put("label", smsData.getUseCase().getParentUseCase().toString());
        ijo.put("use_case", smsData.getUseCaseType());
        
        if(!variables.isEmpty()) {
            ijo.put("variables", variables);
        }

        // Payload key and URL come from MTSAPI.VERIFY_CODE rather than the configured MTS base URL
        // and getMTSPrefixURL.
        jo.put(MTSAPI.VERIFY_CODE.getJsonKey(), ijo);

        StringBuilder params = new StringBuilder();
        // Unlike sendSMS, no IP address or user country is put in the query string.
        params.append(getMTSAppParams(this.appID, this.appSecret));
        params.append("&service_name=").append(Util.getIAMServiceName());
        params.append("&created_time=").append(smsData.getCreatedTime());

        String zuid = smsData.getUserZuid();
        if(IAMUtil.isValid(zuid)) {
            params.append("&zuid=").append(zuid);
        }

        String zoid = smsData.getUserZoid();
        if (IAMUtil.isValid(zoid)) {
            params.append("&zoid=").append(zoid);
        }

        if (smsData.getRetryNumber() != -1){
            params.append("&retry_number=").append(smsData.getRetryNumber());
        }

        if(IAMUtil.isValid(smsData.getRequestID())) {
            params.append("&rsreq=").append(smsData.getRequestID());
        }

        // Fixed platform and mode values sent with every WhatsApp request.
        params.append("&platform=2&mode=0");

        params.append("&terms_version=").append(smsData.getTermsVersion());

        String iscSignature = SecurityUtil.sign();
        Map<String, String> headers = new HashMap<>();
        headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);

        // Uses the configured SMS timeout; the client IP is still passed to the connection call
        // even though it is not in the query.
        return CSUtil.connectAndPostwithException(MTSAPI.VERIFY_CODE.getURI() + "?" + params, jo.toString(), headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), smsData.getIpAddress(), "application/json");
    }   
}
