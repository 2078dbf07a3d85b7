/*
 * Maintains a per-user property holding a comma-separated list of API tokens for which the OneAuth
 * app is recorded as installed. With `is_exist` true, a token is added if a managed device exists
 * for it in the user's account. With `is_exist` false, the token is removed unless configuration
 * disables removal. After any change, the joined list is written back, or the property is deleted
 * once it is empty. A status of "success" is returned when the token was already present or the
 * list changed; every other path ends in an invalid-input error.
 */
package com.zoho.accounts.api.handlers.extension;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class MDMAppStatusResource extends ICRESTResourceHandler {
	
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(MDMAppStatusResource.class.getName());
	
	/**
	 * Property name under which the comma-separated token list is stored for each user.
	 */
	public static final String ONEAUTH_INSTALLED_TOKENS_LIST = "ONEAUTH_INSTALLED_TOKENS_LIST"; 
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try {
			// The parent path segment is taken as the user's ZUID; an unknown user falls through
			// to the invalid-input error.
			User user = Util.USERAPI.getUserFromZUID(String.valueOf((Object) restURI.getParentIdentifier()));
			if(user != null) {
				String apiToken = (String) resourceObject.get("api_token");
				if(IAMUtil.isValid(apiToken)) {
					AccountsProto.Account.User.Properties prop = RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), ONEAUTH_INSTALLED_TOKENS_LIST));
					// A missing property or an empty value gives null rather than an empty array,
					// so later code must check for null.
					String[] arr = prop != null && IAMUtil.isValid(prop.getPropValue()) ? prop.getPropValue().split(",") : null;
					// Copied into an ArrayList because the list from Arrays.asList is fixed-size
					// and would reject add and remove.
					List<String> apiTokenList = arr != null ? new ArrayList(Arrays.asList(arr)) : null;
					 boolean isUpdate = false;
					if(resourceObject.getBoolean("is_exist")) {
						if(apiTokenList != null && apiTokenList.contains(apiToken)) {
							// Token already recorded: report success without writing anything.
							return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("status", "success")));
						}
						else {
							// The token is added only if the account has a managed device keyed by
							// it; otherwise nothing changes and the request ends as invalid input.
							if(RestProtoUtil.GET(Accounts.getManagedDeviceURI(user.getZaid(), apiToken)) != null) {
								apiTokenList = apiTokenList == null ? new ArrayList<String>() : apiTokenList;
								apiTokenList.add(apiToken);
								isUpdate = true;
							}
						}
					}
					else {
						// Removal is on by default; setting this configuration to true turns every
						// uninstall report into an invalid-input error.
						if(!(boolean) AccountsConfiguration.getConfigurationTyped("disable.uninstall.mdmappstatus", false) ) {
							if(apiTokenList != null && apiTokenList.size() > 0) {
								// remove returns true only if the token was present, and drops
								// just its first occurrence.
								isUpdate = apiTokenList.remove(apiToken);
							}
						}
					}
					if(isUpdate) {
						// Example: list [a, b] minus b posts "a"; list [a] minus a is empty, so
						// the property is deleted instead of being stored as "".
						if(apiTokenList.size() > 0) {
							RestProtoUtil.POSTonPUT(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), ONEAUTH_INSTALLED_TOKENS_LIST), AccountsProto.Account.User.Properties.newBuilder().setPropValue(String.join(",", apiTokenList)).build());
						}
						else {
							RestProtoUtil.DELETE(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), ONEAUTH_INSTALLED_TOKENS_LIST));
						}
						return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("status", "success")));
					}
				}
			}
			// Reached for a null user, a blank token, a token with no managed device, a token not
			// in the list, or disabled removal.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage());
		}
		catch (Exception e1) {
			LOGGER.log(Level.WARNING, "Error while updating the OneAuth installation status for the user", e1);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e1);
		}
	}

}
