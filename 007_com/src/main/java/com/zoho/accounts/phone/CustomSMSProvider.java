/*
 * A placeholder provider that reports the custom provider type and throws
 * UnsupportedOperationException from every other operation. Any send, status or lookup routed to
 * it therefore fails when called rather than when the provider is chosen.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public class CustomSMSProvider extends MobileTransactionApi{
	@Override
	String sendSMS(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	String sendCall(SMSData smsData) throws ResourceException,Exception {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	String requestStatus(String referenceID) throws ResourceException {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	final SMSUtil.SMSProviders getProvider() {
		return SMSUtil.SMSProviders.custom;
	}

	@Override
	String sendBulkSMS(SMSData smsData) throws Exception{
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	String getPhoneIdentity(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	String getAnomalyScore(SMSData smsData) throws ResourceException {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}
	
	@Override
	String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

}
