/*
 * Deletes the signed-in user's mail-client fetch locations through the accounts REST API, either a
 * chosen set or all of them. A single delete is routed through deleteMulti as a one-element array.
 * deleteMulti caps the batch at 50 IDs and issues one DELETE filtered by an IN criterion on the
 * location ID. deleteAll issues an unfiltered DELETE on the same location URI. On success both
 * write a status code and localized message into the response representation. Both rethrow their
 * own ICRESTExceptions unchanged, and log and convert any other exception.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to delete mail client devices of the user.
 *
 */
public class MailClientLoginsResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(MailClientLoginsResource.class.getName());

    /**
     * Handles the DELETE request to delete a mail client device of the current user.
     * @implNote Known Error Codes
     *           <ul>
     *          <li>{@link StatusCode#MAILCLIENT_LOCATION_DELETION_SUCCESS}</li>
     *          <li>{@link StatusCode#MAILCLIENT_LOCATION_DELETION_FAILED}</li>
     *          </ul>
     * @return true if mail client device is deleted successfully.
     */
    @Override
    public boolean delete(ICRESTUri uri, String locationID) throws ICRESTException {
        // Wrapping the single ID lets it share the limit check and the singular-message choice in
        // deleteMulti, which picks single-device texts because the array length is 1.
        return deleteMulti(uri, new String[] { locationID });
    }

	public boolean deleteMulti(ICRESTUri uri, String[] locationIDs) throws ICRESTException
	{
		User user = IAMUtil.getCurrentUser();

        try {
			// At most 50 locations may be deleted per request
			if((locationIDs != null) && (locationIDs.length > 50))
			{
				throw new ICRESTException(ICRESTErrorCode.MORE_THAN_MAX_LENGTH)
				.setCustomErrorCode(StatusCode.MAILCLIENT_LOCATION_DELETION_MAX_LENGTH.getCode())
				.setCustomErrorMessage(StatusCode.MAILCLIENT_LOCATION_DELETION_MAX_LENGTH.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.MAXIMUM.LIMIT.EXCEEDS.ERROR"));
			}
			// All listed IDs are removed by one DELETE; a false result is reported as
			// MAILCLIENT_LOCATION_DELETION_FAILED, with the singular or plural failure text chosen
			// by array length.
			if(!Accounts.getUserMailFetchLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMAILFETCHLOCATION.LOCATION_ID, Criteria.Comparator.IN, locationIDs)).build().DELETE())
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.MAILCLIENT_LOCATION_DELETION_FAILED.getCode())
				.setCustomErrorMessage(StatusCode.MAILCLIENT_LOCATION_DELETION_FAILED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage(locationIDs.length == 1 ? "IAM.MAIL.CLIENT.ERROR.DELETE.FAILED" : "IAM.MULTIPLE.MAIL.CLIENT.ERROR.DELETE.FAILED"));
			}	
			// The success message is chosen by count: one ID gives the single-device text, and two
			// or more give the multiple-device text.
			uri.getRESTRepresentation()
			.addCustomProperty("code", StatusCode.MAILCLIENT_LOCATION_DELETION_SUCCESS.getCode())
			.setMessage(StatusCode.MAILCLIENT_LOCATION_DELETION_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage(locationIDs.length == 1 ? "IAM.FETCH.DEVICE.DELETED.MSG" :"IAM.FETCH.MULTIPLE.DEVICE.DELETED.MSG"));
			return true;
		}
		catch(ICRESTException e) {
			// ICRESTExceptions raised above pass through unchanged so their custom codes and
			// localized messages reach the client; only other exceptions are logged and converted.
			throw e;
		}
		catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while clearing mail client login devices for the ZUID {0}", user.getZuid());
            throw Util.getICRESTException(e);
        }
    }
    /**
     * Handles the DELETE request to delete all mail client devices of the current user.
     * @implNote Known Error Codes
     *           <ul>
     *          <li>{@link StatusCode#MAILCLIENT_LOCATION_DELETION_SUCCESS}</li>
     *          <li>{@link StatusCode#MAILCLIENT_LOCATION_DELETION_FAILED}</li>
     *          </ul>
     * @return true if mail client devices are deleted successfully.
     */
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException
	{
		User user = IAMUtil.getCurrentUser();
        try {
			// With no criteria set, this one call deletes every mail fetch location of the user,
			// and a false result is reported with the plural failure message.
			if(!Accounts.getUserMailFetchLocationURI(user.getZaid(), user.getZuid()).DELETE())
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.MAILCLIENT_LOCATION_DELETION_FAILED.getCode())
				.setCustomErrorMessage(StatusCode.MAILCLIENT_LOCATION_DELETION_FAILED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.MULTIPLE.MAIL.CLIENT.ERROR.DELETE.FAILED"));
			}
			uri.getRESTRepresentation()
			.addCustomProperty("code", StatusCode.MAILCLIENT_LOCATION_DELETION_SUCCESS.getCode())
			.setMessage(StatusCode.MAILCLIENT_LOCATION_DELETION_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.FETCH.ALL.DEVICE.DELETED.MSG"));
			return true;
		}
		catch(ICRESTException e) {
			// As in deleteMulti, the failure exception built above is rethrown as is rather than
			// converted by the general handler below.
			throw e;
		}
		catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while clearing all mail client login devices for the ZUID {0}", user.getZuid());
            throw Util.getICRESTException(e);
        }
	}
}
