/*
 * REST handler for hardware-key (yubikey) MFA that passes each call to MfaICRESTUtil with the
 * HARDWARE_KEY preference and the current user, and turns failures into ICRESTException objects
 * carrying a status code, a message and a localized_message entry. create and delete forward their
 * input, and delete first decrypts the key name it receives. update registers a key under a chosen
 * name, adds the user's session termination tokens to the reply, and shares the per-user yubikey
 * challenge cache entry with its failure paths, clearing it on every failure except a duplicate
 * key name. validate is a separate static check of account confirmation and hardware-key MFA
 * eligibility.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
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

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * <p> This class handles request related to yubikey MFA </p>
 */
public class MFAYubikeyResource extends ICRESTResourceHandler {
    
	private static final Logger LOGGER = Logger.getLogger(MFAYubikeyResource.class.getName());

	/**
	 * generates a random challenge string and return the string to be sent to yubikey device for encryption
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		try {
			// The request and user come from the current request context, not from the parameters;
			// an ICRESTException raised by the helper goes up unchanged through the next catch, so
			// its specific error code is not replaced by the generic mapping.
			return MfaICRESTUtil.create(restURI, resourceObject, IAMUtil.getCurrentRequest(), AccountsConstants.MFAPreference.HARDWARE_KEY, IAMUtil.getCurrentUser());

		} catch (ICRESTException ie) {
			throw ie;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "@@@@Exception occured while generating challenge for yubikey ", exception);
			// A ResourceException keeps its own error code and description, but its localized
			// message is still the general one; any other exception becomes a plain GENERAL_ERROR.
			if (exception instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)exception).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)exception).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * register yubikey device details
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)
			throws ICRESTException {

		// The cache key is taken before the try so that both catch blocks can delete the pending
		// challenge.
		MemCacheKey memCacheKey = MemCacheConstants.getCurrentUserYubiKeyChallengeKey();
		String yubName = (String) resourceObject.get("key_name");
		// The name comes from key_name in the body; when IAMUtil.isValid rejects it, the path
		// identifier is used instead, so with no key_name and identifier "Office key" the device
		// is registered as "Office key".
		if(!IAMUtil.isValid(yubName)) {
			yubName = identifier;
		}
		try 
		{
			User user = IAMUtil.getCurrentUser();
			WriteResourceObject wro = MfaICRESTUtil.update(restURI, yubName, resourceObject, IAMUtil.getCurrentRequest(), AccountsConstants.MFAPreference.HARDWARE_KEY, user);
			// The helper's result is copied into JSON so that the user's session termination token
			// list can be added under sess_term_tokens before the resource object is rebuilt.
			JSONObject yubikey_details = wro.getResourceObject().toJSONObject();
			yubikey_details.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
			return wro.setResourceObject(new DefaultResourceObject(yubikey_details));

		} catch (IAMException iamex) {

			ErrorCode errorCodeObj = iamex.getErrorCodeObj();
			// A duplicate name (WEBAUTH004) is reported before the cache delete below, so in this
			// case alone the challenge entry stays cached.
			if (errorCodeObj==IAMErrorCode.WEBAUTH004) {    //No i18n
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_NAME_EXISTS.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_NAME_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.ALREADY.YUBNAME.EXISTS", yubName));    //No I18N
			}
			// Every other IAMException clears the cached challenge before it is mapped to a
			// response code.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);

			// These five WEBAUTH codes all count as request/response validation failures and share
			// one status code and the general localized message.
			if (errorCodeObj==IAMErrorCode.WEBAUTH001 || errorCodeObj==IAMErrorCode.WEBAUTH002 || errorCodeObj==IAMErrorCode.WEBAUTH003 || errorCodeObj==IAMErrorCode.WEBAUTH006 || errorCodeObj==IAMErrorCode.WEBAUTH007) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); //No I18N
			} else if(errorCodeObj==IAMErrorCode.Z102){
				// Z102 maps to an already-configured key, and the localized message names the key
				// that was tried.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.ALREADY.CONFIGURED.YUBNAME", yubName));    //No i18n
			}  else if (errorCodeObj==IAMErrorCode.WEBAUTH010) {
				// WEBAUTH010 marks an unsupported device; the localized message includes the
				// configured support email address.
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_INVALID_HARDWARE_KEY.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_INVALID_HARDWARE_KEY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.DEVICE.NOT.SUPPORT", AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));  //No I18N
			} else {
				// IAMException codes not listed above fall back to GENERAL_ERROR.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));    //No I18N
			}
		} catch (Exception exception) {

			// Non-IAM failures also clear the cached challenge, are logged, and are then mapped
			// the same way create maps them.
			Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), memCacheKey);
			LOGGER.log(Level.SEVERE, "@@@@Exception while registering yubikey ", exception);
			if (exception instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)exception).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)exception).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));    //No I18N
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));    //No I18N
		}
	}

	/**
	 * deletes the registered yubikey device for the user
	 */
	@Override
	public boolean delete(ICRESTUri restURI, String encryptedKeyName) throws ICRESTException {

		try {

			// The key name arrives encrypted in the path and is decrypted under the
			// accounts.ear.secret.label label before the lookup, so a decryption failure is
			// reported through the catch blocks below.
			String keyName = CryptoUtil.EARDecrypt("accounts.ear.secret.label", encryptedKeyName, true);
			return MfaICRESTUtil.delete(restURI, keyName, AccountsConstants.MFAPreference.HARDWARE_KEY, IAMUtil.getCurrentUser());

		} catch (ICRESTException e) {
			throw e;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while deleting yubikey ", exception);
			if (exception instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)exception).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)exception).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));    //NO I18N
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));    //No I18N
		}
	}
	
	/**
	 * checks if the current user is allowed to perform yubikey registration or removal operation
	 * @param user : <User> object of the current user
	 */
	public static void validate(User user) throws ICRESTException, IAMException {
		
		// Unconfirmed accounts are rejected before any MFA eligibility check runs.
		if(!user.isConfirmed()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.CONFIRM.ACCOUNT")); //No I18N
		}
		
		MFAPreference mfaMode = AccountsConstants.MFAPreference.HARDWARE_KEY;
		// Eligibility is checked for HARDWARE_KEY in particular, and its display name is added to
		// both the error message and the localized message.
		if(!com.zoho.accounts.internal.util.Util.isUserAllowedForMfa(user, mfaMode)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_ALLOWED_FOR_MFA.getMessage()+" : "+mfaMode.getDisplayName()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.ERROR.USER.CANNOT.ENABLE", mfaMode.getDisplayName())); //No I18N
		}
	}
}
