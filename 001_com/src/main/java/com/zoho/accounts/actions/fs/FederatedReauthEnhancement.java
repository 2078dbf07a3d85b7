/*
 * Handles re-authentication. Between the legs, the flow details are kept as the fs_reauth member
 * of a JSON object in the user-aux cache, under the reauth temp-data key. On return, the
 * provider's uid must match an OpenId linked to the current user. If the provider sent an email,
 * it must also equal the one stored with that OpenId. On success it adds a re-auth cookie to the
 * service URL, clears the stored details and then redirects or closes the window; otherwise it
 * forwards to fsError.jsp with an error message.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.fs.FSConsumerUtil;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FederatedReauthEnhancement extends FederatedActions{
	
	@Override
	public JSONObject getTokenDetails() {
		try {
			// Returns null, with a log entry, when the entry is missing, lacks fs_reauth, or
			// reading or parsing throws.
			String resp = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey());
			JSONObject jsonObject = Util.convertToJson(resp);
			if (jsonObject != null && jsonObject.has("fs_reauth")) {
				return jsonObject.getJSONObject("fs_reauth");
			}else {
				LOGGER.log(Level.WARNING,"Failed to get reauth token details");
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO,"Exception while getting Token Details", e);
		}
		return null;
	}


	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		try {
			// A read-modify-write, so other members of the cached JSON survive. The validity value
			// is multiplied by 1000 for the expiry, e.g. 300 becomes 300000.
			String jsonStr = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey());
			JSONObject json = Util.convertToJson(jsonStr);
			if(json == null) {
				 json = new JSONObject();
			}
			json.put("fs_reauth", fsDetails);
			Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, MemCacheConstants.getReauthTempDataKey(), json.toString(), Util.getTempTokenValidity() * 1000);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error while setting user token details :: "+fsDetails, e);
		}
	}

	@Override
	public void handleFSResponse(Map<String, String> dataMap) {

		User currentUser = IAMUtil.getCurrentUser();

		String providerName = dataMap.get("provider");
		String inputEmail = dataMap.get("email");
		String openId = dataMap.get("uid");
		try {
			// No OpenId gives invalid. An email that is present and equal gives valid, and an
			// absent email gives valid. A present email that differs gives invalid.
			boolean valid = false;
			AccountsProto.Account.User.OpenId openIdOj = Accounts.getOpenIdURI(currentUser.getZaid(), currentUser.getZuid(), AccountsUtil.computeAutoPermaLink(openId)).GET();
			if(openIdOj != null) { 
				if(IAMUtil.isValid(inputEmail) && inputEmail.equals(openIdOj.getEmailId())) {
					valid = true;
				}else if(!IAMUtil.isValid(inputEmail)) {
					valid = true;
				}
			}

			if (valid) {
				JSONObject details = getTokenDetails();
				String serviceUrl = details.optString("serviceurl");
				boolean isPostAction = "true".equals(details.optString("post"));
				// The URL returned here, with the re-auth cookie applied, replaces the stored
				// service URL for every later step.
				serviceUrl = Util.addReAuthCookie(getRequest(), getResponse(), currentUser, serviceUrl, details.optString("servicename",null),details.optString("actionid",null));
				boolean isCrossDomain = false;

				// With an OAuth token the cross-domain check is skipped and isCrossDomain stays
				// false.
				if (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN) {
					isCrossDomain = (Util.getMatchedDomainForURLs(getRequest().getServerName(), serviceUrl) == null);
				}
				
				// Replaces fs_reauth with an empty object, so a later getTokenDetails returns that
				// empty object, not the old details.
				setTokenDetails(new JSONObject());
				
				// A cross-domain post action redirects with &post=true appended. A non-post action
				// redirects unchanged. A same-domain post action writes a page that closes the
				// window.
				if (isCrossDomain || !isPostAction) {
					if(isCrossDomain && isPostAction) {
						serviceUrl=serviceUrl+"&post=true";
					}
					getResponse().sendRedirect(serviceUrl);
				} else {
					getResponse().setContentType("text/html");
					getResponse().getWriter().append("<html><script>");
					getResponse().getWriter().append("window.close();");
					getResponse().getWriter().append("</script></html>");
				}
				return;

			} else {
				// Message 3 covers a failed OpenId or email match; message 5, below, covers an
				// exception.
				getRequest().setAttribute("ERROR_MESSAGE",
						FSConsumerUtil.getErrorMessage(3, getRequest(), providerName));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "FEDERATED REAUTH EXCEPTION for the provider : " + providerName, e);
			getRequest().setAttribute("ERROR_MESSAGE",
					FSConsumerUtil.getErrorMessage(5, getRequest(), providerName));
		}

		// Only the failure paths get here, because success returns above.
		try {
			getRequest().getRequestDispatcher("/accounts/jsp/fsError.jsp").forward(getRequest(), getResponse());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"FEDERATED while forwardinng EXCEPTION for the provider : ", e);
		}
	}


	@Override
	public FederatedActionsImpls getFSActionImpl() {

		return FederatedActionsImpls.FEDERATED_REAUTH_ENHANCEMENT;
	}

}
