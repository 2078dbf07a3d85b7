/*
 * Issues, resends and checks one-time verification codes for a user's email addresses and mobile
 * numbers, keeping each pending code in one of several stores. The deprecated setup flow keeps a
 * verification-code record addressed by a vcid, records that vcid in the user's token-pair details
 * under '<identifier>_setup', and on a correct code writes the verified email or mobile to the
 * account. The temp-token flow keeps code, creation time and country code in the user's temp token
 * details under 'sms_setup' or 'email_setup', keyed by the encrypted identifier. The
 * unauthenticated flow creates a new temp token holding 'mobile_verify', and the SSO-kit flow
 * keeps a per-session hash map in the cache. In each flow a send call must come first, because it
 * creates the stored entry and the handle that the matching resend and validate calls look up;
 * resends reuse the stored code and creation time rather than making a new one.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE.MOBILESCREENNAME;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserVerificationCode;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the logger and the key constants; every pending code lives in
 * the persistence layer, a temp token or the cache.
 */
public class OTPUtil {

	private static final Logger LOGGER = Logger.getLogger(OTPUtil.class.getName());

	public static final String SETUP_SUFFIX = "_setup";

	/**
	 * Key for the plain code in unauthenticated 'mobile_verify' entries and for the encrypted code
	 * in SSO-kit cache entries.
	 */
	public static final String VERIFICATION_CODE_KEY = "otp";
	/**
	 * Creation time in epoch milliseconds for 'sms_setup', 'mobile_verify' and SSO-kit entries;
	 * the email temp-token flow uses 'created_time' instead, so the two are not interchangeable.
	 */
	public static final String CREATED_TIME_KEY = "ct";

