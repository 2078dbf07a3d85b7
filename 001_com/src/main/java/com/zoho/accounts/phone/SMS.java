package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

/**
 * Class to handle sms operation.
 *
 */
public class SMS
{
	/**
	 * Integer values follow declaration order 0 to 4 and are what callers pass as verType.
	 */
	public static enum SMSType {
		sms(0),verification_sms(1),verification_call(2),one_time_password(3),notification_sms(4);

		private int value = -1;
		SMSType( int value) {
			this.value  = value;

		}

		public int getIntegerValue() {
			return this.value;
		}

		/**
		 * Only verification_call goes out as a voice call. Every other type, including
		 * notification_sms, maps to sms.
		 */
		public MobileTransactionTypes getTransactionType(){
			if(this.value == SMSType.verification_call.getIntegerValue()) {
				return MobileTransactionTypes.voice_call;
			}

			return MobileTransactionTypes.sms;
		}

		/**
		 * Any value other than verification_call's 2, including unknown ones, counts as SMS.
		 */
		public static boolean isCall(int typeInt) {
			return typeInt == verification_call.getIntegerValue();
		}
	}

	public static enum MobileTransactionTypes {
		sms(0), voice_call(1), phoneid(2), notification(3), whatsapp(8), anomaly(9);

		private int value = -1;

		MobileTransactionTypes( int value) {
			this.value  = value;
		}

		public int getIntegerValue() {
			return this.value;
		}
	}

	/**
	 * send verification code to the user mobile.
	 * @param zaid         - zaid
	 * @param zuid         - zuid
	 * @param phoneNo      - mobile number
	 * @param verCode      - verification code
	 * @param verType      - 2 - Call, otherwise SMS
	 * @param countryCode  - country Code
	 * @throws ResourceException if any error occurred
	 */
	public static void sendUserPhoneVerification(String zaid, String zuid, String phoneNo, String verCode, int verType, String countryCode,
			String langCode, String langVariant, String appDownloadDetails, AccountsInternalConst.MobileSMSUseCase usecase, long createdTime, User user)
			throws ResourceException{
		sendUserPhoneVerification(zaid, zuid, null, phoneNo, verCode, verType, countryCode, langCode, langVariant, appDownloadDetails, usecase, createdTime, user);
	}

	public static void sendUserPhoneVerification(String zaid, String zuid, String zoid, String phoneNo,
			String verCode, int verType, String countryCode, String langCode, String langVariant,
			String appDownloadDetails, AccountsInternalConst.MobileSMSUseCase usecase, long createdTime, User user)
			throws ResourceException{
		
		// The locale key is langCode alone, or langCode_variant when a variant is given, e.g. "en"
		// and "US" give "en_US". Without a valid langCode the variant is ignored and the default
		// language is used.
		String language = (Util.isValid(langCode)) ? ((Util.isValid(langVariant)) ? langCode + "_" + langVariant : langCode) : Util.getDefaultLanguage();
		// The expiry text is computed from createdTime, so pass the time the code was created, not
		// the send time.
		String validity = SMSUtil.getExpiryForMessage(zuid, language, createdTime);
		// Long.valueOf throws NumberFormatException if zuid is not numeric.
		String message = SMSUtil.getMobileVerificationMessage(Long.valueOf(zuid), language, appDownloadDetails, validity);
		SMSQueue.enqueue(SMSType.isCall(verType) ? SMSType.verification_call : SMSType.verification_sms,
				zaid, zuid, phoneNo, countryCode, langCode, langVariant, verCode, message, validity, usecase, user );
	}

