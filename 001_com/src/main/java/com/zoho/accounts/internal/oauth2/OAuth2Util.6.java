package com.zoho.accounts.internal.oauth2;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.api.internal.OIDCJWTCreator;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken.OAuthGrantTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthClientType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthInternalScope;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.ResourceException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuth2Util {
	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());
	
	/**
	 * Issues or extends a refresh token from a grant. Returns null when the grant carries no
	 * scopes. If the request already holds a refresh_token, the grant's scopes are merged into
	 * that token and the same string is returned. Otherwise a new token is stored and its value
	 * returned.
	 */
	private static String generateRefreshToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthGrantToken grnttoken,OAuthGrantTokenInfo grntInfo, OAuthParams oauthParams) throws ResourceException, OAuthException, IAMException {
		
		if(grnttoken.getOAuthGrantTokenScopesList()==null || grnttoken.getOAuthGrantTokenScopesList().isEmpty()) {
			return null;
		}
		
		String refreshToken = 	oauthParams.getParameter("refresh_token");
		// Stored refresh tokens are looked up by this hash, not by the raw value.
		String tokenHash=getTokenHash(refreshToken,true);
		
		if(refreshToken!=null) {
			OAuthRefreshToken refTok = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRefreshToken(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(), tokenHash, true) ;
			// The presented token must exist and belong to the grant's user (compared ignoring
			// case). Otherwise the whole request fails with invalid_code.
			if(refTok!=null && refTok.getUserZid().equalsIgnoreCase(grnttoken.getUserZid())) {
				Map<String, BitSet> existingScopes = new HashMap<String,BitSet>();
				if(refTok.getOAuthRefreshTokenScopesList() != null) {
					for(Iterator<OAuthRefreshTokenScopes> scop =refTok.getOAuthRefreshTokenScopesList().iterator();scop.hasNext();) {
						OAuthRefreshTokenScopes next = scop.next();
						BitSet scopeBits = AccountsUtil.toBitSet(next.getAllowedOperations());
						existingScopes.put(next.getScopeId(),scopeBits);
					}
				}
				List<OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList() ;
				for(OAuthGrantTokenScopes scope : scopeList) {
					BitSet ops = AccountsUtil.toBitSet(scope.getAllowedOperations());
					if(existingScopes.containsKey(scope.getScopeId())) {
						// Operations are unioned, never narrowed. For example, existing bits {0,2}
						// OR grant bits {1} gives {0,1,2}.
						ops.or(existingScopes.get(scope.getScopeId()));
					}
					OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(AccountsUtil.toInt(ops));
					// Only scopes named in the grant are written. Scopes already on the token but
					// absent from the grant keep their old operations.
					OAuthResource.getOAuthRefreshTokenScopesURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(),tokenHash,scope.getScopeId()).POSTONPUT(authScope.build());
				}
				String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
				// Audit errors here propagate to the caller, unlike in generateAccessToken.
				auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid , oauthParams.getRemoteAddr(), tokenHash, grnttoken.getGrantToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.UPDATE_SCOPE_MOBILEAPP, System.currentTimeMillis(),null,oauthParams.isClientPortal());
				return refreshToken;
			} else {
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_code);
				}
		}
		else {
			// New-token path: grant scopes are copied as they are, with no merging.
			OAuthRefreshToken.Builder accBuilder = OAuthRefreshToken.newBuilder().setUserZid(grnttoken.getUserZid()).setZidType(grnttoken.getZidType()).setOrgType(grnttoken.getOrgType());
			List<OAuthGrantTokenScopes> scopeList = grnttoken.getOAuthGrantTokenScopesList() ;
			for(OAuthGrantTokenScopes scope : scopeList) {
				OAuthRefreshTokenScopes.Builder authScope = OAuthRefreshTokenScopes.newBuilder().setScopeId(scope.getScopeId()).setAllowedOperations(scope.getAllowedOperations());
				accBuilder.addOAuthRefreshTokenScopes(authScope);
			}
			
			List<OAuthGrantTokenOrgInfo> acceptedOrgs = grnttoken.getOAuthGrantTokenOrgInfoList();
			if(acceptedOrgs != null && !acceptedOrgs.isEmpty()) {
				for(OAuthGrantTokenOrgInfo org : acceptedOrgs) {
					OAuthRefreshTokenOrgInfo.Builder acceptedOrg = OAuthRefreshTokenOrgInfo.newBuilder().setZid(org.getZid()).setZidtype(org.getZidtype()).setServiceName(org.getServiceName());
					accBuilder.addOAuthRefreshTokenOrgInfo(acceptedOrg);
				}
			}
			
			OAuthClientType clientType = OAuthClientType.getClienType(oauthParams.getOAuthClientObject().getClientType());
			boolean isMobileClient = clientType.isInternalMobileClient();
			if(grntInfo!=null ) {
				
				if(isMobileClient) {
					// Mobile clients keep the grant's secret key on the token, and the device id
					// becomes the device name when present.
					accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("M_PRIVATE_KEY").setKeyValue(grntInfo.getSecretKey()));
					if(grntInfo.getDeviceId() != null) {
						accBuilder.setDeviceName(grntInfo.getDeviceId());
					}
				}else if (isMobileClient) {
					throw new OAuthException(OAuthException.OAuthErrorCode.duplicate_request);
				}
				
				// Self clients use the grant description as the device name.
				if(clientType == OAuthClientType.SELF_CLIENT) {
					accBuilder.setDeviceName(grntInfo.getDescription());
				}
				
				if(grntInfo.getScopes()!= null) {
					accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("REFRESH_TOKEN_SCOPES").setKeyValue(grntInfo.getScopes()));
				}
				
				if(grntInfo.getLaunchContextParam() != null) {
					accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("l_p").setKeyValue(grntInfo.getLaunchContextParam()));
				}
			}
			// Marks tokens issued through a public PKCE exchange.
			if(oauthParams.isPublicPKCERequest()) {
				accBuilder.addOAuthRefreshTokenKey(OAuthRefreshTokenKey.newBuilder().setKeyName("pkce_exge").setKeyValue("true"));
			}
			OAuthResource.OAuthRefreshTokenURI refreshURI =OAuthResource.getOAuthRefreshTokenURI(grnttoken.getParent().getOauthAppGroupId(),grnttoken.getParent().getClientId());
			OAuthResource.OAuthRefreshTokenURI resp = refreshURI.POST(accBuilder.build());
			String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
			auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid , oauthParams.getRemoteAddr(), resp.getResourceInstance(), grnttoken.getGrantToken(), oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.GENERATE_REFRESH_TOKEN, System.currentTimeMillis(),null,oauthParams.isClientPortal());
			// The new token value is read from the URI after POST, while the audit records the
			// created resource instance.
			return (String) refreshURI.getAttribute("Token");
		}
	}
	
	/**
	 * expiryTime is a duration added to the current time. For example, 3600000 gives an expiry one
	 * hour from now. The refresh token is stored only as its hash, and only when hashing yields a
	 * valid value.
	 */
	private static org.json.JSONObject generateAccessToken(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken grnttoken, String refreshToken, OAuthParams oauthParams, long expiryTime) throws ResourceException, OAuthException   {

		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().setUserZid(grnttoken.getUserZid()).setZidType(grnttoken.getZidType());
		accBuilder.setExpiryTime(System.currentTimeMillis() + expiryTime);
		
		String grntToken = refreshToken;
		String tokenHash = getTokenHash(grntToken,false);
		if(Util.isValid(tokenHash)) {
			accBuilder.setRefreshToken(tokenHash);
		}
		
		OIDCJWTCreator jwtCreator = null ;
		
		if( (grnttoken.getOAuthDeviceTokenScopesList()!=null) && (!grnttoken.getOAuthDeviceTokenScopesList().isEmpty())) {
			List<OAuthDeviceTokenScopes> scopeList = grnttoken.getOAuthDeviceTokenScopesList() ;
			Map<String, BitSet> allScopes = new HashMap<String,BitSet>();
			
			for(OAuthDeviceTokenScopes scope : scopeList) {
				// Scopes with no allowed operations are internal scopes and are never copied to
				// the access token. Only OIDC ones enable the id_token creator.
				if(scope.getAllowedOperations() == 0) {
					OAuthInternalScope intScope = OAuthInternalScope.getInternalscope(scope.getScopeId());
					if(intScope.isOIDCScope()) {
						if (jwtCreator == null) {
							jwtCreator = new OIDCJWTCreator();
						}
						jwtCreator.setOIDCRelatedInfo(intScope);
					}
				} else {
					// A scope group expands to its member scope ids. A member reached through
					// several groups gets the union of their operation bits.
					OAuthScope scopegrp = OAuthScope.getOAuthScope(scope.getScopeId()) ;
					for(String sc : scopegrp.getScopeIds()) {
						if(allScopes.containsKey(sc)) {
							BitSet op = AccountsUtil.toBitSet(scope.getAllowedOperations());
							BitSet bs =allScopes.get(sc);
							op.or(bs);
							allScopes.put(sc, op);
						} else {
							allScopes.put(sc,AccountsUtil.toBitSet(scope.getAllowedOperations()));
						}
					}
				}
			}
			
			for(Entry<String, BitSet> entry : allScopes.entrySet()) {
				OAuthAccessTokenScopes.Builder authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(entry.getKey()).setAllowedOperations(AccountsUtil.toInt(entry.getValue()));
				accBuilder.addOAuthAccessTokenScopes(authScope);
			}
		} 
		List<OAuthDeviceTokenOrgInfo> orgInfoList = grnttoken.getOAuthDeviceTokenOrgInfoList() ;
		
		if(orgInfoList != null && !orgInfoList.isEmpty()) {
			for(OAuthDeviceTokenOrgInfo orgInfo : orgInfoList) {
				OAuthAccessTokenOrgInfo.Builder authScope = OAuthAccessTokenOrgInfo.newBuilder().setZid(orgInfo.getZid()).setZidtype(orgInfo.getZidtype()).setServiceName(orgInfo.getServiceName());
				accBuilder.addOAuthAccessTokenOrgInfo(authScope);
			}
		}
		
		// The device token is deleted before the access token is stored, so it cannot be redeemed
		// again even if the POST below throws.
		OAuthResource.getOAuthDeviceTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId(), grnttoken.getDeviceToken()).DELETE();
		
		OAuthResource.OAuthAccessTokenURI accessTokenURI = OAuthResource.getOAuthAccessTokenURI(grnttoken.getParent().getOauthAppGroupId(), grnttoken.getParent().getClientId());
		
		OAuthResource.OAuthAccessTokenURI resp = accessTokenURI.POST(accBuilder.build());
		
		String zaid = CSUtil.getZAIDFromZuid(grnttoken.getUserZid());
		// An audit failure is only logged, so the token is still returned.
		try {	
			auditOAuth(oauthParams.getOAuthClientObject(), grnttoken.getUserZid(),zaid, oauthParams.getRemoteAddr(), resp.getResourceInstance(), tokenHash, oauthParams.getUserAgent(240), OAuthConstants.OAuthAuditOpeation.GENERATE_ACCESSTOK_GRANT,System.currentTimeMillis(),null,oauthParams.isClientPortal());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while pushing OAuthaudit", e);
		}

		org.json.JSONObject tokenDetails = new org.json.JSONObject();
		tokenDetails.put("access_token", (String) accessTokenURI.getAttribute("Token"));
		
		//OIDC specific
		org.json.JSONObject serviceBasedConfs = null;
		// A launch service context takes precedence over the client's configured access-token
		// claims.
		Object serviceConfs = OIDCJWTCreator.getLaunchServiceContext();
		if(!IAMUtil.isValid(serviceConfs)) {
			serviceConfs = getServiceBasedClaims(oauthParams.getOAuthClientObject(), oauthParams.getOIDCApp(), OIDCConstants.OIDCServiceBasedConfs.FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS);
		}
		if(IAMUtil.isValid(serviceConfs)) {
			serviceBasedConfs = new org.json.JSONObject();
			List<OAuthDeviceTokenOrgInfo> grntTokenInfo = grnttoken.getOAuthDeviceTokenOrgInfoList() ;
			if(grntTokenInfo != null) {
				for (OAuthDeviceTokenOrgInfo inf : grntTokenInfo) {
					// Service names are lowercased so that entries differing only in case share
					// one JSON object. App-account and service-org ids go under "zid",
					// application-based ids under "app_id", and any other type leaves the object
					// unchanged.
					String serviceName = inf.getServiceName().toLowerCase();
					org.json.JSONObject jobj ;
					if (serviceBasedConfs.has(serviceName)) {
						jobj = serviceBasedConfs.getJSONObject(serviceName);
					} else {
						jobj = new org.json.JSONObject();
					}
					if (inf.getZidtype() == OAuthToken.ZIDType.APPACCOUNT.getZidTypeAsInt() || inf.getZidtype() == OAuthToken.ZIDType.SERVICEORG.getZidTypeAsInt()) {
						jobj.put("zid", inf.getZid());
					} else if(inf.getZidtype() == OAuthToken.ZIDType.APPLICATION_BASED.getZidTypeAsInt()){
						jobj.put("app_id", inf.getZid());
					}
					serviceBasedConfs.put(serviceName, jobj);
				}
			}
		}
		
		fetchAndSetAccessTokenClaims(jwtCreator, tokenDetails, oauthParams, serviceConfs, serviceBasedConfs, grnttoken.getUserZid());
		
		// An id_token is produced only when an OIDC scope asked for email or profile.
		if (jwtCreator != null && (jwtCreator.isEmailNeeded() || jwtCreator.isProfileNeeded())) {
			tokenDetails.put("id_token", getJWT(grnttoken.getUserZid(), oauthParams, (String) accessTokenURI.getAttribute("Token"), null, serviceBasedConfs, jwtCreator));
		}

		return tokenDetails ;
	}

}
