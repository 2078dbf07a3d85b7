/*
 * Wraps one OAuth client record and checks it. The constructor rejects a client whose status is
 * not 1, stores it, then runs the subclass's validateClient hook, so a validator exists only for a
 * client that passed both checks. Callers can then read the client's allowed IP ranges as numbers,
 * check that a user may use the client under its restriction type, look up the parent client's
 * metadata, and test whether it is an internal client type.
 */
package com.zoho.accounts.internal.oauth2.validate;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthClientAccessIp;
import com.adventnet.iam.User;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractOAuthClientValidator {
	
	static final Logger LOGGER = Logger.getLogger(AbstractOAuthClientValidator.class.getName());
	protected OAuthResourceProto.OAuthAppGroup.OAuthClient client;

	public AbstractOAuthClientValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws OAuthException, IAMException {
		if(client.getStatus() != 1) {
			throw new OAuthException(OAuthException.OAuthErrorCode.inactive_client);
		}
		// Assigned before validateClient runs so the hook can read the client; the hook runs
		// before any subclass constructor body, so subclass fields are not yet set.
		this.client = client;
		validateClient();
	}
	public abstract void validateClient() throws OAuthException, IAMException;
	/**
	 * The hook does nothing here, so only the status check in the constructor applies.
	 */
	public static AbstractOAuthClientValidator getSystemOAuthClientValidator(OAuthResourceProto.OAuthAppGroup.OAuthClient client) throws IAMException, OAuthException {
		return new AbstractOAuthClientValidator(client) {
			@Override
			public void validateClient() throws OAuthException, IAMException {
			}
		};
	}
	/**
	 * Returns null, not an empty list, when the client has no ranges.
	 */
	public List<OAuthClientAccessIp> getClientAccessIpList() {
		if((client.getClientAccessIpList() == null) || (client.getClientAccessIpCount() == 0)) {
			return null;
		}
		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp> clientAccessIP = client.getClientAccessIpList();
		List<OAuthClientAccessIp> ipList = new ArrayList<OAuthClientAccessIp>();
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.ClientAccessIp ip : clientAccessIP) {
			long fromIp = Util.isValid(ip.getFromIp()) ? IPUtil.IP_LONG(ip.getFromIp()) : -1;
			// A range without a valid start address is dropped. A range with a valid start but a
			// missing end address is kept, with -1 as the end value.
			if(fromIp == -1) {continue;}
			long toIp = Util.isValid(ip.getToIp()) ? IPUtil.IP_LONG(ip.getToIp()) : -1;
			OAuthClientAccessIp ipAllowed=new OAuthClientAccessIp(fromIp, toIp);
			ipList.add(ipAllowed);
		}
		return ipList;
	}
	 /**
	  * Throws U101 for a null user, Z101 when the lookup fails, and restricted_client when access
	  * is denied.
	  */
	 public void validateClientAccess(User user) throws IAMException, OAuthException {
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		boolean isAccessible;
		try {
			AccountsInternalConst.OAuthRestrictedType restrictedType = AccountsInternalConst.OAuthRestrictedType.getByType(client.getIsRestricted());
			switch (restrictedType) {
			case restricted_org_client:
				// Access is allowed only if the user passes the membership check for the client's
				// zid.
				isAccessible = OAuth2Util.isUserAccessibleClientId(client.getClientZid(), user);
				break;
			case org_client:
				// The account ID resolved from the client's zid must equal the user's zuid.
				isAccessible = (com.adventnet.iam.internal.Util.USERAPI.getZAIDFromZUID(client.getZid())).equals(user.getZuid());
				break;
			default:
				AccountsProto.Account.Policy pol = null;
				pol = Accounts.getPolicyURI(user.getZaid(), AccountsInternalConst.AccountsInternalPolicy.RESTRICTED_API_ACCESS.getPolicyName()).GET();
				// Reads the RESTRICTED_API_ACCESS policy of the user's account. Only a value of
				// "true" (any case) triggers the membership check. A missing policy or any other
				// value allows access.
				isAccessible = (pol != null && pol.getPolicyValue().equalsIgnoreCase("true")) ? OAuth2Util.isUserAccessibleClientId(client.getClientZid(), user) : true;
				break;
			}
		}catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while validating clientUserAccessibility ", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		
		if(!isAccessible) {
			throw new OAuthException(OAuthException.OAuthErrorCode.restricted_client);
		}
		
	}
	/**
	 * Treats the client domain as the key of the parent client. If no mapping exists, it throws
	 * invalid_client.
	 */
	public OAuthMetaDataClient validateAndGetParentClientMetaData() throws OAuthException {
		String parentClient=client.getClientDomain();
		OAuthMetaDataClient oAuthMetaDataClient=OAuthVerifyInstallUtil.getClientMapping(parentClient);
		if(oAuthMetaDataClient==null) {
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}
		return oAuthMetaDataClient;
	}
	
	
	/**
	 * True only for the APPACCOUNT_INTERNAL, USER_INTERNAL and USER_INTERNAL_ORG_SPECIFIC types.
	 */
	public boolean isSystemClient() {
		AccountsInternalConst.OAuthConstants.OAuthClientType clientType=AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType());
		return clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.APPACCOUNT_INTERNAL || clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.USER_INTERNAL || clientType == AccountsInternalConst.OAuthConstants.OAuthClientType.USER_INTERNAL_ORG_SPECIFIC;
	}

	public OAuthResourceProto.OAuthAppGroup.OAuthClient getClient() {
		return client;
	}
	
}
