/*
 * Exposes REST create and delete for a user's allowed IP entries. create reads f_ip, t_ip and
 * ip_name from the request body and checks the start address. It then asks the user API to add
 * either a single IP or a range, and builds a response object with display details and a success
 * code. delete removes one entry by identifier through the Accounts URI built from the current
 * user's account and user IDs. Each failure in either method becomes an ICRESTException carrying a
 * status code and a localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AllowedIPResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(AllowedIPResource.class.getName());
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String fromip = (String) resourceObject.get("f_ip");
		String toip = (String) resourceObject.get("t_ip");
		String name = (String)resourceObject.get("ip_name");
		// Falls back to the user stored in the thread-local "user" slot when no request user is
		// set; if neither exists, zuid stays null and is still passed on below.
		User user = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser() : (User) ThreadLocalObjects.getThreadLocal("user");
		String zuid = null;
		if (user != null) {
			zuid = user.getZuid();
		}
		// Only the start address is format-checked here; t_ip is never checked in this method and
		// only chooses the branch below, so range problems come back from the API as IP102.
		if (!IAMUtil.isIP(fromip)) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_IP_ADDRESS.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_IP_ADDRESS.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
		}
		try {
			boolean isAdded = (!IAMUtil.isValid(toip))
					? Util.USERAPI.addAllowedIPForUser(IAMUtil.getLong(zuid), fromip, name)
					: Util.USERAPI.addAllowedIPRangeForUser(IAMUtil.getLong(zuid), fromip, toip, name);
			
					// A false return with no exception is reported as addition failed, with the
					// general localized message.
					if(!isAdded) {
						throw new  ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.ALLOWED_IP_ADDITION_FAILED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.ALLOWED_IP_ADDITION_FAILED.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
				JSONObject newIP = new JSONObject();
				// Response details come from the helper using the current time, the request and
				// fromip; the helper's returned object replaces the empty one created above.
				newIP = WebClientUtil.returnDateStringUserAgentDetails(IAMUtil.getCurrentUser(), newIP, System.currentTimeMillis(), null, request, fromip);
				// The placeholder name is used only in the response; the value stored by the API
				// call above was the raw ip_name, which may be empty.
				name=(!IAMUtil.isValid(name)) ? I18NUtil.getMessage("IAM.ALLOWEDIP.UNAMED") : name;
				newIP.put("display_name", name);
				newIP.put("from_ip", fromip);
				// With org.json, putting a null t_ip removes the key, so a single-IP response may
				// lack to_ip.
				newIP.put("to_ip", toip);
				
				restURI.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.ALLOWED_IP_ADDITION_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.ALLOWED_IP_ADDITION_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.SUCESS.UPDATE"));
				
				return new WriteResourceObject(restURI)
						.setResourceObject(new DefaultResourceObject(newIP));
		} catch (ICRESTException e1) {
			// Rethrown unchanged so the specific errors built inside the try are not rewrapped by
			// the broader handlers below.
			throw e1;
		} catch (IAMException ie) {
			ErrorCode errorCode = ie.getErrorCodeObj();
			// IP105 means the organization policy blocks this configuration, and IP102 below means
			// the range is not in the correct range; each maps to its own status code and message.
			if (errorCode == IAMException.IAMErrorCode.IP105) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG.getMessage())
						.addCustomData("localized_message", I18NUtil
								.getMessage("IAM.ALLOWEDIP.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
			}
			if (errorCode == IAMException.IAMErrorCode.IP102) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.NOT.IN.RANGE"));
			}
		
			// A duplicate row is recognized by the text of the exception message, not by an error
			// code.
			if(ie.getMessage().indexOf("Duplicate entry") >= 0) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode( IAMStatusCode.StatusCode.ALLOWED_IP_ALREADY_EXISTS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ALLOWED_IP_ALREADY_EXISTS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.IP_ALREADY_EXISTS"));
			}
				
			// Any other IAMException is logged with the inputs and then the stack trace, and
			// reported as a generic IAM error.
			LOGGER.log(Level.WARNING, "Error while adding allowed IPs. ZUID is {0}, fromip is {1}, toip is {2}", new Object [] {zuid,fromip, toip});
			LOGGER.log(Level.WARNING, null, ie);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode( IAMStatusCode.StatusCode.IAM_EXCEPTION.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.IAM_EXCEPTION.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (Exception e) {
			// Any other exception is logged with the inputs only, without the stack trace, and
			// reported as a general error.
			LOGGER.log(Level.WARNING, "Error while fetching the details of the added IPs. ZUID is {0}, fromip is {1}, toip is {2}", new Object [] {zuid,fromip, toip});
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode( IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier ) throws ICRESTException{
	  
		String zuid = IAMUtil.getCurrentUser().getZuid();
		String zaid = IAMUtil.getCurrentUser().getZaid();
		try {
			// A blank identifier fails before any call is made; otherwise DELETE on the user's
			// authorized-IP URI must return true, or deletion failed is reported.
			if(!Util.isValid(identifier) || !Accounts.getUserAuthorizedIpURI(zaid, zuid, identifier).DELETE()) {
				throw new  ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_FAILED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_FAILED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			uri.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.SUCESS.DELETE"));
			
			return true;
		} catch (ResourceException e) {
			// A ResourceException from the DELETE call is logged with the user and identifier and
			// reported with the resource-exception status code.
			LOGGER.log(Level.WARNING, "Error while deleting configured IP. ZUID is {0}, fromip as long is {1}", new Object [] {zuid,identifier});
			throw new  ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.RESOURCE_EXCEPTION.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.RESOURCE_EXCEPTION.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
