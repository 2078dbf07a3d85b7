/*
 * Abstract contract each messaging provider implements: SMS, WhatsApp OTP, voice call and bulk
 * sends, status, phone identity and anomaly-score queries, provider identification, and push
 * notifications. All members except sendPushNotification are package-private, so only classes in
 * this package can call them.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public abstract class MobileTransactionApi {
    abstract String sendSMS(SMSData sms) throws Exception;
    
    abstract String sendOTPViaWhatsApp(SMSData sms) throws Exception;

    abstract String sendCall(SMSData sms) throws ResourceException, Exception;
    
    abstract String requestStatus(final String trackID) throws ResourceException;
    
    abstract String getPhoneIdentity(SMSData smsData)throws ResourceException;
    
    abstract String getAnomalyScore(SMSData smsData)throws ResourceException;
    
    abstract SMSUtil.SMSProviders getProvider();
    
    abstract String sendBulkSMS(SMSData data) throws Exception;
    
    public abstract boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception;
}
