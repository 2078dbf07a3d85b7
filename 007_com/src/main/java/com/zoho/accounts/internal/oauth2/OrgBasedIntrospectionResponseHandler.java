/*
 * Fills the org part of a token introspection response when the token's subject is an organization
 * rather than a user. Each setSubject overload loads the refresh token tied to the given token,
 * which supplies the org type. By the token's ZID type it then fetches either a service org or an
 * app account for the token's user ZID. It writes a single-entry org_info array into the shared
 * ResponseBuilder, and the org ID is exposed only when the current request comes from a private
 * IP.
 */
package com.zoho.accounts.internal.oauth2;

import static com.adventnet.iam.IAMUtil.getCurrentRequest;
import static com.adventnet.iam.IAMUtil.getLong;
import static com.adventnet.iam.IAMUtil.isPrivateIP;
import static com.adventnet.iam.internal.Util.appAccountVOAPI;
import static com.adventnet.iam.internal.Util.oAuthInternalAPI;
import static com.adventnet.iam.internal.Util.serviceOrgAPI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.ServiceOrg;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;

public class OrgBasedIntrospectionResponseHandler extends IntrospectionResponseHandler {

	@Override
	public void setSubject(ResponseBuilder builder, OAuthAccessToken accessToken) throws IAMException {
		// Read once from the live request; it decides whether the user ZID is written as org_id or
		// left out.
		boolean isPrivateIP = isPrivateIP(getCurrentRequest());
		String userZid = accessToken.getUserZid();
		ZIDType zidType = ZIDType.getzidType(accessToken.getZidType());
		// The org type used in both cases below is read from this refresh token, not from the
		// access token itself.
		OAuthRefreshToken refreshToken = oAuthInternalAPI.getRefreshToken(accessToken.getRefreshToken(), true);
		OrgInfoBuilder orgInfoBuilder = new OrgInfoBuilder();
		OrgType type = null;
		// Only SERVICEORG and APPACCOUNT subjects get org info; any other ZID type leaves the
		// builder with no org_info key.
		switch (zidType) {
		case SERVICEORG:
			// For an org-based token the user ZID is the org's own ID, parsed to a long for the
			// lookup.
			ServiceOrg serviceOrg = serviceOrgAPI.getServiceOrg(refreshToken.getOrgType(), getLong(userZid));
			type = OrgType.valueOf(refreshToken.getOrgType(), true, true, true);
			// isApplicationId is false, so the ID goes under org_id; for a public caller it is
			// null, which org.json drops from the object.
			orgInfoBuilder.addOrgInfo(type.getServiceName(), serviceOrg.getOrgName(), isPrivateIP ? userZid : null,
					false);
			builder.setOrgInfo(orgInfoBuilder.build());
			break;

		case APPACCOUNT:
			AppAccount appAccount = appAccountVOAPI.getAppAccount(refreshToken.getOrgType(), getLong(userZid));
			type = OrgType.valueOf(refreshToken.getOrgType(), true, true, true);
			orgInfoBuilder.addOrgInfo(type.getServiceName(), appAccount.getOrgName(), isPrivateIP ? userZid : null,
					false);
			builder.setOrgInfo(orgInfoBuilder.build());
			break;

		default:
			break;
		}
	}

	@Override
	public void setSubject(ResponseBuilder builder, OAuthRefreshToken token) throws IAMException {
		boolean isPrivateIP = isPrivateIP(getCurrentRequest());
		String userZid = token.getUserZid();
		ZIDType zidType = ZIDType.getzidType(token.getZidType());
		// Looks the token up again by its own ID, so the org type comes from the stored record, as
		// in the access-token overload.
		OAuthRefreshToken refreshToken = oAuthInternalAPI.getRefreshToken(token.getRefreshToken(), true);
		OrgInfoBuilder orgInfoBuilder = new OrgInfoBuilder();
		OrgType type = null;
		switch (zidType) {
		case SERVICEORG:
			ServiceOrg serviceOrg = serviceOrgAPI.getServiceOrg(refreshToken.getOrgType(), getLong(userZid));
			type = OrgType.valueOf(refreshToken.getOrgType(), true, true, true);
			orgInfoBuilder.addOrgInfo(type.getServiceName(), serviceOrg.getOrgName(), isPrivateIP ? userZid : null,
					false);
			builder.setOrgInfo(orgInfoBuilder.build());
			break;

		case APPACCOUNT:
			AppAccount appAccount = appAccountVOAPI.getAppAccount(refreshToken.getOrgType(), getLong(userZid));
			type = OrgType.valueOf(refreshToken.getOrgType(), true, true, true);
			orgInfoBuilder.addOrgInfo(type.getServiceName(), appAccount.getOrgName(), isPrivateIP ? userZid : null,
					false);
			builder.setOrgInfo(orgInfoBuilder.build());
			break;

		default:
			break;
		}
	}

	@Override
	public void setAdditionalInfo(ResponseBuilder builder, OAuthAccessToken token, OAuthClient client)
			throws IAMException {

	}

	@Override
	public void setAdditionalInfo(ResponseBuilder builder, OAuthRefreshToken token, OAuthClient client)
			throws IAMException {

	}
}
