/*
 * Sends multi-factor authentication push notifications to a user's registered mobile device
 * through a notification server, and checks RSA signatures over given data.
 * sendPushNotificationToDevice reads browser, OS, IP and location for the request and chooses a
 * category, watch title and message for the given purpose. It builds an ampersand-joined secret
 * string, stores it on the TFA details and, when a temporary token id is given, on that token,
 * then calls sendPush. sendPush looks up the device record, signs the call with getISCSignature
 * and posts form parameters to an Android or iOS endpoint chosen by device type. PushCatergory
 * maps a user MFA mode number to a category and an audit counter.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAUserDetails;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.URI;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PushUtil {

    private static final Logger LOGGER      = Logger.getLogger(PushUtil.class.getName());
    /**
     * Purpose codes for sendPushNotificationToDevice; each branch also writes its code into the
     * secret string as purpose=N, so the receiving app can tell the cases apart.
     */
    public static final int PUSH_DISABLE_APPROVAL_KEY = 0;
    public static final int PUSH_PRIMARY_APPROVE_SECONDARY_KEY = 1;
    public static final int PUSH_SECONDARY_DEVICE_APPROVED_KEY = 2;

    /**
     * Returns true once the Android (type 1) or iOS (type 0) post returns without throwing. It
     * returns false for a null user, a missing device record or any other device type. Lookup and
     * signing exceptions propagate to the caller.
     */
    public static boolean sendPush(final User user, final String deviceToken, final String pushMsg, final String secretMsg, final String ipaddress, final int badge, final String category, final String addInfo, final String watchTitle, final String bgAppRefresh, final String sound) throws Exception {
        if (user != null) {
            AccountsProto.Account.User.UserDevice ud = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), deviceToken).GET();
            // The second argument is used when the key is not configured.
            String cansURL = AccountsConfiguration.getConfiguration("cans.server.url", "https://cans.localzoho.com");
            if (ud != null) {
                // The counter is bumped before the device type is checked, so a device of an
                // unsupported type is still counted as sent.
                AccountsSetup.getInstance().incrementAuditStats("MFA-PUSH-SENT");
                String signature = getISCSignature();
                // Android receives the message, category, extra info and secret as one URL-encoded
                // JSON value built by getJSON. iOS receives them as separate form fields, with
                // only the secret encoded.
                if(ud.getDeviceType() == 1) {
                    String params = "registration_id=" + ud.getDeviceToken()
                    		+ "&notification=" + Util.encode(getJSON(pushMsg, category, addInfo, secretMsg))
							+ "&iscsignature=" + signature;
					String url = cansURL+"/android/pushnotification";
					CSUtil.connectAndPost(url, 3000, params, ipaddress, false);
					return true;
              } else if(ud.getDeviceType() == 0) {
					String params = "devicetoken=" + ud.getDeviceToken()
                        + "&badge=" + badge
                        + "&category=" + category
						+ "&version=" + ud.getDeviceOsVersion()
                        + "&appid=" + ud.getAppId()
                        + "&apnsmode=" + ud.getApnsMode()
                        + "&addInfo=" + addInfo
                        + "&watchTitle=" + watchTitle
                        + "&bgAppRefresh=" + bgAppRefresh
                        + "&sound=" + sound
                        + "&pushmsg=" + pushMsg
                        + "&randomnumber=" + com.adventnet.iam.internal.Util.encode(secretMsg)
                        + "&iscsignature=" + signature;
					String url = cansURL+"/ios/pushnotification";
					CSUtil.connectAndPost(url, 3000, params, ipaddress, false);
					return true;
               } else {
                    LOGGER.log(Level.INFO, "@@@@@@@@@@@@------PushUtil User device type is neither iOS nor Andorid!-------@@@@@@@@@@@@@@@@ ::: ");
					return false;
               }
            } else {
                LOGGER.log(Level.INFO, "@@@@@@@@@@@@------PushUtil No primary user device found!-------@@@@@@@@@@@@@@@@ ::: ");
				return false;
            }
        } else {
                LOGGER.log(Level.INFO, "@@@@@@@@@@@@------PushUtil User null!-------@@@@@@@@@@@@@@@@ ::: ");
				return false;
        }        
    }
    
    /**
     * If secretMsg contains '&', it is read as k=v pairs that become top-level JSON keys. For
     * example, "tokenid=5&os=Mac" gives {"tokenid":"5","os":"Mac",...}. Otherwise the whole string
     * goes under _secret_msg. Any exception, such as a null secret or a pair with no '=', is
     * logged and yields an empty string.
     */
    private static String getJSON(String pushMsg, String category, String addInfo, String secretMsg) {
    	String json = "";
		try
        {
            JSONObject jo = new JSONObject();
    		if(secretMsg.contains("&")) {
	    		String[] params = secretMsg.split("&");
		    	for (String pair : params) {
		    		// Only the text between the first and second '=' is kept as the value, so a
		    		// value that itself contains '=' is cut short.
		    		String[] comp = pair.split("=");
		    		jo.put(comp[0], comp[1]);
		    	}
			} else {
				jo.put("_secret_msg", secretMsg);
			}
    		jo.put("_push_msg", pushMsg);
    		jo.put("_add_info", addInfo);
    		jo.put("_category", category);
    		json = jo.toString();    		
        } catch(Exception e) {
            LOGGER.log(Level.INFO, "@@@@@@@@@@@@------PushUtil JSON formation error!-------@@@@@@@@@@@@@@@@ ::: ", e);
        }
        return json;
    }

    /**
     * In development mode a signing failure is swallowed and null is returned. sendPush then
     * concatenates it, sending the literal text "null" as iscsignature. In any other mode the
     * exception is rethrown.
     */
    public static String getISCSignature() throws Exception {
        String sign = null;
        try {
            sign = com.adventnet.iam.security.SecurityUtil.sign();
        } catch (Exception e) {
            if (!URI.isDevelopmentMode()) {
                throw e;
           }
        }
        return sign;
    }
    
    /**
     * The base64 X.509 key is decoded and the SHA-1 digest of the UTF-8 data is computed. The
     * base64 signature is RSA-decrypted with PKCS#1 padding, and the recovered bytes must equal
     * the 20-byte digest exactly. A signature whose recovered block carries anything besides the
     * bare digest fails the length check.
     */
    public static boolean verifySignedData(String pubKeyStr, String signedData, String signature) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] pubByte = IAMUtil.BASE64_DECODE(pubKeyStr);
        X509EncodedKeySpec KeySpec = new X509EncodedKeySpec(pubByte);
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(KeySpec);
        MessageDigest sha1 = MessageDigest.getInstance("SHA1");
    	byte[] hash = sha1.digest(signedData.getBytes("UTF-8"));
    	Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] decryptedHash = cipher.doFinal(IAMUtil.BASE64_DECODE(signature));
        // The loop returns true only on reaching the last index with every byte equal. A length
        // mismatch skips the loop, logs and returns false.
        if (hash != null && decryptedHash != null && hash.length == decryptedHash.length) {
            for (int i=0; i<hash.length; i++) {
                if(hash[i] != decryptedHash[i]) {
                    return false;
                } else if(i == (hash.length -1)) {
                    return true;
                }
            }    
        }
        LOGGER.log(Level.INFO, "@@@@@@@@@@@@------PushUtil Signature Verification failed-------@@@@@@@@@@@@@@@@ ::: ");
        return false;
    }
    
    /**
     * Every exception, including a missing User-Agent or token lookup failure, is logged and
     * swallowed, so callers get no signal of failure. The TFA details are updated before the
     * token, and the token before the push.
     */
    public static void sendPushNotificationToDevice( HttpServletRequest request, User user, String deviceToken, long tempTokenId, int purpose, int userMFAMode, String addInfo, TFAUserDetails tud) {
    	try {
		    String useragent= request.getHeader( "User-Agent" );
		    com.adventnet.iam.security.UserAgent ua = new com.adventnet.iam.security.UserAgent( useragent );
		    String browser = ua.getBrowserName();
		    String os = ua.getOsName();
		    String ipaddress = request.getRemoteAddr();
		    // If the IP lookup fails or finds nothing, country and city stay null. They then
		    // appear as the text "null" in the secret string, and the location-free message is
		    // chosen.
		    String country=null, city=null;
		    IPInfo ipinfo = null;
		    try{
		    	ipinfo = IPInfo.getIPInfo(ipaddress);
			    if(ipinfo != null) {
		    		country = ipinfo.getCountryName();
		    		city = ipinfo.getCity();
		    	}
	    	}
	    	catch(Exception e){
	    		LOGGER.log(Level.WARNING, "Exception while getting ipinfo for push", e);
	    	}
		    int badge = 1;
		    long currentTime = System.currentTimeMillis();
		    String sound = "true";
		    String additionalInfo = null;
		    String category = null;	// Default category
		    String bgAppRefresh = "false";
		    String watchTitle = null;
		    String SecretMsg = null;
		    String baseUrl = Util.getIAMURL();
		    String PushMsg = null;
	    	if(purpose == PUSH_DISABLE_APPROVAL_KEY) {
				AccountsSetup.getInstance().incrementAuditStats("MFA-DISABLE-PUSH-SENT");
				SecretMsg = "tokenid="+tempTokenId+"&purpose="+PUSH_DISABLE_APPROVAL_KEY+"&browser="+browser+"&city="+city+"&country="+country+"&os="+os+"&ip="+ipaddress+"&time="+currentTime+"&url="+baseUrl;
				category = "DISBALE_APPROVAL";
				bgAppRefresh = "true";
				watchTitle = Util.getI18NMsg(request, "IAM.TFA.PUSH.DISABLE.REQUEST");
				// The location variant of the message is used only when both city and country are
				// known.
				if(country != null && city != null) {
					PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.DISABLE.APPROVAL.WITH.LOCATION", browser, city, country);
				} else {
					PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.DISABLE.APPROVAL", browser);
				}
	    	} else if (purpose == PUSH_PRIMARY_APPROVE_SECONDARY_KEY) {
				AccountsProto.Account.User.UserDevice userSecDevice = null;
				AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-PUSH-SENT");
				// For this purpose addInfo holds the secondary device's token. That device is
				// looked up, and the token is sent as sectoken.
				userSecDevice = Accounts.getUserDeviceURI(user.getZaid(), Long.valueOf(user.getZUID()), addInfo).GET();
				SecretMsg = "tokenid="+tempTokenId+"&purpose="+PUSH_PRIMARY_APPROVE_SECONDARY_KEY+"&browser="+browser+"&city="+city+"&country="+country+"&os="+os+"&ip="+ipaddress+"&time="+currentTime+"&url="+baseUrl+"&sectoken="+addInfo;
				// SecretMsg is already built at this point, so the secret keeps the request's
				// browser and OS. Only the shown message uses the app name, and for an iOS
				// secondary device the localized iOS label plus its OS version.
				if(userSecDevice != null) {
					browser = Util.getI18NMsg(request, "IAM.ONE.AUTH.APP");
					if(userSecDevice.getDeviceType() == 0) {
						os = Util.getI18NMsg(request, "IAM.IOS")+userSecDevice.getDeviceOsVersion();
					}
				}
				category = "SETUP_APPROVAL";
				bgAppRefresh = "true";
				watchTitle = Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVAL.REQUEST");
				if(country != null && city != null) {
					PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVAL.WITH.LOCATION", browser, city, country);
				} else {
					PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVAL", browser);
				}
	    	} else if (purpose == PUSH_SECONDARY_DEVICE_APPROVED_KEY) {
				AccountsSetup.getInstance().incrementAuditStats("MFA-SEC-APPROVED-PUSH-SENT");
				SecretMsg = "tokenid="+tempTokenId+"&purpose="+PUSH_SECONDARY_DEVICE_APPROVED_KEY+"&browser="+browser+"&city="+city+"&country="+country+"&os="+os+"&ip="+ipaddress+"&time="+currentTime+"&url="+baseUrl;
				bgAppRefresh = "true";
				sound = "false";
				watchTitle = Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVED.REQUEST.TITLE");
				PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.SECONDARY.DEVICE.APPROVED.REQUEST");
			} else {
		        // Any other purpose is treated as a login request whose category comes from the
		        // MFA mode. For example, mode 4 maps to SETUP_APPROVAL, while an unknown mode
		        // leaves the category null. The secret string here carries no purpose field.
		        com.zoho.accounts.internal.util.PushUtil.PushCatergory cat = com.zoho.accounts.internal.util.PushUtil.PushCatergory.valueOf(userMFAMode, true);
		        if(cat != null){
					AccountsSetup.getInstance().incrementAuditStats(cat.getAuditType());
		            category = cat.getCategory();
		        }  else {
                    LOGGER.log(Level.WARNING, "Invalid User mode present"+userMFAMode);
		        }
				bgAppRefresh = "true";
				watchTitle = Util.getI18NMsg(request, "IAM.TFA.PUSH.LOGIN.REQUEST");
				SecretMsg = "tokenid="+tempTokenId+"&browser="+browser+"&city="+city+"&country="+country+"&os="+os+"&ip="+ipaddress+"&time="+currentTime+"&url="+baseUrl;
				if(country != null && city != null) {
					PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.LOGIN.VERIFICATION.REQUEST.WITH.LOCATION", browser, city, country);
				} else {
					PushMsg = Util.getI18NMsg(request, "IAM.TFA.PUSH.LOGIN.VERIFICATION.REQUEST", browser);
				}					
	    	}
	    	tud.setMFASecret(SecretMsg);
	    	String details = tud.toJsonString();
            // A token id of -1 means there is no temporary token to update. A null AuthToken
            // result leads to an exception that the outer catch logs, and the push is then never
            // sent.
            if(tempTokenId != -1){
					AccountsProto.Account.User.AuthToken at = CSPersistenceAPIImpl.getAuthTokenForTokenId(String.valueOf(tempTokenId),AccountsConstants.TokenType.mfaauth.name(), user);
					CSPersistenceAPIImpl.updateTempTokenDetails(user, at.getToken(), details);	
            }
			// additionalInfo is never assigned, so null is passed on, not this method's addInfo.
			// The boolean result of sendPush is not used.
			sendPush(user, deviceToken, PushMsg, SecretMsg, ipaddress, badge, category, additionalInfo, watchTitle, bgAppRefresh, sound);			
    	} catch(Exception e) {
    		LOGGER.log(Level.WARNING, "Exception occured during sendPushNotificationToDevice", e);
    	}    
    }
    
    
	/**
	 * Each constant pairs a user MFA mode number with the push category and audit counter name.
	 * Modes 2 and 7 share both values.
	 */
	enum PushCatergory
	{   
	    ENABLE_TFA_TOUCH_ID(2, "TOUCHID_APPROVAL", "MFA-TOUCHID-PUSH-SENT"),
	    ENABLE_TFA_QR(3, "SCAN_QR_APPROVAL", "MFA-PUSHNOTIFICATION-PUSH-SENT"),
	    ENABLE_TFA_PUSH(4, "SETUP_APPROVAL", "MFA-PUSHNOTIFICATION-SCANQR-SENT"),
	    ENABLE_TFA_TOTP(5, "TOTP_APPROVAL", "MFA-PUSHNOTIFICATION-TOTP-SENT"),
	    ENABLE_TFA_FACEID(7, "TOUCHID_APPROVAL", "MFA-TOUCHID-PUSH-SENT");
	
	    int usermode;
	    String category;
	    String auditType;
	    
	    PushCatergory(int pref, String cat, String auditype){
	        usermode=pref;
	        category = cat;
	        auditType = auditype;
	    }
	    
	    public int getUserMode(){
	        return usermode;
	    }
	    
	    public String getCategory(){
	        return category;
	    }
	    
	    public String getAuditType(){
	    	return auditType;
		}
	    
	    /**
	     * Linear search that returns the first constant whose mode equals preference. When nothing
	     * matches, it returns null if isNullSafed is true and otherwise throws
	     * IllegalArgumentException. This overload sits beside the enum's built-in valueOf(String).
	     */
	    public static com.zoho.accounts.internal.util.PushUtil.PushCatergory valueOf(int preference, boolean isNullSafed) {
	        for (com.zoho.accounts.internal.util.PushUtil.PushCatergory sot : values()) {
	            if (sot.getUserMode() == preference) return sot;
	        }
	        if (isNullSafed) {
	            return null;
	        }
	        throw new IllegalArgumentException("No enum const type " + preference);
	    }
	}



}