	/**
	 * This method gets Valid Verification Code
	 *
	 * @param zaid User zaid
	 * @param zuid User zuid
	 * @param vcid User vcid
	 */
	public static UserVerificationCode getValidUserVerificationCode(String zaid, String zuid, String vcid) throws IAMException {
		// An invalid vcid, such as null when the caller found no earlier entry, skips the lookup
		// and ends in null.
		UserVerificationCode oldVcidObj = com.adventnet.iam.internal.Util.isValid(vcid) ? RestProtoUtil.GET(Accounts.getUserVerificationCodeURI(zaid, zuid, vcid)) : null;

		if(oldVcidObj != null) {
			// TMP_TOKEN_VALIDTY is read in minutes and turned into milliseconds; with a value of
			// 15 the window is 15 * 60 * 1000 = 900000 ms, so a code made 10 minutes ago (600000
			// ms) is returned and one made 16 minutes ago is not. The boundary is inclusive.
			if(System.currentTimeMillis() - oldVcidObj.getCreatedTime() <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)) {
				return oldVcidObj;
			}
			// An expired record is deleted here, so callers never see it again and a later send
			// creates a fresh vcid.
			RestProtoUtil.DELETE(Accounts.getUserVerificationCodeURI(zaid, zuid, vcid));
		}
		return null;
	}

	/*
	 * validates Verification Code
	 * 
	 * @param zaid User zaid
	 * @param zuid User zuid
	 * @param vcid User vcid
	 * @param verCode User Verification Code
	 * 
	 */
	public static boolean validateUserVerificationCode(String zaid, String zuid, String vcid, String verCode) throws IAMException {

		// Expired records are already deleted inside the lookup, so they fail here just as unknown
		// ones do.
		UserVerificationCode uvc = getValidUserVerificationCode(zaid, zuid, vcid);
		if(uvc != null && uvc.getVerificationCode().equals(verCode)) {
			// A match deletes the record, making the code single use: a second call with the same
			// code and vcid returns false.
			RestProtoUtil.DELETE(Accounts.getUserVerificationCodeURI(zaid, zuid, vcid));
			return true;
		}
		return false;
	}

	/**
	 * Verifies a setup code for an email or mobile and, on success, writes it to the account as
	 * verified. The entry is found under key then '<id>_setup' when key is given, else at the top
	 * level, and is the one written by sendSetupVerificationCode. For an email, makeLoginNumber
	 * becomes the primary flag; for a mobile it makes the number the only mobile screen name. umm
	 * is read only on the mobile path, so the email wrapper passes null.
	 */
	@Deprecated
	private static boolean verifySetupVerificationCode(final User user, final String emailormobile, final String vercode, final UserMobileMode umm, final boolean makeLoginNumber, final String key) throws IAMException, ResourceException {

		try {
	
	        // An empty code or identifier is treated as a failed check, not an error.
	        if(!com.adventnet.iam.internal.Util.isValid(vercode) || !IAMUtil.isValid(emailormobile)) {
	            return false;
	        }
	        // Lowercased so the entry key matches the one built by the send method.
	        String emailormob = emailormobile.toLowerCase();
			
			final UserTokenPairDetails tokenPairDetail = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			
			// With no stored details there is no vcid to check, which is reported as error U136
			// rather than false.
			if(tokenPairDetail == null || !tokenPairDetail.hasDetails()) {
    			throw new IAMException(IAMErrorCode.U136);
    		}
			
			JSONObject tokenJson = null;
			final String details = tokenPairDetail.getDetails();
		
			tokenJson = new JSONObject(details);
			
			JSONObject json = null;
            if(key != null) {
            	json = tokenJson.optJSONObject(key);
            	json = json != null ? json.optJSONObject(emailormob + SETUP_SUFFIX) : null;
            }
            else{
            	json = tokenJson.optJSONObject(emailormob + SETUP_SUFFIX);
            }
            
            // The code check deletes the verification record on success, so it runs before any
            // account write and a repeated call with the same code fails here.
            if(json == null || !validateUserVerificationCode(user.getZaid(),user.getZUID()+"", json.optString("vcid"), vercode)) {
        		return false;
        	}
			
			// Whether the identifier is an email or a mobile is decided from its format, the same
			// way the send method decides it.
			if(Util.isValidEmailId(emailormob)) {
				RestProtoUtil.POSTonPUT(Accounts.getUserEmailURI(user.getZaid(),Long.valueOf(user.getZUID()),emailormob),
						UserEmail.newBuilder().setEmailId(emailormob).setIsPrimary(makeLoginNumber).setIsVerified(true).build());
			}
			else{
				// The country code comes from the stored entry, not from the caller, so it is the
				// one the code was sent with.
				final UserMobile uMobile = UserMobile.newBuilder().setMobile(emailormob).setCountryCode(json.optString("country_code", "")).setVerificationCode("0").setIsVerified(true).setMode(umm.getValue()).build();
				UserMobileURI umuri = Accounts.getUserMobileURI(user.getZaid(), Long.valueOf(user.getZUID()), emailormob);
				if(makeLoginNumber) {
					// Builds the login form of the number from the ISD code of the stored country
					// code and the number itself.
					final String iamFormatMobile = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(uMobile.getCountryCode())+"" ,uMobile.getMobile());
					UserMobile um = umuri.GET();
					// If the number is already on the account and verified, only the screen-name
					// record is added; otherwise the mobile is written with an attribute that asks
					// for it to be added as a screen name in the same call.
					if(um != null && um.getIsVerified()) {
						RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), iamFormatMobile), 
							MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile)
							.setUserMobileStatus(1)
							.build());
					}else {
						RestProtoUtil.POSTonPUT(umuri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), uMobile);
					}
					// Removes every other mobile screen name, leaving the new number as the user's
					// only mobile login.
					RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(user.getZaid(), Long.valueOf(user.getZUID())).getQueryString().setCriteria(
								new Criteria(MOBILESCREENNAME.MOBILE_SCREEN_NAME, Comparator.NOT_EQUALS, iamFormatMobile)
							).build());
				}
				else{
					// Without makeLoginNumber the mobile is only stored as verified.
					RestProtoUtil.POSTonPUT(umuri, uMobile);
				}
			}
			return true;
			
		} catch (JSONException e) {
			// Malformed stored details are logged at FINE and reported as U136.
			if (e instanceof JSONException) {
				LOGGER.log(Level.FINE, "@@@ Exception while readingjson object", e);
				throw new IAMException(IAMErrorCode.U136);
			} else {
				return false;
			}
		} finally {
			// Runs on every exit, including false returns and exceptions, so the next read of the
			// user reflects any account write made above.
			com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
		}

		
	}
	
	/**
	 * Sends a setup code for an email or mobile, reusing a still-valid earlier code when one
	 * exists. A new code gets a new vcid, which is stored in the token-pair details; a reused code
	 * keeps its vcid and creation time, so its expiry window is not extended. Returns the result
	 * of the SMS or mail send, or false on empty input or malformed JSON.
	 */
	@Deprecated
	public static boolean sendSetupVerificationCode(User user,String countryCode, String emailormobile, MobileSMSUseCase msCase, String key) throws IAMException, ResourceException {

		try {
			if(!IAMUtil.isValid(emailormobile)) {
	            return false;
	        }
            boolean isMobile = false;
            String emailormob = emailormobile.toLowerCase();
            // Anything that is not a valid email is treated as a mobile number.
            isMobile = !Util.isValidEmailId(emailormob);
			
			
			final UserTokenPairDetails tokenPairDetail = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			
	        JSONObject	tokenJson = new JSONObject();
			
			String oldVcid = null;
			String verCode = null;
			String vcid = null;
			long createdTime = -1;
			JSONObject mainJson = new JSONObject();
			// When no details exist, tokenJson and mainJson stay empty and oldVcid stays null,
			// which forces a new code below.
			if(tokenPairDetail != null && tokenPairDetail.hasDetails()) {
				tokenJson = new JSONObject(tokenPairDetail.getDetails());
				JSONObject json = null;
	            if(key != null) {
	            	// With a key, entries live in a nested object under that key; mainJson is that
	            	// object, or a new one if the key is absent, so the new entry can be added
	            	// beside existing ones.
	            	mainJson = tokenJson.optJSONObject(key);
	            	if(mainJson != null) {
	            		json = mainJson.optJSONObject(emailormob + SETUP_SUFFIX);
	            	}
	            	else{
						mainJson = new JSONObject();
					}
	            }
	            else{
	            	json = tokenJson.optJSONObject(emailormob + SETUP_SUFFIX);
	            }
	            if(json != null) {
	            	if(isMobile) {
	            		// A mobile entry made for another country code is ignored, so changing the
	            		// country code always issues a new code.
	            		if(countryCode.equals(json.optString("country_code", ""))) {
	            			oldVcid = json.optString("vcid");
	            		}
	            	}
	            	else{
	            		oldVcid = json.optString("vcid");
		            }
	        	}
			}
			
			// A null oldVcid skips the lookup; an expired one is deleted and yields null.
			UserVerificationCode vcode = getValidUserVerificationCode(user.getZaid(),user.getZUID()+"", oldVcid);
		    if(vcode == null)
            {
                verCode = MailUtil.Generator.VerificationCode.generate();
                createdTime = System.currentTimeMillis();
                // SMS.addVerificationCode stores the code and returns the vcid that later verify
                // and resend calls look it up by.
                vcid = SMS.addVerificationCode(user.getZaid(), String.valueOf(user.getZUID()), emailormob, verCode);
            }
            else{
                verCode = vcode.getVerificationCode();
                vcid = oldVcid;
                // Keeping the original creation time means a send made 10 minutes into a 15-minute
                // window still expires 5 minutes later.
                createdTime = vcode.getCreatedTime();
            }
		    JSONObject jsonObj;
	        // Details are written only when the vcid changed; reusing the old code leaves the
	        // stored entry as it is.
	        if(!vcid.equals(oldVcid))
	        {
	            jsonObj = new JSONObject();
	            jsonObj.put("vcid", vcid);
	            if(isMobile) {
	            	jsonObj.put("country_code", countryCode);
	            }
	            
	            // An existing token-pair record is updated; with none, a new record is created,
	            // wrapped in the key when one is given.
	            if(tokenPairDetail != null) {
	            	mainJson.put(emailormob + SETUP_SUFFIX,jsonObj);
	            	if(key != null) {
	            		tokenJson = tokenJson != null ? tokenJson : new JSONObject();
	            		tokenJson.put(key,mainJson);
	            	}
	            	CSPersistenceAPIImpl.updateUserTokenPairDetails(user, key == null ? mainJson.toString() : tokenJson.toString());
	            }
	            else{
	            	JSONObject emailJson = new JSONObject();
	            	emailJson.put(emailormob + SETUP_SUFFIX,jsonObj);
	            	CSPersistenceAPIImpl.generateUserTokenPairDetails(user, key == null ? emailJson.toString() : new JSONObject().put(key,emailJson).toString());
	            }
	        }
    		// The code and created time reach the sender unchanged, whether the code is new or
    		// reused.
    		return isMobile ? SMS.sendVerificationCode(user, countryCode, emailormob, verCode, SMSType.verification_sms, msCase, createdTime) : com.adventnet.iam.internal.Util.sendMailWithCode(user, emailormob, verCode);
	        
		} catch (JSONException ex) {
			// JSON errors are logged at FINE and the method falls through to false.
			LOGGER.log(Level.FINE, "@@@ Exception while reading/writing json object", ex);
		}
		return false;
	}
	
	/**
	 * Resends the code recorded for an email or mobile by an earlier sendSetupVerificationCode,
	 * with its original creation time. It never generates a code: missing details, a missing entry
	 * or an expired code all return false, and the caller has to start over with a fresh send.
	 */
	@Deprecated
	public static boolean reSendSetupVerificationCode(User user,String emailormobile, MobileSMSUseCase usecase, String key) throws IAMException, ResourceException {

		try {
			if(!IAMUtil.isValid(emailormobile)) {
	            return false;
	        }

            String emailormob = emailormobile.toLowerCase();
			
			
			final UserTokenPairDetails tokenPairDetail = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			
			if(tokenPairDetail == null || !tokenPairDetail.hasDetails()) {
    			return false;
    		}
			String details = tokenPairDetail.getDetails();
			
			JSONObject tokenJson = new JSONObject(details);
			
			JSONObject json = null;
            if(key != null) {
            	json = tokenJson.optJSONObject(key);
            	json = json != null ? json.optJSONObject(emailormob + SETUP_SUFFIX) : null;
            }
            else{
            	json = tokenJson.optJSONObject(emailormob + SETUP_SUFFIX);
            }
            
            if(json == null) {
        		return false;
        	}
			
			String vcid = null;
			String countryCode = null;
			// The country code is taken from the stored entry; an email has none.
			boolean isMobile = !Util.isValidEmailId(emailormob);
			if(isMobile) {
				countryCode = json.optString("country_code", "");
			}
			vcid = json.optString("vcid");
			// An expired record is deleted by this lookup, so after this false every later resend
			// also returns false until a new send.
			UserVerificationCode vcode = getValidUserVerificationCode(user.getZaid(),user.getZUID()+"", vcid);
			if(vcode == null) {
				return false;
			}
	        
    		return isMobile ? SMS.sendVerificationCode(user, countryCode, emailormob, vcode.getVerificationCode(), SMSType.verification_sms, usecase, vcode.getCreatedTime()) : com.adventnet.iam.internal.Util.sendMailWithCode(user, emailormob, vcode.getVerificationCode());
	        
		} catch (JSONException ex) {
			LOGGER.log(Level.FINE, "@@@ Exception while reading/writing json object", ex);
		}
		return false;
	}

	/**
	 * Chooses resend or send; on resend the countryCode argument is not used, since the stored one
	 * applies.
	 */
	@Deprecated
	public static boolean sendSetupVerificationSMS(User user,String countryCode, final String mobile, final boolean isResend, MobileSMSUseCase muCase, final String key) throws IAMException, ResourceException {

		return isResend ? reSendSetupVerificationCode(user, mobile, muCase, key) : sendSetupVerificationCode(user, countryCode, mobile, muCase, key);
	}

	/**
	 * Mobile entry point into the shared verify; makeloginNumber turns the verified number into
	 * the user's only mobile screen name.
	 */
	@Deprecated
	public static boolean verifySetupMobile(User user, final String mobile, final String vercode, final UserMobileMode umm, final boolean makeloginNumber, final String key) throws IAMException, ResourceException {
		return verifySetupVerificationCode(user, mobile, vercode, umm, makeloginNumber, key);
	}

	/**
	 * Email form of the send or resend choice; it passes no country code and no SMS use case.
	 */
	@Deprecated
	public static boolean sendSetupVerificationEmail(User user, final String email, final boolean isResend, final String key) throws IAMException, ResourceException {

		return isResend ? reSendSetupVerificationCode(user, email, null, key) : sendSetupVerificationCode(user, null, email, null, key);
	}

	/**
	 * isPrimary is passed as the flag that marks the email primary; no mobile mode is needed for
	 * an email.
	 */
	@Deprecated
	public static boolean verifySetupUserEmail(User user, final String email, final String vercode, final boolean isPrimary, final String key) throws IAMException, ResourceException {
		return verifySetupVerificationCode(user, email, vercode, null, isPrimary, key);
	}

	/**
	 * Sends a new code by SMS and stores it in the user's temp token details as sms_setup, then
	 * encrypted mobile, then key, holding code, country_code and ct. The returned encrypted mobile
	 * is the handle that resendVerificationCode and the User overload of
	 * validateUserVerificationCode take back. Each call replaces the whole sms_setup object, so
	 * only the latest mobile and key stay pending. The details are saved before the SMS goes out;
	 * if sending returns false, INVALID_MOBILE is thrown.
	 */
	public static String sendVerificationCode(User user, final String countryCode, final String mobile, MobileSMSUseCase msCase, final SMSType smsType, final String key) throws Exception {

		final JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
		// The resend and validate methods decrypt this value with the same label and the flag
		// false; the two must match.
		final String encryptedMobile = CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile, false);
		final JSONObject smsJson = new JSONObject();
		final String vcode = MailUtil.Generator.VerificationCode.generate();
		smsJson.put("code", vcode);
		smsJson.put("country_code", countryCode);
		smsJson.put(CREATED_TIME_KEY, System.currentTimeMillis());
		tempTokenDetail.put("sms_setup", new JSONObject().put(encryptedMobile, new JSONObject().put(key, smsJson)));
		CSPersistenceAPIImpl.updateTokenDetails(user, tempTokenDetail);
		// The created time sent with the SMS is read back from the JSON so it equals the stored
		// one.
		if(SMS.sendVerificationCode(user, countryCode, mobile, vcode, smsType, msCase, smsJson.optLong(CREATED_TIME_KEY, -1L))) {
			return encryptedMobile;
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116"));
	}
	
	/**
	 * Resends the stored code to the decrypted mobile with its original country code and creation
	 * time, returning the plain mobile. The window is getTempTokenValidity() seconds times 1000; a
	 * validity of 600 gives 600000 ms. An expired entry, or no sms_setup at all, ends in a
	 * session-expired error; a missing mobile or key, or a failed send, ends in the U116 error.
	 */
	public static String resendVerificationCode(User user, final String encryptedMobile, MobileSMSUseCase msCase, final SMSType smsType, final String key) throws Exception {

		final JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
		if(tempTokenDetail.has("sms_setup")) {
			JSONObject smsJson = tempTokenDetail.getJSONObject("sms_setup").optJSONObject(encryptedMobile);
			smsJson = smsJson != null ? smsJson.optJSONObject(key) : null;
			if(smsJson != null) {
				// A missing ct reads as 0, which makes the age huge, so the entry counts as
				// expired.
				if(System.currentTimeMillis() - smsJson.optLong(CREATED_TIME_KEY) <= (com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000)) {
					final String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, false);
					if(SMS.sendVerificationCode(user, smsJson.optString("country_code"), mobile, smsJson.optString("code"), smsType, msCase, smsJson.optLong(CREATED_TIME_KEY, -1L))) {
						return mobile;
					}
				} else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
				}
			}
			// Reached when the mobile or key has no entry, and also when sending returns false.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116"));
		} else {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
		}
	}

	/**
	 * Checks a code made by sendVerificationCode within the temp-token validity and returns mobile
	 * and country_code on a match. A wrong code throws INVALID_VERIFICATION_CODE; expiry or a
	 * missing sms_setup throws session expired; an unknown mobile or key throws U116. Unlike the
	 * four-string overload, a match leaves the stored entry in place.
	 */
	public static JSONObject validateUserVerificationCode(User user, final String encryptedMobile, final String vcode, final String key) throws Exception {

		final JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
		if(tempTokenDetail.has("sms_setup")) {
			JSONObject smsJson = tempTokenDetail.getJSONObject("sms_setup").optJSONObject(encryptedMobile);
			smsJson = smsJson != null ? smsJson.optJSONObject(key) : null;
			if(smsJson != null) {
				if(System.currentTimeMillis() - smsJson.optLong(CREATED_TIME_KEY) <= (com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000)) {
					// The comparison is exact string equality against the stored code.
					if(vcode.equals(smsJson.optString("code"))) {
						return new JSONObject().putOpt("mobile", CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, false)).putOpt("country_code", smsJson.optString("country_code"));
					}
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_VERIFICATION_CODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.INVALID.VERIFY.CODE"));
				} else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116"));
		} else {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
		}
	}

	/**
	 * Sends with the default OTP_VERIFICATION mail type.
	 */
	public static String sendVerificationEmail(User user, final String email) throws Exception {
		return sendVerificationEmail(user, email, SendMail.MailType.OTP_VERIFICATION);
	}

	/**
	 * The code goes out in a mail of the given type.
	 */
	public static String sendVerificationEmail(User user, final String email, SendMail.MailType mailType) throws Exception {

		// Stores the code under email_setup, then encrypted email, holding code and created_time,
		// replacing any earlier email_setup, then mails it; the encrypted email is returned as the
		// handle for resend and validate.
		final JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
		final String encryptedEmail = CryptoUtil.EAREncrypt("accounts.ear.secret.label", email, false);
		final String verCode = MailUtil.Generator.VerificationCode.generate();
		final JSONObject emailJson = new JSONObject();
		emailJson.putOpt("code", verCode);
		// This flow names the creation time 'created_time', not CREATED_TIME_KEY, and its resend
		// and validate methods read the same name.
		emailJson.putOpt("created_time", System.currentTimeMillis());
		tempTokenDetail.put("email_setup", new JSONObject().putOpt(encryptedEmail, emailJson));
		CSPersistenceAPIImpl.updateTokenDetails(user, tempTokenDetail);

		// The details are saved before sending, so a failed mail still leaves the entry behind,
		// and INVALID_EMAIL is thrown.
		if(com.adventnet.iam.internal.Util.sendMailWithCode(user, email, verCode, mailType)) {
			return encryptedEmail;
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
	}

	/**
	 * Resends with the default OTP_VERIFICATION mail type.
	 */
	public static String  resendVerificationEmail(User user, final String encryptedEmail) throws Exception {
		return resendVerificationEmail(user, encryptedEmail, SendMail.MailType.OTP_VERIFICATION);
	}

	/**
	 * Mails the stored email code again with the given type and returns the plain email. Expiry or
	 * no email_setup throws session expired; an unknown encrypted email or a failed send throws
	 * the invalid-input error.
	 */
	public static String  resendVerificationEmail(User user, final String encryptedEmail, SendMail.MailType mailType) throws Exception {

		final JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
		if(tempTokenDetail.has("email_setup")) {
			final JSONObject emailJson = tempTokenDetail.optJSONObject("email_setup").optJSONObject(encryptedEmail);
			if(emailJson != null) {
				// Same window as the SMS flow: getTempTokenValidity() seconds times 1000,
				// inclusive.
				if(System.currentTimeMillis() - emailJson.optLong("created_time") <= (com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000)) {
					final String emailId = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedEmail, false);
					if(com.adventnet.iam.internal.Util.sendMailWithCode(user, emailId, emailJson.optString("code"), mailType)) {
						return emailId;
					}
				} else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
	}

	/**
	 * Returns the plain email when verCode matches the stored code within the validity window. A
	 * wrong code throws INVALID_VERIFICATION_CODE, expiry or no email_setup throws session
	 * expired, and an unknown encrypted email throws the invalid-input error; the stored entry is
	 * not removed on success.
	 */
	public static String validateUserVerificationEmail(User user, final String encryptedEmail, final String verCode) throws Exception {
		final JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
		if(tempTokenDetail.has("email_setup")) {
			final JSONObject emailJson = tempTokenDetail.optJSONObject("email_setup").optJSONObject(encryptedEmail);
			if(emailJson != null) {
				if(System.currentTimeMillis() - emailJson.optLong("created_time") <= (com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000)) {
					if(verCode.equals(emailJson.optString("code"))) {
						return CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedEmail, false);
					}
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_VERIFICATION_CODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.EMAIL.ERROR.INVALID.OTP"));
				} else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_EMAIL.getCode()).setCustomErrorMessage(StatusCode.INVALID_EMAIL.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
	}
	
	/**
	 * Starts verification of a mobile for a caller without a session: the number is validated
	 * first, then a new temp token is created whose details hold mobile_verify, then the encrypted
	 * mobile, holding country_code, otp, ct and antispam. The SMS is queued rather than sent in
	 * this call. The returned encrypt_mobile and temp_token are what retryUnauthVerificationCode
	 * and validateUnauthVerificationCode need back.
	 */
	public static JSONObject sendUnauthVerificationCode(User user,final String countryCode, final String mobileNumber, MobileSMSUseCase useCase,  TokenType tokenType, String asResponse) throws Exception {
		MobileNoValidator validator = MobileNoValidator.getInstance(countryCode, mobileNumber, useCase, IAMUtil.getCurrentRequest(), user);

		// Signup runs the user-mobile validation; every other use case runs the SMS validation.
		if(MobileSMSUseCase.signup == useCase) {
			validator.validateUserMobile();
		}
		else{
			validator.validateSMS();
		}

		// Encrypted with the flag true, which the retry and validate methods repeat when
		// decrypting; the other flows use false.
		String encryptedMobile = CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobileNumber, true);
		String vcode = MailUtil.Generator.VerificationCode.generate();
		long createdTime = System.currentTimeMillis();
		JSONObject mobileVerify = new JSONObject();
		JSONObject mobileJson = new JSONObject()
				.put("country_code", countryCode)
				.put(VERIFICATION_CODE_KEY, vcode)
				.put(CREATED_TIME_KEY, createdTime);

		// The antispam value is stored only when given and is handed back by
		// validateUnauthVerificationCode.
		if (IAMUtil.isValid(asResponse)) {
			mobileJson.put("antispam", asResponse);
		}

		mobileVerify.put(encryptedMobile, mobileJson);
		JSONObject tokenDetails = new JSONObject().put("mobile_verify", mobileVerify);
		// The token lives for getTempTokenValidity() and carries the token type name.
		String tempToken = CSPersistenceAPIImpl.generateTempToken(IAMUtil.getCurrentRequest(), user, tokenDetails.toString(), true, com.adventnet.iam.internal.Util.getTempTokenValidity(), tokenType.name());
		SMSQueue.enqueue(SMSType.verification_sms, user, mobileNumber, countryCode, vcode, useCase, createdTime);
		return new JSONObject().put("encrypt_mobile", encryptedMobile)
				.put("temp_token",tempToken)
		;

	}

	/**
	 * Re-queues the stored code for the mobile held in the temp token's details, with its original
	 * ct, after running the SMS validation again. Returns mobile and country_code, or null when
	 * the token has no details, no mobile_verify, or no entry for this encrypted mobile.
	 */
	public static JSONObject retryUnauthVerificationCode(User user, AuthToken authToken, String encryptedMobile, MobileSMSUseCase useCase) throws Exception{
		if (authToken == null || !authToken.hasAuthTokenDetails()) {
			return null;
		}
		JSONObject tokenDetails = new JSONObject(authToken.getAuthTokenDetails().getDetails());
		if (tokenDetails.has("mobile_verify")) {
			JSONObject mobileVerify = tokenDetails.optJSONObject("mobile_verify");
			if (mobileVerify.has(encryptedMobile)) {
				JSONObject mobileJson = mobileVerify.getJSONObject(encryptedMobile);
				String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, true);

				MobileNoValidator validator = MobileNoValidator.getInstance(mobileJson.optString("country_code"),
								mobile, useCase, IAMUtil.getCurrentRequest(), user);
				validator.validateSMS();
				
				// 'otp' and 'ct' are the values of VERIFICATION_CODE_KEY and CREATED_TIME_KEY.
				SMSQueue.enqueue(SMSType.verification_sms, user, mobile, mobileJson.optString("country_code"), mobileJson.optString("otp"), useCase, mobileJson.optLong("ct", -1L));
				return new JSONObject().put("mobile", mobile)
						.put("country_code", mobileJson.optString("country_code"));
			} else {
				LOGGER.log(Level.FINE, "Invalid Encrypted Mobile ::: {0}", encryptedMobile);
			}
		}
		return null;
	}

	/**
	 * Checks verCode against the code stored in the token's mobile_verify entry. A match returns
	 * mobile, country_code and antispam, where antispam is empty if none was stored. A mismatch,
	 * missing details or an unknown encrypted mobile return null and keep the token.
	 */
	public static JSONObject validateUnauthVerificationCode(AuthToken authToken, String verCode, String encryptedMobile) throws Exception {
		if (authToken == null || !authToken.hasAuthTokenDetails()) {
			return null;
		}
		JSONObject tokenDetails = new JSONObject(authToken.getAuthTokenDetails().getDetails());
		if (tokenDetails.has("mobile_verify")) {
			JSONObject mobileVerify = tokenDetails.optJSONObject("mobile_verify");
			if (mobileVerify.has(encryptedMobile)) {
				JSONObject mobileJson = mobileVerify.getJSONObject(encryptedMobile);

				// verification code check
				if (verCode.equals(mobileJson.optString(VERIFICATION_CODE_KEY))) {
					// The token is deleted before the result is built, so a second validation with
					// this token finds nothing.
					CSPersistenceAPIImpl.deleteTempToken(authToken.getToken());
				} else {
					LOGGER.log(Level.INFO, "Invalid Verification code");
					return null;
				}

				String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, true);

				return new JSONObject().put("mobile", mobile)
						.put("country_code", mobileJson.optString("country_code"))
						.put("antispam",mobileJson.optString("antispam"))
				;
			} else {
				LOGGER.log(Level.FINE, "Invalid Encrypted Mobile ::: {0}", encryptedMobile);
			}
		}
		return null;
	}

	/**
	 * Runs the user-mobile validation on the supplied validator, then sends as the five-argument
	 * overload does.
	 */
	public static String sendVerificationCodeForSSOKit(User user, String sessionId, String mobileNo, String countryCode, MobileSMSUseCase useCase, MobileNoValidator validator) throws Exception {
		validator.validateUserMobile();
		return sendVerificationCodeForSSOKit(user, sessionId, mobileNo, countryCode, useCase);
	}

	/**
	 * Sends the code to a number that needs no validation, such as the user's own contact
	 * mobile, and returns the encrypted number that the code is kept under.
	 */
	public static String sendVerificationCodeForSSOKit(User user, String sessionId, String mobileNo, String countryCode, MobileSMSUseCase useCase) throws Exception {
		// Pending codes live in one cache hash map per user, session id and use-case prefix, keyed
		// by the encrypted 'countryCode-mobile', so one session can hold codes for several numbers
		// at once.
		MemCacheKey memCacheKey = MemCacheConstants.getSMSVerifyKey(user.getZuid(), sessionId, useCase.getPrefix());

		Map<String, String> mobileMap = com.adventnet.iam.internal.Util.cacheInternalAPI.getHashMap(MemCacheConstants.OPTIONAL_POOL, memCacheKey);
		if(mobileMap == null) {
			mobileMap = new HashMap<>();
		}
		
		String vcode = MailUtil.Generator.VerificationCode.generate();
		// For country code 'US' and number '5550100' the plain value is 'US-5550100'; the resend
		// and validate methods split it back on '-', which yields the two parts only when neither
		// contains a hyphen.
		String eMobile = CryptoUtil.EAREncrypt("accounts.ear.secret.label", countryCode + "-" + mobileNo, true);
		// The code is stored encrypted in the cache and decrypted again before resending or
		// comparing.
		String eVcode = CryptoUtil.EAREncrypt("accounts.ear.secret.label", vcode, false);
		long createdTime = System.currentTimeMillis();
		
		String smsData = new JSONObject().put(VERIFICATION_CODE_KEY, eVcode).put(CREATED_TIME_KEY, createdTime).toString();

		mobileMap.put(eMobile, smsData.toString());
		// Writing the map back resets the cache lifetime of every entry in it to
		// getTempTokenValidity(); each entry's own ct still decides its expiry.
		com.adventnet.iam.internal.Util.cacheInternalAPI.putHashMap(MemCacheConstants.OPTIONAL_POOL, memCacheKey, (HashMap<String, String>) mobileMap, com.adventnet.iam.internal.Util.getTempTokenValidity());
		// The cache entry is written before the SMS is queued.
		SMSQueue.enqueue(SMSType.verification_sms, user, mobileNo, countryCode, vcode, useCase, createdTime);
		return eMobile;
	}

	/**
	 * Queues the cached code again for one encrypted mobile with its original ct, after running
	 * the SMS validation. A missing map or an expired entry throws session expired; an unknown
	 * entry throws U116.
	 */
	public static void resendVerificationCodeForSSOKit(String encryptedMobile, User user, String sessionId, MobileSMSUseCase useCase) throws Exception {
		MemCacheKey memCacheKey = MemCacheConstants.getSMSVerifyKey(user.getZuid(), sessionId, useCase.getPrefix());
		Map<String, String> mobileMap = com.adventnet.iam.internal.Util.cacheInternalAPI.getHashMap(MemCacheConstants.OPTIONAL_POOL, memCacheKey);
		if(mobileMap == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
		}
		// Removing from the local copy lets the expired path write back the map without this
		// entry; on the success path the map is not written back, so the cache keeps the entry.
		String smsData = mobileMap.remove(encryptedMobile);
		if(smsData == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116"));
		}
		JSONObject smsJSON = new JSONObject(smsData);
		
		// Here the window is exclusive: an age equal to the validity counts as expired.
		if(System.currentTimeMillis() - smsJSON.optLong(CREATED_TIME_KEY) < (com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000)) {
			String[] mobileParts = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, true).split("-");
			MobileNoValidator validator = MobileNoValidator.getInstance(mobileParts[0], mobileParts[1], useCase, IAMUtil.getCurrentRequest(), user);
			validator.validateSMS();
			SMSQueue.enqueue(SMSType.verification_sms, user, mobileParts[1], mobileParts[0], CryptoUtil.EARDecrypt("accounts.ear.secret.label", smsJSON.optString(VERIFICATION_CODE_KEY), false), useCase, smsJSON.optLong(CREATED_TIME_KEY, -1L));
			return;
		} else if(mobileMap.size() == 0) {
			com.adventnet.iam.internal.Util.cacheInternalAPI.deleteCache(MemCacheConstants.OPTIONAL_POOL, memCacheKey);
		} else {
			com.adventnet.iam.internal.Util.cacheInternalAPI.putHashMap(MemCacheConstants.OPTIONAL_POOL, memCacheKey, (HashMap<String, String>) mobileMap, com.adventnet.iam.internal.Util.getTempTokenValidity());
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
	}

	/**
	 * Checks a code for one encrypted mobile from the SSO-kit cache and returns country_code and
	 * mobile split from the decrypted 'countryCode-mobile'. A wrong code on a live entry throws
	 * before the cache is touched, so the user can try again. A correct code or an expired entry
	 * removes the entry, making the code single use.
	 */
	public static JSONObject validateVerificationCodeForSSOKit(String encryptedMobile, User user, String sessionId, MobileSMSUseCase useCase, String code) throws Exception {
		MemCacheKey memCacheKey = MemCacheConstants.getSMSVerifyKey(user.getZuid(), sessionId, useCase.getPrefix());
		Map<String, String> mobileMap = com.adventnet.iam.internal.Util.cacheInternalAPI.getHashMap(MemCacheConstants.OPTIONAL_POOL, memCacheKey);
		if(mobileMap == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
		}
		String smsData = mobileMap.remove(encryptedMobile);
		if(smsData == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116"));
		}
		JSONObject smsJSON = new JSONObject(smsData);
		// Expired only when the age exceeds the validity, so an age equal to it still passes.
		boolean isExpired = System.currentTimeMillis() - smsJSON.optLong(CREATED_TIME_KEY) > (com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000);
		String vCode = CryptoUtil.EARDecrypt("accounts.ear.secret.label", smsJSON.optString(VERIFICATION_CODE_KEY), false);
		// An expired entry skips the code check, so it ends in session expired below whatever code
		// was sent.
		if(!isExpired && !vCode.equals(code)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_VERIFICATION_CODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));
		}

		// Writes back the map without this entry, or deletes the key when no entries remain.
		if(mobileMap.size() == 0) {
			com.adventnet.iam.internal.Util.cacheInternalAPI.deleteCache(MemCacheConstants.OPTIONAL_POOL, memCacheKey);
		} else {
			com.adventnet.iam.internal.Util.cacheInternalAPI.putHashMap(MemCacheConstants.OPTIONAL_POOL, memCacheKey, (HashMap<String, String>) mobileMap, com.adventnet.iam.internal.Util.getTempTokenValidity());
		}
		if(isExpired) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
		}
		// Same split as the resend path: part 0 is the country code and part 1 the number.
		String[] mobileParts = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, true).split("-");
		return new JSONObject().put("country_code", mobileParts[0]).put("mobile", mobileParts[1]);
	}
}
