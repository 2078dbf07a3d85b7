/*
 * Handles an update request by generating backup codes for the current user from the current
 * request. It adds the user's contact email as "primary_email", or the display id when no contact
 * email is set. The codes are returned with a success code and message set on the REST
 * representation. A null result from generation falls through to an INVALID_USER error with a
 * not-allowed code and localized message. Any exception inside the try is logged and converted by
 * Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.announcement.mfa;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Resource handler used to generate backup codes when enforcing mfa users in pre announcement
 * 
 */
public class EnforcedBackupCodesResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(EnforcedBackupCodesResource.class.getName());

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
        JSONObject recoveryCodesJson;
        try {
        	User user = IAMUtil.getCurrentUser();
            recoveryCodesJson = WebClientUtil.generateBackupCodes(IAMUtil.getCurrentRequest(), user);
            // A null result means no codes were produced for this user, so control leaves the try
            // and reaches the not-allowed error instead of returning an empty body.
            if (recoveryCodesJson != null) {
            	String contactEmail = user.getContactEmail();
            	recoveryCodesJson = recoveryCodesJson.put("primary_email", contactEmail != null ? contactEmail : user.getDisplayId());
                // The success code and message go on the request's REST representation before the
                // response object is built, so they travel with the returned codes.
                restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.BACKUPCODES_GENERATION_SUCCESS.getCode()).setMessage(StatusCode.BACKUPCODES_GENERATION_SUCCESS.getMessage());
                return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(recoveryCodesJson));
            }
        } catch (Exception e) {
        	LOGGER.log(Level.WARNING, "Error while generating backup codes in preannouncement :::: ", e);
            throw Util.getICRESTException(e);
        }
        // Reached only when generation returned null without throwing, since the catch always
        // rethrows.
        throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.BACKUPCODES_CODES_NOT_ALLOWED.getCode()).setCustomErrorMessage(StatusCode.BACKUPCODES_CODES_NOT_ALLOWED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.BACKUPCODES.ERROR.RECOVERY.NOT.ALLOWED"));
    }
}
