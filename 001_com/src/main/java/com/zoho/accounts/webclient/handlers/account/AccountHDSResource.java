/*
 * Exposes a REST resource under a parent identifier (zid) with two operations, and both start from
 * the current actual user and that identifier. fetchAll checks the identifier and the user's
 * country, looks up organisation and service details, and returns one record with the user's
 * contact data and the resolved country. create runs the same checks, posts the submitted name,
 * email, company, address and country through HDSUtil.postHDSForm, and treats the JSON reply as
 * failed if it has error keys. Only after a successful post, and only when the user had no stored
 * business country, does create save the submitted country as a "user_country" property.
 */
package com.zoho.accounts.webclient.handlers.account;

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
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AccountHDSResource extends ICRESTResourceHandler
{

	/**
	 * Shared by both operations, but only create logs through it: error replies to the form post
	 * and failures while saving the country property.
	 */
	private static final Logger LOGGER = Logger.getLogger(AccountHDSResource.class.getName());
	
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
	{
		User user = IAMUtil.getCurrentActualUser();
		String zid = (String) restURI.getParentIdentifier();
		// The stored business country wins; when it is null the profile country is used and
		// isUserCountry is set true, so the response shows the value's source. Example: no
		// business country and profile country "IN" gives user_country "IN" with isUserCountry
		// true.
		String country = DPAUtil.getUserBusinessCountry(user);
		boolean isUserCountry  = false;
		if(country==null){
			isUserCountry = true;
			country = user.getCountry();
		}
		// An invalid identifier and a country that fails the applicability check both raise the
		// same UNAUTHORIZED/ACCESS_DENIED error, so the client cannot tell which check failed.
		if (!IAMUtil.isValidZid(zid) || !HDSUtil.isUserCountryAppliableToHDS(country))
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
		}
		
		JSONObject orgDetails = HDSUtil.getServiceOrgDetails(user, zid);
		
		// No details for this user and identifier is reported here as INVALID_IDENTIFIER, whereas
		// create reports the same case as ACCESS_DENIED.
		if (orgDetails == null)
		{
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DPA_SERVICE_NOT_EXISTS_FOR_USER.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DPA_SERVICE_NOT_EXISTS_FOR_USER.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.DPA.ERROR.SERVICE_NOT_EXISTS"));
		}
		
		// Capacity one because the list always holds exactly one record.
		List<ResourceObject> list = new ArrayList<>(1);
		JSONObject response = new JSONObject();
		// optString returns an empty string for a missing key, so absent org or service names
		// become "" instead of raising an error.
		response.put("company_name", orgDetails.optString("org_name"));
		response.put("email", user.getContactEmail());
		response.put("full_name", User.getUserFullName(user.getFirstName(), user.getLastName()));
		response.put("service_name", orgDetails.optString("service_name"));
		response.put("user_country", country);
        response.put("isUserCountry", isUserCountry);
		list.add((new DefaultResourceObject(response)));
		return list;
	}

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException
	{
		User user = IAMUtil.getCurrentActualUser();
		String zid = (String) uri.getParentIdentifier();
		
		if (!IAMUtil.isValidZid(zid))
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));

		}
		// The address object is read before the country check because it supplies the country when
		// the user has none stored.
		JSONObject addr = (JSONObject) resourceObject.get("ca");
		
		String country = DPAUtil.getUserBusinessCountry(user);
		boolean updateNeeded = false;
		// With no stored country, the request's "country" is used and updateNeeded marks it for
		// saving after a successful post; org.json's getString throws if the key is absent.
		if(country==null){
			country = addr.getString("country");
			updateNeeded = true;
		}
		// The validity check matters mainly on this path, where the country comes straight from
		// the request body.
		if (!IAMUtil.isValid(country)  || !HDSUtil.isUserCountryAppliableToHDS(country))
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
		}

		
		JSONObject orgDetails = HDSUtil.getServiceOrgDetails(user, zid);
		
		if (orgDetails == null)
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
		}
		// Name, email and company come from the request fields fn, em and cn, not from the user
		// profile; the organisation and service names come from the lookup above.
		String result = HDSUtil.postHDSForm(user, (String) resourceObject.get("fn"), (String) resourceObject.get("em"), country, (String) resourceObject.get("cn"), DPAUtil.getAddress(addr), zid, "self",
				orgDetails.optString("org_name"), orgDetails.optString("service_name"));
		if (!Util.isValid(result))
		{
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));

		}
		JSONObject resultJson = new JSONObject(result);
		// Either an "errors" or an "error" key marks a failure, and the whole reply is logged
		// before the general error is returned.
		if (resultJson.has("errors") || resultJson.has("error"))
		{
			LOGGER.log(Level.WARNING, "@@@Exception while connecting to zoho forms : {0}", result);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));

		}
		
		// The property is written only after the post succeeds, so a rejected post never stores a
		// country. If this write fails, the caller still gets GENERAL_ERROR even though the form
		// was already posted.
		if(updateNeeded ){
			AccountsProto.Account.User.Properties.Builder userCountryProp = AccountsProto.Account.User.Properties.newBuilder().setPropName("user_country").setPropValue(country)
			.setCreatedTime(System.currentTimeMillis());
			try
	        {
	            Accounts.getPropertiesURI(user.getZaid(), user.getZuid()).POST(userCountryProp.build());
	        }
	        catch (ResourceException e)
	        {
	            LOGGER.log(Level.SEVERE, "@@@Exception while updating user buisness country", e);
	            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
	              .setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
	              .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
	        }
		}
		
		// The success code and messages are set on the URI's representation, so the client sees
		// them through the returned WriteResourceObject.
		uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.HDS_ADDED.getCode()).setMessage(IAMStatusCode.StatusCode.HDS_ADDED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.HDS.MESSAGE.INITIATED.SUCCESS"));
		
		return new WriteResourceObject(uri);
		
	}

}
