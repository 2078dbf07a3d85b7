/*
 * Talks to the MTS service over HTTP for SMS, voice-call and WhatsApp verification codes,
 * single-recipient batch SMS, push notifications and device checks, and asks it for transaction
 * status, phone scores and anomaly scores. Most methods build a JSON body under an MTSAPI JSON key
 * and a query string that starts with getMTSAppParams, then send it to the URL from MTSAPI.getURI
 * with a "SystemAuth" header from SecurityUtil.sign. The ENABLE_MTS_CROSSDC_API flag is read on
 * each call and switches the URI path, the JSON key and the extra time signature together, so a
 * response has to be read under the same key its request used. verifycode also records
 * per-country, per-use-case thresholds in the shared static SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.push.AbstractPushNotification;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getProvider reports SMSProviders.mts for this implementation of MobileTransactionApi.
 */
public class MTSImplementation extends MobileTransactionApi {

	private static final Logger LOGGER = Logger.getLogger(MTSImplementation.class.getName());

	/**
	 * Used both as a path segment and as a JSON key prefix; with the flag on, "verifycode" becomes
	 * the path "crossdc/verifycode" and the key "crossdcverifycode". It is static but neither
	 * final nor private, so any class in the package can reassign it.
	 */
	static String CROSSDC_PREFIX = "crossdc";
	/**
	 * The algorithm name appears word for word inside the mtssignature value, so changing it
	 * changes both how the signature is made and the text sent with it.
	 */
	private static final String CROSSDC_ALGO = "SHA256withRSA";

    /**
     * Each constant holds only the REST resource name; the URI and the JSON key are computed from
     * configuration on every call rather than stored.
     */
    public enum MTSAPI {
    	REQUEST_STATUS("transactionstatus"),
    	PHONE_SCORE("phonescore"),
    	ANOMALY_SCORE("score"),
        VERIFY_CODE("verifycode"),
        BULK_SMS("batchsms"),
        PUSH("push"),
        BATCH_PUSH("batchpush"),
        VERIFY_DEVICE("verifydevice")
        ;

        
        /**
         * Public and non-final, so the resource name can be reassigned at runtime and would change
         * every URI and key built from it afterwards.
         */
        public String apiKeyName;

        MTSAPI(String restAPIName) {
            this.apiKeyName = restAPIName;
        }

        /**
         * With base URL B and the flag on, VERIFY_CODE gives B + "/api/v1/crossdc/verifycode";
         * with it off, B + "/api/v1/verifycode". Callers append "?" and the query themselves.
         */
        public String getURI() {
            String uri =  AccountsConfiguration.MTS_URL.getValue() + "/api/v1/";
            if(AccountsConfiguration.ENABLE_MTS_CROSSDC_API.toBooleanValue()) {
                return uri + CROSSDC_PREFIX +"/"+ apiKeyName;
            }
            return uri + apiKeyName;
        }

        /**
         * Unlike getURI there is no separator, giving "crossdcverifycode". The push and
         * device-verify responses are checked against both the plain and the prefixed key as
         * literal strings.
         */
        public String getJsonKey() {
            if(AccountsConfiguration.ENABLE_MTS_CROSSDC_API.toBooleanValue()) {
                return CROSSDC_PREFIX + apiKeyName;
            }
            return apiKeyName;
        }

		// For cross-DC calls, signs the current time with the configured private key so MTS can verify the caller
		private static String generateMtsSignature() throws Exception {
			// Stays empty when the cross-DC flag is off, so getMTSAppParams adds nothing in that
			// case.
			StringBuilder signatureParam = new StringBuilder();
			if (AccountsConfiguration.ENABLE_MTS_CROSSDC_API.toBooleanValue()) {

				// The key is read as a hex string of PKCS#8 bytes; with no value configured the
				// call fails with Z101, and every request that builds app params fails with it.
				String privateKeyStr = AccountsConfiguration.getConfiguration("mts.crossdc.pvt.key", "");
				if (!IAMUtil.isValid(privateKeyStr)) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "MTS CrossDC private key not configured");
				}

