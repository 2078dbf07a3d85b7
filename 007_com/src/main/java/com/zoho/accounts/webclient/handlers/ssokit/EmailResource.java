/*
 * Delegates email create and update calls to the account-level email resource handler. After a
 * successful verification, it adds an SSO kit redirect URL to the response, built from temporary
 * data cached for the current user.
 */
package com.zoho.accounts.webclient.handlers.ssokit;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import org.json.JSONObject;

public class EmailResource extends ICRESTResourceHandler {

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException 
	{
		ICRESTResourceHandler resourceHandler = new com.zoho.accounts.webclient.handlers.account.user.EmailResource();
		return resourceHandler.create(uri, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String emailDigest, ResourceObject resourceObject) throws ICRESTException 
	{
		ICRESTResourceHandler resourceHandler = new com.zoho.accounts.webclient.handlers.account.user.EmailResource();
		WriteResourceObject wro = resourceHandler.update(uri, emailDigest, resourceObject);
		
		// A redirect is added only when the delegate reports an email-verified-success code.
		if(wro.getCustomProperties() != null)
		{
			String code = (String)wro.getCustomProperties().get("code");
			
			if(IAMStatusCode.StatusCode.EMAIL_VERIFIED_SUCCESS.getCode().equals(code))
			{
				String details = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getCurrentUserSSOKitTempDataKey());
				JSONObject json = Util.convertToJson(details);
				
				String action = (String)resourceObject.get("action");
				// The cached JSON is keyed by action. When the request has no action, the
				// secondary-email action's key is used.
				JSONObject emailDetails = json.getJSONObject(action != null ? action : (AccountsInternalConst.SSOKitAction.SECONDARY_EMAIL).getAction());
				// A redirect_uri that already contains "?" gets "&status=success..." appended, and
				// otherwise "?status=success...". The usecase is the action, or
				// "add_secondary_email" by default.
				String redirectUrl = emailDetails.getString("redirect_uri") +
						(emailDetails.getString("redirect_uri").contains("?") ? "&" : "?") + 
						"status=success&usecase=" + (action != null ? action : "add_secondary_email");
				wro.addCustomProperty("redirect_url", redirectUrl);
			}
		}
		
		return wro;
	}
}
