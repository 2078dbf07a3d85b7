/*
 * Authorizes app sign-in for an OAuth client that has sign-in enabled, has a class implementation
 * and is of type APP_VERIFY_ORG_USER. GET requests stop after these client checks. Other methods
 * authenticate the body's userEmail and password and resolve the user's single app account of the
 * client's org type, making it current. They then leave the user under the thread-local
 * "deviceuser" and set the "zid_sanity_checked" flag for the next handler.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallSignInAuthorization extends IAMResourceAuthorization {
	public static final Logger LOGGER = Logger.getLogger(InstallSignInAuthorization.class.getName());
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		String clientId = (String) restUri.getRootResourceIdentifier();
		OAuthMetaDataClient oAuthMetaDataClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		if(!oAuthMetaDataClient.isSignInEnabled()) {
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED);
		}
		try {
			if(oAuthMetaDataClient.getClassImpl() == null) {
				LOGGER.log(Level.SEVERE, "A default implementation is required for the meta client {0}", new Object[] {clientId});
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
			}
		} catch(IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting class impl for oAuthMetaClient", e);
		}
		if(oAuthMetaDataClient.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.APP_VERIFY_ORG_USER.getType()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI);
		}
		// GET carries no body, so it is authorized on the client checks alone.
		if(method == ICRESTConstants.Method.GET) {
			return;
		}
		ResourceObject resource = rr.getResourceObject(0);
		String userEmail = (String)resource.get("userEmail");
		String password = (String)resource.get("password");
		try {
			com.adventnet.iam.User user =  Util.USERAPI.getUser(userEmail); 
			if(user == null){
				throw new IAMException(IAMErrorCode.U102);
			}
			// The status must equal 12 exactly; any other value fails with U107.
			if(user.getUserStatus() != 12) {
				throw new IAMException(IAMErrorCode.U107);
			}
			AccountsConstants.OrgType oType = oAuthMetaDataClient.getOrgType();
			if(!oType.isAppAccountType()) {
				throw new IAMException(IAMErrorCode.Z101);
			}
			List<AppAccount> appAccount = Util.appAccountVOAPI.getAllAppAccounts(oType.getType(), user.getZUID());
			// The user must belong to exactly one app account of this org type. For example, two
			// accounts fail with Z101, the same as none.
			if(appAccount == null || appAccount.isEmpty() || appAccount.size() > 1) {
				throw new IAMException(IAMErrorCode.Z101);
			}
			AccountMember accountMember = Util.appAccountVOAPI.getMember(oType.getType(), appAccount.get(0).getZAAID(), user.getZUID());
			if(accountMember == null) {
				throw new IAMException(IAMErrorCode.AA120);
			}
			IAMUtil.setCurrentAppAccount(appAccount.get(0), accountMember);
			// The user's ZUID fills both user arguments of the token-association validation. This
			// validation and the flag below run before the password is verified.
			oAuthMetaDataClient.getClassImpl().validateRequestParamsForTokenAssociation(oAuthMetaDataClient.getOrgType().getType(), appAccount.get(0).getZaaid(), user.getZuid(), user.getZuid());
			ThreadLocalObjects.addToThreadLocal("zid_sanity_checked", "true");
			if(!Util.AUTHAPI.verifyPasswordInternal(user.getZaid(), user.getZUID(), password)) {
				// This ICRESTException is not caught by the IAMException handler, so UNAUTHORIZED
				// reaches the caller unchanged.
				throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED);
			}
			ThreadLocalObjects.addToThreadLocal("deviceuser", user);
			return;
		} catch (IAMException e) {
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

}
