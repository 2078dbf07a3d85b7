/*
 * Authorizes REST calls on OIDC app resources by reading the org type, org id, app id and client
 * id from the URI's path identifiers and checking the caller against them. OAuth-token callers
 * must come from a mobile-app client. For a current user, membership is then checked in either an
 * app account or a service org, and that account or org and its member are set as current. In the
 * app-account branch, a valid app id loads and checks the app and puts it in thread-local "spApp".
 * A valid client id as well loads the OIDC client into "oidcClient", which subclasses read after
 * calling this method.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ManageOIDCAppAuthorization extends IAMResourceAuthorization{

	private static final Logger LOGGER = Logger.getLogger(ManageOIDCAppAuthorization.class.getName());
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		String orgTypeString = (String) restUri.getResourceIdentifer("oidcapp");
		// The org type from the path is parsed to an int and is used both to pick the branch and
		// for every membership lookup.
		int orgType = Integer.parseInt(orgTypeString);
		String zid = (String) restUri.getResourceIdentifer("manage");
		String appId = (String) restUri.getResourceIdentifer("manageoidcapp");
		String clientZid = (String) restUri.getResourceIdentifer("manageoidcclient");
		// Only OAuth-token requests face the client category check; other token types go straight
		// on to the user checks.
		if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.OAUTHTOKEN) {
			OAuthToken token = AccountsUtil.getCurrentOAuthToken();
			AccountsConstants.OAuthClientCategory clientCategory = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(token.getClientType());
			if(clientCategory != AccountsConstants.OAuthClientCategory.MOBILE_APP) {
				LOGGER.log(Level.SEVERE, "Api is exposed for mobile app or ticket based sessions only"); 
				throw new ICRESTException(ICRESTErrorCode.INVALID_OAUTHCLIENT);
			}
		}
		User user = IAMUtil.getCurrentUser();
		// With no current user, none of the membership or app checks run and the method returns
		// normally.
		if(user != null) {
			AccountsConstants.OrgType oType = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
			// App-account org types are checked against app-account membership; every other org
			// type is checked against service-org membership.
			if(oType.isAppAccountType()) {
				try {
					// Both lookups use the path org id and the caller's ZUID, so a null account
					// means the caller is not a member of that account.
					AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zid), user.getZUID());
					AccountMember accountMember = Util.appAccountVOAPI.getMember(orgType,  IAMUtil.getLong(zid),  user.getZUID());
					if(appAccount == null) {
						LOGGER.log(Level.INFO, "User does not belong to app account");
						throw new ICRESTException(ICRESTErrorCode.INVALID_USER);
					}
					// Sets the account and member as current so later code in the same request can
					// read them.
					IAMUtil.setCurrentAppAccount(appAccount, accountMember);
					if(Util.isValid(appId)) {
						AccountsProto.Account.AppAccount.SAMLSpApp spApp = Accounts.getSAMLSpAppURI(appAccount.getZaid(), zid, appId).GET();
						if(spApp == null) {
							LOGGER.log(Level.SEVERE, "Could not find any app with mentioned details");
							throw new IAMException(IAMException.IAMErrorCode.A102);
						}
						// An app that exists but has a different app type is rejected, so only
						// OIDC apps go on to the client lookup.
						if(spApp.getAppType() != AccountsConstants.IDPAppType.OIDC.getAppType()) {
							LOGGER.log(Level.SEVERE, "App Id sent is not an OIDC app type");
							throw new IAMException(IAMException.IAMErrorCode.OIDC101);
						}
						// Stored per thread so later code in the request can use the validated app
						// without fetching it again.
						ThreadLocalObjects.addToThreadLocal("spApp", spApp);
						// The client is looked up under the same account and app id, so a client
						// id is only resolved once that app has passed the checks.
						if(Util.isValid(clientZid)) {
							AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = Accounts.getOIDCAppURI(appAccount.getZaid(), appAccount.getZaaid(), appId, clientZid).GET();
							if(oidcApp == null) {
								LOGGER.log(Level.SEVERE, "Could not find any app with mentioned details");
								throw new IAMException(IAMException.IAMErrorCode.A102);
							}
							ThreadLocalObjects.addToThreadLocal("oidcClient", oidcApp);
						}
					}
				} catch (ResourceException e) {
					LOGGER.log(Level.INFO, "Exception while setting current account member");
	                // Resource failures from the lookups are turned into a REST exception before
	                // leaving the method.
	                throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
			} else {
				try {
					// In the service-org branch, a null org means the caller does not belong to
					// it, and the member is fetched only after that check.
					ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zid),  user.getZUID());
					if(sOrg == null) {
						LOGGER.log(Level.INFO, "User does not belong to service Org ");
						throw new ICRESTException(ICRESTErrorCode.INVALID_USER);
					}
					ServiceOrgMember smem = Util.serviceOrgAPI.getMember(orgType, IAMUtil.getLong(zid),  user.getZUID());
					IAMUtil.setCurrentServiceOrg(sOrg, smem);
				} catch(IAMException e) {
					LOGGER.log(Level.INFO, "Exception while setting current service org member");
					// IAM failures in the service-org lookup are converted the same way as
					// resource failures in the app-account branch.
					throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
				}
			}
		}
	}

}
