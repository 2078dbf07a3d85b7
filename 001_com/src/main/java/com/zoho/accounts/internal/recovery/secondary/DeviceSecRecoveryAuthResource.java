/*
 * Runs the device-push step of secondary account recovery as a REST resource: create sends a push
 * to one of the user's registered devices, and update checks the device's answer. Both methods
 * take an encrypted device token, decrypt it, and look up the matching UserDevice under the
 * thread-local user's ids. They then store the encrypted token on the current request as mdigest,
 * build a DeviceAuthFactor from the body, the device and the devicepref option, and pass it to
 * RecoveryUtil. Every failure, including the INVALID_INPUT errors raised here, is logged and
 * rethrown through RecoveryUtil.handleException.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
import com.zoho.accounts.internal.util.AccountsInternalConst.DevicePrefOption;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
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

public class DeviceSecRecoveryAuthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(DeviceSecRecoveryAuthResource.class.getName());

    /**
     * Reads the encrypted token from the URI's resource identifier, not from the body; the body
     * supplies devicepref and is passed to DeviceAuthFactor unchanged.
     */
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        // Declared outside the try so the catch can pass on whatever factor was built; it is still
        // null when the failure happens before construction.
        DeviceAuthFactor factor = null;

        try {
            String deviceToken = null;
            String edeviceToken = String.valueOf(restURI.getResourceIdentifer());
            try {
                // A token that fails to decrypt becomes INVALID_INPUT with the invalid-edevice
                // message. That exception is caught by the outer catch below, like any other, and
                // goes through handleException.
                deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                		.addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
            }

            // If nothing is stored in the thread-local slot, the getZaid call on the next line
            // throws, and the outer catch reports it.
            User user = (User) ThreadLocalObjects.getThreadLocal("user");

            // The lookup uses the permalink computed from the decrypted token. An unknown device,
            // or one not under this user's ids, gives null and the same invalid-edevice error as a
            // decryption failure.
            UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
            if(device == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
            }

            HttpServletRequest request = IAMUtil.getCurrentRequest();
            // The encrypted form, not the decrypted token, is stored as mdigest. It is set before
            // generateAuthentication runs, so it is already on the request during that call.
            request.setAttribute("mdigest", edeviceToken);

            // String.valueOf turns a missing field into the text "null". DevicePrefOption.valueOf
            // then throws IllegalArgumentException, because no enum constant can have that name,
            // and the outer catch handles it.
            String devicePref = String.valueOf(resourceObject.get("devicepref"));

            factor = new DeviceAuthFactor(resourceObject, device, DevicePrefOption.valueOf(devicePref), user, request);
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AuthType.mfa, factor, restURI, StatusCode.SIGNIN_PUSH_SENT_SUCCESS, I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"))));

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while generating device push", e);
            // The no-argument factor is used when construction was not reached, so handleException
            // is never given null; TRUE marks this send path, while update passes FALSE.
            factor = factor != null ? factor : new DeviceAuthFactor();
            throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.TRUE);
        }
    }

    /**
     * The encrypted token arrives here as a path argument instead of being read from restURI. It
     * goes through the same decrypt and device lookup as create before the answer is verified.
     */
    public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {

        DeviceAuthFactor factor = null;

        try {
            String deviceToken = null;
            try {
                deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, true);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while decrypting mobile request parameter", e);
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
            }

            User user = (User) ThreadLocalObjects.getThreadLocal("user");

            String devicePref = String.valueOf(resourceObject.get("devicepref"));

            UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
            if(device == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.INVALID.EDEVICE"));
            }

            HttpServletRequest request = IAMUtil.getCurrentRequest();
            factor = new DeviceAuthFactor(resourceObject, device, DevicePrefOption.valueOf(devicePref), user, request);
            // Here mdigest is set after the factor is constructed, but still before
            // verifyAndHandle runs.
            request.setAttribute("mdigest", edeviceToken);
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AuthType.mfa, factor, request, restURI)));

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while verifing Device", e);
            factor = factor != null ? factor : new DeviceAuthFactor();
            // handleException returns the exception that is thrown; FALSE separates this
            // verification path from the send path in create.
            throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.FALSE);
        }
    }
}
