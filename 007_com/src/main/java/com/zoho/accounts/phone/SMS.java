/*
 * Sends phone verification codes through SMSQueue and checks codes that users submit back. The
 * public send overloads funnel into the zaid/zuid overload, which resends a still-valid stored
 * code named by oldVcid or generates and stores a new one, builds the validity text and message,
 * enqueues the send, and returns the code's vcid. validateCode and verifyCode look the stored code
 * up by that vcid and delete it on a match, so each code passes only once. The two enums map
 * message kinds to integer values and to the transaction type recorded for a send.
 */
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

public class SMS{
	/**
	 * Each type carries a fixed integer, so callers that hold only an int (such as verType) can
	 * still be classified through isCall.
	 */
	public enum SMSType {
		sms(0),
		verification_sms(1),
		verification_call(2),
		one_time_password(3),
		notification_sms(4),
		whatsapp(5),
		arattai(6);
		
		private int value = -1;
		SMSType(int value){
			this.value = value;
		}
		public int getIntegerValue(){
			return value;
		}
		/**
		 * The type is matched by integer value: verification_call gives voice_call, arattai gives
		 * arattai_otp, and every other type, whatsapp included, falls through to sms.
		 */
		public MobileTransactionTypes getTransactionType(){
			if(value == verification_call.getIntegerValue()){
				return MobileTransactionTypes.voice_call;
			}
			else if(value == arattai.getIntegerValue()) {
			    return MobileTransactionTypes.arattai_otp;
			}
			return MobileTransactionTypes.sms;
		}
		/**
		 * Only 2 (verification_call) is true; for example verType 1 gives false, so
		 * sendUserPhoneVerification queues verification_sms.
		 */
		public static boolean isCall(int value){
			if(value == verification_call.getIntegerValue()){
				return true;
			}
			return false;
		}
		/**
		 * verification_call, whatsapp and arattai are not counted as SMS here.
		 */
		public boolean isSMS() {
			return this == sms || this == verification_sms || this == one_time_password || this == notification_sms;
		}
	}
	

	public enum MobileTransactionTypes {
		sms(0),
		voice_call(1),
		phoneid(2),
		notification(3),
		marketing_sms(4),
		alert_sms(5),
		notification_sms(6),
		global(7),
		whatsapp(8),
		anomaly(9),
		arattai_otp(10);
		
		private int value = -1;
		MobileTransactionTypes(int value){
			this.value = value;
		}
		public int getIntegerValue(){
			return value;
		}
	}
	
	/**
	 * The caller supplies verCode and createdTime, so no code is generated or stored here.
	 * Language is "langCode_langVariant" when both are valid, for example "en" and "US" give
	 * "en_US", just langCode when the variant is invalid, and the default language otherwise.
	 */
	public static void sendUserPhoneVerification(String zaid, String zuid, String phoneNo, String verCode, int verType, String countryCode, String langCode, String langVariant, String appDownloadDetails, AccountsInternalConst.MobileSMSUseCase usecase, long createdTime, User user) throws ResourceException {
		String language = Util.isValid(langCode) ? (Util.isValid(langVariant) ? (langCode+"_"+langVariant) : langCode) : Util.getDefaultLanguage();
		String validity = SMSUtil.getExpiryForMessage(zuid, language, createdTime);	
		String message = SMSUtil.getMobileVerificationMessage(IAMUtil.getLong(zuid), language, appDownloadDetails, validity);	
		
		// The notification time zone ID is taken from the user and the current request and passed
		// along with the message.
		SMSQueue.enqueue(SMSType.isCall(verType)? SMSType.verification_call : SMSType.verification_sms, zaid, zuid, phoneNo, countryCode, langCode, langVariant, verCode, message, validity, createdTime, com.adventnet.iam.internal.Util.getNotificationTimeZone(user, IAMUtil.getCurrentRequest()).getID(), usecase, user);
	}
	
