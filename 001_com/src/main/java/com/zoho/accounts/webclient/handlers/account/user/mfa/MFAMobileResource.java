/*
 * Handles REST calls that register, verify and remove a user's SMS mobile number for MFA. Each
 * call is passed to MfaICRESTUtil with the SMS preference and the current user from IAMUtil.
 * create sends an OTP to a new number. update checks that OTP and, when a code is supplied,
 * returns the stored mobile record with a formatted creation time and session termination tokens.
 * delete removes a number by its encrypted identifier. Each method logs a failure and turns it
 * into an ICRESTException, copying a ResourceException's error code and description into the
 * custom error fields.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MFAMobileResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(MFAMobileResource.class.getName());
	
	/**
	 * API Usage : Send OTP for new mobile validation
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject)
	throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			return MfaICRESTUtil.create(restURI, resourceObject, request, AccountsConstants.MFAPreference.SMS,IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while sending otp", e);
			ICRESTException ie = null;
			// A ResourceException keeps its own error code. For an IAMException, the mobile-number
			// validator may build a field-specific INVALID_FIELD_VALUE error; when it yields null,
			// the general error with the original code, description and localized message is
			// thrown instead.
			if(e instanceof ResourceException){
				ErrorCode errorCode = ((ResourceException)e).getErrorCodeObj();
				if(e instanceof IAMException){
					ie = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE, (IAMException.IAMErrorCode)errorCode);
				}
				throw ie != null ? ie : new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode()).setCustomErrorMessage(errorCode.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			// Exceptions that are not ResourceExceptions are converted by Util.getICRESTException.
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * API Usage : Verify OTP for new mobile registration
	 * @returns the registered mobile details when a code is given
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedMobile,ResourceObject resourceObject)
	throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			User user = IAMUtil.getCurrentUser();
			WriteResourceObject wro =  MfaICRESTUtil.update(restURI, encryptedMobile, resourceObject, request, AccountsConstants.MFAPreference.SMS,user);
			// Only a request carrying a code (the verification step) gets the enriched response;
			// without one, the result of MfaICRESTUtil.update is returned unchanged.
			if(resourceObject != null && resourceObject.has("code")){
				// The plain number comes back from MfaICRESTUtil as the decryptedmobile custom
				// property; it is used to load the stored UserMobile record and is then removed
				// from the result.
				AccountsProto.Account.User.UserMobile userPhone = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), wro.getCustomProperties().get("decryptedmobile")).GET();
				wro.removeCustomProperty("decryptedmobile");
				UserPreference upref = user.getUserPreference();
				// Formatting settings fall back step by step: a null user time zone takes the
				// default, and an invalid one the JVM default. A null language takes the default
				// language, and the request locale is used only if that is null too. The user's
				// date format is used only when preferences exist and the format is valid.
				String utz = user.getTimezone() != null? user.getTimezone():com.adventnet.iam.internal.Util.getDefaultTimeZone();
				String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : com.adventnet.iam.internal.Util.getDefaultLanguage();
				Locale locale = ulang != null ? I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(ulang)) : request.getLocale();
				TimeZone tz = com.adventnet.iam.internal.Util.isValid(utz) ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
				DateFormat df = new SimpleDateFormat(upref != null && com.adventnet.iam.internal.Util.isValid(upref.getDateFormat()) ? upref.getDateFormat() : com.adventnet.iam.internal.Util.getDefaultDateFormat(), locale);
				df.setTimeZone(tz);
				
				MobileAuthFactor mob = new MobileAuthFactor(userPhone, user, request);
				JSONObject backupNumber = mob.toJsonData(true);
				// The JSON from MobileAuthFactor is extended with the raw creation time, the
				// country code and the ISD dialing code looked up from that country code.
				backupNumber = backupNumber.put("created_time", userPhone.getCreatedTime()).put("country_code",userPhone.getCountryCode()).put("dailing_code", SMSUtil.getISDCode(userPhone.getCountryCode()));
				backupNumber.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
				// created_time is rendered with the date format and time zone set up above, and
				// this JSON then replaces the resource object of the result.
				WebClientUtil.includeFormatedTimeInJson(df, backupNumber, "created_time");
				wro.setResourceObject(new DefaultResourceObject(backupNumber));
			} 
			return wro;	       
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while verify and register mobile", e);
			if(e instanceof ResourceException){
				// Error code U132 is reported as an invalid mobile field with its own localized
				// message; other resource errors become a general error carrying their own code
				// and description.
				if(((ResourceException)e).getErrorCodeObj() == IAMException.IAMErrorCode.U132){
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
				    .setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.U132"));
				}else{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * API Usage : Delete backup mobile number.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String enc_mobile)throws ICRESTException  {
		try {
			// The encrypted identifier is passed on unchanged, scoped to the SMS preference of the
			// current user.
			return MfaICRESTUtil.delete(uri, enc_mobile, AccountsConstants.MFAPreference.SMS, IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while deleting mobile", e);
			throw Util.getICRESTException(e);
		}
	}

}
