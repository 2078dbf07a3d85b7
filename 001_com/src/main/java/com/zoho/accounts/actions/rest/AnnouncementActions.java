/*
 * REST endpoints under "announcement" that let the signed-in user add, replace, verify and re-send
 * codes for a recovery email or mobile, and change their password. Adding or replacing an address
 * validates the input, runs an SMS spam check for mobiles, then calls
 * CSPersistenceAPIImpl.updateUserVerification to store a pending entry and send a code that
 * verifyRecovery later confirms. The pending code's id (vcid) is shared state. It lives in the
 * temporary auth token's JSON details under "vcid", or in the user's token pair details JSON keyed
 * by the address itself. resendCodeToRecovery writes it and updateRecovery reads it. Every method
 * catches any exception, logs it and returns an error response, mapping known IAMException codes
 * to localized messages.
 */
package com.zoho.accounts.actions.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PhoneServlet;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.AccountsProto.Account.User.UserVerificationCode;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.RESTActionsUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMS.SMSType;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.json.JSONException;
import org.json.JSONObject;

@Path("announcement")
public class AnnouncementActions {
	
    /**
     * Records are logged under PhoneServlet's class name, not this class's.
     */
    private static final Logger LOGGER = Logger.getLogger(PhoneServlet.class.getName());		
	
