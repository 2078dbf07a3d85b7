/*
 * Adds a second gate to the SSO-kit token check, for push requests tied to a user's recovery data.
 * After the parent check passes, the call is allowed only when several conditions hold. The client
 * type must pass the app-type test and a refresh token must exist. Recovery data must exist for
 * the user and the resource identifier. The requested push type must match that data, and the
 * client's ACS token must be listed in the cached available apps. On success, the remaining
 * tokens, the app's service name and the recovery data are put in thread-local storage; every
 * other outcome throws.
 */
package com.zoho.accounts.api.authorization;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.OrgMergeUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZAppsAuthorization extends IAMSSOKitTokenAuthorization {
private static final Logger LOGGER = Logger.getLogger(ZAppsAuthorization.class.getName());
@Override
public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
	// The parent check runs first, so a failure there propagates before any check below.
	super.authorize(restUri, method, rr);
	OAuthToken oauth = AccountsUtil.getCurrentOAuthToken();
	try
	{
		// Both the client-type test and an existing refresh token are required; otherwise control
		// skips to the OA107 error at the end.
		if(AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(oauth.getClientType()).isOtherZohoApp() && oauth.isRefreshTokenExist())
		{
			String identifier = (String) restUri.getResourceIdentifer();
			User user = IAMUtil.getCurrentUser();
			// Recovery data is looked up by the user's ZUID and the URI's resource identifier.
			// When none is found, the request is reported as an invalid token.
			Map<String, String> data = RecoveryUtil.getRecoveryData(user.getZuid(), identifier);
			if(data == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
			}
			// Only the first resource object of the request body is examined.
			ResourceObject ro = rr.getResourceObject(0);
			if(isValidPushRequest(oauth, data, ro))
			{
				return;
			}
		}
	}
	catch (Exception e) 
	{
		// Exceptions from the block, including the invalid-token error above, are logged and
		// converted by the shared utility before being rethrown.
		LOGGER.log(Level.WARNING, "Exception in Zapps Authorzation", e);
		ICRESTException ie = Util.getICRESTException(e);
		throw ie;
	}
	// Reached when the client fails the first condition or the push request does not validate.
	throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorMessage(IAMException.IAMErrorCode.OA107.getDescription()).setCustomErrorCode(IAMException.IAMErrorCode.OA107.name());
}

/**
 * Checks that the body's type equals the push type stored in the recovery data and that this type
 * is allowed for all apps. It then maps the client's refresh token to its ACS token and looks for
 * that token in the cached list under the client's app name. For example, with available_apps
 * {"A":["t1","t2"]} and ACS token t1 for app A, t1 is removed, ["t2"] remains and the method
 * returns true. An unknown push_type makes valueOf throw IllegalArgumentException, and a missing
 * one makes it throw NullPointerException.
 */
private static boolean isValidPushRequest(OAuthToken oauth, Map<String, String> data, ResourceObject ro) throws IAMException, ResourceException, ICRESTException 
{
	PushUtil.PushType pushType = PushUtil.PushType.valueOf(data.get("push_type"));
	if(ro.get("type").equals(pushType.name()) && pushType.isAllowedForAllZohoApps())
	{
		String cacheData = data.get("available_apps");
		if(IAMUtil.isValid(cacheData))
		{
			OAuthResourceProto.OAuthAppGroup.OAuthClient client = OAuth2Util.getOAuthClient(oauth.getClientZID());
			// The refresh token is read from the token's raw data map under REFRESH_TOKEN.
			String rToken = (String) oauth.data.get("REFRESH_TOKEN");
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthInternalToken acsToken =	OAuth2Util.getACSTokenFromRefereshToken(rToken, client);
			if(acsToken != null)
			{
				OAuthMobileDetails appDetails = OAuthMobileSSOUtil.getAppDetails(client.getClientId());
				JSONObject cacheDataJson = com.adventnet.iam.internal.Util.convertToJson(cacheData);
				JSONArray acsTokenInCache = cacheDataJson.optJSONArray(appDetails.getAppName());
				List<String> remainingACSTokens = OrgMergeUtil.convertJSONArrayToList(acsTokenInCache);
				// List.remove returns whether the token was present, so the membership check and
				// the removal of its first occurrence happen in one step.
				boolean tokenValid = remainingACSTokens.remove(acsToken.getTokenValue());
				if(tokenValid)
				{
					// Stored under fixed keys for later handlers on the same request thread: the
					// tokens still pending, the app's service and the recovery data.
					ThreadLocalObjects.addToThreadLocal("pns_remaining_tokens", remainingACSTokens);
					ThreadLocalObjects.addToThreadLocal("pns_service_name", appDetails.getAppService());
					ThreadLocalObjects.addToThreadLocal("ar_data", data);
					return true;
				}
			}
		}
	}
	return false;
}
}
