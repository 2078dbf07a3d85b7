/*
 * Defines the operations each mobile transaction provider implements: sending SMS, voice calls,
 * bulk SMS and push notifications, querying transaction status and phone identity, and naming the
 * provider. All members except sendPushNotification are package-private.
 */
package com.zoho.accounts.phone;

import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public abstract class MobileTransactionApi {
	
   abstract String sendSMS(SMSData smsData) throws Exception;
	
   abstract String sendCall(SMSData smsData) throws ResourceException,Exception;
   
   abstract String requestStatus(String referenceID) throws ResourceException;
   
   abstract String getPhoneIdentity(SMSData smsData) throws ResourceException;
   
   abstract SMSUtil.SMSProviders getProvider();
   
   abstract String sendBulkSMS(SMSData smsData) throws Exception;
   
   /**
    * Being public, this lets code outside the package send pushes through any provider.
    */
   public abstract boolean sendPushNotification(String deviceToken,String deviceType,JSONObject appData,PushUtil.PushType type, String collapseKey) throws Exception;
   
}
