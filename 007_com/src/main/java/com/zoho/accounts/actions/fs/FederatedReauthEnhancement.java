/*
 * Completes re-authentication through a federated or OIDC identity. Token details are kept in the
 * cache under the reauth temp-data key, nested under "fs_reauth", and other keys in that entry are
 * preserved. Both response paths go through handleReauthResponse. It requires that the current
 * user owns the stored open id, optionally updates that open id's email, and then has ReauthUtil
 * finish the reauth and redirect to the session. The federated path forwards to the
 * linked-accounts status page on any failure. The OIDC path returns a status code instead, and on
 * success persists OIDC session data.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FederatedReauthEnhancement extends FederatedActions {

	@Override
	public JSONObject getTokenDetails() {
		try {
			String resp = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX,
					ReauthUtil.getReauthTempDataKey());
			JSONObject jsonObject = Util.convertToJson(resp);
			if (jsonObject != null && jsonObject.has("fs_reauth")) {
				return jsonObject.getJSONObject("fs_reauth");
			}
			else
			{
				LOGGER.log(Level.WARNING, "Failed to get reauth token details");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Token Details", e);
		}
		return null;
	}

	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		try {
			MemCacheKey reauthTempDataKey = ReauthUtil.getReauthTempDataKey();
			if (fsDetails == null) {
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.USER_AUX, reauthTempDataKey);
			} else {
				String jsonStr = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthTempDataKey);
				JSONObject json = Util.convertToJson(jsonStr);
				if (json == null) {
					json = new JSONObject();
				}
				json.put("fs_reauth", fsDetails);
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, reauthTempDataKey,
						json.toString(), Util.getTempTokenValidity() * 1000);
			}
		}

		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while setting user token details :: ", e);
		}
	}

	/**
	 * Returns OIDC_INVALID_SESSION unless a current user exists and the open id's parent zuid
	 * equals theirs. A null result means ReauthUtil was reached.
	 */
	private IAMStatusCode.StatusCode handleReauthResponse(Map<String, String> userDataMap, JSONObject oidcDetails,
			AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId, boolean isEmailUpdateAllowed) throws Exception {
		User currentUser = IAMUtil.getCurrentUser();
		boolean isCurrentUser = currentUser != null && systemOpenId != null
				&& currentUser.getZuid().equals(systemOpenId.getParent().getZuid());

		if (!isCurrentUser) {
			return IAMStatusCode.StatusCode.OIDC_INVALID_SESSION;
		}

		String inputEmail = userDataMap.get("email");
		if (IAMUtil.isValidEmailId(inputEmail) && !inputEmail.equalsIgnoreCase(systemOpenId.getEmailId())) {
			if (!isEmailUpdateAllowed) {
				return IAMStatusCode.StatusCode.OIDC_INVALID_SESSION;
			}
			OpenIDUtil.updateOpenIDEmail(currentUser.getZaid(), currentUser.getZuid(), inputEmail,
					systemOpenId.getEmailId(), systemOpenId.getOpenId(), IAMUtil.getInt(systemOpenId.getIdp()));
		}

		// The identity provider comes from the stored open id's numeric idp rather than from the
		// incoming data.
		AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfInt(IAMUtil.getInt(systemOpenId.getIdp()));
		ReauthUtil.handleReAuthAndRedirectToSession(this.getRequest(), this.getResponse(), currentUser,
				oidcDetails.optString("serviceurl"), oidcDetails.optString("servicename"),
				oidcDetails.optString("actionid"), oidcDetails.optBoolean("post"), idp,
				AccountsInternalConst.AuthType.primary, false);
		return null;
	}

	@Override
	public void handleFSResponse(Map<String, String> dataMap) {

		String providerName = dataMap.get("provider");
		try {
			User currentUser = IAMUtil.getCurrentUser();
			IAMException.IAMErrorCode errorCode;
			// The blocked-user check runs only with a current user; a non-null error code is
			// thrown into the catch below.
			if (currentUser != null
					&& ((errorCode = FSConsumerUtil.isFederatedBlockedUser(currentUser,
							AccountsInternalConst.OAuthProvider.valueOf(providerName.toLowerCase()).getIDP())) != null)) {
				throw new IAMException(errorCode);
			}

			// Finds the open id through the permalink computed from the provider's "uid" value.
			AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId = AgentResource.getSystemOpenIdURI(currentUser.getZaid(), currentUser.getZuid(),
					AccountsUtil.computeAutoPermaLink(dataMap.get("uid"))).GET();

			// Email updates are always allowed on this path, whereas the OIDC path asks the
			// handler.
			IAMStatusCode.StatusCode statusCode = this.handleReauthResponse(dataMap, this.getTokenDetails(), systemOpenId, true);
			// On success the temp token data is cleared and the method returns without forwarding.
			// Any returned status instead sets message 3 and forwards to the status page.
			if (statusCode == null) {
				this.setTokenDetails(null);
				return;
			} else {
				this.getRequest().setAttribute("ERROR_MESSAGE", FSConsumerUtil.getErrorMessage(
						3, this.getRequest(), providerName, ""));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FEDERATED REAUTH EXCEPTION for the provider : {0}", providerName);
			LOGGER.log(Level.SEVERE, "Exception while handling the Re-auth federated response : ", e);
			FSConsumerUtil.setFederatedFailureData(e, this.getRequest(), dataMap,
					AccountsConstants.IdentityProvider.valueOf(providerName));
			// Message 5 is set only when the failure data left no ERROR_CODE attribute.
			if (!Util.isValid(this.getRequest().getAttribute("ERROR_CODE"))) {
				this.getRequest().setAttribute("ERROR_MESSAGE", FSConsumerUtil
						.getErrorMessage(5, this.getRequest(), providerName, ""));
			}
		}
		// Reached on both failure paths, so each one ends at the status page.
		try {
			this.getRequest().getRequestDispatcher("/linkedaccounts/status")
					.forward(this.getRequest(), this.getResponse());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "FEDERATED while forwardinng EXCEPTION for the provider : ", e);
		}

	}

	@Override
	public FederatedActionsImpls getFSActionImpl() {
		return FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT;
	}

	@Override
	public IAMStatusCode.StatusCode handleOIDCResponse(Map<String, String> userDataMap, JSONObject oidcDetails,
			OIDCHandler oidcHandler, AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId) throws Exception {
		// A missing handler or missing details returns OIDC_INVALID_REQUEST before any user checks
		// run.
		if (oidcHandler == null || oidcDetails == null) {
			return IAMStatusCode.StatusCode.OIDC_INVALID_REQUEST;
		}

		IAMStatusCode.StatusCode statusCode = handleReauthResponse(userDataMap, oidcDetails, systemOpenId,
				oidcHandler.isOpenIdEmailUpdateAllowed());
		if (statusCode != null) {
			return statusCode;
		}

		// Session data is looked up by the incoming sid and email. It is stored as the "oidc_auth"
		// token pair for the current user only when the request was not authenticated by an OAuth
		// token.
		JSONObject oidcSessionData = oidcHandler.getOIDCSessionData(userDataMap.get("sid"), userDataMap.get("email"));
		if (oidcSessionData != null && IAMUtil.TokenType.OAUTHTOKEN != IAMUtil.getCurrentTokenType()) {
			User user = IAMUtil.getCurrentUser();
			CSPersistenceAPIImpl.upsertTokenPairDetails(user.getZaid(), user.getZuid(), null, "oidc_auth",
					oidcSessionData);
		}
		return null;
	}

}
