/*
 * Sends SMS and looks up phone numbers through the CLX gateway, using username, password and
 * sender id chosen by the lowercased country code and by purpose ("sms" or "getinfo"). Both calls
 * are plain HTTP GETs whose raw response text is returned to the caller. Every other messaging
 * operation of the base API is rejected with UnsupportedOperationException.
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
	public String sendSMS(SMSData smsData) throws Exception {
		String response = null;
		// Parameter values are appended without encoding; only the message text is encoded.
		StringBuilder param=new StringBuilder("username=").append(SMSUtil.getCLXUserName("sms",smsData.getCountryCode().toLowerCase()))
							.append("&password=").append(SMSUtil.getCLXPassword("sms",smsData.getCountryCode().toLowerCase()))
							.append("&from=").append(SMSUtil.getCLXSenderId("sms",smsData.getCountryCode().toLowerCase()))
							.append("&to=").append(smsData.getPhoneNo());
		// Both this flag and the delivery-report flag default to "true" when not configured, so
		// only an explicit other value turns them off.
		if("true".equals(AccountsConfiguration.getConfiguration("clx.mclass", "true"))){
			param.append("&mclass=1");
		}
		// Pattern.matches needs the whole language code to match, so with the default list "zh-CN"
		// selects coding=2 but "zh" does not.
		if(Pattern.matches(AccountsConfiguration.getConfiguration("clx.ucs2.langs", "ar|ar-EG|zh-CN|zh-HK"), smsData.getLangCode())){
			param.append("&coding=2");
		}
		String message = smsData.getMessage();
		if(Util.isValid(message)){
			// The "$$CODE$$" placeholder in the message is replaced by the verify code before
			// encoding.
			message = message.replace("$$CODE$$", smsData.getVerifyCode());
			param.append("&text=")
				 .append(Util.encode(message));
			// Delivery-report parameters are added only when there is message text; with an empty
			// message the request goes out with neither text nor delivery report.
			if("true".equals(AccountsConfiguration.getConfiguration("clx.dlr.required", "true"))){
				param.append("&dlr-mask=7");
				param.append("&dlr-url="+com.adventnet.iam.internal.Util.getIAMURL()+"/clx/audit?type=%d&dr-msg=%A");
			}
		}
		response = CSUtil.connectAndGet(SMSUtil.getCLXAPIUrl()+"/sendsms?"+param.toString());
		return response;
	}
	
	@Override
	String getPhoneIdentity(SMSData data) throws ResourceException{
		// The lookup uses the "getinfo" credentials, which can differ from the ones used for
		// sending.
		String loginCredentials = SMSUtil.getCLXUserName("getinfo",data.getCountryCode().toLowerCase())+":"+SMSUtil.getCLXPassword("getinfo",data.getCountryCode().toLowerCase());
		// getBytes uses the platform default charset to build the Basic auth value from
		// "user:password".
		String encoded = new String(CodecUtil.BASE64_ENCODE(loginCredentials.getBytes()));
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put("Authorization", "Basic "+encoded);
		return CSUtil.connectAndGet(SMSUtil.getCLXLookupUrl()+"?msisdn="+data.getPhoneNo(),3000,headers);
	}

	@Override
	String sendCall(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("Voice Call operation is not supported for CLX");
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
	String sendBulkSMS(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("Request bulk operation is not supported for CLX");
	}
	
	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject apsJson, PushUtil.PushType type, String collapseKey) throws Exception{
		throw new UnsupportedOperationException("Push Notification operation is not supported for CLX");
	}
}
