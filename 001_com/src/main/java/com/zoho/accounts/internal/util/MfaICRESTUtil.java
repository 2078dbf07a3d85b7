/*
 * Runs the REST create, update, make-primary and delete steps for a user's multi-factor methods:
 * SMS mobiles, TOTP authenticator keys, hardware keys and app devices. create starts a setup by
 * sending an OTP, issuing a pending TOTP secret or issuing a WebAuthn challenge, and it parks that
 * pending state. update finishes the setup by checking the user's code or key response against the
 * parked state, then writes the verified record. The pending TOTP secret sits under "totp_setup"
 * in the user's temp token details. The hardware-key challenge sits in the temp token or in
 * memcache, depending on whether the current ticket is valid, so create and update must see the
 * same ticket state. delete removes one configured method, enforces the primary hand-off and
 * policy rules, and turns MFA off when the last method goes; success is reported through the
 * restURI representation and failure by throwing ICRESTException with a status code and a
 * localized message.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds only static methods and no fields; all state lives in the account store, the temp token
 * details and the cache reached through the calls below.
 */
public class MfaICRESTUtil {
	/**
	 * Starts setup of one MFA mode for a confirmed user who is allowed that mode, and returns what
	 * the REST layer writes back. SMS answers with an encrypted mobile, TOTP with a QR image and
	 * both forms of the secret, and HARDWARE_KEY with the WebAuthn registration object; any other
	 * mode throws INVALID_MFA_MODE.
	 */
	public static WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject, HttpServletRequest request,  AccountsConstants.MFAPreference mfaMode, User user) throws ICRESTException, Exception { 
		// The confirmation check runs before the per-mode permission check, so an unconfirmed user
		// gets USER_NOT_CONFIRMED whatever mode was asked for.
		if(!user.isConfirmed()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
	            .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode())
	            .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage())
	            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.CONFIRM.ACCOUNT"));
		}
		
		// The mode's display name goes into both the error message and the localized text, so the
		// client can show which mode was refused.
		if(!Util.isUserAllowedForMfa(user, mfaMode)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
	            .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
	            .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+mfaMode.getDisplayName())
	            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.ENABLE",mfaMode.getDisplayName()));
		}
		
		WriteResourceObject wro = null;
		String mobile = null, countryCode = null;
		// Each case either assigns wro and breaks or throws, so wro is never null when the method
		// reaches its return.
		switch (mfaMode) {
			case SMS: {
				// The org policy check comes before the input is read, so a restricted user gets
				// NO_PERMISSION even when the submitted number is malformed.
				if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_TFA_MOBILE_NUMBER.getName())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_ADDITION_NOT_ALLOWED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.MFA.NUMBER.ADD"));
				}
				
				// If get returns null, String.valueOf on the Object yields the four-letter text
				// "null" rather than a null reference, so the validator always receives a string.
				mobile = String.valueOf((Object) resourceObject.get("mobile"));//No I18N
				countryCode = String.valueOf((Object) resourceObject.get("countrycode"));//No I18N
		        
				// Nothing the validator returns is read, so it can stop the flow only by throwing;
				// it runs before the duplicate lookup and before any SMS is sent.
				MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobile, AccountsInternalConst.MobileSMSUseCase.tfa_setup,request, user);
		        mnv.validateUserMobile();
		        
		        // The lookup is by number alone, whatever the row's mode, so a number the user
		        // already holds as a recovery number also blocks TFA setup.
		        Accounts.UserMobileURI umuri = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);
		        AccountsProto.Account.User.UserMobile um = umuri.GET();
		        if(um == null) {
			        // The "mfa_mobile" tag is the same one update passes when it validates or
			        // resends, which ties the two steps to one pending verification.
			        String encryptedMobile = OTPUtil.sendVerificationCode(user, countryCode, mobile, AccountsInternalConst.MobileSMSUseCase.tfa_setup,SMS.SMSType.verification_sms, "mfa_mobile"); //No I18N
					restURI.getRESTRepresentation()
				        .addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode()) //No I18N
				        .setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
				        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.VERIFICATION.CODE.SENT", mobile)); //No I18N
					
					// Only the encrypted mobile returns to the client; the plain number appears
					// only in the localized message above.
					wro = new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("encryptedMobile", encryptedMobile))); //No I18N
					break;
		        } else {
		        	String i18N =null;
		        	// The existing row's mode picks the wording: recovery numbers get their own
		        	// message and any other mode gets the generic already-exists text.
		        	if(um.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
		        		i18N = I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.NUMBER.ALREADY.EXISTS.RECOVERY"); //No I18N
		        	} else {
		        		i18N =  I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.NUMBER.ALREADY.EXIST"); //No I18N
		        	}
		        	
				    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
				        .setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
				        .setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
				        .addCustomData("localized_message", i18N);
		        }
			}
			
			case TOTP : { 
				// The result is dereferenced at once, so this path needs getTempTokenDetail(user)
				// to give an object even when no setup is pending.
				JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
				JSONObject jo = tempTokenDetail.optJSONObject("totp_setup"); //No I18N
				
				// A fresh secret is made when no setup is pending, when the user already has a
				// verified TOTP key, or when the pending secret is too old. Age is in
				// milliseconds: with a validity of 10 minutes the limit is 10*60*1000 = 600000, so
				// a key created at t and seen at t+700000 is replaced. A missing created_time
				// reads as 0 through optLong and counts as expired. The limit uses int arithmetic,
				// so the configured minutes must stay at or below 35791.
				if(jo == null || CSPersistenceAPIImpl.hasVerifiedSecretKey(user, AccountsInternalConst.TotpType.totp) || ((System.currentTimeMillis() - jo.optLong("created_time")) > (AccountsConfiguration.TMP_SECRETKEY_TIME_VALIDITY.toIntValue()*60*1000))) {
			    	jo = new JSONObject();
			    	String secretKey = MailUtil.Generator.SecretKey.generate();
			    	// Only the encrypted form goes into the temp token; the plain key is not
			    	// written there.
			    	String encryptedSecretKey = CryptoUtil.EAREncrypt("recovery_secret", secretKey, false); //No I18N
					jo.put("secretkey", encryptedSecretKey); 
					// created_time anchors the expiry test both here and in update.
					jo.put("created_time", System.currentTimeMillis()); 
					tempTokenDetail.put("totp_setup", jo); 
					
					// The secret is persisted before the response is built, so a repeat call
					// inside the validity window reuses this key instead of issuing another.
					CSPersistenceAPIImpl.updateTokenDetails(user, tempTokenDetail);
					
					restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_KEY_SENT.getCode()) //No I18N
					.setMessage(IAMStatusCode.StatusCode.TOTP_KEY_SENT.getMessage());
					
					// Both the plain and the encrypted key go back; update compares its identifier
					// against this encrypted value to decide whether it is finishing this pending
					// setup.
					wro = new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject()
							.put("qr_image", CSPersistenceAPIImpl.generateTOTPQR(user, secretKey)) //No I18N
							.put("secretkey", secretKey) //No I18N
							.put("encryptedSecretKey", encryptedSecretKey)));  //No I18N
					break;
			    } else {
					// Reuse branch: the stored secret is decrypted and shown again, so repeated
					// create calls inside the window give the same QR code. created_time is not
					// refreshed and nothing is saved, so the window does not extend.
					String encryptedSecretKey = jo.optString("secretkey"); //No I18N
					String secretKey = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", encryptedSecretKey, false); //No I18N
					
					restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_KEY_SENT.getCode()) //No I18N
					.setMessage(IAMStatusCode.StatusCode.TOTP_KEY_SENT.getMessage());
					
					wro = new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject()
							.put("qr_image", CSPersistenceAPIImpl.generateTOTPQR(user, secretKey)) //No I18N
							.put("secretkey", secretKey) //No I18N
							.put("encryptedSecretKey", encryptedSecretKey)));  //No I18N
					break;
			    }
			}
			
			case HARDWARE_KEY : { 
				// WebAuthnUtil.generate builds the object returned to the client; only its
				// challenge is kept server-side for update to compare.
				JSONObject jo = WebAuthnUtil.generate(user, WebauthnConst.AuthenticatorKeyType.yubikey);
				String challenge = jo.getString("challenge"); //No I18N
				
				// The ticket decides where the challenge lives: without a valid ticket it goes
				// into the temp token named by the "_iamtt" cookie, and with one it goes into
				// memcache. update makes the same test to find it again.
				if(!IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
					// Unlike the TOTP path, this reads the current request's temp token with no
					// user argument, and a null result starts a new object.
					JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail();
					if(tempTokenDetail == null) {
						tempTokenDetail = new JSONObject();
					}
					// Any earlier "yubikey_setup" entry is overwritten, so only the latest
					// challenge can complete a registration.
					tempTokenDetail.put("yubikey_setup", new JSONObject().put("challenge",challenge));  //No I18N
					
					String token = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt"); //No I18N

					// The whole detail object is written back as a string, so other entries it
					// already held are kept.
					CSPersistenceAPIImpl.updateRedisTempToken(token, tempTokenDetail.toString());
				} else {
					// The cache key is tied to the current user; when none can be built the
					// challenge is not stored, and update then finds no challenge and fails.
					MemCacheKey memCacheKey = MemCacheConstants.getCurrentUserYubiKeyChallengeKey();
					if (memCacheKey != null) {
						// The expiry is the temp-token validity times 1000, for example 300
						// becomes 300000 milliseconds.
						com.adventnet.iam.internal.Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), memCacheKey, challenge, com.adventnet.iam.internal.Util.getTempTokenValidity()*1000);
					}
				}
				
				wro = new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jo));
				break;
			}
			
			// Any mode other than SMS, TOTP and HARDWARE_KEY has no setup here.
			default: {
			    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getCode())
			        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getMessage())
			        .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.INVALID.MODE"));
			}
		}
		
		return wro;
	}
	
	/**
	 * Completes or continues a setup begun by create and returns the write result. For SMS,
	 * identifier is the pending verification handle given to OTPUtil; for TOTP, it is an encrypted
	 * secret, pending or stored. Successful new setups by a signed-in user may switch MFA on at
	 * the end.
	 */
	public static WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject,  HttpServletRequest request, AccountsConstants.MFAPreference mfaMode, User user) throws ICRESTException, Exception {
		if(!user.isConfirmed()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
	            .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode())
	            .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage())
	            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.CONFIRM.ACCOUNT"));
		}
		
		if(!Util.isUserAllowedForMfa(user, mfaMode)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
	            .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode())
	            .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+mfaMode.getDisplayName())
	            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.ENABLE",mfaMode.getDisplayName()));
		}
	    WriteResourceObject wro = null;
	    // Ticket validity is read once here and governs both the decrypted-mobile reply and the
	    // preference change at the end.
	    boolean isAuthenticated = IAMUtil.isValid(IAMUtil.getCurrentTicket());
	    // This is set only when TOTP merely checks an already stored key, so that path leaves the
	    // preference untouched.
	    boolean isTOTPVerifyOnly = false;
	    switch (mfaMode) {
	        case SMS: {
				// A body carrying "code" verifies the OTP; without it the flow falls to the resend
				// below.
				if(resourceObject != null && resourceObject.has("code")) {			
				    // The mobile and country code come from the verification result, not from this
				    // request body, so the stored number is the one the OTP was sent to.
				    JSONObject smsJson = OTPUtil.validateUserVerificationCode(user, identifier, (String) resourceObject.get("code"), "mfa_mobile"); //No I18N
				    String mobile = smsJson.optString("mobile");
			
					// This repeats create's duplicate check, because the number may have been
					// registered between sending and verifying the OTP.
					Accounts.UserMobileURI umuri = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);
					AccountsProto.Account.User.UserMobile uMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(umuri);
					if(uMobile != null) {
						String i18N =null;
			        	if(uMobile.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()) {
			        		i18N = I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.NUMBER.ALREADY.EXISTS.RECOVERY"); //No I18N
			        	} else {
			        		i18N =  I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.NUMBER.ALREADY.EXIST"); //No I18N
			        	}
			 
					    throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
					        .setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
					        .setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
					        .addCustomData("localized_message", i18N);
					}
					
					String countryCode = smsJson.optString("country_code");
					// isPrimTfa is true only when the user has no TFA-mode mobile yet, so the
					// first verified TFA number becomes primary and later ones are added as
					// non-primary.
					boolean isPrimTfa = RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString()
										.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())).build()) == null;
						
			        // The new row is stored as verified and in TFA mode, which is what makePrimary
			        // and delete later require.
			        RestProtoUtil.POST(umuri, AccountsProto.Account.User.UserMobile.newBuilder()
			                .setMobile(mobile)
			                .setCountryCode(countryCode)
		                .setIsVerified(true)
			                .setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
		                .setIsPrimary(isPrimTfa)
			                .build());
			        	
					restURI.getRESTRepresentation()
				        .addCustomProperty("code",IAMStatusCode.StatusCode.MOBILE_REGISTRATION_SUCCESS.getCode()) //No I18N
				        .setMessage(IAMStatusCode.StatusCode.MOBILE_REGISTRATION_SUCCESS.getMessage())
				        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.OTP.CONFIGURATION")); //No I18N
					
					wro = new WriteResourceObject(restURI);
					// The plain number is echoed only to a caller with a valid ticket.
					if(isAuthenticated) {
						wro.addCustomProperty("decryptedmobile",mobile); //No I18N
					}
					
					break;
				}
				
			// Resend path: it returns directly, so neither the preference change nor the cache
			// clear at the end of the method runs.
			String mobile = OTPUtil.resendVerificationCode(user, identifier,AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend, SMS.SMSType.verification_sms,"mfa_mobile"); //No I18N
		    
		    restURI.getRESTRepresentation()
		        .addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getCode()) //No I18N
		        .setMessage(IAMStatusCode.StatusCode.MOBILE_OTP_SENT.getMessage())
		        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.VERIFICATION.CODE.SENT", mobile)); //No I18N
		    return new WriteResourceObject(restURI);
	        }
	        
	        case TOTP : {
				// This reads the same temp-token entry, "totp_setup", that create wrote.
				JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
				JSONObject jo = tempTokenDetail.optJSONObject("totp_setup"); //No I18N
				if(jo != null) {
					// An expired pending secret is rejected here before identifier is compared, so
					// a stale setup entry makes the request fail with TOTP_KEY_EXPIRED.
					if((System.currentTimeMillis() - jo.optLong("created_time")) > (AccountsConfiguration.TMP_SECRETKEY_TIME_VALIDITY.toIntValue()*60*1000)) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			            .setCustomErrorCode(IAMStatusCode.StatusCode.TOTP_KEY_EXPIRED.getCode())
			            .setCustomErrorMessage(IAMStatusCode.StatusCode.TOTP_KEY_EXPIRED.getMessage())
			            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.SECRETKEY.EXPIRED"));
					}
					String ttencrptedSecretKey = jo.optString("secretkey");  //No I18N
					// Only a match with the pending encrypted secret registers a new key;
					// otherwise control falls to the verify-only path below, which treats
					// identifier as an already stored key.
					if(ttencrptedSecretKey.equals(identifier)) {
						// Algorithm, period and code size come from configuration; the same values
						// are used for the check and are saved on the key record.
						String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();
						int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
						int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();
						String secretKey = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", ttencrptedSecretKey, false); //No I18N
						
						if(ProtoUtil.validateTOTPCode(user.getZuid(), String.valueOf((Object) resourceObject.get("code")), secretKey, hMacAlgo, timePeriod,codeSize)) {//No I18N
							// The label is the configured label, a colon, then the user's primary
							// email.
							String keyLabel = AccountsConfiguration.TFA_GAUTH_SECRETKEY_LABEL.getValue()+":"+user.getPrimaryEmail(); //No I18N
							String smartPhone = I18NUtil.getMessage("IAM.TFA.SMART_PHONE");
							
							Accounts.UserSecretKeyURI uskUri =  Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid());
							// Keys under the user's secret-key URI are deleted first, then the new
							// key is posted as verified and primary.
							RestProtoUtil.DELETE(uskUri);
							AccountsProto.Account.User.UserSecretKey usk = AccountsProto.Account.User.UserSecretKey
                                        .newBuilder()
                                        .setKeyLabel(keyLabel)
                                        .setSecretKey(ttencrptedSecretKey)
                                        .setType(smartPhone)
                                        .setTimePeriod(timePeriod)
                                        .setHmacAlgorithm(hMacAlgo)
                                        .setCodeSize(codeSize)
                                        .setIsVerified(true)
                                        .setIsPrimary(true)
                                        .setKeyType(AccountsInternalConst.TotpType.totp.getIntValue())
                                        .build();
							RestProtoUtil.POST(uskUri, usk);
							
							// Removing "totp_setup" after success stops the same pending secret
							// from being registered twice.
							tempTokenDetail.remove("totp_setup");  //No I18N
							CSPersistenceAPIImpl.updateTokenDetails(user, tempTokenDetail);
							
							restURI.getRESTRepresentation()
							.addCustomProperty("code",IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS.getCode()) //No I18N
					        .setMessage(IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS.getMessage())
					        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.TOTP.SUCCESS.CONFIGURATION")); //No I18N
							
							wro = new WriteResourceObject(restURI);
							break;
						} else {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code") //No I18N
					            .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
					            .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage())
					            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.INVALID.VERIFY.CODE")); //No I18N
						}
					}
				}
					   
				// Verify-only path: identifier must equal a stored secret key; if no row matches,
				// INVALID_SECRET_KEY is thrown.
				AccountsProto.Account.User.UserSecretKey usk = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString()
									.setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.SECRET_KEY, identifier))
									.build().GET();
				if(usk == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
		            .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_SECRET_KEY.getCode())
		            .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_SECRET_KEY.getMessage())
		            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.INVALID.SECRET.KEY")); //No I18N
				}
					
				// identifier is decrypted directly; it equals the matched row's stored secret
				// because the criteria matched on it. The settings are the current configuration
				// values.
				if(ProtoUtil.validateTOTPCode(user.getZuid(), String.valueOf((Object) resourceObject.get("code")), CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", identifier, false), (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue(), AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue(), AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue())) { //No I18N
				    restURI.getRESTRepresentation()
    				.addCustomProperty("code",IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS.getCode()) //No I18N
    		        .setMessage(IAMStatusCode.StatusCode.TOTP_REGISTRATION_SUCCESS.getMessage())
    		        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.TOTP.SUCCESS.CONFIGURATION")); //No I18N
				    
				    wro = new WriteResourceObject(restURI);
				    // Marks a check of an existing key, so the preference update below is skipped.
				    isTOTPVerifyOnly = true;
					
					break;
				} else {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code") //No I18N
				    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode())
		            .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage())
		            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.INVALID.VERIFY.CODE")); //No I18N
				}
			}
	        
	        case HARDWARE_KEY : {
	        	String challenge = null;
	        	// This must mirror create's ticket test in order to read the challenge from where
	        	// create put it.
	        	if(!IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
	        		JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail();
	        		// A missing temp token or a missing "yubikey_setup" entry gives a null
	        		// challenge, which then fails the isValid check below.
	        		challenge = tempTokenDetail != null && tempTokenDetail.has("yubikey_setup")?tempTokenDetail.getJSONObject("yubikey_setup").optString("challenge"):null;  //No I18N
	        	} else {
	        		MemCacheKey memCacheKey = MemCacheConstants.getCurrentUserYubiKeyChallengeKey();
					if (memCacheKey != null) {
						// An absent or expired cache entry gives a null challenge.
						challenge = (String) com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
					}
	        	}
				
				// Without a valid challenge the request gets GENERAL_ERROR, not a
				// hardware-key-specific message.
				if(IAMUtil.isValid(challenge)) {
					// key_name is the authenticator name and also appears in the success message.
					String authenticatorName = (String) resourceObject.get("key_name"); //No I18N
					// register receives the whole request body, the name and the stored challenge;
					// its returned details are sent back as the resource object.
					JSONObject yubikey_details = WebAuthnUtil.register(user, resourceObject, authenticatorName, challenge, WebauthnConst.AuthenticatorKeyType.yubikey);
					
					restURI.getRESTRepresentation()
				    .addCustomProperty("code",IAMStatusCode.StatusCode.YUBIKEY_REGISTRATION_SUCCESS.getCode()) //No I18N
			        .setMessage(IAMStatusCode.StatusCode.YUBIKEY_REGISTRATION_SUCCESS.getMessage())
			        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.YUBIKEY.SUCCESS.CONFIGURATION",authenticatorName)); //No I18N
					wro = new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(yubikey_details));
					break;
				} else {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				    .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
		            .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
		            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); //No I18N
				}
			}
	        
	        default: {
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.INVALID.MODE"));
	        }
	    }
	
	    // Switches MFA on after a new method is set up: with a valid ticket and not verify-only, a
	    // missing preference row or a TFA status of 0 or 2 is changed to 1 with this mode's db
	    // value.
	    if(isAuthenticated && !isTOTPVerifyOnly) {
	    	AccountsProto.Account.User.Preference pref = Accounts.getPreferenceURI(user.getZaid(), user.getZuid()).GET();
	    	if(pref == null || pref.getUserTfaStatus() == 0 || pref.getUserTfaStatus() == 2) {
	    		WebClientUtil.changeMFAPreference(user, 1, mfaMode.dbValue());
	    	}
	    }
	    // Cached user data is cleared after the writes above, so later reads in this process pick
	    // up the new method.
	    TicketManager.clearCurrentUserCache();
	    return wro;
	}

	/**
	 * Makes one SMS mobile or one app device the primary for its kind and clears the user cache.
	 * It returns true whenever it returns, because every failing path throws; delete relies on it
	 * to hand over the primary role.
	 */
	public static boolean makePrimary(String identifier, AccountsConstants.MFAPreference mfaMode, User user) throws ICRESTException, Exception {
		boolean madePrimary = false;
		switch (mfaMode) {
			case SMS: {
				// A decrypted value that is not valid skips the lookup and reaches the
				// INVALID_MOBILE error below.
				String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false); //No I18N
				
				if(IAMUtil.isValid(mobile)) { 
					// Only a tfa mobile can be made primary
					AccountsProto.Account.User.UserMobile um = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).GET();
					if(um != null && um.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
						// An already-primary number needs no writes but still counts as success.
						if(!um.getIsPrimary()) {
							// The flag is cleared on every other TFA-mode mobile first and then
							// set on this one, so one TFA mobile is left as primary.
							Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
					    	.getQueryString()
					    	.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE,AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
					    								.and(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE, Criteria.Comparator.NOT_EQUALS, mobile)))
					    	.build()
					    	.PUT(AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(false).build());
					    
					    	Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).PUT(AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(true).build());			
						}
						
						// The break leaves the switch only from here; every other path through
						// this case reaches the throw.
						madePrimary=true;
						break;
					}
				}
				
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
				    .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
				    .addCustomData("localized_message",I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.PRIMARY.FAILURE")); //No I18N
			}
			
			case MYZOHO_APP:
			case MYZOHO_BIOMETRIC: {
				// Device identifiers are decrypted with the flag true, unlike the mobile path, and
				// then passed through computeAutoPermaLink to get the key used in the device URI.
				String devTokenApl  = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, true); //No I18N
				String decryptedDeviceTokenApl = AccountsUtil.computeAutoPermaLink(devTokenApl);
				
				AccountsProto.Account.User.UserDevice userDevice = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),decryptedDeviceTokenApl));
				if(userDevice == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
					    .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage());
				}
				
				if(!userDevice.getIsPrimary()) {
				    // The reset matches every device of the user with a different token, whatever
				    // its kind, so app and biometric devices share one primary.
				    Accounts.getUserDeviceURI(user.getZaid(), user.getZuid())
				    .getQueryString()
				    .setCriteria(new Criteria(Accounts.RESOURCE.USERDEVICE.DEVICE_TOKEN_APL, Criteria.Comparator.NOT_EQUALS, decryptedDeviceTokenApl))
				    .build()
				    .PUT(AccountsProto.Account.User.UserDevice.newBuilder().setIsPrimary(false).build());
					
				    Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), decryptedDeviceTokenApl).PUT(AccountsProto.Account.User.UserDevice.newBuilder().setIsPrimary(true).build());
				    
				}
				
				madePrimary = true;
				break;
			}
			
			default: {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getCode())
				    .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getMessage())
				    .addCustomData("localized_message",I18NUtil.getMessage("IAM.MFA.ERROR.INVALID.MODE")); //No I18N
			}
		}
		
		TicketManager.clearCurrentUserCache();
		return madePrimary;
	}

	/**
	 * Deletes one configured method and returns true; every failure throws. configuredModes maps
	 * each mode's db value to how many of that method the user has, and it drives both the
	 * permission checks and whether MFA is turned off.
	 */
	public static boolean delete(ICRESTUri restURI, String identifier, AccountsConstants.MFAPreference mfaMode, User user) throws ICRESTException, Exception {
	    Map<Integer, Integer> configuredModes = WebClientUtil.getUserConfiguredModesVsCount(user);
	    int mfaModeInt = mfaMode.dbValue();
	    
	    // Unlike update, being signed in here means the User object is a Ticket, and only then do
	    // the permission and primary hand-off checks run.
	    boolean isAuthenticated = user instanceof Ticket;
	    boolean isDeleted = false;
	    boolean disableMFA = false;
	    
	    switch (mfaMode) {
	        case SMS: {
				String mobile = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, false); //No I18N
				if(com.adventnet.iam.internal.Util.isValid(mobile)) {
			        // The criteria accept only a TFA-mode row, so recovery numbers are not deleted
			        // through this method.
			        AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).getQueryString()
			        		.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()))
					        .build());
			        if(userMobile == null) {
			            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				            .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
				            .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
				            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116")); //No I18N
			        }
				    
				    // If configuredModes is null or lacks SMS, the case falls to the
				    // INVALID_MOBILE error even though the row was found.
				    if(configuredModes != null && configuredModes.containsKey(mfaModeInt)) {
						if(isAuthenticated) {
						    if(!Util.isUserAllowedToDeleteMFAMode(user,configuredModes, mfaModeInt)) {
				                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					                .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
					                .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
					                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE"));
						    }
						    
						    // Deleting the primary number while others exist needs a "primary"
						    // request parameter naming the successor in makePrimary's encrypted
						    // form. For example, with counts {SMS: 2} and this number primary, the
						    // successor is made primary and then this one is removed.
						    if(configuredModes.get(mfaModeInt) > 1 && userMobile.getIsPrimary()) { // hand the primary role to the mobile named in the request
						        String nextPrimary = IAMUtil.getCurrentRequest().getParameter("primary");
						        if(!IAMUtil.isValid(nextPrimary) || !makePrimary(nextPrimary, AccountsConstants.MFAPreference.SMS, user)) {
					                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						                .setCustomErrorCode(IAMStatusCode.StatusCode.PRIMARY_MOBILE_CANT_DELETE.getCode())
						                .setCustomErrorMessage(IAMStatusCode.StatusCode.PRIMARY_MOBILE_CANT_DELETE.getMessage())
						                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.MOBILE.ERROR.PRIMARY.DELETE")); //No I18N
				            	}
						    }
						}
						
			            UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(userMobile);
			            // This check is not inside the isAuthenticated block, so it applies to
			            // every caller.
			            if(!WebClientUtil.hasOtherLoginOptions(user, up.getIAMFormatMobile())) { // the mobile can't go while the user has no other way to sign in
					        throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				                .setCustomErrorCode(IAMStatusCode.StatusCode.PRIMARY_MOBILE_CANT_DELETE.getCode())
				                .setCustomErrorMessage(IAMStatusCode.StatusCode.PRIMARY_MOBILE_CANT_DELETE.getMessage())
				                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.PRIMARY.CANT.DELETE")); //No I18N
			            }
			            // A false result from DELETE skips the success block and ends in
			            // INVALID_MOBILE.
			            if(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile).DELETE()) {
			                // If the number is also the user's mobile screen name, compared in IAM
			                // mobile format, that screen name is removed too.
			                if(user.getMobileScreenName()!=null && up.getIAMFormatMobile().equals(user.getMobileScreenName().getEmailId())) {
			                    Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), up.getIAMFormatMobile()).DELETE();
						    }
				            
				            // Counts were read before the delete, so MFA goes off only when this
				            // was the sole method: {SMS: 1} gives true, while {SMS: 1, TOTP: 1} or
				            // {SMS: 2} gives false.
				            disableMFA = configuredModes.get(mfaModeInt) == 1 && configuredModes.size() == 1;
					        
				            restURI.getRESTRepresentation()
				            .addCustomProperty("code", IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getCode()) //No I18N
					        .setMessage(IAMStatusCode.StatusCode.MOBILE_DELETED_SUCCESS.getMessage())
					        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.MOBILE.SUCCESS.DELETE")); //No I18N
					        isDeleted = true;
 					        break;
					    }
					}
				}
				
			    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode())
			        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage())
			        .addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U116")); //No I18N
	        }
	        
	        case TOTP : {
	            if(configuredModes != null && configuredModes.containsKey(mfaModeInt)) {
	                if(isAuthenticated && !Util.isUserAllowedToDeleteMFAMode(user,configuredModes, mfaModeInt)) {
		                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
			                .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
			                .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
			                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE")); //No I18N
			        }
	                
	                // The criteria match on key type alone, so one DELETE removes every TOTP-type
	                // key the user has.
	                Accounts.UserSecretKeyURI usk = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString()
	                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build();
	                
					if(usk.DELETE()) {
						disableMFA = configuredModes.get(mfaModeInt) == 1 && configuredModes.size() == 1;
					    restURI.getRESTRepresentation()
				        .addCustomProperty("code", IAMStatusCode.StatusCode.TOTP_DELETE_SUCCESS.getCode()) //No I18N
				        .setMessage(IAMStatusCode.StatusCode.TOTP_DELETE_SUCCESS.getMessage())
				        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.TOTP.SUCCESS.DELETE.AUTHENTICATOR")); //No I18N
					    isDeleted = true;
					    break;
					}
	            }
	            
				// Reached when TOTP is not among the configured modes or when the delete reports
				// false.
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			        .setCustomErrorCode(IAMStatusCode.StatusCode.TOTP_NOT_EXISTS.getCode())
			        .setCustomErrorMessage(IAMStatusCode.StatusCode.TOTP_NOT_EXISTS.getMessage())
			        .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.TOTP.ERROR.DELETE.INVALID.SECRET.KEY")); //No I18N
	        }
	            
	        case HARDWARE_KEY : {
	            // Existence is checked before permission, so an unknown key id gives
	            // YUBIKEY_NOT_EXISTS whatever the caller's rights.
	            AccountsProto.Account.User.YubikeyRegistrationData yubikeyRegData = (AccountsProto.Account.User.YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(),identifier));
	            if(yubikeyRegData == null) {
		            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			            .setCustomErrorCode(IAMStatusCode.StatusCode.YUBIKEY_NOT_EXISTS.getCode())
			            .setCustomErrorMessage(IAMStatusCode.StatusCode.YUBIKEY_NOT_EXISTS.getMessage())
			            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.DELETE.INVALID.YUBIKEY")); //No I18N
				}
				
				if(configuredModes != null && configuredModes.containsKey(mfaModeInt)) {
				    if(isAuthenticated && !Util.isUserAllowedToDeleteMFAMode(user,configuredModes, mfaModeInt)) {
		                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
			                .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
			                .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
			                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE")); //No I18N
			        }
				    
				    if(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(),identifier).DELETE()) {
				    	disableMFA = configuredModes.get(mfaModeInt) == 1 && configuredModes.size() == 1;
					    restURI.getRESTRepresentation()
				        .addCustomProperty("code", IAMStatusCode.StatusCode.YUBIKEY_DELETE_SUCCESS.getCode()) //No I18N
				        .setMessage(IAMStatusCode.StatusCode.YUBIKEY_DELETE_SUCCESS.getMessage())
				        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.YUBIKEY.SUCCESS.DELETE", identifier)); //No I18N
					    
					    isDeleted = true;
					    break;
				    }
	            }
				
			    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
	                .setCustomErrorCode(IAMStatusCode.StatusCode.YUBIKEY_NOT_EXISTS.getCode())
	                .setCustomErrorMessage(IAMStatusCode.StatusCode.YUBIKEY_NOT_EXISTS.getMessage())
	                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.DELETE.INVALID.YUBIKEY")); //No I18N
	        }
	        
	        case MYZOHO_APP : {
	            String device = CryptoUtil.EARDecrypt("accounts.ear.secret.label", identifier, true); //No I18N
	            AccountsProto.Account.User.UserDevice ud = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), device));
	            if(ud == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			            .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
			            .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage());
	            }
	            
	            // allowedToDisable starts true and can become false only when the user does not
	            // have several app-type devices and the policy lists an app mode.
	            boolean allowedToDisable = true;
	            boolean hasMoreThanOne = false;
	            if(configuredModes != null) {
	                // True when either the app count or the biometric count is above 1; counts of
	                // exactly 1 in both still give false.
	                hasMoreThanOne = (configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) && configuredModes.get(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) > 1)
				                    ||(configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) && configuredModes.get(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) > 1);
	                if(!hasMoreThanOne) {
	                    // When the policy allows the app mode, disabling it needs another configured non-app mode
	                    List<String> allowedModeList = Util.getUserAuthDomainMFAPolicyModesList(user);
	                    // Example: if the policy lists the app mode's value and TOTP's value and
	                    // the user also has TOTP, the loop finds it and allows the delete; with
	                    // only the app device configured, allowedToDisable stays false. Each entry
	                    // must be an integer string, or parseInt throws NumberFormatException.
	                    if(allowedModeList!=null && !allowedModeList.isEmpty() && 
	                            (allowedModeList.contains(String.valueOf(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue())) ||
	                                    allowedModeList.contains(String.valueOf(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue())))) {
	                            allowedToDisable = false;
	                            for(String allowedMode : allowedModeList) {
	                                int mode = Integer.parseInt(allowedMode);
	                                if(configuredModes.containsKey(mode) && !AccountsConstants.MFAPreference.isMyzohoAppMode(mode)) {
	                                    allowedToDisable = true;
	                                    break;
	                                }
	                            }
	                    }
	                }
	            }
	            
	            if(isAuthenticated) {
	                if(!allowedToDisable) {
		                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
			                .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getCode())
			                .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_DISABLE_MFA.getMessage())
			                .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.DISABLE")); //No I18N
	                }
	                
	                // With several app devices the primary one cannot be removed; another device
	                // must be made primary through makePrimary first.
	                if(hasMoreThanOne && ud.getIsPrimary()) {
	                    throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				            .setCustomErrorCode(IAMStatusCode.StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getCode())
				            .setCustomErrorMessage(IAMStatusCode.StatusCode.DEVICE_NOT_ALLOWED_TO_DELETE.getMessage())
				            .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.DEVICE.ERROR.PRIMARY.DELETE")); //No I18N
	                }
	            }
	            
	            // The boolean from deleteUserDevice chooses between the success reply and
	            // INVALID_DEVICE.
	            if(UserDeviceUtil.deleteUserDevice(ud)) {
	                // For example, {APP: 1} with hasMoreThanOne false gives true, while {APP: 2}
	                // or {APP: 1, TOTP: 1} gives false.
	                disableMFA = configuredModes.size() == 1 && !hasMoreThanOne;
					restURI.getRESTRepresentation()
			        .addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_DELETE_SUCCESS.getCode()) //No I18N
			        .setMessage(IAMStatusCode.StatusCode.DEVICE_DELETE_SUCCESS.getMessage())
			        .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.MFA.DEVICE.SUCCESS.DELETE")); //No I18N
					isDeleted = true;
					break;
				}
				
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DEVICE.getCode())
			        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DEVICE.getMessage());
	        }
	        
	        // Only SMS, TOTP, HARDWARE_KEY and MYZOHO_APP have cases here; any other mode,
	        // including MYZOHO_BIOMETRIC, lands here.
	        default: {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			        .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getCode())
			        .setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MFA_MODE.getMessage())
			        .addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.INVALID.MODE")); //No I18N
	        }
	    }
	    
	    // Every case that breaks has set isDeleted, so disableMFA alone decides whether the
	    // preference is reset to status 0 with mode -1.
	    if(isDeleted && disableMFA) {
	    	WebClientUtil.changeMFAPreference(user, 0, -1);
	    }
	    
	    // The user cache is cleared only after a successful delete, since every failing path has
	    // already thrown.
	    TicketManager.clearCurrentUserCache();
	    return isDeleted;
	}
}
