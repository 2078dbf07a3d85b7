/*
 * Checks whether a push-notification sign-in sent to one of the user's devices has been approved,
 * as a REST update. The URI's parent identifier is an encrypted device token. update decrypts it
 * and requires a temp token detail in the thread-local. It then loads the device by a permalink
 * built from the decrypted token and hands the check to DeviceAuthFactor. On success it returns
 * the "totp" request attribute with a verified code; every failure is turned into an
 * ICRESTException.
 */
package com.zoho.accounts.api.handlers.extension.device;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class VerifyPushNotifyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(VerifyPushNotifyResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// String.valueOf turns a null parent identifier into the text "null", which then goes to
		// decryption like any other value.
		String edeviceToken = String.valueOf(restURI.getParentIdentifier());
		String deviceToken;
		try {
			// If decryption throws, the caller gets INVALID_IDENTIFIER with the INVALID_INPUT
			// code, before any user or device lookup.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device Token", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
		}
		try {
			User user = IAMUtil.getCurrentUser();
			// Runs before the device lookup, so a request without a temp token detail fails with
			// INVALID_TOKEN even if the device exists.
			validateExtensionAuthData(user);
			// The device is keyed by the permalink computed from the decrypted token, not by the
			// token itself.
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if (device != null) {
				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.push, user, request);
				// The still-encrypted token is stored on the request before
				// verifyExtensionAuthentication runs; the factor was built with this same request.
				request.setAttribute("mdigest", edeviceToken);
				// A null code means the push was verified. For any other code,
				// DEVICE_PUSH_REJECTED gets the rejected message and every other code gets the
				// pending message.
				IAMStatusCode.StatusCode code = factor.verifyExtensionAuthentication();
				if (code != null) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage())
							.addCustomData("localized_message",
									code == IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED ? I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED")
											: I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING"));
				}
			} else {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
			}
			JSONObject respJSON = new JSONObject();
			// Read after verification; if no "totp" attribute was set, org.json's put with null
			// leaves the key out of the response.
			respJSON.put("totp", request.getAttribute("totp"));
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED.getMessage());
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(respJSON));
		} catch (ICRESTException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing Device", e);
			// A ResourceException keeps its own error code and description; any other exception
			// becomes GENERAL_ERROR with the localized general message.
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	public static void validateExtensionAuthData(User user) throws ICRESTException {
		// Only the presence of the thread-local temp token detail is checked; the user argument is
		// not read.
		JSONObject cData = CSPersistenceAPIImpl.getTempTokenDetailFromThreadLocal();
		if (cData == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
		}
	}
}
