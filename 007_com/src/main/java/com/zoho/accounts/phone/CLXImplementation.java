/*
 * Sends SMS through the CLX HTTP gateway and looks up phone-number details through its lookup
 * service; every other operation throws UnsupportedOperationException. sendSMS builds a GET query
 * holding credentials, sender id and recipient, each chosen by purpose and lower-cased country
 * code. It then adds optional flags driven by configuration and returns the raw response.
 * getPhoneIdentity uses a separate getinfo credential pair, sent as an HTTP Basic Authorization
 * header instead of query parameters.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CLXImplementation extends MobileTransactionApi {

	@Override
	public  String sendSMS(SMSData smsData) throws Exception {
		String response = null;
		StringBuilder param = new StringBuilder("username=");
		// Username, password and sender id are all fetched for the "sms" purpose, so they must be
		// configured per country code in lower case.
		param.append(SMSUtil.getCLXUserName("sms", smsData.getCountryCode().toLowerCase())).append("&").append("password=")
			.append(SMSUtil.getCLXPassword("sms", smsData.getCountryCode().toLowerCase())).append("&").append("from=")
			.append(SMSUtil.getCLXSenderId("sms", smsData.getCountryCode().toLowerCase())).append("&").append("to=")
			.append(smsData.getPhoneNo());

		// The default is "true", so mclass=1 is sent unless the setting is changed to some other
		// value.
		if("true".equals(AccountsConfiguration.getConfiguration("clx.mclass", "true"))) {
			param.append("&mclass=1");
		}
		
		// Pattern.matches must match the whole language code: with the default pattern, "ar-EG"
		// gets coding=2 but "ar-SA" does not, and a null language code would throw.
		if(Pattern.matches(AccountsConfiguration.getConfiguration("clx.ucs2.langs", "ar|ar-EG|zh-CN|zh-HK"),smsData.getLangCode())) {
			param.append("&").append("coding=2");	
		}

		String message = smsData.getMessage();
		// With no valid message, the request goes out without text or delivery-report parameters.
		if (Util.isValid(message)) {
			// The $$CODE$$ placeholder is replaced before encoding, so the code is URL-encoded
			// together with the rest of the text.
			message = message.replace("$$CODE$$",smsData.getVerifyCode());
			param.append("&").append("text=").append(Util.encode(message));	
			
			if("true".equals(AccountsConfiguration.getConfiguration("clx.dlr.required", "true"))) { //Check DLR from carrier
				// Mask 7 asks for delivery reports. The callback points at the IAM host's
				// /clx/audit path, and its %d and %A tokens are sent as literal text in the
				// template.
				param.append("&").append("dlr-mask=7");	
				param.append("&").append("dlr-url="+com.adventnet.iam.internal.Util.getIAMURL()+"/clx/audit?type=%d&dr-msg=%A");
			}
		}

		response = CSUtil.connectAndGet(SMSUtil.getCLXAPIUrl() + "/sendsms?" + param.toString());
		return response;
	}

	@Override
	String sendCall(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("Voice Call operation is not supported for CLX");
	}

	@Override
	String getPhoneIdentity(SMSData smsData) throws ResourceException {
		String loginCredentials = SMSUtil.getCLXUserName("getinfo", smsData.getCountryCode().toLowerCase()) + ":" + SMSUtil.getCLXPassword("getinfo", smsData.getCountryCode().toLowerCase());
		// The username:password pair is Base64-encoded as HTTP Basic authentication requires;
		// getBytes uses the platform default charset.
		String encoded = new String(CodecUtil.BASE64_ENCODE(loginCredentials.getBytes())); 
		Map<String, String> headers = new HashMap<>(1);
		headers.put("Authorization", "Basic " + encoded);
		// The phone number goes in the msisdn parameter, and 3000 is passed as the timeout
		// argument.
		return CSUtil.connectAndGet(SMSUtil.getCLXLookupUrl() + "?msisdn=" + smsData.getPhoneNo(),3000,headers);
	}

	@Override
	String getAnomalyScore(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("Anomaly Score operation is not supported for CLX");
	}

	@Override
	String requestStatus(String referenceID) throws ResourceException {
		throw new UnsupportedOperationException("Request status operation is not supported for CLX");
	}

	@Override
	SMSUtil.SMSProviders getProvider() {
		return SMSUtil.SMSProviders.clx;
	}

	@Override
	String sendBulkSMS(SMSData smsData) throws Exception{
		throw new UnsupportedOperationException("Request bulk operation is not supported for CLX");
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
		throw new UnsupportedOperationException("Push Notification operation is not supported for CLX");
	}
	
	@Override
	String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("OTP via Whatsapp operation is not supported for CLX");
	}
}
