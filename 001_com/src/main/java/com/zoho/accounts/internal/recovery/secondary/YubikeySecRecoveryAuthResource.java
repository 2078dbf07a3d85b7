/*
 * Runs the WebAuthn security-key step of secondary account recovery. create loads every
 * registration of the yubikey key type for the thread-local user and asks
 * RecoveryUtil.generateAuthentication to issue a challenge for them. update finds the single
 * registration whose key handle matches the credential id in the body and passes it to
 * verifyAndHandle. Both wrap the registrations in a WebAuthnAuthFactor, and any exception is
 * logged at SEVERE and rethrown through RecoveryUtil.handleException.
 */
package com.zoho.accounts.internal.recovery.secondary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.User.YubikeyRegistrationData;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst.AuthType;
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
import com.zoho.zat.guava.common.io.BaseEncoding;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class YubikeySecRecoveryAuthResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(YubikeySecRecoveryAuthResource.class.getName());

    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

        WebAuthnAuthFactor factor = null;
        // The user is read outside the try, but it is first dereferenced inside it, so a missing
        // user still reaches handleException.
        User user = (User) ThreadLocalObjects.getThreadLocal("user");

        try {
            // The criterion keeps only registrations whose KEY_TYPE equals the yubikey type's int
            // value; other authenticator types stored in the same table are left out of the
            // challenge.
            YubikeyRegistrationData[] yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue())).build().GETS();

            if(yrd == null) {
                // Unlike the device and mobile resources, no localized_message is attached to this
                // INVALID_INPUT error.
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
            }

            factor = new WebAuthnAuthFactor(IAMUtil.getCurrentRequest(), user, yrd, resourceObject);

            // The status and its own message are both taken from SIGNIN_CHALLENGE_SENT_SUCCESS
            // rather than from an I18N key.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AuthType.mfa, factor, restURI, StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS, StatusCode.SIGNIN_CHALLENGE_SENT_SUCCESS.getMessage())));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while generating challenge for yubikey", e);
            factor = factor != null ? factor : new WebAuthnAuthFactor();
            throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.TRUE);
        } 
    }

    public WriteResourceObject update(ICRESTUri restURI, String yubName, ResourceObject resourceObject) throws ICRESTException {
        WebAuthnAuthFactor factor = null;
        User user = (User) ThreadLocalObjects.getThreadLocal("user");
        try {
            // The cast fails with ClassCastException if id is not a string, and the outer catch
            // reports it.
            String keyHandle = (String) resourceObject.get("id");
            // Guava's base64Url encoder adds padding, so decoding and re-encoding gives the padded
            // spelling of the same bytes. For example, a 16-byte credential becomes 24 characters
            // ending in "==". This throws IllegalArgumentException on characters outside the
            // URL-safe alphabet.
            String credentialIdRecoded = BaseEncoding.base64Url().encode(BaseEncoding.base64Url().decode(keyHandle));
            
            // Matches a yubikey-type registration whose stored handle equals either the id as sent
            // or its re-encoded spelling, and GET returns a single record.
            YubikeyRegistrationData yrd = Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.YUBIKEYREGISTRATIONDATA.KEY_TYPE, WebauthnConst.AuthenticatorKeyType.yubikey.getIntValue()).and(new Criteria(RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, keyHandle).or(RESOURCE.YUBIKEYREGISTRATIONDATA.KEYHANDLE, credentialIdRecoded))).build().GET();

            if(yrd == null) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
            }
            
            HttpServletRequest request = IAMUtil.getCurrentRequest();

            // Wraps the one match in a one-element array so the same constructor as create is
            // used, which limits verification to that key.
            factor = new WebAuthnAuthFactor(request, user, new YubikeyRegistrationData[] {yrd}, resourceObject);
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.verifyAndHandle(user, AuthType.mfa, factor,request, restURI)));

        } catch (Exception e) {
          LOGGER.log(Level.SEVERE, "Exception while verifying yubikey ", e);
          factor = factor != null ? factor : new WebAuthnAuthFactor();
          // FALSE marks the verification path; a bad id, an unmatched handle and a failed
          // verification all end here.
          throw RecoveryUtil.handleException(e, factor, AuthType.mfa, Boolean.FALSE);
        }
    }
}
