/*
 * Links a federated identity to the signed-in user and keeps each pending link attempt in the
 * user's temp token detail. setTokenDetails stores an attempt under "link_accounts" keyed by its
 * "zaccounts.secret", and getTokenDetails finds it again using the "secret" from the "fs.state"
 * request attribute, so both must hold the same value. handleFSResponse links the OpenID, records
 * the outcome as request attributes, deletes the stored attempt, and forwards to
 * /linkedaccounts/status, where LinkAccountsCallback turns those attributes into a page.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.AccountsFilter;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LinkedAccounts extends FederatedActions {

	@Override
	public void handleFSResponse(Map<String, String> userDetails) {
		// The current user and the provider name are used before the try, so a null user or
		// unknown provider throws to the caller instead of producing an error page.
		User user =IAMUtil.getCurrentUser();
		HttpServletRequest request = getRequest();
		String providerName= userDetails.get("provider");
		AccountsConstants.IdentityProvider provider = AccountsConstants.IdentityProvider.valueOf(getProvider().toUpperCase());
		String email=userDetails.get("email");
		String openId = userDetails.get("uid");
		// "idp" and "zuid" are set before anything can fail, so the status page has them on every
		// outcome.
		request.setAttribute("idp", providerName);
		request.setAttribute("zuid", user.getZuid());
		try{
			IAMException.IAMErrorCode errorcode;
			// A blocked user is turned into an IAMException carrying the block code and reported
			// by the catch below.
			if((errorcode = FSConsumerUtil.isFederatedBlockedUser(user, provider)) != null){
				throw new IAMException(errorcode);
			}
			request.setAttribute("email",email);
			request.setAttribute("usr_email",user.getContactEmail());
			request.setAttribute("provider", provider);
			if(userDetails.get("hd")!=null) {
				request.setAttribute("hd", userDetails.get("hd"));
			}
			// An OpenID already linked to any account is rejected; the message differs depending
			// on whether this user owns the returned email.
			if(OpenIDUtil.getOpenId(openId)!=null) {
				request.setAttribute("status","error");
				request.setAttribute("ERROR_TITLE",I18NUtil.getMessage("IAM.LINKEDACCOUNTS.ERROR.ACCOUNT.ALREADY.LINKED.HEAD"));
				if(user.containsEmail(email)) {
					request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.LINKED.ACCOUNTS.OPENID.ALREADY_EXISTS.SAME.ACCOUNT",providerName));
				}else {
					request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.LINKED.ACCOUNTS.OPENID.ALREADY_EXISTS",providerName));
				}
			}else {
				if(IAMUtil.isValidEmailId(email)) {
					// The email already belongs to this user, so only the OpenID link is added.
					if(user.getEmail(email)!=null) {
						OpenIDUtil.addOpenId(user.getZaid(),user.getZuid(),email,openId,provider.dbValue(),IAMUtil.getUserAgent(request));
						request.setAttribute("status","success");
					}else if (IAMProxy._getIAMInstance().getUserAPI().getEmail(email)== null) {
						Accounts.getUserEmailURI(user.getZaid(), user.getZuid()).POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsPrimary(false).setIsVerified(true).build());
						OpenIDUtil.addOpenId(user.getZaid(),user.getZuid(),email,userDetails.get("uid"),provider.dbValue(),IAMUtil.getUserAgent(request));
						request.setAttribute("status","success");
					}else {
						request.setAttribute("status","error");
						request.setAttribute("ERROR_TITLE",I18NUtil.getMessage("IAM.LINKEDACCOUNTS.ERROR.EMAIL.ALREADY.LINKED.HEAD"));
						request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.LINKED.ACCOUNTS.EMAIL.ALREADY_EXISTS",email));
					}
				}else {
					email = IAMUtil.concatAllStrings(new String[]{openId,"@",provider.name(),"openidsuffix.com"});
					OpenIDUtil.addOpenId(user.getZaid(),user.getZuid(),email,openId,provider.dbValue());
					request.setAttribute("email",openId);
					request.setAttribute("status","success");
				}
			}
			//remove link account data stored for this state
			JSONObject jsonObject = CSPersistenceAPIImpl.getTempTokenDetail(user);
			if(jsonObject != null) {
				JSONObject stateJson = (JSONObject) getRequest().getAttribute("fs.state");
				String random = stateJson.optString("secret");
				jsonObject.getJSONObject("link_accounts").remove(random);
				CSPersistenceAPIImpl.updateTokenDetails(user, jsonObject);
			}
			// The user cache is cleared so that newly added emails and OpenIDs are visible to
			// later reads.
			Util.clearCurrentUserCache(user);
		}catch(Exception e) {
			request.setAttribute("status","error");
			// Z112 shows the cross-DC message naming the location found for the email; U131 shows
			// the special-character message.
			if(e instanceof IAMException && IAMException.IAMErrorCode.Z112 == ((IAMException)e).getErrorCodeObj()) {
				request.setAttribute("ERROR_TITLE",I18NUtil.getMessage("IAM.LINKEDACCOUNTS.ERROR.MISMATCHED.DC.HEAD"));
				request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.FEDERATED.CROSSDC.LINK_ACCOUNT.ERROR",providerName,GeoDCHandler.getUserLocation(email).getLocation()));
			}else if(e instanceof IAMException && IAMException.IAMErrorCode.U131 == ((IAMException)e).getErrorCodeObj()) {
				request.setAttribute("ERROR_TITLE",I18NUtil.getMessage("IAM.LINKEDACCOUNTS.ERROR.SPECIAL.CHARACTERS.HEAD"));
				request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.FEDERATED.LINK.ACCOUNT.SPECIAL_CHAR.ERROR"));
			}else {
				request.setAttribute("ERROR_TITLE",I18NUtil.getMessage("IAM.LINKEDACCOUNTS.ERROR.SOMETHING.WRONG"));
				request.setAttribute("ERROR_MESSAGE",I18NUtil.getMessage("IAM.GENERAL.ERROR.DESCRIPTION"));
			}
			LOGGER.log(Level.SEVERE, "Exception while adding LINKED ACCOUNTS", e);
		}
		// The linked-accounts page URL is set on every outcome.
		request.setAttribute("redirectURL", Util.AccountsUIURLs.LINKED_ACCOUNTS.getURL());
		try {
			request.getRequestDispatcher("/linkedaccounts/status").forward(request, getResponse());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while forwarding the request", ex);
		}
	}

	@Override
	public JSONObject getTokenDetails() {
		try {
			JSONObject jsonObject = null;
			// A signed-in ticket reads stored token pair details; without one, the
			// pre-announcement cookie supplies the JSON.
			if(IAMUtil.isValid(IAMUtil.getCurrentTicket())) {
				AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
				if(tokenPairDetails!=null && tokenPairDetails.hasDetails()) {
					jsonObject = new JSONObject(tokenPairDetails.getDetails());
				}
			}else {
				jsonObject = AccountsFilter.validatePreAnnouncementCookie(getRequest());
			}
			if(jsonObject != null && jsonObject.has("link_accounts")) {
				JSONObject linkAccounts = jsonObject.getJSONObject("link_accounts");
				JSONObject stateJson = (JSONObject) getRequest().getAttribute("fs.state");
				String random = stateJson.optString("secret");
				// A missing entry for this secret, missing "link_accounts", or any exception all
				// yield null; exceptions are logged only at INFO.
				if(!linkAccounts.has(random)){
					return null;
				}
				return linkAccounts.getJSONObject(random);
			}else {
				return null;
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while getting Token Details", e);
			return null;
		}
	}

	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		try {
			User user= IAMUtil.getCurrentUser();
			JSONObject tempTokenDetail = CSPersistenceAPIImpl.getTempTokenDetail(user);
			// New attempts are merged into the existing "link_accounts", so entries stored under
			// other secrets are kept.
			JSONObject linkAccounts = ((tempTokenDetail != null && tempTokenDetail.has("link_accounts"))?tempTokenDetail.getJSONObject("link_accounts"): new JSONObject()) ;
			linkAccounts.put(fsDetails.getString("zaccounts.secret"), fsDetails);
			if(tempTokenDetail==null) {
				tempTokenDetail = new JSONObject();
			}
			tempTokenDetail.put("link_accounts", linkAccounts);
			// For twitter, the secret is also kept at the top level under the "twitter" key.
			if(fsDetails.optString("provider").equalsIgnoreCase(AccountsInternalConst.OAuthProvider.twitter.name())) {
				tempTokenDetail.put(AccountsInternalConst.OAuthProvider.twitter.name(), fsDetails.getString("zaccounts.secret"));
			}
			CSPersistenceAPIImpl.updateTokenDetails(user, tempTokenDetail);
		} catch (Exception e) {
			// A failed save is only logged, so the later lookup for this attempt will return null.
			LOGGER.log(Level.SEVERE, "Error while setting user token details :: "+fsDetails, e);
		}
	}

	@Override
	public FederatedActionsImpls getFSActionImpl() {
		return FederatedActionsImpls.LINKED_ACCOUNT;
	}
}