	/**
	 * sends verification code via call to the specified phone number.
	 * @param zuid  - zuid of the user
	 * @param mobileNo - mobile number
	 * @param oldVcid  - vcid
	 * @param usecase  - mobile sms usecase
	 * @return String
	 * @throws ResourceException - Exception occurs
	 */
	public static String sendVerificationCodeCALL(String zuid, String mobileNo, String oldVcid,
			AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {
		return sendVerificationCode(zuid, mobileNo, SMSType.verification_call, oldVcid, usecase, user);
	}

	/**
	 * sends verification code via sms to the specified phone number.
	 * @param zuid     - zuid of the user
	 * @param mobileNo - mobile number
	 * @param vcid     - vcid
	 * @param usecase  - mobile sms usecase
	 * @return      String
	 * @throws ResourceException - Exception occurs
	 */
	public static String sendVerificationCodeSMS(String zuid, String mobileNo, String vcid,
			AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {
		return sendVerificationCode(zuid, mobileNo, SMSType.verification_sms, vcid, usecase, user);
	}

	/**
	 * sends verification code via call or sms to the specified phone number.
	 * @param zuid     - zuid of the user
	 * @param mobileNo - mobile number
	 * @param type     - sender type (sms or call).
	 * @param usecase  - mobile sms usecase
	 * @return      String
	 * @throws ResourceException - Exception occurs
	 */
	public static String sendVerificationCode(String zuid, String mobileNo, SMSType type, String oldVcid,
			AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException
	{
		return sendVerificationCode(zuid, mobileNo, type, oldVcid, null, null, usecase, user);
	}

	/**
	 * Sends only to a verified number of this user. A number not listed for the user raises PH105,
	 * an unverified one raises PH106, and a missing account or user raises PH107.
	 */
	public static String sendVerificationCode(String zuid, String mobileNo, SMSType type, String oldVcid,
			String message, String validity, AccountsInternalConst.MobileSMSUseCase usecase, User iamUser) throws ResourceException
	{

		if(!Util.isValid(mobileNo))
		{
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}

		String zaid = SMSUtil.getZAID(zuid);
		String zoid = null;
		if(zaid != null)
		{
			// The criteria limit the user's mobile list to mobileNo, so entry 0 is the matching
			// number whenever the count is non-zero.
			AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.getUserURI(zaid, zuid)
					.addSubResource(Accounts.RESOURCE.USERMOBILE.table(), new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE, mobileNo))
					.GET();
			if(user == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.PH107);
			}

			if(user.getUserMobileCount() > 0)
			{
				AccountsProto.Account.User.UserMobile mobile = user.getUserMobile(0);
				if(mobile.getIsVerified())
				{
					String langCode = user.getLanguageCode();
					String langVariant = user.getLanguageVariant();
					zoid = SMSUtil.getZOID(zuid);
					// The null message and validity make the overload build both from the user's
					// stored language.
					return sendVerificationCode(zaid, zuid, zoid, mobileNo, mobile.getCountryCode(), langCode, langVariant, null, null, type, oldVcid, usecase, iamUser);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.PH106);
				}
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.PH105);
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.PH107);
		}

	}

	public static String sendVerificationCode(String zaid, String zuid, String mobileNumber, String countryCode,
			String languageCode, String languageVariant, String message, String validity, SMSType type, String oldVcid,
			AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {
		return sendVerificationCode(zaid, zuid, user != null ? String.valueOf(user.getZOID()) : null, mobileNumber, countryCode, languageCode, languageVariant, message, validity, type, oldVcid, usecase, user);
	}

	/**
	 * When oldVcid still resolves, the stored code is resent with its original creation time and
	 * expiry. Otherwise a new code is generated, stored, and its new vcid returned.
	 */
	public static String sendVerificationCode(String zaid, String zuid, String zoid, String mobileNumber, String countryCode,
			String languageCode, String languageVariant, String message, String validity, SMSType type, String oldVcid,
			AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {

		String vcid = null;
		// A null type falls back to plain SMS.
		if(type == null)
		{
			type = SMSType.verification_sms;
		}
		
		String verCode = null;
		long createdTime = -1;
		
		if(oldVcid != null)
		{
			// An unknown or no longer valid oldVcid yields null here and falls through to a new
			// code.
			AccountsProto.Account.User.UserVerificationCode oldVcidObj = com.adventnet.iam.internal.Util.getValidUserVerificationCode(zaid, zuid, oldVcid);
			if(oldVcidObj != null)
			{
				verCode = oldVcidObj.getVerificationCode();
				vcid = oldVcid;
				createdTime = oldVcidObj.getCreatedTime();
			}
		}	
		
		if(verCode == null)
		{
			verCode = MailUtil.Generator.VerificationCode.generate();
			createdTime = System.currentTimeMillis();
			// The code is stored before it is queued so the returned vcid can be checked by
			// validateCode or verifyCode.
			vcid = addVerificationCode(zaid, zuid, mobileNumber, verCode);
		}
		
		String language = (Util.isValid(languageCode)) ? ((Util.isValid(languageVariant)) ? languageCode + "_" + languageVariant : languageCode) : Util.getDefaultLanguage();
		// Caller-supplied validity and message take precedence. The message is built after
		// validity because it embeds it.
		validity = (validity == null) ? SMSUtil.getExpiryForMessage(zuid, language, createdTime) : validity;
		
		message = (message == null) ? SMSUtil.getVerificationMessage(Long.valueOf(zuid), language, validity) : message;
		
		SMSQueue.enqueue(type, zaid, zuid, mobileNumber, countryCode, languageCode, languageVariant, verCode, message, validity, usecase, user);
		
		return vcid;
	}

	
	/**
	 * sends verification code to the specified phone number.
	 * @param user - The <code>User</code> object
	 * @param mobile  mobile number
	 * @param type    {@link SMSType}
	 * @return        <code>true</code> if the code sent successfully
	 * @throws ResourceException if any error occurred
	 */
	public static boolean sendVerificationCode(User user, String countryCode, String mobile, String verCode, 
			SMSType type, AccountsInternalConst.MobileSMSUseCase usecase, long createdTime) throws ResourceException {
		// Returns false without sending when no code is given. The text comes from the use-case
		// template in the user's locale, while the stored profile language is what gets queued.
		if(verCode != null)
		{
			AccountsProto.Account.User Puser  = Accounts.getUserURI(user.getZaid(), user.getZuid()).GET();
			
			String validity = SMSUtil.getExpiryForMessage(user, user.getLanguageWithVariant(), createdTime);
	
			DataHandler dataHandler = DataHandler.getInstance();
			String message = dataHandler.getSMSTemplate(usecase, user.getUserLocale(), validity, dataHandler.getServiceName(IAMUtil.getCurrentRequest()));
			return SMSQueue.enqueue(type, user.getZaid(), user.getZuid(), mobile, countryCode, 
					Puser.getLanguageCode(), Puser.getLanguageVariant(), verCode, message, validity, usecase, user);
		}
		return false;
	}

	/**
	 * validate the code sent to the user mobile.
	 *
	 * @param zuid            - zuid of the user
	 * @param code            - code.
	 * @param vcid            - vcid
	 * @throws ResourceException if any error occurred
	 */
	public static boolean validateCode(String zuid, String code, String vcid) throws ResourceException {
		// A blank code returns false without any lookup. A match deletes the stored code, so each
		// code validates at most once.
		if (Util.isValid(code)) {
			String zaid = SMSUtil.getZAID(zuid);
			if (zaid == null) {
				throw new IAMException(IAMException.IAMErrorCode.PH107);
			}

			// Only codes still held as valid come back here. A wrong code leaves the stored one in
			// place for another try.
			AccountsProto.Account.User.UserVerificationCode vcode = com.adventnet.iam.internal.Util.getValidUserVerificationCode(zaid, zuid, vcid);

			if (vcode != null && code.equals(vcode.getVerificationCode())) {
				Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).DELETE();
				return true;
			}
		}

		return false;
	}

	/**
	 * verify the code sent to the user mobile.
	 *
	 * @param user            - user object
	 * @param mobile          - mobile
	 * @param code            - code
	 * @throws IAMException   - any exception occurs
	 */
	public static boolean verifyCode(User user, AccountsProto.Account.User.UserMobile mobile, String code, String vcid)
			throws IAMException {
		// The code is fetched without a validity filter and must also have been sent to this
		// mobile. Its age is checked below instead.
		if(user != null && mobile != null && Util.isValid(code) && (IAMUtil.isValid(vcid))) {

			AccountsProto.Account.User.UserVerificationCode vcode = (AccountsProto.Account.User.UserVerificationCode) RestProtoUtil.GET(Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZuid(), vcid));
			if(vcode != null && code.equals(vcode.getVerificationCode()) && vcode.getMobileNo().equals(mobile.getMobile())) {

				// Deletion happens on any match before the age check, so a correct but expired
				// code is consumed and still returns false.
				RestProtoUtil.DELETE(Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZuid(), vcid));
				// The window is configured in minutes and converted to milliseconds, e.g. 15 gives
				// 15 * 60 * 1000 = 900000 ms.
				if((System.currentTimeMillis() - vcode.getCreatedTime()) <= (AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * sends verification code to the specified phone number.
	 * @param user - The <code>User</code> object
	 * @param mobile  {@link AccountsProto.Account.User.UserMobile}
	 * @return        the vcid of the sent code, or <code>null</code> if user or mobile is null
	 * @throws ResourceException if any error occurred
	 */
	public static String sendVerificationCodeSMS(User user,AccountsProto.Account.User.UserMobile mobile, String oldVcid)throws ResourceException
	{
		// Always uses the signin use case over plain SMS. Returns null when user or mobile is
		// missing.
		if(user != null && mobile != null)
		{
			return sendVerificationCode(user.getZaid(), user.getZuid(), user.getZoid(), mobile.getMobile(), mobile.getCountryCode(), 
					user.getLanguage(), user.getLanguageVariant(), null, null, SMSType.verification_sms, oldVcid, AccountsInternalConst.MobileSMSUseCase.signin, user);
		}
		return null;
	}

	/**
	 * add the code and mobile to the database.
	 * @param zaid - ZAID of the user for whom the phone validation to be done.
	 * @param zuid - ZUID of the user.
	 * @param mobileNo - mobile number.
	 * @param verificationCode - verification code.
	 * @return String
	 * @throws ResourceException if any error occurs
	 */
	public static String addVerificationCode(String zaid, String zuid, String mobileNo, String verificationCode) throws ResourceException{
		// The resource instance in the POST response is the new vcid that callers hand back for
		// validation.
		AccountsProto.Account.User.UserVerificationCode vcode = AccountsProto.Account.User.UserVerificationCode.newBuilder().setMobileNo(mobileNo).setVerificationCode(verificationCode).build();
		return Accounts.getUserVerificationCodeURI(zaid, zuid).POST(vcode).getResourceInstance();
	}
}
