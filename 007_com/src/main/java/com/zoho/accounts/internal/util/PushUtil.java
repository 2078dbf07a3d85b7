/*
 * Builds and sends mobile push notifications for sign-in, MFA setup and approval, account
 * recovery, re-authentication and service-initiated requests, and tracks service-initiated
 * approvals in a cache. The use-case methods assemble a localized title and message plus a JSON
 * payload from the request's IP location, user agent and device, then funnel into sendPushViaCans
 * or sendPush, which add device fields and hand the payload to a fresh MTSImplementation instance.
 * Service pushes follow a three-call order: generatePushNotification stores a PENDING record under
 * a transaction token, verifyPushNotification records the device's accept or reject once and
 * notifies waiters, and getPushNotificationStatus reads the outcome. Most failures are logged and
 * reported as false or an error code rather than thrown.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.OAuthAgentConstants.MobileDevicesType;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.alert.SendAlert;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePushStatus;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.MTSImplementation;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * PushUtil contains Push Notification methods and
 * UseCase wise custom push methods.
 */
public class PushUtil
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(PushUtil.class.getName());

	/**
	 * These three values are the same numbers as the literal purpose codes that
	 * sendPushNotificationToDevice tests: 0 for disable approval, 1 for secondary-device setup
	 * approval, 2 for the secondary-device-approved notice.
	 */
	public static final int PUSH_DISABLE_APPROVAL_KEY = 0;
	public static final int PUSH_PRIMARY_APPROVE_SECONDARY_KEY = 1;
	public static final int PUSH_SECONDARY_DEVICE_APPROVED_KEY = 2;

	public static enum PushUseCase{
		ALERT,HIDE
	}

	/**
	 * PushType denotes 
	 *<li>The Push Scenario of mode and this inform the Types on Scenrios to the Push Provider</li>
	 *
	 * IMPORTANT : Do not change the order of PushTypes. Ordinal should match with push Provider's push types.
	 */
	public enum PushType
	{
		/**
		 * Every constant uses an expiry of 60 and "high" priority. Only PWD_RECOVERY_PUSH goes
		 * through the four-argument constructor with true, and only REVOKE_PUSH carries sound
		 * "false". The ordinal is what both send paths write into the payload's "type" field.
		 */
		SIGNIN_PUSH(60, "high", "true"), ALERT_PUSH(60, "high", "true"), PWD_RECOVERY_PUSH(60, "high", "true", true),GENERAL_PUSH(60, "high", "true"), REAUTH_PUSH(60, "high", "true"),
		REMOVE_IP_RESTRICTION_PUSH(60, "high", "true"), REVOKE_PUSH(60, "high", "false");
 
        int expiryTime;
        String dataPriority;
        String sound;
	    boolean isZohoAppsAllowed;
		/**
		 * Shorthand constructor that delegates with the Zoho-apps flag set to false.
		 */
		private PushType(int expiryTime, String dataPriority, String sound)
		{
			this (expiryTime,dataPriority,sound,false);
		}
		
        private PushType(int expiryTime, String dataPriority, String sound,boolean zohoApps)
        {
            this.expiryTime = expiryTime;
            this.dataPriority = dataPriority;
            this.sound = sound;
            this.isZohoAppsAllowed = zohoApps;
        }
        
        /**
         * Case-sensitive linear match on the constant name. Unlike Enum.valueOf, it returns the
         * given default instead of throwing for null or unknown names. For example, "signin_push"
         * does not match SIGNIN_PUSH, so the default comes back.
         */
        public static PushType getPushType(String pushName, PushType defaultPushType)
        {
            for(PushType pushType : PushType.values())
            {
                if(pushType.name().equals(pushName))
                {
                    return pushType;
                }
            }
            return defaultPushType;
        }
        
        public int getexpiryTime()
        {
        	return expiryTime;
        }
        
        public String getdataPriority()
        {
        	return dataPriority;
        }
        
        public String getsound()
        {
        	return sound;
        }

		/**
		 * Reports the flag fixed at construction, which is true only for PWD_RECOVERY_PUSH.
		 */
		public boolean isAllowedForAllZohoApps()
		{
			return isZohoAppsAllowed;
		}
	}
	
	/**
	 * Sub-categories sent together with PushType.GENERAL_PUSH. SERVICE_PUSH (0) comes from
	 * generatePushNotification, and REMOVE_IP_PUSH (1) from the non-password branch of
	 * sendPushNotificationForAccountRecovery.
	 */
	public static enum GeneralPush{
		SERVICE_PUSH(0),REMOVE_IP_PUSH(1);
		int subCategory;
		
		GeneralPush(int subCategory)
		{
			this.subCategory = subCategory;
		}
		
		public int getSubCategory()
		{
			return subCategory;
		}
	}

	@Deprecated
	public static boolean sendPushForAlert(UserDevice userDevice, String watchTitle, String pushMessage, JSONObject secretMsg,String ipaddress,SendAlert.AlertType subCategory) throws Exception
	{
		// Uses the alert enum's ordinal as the sub category. The MFA-PUSH-SENT counter is
		// incremented after the send whether or not it succeeded.
		boolean result = sendPushViaCans(userDevice, watchTitle, pushMessage, secretMsg, ipaddress, PushType.ALERT_PUSH, subCategory.ordinal(), PushType.ALERT_PUSH.name());
		AccountsSetup.getInstance().incrementAuditStats("MFA-PUSH-SENT");
		return result;
	}

	/**
	 * Core send path shared by the alert, service and request-based pushes. It writes routing
	 * fields into the caller's secretMsg object in place, so secretMsg must be non-null whenever
	 * userDevice is. The result is whatever MTS returns, or false when the device is null or the
	 * MTS call throws. Badge, background refresh and sound are fixed here, unlike in sendPush.
	 */
	public static boolean sendPushViaCans(UserDevice userDevice, String watchTitle, String pushMessage, JSONObject secretMsg,String ipaddress, PushType category, int subCategory, String push_category) throws Exception {
		if(userDevice != null)
		{
			// The message is only set when present, so a "_push_msg" the caller already placed in
			// secretMsg survives a null pushMessage.
			if(pushMessage != null) secretMsg.put("_push_msg", pushMessage);
			secretMsg.put("_add_info","");
			secretMsg.put("_category",push_category);
			// The same integer is written under both "sub_category" and "category". The string
			// push_category goes under "_category" and the PushType ordinal under "type".
			secretMsg.put("sub_category",subCategory);
			secretMsg.put("category", subCategory);
			secretMsg.put("type",category.ordinal());

			JSONObject params = new JSONObject();
			params.put("devicetoken", userDevice.getDeviceToken());
			// Maps the stored numeric device type to the agent enum. Its ordinal is sent in the
			// payload and its name is passed separately to MTS.
			OAuthAgentConstants.MobileDevicesType deviceType = MobileDevicesType.getDeviceType(userDevice.getDeviceType());
			params.put("device", deviceType.getDeviceOrdinal());
			params.put("zuid", userDevice.getParent().getZuid());
			params.put("notification", secretMsg);
			params.put("badge", 1);
			params.put("apnsmode", userDevice.getApnsMode());
			params.put("watchTitle", watchTitle);
			params.put("bgAppRefresh", "true");
			params.put("sound", "true");
			// A delivery delay is added only for re-auth pushes made while the current OAuth token
			// belongs to an SSO mobile app client. The delay comes from the reauth.ios.push.delay
			// setting and defaults to 2.
			if (AccountsUtil.getCurrentOAuthToken() != null
			        && AccountsUtil.getCurrentOAuthToken().getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType()
			        && category == PushType.REAUTH_PUSH)
			{
			    params.put("delay", AccountsConfiguration.getConfigurationTyped("reauth.ios.push.delay", 2));
			}
			params.put("is_device_login",false);
			params.put("appid", userDevice.getAppId());
			params.put("version", userDevice.getDeviceOsVersion());
			params.put("app_version", userDevice.getAppVersion());
			params.put("notificationType", "TOAST");
			params.put("device_name", userDevice.getDeviceName());
			try
            {
                // A new MTS instance is created reflectively for each call. Failures to
                // instantiate it are caught by the same handler as send failures.
                return ((MTSImplementation)MTSImplementation.class.newInstance()).sendPushNotification (userDevice.getDeviceToken(),deviceType.name(), params,category,null);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception occured while sending push alert via MTS", e);
            }
		}
		else
		{
			LOGGER.log(Level.INFO,"@@@@@@@@@@@@------PushUtil User null!-------@@@@@@@@@@@@@@@@ ::: ");
		}
		
		return false;	
	}

	/**
	 * Variant in which the caller controls badge, background refresh, sound and the legacy
	 * "_category" string, and no re-auth delay is applied. The MFA-PUSH-SENT audit is counted
	 * before sending, so it records attempts that then fail. org.json drops a key whose value is
	 * null, so a null pushMsg or addInfo leaves that field out.
	 */
	public static boolean sendPush(UserDevice userDevice,String pushMsg,JSONObject secretMsg,String ipaddress,int badge,String old_category,String addInfo ,String watchTitle,String bgAppRefresh,String sound, PushType type , int category) throws Exception
	{
		if(userDevice!=null)
		{
			AccountsSetup.getInstance().incrementAuditStats("MFA-PUSH-SENT");
			OAuthAgentConstants.MobileDevicesType deviceType = MobileDevicesType.getDeviceType(userDevice.getDeviceType());
			secretMsg.put("_push_msg",pushMsg);
			secretMsg.put("_add_info",addInfo);
			secretMsg.put("_category",old_category);
			secretMsg.put("sub_category",category);
			secretMsg.put("type", type.ordinal());
			secretMsg.put("category", category);
			JSONObject params = new JSONObject();
			params.put("devicetoken", userDevice.getDeviceToken());
			params.put("device", deviceType.getDeviceOrdinal());
			params.put("zuid", userDevice.getParent().getZuid());
			params.put("notification", secretMsg);
			params.put("badge", badge);
			params.put("version", userDevice.getDeviceOsVersion());
			params.put("app_version", userDevice.getAppVersion());
			params.put("appid", userDevice.getAppId());
			params.put("apnsmode", userDevice.getApnsMode());
			params.put("watchTitle", watchTitle);
			params.put("bgAppRefresh", bgAppRefresh);
			params.put("sound", sound);
			params.put("notificationType", "TOAST");
			params.put("is_device_login",false); 
			params.put("device_name", userDevice.getDeviceName());
			try
            {
                return ((MTSImplementation)MTSImplementation.class.newInstance()).sendPushNotification (userDevice.getDeviceToken(),deviceType.name(), params,type,null);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception occured while sending push via MTS", e);
            }
		}
		else
		{
			LOGGER.log(Level.INFO,"@@@@@@@@@@@@------PushUtil User null!-------@@@@@@@@@@@@@@@@ ::: ");
		}
		
		return false;
	}
	
	/**
	 * Resolves the stored device from the user's account and the permalink computed from the raw
	 * device token, then always sends as SIGNIN_PUSH with sub category 0. The category argument
	 * becomes the legacy "_category" string. If no device is found, the inner call logs and
	 * returns false.
	 */
	public static boolean sendPush(User user,String deviceToken,String pushMsg,JSONObject secretMsg,String ipaddress,int badge,String category,String addInfo ,String watchTitle,String bgAppRefresh,String sound) throws Exception
	{
		if(user!=null)
		{
			UserDevice userDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			return sendPush(userDevice, pushMsg, secretMsg, ipaddress, badge, category, addInfo, watchTitle, bgAppRefresh, sound,PushType.SIGNIN_PUSH,0);
		}
		
		return false;
	}

	/**
	 * Signs with the platform security utility. In development mode a signing failure is swallowed
	 * and null is returned, so callers must tolerate a null signature there.
	 */
	public static String getISCSignature() throws Exception
	{
		String sign = null;
		try
		{
			sign = com.adventnet.iam.security.SecurityUtil.sign();
		}
		catch(Exception e)
		{
			if(!URI.isDevelopmentMode())
			{
				throw e;
			}
		}
		return sign;
	}

	/**
	 * Verifies by decrypting the signature with the RSA public key (base64 X.509) and comparing
	 * the result with the SHA-1 digest of the UTF-8 data. This means the signer must have
	 * encrypted the bare 20-byte digest, not a DigestInfo structure.
	 */
	public static boolean verifySignedData(String pubKeyStr, String signedData, String signature) throws Exception
	{
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		byte[] pubByte=IAMUtil.BASE64_DECODE(pubKeyStr);
		X509EncodedKeySpec KeySpec= new X509EncodedKeySpec(pubByte);
		RSAPublicKey pubKey = (RSAPublicKey)keyFactory.generatePublic(KeySpec);
		MessageDigest sha1 = MessageDigest.getInstance("SHA1"); 
		byte[] hash = sha1.digest(signedData.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pubKey);
		byte[] decryptedHash = cipher.doFinal(IAMUtil.BASE64_DECODE(signature));
		// True is returned only when the lengths match and the loop reaches the last index with
		// every byte equal. Any mismatch, or a length difference, logs and returns false.
		if(hash != null && decryptedHash != null && hash.length == decryptedHash.length) {
		for(int i = 0; i < hash.length; i++) {
			if(hash[i] != decryptedHash[i]) {
				return false;
			}
			else if(i == hash.length-1) {
				return true;
			}
		}
		}
		LOGGER.log(Level.INFO,"@@@@@@@@@@@@------PushUtil Signature Verification failed-------@@@@@@@@@@@@@@@@ ::: ");
		return false;
	}

	/**
	 * Builds an MFA push from the current HTTP request: the user agent gives browser and OS, and
	 * the remote address gives city and country. It chooses title, message and category from
	 * purpose, or from userMFAMode when purpose is not 0 to 2. It then saves the MFA secret into
	 * the temp token and sends through the User-based sendPush. All exceptions are logged, and the
	 * caller receives no result.
	 */
	public static void sendPushNotificationToDevice(HttpServletRequest request, User user, String deviceToken, long tempTokenId, int purpose, int userMFAMode, String addInfo, TFAUserDetails tud)
	{
		try
		{
			String useragent = request.getHeader("User-Agent");
			UserAgent ua = new UserAgent(useragent);
			String browser = ua.getBrowserName();
			String os = ua.getOsName();
			String ipaddress = request.getRemoteAddr();
			String country = null;
			String city = null;
			IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipaddress);
			if(ipinfo != null)
			{
				country = ipinfo.getCountryName();
				city = ipinfo.getCity();
			}
			
			int badge = 1;
			long currentTime = System.currentTimeMillis();
			String sound = "true";
			String additionalInfo = null;
			String category = null;
			String bgAppRefresh = "false";
			String watchTitle = null;
			
			String baseUrl = com.adventnet.iam.internal.Util.getIAMURL();
			
			String PushMsg = null;
			// Only the final else branch keeps this full query string. Purposes 0, 1 and 2 each
			// replace it with just their purpose fields, and whichever value remains is what
			// setMFASecret stores.
			String SecretMsg = "tokenid=" + tempTokenId + "&browser=" + browser + "&city=" + city + "&country=" + country + "&os=" + os + "&ip=" + ipaddress + "&time=" + currentTime + "&url=" + baseUrl;
			JSONObject secretMsgJSON = new JSONObject();
			secretMsgJSON.put("tokenid", tempTokenId);
			secretMsgJSON.put("browser", browser);
			// Missing location is sent as the literal text "null" rather than omitted, so the app
			// always receives both keys.
			secretMsgJSON.put("city", (city != null) ? city : "null");
			secretMsgJSON.put("country", (country != null) ? country : "null");
			secretMsgJSON.put("os", os);
			secretMsgJSON.put("ip", ipaddress);
			secretMsgJSON.put("time", currentTime);
			secretMsgJSON.put("url", baseUrl);
			
			// 0 -> disable 1 -> primary_approve 2-> secondary_device_approved
			if(purpose == 0)
			{
				AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-PUSH-SENT");
				SecretMsg = "&purpose=" + 0;
				secretMsgJSON.put("purpose", 0);
				category = "DISBALE_APPROVAL";
				bgAppRefresh = "true";
				watchTitle = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.DISABLE.REQUEST");
				if(country != null && city != null)
				{
					PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.DISABLE.APPROVAL.WITH.LOCATION",browser,city,country);
				}
				else
				{
					PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.DISABLE.APPROVAL",browser);
				}
			}
			else if(purpose == 1)
			{
				AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-PUSH-SENT");
				// For purpose 1, addInfo is the secondary device's token. It is used both to look
				// up that device and as the "sectoken" in the payload.
				UserDevice userSecDevice = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),AccountsUtil.computeAutoPermaLink(addInfo)).GET();
				SecretMsg = "&purpose=" + 1 + "&sectoken=" + addInfo;
				secretMsgJSON.put("purpose", 1);
				secretMsgJSON.put("sectoken", addInfo);
				if(userSecDevice != null) {
					// When the secondary device is registered, the message's browser slot shows
					// the OneAuth verification label instead of the requesting browser's name.
					browser = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.NEW.SIGNIN.VERIFY.VIA.ONEAUTH");
					if(userSecDevice.getDeviceType() == 0) {
						os = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.OS.NAME.IOS")+userSecDevice.getDeviceOsVersion();
					}
				}
				category = "SETUP_APPROVAL";
				bgAppRefresh = "true";
				watchTitle = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVAL.REQUEST");
				if(country != null && city != null)
				{
					PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVAL.WITH.LOCATION",browser,city,country);
				}
				else
				{
					PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVAL",browser);
				}
			}
			else if(purpose == 2)
			{
				// Purpose 2 sets no category and turns sound off, so the approved notice arrives
				// silently with the payload carrying only purpose 2.
				AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-APPROVED-PUSH-SENT");
				SecretMsg = "&purpose=" + 2;
				secretMsgJSON.put("purpose", 2);
				
				bgAppRefresh = "true";
				sound = "false";
				watchTitle = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVED.REQUEST.TITLE");
				PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVED.REQUEST");
			}
			else
			{
				// Silent lookup: an unmapped mode logs a warning and sends with a null category
				// and no audit count. For example, mode 4 gives "SETUP_APPROVAL" and the audit key
				// "MFA-PUSHNOTIFICATION-SCANQR-SENT".
				PushCatergory cat = PushCatergory.valueOf(userMFAMode, true);
				if (cat != null) {
					AccountsSetup.getInstance().incrementAuditStats(cat.getAuditType());
					category = cat.getCategory();
				} else {
					LOGGER.log(java.util.logging.Level.WARNING, "Invalid User mode present"+userMFAMode);
				}
				
				bgAppRefresh = "true";
				watchTitle = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.LOGIN.REQUEST");
				if(country != null && city != null)
				{
					PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.LOGIN.VERIFICATION.REQUEST.WITH.LOCATION",browser,city,country);
				}
				else
				{
					PushMsg = com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.TFA.PUSH.LOGIN.VERIFICATION.REQUEST",browser);
				}
			}
			
			// The secret is attached to the serialized TFA details before the push goes out, so
			// the stored temp token already holds it when the device responds. A tempTokenId of -1
			// skips the token update.
			tud.setMFASecret(SecretMsg);
			String details = tud.toJsonString(); //Serialized Data
			if(tempTokenId != -1)
			{
				AccountsProto.Account.User.AuthToken at = CSPersistenceAPIImpl.getAuthTokenForTokenId(String.valueOf(tempTokenId), AccountsConstants.TokenType.mfaauth.name(), user);
				CSPersistenceAPIImpl.updateTempTokenDetails(user, at.getToken(), details);
			}

			// additionalInfo is never assigned, so "_add_info" is always dropped from the payload.
			// The boolean result of the send is not checked.
			sendPush(user, deviceToken, PushMsg, secretMsgJSON, ipaddress, badge, category, additionalInfo, watchTitle, bgAppRefresh, sound);
		}
		catch(Exception ex) {
			LOGGER.log(java.util.logging.Level.WARNING, "Exception occured during sendPushNotificationToDevice",ex);
		}
	}

	/**
	 * Maps a user MFA mode to the push category string and the audit counter name used by the
	 * fallback branch of sendPushNotificationToDevice. Modes 2, 3, 4, 5 and 7 are mapped. Modes 2
	 * and 7 share the same category and counter, and there is no entry for 6.
	 */
	public enum PushCatergory
	{
		ENABLE_TFA_TOUCH_ID(2, "TOUCHID_APPROVAL","MFA-TOUCHID-PUSH-SENT"),
		ENABLE_TFA_QR(3, "SCAN_QR_APPROVAL","MFA-PUSHNOTIFICATION-PUSH-SENT"), 
		ENABLE_TFA_PUSH(4, "SETUP_APPROVAL","MFA-PUSHNOTIFICATION-SCANQR-SENT"),
		ENABLE_TFA_TOTP(5, "TOTP_APPROVAL","MFA-PUSHNOTIFICATION-TOTP-SENT"),
		ENABLE_TFA_FACEID(7, "TOUCHID_APPROVAL","MFA-TOUCHID-PUSH-SENT");
		
		int usermode;
		String category;
		String auditType;
		
		PushCatergory(int pref, String cat,String auditype)
		{
			usermode = pref;
			category = cat;
			auditType = auditype;
		}

		public int getUserMode()
		{
			return usermode;
		}

		public String getCategory()
		{
			return category;
		}

		public String getAuditType()
		{
			return auditType;
		}

		/**
		 * Overloads the generated valueOf(String) by matching on the mode number. With silent set
		 * to true an unknown mode yields null; otherwise it throws IllegalArgumentException.
		 */
		public static PushCatergory valueOf(int mode, boolean silent) {
			for (PushCatergory sot : PushCatergory.values()) {
				if (sot.getUserMode() == mode) {
					return sot;
				}
			}
			if (silent) {
				return null;
			} else {
				throw new IllegalArgumentException("No enum const type " + mode);
			}
		}
	}
	
	/**
	 * Used as the cache lifetime for service push records. Each write in generatePushNotification
	 * and verifyPushNotification passes it again, so recording a response restarts the expiry
	 * window.
	 */
	public static int getPushTempTokenValidity()
	{
		return AccountsConfiguration.PUSH_TMP_TOKEN_VALIDITY.toIntValue();
	}
	
	/**
	 * Transaction token made of ten random characters, a hyphen and the current System.nanoTime
	 * value, for example "Ab3...-81234567890123".
	 */
	public static String generatePushTransactionId()
	{
		return MailUtil.Generator.RandomCode.generate(10) + "-" + System.nanoTime(); 
	}
	
	/**
	 * @param service
	 * @param user
	 * @param device
	 * @param data
	 * @return 
	 *         <li>code - status code</li>
	 *         <li>message</li>
	 */
	public static JSONObject generatePushNotification(Service service, User user, UserDevice device, JSONObject data)
	{
		// Creates the service push transaction. It caches a PENDING record keyed by user and
		// token, optionally registers a websocket-style anonymous user and a trusted callback URL,
		// then sends a GENERAL_PUSH/SERVICE_PUSH whose payload carries the token so the device can
		// answer through verifyPushNotification. It returns the token and wmsId only on success.
		String serviceName = service.getServiceName();
		String zuid = user.getZuid();
		HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
		String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
		// Private or unknown client addresses are replaced with an empty string before the
		// location lookup, so no location comes from internal IPs.
		remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
		IPInfo ipinfo = IPInfo.getIPInfoWithoutException(remoteIPAddress);
		String useragent = IAMUtil.getUserAgent(currentRequest);
		UserAgent ua = new UserAgent(useragent);
		String wmsId = null;
		JSONObject params = new JSONObject();
		try
		{			
			HashMap<String, String> authTokenDetails = new HashMap<>();
			authTokenDetails.put("push_status", String.valueOf(AccountsInternalConst.DevicePushStatus.PENDING.getStatus()));
			String token =	generatePushTransactionId();
			// The anonymous user is keyed by the transaction token, and its value becomes the
			// wmsId. verifyPushNotification later sends "checkStatus" to that id, and the caller
			// receives it so it can listen.
			Hashtable annonUser = AccountsSetup.getInstance().createAnnonUser(token);
			if(IAMUtil.isValid(annonUser))
			{
				wmsId = annonUser.get(token).toString();
				authTokenDetails.put("wmsId", wmsId);
			}
			// A notify URL is stored only when it belongs to a trusted domain. Any other URL is
			// dropped without an error.
			if(IAMUtil.isValid(data) && data.has("notifyurl") && IAMUtil.isTrustedDomain(data.getString("notifyurl"))) {
				authTokenDetails.put("notifyurl", data.getString("notifyurl"));
			}
			// The record is written before the push is sent, so a device that answers immediately
			// already finds its PENDING entry.
			com.adventnet.iam.internal.Util.cacheInternalAPI.putHashMap(MemCacheConstants.PUSH, MemCacheConstants.getPushTokenKey(zuid, token), authTokenDetails, getPushTempTokenValidity());
			
			JSONObject responseJSON = new JSONObject();
			String watchTitle = I18NUtil.getMessage("IAM.ONEAUTH.PUSH.TITLE");
			// The default text names the user's contact email, or the display name when there is
			// none, and the service. A "title" or "message" in data overrides the defaults.
			String pushMessage = I18NUtil.getMessage("IAM.ONEAUTH.PUSH.MESSAGE",user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayName(), serviceName);	
			
			if(IAMUtil.isValid(data) && data.has("title")) {
				watchTitle = data.getString("title");
			}
			if(IAMUtil.isValid(data) && data.has("message")) {
				pushMessage = data.getString("message");
			}
		
			if(!IAMUtil.isValid(params)) {
				params = new JSONObject();
			}

			AccountsConstants.OrgType orgType = null;
			// The assignment inside each condition picks the app-account org type first and falls
			// back to the service org type. If neither is valid, "orgtype" is left out.
			if(IAMUtil.isValid(orgType = AccountsConstants.OrgType.getAppAccountOrgType(serviceName)))
			{
				params.put("orgtype",orgType.getType());
			}
			else if (IAMUtil.isValid(orgType = AccountsConstants.OrgType.getServiceOrgType(serviceName)))
			{
				params.put("orgtype",orgType.getType());
			}
			
			params.put("_push_title", watchTitle);
			params.put("tokenid", token);
			if(IAMUtil.isValid(ipinfo))
			{
				params.put("city", (ipinfo.getCity() != null) ? ipinfo.getCity() : "null");
				params.put("country", (ipinfo.getCountryName() != null) ? ipinfo.getCountryName() : "null");
				params.put("ip", (ipinfo.getIPAddress() != null) ? ipinfo.getIPAddress() : "null");
			}			
			if(IAMUtil.isValid(ua))
			{
				params.put("browser", ua.getBrowserName());
				params.put("os", ua.getOsName());
			}
			params.put("zuid", zuid);
			params.put("time", System.currentTimeMillis());
			if(IAMUtil.isValid(data) && data.has("custom")) {
				params.put("custom", data.getJSONObject("custom"));
			}
			

			// params becomes the secret payload, and sendPushViaCans adds its routing fields to it
			// in place.
			boolean result = sendPushViaCans(device,watchTitle,pushMessage,params,remoteIPAddress,PushType.GENERAL_PUSH,GeneralPush.SERVICE_PUSH.getSubCategory(),PushType.GENERAL_PUSH.name());
			
			// On failure, the cached PENDING record is not removed and simply expires after the
			// push token validity.
			if(result){
				responseJSON.put("code", IAMStatusCode.StatusCode.SERVICE_PUSH_NOTIFICATION_SENT.getCode());
				responseJSON.put("message", IAMStatusCode.StatusCode.SERVICE_PUSH_NOTIFICATION_SENT.getMessage());
				responseJSON.put("token", token);
				responseJSON.put("wmsId", wmsId);
			}
			else{
	            responseJSON.put("code", IAMStatusCode.StatusCode.SERVICE_PUSH_NOTIFICATION_FAILED.getCode());
	            responseJSON.put("message", IAMStatusCode.StatusCode.SERVICE_PUSH_NOTIFICATION_FAILED.getMessage());
            }
			
			return responseJSON;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured while sending custom push notification for " + serviceName, e);
			return new JSONObject().put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).put("message", e.getMessage());
		}
	}
	
	/**
	 * @param user
	 * @param device
	 * @param token
	 * @param status
	 * @param key
	 * @return
	 *         <li>code - status code</li>
	 *         <li>message</li>
	 */
	public static JSONObject verifyPushNotification(User user, UserDevice device, String token, int status, String key)
	{
		// Records the device's answer for a service push token. The cached status must still be
		// PENDING and the given status must equal ACCEPTED or REJECTED; otherwise
		// INVALID_PUSH_NOTIFICATION_STATUS is returned and nothing changes. An unknown or expired
		// token yields INVALID_TOKEN.
		String zuid = user.getZuid();		
		boolean isValid = false;
		Map<String, String> tokenDetailsMap = null;
		
		try
		{			
			DevicePushStatus deviceStatus = DevicePushStatus.PENDING;
			JSONObject responseJson = new JSONObject();
			if(IAMUtil.isValid(token))
			{
				tokenDetailsMap = com.adventnet.iam.internal.Util.cacheInternalAPI.getHashMap(MemCacheConstants.PUSH, MemCacheConstants.getPushTokenKey(zuid, token));
				if(IAMUtil.isValid(tokenDetailsMap)) {
					isValid = true;
				}
			}
			
			if(isValid)
			{
				// Because only PENDING can move, a second answer for the same token is rejected as
				// an invalid status. A record without "push_status" throws here and ends in the
				// ERROR_IN_PROCESS reply.
				if(IAMUtil.isValid(status) && tokenDetailsMap.get("push_status").equals(String.valueOf(AccountsInternalConst.DevicePushStatus.PENDING.getStatus())) && DevicePushStatus.ACCEPTED.getStatus() == status)
				{
					deviceStatus = DevicePushStatus.ACCEPTED;
				}
				else if(IAMUtil.isValid(status) && tokenDetailsMap.get("push_status").equals(String.valueOf(AccountsInternalConst.DevicePushStatus.PENDING.getStatus())) && DevicePushStatus.REJECTED.getStatus() == status)
				{
					deviceStatus = DevicePushStatus.REJECTED;
				}
				else
				{
					//Invalid Status
					return new JSONObject().put("code", IAMStatusCode.StatusCode.INVALID_PUSH_NOTIFICATION_STATUS.getCode()).put("message", IAMStatusCode.StatusCode.INVALID_PUSH_NOTIFICATION_STATUS.getMessage());
				}
				StatusCode pushStatus = deviceStatus.getStatusCode();
				tokenDetailsMap.put("push_status", String.valueOf(deviceStatus.getStatus()));
				// An optional key from the device is stored as "data" so that
				// getPushNotificationStatus can return it to the service.
				if(IAMUtil.isValid(key)) {
					tokenDetailsMap.put("data", key);
				}
				// The map is cast back to HashMap for the cache API. Rewriting it also restarts
				// the expiry window.
				com.adventnet.iam.internal.Util.cacheInternalAPI.putHashMap(MemCacheConstants.PUSH, MemCacheConstants.getPushTokenKey(zuid, token), (HashMap<String,String>)tokenDetailsMap, getPushTempTokenValidity());
				
				responseJson.put("code", pushStatus.getCode());
				responseJson.put("message", pushStatus.getMessage());
				
				// For a decided status, the waiting client is pinged through the stored wmsId and
				// the stored notify URL is called.
				if(pushStatus != StatusCode.DEVICE_PUSH_PENDING) {
					if(IAMUtil.isValid(tokenDetailsMap.get("wmsId"))) {
						AccountsSetup.getInstance().sendCustomMessage(tokenDetailsMap.get("wmsId"), "checkStatus");
					}
					
					String callbackurl = null;
					if(IAMUtil.isValid(tokenDetailsMap.get("notifyurl"))) {
						callbackurl = tokenDetailsMap.get("notifyurl");
					}
					if(IAMUtil.isValid(callbackurl)) {
						String iscsignature = SecurityUtil.sign();
						// The callback gets the token, the status code, the URL-encoded message
						// and, when present, the encoded data appended after "?". The request is
						// signed with the ISC signature header.
						callbackurl = callbackurl+"?token="+token+"&code="+pushStatus.getCode()+"&message="+URLEncoder.encode(pushStatus.getMessage(), "UTF-8");
						Map<String, String> headers = new HashMap<>();
		    			headers.put("ZS-SystemAuthorization", "SystemAuth "+iscsignature);
						if(IAMUtil.isValid(key)) {
							callbackurl = callbackurl+"&data="+URLEncoder.encode(key, "UTF-8");
						}
						// The callback response is only logged. Because the cache was already
						// updated, an exception during the callback leaves the new status stored
						// while this call returns ERROR_IN_PROCESS.
						String callBackResponse = CSUtil.connectAndPost(callbackurl, null, headers);
						if(IAMUtil.isValid(callBackResponse)) {
							JSONObject callBackResJSON = com.adventnet.iam.internal.Util.convertToJson(callBackResponse);
							LOGGER.log(Level.INFO, "Callback Response {0}", callBackResJSON);
						}
					}
				}
			}
			else
			{
				responseJson.put("code", IAMStatusCode.StatusCode.INVALID_TOKEN.getCode());
				responseJson.put("message", IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
			}
			
			return responseJson;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured while verifying push notification for " + token, e);
			return new JSONObject().put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).put("message", e.getMessage());
		}
	}
	
	/**
	 * @param user
	 * @param token
	 * @return
	 *         <li>code - status code</li>
	 *         <li>message</li>
	 */
	public static JSONObject getPushNotificationStatus(User user, String token)
	{
		// Read-only poll of a service push token. It defaults to DEVICE_PUSH_PENDING and maps the
		// cached ACCEPTED or REJECTED status to the verified or rejected code, adding any
		// device-supplied "data". A missing or non-numeric "push_status" fails parsing and yields
		// ERROR_IN_PROCESS.
		String zuid = user.getZuid();
		boolean isValid = false;
		Map<String, String> tokenDetailsMap = null;

		try
		{			
			StatusCode statusCode = StatusCode.DEVICE_PUSH_PENDING;
			JSONObject responseJson = new JSONObject();
			if(IAMUtil.isValid(token))
			{
				tokenDetailsMap = com.adventnet.iam.internal.Util.cacheInternalAPI.getHashMap(MemCacheConstants.PUSH, MemCacheConstants.getPushTokenKey(zuid, token));
				if(IAMUtil.isValid(tokenDetailsMap)) {
					isValid = true;
				}
			}
						
			if(isValid)
			{
				String data = tokenDetailsMap.get("data");
				if(IAMUtil.isValid(data)) {
					responseJson.put("data", data);
				}
				
				int pushStatus = Integer.parseInt(tokenDetailsMap.get("push_status"));
				if(pushStatus == DevicePushStatus.ACCEPTED.getStatus()) {
					statusCode = StatusCode.DEVICE_PUSH_VERIFIED;
				}
				else if(pushStatus == DevicePushStatus.REJECTED.getStatus()) {
					statusCode = StatusCode.DEVICE_PUSH_REJECTED;
				}
				
				responseJson.put("code", statusCode.getCode());
				responseJson.put("message", statusCode.getMessage());
			}
			else
			{
				responseJson.put("code", IAMStatusCode.StatusCode.INVALID_TOKEN.getCode());
				responseJson.put("message", IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
			}
			
			return responseJson;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occured while getting push status for " + token, e);
			return new JSONObject().put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).put("message", e.getMessage());
		}
	}

	/**
	 * Request-based enrichment before the core send. It adds the session id as "tokenid", browser
	 * and OS, location, client IP, time, server URL, zuid, a decrypted old zuid for DC-migrated
	 * devices, a migration flag, and service and mobile-SSO display names. It then delegates to
	 * the public sendPushViaCans. The caller's secretParams is mutated, and any exception yields
	 * false.
	 */
	private static boolean sendPushViaCans(HttpServletRequest request, String sessionId, UserDevice userDevice, String watchTitle, String pushMessage,IPInfo ipinfo,UserAgent ua,PushType pushType,int subCategory,JSONObject secretParams,String category)
	{
		try
        {
			JSONObject secretMsgJSON = ((secretParams!=null)?secretParams:new JSONObject());
            if(sessionId != null) {
        		secretMsgJSON.put("tokenid", sessionId);
            }
            
            if(ua!=null) {
                secretMsgJSON.put("browser", ua.getBrowserName());
                secretMsgJSON.put("os", ua.getOsName());
            }
            String city = null;
            String country = null;
            if (ipinfo != null)
            {
                city = ipinfo.getCity();
                country = ipinfo.getCountryName();
            }
            secretMsgJSON.put("city", (city != null) ? city : "null");
            secretMsgJSON.put("country", (country != null) ? country : "null");
            
            // The IP comes from the raw remote address, not from the IP lookup. City and country
            // fall back to the text "null" when the lookup fails.
            secretMsgJSON.put("ip", request.getRemoteAddr());
    		secretMsgJSON.put("time", System.currentTimeMillis());
    		secretMsgJSON.put("url", com.adventnet.iam.internal.Util.getServerUrl(request));
    		String zuid = userDevice.getParent().getZuid();
		    secretMsgJSON.put("zuid",zuid);
            if(AccountsInternalConst.DeviceAuthMode.dcmigrated.getIntValue() == userDevice.getMode())
            {
                // Only devices in the dcmigrated mode read the user's "user_migrated_zuid"
                // property. It is decrypted with the cross-DC label and sent as "old_zuid".
                AccountsProto.Account.User.Properties props = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(userDevice.getParent().getZaid(), userDevice.getParent().getZuid(), "user_migrated_zuid"));
                if(props != null) {
                    secretMsgJSON.put("old_zuid", CryptoUtil.EARDecrypt(AccountsInternalConst.AccountsEARLabel.CROSSDC_ACCOUNTS_EAR_SECRET_LABEL.getLabel(), props.getPropValue(), false));
                }
            } 
            // Organizations listed in the ONEAUTH_PREMIGRATION_ENABLED_ORGS setting are flagged so
            // the app handles the push in migration mode.
            if(AccountsConfiguration.ONEAUTH_PREMIGRATION_ENABLED_ORGS.checkCommaSpearatedList(userDevice.getParent().getZaid(),false))
            {
                secretMsgJSON.put("is_migration_mode",true);
            }
            
            AppResourceProto.App app = Util.getApp(request.getParameter("servicename"));
            // An unknown or missing "servicename" parameter falls back to the AaaServer app. If
            // that lookup is also null, the display-name line throws and the method returns false.
            app=( app==null ? Util.getApp("AaaServer") : app);
			// The mobile SSO display name is added only when the IAM_CID parameter resolves to
			// registered app details.
			OAuthMobileDetails mobDetails = OAuthMobileSSOUtil.getAppDetails(request.getParameter("IAM_CID"));
			if (mobDetails != null) {
				secretMsgJSON.put("mobilesso_display_name",mobDetails.getDisplayName());
			}
			secretMsgJSON.put("service_display_name",app.getDisplayName());
            secretMsgJSON.put("service_name",app.getAppName());
			
			return PushUtil.sendPushViaCans(userDevice, watchTitle, pushMessage, secretMsgJSON, request.getRemoteAddr(), pushType, subCategory, category);
        }
        catch (Exception e)
        {
	        LOGGER.log(Level.SEVERE, "Exception while sending push to cans", e);
        }
		return false;
	}

	/**
	 * Password recovery is sent as PWD_RECOVERY_PUSH with the preference value as sub category.
	 * Any other pushType is sent as GENERAL_PUSH with the REMOVE_IP_PUSH sub category 1 and the
	 * category name GENERAL_PUSH.
	 */
	public static boolean sendPushNotificationForAccountRecovery(HttpServletRequest request, String sessionId, User user, UserDevice userDevice,JSONObject secretParams, DevicePrefOption pref, PushType pushType)
	{
		String ipaddress = request.getRemoteAddr();
		IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipaddress);
		String useragent = request.getHeader("User-Agent");
		UserAgent ua = new UserAgent(useragent);
		String watchTitle = I18NUtil.getMessage( (PushType.PWD_RECOVERY_PUSH == pushType) ? "IAM.PASSWORD.RECOVERY.PUSH.VERIFY.WATCH.TITLE" : "IAM.RESET.IP.PUSH.VERIFY.WATCH.TITLE");
		String pushMessage = null;

		// The location variant is chosen whenever the lookup returned an object, even if its city
		// or country is null.
		if(ipinfo != null)
		{
			pushMessage = I18NUtil.getMessage( (PushType.PWD_RECOVERY_PUSH == pushType) ? "IAM.PASSWORD.RECOVERY.PUSH.VERIFY.MESSAGE.WITH.LOCALE" : "IAM.RESET.IP.PUSH.VERIFY.MESSAGE.WITH.LOCALE", user.getDisplayName(), ua.getBrowserName(), ipinfo.getCity(), ipinfo.getCountryName());
		}
		else
		{
			pushMessage = I18NUtil.getMessage( (PushType.PWD_RECOVERY_PUSH == pushType) ? "IAM.PASSWORD.RECOVERY.PUSH.VERIFY.MESSAGE" : "IAM.RESET.IP.PUSH.VERIFY.MESSAGE", user.getDisplayName(), ua.getBrowserName());
		}

		// pref.getValue() is evaluated only on the password-recovery branch of the conditional, so
		// pref may be null for other push types.
		return sendPushViaCans(request, sessionId, userDevice, watchTitle, pushMessage, ipinfo, ua, PushType.PWD_RECOVERY_PUSH==pushType?pushType:PushType.GENERAL_PUSH, PushType.PWD_RECOVERY_PUSH==pushType?pref.getValue():GeneralPush.REMOVE_IP_PUSH.getSubCategory(), secretParams, PushType.PWD_RECOVERY_PUSH==pushType? pushType.name() : PushType.GENERAL_PUSH.name());
	}

	/**
	 * Picks one of three message styles. An extension sign-in that carries "app_name" uses the
	 * extension title and its "label", which becomes an empty string when absent. A OneAuth 2.0 or
	 * newer device gets the OneAuth text. Everything else gets the legacy login text with optional
	 * location. The send is always SIGNIN_PUSH with the preference value as sub category.
	 */
	public static boolean sendPushNotificationForSignIn(HttpServletRequest request, String sessionId, User user, UserDevice userDevice,JSONObject secretParams,AuthType type,DevicePrefOption pref,String category)
	{
		String ipaddress = request.getRemoteAddr();
		IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipaddress);
		String useragent = request.getHeader("User-Agent");
		UserAgent ua = new UserAgent(useragent);
		
		String watchTitle = null;
		String pushMessage = null;
		if(AuthType.extension == type && secretParams != null && secretParams.has("app_name")) {
			watchTitle = I18NUtil.getMessage("IAM.EXTENSION.SIGNIN.PUSH.TITLE", secretParams.get("app_name"));
			pushMessage =  secretParams.optString("label");
		}
		else if(UserDeviceUtil.isOneAuthAboveRequiredVersion(userDevice, "2.0")) {
			watchTitle = I18NUtil.getMessage("IAM.ONEAUTH.SIGNIN.PUSH.TITLE");
			pushMessage = I18NUtil.getMessage("IAM.ONEAUTH.SIGNIN.PUSH.MESSAGE", user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayName(), ua.getBrowserName(), ua.getOsName());
		}
		else {
			watchTitle = I18NUtil.getMessage("IAM.TFA.PUSH.LOGIN.REQUEST");
			if(ipinfo != null)
			{
				pushMessage = I18NUtil.getMessage("IAM.TFA.PUSH.LOGIN.VERIFICATION.REQUEST.WITH.LOCATION.WITH.NAME", user.getDisplayName(), ua.getBrowserName(), ipinfo.getCity(), ipinfo.getCountryName());
			}
			else
			{
				pushMessage = I18NUtil.getMessage("IAM.TFA.PUSH.LOGIN.VERIFICATION.REQUEST.WITH.NAME", user.getDisplayName(), ua.getBrowserName());
			}
		}
		return sendPushViaCans(request, sessionId, userDevice, watchTitle, pushMessage, ipinfo, ua, PushType.SIGNIN_PUSH, pref.getValue(), secretParams, category);
	}

	/**
	 * The user comes from the current request context, not from a parameter. Devices that support
	 * re-auth pushes get REAUTH_PUSH, which can also pick up the SSO mobile delay in
	 * sendPushViaCans. Others fall back to SIGNIN_PUSH, and the category string always matches the
	 * chosen type's name.
	 */
	public static boolean sendPushNotificationForReauth(HttpServletRequest request, String sessionId, UserDevice userDevice, DevicePrefOption pref, JSONObject secretParams)
	{
		final User user = IAMUtil.getCurrentUser();
		final String ipaddress = request.getRemoteAddr();
		final IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipaddress);
		final UserAgent ua = new UserAgent(IAMUtil.getUserAgent(request));

		String watchTitle = null;
        String pushMessage = null;
		if (UserDeviceUtil.isOneAuthAboveRequiredVersion(userDevice, "2.0"))
		{
		    watchTitle = I18NUtil.getMessage("IAM.ONEAUTH.REAUTH.PUSH.TITLE");
		    pushMessage = I18NUtil.getMessage("IAM.ONEAUTH.REAUTH.PUSH.MESSAGE", user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayName(), ua.getBrowserName(), ua.getOsName());
		}
		else
		{
		    watchTitle = I18NUtil.getMessage("IAM.TFA.PUSH.REAUTH.REQUEST");
		    if (ipinfo != null)
	        {
	            pushMessage = I18NUtil.getMessage("IAM.TFA.PUSH.REAUTH.VERIFICATION.REQUEST.WITH.LOCATION.WITH.NAME", user.getDisplayName(), ua.getBrowserName(), ipinfo.getCity(), ipinfo.getCountryName());
	        }
	        else
	        {
	            pushMessage = I18NUtil.getMessage("IAM.TFA.PUSH.REAUTH.VERIFICATION.REQUEST.WITH.NAME", user.getDisplayName(), ua.getBrowserName());
	        }
		}

		PushType pushType = UserDeviceUtil.isReauthPushSupportedDevice(userDevice) ? PushType.REAUTH_PUSH : PushType.SIGNIN_PUSH;
        return sendPushViaCans(request, sessionId, userDevice, watchTitle, pushMessage, ipinfo, ua, pushType, pref.getValue(), secretParams, pushType.name());
	}
}
