/*
 * Runs passkey (WebAuthn) checks as the primary factor of account recovery in two REST steps. Both
 * create and update load the current user's registration data filtered to the passkey key type,
 * and reject the request with INVALID_INPUT when none is found. create builds a WebAuthnAuthFactor
 * from that record and has RecoveryUtil.generateAuthentication issue a challenge with status
 * SIGNIN_CHALLENGE_SENT_SUCCESS and no localized message. update wraps the record in a one-element
 * array together with the client's response and has RecoveryUtil.verifyAndHandle verify it.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * PasskeyRecoveryAuthResource Class is used to verify webauthn Authentication as a primary authentication for <br>
 * Account Recovery.
 */

public class PasskeyRecoveryAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(PasskeyRecoveryAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// The request and user are read outside the try, so only failures after this point go
		// through RecoveryUtil.handleException.
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		WebAuthnAuthFactor factor = null;

		try {
			// The criteria limits the query to records whose KEY_TYPE is the passkey value; the
			// result is a single YubikeyRegistrationData or null, and the next check handles null.
			AccountsProto.Account.User.YubikeyRegistrationData passKey = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))
					.build().GET();
			
			if (passKey == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.RECOVERY.PASSKEY.ERROR.INVALID.KEYNAME"));
			}
			
			// This constructor takes the single record and no resource object; the update step
			// supplies the client's response.
			factor = new WebAuthnAuthFactor(request, user, passKey);
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(
					RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS, null)));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while generating challenge for passkey recovery", e);
			factor = factor != null ? factor : new WebAuthnAuthFactor();
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");
		WebAuthnAuthFactor factor = null;

		try {
			AccountsProto.Account.User.YubikeyRegistrationData passKey = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()))
					.build().GET();
			
			if (passKey == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.RECOVERY.PASSKEY.ERROR.INVALID.KEYNAME"));
			}
			
			// Here the query result is wrapped in a one-element array, and the resource object
			// carrying the client's data is passed along for verification.
			factor = new WebAuthnAuthFactor(request, user, new AccountsProto.Account.User.YubikeyRegistrationData[] { passKey }, resourceObject);
			return new WriteResourceObject(restURI).setResourceObject(
					new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AccountsInternalConst.AuthType.primary, factor, request, restURI)));
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verify passkey recovery", e);
			factor = factor != null ? factor : new WebAuthnAuthFactor();
			// Both methods pass true as the last argument to handleException, and both fall back
			// to an empty WebAuthnAuthFactor when the failure came before the factor was built.
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}
}
