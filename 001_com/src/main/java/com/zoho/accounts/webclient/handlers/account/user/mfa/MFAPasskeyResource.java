/*
 * Handles REST calls that manage the current user's passkeys. create builds a WebAuthn
 * registration challenge and caches its challenge string under a per-user key in the optional
 * cache pool, with an expiry. update reads that cached challenge and passes it, with the client's
 * response, to WebAuthnUtil.register, so create must come before update and within the expiry.
 * delete removes a stored registration record by id, and every failure in each method reaches the
 * client as an ICRESTException carrying a status code and a localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.WebAuthnUtil;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The handler keeps no instance state; the only state shared between create and update is the
 * cached challenge entry.
 */
public class MFAPasskeyResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(MFAPasskeyResource.class.getName());

	/**
	 * Runs validate, then generates passkey options for the user and returns the whole JSON object
	 * to the client, while only its "challenge" field is kept server-side for the later update
	 * call.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			validate(user);
			// When no per-user challenge key is available, nothing is generated and the method
			// ends with the general error below.
			MemCacheKey memCacheKey = MemCacheConstants.getCurrentUserPassKeyChallengeKey();
			if (memCacheKey != null) {
				JSONObject jo = WebAuthnUtil.generate(user, WebauthnConst.AuthenticatorKeyType.passkey);
				// The temp-token validity is multiplied by 1000 before it is passed as the expiry,
				// so a validity of 300 becomes 300000. Because this is an upsert, calling create
				// again replaces any earlier challenge, and only the newest one can complete
				// registration.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), memCacheKey, jo.getString("challenge"), (Util.getTempTokenValidity() * 1000));
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jo));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (ICRESTException e) {
			// ICRESTExceptions, including those from validate, are rethrown unchanged so the
			// generic handler below does not turn them into a general error.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception occured while generating challenge for passkey ", e);
			// A ResourceException keeps its own error code and description, while the localized
			// text stays generic.
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Completes registration: the client's attestation in resourceObject is checked against the
	 * challenge that create cached, and on success the stored passkey details are returned.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		MemCacheKey memCacheKey = null;
		String authenticatorName = (String) resourceObject.get("key_name");
		// When key_name is missing or not valid, the path identifier becomes the passkey name, for
		// example a blank key_name with identifier "laptop" registers the name "laptop".
		if (!IAMUtil.isValid(authenticatorName)) {
			authenticatorName = identifier;
		}
		try {
			User user = IAMUtil.getCurrentUser();
			validate(user);
			memCacheKey = MemCacheConstants.getCurrentUserPassKeyChallengeKey();
			if (memCacheKey != null) {
				// The lookup can come back empty if create was never called or the entry has
				// expired; the value is passed to register unchecked.
				String challenge = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), memCacheKey);
				JSONObject passkey_details = WebAuthnUtil.register(user, resourceObject, authenticatorName, challenge, WebauthnConst.AuthenticatorKeyType.passkey);
				// A null result from register is not treated as success and falls through to the
				// general error below.
				if (passkey_details != null) {
					// On success the code, message and localized message are set on the response
					// representation before the body is built.
					restURI.getRESTRepresentation().addCustomProperty("code",StatusCode.WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS.getCode()).setMessage(StatusCode.WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.SUCCESS.CONFIGURATION", authenticatorName));
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(passkey_details));
				}
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception while registering passkey ", e);
			ErrorCode errorCode = e.getErrorCodeObj();
			// A duplicate name is reported before the cache entry is deleted, so the cached
			// challenge survives this failure only; every other failure in update removes it.
			if (errorCode == IAMErrorCode.WEBAUTH004) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NAME_EXISTS.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NAME_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.ALREADY.NAME.EXISTS", authenticatorName));
			}
			// Removing the challenge means any further registration attempt needs a fresh create
			// call.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
			// Failures of these codes are reported as a failed request/response validation, with a
			// generic localized message.
			if (errorCode == IAMErrorCode.WEBAUTH001 || errorCode == IAMErrorCode.WEBAUTH002 || errorCode == IAMErrorCode.WEBAUTH003 || errorCode == IAMErrorCode.WEBAUTH006 || errorCode == IAMErrorCode.WEBAUTH007) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			} else if (errorCode == IAMErrorCode.Z102) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.ALREADY.CONFIGURED.PASSKEYNAME", authenticatorName));
			} else if (errorCode == IAMErrorCode.WEBAUTH008) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_INVALID_TRANSPORT.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_INVALID_TRANSPORT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			} else if (errorCode == IAMErrorCode.WEBAUTH010) {
				// The localized message for an invalid passkey is filled with the configured
				// support email address.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_INVALID_PASSKEY.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_INVALID_PASSKEY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.INVALID.PASSKEY.CONFIGURE", AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));
			}
			// IAM error codes not matched above become a general error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (Exception e) {
			// As in the IAM branch, the cached challenge is discarded before the error is
			// reported.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
			LOGGER.log(Level.SEVERE, "@@@@Exception while registering passkey ", e);
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Deletes one registration record of the current user; success returns true, and every other
	 * outcome throws.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String e_passkey_id) throws ICRESTException {
		String passkey_id = null;
		// The id is first decrypted; if decryption throws, the value is used as given, so both
		// encrypted and plain ids reach the lookup.
		try {
			passkey_id = CryptoUtil.EARDecrypt("accounts.ear.secret.label", e_passkey_id, true);
		} catch (Exception e) {
			passkey_id = e_passkey_id;
		}
		try {
			User user = IAMUtil.getCurrentUser();
			// Repeats the first two checks of validate, but not the per-user MFA permission check,
			// so a user who may not add passkeys can still remove them.
			if (!com.zoho.accounts.internal.util.Util.isPassKeyFeatureEnabled()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage()).addCustomData("localized_message",StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage());
			} else if (!user.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT"));
			} else {
				// The record is fetched first so that an unknown id gets a not-exists error
				// instead of a failed delete.
				YubikeyRegistrationData passkey = (YubikeyRegistrationData) RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), passkey_id));
				if (passkey == null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				} else if (Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid(), passkey_id).DELETE()) {
					// The success message names the decrypted id, not the value the client sent.
					uri.getRESTRepresentation().addCustomProperty("code", StatusCode.WEBAUTHN_PASSKEY_DELETE_SUCCESS.getCode()).setMessage(StatusCode.WEBAUTHN_PASSKEY_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message",I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.SUCCESS.DELETE", passkey_id));
					return true;
				}
			}
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting passkey ", e);
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Applies three checks in order and throws for the first that fails: the passkey feature must
	 * be enabled, the user must be confirmed, and the user must be allowed MFA for the passkey
	 * preference, passed as the string form of its database value. Returning normally means all
	 * three passed.
	 */
	public static void validate(User user) throws ICRESTException, IAMException {
		if (!com.zoho.accounts.internal.util.Util.isPassKeyFeatureEnabled()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage()).addCustomData("localized_message",StatusCode.WEBAUTHN_PASSKEY_DISABLED.getMessage());
		} else if (!user.isConfirmed()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.ERROR.CONFIRM.ACCOUNT"));
		} else if (!com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, String.valueOf(AccountsConstants.MFAPreference.PASSKEY.dbValue()))) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER.getCode()).setCustomErrorMessage(StatusCode.WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.ERROR.USER.NOT.ALLOWED"));
		}
	}

}
