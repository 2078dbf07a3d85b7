/*
 * Builds the user-centred parts of a token introspection response. setSubject resolves the token's
 * user ZID to a user and writes the primary email as username. setAdditionalInfo turns the token's
 * stored org entries into an org_info array. For mobile-app clients it adds app and SSO kit
 * versions from device-client records when the refresh token's device name is not JSON. Org IDs
 * are shown for private-IP requests or when a per-client property allows them.
 */
package com.zoho.accounts.internal.oauth2;

import static com.adventnet.iam.IAMUtil.getCurrentRequest;
import static com.adventnet.iam.IAMUtil.isPrivateIP;
import static com.adventnet.iam.internal.Util.USERAPI;
import static com.adventnet.iam.internal.Util.appAccountVOAPI;
import static com.adventnet.iam.internal.Util.oAuthInternalAPI;
import static com.adventnet.iam.internal.Util.serviceOrgAPI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileUserDevice.OAuthMobileUserDeviceClients.OAuthMobileUserDeviceSubClients;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBasedIntrospectionResponseHandler extends IntrospectionResponseHandler {
	private static final Logger LOGGER = Logger.getLogger(UserBasedIntrospectionResponseHandler.class.getName());

	@Override
	public void setSubject(ResponseBuilder builder, OAuthAccessToken accessToken) throws IAMException {
		// An unknown ZUID yields no user, and the response is then left without a username.
		User user = USERAPI.getUserFromZUID(accessToken.getUserZid());
		if (user != null) {
			String emailId = user.getPrimaryEmail();
			builder.setUserName(emailId);
		}
	}

	@Override
	public void setSubject(ResponseBuilder builder, OAuthRefreshToken token) throws IAMException {
		User user = USERAPI.getUserFromZUID(token.getUserZid());
		if (user != null) {
			String emailId = user.getPrimaryEmail();
			builder.setUserName(emailId);
		}

	}

	/**
	 * Sets the org info and, for mobile apps, the app and SSO kit versions
	 * @param builder
	 *            ResponseBuilder instance which is to be modified
	 * @param accessToken
	 *            OAuthAccessToken instance
	 * @param client
	 *            OAuthClient instance
	 * @throws ResourceException
	 */
	@Override
	public void setAdditionalInfo(ResponseBuilder builder, OAuthAccessToken accessToken, OAuthClient client)
			throws ResourceException {
		JSONArray orgInfoArray = getOrgInfo(accessToken, client);
		// A null list and an empty array are both skipped, so org_info is set only when at least
		// one org was resolved.
		if (orgInfoArray != null && !orgInfoArray.isEmpty()) {
			builder.setOrgInfo(orgInfoArray);
		}
		OAuthClientType type = OAuthClientType.getClienType(client.getClientType());
		switch (type) {
		case MOBILE_APP:
			// An access token with no refresh token gets no version details.
			if (Util.isValid(accessToken.getRefreshToken())) {
				// The refresh token is looked up under the client's own app group and client ID,
				// so it is found only if it belongs to this client.
				OAuthRefreshToken refreshToken = oAuthInternalAPI.getRefreshToken(client.getParent().getOauthAppGroupId(),
								client.getClientId(), accessToken.getRefreshToken(), true);
				try {
					// Parsing is used only as a test: a device name that parses as a JSON object
					// leaves the builder unchanged.
					if (refreshToken != null && Util.isValid(refreshToken.getDeviceName())) {
						new JSONObject(refreshToken.getDeviceName());
					}
				} catch (JSONException e) {
					// Reached only when the device name is set and is not a JSON object; that
					// plain name is the key for the device-client lookup.
					setMobileAppDetails(refreshToken, builder, client);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the org info and, for mobile apps, the app and SSO kit versions
	 * @param builder
	 *            ResponseBuilder instance which is to be modified
	 * @param refToken
	 *            OAuthRefreshToken instance
	 * @param client
	 *            OAuthClient instance
	 * @throws ResourceException
	 */
	@Override
	public void setAdditionalInfo(ResponseBuilder builder, OAuthRefreshToken refToken, OAuthClient client)
			throws ResourceException {
		JSONArray orgInfoArray = getOrgInfo(refToken ,client);
		if (orgInfoArray != null && !orgInfoArray.isEmpty()) {
			builder.setOrgInfo(orgInfoArray);
		}
		
		OAuthClientType type = OAuthClientType.getClienType(client.getClientType());
		switch (type) {
		case MOBILE_APP:
			try {
				// Same JSON test as the access-token path, applied directly to the given refresh
				// token.
				if (refToken != null && Util.isValid(refToken.getDeviceName())) {
					 new JSONObject(refToken.getDeviceName());
				}
			} catch (JSONException e) {
				setMobileAppDetails(refToken, builder, client);
			}
			break;
		default:
			break;
		}
	}

	private void setMobileAppDetails(OAuthRefreshToken refreshToken, ResponseBuilder builder, OAuthClient client)
			throws ResourceException {
		String deviceName = refreshToken.getDeviceName();
		// The X-Client-Id header selects the branch: without it the versions come from the parent
		// client's device record, with it from a sub-client record.
		String childCid = getCurrentRequest().getHeader("X-Client-Id");
		if (childCid == null) {
			// Keyed by device name, user ZID and the parent client's ZID; the versions are set
			// only if a record exists.
			OAuthMobileUserDeviceClients deviceClient = OAuthDBUtil
					.getMobileUserDeviceClientsUri(deviceName, refreshToken.getUserZid(), client.getClientZid(), true)
					.GET();
			if (deviceClient != null) {
				builder.setAppVersion(deviceClient.getAppVersion());
				builder.setSSOVersion(deviceClient.getSsokitVersion());
			}

		} else {
			// Resolves the child client through its own app group; an unknown child client ID
			// leaves the versions unset.
			OAuthClient mobileClient = oAuthInternalAPI
					.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(childCid), childCid, false);
			if (mobileClient != null) {
				// The query is filtered by the parent client's ZID, not the child's, which only
				// appears in the URI.
				Criteria criteriaForCid = new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.CLIENT_ZID,
						client.getClientZid());

				Criteria criteriaUserZid = new Criteria(OAuthResource.RESOURCE.OAUTHMOBILEUSERDEVICECLIENTS.USER_ZUID,
						refreshToken.getUserZid());

				// Addresses the sub-client record by device name and child client ZID, and narrows
				// it to this parent client and user.
				OAuthMobileUserDeviceSubClients subClients = OAuthResource.getOAuthMobileUserDeviceSubClientsURI(
						deviceName, "_@DOUBLE_SLASH@", mobileClient.getClientZid()).getQueryString()
								.setCriteria(criteriaForCid.and(criteriaUserZid)).build().GET();
				if (subClients != null) {
					builder.setAppVersion(subClients.getAppVersion());
					builder.setSSOVersion(subClients.getSsokitVersion());
				}
			}
		}
	}

	/**
	 * 
	 * @param token
	 *            OAuthRefreshToken instance
	 * @param client
	 *            OAuthClient instance
	 * @return JSONArray
	 */
	private JSONArray getOrgInfo(OAuthRefreshToken token, OAuthClient client) {
		boolean isPrivateIP = IAMUtil.isPrivateIP(IAMUtil.getCurrentRequest());
		// Private-IP callers always get org IDs; for others the client property must parse as
		// "true", and a missing or other value means false.
		boolean isOrgIdNeeded = isPrivateIP ? true
				: Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(client,
						OAuthClientPropertiesConstants.ORG_ID_IN_INTROSPECTION.getOAuthClientProperty()));
		List<OAuthRefreshTokenOrgInfo> orgInfoList = token.getOAuthRefreshTokenOrgInfoList();
		// Null means no org entries at all; an empty list instead yields an empty array, which the
		// caller also ignores.
		if (orgInfoList == null) {
			return null;
		}
		OrgInfoBuilder builder = new OrgInfoBuilder();

		for (OAuthRefreshTokenOrgInfo orgInfo : orgInfoList) {
			ZIDType zidType = ZIDType.getzidType(orgInfo.getZidtype());
			int orgType = orgInfo.getOrgType();
			String zid = orgInfo.getZid();
			OrgType type = null;
			try {
				switch (zidType) {
				case SERVICEORG:
					ServiceOrg sorg = serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zid));
					// continue moves on to the next org entry, so a deleted org is left out
					// without an error.
					if (sorg == null) {
						continue;
					}
					// The OrgType lookup flags differ from the app-account case; a null type still
					// writes the entry with a null service name.
					type = OrgType.valueOf(orgType, true, false);
					builder.addOrgInfo(type != null ? type.getServiceName() : null, sorg.getOrgName(),
							isOrgIdNeeded ? zid : null, false);
					break;

				case APPACCOUNT:
					// App accounts are looked up by the string ZID, while service orgs need it
					// parsed to a long.
					AppAccount appAccount = appAccountVOAPI.getAppAccount(orgType, zid);
					if (appAccount == null) {
						continue;
					}
					type = OrgType.valueOf(orgType, true, true);
					builder.addOrgInfo(type != null ? type.getServiceName(): null, appAccount.getOrgName(),
							isOrgIdNeeded ? zid : null, false);
					break;

				default:
					break;
				}
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while setting org info for zsoid {0}", new Object[]{zid});
			}

		}
		return builder.build();
	}

	/**
	 * 
	 * @param accessToken
	 *            OAuthAccessToken instance
	 * @param client
	 *            OAuthClient instance
	 * @return JSONArray
	 */
	private JSONArray getOrgInfo(OAuthAccessToken accessToken, OAuthClient client) {
		boolean isPrivateIP = isPrivateIP(getCurrentRequest());
		boolean isOrgIdNeeded = isPrivateIP ? true
				: Boolean.parseBoolean(OAuth2Util.getClientPropertyValue(client,
						OAuthClientPropertiesConstants.ORG_ID_IN_INTROSPECTION.getOAuthClientProperty()));
		// Mirrors the refresh-token variant above, reading the org entries stored on the access
		// token instead.
		List<OAuthAccessTokenOrgInfo> orgInfoList = accessToken.getOAuthAccessTokenOrgInfoList();
		if (orgInfoList == null) {
			return null;
		}
		OrgInfoBuilder builder = new OrgInfoBuilder();

		for (OAuthAccessTokenOrgInfo orgInfo : orgInfoList) {
			ZIDType zidType = ZIDType.getzidType(orgInfo.getZidtype());
			int orgType = orgInfo.getOrgType();
			String zid = orgInfo.getZid();
			OrgType type = null;
			try {
				switch (zidType) {
				case SERVICEORG:
					ServiceOrg sorg = serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zid));
					if (sorg == null) {
						continue;
					}
					type = OrgType.valueOf(orgType, true, false);
					builder.addOrgInfo(type != null ? type.getServiceName() : null, sorg.getOrgName(),
							isOrgIdNeeded ? zid : null, false);
					break;

				case APPACCOUNT:
					AppAccount appAccount = appAccountVOAPI.getAppAccount(orgType, zid);
					if (appAccount == null) {
						continue;
					}
					type = OrgType.valueOf(orgType, true, true);
					builder.addOrgInfo(type != null ? type.getServiceName() : null, appAccount.getOrgName(),
							isOrgIdNeeded ? zid : null, false);
					break;

				default:
					break;
				}
			} catch (IAMException e) {
				// As in the refresh-token variant, the failing ZID is logged and the loop moves
				// on.
				LOGGER.log(Level.WARNING, "Exception while setting org info for zsoid {0}", new Object[]{zid});
			}

		}
		return builder.build();
	}

}
