/*
 * Sends SMS, voice-call, bulk-SMS, push and device-verification requests to the MTS messaging
 * service over HTTP, and looks up transaction status and phone identity. The MTSAPI enum builds
 * each endpoint URI and the JSON key that wraps the request body, and both switch to their crossdc
 * forms when ENABLE_MTS_CROSSDC_API is on. Every request opens its query string with
 * getMTSAppParams (app id, secret and, in crossdc mode, a fresh signature) and then adds the
 * caller's fields. Each request also carries a SecurityUtil.sign() value in the
 * ZS-SystemAuthorization header, and in the iscsignature parameter when that is enabled.
 * verifycode also stores the SMS threshold that MTS reports in the shared
 * SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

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

public class MTSImplementation extends MobileTransactionApi {

	private static final Logger LOGGER = Logger.getLogger(MTSImplementation.class.getName());
	/**
	 * Package-visible and not final. It is inserted after /api/v1/ in URIs and is prepended
	 * without a separator to JSON keys.
	 */
	static String CROSSDC_PREFIX = "crossdc";
	public enum MTSAPI {
		REQUEST_STATUS("transactionstatus"),
		PHONE_IDENTITY("phoneid"),
		VERIFY_CODE("verifycode"),
		BULK_SMS("batch"),
		PUSH("push"),
		VERIFY_DEVICE("verifydevice")
		;
		/**
		 * Instance initializers run once per constant when the enum class loads, so mts.url is
		 * read only then and later changes do not reach restAPIUri.
		 */
		String url = AccountsConfiguration.getConfiguration("mts.url","https://messaging.example");
		public String restAPIUri = url + "/api/v1/";
		public String apiKeyName;
		
		MTSAPI(String restAPIName) {
			this.apiKeyName = restAPIName;
		}
		
		public String getURI() {
			if(AccountsConfiguration.ENABLE_MTS_CROSSDC_API.toBooleanValue()) {
				return restAPIUri + MTSImplementation.CROSSDC_PREFIX + "/" + apiKeyName;
			}	
			return restAPIUri + apiKeyName;
		}
		
		/**
		 * Unlike getURI, no slash is added: PUSH yields "push" or "crossdcpush", which are the
		 * same keys sendPushNotification and verifyDevice look for in responses.
		 */
		public String getJsonKey() {
			if(AccountsConfiguration.ENABLE_MTS_CROSSDC_API.toBooleanValue()) {
				return MTSImplementation.CROSSDC_PREFIX + apiKeyName;
			}
			return apiKeyName;
		}
		
		/**
		 * Generates the MTS signature param using the configured CrossDC private key.
		 * Returns an empty string when the CrossDC API is disabled.
		 * @return
		 * @throws Exception
		 */
		private static String generateMtsSignature() throws Exception {
			StringBuilder signatureParam = new StringBuilder();
			if(AccountsConfiguration.ENABLE_MTS_CROSSDC_API.toBooleanValue()) {
				String privateKeyStr = AccountsConfiguration.getConfiguration("mts.crossdc.pvt.key","");
				if (!IAMUtil.isValid(privateKeyStr)) {
					throw new IAMException(IAMException.IAMErrorCode.Z101, "MTS CrossDC private key not configured");
				}
				// The configured value is hex text of a PKCS#8-encoded RSA private key, and a
				// non-hex value makes decode throw.
				byte[] privateKeyBytes = (byte[]) new Hex().decode(privateKeyStr);
				PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
				// Only the millisecond timestamp is signed, and it is also sent in clear inside
				// the parameter so MTS can check the signature against it.
				final String currentTimeStr = String.valueOf(System.currentTimeMillis());
				Signature rsa = Signature.getInstance("MD5withRSA");
				rsa.initSign(privateKey);
				rsa.update(currentTimeStr.getBytes());
				byte[] realSig = rsa.sign();
				String sStr = SecurityUtil.BASE16_ENCODE(realSig);
				// The result has the form "&mtssignature=<service name>-<millis>-<hex signature>",
				// and the leading & joins it to the app parameters that getMTSAppParams writes
				// before it.
				return signatureParam.append("&mtssignature=").append(Util.getIAMServiceName() + "-" + currentTimeStr + "-" + sStr).toString();
			}
			return signatureParam.toString();
		}
	}

	@Override
	public String sendSMS(SMSData smsData) throws Exception {
		// Passes every SMSData field through to verifycode with transaction type sms.
		return verifycode(smsData.getPhoneNo(), smsData.getCountryCode(), smsData.getLangCode(), smsData.getLangVariant(),
            smsData.getVerifyCode(), smsData.getZuid(), smsData.getZoid(), smsData.getMessage(), smsData.getValidity(),
            smsData.getCreatedTime(), smsData.getIpAddress(), smsData.getUseCase(), SMS.MobileTransactionTypes.sms,
            smsData.getRetryNumber(), smsData.getUseCaseType(), smsData.getTermsVersion());
	}
	
	@Override
	String sendCall(SMSData smsData) throws Exception {
		// A null message, a null validity and a retry number of -1 make verifycode leave out
		// message, valid_upto and retry_number, so MTS gets only the code for the voice call.
		return this.verifycode(smsData.getPhoneNo(), smsData.getCountryCode(), smsData.getLangCode(), smsData.getLangVariant(),
            smsData.getVerifyCode(), smsData.getZuid(), smsData.getZoid(), null, null,
            smsData.getCreatedTime(), smsData.getIpAddress(), smsData.getUseCase(),
            SMS.MobileTransactionTypes.voice_call, -1, smsData.getUseCaseType(), smsData.getTermsVersion());
	}
	
	@Override
	String requestStatus(String referenceID) throws ResourceException {
		String resp = null;	
		try {//No i18n
			// referenceID is appended to the path as given, without encoding.
			String url = MTSAPI.REQUEST_STATUS.getURI() + "/" + referenceID +"?" + this.getMTSAppParams();
			// The same signature value goes into the header and, when enabled, into the query
			// parameter.
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
			if(Util.isParamIscSignatureEnabled()) {
				url += "&iscsignature="+iscSignature;//No I18N
			}
			resp = CSUtil.connectAndGet(url,AccountsConfiguration.SMS_TIMEOUT.toIntValue(),headers);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception when fetching transaction status "+referenceID);
		}
		return resp;
	}

	@Override
	String getPhoneIdentity(SMSData smsData) throws ResourceException {
		String resp = null;
		try{
			StringBuilder params = new StringBuilder();//No I18N
			params.append(this.getMTSAppParams()).append("&ip_address=").append(smsData.getIpAddress()).append("&country_code=").append(smsData.getCountryCode());
			// The placeholder ids "system_zuid" (in any case) and "system" are never sent as zid
			// or zoid. verifycode and sendBulkSMS apply the same filter.
			if(Util.isValid(smsData.getZuid()) && !smsData.getZuid().equalsIgnoreCase("system_zuid")) {//No I18N
				params.append("&zid=").append(smsData.getZuid());
			}
			if(IAMUtil.isValidZid(smsData.getZoid()) && !"system".equals(smsData.getZoid())) {//No I18N
				params.append("&zoid=").append(smsData.getZoid());//No I18N
			}
            params.append("&terms_version=").append(smsData.getTermsVersion());
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
			if(Util.isParamIscSignatureEnabled()) {
				params = params.append("&iscsignature=").append(iscSignature);//No I18N
			}
			// The phone number becomes a path segment, as in .../phoneid/<phoneNo>?app_id=...
			resp = CSUtil.connectAndGet(MTSAPI.PHONE_IDENTITY.getURI() +"/"+smsData.getPhoneNo()+"?"+params, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), headers);
		}catch(Exception e){
			// As in requestStatus, an error is logged and null is returned.
			LOGGER.log(Level.WARNING,"Exception when fetching phone identity for {0}",smsData.getPhoneNo());//No I18N
		}
		return resp;
	}
	
	/**
	 * Call MTS transaction verifycode API to post sms/voice message request.
	 * @param phoneNo
	 * @param countryCode
	 * @param langCode
	 * @param langVariant
	 * @param verifyCode
	 * @param zuid
	 * @param zoid
	 * @param message raw message
	 * @param validity
	 * @param createdTime
	 * @param ipAddress
	 * @param useCase
	 * @param transactiontype
	 * @param retryNumber if no retry should pass -1.
	 * @return
	 * @throws Exception
	 */
	private String verifycode(String phoneNo, String countryCode, String langCode, String langVariant, String verifyCode, String zuid, String zoid, 
							String message, String validity, long createdTime, String ipAddress, AccountsInternalConst.MobileSMSUseCase useCase, SMS.MobileTransactionTypes transactiontype, int retryNumber, int useCaseType, int termsVersion) throws Exception {
		// The body is {"verifycode": {...}}, or {"crossdcverifycode": {...}} in crossdc mode.
		// code, message and valid_upto are added only when Util.isValid accepts them.
		JSONObject jo = new JSONObject();
		JSONObject ijo = new JSONObject();
		ijo.put("mobile_no", phoneNo);//No I18N
		ijo.put("transaction_type", transactiontype.getIntegerValue());//No I18N
		ijo.put("country_code", countryCode);//No I18N
		if(Util.isValid(verifyCode)) {
			ijo.put("code", verifyCode);//No I18N	
		}
		if(Util.isValid(message)) {
			ijo.put("message", message);//No I18N	
		}
		if(Util.isValid(validity)) {
			ijo.put("valid_upto", validity);//No I18N	
		}
		// en with variant US gives en_US, and en with no variant gives en. With no language code
		// the default language is used whatever the variant. The result is then mapped to a
		// language Accounts supports.
		String language = (Util.isValid(langCode)) ? (Util.isValid(langVariant)) ? (langCode+"_"+langVariant) : langCode : Util.getDefaultLanguage();
		ijo.put("lang_code", I18NUtil.getAccountsI18NSupportedLanguage(language));
		// label carries the name of the parent use case, and use_case carries the numeric use-case
		// type.
		ijo.put("label", useCase.getParentUseCase().toString());//No I18N	
		ijo.put("use_case", useCaseType);//No I18N
		jo.put(MTSAPI.VERIFY_CODE.getJsonKey(),ijo);
		
		StringBuilder params = new StringBuilder();
		params.append(this.getMTSAppParams());
		params.append("&service_name=").append(Util.getIAMServiceName());//No I18N
		params.append("&created_time=").append(createdTime);//No I18N
		if(Util.isValid(zuid) && !zuid.equalsIgnoreCase("system_zuid")) {//No I18N
			params.append("&zid=").append(zuid);
		}
		if(IAMUtil.isValidZid(zoid) && !"system".equals(zoid)) {//No I18N
			params.append("&zoid=").append(zoid);//No I18N
		}
		// -1 marks the absence of a retry, so a first attempt sends no retry_number.
		if(retryNumber != -1) {
			params.append("&retry_number=").append(retryNumber);//No I18N
		}
		params.append("&terms_version=").append(termsVersion);//No I18N
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);//No I18N
		if(Util.isParamIscSignatureEnabled()) {
			params = params.append("&iscsignature=").append(iscSignature);//No I18N
		}
		// Nothing in this method catches exceptions from the post, so they propagate to the
		// callers of sendSMS and sendCall.
		String response = CSUtil.connectAndPostwithException(MTSAPI.VERIFY_CODE.getURI() + "?" + params, jo.toString(),
		headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), ipAddress, "application/json");
		
		// Cache the per-country, per-use-case SMS threshold reported by MTS
		if(response != null && Util.isValidJSON(response) && AccountsConfiguration.ENABLE_SMS_THRESHOLD_BASED_CAPTCHA.toBooleanValue()) {
			JSONObject verifyCodeResp = new JSONObject(response).optJSONObject("verifycode");//No I18N
			// A missing verifycode object or threshold field yields -1, which falls below any
			// non-negative configured percent and so is not stored.
			int threshold = verifyCodeResp != null ? verifyCodeResp.optInt("threshold", -1) : -1;//No I18N
			
			// With the configured percent at 80, a threshold of 85 is stored and 60 is ignored. An
			// ignored value leaves any earlier entry for the same key in place.
			if(threshold >= AccountsConfiguration.SMS_THRESHOLD_BASED_CAPTCHA_PERCENT.toIntValue()) {
				String thresholdKey = SMSUtil.getCurrentDayCountryUseCaseSmsThresholdKey(countryCode, useCase.getPrefix());
				Integer existingThreshold = (Integer) SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.get(thresholdKey);
				
				// The map is written only when the value differs, so a repeated report from MTS
				// does not cause another put.
				if(existingThreshold == null || existingThreshold.intValue() != threshold) {
					SMSUtil.COUNTRY_USECASE_THRESHOLD_MAP.put(thresholdKey, threshold);
				}
			}
		}
		return response;
	}

	@Override
	SMSUtil.SMSProviders getProvider() {
		// Identifies this implementation as the mts provider.
		return SMSUtil.SMSProviders.mts;
	}
	
	/**
	 * App id a1 and secret s1 with crossdc off give "app_id=a1&app_secret=s1"; callers put "?"
	 * before it and append further "&" pairs. With no app id configured, the string starts with
	 * "&app_secret=". Exceptions from generateMtsSignature, such as a missing crossdc key,
	 * propagate out of this method.
	 */
	public String getMTSAppParams() throws Exception {
		StringBuilder params = new StringBuilder();
		String appId = AccountsConfiguration.getConfigurationValue("mts.appid");
		String appSecret = AccountsConfiguration.getConfigurationValue("mts.appsecret");
		if(Util.isValid(appId)) {
			params.append("app_id=").append(appId);
		}
		if(Util.isValid(appSecret)) {
			params.append("&app_secret=").append(appSecret);
		}
		params.append(MTSAPI.generateMtsSignature());
		return params.toString();
	}
	
	//MTS API path prefix
	public String getMTSPrefixURL() {
		 // The enum URIs build /api/v1/ themselves and do not use this method.
		 // MTSPortalImplementation overrides it and uses it to build its verifycode URL.
		 return "/api/v1";	
	}

	@Override
	String sendBulkSMS(SMSData smsData) throws Exception {
		// The batch body names a single recipient: the message text becomes the template, the type
		// is notification, and details is an array with one mobile_no/country_code entry.
		JSONObject payload = new JSONObject();
		JSONObject batchObj = new JSONObject();
		
		batchObj.put("template", smsData.getMessage());
		batchObj.put("transaction_type", SMS.MobileTransactionTypes.notification.getIntegerValue());
		
		JSONArray detailsArr = new JSONArray();
		JSONObject mobileObj = new JSONObject();
		mobileObj.put("mobile_no", smsData.getPhoneNo());
		mobileObj.put("country_code", smsData.getCountryCode());
		
		detailsArr.put(mobileObj);
		batchObj.put("details", detailsArr);
		
		payload.put(MTSAPI.BULK_SMS.getJsonKey(), batchObj);
		
		// Unlike verifycode, this sends no retry_number and no language, but zid and zoid go
		// through the same placeholder filter.
		StringBuilder params = new StringBuilder();
		params.append(this.getMTSAppParams());
		params.append("&service_name=").append(Util.getIAMServiceName());
		String zuid = smsData.getZuid();
		String zoid = smsData.getZoid();
		
		if(Util.isValid(zuid) && !zuid.equalsIgnoreCase("system_zuid")) {//No I18N
			params.append("&zid=").append(zuid);
		}
		if(IAMUtil.isValidZid(zoid) && !"system".equals(zoid)) {//No I18N
			params.append("&zoid=").append(zoid);//No I18N
		}

		params.append("&created_time=").append(smsData.getCreatedTime());
		params.append("&terms_version=").append(smsData.getTermsVersion());
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
		if(Util.isParamIscSignatureEnabled()) {
			params = params.append("&iscsignature=").append(iscSignature);
		}
		// The response is returned unparsed, and exceptions from the post propagate.
		return CSUtil.connectAndPostwithException(MTSAPI.BULK_SMS.getURI()+"?"+params, payload.toString(),
				headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), smsData.getIpAddress(), "application/json");
		 
	}
	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
		
		JSONObject params = new JSONObject();
		JSONObject configuration = new JSONObject();
		// A missing appid gives an empty app_name, which is still appended to the URL.
		String appName = appData.optString("appid");
		
		// getBoolean here, getString("zuid") and get("notification") throw a JSONException when
		// their key is absent, so appData must carry is_device_login, zuid and notification. The
		// opt calls fall back to defaults.
		params.put("is_device_login", appData.getBoolean("is_device_login"));
		configuration.put("badge", appData.optInt("badge"));
		configuration.put("bgAppRefresh", appData.optBoolean("bgAppRefresh"));
		configuration.put("title", appData.optString("watchTitle")); // No I18N
		configuration.put("sound", appData.optBoolean("sound"));
		
		String url = MTSAPI.PUSH.getURI() + "?" + this.getMTSAppParams() +"&app_name="+appName;
		
		JSONObject pushJson = new JSONObject();
		
		params.put("zuid", appData.getString("zuid"));
		params.put("version", appData.optString("version"));
		params.put("apnsmode", appData.optString("apnsmode"));
		params.put("device_token", deviceToken);
		// The notification value is sent as its string form, nested under data.notification.
		params.put("data", new JSONObject().put("notification", appData.get("notification").toString()));
		// An expiry of 3600 is sent as "3600s". collapse_key is sent only when it is not null.
		configuration.put("expiry_time", type.getexpiryTime()+"s");	// No i18N
		configuration.put("data_priority", type.getdataPriority());	// No I18N
		if(collapseKey != null) {
		    configuration.put("collapse_key", collapseKey); // No i18N
		}
		params.put("configuration", configuration);		
		pushJson.put(MTSAPI.PUSH.getJsonKey(), params);

		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
		if(Util.isParamIscSignatureEnabled()){
			url = url + "&iscsignature="+iscSignature;
		}
		String response = CSUtil.connectAndPost(url, AccountsConfiguration.SMS_TIMEOUT.toIntValue() ,pushJson.toString(),null,headers);
		// If the response cannot be converted and responseObj is null, the method returns false.
		JSONObject responseObj = Util.convertToJson(response);
		if(responseObj != null) {
			// Success means the push or crossdcpush object has status "success", in any case. If
			// that key exists but has no status, getString throws instead of the method returning
			// false.
			if(responseObj.has("push") && "success".equalsIgnoreCase(((JSONObject)responseObj.get("push")).getString("status"))) {
				return true;
			}else if(responseObj.has("crossdcpush") && "success".equalsIgnoreCase(((JSONObject)responseObj.get("crossdcpush")).getString("status"))) {
				return true;
			}
		}
		return false;
	}

	public boolean verifyDevice(String params) throws Exception {
		// params is a query string built by the caller and appended after "&" without encoding. No
		// request body is sent.
		String url = MTSAPI.VERIFY_DEVICE.getURI() + "?" + this.getMTSAppParams() + "&" + params ;
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth "+iscSignature);
		if(Util.isParamIscSignatureEnabled()){
			url = url + "&iscsignature="+iscSignature;
		}
		String response = CSUtil.connectAndPost(url, AccountsConfiguration.SMS_TIMEOUT.toIntValue() ,null,null,headers);
		JSONObject responseObj = Util.convertToJson(response);
		if(responseObj != null) {
			LOGGER.log(Level.INFO, "MTS device verify response : {0}", new Object[]{responseObj.toString()});
			// Success needs a top-level status_code of 201 and a first element of the verifydevice
			// (or crossdcverifydevice) array whose status is "success". An empty array makes
			// get(0) throw.
			if(responseObj.has("verifydevice") && responseObj.optInt("status_code") == 201 && "success".equalsIgnoreCase(((JSONObject)responseObj.getJSONArray("verifydevice").get(0)).optString("status"))) { // No I18N
				return true;
			}else if(responseObj.has("crossdcverifydevice") && responseObj.optInt("status_code") == 201 && "success".equalsIgnoreCase(((JSONObject)responseObj.getJSONArray("crossdcverifydevice").get(0)).optString("status"))) { // No I18N
				return true;
			}
		}
		return false;		
	}
}
