/*
 * Builds and signs RS256 JWT access tokens from OAuth refresh-token data. A caller creates an
 * instance, loads claims into one shared builder through the setters, then calls buildJWT, which
 * picks a signing key and signs whatever claims have been set by then. Scope setters come in
 * pairs: one writes a per-service map of scope name to allowed operations, the other a per-scope
 * value map, and both set the audience to the distinct service names seen. The leeway field is
 * shared between the builder and the key lookup in buildJWT.
 */
package com.adventnet.iam.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthScopeVO;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.JWKeysRegistry;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuthJWTCreator {

	static final Logger LOGGER = Logger.getLogger(OAuthJWTCreator.class.getName());
	/**
	 * Claims build up here across setter calls and are never cleared by this class.
	 */
	protected JWTCreator.Builder builder = null;
    private static final int ISSUED_AT_LEEWAY=300;
    /**
     * The constructor pushes this default of 3600 into the builder, and buildJWT reuses it as the
     * key-selection leeway.
     */
    protected long leeway = 3600L;
	public OAuthJWTCreator() {
		builder = JWT.getJWTBuilder();
		builder.setType("JWT");
		builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
        builder.setIssuedAtLeeway(ISSUED_AT_LEEWAY);
        // Goes through setLeeway so the field and the builder start with the same value.
        setLeeway(leeway);
	}
	public void setJTI(String jti) {
		builder.setJWTID(jti);
	}
	/**
	 * Keeps the field and the builder in step; call it before buildJWT, which reads the field when
	 * choosing a key.
	 */
	public void setLeeway(long leeway) {
		this.leeway = leeway;
		builder.setLeeway(leeway);
	}
	public void setClientDetails(String clientZid, int clientType)throws IAMException {
		builder.setAuthorizedParty(clientZid);
		builder.setClaims(JWTUtil.OAuthJWTConstants.CLIENT_TYPE.getName(),clientType);
	}
	public void setTokenDetails(int zidType,int orgType, String zid)throws IAMException {
		builder.setClaims(JWTUtil.OAuthJWTConstants.ZID_TYPE.getName(),zidType);
		builder.setClaims(JWTUtil.OAuthJWTConstants.ORG_TYPE.getName(),orgType);
		builder.setSubject(zid);
	}
	/**
	 * Groups org entries by lower-cased service name into one claim. When the config flag is on,
	 * the service name comes from the entry's org type; otherwise it comes from the stored service
	 * name. Entries for the same service merge into one map, and a later entry with the same keys
	 * overwrites earlier values. For example, two SERVICEORG entries for "crm" leave only the
	 * second entry's zid.
	 */
	public void setUserOrgInfoDetails(List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo> orgInfo)throws IAMException {
		Map<String, Map<String, String>> orgMap = new HashMap<>();
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo inf : orgInfo) {
			Map<String, String> info = null;
			String servName = (Boolean)AccountsConfiguration.getConfigurationTyped("use.orginfo.orgtype",false) ? AccountsConstants.OrgType.valueOf(inf.getOrgType(), true, true, true).getServiceName().toLowerCase() : inf.getServiceName().toLowerCase();
			if (orgMap.containsKey(servName)) {
				info = orgMap.get(servName);
			} else {
				info = new HashMap<> ();
			}
			
			switch (OAuthToken.ZIDType.getzidType(inf.getZidtype())) {
			case APPLICATION_BASED:
				info.put(JWTUtil.OAuthJWTConstants.APPLICATION_BASED.getName(), inf.getZid());
				break;
			case SERVICEORG:
			case APPACCOUNT:
				info.put(JWTUtil.OAuthJWTConstants.ORG_USER_ORG_TYPE.getName(), String.valueOf(inf.getOrgType()));
				info.put(JWTUtil.OAuthJWTConstants.ORG_USER_ZID_TYPE.getName(), String.valueOf(inf.getZidtype()));
				info.put(JWTUtil.OAuthJWTConstants.ORG_USER_ZID.getName(), inf.getZid());
				break;
			default:
				break;
			}
			// Runs for every entry, so a service whose entries all hit the default case still
			// appears, with an empty map.
			orgMap.put(servName, info);
		}
		builder.setClaims(JWTUtil.OAuthJWTConstants.USER_ORG_INFO.getName(), orgMap);
	}
	/**
	 * Writes both scope claims from the same list. Both halves skip the same unknown ids and meet
	 * services in the same order, so they produce the same audience.
	 */
	public void setScopes(List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes> scopes) throws IAMException {
		setScopesMap(scopes);
		setScopesVOObj(scopes);
	}
	public void setScopesMap(List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes> scopes) throws IAMException {
		Map<String, Map<String, Object>> servMap = new HashMap<> ();
		List<String> audience = new ArrayList<> ();
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes sc : scopes) {
			// Ids with no registered scope are dropped silently, so they affect neither the claim
			// nor the audience.
			OAuthScope oAuthScope = OAuthScope.getOAuthScope(sc.getScopeId());
			if (oAuthScope == null) {
				continue;
			}
			// Allowed operations are stored as their decimal string, so 3 becomes "3".
			OAuthScopeVO scopeObj = new OAuthScopeVO(oAuthScope.getScopeName().toLowerCase(), String.valueOf(sc.getAllowedOperations()), oAuthScope.getScopeExposedType().getScopeExposedType());
			String servName = oAuthScope.getAppName().toLowerCase();
			addScopes(servMap, servName, scopeObj, audience);
		}
		builder.setAudience(audience);
		builder.setClaims(JWTUtil.OAuthJWTConstants.SCOPES.getName(),servMap);
	}
	public void setScopesVOObj(List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes> scopes) throws IAMException {
		Map<String, Map<String, Map<String, Object>>> servVOMap = new HashMap<> ();
		List<String> audience = new ArrayList<> ();
		for(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenScopes sc : scopes) {
			OAuthScope oAuthScope = OAuthScope.getOAuthScope(sc.getScopeId());
			if (oAuthScope == null) {
				continue;
			}
			OAuthScopeVO scopeObj = new OAuthScopeVO(oAuthScope.getScopeName().toLowerCase(), String.valueOf(sc.getAllowedOperations()), oAuthScope.getScopeExposedType().getScopeExposedType());
			String servName = oAuthScope.getAppName().toLowerCase();
			addScopesInfo(servVOMap, servName, scopeObj, audience);
		}
		builder.setAudience(audience);
		builder.setClaims(JWTUtil.OAuthJWTConstants.SCOPESINFO.getName(), servVOMap);
	}
	
	public void setScope(List<ScopeDetails> scopeDetails) throws IAMException {
		setScopeMap(scopeDetails);
		setScopeVOObj(scopeDetails);
	}
	public void setScopeMap(List<ScopeDetails> scopeDetails) throws IAMException {
		Map<String, Map<String, Object>> servMap = new HashMap<> ();
		List<String> audience = new ArrayList<> ();
		for(ScopeDetails sc : scopeDetails) {
			OAuthScopeVO scopeObj = new OAuthScopeVO(sc.getScope().toLowerCase(), String.valueOf(sc.getOperationsAsInt()), sc.getScopeExposedType().getScopeExposedType());
			String servName = sc.getServiceName().toLowerCase();
			addScopes(servMap, servName, scopeObj, audience);
		}
		builder.setAudience(audience);
		builder.setClaims(JWTUtil.OAuthJWTConstants.SCOPES.getName(),servMap);
		
	}
	public void setScopeVOObj(List<ScopeDetails> scopeDetails) throws IAMException {
		Map<String, Map<String, Map<String, Object>>> servVOMap = new HashMap<> ();
		List<String> audience = new ArrayList<> ();
		for(ScopeDetails sc : scopeDetails) {
			OAuthScopeVO scopeObj = new OAuthScopeVO(sc.getScope().toLowerCase(), String.valueOf(sc.getOperationsAsInt()), sc.getScopeExposedType().getScopeExposedType());
			String servName = sc.getServiceName().toLowerCase();
			addScopesInfo(servVOMap, servName, scopeObj, audience);
		}
		builder.setAudience(audience);
		builder.setClaims(JWTUtil.OAuthJWTConstants.SCOPESINFO.getName(), servVOMap);
	}
	
	/**
	 * Adds a service to the audience only the first time it is seen, so the audience lists each
	 * service once, in first-seen order. A scope name repeated within a service keeps the last
	 * operations value. For example, crm.read, crm.write and mail.read give audience [crm, mail]
	 * and {crm:{crm.read, crm.write}, mail:{mail.read}}.
	 */
	private void addScopes(Map<String, Map<String, Object>> servMap, String servName, OAuthScopeVO scopeObj, List<String> audience) {
		Map<String, Object> scopeMap = null;
		if (servMap.containsKey(servName)) {
			scopeMap = servMap.get(servName);
		} else {
			audience.add(servName);
			scopeMap = new HashMap<> ();
		}
		scopeMap.put(scopeObj.getScopeName(), scopeObj.getAllowedOperations());
		servMap.put(servName, scopeMap);
	}
	private void addScopesInfo(Map<String, Map<String, Map<String, Object>>> servVOMap, String servName, OAuthScopeVO scopeObj, List<String> audience) {
		Map<String, Map<String, Object>> scopeMap = null;
		// A new value map is made for each scope, so entries stay independent even when the
		// service's map is reused.
		Map<String, Object> valMap = new HashMap<> ();
		if (servVOMap.containsKey(servName)) {
			scopeMap = servVOMap.get(servName);
		} else {
			audience.add(servName);
			scopeMap = new HashMap<> ();
		}
		valMap.put("A_O", scopeObj.getAllowedOperations());
		valMap.put("S_E_T", scopeObj.getScopeExposedTypeEnum().getScopeExposedType());
		scopeMap.put(scopeObj.getScopeName(), valMap);
		servVOMap.put(servName, scopeMap);
	}
	
	/**
	 * Uses the first 40 characters of the Base64 SHA-512 of the refresh token as the session id,
	 * so the raw token never enters the claim and the same token always gives the same id. On
	 * failure the error is logged and no claim is set.
	 */
	public void setRefreshTokenSessionID(String refreshToken) {
         try {
			String sessionId = CodecUtil.sha512UsingBase64(refreshToken).substring(0, 40);
			setSessionId(sessionId);
		 } catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while creating message digest ",e);
         }
	}
	
	/**
	 * Builder exceptions are logged and swallowed, so the token is built without this claim.
	 */
	public void setSessionId(String sessionId) {
		try {
			builder.setClaims(JWTUtil.OAuthJWTConstants.REF_SESS_ID.getName(), sessionId);
		 } catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while creating message digest ",e);
		}
	}
	
	/**
	 * Picks a random signing key from the OAuth space key registry using the current leeway,
	 * writes its id into the kid header and signs with RSA. Only claims set before this call are
	 * included.
	 */
	public String buildJWT() throws ResourceException {
		JWPrivateKey privateKey = JWKeysRegistry.getInstance(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(),false).getRandomPrivateKey(JWTUtil.OAuthKeyUse.SIGNATURE,leeway);
		builder.setKID(privateKey.getKeyId());
		Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());	
		return builder.build().sign(alg);
	}

}
