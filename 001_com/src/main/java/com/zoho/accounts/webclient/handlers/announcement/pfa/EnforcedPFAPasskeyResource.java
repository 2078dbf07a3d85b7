/*
 * REST handler that registers a passkey as a primary sign-in factor through a WebAuthn challenge
 * and response. create has WebAuthnAuthFactor generate a challenge and returns its JSON unchanged
 * for the client to sign. update has the factor verify the client's answer from the body and
 * returns the passkey details it produces. The key_name from the body appears in both the success
 * message and the error mapping.
 */
package com.zoho.accounts.webclient.handlers.announcement.pfa;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.signin.factors.WebAuthnAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EnforcedPFAPasskeyResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(EnforcedPFAPasskeyResource.class.getName());

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            WebAuthnAuthFactor passKeyModeConfiguration = new WebAuthnAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
            JSONObject jo = passKeyModeConfiguration.generateForPrimaryModeConfiguration();
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(jo));
        }catch (ICRESTException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"@@@@Exception occured while generating challenge for passkey ", e);
            // A ResourceException keeps its own error code and description. Any other exception
            // collapses into the generic GENERAL_ERROR status.
            if(e instanceof ResourceException) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
                        .setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                    .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String passKey, ResourceObject resourceObject) throws ICRESTException {
        // key_name is read before the try so the catch can pass it on. This also means the body
        // must be present, because a failure at this point is not handled by the catch.
        String authenticatorName = (String)resourceObject.get("key_name");
        try {
            WebAuthnAuthFactor passKeyModeConfiguration = new WebAuthnAuthFactor(resourceObject, IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest());
            JSONObject passkey_details = passKeyModeConfiguration.verifyChallenge();
            // A null result from verifyChallenge is treated as a general error. The exception is
            // caught below and goes through WebAuthnAuthFactor.getICRESTException like every other
            // failure.
            if(passkey_details == null){
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                        .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            // The success message is localized with the key name supplied by the client.
            restURI.getRESTRepresentation().addCustomProperty("code",StatusCode.WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS.getCode())
                    .setMessage(StatusCode.WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.WEBAUTHN.PASSKEY.SUCCESS.CONFIGURATION", authenticatorName));
            // The details returned by verifyChallenge become the response body.
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(passkey_details));
        } catch(Exception e){
            LOGGER.log(Level.SEVERE,"@@@@Exception while registering passkey ", e);
           // Every failure is mapped by WebAuthnAuthFactor.getICRESTException, which also receives
           // the key name.
           throw WebAuthnAuthFactor.getICRESTException(e, authenticatorName);
        }
    }
}
