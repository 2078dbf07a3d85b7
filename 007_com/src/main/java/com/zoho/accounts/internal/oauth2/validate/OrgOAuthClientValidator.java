/*
 * Rejects a client with inactive_org unless the org that owns its app group exists and is active.
 * It resolves the org type from the group id, then decides whether that org is an app account or a
 * service org and which zid to look up. It then fetches the matching record: app accounts must
 * have status 1, and service orgs must be enabled.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgOAuthClientValidator extends AbstractOAuthClientValidator {

	static final Logger LOGGER = Logger.getLogger(OrgOAuthClientValidator.class.getName());

	public OrgOAuthClientValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws OAuthException, IAMException {
		super(client);
	}

	@Override
	public void validateClient() throws OAuthException, IAMException {
		// The split is used only to count parts and to read the zid.
		String[] clientSplit = client.getParent().getOauthAppGroupId().split("-");
		int orgType = -1;
		try {
			// A ResourceException here becomes IAMException Z101 and carries the original message.
			orgType = OAuth2Util.getAppAccountOrgType(client.getParent().getOauthAppGroupId());
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while validating orgType {0} ,e : {1}", new Object[] {client.getParent().getOauthAppGroupId(), e});
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
		boolean isAppAccount = false;
		long zid;
		// With no hyphen, e.g. group id "42", the org is treated as an app account and the zid
		// comes from the client itself. With one, e.g. "3-9001", the zid is 9001 and the org
		// type's flags decide the kind.
		if (clientSplit.length == 1) {
			isAppAccount = true;
			zid = Long.parseLong(client.getZid());
		} else {
			AccountsConstants.OrgType oType = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
			isAppAccount = oType.isAppAccountType();
			zid = Long.parseLong(clientSplit[1]);
		}

		if (isAppAccount) {
			AppAccount createdUser = Util.appAccountVOAPI.getAppAccount(orgType, zid);
			// Any status other than 1 is rejected, as is a missing account.
			if (createdUser == null || (createdUser.getAccountStatus() != 1)) {
				throw new OAuthException(OAuthException.OAuthErrorCode.inactive_org);
			}
		} else {
			ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zid);
			if (sOrg == null || !sOrg.isEnabled()) {
				throw new OAuthException(OAuthException.OAuthErrorCode.inactive_org);
			}
		}

	}

}
