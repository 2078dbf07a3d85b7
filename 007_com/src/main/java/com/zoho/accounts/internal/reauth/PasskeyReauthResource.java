/*
 * Lets the signed-in user re-authenticate with a passkey, using a WebAuthn challenge and a
 * response. create loads every passkey-type registration the user holds, has WebAuthnAuthFactor
 * build a challenge, and returns it with REAUTH_PASSKEY_CHALLENGE_SENT. update reads the
 * credential id from the body and finds the single registration whose key handle matches it. It
 * then verifies the response through ReauthUtil.verifyAndHandleReauthSession as a primary auth
 * step. In both methods an ICRESTException passes through unchanged, and any other exception is
 * logged at SEVERE and returned as ERROR_IN_PROCESS.
 */
package com.zoho.accounts.internal.reauth;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.internal.webauthn.WebauthnConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/*
 * 
 * This Class is handle passkey re-authentication for user with Zoho Authentication API
 * 
 */
public class PasskeyReauthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(PasskeyReauthResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();

        try {
            // The criteria limit the lookup to authenticators of the passkey key type, so other
            // WebAuthn keys the user has registered are not offered in the challenge.
            AccountsProto.Account.User.YubikeyRegistrationData[] yubikeys = RestProtoUtil.GETS(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue())).build());
            // Only null is rejected; an empty array still goes to the factor.
            if (yubikeys != null) {
                WebAuthnAuthFactor webauthnFactor = new WebAuthnAuthFactor(request, user, yubikeys, resourceObject);
                JSONObject resObj = webauthnFactor.generateForReAuthentication();

                // The response carries the code and the message, with no localized_message, unlike
                // the OneAuth push response.
                restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.REAUTH_PASSKEY_CHALLENGE_SENT.getCode()) // No I18N
                        .setMessage(StatusCode.REAUTH_PASSKEY_CHALLENGE_SENT.getMessage());
                return (new WriteResourceObject(restURI)).setResourceObject(new DefaultResourceObject(resObj));
            }
            // Reached when the user has no passkey registrations and records a failed web relogin;
            // the message key passed is null.
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, null, false, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
        } catch (ICRESTException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occured while generating challenge for passkey reauth", ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
        }
        return null;
    }

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String name, ResourceObject resourceObject) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();

        try {
            // The cast fails for a non-string id, and the generic handler reports that as a
            // general error.
            String id = (String) resourceObject.get("id");
            // The id is decoded and encoded again with the same base64url encoding, so it matches
            // the stored key handle in the encoder's own form. An id that is not valid base64url
            // makes decode throw IllegalArgumentException, which becomes ERROR_IN_PROCESS.
            String keyHandle = BaseEncoding.base64Url().encode(BaseEncoding.base64Url().decode(id));

            // Both criteria must match, so a credential id that belongs to a non-passkey
            // authenticator finds nothing.
            AccountsProto.Account.User.YubikeyRegistrationData yubikeyRegistrationDatas = RestProtoUtil.GET(Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.passkey.getIntValue()).and(new Criteria(Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, keyHandle))).build());
            if(yubikeyRegistrationDatas != null) {
                // The single record is wrapped in a one-element array to fit the same constructor
                // that create uses for the full list.
                WebAuthnAuthFactor webauthnFactor = new WebAuthnAuthFactor(request, user, new AccountsProto.Account.User.YubikeyRegistrationData[]{yubikeyRegistrationDatas}, resourceObject);
                JSONObject resObj = ReauthUtil.verifyAndHandleReauthSession(user, webauthnFactor, AccountsInternalConst.AuthType.primary, request, restURI);

                return (new WriteResourceObject(restURI)).setResourceObject(new DefaultResourceObject(resObj));
            }
            // No passkey with this key handle: the failed relogin is recorded, the same way as in
            // create.
            SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_IDENTIFIER, StatusCode.INVALID_INPUT, null, false, Util.isClientPortalUser(user), AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_WEB_RELOGIN, null, AccountsConstants.IdentityProvider.ZOHO);
        } catch (ICRESTException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while verify passkey reauth", ex);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL")); // No I18N
        }
        // Reached only if the failure call returns normally.
        return null;
    }
}
