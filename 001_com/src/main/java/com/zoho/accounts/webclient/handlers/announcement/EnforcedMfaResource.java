/*
 * Enables multi-factor authentication for the current user for a numeric mode given in the request
 * body, in one REST update call. The call checks that the user may use that mode and confirms MFA
 * details through WebClientUtil.checkMfaDetails. It may then reset the sign-in preference and set
 * a primary, switch the preference on, and mark the "tfa-recovery-update" announcement as used.
 * Every failure, including the method's own ICRESTExceptions, passes through one catch that logs
 * the ZUID and rethrows via Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.announcement.Announcement;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to enable MFA for the current user.
 *
 */
public class EnforcedMfaResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(EnforcedMfaResource.class.getName());

	@Override

	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resObj) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		try {
			if (resObj.has("mode")) {
				// The mode must be an Integer; any other type throws ClassCastException, which the
				// outer catch converts. A request without "mode" skips this block and ends in the
				// GENERAL_ERROR at the bottom.
				int mode = (Integer) resObj.get("mode");
				if (!Util.isUserAllowedForMfa(user, AccountsConstants.MFAPreference.valueOfInt(mode))) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage() + " : " + AccountsConstants.MFAPreference.valueOfInt(mode)).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.ENABLE", AccountsConstants.MFAPreference.valueOfInt(mode).getDisplayName()));
				}
				if (WebClientUtil.checkMfaDetails(user.getZaid(), user.getZuid(), AccountsConstants.MFAPreference.valueOfInt(mode))) {
					UserPreference upref = user.getUserPreference();
					// Only when the current MFA preference is an app mode and the user signs in
					// without a password is the default sign-in preference PUT back to password.
					// This happens before the new mode is enabled.
					if (upref != null && AccountsConstants.MFAPreference.isMyzohoAppMode(upref.getTFAPrefOption()) && DeviceAuthFactor.isPasswordlessUser(user)) {
						RestProtoUtil.PUT(Accounts.getSigninPreferenceURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.SigninPreference.newBuilder().setDefaultPreference(AccountsInternalConst.SigninPreference.password.getIntValue()).build());
					}
					// A primary is set only for SMS or an app mode; a "primary" value sent with
					// any other mode is ignored.
					if (resObj.has("primary") && (AccountsConstants.MFAPreference.SMS.dbValue() == mode || AccountsConstants.MFAPreference.isMyzohoAppMode(mode))) {
						MfaICRESTUtil.makePrimary((String) resObj.get("primary"), AccountsConstants.MFAPreference.valueOfInt(mode), user);
					}
					// If this call returns false, or checkMfaDetails returned false, control falls
					// to the MFA_UNABLE_TO_CHANGE_STATUS error. Any sign-in preference or primary
					// change already made is not undone here.
					if (WebClientUtil.changeMFAPreference(user, 1, mode)) {
						Announcement.updateAnnouncmentStatus(user, AccountsInternalConst.AppAnnouncementStatus.USED, Announcement.getAppAnnouncement("tfa-recovery-update"));
						// The success code and localized message are placed on the URI's REST
						// representation, from which the returned WriteResourceObject is built.
						uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.MFA_ACTIVATED.getCode()).setMessage(IAMStatusCode.StatusCode.MFA_ACTIVATED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MFA.SUCCESS.ENABLED"));
						return new WriteResourceObject(uri);
					}
				}
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.MFA_UNABLE_TO_CHANGE_STATUS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.MFA_UNABLE_TO_CHANGE_STATUS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.STATUS.UPDATE.FAILURE"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while activating mfa in preannouncement for the ZUID {0}", user.getZuid());
			throw Util.getICRESTException(e);
		}
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
}
