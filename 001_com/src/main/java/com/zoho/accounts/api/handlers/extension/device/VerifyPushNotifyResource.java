/*
 * Checks whether a push sign-in request sent to one of the current user's devices has been
 * answered, as a REST update call. The encrypted device token arrives as the parent path
 * identifier. It is decrypted, and its perma-link loads the user's device record. A
 * DeviceAuthFactor then checks the thread's auth token against that device. A null status means
 * verified, and the reply carries the request's "totp" attribute. A bad token, a non-null status
 * or any failure becomes an ICRESTException with a status code and message.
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
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class VerifyPushNotifyResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(VerifyPushNotifyResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// String.valueOf turns a missing parent identifier into the text "null" rather than a null
		// reference, so it reaches decryption like any other value.
		String edeviceToken = String.valueOf(restURI.getParentIdentifier());
		String deviceToken;
		try {
			// Any decryption failure is logged and reported as INVALID_IDENTIFIER with the
			// INVALID_INPUT codes, before any user or device lookup runs.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting device Token", e);
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
		}
		try {
			User user = IAMUtil.getCurrentUser();
			// The auth token comes from the thread-local slot "token"; without its nested details
			// the call fails with INVALID_TOKEN.
			AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
			if(authToken != null && authToken.hasAuthTokenDetails() && authToken.getAuthTokenDetails().hasDetails()) {
				// The device is found by the user's zaid and zuid plus the perma-link computed
				// from the decrypted token, not the encrypted one.
				AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
				if(device != null) {
					DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.push, user, request);
					// The encrypted token is set as the "mdigest" request attribute before
					// verification, because the factor receives the request and runs after this
					// line.
					request.setAttribute("mdigest", edeviceToken);
					IAMStatusCode.StatusCode code = factor.verifyExtensionAuthentication(authToken);
					// A non-null status means not verified: DEVICE_PUSH_REJECTED gets the rejected
					// message, and every other status gets the pending message.
					if(code != null) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode()).setCustomErrorMessage(code.getMessage())
							.addCustomData("localized_message", code == IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED ?  I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.REJECTED"):I18NUtil.getMessage("IAM.SIGNIN.ERROR.DEVICE.PUSH.PENDING"));
					}
					JSONObject respJSON = new JSONObject();
					// "totp" is read from the request after verification; if no attribute was set,
					// org.json's put with null leaves the key out.
					respJSON.put("totp", request.getAttribute("totp"));
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED.getMessage());
					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(respJSON));
				}
			}else {
				throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
			}
		}catch(ICRESTException e) {
			throw e;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing Device", e);
			// A ResourceException keeps its own error code and description; any other exception
			// becomes GENERAL_ERROR with a localized message.
			if(e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException)e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException)e).getErrorCodeObj().getDescription());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Reached only when the device lookup returns null, which is reported as INVALID_INPUT.
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
	}
}
