/*
 * Clones a mobile-app user's session onto another client, here called the device client, in three
 * steps. First, create encrypts the caller's refresh token with a random public key of the
 * mobile-app group and returns it as a session key. Next, update records the mobile user's token,
 * validity and expiry as a CloneMobileSessionInfo stored on the device refresh token, and links
 * the identifier back onto the mobile token. Then fetch issues a one-hour access token for the
 * mobile user that carries the device token's org info. The delete and deleteAll methods remove
 * the stored info. Every step is audited, and audit failures are only logged.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers.manage;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWPublicKey;
import com.adventnet.iam.api.internal.OAuthJWTCreator;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.OAuthAccessTokenURI;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthResponse;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthDefaultScope;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo;
import com.zoho.accounts.internal.oauth2.oauthapp.CloneMobileSessionInfo.CloneMobileSessionKeys;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthAuditOpeation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.RefreshTokenKeys;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CloneMobileSessionResource extends ICRESTResourceHandler{

	private static final java.util.logging.Logger LOGGER = Logger.getLogger(CloneMobileSessionResource.class.getName());

	public ResourceObject fetch(ICRESTUri uri, String identifier) throws ICRESTException {
		
		// Requires a CloneMobileSessionInfo under the thread-local key "sessionInfo"; its mobile
		// client id and token choose whose identity the new access token carries.
		CloneMobileSessionInfo sessionInfo = (CloneMobileSessionInfo)ThreadLocalObjects.getThreadLocal("sessionInfo");
		String mobilerefreshToken = sessionInfo.getMobileRefreshToken();
		String mobileClientId = sessionInfo.getMobileClientId();
		try {
			
			OAuthClient mobileClient = OAuth2Util.getClientFromClientID(mobileClientId);
			
			// The mobile refresh token supplies the user, zid type, org type and, for non-SSO
			// clients, the scopes of the issued token.
			OAuthRefreshToken mobileToken = Util.oAuthInternalAPI.getRefreshToken(mobileClient.getParent().getOauthAppGroupId(),
					mobileClient.getClientId(), mobilerefreshToken, true);
			
			OAuthClient deviceClient = (OAuthClient)ThreadLocalObjects.getThreadLocal("oauthClientObj");
			// The device refresh token is read only for its org info, so the issued token acts as
			// the mobile user within the device token's org context.
			OAuthRefreshToken tempRefreshToken = Util.oAuthInternalAPI.getRefreshToken(deviceClient.getParent().getOauthAppGroupId(),
					deviceClient.getClientId(), sessionInfo.getDeviceRefreshToken(), true);
			
			String token = null;
		
			// The flag defaults to false: when it is on, a self-contained JWT is built; when it is
			// off, an access-token record is stored and its generated value is returned.
			if((boolean)AccountsConfiguration.getConfigurationTyped("clone.session.jwt.enabled", false)) {
				OAuthJWTCreator creator = new OAuthJWTCreator();
				// The same identifier serves as both the JWT id and the session id, which ties the
				// token to the cloned session.
				creator.setJTI(identifier);
				creator.setSessionId(identifier);
				// SSO mobile-app clients take their scopes from the default scopes of the app
				// client that update stored as APP_CLIENT_ID, not from the mobile token; a scope
				// lookup failure becomes IAM error OA106.
				if(mobileClient.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
				{
					OAuthClient appClient = OAuth2Util.getClientFromClientID(sessionInfo.getAppClientId());
					OAuthDefaultScope defScope = new OAuthDefaultScope(appClient.getOAuthClientScopesList());
					try {
						creator.setScope(OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(defScope.getDefaultScopes(),false)));
					}
					catch (OAuthException e) {
						LOGGER.log(Level.SEVERE, "Exception while getting scopes", e);
						throw new IAMException(IAMException.IAMErrorCode.OA106);
					}
				}else {
					creator.setScopes(mobileToken.getOAuthRefreshTokenScopesList());
				}
				creator.setTokenDetails(mobileToken.getZidType(), mobileToken.getOrgType(), mobileToken.getUserZid());
				creator.setClientDetails(deviceClient.getClientZid(), deviceClient.getClientType());
				creator.setUserOrgInfoDetails(tempRefreshToken.getOAuthRefreshTokenOrgInfoList());
				
				// The "jwt_" prefix sets this token apart from the stored-token form returned by
				// the other branch.
				token = new StringBuilder("jwt_").append(creator.buildJWT()).toString();
				
				try {
					// Audit errors are caught and logged at INFO level so that they never stop the
					// token from being returned.
					OAuth2Util.auditOAuth(deviceClient, mobileToken.getUserZid(), deviceClient.getZid(), uri.getRemoteIp(), mobilerefreshToken,
							identifier, null, uri.getUserAgent(), OAuthAuditOpeation.CLONE_SESSION_ACCESS_TOKEN,
							System.currentTimeMillis(), null);
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while auditing ", e);
				}
			}
			else {
			
				OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(mobileToken.getUserZid())
						.setZidType(mobileToken.getZidType());
				// 3600000 ms is one hour, the same value reported as the expiry in the response
				// below.
				accBuilder.setExpiryTime(System.currentTimeMillis() + 3600000L);
				// Records the mobile refresh token on the access token so that the new token is
				// tied to the mobile user's grant.
				accBuilder.setRefreshToken(mobileToken.getRefreshToken());
				// Copies each org entry of the device token field by field into the access-token
				// org info.
				for (OAuthRefreshToken.OAuthRefreshTokenOrgInfo info : tempRefreshToken.getOAuthRefreshTokenOrgInfoList()) {
					OAuthAccessTokenOrgInfo.Builder acceptedOrg = OAuthAccessTokenOrgInfo.newBuilder().setZid(info.getZid())
							.setZidtype(info.getZidtype()).setServiceName(info.getServiceName()).setOrgType(info.getOrgType());
					accBuilder.addOAuthAccessTokenOrgInfo(acceptedOrg);
				}
				
				if(mobileClient.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType())
				{	
					OAuthClient appClient = OAuth2Util.getClientFromClientID(sessionInfo.getAppClientId());
					OAuthDefaultScope defScope = new OAuthDefaultScope(appClient.getOAuthClientScopesList());
					
					try {
						List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(OAuthScope.getScopesDetail(defScope.getDefaultScopes(),false));
						for(ScopeDetails sc : scopeDetails)
						{
							OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder()
									.setScopeId(sc.getScopeID())
									.setAllowedOperations(sc.getOperationsAsInt());
							accBuilder.addOAuthAccessTokenScopes(authScope);
						}
					}
					catch (OAuthException e) {
						LOGGER.log(Level.SEVERE, "Exception while getting scopes", e);
						throw new IAMException(IAMException.IAMErrorCode.OA106);
					}
				}
				// The access token is created under the mobile token's own app group and client,
				// and the POST exposes the generated value through the "Token" attribute.
				OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(mobileToken.getParent().getOauthAppGroupId(), mobileToken.getParent().getClientId());
				accessTokenURI.POST(accBuilder.build());
				token = (String) accessTokenURI.getAttribute("Token");
			
				try {
					OAuth2Util.auditOAuth(deviceClient, mobileToken.getUserZid(), deviceClient.getZid(), uri.getRemoteIp(), mobilerefreshToken,
							identifier, null, uri.getUserAgent(), OAuthAuditOpeation.CLONE_SESSION_ACCESS_TOKEN,
							System.currentTimeMillis(), null);
				} catch (Exception e) {
					LOGGER.log(Level.INFO, "Exception while auditing ", e);
				}
			}
			
			OAuthResponse resp = new OAuthResponse();
			resp.setTokenType(OAuthConstants.OAuthTokenType.Bearer);
			resp.setAccessToken(token);
			resp.setExpires(3600000);
			
			JSONObject jobj = (JSONObject)resp.getResponseMessage();
			
			return new DefaultResourceObject(jobj);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while creating session access token", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}
	
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		
		// The current token is cast to OAuthSuperToken, and its refresh token is the one being
		// shared for cloning.
		OAuthSuperToken suToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
		String refreshToken = suToken.getRefreshToken();
		
		OAuthClient client = (OAuthClient)ThreadLocalObjects.getThreadLocal("oauthClientObj");
		
		CloneMobileSessionInfo sessionInfo;
		try {
			// Builds the session info, including its unique id and expiry, for this client and
			// refresh token.
			sessionInfo = OAuthVerifyInstallUtil.checkAndGenerateTokenForSessionCloning(client, refreshToken);
			
			// A random public key of the mobile-app group is used, and its key id goes in front of
			// the ciphertext so that the matching private key can be chosen.
			JWPublicKey pubKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_MOBILEAPP.getOAuthAppGroupID(), false).getRandomPublicKey();
			
			Algorithm alg = new RSAlgorithm(pubKey.getPublicKey());
			// The plaintext is "uniqueId_clientId_refreshToken"; for example, unique id u1, client
			// c1 and token rt give "u1_c1_rt".
			String refreshTokenWithKey = new StringBuilder(sessionInfo.getUniqueId()).append('_').append(client.getClientId()).append('_').append(refreshToken).toString();
			String encryptedToken = alg.encrypt(refreshTokenWithKey);
			// The session key has the form "keyId:ciphertext".
			String encryptedTokenWithKeyId = new StringBuilder(pubKey.getKeyId()).append(":").append(encryptedToken).toString();
			
			try {
				// The encrypted token and the raw refresh token are passed as the audit values for
				// session creation.
				OAuth2Util.auditOAuth(client, suToken.getUserZID(), client.getZid(), uri.getRemoteIp(), encryptedToken, refreshToken, null, uri.getUserAgent(), OAuthAuditOpeation.CLONE_SESSION_CREATION, System.currentTimeMillis(), null);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while auditing ", e);
			}
			
			JSONObject response = new JSONObject();
			response.put("session_key", encryptedTokenWithKeyId);
			// Expiry is held in epoch seconds, so current milliseconds are divided by 1000; for
			// example, an expiry of 1000 at now=400000 ms gives 600 seconds left.
			response.put("expiry_in", sessionInfo.getExpiryTime() - (System.currentTimeMillis()/1000));
			response.put("interval", 10);
			
			return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(response));
			
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while creating session key", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject) throws ICRESTException {
		
		CloneMobileSessionInfo sessionInfo = (CloneMobileSessionInfo)ThreadLocalObjects.getThreadLocal("sessionInfo");

		OAuthSuperToken suToken = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
		String refreshToken = suToken.getRefreshToken();
		// The validity value is added to the current epoch seconds to give SESSION_VALIDITY below.
		int validity = resourceObject.getInt("validity");
		String mobileAppClient = (String)resourceObject.get("mobile_client_id");
		
		try {
			
			// Looks up the caller's own refresh token by its value alone; its parent client
			// becomes USER_MOBILE_CLIENT.
			OAuthRefreshToken mobileRefreshToken = Util.oAuthInternalAPI.getRefreshToken(refreshToken, true);
			
			sessionInfo.setValue(CloneMobileSessionKeys.USER_MOBILE_CLIENT, mobileRefreshToken.getParent().getClientId());
			
			// APP_CLIENT_ID is set only when mobile_client_id is given, the caller is an SSO
			// mobile app, and the id differs, ignoring case, from the token's own client; fetch
			// reads it to choose scopes.
			if(Util.isValid(mobileAppClient) && suToken.getClientType() == OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() && !mobileAppClient.equalsIgnoreCase(mobileRefreshToken.getParent().getClientId()))
			{
				sessionInfo.setValue(CloneMobileSessionKeys.APP_CLIENT_ID, mobileAppClient);
			}
			sessionInfo.setValue(CloneMobileSessionKeys.USER_MOBILE_TOKEN, refreshToken);
			// Sets expiry to now plus 24 hours in epoch seconds; for example, now=1,000,000,000 ms
			// gives (1,000,000,000+86,400,000)/1000 = 1,086,400.
			sessionInfo.setValue(CloneMobileSessionKeys.EXPIRY_TIME, (System.currentTimeMillis() + 86400000L)/1000);
			sessionInfo.setValue(CloneMobileSessionKeys.SESSION_VALIDITY, (System.currentTimeMillis()/1000) + validity);
			sessionInfo.setValue(CloneMobileSessionKeys.USER_ZUID, IAMUtil.getCurrentUser().getZuid());		
			
			// Finds the device token through the client id and device token kept in the session
			// info.
			OAuthRefreshToken tempRefreshToken = Util.oAuthInternalAPI.getRefreshToken(OAuth2Util.getOAuthGroupForClientID(sessionInfo.getClientId()), sessionInfo.getClientId(), sessionInfo.getDeviceRefreshToken(), true);
			
			// The whole session info, serialized with toString, is written with PUT as the
			// CLONE_SESSION_INFO key on the device refresh token.
			OAuthRefreshTokenKey tokenKey = OAuthRefreshTokenKey.newBuilder().setKeyName(RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).setKeyValue(sessionInfo.toString()).build();
			
			OAuthResource.getOAuthRefreshTokenKeyURI(tempRefreshToken.getParent().getOauthAppGroupId(), tempRefreshToken.getParent().getClientId(), sessionInfo.getDeviceRefreshToken(),RefreshTokenKeys.CLONE_SESSION_INFO.getKeyName()).PUT(tokenKey);
			
			// This reverse link stores the session identifier under CLONE_SESSION_ASSOCIATED_TOKEN
			// on the mobile user's refresh token.
			tokenKey = OAuthRefreshTokenKey.newBuilder().setKeyName(RefreshTokenKeys.CLONE_SESSION_ASSOCIATED_TOKEN.getKeyName()).setKeyValue(identifier).build();
			
			OAuthResource.getOAuthRefreshTokenKeyURI(mobileRefreshToken.getParent().getOauthAppGroupId(), mobileRefreshToken.getParent().getClientId(), refreshToken,RefreshTokenKeys.CLONE_SESSION_ASSOCIATED_TOKEN.getKeyName()).POSTONPUT(tokenKey);
			
			try {
				OAuth2Util.auditOAuth(OAuth2Util.getClientFromClientID(sessionInfo.getClientId()), mobileRefreshToken.getUserZid(), tempRefreshToken.getUserZid(), uri.getRemoteIp(), identifier, sessionInfo.getDeviceRefreshToken(), null, uri.getUserAgent(), OAuthAuditOpeation.CLONE_SESSION_ASSOCIATION, System.currentTimeMillis(), null);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while auditing ", e);
			}
			
			// The response has no body; success is shown only by the absence of an exception.
			return new WriteResourceObject(uri);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while creating associating session", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}		
	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		// The device client and device refresh token come from the thread-local session info, as
		// they do in fetch and update.
		CloneMobileSessionInfo sessionInfo = (CloneMobileSessionInfo)ThreadLocalObjects.getThreadLocal("sessionInfo");
		try {
			OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(sessionInfo.getClientId()), sessionInfo.getClientId(), false);
			// Only the CLONE_SESSION_INFO key on the device token is removed here, and the
			// returned status reports whether the deletion happened.
			boolean status = OAuthDBUtil.deleteRefreshTokenKey(client.getParent().getOauthAppGroupId(), client.getClientId(), sessionInfo.getDeviceRefreshToken(), OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO);
			try {
				OAuth2Util.auditOAuth(client, sessionInfo.getZuid(), client.getZid(), uri.getRemoteIp(), identifier, sessionInfo.getDeviceRefreshToken(), null, uri.getUserAgent(), OAuthAuditOpeation.CLONE_SESSION_TERMINATION, System.currentTimeMillis(), null);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while auditing ", e);
			}
			return status;
		} catch (IAMException e) {
			LOGGER.log(Level.INFO, "Exception while deleting session ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		OAuthSuperToken token = (OAuthSuperToken)AccountsUtil.getCurrentOAuthToken();
		String refreshToken = token.getRefreshToken();
		try {
			// Unlike delete, this resolves the client from the current token's client zid and
			// treats the caller's own refresh token as the device token.
			OAuthClient client = OAuth2Util.getClientfromClientZID(token.getClientZID());
			// The session info is read before its key is deleted so that the audit can still
			// record its zuid, unique id and device token.
			CloneMobileSessionInfo sessionInfo = OAuthVerifyInstallUtil.getCloneSessionInfo(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken);
			boolean status = OAuthDBUtil.deleteRefreshTokenKey(client.getParent().getOauthAppGroupId(), client.getClientId(), refreshToken, OAuthConstants.RefreshTokenKeys.CLONE_SESSION_INFO);
			try {
				OAuth2Util.auditOAuth(client, sessionInfo.getZuid(), client.getZid(), uri.getRemoteIp(), sessionInfo.getUniqueId(), sessionInfo.getDeviceRefreshToken(), null, uri.getUserAgent(), OAuthAuditOpeation.CLONE_SESSION_TERMINATION, System.currentTimeMillis(), null);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Exception while auditing ", e);
			}
			return status;
		} catch (ResourceException e) {
			LOGGER.log(Level.INFO, "Exception while deleting session ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);			
		}
	}

}
