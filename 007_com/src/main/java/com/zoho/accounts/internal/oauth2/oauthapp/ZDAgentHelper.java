/*
 * Validates requests made for an org through a device-bound installable client and revokes that
 * device's sessions. checkRequestSanity reads the installable client from the thread-local
 * "client" slot, which must already hold an OAuthMetaDataClient. It accepts the call only when
 * that client's associated API key client domain matches, ignoring case, the domain of the current
 * OAuth token's client, and the device is valid in the org. deleteAllDeviceSessions finds the
 * org's child client, then revokes the refresh tokens stored under the device id.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthCustomClaimsConnector;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZDAgentHelper extends AppAccountMeetingRoomHelper {
	
	private static final Logger LOGGER = Logger.getLogger(ZDAgentHelper.class.getName());

	@Override
	public void checkRequestSanity(int orgType, String zid, String zuid, String deviceId) throws IAMException, OAuthException {		
		// The cast assumes an earlier step stored an OAuthMetaDataClient under "client" for this
		// thread.
		OAuthMetaDataClient parentInstallableClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");

		// Check if ParentApiKeyClient is associated w ParentInstallableClient
		if (parentInstallableClient.getAssociatedApiKeyClient() != null) {
			OAuthResourceProto.OAuthAppGroup.OAuthClient curApiKeyClient = OAuth2Util.getClientfromClientZID(AccountsUtil.getCurrentOAuthToken().getClientZID());

			// Validate passed ApiKey is associated with ParentInstallableClient
			if (curApiKeyClient.getClientDomain().equalsIgnoreCase(parentInstallableClient.getAssociatedApiKeyClient())) {
				// Device validity is checked against the service name of the installable client's
				// org type, not against the orgType argument.
				boolean isValidDevice = OAuthCustomClaimsConnector.isValidDevice(parentInstallableClient.getOrgType().getServiceName(), zid, deviceId);

				// Check if passed deviceId is valid in the org
				if(isValidDevice) {
					return;
				} else {
					throw new OAuthException(OAuthException.OAuthErrorCode.invalid_device, "DeviceId passed is not valid");
				}
			} else {
				LOGGER.log(Level.SEVERE, "ApiKey of inappropriate clientZid {0} sent", AccountsUtil.getCurrentOAuthToken().getClientZID());
				throw new OAuthException(OAuthException.OAuthErrorCode.inappropriate_apikey, "Inappropriate apikey passed");
			}
		} else {
			LOGGER.log(Level.SEVERE, "ParentApiKeyClient not associated with ParentInstallableClient");
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}
	}

	/**
	 * Empty override, so this helper adds no checks beyond the parent class's behaviour.
	 */
	@Override
	public void validateRequest(int orgType, String zid, String zuid, String deviceId) throws IAMException {

	}

	@Override
	public void deleteAllDeviceSessions(String parentInstallableClientId, int orgType, String zid, String deviceId) throws OAuthException, ResourceException {
		try {
			int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			// The app group key joins the converted org type and zid with a hyphen; for example,
			// converted type 5 and zid "123" give "5-123".
			String appGroup = parentOrgType + "-" + zid;

			// Check if child installable is present for ParentInstallableClient in Org
			OAuthResourceProto.OAuthAppGroup.OAuthClient childInstallableProto = OAuthResource.getOAuthClientURI(appGroup).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN, parentInstallableClientId)).build().GET();

			if(childInstallableProto == null) {
				throw new OAuthException(OAuthException.OAuthErrorCode.no_sessions_found, "No sessions associated with this device");
			} else {
				// Check if any refresh tokens are generated from this device
				int deviceCredCount = (int) OAuthResource.getOAuthRefreshTokenURI(appGroup, childInstallableProto.getClientId())
					.getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, deviceId)).build().COUNT();
				
				if(deviceCredCount == 0) {
					throw new OAuthException(OAuthException.OAuthErrorCode.no_sessions_found, "No sessions associated with this device");
				} else {
					// Revocation records user_revoked as the reason, and deviceId is passed as the
					// zid whose tokens are deleted.
					OAuth2Util.deleteAllRTsForZid(childInstallableProto, deviceId, zid, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked);
				}
			}
		} catch(ResourceException re) {
			// Only ResourceException is caught; it is logged and rethrown unchanged, while
			// OAuthException passes straight through.
			LOGGER.log(Level.WARNING, "Exception while delete device sessions");
			throw re;
		}
	}
}
