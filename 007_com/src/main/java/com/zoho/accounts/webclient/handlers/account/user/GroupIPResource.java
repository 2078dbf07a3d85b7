/*
 * Handles the REST create, update and delete of a user's allowed-IP entries. It turns request JSON
 * into IP ranges and client-app lists for the user API, and fills the response representation with
 * a status code and a localized message. create and update first pass the feature-flag check and
 * then build their lists from the payload. delete goes straight to a URI-based delete, optionally
 * filtered by one IP id. Every failure path funnels through getICRESTException, which turns known
 * IAMException codes into specific REST errors and everything else into a general error.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.UserAuthorizedIpURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupIPResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(GroupIPResource.class.getName());

	/**
	 * Method to add ip address for user
	 * <p>
	 * expiry_time and ip_type are optional.
	 * <p>
	 * ip_type defaults to ALLOW.
	 * 
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws com.zoho.iam.rest.exception.ICRESTException {
		// Runs before any parsing, so with the flag off every create is refused, even when the
		// request carries no expiry_time or ip_type.
		isExpiryAndIPTypeFeatureEnabled();
		// Falls back to the user stored in the thread-local "user" slot when no current user is
		// bound to the request.
		User user = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser() : (User) ThreadLocalObjects.getThreadLocal("user");
		String name = (String) resourceObject.get("ip_name");
		JSONArray clientApps = (JSONArray) resourceObject.get("client_apps");
		JSONArray ipsArray = (JSONArray) resourceObject.get("ips");

		// An absent expiry_time becomes null and is passed on as null; the same null is echoed
		// back in the response.
		Long expiryTime = resourceObject.has("expiry_time") ? resourceObject.getLong("expiry_time") : null;

		// Without ip_type the entry is an ALLOW entry; a given number is mapped through
		// IPType.getIPType.
		AccountsConstants.IPType ipType = resourceObject.has("ip_type") ? AccountsConstants.IPType.getIPType(resourceObject.getInt("ip_type")) : AccountsConstants.IPType.ALLOW;
		try {
			List<ConditionalPolicy.ClientApp> allowedClientsList = new ArrayList<>();
			List<IPRange> ipRanges = new ArrayList<>();
			// Collects the raw client-app numbers for the response; for example, client_apps [1,
			// 3] sets bits 1 and 3, which later print as "{1, 3}".
			BitSet responseBitSet = new BitSet();

			for (int i = 0; i < clientApps.length(); i++) {
				allowedClientsList.add(ConditionalPolicy.ClientApp.getClientApp(clientApps.getInt(i)));
				responseBitSet.set(clientApps.getInt(i),true);
			}

			for (int i = 0; i < ipsArray.length(); i++) {
				// Each element of ips is itself an array holding either one address or a start and
				// end pair.
				JSONArray ips = (JSONArray) ipsArray.get(i);
				ipRanges.add(new IPRange(ips.getString(0), ips.length() == 2 ? ips.getString(1) : ips.getString(0)));
			}

			Long groupId = Util.USERAPI.addUserIPAddress(user.getZuid(), name, ipRanges, allowedClientsList, expiryTime,ipType);

			// A null id means no entry id came back; the exception thrown here is caught below and
			// passes through getICRESTException unchanged.
			if (groupId == null) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			JSONObject newIP = new JSONObject();
			newIP.put("display_name", name);
			// created_date is the server's current time, formatted for the user's language and
			// variant, not a value read back from storage.
			newIP.put("created_date", Util.getDateFormat(false, false, user.getLanguageWithVariant()).format(new Date(System.currentTimeMillis())));
			newIP.put("ips", ipsArray);
			// allowed_clients is the BitSet's string form, not the JSON array that was sent.
			newIP.put("allowed_clients", responseBitSet.toString());
			// The id is sent in its decimal string form rather than as a number.
			newIP.put("ip_id", "" + groupId);
			newIP.put("expiry_time", expiryTime);

			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ALLOWED_IP_ADDITION_SUCCESS.getCode()).setMessage(StatusCode.ALLOWED_IP_ADDITION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.SUCESS.UPDATE"));

			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(newIP));

		} catch (Exception ie) {
			String message = "Error while adding allowed IPs client Types :" + clientApps;
			LOGGER.log(Level.WARNING, message, ie);
			throw GroupIPResource.getICRESTException(ie);
		}

	}

	/**
	 * Method to update ip address for user
	 * <p>
	 * expiry_time, ips and client_apps is optional.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String ipId, ResourceObject resourceObject) throws ICRESTException {
		// Same flag check as create, so updates are refused entirely while the feature is off.
		isExpiryAndIPTypeFeatureEnabled();
		User user = IAMUtil.getCurrentUser();
		String name = (String) resourceObject.get("ip_name");
		// An absent client_apps or ips stays null rather than becoming an empty list, and that
		// null reaches updateUserIPAddress unchanged.
		JSONArray clientApps = resourceObject.has("client_apps") ? (JSONArray) resourceObject.get("client_apps") : null;
		Long expiryTime = resourceObject.has("expiry_time") ? resourceObject.getLong("expiry_time") : null;
		JSONArray ipsArray = resourceObject.has("ips") ? (JSONArray) resourceObject.get("ips") : null;

		try {
			List<ConditionalPolicy.ClientApp> allowedClientsList = null;
			if (clientApps != null) {
				allowedClientsList = new ArrayList<>();
				for (int i = 0; i < clientApps.length(); i++) {
					allowedClientsList.add(ConditionalPolicy.ClientApp.getClientApp(clientApps.getInt(i)));
				}
			}

			List<IPRange> ipRanges = null;
			if (ipsArray != null) {
				ipRanges = new ArrayList<>();
				for (int i = 0; i < ipsArray.length(); i++) {
					JSONArray ips = (JSONArray) ipsArray.get(i);
					ipRanges.add(new IPRange(ips.getString(0), ips.length() == 2 ? ips.getString(1) : ips.getString(0)));
				}
			}

			// A false return from the user API is reported as a general error, which the catch
			// below rethrows as is.
			if (!Util.USERAPI.updateUserIPAddress(user.getZuid(), IAMUtil.getLong(ipId), name, ipRanges, allowedClientsList, expiryTime)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			// On success only the status code and messages are set; unlike create, no resource
			// body is returned.
			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ALLOWED_IP_UPDATION_SUCCESS.getCode()).setMessage(StatusCode.ALLOWED_IP_UPDATION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.USERALLOWEDIP.SUCCESS.UPDATE"));

			return new WriteResourceObject(restURI);

		} catch (Exception ie) {
			LOGGER.log(Level.WARNING, "Error while updating allowed IPs.", ie);
			throw GroupIPResource.getICRESTException(ie);
		}

	}

	/**
	 * Method to delete all the allowed IP addresses for user
	 * 
	 */
	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {

		// Passing a null id makes delete skip the IPID criteria, so the request targets every
		// allowed IP of the current user.
		return delete(uri, null);
	}

	/**
	 * Method to delete specific allowed IP address for user
	 * <p>
	 * If ip_id is not provided, then it will delete all configured IP's for user.
	 * 
	 */
	@Override
	public boolean delete(ICRESTUri uri, String ipId) throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		try {
			// Starts from the URI covering all authorized IPs for the user's account id and user
			// id.
			UserAuthorizedIpURI uaipUri = Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid());
			if (IAMUtil.isValid(ipId)) {
				// A valid ipId narrows the delete to the row whose IPID matches; otherwise the
				// unfiltered URI removes all of them.
				uaipUri = uaipUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IPID, ipId)).build();
			}
			// delete runs no feature-flag check, so removal still works while create and update
			// are refused.
			if (!RestProtoUtil.DELETE(uaipUri)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			uri.getRESTRepresentation().addCustomProperty("code", StatusCode.ALLOWED_IP_DELETION_SUCCESS.getCode()).setMessage(StatusCode.ALLOWED_IP_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.USERALLOWEDIP.SUCESS.DELETE"));
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while deleting configured IP", e);
			throw GroupIPResource.getICRESTException(e);
		}
	}

	/**
	 * Utility methods to handle exception.
	 */
	public static ICRESTException getICRESTException(Exception ex) {
		// Already converted exceptions are returned untouched, so callers can throw their own
		// ICRESTException inside a try and still route everything here.
		if (ex instanceof ICRESTException) {
			return (ICRESTException) ex;
		} else if (ex instanceof IAMException) {
			IAMException iamEx = (IAMException) ex;
			ErrorCode errorCode = iamEx.getErrorCodeObj();

			// Codes are compared by identity against IAMErrorCode constants; only IP101 maps to
			// INVALID_FIELD_VALUE, and the rest map to GENERAL_ERROR with a more specific custom
			// code and the exception's own localized message.
			if (errorCode == IAMErrorCode.IP101) {
				return new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_IP_ADDRESS.getCode()).setCustomErrorMessage(StatusCode.INVALID_IP_ADDRESS.getMessage()).addCustomData("localized_message", iamEx.getLocalizedMessage());
			}else if (errorCode == IAMErrorCode.IP105) {
				return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG.getCode()).setCustomErrorMessage(StatusCode.ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG.getMessage()).addCustomData("localized_message", iamEx.getLocalizedMessage());
			} else if (errorCode == IAMErrorCode.IP102) {
				return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE.getCode()).setCustomErrorMessage(StatusCode.ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE.getMessage()).addCustomData("localized_message", iamEx.getLocalizedMessage());
			} else if (errorCode == IAMErrorCode.IP110) {
				return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ALLOWED_IP_INVALID_EXPIRY_TIME.getCode()).setCustomErrorMessage(StatusCode.ALLOWED_IP_INVALID_EXPIRY_TIME.getMessage()).addCustomData("localized_message", iamEx.getLocalizedMessage());
			} else if (errorCode == IAMErrorCode.IP112){
				return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ALLOWED_IP_INVALIDE_IP_TYPE.getCode()).setCustomErrorMessage(StatusCode.ALLOWED_IP_INVALIDE_IP_TYPE.getMessage()).addCustomData("localized_message", iamEx.getLocalizedMessage());
			} else if (errorCode==IAMErrorCode.Z102) {
				// Z102 is the one mapped case whose localized message comes from the I18N bundle
				// instead of from the exception.
				return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.ALLOWED_IP_ALREADY_EXISTS.getCode()).setCustomErrorMessage(StatusCode.ALLOWED_IP_ALREADY_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.IP_ALREADY_EXISTS"));
			}
		}
		// Any other exception, and any IAMException code not listed above, ends up as a general
		// error.
		return new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

	/**
	 * Throws NO_PERMISSION with the feature-disabled custom code when the configuration flag reads
	 * false, and returns normally otherwise.
	 */
	private static void isExpiryAndIPTypeFeatureEnabled()  throws ICRESTException {
		if(!AccountsConfiguration.EXPIRY_TIME_IPTYPE_IPRESTRICTION_VALIDATION_ENABLE.toBooleanValue()){
			throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.ALLOWED_IP_EXPIRY_AND_IP_TYPE_FEATURE_DISABLED.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.IP.EXPIRY.TIME.IP.TYPE.DISABLED" ));
		}
	}
}
