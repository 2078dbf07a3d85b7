/*
 * Handles the REST add, update and delete of the current user's recovery mobile numbers. create
 * validates the number and update decrypts it; both then hand the work to EmailMobileICRESTUtil
 * with recovery-mobile SMS use cases. delete calls the user API directly and translates its
 * IAMException status codes into specific REST errors, clearing the user cache on success.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.EmailMobileICRESTUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PhoneResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PhoneResource.class.getName());

	/**
	 * This API is used to add user's recovery phone number
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		// Only a number that passes IAMUtil.isValidPhoneNumber reaches createMobile; anything else
		// is rejected as invalid input before createMobile is called.
		if (IAMUtil.isValidPhoneNumber((String) resourceObject.get("mobile"))) {
			// Uses the add_recovery_mobile use case with a verification SMS and passes the current
			// request and user.
			return EmailMobileICRESTUtil.createMobile(restURI, resourceObject, IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser(), AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, SMS.SMSType.verification_sms,"recovery_mobile", false);
		} else {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
	}

	/**
	 * Updates the recovery mobile identified by the encrypted mobile number.
	 * <p>
	 * When "code" is present, the mobile details are returned.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String encryptedData, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		String mobileNo = null;
		try {
			// The path id is an encrypted mobile number; decrypting it first yields the plain
			// number needed later to fetch the stored record. A decryption failure is reported as
			// invalid input rather than as a server error.
			mobileNo = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedData, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while decrypting encrypted mobile", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
		
		try {
			// updateMobile still receives the encrypted form, and here the resend use case is used
			// where create uses the first-add one.
			WriteResourceObject wro = EmailMobileICRESTUtil.updateMobile(uri, encryptedData, resourceObject, request, user, AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile_resend,SMS.SMSType.verification_sms, "recovery_mobile", false);
			// When the body carries "code", the stored phone record is fetched by its plain number
			// and turned into UI JSON. Its created_time is formatted in the user's date format,
			// and the result is returned wrapped as {"mobile_num": {...}}.
			if(resourceObject != null && resourceObject.has("code")){
				UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(Accounts.getUserMobileURI(user.getZaid(),user.getZuid(), mobileNo).GET());
				JSONObject newmobile = WebClientUtil.toUiUserMobileJson(up);
				WebClientUtil.includeFormatedTimeInJson(WebClientUtil.getUserDateFormat(request, user), newmobile, "created_time");
				wro.setResourceObject(new DefaultResourceObject(new JSONObject().put("mobile_num",newmobile)));
			}
			return wro;
		} catch (Exception e) {
			// Failures in updateMobile or in the lookup are converted by the internal Util's
			// mapper, not by GroupIPResource.getICRESTException.
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * Deletes a recovery mobile number of the current user.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String mobileNo) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			// A false result returns false without setting any status on the representation.
			if (com.adventnet.iam.internal.Util.USERAPI.deleteUserRecoveryMobileNumber(user.getZuid(),mobileNo)) {
				uri.getRESTRepresentation().addCustomProperty("code", StatusCode.MOBILE_DELETED_SUCCESS.getCode()
						).setMessage(
								StatusCode.MOBILE_DELETED_SUCCESS
										.getMessage())
						.addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.SUCCESS.MOBILE.DELETE"));
				// The cached copy of the user is cleared only after a successful delete, so later
				// reads reload it.
				com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
				return true;
			}
			return false;
		} 
			catch(IAMException e) {
				// The IAMException is first mapped to a status code; each listed case throws its
				// own error, and the default case breaks out to the plain GENERAL_ERROR at the end
				// of this handler.
				IAMStatusCode.StatusCode code = IAMStatusCode.getStatusCode(e);
				if(code != null) {
					switch (code) {
					case INVALID_MOBILE: {
						throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
					}
					// This case sets no localized_message, unlike the other cases.
					case MFA_MOBILE_CANT_DELETE: {
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.MFA_MOBILE_CANT_DELETE.getCode()).setCustomErrorMessage(StatusCode.MFA_MOBILE_CANT_DELETE.getMessage());
					}
					case PRIMARY_MOBILE_CANT_DELETE: {
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.PRIMARY_MOBILE_CANT_DELETE.getCode()).setCustomErrorMessage(StatusCode.PRIMARY_MOBILE_CANT_DELETE.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.MOBILE.ERROR.PRIMARY.CANT.DELETE"));
					}
					case USER_NOT_ALLOWED_TO_DISABLE_PFA: {
						throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.DISABLE", AccountsConstants.MFAPreference.SMS.getDisplayName()));
					}
					case RECOVERY_MOBILE_CANT_DELETE : {
						throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.RECOVERY_MOBILE_CANT_DELETE.getCode()).setCustomErrorMessage(StatusCode.RECOVERY_MOBILE_CANT_DELETE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.CANT.DELETE.RECOVERY.NUMBER"));
					}
					default:
						break;
					}
				} else if(e.getErrorCodeObj() == IAMException.IAMErrorCode.U114) {	
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMException.IAMErrorCode.U114.name()).setCustomErrorMessage(IAMException.IAMErrorCode.U114.getDescription()).addCustomData("localized_message", I18NUtil.getExceptionMessage(new IAMException(IAMException.IAMErrorCode.U114), "MOBILESCREEN"));
				}
				// Reached for unmapped status codes and for error codes other than U114; this
				// error carries no custom code or message.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
			}
			catch (Exception e) {
				// The ICRESTExceptions thrown in the IAMException handler are not caught here,
				// because a catch clause never handles exceptions raised by a sibling catch of the
				// same try.
				LOGGER.log(Level.WARNING, "ERROR WHILE deleting mobile number ::: " + mobileNo + "::::", e);
				// A ResourceException keeps its own error code and description in the response;
				// all other exceptions become a general error.
				if (e instanceof ResourceException) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
				} else {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
				}
			}
	}
	
}
