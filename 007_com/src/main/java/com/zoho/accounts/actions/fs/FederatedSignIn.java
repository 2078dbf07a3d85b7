/*
 * Handles the sign-in flavour of federated login: it stores the pending attempt's token details,
 * reads them back, and processes the provider's answer. setTokenDetails writes the details either
 * into a digest on the servlet response or as a temp token cookie on the IAM response, and
 * getTokenDetails reads them from thread-local temp token data. handleFSResponse adds the
 * provider's user data to that digest and hands off to the shared sign-in decider, forwarding to
 * the linked-accounts status page on failure. handleOIDCResponse resolves an OpenID user, then
 * either extends the current session, signs in another user, or starts signup or association, and
 * queues any replaced session for sign-out.
 */
package com.zoho.accounts.actions.fs;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.actions.unauth.FederatedSigninConsumer;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.SignOutQueue;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.oidc.OIDCHandler;
import com.zoho.accounts.internal.reauth.ReauthUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class FederatedSignIn extends FederatedActions {

	/**
	 * The servlet response takes precedence over the IAM response; when neither is present,
	 * nothing is stored.
	 */
	@Override
	public void setTokenDetails(JSONObject fsDetails) {
		if (getResponse() != null) {
			FSConsumerUtil.setDataInDigest(fsDetails.toString(), getRequest(), getResponse(), false);
		}else if(getIAMResponse()!=null) {
			FSConsumerUtil.generateTempTokenAndSetCookie(getIAMResponse(), fsDetails);
		}
	}

	@Override
	public JSONObject getTokenDetails() {
		return FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
	}

	@Override
	public FederatedActionsImpls getFSActionImpl() {
		return FederatedActionsImpls.SIGNIN;
	}

	@Override
	public void handleFSResponse(Map<String, String> userDetails) {
		// The details must be non-null here, since the put runs before the try and would throw to
		// the caller.
		JSONObject details = getTokenDetails();
		String udetails = getUserDetails();
		details.put("fsresponse", udetails);
		// The digest is rewritten with the true flag and now carries the provider's response under
		// "fsresponse".
		FSConsumerUtil.setDataInDigest(details.toString(), getRequest(), getResponse(), true);
		// valueOf throws for a provider name that is not an OAuthProvider constant, and it sits
		// outside the try, so that error reaches the caller.
		AccountsInternalConst.OAuthProvider provider = AccountsInternalConst.OAuthProvider.valueOf(getProvider());
		try {
			FederatedSigninConsumer.FSProcessDecider(getRequest(), getResponse(), userDetails, provider, details,false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while proceeding the signin request", e);
			// Clearing the digest keeps a failed attempt's data from being picked up by a later
			// request.
			FSConsumerUtil.clearDataFromDigest(getRequest(), getResponse());
			if(e instanceof IAMException) {
				IAMException iex = (IAMException)e;
				// These four OA error codes all become ERROR_CODE 7, which the status page treats
				// as an access-denied response for Azure.
				if(IAMException.IAMErrorCode.OA100 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA104 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA101 == iex.getErrorCodeObj() || IAMException.IAMErrorCode.OA103 == iex.getErrorCodeObj()) {
					getRequest().setAttribute("ERROR_CODE", 7);	
				}
			}
			// The status page falls back to this "idp" attribute for the provider name when no
			// "provider" attribute is set.
			getRequest().setAttribute("idp", getProvider());
			try {
				getRequest().getRequestDispatcher("/linkedaccounts/status").forward(getRequest(), getResponse());
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception while proceeding the signin request forward ", ex);
			}
		}
	}

	@Override
	public IAMStatusCode.StatusCode handleOIDCResponse(Map<String, String> userDataMap, JSONObject oidcDetails,
			OIDCHandler oidcHandler,AgentResourceProto.ZAID.ZUID.SystemOpenId systemOpenId) throws Exception {
		// Both the handler and the details are required; without them the method returns
		// OIDC_INVALID_REQUEST and does no work.
		if (oidcHandler != null && oidcDetails != null) {
			User currentUser = IAMUtil.getCurrentUser();
			SignInParams params = new SignInParams(oidcDetails);
			String sessionId = userDataMap.get("sid");
			String inputEmail = userDataMap.get("email");
			JSONObject oidcSessionData = oidcHandler.getOIDCSessionData(sessionId, inputEmail);
			if (oidcSessionData != null) {
				params.setOIDCSession(oidcSessionData);
			}
			User openIdUser = null;
			AccountsConstants.IdentityProvider idp = oidcHandler.getIdentityProvider();
			// A stored OpenID is trusted only when its idp value matches the handler's provider
			// dbValue; otherwise openIdUser stays null here.
			if (idp != null && systemOpenId != null && IAMUtil.getInt(systemOpenId.getIdp()) == idp.dbValue()) {
				openIdUser = Util.USERAPI.getUserFromZUID(systemOpenId.getParent().getZuid());
				// When the provider reports a different valid email than the stored one, the
				// stored email is updated, or the call returns USER_NOT_EXISTS if the handler
				// forbids updates.
				if (IAMUtil.isValidEmailId(inputEmail) && !systemOpenId.getEmailId().equalsIgnoreCase(inputEmail)) {
					if (!oidcHandler.isOpenIdEmailUpdateAllowed()) {
						return IAMStatusCode.StatusCode.USER_NOT_EXISTS;
					}
					OpenIDUtil.updateOpenIdEmail(systemOpenId.getParent().getZaid(), systemOpenId.getParent().getZuid(),
							inputEmail, systemOpenId.getEmailId(), userDataMap.get("uid"),
							idp.dbValue());
				}
			}
			if (systemOpenId == null && idp != null) {
				// With no stored OpenID, migration is tried through the OAuth2ProviderConstants
				// entry named like the idp; valueOf throws if no such entry exists.
				openIdUser = AccountsInternalConst.OAuth2ProviderConstants.valueOf(idp.name()).handleOpenIDMigration(userDataMap, idp);
				IAMStatusCode.StatusCode statuscode = null;
				// A non-null status from the mode check stops the sign-in and is returned as is.
				if(openIdUser!=null && (statuscode = oidcHandler.isCurrentModeAllowedForUser(openIdUser)) !=null) {
					return statuscode;
				}
			}
			if (openIdUser != null) {
				// Signing in again as the already signed-in user only refreshes the session and
				// reauth state, then returns early without queueing a sign-out.
				boolean isCurrentUser = currentUser != null && currentUser.getZuid().equals(openIdUser.getZuid());
				if (isCurrentUser) {
					if (oidcSessionData != null) {
						CSPersistenceAPIImpl.upsertTokenPairDetails(openIdUser.getZaid(), openIdUser.getZuid(), null,
								"oidc_auth", oidcSessionData);
					}
					SigninUtil.extendValidityOfCookie(getRequest(), getResponse(), openIdUser, params);
					ReauthUtil.handleReAuthAndRedirectToSession(getRequest(), getResponse(), openIdUser,
							oidcDetails.optString("serviceurl"), oidcDetails.optString("servicename"),
							oidcDetails.optString("actionid"), false, idp,
							AccountsInternalConst.AuthType.primary, true);
					return null;
				} else {
					FSConsumerUtil.handleOIDCSignin(getRequest(), getResponse(), openIdUser, userDataMap,
							oidcHandler.getIdentityProvider(), oidcDetails, params);
				}
			} else {
				// No user could be resolved, so the handler decides between creating an account
				// and associating one.
				oidcHandler.handleOIDCSignupOrAssociate(getRequest(), getResponse(), userDataMap, oidcDetails, params);
			}
			// Any previously signed-in user whose session was not just extended is queued for
			// sign-out, using the digest derived from the token pair cookie.
			if (currentUser != null) {
				TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager
						.initTokenPairAuthHeaderFromCookie(getRequest(), currentUser.getZaid(),
								DataHandler.getInstance().isClientPortal());
				SignOutQueue.enq((Ticket) currentUser,
						com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth));
			}
			return null;
		}
		return IAMStatusCode.StatusCode.OIDC_INVALID_REQUEST;
	}

}
