/*
 * Handles the device-push step of secondary sign-in as a REST resource whose identifier is an
 * encrypted device token. Both methods take the current request and the user from thread-local
 * storage, decrypt the token, and look up the user's registered device through a permalink
 * computed from the plain token. create asks a DeviceAuthFactor to start the push and returns its
 * JSON with a push-sent status. update hands the factor to SigninUtil.verifyAndHandleNewSession as
 * an mfa step. A token that cannot be decrypted or matches no device is reported as an invalid
 * identifier through SigninUtil.incrementCaptchaAndThrowError.
 */
package com.zoho.accounts.internal.signin.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DeviceSecAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(DeviceSecAuthResource.class.getName());

	/**
	 * Starts a push to the device. The response body is the JSON the factor generated, and the
	 * REST representation also gets a code, message and localized_message for the push-sent
	 * status. A null result from the factor falls through to the invalid-identifier error at the
	 * end.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		String edeviceToken = String.valueOf((Object) restURI.getResourceIdentifer());
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");

		String deviceToken = null;
		try {
			// A decryption failure is answered as invalid input rather than a general error, so a
			// malformed identifier takes the same SigninUtil error path as an unknown device.
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);

			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, Util.isClientPortalUser(user));
			return null;
		}

		try {
            // The device is found by the permalink of the decrypted token, not by the token
            // itself; a null result means the user has no such device.
            AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();

			if (device != null) {
				// String.valueOf turns a missing devicepref into the text "null", which
				// DevicePrefOption.valueOf rejects with an exception, so a request without
				// devicepref ends in the general error of the catch block.
				String devicePref = String.valueOf((Object) resourceObject.get("devicepref"));
				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
				// The encrypted form of the token, as it arrived in the URI, is stored on the
				// request before the factor runs.
				request.setAttribute("mdigest", edeviceToken);

				 AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) ThreadLocalObjects.getThreadLocal("token");
				 JSONObject data = factor.generateForSecondaryAuthentication();

                if (data != null) {
                    restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.SIGNIN_PUSH_SENT_SUCCESS.getMessage()).addCustomProperty("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.SUCCESS.PUSH.SENT"));
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
                }
			}
		} catch (Exception e) {
			// Every exception inside the block, including any ICRESTException, is replaced here by
			// a general ERROR_IN_PROCESS error carrying a localized message.
			LOGGER.log(Level.WARNING, "Exception while generating device push", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}

		// Reached when no device matches the decrypted token or the factor returned no data.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, Util.isClientPortalUser(user));
		return null;
	}

	/**
	 * Verifies the device response for the same encrypted token and returns the body built by
	 * SigninUtil.verifyAndHandleNewSession for an mfa step.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = (User) ThreadLocalObjects.getThreadLocal("user");

		String deviceToken = null;
		try {
			deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);

			SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, Util.isClientPortalUser(user));
			return null;
		}

		try {
			// devicepref is read before the lookup, but the enum conversion happens only once a
			// device is found, so a bad value fails only for a known device.
			String devicePref = String.valueOf((Object) resourceObject.get("devicepref"));
            AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();

			if (device != null) {

				DeviceAuthFactor factor = new DeviceAuthFactor(resourceObject, device, AccountsInternalConst.DevicePrefOption.valueOf(devicePref), user, request);
				request.setAttribute("mdigest", edeviceToken);

				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.mfa, factor, IAMUtil.getCurrentRequest(), restURI)));
			}
		} catch (ICRESTException ex) {
			// An ICRESTException from verification is rethrown unchanged so its specific error
			// reaches the client; any other exception becomes a general error.
			throw ex;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while verifing Device", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", com.adventnet.iam.internal.Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
		}

		// Reached only when no device matches the decrypted token.
		SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, Util.isClientPortalUser(user));
		return null;
	}
}
