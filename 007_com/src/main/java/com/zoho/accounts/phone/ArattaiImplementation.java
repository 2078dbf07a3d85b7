/*
 * Sends a verification code as a system message to a user, through an internal chat endpoint, as
 * one provider of the mobile transaction API. Only sendSMS is implemented, and each other
 * operation throws UnsupportedOperationException. sendSMS puts the optional verify code and
 * validity into a JSON placeholders list and passes the user id in the query string. It signs the
 * request and posts it, then returns the raw response text to the caller.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ArattaiImplementation extends MobileTransactionApi {

	@Override
	String sendSMS(SMSData smsData) throws Exception {
		JSONObject jo = new JSONObject();
		// The list keeps insertion order, so the code comes before the validity; when the code is
		// not valid, the validity becomes the first entry.
		List<String> variables = new ArrayList<>();
		if (IAMUtil.isValid(smsData.getVerifyCode())) {
			variables.add(smsData.getVerifyCode());
		}
		if (IAMUtil.isValid(smsData.getValidity())) {
			variables.add (smsData.getValidity());
		}
		jo.put("placeholders", variables);
		jo.put("type", "arattai_code");
		String params = "user_id="+smsData.getUserZuid();
		// A fresh signature is produced for each send and carried in the ZS-SystemAuthorization
		// header after the SystemAuth prefix.
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		// The base URL comes from the arattai.url setting and the timeout from SMS_TIMEOUT. The
		// caller's IP address is passed along, and any exception from the post propagates out of
		// sendSMS.
		String response = CSUtil.connectAndPostwithException( AccountsConfiguration.getConfiguration("arattai.url","https://web.chat.example")+ "/internal/v1/systemmessages?" +params, jo.toString(), headers, AccountsConfiguration.SMS_TIMEOUT.toIntValue(), smsData.getIpAddress(), "application/json");
		return response;
	}

	@Override
	String sendCall(SMSData smsData) throws ResourceException,Exception {
		throw new UnsupportedOperationException("Call operation is not supported for Arattai");
	}

	@Override
	String requestStatus(String referenceID) throws ResourceException {
		throw new UnsupportedOperationException("RequestStatus is not supported for Arattai");
	}

	@Override
	SMSUtil.SMSProviders getProvider() {
		return SMSUtil.SMSProviders.arattai;
	}

	@Override
	String sendBulkSMS(SMSData smsData) throws Exception{
		throw new UnsupportedOperationException("BulkSMS is not supported for Arattai");
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
		throw new UnsupportedOperationException("PushNotification is not supported for Arattai");
	}

	@Override
	String getPhoneIdentity(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("PhoneIdentity is not supported for Arattai");
	}
	@Override
	String getAnomalyScore(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("AnomalyScore is not supported for Arattai");
	}
	
	@Override
	String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("OTP via Whatsapp is not supported for Arattai");
	}

}
