/*
 * A placeholder provider that reports its identity as "custom" but does not implement any
 * messaging operation. Every method except getProvider throws UnsupportedOperationException.
 * Because that exception is unchecked, callers get it at run time, not through the declared
 * checked exceptions.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public class CustomSMSProvider extends MobileTransactionApi {

	@Override
	String sendSMS(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	String sendCall(SMSData smsData) throws ResourceException, Exception {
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
	String sendBulkSMS(SMSData smsData) throws Exception {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject apsJson, PushUtil.PushType type, String collapseKey) throws Exception{
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

	@Override
	String getPhoneIdentity(SMSData data) throws ResourceException {
		throw new UnsupportedOperationException("CustomImplementation not supported");
	}

}
