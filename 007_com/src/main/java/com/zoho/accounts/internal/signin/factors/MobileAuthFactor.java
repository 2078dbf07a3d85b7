/*
 * Sends and checks SMS one-time codes for a user's mobile numbers in primary sign-in, MFA,
 * reauthentication, account recovery, contact-admin and login-mobile setup flows. Each generate
 * path first checks the number with validateMobile (or validateUser for setup). It then creates or
 * reuses an encrypted OTP with its creation time, stored under a use-case prefix and the encrypted
 * number in a Redis temp token, or for recovery in the thread-local ar_data map, and sends or
 * queues the SMS. The matching verify path reads the same entry, compares the submitted "code" and
 * may mark the number verified. Keys combine the user's zuid with a per-flow value (the digest
 * parameter, the MFA temp session id, a hash of the reauth API ticket, or the sid thread local),
 * so a flow's generate and verify calls must see the same value.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.User.MobileScreenName;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.datacenter.DataCenterCustomImpl.DCCustomization;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.recovery.factors.RecoveryFactor;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.SuspiciousSignin;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Instances either act as a probe that only builds factors through getAuthFactors, or are bound to
 * one mobile record, user and request for one OTP round trip.
 */
public class MobileAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(MobileAuthFactor.class.getName());


	/**
	 * The mobile record this factor stands for. Some constructors leave it null, while
	 * validateMobile, the reauth methods and toJson read it, so those calls need a record.
	 */
	private UserMobile mobile = null;
	/**
	 * When set, sendVerificationCode uses it as the key of the OTP entry instead of encrypting the
	 * number itself, and verify looks the entry up by it. In the primary-mode setup flows it
	 * decrypts to an "ISD-number" string.
	 */
	private String encryptedMobile = null;
	/**
	 * Defaults returned by getPrimarySigninMode and getMFASigninMode unless a constructor
	 * overrides them.
	 */
	private SignInPrimaryModes primaryMode = AccountsConstants.SignInPrimaryModes.MOBILE_OTP;
	private MFAPreference mfaMode = AccountsConstants.MFAPreference.SMS;
	
	/**
	 * All fields keep their defaults and mobile stays null, so only methods that never read the
	 * record, such as getAuthFactors, can run on this instance.
	 */
	public MobileAuthFactor() {
		
	}

	public MobileAuthFactor(UserMobile mobile, User user, HttpServletRequest request) {
		this(null, mobile, user, request);
	}
	
	public MobileAuthFactor(ResourceObject object, UserMobile mobile, User user, HttpServletRequest request) {
		super(object, user, request);
		this.mobile = mobile;
	}
	
	public MobileAuthFactor(ResourceObject object, UserMobile mobile, User user, String encryptedMobile, HttpServletRequest request) {
		this(object, mobile, user, request);
		this.encryptedMobile = encryptedMobile;
	}

	public MobileAuthFactor(ResourceObject object, UserMobile mobile, User user, String encryptedMobile, HttpServletRequest request, SignInPrimaryModes primaryMode) {
		this(object, mobile, user, encryptedMobile, request);
		this.primaryMode = primaryMode;
	}

	public MobileAuthFactor(ResourceObject object, UserMobile mobile, User user, String encryptedMobile, HttpServletRequest request, MFAPreference mfaMode) {
		this(object, mobile, user, encryptedMobile, request);
		this.mfaMode = mfaMode;
	}

	public MobileAuthFactor(ResourceObject object, UserMobile mobile, User user, HttpServletRequest request, MFAPreference mfaMode) {
		this(object, mobile, user, request);
		this.mfaMode = mfaMode;
	}

	/**
	 * No mobile record, only the encrypted number; the primary-mode setup methods read the number
	 * from the resource object or encryptedMobile, not from the record.
	 */
	public MobileAuthFactor(ResourceObject object, User user, String encryptedMobile, HttpServletRequest request){
		this(object, null, user, encryptedMobile, request);
	}

	public MobileAuthFactor(ResourceObject object, User user, HttpServletRequest request){
		super(object, user, request);
	}
	
	
	/**
	 * Builds one factor per eligible number. Primary sign-in uses only the number behind a
	 * confirmed mobile login name, and only when its record is in recovery-number mode. MFA takes
	 * every number PhoneUtil returns. Returns null when no array was built.
	 */
	@Override
	public AuthFactor[] getAuthFactors(AuthModesManager manager) throws IAMException {
		UserMobile mobile = null;
		UserEmail email = manager.getUser().getMobileScreenName();
		User user = manager.getUser();
		UserMobile[] mobiles = null;
        HttpServletRequest request = manager.getRequest();
		if (manager.getAuthType() == AuthType.primary) //Mobile Number as screeName , not multiple numbers
		{
			if (email != null && email.isMobileLoginNameConfirmed()) {
				// The login name holds the number in IAM format; UserPhone extracts the bare
				// number used in the record's URI.
				mobile = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(manager.getUser().getZaid(), manager.getUser().getZuid(), new UserPhone(email.getEmailId()).getPhoneNumber()));
				if (mobile != null && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue())
				{
					mobiles = new UserMobile[1];
					mobiles[0] = mobile;
				}
				 
			}
		}
		else //mfa can support multiple number mfa
		{
		  mobiles = PhoneUtil.getUserTFANumbers(user);
		}

		if (mobiles != null)
		{
			MobileAuthFactor[] mobileObj = new MobileAuthFactor[mobiles.length];
			int i = 0;
			for (UserMobile userMobile: mobiles)
			{
				// Moves the primary number to index 0 and pushes whatever sat there into the
				// current slot. For numbers [A, B(primary), C], A lands at 0, then B's turn moves
				// A to 1 and puts B at 0, and C goes to 2, giving [B, A, C].
				if (userMobile.getIsPrimary()) {
					mobileObj[i++] = mobileObj[0];
					mobileObj[0] = new MobileAuthFactor(userMobile, user, request);
				} else {
					mobileObj[i++] = new MobileAuthFactor(userMobile, user, request);
				}
			}
			return mobileObj;
		}
		return null;
	}
	
	@Override
	public JSONObject generateForPrimaryAuthentication() throws IAMException {
		AccountsInternalConst.MobileSMSUseCase usecase = AccountsInternalConst.MobileSMSUseCase.signin;
		// is_resend selects the resend use case, which goes to the SMS queue and is also the
		// prefix under which sendVerificationCode reads or stores the OTP entry.
		if (this.getResourceObject()!= null && this.getResourceObject().getBoolean("is_resend"))
		{
			usecase = AccountsInternalConst.MobileSMSUseCase.signin_resend;
		}
		// The key is the user's zuid plus the request's digest parameter;
		// verifyPrimaryAuthentication builds the same key.
		return generateForSignin(AccountsInternalConst.AuthType.primary, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), this.getRequest().getParameter("digest")), usecase);
	}

	@Override
	public JSONObject generateForSecondaryAuthentication() throws IAMException {
		AccountsInternalConst.MobileSMSUseCase usecase = AccountsInternalConst.MobileSMSUseCase.mfa_signin;
		if (this.getResourceObject()!= null && this.getResourceObject().getBoolean("is_resend"))
		{
			usecase = AccountsInternalConst.MobileSMSUseCase.mfa_signin_resend;
		}
		// MFA keys use the MFA temp session id in place of the digest, matching
		// verifySecondaryAuthentication.
		return generateForSignin(AccountsInternalConst.AuthType.mfa, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), EmailAuthFactor.getMFATempSessionIdToConstructOTPKey()), usecase);
	}
	
	@Override
	public JSONObject generateForReAuthentication() throws IAMException {
		AccountsInternalConst.MobileSMSUseCase usecase = AccountsInternalConst.MobileSMSUseCase.relogin;
		if (this.getResourceObject()!= null && this.getResourceObject().getBoolean("is_resend"))
		{
			usecase = AccountsInternalConst.MobileSMSUseCase.relogin_resend;
		}
		// A TFA-mode number is treated as MFA and any other mode as primary. Both this method and
		// verifyReAuthentication key the entry on the SHA-512 hex of the current reauth API
		// ticket, so the ticket must be unchanged between the two calls.
		return generateForSignin(mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() ? AccountsInternalConst.AuthType.mfa : AccountsInternalConst.AuthType.primary, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), 
															CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth())), usecase);
	}
	
	@Override
	public JSONObject generateForRecoveryAuthentication(AuthType authtype) throws IAMException {
		return generateForAccountRecovery(authtype);
	}
	
	/**
	 * The OTP of the contact-admin flow, sent with the recovery use case and kept under the
	 * user's zuid and the flow's "sid", where verifyForContactAdminPrimaryAuth looks for it.
	 */
	public JSONObject generateForContactAdminPrimaryAuth() throws IAMException {
		MobileSMSUseCase usecase = this.getResourceObject() != null && this.getResourceObject().getBoolean("is_resend") ? MobileSMSUseCase.fp_resend : MobileSMSUseCase.fp;
		return generateForSignin(AuthType.primary, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), (String) ThreadLocalObjects.getThreadLocal("sid")), usecase);//No I18N
	}

	public StatusCode verifyForContactAdminPrimaryAuth() throws IAMException {
		return verify(AuthType.primary, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), (String) ThreadLocalObjects.getThreadLocal("sid")), MobileSMSUseCase.fp);//No I18N
	}

	/**
	 * Reads the number from the resource object, not from the mobile field, and keys the OTP on
	 * the user's Redis temp token.
	 */
	public JSONObject generateForPrimaryModeConfiguration() throws Exception {
		return generateForPrimaryMobile(AuthType.primary, AuthFactorUtil.getRedisTempTokenKey(getUser()), AccountsInternalConst.MobileSMSUseCase.add_login_mobile);
	}
	
	public StatusCode resendForPrimaryModeConfiguration() throws Exception {
		// The decrypted value has the form "ISD-number": for "44-7700900123", "44" is mapped back
		// to a country code and "7700900123" is the number.
		String decrypedMobile = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, false);
		// Because encryptedMobile is set, sendVerificationCode keys on it directly; if an entry
		// already exists under the resend prefix, the same OTP is sent again.
		sendVerificationCode(AuthFactorUtil.getRedisTempTokenKey(getUser()), decrypedMobile.split("-")[1], SMSUtil.getCountryCode(decrypedMobile.split("-")[0]), AccountsInternalConst.MobileSMSUseCase.add_login_mobile_resend);
		return IAMStatusCode.StatusCode.MOBILE_OTP_SENT;
	}
	
	/**
	 * Returns null when the number may be used and USER_MOBILE_NOT_EXISTS otherwise. Callers
	 * return that status or turn it into a null response. A data-center customization can skip
	 * every check.
	 */
	StatusCode validateMobile(AccountsInternalConst.AuthType atype, MobileSMSUseCase usecase) throws ResourceException
	{
		if (DataCenterCustomImpl.getInstance().isCustomizationEnabled(DCCustomization.SKIP_MOBILE_FACTOR_VALIDATION)) {
			return null;
		}
		if (atype == AuthType.primary)
		{
			
			// With recovery-number sign-in disabled in configuration and outside reauth, the
			// lenient rules below apply. Otherwise only a verified recovery number passes. A null
			// use case, as from the recovery paths, falls into the lenient rules.
			if (((Boolean) AccountsConfiguration.getConfigurationTyped("enable.recovery.number.signin", false) == false) && usecase != AccountsInternalConst.MobileSMSUseCase.relogin_resend && usecase != AccountsInternalConst.MobileSMSUseCase.relogin)
			{
				UserEmail msn = this.getUser().getMobileScreenName();
				if (mobile.getIsVerified() && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue() && ( "account_recovery".equals(ThreadLocalObjects.getThreadLocal("type")) || (msn != null && msn.isMobileLoginNameConfirmed()) )) { //has recovery number and recovery_type is account recovery or already logged in , signin will be allowed for any mobile included as recovey number for any user
					return null;
				}
				else if (msn != null && !msn.isMobileLoginNameConfirmed() && DataHandler.getInstance().isUnconfirmedSigninModeAllowed()) //unconfirmed will go through any mobile added as recovery number, eventhough it is not confirmed yet
				{
					return null;
				}
				else if (!mobile.getIsVerified() && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue() && "account_recovery".equals(ThreadLocalObjects.getThreadLocal("type"))) //mobile is not confirmed yet but recovery number exists for the user,account_recovery can still be supported
				{
					return null;
				}
			}
			else  
			{
				if (mobile.getIsVerified() && mobile.getMode() == UserMobileMode.RECOVERY_NUMBER.getValue()) //only mobile included as verified recovery number will go through
				{
					return null;
				}
			}
		}
		else
		{
			// MFA accepts a verified number in TFA mode.
			if (mobile.getIsVerified() && mobile.getMode() == UserMobileMode.TFA_NUMBER.getValue())
			{
				return null;
			}
			
			// Any number also passes when the sign-in params in the temp token mark the sign-in as
			// suspicious. With no params, -1 is compared instead.
			SignInParams signinParams = SigninUtil.getSigninParamsFromTempToken();
			if (SuspiciousSignin.Suspicious.SUSPICIOUS.getType() == (signinParams != null ? signinParams.getIsSuspiciousSignin() : -1))
			{
				return null;  //sign in using unverified platform - mfa only for mobile flow
			}
			
		}
		return IAMStatusCode.StatusCode.USER_MOBILE_NOT_EXISTS;
	}
	
	//for account_recovery
	public JSONObject generateForAccountRecovery(AuthType atype) throws IAMException {

		try
		{
			// A rejected number makes this method return null rather than a status.
			StatusCode status = validateMobile(atype, null);
			if (status != null)
			{
				return null;
			}
			User user = this.getUser();
			String verCode = null, mdigest = null;
			long createdTime = -1;
			RecoveryFactor rfactor = RecoveryFactor.getInstance();
			MobileSMSUseCase smstype = rfactor.getSMSType(false);
			
			@SuppressWarnings("unchecked")
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			String hashedMobile = (String) this.getRequest().getAttribute("e_mobile");
			// An existing entry means this is a repeat send: the same code and creation time are
			// reused, and the SMS type switches to the one RecoveryFactor gives for true.
			if (arData.containsKey(hashedMobile)) {   //otp and created time are fetched from ar_data
				smstype = rfactor.getSMSType(true);
				mdigest = arData.get(hashedMobile);
				JSONObject decryptedJson = new JSONObject(com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", mdigest, false));
				verCode = decryptedJson.optString("otp");
				createdTime = decryptedJson.optLong("ct", -1);
			}
			else  //otp and created time will be generated
			{
				// First send: a fresh code is stamped with the current time and stored in ar_data,
				// where verifyForAccountRecovery looks for it.
				verCode = MailUtil.Generator.VerificationCode.generate(); 
				createdTime = System.currentTimeMillis();
				mdigest = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", new JSONObject().put("otp", verCode).put("ct",createdTime).toString(), false);
				arData.put(hashedMobile, mdigest);
			}

			
			// Sent directly rather than queued. An empty JSON signals success, and null means the
			// sender reported failure.
			boolean res = SMS.sendVerificationCode(user, mobile.getCountryCode(), mobile.getMobile(), verCode, SMS.SMSType.verification_sms, smstype, createdTime);
			if (res)
			{
				return new JSONObject();
			}
			return null;
		}
		catch(Exception ex)
		{
			// IAMExceptions pass through unchanged; anything else is wrapped as Z101.
			LOGGER.log(Level.WARNING, "Exception while generating OTP for account recovery", ex);
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Common generator for sign-in, MFA, reauth and contact-admin. It returns null when
	 * validateMobile rejects the number, otherwise sends through sendVerificationCode and returns
	 * an empty JSON.
	 */
	public JSONObject generateForSignin(AuthType atype, MemCacheKey redisKey, MobileSMSUseCase usecase) throws IAMException {
		
		try {
			StatusCode status = validateMobile(atype, usecase);
			if (status != null)
			{
				return null;
			}
			// Uses the bound record's number and country code, so mobile must be set.
			sendVerificationCode(redisKey, mobile.getMobile(), mobile.getCountryCode(), usecase);
		} catch (Exception ex) {
			if(ex instanceof IAMException){
				throw (IAMException)ex;
			} else {
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		return new JSONObject();
	}
	
	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException {
		return verify(AuthType.primary, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), this.getRequest().getParameter("digest")), AccountsInternalConst.MobileSMSUseCase.signin);
	}
	
	@Override
	public StatusCode verifySecondaryAuthentication() throws IAMException {
		return verify(AuthType.mfa, MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), EmailAuthFactor.getMFATempSessionIdToConstructOTPKey()), AccountsInternalConst.MobileSMSUseCase.mfa_signin);
	}
	
	@Override
	public StatusCode verifyReAuthentication() throws IAMException {
		// Repeats the auth-type choice and key of generateForReAuthentication so both address the
		// same entry.
		return verify(mobile.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() ? AccountsInternalConst.AuthType.mfa : AccountsInternalConst.AuthType.primary, 
				       MemCacheConstants.getOTPVerifyKey(this.getUser().getZuid(), CryptoUtil.sha512Hex(ReauthUtil.getCurrentAPITicketForReauth())),
				       AccountsInternalConst.MobileSMSUseCase.relogin);
	}

	@Override
	public StatusCode verifyRecoveryAuthentication(AuthType authtype) throws IAMException {
		return verifyForAccountRecovery(authtype);
	}
	
	/**
	 * encryptedMobile must equal the key sendVerificationCode stored, which
	 * generateForPrimaryMobile returned as encrypted_data.
	 */
	public StatusCode verifyForPrimaryModeConfiguration() throws Exception {
		return verifyForPrimaryMobile(encryptedMobile, AuthFactorUtil.getRedisTempTokenKey(getUser()), AccountsInternalConst.MobileSMSUseCase.add_login_mobile);
	}
	
	/**
	 * Returns null on success, or a status saying why the code or number was refused.
	 */
	StatusCode verify(AuthType atype, MemCacheKey memKey,
			MobileSMSUseCase usecase) throws IAMException {
		try {
			// A missing code becomes the text "null" through String.valueOf.
			String vcode = String.valueOf(this.getResourceObject().get("code"));
			if (!IAMUtil.isValid(vcode)) {
				return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
			}

			// The number is checked before the code, so a refused number returns its status
			// without reading the stored entry.
			StatusCode ret = validateMobile(atype, usecase);
			if (ret != null) {
				return ret;
			}

			JSONObject smsJson = validateUserVerificationCode(encryptedMobile, memKey, usecase);
			if (smsJson != null) {
				// With an unconfirmed mobile login name, a correct code confirms the login name
				// (status 1) and marks the record verified. Without a login name, only an
				// unverified record is updated.
				if (this.getUser().getMobileScreenName() != null) {
					if (!this.getUser().getMobileScreenName().isMobileLoginNameConfirmed()) {
						RestProtoUtil.PUT(Accounts.getMobileScreenNameURI(this.getUser().getZaid(), this.getUser().getZuid(),
										this.getUser().getMobileScreenName().getEmailId()),
								 MobileScreenName.newBuilder().setUserMobileStatus(1).build());
						RestProtoUtil.PUT(Accounts.getUserMobileURI(this.getUser().getZaid(), this.getUser().getZuid(), mobile.getMobile()),
								 UserMobile.newBuilder().setIsVerified(true).build());
					}
				} else if (!mobile.getIsVerified()) {
					RestProtoUtil.PUT(Accounts.getUserMobileURI(this.getUser().getZaid(), this.getUser().getZuid(), mobile.getMobile()),
							 UserMobile.newBuilder().setIsVerified(true).build());
				}
				// Removes the OTP key from the optional cache pool after a successful match.
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memKey);
				return null;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while verifying OTP ", ex);
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
		// Reached when no entry matches the key, prefix and encrypted number, or the code differs.
		return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	@SuppressWarnings("unchecked")
	public StatusCode verifyForAccountRecovery(AuthType atype) throws IAMException{
		try {
			// Reads the entry that generateForAccountRecovery put into ar_data under the request's
			// e_mobile attribute.
			String vcode = String.valueOf(this.getResourceObject().get("code"));
			if (!IAMUtil.isValid(vcode)) {
				return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
			}
			StatusCode ret = validateMobile(atype, null);
			if (ret != null) {
				return ret;
			}
			
			String mdigest = null;
			HashMap<String, String> data = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			String hashedMobile = (String) this.getRequest().getAttribute("e_mobile");
			// A missing entry throws U136 instead of returning a status.
			if (data.containsKey(hashedMobile)) {
				mdigest = data.get(hashedMobile);
			} else {
				mdigest = null;
			}

			if (mdigest != null) {
				JSONObject decryptedJson = new JSONObject(com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", mdigest, false));
				String vercode = decryptedJson.optString("otp");
				// On a match, an unverified record is marked verified. When the unconfirmed login
				// name equals this number in IAM format, the update also asks to add it as the
				// mobile login name. The ar_data entry is left in place.
				if (vercode.equals(vcode)) {
					if (!mobile.getIsVerified())
					{
						UserMobileURI muri = Accounts.getUserMobileURI(this.getUser().getZaid(), this.getUser().getZuid(), mobile.getMobile());
						if (this.getUser().getMobileScreenName() != null && this.getUser().getMobileScreenName().getEmailId().equals(UserPhone
								.formatToIAMMobile("" + SMSUtil.getISDCode(mobile.getCountryCode()), mobile.getMobile())) && !this.getUser().getMobileScreenName().isMobileLoginNameConfirmed())
						{
							muri.addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString());
						}
						RestProtoUtil.PUT(muri, UserMobile.newBuilder().setIsVerified(true).build());
					}
					
					return null;
				}
			} else {
				throw new IAMException(IAMErrorCode.U136);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while verifying Mobile OTP ", ex);
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
		return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;
	}
	
	public JSONObject generateForPrimaryMobile(AccountsInternalConst.AuthType authtype, MemCacheKey redisKey, MobileSMSUseCase usecase) throws Exception {
		
		User user = this.getUser();
		String mobile = (String) this.getResourceObject().get("mobile");
		String countryCode = (String) this.getResourceObject().get("countrycode");
		// validateUser throws an ICRESTException before any captcha check or SMS when the user or
		// number is not allowed.
		validateUser(AuthType.primary, user, this.getRequest(), countryCode, mobile);
		
		// Captcha uses the cdigest and captcha values; validateMobileScreenName runs before
		// sending.
		MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobile, usecase, this.getRequest(), user);
		mnv.doCaptchaCheck(this.getRequest(), (String) this.getResourceObject().get("cdigest"), (String) this.getResourceObject().get("captcha"));
		mnv.validateMobileScreenName();
		// The encrypted number is returned as encrypted_data for the later verifyForPrimaryMobile
		// call.
		String encryptedMobile = sendVerificationCode(redisKey, mobile, countryCode, usecase);
		
		return new JSONObject().put("encrypted_data", encryptedMobile);
	}
	
	/**
	 * Unlike verify, success returns MOBILE_SCREENNAME_CONFIGURED rather than null; an empty code
	 * or a failed match returns INVALID_VERIFICATION_CODE.
	 */
	public StatusCode verifyForPrimaryMobile(String encryptedMobile, MemCacheKey memKey, MobileSMSUseCase usecase) throws Exception {
		
		User user = this.getUser();
		String vcode = String.valueOf(this.getResourceObject().get("code"));  
		
		//without enter the verify code , add as login mobile number not allowed
		if (IAMUtil.isValid(vcode))
		{ 
			// On a match this is the whole temp token with mobile and countrycode added.
			JSONObject smsJson = validateUserVerificationCode(encryptedMobile, memKey, usecase);
			if (smsJson != null) {
				// Removing the two added fields leaves the temp token as stored before it goes to
				// deleteKeyInRedisTempToken.
				String mobile = (String) smsJson.remove("mobile");
				String countryCode = (String) smsJson.remove("countrycode");
				// User checks run again because policies or ownership may have changed since the
				// code was sent.
				validateUser(AuthType.primary, user, this.getRequest(), countryCode, mobile);
				
				UserMobileURI uMobUri = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);
				UserMobile uMobile = (UserMobile) RestProtoUtil.GET(uMobUri);

				// An already verified record only needs a login-name entry in IAM format with
				// status 1.
				if(uMobile != null && uMobile.getIsVerified()){
					//configure the verified mobile as screenname
					
					String iamMobile = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), mobile);
					RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), iamMobile), MobileScreenName.newBuilder().setMobileScreenName(iamMobile).setUserMobileStatus(1).build());
				}else{
					String loginNumber = user.getMobileScreenName() != null ? new UserPhone(user.getMobileScreenName().getEmailId()).getPhoneNumber() : null;

					// The login-name attribute is added unless the number already equals the
					// current login name.
					if(loginNumber == null || !mobile.equals(loginNumber)){
						uMobUri.addAttribute(Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString());
					}
					

					// The new record is made primary only when the user has no primary number yet.
					UserMobile primaryExist = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_PRIMARY, true)).build());	
					// Creates or replaces the record as a verified recovery number verified by
					// SMS.
					RestProtoUtil.POSTonPUT(uMobUri, UserMobile.newBuilder().setMobile(mobile).setCountryCode(countryCode).setIsPrimary(primaryExist == null).setIsVerified(true).setMode(UserMobileMode.RECOVERY_NUMBER.getValue()).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).build());
				}
				// Drops this use case's entry from the temp token so the code cannot be matched
				// again.
				AuthFactorUtil.deleteKeyInRedisTempToken(memKey, smsJson, usecase.getPrefix());
				return IAMStatusCode.StatusCode.MOBILE_SCREENNAME_CONFIGURED;
			}
		}
		return IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE;

	}
	
	/**
	 * Throws an ICRESTException with a custom code and, for most checks, a localized message. The
	 * checks run in order: confirmed user, then the SMS org policy. For primary only, it then
	 * rejects a TFA-mode number and a login name that is already a verified recovery number.
	 */
	public static void validateUser(AuthType atype, User user, HttpServletRequest request, String countryCode, String mobile) throws Exception {
		
		if(user.isConfirmed() == false){
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage())
			.addCustomData("localized_message",I18NUtil.getMessage("IAM.PFA.ERROR.CONFIRM.ACCOUNT", AccountsConstants.MFAPreference.SMS.getDisplayName()));
		}
		
		if (IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName()) == false) {
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(IAMStatusCode.StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.SMS_OPERATIONS_NOT_ALLOWED.getMessage())
					.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.CODE.OP121"));
		}

		if (AuthType.primary == atype){
			UserMobile umob = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile));				
			if ( umob != null && umob.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.PFA.MOBILE.ERROR.USER.CANNOT.ADD.MFA.MOBILE"));
			}
			

			// A user whose login name is already a verified recovery number cannot set another.
			if(user.hasVerifiedMobileScreenName()){
				 umob = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), new UserPhone(user.getMobileScreenName().getEmailId()).getPhoneNumber()));				
				 if ( umob != null && umob.getMode() == AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue() && umob.getIsVerified()){ //if verified already
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_SCREENNAME_ALREADY_EXISTS.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_SCREENNAME_ALREADY_EXISTS.getMessage())
							.addCustomData("localized_message",I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.EXISTS"));
				 }
			}
			
			String iamMobile = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), mobile);
			UserEmail currMsn = user.getMobileScreenName(); 
			// Org users changing to a different number need four policies: primary email change,
			// primary and recovery mobile configuration, and password recovery.
			if (user.isOrgUser() && (currMsn == null || !iamMobile.equalsIgnoreCase(currMsn.getEmailId())))
			{
				if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName()))
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
							.addCustomData("localized_message",I18NUtil.getExceptionMessage(new IAMException(IAMErrorCode.U114), "MOBILESCREEN"));
				}
				
				if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName()))
				{
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.RESTRICT.PRIMARY.NUMBER.CHANGE"));
				}

				if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.ENABLE_PASSWORD_RECOVERY.getName())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(IAMStatusCode.StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.RECOVERY_MOBILE_NOT_ALLOWED.getMessage());
				}

				if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
					.addCustomData("localized_message",I18NUtil.getMessage("IAM.ORG.RESTRICT.RECOVERY.NUMBER.CHANGE"));
				}
			}
			
			DataHandler dataHandler = DataHandler.getInstance();
			// The IAM-format number must not be a login name of another user here or in another
			// data center; the current user's own number passes.
			User requestUser = dataHandler.getUser(iamMobile, request);
			if(requestUser != null){
				if(!user.getZuid().equals(requestUser.getZuid())){
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_NUMBER_ALREADY_EXISTS.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.NUMBER.ALREADY.EXIST"));
				}
			} else if (dataHandler.getGeoDCLocation(iamMobile) != null){
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC.getMessage())
						.addCustomData("localized_message",I18NUtil.getMessage("IAM.MOBILE.SCREENNAME.ERROR.NUMBER.ALREADY.EXIST"));
			}
		}
	}

	/**
	 * Returns the encrypted number used as the entry key. A resend within the same token reuses
	 * the stored code and creation time, so the user gets the same OTP.
	 */
	public String sendVerificationCode(MemCacheKey redisKey, String mobile, String countryCode, MobileSMSUseCase usecase) throws IAMException{
		
		try
		{
			long createdTime = -1;
			String vcode = null;
			
			
			// Without a preset encryptedMobile, the key is the encryption of the ISD-formatted
			// number, "44-7700900123" for ISD 44.
			String eMobile = this.encryptedMobile == null ? com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(countryCode), mobile), false) : encryptedMobile;
			JSONObject smsJson = AuthFactorUtil.getRedisTempToken(redisKey);
			JSONObject tempTokenJson = smsJson;
			// The assignment inside the condition narrows smsJson to the use-case object, while
			// tempTokenJson keeps the whole token for writing back.
			if (smsJson != null && smsJson.has(usecase.getPrefix()) &&
					(smsJson = smsJson.optJSONObject(usecase.getPrefix())).has(eMobile))
			{
					smsJson = new JSONObject(com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", smsJson.optString(eMobile), false));
					vcode = smsJson.optString("otp");
					createdTime = smsJson.optLong("ct");
			}
			else
			{
				vcode = MailUtil.Generator.VerificationCode.generate(); 
				createdTime = System.currentTimeMillis();
				String eVcode = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", new JSONObject().put("otp", vcode).put("ct",createdTime).toString(), false);
				// Writes a new object for the prefix, so entries for other numbers under the same
				// prefix are replaced by this one.
				tempTokenJson.put(usecase.getPrefix(), new JSONObject().put(eMobile, eVcode));
				AuthFactorUtil.updateRedisTempToken(redisKey, tempTokenJson);
			}
			
			
			
			// The SMS is queued with the creation time, which is either new or reused.
			SMSQueue.enqueue(SMS.SMSType.verification_sms, this.getUser(), mobile, countryCode, vcode, usecase, createdTime);
			return eMobile;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while sending OTP ", ex);
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Returns null when the prefix, the number or the code does not match. On a match it returns
	 * the whole temp token with mobile, and countrycode when present, added.
	 */
	public JSONObject validateUserVerificationCode(String encryptedMobile, MemCacheKey redisKey, MobileSMSUseCase usecase) throws IAMException {
	
		try
		{
			String vcode = String.valueOf(this.getResourceObject().get("code"));
			JSONObject smsJson = AuthFactorUtil.getRedisTempToken(redisKey);
			JSONObject tempTokenJson = smsJson;
			// An empty token, such as an expired or deleted one, throws U136 instead of returning
			// null.
			if (smsJson.isEmpty()) {
				throw new IAMException(IAMErrorCode.U136);
			}
			
			if (!smsJson.has(usecase.getPrefix()) || !(smsJson = smsJson.optJSONObject(usecase.getPrefix())).has(encryptedMobile)) 
			{
				return null;
			}
			smsJson = new JSONObject(com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", smsJson.optString(encryptedMobile), false));
			// Exact string comparison with the submitted code.
			if (!vcode.equals(smsJson.optString("otp"))) 
			{
				return null;
			}
			String decryptedMobile = com.zoho.accounts.internal.util.CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedMobile, false);
			// An "ISD-number" value is split: "44-7700900123" gives the country code mapped from
			// "44" and the number "7700900123". A value without a dash is returned whole as
			// mobile.
			if (decryptedMobile.contains("-")) {
				tempTokenJson.put("countrycode", SMSUtil.getCountryCode(decryptedMobile.split("-")[0]));
				decryptedMobile = decryptedMobile.split("-")[1];
			}
			return tempTokenJson.put("mobile", decryptedMobile);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while verifying OTP ", ex);
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
	
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject mjson = new JSONObject();
		mjson.put("r_mobile", UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(mobile.getCountryCode()), SigninUtil.getMorphedMobile(mobile.getMobile())));
		String eMobile=null;
		try {
			eMobile = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile.getMobile(), false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while encrypting device token : ", e);
		}
		mjson.put("e_mobile",eMobile);
		if(mobile.getIsPrimary()) {
			mjson.put("is_primary", true);
		}
		mjson.put("country_code" , mobile.getCountryCode());
		return mjson;
	}
	
	public JSONObject toJsonData(boolean formatToIAMMobile) {
		JSONObject mjson = new JSONObject();
		// Like toJson but unmasked, with ISD formatting optional and no country_code field.
		mjson.put("r_mobile", formatToIAMMobile ? UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(mobile.getCountryCode()), mobile.getMobile()) : mobile.getMobile());
		String eMobile=null;
		try {
			eMobile = com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("accounts.ear.secret.label", mobile.getMobile(), false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while encrypting device token : ", e);
		}
		mjson.put("e_mobile",eMobile);
		if(mobile.getIsPrimary()) {
			mjson.put("is_primary", true);
		}
		return mjson;
	}

	@Override
	public SignInPrimaryModes getPrimarySigninMode() {
		return primaryMode;
	}

	@Override
	public MFAPreference getMFASigninMode() {
		return mfaMode;
	}

	/**
	 * Recovery audits always record this factor as a mobile factor.
	 */
	@Override
	public RecoveryAuditData getRecoveryMode() {
		return AccountsConstants.RecoveryAuditData.MOBILE;
	}
}
