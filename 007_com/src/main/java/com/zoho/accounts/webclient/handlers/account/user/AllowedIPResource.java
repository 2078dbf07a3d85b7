/*
 * Handles REST create and delete for the current user's allowed IP ranges. create turns the
 * request's client app numbers into a bit set and its IP entries into IPRange objects, then
 * validates the ranges. It posts one record per range, all sharing the group id of any earlier
 * entry with the same name, then writes the combined client value onto every record with that
 * name. Delete removes records whose from IP matches an identifier, and both paths map failures to
 * REST error codes with localized messages.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.UserAPIRestProtoImpl;
import com.zoho.resource.Criteria;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllowedIPResource extends ICRESTResourceHandler {
    
	private static final Logger LOGGER = Logger.getLogger(AllowedIPResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		// Falls back to the user stored in the thread-local "user" slot when no current user is
		// set on the request.
		User user = IAMUtil.getCurrentUser() != null ? IAMUtil.getCurrentUser() : (User) ThreadLocalObjects.getThreadLocal("user");
		String name = (String) resourceObject.get("ip_name");
		JSONArray clientApps = (JSONArray) resourceObject.get("client_apps");
		JSONArray ipsArray = (JSONArray) resourceObject.get("ips");
		try {
			List<ConditionalPolicy.ClientApp> allowedClientsList = new ArrayList<>();
			List<IPRange> ipRanges = new ArrayList<>();
			BitSet responseBitSet = new BitSet();
			// Each number in client_apps sets that bit index, so the list [0, 2] sets bits 0 and 2
			// and repeated numbers change nothing.
			for(int i =0; i < clientApps.length(); i++)
			{
				responseBitSet.set(clientApps.getInt(i), true);
			}
			for(int i =0; i < ipsArray.length(); i++)
			{
				JSONArray ips = (JSONArray) ipsArray.get(i);
				ipRanges.add(new IPRange(name,ips.getString(0), ips.length() == 2 ? ips.getString(1) : ips.getString(0)));
			}
            // Validation failures come back as IAMException, whose codes IP101, IP102 and IP105
            // are mapped to specific errors in the catch block below.
            UserAPIRestProtoImpl.validateUserIPAddress(user,ipRanges,allowedClientsList,0L);
            AccountsProto.Account.User.UserAuthorizedIp[] uaips = new AccountsProto.Account.User.UserAuthorizedIp[ipRanges.size()];
            // Looks up a stored entry with the same ip_name so that new ranges join an existing
            // group rather than starting a new one.
            AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, name)).build());
            // All ranges from one request share this id: the existing entry's ipid if one was
            // found, otherwise a freshly generated id.
            Long groupIpId = (uaip != null ? uaip.getIpid(): UniqueIDGenerator.getNextLongID());
            int i=0;
            int allowedClients = AccountsUtil.toInt(responseBitSet);
            for(IPRange ipr: ipRanges)
            {
            	// Every record gets the same name, group id and allowed client value; only the
            	// from and to addresses differ.
            	AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder().setFromIp(ipr.getFromIPAsString()).setToIp(ipr.getToIPAsString()).setIpid(groupIpId).setAllowedClients(allowedClients).setIpName(name);
                uaips[i++] = uaipBuilder.build();
            }
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaips);
			// Runs after the POST and matches on name alone, so records already stored under this
			// name also take on the new allowed client value.
			Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IP_NAME, name)).build().PUT(AccountsProto.Account.User.UserAuthorizedIp.newBuilder().setAllowedClients(AccountsUtil.toInt(responseBitSet)).build());
 			
			JSONObject newIP = new JSONObject();
			newIP.put("display_name", name);
			newIP.put("created_date",Util.getDateFormat(false, false, user.getLanguageWithVariant())
                    .format(new Date(System.currentTimeMillis())));
			newIP.put("ips", ipsArray);
			// BitSet.toString lists the set bit indexes, so client apps [0, 2] are returned as
			// "{0, 2}".
			newIP.put("allowed_clients", responseBitSet.toString());
            
            restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.ALLOWED_IP_ADDITION_SUCCESS.getCode())
            .setMessage(IAMStatusCode.StatusCode.ALLOWED_IP_ADDITION_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.SUCESS.UPDATE"));
            
			return new WriteResourceObject(restURI)
					.setResourceObject(new DefaultResourceObject(newIP));
		} catch (Exception ie) {
			String message = "Error while adding allowed IPs. ZUID : "+user.getZuid()+" client Types : "+clientApps;
			LOGGER.log(Level.WARNING, message, ie);
			
			// Only IAMException gets a specific code, including the "Duplicate entry" message
			// check; any other exception, or an unmatched IAMException, falls through to the
			// general error below.
			if(ie instanceof IAMException) {
				ErrorCode errorCode = ((IAMException) ie).getErrorCodeObj();
				if (errorCode == IAMException.IAMErrorCode.IP101) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_IP_ADDRESS.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_IP_ADDRESS.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
				} else if (errorCode == IAMException.IAMErrorCode.IP105) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(IAMStatusCode.StatusCode.ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
				} else if (errorCode == IAMException.IAMErrorCode.IP102) {
				    throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                            .setCustomErrorCode(IAMStatusCode.StatusCode.ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE.getCode())
                            .setCustomErrorMessage(IAMStatusCode.StatusCode.ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE.getMessage())
                            .addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.NOT.IN.RANGE"));
				} else if (ie.getMessage() != null && ie.getMessage().indexOf("Duplicate entry") >= 0) {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(IAMStatusCode.StatusCode.ALLOWED_IP_ALREADY_EXISTS.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.ALLOWED_IP_ALREADY_EXISTS.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.IP_ALREADY_EXISTS"));
				}
			}	

			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		// A single delete is a one-element call to deleteMulti, so both paths share the same
		// matching and error handling.
		return deleteMulti(uri, new String[] {identifier});
	}
	
    @Override
    public boolean deleteMulti(ICRESTUri uri, String[] identifier) throws ICRESTException {
    	User user = IAMUtil.getCurrentUser();
    	try {
    		
    		// Each identifier is matched against the stored FROM_IP value with an IN criterion, so
    		// one call can remove several ranges; a false result from DELETE is reported as a
    		// general error.
    		if(!RestProtoUtil.DELETE(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.FROM_IP, Criteria.Comparator.IN, Arrays.asList(identifier))).build())) {
    			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    		}
    		
    		uri.getRESTRepresentation()
    			.addCustomProperty("code", IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_SUCCESS.getCode())
    			.setMessage(IAMStatusCode.StatusCode.ALLOWED_IP_DELETION_SUCCESS.getMessage())
    			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ALLOWEDIP.SUCESS.DELETE"));
    		
    		return true;
    	}
    	catch (Exception e) {
    		LOGGER.log(Level.WARNING, "Error while deleting configured IP", e);
    		// Rethrows the general error raised above unchanged instead of wrapping it a second
    		// time.
    		if (e instanceof ICRESTException) {
    			throw (ICRESTException) e;
    		}
    		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    	}
    }
    
}
