/*
 * Lets the signed-in user re-authenticate with a registered OneAuth device, in two steps keyed by
 * the device token. create looks up the device from the resource identifier and checks that its
 * mode is allowed for re-authentication. It then sends a push through OneAuthFactor and returns
 * the factor's JSON with a success code. update looks up the device from the path token and
 * verifies the user's response through ReauthUtil.verifyAndHandleReauthSession as an MFA step.
 * Both methods take the request and user from the current IAMUtil context and put the token on the
 * request as "mdigest" before the factor runs. If the device lookup gives null, both fall through
 * to SigninUtil.incrementCaptchaAndThrowError.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.signin.factors.OneAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Generates a push to validate Zoho OneAuth device (EDeviceToken), verify generated push to validate Zoho OneAuth device (EDeviceToken)
 *
 */
public class OneAuthReauthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(OneAuthReauthResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        // String.valueOf turns a missing identifier into the text "null", so the device lookup
        // still runs instead of failing here.
        String edeviceToken = String.valueOf(restURI.getResourceIdentifer());
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();
        try {
            AccountsProto.Account.User.UserDevice userDevice = DeviceAuthFactor.validateAndGetUserDevice(request, user, edeviceToken);
            if (userDevice != null) {
                AccountsConstants.AuthModes authMode = null;
                // authMode stays null unless the device is OneAuth V1 and verified; only then are
                // the setup mode and secret key checked.
                if(UserDeviceUtil.isOneAuthV1(userDevice) && userDevice.getIsVerified()) {
                    // Fetches the user's verified secret key of the oneauth TOTP type; a null
                    // result means no such key exists.
                    AccountsProto.Account.User.UserSecretKey secretKey = RestProtoUtil
                            .GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true).and(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.oneauth.getIntValue())).build());
                    // The device qualifies when its setup mode is a OneAuth app mode and it is
                    // either not ONEAUTH_TOTP or a verified key was found. For example, setup mode
                    // ONEAUTH_TOTP with secretKey null gives null, while a push-style app mode
                    // gives oadevice even without a key.
                    authMode = AccountsConstants.MFAPreference.isOneAuthAppMode(userDevice.getSetupMode()) && (AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue() != userDevice.getSetupMode() || secretKey != null) ? AccountsConstants.AuthModes.oadevice : null;
                }
                // Runs before any push is sent and receives null when the device did not qualify;
                // how null is handled is decided inside ReauthUtil.
                ReauthUtil.validateUserReAuthMode(authMode, user);
                // A missing "devicepref" becomes "null". MFAPreference.valueOf throws
                // IllegalArgumentException for any name that is not a constant, and the generic
                // catch below turns that into ERROR_IN_PROCESS.
                String devicePref = String.valueOf(resourceObject.get("devicepref"));
                OneAuthFactor oauthFactor = new OneAuthFactor(resourceObject, userDevice, AccountsConstants.MFAPreference.valueOf(devicePref), user, request);
                // Set before the push is generated, so the factor code can read the token from the
                // request during this call.
                request.setAttribute("mdigest", edeviceToken);
                StatusCode reauthPushSentCode = StatusCode.REAUTH_PUSH_SENT_SUCCESS;
                // A null result does not return here; control drops out of the try to the failure
                // call below.
                JSONObject resObj = oauthFactor.generateForReAuthentication();
                if(resObj != null) {
                    // The success body carries the numeric code, the plain message and a localized
                    // message, next to the factor's JSON.
                    restURI.getRESTRepresentation()
                            .addCustomProperty("code", reauthPushSentCode.getCode())
                            .setMessage(reauthPushSentCode.getMessage())
                            .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.PUSH.SENT"));
                    return (new WriteResourceObject(restURI)).setResourceObject(new DefaultResourceObject(resObj));
                }
            }
        }
        catch (IAMException ex) {
            LOGGER.log(Level.WARNING, "IAMException while generating device push", ex);
            // IAMException is mapped to a status code. A known code becomes INVALID_IDENTIFIER
            // with a policy-specific localized message; an unknown one becomes the generic
            // ERROR_IN_PROCESS error.
            StatusCode statusCode = IAMStatusCode.getStatusCode(ex);
            if(statusCode != null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(statusCode.getCode())
                        .setCustomErrorMessage(statusCode.getMessage()).addCustomData("localized_message", I18NUtil.getMessage(SigninUtil.getI18NKeyForPolicyErrors(statusCode, user)));
            }
            else {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                        .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }catch (Exception ex) {
            // Covers everything else, including a bad devicepref value and failures inside the
            // push generation.
            LOGGER.log(Level.WARNING, "Exception while generating device push", ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
        // Reached when no valid device was found or the push produced no JSON, and records a
        // failed web relogin against this user.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", true, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
        // Reached only if the preceding call returns normally.
        return null;
    }

    /**
     * No re-authentication mode check runs in this step; the device is resolved again from the
     * token given in the path.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String edeviceToken, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();

        try {
            // Same parsing as in create: a missing or unknown preference makes valueOf throw,
            // which ends in the generic error below.
            String devicePref = String.valueOf(resourceObject.get("devicepref"));
            AccountsProto.Account.User.UserDevice userDevice = DeviceAuthFactor.validateAndGetUserDevice(request, user, edeviceToken);
            if(userDevice != null) {
                OneAuthFactor oneAuthFactor = new OneAuthFactor(resourceObject, userDevice, AccountsConstants.MFAPreference.valueOf(devicePref), user, request);
                request.setAttribute("mdigest", edeviceToken);
                // Verification runs as an MFA auth type, unlike the password and passkey handlers,
                // which use primary.
                JSONObject resObj = ReauthUtil.verifyAndHandleReauthSession(user, oneAuthFactor, AccountsInternalConst.AuthType.mfa, IAMUtil.getCurrentRequest(), restURI);
                return (new WriteResourceObject(restURI)).setResourceObject(new com.zoho.iam.rest.representation.DefaultResourceObject(resObj));
            }
        }
        catch (ICRESTException ex) {
            // Rethrown as is so that REST errors raised during verification reach the client
            // unchanged and are not wrapped as a general error.
            throw ex;
        }catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while verifing Device", ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
        }
        // Reached only when the device lookup returns null. This overload takes the identity
        // provider from the request, where create passes ZOHO and a failure request type.
        SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, "IAM.SIGNIN.ERROR.INVALID.EDEVICE", false, Util.isClientPortalUser(user), com.adventnet.iam.internal.Util.getIDP(request)); // No I18N
        return null;
    }

}
