/*
 * Sends verification codes as SMS or as voice calls through the HTTP URLs that SMSUtil supplies
 * for this provider. sendSMS and sendCall each build a JSON body holding the target phone, its
 * nation code, the current Unix time in seconds and a SHA-256 signature. The signature covers the
 * app key, a random six-digit number, that time and the phone number. The same random value also
 * goes into the URL query beside the app id, so each request must draw it once and use it in both
 * places. Status lookup, phone identity, bulk SMS and push notifications only throw
 * UnsupportedOperationException.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentImplementation extends MobileTransactionApi {

	private static final Logger LOGGER = Logger.getLogger(TencentImplementation.class.getName());

	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	
	/**
	 * Both values are read from SMSUtil once per instance. appid is sent openly in the query
	 * string, while appkey is never sent and only feeds the signature.
	 */
	String appid = SMSUtil.getTencentAppId();
	String appkey = SMSUtil.getTencentAppkey();

	/**
	 * Integer division truncates milliseconds to whole seconds, so 5999 ms gives 5.
	 */
	public static long getCurrentTime() {
		long unixTime = System.currentTimeMillis() / 1000L;
		return unixTime;
	}
	
	/**
	 * floorMod keeps the remainder non-negative even for negative longs: -1 gives 899999, plus
	 * 100000 makes 999999.
	 */
	public static long getRandom() {
		long sRandom = SECURE_RANDOM.nextLong();
		// six-digit value in the range 100000..999999
		return Math.floorMod(sRandom, 900000L) + 100000;
	}
	
	/**
	 * Field order and names are fixed, e.g. "appkey=K&random=123456&time=5&mobile=9876", hashed to
	 * lowercase hex; any change alters the digest.
	 */
	public static String calculateSignature(String appkey, long random, long time, String phoneNumber) {
		StringBuffer buffer = new StringBuffer("appkey=").append(appkey).append("&random=").append(random).append("&time=").append(time).append("&mobile=").append(phoneNumber);		
		return DigestUtils.sha256Hex(buffer.toString());
	}

	@Override
	public String sendSMS(SMSData smsData) throws Exception {
		// time and random are taken once and reused in the body, the signature and the query, so
		// all three agree.
		long time = getCurrentTime();
		long random = getRandom();
		
		JSONObject request = new JSONObject();
		JSONObject tel = new JSONObject();
		// The normalised number is used for both tel.mobile and the signature, keeping them
		// consistent.
		String phoneNo = PhoneUtil.getValidPhoneNumber(smsData.getCountryCode(), smsData.getPhoneNo());
		tel.put("mobile", phoneNo);
		tel.put("nationcode", SMSUtil.getISDCode(smsData.getCountryCode()));
		// Every $$CODE$$ occurrence is replaced; a message without it is sent unchanged.
		String message = smsData.getMessage().replace("$$CODE$$", smsData.getVerifyCode());
		request.put("msg", message);
		request.put("sig", calculateSignature(appkey, random, time,phoneNo));
		request.put("tel", tel);
		request.put("time", time);
		request.put("type", 0);
		
		StringBuilder param = new StringBuilder("?sdkappid=").append(appid).append("&random=").append(random);
		// The raw response text is returned without being parsed, so callers must read the result
		// themselves.
		return CSUtil.connectAndPost(SMSUtil.getTencentSMSUrl()+param.toString(), 3000,  request.toString(), "", false);
	}

	@Override
	public String sendCall(SMSData smsData) throws ResourceException {
		String response = null;
		long time = getCurrentTime();
		long random = getRandom();
		
		// A configured message overrides the localised default, which is formatted with $$CODE$$
		// as its argument so the replace below can fill in the code.
		String message = AccountsConfiguration.getConfiguration("mobile.verification.message", I18NUtil.getMessage(I18NUtil.getLocale(smsData.getLangCode()), "IAM.ZOHO.TFA.CN.VERIFICATION.MSG", "$$CODE$$"));
		
		message = message.replace("$$CODE$$", smsData.getVerifyCode());
		JSONObject request = new JSONObject();
		JSONObject tel = new JSONObject();
		String phoneNo = PhoneUtil.getValidPhoneNumber(smsData.getCountryCode(), smsData.getPhoneNo());
		// A JSONException is only logged, so a partly filled body is still posted.
		try {
			tel.put("mobile", phoneNo);
			tel.put("nationcode", SMSUtil.getISDCode(smsData.getCountryCode()));
			
			request.put("playtimes",2);
			request.put("promptfile", message);
			request.put("prompttype",2);
			request.put("sig",  calculateSignature(appkey, random, time,phoneNo));
			request.put("tel",  tel);
			request.put("time",  time);
		}catch(JSONException e) {
			LOGGER.log(Level.WARNING, "@@TencentImplementation: Exception while forming JSON object", e);
		}		
		StringBuilder param = new StringBuilder("?sdkappid=").append(appid).append("&random=").append(random);		
		response = CSUtil.connectAndPost(SMSUtil.getTencentCallUrl()+param.toString(), request.toString());
		return response;
	}

	@Override
	String requestStatus(String referenceID) throws ResourceException {
		// These operations throw an unchecked exception, so callers must not send such requests to
		// this provider.
		throw new UnsupportedOperationException("Request status operation is not supported for Tencent");
	}

	@Override
	String getPhoneIdentity(SMSData data) throws ResourceException {
		throw new UnsupportedOperationException("Get Phone Identity operation is not supported for Tencent");
	}

	@Override
	SMSUtil.SMSProviders getProvider() {
		return SMSUtil.SMSProviders.tencent;
	}

	@Override
	String sendBulkSMS(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("bulk is not supported for Tencent");
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type,
			String collapseKey) throws Exception {
		throw new UnsupportedOperationException("Push Notification operation is not supported for Tencent");
	}

}
