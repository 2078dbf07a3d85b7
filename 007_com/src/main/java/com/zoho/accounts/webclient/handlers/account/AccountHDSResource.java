/*
 * Serves a REST resource under an org identifier taken from the parent path segment. A read
 * returns the current user's email and name together with the org's name and service name. A write
 * submits an HDS form built from request fields and a posted address. Both methods take the user's
 * country from the stored business country. When none is stored, the read falls back to the
 * profile country and the write to the posted address. Both refuse with ACCESS_DENIED unless the
 * identifier and country pass HDSUtil's checks, and they fail when HDSUtil finds no org details
 * for the user and identifier.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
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
	private static final Logger LOGGER = Logger.getLogger(AccountHDSResource.class.getName());

	/**
	 * Returns a one-element list. isUserCountry tells the client where the country came from. For
	 * example, with no business country and profile country X, the result is user_country X and
	 * isUserCountry true.
	 */
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
	{
		User user = IAMUtil.getCurrentActualUser();
		
		String zid = (String) restURI.getParentIdentifier();
		
		String country = DPAUtil.getUserBusinessCountry(user);
		
		boolean isUserCountry = false;
		
		// The profile country is used only when no business country is stored, and the flag
		// records that fallback.
		if(country == null)
		{
			isUserCountry = true;
			country = user.getCountry();
		}
		
		// An invalid identifier and a country outside the HDS set both fall through to the same
		// ACCESS_DENIED error at the end.
		if(IAMUtil.isValidZid(zid) && HDSUtil.isUserCountryAppliableToHDS(country))
		{
			// validate service in DPA
			
			JSONObject orgDetails = HDSUtil.getServiceOrgDetails(user, zid);
			
			// Unlike create, a missing org here is reported as INVALID_IDENTIFIER with the DPA
			// service-not-exists code, so clients can tell it apart from an access denial.
			if(orgDetails == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.DPA_SERVICE_NOT_EXISTS_FOR_USER.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.DPA_SERVICE_NOT_EXISTS_FOR_USER.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.DPA.ERROR.SERVICE_NOT_EXISTS"));
			}
			
			List<ResourceObject> list = new ArrayList<ResourceObject>(1);
			
			JSONObject response = new JSONObject();
			// optString yields an empty string rather than failing when org_name or service_name
			// is absent.
			response.put("company_name", orgDetails.optString("org_name"));
			response.put("email", user.getContactEmail());
			response.put("full_name", user.getFullName());
			response.put("service_name", orgDetails.optString("service_name"));
			response.put("user_country", country);
			response.put("isUserCountry", isUserCountry);
			
			list.add(new DefaultResourceObject(response));

			return list;
		}
		
		throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
		.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
	}
	
	/**
	 * Reads fn, em, cn and the ca address object from the body. The form is posted before any
	 * country is stored, so a failed submission leaves the stored country unchanged.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException
	{
		User user = IAMUtil.getCurrentActualUser();
		String zid = (String) uri.getParentIdentifier();
		
		// The identifier is checked first, so a bad identifier never reaches the country or
		// HDSUtil lookups.
		if( ! IAMUtil.isValidZid(zid))
		{
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
			.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
		}
		
		JSONObject addr = ((JSONObject) resourceObject.get("ca"));
		
		String country = DPAUtil.getUserBusinessCountry(user);
		
		boolean updateNeeded = false;
		// With no stored business country, the posted address supplies it, and getString requires
		// ca to carry a country key.
		if(country == null)
		{
			country = addr.getString("country");
			updateNeeded = true;
		}
		
		// The country is also checked with isValid here, because it may come from the request
		// body.
		if(IAMUtil.isValid(country) && HDSUtil.isUserCountryAppliableToHDS(country))
		{
			JSONObject orgDetails = HDSUtil.getServiceOrgDetails(user, zid);
			
			if(orgDetails == null)
			{
				throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
			}
			
			// The literal "self" and the org's name and service name are sent alongside the
			// request fields, and the string result is parsed as JSON below.
			String result = HDSUtil.postHDSForm(user, (String) resourceObject.get("fn"), (String) resourceObject.get("em"), country,
				(String) resourceObject.get("cn"), DPAUtil.getAddress(addr), zid, "self", orgDetails.optString("org_name"), orgDetails.optString("service_name"));
			
			// A result that fails isValid is treated as a general failure before any parsing is
			// attempted.
			if(! com.adventnet.iam.internal.Util.isValid(result))
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
			}
			
			JSONObject resultJson = new JSONObject(result);
			
			// The submission counts as successful only when the response has neither an errors nor
			// an error key. Any other JSON is logged and becomes GENERAL_ERROR below.
			if( ! resultJson.has("errors") && ! resultJson.has("error"))
			{
				// The country is saved as the user_country property only when it came from the
				// posted address, and only after the form succeeded.
				if(updateNeeded) 
				{
					AccountsProto.Account.User.Properties.Builder userCountryProp = AccountsProto.Account.User.Properties.newBuilder().setPropName("user_country").setPropValue(country).setCreatedTime(System.currentTimeMillis());

					try
					{
						Accounts.getPropertiesURI(user.getZaid(), user.getZuid()).POST(userCountryProp.build());
					}
					catch(ResourceException re)
					{
						LOGGER.log(Level.SEVERE, "@@@Exception while updating user buisness country", re);
						// A failure here raises GENERAL_ERROR even though the form has already
						// been accepted.
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
					}
				}
				
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.HDS_ADDED.getCode())
				.setMessage(IAMStatusCode.StatusCode.HDS_ADDED.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.HDS.MESSAGE.INITIATED.SUCCESS"));
		   		return new WriteResourceObject(uri);
			}
			
			LOGGER.log(Level.WARNING, "@@@Exception while connecting to zoho forms : {0}", result);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL.UNABLE.TO.PROCESS.REQUEST"));
		}
		
		// Reached when the country is missing, invalid, or not HDS-applicable.
		throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
		.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
	}	
}
