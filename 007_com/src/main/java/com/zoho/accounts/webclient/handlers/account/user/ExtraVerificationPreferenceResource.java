/*
 * Handles a REST update that switches the current user's extra sign-in verification preference by
 * removing or storing a per-user property. The request's extra_verification value is parsed as a
 * boolean: true deletes the property, while false stores it unless the user is an org user or has
 * two-factor authentication on. On success it writes a status code and localized message into the
 * response representation and clears the user's cache. Every failure is logged and surfaced as an
 * ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.Properties;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExtraVerificationPreferenceResource extends ICRESTResourceHandler {

	private static final Logger				LOGGER							= Logger.getLogger(ExtraVerificationPreferenceResource.class.getName());

	/**
	 * Property key that holds the disabled setting; enabling removes it rather than writing true.
	 */
	public static final String 				EXTRA_VERIFICATION_ENABLED		= "extra_verification_enabled";

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		try {
			// Only a missing field is rejected here; a present but non-boolean value passes
			// through.
			if (resourceObject.get("extra_verification") == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(StatusCode.INVALID_PREFERENCE.getCode())
							.setCustomErrorMessage(StatusCode.INVALID_PREFERENCE.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));	
			}

			String extraVerification = String.valueOf(resourceObject.get("extra_verification"));
			// parseBoolean is case-insensitive and yields false for anything but "true", so "yes"
			// or "1" is treated as a request to disable.
			boolean isExtraVerificationRequired = Boolean.parseBoolean(extraVerification);

			if (isExtraVerificationRequired) {
				RestProtoUtil.DELETE(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), EXTRA_VERIFICATION_ENABLED));
			} else {
				// Disabling is refused for org users and users with two-factor authentication on;
				// a null preference counts as TFA off. Enabling is never blocked.
				if(user.isOrgUser() || (user.getUserPreference() != null && user.getUserPreference().isTFAEnabled())) {
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
							.setCustomErrorCode(StatusCode.CHANGE_EXTRA_VERIFICATION_PREFERENCE_BLOCKED.getCode())
							.setCustomErrorMessage(StatusCode.CHANGE_EXTRA_VERIFICATION_PREFERENCE_BLOCKED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.USERPREFERENCE.CHANGE.ADDITIONAL.VERIFICATION.BLOCKED"));
				}

				// The raw request string is stored, so an input such as "no" is saved verbatim
				// rather than as "false".
				Properties property = Properties.newBuilder()
						.setPropValue(extraVerification)
						.build();
				RestProtoUtil.POSTonPUT(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), EXTRA_VERIFICATION_ENABLED), property);
				
			}
			WriteResourceObject wro = new WriteResourceObject(uri);
			
			// Both directions reuse the suspicious sign-in alert success code; only the localized
			// message differs.
			uri.getRESTRepresentation()
				.addCustomProperty("code", StatusCode.PREFERENCE_SUSPICIOUS_SIGNIN_ALERT_UPDATE_SUCCESS.getCode())
				.setMessage(StatusCode.PREFERENCE_SUSPICIOUS_SIGNIN_ALERT_UPDATE_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage(isExtraVerificationRequired ? "IAM.USERPREFERENCE.ADDITIONAL.VERIFICATION.ENABLED" : "IAM.USERPREFERENCE.ADDITIONAL.VERIFICATION.DISABLED"));
			
			// Runs only after the property write succeeds, so later reads of this user see the new
			// value.
			Util.clearCurrentUserCache(user);
			return wro;
		}  catch(ICRESTException ie) {
			LOGGER.log(Level.WARNING, "Error while updating extra verification preference for the ZUID " + user.getZuid() + "exception", ie);
			// Validation and permission errors are rethrown unchanged so their specific codes
			// reach the client.
			throw ie;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while updating extra verification preference for the ZUID " + user.getZuid() + "exception", e);
			// Any other failure, such as a failed property write, is reported as a general error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));	
		}
	}
}
