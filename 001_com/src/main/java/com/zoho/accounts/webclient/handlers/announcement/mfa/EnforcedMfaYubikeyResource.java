/*
 * Handles registration and deletion of hardware-key MFA devices for the current user through
 * MfaICRESTUtil with the HARDWARE_KEY preference. Create and update forward the request body, and
 * update also passes the authenticator name from the URI. Delete first decrypts the encrypted key
 * name with CryptoUtil.EARDecrypt and then passes it on. Each method maps its own failures. Create
 * and delete rethrow ICRESTExceptions unchanged. Update turns specific IAMException error codes
 * into INVALID_FIELD_VALUE errors with matching status codes and localized messages. Other
 * resource errors keep their code and description under GENERAL_ERROR.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH001;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH002;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH003;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH004;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH006;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH007;
import static com.adventnet.iam.IAMException.IAMErrorCode.WEBAUTH010;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z102;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.MFAPreference;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resource handler used to register and delete yubikey devices when enforcing mfa
 * (pre announcement)
 * 
 */
public class EnforcedMfaYubikeyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(EnforcedMfaYubikeyResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			return MfaICRESTUtil.create(restURI, resourceObject, IAMUtil.getCurrentRequest(), MFAPreference.HARDWARE_KEY,IAMUtil.getCurrentUser());
		} catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception occured while generating challenge for yubikey ", e);
			// A ResourceException keeps its own error code and description, while anything else
			// gets the GENERAL_ERROR status code; both carry the general localized message.
			if (e instanceof ResourceException) {
				throw new ICRESTException( ICRESTErrorCode.GENERAL_ERROR) .setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String authenticatorName, ResourceObject resourceObject) throws ICRESTException {
		try {
			return MfaICRESTUtil.update(restURI, authenticatorName, resourceObject, IAMUtil.getCurrentRequest(), MFAPreference.HARDWARE_KEY,IAMUtil.getCurrentUser());
		} catch (IAMException e) {
			ErrorCode errorCode = e.getErrorCodeObj();
			// WEBAUTH004 maps to the name-exists status, and its localized message is filled with
			// the requested authenticator name.
			if(errorCode == WEBAUTH004) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_NAME_EXISTS.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_NAME_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.ALREADY.YUBNAME.EXISTS", authenticatorName));
			} else if(errorCode == WEBAUTH001 || errorCode == WEBAUTH002 || errorCode == WEBAUTH003 || errorCode == WEBAUTH006 || errorCode == WEBAUTH007) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			} else if(errorCode == Z102) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.ALREADY.CONFIGURED.YUBNAME", authenticatorName));
			} else if(errorCode == WEBAUTH010) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.YUBIKEY_INVALID_HARDWARE_KEY.getCode()).setCustomErrorMessage(StatusCode.YUBIKEY_INVALID_HARDWARE_KEY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.YUBIKEY.ERROR.DEVICE.NOT.SUPPORT", AccountsConfiguration.SUPPORT_EMAILID.toStringValue()));
			} else {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		} catch (Exception e) {
			// Failures other than IAMException are logged, then mapped the same way as in create.
			LOGGER.log(Level.SEVERE, "@@@@Exception while registering yubikey ", e);
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode() ).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			} 
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public boolean delete(ICRESTUri restURI, String e_keyName) throws ICRESTException {
		try {
			// The key name arrives encrypted, so it is decrypted under the
			// "accounts.ear.secret.label" label first and the util receives the plain
			// authenticator name.
			String authenticatorName =  CryptoUtil.EARDecrypt("accounts.ear.secret.label",e_keyName,true);
			return MfaICRESTUtil.delete(restURI, authenticatorName, MFAPreference.HARDWARE_KEY,IAMUtil.getCurrentUser());
		} catch(ICRESTException e){
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting yubikey ", e);
			// Resource errors keep their own code and description; any other failure becomes the
			// generic GENERAL_ERROR status with the general localized message.
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
