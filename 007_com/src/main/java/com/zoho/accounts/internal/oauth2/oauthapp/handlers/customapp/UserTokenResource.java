/*
 * Issues a refresh token for an agent user, built from values that an earlier step stored in
 * thread-local storage: the current client, the agent user, an org-type-to-id map, the resolved
 * scopes and the raw scope string. create assembles an OAuthRefreshToken protobuf with user,
 * scope, org and scope-string key entries, and POSTs it to the current client's refresh token
 * resource. It then records the approved scopes for the user and writes an audit entry before
 * returning the token and scope list.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.customapp;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UserTokenResource extends ICRESTResourceHandler {
	public static final Logger LOGGER = Logger.getLogger(UserTokenResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		OAuthMetaDataClient parentClient = (OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		OAuthResourceProto.OAuthAppGroup.OAuthClient currentClient = (OAuthResourceProto.OAuthAppGroup.OAuthClient) ThreadLocalObjects.getThreadLocal("currentClient");
		User agentUser = (User) ThreadLocalObjects.getThreadLocal("agentUser");
		// Keys are org types and values are org ids; each entry becomes one org info record on the
		// token.
		Map<AccountsConstants.OrgType, String> orgInfo = (Map<AccountsConstants.OrgType, String>) ThreadLocalObjects.getThreadLocal("orgInfo");
		List<OAuthScopeDetails> oAuthscopedtails = (List<OAuthScopeDetails>) ThreadLocalObjects.getThreadLocal("scopes");
		try {
			// The converted ScopeDetails list supplies the token's scope entries and is also what
			// addApprovedScopeToUser records later, so both use the same scopes.
			List<ScopeDetails> scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.Builder tokenBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.newBuilder();
			// The token is always bound to the agent user's ZUID with USER as its ZID type; org
			// bindings are added separately below.
			tokenBuilder.setUserZid(agentUser.getZuid()).setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt());
			for(ScopeDetails sc:scopedtails) {
			    OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes.Builder refreshTokenScopes = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes.newBuilder()
				    .setScopeId(sc.getScopeID()).setAllowedOperations(sc.getOperationsAsInt());
			    tokenBuilder.addOAuthRefreshTokenScopes(refreshTokenScopes);
			}
			for (AccountsConstants.OrgType oType : orgInfo.keySet()) {
			    // App-account org types get APPACCOUNT and every other type gets SERVICEORG. For
			    // example, an orgInfo holding one app-account type and one other type yields two
			    // org info entries with different ZID types.
			    OAuthToken.ZIDType zidType =  oType.isAppAccountType()?  OAuthToken.ZIDType.APPACCOUNT : OAuthToken.ZIDType.SERVICEORG;
				OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo.Builder orgToken = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo.newBuilder()
				    .setZidtype(zidType.getZidTypeAsInt()).setZid(orgInfo.get(oType))
				    .setServiceName(oType.getServiceName()).setOrgType(oType.getType());
				tokenBuilder.addOAuthRefreshTokenOrgInfo(orgToken);
			}
			// The raw scope string is stored on the token under the REFRESH_TOKEN_SCOPES key and
			// is also echoed as the response's scope list.
			String scopes = (String) ThreadLocalObjects.getThreadLocal("scopeString");
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.Builder refreshTokenKey = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder()
			   .setKeyName(AccountsInternalConst.OAuthConstants.RefreshTokenKeys.REFRESH_TOKEN_SCOPES.getKeyName()).setKeyValue(scopes);
			tokenBuilder.addOAuthRefreshTokenKey(refreshTokenKey);
			OAuthResource.OAuthRefreshTokenURI refreshTokenURI = OAuthResource.getOAuthRefreshTokenURI(
			    currentClient.getParent().getOauthAppGroupId(), currentClient.getClientId());
			// POST stores the token, and the resource instance string it returns is passed to the
			// audit call. The RT_AID and Token attributes are read from the URI object only after
			// POST.
			String resp = refreshTokenURI.POST(tokenBuilder.build()).getResourceInstance();
			// The audit id joins the app group id and RT_AID with a dot, so group 123 and RT_AID
			// 45 give "123.45". If RT_AID is not set, longValue throws NullPointerException.
			String oauthRT_AID = currentClient.getParent().getOauthAppGroupId() + "."
				+ ((Long) refreshTokenURI.getAttribute("RT_AID")).longValue();
			// Approved scopes are recorded after the token is stored, so a failure from here on
			// leaves a stored token without a success response.
			OAuth2Util.addApprovedScopeToUser(agentUser, currentClient.getClientZid(), scopedtails, uri.getRemoteIp(),
				uri.getUserAgent());
			// The calling service name comes from the ISC signature of the current request, and
			// the event is logged as AGENT_TOKEN_CREATION with the current time.
			OAuth2Util.auditOAuth(SecurityUtil.getServiceNameFromISCSignature(IAMUtil.getCurrentRequest()), currentClient.getClientZid(),
				currentClient.getClientType(), agentUser.getZuid(), agentUser.getZaid(), uri.getRemoteIp(), resp,
				null, oauthRT_AID, uri.getRemoteIp(), AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.AGENT_TOKEN_CREATION, System.currentTimeMillis(), null, false, -1,false);
			String refreshToken = (String) refreshTokenURI.getAttribute("Token");
			OAuthResponse oAuthResponse = new OAuthResponse();
			oAuthResponse.setTokenType(AccountsInternalConst.OAuthConstants.OAuthTokenType.refresh_token);
			oAuthResponse.setRefreshToken(refreshToken);
			oAuthResponse.setScopeList(scopes);
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject((JSONObject) oAuthResponse.getResponseMessage()));
		} catch (OAuthException e) {
			// An OAuthException keeps its error code name and message as custom fields of a
			// GENERAL_ERROR response and is logged at INFO. A ResourceException is logged at
			// SEVERE and mapped by Util.
			LOGGER.log(Level.INFO, "Exception while creating token ", e);
			ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
			throw exp;
		} catch (ResourceException e) {
		    LOGGER.log(Level.SEVERE, "Exception while getting creating token",e);
		    throw Util.getICRESTException(e);
		}
	}  
}
