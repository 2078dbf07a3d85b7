/*
 * Checks a TOTP code that the current user submits during an announcement step. create rejects a
 * blank code, and also any code for which DeviceAuthFactor.verifyAllTOTP returns null. The TOTP
 * check takes its HMAC algorithm, time period and code size from AccountsConfiguration. On success
 * it writes DEVICE_VERIFICATION_SUCCESS and a localized message into the URI's representation and
 * returns a response with no body. Every exception is logged at WARNING and converted by
 * Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.signin.factors.DeviceAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnforcedOneAuthTOTPResource extends ICRESTResourceHandler {
   
    private static final Logger LOGGER = Logger.getLogger(EnforcedOneAuthTOTPResource.class.getName());
 
    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
        try {
            String code = (String)resourceObject.get("code");
    		// isValid is evaluated first, so verifyAllTOTP is reached only with a usable code. A
    		// null result from verifyAllTOTP counts as a failed match.
    		if(!IAMUtil.isValid(code) || DeviceAuthFactor.verifyAllTOTP(IAMUtil.getCurrentUser(),(String)AccountsConfiguration.TFA_TOTP_HMACALGO.getValue(),AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue(), code,AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue())==null) {
    			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setErrorColumn("code").setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_VERIFICATION_CODE.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.PHONE.INVALID.BACKUP.CODE"));   			
        	}
            uri.getRESTRepresentation()
               .addCustomProperty("code", IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getCode())
	           .setMessage(IAMStatusCode.StatusCode.DEVICE_VERIFICATION_SUCCESS.getMessage())
	           .addCustomProperty("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.REAUTH.APPROVED"));
            return new WriteResourceObject(uri);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in validating OneAuth Totp in Pre announcement", e);
            // The invalid-code exception thrown above is also caught here, so it too is logged and
            // passed through getICRESTException before it leaves.
            throw Util.getICRESTException(e);
        }
    }
}