	public static String sendVerificationCodeCALL(String zuid, String mobileNo, String oldVcid, AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {
		return sendVerificationCode(zuid, mobileNo, SMSType.verification_call, oldVcid, usecase, user);
	}
	public static String sendVerificationCodeSMS(String zuid, String mobileNo, String oldVcid, AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {
		return sendVerificationCode(zuid, mobileNo, SMSType.verification_sms, oldVcid, usecase, user);
	}
	public static String sendVerificationCode(String zuid, String mobileNo, SMSType type, String oldVcid, AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException {
		return sendVerificationCode(zuid, mobileNo, type, oldVcid, null, null, usecase, user);
	}
	/**
	 * Resolves the account and the stored mobile entry before sending. An invalid mobileNo or no
	 * matching mobile entry gives PH105, a missing account or user gives PH107, and an unverified
	 * mobile gives PH106. On success it returns the vcid from the core overload.
	 */
	public static String sendVerificationCode(String zuid, String mobileNo, SMSType type, String oldVcid, String message, String validity, AccountsInternalConst.MobileSMSUseCase usecase, User iamUser) throws ResourceException{
		if(!Util.isValid(mobileNo)){
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		String zaid = SMSUtil.getZAID(zuid);
		if(zaid != null){
			// The criteria restrict the sub-resource to entries with this mobile number, and only
			// the first returned entry is checked below.
			AccountsProto.Account.User user = (AccountsProto.Account.User) Accounts.getUserURI(zaid, zuid).addSubResource(Accounts.RESOURCE.USERMOBILE.table(), new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE, mobileNo)).GET();
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.PH107);
			}
			if(user.getUserMobileCount() > 0) {
				AccountsProto.Account.User.UserMobile mobile = user.getUserMobile(0);
				if(mobile.getIsVerified()){
					String langCode = user.getLanguageCode();
					String langVariant = user.getLanguageVariant();
					return sendVerificationCode(zaid, zuid, mobileNo, mobile.getCountryCode(), langCode, langVariant, null, null, type, oldVcid, usecase, iamUser);
				}else {
					throw new IAMException(IAMException.IAMErrorCode.PH106);
				}
			}
			
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}else {
			throw new IAMException(IAMException.IAMErrorCode.PH107);
		}
	}
	
	/**
	 * Core send path; a null type falls back to verification_sms.
	 */
	public static String sendVerificationCode(String zaid, String zuid, String mobileNumber, String countryCode, String languageCode, String languageVariant, String message, String validity, SMSType type, String oldVcid, AccountsInternalConst.MobileSMSUseCase usecase, User user) throws ResourceException{
		if(type == null){
			type = SMSType.verification_sms;
		}
		String verCode = null;
		String vcid = null;
		long createdTime = -1;
		// An oldVcid that still resolves to a valid stored code is resent unchanged, and its
		// original createdTime is kept so the expiry text counts from when the code was first
		// made.
		if(oldVcid != null){
			AccountsProto.Account.User.UserVerificationCode oldVcidObj = com.adventnet.iam.internal.Util.getValidUserVerificationCode(zaid, zuid, oldVcid);
			if(oldVcidObj != null){
				verCode = oldVcidObj.getVerificationCode();
				vcid = oldVcid;
				createdTime = oldVcidObj.getCreatedTime();
			}
		}
		// With no reusable code, a new one is generated, stamped with the current time and stored;
		// the stored instance ID becomes the vcid returned to the caller.
		if(verCode == null){
			verCode = MailUtil.Generator.VerificationCode.generate();
			createdTime = System.currentTimeMillis();
			vcid = addVerificationCode(zaid, zuid, mobileNumber, verCode);
		}

		String language = Util.isValid(languageCode) ? (Util.isValid(languageVariant) ? (languageCode+"_"+languageVariant) : languageCode) : Util.getDefaultLanguage();
		// Validity and message from the caller take precedence; otherwise both are built from the
		// language and createdTime.
		validity = validity == null ? SMSUtil.getExpiryForMessage(zuid, language, createdTime) : validity;
		message = message == null ? SMSUtil.getVerificationMessage(IAMUtil.getLong(zuid), language, validity) : message;
		SMSQueue.enqueue(type, zaid, zuid, mobileNumber, countryCode, languageCode, languageVariant, verCode, message, validity, createdTime, com.adventnet.iam.internal.Util.getNotificationTimeZone(user, IAMUtil.getCurrentRequest()).getID(),usecase, user);	
		return vcid;
	}
	
	/**
	 * Uses the caller's code without storing it. A null verCode returns false and nothing is
	 * queued. The language code and variant come from the stored account record, and the message
	 * comes from the DataHandler template for the use case and the user's locale.
	 */
	public static boolean sendVerificationCode(User user, String countryCode, String mobile, String verCode, SMSType type, AccountsInternalConst.MobileSMSUseCase usecase, long createdTime) throws ResourceException{
		if(verCode != null){
			AccountsProto.Account.User Puser = Accounts.getUserURI(user.getZaid(), user.getZuid()).GET();
			String validity = SMSUtil.getExpiryForMessage(user, user.getLanguageWithVariant(), createdTime);
			DataHandler dataHandler = DataHandler.getInstance();
			String message = dataHandler.getSMSTemplate(usecase, user.getUserLocale(), validity, dataHandler.getServiceName(IAMUtil.getCurrentRequest()));
			return SMSQueue.enqueue(type, user.getZaid(), user.getZuid(), mobile, countryCode, Puser.getLanguageCode(), Puser.getLanguageVariant(), verCode, message, validity, createdTime, com.adventnet.iam.internal.Util.getNotificationTimeZone(user, IAMUtil.getCurrentRequest()).getID(), usecase,user);	
		}
		return false;
	}
	
	/**
	 * Returns false for an invalid code and throws PH107 when no zaid is found for the zuid.
	 * Expiry is left to getValidUserVerificationCode. A match deletes the stored code, so it
	 * cannot pass a second time.
	 */
	public static boolean validateCode(String zuid, String code, String vcid) throws ResourceException {
		if(Util.isValid(code)) {
			String zaid = SMSUtil.getZAID(zuid);
			if(zaid == null){
				throw new IAMException(IAMException.IAMErrorCode.PH107);
			}
			AccountsProto.Account.User.UserVerificationCode vcode = com.adventnet.iam.internal.Util.getValidUserVerificationCode(zaid, zuid, vcid);
			if(vcode != null && code.equals(vcode.getVerificationCode())) {
				Accounts.getUserVerificationCodeURI(zaid, zuid, vcid).DELETE();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The stored code must also belong to this mobile's number. The record is deleted on any match
	 * before age is checked, so a matching but expired code is consumed and still gives false. The
	 * allowed age is TMP_TOKEN_VALIDTY minutes in milliseconds, for example 15 gives 15 × 60 ×
	 * 1000 = 900000.
	 */
	public static boolean verifyCode(User user, AccountsProto.Account.User.UserMobile mobile, String code, String vcid) throws IAMException {
		if(user == null || mobile == null || !Util.isValid(code) || !IAMUtil.isValid(vcid)) {
			return false;
		}
		AccountsProto.Account.User.UserVerificationCode vcode = (AccountsProto.Account.User.UserVerificationCode) (Object) RestProtoUtil.GET(Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZuid(), vcid));
		
		if(vcode != null && code.equals(vcode.getVerificationCode()) && vcode.getMobileNo().equals(mobile.getMobile())) {
			RestProtoUtil.DELETE(Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZuid(), vcid));
			if(System.currentTimeMillis() - vcode.getCreatedTime() <= AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when user or mobile is null; otherwise it sends a signin verification SMS,
	 * reusing vcid when it still holds a valid code.
	 */
	public static String sendVerificationCodeSMS(User user, AccountsProto.Account.User.UserMobile mobile, String vcid) throws ResourceException {
		return (user == null || mobile == null) ? null : sendVerificationCode(user.getZaid(), user.getZuid(), mobile.getMobile(), mobile.getCountryCode(), user.getLanguage(), user.getLanguageVariant(), null, null, SMSType.verification_sms, vcid, AccountsInternalConst.MobileSMSUseCase.signin, user);
	}
	
	/**
	 * Stores the mobile number with the code; the returned resource instance ID is the vcid that
	 * validateCode and verifyCode later look up.
	 */
	public static String addVerificationCode(String zaid, String zuid, String mobileNo, String verificationCode) throws ResourceException {
		AccountsProto.Account.User.UserVerificationCode vcode = AccountsProto.Account.User.UserVerificationCode.newBuilder().setMobileNo(mobileNo).setVerificationCode(verificationCode).build();
		return Accounts.getUserVerificationCodeURI(zaid, zuid).POST(vcode).getResourceInstance();
	}
}
