/*
 * Removes a mobile number as the current user's login name through deleteAll, taking the number
 * from the URI's parent identifier. The deletion and its rules live in
 * Util.deleteUserMobileScreenName. This handler turns that call's boolean result into a success
 * representation or a false return, and translates its failures into ICRESTException codes with
 * localized messages.
 */
package com.zoho.accounts.webclient.handlers.account.user.phone;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneRemoveLoginNumberResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(PhoneRemoveLoginNumberResource.class.getName());

	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
        User user = IAMUtil.getCurrentUser();
        String mobileNo = (String) uri.getParentIdentifier();
        try {
			// Only a true result adds the success code and message to the representation. A false
			// result returns false with nothing added.
			if (Util.deleteUserMobileScreenName(user, mobileNo)) {
                uri.getRESTRepresentation()
                        .addCustomProperty("code", StatusCode.MOBILE_DELETED_SUCCESS.getCode())
                        .setMessage(StatusCode.MOBILE_DELETED_SUCCESS.getMessage())
                        .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MOBILE.SUCCESS.MOBILE.REMOVE.LOGIN"));
				return true;
			}
			return false;
		} catch (IAMException e) {
			// Z103 is checked before status mapping and is reported as an invalid identifier with
			// a mobile-not-exists message.
			if (e.getErrorCodeObj() == IAMErrorCode.Z103) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.MOBILE.NOT.EXISTS"));
			}
			// Other IAMExceptions are mapped through their status code, and every case throws, so
			// none falls through. An unlisted or null code gives a bare GENERAL_ERROR with no
			// custom code or message.
			StatusCode code = IAMStatusCode.getStatusCode(e);
			if (code != null) {
				switch (code) {
				case MOBILE_NUMBER_CHANGE_RESTRICTED:
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getCode())
							.setCustomErrorMessage(StatusCode.MOBILE_NUMBER_CHANGE_RESTRICTED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ORG.RESTRICT.RECOVERY.NUMBER.CHANGE"));

				case USER_NOT_ALLOWED_TO_DISABLE_PFA:
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
							.setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getCode())
							.setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_TO_DISABLE_PFA.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.DISABLE", MFAPreference.SMS.getDisplayName()));

				case PRIMARY_MOBILE_CANT_DELETE:
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(StatusCode.PRIMARY_MOBILE_CANT_DELETE.getCode())
							.setCustomErrorMessage(StatusCode.PRIMARY_MOBILE_CANT_DELETE.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.MOBILE.ERROR.PRIMARY.CANT.DELETE"));
				default:
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);

		} catch (Exception e) {
			// Exceptions thrown inside the IAMException handler are not caught here, because one
			// catch clause does not cover its sibling clauses. Only a ResourceException keeps its
			// own error code and description; any other exception leaves this block and reaches
			// the final throw.
			LOGGER.log(Level.SEVERE, "Error while removing login number", e);
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		// This is reached only when the generic catch did not throw, because the try block always
		// returns or throws.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));

	}
}
