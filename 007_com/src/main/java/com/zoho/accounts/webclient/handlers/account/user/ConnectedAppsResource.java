/*
 * Handles REST deletion of the current user's connected apps, each named by a client id. Single
 * and multi delete remove the OAuth grant for each client id through OAuth2Util.deleteOAuthGrant,
 * and deleteAll calls OAuth2Util.removeOtherSessions once instead. Each method sets a success code
 * and localized message on the REST representation before returning true. Failures become
 * ICRESTException values with status codes chosen by where the failure happened.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConnectedAppsResource extends ICRESTResourceHandler {
    
    private static final Logger LOGGER = Logger.getLogger(ConnectedAppsResource.class.getName());
    
    @Override
    public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            String clientZid = identifier;
            User user = IAMUtil.getCurrentUser();
            // A false result from deleteOAuthGrant is not an exception; it is turned into the
            // deletion-failed error below.
            if(OAuth2Util.deleteOAuthGrant(user, clientZid))
            {
            	uri.getRESTRepresentation()
                    .addCustomProperty("code", IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getCode())
                    .setMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getMessage())
                    .addCustomProperty("localized_message", I18NUtil.getMessage(IAMUtil.getCurrentRequest(),"IAM.CONNECTEDAPPS.SUCCESS.REMOVE"));
                return true;
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL"));
        } catch (ICRESTException e1) {
            throw e1;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL"));
        }
    }
    
    @Override
    public boolean deleteMulti(ICRESTUri uri, String[] identifiers) throws ICRESTException {
        
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        try {
            // A null or empty array is rejected up front with INVALID_IDENTIFIER, before any grant
            // is touched.
            if (identifiers == null || identifiers.length < 1) {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                .setCustomErrorCode(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.CONNECTEDAPPS.INVALID.CONNECTED.APP"));
            }
            User user = IAMUtil.getCurrentUser();
            for (String clientZid : identifiers) {
                // Identifiers failing Util.isValid are skipped silently, so an array made only of
                // such values still returns success with nothing deleted.
                if (!Util.isValid(clientZid)) {
                    continue;
                }
                // The loop stops at the first failed deletion, and grants removed earlier in the
                // same call are not restored.
                if(!OAuth2Util.deleteOAuthGrant(user, clientZid))
                {
                	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL"));
                }
            }
            uri.getRESTRepresentation()
                .addCustomProperty("code", IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getCode())
                .setMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getMessage())
                .addCustomProperty("localized_message", I18NUtil.getMessage(IAMUtil.getCurrentRequest(),"IAM.CONNECTEDAPPS.SUCCESS.REMOVE"));
            return true;
        } catch (ICRESTException e1) {
            throw e1;
        } catch (Exception e) {
            // The {0} placeholder in the message is filled with the current user's ZUID.
            LOGGER.log(Level.SEVERE, "Error while clearing connected apps for the ZUID {0}", IAMUtil.getCurrentUser().getZuid());
            LOGGER.log(Level.SEVERE, null, e);
            // ResourceException is reported as ERROR_IN_PROCESS, and every other exception as
            // GENERAL_ERROR.
            if (e instanceof ResourceException) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL"));
        }
    }
    
    @Override
    public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        
        try {
        	User user = IAMUtil.getCurrentUser();
        	// Clears connected apps in a single call rather than looping over grants; the boolean
        	// flags pick which sessions removeOtherSessions removes.
        	OAuth2Util.removeOtherSessions(user, null, null, false, false, true, false);

            uri.getRESTRepresentation()
                .addCustomProperty("code", IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getCode())
                .setMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_SUCCESS.getMessage())
                .addCustomProperty("localized_message", I18NUtil.getMessage(IAMUtil.getCurrentRequest(),"IAM.CONNECTEDAPPS.SUCCESS.REMOVE"));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while clearing connected apps for the ZUID {0}", IAMUtil.getCurrentUser().getZuid());
            LOGGER.log(Level.SEVERE, null, e);
            // Unlike the other methods, which rethrow an ICRESTException unchanged, this converts
            // it into a deletion-failed error.
            if(e instanceof ICRESTException) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.CONNECTED_APPS_DELETION_FAILED.getMessage())
                    .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL"));
           }
            else if (e instanceof ResourceException) {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
                .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage(request, "IAM.ERROR.GENERAL"));
        }
    }
}
