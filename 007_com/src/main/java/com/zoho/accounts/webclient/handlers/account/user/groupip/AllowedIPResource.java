/*
 * Deletes allowed IP entries under one of the current user's group IP configurations by sending a
 * REST DELETE to the user's authorized-IP resource. delete wraps its single identifier in an array
 * and calls deleteMulti, so both paths share one query, one success reply and one error
 * conversion.
 */
package com.zoho.accounts.webclient.handlers.account.user.groupip;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.user.GroupIPResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides api methods to delete the allowed IPs configured for the group ip.
 */
public class AllowedIPResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(AllowedIPResource.class.getName());


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
        return deleteMulti(uri, new String[]{identifier});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteMulti(ICRESTUri uri, String[] identifier) throws ICRESTException {
        User user = IAMUtil.getCurrentUser();
        // The parent identifier is the group IP id, and the identifiers are the FROM_IP values to
        // remove.
        String ipId = (String) uri.getParentIdentifier();
        try {
            if (!RestProtoUtil.DELETE(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IPID, ipId).and(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.FROM_IP, Criteria.Comparator.IN, Arrays.asList(identifier)))).build())) {
                // This exception is thrown inside the try, so the catch below also receives it and
                // passes it through GroupIPResource.getICRESTException.
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }

            uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.SUCESS.DELETE"));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while deleting configured IP", e);
            throw GroupIPResource.getICRESTException(e);
        }
    }

}
