/*
 * Links an account at an external identity provider to the signed-in user, in three steps that
 * share state through the user's token-pair details record. Before the redirect to the provider,
 * setTokenDetails stores the request details inside a "link_accounts" JSON object, keyed by the
 * secret. On the callback, getTokenDetails finds that entry again through the "secret" field of
 * the "fs.state" request attribute. handleFSResponse then records the provider's uid as an OpenID
 * for the user, adding the returned email as a verified secondary address when no account owns it
 * yet. It then removes the pending entry and forwards to "/linkedaccounts/status" with the status,
 * email, provider and any error message set as request attributes.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Handles callback from IdP after authentication from remote IDP in 'link accounts'.
 */
public class LinkedAccounts extends FederatedActions {

    /**
     * Runs on the provider callback with the provider's fields, here "provider", "email" and
     * "uid", and always ends by forwarding to the status page, on success or on error.
     */
    @Override
    public void handleFSResponse(Map<String, String> userDetails) {

        User user = IAMUtil.getCurrentUser();
        HttpServletRequest request = getRequest();
        String providerName = userDetails.get("provider");

        // This sits outside the try, so a provider name with no matching enum constant throws
        // IllegalArgumentException to the caller instead of setting an error status.
        AccountsConstants.IdentityProvider provider = AccountsConstants.IdentityProvider.valueOf(getProvider().toUpperCase());

        String email = userDetails.get("email");
        String openId = userDetails.get("uid");
        try{

            // Set before any branch, so the status page has both values even when linking fails.
            request.setAttribute("email", email);
            request.setAttribute("provider", provider);

            // A uid that is already recorded as an OpenID, for this user or any other, stops the
            // link and nothing is written.
            if(OpenIDUtil.getOpenId(openId) != null) {
                request.setAttribute("status", "error");
                request.setAttribute("ERROR_MESSAGE",
                        I18NUtil.getMessage("IAM.LINKED.ACCOUNTS.OPENID.ALREADY.EXISTS", providerName));
            } else {
                // add email to existing user's profile
                if (IAMUtil.isValidEmailId(email)) {

                    // The email is already one of this user's addresses, so only the OpenID
                    // mapping is added.
                    if (user.getEmail(email) != null) {
                        OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), email, openId, provider.dbValue(), IAMUtil.getUserAgent(request));

                        request.setAttribute("status", "success");
                    } else if (IAMProxy._getIAMInstance().getUserAPI().getEmail(email) == null) {
                        // No account owns the email yet, so it is first added to this user as a
                        // non-primary, already verified address, and only then linked as the
                        // OpenID's email.
                        Accounts.getUserEmailURI(user.getZaid(), user.getZuid())
                                .POST(AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(email).setIsPrimary(false).setIsVerified(true).build());

                        OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), email, userDetails.get("uid"), provider.dbValue(), IAMUtil.getUserAgent(request));
                        request.setAttribute("status", "success");
                    } else {
                        // The email belongs to a different account, so the link is refused and the
                        // user is not changed.
                        request.setAttribute("status", "error");
                        request.setAttribute("ERROR_MESSAGE",
                                I18NUtil.getMessage("IAM.LINKED.ACCOUNTS.EMAIL.ALREADY.EXISTS", providerName));
                    }
                } else {

                    // Build an email from the openid and provider
                    email = openId + "@" + provider.name() + "openidsuffix" + ".com";
                    OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), email, openId, provider.dbValue());
                    request.setAttribute("email", email);
                    request.setAttribute("status", "success");
                }

            }

            // After either outcome of the branches above, the entry keyed by the state's secret is
            // dropped from "link_accounts" and saved back, so getTokenDetails no longer finds it
            // for that secret.
            AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
            if(tokenPairDetails != null && tokenPairDetails.hasDetails()) {
                JSONObject jsonObject = new JSONObject(tokenPairDetails.getDetails());
                JSONObject stateJson = (JSONObject) getRequest().getAttribute("fs.state");
                String random = stateJson.optString("secret");

                jsonObject.getJSONObject("link_accounts").remove(random);
                CSPersistenceAPIImpl.updateUserTokenPairDetails(user, jsonObject.toString());

            }

            // Clears the cached user so that later reads see the new email and OpenID.
            Util.clearCurrentUserCache(user);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "Exception while adding LINKED ACCOUNTS for the provider: " + providerName, e);

            request.setAttribute("status", "error");

            // Z112 gets a cross-data-center message naming where the email's account is located,
            // and U131 gets a special-character message. Any other failure shows the general
            // error.
            if (e instanceof IAMException && IAMException.IAMErrorCode.Z112 == ((IAMException) e).getErrorCodeObj()) {
                request.setAttribute("ERROR_MESSAGE",
                        I18NUtil.getMessage("IAM.FEDERATED.CROSSDC.LINK.ACCOUNT.ERROR",
                                GeoDCHandler.getUserLocation(email).getLocation()));
            } else if (e instanceof IAMException && IAMException.IAMErrorCode.U131 == ((IAMException) e).getErrorCodeObj()) {
                request.setAttribute("ERROR_MESSAGE",
                        I18NUtil.getMessage("IAM.FEDERATED.LINK.ACCOUNT.SPECIAL.CHAR.ERROR"));
            } else {
                request.setAttribute("ERROR_MESSAGE", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
        }
        try {
            request.getRequestDispatcher("/linkedaccounts/status").forward(request, getResponse());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while forwarding the request", e);
        }
    }

    /**
     * Returns the pending link entry for the current callback, or null when the user has no
     * token-pair details, no "link_accounts" object or no entry under the state's secret.
     * Exceptions are logged at INFO level and also give null.
     */
    @Override
    public JSONObject getTokenDetails() {

        JSONObject linkedAccount = null;
        try {
            AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(IAMUtil.getCurrentUser());
            if (tokenPairDetails == null || !tokenPairDetails.hasDetails()) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(tokenPairDetails.getDetails());
            if (!jsonObject.has("link_accounts")) {
                return null;
            }
            JSONObject linkAccounts = jsonObject.getJSONObject("link_accounts");

            JSONObject stateJson = (JSONObject) getRequest().getAttribute("fs.state");
            String random = stateJson.optString("secret");
            if (!linkAccounts.has(random)) {
                return null;
            }

            linkedAccount = linkAccounts.getJSONObject(random);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception while getting Token Details", e);
        }

        return linkedAccount;
    }

    /**
     * Merges fsDetails into the user's stored details under "link_accounts", keyed by its
     * "zaccounts.secret" value. The record is created when none exists or it has no details, and
     * updated otherwise. Earlier entries under other secrets are kept.
     */
    @Override
    public void setTokenDetails(JSONObject fsDetails) {
        try {
            User user = IAMUtil.getCurrentUser();
            AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
            boolean hasDetails = tokenPairDetails != null && tokenPairDetails.hasDetails();

            JSONObject jsonObject = hasDetails ? new JSONObject(tokenPairDetails.getDetails()) : new JSONObject();
            JSONObject linkAccounts = jsonObject.has("link_accounts")
                    ? jsonObject.getJSONObject("link_accounts")
                    : new JSONObject();
            linkAccounts.put(fsDetails.getString("zaccounts.secret"), fsDetails);
            jsonObject.put("link_accounts", linkAccounts);
            // For Twitter, the secret is also stored as a top-level key named after the provider,
            // next to "link_accounts".
            if(fsDetails.optString("provider").equalsIgnoreCase(AccountsInternalConst.OAuthProvider.twitter.name())) {
				jsonObject.put(AccountsInternalConst.OAuthProvider.twitter.name(), fsDetails.getString("zaccounts.secret"));
            }
            if (!hasDetails) {
                CSPersistenceAPIImpl.generateUserTokenPairDetails(user, jsonObject.toString());
            } else {
                CSPersistenceAPIImpl.updateUserTokenPairDetails(user, jsonObject.toString());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while setting user token details", e);
        }

    }

    /**
     * Selects the LINKED_ACCOUNT implementation of FederatedActions.
     */
    @Override
    public FederatedActionsImpls getFSActionImpl() {
        return FederatedActionsImpls.LINKED_ACCOUNT;
    }
}
