package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant;
import com.zoho.accounts.AccountsProto.Account.User.OAuthAccessGrant.OAuthAccessGrantScopes;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthTokenType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthRequestType;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuth2Util {
	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
	
	/**
	 * Get the list of OAuth clients which has access grant for the given user.
	 *
	 * @param user
	 *            User object
	 * @return List of OAuthClients with refreshtokens
	 */
	public static List<OAuthClient> getAllUserApprovedClients(User user, String skipToken) {
		// A null user falls back to the user of the current request.
		if (user == null) {
			user = IAMUtil.getCurrentUser();
		}
		try {
			OAuthAccessGrant[] grants = Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).GETS();
			if (grants == null) {
				return null;
			}

			List<OAuthClient> retLis = new ArrayList<OAuthClient>();
			for (OAuthAccessGrant grant : grants) {
				String appGrpID = getAppGroupIDFromClientZID(grant.getClientZid());
				OAuthClient cli = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(appGrpID, grant.getClientZid(), true);
				// The grant points to a client that no longer resolves, so the stale grant is
				// removed. A failed delete is only logged, and the loop goes on with the next
				// grant.
				if (cli == null) {
					try {
						Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid(), grant.getClientZid()).DELETE();
					}catch(Exception e) {
						LOGGER.log(Level.WARNING,"Exception while deleting deleted Approved client details", e);
					}
				} else {
					// Only mobile, SSO mobile and external client types are listed. Web and other
					// client types are never returned here.
					boolean isNeeded = (cli.getClientType() == OAuthConstants.OAuthClientType.MOBILE_APP.getType() ||
							cli.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() || OAuthConstants.OAuthClientType.isExternalClinetType(cli.getClientType()));
					// A client opts out by setting this property to "true". A missing or
					// non-boolean value parses as false, so the client stays listed.
					isNeeded = isNeeded && !Boolean.parseBoolean(getClientPropertyValue(cli,
							OAuthClientPropertiesConstants.NO_REVOKE_ON_TERMINATE_ALL_SESSIONS
									.getOAuthClientProperty()));
					if (isNeeded) {
						OAuthClient.Builder retCli = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().mergeFrom(cli);
						Criteria criteria = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID,
								user.getZuid());
						// The refresh token equal to skipToken is left out of the result, so a
						// caller can hide one token, such as the one in use, from the listing.
						if (skipToken != null) {
							criteria.and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN,
									Criteria.Comparator.NOT_EQUALS, skipToken));
						}
						OAuthRefreshToken[] refToken = OAuthResource.getOAuthRefreshTokenURI(cli.getParent().getOauthAppGroupId(), cli.getClientId())
								.getQueryString().setCriteria(criteria).build().GETS();
						// A non-null result adds the client even when the array is empty, so a
						// listed client may carry no refresh tokens.
						if (refToken != null) {
							for (OAuthRefreshToken tok : refToken) {
								retCli.addOAuthRefreshToken(tok);
							}
							retLis.add(retCli.build());
						}
					}
				}
			}
			// Callers get null rather than an empty list when no client qualified, the same as on
			// failure and when no grants exist.
			return retLis.isEmpty() ? null : retLis;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details", e);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details", e);
		}
		return null;
	}

	/**
	 * @param clientZid
	 *            client which needed to deleted from his OAuthaccess Grants
	 *            list.
	 * @return true if deleted successfully, else false
	 */
	public static boolean deleteOAuthGrant(User user, String clientZid) {
		// As above, a null user means the current request user.
		if (user == null) {
			user = IAMUtil.getCurrentUser();
		}
		try {
			Accounts.getOAuthAccessGrantURI(user.getZaid(), Long.valueOf(user.getZUID()), clientZid).DELETE();
			return true;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while getting user oauth Approved client details", e);
			return false;
		}
	}

	
	
	public static OAuthResponse generateRefreshToken(String zuid, String zaid, OAuthParams params)
			throws OAuthException, ResourceException, IAMException {
		return generateRefreshToken(zuid, zaid, params, null);
	}

	public static OAuthResponse generateRefreshToken(String zuid, String zaid, OAuthParams params, Map<String, RequestOAuthOrgInfo> multipleOrgDetails)
			throws OAuthException, ResourceException, IAMException {
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zuid)
				.setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt());
		List<OAuthScopeDetails> oAuthscopedtails = params.getScopesDetail();
		List<ScopeDetails> scopedtails = OAuthScope.getasScopeDetails(oAuthscopedtails);
		for (ScopeDetails scope : scopedtails) {
			if (OAuthScope.isRequestedScopeAccessableToUser(zuid, scope.getScopeID(),scope.getOperationsAsInt(),scope.getScopeExposedType(),OAuthRequestType.EXTERNAL)) {
				OAuthRefreshTokenScopes.Builder tokenScope = OAuthRefreshTokenScopes.newBuilder()
						.setScopeId(scope.getScopeID());
				// When the NONE bit is set, allowed operations are left unset on the scope.
				// Otherwise ALL widens to every operation, WRITE widens to every write operation,
				// and any other set is copied as requested.
				if (!scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.NONE.getValue())) {
					if (scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.ALL.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllOperationsAsInt());
					} else if (scope.getOperationsAsBitSet().get(OAuthTokenManager.OAuthScopeOperation.WRITE.getValue())) {
						tokenScope.setAllowedOperations(OAuthScope.getAllWriteOperationsAsInt());
					} else {
						tokenScope.setAllowedOperations(scope.getOperationsAsInt());
					}
				}
				accBuilder.addOAuthRefreshTokenScopes(tokenScope);
			}else {
				// One scope the user cannot access rejects the whole request before anything is
				// stored.
				throw new 	OAuthException(OAuthErrorCode.restricted_scope);
			}
		}
		
		if(multipleOrgDetails !=null && !multipleOrgDetails.isEmpty())
		{
			for(String serviceName : multipleOrgDetails.keySet())
			{
				RequestOAuthOrgInfo requestOAuthOrgInfo =  multipleOrgDetails.get(serviceName);
				List<OAuthTokenOrgInfo> orgInfo = requestOAuthOrgInfo.getOrgInfo();
				// Each service may name at most one org. An empty org list for a service is
				// accepted and adds nothing.
				if(orgInfo.size() > 1) {
					throw new OAuthException(OAuthErrorCode.invalid_request);
				}
				for(OAuthTokenOrgInfo info:orgInfo)
				{
					// An entry marked as having no org configured cannot be bound to the token.
					if(info.isNoOrgConfigured()) {
						throw new OAuthException(OAuthErrorCode.invalid_request);

					}
				OAuthRefreshTokenOrgInfo.Builder RTObuilder = OAuthRefreshTokenOrgInfo.newBuilder().setZidtype(info.getZidType()).setZid(info.getZid()).setServiceName(info.getServiceName());
				accBuilder.addOAuthRefreshTokenOrgInfo(RTObuilder);
				}
			}
		}

		OAuthRefreshTokenURI refreshURI = OAuthResource
				.getOAuthRefreshTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId());
		OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
		// Unlike the mobile overload below, an audit failure here propagates, and that happens
		// after the token has already been stored.
		auditOAuth(params.getOAuthClientObject(), zuid, zaid, params.getRemoteAddr(), resp.getResourceInstance(), null, params.getUserAgent(240),
				OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(), null, params.isClientPortal());
		// The plain token is read from the URI object the POST was sent on, not from the
		// response's resource instance.
		String refToken = ((String) refreshURI.getAttribute("Token"));
		OAuthRefreshToken refToken1 = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId(), resp.getResourceInstance(), true);
		String expiryProp = getClientPropertyValue(params.getOAuthClientObject(), OAuthClientPropertiesConstants.ACCESS_TOKEN_EXPIRY_TIME.getOAuthClientProperty());
		// The default is 3600000 ms, one hour. A configured value must parse as a long, or
		// NumberFormatException is thrown after the token is stored.
		long expiryTime = expiryProp == null ? 3600000L : Long.parseLong(expiryProp);
		String accessToken = generateAccessToken(params, refToken1, expiryTime);
		OAuthResponse response = new OAuthResponse();
		response.setRefreshToken(refToken);
		response.setAccessToken(accessToken);
		response.setTokenType(OAuthTokenType.Bearer);
		// The expiry is reported in the same milliseconds used above, narrowed to int.
		response.setExpires(Long.valueOf(expiryTime).intValue());
		return response;
	}
	
	
	public static boolean addextraScopesForRefreshToken(String clientID, String refreshtoken,
			List<OAuthScopeDetails> scopes, long zuid, OAuthParams params) throws ResourceException, OAuthException, IAMException {
		return addextraScopesForRefreshToken(clientID,refreshtoken,scopes,zuid, params.getRemoteAddr(), params.getUserAgent(240));
	}
	
	public static boolean addextraScopesForRefreshToken(String clientID, String refreshtoken, List<OAuthScopeDetails> scopes, long zuid, String remoteAddress,String userAgent)
			throws ResourceException, OAuthException, IAMException {
		return addextraScopesForRefreshToken(clientID, refreshtoken, scopes, zuid, remoteAddress, userAgent, OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP);
	}
	
	public static boolean addextraScopesForRefreshToken(String clientID, String refreshtoken, List<OAuthScopeDetails> scopes, long zuid, String remoteAddress,String userAgent, OAuthAuditOpeation op)
			throws ResourceException, OAuthException, IAMException {
		OAuthRefreshToken refTok = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(clientID),clientID, refreshtoken, true);
		// The token must exist and belong to zuid. The owner check compares the decimal string of
		// zuid case-insensitively.
		if (refTok == null || !refTok.getUserZid().equalsIgnoreCase(String.valueOf(zuid))) {
			throw new OAuthException(OAuthErrorCode.invalid_code);
		}
		return addextraScopesForRefreshToken(clientID, refTok, scopes, null,null, zuid, remoteAddress, userAgent, op);
	}

	public static boolean addextraScopesForRefreshToken(String clientID, OAuthRefreshToken refreshtoken,List<OAuthScopeDetails> scopes, long zuid, String remoteAddress,String userAgent, OAuthAuditOpeation op)
					throws ResourceException, OAuthException, IAMException {
		return addextraScopesForRefreshToken(clientID,refreshtoken,scopes,null,null,zuid,remoteAddress,userAgent,op);
	}
	
	public static boolean addextraScopesForRefreshToken(String clientID, OAuthRefreshToken refreshtoken, List<OAuthScopeDetails> scopes, List<OAuthTokenOrgInfo> approvedOrgs, List<String> servicesWithNoOrgs, long zuid, String remoteAddress,String userAgent, OAuthAuditOpeation op)
			throws ResourceException, OAuthException, IAMException {
		// This maps scope id to the operation bits already granted on the token, and it is updated
		// as scopes are merged so repeated ids within one call merge too.
		Map<String, BitSet> existingScopes = new HashMap<String, BitSet>();
		if(refreshtoken.getOAuthRefreshTokenScopesList()!=null) {
			for (OAuthRefreshTokenScopes scop : refreshtoken.getOAuthRefreshTokenScopesList()) {
			existingScopes.put(scop.getScopeId(), AccountsUtil.toBitSet(scop.getAllowedOperations()));
			}
		}
		
		OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(refreshtoken.getParent().getOauthAppGroupId(), clientID, false);
		if (client == null) {
			throw new OAuthException(OAuthErrorCode.invalid_client);
		}
		String zaid= null;
		// Approved orgs are upserted onto the token before any scope is written.
		if(approvedOrgs != null)
		{
			for(OAuthTokenOrgInfo oat : approvedOrgs)
			{
			OAuthRefreshTokenOrgInfo.Builder grntTokenorgInfo = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo.newBuilder().setServiceName(oat.getServiceName()).setZid(oat.getZid()).setZidtype(oat.getZidType());
			OAuthResource.getOAuthRefreshTokenOrgInfoURI(refreshtoken.getParent().getOauthAppGroupId(),
					refreshtoken.getParent().getClientId(),
					refreshtoken.getRefreshToken(),
					oat.getZid()).POSTONPUT(grntTokenorgInfo.build());
			}
		}
		for (OAuthScopeDetails scope : scopes) {
			for (AppResourceProto.App.Scope sc : scope.getScope().getScopes()) {
				// Scopes of apps whose service has no org are skipped entirely.
				if(servicesWithNoOrgs != null && servicesWithNoOrgs.contains(scope.getAppName())) {
					 continue;
				}
				BitSet ops = scope.getOperationsAsBitSet();
				if (existingScopes.containsKey(sc.getScopeId())) {
					// The new operations are the union of the requested and existing bits. If the
					// union adds nothing, the scope is left untouched and no write is made. For
					// example, existing {READ,WRITE} plus requested {READ} is skipped.
					ops.or(existingScopes.get(sc.getScopeId()));
					if(ops.equals(existingScopes.get(sc.getScopeId()))) {
						continue;
					}
				}
				int allowedOp = AccountsUtil.toInt(ops);
				existingScopes.put(sc.getScopeId(), ops);
				// For user-type tokens, the user's access grant is updated to match, except for
				// internal mobile clients. zaid is only resolved in this branch, so the audit gets
				// a null zaid for org tokens or when every scope was skipped.
				if(!OAuthToken.ZIDType.getzidType(refreshtoken.getZidType()).isOrgZidType())
				{
				 zaid = RestProtoUtil.getZAIDFromZUID(zuid); 
				 if(!OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isInternalMobileClient()){
					 Accounts.getOAuthAccessGrantScopesURI(zaid, zuid, client.getClientZid(), sc.getScopeId())
						.POSTONPUT(OAuthAccessGrantScopes.newBuilder().setScopeId(sc.getScopeId()).setAllowedOperations(allowedOp).build());
				 }
				}
				OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder()
						.setScopeId(sc.getScopeId()).setAllowedOperations(allowedOp);
					OAuthResource
							.getOAuthRefreshTokenScopesURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, refreshtoken.getRefreshToken(),
									sc.getScopeId())
							.POSTONPUT(authScope.build());
			}
		}
		
		// A null operation is audited as a mobile-app scope update, the same default as the
		// shorter overloads.
		if(op == null) {
			op = OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP;
		}
		auditOAuth(client, String.valueOf(zuid),zaid, remoteAddress, refreshtoken.getRefreshToken(), null, userAgent,op, System.currentTimeMillis(), null, ClientPortalUtil.isClientServer());
		return true;
	}

	/**
	 * This overload stores the scopes as given, with no accessibility check and no widening of ALL
	 * or WRITE. It returns only the refresh token string.
	 */
	public static String generateRefreshToken(String zuid, String zaid, List<OAuthScopeDetails> scopeDetails,
			OAuthParams params, String mobileKey, String deviceInfo) throws ResourceException, OAuthException {
		OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(zuid)
				.setZidType(OAuthToken.ZIDType.USER.getZidTypeAsInt());
		List<ScopeDetails> scpDetails = OAuthScope.getasScopeDetails(scopeDetails);
		for (ScopeDetails scope : scpDetails) {
			OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder()
					.setScopeId(scope.getScopeID()).setAllowedOperations(scope.getOperationsAsInt());
			accBuilder.addOAuthRefreshTokenScopes(authScope);
		}
		OAuthRefreshTokenURI refreshURI = OAuthResource
				.getOAuthRefreshTokenURI(params.getOAuthClientObject().getParent().getOauthAppGroupId(), params.getClientId());
		if (mobileKey != null) {
			// The mobile key is stored on the token under the key name M_PRIVATE_KEY.
			accBuilder.addOAuthRefreshTokenKey(
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey.newBuilder()
							.setKeyName("M_PRIVATE_KEY").setKeyValue(mobileKey));
		}
		if (deviceInfo != null) {
			accBuilder.setDeviceName(deviceInfo);
		}

		OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
		// Audit failure is logged and swallowed, so the token is still returned.
		try {
			auditOAuth(params.getOAuthClientObject(), zuid, zaid, params.getRemoteAddr(), resp.getResourceInstance(), null, params.getUserAgent(240),
					OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(), null, params.isClientPortal());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
		}
		return ((String) refreshURI.getAttribute("Token"));
	}

	/**
	 * This returns true when the POST yields a resource instance.
	 */
	public static boolean addRemoteLoginKey(String cleintID, String key) throws ResourceException {
		return OAuthResource
				.getOAuthClientPropertiesURI(getOAuthGroupForClientID(cleintID), cleintID,
						OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY)
				.POST(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder()
						.setPropName(
								OAuthClientPropertiesConstants.REMOTE_AUTHENTICATION_KEY.getOAuthClientProperty())
						.setPropValue(key).build())
				.getResourceInstance() != null;
	}

	public static boolean deleteMobileRefreshToken(String clientID, String refreshToken)
			throws ResourceException, IAMException {
		// The lookup is filtered by the current user's zuid. A token owned by another user, or an
		// unknown token, yields false without deleting anything.
		OAuthRefreshToken ort = OAuthResource
				.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID,refreshToken)
				.getQueryString().setCriteria(
						new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, IAMUtil.getCurrentUser().getZuid()))
				.build().GET();
		if (ort != null) {
			OAuthClient oauthclient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(ort.getParent().getOauthAppGroupId(), ort.getParent().getClientId(), false);
			return deleteMobileRefreshToken(oauthclient, ort, IAMUtil.getCurrentUser());
		}
		return false;// no such refreshtoken configured for the userzid
	}
}
