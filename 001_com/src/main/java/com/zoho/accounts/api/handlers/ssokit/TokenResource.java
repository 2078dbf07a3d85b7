/*
 * Stores short-lived data for an SSO kit flow and returns the caller's encrypted OAuth token. The
 * payload is keyed by the requested action, which defaults to "secondary_email". It holds the
 * redirect URI and, when present, the X-Client-Id header. The encrypted token is added, and the
 * payload is cached under the current user's temp-data key until the token expires. Errors are
 * only logged, so the caller still gets a write result.
 */
package com.zoho.accounts.api.handlers.ssokit;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TokenResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(TokenResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {

		WriteResourceObject wro = new WriteResourceObject(uri);

		try {

			JSONObject jsonData = new JSONObject();

			String clientId = IAMUtil.getCurrentRequest().getHeader("X-Client-Id");

			if (IAMUtil.isValid(clientId)) {
				// The client id is stored only when the header passes IAMUtil.isValid; otherwise
				// the IAM_CID key is absent.
				jsonData.put("IAM_CID", clientId);
			}

			jsonData.put("redirect_uri", (String) resourceObject.get("redirect_uri"));
			String actionName = resourceObject.has("action") ? (String) resourceObject.get("action") : "secondary_email";
			JSONObject json = new JSONObject();
			json.put(actionName, jsonData);

			OAuthToken oauthToken = AccountsUtil.getCurrentOAuthToken();
			// Without a current OAuth token nothing is cached and no message is set, but the empty
			// result is still returned.
			if (oauthToken != null) {
				json.put("oauth_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", oauthToken.getAuthToken(), false));
				// The cache lifetime is the token's remaining life: a token expiring 600000 ms
				// from now gives an expiry of 600000 ms.
				Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserSSOKitTempDataKey(), json.toString(), oauthToken.getExpiryTime() - System.currentTimeMillis());
				// The response message holds the token encrypted again under the same label.
				uri.getRESTRepresentation().setMessage(CryptoUtil.EAREncrypt("accounts.ear.secret.label", oauthToken.getAuthToken(), false));
			}
		} catch (Exception e) {
			// Any exception is swallowed here, so a failure looks to the caller like a reply with
			// no message.
			LOGGER.log(Level.SEVERE, "Exception while generating temp token for sso kit api", e);
		}

		return wro;
	}

}
