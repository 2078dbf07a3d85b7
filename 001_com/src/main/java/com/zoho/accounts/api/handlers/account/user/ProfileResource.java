/*
 * Reads and edits the current user's basic profile over REST. fetchAll copies six fields of the
 * current User into one JSON object. update reads the short keys fN, nN, g, c, l and t and
 * compares each with the stored value. It puts only the fields that differ on a new User proto
 * builder, sends one PUT when at least one differs, and then clears the cached current user. Any
 * exception in update is logged and converted by Util.getICRESTException.
 */
package com.zoho.accounts.api.handlers.account.user;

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
import com.zoho.iam2.rest.ProtoConverterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * <code>ProfileResource</code> fetches the profile details of the logged in user,
 * and also performs the profile update operations.
 * 
 */

public class ProfileResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ProfileResource.class.getName());
	/**
	 * fetchAll method is used to fetch the profile details of the currently logged in user.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException{
		
		// The URI is not used; the result always describes the logged-in user.
		User user = IAMUtil.getCurrentUser();
		ArrayList<ResourceObject> list = new ArrayList<>();
		
		// The response uses full field names, not the short keys that update reads.
		org.json.JSONObject muserDetails = new org.json.JSONObject();
		muserDetails.put("firstName", user.getFirstName());
		muserDetails.put("displayName", user.getDisplayName());
		muserDetails.put("gender", user.getGender());
		muserDetails.put("country", user.getCountry());
		muserDetails.put("language", user.getLanguage());
		muserDetails.put("timeZone", user.getTimezone());

		
		
		ResourceObject resourceObject = new DefaultResourceObject(muserDetails);
		list.add(resourceObject);
		return list;
	}
	
	/**
	 * update method is used to update the profile details of the currently logged in user.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri,String zuid, ResourceObject resourceObject) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
        try {
        	boolean isModified = false;
            String firstName = (String)resourceObject.get("fN");
            String displayName = (String)resourceObject.get("nN");
            // -1 stands for an absent g, so a request with no gender, or with -1, leaves gender
            // unchanged.
            int genderValue = resourceObject.has("g") ? (int)resourceObject.get("g") : -1;
            String country = (String)resourceObject.get("c");
            String language = (String)resourceObject.get("l");
            String timezone = (String)resourceObject.get("t");
            
            // Fields are put on this empty builder only when they differ from the stored values.
            AccountsProto.Account.User.Builder builder = AccountsProto.Account.User.newBuilder();
            // The comparison ignores case, so changing only letter case, such as "anna" to "Anna",
            // is treated as no change and is not saved.
            if (firstName != null && !firstName.equalsIgnoreCase(user.getFirstName())) {
            	// The name-change policy is checked only for a real change; this exception is
            	// caught below and goes through Util.getICRESTException like any other failure.
            	if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))
	        		throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
		            .setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_NAME.getCode())
		            .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_CHANGE_NAME.getMessage())
		            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.ACCESS.PERMISSION"));
                builder.setFirstName(firstName);
                // The last name is set to empty, so the whole name is held in the first name.
                builder.setLastName("");
                isModified = true;
            }
            if (displayName != null && !displayName.equalsIgnoreCase(user.getDisplayName())) {
                builder.setDisplayName(displayName);
                isModified = true;
            }
            // Gender is compared as an int and converted to the proto enum by ProtoConverterUtil.
            if (genderValue != -1 && user.getGender() != genderValue) {
                builder.setGender(ProtoConverterUtil.getUserGender(genderValue));
                isModified = true;
            }
            if (country != null && !country.equalsIgnoreCase(user.getCountry())) {
                builder.setCountryCode(country);
                isModified = true;
            }
            if (language != null && !language.equalsIgnoreCase(user.getLanguage())) {
                builder.setLanguageCode(language);
                isModified = true;
            }
            // TimeZone.getTimeZone returns GMT for an unknown ID, so a value such as "Mars/Base"
            // fails the ID check and is skipped without error, while "Asia/Kolkata" passes.
            // Because the ID must match exactly, "asia/kolkata" is skipped too.
            if (com.adventnet.iam.internal.Util.isValid(timezone) && TimeZone.getTimeZone(timezone).getID().equals(timezone) && !timezone.equalsIgnoreCase(user.getTimezone())) {
                builder.setTimezone(timezone);
                isModified = true;
            }
            // With nothing changed no PUT is sent and the cache is kept, but success is still
            // reported.
            if(isModified) {
            	Accounts.getUserURI(user.getZaid(), user.getZuid()).PUT(builder.build());
                // Runs after the PUT so cached user data is dropped only once the write has
                // returned.
                com.adventnet.iam.internal.Util.clearCurrentUserCache(user);
            }
            // This success response is the same whether or not any field changed.
            uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.USER_PROFILE_UPDATE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.PROFILE.UPDATE"));
            return new WriteResourceObject(uri);
        }
        catch(Exception e) { 
            LOGGER.log(Level.WARNING, "Error while updating the profile of the user ",e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
	}
}
