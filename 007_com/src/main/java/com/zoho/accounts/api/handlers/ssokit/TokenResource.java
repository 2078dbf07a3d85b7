/*
 * Creates a temporary token for an SSO kit action. It builds a JSON entry keyed by the action name
 * (secondary email when "action" is absent) holding redirect_uri, the X-Client-Id header and, for
 * the web session action, the caller's IP. With a current OAuth token, the token is EAR-encrypted
 * and the JSON plus that encrypted token is cached for the current user until the OAuth token
 * expires. The encrypted token is returned as the response message. The optional "inc" list can
 * add extra properties, of which only LRT is handled.
 */
package com.zoho.accounts.api.handlers.ssokit;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TokenResource extends ICRESTResourceHandler {

	private static final java.util.logging.Logger LOGGER = Logger.getLogger(TokenResource.class.getName());

	public static enum Resources {
		LRT; // LAST_REAUTHTIME
		
		/**
		 * Matches names case-insensitively and returns null for unknown names, e.g. "lrt" gives
		 * LRT and "abc" gives null.
		 */
		public static Resources getValue(String val) {
			for(Resources res : Resources.values()) {
				if(res.name().equalsIgnoreCase(val)) {
					return res;
				}
			}
			return null;
		}
	}
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		WriteResourceObject wro = new WriteResourceObject(uri);
		try {
			JSONObject jsonData = new JSONObject();
			String clientId = IAMUtil.getCurrentRequest().getHeader("X-Client-Id");
			String redirect_uri = (String) resourceObject.get("redirect_uri");
			String actionName = resourceObject.has("action") ? (String) resourceObject.get("action")
					: AccountsInternalConst.SSOKitAction.SECONDARY_EMAIL.getAction();
			JSONObject json = new JSONObject();

			if(!IAMUtil.isValid(redirect_uri)) {
				throw new IAMException(IAMException.IAMErrorCode.WSA1);
			}
			// For the web session action, redirect_uri must also pass DCLUtil's domain check for
			// the current data center, otherwise WSA1.
			if(actionName.equalsIgnoreCase(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction()) && !DCLUtil.isCurrentDCZohoDomain(redirect_uri)) {
				throw new IAMException(IAMException.IAMErrorCode.WSA1);
			}
			
			jsonData.put("redirect_uri", redirect_uri);
			// The client id header is optional for other actions, but the web session action fails
			// with OA105 without it.
			if(IAMUtil.isValid(clientId)) {
				jsonData.put("IAM_CID", clientId);
			} else if(actionName.equalsIgnoreCase(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction())){
				throw new IAMException(IAMException.IAMErrorCode.OA105);
			}
			if(actionName.equalsIgnoreCase(AccountsInternalConst.SSOKitAction.WEBSESSION.getAction())) {
				jsonData.put("ip_address",IAMUtil.getCurrentRequest().getRemoteAddr());
			}

			json.put(actionName, jsonData);
			OAuthToken oauthToken = AccountsUtil.getCurrentOAuthToken();
			if (oauthToken != null) {
				String tempToken = CryptoUtil.EAREncrypt("accounts.ear.secret.label", oauthToken.getAuthToken(), false);
				json.put("oauth_token", tempToken);
				// The cache lifetime is the token's expiry minus now in milliseconds, e.g. a token
				// expiring 60000 ms from now keeps the entry for 60000 ms.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey(), json.toString(), oauthToken.getExpiryTime() - System.currentTimeMillis());
				uri.getRESTRepresentation().setMessage(tempToken);
			}
			// "inc" is split on commas without trimming, so "lrt,foo" handles LRT and skips foo,
			// while "lrt, x" skips " x".
			List<String> includes = resourceObject.has("inc") ? Arrays.asList(resourceObject.get("inc").toString().split(",")) : null;
			if (includes != null) {
				for (String include : includes) {
					Resources res = Resources.getValue(include);
					if (res == null) {
						continue;
					}
					switch(res) {
					case LRT:
						long lastReauthTime = -1;
						String servicename = (String) resourceObject.get("servicename");
						// A service name the service API does not know is replaced by null before
						// the reauth-time lookup.
						if(Util.SERVICEAPI.getService(servicename) == null) {
							servicename = null;
						}
						lastReauthTime = Util.AUTHAPI.getLastReauthTimeUsingActionID(servicename);
						wro.addCustomProperty("lrt", lastReauthTime);
						// The server's current time goes out with lrt so the caller can compare
						// the two on one clock.
						wro.addCustomProperty("curr_time", System.currentTimeMillis());
						break;
					default:
						break;
					}
				}
			}
			uri.getRESTRepresentation().setMessage(CryptoUtil.EAREncrypt("accounts.ear.secret.label", oauthToken.getAuthToken(), false));
			return wro;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while generating temp token for sso kit api", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
}
