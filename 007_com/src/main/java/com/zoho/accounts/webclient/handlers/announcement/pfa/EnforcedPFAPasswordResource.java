/*
 * Creates a password for the signed-in user during an enforced primary-factor announcement. The
 * user must first be allowed to use PASSWORD as a primary mode. The new password is then posted as
 * a proto through the REST password URI. If the user's identity provider is not ZOHO, it is
 * switched to ZOHO. Password-policy failures come back as an INVALID_PASSWORD field error, and
 * anything else becomes a general error.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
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

public class EnforcedPFAPasswordResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(EnforcedPFAPasswordResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		try {
			User user = IAMUtil.getCurrentUser();
			// Eligibility is checked before anything is written, so a refused user gets
			// USER_NOT_ALLOWED_FOR_PFA and no password is stored.
			if (!AuthFactorUtil.isUserAllowedToConfigurePFA(user, AccountsConstants.SignInPrimaryModes.PASSWORD)) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
								.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_PFA.getCode())
								.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_FOR_PFA.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.PFA.ERROR.USER.CANNOT.ENABLE", AccountsConstants.SignInPrimaryModes.PASSWORD.name()));
			}

			// The value is not validated here. A non-String value fails the cast, and any failure
			// in the build or POST reaches the catch blocks below.
			String newpassword = (String) resourceObject.get("newpassword");
			Accounts.PasswordURI uri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newpassword).build();
			// The password is stored before the identity-provider change. If that change throws,
			// the password is already saved but the response is an error.
			RestProtoUtil.POST(uri, p);

			// The identity provider is compared by its database value. Users already on ZOHO skip
			// the update call.
			if (user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue()) {
				Util.USERAPI.changeIdentityProvider(user.getZUID(), AccountsConstants.IdentityProvider.ZOHO.dbValue());
			}
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.PASSWORD_CREATION_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.PASSWORD_CREATION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PASSWORD.SUCCESS.CREATE"));

			return new WriteResourceObject(restURI);
		} catch (ICRESTException e) {
			// Rethrown unchanged so the ineligible-user error keeps its own codes.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while creating the password in announcement", e);
			if (e instanceof IAMException) {
				IAMException ie = (IAMException) e;
				// A non-null message turns the IAMException into an INVALID_PASSWORD field error
				// that carries that localized text. A null message falls through to the general
				// error below.
				String i18nMsg = Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
				if (i18nMsg != null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
									.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
									.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
									.addCustomData("localized_message", i18nMsg);
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
