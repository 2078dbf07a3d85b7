/*
 * Updates the current user's first, last and display names from the request fields. Only fields
 * that are present and differ from the stored values go into one partial user update, after which
 * the user cache is cleared. The success response is returned even when no field changed, in which
 * case nothing is written.
 */
package com.zoho.accounts.ssokit.handlers.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Endpoint handler to update the user profile details
 * including of first_name, last_name and display_name
 *
 */
public class UserProfileResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(UserProfileResource.class.getName());

    public UserProfileResource()
    {
        super();
    }
    
    /**
     * Method to update user profile
     */
    @Override
    public WriteResourceObject update(ICRESTUri icrestUri, String identifier, ResourceObject resourceObject) throws ICRESTException {

        User user = IAMUtil.getCurrentUser();
        String firstName = (String) resourceObject.get("first_name");
        String lastName = (String) resourceObject.get("last_name");
        String displayName = (String) resourceObject.get("display_name");
        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
        boolean hasChanges = false;
        // A missing (null) field leaves that name unchanged; for example, sending first_name equal
        // to the current first name sets nothing and leaves hasChanges false.
        if (firstName != null && !firstName.equals(user.getFirstName())) {
            userBuilder.setFirstName(firstName);
            hasChanges = true;
        }
        if (lastName != null && !lastName.equals(user.getLastName())) {
            userBuilder.setLastName(lastName);
            hasChanges = true;
        }
        if (displayName != null && !displayName.equals(user.getDisplayName())) {
            userBuilder.setDisplayName(displayName);
            hasChanges = true;
        }
        // With no changes, the PUT and the cache clear are skipped, but the same success code is
        // still returned.
        if (hasChanges) {
            try {
                // The builder holds only the changed fields, so the PUT carries just those names.
                RestProtoUtil.PUT(Accounts.getUserURI(user.getZaid(), user.getZuid()), userBuilder.build());
                // Clears the cached user so that later reads return the new names.
                Util.clearCurrentUserCache(user);
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING, "Error while updating the profile of the user ", e);
                // Only IAMException is caught here; its error code and description go to the
                // client together with a general localized message.
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                        .setCustomErrorCode(e.getErrorCodeObj().getErrorCode())
                        .setCustomErrorMessage(e.getErrorCodeObj().getDescription())
                        .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
        icrestUri.getRESTRepresentation()
                .addCustomProperty("code", IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getCode())
                .setMessage(IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getMessage())
                .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.PROFILE.SUCCESS.UPDATE"));
        return new WriteResourceObject(icrestUri);
    }
}