	/**
	 * Adds a recovery mobile or email for the current user; a value that passes the phone check
	 * takes the mobile path even if it could also be an email.
	 */
	@SuppressWarnings("unchecked")
	@Path("recovery")
	@POST
	public String addRecovery(@FormParam("email_or_mobile") String emailOrMobile,@FormParam("country_code") String countryCode,@Context HttpServletRequest request) throws JSONException, ResourceException {
		User user=IAMUtil.getCurrentUser();
		try {
			if (Util.isValidPhone(emailOrMobile)) {
				// The number is validated together with its country code, so the same digits can
				// pass for one country and fail for another.
				if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(emailOrMobile, countryCode)){
					return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.NUMBER"));
				}
				// When the org policy forbids recovery mobiles, OP116 is thrown here and the catch
				// block turns it into the policy-restricted message.
				if(IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) {
					String phone = Util.getPhoneNumberWithDailingCode(emailOrMobile, countryCode);
					// The result is ignored, so this call affects the flow only by throwing; an
					// IAMException from it reaches the catch below, where the AS and related codes
					// get an SMS-specific message.
					SMSQueue.checkSpamStatus(phone, String.valueOf(user.getZUID()), user.getZaid(), MobileSMSUseCase.add_recovery_mobile, countryCode, request.getRemoteAddr());	
					// The last argument is false, so the number is always added as non-primary in
					// RECOVERY_NUMBER mode.
					if (CSPersistenceAPIImpl.updateUserVerification(request, user, emailOrMobile, SMS.SMSType.verification_sms.getIntegerValue(), AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue(), MobileSMSUseCase.add_recovery_mobile, countryCode, false)) {
						return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.MOBILE.ADDED"));
					}
				}
				else {
					throw new IAMException(IAMErrorCode.OP116);
				}
			}
			else if (IAMUtil.isValidEmailId(emailOrMobile)) {
				if (CSPersistenceAPIImpl.updateUserVerification(request, user, emailOrMobile, false)) {
					return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.EMAIL.ADDED"));
				}
			}
			// Reached when the value is neither a phone nor an email, or when the update call
			// returns false.
			return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
		catch(Exception e1){
			LOGGER.log(Level.SEVERE, e1.getMessage(), e1);		
			if(e1 instanceof IAMException) {
				IAMException e = (IAMException) e1;
				// Z102 is compared by its code string, because it belongs to ResourceErrorCode
				// rather than IAMErrorCode.
				if (e.getErrorCodeObj() == IAMErrorCode.U106 || e.getErrorCodeObj()==IAMErrorCode.Z112 || e.getErrorCodeObj().getErrorCode().equals(ResourceErrorCode.Z102.getErrorCode())) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.EMAIL.EXISTS"));
				}
				else if (e.getErrorCodeObj() == IAMErrorCode.U129) {
					// The message is filled in with the configured mobile link limit read from
					// AccountsConfiguration.
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.MOBILE.MAX.LINK.EXCEEDED",(String)AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()));
				}
				else if (e.getErrorCodeObj() == IAMErrorCode.U118) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.PHONE.MOBILE.ALREADY.EXIST"));
				} 
				else if (e.getErrorCodeObj()==IAMErrorCode.U130) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.USER.EMAIL.RESTRICTED"));
				}
				else if(e.getErrorCodeObj()==IAMErrorCode.U118){
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.PHONENUMBER.MOBILE.ALREADY.EXISTS"));
				}	
				else if(e.getErrorCodeObj()==IAMErrorCode.TFA106) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.MOBILE.ALREADY.EXIST.RECOVERY"));

				}
				else if (e.getErrorCodeObj() == IAMErrorCode.OP116) {
					return RESTActionsUtil.sendExceptionResponse(I18NUtil.getMessage("IAM.ORG.POLICY.MOBILE.ADDITION.RESTRICTED"));
				}
				else if (e.getErrorCodeObj() == IAMErrorCode.AS106 || e.getErrorCodeObj() == IAMErrorCode.AS107 || e.getErrorCodeObj() == IAMErrorCode.AS108 || e.getErrorCodeObj() == IAMErrorCode.AS109 || e.getErrorCodeObj() == IAMErrorCode.AS110 || e.getErrorCodeObj() == IAMErrorCode.AS111 || e.getErrorCodeObj() == IAMErrorCode.ZCC100 || e.getErrorCodeObj() == IAMErrorCode.U116 || e.getErrorCodeObj() == IAMErrorCode.U132 || e.getErrorCodeObj() == IAMErrorCode.AS101) {
					// For these codes the text comes from SMSUtil, keyed by the exception's own
					// error message.
					return RESTActionsUtil.sendExceptionResponse(SMSUtil.getErrorMessage(request, e.getErrorMessage()));
				}
			}
			// Any other IAMException, and any non-IAM exception, ends with the general error.
			return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Replaces the recovery entry named in the path with a new email or mobile. A new pending
	 * entry is created first, and the old entry, any primary screen name and the old pending code
	 * are deleted only after that succeeds. If the new value equals the old one and a code is
	 * pending, the code is re-sent instead.
	 */
	@SuppressWarnings("unchecked")
	@Path("recovery/{email_or_mobile}")
	@PUT
	public String updateRecovery(@PathParam("email_or_mobile") String oldEmailOrMobile,@FormParam("new_email_or_mobile") String newEmailorMobile,
			@FormParam("new_country_code") String newCountryCode, @FormParam("mobile_mode") String mode, @Context HttpServletRequest request) throws JSONException {
		User user=IAMUtil.getCurrentUser();
		try {	
			
			// The pending verification code id is kept in the temp token or in the user's token pair details
			AuthToken at = Util.getTempAuthTokenFromThreadLocal();
			String vcid = null;
			
			if (at != null) {
				String details = at.getAuthTokenDetails().getDetails();
				JSONObject json  = new JSONObject(details);
				// getString throws JSONException when the key is absent, which the catch turns
				// into the general error.
				vcid = json.getString("vcid");
			}
			else {
				UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
				if (tokenPairDetails != null && tokenPairDetails.hasDetails()) { 
					JSONObject json = new JSONObject(tokenPairDetails.getDetails());
					// The token pair details are keyed by the old address, matching how
					// resendCodeToRecovery stores them.
					vcid = json.getString(oldEmailOrMobile);
				}
			}

			// Stays -1 when mobile_mode is not sent, and that -1 is compared against the stored
			// mode below.
			int newMode = -1;
			if (mode != null) {
				newMode = IAMUtil.getInt(mode);
			}

			// A null path value skips all work and falls through to the general error.
			if (oldEmailOrMobile != null) {

				boolean primary = false;
				ArrayList<URI> deleteURIs = new ArrayList<URI>();

				if (Util.isValidPhone(oldEmailOrMobile)) {				

					Accounts.UserMobileURI muri = Accounts.getUserMobileURI(user.getZaid(),user.getZUID(),new UserPhone(oldEmailOrMobile).getPhoneNumber());
					UserMobile um = muri.GET();
					UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(um);

					// No stored mobile for this number means there is nothing to replace.
					if (um == null) {
						return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
					}
					if(Util.isValidPhone(newEmailorMobile)) {
						String phone = Util.getPhoneNumberWithDailingCode(newEmailorMobile, newCountryCode);
						// Unlike addRecovery, the spam check here runs before the number's
						// validity check.
						SMSQueue.checkSpamStatus(phone, String.valueOf(user.getZUID()), user.getZaid(), MobileSMSUseCase.add_recovery_mobile, newCountryCode, request.getRemoteAddr());
						if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(newEmailorMobile, newCountryCode)){			
							return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.NUMBER"));
						}			
					}

					// Same number with a pending code: the existing code is re-sent with its
					// original creation time, and nothing is deleted or created.
					if(um.getMobile().equals(newEmailorMobile) && vcid!=null) {
						UserVerificationCode vcode = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID()+"", vcid);
						SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), um.getMobile(), vcode.getVerificationCode(), um.getVerifyType(), um.getCountryCode(), user.getLanguage(), user.getLanguageVariant(), null, MobileSMSUseCase.add_recovery_mobile_resend, vcode.getCreatedTime(), user); 
						return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.MOBILE.ADDED"));
					}
					else if(Util.isValidPhone(newEmailorMobile) && (um.getMode()!=newMode || AccountsInternalConst.UserMobileMode.valueOf(newMode) == null)) {
						return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.MODE"));
					}

					// The old number counts as primary when it matches the user's mobile screen
					// name in IAM format.
					primary = user.getMobileScreenName() != null && user.getMobileScreenName().getEmailId().equals(up.getIAMFormatMobile());
					// The new number is put into IAM format with the ISD code of the new country
					// code. The return value is unused, so a conflict shows up only as an
					// exception mapped in the catch.
					CSPersistenceAPIImpl.isEmailOrMobileExists(user,UserPhone.formatToIAMMobile(SMSUtil.getISDCode(newCountryCode)+"",newEmailorMobile), primary);

					if(primary) {
						// A primary number also has its mobile screen name queued for deletion.
						deleteURIs.add(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), up.getIAMFormatMobile()));
					}

					deleteURIs.add(muri);

					if(vcid!=null) {
						deleteURIs.add(Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZUID(),vcid));
					}
				}
				
				else if (IAMUtil.isValidEmailId(oldEmailOrMobile)) {					
					
					// The email path mirrors the mobile one, but it reads the address from the
					// User object instead of fetching it by URI.
					UserEmail ue = user.getEmail(oldEmailOrMobile);
					
					if (ue == null) {
						return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
					}					
					
					if (Util.isValidPhone(newEmailorMobile)) {
						String phone = Util.getPhoneNumberWithDailingCode(newEmailorMobile, newCountryCode);
						SMSQueue.checkSpamStatus(phone, String.valueOf(user.getZUID()), user.getZaid(),
								MobileSMSUseCase.add_recovery_mobile, newCountryCode, request.getRemoteAddr());
						if(!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(newEmailorMobile, newCountryCode)){			
							return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.NUMBER"));
						}
					}
					
					// Same address with a pending code: the existing code is mailed again and
					// nothing else changes.
					if(oldEmailOrMobile.equals(newEmailorMobile) && vcid!=null) {
						UserVerificationCode vcode = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID()+"", vcid);
						Util.sendMailWithCode(user, newEmailorMobile, vcode.getVerificationCode());
						return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.EMAIL.ADDED"));
					}

					// The new address inherits primary status from the old email.
					primary = ue.isPrimary();
					CSPersistenceAPIImpl.isEmailOrMobileExists(user,newEmailorMobile,primary);
					deleteURIs.add(Accounts.getUserEmailURI(user.getZaid(),user.getZUID(),oldEmailOrMobile));

					if(vcid!=null) {
						deleteURIs.add(Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZUID(),vcid));
					}
				}

				// Stays null when the new value is neither email nor phone or the update fails,
				// and then nothing queued is deleted.
				String resp = null;
				if (IAMUtil.isValidEmailId(newEmailorMobile)) {
					if (CSPersistenceAPIImpl.updateUserVerification(request, user, newEmailorMobile, primary)) {
						resp = Util.getI18NMsg(request, "IAM.TFA.EMAIL.ADDED");
					}
				}
				else if(Util.isValidPhone(newEmailorMobile) || IAMUtil.isValidIAMMobileFormat(newEmailorMobile)){
					MobileSMSUseCase ms = null;
					UserMobileMode umode = AccountsInternalConst.UserMobileMode.valueOf(newMode);
					// Primary wins over mode. Otherwise the use case follows the mode, and ms
					// stays null for any mode other than recovery or TFA.
					if(primary) {
						ms = MobileSMSUseCase.blockunconfirmed_update;
					}
					else if(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER == umode) {
						ms = MobileSMSUseCase.add_recovery_mobile;
					}
					else if(AccountsInternalConst.UserMobileMode.TFA_NUMBER == umode) {
						ms = MobileSMSUseCase.tfa_verify;
					}
					
					if (CSPersistenceAPIImpl.updateUserVerification(request, user, newEmailorMobile, SMS.SMSType.verification_sms.getIntegerValue(), newMode, ms, newCountryCode, primary)) {
						resp = Util.getI18NMsg(request, "IAM.TFA.MOBILE.ADDED");
					}
				}

				// Deletion waits for a successful creation, so a failed update leaves the old
				// entry and its pending code in place.
				if(Util.isValid(resp)) {
					for(URI iter : deleteURIs) {
						iter.DELETE();
					}
					return RESTActionsUtil.sendSuccessResponse(resp);
				}
			}
			return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));  

		}catch(Exception e1){
			LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
			if(e1 instanceof IAMException) {
				IAMException e = (IAMException) e1;
				// Z112 is not included here, unlike in addRecovery; it gets its own region message
				// below.
				if (e.getErrorCodeObj() == IAMErrorCode.U106 || e.getErrorCodeObj().getErrorCode().equals(ResourceErrorCode.Z102.getErrorCode())) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.EMAIL.EXISTS"));
				}
				else if (e.getErrorCodeObj() == IAMErrorCode.U129) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.MOBILE.MAX.LINK.EXCEEDED",(String)AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue()));
				}
				else if (e.getErrorCodeObj()==IAMErrorCode.Z112) {
					// The region message names the screen-name resource for a phone and the email
					// resource otherwise.
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.DIFFERENT.REGION",Util.isValidPhone(newEmailorMobile) ? GeoDCHandler.DLRESOURCE.SCREEN_NAME.getUserReadbleResourceName() : GeoDCHandler.DLRESOURCE.EMAIL.getUserReadbleResourceName()));
				}
				else if (e.getErrorCodeObj() == IAMErrorCode.U118) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.PHONE.MOBILE.ALREADY.EXIST"));
				} 
				else if (e.getErrorCodeObj() == IAMErrorCode.TFA106) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.MOBILE.ALREADY.EXIST.RECOVERY"));
				}
				else if (e.getErrorCodeObj()==IAMErrorCode.U130) {
					return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.USER.EMAIL.RESTRICTED"));
				}
				else if (e.getErrorCodeObj() == IAMErrorCode.AS106 || e.getErrorCodeObj() == IAMErrorCode.AS107 || e.getErrorCodeObj() == IAMErrorCode.AS108 || e.getErrorCodeObj() == IAMErrorCode.AS109 || e.getErrorCodeObj() == IAMErrorCode.AS110 || e.getErrorCodeObj() == IAMErrorCode.AS111 || e.getErrorCodeObj() == IAMErrorCode.ZCC100 || e.getErrorCodeObj() == IAMErrorCode.U116 || e.getErrorCodeObj() == IAMErrorCode.U132) {
					// For these codes the raw error code string is returned rather than a
					// localized message.
					return RESTActionsUtil.sendExceptionResponse(e.getErrorCodeObj().getErrorCode());
				}
				else if(e.getErrorCodeObj() == IAMErrorCode.U131) {
					return RESTActionsUtil.sendExceptionResponse(I18NUtil.getMessage("IAM.ERROR.EMAIL.SPECIAL.CHARACTER"));
				}
			}
			return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Checks the submitted code for the address through verifyUserVerification and reports success
	 * by address type, an invalid-code error on false, or the general error after any exception.
	 */
	@SuppressWarnings("unchecked")
	@Path("recovery/{email_or_mobile}/verify")
	@POST
	public String verifyRecovery(@PathParam("email_or_mobile") String emailOrMobile,@FormParam("action") String action,@FormParam("code") String verCode,@Context HttpServletRequest request) throws JSONException, ResourceException {
		User user=IAMUtil.getCurrentUser();
		try {
			if (CSPersistenceAPIImpl.verifyUserVerification(user, emailOrMobile, verCode,request)) {
				if (IAMUtil.isValidEmailId(emailOrMobile)) {
					return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.EMAIL.ADDED"));
				}
				else {
					return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.TFA.MOBILE.ADDED"));
				}
			}
			else {
				return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.PHONE.INVALID.VERIFY.CODE"));
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		// Reached only when an exception was caught, because both branches of the try return.
		return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
	}
	
	/**
	 * Re-sends a verification code to an existing recovery email or mobile. It reuses the pending
	 * code when its id can be found and is still valid, and otherwise creates, sends and records a
	 * new one.
	 */
	@SuppressWarnings("unchecked")
	@Path("recovery/{email_or_mobile}/resend")
	@POST
	public String resendCodeToRecovery(@PathParam("email_or_mobile") String emailOrMobile, @Context HttpServletRequest request) throws JSONException {
		User user=IAMUtil.getCurrentUser();
		try {	
			boolean isValidData = false;
			boolean primary = false;
			// Anything that is not a valid email is treated as a mobile number.
			boolean isEmailid = IAMUtil.isValidEmailId(emailOrMobile);
			String countryCode = null;
			if(isEmailid){
				AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(user.getZaid(),user.getZUID(),emailOrMobile).GET();
				isValidData = ue!=null;
				primary = ue != null && ue.getIsPrimary();
			}
			else {
				UserMobile um = (UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(),user.getZUID(),new UserPhone(emailOrMobile).getPhoneNumber()));
				isValidData = um!=null;
				// The country code comes from the stored record, because this endpoint takes none
				// as input.
				countryCode = isValidData ? um.getCountryCode() : null;
				// Primary status picks the SMS use case when the code is sent below.
				primary = um != null && um.getIsPrimary();
			}						
		
			if(isValidData) {
					
					boolean isUnauth = false;
					String vcid = null;
					// A temporary auth token marks the unauthenticated flow, which keeps its vcid
					// in the token rather than in token pair details.
					AuthToken at = Util.getTempAuthTokenFromThreadLocal();
					UserTokenPairDetails tokenPairDetails = null;

					if (at != null) {
						String details = at.getAuthTokenDetails().getDetails();
						JSONObject json  = new JSONObject(details);
						vcid = json.getString("vcid");
						isUnauth = true;
					}
					else {					
						tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
						if (tokenPairDetails != null && tokenPairDetails.hasDetails()) { 
							String details = tokenPairDetails.getDetails();
							JSONObject json  = new JSONObject(details);
							// optString does not throw on a missing key, unlike updateRecovery, so
							// Util.isValid screens the result before it is used.
							vcid = json.optString(emailOrMobile);
						}
					}
					UserVerificationCode vcode = null;
					if (Util.isValid(vcid)) {
						vcode = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID()+"", vcid);
					}
					// An existing valid code is sent again with its original creation time.
					if(vcode!=null) {
						if (isEmailid) {
							Util.sendMailWithCode(user, emailOrMobile, vcode.getVerificationCode());
						}
						else {
							SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), emailOrMobile, vcode.getVerificationCode(), SMSType.sms.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, (primary) ? MobileSMSUseCase.blockunconfirmed_resend : MobileSMSUseCase.add_recovery_mobile, vcode.getCreatedTime(), user);
						}
					}
					else {
						// No usable code was found, so a new one is generated and stored, and its
						// id is kept for the next call.
						String verCode = MailUtil.Generator.VerificationCode.generate();
						vcid = SMS.addVerificationCode(user.getZaid(), String.valueOf(user.getZUID()), emailOrMobile, verCode);
						if(isEmailid) {
							Util.sendMailWithCode(user, emailOrMobile, verCode);
						}
						else {
							SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), emailOrMobile, verCode, SMSType.sms.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, (primary) ? MobileSMSUseCase.blockunconfirmed_resend : MobileSMSUseCase.add_recovery_mobile, System.currentTimeMillis(), user);
						}					
						
						// The new vcid is saved where the next resend or update will look for it.
						JSONObject jsonObj = new JSONObject();
						if(isUnauth) {
							jsonObj.put("vcid", vcid);
							CSPersistenceAPIImpl.updateTempTokenDetails(user,at.getToken(), jsonObj.toString());
						}
						else {
							jsonObj.put(emailOrMobile, vcid);
							// Existing token pair details are updated; when none exist yet, new
							// ones are generated.
							if(tokenPairDetails!=null) {
								CSPersistenceAPIImpl.updateUserTokenPairDetails(user,jsonObj.toString());
							}
							else {
								CSPersistenceAPIImpl.generateUserTokenPairDetails(user,jsonObj.toString());
							}							
						}
					}
					return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request,"IAM.USER.ACTIONS.CODE.SENT"));
				}

			// Reached when no email or mobile record exists for the address.
			return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}
	
	/**
	 * Changes the password after checking the current one. Only after that succeeds does it
	 * optionally end the user's other sessions.
	 */
	@Path("password/change")
	@POST
	public String passwordChange(@FormParam("new_password") String newPassword,@FormParam("current_password") String currentPassword,@FormParam("remove_websessions") boolean removewebsessions,@FormParam("remove_devicesessions") boolean removedevicesessions,@Context HttpServletRequest request) throws JSONException {
		User user=IAMUtil.getCurrentUser();
		try {
			if(CSPersistenceAPIImpl.changePassword(user, currentPassword,newPassword,false)) {
				// Device sessions cover both ISC tickets and OAuth API sessions, and both are
				// removed together.
				if(removedevicesessions) {
					Util.AUTHAPI.deleteAllISCTicket(user.getZUID(), false);
					OAuth2Util.removeAllApiSessions(user);
				}
				if(removewebsessions) {
					Util.USERAPI.closeAllSessions(user.getZUID());
				}
				return RESTActionsUtil.sendSuccessResponse(Util.getI18NMsg(request, "IAM.ERROR.UPDATE.SUCCESS"));
			}
			return RESTActionsUtil.sendErrorResponse(Util.getI18NMsg(request, "IAM.PASSWORD.UPDATE.FAILED"));
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			if(e instanceof IAMException) {
				// An IAMException returns its bare error code as an error response, not a
				// localized message.
				return RESTActionsUtil.sendErrorResponse(((IAMException) e).getErrorCodeObj().getErrorCode());
			}
			return RESTActionsUtil.sendExceptionResponse(Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}
}
