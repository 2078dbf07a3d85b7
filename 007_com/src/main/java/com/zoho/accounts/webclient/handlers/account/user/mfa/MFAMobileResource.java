/*
 * Exposes REST create, update and delete operations for the current user's SMS multi-factor mobile
 * numbers. Each operation passes the current user, the SMS preference and, for create and update,
 * the current request to MfaICRESTUtil, then turns any failure into an ICRESTException for the
 * REST layer. Create also attaches a fresh captcha digest when the failure says a human check is
 * needed or failed. Update, once a verification code is sent, reloads the stored mobile record and
 * returns it as JSON with a formatted creation time and the user's session termination tokens.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.MobileAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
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

public class MFAMobileResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(MFAMobileResource.class.getName());
	
	/**
	 * Method would be used to add phone number for user
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			return MfaICRESTUtil.create(restURI,resourceObject,request,AccountsConstants.MFAPreference.SMS,IAMUtil.getCurrentUser());
		} 
		catch(ICRESTException ie) {
			
			// When the delegate reports that a captcha is required or was wrong, a new captcha
			// digest for the SMS use case is added under "cdigest" and the same exception is
			// rethrown, so the client can show a challenge.
			if(ie.getCustomErrorCode().equals(IAMStatusCode.StatusCode.HIP_REQUIRED.getCode()) || ie.getCustomErrorCode().equals(IAMStatusCode.StatusCode.INVALID_HIP.getCode())) {
				try {
					throw ie.addCustomData("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.sms.getLevel()));
				}
				catch(IAMException e) {
					// If generating the captcha fails, the converted captcha error is thrown
					// instead of the original one.
					throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
			}
			else {
				// Other ICRESTExceptions pass through unchanged and unlogged, because this catch
				// comes before the general Exception catch.
				throw ie;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error while sending otp",e);
			if(e instanceof ResourceException) {
				ErrorCode errorCode = ((ResourceException)e).getErrorCodeObj();
				ICRESTException rse = null;
		    	// For an IAMException, MobileNoValidator maps its error code to an invalid-field
		    	// error; the cast assumes the error code object is an IAMErrorCode.
		    	if(e instanceof IAMException) {
		    		rse = MobileNoValidator.getICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE,(IAMException.IAMErrorCode)errorCode);
		    	}
		    	// Reached for a plain ResourceException, or when the validator gives no mapping;
		    	// the result is a general error carrying the raw code, its description and a
		    	// localized generic message.
		    	if(rse == null) {
		    		rse = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(errorCode.getErrorCode()).setCustomErrorMessage(errorCode.getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		    	}
				throw rse;
			}
			else {
				// Exceptions that are not ResourceExceptions are converted by the shared utility.
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
	}
	
	
	/**
	 * Resource method that would be used to trigger phone registration api 
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI,String encryptedMobile,ResourceObject resourceObject) throws ICRESTException {
		
		HttpServletRequest request  = IAMUtil.getCurrentRequest();
		try {
			User user                                = IAMUtil.getCurrentUser();
			WriteResourceObject wro                  = MfaICRESTUtil.update(restURI, encryptedMobile,resourceObject, request, AccountsConstants.MFAPreference.SMS, user);
			
			// Without a "code" field the call only starts registration, so the delegate's result
			// is returned as is; with a code, the full mobile record is built below.
			if(resourceObject == null || !resourceObject.has("code")) {
				return wro;
			}
			// Relies on the delegate putting the plain number in the "decryptedmobile" custom
			// property; the record is read under the user's zaid and zuid.
			AccountsProto.Account.User.UserMobile userPhone = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), wro.getCustomProperties().get("decryptedmobile")).GET();
			// The plain number is removed before the object is returned.
			wro.removeCustomProperty("decryptedmobile");
			
			UserPreference upref                     = user.getUserPreference();
			// Locale comes from the user's language with variant, else the default language, and
			// only if both are null from the request locale.
			String ulang                             = user.getLanguageWithVariant()!=null?user.getLanguageWithVariant():Util.getDefaultLanguage();
			Locale locale                            = ulang != null?I18NUtil.getAccountsI18NSupportedLocale(ulang):request.getLocale();
			// An invalid or missing user time zone or date format falls back to the defaults, and
			// the date format preference is used only if preferences exist.
			TimeZone tz                              = Util.isValid(user.getTimezone())?TimeZone.getTimeZone(user.getTimezone()):Util.getDefaultTimeZone();
			DateFormat df    	             = new SimpleDateFormat(upref!=null&&Util.isValid(upref.getDateFormat())?upref.getDateFormat():Util.getDefaultDateFormat(),locale);
			df.setTimeZone(tz);
			
			MobileAuthFactor mob                     = new MobileAuthFactor(userPhone,user,request);
			// Adds the raw creation time, country code and its ISD code to the factor's JSON; the
			// key "dailing_code" is spelled this way, and clients read it by that exact name.
			JSONObject backupNumber                  = mob.toJsonData(true).put("created_time", userPhone.getCreatedTime()).put("country_code", userPhone.getCountryCode()).put("dailing_code", SMSUtil.getISDCode(userPhone.getCountryCode()));
			
            backupNumber.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
			
			// Must run after "created_time" is put, since it formats that value with the user's
			// date format and time zone.
			WebClientUtil.includeFormatedTimeInJson(df, backupNumber, "created_time");
			wro.setResourceObject(new DefaultResourceObject(
					backupNumber));

			return wro;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Error while verify and register mobile",e);
			if(e instanceof ResourceException) {
				
				// Error code U132 becomes an invalid-mobile field error with its own localized
				// message; any other resource error becomes a general error.
				if(((ResourceException)e).getErrorCodeObj() == IAMException.IAMErrorCode.U132) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_MOBILE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_MOBILE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.U132"));
				}
				else {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
			}
			else {
				throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
			}
		}
	}
	
	/**
	 * Method would be used to delete phone number for user
	 */
	@Override
	public boolean delete(ICRESTUri uri, String encryptedMobile) throws ICRESTException { 
		try {
			// Unlike create, every exception here, ICRESTException included, is logged and passed
			// through the shared converter.
			return MfaICRESTUtil.delete(uri, encryptedMobile, AccountsConstants.MFAPreference.SMS, IAMUtil.getCurrentUser());
		} 
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while deleting mobile",e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}