				// Hex.decode(Object) returns Object, so the cast is needed to get the byte array.
				byte[] privateKeyBytes = (byte[]) (new Hex()).decode(privateKeyStr);
				PrivateKey privateKey = KeyFactory.
						getInstance("RSA").
						generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));

				// The decimal millisecond string is both the signed text and the time placed in
				// the parameter, so the signed text travels alongside the signature.
				String currentTimeStr = String.valueOf(System.currentTimeMillis());


				Signature rsa = Signature.getInstance(CROSSDC_ALGO);
				rsa.initSign(privateKey);
				// getBytes uses the platform default charset; the text is only ASCII digits, so
				// common charsets give the same bytes.
				rsa.update(currentTimeStr.getBytes());
				byte[] realSig = rsa.sign();

				String sStr = SecurityUtil.BASE16_ENCODE(realSig);

				// Resulting form is "&mtssignature=" + serviceName + "-" + T + "-SHA256withRSA-" +
				// hexSignature. Digits and hex need no URL encoding.
				return signatureParam.append("&mtssignature=").append(Util.getIAMServiceName() + "-" + currentTimeStr + "-" + CROSSDC_ALGO + "-" + sStr).toString();
			}
			return signatureParam.toString();
		}

    }
	
	@Override
	public String sendSMS(SMSData smsData) throws Exception {
		// Sends every SMSData field, including message, template and variables, and marks the
		// transaction as sms.
		return verifycode(smsData.getPhoneNo(), smsData.getCountryCode(), smsData.getLangCode(), smsData.getLangVariant(), smsData.getVerifyCode(),
				smsData.getUserZuid(), smsData.getUserZoid(), smsData.getMessage(), smsData.getValidity(), smsData.getTemplateId(), smsData.getVariables(), 
				smsData.getCreatedTime(), smsData.getIpAddress(), smsData.getUseCase(), SMS.MobileTransactionTypes.sms, smsData.getRetryNumber(), smsData.getUseCaseType(), smsData.getTermsVersion(), smsData.getUserSignUpCountryOrCurrent(),smsData.getRequestID()); 
	}
	
	@Override
	String sendCall(SMSData smsData) throws Exception {
		// Passes null message, validity, template and variables and a retry number of -1, so
		// verifycode leaves those JSON fields out and skips retry_number, which it adds only when
		// above zero.
		return verifycode(smsData.getPhoneNo(), smsData.getCountryCode(), smsData.getLangCode(), smsData.getLangVariant(), smsData.getVerifyCode(),
				smsData.getUserZuid(), smsData.getUserZoid(), null, null, null, null,
				smsData.getCreatedTime(), smsData.getIpAddress(), smsData.getUseCase(), SMS.MobileTransactionTypes.voice_call, -1, smsData.getUseCaseType(), smsData.getTermsVersion(), smsData.getUserSignUpCountryOrCurrent(),smsData.getRequestID());
	}

	@Override
	String requestStatus(String referenceID) throws ResourceException {
		String resp = null;
		try {
			// The reference ID is appended straight onto the REQUEST_STATUS URI before the query
			// string.
			String url = MTSAPI.REQUEST_STATUS.getURI() + referenceID + "?" + getMTSAppParams();
			String iscSignature = SecurityUtil.sign();

			Map<String, String> headers = new HashMap<>();
			// The same "SystemAuth" header pattern is rebuilt in each request method; sign() takes
			// no arguments, so the header does not depend on the URL or body.
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			resp = CSUtil.connectAndGet(url, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), headers);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception when fetching transaction status " + referenceID);
		}
		return resp;
	}

	@Override
	String getPhoneIdentity(SMSData smsData) throws ResourceException {
		String resp = null;
		try {
			StringBuilder params = new StringBuilder();
			params.append(getMTSAppParams());
			// Only IPv4 addresses are passed on; other address forms are dropped from the query.
			if(IAMUtil.isIP4(smsData.getIpAddress())) params.append("&ip_address=").append(smsData.getIpAddress());
			// Sends the full use case as the label, whereas the anomaly score and verify-code
			// requests send the parent use case.
			params.append("&label=").append(smsData.getUseCase().toString());

			JSONObject jo = new JSONObject();

			JSONObject ijo = new JSONObject();
			ijo.put("mobile_no", smsData.getPhoneNo());
			ijo.put("country_code", smsData.getCountryCode());

			jo.put(MTSAPI.PHONE_SCORE.getJsonKey(), ijo);

			String zuid = smsData.getUserZuid();
			if(IAMUtil.isValid(zuid)) {
				params.append("&zuid=").append(zuid);
			}
			String zoid = smsData.getUserZoid();
			if(IAMUtil.isValid(zoid)) {
				params.append("&zoid=").append(zoid);
			}
			String userCountry = smsData.getUserSignUpCountryOrCurrent();
			if(IAMUtil.isValid(userCountry)) {
				params.append("&user_country=").append(userCountry);
			}
			if(IAMUtil.isValid(smsData.getRequestID())){
				params.append("&rsreq=").append(smsData.getRequestID());
			}
			// terms_version is always sent, unlike the optional identifiers above it.
			params.append("&terms_version=").append(smsData.getTermsVersion());

			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			resp = CSUtil.connectAndPostwithException(MTSAPI.PHONE_SCORE.getURI() + "?" + params, jo.toString(), headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), smsData.getIpAddress(), "application/json");

		} catch (Exception e) {
			// Failures are logged with the phone number and turn into a null result.
			LOGGER.log(Level.WARNING, "Exception when fetching phone identity for {0}", smsData.getPhoneNo());
		}
		return resp;
	}

	@Override
	String getAnomalyScore(SMSData smsData) throws ResourceException {
		String resp = null;
		// Declared outside the try so the catch block can log the ZUID when it was already read.
		String zuid = null;
		try {
			StringBuilder params = new StringBuilder();
			params.append(getMTSAppParams());
			if(IAMUtil.isIP4(smsData.getIpAddress())) params.append("&ip_address=").append(smsData.getIpAddress());
			// Notification use cases report the notification transaction type; everything else is
			// reported as sms.
			params.append("&transaction_type=").append(smsData.getUseCase().isNotificationUseCase() ? SMS.MobileTransactionTypes.notification.getIntegerValue() : SMS.MobileTransactionTypes.sms.getIntegerValue());
			params.append("&label=").append(smsData.getUseCase().getParentUseCase().toString());
			params.append("&mobile_no=").append(smsData.getPhoneNo());
			params.append("&country_code=").append(smsData.getCountryCode());
			zuid = smsData.getUserZuid();
			if(IAMUtil.isValid(zuid)) {
				params.append("&zuid=").append(zuid);
			}
			String zoid = smsData.getUserZoid();
			if(IAMUtil.isValid(zoid)) {
				params.append("&zoid=").append(zoid);
			}
			// A retry number of zero or less is not sent.
			if(smsData.getRetryNumber()>0) {
				params.append("&retry_number=").append(smsData.getRetryNumber());
			}
			String userCountry = smsData.getUserSignUpCountryOrCurrent();
			if(IAMUtil.isValid(userCountry)) {
				params.append("&user_country=").append(userCountry);
			}
			if(IAMUtil.isValid(smsData.getRequestID())){
				params.append("&rsreq=").append(smsData.getRequestID());
			}
			String iscSignature = SecurityUtil.sign(); 
			if(IAMUtil.isValid(smsData.getUserAgent())) {
				// The single-argument URLEncoder.encode uses the platform default charset.
				params.append("&user_agent=").append(URLEncoder.encode(smsData.getUserAgent()));
			}
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			// Uses SMS_SPAM_VALIDATION_TIMEOUT, not SMS_TIMEOUT like the other requests.
			resp = CSUtil.connectAndGet(MTSAPI.ANOMALY_SCORE.getURI() + "?" + params, AccountsConfiguration.SMS_SPAM_VALIDATION_TIMEOUT.toIntValue(), headers);
		} catch(Exception e) {
			// Logs the ZUID if one was read, otherwise the phone number, and returns null.
			LOGGER.log(Level.WARNING, "Exception when fetching anomaly score for user - {0}", zuid!=null?zuid:smsData.getPhoneNo());
		}
		return resp;
	}
	
	/**
	 * Shared by sendSMS and sendCall; unlike the score lookups, exceptions from building or
	 * posting the request reach the caller.
	 */
	private String verifycode(String phoneNo, String countryCode, String langCode, String langVariant, String verifyCode,
			String zuid, String zoid ,String message, String validity, String templateId, JSONArray variables, long createdTime, String ipAddress, AccountsInternalConst.MobileSMSUseCase useCase, SMS.MobileTransactionTypes transactiontype, int retryNumber, int useCaseType, int termsVersion, String userCountry, String requestId) throws Exception {
		JSONObject jo = new JSONObject();

		JSONObject ijo = new JSONObject();
		ijo.put("mobile_no", phoneNo);
		ijo.put("transaction_type", transactiontype.getIntegerValue());
		ijo.put("country_code", countryCode);
		if(Util.isValid(verifyCode)) ijo.put("code", verifyCode);
		// Variables are sent only together with a template ID; variables without a template are
		// dropped.
		if(IAMUtil.isValid(templateId)) {
			ijo.put("template_id", templateId);
			if(variables != null && !variables.isEmpty()) {
				ijo.put("variables", variables);
			}
		}
		if(IAMUtil.isValid(message)) {
			ijo.put("message", message);
		}
		if(Util.isValid(validity)) {
			ijo.put("valid_upto", validity);
		}
		// "en" with variant "US" gives "en_US"; a variant without a language code is ignored and
		// the default language is used.
		String language = IAMUtil.isValid(langCode) ? (IAMUtil.isValid(langVariant) ? (langCode + "_" + langVariant) : langCode) : I18NUtil.getDefaultLanguage();
		String supportedLang = SMSUtil.getSMSSupportedLanguage(language);
		// The log of an unsupported language is on unless "enable.sms.unsupported.language.log" is
		// set to false.
		if(AccountsConfiguration.getConfigurationTyped("enable.sms.unsupported.language.log", true) && !supportedLang.equals(language))
			LOGGER.log(Level.INFO, "Unsupported language for SMS: {0}. Using supported language: {1}. ZUID: {2}.", new Object[]{language, supportedLang, zuid});
		ijo.put("lang_code", supportedLang);
		ijo.put("label", useCase.getParentUseCase().toString());
		ijo.put("use_case", useCaseType);

		jo.put(MTSAPI.VERIFY_CODE.getJsonKey(), ijo);
		StringBuilder params = new StringBuilder();
		params.append(getMTSAppParams());
		if(IAMUtil.isIP4(ipAddress)) params.append("&ip_address=").append(ipAddress);
		params.append("&service_name=").append(Util.getIAMServiceName());
		params.append("&created_time=").append(createdTime);
		if(IAMUtil.isValid(zuid)) {
			params.append("&zuid=").append(zuid);
		}
		if(IAMUtil.isValid(zoid)) {
			params.append("&zoid=").append(zoid);
		}
		if(retryNumber>0) {
			params.append("&retry_number=").append(retryNumber);
		}
		if(IAMUtil.isValid(userCountry)) {
			params.append("&user_country=").append(userCountry);
		}
		if(IAMUtil.isValid(requestId)){
			params.append("&rsreq=").append(requestId);
		}
		params.append("&terms_version=").append(termsVersion);

		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		String response =  CSUtil.connectAndPostwithException(MTSAPI.VERIFY_CODE.getURI() + "?" + params, jo.toString(), headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), ipAddress, "application/json");

		// Threshold bookkeeping runs only for a non-null, valid JSON response with
		// ENABLE_SMS_THRESHOLD_BASED_CAPTCHA on; otherwise the raw response is returned unchanged.
		if(response != null && Util.isValidJSON(response) && AccountsConfiguration.ENABLE_SMS_THRESHOLD_BASED_CAPTCHA.toBooleanValue()) {
			JSONObject jsonresp = new JSONObject(response);
			jo = jsonresp.optJSONObject(MTSAPI.VERIFY_CODE.getJsonKey());
			// Reads the response under the same key as the request, so cross-DC responses are
			// expected under "crossdcverifycode"; a missing object or field gives -1.
			int threshold = jo != null ? jo.optInt("threshold", -1) : -1;
			// With the percent set to 80, a threshold of 75 returns at once while 90 is recorded;
			// -1 is below any percent of zero or more.
			if(threshold < AccountsConfiguration.SMS_THRESHOLD_BASED_CAPTCHA_PERCENT.toIntValue()) return response ;
			// One key per current day, country and use-case prefix.
			String thresholdKey = SMSUtil.getCurrentDayCountryUseCaseSmsThresholdKey(countryCode, useCase.getPrefix());
			Integer value = SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.get(thresholdKey);
			// value is unboxed for the comparison, so equal numbers match; the map is written only
			// when the key is new or its threshold changed, and the log fires only for a new key.
			if(value == null || (value != threshold)) {
				if(value == null && AccountsConfiguration.getConfigurationTyped("enable.country.usecase.threshold.log", true)) {
					LOGGER.log(Level.INFO ,"SMS threshold for captcha exceeded for Country : {0} Usecase : {1} Threshold Key : {2}", new Object[]{countryCode, useCase.getParentUseCase(), thresholdKey});
				}
				SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.put(thresholdKey, threshold);
			}
		}
		return response;
	}

	@Override
	SMSUtil.SMSProviders getProvider() {
		return SMSUtil.SMSProviders.mts;
	}


	/**
	 * Builds the query prefix shared by all requests: "app_id=A&app_secret=S" plus the cross-DC
	 * signature when enabled. Each call signs a fresh timestamp, so every URL gets its own
	 * signature, and it throws if the cross-DC key is missing while the flag is on.
	 */
	public static String getMTSAppParams() throws Exception {
		StringBuilder params = new StringBuilder();
		String appId = AccountsConfiguration.getConfigurationValue("mts.appid");
		String appSecret = AccountsConfiguration.getConfigurationValue("mts.appsecret");

		if(Util.isValid(appId))
			params.append("app_id=").append(appId);
		if(Util.isValid(appSecret))
			params.append("&app_secret=").append(appSecret);

		params.append(MTSAPI.generateMtsSignature());

		return params.toString();
	}

	/**
	 * Returns the same "/api/v1" segment that getURI builds into its URLs.
	 */
	public String getMTSPrefixURL() {
		return "/api/v1";
	}

	/**
	 * Sends one message to one recipient through the batch endpoint, with the message as the
	 * template and the notification transaction type; exceptions reach the caller.
	 */
	@Override
	String sendBulkSMS(SMSData smsData) throws Exception {
		JSONObject payload = new JSONObject();

		JSONObject batchObj = new JSONObject();
		batchObj.put("template", smsData.getMessage());
		batchObj.put("label", smsData.getUseCase().toString());
		batchObj.put("transaction_type", SMS.MobileTransactionTypes.notification.getIntegerValue());

		JSONArray detailsArr = new JSONArray();
		JSONObject mobileObj = new JSONObject();
		mobileObj.put("country_code", smsData.getCountryCode());
		String zuid = smsData.getUserZuid();
		String language = IAMUtil.isValid(smsData.getLangCode()) ? (IAMUtil.isValid(smsData.getLangVariant()) ? (smsData.getLangCode() + "_" + smsData.getLangVariant()) : smsData.getLangCode()) : I18NUtil.getDefaultLanguage();
		String supportedLang = SMSUtil.getSMSSupportedLanguage(language);
		if(AccountsConfiguration.getConfigurationTyped("enable.sms.unsupported.language.log", true) && !supportedLang.equals(language))
			LOGGER.log(Level.INFO, "Unsupported language for SMS: {0}. Using supported language: {1}. ZUID: {2}.", new Object[]{language, supportedLang, zuid});
		mobileObj.put("lang_code", supportedLang);

		// The recipient array, the body key and the URL all come from getBatchSMSJSON, so they
		// follow the same cross-DC setting.
		JSONObject batchSMSJSON = getBatchSMSJSON(smsData);
		mobileObj.put("mobile_no", batchSMSJSON.get("mobile_no"));

		detailsArr.put(mobileObj);
		batchObj.put("details", detailsArr);

		payload.put(batchSMSJSON.getString("payloadKey"), batchObj);

		StringBuilder params = new StringBuilder();
		params.append(getMTSAppParams());
		if(IAMUtil.isIP4(smsData.getIpAddress())) params.append("&ip_address=").append(smsData.getIpAddress());
		params.append("&service_name=").append(Util.getIAMServiceName());
		String zoid = smsData.getUserZoid();
		// zuid was read earlier so the language log could include it.
		if(IAMUtil.isValid(zuid)) {
			params.append("&zuid=").append(zuid);
		}
		if(IAMUtil.isValid(zoid)) {
			params.append("&zoid=").append(zoid);
		}
		String userCountry = smsData.getUserSignUpCountryOrCurrent();
		if(IAMUtil.isValid(userCountry)) {
			params.append("&user_country=").append(userCountry);
		}
		if(IAMUtil.isValid(smsData.getRequestID())){
			params.append("&rsreq=").append(smsData.getRequestID());
		}

		// created_time and terms_version are always sent.
		params.append("&created_time=").append(smsData.getCreatedTime());
		params.append("&terms_version=").append(smsData.getTermsVersion());

		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		return CSUtil.connectAndPostwithException(batchSMSJSON.getString("url") + "?" + params, payload.toString(), headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), smsData.getIpAddress(), "application/json");
	}

	/**
	 * Wraps the phone number in a one-element array and adds the BULK_SMS JSON key and URI, both
	 * evaluated with the current cross-DC flag.
	 */
	public JSONObject getBatchSMSJSON(SMSData smsData) {
		JSONObject batchSMSJSON = new JSONObject();
		batchSMSJSON.put("mobile_no", new JSONArray().put(smsData.getPhoneNo()));
		batchSMSJSON.put("payloadKey", MTSAPI.BULK_SMS.getJsonKey());
		batchSMSJSON.put("url", MTSAPI.BULK_SMS.getURI());
		return batchSMSJSON;
	}

	/**
	 * Wraps the data under the API's JSON key and posts it to the caller's full URL, query
	 * included; the text reply is converted to JSON by Util.convertToJson.
	 */
	private JSONObject sendPushNotification(String url, MTSAPI mtsAPI, JSONObject pushNotificationData) throws Exception {

		JSONObject pushData = new JSONObject();
		pushData.put(mtsAPI.getJsonKey(), pushNotificationData);

		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);

		String response = CSUtil.connectAndPost(url, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), pushData.toString(), null, headers);
		JSONObject responseObj = Util.convertToJson(response);
		return responseObj;
	}

	public boolean sendPushNotification(AbstractPushNotification<?> pushNotification) throws Exception {
		// A null notification returns false without any request.
		if (pushNotification == null) {
			return false;
		}
		// The notification object supplies its own URL, API, body and response parsing.
		JSONObject response = sendPushNotification(pushNotification.getMTSURL(), pushNotification.getMTSAPI(), pushNotification.toJSON());
		return pushNotification.parseResponse(response);
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject configuration = new JSONObject();
		String appName = appData.optString("appid");
		// is_device_login, zuid and notification are read with get and throw JSONException if
		// missing; the other fields fall back to opt defaults.
		params.put("is_device_login", appData.getBoolean("is_device_login"));

		configuration.put("badge", appData.optInt("badge"));
		configuration.put("bgAppRefresh", appData.optBoolean("bgAppRefresh"));
		configuration.put("title", appData.optString("watchTitle"));
		configuration.put("sound", appData.optBoolean("sound"));
		configuration.put("delay", appData.optInt("delay"));
		configuration.put("app_version", appData.optString("app_version"));
		params.put("zuid", appData.getString("zuid"));
		params.put("version", appData.optString("version"));
		params.put("apnsmode", appData.optString("apnsmode"));
		params.put("device_token", deviceToken);
		// The notification value is sent as its string form inside data.notification.
		params.put("data", new JSONObject().put("notification", appData.get("notification").toString()));
		// An expiry of 3600 becomes "3600s".
		configuration.put("expiry_time", type.getexpiryTime() + "s");
		configuration.put("data_priority", type.getdataPriority());
		if(collapseKey != null) {
			configuration.put("collapse_key", collapseKey);
		}
		params.put("configuration", configuration);
		String deviceName = appData.optString("device_name");
		if(IAMUtil.isValid(deviceName)) {
			// The device name is sent Base32-encoded from its default-charset bytes.
			params.put("device_name", CodecUtil.BASE32_ENCODE(deviceName.getBytes()));
		}

		if(appData.has("notificationType")) {
			params.put("notificationType", appData.getString("notificationType"));
		}

		// The app name comes from the "appid" field of appData.
		String url = MTSAPI.PUSH.getURI() + "?" + getMTSAppParams() + "&app_name=" + appName;
		JSONObject responseObj = sendPushNotification(url, MTSAPI.PUSH, params);
		if(responseObj != null) {
			// Success means a "push" or "crossdcpush" object whose status equals "success"
			// ignoring case; these literals match PUSH's JSON key with the flag off and on.
			if(responseObj.has("push") && "success".equalsIgnoreCase((((JSONObject)responseObj.get("push")).getString("status")))) {
				return true;
			}
			else if(responseObj.has("crossdcpush") && "success".equalsIgnoreCase((((JSONObject)responseObj.get("crossdcpush")).getString("status")))) {
				return true;
			}
		}
		return false;
	}

	public boolean verifyDevice(String params) throws Exception {

		// params is appended as raw query text, so the caller must supply it already formatted as
		// key=value pairs; the request is a POST with no body.
		String url = MTSAPI.VERIFY_DEVICE.getURI() + "?" + getMTSAppParams() + "&" + params;

		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);

		String response = CSUtil.connectAndPost(url, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), null, null, headers);
		JSONObject responseObj = Util.convertToJson(response);
		if(responseObj != null) {
			LOGGER.log(Level.INFO, "MTS device verify response : {0}", new Object[]{responseObj.toString()});
			// Success needs a top-level status_code of 201 and a "success" status in the first
			// element of the verifydevice or crossdcverifydevice array.
			if(responseObj.has("verifydevice") && responseObj.optInt("status_code") == 201 && "success".equalsIgnoreCase((((JSONObject)responseObj.getJSONArray("verifydevice").get(0)).optString("status")))) {
				return true;
			}
			else if(responseObj.has("crossdcverifydevice") && responseObj.optInt("status_code") == 201 && "success".equalsIgnoreCase((((JSONObject)responseObj.getJSONArray("crossdcverifydevice").get(0)).optString("status")))) {
				return true;
			}
		}

		return false;
	}

	@Override
	String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
		JSONObject jo = new JSONObject();

		JSONObject ijo = new JSONObject();
		// Filled by position: the code first, then the validity, so without a code the validity
		// becomes the first entry.
		JSONArray variables = new JSONArray();
		ijo.put("mobile_no", smsData.getPhoneNo());
		ijo.put("transaction_type", SMS.MobileTransactionTypes.whatsapp.getIntegerValue());
		ijo.put("country_code", smsData.getCountryCode());
		String verifyCode = smsData.getVerifyCode();
		if(IAMUtil.isValid(verifyCode)) {
			ijo.put("code", verifyCode);
			variables.put(new JSONObject().put("type", "code").put("content", verifyCode));
		}
		if(IAMUtil.isValid(smsData.getMessage())) {
			ijo.put("message", smsData.getMessage());
		}
		String validity = smsData.getValidity();
		if(IAMUtil.isValid(validity)) {
			ijo.put("valid_upto", validity);
			variables.put(new JSONObject().put("type", "text").put("content", validity));
		}
		String language = IAMUtil.isValid(smsData.getLangCode()) ? (IAMUtil.isValid(smsData.getLangVariant()) ? (smsData.getLangCode() + "_" + smsData.getLangVariant()) : smsData.getLangCode()) : I18NUtil.getDefaultLanguage();
		String supportedLang = SMSUtil.getSMSSupportedLanguage(language);
		// Unlike the SMS paths, an unsupported language is not logged here.
		ijo.put("lang_code", supportedLang);
		ijo.put("label", smsData.getUseCase().getParentUseCase().toString());
		ijo.put("use_case", smsData.getUseCaseType());
		if(!variables.isEmpty()) ijo.put("variables", variables);

		jo.put(MTSAPI.VERIFY_CODE.getJsonKey(), ijo);
		StringBuilder params = new StringBuilder();
		// Unlike verifycode, no ip_address or user_country is sent.
		params.append(getMTSAppParams());
		params.append("&service_name=").append(Util.getIAMServiceName());
		params.append("&created_time=").append(smsData.getCreatedTime());
		String zuid = smsData.getUserZuid();
		if(IAMUtil.isValid(zuid)) {
			params.append("&zuid=").append(zuid);
		}
		String zoid = smsData.getUserZoid();
		if(IAMUtil.isValid(zoid)) {
			params.append("&zoid=").append(zoid);
		}
		// retry_number is left out only for exactly -1, so a value of zero is sent here while
		// verifycode skips it.
		if(smsData.getRetryNumber()!=-1) {
			params.append("&retry_number=").append(smsData.getRetryNumber());
		}

		if(IAMUtil.isValid(smsData.getRequestID())){
			params.append("&rsreq=").append(smsData.getRequestID());
		}
		params.append("&terms_version=").append(smsData.getTermsVersion());

		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		// The response is returned as received, with no threshold bookkeeping.
		return CSUtil.connectAndPostwithException(MTSAPI.VERIFY_CODE.getURI() + "?" + params, jo.toString(), headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), smsData.getIpAddress(), "application/json");
	}
}
