/*
 * REST handler that reads and edits the current user's profile. fetchAll returns one object
 * holding six fields read from the current user. update reads the short keys fN, nN, g, c, l and
 * t, and puts into a partial user record only the fields that differ from the current values. It
 * writes with a single PUT and clears the cached user only when at least one field changed, and it
 * reports success either way. Exceptions are logged and converted to ICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ProfileResource extends ICRESTResourceHandler{

	private static final Logger LOGGER = Logger.getLogger(ProfileResource.class.getName());
	
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
		
		User user = IAMUtil.getCurrentUser();
		ArrayList<ResourceObject> arrayList = new ArrayList<>();

		JSONObject muserDetails = new JSONObject();
		muserDetails.put("firstName", user.getFirstName());
		muserDetails.put("displayName", user.getDisplayName());
		muserDetails.put("gender", user.getGender());
		muserDetails.put("country", user.getCountry());
		muserDetails.put("language", user.getLanguage());
		muserDetails.put("timeZone", user.getTimezone());

		arrayList.add(new DefaultResourceObject(muserDetails));
		return arrayList;
	}

	@Override
	public WriteResourceObject update(ICRESTUri uri, String zuid, ResourceObject resourceObject)
			throws ICRESTException {
		
		User user = IAMUtil.getCurrentUser();
		try
		{
			boolean hasChanges = false;
			
			String fullName = (String) resourceObject.get("fN");
			String displayName = (String) resourceObject.get("nN");
			// A missing "g" becomes -1, meaning "no change". A value that is not an Integer fails
			// the cast and ends up in the catch block below.
			int gender = (int) (resourceObject.has("g") ? (int) resourceObject.get("g") : -1);
			String country = (String) resourceObject.get("c");
			String language = (String) resourceObject.get("l");
			String timezone = (String) resourceObject.get("t");
			
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
			
			// Name, display name, country and language are compared ignoring case, so a change
			// only in letter case is not saved. Timezone uses an exact comparison.
			if(IAMUtil.isValid(fullName) && (!fullName.equalsIgnoreCase(user.getFirstName())))
			{
				// The org policy is checked only when the full name actually changes.
				if(!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))//Checking if full name is allowed to change
				{
					throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_NAME.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_NAME.getMessage())
                    .addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
				}
			
				// The whole full name is stored as the first name, and the last name is blanked.
				userBuilder.setFirstName(fullName);
				userBuilder.setLastName("");
				hasChanges = true;
			}
			if(IAMUtil.isValid(displayName) && (!displayName.equalsIgnoreCase(user.getDisplayName())))
			{
				userBuilder.setDisplayName(displayName);
				hasChanges = true;
			}
			if(gender != -1 && (user.getGender() != gender))
			{
				userBuilder.setGender(User.Gender.getGender(gender).getLabel());
				hasChanges = true;
			}
			if(IAMUtil.isValid(country) && (!country.equalsIgnoreCase(user.getCountry())))
			{
				userBuilder.setCountryCode(country);
				hasChanges = true;
			}
			if(IAMUtil.isValid(language) && (!language.equalsIgnoreCase(user.getLanguage())))
			{
				userBuilder.setLanguageCode(language);
				hasChanges = true;
			}
			if(IAMUtil.isValid(timezone) && (!timezone.equals(user.getTimezone())))
			{
				// TimeZone normalizes or falls back to "GMT" for unknown ids, so only canonical
				// ids pass. For example "GMT+5" yields "GMT+05:00", which does not match and is
				// rejected.
				if(TimeZone.getTimeZone(timezone).getID().equals(timezone)){
					userBuilder.setTimezone(timezone);
					hasChanges = true;
				}
				else
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
               		 		.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TIMEZONE.getCode())
	                      	.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TIMEZONE.getMessage())
	                      	.addCustomData("localized_message",I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
				}				
			}
			
			// With no changes there is no write and no cache clear, but the success response below
			// is still sent.
			if(hasChanges)
			{
				Accounts.getUserURI(user.getZaid(), user.getZuid()).PUT(userBuilder.build());
				// The cache is cleared after the PUT so that later reads of the current user see
				// the new values.
				Util.clearCurrentUserCache(user);
			}

            uri.getRESTRepresentation()
            .addCustomProperty("code", IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getCode())
            .setMessage(IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getMessage())
            .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PROFILE.UPDATE") );

			return new WriteResourceObject(uri);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Error while updating the profile of the user ", e);
			if(e instanceof IAMException) {
				IAMStatusCode.StatusCode code = IAMStatusCode.getStatusCode((IAMException) e) ;
				if (code != null) {
					// An IAMException whose status is USER_NOT_ALLOWED_TO_CHANGE_NAME gets the
					// display-name-restricted message. USER_RESTRICTED_TO_CHANGE_PROFILE_INFO gets
					// the profile-restricted message, and any other status gets the general
					// message.
					String i18nKey = code == IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_NAME
							? "IAM.ERROR.DISPLAYNAME.RESTRICTED"
							: code == IAMStatusCode.StatusCode.USER_RESTRICTED_TO_CHANGE_PROFILE_INFO
									? "IAM.ERROR.PROFILE.INFO.RESTRICTED"
									: "IAM.ERROR.GENERAL";
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(code.getCode())
							.setCustomErrorMessage(code.getMessage()).addCustomData("localized_message",
									I18NUtil.getUnencodedMessage(i18nKey));
				}
			}
			// IAMExceptions with no recognised status, and all other exceptions, reach this
			// generic conversion.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

}
