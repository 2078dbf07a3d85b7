/*
 * Produces a QR code for MDM enrollment for the current user, but only when the user's
 * IS_ONEAUTH_ENFORCED property is true. create loads that property through RestProtoUtil.GET and
 * refuses with OPERATION_NOT_ALLOWED otherwise. When the check passes, it returns the JSON from
 * QRCodeAuthFactor as the response body with the QRCODE_GENERATED_SUCCESS status. Refusals are
 * rethrown unchanged, and every other failure is turned into GENERAL_ERROR with ERROR_IN_PROCESS.
 */
package com.zoho.accounts.webclient.handlers.announcement;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.QRCodeAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MDMEndrollmentResource extends ICRESTResourceHandler{
    private static final Logger LOGGER = Logger.getLogger(MDMEndrollmentResource.class.getName());
    
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try
        {
            User user =  IAMUtil.getCurrentUser();
            AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties)RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED"));
            // Boolean.parseBoolean is true only for "true", in any case. A missing property or a
            // value such as "yes" or "1" therefore blocks the request.
            if (prop == null || !Boolean.parseBoolean(prop.getPropValue())) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.OPERATION_NOT_ALLOWED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.OPERATION_NOT_ALLOWED.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            // The QR code is generated only after the enforcement check has passed.
            JSONObject respJson = QRCodeAuthFactor.generateForMDMEndrollment(IAMUtil.getCurrentRequest(), user);
            restURI.getRESTRepresentation()
               .addCustomProperty("code",IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getCode())
               .setMessage(IAMStatusCode.StatusCode.QRCODE_GENERATED_SUCCESS.getMessage());
            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(respJson));
        }
        catch (ICRESTException e) {
		    LOGGER.log(Level.WARNING, "User Not Allowed to Generate MDM Endrollment QR ",e);
		    throw e;
		} 
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while generating QRCode for MDM Endrollment. ",e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }
}
