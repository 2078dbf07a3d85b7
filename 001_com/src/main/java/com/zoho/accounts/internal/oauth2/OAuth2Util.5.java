package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.OAuthTokenManager;
import com.adventnet.iam.User;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResource.OAuthRefreshTokenURI;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class OAuth2Util {

	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	private static JSONObject getExtraAccessTokenClaims(OAuthParams oauthparams,
			OAuthRefreshToken refToken) throws IAMException, OAuthException, ResourceException {
		String charmServiceName = OIDCJWTCreator.getLaunchServiceContext();
		// Claims are built only when the launch service context matches the custom scope's service
		// name. Otherwise the result is null.
		if (IAMUtil.isValid(charmServiceName) && oauthparams.getCustomScopeIntf() != null && charmServiceName.equalsIgnoreCase(oauthparams.getCustomScopeIntf().getServiceName())) {
			JSONObject tokenCliams = new JSONObject();
			JSONObject serviceBasedConfs = new JSONObject();
			JSONObject jobj = new JSONObject();
			String key = null;
			if(refToken.getOAuthRefreshTokenKeyCount() > 0) {
				// Only the first "l_p" key is used. With no such key, "extraUserInput" is put as
				// null.
				for(OAuthRefreshTokenKey refKey : refToken.getOAuthRefreshTokenKeyList()) {
					if(refKey.getKeyName().equals("l_p")) {
						key = refKey.getKeyValue();
						break;
					}
				}
			}
			jobj.put("extraUserInput", key);
			List<OAuthRefreshTokenOrgInfo> refTokenInfo = refToken.getOAuthRefreshTokenOrgInfoList();
			if(refTokenInfo != null) {
				for(OAuthRefreshTokenOrgInfo inf : refTokenInfo) {
					String serviceName = inf.getServiceName().toLowerCase();
					if(serviceName.equalsIgnoreCase(charmServiceName)) {
						// Only these zid types add a zid or app_id. Other types still register the
						// service entry without either.
						if(inf.getZidtype() == OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt() || inf.getZidtype() == OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt()) {
							jobj.put("zid", inf.getZid());
						} else if (inf.getZidtype() == OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt()) {
							jobj.put("app_id", inf.getZid());
						}
						// The same jobj is shared by every matching org entry, so a later entry
						// overwrites zid or app_id set by an earlier one.
						serviceBasedConfs.put(serviceName, jobj);
					}
				}
			}
			// This guarantees an entry under charmServiceName even when no org info matched or the
			// stored name differed only in case.
			serviceBasedConfs.put(charmServiceName, jobj);
			fetchAndSetAccessTokenClaims(null, tokenCliams, oauthparams, charmServiceName, serviceBasedConfs, refToken.getUserZid());
			return tokenCliams;
		}
		return null;
	}

	private static OAuthResponse getUnConfirmedMobileUserToken(OAuthResponse response, User user, OAuthRefreshToken refToken, OAuthParams oauthParams) throws ResourceException, OAuthException {
		OAuthRefreshTokenKey key = OAuthResource.getOAuthRefreshTokenKeyURI(refToken.getParent().getOauthAppGroupId(), refToken.getParent().getClientId(), (refToken.getRefreshToken()),"confirmation_code_count").GET();
		int count = 1;
		if(key != null) {
			count = IAMUtil.getInt(key.getKeyValue());
			count++;
		}

		// The stored count is incremented on every call, and the first call with no stored key
		// counts as 1. The eighth call (count 8) deletes the refresh token instead of issuing a
		// new temporary token.
		if(count > 7) {
			boolean isdeleted = deleteMobileRefreshToken(oauthParams.getOAuthClientObject(), refToken, user);
			// The error code tells the caller whether the token is now gone (invalid_mobile_code)
			// or still present with the limit reached.
			if(isdeleted) {
				response.setErrorMessage(OAuthErrorCode.invalid_mobile_code);
			} else {
				response.setErrorMessage(OAuthErrorCode.confirmation_limit_reached);
			}
			return response;
		}

		try {
			JSONObject job = new JSONObject();
			job.put("ZUID", user.getZUID());
			job.put("CID", refToken.getParent().getClientId());
			job.put("APP_CID", oauthParams.getAppOriginalClientID());
			String details = job.toString();
			// The temporary token lives 5*60*1000 = 300000 ms (5 minutes). Its details JSON binds
			// it to this user, this client and the app's original client id.
			String token = CSPersistenceAPIImpl.generateTempToken(user.getZaid(), user.getZuid(), details, true, 5*60*1000L, AccountsConstants.TokenType.mobile_uncomfirmed.name(), oauthParams.getUserAgent(200), oauthParams.getRemoteAddr(), null);
			response.setExtraMessage("unc_token", token);
			// The counter is stored only after the temporary token is created. If anything above
			// throws, the count is not advanced, but the caller still gets unconfirmed_user.
			OAuthResource.getOAuthRefreshTokenKeyURI(refToken.getParent().getOauthAppGroupId(),
					refToken.getParent().getClientId(),
					refToken.getRefreshToken(),
					"confirmation_code_count").POSTONPUT(OAuthRefreshTokenKey.newBuilder().
					setKeyName("confirmation_code_count").setKeyValue(String.valueOf(count)).build());
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		// This is set on every non-limit path, including when the token generation failed and was
		// only logged.
		response.setErrorMessage(OAuthErrorCode.unconfirmed_user);
		return response;
	}

	public static String getMDMTokenFromDigest(HttpServletRequest requset, String mdmTokenDigest, User user) {
		try {
			mdmTokenDigest = OAuthMobileSSOUtil.decryptWithAESForToken(mdmTokenDigest);
			// The decrypted value is expected as "<token>_<millis>", as built by
			// getMDMTokenDigest. A token that itself contains "_" gives more than two parts and
			// yields null.
			String[] data = mdmTokenDigest.split("_");
			if (data.length != 2 || SigninUtil.isDigestExpired(IAMUtil.getLong(data[1]))) {
				return null;
			}
			return data[0];

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting MDM token digest ", e);
			return null;
		}
	}

	public static String getMDMTokenDigest(String apiToken) throws Exception {
			// The current time is appended so the reader can check expiry. An invalid apiToken
			// gives null, not an exception.
			return Util.isValid(apiToken) ? "mdm-" + OAuthMobileSSOUtil.encryptWithAESForMDMToken(apiToken + "_" + System.currentTimeMillis()) : null;
	}

	private static String generateScopeUpdateToken(OAuthParams oAuthParams, OAuthRefreshToken refreshToken) throws ResourceException, OAuthException {
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(refreshToken.getUserZid()).setZidType(refreshToken.getZidType());
		accBuilder.setRefreshToken(refreshToken.getRefreshToken());
		ScopeDetails scopeDetail = (ScopeDetails) OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(new String[] {OAuthConstants.OAuthInternalScope.SCOPEUPDATE.name()}, false)).get(0);
		OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(scopeDetail.getScopeID());
		authScope.setAllowedOperations(scopeDetail.getOperationsAsInt());
		accBuilder.addOAuthAccessTokenScopes(authScope);
		// The scope-update access token expires after 10*60*1000 = 600000 ms (10 minutes). It
		// carries only the SCOPEUPDATE internal scope and is linked to the given refresh token.
		accBuilder.setExpiryTime(System.currentTimeMillis()+10*60*1000L);

		OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(refreshToken.getParent().getOauthAppGroupId(), refreshToken.getParent().getClientId());
		OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
		String zaid = CSUtil.getZAIDFromZuid(refreshToken.getUserZid());
		auditOAuth(oAuthParams.getOAuthClientObject(), refreshToken.getUserZid(), zaid, oAuthParams.getRemoteAddr(), resp.getResourceInstance(), refreshToken.getRefreshToken(), oAuthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.UPDATE_REFRESH_TOKEN_SCOPES, System.currentTimeMillis(), null, oAuthParams.isClientPortal());
		return (String) accessTokenURI.getAttribute("Token");
	}

	private static String generateRefreshToken(OAuthDeviceToken devttoken,OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException {
		// A device token without scopes produces no refresh token, and null is returned.
		if(devttoken.getOAuthDeviceTokenScopesList() != null && !devttoken.getOAuthDeviceTokenScopesList().isEmpty()) {
			String refreshToken = oauthParams.getParameter("refresh_token");
			if(refreshToken != null) {
				String tokenHash = OAuth2Util.getTokenHash(refreshToken, true);
				OAuthRefreshToken refTok = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(devttoken.getParent().getOauthAppGroupId(), devttoken.getParent().getClientId(), refreshToken, false);
				// An existing refresh token can be extended only by a device token of the same
				// user. Anything else is rejected as invalid_code.
				if(refTok == null || !refTok.getUserZid().equalsIgnoreCase(devttoken.getUserZid())) {
					throw new OAuthException(OAuthErrorCode.invalid_code);
				}
				Map<String,BitSet> existingScopes = new HashMap<>();
				if(refTok.getOAuthRefreshTokenScopesList() != null) {
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes scop : refTok.getOAuthRefreshTokenScopesList()) {
						existingScopes.put(scop.getScopeId(), AccountsUtil.toBitSet(scop.getAllowedOperations()));
					}
				}
				List<OAuthDeviceTokenScopes> scopeList = devttoken.getOAuthDeviceTokenScopesList();
				for(OAuthDeviceTokenScopes scope : scopeList) {
					OAuthScope scopeObj = OAuthScope.getOAuthScope(scope.getScopeId());
					// This map is rebuilt for each device scope, so operations are merged only
					// among the ids of one scope object.
					Map<String,BitSet> allScopes = new HashMap<String,BitSet>();
					for(String sc : scopeObj.getScopeIds()) {
						if(allScopes.containsKey(sc)) {
							BitSet op = AccountsUtil.toBitSet(scope.getAllowedOperations());
							BitSet bs = allScopes.get(sc);
							op.or(bs);
							allScopes.put(sc, op);
						} else {
							allScopes.put(sc,  AccountsUtil.toBitSet(scope.getAllowedOperations()));
						}
					}
					for(Entry<String,BitSet> entry : allScopes.entrySet()) {
							OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes.Builder authScope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes.newBuilder().setScopeId(entry.getKey()).setAllowedOperations(AccountsUtil.toInt(entry.getValue()));
							OAuthResource.getOAuthRefreshTokenScopesURI(devttoken.getParent().getOauthAppGroupId(), devttoken.getParent().getClientId(), tokenHash, scope.getScopeId()).POSTONPUT(authScope.build());
					}
				}
				String zaid = CSUtil.getZAIDFromZuid(devttoken.getUserZid());
				auditOAuth(oauthParams.getOAuthClientObject(), devttoken.getUserZid(), zaid, oauthParams.getRemoteAddr(), tokenHash, devttoken.getDeviceToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP, System.currentTimeMillis(), null, oauthParams.isClientPortal());
				// On this path the caller's own refresh token is returned unchanged; no new token
				// is created.
				return refreshToken;
			}
			OAuthRefreshToken.Builder accBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.newBuilder().setUserZid(devttoken.getUserZid()).setZidType(devttoken.getZidType());
			List<OAuthDeviceTokenScopes> scopeList = devttoken.getOAuthDeviceTokenScopesList();
			// This map is shared across all device scopes, so an id reached from several scopes
			// gets the union of their operations.
			Map<String,BitSet> allScopes = new HashMap<String,BitSet>();
			for(OAuthDeviceTokenScopes scope : scopeList) {
				OAuthScope scopeObj = OAuthScope.getOAuthScope((scope.getScopeId()));
				if(scopeObj == null) {
					// Scope ids that are unknown here are kept only if they name an internal
					// scope, with NONE operations. Any other unknown id is dropped.
					OAuthConstants.OAuthInternalScope intScope = OAuthConstants.OAuthInternalScope.getInternalscope(scope.getScopeId());
					if(intScope != null) {
						allScopes.put(scope.getScopeId(), AccountsUtil.toBitSet(OAuthTokenManager.OAuthScopeOperation.NONE.getValue()));
					}
				} else {
					for(String sc : scopeObj.getScopeIds()) {
						if(allScopes.containsKey(sc)) {
							BitSet op = AccountsUtil.toBitSet(scope.getAllowedOperations());
							BitSet bs = allScopes.get(sc);
							op.or(bs);
							allScopes.put(sc, op);
						} else {
							allScopes.put(sc,  AccountsUtil.toBitSet(scope.getAllowedOperations()));
						}
					}
				}
			}
			for(Entry<String,BitSet> entry : allScopes.entrySet()) {
				OAuthRefreshToken.OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshToken.OAuthRefreshTokenScopes.newBuilder().setScopeId(entry.getKey()).setAllowedOperations(AccountsUtil.toInt(entry.getValue()));
				accBuilder.addOAuthRefreshTokenScopes(authScope);
			}
			List<OAuthDeviceTokenOrgInfo> orgInfoList = devttoken.getOAuthDeviceTokenOrgInfoList();
			if(orgInfoList != null && !orgInfoList.isEmpty()) {
				for(OAuthDeviceTokenOrgInfo orgInfo : orgInfoList) {
					OAuthRefreshTokenOrgInfo.Builder authScope = OAuthRefreshTokenOrgInfo.newBuilder().setZid(orgInfo.getZid()).setZidtype(orgInfo.getZidtype()).setServiceName(orgInfo.getServiceName());
					accBuilder.addOAuthRefreshTokenOrgInfo(authScope);
				}
			}
			
			OAuthRefreshTokenURI refreshURI = OAuthResource.getOAuthRefreshTokenURI(devttoken.getParent().getOauthAppGroupId(), devttoken.getParent().getClientId());
			OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
			String zaid = CSUtil.getZAIDFromZuid(devttoken.getUserZid());
			auditOAuth(oauthParams.getOAuthClientObject(), devttoken.getUserZid(), zaid, oauthParams.getRemoteAddr(), resp.getResourceInstance(), devttoken.getDeviceToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(), null, oauthParams.isClientPortal());
			// The new token string comes from the POSTed URI's "Token" attribute, not from the
			// stored record.
			return (String) refreshURI.getAttribute("Token");
		}
		return null;
	}
}
